/*
 * Drives a step-by-step map editor for a plot outline. Step 1 asks the survey logic whether the
 * map centre lies in the user's work area and marks that centre with a star. Step 2 lets the user
 * draw one or more polygons by tapping, long-press dragging, typing coordinates or dropping
 * template shapes, then adjust them by point, edge length, angle, whole pan or rotation. Step 3
 * shows a measurement popup. The polygon being drawn lives in m_pointList with parallel,
 * index-aligned overlay lists, while finished parts move into the polygons map. Finishing writes
 * WKT into tuBanKeyValue and the task fields, saves through dataManager, may submit cloud queries
 * on a worker thread, and then advances step.
 */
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

import io.reactivex.Observable;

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
import android.text.TextUtils;
import android.text.InputType;
import com.garralin.cloudquery_leader.configtask.db.bean.TaskField;
import com.garralin.cloudquery_leader.util.GCJ02Util;
import com.garralin.cloudquery_leader.util.GeometryUtil;
import com.garralin.cloudquery_leader.util.MapUtil;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.MultiPolygon;
import com.vividsolutions.jts.io.WKBReader;
import garralin.tdtlibrary.util.GeoPoint;
import com.garralin.mobile.core.Variant;
import com.garralin.mobile.layers.VectorElementEventListener;
import com.garralin.mobile.ui.VectorElementClickInfo;
import com.garralin.mobile.vectorelements.VectorElement;
import android.util.Log;
import com.garralin.cloudquery_leader.cloud.bean.CloudMod;
import com.garralin.cloudquery_leader.cloud.bean.Constant;
import com.garralin.cloudquery_leader.cloud.util.CloudUtil;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.ConnectUtil;
import com.garralin.cloudquery_leader.util.GeoCheckUtil;
import com.garralin.cloudquery_leader.util.PhoneUtil;
import com.garralin.cloudquery_leader.util.ThreadUtil;
import com.vividsolutions.jts.io.ParseException;
import com.vividsolutions.jts.io.WKBWriter;
import com.vividsolutions.jts.io.WKTReader;
import java.math.BigDecimal;
import java.util.Date;
import java.util.Iterator;
import java.util.UUID;
import com.garralin.cloudquery_leader.util.LogUtils;
import com.garralin.cloudquery_leader.util.StringUtil;
import com.garralin.mobile.projections.EPSG4326;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import com.garralin.cloudquery_leader.cloud.bean.CloudAnalyzeMode;
import com.garralin.cloudquery_leader.util.DensityUtil;
import com.garralin.mobile.graphics.Color;
import com.garralin.mobile.projections.EPSG3857;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import org.json.JSONException;
import org.json.JSONObject;
import com.garralin.mobile.styles.LineStyleBuilder;
import com.garralin.mobile.styles.PointStyleBuilder;
import com.garralin.mobile.styles.PolygonStyleBuilder;
import android.annotation.SuppressLint;
import android.view.MotionEvent;
import com.garralin.mobile.datasources.LocalSpatialIndexType;
import com.garralin.mobile.ui.ClickType;
import com.garralin.mobile.ui.MapClickInfo;
import com.garralin.mobile.ui.MapEventListener;
import android.widget.RelativeLayout;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import com.garralin.cloudquery_leader.cloud.NewCloudMgr;
import com.garralin.cloudquery_leader.cloud.bean.AnalyzeTypeTemporal;
import com.garralin.cloudquery_leader.view.CoordinateInputFragment;
import android.content.IntentFilter;
import android.os.Build;
import com.garralin.mobile.core.MapPosVector;
import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.GeometryFactory;
import com.vividsolutions.jts.geom.LinearRing;
import java.util.Hashtable;
import android.view.Gravity;
import com.alibaba.fastjson.JSON;
import com.garralin.cloudquery_leader.configtask.db.bean.JZDMeasuerBean;
import com.garralin.cloudquery_leader.configtask.db.bean.KZInfoBean;
import com.garralin.cloudquery_leader.util.RxJavaUtil;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.functions.Consumer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import android.view.Window;
import android.view.WindowManager;
import com.garralin.cloudquery_leader.MediaPicViewActivity;
import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.inputmethod.InputMethodManager;
import com.garralin.cloudquery_leader.app.SurveyApp;
import com.garralin.cloudquery_leader.configtask.camera.ConfigTaskSelfCameraActivity;
import com.garralin.cloudquery_leader.permission.annotation.Permission;
import java.util.Timer;
import java.util.TimerTask;
import android.Manifest;
import android.graphics.BitmapFactory;
import help.PicSourceDialog;
import com.garralin.cloudquery_leader.BaseLayout;
import com.garralin.cloudquery_leader.gallery.quicksnap.SnapDetailMgr;
import com.garralin.cloudquery_leader.permission.annotation.PermissionCancel;
import com.garralin.cloudquery_leader.photopicker.PhotoPickerActivity;
import com.garralin.cloudquery_leader.util.FileUtil;
import com.garralin.cloudquery_leader.util.ImgCompressUtil;
import com.garralin.cloudquery_leader.util.ViewUtil;
import com.garralin.mobile.core.MapBounds;
import com.garralin.mobile.core.ScreenBounds;
import com.garralin.mobile.vectorelements.Billboard;
import java.io.File;
import java.io.IOException;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import com.garralin.cloudquery_leader.configtask.db.ConfigTaskDataManagerFactory;

/**
 * Every method casts mContext to MainActivity for the map view, map type and activity results, so
 * the context given to the constructor must be a MainActivity.
 */
public class ConfigZjdCompPlotAreaMgr extends ConfigZjdPlotAreaMgr {
    public static final int FROM_MAP = 1;
    public static final int FROM_LIST = 2;

    /**
     * Taken from MainActivity in the constructor. The template builders read its measured width
     * and height to place shapes on screen, and updatePos invalidates it after moving a vertex.
     */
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

    /**
     * Rebuilt from the app's cloud node list on each submission. In checkXzqAndSendCloudQuery it
     * is filled on a worker thread and then read on the UI thread.
     */
    private List<CloudService> cloudServices;
    /**
     * Chooses which step-3 tip string refreshStepView shows, and is passed to
     * MeasurePopup.setTask.
     */
    private boolean hasZs;

    /**
     * Output flags of clickMap and updatePos. Both methods reset them on entry: isCover means the
     * new or moved vertex overlaps a saved polygon, and isIllegal means it would make the outline
     * cross itself. inputCoor reads them after each clickMap call.
     */
    private boolean isCover;
    private boolean isGoneTipView = false;
    private boolean isGoneTipView2 = false;
    private boolean isIllegal;
    /**
     * Selects which shape key the code reads and writes: f_shape1 when true, f_shape otherwise. It
     * is set by both setData overloads.
     */
    private boolean isShape1 = false;
    /**
     * Written by the worker in checkXzqAndSendCloudQuery and read in the UI-thread runnable posted
     * by the same method.
     */
    private boolean isSuccess;
    /**
     * Number of the last step. Whenever a step completes and step equals needStep, the code calls
     * stepFinish and leaves instead of incrementing step.
     */
    private int needStep;
    /**
     * Picks which media group the popup is working on: 0 maps to media type-type 202, and any
     * other value maps to 203. Every media refresh below uses this mapping.
     */
    private int who;
    /**
     * Current wizard step, from 1 to 3. Drawing only works in step 2, because clickMap and the map
     * touch listener both return early when step is not 2.
     */
    private int step = 1;

    /**
     * The record being edited. Its task fields are updated in place (shape, request id, status,
     * control info) and then written through dataManager using the f_id value as the key.
     */
    private ConfigTaskTuban configTaskTuban;
    ConfigTaskInfo taskInfo;
    private MeasurePopup infoPop;
    private LocationOverlay myLocationOverlay;
    /**
     * Registered in initUI through registReciver and unregistered in destroyLayout. Because initUI
     * runs on every fresh inflate, the two calls pair one to one.
     */
    private SignResultReceiver signResultReciver;
    /**
     * Created lazily and shared by every background check in this class. Each worker hands its
     * result back to a UI-thread callback that dismisses the dialog.
     */
    ProgressDialog mProgressDialog;

    /**
     * TYPE_POLYGON for normal drawing. setData(int) switches it to TYPE_POINT, which makes
     * finishAndSendCloud build a circle around the map focus instead of using drawn vertices.
     */
    private int mType = TYPE_POLYGON;
    /**
     * Gate that every tap goes through before it reaches clickMap. Template mode and all adjust
     * modes disable it with setClickEnabled(false), and destroyLayout nulls it, which the touch
     * and click listeners check for.
     */
    private TapDetector mNewPolygonOverlay = null;
    private TextStyle textStyle;
    /**
     * Four sources, one per layer. Points hold vertex markers. Lines hold edges plus distance,
     * angle and T-number labels. Polygons hold fills, area labels and delete markers. Centre holds
     * only the work-area star. All four are built in initLayer.
     */
    public LocalVectorDataSource m_vdsPoint = null;
    public LocalVectorDataSource m_vdsLine = null;
    private LocalVectorDataSource m_vdsPolygon = null;
    private LocalVectorDataSource m_vdsCenter = null;

    /**
     * initLayer adds these to the map, hiddenLayout removes them and keeps them,
     * showLayoutFromStack re-adds them in the same order, and destroyLayout removes and nulls
     * them. The adjust modes swap the listeners on the line and polygon layers.
     */
    public VectorLayer m_layerPoint = null;// 点图层
    public VectorLayer m_layerLine = null;// 线图层
    public VectorLayer m_layerPolygon = null;//面图层
    public VectorLayer m_layerCenter = null;//中心面图层

    /**
     * Vertices of the polygon still being drawn, as lon/lat values, in the GCJ-02 frame when
     * mApp.is_gcj02. Index i matches m_points[i] and m_tps_point[i]. m_lines[i] and
     * m_texts_dist[i] describe edge i to (i+1) mod n. Once n is 3 or more there are exactly n
     * lines and n angle labels; below 3 there are n-1 lines and no angles.
     */
    ArrayList<MapPos> m_pointList = null;// 记录脚点
    private PolygonStyle polygonStyle;
    private PointStyle pointStyle;
    private PointStyle lastPointStyle;
    private PointStyle selectPointStyle;
    LineStyle lineStyle;
    LineStyle selLineStyle;
    private PolygonStyle selPolygonStyle;
    /**
     * Edge i joins vertex i to vertex (i+1) mod n. When there are three or more vertices, the last
     * entry is the closing edge back to vertex 0, which clickMap and revoke remove and rebuild.
     */
    ArrayList<Line> m_lines = null;// 记录线
    Line selectLine;
    /**
     * Saved polygon parts keyed by a random UUID. The same UUID is stored as key_polygon_id
     * metadata on their elements, and as key_polygon_delete_id on the delete marker. savePolygon
     * creates the map lazily as a Hashtable, so iteration order does not follow drawing order.
     */
    Map<String, GWMultiPolygon> polygons;
    /**
     * Key of the saved polygon that is currently selected for point or whole-shape editing, or
     * null when the selection is the drawing in progress.
     */
    String polygonKey;
    private ArrayList<Text> m_texts_dist = null;// 每边距离文字
    private ArrayList<Text> m_tps_point = null;// 点索引文字
    /**
     * Shared and mutated builder. getAngleText and updateAllPos set its anchor for each label just
     * before calling buildStyle, so every angle label keeps the anchor that was current when its
     * style was built.
     */
    private TextStyleBuilder angleTextStyleBuilder;
    /**
     * Entry i is computed from vertices i, i+1 and i+2 (mod n) and placed near vertex i+1. Moving
     * vertex k therefore changes entries k-2, k-1 and k, which are exactly the three that
     * updatePos rebuilds.
     */
    ArrayList<Text> m_texts_angle = null;// 角度文字
    private ArrayList<Point> m_points = null;// 点
    /**
     * Position, marker and list index of the vertex chosen in point-adjust mode. movePoint, the
     * drag code and quitAdjust all require selectPosIndex != -1, and the three values are cleared
     * together.
     */
    private MapPos selectMapPos;//选中点
    private Point selectPoint;
    private Polygon selectPolygon;
    /**
     * Fill for the current drawing. clickMap replaces it, with a new random key_polygon_id, every
     * time a vertex is added once there are three or more vertices.
     */
    private Polygon m_polygon = null;
    private Text m_text_area = null;

    private Marker  centerMarker=null;
    /**
     * Star position in the display frame, set by checkCenterPointInWorkArea. The distance and
     * point-number label styles anchor themselves on the side away from it.
     */
    private MapPos centerPos=null;

    /**
     * Result of the last survey-logic call. It is written from worker threads and read by mHandler
     * and the Rx consumers.
     */
    private boolean m_bResult = false;

    /**
     * Shared out-parameter that most data and network calls append their error text to. Nothing in
     * this class resets it, so a toast may also show text from earlier failures.
     */
    StringBuffer strErr = new StringBuffer();

    /**
     * Output buffers filled by addNewCloudQuery. Each submitted service copies the area code,
     * location name and returned id from them right after its own call.
     */
    private StringBuffer strCloudAreaCode = new StringBuffer();
    private StringBuffer strLocationName = new StringBuffer();
    private StringBuffer returnId = new StringBuffer();

    /**
     * Plain string copy of selected task fields, filled by setData. The shape, f_lon, f_lat and
     * f_status entries are updated here alongside the task fields themselves.
     */
    Map<String, String> tuBanKeyValue = new HashMap<>();
    /**
     * Division code and name buffers filled by checkXzqdmByLocation; xzqdmSysBuf is filled by
     * getVillageCode. All three are passed to the detail manager whenever its layers are
     * refreshed.
     */
    StringBuffer xzqdmBuf = new StringBuffer();
    StringBuffer xzqmcBuf = new StringBuffer();
    StringBuffer xzqdmSysBuf = new StringBuffer();

    /**
     * True while the template palette is in use. In that mode taps do not add vertices, and
     * quitAdjust keeps tap drawing disabled.
     */
    private boolean mIsDrawMould=false;
    /**
     * Dragging a vertex or nudging it with the arrows resets this to 0 (and sets the saved part's
     * shape type to 0), because a hand-edited outline no longer matches its template. Long-press
     * drawing only runs while this is 0.
     */
    int mShapeType=0;//模板形状：1矩形 2拐角形 3凸形 4溢出形

    private View moveView, rotateView;
    private View mouldView, mouldRectangleView, mouldCornerView, mouldConvexView, mouldSpillView;
    /**
     * Base projection of the map. PubDef.getPosOnMapFrom84 and getPos84FromPosOnMap convert
     * through it between stored lon/lat values and map positions.
     */
    private Projection m_proj;
    // arrow
    private View moveUpView, moveLeftView, moveRightView, moveDownView;
    // rotate
    private View rotateClockwiseView, rotateAntiClockwiseView;
    private ViewGroup mPlotAreaLayout;
    ImageView plotAreaIvClear;
    private ImageView plotAreaIvOk, plotAreaIvRevoke, plotAreaIvLayer;
    private ImageView drawMouldIv,drawSelfIv,deleteShapeIv;
    /**
     * Metadata keys. The rest of the class writes the same strings as literals, so changing a
     * value here alone would not rename them.
     */
    private static final String KEY_POINT_INDEX = "key_point_index";
    private static final String KEY_LINE_INDEX = "key_line_index";
    private static final String KEY_DIST_INDEX = "key_dist_index";
    private static final String KEY_ANGLE_INDEX = "key_angle_index";
    private static final String KEY_POLYGON_ID = "key_polygon_id";
    private static final String KEY_POLYGON_DELETE_ID = "key_polygon_delete_id";

    /**
     * Field names for the tuban record. Only F_ID is referenced through its constant; other code
     * uses the literal names.
     */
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

    /**
     * Index of the selected vertex in whichever list POINTIN points at; -1 means no selection.
     */
    private int selectPosIndex = -1;
    int selectLineIndex = -1;
    /**
     * Says where the selected vertex lives: POINT_IN_POINTLIST for the drawing in progress,
     * POINT_IN_POLYGONS for the saved part named by polygonKey, DEFAULT for none. updatePos
     * chooses its target lists and overlap checks from this value, and the delete-marker listener
     * acts only while it is DEFAULT.
     */
    int POINTIN = DEFAULT;
    static int POINT_IN_POLYGONS = 111;
    static int POINT_IN_POINTLIST = 112;
    private static int DEFAULT = 113;

    /**
     * 1 shows area labels in square metres with two decimals. Any other value shows mu with one
     * decimal, using 666.66 square metres per mu.
     */
    private int areaUnit = 1;//公式算出来的面积默认单位

    /**
     * Same value as the 5.1 and -5.1 literals the rotate buttons pass to rotateWhole(float).
     */
    private static final float ROTATE_ANGLE_IN_DEGREE = 5.1f;

    /**
     * canPanMap lets touches fall through to the map so the user can pan while in step 2.
     * canPanPoint is set once a vertex is selected in point-adjust mode. canPanWhole is set once a
     * polygon is tapped in whole-pan mode. The touch listener checks all three.
     */
    private boolean canPanMap = false;
    private boolean canPanPoint = false;
    private boolean canPanWhole = false;

    /**
     * Focus and zoom saved by hiddenLayout and restored by showLayoutFromStack.
     */
    private MapPos mCenterPos;

    ConfigTaskDataManager dataManager;
    private static final int REQUEST_CLOUD_NEW = 1;

    private static final int REQUEST_ADV_CLOUD_NEW = 2;

    private float mZoomLevel;

    /**
     * 10 × 1,048,576 bytes. pickPhoto writes the same threshold as an expression.
     */
    private final int SIZE10M = 10485760;
    private int count = 0;
    /**
     * Set by the first long-press MOVE or any whole-pan move and cleared on ACTION_UP. While it is
     * set, the release is not treated as a tap.
     */
    private boolean isMoved = false;
    // Whether the long press's first MOVE added a vertex; only then do later MOVEs and the
    // release move the last vertex.
    private boolean isLongPressAdded = false;
    /**
     * Last finger position during a whole-shape drag. Each MOVE moves the shapes by the offset
     * from it and then replaces it, so the offsets add up step by step instead of being measured
     * from the first press.
     */
    private ScreenPos mDownScreenPos = null;

    /**
     * Handles only REQUEST_CLOUD_NEW on the main looper. It expects msg.obj to be the CloudService
     * that was just submitted.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == REQUEST_CLOUD_NEW) {
                mProgressDialog.dismiss();

                // m_bResult must already hold the outcome of the submission before the message is
                // sent.
                if (m_bResult) {
                    final SuccessDialog dialog = new SuccessDialog(mContext);
                    dialog.setCancelable(false);
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.show();
                    // Closes the success dialog 2000 ms later on the main thread, without blocking
                    // the steps that follow.
                    Observable.timer(2000L, TimeUnit.MILLISECONDS)
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new Consumer<Long>() {
                                @Override
                                public void accept(Long aLong) throws Exception {
                                    dialog.dismiss();
                                }
                            });
                    //添加到本地数据库
                    CloudService cloudService = (CloudService) msg.obj;
                    PubDef.CountyInfo info = new PubDef.CountyInfo();
                    // Looks up the county name for the area code the server returned in
                    // strCloudAreaCode. The name is filled only if the lookup succeeds; the code
                    // is always copied.
                    if (UserDbManager.getInstance(mContext).getCountyNameByCode(strCloudAreaCode.toString(),
                            info, strErr)) {
                        cloudService.regionName = info.name;
                    }

                    cloudService.regionCode = strCloudAreaCode.toString();
                    cloudService.state = 0;
                    if (!CloudDbManager.getInstance(mContext)
                            .addNewCloudToDb(cloudService, strErr)) {
                        ToastUtil.showMsg(mContext, "将新增云查询写入数据库失败！---" + strErr.toString());
                    }
                    //将新增成功的云查询广播出去
                    mContext.sendBroadcast(new Intent("basic.cloud.add"));
                    backBtnClick();
                } else {
                    mProgressDialog.dismiss();
                    ToastUtil.showMsg(mContext, "新增云查询请求失败：" + strErr.toString(), 4000);
                }
            }
        }
    };

    /**
     * Running estimate that newAddAdvCloudInfo adds to on each run. It is never reset here, so it
     * grows across calls.
     */
    private int mNeedQueryTime = 0;

    /**
     * Callback for showDialog. onOk keeps the drawn plot despite the distance warning; onReWrite
     * clears it.
     */
    public interface onCheckListener{
        void onOk();
        void onReWrite();
    }

    /**
     * Forwards sign results from the non-exported broadcast to the measurement popup. Nothing
     * happens when the request code extra is missing (-1) or the popup has not been created.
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
     * Caches the map view and base projection. The context is cast to MainActivity here, so any
     * other context fails at once.
     */
    public ConfigZjdCompPlotAreaMgr(Context context, ViewGroup group, MgrRegistry layerStackManager) {
        super(context, group, layerStackManager);
        MainActivity activity = (MainActivity) context;
        mMapView = activity.getMapView();
        m_proj = activity.getBaseProjection2();
    }

    /**
     * Places the area label at the vertex mean of m_pointList. Callers must have at least one
     * vertex, because getAreaTextPos returns null for an empty list.
     */
    private void addAreaTextOverlay() {
        m_text_area = new Text(PubDef.getPosOnMapFrom84(m_proj, getAreaTextPos()), textStyle, getAreaTextStr());
        m_vdsPolygon.add(m_text_area);
    }

    /**
     * Adds an eight-vertex template from fixed screen fractions. For a 1080×1920 view, the cell is
     * 120×274 and the mid-row is 1920/14*7 = 959. The vertices
     * (360,822),(360,1096),(720,1096),(720,822),(600,822),(600,959),(480,959),(480,822) give a
     * rectangle with a notch cut down from the middle of its top edge. Screen y grows downward.
     */
    private void addNewSpill() {
        int height = mMapView.getMeasuredHeight();
        int width = mMapView.getMeasuredWidth();
        int devideWidth = width / 9;
        int devideHeight = height / 7;
        MapPos pos1 = mMapView.screenToMap(new ScreenPos(devideWidth * 3, devideHeight * 3));
        MapPos pos2 = mMapView.screenToMap(new ScreenPos(devideWidth * 4, devideHeight * 3));
        MapPos pos3 = mMapView.screenToMap(new ScreenPos(devideWidth * 4, height / 14 * 7));
        MapPos pos4 = mMapView.screenToMap(new ScreenPos(devideWidth * 5, height / 14 * 7));
        MapPos pos5 = mMapView.screenToMap(new ScreenPos(devideWidth * 5, devideHeight * 3));
        MapPos pos6 = mMapView.screenToMap(new ScreenPos(devideWidth * 6, devideHeight * 3));
        MapPos pos7 = mMapView.screenToMap(new ScreenPos(devideWidth * 6, devideHeight * 4));
        MapPos pos8 = mMapView.screenToMap(new ScreenPos(devideWidth * 3, devideHeight * 4));
        // The order is pos1, pos8, pos7 … pos2, so the ring runs around the outline without
        // crossing itself. clickMap checks each new vertex for crossings.
        List<MapPos> mapPos = new ArrayList<>();
        mapPos.add(pos1);
        mapPos.add(pos8);
        mapPos.add(pos7);
        mapPos.add(pos6);
        mapPos.add(pos5);
        mapPos.add(pos4);
        mapPos.add(pos3);
        mapPos.add(pos2);

        // Each screen point becomes a map position and then lon/lat. isForce skips the overlap
        // check against saved polygons, but clickMap still rejects self-crossing and still needs
        // step 2.
        for (MapPos pos : mapPos) {
            MapPos mapPos84 = PubDef.getPos84FromPosOnMap(m_proj, pos);
            clickMap(mapPos84, true);
        }
        // Set after the loop, so mShapeType records the template even when clickMap refused some
        // vertices.
        mShapeType=4;
    }

    /**
     * Six-vertex L template. For 1080×1920 the cell is 135×274, giving
     * (405,822),(405,1096),(675,1096),(675,959),(540,959),(540,822): a 270×274 box missing its
     * upper-right quarter.
     */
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

    /**
     * Eight-vertex template. For 1080×1920 the cell is 120 wide, giving a base from x 360 to 720
     * and y 959 to 1096, with a tab from x 480 to 600 rising to y 822.
     */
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

