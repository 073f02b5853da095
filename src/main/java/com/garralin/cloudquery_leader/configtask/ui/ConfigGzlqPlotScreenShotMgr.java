/*
 * Runs a three-step map screen in which the user picks a center point, draws one or more plot
 * polygons, and confirms one length per boundary edge; the result is written as WKT into the
 * record's shape fields and can be sent out as cloud query requests. Step 1 checks the map focus
 * against the user's work area online. Step 2 collects vertices from taps, long-press drags,
 * fixed-shape moulds, typed coordinates and length/angle tools, and offers adjust modes for a
 * vertex, an edge length, an angle, a whole-shape move and a rotation. Step 3 shows the edge
 * lengths for confirmation. The polygon being drawn lives in m_pointList, with index-aligned lists
 * of markers, edges, and distance, angle and vertex labels; finished parts move into the polygons
 * map under a random UUID. The layout must be added before setData, which builds the styles and
 * layers and starts at step 1; destroyLayout removes the layers and nulls the drawing lists.
 */
package com.garralin.cloudquery_leader.configtask.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import androidx.cardview.widget.CardView;
import com.garralin.cloudquery_gansu.R;
import com.garralin.cloudquery_leader.BaseLayout;
import com.garralin.cloudquery_leader.MainActivity;
import com.garralin.cloudquery_leader.MgrRegistry;
import com.garralin.cloudquery_leader.app.GWMultiPolygon;
import com.garralin.cloudquery_leader.app.PubDef;
import com.garralin.cloudquery_leader.cloud.bean.CloudService;
import com.garralin.cloudquery_leader.configtask.db.ConfigTaskDataManager;
import com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskInfo;
import com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskTuban;
import com.garralin.cloudquery_leader.gallery.bean.Media;
import com.garralin.cloudquery_leader.util.PointUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.cloudquery_leader.view.BiggerView;
import com.garralin.mobile.core.MapPos;
import com.garralin.mobile.core.ScreenPos;
import com.garralin.mobile.datasources.LocalVectorDataSource;
import com.garralin.mobile.layers.VectorLayer;
import com.garralin.mobile.projections.EPSG4326;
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

import app.base64.MissionUtil;
import app.dialog.InfoPopup;
import app.location2.LocationOverlay;
import garralin.tdtlibrary.util.GeoPoint;
import garralin.tdtlibrary.util.Spatialcalculate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import map.tools.TapDetector;
import android.text.TextUtils;
import com.garralin.cloudquery_leader.configtask.db.bean.TaskField;
import com.garralin.cloudquery_leader.util.CalculateUtil;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.GCJ02Util;
import com.garralin.cloudquery_leader.util.GeometryUtil;
import com.garralin.cloudquery_leader.util.MapUtil;
import com.garralin.cloudquery_leader.util.ThreadUtil;
import com.garralin.cloudquery_leader.view.InputTwoLengthDialog;
import com.garralin.mobile.core.Variant;
import com.garralin.mobile.layers.VectorElementEventListener;
import com.garralin.mobile.ui.VectorElementClickInfo;
import com.garralin.mobile.vectorelements.VectorElement;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.MultiPolygon;
import com.vividsolutions.jts.io.WKBReader;
import android.util.Log;
import java.util.Iterator;
import android.app.Activity;
import android.view.WindowManager;
import com.garralin.cloudquery_leader.app.PlotConfig;
import com.garralin.cloudquery_leader.util.ConnectUtil;
import com.garralin.cloudquery_leader.util.GeoCheckUtil;
import com.garralin.cloudquery_leader.view.TwoButtonDialog;
import com.garralin.cloudquery_leader.util.LogUtils;
import com.garralin.cloudquery_leader.util.StringUtil;
import java.util.Locale;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import com.garralin.cloudquery_leader.configtask.db.bean.JZDMeasuerBean;
import com.garralin.cloudquery_leader.util.DensityUtil;
import com.garralin.mobile.graphics.Color;
import com.garralin.mobile.projections.EPSG3857;
import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.GeometryFactory;
import com.vividsolutions.jts.geom.LineString;
import com.vividsolutions.jts.geom.LinearRing;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import android.view.Gravity;
import com.garralin.mobile.core.FloatVector;
import com.garralin.mobile.styles.LineStyleBuilder;
import com.garralin.mobile.styles.PointStyleBuilder;
import com.garralin.mobile.styles.PolygonStyleBuilder;
import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.view.MotionEvent;
import com.garralin.cloudquery_leader.view.CapMapView;
import com.garralin.mobile.datasources.LocalSpatialIndexType;
import com.garralin.mobile.ui.ClickType;
import com.garralin.mobile.ui.MapClickInfo;
import com.garralin.mobile.ui.MapEventListener;
import java.util.Set;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import com.garralin.cloudquery_leader.view.LengthAngleDialog;
import android.os.Handler;
import android.os.Looper;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import com.garralin.cloudquery_leader.cloud.NewCloudMgr;
import com.garralin.cloudquery_leader.view.CoordinateInputFragment;
import com.garralin.mobile.core.MapPosVector;
import com.vividsolutions.jts.io.WKTReader;
import java.util.Hashtable;
import com.garralin.cloudquery_leader.app.UserDbManager;
import com.garralin.cloudquery_leader.cloud.bean.CloudMod;
import com.garralin.cloudquery_leader.cloud.bean.Constant;
import com.garralin.cloudquery_leader.cloud.db.CloudDbManager;
import com.garralin.cloudquery_leader.cloud.util.CloudUtil;
import com.garralin.cloudquery_leader.util.PhoneUtil;
import com.garralin.cloudquery_leader.util.RxJavaUtil;
import com.vividsolutions.jts.io.ParseException;
import com.vividsolutions.jts.io.WKBWriter;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observable;
import io.reactivex.functions.Consumer;
import java.math.BigDecimal;
import java.util.Date;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import com.alibaba.fastjson.JSON;
import com.garralin.cloudquery_leader.util.ViewUtil;
import com.garralin.mobile.core.MapBounds;
import com.garralin.mobile.core.ScreenBounds;
import com.garralin.mobile.vectorelements.Billboard;
import androidx.appcompat.app.AlertDialog;
import com.garralin.cloudquery_leader.app.SurveyApp;
import com.garralin.cloudquery_leader.configtask.db.ConfigTaskDataManagerFactory;
import java.io.File;

public class ConfigGzlqPlotScreenShotMgr extends BaseLayout {

    private static final float ROTATE_ANGLE_IN_DEGREE = 5.1f;

    /**
     * Values of mType. In finishAndSendCloud, TYPE_POINT turns the map focus into a ring of
     * positions, and TYPE_POLYGON uses the drawn vertices.
     */
    public static final int TYPE_POINT = 1;
    public static final int TYPE_POLYGON = 2;
    /**
     * Names of the metadata attached to markers, lines and labels. The methods below spell the
     * same strings as literals, so renaming one of these means changing those literals too.
     */
    private static final String KEY_LINE_LENGTH = "key_line_length";
    private static final String KEY_ANGLE_VALUE = "key_angle_value";
    private static final String KEY_DIST_INDEX = "key_dist_index";
    private static final String KEY_ANGLE_INDEX = "key_angle_index";
    private static final String KEY_LINE_INDEX = "key_line_index";
    private static final String KEY_POINT_INDEX = "key_point_index";
    private static final String KEY_CAPTURE_POINT_INDEX = "key_capture_point_index";
    private static final String KEY_POLYGON_ID = "key_polygon_id";
    private static final String KEY_POLYGON_DELETE_ID = "key_polygon_delete_id";
    /**
     * Task field names that setData copies into tuBanKeyValue; the code reads and writes them
     * through literals with the same text.
     */
    private static final String F_REQUESTID = "f_requestid";
    private static final String F_STATUS = "f_status";
    private static final String F_SHAPE = "f_shape";
    private static final String F_SHAPE1 = "f_shape1";
    private static final String F_KZXX = "f_kzxx";
    private static final String F_LAT = "f_lat";
    private static final String F_LON = "f_lon";
    private static final String F_ID = "f_id";

    /**
     * Map view taken from MainActivity in the constructor. Its screen-to-map conversions place the
     * mould shapes and turn touches into positions.
     */
    private MapView mMapView;
    /**
     * Projection of the base map. Vertices are stored as longitude/latitude, and PubDef converts
     * them to and from this projection whenever an element is placed on the map.
     */
    private Projection m_proj;
    private LocationOverlay myLocationOverlay;
    private InfoPopup infoPop;
    private View ToolView;
    private BiggerView plotAreaBiggerIv;
    private Button plotAreaFinishBtn;
    private ImageView plotAreaIvRevoke;//撤销
    private ImageView plotAreaIvOk;
    private ImageView plotAreaIvLayer;//图层管理
    private LinearLayout plotAreaOperate;
    private CardView plotAreaTip;
    private View plotAreaTip2;
    private TextView plotAreaTipTv;
    private TextView plotAreaTipTv2;
    private ImageView plotToolIv;
    private ImageView plotAreaTipCloseIv;
    private ImageView plotAreaTipCloseIv2;
    private TextView plotAreaTipStep2Line2Tv;
    private View plotAreaTipStep2Tv;
    private ImageView new_plot_point_center_iv;
    private ImageView map_iv_locate_work_area;
    /**
     * Set once the user closes the first tip, after which quitAdjust no longer shows it again;
     * setData resets both flags.
     */
    private boolean isGoneTipView = false;
    private boolean isGoneTipView2 = false;
    /**
     * Number of the last step. When the flow reaches it, stepFinish runs instead of moving to the
     * next step.
     */
    private int needStep;
    private ViewGroup mPlotAreaLayout;
    private PointStyle pointStyle;
    private PointStyle twoLengthPointStyle;
    private LineStyle twoLengthLineStyle;
    private PointStyle twoLengthCapturedPointStyle;
    private PolygonStyle polygonStyle;
    /**
     * Direction in which corner angles are measured and their labels placed. turnDirection flips
     * it and setData resets it to clockwise.
     */
    private boolean isAngleClockWise = true;
    private ImageView iv_input_coord_group;    //输入坐标
    private View rotateAntiClockwiseView;  //逆时针旋转
    private View rotateClockwiseView; //顺时针旋转
    private View rotateView; //旋转
    private View moveView;
    private View moveUpView; //上移
    private View moveDownView; // 下移
    private View moveLeftView; //左移
    private View moveRightView; //右移
    private View mouldView;
    private View closeAdjustView;
    private View mouldRectangleView;
    private View mouldCornerView; //直角
    private View mouldConvexView;  //凸
    private View mouldSquareView; //正方形
    private View mouldSpillView;
    private ImageView iv_adjust_point;
    private ImageView iv_adjust_len;
    private ImageView iv_turn_direction;  //顺逆时针
    private ImageView iv_adjust_angle;
    private ImageView iv_rotate_whole;
    private ImageView iv_adjust_whole;
    private ImageView iv_two_length; //两边量算
    private ImageView iv_length_angle; //距离与角度绘制
    private ImageView iv_map_pan; //地图平移
    private ImageView iv_switch_point;
    private ImageView plotAreaIvMultipolygon;
    private ImageView iv_multipolygon; // 多边形绘图
    private ImageView iv_redraw; // 重新绘制

    /**
     * 当前绘制类型 TYPE_POINT = 1;点    TYPE_POLYGON = 2;   面
     */
    private int mType = TYPE_POLYGON;
    private TextStyleBuilder angleTextStyleBuilder;
    private TextStyle textStyle;
    private LineStyle selLineStyle;
    private PolygonStyle selPolygonStyle;
    private PointStyle selectPointStyle;
    private PointStyle smallSelPointStyle;

    private PointStyle lastPointStyle;
    private LineStyle lastLineStyle;

    /**
     * Vertex chosen in adjust-point mode: its position, its marker and (in selectPosIndex) its
     * index. POINTIN tells whether they refer to the drawing or to a saved polygon.
     */
    private MapPos selectMapPos = null;
    private Polygon selectPolygon = null;
    private Point selectPoint = null;
    /**
     * Edge chosen in adjust-length mode; selectLineIndex is its index in the matching line list.
     */
    Line selectLine;

    /**
     * Receives single taps from the map. In single-tap mode taps feed the two-length tool,
     * otherwise they add vertices through clickMap. setClickEnabled(false) blocks tap drawing
     * during adjust and mould modes.
     */
    private TapDetector mNewPolygonOverlay = null;
    /**
     * Data sources for, in order: vertex markers (plus the temporary two-length markers and
     * lines), edges and labels, fills with their area and delete markers, and the step-1 center
     * marker. Each backs the layer with the same suffix.
     */
    public LocalVectorDataSource m_vdsPoint = null;
    public LocalVectorDataSource m_vdsLine = null;
    private LocalVectorDataSource m_vdsPolygon = null;
    private LocalVectorDataSource m_vdsCenter = null;
    public VectorLayer m_layerPoint = null;
    public VectorLayer m_layerLine = null;
    public VectorLayer m_layerPolygon = null;
    public VectorLayer m_layerCenter = null;
    /**
     * Vertices of the polygon being drawn, as longitude/latitude. clickMap, revoke, updatePos and
     * turnDirection keep m_points, m_tps_point, m_lines, m_texts_dist and m_texts_angle
     * index-aligned with it.
     */
    ArrayList<MapPos> m_pointList = null;
    /**
     * Edges of the drawing. Line i joins vertex i to vertex i+1. From three vertices on, the last
     * entry is the dashed closing edge back to vertex 0. Each line carries its index and an
     * optional fixed length.
     */
    private ArrayList<Line> m_lines = null;
    /**
     * Distance labels, one per entry of m_lines and in the same order.
     */
    private ArrayList<Text> m_texts_dist = null;
    /**
     * Vertex labels T1, T2 and so on. savePolygon takes them off the map when the shape is saved.
     */
    private ArrayList<Text> m_tps_point = null;
    /**
     * Angle labels. Label k sits at vertex k+1 and measures the angle between vertices k and k+2,
     * with indices taken modulo the vertex count. The list is empty below three vertices and
     * otherwise has exactly one label per vertex.
     */
    ArrayList<Text> m_texts_angle = null;
    /**
     * Vertex markers. The newest uses lastPointStyle and the others use pointStyle.
     */
    private ArrayList<Point> m_points = null;
    /**
     * Fill of the drawing, rebuilt with a fresh random id each time a vertex is added at three or
     * more vertices; m_text_area is its area label.
     */
    private Polygon m_polygon = null;
    private Text m_text_area = null;
    private Marker centerMarker = null;
    /**
     * Center chosen in step 1, as longitude/latitude. Distance labels and vertex labels pick their
     * anchors from the side of this point they lie on.
     */
    private MapPos centerPos = null;
    /**
     * Temporary state of the two-length tool: the picked positions, their markers and the lines
     * joining them. quitTwoLength removes all of it.
     */
    private List<MapPos> twoLengthPoses = new ArrayList<>();
    private List<Point> twoLengthPoints = new ArrayList<>();
    private List<Line> twoLengthLines = new ArrayList<>();
    /**
     * Result of the last addNewCloudQuery call made inside sendCloudQuery.
     */
    private boolean m_bResult = false;
    /**
     * Error text filled in by data and network calls and shown in toasts.
     */
    StringBuffer strErr = new StringBuffer();
    /**
     * Output buffers of addNewCloudQuery: area code, location name and the id that replaces each
     * service id.
     */
    private StringBuffer strCloudAreaCode = new StringBuffer();
    private StringBuffer strLocationName = new StringBuffer();
    private StringBuffer returnId = new StringBuffer(); //返回Id
    private ImageView plotAreaBack;
    private Button plot_area_next_step;
    private Button plot_area_back_step;
    private Button plot_area_skip;
    private boolean mIsDrawMould = false;
    /**
     * Moulds set it. Dragging a vertex of the drawing resets it to 0, and long-press drawing only
     * runs while it is 0.
     */
    int mShapeType = 0; //形状类型 1:长方形 2:直角 3:凸形 4:溢出图形 0:手动绘制
    /**
     * Index of the selected edge, or -1 when none is selected.
     */
    int selectLineIndex = -1;
    /**
     * Index of the selected vertex, or -1 when none is selected.
     */
    private int selectPosIndex = -1;
    /**
     * Set when the last clickMap or updatePos refused a position because it overlapped a saved
     * polygon; inputCoor reads it to stop and to warn.
     */
    private boolean isCover;
    private float mZoomLevel;
    /**
     * Gates for the map touch listener. canPanMap hands every touch to the map, canPanPoint lets
     * the selected vertex be dragged, and canPanWhole lets the selected shape be moved.
     */
    private boolean canPanMap = false;
    private boolean canPanPoint = false;
    private boolean canPanWhole = false;
    /**
     * Which collection the vertex selection refers to: POINT_IN_POINTLIST for the drawing,
     * POINT_IN_POLYGONS for the saved polygon under polygonKey, DEFAULT for none. Saved polygons
     * can only be deleted through their marker while this is DEFAULT.
     */
    int POINTIN = DEFAULT;
    static int POINT_IN_POINTLIST = 112;
    static int POINT_IN_POLYGONS = 111;
    private static int DEFAULT = 113;
    private int areaUnit = 1; //1-平方米 2-亩
    /**
     * Current step: 1 picks the center point, 2 draws, 3 shows the edge-length form. clickMap and
     * the map touch listener only act in step 2.
     */
    private int step = 1;
    /**
     * Values of the task fields this screen needs, keyed by field name and loaded in setData. New
     * shapes and coordinates are written both here and into the task fields.
     */
    Map<String, String> tuBanKeyValue = new HashMap<>();
    /**
     * Filled by the step-1 work-area check (code and name of the matched area) and by the
     * village-code lookup, then passed on whenever the detail view is refreshed.
     */
    StringBuffer xzqdmBuf = new StringBuffer();
    StringBuffer xzqmcBuf = new StringBuffer();
    StringBuffer xzqdmSysBuf = new StringBuffer();
    /**
     * Counts long-press MOVE events; reset on release.
     */
    private int count = 0;
    /**
     * UUID of the saved polygon currently being edited or selected.
     */
    String polygonKey;
    /**
     * Saved polygons keyed by a random UUID. savePolygon creates the map as a Hashtable on first
     * use.
     */
    Map<String, GWMultiPolygon> polygons;
    /**
     * When set, the skip button appears in step 2 and the flow can finish with nothing drawn.
     */
    private boolean hasZs = false;
    /**
     * Map focus and zoom saved by hiddenLayout and restored by showLayoutFromStack.
     */
    private MapPos mCenterPos;
    /**
     * Set when the last clickMap or updatePos refused a position because the ring would cross
     * itself.
     */
    private boolean isIllegal;
    ImageView plotAreaIvClear;
    ProgressDialog mProgressDialog;
    /**
     * Area text and JSON of the edge-length beans confirmed in step 3; both are passed to
     * refreshGzlqLayerDatas.
     */
    private String mj, kzxx;
    /**
     * True once a gesture has moved a vertex or a shape; on release it decides whether the touch
     * was a tap.
     */
    private boolean isMoved = false;
    // Whether the long press's first MOVE added a vertex; only then do later MOVEs and the
    // release move the last vertex.
    private boolean isLongPressAdded = false;
    /**
     * Cloud services built from the configured nodes for the current request.
     */
    private List<CloudService> cloudServices;
    /**
     * Screen position of the last DOWN or MOVE while a whole shape is being moved; each MOVE
     * offset is measured from it.
     */
    private ScreenPos mDownScreenPos = null;
    private ImageView deleteShapeIv;  //删除
    private ImageView drawSelfIv;     //手动绘制
    private ImageView drawMouldIv;   //模具绘制
    /**
     * Data manager for the task table, created in setData from the first task field's table name.
     */
    ConfigTaskDataManager dataManager;
    private ConfigTaskTuban configTaskTuban;
    ConfigTaskInfo taskInfo;
    /**
     * When set, the shape is read from and written to f_shape1 instead of f_shape.
     */
    private boolean isShape1 = false;
    /**
     * Solid style for the open edges; the closing edge uses lastLineStyle instead.
     */
    LineStyle lineStyle;

    /**
     * The context must be the MainActivity; the map view and projection are read from it once,
     * here.
     */
    public ConfigGzlqPlotScreenShotMgr(Context context, ViewGroup container, MgrRegistry mgrRegistry) {
        super(context, container, mgrRegistry);
        mMapView = ((MainActivity) context).getMapView();
        m_proj = ((MainActivity) context).getBaseProjection2();
    }

    /**
     * 添加Text图层数据(面积)
     */
    private void addAreaTextOverlay() {
        // Area label of the drawing, placed at the average of its vertices. Callers have already
        // added m_polygon and have at least three vertices, because getAreaTextPos returns null on
        // an empty list.
        m_text_area = new Text(PubDef.getPosOnMapFrom84(m_proj, getAreaTextPos()), textStyle, getAreaTextStr());
        m_vdsPolygon.add(m_text_area);
    }

    /**
     * 添加多边形
     */
    private void addNewConvex() {
        // Lays out an eight-vertex mould on a 9-column screen grid: a base block from column 3 to
        // 6 between mid-height and 4/7 of the height, with a tab from column 4 to 5 rising to 3/7.
        // For a 900 by 1400 view the vertices are (300,700), (300,800), (600,800), (600,700),
        // (500,700), (500,600), (400,600), (400,700).
        int height = mMapView.getMeasuredHeight();
        int width = mMapView.getMeasuredWidth();
        int w2 = width / 9;
        int h2 = height / 7;
        int h1 = height / 14;
        MapPos center1 = mMapView.screenToMap(new ScreenPos(w2 * 3, h1 * 7));
        MapPos center2 = mMapView.screenToMap(new ScreenPos(w2 * 3, h2 * 4));
        MapPos center3 = mMapView.screenToMap(new ScreenPos(w2 * 6, h2 * 4));
        MapPos center4 = mMapView.screenToMap(new ScreenPos(w2 * 6, h1 * 7));
        MapPos center5 = mMapView.screenToMap(new ScreenPos(w2 * 5, h1 * 7));
        MapPos center6 = mMapView.screenToMap(new ScreenPos(w2 * 5, h2 * 3));
        MapPos center7 = mMapView.screenToMap(new ScreenPos(w2 * 4, h2 * 3));
        MapPos center8 = mMapView.screenToMap(new ScreenPos(w2 * 4, h1 * 7));
        List<MapPos> centerList = new ArrayList<>();
        centerList.add(center1);
        centerList.add(center2);
        centerList.add(center3);
        centerList.add(center4);
        centerList.add(center5);
        centerList.add(center6);
        centerList.add(center7);
        centerList.add(center8);

        // Each screen point is turned into a map position and then into longitude/latitude. It
        // goes through clickMap with pb set, which skips the overlap test against saved polygons;
        // the self-crossing test still applies.
        for (MapPos pos : centerList) {
            clickMap(PubDef.getPos84FromPosOnMap(m_proj, pos), true, false);
        }
        // Tags the drawing as shape type 3, the convex mould.
        mShapeType = 3;
    }

    /**
     * 添加多边形
     */
    private void addNewCorner() {
        // L-shaped six-vertex mould on an 8-column grid. For an 800 by 1400 view the vertices are
        // (300,600), (300,800), (500,800), (500,700), (400,700), (400,600): a 200 by 200 pixel
        // block with its top-right quarter cut away.
        int height = mMapView.getMeasuredHeight();
        int width = mMapView.getMeasuredWidth();
        int w2 = width / 8;
        int h2 = height / 7;
        int h1 = height / 14;
        MapPos center1 = mMapView.screenToMap(new ScreenPos(w2 * 3, h2 * 3));
        MapPos center2 = mMapView.screenToMap(new ScreenPos(w2 * 3, h2 * 4));
        MapPos center3 = mMapView.screenToMap(new ScreenPos(w2 * 5, h2 * 4));
        MapPos center4 = mMapView.screenToMap(new ScreenPos(w2 * 5, h1 * 7));
        MapPos center5 = mMapView.screenToMap(new ScreenPos(width / 2, h1 * 7));
        MapPos center6 = mMapView.screenToMap(new ScreenPos(width / 2, h2 * 3));
        List<MapPos> centerList = new ArrayList<>();
        centerList.add(center1);
        centerList.add(center2);
        centerList.add(center3);
        centerList.add(center4);
        centerList.add(center5);
        centerList.add(center6);
        for (MapPos pos : centerList) {
            clickMap(PubDef.getPos84FromPosOnMap(m_proj, pos), true, false);
        }
        mShapeType = 2;
    }

    /**
     * 添加多边形
     */
    private void addNewRectangle() {
        // Square mould in the middle fifth of the view. For a 1000 by 1800 view the corners are
        // (400,800), (400,1000), (600,1000), (600,800), given in the order top-left, bottom-left,
        // bottom-right, top-right.
        int height = mMapView.getMeasuredHeight();
        int width = mMapView.getMeasuredWidth();
        int w2 = width / 5;
        int h2 = height / 9;
        MapPos center1 = mMapView.screenToMap(new ScreenPos(w2 * 2, h2 * 4));
        MapPos center2 = mMapView.screenToMap(new ScreenPos(w2 * 2, h2 * 5));
        MapPos center3 = mMapView.screenToMap(new ScreenPos(w2 * 3, h2 * 5));
        MapPos center4 = mMapView.screenToMap(new ScreenPos(w2 * 3, h2 * 4));

        List<MapPos> centerList = new ArrayList<>();
        centerList.add(center1);
        centerList.add(center2);
        centerList.add(center3);
        centerList.add(center4);
        for (MapPos pos : centerList) {
            clickMap(PubDef.getPos84FromPosOnMap(m_proj, pos), true, false);
        }
        mShapeType = 1;
    }

    /**
     * 按给定边长（米）在屏幕中心添加矩形
     */
    private void addNewRectangle(float width, float length) {

        // Rectangle with sides of the given length in meters, centred on the view. The view's span
        // in meters is measured along the top edge and along the left edge, which gives a
        // pixels-per-meter ratio for each axis.
        int height = mMapView.getMeasuredHeight();
        int w = mMapView.getMeasuredWidth();
        MapPos center1 = mMapView.screenToMap(new ScreenPos(0, 0));
        //左下
        MapPos center2 = mMapView.screenToMap(new ScreenPos(0, height));
        //右上
        MapPos center4 = mMapView.screenToMap(new ScreenPos(w, 0));
        GeoPoint pointLeftTop;
        GeoPoint point2;
        GeoPoint point4;
        // The corner positions are in the map projection, so they are turned into GeoPoints with
        // the conversion that matches it.
        if (m_proj instanceof EPSG4326) {
            pointLeftTop = PubDef.MapPos84ToGeoPoint(center1);
            point2 = PubDef.MapPos84ToGeoPoint(center2);
            point4 = PubDef.MapPos84ToGeoPoint(center4);
        } else {
            pointLeftTop = PubDef.MapPosMecToGeoPoint(center1);
            point2 = PubDef.MapPosMecToGeoPoint(center2);
            point4 = PubDef.MapPosMecToGeoPoint(center4);
        }
        //视图宽度 米
        float viewWidth = Spatialcalculate.toMeters(pointLeftTop, point4);
        //视图高度 米
        float viewHeight = Spatialcalculate.toMeters(pointLeftTop, point2);
        //中心点屏幕坐标
        float centerWPx = w / 2;
        float centerHPx = height / 2;
        //宽边px
        float px1 = (centerWPx * (width)) / (viewWidth);
        //高边px
        float px2 = (centerHPx * (length)) / viewHeight;
        //四边px
        float left = centerWPx - px1;
        float right = centerWPx + px1;
        float up = centerHPx - px2;
        float down = centerHPx + px2;
        ScreenPos mapPointA = new ScreenPos(left, up);
        ScreenPos mapPointB = new ScreenPos(right, up);
        ScreenPos mapPointC = new ScreenPos(left, down);
        ScreenPos mapPointD = new ScreenPos(right, down);

        MapPos pointA = mMapView.screenToMap(mapPointA);
        MapPos pointC = mMapView.screenToMap(mapPointC);
        MapPos pointD = mMapView.screenToMap(mapPointD);
        MapPos pointB = mMapView.screenToMap(mapPointB);

        // Vertices are added in the order A (top-left), C (bottom-left), D (bottom-right), B
        // (top-right). Each entered length is passed as the fixed length of the edge it closes:
        // A-C length, C-D width, D-B length, B-A width. The labels and stored edge lengths
        // therefore show the typed values rather than measured ones.
        clickMap(PubDef.getPos84FromPosOnMap(m_proj, pointA), true, false);
        clickMap(PubDef.getPos84FromPosOnMap(m_proj, pointC), true, length, -1, -1, false);
        clickMap(PubDef.getPos84FromPosOnMap(m_proj, pointD), true, width, -1, -1, false);
        clickMap(PubDef.getPos84FromPosOnMap(m_proj, pointB), true, length, width, -1, false);
        mShapeType = 1;
    }

    /**
     * 添加自定义多边形
     */
    private void addNewSpill() {
        // Eight-vertex mould with a notch cut from the top. For a 900 by 1400 view the vertices,
        // in the order added, are (300,600), (300,800), (600,800), (600,600), (500,600),
        // (500,700), (400,700), (400,600).
        int height = mMapView.getMeasuredHeight();
        int width = mMapView.getMeasuredWidth();
        int w2 = width / 9;
        int h2 = height / 7;
        int h1 = height / 14;
        MapPos center1 = mMapView.screenToMap(new ScreenPos(w2 * 3, h2 * 3));
        MapPos center2 = mMapView.screenToMap(new ScreenPos(w2 * 4, h2 * 3));
        MapPos center3 = mMapView.screenToMap(new ScreenPos(w2 * 4, h1 * 7));
        MapPos center4 = mMapView.screenToMap(new ScreenPos(w2 * 5, h1 * 7));
        MapPos center5 = mMapView.screenToMap(new ScreenPos(w2 * 5, h2 * 3));
        MapPos center6 = mMapView.screenToMap(new ScreenPos(w2 * 6, h2 * 3));
        MapPos center7 = mMapView.screenToMap(new ScreenPos(w2 * 6, h2 * 4));
        MapPos center8 = mMapView.screenToMap(new ScreenPos(w2 * 3, h2 * 4));
        // The list order differs from the numbering of the center variables; this list order is
        // the ring that gets drawn.
        List<MapPos> centerList = new ArrayList<>();
        centerList.add(center1);
        centerList.add(center8);
        centerList.add(center7);
        centerList.add(center6);
        centerList.add(center5);
        centerList.add(center4);
        centerList.add(center3);
        centerList.add(center2);
        for (MapPos pos : centerList) {
            clickMap(PubDef.getPos84FromPosOnMap(m_proj, pos), true, false);
        }
        mShapeType = 4;
    }

    /**
     * 添加面质图斑wkt
     */
    private void addPlotAreaWKT() {
        // Saves only the drawing, as a single polygon. For TYPE_POLYGON it needs at least three
        // vertices and a ring that passes MissionUtil.isNonIntersectingFromStart. The list used is
        // the live m_pointList, not a copy.
        ArrayList<MapPos> plotPoints = new ArrayList<>();
        if (mType == TYPE_POLYGON) {
            plotPoints = m_pointList;
            if (m_pointList.size() < 3) {
                ToastUtil.showMsg(mContext, "绘制多边形至少需要三个点");
                return;
            }
            if (!MissionUtil.isNonIntersectingFromStart(m_pointList)) {
                ToastUtil.showMsg(mContext, "绘制的多边形不合法");
                return;
            }
        }

        // Center of the drawing in longitude/latitude, used for the distance check against the
        // record's photos.
        MapPos centerPos = PointUtil.getCenterPosWgs84(m_proj, plotPoints);

        //任务距离判断
        List<Media> mediaList = dataManager.selectMediasByGalleryId(tuBanKeyValue.get("f_id"), strErr);
        // A null list means the media query failed; the error is shown in a toast and the save
        // goes ahead.
        if (mediaList == null) {
            Toast.makeText(mContext, strErr.toString(), Toast.LENGTH_SHORT).show();
        } else if (mediaList.size() != 0) {
            for (Media media : mediaList) {
                // Only media of type 1 are compared. The first one lying 1000 m or more from the
                // center stops the save and opens a dialog that offers to save anyway or to
                // redraw.
                if (media.getType() != 1) {
                    continue;
                }
                MapPos mediaPos = new MapPos(media.getLon(), media.getLat());
                float v = Spatialcalculate.toMeters(PubDef.MapPos84ToGeoPoint(centerPos), PubDef.MapPos84ToGeoPoint(mediaPos));
                if (v >= 1000) {
                    ArrayList<MapPos> finalPlotPoints = plotPoints;
                    // onOk saves the same point list; onReWrite clicks the clear button, which
                    // discards the drawing and the saved polygons.
                    showDialog(new onCheckListener() {
                        @Override
                        public void onOk() {
                            saveWKT(finalPlotPoints);
                        }

                        @Override
                        public void onReWrite() {
                            if (plotAreaIvClear != null) {
                                plotAreaIvClear.callOnClick();
                            }
                        }
                    });
                    return;
                }
            }
        }

        // No media of type 1 was 1000 m or more away, so the shape is saved directly.
        saveWKT(plotPoints);
    }


    /**
     * Builds the delete marker for the drawing; savePolygon calls it before clearing the drawing.
     * The position is the average of the vertices, with the latitude sum raised by 0.000001 before
     * dividing by the vertex count, so m_pointList must not be empty.
     */
    private Marker addPolygonDeleteIv() {
        Double centerX = 0.0, centerY = 0.0;
        for (MapPos mapPos : m_pointList) {
            centerX = centerX + mapPos.getX();
            centerY = centerY + mapPos.getY();
        }

        MarkerStyleBuilder markerStyleBuilder = new MarkerStyleBuilder();
        markerStyleBuilder.setBitmap(PubDef.resIdToGwBitmap(mContext, R.drawable.close_multi_icon));
        markerStyleBuilder.setScaleWithDPI(true);
        markerStyleBuilder.setSize(20);

        MapPos centerLocation = PubDef.getPosOnMapFrom84(m_proj, new MapPos(centerX / m_pointList.size(), (centerY + 0.000001) / m_pointList.size()));

        MarkerStyle markerStyle = markerStyleBuilder.buildStyle();
        return new Marker(centerLocation, markerStyle);
    }

    /**
     * Callbacks of the distance warning dialog built by showDialog.
     */
    public interface onCheckListener {

        /**
         * 继续保存
         */
        void onOk();

        /**
         * 重新绘制
         */
        void onReWrite();
    }

