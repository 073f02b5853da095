/*
 * Runs the map screen where a user outlines the land parcel of one task record, then saves that
 * outline and can send it off as cloud query requests. Vertices come from map taps, from typed
 * coordinate strings, from existing record shapes loaded for adjustment, or from a timer that adds
 * GPS positions. They go through clickMap into m_pointList and the index-aligned m_points, m_lines
 * and m_texts lists, which are drawn into three vector layers. A finished ring can be kept as one
 * part in the polygons map, so one record can hold several parts. On save, the parts are written
 * as WKT into the record's fields, and the detail page is refreshed before the screen closes.
 * Methods read shared state (isShape1, tuBanKeyValue, configTaskTuban, strErr and the region
 * buffers), so setData must run after the layout exists and before any drawing.
 */
package com.garralin.cloudquery_leader.configtask.ui;

import android.app.ProgressDialog;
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
import com.garralin.cloudquery_leader.BaseLayout;
import com.garralin.cloudquery_leader.MainActivity;
import com.garralin.cloudquery_leader.MgrRegistry;
import com.garralin.cloudquery_leader.app.PubDef;
import com.garralin.cloudquery_leader.app.SurveyApp;
import com.garralin.cloudquery_leader.app.UserDbManager;
import com.garralin.cloudquery_leader.cloud.bean.CloudService;
import com.garralin.cloudquery_leader.cloud.db.CloudDbManager;
import com.garralin.cloudquery_leader.configtask.db.ConfigTaskDataManager;
import com.garralin.cloudquery_leader.configtask.db.auto.ConfigTaskGroupFactory;
import com.garralin.cloudquery_leader.configtask.db.auto.helper.ConfigTaskGroupHelper;
import com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskInfo;
import com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskTuban;
import com.garralin.cloudquery_leader.gallery.bean.Media;
import com.garralin.cloudquery_leader.util.PointUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.mobile.core.MapPos;
import com.garralin.mobile.datasources.LocalVectorDataSource;
import com.garralin.mobile.layers.VectorLayer;
import com.garralin.mobile.projections.Projection;
import com.garralin.mobile.styles.LineStyle;
import com.garralin.mobile.styles.MarkerStyle;
import com.garralin.mobile.styles.MarkerStyleBuilder;
import com.garralin.mobile.styles.PointStyle;
import com.garralin.mobile.styles.PolygonStyle;
import com.garralin.mobile.styles.TextStyle;
import com.garralin.mobile.ui.MapView;
import com.garralin.mobile.vectorelements.Line;
import com.garralin.mobile.vectorelements.Marker;
import com.garralin.mobile.vectorelements.Point;
import com.garralin.mobile.vectorelements.Polygon;
import com.garralin.mobile.vectorelements.Text;
import garralin.tdtlibrary.util.Spatialcalculate;

import app.dialog.SuccessDialog;
import io.reactivex.functions.Consumer;
import app.base64.MissionUtil;
import app.location2.LocationOverlay;
import map.tools.TapDetector;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;

import java.io.File;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import android.text.TextUtils;
import android.util.Log;
import com.garralin.cloudquery_leader.cloud.bean.CloudMod;
import com.garralin.cloudquery_leader.cloud.bean.Constant;
import com.garralin.cloudquery_leader.cloud.util.CloudUtil;
import com.garralin.cloudquery_leader.configtask.db.bean.RegionEntity;
import com.garralin.cloudquery_leader.configtask.db.bean.TaskField;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.ConnectUtil;
import com.garralin.cloudquery_leader.util.MapUtil;
import com.garralin.cloudquery_leader.util.PhoneUtil;
import com.garralin.cloudquery_leader.util.ThreadUtil;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.io.ParseException;
import com.vividsolutions.jts.io.WKBWriter;
import com.vividsolutions.jts.io.WKTReader;
import garralin.tdtlibrary.util.GeoPoint;
import java.math.BigDecimal;
import java.util.Date;
import java.util.UUID;
import app.db2.RegionDb;
import com.garralin.cloudquery_leader.cloud.bean.CloudAnalyzeMode;
import com.garralin.cloudquery_leader.cloud.util.MultiPolygonCheackUtil;
import com.garralin.cloudquery_leader.util.DensityUtil;
import com.garralin.cloudquery_leader.util.GCJ02Util;
import com.garralin.cloudquery_leader.util.LogUtils;
import com.garralin.cloudquery_leader.util.StringUtil;
import com.garralin.mobile.graphics.Color;
import com.garralin.mobile.styles.TextStyleBuilder;
import java.util.Iterator;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.json.JSONException;
import org.json.JSONObject;
import android.view.MotionEvent;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import com.garralin.cloudquery_leader.util.GeometryUtil;
import com.garralin.cloudquery_leader.view.CoordinateInputFragment;
import com.garralin.mobile.layers.VectorElementEventListener;
import com.garralin.mobile.ui.VectorElementClickInfo;
import com.garralin.mobile.vectorelements.VectorElement;
import com.vividsolutions.jts.geom.MultiPolygon;
import com.vividsolutions.jts.io.WKBReader;
import java.util.Set;
import android.widget.RelativeLayout;
import com.garralin.mobile.datasources.LocalSpatialIndexType;
import com.garralin.mobile.styles.LineStyleBuilder;
import com.garralin.mobile.styles.PointStyleBuilder;
import com.garralin.mobile.styles.PolygonStyleBuilder;
import com.garralin.mobile.ui.ClickType;
import com.garralin.mobile.ui.MapClickInfo;
import com.garralin.mobile.ui.MapEventListener;
import com.garralin.cloudquery_leader.cloud.NewCloudMgr;
import com.garralin.cloudquery_leader.cloud.bean.AnalyzeTypeTemporal;
import com.garralin.mobile.core.Variant;
import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.GeometryFactory;
import com.vividsolutions.jts.geom.LinearRing;
import java.util.Hashtable;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import com.garralin.cloudquery_leader.util.RxJavaUtil;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import android.app.Activity;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import androidx.appcompat.app.AlertDialog;
import com.garralin.cloudquery_leader.configtask.db.ConfigTaskDataManagerFactory;
import com.garralin.cloudquery_leader.gallery.quicksnap.SnapDetailMgr;
import com.garralin.cloudquery_leader.util.ViewUtil;
import com.garralin.mobile.core.MapBounds;
import com.garralin.mobile.core.ScreenBounds;
import com.garralin.mobile.core.ScreenPos;
import java.util.Timer;
import java.util.TimerTask;
import com.garralin.cloudquery_leader.app.Common;
import app.location2.LocationStateUpdater;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Screen manager driven through the BaseLayout hooks: showLayout and addLayout build the views,
 * setData binds a record and creates the drawing layers, hiddenLayout and showLayoutFromStack
 * detach and re-attach those layers, and backBtnClick and destroyLayout tear everything down
 * again.
 */
public class ConfigTaskPlotAreaMgr extends BaseLayout {

    public static final int FROM_MAP = 1;
    public static final int FROM_LIST = 2;


    /**
     * Keys into tuBanKeyValue, matching the field names that setData copies from the record. Most
     * lookups in this class spell the same names as literals, so a rename must change both.
     */
    private static final String F_ID = "f_id";
    private static final String F_REQUESTID = "f_requestid";//流程ID
    private static final String F_SHAPE = "f_shape";//图斑wktgw
    private static final String F_SHAPE1 = "f_shape1";//图斑wkt80
    private static final String F_STATUS = "f_status";


    /**
     * Values for mType. TYPE_POINT makes finishAndSendCloud build a ring of points around the map
     * focus instead of using the tapped vertices. TYPE_POLYGON is the default that each
     * record-binding setData restores.
     */
    public static final int TYPE_POINT = 1;
    public static final int TYPE_POLYGON = 2;
    private int mFromTag;
    private View popViewGroup;
    private PopupWindow popupWindowGroup;
    private EditText et_group;
    private ImageView iv_input_coord_group;
    private View backGroup;
    private View confirmGroup;
    private String polygonKey;
    private ImageView map_iv_locate_work_area;

    private ViewGroup mPlotAreaLayout;

    private ImageView plotAreaBack;
    private ImageView plotAreaIvMultipolygon;
    private ImageView plotAreaIvOk;
    private Button plotAreaFinishBtn;
    private ImageView plotAreaIvRevoke;
    ImageView plotAreaIvClear;
    private ImageView plotAreaIvLayer;
    private CardView plotAreaTip;
    private ImageView plotAreaTipCloseIv;
    private TextView plotAreaTipTv;
    private View plotAreaTip2;
    private ImageView plotAreaTipCloseIv2;
    private TextView plotAreaTipTv2;
    private LinearLayout plotAreaOperate;
    private ImageView new_plot_point_center_iv;
    private ImageView iv_adjust;

    private View ly_view_move;
    private ImageView iv_move_close;
    private ImageView iv_move_top;
    private ImageView iv_move_bottom;
    private ImageView iv_move_left;
    private ImageView iv_move_right;
    private ImageView iv_switch_point;
    /**
     * Cloud services built from the app's cloud nodes for the current submission. The list is
     * rebuilt on each send, then updated by the worker thread and read again on the UI thread, so
     * only one submission should be in flight at a time.
     */
    private  List<CloudService>  cloudServices;

    private LocationOverlay myLocationOverlay;//位置图标



    private MapView mMapView;
    private ImageView map_iv_auto_add_point;
    /**
     * Drawing mode, either TYPE_POINT or TYPE_POLYGON. The save, finish and multipolygon buttons
     * branch on it.
     */
    private int mType = TYPE_POLYGON;
    /**
     * Receives single map clicks forwarded by the map event listener installed in initLayer. Its
     * tap listener is swapped between clickMap and a no-op when adjust mode is entered or left.
     * destroyLayout disables it and sets it to null.
     */
    private TapDetector mNewPolygonOverlay = null;

    /**
     * Layer sources: points holds vertex markers, line holds edges and their length labels, and
     * polygon holds fills, area labels and the delete markers of saved parts. clickMap, revoke and
     * savePolygon clear all three and rebuild them from the lists.
     */
    public LocalVectorDataSource m_vdsPoint = null;
    public LocalVectorDataSource m_vdsLine = null;
    private LocalVectorDataSource m_vdsPolygon = null;
    public VectorLayer m_layerPoint = null;
    public VectorLayer m_layerLine = null;
    public VectorLayer m_layerPolygon = null;


    /**
     * The ring currently being drawn. m_pointList holds lon/lat vertices and m_points their
     * markers at the same indexes. m_lines and m_texts hold the consecutive edges and their labels
     * in order, with the closing edge last once there are three or more vertices. revoke relies on
     * that order.
     */
    private ArrayList<MapPos> m_pointList = null;
    private ArrayList<Line> m_lines = null;
    private ArrayList<Text> m_texts = null;
    private ArrayList<Point> m_points = null;

    /**
     * Fill and area label of the current ring. Each one is replaced whenever the ring reaches or
     * keeps at least three vertices.
     */
    private Polygon m_polygon = null;
    private Text m_text = null;
    /**
     * Result of the last network request. It is written on worker threads and read by mHandler and
     * by the Rx callbacks.
     */
    private boolean m_bResult = false;


    ProgressDialog mProgressDialog;
    /**
     * Shared error buffer passed to every data and network call, whose text is shown in toasts and
     * matched against a permission phrase.
     */
    StringBuffer strErr = new StringBuffer();

    private PointStyle pointStyle = null;

    private PointStyle lastPointStyle = null;//图斑最后一个点样式

    private LineStyle lineStyle = null;

    private PolygonStyle polygonStyle;

    private TextStyle textStyle;

    /**
     * Map focus and zoom saved by hiddenLayout, so that showLayoutFromStack can put the camera
     * back.
     */
    private MapPos mCenterPos;

    private float mZoomLevel;


    /**
     * Marker of the vertex selected in adjust mode, drawn with selectPointStyle in place of the
     * normal marker at selectIndex.
     */
    private Point selectPoint;

    private PointStyle selectPointStyle;

    /**
     * Output buffers filled by addNewCloudQuery: the area code, the location name and the id
     * returned by the server, which replaces each service's local id.
     */
    private StringBuffer strCloudAreaCode = new StringBuffer();
    private StringBuffer strLocationName = new StringBuffer();
    private StringBuffer returnId = new StringBuffer();

    private Projection m_proj;
    /**
     * Index of the selected vertex within m_pointList, or within the part named by polygonKey,
     * depending on POINTIN. It is -1 when nothing is selected.
     */
    private int selectIndex = -1;//选中点的索引
    /**
     * Values for POINTIN: whether the selected vertex belongs to the current ring, to a saved
     * part, or to neither (DEFAULT).
     */
    private static int POINT_IN_POLYGONS = 111;
    private static int POINT_IN_POINTLIST = 112;
    private static int DEFAULT = 113;

    /**
     * Tells movePoint, the adjust-mode click handler and refreashGWMultiPolgyon which list the
     * selection indexes into. PolygonClickListener ignores part-delete clicks unless this is
     * DEFAULT.
     */
    private int POINTIN = DEFAULT;

    private boolean isGoneTipView = false;//tip提示
    private boolean isGoneTipView2 = false;//tip提示

    /**
     * Set by clickMap when the vertex just tapped would make the ring self-intersect and was
     * rejected. It is reset at the start of each clickMap call.
     */
    private boolean isIllegal = false; //选择定位是否合法

    private int areaUnit = 1;//1:平方米,2亩


    /**
     * Copy of the record's f_id, f_shape, f_shape1 and f_status values, filled by setData. Save
     * paths update the shape entries here and in the matching TaskField so that later reads agree.
     */
    Map<String, String> tuBanKeyValue = new HashMap<>();
    ConfigTaskDataManager dataManager;
    /**
     * Saved parts keyed by a random UUID. savePolygon creates it lazily as a Hashtable, so
     * iteration order, and with it the part order in saved multipolygons, is not insertion order.
     */
    private Map<String, PlotPolygonInfo> polygons;
    /**
     * Region code, region name and village code, passed along to the detail page's
     * refreshLayerDatas. Only checkXzqAndSendCloudQuery fills them in this class.
     */
    StringBuffer xzqdmBuf = new StringBuffer();
    StringBuffer xzqmcBuf = new StringBuffer();
    StringBuffer xzqdmSysBuf = new StringBuffer();

    /**
     * When true, every read and write of the outline uses f_shape1 instead of f_shape.
     */
    private boolean isShape1;
    /**
     * Lon/lat of the selected vertex. movePoint offsets it and puts the old value back when a move
     * is rejected.
     */
    private MapPos selectMapPos;

    /**
     * The pending AutoAddPointTask while auto-add is on. It is kept so that the toggle and
     * destroyLayout can remove it from mHandler.
     */
    private Runnable mRunnable;

    /**
     * The context must be a MainActivity. The map view and base projection are read from it here,
     * and later code casts it again for layers and map type.
     */
    public ConfigTaskPlotAreaMgr(Context context, ViewGroup layout, MgrRegistry mgrReg) {
        super(context, layout, mgrReg);
        mMapView = ((MainActivity) context).getMapView();
        m_proj = ((MainActivity) context).getBaseProjection2();


    }

    /**
     * Save button handler. In polygon mode, the current ring must have at least three vertices and
     * must not self-intersect. In point mode the list stays empty and saveWKT returns without
     * writing. Before saving, it warns when a gallery photo lies too far from the outline.
     */
    private void addPlotAreaWKT() {
        List<MapPos> wkt = new ArrayList<>();


        // Only polygon mode is validated. The local list aliases m_pointList, so anything done to
        // wkt also changes the drawing.
        if (mType == TYPE_POLYGON) {
            wkt = m_pointList;
            if (m_pointList.size() < 3) {
                ToastUtil.showMsg(mContext, "绘制多边形至少需要三个点");
                return;
            } else {
                if (!MissionUtil.isNonIntersectingFromStart(m_pointList)) {
                    ToastUtil.showMsg(mContext, "绘制的多边形不合法");
                    return;
                }
            }


        }

        // The centre is computed from the ring before the photo check, so that every photo is
        // measured against the same point.
        MapPos centerPos = PointUtil.getCenterPosWgs84(m_proj, (ArrayList<MapPos>) wkt);
        // Loads the gallery media of the parcel by its f_id. A null result means the query failed:
        // the error is shown, and the outline is still saved by the final saveWKT call.
        List<Media> mediaList = dataManager.selectMediasByGalleryId(tuBanKeyValue.get(F_ID), strErr);
        if (mediaList == null) {
            Toast.makeText(mContext, strErr.toString(), Toast.LENGTH_SHORT).show();
        } else if (mediaList.size() != 0) {
            for (Media media : mediaList) {
                if (media.getType() == 1) {
                    // Only media of type 1 are measured. A distance of 1000 m or more stops at the
                    // first such photo and asks the user, which matches the fixed 1 km wording in
                    // showDialog.
                    if (Spatialcalculate.toMeters(PubDef.MapPos84ToGeoPoint(centerPos), PubDef.MapPos84ToGeoPoint(new MapPos(media.getLon(), media.getLat())))>=1000) {//1公里
                        // Copied into an effectively final local so the anonymous listener can
                        // capture it.
                        List<MapPos> finalWkt = wkt;
                        showDialog(new onCheckListener() {
                            @Override
                            public void onOk() {
                                saveWKT(finalWkt);
                            }

                            @Override
                            public void onReWrite() {
                                if (plotAreaIvClear != null) {
                                    plotAreaIvClear.callOnClick();
                                }
                            }
                        });
                        // Returns here so that saving happens only through the dialog's OK button.
                        // Re-drawing instead clears the ring through the clear button's own
                        // handler.
                        return;
                    }
                }
            }
        }
        // Reached when there is no media, when the media query failed, or when every type-1 photo
        // lies within 1000 m of the centre.
        saveWKT(wkt);

    }

    /**
     * Builds the delete marker for a part, using the close icon at a DPI-scaled size of 20.
     * savePolygon calls it before it clears m_pointList, because the position comes from that
     * list, which must not be empty.
     */
    private Marker addPolygonDeleteIv() {
        MarkerStyleBuilder Bld = new MarkerStyleBuilder();
        Bld.setBitmap(PubDef.resIdToGwBitmap(mContext, R.drawable.close_multi_icon));
        Bld.setScaleWithDPI(true);
        Bld.setSize(20);
        double x = 0;
        double y = 0;
        for (MapPos mapPos : m_pointList) {
            x += mapPos.getX();
            y += mapPos.getY();
        }

        // Uses the plain average of the vertices, not the area centroid. The 0.000001 added to the
        // latitude sum shifts the marker by 0.000001 divided by the vertex count from the area
        // label, which uses the same average. For example, with 4 vertices the marker sits
        // 0.00000025 degrees north of the label.
        MapPos pos = PubDef.getPosOnMapFrom84(m_proj, new MapPos(x / m_pointList.size(), (y + 0.000001) / m_pointList.size()));
        MarkerStyle style = Bld.buildStyle();
        return new Marker(pos, style);
    }

    /**
     * 在图中添加面积文字
     */
    private void addTextOverlay() {
        // Places the area label of the current ring at the vertex average and adds it to the
        // polygon source. The caller must first remove or clear the previous m_text, because this
        // only adds. clickMap and revoke clear the source, and movePoint removes the label
        // explicitly.
        double x = 0;
        double y = 0;
        for (MapPos mapPos : m_pointList) {
            x += mapPos.getX();
            y += mapPos.getY();
        }

        NumberFormat numberFormat = new DecimalFormat("##0.0");
        NumberFormat numberFormat2 = new DecimalFormat("##0.00");

        MapPos pos = PubDef.getPosOnMapFrom84(m_proj, new MapPos(x / m_pointList.size(), y / m_pointList.size()));
        // With areaUnit 1 the area is shown in square metres with two decimals. Otherwise it is
        // divided by 666.66 and shown in mu with one decimal. For example, an area of 1333.32
        // square metres reads "1333.32平方米" or "2.0亩".
        m_text = new Text(pos, textStyle, areaUnit == 1 ? numberFormat2.format(Spatialcalculate.toAreaMapPos(m_pointList)) + "平方米" : numberFormat.format(Spatialcalculate.toAreaMapPos(m_pointList) / 666.66) + "亩");
        m_vdsPolygon.add(m_text);
    }

