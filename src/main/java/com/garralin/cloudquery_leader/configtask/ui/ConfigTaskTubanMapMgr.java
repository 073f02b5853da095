package com.garralin.cloudquery_leader.configtask.ui;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.garralin.cloudquery_gansu.R;
import com.garralin.cloudquery_leader.BaseLayout;
import com.garralin.cloudquery_leader.MainActivity;
import com.garralin.cloudquery_leader.MgrRegistry;
import com.garralin.cloudquery_leader.app.PubDef;
import com.garralin.cloudquery_leader.configtask.db.ConfigTaskDataManager;
import com.garralin.cloudquery_leader.configtask.db.auto.bean.TaskGroupInfo;
import com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskInfo;
import com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskTuban;
import com.garralin.cloudquery_leader.configtask.db.bean.RegionEntity;
import com.garralin.cloudquery_leader.configtask.db.bean.TaskField;
import com.garralin.cloudquery_leader.configtask.db.bean.TuBanStatusBean;
import com.garralin.cloudquery_leader.gallery.bean.FilterBean;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.GCJ02Util;
import com.garralin.cloudquery_leader.util.GpsUtils;
import com.garralin.cloudquery_leader.util.SharedPrefUtil;
import com.garralin.cloudquery_leader.util.ThreadUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.cloudquery_leader.view.GwEditText;
import com.garralin.mobile.core.MapPos;
import com.garralin.mobile.core.MapPosVector;
import com.garralin.mobile.datasources.LocalVectorDataSource;
import com.garralin.mobile.graphics.Color;
import com.garralin.mobile.layers.VectorLayer;
import com.garralin.mobile.projections.Projection;
import com.garralin.mobile.styles.LineStyleBuilder;
import com.garralin.mobile.styles.MarkerStyleBuilder;
import com.garralin.mobile.styles.PolygonStyle;
import com.garralin.mobile.styles.TextStyle;
import com.garralin.mobile.vectorelements.Line;
import com.garralin.mobile.vectorelements.Polygon;
import com.garralin.mobile.vectorelements.Text;

import garralin.tdtlibrary.util.GeoPoint;
import io.reactivex.disposables.CompositeDisposable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import app.location2.LocationOverlay;
import com.alibaba.fastjson.JSON;
import com.garralin.cloudquery_leader.app.SurveyApp;
import com.garralin.cloudquery_leader.configtask.db.auto.ConfigTaskGroupFactory;
import com.garralin.cloudquery_leader.configtask.db.auto.dao.GroupCode;
import com.garralin.cloudquery_leader.configtask.db.auto.helper.ConfigTaskGroupHelper;
import com.garralin.cloudquery_leader.configtask.db.bean.ListShowConfigInfo;
import com.garralin.cloudquery_leader.util.DensityUtil;
import com.garralin.cloudquery_leader.util.GeometryUtil;
import com.garralin.cloudquery_leader.util.MapUtil;
import com.garralin.mobile.core.Variant;
import com.garralin.mobile.styles.TextStyleBuilder;
import com.garralin.mobile.vectorelements.Marker;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.io.WKBReader;
import java.io.File;
import java.util.Iterator;
import android.content.DialogInterface;
import com.garralin.cloudquery_leader.configtask.db.ParserConfigTaskManager;
import com.garralin.cloudquery_leader.util.StringUtil;
import com.garralin.cloudquery_leader.view.ConfirmDialog;
import com.garralin.cloudquery_leader.view.HighlightMessageDialog;
import com.garralin.cloudquery_leader.view.TwoButtonDialog;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Set;
import java.util.UUID;
import app.util.FileUtil2;
import com.garralin.cloudquery_leader.entity.WktBean;
import com.garralin.mobile.core.ScreenPos;
import com.garralin.mobile.datasources.LocalSpatialIndexType;
import java.util.concurrent.atomic.AtomicInteger;
import android.content.IntentFilter;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.core.content.ContextCompat;
import com.garralin.cloudquery_leader.configtask.db.dao.ConfigTaskDao;
import com.garralin.cloudquery_leader.configtask.db.helper.ConfigTaskHelper;
import com.garralin.cloudquery_leader.view.SimpleMessageDialog;
import com.garralin.mobile.styles.PolygonStyleBuilder;
import app.recycler.ItemViewHolder;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import com.garralin.cloudquery_leader.app.Common;
import com.garralin.mobile.layers.VectorElementEventListener;
import com.garralin.mobile.ui.MapEventListener;
import com.garralin.mobile.ui.VectorElementClickInfo;
import app.location2.LocationStateUpdater;
import com.garralin.cloudquery_leader.configtask.db.auto.bean.BaseField;
import com.garralin.cloudquery_leader.gallery.bean.Media;
import com.garralin.cloudquery_leader.util.ConnectUtil;
import com.garralin.cloudquery_leader.util.ProgressDilogUtil;
import com.garralin.cloudquery_leader.util.SharedPrefrencesUtil;
import com.vividsolutions.jts.geom.GeometryCollection;
import com.vividsolutions.jts.geom.GeometryFactory;
import com.vividsolutions.jts.io.ParseException;
import com.vividsolutions.jts.io.WKTReader;
import org.json.JSONArray;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import com.garralin.cloudquery_leader.app.Spatialcalculate;
import com.garralin.cloudquery_leader.util.UAVutil;
import com.garralin.cloudquery_leader.util.ViewUtil;
import com.garralin.mobile.core.MapBounds;
import com.garralin.mobile.core.ScreenBounds;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;
import android.app.Activity;
import android.view.inputmethod.InputMethodManager;
import com.garralin.cloudquery_leader.configtask.db.ConfigTaskDataManagerFactory;
import com.garralin.cloudquery_leader.mgr.MapMgr;

/**
 * Lifecycle as the shown code drives it: showLayout and showLayoutFromStack both call addLayout,
 * which inflates the views through initUI on first use. setData needs those views, since it writes
 * tv_title, et_searchkey and view_search, so the layout must be shown first. hiddenLayout takes
 * the three tuban layers off the map but keeps them, showLayoutFromStack puts them back, and
 * destroyLayout drops them along with the task, the data manager and the receivers, so a later
 * show inflates everything again.
 */
public class ConfigTaskTubanMapMgr extends BaseLayout {
    private ImageView gps_status_iv;
    private TextView gps_status_tv;


    private RecyclerView styleRecycler;
    private com.wenld.multitypeadapter.CommonAdapter<ConfigTaskInfo> styleAdapter;
    private GwEditText et_searchkey;
    private TextView tv_search;
    private ImageView iv_tips_close;
    private ImageView iv_title_right;
    private TextView tv_title_right;
    private View view_filter_dc_state;
    private View view_title_right;
    private View backView;
    private View configTaskListBottomLayout, view__choose_tips;
    private LinearLayout configTaskListManageLayout, configTaskListManageDel, configTaskListManageReceive, configTaskListManageUav;
    private ImageView ivMerge;
    private ImageView iv_layer;
    /**
     * Whether the polygons fetched by getNetPolygons are on the map; iv_polygon_switch flips it
     * and then either fetches them or clears and drops m_vdsPolygon1.
     */
    private boolean showPolygon = false;
    private View topView;//顶部
    private TextView tv_title;
    private TextView tv_add, tv_submit;
    private View view_all, view_my, view_wdc, view_search, view_add, view_new_msg, view_upload;

    private ViewGroup mDailyTaskTbMapLayout;
    private ImageView               iv_manage;
    private List<TaskField> taskFields;
    /**
     * Task whose table is the main table; set by setData and cleared by destroyLayout. Many
     * methods read its fields without a null check, so they assume setData has run.
     */
    ConfigTaskInfo  taskInfo;
    /**
     * Tubans picked in manage mode, in the order they were picked; mergeTuaben copies the first
     * one into the merged record, keeps it, and deletes the rest. refreshManageView empties this
     * list whenever manage mode is entered or left.
     */
    private List<ConfigTaskTuban> chosenTubanList = new ArrayList<>();
    /**
     * Fids (from getFid) of the tubans one merge deletes; mergeTuaben empties and refills it on
     * each merge, skipping index 0.
     */
    private List<String> deleteFids = new ArrayList<>();
    private LocationOverlay myLocationOverlay;
    /**
     * Map projection taken from MainActivity in the constructor; the conversions between
     * longitude/latitude positions and map positions in this class pass it to PubDef and MapUtil.
     */
    private Projection mProj = null;
    /**
     * Sources behind the four vector layers: m_vdsPolygon holds tuban polygons and star markers,
     * m_vdsText their labels, m_vdsLine the short lines drawn instead once too many tubans are
     * loaded, and m_vdsPolygon1 the polygons and names from getNetPolygons. The first three are
     * created together in initLayer; m_vdsPolygon1 is created on the first getNetPolygons result.
     */
    private LocalVectorDataSource m_vdsPolygon = null;
    private LocalVectorDataSource m_vdsPolygon1 = null;
    private LocalVectorDataSource m_vdsText = null;
    private LocalVectorDataSource m_vdsLine = null;
    /**
     * Public layers over those sources; the polygon, text and line layers are removed from the map
     * by hiddenLayout and added back by showLayoutFromStack, while m_layerPolygon1 is removed by
     * backBtnClick.
     */
    public  VectorLayer           m_layerPolygon = null;
    public  VectorLayer           m_layerPolygon1 = null;
    public  VectorLayer           m_layerText = null;
    public  VectorLayer           m_layerLine = null;
    private ImageView iv_locate_center, iv_polygon_switch;
    private ImageView snap_detail_iv_locate;
    /**
     * Fill color handed to every unselected tuban polygon and to the red, yellow and child-table
     * styles; only the stroke color differs between unselected tubans.
     */
    private int fillColor = 0xFF0000;//填充色
    private int redstorkColor = 0xFFFF0000;
    private int yellowStorkColor = 0xFFF7B51C;
    private int blueFillColor = 0x662F86FA;
    private int blueStorkColor = 0xFF2F86FA;
    /**
     * Map focus and zoom saved by hiddenLayout, so showLayoutFromStack can put the map back where
     * it was.
     */
    private MapPos mCenterPos = null;
    /**
     * Marker style with a star bitmap at 18 size, used wherever a tuban is drawn as a point
     * instead of a polygon.
     */
    private MarkerStyleBuilder centetBuilder;
    /**
     * Region saved for this task in shared preferences and read in setData; when it has a code,
     * refreshNum, getFilterSql and both TubanQueryFilter builders narrow the rows to those whose
     * XZQDM column contains it.
     */
    private RegionEntity chosenRegion;
    /**
     * Prebuilt styles that refreshPolygon applies to polygons already on the map: red or yellow
     * strokes for unselected main-table tubans and the blue fill and stroke for selected ones.
     */
    private PolygonStyle redStyle;
    private PolygonStyle yellowStyle;
    private PolygonStyle chosenStyle;
    private TextStyle textStyle1;
    ProgressDialog mProgress;
    /**
     * Name of the region-code column, set in setData to f_xzqdmsys when the task's fields include
     * it and to f_xzqdm otherwise. It is pasted into SQL text as it stands, unquoted.
     */
    private  String XZQDM;

    private String dbPath;
    private static final String F_STATUS = "f_status";
    private static final String F_SHAPE = "f_shape";
    private static final String F_SHAPE1 = "f_shape1";
    private static final String F_ID = "f_id";
    private static final String F_REQUESTID = "f_requestid";
    private static final String F_SHAPEG = "f_shape_g";
    private static final String F_LON = "f_lon";
    private static final String F_LAT = "f_lat";
    /**
     * Message code posted to mHandler once a click has collected the ids of every element it hit.
     */
    private static final int  POLYGON_CLICK  = 1;
    /**
     * False when the task's search group list is empty; refreshManageView then keeps the search
     * bar hidden when leaving manage mode.
     */
    private boolean hasSearchItem = true;

    /**
     * Records loaded for drawing. getTaskData and getTaskDataOnMoved replace the whole list
     * instead of editing it, so a redraw holding a reference keeps a stable list; the status sync
     * does change statuses on the objects inside it, and destroyLayout empties it in place.
     */
    private List<ConfigTaskTuban> tubanList = new ArrayList<>();
    // Counts the redraws, so that only the latest one draws once its status sync is done.
    private final AtomicInteger redraws = new AtomicInteger();
    /**
     * f_id to tuban, filled by addPolygonByGallery. An id already present keeps its first object,
     * so the chosen flag survives reloads, and selection, delete, receive, UAV hand-off and merge
     * all act on these stored objects rather than on the fresh ones in tubanList.
     */
    private Map<String, ConfigTaskTuban> tubanMap = new HashMap<>();
    /**
     * f_id to the polygons drawn for it in the current redraw, so refreshPolygon can restyle a
     * tuban in place. Emptied at the start of every redraw; point markers never enter it, so they
     * cannot be restyled.
     */
    private Map<String,List<Polygon>> polygonsMap = new HashMap<>();
    /**
     * Child tables keyed by table name, so showTaskTbDetail can open a child-table record with
     * that table's own ConfigTaskInfo.
     */
    private Map<String, ConfigTaskInfo> childConfigTaskInfoMap = new HashMap<>();
    /**
     * Field list of each child table, handed to selectDatas so rows of that table are read with
     * the right fields.
     */
    private Map<ConfigTaskInfo, List<TaskField>> task_field = new HashMap<>();
    /**
     * Every other table in the task's database, in the order read. Its size sets the per-table row
     * limit, and each entry's chosen flag, toggled from the legend, decides whether that table is
     * queried.
     */
    private List<ConfigTaskInfo> childConfigTaskInfoList = new ArrayList<>();
    /**
     * Search groups of the task, read in setData only when f_configinfo is empty; TubanQueryFilter
     * ORs a like test over their fields.
     */
    private List<TaskGroupInfo> searchGroupInfos;

    /**
     * Filter and sort state, created in setData with descending sort; getTaskData edits its filter
     * list to match the selected tab before each load.
     */
    private FilterBean         mFilterBean;
    /**
     * Database access for the main table, built in setData from dbPath. It is null after
     * destroyLayout, which makes refreshNum, getTaskData and getTaskDataOnMoved return without
     * querying.
     */
    private ConfigTaskDataManager taskDataManager;

    private TextView tv_my_num;
    private TextView tv_wdc_num;
    private TextView tv_all_num;
    /**
     * While true, a map click toggles selection of the hit tubans instead of opening a record.
     */
    private boolean isManage = false;//是否是批量管理

    //变色
    private int[] colorVal = {0xFF24FF00, 0xFFF97476, 0xFF990A5D, 0xFFD7FFFF};
    /**
     * Stroke colors for child tables are picked from colorVal by the table's index in
     * childConfigTaskInfoList modulo four, and the legend swatches here by adapter position the
     * same way, so the fifth table reuses the first color and swatch.
     */
    private int[] drawableVal = {
            R.drawable.shape_layer_green,
            R.drawable.shape_layer_color2,
            R.drawable.shape_layer_color3,
            R.drawable.shape_layer_color4};
    /**
     * Table name to stroke color, read by addPolygonByGallery for child-table tubans;
     * polygonStyleMap holds the matching style for refreshPolygon.
     */
    private Map<String, Integer> colorMap = new HashMap<>();
    private Map<String, PolygonStyle> polygonStyleMap = new HashMap<>();
    /**
     * Gate for the map-moved listener, written from the touch and map event callbacks, hence
     * volatile. A refresh sets it true and the next ACTION_UP sets it false, so a burst of move
     * events between two ACTION_UPs triggers at most one refresh.
     */
    private volatile boolean isTouchMap = false;
    private double space = 0.014;
    /**
     * Once tubanList holds MAX_NUM or more tubans, each one with a center is drawn only as a short
     * line. LIMIT_NUM is the row budget of one load, split evenly over the main table and every
     * child table: with three child tables each query is limited to 500 / 4 = 125 rows.
     */
    private int MAX_NUM = 200;
    private int LIMIT_NUM = 500;

    private List<RegionEntity> choseRegionList = new ArrayList<>();
    private List<RegionEntity> regionFilterList;
    /**
     * Filter labels read from resources; TubanQueryFilter compares FilterBean entries with them
     * case-insensitively. Field initializers run after the BaseLayout constructor returns, so
     * these rely on it having set mContext.
     */
    private String WDC = mContext.getResources().getString(R.string.wdc);//未调查
    private String YDC = mContext.getResources().getString(R.string.ydc);//已调查
    private String BCDC = mContext.getResources().getString(R.string.bcdc);//补充调查
    private String WTJ = mContext.getResources().getString(R.string.wtj);//未提交
    private String YTJ = mContext.getResources().getString(R.string.ytj);//已提交
    private String XF = mContext.getResources().getString(R.string.str_task_filter_xf);//下发
    private String ISMY = mContext.getResources().getString(R.string.str_task_filter_my);
    /**
     * Time of the last map-move refresh that ran, for the 1.5 second throttle in
     * refreshOnMapMoved.
     */
    private long lastRefreshTime;
    /**
     * Map center recorded by the last locate call; a later call that finds the map within 10 E6
     * units of it on both axes leaves the map alone.
     */
    private GeoPoint lastLoca;

    /**
     * Ids collected by the layer click callbacks for one click; mHandler reads them, and they are
     * cleared once a record opens, a selection toggle finishes, or the chooser dialog closes.
     */
    private List<String> mClickedIds = new ArrayList<>();

    /**
     * Error text buffer shared by the database and network calls; getTaskData shows it in a toast
     * when a query returns null.
     */
    private StringBuffer strErr = new StringBuffer();
    /**
     * Set when a GPS broadcast arrives while the layout is hidden, so showLayoutFromStack
     * refreshes the satellite indicator on return.
     */
    private boolean mGpsStatusChange = false;
    /**
     * Comma-separated fids of tubans removed by merges, stored under deleteTbIds in the user
     * preferences file and extended by each merge.
     */
    private String mergeIds = "";
    private CompositeDisposable compositeDisposable;
    /**
     * Polygons of the latest getNetPolygons item and the name labels added to m_vdsPolygon1;
     * m_text is the last label made.
     */
    private List<Polygon> netPolygonList = new ArrayList<>();
    private Text m_text = null;
    private List<Text> textList = new ArrayList<>();

    private float mZoomLevel;
    /**
     * Pixels below the measured map area in zoomToCenter: half the real screen height plus 54 dp.
     */
    private int maxOffset;

    private AddBizReceiver mAddBroadcastReceiver;
    private GpsStatusReceiver mGpsStatusBroadcast;
    private TaskRefreshAltReceiver mUploadBroadcastReceiver;

    /**
     * Runs click handling as a message, on the looper of the thread that built this object, after
     * the click callbacks for every hit element have added their ids. One id opens that record,
     * several open a chooser, and in manage mode every id is toggled instead.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case POLYGON_CLICK:
                    if (CollectionUtil.isEmpty(mClickedIds)) {
                        return;
                    }
                    if (isManage) {
                        chooseTubanAndSetColor();
                    } else {
                        // Several ids mean the click hit elements of different tubans; the chooser
                        // lets the user pick one of them.
                        if (mClickedIds.size() == 1) {
                            String bizId = mClickedIds.get(0);
                            showTaskTbDetail(bizId);
                        } else {
                            chooseTaskTb();
                        }
                    }
                    break;
            }
        };
    };

    /**
     * context must be a MainActivity: the projection here, and later the map view and the panel
     * switches, are all taken from it by casting.
     */
    public ConfigTaskTubanMapMgr(Context context, ViewGroup layout, MgrRegistry registry) {
        super(context, layout, registry);
        mProj = ((MainActivity)context).getBaseProjection2();
    }