	/**
	 * Adds one pick to the two-length tool, on the UI thread. index is the vertex index when an
	 * existing vertex was tapped (drawn with the larger captured style) and -1 for a free tap on
	 * the map. Consecutive picks are joined by lines, and the third pick opens the length dialog.
	 */
	private void addTwoLengthPos(MapPos pos,long index){
		ThreadUtil.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				twoLengthPoses.add(pos);
				PointStyle st = index>=0?twoLengthCapturedPointStyle:twoLengthPointStyle;
				Point pt = new Point(PubDef.getPosOnMapFrom84(m_proj,pos), st);
				// The pick's vertex index is kept on its marker so the dialog can tell which picks
				// were existing vertices.
				pt.setMetaDataElement("key_capture_point_index",new Variant(index));
				m_vdsPoint.add(pt);
				twoLengthPoints.add(pt);
				int size = twoLengthPoses.size();
				if(size>=2){
					Line line = MapUtil.getLine(m_proj, twoLengthPoses.get(size - 2), twoLengthPoses.get(size - 1),
							twoLengthLineStyle);
					m_vdsPoint.add(line);
					twoLengthLines.add(line);
				}

				// Picks 0 and 2 are the two known points; pick 1 only gives the side on which the
				// new point lies.
				if(twoLengthPoints.size()==3){
					InputTwoLengthDialog dlg = new InputTwoLengthDialog(mContext);
					dlg.setListener(new InputTwoLengthDialog.LengthInputListener() {
						@Override
						public void onLengthsConfirmed(float len1, float len2) {
							// Looks for the point that lies len1 from pick 0 and len2 from pick 2,
							// on pick 1's side, in plain longitude/latitude.
							MapPos mapPosMiddle = CalculateUtil.twoPosAndTwoLengthAndOriention(
									twoLengthPoses.get(0), twoLengthPoses.get(2), len1, len2,
									new EPSG4326(),twoLengthPoses.get(1));
							long index0 = twoLengthPoints.get(0).getMetaDataElement("key_capture_point_index").getLong();
							long index1 = twoLengthPoints.get(2).getMetaDataElement("key_capture_point_index").getLong();
							if(mapPosMiddle==null){
								ToastUtil.showMsgInCenterLong(mContext,"未找到中间点");
							}else{
								// offset becomes the fixed length of the new vertex's edge from
								// the previous vertex, and offset2 the fixed length of the closing
								// edge to vertex 0; -1 means measure instead. A typed length is
								// used only when the matching pick is that vertex. Example with
								// four vertices: picks on vertex 3 and vertex 0 give offset=len1
								// and offset2=len2, while picks on free map points leave both at
								// -1.
								float offset = -1,offset2=-1,offset3=-1;
								//计算偏差1、偏差地点
								if(m_pointList!=null&&m_pointList.size()>0) {
									// With a single vertex, the new point's only edge leads to
									// vertex 0, so whichever pick is vertex 0 supplies that edge's
									// length.
									if (m_pointList.size() == 1) {
										if(index1 == 0){
											offset = len2;
										}else if(index0 == 0){
											offset = len1;
										}
									} else {
										if (index0 == m_pointList.size() - 1) {
											offset = len1;
										} else if (index1 == m_pointList.size() - 1) {
											offset = len2;
										}
										if (index0 == 0) {
											offset2 = len1;
										} else {
											if (index1 == 0) {
												offset2 = len2;
											}
										}
									}
								}
								// The new vertex is added with the overlap test on and no fixed
								// angle. The tool is left afterwards whether or not a point was
								// found.
								clickMap(mapPosMiddle,false,offset,offset2,offset3,false);
							}
							quitTwoLength();
						}

						@Override
						public void onCancel() {
							quitTwoLength();
						}
					});
					dlg.show();
					dlg.setWidthRatio(0.95);
					// Leaves single-tap mode once the dialog is up, so later taps draw vertices
					// again instead of adding picks.
					mNewPolygonOverlay.setSingleTap(false);
				}
			}
		});
	}

	/**
	 * Toggles adjust-angle mode. A second press leaves it, and any other active adjust mode is
	 * left first.
	 */
	private void adjustAngle(){
		if(iv_adjust_angle.isSelected()){
			quitAdjust(false);
			return;
		}
		if(isAdusting()){
			quitAdjust(false);
		}

		// With nothing drawn and nothing saved, the record's stored shape is loaded so it can be
		// adjusted. In GCJ-02 mode f_shape_g is tried first and used as is. Otherwise f_shape or
		// f_shape1 is read and, in GCJ-02 mode, converted from WGS84 to GCJ-02.
		if((polygons==null||polygons.size()==0)&&m_pointList.size()==0){
			//加载多边形到m_pointList
			String shape = null;
			boolean is_gc02_coord = false;//是否是国测局坐标
			if (mApp.is_gcj02) {
				List<TaskField> taskFieldList = configTaskTuban.getTaskFields();
				for (TaskField taskField : taskFieldList) {
					if ("f_shape_g".equals(taskField.f_fieldname)) {
						shape = taskField.getValue() != null ? (String) taskField.getValue() : null;
						break;
					}
				}
				if (!TextUtils.isEmpty(shape)) {
					is_gc02_coord = true;
				} else {
					shape = isShape1 ? tuBanKeyValue.get("f_shape1") : tuBanKeyValue.get("f_shape");
				}
			} else {
				shape = isShape1 ? tuBanKeyValue.get("f_shape1") : tuBanKeyValue.get("f_shape");
			}
			if (!TextUtils.isEmpty(shape)) {
				// The WKT is turned into WKB and read back with WKBReader; a parse failure stops
				// here with a toast.
				byte[] postfix = GeometryUtil.getWkbFromWkt(shape);
				WKBReader fromHex = new WKBReader();
				Geometry geom = null;
				try {
					geom = fromHex.read(postfix);
				} catch (Exception e1) {
					ToastUtil.showMsgInCenterLong(mContext,"加载多边形失败！" + e1.toString());
					return;
				}
				String toText = geom.getGeometryType();
				if (toText.equalsIgnoreCase("Polygon")) {
					ArrayList<GeoPoint> geopoints = MapUtil.getGeoPointList(geom);
					ArrayList<GeoPoint> geopoints_gc02 = null;
					if (geopoints != null && (geopoints.size() > 0)) {
						if (mApp.is_gcj02 && !is_gc02_coord) {
							geopoints_gc02 = new ArrayList<GeoPoint>();
							for (GeoPoint pt : geopoints) {
								pt = GCJ02Util.gps84ToGcj02Geo(pt);
								geopoints_gc02.add(pt);
							}
						} else
							geopoints_gc02 = geopoints;
					}
					if (geopoints_gc02 != null && (geopoints_gc02.size() > 0)) {
						// The ring repeats its first point at the end, so the last point is
						// skipped. Each vertex goes through clickMap with the overlap test on.
						for (int i = 0; i < (geopoints_gc02.size() - 1); i++) {
							clickMap(PubDef.GeoPointToMapPos84(geopoints_gc02.get(i)),false,false);
						}
					}
				} else if (toText.equalsIgnoreCase("MultiPolygon")) {
					MultiPolygon muti = (MultiPolygon) geom;
					int numGeoms = muti.getNumGeometries();
					// Each part of a multipolygon is drawn and then saved with savePolygon, which
					// leaves m_pointList empty and puts every part in polygons.
					for (int i = 0; i < numGeoms; i++) {
						Geometry geom1 = muti.getGeometryN(i);
						ArrayList<GeoPoint> geopoints = MapUtil.getGeoPointList(geom1);
						ArrayList<GeoPoint> geopoints_gc02 = null;
						if (geopoints != null && (geopoints.size() > 0)) {
							if (mApp.is_gcj02 && !is_gc02_coord) {
								geopoints_gc02 = new ArrayList<GeoPoint>();
								for (GeoPoint pt : geopoints) {
									pt = GCJ02Util.gps84ToGcj02Geo(pt);
									geopoints_gc02.add(pt);
								}
							} else
								geopoints_gc02 = geopoints;
						}
						if (geopoints_gc02 != null && (geopoints_gc02.size() > 0)) {
							for (int j = 0; j < (geopoints_gc02.size() - 1); j++) {
								clickMap(PubDef.GeoPointToMapPos84(geopoints_gc02.get(j)),false,false);
							}
							savePolygon();
						}
					}
				}
			} else {
				ToastUtil.showMsgInCenterLong(mContext,"勾绘地块后可进行调整！");
				return;
			}
		}

		// Angles need at least three vertices in the drawing or at least one saved polygon.
		if( ((polygons==null||polygons.size()==0) ) &&(m_pointList==null||m_pointList.size()<3)){
			ToastUtil.showMsg(mContext,"无可调整的角度");
			return;
		}

		// Enters angle mode: map panning off, the other adjust toggles cleared, tips and
		// coordinate input hidden, edge clicks handled by AngleTextClickListener, and tap drawing
		// disabled.
		canPanMap = false;
		iv_map_pan.setSelected(false);
		iv_adjust_point.setSelected(false);
		iv_adjust_len.setSelected(false);
		iv_adjust_angle.setSelected(true);
		iv_adjust_whole.setSelected(false);
		iv_rotate_whole.setSelected(false);
		plotAreaTip.setVisibility(View.GONE);
		plotAreaTip2.setVisibility(View.GONE);
		iv_input_coord_group.setVisibility(View.GONE);
		m_layerLine.setVectorElementEventListener(new AngleTextClickListener(this));
		mNewPolygonOverlay.setClickEnabled(false);
	}

	/**
	 * Toggles adjust-length mode the same way adjustAngle does, loading the stored shape when
	 * nothing is drawn or saved.
	 */
	private void adjustLen(){
		if(iv_adjust_len.isSelected()){
			quitAdjust(false);
			return;
		}
		if(isAdusting()){
			quitAdjust(false);
		}

		if((polygons==null||polygons.size()==0)&&m_pointList.size()==0){
			//加载多边形到m_pointList
			String shape = null;
			boolean is_gc02_coord = false;//是否是国测局坐标
			if (mApp.is_gcj02) {
				List<TaskField> taskFieldList = configTaskTuban.getTaskFields();
				for (TaskField taskField : taskFieldList) {
					if ("f_shape_g".equals(taskField.f_fieldname)) {
						shape = taskField.getValue() != null ? (String) taskField.getValue() : null;
						break;
					}
				}
				if (!TextUtils.isEmpty(shape)) {
					is_gc02_coord = true;
				} else {
					shape = isShape1 ? tuBanKeyValue.get("f_shape1") : tuBanKeyValue.get("f_shape");
				}
			} else {
				shape = isShape1 ? tuBanKeyValue.get("f_shape1") : tuBanKeyValue.get("f_shape");
			}
			if (!TextUtils.isEmpty(shape)) {
				byte[] postfix = GeometryUtil.getWkbFromWkt(shape);
				WKBReader fromHex = new WKBReader();
				Geometry geom = null;
				try {
					geom = fromHex.read(postfix);
				} catch (Exception e1) {
					ToastUtil.showMsgInCenterLong(mContext,"加载多边形失败！" + e1.toString());
					return;
				}
				String toText = geom.getGeometryType();
				if (toText.equalsIgnoreCase("Polygon")) {
					ArrayList<GeoPoint> geopoints = MapUtil.getGeoPointList(geom);
					ArrayList<GeoPoint> geopoints_gc02 = null;
					if (geopoints != null && (geopoints.size() > 0)) {
						if (mApp.is_gcj02 && !is_gc02_coord) {
							geopoints_gc02 = new ArrayList<GeoPoint>();
							for (GeoPoint pt : geopoints) {
								pt = GCJ02Util.gps84ToGcj02Geo(pt);
								geopoints_gc02.add(pt);
							}
						} else
							geopoints_gc02 = geopoints;
					}
					if (geopoints_gc02 != null && (geopoints_gc02.size() > 0)) {
						for (int i = 0; i < (geopoints_gc02.size() - 1); i++) {
							clickMap(PubDef.GeoPointToMapPos84(geopoints_gc02.get(i)),false,false);
						}
					}
				} else if (toText.equalsIgnoreCase("MultiPolygon")) {
					MultiPolygon muti = (MultiPolygon) geom;
					int numGeoms = muti.getNumGeometries();
					for (int i = 0; i < numGeoms; i++) {
						Geometry geom1 = muti.getGeometryN(i);
						ArrayList<GeoPoint> geopoints = MapUtil.getGeoPointList(geom1);
						ArrayList<GeoPoint> geopoints_gc02 = null;
						if (geopoints != null && (geopoints.size() > 0)) {
							if (mApp.is_gcj02 && !is_gc02_coord) {
								geopoints_gc02 = new ArrayList<GeoPoint>();
								for (GeoPoint pt : geopoints) {
									pt = GCJ02Util.gps84ToGcj02Geo(pt);
									geopoints_gc02.add(pt);
								}
							} else
								geopoints_gc02 = geopoints;
						}
						if (geopoints_gc02 != null && (geopoints_gc02.size() > 0)) {
							for (int j = 0; j < (geopoints_gc02.size() - 1); j++) {
								clickMap(PubDef.GeoPointToMapPos84(geopoints_gc02.get(j)),false,false);
							}
							savePolygon();
						}
					}
				}
			} else {
				ToastUtil.showMsgInCenterLong(mContext,"勾绘地块后可进行调整！");
				return;
			}
		}

		// Edge lengths need at least two vertices in the drawing or at least one saved polygon.
		if( ((polygons==null||polygons.size()==0)) &&(m_pointList==null||m_pointList.size()<2)){
			ToastUtil.showMsg(mContext,"无可调整的线段");
			return;
		}

		canPanMap = false;
		iv_map_pan.setSelected(false);
		iv_adjust_point.setSelected(false);
		iv_adjust_len.setSelected(true);
		iv_adjust_angle.setSelected(false);
		iv_adjust_whole.setSelected(false);
		iv_rotate_whole.setSelected(false);
		plotAreaTip.setVisibility(View.GONE);
		plotAreaTip2.setVisibility(View.GONE);
		iv_input_coord_group.setVisibility(View.GONE);
		// Clicking an edge highlights it and opens the length form for it.
		m_layerLine.setVectorElementEventListener(new VectorElementEventListener(){
			@Override
			public boolean onVectorElementClicked(VectorElementClickInfo info) {
				VectorElement ele = info.getVectorElement();
				if(ele instanceof Line){
					Line line = (Line)ele;
					adjustLineLength(line,true);
				}
				return super.onVectorElementClicked(info);
			}
		});
		mNewPolygonOverlay.setClickEnabled(false);
	}

	/**
	 * Selects an edge and opens the length dialog for it. The edge's key_polygon_id decides
	 * whether it belongs to a saved polygon, whose shape type is then used, or to the drawing,
	 * which uses mShapeType. With showForm false, as called from inputToAdjustLastPos, the edge's
	 * style is left unchanged.
	 */
	private void adjustLineLength(final Line line,boolean showForm) {
		if(line==null){
			return;
		}
		String key = line.getMetaDataElement("key_polygon_id").getString();
		long lineIndexLong = line.getMetaDataElement("key_line_index").getLong();
		int shapeType = 0;
		if(!TextUtils.isEmpty(key)&&(polygons!=null&&polygons.containsKey(key))){
			polygonKey = key;
			POINTIN = POINT_IN_POLYGONS;
			selectLineIndex = (int)lineIndexLong;
			selectLine = polygons.get(key).getLines().get(selectLineIndex);
			if(showForm) {
				selectLine.setStyle(selLineStyle);
			}
			shapeType = polygons.get(polygonKey).getShapeType();
		}else if(CollectionUtil.isNotEmpty(m_lines)){
			polygonKey = null;
			POINTIN = POINT_IN_POINTLIST;
			selectLineIndex = (int)lineIndexLong;
			selectLine = m_lines.get(selectLineIndex);
			if(showForm) {
				selectLine.setStyle(selLineStyle);
			}
			shapeType = mShapeType;
		}

		// The dialog runs on the UI thread with the shape type chosen above; the type stays 0 when
		// the edge matched neither collection.
		ThreadUtil.runOnUiThread(new ShowLineLengthDialogTask(this, shapeType, showForm));
	}

    /**
     * 调整角点
     */
    private void adjustPoint() {
        // Toggles adjust-point mode. When nothing is drawn or saved it first loads the stored
        // shape, the same way adjustAngle does.
        if (iv_adjust_point.isSelected()) {
            quitAdjust(false);
            return;
        } else if (isAdusting()) {
            quitAdjust(false);
        }
        // 尚未勾绘时，从图斑图形加载
        if ((polygons == null || polygons.size() == 0)&&m_pointList.size() == 0) {
            if(mApp.is_gcj02){
                String d_textGps = null;
                int g_from_shape_g = 0;
                Iterator<TaskField> iterator = configTaskTuban.getTaskFields().iterator();
                while (iterator.hasNext()) {
                    TaskField next = iterator.next();
                    if ("f_shape_g".equals(next.f_fieldname)) {
                        d_textGps =next.getValue()!=null? (String) next.getValue():null;
                        break;
                    }
                }

                if(!TextUtils.isEmpty(d_textGps)){
                    // Marks that the text came from f_shape_g and is already GCJ-02, so the
                    // per-point conversion below is skipped.
                    g_from_shape_g = 1;
                }else{
                    d_textGps = tuBanKeyValue.get("f_shape");
                    if(isShape1){
                        d_textGps = tuBanKeyValue.get("f_shape1");
                    }
                }
                if (TextUtils.isEmpty(d_textGps)) {
                    ToastUtil.showMsgInCenterLong(mContext, "勾绘地块后可进行调整！");
                    return;
                }

                byte[] wkb2 = GeometryUtil.getWkbFromWkt(d_textGps);
                //读取
                WKBReader wkbr = new WKBReader();
                Geometry geom = null;
                try {
                    geom = wkbr.read(wkb2);
                } catch (Exception e) {
                    ToastUtil.showMsgInCenterLong(mContext, "加载多边形失败！" + e.toString());
                    return;
                }
                //判断类型
                String geomType = geom.getGeometryType();
                ArrayList<GeoPoint> pl = null;
                //单多边形
                if (geomType.equalsIgnoreCase("Polygon")) {
                    pl = MapUtil.getGeoPointList(geom);
                    if (pl != null && pl.size() > 0) {
                        if (mApp.is_gcj02 ) {
                            if(g_from_shape_g==0){
                                ArrayList<GeoPoint> pllocal = new ArrayList<>();
                                for (GeoPoint item : pl) {
                                    GeoPoint tempP = GCJ02Util.gps84ToGcj02Geo(item);
                                    pllocal.add(tempP);
                                }
                                pl = pllocal;
                            }
                        }
                    }
                    if (pl != null && pl.size() > 0) {
                        // The ring's repeated closing point is skipped.
                        for (int i = 0; i < pl.size() - 1; i++) {
                            MapPos mp = PubDef.GeoPointToMapPos84(pl.get(i));
                            clickMap(mp, false, false);
                        }
                    }

                } else if (geomType.equalsIgnoreCase("MultiPolygon")) {
                    MultiPolygon mpg = (MultiPolygon) geom;
                    int size = mpg.getNumGeometries();
                    for (int j = 0; j < size; j++) {
                        Geometry p = mpg.getGeometryN(j);
                        ArrayList<GeoPoint> geoPointList = MapUtil.getGeoPointList(p);
                        if (geoPointList != null && geoPointList.size() > 0) {
                            if (mApp.is_gcj02 ) {
                                if(g_from_shape_g==0){
                                    ArrayList<GeoPoint> pllocal = new ArrayList<>();
                                    for (GeoPoint item : geoPointList) {
                                        GeoPoint tempP = GCJ02Util.gps84ToGcj02Geo(item);
                                        pllocal.add(tempP);
                                    }
                                    geoPointList = pllocal;
                                }
                            }
                        }
                        if (geoPointList != null && geoPointList.size() > 0) {
                            for (int i = 0; i < geoPointList.size() - 1; i++) {
                                MapPos mp = PubDef.GeoPointToMapPos84(geoPointList.get(i));
                                clickMap(mp, false, false);
                            }
                            // Each part is moved into polygons once its vertices have been added.
                            savePolygon();
                        }
                    }
                }
            }else{
                String d_text = tuBanKeyValue.get("f_shape");
                if(isShape1){
                    d_text = tuBanKeyValue.get("f_shape1");
                }
                if (TextUtils.isEmpty(d_text)) {
                    ToastUtil.showMsgInCenterLong(mContext, "勾绘地块后可进行调整！");
                    return;
                }
                byte[] wkb = GeometryUtil.getWkbFromWkt(d_text);
                //读取
                WKBReader wkbr = new WKBReader();
                Geometry geom = null;
                try {
                    geom = wkbr.read(wkb);
                } catch (Exception e) {
                    ToastUtil.showMsgInCenterLong(mContext, "加载多边形失败！" + e.toString());
                    return;
                }
                //判断类型
                String geomType = geom.getGeometryType();
                //单多边形
                if (geomType.equalsIgnoreCase("Polygon")) {
                    ArrayList<GeoPoint> pl = MapUtil.getGeoPointList(geom);
                    if (pl != null && pl.size() > 0) {
                        for (int i = 0; i < pl.size() - 1; i++) {
                            MapPos mp = PubDef.GeoPointToMapPos84(pl.get(i));
                            clickMap(mp, false, false);
                        }
                    }


                } else if (geomType.equalsIgnoreCase("MultiPolygon")) {
                    MultiPolygon mpg = (MultiPolygon) geom;
                    int size = mpg.getNumGeometries();
                    for (int j = 0; j < size; j++) {
                        Geometry p = mpg.getGeometryN(j);
                        ArrayList<GeoPoint> geoPointList = MapUtil.getGeoPointList(p);
                        if (geoPointList != null && geoPointList.size() > 0) {

                            for (int i = 0; i < geoPointList.size() - 1; i++) {
                                MapPos mp = PubDef.GeoPointToMapPos84(geoPointList.get(i));
                                clickMap(mp, false, false);
                            }
                            //保存新多边形
                            savePolygon();
                        }
                    }
                }

            }
        }
        // 防止滑动地图
        canPanMap = false;


        iv_map_pan.setSelected(false);
        iv_adjust_point.setSelected(true);
        iv_adjust_len.setSelected(false);
        iv_adjust_angle.setSelected(false);
        iv_adjust_whole.setSelected(false);
        iv_rotate_whole.setSelected(false);



        // Shows the arrow pad, which nudges the selected vertex through movePoint.
        moveView.setVisibility(View.VISIBLE);
        plotAreaTip.setVisibility(View.GONE);
        plotAreaTip2.setVisibility(View.GONE);
        iv_input_coord_group.setVisibility(View.GONE);

        // 监听角点图层
        m_layerPoint.setVectorElementEventListener(new VectorElementEventListener() {
            @Override
            public boolean onVectorElementClicked(VectorElementClickInfo info) {
                Log.i("layerTest", "onVectorElementClicked: ");
                if (info.getVectorElement() instanceof Point) {
                    if (POINTIN == POINT_IN_POINTLIST){
                        if (selectPosIndex != -1){
                            if (m_points.size() > 0 && selectPosIndex == m_points.size() - 1){
                                m_points.get(selectPosIndex).setStyle(lastPointStyle);
                            }else {
                                m_points.get(selectPosIndex).setStyle(pointStyle);
                            }
                        }
                    }else if (POINTIN == POINT_IN_POLYGONS){
                        if (polygons != null && polygons.size() > 0){
                            GWMultiPolygon multi = polygons.get(polygonKey);
                            if (selectPosIndex != -1){
                                if (multi.getPoints().size() > 0 && selectPosIndex == multi.getPoints().size() - 1){
                                    multi.getPoints().get(selectPosIndex).setStyle(lastPointStyle);
                                }else {
                                    multi.getPoints().get(selectPosIndex).setStyle(pointStyle);
                                }
                            }
                        }
                    }
                    // POINTIN is cleared before the click is examined, so a click that matches
                    // nothing leaves it at DEFAULT.
                    POINTIN = DEFAULT;
                    Point p = (Point)info.getVectorElement();
                    // The marker's key_polygon_id tells a saved polygon's vertex from a vertex of
                    // the drawing. For the drawing, the index is range-checked against
                    // m_pointList.
                    String id = p.getMetaDataElement("key_polygon_id").getString();
                    long index = p.getMetaDataElement("key_point_index").getLong();
                    if (!TextUtils.isEmpty(id) && polygons != null && polygons.containsKey(id)){
                        POINTIN = POINT_IN_POLYGONS;
                        polygonKey = id;
                        selectPosIndex = (int) index;
                        selectMapPos = polygons.get(polygonKey).getPosList().get(selectPosIndex);
                        selectPoint = polygons.get(polygonKey).getPoints().get(selectPosIndex);
                        selectPoint.setStyle(selectPointStyle);
                    }else {
                       if (index >= 0 && index < m_pointList.size()){
                           POINTIN = POINT_IN_POINTLIST;
                           polygonKey = null;
                           selectPosIndex =(int)index;
                           selectMapPos = m_pointList.get(selectPosIndex);
                           selectPoint = m_points.get(selectPosIndex);
                           selectPoint.setStyle(selectPointStyle);
                       }
                    }
                }
                // Once a selection is complete, the touch listener is allowed to drag this vertex.
                if (selectPosIndex != -1 && selectMapPos != null && selectPoint != null){
                    canPanPoint = true;
                }
                return super.onVectorElementClicked(info);
            }
        });


        // 调整时屏蔽新建多边形图层的点击
        mNewPolygonOverlay.setClickEnabled(false);
    }

    /**
     * 调整地物：点击选中地块
     */
    private void adjustWhole() {
        // Toggles whole-shape move mode. When nothing is drawn or saved it first loads the stored
        // shape.
        if (iv_adjust_whole.isSelected()) {
            quitAdjust(false);
            return;
        } else if (isAdusting()) {
            quitAdjust(false);
        }
        // 尚未勾绘时，从图斑图形加载
        if ((polygons == null || polygons.size() == 0)&&m_pointList.size() == 0) {
            if(mApp.is_gcj02){
                String d_textGps = null;
                int g_from_shape_g = 0;
                Iterator<TaskField> iterator = configTaskTuban.getTaskFields().iterator();
                while (iterator.hasNext()) {
                    TaskField next = iterator.next();
                    if ("f_shape_g".equals(next.f_fieldname)) {
                        d_textGps =next.getValue()!=null? (String) next.getValue():null;
                        break;
                    }
                }

                if(!TextUtils.isEmpty(d_textGps)){
                    g_from_shape_g = 1;
                }else{
                    d_textGps = tuBanKeyValue.get("f_shape");
                    if(isShape1){
                        d_textGps = tuBanKeyValue.get("f_shape1");
                    }
                }
                if (TextUtils.isEmpty(d_textGps)) {
                    ToastUtil.showMsgInCenterLong(mContext, "勾绘地块后可进行调整！");
                    return;
                }

                byte[] wkb2 = GeometryUtil.getWkbFromWkt(d_textGps);
                //读取
                WKBReader wkbr = new WKBReader();
                Geometry geom = null;
                try {
                    geom = wkbr.read(wkb2);
                } catch (Exception e) {
                    ToastUtil.showMsgInCenterLong(mContext, "加载多边形失败！" + e.toString());
                    return;
                }
                //判断类型
                String geomType = geom.getGeometryType();
                ArrayList<GeoPoint> pl = null;
                //单多边形
                if (geomType.equalsIgnoreCase("Polygon")) {
                    pl = MapUtil.getGeoPointList(geom);
                    if (pl != null && pl.size() > 0) {
                        if (mApp.is_gcj02 ) {
                            if(g_from_shape_g==0){
                                ArrayList<GeoPoint> pllocal = new ArrayList<>();
                                for (GeoPoint item : pl) {
                                    GeoPoint tempP = GCJ02Util.gps84ToGcj02Geo(item);
                                    pllocal.add(tempP);
                                }
                                pl = pllocal;
                            }
                        }
                    }
                    if (pl != null && pl.size() > 0) {
                        for (int i = 0; i < pl.size() - 1; i++) {
                            MapPos mp = PubDef.GeoPointToMapPos84(pl.get(i));
                            clickMap(mp, false, false);
                        }
                    }

                } else if (geomType.equalsIgnoreCase("MultiPolygon")) {
                    MultiPolygon mpg = (MultiPolygon) geom;
                    int size = mpg.getNumGeometries();
                    for (int j = 0; j < size; j++) {
                        Geometry p = mpg.getGeometryN(j);
                        ArrayList<GeoPoint> geoPointList = MapUtil.getGeoPointList(p);
                        if (geoPointList != null && geoPointList.size() > 0) {
                            if (mApp.is_gcj02 ) {
                                if(g_from_shape_g==0){
                                    ArrayList<GeoPoint> pllocal = new ArrayList<>();
                                    for (GeoPoint item : geoPointList) {
                                        GeoPoint tempP = GCJ02Util.gps84ToGcj02Geo(item);
                                        pllocal.add(tempP);
                                    }
                                    geoPointList = pllocal;
                                }
                            }
                        }
                        if (geoPointList != null && geoPointList.size() > 0) {
                            for (int i = 0; i < geoPointList.size() - 1; i++) {
                                MapPos mp = PubDef.GeoPointToMapPos84(geoPointList.get(i));
                                clickMap(mp, false, false);
                            }
                            savePolygon();
                        }
                    }
                }
            }else{
                String d_text = tuBanKeyValue.get("f_shape");
                if(isShape1){
                    d_text = tuBanKeyValue.get("f_shape1");
                }
                if (TextUtils.isEmpty(d_text)) {
                    ToastUtil.showMsgInCenterLong(mContext, "勾绘地块后可进行调整！");
                    return;
                }
                byte[] wkb = GeometryUtil.getWkbFromWkt(d_text);
                //读取
                WKBReader wkbr = new WKBReader();
                Geometry geom = null;
                try {
                    geom = wkbr.read(wkb);
                } catch (Exception e) {
                    ToastUtil.showMsgInCenterLong(mContext, "加载多边形失败！" + e.toString());
                    return;
                }
                //判断类型
                String geomType = geom.getGeometryType();
                //单多边形
                if (geomType.equalsIgnoreCase("Polygon")) {//加载多边形
                    ArrayList<GeoPoint> pl = MapUtil.getGeoPointList(geom);
                    if (pl != null && pl.size() > 0) {
                        for (int i = 0; i < pl.size() - 1; i++) {
                            MapPos mp = PubDef.GeoPointToMapPos84(pl.get(i));
                            clickMap(mp, false, false);
                        }
                    }

                } else if (geomType.equalsIgnoreCase("MultiPolygon")) {
                    MultiPolygon mpg = (MultiPolygon) geom;
                    int size = mpg.getNumGeometries();
                    for (int j = 0; j < size; j++) {
                        Geometry p = mpg.getGeometryN(j);
                        ArrayList<GeoPoint> geoPointList = MapUtil.getGeoPointList(p);
                        if (geoPointList != null && geoPointList.size() > 0) {

                            for (int i = 0; i < geoPointList.size() - 1; i++) {
                                MapPos mp = PubDef.GeoPointToMapPos84(geoPointList.get(i));
                                clickMap(mp, false, false);
                            }
                            //保存新多边形
                            savePolygon();
                        }
                    }
                }

            }
        }
        // Moving needs a saved polygon or at least three vertices in the drawing.
        if (((polygons == null || polygons.size() == 0))
                && (m_pointList == null || m_pointList.size() == 0)) {
            ToastUtil.showMsg(mContext, "请先勾绘");
            return;
        }
        if (polygons == null || polygons.size() == 0) {
            if (m_pointList.size() < 3) {
                ToastUtil.showMsg(mContext, "没有面");
                return;
            }
        }


        // 防止滑动地图
        canPanMap = false;

        iv_map_pan.setSelected(false);
        iv_adjust_point.setSelected(false);
        iv_adjust_len.setSelected(false);
        iv_adjust_angle.setSelected(false);
        iv_adjust_whole.setSelected(true);
        iv_rotate_whole.setSelected(false);


        plotAreaTip.setVisibility(View.GONE);
        plotAreaTip2.setVisibility(View.GONE);
        iv_input_coord_group.setVisibility(View.GONE);
        // 监听多边形图层
        m_layerPolygon.setVectorElementEventListener(new VectorElementEventListener() {
            @Override
            public boolean onVectorElementClicked(VectorElementClickInfo info) {
                Variant data = info.getVectorElement().getMetaDataElement("key_polygon_id");
                if (data != null) {
                    String id = data.getString();
                    if (!TextUtils.isEmpty(id)) {
                        if(m_polygon!=null && m_polygon.getMetaDataElement("key_polygon_id").getString().equals(id)){
                            polygonKey = id;
                            if(selectPolygon!=null)
                                selectPolygon.setStyle(polygonStyle);
                            selectPolygon = m_polygon;
                            selectPolygon.setStyle(selPolygonStyle);
                        }else {
                            if (polygons != null && polygons.get(id) != null) {
                                polygonKey = id;
                                if(selectPolygon!=null)
                                    selectPolygon.setStyle(polygonStyle);
                                selectPolygon =  polygons.get(id).getPolygon();
                                selectPolygon.setStyle(selPolygonStyle);
                            }else{
                                selectPolygon = null;
                            }
                        }
                        canPanWhole = true;
                        return true;
                    }
                }
                selectPolygon = null;
                polygonKey = null;
                return super.onVectorElementClicked(info);
            }
        });
        // 调整时屏蔽新建多边形图层的点击
        mNewPolygonOverlay.setClickEnabled(false);
    }

    /**
     * 将最后一个点恢复为普通样式
     */
    private void changeLastPointToNormal(){
        // Runs before a vertex is appended, so the previous last vertex loses the last-point
        // style.
        if (m_points != null && m_points.size() > 0){
            if (m_pointList != null && m_pointList.size() > 0){
                int size = m_points.size() - 1;
                Point lastpoint = m_points.get(size);
                lastpoint.setStyle(pointStyle);
            }
        }
    }

    /**
     * Returns to tap drawing: mould buttons hidden, undo and tap input enabled, shape type reset
     * to free-hand.
     */
    private void changeMouldToSelfDraw() {
        drawMouldIv.setVisibility(View.VISIBLE);
        plotAreaIvRevoke.setVisibility(View.VISIBLE);
        drawSelfIv.setVisibility(View.GONE);
        deleteShapeIv.setVisibility(View.GONE);
        mouldView.setVisibility(View.GONE);
        mIsDrawMould = false;
        mNewPolygonOverlay.setClickEnabled(true);
        mShapeType = 0;
    }

    /**
     * 将最后一个点设为末点样式
     */
    private void changeNormalPointToLast() {
        // Gives the current last vertex the last-point style again; used after a vertex has been
        // removed.
        if (m_points != null && m_points.size() > 0 && m_pointList != null && m_pointList.size() > 0) {
            m_points.get(m_points.size() - 1).setStyle(lastPointStyle);
        }
    }

    /**
     * Enters mould mode: the mould panel and the self-draw and delete buttons are shown, undo is
     * hidden, and tap drawing is disabled so that only mould buttons add vertices.
     */
    private void changeSelfToMouldDraw() {
        drawMouldIv.setVisibility(View.GONE);
        plotAreaIvRevoke.setVisibility(View.GONE);
        drawSelfIv.setVisibility(View.VISIBLE);
        deleteShapeIv.setVisibility(View.VISIBLE);
        mouldView.setVisibility(View.VISIBLE);
        mIsDrawMould = true;
        mNewPolygonOverlay.setClickEnabled(false);
    }

    /**
     * Places mould index (1 rectangle, 2 corner, 3 convex, 4 spill, 5 square) after dealing with
     * the current drawing. Adjust modes must be off, and only polygon mode is accepted.
     */
    private void checkAndNewMould(int index) {
        if (isAdusting()) {
            ToastUtil.showMsgInCenterShort(mContext, "请先退出调整模式");
            return;
        }
        if (mType != TYPE_POLYGON) {
            return;
        }
        // Without multi-polygon support, an existing drawing is cleared after the user confirms,
        // and then the mould is placed.
        if (!PlotConfig.need_multi && CollectionUtil.isNotEmpty(m_pointList)) {
            // 提示是否需要清除当前图形
            TwoButtonDialog dialog = new TwoButtonDialog(mContext, "提示", "确定要删除已绘制的图形吗？");
            dialog.show();

            WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
            params.width = ((Activity) mContext).getWindowManager().getDefaultDisplay().getWidth();
            dialog.getWindow().setAttributes(params);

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
                    redraw();
                    newMould(index);
                }
            });
        } else {
            // With multi-polygon support, a non-empty drawing must be a valid polygon and is saved
            // first, so the new mould starts from an empty m_pointList.
            if (CollectionUtil.isNotEmpty(m_pointList)) {
                //检测是否是多边形，不是多边形则不新建模板
                if (!checkIsPolygon()) {
                    return;
                }

                // In mould mode the drawing is also checked against every saved polygon; an
                // overlap stops here with a hint to move the shape.
                if (mIsDrawMould && polygons != null && polygons.size() > 0) {
                    for (String key : polygons.keySet()) {
                        if (!GeoCheckUtil.isLegal(polygons.get(key), m_pointList)) {
                            ToastUtil.showMsg(mContext, "新增的固定形状图形，可通过入图形平移放到合适位置");
                            return;
                        }
                    }
                }
                savePolygon();
            }
            newMould(index);
        }
    }

    /**
     * Step-1 check that the map focus lies inside the user's work area. It needs an online login
     * and a network connection, runs the lookups on a worker thread, and advances to step 2 on
     * success.
     */
    private void checkCenterPointInWorkArea() {
        if (!mApp.isOnlineLogin()) {
            ToastUtil.showMsg(mContext, "离线登录状态，不支持使用该功能!");
            return;
        }

        //判断网络
        if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
            return;
        }

        // centerPos is stored before the lookup starts and is kept even when the check fails.
        centerPos = PubDef.getPos84FromPosOnMap(m_proj, mMapView.getFocusPos());
        if (centerPos == null) {
            return;
        }

        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(mContext);
        }

        mProgressDialog.setTitle("正在检测作业区...");
        mProgressDialog.show();

        ThreadUtil.runOnSubThreadC(new Runnable() {
            @Override
            public void run() {
                MapPos pos84;
                // The lookup takes WGS84 coordinates, so a GCJ-02 focus is converted back first.
                if (mApp.is_gcj02){
                    pos84 = GCJ02Util.gcj02ToGps84(centerPos);
                }else {
                    pos84 = centerPos;
                }
                // The village code is fetched only after the work-area check passes, and both
                // lookups must succeed.
                boolean fg = mApp.getSurveyLogic().checkXzqdmByLocation(xzqdmBuf, xzqmcBuf, taskInfo.f_bizid,
                        pos84.getX(), pos84.getY(), strErr);

                boolean fg2 = false;
                if (fg) {
                    fg2 = mApp.getSurveyLogic().getVillageCode(xzqdmSysBuf, pos84.getX(), pos84.getY(), strErr);
                }

                final boolean _fg = fg;
                final boolean _fg2 = fg2;

                ThreadUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mProgressDialog != null && mProgressDialog.isShowing()) {
                            mProgressDialog.dismiss();
                        }
                        // destroyLayout may have run while the lookup was in progress; in that
                        // case the center source is gone and the result is dropped.
                        if (m_vdsCenter == null) {
                            return;
                        }

                        if (_fg && _fg2) {
                            // 标注中心点
                            centerMarker = new Marker(PubDef.getPosOnMapFrom84(m_proj, centerPos),
                                    getCenterMSB().buildStyle());
                            m_vdsCenter.add(centerMarker);

                            // The record keeps WGS84 coordinates, so in GCJ-02 mode the center is
                            // converted before it is stored.
                            if(mApp.is_gcj02) {
                                MapPos pos = GCJ02Util.gcj02ToGps84(centerPos);
                                tuBanKeyValue.put("f_lon", String.valueOf(pos.getX()));
                                tuBanKeyValue.put("f_lat", String.valueOf(pos.getY()));
                            } else {
                                tuBanKeyValue.put("f_lon", String.valueOf(centerPos.getX()));
                                tuBanKeyValue.put("f_lat", String.valueOf(centerPos.getY()));
                            }

                            Double.parseDouble(tuBanKeyValue.get("f_lon"));
                            Double.parseDouble(tuBanKeyValue.get("f_lat"));

                            // Success moves on to the drawing step.
                            step++;
                            refreshStepView();
                        } else {
                            ToastUtil.showMsgInCenterLong(mContext, strErr.toString());
                        }
                    }
                });
            }
        });
    }

    /**
     * 检测是否为多边形
     *
     * @return
     */
    private boolean checkIsPolygon() {
        // Accepts the drawing as a polygon when it has at least three vertices and the ring passes
        // MissionUtil.isNonIntersectingFromStart; otherwise it shows the reason and returns false.
        if (m_pointList.size() < 3) {
            ToastUtil.showMsgInCenterLong(mContext, "绘制多边形至少需要三个点");
            return false;
        }
        if (MissionUtil.isNonIntersectingFromStart(m_pointList)) {
            return true;
        } else {
            ToastUtil.showMsgInCenterLong(mContext, "绘制的多边形不合法");
            return false;
        }
    }

    /**
     * 清除图形
     */
    private void clear() {
        // Resets the whole drawing session: the drawing and every saved polygon, all three element
        // sources, the selections, the adjust toggles and the two-length state. The step-1 center
        // marker lives in m_vdsCenter and is kept.
        m_pointList.clear();
        m_points.clear();
        m_lines.clear();
        m_texts_dist.clear();
        m_tps_point.clear();
        m_texts_angle.clear();
        m_polygon = null;
        m_text_area = null;

        m_vdsPoint.clear();
        m_vdsLine.clear();
        m_vdsPolygon.clear();

        iv_adjust_point.setSelected(false);
        iv_adjust_len.setSelected(false);
        iv_adjust_angle.setSelected(false);
        iv_adjust_whole.setSelected(false);
        iv_rotate_whole.setSelected(false);
        canPanMap = false;
        iv_map_pan.setSelected(false);

        selectPosIndex = -1;
        selectLineIndex = -1;
        selectPoint = null;
        selectMapPos = null;
        selectLine = null;
        selectPolygon = null;

        if (polygons != null) {
            polygons.clear();
        }

        twoLengthPoses.clear();
        twoLengthPoints.clear();
        twoLengthLines.clear();

        refreshNextStepText();
    }

    /**
     * Appends one vertex to the drawing and rebuilds everything that depends on it. pb skips the
     * overlap test against saved polygons. distNext and distLast, when above 0, are fixed lengths
     * for the new edge and the closing edge. angle, when above 0, fixes the angle at the previous
     * vertex. isInputNext opens the length/angle dialog afterwards. Only acts in step 2.
     */
    final void clickMap(MapPos pMapPos, boolean pb, float distNext, float distLast, float angle, boolean isInputNext) {
        if (step != 2) return;
        Log.i("haha", "clickMap: x=" + pMapPos.getX() + ", y=" + pMapPos.getY());
        // Rounds both coordinates to seven decimals by formatting them as text, with the raw value
        // given as fallback; 116.123456789 becomes 116.1234568.
        MapPos pos84 = new MapPos(StringUtil.getDouble(String.format(Locale.getDefault(), "%.7f", pMapPos.getX()), pMapPos.getX()),
                StringUtil.getDouble(String.format(Locale.getDefault(), "%.7f", pMapPos.getY()), pMapPos.getY()));
        isCover = false;
        isIllegal = false;
        if (!pb) {
            // A position that lies inside a saved polygon, or whose ring would cross one, is
            // refused with a toast and isCover set.
            if (polygons != null && polygons.size() != 0) {
                //多边图斑是否相交
                Iterator iter = polygons.entrySet().iterator();
                while (iter.hasNext()) {
                    Map.Entry entry = (Map.Entry) iter.next();
                    GWMultiPolygon val = (GWMultiPolygon) entry.getValue();
                    boolean adcd = isNewPosLegal(pos84, val, m_pointList);
                    if (!adcd) {
                        isCover = true;
                        break;
                    }
                }
                if (isCover) {
                    Runnable runnable = new Runnable() {
                        @Override
                        public void run() {
                            ToastUtil.showMsg(mContext, "绘制的多边形相交");
                        }
                    };
                    ThreadUtil.runOnUiThread(runnable);
                    return;
                }
            }
        }
        //去掉上一个点的图标
        changeLastPointToNormal();

        // The vertex is appended before the ring check, so the check sees the whole new ring.
        m_pointList.add(pos84);

        // New markers start with the last-point style; the previous last vertex was demoted above.
        Point newpt = new Point(PubDef.getPosOnMapFrom84(m_proj, pos84), lastPointStyle);
        // The ring including the new vertex must pass MissionUtil.isNonIntersectingToEnd;
        // otherwise the else branch removes the vertex again.
        boolean isLegal = MissionUtil.isNonIntersectingToEnd(m_pointList);
        if (isLegal) {
            newpt.setMetaDataElement("key_point_index", new Variant(m_pointList.size() - 1));

            m_points.add(newpt);
            m_vdsPoint.add(newpt);

            // Vertex label numbers are 1-based: the fourth vertex is labelled T4.
            Text pointText = getTextPoint(pos84, m_pointList.size());
            m_tps_point.add(pointText);
            m_vdsLine.add(pointText);

            // At three or more vertices, the last line and the last distance label belong to the
            // closing edge. They are dropped here and rebuilt below for the new last vertex. At
            // two vertices the single entry is a real edge and stays.
            if (m_lines.size() > 2) {
                m_vdsLine.remove(m_lines.get(m_lines.size() - 1));
                m_lines.remove(m_lines.size() - 1);
            }
            if (m_texts_dist.size() > 2) {
                m_vdsLine.remove(m_texts_dist.get(m_texts_dist.size() - 1));
                m_texts_dist.remove(m_texts_dist.size() - 1);
            }

            // Edge from the previous vertex to the new one, indexed by the previous vertex. A
            // positive distNext is shown and stored as key_line_length; otherwise -1 is stored and
            // the length is measured.
            if (m_pointList.size() >= 2) {
                MapPos pos1 = m_pointList.get(m_pointList.size() - 2);
                MapPos pos2 = m_pointList.get(m_pointList.size() - 1);

                Line line = MapUtil.getLine(m_proj, pos1, pos2, lineStyle);
                line.setMetaDataElement("key_line_index", new Variant(m_pointList.size() - 2));

                float dist;
                if (distNext > 0f)
                    dist = distNext;
                else
                    dist = com.garralin.cloudquery_leader.app.Spatialcalculate.toMetersComplete(PubDef.MapPos84ToGeoPoint(pos1), PubDef.MapPos84ToGeoPoint(pos2));
                Log.i("haha", "边长角度: " + (double) com.garralin.cloudquery_leader.app.Spatialcalculate.toMetersComplete(PubDef.MapPos84ToGeoPoint(pos1), PubDef.MapPos84ToGeoPoint(pos2)) + ", " + distNext + ", " + dist);
                line.setMetaDataElement("key_line_length", distNext > 0f ? new Variant(distNext) : new Variant(-1L));

                // On map type 3 the edges are attached to the terrain; on any other map type they
                // are not.
                if (((MainActivity) mContext).getMapType() == 3) {
                    line.attachTerrain(true);
                } else
                    line.attachTerrain(false);

                Text distText = getDistText(pos1, pos2, distNext);
                distText.setMetaDataElement("key_dist_index", new Variant(m_pointList.size() - 2));

                m_lines.add(line);
                m_texts_dist.add(distText);

                m_vdsLine.add(line);
                m_vdsLine.add(distText);
            }

            // Dashed closing edge from the new vertex back to vertex 0, with index n-1 and
            // distLast as its optional fixed length.
            if (m_pointList.size() > 2) {
                MapPos pos1 = m_pointList.get(m_pointList.size() - 1);
                MapPos pos2 = m_pointList.get(0);

                Line line = MapUtil.getLine(m_proj, pos1, pos2, lastLineStyle);
                line.setMetaDataElement("key_line_index", new Variant(m_pointList.size() - 1));

                float dist;
                if (distLast > 0f)
                    dist = distLast;
                else
                    dist = com.garralin.cloudquery_leader.app.Spatialcalculate.toMetersComplete(PubDef.MapPos84ToGeoPoint(pos1), PubDef.MapPos84ToGeoPoint(pos2));
                Log.i("haha", "边长角度2: " + (double) com.garralin.cloudquery_leader.app.Spatialcalculate.toMetersComplete(PubDef.MapPos84ToGeoPoint(pos1), PubDef.MapPos84ToGeoPoint(pos2)) + ", " + distLast + ", " + dist);
                line.setMetaDataElement("key_line_length", distLast > 0f ? new Variant(distLast) : new Variant(-1L));

                if (((MainActivity) mContext).getMapType() == 3) {
                    line.attachTerrain(true);
                } else
                    line.attachTerrain(false);

                Text distText = getDistText(pos1, pos2, distLast);
                distText.setMetaDataElement("key_dist_index", new Variant(m_pointList.size() - 1));


                m_lines.add(line);
                m_texts_dist.add(distText);

                m_vdsLine.add(line);
                m_vdsLine.add(distText);

                // From the old labels, the two that used the old closing edge are removed: those
                // at the previous last vertex and at vertex 0. When the drawing first reaches
                // three vertices there is nothing to remove and all three labels are created.
                if (m_pointList.size() > 3) {
                    m_vdsLine.remove(m_texts_angle.get(m_texts_angle.size() - 1));
                    m_vdsLine.remove(m_texts_angle.get(m_texts_angle.size() - 2));

                    m_texts_angle.remove(m_texts_angle.size() - 1);
                    m_texts_angle.remove(m_texts_angle.size() - 1);
                }

                // Three labels are added. Label n-3 sits at vertex n-2, between vertex n-3 and the
                // new vertex n-1, and only it takes the fixed angle. For n = 5 the new labels 2, 3
                // and 4 sit at vertices 3, 4 and 0.
                int patchIndex = m_pointList.size() - 3;
                pos1 = m_pointList.get((patchIndex + 1) % m_pointList.size());
                pos2 = m_pointList.get(patchIndex);
                MapPos pos3 = m_pointList.get((patchIndex + 2) % m_pointList.size());
                Text angleText = getAngleText(new EPSG4326(), pos1, pos2, pos3, patchIndex, angle);
                angleText.setMetaDataElement("key_angle_index", new Variant(m_pointList.size() - 3));
                // Stores the fixed angle, or -1 when the angle is measured, so that updateAllPos
                // keeps showing a typed value.
                if (angle > 0f)
                    angleText.setMetaDataElement("key_angle_value", new Variant(angle));
                else
                    angleText.setMetaDataElement("key_angle_value", new Variant(-1L));

                m_texts_angle.add(angleText);
                m_vdsLine.add(angleText);

                patchIndex = m_pointList.size() - 2;
                pos1 = m_pointList.get((patchIndex + 1) % m_pointList.size());
                pos2 = m_pointList.get(patchIndex);
                pos3 = m_pointList.get((patchIndex + 2) % m_pointList.size());
                angleText = getAngleText(new EPSG4326(), pos1, pos2, pos3, patchIndex);
                angleText.setMetaDataElement("key_angle_index", new Variant(m_pointList.size() - 2));

                m_texts_angle.add(angleText);
                m_vdsLine.add(angleText);

                patchIndex = m_pointList.size() - 1;
                pos1 = m_pointList.get((patchIndex + 1) % m_pointList.size());
                pos2 = m_pointList.get(patchIndex);
                pos3 = m_pointList.get((patchIndex + 2) % m_pointList.size());
                angleText = getAngleText(new EPSG4326(), pos1, pos2, pos3, patchIndex);
                angleText.setMetaDataElement("key_angle_index", new Variant(m_pointList.size() - 1));

                m_texts_angle.add(angleText);
                m_vdsLine.add(angleText);
            }

            // The fill and the area label are replaced rather than moved, and the new fill gets a
            // new random id.
            if (m_pointList.size() >= 3) {
                //删除多边形
                if (m_polygon != null)
                    m_vdsPolygon.remove(m_polygon);
                //删除多边形 面积字符对象
                if (m_text_area != null)
                    m_vdsPolygon.remove(m_text_area);

                // The fill follows the vertices in list order.
                m_polygon = MapUtil.getPolygon(m_proj, m_pointList, polygonStyle);
                m_polygon.setMetaDataElement("key_polygon_id", new Variant(UUID.randomUUID().toString()));
                if (m_polygon != null)
                    m_vdsPolygon.add(m_polygon);

                addAreaTextOverlay();
            }

            // Tap-drawn vertices open the length/angle dialog so the user can correct the point
            // just placed.
            if (isInputNext)
                ThreadUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        inputToAdjustLastPos();
                    }
                });
        } else {
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    ToastUtil.showMsg(mContext, "绘制的多边形不合法");
                }
            };
            ThreadUtil.runOnUiThread(runnable);

            // The refused vertex is removed, and the previous last vertex gets its last-point
            // style back.
            isIllegal = true;
            m_pointList.remove(m_pointList.size() - 1);
            changeNormalPointToLast();
        }

        // The text of the next-step button depends on the vertex count.
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                refreshNextStepText();
            }
        };
        ThreadUtil.runOnUiThread(runnable);
    }

    /**
     * Lengths and angle of -1 mean that everything is measured.
     */
    private void clickMap(MapPos pMapPos, boolean pb, boolean isInputNext) {
        clickMap(pMapPos, pb, -1, -1, -1, isInputNext);
    }

    /**
     * Removes only the drawing, from the map and from the lists; saved polygons stay.
     */
    private void delCurShape() {
        if (m_pointList != null && m_pointList.size() > 0)
            m_pointList.clear();

        if (m_points != null && m_points.size() > 0) {
            for (Point pt : m_points) {
                m_vdsPoint.remove(pt);
            }
            m_points.clear();
        }

        if (m_tps_point != null && m_tps_point.size() > 0) {
            for (Text text : m_tps_point) {
                m_vdsLine.remove(text);
            }
            m_tps_point.clear();
        }

        if (m_lines != null && m_lines.size() > 0) {
            for (Line pt : m_lines) {
                m_vdsLine.remove(pt);
            }
            m_lines.clear();
        }

        if (m_texts_dist != null && m_texts_dist.size() > 0) {
            for (Text text : m_texts_dist) {
                m_vdsLine.remove(text);
            }
            m_texts_dist.clear();
        }

        if (m_texts_angle != null && m_texts_angle.size() > 0) {
            for (Text text : m_texts_angle) {
                m_vdsLine.remove(text);
            }

            m_texts_angle.clear();
        }

        if (m_polygon != null) {
            m_vdsPolygon.remove(m_polygon);
            m_polygon = null;
        }

        if (m_text_area != null) {
            m_vdsPolygon.remove(m_text_area);
            m_text_area = null;
        }
    }

    /**
     * Removes every element a saved polygon owns from its source, then drops the polygon from
     * polygons.
     */
    private void delGwMultiPolygon(GWMultiPolygon polygons) {
        m_vdsPolygon.remove(polygons.getDelelteMarker());
        m_vdsPolygon.remove(polygons.getPolygon());
        m_vdsPolygon.remove(polygons.getAreaTx());

        List<Line> lines = polygons.getLines();
        List<Text> distTxs = polygons.getDistTexts();
        List<Text> angleTxs = polygons.getAngleTexts();

        for (Line line : lines) {
            m_vdsLine.remove(line);
        }

        for (Text dtx : distTxs) {
            m_vdsLine.remove(dtx);
        }

        for (Text atx : angleTxs) {
            m_vdsLine.remove(atx);
        }

        List<Point> pts = polygons.getPoints();
        for (Point pt : pts) {
            m_vdsPoint.remove(pt);
        }

        this.polygons.remove(polygons.getUuid());
    }

    /**
     * Validates the drawing and the saved polygons, computes one center over all their vertices,
     * and runs the work-area check there in CheckXzqdmTask on a worker thread, passing the
     * drawing's positions.
     */
    private void finishAndSendCloud() {
        if (!mApp.isOnlineLogin()) {
            ToastUtil.showMsg(mContext, "离线登录状态，不支持使用该功能!");
            return;
        }
        if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
            return;
        }
        ArrayList<MapPos> posList = new ArrayList<>();
        if (mType == TYPE_POLYGON) {
            posList = m_pointList;
            // An empty drawing is accepted when saved polygons exist. A partial drawing still
            // needs three vertices and a valid ring.
            if (posList.size() == 0) {
                if (polygons == null || polygons.size() == 0) {
                    ToastUtil.showMsg(mContext, "绘制多边形至少需要三个点");
                    return;
                }
            } else if (posList.size() < 3) {
                ToastUtil.showMsg(mContext, "绘制多边形至少需要三个点");
                return;
            } else if (!MissionUtil.isNonIntersectingFromStart(m_pointList)) {
                ToastUtil.showMsg(mContext, "绘制的多边形不合法");
                return;
            }
        } else if (mType == TYPE_POINT) {
            // Point mode turns the map focus into a ring of positions around it: angles from PI/20
            // up to 2*PI in steps of PI/20, about 40 points. They are offset in Mercator units by
            // the radius that Spatialcalculate.getDistOnMap returns for 200 at the focus.
            int[] loc = new int[2];
            new_plot_point_center_iv.getLocationOnScreen(loc);
            LogUtils.i("point", mMapView.getFocusPos().getX() + "" + mMapView.getFocusPos().getY());
            float radiusInKm = com.garralin.cloudquery_leader.app.Spatialcalculate.getDistOnMap(PubDef.getGeoPointFromPosOnMap(m_proj, mMapView.getFocusPos()), 200);
            MapPos cirCenter = PubDef.getPosMecFromPosOnMap(mMapView.getFocusPos());
            for (double angle = Math.PI / 20; angle <= Math.PI * 2; angle += Math.PI / 20) {
                MapPos point = new MapPos(cirCenter.getX() + radiusInKm * Math.sin(angle), cirCenter
                        .getY()
                        + radiusInKm * Math.cos(angle));
                posList.add(PubDef.MapPosMecToPos84(point));
            }
        }
        // The center covers the drawing and every saved polygon. The check uses WGS84, so a GCJ-02
        // center is converted back.
        List<MapPos> multiplePosList = new ArrayList<>();
        multiplePosList.addAll(posList);
        if (polygons != null && polygons.size() > 0) {
            Iterator iter = polygons.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry entry = (Map.Entry) iter.next();
                GWMultiPolygon val = (GWMultiPolygon) entry.getValue();
                multiplePosList.addAll(val.getPosList());
            }
        }
        MapPos center = PointUtil.getCenterPosWgs84(m_proj, multiplePosList);
        if (mApp.is_gcj02)
            center = GCJ02Util.gcj02ToGps84(center);
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(mContext);
        }
        mProgressDialog.setTitle("正在检测作业区...");
        mProgressDialog.show();
        ThreadUtil.runOnSubThreadC(new CheckXzqdmTask(this, center, posList));
    }

    /**
     * Parses typed coordinates into posList as longitude/latitude pairs. Every unsigned decimal
     * number found counts, whatever separates the numbers, so a minus sign is ignored.
     */
    private boolean formatCoor(String coor, List<MapPos> posList) {
        List<Double> posOnMapList = new ArrayList<>();
        Pattern pattern = Pattern.compile("\\d+(\\.\\d+)?");
        Matcher matcher = pattern.matcher(coor);
        while (matcher.find()) {
            posOnMapList.add(Double.parseDouble(matcher.group(0)));
        }
        // No numbers, or an odd count, cannot form pairs.
        if ((posOnMapList.size() == 0) || (posOnMapList.size() % 2 == 1)) {
            ToastUtil.showMsgInCenterShort(mContext, "请输入正确的坐标");
            return false;
        }

        // A ring typed with its first pair repeated at the end is opened again: "100 30,101 30,101
        // 31,100 30" leaves three positions.
        if (posOnMapList.size() > 3 && posOnMapList.get(0).equals(posOnMapList.get(posOnMapList.size() - 2))
                && posOnMapList.get(1).equals(posOnMapList.get(posOnMapList.size() - 1))) {
            posOnMapList.remove(posOnMapList.size() - 1);
            posOnMapList.remove(posOnMapList.size() - 1);
        }

        // Longitude must lie in 70..140 and latitude in 0..60. The first out-of-range pair stops
        // parsing, with earlier pairs already added to posList.
        for (int i = 0; i < posOnMapList.size(); ) {
            if (posOnMapList.get(i) < 70 || posOnMapList.get(i) > 140) {
                ToastUtil.showMsgInCenterShort(mContext, "请输入正确范围的坐标");
                return false;
            } else if (posOnMapList.get(i + 1) < 0 || posOnMapList.get(i + 1) > 60) {
                ToastUtil.showMsgInCenterShort(mContext, "请输入正确范围的坐标");
                return false;
            } else {
                posList.add(new MapPos(posOnMapList.get(i), posOnMapList.get(i + 1)));
            }

            i += 2;
        }

        // The parsed ring must pass MissionUtil.isNonIntersectingToEnd.
        if (!MissionUtil.isNonIntersectingToEnd(posList)) {
            ToastUtil.showMsgInCenterShort(mContext, "请输入正确的坐标");
            return false;
        }

        return true;
    }

	/**
	 * 按方位角和距离计算偏移点
	 */
	final MapPos getAnglePos84(final MapPos pos,
			final float orientation, final float dist1) {
		// Returns the point dist1 away from pos along a bearing measured clockwise from north. The
		// offset is applied in Mercator, x by sin and y by cos, with the distance scaled by
		// Spatialcalculate.getDistOnMap at pos. A bearing of 90 moves east only.
		GeoPoint geoPoint = PubDef.MapPos84ToGeoPoint(pos);
		
		double numberA = Math.toRadians(orientation); // 将角度转换为弧度（rad）
		double dist = com.garralin.cloudquery_leader.app.Spatialcalculate.getDistOnMap(geoPoint, dist1);
		MapPos mapMec = PubDef.MapPos84ToPosMec(pos);
		double x = mapMec.getX() + dist*Math.sin(numberA);
		double y = mapMec.getY() + dist*Math.cos(numberA);
		return PubDef.MapPosMecToPos84(new MapPos(x, y));
	}

	/**
	 * 获取角度标注
	 */
	private Text getAngleText(final Projection projection, final MapPos pInt,
			final MapPos p0, final MapPos p1, final int index) {
		// Angle label with the angle measured from the positions.
		return getAngleText(projection, pInt, p0, p1, index, -1.0f);
	}

	/**
	 * Builds the angle label at vertex pInt, between neighbours p0 and p1. A non-negative angle is
	 * shown as given; otherwise the angle is measured in the isAngleClockWise direction. The text
	 * has two decimals, so 90 shows as 90.00°.
	 */
	private Text getAngleText(final Projection projection, final MapPos pInt,
			final MapPos p0, final MapPos p1, final int index, final float angle) {
		// 角度标注
		double angle1;
		if (angle >= 0) {
			angle1 = angle;
		} else {
			angle1 = com.garralin.cloudquery_leader.app.Spatialcalculate.getAngleInDegree(projection, pInt, p0, p1,
					isAngleClockWise);
		}
		
		NumberFormat f = new DecimalFormat(
				"##0.00");
		String tagText = f.format(angle1) + "°";

		// 角度标注位置
		double angle2 = com.garralin.cloudquery_leader.app.Spatialcalculate.getOrientationInDegree(projection, pInt, p0);
		angle2 = isAngleClockWise ? (angle2 + angle1 / 2.0)
				: (angle2 - angle1 / 2.0 + 360.0);
		angle2 %= 360;
		// 设置角度标注位置
		if (angle2 > 345 && angle2 <= 15) {
			angleTextStyleBuilder.setAnchorPointX(0);
			angleTextStyleBuilder.setAnchorPointY(-1);
		} else if (angle2 <= 75) {
			angleTextStyleBuilder.setAnchorPointX(-1);
			angleTextStyleBuilder.setAnchorPointY(-1);
		} else if (angle2 <= 105) {
			angleTextStyleBuilder.setAnchorPointX(-1);
			angleTextStyleBuilder.setAnchorPointY(0);
		} else if (angle2 <= 165) {
			angleTextStyleBuilder.setAnchorPointX(-1);
			angleTextStyleBuilder.setAnchorPointY(1);
		} else if (angle2 <= 195) {
			angleTextStyleBuilder.setAnchorPointX(0);
			angleTextStyleBuilder.setAnchorPointY(1);
		}  else if (angle2 <= 255) {
			angleTextStyleBuilder.setAnchorPointX(1);
			angleTextStyleBuilder.setAnchorPointY(1);
		} else if (angle2 <= 285) {
			angleTextStyleBuilder.setAnchorPointX(1);
			angleTextStyleBuilder.setAnchorPointY(0);
		}

		else {
			angleTextStyleBuilder.setAnchorPointX(1);
			angleTextStyleBuilder.setAnchorPointY(-1);
		}
		
		Log.i("haha", "getAngleText: "+tagText);	

		// The shared builder's anchor is set before buildStyle, so each label is built with its
		// own anchor.
		MapPos textPos84 = getAngleTextPos84(projection, pInt, p0, p1,
				isAngleClockWise);
		
		Text angleTag = new Text(PubDef.getPosOnMapFrom84(m_proj, textPos84),
				angleTextStyleBuilder.buildStyle(), tagText);
		angleTag.setMetaDataElement("key_angle_index", new Variant(index));

		return angleTag;
	}

	/**
	 * 角度标注位置
	 */
	private MapPos getAngleTextPos84(Projection projection, final MapPos pInt,
			final MapPos p0, final MapPos p1, final boolean angleClockWise) {

		// Label position: 3 units along the bisector from pInt. Every caller in this class passes
		// EPSG4326, so pInt is converted to Mercator, moved 3 Mercator units, and converted back
		// to longitude/latitude.
		double angle0 = com.garralin.cloudquery_leader.app.Spatialcalculate.getOrientationInDegree(projection, pInt, p0);
		double angle1 = com.garralin.cloudquery_leader.app.Spatialcalculate.getAngleInDegree(projection, pInt, p0, p1,
				angleClockWise);
		double angle = angleClockWise ? (angle0 + angle1 / 2.0)
				: (angle0 - angle1 / 2.0 + 360.0);
		angle %= 360;
		angle = Math.toRadians(angle);

		float textSize = 3;

		double x0 = pInt.getX();
		double y0 = pInt.getY();

		if(projection instanceof EPSG4326){
			MapPos mapPos3857 = new EPSG3857().fromWgs84(pInt);

			x0 = mapPos3857.getX();
			y0 = mapPos3857.getY();
		}

		double x = x0 + textSize * Math.sin(angle);
		double y = y0 + textSize * Math.cos(angle);

		MapPos textPos84 = PubDef.MapPosMecToPos84(new MapPos(x, y));

		return textPos84;
	}

	/**
	 * 获取图斑面积标注
	 */
	private Text getAreaTextOverlay(List<MapPos> ptsInt) {
		// Area label for a saved polygon, placed at MapUtil.getCenterPos. With areaUnit 1 it shows
		// square meters with two decimals. Any other value divides by 666.66 and shows mu with one
		// decimal, so 1333.32 m² becomes 2.0.
		NumberFormat fm = new DecimalFormat("##0.0");
		NumberFormat fm1 = new DecimalFormat("##0.00");
		return new Text(
				PubDef.getPosOnMapFrom84(m_proj,
						MapUtil.getCenterPos(ptsInt)),
				textStyle,
				(areaUnit == 1) ? (fm1.format(Spatialcalculate.toAreaMapPos(ptsInt)) + "平方米")
						: (fm.format(Spatialcalculate.toAreaMapPos(ptsInt) / 666.66) + "亩"));
	}

	/**
	 * 得到图斑面积标注位置
	 */
	private MapPos getAreaTextPos() {
		// Area label position for the drawing.
		return getAreaTextPos(m_pointList);
	}

	/**
	 * 得到图斑面积标注位置
	 */
	private MapPos getAreaTextPos(List<MapPos> points) {

		// Arithmetic mean of the vertices, which can differ from the polygon's centroid; (0,0),
		// (2,0), (2,2), (0,2) give (1,1). Returns null when there are no vertices.
		if (points == null || points.size() == 0)
			return null;

		double x = 0;
		double y = 0;

		for (MapPos point : points) {
			x += point.getX();
			y += point.getY();
		}

		return new MapPos(x / points.size(), y / points.size());
	}

	private String getAreaTextStr() {
		return getAreaTextStr(m_pointList);
	}