    /**
     * Redraws the marker of the current last vertex in the normal style. clickMap calls it before
     * appending, so that only the newest vertex keeps lastPointStyle. The index of the last marker
     * is used on both lists, which assumes m_points and m_pointList have the same length.
     */
    private void changeLastPointToNormal() {
        if (m_points == null || m_points.size() <= 0 || m_pointList == null || m_pointList.size() <= 0) return;

        int lastIndex = m_points.size() - 1;
        Point point = m_points.get(lastIndex);
        MapPos mapPos = m_pointList.get(lastIndex);

        // The new marker is built from the stored lon/lat, not from the old marker, so its
        // position matches m_pointList exactly.
        Point point2 = new Point(PubDef.getPosOnMapFrom84(m_proj, mapPos), pointStyle);
        m_vdsPoint.remove(point);

        m_points.remove(lastIndex);

        m_vdsPoint.add(point2);

        m_points.add(lastIndex, point2);

    }

    /**
     * The inverse of changeLastPointToNormal: gives the last remaining vertex lastPointStyle
     * again. It runs after a vertex is undone by revoke, or rejected by clickMap.
     */
    private void changeNormalPointToLast() {
        if (m_points == null || m_points.size() <= 0 || m_pointList == null || m_pointList.size() <= 0)
            return;

        int lastIndex = m_points.size() - 1;
        Point point = m_points.get(lastIndex);
        MapPos mapPos = m_pointList.get(lastIndex);

        Point point2 = new Point(PubDef.getPosOnMapFrom84(m_proj, mapPos), lastPointStyle);
        m_vdsPoint.remove(point);
        m_points.remove(lastIndex);

        m_vdsPoint.add(point2);
        m_points.add(lastIndex, point2);

    }

    /**
     * Opens the group helper for the task's own database file, named after its table, and reports
     * whether a group exists. A null helper counts as no group.
     */
    private boolean cheackHaveGroup() {
        ConfigTaskGroupHelper configTaskGroupHelper = ConfigTaskGroupFactory.getFactory().getConfigTaskGroupHelper(SurveyApp.CONFIG_TASK_PATH + File.separator + taskInfo.f_tablename + ".db", taskInfo.f_tablename);
        if (configTaskGroupHelper != null && configTaskGroupHelper.checkGroupExist()) return true;
        return false;
    }

    /**
     * Validates the current ring for saving as a part: at least three vertices and no
     * self-intersection. A failure shows a long centred toast and returns false.
     */
    private boolean checkIsPolygon() {
        if (m_pointList.size() < 3) {
            ToastUtil.showMsgInCenterLong(mContext, "绘制多边形至少需要三个点");
        } else if (!MissionUtil.isNonIntersectingFromStart(m_pointList)) {
            ToastUtil.showMsgInCenterLong(mContext, "绘制的多边形不合法");
        } else {
            return true;
        }
        return false;
    }

    /**
     * Message codes for mHandler. Only REQUEST_CLOUD_NEW has a branch in handleMessage.
     */
    private static final int REQUEST_CLOUD_NEW = 1;
    private static final int REQUEST_ADV_CLOUD_NEW = 2;

    private ConfigTaskTuban configTaskTuban;
    ConfigTaskInfo taskInfo;

   private  final int delayTime=5000;

    private final int gap=5;