    /**
     * Four-vertex rectangle template. For 1080×1920 the cells are 216×213, so the corners are x
     * 432 and 648 and y 852 and 1065.
     */
    private void addNewRectangle() {
        int height = mMapView.getMeasuredHeight();
        int width = mMapView.getMeasuredWidth();
        int devideWidth = width / 5;
        int devideHeight = height / 9;
        MapPos pos1 = mMapView.screenToMap(new ScreenPos(devideWidth * 2, devideHeight * 4));
        MapPos pos2 = mMapView.screenToMap(new ScreenPos(devideWidth * 2, devideHeight * 5));
        MapPos pos3 = mMapView.screenToMap(new ScreenPos(devideWidth * 3, devideHeight * 5));
        MapPos pos4 = mMapView.screenToMap(new ScreenPos(devideWidth * 3, devideHeight * 4));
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

    /**
     * Values for mType. setData(int) receives 1 from the point-switch button.
     */
    public static final int TYPE_POINT = 1;// 画点
    public static final int TYPE_POLYGON = 2;// 画多边形


    /**
     * 校验绘制的多边形，照片离图形中心超过1000米时先提示，再保存WKT
     */
    private void addPlotAreaWKT() {
        // In TYPE_POINT mode the list stays empty and skips the polygon checks.
        ArrayList<MapPos> list = new ArrayList<>();
        if (mType == TYPE_POLYGON) {
            list = m_pointList;
            if (list.size() < 3) {
                ToastUtil.showMsg(mContext, "绘制多边形至少需要三个点");
                return;
            }
            // Tests the whole ring, closing edge included, for crossings before anything is saved.
            if (!MissionUtil.isNonIntersectingFromStart(m_pointList)) {
                ToastUtil.showMsg(mContext, "绘制的多边形不合法");
                return;
            }
        }
        // The centre here is compared with each photo position taken from the media rows.
        MapPos centerPosWgs84 = PointUtil.getCenterPosWgs84(m_proj, list);
        // Loads the photos attached to this record. A null result means the query failed, and its
        // error is shown in the else branch.
        List<Media> medias = dataManager.selectMediasByGalleryId(tuBanKeyValue.get(F_ID), strErr);
        if (null != medias) {
            if (medias.size() != 0) {
                for (Media m : medias) {
                    // Only media of type 1 are compared with the plot centre.
                    if (m.getType() == 1) {
                        MapPos mediaPos = new MapPos(m.getLon(), m.getLat());
                        // A distance of 1000 m or more from the vertex centre stops the save. The
                        // first such photo opens the warning dialog and the method returns; the
                        // dialog's OK button performs the save later.
                        if (Spatialcalculate.toMeters(PubDef.MapPos84ToGeoPoint(centerPosWgs84),
                                PubDef.MapPos84ToGeoPoint(mediaPos)) >= 1000.0f) {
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
                            return;
                        }
                    }
                }
            }
        } else {
            // A failed media query shows the error but the save still goes ahead.
            Toast.makeText(mContext, strErr.toString(), Toast.LENGTH_SHORT).show();
        }
        saveWKT(list);
    }

    /**
     * Builds the delete marker of a saved part at the vertex mean of m_pointList. savePolygon
     * calls it before clearing that list. The 0.000001 is added to the latitude sum before
     * dividing, so with 4 vertices the marker sits 0.00000025° north of the mean.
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
        MapPos mapPos = new MapPos(sumX / m_pointList.size(), (sumY + 0.000001) / m_pointList.size());
        mapPos = PubDef.getPosOnMapFrom84(proj, mapPos);
        MarkerStyle markerStyle = markerStyleBuilder.buildStyle();
        return new Marker(mapPos, markerStyle);
    }

    /**
     * All five adjust entry methods share the same opening: pressing the active tool's button
     * again leaves adjust mode, and pressing a different tool first quits whichever mode is
     * active.
     */
    private void adjustAngle(){
        if (iv_adjust_angle.isSelected()) {
            quitAdjust(false);
            return;
        }
        if (isAdusting()) {
            quitAdjust(false);
        }

        //尚无图形时，从图斑的图形字段加载到m_pointList
        if ((polygons == null || polygons.size() == 0) && m_pointList.size() == 0) {

            // With nothing drawn, the stored shape is loaded. Under GCJ-02 the f_shape_g field is
            // preferred; otherwise f_shape1 or f_shape is used depending on isShape1.
            String f_shape = null;

            if(mApp.is_gcj02){
                List<TaskField> fieldList=configTaskTuban.getTaskFields();
                for(TaskField field:fieldList){
                    if("f_shape_g".equals(field.f_fieldname)){
                        if(field.getValue()!=null){
                            f_shape=(String)field.getValue();
                        }
                        break;
                    }
                }
            }

            // isGcj records whether the loaded text is already in GCJ-02. If it came from the
            // WGS84 field while the app displays GCJ-02, each point is converted before use.
            boolean isGcj=true;
            if(TextUtils.isEmpty(f_shape)) {
                isGcj=false;
                if(isShape1){//使用84只能使用f_shape1
                    f_shape = tuBanKeyValue.get("f_shape1");
                }else{
                    f_shape = tuBanKeyValue.get("f_shape");
                }
            }
            if (TextUtils.isEmpty(f_shape)) {
                ToastUtil.showMsgInCenterLong(mContext, "勾绘地块后可进行调整！");
                return;
            }

            // The WKT is converted to WKB and read back with JTS. A parse failure shows a toast
            // and leaves the mode unchanged.
            byte[] bytes = GeometryUtil.getWkbFromWkt(f_shape);
            WKBReader wkbReader = new WKBReader();
            Geometry geometry = null;
            try {
                geometry = wkbReader.read(bytes);
            } catch (Exception e) {
                ToastUtil.showMsgInCenterLong(mContext, "加载多边形失败！" + e.toString());
                return;
            }
            String source = geometry.getGeometryType();
            if (source.equalsIgnoreCase("Polygon")) {

                ArrayList<GeoPoint> points = MapUtil.getGeoPointList(geometry);

                if (points != null && points.size() > 0) {
                    if (mApp.is_gcj02&& !isGcj) {
                        ArrayList<GeoPoint> gcjPoints = new ArrayList<>();
                        for (GeoPoint point : points) {
                            gcjPoints.add(GCJ02Util.gps84ToGcj02Geo(point));
                        }
                        points = gcjPoints;
                    }
                }

            if (points != null && points.size() > 0) {//添加绘制持久化多边形

                // The last ring point repeats the first, so the loop stops one short. Vertices go
                // through clickMap, which only accepts them in step 2.
                for (int i = 0; i < points.size()-1; i++) {
                    MapPos pos = PubDef.GeoPointToMapPos84(points.get(i));
                    clickMap(pos, false);
                }
            }
        }else if(source.equalsIgnoreCase("MultiPolygon")){
            // Each part of a multipolygon is drawn and then moved into polygons by savePolygon. A
            // single Polygon stays in m_pointList as the current drawing.
            MultiPolygon multiPolygon = (MultiPolygon) geometry;
            int num = multiPolygon.getNumGeometries();
            for (int i = 0; i < num; i++) {
                Geometry geometryn = multiPolygon.getGeometryN(i);
                ArrayList<GeoPoint> points = MapUtil.getGeoPointList(geometryn);
                if (points != null && points.size() > 0) {
                    if (mApp.is_gcj02&& !isGcj) {
                        ArrayList<GeoPoint> gcjPoints = new ArrayList<>();
                        for (GeoPoint point : points) {
                            gcjPoints.add(GCJ02Util.gps84ToGcj02Geo(point));
                        }
                        points = gcjPoints;
                    }
                }
                if (points != null && points.size() > 0) {//添加绘制持久化多边形

                    for (int j = 0; j < points.size()-1; j++) {
                        MapPos pos = PubDef.GeoPointToMapPos84(points.get(j));
                        clickMap(pos, false);
                    }
                    savePolygon();
                }
            }
        }
        }
        // At least three vertices are needed in the current drawing, unless saved parts exist.
        if((polygons == null || polygons.size() == 0) && (m_pointList == null || m_pointList.size() < 3)){
            ToastUtil.showMsg(mContext,"无可调整的角度");
            return;
        }

        // Stops map panning and lights only the angle button, so isAdusting now returns true.
        canPanMap = false;//禁止地图漫游
        iv_map_pan.setSelected(false);
        iv_adjust_point.setSelected(false);
        iv_adjust_len.setSelected(false);
        iv_adjust_angle.setSelected(true);
        iv_adjust_whole.setSelected(false);
        iv_rotate_whole.setSelected(false);

        plotAreaTip.setVisibility(View.GONE);
        plotAreaTip2.setVisibility(View.GONE);
        iv_input_coord_group.setVisibility(View.GONE);

        // Edge-layer taps now go to the text-click handler, and tap drawing stays off until
        // quitAdjust re-enables it.
        m_layerLine.setVectorElementEventListener(new TextClickListener(ConfigZjdCompPlotAreaMgr.this));
        mNewPolygonOverlay.setClickEnabled(false);//禁止绘制多边形
    }

    private void adjustLen(){
        // Same load-and-toggle sequence as adjustAngle. The only differences are that two vertices
        // are enough and edge taps go to the line handler.
        if (iv_adjust_len.isSelected()) {
            quitAdjust(false);
            return;
        }
        if (isAdusting()) {
            quitAdjust(false);
        }

        //尚无图形时，从图斑的图形字段加载到m_pointList
        if ((polygons == null || polygons.size() == 0) && m_pointList.size() == 0) {
            String f_shape = null;

            if(mApp.is_gcj02){
                List<TaskField> fieldList=configTaskTuban.getTaskFields();
                for(TaskField field:fieldList){
                    if("f_shape_g".equals(field.f_fieldname)){
                        if(field.getValue()!=null){
                            f_shape=(String)field.getValue();
                        }
                        break;
                    }
                }
            }

            boolean isGcj=true;
            if(TextUtils.isEmpty(f_shape)) {
                isGcj=false;
                if(isShape1){//使用84只能使用f_shape1
                    f_shape = tuBanKeyValue.get("f_shape1");
                }else{
                    f_shape = tuBanKeyValue.get("f_shape");
                }
            }

            if (TextUtils.isEmpty(f_shape)) {
                ToastUtil.showMsgInCenterLong(mContext, "勾绘地块后可进行调整！");
                return;
            }

            byte[] bytes = GeometryUtil.getWkbFromWkt(f_shape);
            WKBReader wkbReader = new WKBReader();
            Geometry geometry = null;
            try {
                geometry = wkbReader.read(bytes);
            } catch (Exception e) {
                ToastUtil.showMsgInCenterLong(mContext, "加载多边形失败！" + e.toString());
                return;
            }
            String source = geometry.getGeometryType();
            if (source.equalsIgnoreCase("Polygon")) {
                ArrayList<GeoPoint> points = MapUtil.getGeoPointList(geometry);

                if (points != null && points.size() > 0) {
                    if (mApp.is_gcj02&& !isGcj) {
                        ArrayList<GeoPoint> gcjPoints = new ArrayList<>();
                        for (GeoPoint point : points) {
                            gcjPoints.add(GCJ02Util.gps84ToGcj02Geo(point));
                        }
                        points = gcjPoints;
                    }
                }

                if (points != null && points.size() > 0) {//添加绘制持久化多边形

                    for (int i = 0; i < points.size() - 1; i++) {
                        MapPos pos = PubDef.GeoPointToMapPos84(points.get(i));
                        clickMap(pos, false);
                    }
                }
            }else if(source.equalsIgnoreCase("MultiPolygon")){
                MultiPolygon multiPolygon = (MultiPolygon) geometry;
                int num = multiPolygon.getNumGeometries();
                for (int i = 0; i < num; i++) {
                    Geometry geometryn = multiPolygon.getGeometryN(i);
                    ArrayList<GeoPoint> points = MapUtil.getGeoPointList(geometryn);
                    if (points != null && points.size() > 0) {
                        if (mApp.is_gcj02&& !isGcj) {
                            ArrayList<GeoPoint> gcjPoints = new ArrayList<>();
                            for (GeoPoint point : points) {
                                gcjPoints.add(GCJ02Util.gps84ToGcj02Geo(point));
                            }
                            points = gcjPoints;
                        }
                    }
                    if (points != null && points.size() > 0) {//添加绘制持久化多边形

                        for (int j = 0; j < points.size() - 1; j++) {
                            MapPos pos = PubDef.GeoPointToMapPos84(points.get(j));
                            clickMap(pos, false);
                        }
                        savePolygon();
                    }
                }
            }
        }
        if ((polygons == null || polygons.size() == 0) && (m_pointList == null || m_pointList.size() < 2)){
            ToastUtil.showMsg(mContext,"无可调整的线段");
            return;
        }

        canPanMap = false;//禁止地图漫游
        iv_map_pan.setSelected(false);
        iv_adjust_point.setSelected(false);
        iv_adjust_len.setSelected(true);
        iv_adjust_angle.setSelected(false);
        iv_adjust_whole.setSelected(false);
        iv_rotate_whole.setSelected(false);

        plotAreaTip.setVisibility(View.GONE);
        plotAreaTip2.setVisibility(View.GONE);
        iv_input_coord_group.setVisibility(View.GONE);

        // Swaps the edge-layer listener. quitAdjust later replaces it with a pass-through
        // listener.
        m_layerLine.setVectorElementEventListener(new LineClickListener(ConfigZjdCompPlotAreaMgr.this));
        mNewPolygonOverlay.setClickEnabled(false);//禁止绘制多边形
    }

    //调整点位
    private void adjustPoint() {
        // Same load-and-toggle sequence. Here the shape is loaded only when no saved parts exist
        // and m_pointList is empty, and there is no minimum vertex count.
        if (iv_adjust_point.isSelected()) {
            quitAdjust(false);
            return;
        }
        if (isAdusting()) {
            quitAdjust(false);
        }
        if (polygons == null || polygons.size() == 0) {
            if(m_pointList.size() == 0){
                String shape = null;
                boolean shapeGFlag = false;
                if(mApp.is_gcj02){
                    for (TaskField field:configTaskTuban.getTaskFields()) {
                        if("f_shape_g".equals(field.f_fieldname)){
                            if(field.getValue() != null){
                                shape = (String) field.getValue();
                            }
                            break;
                        }
                    }
                    // shapeGFlag is true only when the GCJ-02 text was found. Only then are the
                    // loaded points used without conversion.
                    if(!TextUtils.isEmpty(shape)){
                        shapeGFlag = true;
                    }else if(isShape1){
                        shape = tuBanKeyValue.get("f_shape1");
                    }else{
                        shape = tuBanKeyValue.get("f_shape");
                    }

                }else{
                    if(isShape1){
                        shape = tuBanKeyValue.get("f_shape1");
                    }else {
                        shape = tuBanKeyValue.get("f_shape");
                    }
                }
                if(TextUtils.isEmpty(shape)){
                    ToastUtil.showMsgInCenterLong(mContext,"勾绘地块后可进行调整！");
                    return;
                }

                byte[] wkbin = GeometryUtil.getWkbFromWkt(shape);
                Geometry geo = null;
                WKBReader wkbReader = new WKBReader();
                try
                {
                    geo = wkbReader.read(wkbin);
                } catch (Exception e) {
                    ToastUtil.showMsgInCenterLong(mContext,"加载多边形失败！" + e.toString());
                    return;
                }

                String geoType = geo.getGeometryType();
                if (geoType.equalsIgnoreCase("Polygon")) {
                    ArrayList<GeoPoint> pnts = null;
                    ArrayList<GeoPoint> pntGPS84 = MapUtil.getGeoPointList(geo);
                    if(pntGPS84 != null && pntGPS84.size() > 0){
                        if(mApp.is_gcj02 && !shapeGFlag){
                            pnts = new ArrayList<>();
                            for (GeoPoint p:pntGPS84) {
                                pnts.add(GCJ02Util.gps84ToGcj02Geo(p));
                            }
                        }else{
                            pnts = pntGPS84;
                        }
                    }
                    if(pnts!= null && pnts.size()>0){
                        // Drops the repeated closing point of the ring before feeding the vertices
                        // to clickMap.
                        for (int p = 0; p < pnts.size()-1; p++) {
                            clickMap(PubDef.GeoPointToMapPos84(pnts.get(p)), false);
                        }
                    }
                } else if (geoType.equalsIgnoreCase("MultiPolygon")) {
                    MultiPolygon multiPolygon = (MultiPolygon) geo;
                    int count = multiPolygon.getNumGeometries();

                    for(int i=0; i<count; i++){
                        ArrayList<GeoPoint> pnts = null;
                        Geometry _geo = multiPolygon.getGeometryN(i);
                        ArrayList<GeoPoint> pntGPS84 = MapUtil.getGeoPointList(_geo);
                        if(pntGPS84 != null && pntGPS84.size() > 0){
                            if(mApp.is_gcj02 && !shapeGFlag){
                                pnts = new ArrayList<>();
                                for (GeoPoint p:pntGPS84) {
                                    pnts.add(GCJ02Util.gps84ToGcj02Geo(p));
                                }
                            }else{
                                pnts = pntGPS84;
                            }
                        }
                        if(pnts!= null && pnts.size()>0){
                            for (int p = 0; p < pnts.size()-1; p++) {
                                clickMap(PubDef.GeoPointToMapPos84(pnts.get(p)), false);
                            }
                            savePolygon();
                        }
                    }
                }
            }
        }

        // Shows the arrow pad, which nudges the selected vertex through onTouchMove and movePoint.
        canPanMap = false;
        iv_map_pan.setSelected(false);
        iv_adjust_point.setSelected(true);
        iv_adjust_len.setSelected(false);
        iv_adjust_angle.setSelected(false);
        iv_adjust_whole.setSelected(false);
        iv_rotate_whole.setSelected(false);
        moveView.setVisibility(View.VISIBLE);
        plotAreaTip.setVisibility(View.GONE);
        plotAreaTip2.setVisibility(View.GONE);
        iv_input_coord_group.setVisibility(View.GONE);

        // Tapping a vertex marker selects it for dragging and for the arrow pad.
        m_layerPoint.setVectorElementEventListener(new VectorElementEventListener() {
            @Override
            public boolean onVectorElementClicked(VectorElementClickInfo elementClickInfo)
            {
                VectorElement element = elementClickInfo.getVectorElement();
                if (element instanceof Point) {
                    // Gives the previously selected marker its normal style back. The list's last
                    // vertex gets the last-point style again, so only the newest vertex stands
                    // out.
                    if(POINTIN == POINT_IN_POINTLIST){
                        if(selectPosIndex != -1){
                            if(m_points.size() > 0 && selectPosIndex == m_points.size() - 1) {
                                m_points.get(selectPosIndex).setStyle(lastPointStyle);
                            }else {
                                m_points.get(selectPosIndex).setStyle(pointStyle);
                            }
                        }
                    }else if(POINTIN == POINT_IN_POLYGONS){
                        if(polygons != null && polygons.size() > 0){
                            GWMultiPolygon geoPolygon = polygons.get(polygonKey);
                            if(selectPosIndex != -1){
                                if(geoPolygon.getPoints().size() > 0 && selectPosIndex == geoPolygon.getPoints().size() - 1) {
                                    geoPolygon.getPoints().get(selectPosIndex).setStyle(lastPointStyle);
                                }else {
                                    geoPolygon.getPoints().get(selectPosIndex).setStyle(pointStyle);
                                }
                            }
                        }
                    }
                    // Starts from no selection. The branches below pick the source from the tapped
                    // marker's metadata.
                    POINTIN =  DEFAULT;
                    Point p = (Point) element;
                    String polygonId = p.getMetaDataElement("key_polygon_id").getString();
                    long pointIndex = p.getMetaDataElement("key_point_index").getLong();
                    // Markers of saved parts carry a key_polygon_id that is found in polygons.
                    // Markers of the drawing in progress have no such id and fall to the index
                    // branch, which checks the index against m_pointList.
                    if (!android.text.TextUtils.isEmpty(polygonId) && polygons != null && polygons.containsKey(polygonId)) { //单选的点
                        POINTIN = POINT_IN_POLYGONS;
                        polygonKey = polygonId;
                        selectPosIndex = (int) pointIndex;
                        selectMapPos = polygons.get(polygonKey).getPosList().get(selectPosIndex);
                        selectPoint = polygons.get(polygonKey).getPoints().get(selectPosIndex);
                        selectPoint.setStyle(selectPointStyle);
                    } else if (pointIndex >= 0 && pointIndex < m_pointList.size()) {
                        POINTIN = POINT_IN_POINTLIST;
                        polygonKey = null;
                        selectPosIndex = (int) pointIndex;
                        selectMapPos = m_pointList.get(selectPosIndex);
                        selectPoint = m_points.get(selectPosIndex);
                        selectPoint.setStyle(selectPointStyle);
                    }
                }
                // canPanPoint turns on only after a complete selection. The map touch listener
                // then lets a press within 15 dp of the marker drag it.
                if(selectPosIndex != -1 && selectMapPos != null && selectPoint != null){
                    canPanPoint = true;
                }
                return super.onVectorElementClicked(elementClickInfo);
            }
        });
        // Taps must not add vertices while points are being moved.
        mNewPolygonOverlay.setClickEnabled(false);
    }

    //调整整体
    private void adjustWhole() {
        // Same load-and-toggle sequence. After loading it needs either saved parts or a current
        // drawing of at least three vertices.
        if (iv_adjust_whole.isSelected()) {
            quitAdjust(false);
            return;
        }
        if (isAdusting()) {
            quitAdjust(false);
        }
        if (polygons == null || polygons.size() == 0) {
            if(m_pointList.size() == 0){
                String shape = null;
                boolean shapeGFlag = false;
                if(mApp.is_gcj02){
                    for (TaskField field:configTaskTuban.getTaskFields()) {
                        if("f_shape_g".equals(field.f_fieldname)){
                            if(field.getValue() != null){
                                shape = (String) field.getValue();
                            }
                            break;
                        }
                    }
                    if(!TextUtils.isEmpty(shape)){
                        shapeGFlag = true;
                    }else if(isShape1){
                        shape = tuBanKeyValue.get("f_shape1");
                    }else{
                        shape = tuBanKeyValue.get("f_shape");
                    }

                }else{
                    if(isShape1){
                        shape = tuBanKeyValue.get("f_shape1");
                    }else {
                        shape = tuBanKeyValue.get("f_shape");
                    }
                }
                if(TextUtils.isEmpty(shape)){
                    ToastUtil.showMsgInCenterLong(mContext,"勾绘地块后可进行调整！");
                    return;
                }

                byte[] wkbin = GeometryUtil.getWkbFromWkt(shape);
                Geometry geo = null;
                WKBReader wkbReader = new WKBReader();
                try
                {
                    geo = wkbReader.read(wkbin);
                } catch (Exception e) {
                    ToastUtil.showMsgInCenterLong(mContext,"加载多边形失败！" + e.toString());
                    return;
                }

                String geoType = geo.getGeometryType();
                if (geoType.equalsIgnoreCase("Polygon")) {
                    ArrayList<GeoPoint> pnts = null;
                    ArrayList<GeoPoint> pntGPS84 = MapUtil.getGeoPointList(geo);
                    if(pntGPS84 != null && pntGPS84.size() > 0){
                        if(mApp.is_gcj02 && !shapeGFlag){
                            pnts = new ArrayList<>();
                            for (GeoPoint p:pntGPS84) {
                                pnts.add(GCJ02Util.gps84ToGcj02Geo(p));
                            }
                        }else{
                            pnts = pntGPS84;
                        }
                    }
                    if(pnts!= null && pnts.size()>0){
                        for (int p = 0; p < pnts.size()-1; p++) {
                            clickMap(PubDef.GeoPointToMapPos84(pnts.get(p)), false);
                        }
                    }
                } else if (geoType.equalsIgnoreCase("MultiPolygon")) {
                    MultiPolygon multiPolygon = (MultiPolygon) geo;
                    int count = multiPolygon.getNumGeometries();

                    for(int i=0; i<count; i++){
                        ArrayList<GeoPoint> pnts = null;
                        Geometry _geo = multiPolygon.getGeometryN(i);
                        ArrayList<GeoPoint> pntGPS84 = MapUtil.getGeoPointList(_geo);
                        if(pntGPS84 != null && pntGPS84.size() > 0){
                            if(mApp.is_gcj02 && !shapeGFlag){
                                pnts = new ArrayList<>();
                                for (GeoPoint p:pntGPS84) {
                                    pnts.add(GCJ02Util.gps84ToGcj02Geo(p));
                                }
                            }else{
                                pnts = pntGPS84;
                            }
                        }
                        if(pnts!= null && pnts.size()>0){
                            for (int p = 0; p < pnts.size()-1; p++) {
                                clickMap(PubDef.GeoPointToMapPos84(pnts.get(p)), false);
                            }
                            savePolygon();
                        }
                    }
                }
            }
            // Runs only when no saved parts exist. With none drawn, or fewer than three vertices,
            // the mode is not entered.
            if (polygons == null || polygons.size() == 0) {
                if(m_pointList == null || m_pointList.size() == 0){
                    ToastUtil.showMsg(mContext, "请先勾绘");
                    return;
                }else if(m_pointList.size() < 3) {
                    ToastUtil.showMsg(mContext, "没有面");
                    return;
                }
            }

        }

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
        // Replaces the polygon layer listener, which normally handles the delete marker. Tapping a
        // fill now selects that polygon for dragging.
        m_layerPolygon.setVectorElementEventListener(new VectorElementEventListener() {
            @Override
            public boolean onVectorElementClicked(VectorElementClickInfo elementClickInfo) {
                VectorElement element = elementClickInfo.getVectorElement();
                Variant polygonKeyV = element.getMetaDataElement("key_polygon_id");
                if(polygonKeyV != null){
                    String tempPolygonKey = polygonKeyV.getString();
                    if(!TextUtils.isEmpty(tempPolygonKey)){
                        // The current drawing is recognised by its own key_polygon_id. Comparing
                        // keys is needed because clickMap gives m_polygon a new key each time it
                        // is rebuilt.
                        if(m_polygon != null && m_polygon.getMetaDataElement("key_polygon_id").getString().equals(tempPolygonKey)){
                            polygonKey = tempPolygonKey;
                            if(selectPolygon != null){
                                selectPolygon.setStyle(polygonStyle);
                            }
                            selectPolygon = m_polygon;
                            selectPolygon.setStyle(selPolygonStyle);
                        }else if(polygons != null && polygons.get(tempPolygonKey) != null){
                            polygonKey = tempPolygonKey;
                            if(selectPolygon != null){
                                selectPolygon.setStyle(polygonStyle);
                            }
                            selectPolygon = polygons.get(tempPolygonKey).getPolygon();
                            selectPolygon.setStyle(selPolygonStyle);
                        }else{
                            selectPolygon = null;
                        }
                        canPanWhole = true;
                        return true;

                    }
                }
                // Taps on elements without a polygon key, such as area labels, clear the
                // selection.
                selectPolygon = null;
                polygonKey = null;

                return super.onVectorElementClicked(elementClickInfo);
            }
        });
        mNewPolygonOverlay.setClickEnabled(false);
    }

    /**
     * Recolours the current last vertex as ordinary. clickMap calls it before appending, so only
     * the newest vertex keeps the last-point style.
     */
    private void  changeLastPointToNormal(){
        if(m_points != null && m_points.size() > 0){
            if(m_pointList != null && m_pointList.size() > 0){
                int lastPointIndex = m_points.size() - 1;
                m_points.get(lastPointIndex).setStyle(pointStyle);
            }
        }
    }

    /**
     * Reverse of the above. clickMap and revoke call it after removing a vertex, so the new last
     * vertex is marked again.
     */
    private void  changeNormalPointToLast(){
        if(m_points != null && m_points.size() > 0){
            if(m_pointList != null && m_pointList.size() > 0){
                int lastPointIndex = m_points.size() - 1;
                m_points.get(lastPointIndex).setStyle(lastPointStyle);
            }
        }
    }

	/**
	 * 检查并新建模板
	 */
	private void checkAndNewMould(int type){

		// Templates are refused during any adjust mode.
		if (isAdusting()){
			ToastUtil.showMsgInCenterShort(mContext,"请先退出调整模式");
			return;
		}

		// 当前模式是画多边形，并且有覆盖范围，需要检查当前绘制的固定形状是否能保证落在覆盖范围内
		if (mType == TYPE_POLYGON){
			// A current drawing must be a valid polygon before a template is added. An invalid one
			// stops the call here, and a valid one is saved as its own part so the template starts
			// a fresh m_pointList.
			if (CollectionUtil.isNotEmpty(m_pointList)){
				if (checkIsPolygon()){
					// In template mode the current drawing is also checked against every saved
					// part. A conflict shows a hint and stops before anything is saved.
					if(mIsDrawMould){
						if (polygons != null && polygons.size() > 0){
							Iterator<String> it = polygons.keySet().iterator();
							while (it.hasNext()) {
								String key = it.next();
								GWMultiPolygon multiPolygon = polygons.get(key);
								boolean isLegal = GeoCheckUtil.isLegal(multiPolygon, m_pointList);
								if (!isLegal){
									ToastUtil.showMsg(mContext,"新增的固定形状图形，可通过入图形平移放到合适位置");
									return;
								}
							}
						}
					}
				}else{
					return;
				}
				// 保存之前绘制的多边形
				savePolygon();
			}
			// The codes match mShapeType: 1 rectangle, 2 L shape, 3 raised-tab shape, 4 notched
			// shape.
			if(type==1){
				addNewRectangle();
			}else if(type==3){
				addNewConvex();
			}else if(type==4){
				addNewSpill();
			}else if(type==2){
				addNewCorner();
			}
		}
	}

	/**
	 * Step-1 check. It reads the map focus as the candidate centre, asks the survey logic on a
	 * worker thread whether that point lies in a work area and has a village code, then marks it
	 * and advances to step 2.
	 */
	private void checkCenterPointInWorkArea() {
		if (!mApp.isOnlineLogin()) {
			ToastUtil.showMsg(mContext, "离线登录状态，不支持使用该功能!");
			return ;
		}
		
		if (!ConnectUtil.isNetworkConnected(mContext)) {
			ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
			return ;
		}
		
		//开始检测工作区
		centerPos = PubDef.getPos84FromPosOnMap(m_proj, mMapView.getFocusPos());
		if (centerPos == null) {
			return ;
		}
		
		// The progress dialog is reused across calls and dismissed in the UI-thread callback
		// below.
		if (mProgressDialog == null) {
			mProgressDialog = new ProgressDialog(mContext);
		}
		mProgressDialog.setTitle("正在检测作业区...");
		mProgressDialog.show();
		
		ThreadUtil.runOnSubThreadC(new Runnable(){
			@Override
			public void run() {
				// The server check always receives WGS84 coordinates; the displayed centre stays
				// in GCJ-02 when the app uses it.
				MapPos transformPos;
				if (mApp.is_gcj02) {
					transformPos = GCJ02Util.gcj02ToGps84(centerPos);
				}else{
					transformPos = centerPos;
				}
				// xzqdmBuf and xzqmcBuf receive the division code and name. They are passed later
				// to every detail refresh.
				boolean isSuccess = mApp.getSurveyLogic().checkXzqdmByLocation(xzqdmBuf, xzqmcBuf, taskInfo.f_bizid, transformPos.getX(), transformPos.getY(), strErr);
				
				boolean isXzqCode = false;
				if (isSuccess) {
					// The village code lookup runs only after the location check succeeds, and
					// both must pass before step advances.
					isXzqCode = mApp.getSurveyLogic().getVillageCode(xzqdmSysBuf, transformPos.getX(), transformPos.getY(), strErr);
				}
				
				final boolean finalIsSuccess = isSuccess;
				final boolean finalIsCode = isXzqCode;
				ThreadUtil.runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						if (mProgressDialog != null) {
							if (mProgressDialog.isShowing()) {
								mProgressDialog.dismiss();
							}
						}
						// The layout may have been destroyed while the worker ran; destroyLayout
						// nulls m_vdsCenter.
						if (m_vdsCenter == null) {
							return;
						}
						// Places the star and stores f_lon and f_lat as WGS84 strings. stepFinish
						// and refreshShape later read them back with a 0 fallback.
						if (finalIsSuccess && finalIsCode) {
							// 加载新的中心marker
							centerMarker = new Marker(PubDef.getPosOnMapFrom84(m_proj, centerPos), getCenterMSB().buildStyle());
							m_vdsCenter.add(centerMarker);
							if (mApp.is_gcj02) {
								MapPos mapPos = GCJ02Util.gcj02ToGps84(centerPos);
								tuBanKeyValue.put("f_lon",String.valueOf(mapPos.getX()));
								tuBanKeyValue.put("f_lat",String.valueOf(mapPos.getY()));
							}else{
								tuBanKeyValue.put("f_lon",String.valueOf(centerPos.getX()));
								tuBanKeyValue.put("f_lat",String.valueOf(centerPos.getY()));
							}
							// Moves to step 2, where refreshStepView enables drawing.
							step ++;
							refreshStepView();
						}else{
							ToastUtil.showMsgInCenterLong(mContext, strErr.toString());
						}
					}
				});
			}
		});
	}

	/**
	 * 检查多边形是否合法
	 * @return
	 */
	private boolean checkIsPolygon(){
		// Needs at least three vertices and no crossing edges, checked from the start of the ring.
		// Each failure shows its own toast and returns false.
		if (m_pointList.size() < 3) {
			ToastUtil.showMsgInCenterLong(mContext, "绘制多边形至少需要三个点");
			return false;
		} else if (!MissionUtil.isNonIntersectingFromStart(m_pointList)) {
			ToastUtil.showMsgInCenterLong(mContext, "绘制的多边形不合法");
			return false;
		}
		return true;
	}

	/**
	 * Submits the stored shape as cloud queries after a work-area check made at the vertex mean,
	 * then updates the record and advances step. The network work runs on a worker thread and the
	 * result is handled in a UI-thread runnable.
	 */
	private void checkXzqAndSendCloudQuery() {
		if (!mApp.isOnlineLogin()) {
			ToastUtil.showMsg(mContext, "离线登录状态，不支持使用该功能!");
			return ;
		}
		
		if (!ConnectUtil.isNetworkConnected(mContext)) {
			ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
			return ;
		}
		
		// Reads the shape text already saved under the active shape key, not the on-screen
		// vertices.
		final String wktStr;
		if (isShape1) {
			wktStr = tuBanKeyValue.get("f_shape1");
		}else{
			wktStr = tuBanKeyValue.get("f_shape");
		}
		
		// The WKT is parsed once. Its WKB bytes become each service's shape, and its text becomes
		// each service's wkt.
		WKTReader reader = new WKTReader();
		WKBWriter writer = new WKBWriter();
		final Geometry temp;
		final byte[] b;
		try {
			temp = reader.read(wktStr);
			b = writer.write(temp);
		} catch (ParseException e) {
			e.printStackTrace();
			ToastUtil.showMsg(mContext, "获取多边形信息失败："+e.getMessage());
			return;
		}
		
		if (temp == null) {
			ToastUtil.showMsg(mContext, "获取多边形失败");
			return ;
		}
		
		ArrayList<GeoPoint> pointList = MapUtil.getGeoPointList(temp);
		if (pointList == null || pointList.size() == 0) {
			ToastUtil.showMsgInCenterLong(mContext, "绘制地块信息丢失，请重绘");
			return;
		}
		
		// GeoPoint stores micro-degrees as integers. The long sums are divided by the count with
		// integer division, which truncates to whole micro-degrees before scaling: 120000001 over
		// 4 gives 30000000, which is 30.0°.
		long latSum= 0,lonSum = 0;
		for (GeoPoint geoPoint : pointList) {
			latSum += geoPoint.mLat;
			lonSum += geoPoint.mLon;
		}
		
		final double lat = latSum/pointList.size()/1000000.0;
		final double lon = lonSum/pointList.size()/1000000.0;
		
		// A zero latitude or longitude is treated as lost drawing data.
		if (lat == 0 || lon == 0) {
			ToastUtil.showMsgInCenterLong(mContext, "绘制地块信息丢失，请重绘");
			return;
		}

		if (mProgressDialog == null) {
			mProgressDialog = new ProgressDialog(mContext);
		}
		mProgressDialog.setTitle("正在检测作业区...");
		mProgressDialog.show();
		
		ThreadUtil.runOnSubThreadC(new Runnable(){
			@Override
			public void run() {
				// The check writes the division code and name into the shared buffers. isInArea is
				// final so the UI-thread runnable can read it.
				final boolean isInArea = mApp.getSurveyLogic().checkXzqdmByLocation(xzqdmBuf, xzqmcBuf, taskInfo.f_bizid, lon, lat, strErr);
				
				if (isInArea) {
					
					cloudServices= CloudUtil.getCloudServicesFromNodes(mApp.getCloudNodeList());
					if(CollectionUtil.isEmpty(cloudServices)){
						strErr.append(mContext.getResources().getString(R.string.no_cloud_query_item_tips));
						isSuccess = false;
					}else{
						// Converts square metres to mu at 666.66 each, rounded half up to two
						// places. For example, 1333.32 m² gives 2.00.
						BigDecimal bigDecimal = new BigDecimal(MapUtil.getArea(wktStr)/666.66);
						bigDecimal = bigDecimal.setScale(2, BigDecimal.ROUND_HALF_UP);//面积
						String requestId = UUID.randomUUID().toString();
						String requestTime = Constant.SDF_REQUESTTIME_DB.format(new Date());

						// Every service in one submission shares one requestId and one request
						// time, but each gets its own id.
						for (CloudService tempCloud : cloudServices) {
							tempCloud.id = UUID.randomUUID().toString();
							tempCloud.requestId = requestId;
							tempCloud.bh = "";
							if(PhoneUtil.isPad(mContext)){
								tempCloud.picWidth = 530;
								tempCloud.picHeight = 426;
							}
							tempCloud.type = 2;
							tempCloud.isCoorTrans = 0;
							tempCloud.wkt = temp.toText();
							tempCloud.shape = b;
							tempCloud.mj =  bigDecimal.doubleValue();// 面积字段
							// The radius is taken from the mu value as sqrt(mj/π). For 2.00 this
							// gives sqrt(0.6366) ≈ 0.798.
							tempCloud.radius = (float) Math.sqrt(Float.parseFloat(String.valueOf(bigDecimal))/Math.PI);// 半径字段
							
							tempCloud.centerLat = lat*1.0;// 中心点lat
							tempCloud.centerLon = lon*1.0;// 中心点lon
							tempCloud.requestTime = requestTime;
							tempCloud.mod = CloudMod.Gallery.getValue();
							tempCloud.typeMark = 0;
						}

						// Stores the shared requestId in the record's f_requestid field before any
						// call is made. saveGalleryAndRefresh clears it if the submission fails.
						for (TaskField taskField : configTaskTuban.getTaskFields()) {
							if (taskField.f_fieldname.equals("f_requestid")) {
								taskField.setValue(requestId);
								break;
							}
						}

						isSuccess = true;
						// Submits the services in order and stops at the first failure. Services
						// already sent keep their server ids.
						for (CloudService tempCloud : cloudServices) {
							String params = CloudUtil.changeNotArrayDateToJson(tempCloud);
							m_bResult = mApp.getSurveyLogic().addNewCloudQuery(tempCloud.id, tempCloud.nodeId, tempCloud.requestId, tempCloud.tag,
									tempCloud.typeMark, tempCloud.bh, params, tempCloud.centerLon, tempCloud.centerLat,CloudMod.valueOf(tempCloud.mod), strCloudAreaCode, strLocationName,returnId, strErr);
							if (!m_bResult) {
								isSuccess = false;
								break;
							}
							PubDef.CountyInfo info = new PubDef.CountyInfo();
							if (UserDbManager.getInstance(mContext).getCountyNameByCode(strCloudAreaCode.toString(), info, strErr)) {
								tempCloud.regionName = info.name;
							}
							tempCloud.regionCode = strCloudAreaCode.toString();
							tempCloud.locationName = strLocationName.toString();
							// A local row stored under the temporary UUID is removed before the id
							// is replaced by the one the server returned in returnId.
							if (CloudDbManager.getInstance(mContext).isExistCloudId(tempCloud.id, strErr)) {
								CloudDbManager.getInstance(mContext).delCloudServiceFromDb(tempCloud.id, strErr);
							}
							tempCloud.id = returnId.toString();
						}
					}
				}
				
				ThreadUtil.runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						if (mProgressDialog != null) {
							if (mProgressDialog.isShowing()) {
								mProgressDialog.dismiss();
							}
						}
						
						// On success each service is stored with state 0. The record is updated,
						// and a status of 4 is raised to 5 both in tuBanKeyValue and in the task
						// field.
						if (isInArea) {
							if (isSuccess) {
								for (CloudService tempCloud : cloudServices) {
									tempCloud.state = 0;
									CloudDbManager.getInstance(mContext).addNewCloudToDb(tempCloud, strErr);
								}

								if (!dataManager.updateData(configTaskTuban, " f_id =? ",new String[]{tuBanKeyValue.get("f_id")})) {
									Log.e("haha", "accept: "+strErr);
								}
								if (tuBanKeyValue.get("f_status").equals("4")) {
									tuBanKeyValue.put("f_status","5");
									for (TaskField taskField : configTaskTuban.getTaskFields()) {
										if (taskField.f_fieldname.equals("f_status")) {
											taskField.setValue(5);
											break;
										}
									}
									dataManager.updateData(configTaskTuban, " f_id =? ",new String[]{tuBanKeyValue.get("f_id")});
								}

								// On the final step the flow finishes and returns; otherwise step
								// advances after either outcome.
								if (step == needStep) {
									stepFinish();
									return;
								}
							}else{
								// A permission error matched by its message text gets its own
								// larger toast. Any failure also clears the request id through
								// saveGalleryAndRefresh.
								if (strErr.toString().contains("云查询权限范围")) {
									ToastUtil.showMsgInCenterLongLager(mContext, "请在您所在的辖区权限范围内操作",17);
								}else{
									ToastUtil.showMsgInCenterLong(mContext, "新增云查询请求失败：" + strErr.toString());
								}

								saveGalleryAndRefresh(configTaskTuban);

								if (step == needStep) {
									stepFinish();
									return;
								}
							}

							step ++;
							refreshStepView();
						}else{
							ToastUtil.showMsgInCenterLong(mContext, strErr.toString());
						}
					}
				});
			}
		});
	}

    /**
     * Removes everything drawn, including all saved parts, by clearing the sources. The centre
     * star and step are left alone, and the adjust buttons are reset so isAdusting becomes false.
     */
    private void clear() {
        m_pointList.clear();
        m_points.clear();
        m_lines.clear();
        m_texts_dist.clear();
        m_tps_point.clear();
        m_texts_angle.clear();
        m_polygon = null;
        m_text_area = null;

        // Clearing the sources drops the saved parts' graphics too. This matches the
        // polygons.clear below.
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
        if(polygons!=null){
            polygons.clear();
        }
    }

    /**
     * 在地图上点击，为当前多边形添加一个顶点
     */
    private void clickMap(com.garralin.mobile.core.MapPos clickPos, boolean isForce) {
        // Vertices are accepted only in step 2. Callers that load stored shapes or templates
        // therefore do nothing in other steps.
        if (step != 2) {
            return;
        }

        Log.i("haha", "clickMap: x=" + clickPos.getX() + ", y=" + clickPos.getY());
        // Rounds to seven decimals through formatted text, passing the raw value as fallback. For
        // example, 103.12345678 becomes 103.1234568.
        double x = StringUtil.getDouble(String.format(Locale.getDefault(), "%.7f", clickPos.getX()), clickPos.getX());
        double y = StringUtil.getDouble(String.format(Locale.getDefault(), "%.7f", clickPos.getY()), clickPos.getY());
        clickPos = new com.garralin.mobile.core.MapPos(x, y);

        // Both flags are reset here so callers read only the result of this call.
        isCover = false;
        isIllegal = false;
        // Unless forced, the new vertex is checked against each saved part. It is refused if it
        // falls inside one or if the extended outline would overlap it.
        if (!isForce) {
            if (polygons != null && polygons.size() != 0) {
                for (Map.Entry<String, GWMultiPolygon> entry : polygons.entrySet()) {
                    isCover = !isNewPosLegal(clickPos, entry.getValue(), m_pointList);
                    if (isCover) {
                        break;
                    }
                }
                if (isCover) {
                    ThreadUtil.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtil.showMsg(mContext, "\u7ed8\u5236\u7684\u591a\u8fb9\u5f62\u76f8\u4ea4");
                        }
                    });
                    return;
                }
            }
        }

        // Recolours the old last vertex before appending. The new marker below uses the last-point
        // style.
        changeLastPointToNormal();
        m_pointList.add(clickPos);

        Point pos = new Point(PubDef.getPosOnMapFrom84(m_proj, clickPos), lastPointStyle);
        //判定新点加入和原有多边形是否相交
        if (!MissionUtil.isNonIntersectingToEnd(m_pointList)) {
            ThreadUtil.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ToastUtil.showMsg(mContext, "\u7ed8\u5236\u7684\u591a\u8fb9\u5f62\u4e0d\u5408\u6cd5");
                }
            });
            // A vertex that makes the outline cross itself is removed again, and the previous
            // vertex gets its last-point style back.
            isIllegal = true;
            m_pointList.remove(m_pointList.size() - 1);
            changeNormalPointToLast();
            return;
        }
        // The stored index lets the point-adjust listener map a tapped marker back to its list
        // position.
        pos.setMetaDataElement("key_point_index", new Variant(m_pointList.size() - 1));

        m_points.add(pos);
        m_vdsPoint.add(pos);

        // Adds a label "T" plus the 1-based vertex number, so the third vertex shows T3.
        Text text = getTextPoint(clickPos, m_pointList.size());
        m_tps_point.add(text);
        m_vdsLine.add(text);
        // Once there are three lines, the last one is the closing edge. It is removed here and
        // rebuilt below to end at the new vertex.
        if (m_lines.size() > 2) {
            m_vdsLine.remove(m_lines.get(m_lines.size() - 1));
            m_lines.remove(m_lines.size() - 1);
        }
        // The distance label of the closing edge is removed on the same rule.
        if (m_texts_dist.size() > 2) {
            m_vdsLine.remove(m_texts_dist.get(m_texts_dist.size() - 1));
            m_texts_dist.remove(m_texts_dist.size() - 1);
        }
        // Adds the edge from the previous vertex to the new one, tagged with the index of its
        // start vertex.
        if (m_pointList.size() >= 2) {
            com.garralin.mobile.core.MapPos point0 = m_pointList.get(m_pointList.size() - 2);
            com.garralin.mobile.core.MapPos point1 = m_pointList.get(m_pointList.size() - 1);

            // 计算距离
            Line line = MapUtil.getLine(m_proj, point0, point1, lineStyle);
            line.setMetaDataElement("key_line_index", new Variant(m_pointList.size() - 2));

            // Map type 3 drapes lines on terrain; the same switch appears wherever lines are
            // created.
            if (((MainActivity) mContext).getMapType() == 3) {
                line.attachTerrain(true);
            } else {
                line.attachTerrain(false);
            }

            Text textlen = getDistText(point0, point1);
            textlen.setMetaDataElement("key_dist_index", new Variant(m_pointList.size() - 2));

            m_lines.add(line);
            m_texts_dist.add(textlen);

            m_vdsLine.add(line);
            m_vdsLine.add(textlen);
        }
        // From three vertices on, the closing edge back to vertex 0 is added, tagged n-1.
        if (m_pointList.size() > 2) {
            com.garralin.mobile.core.MapPos point0 = m_pointList.get(m_pointList.size() - 1);
            com.garralin.mobile.core.MapPos point1 = m_pointList.get(0);
            Line line = MapUtil.getLine(m_proj, point0, point1, lineStyle);
            line.setMetaDataElement("key_line_index", new Variant(m_pointList.size() - 1));
            if (((MainActivity) mContext).getMapType() == 3) {
                line.attachTerrain(true);
            } else {
                line.attachTerrain(false);
            }

            Text textlen = getDistText(point0, point1);
            textlen.setMetaDataElement("key_dist_index", new Variant(m_pointList.size() - 1));

            m_lines.add(line);
            m_texts_dist.add(textlen);

            m_vdsLine.add(line);
            m_vdsLine.add(textlen);
            // 角度
            if (m_pointList.size() > 3) {
                // With four or more vertices, the two newest angle labels are dropped, because
                // their vertex triples wrapped through vertex 0. They are rebuilt together with
                // the new one below.
                int angleSize = m_texts_angle.size();
                m_vdsLine.remove(m_texts_angle.get(angleSize - 1));
                m_vdsLine.remove(m_texts_angle.get(angleSize - 2));
                m_texts_angle.remove(angleSize - 1);
                m_texts_angle.remove(angleSize - 2);
            }
            // Adds labels for triples (n-3, n-2, n-1), (n-2, n-1, 0) and (n-1, 0, 1), keeping n
            // labels in total. With n = 3 the list starts empty, so labels 0, 1 and 2 are simply
            // created.
            int thirdLang = m_pointList.size() - 3;
            com.garralin.mobile.core.MapPos pointa = m_pointList.get((thirdLang + 1) % m_pointList.size());
            com.garralin.mobile.core.MapPos pointb = m_pointList.get(thirdLang);
            com.garralin.mobile.core.MapPos pointc = m_pointList.get((thirdLang + 2) % m_pointList.size());
            Text textang = getAngleText(new EPSG4326(), pointa, pointb, pointc, thirdLang);
            textang.setMetaDataElement("key_angle_index", new Variant(m_pointList.size() - 3));

            m_texts_angle.add(textang);
            m_vdsLine.add(textang);

            int twoLang = m_pointList.size() - 2;
            com.garralin.mobile.core.MapPos pointad = m_pointList.get((twoLang + 1) % m_pointList.size());
            com.garralin.mobile.core.MapPos pointbe = m_pointList.get(twoLang);
            com.garralin.mobile.core.MapPos pointce = m_pointList.get((twoLang + 2) % m_pointList.size());
            Text textangd = getAngleText(new EPSG4326(), pointad, pointbe, pointce, twoLang);
            textangd.setMetaDataElement("key_angle_index", new Variant(m_pointList.size() - 2));

            m_texts_angle.add(textangd);
            m_vdsLine.add(textangd);

            int oneLang = m_pointList.size() - 1;
            com.garralin.mobile.core.MapPos pointif = m_pointList.get((oneLang + 1) % m_pointList.size());
            com.garralin.mobile.core.MapPos pointjf = m_pointList.get(oneLang);
            com.garralin.mobile.core.MapPos pointkf = m_pointList.get((oneLang + 2) % m_pointList.size());
            Text textangf = getAngleText(new EPSG4326(), pointif, pointjf, pointkf, oneLang);
            textangf.setMetaDataElement("key_angle_index", new Variant(m_pointList.size() - 1));

            m_texts_angle.add(textangf);
            m_vdsLine.add(textangf);
        }
        // The fill and the area label are replaced whenever there are three or more vertices.
        if (m_pointList.size() >= 3) {
            if (m_polygon != null) {
                m_vdsPolygon.remove(m_polygon);
            }
            if (m_text_area != null) {
                m_vdsPolygon.remove(m_text_area);
            }
            // Every rebuild gets a new random key. The whole-pan listener compares keys instead of
            // references because of this.
            m_polygon = MapUtil.getPolygon(m_proj, m_pointList, polygonStyle);
            m_polygon.setMetaDataElement("key_polygon_id", new Variant(UUID.randomUUID().toString()));
            if (m_polygon != null) {
                m_vdsPolygon.add(m_polygon);
            }
            addAreaTextOverlay();
        }
    }

    /**
     * 点击按钮，删除当前绘制的图斑
     */
    private void delCurShape() {
        // Removes only the drawing in progress and its graphics. Saved parts in polygons stay.
        if (m_pointList != null && m_pointList.size() > 0) {
            m_pointList.clear();
        }
        if (m_points != null && m_points.size() > 0) {
            for (Point p : m_points) {
                m_vdsPoint.remove(p);
            }
            m_points.clear();
        }
        if (m_tps_point != null && m_tps_point.size() > 0) {
            for (Text t : m_tps_point) {
                m_vdsLine.remove(t);
            }
            m_tps_point.clear();
        }
        if (m_lines != null && m_lines.size() > 0) {
            for (Line l : m_lines) {
                m_vdsLine.remove(l);
            }
            m_lines.clear();
        }
        if (m_texts_dist != null && m_texts_dist.size() > 0) {
            for (Text t : m_texts_dist) {
                m_vdsLine.remove(t);
            }
            m_texts_dist.clear();
        }
        if (m_texts_angle != null && m_texts_angle.size() > 0) {
            for (Text t : m_texts_angle) {
                m_vdsLine.remove(t);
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
     * Removes every graphic of one saved part from the three sources and then drops its entry. The
     * number labels were already removed when the part was saved.
     */
    private void delGwMultiPolygon(GWMultiPolygon gwMultiPolygon) {
        m_vdsPolygon.remove(gwMultiPolygon.getDelelteMarker());
        m_vdsPolygon.remove(gwMultiPolygon.getPolygon());
        m_vdsPolygon.remove(gwMultiPolygon.getAreaTx());
        List<Line> lines = gwMultiPolygon.getLines();
        List<Text> distTxs = gwMultiPolygon.getDistTexts();
        List<Text> angleTxs = gwMultiPolygon.getAngleTexts();
        for (Line line : lines) {
            m_vdsLine.remove(line);
        }
        for (Text distTx : distTxs) {
            m_vdsLine.remove(distTx);
        }
        for (Text angleTx : angleTxs) {
            m_vdsLine.remove(angleTx);
        }
        for (Point point : gwMultiPolygon.getPoints()) {
            m_vdsPoint.remove(point);
        }
        polygons.remove(gwMultiPolygon.getUuid());
    }

    /**
     * 点击按钮，完成当前多边形，并检测作业区
     */
    private void finishAndSendCloud() {

        // Checks login and network first, because LocationCheckTask is run at the end.
        if (!mApp.isOnlineLogin()) {
            ToastUtil.showMsg(mContext, "\u79bb\u7ebf\u767b\u5f55\u72b6\u6001\uff0c\u4e0d\u652f\u6301\u4f7f\u7528\u8be5\u529f\u80fd!");
            return;
        }

        if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showMsg(mContext, "\u5f53\u524d\u7f51\u7edc\u8fde\u63a5\u4e0d\u53ef\u7528\uff0c\u8bf7\u6253\u5f00\u7f51\u7edc\u540e\u518d\u91cd\u8bd5\uff01");
            return;
        }
        // In polygon mode an empty current drawing is allowed when saved parts exist.
        // saveWKTAndSendCloud then builds the shape from those parts alone.
        ArrayList<MapPos> list = new ArrayList<>();
        if (mType == TYPE_POLYGON) {
            list = m_pointList;
            if (list.size() == 0) {
                if (polygons == null || polygons.size() == 0) {
                    ToastUtil.showMsg(mContext, "\u7ed8\u5236\u591a\u8fb9\u5f62\u81f3\u5c11\u9700\u8981\u4e09\u4e2a\u70b9");
                    return;
                }
            } else if (list.size() < 3) {
                ToastUtil.showMsg(mContext, "\u7ed8\u5236\u591a\u8fb9\u5f62\u81f3\u5c11\u9700\u8981\u4e09\u4e2a\u70b9");
                return;
            }else if (!MissionUtil.isNonIntersectingFromStart(m_pointList)) {//判定新绘制多边形是否合法
                ToastUtil.showMsg(mContext, "\u7ed8\u5236\u7684\u591a\u8fb9\u5f62\u4e0d\u5408\u6cd5");
                return;
            }
        } else if (mType == TYPE_POINT) {
            // In point mode a circle of radius 200 m around the map focus stands in for a drawn
            // outline.
            int[] location = new int[2];
            new_plot_point_center_iv.getLocationOnScreen(location);
            LogUtils.i("point", "" + mMapView.getFocusPos().getX() + mMapView.getFocusPos().getY());
            // getDistOnMap converts the 200 m into map distance at the focus latitude. The offsets
            // below are then added directly to the focus map position.
            float l = 200;//中心圆半径为200m,转换为单位是度, 地图上距离转成地理距离
            GeoPoint mapDown = PubDef.getGeoPointFromPosOnMap(m_proj, mMapView.getFocusPos());
            l = com.garralin.cloudquery_leader.app.Spatialcalculate.getDistOnMap(mapDown, l);
            MapPos center = mMapView.getFocusPos();

            // The step 0.157079… is π/20, so the loop produces up to 40 points around the circle.
            // Each point is converted from Mercator to lon/lat.
            for (double d = 0.157079632679489659923; d <= Math.PI * 2; d += 0.157079632679489659923) {
                double x = center.getX() + l * Math.sin(d);
                double y = center.getY() + l * Math.cos(d);
                list.add(PubDef.MapPosMecToPos84(new MapPos(x, y)));
            }
        }


        // The centre for the work-area check uses the vertices of all saved parts plus the current
        // list.
        ArrayList<MapPos> allPoint = new ArrayList<>();

        allPoint.addAll(list);
        if (polygons != null && polygons.size() > 0) {
            for (String s : polygons.keySet()) {
                GWMultiPolygon value = polygons.get(s);
                allPoint.addAll(value.getPosList());
            }
        }
        MapPos pos = PointUtil.getCenterPosWgs84(m_proj, allPoint);
        // The check runs in WGS84, so a GCJ-02 centre is converted first.
        if (mApp.is_gcj02) {
            pos = GCJ02Util.gcj02ToGps84(pos);
        }
        //显示detect dialog
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(mContext);
        }

        // The progress title is an escaped string. The dialog is dismissed by whatever
        // LocationCheckTask reports back to.
        mProgressDialog.setTitle("\u6b63\u5728\u68c0\u6d4b\u4f5c\u4e1a\u533a...");
        mProgressDialog.show();
        //在子线程中进行作业区检测
        ThreadUtil.runOnSubThreadC(new LocationCheckTask(this, pos, list));
    }

    /**
     * 解析条件信息
     * 110.319073,30.00208;110.319073,35.00208;120.319073,35.00208;120.319073,30.00208;110.319073,30.00208
     */
    private boolean formatCoor(String coor, List<MapPos> pointList) {
        // Parses one coordinate string into lon/lat pairs and appends them to pointList. It
        // returns false with a toast on any problem; pairs appended before the failure stay in
        // pointList.
        List<Double> arr = new ArrayList<>();
        //使用正则表达式提取出所有的数字，使用小数点进行切割，将其拆分成数组
        Pattern pattern = Pattern.compile("\\d+(\\.\\d+)?");
        // The pattern takes unsigned decimals only, so any minus sign or separator is ignored.
        // "110.3,30.5;111,31" yields 110.3, 30.5, 111, 31.
        Matcher matcher = pattern.matcher(coor);
        while (matcher.find()) {
            arr.add(Double.parseDouble(matcher.group(0)));
        }
        // An empty or odd count of numbers cannot form pairs.
        if (arr.size() == 0 || arr.size() % 2 == 1) {
            ToastUtil.showMsgInCenterShort(mContext, "\u8bf7\u8f93\u5165\u6b63\u786e\u7684\u5750\u6807");
            return false;
        }
        // A closing pair equal to the first is dropped, so "110,30,120,30,120,35,110,30" gives
        // three vertices.
        if (arr.size() > 3 && arr.get(0).equals(arr.get(arr.size() - 2)) && arr.get(1).equals(arr.get(arr.size() - 1))) {
            arr.remove(arr.size() - 1);
            arr.remove(arr.size() - 1);
        }
        // Even indices are longitudes and must lie in 70–140; the following odd index is the
        // latitude and must lie in 0–60. The extra i++ steps through pairs.
        for (int i = 0; i < arr.size(); i++) {
            if (arr.get(i) < 70 || arr.get(i) > 140) {
                ToastUtil.showMsgInCenterShort(mContext, "\u8bf7\u8f93\u5165\u6b63\u786e\u8303\u56f4\u7684\u5750\u6807");
                return false;
            }
            i++;
            if (arr.get(i) < 0 || arr.get(i) > 60) {
                ToastUtil.showMsgInCenterShort(mContext, "\u8bf7\u8f93\u5165\u6b63\u786e\u8303\u56f4\u7684\u5750\u6807");
                return false;
            }
            pointList.add(new MapPos(arr.get(i - 1), arr.get(i)));
        }
        // Rejects input whose edges would cross; the check works like the one clickMap runs for
        // each new vertex.
        if (!MissionUtil.isNonIntersectingToEnd(pointList)) {
            ToastUtil.showMsgInCenterShort(mContext, "\u8bf7\u8f93\u5165\u6b63\u786e\u7684\u5750\u6807");
            return false;
        }
        return true;
    }

    /**
     * 由WGS84坐标点按方位角和距离求目标点
     */
    final MapPos getAnglePos84(MapPos pos, float angle, float dist) {
        // Returns the lon/lat point lying dist metres from pos at a compass bearing of angle
        // degrees. Adding sin to x and cos to y makes 0° north and 90° east.
        GeoPoint geoPoint = PubDef.MapPos84ToGeoPoint(pos);
        double radians = Math.toRadians(angle);
        float distOnMap = com.garralin.cloudquery_leader.app.Spatialcalculate.getDistOnMap(geoPoint, dist);
        // The offset is applied in Mercator after getDistOnMap turns metres into map distance at
        // the start point's latitude.
        MapPos mecPos = PubDef.MapPos84ToPosMec(pos);
        double d = distOnMap;
        return PubDef.MapPosMecToPos84(new MapPos(mecPos.getX() + Math.sin(radians) * d,
                mecPos.getY() + d * Math.cos(radians)));
    }

	/**
	 * Builds one angle label for vertex p0. Its position is taken from getAngleTextPos84, and its
	 * anchor comes from the bisector direction so the text sits off the corner. id becomes the
	 * key_angle_index metadata.
	 */
	private Text getAngleText(Projection proj, MapPos p0, MapPos p1, MapPos p2, int id) {
		double angle = com.garralin.cloudquery_leader.app.Spatialcalculate.getAngleInDegree(proj, p0, p1, p2);
		// Two decimals plus a degree sign. For example, 89.996 shows as 90.00°.
		DecimalFormat df = new DecimalFormat("##0.00");

		String text = df.format(angle);
		text = text + "°";

		// The bisector direction is the bearing toward p1 plus half the angle, mod 360. In Java a
		// negative result stays negative, and any value ≤ 15 takes the first branch, so -30 is
		// treated like the 345–15 sector.
		double toP1Orientation = com.garralin.cloudquery_leader.app.Spatialcalculate.getOrientationInDegree(proj, p0, p1);
		double orientation = toP1Orientation + angle / 2;
		orientation = orientation % 360;

		// 重新设置文字位置
		/*
		 *        345~15
		 *     255~285  75~105
		 *     	  165~195
		 **/
		if (orientation > 345 || orientation <= 15) {
			angleTextStyleBuilder.setAnchorPointX(0f);
			angleTextStyleBuilder.setAnchorPointY(-1f);
		} else if (orientation <= 75) {
			angleTextStyleBuilder.setAnchorPointX(-1f);
			angleTextStyleBuilder.setAnchorPointY(-1f);
		} else if (orientation <= 105) {
			angleTextStyleBuilder.setAnchorPointX(-1f);
			angleTextStyleBuilder.setAnchorPointY(0f);
		} else if (orientation <= 165) {
			angleTextStyleBuilder.setAnchorPointX(-1f);
			angleTextStyleBuilder.setAnchorPointY(1f);
		} else if (orientation <= 195) {
			angleTextStyleBuilder.setAnchorPointX(0f);
			angleTextStyleBuilder.setAnchorPointY(1f);
		} else if (orientation <= 255) {
			angleTextStyleBuilder.setAnchorPointX(1f);
			angleTextStyleBuilder.setAnchorPointY(1f);
		} else if (orientation <= 285) {
			angleTextStyleBuilder.setAnchorPointX(1f);
			angleTextStyleBuilder.setAnchorPointY(0f);
		} else {
			angleTextStyleBuilder.setAnchorPointX(1f);
			angleTextStyleBuilder.setAnchorPointY(-1f);
		}

		Log.i("haha", "getAngleText: " + text);

		// buildStyle captures the anchors set above; the shared builder is changed again for the
		// next label.
		Text angleText = new Text(PubDef.getPosOnMapFrom84(m_proj, getAngleTextPos84(proj, p0, p1, p2)), angleTextStyleBuilder.buildStyle(), text);
		Variant anglperation = new Variant(id);
		angleText.setMetaDataElement("key_angle_index", anglperation);

		return angleText;
	}

	/**
	 * Offsets p0 by 3 Mercator units along the same bisector getAngleText uses, then returns the
	 * result in lon/lat.
	 */
	private MapPos getAngleTextPos84(Projection proj, MapPos p0, MapPos p1, MapPos p2){
		MapPos pos=null;
		
		double toP1Orientation = com.garralin.cloudquery_leader.app.Spatialcalculate.getOrientationInDegree(proj, p0, p1);
		
		double angle = com.garralin.cloudquery_leader.app.Spatialcalculate.getAngleInDegree(proj, p0, p1, p2);
		double orientation = toP1Orientation + angle / 2;
		orientation = orientation % 360;
		orientation = Math.toRadians(orientation);
		int distance=3;
		
		// The given projection supplies only the angle maths. The offset itself is always applied
		// in EPSG3857, so a lon/lat p0 is converted first.
		if(proj instanceof EPSG4326){
			p0=new EPSG3857().fromWgs84(p0);
		}
		
		double x = p0.getX() + distance * Math.sin(orientation);
		double y = p0.getY() + distance * Math.cos(orientation);
		pos=new MapPos(x, y);
		return PubDef.MapPosMecToPos84(pos);
	}

	/**
	 * Area label for savePolygon. It uses the same unit rule as getAreaTextStr but is placed at
	 * MapUtil.getCenterPos instead of the vertex mean.
	 */
	private Text getAreaTextOverlay(List<MapPos> polygonVerticsList){
		DecimalFormat df0=new DecimalFormat("##0.0");
		DecimalFormat df1=new DecimalFormat("##0.00");
		//设定面积依据
		String text;
		// For example, 1000 m² shows as 1000.00 in square metres, or as 1.5 in mu (1000/666.66 =
		// 1.50002).
		if(areaUnit!=1)
			text=df0.format(Spatialcalculate.toAreaMapPos(polygonVerticsList)/666.66)+"亩";
		else
			text=df1.format(Spatialcalculate.toAreaMapPos(polygonVerticsList))+"平方米";
		MapPos pt=MapUtil.getCenterPos(polygonVerticsList);
		return new Text(PubDef.getPosOnMapFrom84(m_proj, pt), textStyle, text);
	}

	private MapPos getAreaTextPos(){
		return getAreaTextPos(m_pointList);
	}

	/**
	 * Plain mean of the vertices, not the area centroid; an empty or null list returns null.
	 */
	private MapPos getAreaTextPos(List<MapPos> list){
		if(list==null || list.size()==0)
			return null;
		
		MapPos centerPos;
		
		double x=0;
		double y=0;
		for(MapPos mp:list){
			x+=mp.getX();
			y+=mp.getY();
		}
	
		centerPos=new MapPos(x/list.size(), y/list.size());
		return centerPos;
	}

	private String getAreaTextStr(){
		return getAreaTextStr(m_pointList);
	}

	private String getAreaTextStr(List<MapPos> list){
		DecimalFormat df0 = new DecimalFormat("##0.0");
		DecimalFormat df1 = new DecimalFormat("##0.00");

		//设定面积依据
		if(areaUnit!=1)
			return df0.format(Spatialcalculate.toAreaMapPos(list) / 666.66)+ "亩";
		else
			return df1.format(Spatialcalculate.toAreaMapPos(list))+ "平方米";
	}

	/**
	 * Star marker for the step-1 centre, with its anchor at (0,0).
	 */
	private MarkerStyleBuilder getCenterMSB() {
		MarkerStyleBuilder markerStyleBuilder = new MarkerStyleBuilder();
		markerStyleBuilder.setBitmap(PubDef.resIdToGwBitmap(mContext,R.drawable.icon_red_star));
		markerStyleBuilder.setScaleWithDPI(true);
		markerStyleBuilder.setSize(18);
		markerStyleBuilder.setAnchorPoint(0, 0);
		return markerStyleBuilder;
	}

	/**
	 * 获取离原点距离为distance（量算值，单位：米）的点的WGS84坐标
	 * @param firstPoint 第一个点
	 * @param lastPoint 最后一个点
	 * @param distance 距离原点的距离
	 * @return 返回目标点的WGS84坐标
	 */
	final MapPos getDistPos(MapPos firstPoint, MapPos lastPoint, float distance) {
		//获得总长度
		GeoPoint first = PubDef.MapPos84ToGeoPoint(firstPoint);
		// Walks from firstPoint toward lastPoint for distance metres and returns that point in
		// lon/lat. If distance is within 0.1 m of the full length, lastPoint itself is returned.
		GeoPoint last = PubDef.MapPos84ToGeoPoint(lastPoint);
		float totalDis = com.garralin.cloudquery_leader.app.Spatialcalculate.toMetersComplete(first, last);

		if(Math.abs(totalDis - distance) <= 0.1) {
			return lastPoint;
		}

        // 计算直角三角形两个直边的角角度
        double d2 = Spatialcalculate.toMeters(last, new GeoPoint(first.getLatitudeE6(),
                last.getLongitudeE6()));
        // d2 is the north–south leg and d3 the east–west leg of the right triangle between the two
        // points. atan2(d3, d2) gives a bearing from north in 0 to π/2.
        double d3 = Spatialcalculate.toMeters(last, new GeoPoint(last.getLatitudeE6(),
                first.getLongitudeE6()));

        double t1 = Math.atan2(d3, d2);

        // Moves the bearing into the correct quadrant. West and south gives π+t1, west only gives
        // −t1, south only gives π−t1, and otherwise t1 stays. For a point 30 m east and 40 m
        // north, t1 = 36.87°; 25 m along it lands about 15 m east and 20 m north.
        if (first.getLongitudeE6() > last.getLongitudeE6()) {
            if (first.getLatitudeE6() > last.getLatitudeE6()) {
                t1 = Math.PI + t1;
            } else {
                t1 = -t1;
            }
        } else {
            if (first.getLatitudeE6() > last.getLatitudeE6()) {
                t1 = Math.PI - t1;
            }
        }

        // Converts the wanted metres to map distance at the first point's latitude, then steps
        // from firstPoint in Mercator.
        distance = com.garralin.cloudquery_leader.app.Spatialcalculate.getDistOnMap(first, distance);

        MapPos mlast = PubDef.MapPos84ToPosMec(firstPoint);
        double l = distance;
        double x = mlast.getX() + l * Math.sin(t1);
        double y = mlast.getY() + l * Math.cos(t1);
        MapPos result = new MapPos(x, y);

        Log.i("haha", "getDistPos: before=" + totalDis + ", after="
                + Spatialcalculate.toMeters(first, PubDef.MapPosMecToGeoPoint(result)));
        return PubDef.MapPosMecToPos84(result);
    }

	/**
	 * 在两点连线的中点处生成距离标注
	 * @param point84_0 第一个点
	 * @param point84_1 第二个点
	 * @return
	 */
	private Text getDistText(MapPos point84_0, MapPos point84_1){
		// Places the label at the lon/lat midpoint of the edge.
		MapPos directPos = new MapPos((point84_0.getX() + point84_1.getX()) / 2, (point84_0.getY() + point84_1.getY()) / 2);
		return new Text(PubDef.getPosOnMapFrom84(m_proj, directPos), getDistTextStyle(point84_0, point84_1),
                getDistTextStr(point84_0, point84_1));
	}

    private MapPos getDistTextPos84(MapPos point84_0, MapPos point84_1) {
        return new MapPos((point84_0.getX() + point84_1.getX()) / 2, (point84_0.getY() + point84_1.getY()) / 2);
    }

    /**
     * Uses km above 1000 m: 1523.4 m shows 1.52 in km, while exactly 1000 m still shows 1000.00 in
     * metres.
     */
    private String getDistTextStr(MapPos point84_0, MapPos point84_1) {
        NumberFormat df1 = new DecimalFormat("##0.00");
        float dis = com.garralin.cloudquery_leader.app.Spatialcalculate.toMetersComplete(
                PubDef.MapPos84ToGeoPoint(point84_0),
                PubDef.MapPos84ToGeoPoint(point84_1));
        String txStr;
        if(dis>1000)
            txStr=df1.format(dis/1000)+"千米";
        else
            txStr=df1.format(dis)+"米";
        return txStr;
    }

	/**
	 * The anchor pushes the label to the side of the edge midpoint away from centerPos. For
	 * example, a midpoint east and north of the star gets anchor (-1,-1).
	 */
	private TextStyle getDistTextStyle(MapPos point84_0, MapPos point84_1){
		TextStyleBuilder textStyleBuilder = new TextStyleBuilder();
		textStyleBuilder.setFontSize(DensityUtil.dip2px(mContext, 4));
		textStyleBuilder.setStrokeWidth(DensityUtil.dip2px(mContext, 0.01f));
        textStyleBuilder.setStrokeColor(new Color(0xFF24FF00));
        textStyleBuilder.setColor(new Color(0xFF24FF00));
        textStyleBuilder.setHideIfOverlapped(false);
		textStyleBuilder.buildStyle();
		
		MapPos directPos=new MapPos((point84_0.getX()+point84_1.getX())/2, (point84_0.getY() + point84_1.getY()) / 2);
		
		// Before step 1 has set centerPos, the label keeps the builder's default anchor.
		if(centerPos!=null) {
            textStyleBuilder.setAnchorPoint(centerPos.getX() < directPos.getX() ? -1 : 1, centerPos.getY() < directPos.getY() ? -1 : 1);
        }
		return textStyleBuilder.buildStyle();
	}

	/**
	 * Wraps analyzeType in a one-entry JSON object whose key is the first analyse-mode name; a
	 * JSON error is only logged.
	 */
	private String getDistplayAnalyzeTypeJson(String analyzeType) {
		JSONObject analyzeTypeJson = new JSONObject();
		try {
			analyzeTypeJson.put(CloudAnalyzeMode.getCloudAnalyzeModeName(mContext,1), analyzeType);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return analyzeTypeJson.toString();
	}

	/**
	 * 获取新的云编号（最后编号加1）
	 * @return
	 */
	private int getNewCloudBh() {
		// Next number after the last stored cloud number. Errors go into strErr, which is not
		// checked here.
		CloudDbManager db=CloudDbManager.getInstance(mContext);
		int bh=db.getLastCloudBh(strErr) + 1;
		
		return bh;
	}

	/**
	 * 获取点序号标注
	 * @param point84
	 * @param id
	 */
	private Text getTextPoint(MapPos point84, int id){
		// Label text is "T" plus id, which clickMap passes as the 1-based vertex count.
		return new Text(PubDef.getPosOnMapFrom84(m_proj, point84), getTextPointStyle(point84), "T"+id);
	}

	/**
	 * Same anchoring rule as the distance labels, measured from the vertex itself.
	 */
	private TextStyle getTextPointStyle(MapPos pointMap0) {
		TextStyleBuilder textStyleBuilder = new TextStyleBuilder();
		textStyleBuilder.setFontSize(DensityUtil.dip2px(mContext,6));
		textStyleBuilder.setStrokeWidth(DensityUtil.dip2px(mContext,0.01f));
		textStyleBuilder.setStrokeColor(new Color(0xFFF7B51C));
		textStyleBuilder.setColor(new Color(0xFFF7B51C));
		textStyleBuilder.setHideIfOverlapped(false);
		textStyleBuilder.buildStyle();
		if(centerPos!=null) {
			textStyleBuilder.setAnchorPoint(centerPos.getX() < pointMap0.getX() ? -1 : 1, centerPos.getY() < pointMap0.getY() ? -1 : 1);
		}
		return textStyleBuilder.buildStyle();
	}

    /**
     * Wires the buttons. Most drawing actions refuse to run while isAdusting is true, so a
     * selection or listener from an adjust mode cannot act on changed lists.
     */
    private void initClick() {
        plotAreaBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backBtnClick();
            }
        });

        // Switching base layers is allowed only in step 1, because initLayerSwitch clears the
        // drawing whenever the layer changes.
        plotAreaIvLayer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (step != 1) {
                    ToastUtil.showMsgInCenterLong(mContext, "请在第一步切换图层");
                    return;
                }
                showPopLayer(v);
            }
        });
        // Tapping the second tip opens coordinate input, as its button does.
        plotAreaTip2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                iv_input_coord_group.callOnClick();
            }
        });

        plotAreaTipCloseIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                plotAreaTip.setVisibility(View.GONE);
                isGoneTipView = true;
            }
        });

        plotAreaTipCloseIv2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                plotAreaTip2.setVisibility(View.GONE);
                isGoneTipView2 = true;
            }
        });

        plotAreaIvRevoke.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isAdusting()) {
                    ToastUtil.showMsgInCenterShort(mContext, "请先退出调整模式");
                    return;
                }
                revoke();
            }
        });

        // Clearing is not blocked during adjust mode, and it does not leave the mode.
        plotAreaIvClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clear();
            }
        });

        // Saves the current drawing as the shape directly, without the cloud query path.
        plotAreaIvOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isAdusting()) {
                    ToastUtil.showMsgInCenterShort(mContext, "请先退出调整模式");
                    return;
                }
                addPlotAreaWKT();
            }
        });

        plotAreaFinishBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isAdusting()) {
                    ToastUtil.showMsgInCenterShort(mContext, "请先退出调整模式");
                    return;
                }
                finishAndSendCloud();
            }
        });

        // Coordinate input starts from an empty map: clear also drops saved parts.
        iv_input_coord_group.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isAdusting()) {
                    ToastUtil.showMsgInCenterShort(mContext, "请先退出调整模式");
                    return;
                }
                clear();
                inputCoor();
            }
        });

        // clear followed by setData(1) moves to point mode and recentres on the user's position.
        iv_switch_point.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isAdusting()) {
                    ToastUtil.showMsgInCenterShort(mContext, "请先退出调整模式");
                    return;
                }
                clear();
                setData(1);
            }
        });

        // Entering template mode first saves a valid current drawing as its own part. An invalid
        // drawing stops the switch. Tap drawing and revoke are then hidden.
        drawMouldIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isAdusting()) {
                    ToastUtil.showMsgInCenterShort(mContext, "请先退出调整模式");
                    return;
                }
                if (mType != TYPE_POLYGON) return;
                if (CollectionUtil.isNotEmpty(m_pointList)) {
                    if (!checkIsPolygon()) return;
                    savePolygon();
                }
                drawMouldIv.setVisibility(View.GONE);
                plotAreaIvRevoke.setVisibility(View.GONE);
                drawSelfIv.setVisibility(View.VISIBLE);
                deleteShapeIv.setVisibility(View.VISIBLE);
                mouldView.setVisibility(View.VISIBLE);
                mIsDrawMould = true;
                mNewPolygonOverlay.setClickEnabled(false);
            }
        });
        // Returns to tap drawing with the same save step, turns the tap gate back on and resets
        // mShapeType, so later vertices are not treated as part of a template.
        drawSelfIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isAdusting()) {
                    ToastUtil.showMsgInCenterShort(mContext, "请先退出调整模式");
                    return;
                }
                if (mType != TYPE_POLYGON) return;
                if (CollectionUtil.isNotEmpty(m_pointList)) {
                    if (!checkIsPolygon()) return;
                    savePolygon();
                }
                drawMouldIv.setVisibility(View.VISIBLE);
                plotAreaIvRevoke.setVisibility(View.VISIBLE);
                drawSelfIv.setVisibility(View.GONE);
                deleteShapeIv.setVisibility(View.GONE);
                mouldView.setVisibility(View.GONE);
                mIsDrawMould = false;
                mNewPolygonOverlay.setClickEnabled(true);
                mShapeType = 0;
            }
        });
        deleteShapeIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isAdusting()) {
                    ToastUtil.showMsgInCenterShort(mContext, "请先退出调整模式");
                    return;
                }
                delCurShape();
            }
        });
        // Closes the current drawing into a saved part so the next taps start a new polygon of the
        // multipolygon.
        iv_multipolygon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isAdusting()) {
                    ToastUtil.showMsgInCenterShort(mContext, "请先退出调整模式");
                    return;
                }
                if (mType != TYPE_POLYGON) return;
                // With no saved parts an empty drawing gets a hint. Otherwise checkIsPolygon
                // decides, including when the current list is empty while saved parts exist.
                if (polygons == null || polygons.size() == 0) {
                    if (CollectionUtil.isEmpty(m_pointList)) {
                        ToastUtil.showMsgInCenterShort(mContext, "请先勾绘地块");
                        return;
                    }
                }

                if (!checkIsPolygon()) return;
                savePolygon();
            }
        });

        map_iv_locate_work_area.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean success = mUiMgr.getConfigTaskTubanDetailMgr().locateToMyWorkArea();
                if (!success) {
                    ToastUtil.showMsgInCenterLong(mContext, "抱歉，未获取到您的作业区！");
                }
            }
        });

        // Going back from step 2 clears drawings and the star, so step 1 can pick a new centre.
        // From step 1 the screen closes.
        plot_area_back_step.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isAdusting()) {
                    ToastUtil.showMsgInCenterShort(mContext, "请先退出调整模式");
                    return;
                }
                if (step == 2) {
                    clear();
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

        // Moves the wizard forward. Step 1 runs the centre check, step 2 submits or skips, step 3
        // reopens the popup.
        plot_area_next_step.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isAdusting()) {
                    ToastUtil.showMsgInCenterShort(mContext, "请先退出调整模式");
                    return;
                }
                if (step == 1) {
                    checkCenterPointInWorkArea();
                } else if (step == 2) {
                    // && binds tighter than ||, so a valid current drawing of three or more
                    // vertices, or any saved part, is submitted through finishAndSendCloud.
                    if (m_pointList.size() >= 3 && MissionUtil.isNonIntersectingFromStart(m_pointList) || polygons != null && polygons.size() > 0) {
                        finishAndSendCloud();
                    } else {
                        // With nothing valid drawn, step 2 is skipped: it finishes on the last
                        // step or just advances.
                        if (step == needStep) {
                            stepFinish();
                        } else {
                            step++;
                            refreshStepView();
                        }
                    }
                } else if (step == 3) {
                    showInfoPop();
                }
            }
        });

        // These must run after initUI has found the tool, arrow and template views.
        initToolClick();
        initMoveClick();
        initMouldClick();
    }

    /**
     * Builds every style the overlays use. Both setData overloads call it before initLayer, and
     * every clickMap call depends on these styles.
     */
    private void initGeometryStyle() {
        PointStyleBuilder redBuilder = new PointStyleBuilder();
        redBuilder.setColor(new Color(0xffbd2828));
        redBuilder.setSize(10);
        pointStyle = redBuilder.buildStyle();

        // Selected vertices use a bitmap at size 30; ordinary and last vertices are size-10 points
        // that differ only in colour.
        PointStyleBuilder selectBuilder = new PointStyleBuilder();
        selectBuilder.setBitmap(PubDef.resIdToGwBitmap(mContext, R.drawable.point_selected));
        selectBuilder.setSize(30);
        selectPointStyle = selectBuilder.buildStyle();

        PointStyleBuilder clearBuilder = new PointStyleBuilder();
        clearBuilder.setColor(new Color(0xff1afa29));
        clearBuilder.setSize(10);
        lastPointStyle = clearBuilder.buildStyle();

        LineStyleBuilder builder = new LineStyleBuilder();
        builder.setWidth(2);
        builder.setColor(new Color(0xff0000ff));
        lineStyle = builder.buildStyle();

        LineStyleBuilder greenBuilder = new LineStyleBuilder();
        greenBuilder.setWidth(2);
        greenBuilder.setColor(new Color(0xff00ff00));
        selLineStyle = greenBuilder.buildStyle();

        // The 0x66 alpha makes fills about 40% opaque; the selected fill differs only in colour.
        PolygonStyleBuilder polygonStyleBuilder = new PolygonStyleBuilder();
        polygonStyleBuilder.setColor(new Color(0x660066cc));
        polygonStyle = polygonStyleBuilder.buildStyle();

        PolygonStyleBuilder selPolygonStyleBuilder = new PolygonStyleBuilder();
        selPolygonStyleBuilder.setColor(new Color(0x66b1d85c));
        selPolygonStyle = selPolygonStyleBuilder.buildStyle();

        TextStyleBuilder textStyleBuilder = new TextStyleBuilder();
        textStyleBuilder.setFontSize(DensityUtil.dip2px(mContext, 6f));
        textStyleBuilder.setStrokeWidth(DensityUtil.dip2px(mContext, 0.1f));
        textStyleBuilder.setStrokeColor(new Color(0xffff0000));
        textStyleBuilder.setColor(new Color(0xffff0000));
        textStyleBuilder.setHideIfOverlapped(false);
        textStyle = textStyleBuilder.buildStyle();

        // Only font, stroke and colour are set here. Each angle label sets its anchor just before
        // buildStyle.
        angleTextStyleBuilder = new TextStyleBuilder();
        angleTextStyleBuilder.setFontSize(DensityUtil.dip2px(mContext, 4f));
        angleTextStyleBuilder.setStrokeWidth(DensityUtil.dip2px(mContext, 0.1f));
        angleTextStyleBuilder.setStrokeColor(new Color(0xffffffff));
        angleTextStyleBuilder.setColor(new Color(0xffffffff));
        angleTextStyleBuilder.setHideIfOverlapped(false);
    }

    /**
     * Default polygon-layer listener, restored by quitAdjust. A tap on a delete marker removes its
     * saved part.
     */
    private class PolygonDeleteClickListener extends VectorElementEventListener
    {
        @Override
        public boolean onVectorElementClicked(VectorElementClickInfo clickInfo)
        {
            // Ignored while a vertex is selected, so a tap meant for point editing cannot delete a
            // part.
            if(POINTIN != DEFAULT) {
                return false;
            }

            // Only delete markers carry key_polygon_delete_id, so taps on fills or labels find no
            // part and return false.
            String elevid = clickInfo.getVectorElement().getMetaDataElement("key_polygon_delete_id").getString();

            if(null != polygons) {
                GWMultiPolygon delpolygon = polygons.get(elevid);
                if (null != delpolygon) {
                    delGwMultiPolygon(delpolygon);
                    return true;
                }
            }

            return false;
        }

    }

    @SuppressLint("ClickableViewAccessibility")
    private void initLayer(){
        // KD-tree indexed sources in the base projection, one per layer.
        m_vdsPoint = new LocalVectorDataSource(m_proj, LocalSpatialIndexType.LOCAL_SPATIAL_INDEX_TYPE_KDTREE);
        m_vdsLine = new LocalVectorDataSource(m_proj, LocalSpatialIndexType.LOCAL_SPATIAL_INDEX_TYPE_KDTREE);
        m_vdsPolygon = new LocalVectorDataSource(m_proj, LocalSpatialIndexType.LOCAL_SPATIAL_INDEX_TYPE_KDTREE);
        m_vdsCenter = new LocalVectorDataSource(m_proj, LocalSpatialIndexType.LOCAL_SPATIAL_INDEX_TYPE_KDTREE);

        m_layerPoint = new VectorLayer(m_vdsPoint);
        m_layerLine = new VectorLayer(m_vdsLine);
        m_layerPolygon = new VectorLayer(m_vdsPolygon);
        m_layerCenter = new VectorLayer(m_vdsCenter);

        ((MainActivity)mContext).getMapView().getLayers().add(m_layerLine);
        ((MainActivity)mContext).getMapView().getLayers().add(m_layerPolygon);
        ((MainActivity)mContext).getMapView().getLayers().add(m_layerPoint);
        ((MainActivity)mContext).getMapView().getLayers().add(m_layerCenter);

        // Until an adjust mode replaces it, the polygon layer reacts only to delete-marker taps.
        m_layerPolygon.setVectorElementEventListener(new PolygonDeleteClickListener());

        // These are recreated on every setData and nulled by destroyLayout, so methods that use
        // them need setData to have run.
        m_pointList = new ArrayList<>();
        m_points = new ArrayList<>();
        m_lines = new ArrayList<>();
        m_texts_dist = new ArrayList<>();
        m_tps_point = new ArrayList<>();
        m_texts_angle = new ArrayList<>();

        // Every tap path goes through this detector, so setClickEnabled on it turns tap drawing on
        // and off in one place.
        mNewPolygonOverlay = new TapDetector();
        mNewPolygonOverlay.setClickEnabled(true);
        mNewPolygonOverlay.setListener(new TapDetector.TapListener() {
            @Override
            public void onTap(MapPos pos) {
                clickMap(pos, false);
            }
        });

        ((MainActivity)mContext).getMapView().setMapEventListener(new MapEventListener() {
            @Override
            public void onMapClicked(MapClickInfo mapClickInfo) {
                // Single map clicks go to the detector first, and a handled tap is not passed on.
                // In step 2 the touch listener below consumes the events, so this path serves the
                // cases where it returns false.
                if (mNewPolygonOverlay != null && mapClickInfo.getClickType() == ClickType.CLICK_TYPE_SINGLE) {
                    MapPos pos = PubDef.getPos84FromPosOnMap(m_proj, mapClickInfo.getClickPos());
                    if(mNewPolygonOverlay.onTap(pos))
                    {
                        return;
                    }
                }
                super.onMapClicked(mapClickInfo);
            }

            @Override
            public void onMapMoved() {
                super.onMapMoved();
            }
        });

        ((MainActivity) mContext).getTerrainLayer2().setVectorElementEventListener(new VectorElementEventListener() {
            // On map type 3 taps land on the terrain layer instead, so they are sent through the
            // detector the same way.
            @Override
            public boolean onVectorElementClicked(VectorElementClickInfo clickInfo) {
                Log.i("haha", "onVectorElementClicked: " + clickInfo.getClickPos().toString());
                if(((MainActivity) mContext).getMapType() == 3){
                    if (mNewPolygonOverlay != null && clickInfo.getClickType() == ClickType.CLICK_TYPE_SINGLE) {
                        MapPos pos = PubDef.getPos84FromPosOnMap(m_proj, clickInfo.getClickPos());
                        MapPos mapPos = new MapPos(pos.getX(), pos.getY());
                        if (mNewPolygonOverlay.onTap(mapPos)) {
                            return true;
                        }
                    }
                }
                return false;
            }
        });

        ((MainActivity)mContext).getMapView().setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent e) {
                // Returns false, letting the map pan and zoom, outside step 2, while an adjust
                // mode has no drag target, or while map panning is toggled on. Otherwise touches
                // are consumed, which by standard Android rules also keeps them from the map.
                if (step != 2 ||
                        (isAdusting() && !canPanPoint && !canPanWhole) ||
                        canPanMap)
                    return false;
                ScreenPos screenPos;
                MapPos pos;
                long time = e.getDownTime();
                switch (e.getAction()) {
                    // A press starts a drag only near the selected vertex or inside the selected
                    // polygon; otherwise the map gets it.
                    case MotionEvent.ACTION_DOWN:
                        if (isAdusting()) {
                            screenPos = new ScreenPos(e.getX(), e.getY());
                            // The press must be within 15 dp, in both x and y, of the selected
                            // vertex's screen position.
                            if (canPanPoint) {
                                if (null == selectMapPos) {
                                    return false;
                                }
                                ScreenPos selPos = ((MainActivity) mContext).getMapView()
                                        .mapToScreen(PubDef.getPosOnMapFrom84(m_proj, selectMapPos));
                                Log.i("haha", "onTouch: " + screenPos.toString());
                                Log.i("haha", "onTouch sel: " + selPos.toString());
                                if (Math.abs(screenPos.getX() - selPos.getX()) > DensityUtil.dip2px(mContext, 15) ||
                                        Math.abs(screenPos.getY() - selPos.getY()) > DensityUtil.dip2px(mContext, 15)) {
                                    return false;
                                }
                            } else if (canPanWhole) {
                                pos = ((MainActivity) mContext).getMapView().screenToMap(screenPos);
                                if (null != selectPolygon && !selectPolygon.pointInsidePolygon(pos)) {
                                    mDownScreenPos = null;
                                    return false;
                                }
                                mDownScreenPos = screenPos;
                            }
                        }
                        break;
                    case MotionEvent.ACTION_MOVE:
                        if (isAdusting()) {
                            // Point drag: the vertex follows the finger through updatePos, which
                            // can refuse the move. The selection fields are read again afterwards
                            // because updatePos replaces list entries.
                            if (canPanPoint) {

                                screenPos = new ScreenPos(e.getX(), e.getY());
                                pos = ((MainActivity) mContext).getMapView().screenToMap(screenPos);
                                updatePos(selectPosIndex, PubDef.getPos84FromPosOnMap(m_proj, pos));

                                if (POINTIN == POINT_IN_POINTLIST) {
                                    mShapeType = 0;
                                    selectMapPos = m_pointList.get(selectPosIndex);
                                    selectPoint = m_points.get(selectPosIndex);
                                } else if (POINTIN == POINT_IN_POLYGONS) {
                                    GWMultiPolygon gw = polygons.get(polygonKey);
                                    gw.setShapeType(0);
                                    selectMapPos = gw.getPosList().get(selectPosIndex);
                                    selectPoint = gw.getPoints().get(selectPosIndex);
                                }
                            } else if (canPanWhole && null != mDownScreenPos) {
                                float diffx = e.getX() - mDownScreenPos.getX();
                                float diffy = e.getY() - mDownScreenPos.getY();

                                if (null != selectPolygon) {

                                    List<MapPos> selPosList = null;
                                    if (selectPolygon.equals(m_polygon)) {
                                        selPosList = m_pointList;
                                    } else {
                                        GWMultiPolygon gwMultiPolygon = polygons.get(polygonKey);
                                        selPosList = gwMultiPolygon.getPosList();
                                    }

                                    // With saved parts present, the move is first tried on a copy
                                    // and checked for overlaps. A conflict shows a toast and
                                    // returns without touching the real positions.
                                    if (null != polygons && polygons.size() > 0) {
                                        List<MapPos> posList = selPosList;
                                        // Check the moved copy first so the real positions stay untouched on conflict
                                        final List<MapPos> posListDraged = new ArrayList<MapPos>();
                                        posListDraged.addAll(posList);
                                        movePoses(posListDraged, diffx, diffy);

                                        if (selectPolygon.equals(m_polygon)) {

                                            for (String key : polygons.keySet()) {
                                                GWMultiPolygon gp = polygons.get(key);

                                                final boolean bfind = GeoCheckUtil.isLegal(gp,posListDraged);
                                                if(!bfind){
                                                    ToastUtil.showMsg(mContext, "要相交了");
                                                    return false;
                                                }
                                            }
                                        } else {
                                            // A saved part is checked against the current drawing
                                            // and against every other saved part, skipping itself.
                                            boolean bInPoly = GeoCheckUtil.isLegal(posListDraged, m_pointList);
                                            if(!bInPoly){
                                                ToastUtil.showMsg(mContext, "要相交了");
                                                return false;
                                            }

                                            for (String key : polygons.keySet()) {
                                                if(key.equals(polygonKey))
                                                    continue;
                                                GWMultiPolygon gp = polygons.get(key);
                                                final boolean res = GeoCheckUtil.isLegal(gp,posListDraged);

                                                if(!res){
                                                    ToastUtil.showMsg(mContext, "要相交了");
                                                    return false;
                                                }
                                            }
                                        }
                                    }

                                    // The check passed, so the real list is moved and its overlays
                                    // are refreshed.
                                    movePoses(selPosList, diffx, diffy);
                                    if (selectPolygon.equals(m_polygon)) {
                                        updateCurrentAllPos();
                                    } else {
                                        GWMultiPolygon gwMultiPolygon = polygons.get(polygonKey);
                                        updateAllPos(gwMultiPolygon);
                                    }
                                } else {
                                    // With no polygon selected, every saved part and the current
                                    // drawing move together, without overlap checks, since they
                                    // keep their relative positions.
                                    if (null != polygons && polygons.size() > 0) {
                                        for (String key : polygons.keySet()) {
                                            GWMultiPolygon gp = polygons.get(key);
                                            final List<MapPos> selectPosList = gp.getPosList();

                                            movePoses(selectPosList, diffx, diffy);

                                            updateAllPos(gp);
                                        }
                                    }
                                    if (null != m_pointList && m_pointList.size() > 0) {
                                        movePoses(m_pointList, diffx, diffy);
                                        updateCurrentAllPos();
                                    }
                                }
                                mDownScreenPos = new ScreenPos(e.getX(), e.getY());
                            }
                        } else if (mShapeType == 0) {
                            long eventTime = e.getEventTime();
                            // This is a long press: MOVE events act only more than 500 ms after
                            // the press. The first one adds a point through the tap detector, and
                            // later ones move that last point with the finger, unless the tap was
                            // refused and added none.
                            if (eventTime - time > 500) {
                                ScreenPos screenPos2 = new ScreenPos(e.getX(), e.getY());

                                MapPos pos2 = ((MainActivity) mContext).getMapView().screenToMap(screenPos2);
                                if(!isMoved){
                                    int sizeBefore = m_pointList.size();
                                    if (mNewPolygonOverlay != null) {
                                        mNewPolygonOverlay.onTap(PubDef.getPos84FromPosOnMap(m_proj, pos2));
                                    }
                                    isLongPressAdded = m_pointList.size() > sizeBefore;
                                }else if (isLongPressAdded) {
                                    updatePos(m_pointList.size()-1, PubDef.getPos84FromPosOnMap(m_proj, pos2));
                                }

                                isMoved = true;
                                count++;
                            }

                        }
                        break;
                    // A release without movement is a tap. It deletes a part whose delete marker
                    // is within 15 dp; otherwise it is passed to the detector to add a vertex.
                    case MotionEvent.ACTION_UP:
                        screenPos = new ScreenPos(e.getX(), e.getY());
                        pos = ((MainActivity) mContext).getMapView().screenToMap(screenPos);

                        if (!isMoved) {
                            boolean inPoly = false;
                            if (polygons != null && polygons.size() > 0) {
                                for (String key : polygons.keySet()) {
                                    GWMultiPolygon gp = polygons.get(key);
                                    // The marker geometry is already in map coordinates, so it
                                    // goes straight to mapToScreen.
                                    final MapPos pos84FromPosOnMap = gp.getDelelteMarker().getGeometry().getCenterPos();
                                    ScreenPos selPos = ((MainActivity) mContext).getMapView().mapToScreen(pos84FromPosOnMap);
                                    if (Math.abs(screenPos.getX() - selPos.getX()) <= DensityUtil.dip2px(mContext, 15) &&
                                            Math.abs(screenPos.getY() - selPos.getY()) <= DensityUtil.dip2px(mContext, 15)) {
                                        inPoly = true;
                                        delGwMultiPolygon(gp);
                                        return true;
                                    }
                                }
                            }

                            if (!inPoly) {
                                if (mNewPolygonOverlay != null) {
                                    mNewPolygonOverlay.onTap(PubDef.getPos84FromPosOnMap(m_proj, pos));
                                }
                            }
                        } else {
                            // After a long-press drag, the release sets the final position of the
                            // point it added.
                            if (mShapeType == 0 && isLongPressAdded) {
                                updatePos(m_pointList.size() - 1, PubDef.getPos84FromPosOnMap(m_proj, pos));
                            }
                        }
                        // Ending a whole-shape drag drops the highlight and requires a new polygon
                        // tap before the next drag.
                        if (canPanWhole) {
                            if (null != selectPolygon) {
                                selectPolygon.setStyle(polygonStyle);
                            }
                            canPanWhole = false;
                        }
                        // Resets per-gesture state; isLongPressAdded is reset by the next long
                        // press instead.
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

//绘制时可以拖动地图视图

    //地图切换
    private void initLayerSwitch(final PopupWindow window, View view) {
        // Sets up the layer popup. The current map type decides which row starts selected: 2 is
        // the vector row, 1 the online image row, 4 the offline row, and 6 and 7 the last two
        // rows.
        final RelativeLayout vectorLayer = (RelativeLayout) view.findViewById(R.id.layerSwitch_vector);
        final RelativeLayout imageLayer = (RelativeLayout) view.findViewById(R.id.layerSwitch_image);
        final RelativeLayout offlineImageLayer = (RelativeLayout) view.findViewById(R.id.layerSwitch_offline_image);
        final RelativeLayout googleLayer = (RelativeLayout) view.findViewById(R.id.layerSwitch_google);
        final RelativeLayout googleStreetLayer = (RelativeLayout) view.findViewById(R.id.layerSwitch_google_street);

        ImageView userShowWPSwitchImage = (ImageView) view.findViewById(R.id.user_showwp_switch);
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

        // Choosing a row that is not already selected clears every drawing first, because clear
        // runs before the switch.
        vectorLayer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (vectorLayer.isSelected() == false) {
                    clear();
                }
                // The detail layers are refreshed only when moving from one of the last two rows
                // to one of the first three, or back. Switching between the last two rows, or
                // among the first three, does not refresh.
                boolean refresh = false;
                if (googleLayer.isSelected() || googleStreetLayer.isSelected()) {
                    refresh = true;
                }

                vectorLayer.setSelected(true);
                imageLayer.setSelected(false);
                offlineImageLayer.setSelected(false);
                googleLayer.setSelected(false);
                googleStreetLayer.setSelected(false);
                ((MainActivity) mContext).switchToVecMap();
                window.dismiss();

                if (refresh && mUiMgr.getConfigTaskTubanDetailMgr().isLayoutInStack()) {
                    mUiMgr.getConfigTaskTubanDetailMgr().refreshLayerDatas(false);
                }
            }
        });
        imageLayer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (imageLayer.isSelected() == false) {
                    clear();
                }
                boolean refresh = false;
                if (googleLayer.isSelected() || googleStreetLayer.isSelected()) {
                    refresh = true;
                }
                vectorLayer.setSelected(false);
                imageLayer.setSelected(true);
                offlineImageLayer.setSelected(false);
                googleLayer.setSelected(false);
                googleStreetLayer.setSelected(false);
                ((MainActivity) mContext).showOnlineMap();
                window.dismiss();
                if (refresh && mUiMgr.getConfigTaskTubanDetailMgr().isLayoutInStack()) {
                    mUiMgr.getConfigTaskTubanDetailMgr().refreshLayerDatas(false);
                }
            }
        });
        offlineImageLayer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (offlineImageLayer.isSelected() == false) {
                    clear();
                }
                boolean refresh = false;
                if (googleLayer.isSelected() || googleStreetLayer.isSelected()) {
                    refresh = true;
                }
                vectorLayer.setSelected(false);
                imageLayer.setSelected(false);
                offlineImageLayer.setSelected(true);
                googleLayer.setSelected(false);
                googleStreetLayer.setSelected(false);
                ((MainActivity) mContext).switchToOfflineTdtMap();
                window.dismiss();
                if (refresh && mUiMgr.getConfigTaskTubanDetailMgr().isLayoutInStack()) {
                    mUiMgr.getConfigTaskTubanDetailMgr().refreshLayerDatas(false);
                }
            }
        });
        googleLayer.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                if (googleLayer.isSelected() == false) {
                    clear();
                }
                boolean refresh = false;
                if (!googleLayer.isSelected() && !googleStreetLayer.isSelected()) {
                    refresh = true;
                }
                vectorLayer.setSelected(false);
                imageLayer.setSelected(false);
                offlineImageLayer.setSelected(false);
                googleLayer.setSelected(true);
                googleStreetLayer.setSelected(false);
                ((MainActivity) mContext).showGoogleMapImage();
                window.dismiss();
                if (refresh && mUiMgr.getConfigTaskTubanDetailMgr().isLayoutInStack()) {
                    mUiMgr.getConfigTaskTubanDetailMgr().refreshLayerDatas(false);
                }
            }
        });

        googleStreetLayer.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                if (googleStreetLayer.isSelected() == false) {
                    clear();
                }
                boolean refresh = false;
                if (!googleLayer.isSelected() && !googleStreetLayer.isSelected()) {
                    refresh = true;
                }
                vectorLayer.setSelected(false);
                imageLayer.setSelected(false);
                offlineImageLayer.setSelected(false);
                googleLayer.setSelected(false);
                googleStreetLayer.setSelected(true);
                ((MainActivity) mContext).showGoogleMapStreet();
                window.dismiss();
                if (refresh && mUiMgr.getConfigTaskTubanDetailMgr().isLayoutInStack()) {
                    mUiMgr.getConfigTaskTubanDetailMgr().refreshLayerDatas(false);
                }
            }
        });
    }

    /**
     * Wires the tool panel. After each adjust button the step bar, and in template mode the
     * template palette, are hidden while a mode is active and shown again when none is.
     */
    private void initToolClick(){
        plotToolIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                plotToolIv.setVisibility(View.GONE);
                ToolView.setVisibility(View.VISIBLE);
            }
        });

        // Closing the panel leaves any adjust mode and collapses the panel back to its icon.
        closeAdjustView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                quitAdjust(true);
                stepView.setVisibility(isAdusting() ? View.GONE : View.VISIBLE);
            }
        });
        // Toggles whether touches pass through to the map. While on, the touch listener returns
        // false at once.
        iv_map_pan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                canPanMap = canPanMap ? false : true;
                iv_map_pan.setSelected(canPanMap);
                Log.i("haha", "canPan: "+canPanMap);
            }
        });
        iv_adjust_point.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                adjustPoint();
                int visibility = isAdusting() ? View.GONE : View.VISIBLE;
                stepView.setVisibility(visibility);
                if (mIsDrawMould) {
                    mouldView.setVisibility(visibility);
                }
            }
        });
        iv_adjust_len.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                adjustLen();
                int visibility = isAdusting() ? View.GONE : View.VISIBLE;
                stepView.setVisibility(visibility);
                if (mIsDrawMould) {
                    mouldView.setVisibility(visibility);
                }
            }
        });
        iv_adjust_angle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                adjustAngle();
                int visibility = isAdusting() ? View.GONE : View.VISIBLE;
                stepView.setVisibility(visibility);
                if (mIsDrawMould) {
                    mouldView.setVisibility(visibility);
                }
            }
        });
        iv_adjust_whole.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                adjustWhole();
                int visibility = isAdusting() ? View.GONE : View.VISIBLE;
                stepView.setVisibility(visibility);
                if (mIsDrawMould) {
                    mouldView.setVisibility(visibility);
                }
            }
        });
        iv_rotate_whole.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rotateWhole();
                int visibility = isAdusting() ? View.GONE : View.VISIBLE;
                stepView.setVisibility(visibility);
                if (mIsDrawMould) {
                    mouldView.setVisibility(visibility);
                }
            }
        });
        //旋转按钮
        rotateClockwiseView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each press rotates the current drawing 5.1° clockwise, or anticlockwise for the
                // other button, around its centre.
                rotateWhole(5.1f);
            }
        });
        rotateAntiClockwiseView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rotateWhole(-5.1f);
            }
        });
    }

    //预设图形（矩形，凸多边形，l型，收边）
    private void initMouldClick(){
        // Template codes 1 rectangle, 3 raised tab, 4 notch, 2 L, matching checkAndNewMould.
        mouldRectangleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkAndNewMould(1);
            }
        });
        mouldConvexView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkAndNewMould(3);
            }
        });
        mouldSpillView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkAndNewMould(4);
            }
        });
        mouldCornerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkAndNewMould(2);
            }
        });
    }

    //移动界址面的4个箭头
    private void initMoveClick(){
        // The pad consumes touches that miss an arrow, so they do not reach the map below.
        moveView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return true;
            }
        });
        // Arrow codes: 1 up, 2 down, 3 left, 4 right, as movePoint expects.
        moveUpView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return onTouchMove(view, motionEvent, 1);
            }
        });
        moveDownView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return onTouchMove(view, motionEvent, 2);
            }
        });
        moveLeftView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return onTouchMove(view, motionEvent, 3);
            }
        });
        moveRightView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return onTouchMove(view, motionEvent, 4);
            }
        });
    }

    //界址面初始化
    private void initUI(){
        // Inflated only when mPlotAreaLayout is null. destroyLayout nulls it, so the next show
        // builds new views and wires them again.
        mPlotAreaLayout = (ViewGroup) mInflater.inflate(R.layout.zjd_comp_plot_area_layout, null);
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
        drawMouldIv = (ImageView) mPlotAreaLayout.findViewById(R.id.iv_draw_mould);
        drawSelfIv = (ImageView) mPlotAreaLayout.findViewById(R.id.iv_draw_self);
        deleteShapeIv = (ImageView) mPlotAreaLayout.findViewById(R.id.iv_delete);
        plotAreaTip2=mPlotAreaLayout.findViewById(R.id.plot_area_tip2);
        plotAreaTipTv2=mPlotAreaLayout.findViewById(R.id.plot_area_tip_tv2);
        plotAreaTipCloseIv2=mPlotAreaLayout.findViewById(R.id.plot_area_tip_iv2);
        iv_switch_point = mPlotAreaLayout.findViewById(R.id.new_plot_switch_point_iv);
        iv_input_coord_group = mPlotAreaLayout.findViewById(R.id.iv_input_coord_group);
        map_iv_locate_work_area = mPlotAreaLayout.findViewById(R.id.map_iv_locate_work_area);
        map_iv_locate_work_area.setVisibility(View.VISIBLE);

        stepView = mPlotAreaLayout.findViewById(R.id.plot_step);
        plot_area_back_step =  mPlotAreaLayout.findViewById(R.id.plot_area_back_step);
        plot_area_next_step =  mPlotAreaLayout.findViewById(R.id.plot_area_next_step);
        plotToolIv = mPlotAreaLayout.findViewById(R.id.plot_area_iv_tool);
        iv_map_pan = mPlotAreaLayout.findViewById(R.id.iv_map_pan);
        // The pan button starts in the canPanMap state, which setData and clear keep in step.
        iv_map_pan.setSelected(canPanMap);
        ToolView = mPlotAreaLayout.findViewById(R.id.plot_tool);
        closeAdjustView = ToolView.findViewById(R.id.iv_close);
        iv_adjust_point = ToolView.findViewById(R.id.iv_pan_point);
        iv_adjust_len = ToolView.findViewById(R.id.iv_adjust_len);
        iv_adjust_angle = ToolView.findViewById(R.id.iv_adjust_angle);
        iv_adjust_whole = ToolView.findViewById(R.id.iv_pan_whole);
        iv_rotate_whole = ToolView.findViewById(R.id.iv_rotate_whole);
        iv_multipolygon = ToolView.findViewById(R.id.iv_multipolygon);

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
        mouldConvexView= mouldView.findViewById(R.id.mould_convex);
        mouldSpillView = mouldView.findViewById(R.id.mould_spill);
        mouldCornerView = mouldView.findViewById(R.id.mould_L);

        // Registers the sign receiver at the same point as the views, so destroyLayout can
        // unregister it when it removes them.
        initClick();
        registReciver();

    }

	/**
	 * 坐标录入
	 */
	private void inputCoor() {
		// The host must be a FragmentActivity to show the coordinate dialog.
		FragmentManager fm = ((FragmentActivity) mContext)
				.getSupportFragmentManager();
		CoordinateInputFragment customDialog = new CoordinateInputFragment();

		customDialog.setContext(mContext);
		customDialog.show(fm, "");
		customDialog
				.setListener(new CoordinateInputFragment.DrawClickListener() {

					@Override
					public void onDrawClicked(String coordinates) {
						// Semicolons, ASCII or full-width, split the input. More than one piece is
						// drawn as that many separate polygons, each saved once valid.
						String[] polygons = coordinates.split(";|；");
						if (polygons.length > 1) {
							outer:
							for (int j = 0; j < polygons.length; j++) {
								List<MapPos> posList = new ArrayList<>();
								// A part that fails to parse returns with the dialog still open.
								// Parts already drawn stay on the map.
								if (!formatCoor(polygons[j], posList)) {
									return;
								}
								// Stops all parts at the first vertex that clickMap refuses for
								// overlap or self-crossing.
								for (int i = 0; i < posList.size(); i++) {
									clickMap(posList.get(i), false);
									if (isCover || isIllegal) {
										break outer;
									}
								}
								if (m_pointList.size() > 0) {
									zoomToBound(m_pointList);
								}
								// A valid part is saved as its own polygon. An invalid part that
								// is not the last stops the loop; an invalid last part stays as
								// the current drawing.
								if (checkIsPolygon()) {
									savePolygon();
								} else {
									if (j != polygons.length - 1) {
										return;
									}
								}
							}
						} else {
							// A single piece is drawn as the current drawing only, without being
							// saved.
							List<MapPos> posList = new ArrayList<>();
							if (!formatCoor(coordinates, posList)) {
								return;
							}
							for (int i = 0; i < posList.size(); i++) {
								clickMap(posList.get(i), false);
								if (isIllegal) {
									break;
								}
							}
							if (m_pointList.size() > 0) {
								zoomToBound(m_pointList);
							}
						}

						customDialog.dismiss();
						// The error toasts are delayed 500 ms, until after the dialog has closed.
						mHandler.postDelayed(new Runnable() {
							@Override
							public void run() {
								if (isCover) {
									ToastUtil
											.showMsgInCenterLong(
													ConfigZjdCompPlotAreaMgr.this.mContext,
													"绘制的多边形相交");
								}
								if (isIllegal) {
									ToastUtil
											.showMsgInCenterLong(
													ConfigZjdCompPlotAreaMgr.this.mContext,
													"绘制的多边形不合法");
								}
							}
						}, 500);
					}
				});
	}

	/**
	 * True while any of the five adjust buttons is selected; their selected state is the only
	 * record of the mode.
	 */
	private boolean isAdusting(){//是否正在调整
		return iv_adjust_point.isSelected()||iv_adjust_len.isSelected()||iv_adjust_angle.isSelected()
				||iv_adjust_whole.isSelected()||iv_rotate_whole.isSelected();
	}

	/**
	 * True when newPos may be appended to the current drawing. It is false if the point lies
	 * inside the saved part or the extended outline fails GeoCheckUtil.isLegal against it. Missing
	 * inputs count as legal.
	 */
	private boolean isNewPosLegal(MapPos newPos, GWMultiPolygon poylgon,
			List<MapPos> pointList) {
		if (newPos == null || poylgon == null || poylgon.getPolygon() == null) {
			return true;
		}
		if (poylgon.getPolygon().pointInsidePolygon(PubDef.getPosOnMapFrom84(m_proj, newPos))) {
			return false;
		}
		if (pointList != null && pointList.size() > 0) {
			List<MapPos> list = new ArrayList<>();
			list.addAll(pointList);
			list.add(newPos);
			if (!GeoCheckUtil.isLegal(poylgon, list)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Same rule for moving vertex selectInde: a copy of pointList with that entry replaced is
	 * checked against the saved part.
	 */
	private boolean isUpdatePosLegal(int selectInde, MapPos newMapPos,
			GWMultiPolygon poylgon, List<MapPos> pointList) {
		if (newMapPos == null || poylgon == null || poylgon.getPolygon() == null) {
			return true;
		}
		if (poylgon.getPolygon().pointInsidePolygon(PubDef.getPosOnMapFrom84(m_proj, newMapPos))) {
			return false;
		}
		if (pointList != null && pointList.size() > 0) {
			List<MapPos> list = new ArrayList<>();
			for (int i = 0; i < pointList.size(); i++) {
				if (i == selectInde) {
					list.add(newMapPos);
					continue;
				} else {
					list.add(pointList.get(i));
				}
			}
			if (!GeoCheckUtil.isLegal(poylgon, list)) {
				return false;
			}
		}
		return true;
	}

	private boolean isUpdatePosLegal(int selectInde, MapPos newMapPos,List<MapPos>poylgonPosList, List<MapPos> pointList){
		if (newMapPos == null||CollectionUtil.isEmpty(pointList)) {
			return true;
		}
		List<MapPos> list = new ArrayList<>();
		for (int i = 0; i < pointList.size(); i++) {
			if (i == selectInde) {
				list.add(newMapPos);
				continue;
			} else {
				list.add(pointList.get(i));
			}
		}
		return !GeoCheckUtil.isLegal(poylgonPosList, pointList);
	}

	/**
	 * Centres the map on the latest location fix. If there is none, it uses the account's centre;
	 * if that is missing too, it does nothing.
	 */
	private void locate() {
		if (myLocationOverlay == null) {
			myLocationOverlay = mApp.getMyLocationOverlay();
		}
		GeoPoint pt = myLocationOverlay.getCurrentPoint();
		if (pt != null
				&& (pt.getLatitudeE6() != 0)
				&& (pt.getLongitudeE6() != 0)) {
			// A fix older than 60 s is still used, but with a warning.
			if (System.currentTimeMillis() - myLocationOverlay.getLastFixTime() > 60 * 1000) {
				ToastUtil.showMsg(mContext, "未获取到最新位置，请在开阔处重新定位！");
			}
			if (mApp.is_gcj02) {
				pt = GCJ02Util.gps84ToGcj02Geo(pt);
			}
		} else {
            if (mApp.getMyAccount() != null
                    && (mApp.getMyAccount().dCenterLon > 0
                    && mApp.getMyAccount().dCenterLat > 0)) {
                // Account centres are degrees, scaled to micro-degrees for GeoPoint: 30.5 becomes
                // 30500000.
                pt = new GeoPoint(
                        (int) (mApp.getMyAccount().dCenterLat * 1e6),
                        (int) (mApp.getMyAccount().dCenterLon * 1e6));
                if (mApp.is_gcj02) {
                    pt = GCJ02Util.gps84ToGcj02Geo(pt);
                }
            } else {
				return;
			}
		}

		((MainActivity) mContext).getMapView().setFocusPos(
				PubDef.getPosOnMapFromGeoPoint(m_proj, pt), 0.5f);
	}

	/**
	 * 微调选中的勾绘点
	 *
	 * @param position  1 上   2 下  3 左 4 右
	 */
	private void movePoint(int position) {
		// Without a full selection the arrows only show a hint.
		if (selectPosIndex == -1 || selectMapPos == null || selectPoint == null) {
			ThreadUtil.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					ToastUtil.showMsgInCenterLong(mContext,"选中勾绘点进行调整");
				}
			});
		} else {
			MapPos newPos;
			double lng = selectMapPos.getX();
			double lat = selectMapPos.getY();
			double dZ=selectMapPos.getZ();
			// Moves the vertex north, south, west or east by an offset from NewCloudMgr for an
			// amount of 0.1. The east–west step also depends on the vertex latitude.
			switch (position) {
			case 1:
				lat = selectMapPos.getY() + NewCloudMgr.getMoveLat(0.1);
				break;
			case 2:
				lat = selectMapPos.getY() - NewCloudMgr.getMoveLat(0.1);
				break;
			case 3:
				lng = selectMapPos.getX() - NewCloudMgr.getMoveLng(selectMapPos.getY(),0.1);
				break;
			case 4:
				lng = selectMapPos.getX() + NewCloudMgr.getMoveLng(selectMapPos.getY(),0.1);
				break;
			}
			newPos= new MapPos(lng, lat,dZ);
			updatePos(selectPosIndex, newPos);
			selectMapPos = newPos;

			// Nudging a saved part's vertex clears that part's template type, as dragging does.
			if (POINTIN == POINT_IN_POLYGONS) {
				GWMultiPolygon poylgon = polygons
						.get(polygonKey);
				poylgon.setShapeType(0);
			}
		}
	}

	/**
	 * 按屏幕偏移量平移各点（84坐标）
	 */
	private void movePoses(List<MapPos> posList, float x, float y) {
		// Moves each position in place by a screen pixel offset: to screen, add the offset, back
		// to the map, then to lon/lat. A 10-pixel drag moves every vertex the same on screen,
		// whatever the zoom.
		for (int i = 0; i < posList.size(); i++) {
			MapPos newPos;
			MapPos pos = posList.get(i);
			ScreenPos screenPos = ((MainActivity) mContext).getMapView()
					.mapToScreen(PubDef.getPosOnMapFrom84(m_proj, pos));
			ScreenPos newScreenPos = new ScreenPos(
					screenPos.getX() + x, screenPos.getY() + y);
			newPos = ((MainActivity) mContext).getMapView().screenToMap(
					newScreenPos);
			posList.set(i, PubDef.getPos84FromPosOnMap(m_proj, newPos));
		}
	}

	/**
	 * Builds a follow-up cloud request that copies the given one's geometry, centre and region and
	 * points at it through parentId. The work runs on a worker thread, which then posts a
	 * REQUEST_ADV_CLOUD_NEW message to mHandler.
	 */
	private void newAddAdvCloudInfo(CloudService curSurveyCloud) {
		final CloudService surveyCloud = new CloudService();
		if (PhoneUtil.isPad(mContext)) {
			surveyCloud.picWidth = 530;
			surveyCloud.picHeight = 426;
		}
		surveyCloud.isCoorTrans=1;
		surveyCloud.id = UUID.randomUUID().toString();
		surveyCloud.missionId = curSurveyCloud.missionId;
		surveyCloud.parentId = curSurveyCloud.id;
		surveyCloud.type = curSurveyCloud.type;
		surveyCloud.mj = curSurveyCloud.mj;
		surveyCloud.radius = curSurveyCloud.radius;
		surveyCloud.shape = curSurveyCloud.shape;
		surveyCloud.wkt = curSurveyCloud.wkt;
		surveyCloud.centerLat = curSurveyCloud.centerLat;
		surveyCloud.centerLon = curSurveyCloud.centerLon;
		surveyCloud.regionCode = curSurveyCloud.regionCode;
		surveyCloud.regionName = curSurveyCloud.regionName;

		ThreadUtil.runOnSubThreadS(new Runnable() {
			@Override
			public void run() {
				List<AnalyzeTypeTemporal> ygList = new ArrayList<AnalyzeTypeTemporal>();// 遥感
				List<AnalyzeTypeTemporal> dlList = new ArrayList<AnalyzeTypeTemporal>();// 地类
				List<AnalyzeTypeTemporal> jbntList = new ArrayList<AnalyzeTypeTemporal>();// 基本农田
				List<AnalyzeTypeTemporal> ghList = new ArrayList<AnalyzeTypeTemporal>();// 规划
				// Four temporal lookups run in a chain. Each one runs only if the one before
				// succeeded, and m_bResult holds the last outcome.
				m_bResult = mApp.getSurveyLogic().getCloudAnalyzeTemporal(
						"\u9065\u611f\u5f71\u50cf\u5206\u6790",
						ygList, strErr);
				if (m_bResult) {
					m_bResult = mApp.getSurveyLogic()
							.getCloudAnalyzeTemporal(
									"\u5730\u7c7b\u5206\u6790", dlList,
									strErr);
					if (m_bResult) {
						m_bResult = mApp.getSurveyLogic()
								.getCloudAnalyzeTemporal(
										"\u57fa\u672c\u519c\u7530\u5206\u6790",
										jbntList, strErr);
						if (m_bResult) {
							m_bResult = mApp.getSurveyLogic()
									.getCloudAnalyzeTemporal(
											"\u89c4\u5212\u5206\u6790",
											ghList, strErr);
							if (m_bResult) {
								
								
								StringBuilder ysfx = new StringBuilder();
								StringBuilder dlfx = new StringBuilder();
								StringBuilder jbntfx = new StringBuilder();
								ysfx.append("\u5ba1\u6279\u5907\u6848\u5206\u6790").append("\u3001")
								.append("\u8015\u5730\u7b49\u522b\u5206\u6790").append("\u3001")
								.append("\u81ea\u7136\u4fdd\u62a4\u533a\u5206\u6790").append("\u3001")
								.append("\u9065\u611f\u5f71\u50cf\u5206\u6790");
					// The estimated time adds getQueryTime(2)×4, plus
					// (ygList+dlList)×getQueryTime(3), plus getQueryTime(4). With list sizes 2 and
					// 3, the middle term is 5×getQueryTime(3).
					mNeedQueryTime = mNeedQueryTime + CloudUtil
						.getQueryTime(2) * 4;
								
								String yaoganyingxiang_Str = CloudUtil.getAnalyzeTypeTemporalStr("\u9065\u611f\u5f71\u50cf\u5206\u6790", ygList);
								String diLei_Str = CloudUtil.getAnalyzeTypeTemporalStr("\u5730\u7c7b\u5206\u6790", dlList);
								String jiBenNongTian_Str = CloudUtil.getAnalyzeTypeTemporalStr("\u57fa\u672c\u519c\u7530\u5206\u6790", jbntList);
								String guiHua_Str = CloudUtil.getAnalyzeTypeTemporalStr("\u89c4\u5212\u5206\u6790", ghList);
								
								// Non-empty temporal strings are joined with the escaped
								// separator, and the trailing separator is removed.
								if(!TextUtils.isEmpty(diLei_Str)){
									dlfx.append(diLei_Str).append("\u3001");
								}
								if(!TextUtils.isEmpty(yaoganyingxiang_Str)){
									dlfx.append(yaoganyingxiang_Str).append("\u3001");
								}
								if(!TextUtils.isEmpty(jiBenNongTian_Str)){
									dlfx.append(jiBenNongTian_Str).append("\u3001");
								}
								if(!TextUtils.isEmpty(guiHua_Str)){
									dlfx.append(guiHua_Str).append("\u3001");
								}
								if(dlfx.length()>0){
									dlfx.deleteCharAt(dlfx.length()-1);
								}
								mNeedQueryTime = mNeedQueryTime
										+ (ygList.size() + dlList.size())
										* CloudUtil.getQueryTime(3);
								
								//基本农田保护
								jbntfx.append(String.format(Locale.getDefault(), "%s|%s|%s", 
										"\u57fa\u672c\u519c\u7530\u4fdd\u62a4", "\u57fa\u672c\u519c\u7530\u5206\u6790", "\u5730\u7c7b\u5206\u6790"));
								mNeedQueryTime = mNeedQueryTime + CloudUtil.getQueryTime(4);

								// The chosen and exchange analyse types are both built from the
								// same three parts.
								surveyCloud.analyzeType_choose = CloudUtil
										.getDisplayAnalyzeTypeJson(
												mContext,null, ysfx.toString(), dlfx.toString(),
												jbntfx.toString());
								
								StringBuilder exchangeStr = new StringBuilder();
								surveyCloud.analyzeType_exchange = CloudUtil
										.getExchangeAnalyzeType(null, ysfx
												.toString(), dlfx.toString(), 
												jbntfx.toString(), exchangeStr);
					
								surveyCloud.requestTime = Constant.SDF_REQUESTTIME_DB
										.format(new Date());

								surveyCloud.mod = CloudMod.Gallery.getValue();
								
								String analyzeTypeJson = CloudUtil
										.changeNotArrayDateToJson(surveyCloud);
								m_bResult = mApp.getSurveyLogic()
										.addNewCloudQuery(
												surveyCloud.id,
												surveyCloud.bh,
												analyzeTypeJson,
												surveyCloud.centerLon,
												surveyCloud.centerLat,
												surveyCloud.parentId,
												CloudMod.valueOf(surveyCloud.mod),
												true, new StringBuffer(),
												new StringBuffer(), strErr);
								
								
							}
						}
					}
				}
				
				// The message is posted even when a lookup failed, with m_bResult false.
				Message msg = new Message();
				msg.what = REQUEST_ADV_CLOUD_NEW;
				msg.obj = surveyCloud;
				mHandler.sendMessage(msg);
			}
		});
	}

	/**
	 * Touch handler for the arrow pad. A press nudges once, and holding longer than 500 ms nudges
	 * again on each MOVE. The arrow stays highlighted until UP or CANCEL.
	 */
	private boolean onTouchMove(View v, MotionEvent event, int position) {
		// eventT starts as the gesture's down time, so MOVE events measure their 500 ms from the
		// press.
		long eventT = event.getDownTime();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			movePoint(position);
			eventT = event.getEventTime();
			if (!v.isSelected()) {
				v.setSelected(true);
			}
			break;
		case MotionEvent.ACTION_MOVE:
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// 长按超过500毫秒后持续移动
			if (event.getAction() == MotionEvent.ACTION_MOVE
					&& event.getEventTime() - eventT > 500) {
				movePoint(position);
			}
			if (event.getAction() == MotionEvent.ACTION_CANCEL
					|| event.getAction() == MotionEvent.ACTION_UP) {
				if (v.isSelected()) {
					v.setSelected(false);
				}
			}
			break;
		}
		return true;
	}

    /**
     * Leaves every adjust mode: drops drag permissions and selection styles, hides the arrow and
     * rotate pads, and restores the default edge and polygon listeners.
     */
    private void quitAdjust(boolean showTool) {
        if(selectPolygon != null){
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

        // showTool true also collapses the tool panel back to its icon.
        if(showTool){
            plotToolIv.setVisibility(View.VISIBLE);
            ToolView.setVisibility(View.GONE);
        }
        // The first tip comes back unless the user closed it.
        if(!isGoneTipView){
            plotAreaTip.setVisibility(View.VISIBLE);
        }

        // The selected vertex gets its normal or last-point style back before the selection is
        // cleared.
        if (POINTIN == POINT_IN_POINTLIST) {
            if(selectPosIndex != -1){
                if(m_points.size() > 0 && selectPosIndex == m_points.size() - 1){
                    selectPoint.setStyle(lastPointStyle);
                }else{
                    selectPoint.setStyle(pointStyle);
                }
                selectPosIndex = -1;
                selectMapPos = null;
                selectPoint = null;
                POINTIN = DEFAULT;
            }
        } else if (POINTIN == POINT_IN_POLYGONS) {
            if(selectPosIndex != -1){
                List<Point> points = polygons.get(polygonKey).getPoints();
                if(points.size() > 0 && selectPosIndex == points.size() - 1){
                    selectPoint.setStyle(lastPointStyle);
                }else{
                    selectPoint.setStyle(pointStyle);
                }
                selectPosIndex = -1;
                selectMapPos = null;
                selectPoint = null;
                POINTIN = DEFAULT;
            }
        }
        m_layerLine.setVectorElementEventListener(new VectorElementEventListener(){
            @Override
            public boolean onVectorElementClicked(
                    VectorElementClickInfo vectorElementClickInfo) {
                return super.onVectorElementClicked(vectorElementClickInfo);
            }
        });
        m_layerPolygon.setVectorElementEventListener(new PolygonDeleteClickListener());

        // Tap drawing comes back only outside template mode.
        if(!mIsDrawMould){
            mNewPolygonOverlay.setClickEnabled(true);
        }else{
            mNewPolygonOverlay.setClickEnabled(false);
        }
    }

    /**
     * Refreshes the detail page with the saved centre and shape. Missing coordinates parse to 0.0.
     */
    private void refreshShape() {
        String shapeKey = "";
        if(isShape1){
            shapeKey = tuBanKeyValue.get("f_shape1");
        }else{
            shapeKey = tuBanKeyValue.get("f_shape");
        }
        mUiMgr.getConfigTaskTubanDetailMgr().refreshZjdLayerDatas(
                StringUtil.getDouble(tuBanKeyValue.get("f_lon"),0.0),
                StringUtil.getDouble(tuBanKeyValue.get("f_lat"),0.0),
                shapeKey,xzqdmBuf.toString(),xzqmcBuf.toString(),xzqdmSysBuf.toString());
        mUiMgr.getConfigTaskTubanDetailMgr().refreshNavIcon();
        mUiMgr.getConfigTaskTubanDetailMgr().resetCloudIcon();
    }

    /**
     * Shows only the controls of the current step. Step 2 also resets template mode and turns tap
     * drawing back on, so it must run after initLayer has created the tap detector.
     */
    private void refreshStepView() {
        if (step == 1) {
            plotAreaTipTv.setText(mContext.getString(R.string.tips_zjd_area_step1));
            plotAreaTipTv.setVisibility(View.VISIBLE);
            plotAreaTipStep2Tv.setVisibility(View.GONE);
            plot_area_back_step.setVisibility(View.GONE);
            plot_area_next_step.setVisibility(View.VISIBLE);
            plot_area_next_step.setText("下一步");

            new_plot_point_center_iv.setVisibility(View.VISIBLE);
            plotAreaIvLayer.setVisibility(View.VISIBLE);

            plotToolIv.setVisibility(View.GONE);
            iv_map_pan.setVisibility(View.GONE);
            ToolView.setVisibility(View.GONE);
            moveView.setVisibility(View.GONE);
            rotateView.setVisibility(View.GONE);
            mouldView.setVisibility(View.GONE);
            plotAreaOperate.setVisibility(View.GONE);
        } else if (step == 2) {
            plotAreaTipTv.setVisibility(View.GONE);
            plotAreaTipStep2Tv.setVisibility(View.VISIBLE);
            plot_area_back_step.setVisibility(View.VISIBLE);
            plot_area_next_step.setVisibility(View.VISIBLE);
            // The next button reads "完成" only when step 2 is the last step.
            if(step == needStep){
                plot_area_next_step.setText("完成");
            }else{
                plot_area_next_step.setText("下一步");
            }


            plotAreaIvLayer.setVisibility(View.INVISIBLE);
            new_plot_point_center_iv.setVisibility(View.GONE);
            plotToolIv.setVisibility(View.VISIBLE);
            iv_map_pan.setVisibility(View.VISIBLE);
            ToolView.setVisibility(View.GONE);
            moveView.setVisibility(View.GONE);
            rotateView.setVisibility(View.GONE);
            mouldView.setVisibility(View.GONE);

            plotAreaOperate.setVisibility(View.VISIBLE);
            mIsDrawMould = false;
            mNewPolygonOverlay.setClickEnabled(true);
            drawSelfIv.setVisibility(View.GONE);
            deleteShapeIv.setVisibility(View.GONE);
            drawMouldIv.setVisibility(View.VISIBLE);
            plotAreaIvRevoke.setVisibility(View.VISIBLE);

        } else if (step == 3) {
            // hasZs picks which step-3 tip string is shown.
            if(hasZs){
                plotAreaTipTv.setText(mContext.getString(R.string.tips_zjd_area_step3_zs));
            }else{
                plotAreaTipTv.setText(mContext.getString(R.string.tips_zjd_area_step3_kz));
            }
            plotAreaTipTv.setVisibility(View.VISIBLE);
            plotAreaTipStep2Tv.setVisibility(View.GONE);
            plot_area_back_step.setVisibility(View.VISIBLE);
            plot_area_next_step.setVisibility(View.VISIBLE);
            plot_area_next_step.setText("下一步");

            new_plot_point_center_iv.setVisibility(View.GONE);
            plotAreaIvLayer.setVisibility(View.INVISIBLE);
            plotToolIv.setVisibility(View.GONE);

            iv_map_pan.setVisibility(View.GONE);
            ToolView.setVisibility(View.GONE);
            moveView.setVisibility(View.GONE);
            rotateView.setVisibility(View.GONE);
            mouldView.setVisibility(View.GONE);
            plotAreaOperate.setVisibility(View.GONE);
            // Entering step 3 opens the measurement popup directly.
            showInfoPop();
        }
    }

    /**
     * Receives the sign-result broadcast as non-exported. On API 33 and later the flag goes to
     * registerReceiver; older versions get it through ContextCompat.
     */
    private void registReciver() {
        signResultReciver = new SignResultReceiver();
        IntentFilter intentFilter = new IntentFilter("com.leader.sign_result");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            mContext.registerReceiver(signResultReciver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            ContextCompat.registerReceiver(mContext, signResultReciver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        }
    }

    /**
     * Removes the newest vertex of the current drawing. It then rebuilds the closing edge and the
     * two angle labels next to it, keeping n-1 lines and n-1 angles for the remaining n-1
     * vertices.
     */
    private void revoke() {
        if(m_pointList != null && m_pointList.size() > 0){
            m_pointList.remove(m_pointList.size() - 1);
        }

        // The new last vertex gets the last-point style again.
        if(m_points != null && m_points.size() > 0){
            m_vdsPoint.remove(m_points.get(m_points.size() - 1));
            m_points.remove(m_points.size() - 1);

            changeNormalPointToLast();

        }
        if(m_tps_point != null && m_tps_point.size() > 0){
            m_vdsLine.remove(m_tps_point.get(m_tps_point.size() - 1));
            m_tps_point.remove(m_tps_point.size() - 1);
        }

        // Removes the closing edge and the last real edge; the closing edge is rebuilt below.
        if(m_lines != null && m_lines.size() > 0){
            int size = m_lines.size();
            m_vdsLine.remove(m_lines.get(size - 1));
            m_lines.remove(size - 1);
            if(size >= 2){
                m_vdsLine.remove(m_lines.get(size - 2));
                m_lines.remove(size - 2);
            }
        }

        if(m_texts_dist != null && m_texts_dist.size() > 0){
            m_vdsLine.remove(m_texts_dist.get(m_texts_dist.size() - 1));
            m_texts_dist.remove(m_texts_dist.size() - 1);
        }
        if(m_texts_dist != null && m_texts_dist.size() > 0){
            m_vdsLine.remove(m_texts_dist.get(m_texts_dist.size() - 1));
            m_texts_dist.remove(m_texts_dist.size() - 1);
        }

        // Removes the three labels whose vertex triples include the removed vertex. Angle labels
        // exist only in groups of three or more, so size-3 is a valid index here.
        if(m_texts_angle != null && m_texts_angle.size() > 0){
            int size = m_texts_angle.size();
            m_vdsLine.remove(m_texts_angle.get(size - 1));
            m_vdsLine.remove(m_texts_angle.get(size - 2));
            m_vdsLine.remove(m_texts_angle.get(size - 3));
            m_texts_angle.remove(size - 1);
            m_texts_angle.remove(size - 2);
            m_texts_angle.remove(size - 3);
        }

        // rebuild the closing edge and the angles at its two ends
        if(m_pointList != null && m_pointList.size() > 2){
            MapPos startPs = m_pointList.get(m_pointList.size() - 1);
            MapPos endPs = m_pointList.get(0);

            Line line = MapUtil.getLine(m_proj, startPs, endPs, lineStyle);
            line.setMetaDataElement("key_line_index", new Variant(m_pointList.size() - 1));
            Text dist = getDistText(startPs, endPs);

            if(((MainActivity)mContext).getMapType() == 3) {
                line.attachTerrain(true);
            }else{
                line.attachTerrain(false);
            }
            m_lines.add(line);
            m_texts_dist.add(dist);
            m_vdsLine.add(line);
            m_vdsLine.add(dist);

            // Adds labels for triples (n-2, n-1, 0) and (n-1, 0, 1), where n is the new vertex
            // count.
            int i = m_pointList.size() - 2;
            MapPos secondMapPos = m_pointList.get((i + 1) % m_pointList.size());
            MapPos firstMapPos = m_pointList.get(i);
            MapPos thirdMapPos = m_pointList.get((i + 2) % m_pointList.size());
            Text angleText = getAngleText(new EPSG4326(), secondMapPos, firstMapPos, thirdMapPos, i);
            m_texts_angle.add(angleText);
            m_vdsLine.add(angleText);

            i = m_pointList.size() - 1;
            secondMapPos = m_pointList.get((i + 1) % m_pointList.size());
            firstMapPos = m_pointList.get(i);
            thirdMapPos = m_pointList.get((i + 2) % m_pointList.size());
            angleText = getAngleText(new EPSG4326(), secondMapPos, firstMapPos, thirdMapPos, i);
            m_texts_angle.add(angleText);
            m_vdsLine.add(angleText);
        }

        // Three or more vertices keep the fill and area label; fewer removes both.
        if(m_polygon != null){
            if(m_pointList.size() >= 3){
                MapPosVector posOnMap = new MapPosVector();
                for(MapPos pos : m_pointList){
                    posOnMap.add(PubDef.getPosOnMapFrom84(m_proj, pos));
                }
                m_polygon.setPoses(posOnMap);

                m_text_area.setPos(PubDef.getPosOnMapFrom84(m_proj,getAreaTextPos(m_pointList)));
                m_text_area.setText(getAreaTextStr(m_pointList));
            }else{
                m_vdsPolygon.remove(m_polygon);
                m_vdsPolygon.remove(m_text_area);
                m_polygon = null;
                m_text_area = null;
            }
        }
    }

    /**
     * 进入整体旋转模式，尚未勾绘时先从已保存的图形加载顶点
     */
    private void rotateWhole() {
        // Same opening toggle and stored-shape loading as the other adjust modes. Rotation acts
        // only on m_pointList, so it needs at least two current vertices.
        if (iv_rotate_whole.isSelected()) {
            quitAdjust(false);
            return;
        }
        if (isAdusting()) {
            quitAdjust(false);
        }
        if (isAdusting()) {
            quitAdjust(false);
        }
        if ((polygons == null || polygons.size() ==0) &&  m_pointList.size() == 0) {
            String wktStr = null;
            boolean gcjRead = false;

            // Under GCJ-02, gcjRead is true only when f_shape_g held text. Shapes read from the
            // WGS84 fields are converted.
            if (mApp.is_gcj02) {
                for (TaskField taskField : configTaskTuban.getTaskFields()) {
                    if ("f_shape_g".equals(taskField.f_fieldname)) {
                        if (taskField.getValue() != null) {
                            wktStr = (String) taskField.getValue();
                        }
                        break;
                    }
                }
                gcjRead = true;
                if (TextUtils.isEmpty(wktStr)) {
                    gcjRead = false;
                    if (isShape1) {
                        wktStr = tuBanKeyValue.get("f_shape1");
                    } else {
                        wktStr = tuBanKeyValue.get("f_shape");
                    }
                }
            }else{
                if (isShape1) {
                    wktStr = tuBanKeyValue.get("f_shape1");
                } else {
                    wktStr = tuBanKeyValue.get("f_shape");
                }
            }

            if (TextUtils.isEmpty(wktStr)) {
                ToastUtil.showMsgInCenterLong(mContext, "勾绘地块后可进行调整！");
                return;
            }

            byte[] wkb = GeometryUtil.getWkbFromWkt(wktStr);

            WKBReader reader = new WKBReader();
            Geometry geo = null;
            try {
                geo = reader.read(wkb);
            } catch (Exception e) {
                ToastUtil.showMsgInCenterLong(mContext, "加载多边形失败！"+e.toString());
                return;
            }
            String geotype = geo.getGeometryType();

            if (geotype.equalsIgnoreCase("Polygon")) {
                ArrayList<GeoPoint> ptlst = MapUtil.getGeoPointList(geo);
                ArrayList<GeoPoint> ptlstGcj02 = new ArrayList<>();
                if(ptlst != null && ptlst.size() > 0){
                    if(mApp.is_gcj02 && !gcjRead)
                    {
                        for(GeoPoint ptt : ptlst)
                        {
                            ptlstGcj02.add( GCJ02Util.gps84ToGcj02Geo(ptt));
                        }
                    }
                    else
                    {
                        ptlstGcj02 = ptlst;
                    }
                }

                if (ptlstGcj02 != null && ptlstGcj02.size() > 0) {
                    for (int i = 0; i < ptlstGcj02.size()-1; i++) {
                        MapPos pos = PubDef.GeoPointToMapPos84(ptlstGcj02.get(i));
                        clickMap(pos, false);
                    }
                }
            }

            else if (geotype.equalsIgnoreCase("MultiPolygon")) {
                MultiPolygon polys = (MultiPolygon) geo;
                int nCount = polys.getNumGeometries();
                for (int i = 0; i < nCount; i++) {
                    ArrayList<GeoPoint> ptlst = MapUtil.getGeoPointList(polys.getGeometryN(i));
                    ArrayList<GeoPoint> ptlstGcj02 = new ArrayList<>();
                    if(ptlst != null && ptlst.size() > 0){
                        if(mApp.is_gcj02 && !gcjRead)
                        {
                            for(GeoPoint ptt : ptlst)
                            {
                                ptlstGcj02.add( GCJ02Util.gps84ToGcj02Geo(ptt));
                            }
                        }
                        else
                        {
                            ptlstGcj02 = ptlst;
                        }
                    }

                    if (ptlstGcj02 != null && ptlstGcj02.size() > 0) {
                        for (int j = 0; j < ptlstGcj02.size()-1; j++) {
                            MapPos pos = PubDef.GeoPointToMapPos84(ptlstGcj02.get(j));
                            clickMap(pos, false);
                        }
                        savePolygon();
                    }
                }
            }
        }

        // A loaded multipolygon is moved into polygons part by part, leaving m_pointList empty, so
        // this check stops rotation in that case.
        if (m_pointList == null || m_pointList.size() == 0) {
            ToastUtil.showMsg(mContext, "请先勾绘");
            return;
        } else if (m_pointList.size() < 2) {
            ToastUtil.showMsg(mContext, "无需旋转");
            return;
        }

        canPanMap = false;
        iv_map_pan.setSelected(false);
        iv_adjust_point.setSelected(false);
        iv_adjust_len.setSelected(false);
        iv_adjust_angle.setSelected(false);
        iv_adjust_whole.setSelected(false);

        iv_rotate_whole.setSelected(true);
        rotateView.setVisibility(View.VISIBLE);

        plotAreaTip.setVisibility(View.GONE);
        plotAreaTip2.setVisibility(View.GONE);
        iv_input_coord_group.setVisibility(View.GONE);
        // Tap drawing stays off while the rotate pad is shown.
        mNewPolygonOverlay.setClickEnabled(false);
    }

    /**
     * Rotates the current drawing by azimuth degrees around its centre. The rotation is computed
     * on a copy and committed only if no saved part would overlap.
     */
    private void rotateWhole(float azimuth) {
        MapPos centerPos;
        // Uses the fill's geometric centre when a fill exists, otherwise the vertex centre.
        if (m_polygon != null) {
            centerPos = m_polygon.getGeometry().getCenterPos();
            centerPos = PubDef.getPos84FromPosOnMap(m_proj,centerPos);

        } else {
            centerPos = MapUtil.getCenterPos(m_pointList);

        }
        GeoPoint centrPointt = PubDef.MapPos84ToGeoPoint(centerPos);
        List<MapPos> tmpPos = new ArrayList<>();
        tmpPos.addAll(m_pointList);
        for (int i = 0; i < tmpPos.size(); i++) {
            MapPos antp = tmpPos.get(i);
            float newDis = com.garralin.cloudquery_leader.app.Spatialcalculate.toMetersComplete(centrPointt, PubDef.MapPos84ToGeoPoint(antp));
            // Keeps each vertex's distance and adds azimuth to its bearing from the centre. A
            // vertex 10 m due north rotated by 5.1° ends up about 0.89 m east and 9.96 m north;
            // with −5.1 the bearing wraps to 354.9°.
            double newangle = (com.garralin.cloudquery_leader.app.Spatialcalculate.getOrientationInDegree(new EPSG4326(), centerPos, antp) + azimuth + 360.0) % 360.0;
            MapPos newMapPos = getAnglePos84(centerPos,(float) newangle, newDis);
            tmpPos.set(i, newMapPos);
        }
        if (polygons != null && polygons.size() > 0) {
            for (String key : polygons.keySet()) {
                GWMultiPolygon gwMultiPolygon = polygons.get(key);
                boolean check = GeoCheckUtil.isLegal(gwMultiPolygon, tmpPos);
                if (!check) {
                    ToastUtil.showMsg(mContext, "要相交了");
                    return;
                }
            }
        }

        // The positions are copied into the list first, then every overlay is refreshed from it.
        for (int i = 0; i < m_pointList.size(); i++) {
            m_pointList.set(i, tmpPos.get(i));
        }
        updateCurrentAllPos();
    }

    /**
     * Turns the current drawing into a saved part. Its elements are tagged with a new UUID and
     * bundled into a GWMultiPolygon with a fill, area label and delete marker, then the current
     * lists are emptied. The markers, lines and labels stay in their sources, now owned by the
     * part.
     */
    private void savePolygon() {

        final String plogid = UUID.randomUUID().toString();
        if (polygons == null) {
            polygons = new Hashtable<>();
        }

        // Vertices are copied, so clearing m_pointList below does not empty the part.
        List<MapPos> tmps = new ArrayList<>();
        tmps.addAll(m_pointList);

        List<Point> points = new ArrayList<>();
        for (Point point : m_points) {
            point.setMetaDataElement("key_polygon_id", new Variant(plogid));
        }
        points.addAll(m_points);

        List<Line> lines = new ArrayList<>();
        for (Line line : m_lines) {
            line.setMetaDataElement("key_polygon_id", new Variant(plogid));
        }
        lines.addAll(m_lines);

        List<Text> textDist = new ArrayList<>();
        for (Text text : m_texts_dist) {
            text.setMetaDataElement("key_polygon_id", new Variant(plogid));
        }
        textDist.addAll(m_texts_dist);

        List<Text> textAngle = new ArrayList<>();
        for (Text text : m_texts_angle) {
            text.setMetaDataElement("key_polygon_id", new Variant(plogid));
        }
        textAngle.addAll(m_texts_angle);

        // The label and delete marker are built from m_pointList before it is cleared.
        Text areaText = getAreaTextOverlay(tmps);
        Polygon polygon = MapUtil.getPolygon(m_proj,tmps, polygonStyle);
        Marker iv_Delete = addPolygonDeleteIv();
        iv_Delete.setMetaDataElement("key_polygon_delete_id", new Variant(plogid));
        if (polygon != null) {
            polygon.setMetaDataElement("key_polygon_id", new Variant(plogid));
        }


        // mShapeType goes with the part, so a template keeps its type after saving.
        polygons.put(plogid, new GWMultiPolygon(plogid, mShapeType, polygon, lines, textDist, textAngle, points, areaText, tmps, iv_Delete));
        // Vertex number labels are not kept for saved parts.
        if (m_tps_point != null) {
            for (Text tp_point : m_tps_point) {
                m_vdsLine.remove(tp_point);
            }
        }

        // The rebuilt fill replaces m_polygon, which carried a different key.
        m_vdsPolygon.remove(m_polygon);  //删除当前多边形
        m_vdsPolygon.remove(m_text_area);  //删除中间的文字

        m_vdsPolygon.add(polygon);  //将多个顶点组成一个图形
        m_vdsPolygon.add(areaText);
        m_vdsPolygon.add(iv_Delete);

        m_pointList.clear();
        m_points.clear();
        m_lines.clear();
        m_tps_point.clear();
        m_texts_dist.clear();
        m_texts_angle.clear();
        m_polygon = null;
        m_text_area = null;


    }

    /**
     * Clears the record's f_requestid and writes the record. A failed write is only logged.
     */
    private void saveGalleryAndRefresh(ConfigTaskTuban configTask) {

        for (TaskField taskField : configTask.getTaskFields()) {
            if (taskField.f_fieldname.equals("f_requestid")) {
                taskField.setValue("");
                break;
            }
        }
        boolean res = dataManager.updateData(configTask, " f_id = ?", new String[]{tuBanKeyValue.get("f_id")});
        if (!res) {
            Log.e("haha", "accept: " + strErr);
        }
    }

    /**
     * Writes the given vertices as one closed WGS84 polygon under the active shape key and leaves
     * the screen. In GCJ-02 mode each vertex is converted first.
     */
    private void saveWKT(List<MapPos> tmp) {

        Spatialcalculate.toAreaMapPos(tmp);
        if (tmp.size() == 0) {
            return;
        }

        // One extra slot repeats the first coordinate, which closes the ring. A JTS LinearRing
        // needs at least four coordinates, so at least three vertices are required.
        Coordinate[] coords = new Coordinate[tmp.size() + 1];
        int j = 0;
        for (int i = 0; i < tmp.size(); i++) {

            MapPos pp = mApp.is_gcj02 ? GCJ02Util.gcj02ToGps84(tmp.get(i)) : tmp.get(i);
            Coordinate cc = new Coordinate(pp.getX(), pp.getY());
            coords[j++] = cc;

        }
        coords[tmp.size()] = coords[0];

        GeometryFactory fact = new GeometryFactory();
        LinearRing ring = fact.createLinearRing(coords);
        Geometry geo = fact.createPolygon(ring, null);

        // The WKT goes into both tuBanKeyValue and the matching task field.
        if (isShape1) {
            tuBanKeyValue.put("f_shape1", geo.toText());

            for (TaskField taskField : configTaskTuban.getTaskFields()) {
                if (taskField.f_fieldname.equals("f_shape1")) {
                    taskField.setValue(geo.toText());
                    break;
                }
            }
        } else {
            tuBanKeyValue.put("f_shape", geo.toText());

            for (TaskField taskField : configTaskTuban.getTaskFields()) {
                if (taskField.f_fieldname.equals("f_shape")) {
                    taskField.setValue(geo.toText());
                    break;
                }
            }
        }

        boolean res;

        // With isShape1 the detail layers are refreshed but nothing is written to the database.
        // Otherwise the record is written first, and a failed write stops before the refresh.
        if (isShape1) {
            mUiMgr.getConfigTaskTubanDetailMgr().refreshLayerDatas(geo.toText(), xzqdmBuf.toString(), xzqmcBuf.toString(), "");
            mUiMgr.getConfigTaskTubanDetailMgr().refreshNavIcon();
        } else {
            res = dataManager.updateData(configTaskTuban, " f_id = ?", new String[]{tuBanKeyValue.get("f_id")});

            if (!res) {
                Toast.makeText(mContext, "地块范围保存失败" + strErr.toString(), Toast.LENGTH_SHORT).show();
                return;
            }
            mUiMgr.getConfigTaskTubanDetailMgr().refreshLayerDatas(geo.toText(), xzqdmBuf.toString(), xzqmcBuf.toString(), "");
            mUiMgr.getConfigTaskTubanDetailMgr().refreshNavIcon();
        }
        backBtnClick();

    }

    /**
     * Builds the final shape from the current list, or from the saved parts when the list is
     * empty, and writes it into the shape fields. It then submits cloud queries when online, or
     * simply saves and advances when offline.
     */
    final void saveWKTAndSendCloud(final List<MapPos> list) {
        GeometryFactory fact = new GeometryFactory();

        String wkt = null;
        String standardWkt = null;

        // An empty list needs polygons to be non-null. One part gives a Polygon; more give a
        // MultiPolygon.
        if (list.size() == 0) {
            if (polygons.size() == 1) {
                for (String key : polygons.keySet()) {
                    GWMultiPolygon gwMultiPolygon = polygons.get(key);

                    com.vividsolutions.jts.geom.Polygon polygon1 = MapUtil.getWktPolygonByPos(gwMultiPolygon.getPosList());
                    wkt = polygon1.toString();
                    List<MapPos> poses = new ArrayList<>();
                    // standardWkt is always in the other frame. When the display is GCJ-02 it
                    // holds WGS84; otherwise it holds GCJ-02.
                    if(mApp.is_gcj02)
                    {
                        for (MapPos mp:gwMultiPolygon.getPosList()
                        ) {
                            poses.add(GCJ02Util.gcj02ToGps84(mp));
                        }
                    }
                    else
                    {
                        for (MapPos mp:gwMultiPolygon.getPosList()
                        ) {
                            poses.add(GCJ02Util.gps84ToGcj02(mp));
                        }
                    }
                    com.vividsolutions.jts.geom.Polygon polygon2 = MapUtil.getWktPolygonByPos(poses);
                    standardWkt = polygon2.toString();
                }
            }else {
                // Parts are added in the map's iteration order, which need not match drawing
                // order.
                com.vividsolutions.jts.geom.Polygon[] polygons1 = new com.vividsolutions.jts.geom.Polygon[polygons.size()];
                com.vividsolutions.jts.geom.Polygon[] std_polygons1 = new com.vividsolutions.jts.geom.Polygon[polygons.size()];
                int index = 0;
                for (String key : polygons.keySet()) {
                    GWMultiPolygon gwMultiPolygon = polygons.get(key);
                    polygons1[index] = MapUtil.getWktPolygonByPos(gwMultiPolygon.getPosList());

                    List<MapPos> poses = new ArrayList<>();
                    if(mApp.is_gcj02)
                    {
                        for (MapPos mp:gwMultiPolygon.getPosList()
                        ) {
                            poses.add(GCJ02Util.gcj02ToGps84(mp));
                        }
                    }
                    else
                    {
                        for (MapPos mp:gwMultiPolygon.getPosList()
                        ) {
                            poses.add(GCJ02Util.gps84ToGcj02(mp));
                        }
                    }

                    std_polygons1[index] = MapUtil.getWktPolygonByPos(poses);
                    index++;
                }

                MultiPolygon multiPolygon = fact.createMultiPolygon(polygons1);
                wkt = multiPolygon.toString();

                MultiPolygon multiPolygonStd = fact.createMultiPolygon(std_polygons1);
                standardWkt = multiPolygonStd.toString();

            }

        } else {
            com.vividsolutions.jts.geom.Polygon polygon1 = MapUtil.getWktPolygonByPos(list);
            wkt = polygon1.toString();

            List<MapPos> poses = new ArrayList<>();
            if(mApp.is_gcj02)
            {
                for (MapPos mp:list
                ) {
                    poses.add(GCJ02Util.gcj02ToGps84(mp));
                }
            }
            else
            {
                for (MapPos mp:list
                ) {
                    poses.add(GCJ02Util.gps84ToGcj02(mp));
                }
            }
            com.vividsolutions.jts.geom.Polygon std_polygon1 = MapUtil.getWktPolygonByPos(poses);
            standardWkt = std_polygon1.toString();

            // A non-empty current list is added as the last part after any saved parts.
            if (polygons != null && polygons.size() != 0) {
                com.vividsolutions.jts.geom.Polygon[] polygons1 = new com.vividsolutions.jts.geom.Polygon[polygons.size() + 1];
                com.vividsolutions.jts.geom.Polygon[] std_polygons1 = new com.vividsolutions.jts.geom.Polygon[polygons.size() + 1];
                int index = 0;
                for (String key : polygons.keySet()) {
                    GWMultiPolygon gwMultiPolygon = polygons.get(key);
                    polygons1[index] = MapUtil.getWktPolygonByPos(gwMultiPolygon.getPosList());

                    List<MapPos> poses2 = new ArrayList<>();
                    if(mApp.is_gcj02)
                    {
                        for (MapPos mp:gwMultiPolygon.getPosList()
                        ) {
                            poses2.add(GCJ02Util.gcj02ToGps84(mp));
                        }
                    }
                    else{
                        for (MapPos mp:gwMultiPolygon.getPosList()
                        ) {
                            poses2.add(GCJ02Util.gps84ToGcj02(mp));
                        }
                    }
                    std_polygons1[index] = MapUtil.getWktPolygonByPos(poses2);
                    index++;
                }
                polygons1[index] = polygon1;
                MultiPolygon multiPolygon = fact.createMultiPolygon(polygons1);
                wkt = multiPolygon.toString();

                std_polygons1[index] = std_polygon1;
                MultiPolygon std_multiPolygon = fact.createMultiPolygon(std_polygons1);
                standardWkt = std_multiPolygon.toString();
            }
        }

        // Both branches end with f_shape_g holding GCJ-02 text and the active shape field holding
        // WGS84 text.
        if(mApp.is_gcj02) {
            //  GCJ02

            for (TaskField taskField : configTaskTuban.getTaskFields()
            ) {
                if (taskField.f_fieldname.equals("f_shape_g")) {
                    taskField.setValue(wkt);
                    break;
                }
            }

            // With isShape1, tuBanKeyValue's f_shape gets the same text too, though only the
            // f_shape1 task field is written.
            if (isShape1) {
                tuBanKeyValue.put("f_shape1", standardWkt);
                tuBanKeyValue.put("f_shape", standardWkt);
                for (TaskField taskField : configTaskTuban.getTaskFields()) {
                    if (taskField.f_fieldname.equals("f_shape1")) {
                        taskField.setValue(standardWkt);
                        break;
                    }
                }
            } else {
                tuBanKeyValue.put("f_shape", standardWkt);

                for (TaskField taskField : configTaskTuban.getTaskFields()) {
                    if (taskField.f_fieldname.equals("f_shape")) {
                        taskField.setValue(standardWkt);
                        break;
                    }
                }
            }
        }else {
            //   正常84 坐标


            for (TaskField taskField : configTaskTuban.getTaskFields()
            ) {
                if (taskField.f_fieldname.equals("f_shape_g")) {
                    taskField.setValue(standardWkt);
                    break;
                }
            }

            if (isShape1) {
                tuBanKeyValue.put("f_shape1", wkt);
                tuBanKeyValue.put("f_shape", wkt);
                for (TaskField taskField : configTaskTuban.getTaskFields()) {
                    if (taskField.f_fieldname.equals("f_shape1")) {
                        taskField.setValue(wkt);
                        break;
                    }
                }
            } else {
                tuBanKeyValue.put("f_shape", wkt);

                for (TaskField taskField : configTaskTuban.getTaskFields()) {
                    if (taskField.f_fieldname.equals("f_shape")) {
                        taskField.setValue(wkt);
                        break;
                    }
                }
            }
        }

        // Offline, or without network, the record is saved without a request id and the wizard
        // moves on.
        if (!mApp.isOnlineLogin() || !ConnectUtil.isNetworkConnected(mContext)) {
            saveGalleryAndRefresh(configTaskTuban);
            if (step == needStep) {
                stepFinish();
            } else {
                step++;
                refreshStepView();
            }
        } else {
            sendCloudQuery();
        }
    }

    /**
     * Submits every available cloud service for the saved shape in one background observable. On
     * success the services are stored, the record updated and step advanced; on failure the
     * request id is cleared and step still advances.
     */
    private void sendCloudQuery(){
//      不是在线时提示，无法使用该功能
        if (!mApp.isOnlineLogin()){
            ToastUtil.showMsg(mContext,"离线登录状态，不支持使用该功能!");
            return;
        }

        if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
            return;
        }

//      查询云服务
        cloudServices = CloudUtil.getCloudServicesFromNodes(mApp.getCloudNodeList());
        // With no services available, the record is saved and the wizard does not advance.
        if (CollectionUtil.isEmpty(cloudServices)) {
            ToastUtil.showMsg(mContext, mContext.getResources().getString(R.string.no_cloud_query_item_tips));
            saveGalleryAndRefresh(configTaskTuban);
            return;
        }

        // Reads the shape saveWKTAndSendCloud has just written.
        String wkt;
        if (isShape1) {
            wkt = tuBanKeyValue.get("f_shape1");
        } else {
            wkt = tuBanKeyValue.get("f_shape");
        }
        byte[] shape = null;
        Geometry geometry = null;
        try {
            WKTReader reader = new WKTReader();
            WKBWriter writer = new WKBWriter();
            geometry = reader.read(wkt);
            shape = writer.write(geometry);
        } catch (ParseException e) {
            e.printStackTrace();
            ToastUtil.showMsg(mContext, "获取多边形信息失败："+e.getMessage());
            return;
        }

        if (geometry == null){
            ToastUtil.showMsg(mContext,"获取多边形失败");
            return;
        }

        ArrayList<GeoPoint> geoPoints = MapUtil.getGeoPointList(geometry);
        double centerLat = 0;
        double centerLon = 0;
        // Micro-degree sums divided by the count with integer division. The variable named x sums
        // latitudes and y sums longitudes; both are used consistently below.
        if (geoPoints != null && geoPoints.size() != 0) {
            long x = 0;
            long y = 0;
            for (GeoPoint pos : geoPoints) {
                x += pos.mLat;
                y += pos.mLon;
            }
            centerLat = x / geoPoints.size()/1000000.0;
            centerLon = y / geoPoints.size()/1000000.0;
        }

//      计算亩，666.66平方米为1亩
        double mj = MapUtil.getArea(wkt) / 666.66;
        // Square metres converted to mu at 666.66 each and rounded half up to two places.
        BigDecimal bd = new BigDecimal(mj);
        bd = bd.setScale(2, BigDecimal.ROUND_HALF_UP);

        String requestId = UUID.randomUUID().toString();
        String time = Constant.SDF_REQUESTTIME_DB.format(new Date());
        for (CloudService item : cloudServices) {
            // Each service gets a temporary UUID, which is replaced by the server id after
            // submission.
            item.id = UUID.randomUUID().toString();
            item.requestId = requestId;
            item.bh = "";

            //如果是平板
            if (PhoneUtil.isPad(mContext)) {
                item.picWidth = 530;
                item.picHeight = 426;
            }

            item.type = 2;
//          坐标转换
            item.isCoorTrans = 0;
            item.wkt = geometry.toText();
            item.shape = shape;
            // The radius is sqrt(mu/π), built from the rounded mu value through a string.
            item.mj = bd.doubleValue();
//          圆形半径
            item.radius = (float) Math.sqrt((Float.parseFloat(String.valueOf(bd))) / Math.PI);
            item.centerLat = centerLat * 1.0;
            item.centerLon = centerLon * 1.0;

            item.requestTime = time;

            item.mod = CloudMod.Gallery.getValue();

            item.typeMark = 0;
        }

        // The shared request id is written into the record's field before submission.
        for (TaskField item : configTaskTuban.getTaskFields()) {
            if (item.f_fieldname.equals("f_requestid")) {
                item.setValue(requestId);
                break;
            }
        }

        if (mProgressDialog == null){
            mProgressDialog = new ProgressDialog(mContext);
        }
        mProgressDialog.setTitle("请稍后...");
        mProgressDialog.show();

        Observable.create(new ObservableOnSubscribe<List<CloudService>>() {
            @Override
            public void subscribe(ObservableEmitter<List<CloudService>> e) throws Exception {
                // Services are submitted in order and the first failure stops the rest. onError
                // carries strErr's text, which the error consumer tests.
                boolean complete = true;
                for (CloudService cloudService : cloudServices) {
                    String json = CloudUtil.changeNotArrayDateToJson(cloudService);
                    m_bResult = mApp.getSurveyLogic().addNewCloudQuery(cloudService.id,
                            cloudService.nodeId,
                            cloudService.requestId,
                            cloudService.tag,
                            cloudService.typeMark,
                            cloudService.bh,
                            json,
                            cloudService.centerLon,
                            cloudService.centerLat,
                            CloudMod.valueOf(cloudService.mod),
                            strCloudAreaCode,
                            strLocationName,
                            returnId,
                            strErr);
                    if (!m_bResult) {
                        e.onError(new Throwable("新增云查询请求失败："+strErr));
                        complete = false;
                        break;
                    }
                    PubDef.CountyInfo info = new PubDef.CountyInfo();
                    boolean getRegionResult = UserDbManager.getInstance(mContext)
                            .getCountyNameByCode(strCloudAreaCode.toString(),
                                    info,
                                    strErr);
                    if (getRegionResult) {
                        cloudService.regionName = info.name;
                    }

                    cloudService.regionCode = strCloudAreaCode.toString();
                    cloudService.locationName = strLocationName.toString();

                    // A local row stored under the temporary id is removed before the id is
                    // replaced.
                    boolean isExist = CloudDbManager.getInstance(mContext).isExistCloudId(cloudService.id, strErr);
                    if (isExist) {
//                      先删除
                        CloudDbManager.getInstance(mContext).delCloudServiceFromDb(cloudService.id,strErr);
                    }
//                  赋值返回id
                    cloudService.id = returnId.toString();
                }

                // onNext is emitted only if every call succeeded.
                if (complete) {
                    e.onNext(cloudServices);
                    e.onComplete();
                }
            }
        }).compose(RxJavaUtil.<List<CloudService>>transformerToMain()).subscribe(new Consumer<List<CloudService>>() {
            @Override
            public void accept(List<CloudService> cloudServices1) throws Exception {
                for (CloudService cloudService : cloudServices1) {
                    cloudService.state = 0;
                    CloudDbManager.getInstance(mContext).addNewCloudToDb(cloudService, strErr);
                }
                mProgressDialog.dismiss();

                // Saves the record, which now holds the request id. A status of 4 is raised to 5
                // both in tuBanKeyValue and in the field.
                boolean result = dataManager.updateData(configTaskTuban, " f_id =? ", new String[]{tuBanKeyValue.get("f_id")});
                if (!result){
                    Log.e("haha", "accept: "+strErr);
                }
                if (tuBanKeyValue.get("f_status").equals("4")){
                    tuBanKeyValue.put("f_status","5");
                    for (TaskField taskField : configTaskTuban.getTaskFields()) {
                        if (taskField.f_fieldname.equals("f_status")){
                            taskField.setValue(5);
                            break;
                        }
                    }
                    dataManager.updateData(configTaskTuban," f_id =? ",new String[]{tuBanKeyValue.get("f_id")});
                }

                if (step == needStep){
                    stepFinish();
                }else {
                    step++;
                    refreshStepView();
                    refreshShape();
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                // Dismisses the dialog here because no result consumer runs on failure.
                mProgressDialog.dismiss();
//              权限
                if (throwable.getMessage().contains("云查询权限范围")) {
                    ToastUtil.showMsgInCenterLongLager(mContext, "请在您所在的辖区权限范围内操作", Gravity.CENTER);
                } else {
                    ToastUtil.showMsgLongTime(mContext, throwable.getMessage());
                }
                saveGalleryAndRefresh(configTaskTuban);

                if (step == needStep){
                    stepFinish();
                }else {
                    step++;
                    refreshStepView();
                    refreshShape();
                }
            }
        });



    }

//  保存f_zdkzxx字段，尚无控制信息时根据图形计算面积、界址点个数和边长
    private void saveZdkzxx() {
        // The text "null" that setData stores for a missing value is passed as the second argument
        // and an empty string as the third.
        String kzinfo = StringUtil.getString(tuBanKeyValue.get("f_zdkzxx"), "null", "");
        // Control info is computed only when none exists. Stored JSON that already has an area, a
        // count or edge entries is kept, and unparsable JSON is replaced.
        boolean isNeedSave = true;
        if (!TextUtils.isEmpty(kzinfo)) {
            try {
                KZInfoBean kzInfoBean = JSON.parseObject(kzinfo, KZInfoBean.class);
                if (kzInfoBean != null) {
                    if (!TextUtils.isEmpty(kzInfoBean.getMj()) || !TextUtils.isEmpty(kzInfoBean.getGs())
                            || CollectionUtil.isNotEmpty(kzInfoBean.getBeen())) {
                        isNeedSave = false;
                    }
                }
            } catch (Exception e) {
                isNeedSave = true;
            }
        }
        if (isNeedSave) {
            String shape;
            if (isShape1) {
                shape = tuBanKeyValue.get("f_shape1");
            } else {
                shape = tuBanKeyValue.get("f_shape");
            }
            if (!TextUtils.isEmpty(shape)) {
                NumberFormat numberFormat = new DecimalFormat("##0.00", new DecimalFormatSymbols(Locale.US));
                // The parsed ring repeats its first point at the end, so size-1 is the vertex
                // count.
                ArrayList<GeoPoint> points = MapUtil.getGeoPointList(shape);
                if (CollectionUtil.isNotEmpty(points)) {
                    KZInfoBean kzInfoBean = new KZInfoBean();
                    double mj = Spatialcalculate.toArea(points);
                    kzInfoBean.setMj(numberFormat.format(mj));
                    kzInfoBean.setGs(String.valueOf(points.size() - 1));
                    List<JZDMeasuerBean> beanList = new ArrayList<>();
                    // Edge names wrap back to T1. With four vertices (five points), i runs from 0
                    // to 3 and j goes 2, 3, 4, then 5, which equals the size and becomes 1. This
                    // gives T1T2, T2T3, T3T4, T4T1.
                    for (int i = 0; i < points.size() - 1; i++) {
                        JZDMeasuerBean jzdMeasuerBean = new JZDMeasuerBean();
                        int j = i + 2;
                        if (j == points.size()) {
                            j = 1;
                        }
                        jzdMeasuerBean.setName("T" + (i + 1) + "T" + j + "(米):");
                        // Lengths are formatted with US symbols, so the decimal point parses back
                        // as a dot whatever the device locale.
                        jzdMeasuerBean.setLength(StringUtil.getDouble(numberFormat.format(com.garralin.cloudquery_leader.app.Spatialcalculate.toMetersComplete(points.get(i), points.get(i + 1))), 0));
                        beanList.add(jzdMeasuerBean);
                    }
                    kzInfoBean.setBeen(beanList);
                    String s = JSON.toJSONString(kzInfoBean);
                    if (!TextUtils.isEmpty(s)) {
                        // Only the task field and the map copy are updated; nothing is written to
                        // the database here.
                        if (configTaskTuban != null) {
                            for (TaskField taskField : configTaskTuban.getTaskFields()) {
                                if (taskField.f_fieldname.equals("f_zdkzxx")) {
                                    taskField.setValue(s);
                                    tuBanKeyValue.put("f_zdkzxx", (String) taskField.getValue());
                                    break;
                                }
                            }
                        }
                    }
                }
            }
        }

    }

    /**
     * Sets edge index of the eight-vertex raised-tab template to edit metres. The edge vector is
     * scaled by edit/current length from its fixed end, and the vertices on the moving side shift
     * by the same offset, so other edges keep direction and length. Index 1 does nothing.
     */
    final void setConvexLine(List<MapPos> mapPosList, float edit, int index) {
        // Edge 0–1 is stretched from vertex 0, and vertex 2 follows vertex 1. If edge 0–1 is 20 m
        // and edit is 25, the edge vector is scaled by 1.25.
        if (index == 0) {
            double d0 = (double) edit / Spatialcalculate.toMetersMapPos(mapPosList.get(0), mapPosList.get(1));
            double x = mapPosList.get(1).getX() - mapPosList.get(0).getX();
            double y = mapPosList.get(1).getY() - mapPosList.get(0).getY();
            x = x * d0;
            y = y * d0;
            MapPos mapPos1 = new MapPos(mapPosList.get(0).getX() + x, mapPosList.get(0).getY() + y);
            MapPos mapPos2 = new MapPos(mapPos1.getX() + mapPosList.get(2).getX() - mapPosList.get(1).getX(),
                    mapPos1.getY() + mapPosList.get(2).getY() - mapPosList.get(1).getY());
            updatePos(1, mapPos1);
            updatePos(2, mapPos2);
        } else if (index == 1) {

        } else if (index == 2) {
            double d0 = (double) edit / Spatialcalculate.toMetersMapPos(mapPosList.get(2), mapPosList.get(3));
            double x = mapPosList.get(2).getX() - mapPosList.get(3).getX();
            double y = mapPosList.get(2).getY() - mapPosList.get(3).getY();
            x = x * d0;
            y = y * d0;
            MapPos mapPos1 = new MapPos(mapPosList.get(3).getX() + x, mapPosList.get(3).getY() + y);
            MapPos mapPos2 = new MapPos(mapPos1.getX() + mapPosList.get(1).getX() - mapPosList.get(2).getX(),
                    mapPos1.getY() + mapPosList.get(1).getY() - mapPosList.get(2).getY());
            updatePos(1, mapPos2);
            updatePos(2, mapPos1);
        } else if (index == 3) {
            double d0 = (double) edit / Spatialcalculate.toMetersMapPos(mapPosList.get(4), mapPosList.get(3));
            double x = mapPosList.get(3).getX() - mapPosList.get(4).getX();
            double y = mapPosList.get(3).getY() - mapPosList.get(4).getY();
            x = x * d0;
            y = y * d0;
            MapPos mapPos1 = new MapPos(mapPosList.get(4).getX() + x, mapPosList.get(4).getY() + y);
            MapPos mapPos2 = new MapPos(mapPos1.getX() + mapPosList.get(2).getX() - mapPosList.get(3).getX(),
                    mapPos1.getY() + mapPosList.get(2).getY() - mapPosList.get(3).getY());
            updatePos(2, mapPos2);
            updatePos(3, mapPos1);
        } else if (index == 4) {
            double d0 = (double) edit / Spatialcalculate.toMetersMapPos(mapPosList.get(5), mapPosList.get(4));
            double x = mapPosList.get(5).getX() - mapPosList.get(4).getX();
            double y = mapPosList.get(5).getY() - mapPosList.get(4).getY();
            x = x * d0;
            y = y * d0;
            MapPos mapPos1 = new MapPos(mapPosList.get(4).getX() + x, mapPosList.get(4).getY() + y);
            MapPos mapPos2 = new MapPos(mapPos1.getX() + mapPosList.get(6).getX() - mapPosList.get(5).getX(),
                    mapPos1.getY() + mapPosList.get(6).getY() - mapPosList.get(5).getY());
            updatePos(5, mapPos1);
            updatePos(6, mapPos2);
        } else if (index == 5) {
            // Edge 6–5 is set from vertex 6. Vertices 2 to 5 all move by vertex 5's shift.
            double d0 = (double) edit / Spatialcalculate.toMetersMapPos(mapPosList.get(6), mapPosList.get(5));
            double x = mapPosList.get(5).getX() - mapPosList.get(6).getX();
            double y = mapPosList.get(5).getY() - mapPosList.get(6).getY();
            x = x * d0;
            y = y * d0;
            MapPos mapPos1 = new MapPos(mapPosList.get(6).getX() + x, mapPosList.get(6).getY() + y);
            MapPos mapPos2 = new MapPos(mapPos1.getX() + mapPosList.get(4).getX() - mapPosList.get(5).getX(),
                    mapPos1.getY() + mapPosList.get(4).getY() - mapPosList.get(5).getY());
            MapPos mapPos3 = new MapPos(mapPos1.getX() + mapPosList.get(3).getX() - mapPosList.get(5).getX(),
                    mapPos1.getY() + mapPosList.get(3).getY() - mapPosList.get(5).getY());
            MapPos mapPos4 = new MapPos(mapPos1.getX() + mapPosList.get(2).getX() - mapPosList.get(5).getX(),
                    mapPos1.getY() + mapPosList.get(2).getY() - mapPosList.get(5).getY());
            updatePos(2, mapPos4);
            updatePos(3, mapPos3);
            updatePos(4, mapPos2);
            updatePos(5, mapPos1);
        } else if (index == 6) {
            double d0 = (double) edit / Spatialcalculate.toMetersMapPos(mapPosList.get(6), mapPosList.get(7));
            double x = mapPosList.get(6).getX() - mapPosList.get(7).getX();
            double y = mapPosList.get(6).getY() - mapPosList.get(7).getY();
            x = x * d0;
            y = y * d0;
            MapPos mapPos1 = new MapPos(mapPosList.get(7).getX() + x, mapPosList.get(7).getY() + y);
            MapPos mapPos2 = new MapPos(mapPos1.getX() + mapPosList.get(5).getX() - mapPosList.get(6).getX(),
                    mapPos1.getY() + mapPosList.get(5).getY() - mapPosList.get(6).getY());
            updatePos(5, mapPos2);
            updatePos(6, mapPos1);
        } else if (index == 7) {
            // Edge 0–7 is set from vertex 0. Vertices 2 to 7 all move by vertex 7's shift.
            double d0 = (double) edit / Spatialcalculate.toMetersMapPos(mapPosList.get(7), mapPosList.get(0));
            double x = mapPosList.get(7).getX() - mapPosList.get(0).getX();
            double y = mapPosList.get(7).getY() - mapPosList.get(0).getY();
            x = x * d0;
            y = y * d0;
            MapPos mapPos1 = new MapPos(mapPosList.get(0).getX() + x, mapPosList.get(0).getY() + y);
            MapPos mapPos2 = new MapPos(mapPos1.getX() + mapPosList.get(6).getX() - mapPosList.get(7).getX(),
                    mapPos1.getY() + mapPosList.get(6).getY() - mapPosList.get(7).getY());
            MapPos mapPos3 = new MapPos(mapPos1.getX() + mapPosList.get(5).getX() - mapPosList.get(7).getX(),
                    mapPos1.getY() + mapPosList.get(5).getY() - mapPosList.get(7).getY());
            MapPos mapPos4 = new MapPos(mapPos1.getX() + mapPosList.get(4).getX() - mapPosList.get(7).getX(),
                    mapPos1.getY() + mapPosList.get(4).getY() - mapPosList.get(7).getY());
            MapPos mapPos5 = new MapPos(mapPos1.getX() + mapPosList.get(3).getX() - mapPosList.get(7).getX(),
                    mapPos1.getY() + mapPosList.get(3).getY() - mapPosList.get(7).getY());
            MapPos mapPos6 = new MapPos(mapPos1.getX() + mapPosList.get(2).getX() - mapPosList.get(7).getX(),
                    mapPos1.getY() + mapPosList.get(2).getY() - mapPosList.get(7).getY());
            updatePos(2, mapPos6);
            updatePos(3, mapPos5);
            updatePos(4, mapPos4);
            updatePos(5, mapPos3);
            updatePos(6, mapPos2);
            updatePos(7, mapPos1);
        }
    }

    /**
     * Type 1 switches to point mode: it hides the drawing tools, resets the adjust buttons and
     * centres on the user, as locate does.
     */
    private void setData(int type){
        mType = type;
        if(type ==1){
            plotAreaOperate.setVisibility(View.GONE);
            ToolView.setVisibility(View.GONE);
            iv_adjust_point.setSelected(false);
            iv_adjust_len.setSelected(false);
            iv_adjust_angle.setSelected(false);
            iv_adjust_whole.setSelected(false);
            iv_rotate_whole.setSelected(false);
            iv_map_pan.setSelected(canPanMap);
            new_plot_point_center_iv.setVisibility(View.VISIBLE);


            if (myLocationOverlay == null) {
                myLocationOverlay = mApp.getMyLocationOverlay();
            }
            GeoPoint loc = myLocationOverlay.getCurrentPoint();
            if ((loc != null) && (loc.getLatitudeE6() != 0) && (loc.getLongitudeE6() != 0)) {
                if (System.currentTimeMillis()
                        - myLocationOverlay.getLastFixTime() > 60000) {
                    ToastUtil.showMsg(mContext, "未获取到最新位置，请在开阔处重新定位！");
                }
                if (mApp.is_gcj02)
                    loc = GCJ02Util.gps84ToGcj02Geo(loc);
            } else {
                if (mApp.getMyAccount() != null) {
                    if ((mApp.getMyAccount().dCenterLon > 0) && (mApp.getMyAccount().dCenterLat > 0)) {
                        loc = new GeoPoint((int) (mApp.getMyAccount().dCenterLat*1E6), (int) (mApp.getMyAccount().dCenterLon*1E6));
                        if (mApp.is_gcj02)
                            loc = GCJ02Util.gps84ToGcj02Geo(loc);
                    } else
                        return;
                } else
                    return;
            }

            ((MainActivity) mContext).getMapView().setFocusPos(
                    PubDef.getPosOnMapFromGeoPoint(m_proj, loc), 0.5f);

        }
    }

    /**
     * Length editor for the eight-vertex notched template, following the same scale-and-shift
     * approach. Point 1 does nothing.
     */
    final void setSpillLine(java.util.List<MapPos> pointBlob, float dist, int point){
        double xx = dist;
        if(point == 0){
            double len01 = Spatialcalculate.toMetersMapPos(pointBlob.get(0), pointBlob.get(1));
            double ss = xx / len01;
            double x01 = pointBlob.get(1).getX() - pointBlob.get(0).getX();
            double y01 = pointBlob.get(1).getY() - pointBlob.get(0).getY();
            MapPos mPos01 = new MapPos(x01 * ss + pointBlob.get(0).getX(), y01 * ss + pointBlob.get(0).getY());
            double x12 = pointBlob.get(2).getX() - pointBlob.get(1).getX();
            double y12 = pointBlob.get(2).getY() - pointBlob.get(1).getY();
            MapPos mPos12 = new MapPos(mPos01.getX() + x12, mPos01.getY() + y12);
            updatePos(1, mPos01);
            updatePos(2, mPos12);
        }else if(point == 1){

        }else if(point == 2){
            double len23 =  Spatialcalculate.toMetersMapPos(pointBlob.get(2), pointBlob.get(3));
            double ss = xx /len23;
            double x32 = pointBlob.get(2).getX() - pointBlob.get(3).getX();
            double y32 = pointBlob.get(2).getY() - pointBlob.get(3).getY();
            MapPos mPos32 = new MapPos(x32 * ss + pointBlob.get(0).getX(), y32 * ss + pointBlob.get(0).getY());

            double x12 = pointBlob.get(2).getX() - pointBlob.get(1).getX();
            double y12 = pointBlob.get(2).getY() - pointBlob.get(1).getY();
            MapPos mPos12 = new MapPos(mPos32.getX() + x12, mPos32.getY() + y12);

            double len45 = Spatialcalculate.toMetersMapPos(pointBlob.get(4), pointBlob.get(5));
            double len30 = Spatialcalculate.toMetersMapPos(mPos32, pointBlob.get(0));
            // The new outer length must exceed edge 4–5, or the change is refused with a toast.
            if(len30<=len45){
                ToastUtil.showMsg(mContext, "外边长不能小于内边长");
                return;
            }
            updatePos(1, mPos32);
            updatePos(2, mPos12);

        } else if(point == 3){
            double len34 = Spatialcalculate.toMetersMapPos(pointBlob.get(4), pointBlob.get(3));
            double ss = xx / len34;
            double x43 = pointBlob.get(3).getX() - pointBlob.get(4).getX();
            double y43 = pointBlob.get(3).getY() - pointBlob.get(4).getY();
            MapPos mPos43 = new MapPos(x43 * ss + pointBlob.get(4).getX(), y43 * ss + pointBlob.get(4).getY());

            double x32 = pointBlob.get(2).getX() - pointBlob.get(3).getX();
            double y32 = pointBlob.get(2).getY() - pointBlob.get(3).getY();
            MapPos mPos32 = new MapPos(mPos43.getX() + x32, mPos43.getY() + y32);
            updatePos(2, mPos32);
            updatePos(3, mPos43);

        }else if(point == 4){
            // Edge 4–5 is set from vertex 4. Vertices 1, 2 and 6 move by vertex 5's shift, so the
            // notch keeps its shape.
            double len54 = Spatialcalculate.toMetersMapPos(pointBlob.get(5), pointBlob.get(4));
            double ss = xx / len54;
            double x54 = pointBlob.get(5).getX() - pointBlob.get(4).getX();
            double y54 = pointBlob.get(5).getY() - pointBlob.get(4).getY();
            MapPos mPos54 = new MapPos(x54 * ss + pointBlob.get(4).getX(), y54 * ss + pointBlob.get(4).getY());

            // edge 5-6 keeps its direction and length
            double x56 = pointBlob.get(6).getX() - pointBlob.get(5).getX();
            double y56 = pointBlob.get(6).getY() - pointBlob.get(5).getY();
            MapPos mPos56 = new MapPos(mPos54.getX() + x56, mPos54.getY() + y56);

            // points 1 and 2 follow the shift of point 5
            double dx5 = mPos54.getX() - pointBlob.get(5).getX();
            double dy5 = mPos54.getY() - pointBlob.get(5).getY();
            MapPos mPos1 = new MapPos(pointBlob.get(1).getX() + dx5, pointBlob.get(1).getY() + dy5);
            MapPos mPos2 = new MapPos(pointBlob.get(2).getX() + dx5, pointBlob.get(2).getY() + dy5);

            updatePos(1, mPos1);
            updatePos(2, mPos2);
            updatePos(5, mPos54);
            updatePos(6, mPos56);
        }else if(point ==5){
            // Edge 6–5 is set from vertex 6. Vertices 2, 3 and 4 move by vertex 5's shift.
            double len56 = Spatialcalculate.toMetersMapPos(pointBlob.get(6), pointBlob.get(5));
            double ss = xx / len56;
            double x56 = pointBlob.get(5).getX() - pointBlob.get(6).getX();
            double y56 = pointBlob.get(5).getY() - pointBlob.get(6).getY();
            MapPos mPos56 = new MapPos(x56 * ss + pointBlob.get(6).getX(), y56 * ss + pointBlob.get(6).getY());

            double x45 = pointBlob.get(4).getX() - pointBlob.get(5).getX();
            double y45 = pointBlob.get(4).getY() - pointBlob.get(5).getY();
            MapPos mPos45 = new MapPos(mPos56.getX() + x45, mPos56.getY() + y45);
            double x37 = pointBlob.get(3).getX() - pointBlob.get(5).getX();
            double y37 = pointBlob.get(3).getY() - pointBlob.get(5).getY();
            MapPos mPos37 = new MapPos(mPos56.getX() + x37, mPos56.getY() + y37);
            double x27 = pointBlob.get(2).getX() - pointBlob.get(5).getX();
            double y27 = pointBlob.get(2).getY() - pointBlob.get(5).getY();
            MapPos mPos27 = new MapPos(mPos56.getX() + x27, mPos56.getY() + y27);
            updatePos(2, mPos27);
            updatePos(3, mPos37);
            updatePos(4, mPos45);
            updatePos(5, mPos56);
        }else if(point == 6){
            double len67 = Spatialcalculate.toMetersMapPos(pointBlob.get(7), pointBlob.get(6));
            double ss = xx / len67;
            double x67 = pointBlob.get(6).getX() - pointBlob.get(7).getX();
            double y67 = pointBlob.get(6).getY() - pointBlob.get(7).getY();
            MapPos mPos67 = new MapPos(x67 * ss + pointBlob.get(7).getX(), y67 * ss + pointBlob.get(7).getY());

            double x56 = pointBlob.get(5).getX() - pointBlob.get(6).getX();
            double y56 = pointBlob.get(5).getY() - pointBlob.get(6).getY();
            MapPos mPos56 = new MapPos(mPos67.getX() + x56, mPos67.getY() + y56);

            // points 1 and 2 follow the shift of point 5
            double dx5 = mPos56.getX() - pointBlob.get(5).getX();
            double dy5 = mPos56.getY() - pointBlob.get(5).getY();
            MapPos mPos1 = new MapPos(pointBlob.get(1).getX() + dx5, pointBlob.get(1).getY() + dy5);
            MapPos mPos2 = new MapPos(pointBlob.get(2).getX() + dx5, pointBlob.get(2).getY() + dy5);
            updatePos(1, mPos1);
            updatePos(2, mPos2);
            updatePos(5, mPos56);
            updatePos(6, mPos67);
        } else if(point == 7){
            double len70 = Spatialcalculate.toMetersMapPos(pointBlob.get(7), pointBlob.get(0));
            double ss = xx / len70;
            double x70 = pointBlob.get(7).getX() - pointBlob.get(0).getX();
            double y70 = pointBlob.get(7).getY() - pointBlob.get(0).getY();
            MapPos mPos70 = new MapPos(x70 * ss + pointBlob.get(0).getX(), y70 * ss + pointBlob.get(0).getY());

            double x67 = pointBlob.get(6).getX() - pointBlob.get(7).getX();
            double y67 = pointBlob.get(6).getY() - pointBlob.get(7).getY();
            MapPos mPos67 = new MapPos(mPos70.getX() + x67, mPos70.getY() + y67);
            double x57 = pointBlob.get(5).getX() - pointBlob.get(7).getX();
            double y57 = pointBlob.get(5).getY() - pointBlob.get(7).getY();
            MapPos mPos57 = new MapPos(mPos70.getX() + x57, mPos70.getY() + y57);
            double x47 = pointBlob.get(4).getX() - pointBlob.get(7).getX();
            double y47 = pointBlob.get(4).getY() - pointBlob.get(7).getY();
            MapPos mPos47 = new MapPos(mPos70.getX() + x47, mPos70.getY() + y47);
            double x37 = pointBlob.get(3).getX() - pointBlob.get(7).getX();
            double y37 = pointBlob.get(3).getY() - pointBlob.get(7).getY();
            MapPos mPos37 = new MapPos(mPos70.getX() + x37, mPos70.getY() + y37);
            double x27 = pointBlob.get(2).getX() - pointBlob.get(7).getX();
            double y27 = pointBlob.get(2).getY() - pointBlob.get(7).getY();
            MapPos mPos27 = new MapPos(mPos70.getX() + x27, mPos70.getY() + y27);
            updatePos(2, mPos27);
            updatePos(3, mPos37);
            updatePos(4, mPos47);
            updatePos(5, mPos57);
            updatePos(6, mPos67);
            updatePos(7, mPos70);
        }
    }

    /**
     * Length editor for the four-vertex rectangle. Each branch fixes one end of the edge and moves
     * the opposite side's two vertices by the same offset, so the shape stays a parallelogram.
     */
    final void setRectAngleLine(java.util.List<MapPos> pointBlob, float dist, int point){
        double xx = dist;
        // Edge 0–1 from vertex 0: vertex 1 moves along the edge and vertex 2 follows.
        if(point == 0){
            double len01 = Spatialcalculate.toMetersMapPos(pointBlob.get(0), pointBlob.get(1));
            double ss = xx / len01;
            double x01 = pointBlob.get(1).getX() - pointBlob.get(0).getX();
            double y01 = pointBlob.get(1).getY() - pointBlob.get(0).getY();
            MapPos mPos01 = new MapPos(x01 * ss + pointBlob.get(0).getX(), y01 * ss + pointBlob.get(0).getY());
            double x12 = pointBlob.get(2).getX() - pointBlob.get(1).getX();
            double y12 = pointBlob.get(2).getY() - pointBlob.get(1).getY();
            MapPos mPos12 = new MapPos(mPos01.getX() + x12, mPos01.getY() + y12);
            updatePos(1, mPos01);
            updatePos(2, mPos12);
        }else if(point == 1){
            // Edge 1–2 from vertex 1: vertices 2 and 3 move together.
            double len12 = Spatialcalculate.toMetersMapPos(pointBlob.get(1), pointBlob.get(2));
            double ss = xx / len12;
            double x12 = pointBlob.get(2).getX() - pointBlob.get(1).getX();
            double y12 = pointBlob.get(2).getY() - pointBlob.get(1).getY();
            MapPos mPos12 = new MapPos(x12 * ss + pointBlob.get(1).getX(), y12 * ss + pointBlob.get(1).getY());

            double x23 = pointBlob.get(3).getX() - pointBlob.get(2).getX();
            double y23 = pointBlob.get(3).getY() - pointBlob.get(2).getY();
            MapPos mPos23 = new MapPos(mPos12.getX() + x23, mPos12.getY() + y23);
            updatePos(2, mPos12);
            updatePos(3, mPos23);
        }else if(point == 2){
            // Edge 3–2 from vertex 3: vertices 2 and 1 move together.
            double len23 =  Spatialcalculate.toMetersMapPos(pointBlob.get(2), pointBlob.get(3));
            double ss = xx /len23;
            double x23 = pointBlob.get(2).getX() - pointBlob.get(3).getX();
            double y23 = pointBlob.get(2).getY() - pointBlob.get(3).getY();
            MapPos mPos23 = new MapPos(x23 * ss + pointBlob.get(3).getX(), y23 * ss + pointBlob.get(3).getY());

            double x12 = pointBlob.get(1).getX() - pointBlob.get(2).getX();
            double y12 = pointBlob.get(1).getY() - pointBlob.get(2).getY();
            MapPos mPos12 = new MapPos(mPos23.getX() + x12, mPos23.getY() + y12);
            updatePos(1, mPos12);
            updatePos(2, mPos23);
        } else if(point == 3){
            // Edge 0–3 from vertex 0: vertices 3 and 2 move together.
            double len30 =  Spatialcalculate.toMetersMapPos(pointBlob.get(3), pointBlob.get(0));
            double ss = xx /len30;
            double x30 = pointBlob.get(3).getX() - pointBlob.get(0).getX();
            double y30 = pointBlob.get(3).getY() - pointBlob.get(0).getY();
            MapPos mPos30 = new MapPos(x30 * ss + pointBlob.get(0).getX(), y30 * ss + pointBlob.get(0).getY());

            double x32 = pointBlob.get(2).getX() - pointBlob.get(3).getX();
            double y32 = pointBlob.get(2).getY() - pointBlob.get(3).getY();
            MapPos mPos32 = new MapPos(mPos30.getX() + x32, mPos30.getY() + y32);
            updatePos(2, mPos32);
            updatePos(3, mPos30);
        }
    }

    /**
     * Length editor for the six-vertex L template, handling edges 2 to 5. Other indexes do
     * nothing.
     */
    final void setCornerxLine(java.util.List<MapPos> pointBlob, float dist, int point){
        double xx = dist;
        if(point == 2){
            double len23 =  Spatialcalculate.toMetersMapPos(pointBlob.get(2), pointBlob.get(3));
            double ss = xx /len23;
            double x23 = pointBlob.get(2).getX() - pointBlob.get(3).getX();
            double y23 = pointBlob.get(2).getY() - pointBlob.get(3).getY();
            MapPos mPos23 = new MapPos(x23 * ss + pointBlob.get(3).getX(), y23 * ss + pointBlob.get(3).getY());

            double x12 = pointBlob.get(1).getX() - pointBlob.get(2).getX();
            double y12 = pointBlob.get(1).getY() - pointBlob.get(2).getY();
            MapPos mPos12 = new MapPos(mPos23.getX() + x12, mPos23.getY() + y12);
            updatePos(1, mPos12);
            updatePos(2, mPos23);
        }else if(point == 3){
            double len34 =  Spatialcalculate.toMetersMapPos(pointBlob.get(3), pointBlob.get(4));
            double ss = xx /len34;
            double x34 = pointBlob.get(3).getX() - pointBlob.get(4).getX();
            double y34 = pointBlob.get(3).getY() - pointBlob.get(4).getY();
            MapPos mPos34 = new MapPos(x34 * ss + pointBlob.get(4).getX(), y34 * ss + pointBlob.get(4).getY());

            double x23 = pointBlob.get(2).getX() - pointBlob.get(3).getX();
            double y23 = pointBlob.get(2).getY() - pointBlob.get(3).getY();
            MapPos mPos23 = new MapPos(mPos34.getX() + x23, mPos34.getY() + y23);
            updatePos(2, mPos23);
            updatePos(3, mPos34);
        } else if(point == 4){
            // Edge 5–4 is set from vertex 5. Vertices 1 to 3 then move by vertex 4's shift, link
            // by link.
            double len45 =  Spatialcalculate.toMetersMapPos(pointBlob.get(4), pointBlob.get(5));
            double ss = xx /len45;
            double x45 = pointBlob.get(4).getX() - pointBlob.get(5).getX();
            double y45 = pointBlob.get(4).getY() - pointBlob.get(5).getY();
            MapPos mPos45 = new MapPos(x45 * ss + pointBlob.get(5).getX(), y45 * ss + pointBlob.get(5).getY());

            double x34 = pointBlob.get(3).getX() - pointBlob.get(4).getX();
            double y34 = pointBlob.get(3).getY() - pointBlob.get(4).getY();
            MapPos mPos34 = new MapPos(mPos45.getX() + x34, mPos45.getY() + y34);

            double x23 = pointBlob.get(2).getX() - pointBlob.get(3).getX();
            double y23 = pointBlob.get(2).getY() - pointBlob.get(3).getY();
            MapPos mPos23 = new MapPos(mPos34.getX() + x23, mPos34.getY() + y23);

            double x12 = pointBlob.get(1).getX() - pointBlob.get(2).getX();
            double y12 = pointBlob.get(1).getY() - pointBlob.get(2).getY();
            MapPos mPos12 = new MapPos(mPos23.getX() + x12, mPos23.getY() + y12);
            updatePos(1, mPos12);
            updatePos(2, mPos23);
            updatePos(3, mPos34);
            updatePos(4, mPos45);
        } else if(point == 5){
            // Edge 0–5 is set from vertex 0. Vertices 2 to 4 then move by vertex 5's shift.
            double len50 =  Spatialcalculate.toMetersMapPos(pointBlob.get(5), pointBlob.get(0));
            double ss = xx /len50;
            double x50 = pointBlob.get(5).getX() - pointBlob.get(0).getX();
            double y50 = pointBlob.get(5).getY() - pointBlob.get(0).getY();
            MapPos mPos50 = new MapPos(x50 * ss + pointBlob.get(0).getX(), y50 * ss + pointBlob.get(0).getY());

            double x45 = pointBlob.get(4).getX() - pointBlob.get(5).getX();
            double y45 = pointBlob.get(4).getY() - pointBlob.get(5).getY();
            MapPos mPos45 = new MapPos(mPos50.getX() + x45, mPos50.getY() + y45);

            double x34 = pointBlob.get(3).getX() - pointBlob.get(4).getX();
            double y34 = pointBlob.get(3).getY() - pointBlob.get(4).getY();
            MapPos mPos34 = new MapPos(mPos45.getX() + x34, mPos45.getY() + y34);

            double x23 = pointBlob.get(2).getX() - pointBlob.get(3).getX();
            double y23 = pointBlob.get(2).getY() - pointBlob.get(3).getY();
            MapPos mPos23 = new MapPos(mPos34.getX() + x23, mPos34.getY() + y23);
            updatePos(2, mPos23);
            updatePos(3, mPos34);
            updatePos(4, mPos45);
            updatePos(5, mPos50);
        }
    }

    /**
     * Asks whether to change the last edge's length, then asks for metres. The last vertex is
     * replaced by one the entered distance along the same direction.
     */
    private void showChangeDistDlg() {
        com.garralin.cloudquery_leader.view.ConfirmDialog tipDlg = new com.garralin.cloudquery_leader.view.ConfirmDialog(
                mContext, null, "是否需要调整长度？", 2);

        tipDlg.setListener(new com.garralin.cloudquery_leader.view.ConfirmDialog.ConfirmDialogListener() {

            @Override
            public void onNegativeClick(com.garralin.cloudquery_leader.view.ConfirmDialog dlg) {
                dlg.dismiss();
            }

            @Override
            public void onPositiveClick(com.garralin.cloudquery_leader.view.ConfirmDialog dlg) {
                dlg.dismiss();

                final com.garralin.cloudquery_leader.view.EditDialog dlg2 = new com.garralin.cloudquery_leader.view.EditDialog(
                        mContext, "请输入长度（米）", 2);
                dlg2.setCanceledOnTouchOutside(false);
                dlg2.setButtonTexts("取消", "确定");
                dlg2.setListener(new com.garralin.cloudquery_leader.view.EditDialog.EditDialogListener() {

                    @Override
                    public void onCancel(com.garralin.cloudquery_leader.view.EditDialog dlg) {
                        dlg2.dismiss();

                    }

                    @Override
                    public void onConfirm(com.garralin.cloudquery_leader.view.EditDialog dlg, String value) {
                        dlg2.dismiss();
                        // Input that does not parse, or is not above zero, changes nothing.
                        float oldLen = (float) StringUtil.getDouble(value, 0);
                        if(oldLen>0){
                            MapPos point1 = m_pointList.get(m_pointList.size()-2);
                            MapPos point2 = m_pointList.get(m_pointList.size()-1);
                            // getDistPos walks from the second-to-last vertex toward the last one.
                            // revoke then removes the last vertex and clickMap adds the new one,
                            // so every overlay is rebuilt.
                            MapPos res =  getDistPos(point1, point2, oldLen);
                            revoke();
                            clickMap(res, false);
                        }
                    }
                });

                Window wd2 = dlg2.getWindow(); // 获取窗口
                WindowManager.LayoutParams lp_ = wd2.getAttributes(); // 获取窗口当前参数
                lp_.gravity = Gravity.BOTTOM | Gravity.CENTER;
                wd2.setAttributes(lp_);

                // A number with the decimal flag, allowing fractional metres.
                dlg2.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                dlg2.show();
                dlg2.setSizeRatio(0.85, 0.25);
            }
        });

        Window wd = tipDlg.getWindow(); // 获取窗口
        WindowManager.LayoutParams lp = wd.getAttributes(); // 获取窗口当前参数
        lp.gravity = Gravity.BOTTOM | Gravity.CENTER;
        wd.setAttributes(lp);

        tipDlg.show();
        tipDlg.setSize(0.85, 0.22);
    }

    /**
     * Opens the measurement popup for step 3. Saving finishes the wizard, and any dismissal steps
     * back.
     */
    private void showInfoPop() {
        // Control info is filled first so the popup shows computed values.
        saveZdkzxx();

        // The popup is created once and reused. destroyLayout nulls it.
        if (infoPop == null) {
            infoPop = new MeasurePopup(mContext, this.mPlotAreaLayout, 1);
        }
        infoPop.setTask(configTaskTuban, hasZs, true, dataManager);
        infoPop.showAtLocation(mPlotAreaLayout,
                Gravity.BOTTOM, 0, 0);
        infoPop.setListener(new MeasurePopup.MeasureListener() {

            @Override
            public void onSave() {
                // Dismissing here triggers the dismiss listener, so step goes down and the step-2
                // view is shown before stepFinish leaves.
                if (infoPop != null) {
                    infoPop.dismiss();
                    Toast.makeText(mContext, "保存成功!", Toast.LENGTH_SHORT).show();
                }
                stepFinish();
            }

            @Override
            public void onSelectScan(int code) {
                // Code 0 captures media of type-type 202 and any other code 203. who remembers the
                // choice for later refreshes.
                who = code;
                if (who == 0)
                    takeMedias(202);
                else
                    takeMedias(203);
            }

            @Override
            public void onShowImgs(List<Media> medias, int index, int code, boolean read) {
                who = code;
                MediaPicViewActivity.start((MainActivity) mContext, index, false, medias, true, who, PHOTO_PREVIEW_CODE);
            }
        });

        // Every dismissal, saving included, returns the wizard to step 2.
        infoPop.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                step--;
                refreshStepView();
            }

        });
    }

	/**
	 * Shows the layer-switch popup under the given view, shifted 136 dp left. Touching outside
	 * closes it.
	 */
	private void showPopLayer(final View showView) {
		// 一个自定义的布局，作为显示的内容
		final View contentView = LayoutInflater.from(mContext).inflate(R.layout.layersswitch_layout, null);
		PopupWindow popupWindow = new PopupWindow(contentView, LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT, true);
		initLayerSwitch(popupWindow, contentView);

		popupWindow.setTouchable(true);

		// An empty background drawable lets PopupWindow close on outside touches.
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

		popupWindow.showAsDropDown(showView, DensityUtil.dip2px(mContext, -136), 0);
	}

	/**
	 * Lazily builds a full-screen coordinate-string popup. It parses text the same way formatCoor
	 * does and adds the points to the current drawing.
	 */
	private void showPopViewGroup(View showView) {
		if (popupWindowGroup == null) {
			popViewGroup = LayoutInflater.from(mContext).inflate(R.layout.layout_input_coordinate_group, null);
			backGroup = popViewGroup.findViewById(R.id.back_group);
			confirmGroup = popViewGroup.findViewById(R.id.title_right_group);
			et_group = (EditText) popViewGroup.findViewById(R.id.et_group);
			backGroup.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					popupWindowGroup.dismiss();
				}
			});

			confirmGroup.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (et_group.getText() == null || et_group.getText().toString().trim().equals("")) {
						ToastUtil.showMsgInCenterShort(mContext, "请输入坐标串");
					} else {
						List<Double> ds = new ArrayList<>();
						String inputStr = et_group.getText().toString().trim();
						// The same unsigned-number pattern as formatCoor, so signs and separators
						// are ignored.
						Matcher matcher = Pattern.compile("\\d+(\\.\\d+)?").matcher(inputStr);
						while (matcher.find()) {
							ds.add(Double.parseDouble(matcher.group(0)));
						}
						if (ds.size() == 0 || ds.size() % 2 == 1) {
							ToastUtil.showMsgInCenterShort(mContext, "请输入正确的坐标串");
							return;
						}

						// 首尾坐标相同时去掉末尾的闭合点
						if (ds.size() > 3) {
							if (ds.get(0).equals(ds.get(ds.size() - 2)) && ds.get(1).equals(ds.get(ds.size() - 1))) {
								ds.remove(ds.size() - 1);
								ds.remove(ds.size() - 1);
							}
						}

						List<MapPos> mapPosList = new ArrayList<>();
						// Pairs are read as longitude 70–140 and latitude 0–60; any value out of
						// range rejects the whole string.
						for (int i = 0; i < ds.size(); i += 2) {
							if (ds.get(i) < 70 || ds.get(i) > 140) {
								ToastUtil.showMsgInCenterShort(mContext, "请输入正确范围的坐标串");
								return;
							}
							if (ds.get(i + 1) < 0 || ds.get(i + 1) > 60) {
								ToastUtil.showMsgInCenterShort(mContext, "请输入正确范围的坐标串");
								return;
							}
							mapPosList.add(new MapPos(ds.get(i), ds.get(i + 1)));
						}

						if (!MissionUtil.isNonIntersectingToEnd(mapPosList)) {
							ToastUtil.showMsgInCenterShort(mContext, "请输入正确的坐标串");
							return;
						}

						//加载多边形
						for (int i = 0; i < mapPosList.size(); i++) {
							// Vertices go through clickMap one by one. Refusals are not checked
							// here, so the remaining vertices are still tried.
							clickMap(mapPosList.get(i), false);
						}
						zoomToBound(m_pointList);
						popupWindowGroup.dismiss();
					}
				}
			});

			popupWindowGroup = new PopupWindow(popViewGroup, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, true);
			// On close the field is cleared and the keyboard hidden, then hidden again 333 ms
			// later.
			popupWindowGroup.setOnDismissListener(new PopupWindow.OnDismissListener() {
				@Override
				public void onDismiss() {
					et_group.getText().clear();
					InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
					//强制隐藏键盘
					imm.hideSoftInputFromWindow(((Activity) mContext).getWindow().getDecorView().getWindowToken(), 0);

					//延迟0.333s后，再执行一次强制隐藏键盘
					Timer timer = new Timer();
					TimerTask task = new TimerTask() {
						@Override
						public void run() {
							//强制隐藏键盘
							InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
							imm.hideSoftInputFromWindow(((Activity) mContext).getWindow().getDecorView().getWindowToken(), 0);
						}
					};
					timer.schedule(task, 333);
				}
			});
			popupWindowGroup.setFocusable(true);                                        //设置PopupWindow弹出窗体可点击
			popupWindowGroup.setOutsideTouchable(true);
			popupWindowGroup.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		}
		// The keyboard is requested 333 ms after showing, from a Timer thread.
		popupWindowGroup.showAtLocation(showView, Gravity.TOP | Gravity.START, 0, 0);
		//延迟0.333s后，弹出键盘
		Timer timer = new Timer();
		TimerTask task = new TimerTask() {
			@Override
			public void run() {
				InputMethodManager inputMethodManager = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
				inputMethodManager.showSoftInput(et_group, 0);
			}
		};
		timer.schedule(task, 333);
	}

	/**
	 * Refreshes the detail page with the saved centre and the active shape, then closes the
	 * editor.
	 */
	private void stepFinish() {
		String locstr;
		if (isShape1) {
			locstr = tuBanKeyValue.get("f_shape1");
		} else {
			locstr = tuBanKeyValue.get("f_shape");
		}
		mUiMgr.getConfigTaskTubanDetailMgr().refreshZjdLayerDatas(StringUtil.getDouble(tuBanKeyValue.get("f_lon"), 0), StringUtil.getDouble(tuBanKeyValue.get("f_lat"), 0),
				locstr, xzqdmBuf.toString(), xzqmcBuf.toString(), xzqdmSysBuf.toString());
		mUiMgr.getConfigTaskTubanDetailMgr().refreshNavIcon();
		mUiMgr.getConfigTaskTubanDetailMgr().resetCloudIcon();
		backBtnClick();
	}

	/**
	 * Opens the camera for this record. TAKE_MEDIO_CODE is both an extra and the activity request
	 * code. f_type_type is passed only when non-zero.
	 */
	private void takeCamera(int f_type_type) {
		Intent intent = new Intent(mContext, ConfigTaskSelfCameraActivity.class);
		intent.putExtra("gallery_dir", SurveyApp.CONFIG_TASK_PATH);
		intent.putExtra("isRecordMode", false);
		intent.putExtra("gallery_id", tuBanKeyValue.get("f_id"));
		intent.putExtra("map_type", ((MainActivity) mContext).getMapType());
		intent.putExtra("taskinfo", taskInfo);
		int drone_num = 0;
		intent.putExtra("drone_num", drone_num);
		intent.putExtra("request_code", TAKE_MEDIO_CODE);
		if (0 != f_type_type) {
			intent.putExtra("f_type_type", f_type_type);
		}

		((MainActivity) mContext).startActivityForResult(intent, TAKE_MEDIO_CODE);
	}

	/**
	 * The annotation asks for the camera permission first. The body then goes through
	 * getAudioPermission, which carries its own audio-permission annotation.
	 */
	@Permission(requestCode = 122, value = "android.permission.CAMERA")
	private void takeMedias(int f_type_type) {
		getAudioPermission(f_type_type);
	}

	//根据站坐标更新站点所有相关
	private void updateAllPos(GWMultiPolygon model) {
		// Saved parts have no vertex number labels, so null is passed for them.
		if (model == null) {
			return;
		}
		updateAllPos(model.getPosList(), model.getPoints(), null, model.getLines(), model.getDistTexts(),
				model.getAngleTexts(), model.getPolygon(), model.getAreaTx(), model.getDelelteMarker());
	}

	/**
	 * 根据站坐标更新站点所有相关
	 */
	private void updateAllPos(List<MapPos> alist, List<com.garralin.mobile.vectorelements.Point> points, List<Text> tps_point, List<Line> lines, List<Text> texts_dist,
							  List<Text> texts_angle, Polygon polygon, Text areaText, Marker deleteMarker) {
		// Moves every overlay of one outline to match alist. The lists must be index-aligned as
		// clickMap builds them: lines[i] joins i to i+1, and angle label i covers i, i+1, i+2.
		for (int i = 0; i < alist.size(); i++) {
			points.get(i).setPos(PubDef.getPosOnMapFrom84(m_proj, alist.get(i)));
			// Number labels, where present, also get their anchor recomputed against the work-area
			// centre.
			if (tps_point != null) {
				tps_point.get(i).setPos(PubDef.getPosOnMapFrom84(m_proj, alist.get(i)));
				tps_point.get(i).setStyle(getTextPointStyle(alist.get(i)));
			}
		}

		//更新线 和距离文字
		if (alist.size() >= 2) {
			// Rewrites both ends of every edge, wrapping at the end, and recomputes each distance
			// label's text, position and anchor.
			for (int i = 0; i < lines.size(); i++) {
				MapPosVector poses = lines.get(i).getPoses();
				poses.set(0, PubDef.getPosOnMapFrom84(m_proj, alist.get(i)));
				poses.set(1, PubDef.getPosOnMapFrom84(m_proj, alist.get((i + 1) % alist.size())));
				lines.get(i).setPoses(poses);
				if (texts_dist != null) {
					MapPos mapPosDistanceText = getDistTextPos84(PubDef.getPos84FromPosOnMap(m_proj, poses.get(0)), PubDef.getPos84FromPosOnMap(m_proj, poses.get(1)));
					texts_dist.get(i).setPos(PubDef.getPosOnMapFrom84(m_proj, mapPosDistanceText));
					texts_dist.get(i).setText(getDistTextStr(PubDef.getPos84FromPosOnMap(m_proj, poses.get(0)), PubDef.getPos84FromPosOnMap(m_proj, poses.get(1))));
					texts_dist.get(i).setStyle(getDistTextStyle(PubDef.getPos84FromPosOnMap(m_proj, poses.get(0)), PubDef.getPos84FromPosOnMap(m_proj, poses.get(1))));
				}
			}
		}

		//更新多边形和角度文字
		if (alist.size() >= 3) {
			//更新多边形
			if (polygon != null) {
				MapPosVector mapPosVector = new MapPosVector();
				for (MapPos mapPos : alist) {
					mapPosVector.add(PubDef.getPosOnMapFrom84(m_proj, mapPos));
				}
				polygon.setPoses(mapPosVector);
			}

			//更新面积文字
			if (areaText != null) {
				MapPos mapPosAreaText = getAreaTextPos(alist);
				areaText.setPos(PubDef.getPosOnMapFrom84(m_proj, mapPosAreaText));
				String str = getAreaTextStr(alist);           //设置面积文字
				areaText.setText(str);
			}

			//更新删除按钮位置
			if (deleteMarker != null) {
				// The delete marker is placed at the plain vertex mean.
				MapPos mapPosDeleteText = getAreaTextPos(alist);
				deleteMarker.setPos(PubDef.getPosOnMapFrom84(m_proj, mapPosDeleteText));
			}

			//更新角度文字
			if (texts_angle != null) {
				for (int i = 0; i < texts_angle.size(); i++) {
					MapPos pos50 = alist.get(i);
					MapPos pos51 = alist.get((i + 1) % alist.size());
					MapPos pos52 = alist.get((i + 2) % alist.size());
					EPSG4326 epsg = new EPSG4326();
					// The arguments match clickMap: the label sits near vertex i+1 and measures
					// the angle between vertices i and i+2.
					MapPos pos84AngleText = getAngleTextPos84(epsg, pos51, pos50, pos52);
					texts_angle.get(i).setPos(PubDef.getPosOnMapFrom84(m_proj, pos84AngleText));

					double angle = com.garralin.cloudquery_leader.app.Spatialcalculate.getAngleInDegree(epsg, pos51, pos50, pos52);
					DecimalFormat df = new DecimalFormat("##0.00");      //设置显示格式
					String text = df.format(angle) + "°";
					texts_angle.get(i).setText(text);

					// Same anchor sectors as getAngleText, applied to the shared builder before
					// each label's style is built.
					double v = com.garralin.cloudquery_leader.app.Spatialcalculate.getOrientationInDegree(epsg, pos51, pos50);
					v += angle / 2;
					v %= 360;
					if (v > 345 || v <= 15) {
						//正右
						angleTextStyleBuilder.setAnchorPointX(0f);
						angleTextStyleBuilder.setAnchorPointY(-1f);
					} else if (v <= 75) {
						//右下
						angleTextStyleBuilder.setAnchorPointX(-1f);
						angleTextStyleBuilder.setAnchorPointY(-1f);

					} else if (v <= 105) {
						//正下
						angleTextStyleBuilder.setAnchorPointX(-1f);
						angleTextStyleBuilder.setAnchorPointY(0f);

					} else if (v <= 165) {
						//左下
						angleTextStyleBuilder.setAnchorPointX(-1f);
						angleTextStyleBuilder.setAnchorPointY(1f);

					} else if (v <= 195) {
						//正左
						angleTextStyleBuilder.setAnchorPointX(0f);
						angleTextStyleBuilder.setAnchorPointY(1f);

					} else if (v <= 255) {
						//左上
						angleTextStyleBuilder.setAnchorPointX(1f);
						angleTextStyleBuilder.setAnchorPointY(1f);

					} else if (v <= 285) {
						//正上
						angleTextStyleBuilder.setAnchorPointX(1f);
						angleTextStyleBuilder.setAnchorPointY(0f);
					} else {
						//右上
						angleTextStyleBuilder.setAnchorPointX(1f);
						angleTextStyleBuilder.setAnchorPointY(-1f);
					}

					texts_angle.get(i).setStyle(angleTextStyleBuilder.buildStyle());
				}
			}
		}
	}

	/**
	 * 更新当前pos50位置的角度文字标签
	 */
	private void updateAngle(int idx, List<MapPos> alist, List<Text> texts_angle) {
		// Replaces angle label idx with a new Text built from vertices idx, idx+1 and idx+2.
		// Indexes out of range are ignored.
		if (alist != null && texts_angle != null && alist.size() > idx && texts_angle.size() > idx) {
			MapPos pos50 = alist.get(idx);
			MapPos pos51 = alist.get((idx + 1) % alist.size());
			MapPos pos52 = alist.get((idx + 2) % alist.size());
			// A new element is made because position, text and anchor all change.
			Text text = getAngleText(new EPSG4326(), pos51, pos50, pos52, idx);
			//注意：必须保存一些原始数据，不然以后无法找到原来是第几个的角度文字标签
			text.setMetaDataElement("key_angle_index",
					texts_angle.get(idx).getMetaDataElement("key_angle_index"));
			text.setMetaDataElement("key_polygon_id",
					texts_angle.get(idx).getMetaDataElement("key_polygon_id"));
			// Swapped in the line source and in the list, so both keep pointing at the same
			// element.
			m_vdsLine.remove(texts_angle.get(idx));
			texts_angle.set(idx, text);
			m_vdsLine.add(texts_angle.get(idx));
		}
	}

	/**
	 * 更新当前多边形的所有点、线、文字和面
	 */
	private void updateCurrentAllPos() {
		// No delete marker exists for the drawing in progress.
		updateAllPos(m_pointList, m_points, m_tps_point, m_lines, m_texts_dist, m_texts_angle, m_polygon, m_text_area, null);
	}

	/**
	 * 更新线和距离
	 *
	 * @param isSetFirst 是否是设置第一个点，否：设置第二个点
	 */
	private void updateLineAndDist(int idx, boolean isSetFirst, List<MapPos> alist, List<Line> lines, List<Text> texts_dist) {
		// Updates one end of edge idx. isSetFirst moves its start to vertex idx; otherwise its end
		// moves to vertex idx+1 mod n. The distance label text and position follow.
		if (alist != null && lines != null && lines.size() > idx) {
			MapPosVector poses = lines.get(idx).getPoses();
			if (isSetFirst) {
				poses.set(0, PubDef.getPosOnMapFrom84(m_proj, alist.get(idx)));
			} else {
				poses.set(1, PubDef.getPosOnMapFrom84(m_proj, alist.get((idx + 1) % alist.size())));
			}
			lines.get(idx).setPoses(poses);


			if (texts_dist != null && texts_dist.size() > idx) {
				MapPos mapPosDistanceText = getDistTextPos84(PubDef.getPos84FromPosOnMap(m_proj, poses.get(0)), PubDef.getPos84FromPosOnMap(m_proj, poses.get(1)));
				texts_dist.get(idx).setPos(PubDef.getPosOnMapFrom84(m_proj, mapPosDistanceText));
				texts_dist.get(idx).setText(getDistTextStr(PubDef.getPos84FromPosOnMap(m_proj, poses.get(0)), PubDef.getPos84FromPosOnMap(m_proj, poses.get(1))));
			}
		}
	}

    /**
     * Moves vertex ptIndex of the selected outline to loc, after overlap and crossing checks, and
     * refreshes the overlays that touch it. Refused moves set isCover or isIllegal, show a toast
     * and change nothing.
     */
    final void updatePos(int ptIndex, MapPos loc) {
        // Rounds to seven decimals the same way clickMap does.
        double x = StringUtil.getDouble(String.format(Locale.getDefault(), "%.7f", loc.getX()), loc.getX());
        double y = StringUtil.getDouble(String.format(Locale.getDefault(), "%.7f", loc.getY()), loc.getY());
        loc = new MapPos(x, y);
        List<MapPos> pointList = null;
        List<Point> pointsList = null;
        List<Text> tps_pointList = null;
        List<Line> linesList = null;
        List<Text> texts_distList = null;
        List<Text> texts_angleList = null;
        Polygon polygonTemp = null;
        Text text_areaTemp = null;
        Billboard delelteMarker = null;
        isCover = false;
        isIllegal = false;
        // 开始判断当前移动的顶点是否与已存在的图斑有重合，如有，则拦截。
        if (POINTIN == POINT_IN_POLYGONS) {// 判断这个点是否与现有图斑分离（多图斑）
            // POINT_IN_POLYGONS edits the saved part named by polygonKey; anything else edits the
            // drawing in progress. Only the drawing in progress has number labels.
            GWMultiPolygon multiPolygon = polygons.get(polygonKey);
            pointList = multiPolygon.getPosList();
            pointsList = multiPolygon.getPoints();
            linesList = multiPolygon.getLines();
            texts_distList = multiPolygon.getDistTexts();
            texts_angleList = multiPolygon.getAngleTexts();
            polygonTemp = multiPolygon.getPolygon();
            text_areaTemp = multiPolygon.getAreaTx();
            delelteMarker = multiPolygon.getDelelteMarker();
        } else {// 多边形
            pointList = m_pointList;
            pointsList = m_points;
            tps_pointList = m_tps_point;
            linesList = m_lines;
            texts_distList = m_texts_dist;
            texts_angleList = m_texts_angle;
            polygonTemp = m_polygon;
            text_areaTemp = m_text_area;
        }
        // The candidate outline with loc in place of ptIndex is what the checks test.
        List<MapPos> temp_pointList = new ArrayList<MapPos>();
        for (int i = 0; i < pointList.size(); i++) {
            if (i == ptIndex) {
                temp_pointList.add(loc);
            } else {
                temp_pointList.add(pointList.get(i));
            }
        }
        if (POINTIN == POINT_IN_POINTLIST || POINTIN == DEFAULT) {// 判断这个点是否与现有图斑分离（单图斑）
            if (polygons != null && polygons.size() > 0) {
                for (Map.Entry<String, GWMultiPolygon> item : polygons.entrySet()) {
                    GWMultiPolygon multiPolygon = item.getValue();
                    // The drawing in progress is checked against every saved part.
                    isCover = !isUpdatePosLegal(ptIndex, loc, multiPolygon, temp_pointList);
                    if (isCover) {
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
        } else if (POINTIN == POINT_IN_POLYGONS) {// 判断这个点是否与现有图斑分离（多图斑）
            if (polygons != null && polygons.size() > 1) {
                for (Map.Entry<String, GWMultiPolygon> item : polygons.entrySet()) {
                    GWMultiPolygon multiPolygon = item.getValue();
                    if (!multiPolygon.equals(polygons.get(polygonKey))) {
                        // A saved part's vertex is checked against every other saved part.
                        isCover = !isUpdatePosLegal(ptIndex, loc, multiPolygon, pointList);
                        if (isCover) {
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
            // The moved part must also stay clear of the drawing in progress and must not cross
            // itself.
            isCover = !GeoCheckUtil.isLegal(m_pointList, temp_pointList);
            if (isCover) {
                ThreadUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtil.showMsg(mContext, "绘制的多边形相交");
                    }
                });
                return;
            }
            isIllegal = !MissionUtil.isNonIntersectingToEnd(temp_pointList);
            if (isIllegal) {
                ThreadUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtil.showMsg(mContext, "绘制的多边形不合法");
                    }
                });
                isIllegal = true;
                return;
            }
        }
        // Past the checks the change is committed. The list entry is replaced, not changed in
        // place, so callers read selections back afterwards.
        pointList.set(ptIndex, loc);
        pointsList.get(ptIndex).setPos(PubDef.getPosOnMapFrom84(m_proj, loc));
        if (CollectionUtil.isNotEmpty(tps_pointList)) {
            tps_pointList.get(ptIndex).setPos(PubDef.getPosOnMapFrom84(m_proj, loc));
            tps_pointList.get(ptIndex).setStyle(getTextPointStyle(loc));
        }
        // With two vertices, only edge 0 exists: moving vertex 0 sets its start and moving vertex
        // 1 sets its end.
        int ptCount = pointList.size();
        if (ptCount >= 2) {
            boolean first = false;
            int orgIndex;
            if (ptCount == 2) {
                orgIndex = 0;
                first = (ptIndex == orgIndex);
            } else {
                // With three or more, the edge leaving ptIndex gets a new start and the edge
                // arriving at it a new end. For n = 5 and ptIndex 0, edge 0's start and edge 4's
                // end are updated.
                this.updateLineAndDist(ptIndex, true, pointList, linesList, texts_distList);
                orgIndex = (ptIndex - 1 + pointList.size()) % pointList.size();
            }
            this.updateLineAndDist(orgIndex, first, pointList, linesList, texts_distList);
        }
        // A polygon of three or more vertices always has a fill and an area label, both created by
        // clickMap, so both are updated here.
        if (ptCount >= 3) {
            MapPosVector poses = new MapPosVector();
            for (MapPos pt : pointList) {
                poses.add(PubDef.getPosOnMapFrom84(m_proj, pt));
            }
            polygonTemp.setPoses(poses);
            text_areaTemp.setPos(PubDef.getPosOnMapFrom84(m_proj, getAreaTextPos(pointList)));
            text_areaTemp.setText(this.getAreaTextStr(pointList));
            if (delelteMarker != null)
                delelteMarker.setPos(PubDef.getPosOnMapFrom84(m_proj, getAreaTextPos(pointList)));
            // Rebuilds the three angle labels whose vertex triples include ptIndex.
            if (CollectionUtil.isNotEmpty(texts_angleList)) {
                updateAngle((ptIndex - 2 + pointList.size()) % pointList.size(), pointList, texts_angleList);
                updateAngle((ptIndex - 1 + pointList.size()) % pointList.size(), pointList, texts_angleList);
                updateAngle(ptIndex, pointList, texts_angleList);
            }
        }

        mMapView.invalidate();
    }

    /**
     * Fits the map to the given lon/lat positions. The screen area runs from below the status bar
     * down to 90 dp above the bottom.
     */
    private void zoomToBound(List<MapPos> list) {
        ArrayList<GeoPoint> geopointList = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            GeoPoint geoPoint = PubDef.MapPos84ToGeoPoint(list.get(i));
            geopointList.add(geoPoint);
        }
        MapBounds bounds = MapUtil.getMapBounds(m_proj, geopointList);
        ScreenPos leftTop = new ScreenPos(0, DensityUtil.getStatusBarHeight(mContext));
        ScreenPos rightBottom = new ScreenPos(DensityUtil.getScreenWidth(mContext), DensityUtil.getScreenHeight(mContext) - DensityUtil.dip2px(mContext, 90));
        ScreenBounds screenBounds = new ScreenBounds(leftTop, rightBottom);
        mMapView.moveToFitBounds(bounds, screenBounds, false, 0);
    }

    @Override
    protected void addLayout() {
        // Inflates on first use; afterwards the existing view is re-added or shown again.
        if (!ViewUtil.checkViewAdded(mUiContainer, mPlotAreaLayout)) {
            if (mPlotAreaLayout == null)
                initUI();
            ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            mUiContainer.addView(mPlotAreaLayout, lp);
        } else {
            mPlotAreaLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void backBtnClick() {
        // Tears down overlays, listeners and the receiver before the base class pops this page.
        destroyLayout();
        ((MainActivity) mContext).setLayoutVisibility(false, false, false, false, false, false, false, false, false, false);
        super.backBtnClick();
        // Refocuses the page now on top: a snapshot detail zooms to its gallery, and a task detail
        // zooms to its shape.
        if (mUiMgr.getPages().size() != 0) {
            List<BaseLayout> taskDetailMgrs = mUiMgr.getPages();
            BaseLayout baseLayout = taskDetailMgrs.get(taskDetailMgrs.size() - 1);
            if (baseLayout instanceof SnapDetailMgr) {
                SnapDetailMgr snapDetailMgr = (SnapDetailMgr) baseLayout;
                snapDetailMgr.focusAndZoomToGallery();
            } else if (baseLayout instanceof ConfigTaskTubanDetailMgr) {
                mUiMgr.getConfigTaskTubanDetailMgr().focusAndZoomToShapeWithoutMedia();
            }
        }
    }

    /**
     * Stores the media's new type-type, then reloads both popup groups: 202 into slot 0 and 203
     * into slot 1.
     */
    @Override
    public void changeMedia(Media m) {
        if (m != null) {
            dataManager.updateMediaTypetype(m.getTypeType(), " f_id = ? ", new String[]{m.getId()});
            if (infoPop != null) {
                List<Media> medialist = dataManager.selectMedias("f_galleryid=? and f_typetype = ? ", new String[]{tuBanKeyValue.get("f_id"), String.valueOf(202)}, "order by f_time desc", null, strErr);
                if (medialist == null) {
                    medialist = new ArrayList<>();
                }
                infoPop.setScanImages(0, medialist);
                medialist = dataManager.selectMedias("f_galleryid=? and f_typetype = ? ", new String[]{tuBanKeyValue.get("f_id"), String.valueOf(203)}, "order by f_time desc", null, strErr);
                if (medialist == null) {
                    medialist = new ArrayList<>();
                }
                infoPop.setScanImages(1, medialist);
            }
        }
    }

    /**
     * Deletes the row for this record and reloads the group who points at.
     */
    @Override
    public void deleteMedia(Media m) {
        if (m != null) {
            dataManager.deleteMedia("f_id = ? and f_galleryid = ?", new String[]{m.getId(), tuBanKeyValue.get("f_id")});
            if (infoPop != null) {
                List<Media> medialist = dataManager.selectMedias("f_galleryid=? and f_typetype = ? ", new String[]{tuBanKeyValue.get("f_id"), String.valueOf(who == 0 ? 202 : 203)}, "order by f_time desc", null, strErr);
                if (medialist == null) {
                    medialist = new ArrayList<>();
                }
                infoPop.setScanImages(who, medialist);
            }
        }
    }

    /**
     * Releases the layout, tap detector, lists, layers and receiver. The view fields stay set, so
     * the iv_adjust_point call below still works on a removed view.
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
        // Nulling the lists means any method that touches them after this needs setData to rebuild
        // them.
        m_pointList = null;
        m_points = null;
        m_lines = null;
        m_texts_dist = null;
        m_tps_point = null;
        m_texts_angle = null;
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
        // A pass-through touch listener replaces the drawing one, so the map pans normally again.
        if (polygons != null) {
            polygons.clear();
        }
        ((MainActivity) mContext).getMapView().setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });
        // Unregistered only while registered, and nulled so a second destroy skips it.
        if (signResultReciver != null)
            mContext.unregisterReceiver(signResultReciver);
        signResultReciver = null;
        infoPop = null;
    }

    /**
     * Offers camera or gallery. requestCode is passed on to takeCamera as the f_type_type extra.
     */
    @Override
    @Permission(requestCode = 12, value = Manifest.permission.RECORD_AUDIO)
    public void getAudioPermission(final int requestCode) {
        final PicSourceDialog picSourceDialog = new PicSourceDialog(mContext, 0);
        picSourceDialog.setListener(new PicSourceDialog.OnPicSourceListener() {

            @Override
            public void onTakePhoto(int sourcetype) {
                takeCamera(requestCode);
                picSourceDialog.dismiss();
            }

            @Override
            public void onChoosePhoto(int sourcetype) {
                select();
                picSourceDialog.dismiss();
            }
        });
        picSourceDialog.show();
    }

    /**
     * Hides the page but keeps all state. It removes the layers from the map, which
     * showLayoutFromStack adds back, and records focus and zoom for restoring.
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
        // The saved focus is a map position and is later restored as it is.
        mCenterPos = ((MainActivity) mContext).getMapView().getFocusPos();
        mZoomLevel = ((MainActivity) mContext).getMapView().getZoom();
    }

    @Override
    protected boolean isVisible() {
        return mPlotAreaLayout != null && mPlotAreaLayout.getVisibility() == View.VISIBLE;
    }

    @Override
    @PermissionCancel(rquestCode = 122)
    public void onTakeMediaPermissionCancel() {
        ToastUtil.showMsg(mContext, "请在设置中打开拍照权限，否则该功能无法使用！");
    }

    /**
     * Copies picked images into this record's media folder. A file of the same name already there
     * is reused, not copied again. Each image is recorded as type-1 media in the group who points
     * at.
     */
    @Override
    public void pickPhoto(ArrayList<String> list) {
        if (list != null && list.size() > 0) {
            String mediaPath = SurveyApp.CONFIG_TASK_PATH + File.separator + "media" + File.separator + tuBanKeyValue.get("f_id");
            for (String s : list) {
                File file = new File(s);
                if (file.exists()) {
                    File mediaFile = new File(mediaPath);
                    if (!mediaFile.exists()) {
                        mediaFile.mkdirs();
                    }
                    String newFilePath = mediaPath + File.separator + file.getName();
                    File newFile = new File(newFilePath);
                    // createNewFile runs before the copy. A failure is only logged and the copy is
                    // still tried.
                    if (!newFile.exists()) {
                        try {
                            newFile.createNewFile();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        // 文件复制
                        FileUtil.copyFile(s, newFilePath);
                    }
                    // Recompresses once at quality 40 when the copy is 10 MiB or larger, that is
                    // 10 × 1,048,576 = 10,485,760 bytes.
                    if (newFile.length() >= 10 * 1048576) {
                        ImgCompressUtil.qualityCompress(BitmapFactory.decodeFile(newFilePath), newFile, 40);
                    }
                    Media media = new Media();
                    media.setId(UUID.randomUUID().toString());
                    media.setGalleryOrDailyTaskId(tuBanKeyValue.get("f_id"));
                    media.setLocalPath(newFilePath);
                    long time = System.currentTimeMillis();
                    media.setTime(String.valueOf(time));
                    media.setType(1);
                    // Server path: media/user id/f_id/time/type/id.jpg.
                    String remotePath = String.format(Locale.getDefault(), "media/%s/%s/%s/%s/%s.%s",
                            ((SurveyApp) mContext.getApplicationContext()).getUserID(), tuBanKeyValue.get("f_id"), media.getTime(), media.getType(),
                            media.getId(), "jpg");
                    media.setServerpath(remotePath);
                    if (who == 0) {
                        media.setTypeType(202);
                    } else {
                        media.setTypeType(203);
                    }
                    dataManager.insertMedia(media, strErr);
                }
            }
        }
        // The popup is refreshed only when the query returns rows.
        if (infoPop != null) {
            List<Media> medialist = dataManager.selectMedias("f_galleryid=? and f_typetype = ? ", new String[]{tuBanKeyValue.get("f_id"), who == 0 ? String.valueOf(202) : String.valueOf(203)}, "order by f_time desc", null, strErr);
            if (CollectionUtil.isNotEmpty(medialist)) {
                infoPop.setScanImages(who, medialist);
            }
        }
    }

    @Override
    public void select() {
        Intent intent = new Intent(mContext, PhotoPickerActivity.class);
        intent.putExtra("is_show_camera", false);
        intent.putExtra("select_mode", 1);
        ((MainActivity) mContext).startActivityForResult(intent, PHOTO_PIC_CODE);
    }

    /**
     * Entry point for the full wizard. The views from addLayout must already exist. It copies the
     * record's key fields, builds styles, layers and the tap detector, centres on the user, and
     * starts at step 1.
     */
    @Override
    public void setData(ConfigTaskInfo taskInfo, ConfigTaskTuban configTaskTuban, boolean isShape1, int areaUnit,
                        int needStep, boolean hasZs) {
        this.isShape1 = isShape1;
        this.taskInfo = taskInfo;
        this.configTaskTuban = configTaskTuban;
        this.areaUnit = areaUnit;
        this.needStep = needStep;
        this.hasZs = hasZs;

        // The database path is CONFIG_TASK_PATH / first field's table name + ".db". The table name
        // comes from the first task field, so the list must not be empty.
        dataManager = ConfigTaskDataManagerFactory.getConfigTaskDataManager(mContext, SurveyApp.CONFIG_TASK_PATH +
                File.separator + configTaskTuban.getTaskFields().get(0).f_tablename + ".db",
        configTaskTuban.getTaskFields().get(0).f_tablename, configTaskTuban.getTaskFields());
        // The map is cleared first so values from an earlier record do not remain.
        tuBanKeyValue.clear();
        //获取图斑的所有字段的名字和值,用于字段显示
        for (TaskField taskField:
                configTaskTuban.getTaskFields()) {
            if (taskField.f_fieldname.equals("f_id")) {
                tuBanKeyValue.put("f_id", (String) taskField.getValue());
            } else if (taskField.f_fieldname.equals("f_shape")) {
                tuBanKeyValue.put("f_shape", (String) taskField.getValue());
            } else if (taskField.f_fieldname.equals("f_shape1")) {
                tuBanKeyValue.put("f_shape1", (String) taskField.getValue());
            } else if (taskField.f_fieldname.equals("f_status")) {
                tuBanKeyValue.put("f_status", taskField.getValue() + "");
            } else if (taskField.f_fieldname.equals("f_lon")) {
                tuBanKeyValue.put("f_lon", taskField.getValue() + "");
            } else if (taskField.f_fieldname.equals("f_lat")) {
                tuBanKeyValue.put("f_lat", taskField.getValue() + "");
            } else if (taskField.f_fieldname.equals("f_zdkzxx")) {
                tuBanKeyValue.put("f_zdkzxx", String.valueOf(taskField.getValue()));
            }
        }
        plotAreaOperate.setVisibility(View.GONE);
        new_plot_point_center_iv.setVisibility(View.VISIBLE);
        ToolView.setVisibility(View.GONE);
        //修改边界
        iv_adjust_point.setSelected(false);
        iv_adjust_len.setSelected(false);
        iv_adjust_angle.setSelected(false);
        iv_adjust_whole.setSelected(false);
        iv_rotate_whole.setSelected(false);
        iv_map_pan.setSelected(canPanMap);
        //初始化画图样式
        initGeometryStyle();
        //初始化图层
        initLayer();

        // Selection is reset so no vertex index from a previous record is used against the new
        // lists.
        POINTIN = DEFAULT;
        selectPosIndex = -1;
        selectPoint = null;
        selectMapPos = null;
        //关闭提示窗口
        isGoneTipView = false;
        isGoneTipView2  = false;
        //开始定位
        locate();

        // Starting at step 1 means clickMap refuses vertices until the centre check passes.
        step = 1;
        refreshStepView();
    }

    /**
     * Lighter setup without the wizard data. It copies fewer fields (no f_lon, f_lat or f_zdkzxx),
     * does not locate, and keeps the current step.
     */
    @Override
    public void setData(ConfigTaskTuban configTaskTuban) {
        this.isShape1 = false;
        this.configTaskTuban = configTaskTuban;
        dataManager = ConfigTaskDataManagerFactory.getConfigTaskDataManager(mContext, SurveyApp.CONFIG_TASK_PATH +
                        File.separator + configTaskTuban.getTaskFields().get(0).f_tablename + ".db",
                configTaskTuban.getTaskFields().get(0).f_tablename, configTaskTuban.getTaskFields());
        tuBanKeyValue.clear();
        //获取图斑的所有字段的名字和值,用于字段显示
        for (TaskField taskField:
                configTaskTuban.getTaskFields()) {
            if (taskField.f_fieldname.equals("f_id")) {
                tuBanKeyValue.put("f_id", (String) taskField.getValue());
            } else if (taskField.f_fieldname.equals("f_shape")) {
                tuBanKeyValue.put("f_shape", (String) taskField.getValue());
            } else if (taskField.f_fieldname.equals("f_shape1")) {
                tuBanKeyValue.put("f_shape1", (String) taskField.getValue());
            } else if (taskField.f_fieldname.equals("f_status")) {
                tuBanKeyValue.put("f_status", "" + taskField.getValue());
            }
        }
        plotAreaOperate.setVisibility(View.GONE);
        new_plot_point_center_iv.setVisibility(View.VISIBLE);
        //初始化画图样式
        initGeometryStyle();
        //初始化图层
        initLayer();
        //修改边界
        ToolView.setVisibility(View.GONE);
        //修改边界
        iv_adjust_point.setSelected(false);
        iv_adjust_len.setSelected(false);
        iv_adjust_angle.setSelected(false);
        iv_adjust_whole.setSelected(false);
        iv_rotate_whole.setSelected(false);
        iv_map_pan.setSelected(canPanMap);
        POINTIN = DEFAULT;
        selectPosIndex = -1;
        selectPoint = null;
        selectMapPos = null;
        //关闭提示窗口
        isGoneTipView = false;
        isGoneTipView2 = false;
    }

    /**
     * The base class runs first, then addLayout builds or shows the views, and the map chrome is
     * adjusted for this page.
     */
    @Override
    public void showLayout() {
        super.showLayout();
        addLayout();
        ((MainActivity)mContext).setLayoutVisibility(false, false, false,false, false, false, true, false, false,false);
        ((MainActivity) mContext).hideLocAreaButton();
        ((MainActivity) mContext).hideSobotButton();
        ((MainActivity) mContext).getMapView().getOptions().setScaleBarPadding(new ScreenPos(DensityUtil.dip2px(mContext, 10),
                DensityUtil.dip2px(mContext, 60)));
    }

    /**
     * Returning to this page: layers removed by hiddenLayout are added back in initLayer's order,
     * and the saved focus and zoom are restored.
     */
    @Override
    public void showLayoutFromStack() {
        addLayout();
        ((MainActivity)mContext).setLayoutVisibility(false, false, false,false, false, false, true, false, false,false);
        if(m_layerLine != null){
            ((MainActivity) mContext).getMapView().getLayers().add(m_layerLine);
        }
        if(m_layerPolygon != null) {
            ((MainActivity) mContext).getMapView().getLayers().add(m_layerPolygon);
        }
        if(m_layerPoint != null) {
            ((MainActivity) mContext).getMapView().getLayers().add(m_layerPoint);
        }
        if(m_layerCenter != null) {
            ((MainActivity) mContext).getMapView().getLayers().add(m_layerCenter);
        }

        if(mCenterPos != null) {
            ((MainActivity) mContext).getMapView().setFocusPos(mCenterPos,0);
            ((MainActivity) mContext).getMapView().setZoom(mZoomLevel,0);
        }
        ((MainActivity) mContext).hideLocAreaButton();
        ((MainActivity) mContext).hideSobotButton();
        ((MainActivity) mContext).getMapView().getOptions().setScaleBarPadding(new ScreenPos(DensityUtil.dip2px(mContext, 10),
                DensityUtil.dip2px(mContext, 60)));
    }

    /**
     * Shows the distance warning with two choices. Each button dismisses the dialog only when a
     * listener was given.
     */
    public AlertDialog showDialog(ConfigZjdCompPlotAreaMgr.onCheckListener checkListener) {
        final AlertDialog dialog = new AlertDialog.Builder(mContext).setView(R.layout.plot_area_tip_dialog_layout).create();
        dialog.show();

        TextView tipTv = dialog.findViewById(R.id.content_tv);
        View okTv = dialog.findViewById(R.id.ok_tv);
        View reWriteTv = dialog.findViewById(R.id.reset_write_tv);

        tipTv.setText("您勾绘的范围距拍照点已超过" + 1 + "公里");

        okTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (checkListener != null) {
                    checkListener.onOk();
                    dialog.dismiss();
                }
            }
        });

        reWriteTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (checkListener != null) {
                    checkListener.onReWrite();
                    dialog.dismiss();
                }
            }
        });

        return dialog;
    }

    /**
     * Reloads the current media group into the popup after the camera returns, if any rows exist.
     */
    @Override
    public void takeMediaFinish() {
        if(infoPop != null){
            String[] pArgs = new String[]{tuBanKeyValue.get("f_id"), String.valueOf(who == 0 ? 202 : 203)};
            //数据库操作，传入当前key
            List<Media> list = dataManager.selectMedias("f_galleryid=? and f_typetype = ? ",pArgs, "order by f_time desc",null, strErr);
            if (CollectionUtil.isNotEmpty(list)) {
                infoPop.setScanImages(who, list);
            }
        }
    }

    /**
     * Shown when the audio permission requested by getAudioPermission is refused.
     */
    @Override
    @PermissionCancel(rquestCode = 12)
    public void videoCancel() {
        ToastUtil.showMsg(mContext, "请打开该权限,否则无法进行录制视频!");
    }
}