// 1表示平方米，否则为亩

	/**
	 * 获取图斑面积标注字符串
	 */
	private String getAreaTextStr(List<MapPos> points) {
		// Same area text as getAreaTextOverlay, computed by Spatialcalculate.toAreaMapPos from the
		// given vertices.
		NumberFormat fm = new DecimalFormat("##0.0");
		NumberFormat fm1 = new DecimalFormat("##0.00");

		return (areaUnit == 1) ? (fm1.format(Spatialcalculate
				.toAreaMapPos(points))) + "平方米"
				: (fm.format(Spatialcalculate.toAreaMapPos(points) / 666.66)) + "亩";
	}

	/**
	 * 中心点标注
	 */
	private MarkerStyleBuilder getCenterMSB() {
		// Marker style for the step-1 center: size 18, scaled with DPI, anchor (0,0).
		MarkerStyleBuilder markStyleBuilder = new MarkerStyleBuilder();
		markStyleBuilder.setBitmap(PubDef.resIdToGwBitmap(mContext,R.drawable.icon_red_star));
		markStyleBuilder.setScaleWithDPI(true);
		markStyleBuilder.setSize(18);
		markStyleBuilder.setAnchorPoint(0, 0);
		return markStyleBuilder;
	}

	/**
	 * 与已知点同线的比例点
	 */
	final MapPos getDistPosByProportion(final MapPos pKnown,
			final MapPos pSpecified, final float distP) {
		// Moves pSpecified along the line from pKnown so that its measured distance from pKnown
		// becomes distP, scaling the longitude and latitude differences linearly. If the current
		// distance is already within 0.1 m of distP, the input is returned unchanged. Example:
		// going from 50 m to 100 m doubles both differences.
		GeoPoint pp1 = PubDef.MapPos84ToGeoPoint(pKnown);
		GeoPoint pp2 = PubDef.MapPos84ToGeoPoint(pSpecified);

		float dist1 = com.garralin.cloudquery_leader.app.Spatialcalculate.toMetersComplete(pp1, pp2);
		if (Math.abs(dist1 - distP) <= 0.1)
			return pSpecified;

		double deltaX = pSpecified.getX() - pKnown.getX();
		double deltaY = pSpecified.getY() - pKnown.getY();

		deltaX = deltaX * distP / dist1;
		deltaY = deltaY * distP / dist1;

		MapPos rtnP = new MapPos(pKnown.getX() + deltaX,
				pKnown.getY() + deltaY);

		GeoPoint pp3 = PubDef.MapPos84ToGeoPoint(rtnP);
		dist1 = com.garralin.cloudquery_leader.app.Spatialcalculate.toMetersComplete(pp1, pp3);

		return rtnP;
	}

	/**
	 * 距离标注
	 */
	private Text getDistText(MapPos p1, MapPos p2) {
		return getDistText(p1, p2, -1);
	}

	/**
	 * 距离标注
	 */
	private Text getDistText(MapPos p1, MapPos p2, float dist) {
		// Label at the edge midpoint in longitude/latitude, styled by side and showing either dist
		// or the measured length.
		MapPos textPos84 = new MapPos((p1.getX() + p2.getX()) / 2.0, (p1.getY() + p2.getY()) / 2.0);
		MapPos distTextPos = PubDef.getPosOnMapFrom84(m_proj,textPos84);

		TextStyle textStyle = getDistTextStyle(p1, p2);

		String distStr = getDistTextStr(p1, p2, dist);
		Text distText = new Text(distTextPos, textStyle, distStr);

		return distText;
	}

	/**
	 * 距离标注位置
	 */
	private MapPos getDistTextPos84(MapPos p1, MapPos p2) {
		return new MapPos((p1.getX() + p2.getX()) / 2.0, (p1.getY() + p2.getY()) / 2.0);
	}

	/**
	 * 得到图斑标记距离
	 */
	private String getDistTextStr(MapPos p1, MapPos p2) {
		return getDistTextStr(p1, p2, -1);
	}

	/**
	 * 得到图斑标记距离
	 */
	private String getDistTextStr(MapPos p1, MapPos p2, float dist) {
		// A dist that is not positive, including -1 and NaN, is replaced by the measured length.
		// Above 1000 m the text switches to kilometers: 1234.5 m shows as 1.23 in kilometers, and
		// 850 m as 850.00 m.
		NumberFormat format = new DecimalFormat("##0.00");

		if (!(dist > 0)){
			dist = com.garralin.cloudquery_leader.app.Spatialcalculate.toMetersComplete(PubDef.MapPos84ToGeoPoint(p1),
					PubDef.MapPos84ToGeoPoint(p2));
		}
		return ( dist > 1000 ) ? (format.format(dist/1000) + "千米") : ((format.format(dist)) + "米");
	}

	/**
	 * 距离标注样式
	 */
	private TextStyle getDistTextStyle(MapPos p1, MapPos p2) {
		// Style for distance labels. The anchor depends on whether the edge midpoint lies east or
		// west and north or south of the step-1 center; with no center it stays at the builder's
		// default.
		TextStyleBuilder pointStyleBuilder = new TextStyleBuilder();
		pointStyleBuilder.setFontSize(DensityUtil.dip2px(mContext, 4));
		pointStyleBuilder.setStrokeWidth(DensityUtil.dip2px(mContext, .01f));
		pointStyleBuilder.setStrokeColor(new Color(-14352640));
		pointStyleBuilder.setColor(new Color(-14352640));
		pointStyleBuilder.setHideIfOverlapped(false);
		pointStyleBuilder.buildStyle();

		MapPos p = new MapPos((p1.getX() + p2.getX()) / 2.0, (p1.getY() + p2.getY()) / 2.0);

		if (centerPos != null) {
			pointStyleBuilder.setAnchorPoint(
					((centerPos.getX() < p.getX()) ? -1 : 1),
					((centerPos.getY() < p.getY()) ? -1 : 1));
		}

		return pointStyleBuilder.buildStyle();
	}

	/**
	 * 获取拐点
	 */
	private List<JZDMeasuerBean> getJzdBeans() {
		// Builds one bean per edge of the drawing, named T1T2, T2T3 and so on, with the last
		// wrapping back to T1; four vertices give T1T2, T2T3, T3T4, T4T1. Also sets mj to the area
		// with two decimals, or to "0" when nothing is drawn.
		List<JZDMeasuerBean> list = new ArrayList<>();
		if (CollectionUtil.isNotEmpty(m_pointList)) {
			ArrayList<GeoPoint> vlist = new ArrayList<>();
			double areaS;
			for (int i = 0; i < m_pointList.size(); i++) {
				GeoPoint g = PubDef.MapPos84ToGeoPoint(m_pointList
						.get(i));
				vlist.add(g);

			}
			areaS = Spatialcalculate.toArea(vlist);
			NumberFormat fm = new DecimalFormat("##0.00");
			mj = fm.format(areaS);
			for (int i = 0; i < vlist.size(); i++) {
				JZDMeasuerBean bean = new JZDMeasuerBean();
				int ts1 = i + 2;
				if (ts1 == vlist.size() + 1) {
					ts1 = 1;
				}
				bean.setName("T" + (i + 1) + "T" + ts1 + "(米):");

				float length = com.garralin.cloudquery_leader.app.Spatialcalculate.toMetersComplete(vlist.get(i),
						vlist.get((i + 1) % vlist.size()));

				// A positive fixed length stored on the edge overrides the measured one, so typed
				// lengths carry over into the form.
				if (CollectionUtil.isNotEmpty(m_lines)
						&& m_lines.size() > i) {
					double ilength = m_lines
							.get(i)
							.getMetaDataElement("key_line_length")
							.getDouble();
					if (ilength > 0) {
						length = (float) ilength;
					}
				}
				// US symbols keep the decimal separator a dot, so StringUtil.getDouble can parse
				// the text back.
				NumberFormat fm1 = new DecimalFormat("##0.00", new DecimalFormatSymbols(Locale.US));
				bean.setLength(StringUtil.getDouble(fm1.format(length), 0));
				list.add(bean);
			}
		}else {
			mj =  "0";
		}
		return list;
	}

	/**
	 * 获取图形字符串的表示矢量要素wkt
	 * @return 图形字符串
	 */
	private String getShapeFromPoints(final List<MapPos> points) {
		// Builds the WKT of the drawing plus all saved polygons twice: once from the stored
		// positions and once from the same positions converted to the other datum. A single
		// polygon gives a POLYGON and several give a MULTIPOLYGON with the drawing last. With
		// nothing drawn or saved, both results stay null.
		String shape = null;
		String convertedShape = null;

		GeometryFactory factory = new GeometryFactory();
		if (points.size() != 0) {
			com.vividsolutions.jts.geom.Polygon polygon = getWktPolygonByPos(points);
			Geometry geometry = polygon;

			List<MapPos> posShape = new ArrayList<>();
			// In GCJ-02 mode the copy is converted to WGS84; otherwise it is converted to GCJ-02.
			if (mApp.is_gcj02) {
				for (MapPos p : points)
					posShape.add(GCJ02Util.gcj02ToGps84(p));
			} else {
				for (MapPos p : points)
					posShape.add(GCJ02Util.gps84ToGcj02(p));
			}

			com.vividsolutions.jts.geom.Polygon polygon1 = getWktPolygonByPos(posShape);
			Geometry geometry1 = polygon1;

			if(polygons !=null && polygons.size()!=0) {
				com.vividsolutions.jts.geom.Polygon[] polygons=new com.vividsolutions.jts.geom.Polygon[this.polygons.size()+1];
				com.vividsolutions.jts.geom.Polygon[] polygons2=new com.vividsolutions.jts.geom.Polygon[this.polygons.size()+1];

				int index=0;

				Iterator<String> iterator = this.polygons.keySet().iterator();

				while (iterator.hasNext()) {
					String mKey = iterator.next();

					GWMultiPolygon mPolygon = this.polygons.get( mKey );
					polygons[index]=getWktPolygonByPos(mPolygon.getPosList());

					List<MapPos> posShape2 = new ArrayList<>();
					if (mApp.is_gcj02) {
						for (MapPos p : mPolygon.getPosList())
							posShape2.add(GCJ02Util.gcj02ToGps84(p));
					} else {
						for (MapPos p : mPolygon.getPosList())
							posShape2.add(GCJ02Util.gps84ToGcj02(p));
					}
					polygons2[index]=getWktPolygonByPos(posShape2);
					index++;
				}
				polygons[index]=polygon;
				geometry= factory.createMultiPolygon(polygons);
				shape=geometry.toString();

				polygons2[index]=polygon1;
				geometry1= factory.createMultiPolygon(polygons2);
			}else {
				shape = geometry.toString();
			}

			convertedShape = geometry1.toString();
		}else {
			
			// Without a drawing, one saved polygon gives a plain polygon and several give a
			// multipolygon.
			if(polygons !=null && polygons.size()>0) {
				if(polygons.size() == 1) {
					Iterator<String> iterator = this.polygons.keySet().iterator();

					while (iterator.hasNext()) {
						String mKey = iterator.next();

						GWMultiPolygon mPolygon = this.polygons.get( mKey );
						shape=getWktPolygonByPos(mPolygon.getPosList()).toString();

						List<MapPos> posShape2 = new ArrayList<>();
						if (mApp.is_gcj02) {
							for (MapPos p : mPolygon.getPosList())
								posShape2.add(GCJ02Util.gcj02ToGps84(p));
						} else {
							for (MapPos p : mPolygon.getPosList())
								posShape2.add(GCJ02Util.gps84ToGcj02(p));
						}
						convertedShape = getWktPolygonByPos(posShape2).toString();
					}
				}else {
					com.vividsolutions.jts.geom.Polygon[] polygons=new com.vividsolutions.jts.geom.Polygon[this.polygons.size()];
					com.vividsolutions.jts.geom.Polygon[] polygons2=new com.vividsolutions.jts.geom.Polygon[this.polygons.size()];

					int index=0;


					Iterator<String> iterator = this.polygons.keySet().iterator();

					while (iterator.hasNext()) {
						String mKey = iterator.next();


						GWMultiPolygon mPolygon = this.polygons.get( mKey );
						polygons[index]=getWktPolygonByPos(mPolygon.getPosList());

						List<MapPos> posShape2 = new ArrayList<>();
						if (mApp.is_gcj02) {
							for (MapPos p : mPolygon.getPosList())
								posShape2.add(GCJ02Util.gcj02ToGps84(p));
						} else {
							for (MapPos p : mPolygon.getPosList())
								posShape2.add(GCJ02Util.gps84ToGcj02(p));
						}
						polygons2[index]=getWktPolygonByPos(posShape2);
						index++;
					}

					shape = factory.createMultiPolygon(polygons).toString();

					convertedShape = factory.createMultiPolygon(polygons2).toString();

				}

			}
		}

		// GCJ02坐标系下返回转换后的图形，否则返回原图形
		if(mApp.is_gcj02) {
			return convertedShape;
		}else {
			return shape;
		}
		
	}

	/**
	 * Vertex label: "T" followed by the 1-based index the caller passes.
	 */
	private Text getTextPoint(MapPos mPoint, int index) {
		return new Text(PubDef.getPosOnMapFrom84(m_proj,mPoint),
				getTextPointStyle(mPoint), "T" + index);
	}

	/**
	 * Style for vertex labels, anchored by which side of the step-1 center the vertex lies on,
	 * like the distance labels.
	 */
	private TextStyle getTextPointStyle(MapPos p) {
		TextStyleBuilder pointStyleBuilder = new TextStyleBuilder();
		pointStyleBuilder.setFontSize(DensityUtil.dip2px(mContext, 6));
		pointStyleBuilder.setStrokeWidth(DensityUtil.dip2px(mContext, .01f));
		pointStyleBuilder.setStrokeColor(new Color(-543460));
		pointStyleBuilder.setColor(new Color(-543460));
		pointStyleBuilder.setHideIfOverlapped(false);
		pointStyleBuilder.buildStyle();

		if (centerPos != null) {
			pointStyleBuilder.setAnchorPoint((centerPos.getX() < p.getX() ? -1 : 1),
					(centerPos.getY() < p.getY() ? -1 : +1));
		}

		return pointStyleBuilder.buildStyle();
	}

	/**
	 * JTS polygon from the positions, with the ring closed by repeating the first coordinate. JTS
	 * rejects a linear ring with fewer than four coordinates, so at least three positions are
	 * needed.
	 */
	private com.vividsolutions.jts.geom.Polygon getWktPolygonByPos(List<MapPos> points) {
		Coordinate coords[] = new Coordinate[points.size() + 1];
		for (int i = 0; i < points.size(); i++) {
			coords[i] = new Coordinate(points.get(i).getX(),points.get(i).getY());
		}
		coords[points.size()] = coords[0];

		GeometryFactory factory = new GeometryFactory();

		LinearRing ring = factory.createLinearRing(coords);
		return factory.createPolygon(ring,null);
	}

	/**
	 * Closed JTS line string over the positions, ending where it starts.
	 */
	private LineString getWktLineByPos(List<MapPos> points) {
		Coordinate coords[] = new Coordinate[points.size() + 1];
		for (int i = 0; i < points.size(); i++) {
			coords[i] = new Coordinate(points.get(i).getX(), points.get(i).getY());
		}
		coords[points.size()] = coords[0];

		GeometryFactory factory = new GeometryFactory();

		return factory.createLineString(coords);
	}

    /**
     * Wires every button on the screen. Most handlers first leave the two-length tool and refuse
     * to act while an adjust mode is on.
     */
    private void initClick() {
        plotAreaBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backBtnClick();
            }
        });

        // 图层
        plotAreaIvLayer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Switching map layers clears the drawing, so it is only allowed in step 1.
                if (step != 1) {
                    ToastUtil.showMsgInCenterLong(mContext, "请在第一步切换图层");
                    return;
                }
                showPopLayer(v);
            }
        });

        // 提示框隐藏
        plotAreaTipCloseIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                plotAreaTip.setVisibility(View.GONE);
                isGoneTipView = true;
            }
        });

        // 撤回
        plotAreaIvRevoke.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                quitTwoLength();
                if (isAdusting()) {
                    ToastUtil.showMsgInCenterShort(mContext, "请先退出调整模式");
                    return;
                }

                revoke();
            }
        });

        // 清除
        plotAreaIvClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                quitTwoLength();
                clear();

            }
        });
        // 添加地块
        plotAreaIvOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                quitTwoLength();
                if (isAdusting()) {
                    ToastUtil.showMsgInCenterShort(mContext, "请先退出调整模式");
                    return;
                }

                addPlotAreaWKT();
            }
        });

        // 完成绘制
        plotAreaFinishBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                quitTwoLength();
                if (isAdusting()) {
                    ToastUtil.showMsgInCenterShort(mContext, "请先退出调整模式");
                    return;
                }

                finishAndSendCloud();
            }
        });

        // 输入图标提示关闭
        plotAreaTipCloseIv2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                plotAreaTip2.setVisibility(View.GONE);
                isGoneTipView2 = true;
            }
        });

        // 输入经纬度
        iv_input_coord_group.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                quitTwoLength();
                if (isAdusting()) {
                    ToastUtil.showMsgInCenterShort(mContext, "请先退出调整模式");
                    return;
                }
                // Typed coordinates replace everything drawn and saved so far.
                clear();
                inputCoor();
            }
        });

        // 输入经纬度的提示
        plotAreaTip2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                iv_input_coord_group.callOnClick();
            }
        });

        // 刷新中心点
        iv_switch_point.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                quitTwoLength();
                if (isAdusting()) {
                    ToastUtil.showMsgInCenterShort(mContext, "请先退出调整模式");
                    return;
                }
                // Rebuilds in point mode, centred on the current location.
                clear();
                setData(1);
            }
        });

        // 开始绘制-绘制模版
        drawMouldIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                quitTwoLength();
                if (isAdusting()) {
                    ToastUtil.showMsgInCenterShort(mContext, "请先退出调整模式");
                    return;
                }

                if (mType != TYPE_POLYGON) {
                    return;
                }
                // With multi-polygon support, a drawing that forms a valid polygon is saved as a
                // finished part. Without it, the user must confirm discarding the drawing.
                if (PlotConfig.need_multi) {
                    if (CollectionUtil.isNotEmpty(m_pointList)) {
                        if (!checkIsPolygon()) {
                            return;
                        }
                        savePolygon();
                    }
                    changeSelfToMouldDraw();
                } else {
                    if (CollectionUtil.isNotEmpty(m_pointList)) {
                        TwoButtonDialog dialog = new TwoButtonDialog(mContext, "提示", "确定要删除已绘制的图形吗？");
                        dialog.show();
                        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();  //获取对话框当前的参值
                        params.width = ((Activity) mContext).getWindowManager().getDefaultDisplay().getWidth(); //宽度设置为屏幕宽度
                        dialog.getWindow().setAttributes(params);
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
                                redraw();
                                changeSelfToMouldDraw();
                            }
                        });

                    } else {
                        changeSelfToMouldDraw();
                    }

                }

            }
        });

        // 开始绘制-手绘
        drawSelfIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                quitTwoLength();
                if (isAdusting()) {
                    ToastUtil.showMsgInCenterShort(mContext, "请先退出调整模式");
                    return;
                }
                if (mType != TYPE_POLYGON) {
                    return;
                }
                if (PlotConfig.need_multi) {
                    if (CollectionUtil.isNotEmpty(m_pointList)) {
                        if (!checkIsPolygon()) {
                            return;
                        }
                        savePolygon();
                    }
                    changeMouldToSelfDraw();
                } else {
                    if (CollectionUtil.isNotEmpty(m_pointList)) {
                        TwoButtonDialog dialog = new TwoButtonDialog(mContext, "提示", "确定要删除已绘制的图形吗？");
                        dialog.show();
                        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();  //获取对话框当前的参值
                        params.width = ((Activity) mContext).getWindowManager().getDefaultDisplay().getWidth(); //宽度设置为屏幕宽度
                        dialog.getWindow().setAttributes(params);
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
                                redraw();
                                changeMouldToSelfDraw();
                            }
                        });

                    } else {
                        changeMouldToSelfDraw();
                    }

                }
            }
        });
        // 绘制界面的删除按钮
        deleteShapeIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                quitTwoLength();
                if (isAdusting()) {
                    ToastUtil.showMsgInCenterShort(mContext, "请先退出调整模式");
                    return;
                }
                delCurShape();
            }
        });

        // 多边形按钮
        iv_multipolygon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                quitTwoLength();
                if (isAdusting()) {
                    ToastUtil.showMsgInCenterShort(mContext, "请先退出调整模式");
                    return;
                }
                if (mType != TYPE_POLYGON) {
                    return;
                }
                if (CollectionUtil.isEmpty(m_pointList) && (polygons == null || polygons.size() == 0)) {
                    ToastUtil.showMsgInCenterShort(mContext, "请先勾绘地块");
                    return;
                }
                // A valid drawing is saved as a finished part; an invalid one stays, and
                // checkIsPolygon shows the reason.
                if (checkIsPolygon()) {
                    savePolygon();
                }
            }
        });

        // 定位工作区按钮
        map_iv_locate_work_area.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                quitTwoLength();
                if (!mUiMgr.getConfigTaskTubanNewDetailMgr2().locateToMyWorkArea()) {
                    ToastUtil.showMsgInCenterLong(mContext, "抱歉，未获取到您的作业区！");
                }
            }
        });
        plot_area_back_step.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                quitTwoLength();
                if (isAdusting()) {
                    ToastUtil.showMsgInCenterShort(mContext, "请先退出调整模式");
                    return;
                }
                // Going back from step 2 discards the drawing and the center point, so step 1
                // starts fresh.
                if (step == 2) {
                    clear();//清空绘制
                    if (centerMarker != null) {
                        m_vdsCenter.remove(centerMarker);
                        centerMarker = null;
                        centerPos = null;
                    }
                }
                if (step > 1) {
                    step--;
                    refreshStepView();
                } else {
                    backBtnClick();
                }
            }
        });
        plot_area_next_step.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                quitTwoLength();
                if (isAdusting()) {
                    ToastUtil.showMsgInCenterShort(mContext, "请先退出调整模式");
                    return;
                }
                // Step 1 only advances through the work-area check.
                if (step == 1) {
                    checkCenterPointInWorkArea();
                } else if (step == 2) {
                    // The button shows this text when the drawing has three or more vertices (see
                    // refreshNextStepText), and the user first confirms closing along the dashed
                    // edge.
                    if ("确认闭合".equals(plot_area_next_step.getText().toString())) {
                        TwoButtonDialog dialog = new TwoButtonDialog(mContext, "提示", "是否按虚线闭合?");
                        dialog.show();
                        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();  //获取对话框当前的参值

                        params.width = ((Activity) mContext).getWindowManager().getDefaultDisplay().getWidth() * 4 / 5; //宽度设置为屏幕的 4/5
                        params.gravity= Gravity.BOTTOM;
                        dialog.getWindow().setAttributes(params);
                        dialog.setLeftButtonText("否");
                        dialog.setRightButtonText("是");
                        dialog.setListener(new TwoButtonDialog.ButtonClickListener() {
                            @Override
                            public void onLeftButtonClick() {
                                dialog.dismiss();
                            }

                            @Override
                            public void onRightButtonClick() {
                                dialog.dismiss();
                                // With nothing drawn, the step is blocked unless hasZs allows
                                // finishing without a shape. A valid drawing, or any saved
                                // polygon, goes to finishAndSendCloud. Otherwise the flow finishes
                                // or advances, or an invalid ring is reported.
                                if (!hasZs && CollectionUtil.isEmpty(m_pointList) && (polygons == null || polygons.size() == 0)) {
                                    ToastUtil.showMsgInCenterLong(mContext, "请绘制宗地后点击下一步");
                                } else if (hasZs && CollectionUtil.isEmpty(m_pointList) && (polygons == null || polygons.size() == 0)) {
                                    stepFinishWithoutDraw();
                                } else if (m_pointList.size() >= 3 && (MissionUtil.isNonIntersectingFromStart(m_pointList))
                                        || polygons != null && polygons.size() > 0) {
                                    finishAndSendCloud();
                                } else if (m_pointList.size() < 3 || (MissionUtil.isNonIntersectingFromStart(m_pointList))) {
                                    if (step == needStep) {//走到最后一步
                                        stepFinish();
                                    }  else {
                                        step++;
                                        refreshStepView();
                                    }
                                } else {
                                    ToastUtil.showMsgInCenterLong(mContext, "绘制的多边形不合法");
                                }
                            }
                        });
                    } else {
                        // Same decisions without the confirmation. A drawing of one or two
                        // vertices with no saved polygons finishes or advances without saving a
                        // shape.
                        if (!hasZs && CollectionUtil.isEmpty(m_pointList) && (polygons == null || polygons.size() == 0)) {
                            ToastUtil.showMsgInCenterLong(mContext, "请绘制宗地后点击下一步");
                        } else if (hasZs && CollectionUtil.isEmpty(m_pointList) && (polygons == null || polygons.size() == 0)) {
                            stepFinishWithoutDraw();
                        } else if (m_pointList.size() >= 3 && (MissionUtil.isNonIntersectingFromStart(m_pointList))
                                || polygons != null && polygons.size() > 0) {
                            finishAndSendCloud();
                        } else if (step == needStep) {//走到最后一步
                            stepFinish();
                        }  else {
                            step++;
                            refreshStepView();
                        }
                    }
                } else if (step == 3) {
                    // Step 3 reopens the edge-length form.
                    showInfoPop();
                }

            }
        });
        plot_area_skip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skipping needs hasZs, an empty drawing and no saved polygons.
                if (hasZs) {
                    if (CollectionUtil.isEmpty(m_pointList) && (polygons == null || polygons.size() == 0)) {
                        stepFinishWithoutDraw();
                    } else {
                        ToastUtil.showMsgInCenterLong(mContext, "当前存在绘制，请处理完成或清除绘制");
                    }
                }
            }
        });
        initToolClick();
        initMoveClick();
        initMouldClick();
    }

	/**
	 * Builds all the styles once per setData. angleTextStyleBuilder is kept as a builder because
	 * each angle label sets its own anchor before building. lastLineStyle uses a 4-on, 4-off dash
	 * for the closing edge.
	 */
	private void initGeometryStyle() {
		// point style
		PointStyleBuilder pointStyleBuilder = new PointStyleBuilder();
		pointStyleBuilder.setColor(new Color(0xffBD2828));
		pointStyleBuilder.setSize(10);
		
		pointStyle = pointStyleBuilder.buildStyle();
		
		pointStyleBuilder = new PointStyleBuilder();
		pointStyleBuilder.setBitmap(PubDef.resIdToGwBitmap(mContext, R.drawable.point_selected));
		pointStyleBuilder.setSize(30);
		
		selectPointStyle = pointStyleBuilder.buildStyle();
		
		PointStyleBuilder lastPointStyleBuilder = new PointStyleBuilder();
		lastPointStyleBuilder.setColor(new Color(0xff1AFA29));
		lastPointStyleBuilder.setSize(10);
		
		lastPointStyle = lastPointStyleBuilder.buildStyle();
		
		pointStyleBuilder = new PointStyleBuilder();
		pointStyleBuilder.setColor(new Color(0xff0000ff));
		pointStyleBuilder.setSize(1);
		
		smallSelPointStyle = pointStyleBuilder.buildStyle();
		
		// line style
		LineStyleBuilder lineStyleBuilder = new LineStyleBuilder();
		lineStyleBuilder.setWidth(2);
		lineStyleBuilder.setColor(new Color(0xff0000ff));
		
		lineStyle = lineStyleBuilder.buildStyle();
		
		// line style
		lineStyleBuilder = new LineStyleBuilder();
		lineStyleBuilder.setWidth(2);
		lineStyleBuilder.setColor(new Color(0xff00ff00));
		
		selLineStyle = lineStyleBuilder.buildStyle();

		lineStyleBuilder = new LineStyleBuilder();
		lineStyleBuilder.setWidth(2);
		lineStyleBuilder.setColor(new Color(0xff0000ff));

		FloatVector fVector = new FloatVector();
		fVector.add(4f);
		fVector.add(4f);
		lineStyleBuilder.setDasharray(fVector);

		lastLineStyle = lineStyleBuilder.buildStyle();

		// polygon style
		PolygonStyleBuilder polygonStyleBuilder = new PolygonStyleBuilder();
		polygonStyleBuilder.setColor(new Color(0x660066CC));
		polygonStyle = polygonStyleBuilder.buildStyle();
		
		polygonStyleBuilder = new PolygonStyleBuilder();
		polygonStyleBuilder.setColor(new Color(0x66B1D85C));
		selPolygonStyle = polygonStyleBuilder.buildStyle();
		
		TextStyleBuilder textStyleBuilder = new TextStyleBuilder();
		textStyleBuilder.setFontSize(DensityUtil.dip2px(mContext, 6));
		textStyleBuilder.setStrokeWidth(DensityUtil.dip2px(mContext, 0.1f));
		textStyleBuilder.setStrokeColor(new Color(0xffff0000));
		textStyleBuilder.setColor(new Color(0xffff0000));
		textStyleBuilder.setHideIfOverlapped(false);
		
		textStyle = textStyleBuilder.buildStyle();
		
		angleTextStyleBuilder = new TextStyleBuilder();
		angleTextStyleBuilder.setFontSize(DensityUtil.dip2px(mContext, 4));
		angleTextStyleBuilder.setStrokeWidth(DensityUtil.dip2px(mContext, 0.1f));
		angleTextStyleBuilder.setStrokeColor(new Color(0xffffffff));
		angleTextStyleBuilder.setColor(new Color(0xffffffff));
		angleTextStyleBuilder.setHideIfOverlapped(false);
		
		PointStyleBuilder twoLengthPointStyleBuilder = new PointStyleBuilder();
		twoLengthPointStyleBuilder.setColor(new Color(0xff379CF4));
		twoLengthPointStyleBuilder.setSize(10);
		
		twoLengthPointStyle = twoLengthPointStyleBuilder.buildStyle();
		
		twoLengthPointStyleBuilder = new PointStyleBuilder();
		twoLengthPointStyleBuilder.setBitmap(PubDef.resIdToGwBitmap(mContext, R.drawable.point_selected));
		twoLengthPointStyleBuilder.setSize(30);
		
		twoLengthCapturedPointStyle = twoLengthPointStyleBuilder.buildStyle();

		// twoLengthline style
		LineStyleBuilder twoLengthlineStyleBuilder = new LineStyleBuilder();
		twoLengthlineStyleBuilder.setWidth(2);
		twoLengthlineStyleBuilder.setColor(new Color(0xff379CF4));

		twoLengthLineStyle = twoLengthlineStyleBuilder.buildStyle();
	}

    /**
     * Deletes a saved polygon when its delete marker (key_polygon_delete_id) is clicked, but only
     * while no vertex is selected. Any other click is not consumed.
     */
    private class PolygonDeleteClickListener extends VectorElementEventListener {
        @Override
        public boolean onVectorElementClicked(VectorElementClickInfo clickInfo) {
            if (POINTIN != DEFAULT) {
                return false;
            }

            String markerKey = clickInfo.getVectorElement().getMetaDataElement("key_polygon_delete_id").getString();
            if (polygons != null) {
                GWMultiPolygon polygon = polygons.get(markerKey);
                if (polygon != null) {
                    delGwMultiPolygon(polygon);
                    return true;
                }
            }

            return false;
        }
    }

    /**
     * Creates the four KD-tree indexed sources and layers in the map projection, the drawing
     * lists, the tap detector and the map listeners. setData calls it, so every call adds new
     * layers to the map.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void initLayer() {
        LocalSpatialIndexType indexType = LocalSpatialIndexType.LOCAL_SPATIAL_INDEX_TYPE_KDTREE;
        m_vdsPoint = new LocalVectorDataSource(m_proj, indexType);
        m_vdsLine = new LocalVectorDataSource(m_proj, indexType);
        m_vdsPolygon = new LocalVectorDataSource(m_proj, indexType);
        m_vdsCenter = new LocalVectorDataSource(m_proj, indexType);
        //创建数据图层
        m_layerPoint = new VectorLayer(m_vdsPoint);
        m_layerLine = new VectorLayer(m_vdsLine);
        m_layerPolygon = new VectorLayer(m_vdsPolygon);
        m_layerCenter = new VectorLayer(m_vdsCenter);
        ((MainActivity)mContext).getMapView().getLayers().add(m_layerLine);
        ((MainActivity)mContext).getMapView().getLayers().add(m_layerPolygon);
        ((MainActivity)mContext).getMapView().getLayers().add(m_layerPoint);
        ((MainActivity)mContext).getMapView().getLayers().add(m_layerCenter);

        // The polygon layer starts with the delete-marker listener; quitAdjust puts it back after
        // an adjust mode has replaced it.
        m_layerPolygon.setVectorElementEventListener(new PolygonDeleteClickListener());
        //存点的序列
        m_pointList = new ArrayList<MapPos>();
        m_points = new ArrayList<Point>();
        m_lines = new ArrayList<Line>();
        m_texts_dist = new ArrayList<Text>();
        m_tps_point = new ArrayList<Text>();
        m_texts_angle = new ArrayList<Text>();

        mNewPolygonOverlay = new TapDetector();// 点击
        mNewPolygonOverlay.setClickEnabled(true);
        mNewPolygonOverlay.setListener(new TapDetector.TapListener() {
            @Override
            public void onTap(MapPos pos) {
                // In single-tap mode a tap feeds the two-length tool, in step 2 only. Otherwise
                // the tap adds a vertex with the overlap test on and opens the length/angle dialog
                // afterwards.
                if (mNewPolygonOverlay.getSingleTap()) {
                    if (step == 2) {
                        addTwoLengthPos(pos, -1);
                    }
                } else {
                    clickMap(pos, false, true);
                }
            }
        });
        ((MainActivity)mContext).getMapView().setOnCaptureCallback(new CapMapView.OnCaptureCallback() {
            @Override
            public void onCaptured(Bitmap bitmap) {
                ThreadUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        plotAreaBiggerIv.setBitmap(bitmap);
                    }
                });
            }
        });

        ((MainActivity)mContext).getMapView().setMapEventListener(new MapEventListener() {
            @Override
            public void onMapClicked(MapClickInfo mapClickInfo) {
                Log.i("layerTest", "onMapClicked: ");
                if (mNewPolygonOverlay == null) {
                    super.onMapClicked(mapClickInfo);
                    return;
                }

                // Consume click here
                if (mapClickInfo.getClickType() == ClickType.CLICK_TYPE_SINGLE) {
                    // Single clicks are offered to the tap detector in longitude/latitude and are
                    // consumed when it handles them.
                    if (mNewPolygonOverlay.onTap(PubDef.getPos84FromPosOnMap(m_proj, mapClickInfo.getClickPos()))) {
                        return;
                    }
                }

                // Pass other clicks for default processing
                super.onMapClicked(mapClickInfo);
            }

            @Override
            public void onMapMoved() {
                super.onMapMoved();
            }
        });

        ((MainActivity)mContext).getMapView().setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                Log.i("layerTest", "onTouch: " + event.getAction()  + ", isAdjust: " + isAdusting() + ", canPanPoint: "
                        + canPanPoint + ", canPanWhole: " + canPanWhole + ", canPanMap: " + canPanMap);

                // The map keeps the gesture outside step 2, while panning is switched on, or in an
                // adjust mode with nothing draggable selected. Returning true further down keeps
                // the gesture away from the map view, which is why taps are forwarded by hand on
                // UP.
                if (step != 2 || ((isAdusting() && !canPanPoint && !canPanWhole) || canPanMap)) {
                    return false;
                }

                ScreenPos point = new ScreenPos(event.getX(), event.getY());
                MapPos pos = PubDef.getPos84FromPosOnMap(m_proj, ((MainActivity)mContext).getMapView().screenToMap(point));

                // In two-length mode, a touch on a vertex marker goes to the map so the point
                // layer's click listener can pick that vertex.
                if (mNewPolygonOverlay.getSingleTap()) {
                    if (m_layerPoint.hitTest(pos))
                        return false;
                }

                long mDownTime = event.getDownTime();
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // A vertex drag starts only within 15 dp of the selected vertex, with the
                        // magnifier on. A DOWN anywhere else goes to the map.
                        if (isAdusting()) {
                            ScreenPos pointDown = new ScreenPos(event.getX(), event.getY());
                            if (canPanPoint) {
                                if (selectMapPos == null) {
                                    return false;
                                }

                                ((MainActivity)mContext).getMapView().setCapturePosition((int) (event.getX()), (int)(event.getY()));
                                ((MainActivity)mContext).getMapView().setNeedCapture(true);
                                ((MainActivity)mContext).getMapView().requestRender();
                                plotAreaBiggerIv.setVisibility(View.VISIBLE);
                                point = ((MainActivity)mContext).getMapView().mapToScreen(PubDef.getPosOnMapFrom84(m_proj, selectMapPos));
                                Log.i("haha", "onTouch: " + pointDown.toString());
                                Log.i("haha", "onTouch sel: " + point.toString());
                                if (Math.abs(pointDown.getX() - point.getX()) > DensityUtil.dip2px(mContext, 15)
                                        || Math.abs(pointDown.getY() - point.getY()) > DensityUtil.dip2px(mContext, 15)) {
                                    return false;
                                }
                            }
                            else if (canPanWhole) {
                                // A shape move starts only inside the selected polygon. With no
                                // selection, the DOWN position is recorded and every shape moves.
                                MapPos mapPos = ((MainActivity)mContext).getMapView().screenToMap(pointDown);
                                if(selectPolygon != null && !selectPolygon.pointInsidePolygon(mapPos)) {
                                    mDownScreenPos = null;
                                    return false;
                                }
                                else {
                                    mDownScreenPos = pointDown;
                                }
                            }
                        }
                        break;
                    case MotionEvent.ACTION_MOVE:
                        if (isAdusting()) {
                            // Vertex drag: the marker shrinks while moving, updatePos applies the
                            // overlap and shape checks, and the shape stops counting as a mould.
                            if (canPanPoint) {
                                point = new ScreenPos(event.getX(), event.getY());
                                MapPos pos1 = ((MainActivity)mContext).getMapView().screenToMap(point);
                                if(CollectionUtil.isNotEmpty(m_points) && selectPosIndex!= -1 && m_points.size() > selectPosIndex) {
                                    Point oldPoint = m_points.get(selectPosIndex);
                                    oldPoint.setStyle(smallSelPointStyle);
                                }
                                updatePos(selectPosIndex, PubDef.getPos84FromPosOnMap(m_proj, pos1));
                                //当前的图形要重绘
                                ((MainActivity)mContext).getMapView().setCapturePosition((int)event.getX(), (int)event.getY());
                                ((MainActivity)mContext).getMapView().setNeedCapture(true);
                                ((MainActivity)mContext).getMapView().requestRender();
                                plotAreaBiggerIv.setVisibility(View.VISIBLE);
                                if (POINTIN == POINT_IN_POINTLIST) {
                                    mShapeType = 0;
                                    // The selection is read again after updatePos, because it may
                                    // have refused the move.
                                    selectMapPos = m_pointList.get(selectPosIndex);
                                    selectPoint = m_points.get(selectPosIndex);
                                } else if (POINTIN == POINT_IN_POLYGONS) {
                                    GWMultiPolygon multiPolygon = polygons.get(polygonKey);
                                    multiPolygon.setShapeType(0);
                                    selectMapPos = multiPolygon.getPosList().get(selectPosIndex);
                                    selectPoint = multiPolygon.getPoints().get(selectPosIndex);
                                }
                                isMoved = true;
                            } else if (canPanWhole && mDownScreenPos != null) {
                                // 获取屏幕点击后的距离间隔
                                float offsetX = event.getX() - mDownScreenPos.getX();
                                // Offsets are screen pixels since the last event. mDownScreenPos
                                // is reset at the end, so each MOVE applies only its own
                                // increment.
                                float offsetY = event.getY() - mDownScreenPos.getY();
                                if(selectPolygon != null) {
                                    List<MapPos> currentMapPosList;
                                    if(selectPolygon.equals(m_polygon)) {
                                        currentMapPosList = m_pointList;
                                    } else {
                                        GWMultiPolygon multiPolygon = polygons.get(polygonKey);
                                        currentMapPosList = multiPolygon.getPosList();
                                    }
                                    // A moved copy is checked against the other shapes first. A
                                    // crossing stops the move with a toast and leaves everything
                                    // where it was.
                                    if(polygons != null && polygons.size() > 0) {
                                        List<MapPos> activePosList = new ArrayList<>();
                                        activePosList.addAll(currentMapPosList);
                                        //区域移动时判断当前多边形和其他多边形是否相交
                                        movePoses(activePosList, offsetX, offsetY);
                                        if(selectPolygon.equals(m_polygon)) {
                                            Set<String> keys = polygons.keySet();
                                            Iterator<String> iterator = keys.iterator();
                                            String key;
                                            while (iterator.hasNext()) {
                                                key = iterator.next();
                                                GWMultiPolygon multiPolygon2 = polygons.get(key);
                                                boolean checkRet = GeoCheckUtil.isLegal(multiPolygon2, activePosList);
                                                if(!checkRet) {
                                                    ToastUtil.showMsg(mContext, "要相交了");
                                                    return false;
                                                }
                                            }
                                        } else {
                                            boolean checkRet = GeoCheckUtil.isLegal(activePosList, m_pointList);
                                            if(!checkRet) {
                                                ToastUtil.showMsg(mContext, "要相交了");
                                                return false;
                                            }
                                            //判断和其他面是否相交
                                            Set<String> keys = polygons.keySet();
                                            Iterator<String> iterator = keys.iterator();
                                            String key;
                                            while (iterator.hasNext()) {
                                                key = iterator.next();
                                                if(!key.equals(polygonKey)) {
                                                    GWMultiPolygon multiPolygon2 = polygons.get(key);
                                                    checkRet = GeoCheckUtil.isLegal(multiPolygon2, activePosList);
                                                    if(!checkRet) {
                                                        ToastUtil.showMsg(mContext, "要相交了");
                                                        return false;
                                                    }
                                                }
                                            }
                                        }
                                    }
                                    // The real vertex list is moved in place, and every element of
                                    // that shape is redrawn.
                                    movePoses(currentMapPosList, offsetX, offsetY);
                                    if(!selectPolygon.equals(m_polygon)) {
                                        GWMultiPolygon multiPolygon = polygons.get(polygonKey);
                                        updateAllPos(multiPolygon);
                                    } else {
                                        updateCurrentAllPos();
                                    }
                                } else {
                                    // With no selected polygon, all saved polygons and the drawing
                                    // move together.
                                    if(polygons != null && polygons.size() > 0) {
                                        Set<String> keys = polygons.keySet();
                                        Iterator<String> iterator = keys.iterator();
                                        String key;
                                        GWMultiPolygon multiPolygon;
                                        while (iterator.hasNext()) {
                                            key = iterator.next();
                                            multiPolygon = polygons.get(key);
                                            movePoses(multiPolygon.getPosList(), offsetX, offsetY);
                                            updateAllPos(multiPolygon);
                                        }
                                    }
                                    if(m_pointList != null && m_pointList.size() > 0) {
                                        movePoses(m_pointList, offsetX, offsetY);
                                        updateCurrentAllPos();
                                    }
                                }
                                mDownScreenPos = new ScreenPos(event.getX(), event.getY());
                            }
                        } else if (mShapeType == 0 && (event.getEventTime() - mDownTime) > 500) {
                            ScreenPos screenPos1 = new ScreenPos(event.getX(), event.getY());
                            MapPos pos1 = ((MainActivity)mContext).getMapView().screenToMap(screenPos1);
                            if (!isMoved) {
                                int sizeBefore = m_pointList.size();
                                // Comparing sizes shows whether clickMap accepted the vertex. If
                                // it refused, later moves and the release leave the drawing alone.
                                clickMap(PubDef.getPos84FromPosOnMap(m_proj, pos1),  false, false);
                                isLongPressAdded = m_pointList.size() > sizeBefore;
                            } else if (isLongPressAdded) {
                                Point lastPoint = m_points.get(m_pointList.size() - 1);
                                lastPoint.setStyle(smallSelPointStyle);
                                updatePos(m_pointList.size() - 1, PubDef.getPos84FromPosOnMap(m_proj, pos1));
                            }

                            isMoved = true;
                            count++;
                            ((MainActivity)mContext).getMapView().setCapturePosition((int)event.getX(), (int)event.getY());
                            ((MainActivity)mContext).getMapView().setNeedCapture(true);
                            ((MainActivity)mContext).getMapView().requestRender();
                            plotAreaBiggerIv.setVisibility(View.VISIBLE);
                        }
                        break;
                    // On release the magnifier is hidden. A touch that did not move counts as a
                    // tap.
                    case MotionEvent.ACTION_UP:
                        ((MainActivity)mContext).getMapView().setNeedCapture(false);
                        plotAreaBiggerIv.setVisibility(View.GONE);
                        //线或是wholepolygon分开点击事件处理，线是在moved的时候进行处理
                        ScreenPos endPoint = new ScreenPos(event.getX(), event.getY());
                        MapPos mapPos = ((MainActivity)mContext).getMapView().screenToMap(endPoint);
                        if (!isMoved) {

                            // Because this listener consumes the gesture, delete markers are
                            // hit-tested here by screen distance; a tap within 15 dp of one
                            // deletes that saved polygon.
                            if(polygons != null && polygons.size() > 0) {
                                Set<String> keys = polygons.keySet();
                                Iterator<String> iterator = keys.iterator();
                                String key;
                                GWMultiPolygon multiPolygon;
                                while (iterator.hasNext()) {
                                    key = iterator.next();
                                    multiPolygon = polygons.get(key);
                                    MapPos center = multiPolygon.getDelelteMarker().getGeometry().getCenterPos();
                                    ScreenPos currentPoint = ((MainActivity) mContext).getMapView().mapToScreen(center);
                                    if (Math.abs(endPoint.getX() - currentPoint.getX()) > DensityUtil.dip2px(mContext, 15)
                                            || Math.abs(endPoint.getY() - currentPoint.getY()) > DensityUtil.dip2px(mContext, 15)) {
                                        continue;
                                    }
                                    delGwMultiPolygon(multiPolygon);
                                    return true;
                                }
                            }

                            // Any other tap is forwarded by hand; the tap detector then chooses
                            // between drawing and the two-length tool.
                            if (mNewPolygonOverlay != null) {
                                mNewPolygonOverlay.onTap(PubDef.getPos84FromPosOnMap(m_proj, mapPos));
                            }
                        } else if (mShapeType == 0) {

                            // Finishing a vertex drag restores the selected style at the final
                            // position. Otherwise the point placed by long press, if its tap was
                            // not refused, gets the last-point style through the three-argument
                            // updatePos.
                            if (isAdusting() && canPanPoint && selectPosIndex != -1 && m_points.size() > selectPosIndex) {
                                Point currentPoint = m_points.get(selectPosIndex);
                                currentPoint.setStyle(selectPointStyle);
                                updatePos(selectPosIndex, PubDef.getPos84FromPosOnMap(m_proj, mapPos));
                            } else if (isLongPressAdded) {
                                Point lastPoint = m_points.get(m_pointList.size() - 1);
                                lastPoint.setStyle(lastPointStyle);
                                updatePos(m_pointList.size() - 1, PubDef.getPos84FromPosOnMap(m_proj, mapPos), true);
                            }
                        }
                        // Ends a whole-shape move, gives the fill its normal style back, and
                        // resets the gesture state.
                        if (canPanWhole) {
                            if(selectPolygon != null) {
                                selectPolygon.setStyle(polygonStyle);
                            }
                            canPanWhole = false;
                        }
                        isMoved = false;
                        canPanPoint = false;
                        mDownScreenPos = null;
                        count = 0;
                        break;
                }
                return true;
            }
        });
    }

	/**
	 * Marks the current base map in the layer popup (map types 2, 1, 4, 6 and 7 select the vector,
	 * online image, offline image, google and google street entries) and wires switching. Picking
	 * an entry other than the selected one clears the drawing.
	 */
	private void initLayerSwitch(final PopupWindow pw, View view) {
		final RelativeLayout vectorLayer = (RelativeLayout) view.findViewById(R.id.layerSwitch_vector);
		final RelativeLayout imageLayer = (RelativeLayout) view.findViewById(R.id.layerSwitch_image);
		final RelativeLayout offlineImageLayer = (RelativeLayout) view.findViewById(R.id.layerSwitch_offline_image);
		final RelativeLayout googleLayer = (RelativeLayout) view.findViewById(R.id.layerSwitch_google);
		final RelativeLayout googleStreetLayer = (RelativeLayout) view.findViewById(R.id.layerSwitch_google_street);
		final ImageView showWpSwitch = (ImageView) view.findViewById(R.id.user_showwp_switch);

		if (((MainActivity) mContext).getMapType() == 2) {
			vectorLayer.setSelected(true);
			imageLayer.setSelected(false);
			offlineImageLayer.setSelected(false);
			googleLayer.setSelected(false);
			googleStreetLayer.setSelected(false);
		} else if (((MainActivity) mContext).getMapType() == 1) {
			vectorLayer.setSelected(false);
			imageLayer.setSelected(true);
			offlineImageLayer.setSelected(false);
			googleLayer.setSelected(false);
			googleStreetLayer.setSelected(false);
		} else if (((MainActivity) mContext).getMapType() == 4) {
			vectorLayer.setSelected(false);
			imageLayer.setSelected(false);
			offlineImageLayer.setSelected(true);
			googleLayer.setSelected(false);
			googleStreetLayer.setSelected(false);
		} else if (((MainActivity) mContext).getMapType() == 6) {
			vectorLayer.setSelected(false);
			imageLayer.setSelected(false);
			offlineImageLayer.setSelected(false);
			googleLayer.setSelected(true);
			googleStreetLayer.setSelected(false);
		} else if (((MainActivity) mContext).getMapType() == 7) {
			vectorLayer.setSelected(false);
			imageLayer.setSelected(false);
			offlineImageLayer.setSelected(false);
			googleLayer.setSelected(false);
			googleStreetLayer.setSelected(true);
		}

		// Layer data is refreshed only when switching between a google map and a non-google map
		vectorLayer.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!vectorLayer.isSelected()) {
					clear();
				}

				boolean googleTypeNotSel = false;
				if (googleLayer.isSelected() || googleStreetLayer.isSelected()) {
					googleTypeNotSel = true;
				}

				vectorLayer.setSelected(true);
				imageLayer.setSelected(false);
				offlineImageLayer.setSelected(false);
				googleLayer.setSelected(false);
				googleStreetLayer.setSelected(false);
				((MainActivity) mContext).switchToVecMap();

				pw.dismiss();

				if (googleTypeNotSel && mUiMgr.getConfigTaskTubanNewDetailMgr2().isLayoutInStack()) {
					mUiMgr.getConfigTaskTubanNewDetailMgr2().refreshLayerDatas(false);
				}
			}
		});
		imageLayer.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!imageLayer.isSelected()) {
					clear();
				}

				boolean googleTypeNotSel = false;
				if (googleLayer.isSelected() || googleStreetLayer.isSelected()) {
					googleTypeNotSel = true;
				}

				vectorLayer.setSelected(false);
				imageLayer.setSelected(true);
				offlineImageLayer.setSelected(false);
				googleLayer.setSelected(false);
				googleStreetLayer.setSelected(false);

				((MainActivity) mContext).showOnlineMap();// 在线影像

				pw.dismiss();

				if (googleTypeNotSel && mUiMgr.getConfigTaskTubanNewDetailMgr2().isLayoutInStack()) {
					mUiMgr.getConfigTaskTubanNewDetailMgr2().refreshLayerDatas(false);
				}
			}
		});
		offlineImageLayer.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!offlineImageLayer.isSelected()) {
					clear();
				}

				boolean googleTypeNotSel = false;
				if (googleLayer.isSelected() || googleStreetLayer.isSelected()) {
					googleTypeNotSel = true;
				}

				vectorLayer.setSelected(false);
				imageLayer.setSelected(false);
				offlineImageLayer.setSelected(true);
				googleLayer.setSelected(false);
				googleStreetLayer.setSelected(false);
				((MainActivity) mContext).switchToOfflineTdtMap();

				pw.dismiss();

				if (googleTypeNotSel && mUiMgr.getConfigTaskTubanNewDetailMgr2().isLayoutInStack()) {
					mUiMgr.getConfigTaskTubanNewDetailMgr2().refreshLayerDatas(false);
				}

			}
		});
		googleLayer.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!googleLayer.isSelected()) {
					clear();
				}

				boolean googleTypeNotSel = false;
				if (!googleLayer.isSelected() && !googleStreetLayer.isSelected()) {
					googleTypeNotSel = true;
				}

				vectorLayer.setSelected(false);
				imageLayer.setSelected(false);
				offlineImageLayer.setSelected(false);
				googleLayer.setSelected(true);
				googleStreetLayer.setSelected(false);
				((MainActivity) mContext).showGoogleMapImage();

				pw.dismiss();

				if (googleTypeNotSel && mUiMgr.getConfigTaskTubanNewDetailMgr2().isLayoutInStack()) {
					mUiMgr.getConfigTaskTubanNewDetailMgr2().refreshLayerDatas(false);
				}
			}
		});

		googleStreetLayer.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!googleStreetLayer.isSelected()) {
					clear();
				}

				boolean googleTypeNotSel = false;
				if (!googleLayer.isSelected() && !googleStreetLayer.isSelected()) {
					googleTypeNotSel = true;
				}

				vectorLayer.setSelected(false);
				imageLayer.setSelected(false);
				offlineImageLayer.setSelected(false);
				googleLayer.setSelected(false);
				googleStreetLayer.setSelected(true);
				((MainActivity) mContext).showGoogleMapStreet();

				pw.dismiss();

				if (googleTypeNotSel && mUiMgr.getConfigTaskTubanNewDetailMgr2().isLayoutInStack()) {
					mUiMgr.getConfigTaskTubanNewDetailMgr2().refreshLayerDatas(false);
				}
			}
		});
	}

	/**
	 * Mould buttons map to checkAndNewMould indices: rectangle 1, square 5, convex 3, spill 4,
	 * corner 2.
	 */
	private void initMouldClick() {
		mouldRectangleView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				quitTwoLength();
				checkAndNewMould(1);
			}
		});

		mouldSquareView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				quitTwoLength();
				checkAndNewMould(5);
			}
		});

		mouldConvexView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				quitTwoLength();
				checkAndNewMould(3);
			}
		});

		mouldSpillView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				quitTwoLength();
				checkAndNewMould(4);
			}
		});

		mouldCornerView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				quitTwoLength();
				checkAndNewMould(2);
			}
		});
	}

	/**
	 * 拖动按钮
	 */
	private void initMoveClick(){
		// The pad itself swallows touches so they do not reach the map; each arrow passes its
		// direction to onTouchMove.
		moveView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		moveUpView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return onTouchMove(v,event,1);
			}
		});
		moveDownView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return onTouchMove(v,event,2);
			}
		});
		moveLeftView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return onTouchMove(v,event,3);
			}
		});
		moveRightView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return onTouchMove(v,event,4);
			}
		});
	}

	/**
	 * Shows each optional tool according to PlotConfig. The self-draw button starts hidden because
	 * drawing starts in tap mode.
	 */
	private void initPlotConfig(){
		iv_length_angle.setVisibility(PlotConfig.need_length_and_angle ? View.VISIBLE : View.GONE);
		iv_two_length.setVisibility(PlotConfig.need_two_length_and_orientation ? View.VISIBLE : View.GONE);
		iv_turn_direction.setVisibility(PlotConfig.need_turn_direction ? View.VISIBLE : View.GONE);
		iv_redraw.setVisibility(PlotConfig.need_redraw ? View.VISIBLE : View.GONE);
		iv_adjust_len.setVisibility(PlotConfig.need_adjust_length ? View.VISIBLE : View.GONE);
		iv_adjust_angle.setVisibility(PlotConfig.need_adjust_angle ? View.VISIBLE : View.GONE);
		iv_multipolygon.setVisibility(PlotConfig.need_multi ? View.VISIBLE : View.GONE);

		drawMouldIv.setVisibility(PlotConfig.need_mould ? View.VISIBLE : View.GONE);
		drawSelfIv.setVisibility(View.GONE);

		mouldRectangleView.setVisibility(PlotConfig.need_mould_rectangle ? View.VISIBLE : View.GONE);
		mouldSquareView.setVisibility(PlotConfig.need_mould_square ? View.VISIBLE : View.GONE);
		mouldConvexView.setVisibility(PlotConfig.need_mould_convex ? View.VISIBLE : View.GONE);
		mouldSpillView.setVisibility(PlotConfig.need_mould_spill ? View.VISIBLE : View.GONE);
		mouldCornerView.setVisibility(PlotConfig.need_mould_corner ? View.VISIBLE : View.GONE);
	}