    /**
     * Created with the no-argument Handler constructor, so it runs on the looper of the thread
     * that builds this manager. It also runs the auto-add task and the delayed toasts. For
     * REQUEST_CLOUD_NEW it closes the progress dialog, and on success shows a success dialog for 2
     * s, stores the service and returns to the previous page.
     */
    private Handler mHandler= new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if(msg.what==REQUEST_CLOUD_NEW) {
                mProgressDialog.dismiss();
                if (m_bResult) {

                    SuccessDialog successDialog = new SuccessDialog(mContext);
                    successDialog.setCancelable(false);
                    successDialog.setCanceledOnTouchOutside(false);
                    successDialog.show();
                    Observable.timer(2000, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Long>() {
                        @Override
                        public void accept(Long aLong) throws Exception {
                            successDialog.dismiss();
                        }
                    });


                    // The sender must put the CloudService in msg.obj. The region name is filled
                    // only when the area code resolves to a county.
                    CloudService cloudService = (CloudService) msg.obj;
                    PubDef.CountyInfo ci = new PubDef.CountyInfo();
                    if (UserDbManager.getInstance(mContext).getCountyNameByCode(strCloudAreaCode.toString(), ci, strErr)) {
                        cloudService.regionName = ci.name;
                    }

                    cloudService.regionCode = strCloudAreaCode.toString();
                    cloudService.state = 0;
                    boolean result = CloudDbManager.getInstance(mContext).addNewCloudToDb(cloudService, strErr);

                    if (!result) {
                        ToastUtil.showMsg(mContext, "将新增云查询写入数据库失败！---" + strErr);
                    }
                    // Announces the new cloud query to the rest of the app through the
                    // "basic.cloud.add" broadcast action, whether or not the database write
                    // succeeded.
                    mContext.sendBroadcast(new Intent("basic.cloud.add"));
                    backBtnClick();
                } else {
                    mProgressDialog.dismiss();
                    ToastUtil.showMsg(mContext, "新增云查询请求失败：" + strErr, 4000);
                }
            }
        }
    };

    /**
     * Estimated query time, added to by newAddAdvCloudInfo and never reset in this class.
     */
    private int mNeedQueryTime = 0;

    /**
     * Callback of showDialog's two buttons: keep the outline anyway, or redraw it.
     */
    public interface onCheckListener {
        void onOk();

        void onReWrite();
    }

    /**
     * Set by clickMap when the tap falls inside a saved part, or when the new edge or ring would
     * intersect one. It is reset at the start of each clickMap call.
     */
    private boolean isCover;

    /**
     * Overall success of a submission. It is written on the worker thread and read in the UI
     * callback that follows.
     */
    private boolean isSuccess;

    /**
     * Submits the saved outline as cloud queries after looking up its region. The main thread
     * parses the shape and computes its centre, a worker thread does the region lookup, the
     * village lookup and one request per service, and the UI thread stores the results and updates
     * the record. The order matters because the request id must be in the record before updateData
     * runs.
     */
    private void checkXzqAndSendCloudQuery() {

        if (!mApp.isOnlineLogin()) {
            ToastUtil.showMsg(mContext, "离线登录状态，不支持使用该功能!");
            return;
        }
        if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
            return;
        }
        String wkt;
        // Reads the stored outline, not the drawing, so it expects a shape to have been saved
        // first.
        if (isShape1) {
            wkt = tuBanKeyValue.get("f_shape1");
        }else {
            wkt = tuBanKeyValue.get("f_shape");
        }
        // The WKB form is computed once here and then shared by every cloud service as its shape.
        WKTReader reader = new WKTReader();
        Geometry geometry;
        WKBWriter wkbWriter = new WKBWriter();
        byte[] b;
        try {

            geometry = reader.read(wkt);
            b = wkbWriter.write(geometry);

        } catch (ParseException e) {
            e.printStackTrace();
            ToastUtil.showMsg(mContext, "获取多边形信息失败：" + e.getMessage());
            return;
        }
        if (null == geometry) {
            ToastUtil.showMsg(mContext, "获取多边形失败");
            return;
        }

        // The vertices come back as GeoPoints whose mLat and mLon are scaled by 1e6. They are
        // averaged as whole numbers and then divided back, so integer division truncates the
        // average.
        ArrayList<GeoPoint> geoPointList = MapUtil.getGeoPointList(geometry);

        if (null != geoPointList && geoPointList.size() != 0) {
            // Despite the names, x accumulates latitudes and y longitudes. For example, mLat
            // values 36000000 and 36000003 average to 36000001, which gives lat 36.000001.
            long xTotal = 0l;
            long yTotal = 0l;
            for (GeoPoint point : geoPointList) {
                xTotal = xTotal + (long) point.mLat;
                yTotal = yTotal + (long) point.mLon;
            }
            long x = xTotal / geoPointList.size();
            long y = yTotal / geoPointList.size();

            final double lat = x / 1000000.0;
            final double lon = y / 1000000.0;
            // A centre exactly on the equator or the prime meridian is treated as a lost outline,
            // and the user is asked to redraw.
            if (lat == 0 || lon == 0) {
                ToastUtil.showMsgInCenterLong(mContext, "绘制地块信息丢失，请重绘");
                return;
            }
            if (mProgressDialog == null) {
                mProgressDialog = new ProgressDialog(mContext);
            }
            mProgressDialog.setTitle("检测新增图斑区域中...");
            mProgressDialog.show();
            // Everything from here to runOnUiThread runs off the UI thread. It makes blocking
            // network and database calls and fills the shared StringBuffers.
            ThreadUtil.runOnSubThreadC(new Runnable() {
                @Override
                public void run() {
                    boolean xzqFindRet = false;
                    // A task that configures a work area, and whose remark is not "dcwy", checks
                    // the location against its work area by business id. Every other task asks the
                    // server for the region at that point.
                    if (!"dcwy".equals(taskInfo.f_remark) && taskInfo.configWorkArea()) {
                        xzqFindRet = mApp.
                                getSurveyLogic().checkXzqdmByLocation(
                                xzqdmBuf,
                                xzqmcBuf,
                                taskInfo.f_bizid,
                                lon,
                                lat,
                                strErr);
                    } else {
                        // The server lookup counts as found only when both name and code are
                        // non-empty. Otherwise the local region database is queried at level 3
                        // with the same point.
                        RegionEntity entity = mApp.
                                getSurveyLogic().getRegionFromServer(lon,
                                lat,
                                strErr);
                        // 服务端未返回有效行政区时，改从本地行政区库查询
                        if (entity == null
                                || TextUtils.isEmpty(entity.getName())
                                || TextUtils.isEmpty(entity.getCode())) {
                            RegionDb regionDb = RegionDb.getInstance(mContext);
                            entity = regionDb.getRegionByLocation(lon, lat, 3, strErr);
                        }
                        if (entity != null
                                && !TextUtils.isEmpty(entity.getCode())
                                && !TextUtils.isEmpty(entity.getName())) {
                            xzqdmBuf.setLength(0);
                            xzqmcBuf.setLength(0);
                            xzqdmBuf.append(entity.getCode());
                            xzqmcBuf.append(entity.getName());
                            xzqFindRet = true;
                        }
                    }
                    // The village code is looked up only after a region is found, and a submission
                    // needs both lookups to succeed.
                    boolean villageFindRet = false;
                    if (xzqFindRet) {
                        villageFindRet = mApp.getSurveyLogic().getVillageCode(xzqdmSysBuf,
                                lon,
                                lat,
                                strErr);
                    }
                    // When no cloud node yields a service, the failure goes into strErr and
                    // isSuccess, so the UI branch shows the message and falls back to saving
                    // without a request.
                    if (xzqFindRet && villageFindRet) {
                        cloudServices = CloudUtil.getCloudServicesFromNodes(mApp.getCloudNodeList());
                        if (CollectionUtil.isEmpty(cloudServices)) {
                            strErr.append(mContext.getResources().getString(R.string.no_cloud_query_item_tips));
                            isSuccess = false;
                        } else {
                            // The area in square metres becomes mu with two decimals, rounded
                            // half-up. The radius is then sqrt(mu / π) of that rounded value, so
                            // 3.14 mu gives a radius of about 1.0.
                            double areaSqrMeter = MapUtil.getArea(wkt);
                            BigDecimal decimal = new BigDecimal(areaSqrMeter / 666.66).setScale(2, BigDecimal.ROUND_HALF_UP);
                            double mj = decimal.doubleValue();
                            // One request id groups every service in this submission, while each
                            // service gets its own UUID. The same id is written into the record's
                            // f_requestid field before any request is sent.
                            String requestID = UUID.randomUUID().toString();
                            String requestTime = Constant.SDF_REQUESTTIME_DB.format(new Date());
                            for (CloudService cloudService : cloudServices) {
                                cloudService.id = UUID.randomUUID().toString();
                                cloudService.requestId = requestID;
                                cloudService.bh = "";
                                if (PhoneUtil.isPad(mContext)) {
                                    cloudService.picWidth = 530;
                                    cloudService.picHeight = 426;
                                }
                                cloudService.type = 2;
                                cloudService.isCoorTrans = 0;
                                cloudService.wkt = geometry.toText();
                                cloudService.shape = b;
                                cloudService.mj = mj;
                                // Going through String.valueOf and Float.parseFloat reduces the mu
                                // value to float precision before the square root.
                                cloudService.radius = (float) (Math.sqrt(Float.parseFloat(String.valueOf(decimal)) / Math.PI));
                                cloudService.centerLat = lat * 1.0;
                                cloudService.centerLon = lon * 1.0;
                                cloudService.requestTime = requestTime;
                                cloudService.mod = CloudMod.Gallery.getValue();
                                cloudService.typeMark = 0;
                            }
                            // Only the in-memory TaskField is changed here. updateData on the UI
                            // thread writes it to the database, or saveGalleryAndRefresh clears it
                            // again when the submission fails.
                            for (TaskField taskField : configTaskTuban.getTaskFields()) {
                                if (taskField.f_fieldname.equals("f_requestid")) {
                                    taskField.setValue(requestID);
                                    break;
                                }
                            }
                            isSuccess = true;
                            // Services are sent one at a time, and the first failure stops the
                            // loop and clears isSuccess. Earlier services in the list may already
                            // have been accepted by then.
                            for (CloudService cloudService : cloudServices) {
                                String areaStr = CloudUtil.changeNotArrayDateToJson(cloudService);
                                m_bResult = mApp.getSurveyLogic().addNewCloudQuery(cloudService.id,
                                        cloudService.nodeId,
                                        cloudService.requestId,
                                        cloudService.tag,
                                        cloudService.typeMark,
                                        cloudService.bh,
                                        areaStr,
                                        cloudService.centerLon,
                                        cloudService.centerLat,
                                        CloudMod.valueOf(cloudService.mod),
                                        strCloudAreaCode,
                                        strLocationName,
                                        returnId,
                                        strErr);

                                // On failure the service keeps its local UUID, and the region
                                // buffers keep whatever the previous call left in them.
                                if (!m_bResult) {
                                    isSuccess = false;
                                    break;
                                }
                                PubDef.CountyInfo countyInfo = new PubDef.CountyInfo();
                                boolean nameRet = UserDbManager.getInstance(mContext).getCountyNameByCode(
                                        strCloudAreaCode.toString(), countyInfo, strErr);
                                if (nameRet) {
                                    cloudService.regionName = countyInfo.name;

                                }

                                cloudService.regionCode = strCloudAreaCode.toString();
                                cloudService.locationName = strLocationName.toString();
                                // A local row stored under the temporary UUID is deleted before
                                // the id is replaced by the server's id from returnId. This
                                // prevents a leftover row with the old id.
                                if (CloudDbManager.getInstance(mContext).isExistCloudId(cloudService.id, strErr)) {
                                    CloudDbManager.getInstance(mContext).delCloudServiceFromDb(cloudService.id, strErr);
                                }
                                // From here on, the service is identified by the id the server
                                // returned.
                                cloudService.id = returnId.toString();
                            }
                        }
                    }
                    boolean finalXzqFindRet = xzqFindRet;
                    // UI work happens here. The progress dialog is closed before any result is
                    // shown.
                    ThreadUtil.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (null != mProgressDialog && mProgressDialog.isShowing()) {
                                mProgressDialog.dismiss();
                            }
                            // A failed region lookup shows only the error text and leaves the
                            // record untouched.
                            if (finalXzqFindRet) {
                                if (isSuccess) {
                                    // Each accepted service is stored locally with state 0 before
                                    // the record itself is updated.
                                    for (CloudService cloudService : cloudServices) {
                                        cloudService.state = 0;
                                        CloudDbManager.getInstance(mContext).addNewCloudToDb(cloudService, strErr);
                                    }
                                    final SuccessDialog successDialog = new SuccessDialog(mContext);
                                    successDialog.setCancelable(false);
                                    successDialog.setCanceledOnTouchOutside(false);
                                    successDialog.show();
                                    Observable.timer(3000L, TimeUnit.MILLISECONDS)
                                            .observeOn(AndroidSchedulers.mainThread())
                                            .subscribe(new Consumer<Long>() {
                                                @Override
                                                public void accept(Long along) throws Exception {
                                                    successDialog.dismiss();

                                                }
                                            });
                                    // Saves the record, including the new f_requestid. A failure
                                    // is logged, and the flow continues either way.
                                    boolean b = dataManager.updateData(configTaskTuban, " f_id =? ",
                                            new String[]{tuBanKeyValue.get("f_id")});
                                    if (!b) {
                                        Log.e("haha", "accept: " + strErr);
                                    }
                                    // A record in status 4 moves to status 5, in the key map and
                                    // in its TaskField, and is saved a second time. Other statuses
                                    // are left unchanged.
                                    if (tuBanKeyValue.get("f_status").equals("4")) {
                                        tuBanKeyValue.put("f_status", "5");
                                        for (TaskField tf : configTaskTuban.getTaskFields()) {
                                            if (tf.f_fieldname.equals("f_status")) {
                                                tf.setValue(5);
                                                break;
                                            }
                                        }
                                        dataManager.updateData(configTaskTuban, " f_id =? ",
                                                new String[]{tuBanKeyValue.get("f_id")});
                                    }
                                    // A second success dialog, built with the argument "15", stays
                                    // for 2 s. Its timer then refreshes the detail page with the
                                    // saved shape and the region buffers, and closes this screen.
                                    final SuccessDialog successDialog15 = new SuccessDialog(mContext, String.valueOf(15));
                                    successDialog15.setCancelable(false);
                                    successDialog15.setCanceledOnTouchOutside(false);
                                    successDialog15.show();
                                    Observable.timer(2000L, TimeUnit.MILLISECONDS)
                                            .observeOn(AndroidSchedulers.mainThread())
                                            .subscribe(new Consumer<Long>() {
                                                @Override
                                                public void accept(Long along) throws Exception {
                                                    successDialog15.dismiss();
                                                    String shapeStr;
                                                    if (isShape1) {
                                                        shapeStr = tuBanKeyValue.get("f_shape1");
                                                    } else {
                                                        shapeStr = tuBanKeyValue.get("f_shape");
                                                    }
                                                    if (taskInfo.isUseNewDetail()) {
                                                        mUiMgr.getNewDetailMgr().refreshLayerDatas(shapeStr, xzqdmBuf.toString(),
                                                                xzqmcBuf.toString(), xzqdmSysBuf.toString());//此处用工作区域地址拼接，而非云查询返回的地址
                                                        mUiMgr.getNewDetailMgr().refreshNavIcon();
                                                        mUiMgr.getNewDetailMgr().resetCloudIcon();
                                                    } else {
                                                        mUiMgr.getDetailMgr().refreshLayerDatas(shapeStr, xzqdmBuf.toString(),
                                                                xzqmcBuf.toString(), xzqdmSysBuf.toString());//此处用工作区域地址拼接，而非云查询返回的地址
                                                        mUiMgr.getDetailMgr().refreshNavIcon();
                                                        mUiMgr.getDetailMgr().resetCloudIcon();
                                                    }
                                                    backBtnClick();
                                                }
                                            });
                                } else {
                                    // An error containing the permission-scope phrase gets the
                                    // larger centred message. Either way, saveGalleryAndRefresh
                                    // then clears the request id and saves the record without a
                                    // request.
                                    if (strErr.toString().contains("云查询权限范围")) {
                                        ToastUtil.showMsgInCenterLongLager(mContext,
                                                "请在您所在的辖区权限范围内操作", 17);
                                    } else {
                                        ToastUtil.showMsgInCenterLong(mContext,
                                                "新增云查询请求失败：" + strErr.toString());
                                    }
                                    // Runs even when some services were already accepted by the
                                    // server before the failing one.
                                    saveGalleryAndRefresh(configTaskTuban);
                                }
                            } else {
                                ToastUtil.showMsgInCenterLong(mContext, strErr.toString());
                            }
                        }
                    });
                }
            });
        } else {
            ToastUtil.showMsgInCenterLong(mContext, "绘制地块信息丢失，请重绘");
        }

    }

    /**
     * Drops the current ring, every saved part and any selection, and empties all three layer
     * sources. The tip flags and drawing mode stay as they are.
     */
    private void clear() {
        m_pointList.clear();
        m_points.clear();
        m_lines.clear();
        m_texts.clear();
        m_polygon = null;
        m_text = null;
        m_vdsPoint.clear();
        m_vdsLine.clear();
        m_vdsPolygon.clear();
        iv_adjust.setSelected(false);
        selectIndex = -1;
        selectPoint = null;
        selectMapPos = null;
        if (null != polygons)
            polygons.clear();
    }

    /**
     * Adds one lon/lat vertex to the current ring, unless that is rejected. Taps, typed
     * coordinates, loaded shapes and the auto-add task all go through here. It refuses vertices
     * that fall inside or cut across a saved part (setting isCover), or that make the ring
     * self-intersect (setting isIllegal), and otherwise rebuilds every layer.
     */
    private void clickMap(MapPos pos) {

        // Rounds both coordinates to 7 decimals by formatting them as text and parsing them back,
        // with the raw value passed to getDouble as the second argument. Adjust mode later finds
        // vertices by comparing MapPos.toString, so stored positions carry this fixed precision.
        MapPos onclickPos = new MapPos(StringUtil.getDouble(String.format(Locale.getDefault(),"%.7f",pos.getX()),pos.getX()),StringUtil.getDouble(String.format(Locale.getDefault(),"%.7f",pos.getY()),pos.getY()));
        isCover = false;
        isIllegal = false;
        //先判断点击的位置是否在已经绘制的图斑上
        if (polygons != null && polygons.size() != 0) {
            // Every saved part is tested in turn, and the first conflict returns without adding
            // the vertex. The toasts go through ThreadUtil.runOnUiThread, because the auto-add
            // task also calls this method.
            Iterator<Map.Entry<String, PlotPolygonInfo>> iter2 = polygons.entrySet().iterator();
            while (iter2.hasNext()) {
                Map.Entry<String, PlotPolygonInfo> entry = iter2.next();
                PlotPolygonInfo polygonInfo = entry.getValue();
                //判断点击的位置在面内
                if (MultiPolygonCheackUtil.PositionPnpoly(polygonInfo.getxCoords().size(), polygonInfo.getxCoords(), polygonInfo.getyCoords(), onclickPos.getX(), onclickPos.getY()) == true) {
                    isCover = true;
                    ThreadUtil.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtil.showMsg(mContext, "绘制的多边形相交");
                        }
                    });
                    return;
                }
                //判断新绘制的线或面是否与已有图斑相交
                else if (m_pointList != null && m_pointList.size() > 0) {
                    // The test shape is the current ring plus the new vertex, built as a copy so
                    // m_pointList is untouched if the vertex is refused.
                    List<MapPos> posList = new ArrayList<MapPos>();
                    for (MapPos p : m_pointList) {
                        posList.add(p);
                    }
                    posList.add(onclickPos);
                    // With one existing vertex, the test shape is a line from it to the tap.
                    // getWktLineByPos repeats the first point at the end, so the line runs A to B
                    // and back to A.
                    if (m_pointList.size() == 1){
                        com.vividsolutions.jts.geom.LineString lineString = getWktLineByPos(posList);
                        if (polygonInfo.getWktPolygon().intersects(lineString)==true) {
                            isCover = true;
                            ThreadUtil.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    ToastUtil.showMsg(mContext, "绘制的多边形相交");
                                }
                            });
                            return;
                        }
                    }else if (m_pointList.size() >= 2) {
                        // With two or more existing vertices there are at least three positions,
                        // enough for a closed ring. The whole candidate area, not only the new
                        // edge, is tested against the part.
                        com.vividsolutions.jts.geom.Polygon wktPolygon = getWktPolygonByPos(posList);
                        if (wktPolygon.intersects(polygonInfo.getWktPolygon()) == true) {
                            isCover = true;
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
        }
        // The current last vertex is restyled as normal before the new one is added. It gets the
        // last style back if the new vertex is rejected.
        changeLastPointToNormal();
        // The vertex is appended before the self-intersection test, because isNonIntersectingToEnd
        // checks the list as it would be. The rejected case removes it again.
        m_pointList.add(onclickPos);
        //最后一个点的标识
        Point newlastpoint = new Point(PubDef.getPosOnMapFrom84(m_proj,onclickPos), lastPointStyle);
        //首先判断新增的点是否形成合法多边形
        if(MissionUtil.isNonIntersectingToEnd(m_pointList)==false){
            // Rejected: the vertex is removed, the previous last vertex gets lastPointStyle again,
            // and isIllegal lets callers that feed many vertices stop early.
            ThreadUtil.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ToastUtil.showMsg(mContext, "绘制的多边形不合法");
                }
            });
            isIllegal = true;
            m_pointList.remove(m_pointList.size() - 1);
            changeNormalPointToLast();
        }else {

            // The marker for the new vertex was built before the test, and is only added to
            // m_points once the vertex is accepted.
            m_points.add(newlastpoint);

            // From three edges upward, the last entries are the closing edge and its label, which
            // are removed here and rebuilt below for the new vertex. For example, going from 3 to
            // 4 vertices turns lines [e01, e12, c02] into [e01, e12], then into [e01, e12, e23,
            // c03].
            if (m_lines.size() > 2) {
                m_lines.remove(m_lines.size() - 1);
            }
            if (m_texts.size() > 2) {
                m_texts.remove(m_texts.size() - 1);
            }

            // Adds the edge from the previous vertex to the new one, with its length label.
            if (m_pointList.size() >= 2) {

                MapPos pos1 = m_pointList.get(m_pointList.size() - 2);
                MapPos pos2 = m_pointList.get(m_pointList.size() - 1);

                //直线
                com.garralin.mobile.vectorelements.VectorElement line = MapUtil.getLine(m_proj, pos1, pos2, lineStyle);
                //文字
                Text text = getText(pos1, pos2);

                // Edges are attached to terrain only when the map type is 3.
                if (((MainActivity) mContext).getMapType() == 3) {
                    line.attachTerrain(true);
                }else{
                    line.attachTerrain(false);
                }

                ((ArrayList) m_lines).add(line);
                m_texts.add(text);
            }

            //再判断是否首尾相连 添加一条直线
            if (m_pointList.size() > 2) {
                // With three or more vertices, a closing edge from the first to the newest vertex
                // is appended last, which keeps the order that revoke relies on.
                MapPos pos1 = m_pointList.get(0);
                MapPos pos2 = m_pointList.get(m_pointList.size() - 1);
                //直线
                com.garralin.mobile.vectorelements.VectorElement line = MapUtil.getLine(m_proj, pos1, pos2, lineStyle);
                //计算线长
                Text text = getText(pos1, pos2);

                if (((MainActivity) mContext).getMapType() == 3) {
                    line.attachTerrain(true);
                }else{
                    line.attachTerrain(false);
                }

                ((ArrayList) m_lines).add(line);
                m_texts.add(text);
            }
            // All sources are cleared and rebuilt from the lists. Saved parts come first, and
            // refreashGWMultiPolygons re-creates their map elements.
            m_vdsPolygon.clear();
            m_vdsLine.clear();
            m_vdsPoint.clear();
            // Rebuilding parts uses POINTIN and selectIndex, so a part vertex selected in adjust
            // mode keeps its selected style.
            refreashGWMultiPolygons(polygons);
            for (com.garralin.mobile.vectorelements.Point point : m_points) {
                m_vdsPoint.add(point);
            }
            for (com.garralin.mobile.vectorelements.Line line : m_lines) {
                m_vdsLine.add(line);
            }
            for (Text text : m_texts) {
                m_vdsLine.add(text);
            }
            // A fill and an area label appear only once the ring has three vertices. Fewer than
            // three leave just points and edges.
            if (m_pointList.size() >= 3) {
                //编辑面 编辑图层
                m_polygon = MapUtil.getPolygon(m_proj, m_pointList, polygonStyle);
                if (m_polygon != null) {
                    m_vdsPolygon.add(m_polygon);
                }
                addTextOverlay();
            }
        }
    }

    /**
     * Next button handler. It collects the outline to check, computes a centre from it and from
     * every saved part, and hands both to CheckPlotAreaTask on a worker thread behind a progress
     * dialog. In polygon mode an empty current ring is allowed when saved parts exist.
     */
    private void finishAndSendCloud() {
        ArrayList<MapPos> posList = new ArrayList<>();
        // In polygon mode posList aliases m_pointList, so the task receives the live drawing list,
        // not a copy.
        if (mType == TYPE_POLYGON) {
            posList = m_pointList;
            if (posList.size() == 0) {
                // Zero current vertices pass only when at least one part was saved. One or two
                // vertices always fail, even when parts exist.
                if (polygons == null || polygons.size() == 0) {
                    //绘制少于3个点
                    ToastUtil.showMsg(mContext, "绘制多边形至少需要三个点");
                    return;
                }

            } else if (posList.size() < 3) {
                //绘制少于3个点
                ToastUtil.showMsg(mContext, "绘制多边形至少需要三个点");
                return;
            }
            //判断是否形成合法面
            else if (MissionUtil.isNonIntersectingFromStart(m_pointList) == false) {
                ToastUtil.showMsg(mContext, "绘制的多边形不合法");
                return;
            }

        } else if (mType == TYPE_POINT) {
            int[] location = new int[2];
            new_plot_point_center_iv.getLocationOnScreen(location);

            LogUtils.i("point", mMapView.getFocusPos().getX() + "" + mMapView.getFocusPos().getY());
            // Point mode: a ring is built around the map focus. Its radius is the distance that
            // getDistOnMap derives from 200 at the focus position.
            float radius = (float) 200;
            float dist = com.garralin.cloudquery_leader.app.Spatialcalculate.getDistOnMap(PubDef.getGeoPointFromPosOnMap(m_proj,
                    mMapView.getFocusPos()), radius);
            // 转换为米制
            MapPos mecPos = PubDef.getPosMecFromPosOnMap(mMapView.getFocusPos());

            //画圆
            double PI = Math.PI;
            // Walks from π/20 to 2π in steps of π/20, which is about 40 points depending on
            // floating-point rounding at the end. Each point is offset in Mercator metres, then
            // converted back to lon/lat.
            for (double a = PI / 20; a <= 2 * PI; a += PI / 20) {
                MapPos tmpPoint = new MapPos(mecPos.getX() + dist * Math.sin(a),
                        mecPos.getY() + dist * Math.cos(a));
                MapPos mapPos1 = PubDef.GeoPointToMapPos84(PubDef.MapPosMecToGeoPoint(tmpPoint));
                posList.add(mapPos1);
            }

        }

        // The centre is taken over the current vertices plus those of every saved part, so a
        // multi-part outline gets one centre.
        List<MapPos> posList1 = new ArrayList<>();
        posList1.addAll(posList);
        //再把之前传入的多面提取出来，叠加一起求中心点
        if (polygons != null && polygons.size() > 0) {
            Iterator<Map.Entry<String, PlotPolygonInfo>> iter2 = polygons.entrySet().iterator();
            while (iter2.hasNext()) {
                Map.Entry<String, PlotPolygonInfo> entry = iter2.next();
                PlotPolygonInfo polygonInfo = entry.getValue();
                posList1.addAll(polygonInfo.getPosList());
            }
        }

        MapPos mapPos = PointUtil.getCenterPosWgs84(m_proj, posList1);
        // Drawing coordinates are GCJ-02 when is_gcj02 is set. The centre sent for checking is
        // converted back to WGS84.
        if (mApp.is_gcj02) {
            //将点位换回到WGS84
            mapPos = GCJ02Util.gcj02ToGps84(mapPos);
        }

        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(mContext);
        }
        if(taskInfo.configWorkArea()){
            mProgressDialog.setTitle("正在检测作业区...");
        }else{
            mProgressDialog.setTitle("正在查询...");
        }
        mProgressDialog.show();

        // The task gets this manager, the centre and posList. In point mode posList is the
        // generated circle, and in polygon mode it is the live ring.
        ThreadUtil.runOnSubThreadC(new CheckPlotAreaTask(this, mapPos, posList));

    }

    /**
     * Builds the area label of a saved part at the average of the given vertices, in the unit
     * chosen by areaUnit. It returns the label without adding it, so the caller decides which
     * source holds it.
     */
    private Text getTextOverlay(List<MapPos> pList) {

        double x = 0;
        double y = 0;
        for (MapPos pos : pList) {
            x += pos.getX();
            y += pos.getY();
        }

        {
            DecimalFormat df = new DecimalFormat("##0.0");
            DecimalFormat df1 = new DecimalFormat("##0.00");
                MapPos mapCenter = new MapPos(x / pList.size(), y / pList.size());
            return new Text(PubDef.getPosOnMapFrom84(m_proj,mapCenter), textStyle, areaUnit == 1 ? df1.format(Spatialcalculate.toAreaMapPos(pList)) + "平方米" : df.format(Spatialcalculate.toAreaMapPos(pList) / 666.66) + "亩");
        }
    }

    /**
     * Builds the length label of one edge, with a new text style for each call. It is placed at
     * the lon/lat midpoint of the two ends and converted to map coordinates.
     */
    private Text getText(MapPos pos1, MapPos pos2) {

        TextStyleBuilder textStyleBuilder = new TextStyleBuilder();
        textStyleBuilder.setFontSize(DensityUtil.dip2px(mContext, 4));
        textStyleBuilder.setStrokeWidth(DensityUtil.dip2px(mContext, 0.01f));
        textStyleBuilder.setStrokeColor(new com.garralin.mobile.graphics.Color(0xFF24FF00));
        textStyleBuilder.setColor(new Color(0xFF24FF00));
        textStyleBuilder.setHideIfOverlapped(false); // allow overlapping
        textStyleBuilder.buildStyle();

        DecimalFormat df = new DecimalFormat("##0.00");
        // The length is measured between the two lon/lat ends as GeoPoints, using
        // toMetersComplete.
        float len = com.garralin.cloudquery_leader.app.Spatialcalculate.toMetersComplete(PubDef.MapPos84ToGeoPoint(pos1), PubDef.MapPos84ToGeoPoint(pos2));
        // Above 1000 m the length switches to kilometres. For example, 1523.4 m reads "1.52千米" and
        // 850 m reads "850.00米".
        String strLen = len > 1000 ? df.format(len / 1000f) + "千米" : df.format(len) + "米";
        MapPos mapCenter = new MapPos((pos1.getX() + pos2.getX()) / 2, (pos1.getY() + pos2.getY()) / 2);
        return new Text(PubDef.getPosOnMapFrom84(m_proj,mapCenter), textStyleBuilder.buildStyle(), strLen);
    }

    /**
     * Parses one coordinate string into lon/lat pairs, appended to posList, and returns false
     * after a toast on any problem. posList may then be partly filled, so callers pass a fresh
     * list.
     */
    private boolean formatCoor(String coor, List<MapPos> posList){

        List<Double> coorList=new ArrayList<>();
        // Pulls out unsigned decimal numbers, so separators can be anything and a minus sign is
        // ignored. For example, "116.1,39.2 116.2,39.2" gives four numbers.
        Pattern p = Pattern.compile("\\d+(\\.\\d+)?");
        Matcher m = p.matcher(coor);
        while (m.find()) {
            coorList.add(Double.parseDouble(m.group(0)));
        }

        // An odd count of numbers, or none at all, cannot form lon/lat pairs.
        if (coorList.size() == 0 || coorList.size() % 2 == 1) {
            ToastUtil.showMsgInCenterShort(mContext, "请输入正确的坐标");
            return false;
        }
        // With at least two pairs, a last pair equal to the first is treated as the closing point
        // and dropped. For example, 116.1,39.2 116.2,39.2 116.2,39.3 116.1,39.2 leaves three
        // vertices.
        if (coorList.size() > 3) {
            //删除闭合点 避免重复定位
            if (coorList.get(0).equals(coorList.get(coorList.size() - 2)) && coorList.get(1).equals(coorList.get(coorList.size() - 1))) {
                coorList.remove(coorList.size() - 1);
                coorList.remove(coorList.size() - 1);
            }
        }
        // Each longitude must lie in 70–140 and each latitude in 0–60, and the index moves two
        // numbers per vertex.
        for (int i = 0; i < coorList.size(); ) {
            if (coorList.get(i) < 70 || coorList.get(i) > 140) {
                ToastUtil.showMsgInCenterShort(mContext, "请输入正确范围的坐标");
                return false;
            }

            if (coorList.get(i + 1) < 0 || coorList.get(i + 1) > 60) {
                ToastUtil.showMsgInCenterShort(mContext, "请输入正确范围的坐标");
                return false;
            }
            MapPos mapPos = new MapPos(coorList.get(i), coorList.get(i + 1));
            // Typed coordinates are taken as WGS84 and converted to GCJ-02 when the app draws in
            // GCJ-02, which keeps them in the same datum as map taps.
            if (mApp.is_gcj02) {
                mapPos = GCJ02Util.gps84ToGcj02(mapPos);//WGS84转GCJ02
            }

            posList.add(mapPos);
            i += 2;
        }
        // The whole typed ring is checked for self-intersection before any vertex reaches
        // clickMap.
        if (MissionUtil.isNonIntersectingToEnd(posList) == false) {
            ToastUtil.showMsgInCenterShort(mContext, "请输入正确的坐标");
            return false;
        }
        return true;
    }

    /**
     * 构建分析模式展示方式的JSON
     */
    private String getDistplayAnalyzeTypeJson(String analyzeMode) {
        // Builds a JSON object with a single entry, keyed by the display name of analyze mode 1
        // and holding the given text. On a JSON error it logs and returns whatever was built so
        // far.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put(CloudAnalyzeMode.getCloudAnalyzeModeName(mContext, 1),
                    analyzeMode);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    /**
     * Next cloud number: the last stored number plus one, for example 42 after 41.
     */
    private int getNewCloudBh() {
        return CloudDbManager.getInstance(mContext).getLastCloudBh(strErr) + 1;
    }

    /**
     * JTS line through the positions with the first one repeated at the end. clickMap uses it for
     * a one-vertex ring plus a tap, which gives three coordinates A, B, A.
     */
    private com.vividsolutions.jts.geom.LineString getWktLineByPos(List<MapPos> mapPoses){
        com.vividsolutions.jts.geom.Coordinate[] coordinate = new com.vividsolutions.jts.geom.Coordinate[mapPoses.size() + 1];
        for (int i = 0; i < mapPoses.size(); i++) {
            coordinate[i] = new com.vividsolutions.jts.geom.Coordinate(mapPoses.get(i).getX(), mapPoses.get(i).getY());
        }

        // Closing the sequence mirrors getWktPolygonByPos, so the test shape covers the edge in
        // both directions.
        coordinate[mapPoses.size()] = coordinate[0];
        com.vividsolutions.jts.geom.GeometryFactory geometry = new com.vividsolutions.jts.geom.GeometryFactory();
        return geometry.createLineString(coordinate);
    }

    /**
     * JTS polygon whose ring is the positions closed back to the first. The input must not already
     * repeat its first point, and needs at least three positions, because JTS rejects a ring with
     * fewer than four coordinates.
     */
    private com.vividsolutions.jts.geom.Polygon getWktPolygonByPos(List<MapPos> mapPoses) {
        com.vividsolutions.jts.geom.Coordinate[] coordinate = new com.vividsolutions.jts.geom.Coordinate[mapPoses.size() + 1];
        for (int i = 0; i < mapPoses.size(); i++) {
            coordinate[i] = new com.vividsolutions.jts.geom.Coordinate(mapPoses.get(i).getX(), mapPoses.get(i).getY());
        }

        coordinate[mapPoses.size()] = coordinate[0];

        com.vividsolutions.jts.geom.GeometryFactory geometry = new com.vividsolutions.jts.geom.GeometryFactory();
        // Built with no holes, so the polygon is exactly this outer ring.
        com.vividsolutions.jts.geom.LinearRing linearRing = geometry.createLinearRing(coordinate);
        return geometry.createPolygon(linearRing, null);
    }

    /**
     * Wires every control on the screen. Revoke, save, next, coordinate input, type switch and
     * save-part all refuse to run while adjust mode is on, because adjust mode holds a selected
     * vertex whose index would be invalid after the ring changes.
     */
    private void initClick() {
        //返回按钮
        plotAreaBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backBtnClick();
            }
        });
        //切换图层
        plotAreaIvLayer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPopLayer(v);
            }
        });
        //第一个提示的关闭按钮
        plotAreaTipCloseIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                plotAreaTip.setVisibility(View.GONE);
                isGoneTipView = true;
            }
        });
        //撤销
        plotAreaIvRevoke.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Adjust mode is signalled by iv_adjust being selected, which is the flag that
                // every guard in this method checks.
                if(iv_adjust.isSelected()){
                    ToastUtil.showMsgInCenterShort(mContext,"请先退出调整模式");
                    return;
                }
                revoke();
            }
        });
        //清空
        plotAreaIvClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clear();
            }
        });
        //保存
        plotAreaIvOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Saving the outline to the record without sending any request goes through
                // addPlotAreaWKT.
                if(iv_adjust.isSelected()){
                    ToastUtil.showMsgInCenterShort(mContext,"请先退出调整模式");
                    return;
                }
                addPlotAreaWKT();
            }
        });
        //下一步
        plotAreaFinishBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(iv_adjust.isSelected()){
                    ToastUtil.showMsgInCenterShort(mContext,"请先退出调整模式");
                    return;
                }
                finishAndSendCloud();
            }
        });
        //第二个提示关闭按钮
        plotAreaTipCloseIv2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                plotAreaTip2.setVisibility(View.GONE);
                isGoneTipView2 = true;
            }
        });
        //输入坐标
        iv_input_coord_group.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Typed coordinates replace the whole drawing: clear() runs before the input
                // dialog opens, so saved parts are dropped too.
                if(iv_adjust.isSelected()){
                    ToastUtil.showMsgInCenterShort(mContext,"请先退出调整模式");
                    return;
                }
                clear();
                FragmentManager fragmentManager = ((FragmentActivity) mContext).getSupportFragmentManager();
                final CoordinateInputFragment coordFragment = new CoordinateInputFragment();
                coordFragment.setContext(mContext);
                coordFragment.show(fragmentManager, "");
                // Input flow: parse, tap each vertex through clickMap, and zoom to the ring. The
                // dialog is closed only on the paths that reach the end. Paths that return early
                // leave it open with the text for correction.
                coordFragment.setListener(new CoordinateInputFragment.DrawClickListener() {
                    @Override
                    public void onDrawClicked(String regex) {
                        //如果是多个图斑坐标分隔分析
                        if (regex.split(";|；").length > 1) {
                            // Several outlines may be separated by ASCII or full-width semicolons.
                            // Each valid group is kept as a part, so the next group is checked
                            // against it for overlap.
                            String[] groupStr = regex.split(";|；");
                            outer:
                            for (int i = 0; i < groupStr.length; i++) {
                                List<MapPos> lstPos = new ArrayList<>();
                                //格式化输入的坐标
                                boolean success = formatCoor(groupStr[i], lstPos);
                                if (!success) return;

                                // One refused vertex stops all groups at once. A covered vertex
                                // sets isCover, and a self-intersecting one sets isIllegal.
                                for (int j = 0; j < lstPos.size(); j++) {
                                    clickMap(lstPos.get(j));
                                    if (isCover || isIllegal) break outer;
                                }
                                // The view zooms to each group as it is entered, so the last zoom
                                // shows the last group.
                                if (m_pointList.size() > 0)
                                    zoomToBound(m_pointList);
                                if (checkIsPolygon()) {
                                    //保存多边形
                                    savePolygon();
                                } else {
                                    // Returns, keeping the dialog open, when a group other than
                                    // the last one cannot form a valid polygon. An invalid last
                                    // group stays on screen as the current ring.
                                    if (i != groupStr.length - 1) return;
                                }
                            }
                        } else {//单个图斑坐标
                            // A single outline is tapped in without being saved as a part. Only
                            // isIllegal stops the loop, so a covered vertex is skipped and the
                            // next one is tried.
                            List<MapPos> lstPos = new ArrayList<>();
                            boolean success = formatCoor(regex, lstPos);
                            if (!success) return;

                            for (int j = 0; j < lstPos.size(); j++) {
                                clickMap(lstPos.get(j));
                                if (isIllegal) break;
                            }
                            if (m_pointList.size() > 0) {
                                zoomToBound(m_pointList);
                            }
                        }
                        coordFragment.dismiss();

                        // The warnings are delayed 500 ms, after the dialog closes. clickMap
                        // resets both flags on each call, so they reflect the last vertex
                        // processed.
                        mHandler.postDelayed(new Runnable() {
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
        });

        // Tapping the second tip opens the same coordinate input as the dedicated button.
        plotAreaTip2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                iv_input_coord_group.callOnClick();
            }
        });
        //切换绘制类型
        iv_switch_point.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(iv_adjust.isSelected()){
                    ToastUtil.showMsgInCenterShort(mContext,"请先退出调整模式");
                    return;
                }
                // Switches to point mode: the drawing is cleared, the operate bar is hidden and
                // the map is centred on the user.
                clear();
                setData(1);
            }
        });
        //调整地块
        iv_adjust.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Entering adjust mode. When nothing is drawn and no part exists, the stored
                // outline is loaded first, so it can be edited vertex by vertex.
                if (!iv_adjust.isSelected()) {
                    if ((polygons == null || polygons.size() == 0)
                            && m_pointList.size() == 0) {
                        // bStroke records whether the shape came from f_shape_g. When is_gcj02 is
                        // set that field holds GCJ-02 coordinates, so it must not be converted
                        // again.
                        boolean bStroke = false;
                        String shape = null;
                        // In GCJ-02 mode f_shape_g is preferred. Its absence falls back to
                        // f_shape1 or f_shape, which hold WGS84 and are converted below.
                        if(mApp.is_gcj02){
                            for(TaskField taskField:configTaskTuban.getTaskFields()){
                                if("f_shape_g".equals(taskField.f_fieldname)){
                                    shape = taskField.getValue() != null?(String) taskField.getValue():null;
                                    bStroke = true;
                                    break;
                                }
                            }
                            if (TextUtils.isEmpty(shape)) {
                                bStroke = false;
                                if (isShape1) {
                                    shape = tuBanKeyValue.get("f_shape1");
                                } else {
                                    shape = tuBanKeyValue.get("f_shape");
                                }
                            }
                        } else if (isShape1) {
                            shape = tuBanKeyValue.get("f_shape1");
                        } else {
                            shape = tuBanKeyValue.get("f_shape");
                        }
                        // With no stored shape there is nothing to adjust, and adjust mode is not
                        // entered.
                        if (TextUtils.isEmpty(shape)) {
                            ToastUtil.showMsgInCenterLong(mContext, "勾绘地块后可进行调整！");
                            return;
                        }

                        // The WKT goes through WKB so that a single WKBReader produces the
                        // geometry. A read error aborts with the error text.
                        byte[] geoBytes = GeometryUtil.getWkbFromWkt(shape);
                        Geometry geom = null;
                        WKBReader wkbreader = new WKBReader();
                        try {
                            geom = wkbreader.read(geoBytes);
                        } catch (Exception e1) {
                            ToastUtil.showMsgInCenterLong(mContext, "加载多边形失败！" + e1.toString());
                            return;
                        }

                        String type = geom.getGeometryType();
                        // A plain polygon is tapped back in as the current ring. The loop skips
                        // the last coordinate because it repeats the first.
                        if (type.equalsIgnoreCase("Polygon")) {
                            ArrayList<GeoPoint> list = MapUtil.getGeoPointList(geom);
                            if (list != null && list.size() > 0) {
                                if(mApp.is_gcj02 && !bStroke){
                                    ArrayList<GeoPoint> list1 = new ArrayList<>();
                                    for (GeoPoint item : list) {
                                        list1.add(GCJ02Util.gps84ToGcj02Geo(item));
                                    }
                                    list = list1;
                                }
                            }
                            if (list != null && list.size() > 0) {
                                // Every loaded vertex goes through clickMap, so the same overlap
                                // and self-intersection rules apply to stored shapes.
                                for (int i = 0; i < list.size() - 1; i++) {
                                    clickMap(PubDef.GeoPointToMapPos84(list.get(i)));
                                }
                            }
                        } else if (type.equalsIgnoreCase("MultiPolygon")) {
                            // Each part of a multipolygon is tapped in and saved as its own part.
                            // The first part that fails checkIsPolygon stops the loop, and that
                            // part stays as the current ring.
                            MultiPolygon polygon = (MultiPolygon) geom;
                            for (int k = 0; k < polygon.getNumGeometries(); k++) {
                                ArrayList<GeoPoint> list = MapUtil.getGeoPointList(polygon.getGeometryN(k));
                                if (list != null && list.size() > 0) {
                                    if(mApp.is_gcj02 && !bStroke){
                                        ArrayList<GeoPoint> list1 = new ArrayList<>();
                                        for (GeoPoint item : list) {
                                            list1.add(GCJ02Util.gps84ToGcj02Geo(item));
                                        }
                                        list = list1;
                                    }
                                } else {
                                    list = null;
                                }
                                if (list != null && list.size() > 0) {
                                    for (int i = 0; i < list.size() - 1; i++) {
                                        clickMap(PubDef.GeoPointToMapPos84(list.get(i)));
                                    }
                                    // Saving a part empties the current ring, so the next part
                                    // starts from no vertices.
                                    if (!checkIsPolygon()) {
                                        break;
                                    }
                                    savePolygon();
                                }
                            }
                        }
                    }
                    // Adjust mode hides the tips, coordinate input and layer switch and shows the
                    // arrow pad. The tip flags are not touched, so closing adjust mode can restore
                    // only the tips that were not dismissed.
                    iv_adjust.setSelected(true);
                    ly_view_move.setVisibility(View.VISIBLE);
                    iv_adjust.setVisibility(View.GONE);
                    plotAreaTip.setVisibility(View.GONE);
                    plotAreaTip2.setVisibility(View.GONE);
                    iv_input_coord_group.setVisibility(View.GONE);
                    plotAreaIvLayer.setVisibility(View.GONE);
                    // While adjusting, clicking a vertex marker selects it. The previous selection
                    // first goes back to normal or last style, then the clicked position is
                    // searched in the current ring and, failing that, in the saved parts.
                    m_layerPoint.setVectorElementEventListener(new VectorElementEventListener() {
                        @Override
                        public boolean onVectorElementClicked(VectorElementClickInfo vectorElementClickInfo) {
                            VectorElement element = vectorElementClickInfo.getVectorElement();
                            com.garralin.mobile.geometry.Geometry geometry = element.getGeometry();
                            MapPos mappos = geometry.getCenterPos();
                            MapPos pos84 = PubDef.getPos84FromPosOnMap(m_proj, mappos);
                            // A vertex selected in the current ring gets its normal marker back,
                            // or the last-vertex style when it is the final index.
                            if (POINTIN == POINT_IN_POINTLIST) {
                                if (selectIndex != -1) {
                                    Point pt;
                                    if (m_points.size() > 0 && selectIndex == m_points.size() - 1) {
                                        pt = new Point(PubDef.getPosOnMapFrom84(m_proj, selectMapPos), lastPointStyle);
                                    } else {
                                        pt = new Point(PubDef.getPosOnMapFrom84(m_proj, selectMapPos), pointStyle);
                                    }
                                    m_vdsPoint.remove(selectPoint);
                                    m_points.remove(selectIndex);
                                    m_vdsPoint.add(pt);
                                    m_points.add(selectIndex, pt);
                                }
                            } else if (POINTIN == POINT_IN_POLYGONS) {
                                if (polygons != null && polygons.size() > 0) {
                                    PlotPolygonInfo polygon = polygons.get(polygonKey);
                                    if (selectIndex != -1) {
                                        Point pt;
                                        if (polygon.getPoints().size() > 0 && selectIndex == polygon.getPoints().size() - 1) {
                                            pt = new Point(PubDef.getPosOnMapFrom84(m_proj, selectMapPos), lastPointStyle);
                                        } else {
                                            pt = new Point(PubDef.getPosOnMapFrom84(m_proj, selectMapPos), pointStyle);
                                        }
                                        m_vdsPoint.remove(selectPoint);
                                        polygon.getPoints().remove(selectIndex);
                                        m_vdsPoint.add(pt);
                                        polygon.getPoints().add(selectIndex, pt);
                                    }
                                }
                            }

                            // The state is reset before searching, so a click that matches no
                            // vertex leaves nothing selected for movePoint.
                            POINTIN = DEFAULT;
                            for (int i = 0; i < m_pointList.size(); i++) {
                                // Vertices are matched by comparing the text form of the clicked
                                // marker's position, converted back to lon/lat, with the stored
                                // positions. This relies on both sides printing identically.
                                if (pos84.toString().equals(m_pointList.get(i).toString())) {
                                    POINTIN = POINT_IN_POINTLIST;
                                    selectIndex = i;
                                    selectMapPos = m_pointList.get(selectIndex);
                                    selectPoint = new Point(PubDef.getPosOnMapFrom84(m_proj, selectMapPos), selectPointStyle);
                                    m_vdsPoint.remove(m_points.get(selectIndex));
                                    m_points.remove(selectIndex);
                                    m_vdsPoint.add(selectPoint);
                                    m_points.add(selectIndex, selectPoint);
                                    break;
                                }
                            }
                            // Parts are searched only when the current ring did not match, and the
                            // first match in any part wins.
                            if (POINTIN != POINT_IN_POINTLIST || selectPoint == null) {
                                if (polygons != null && polygons.size() != 0) {
                                    Set<String> keys = polygons.keySet();
                                    for (String key : keys) {
                                        PlotPolygonInfo polygon = polygons.get(key);
                                        List<MapPos> list = polygon.getPosList();
                                        for (int i = 0; i < list.size(); i++) {
                                            if (pos84.toString().equals(list.get(i).toString())) {
                                                POINTIN = POINT_IN_POLYGONS;
                                                polygonKey = key;
                                                selectIndex = i;
                                                selectMapPos = list.get(selectIndex);
                                                selectPoint = new Point(PubDef.getPosOnMapFrom84(m_proj, selectMapPos), selectPointStyle);
                                                m_vdsPoint.remove(polygon.getPoints().get(selectIndex));
                                                polygon.getPoints().remove(selectIndex);
                                                m_vdsPoint.add(selectPoint);
                                                polygon.getPoints().add(selectIndex, selectPoint);
                                                break;
                                            }
                                        }
                                    }
                                }
                            }
                            return super.onVectorElementClicked(vectorElementClickInfo);
                        }
                    });
                    // In adjust mode, map taps are ignored so that clicks select vertices without
                    // adding new ones.
                    mNewPolygonOverlay.setListener(new TapDetector.TapListener() {
                        @Override
                        public void onTap(MapPos mapPos) {
                            //调整模式下点击地图不加点
                        }
                    });
                }
            }
        });
        // The arrow pad consumes every touch, so touches on the pad do not fall through to views
        // behind it.
        ly_view_move.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        //关闭
        iv_move_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                iv_adjust.setSelected(false);
                ly_view_move.setVisibility(View.GONE);
                iv_adjust.setVisibility(View.VISIBLE);
                // Tips come back only if the user had not closed them before entering adjust mode.
                if (!isGoneTipView) {
                    plotAreaTip.setVisibility(View.VISIBLE);
                }
                if (!isGoneTipView2) {
                    plotAreaTip2.setVisibility(View.VISIBLE);
                }
                iv_input_coord_group.setVisibility(View.VISIBLE);
                plotAreaIvLayer.setVisibility(View.VISIBLE);
                // Gives the selected vertex its normal or last-vertex marker back and clears the
                // selection, so the arrows report that nothing is selected until adjust mode is
                // entered again.
                if (selectIndex != -1 && (POINTIN == POINT_IN_POINTLIST || POINTIN == POINT_IN_POLYGONS)) {
                    if (POINTIN == POINT_IN_POINTLIST) {
                        Point pt;
                        if (m_points.size() > 0 && selectIndex == m_points.size() - 1) {
                            pt = new Point(PubDef.getPosOnMapFrom84(m_proj, selectMapPos), lastPointStyle);
                        } else {
                            pt = new Point(PubDef.getPosOnMapFrom84(m_proj, selectMapPos), pointStyle);
                        }
                        m_vdsPoint.remove(selectPoint);
                        m_points.remove(selectIndex);
                        m_vdsPoint.add(pt);
                        m_points.add(selectIndex, pt);
                    } else {
                        List<Point> pts = polygons.get(polygonKey).getPoints();
                        Point pt;
                        if (pts.size() > 0 && selectIndex == pts.size() - 1) {
                            pt = new Point(PubDef.getPosOnMapFrom84(m_proj, selectMapPos), lastPointStyle);
                        } else {
                            pt = new Point(PubDef.getPosOnMapFrom84(m_proj, selectMapPos), pointStyle);
                        }
                        m_vdsPoint.remove(selectPoint);
                        m_vdsPoint.add(pt);
                        pts.remove(selectIndex);
                        pts.add(selectIndex, pt);
                    }
                    selectIndex = -1;
                    selectMapPos = null;
                    selectPoint = null;
                    POINTIN = DEFAULT;
                }

                // The point layer listener goes back to one that only calls the base handler, so
                // marker clicks no longer select vertices.
                m_layerPoint.setVectorElementEventListener(new VectorElementEventListener() {
                    @Override
                    public boolean onVectorElementClicked(VectorElementClickInfo vectorElementClickInfo) {
                        return super.onVectorElementClicked(vectorElementClickInfo);
                    }
                });
                // Map taps add vertices again once adjust mode is closed.
                mNewPolygonOverlay.setListener(new TapDetector.TapListener() {
                    @Override
                    public void onTap(MapPos mapPos) {
                        clickMap(mapPos);
                    }
                });
            }
        });
        //上移
        iv_move_top.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                long downTime = event.getDownTime();
                // Pressing moves the vertex once. Each ACTION_MOVE event that arrives more than
                // 500 ms after the press moves it again, so holding and sliding repeats the step.
                // The selected state only highlights the button. The other three arrows follow the
                // same pattern with directions 2, 3 and 4.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        movePoint(1);
                        long currentTime = event.getEventTime();
                        if (!iv_move_top.isSelected()) {
                            iv_move_top.setSelected(true);
                        }
                        break;
                    case MotionEvent.ACTION_MOVE:
                        if (event.getEventTime() - downTime > 500) {
                            movePoint(1);
                        }
                        return true;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        iv_move_top.setSelected(false);
                        break;
                }
                return true;
            }
        });
        iv_move_bottom.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                long downTime = event.getDownTime();
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        movePoint(2);
                        long currentTime = event.getEventTime();
                        if (!iv_move_bottom.isSelected()) {
                            iv_move_bottom.setSelected(true);
                        }
                        break;
                    case MotionEvent.ACTION_MOVE:
                        if (event.getEventTime() - downTime > 500) {
                            movePoint(2);
                        }
                        return true;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        iv_move_bottom.setSelected(false);
                        break;
                }
                return true;
            }
        });
        iv_move_left.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                long downTime = event.getDownTime();
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        movePoint(3);
                        long currentTime = event.getEventTime();
                        if (!iv_move_left.isSelected()) {
                            iv_move_left.setSelected(true);
                        }
                        break;
                    case MotionEvent.ACTION_MOVE:
                        if (event.getEventTime() - downTime > 500) {
                            movePoint(3);
                        }
                        return true;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        iv_move_left.setSelected(false);
                        break;
                }
                return true;
            }
        });
        iv_move_right.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                long downTime = event.getDownTime();
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        movePoint(4);
                        long currentTime = event.getEventTime();
                        if (!iv_move_right.isSelected()) {
                            iv_move_right.setSelected(true);
                        }
                        break;
                    case MotionEvent.ACTION_MOVE:
                        if (event.getEventTime() - downTime > 500) {
                            movePoint(4);
                        }
                        return true;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        iv_move_right.setSelected(false);
                        break;
                }
                return true;
            }
        });
        //保存多边形
        plotAreaIvMultipolygon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (iv_adjust.isSelected()) {
                    ToastUtil.showMsgInCenterShort(mContext, "请先退出调整模式");
                    return;
                }
                // Saving parts is a polygon-mode action, and point mode ignores it silently.
                if (mType != TYPE_POLYGON) return;

                // With no part saved and an empty ring there is nothing to keep. With parts
                // present, an empty ring still fails checkIsPolygon and gets its toast.
                if (polygons == null || polygons.size() == 0) {
                    if (CollectionUtil.isEmpty(m_pointList)) {
                        ToastUtil.showMsgInCenterShort(mContext, "请先勾绘地块");
                        return;
                    }
                }

                if (checkIsPolygon()) {
                    //保存多边形
                    savePolygon();
                }
            }
        });
        //定位到作业区
        map_iv_locate_work_area.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Locating the work area is left to whichever detail page this task uses. A false
                // result shows a message.
                boolean isSuccess;
                if (taskInfo.isUseNewDetail()) {
                    isSuccess = mUiMgr.getConfigTaskTubanNewDetailMgr2().locateToMyWorkArea();
                } else {
                    isSuccess = mUiMgr.getConfigTaskTubanDetailMgr().locateToMyWorkArea();
                }
                if (!isSuccess) {
                    ToastUtil.showMsgInCenterLong(mContext, "抱歉，未获取到您的作业区！");
                }
            }
        });

        //自动打点
        map_iv_auto_add_point.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Auto-add toggle: turning it off removes the pending task from mHandler, and
                // turning it on clears the drawing and runs the task at once. initUI hides this
                // button.
                if (map_iv_auto_add_point.isSelected()) {
                    map_iv_auto_add_point.setSelected(false);
                    if (mRunnable != null) {
                        mHandler.removeCallbacks(mRunnable);
                        mRunnable = null;
                    }
                } else {
                    map_iv_auto_add_point.setSelected(true);
                    clear();
                    if (mRunnable == null) {
                        mRunnable = new AutoAddPointTask();
                        mHandler.post(mRunnable);
                    }
                }
            }
        });
    }

    /**
     * Builds the shared styles once per setData. Vertices are size-10 dots, red and with the last
     * one green, and the selection uses a bitmap at size 30. Edges are width 2. The fill has alpha
     * 0x66, so the map shows through. Area labels are red.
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
        textStyleBuilder.setHideIfOverlapped(false);
        textStyle = textStyleBuilder.buildStyle();
    }

    /**
     * Creates the three sources and layers for a bound record, adds them to the map, and starts
     * fresh drawing lists. setData calls it, so each binding starts with empty lists.
     */
    private void initLayer() {
        m_vdsPoint = new LocalVectorDataSource(m_proj, LocalSpatialIndexType.LOCAL_SPATIAL_INDEX_TYPE_KDTREE);
        m_vdsLine = new LocalVectorDataSource(m_proj, LocalSpatialIndexType.LOCAL_SPATIAL_INDEX_TYPE_KDTREE);
        m_vdsPolygon = new LocalVectorDataSource(m_proj, LocalSpatialIndexType.LOCAL_SPATIAL_INDEX_TYPE_KDTREE);

        // The layers are added in the order line, polygon, point, and showLayoutFromStack re-adds
        // them in the same order.
        m_layerPoint = new VectorLayer(m_vdsPoint);
        m_layerLine = new VectorLayer(m_vdsLine);
        m_layerPolygon = new VectorLayer(m_vdsPolygon);

        ((MainActivity) mContext).getMapView().getLayers().add(m_layerLine);
        ((MainActivity) mContext).getMapView().getLayers().add(m_layerPolygon);
        ((MainActivity) mContext).getMapView().getLayers().add(m_layerPoint);

        // Clicks on the polygon layer go to PolygonClickListener, which deletes the saved part
        // whose delete marker was clicked.
        m_layerPolygon.setVectorElementEventListener(new PolygonClickListener());

        // The index-aligned drawing lists; destroyLayout sets them to null again.
        m_pointList = new ArrayList<>();
        m_points = new ArrayList<>();
        m_lines = new ArrayList<>();
        m_texts = new ArrayList<>();

        mNewPolygonOverlay = new TapDetector();
        mNewPolygonOverlay.setClickEnabled(true);
        mNewPolygonOverlay.setListener(new TapDetector.TapListener() {
            @Override
            public void onTap(MapPos position) {
                // Map taps arrive here already converted to lon/lat by the map event listener
                // below.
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
                super.onMapClicked(mapClickInfo);
            }
        });
    }

    /**
     * Fills the base map popup. The entry for the current map type (2, 1, 4, 6 or 7) is marked
     * selected. Each entry clears the drawing when it switches to a different map, switches the
     * map, and closes the popup.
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
                // Picking the map already in use keeps the drawing. Any other choice clears it
                // along with the saved parts.
                if (!vectorItem.isSelected()) {
                    clear();//切换图层清空图形数据与顶点
                }
                // Selection is read before it is changed. The detail page's layers are refreshed
                // only when the change crosses between a Google map and a non-Google map, and only
                // when that page is on the stack.
                boolean preMapIsGoogle = googleItem.isSelected() || googleStreetItem.isSelected();

                vectorItem.setSelected(true);
                imageItem.setSelected(false);
                offlineImageItem.setSelected(false);
                googleItem.setSelected(false);
                googleStreetItem.setSelected(false);
                ((MainActivity) mContext).switchToVecMap();
                window.dismiss();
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
        imageItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!imageItem.isSelected()) {
                    clear();//切换图层清空图形数据与顶点
                }
                boolean preMapIsGoogle = googleItem.isSelected() || googleStreetItem.isSelected();

                vectorItem.setSelected(false);
                imageItem.setSelected(true);
                offlineImageItem.setSelected(false);
                googleItem.setSelected(false);
                googleStreetItem.setSelected(false);

                ((MainActivity) mContext).showOnlineMap();
                window.dismiss();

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

                boolean preMapIsGoogle = googleItem.isSelected() || googleStreetItem.isSelected();

                vectorItem.setSelected(false);
                imageItem.setSelected(false);
                offlineImageItem.setSelected(true);
                googleItem.setSelected(false);
                googleStreetItem.setSelected(false);
                ((MainActivity) mContext).switchToOfflineTdtMap();
                window.dismiss();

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

                // For the Google entries the test is reversed: a refresh is needed when the
                // previous map was not a Google one.
                boolean preMapIsNotGoogle = !googleItem.isSelected() && !googleStreetItem.isSelected();
                vectorItem.setSelected(false);
                imageItem.setSelected(false);
                offlineImageItem.setSelected(false);
                googleItem.setSelected(true);
                googleStreetItem.setSelected(false);

                ((MainActivity) mContext).showGoogleMapImage();
                window.dismiss();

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

                boolean preMapIsNotGoogle = !googleItem.isSelected() && !googleStreetItem.isSelected();
                vectorItem.setSelected(false);
                imageItem.setSelected(false);
                offlineImageItem.setSelected(false);
                googleItem.setSelected(false);
                googleStreetItem.setSelected(true);

                ((MainActivity) mContext).showGoogleMapStreet();
                window.dismiss();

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

//关闭提示按钮2

    private void initUI() {
        //界面定义
        mPlotAreaLayout = (ViewGroup) mInflater.inflate(R.layout.plot_area_layout, null);
        // Looks up every control of the inflated layout. setData uses these views, so this must
        // have run through addLayout before a record is bound.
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
        // The work-area button starts visible, and the record-binding setData then shows or hides
        // it for the task.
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

        // Listeners are attached here, once per inflation.
        initClick();//初始化点击事件
    }

    /**
     * 方向键移动Point（1上、2下、3左、4右）
     * */
    private void movePoint(int type) {
        // Requires a selection made in adjust mode. Without one it only reminds the user to pick a
        // vertex.
        if (this.selectIndex == -1 || this.selectMapPos == null || this.selectPoint == null) {
            ThreadUtil.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ToastUtil.showMsgInCenterLong(mContext, "选中勾绘点进行调整");
                }
            });
            return;
        }
        // Keeps z, so a moved vertex keeps any height it had.
        double x = selectMapPos.getX();
        double y = selectMapPos.getY();
        double z = selectMapPos.getZ();
        // Any type other than 1 to 4 leaves x and y unchanged, so the point is only redrawn in
        // place. The horizontal step is computed from the current Y, while the vertical step is a
        // fixed 0.1 offset.
        switch (type) {
            case 1:
                // 向上
                y = selectMapPos.getY() + NewCloudMgr.getMoveLat(0.1);
                break;
            case 2:
                // 向下
                y = selectMapPos.getY() - NewCloudMgr.getMoveLat(0.1);
                break;
            case 3:
                // 向左
                x = selectMapPos.getX() - NewCloudMgr.getMoveLng(selectMapPos.getY(), 0.1);
                break;
            case 4:
                // 向右
                x = selectMapPos.getX() + NewCloudMgr.getMoveLng(selectMapPos.getY(), 0.1);
                break;
        }
        // For the current ring, the moved vertex is tested in place. A self-intersecting result
        // puts the old position back, so m_pointList never holds a rejected position.
        if (POINTIN == POINT_IN_POINTLIST) {
            // 当前点在点位list中
            MapPos newPos = new MapPos(x, y, z);
            this.m_pointList.remove(selectIndex);
            this.m_pointList.add(selectIndex, newPos);
            if (!MissionUtil.isNonIntersectingToEnd(this.m_pointList)) {
                ThreadUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtil.showMsg(mContext, "绘制的多边形不合法");
                    }
                });
                this.m_pointList.remove(selectIndex);
                this.m_pointList.add(selectIndex, selectMapPos);
                return;
            }
            // Accepted: the edges, labels, fill and area label of the ring are removed here and
            // rebuilt from the updated list.
            selectMapPos = newPos;
            if (m_polygon != null) {
                m_vdsPolygon.remove(m_polygon);
            }
            if (m_text != null) {
                m_vdsPolygon.remove(m_text);
            }
            if (m_lines != null && m_lines.size() > 0) {
                for (Line l : m_lines) {
                    m_vdsLine.remove(l);
                }
            }
            if (m_texts != null && m_texts.size() > 0) {
                for (Text t : m_texts) {
                    m_vdsLine.remove(t);
                }
            }

            // 显示点
            m_vdsPoint.remove(selectPoint);
            this.m_points.remove(selectIndex);
            selectPoint = new Point(PubDef.getPosOnMapFrom84(m_proj, selectMapPos), selectPointStyle);
            m_vdsPoint.add(selectPoint);
            this.m_points.add(selectIndex, selectPoint);
            // 显示线
            if (this.m_pointList.size() >= 2) {
                // Edges are rebuilt in order with the closing edge last, which matches the layout
                // that clickMap builds and revoke expects.
                m_lines.clear();
                m_texts.clear();
                for (int i = 0; i < this.m_pointList.size() - 1; i++) {
                    Line line = MapUtil.getLine(m_proj, m_pointList.get(i), m_pointList.get(i + 1),
                            lineStyle);
                    Text text = getText(m_pointList.get(i), m_pointList.get(i + 1));
                    if (((MainActivity) mContext).getMapType() == 3) {
                        line.attachTerrain(true);
                    } else {
                        line.attachTerrain(false);
                    }
                    m_lines.add(line);
                    m_texts.add(text);
                    m_vdsLine.add(line);
                    m_vdsLine.add(text);
                }
            }
            // The closing edge and its label exist only from three vertices.
            if (m_pointList.size() >= 3) {
                Line line = MapUtil.getLine(m_proj, m_pointList.get(0), m_pointList.get(m_pointList.size() - 1),
                        lineStyle);
                Text text = getText(m_pointList.get(0), m_pointList.get(m_pointList.size() - 1));
                if (((MainActivity) mContext).getMapType() == 3) {
                    line.attachTerrain(true);
                } else {
                    line.attachTerrain(false);
                }
                m_lines.add(line);
                m_texts.add(text);
                m_vdsLine.add(line);
                m_vdsLine.add(text);
            }
            // The fill and area label are recreated. addTextOverlay replaces m_text, which was
            // removed above.
            if (m_pointList.size() >= 3) {
                // 显示面
                m_polygon = MapUtil.getPolygon(m_proj, m_pointList, polygonStyle);
                if (m_polygon != null)
                    m_vdsPolygon.add(m_polygon);
                addTextOverlay();
            }
        } else if (POINTIN == POINT_IN_POLYGONS) {


            // For a saved part, the move is tested on its own vertex list and put back the same
            // way when it would self-intersect.
            MapPos newPos = new MapPos(x, y, z);
            PlotPolygonInfo info = polygons.get(polygonKey);
            // The selection's part may have been deleted in the meantime, in which case nothing
            // happens.
            if (info == null) return;
            List<MapPos> mapPoss = info.getPosList();
            mapPoss.remove(selectIndex);
            mapPoss.add(selectIndex, newPos);
            if (!MissionUtil.isNonIntersectingToEnd(mapPoss)) {
                ThreadUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtil.showMsg(mContext, "绘制的多边形不合法");
                    }
                });
                mapPoss.remove(selectIndex);
                mapPoss.add(selectIndex, selectMapPos);
                return;
            }

            // 多边形合法,重新绘制
            m_vdsPolygon.remove(info.getMarker());
            // The delete marker is removed and re-added unchanged, so it stays where savePolygon
            // placed it.
            m_vdsPolygon.remove(info.getPolygon());
            m_vdsPolygon.remove(info.getLabel());
            for (Line l : info.getLines()) {
                m_vdsLine.remove(l);
            }
            for (Text t : info.getTexts()) {
                m_vdsLine.remove(t);
            }

            selectMapPos = newPos;
            // The coordinate lists and the JTS polygon are updated too, so clickMap's overlap
            // tests use the moved shape.
            info.xCoords.set(selectIndex, newPos.getX());
            info.yCoords.set(selectIndex, newPos.getY());
            info.wktPolygon = getWktPolygonByPos(mapPoss);
            // 显示点
            m_vdsPoint.remove(selectPoint);
            info.getPoints().remove(selectIndex);
            selectPoint = new Point(PubDef.getPosOnMapFrom84(m_proj, selectMapPos), selectPointStyle);
            m_vdsPoint.add(selectPoint);
            info.getPoints().add(selectIndex, selectPoint);

            info.polygon = MapUtil.getPolygon(m_proj, info.getPosList(), polygonStyle);
            info.label = getTextOverlay(info.getPosList());

            m_vdsPolygon.add(info.getPolygon());
            m_vdsPolygon.add(info.getLabel());
            m_vdsPolygon.add(info.getMarker());

            // Rebuilds the part's edges and labels. The old ones were removed from the line source
            // above.
            addEdges(info);
        }
    }

    /**
     * Builds a follow-up cloud request tied to the given service through parentId. It copies that
     * service's geometry, area and region, then on a worker thread collects analysis periods and
     * submits the request. The result is posted to mHandler as REQUEST_ADV_CLOUD_NEW with the new
     * service.
     */
    private void newAddAdvCloudInfo(final CloudService booblen) {
        final CloudService info = new CloudService();

        if (PhoneUtil.isPad(mContext)) {
            info.picWidth = 530;
            info.picHeight = 426;
        }

        // The follow-up is flagged isCoorTrans 1, while the requests sent from this screen use 0.
        info.isCoorTrans = 1;
        info.id = UUID.randomUUID().toString();
        info.missionId = booblen.missionId;
        info.parentId = booblen.id;
        info.type = booblen.type;
        info.mj = booblen.mj;
        info.radius = booblen.radius;
        info.shape = booblen.shape;
        info.wkt = booblen.wkt;
        info.centerLat = booblen.centerLat;
        info.centerLon = booblen.centerLon;
        info.regionCode = booblen.regionCode;
        info.regionName = booblen.regionName;


        // The four period lookups run in order and stop at the first failure, which leaves
        // m_bResult false and skips the submission.
        ThreadUtil.runOnSubThreadS(new Runnable() {
            @Override
            public void run() {
                //*****获取自动分析的分析类型*******
                String type = "";
                List<AnalyzeTypeTemporal> rss = new ArrayList<>();
                List<AnalyzeTypeTemporal> dlfls = new ArrayList<>();
                List<AnalyzeTypeTemporal> jbnt = new ArrayList<>();
                List<AnalyzeTypeTemporal> ghs = new ArrayList<>();

                m_bResult = mApp.getSurveyLogic().getCloudAnalyzeTemporal("遥感影像分析", rss, strErr);
                if (m_bResult)
                    m_bResult = mApp.getSurveyLogic().getCloudAnalyzeTemporal("地类分析", dlfls, strErr);
                if (m_bResult)
                    m_bResult = mApp.getSurveyLogic().getCloudAnalyzeTemporal("基本农田分析", jbnt, strErr);
                if (m_bResult)
                    m_bResult = mApp.getSurveyLogic().getCloudAnalyzeTemporal("规划分析", ghs, strErr);

                if (m_bResult) {
                    StringBuilder sbAnalyseTimeque = new StringBuilder();
                    StringBuilder sbFx = new StringBuilder();
                    StringBuilder sbBjFx = new StringBuilder();
                    //添加遥感分析模块
                    type = "审批备案分析" + "、" + "耕地等别分析"
                            + "、" + "自然保护区分析"
                            + "、" + "遥感影像分析";
                    // Four base analyses add four units of query time of kind 2. Later lines add
                    // one kind-3 unit per remote-sensing and land-class period, and one kind-4
                    // unit.
                    mNeedQueryTime +=  CloudUtil.getQueryTime(2) * 4;

                    // 获取分析类型的时相字符串
                    String rsStr = CloudUtil.getAnalyzeTypeTemporalStr("遥感影像分析", rss);
                    String dlflStr = CloudUtil.getAnalyzeTypeTemporalStr("地类分析", dlfls);
                    String jbntStr = CloudUtil.getAnalyzeTypeTemporalStr("基本农田分析", jbnt);
                    String ghStr = CloudUtil.getAnalyzeTypeTemporalStr("规划分析", ghs);

                    if (!TextUtils.isEmpty(dlflStr)) {
                        sbFx.append(dlflStr).append("、");
                    }
                    if (!TextUtils.isEmpty(rsStr)) {
                        sbFx.append(rsStr).append("、");
                    }
                    if (!TextUtils.isEmpty(jbntStr)) {
                        sbFx.append(jbntStr).append("、");
                    }
                    if (!TextUtils.isEmpty(ghStr)) {
                        sbFx.append(ghStr).append("、");
                    }

                    // Drops the trailing separator left by the loop above.
                    if (sbFx.length() > 0)
                        sbFx.deleteCharAt(sbFx.length() - 1);
                    // 库分析
                    mNeedQueryTime +=  (rss.size() + dlfls.size()) * CloudUtil.getQueryTime(3);
                    // 备案分析
                    String[] bajePb = new String[]{"基本农田保护", "基本农田分析", "地类分析"};
                    sbBjFx.append(String.format(Locale.getDefault(), "%s|%s|%s", bajePb[0], bajePb[1], bajePb[2]));
                    mNeedQueryTime += CloudUtil.getQueryTime(4);

                    // Both encodings come from the same three strings: one for display and one for
                    // exchange with the server.
                    info.analyzeType_choose = CloudUtil.getDisplayAnalyzeTypeJson(mContext, null, type, sbFx.toString(), sbBjFx.toString());
                    StringBuilder sb = new StringBuilder();
                    info.analyzeType_exchange = CloudUtil.getExchangeAnalyzeType(null, type, sbFx.toString(), sbBjFx.toString(), sb);

                    info.requestTime = Constant.SDF_REQUESTTIME_DB.format(new Date());
                    info.mod = CloudMod.Gallery.getValue();

                    // 保存
                    String strTemp = CloudUtil.changeNotArrayDateToJson(info);
                    // This addNewCloudQuery overload takes the parent id and the flag true, with
                    // fresh buffers for the area code and location name.
                    m_bResult = mApp.getSurveyLogic().addNewCloudQuery(info.id, info.bh, strTemp, info.centerLon, info.centerLat, info.parentId, CloudMod.valueOf(info.mod), true, new StringBuffer(), new StringBuffer(), strErr);

                }

                // 消息
                Message msg = new Message();
                // The message is posted whether or not the lookups and the submission succeeded.
                msg.what = REQUEST_ADV_CLOUD_NEW;
                msg.obj = info;
                mHandler.sendMessage(msg);
            }
        });

    }

    /**
     * 重新绘制
     * */
    private void refreashGWMultiPolgyon(PlotPolygonInfo info) {
        // Redraws one saved part from its vertex list, replacing its fill, area label, edges and
        // vertex markers. The caller must have cleared or removed the old elements, because this
        // only adds. The delete marker is re-added as it is.
        if (info == null) return;
        // The fill and label are rebuilt from posList, so a part edited by movePoint shows its new
        // shape.
        info.polygon = MapUtil.getPolygon(m_proj, info.getPosList(), polygonStyle);
        info.label = getTextOverlay(info.getPosList());

        m_vdsPolygon.add(info.getPolygon());
        m_vdsPolygon.add(info.getLabel());
        m_vdsPolygon.add(info.getMarker());

        // 显示线
        List<MapPos> positionList = info.getPosList();
        addEdges(info);
        // 点要素
        List<Point> points = new ArrayList<>();
        for (int i = 0; i < positionList.size(); i++) {
            Point p;
            // Within the selected part, the selected index keeps the selection style across
            // redraws. Every other vertex gets the normal style, or the last-vertex style at the
            // final index.
            if (POINTIN == POINT_IN_POLYGONS) {
                // 对比当前的地块是否发生变化
                PlotPolygonInfo pPlot = polygons.get(polygonKey);
                if (pPlot != info) {
                    // 和当前选中地块变化
                    Point pp = new Point(PubDef.getPosOnMapFrom84(m_proj, positionList.get(i)),
                            i == (positionList.size() - 1) ? lastPointStyle : pointStyle);

                    p = pp;
                } else {
                    // 和当前选中地块一致
                    if (selectIndex == i) {
                        // 选中样式
                        Point pp = new Point(PubDef.getPosOnMapFrom84(m_proj, positionList.get(i)),
                                selectPointStyle);

                        p = pp;
                    } else {
                        // 正常非选中
                        Point pp = new Point(PubDef.getPosOnMapFrom84(m_proj, positionList.get(i)),
                                i == (positionList.size() - 1) ? lastPointStyle : pointStyle);

                        p = pp;
                    }
                }
            } else {
                Point pp = new Point(PubDef.getPosOnMapFrom84(m_proj, positionList.get(i)),
                        i == (positionList.size() - 1) ? lastPointStyle : pointStyle);

                p = pp;
            }

            points.add(p);
        }
        // The part's marker list is replaced, so earlier markers stay on the map only if the
        // source was not cleared.
        info.points = points;
        for (Point point : info.getPoints()) {
            m_vdsPoint.add(point);
        }
    }

    /** Builds the polygon's edges with their length labels, the closing edge included, and adds them to m_vdsLine. */
    private void addEdges(PlotPolygonInfo info) {
        // Lists are rebuilt on each call, so lines and labels added earlier must already be gone
        // from the line source.
        List<Line> lines = new ArrayList<>();
        List<Text> texts = new ArrayList<>();
        List<MapPos> positionList = info.getPosList();
        if (positionList.size() >= 2) {
            for (int i = 0; i < positionList.size() - 1; i++) {
                Line line = MapUtil.getLine(m_proj, positionList.get(i), positionList.get(i + 1),
                        lineStyle);
                Text text = getText(positionList.get(i), positionList.get(i + 1));
                if (((MainActivity) mContext).getMapType() == 3) {
                    line.attachTerrain(true);
                } else {
                    line.attachTerrain(false);
                }
                lines.add(line);
                texts.add(text);
            }
            // The closing edge follows the same terrain rule as the other edges: attached only
            // when the map type is 3.
            if (positionList.size() >= 3) {
                Line closing = MapUtil.getLine(m_proj, positionList.get(0), positionList.get(positionList.size() - 1), lineStyle);
                closing.attachTerrain(((MainActivity) mContext).getMapType() == 3);
                lines.add(closing);
                texts.add(getText(positionList.get(0), positionList.get(positionList.size() - 1)));
            }
        }
        // The part now owns the new lists, which movePoint and PolygonClickListener use to remove
        // them later.
        info.lines = lines;
        info.texts = texts;

        for (Line l : info.getLines()) {
            m_vdsLine.add(l);
        }
        for (Text t : info.getTexts()) {
            m_vdsLine.add(t);
        }
    }

	/**
	 * Redraws every saved part. A null map means nothing has been saved yet.
	 */
	private void refreashGWMultiPolygons(Map<String,PlotPolygonInfo> map) {
		if (map != null) {
			for (String key : map.keySet()) {
				PlotPolygonInfo plotPolygonInfo = map.get(key);
				refreashGWMultiPolgyon(plotPolygonInfo);
			}
		}
	}

	/**
	 * Undoes the last vertex of the current ring. It drops the vertex and its marker, restyles the
	 * new last vertex, removes the last two edges and labels, and adds a closing edge back when
	 * three or more vertices remain. Then every layer is redrawn.
	 */
	private void revoke() {
		if (m_pointList != null && m_pointList.size() > 0) {
			m_pointList.remove(m_pointList.size() - 1);
		}
		// changeNormalPointToLast runs after the marker is removed, so it restyles the vertex that
		// is now last.
		if (m_points != null && m_points.size() > 0) {
			m_vdsPoint.remove(m_points.get(m_points.size() - 1));
			m_points.remove(m_points.size() - 1);
			changeNormalPointToLast();
		}
		// Two edges go: the closing edge and the last ordinary edge. For example, 4 vertices with
		// [e01, e12, e23, c03] become 3 vertices with [e01, e12, c02], and 3 vertices with [e01,
		// e12, c02] become 2 with [e01].
		if ((m_lines != null) && (m_lines.size() > 0)) {
			m_vdsLine.remove(m_lines.get(m_lines.size() - 1));
			m_lines.remove(m_lines.size() - 1);
		}
		if ((m_lines != null) && (m_lines.size() > 0)) {
			m_vdsLine.remove(m_lines.get(m_lines.size() - 1));
			m_lines.remove(m_lines.size() - 1);
		}
		if ((m_texts != null) && (m_texts.size() > 0)) {
			m_vdsLine.remove(m_texts.get(m_texts.size() - 1));
			m_texts.remove(m_texts.size() - 1);
		}
		if ((m_texts != null) && (m_texts.size() > 0)) {
			m_vdsLine.remove(m_texts.get(m_texts.size() - 1));
			m_texts.remove(m_texts.size() - 1);
		}
		// 撤销 多边形角点测距
		if (m_pointList != null && m_pointList.size() > 2) {
			// With three or more vertices left, the closing edge to the new last vertex is
			// restored, keeping it at the end of the list.
			MapPos firMapPos = m_pointList.get(0);
			MapPos lastMapPos = m_pointList.get(m_pointList.size() - 1);
			VectorElement line = MapUtil.getLine(m_proj, firMapPos, lastMapPos, lineStyle);
			Text text = getText(firMapPos, lastMapPos);
			if(((MainActivity)mContext).getMapType() == 3){
				line.attachTerrain(true);
			}else{
				line.attachTerrain(false);
			}
			((ArrayList) m_lines).add(line);
			m_texts.add(text);

		}


		// Full redraw, the same as in clickMap. A ring left with fewer than three vertices gets no
		// fill or area label.
		m_vdsPolygon.clear();
		m_vdsLine.clear();
		m_vdsPoint.clear();
		refreashGWMultiPolygons(polygons);
		for (Point point : m_points) {
			m_vdsPoint.add(point);
		}
		for (Line line : m_lines) {
			m_vdsLine.add(line);
		}
		for (Text text : m_texts) {
			m_vdsLine.add(text);
		}

		if(m_pointList.size() >= 3){
			m_polygon = MapUtil.getPolygon(m_proj, m_pointList, polygonStyle);
			if (m_polygon != null)
				m_vdsPolygon.add(m_polygon);//polygon
			addTextOverlay();
		}
	}

    /**
     * Saves the record without a cloud request. The request id is emptied first, because a send
     * may already have written one. The detail page is then refreshed with the shape and the
     * region buffers, and this screen closes.
     */
    private void saveGalleryAndRefresh(ConfigTaskTuban configTaskTuban) {
	    // Only the first f_requestid field found is changed.
	    for (TaskField field : configTaskTuban.getTaskFields()) {
		    if (field.f_fieldname.equals("f_requestid")) {
			    field.setValue("");
			    break;
		    }
	    }
        String currentShape = "";
        if(isShape1) {
            currentShape = tuBanKeyValue.get("f_shape1");
        }else {
            currentShape = tuBanKeyValue.get("f_shape");
        }
        String f_id = tuBanKeyValue.get("f_id");
        // A failed update is only logged, and the page still refreshes and closes.
        if(!dataManager.updateData(configTaskTuban, " f_id = ?", new String[]{f_id})){
            Log.e("haha", "accept: "+strErr);
        }
        // The detail manager depends on whether the task uses the new detail page.
        if(taskInfo.isUseNewDetail()) {
            mUiMgr.getConfigTaskTubanNewDetailMgr2().refreshLayerDatas(currentShape, xzqdmBuf.toString(), xzqmcBuf.toString(), xzqdmSysBuf.toString());
            mUiMgr.getConfigTaskTubanNewDetailMgr2().refreshNavIcon();
            mUiMgr.getConfigTaskTubanNewDetailMgr2().resetCloudIcon();
        }else {
            mUiMgr.getConfigTaskTubanDetailMgr().refreshLayerDatas(currentShape, xzqdmBuf.toString(), xzqmcBuf.toString(), xzqdmSysBuf.toString());
            mUiMgr.getConfigTaskTubanDetailMgr().refreshNavIcon();
            mUiMgr.getConfigTaskTubanDetailMgr().resetCloudIcon();
        }
        backBtnClick();
    }

	/**
	 * Keeps the current ring as a saved part and starts an empty one. The part's vertices are
	 * copied without z, and its delete marker carries the part id as metadata, so
	 * PolygonClickListener can find it. The caller must have validated the ring with
	 * checkIsPolygon.
	 */
	private void savePolygon() {
		List<MapPos> posList = new ArrayList<>();
		// Copies the vertices into a new list, because m_pointList is cleared below and the part
		// must keep its own positions.
		for (MapPos pos : m_pointList) {
  			posList.add(new MapPos(pos.getX(),pos.getY()));
		}
		Polygon polygon = MapUtil.getPolygon(m_proj, posList, polygonStyle);
		if (polygons == null) {
			polygons = new Hashtable<>();
		}
		// Lines, labels and markers are copied too. refreashGWMultiPolygons replaces them with new
		// elements straight away.
		List<Line> lines = new ArrayList<>();
		for (Line line : m_lines) {
			lines.add(line);
		}
		List<Text> texts = new ArrayList<>();
		for (Text text : m_texts) {
			texts.add(text);
		}
		List<Point> points = new ArrayList<>();
		for (Point point : m_points) {
			points.add(point);
		}
		Text text = getTextOverlay(posList);
		// A random UUID serves as both the map key and the marker's ID metadata.
		String id = UUID.randomUUID().toString();
		// The delete marker is built before m_pointList is cleared, because its position is
		// computed from that list.
		Marker marker =  addPolygonDeleteIv();
		marker.setMetaDataElement("ID", new Variant(id));
		PlotPolygonInfo plotPolygonInfo = new PlotPolygonInfo(id , polygon,lines,texts,points,text,posList,marker);
		// PlotPolygonInfo builds its JTS polygon from the copied list, which needs at least three
		// positions.
		polygons.put(id,plotPolygonInfo);
		m_vdsPolygon.clear();
		m_vdsPoint.clear();
		m_vdsLine.clear();
		m_pointList.clear();
		m_points.clear();
		m_lines.clear();
		m_texts.clear();
		// Redraws every part, including the new one, after clearing all sources and the current
		// ring.
		refreashGWMultiPolygons(polygons);
	}

	/**
	 * Writes one ring to the record as a WGS84 polygon WKT, then refreshes the detail page and
	 * closes. With isShape1 only the in-memory values change, with no database write. Otherwise
	 * the record is saved, and a failed save keeps the screen open. Saved parts are not included.
	 */
	private void saveWKT(List<MapPos> posList) {
		Spatialcalculate.toAreaMapPos(posList);
		// An empty list, as in point mode, writes nothing and leaves the screen open.
		if (posList.size() == 0) {
			return;
		}
		Coordinate[] coords =  new Coordinate[posList.size()+1];
		for (int i=0;i<posList.size();i++)  {
			// Drawing coordinates are converted back to WGS84 when the app draws in GCJ-02, so the
			// stored WKT is in WGS84.
			MapPos pos = mApp.is_gcj02 ? GCJ02Util.gcj02ToGps84(posList.get(i)) : posList.get(i);
			coords[i] = new Coordinate(pos.getX(), pos.getY());
		}
		// The ring is closed by repeating the first coordinate. JTS needs at least four
		// coordinates, which means three vertices.
		coords[posList.size()] = coords[0];//闭合
		GeometryFactory fac = new GeometryFactory();
		LinearRing linear = fac.createLinearRing(coords);
		com.vividsolutions.jts.geom.Polygon pPolygon =  fac.createPolygon(linear, null);

		// The WKT is stored both in tuBanKeyValue and in the TaskField of the same name.
		if(isShape1){
            tuBanKeyValue.put("f_shape1",pPolygon.toText());
            for(TaskField field : configTaskTuban.getTaskFields()){
                if(field.f_fieldname.equals("f_shape1")){
                    field.setValue(pPolygon.toText());
                    break;
                }
            }
		}else{
		    tuBanKeyValue.put("f_shape",pPolygon.toText());
            for(TaskField field : configTaskTuban.getTaskFields()){
                if(field.f_fieldname.equals("f_shape")){
                    field.setValue(pPolygon.toText());
                    break;
                }
            }
        }

		// With isShape1 the detail page is chosen by task type. Without it, the record is saved
		// and the older detail manager is refreshed.
		if(isShape1){
            if(taskInfo.isUseNewDetail()) {
                mUiMgr.getConfigTaskTubanNewDetailMgr2().refreshLayerDatas(pPolygon.toText(), xzqdmBuf.toString(), xzqmcBuf.toString(), xzqdmSysBuf.toString());
                mUiMgr.getConfigTaskTubanNewDetailMgr2().refreshNavIcon();
            }else {
                mUiMgr.getConfigTaskTubanDetailMgr().refreshLayerDatas(pPolygon.toText(), xzqdmBuf.toString(), xzqmcBuf.toString(), xzqdmSysBuf.toString());
                mUiMgr.getConfigTaskTubanDetailMgr().refreshNavIcon();
            }
        }else{
            // Without isShape1 the record is written to the database first, and a failure shows
            // strErr and keeps the screen open.
            if(dataManager.updateData(configTaskTuban, " f_id = ?", new String[]{tuBanKeyValue.get("f_id")})){
                mUiMgr.getConfigTaskTubanDetailMgr().refreshLayerDatas(pPolygon.toText(), xzqdmBuf.toString(), xzqmcBuf.toString(), xzqdmSysBuf.toString());
                mUiMgr.getConfigTaskTubanDetailMgr().refreshNavIcon();
            }else{
                Toast.makeText(mContext,"地块范围保存失败"+strErr.toString(),Toast.LENGTH_SHORT).show();
                return;
            }
        }
        backBtnClick();
	}

	/**
	 * Turns the current ring and all saved parts into a WKT in each datum. f_shape (and f_shape1
	 * when isShape1) gets the WGS84 form and f_shape_g the GCJ-02 form, whichever datum the
	 * drawing uses. When online it then sends cloud queries, otherwise it saves the record without
	 * a request.
	 */
	final void saveWKTAndSendCloud(List<MapPos> posList) {
		String shape_g = "";
        String shape_ng ="";
		GeometryFactory fac = new GeometryFactory();
		// A non-empty ring is combined with the parts. An empty ring, possible only when parts
		// exist, uses the parts alone.
		if (posList.size() != 0) {
			// pPolygon is in the drawing datum, and pPolygon_t in the other one.
			com.vividsolutions.jts.geom.Polygon pPolygon = getWktPolygonByPos(posList);
			List<MapPos> posList_t = new ArrayList<>();
            // When drawing in GCJ-02, the converted copy is WGS84. Otherwise the drawing is WGS84
            // and the copy is converted to GCJ-02.
            if(mApp.is_gcj02) {
                for(MapPos p : posList){
					posList_t.add(GCJ02Util.gcj02ToGps84(p));
                }
            }else {
                for(MapPos p : posList){
					posList_t.add(GCJ02Util.gps84ToGcj02(p));
                }
            }
			com.vividsolutions.jts.geom.Polygon pPolygon_t = getWktPolygonByPos(posList_t);
            Geometry multiPolygons =  pPolygon_t;
			// With parts, a multipolygon is built in each datum, with the parts first in Hashtable
			// order and the current ring last.
			if (this.polygons != null && this.polygons.size() != 0) {
				com.vividsolutions.jts.geom.Polygon[] p =  new com.vividsolutions.jts.geom.Polygon[this.polygons.size() + 1];
				com.vividsolutions.jts.geom.Polygon[] p_t =  new com.vividsolutions.jts.geom.Polygon[this.polygons.size() + 1];
				int i = 0;
				for (String id : this.polygons.keySet()) {
					PlotPolygonInfo plotPolygonInfo = this.polygons.get(id);
					com.vividsolutions.jts.geom.Polygon pPolygon1 = getWktPolygonByPos(plotPolygonInfo.getPosList());
					p[i] = pPolygon1;
					List<MapPos> posList1 = new ArrayList<>();
					if(mApp.is_gcj02) {
                        for(MapPos p0 : plotPolygonInfo.getPosList()){
                            posList1.add(GCJ02Util.gcj02ToGps84(p0));
                        }
                    }else {
                        for(MapPos p0 : plotPolygonInfo.getPosList()){
                        	posList1.add(GCJ02Util.gps84ToGcj02(p0));
                        }
                    }
					com.vividsolutions.jts.geom.Polygon pPolygon1_t = getWktPolygonByPos(posList1);
					p_t[i] = pPolygon1_t;
					i ++;
				}
				// The current ring fills the extra slot at the end of both arrays.
				p[i] = pPolygon;
				p_t[i] = pPolygon_t;
				// shape_g is taken from the drawing-datum multipolygon before multiPolygons is
				// replaced by the converted one.
				multiPolygons = fac.createMultiPolygon(p);
				shape_g = multiPolygons.toString();
				multiPolygons = fac.createMultiPolygon(p_t);
			}else {
				shape_g = pPolygon.toString();
			}
			// shape_ng ends up as the converted polygon, or the converted multipolygon when parts
			// exist. JTS toString gives the WKT text.
			shape_ng = multiPolygons.toString();
		}else {
			// With no current ring, a single part is written as a plain polygon and several as a
			// multipolygon. finishAndSendCloud refuses the case with no parts at all.
			if (this.polygons.size() == 1) {
				for (String id : this.polygons.keySet()) {
					PlotPolygonInfo plotPolygonInfo = this.polygons.get(id);
					com.vividsolutions.jts.geom.Polygon pPolygon1 = getWktPolygonByPos(plotPolygonInfo.getPosList());
					shape_g = pPolygon1.toString();
					List<MapPos> posList1 = new ArrayList<>();
					if(mApp.is_gcj02) {
                        for (MapPos p0 : plotPolygonInfo.getPosList()) {
                            posList1.add(GCJ02Util.gcj02ToGps84(p0));
                        }
                    }else {
                        for (MapPos p0 : plotPolygonInfo.getPosList()) {
                            posList1.add(GCJ02Util.gps84ToGcj02(p0));
                        }
                    }
					com.vividsolutions.jts.geom.Polygon pPolygon1_t = getWktPolygonByPos(posList1);
					shape_ng = pPolygon1_t.toString();
				}
			}else {
				com.vividsolutions.jts.geom.Polygon[] p =  new com.vividsolutions.jts.geom.Polygon[this.polygons.size()];
				com.vividsolutions.jts.geom.Polygon[] p_t =  new com.vividsolutions.jts.geom.Polygon[this.polygons.size()];
				int i = 0;
				for (String id : this.polygons.keySet()) {
					PlotPolygonInfo plotPolygonInfo = this.polygons.get(id);
					com.vividsolutions.jts.geom.Polygon pPolygon1 = getWktPolygonByPos(plotPolygonInfo.getPosList());
					p[i] = pPolygon1;
					List<MapPos> posList1 = new ArrayList<>();
					if(mApp.is_gcj02) {
						for (MapPos p0 : plotPolygonInfo.getPosList()) {
							posList1.add(GCJ02Util.gcj02ToGps84(p0));
						}
					}else {
						for (MapPos p0 : plotPolygonInfo.getPosList()) {
							posList1.add(GCJ02Util.gps84ToGcj02(p0));
						}
					}
					com.vividsolutions.jts.geom.Polygon pPolygon1_t = getWktPolygonByPos(posList1);
					p_t[i] = pPolygon1_t;
					i ++;
				}
				shape_g = fac.createMultiPolygon(p).toString();
				shape_ng = fac.createMultiPolygon(p_t).toString();
			}
		}
		// In GCJ-02 mode shape_g is the GCJ-02 form and goes to f_shape_g, while shape_ng is WGS84
		// and goes to the main shape field.
		if(mApp.is_gcj02){
            for (TaskField field : configTaskTuban.getTaskFields()) {
                if (field.f_fieldname.equals("f_shape_g")) {
                    field.setValue(shape_g);
                    break;
                }
            }
            // With isShape1, both the f_shape1 and f_shape entries of tuBanKeyValue are set, but
            // only the f_shape1 TaskField is changed.
            if (isShape1) {
                tuBanKeyValue.put("f_shape1", shape_ng);
                tuBanKeyValue.put("f_shape", shape_ng);
                for (TaskField field : configTaskTuban.getTaskFields()) {
                    if (field.f_fieldname.equals("f_shape1")) {
                        field.setValue(shape_ng);
                        break;
                    }
                }
            } else {
                tuBanKeyValue.put("f_shape", shape_ng);
                for (TaskField field : configTaskTuban.getTaskFields()) {
                    if (field.f_fieldname.equals("f_shape")) {
                        field.setValue(shape_ng);
                        break;
                    }
                }
            }
        }else {
            // In WGS84 mode the roles swap: shape_ng is the GCJ-02 form for f_shape_g, and shape_g
            // is WGS84 for the shape fields.
            for (TaskField field : configTaskTuban.getTaskFields()) {
                if (field.f_fieldname.equals("f_shape_g")) {
                    field.setValue(shape_ng);
                    break;
                }
            }
            if (isShape1) {
                tuBanKeyValue.put("f_shape1", shape_g);
                tuBanKeyValue.put("f_shape", shape_g);
                for (TaskField field : configTaskTuban.getTaskFields()) {
                    if (field.f_fieldname.equals("f_shape1")) {
                        field.setValue(shape_g);
                        break;
                    }
                }
            } else {
                tuBanKeyValue.put("f_shape", shape_g);
                for (TaskField field : configTaskTuban.getTaskFields()) {
                    if (field.f_fieldname.equals("f_shape")) {
                        field.setValue(shape_g);
                        break;
                    }
                }
            }
		}
        // Cloud queries need an online login and a network connection. Otherwise the record is
        // saved without a request and the screen closes.
        if (mApp.isOnlineLogin()) {
			if (ConnectUtil.isNetworkConnected(mContext)){
				sendCloudQuery(configTaskTuban);
			}else {
				saveGalleryAndRefresh(configTaskTuban);
			}
        } else {
            saveGalleryAndRefresh(configTaskTuban);
        }
    }

    /**
     * Sends the saved outline as one cloud query per service, without a region lookup. Requests
     * are made inside an Rx Observable and results are handled in its consumers, which are reached
     * through RxJavaUtil.transformerToMain. Both the success and failure paths save the record and
     * return to the detail page.
     */
    private void sendCloudQuery(ConfigTaskTuban configTaskTubanToUse) {
        // The login and network checks are repeated here, and either failure shows a message and
        // returns without saving.
        if (!mApp.isOnlineLogin()) {
            ToastUtil.showMsg(mContext, "\u79bb\u7ebf\u767b\u5f55\u72b6\u6001\uff0c\u4e0d\u652f\u6301\u4f7f\u7528\u8be5\u529f\u80fd!");
            return;
        }
        if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showMsg(mContext, "\u5f53\u524d\u7f51\u7edc\u8fde\u63a5\u4e0d\u53ef\u7528\uff0c\u8bf7\u6253\u5f00\u7f51\u7edc\u540e\u518d\u91cd\u8bd5\uff01");
            return;
        }
        // No services means nothing to send: a message is shown and the record is saved without a
        // request.
        cloudServices = CloudUtil.getCloudServicesFromNodes(mApp.getCloudNodeList());
        if (!CollectionUtil.isEmpty(cloudServices)) {
            // Reads the shape that saveWKTAndSendCloud has just written, in WGS84.
            String f_shapeStr = isShape1 ? tuBanKeyValue.get("f_shape1") : tuBanKeyValue.get("f_shape");
            WKTReader wktReader = new WKTReader();
            WKBWriter wkbWriter = new WKBWriter();
            byte[] bytes;
            Geometry geometry = null;
            try {
                geometry = wktReader.read(f_shapeStr);
                bytes = wkbWriter.write(geometry);
            } catch (ParseException e) {
                e.printStackTrace();
                ToastUtil.showMsg(mContext, "\u83b7\u53d6\u591a\u8fb9\u5f62\u4fe1\u606f\u5931\u8d25\uff1a" + e.getMessage());
                return;
            }
            if (geometry == null) {
                ToastUtil.showMsg(mContext, "\u83b7\u53d6\u591a\u8fb9\u5f62\u5931\u8d25");
                return;
            }

            double centerLon = 0;
            double centerLat = 0;

            // The centre is the average of the vertices in 1e6 units. Whole-number division
            // truncates before scaling, so sums of 116000001 and 116000002 over two points give
            // 116.000001.
            ArrayList<GeoPoint> listPts = MapUtil.getGeoPointList(geometry);
            if (listPts != null && listPts.size() != 0) {
                long sumLon = 0;
                long sumLat = 0;
                for (GeoPoint geoPoint : listPts) {
                    sumLat += geoPoint.mLat;
                    sumLon += geoPoint.mLon;
                }
                // Without vertices the centre stays 0,0.
                centerLon = sumLon / listPts.size() / 1e6;
                centerLat = sumLat / listPts.size() / 1e6;
            }
            // The area becomes mu with two decimals, rounded half-up. The radius is sqrt(mu / π)
            // of that rounded value.
            double areaMu = MapUtil.getArea(f_shapeStr);
            BigDecimal priceDecimal = new BigDecimal(areaMu / 666.66);
            BigDecimal decimal = priceDecimal.setScale(2, BigDecimal.ROUND_HALF_UP);
            String requestId = UUID.randomUUID().toString();
            String curDate = Constant.SDF_REQUESTTIME_DB.format(new Date());
            // Every service shares requestId and gets its own UUID, and geometry, area and centre
            // are the same for all.
            for (CloudService cloud : cloudServices) {
                cloud.id = UUID.randomUUID().toString();//给每个云查询重新生成id
                cloud.requestId = requestId;
                cloud.bh = "";
                if (PhoneUtil.isPad(mContext)) {
                    cloud.picWidth = 530;
                    cloud.picHeight = 426;
                }
                cloud.type = 2;
                cloud.isCoorTrans = 0;
                cloud.wkt = geometry.toText();
                cloud.shape = bytes;
                cloud.mj = decimal.doubleValue();
                cloud.radius = (float) Math.sqrt(Float.parseFloat(String.valueOf(decimal)) / Math.PI);
                cloud.centerLat = 1.0 * centerLat;
                cloud.centerLon = 1.0 * centerLon;
                cloud.requestTime = curDate;
                cloud.mod = CloudMod.Gallery.getValue();
                cloud.typeMark = 0;
            }
            // The request id is put into the record's TaskField now. It is saved by the success
            // path, or cleared by saveGalleryAndRefresh on failure.
            for (TaskField d : configTaskTuban.getTaskFields()) {
                if (d.f_fieldname.equals("f_requestid")) {
                    d.setValue(requestId);
                    break;
                }
            }

            if (mProgressDialog == null) {
                mProgressDialog = new ProgressDialog(mContext);
            }
            mProgressDialog.setTitle("\u8bf7\u7a0d\u540e...");
            mProgressDialog.show();
            // Requests go out one service at a time inside the Observable. A failed request ends
            // the stream with an error that carries strErr, and services already sent stay sent.
            Observable.create(new ObservableOnSubscribe<List<CloudService>>() {
                @Override
                public void subscribe(ObservableEmitter<List<CloudService>> e) throws Exception {
                    for (CloudService cloud : cloudServices) {
                        String jsonPram = CloudUtil.changeNotArrayDateToJson(cloud);//云查询参数 json字符串
                        //先调用接口 上传云参数到后台
                        m_bResult = mApp.getSurveyLogic().addNewCloudQuery(cloud.id, cloud.nodeId, cloud.requestId,
                                cloud.tag, cloud.typeMark, cloud.bh, jsonPram,
                                cloud.centerLon, cloud.centerLat, CloudMod.valueOf(cloud.mod),
                                strCloudAreaCode, strLocationName, returnId, strErr);

                        // After onError the loop stops, and m_bResult stays false, so onNext is
                        // skipped.
                        if (!m_bResult) {
                            e.onError(new Throwable("\u65b0\u589e\u4e91\u67e5\u8be2\u8bf7\u6c42\u5931\u8d25\uff1a" + strErr));
                            break;
                        }
                        UserDbManager dbManager = UserDbManager.getInstance(mContext);
                        PubDef.CountyInfo countyInfo = new PubDef.CountyInfo();
                        boolean countyNameByCodeSuccess = dbManager.getCountyNameByCode(strCloudAreaCode.toString(), countyInfo, strErr);
                        if (countyNameByCodeSuccess) {
                            cloud.regionName = countyInfo.name;
                        }
                        cloud.regionCode = strCloudAreaCode.toString();
                        cloud.locationName = strLocationName.toString();
                        //判断本地是否已有相同id的数据
                        CloudDbManager cloudDbManager = CloudDbManager.getInstance(mContext);
                        // A local row under the temporary UUID is deleted before the id switches
                        // to the one returned by the server.
                        boolean isExist = cloudDbManager.isExistCloudId(cloud.id, strErr);
                        if (isExist) {//存在
                            cloudDbManager.delCloudServiceFromDb(cloud.id, strErr);
                        }
                        cloud.id = returnId.toString();
                    }
                    // onNext delivers the whole list only when the last request succeeded, which
                    // after the loop means all of them did.
                    if (m_bResult) {
                        e.onNext(cloudServices);
                        e.onComplete();
                    }
                }
            }).compose(RxJavaUtil.transformerToMain()).subscribe(new Consumer<List<CloudService>>() {
                @Override
                public void accept(final List<CloudService> cloudServices) throws Exception {
                    //将新增的云查询插入数据库
                    for (CloudService cloud : cloudServices) {
                        // Each accepted service is stored locally with state 0.
                        cloud.state = 0;
                        CloudDbManager.getInstance(mContext).addNewCloudToDb(cloud, strErr);
                    }
                    mProgressDialog.dismiss();

                    final SuccessDialog successDialog = new SuccessDialog(mContext);
                    successDialog.setCancelable(false);
                    successDialog.setCanceledOnTouchOutside(false);
                    successDialog.show();

                    Observable<Long> timer = Observable.timer(3000L, TimeUnit.MILLISECONDS);
                    timer.observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Long>() {

                        @Override
                        public void accept(Long aLong) throws Exception {
                            successDialog.dismiss();
                        }
                    });

                    // Saves the record with its new request id. A failure is only logged.
                    boolean bUpdateSuccess = dataManager.updateData(configTaskTuban, " f_id =? ", new String[]{tuBanKeyValue.get("f_id")});
                    if (!bUpdateSuccess) {
                        Log.e("haha", "accept: " + strErr);
                    }

                    // Status 4 advances to 5, in the key map and the TaskField, with a second
                    // save.
                    if (tuBanKeyValue.get("f_status").equals("4")) {
                        tuBanKeyValue.put("f_status", "5");
                        for (TaskField d : configTaskTuban.getTaskFields()) {
                            if (d.f_fieldname.equals("f_status")) {
                                d.setValue(5);
                                break;
                            }
                        }
                        bUpdateSuccess = dataManager.updateData(configTaskTuban, " f_id =? ", new String[]{tuBanKeyValue.get("f_id")});
                    }

                    // After the second dialog's 2 s, the detail page is refreshed with the saved
                    // shape and the region buffers, and the screen closes.
                    final SuccessDialog d = new SuccessDialog(mContext, String.valueOf(15));
                    d.setCancelable(false);
                    d.setCanceledOnTouchOutside(false);
                    d.show();

                    Observable<Long> timer1 = Observable.timer(2000L, TimeUnit.MILLISECONDS);
                    timer1.observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Long>() {

                        @Override
                        public void accept(Long aLong) throws Exception {
                            d.dismiss();
                            String shapeStr;
                            if (isShape1) {
                                shapeStr = tuBanKeyValue.get("f_shape1");
                            } else {
                                shapeStr = tuBanKeyValue.get("f_shape");
                            }

                            if (taskInfo.isUseNewDetail()) {
                                mUiMgr.getConfigTaskTubanNewDetailMgr2().refreshLayerDatas(shapeStr, xzqdmBuf.toString(), xzqmcBuf.toString(), xzqdmSysBuf.toString());
                                mUiMgr.getConfigTaskTubanNewDetailMgr2().refreshNavIcon();
                                mUiMgr.getConfigTaskTubanNewDetailMgr2().resetCloudIcon();
                            } else {
                                mUiMgr.getConfigTaskTubanDetailMgr().refreshLayerDatas(shapeStr, xzqdmBuf.toString(), xzqmcBuf.toString(), xzqdmSysBuf.toString());
                                mUiMgr.getConfigTaskTubanDetailMgr().refreshNavIcon();
                                mUiMgr.getConfigTaskTubanDetailMgr().resetCloudIcon();
                            }
                            backBtnClick();
                        }
                    });
                }
            }, new Consumer<Throwable>() {
                @Override
                public void accept(Throwable throwable) throws Exception {
                    // On failure the progress dialog closes first.
                    mProgressDialog.dismiss();
                    // A specific phrase in the error text selects the larger, centred message. Any
                    // other error shows its own text.
                    if (throwable.getMessage().contains("\u4e91\u67e5\u8be2\u6743\u9650\u8303\u56f4")) {
                        ToastUtil.showMsgInCenterLongLager(mContext, "\u8bf7\u5728\u60a8\u6240\u5728\u7684\u8f96\u533a\u6743\u9650\u8303\u56f4\u5185\u64cd\u4f5c", Gravity.CENTER);
                    } else {
                        ToastUtil.showMsgLongTime(mContext, throwable.getMessage());
                    }
                    // The failure path still saves the outline, with the request id cleared, and
                    // returns to the detail page.
                    saveGalleryAndRefresh(configTaskTuban);
                }
            });


        } else {
            ToastUtil.showMsg(mContext, mContext.getResources().getString(R.string.no_cloud_query_item_tips));
            saveGalleryAndRefresh(configTaskTuban);
        }
    }

    /**
     * 设置中心点的显示
     *
     * @param type 为1时进入中心点模式
     */
    private void setData(int type) {
        // Only type 1 changes the UI. It hides the operate bar and adjust button, shows the centre
        // marker, and moves the map to the user. Any other value just sets mType.
        mType = type;

        if (type == 1) {
            plotAreaOperate.setVisibility(View.GONE);
            iv_adjust.setVisibility(View.GONE);
            new_plot_point_center_iv.setVisibility(View.VISIBLE);

            GeoPoint curPt = null;
            // The location overlay is fetched from the app on first use and cached in
            // myLocationOverlay.
            if (myLocationOverlay == null) {
                myLocationOverlay = mApp.getMyLocationOverlay();
            }
            curPt = this.myLocationOverlay.getCurrentPoint();
            // Without a usable fix, the account's stored centre is used when both of its
            // coordinates are positive. Otherwise the map stays where it is.
            if (curPt == null || curPt.getLatitudeE6() == 0
                    || curPt.getLongitudeE6() == 0) {
                if (mApp.getMyAccount() != null && mApp.getMyAccount().dCenterLon > 0f
                        && mApp.getMyAccount().dCenterLat > 0f) {
                    curPt = new GeoPoint((int) (mApp.getMyAccount().dCenterLat * 1e6),
                            (int) (mApp.getMyAccount().dCenterLon * 1e6));
                } else {
                    return;
                }
            } else {
                // A fix older than 60000 ms (one minute) is still used, after a warning that the
                // position may be out of date.
                long timeDuration = System.currentTimeMillis()
                        - this.myLocationOverlay.getLastFixTime();
                if (timeDuration > 60000) {
                    ToastUtil.showMsg(mContext, "\u672a\u83b7\u53d6\u5230\u6700\u65b0\u4f4d\u7f6e\uff0c\u8bf7\u5728\u5f00\u9614\u5904\u91cd\u65b0\u5b9a\u4f4d\uff01");
                }
            }
            ((MainActivity) mContext).getMapView().setFocusPos(PubDef.getPosOnMapFromGeoPoint(m_proj, curPt),
                    0.5f);
        }

    }

    private void showPopLayer(View view) {
        // Shows the base map chooser below the layer button, shifted 136 dp to the left.
        View layersSwitch = LayoutInflater.from(mContext).inflate(R.layout.layersswitch_layout, null);
        PopupWindow mPopupWindow = new PopupWindow(layersSwitch, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        initLayerSwitch(mPopupWindow, layersSwitch);
        //点击外部无法隐藏 必须用到back键，touchable和outsidetouchable设置为true
        mPopupWindow.setTouchable(true);
        // A background drawable together with outside touch lets a tap outside close the popup.
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable());//点击外部可隐藏
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.setTouchInterceptor(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
                // 这里如果返回true的话，touch事件将被拦截
                // 拦截后 PopupWindow的onTouchEvent不被调用，这样点击外部区域无法dismiss


            }
        });
        mPopupWindow.setAnimationStyle(R.style.AnimationAlpha);
        mPopupWindow.showAsDropDown(view, DensityUtil.dip2px(mContext, -136.0f), 0);
    }

	private void showPopViewGroup(View anchor) {
		// Builds a full-screen coordinate input popup on first use and then reuses it. Its parsing
		// matches formatCoor, except that it applies no GCJ-02 conversion and adds the vertices to
		// the current drawing without clearing it first.
		if(popupWindowGroup == null) {
			popViewGroup = LayoutInflater.from(mContext).inflate(R.layout.layout_input_coordinate_group,null);
			backGroup = popViewGroup.findViewById(R.id.back_group);
			confirmGroup = popViewGroup.findViewById(R.id.title_right_group);
			et_group = popViewGroup.findViewById(R.id.et_group);

			backGroup.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					popupWindowGroup.dismiss();
				}
			});

			confirmGroup.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(et_group.getText() == null || et_group.getText().toString().trim().equals("")) {
						ToastUtil.showMsgInCenterShort(mContext, "请输入坐标串");
						return;
					}
					// Numbers are read as longitude/latitude pairs
					List<Double> group = new ArrayList<>();
					String inputStr = et_group.getText().toString().trim();
					Pattern pattern = Pattern.compile("\\d+(\\.\\d+)?");
					Matcher matcher = pattern.matcher(inputStr);
					while (matcher.find()) {
						group.add(Double.parseDouble(matcher.group(0)));
					}
					// Needs an even, non-zero count of numbers. The closing pair is dropped only
					// when there are at least two pairs.
					if(group.size() != 0 && group.size()%2 != 1) {

						// A closing point equal to the first one is dropped
						if(group.size() > 3 && group.get(0).equals(group.get(group.size() - 2)) && group.get(1).equals(group.get(group.size() - 1))) {
							group.remove(group.size() - 1);
							group.remove(group.size() - 1);
						}

						List<MapPos> groupMapPos = new ArrayList<>();
						for(int i = 0; i < group.size(); ) {
							// Longitudes must lie in 70–140 and latitudes in 0–60, checked pair by
							// pair.
							if(group.get(i) < 70 || group.get(i) > 140) {
								ToastUtil.showMsgInCenterShort(mContext, "请输入正确范围的坐标串");
								return;
							}
							if(group.get(i + 1) < 0 || group.get(i + 1) > 60) {
								ToastUtil.showMsgInCenterShort(mContext, "请输入正确范围的坐标串");
								return;
							}
							groupMapPos.add(new MapPos(group.get(i),group.get(i + 1)));
							i = i + 2;
						}
						boolean nonIntersecting = MissionUtil.isNonIntersectingToEnd(groupMapPos);
						if(!nonIntersecting) {
							ToastUtil.showMsgInCenterShort(mContext, "请输入正确的坐标串");
							return;
						}
						// Each vertex goes through clickMap, so overlap and self-intersection
						// rules still apply per vertex. The ring is then zoomed and the popup
						// closed.
						for(int i = 0;i < groupMapPos.size(); i++) {
							clickMap(groupMapPos.get(i));
						}
						zoomToBound(m_pointList);
						popupWindowGroup.dismiss();
					}else {
						ToastUtil.showMsgInCenterShort(mContext, "请输入正确的坐标串");
					}
				}
			});

			// Full-screen and focusable, so the text field can take keyboard input. With
			// ADJUST_RESIZE the popup shrinks to make room for the keyboard.
			popupWindowGroup = new PopupWindow(popViewGroup,ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT,true);
			popupWindowGroup.setOnDismissListener(new PopupWindow.OnDismissListener() {
				@Override
				public void onDismiss() {
					// Closing the popup empties the field and hides the keyboard. It hides it
					// again after 333 ms from a Timer, in case the keyboard is still open.
					et_group.getText().clear();
					((InputMethodManager)mContext.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(((Activity) mContext).getWindow().getDecorView().getWindowToken(),0);
					Timer timer=new Timer();
					timer.schedule(new TimerTask() {
						@Override
						public void run() {
							((InputMethodManager)mContext.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(((Activity) mContext).getWindow().getDecorView().getWindowToken(),0);
						}
					},333);
				}
			});
			popupWindowGroup.setFocusable(true);
			popupWindowGroup.setOutsideTouchable(true);
			popupWindowGroup.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		}

		// Shown at the top-left of the anchor's window. The keyboard is requested after 333 ms,
		// once the popup is on screen.
		popupWindowGroup.showAtLocation(anchor, Gravity.TOP|Gravity.START,0,0);
		Timer t = new Timer();
		t.schedule(new TimerTask() {
			@Override
			public void run() {
				((InputMethodManager)mContext.getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(et_group,0);
			}
		}, 333);
	}

	private void zoomToBound(List<MapPos> list)
    {
    	// Fits the vertices into the screen area between the status bar and 90 dp above the
    	// bottom, with no animation.
    	ArrayList<GeoPoint> pts = new ArrayList<>();
    	for (int i = 0; i < list.size(); i++)
		{
			pts.add(PubDef.MapPos84ToGeoPoint(list.get(i)));
		}
    	
    	MapBounds bounds = MapUtil.getMapBounds(m_proj, pts);
    	
		// The top edge starts below the status bar, so the outline is not drawn under it.
		int top = DensityUtil.getStatusBarHeight(mContext);
		int left = 0;
		int right = DensityUtil.getScreenWidth(mContext);
		int bottom = DensityUtil.getScreenHeight(mContext) - DensityUtil.dip2px(mContext, 90.f);
		
		ScreenPos leftTopScreen = new ScreenPos(left, top);
		ScreenPos rightBottomScreen = new ScreenPos(right, bottom);
		ScreenBounds screenBounds = new ScreenBounds(leftTopScreen, rightBottomScreen);

		mMapView.moveToFitBounds(bounds, screenBounds, false, 0f);
    }

	@Override
	protected void addLayout() {
		// Inflates and builds the UI only when the layout is not attached and has not been built,
		// as after destroyLayout. An attached layout is just made visible again.
		if (!ViewUtil.checkViewAdded(mUiContainer, mPlotAreaLayout)) {
			if (mPlotAreaLayout == null) {
				initUI();
			}
			ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
			mUiContainer.addView(mPlotAreaLayout, params);
		} else {
			mPlotAreaLayout.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void backBtnClick() {
		// destroyLayout runs first, so the drawing, the layers and the auto-add task are gone
		// before the base class leaves the page. The page that is then on top, if it is a
		// SnapDetailMgr, refocuses on its gallery.
		destroyLayout();
		((MainActivity) mContext).setLayoutVisibility(false, false, false, false, false, false, false, false, false,
				false);
		super.backBtnClick();

		if (mUiMgr.getPages().size() != 0) {
			List<BaseLayout> ss = mUiMgr.getPages();
			BaseLayout bl = ss.get(ss.size() - 1);
			if (bl instanceof SnapDetailMgr) {
				((SnapDetailMgr) bl).focusAndZoomToGallery();
			}
		}
	}

	@Override
	public void destroyLayout() {
		// Tears down everything setData and addLayout built. The lists and sources become null, so
		// a new setData must run before any drawing method is used again.
		if (mPlotAreaLayout != null) {
			mUiContainer.removeView(mPlotAreaLayout);
			mPlotAreaLayout = null;
		}

		// Disabling and dropping the tap detector stops the map listener from passing clicks to
		// this manager.
		if (mNewPolygonOverlay != null) {
			mNewPolygonOverlay.setClickEnabled(false);
			mNewPolygonOverlay = null;
		}

		m_pointList = null;
		m_points = null;
		m_lines = null;
		m_texts = null;
		m_polygon = null;
		m_text = null;
		iv_adjust.setSelected(false);
		POINTIN = DEFAULT;
		selectIndex = -1;
		selectPoint = null;
 	 	selectMapPos = null;
		// The layers are removed from the map and set to null together with their sources.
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

		if (polygons != null) {
			polygons.clear();
		}


		// A running auto-add task is taken off mHandler and its toggle reset.
		if (mRunnable != null) {
			mHandler.removeCallbacks(mRunnable);
			mRunnable = null;
			map_iv_auto_add_point.setSelected(false);
		}
	}

	@Override
	public void hiddenLayout() {
		// Hides the screen but keeps the drawing. The layers are removed from the map and stay
		// referenced, so that showLayoutFromStack can add them back, and the camera is saved for
		// the same purpose.
		if (mPlotAreaLayout != null) {
			mPlotAreaLayout.setVisibility(View.GONE);
		}

		iv_adjust.setSelected(false);
		POINTIN = DEFAULT;
		selectIndex = -1;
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
		mCenterPos = ((MainActivity) mContext).getMapView().getFocusPos();
		mZoomLevel = ((MainActivity) mContext).getMapView().getZoom();
	}

	@Override
	protected boolean isVisible() {
		// Visible only when the layout exists and is not hidden.
		return mPlotAreaLayout != null && mPlotAreaLayout.getVisibility() == View.VISIBLE;
	}

	public void setData(ConfigTaskInfo token, ConfigTaskTuban tuban, boolean isShape1, int areaUnit)
	{
		// Binds a record to this screen and readies it for polygon drawing. The database file is
		// named after the table of the first task field, so the record must have at least one
		// field. Styles and layers are rebuilt on each call, with empty drawing lists.
		this.isShape1 = isShape1;
		taskInfo = token;
		configTaskTuban = tuban;
		this.areaUnit = areaUnit;
		String path = SurveyApp.CONFIG_TASK_PATH + File.separator + tuban.getTaskFields().get(0).f_tablename+".db";
		dataManager = ConfigTaskDataManagerFactory.getConfigTaskDataManager(mContext, path , tuban.getTaskFields().get(0).f_tablename, tuban.getTaskFields());

		// The key map is rebuilt from the record. A null f_status becomes the text "null" through
		// the string concatenation.
		tuBanKeyValue.clear();
		for(TaskField taskField: tuban.getTaskFields()) {
			if(taskField.f_fieldname.equals("f_id")) {
				tuBanKeyValue.put("f_id", (String) taskField.getValue());
			} else if(taskField.f_fieldname.equals("f_shape")) {
				tuBanKeyValue.put("f_shape", (String) taskField.getValue());
			} else if(taskField.f_fieldname.equals("f_shape1")) {
				tuBanKeyValue.put("f_shape1", (String) taskField.getValue());
			} else if(taskField.f_fieldname.equals("f_status")) {
				tuBanKeyValue.put("f_status", taskField.getValue() + "");
			}
		}

		mType = TYPE_POLYGON;
		plotAreaOperate.setVisibility(View.VISIBLE);
		initGeometryStyle();
		initLayer();
		new_plot_point_center_iv.setVisibility(View.GONE);
		iv_adjust.setVisibility(View.VISIBLE);
		iv_adjust.setSelected(false);
		POINTIN = DEFAULT;
		selectIndex = -1;
		selectPoint = null;
 	 	selectMapPos = null;
 	 	isGoneTipView = false;
 	 	isGoneTipView2 = false;
 	 	// The work-area button shows only for tasks that configure a work area and whose remark is
 	 	// not "dcwy".
 	 	if(!"dcwy".equals(token.f_remark)&&token.configWorkArea()) {
			map_iv_locate_work_area.setVisibility(View.VISIBLE);
		} else {
			map_iv_locate_work_area.setVisibility(View.GONE);
		}
 	 	
	}

	public void setData(ConfigTaskTuban tuban)
    {
    	// Variant for a record without task info: isShape1 is forced to false, while taskInfo,
    	// areaUnit and the work-area button keep their previous values.
    	this.isShape1 = false;
    	configTaskTuban = tuban;
		dataManager = ConfigTaskDataManagerFactory.getConfigTaskDataManager(mContext, SurveyApp.CONFIG_TASK_PATH + File.separator + tuban.getTaskFields().get(0).f_tablename+".db", tuban.getTaskFields().get(0).f_tablename, tuban.getTaskFields());

		tuBanKeyValue.clear();
		for(TaskField taskField: tuban.getTaskFields()) {
			if(taskField.f_fieldname.equals("f_id")) {
				tuBanKeyValue.put("f_id", (String) taskField.getValue());
			} else if(taskField.f_fieldname.equals("f_shape")) {
				tuBanKeyValue.put("f_shape", (String) taskField.getValue());
			} else if(taskField.f_fieldname.equals("f_shape1")) {
				tuBanKeyValue.put("f_shape1", (String) taskField.getValue());
			} else if(taskField.f_fieldname.equals("f_status")) {
				tuBanKeyValue.put("f_status", taskField.getValue() + "");
			}
		}

		mType = TYPE_POLYGON;

		plotAreaOperate.setVisibility(View.VISIBLE);
		new_plot_point_center_iv.setVisibility(View.GONE);
		initGeometryStyle();
		initLayer();
		iv_adjust.setVisibility(View.VISIBLE);
		iv_adjust.setSelected(false);
		POINTIN = DEFAULT;
		selectIndex = -1;
		selectPoint = null;
 	 	selectMapPos = null;
 	 	isGoneTipView = false;
 	 	isGoneTipView2 = false;

    }

	public AlertDialog showDialog(final onCheckListener checkListener){
		// Asks whether to keep an outline that lies far from a photo. The views are looked up
		// after show(), once the layout set on the builder is installed. The distance in the text
		// is fixed at 1 km, matching the 1000 m check in addPlotAreaWKT.
		final AlertDialog dialog = new AlertDialog.Builder(mContext).setView(R.layout.plot_area_tip_dialog_layout).create();
		dialog.show();
		TextView tv_content = (TextView) dialog.findViewById(R.id.content_tv);
		TextView tv_ok = (TextView) dialog.findViewById(R.id.ok_tv);
		TextView reset_write_tv = (TextView) dialog.findViewById(R.id.reset_write_tv);
		int limitDistance = 1;
		tv_content.setText("您勾绘的范围距拍照点已超过"+limitDistance+"公里");
		tv_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With a null listener the buttons do nothing, and the dialog stays open.
				if(checkListener!=null){
					checkListener.onOk();
					dialog.dismiss();
				}
			}
		});
		reset_write_tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(checkListener!=null){
					checkListener.onReWrite();
					dialog.dismiss();
				}
			}
		});
		return dialog;
	}

	/**
	 * Repeating auto-add step on mHandler. While the toggle is selected it adds the current
	 * position as a vertex, when it is far enough from the last one, and reschedules itself every
	 * 5000 ms. Once the toggle is off, the next run ends without rescheduling.
	 */
	private class AutoAddPointTask implements Runnable {

        @Override
        public void run() {
        	Log.i("addPoint", "count: " + (m_pointList == null? 0:m_pointList.size()));
        	if (map_iv_auto_add_point.isSelected()) {
        		AtomicInteger locateState = new AtomicInteger();

        		if (myLocationOverlay == null) {
        			myLocationOverlay = mApp.getMyLocationOverlay();
        		}
        		if (myLocationOverlay != null) {
        			// Works out the location state from the overlay, cell-location setting, the
        			// app's location and its time, with limits of 60000 and 200. The result comes
        			// back through locateState.
        			LocationStateUpdater.updateLocationState(myLocationOverlay, Common.IS_LOCATE_BY_CELL, mApp.getGaodeLocation(), 60000, mApp.getGaodedLocationTime(), 200, locateState);
        			// State 3 means no position yet and state 1 means no recent fix. Either way a
        			// toast is shown and no point is added this round.
        			if (locateState.get() == 3) {
                        ToastUtil.showMsg(mContext, "暂未定位到您的位置");

        			} else if (locateState.get() == 1) {
                        ToastUtil.showMsg(mContext, "未获取到最新位置，请在开阔处重新定位！");

        			} else {
						GeoPoint curPos = myLocationOverlay.getCurrentPoint();
						if (curPos != null && (curPos.getLatitudeE6() != 0 && curPos.getLongitudeE6() != 0)) {
							if(mApp.is_gcj02)
							{
								curPos = GCJ02Util.gps84ToGcj02Geo(curPos);
							}
							// A new vertex is added only for the first point, or when the position
							// has moved more than 5 m from the last vertex. Standing still
							// therefore adds nothing.
							if (m_pointList == null || m_pointList.size() == 0 || Spatialcalculate.toMetersMapPos(m_pointList.get(m_pointList.size() - 1), PubDef.GeoPointToMapPos84(curPos)) > 5)
							{
								clickMap(PubDef.GeoPointToMapPos84(curPos));
								mMapView.setFocusPos(PubDef.getPosOnMapFromGeoPoint(m_proj,curPos), 0.5f);
							}
						}
					}
				}
				// Rescheduling happens whatever the location outcome was, as long as the toggle is
				// still selected.
				mHandler.postDelayed(this, 5000);
			}
		}
	}

	/**
	 * One saved part: its map elements plus its vertices, both as MapPos and as separate x and y
	 * lists for the point-in-polygon test in clickMap. It also holds a JTS polygon for the
	 * intersection tests. The outer class changes its fields directly when the part is redrawn or
	 * a vertex moves.
	 */
	class PlotPolygonInfo{
		
		private String id;
		private Polygon polygon;
		private List<Line> lines;
		private List<Point> points;
		private Text label;
		private Marker marker;
		private List<MapPos> posList;
		/**
		 * Filled once from posList here. movePoint updates them by index with set, so they stay
		 * the same length as posList.
		 */
		private List<Double> xCoords = new ArrayList<Double>();
		private List<Double> yCoords = new ArrayList<Double>();
		private List<Text> texts;
		private com.vividsolutions.jts.geom.Polygon wktPolygon;
		
		public PlotPolygonInfo(String id,Polygon polygon,List<Line> lines,List<Text> texts,List<Point> points,Text label,List<MapPos> posList, Marker marker){
			
			this.id = id;
			this.polygon = polygon;
			this.lines = lines;
			this.texts = texts;
			this.points = points;
			this.label = label;
			this.posList = posList;
			this.marker = marker;
			// xCoords and yCoords stay index-aligned with posList; a moved vertex updates them and
			// wktPolygon.
			for (MapPos pos : posList) {
				xCoords.add(pos.getX());
				yCoords.add(pos.getY());
			}
			// Uses the outer getWktPolygonByPos, so the part needs at least three vertices.
			wktPolygon = getWktPolygonByPos(posList);
			
		}
		
		public Text getLabel() {
			return label;
		}
		
		public Marker getMarker() {
			return marker;
		}
		
		public List<Line> getLines() {
			return lines;
		}
		
		public List<Point> getPoints() {
			return points;
		}
		
		public Polygon getPolygon() {
			return polygon;
		}
		
		public List<MapPos> getPosList() {
			return posList;
		}
		
		public List<Double> getxCoords() {
			return xCoords;
		}
		
		public List<Double> getyCoords() {
			return yCoords;
		}

		public List<Text> getTexts() {
			return texts;
		}
		
		public com.vividsolutions.jts.geom.Polygon getWktPolygon() {
			return wktPolygon;
		}
	}

	/**
	 * Deletes a saved part when its delete marker is clicked, removing every element of the part
	 * from the three sources and then the map entry.
	 */
	private class PolygonClickListener extends VectorElementEventListener {

		@Override
		public boolean onVectorElementClicked(VectorElementClickInfo info) {
			// Deleting is refused while a vertex is selected in adjust mode, so movePoint never
			// indexes a removed part.
			if (POINTIN != DEFAULT)
				return false;
			// 获取当前元素标号
			String id = (info.getVectorElement().getMetaDataElement("ID")).getString();
			// The ID metadata comes from savePolygon's marker. Clicked elements that match no part
			// are ignored.
			if (polygons == null) return false;
			final PlotPolygonInfo plotInfo = polygons.get(id);
			// 移除地图上元素
			if (plotInfo != null) {
				m_vdsPolygon.remove(plotInfo.getMarker());
				m_vdsPolygon.remove(plotInfo.getPolygon());
				m_vdsPolygon.remove(plotInfo.getLabel());
				List<Line> lines = plotInfo.getLines();
				List<Text> texts = plotInfo.getTexts();
				for (Line line : lines) {
					m_vdsLine.remove(line);
				}
				for (Text text : texts) {
					m_vdsLine.remove(text);
				}
				List<Point> points = plotInfo.getPoints();
				for (Point point : points) {
					m_vdsPoint.remove(point);
				}
				// 移除集合元素
				polygons.remove(id);
				// Returning true marks the click as handled once a part is removed.
				return true;
			}
			
			return false;
		}
	}

	@Override
	public void showLayout() {
		// Builds or re-shows the layout, hides the activity's other controls, and moves the scale
		// bar 60 dp up from the bottom edge.
		super.showLayout();
		addLayout();//1解析布局
        ((MainActivity) mContext).setLayoutVisibility(false, false, false, false, false, false, true, false, false, false);//3显示其他控件（抽屉、图例等）
        ((MainActivity) mContext).hideLocAreaButton();
        ((MainActivity) mContext).hideSobotButton();
        ((MainActivity) mContext).getMapView().getOptions().setScaleBarPadding(new ScreenPos(DensityUtil.dip2px(mContext, 10), DensityUtil.dip2px(mContext, 60)));
	}

	@Override
	public void showLayoutFromStack() {
		// Returning to this page after hiddenLayout: the layers it removed are added back in the
		// original order, and the saved camera position is restored without animation.
		addLayout();//1解析布局
        ((MainActivity) mContext).setLayoutVisibility(false, false, false, false, false, false, true, false, false, false);//3显示其他控件（抽屉、图例等）
        if(m_layerLine != null){
        	((MainActivity) mContext).getMapView().getLayers().add(m_layerLine);
        }
        if(m_layerPolygon != null){
        	((MainActivity) mContext).getMapView().getLayers().add(m_layerPolygon);
        }
        if(m_layerPoint != null){
        	((MainActivity) mContext).getMapView().getLayers().add(m_layerPoint);
        }
        // mCenterPos is set only by hiddenLayout, so a page that was never hidden keeps the
        // current camera.
        if(mCenterPos != null){
        	((MainActivity) mContext).getMapView().setFocusPos(mCenterPos, 0);
        	((MainActivity) mContext).getMapView().setZoom(mZoomLevel, 0);
        }
        ((MainActivity) mContext).hideLocAreaButton();
        ((MainActivity) mContext).hideSobotButton();
        ((MainActivity) mContext).getMapView().getOptions().setScaleBarPadding(new ScreenPos(DensityUtil.dip2px(mContext, 10), DensityUtil.dip2px(mContext, 60)));
	}
}