    /**
     * Reloads when a task.change broadcast names the current task's f_bizid; broadcasts for other
     * tasks, or arriving before setData, are ignored.
     */
    class AddBizReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String bizid = intent.getStringExtra("bizid");
            if (bizid != null && taskInfo != null && taskInfo.f_bizid != null
                    && taskInfo.f_bizid.equals(bizid)) {
                initDatas();
            }
        }
    }


    /**
     * Same check for task.uploaded broadcasts.
     */
    class TaskRefreshAltReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String bizid = intent.getStringExtra("bizid");
            if (bizid != null && taskInfo != null && taskInfo.f_bizid != null
                    && taskInfo.f_bizid.equals(bizid)) {
                initDatas();
            }
        }
    }

    /**
     * Handles gps.count broadcasts: while visible the satellite indicator refreshes at once,
     * otherwise the flag defers that to showLayoutFromStack.
     */
    private class GpsStatusReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            mGpsStatusChange = true;
            if (isVisible()) {
                GpsUtils.refreshSatellite(gps_status_iv, gps_status_tv);
                mGpsStatusChange = false;
            }
        }
    }


    /**
     * Draws a tuban as a 6-wide red line from its center to a point 400 units east in GeoPoint E6
     * longitude, which is 0.0004 degrees. The redraws use it in place of polygon and label once
     * MAX_NUM or more tubans are loaded.
     */
    private void addLineOverlay(GeoPoint location,LocalVectorDataSource source){
        List<GeoPoint> points = new ArrayList<GeoPoint>();

        points.add(location);
        points.add(new GeoPoint(location.getLatitudeE6(), location.getLongitudeE6() + 400));
        MapPosVector flagsVector = new MapPosVector();
        for (int i = 0; i < points.size(); i++) {
            flagsVector.add(PubDef.getPosOnMapFromGeoPoint(mProj, points.get(i)));
        }

        LineStyleBuilder boundaryStyleBuilder = new LineStyleBuilder();
        boundaryStyleBuilder.setWidth(6);

        boundaryStyleBuilder.setColor(new Color(0xFFFF0000));
        
        Line mLine=new Line(flagsVector, boundaryStyleBuilder.buildStyle());
        mLine.autoNotifyElementChanged(false);
        source.add(mLine);

    }

    /**
     * Redraws the tuban layers from tubanList after a reload. It works like addOverlaysOnMoved but
     * is not synchronized; both share the redraw counter, so whichever started last is the one
     * that draws. Status sync runs on a worker thread only for 1 to 50 tubans and a tbStatusSync
     * preference of 2 or 3; statuses returned by checkRwStateByIds are set on the tubans before
     * drawing, which changes their label color.
     */
    private void addOverlays() {
        // Hidden or not yet initialised: nothing is drawn and the counter is not bumped, so an
        // earlier redraw still pending keeps its right to draw.
        if (!isVisible()) {
            return;
        }
        if (m_vdsPolygon == null)
            return;
        final int redraw = redraws.incrementAndGet();
        // The old overlays and the polygon index are cleared before redrawing, and a redraw that
        // a later one has overtaken by the time its status sync is done draws nothing.
        polygonsMap.clear();
        m_vdsPolygon.clear();
        m_vdsText.clear();
        m_vdsLine.clear();
        // The list is read once: a reload on another thread may replace tubanList meanwhile, and
        // the status sync and the drawing below keep to the list this redraw started with.
        final List<ConfigTaskTuban> tubanList = this.tubanList;
        try {
            if(tubanList != null  && tubanList.size() > 0){
                // ids is the comma-separated f_id list sent to the server; pendingIds collects, in
                // mode 3, the f_ids of tubans at status 5 and goes to updateYTJStatus.
                final StringBuffer ids=new StringBuffer();
                final List<String> pendingIds=new ArrayList<>();
                // More than 50 tubans skip the collection, leaving ids empty, so the worker makes
                // no status request and goes straight to drawing. With 30 tubans, mode 2 and ten
                // of them at status 2, ids ends up holding those ten f_ids.
                if(tubanList.size()>0&&tubanList.size()<=50) {
                    for (int i = 0; i < tubanList.size(); i++) {
                        List<TaskField> fieldList = tubanList.get(i).getTaskFields();
                        for (TaskField field : fieldList) {
                            if(field.f_fieldname.equals(F_ID)) {
                                // Mode 2 sends only tubans at status 2; break leaves the field
                                // loop, so a tuban with another status adds nothing.
                                if(SharedPrefUtil.getString("tbStatusSync").equals("2")){
                                    if(tubanList.get(i).getStatus()!=2){
                                        break;
                                    }
                                    // The first id goes in bare and later ones after a comma,
                                    // giving a,b,c for three tubans.
                                    if(TextUtils.isEmpty(ids.toString())) {
                                        ids.append((String) field.getValue());
                                    }else {
                                        ids.append(",");
                                        ids.append((String) field.getValue());
                                    }
                                }else if(SharedPrefUtil.getString("tbStatusSync").equals("3")){
                                    // Mode 3 sends every tuban and also remembers the ones at
                                    // status 5; any other mode value adds no id at all.
                                    if(tubanList.get(i).getStatus()==5){
                                        pendingIds.add((String) field.getValue());
                                    }
                                    if(TextUtils.isEmpty(ids.toString())) {
                                        ids.append((String) field.getValue());
                                    }else {
                                        ids.append(",");
                                        ids.append((String) field.getValue());
                                    }
                                }
                                // Only the f_id field matters here, so the scan of this tuban's
                                // fields stops once it is found.
                                break;
                            }
                        }
                    }
                }
                ThreadUtil.runOnSubThreadC(new Runnable() {
                    @Override
                    public void run() {
                        // Mode 1 turns the sync off; the drawing below still runs.
                        if(!SharedPrefUtil.getString("tbStatusSync").equals("1")) {
                            if (!TextUtils.isEmpty(ids.toString())) {// 进行状态同步（已提交和已成册）
                                // Blocking network call on this worker thread; a null result
                                // leaves every status as loaded.
                                TuBanStatusBean checkBean = mApp.getSurveyLogic().checkRwStateByIds(taskInfo.f_bizid, ids.toString(), strErr);
                                if(checkBean != null){
                                    for(int i = 0; i < tubanList.size(); i++){
                                        List<TaskField> fieldList=tubanList.get(i).getTaskFields();
                                        for(TaskField field:fieldList){
                                            if(field.f_fieldname.equals(F_ID)){
                                                // f_ids listed in getYtj take status 4 and those in
                                                // getYtb status 8; tubans in neither list keep their
                                                // status.
                                                if(checkBean.getYtj().contains((String)field.getValue())) {
                                                    tubanList.get(i).setStatus(4);
                                                }else if(checkBean.getYtb().contains((String)field.getValue())){
                                                    tubanList.get(i).setStatus(8);
                                                }
                                            }
                                        }
                                        // The returned id lists, joined with commas, are handed to
                                        // taskDataManager with the main table's name, and for
                                        // getYtj also pendingIds.
                                        if(checkBean.getYtj().size()!=0) {//已同步的已提交的修改状态
                                            taskDataManager.updateYTJStatus(String.join(",", checkBean.getYtj()), taskInfo.f_tablename, pendingIds);
                                        }
                                        if(checkBean.getYtb().size()!=0) {//已同步的已成册的修改状态
                                            taskDataManager.updateYtbStatus(String.join(",", checkBean.getYtb()), taskInfo.f_tablename);
                                        }
                                    }
                                }
                            }
                        }
                        // Map elements are added on the UI thread after the sync has finished, so
                        // label colors reflect the synced statuses.
                        ThreadUtil.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // If redraw 3 is still waiting on its sync when redraw 4 starts,
                                // the counter reads 4 here and redraw 3 exits, leaving the freshly
                                // cleared layers to redraw 4.
                                if (redraw != redraws.get()) {
                                    return;
                                }
                                for (int i = 0; i < tubanList.size(); i++) {
                                    //绘制图斑
                                    ConfigTaskTuban configTaskTuban=tubanList.get(i);
                                    // The center comes from f_lon and f_lat and is shifted to
                                    // GCJ-02 when the map uses that system.
                                    GeoPoint location = getCenterPoint(configTaskTuban);
                                    if (mApp.is_gcj02) {
                                        location = GCJ02Util.gps84ToGcj02Geo(location);
                                    }
                                    // The threshold is tested against the whole list: with 150
                                    // tubans every one gets its shape and a label, with 250 every
                                    // one with a center gets just a line.
                                    if (tubanList.size() < MAX_NUM) {
                                        addPolygonByGallery(configTaskTuban, location, m_vdsPolygon);

                                        // A tuban without a center can still be drawn from its
                                        // shape, but gets no label.
                                        if (location != null) {
                                            addTextOverlay(configTaskTuban, location, m_vdsText, configTaskTuban.getStatus());
                                        }

                                    } else {
                                        if (location != null) {
                                            addLineOverlay(location, m_vdsLine);
                                        }
                                    }
                                }
                            }
                        });
                    }
                });
            }
        }catch (Exception e){
            // Only exceptions thrown before the worker runnable is queued reach this handler; they
            // become a toast on the UI thread while the layout is still visible.
            e.printStackTrace();
            ThreadUtil.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if(isVisible()) {
                        ToastUtil.showMsgInCenterLong(mContext, "图层加载失败：" + e.getMessage());
                    }
                }
            });
        }
    }

    /**
     * Draws one tuban into polygonLayer and records it in tubanMap and polygonsMap. The shape is
     * f_shape1 when set, else f_shape, or f_shape_g on a GCJ-02 map; a WKT starting with POINT
     * becomes a star marker at the center point, other shapes are parsed into polygons styled by
     * selection, ownership and table. Every element added here carries the f_id under GRALLER_KEY
     * so a click leads back to the tuban.
     */
    private void addPolygonByGallery(ConfigTaskTuban tuban, GeoPoint point, LocalVectorDataSource polygonLayer) {
        if (tuban == null) {
            return;
        }

        String f_shape = null;
        String f_shape1 = null;
        String f_shape_g = null;
        String tbid = null;
        boolean isMyTb = false;
        // One pass over the fields; when a name repeats, the last value wins. The int casts expect
        // Integer values in f_ismy, f_ismycreate and f_status.
        for (TaskField item : tuban.getTaskFields()) {
            if (item.f_fieldname.equals("f_shape")) {
                if (item.getValue() == null) {
                    f_shape = null;
                } else {
                    f_shape = (String) item.getValue();
                }
            } else if (item.f_fieldname.equals("f_shape1")) {
                if (item.getValue() == null) {
                    f_shape1 = null;
                } else {
                    f_shape1 = (String) item.getValue();
                }
            } else if (item.f_fieldname.equals("f_id")) {
                if (item.getValue() == null) {
                    tbid = null;
                } else {
                    tbid = (String) item.getValue();
                }
            } else if (item.f_fieldname.equals("f_shape_g")) {
                if (item.getValue() == null) {
                    f_shape_g = null;
                } else {
                    f_shape_g = (String) item.getValue();
                }
            }else if (item.f_fieldname.equals("f_ismy")) {
                // f_ismy counts only for tasks with f_mode 2, while an f_ismycreate of 1 or any
                // f_status other than 2 picks the yellow stroke in every mode.
                if(taskInfo.f_mode == 2 && (int)item.getValue() == 1){
                    isMyTb = true;
                }
            }else if (item.f_fieldname.equals("f_ismycreate")) {
                if ( (int)item.getValue() == 1) {
                    isMyTb = true;
                }
            }else if (item.f_fieldname.equals("f_status") ) {

                if((int) item.getValue() != 2){
                    isMyTb = true;
                }
            }
        }
        boolean isSelect = false;
        // Reloaded rows are new objects, so when tubanMap already holds a chosen tuban with this
        // id the new object is marked chosen and drawn blue. A new id is stored; an id already
        // present keeps its stored object.
        if (!TextUtils.isEmpty(tbid)) {
            if (tubanMap.containsKey(tbid)) {
                ConfigTaskTuban selectedTuban = tubanMap.get(tbid);
                if (selectedTuban != null && selectedTuban.isChose()) {
                    isSelect = true;
                    tuban.setChose(true);
                }
            } else {
                tubanMap.put(tbid, tuban);
            }
        }

        // true when the shape is already in GCJ-02 coordinates and needs no conversion
        boolean is_mgcj02 = false;

        // Shape priority, for example: f_shape set and f_shape1 empty uses f_shape; a non-empty
        // f_shape1 wins over it; on a GCJ-02 map a non-empty f_shape_g wins over both and is drawn
        // without another conversion.
        String wkb = f_shape;
        if (f_shape1 != null && !f_shape1.equals("")) {
            wkb = f_shape1;
        }
        if (this.mApp.is_gcj02) {
            if (!TextUtils.isEmpty(f_shape_g)) {
                wkb = f_shape_g;
                is_mgcj02 = true;
            }
        }
        if (wkb != null && !wkb.equals("")) {
            Geometry geom = null;

            // Point shapes are not parsed: the marker goes at the center from f_lon and f_lat, not
            // at the WKT coordinates, and is not entered in polygonsMap.
            if (wkb.startsWith("POINT")) {
                Marker market = new Marker(PubDef.getPosOnMapFromGeoPoint(mProj, point),
                        centetBuilder.buildStyle());
                polygonLayer.add(market);
                market.setMetaDataElement("GRALLER_KEY", new Variant(tbid));
                return;
            }
            // GeometryUtil turns the WKT into WKB and JTS reads it back; if reading fails, nothing
            // is drawn for this tuban.
            byte[] geo = GeometryUtil.getWkbFromWkt(wkb);
            WKBReader reader = new WKBReader();
            try {
                geom = reader.read(geo);
            } catch (Exception e) {
                return;
            }

            // Stroke choice: a selected tuban gets the blue fill and stroke; others get yellow
            // when isMyTb is set and red otherwise.
            int thisFill = this.fillColor;
            int thisStork ;
            if (isSelect) {
                thisStork = this.blueStorkColor;
                thisFill = blueFillColor;
            } else if(isMyTb){
                thisStork = yellowStorkColor;
            }else{
                thisStork = redstorkColor;
            }
            // Main-table rows carry an empty table name; getTaskData and getTaskDataOnMoved set it
            // on child-table rows, whose stroke is then replaced by the table color from colorMap
            // when that is not 0.
            if (!isSelect && !TextUtils.isEmpty(tuban.getTablename())) {
                int tablecolor = colorMap.get(tuban.getTablename());
                if (tablecolor != 0) {
                    thisStork = tablecolor;
                }
            }
            List<Polygon> polygons = null;
            // Convert to GCJ-02 only when the map uses it and the shape did not already come from
            // f_shape_g.
            if (this.mApp.is_gcj02 && !is_mgcj02) {
                polygons = MapUtil.getGcj02PolygonListFromGeom(mProj, geom, null, thisFill, thisStork );
            } else {
                polygons = MapUtil.getPolygonListFromGeom(mProj, geom, null, thisFill, thisStork );
            }
            if (polygons != null && polygons.size() > 0) {
                for (Polygon pol : polygons) {
                    polygonLayer.add(pol);
                    pol.setMetaDataElement("GRALLER_KEY", new Variant(tbid));
                }
                // Without an f_id the polygons are still drawn, but polygonsMap gets no entry, so
                // refreshPolygon cannot restyle them.
                if (!TextUtils.isEmpty(tbid)) {
                    polygonsMap.put(tbid, polygons);
                }
            } else {
                // An empty or unusable geometry yields no polygons; for isGdzldj and isGdhc tasks
                // the tuban is then shown as a marker at its center instead.
                if ((taskInfo.isGdzldj() || taskInfo.isGdhc()) && point != null) {
                    Marker market = new Marker(PubDef.getPosOnMapFromGeoPoint(mProj, point),
                            centetBuilder.buildStyle());
                    polygonLayer.add(market);
                    market.setMetaDataElement("GRALLER_KEY", new Variant(tbid));
                }
            }
        } else if ("zjd".equals(taskInfo.f_remark)) {
            if (point != null) {
                Marker market = new Marker(PubDef.getPosOnMapFromGeoPoint(mProj, point),
                        centetBuilder.buildStyle());
                polygonLayer.add(market);
                market.setMetaDataElement("GRALLER_KEY", new Variant(tbid));
            }

        }
    }

    /**
     * Adds a name label for one getNetPolygons item into m_vdsPolygon1. pt goes through
     * getPosOnMapFrom84 with no GCJ-02 step, and the style is built here if setData has not built
     * it yet.
     */
    private void addPolygonText(MapPos pt, String text) {
        if (textStyle1 == null) {
            initGeometryStyle();
        }
        MapPos geopt = PubDef.getPosOnMapFrom84(mProj, pt);
        m_text = new Text(geopt, textStyle1, text);
        textList.add(m_text);
        m_vdsPolygon1.add(m_text);
    }

    /**
     * Adds one label to textLayer at point: red text and outline for status 2, yellow for any
     * other status. The text is, in order, the first non-empty show text among the LIST group
     * fields; else for zjd tasks f_tbbh or f_ywbh; else for other tasks the f_configinfo list
     * field, f_tbmc, then f_tbbh. When none gives text, no label is added.
     */
    private void addTextOverlay(ConfigTaskTuban tb, GeoPoint point, LocalVectorDataSource textLayer, int status) {
        TextStyleBuilder textStyleBuilder = new TextStyleBuilder();

        if (status == 2) {
            textStyleBuilder.setStrokeColor(new Color(redstorkColor));

        } else {
            textStyleBuilder.setStrokeColor(new Color(yellowStorkColor));
        }
        if (status == 2) {
            textStyleBuilder.setColor(new Color(redstorkColor));

        } else {
            textStyleBuilder.setColor(new Color(yellowStorkColor));
        }

        // When MainActivity.launchCount exceeds 350 the font is 6 dp with a 0.2 dp outline,
        // otherwise 10 dp with 0.6 dp.
        if (MainActivity.launchCount>350){
        textStyleBuilder.setFontSize(DensityUtil.dip2px(mContext,6));
        textStyleBuilder.setStrokeWidth(DensityUtil.dip2px(mContext,0.2f));
        }else {
            textStyleBuilder.setFontSize(DensityUtil.dip2px(mContext,10));
            textStyleBuilder.setStrokeWidth(DensityUtil.dip2px(mContext,0.6f));
        }
        // Tuban labels stay visible even when they overlap, unlike the getNetPolygons labels.
        textStyleBuilder.setHideIfOverlapped(false);

        MapPos pt1 = PubDef.getPosOnMapFromGeoPoint(mProj, point);
        // The text given here is replaced by setText before the label is added; the paths that
        // find no text return without adding it.
        Text text = new Text(pt1, textStyleBuilder.buildStyle(), "hh_yk");
        text.autoNotifyElementChanged(false);

        List<TaskField> fieldList = tb.getTaskFields();
        String tbid=null;
        // f_id is read first so every later path can tag the label with it.
        for (TaskField item : fieldList) {
            if (("f_id").equals(item.f_fieldname)) {
                if (item.getValue() == null) {
                     break;
                }
                tbid = (String) item.getValue();
                 break;
            }
        }

        // The group helper is looked up again for every label drawn, always against the main
        // table's database file.
        String groupName = taskInfo.f_tablename;
        String dbPath=SurveyApp.CONFIG_TASK_PATH + File.separator + groupName + ".db";
        ConfigTaskGroupHelper taskGroupHelper = ConfigTaskGroupFactory.getFactory()
                .getConfigTaskGroupHelper(dbPath, groupName);

        String showText="";

        // LIST groups in ascending order decide the label as soon as one of them gives a non-empty
        // show text.
        if (taskGroupHelper != null && taskGroupHelper.checkGroupExist()) {
            List<TaskGroupInfo> groups = taskGroupHelper.getTaskGroupInfosByGroupCodeWithOrderAsc(GroupCode.LIST);
            if (CollectionUtil.isNotEmpty(groups)) {
                // groups at even positions are tried first, then those at odd positions
                for(int i=0;i< groups.size();i+=2){
                    TaskGroupInfo taskGroupInfo= groups.get(i);
                    for(TaskField item:fieldList){
                        if (item.f_fieldname.equals(taskGroupInfo.f_filedname)) {
                            showText = item.getShowText();
                            if(!TextUtils.isEmpty(showText)){
                                text.setText(showText);
                                textLayer.add(text);
                                text.setMetaDataElement("GRALLER_KEY", new Variant(tbid));
                                return;
                            }
                            // A matching but empty field ends the search within this group and
                            // moves on to the next group.
                            break;
                        }
                    }
                }
                // With groups A, B, C where A and C are empty, B is tried here and its text is
                // used.
                if(groups.size()>1){
                    for(int i=1;i< groups.size();i+=2){
                        TaskGroupInfo taskGroupInfo= groups.get(i);
                        for(TaskField item:fieldList){
                            if (item.f_fieldname.equals(taskGroupInfo.f_filedname)) {
                                showText = item.getShowText();
                                if(!TextUtils.isEmpty(showText)){
                                    text.setText(showText);
                                    textLayer.add(text);
                                    text.setMetaDataElement("GRALLER_KEY", new Variant(tbid));
                                    return;
                                }
                                break;
                            }
                        }
                    }
                }
            }
        }

        // Fallback key from the f_configinfo JSON; a parse error is only logged, leaving the
        // f_tbmc and f_tbbh fallbacks.
        String textkey=null;
        if (taskInfo != null && !TextUtils.isEmpty(taskInfo.f_configinfo)) {
            try {
                ListShowConfigInfo configInfo = JSON.parseObject(taskInfo.f_configinfo, ListShowConfigInfo.class);
                if (configInfo != null && configInfo.getList() != null) {
                    textkey = configInfo.getList().getFieldname();
                }
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }

        String tbmc = null;
        String tbbh = null;
        String ywbh = null;
        for (TaskField item : fieldList) {
            if (item.f_fieldname.equals("f_tbmc")) {
                if (item.getValue() == null) {
                    tbmc = null;
                } else {
                    tbmc = (String) item.getValue();
                }
            } else if (item.f_fieldname.equals("f_tbbh")) {
                if (item.getValue() == null) {
                    tbbh = null;
                } else {
                    tbbh = (String) item.getValue();
                }
            } else if (item.f_fieldname.equals("f_ywbh")) {
                if (item.getValue() == null) {
                    ywbh = null;
                } else {
                    ywbh = (String) item.getValue();
                }
            }else if (("f_id").equals(item.f_fieldname)) {
                if (item.getValue() == null) {
                    tbid = null;
                } else {
                    tbid = (String) item.getValue();
                }
            }
            // The configured field may be of any type, so its value is read with String.valueOf.
            if(!TextUtils.isEmpty(textkey) && item.f_fieldname.equals(textkey)){
                showText= String.valueOf(item.getValue());
            }
        }

        // zjd labels show f_tbbh from its thirteenth character on, so a 15-character code shows
        // its last three; without f_tbbh they fall back to f_ywbh.
        if (taskInfo != null && "zjd".equals(taskInfo.f_remark)) {
            if (tbbh != null && tbbh.length() > 12) {
                tbbh = tbbh.substring(12);
            }
            if (!TextUtils.isEmpty(tbbh)) {
                text.setText(tbbh);
            } else if (!TextUtils.isEmpty(ywbh)) {
                text.setText(ywbh);
            } else {
                return;
            }

        } else {
            // Other tasks use the configured field first, then f_tbmc, then f_tbbh.
            if(!TextUtils.isEmpty(showText)){
                text.setText(showText);
            } else{
                if (TextUtils.isEmpty(tbmc)) {
                    tbmc = tbbh;
                }
                if (TextUtils.isEmpty(tbmc)) {
                    return;
                }
                text.setText(tbmc);
            }

        }
        textLayer.add(text);
        text.setMetaDataElement("GRALLER_KEY", new Variant(tbid));

    }

    /**
     * Synchronized so that two redraws cannot clear and refill the same layers at once. It returns
     * early while the layer is hidden or before m_vdsPolygon is set. Every call clears the
     * polygon, text and line layers and polygonsMap, then redraws from tubanList unless a later
     * redraw has begun by then.
     */
    private synchronized void addOverlaysOnMoved() {
        // Nothing is drawn and the counter is untouched while hidden or before initLayer has run.
        if (!this.isVisible() || this.m_vdsPolygon == null)
            return;
        final int redraw = redraws.incrementAndGet();
        polygonsMap.clear();
        m_vdsPolygon.clear();
        m_vdsText.clear();
        m_vdsLine.clear();
        // The list is read once: a reload on another thread may replace tubanList meanwhile, and
        // the status sync and the drawing below keep to the list this redraw started with.
        final List<ConfigTaskTuban> tubanList = this.tubanList;
        try {
            if (tubanList == null || tubanList.size() <= 0) {
                return;
            }
            StringBuffer ids = new StringBuffer();
            List<String> ids5=new ArrayList<>();

            // Same collection as in addOverlays: 1 to 50 tubans, the f_id of each, filtered by the
            // tbStatusSync mode. continue skips fields until f_id, and the trailing break leaves
            // the field loop right after it.
            if (tubanList.size() > 0 && tubanList.size() <= 50) {
                for (int i=0;i<tubanList.size();i++) {
                    for (TaskField item : tubanList.get(i).getTaskFields()) {
                        if (!item.f_fieldname.equals("f_id")) {
                            continue;
                        }
                        if (SharedPrefUtil.getString("tbStatusSync").equals("2")) {
                            if(tubanList.get(i).getStatus()!=2){
                                break;
                            }
                            if (TextUtils.isEmpty(ids.toString())) {
                                ids.append((String) item.getValue());
                            } else {
                                ids.append(",");
                                ids.append((String) item.getValue());
                            }

                        }else if (SharedPrefUtil.getString("tbStatusSync").equals("3")){
                            if(tubanList.get(i).getStatus()==5){
                                ids5.add((String) item.getValue());
                            }
                            if (TextUtils.isEmpty(ids.toString())) {
                                ids.append((String) item.getValue());
                            } else {
                                ids.append(",");
                                ids.append((String) item.getValue());
                            }
                        }else{
                            break;
                        }
                    break;}

                }
            }

            ThreadUtil.runOnSubThreadC(new Runnable() {
                @Override
                public void run() {
                    // Mode and empty-id checks are one condition here; the outcome matches
                    // addOverlays.
                    if(!SharedPrefUtil.getString("tbStatusSync").equals("1")&& !TextUtils.isEmpty(ids.toString())) {
                        TuBanStatusBean bean = mApp.getSurveyLogic().checkRwStateByIds(taskInfo.f_bizid, ids.toString(),strErr);
                        if (bean != null) {
                            for (int i = 0; i < tubanList.size(); i++) {
                                for (TaskField item : tubanList.get(i).getTaskFields()) {
                                    if (item.f_fieldname.equals("f_id")) {
                                        if (bean.getYtj().contains((String) item.getValue())) {
                                            tubanList.get(i).setStatus(4);
                                        } else if (bean.getYtb().contains((String) item.getValue())) {
                                            tubanList.get(i).setStatus(8);
                                        }
                                    }
                                }
                                if(bean.getYtj().size()!=0){
                                    taskDataManager.updateYTJStatus(String.join(",", bean.getYtj()),taskInfo.f_tablename,ids5);
                                }
                                if(bean.getYtb().size()!=0){
                                    taskDataManager.updateYtbStatus(String.join(",", bean.getYtb()),taskInfo.f_tablename);
                                }

                            }

                        }

                    }

                    ThreadUtil.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Dropped when a later redraw started while this one waited on its
                            // sync.
                            if (redraw != redraws.get()) {
                                return;
                            }

                            int size = tubanList.size();
                            for (int i = 0; i < size; i++) {
                                ConfigTaskTuban tb = tubanList.get(i);

                                GeoPoint pt = getCenterPoint(tb);
                                if (mApp.is_gcj02) {
                                    pt = GCJ02Util.gps84ToGcj02Geo(pt);
                                }

                                // Same MAX_NUM rule as in addOverlays, tested on the whole list.
                                if (tubanList.size() < MAX_NUM) {
                                    addPolygonByGallery(tb, pt, m_vdsPolygon);
                                    if (pt != null) {
                                        addTextOverlay(tb, pt, m_vdsText, tb.getStatus());
                                    }

                                } else if (pt != null) {
                                    addLineOverlay(pt, m_vdsLine);
                                }

                            }
                        }
                    });
                }

            });
        }catch (Exception exception) {
            exception.printStackTrace();
            ThreadUtil.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (isVisible()) {
                        ToastUtil.showMsgInCenterLong(mContext, "图层加载失败：" + exception.getMessage());
                    }
                }
            });
        }
    }

    /**
     * Builds a new record from the field list of the first task ParserConfigTaskManager returns
     * for dbPath, fills defaults, creates its directory and opens the detail screen for it.
     * tubanCode becomes f_tbbh; view_add passes an empty string for zjd tasks and a random UUID
     * otherwise. Nothing is written to the table in this method.
     */
    private void addTuban(String tubanCode) {
        String id = null;
        ConfigTaskTuban tuban = new ConfigTaskTuban();
        List<TaskField> taskFields = null;
        Map<ConfigTaskInfo, List<TaskField>> configInfos = ParserConfigTaskManager.getInstance().getConfigInfos(dbPath);
        if (configInfos != null && configInfos.size() > 0) {
            Set<ConfigTaskInfo> set = configInfos.keySet();
            Iterator<ConfigTaskInfo> it = set.iterator();
            while (it.hasNext()) {
                // Only the first entry of the map is used; which one that is depends on the map's
                // iteration order.
                taskFields = configInfos.get(it.next());
                break;
            }
        }
        // Without a field list the user gets a toast and no record is built.
        if (taskFields == null || taskFields.size() == 0) {
            ToastUtil.showMsg(mContext, "获取字段数据出错,无法新增数据!");
        } else {
            for (TaskField field : taskFields) {
                if (field.f_fieldname.equals("f_id")) {
                    id = UUID.randomUUID().toString();
                    field.setValue(id);
                } else if (field.f_fieldname.equals("f_ismycreate")) {
                    field.setValue(1);
                } else if (field.f_fieldname.equals("f_status")) {
                    field.setValue(2);

                } else if (field.f_fieldname.equals("f_createtime")) {
                    field.setValue(System.currentTimeMillis() + "");
                } else if (field.f_fieldname.equals("f_cjsj")) {
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
                    field.setValue(sdf.format(new Date(System.currentTimeMillis())));
                } else if (field.f_fieldname.equals("f_tbbh")) {
                    field.setValue(tubanCode);
                } else if (field.f_fieldname.equals("f_tbmc")) {
                    // f_tbmc numbers the record after the current row count: with 12 rows it
                    // becomes 13 followed by the suffix.
                    field.setValue((taskDataManager.selectDatasSize() + 1) + "号");
                } else if (field.f_fieldname.equals("f_lon") || field.f_fieldname.equals("f_lat")) {
                    // A new record starts at 0, 0, which getCenterPoint treats as no position.
                    field.setValue(0.0d);
                } else if (field.f_fieldname.equals("f_dczt")) {
                    if ("dcwy".equals(taskInfo.f_remark)) {
                        field.setValue("HC");
                    }
                } else if (field.f_fieldname.equals("f_ywbh")) {
                    if ("zjd".equals(taskInfo.f_remark)) {
                        field.setValue(UUID.randomUUID().toString());
                    }
                    if ("gzlq".equals(taskInfo.f_remark)) {
                        field.setValue(UUID.randomUUID().toString());
                    }
                } else {
                    // Nullable fields keep their current value; non-nullable ones get an empty
                    // string or 0 by field type code, and types outside both lists are left as
                    // they are.
                    if (field.f_nullable != 0) {

                        continue;
                    }

                    switch (field.f_fieldtype) {
                        case "1":
                        case "2":
                        case "4":
                        case "5":
                        case "6":
                        case "9":
                        case "10":
                        case "text":
                        case "varchar":
                            field.setValue("");
                            break;
                        case "double":
                        case "3":
                        case "7":
                        case "8":
                        case "int":
                        case "int4":
                        case "decimal":
                            field.setValue(0);
                            break;
                        default:
                    }
                }
            }
            tuban.setTaskFields(taskFields);
            // 新建专属工程目录
            File f = new File(SurveyApp.CONFIG_TASK_PATH);
            // Each record gets its own directory, named by its f_id, under CONFIG_TASK_PATH.
            File f2 = new File(f.getAbsolutePath() + File.separator + id);
            if (!f2.exists()) {
                f2.mkdirs();
            }
            FileUtil2.initDir(f2.getAbsolutePath());
            // hiddenLayout takes this screen's layers off the map before the detail screen opens.
            hiddenLayout();

            // Both detail screens get the main table's database file; taskInfo.isUseNewDetail
            // picks which one opens.
            String targetPath = SurveyApp.CONFIG_TASK_PATH + File.separator + taskInfo.f_tablename + ".db";
            //新版表单详情页
            if (taskInfo.isUseNewDetail()){
                mUiMgr.getConfigTaskTubanNewDetailMgr2().showLayout(taskInfo, tuban, targetPath, true, false);
            }else {
                mUiMgr.getConfigTaskTubanDetailMgr().showLayout(taskInfo, tuban, targetPath, true, false);
            }
        }
    }

    /**
     * Needs at least two chosen tubans. The confirm dialog names the first chosen one, whose
     * fields the merged record copies, by its list field: the f_configinfo list field, else the
     * first LIST group field when f_configinfo is empty, else f_tbmc.
     */
    private void checkMerge() {
        if (chosenTubanList == null || chosenTubanList.size() < 2) {
            ToastUtil.showMsgInCenterLong(mContext, "请至少选择两个图斑进行合并");
            return;
        } else if (CollectionUtil.isNotEmpty(chosenTubanList)) {
            String listShowField = null;
            if (taskInfo != null) {
                if (!TextUtils.isEmpty(taskInfo.f_configinfo)) {
                    try {
                        ListShowConfigInfo configInfo = JSON.parseObject(taskInfo.f_configinfo, ListShowConfigInfo.class);
                        if (configInfo != null && configInfo.getList() != null) {
                            listShowField = configInfo.getList().getFieldname();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    ConfigTaskGroupHelper configTaskGroupHelper =
                            ConfigTaskGroupFactory.getFactory().getConfigTaskGroupHelper(SurveyApp.CONFIG_TASK_PATH
                                    + File.separator + taskInfo.f_tablename + ".db", taskInfo.f_tablename);
                    if (configTaskGroupHelper != null && configTaskGroupHelper.checkGroupExist()) {
                        List<TaskGroupInfo> infoList = configTaskGroupHelper.getTaskGroupInfosByGroupCodeWithOrderAsc(GroupCode.LIST);
                        if (CollectionUtil.isNotEmpty(infoList)) {
                            listShowField = infoList.get(0).f_filedname;
                        }
                    }
                }
            }
            if (TextUtils.isEmpty(listShowField)) {
                listShowField = "f_tbmc";
            }
            String title = "";
            ConfigTaskTuban configTaskTuban = chosenTubanList.get(0);
            for (TaskField field : configTaskTuban.getTaskFields()) {
                if (listShowField.equals(field.f_fieldname)) {
                    title = String.valueOf(field.getValue());
                    break;
                }
            }
            TwoButtonDialog tb = new TwoButtonDialog(mContext, "是否以" + title + "图斑为主图斑合并", null, 2);
            tb.setButtonTexts("取消", "确认");
            tb.setListener(new TwoButtonDialog.TwoButtonDialogListener() {
                @Override
                public void onPositiveClick(TwoButtonDialog dlg) {
                    dlg.dismiss();
                    mergeTuaben(chosenTubanList);
                }

                @Override
                public void onNegativeClick(TwoButtonDialog dlg) {
                    dlg.dismiss();
                }
            });
            tb.show();
            tb.setWidthRatio(0.85);
        }
    }

    /**
     * Opens a chooser over the clicked ids with their tubans from tubanMap; picking one opens its
     * record, and closing the dialog clears mClickedIds. More than four ids set both width and
     * height ratios, fewer only the width.
     */
    private void chooseTaskTb() {
        Map<String, ConfigTaskTuban> cacheTubanMap = new HashMap<>();
        for (String id : mClickedIds) {
            cacheTubanMap.put(id, tubanMap.get(id));
        }

        ConfigTaskTbClickSelectDialog dialog = new ConfigTaskTbClickSelectDialog(mContext, mClickedIds, cacheTubanMap, taskInfo);
        dialog.setOnChoiceDialogListener(new ConfigTaskTbClickSelectDialog.OnChoiceDialogListener() {
            @Override
            public void choice(String id) {//选择其中的一个图斑进行展示
                showTaskTbDetail(id);
            }
        });
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                mClickedIds.clear();
            }
        });
        dialog.show();
        if (mClickedIds.size() > 4) {
            dialog.setWH(0.85, 0.27);
        } else {
            dialog.setWidth(0.85);
        }
    }

    /**
     * Toggles selection of each clicked main-table tuban and restyles it; child-table tubans,
     * which carry a table name, are skipped. Picking a chosen tuban again unchooses it and drops
     * it from chosenTubanList, which so holds the chosen ones in pick order. The lookup relies on
     * addPolygonByGallery having put each drawn f_id in tubanMap.
     */
    private void chooseTubanAndSetColor() {

        for (String id : mClickedIds) {
            ConfigTaskTuban configTaskTuban = tubanMap.get(id);
            if (TextUtils.isEmpty(configTaskTuban.getTablename())) {
                configTaskTuban.setChose(!configTaskTuban.isChose());
                refreshPolygon(configTaskTuban, id);
                if (configTaskTuban.isChose()) {
                    chosenTubanList.add(configTaskTuban);
                } else {
                    chosenTubanList.remove(configTaskTuban);
                }
            }
        }
        mClickedIds.clear();
    }

    /**
     * 创建工程目录
     *
     * @param f_tbbh 图斑编号
     */
    private void creatPrjDir(String f_tbbh) {
        File f = new File(SurveyApp.GALLERY_DIR_PATH);
        File f2 = new File(f.getAbsolutePath() + File.separator + f_tbbh);
        if (!f2.exists()) {
            f2.mkdirs();
        }
        FileUtil2.initDir(f2.getAbsolutePath());
    }

    /**
     * 删除选中的图斑
     */
    private void delChosenTuban() {
        // The first check only asks whether some chosen main-table tuban exists; once confirmed,
        // every chosen entry in tubanMap is deleted with deleteDataCascadeById and removed through
        // the iterator, which lets the map change while it is walked. A chosen entry with no f_id
        // field stops the loop without a toast, keeping the deletions already made.
        boolean befoDel = false;
        for (String id : tubanMap.keySet()) {
            ConfigTaskTuban plotValue = tubanMap.get(id);
            if (plotValue.isChose() && TextUtils.isEmpty(plotValue.getTablename())) {
                befoDel = true;
                break;
            }
        }
        if (befoDel) {
            showComfrimDlg("确认删除", new ConfirmDialog.ConfirmDialogListener() {
                @Override
                public void onNegativeClick(ConfirmDialog dlg) {
                    dlg.dismiss();
                }

                @Override
                public void onPositiveClick(ConfirmDialog dlg) {
                    dlg.dismiss();
                    StringBuffer sb = new StringBuffer();
                    Iterator<Map.Entry<String, ConfigTaskTuban>> iterator = tubanMap.entrySet().iterator();
                    while (iterator.hasNext()) {
                        Map.Entry<String, ConfigTaskTuban> entry = iterator.next();
                        final ConfigTaskTuban plotValue = entry.getValue();
                        if (plotValue.isChose()) {
                            String id = null;
                            for (TaskField field : plotValue.getTaskFields()) {
                                if (field.f_fieldname.equals("f_id")) {
                                    id = String.valueOf(field.getValue());
                                    break;
                                }
                            }
                            if (id != null) {
                                taskDataManager.deleteDataCascadeById(id, false);
                                iterator.remove();
                            } else {
                                sb.append("需要删除的图斑id为NULL!");
                                return;
                            }
                        }
                    }
                    // Leaving manage mode empties chosenTubanList, and the reload redraws without
                    // the deleted records.
                    ToastUtil.showMsgInCenterLong(mContext, "删除成功");
                    isManage = false;
                    refreshManageView(isManage);
                    initDatas();
                }
            });
        } else {
            ToastUtil.showMsgInCenterLong(mContext, "请选择要删除的图斑");
        }

    }

    /**
     * Reads f_lon and f_lat, stopping once both fields are seen, with 0.0 as the default passed to
     * StringUtil.getDouble, and turns them into a GeoPoint. A null tuban, a missing field or a 0
     * in either coordinate gives null: f_lon 103.8 with f_lat 36.06 gives a point, f_lat 0 gives
     * null.
     */
    public static GeoPoint getCenterPoint(ConfigTaskTuban tuban) {
        if (tuban != null) {
            double lon = 0;
            double lat = 0;
            int count = 0;
            for (TaskField field : tuban.getTaskFields()) {
                if ("f_lon".equals(field.f_fieldname)) {
                    count++;
                    lon = StringUtil.getDouble(String.valueOf(field.getValue()), 0.0);
                } else if ("f_lat".equals(field.f_fieldname)) {
                    count++;
                    lat = StringUtil.getDouble(String.valueOf(field.getValue()), 0.0);
                }
                if (count == 2) {
                    break;
                }
            }
            if (lon != 0 && lat != 0) {
                MapPos mapPos = new MapPos(lon, lat);
                return PubDef.MapPos84ToGeoPoint(mapPos);
            }
        }
        return null;
    }

    /**
     * Builds the extra SQL condition handed to the upload screen. Without a chosen region code it
     * is empty. Otherwise it starts with a like test on the XZQDM column, and when
     * regionFilterList has some but not all leaf regions chosen, an equality test per chosen leaf
     * follows in parentheses. With f_xzqdm, code 10 and leaves 1001 chosen and 1002 not, it gives:
     * and f_xzqdm like '%10%'and ( f_xzqdm = 1001 )
     */
    private String getFilterSql() {
        String filterSql = "";
        if (chosenRegion == null || TextUtils.isEmpty(chosenRegion.getCode())) {
            return "";
        }
        String xzqdm = chosenRegion.getCode();
        if (TextUtils.isEmpty(xzqdm)) {
            return "";
        }
        filterSql = filterSql + " and " + XZQDM + " like '%" + xzqdm + "%'";
        if (CollectionUtil.isNotEmpty(regionFilterList)) {
            boolean filtered = true;
            List<RegionEntity> filterList = new ArrayList<>();
            for (RegionEntity entity : regionFilterList) {
                // A region without sub-regions is a leaf itself; otherwise only its sub-regions
                // are looked at. Any unchosen leaf clears filtered.
                if (CollectionUtil.isEmpty(entity.getRegionEntityList())) {
                    if (entity.isChosen()) {
                        filterList.add(entity);
                    } else {
                        filtered = false;
                    }
                } else {
                    for (RegionEntity entity2 : entity.getRegionEntityList()) {
                        if (entity2.isChosen()) {
                            filterList.add(entity2);
                        } else {
                            filtered = false;
                        }
                    }
                }
            }
            // All leaves chosen, or none, adds no equality tests.
            if (filterList.size() > 0 && !filtered) {
                boolean preFilter = false;
                // filterSql already holds the like test at this point, so the equality tests go
                // inside and ( ... ).
                if (filterSql.length() != 0) {
                    preFilter = true;
                    filterSql = filterSql + "and (";
                }
                StringBuilder subBuilder = new StringBuilder();
                for (RegionEntity entity : filterList) {
                    subBuilder.append(" " + XZQDM + " = " + entity.getCode()).append(" or");
                }
                // Removes the last or, leaving the final test with a trailing space.
                subBuilder.delete(subBuilder.length() - 2, subBuilder.length());

                if (preFilter) {
                    filterSql = filterSql + subBuilder.toString();
                    filterSql = filterSql + ")";
                } else {
                    filterSql = subBuilder.toString();
                }
            }
        }
        return filterSql;
    }

    /**
     * 获取实时项目面
     */
    private void getNetPolygons() {
        // Shows polygons fetched from the server around the user's last location. The query,
        // queryXmByPoint with 500 as its range argument, runs on a worker thread and the results
        // are drawn on the UI thread into m_vdsPolygon1, whose layer is created and added to the
        // map on first use. Each item adds its polygons and a name label at its text point.
        if (myLocationOverlay == null)
            myLocationOverlay = mApp.getMyLocationOverlay();
        if (myLocationOverlay == null) {
            ToastUtil.showMsg(mContext, "暂未定位到您的位置，请在开阔处重新定位！");
            return;
        }

        AtomicInteger locState = new AtomicInteger();
        if (locState.get() == 3) {
            ToastUtil.showMsg(mContext, "暂未定位到您的位置");
            return;
        }
        if (locState.get() == 1) {
            ToastUtil.showMsg(mContext, "未获取到最新位置，请在开阔处重新定位！");
            return;
        }

        // The server query needs the overlay's last location; without one nothing is fetched.
        if (myLocationOverlay.getLastLocation() == null) {
            ToastUtil.showMsg(mContext, "未获取到最新位置，请在开阔处重新定位！");
            return;
        }


        // 子线程 查询选择的项目面
        ThreadUtil.runOnSubThreadS(new Runnable() {
            @Override
            public void run() {
                // 根据点位坐标去获取项目面
                List<WktBean> lstWkt = mApp.getSurveyLogic().queryXmByPoint(
                        myLocationOverlay.getLastLocation().getLongitude(),
                        myLocationOverlay.getLastLocation().getLatitude(), 500, strErr);

                ThreadUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (null == netPolygonList) {
                            netPolygonList = new ArrayList<>();
                        }
                        if (null == textList) {
                            textList = new ArrayList<>();
                        }
                        // Only the Java lists are emptied here; elements already in m_vdsPolygon1
                        // stay until the switch turns the layer off.
                        netPolygonList.clear();
                        textList.clear();

                        if (lstWkt != null) {
                            if (null == m_vdsPolygon1) {
                                m_vdsPolygon1 = new LocalVectorDataSource(mProj, LocalSpatialIndexType.LOCAL_SPATIAL_INDEX_TYPE_KDTREE);
                                m_layerPolygon1 = new VectorLayer(m_vdsPolygon1);
                                // 将数据源图层加载到底图上
                                ((MainActivity) mContext).getMapView().getLayers().add(m_layerPolygon1);
                            }

                            // An item whose geometry cannot be read shows a toast and ends the
                            // loop, leaving the items before it drawn.
                            for (WktBean wBean : lstWkt) {
                                byte[] btGeom = GeometryUtil.getWkbFromWkt(wBean.getWkt());

                                WKBReader wkbReader = new WKBReader();
                                Geometry geom = null;
                                try {
                                    // 以读取 WKB 方式读取 geometry
                                    geom = wkbReader.read(btGeom);
                                } catch (Exception e) {
                                    // 面解析异常
                                    ToastUtil.showMsg(mContext, "加载多边形失败！" + e.toString());
                                    return;
                                }
                                // 这个颜色是项目面的颜色
                                if (mApp.is_gcj02) {
                                    // netPolygonList is replaced for each item, so after the loop
                                    // it holds only the last item's polygons.
                                    netPolygonList = MapUtil.getGcj02PolygonListFromGeom(
                                            mProj, geom, null, -1932736874, -7549754);
                                } else {
                                    netPolygonList = MapUtil.getPolygonListFromGeom(
                                            mProj, geom, null, -1932736874, -7549754);
                                }
                                if (netPolygonList != null && netPolygonList.size() > 0) {
                                    for (Polygon polygon : netPolygonList) {
                                        m_vdsPolygon1.add(polygon);
                                    }
                                }
                                // The label position comes from the item's text point and the text
                                // from its getXmmc value.
                                addPolygonText(wBean.getTextPoint(), wBean.getXmmc());
                            }
                        }
                    }
                });
            }
        });
    }

    /**
     * Joins the search groups' aliases with 或 into one hint: aliases A and B give 请输入A或B. Groups
     * without an alias are skipped, and null comes back when none has one.
     */
    private String getSearchHint (List<TaskGroupInfo> rel_gs) {
        if (null != rel_gs && rel_gs.size() != 0) {
            String hx = "";
            for (TaskGroupInfo g : rel_gs) {
                if (!TextUtils.isEmpty(g.f_alias)) {
                    if (!TextUtils.isEmpty(hx)) {
                        hx += "或";
                    }
                    hx += g.f_alias;
                }
            }
            if (!TextUtils.isEmpty(hx)) {
                return "请输入" + hx;
            }
        }
        return null ;
    }

    // 获取当前地图范围内的图斑
    private synchronized void getTaskDataOnMoved () {

        // Loads the records inside the current screen for map moves, leaving the map where it is.
        // The bottom-left screen corner and the top-right corner at status-bar height become
        // longitude/latitude bounds, shifted back from GCJ-02 when needed. Being synchronized with
        // addOverlaysOnMoved, this load and the synchronous part of a moved redraw do not
        // interleave; the result replaces tubanList in one assignment.
        if (isVisible() && null != taskDataManager) {
            // 获取到当前屏幕的地图范围
            ScreenPos lowerLeft = new ScreenPos(0, DensityUtil.getScreenHeight(mContext));
            ScreenPos upperRight = new ScreenPos(DensityUtil.getScreenWidth(mContext), DensityUtil.getStatusBarHeight(mContext));

            MapPos mapPosLowerLeft = PubDef.getPos84FromPosOnMap(mProj, (((MainActivity) mContext).getMapView()).screenToMap(lowerLeft));
            MapPos mapPosUpperRight =  PubDef.getPos84FromPosOnMap(mProj, (((MainActivity) mContext).getMapView()).screenToMap(upperRight));

            // 国测局地图得转84
            if (mApp.is_gcj02) {
                mapPosLowerLeft = GCJ02Util.gcj02ToGps84(mapPosLowerLeft);
                mapPosUpperRight = GCJ02Util.gcj02ToGps84(mapPosUpperRight);
            }

            List<ConfigTaskTuban> taskList = null ;
            List<ConfigTaskTuban> rel_tubans = null ;
            // Corners (103.7, 36.0) and (103.9, 36.1) give f_lon < 103.9 and f_lon > 103.7 and
            // f_lat < 36.1 and f_lat > 36.0; the strict bounds leave out rows lying exactly on the
            // edge.
            String extent = " f_lon < " + mapPosUpperRight.getX() +
                    " and f_lon > " + mapPosLowerLeft.getX() +
                    " and f_lat < " + mapPosUpperRight.getY() +
                    " and f_lat > " + mapPosLowerLeft.getY() ;

            // No filter: a plain extent query on the main table, limited to its share of
            // LIMIT_NUM.
            if (null == mFilterBean) {// 未进行筛选
                taskList = taskDataManager.selectDatas(
                        "select * from " + taskInfo.f_tablename + " where " + extent + " Limit "
                                + LIMIT_NUM / (childConfigTaskInfoList.size() + 1) + " offset 0",
                        strErr);
                // The list starts with the main-table result; child rows are appended afterward,
                // and it replaces tubanList only once complete.
                rel_tubans = taskList ;
            } else {
                // An empty search box builds the filter from mFilterBean alone; otherwise the
                // search text, chosen regions and search groups are added.
                TubanQueryFilter searchParams = null ;
                // 筛选
                if (TextUtils.isEmpty(et_searchkey.getText().toString().trim())) {// 未进行搜索
                    searchParams = new TubanQueryFilter(
                            mFilterBean
                    );
                } else {// 进行搜索
                    searchParams = new TubanQueryFilter(
                            taskInfo ,
                            mFilterBean,
                            choseRegionList,
                            et_searchkey.getText().toString().trim(),
                            searchGroupInfos
                    );
                }
                // The filter's where clause, when present, is joined to the extent with and; the
                // order clause and row limit go in as separate arguments.
                taskList = taskDataManager.selectDatas(
                        TextUtils.isEmpty(StringUtil.getString(searchParams.whereClause, "null","")) ? extent : (searchParams.whereClause + " and " + extent),
                        searchParams.filterArgs,
                        searchParams.orderClause,
                        " Limit " + LIMIT_NUM / (childConfigTaskInfoList.size() + 1) + " offset 0",
                        strErr);
                rel_tubans = taskList ;
            }

            // 子图
            if (CollectionUtil.isNotEmpty(childConfigTaskInfoList)) {
                for (ConfigTaskInfo cinfo: childConfigTaskInfoList) {
                    // Child tables unticked in the legend are not queried, though they still count
                    // in the limit divisor.
                    if (!cinfo.isChosen()){
                        continue;
                    }
                    taskList = null ;

                    if (null == mFilterBean) {// 未进行筛选
                        // Child rows are read with that table's own field list from task_field.
                        taskList = taskDataManager.selectDatas(
                                "select * from " + cinfo.f_tablename + " where " + extent + " Limit "
                                        + LIMIT_NUM / (childConfigTaskInfoList.size() + 1) + " offset 0",
                                task_field.get(cinfo),
                                strErr);
                    } else {
                        TubanQueryFilter searchParams = null ;
                        // 筛选
                        if (TextUtils.isEmpty(et_searchkey.getText().toString().trim())) {// 未进行搜索
                            searchParams = new TubanQueryFilter(
                                    mFilterBean
                            );
                        } else {// 进行搜索
                            searchParams = new TubanQueryFilter(
                                    cinfo ,
                                    mFilterBean,
                                    choseRegionList,
                                    et_searchkey.getText().toString().trim(),
                                    searchGroupInfos
                            );
                        }
                        taskList = taskDataManager.selectDatas(
                                cinfo.f_tablename,
                                task_field.get(cinfo),
                                TextUtils.isEmpty(StringUtil.getString(searchParams.whereClause, "null","")) ? extent : (searchParams.whereClause + " and " + extent),
                                searchParams.filterArgs,
                                searchParams.orderClause,
                                " Limit " + LIMIT_NUM / (childConfigTaskInfoList.size() + 1) + " offset 0",
                                strErr);
                    }

                    if (CollectionUtil.isNotEmpty(taskList)) {
                        for (ConfigTaskTuban task : taskList) {
                            // The table name marks a row as a child-table row; drawing, selection
                            // and the detail lookup all branch on it.
                            task.setTablename(cinfo.f_tablename);
                            rel_tubans.add(task);
                        }
                    }
                }
            }
            tubanList = rel_tubans ;
        }
    }

    // 定位到第一个图斑并获取其周围的图斑
    private void getTaskData() {

        // Reloads for a tab, search or data change: sets the filter list from the tab, fetches one
        // matching row and moves the map to zoom 18 on it, then loads the rows inside the new
        // screen extent, main table first and then each chosen child table, into tubanList. No
        // matching row leaves tubanList empty and the map still; a first row without a position
        // leaves only that row.
        if (!isVisible() || null == taskInfo || null == taskDataManager) {
            return ;
        }

        // Tab filters: view_my adds ISMY and drops WDC and XF; with neither view_my nor view_wdc
        // selected, ISMY and WDC are dropped and the rest kept; view_wdc adds WDC and drops ISMY
        // and XF. For example filters [XF] under view_my become [ISMY].
        List<ConfigTaskTuban> taskList = null ;

        // 先处理筛选条件
        if (view_my.isSelected()) {
            if (null != mFilterBean.getFilters()){
                if (!mFilterBean.getFilters().contains(ISMY)){
                    mFilterBean.getFilters().add(ISMY);
                }
                if (mFilterBean.getFilters().contains(WDC)) {
                    mFilterBean.getFilters().remove(WDC);
                }
                if (mFilterBean.getFilters().contains(XF)) {
                    mFilterBean.getFilters().remove(XF);
                }
            } else {
                List<String> rel_filters = new ArrayList<>();
                rel_filters.add(ISMY);
                mFilterBean.setFilters(rel_filters);
            }
        } else if (!view_wdc.isSelected()){
            if (null != mFilterBean.getFilters()){
                if (mFilterBean.getFilters().contains(ISMY)){
                    mFilterBean.getFilters().remove(ISMY);
                }
                if (mFilterBean.getFilters().contains(WDC)) {
                    mFilterBean.getFilters().remove(WDC);
                }
            }
        } else {
            if (null != mFilterBean.getFilters()){
                if (!mFilterBean.getFilters().contains(WDC)){
                    mFilterBean.getFilters().add(WDC);
                }
                if (mFilterBean.getFilters().contains(ISMY)) {
                    mFilterBean.getFilters().remove(ISMY);
                }
                if (mFilterBean.getFilters().contains(XF)) {
                    mFilterBean.getFilters().remove(XF);
                }
            } else {
                List<String> rel_filters = new ArrayList<>();
                rel_filters.add(WDC);
                mFilterBean.setFilters(rel_filters);
            }
        }

        // 先查询一条图斑
        String sql = "select * from " + taskInfo.f_tablename + " Limit 1 offset 0";

        // First-row query: without a filter it is the table's first row; with one it is the first
        // in f_createtime order, newest first under the descending sort set in setData.
        TubanQueryFilter filter = null;
        if (null == mFilterBean) {// 未进行筛选
            this.tubanList = taskDataManager.selectDatas(sql, strErr);
        } else {
            // 进行筛选
            if (TextUtils.isEmpty(et_searchkey.getText().toString().trim())) {// 未进行搜索
                filter = new TubanQueryFilter(mFilterBean);
            } else {// 进行搜索
                filter = new TubanQueryFilter(
                        taskInfo ,
                        mFilterBean,
                        choseRegionList,
                        et_searchkey.getText().toString().trim(),
                        searchGroupInfos) ;
            }

            // Assigned straight to the field, so a redraw started now would see this single row
            // until the extent list replaces it below.
            this.tubanList = taskDataManager.selectDatas(
                    filter.whereClause,
                    filter.filterArgs,
                    filter.orderClause,
                    " Limit 1 offset 0",
                    strErr

            );
        }

        // A null list means the query failed; strErr carries the reason into the toast.
        if (null == this.tubanList) {
            // 查询失败提示
            ThreadUtil.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (isVisible())
                        ToastUtil.showMsgInCenterLong(mContext, "获取数据失败：" + strErr);
                }
            });
            return;
        }

        // No match: tubanList stays empty and the next redraw clears the layers.
        if (this.tubanList.size() == 0) {
            return ;
        }

        // 重定位

        double f_lon = 0 ,f_lat = 0 ;
        int count = 0 ;
        for (TaskField task : this.tubanList.get(0).getTaskFields()) {
            if("f_lon".equals(task.f_fieldname)) {
                f_lon = StringUtil.getDouble(String.valueOf(task.getValue()), 0d);
                count++ ;
            } else if ("f_lat".equals(task.f_fieldname)) {
                f_lat = StringUtil.getDouble(String.valueOf(task.getValue()), 0d);
                count++ ;
            }

            if (count == 2) {
                break;
            }
        }
        // A first row without a position keeps just that row and skips the extent load.
        if (f_lon == 0 || f_lat == 0) {
            return ;
        }
        MapPos mapPosLonLat = new MapPos(f_lon , f_lat);
        if (mApp.is_gcj02) {
            mapPosLonLat = GCJ02Util.gps84ToGcj02(mapPosLonLat);
        }
        // 重新定位到第一个图斑
        ((MainActivity)mContext).getMapView().setZoom(18f, 0);
        ((MainActivity)mContext).getMapView().setFocusPos(PubDef.getPosOnMapFrom84(mProj, mapPosLonLat), 0);

        // 获取到当前屏幕的地图范围
        ScreenPos lowerLeft = new ScreenPos(0, DensityUtil.getScreenHeight(mContext));
        // The extent is read from the view after the map moved onto the first row, so the rows
        // loaded are those around it.
        ScreenPos upperRight = new ScreenPos(DensityUtil.getScreenWidth(mContext), DensityUtil.getStatusBarHeight(mContext));

        MapPos mapPosLowerLeft = PubDef.getPos84FromPosOnMap(mProj, (((MainActivity) mContext).getMapView()).screenToMap(lowerLeft));
        MapPos mapPosUpperRight =  PubDef.getPos84FromPosOnMap(mProj, (((MainActivity) mContext).getMapView()).screenToMap(upperRight));

        // 国测局地图得转84
        if (mApp.is_gcj02) {
            mapPosLowerLeft = GCJ02Util.gcj02ToGps84(mapPosLowerLeft);
            mapPosUpperRight = GCJ02Util.gcj02ToGps84(mapPosUpperRight);
        }

        taskList = null ;
        List<ConfigTaskTuban> rel_tubans = null ;

        String extent = " f_lon < " + mapPosUpperRight.getX() +
                " and f_lon > " + mapPosLowerLeft.getX() +
                " and f_lat < " + mapPosUpperRight.getY() +
                " and f_lat > " + mapPosLowerLeft.getY() ;

        if (null == mFilterBean) {// 未进行筛选
            taskList = taskDataManager.selectDatas(
                    "select * from " + taskInfo.f_tablename + " where " + extent + " Limit "
                            + LIMIT_NUM / (childConfigTaskInfoList.size() + 1) + " offset 0",
                    strErr
            );
            rel_tubans = taskList ;
        } else {
            // filter is set whenever mFilterBean is, so every filtered load takes this branch.
            if (filter != null){
                String sqlWhere;
                if (TextUtils.isEmpty(StringUtil.getString(filter.whereClause, "null", ""))){
                    sqlWhere=extent;
                }else{
                    sqlWhere= filter.whereClause + " and " + extent;
                }

                // The main-table rows go straight into rel_tubans, which the child rows are then
                // appended to.
                rel_tubans = taskDataManager.selectDatas(
                        sqlWhere,
                        filter.filterArgs,
                        filter.orderClause,
                        " Limit " + LIMIT_NUM / (childConfigTaskInfoList.size() + 1) + " offset 0", strErr);
            }

        }

        // 子图
        if (CollectionUtil.isNotEmpty(childConfigTaskInfoList)) {
            for (ConfigTaskInfo cinfo: childConfigTaskInfoList) {
                if (!cinfo.isChosen()){
                    continue;
                }
                taskList = null ;

                if (null == mFilterBean) {// 未进行筛选
                    taskList = taskDataManager.selectDatas(
                            "select * from " + cinfo.f_tablename + " where " + extent + " Limit "
                                    + LIMIT_NUM / (childConfigTaskInfoList.size() + 1) + " offset 0",
                            task_field.get(cinfo),
                            strErr
                    );
                } else {// 进行筛选
                    TubanQueryFilter searchParams = null ;
                    if (TextUtils.isEmpty(et_searchkey.getText().toString().trim())) {// 未进行搜索
                        searchParams = new TubanQueryFilter(
                                mFilterBean
                        );
                    } else {// 进行搜索
                        searchParams = new TubanQueryFilter(
                                cinfo ,
                                mFilterBean,
                                choseRegionList,
                                et_searchkey.getText().toString().trim(),
                                searchGroupInfos
                        );
                    }
                    String sqlWhere;
                    if (TextUtils.isEmpty(StringUtil.getString(searchParams.whereClause, "null", ""))){
                        sqlWhere=extent;
                    }else{
                        sqlWhere= searchParams.whereClause + " and " + extent;
                    }
                    taskList = taskDataManager.selectDatas(
                            cinfo.f_tablename,
                            task_field.get(cinfo),
                            sqlWhere,
                            searchParams.filterArgs,
                            searchParams.orderClause,
                            " Limit " + LIMIT_NUM / (childConfigTaskInfoList.size() + 1) + " offset 0",
                            strErr);
                }

                if (CollectionUtil.isNotEmpty(taskList)) {
                    for (ConfigTaskTuban task : taskList) {
                        task.setTablename(cinfo.f_tablename);
                        rel_tubans.add(task);
                    }
                }
            }

        }
        this.tubanList = rel_tubans ;
    }

    /**
     * Registers each of the three receivers once; a receiver already set is left alone, and
     * unregistBroadcast nulls them so the next initUI registers them again. task.uploaded and
     * task.change are registered as not exported through ContextCompat, gps.count through the
     * plain Context call.
     */
    private void initBroadcast() {
        if (mUploadBroadcastReceiver == null) {
            mUploadBroadcastReceiver = new TaskRefreshAltReceiver();
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("task.uploaded");
            ContextCompat.registerReceiver(mContext, mUploadBroadcastReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        }

        if (mAddBroadcastReceiver == null) {
            mAddBroadcastReceiver = new AddBizReceiver();
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("task.change");
            ContextCompat.registerReceiver(mContext, mAddBroadcastReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        }
        if (mGpsStatusBroadcast == null) {
            mGpsStatusBroadcast = new GpsStatusReceiver();
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("gps.count");
            mContext.registerReceiver(mGpsStatusBroadcast, intentFilter);
        }
    }

    /**
     * Collects every other table in the task's database as a child table, all chosen at first,
     * with its fields, a stroke color and a polygon style by position, then fills the legend list;
     * with no other table the legend is hidden. dbPath must already point at the task's database,
     * as setData arranges before calling this.
     */
    private void initChildTaskInfo(ConfigTaskInfo taskInfo){
        childConfigTaskInfoList.clear();
        task_field.clear();
        childConfigTaskInfoMap.clear();
        colorMap.clear();
        polygonStyleMap.clear();
        ConfigTaskDao dao = new ConfigTaskHelper(dbPath);
        List<ConfigTaskInfo> taskInfos = dao.getAllConfigTaskInfos(ConfigTaskInfo.class);

        for (ConfigTaskInfo taskInfo1 : taskInfos) {
            // The parameter shadows the field; the main table is recognised by its name and left
            // out.
            if(!taskInfo.f_tablename.equals(taskInfo1.f_tablename)){//排除本身
                taskInfo1.setChosen(true);
                childConfigTaskInfoList.add(taskInfo1);
            }
        }
        if(CollectionUtil.isNotEmpty(childConfigTaskInfoList)){

            for (int i = 0; i < childConfigTaskInfoList.size(); i++) {
                ConfigTaskInfo taskInfo1 = childConfigTaskInfoList.get(i);
                List<TaskField> taskFields = dao.getTaskFieldsByTableName(TaskField.class, taskInfo1.f_tablename);
                task_field.put(taskInfo1,taskFields);
                childConfigTaskInfoMap.put(taskInfo1.f_tablename,taskInfo1);

                PolygonStyleBuilder polygonStyleBuilder = new PolygonStyleBuilder();
                polygonStyleBuilder.setColor(new Color(fillColor));
                LineStyleBuilder lineStyleBuilder = new LineStyleBuilder();
                lineStyleBuilder.setWidth(2f);
                // (i + 4) % 4 equals i % 4 for these non-negative indexes: the sixth table, index
                // 5, gets colorVal[1].
                lineStyleBuilder.setColor(new Color(colorVal[(i + colorVal.length) % colorVal.length]));
                polygonStyleBuilder.setLineStyle(lineStyleBuilder.buildStyle());
                PolygonStyle strokeStyle = polygonStyleBuilder.buildStyle();
                polygonStyleMap.put(taskInfo1.f_tablename,strokeStyle);
                colorMap.put(taskInfo1.f_tablename,colorVal[(i + colorVal.length) % colorVal.length]);
            }

            styleRecycler.setLayoutManager(new LinearLayoutManager(mContext));
            styleRecycler.setVisibility(View.VISIBLE);
            // Legend rows show each child table's name and swatch; a tap toggles whether that
            // table is queried and reloads the current screen.
            styleAdapter = new com.wenld.multitypeadapter.CommonAdapter<ConfigTaskInfo>(mContext, ConfigTaskInfo.class, R.layout.item_layer_style) {
                @Override
                protected void convert(ItemViewHolder holder, ConfigTaskInfo info, int position) {
                    ImageView selectIcon = (ImageView) holder.getView(R.id.iv_select);
                    TextView tvName = (TextView) holder.getView(R.id.tv_name);
                    View viewStyle = holder.getView(R.id.view_style);
                    selectIcon.setImageResource(info.isChosen() ? R.drawable.icon_select_yes : R.drawable.icon_select_no);
                    tvName.setText(info.f_bizname);
                    viewStyle.setBackgroundResource(drawableVal[(position + drawableVal.length) % drawableVal.length]);
                    holder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            info.setChosen(!info.isChosen());
                            selectIcon.setImageResource(info.isChosen() ? R.drawable.icon_select_yes : R.drawable.icon_select_no);
                            refreshOnMapMoved();
                            // Blocks the map-moved refresh until the next ACTION_UP.
                            isTouchMap = true;
                        }
                    });
                }
            };
            styleAdapter.setItems(childConfigTaskInfoList);
            styleRecycler.setAdapter(styleAdapter);
        }else{
            styleRecycler.setVisibility(View.GONE);
        }

    }

    /**
     * Wires the screen's buttons. Tab and search buttons reload on a worker thread with
     * getTaskData then addOverlays in that order, so the redraw reads the reloaded list.
     */
    private void initClick() {
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backBtnClick();
            }
        });
        view_title_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backBtnClick();
            }
        });
        // 搜索
        tv_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A search switches to the all tab first, so ISMY and WDC are cleared from the
                // filters before the search runs.
                view_all.setSelected(true);
                view_wdc.setSelected(false);
                view_my.setSelected(false);
                searchByName();
            }
        });
        et_searchkey.setOnClearListener(new GwEditText.OnClearListener() {
            @Override
            public void OnClear() {
                searchByName();
            }
        });
        // The all tab keeps the search text, whereas view_wdc and view_my clear it.
        view_all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                view_all.setSelected(true);
                view_wdc.setSelected(false);
                view_my.setSelected(false);
                ThreadUtil.runOnSubThreadC(new Runnable() {
                    @Override
                    public void run() {
                        getTaskData();
                        addOverlays();
                    }
                });

            }
        });
        view_wdc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                view_all.setSelected(false);
                view_wdc.setSelected(true);
                view_my.setSelected(false);
                et_searchkey.setText("");
                ThreadUtil.runOnSubThreadC(new Runnable() {
                    @Override
                    public void run() {
                        getTaskData();
                        addOverlays();
                    }
                });
            }
        });
        view_my.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                view_all.setSelected(false);
                view_wdc.setSelected(false);
                view_my.setSelected(true);
                et_searchkey.setText("");
                ThreadUtil.runOnSubThreadC(new Runnable() {
                    @Override
                    public void run() {
                        getTaskData();
                        addOverlays();
                    }
                });
            }
        });

        iv_layer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPopLayer(v);
            }
        });
        view_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // zjd tasks start with an empty f_tbbh; other tasks get a random UUID as theirs.
                addTuban("zjd".equals(taskInfo.f_remark)?"":UUID.randomUUID().toString());
            }
        });
        view_upload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The upload screen gets the task, a tuban wrapping the task's field list, and
                // getFilterSql's condition.
                Intent intent = new Intent(mContext, ConfigTaskUploadActivity.class);
                intent.putExtra("taskInfo", taskInfo);
                ConfigTaskTuban taskTuban = new ConfigTaskTuban();
                taskTuban.setTaskFields(taskFields);
                intent.putExtra("taskTuban", taskTuban);
                intent.putExtra("filterSql",getFilterSql());
                mContext.startActivity(intent);
            }
        });
        iv_locate_center.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Fits the map to the centers of all loaded tubans as MapUtil.getCenterPoint
                // computes them; nothing happens when none has a center.
                ArrayList<GeoPoint> pointArrayList = new ArrayList<>();
                if(tubanList!=null&&tubanList.size()>0) {
                    for (int i = 0; i < tubanList.size(); i++) {
                        GeoPoint centerPoint = MapUtil.getCenterPoint(tubanList.get(i));
                        if(centerPoint!=null){
                            pointArrayList.add(centerPoint);
                        }
                    }
                }
                if(CollectionUtil.isNotEmpty(pointArrayList)){
                    zoomToBound(pointArrayList);
                }
            }
        });

        snap_detail_iv_locate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                locate(true);
            }
        });

        // 切换面图层显示
        iv_polygon_switch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Turning the switch on fetches afresh; turning it off clears and drops
                // m_vdsPolygon1.
                showPolygon = !showPolygon;
                if (showPolygon) {
                    iv_polygon_switch.setBackgroundResource(R.mipmap.icon_polygon_open);
                    getNetPolygons();
                } else {
                    iv_polygon_switch.setBackgroundResource(R.mipmap.icon_polygon_close);
                    if (m_vdsPolygon1 != null) {
                        m_vdsPolygon1.clear();
                        m_vdsPolygon1 = null;
                    }
                }
            }
        });
        iv_manage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This button only enters manage mode; backBtnClick is what leaves it.
                if (!isManage) {
                    isManage = true;
                    refreshManageView(true);
                }
            }
        });
        configTaskListManageReceive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                receiveTuben();
            }
        });
        configTaskListManageDel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                delChosenTuban();
            }
        });
        configTaskListManageUav.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                uavChosenTuban();
            }
        });
        iv_tips_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                view__choose_tips.setVisibility(View.GONE);
            }
        });
        ivMerge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // First press enters manage mode as a merge: the title changes, the tip and manage
                // bar are hidden, and a dialog explains the picking order. Later presses while in
                // manage mode run checkMerge.
                if (!isManage) {
                    isManage = true;
                    refreshManageView(true);
                    tv_title.setText("合并操作");
                    view__choose_tips.setVisibility(View.GONE);
                    configTaskListManageLayout.setVisibility(View.GONE);
                    SimpleMessageDialog simpleMessageDialog = new SimpleMessageDialog(mContext,"请先选择合并后主图斑信息，再选择次图斑信息",null,2);
                    simpleMessageDialog.setButtonTexts(null,"确认");
                    simpleMessageDialog.setListener(new SimpleMessageDialog.SimpleDialogListener() {
                        @Override
                        public void onPositiveClick(SimpleMessageDialog dialog) {
                            dialog.dismiss();
                        }

                        @Override
                        public void onNegativeClick(SimpleMessageDialog dialog) {
                            dialog.dismiss();
                        }
                    });
                    simpleMessageDialog.show();
                    simpleMessageDialog.setWidthRatio(0.85);
                }else{
                    checkMerge();
                }
            }
        });
    }

    /**
     * Style for getNetPolygons labels: red, 4 dp, hidden where they overlap other labels.
     */
    private void initGeometryStyle() {
        TextStyleBuilder builder1 = new TextStyleBuilder();
        builder1.setFontSize(DensityUtil.dip2px(mContext, 4f));
        builder1.setStrokeWidth(DensityUtil.dip2px(mContext, 0.1f));
        builder1.setStrokeColor(new Color(0xFFFF0000));
        builder1.setColor(new Color(0xFFFF0000));
        builder1.setHideIfOverlapped(true);
        textStyle1 = builder1.buildStyle();
    }

    /**
     * Reloads counts, data and overlays on one worker thread in that order. It returns early only
     * when both taskInfo and taskFields are null.
     */
    private void initDatas() {
        if (taskInfo == null && taskFields == null) {
            return;
        }
        ThreadUtil.runOnSubThreadC(new Runnable() {
            @Override
            public void run() {
                refreshNum();
                getTaskData();
                addOverlays();
            }
        });
    }

    /**
     * Builds the tuban styles, creates the three sources with KD-tree indexes and their layers,
     * adds them to the map in polygon, text, line order, and installs the click, touch and
     * map-moved listeners. Polygon and label clicks feed mClickedIds; line clicks collect nothing.
     */
    private void initLayer(){
        centetBuilder = new MarkerStyleBuilder();
        centetBuilder.setBitmap(PubDef.resIdToGwBitmap(mContext,R.drawable.icon_red_star));
        centetBuilder.setScaleWithDPI(true);
        centetBuilder.setSize(18f);
        centetBuilder.setAnchorPoint(0,0);

        PolygonStyleBuilder polygonStyleBuilder = new PolygonStyleBuilder();
        polygonStyleBuilder.setColor(new Color(fillColor));

        LineStyleBuilder lineStyleBuilder = new LineStyleBuilder();
        lineStyleBuilder.setWidth(2.0f);
        lineStyleBuilder.setColor(new Color(redstorkColor));

        polygonStyleBuilder.setLineStyle(lineStyleBuilder.buildStyle());
        redStyle = polygonStyleBuilder.buildStyle();

        PolygonStyleBuilder polygonStyleBuilder1 = new PolygonStyleBuilder();
        polygonStyleBuilder1.setColor(new Color(fillColor));

        LineStyleBuilder lineStyleBuilder1 = new LineStyleBuilder();
        lineStyleBuilder1.setWidth(2.0f);
        lineStyleBuilder1.setColor(new Color(yellowStorkColor));
        polygonStyleBuilder1.setLineStyle(lineStyleBuilder1.buildStyle());
        yellowStyle = polygonStyleBuilder1.buildStyle();

        PolygonStyleBuilder polygonStyleBuilder2 = new PolygonStyleBuilder();
        polygonStyleBuilder2.setColor(new Color(blueFillColor));

        LineStyleBuilder lineStyleBuilder2 = new LineStyleBuilder();
        lineStyleBuilder2.setWidth(2.0f);
        lineStyleBuilder2.setColor(new Color(blueStorkColor));
        polygonStyleBuilder2.setLineStyle(lineStyleBuilder2.buildStyle());
        chosenStyle = polygonStyleBuilder2.buildStyle();

        m_vdsPolygon = new LocalVectorDataSource(mProj, LocalSpatialIndexType.LOCAL_SPATIAL_INDEX_TYPE_KDTREE);
        m_vdsText = new LocalVectorDataSource(mProj, LocalSpatialIndexType.LOCAL_SPATIAL_INDEX_TYPE_KDTREE);
        m_vdsLine = new LocalVectorDataSource(mProj, LocalSpatialIndexType.LOCAL_SPATIAL_INDEX_TYPE_KDTREE);

        m_layerPolygon = new VectorLayer(m_vdsPolygon);
        m_layerText = new VectorLayer(m_vdsText);
        m_layerLine = new VectorLayer(m_vdsLine);

        ((MainActivity)mContext).getMapView().getLayers().add(m_layerPolygon);
        ((MainActivity)mContext).getMapView().getLayers().add(m_layerText);
        ((MainActivity)mContext).getMapView().getLayers().add(m_layerLine);

        m_layerPolygon.setVectorElementEventListener(new VectorElementEventListener() {
            @Override
            public boolean onVectorElementClicked(VectorElementClickInfo vectorElementClickInfo) {
                // Each hit element reports its f_id; a tuban's polygon and label give the same id,
                // which is added once.
                String id = vectorElementClickInfo.getVectorElement().getMetaDataElement("GRALLER_KEY").getString();
                if(!TextUtils.isEmpty(id) && !mClickedIds.contains(id)){
                    mClickedIds.add(id);
                }

                // Only the last element of a multi-hit click posts the message, so the handler
                // sees every id of that click.
                if(!vectorElementClickInfo.haveMoreSelected()){
                    mHandler.sendEmptyMessage(POLYGON_CLICK);
                }

                // The return value follows the posting: true for the last hit element, false while
                // more are selected.
                return !vectorElementClickInfo.haveMoreSelected();
            }
        });

        m_layerText.setVectorElementEventListener(new VectorElementEventListener() {
            @Override
            public boolean onVectorElementClicked(VectorElementClickInfo vectorElementClickInfo) {
                String id = vectorElementClickInfo.getVectorElement().getMetaDataElement("GRALLER_KEY").getString();
                if(!TextUtils.isEmpty(id) && !mClickedIds.contains(id)){
                    mClickedIds.add(id);
                }


                if(!vectorElementClickInfo.haveMoreSelected()){
                    mHandler.sendEmptyMessage(POLYGON_CLICK);
                }

                return !vectorElementClickInfo.haveMoreSelected();
            }
        });


        m_layerLine.setVectorElementEventListener(new VectorElementEventListener() {
            @Override
            public boolean onVectorElementClicked(VectorElementClickInfo vectorElementClickInfo) {
                // Lines carry no id, so clicking one never opens a record.
                return false;
            }
        });


        ((MainActivity)mContext).getMapView().setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // The listener returns false so the map view still handles the touch; ACTION_UP
                // reopens the gate for the next map-moved refresh.
                if(motionEvent.getAction() == MotionEvent.ACTION_UP){
                    isTouchMap = false;
                }

                Log.i("haha", "onTouch: " + motionEvent.getAction() +", "+ isTouchMap);
                return false;
            }
        });

        ((MainActivity)mContext).getMapView().setMapEventListener(new MapEventListener(){
            @Override
            public void onMapMoved() {
                super.onMapMoved();
                // The first moved event after a touch ends refreshes; the rest are ignored until
                // the next ACTION_UP.
                if(!isTouchMap) {
                    refreshOnMapMoved();
                    isTouchMap = true;
                }
            }
        });
    }

    /**
     * Marks the current base map in the popup: map type 2 is lsVector, 1 lsImage, 4
     * lsOfflineImage, 6 lsGoogle and 7 lsGoogleStreet. Each entry switches the map and closes the
     * popup, and the tuban overlays are redrawn only when the switch crosses between the lsGoogle
     * and lsGoogleStreet pair and the other three: lsImage to lsGoogle redraws, lsGoogle to
     * lsGoogleStreet does not.
     */
    private void initLayerSwitch(PopupWindow window,View pop) {
        RelativeLayout lsVector = pop.findViewById(R.id.layerSwitch_vector);
        RelativeLayout lsImage = pop.findViewById(R.id.layerSwitch_image);
        RelativeLayout lsOfflineImage = pop.findViewById(R.id.layerSwitch_offline_image);
        RelativeLayout lsGoogle = pop.findViewById(R.id.layerSwitch_google);
        RelativeLayout lsGoogleStreet = pop.findViewById(R.id.layerSwitch_google_street);
        ImageView iv_showWp = pop.findViewById(R.id.user_showwp_switch);

        if(((MainActivity)mContext).getMapType() == 2){
            lsVector.setSelected(true);
            lsImage.setSelected(false);
            lsOfflineImage.setSelected(false);
            lsGoogle.setSelected(false);
            lsGoogleStreet.setSelected(false);
        } else if(((MainActivity)mContext).getMapType() == 1){
            lsVector.setSelected(false);
            lsImage.setSelected(true);
            lsOfflineImage.setSelected(false);
            lsGoogle.setSelected(false);
            lsGoogleStreet.setSelected(false);
        }else if(((MainActivity)mContext).getMapType()==4) {
            lsVector.setSelected(false);
            lsImage.setSelected(false);
            lsOfflineImage.setSelected(true);
            lsGoogle.setSelected(false);
            lsGoogleStreet.setSelected(false);
        }else if(((MainActivity)mContext).getMapType()==6) {
            lsVector.setSelected(false);
            lsImage.setSelected(false);
            lsOfflineImage.setSelected(false);
            lsGoogle.setSelected(true);
            lsGoogleStreet.setSelected(false);
        }else if(((MainActivity)mContext).getMapType()==7) {
            lsVector.setSelected(false);
            lsImage.setSelected(false);
            lsOfflineImage.setSelected(false);
            lsGoogle.setSelected(false);
            lsGoogleStreet.setSelected(true);
        }

        lsVector.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // isFromGoogle turns true when the previous selection was in the lsGoogle pair.
                boolean isFromGoogle = false;
                if(lsGoogle.isSelected() || lsGoogleStreet.isSelected()){
                    isFromGoogle = true;
                }
                lsVector.setSelected(true);
                lsImage.setSelected(false);
                lsOfflineImage.setSelected(false);
                lsGoogle.setSelected(false);
                lsGoogleStreet.setSelected(false);
                ((MainActivity) mContext).switchToVecMap();
                window.dismiss();

                if(isFromGoogle){
                    ThreadUtil.runOnSubThreadC(new Runnable() {
                        @Override
                        public void run() {
                            addOverlays();
                        }
                    });
                }
            }
        });
        lsImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                boolean isFromGoogle = false;
                if(lsGoogle.isSelected() || lsGoogleStreet.isSelected()){
                    isFromGoogle = true;
                }
                lsVector.setSelected(false);
                lsImage.setSelected(true);
                lsOfflineImage.setSelected(false);
                lsGoogle.setSelected(false);
                lsGoogleStreet.setSelected(false);
                ((MainActivity) mContext).showOnlineMap();
                window.dismiss();

                if(isFromGoogle){
                    ThreadUtil.runOnSubThreadC(new Runnable() {
                        @Override
                        public void run() {
                            addOverlays();
                        }
                    });
                }
            }
        });
        lsOfflineImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                boolean isFromGoogle = false;
                if(lsGoogle.isSelected() || lsGoogleStreet.isSelected()){
                    isFromGoogle = true;
                }
                lsVector.setSelected(false);
                lsImage.setSelected(false);
                lsOfflineImage.setSelected(true);
                lsGoogle.setSelected(false);
                lsGoogleStreet.setSelected(false);
                ((MainActivity) mContext).switchToOfflineTdtMap();
                window.dismiss();

                if(isFromGoogle){
                    ThreadUtil.runOnSubThreadC(new Runnable() {
                        @Override
                        public void run() {
                            addOverlays();
                        }
                    });
                }
            }
        });

        lsGoogle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Here the flag starts true and turns false when the previous selection was
                // already in the pair.
                boolean isFromGoogle = true;
                if(lsGoogle.isSelected() || lsGoogleStreet.isSelected()){
                    isFromGoogle = false;
                }
                lsVector.setSelected(false);
                lsImage.setSelected(false);
                lsOfflineImage.setSelected(false);
                lsGoogle.setSelected(true);
                lsGoogleStreet.setSelected(false);
                ((MainActivity) mContext).showGoogleMapImage();
                window.dismiss();

                if(isFromGoogle){
                    ThreadUtil.runOnSubThreadC(new Runnable() {
                        @Override
                        public void run() {
                            addOverlays();
                        }
                    });
                }
            }
        });

        lsGoogleStreet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                boolean isFromGoogle = true;
                if(lsGoogle.isSelected() || lsGoogleStreet.isSelected()){
                    isFromGoogle = false;
                }

                lsVector.setSelected(false);
                lsImage.setSelected(false);
                lsOfflineImage.setSelected(false);
                lsGoogle.setSelected(false);
                lsGoogleStreet.setSelected(true);
                ((MainActivity) mContext).showGoogleMapStreet();
                window.dismiss();

                if(isFromGoogle){
                    ThreadUtil.runOnSubThreadC(new Runnable() {
                        @Override
                        public void run() {
                            addOverlays();
                        }
                    });
                }
            }
        });
    }

    /**
     * Inflates the layout and binds its views with the all tab selected and view_wdc hidden, then
     * wires clicks, builds and adds the map layers and registers receivers. addLayout calls it
     * only while the layout is null, which is at first show and after destroyLayout.
     */
    private void initUI() {
        mDailyTaskTbMapLayout = (ViewGroup) mInflater.inflate(R.layout.daily_task_tb_map_layout, null);

        topView = mDailyTaskTbMapLayout.findViewById(R.id.task_map_top);
        backView = mDailyTaskTbMapLayout.findViewById(R.id.title_back);
        tv_title = mDailyTaskTbMapLayout.findViewById(R.id.title_tv);

        view_title_right = mDailyTaskTbMapLayout.findViewById(R.id.title_right);
        tv_title_right = mDailyTaskTbMapLayout.findViewById(R.id.title_tv_map_list);
        iv_title_right = mDailyTaskTbMapLayout.findViewById(R.id.title_iv_map_list);
        tv_title_right.setText("列表");
        iv_title_right.setImageResource(R.drawable.icon_task_list);
        tv_title_right.setVisibility(View.VISIBLE);
        iv_title_right.setVisibility(View.VISIBLE);

        view_search = mDailyTaskTbMapLayout.findViewById(R.id.view_search);
        et_searchkey = (GwEditText) mDailyTaskTbMapLayout.findViewById(R.id.task_tb_map_et_key);
        tv_search = (TextView) mDailyTaskTbMapLayout.findViewById(R.id.task_tb_map_tv_search);

        iv_locate_center = (ImageView) mDailyTaskTbMapLayout.findViewById(R.id.iv_locate_center);
        snap_detail_iv_locate = (ImageView) mDailyTaskTbMapLayout.findViewById(R.id.snap_detail_iv_locate);
        iv_polygon_switch = (ImageView) mDailyTaskTbMapLayout.findViewById(R.id.iv_polygon_switch);
        iv_manage = (ImageView) mDailyTaskTbMapLayout.findViewById(R.id.iv_manage);

        view_filter_dc_state = mDailyTaskTbMapLayout.findViewById(R.id.filter_dc_state);
        view_all = mDailyTaskTbMapLayout.findViewById(R.id.task_map_all);
        tv_all_num = (TextView) mDailyTaskTbMapLayout.findViewById(R.id.task_map_all_num);
        view_wdc = mDailyTaskTbMapLayout.findViewById(R.id.task_map_wdc);
        tv_wdc_num = (TextView) mDailyTaskTbMapLayout.findViewById(R.id.task_map_wdc_num);
        view_my = mDailyTaskTbMapLayout.findViewById(R.id.task_map_my);
        tv_my_num = (TextView) mDailyTaskTbMapLayout.findViewById(R.id.task_map_my_num);
        view_wdc.setVisibility(View.GONE);
        view_my.setVisibility(View.VISIBLE);
        view_all.setSelected(true);
        view_wdc.setSelected(false);
        view_my.setSelected(false);

        iv_layer = (ImageView) mDailyTaskTbMapLayout.findViewById(R.id.task_map_iv_layer);

        gps_status_iv = (ImageView) mDailyTaskTbMapLayout.findViewById(R.id.gps_status_iv);
        gps_status_tv = (TextView) mDailyTaskTbMapLayout.findViewById(R.id.gps_status_tv);

        configTaskListBottomLayout = mDailyTaskTbMapLayout.findViewById(R.id.task_tb_list_bottom_layout);

        view_add = mDailyTaskTbMapLayout.findViewById(R.id.task_map_add);
        tv_add = mDailyTaskTbMapLayout.findViewById(R.id.task_tb_list_bottom_add_tv);
        view_upload = mDailyTaskTbMapLayout.findViewById(R.id.task_map_upload);
        view_new_msg = mDailyTaskTbMapLayout.findViewById(R.id.task_map_new_msg_tv);
        tv_submit = (TextView) mDailyTaskTbMapLayout.findViewById(R.id.task__map_submit_tv);
        configTaskListManageLayout = mDailyTaskTbMapLayout.findViewById(R.id.task_tb_list_manage_layout);
        configTaskListManageReceive = (LinearLayout) mDailyTaskTbMapLayout.findViewById(R.id.task_tb_list_manage_receive);
        configTaskListManageDel = (LinearLayout) mDailyTaskTbMapLayout.findViewById(R.id.task_tb_list_manage_del);
        configTaskListManageUav = (LinearLayout) mDailyTaskTbMapLayout.findViewById(R.id.task_tb_list_manage_uav);

        view__choose_tips = mDailyTaskTbMapLayout.findViewById(R.id.view__choose_tips);
        iv_tips_close = (ImageView) mDailyTaskTbMapLayout.findViewById(R.id.iv_tips_close);

        styleRecycler = (RecyclerView) mDailyTaskTbMapLayout.findViewById(R.id.recycler_layer_style);

        ivMerge = mDailyTaskTbMapLayout.findViewById(R.id.iv_merge);
        initClick();
        initLayer();
        initBroadcast();
        // A disposed or missing CompositeDisposable is replaced so this inflate has a live one;
        // destroyLayout disposes it.
        if(compositeDisposable == null || compositeDisposable.isDisposed())
            compositeDisposable = new CompositeDisposable();


    }

    /**
     * Checks the location state and may move the map to the user. Warn type 3 returns false; type
     * 1 shows a toast when isShowTag is set and carries on. If the map center is within 10 E6
     * units of lastLoca on both axes, the map is left alone; otherwise it zooms to level 16 around
     * the current point. Both of those cases return true.
     */
    private boolean locate(boolean isShowTag) {
        if (myLocationOverlay == null)
            myLocationOverlay = mApp.getMyLocationOverlay();
        AtomicInteger locWarnType = new AtomicInteger();
        LocationStateUpdater.updateLocationState(myLocationOverlay, Common.IS_LOCATE_BY_CELL, mApp.getGaodeLocation(), 60000L, mApp.getGaodedLocationTime(), 200, locWarnType);
        Log.i("setLocate", "locWarnType:" + locWarnType);
        if (locWarnType.get() == 3) {
            if (isShowTag)
                ToastUtil.showMsg(mContext, "暂未定位到您的位置");
            return false;
        } else if (locWarnType.get() == 1) {
            if (isShowTag)
                ToastUtil.showMsg(mContext, "未获取到最新位置，请在开阔处重新定位！");
        }
        MapPos mapPos = ((MainActivity) mContext).getMapView().getFocusPos();
        GeoPoint mapCenter = PubDef.getGeoPointFromPosOnMap(mProj, mapPos);
        // On the first call lastLoca is null, the map zooms, and the center stored is the one read
        // before zooming.
        if(lastLoca != null) {
            // A last center at latitude 36000000 and a current one at 36000008, with longitudes as
            // close, is within 10, so nothing moves.
            if (Math.abs(lastLoca.getLongitudeE6() - mapCenter.getLongitudeE6()) <= 10 && Math.abs(lastLoca.getLatitudeE6() - mapCenter.getLatitudeE6()) <= 10) {
                return true;
            } else {
                zoomToCenter(myLocationOverlay.getCurrentPoint(), 16F);
                mapPos = ((MainActivity) mContext).getMapView().getFocusPos();
                mapCenter = PubDef.getGeoPointFromPosOnMap(mProj, mapPos);
            }
        }else{
            zoomToCenter(myLocationOverlay.getCurrentPoint(), 16F);
        }
        lastLoca = mapCenter;
        return true;
    }

    /**
     * 合并图斑
     */
    private String mergeShape(List<ConfigTaskTuban> chosenTubanList) {
        // Returns the union of the chosen tubans' fshape WKT, or null when a shape cannot be read
        // or none is set.
        WKTReader wktReader = new WKTReader();
        GeometryFactory factory = new GeometryFactory();
        ArrayList<Geometry> geometriesList = new ArrayList<Geometry>();
        Geometry geometry = null;
        try {
            for (ConfigTaskTuban tb : chosenTubanList) {
                for (TaskField field : tb.getTaskFields()) {
                    if (BaseField.fshape.equals(field.f_fieldname)) {
                        String shape = String.valueOf(field.getValue());
                        if (TextUtils.isEmpty(shape) || "null".equalsIgnoreCase(shape)) {
                            continue;
                        }
                        // One WKTReader parses every shape; the field loop does not stop early, so
                        // a tuban with several fshape fields adds each of them.
                        geometry = wktReader.read(shape);
                        geometriesList.add(geometry);
                    }
                }
            }
        } catch (ParseException e) {
            // One bad WKT fails the whole merge, so no tuban is deleted with its area left out.
            e.printStackTrace();
            return null;
        }

        if (CollectionUtil.isNotEmpty(geometriesList)) {
            // All shapes go into one collection so that a single union() call dissolves shared
            // borders between neighbouring tubans. A lone shape comes back as itself, not as a
            // collection.
            Geometry geocll = factory.buildGeometry(geometriesList);
            Geometry union = geocll.union();
            return union.toString();
        }
        return null;
    }

    /**
     * 合并图斑
     */
    private void mergeTuaben(List<ConfigTaskTuban> chosenTubanList) {
        // Merges the chosen tubans into a new record: the first tuban's fields are copied with the
        // union of all shapes, a new f_id, position and area, and the copy is inserted and given
        // copies of the first tuban's media. Every chosen tuban is then updated and all but the
        // first deleted with their dependants; the screen reloads, leaves manage mode and opens
        // the new record. A failed union or insert shows a toast and changes no table rows.
        if (CollectionUtil.isEmpty(chosenTubanList)) {
            return;
        }
        // Fids of every merged-away tuban are appended to the saved deleteTbIds list: a stored a
        // plus a merge of m, x, y saves a,x,y.
        mergeIds= (String) SharedPrefrencesUtil.getData(mContext,"user","deleteTbIds","");
        String shape = mergeShape(chosenTubanList);
        // Only this merge's tubans are deleted, not those of an earlier merge that failed.
        deleteFids.clear();
        for (int i = 0; i < chosenTubanList.size(); i++) {
            // Index 0 is the record the merge keeps and copies from.
            if (i != 0) {
                deleteFids.add(chosenTubanList.get(i).getFid());
                mergeIds=TextUtils.isEmpty(mergeIds)?chosenTubanList.get(i).getFid():(mergeIds+","+chosenTubanList.get(i).getFid());
            }
        }
        SharedPrefrencesUtil.saveData(mContext,"user","deleteTbIds",mergeIds);
        // An empty or null union, from unreadable or missing shapes, ends with the toast below.
        if (!TextUtils.isEmpty(shape)) {
            ConfigTaskTuban m_TaskTuban = copyTaskFiled(chosenTubanList.get(0), shape);
            // copyTaskFiled returns a new object in every case, so only a failed insert reaches
            // the else branch.
            if (m_TaskTuban != null && taskDataManager.insertData(m_TaskTuban, strErr)) {
                String f_id = null;
                for (TaskField field : chosenTubanList.get(0).getTaskFields()) {
                    if ("f_id".equals(field.f_fieldname)) {
                        f_id = String.valueOf(field.value);
                        break;
                    }
                }
                //将第一个图斑的媒体复制到合并后的图斑
                List<Media> mediaS = taskDataManager.selectMedias("f_galleryid = ?", new String[]{f_id}, null, null, strErr);
                // Media whose f_galleryid is the first tuban's f_id are duplicated with fresh ids
                // pointing at the new record; the originals stay with the first tuban.
                if (CollectionUtil.isNotEmpty(mediaS)) {
                    String mergeFid = null;
                    for (TaskField field : m_TaskTuban.getTaskFields()) {
                        if ("f_id".equals(field.f_fieldname)) {
                            mergeFid = String.valueOf(field.value);
                            break;
                        }
                    }
                    if (!TextUtils.isEmpty(mergeFid)) {
                        for (Media media : mediaS) {
                            media.setId(UUID.randomUUID().toString());
                            media.setGalleryOrDailyTaskId(mergeFid);
                            taskDataManager.insertMedia(media, strErr);
                        }
                    }
                }
                // Each chosen tuban gets the field whose alias is 已分割 set to 2 and f_status set to
                // 2, and is saved by its own f_id; the scan stops once all three fields are seen.
                for (ConfigTaskTuban bean : chosenTubanList) {
                    String f_id_1 = "";
                    int i = 0;
                    for (TaskField field : bean.getTaskFields()) {
                        if ("已分割".equals(field.f_alias)) {
                            field.setValue("2");
                            i++;
                        } else if ("f_status".equals(field.f_fieldname)) {
                            field.setValue(2);
                            i++;
                        } else if ("f_id".equals(field.f_fieldname)) {
                            f_id_1 = String.valueOf(field.value);
                            i++;
                        }
                        if (i == 3) {
                            break;
                        }
                    }
                    taskDataManager.updateData(bean, " f_id =? ", new String[]{f_id_1});
                }
                //删除被合并的图斑（第一个图斑保留）
                for (int j = 0; j < deleteFids.size(); j++) {
                    // Index 0 is not in deleteFids, so the first chosen tuban stays alongside the
                    // merged record.
                    taskDataManager.deleteDataCascadeById(deleteFids.get(j),true);
                }
                // refreshDatas reloads on a worker thread while getTaskDataOnMoved reloads the
                // current extent on this thread.
                refreshDatas();//刷新地图本地数据
                getTaskDataOnMoved();
                if (mUiMgr.getConfigTaskListMgr().isLayoutInStack()) {
                    mUiMgr.getConfigTaskListMgr().refreshData();
                }
                isManage = false;
                refreshManageView(false);
                // Chosen flags live on the stored tubans, so they are cleared and restyled here;
                // refreshManageView only empties chosenTubanList.
                for (String s : tubanMap.keySet()) {
                    ConfigTaskTuban bean = tubanMap.get(s);
                    if (bean.isChose()) {
                        bean.setChose(false);
                        refreshPolygon(bean);
                    }
                }
                hiddenLayout();
                String path = SurveyApp.CONFIG_TASK_PATH + File.separator + taskInfo.f_tablename + ".db";
                if (taskInfo.isUseNewDetail()) {
                    //使用新版详情界面
                    mUiMgr.getConfigTaskTubanNewDetailMgr2().showLayout(taskInfo, m_TaskTuban, path, true, false);
                } else {
                    mUiMgr.getConfigTaskTubanDetailMgr().showLayout(taskInfo, m_TaskTuban, path, true, false);
                }
            } else {
                ToastUtil.showMsgInCenterLong(mContext, "合并失败，请重试");
            }
        } else {
            ToastUtil.showMsgInCenterLong(mContext, "合并失败，请重试");
        }
    }

    /**
     * Runs after a receive: counts are recomputed on the calling thread, then on the UI thread the
     * progress dialog closes, manage mode ends and chosen tubans return to their normal styles.
     */
    private void receiveFinished() {
        refreshNum();
        ThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                //关闭等待弹框
                if (mProgress != null && mProgress.isShowing()) {
                    mProgress.dismiss();
                }
                ToastUtil.showMsgInCenterLong(mContext, "在线领取成功");
                //清除上次选择
                isManage = false;
                refreshManageView(false);
                for (String s : tubanMap.keySet()) {
                    ConfigTaskTuban bean = tubanMap.get(s);
                    if (bean.isChose()) {
                        bean.setChose(false);
                        refreshPolygon(bean);
                    }
                }
            }
        });
    }

    /**
     * Marks received tubans as the user's own: one that has an f_ismy field, with both f_ismy and
     * f_ismycreate at 0, gets f_ismy 1 and is saved by its f_id. A tuban without an f_ismy field
     * is not touched. receiveFinished runs at the end.
     */
    final void receiveTubanList(List<ConfigTaskTuban> configTaskTubanList) {
        String f_id = "";
        int ismy;
        int ismycreate;
        boolean flag;
        for (ConfigTaskTuban tuban : configTaskTubanList) {
            f_id = "";
            ismy = 0;
            ismycreate = 0;
            flag = false;
            for (TaskField field : tuban.getTaskFields()) {
                if ("f_id".equals(field.f_fieldname)) {
                    f_id = (String) field.getValue();
                }
                if ("f_ismy".equals(field.f_fieldname)) {
                    ismy = (int) field.getValue();
                    flag = true;
                }
                if ("f_ismycreate".equals(field.f_fieldname) && field.getValue() != null) {
                    ismycreate = (int) field.getValue();
                }
            }
            //领取成功的图斑，若既不是我的也不是我新增的，置为我的
            if (flag && ismy == 0 && ismycreate == 0) {
                for (TaskField field : tuban.getTaskFields()) {
                    if ("f_ismy".equals(field.f_fieldname)) {
                        field.setValue(1);
                    }
                }
                taskDataManager.updateData(tuban, " f_id =? ", new String[]{f_id});
            }
        }
        receiveFinished();
    }

    /**
     * Starts receiving the chosen main-table tubans whose f_ismy is 0 or missing; a network
     * connection and an online login are required. Their f_ids go in a JSON array to a
     * ReceiveTubanRunnable on a worker thread while a progress dialog shows. When none qualify,
     * the toast says whether nothing was chosen or every chosen one was already received.
     */
    private void receiveTuben() {
        if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
            return;
        }
        if (!mApp.isOnlineLogin()) {
            ToastUtil.showMsg(mContext, "离线登录状态，不支持使用该功能!");
            return;
        }
        // Local buffer, separate from the shared strErr field.
        StringBuffer strErr = new StringBuffer();
        String f_id;
        List<ConfigTaskTuban> list = new ArrayList<>();
        int ischose;
        boolean hasChosen = false;//是否勾选了无子表名的图斑
        for (String s : tubanMap.keySet()) {
            ConfigTaskTuban tuban = tubanMap.get(s);
            if (tuban.isChose() && TextUtils.isEmpty(tuban.getTablename())) {
                ischose = 0;
                for (TaskField field : tuban.getTaskFields()) {
                    if ("f_ismy".equals(field.f_fieldname)) {
                        // A tuban without an f_ismy field stays at 0 and is sent.
                        ischose = (Integer) field.getValue();
                        break;
                    }
                }
                if (ischose == 0) {
                    list.add(tuban);
                }
                hasChosen = true;
            }
        }
        //存在待领取图斑则执行领取，否则给出提示
        if (list.size() > 0) {
            // The progress dialog is built once and reused by later receives.
            if (mProgress == null) {
                mProgress = ProgressDilogUtil.getProgressDialog(mContext);
            }
            mProgress.setTitle("检测领取状态中");
            mProgress.show();
            JSONArray jsonArray = new JSONArray();
            for (int i = 0; i < list.size(); i++) {
                ConfigTaskTuban tuban = list.get(i);
                f_id = "";
                for (TaskField field : tuban.getTaskFields()) {
                    if ("f_id".equals(field.f_fieldname)) {
                        f_id = (String) field.getValue();
                        break;
                    }
                }
                jsonArray.put(f_id);
            }
            // The runnable gets this object, the id array, the local error buffer and the tubans
            // themselves.
            ReceiveTubanRunnable runnable = new ReceiveTubanRunnable(this, jsonArray,
                    strErr, list);
            ThreadUtil.runOnSubThreadC(runnable);
        } else {
            String msg = !hasChosen ? "请勾选要认领的图斑" : "勾选的图斑都已经被领取了";
            ToastUtil.showMsgInCenterLong(mContext, msg);
        }
    }

    /**
     * Switches the chrome for manage mode. Entering hides the title action, search, filter and
     * legend and shows the manage bar, with the receive button only for f_mode 2 tasks and the UAV
     * button hidden for isGdzldj and isGdhc tasks; if the view was not on the all tab with an
     * empty search, it moves there and reloads. Leaving restores the normal chrome. Both ways
     * chosenTubanList is emptied, while the tubans' chosen flags are left to the caller.
     */
    private void refreshManageView(boolean isManage) {
        if (isManage) {
            tv_title.setText("批量操作");
            view__choose_tips.setVisibility(View.VISIBLE);
            styleRecycler.setVisibility(View.GONE);
            configTaskListManageLayout.setVisibility(View.VISIBLE);
            if (taskInfo != null && (taskInfo.isGdzldj() || taskInfo.isGdhc())) {
                //这两类任务不显示无人机采集入口
                configTaskListManageUav.setVisibility(View.GONE);
            } else {
                configTaskListManageUav.setVisibility(View.VISIBLE);
            }
            configTaskListBottomLayout.setVisibility(View.GONE);
            if (taskInfo.f_mode == 2) {
                configTaskListManageReceive.setVisibility(View.VISIBLE);
            } else {
                configTaskListManageReceive.setVisibility(View.GONE);
            }
            view_title_right.setVisibility(View.GONE);
            view_search.setVisibility(View.GONE);
            view_filter_dc_state.setVisibility(View.GONE);
            if (!view_all.isSelected() || !"".equals(et_searchkey.getText().toString().trim())) {
                view_all.setSelected(true);
                view_wdc.setSelected(false);
                view_my.setSelected(false);
                et_searchkey.setText("");
                ThreadUtil.runOnSubThreadC(new Runnable() {
                    @Override
                    public void run() {
                        getTaskData();
                        addOverlays();
                    }
                });
            }
        } else {
            tv_title.setText(taskInfo.f_bizname);
            view__choose_tips.setVisibility(View.GONE);
            // The legend returns only when there are child tables.
            if(CollectionUtil.isNotEmpty(childConfigTaskInfoList)) {
                styleRecycler.setVisibility(View.VISIBLE);
            }
            configTaskListManageLayout.setVisibility(View.GONE);
            configTaskListBottomLayout.setVisibility(View.VISIBLE);
            view_title_right.setVisibility(View.VISIBLE);
            if (hasSearchItem) {
                view_search.setVisibility(View.VISIBLE);
            } else {
                view_search.setVisibility(View.GONE);
            }
            view_filter_dc_state.setVisibility(View.VISIBLE);
        }
        chosenTubanList.clear();
    }

    /**
     * The new-message badge is hidden whenever a task is loaded.
     */
    private void refreshNewMsgView() {
        view_new_msg.setVisibility(View.GONE);
    }

    /**
     * Counts rows for the tab labels. With a chosen region the all and mine counts are limited to
     * it and the not-surveyed count stays 0; without one, whole-table counts are used. The saved
     * region list comes from the file setData reads, under the task's f_bizid plus choseRegions.
     * Labels are set on the UI thread only while the layout is visible and its views exist.
     */
    private void refreshNum() {
        if (taskInfo == null || taskDataManager == null) {
            return;
        }
        if (!TextUtils.isEmpty((String) SharedPrefrencesUtil.getData(mContext, "file_task_chosen_region" + mApp.getUserID(), taskInfo.f_bizid + "choseRegions", ""))) {
            choseRegionList = JSON.parseArray((String) SharedPrefrencesUtil.getData(mContext, "file_task_chosen_region" + mApp.getUserID(), taskInfo.f_bizid + "choseRegions", ""), RegionEntity.class);
        }
        int allNum = 0;
        int wdcNum = 0;
        int myNum = 0;
        if (chosenRegion != null && !TextUtils.isEmpty(chosenRegion.getCode())) {
            // Several saved regions OR their like tests: codes 10 and 20 give f_xzqdm like '%10%'
            // or f_xzqdm like '%20%'. The mine count wraps that in parentheses after the ownership
            // test, so the or stays inside.
            if (choseRegionList.size() > 1) {
                String region = XZQDM;
                for (int i = 0; i < choseRegionList.size(); i++) {
                    if (i == 0) {
                        region = region + " like '%" + choseRegionList.get(0).getCode() + "%'";
                    } else {
                        region = region + " or " + XZQDM + " like '%" + choseRegionList.get(i).getCode() + "%'";
                    }
                }
                allNum = taskDataManager.selectDatasSize(region, null);
                // Ownership means f_ismycreate or f_ismy of 1 for f_mode 2 tasks, and f_ismycreate
                // of 1 or f_status other than 2 otherwise, as in the ISMY filter.
                if (taskInfo.f_mode == 2) {
                    region = " (f_ismycreate = 1 or f_ismy = 1) and (" + region + ")";
                } else {
                    region = " (f_ismycreate = 1 or f_status <> 2) and (" + region + ")";
                }
                myNum = taskDataManager.selectDatasSize(region, null);
            } else {
                allNum = taskDataManager.selectDatasSize(XZQDM + " like '%" + chosenRegion.getCode() + "%'", null);
                if (taskInfo.f_mode == 2) {
                    String mineRegion = " (f_ismycreate = 1 or f_ismy = 1) and " + XZQDM + " like '%" + chosenRegion.getCode() + "%'";
                    myNum = taskDataManager.selectDatasSize(mineRegion, null);
                } else {
                    String mineRegion = " (f_ismycreate = 1 or f_status <> 2) and " + XZQDM + " like '%" + chosenRegion.getCode() + "%'";
                    myNum = taskDataManager.selectDatasSize(mineRegion, null);
                }
            }
        } else {
            // Without a region the not-surveyed count comes from selectNotStartDatasSize.
            allNum = taskDataManager.selectDatasSize();
            wdcNum = taskDataManager.selectNotStartDatasSize();
            if (taskInfo.f_mode == 2) {
                myNum = taskDataManager.selectMyDatasSize();
            } else {
                myNum = taskDataManager.selectDatasSize(" f_ismycreate = 1 or f_status <> 2", null);
            }
        }
        int finalAllNum = allNum;
        int finalMyNum = myNum;
        int finalWdcNum = wdcNum;
        ThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isVisible() && tv_all_num != null && tv_my_num != null && tv_wdc_num != null) {
                    tv_all_num.setText("全部(" + finalAllNum + ")");
                    tv_my_num.setText("我的(" + finalMyNum + ")");
                    tv_wdc_num.setText("未调查(" + finalWdcNum + ")");
                }
            }
        });
    }

    /**
     * Restyles a drawn tuban from its own fields: blue when chosen, its table's style for
     * child-table tubans, otherwise yellow or red. Unlike addPolygonByGallery, an f_ismy of 1
     * counts here whatever the task mode. Tubans with no f_id, a null one, or no polygons in
     * polygonsMap are left as they are.
     */
    private void refreshPolygon(ConfigTaskTuban tuban) {
        if (tuban == null) {
            return;
        }
        String id = null;
        boolean isHighlight = false;//我的、我新增的或状态不为2的图斑用黄色显示
        for (TaskField field : tuban.getTaskFields()) {
            if (field.f_fieldname.equals("f_id")) {
                if (field.getValue() == null) {
                    return;
                }
                id = (String) field.getValue();
            } else if (field.f_fieldname.equals("f_ismy")) {
                if ((int) field.getValue() == 1) {
                    isHighlight = true;
                }
            } else if (field.f_fieldname.equals("f_ismycreate")) {
                if ((int) field.getValue() == 1) {
                    isHighlight = true;
                }
            } else if (field.f_fieldname.equals("f_status")) {
                if ((int) field.getValue() != 2) {
                    isHighlight = true;
                }
            }
        }
        if (id == null || TextUtils.isEmpty(id)) {
            return;
        }
        List<Polygon> polygonList = polygonsMap.get(id);
        if (polygonList == null || polygonList.size() == 0) {
            return;
        }
        if (tuban.isChose()) {
            for (Polygon polygon : polygonList) {
                polygon.setStyle(chosenStyle);
            }
        } else {
            if (TextUtils.isEmpty(tuban.getTablename())) {
                PolygonStyle fill = isHighlight ? yellowStyle : redStyle;
                for (Polygon polygon : polygonList) {
                    polygon.setStyle(fill);
                }
            } else {
                PolygonStyle polygonStyle = polygonStyleMap.get(tuban.getTablename());
                if (polygonStyle != null) {
                    for (Polygon polygon : polygonList) {
                        polygon.setStyle(polygonStyle);
                    }
                }
            }
        }
    }

    /**
     * Same restyle with the f_id supplied by the caller, as chooseTubanAndSetColor has it from the
     * click.
     */
    private void refreshPolygon(ConfigTaskTuban tuban, String id) {
        if (tuban != null && !TextUtils.isEmpty(id)) {
            List<Polygon> polygons = polygonsMap.get(id);
            if (polygons == null || polygons.size() == 0) {
                return;
            }

            if (tuban.isChose()) { // 选中
                for (Polygon polygon : polygons) {
                    polygon.setStyle(chosenStyle);
                }
            } else {
                if (!TextUtils.isEmpty(tuban.getTablename())) {
                    PolygonStyle style = polygonStyleMap.get(tuban.getTablename());
                    if (style != null) {
                        for (Polygon polygon : polygons) {
                            polygon.setStyle(style);
                        }
                    }
                } else {
                    boolean need = false;
                    List<TaskField> fields = tuban.getTaskFields();
                    for (TaskField field : fields) {
                        if (field.f_fieldname.equals("f_ismy")) { // 是否我的任务
                            int f_ismy = (Integer) field.getValue();
                            if (f_ismy == 1) {
                                need = true;
                            }
                        } else if (field.f_fieldname.equals("f_ismycreate")) { // 是否我创建的任务
                            int f_ismy = (Integer) field.getValue();
                            if (f_ismy == 1) {
                                need = true;
                            }
                        } else if (field.f_fieldname.equals("f_status")) {
                            int f_status = (Integer) field.getValue();
                            if (f_status != 2) {
                                need = true;
                            }
                        }
                    }
                    for (Polygon polygon : polygons) {
                        polygon.setStyle(need ? yellowStyle : redStyle);
                    }
                }
            }
        }
    }

    /**
     * Reloads and redraws on a worker thread; getTaskData reads the search box itself.
     */
    private void searchByName() {
        ThreadUtil.runOnSubThreadC(new Runnable() {
            @Override
            public void run() {
                getTaskData();
                addOverlays();
            }
        });
    }

    /**
     * Shows a no/yes confirm dialog with ss as its message and sizes it after show.
     */
    final void showComfrimDlg(String ss, ConfirmDialog.ConfirmDialogListener listener) {
        ConfirmDialog confirmDialog = new ConfirmDialog(mContext, null, ss, 2);
        confirmDialog.setListener(listener);
        confirmDialog.setButtonTexts("否", "是");
        confirmDialog.show();
        confirmDialog.setSize(0.85, 0.22);
    }

    /** The same dialog for a HighlightDialogListener (ConfirmReceiveListener). */
    final void showComfrimDlg(String ss, HighlightMessageDialog.HighlightDialogListener listener) {
        HighlightMessageDialog confirmDialog = new HighlightMessageDialog(mContext, null, ss, 2);
        confirmDialog.setListener(listener);
        confirmDialog.setButtonTexts("否", "是");
        confirmDialog.show();
        confirmDialog.setSize(0.85, 0.22);
    }

    /**
     * Opens the base-map popup below the layer button, shifted 136 dp to the left. It is
     * focusable, outside touches may dismiss it, and the touch interceptor lets every touch
     * through.
     */
    private void showPopLayer(View from) {
        View layersView = LayoutInflater.from(mContext).inflate(R.layout.layersswitch_layout, null);
        final PopupWindow pw = new PopupWindow(layersView, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        initLayerSwitch(pw, layersView);
        pw.setTouchable(true);
        pw.setBackgroundDrawable(new BitmapDrawable());
        pw.setOutsideTouchable(true);
        pw.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });
        pw.setAnimationStyle(R.style.AnimationAlpha);
        pw.showAsDropDown(from, DensityUtil.dip2px(mContext, -136), 0);
    }

    /**
     * Opens the detail screen for the tuban with this f_id from tubanMap, creating its directory
     * under CONFIG_TASK_PATH when needed. Child-table tubans open with their table's
     * ConfigTaskInfo from childConfigTaskInfoMap, main ones with taskInfo, and both use the main
     * database file.
     */
    private void showTaskTbDetail(String tubdanBh) {
        if (TextUtils.isEmpty(tubdanBh)) {
            ToastUtil.showMsg(mContext, "图斑的ID为NULL!");
            return;
        }

        ConfigTaskTuban configTaskTuban = tubanMap.get(tubdanBh);
        if (configTaskTuban == null) {
            ToastUtil.showMsg(mContext, "未找到图斑!");
            return;
        }

        File zypPath = new File(SurveyApp.CONFIG_TASK_PATH);
        // 图斑自己的目录
        File dirPath = new File(zypPath.getAbsolutePath() + File.separator + tubdanBh);
        if (!dirPath.exists()) {
            dirPath.mkdirs();
        }
        FileUtil2.prepareDir(dirPath.getAbsolutePath());

        hiddenLayout();

        String dbFilePath = SurveyApp.CONFIG_TASK_PATH + File.separator + taskInfo.f_tablename + ".db";
        ConfigTaskInfo configTaskInfo = null;
        if (!TextUtils.isEmpty(configTaskTuban.getTablename())) {
            configTaskInfo = childConfigTaskInfoMap.get(configTaskTuban.getTablename());
            if (configTaskInfo == null) {
                configTaskInfo = null;
            }
        } else { // 调到父任务下的详情界面
            configTaskInfo = this.taskInfo;
        }

        if (configTaskInfo == null) {
            ToastUtil.showMsg(mContext, "未找到任务!");
            return;
        }

        // The main task's isUseNewDetail picks the screen; the new one gets true as its fourth
        // argument, the old one false.
        if (taskInfo.isUseNewDetail()) {
            mUiMgr.getConfigTaskTubanNewDetailMgr2().showLayout(configTaskInfo, configTaskTuban, dbFilePath, true, false);
        } else {
            mUiMgr.getConfigTaskTubanDetailMgr().showLayout(configTaskInfo, configTaskTuban, dbFilePath, false, false);
        }
        // The click ids are consumed once a record opens.
        mClickedIds.clear();

    }

    /**
     * 选中的图斑
     */
    private void uavChosenTuban() {
        // Hands the chosen tubans to UAVutil.callUAV with the field used to name them and a model
        // type, 201 for zjd tasks and empty otherwise. The name field is the f_configinfo list
        // field, else the first LIST group field, else f_tbbh for zjd and f_tbmc for other tasks.
        // After the hand-off the callback leaves manage mode and clears the chosen flags without
        // restyling.
        List<ConfigTaskTuban> chosenTubans = new ArrayList<>();
        for (String key : tubanMap.keySet()) {
            ConfigTaskTuban tuban = tubanMap.get(key);
            if (tuban.isChose()) {
                chosenTubans.add(tuban);
            }
        }

        if (CollectionUtil.isNotEmpty(chosenTubans)) {

            String xzqField = null;
            if (taskInfo != null) {
                if (!TextUtils.isEmpty(taskInfo.f_configinfo)) {
                    try {
                        ListShowConfigInfo listShowConfigInfo = JSON.parseObject(taskInfo.f_configinfo, ListShowConfigInfo.class);
                        if (listShowConfigInfo != null && listShowConfigInfo.getList() != null) {
                            xzqField = listShowConfigInfo.getList().getFieldname();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    String configTaskDBPath = SurveyApp.CONFIG_TASK_PATH + File.separator + taskInfo.f_tablename + ".db";
                    ConfigTaskGroupHelper configTaskGroupHelper = ConfigTaskGroupFactory.getFactory().getConfigTaskGroupHelper(configTaskDBPath, taskInfo.f_tablename);
                    if (configTaskGroupHelper != null && configTaskGroupHelper.checkGroupExist()) {
                        List<TaskGroupInfo> listConfig = configTaskGroupHelper.getTaskGroupInfosByGroupCodeWithOrderAsc(GroupCode.LIST);
                        if (CollectionUtil.isNotEmpty(listConfig)) {
                            TaskGroupInfo xzqGroupConfig = listConfig.get(0);
                            xzqField = xzqGroupConfig.f_filedname;
                        }
                    }
                }
            }

            if (TextUtils.isEmpty(xzqField)) {
                if ("zjd".equals(taskInfo.f_remark)) {
                    xzqField = "f_tbbh";
                } else {
                    xzqField = taskInfo.f_remark == null ? "f_tbmc" : "f_tbmc";
                }
            }

            // 任务类型
            String modelType;
            modelType = "zjd".equals(taskInfo.f_remark) ? "201" : "";

            UAVutil.AfterGotoApp afterGotoApp = new UAVutil.AfterGotoApp() {
                @Override
                public void afterGotoApp() {
                    isManage = false;

                    refreshManageView(false);

                    Set<String> set = tubanMap.keySet();
                    for (String key : set) {
                        ConfigTaskTuban tuban = tubanMap.get(key);
                        if (tuban.isChose()) {
                            tuban.setChose(false);
                        }
                    }
                }
            };
            UAVutil.callUAV(mContext, chosenTubans, xzqField, modelType, afterGotoApp, taskInfo.f_bizid, taskInfo.f_bizname);

        } else {
            ToastUtil.showMsgInCenterLong(mContext, "请选择图斑");
        }
    }

    /**
     * 关闭广播接收器
     */
    private void unregistBroadcast() {
        // Unregisters whichever receivers are set and nulls them, so initBroadcast registers them
        // again after the next inflate.
        if (mUploadBroadcastReceiver != null) {
            mContext.unregisterReceiver(mUploadBroadcastReceiver);
            mUploadBroadcastReceiver = null;
        }
        if (mAddBroadcastReceiver != null) {
            mContext.unregisterReceiver(mAddBroadcastReceiver);
            mAddBroadcastReceiver = null;
        }
        if (mGpsStatusBroadcast != null) {
            mContext.unregisterReceiver(mGpsStatusBroadcast);
            mGpsStatusBroadcast = null;
        }
    }

    /**
     * Fits the bounding box of pts into the screen area from below the status bar and top view
     * down to the container's bottom-right corner.
     */
    private void zoomToBound(ArrayList<GeoPoint> pts) {
        MapBounds mapBounds = MapUtil.getMapBounds(mProj, pts);

        // Top edge: status bar height plus the top view's height.
        int a = DensityUtil.getStatusBarHeight(mContext) + DensityUtil.getViewHeight(topView);
        ScreenPos leftScreen = new ScreenPos(0, a);
        ScreenPos rightBottomScreen = new ScreenPos(mUiContainer.getX() + mUiContainer.getWidth(),
                mUiContainer.getY() + mUiContainer.getHeight());
        ScreenBounds screenBounds = new ScreenBounds(leftScreen, rightBottomScreen);

        ((MainActivity) mContext).getMapView().moveToFitBounds(mapBounds, screenBounds, false, 0.5f);
    }

    /**
     * Centers point at the given zoom above the bottom panel. At that zoom it measures the span of
     * the area from the status bar down to maxOffset minus 44 dp above the screen bottom, builds a
     * box of that span centered on point and hands it to zoomToBound. A span of 20000 by 30000 E6
     * units gives corners 10000 and 15000 units either side of point.
     */
    private void zoomToCenter(GeoPoint point, float zoom) {
        maxOffset = (int) (DensityUtil.getRealHeight(mContext) * 0.5)
                + DensityUtil.dip2px(mContext, 54);
        ((MainActivity) mContext).getMapView().setZoom(zoom, 0f);
        ScreenPos topLeftScreen = new ScreenPos(0, DensityUtil.getStatusBarHeight(mContext));
        ScreenPos rightBottomScreen = new ScreenPos(DensityUtil.getScreenWidth(mContext), DensityUtil.getScreenHeight(mContext) - (maxOffset - DensityUtil.dip2px(mContext, 44)));
        MapPos topLeftMapPos = ((MainActivity) mContext).getMapView().screenToMap(topLeftScreen);
        MapPos rightBottomMapPos = ((MainActivity) mContext).getMapView().screenToMap(rightBottomScreen);
        GeoPoint topLeftGeoPoint = PubDef.getGeoPointFromPosOnMap(mProj, topLeftMapPos);
        GeoPoint rightBottomGeoPoint = PubDef.getGeoPointFromPosOnMap(mProj, rightBottomMapPos);
        GeoPoint topCenterPoint = new GeoPoint(point.getLatitudeE6() + Math.abs(rightBottomGeoPoint.getLatitudeE6() - topLeftGeoPoint.getLatitudeE6()) / 2,
                point.getLongitudeE6() - Math.abs(rightBottomGeoPoint.getLongitudeE6() - topLeftGeoPoint.getLongitudeE6()) / 2);
        GeoPoint bottomCenterPoint = new GeoPoint(point.getLatitudeE6() - Math.abs(rightBottomGeoPoint.getLatitudeE6() - topLeftGeoPoint.getLatitudeE6()) / 2,
                point.getLongitudeE6() + Math.abs(rightBottomGeoPoint.getLongitudeE6() - topLeftGeoPoint.getLongitudeE6()) / 2);

        ArrayList<GeoPoint> pts = new ArrayList<>();
        pts.add(topCenterPoint);
        pts.add(bottomCenterPoint);
        zoomToBound(pts);
    }

    //显示界面
    @Override
    protected void addLayout() {
        // Adds the layout to the container the first time, inflating it when needed, or just shows
        // it again; MainActivity then hides its other panels.
        if (!ViewUtil.checkViewAdded(mUiContainer, mDailyTaskTbMapLayout)) {
            if (mDailyTaskTbMapLayout == null) {
                initUI();
            }
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            mUiContainer.addView(mDailyTaskTbMapLayout, params);
        } else {
            mDailyTaskTbMapLayout.setVisibility(View.VISIBLE);
        }


        ((MainActivity) mContext).setLayoutVisibility(false, false, false, false, false, false, true, false, false, false);
        ((MainActivity) mContext).hideSobotButton();
    }

    //关闭图层
    @Override
    public void backBtnClick() {
        // Back first removes the fetched polygon layer. In manage mode it only leaves manage mode
        // and restyles the chosen tubans; otherwise it tears the screen down, refreshes whichever
        // list screens are in the stack and returns MainActivity to its default layout.
        if (m_layerPolygon1 != null) {
            ((MainActivity) mContext).getMapView().getLayers().remove(m_layerPolygon1);
            m_layerPolygon1 = null;
        }
        if (m_vdsPolygon1 != null) {
            m_vdsPolygon1.clear();
            m_vdsPolygon1 = null;
        }

        if (isManage) {
            isManage = false;

            refreshManageView(false);

            Set<String> set = tubanMap.keySet();
            for (String key : set) {
                ConfigTaskTuban tuban = tubanMap.get(key);
                if (tuban.isChose()) {
                    tuban.setChose(false);
                    refreshPolygon(tuban);
                }
            }
        } else {
            destroyLayout();
            if (mUiMgr.getConfigTaskListMgr().isLayoutInStack()) {
                mUiMgr.getConfigTaskListMgr().refreshData();
            }
            if (mUiMgr.getConfigTaskAutoListMgr().isLayoutInStack()) {
                mUiMgr.getConfigTaskAutoListMgr().refreshData();
            }

            ((MainActivity) mContext).showDefaultLayout();
            ((MainActivity) mContext).hideBottomBar();

            super.backBtnClick();
        }
    }

    // 初始话配置任务字段的值
    public ConfigTaskTuban copyTaskFiled(ConfigTaskTuban tuban, String wkt) {
        // Returns a new tuban copying every field of tuban, with f_shape and f_shape1 set to wkt,
        // f_lon and f_lat to the mean of its vertices, f_tbmj to its area rounded to two decimals,
        // f_status 2 and a new f_id. The mean divides E6 sums as integers: vertices at 116000001
        // and 116000002 give 232000003 / 2 = 116000001, so 116.000001. If wkt cannot be read,
        // position and area stay 0.
        byte[] shapeBytes = GeometryUtil.getWkbFromWkt(wkt);
        WKBReader wkbReader = new WKBReader();
        Geometry geo0 = null;
        try {
            geo0 = wkbReader.read(shapeBytes);
        } catch (Exception e) {
            e.printStackTrace();
        }
        double xMin = 0;
        double yMin = 0;
        double size = 0;
        if (geo0 != null) {
            ArrayList<GeoPoint> points = MapUtil.getGeoPointList(geo0);
            if (CollectionUtil.isNotEmpty(points)) {
                long lonSum = 0;
                long latSum = 0;
                for (GeoPoint geoPoint : points) {
                    lonSum += (long) geoPoint.mLon;
                    latSum += (long) geoPoint.mLat;
                }
                xMin = (double) (lonSum / points.size()) / 1000000;
                yMin = (double) (latSum / points.size()) / 1000000;
            }
            size = Spatialcalculate.toArea(points);
        }

        List<TaskField> fields = tuban.getTaskFields();
        List<TaskField> copyFields = new ArrayList<>();
        for (TaskField taskField : fields) {
            TaskField field = taskField.copy();
            copyFields.add(field);
            if ("f_shape".equals(field.f_fieldname)
                    || "f_shape1".equals(field.f_fieldname)) { // shape
                // Values go into the copied fields, so the tuban passed in stays as it is and the
                // merged tuban is a new record with its own f_id.
                field.setValue(wkt);
            } else if ("f_lon".equals(field.f_fieldname)) { // 经度
                field.setValue(xMin);
            } else if ("f_lat".equals(field.f_fieldname)) { // 纬度
                field.setValue(yMin);
            } else if ("f_tbmj".equals(field.f_fieldname)) { // 面积
                // Locale.US keeps a decimal point, so Double.parseDouble reads the text back:
                // 123.456 becomes 123.46.
                field.setValue(Double.parseDouble(new DecimalFormat("#0.00", new DecimalFormatSymbols(Locale.US)).format(size)));
            } else if ("f_status".equals(field.f_fieldname)) {
                field.setValue(2);
            } else if ("f_id".equals(field.f_fieldname)) {
                // The new f_id is what insertData stores and what mergeTuaben reads to attach
                // media.
                field.setValue(UUID.randomUUID().toString());
            }
        }
        ConfigTaskTuban copy = new ConfigTaskTuban();
        copy.setTaskFields(copyFields);
        return copy;
    }

//标识GPS信号

    @Override
    public void destroyLayout() {
        // Tears down the screen: hides the keyboard, removes the view, disposes subscriptions,
        // unregisters receivers, forgets the task, the data manager and all cached tubans, and
        // takes the three layers off the map. Afterwards isVisible is false and taskDataManager
        // null, so later calls to refreshNum, getTaskData and the redraws return early.
        InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(((Activity) mContext).getWindow().getDecorView().getWindowToken(), 0);

        if (mDailyTaskTbMapLayout != null) {
            mUiContainer.removeView(mDailyTaskTbMapLayout);
            mDailyTaskTbMapLayout = null;
        }

        if (null != compositeDisposable) {
            compositeDisposable.dispose();
            compositeDisposable = null;
        }

        unregistBroadcast();

        dbPath = null;
        taskDataManager = null;

        taskInfo = null;
        taskFields = null;

        // tubanList is emptied in place, so a redraw already holding it sees the empty list.
        if (tubanList != null && tubanList.size() > 0) {
            tubanList.clear();
        }

        if (tubanMap != null && tubanMap.size() > 0) {
            tubanMap.clear();
        }

        if (polygonsMap != null && polygonsMap.size() > 0) {
            polygonsMap.clear();
        }

        if (mClickedIds != null && mClickedIds.size() > 0) {
            mClickedIds.clear();
        }

        if (chosenTubanList != null && chosenTubanList.size() > 0) {
            chosenTubanList.clear();
        }
        // The polygon source is cleared only when its layer is set; the text and line sources are
        // dropped without clearing.
        if (m_layerPolygon != null) {
            ((MainActivity) mContext).getMapView().getLayers().remove(m_layerPolygon);
            m_layerPolygon = null;

            if (m_vdsPolygon != null) {
                m_vdsPolygon.clear();
                m_vdsPolygon = null;
            }
        }

        if (m_layerText != null) {
            ((MainActivity) mContext).getMapView().getLayers().remove(m_layerText);
            m_layerText = null;
            m_vdsText = null;
        }

        if (m_layerLine != null) {
            ((MainActivity) mContext).getMapView().getLayers().remove(m_layerLine);
            m_layerLine = null;
            m_vdsLine = null;
        }

        ((MainActivity) mContext).getMapMgr().setStateShow(MapMgr.STATE_MAP);
    }

    @Override
    public void hiddenLayout() {
        // Hides the layout and takes the three tuban layers off the map, keeping them and their
        // contents for showLayoutFromStack; the map's focus and zoom are saved for the same
        // return.
        InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(((Activity) mContext).getWindow().getDecorView().getWindowToken(), 0);

        if (mDailyTaskTbMapLayout != null) {
            mDailyTaskTbMapLayout.setVisibility(View.GONE);
        }

        // 暂时移除图层
        if (m_layerText != null) {
            ((MainActivity) mContext).getMapView().getLayers().remove(m_layerText);
        }
        if (m_layerLine != null) {
            ((MainActivity) mContext).getMapView().getLayers().remove(m_layerLine);
        }
        if (m_layerPolygon != null) {
            ((MainActivity) mContext).getMapView().getLayers().remove(m_layerPolygon);
        }

        ((MainActivity) mContext).getMapMgr().setStateShow(MapMgr.STATE_MAP);
        mCenterPos = ((MainActivity) mContext).getMapView().getFocusPos();
        mZoomLevel = ((MainActivity) mContext).getMapView().getZoom();
    }

    @Override
    protected boolean isVisible() {
        // Visible means inflated and set VISIBLE; the async callbacks check this before touching
        // the screen.
        if (mDailyTaskTbMapLayout != null && mDailyTaskTbMapLayout.getVisibility() == View.VISIBLE) {
            return true;
        }

        return false;
    }

    /**
     * 刷新
     */
    public void refreshDatas() {
        // 重新加载数据
        initDatas();
    }

    /**
     * 地图移动后刷新
     */
    public void refreshOnMapMoved() {
        // Reloads the current extent on a worker thread, reading it with getTaskDataOnMoved and
        // drawing it with addOverlaysOnMoved in that order.
        if (!isVisible()) {
            return;
        }

        // A refresh runs only when more than 1500 ms have passed since the last one that ran:
        // after one at 0 s, a move at 1.0 s is dropped and one at 1.6 s runs. Dropped moves are
        // not retried.
        if (System.currentTimeMillis() - lastRefreshTime > 1500) {
            lastRefreshTime = System.currentTimeMillis();
            ThreadUtil.runOnSubThreadS(new Runnable() {
                @Override
                public void run() {
                    // 地图移动或缩放后，重新获取图斑数据
                    getTaskDataOnMoved();
                    addOverlaysOnMoved();
                }
            });
        }
    }

    /**
     * 赋值
     */
    public void setData(ConfigTaskInfo taskInfo, List<TaskField> taskFields, List<RegionEntity> regionFilterList, boolean isFusion) {
        // Loads a task into the screen; the layout must be inflated first, since views are written
        // here. It builds the data manager and child tables, picks the region column, resets the
        // filter, sets the search hint and add button from the task's settings, restores the saved
        // region, starts a full reload and finally tries to move the map to the user.
        this.taskInfo = taskInfo;
        this.taskFields = taskFields;
        dbPath = SurveyApp.CONFIG_TASK_PATH + File.separator + taskInfo.f_tablename + ".db";
        taskDataManager = ConfigTaskDataManagerFactory.getConfigTaskDataManager(mContext, dbPath, taskInfo.f_tablename, taskFields);
        initGeometryStyle();
        initChildTaskInfo(taskInfo);

        // 获取行政区代码属性字段名称
        String oldXZQDM = "f_xzqdm";
        // f_xzqdmsys, when present among the fields, replaces f_xzqdm as the region column in
        // every query built here.
        XZQDM = oldXZQDM;
        for (TaskField taskField : taskFields) {
            if ("f_xzqdmsys".equals(taskField.f_fieldname)) {
                // 新版系统行政区代码
                XZQDM = taskField.f_fieldname;
                break;
            }
        }

        tv_title.setText(taskInfo.f_bizname);

        // A fresh filter on each call, so filters from a previous task do not carry over;
        // getTaskData then adds the tab's label.
        mFilterBean = new FilterBean();
        mFilterBean.setSort(FilterBean.SortInfo.DESC);
        hasSearchItem = true;
        // 搜索提示
        String configinfo = taskInfo.f_configinfo;
        // Hint source: the alias of the f_configinfo list field; else the aliases of the search
        // groups, with the search bar hidden when there are none; else a default. zjd tasks
        // override it below.
        if (!TextUtils.isEmpty(configinfo)) {
            try {
                ListShowConfigInfo listShowConfigInfo = JSON.parseObject(configinfo, ListShowConfigInfo.class);
                if (null != listShowConfigInfo && null != listShowConfigInfo.getList()) {
                    // 按配置的搜索字段设置提示语
                    String searchFieldName = listShowConfigInfo.getList().getFieldname();
                    for (TaskField field : taskFields) {
                        if (field.f_fieldname.equals(searchFieldName)) {
                            et_searchkey.setHint("请输入" + field.f_alias);
                            break;
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            ConfigTaskGroupHelper taskGroupHelper = ConfigTaskGroupFactory.getFactory().getConfigTaskGroupHelper(SurveyApp.CONFIG_TASK_PATH + File.separator + taskInfo.f_tablename + ".db", taskInfo.f_tablename);
            if (taskGroupHelper != null && taskGroupHelper.checkGroupExist()) {
                searchGroupInfos = taskGroupHelper.getTaskGroupInfosByGroupCode(GroupCode.SEARCH);
                if (searchGroupInfos == null || searchGroupInfos.size() == 0) {
                    hasSearchItem = false;
                    view_search.setVisibility(View.GONE);
                } else {
                    view_search.setVisibility(View.VISIBLE);
                    // 设置查询提示语
                    String searchHint = getSearchHint(searchGroupInfos);
                    if (!TextUtils.isEmpty(searchHint)) {
                        et_searchkey.setHint(searchHint);
                    } else {
                        et_searchkey.setHint("请输入");
                    }
                }
            } else {
                et_searchkey.setHint("请输入名称或编号");
            }
        }

        if ("zjd".equals(taskInfo.f_remark)) {
            et_searchkey.setHint("请输入关键字");
        }

        // 获取本地上次选择的行政区
        String regionJson = (String) SharedPrefrencesUtil.getData(mContext, "file_task_chosen_region" + mApp.getUserID(), taskInfo.f_bizid, "");
        // The saved region is keyed by f_bizid alone in the per-user file, whereas refreshNum
        // reads the region list from the same file under f_bizid plus choseRegions.
        if (!TextUtils.isEmpty(regionJson)) {
            chosenRegion = JSON.parseObject(regionJson, RegionEntity.class);
        }

        this.regionFilterList = regionFilterList;

        if ("gzlq".equals(taskInfo.f_remark)) {
            iv_manage.setVisibility(View.INVISIBLE);
        } else {
            iv_manage.setVisibility(View.VISIBLE);
        }

        // 是否允许新增
        if (taskInfo.f_allownew == 1) {
            // f_allownew 1 shows the add button, labelled by task kind.
            view_add.setVisibility(View.VISIBLE);
            if (taskInfo.isZjd()) {
                tv_add.setText("新增宗地");
            } else if (taskInfo.isGdzldj()) {
                // 耕地质量等级调查
                tv_add.setText("新增调查样点");
            } else if (taskInfo.isGdhc()) {
                // 耕地核查
                tv_add.setText("新增核查样点");
            } else {
                tv_add.setText("新增地块");
            }
        } else {
            view_add.setVisibility(View.GONE);
        }

        view_filter_dc_state.setVisibility(View.VISIBLE);

        tv_submit.setText("提交成果");

        initDatas();

        refreshNewMsgView();

        // 控制融合图标的显示和隐藏
        if (isFusion) {
            // isFusion shows the merge button and hides the polygon switch and the list button.
            ivMerge.setVisibility(View.VISIBLE);
            iv_polygon_switch.setVisibility(View.GONE);
            view_title_right.setVisibility(View.GONE);
        } else {
            ivMerge.setVisibility(View.GONE);
            iv_polygon_switch.setVisibility(View.VISIBLE);
            view_title_right.setVisibility(View.VISIBLE);
        }

        // 定位
        locate(true);
    }

    @Override
    public void showLayout() {
        // BaseLayout's showLayout runs first, then the view is added or shown.
        super.showLayout();
        addLayout();
    }

    @Override
    public void showLayoutFromStack() {
        // Returns from another screen: re-adds the layers hiddenLayout removed, restores focus and
        // zoom, catches up on a missed GPS change, reinstalls the touch and map-moved listeners,
        // and reloads. setOnTouchListener keeps one listener, so this replaces any set while the
        // screen was hidden.
        addLayout();

        // Layers return in polygon, text, line order, as initLayer added them.
        if (m_layerPolygon != null) {
            ((MainActivity) mContext).getMapView().getLayers().add(m_layerPolygon);
        }

        if (m_layerText != null) {
            ((MainActivity) mContext).getMapView().getLayers().add(m_layerText);
        }

        if (m_layerLine != null) {
            ((MainActivity) mContext).getMapView().getLayers().add(m_layerLine);
        }

        if (mCenterPos != null) {
            ((MainActivity) mContext).getMapView().setFocusPos(mCenterPos, 0);
            ((MainActivity) mContext).getMapView().setZoom(mZoomLevel, 0);
        }

        //GPS状态栏同步
        if (mGpsStatusChange) {
            GpsUtils.refreshSatellite(gps_status_iv, gps_status_tv);
            mGpsStatusChange = false;
        }


        // 监听地图触摸
        ((MainActivity) mContext).getMapView().setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    isTouchMap = false;
                }
                return false;
            }
        });

        //地图移动监听
        ((MainActivity) mContext).getMapView().setMapEventListener(new MapEventListener() {
            @Override
            public void onMapMoved() {
                super.onMapMoved();
                if (!isTouchMap) {
                    // 地图移动后刷新数据
                    refreshOnMapMoved();
                    isTouchMap = true;
                }
            }
        });

        // A full reload, so the map moves to the first matching row as in setData.
        refreshDatas();
    }

    /**
     * Builds the where clause, positional arguments and order clause for one filtered load;
     * callers join whereClause to the extent with and. The five-argument constructor also narrows
     * by regions and search text; the one-argument constructor uses filter labels, the saved
     * region and the outer regionFilterList.
     */
    private class TubanQueryFilter {
        /**
         * Read directly by the outer class; whereClause stays null when no condition applies, and
         * filterArgs stays null when there are no filter labels.
         */
        private String orderClause;
        private String whereClause;
        private String[] filterArgs;

        public TubanQueryFilter(ConfigTaskInfo configTaskInfo, FilterBean filterBean, List<RegionEntity> regionFilterList, String query, List<TaskGroupInfo> taskGroupInfos) {
            buildWhere(configTaskInfo, filterBean, regionFilterList, query, taskGroupInfos);
        }

        public TubanQueryFilter(FilterBean filterBean) {
            buildWhereFromFilter(filterBean);
        }

        /**
         * Doubles single quotes so a value stays inside one SQL string literal: O'Neil becomes
         * O''Neil.
         */
        private String escapeLiteral(Object value) {
            return String.valueOf(value).replace("'", "''");
        }

        /**
         * Wraps a column name in double quotes, doubling any inside: a"b becomes "a""b".
         */
        private String quoteIdentifier(String name) {
            return "\"" + name.replace("\"", "\"\"") + "\"";
        }

        /**
         * Clauses are added in this order: filter labels, the regions passed in as like tests on
         * XZQDM, the saved region when no list was passed, a partial selection of the outer
         * regionFilterList as equality tests on f_xzqdmsys, then the search text.
         */
        private void buildWhere(ConfigTaskInfo configTaskInfo, FilterBean filterBean, List<RegionEntity> regionFilterList, String query, List<TaskGroupInfo> taskGroupInfos) {

            orderClause = filterBean.getSort() == FilterBean.SortInfo.DESC ? " order by f_createtime desc" : " order by f_createtime asc";
            List<String> filterList = filterBean.getFilters();
            StringBuffer where_sb = new StringBuffer();
            // Each recognised label adds one condition ending in or and fills its argument at the
            // same index. With f_mode 1 and labels WDC then ISMY, the result once the last or is
            // cut is: f_status = ? or (f_status <> 2 or f_ismycreate = ?) with arguments 2 and 1.
            if (!CollectionUtil.isEmpty(filterList)) {
                filterArgs = new String[filterList.size()];
                for (int i = 0; i < filterList.size(); i++) {
                    String filter = filterList.get(i);
                    if (WDC.equalsIgnoreCase(filter)) {
                        where_sb.append(" f_status = ? or");
                        filterArgs[i] = "2";
                    } else if (YDC.equalsIgnoreCase(filter)) {
                        where_sb.append(" f_status = ? or");
                        filterArgs[i] = "3";
                    } else if (BCDC.equalsIgnoreCase(filter)) {
                        where_sb.append(" f_status = ? or");
                        filterArgs[i] = "5";
                    } else if (YTJ.equalsIgnoreCase(filter)) {
                        where_sb.append(" f_status = ? or");
                        filterArgs[i] = "4";
                    } else if (WTJ.equalsIgnoreCase(filter)) {
                        where_sb.append(" f_status <> ? or");
                        filterArgs[i] = "4";
                    } else if (XF.equalsIgnoreCase(filter)) {
                        where_sb.append(" f_ismycreate = ? or");
                        filterArgs[i] = "0";
                    } else if (ISMY.equalsIgnoreCase(filter)) {
                        if (configTaskInfo.f_mode == 2) {
                            where_sb.append(" (f_ismy = 1 or f_ismycreate = ?) or");
                        } else {
                            where_sb.append(" (f_status <> 2 or f_ismycreate = ?) or");
                        }
                        filterArgs[i] = "1";
                    }


                }
                // The trailing or of the last condition is cut, leaving a trailing space.
                if (where_sb.length() > 0) {
                    whereClause = where_sb.toString();
                    if (whereClause.endsWith("or")) {
                        whereClause = whereClause.substring(0, whereClause.length() -2);
                    }
                }
            }
            String currentXZQDM = null;
            // Chosen regions from the list passed in each add XZQDM like '%code%', ORed; after an
            // existing clause they go inside and ( ... ).
            if (CollectionUtil.isNotEmpty(regionFilterList)) {
                List<RegionEntity> temp = new ArrayList<>();
                for (RegionEntity regionEntity : regionFilterList) {
                    if (regionEntity.isChosen()) {
                        temp.add(regionEntity);
                    }
                }
                if (temp.size() > 0) {
                    boolean b = false;
                    if (whereClause != null && whereClause.length() != 0) {
                        b = true;
                        whereClause = whereClause + "and (";
                    }
                    StringBuilder temp_sb = new StringBuilder();
                    for (RegionEntity regionEntity : temp) {
                        temp_sb.append(" ");
                        temp_sb.append(XZQDM);
                        temp_sb.append("  like '%");
                        temp_sb.append(escapeLiteral(regionEntity.getCode()));
                        temp_sb.append("%' or");
                    }
                    temp_sb.delete(temp_sb.length() - 2, temp_sb.length());
                    if (b) {
                        whereClause = whereClause + temp_sb.toString();
                        temp_sb = new StringBuilder(whereClause);
                        temp_sb.append(")");
                    }
                    whereClause = temp_sb.toString();
                }
            }

            // The saved region's code, or that of its first sub-region, applies here only when no
            // region list was passed; currentXZQDM also feeds the zjd search below.
            if (chosenRegion != null && !TextUtils.isEmpty(chosenRegion.getCode())) {
                currentXZQDM = chosenRegion.getCode();
                if (!CollectionUtil.isEmpty(chosenRegion.getRegionEntityList())) {
                    currentXZQDM = chosenRegion.getRegionEntityList().get(0).getCode();
                }

                if (!TextUtils.isEmpty(currentXZQDM) && CollectionUtil.isEmpty(regionFilterList)) {
                    StringBuilder localSb = whereClause != null && whereClause.length() != 0 ? new StringBuilder(whereClause).append(" and ") : new StringBuilder();
                    localSb.append(XZQDM);
                    localSb.append(" like '%");
                    localSb.append(escapeLiteral(currentXZQDM));
                    localSb.append("%'");
                    whereClause = localSb.toString();

                }
            }



            // The outer regionFilterList is read at leaf level: when some leaves are chosen and
            // some not, the chosen ones become f_xzqdmsys equality tests; all or none chosen adds
            // nothing.
            if (CollectionUtil.isNotEmpty(ConfigTaskTubanMapMgr.this.regionFilterList)) {
                List<RegionEntity> temp = new ArrayList<>();
                boolean b = true;//0:未全选，1：全选
                for (RegionEntity regionEntity : ConfigTaskTubanMapMgr.this.regionFilterList) {
                    if (CollectionUtil.isEmpty(regionEntity.getRegionEntityList())) {
                        if (regionEntity.isChosen()) {
                            temp.add(regionEntity);
                        } else {
                            b = false;
                        }
                    } else {
                        for (RegionEntity regionEntity1 : regionEntity.getRegionEntityList()) {
                            if (regionEntity1.isChosen()) {
                                temp.add(regionEntity1);
                            } else {
                                b = false;
                            }
                        }
                    }
                }
                // b starts true and turns false at the first unchosen leaf, so this block runs
                // only for a partial selection.
                if (temp.size() > 0 && b ==false) {
                    b = false;
                    if (whereClause != null && whereClause.length() != 0) {
                        b = true;
                        whereClause = whereClause + "and (";
                    }
                    StringBuilder temp_sb = new StringBuilder();
                    for (RegionEntity regionEntity : temp) {
                        // Codes are quoted literals here and are compared with the f_xzqdmsys
                        // column whatever XZQDM is.
                        temp_sb.append(" f_xzqdmsys = '");
                        temp_sb.append(escapeLiteral(regionEntity.getCode()));
                        temp_sb.append("' or");
                    }
                    temp_sb.delete(temp_sb.length() - 2, temp_sb.length());
                    if (b) {
                        whereClause = whereClause + temp_sb.toString();
                        temp_sb = new StringBuilder(whereClause);
                        temp_sb.append(")");
                    }
                    whereClause = temp_sb.toString();
                }
            }



            if (!TextUtils.isEmpty(query)) {
                // Double single quotes so the search text stays inside the SQL literals
                query = query.replace("'", "''");
                // zjd search with a known region: f_tbbh must start with the region code and
                // contain the text, or one of four other columns must contain it. Region 10 and
                // text ab give f_tbbh like '10%ab%'. The method returns here.
                if (configTaskInfo != null && "zjd".equals(configTaskInfo.f_remark) && !TextUtils.isEmpty(currentXZQDM)) {
                    StringBuilder localSb = whereClause != null && whereClause.length() != 0 ? new StringBuilder(whereClause).append(" and (f_tbbh " +
                            " like '") : new StringBuilder(" (f_tbbh like '");
                    localSb.append(currentXZQDM).append("%");
                    localSb.append(query).append("%'");
                    localSb.append(" or f_qlr like '%");
                    localSb.append(query).append("%'");
                    localSb.append(" or f_sfzhm like '%");
                    localSb.append(query).append("%'");
                    localSb.append(" or f_zzjgdm like '%");
                    localSb.append(query).append("%'");
                    localSb.append(" or f_zdwz like '%");
                    localSb.append(query).append("%' )");
                    whereClause = localSb.toString();
                    return;

                }
                // With f_configinfo set, the search covers only its list field, quoted as an
                // identifier; the method returns even when the JSON cannot be read, which leaves
                // no search clause.
                if (configTaskInfo != null) {
                    String configInfo = configTaskInfo.f_configinfo;
                    if (!TextUtils.isEmpty(configInfo)) {
                        try {
                            ListShowConfigInfo showConfigInfo = JSON.parseObject(configInfo, ListShowConfigInfo.class);
                            if (showConfigInfo.getList() != null) {
                                String fieldname = showConfigInfo.getList().getFieldname();
                                if (!TextUtils.isEmpty(fieldname)) {
                                    String column = quoteIdentifier(fieldname);
                                    StringBuilder localSb = whereClause != null && whereClause.length() != 0 ? new StringBuilder(whereClause).append(" and ( " + column + " like '%" + query + "%' )") : new StringBuilder(" (" + column + " like '%" + query + "%' )");
                                    whereClause = localSb.toString();
                                }
                            }
                        } catch(Exception e) {
                            e.printStackTrace();
                        }
                        return;

                    }
                    // Otherwise the text is matched against every search group field inside one
                    // pair of parentheses: groups A and B with text x give ( "A" like '%x%' or "B"
                    // like '%x%' ).
                    if (taskGroupInfos != null && taskGroupInfos.size() > 0) {
                        String where = "";
                        for (TaskGroupInfo taskGroupInfo : taskGroupInfos) {
                            if (TextUtils.isEmpty(where)) {
                                where = where + " (";
                            } else {
                                where = where + " or ";
                            }
                            where = where + quoteIdentifier(String.valueOf(taskGroupInfo.f_filedname)) + " like '%" + query + "%' ";
                        }
                        if (!TextUtils.isEmpty(where)) {
                            where = where + " )";
                        }
                        StringBuilder localSb = whereClause != null && whereClause.length() != 0 ? new StringBuilder(whereClause).append(" and " + where) : new StringBuilder(where);
                        whereClause = localSb.toString();

                        return;
                    }
                }
                // Fallback search: f_tbmc or f_tbbh contains the text.
                StringBuilder localSb = whereClause != null && whereClause.length() != 0 ? new StringBuilder(whereClause).append(" and (f_tbmc like '%") : new StringBuilder(" (f_tbmc like '%");
                localSb.append(query).append("%'");
                localSb.append("  or f_tbbh like '%");
                localSb.append(query).append("%' )");
                whereClause = localSb.toString();
            }

        }

        /**
         * Same label handling as buildWhere, with f_mode taken from the outer taskInfo; no search
         * text is involved.
         */
        private void buildWhereFromFilter(FilterBean filterBean) {
            orderClause = filterBean.getSort() == FilterBean.SortInfo.DESC ? " order by f_createtime desc" : " order by f_createtime asc";
            List<String> filterList = filterBean.getFilters();
            StringBuffer where_sb = new StringBuffer();
            if (!CollectionUtil.isEmpty(filterList)) {
                filterArgs = new String[filterList.size()];
                for (int i = 0; i < filterList.size(); i++) {
                    String filter = filterList.get(i);
                    if (WDC.equalsIgnoreCase(filter)) {
                        where_sb.append(" f_status = ? or");
                        filterArgs[i] = "2";
                    } else if (YDC.equalsIgnoreCase(filter)) {
                        where_sb.append(" f_status = ? or");
                        filterArgs[i] = "3";
                    } else if (BCDC.equalsIgnoreCase(filter)) {
                        where_sb.append(" f_status = ? or");
                        filterArgs[i] = "5";
                    } else if (YTJ.equalsIgnoreCase(filter)) {
                        where_sb.append(" f_status = ? or");
                        filterArgs[i] = "4";
                    } else if (WTJ.equalsIgnoreCase(filter)) {
                        where_sb.append(" f_status <> ? or");
                        filterArgs[i] = "4";
                    } else if (XF.equalsIgnoreCase(filter)) {
                        where_sb.append(" f_ismycreate = ? or");
                        filterArgs[i] = "0";
                    } else if (ISMY.equalsIgnoreCase(filter)) {
                        if (taskInfo.f_mode == 2) {
                            where_sb.append(" (f_ismy = 1 or f_ismycreate = ?) or");
                        } else {
                            where_sb.append(" (f_status <> 2 or f_ismycreate = ?) or");
                        }
                        filterArgs[i] = "1";
                    }


                }
                if (where_sb.length() > 0) {
                    whereClause = where_sb.toString();
                    if (whereClause.endsWith("or")) {
                        whereClause = whereClause.substring(0, whereClause.length() -2);
                    }
                }
            }

            // Unlike buildWhere, the saved region's like test is added whenever it has a code,
            // even when regions are filtered below.
            if (chosenRegion != null && !TextUtils.isEmpty(chosenRegion.getCode())) {
                String currentXZQDM = chosenRegion.getCode();
                if (!CollectionUtil.isEmpty(chosenRegion.getRegionEntityList())) {
                    currentXZQDM = chosenRegion.getRegionEntityList().get(0).getCode();
                }

                if (!TextUtils.isEmpty(currentXZQDM)) {
                    StringBuilder localSb = whereClause != null && whereClause.length() != 0 ? new StringBuilder(whereClause).append(" and ") : new StringBuilder();
                    localSb.append(XZQDM);
                    localSb.append(" like '%");
                    localSb.append(escapeLiteral(currentXZQDM));
                    localSb.append("%'");
                    whereClause = localSb.toString();

                }
            }



            // Reads the outer regionFilterList at leaf level, as buildWhere's last region step
            // does.
            if (CollectionUtil.isNotEmpty(regionFilterList)) {
                List<RegionEntity> temp = new ArrayList<>();
                boolean b = true;//0:未全选，1：全选
                for (RegionEntity regionEntity : regionFilterList) {
                    if (CollectionUtil.isEmpty(regionEntity.getRegionEntityList())) {
                        if (regionEntity.isChosen()) {
                            temp.add(regionEntity);
                        } else {
                            b = false;
                        }
                    } else {
                        for (RegionEntity regionEntity1 : regionEntity.getRegionEntityList()) {
                            if (regionEntity1.isChosen()) {
                                temp.add(regionEntity1);
                            } else {
                                b = false;
                            }
                        }
                    }
                }
                if (temp.size() > 0 && b ==false) {
                    b = false;
                    if (whereClause != null && whereClause.length() != 0) {
                        b = true;
                        whereClause = whereClause + "and (";
                    }
                    StringBuilder temp_sb = new StringBuilder();
                    for (RegionEntity regionEntity : temp) {
                        temp_sb.append(" f_xzqdmsys = '");
                        temp_sb.append(escapeLiteral(regionEntity.getCode()));
                        temp_sb.append("' or");
                    }
                    temp_sb.delete(temp_sb.length() - 2, temp_sb.length());
                    if (b) {
                        whereClause = whereClause + temp_sb.toString();
                        temp_sb = new StringBuilder(whereClause);
                        temp_sb.append(")");
                    }
                    whereClause = temp_sb.toString();
                }
            }


        }

    }

    /**
     * Reloads when the broadcast's bizid extra equals the current task's f_bizid.
     */
    class TaskRefreshReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String stringExtra = intent.getStringExtra("bizid");
            if (stringExtra != null && taskInfo != null
                    && taskInfo.f_bizid != null
                    && taskInfo.f_bizid.equals(stringExtra)) {
                initDatas();
            }
        }
    }

    /**
     * Same bizid check as TaskRefreshReceiver.
     */
    class TaskChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String stringExtra = intent.getStringExtra("bizid");
            if (stringExtra != null && taskInfo != null
                    && taskInfo.f_bizid != null
                    && taskInfo.f_bizid.equals(stringExtra)) {
                initDatas();
            }
        }
    }

}