//当前步骤，默认为1

    /**********************************初始化地域编辑工具条**********************************/
    private void initToolClick() {
        // Tapping the tool icon reveals the toolbar.
        plotToolIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                plotToolIv.setVisibility(View.GONE);
                ToolView.setVisibility(View.VISIBLE);
            }
        });

        // Leaves every adjust mode and collapses the toolbar; the step buttons come back, with
        // skip shown only when hasZs is set in step 2.
        closeAdjustView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //所有调整关闭
                quitAdjust(true);
                if (isAdusting()) {
                    plot_area_back_step.setVisibility(View.GONE);
                    plot_area_next_step.setVisibility(View.GONE);
                    plot_area_skip.setVisibility(View.GONE);
                }
                else {
                    plot_area_back_step.setVisibility(View.VISIBLE);
                    plot_area_next_step.setVisibility(View.VISIBLE);
                    if(hasZs && step == 2) {
                        plot_area_skip.setVisibility(View.VISIBLE);
                    }
                    else {
                        plot_area_skip.setVisibility(View.GONE);
                    }
                }
            }
        });

        //地图平移
        iv_map_pan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                quitTwoLength();
                canPanMap = !canPanMap;
                iv_map_pan.setSelected(canPanMap);
                Log.i("haha", "canPan: " + canPanMap);
            }
        });

        //调整点
        iv_adjust_point.setOnClickListener(new View.OnClickListener() {
            // Each adjust button toggles its mode. While a mode is on it hides the step buttons
            // and the mould panel, and it restores them when the mode is off.
            @Override
            public void onClick(View v) {
                quitTwoLength();
                adjustPoint();
                if (isAdusting()) {
                    plot_area_back_step.setVisibility(View.GONE);
                    plot_area_next_step.setVisibility(View.GONE);
                    plot_area_skip.setVisibility(View.GONE);
                    if(mIsDrawMould)
                        mouldView.setVisibility(View.GONE);
                }
                else{
                    plot_area_back_step.setVisibility(View.VISIBLE);
                    plot_area_next_step.setVisibility(View.VISIBLE);
                    if(hasZs && step == 2) {
                        plot_area_skip.setVisibility(View.VISIBLE);
                    }
                    else {
                        plot_area_skip.setVisibility(View.GONE);
                    }
                    if(mIsDrawMould)
                        mouldView.setVisibility(View.VISIBLE);
                }
            }
        });

        //调整边长
        iv_adjust_len.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                quitTwoLength();
                adjustLen();
                if (isAdusting()) {
                    plot_area_back_step.setVisibility(View.GONE);
                    plot_area_next_step.setVisibility(View.GONE);
                    plot_area_skip.setVisibility(View.GONE);
                    if(mIsDrawMould)
                        mouldView.setVisibility(View.GONE);
                }
                else{
                    plot_area_back_step.setVisibility(View.VISIBLE);
                    plot_area_next_step.setVisibility(View.VISIBLE);
                    if(hasZs && step == 2) {
                        plot_area_skip.setVisibility(View.VISIBLE);
                    }
                    else {
                        plot_area_skip.setVisibility(View.GONE);
                    }
                    if(mIsDrawMould)
                        mouldView.setVisibility(View.VISIBLE);
                }
            }
        });

        //调整角度
        iv_adjust_angle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                quitTwoLength();
                adjustAngle();
                if (isAdusting()) {
                    plot_area_back_step.setVisibility(View.GONE);
                    plot_area_next_step.setVisibility(View.GONE);
                    plot_area_skip.setVisibility(View.GONE);
                    if(mIsDrawMould)
                        mouldView.setVisibility(View.GONE);
                }
                else{
                    plot_area_back_step.setVisibility(View.VISIBLE);
                    plot_area_next_step.setVisibility(View.VISIBLE);
                    if(hasZs && step == 2) {
                        plot_area_skip.setVisibility(View.VISIBLE);
                    }
                    else {
                        plot_area_skip.setVisibility(View.GONE);
                    }
                    if(mIsDrawMould)
                        mouldView.setVisibility(View.VISIBLE);
                }
            }
        });

        //调整整体
        iv_adjust_whole.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                quitTwoLength();
                adjustWhole();
                if (isAdusting()) {
                    plot_area_back_step.setVisibility(View.GONE);
                    plot_area_next_step.setVisibility(View.GONE);
                    plot_area_skip.setVisibility(View.GONE);
                    if(mIsDrawMould)
                        mouldView.setVisibility(View.GONE);
                }
                else{
                    plot_area_back_step.setVisibility(View.VISIBLE);
                    plot_area_next_step.setVisibility(View.VISIBLE);
                    if(hasZs && step == 2) {
                        plot_area_skip.setVisibility(View.VISIBLE);
                    }
                    else {
                        plot_area_skip.setVisibility(View.GONE);
                    }
                    if(mIsDrawMould)
                        mouldView.setVisibility(View.VISIBLE);
                }
            }
        });

        //整体旋转
        iv_rotate_whole.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                quitTwoLength();
                rotateWhole();
                if (isAdusting()) {
                    plot_area_back_step.setVisibility(View.GONE);
                    plot_area_next_step.setVisibility(View.GONE);
                    plot_area_skip.setVisibility(View.GONE);
                    if(mIsDrawMould)
                        mouldView.setVisibility(View.GONE);
                }
                else{
                    plot_area_back_step.setVisibility(View.VISIBLE);
                    plot_area_next_step.setVisibility(View.VISIBLE);
                    if(hasZs && step == 2) {
                        plot_area_skip.setVisibility(View.VISIBLE);
                    }
                    else {
                        plot_area_skip.setVisibility(View.GONE);
                    }
                    if(mIsDrawMould)
                        mouldView.setVisibility(View.VISIBLE);
                }
            }
        });

        //顺时针旋转5.1度
        rotateClockwiseView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                quitTwoLength();
                // Rotates the drawing by 5.1 degrees; the negative value in the next handler turns
                // it the other way.
                rotateWhole((float) 5.1);
            }
        });
        //逆时针旋转5.1度
        rotateAntiClockwiseView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                quitTwoLength();
                rotateWhole((float) -5.1);
            }
        });

        //重新绘制
        iv_redraw.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                quitTwoLength();
                quitAdjust(false);
                plot_area_back_step.setVisibility(View.VISIBLE);
                plot_area_next_step.setVisibility(View.VISIBLE);
                if(hasZs && step == 2) {
                    plot_area_skip.setVisibility(View.VISIBLE);
                }
                else {
                    plot_area_skip.setVisibility(View.GONE);
                }
                redraw();
            }
        });

        //固定边长和角度
        iv_length_angle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                quitTwoLength();
                quitAdjust(false);
                plot_area_back_step.setVisibility(View.VISIBLE);
                plot_area_next_step.setVisibility(View.VISIBLE);
                if(hasZs && step == 2) {
                    plot_area_skip.setVisibility(View.VISIBLE);
                }
                else {
                    plot_area_skip.setVisibility(View.GONE);
                }
                // Adds a vertex at the typed length and angle from the last vertex, using the last
                // two vertices as reference. The typed values are stored as the new edge's length
                // and as the angle.
                if(!CollectionUtil.isEmpty(m_pointList) && m_pointList.size() >= 2) {
                    LengthAngleDialog dialog = new LengthAngleDialog(mContext);
                    dialog.setListener(new LengthAngleDialog.LengthAngleListener() {
                        @Override
                        public void onConfirm(float width, float angle) {
                            MapPos pos1 = m_pointList.get(m_pointList.size() - 1);
                            MapPos pos2 = m_pointList.get(m_pointList.size() - 2);
                            MapPos changePos = CalculateUtil.twoPosAndAngleInDeg(pos2, pos1, angle, width, new EPSG4326());
                            if(changePos != null) {
                                clickMap(changePos, false, width, -1, angle, false);
                            }
                        }
                    });
                    dialog.show();
                    dialog.setDialogWidth(0.95);
                }
                else {
                    ToastUtil.showMsg(mContext, "请先生成至少两个点");
                }
            }
        });

        //两点边长
        iv_two_length.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                quitAdjust(false);
                plot_area_back_step.setVisibility(View.VISIBLE);
                plot_area_next_step.setVisibility(View.VISIBLE);
                if(hasZs && step == 2) {
                    plot_area_skip.setVisibility(View.VISIBLE);
                }
                else {
                    plot_area_skip.setVisibility(View.GONE);
                }
                ToastUtil.showMsgInCenterLong(mContext, "请绘制三点，前后为起始点，中间为方向参考点");
                twoLengthPoses.clear();
                twoLengthPoints.clear();
                twoLengthLines.clear();
                // Two-length mode: taps and vertex clicks both feed addTwoLengthPos until three
                // picks have been made.
                mNewPolygonOverlay.setSingleTap(true);
                mNewPolygonOverlay.setClickEnabled(true);
                m_layerPoint.setVectorElementEventListener(
                        new VectorElementEventListener(){
                            @Override
                            public boolean onVectorElementClicked(VectorElementClickInfo info) {
                                Log.i("layerTest", "onVectorElementClicked222: ");
                                if(twoLengthPoints.size() < 3) {
                                    VectorElement ele = info.getVectorElement();
                                    if(ele instanceof Point) {
                                        Point tmpPnt = (Point)ele;
                                        long index = tmpPnt.getMetaDataElement("key_point_index").getLong();
                                        addTwoLengthPos(PubDef.getPos84FromPosOnMap(m_proj, tmpPnt.getPos()), index);
                                    }
                                }
                                return super.onVectorElementClicked(info);
                            }
                        }
                );
            }
        });

        //旋转方向
        iv_turn_direction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                quitTwoLength();
                quitAdjust(false);
                plot_area_back_step.setVisibility(View.VISIBLE);
                plot_area_next_step.setVisibility(View.VISIBLE);
                if(hasZs && step == 2) {
                    plot_area_skip.setVisibility(View.VISIBLE);
                }
                else {
                    plot_area_skip.setVisibility(View.GONE);
                }
                // Reversing needs at least two vertices.
                if(CollectionUtil.isEmpty(m_pointList) || m_pointList.size() < 2) {
                    ToastUtil.showMsg(mContext, "请先生成至少两个点");
                    return;
                }
                turnDirection();
            }
        });
    }

    /**
     * Inflates the screen and binds its views; addLayout calls it once, and initClick then wires
     * the views.
     */
    private void initUI() {
        mPlotAreaLayout = (ViewGroup) mInflater.inflate(R.layout.zjd_comp_plot_area_layout, null);
        plotAreaBack = (ImageView) mPlotAreaLayout.findViewById(R.id.plot_area_back);
        plotAreaBiggerIv = (BiggerView) mPlotAreaLayout.findViewById(R.id.plot_area_bigger_iv);
        plotAreaTip = (CardView) mPlotAreaLayout.findViewById(R.id.plot_area_tip);
        plotAreaTipTv = (TextView) mPlotAreaLayout.findViewById(R.id.plot_area_tip_tv);
        plotAreaTipCloseIv = (ImageView) mPlotAreaLayout.findViewById(R.id.plot_area_tip_close_iv);
        plotAreaTipStep2Tv = mPlotAreaLayout.findViewById(R.id.plot_area_tip_step2_tv);
        plotAreaTipStep2Line2Tv = (TextView) mPlotAreaLayout.findViewById(R.id.plot_area_tip_step2_line2_tv);
        plotAreaTipStep2Line2Tv.setVisibility(View.GONE);
        iv_switch_point = (ImageView) mPlotAreaLayout.findViewById(R.id.new_plot_switch_point_iv);
        plotAreaIvLayer = (ImageView) mPlotAreaLayout.findViewById(R.id.plot_area_iv_layer);
        new_plot_point_center_iv = (ImageView) mPlotAreaLayout.findViewById(R.id.new_plot_point_center_iv);
        plotAreaOperate = (LinearLayout) mPlotAreaLayout.findViewById(R.id.plot_area_operate);
        plotAreaIvMultipolygon = (ImageView) mPlotAreaLayout.findViewById(R.id.plot_area_iv_multipolygon);
        plotAreaIvRevoke = (ImageView) mPlotAreaLayout.findViewById(R.id.plot_area_iv_revoke);
        plotAreaIvOk = (ImageView) mPlotAreaLayout.findViewById(R.id.plot_area_iv_ok);
        plotAreaIvClear = (ImageView) mPlotAreaLayout.findViewById(R.id.plot_area_iv_clear);
        plotAreaFinishBtn = (Button) mPlotAreaLayout.findViewById(R.id.plot_area_finish);
        drawMouldIv = (ImageView) mPlotAreaLayout.findViewById(R.id.iv_draw_mould);
        drawSelfIv = (ImageView) mPlotAreaLayout.findViewById(R.id.iv_draw_self);
        deleteShapeIv = (ImageView) mPlotAreaLayout.findViewById(R.id.iv_delete);
        plotAreaTip2 = (View) mPlotAreaLayout.findViewById(R.id.plot_area_tip2);
        plotAreaTipTv2 = (TextView) mPlotAreaLayout.findViewById(R.id.plot_area_tip_tv2);
        plotAreaTipCloseIv2 = (ImageView) mPlotAreaLayout.findViewById(R.id.plot_area_tip_iv2);
        iv_input_coord_group = (ImageView) mPlotAreaLayout.findViewById(R.id.iv_input_coord_group);
        map_iv_locate_work_area = (ImageView) mPlotAreaLayout.findViewById(R.id.map_iv_locate_work_area);
        map_iv_locate_work_area.setVisibility(View.VISIBLE);
        plot_area_back_step = (Button) mPlotAreaLayout.findViewById(R.id.plot_area_back_step);
        plot_area_next_step = (Button) mPlotAreaLayout.findViewById(R.id.plot_area_next_step);
        plot_area_skip = (Button) mPlotAreaLayout.findViewById(R.id.plot_area_skip);
        plotToolIv = (ImageView) mPlotAreaLayout.findViewById(R.id.plot_area_iv_tool);
        iv_map_pan = (ImageView) mPlotAreaLayout.findViewById(R.id.iv_map_pan);
        iv_map_pan.setSelected(canPanMap);

        ToolView = mPlotAreaLayout.findViewById(R.id.plot_tool);
        closeAdjustView = ToolView.findViewById(R.id.iv_close);
        iv_adjust_point = (ImageView) ToolView.findViewById(R.id.iv_pan_point);
        iv_adjust_len = (ImageView) ToolView.findViewById(R.id.iv_adjust_len);
        iv_adjust_angle = (ImageView) ToolView.findViewById(R.id.iv_adjust_angle);
        iv_adjust_whole = (ImageView) ToolView.findViewById(R.id.iv_pan_whole);
        iv_rotate_whole = (ImageView) ToolView.findViewById(R.id.iv_rotate_whole);
        iv_multipolygon = (ImageView) ToolView.findViewById(R.id.iv_multipolygon);
        iv_redraw = (ImageView) ToolView.findViewById(R.id.iv_plot_redraw);
        iv_length_angle = (ImageView) ToolView.findViewById(R.id.iv_length_angle);
        iv_two_length = (ImageView) ToolView.findViewById(R.id.iv_two_length);
        iv_turn_direction = (ImageView) ToolView.findViewById(R.id.iv_turn_direction);


        moveView = mPlotAreaLayout.findViewById(R.id.plot_move);
        moveUpView = mPlotAreaLayout.findViewById(R.id.iv_move_top);
        moveDownView = mPlotAreaLayout.findViewById(R.id.iv_move_bottom);
        moveLeftView = mPlotAreaLayout.findViewById(R.id.iv_move_left);
        moveRightView = mPlotAreaLayout.findViewById(R.id.iv_move_right);

        rotateView = mPlotAreaLayout.findViewById(R.id.plot_rotate);
        rotateClockwiseView = mPlotAreaLayout.findViewById(R.id.rotate_clockwise);
        rotateAntiClockwiseView = mPlotAreaLayout.findViewById(R.id.rotate_anti_clockwise);

        mouldView = mPlotAreaLayout.findViewById(R.id.plot_mould);
        mouldRectangleView = mouldView.findViewById(R.id.mould_rectangle);
        mouldSquareView = mouldView.findViewById(R.id.mould_square);
        mouldConvexView = mouldView.findViewById(R.id.mould_convex);
        mouldSpillView = mouldView.findViewById(R.id.mould_spill);
        mouldCornerView = mouldView.findViewById(R.id.mould_L);

        initClick();
    }

    /**
     * Opens the coordinate entry dialog. Groups separated by ';' or the full-width '；' become
     * separate polygons, each saved when valid. A single group is drawn into the current drawing.
     */
    private void inputCoor() {
        FragmentActivity activity = ((FragmentActivity) mContext);
        FragmentManager fragmentManager = activity.getSupportFragmentManager();
        CoordinateInputFragment coordFragment = new CoordinateInputFragment();
        coordFragment.setContext(mContext);
        coordFragment.show(fragmentManager, "");
        coordFragment.setListener(new CoordinateInputFragment.DrawClickListener() {
            @Override
            public void onDrawClicked(String coordText) {
                String[] changeCoords = coordText.split(";|；");
                if (changeCoords.length > 1) {
                    polygonLoop:
                    for (int i = 0; i < changeCoords.length; i++) {
                        List<MapPos> changeCoord = new ArrayList<>();
                        boolean ok = formatCoor(changeCoords[i], changeCoord);
                        if (!ok) {
                            return;
                        }
                        // Each point goes through clickMap with the overlap test; the first
                        // refused point ends all groups.
                        for (int j = 0; j < changeCoord.size(); j++) {
                            clickMap(changeCoord.get(j), false, false);
                            if (isCover || isIllegal) break polygonLoop;
                        }
                        if (m_pointList.size() > 0) {
                            //移到目标处
                            zoomToBound(m_pointList);
                        }
                        // An invalid ring in any group but the last stops here with the dialog
                        // still open; an invalid last group stays as an unfinished drawing.
                        if (!checkIsPolygon()) {
                            if (i != changeCoords.length - 1) {
                                return;
                            }
                        } else {
                            savePolygon();
                        }
                    }
                } else {
                    List<MapPos> changeCoord = new ArrayList<>();
                    boolean ok = formatCoor(coordText, changeCoord);
                    if (!ok) {
                        return;
                    }
                    for (int j = 0; j < changeCoord.size(); j++) {
                        clickMap(changeCoord.get(j), false, false);
                        if (isIllegal) break;
                    }
                    if (m_pointList.size() > 0) {
                        //移到目标处
                        zoomToBound(m_pointList);
                    }
                }
                coordFragment.dismiss();

                // Warnings appear 500 ms later, after the dialog is gone, based on the flags of
                // the last clickMap.
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (isCover) {
                            ToastUtil.showMsgInCenterLong(mContext, "绘制的多边形相交");
                        }
                        if (isIllegal) {
                            ToastUtil.showMsgInCenterLong(mContext, "绘制的多边形不合法");
                        }
                    }
                }, 500);
            }
        });
    }

    /**
     * Lets the user correct the vertex just placed. With two vertices it opens the length dialog
     * for the first edge. With more, it opens a dialog prefilled with the new edge's length and
     * the angle at the previous vertex.
     */
    private void inputToAdjustLastPos() {
        if (m_pointList.size() == 2) {
            adjustLineLength(m_lines.get(0), false);
        } else if (m_pointList.size() > 2) {
            LengthAngleDialog dialog = new LengthAngleDialog(mContext);

            MapPos lastPoint = m_pointList.get(m_pointList.size() - 2);
            MapPos lastCentralPoint = m_pointList.get(m_pointList.size() - 3);
            MapPos lastPick = m_pointList.get(m_pointList.size() - 1);
            double length = com.garralin.cloudquery_leader.app.Spatialcalculate.toMetersComplete(PubDef.MapPos84ToGeoPoint(lastPoint), PubDef.MapPos84ToGeoPoint(lastPick));
            double angle = com.garralin.cloudquery_leader.app.Spatialcalculate.getAngleInDegree(new EPSG4326(), lastPoint, lastCentralPoint, lastPick, isAngleClockWise);
            dialog.setLengthAngle(length, angle);
            dialog.setListener(new LengthAngleDialog.LengthAngleListener() {
                @Override
                public void onConfirm(float len, float ang) {
                    MapPos point = m_pointList.get(m_pointList.size() - 2);
                    MapPos lastCentralPoint = m_pointList.get(m_pointList.size() - 3);
                    // A counterclockwise angle is entered as the user sees it and turned into 360
                    // minus the value: 90 becomes 270.
                    double newAngle = isAngleClockWise ? ang : (360 - ang); // 顺时针还是逆时针
                    MapPos newPos = CalculateUtil.twoPosAndAngleInDeg(lastCentralPoint, point, newAngle, len, new EPSG4326());
                    // The new position replaces the last vertex: revoke removes it, and clickMap
                    // adds the corrected one with the typed length and angle fixed.
                    if (null != newPos) {
                        revoke();
                        clickMap(newPos, false, len, -1, ang, false);
                    }
                }
            });
            dialog.show();
            dialog.setDialogWidth(0.95);
        }
    }

    /**
     * True while any of the five adjust modes is on.
     */
    private boolean isAdusting() {
        if (iv_adjust_point.isSelected() ||
                iv_adjust_len.isSelected() ||
                iv_adjust_angle.isSelected() ||
                iv_adjust_whole.isSelected() ||
                iv_rotate_whole.isSelected()) {
            return true;
        }
        return false;
    }

    /**
     * True when screen point (x, y) lies within 10 dp, on both axes, of any of the listed
     * positions.
     */
    private boolean isClickedOnExistedPos(float x, float y, List<MapPos> pointList) {
        if (CollectionUtil.isEmpty(pointList)) {
            return false;
        }
        for (MapPos pos : pointList) {
            ScreenPos current = ((MainActivity) mContext).getMapView().mapToScreen(PubDef.getPosOnMapFrom84(m_proj, pos));
            if (Math.abs(x - current.getX()) <= DensityUtil.dip2px(mContext, 10) && Math.abs(y - current.getY()) <= DensityUtil.dip2px(mContext, 10)) {
                return true;
            }
        }
        return false;
    }

    /**
     * A position is refused when it lies inside the target polygon, or when the drawing plus this
     * position fails GeoCheckUtil.isLegal against it. Null inputs count as legal.
     */
    private boolean isNewPosLegal(MapPos pos, GWMultiPolygon targetWrapper, List<MapPos> polygonPoints) {
        if (pos == null || targetWrapper == null || targetWrapper.getPolygon() == null) {
            return true;
        }
        if (targetWrapper.getPolygon().pointInsidePolygon(PubDef.getPosOnMapFrom84(m_proj, pos))) {
            return false;
        }
        if (polygonPoints != null && polygonPoints.size() > 0) {
            List<MapPos> newPolygonPoints = new ArrayList<>();
            newPolygonPoints.addAll(polygonPoints);
            newPolygonPoints.add(pos);
            boolean isLegal = GeoCheckUtil.isLegal(targetWrapper, newPolygonPoints);
            if (!isLegal) {
                return false;
            }
        }
        return true;
    }

    /**
     * Like isNewPosLegal, except that the candidate ring has vertex colsePos replaced instead of a
     * position appended.
     */
    private boolean isUpdatePosLegal(int colsePos, MapPos pos, GWMultiPolygon targetWrapper, List<MapPos> polygonPoints) {
        if (pos == null || targetWrapper == null || targetWrapper.getPolygon() == null) {
            return true;
        }
        if (targetWrapper.getPolygon().pointInsidePolygon(PubDef.getPosOnMapFrom84(m_proj, pos))) {
            return false;
        }
        if (polygonPoints != null && polygonPoints.size() > 0) {
            List<MapPos> newPolygonPoints = new ArrayList<>();
            for (int i = 0; i < polygonPoints.size(); i++) {
                if (i == colsePos) {
                    newPolygonPoints.add(pos);
                } else {
                    newPolygonPoints.add(polygonPoints.get(i));
                }
            }
            boolean isLegal = GeoCheckUtil.isLegal(targetWrapper, newPolygonPoints);
            if (!isLegal) {
                return false;
            }
        }
        return true;
    }

    /**
     * Centres the map on the current fix, converted to GCJ-02 when needed. Without a fix it uses
     * the account's default center, and stops if none is set. A fix older than 60 s is still used,
     * with a warning.
     */
    private void locate() {
        if (myLocationOverlay == null) {
            myLocationOverlay = mApp.getMyLocationOverlay();
        }
        GeoPoint geoPoint = myLocationOverlay.getCurrentPoint();
        if (null == geoPoint || 0 == geoPoint.getLatitudeE6() || 0 == geoPoint.getLongitudeE6()) {//当前经纬度未取到
            if (mApp.getMyAccount() == null || mApp.getMyAccount().dCenterLon <= 0 || mApp.getMyAccount().dCenterLat <= 0) {
                return;
            }
            geoPoint = new GeoPoint((int) (mApp.getMyAccount().dCenterLat * 1E6), (int) (mApp.getMyAccount().dCenterLon * 1E6));
            if (mApp.is_gcj02) {
                geoPoint = GCJ02Util.gps84ToGcj02Geo(geoPoint);
            }
        } else {
            if (mApp.is_gcj02) {
                geoPoint = GCJ02Util.gps84ToGcj02Geo(geoPoint);
            }
            if (System.currentTimeMillis() - myLocationOverlay.getLastFixTime() > 60 * 1000) {
                ToastUtil.showMsg(mContext, "未获取到最新位置，请在开阔处重新定位！");
            }
        }
        ((MainActivity) mContext).getMapView().setFocusPos(PubDef.getPosOnMapFromGeoPoint(m_proj, geoPoint), 0.5f);
    }

    // type: 1上 2下 3左 4右
    private void movePoint(int type) {
        // Nudges the selected vertex one step in the given direction through updatePos, which may
        // refuse the move.
        if (selectPosIndex == -1 || selectMapPos == null || selectPoint == null) {
            ThreadUtil.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ToastUtil.showMsgInCenterLong(mContext, "选中勾绘点进行调整");
                }
            });
            return;
        }
        double lng = selectMapPos.getX();
        double lat = selectMapPos.getY();
        double z = selectMapPos.getZ();
        switch (type) {
            case 1:
                lat = selectMapPos.getY() + NewCloudMgr.getMoveLat(0.1);
                break;
            case 2:
                lat = selectMapPos.getY() - NewCloudMgr.getMoveLat(0.1);
                break;
            case 3:
                // The longitude step takes the current latitude as input, unlike the latitude
                // step.
                lng = selectMapPos.getX() - NewCloudMgr.getMoveLng(selectMapPos.getY(), 0.1);
                break;
            case 4:
                lng = selectMapPos.getX() + NewCloudMgr.getMoveLng(selectMapPos.getY(), 0.1);
                break;
        }
        // The height of the old position is kept.
        MapPos newSelect = new MapPos(lng, lat, z);
        updatePos(selectPosIndex, newSelect);
        selectMapPos = newSelect;
        // A nudged saved polygon no longer counts as a mould.
        if (POINTIN == POINT_IN_POLYGONS) {
            polygons.get(polygonKey).setShapeType(0);
        }
    }

    /**
     * Translates positions in place by a pixel offset: each one is projected to the screen,
     * shifted, and projected back, so the distance moved on the map depends on the zoom.
     */
    private void movePoses(List<MapPos> pointList, float dx, float dy) {
        for (int i = 0; i < pointList.size(); i++) {
            MapPos pos = pointList.get(i);
            ScreenPos current = ((MainActivity) mContext).getMapView().mapToScreen(PubDef.getPosOnMapFrom84(m_proj, pos));
            ScreenPos newPos = new ScreenPos(current.getX() + dx, current.getY() + dy);
            pointList.set(i, PubDef.getPos84FromPosOnMap(m_proj, ((MainActivity) mContext).getMapView().screenToMap(newPos)));
        }
    }

    /**
     * Creates the mould for the checkAndNewMould index. Rectangle and square ask for side lengths
     * when PlotConfig requests it; the dialog's first value becomes the horizontal side.
     */
    private void newMould(int type) {
        if (type == 1) {
            if (PlotConfig.need_input_rectangle_length) {
                InputTwoLengthDialog twoLengthDialog = new InputTwoLengthDialog(mContext);
                twoLengthDialog.setListener(new InputTwoLengthDialog.LengthInputListener() {
                    @Override
                    public void onLengthsConfirmed(float length, float width) {
                        addNewRectangle(length, width);
                    }

                    @Override
                    public void onCancel() {
                    }
                });
                twoLengthDialog.show();
                twoLengthDialog.setWidthRatio(0.95);
            } else {
                addNewRectangle();
            }

        } else if (type == 2) {
            addNewCorner();
        } else if (type == 3) {
            addNewConvex();
        } else if (type == 4) {
            addNewSpill();
        } else if (type == 5) {
            if (PlotConfig.need_input_square_length) {
                InputTwoLengthDialog twoLengthDialog = new InputTwoLengthDialog(mContext, true);
                twoLengthDialog.setListener(new InputTwoLengthDialog.LengthInputListener() {
                    @Override
                    public void onLengthsConfirmed(float length, float width) {
                        addNewRectangle(length, width);
                    }

                    @Override
                    public void onCancel() {
                    }
                });
                twoLengthDialog.show();
                twoLengthDialog.setWidthRatio(0.95);
            } else {
                addNewRectangle();
            }
        }
    }

    // 按下时立即移动一次，按住超过500毫秒后持续移动
    private boolean onTouchMove(View v, MotionEvent e, int type) {
        // Returns true so the arrow keeps receiving the rest of the gesture.
        long downTime = e.getDownTime();
        int action = e.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                movePoint(type);
                if (!v.isSelected()) {
                    v.setSelected(true);
                }
                break;
            case MotionEvent.ACTION_MOVE:

                if (e.getEventTime() - downTime > 500) {
                    movePoint(type);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                v.setSelected(false);
                break;
            default:
        }
        return true;
    }

    //退出调整
    private void quitAdjust(boolean isShowDrawTools) {
        // Leaves every adjust mode. It gives fill and vertex styles back, clears the selection,
        // hides the move and rotate pads, resets the layer listeners (the polygon layer gets its
        // delete handler back), and re-enables tap drawing unless mould mode is on. With
        // isShowDrawTools it also collapses the toolbar.
        if (selectPolygon != null) {
            selectPolygon.setStyle(polygonStyle);
        }
        canPanWhole = false;
        canPanPoint = false;
        iv_adjust_point.setSelected(false);
        iv_adjust_len.setSelected(false);
        iv_adjust_angle.setSelected(false);
        iv_adjust_whole.setSelected(false);
        iv_rotate_whole.setSelected(false);
        rotateView.setVisibility(View.GONE);
        moveView.setVisibility(View.GONE);
        if (isShowDrawTools) {
            plotToolIv.setVisibility(View.VISIBLE);
            ToolView.setVisibility(View.GONE);
        }
        if (!isGoneTipView) {
            plotAreaTip.setVisibility(View.VISIBLE);
        }
        // The selected vertex gets its normal style back, using lastPointStyle when it is the last
        // vertex of its list.
        if (POINTIN == POINT_IN_POINTLIST) {
            if (selectPosIndex != -1) {
                if (m_points.size() > 0 && selectPosIndex == m_points.size() - 1)
                    selectPoint.setStyle(lastPointStyle);
                else
                    selectPoint.setStyle(pointStyle);
                selectPosIndex = -1;
                selectMapPos = null;
                selectPoint = null;
                POINTIN = DEFAULT;
            }
        } else if (POINTIN == POINT_IN_POLYGONS) {
            if (selectPosIndex != -1) {
                List<Point> points = polygons.get(polygonKey).getPoints();
                if (points.size() > 0 && selectPosIndex == points.size() - 1)
                    selectPoint.setStyle(lastPointStyle);
                else
                    selectPoint.setStyle(pointStyle);
                selectPosIndex = -1;
                selectMapPos = null;
                selectPoint = null;
                POINTIN = DEFAULT;
            }
        }
        // Plain listeners replace the adjust handlers installed on the point and line layers.
        m_layerPoint.setVectorElementEventListener(new VectorElementEventListener() {
            @Override
            public boolean onVectorElementClicked(VectorElementClickInfo info) {
                return super.onVectorElementClicked(info);
            }
        });
        m_layerLine.setVectorElementEventListener(new VectorElementEventListener() {
            @Override
            public boolean onVectorElementClicked(VectorElementClickInfo info) {
                return super.onVectorElementClicked(info);
            }
        });
        m_layerPolygon.setVectorElementEventListener(new PolygonDeleteClickListener());
        if (mIsDrawMould) {
            mNewPolygonOverlay.setClickEnabled(false);
        } else {
            mNewPolygonOverlay.setClickEnabled(true);
        }
    }

    /**
     * Removes the two-length markers and lines (both live in the point source), leaves single-tap
     * mode and resets the point layer listener.
     */
    private void quitTwoLength() {
        if (CollectionUtil.isNotEmpty(twoLengthPoints)) {
            for (Point p : twoLengthPoints) {
                m_vdsPoint.remove(p);
            }
            twoLengthPoints.clear();
        }
        if (CollectionUtil.isNotEmpty(twoLengthLines)) {
            for (Line line : twoLengthLines) {
                m_vdsPoint.remove(line);
            }
            twoLengthLines.clear();
        }
        twoLengthPoses.clear();
        if (mNewPolygonOverlay.getSingleTap()) {
            mNewPolygonOverlay.setSingleTap(false);
        }
        m_layerPoint.setVectorElementEventListener(new VectorElementEventListener() {
            @Override
            public boolean onVectorElementClicked(VectorElementClickInfo info) {
                return super.onVectorElementClicked(info);
            }
        });
    }

    private void redraw() {
        clear();
    }

    /**
     * Shows "确认闭合" at three or more vertices; the next-step handler keys its confirmation dialog
     * on this exact text.
     */
    private void refreshNextStepText() {
        if (CollectionUtil.isNotEmpty(m_pointList) && m_pointList.size() >= 3) {
            plot_area_next_step.setText("确认闭合");
        } else {
            plot_area_next_step.setText("下一步");
        }
    }

    /**
     * Pushes the current shape, coordinates, area codes, area and edge JSON to the detail view.
     */
    private void refreshShape() {
        String shape = isShape1 ? tuBanKeyValue.get("f_shape1") : tuBanKeyValue.get("f_shape");
        // 刷新图斑信息
        mUiMgr.getConfigTaskTubanNewDetailMgr2().refreshGzlqLayerDatas(
                StringUtil.getDouble(tuBanKeyValue.get("f_lon"), 0.0), StringUtil.getDouble(tuBanKeyValue.get("f_lat"), 0.0),
                shape, xzqdmBuf.toString(), xzqmcBuf.toString(), xzqdmSysBuf.toString(), mj, kzxx);
        mUiMgr.getConfigTaskTubanNewDetailMgr2().refreshNavIcon();
        mUiMgr.getConfigTaskTubanNewDetailMgr2().resetCloudIcon();
    }

    /**
     * Sets the views for the current step. Step 2 also resets to tap drawing, and step 3 opens the
     * edge-length form.
     */
    private void refreshStepView() {
        switch (step) {
            case 1:
                plotAreaTipTv.setText(mContext.getString(R.string.tips_zjd_area_step1));
                plotAreaTipTv.setVisibility(View.VISIBLE);
                plotAreaTipStep2Tv.setVisibility(View.GONE);
                plot_area_back_step.setVisibility(View.GONE);
                plot_area_next_step.setVisibility(View.VISIBLE);
                plot_area_next_step.setText("下一步");
                plot_area_skip.setVisibility(View.GONE);
                new_plot_point_center_iv.setVisibility(View.VISIBLE);
                plotAreaIvLayer.setVisibility(View.VISIBLE);
                plotToolIv.setVisibility(View.GONE);
                iv_map_pan.setVisibility(View.GONE);
                ToolView.setVisibility(View.GONE);
                moveView.setVisibility(View.GONE);
                rotateView.setVisibility(View.GONE);
                mouldView.setVisibility(View.GONE);
                plotAreaOperate.setVisibility(View.GONE);
                break;
            case 2:
                plotAreaTipTv.setText(mContext.getString(R.string.tips_zjd_area_step2));
                plotAreaTipTv.setVisibility(View.GONE);
                plotAreaTipStep2Tv.setVisibility(View.VISIBLE);
                plot_area_back_step.setVisibility(View.VISIBLE);
                plot_area_next_step.setVisibility(View.VISIBLE);
                // On the last step the button offers to finish rather than continue.
                if (step == needStep) {
                    plot_area_next_step.setText("完成");
                } else {
                    refreshNextStepText();
                }
                // Skip is offered only when hasZs is set.
                plot_area_skip.setVisibility(hasZs ? View.VISIBLE : View.GONE);

                plotAreaIvLayer.setVisibility(View.INVISIBLE);
                new_plot_point_center_iv.setVisibility(View.GONE);

                plotToolIv.setVisibility(View.VISIBLE);
                iv_map_pan.setVisibility(View.VISIBLE);
                ToolView.setVisibility(View.GONE);
                moveView.setVisibility(View.GONE);
                rotateView.setVisibility(View.GONE);
                mouldView.setVisibility(View.GONE);
                plotAreaOperate.setVisibility(View.VISIBLE);
                // Step 2 always starts in tap-drawing mode, whatever mode was active before.
                mIsDrawMould = false;
                mNewPolygonOverlay.setClickEnabled(true);
                drawSelfIv.setVisibility(View.GONE);
                deleteShapeIv.setVisibility(View.GONE);
                if (PlotConfig.need_mould) {
                    drawMouldIv.setVisibility(View.VISIBLE);
                } else {
                    drawMouldIv.setVisibility(View.GONE);
                }
                plotAreaIvRevoke.setVisibility(View.VISIBLE);
                break;
            case 3:
                plotAreaTipTv.setText(hasZs ? mContext.getString(R.string.tips_zjd_area_step3_zs) : mContext.getString(R.string.tips_zjd_area_step3_kz));
                plotAreaTipTv.setVisibility(View.VISIBLE);
                plotAreaTipStep2Tv.setVisibility(View.GONE);
                plot_area_back_step.setVisibility(View.VISIBLE);
                plot_area_next_step.setVisibility(View.VISIBLE);
                plot_area_next_step.setText("下一步");
                plot_area_skip.setVisibility(View.GONE);

                new_plot_point_center_iv.setVisibility(View.GONE);
                plotToolIv.setVisibility(View.GONE);
                iv_map_pan.setVisibility(View.GONE);
                ToolView.setVisibility(View.GONE);
                moveView.setVisibility(View.GONE);
                rotateView.setVisibility(View.GONE);
                mouldView.setVisibility(View.GONE);
                plotAreaOperate.setVisibility(View.GONE);

                plotAreaIvLayer.setVisibility(View.INVISIBLE);
                // Entering step 3 shows the form at once; dismissing it returns to step 2.
                showInfoPop();

                break;

        }
    }

    /**
     * Removes the last vertex and rebuilds what depended on it. Lines and distance labels are cut
     * back by two and angle labels by three, because the closing edge and the neighbouring angles
     * change. Angle labels are either absent or one per vertex, so whenever any exist there are at
     * least three.
     */
    final void revoke() {
        if (m_pointList != null && m_pointList.size() > 0) {
            m_pointList.remove(m_pointList.size() - 1);
        }
        if (m_points != null && m_points.size() > 0) {
            m_vdsPoint.remove(m_points.get(m_points.size() - 1));
            m_points.remove(m_points.size() - 1);
            changeNormalPointToLast();
        }
        if (m_tps_point != null && m_tps_point.size() > 0) {
            m_vdsLine.remove(m_tps_point.get(m_tps_point.size() - 1));
            m_tps_point.remove(m_tps_point.size() - 1);
        }
        if (m_lines != null && m_lines.size() > 0) {
            int last = m_lines.size() - 1;
            m_vdsLine.remove(m_lines.get(last));
            m_lines.remove(last);
            if (last - 1 >= 0) {
                m_vdsLine.remove(m_lines.get(last - 1));
                m_lines.remove(last - 1);
            }
        }
        if (m_texts_dist != null && m_texts_dist.size() > 0) {
            m_vdsLine.remove(m_texts_dist.get(m_texts_dist.size() - 1));
            m_texts_dist.remove(m_texts_dist.size() - 1);
        }
        if (m_texts_dist != null && m_texts_dist.size() > 0) {
            m_vdsLine.remove(m_texts_dist.get(m_texts_dist.size() - 1));
            m_texts_dist.remove(m_texts_dist.size() - 1);
        }
        if (m_texts_angle != null && m_texts_angle.size() > 0) {
            int last = m_texts_angle.size() - 1;
            m_vdsLine.remove(m_texts_angle.get(last));
            m_vdsLine.remove(m_texts_angle.get(last - 1));
            m_vdsLine.remove(m_texts_angle.get(last - 2));
            m_texts_angle.remove(last);
            m_texts_angle.remove(last - 1);
            m_texts_angle.remove(last - 2);
        }
        // With three or more vertices left, the closing edge from the new last vertex is rebuilt,
        // together with the angle labels at the new last vertex and at vertex 0. The rebuilt edge
        // shows its measured length.
        if (m_pointList != null && m_pointList.size() > 2) {
            MapPos start = m_pointList.get(m_pointList.size() - 1);
            MapPos end = m_pointList.get(0);
            VectorElement line = MapUtil.getLine(m_proj, start, end, lastLineStyle);
            line.setMetaDataElement("key_line_index", new Variant(m_pointList.size() - 1));
            Text text_dist = getDistText(start, end);
            if (((MainActivity) mContext).getMapType() == 3) {
                line.attachTerrain(true);
            } else {
                line.attachTerrain(false);
            }
            ((ArrayList) m_lines).add(line);
            m_texts_dist.add(text_dist);
            m_vdsLine.add(line);
            m_vdsLine.add(text_dist);

            int last = m_pointList.size() - 2;
            MapPos posi = m_pointList.get((last + 1) % m_pointList.size());
            MapPos posc = m_pointList.get(last);
            MapPos posj = m_pointList.get((last + 2) % m_pointList.size());
            Text text_angle = getAngleText(new EPSG4326(), posi, posc, posj, last);
            m_texts_angle.add(text_angle);
            m_vdsLine.add(text_angle);

            last = m_pointList.size() - 1;
            posi = m_pointList.get((last + 1) % m_pointList.size());
            posc = m_pointList.get(last);
            posj = m_pointList.get((last + 2) % m_pointList.size());
            text_angle = getAngleText(new EPSG4326(), posi, posc, posj, last);
            m_texts_angle.add(text_angle);
            m_vdsLine.add(text_angle);
        }
        // The fill is reshaped, or removed once fewer than three vertices remain.
        if (m_polygon != null) {
            if (m_pointList.size() >= 3) {
                MapPosVector listPos = new MapPosVector();
                for (MapPos point : m_pointList) {
                    listPos.add(PubDef.getPosOnMapFrom84(m_proj, point));
                }
                m_polygon.setPoses(listPos);
                m_text_area.setPos(PubDef.getPosOnMapFrom84(m_proj, getAreaTextPos(m_pointList)));
                m_text_area.setText(getAreaTextStr(m_pointList));
            } else {
                m_vdsPolygon.remove(m_polygon);
                m_vdsPolygon.remove(m_text_area);
                m_polygon = null;
                m_text_area = null;
            }
        }
        refreshNextStepText();
    }

    /**
     * Toggles rotate mode. When nothing is drawn or saved it loads the stored shape, here read
     * directly as WKT. Rotation needs at least two vertices in the drawing; saved polygons alone
     * are not enough.
     */
    private void rotateWhole() {
        if (iv_rotate_whole.isSelected()) {
            quitAdjust(false);
        } else {
            if (isAdusting()) {//若在微调中 则退出微调
                quitAdjust(false);
            }
            if ((polygons == null || polygons.size() == 0)&&m_pointList.size()==0) {//如果没有面 那么加载面
                boolean disPoint = false;
                String shape = null;
                if (mApp.is_gcj02) {
                    List<TaskField> fields = configTaskTuban.getTaskFields();
                    for (TaskField field : fields) {
                        if ("f_shape_g".equals(field.f_fieldname)) {
                            shape = field.getValue() != null ? ((String) field.getValue()) : null;
                            break;
                        }
                    }
                    if (!TextUtils.isEmpty(shape)) {
                        disPoint = true;
                    } else {
                        if (isShape1) {
                            shape = tuBanKeyValue.get("f_shape1");
                        } else {
                            shape = tuBanKeyValue.get("f_shape");
                        }
                    }
                } else {
                    if (isShape1) {
                        shape = tuBanKeyValue.get("f_shape1");
                    } else {
                        shape = tuBanKeyValue.get("f_shape");
                    }
                }

                if (TextUtils.isEmpty(shape)) {
                    ToastUtil.showMsgInCenterLong(mContext, "勾绘地块后可进行调整！");
                    return;
                }
                WKTReader reader = new WKTReader();
                Geometry geometry;
                try {
                    geometry = reader.read(shape);
                } catch (Exception e) {
                    ToastUtil.showMsgInCenterLong(mContext, "加载多边形失败！" + e.toString());
                    return;
                }

                String type = geometry.getGeometryType();
                if (type.equalsIgnoreCase("Polygon")) {
                    ArrayList<GeoPoint> list = MapUtil.getGeoPointList(geometry);
                    if (list != null && list.size() > 0) {
                        if (mApp.is_gcj02 && !disPoint) {
                            ArrayList<GeoPoint> tempList = new ArrayList<>();
                            for (GeoPoint geoPoint : list) {
                                GeoPoint p = GCJ02Util.gps84ToGcj02Geo(geoPoint);
                                tempList.add(p);
                            }
                            list = tempList;
                        }
                    }
                    if (list != null && list.size() > 0) {
                        for (int i = 0; i < list.size() - 1; i++) {
                            GeoPoint a = list.get(i);
                            clickMap(PubDef.GeoPointToMapPos84(a), false, false);
                        }
                    }
                } else if (type.equalsIgnoreCase("MultiPolygon")) {
                    MultiPolygon multiPolygon = (MultiPolygon) geometry;
                    int m = multiPolygon.getNumGeometries();
                    for (int j = 0; j < m; j++) {
                        Geometry geo = multiPolygon.getGeometryN(j);
                        ArrayList<GeoPoint> list = MapUtil.getGeoPointList(geo);
                        if (list != null && list.size() > 0) {
                            if (mApp.is_gcj02 && !disPoint) {
                                ArrayList<GeoPoint> tempList = new ArrayList<>();
                                for (GeoPoint geoPoint : list) {
                                    tempList.add(GCJ02Util.gps84ToGcj02Geo(geoPoint));
                                }
                                list = tempList;
                            }
                        } else {
                            list = null;
                        }
                        if (list != null && list.size() > 0) {
                            for (int i = 0; i < list.size() - 1; i++) {
                                clickMap(PubDef.GeoPointToMapPos84(list.get(i)), false, false);
                            }
                            savePolygon();
                        }
                    }
                }
            }
            if (m_pointList != null && m_pointList.size() != 0) {
                if (m_pointList.size()<2){
                    ToastUtil.showMsg(mContext,"无需旋转");
                    return;
                }
                canPanMap=false;
                iv_map_pan.setSelected(canPanMap);
                iv_adjust_point.setSelected(false);
                iv_adjust_len.setSelected(false);
                iv_adjust_angle.setSelected(false);
                iv_adjust_whole.setSelected(false);
                iv_rotate_whole.setSelected(true);
                rotateView.setVisibility(View.VISIBLE);
                plotAreaTip.setVisibility(View.GONE);
                plotAreaTip2.setVisibility(View.GONE);
                iv_input_coord_group.setVisibility(View.GONE);
            } else {
                ToastUtil.showMsg(mContext, "请先勾绘");
                return;
            }
            mNewPolygonOverlay.setClickEnabled(false);
        }
    }

    /**
     * Rotates the drawing about the fill's center, or about the vertex mean before a fill exists.
     * Each vertex is recomputed with CalculateUtil.twoPosAndAngleInDeg from the pivot, the angle
     * normalised into 0..360 (-5.1 becomes 354.9), and its measured distance to the pivot. The
     * result is applied only if it crosses no saved polygon.
     */
    private void rotateWhole(float angle) {
        MapPos p;
        if (m_polygon!=null){
            p = PubDef.getPos84FromPosOnMap(m_proj, m_polygon.getGeometry().getCenterPos());
        }else {
            p = MapUtil.getCenterPos(m_pointList);
        }
        GeoPoint anchorPoint = PubDef.MapPos84ToGeoPoint(p);
        List<MapPos> temp = new ArrayList<>();
        temp.addAll(m_pointList);

        for (int i = 0; i < temp.size(); i++) {
            MapPos oldPos = temp.get(i);
            temp.set(i, CalculateUtil.twoPosAndAngleInDeg(oldPos, p, (angle + 360) % 360, com.garralin.cloudquery_leader.app.Spatialcalculate.toMetersComplete(anchorPoint, PubDef.MapPos84ToGeoPoint(oldPos)), new EPSG4326()));
        }
        //判断是否相交
        if (polygons!=null&&polygons.size()>0){
            for (String key:polygons.keySet()){
                GWMultiPolygon multiPolygon=polygons.get(key);
                if (!GeoCheckUtil.isLegal(multiPolygon,temp)){
                    ToastUtil.showMsg(mContext,"要相交了");
                    return;
                }
            }
        }
        for (int i = 0, size = m_pointList.size(); i < size; i++) {
            m_pointList.set(i, temp.get(i));
        }
        updateCurrentAllPos();
    }

    /**
     * Clears the request id field and writes the record; a failed write is only logged.
     */
    private void saveGalleryAndRefresh(ConfigTaskTuban configTaskTuban) {
        List<TaskField> fields = configTaskTuban.getTaskFields();
        for (TaskField taskField : fields) {
            if (taskField.f_fieldname.equals("f_requestid")) {
                taskField.setValue("");
                break;
            }
        }
        boolean result = dataManager.updateData(configTaskTuban, " f_id = ?", new String[]{tuBanKeyValue.get("f_id")});
        if (!result) {
            Log.e("haha", "accept: " + strErr);
        }
    }

    /**
     * Moves the drawing into polygons under a new UUID. Its markers, edges and labels stay on the
     * map, tagged with the id, and now belong to the saved entry. Vertex labels are removed, and a
     * new fill, area label and delete marker are built. The drawing must not be empty, because of
     * how the delete marker is positioned.
     */
    private void savePolygon() {
        String polygoId = UUID.randomUUID().toString();
        if (polygons == null) polygons = new Hashtable<>();

        List<MapPos> list = new ArrayList<>();
        list.addAll(m_pointList);

        List<Point> ps = new ArrayList<>();
        for (Point p : this.m_points) {
            p.setMetaDataElement("key_polygon_id", new Variant(polygoId));
        }
        ps.addAll(this.m_points);

        List<Line> ls = new ArrayList<>();
        for (Line line:this.m_lines){
            line.setMetaDataElement("key_polygon_id",new Variant(polygoId));
        }
        ls.addAll(this.m_lines);

        List<Text> t_dis = new ArrayList<>();
        for (Text tp:this.m_texts_dist){
            tp.setMetaDataElement("key_polygon_id",new Variant(polygoId));
        }
        t_dis.addAll(this.m_texts_dist);

        List<Text> t_angle = new ArrayList<>();
        for (Text tp:this.m_texts_angle){
            tp.setMetaDataElement("key_polygon_id",new Variant(polygoId));
        }
        t_angle.addAll(this.m_texts_angle);

        Text text = getAreaTextOverlay(list);
        Polygon polygon = MapUtil.getPolygon(m_proj, list, polygonStyle);
        Marker iv=addPolygonDeleteIv();
        iv.setMetaDataElement("key_polygon_delete_id",new Variant(polygoId));

        if (polygon!=null)
            polygon.setMetaDataElement("key_polygon_id",new Variant(polygoId));
        polygons.put(polygoId, new GWMultiPolygon(polygoId, mShapeType,polygon, ls, t_dis, t_angle, ps, text,list,iv));

        if (m_tps_point != null) {
            for (Text tp : m_tps_point) {
                m_vdsLine.remove(tp);
            }
        }
        // The drawing's old fill and area label are replaced by the saved entry's own.
        m_vdsPolygon.remove(m_polygon);
        m_vdsPolygon.remove(m_text_area);

        m_vdsPolygon.add(polygon);//多边形添加到m_vdsPolygon 图层
        m_vdsPolygon.add(text);//多边形面积添加到m_vdsPolygon 图层
        m_vdsPolygon.add(iv);//删除按钮添加到m_vdsPolygon 图层

        m_pointList.clear();
        m_points.clear();
        m_lines.clear();
        m_tps_point.clear();
        m_texts_dist.clear();
        m_texts_angle.clear();
        m_polygon=null;
        m_text_area=null;
    }

    /**
     * Writes the drawing as a single polygon to f_shape or f_shape1, converting GCJ-02 positions
     * to WGS84, refreshes the detail view, and closes the screen. Only the f_shape path writes the
     * record, and a failed write keeps the screen open.
     */
    private void saveWKT(List<MapPos> list) {
        Spatialcalculate.toAreaMapPos(list);
        if (list.size() == 0) return;
        Coordinate coords[] = new Coordinate[list.size() + 1];
        for (int i = 0; i < list.size(); i++) {
            MapPos pos = mApp.is_gcj02 ? GCJ02Util.gcj02ToGps84(list.get(i)) : list.get(i);
            coords[i] = new Coordinate(pos.getX(), pos.getY());
        }
        coords[list.size()] = coords[0];
        GeometryFactory factory = new GeometryFactory();
        LinearRing ring = factory.createLinearRing(coords);
        Geometry polygon = factory.createPolygon(ring, null);
        if (isShape1) {
            tuBanKeyValue.put("f_shape1", polygon.toText());
            List<TaskField> fields = configTaskTuban.getTaskFields();
            for (TaskField taskField : fields) {
                if (taskField.f_fieldname.equals("f_shape1")) {
                    taskField.setValue(polygon.toText());
                    break;
                }
            }
        } else {
            tuBanKeyValue.put("f_shape", polygon.toText());
            List<TaskField> fields = configTaskTuban.getTaskFields();
            for (TaskField taskField : fields) {
                if (taskField.f_fieldname.equals("f_shape")) {
                    taskField.setValue(polygon.toText());
                    break;
                }
            }
        }
        if (isShape1) {
            mUiMgr.getConfigTaskTubanNewDetailMgr2().refreshLayerDatas(polygon.toText(), xzqdmBuf.toString(), xzqmcBuf.toString(),"");
            mUiMgr.getConfigTaskTubanNewDetailMgr2().refreshNavIcon();
        } else {
            boolean result = dataManager.updateData(configTaskTuban, " f_id = ?", new String[]{tuBanKeyValue.get("f_id")});
            if (!result) {
                Toast.makeText(mContext, "地块范围保存失败" + strErr.toString(), Toast.LENGTH_SHORT).show();
                return;
            }
            mUiMgr.getConfigTaskTubanNewDetailMgr2().refreshLayerDatas(polygon.toText(), xzqdmBuf.toString(), xzqmcBuf.toString(), "");
            mUiMgr.getConfigTaskTubanNewDetailMgr2().refreshNavIcon();
        }
        backBtnClick();
    }

    //把当前绘制的面与已保存的面合成 wkt（原坐标系一份、另一坐标系一份），写入 f_shape / f_shape1 与 f_shape_g；
    //可在线时发起云查询，否则本地保存并进入下一步
    final void saveWKTAndSendCloud(List<MapPos> list, boolean updateGallery) {
        String wkt = null;
        String wkt_g = null;
        GeometryFactory factory = new GeometryFactory();
        if (list.size() != 0) {
            com.vividsolutions.jts.geom.Polygon polygon1 = getWktPolygonByPos(list);//获取jts的面对象

            List<MapPos> mapPosList = new ArrayList<>();
            if (mApp.is_gcj02) {
                for (MapPos mapPos : list) {
                    mapPosList.add(GCJ02Util.gcj02ToGps84(mapPos));
                }
            } else {
                for (MapPos mapPos : list) {
                    mapPosList.add(GCJ02Util.gps84ToGcj02(mapPos));
                }
            }
            com.vividsolutions.jts.geom.Polygon polygon2 = getWktPolygonByPos(mapPosList);//获取jts的面对象
            Geometry mpG = polygon2;
            // With saved polygons the result is a multipolygon with the drawing last; otherwise it
            // is a plain polygon.
            if (polygons != null && polygons.size() != 0) {
                //面的数量
                int count = polygons.size() + 1;
                com.vividsolutions.jts.geom.Polygon[] polys = new com.vividsolutions.jts.geom.Polygon[count];
                com.vividsolutions.jts.geom.Polygon[] polysG = new com.vividsolutions.jts.geom.Polygon[count];

                int i = 0;

                for (String key : polygons.keySet()) {
                    GWMultiPolygon polygon = polygons.get(key);
                    polys[i] = getWktPolygonByPos(polygon.getPosList());//获取jts的面对象

                    List<MapPos> posListG = new ArrayList<>();
                    if (mApp.is_gcj02) {
                        for (MapPos mapPos : polygon.getPosList()) {
                            posListG.add(GCJ02Util.gcj02ToGps84(mapPos));
                        }
                    } else {
                        for (MapPos mapPos : polygon.getPosList()) {
                            posListG.add(GCJ02Util.gps84ToGcj02(mapPos));
                        }
                    }
                    polysG[i] = getWktPolygonByPos(posListG);//获取jts的面对象
                    i++;
                }
                polys[count - 1] = polygon1;
                wkt = factory.createMultiPolygon(polys).toString();

                polysG[count - 1] = polygon2;
                mpG = factory.createMultiPolygon(polysG);
            } else {
                wkt = polygon1.toString();
            }
            wkt_g = mpG.toString();
        } else if (polygons.size() == 1) {
            for (String key : polygons.keySet()) {
                GWMultiPolygon polygon = polygons.get(key);
                com.vividsolutions.jts.geom.Polygon polygon1 = getWktPolygonByPos(polygon.getPosList());//获取jts的面对象
                wkt = polygon1.toString();

                List<MapPos> mapPosList = new ArrayList<>();
                if (mApp.is_gcj02) {
                    for (MapPos mapPos : polygon.getPosList()) {
                        mapPosList.add(GCJ02Util.gcj02ToGps84(mapPos));
                    }
                } else {
                    for (MapPos mapPos : polygon.getPosList()) {
                        mapPosList.add(GCJ02Util.gps84ToGcj02(mapPos));
                    }
                }
                com.vividsolutions.jts.geom.Polygon polygon2 = getWktPolygonByPos(mapPosList);//获取jts的面对象
                wkt_g = polygon2.toString();
            }
        } else {
            //面的数量
            int count = polygons.size();
            com.vividsolutions.jts.geom.Polygon[] polys = new com.vividsolutions.jts.geom.Polygon[count];
            com.vividsolutions.jts.geom.Polygon[] polysG = new com.vividsolutions.jts.geom.Polygon[count];

            int i = 0;

            for (String key : polygons.keySet()) {
                GWMultiPolygon polygon = polygons.get(key);
                com.vividsolutions.jts.geom.Polygon polygon1 = getWktPolygonByPos(polygon.getPosList());//获取jts的面对象
                polys[i] = polygon1;

                List<MapPos> mapPosList = new ArrayList<>();
                if (mApp.is_gcj02) {
                    for (MapPos mapPos : polygon.getPosList()) {
                        mapPosList.add(GCJ02Util.gcj02ToGps84(mapPos));
                    }
                } else {
                    for (MapPos mapPos : polygon.getPosList()) {
                        mapPosList.add(GCJ02Util.gps84ToGcj02(mapPos));
                    }
                }
                com.vividsolutions.jts.geom.Polygon polygon2 = getWktPolygonByPos(mapPosList);//获取jts的面对象
                polysG[i] = polygon2;
                i++;
            }
            Geometry mp = factory.createMultiPolygon(polys);
            wkt = mp.toString();

            Geometry mpG = factory.createMultiPolygon(polysG);
            wkt_g = mpG.toString();

        }

        // f_shape_g gets the stored positions when is_gcj02 is set and the gps84ToGcj02 copy
        // otherwise; f_shape or f_shape1 gets the other text. With isShape1, the key map receives
        // the text under both names, but the task fields only under f_shape1.
        if (mApp.is_gcj02) {
            List<TaskField> fields = configTaskTuban.getTaskFields();
            for (TaskField taskField : fields) {
                if (taskField.f_fieldname.equals("f_shape_g")) {
                    taskField.setValue(wkt);
                    break;
                }
            }
            if (isShape1) {
                tuBanKeyValue.put("f_shape1", wkt_g);
                tuBanKeyValue.put("f_shape", wkt_g);

                List<TaskField> fields2 = configTaskTuban.getTaskFields();
                for (TaskField taskField : fields2) {
                    if (taskField.f_fieldname.equals("f_shape1")) {
                        taskField.setValue(wkt_g);
                        break;
                    }
                }
            } else {
                tuBanKeyValue.put("f_shape", wkt_g);

                List<TaskField> fields2 = configTaskTuban.getTaskFields();
                for (TaskField taskField : fields2) {
                    if (taskField.f_fieldname.equals("f_shape")) {
                        taskField.setValue(wkt_g);
                        break;
                    }
                }
            }
        } else {
            List<TaskField> fields = configTaskTuban.getTaskFields();
            for (TaskField taskField : fields) {
                if (taskField.f_fieldname.equals("f_shape_g")) {
                    taskField.setValue(wkt_g);
                    break;
                }
            }
            if (isShape1) {
                tuBanKeyValue.put("f_shape1", wkt);
                tuBanKeyValue.put("f_shape", wkt);

                List<TaskField> fields2 = configTaskTuban.getTaskFields();
                for (TaskField taskField : fields2) {
                    if (taskField.f_fieldname.equals("f_shape1")) {
                        taskField.setValue(wkt);
                        break;
                    }
                }
            } else {
                tuBanKeyValue.put("f_shape", wkt);

                List<TaskField> fields2 = configTaskTuban.getTaskFields();
                for (TaskField taskField : fields2) {
                    if (taskField.f_fieldname.equals("f_shape")) {
                        taskField.setValue(wkt);
                        break;
                    }
                }
            }
        }
        // When online and updateGallery is set, the cloud request takes over the advancing.
        // Otherwise the record is saved here and the flow finishes or advances.
        if (updateGallery && mApp.isOnlineLogin() && ConnectUtil.isNetworkConnected(mContext)) {
            sendCloudQuery();
        } else {
            saveGalleryAndRefresh(configTaskTuban);
            // Reaching the last step finishes the screen; otherwise the next step is shown.
            if (step == needStep) {
                stepFinish();
            } else {
                step++;
                refreshStepView();
            }
        }
    }

    /**
     * Stores a point WKT in the active shape field, both in the key map and in the task field.
     */
    private void saveWktPoint(double lng, double lat) {
        Coordinate coordinate = new Coordinate(lng, lat);
        GeometryFactory factory = new GeometryFactory();
        Geometry geometry = factory.createPoint(coordinate);
        if (isShape1) {
            tuBanKeyValue.put("f_shape1", geometry.toText());
            List<TaskField> fields = configTaskTuban.getTaskFields();
            for (TaskField taskField : fields) {
                if (taskField.f_fieldname.equals("f_shape1")) {
                    taskField.setValue(geometry.toText());
                    break;
                }
            }
        } else {
            tuBanKeyValue.put("f_shape", geometry.toText());
            List<TaskField> fields = configTaskTuban.getTaskFields();
            for (TaskField taskField : fields) {
                if (taskField.f_fieldname.equals("f_shape")) {
                    taskField.setValue(geometry.toText());
                    break;
                }
            }
        }
    }

	// 生成一个云查询地址的服务，对应一幅截屏图片
	private void sendCloudQuery() {


		// Creates one cloud query per configured service for the saved shape, all sharing one
		// request id and request time. Each is registered through addNewCloudQuery in turn, then
		// stored locally, and the flow advances. A failure still saves the record and advances.
		if (!mApp.isOnlineLogin()) {
			ToastUtil.showMsg(mContext, "离线登录状态，不支持使用该功能!");
			return;

		}

		if (!ConnectUtil.isNetworkConnected(mContext)) {
			ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
			return;
		}

		// 未配置云查询节点时，直接保存截图并刷新
		cloudServices = CloudUtil.getCloudServicesFromNodes(mApp.getCloudNodeList());

		if (CollectionUtil.isEmpty(cloudServices)) {
			ToastUtil.showMsg(mContext,
					mContext.getResources().getString(R.string.no_cloud_query_item_tips));
			saveGalleryAndRefresh(configTaskTuban);
			return;
		}
		String shapestr = isShape1 ? tuBanKeyValue.get("f_shape1") : tuBanKeyValue.get("f_shape");
		WKTReader wktReader = new WKTReader();
		WKBWriter wkbWriter = new WKBWriter();

		Geometry geometry;

		byte[] shape;
		try {
			// The shape text was just written by saveWKTAndSendCloud. It is parsed into WKT and
			// WKB forms, and a parse error stops here.
			geometry = wktReader.read(shapestr);
			shape = wkbWriter.write(geometry);
		} catch (ParseException e) {
			e.printStackTrace();
			ToastUtil.showMsg(mContext, "获取多边形信息失败：" + e.getMessage());
			return;
		}
		if (geometry == null) {
			ToastUtil.showMsg(mContext, "获取多边形失败");
			return;
		}
		ArrayList<GeoPoint> geoPoints = MapUtil.getGeoPointList(geometry);
		double centerX = 0;
		double centerY = 0;
		// The center is the mean of the ring's micro-degree coordinates divided by 1E6; sumX
		// collects latitudes and ends up in centerY.
		if (geoPoints != null && geoPoints.size() != 0) {
			long sumX = 0, sumY = 0;
			for (GeoPoint p : geoPoints) {
				sumX += p.mLat;
				sumY += p.mLon;
			}
			centerY = sumX / geoPoints.size() / 1E6;
			centerX = sumY / geoPoints.size() / 1E6;
		}

		// 面积换算为亩，保留两位小数
		BigDecimal bigDecimal = new BigDecimal(MapUtil.getArea(shapestr) / 666.66).setScale(2, BigDecimal.ROUND_HALF_UP);

		String requestId = UUID.randomUUID().toString();

		String requestTime = Constant.SDF_REQUESTTIME_DB.format(new Date());
		for (CloudService cloudService : cloudServices) {

			cloudService.id = UUID.randomUUID().toString();
			cloudService.requestId = requestId;
			cloudService.bh = "";
			if (PhoneUtil.isPad(mContext)) {// 平板使用较大的截图尺寸

				cloudService.picWidth = 530;
				cloudService.picHeight = 426;
			}
			cloudService.type = 2; // 面
			cloudService.isCoorTrans = 0;
			cloudService.wkt = geometry.toText();
			cloudService.shape = shape;
			cloudService.mj = bigDecimal.doubleValue();
			// The radius is the square root of the mu area divided by pi: 3.14 mu gives about 1.0.
			double v = Float.parseFloat(String.valueOf(bigDecimal)) / Math.PI;
			cloudService.radius = (float) Math.sqrt(v);
			cloudService.centerLat = centerY * 1.0;
			cloudService.centerLon = centerX * 1.0;
			cloudService.requestTime = requestTime;
			cloudService.mod = CloudMod.Gallery.getValue();
			cloudService.typeMark = 0;
		}
		// The shared request id goes into the f_requestid field, which the success path then
		// writes to the record.
		List<TaskField> taskFields = configTaskTuban.getTaskFields();
		for (TaskField taskField : taskFields) {
			if(taskField.f_fieldname.equals("f_requestid")){
				taskField.setValue(requestId);
				break;
			}
		}
		// 提交到服务器

		if(mProgressDialog== null){
			mProgressDialog = new ProgressDialog(mContext);
		}

		mProgressDialog.setTitle("请稍后...");
		mProgressDialog.show();
		// The registration loop runs inside an Observable composed with
		// RxJavaUtil.transformerToMain; both the success and the failure handler close the
		// progress dialog.
		Observable.create(new ObservableOnSubscribe<List<CloudService>>(){

			@Override
			public void subscribe(ObservableEmitter<List<CloudService>> e) throws Exception {
				boolean success = true;
				for (CloudService cloudService : cloudServices) {

					// 转成字符串
					String str_cloudServices = CloudUtil
							.changeNotArrayDateToJson(cloudService);
					// Services are registered one at a time. The first failure emits an error and
					// stops the loop, leaving the earlier services registered.
					m_bResult = mApp
							.getSurveyLogic()
							.addNewCloudQuery(cloudService.id,
									cloudService.nodeId,
									cloudService.requestId, cloudService.tag,
									cloudService.typeMark,
									cloudService.bh,
									str_cloudServices,
									cloudService.centerLon,
									cloudService.centerLat,
									CloudMod.valueOf(cloudService.mod),
									strCloudAreaCode, strLocationName,
									returnId, strErr);
					if (!m_bResult) {
						// 传递错误信息
						e.onError(new Throwable("新增云查询请求失败："
								+ strErr));
						success = false;
						break;
					}

					//获取行政区名称
					PubDef.CountyInfo countyInfo = new PubDef.CountyInfo();
					if (UserDbManager.getInstance(mContext)
							.getCountyNameByCode(strCloudAreaCode.toString(), countyInfo, strErr)) {
						cloudService.regionName = countyInfo.name;
					}

					cloudService.regionCode = strCloudAreaCode.toString();
					cloudService.locationName = strLocationName.toString();

					// 本地已存在同一记录时先删除
					if (CloudDbManager.getInstance(mContext)
							.isExistCloudId(cloudService.id, strErr)) {

						CloudDbManager.getInstance(mContext)
								.delCloudServiceFromDb(cloudService.id,
										strErr);
					}
					// From here on the service carries the id returned in returnId.
					cloudService.id = returnId.toString();

				}
				if(success){
					e.onNext(cloudServices);
					e.onComplete();
				}
			}
		}).compose(RxJavaUtil.transformerToMain()).subscribe(new Consumer<List<CloudService>>(){

			@Override
			public void accept(List<CloudService> cloudServices) throws Exception {
				// Every service is saved to the local cloud database with state 0, and the record
				// is then updated, which also stores the request id.
				for (CloudService cloudService : cloudServices) {
					cloudService.state = 0;
					// 保存到本地云查询库

					CloudDbManager
							.getInstance(mContext)
							.addNewCloudToDb(cloudService,
									strErr);

				}

				mProgressDialog.dismiss();


				if(!dataManager.updateData(configTaskTuban, " f_id =? ", new String[]{tuBanKeyValue.get("f_id")})){
					Log.e("haha", "accept: "+strErr  );
				}
				// A record in status 4 moves to status 5.
				if(tuBanKeyValue.get("f_status").equals("4")){
					tuBanKeyValue.put("f_status","5");
					for (TaskField taskField : configTaskTuban.getTaskFields()) {
						if(taskField.f_fieldname.equals("f_status")){
							taskField.setValue(5);
							break;
						}
					}
					 dataManager.updateData(configTaskTuban, " f_id =? ", new String[]{tuBanKeyValue.get("f_id")});
				}

				// Success advances the same way as the offline path, and also refreshes the detail
				// view's shape when this is not the last step.
				if(step==needStep){
					stepFinish();
				}else{
					step++;
					refreshStepView();
					refreshShape();
				}
			}
		}, new Consumer<Throwable>() {
			@Override
			public void accept(Throwable throwable) throws Exception {
				mProgressDialog.dismiss();

				// A rejection whose message mentions the permission range gets a dedicated hint.
				if(throwable.getMessage().contains("云查询权限范围")){
					ToastUtil.showMsgInCenterLongLager(mContext,"请在您所在的辖区权限范围内操作",Gravity.CENTER);
				}else{
					ToastUtil.showMsgLongTime(mContext, throwable.getMessage());
				}
				saveGalleryAndRefresh(configTaskTuban);
				if(step==needStep){
					stepFinish();
				}else{
					step++;
					refreshStepView();
					refreshShape();
				}
			}
		});

	}

	/*
              点6   点7
        点5              点0
       点4                点1
         点3         点2
	 */
	final void setConvexLine(List<MapPos> surrdingMapPos, float width, int index) {
		//点的个数一定要是8个
		double thansderWidth = 0;
		// Stretches edge index of the eight-vertex convex mould to width meters. One end of the
		// edge stays, the other moves along the edge to the new length, and neighbouring vertices
		// shift by the same amount so their edges keep direction and length. Example: a 20 m edge
		// set to 30 gives a ratio of 1.5 along that edge. Index 1 does nothing.
		double dx = 0;
		double dy = 0;
		double newx = 0;
		double newy = 0;
		MapPos newPos = null;
		switch (index) {
			// Vertex 0 stays; vertex 1 moves along 0->1 and vertex 2 follows it.
			case 0:
				//按宽度计算移动后的点位
				thansderWidth = width / Spatialcalculate.toMetersMapPos(surrdingMapPos.get(0), surrdingMapPos.get(1));

				dx = surrdingMapPos.get(1).getX() - surrdingMapPos.get(0).getX();
				dy = surrdingMapPos.get(1).getY() - surrdingMapPos.get(0).getY();
				newx = surrdingMapPos.get(0).getX() + dx * thansderWidth;
				newy = surrdingMapPos.get(0).getY() + dy * thansderWidth;
				newPos = new MapPos(newx, newy);
				//相邻点随之平移
				newx = newPos.getX() + (surrdingMapPos.get(2).getX() - surrdingMapPos.get(1).getX());
				newy = newPos.getY() + (surrdingMapPos.get(2).getY() - surrdingMapPos.get(1).getY());
				MapPos pos2 = new MapPos(newx, newy);
				updatePos(1, newPos);
				updatePos(2, pos2);
				break;
			case 1:
				break;
			// Vertex 3 stays; vertex 2 moves along 3->2 and vertex 1 follows it.
			case 2:
				//按宽度计算移动后的点位
				thansderWidth = width / Spatialcalculate.toMetersMapPos(surrdingMapPos.get(2), surrdingMapPos.get(3));

				dx = surrdingMapPos.get(2).getX() - surrdingMapPos.get(3).getX();
				dy = surrdingMapPos.get(2).getY() - surrdingMapPos.get(3).getY();
				newx = surrdingMapPos.get(3).getX() + dx * thansderWidth;
				newy = surrdingMapPos.get(3).getY() + dy * thansderWidth;
				newPos = new MapPos(newx, newy);
				//相邻点随之平移
				newx = newPos.getX() + (surrdingMapPos.get(1).getX() - surrdingMapPos.get(2).getX());
				newy = newPos.getY() + (surrdingMapPos.get(1).getY() - surrdingMapPos.get(2).getY());
				MapPos pos1 = new MapPos(newx, newy);

				updatePos(1, pos1);
				updatePos(2, newPos);
				break;
			// Vertex 4 stays; vertex 3 moves along 4->3 and vertex 2 follows it.
			case 3:
				//按宽度计算移动后的点位
				thansderWidth = width / Spatialcalculate.toMetersMapPos(surrdingMapPos.get(4), surrdingMapPos.get(3));

				dx = surrdingMapPos.get(3).getX() - surrdingMapPos.get(4).getX();
				dy = surrdingMapPos.get(3).getY() - surrdingMapPos.get(4).getY();
				newx = surrdingMapPos.get(4).getX() + dx * thansderWidth;
				newy = surrdingMapPos.get(4).getY() + dy * thansderWidth;
				newPos = new MapPos(newx, newy);
				//相邻点随之平移
				newx = newPos.getX() + (surrdingMapPos.get(2).getX() - surrdingMapPos.get(3).getX());
				newy = newPos.getY() + (surrdingMapPos.get(2).getY() - surrdingMapPos.get(3).getY());
				MapPos pos3 = new MapPos(newx, newy);

				updatePos(2, pos3);
				updatePos(3, newPos);
				break;
			// Vertex 4 stays; vertex 5 moves along 4->5 and vertex 6 follows it.
			case 4:
				//按宽度计算移动后的点位
				thansderWidth = width / Spatialcalculate.toMetersMapPos(surrdingMapPos.get(5), surrdingMapPos.get(4));

				dx = surrdingMapPos.get(5).getX() - surrdingMapPos.get(4).getX();
				dy = surrdingMapPos.get(5).getY() - surrdingMapPos.get(4).getY();
				newx = surrdingMapPos.get(4).getX() + dx * thansderWidth;
				newy = surrdingMapPos.get(4).getY() + dy * thansderWidth;
				newPos = new MapPos(newx, newy);
				//相邻点随之平移
				newx = newPos.getX() + (surrdingMapPos.get(6).getX() - surrdingMapPos.get(5).getX());
				newy = newPos.getY() + (surrdingMapPos.get(6).getY() - surrdingMapPos.get(5).getY());
				MapPos pos5 = new MapPos(newx, newy);
				updatePos(5, newPos);
				updatePos(6, pos5);
				break;
			// Vertex 6 stays; vertex 5 moves along 6->5 and vertices 2, 3 and 4 are translated
			// with it.
			case 5:
				//按宽度计算移动后的点位
				thansderWidth = width / Spatialcalculate.toMetersMapPos(surrdingMapPos.get(6), surrdingMapPos.get(5));

				dx = surrdingMapPos.get(5).getX() - surrdingMapPos.get(6).getX();
				dy = surrdingMapPos.get(5).getY() - surrdingMapPos.get(6).getY();
				newx = surrdingMapPos.get(6).getX() + dx * thansderWidth;
				newy = surrdingMapPos.get(6).getY() + dy * thansderWidth;
				newPos = new MapPos(newx, newy);
				//相邻点随之平移
				newx = newPos.getX() + (surrdingMapPos.get(4).getX() - surrdingMapPos.get(5).getX());
				newy = newPos.getY() + (surrdingMapPos.get(4).getY() - surrdingMapPos.get(5).getY());
				MapPos pos4 = new MapPos(newx, newy);

				newx = newPos.getX() + (surrdingMapPos.get(3).getX() - surrdingMapPos.get(5).getX());
				newy = newPos.getY() + (surrdingMapPos.get(3).getY() - surrdingMapPos.get(5).getY());
				pos3 = new MapPos(newx, newy);
				updatePos(2, new MapPos(newPos.getX() + (surrdingMapPos.get(2).getX() - surrdingMapPos.get(5).getX()), newPos.getY() + (surrdingMapPos.get(2).getY() - surrdingMapPos.get(5).getY())));
				updatePos(3, pos3);
				updatePos(4, pos4);
				updatePos(5, newPos);
				break;
			// Vertex 7 stays; vertex 6 moves along 7->6 and vertex 5 follows it.
			case 6:
				//按宽度计算移动后的点位
				thansderWidth = width / Spatialcalculate.toMetersMapPos(surrdingMapPos.get(6), surrdingMapPos.get(7));

				dx = surrdingMapPos.get(6).getX() - surrdingMapPos.get(7).getX();
				dy = surrdingMapPos.get(6).getY() - surrdingMapPos.get(7).getY();
				newx = surrdingMapPos.get(7).getX() + dx * thansderWidth;
				newy = surrdingMapPos.get(7).getY() + dy * thansderWidth;
				newPos = new MapPos(newx, newy);
				//相邻点随之平移
				newx = newPos.getX() + (surrdingMapPos.get(5).getX() - surrdingMapPos.get(6).getX());
				newy = newPos.getY() + (surrdingMapPos.get(5).getY() - surrdingMapPos.get(6).getY());
				pos5 = new MapPos(newx, newy);
				updatePos(5, pos5);
				updatePos(6, newPos);
				break;
			// Vertex 0 stays; vertex 7 moves along 0->7 and vertices 2 to 6 are translated with
			// it.
			case 7:
				//按宽度计算移动后的点位
				thansderWidth = width / Spatialcalculate.toMetersMapPos(surrdingMapPos.get(7), surrdingMapPos.get(0));

				dx = surrdingMapPos.get(7).getX() - surrdingMapPos.get(0).getX();
				dy = surrdingMapPos.get(7).getY() - surrdingMapPos.get(0).getY();
				newx = surrdingMapPos.get(0).getX() + dx * thansderWidth;
				newy = surrdingMapPos.get(0).getY() + dy * thansderWidth;
				newPos = new MapPos(newx, newy);
				//相邻点随之平移
				newx = newPos.getX() + (surrdingMapPos.get(6).getX() - surrdingMapPos.get(7).getX());
				newy = newPos.getY() + (surrdingMapPos.get(6).getY() - surrdingMapPos.get(7).getY());
				pos5 = new MapPos(newx, newy);

				newx = newPos.getX() + (surrdingMapPos.get(5).getX() - surrdingMapPos.get(7).getX());
				newy = newPos.getY() + (surrdingMapPos.get(5).getY() - surrdingMapPos.get(7).getY());
				pos4 = new MapPos(newx, newy);

				newx = newPos.getX() + (surrdingMapPos.get(4).getX() - surrdingMapPos.get(7).getX());
				newy = newPos.getY() + (surrdingMapPos.get(4).getY() - surrdingMapPos.get(7).getY());
				pos2 = new MapPos(newx, newy);

				newx = newPos.getX() + (surrdingMapPos.get(3).getX() - surrdingMapPos.get(7).getX());
				newy = newPos.getY() + (surrdingMapPos.get(3).getY() - surrdingMapPos.get(7).getY());
				pos3 = new MapPos(newx, newy);
				updatePos(2, new MapPos(newPos.getX() + (surrdingMapPos.get(2).getX() - surrdingMapPos.get(7).getX()), newPos.getY() + (surrdingMapPos.get(2).getY() - surrdingMapPos.get(7).getY())));
				updatePos(3, pos3);
				updatePos(4, pos2);
				updatePos(5, pos4);
				updatePos(6, pos5);
				updatePos(7, newPos);
				break;
		}

	}

	/**
	 * Same stretching for the six-vertex corner mould; only edge indices 2 to 5 are handled, and
	 * every target is computed from the positions as they were on entry.
	 */
	final void setCornerxLine(List<MapPos> surrdingMapPos, float width, int index) {

		double thansderWidth = 0;
		double dx = 0;
		double dy = 0;
		double newx = 0;
		double newy = 0;
		MapPos newPos = null;
		switch (index) {
			// Vertex 3 stays; vertex 2 moves along 3->2 and vertex 1 follows it.
			case 2:
				//按宽度计算移动后的点位
				thansderWidth = width / Spatialcalculate.toMetersMapPos(surrdingMapPos.get(2), surrdingMapPos.get(3));

				dx = surrdingMapPos.get(2).getX() - surrdingMapPos.get(3).getX();
				dy = surrdingMapPos.get(2).getY() - surrdingMapPos.get(3).getY();
				newx = surrdingMapPos.get(3).getX() + dx * thansderWidth;
				newy = surrdingMapPos.get(3).getY() + dy * thansderWidth;
				newPos = new MapPos(newx, newy);
				//相邻点随之平移
				newx = newPos.getX() + (surrdingMapPos.get(1).getX() - surrdingMapPos.get(2).getX());
				newy = newPos.getY() + (surrdingMapPos.get(1).getY() - surrdingMapPos.get(2).getY());
				MapPos pos1 = new MapPos(newx, newy);

				updatePos(1, pos1);
				updatePos(2, newPos);
				break;
			// Vertex 4 stays; vertex 3 moves along 4->3 and vertex 2 follows it.
			case 3:
				//按宽度计算移动后的点位
				thansderWidth = width / Spatialcalculate.toMetersMapPos(surrdingMapPos.get(3), surrdingMapPos.get(4));

				dx = surrdingMapPos.get(3).getX() - surrdingMapPos.get(4).getX();
				dy = surrdingMapPos.get(3).getY() - surrdingMapPos.get(4).getY();
				newx = surrdingMapPos.get(4).getX() + dx * thansderWidth;
				newy = surrdingMapPos.get(4).getY() + dy * thansderWidth;
				newPos = new MapPos(newx, newy);
				//相邻点随之平移
				newx = newPos.getX() + (surrdingMapPos.get(2).getX() - surrdingMapPos.get(3).getX());
				newy = newPos.getY() + (surrdingMapPos.get(2).getY() - surrdingMapPos.get(3).getY());
				MapPos pos2 = new MapPos(newx, newy);

				updatePos(2, pos2);
				updatePos(3, newPos);
				break;
			// Vertex 5 stays; vertex 4 moves along 5->4 and vertices 1 to 3 are translated with
			// it.
			case 4:
				//按宽度计算移动后的点位
				thansderWidth = width / Spatialcalculate.toMetersMapPos(surrdingMapPos.get(4), surrdingMapPos.get(5));

				dx = surrdingMapPos.get(4).getX() - surrdingMapPos.get(5).getX();
				dy = surrdingMapPos.get(4).getY() - surrdingMapPos.get(5).getY();
				newx = surrdingMapPos.get(5).getX() + dx * thansderWidth;
				newy = surrdingMapPos.get(5).getY() + dy * thansderWidth;
				newPos = new MapPos(newx, newy);
				//相邻点随之平移
				newx = newPos.getX() + (surrdingMapPos.get(3).getX() - surrdingMapPos.get(4).getX());
				newy = newPos.getY() + (surrdingMapPos.get(3).getY() - surrdingMapPos.get(4).getY());
				pos2 = new MapPos(newx, newy);

				newx = pos2.getX() + (surrdingMapPos.get(2).getX() - surrdingMapPos.get(3).getX());
				newy = pos2.getY() + (surrdingMapPos.get(2).getY() - surrdingMapPos.get(3).getY());
				MapPos pos3 = new MapPos(newx, newy);
				updatePos(1, new MapPos(pos3.getX() + (surrdingMapPos.get(1).getX() - surrdingMapPos.get(2).getX()), pos3.getY() + (surrdingMapPos.get(1).getY() - surrdingMapPos.get(2).getY())));
				updatePos(2, pos3);
				updatePos(3, pos2);
				updatePos(4, newPos);
				break;
			// Vertex 0 stays; vertex 5 moves along 0->5 and vertices 2 to 4 are translated with
			// it.
			case 5:
				//按宽度计算移动后的点位
				thansderWidth = width / Spatialcalculate.toMetersMapPos(surrdingMapPos.get(5), surrdingMapPos.get(0));

				dx = surrdingMapPos.get(5).getX() - surrdingMapPos.get(0).getX();
				dy = surrdingMapPos.get(5).getY() - surrdingMapPos.get(0).getY();
				newx = surrdingMapPos.get(0).getX() + dx * thansderWidth;
				newy = surrdingMapPos.get(0).getY() + dy * thansderWidth;
				newPos = new MapPos(newx, newy);
				//相邻点随之平移
				newx = newPos.getX() + (surrdingMapPos.get(4).getX() - surrdingMapPos.get(5).getX());
				newy = newPos.getY() + (surrdingMapPos.get(4).getY() - surrdingMapPos.get(5).getY());
				pos2 = new MapPos(newx, newy);

				newx = pos2.getX() + (surrdingMapPos.get(3).getX() - surrdingMapPos.get(4).getX());
				newy = pos2.getY() + (surrdingMapPos.get(3).getY() - surrdingMapPos.get(4).getY());
				pos3 = new MapPos(newx, newy);
				updatePos(2, new MapPos(pos3.getX() + (surrdingMapPos.get(2).getX() - surrdingMapPos.get(3).getX()), pos3.getY() + (surrdingMapPos.get(2).getY() - surrdingMapPos.get(3).getY())));
				updatePos(3, pos3);
				updatePos(4, pos2);
				updatePos(5, newPos);
				break;
		}

	}

    /**
     * Sets the drawing type. Point mode hides the drawing tools, clears the adjust toggles, and
     * centres the map on the current fix (or on the account's default center), warning when the
     * fix is more than 60 s old.
     */
    private void setData(int type) {
        mType = type;
        if (mType == TYPE_POINT) {
            plotAreaOperate.setVisibility(View.GONE);
            ToolView.setVisibility(View.GONE);

            // 绘制状态重置
            iv_adjust_point.setSelected(false);
            iv_adjust_len.setSelected(false);
            iv_adjust_angle.setSelected(false);
            iv_adjust_whole.setSelected(false);
            iv_rotate_whole.setSelected(false);
            iv_map_pan.setSelected(canPanMap);

            // 显示新样式中间绘制选点
            new_plot_point_center_iv.setVisibility(View.VISIBLE);

            if (myLocationOverlay == null) {
                myLocationOverlay = mApp.getMyLocationOverlay();
            }
            GeoPoint point = myLocationOverlay.getCurrentPoint();
            if (point == null || point.getLatitudeE6() == 0 || point.getLongitudeE6() == 0) {
                // 没有定位，取账号的默认定位
                if (mApp.getMyAccount() != null && mApp.getMyAccount().dCenterLon > 0 && mApp.getMyAccount().dCenterLat > 0) {
                    point = new GeoPoint((int) (mApp.getMyAccount().dCenterLat * 1e6), (int) (mApp.getMyAccount().dCenterLon * 1e6));
                    if (mApp.is_gcj02) {
                        point = GCJ02Util.gps84ToGcj02Geo(point);
                    }
                } else {
                    return;
                }
            } else {
                if (System.currentTimeMillis() - myLocationOverlay.getLastFixTime() > 60000L) {
                    ToastUtil.showMsg(mContext, "未获取到最新位置，请在开阔处重新定位！");
                }
                if (mApp.is_gcj02) {
                    point = GCJ02Util.gps84ToGcj02Geo(point);
                }
            }
            MapPos centerPoint = PubDef.getPosOnMapFromGeoPoint(m_proj, point);
            ((MainActivity) mContext).getMapView().setFocusPos(centerPoint, 0.5f);
        }
    }

    /**
     * Sets edge selectedIndex of the four-vertex rectangle to distance meters. One end moves along
     * the edge and the next vertex shifts by the same amount, so the shape stays rectangular. In
     * the addNewRectangle order (top-left, bottom-left, bottom-right, top-right) edge 0 is the
     * left side: vertex 1 moves and vertex 2 follows it.
     */
    final void setRectAngleLine(List<MapPos> list, float distance, int selectedIndex) {
        if (selectedIndex == 0) {
            double meters = Spatialcalculate.toMetersMapPos(list.get(0), list.get(1));
            double scale = distance / meters;

            double dx = list.get(1).getX() - list.get(0).getX();
            double dy = list.get(1).getY() - list.get(0).getY();

            MapPos mapPos = new MapPos(list.get(0).getX() + dx * scale, list.get(0).getY() + dy * scale);
            MapPos newPoint = new MapPos(mapPos.getX() + (list.get(2).getX() - list.get(1).getX()), mapPos.getY() + (list.get(2).getY() - list.get(1).getY()));
            updatePos(1, mapPos);
            updatePos(2, newPoint);
        } else if (selectedIndex == 1) {
            double meters = Spatialcalculate.toMetersMapPos(list.get(1), list.get(2));
            double scale = distance / meters;

            double dx = list.get(2).getX() - list.get(1).getX();
            double dy = list.get(2).getY() - list.get(1).getY();

            MapPos mapPos = new MapPos(list.get(1).getX() + dx * scale, list.get(1).getY() + dy * scale);
            MapPos newPoint = new MapPos(mapPos.getX() + (list.get(3).getX() - list.get(2).getX()), mapPos.getY() + (list.get(3).getY() - list.get(2).getY()));
            updatePos(2, mapPos);
            updatePos(3, newPoint);
        } else if (selectedIndex == 2) {
            double meters = Spatialcalculate.toMetersMapPos(list.get(2), list.get(3));
            double scale = distance / meters;

            double dx = list.get(2).getX() - list.get(3).getX();
            double dy = list.get(2).getY() - list.get(3).getY();

            MapPos mapPos = new MapPos(list.get(3).getX() + dx * scale, list.get(3).getY() + dy * scale);
            MapPos newPoint = new MapPos(mapPos.getX() + (list.get(1).getX() - list.get(2).getX()), mapPos.getY() + (list.get(1).getY() - list.get(2).getY()));
            updatePos(1, newPoint);
            updatePos(2, mapPos);
        } else if (selectedIndex == 3) {
            double meters = Spatialcalculate.toMetersMapPos(list.get(3), list.get(0));
            double scale = distance / meters;

            double dx = list.get(3).getX() - list.get(0).getX();
            double dy = list.get(3).getY() - list.get(0).getY();

            MapPos mapPos = new MapPos(list.get(0).getX() + dx * scale, list.get(0).getY() + dy * scale);
            MapPos newPoint = new MapPos(mapPos.getX() + (list.get(2).getX() - list.get(3).getX()), mapPos.getY() + (list.get(2).getY() - list.get(3).getY()));
            updatePos(2, newPoint);
            updatePos(3, mapPos);
        }
    }

    /**
     * 按输入的边长调整第 selectedIndex 条边，并平移相关的界址点
     */
    final void setSpillLine(List<MapPos> list, float distance, int selectedIndex) {
        // Edge 0 is handled like the rectangle's edge 0; edge 1 is left unchanged.
        if (selectedIndex == 0) {
            double meters = Spatialcalculate.toMetersMapPos(list.get(0), list.get(1));
            double scale = distance / meters;

            double dx = list.get(1).getX() - list.get(0).getX();
            double dy = list.get(1).getY() - list.get(0).getY();

            MapPos mapPos = new MapPos(list.get(0).getX() + dx * scale, list.get(0).getY() + dy * scale);
            MapPos newPoint = new MapPos(mapPos.getX() + (list.get(2).getX() - list.get(1).getX()), mapPos.getY() + (list.get(2).getY() - list.get(1).getY()));
            updatePos(1, mapPos);
            updatePos(2, newPoint);
        } else if (selectedIndex == 1) {
            return;
        } else if (selectedIndex == 2) {
            double meters = Spatialcalculate.toMetersMapPos(list.get(2), list.get(3));
            double scale = distance / meters;

            double dx = list.get(2).getX() - list.get(3).getX();
            double dy = list.get(2).getY() - list.get(3).getY();

            MapPos mapPos = new MapPos(list.get(0).getX() + dx * scale, list.get(0).getY() + dy * scale);
            MapPos newPoint = new MapPos(mapPos.getX() + (list.get(2).getX() - list.get(1).getX()), mapPos.getY() + (list.get(2).getY() - list.get(1).getY()));
            double innerLenth = Spatialcalculate.toMetersMapPos(list.get(4), list.get(5));
            double outLenth = Spatialcalculate.toMetersMapPos(mapPos, list.get(0));
            if (outLenth <= innerLenth) {
                ToastUtil.showMsg(mContext, "外边长不能小于内边长");
                return;
            }
            updatePos(1, mapPos);
            updatePos(2, newPoint);
        } else if (selectedIndex == 3) {
            double meters = Spatialcalculate.toMetersMapPos(list.get(4), list.get(3));
            double scale = distance / meters;

            double dx = list.get(3).getX() - list.get(4).getX();
            double dy = list.get(3).getY() - list.get(4).getY();

            MapPos mapPos = new MapPos(list.get(4).getX() + dx * scale, list.get(4).getY() + dy * scale);
            MapPos newPoint = new MapPos(mapPos.getX() + (list.get(2).getX() - list.get(3).getX()), mapPos.getY() + (list.get(2).getY() - list.get(3).getY()));
            updatePos(2, newPoint);
            updatePos(3, mapPos);
        } else if (selectedIndex == 4) {
            double meters = Spatialcalculate.toMetersMapPos(list.get(5), list.get(4));
            double scale = distance / meters;

            double dx = list.get(5).getX() - list.get(4).getX();
            double dy = list.get(5).getY() - list.get(4).getY();

            MapPos mapPos5 = new MapPos(dx * scale + list.get(4).getX(), list.get(4).getY() + dy * scale);
            MapPos mapPos6 = new MapPos(mapPos5.getX() + (list.get(6).getX() - list.get(5).getX()), mapPos5.getY() + (list.get(6).getY() - list.get(5).getY()));
            MapPos mapPos2 = new MapPos(list.get(1).getX() + (mapPos5.getX() - list.get(5).getX()), list.get(1).getY() + (mapPos5.getY() - list.get(5).getY()));
            MapPos mapPos3 = new MapPos(list.get(2).getX() + (mapPos5.getX() - list.get(5).getX()), list.get(2).getY() + (mapPos5.getY() - list.get(5).getY()));

            updatePos(1, mapPos2);
            updatePos(2, mapPos3);
            updatePos(5, mapPos5);
            updatePos(6, mapPos6);
        } else if (selectedIndex == 5) {
            double meters = Spatialcalculate.toMetersMapPos(list.get(6), list.get(5));
            double scale = distance / meters;

            double dx = list.get(5).getX() - list.get(6).getX();
            double dy = list.get(5).getY() - list.get(6).getY();

            MapPos mapPos = new MapPos(list.get(6).getX() + dx * scale, list.get(6).getY() + dy * scale);
            MapPos newPoint = new MapPos(mapPos.getX() + (list.get(4).getX() - list.get(5).getX()), mapPos.getY() + (list.get(4).getY() - list.get(5).getY()));
            MapPos mapPos2 = new MapPos(mapPos.getX() + (list.get(3).getX() - list.get(5).getX()), mapPos.getY() + (list.get(3).getY() - list.get(5).getY()));
            MapPos mapPos3 = new MapPos(mapPos.getX() + (list.get(2).getX() - list.get(5).getX()), mapPos.getY() + (list.get(2).getY() - list.get(5).getY()));

            updatePos(2, mapPos3);
            updatePos(3, mapPos2);
            updatePos(4, newPoint);
            updatePos(5, mapPos);
        } else if (selectedIndex == 6) {
            double meters = Spatialcalculate.toMetersMapPos(list.get(7), list.get(6));
            double scale = distance / meters;

            double dx = list.get(6).getX() - list.get(7).getX();
            double dy = list.get(6).getY() - list.get(7).getY();

            MapPos mapPos = new MapPos(list.get(7).getX() + dx * scale, list.get(7).getY() + dy * scale);
            MapPos newPoint = new MapPos(mapPos.getX() + (list.get(5).getX() - list.get(6).getX()), mapPos.getY() + (list.get(5).getY() - list.get(6).getY()));
            MapPos mapPos2 = new MapPos(list.get(1).getX() + (newPoint.getX() - list.get(5).getX()), list.get(1).getY() + (newPoint.getY() - list.get(5).getY()));
            MapPos mapPos3 = new MapPos(list.get(2).getX() + (newPoint.getX() - list.get(5).getX()), list.get(2).getY() + (newPoint.getY() - list.get(5).getY()));

            updatePos(1, mapPos2);
            updatePos(2, mapPos3);
            updatePos(5, newPoint);
            updatePos(6, mapPos);
        } else if (selectedIndex == 7) {
            double meters = Spatialcalculate.toMetersMapPos(list.get(7), list.get(0));
            double scale = distance / meters;

            double dx = list.get(7).getX() - list.get(0).getX();
            double dy = list.get(7).getY() - list.get(0).getY();

            MapPos mapPos = new MapPos(list.get(0).getX() + dx * scale, list.get(0).getY() + dy * scale);
            MapPos newPoint = new MapPos(mapPos.getX() + (list.get(6).getX() - list.get(7).getX()), mapPos.getY() + (list.get(6).getY() - list.get(7).getY()));
            MapPos mapPos2 = new MapPos(mapPos.getX() + (list.get(5).getX() - list.get(7).getX()), mapPos.getY() + (list.get(5).getY() - list.get(7).getY()));
            MapPos mapPos3 = new MapPos(mapPos.getX() + (list.get(4).getX() - list.get(7).getX()), mapPos.getY() + (list.get(4).getY() - list.get(7).getY()));
            MapPos mapPos4 = new MapPos(mapPos.getX() + (list.get(3).getX() - list.get(7).getX()), mapPos.getY() + (list.get(3).getY() - list.get(7).getY()));
            MapPos mapPos5 = new MapPos(mapPos.getX() + (list.get(2).getX() - list.get(7).getX()), mapPos.getY() + (list.get(2).getY() - list.get(7).getY()));

            updatePos(2, mapPos5);
            updatePos(3, mapPos4);
            updatePos(4, mapPos3);
            updatePos(5, mapPos2);
            updatePos(6, newPoint);
            updatePos(7, mapPos);
        }
    }

    /**
     * Step-3 form with the area and one length per edge. Confirming stores the edited area, and
     * the lengths as JSON, then finishes. Every dismissal steps back one step, including the one
     * triggered on confirm.
     */
    private void showInfoPop() {
        List<JZDMeasuerBean> infos = getJzdBeans();

        if (infoPop == null) {
            infoPop = new InfoPopup(mContext, mPlotAreaLayout);
        }
        infoPop.setData(mj, infos);
        infoPop.showAtLocation(mPlotAreaLayout, Gravity.BOTTOM, 0, 0);
        infoPop.setOnInfoConfirmedListener(new InfoPopup.OnInfoConfirmedListener() {
            @Override
            public void onInfoConfirmed(String area, List<JZDMeasuerBean> infos) {
                if (infoPop != null) {
                    infoPop.dismiss();
                }

                ConfigGzlqPlotScreenShotMgr.this.mj = area;
                kzxx = JSON.toJSONString(infos);

                stepFinish();
            }
        });

        infoPop.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                step--;
                refreshStepView();
            }
        });
    }

    /**
     * 显示切换图层view
     */
    private void showPopLayer(View view) {
        // Layer switch popup below the layer button, shifted 136 dp to the left. A background
        // drawable is set so that the outside-touch setting can dismiss it.
        View popView = LayoutInflater.from(mContext).inflate(R.layout.layersswitch_layout, null);
        PopupWindow popupWindow = new PopupWindow(popView, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, true);
        initLayerSwitch(popupWindow, popView);
        popupWindow.setTouchable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        // 设置点击窗口外边窗口消失
        popupWindow.setOutsideTouchable(true);
        popupWindow.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });
        popupWindow.setAnimationStyle(R.style.AnimationAlpha);

        popupWindow.showAsDropDown(view, DensityUtil.dip2px(mContext, -136), 0);
    }

    /**
     * 采集完成
     */
    private void stepFinish() {
        // Pushes the final values to the detail view and closes the screen.
        String shape = isShape1 ? tuBanKeyValue.get("f_shape1") : tuBanKeyValue.get("f_shape");
        mUiMgr.getConfigTaskTubanNewDetailMgr2().refreshGzlqLayerDatas(StringUtil.getDouble(tuBanKeyValue.get("f_lon"), 0),
                StringUtil.getDouble(tuBanKeyValue.get("f_lat"), 0),
                shape, xzqdmBuf.toString(), xzqmcBuf.toString(), xzqdmSysBuf.toString(), mj, kzxx);
        mUiMgr.getConfigTaskTubanNewDetailMgr2().refreshNavIcon();
        mUiMgr.getConfigTaskTubanNewDetailMgr2().resetCloudIcon();
        backBtnClick();
    }

    /**
     * Same as stepFinish; used when hasZs lets the flow end with nothing drawn.
     */
    private void stepFinishWithoutDraw() {
        String shape = isShape1 ? tuBanKeyValue.get("f_shape1") : tuBanKeyValue.get("f_shape");
        mUiMgr.getConfigTaskTubanNewDetailMgr2().refreshGzlqLayerDatas(StringUtil.getDouble(tuBanKeyValue.get("f_lon"), 0),
                StringUtil.getDouble(tuBanKeyValue.get("f_lat"), 0),
                shape, xzqdmBuf.toString(), xzqmcBuf.toString(), xzqdmSysBuf.toString(), mj, kzxx);
        mUiMgr.getConfigTaskTubanNewDetailMgr2().refreshNavIcon();
        mUiMgr.getConfigTaskTubanNewDetailMgr2().resetCloudIcon();
        backBtnClick();
    }

    /**
     * 反转界址点顺序，并重排线、距离和角度标注
     */
    private void turnDirection() {
        // Reverses the order of the drawing's vertices, realigns everything else to it, and flips
        // the angle direction. Only the drawing changes; saved polygons keep their order.
        isAngleClockWise = !isAngleClockWise;

        CollectionUtil.reverse(m_pointList);
        CollectionUtil.reverse(m_points);
        if (m_points != null && m_points.size() > 1) {
            m_points.get(0).setStyle(pointStyle);
            m_points.get(m_points.size() - 1).setStyle(lastPointStyle);
        }

        // Vertex labels are rebuilt so that T1 is again the first vertex.
        for (Text text : m_tps_point) {
            m_vdsLine.remove(text);
        }
        m_tps_point.clear();

        for (int j = 0; j < m_pointList.size(); j++) {
            Text text = getTextPoint(m_pointList.get(j), j + 1);
            m_tps_point.add(text);
            m_vdsLine.add(text);
        }

        // The open edges are taken in reverse with their endpoints swapped, and the closing edge
        // stays last. With vertices 0..3, the old edges 0-1, 1-2, 2-3, 3-0 become 3-2, 2-1, 1-0,
        // 0-3, matching the reversed list.
        if (CollectionUtil.isNotEmpty(m_lines) && m_lines.size() > 1) {
            List<Line> list = new ArrayList<>();
            for (int i = m_lines.size() - 2; i >= 0; i--) {
                list.add(m_lines.get(i));
            }
            list.add(m_lines.get(m_lines.size() - 1));
            m_lines.clear();
            m_lines.addAll(list);
        }
        if (CollectionUtil.isNotEmpty(m_lines)) {
            for (int i = 0; i < m_lines.size(); i++) {
                Line line = m_lines.get(i);
                MapPosVector oldVector = line.getPoses();
                for (int j = 0; j < oldVector.size(); j++) {
                    Log.i("haha", "turnDirection: old " + oldVector.get(j).toString());
                }

                if (oldVector.size() > 1) {
                    MapPosVector mapPosVector = new MapPosVector();
                    for (int j = (int) (oldVector.size() - 1); j >= 0; j--) {
                        mapPosVector.add(oldVector.get(j));
                    }
                    line.setPoses(mapPosVector);
                }

                MapPosVector newVector = line.getPoses();
                for (int j = 0; j < newVector.size(); j++) {
                    Log.i("haha", "turnDirection: new " + newVector.get(j).toString());
                }

                line.setMetaDataElement("key_line_index", new Variant(i));
            }
        }

        if (CollectionUtil.isNotEmpty(m_texts_dist) && m_texts_dist.size() > 1) {
            List<Text> list = new ArrayList<>();
            for (int i = m_texts_dist.size() - 2; i >= 0; i--) {
                list.add(m_texts_dist.get(i));
            }
            list.add(m_texts_dist.get(m_texts_dist.size() - 1));
            m_texts_dist.clear();
            m_texts_dist.addAll(list);
        }
        Log.i("haha", "turnDirection: dist text " + m_texts_dist.size());

        if (CollectionUtil.isNotEmpty(m_texts_dist)) {
            for (int i = 0; i < m_texts_dist.size(); i++) {
                m_texts_dist.get(i).setMetaDataElement("key_dist_index", new Variant(i));
            }
        }

        // Angle labels are reordered the same way: old labels n-3 down to 0 first, then n-1 and
        // n-2, so label k again sits at vertex k+1 of the reversed list.
        if (CollectionUtil.isNotEmpty(m_texts_angle) && m_texts_angle.size() > 1) {
            List<Text> list = new ArrayList<>();
            for (int i = m_texts_angle.size() - 3; i >= 0; i--) {
                list.add(m_texts_angle.get(i));
            }
            list.add(m_texts_angle.get(m_texts_angle.size() - 1));
            list.add(m_texts_angle.get(m_texts_angle.size() - 2));
            m_texts_angle.clear();
            m_texts_angle.addAll(list);
        }
        Log.i("haha", "turnDirection: angle text " + m_texts_angle.size());

        if (CollectionUtil.isNotEmpty(m_texts_angle)) {
            for (int i = 0; i < m_texts_angle.size(); i++) {
                m_texts_angle.get(i).setMetaDataElement("key_angle_index", new Variant(i));
            }
        }
    }

    /**
     * Redraws a saved polygon from its position list; saved polygons have no vertex labels.
     */
    private void updateAllPos(GWMultiPolygon multiPolygon) {
        if (multiPolygon == null) {
            return;
        }
        updateAllPos(multiPolygon.getPosList(), multiPolygon.getPoints(), null, multiPolygon.getLines(), multiPolygon.getDistTexts(), multiPolygon.getAngleTexts(), multiPolygon.getPolygon(), multiPolygon.getAreaTx(), multiPolygon.getDelelteMarker());
    }

    /**
     * Rewrites the positions of every element of one shape from posList: markers, optional vertex
     * labels, edges and distance labels, fill, area label, delete marker and angle labels. Line i
     * runs from vertex i to vertex i+1, the last one wrapping to vertex 0.
     */
    private void updateAllPos(List<MapPos> posList, List<Point> points, List<Text> tps_point, List<Line> lines, List<Text> texts_dist, List<Text> texts_angle, Polygon polygon, Text text, Marker marker) {
        int i;
        for (i = 0; i < posList.size(); i++) {
            points.get(i).setPos(PubDef.getPosOnMapFrom84(this.m_proj, posList.get(i)));
            if (tps_point != null) {
                tps_point.get(i).setPos(PubDef.getPosOnMapFrom84(this.m_proj, posList.get(i)));
                tps_point.get(i).setStyle(getTextPointStyle(posList.get(i)));
            }
        }
        if (posList.size() >= 2) {
            i = 0;
            while (i < lines.size()) {
                double line_length = lines.get(i).getMetaDataElement("key_line_length").getDouble();
                MapPosVector mapPosVector = lines.get(i).getPoses();
                mapPosVector.set(0, PubDef.getPosOnMapFrom84(this.m_proj, posList.get(i)));
                mapPosVector.set(1, PubDef.getPosOnMapFrom84(this.m_proj, posList.get((i + 1) % posList.size())));
                lines.get(i).setPoses(mapPosVector);
                // Distance labels keep showing a stored fixed length when there is one, and
                // otherwise the newly measured length.
                if (texts_dist != null) {
                    MapPos distTextPos84 = getDistTextPos84(PubDef.getPos84FromPosOnMap(this.m_proj, mapPosVector.get(0)), PubDef.getPos84FromPosOnMap(this.m_proj, mapPosVector.get(1)));
                    texts_dist.get(i).setPos(PubDef.getPosOnMapFrom84(this.m_proj, distTextPos84));
                    if (line_length > 0.0d) {
                        texts_dist.get(i).setText(getDistTextStr(PubDef.getPos84FromPosOnMap(this.m_proj, mapPosVector.get(0)), PubDef.getPos84FromPosOnMap(this.m_proj, mapPosVector.get(1)), (float) line_length));
                    } else {
                        texts_dist.get(i).setText(getDistTextStr(PubDef.getPos84FromPosOnMap(this.m_proj, mapPosVector.get(0)), PubDef.getPos84FromPosOnMap(this.m_proj, mapPosVector.get(1))));
                    }
                    texts_dist.get(i).setStyle(getDistTextStyle(PubDef.getPos84FromPosOnMap(this.m_proj, mapPosVector.get(0)), PubDef.getPos84FromPosOnMap(this.m_proj, mapPosVector.get(1))));
                }
                i++;
            }
        }
        if (posList.size() >= 3) {
            if (polygon != null) {
                MapPosVector mapPosVector2 = new MapPosVector();
                for (MapPos next : posList) {
                    mapPosVector2.add(PubDef.getPosOnMapFrom84(this.m_proj, next));
                }
                polygon.setPoses(mapPosVector2);
            }
            if (text != null) {
                text.setPos(PubDef.getPosOnMapFrom84(this.m_proj, getAreaTextPos(posList)));
                text.setText(getAreaTextStr(posList));
            }
            if (marker != null) {
                marker.setPos(PubDef.getPosOnMapFrom84(this.m_proj, getAreaTextPos(posList)));
            }
            // Angle label i sits at vertex i+1, between vertices i and i+2. A stored positive
            // angle replaces the measured value in the text.
            if (texts_angle != null) {
                i = 0;
                while (i < texts_angle.size()) {
                    double line_length2 = texts_angle.get(i).getMetaDataElement("key_angle_value").getDouble();
                    MapPos mapPos = posList.get(i);
                    MapPos mapPos1 = posList.get((i + 1) % posList.size());
                    MapPos mapPos2 = posList.get((i + 2) % posList.size());
                    EPSG4326 epsg4326 = new EPSG4326();
                    texts_angle.get(i).setPos(PubDef.getPosOnMapFrom84(this.m_proj, getAngleTextPos84(epsg4326, mapPos1, mapPos, mapPos2, this.isAngleClockWise)));
                    double angleInDegree = com.garralin.cloudquery_leader.app.Spatialcalculate.getAngleInDegree(epsg4326, mapPos1, mapPos, mapPos2);
                    NumberFormat decimalFormat = new DecimalFormat("##0.00");
                    String angleLabel = decimalFormat.format(angleInDegree) + "°";
                    if (line_length2 > 0.0d) {
                        angleLabel = decimalFormat.format(line_length2) + "°";
                    }
                    texts_angle.get(i).setText(angleLabel);
                    double orientationInDegree = com.garralin.cloudquery_leader.app.Spatialcalculate.getOrientationInDegree(epsg4326, mapPos1, mapPos);
                    // The anchor follows the bisector bearing, bucketed like getAngleText; for
                    // example, 200 degrees anchors the label at (1, 1).
                    double d = this.isAngleClockWise ? orientationInDegree + (angleInDegree / 2.0d) : (360.0d - (angleInDegree / 2.0d)) + orientationInDegree;
                    double d2 = d % 360.0d;
                    // Place the label on the side of the vertex the bisector points to
                    if (d2 > 345.0d || d2 <= 15.0d) {
                        this.angleTextStyleBuilder.setAnchorPointX(0.0f);
                        this.angleTextStyleBuilder.setAnchorPointY(-1.0f);
                    } else if (d2 <= 75.0d) {
                        this.angleTextStyleBuilder.setAnchorPointX(-1.0f);
                        this.angleTextStyleBuilder.setAnchorPointY(-1.0f);
                    } else if (d2 <= 105.0d) {
                        this.angleTextStyleBuilder.setAnchorPointX(-1.0f);
                        this.angleTextStyleBuilder.setAnchorPointY(0.0f);
                    } else if (d2 <= 165.0d) {
                        this.angleTextStyleBuilder.setAnchorPointX(-1.0f);
                        this.angleTextStyleBuilder.setAnchorPointY(1.0f);
                    } else if (d2 <= 195.0d) {
                        this.angleTextStyleBuilder.setAnchorPointX(0.0f);
                        this.angleTextStyleBuilder.setAnchorPointY(1.0f);
                    } else if (d2 <= 255.0d) {
                        this.angleTextStyleBuilder.setAnchorPointX(1.0f);
                        this.angleTextStyleBuilder.setAnchorPointY(1.0f);
                    } else {
                        this.angleTextStyleBuilder.setAnchorPointX(1.0f);
                        if (d2 <= 285.0d) {
                            this.angleTextStyleBuilder.setAnchorPointY(0.0f);
                        } else {
                            this.angleTextStyleBuilder.setAnchorPointY(-1.0f);
                        }
                    }
                    texts_angle.get(i).setStyle(this.angleTextStyleBuilder.buildStyle());
                    i++;
                }
            }
        }
    }

    /**
     * Replaces angle label i (at vertex i+1) with a freshly measured one, carrying over its index
     * and polygon id; any typed angle on the old label is dropped.
     */
    private void updateAngle(int i, List<MapPos> posList, List<Text> angleTexts) {
        if (posList != null && angleTexts != null && posList.size() > i && angleTexts.size() > i) {
            MapPos mapPos = posList.get(i);
            MapPos mapPos2 = posList.get((i + 1) % posList.size());
            MapPos mapPos3 = posList.get((i + 2) % posList.size());
            EPSG4326 epsg4326 = new EPSG4326();
            VectorElement angleText = getAngleText(epsg4326, mapPos2, mapPos, mapPos3, i);
            angleText.setMetaDataElement("key_angle_index", angleTexts.get(i).getMetaDataElement("key_angle_index"));
            angleText.setMetaDataElement("key_polygon_id", angleTexts.get(i).getMetaDataElement("key_polygon_id"));
            this.m_vdsLine.remove(angleTexts.get(i));
            ((List) angleTexts).set(i, angleText);
            this.m_vdsLine.add(angleTexts.get(i));
        }
    }

    /**
     * Redraws the drawing, including its vertex labels; the drawing has no delete marker.
     */
    private void updateCurrentAllPos() {
        updateAllPos(this.m_pointList, this.m_points, this.m_tps_point, this.m_lines, this.m_texts_dist, this.m_texts_angle, this.m_polygon, this.m_text_area, null);
    }

    /**
     * moveStart true moves the line's start to vertex i, and false moves its end to vertex i+1. The
     * distance label is always recomputed from the endpoints.
     */
    private void updateLineAndDist(int i, boolean moveStart, List<MapPos> posList, List<Line> lines, List<Text> distTexts) {
        if (posList != null && lines != null && lines.size() > i) {
            MapPosVector poses = lines.get(i).getPoses();
            if (moveStart) {
                if (iv_adjust_len.isSelected()) {
                    MapPos at = poses.get(0);
                    MapPos at2 = poses.get(1);
                    GeoPoint p1 = PubDef.getGeoPointFromPosOnMap(this.m_proj, at);
                    GeoPoint p2 = PubDef.getGeoPointFromPosOnMap(this.m_proj, at2);
                    float length1 = com.garralin.cloudquery_leader.app.Spatialcalculate.toMetersComplete(p1, p2);
                    MapPos mapPos = PubDef.getPosOnMapFrom84(m_proj, posList.get(i));
                    float length2 = com.garralin.cloudquery_leader.app.Spatialcalculate.toMetersComplete(PubDef.getGeoPointFromPosOnMap(this.m_proj, mapPos), p2);
                    Log.i("haha", "updateLineAndDist: " + length1 + ", " + length2 + ", " + (length2 - length1));
                }
                poses.set(0, PubDef.getPosOnMapFrom84(this.m_proj, posList.get(i)));
            } else {
                // The end of edge i is vertex i+1, wrapping to vertex 0 for the closing edge.
                poses.set(1, PubDef.getPosOnMapFrom84(this.m_proj, posList.get((i + 1) % posList.size())));
            }
            lines.get(i).setPoses(poses);
            if (distTexts != null && distTexts.size() > i) {
                MapPos distTextPos84 = getDistTextPos84(PubDef.getPos84FromPosOnMap(this.m_proj, poses.get(0)), PubDef.getPos84FromPosOnMap(this.m_proj, poses.get(1)));
                distTexts.get(i).setPos(PubDef.getPosOnMapFrom84(this.m_proj, distTextPos84));
                distTexts.get(i).setText(getDistTextStr(PubDef.getPos84FromPosOnMap(this.m_proj, poses.get(0)), PubDef.getPos84FromPosOnMap(this.m_proj, poses.get(1))));
            }
        }
    }

    /**
     * Moves vertex i with the overlap checks and without the follow-up dialog.
     */
    final void updatePos(int i, MapPos mapPos) {
        updatePos(i, mapPos, false);
    }

    /**
     * Moves vertex i of the drawing, or of the saved polygon under polygonKey when POINTIN is
     * POINT_IN_POLYGONS, after checking the change. A refused move leaves everything unchanged and
     * sets isCover or isIllegal. adjustLastPos opens the length/angle dialog after a successful
     * move.
     */
    private void updatePos(int i, MapPos mapPos, boolean adjustLastPos) {
        MapPos mapPos2 = mapPos;
        // Rounds to seven decimals, the same way clickMap does.
        mapPos = new MapPos(StringUtil.getDouble(String.format(Locale.getDefault(), "%.7f", new Object[]{Double.valueOf(mapPos2.getX())}), mapPos2.getX()), StringUtil.getDouble(String.format(Locale.getDefault(), "%.7f", new Object[]{Double.valueOf(mapPos2.getY())}), mapPos2.getY()));
        this.isCover = false;
        this.isIllegal = false;
        List<MapPos> posList;
        int j;
        List<Point> points;
        List<Text> pointTexts = null;
        List<Line> lines;
        List<Text> distTexts;
        List<Text> angleTexts;
        Polygon polygon;
        Text text;
        Billboard billboard;
        int pointIn = this.POINTIN;
        if (pointIn == POINT_IN_POLYGONS) {
            GWMultiPolygon editedPolygon = this.polygons.get(this.polygonKey);
            posList = editedPolygon.getPosList();
            points = editedPolygon.getPoints();
            lines = editedPolygon.getLines();
            distTexts = editedPolygon.getDistTexts();
            angleTexts = editedPolygon.getAngleTexts();
            polygon = editedPolygon.getPolygon();
            text = editedPolygon.getAreaTx();
            billboard = editedPolygon.getDelelteMarker();
        } else {
            posList = this.m_pointList;
            points = this.m_points;
            pointTexts = this.m_tps_point;
            lines = this.m_lines;
            distTexts = this.m_texts_dist;
            angleTexts = this.m_texts_angle;
            polygon = this.m_polygon;
            text = this.m_text_area;
            billboard = null;
        }
        Text text2 = text;
        // Candidate ring: the edited list with vertex i replaced, used for the checks before
        // anything changes.
        List<MapPos> candidateRing = new ArrayList<>();
        for (j = 0; j < posList.size(); j++) {
            if (j == i) {
                candidateRing.add(mapPos);
            } else {
                candidateRing.add(posList.get(j));
            }
        }
        // Editing the drawing, which also happens with no selection, as moulds and long-press
        // drawing do: the candidate must stay clear of every saved polygon.
        if ((pointIn == POINT_IN_POINTLIST || pointIn == DEFAULT) && this.polygons != null && this.polygons.size() > 0) {
            for (Map.Entry<String, GWMultiPolygon> next2 : this.polygons.entrySet()) {
                boolean isUpdatePosLegal = isUpdatePosLegal(i, mapPos, next2.getValue(), candidateRing);
                this.isCover = !isUpdatePosLegal;
                if (!isUpdatePosLegal) {
                    ThreadUtil.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtil.showMsg(mContext, "绘制的多边形相交");
                        }
                    });
                    return;
                }
            }
        } else if (pointIn == POINT_IN_POLYGONS && this.polygons != null) {
            if (this.polygons.size() > 1) {
                for (Map.Entry<String, GWMultiPolygon> next3 : this.polygons.entrySet()) {
                    GWMultiPolygon value = next3.getValue();
                    if (!value.equals(this.polygons.get(this.polygonKey))) {
                        boolean isUpdatePosLegal2 = isUpdatePosLegal(i, mapPos, value, posList);
                        this.isCover = !isUpdatePosLegal2;
                        if (!isUpdatePosLegal2) {
                            ThreadUtil.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    ToastUtil.showMsg(mContext, "绘制的多边形相交");
                                }
                            });
                            return;
                        }
                    }
                }
            }
            boolean isLegal = GeoCheckUtil.isLegal(this.m_pointList, candidateRing);
            this.isCover = !isLegal;
            if (!isLegal) {
                ThreadUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtil.showMsg(mContext, "绘制的多边形相交");
                    }
                });
                return;
            }
            boolean isNonIntersectingToEnd = MissionUtil.isNonIntersectingToEnd(candidateRing);
            this.isIllegal = !isNonIntersectingToEnd;
            if (!isNonIntersectingToEnd) {
                ThreadUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtil.showMsg(mContext, "绘制的多边形不合法");
                    }
                });
                this.isIllegal = true;
                return;
            }
        }
        posList.set(i, mapPos);
        points.get(i).setPos(PubDef.getPosOnMapFrom84(this.m_proj, mapPos));
        if (CollectionUtil.isNotEmpty(pointTexts)) {
            pointTexts.get(i).setPos(PubDef.getPosOnMapFrom84(this.m_proj, mapPos));
            pointTexts.get(i).setStyle(getTextPointStyle(mapPos));
        }
        // Two edges meet at vertex i: edge i starts there and edge i-1 ends there. Example with
        // five vertices and i = 0: edge 0's start and closing edge 4's end move. With two vertices
        // there is only edge 0, whose start or end moves depending on i.
        if (posList.size() >= 2) {
            int lineIndex;
            boolean lineStartMoves;
            if (posList.size() != 2) {
                updateLineAndDist(i, true, posList, lines, distTexts);
                lineIndex = (((i - 1) + posList.size()) % posList.size());
                lineStartMoves = false;
            } else {
                lineIndex = 0;
                lineStartMoves = i == 0;
            }
            updateLineAndDist(lineIndex, lineStartMoves, posList, lines, distTexts);
        }
        if (posList.size() >= 3) {
            MapPosVector mapPosVector = new MapPosVector();
            for (MapPos next4 : posList) {
                mapPosVector.add(PubDef.getPosOnMapFrom84(this.m_proj, next4));
            }
            polygon.setPoses(mapPosVector);
            text2.setPos(PubDef.getPosOnMapFrom84(this.m_proj, getAreaTextPos(posList)));
            text2.setText(getAreaTextStr(posList));
            if (billboard != null) {
                billboard.setPos(PubDef.getPosOnMapFrom84(this.m_proj, getAreaTextPos(posList)));
            }
            // Three angles change, at vertices i-1, i and i+1; these are labels i-2, i-1 and i.
            // Example with five vertices and i = 0: labels 3, 4 and 0.
            if (CollectionUtil.isNotEmpty(angleTexts)) {
                updateAngle(((i - 2) + posList.size()) % posList.size(), posList, angleTexts);
                updateAngle(((i - 1) + posList.size()) % posList.size(), posList, angleTexts);
                updateAngle(i, posList, angleTexts);
            }
        }
        // Asks the map view to redraw.
        this.mMapView.invalidate();
        if (adjustLastPos) {
            inputToAdjustLastPos();
        }
    }

    /**
     * Fits the positions into the screen between the status bar and 90 dp above the bottom edge,
     * without animation.
     */
    private void zoomToBound(List<MapPos> list) {
        ArrayList<GeoPoint> geoPointList = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            geoPointList.add(PubDef.MapPos84ToGeoPoint(list.get(i)));
        }
        MapBounds mapBounds = MapUtil.getMapBounds(this.m_proj, geoPointList);
        ScreenPos screenPos = new ScreenPos(0.0f, (float) DensityUtil.getStatusBarHeight(this.mContext));
        ScreenPos screenPos2 = new ScreenPos((float) DensityUtil.getScreenWidth(this.mContext), (float) (DensityUtil.getScreenHeight(this.mContext) - DensityUtil.dip2px(this.mContext, 90.0f)));
        this.mMapView.moveToFitBounds(mapBounds, new ScreenBounds(screenPos, screenPos2), false, 0.0f);
    }

    /**
     * Reuses the layout when it is already in the container; otherwise inflates it on first use
     * and adds it at full size.
     */
    @Override
    protected void addLayout() {
        if (ViewUtil.checkViewAdded(this.mUiContainer, this.mPlotAreaLayout)) {
            this.mPlotAreaLayout.setVisibility(View.VISIBLE);
            return;
        }
        if (this.mPlotAreaLayout == null) {
            initUI();
        }
        this.mUiContainer.addView(this.mPlotAreaLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * Tears the screen down before leaving. If the page underneath is a
     * ConfigTaskTubanNewDetailMgr, that page refocuses on the shape.
     */
    @Override
    public void backBtnClick() {
        destroyLayout();
        ((MainActivity) this.mContext).setLayoutVisibility(false, false, false, false, false, false, false, false, false, false);
        super.backBtnClick();
        if (mUiMgr.getPages().size() != 0) {
            List<BaseLayout> layouts = mUiMgr.getPages();
            if (layouts.get(layouts.size() - 1) instanceof ConfigTaskTubanNewDetailMgr) {
                mUiMgr.getConfigTaskTubanNewDetailMgr().focusAndZoomToShapeWithoutMedia();
            }
        }
    }

    /**
     * Removes the layout and all four layers and drops the drawing state. The map's touch listener
     * is replaced with one that passes every touch to the map, so gestures work normally again.
     * setData must run again before another drawing session.
     */
    @Override
    public void destroyLayout() {

        if (mPlotAreaLayout != null) {
            mUiContainer.removeView(mPlotAreaLayout);
            mPlotAreaLayout = null;
        }

        if (mNewPolygonOverlay != null) {
            mNewPolygonOverlay.setClickEnabled(false);
            mNewPolygonOverlay = null;
        }

        m_pointList = null;
        m_points = null;
        m_lines=null;
        m_texts_dist=null;
        m_tps_point=null;
        m_texts_angle=null;

        m_polygon = null;
        m_text_area = null;
        centerMarker = null;
        centerPos = null;


        iv_adjust_point.setSelected(false);
        selectPosIndex = -1;
        selectPoint = null;
        selectMapPos = null;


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

        if (polygons != null) {
            polygons.clear();
        }

        ((MainActivity) mContext).getMapView().setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });

        infoPop = null;
    }

    /**
     * Hides the screen but keeps its data: the layers leave the map while their sources stay, and
     * the focus and zoom are saved for showLayoutFromStack.
     */
    @Override
    public void hiddenLayout() {
        if (mPlotAreaLayout != null) {
            mPlotAreaLayout.setVisibility(View.GONE);
        }

        iv_adjust_point.setSelected(false);
        POINTIN = DEFAULT;
        selectPosIndex = -1;
        selectPoint = null;
        selectMapPos = null;

        if (m_layerPoint != null) {
            ((MainActivity) mContext).getMapView().getLayers().remove(m_layerPoint);
        }
        if (m_layerLine != null) {
            ((MainActivity) mContext).getMapView().getLayers().remove(m_layerLine);
        }
        if (m_layerPolygon != null) {
            ((MainActivity) mContext).getMapView().getLayers().remove(m_layerPolygon);
        }
        if (m_layerCenter != null) {
            ((MainActivity) mContext).getMapView().getLayers().remove(m_layerCenter);
        }
        mCenterPos = ((MainActivity) mContext).getMapView().getFocusPos();
        mZoomLevel = ((MainActivity) mContext).getMapView().getZoom();
    }

    @Override
    protected boolean isVisible() {
        if (mPlotAreaLayout != null && mPlotAreaLayout.getVisibility() == View.VISIBLE) {
            return true;
        }

        return false;
    }

    /**
     * Starts a session for one task record. It uses views created in initUI, so the layout must
     * already be added, and it needs at least one task field, whose table name selects the
     * database. Styles, layers and the tap detector are built here, the map moves to the current
     * location, and the flow starts at step 1.
     */
    public void setData(ConfigTaskInfo taskInfo, ConfigTaskTuban configTaskTuban, boolean isShape1, int areaUnit, int needStep, boolean hasZs) {
        this.isShape1 = isShape1;
        this.taskInfo = taskInfo;
        this.configTaskTuban = configTaskTuban;
        this.areaUnit = areaUnit;
        this.needStep = needStep;
        this.hasZs = hasZs;


        dataManager = ConfigTaskDataManagerFactory.getConfigTaskDataManager(mContext, SurveyApp.CONFIG_TASK_PATH + File.separator + configTaskTuban.getTaskFields().get(0).f_tablename + ".db", configTaskTuban.getTaskFields().get(0).f_tablename, configTaskTuban.getTaskFields());

        // Only these fields are copied; a field the record lacks leaves its key absent.
        tuBanKeyValue.clear();
        for (TaskField taskField : configTaskTuban.getTaskFields()) {
            switch (taskField.f_fieldname) {
                case "f_id":
                    tuBanKeyValue.put("f_id", (String) taskField.getValue());
                    break;
                case "f_shape":
                    tuBanKeyValue.put("f_shape", (String) taskField.getValue());
                    break;
                case "f_shape1":
                    tuBanKeyValue.put("f_shape1", (String) taskField.getValue());
                    break;
                case "f_status":
                    tuBanKeyValue.put("f_status", taskField.getValue() +"");
                    break;
                case "f_lon":
                    tuBanKeyValue.put("f_lon", taskField.getValue() + "");
                    break;
                case "f_lat":
                    tuBanKeyValue.put("f_lat", taskField.getValue() + "");
                    break;
                case "f_kzxx":
                    tuBanKeyValue.put("f_kzxx", String.valueOf(taskField.getValue()));
                    break;
            }
        }


        //隐藏面积距离布局
        plotAreaOperate.setVisibility(View.GONE);
        new_plot_point_center_iv.setVisibility(View.VISIBLE);
        ToolView.setVisibility(View.GONE);
        iv_adjust_point.setSelected(false);
        iv_adjust_len.setSelected(false);
        iv_adjust_angle.setSelected(false);
        iv_adjust_whole.setSelected(false);
        iv_rotate_whole.setSelected(false);
        iv_map_pan.setSelected(canPanMap);


        //配置绘制图形数据
        initPlotConfig();
        initGeometryStyle();
        initLayer();

        POINTIN = DEFAULT;
        selectPosIndex = -1;
        selectPoint = null;
        selectMapPos = null;
        isGoneTipView = false;
        isGoneTipView2 = false;
        isAngleClockWise = true;
        locate();

        step = 1;
        refreshStepView();
    }

    /**
     * Warns that the drawing is more than 1 km from a photo. Each button calls the listener and
     * then closes the dialog, and does nothing when there is no listener.
     */
    public AlertDialog showDialog(final onCheckListener checkListener) {
        final AlertDialog dialog = new AlertDialog.Builder(mContext).setView(R.layout.plot_area_tip_dialog_layout).create();
        dialog.show();
        TextView contentTv = (TextView) dialog.findViewById(R.id.content_tv);
        TextView okTv = (TextView) dialog.findViewById(R.id.ok_tv);
        TextView resetWriteTv = (TextView) dialog.findViewById(R.id.reset_write_tv);
        contentTv.setText("您勾绘的范围距拍照点已超过" + (1) + "公里");
        okTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkListener != null) {
                    checkListener.onOk();
                    dialog.dismiss();
                }
            }
        });
        resetWriteTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkListener != null) {
                    checkListener.onReWrite();
                    dialog.dismiss();
                }
            }
        });
        return dialog;
    }

    /**
     * Adds the layout, shows only this screen's part of the activity, hides two activity buttons
     * and moves the scale bar up.
     */
    @Override
    public void showLayout() {
        super.showLayout();

        addLayout();
        ((MainActivity) mContext).setLayoutVisibility(false, false, false, false, false, false, true, false, false, false);
        ((MainActivity) mContext).hideLocAreaButton();
        ((MainActivity) mContext).hideSobotButton();
        ((MainActivity) mContext).getMapView().getOptions().setScaleBarPadding(new ScreenPos(DensityUtil.dip2px(mContext, 10), DensityUtil.dip2px(mContext, 60)));
    }

    /**
     * Coming back from the stack: the layers are added again in the order initLayer used, and the
     * saved focus and zoom are restored without animation.
     */
    @Override
    public void showLayoutFromStack() {
        addLayout();
        ((MainActivity) mContext).setLayoutVisibility(false, false, false, false, false, false, true, false, false, false);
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
        ((MainActivity) mContext).getMapView().getOptions().setScaleBarPadding(new ScreenPos(DensityUtil.dip2px(mContext, 10), DensityUtil.dip2px(mContext, 60)));
    }
}
