/*
 * Drives a map screen where the user outlines land parcels or picks points, then sends them as
 * cloud query or cloud analysis requests. Map taps go through a TapDetector to clickMap (or
 * clickMultiplePoint in multi-point mode). Each tap grows m_pointList and mirrors it as Point,
 * Line and Text elements in three local vector data sources; savePolygon moves a finished outline
 * into the polygons map, and movePoint nudges a selected vertex. newAddCloudInfos,
 * newAddCloudAnalyse and sendMultipleTbCloudInfos turn the drawing into WKT and WKB and submit one
 * request per configured service on a worker thread, then save and report on the UI thread through
 * mHandler or ThreadUtil. setData must run before drawing so styles, layers and lists exist;
 * destroyLayout and the result button null them again.
 */
package com.garralin.cloudquery_leader.cloud;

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
import com.garralin.cloudquery_gansu.R;
import com.garralin.cloudquery_leader.BaseLayout;
import com.garralin.cloudquery_leader.MainActivity;
import com.garralin.cloudquery_leader.MgrRegistry;
import com.garralin.cloudquery_leader.app.PubDef;
import com.garralin.cloudquery_leader.app.UserDbManager;
import com.garralin.cloudquery_leader.cloud.bean.CloudService;
import com.garralin.cloudquery_leader.cloud.db.CloudDbManager;
import com.garralin.cloudquery_leader.cloud.util.CloudUtil;
import com.garralin.cloudquery_leader.nicevideoplayer.NiceVideoPlayer;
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

import app.dialog.SuccessDialog;

import com.garralin.cloudquery_leader.util.PolygonUtil;

import garralin.tdtlibrary.util.GeoPoint;
import garralin.tdtlibrary.util.Spatialcalculate;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import app.location2.LocationOverlay;

import com.garralin.cloudquery_leader.cloud.util.MultiPolygonCheackUtil;
import com.garralin.cloudquery_leader.entity.WktBean;
import com.garralin.cloudquery_leader.util.DensityUtil;
import com.garralin.cloudquery_leader.util.GCJ02Util;
import com.garralin.cloudquery_leader.util.GeometryUtil;
import com.garralin.cloudquery_leader.util.MapUtil;
import com.garralin.cloudquery_leader.util.StringUtil;
import com.garralin.cloudquery_leader.util.ThreadUtil;
import com.garralin.mobile.datasources.LocalSpatialIndexType;
import com.garralin.mobile.graphics.Color;
import com.garralin.mobile.styles.TextStyleBuilder;
import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.GeometryFactory;
import com.vividsolutions.jts.geom.LineString;
import com.vividsolutions.jts.geom.LinearRing;
import com.vividsolutions.jts.io.WKBReader;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;
import app.base64.MissionUtil;
import android.view.MotionEvent;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.ConnectUtil;
import com.garralin.cloudquery_leader.view.CoordinateInputFragment;
import com.garralin.mobile.layers.VectorElementEventListener;
import com.garralin.mobile.ui.VectorElementClickInfo;
import com.garralin.mobile.vectorelements.VectorElement;
import map.tools.TapDetector;
import android.widget.RelativeLayout;
import com.garralin.cloudquery_leader.util.SharedPrefrencesUtil;
import com.garralin.mobile.styles.LineStyleBuilder;
import com.garralin.mobile.styles.PointStyleBuilder;
import com.garralin.mobile.styles.PolygonStyleBuilder;
import com.garralin.mobile.ui.ClickType;
import com.garralin.mobile.ui.MapClickInfo;
import com.garralin.mobile.ui.MapEventListener;
import android.text.TextUtils;
import com.garralin.cloudquery_leader.app.Common;
import com.garralin.cloudquery_leader.cloud.bean.AnalyzeTypeTemporal;
import com.garralin.cloudquery_leader.cloud.bean.CloudMod;
import com.garralin.cloudquery_leader.cloud.bean.Constant;
import com.garralin.cloudquery_leader.util.PhoneUtil;
import app.location2.LocationStateUpdater;
import java.util.Date;
import java.util.UUID;
import com.garralin.cloudquery_leader.app.GeoBound;
import com.garralin.cloudquery_leader.mgr.MapMgr;
import com.garralin.cloudquery_leader.util.LogUtils;
import com.vividsolutions.jts.io.ParseException;
import com.vividsolutions.jts.io.WKBWriter;
import com.vividsolutions.jts.io.WKTReader;
import com.vividsolutions.jts.geom.MultiPolygon;
import io.reactivex.schedulers.Schedulers;
import android.os.Looper;
import com.garralin.mobile.core.Variant;
import java.util.Hashtable;
import com.garralin.cloudquery_leader.util.ListUtils;
import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import app.recycler.ItemViewHolder;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import android.text.Editable;
import com.garralin.cloudquery_leader.util.EditAfterTextChangedListenter;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.garralin.cloudquery_leader.nicevideoplayer.TxVideoPlayerController;
import com.garralin.cloudquery_leader.util.ViewUtil;
import com.garralin.mobile.core.MapBounds;
import com.garralin.mobile.core.ScreenBounds;
import com.garralin.mobile.core.ScreenPos;

/**
 * Fills in the BaseLayout life cycle (addLayout, showLayout, showLayoutFromStack, hiddenLayout,
 * destroyLayout). The constructor and nearly every method cast the context to MainActivity, so it
 * must be built with that activity.
 */
public class NewCloudMgr2 extends BaseLayout
{
    /**
     * Log tag; sendMultipleTbCloudInfos logs with it after each point's records are saved.
     */
    private final String TAG = "@--->" + this.getClass().getSimpleName();
    private PopupWindow popupWindowGroup;//事件组的弹出框
    private PopupWindow popupWindowPoint;//点的弹出框
    /**
     * Created anew by showAnalysePopuoWindow whenever more than one analysis service is
     * configured; the list's send and back handlers dismiss it.
     */
    private PopupWindow popupWindowChoose;//选择弹出框
    private View popViewPoint;
    private View popViewGroup;
    private View popViewTips;
    private TextView tv_tip;
    private TextView tv_tip2;
    private TextView tv_tip4;
    private View tipView;
    private View tipView2;
    private View tipView4;
    private PopupWindow popupWindowTips;
    private View operateView;
    private View backView;
    private View advCheckView;
    private ImageView iv_advCheck;
    private ImageView iv_stand_point;
    private ImageView iv_revoke;//回退
    private ImageView iv_switch_point;//切换点
    private ImageView iv_clear;//清除
    private ImageView iv_input_coord_group;//输入坐标
    private ImageView iv_adjust;//调整位置
    private ImageView iv_auto_add_point;
    private Button btn_send;//发送
    private Button btn_result;//结果
    private Button btn_analyse;//分析
    private ImageView iv_layer;//图层
    private ImageView iv_multipolygon;//切换多个多边形
    private ImageView iv_multiple_tb_point;//多图斑采集
    private ViewGroup mNewCloudLayout;
    private View ly_view_move;//移动页
    private ImageView iv_move_left;
    private ImageView iv_move_top;
    private ImageView iv_move_bottom;
    private ImageView iv_move_right;
    private ImageView iv_move_close;
    private TextView tv_title;

    /**
     * Direction codes for movePoint, sent by the four arrow buttons of the adjust panel. Only
     * their distinctness matters to the switch in movePoint.
     */
    public static final int MOVE_LEFT = 3;
    public static final int MOVE_TOP = 1;
    public static final int MOVE_BOTTOM = 2;
    public static final int MOVE_RIGHT = 4;
    public static final double MOVE_LENGTH = 1;
    public static final double EARTH_RADIUS = 6378137;


    private static final int POLYGON_CLICK = 21;
    //点、线、面数据源
    public LocalVectorDataSource m_vdsPoint = null;
    /**
     * m_vdsLine holds both the edge Line elements and their distance Text labels. clickMap, revoke
     * and savePolygon clear it and rebuild it from m_lines, m_texts_distance and the saved
     * polygons.
     */
    public LocalVectorDataSource m_vdsLine = null;
    /**
     * Holds fill polygons, area labels and the delete markers of saved polygons. getNetPolygons
     * points this field at a brand-new source and layer whenever nearby parcels are loaded.
     */
    private LocalVectorDataSource m_vdsPolygon = null;//多边形数据源
    //点，线，面图层
    public VectorLayer m_layerPoint = null;
    public VectorLayer m_layerLine = null;
    /**
     * The polygon layer carries PolygonClickListener, so a click on a saved polygon's marked
     * element deletes that polygon.
     */
    public VectorLayer m_layerPolygon = null;//多边形图层
    //点，线，面样式
    private PolygonStyle polygonStyle;
    /**
     * Styles are rebuilt by initGeometryStyle on every setData call. pointStyle marks ordinary
     * vertices, lastPointStyle the newest one and selectPointStyle the vertex picked for
     * adjustment.
     */
    private LineStyle lineStyle;
    private PointStyle pointStyle;
    //选中点样式
    private PointStyle selectPointStyle;
    //最后一个点的样式
    private PointStyle lastPointStyle;
    //选中面样式
    private PolygonStyle selectPolygonStyle;
    //文字样式
    private TextStyle textStyle;
    /**
     * Smaller label style that hides on overlap, used for names of nearby parcels from
     * getNetPolygons; textStyle, which is never hidden, is used for area labels.
     */
    private TextStyle textStyle1;
    //测量点list
    private ArrayList<MapPos> m_pointList = null;
    //线集合
    private ArrayList<Line> m_lines = null;
    //距离文字集合
    private ArrayList<Text> m_texts_distance = null;
    //点集合
    private ArrayList<Point> m_points = null;

    //选中的点
    private Point selectPoint;
    //选中的点坐标
    private MapPos selectMapPos;
    //多边形
    private Polygon m_polygon = null;
    //面积文字
    private Text m_text = null;
    /**
     * Base projection of the map, used for every conversion between geographic positions and map
     * positions.
     */
    private Projection m_proj;
    private MapView mMapView;
    /**
     * mZoomLevel and mCenterPos are saved by hiddenLayout and restored by showLayoutFromStack, so
     * returning to this screen shows the same view.
     */
    private float mZoomLevel;
    private MapPos mCenterPos;
    /**
     * Current mode: TYPE_POINT (a circle around the map focus or the device location),
     * TYPE_POLYGON (drawing) or TYPE_MULTIPLE_POINT. A single map tap in point mode switches it to
     * polygon mode.
     */
    private int mType;

    /**
     * Values passed to setData(int, int) as qaType. setData treats 1 and 3 specially and handles
     * every other value as drawing mode.
     */
    public static final int TYPE_POINT = 1;
    public static final int TYPE_POLYGON = 2;
    public static final int TYPE_MULTIPLE_POINT = 3;

    /**
     * Outline passed to setData(String, int); its points are replayed through clickMap so they go
     * through the normal checks.
     */
    private String mShapeWkt = null;
    /**
     * True when a point query should centre on the device location instead of the map focus. The
     * stand-point button sets it; entering a single coordinate pair clears it.
     */
    private boolean mIsSendLocatePoint = false;
    /**
     * Receives single map taps, already converted to geographic positions, and forwards them to
     * clickMap or clickMultiplePoint. It is disabled and nulled by the result button and by
     * destroyLayout.
     */
    private TapDetector mNewPolygonOverlay = null;

    //云查询服务器请求操作
    private boolean m_bResult = false;     //结果
    /**
     * Shared error buffer handed to every database and server call. Worker threads and the UI
     * thread both write to it, and toasts show whatever it holds at that moment.
     */
    private StringBuffer strErr = new StringBuffer();  //错误信息

    //区域编码
    private StringBuffer strCloudAreaCode = new StringBuffer();
    //位置名称
    private StringBuffer strLocationName = new StringBuffer();
    //返回的id
    private StringBuffer returnId = new StringBuffer();
    //提示框的关闭按钮
    private ImageView iv_tip_close;
    private ImageView iv_tip_close2;
    private ImageView iv_tip_close4;
    //点对象
    private ImageView pointView;
    //选中索引
    private int selectIndex = -1;
    /**
     * Where the selected vertex lives: POINT_IN_POINTLIST (the current drawing), POINT_IN_POLYGONS
     * (a saved polygon under polygonKey) or DEFAULT (nothing selected). PolygonClickListener
     * ignores clicks unless this is DEFAULT.
     */
    private int POINTIN = NewCloudMgr2.DEFAULT;
    /**
     * The three location codes are static ints that only need to differ from one another.
     */
    private static int DEFAULT = 113;
    private static int POINT_IN_POINTLIST = 112;
    private static int POINT_IN_POLYGONS = 111;

    /**
     * Saved outlines keyed by a random UUID. The same key is stored as the ID metadata of each
     * polygon's delete marker. savePolygon creates it lazily as a Hashtable, so iteration order is
     * not the order of saving.
     */
    private Map<String, CloudPolygon> polygons;
    /**
     * Key of the saved polygon whose vertex is selected; only meaningful while POINTIN is
     * POINT_IN_POLYGONS.
     */
    private String polygonKey;


    /**
     * basicCloud发布相关
     */
    private static final int REQUEST_BASIC_CLOUD_NEW = 1;//新增一个云查询
    /**
     * REQUEST_BASIC_CLOUD_NEW, REQUEST_ADV_CLOUD_NEW and REQUEST_MULTIPLE_CLOUD_NEW are the
     * message codes mHandler acts on: basic result, follow-up result, and the next step of the
     * multi-point chain.
     */
    private static final int REQUEST_ADV_CLOUD_NEW = 2;
    private static final int REQUEST_MULTIPLE_CLOUD_NEW = 3;
    /**
     * Reloaded from the node list by each submit method. Worker threads and the UI-thread save
     * step read this field rather than a local copy.
     */
    private List<CloudService> cloudServices;
    private static final boolean NEED_ADV_DEF = true;
    /**
     * When true, a successful basic request in mHandler is followed by newAddAdvCloudInfo.
     * advCheckView toggles it and destroyLayout resets it to true.
     */
    private boolean mNeedAdv = true;
    /**
     * Running estimate built from CloudUtil.getQueryTime. It is reset to 0 before each submission
     * and then added to by mHandler and newAddAdvCloudInfo.
     */
    private int mNeedQueryTime = 0;//条件查询需要的时长

    /**
     * Created lazily on the first submission and reused afterwards; every completion path of a
     * request dismisses it.
     */
    private ProgressDialog mProgressDialog;
    /**
     * Records that the user closed a tip bar, so leaving adjust mode does not show it again; every
     * setData resets these flags.
     */
    private boolean isGoneTipView;
    private boolean isGoneTipView2;
    private boolean isGoneTipView3;
    /**
     * Fetched lazily from mApp on first use instead of in the constructor.
     */
    private LocationOverlay myLocationOverlay;
    //视频播放器
    private NiceVideoPlayer videoView;
    /**
     * FROM_MAP or FROM_LIST; backBtnClick uses it to restore the screen this one was opened from.
     */
    private int mFromTag;
    public static final int FROM_MAP = 1;
    public static final int FROM_LIST = 2;
    private View back;
    private View confirm;
    private View backGroup;
    private View confirmGroup;
    private EditText et_group;
    private EditText lonDu;
    private EditText latDu;
    private EditText lonFen;
    private EditText latFen;
    private EditText lonMiao;
    private EditText latMiao;
    /**
     * Set by clickMap when the tapped point would overlap a saved polygon. The coordinate-input
     * handler stops on it and shows its warning 500 ms later.
     */
    private boolean isCover; //是否覆盖事件组
    /**
     * Set inside the UI runnable of clickMap when adding the point would make the outline
     * self-intersect.
     */
    private boolean isIllegal = false;//是否是不合法的图形
    private final float gap = 0.5f;
    /**
     * True in multi-parcel point mode; send, revoke and showLayoutFromStack branch on it.
     */
    private boolean isMultiple = false;//是否是多图斑采集
    private LinearLayout title_multiple_tb;
    private TextView title_tv_tb_query;
    private ImageView title_indoorloc_toggle;
    /**
     * Grows in step with m_pointList in multi-point mode. sendRequestMessage indexes into it while
     * a chain runs.
     */
    private List<GeoPoint> geoPoints = new ArrayList<GeoPoint>();//多图斑点集合
    private List<Polygon> netPolygonList = new ArrayList<Polygon>();//多图斑面集合
    /**
     * Handles the REQUEST_* messages; worker threads post their results here so the UI work
     * happens on the handler's thread.
     */
    private Handler mHandler;

    /**
     * Creates the handler that finishes submissions, then caches the map view and projection from
     * MainActivity. Views, styles and layers are built later by addLayout and setData.
     */
    public NewCloudMgr2(Context context, ViewGroup viewGroup, MgrRegistry registry)
    {
        super(context, viewGroup, registry);
        // Created without a Looper argument, so it binds to the Looper of the thread that builds
        // this object. The messages it handles touch views and dialogs, so that thread must be the
        // UI thread.
        mHandler = new Handler()
        {
            @Override
            public void handleMessage(Message msg)
            {
                // Result of a basic request. On failure the dialog closes and a toast shows
                // strErr. On success the service gets the region name, region code and location
                // name that the request wrote into the shared buffers.
                if (msg.what == REQUEST_BASIC_CLOUD_NEW)
                {
                    if (!m_bResult)
                    {
                        if (mProgressDialog != null)
                        {
                            mProgressDialog.dismiss();
                        }
                        ToastUtil.showMsg(NewCloudMgr2.this.mContext,
                                "\u65b0\u589e\u4e91\u67e5\u8be2\u8bf7\u6c42\u5931\u8d25\uff1a" + String.valueOf(strErr), 4000);
                        return;
                    }
                    CloudService cloudService = (CloudService) msg.obj;
                    PubDef.CountyInfo countyInfo = new PubDef.CountyInfo();
                    // regionName is set only when the code resolves to a county; regionCode is set
                    // either way.
                    if (UserDbManager.getInstance(NewCloudMgr2.this.mContext)
                            .getCountyNameByCode(strCloudAreaCode.toString(), countyInfo, strErr))
                    {
                        cloudService.regionName = countyInfo.name;
                    }
                    cloudService.regionCode = strCloudAreaCode.toString();
                    cloudService.locationName = strLocationName.toString();
                    cloudService.state = 0;
                    // Adds the estimate for one basic query to the total, which was reset before
                    // the request started.
                    mNeedQueryTime += CloudUtil.getQueryTime(1);
                    // With the follow-up enabled, the basic record is saved now and the progress
                    // dialog stays open. newAddAdvCloudInfo later posts REQUEST_ADV_CLOUD_NEW,
                    // which closes the dialog, shows success, broadcasts and clears. The early
                    // return skips the broadcast and clear at the end of this method.
                    if (mNeedAdv)
                    {
                        if (!CloudDbManager.getInstance(NewCloudMgr2.this.mContext).addNewCloudToDb(cloudService, strErr))
                        {
                            ToastUtil.showMsg(NewCloudMgr2.this.mContext,
                                    "\u5c06\u65b0\u589e\u4e91\u67e5\u8be2\u5199\u5165\u6570\u636e\u5e93\u5931\u8d25\uff01---" + String.valueOf(strErr));
                        }
                        NewCloudMgr2.this.newAddAdvCloudInfo(cloudService);
                        return;
                    }
                    if (mProgressDialog != null)
                    {
                        mProgressDialog.dismiss();
                    }
                    // Shows the success dialog for two seconds; the timer result is observed on
                    // the main thread because dismissing a dialog is UI work.
                    final SuccessDialog successDialog = new SuccessDialog(NewCloudMgr2.this.mContext, String.valueOf(15));
                    successDialog.setCancelable(false);
                    successDialog.setCanceledOnTouchOutside(false);
                    successDialog.show();
                    //两秒后自动关闭
                    Observable.timer(2000L, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Long>()
                    {
                        @Override
                        public void accept(Long aLong) throws Exception
                        {
                            successDialog.dismiss();
                        }
                    });
                    if (!CloudDbManager.getInstance(NewCloudMgr2.this.mContext).addNewCloudToDb(cloudService, strErr))
                    {
                        ToastUtil.showMsg(NewCloudMgr2.this.mContext,
                                "\u5c06\u65b0\u589e\u4e91\u67e5\u8be2\u5199\u5165\u6570\u636e\u5e93\u5931\u8d25\uff01---" + String.valueOf(strErr));
                    }
                }
                else if (msg.what == REQUEST_ADV_CLOUD_NEW)
                {
                    // Follow-up step after a basic request. The progress dialog closes in every
                    // case; the follow-up record is written to the database only when its request
                    // succeeded.
                    if (mProgressDialog != null)
                    {
                        mProgressDialog.dismiss();
                    }
                    if (m_bResult)
                    {
                        CloudService cloudService = (CloudService) msg.obj;
                        cloudService.state = 0;
                        if (!CloudDbManager.getInstance(NewCloudMgr2.this.mContext).addNewCloudToDb(cloudService, strErr))
                        {
                            ToastUtil.showMsg(NewCloudMgr2.this.mContext,
                                    "\u5c06\u65b0\u589e\u4e91\u67e5\u8be2\u5199\u5165\u6570\u636e\u5e93\u5931\u8d25\uff01---" + String.valueOf(strErr));
                        }
                    }
                    final SuccessDialog successDialog = new SuccessDialog(NewCloudMgr2.this.mContext, String.valueOf(15));
                    successDialog.setCancelable(false);
                    successDialog.setCanceledOnTouchOutside(false);
                    successDialog.show();
                    //两秒后自动关闭
                    Observable.timer(2000L, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Long>()
                    {
                        @Override
                        public void accept(Long aLong) throws Exception
                        {
                            successDialog.dismiss();
                        }
                    });
                }
                else
                {
                    // Next step of the multi-point chain: obj is the point, arg1 its index in
                    // geoPoints and arg2 the flag passed through unchanged. The return skips the
                    // broadcast and clear below.
                    if (msg.what == REQUEST_MULTIPLE_CLOUD_NEW)
                    {
                        NewCloudMgr2.this.sendMultipleTbCloudInfos((GeoPoint) msg.obj, msg.arg1, msg.arg2);
                    }
                    return;
                }
                // Reached only from the two request branches above. It notifies receivers of the
                // basic.cloud.add action that records changed, then wipes the drawing.
                NewCloudMgr2.this.mContext.sendBroadcast(new Intent("basic.cloud.add"));
                NewCloudMgr2.this.clear();
            }
        };
        // The context must be the MainActivity. The map view and projection are cached here for
        // every later coordinate conversion.
        MainActivity act = ((MainActivity) context);
        mMapView = act.getMapView();
        m_proj = act.getBaseProjection2();

    }

    /**
     * 在多边形中心附近生成删除图标
     */
    private Marker addPolygonDeleteIv()
    {
        // Averages the vertices of m_pointList, so it must run before savePolygon clears that
        // list; an empty list would give NaN coordinates.
        double sumY = 0.0;
        double sumX = 0.0;
        for (MapPos pos : m_pointList)
        {
            sumX += pos.getX();
            sumY += pos.getY();
        }
        MarkerStyleBuilder builder = new MarkerStyleBuilder();
        // The marker bitmap is scaled with screen density at size 20.
        builder.setBitmap(PubDef.resIdToGwBitmap(mContext, R.drawable.close_multi_icon));
        builder.setScaleWithDPI(true);
        builder.setSize(20.0f);
        double centerX = sumX / m_pointList.size();
        //纬度方向略微偏移
        double centerY = (sumY + 1e-06) / m_pointList.size();
        MapPos center = new MapPos(centerX, centerY);
        // Vertex positions are geographic, so the centre is projected to map coordinates before
        // the Marker is built.
        MapPos mapPos = PubDef.getPosOnMapFrom84(m_proj, center);
        MarkerStyle style = builder.buildStyle();
        return new Marker(mapPos, style);
    }

    /**
     * Places a parcel name from getNetPolygons at a geographic position using the smaller
     * textStyle1. m_text is overwritten, so after a load it refers to the last label added.
     */
    private void addPolygonText(MapPos pos, String content)
    {
        MapPos mapPos = PubDef.getPosOnMapFrom84(m_proj, pos);
        Text text = m_text = new Text(mapPos, textStyle1, content);
        m_vdsPolygon.add(text);
    }

    /**
     * 在多边形中心显示面积（亩）
     */
    private void addTextOverlay()
    {
        // Labels the current drawing with its area in mu at the plain average of its vertices, and
        // is called only once m_pointList has three points. Spatialcalculate.toAreaMapPos gives
        // square metres and 666.66 of them make one mu, so 13333.2 m² shows as 20.0 followed by
        // the mu unit.
        double sumX = 0.0;
        double sumY = 0.0;
        for (MapPos pos : m_pointList)
        {
            sumX += pos.getX();
            sumY += pos.getY();
        }
        // The pattern ##0.0 gives one decimal and at least one integer digit, for example 0.4 or
        // 123.5.
        NumberFormat format = new DecimalFormat("##0.0");
        MapPos center = new MapPos(sumX / m_pointList.size(), sumY / m_pointList.size());
        MapPos mapPos = PubDef.getPosOnMapFrom84(m_proj, center);
        // m_text keeps the label so movePoint can remove it from m_vdsPolygon before redrawing.
        Text text = m_text = new Text(mapPos, textStyle,
                format.format(Spatialcalculate.toAreaMapPos(m_pointList) / 666.66) + "\u4ea9");
        m_vdsPolygon.add(text);
    }

    /**
     * 把最后一个点换回普通样式
     */
    private void changeLastPointToNormal()
    {
        // Replaces the newest vertex marker with a plain one, because a Point's style is fixed
        // when it is built. clickMap calls this before appending, so only the new point carries
        // lastPointStyle. m_points and m_pointList must line up at their last index.
        ArrayList<Point> points = this.m_points;
        if (points != null && points.size() > 0)
        {
            ArrayList<MapPos> pointList = this.m_pointList;
            if (pointList != null && pointList.size() > 0)
            {
                int lastIndex = this.m_points.size() - 1;
                Point oldPoint = this.m_points.get(lastIndex);
                MapPos lastPos = this.m_pointList.get(this.m_pointList.size() - 1);
                Point newPoint = new Point(PubDef.getPosOnMapFrom84(m_proj, lastPos), pointStyle);
                m_vdsPoint.remove(oldPoint);
                this.m_points.remove(lastIndex);
                m_vdsPoint.add(newPoint);
                // The replacement goes back at the same index, so m_points keeps matching
                // m_pointList position by position.
                this.m_points.add(lastIndex, newPoint);
            }
        }
    }

    /**
     * 把最后一个点换成最后一个点的样式
     */
    private void changeNormalPointToLast()
    {
        // Mirror of changeLastPointToNormal: gives the current last vertex lastPointStyle again.
        // It is used after an undo or a rejected point so the new tail is highlighted.
        ArrayList<Point> points = this.m_points;
        if (points != null && points.size() > 0)
        {
            ArrayList<MapPos> pointList = this.m_pointList;
            if (pointList != null && pointList.size() > 0)
            {
                int lastIndex = this.m_points.size() - 1;
                Point oldPoint = this.m_points.get(lastIndex);
                MapPos lastPos = this.m_pointList.get(this.m_pointList.size() - 1);
                Point newPoint = new Point(PubDef.getPosOnMapFrom84(m_proj, lastPos), lastPointStyle);
                m_vdsPoint.remove(oldPoint);
                this.m_points.remove(lastIndex);
                m_vdsPoint.add(newPoint);
                this.m_points.add(lastIndex, newPoint);
            }
        }
    }

    /**
     * Shows one toast and returns false when the drawing has fewer than three points or
     * PolygonUtil.isValidPolygon rejects it; otherwise returns true without a message. Callers use
     * it as the gate before savePolygon.
     */
    private boolean checkIsPolygon()
    {
        String message;
        if (m_pointList.size() < 3)
        {
            message = "\u7ed8\u5236\u591a\u8fb9\u5f62\u81f3\u5c11\u9700\u8981\u4e09\u4e2a\u70b9";
        }
        else
        {
            if (PolygonUtil.isValidPolygon(m_pointList))
            {
                return true;
            }
            message = "\u7ed8\u5236\u7684\u591a\u8fb9\u5f62\u4e0d\u5408\u6cd5";
        }
        ToastUtil.showMsgInCenterLong(mContext, message);
        return false;
    }

    /**
     * 清除所有绘制内容和选中状态
     */
    private void clear()
    {
        // Empties the current drawing, all three data sources and the saved polygons, and drops
        // any vertex selection. The lists and layers themselves stay, so drawing can continue at
        // once. POINTIN is left as it was.
        if (m_pointList != null)
        {
            m_pointList.clear();
        }
        if (m_points != null)
        {
            m_points.clear();
        }
        if (m_lines != null)
        {
            m_lines.clear();
        }
        if (m_texts_distance != null)
        {
            m_texts_distance.clear();
        }
        m_polygon = null;
        m_text = null;
        if (m_vdsPoint != null)
        {
            m_vdsPoint.clear();
        }
        if (m_vdsLine != null)
        {
            m_vdsLine.clear();
        }
        if (m_vdsPolygon != null)
        {
            m_vdsPolygon.clear();
        }
        iv_adjust.setSelected(false);
        selectIndex = -1;
        selectPoint = null;
        selectMapPos = null;
        if (polygons != null)
        {
            polygons.clear();
        }
    }

    /**
     * Handles one tapped or entered position in the map's geographic coordinates. A point that
     * would overlap any saved polygon is refused with isCover set. A point that would make the
     * outline self-intersect is refused with isIllegal set. Otherwise it is appended, and the
     * current drawing and all saved polygons are redrawn from scratch.
     */
    private void clickMap(MapPos mapPos) {
        // Rounds each coordinate to seven decimal places through text, so 103.123456789 becomes
        // 103.1234568; the raw value is passed to StringUtil.getDouble as its second argument.
        // String.format with the default locale can write a comma as the decimal separator.
        String x = String.format(Locale.getDefault(),"%.7f",mapPos.getX());
        String y = String.format(Locale.getDefault(),"%.7f",mapPos.getY());
        MapPos clickPot = new MapPos(StringUtil.getDouble(x,mapPos.getX()),StringUtil.getDouble(y,mapPos.getY()));


        // Both flags are reset on each call, so a caller looping over points only sees the result
        // of the latest call.
        isCover = false;
        isIllegal = false;

        //先判断是否压盖
        if (polygons != null && polygons.size() != 0) {
            // The loop stops at the first saved polygon that conflicts: it schedules a toast, sets
            // isCover and returns without touching the drawing. Polygons that do not conflict are
            // skipped with continue.
            for (Map.Entry<String, CloudPolygon> entry : polygons.entrySet()) {
                CloudPolygon value = entry.getValue();
                Runnable runnable = null;
                // First test: whether the tapped point lies inside this saved polygon, using the
                // xs and ys the CloudPolygon cached when it was built.
                boolean s = MultiPolygonCheackUtil.PositionPnpoly(value.getXs().size(), value.getXs(), value.getYs(), clickPot.getX(), clickPot.getY());
                if (s == true) {
                    runnable = new Runnable() {
                        @Override
                        public void run() {
                            ToastUtil.showMsg(mContext,"绘制的多边形相交");
                        }
                    };
                } else {
                    //是否有多个点了
                    if (m_pointList != null && m_pointList.size() > 0) {
                        //判断是1个点情况
                        List<MapPos> mapPosList = new ArrayList<>();
                        // The candidate shape is the current outline plus the new point; the
                        // helpers below close it back to its first position.
                        for (MapPos p : m_pointList) {
                            mapPosList.add(p);
                        }
                        mapPosList.add(clickPot);
                        // With one existing point, the candidate is a closed two-point LineString
                        // (first, new, first). A JTS LinearRing needs at least four coordinates,
                        // so a polygon cannot be built yet.
                        if(m_pointList.size() ==1){
                            LineString wktLineByPos = getWktLineByPos(mapPosList);
                            boolean intersects = value.getWktPolygon().intersects(wktLineByPos);
                            if(intersects){
                                runnable = new Runnable() {
                                    @Override
                                    public void run() {
                                        ToastUtil.showMsg(mContext,"绘制的多边形相交");
                                    }
                                };
                            }else {
                                continue;
                            }
                        }else if(m_pointList.size() >=2){
                            com.vividsolutions.jts.geom.Polygon wktPolygonByPos = getWktPolygonByPos(mapPosList);
                            boolean intersects = wktPolygonByPos.intersects(value.getWktPolygon());
                            if(intersects){
                                runnable = new Runnable() {
                                    @Override
                                    public void run() {
                                        ToastUtil.showMsg(mContext,"绘制的多边形相交");
                                    }
                                };
                            }else {
                                continue;
                            }
                        }
                    }else {
                        //一个点都没有 暂时不规划
                        continue;
                    }

                }
                // Only a conflicting entry reaches here: the toast runs on the UI thread and the
                // method ends.
                ThreadUtil.runOnUiThread(runnable);
                isCover = true;
                return;
            }

        }

        // Demotes the previous last vertex before appending, so only the new point has
        // lastPointStyle.
        changeLastPointToNormal();

        m_pointList.add(clickPot);
        Point pointm = new Point(
                PubDef.getPosOnMapFrom84(m_proj, clickPot),
                lastPointStyle);

        // MissionUtil.isNonIntersectingToEnd checks the list with the new point already in it; on
        // failure the else branch takes the point out again.
        if (MissionUtil.isNonIntersectingToEnd(m_pointList)) {

            m_points.add(pointm);

            if(m_lines.size()>2){
                m_lines.remove(m_lines.size()-1);
            }

            // Distance labels are kept parallel to m_lines, so the closing edge's label is dropped
            // the same way.
            if(m_texts_distance.size()>2){
                m_texts_distance.remove(m_texts_distance.size()-1);
            }


            // Edge from the previous last point to the new one, with its length label at the
            // midpoint.
            if (m_pointList.size() >= 2) {
                MapPos pos2 = m_pointList.get(m_pointList.size() - 2);
                MapPos pos3 = m_pointList.get(m_pointList.size() - 1);
                Line linem = MapUtil.getLine(m_proj, pos2, pos3, lineStyle);
                Text text = getText(pos2,pos3);

                //是否挂接地形
                MainActivity parent = (MainActivity) this.mContext;
                boolean is_tin = false;
                // Map type 3 attaches edges to terrain; every other map type draws them flat.
                if (parent.getMapType() == 3) {
                    is_tin = true;
                } else {
                    is_tin = false;
                }
                linem.attachTerrain(is_tin);
                m_lines.add(linem);
                m_texts_distance.add(text);
            }

            //组面
            if(m_pointList.size() >2){
                // Closing edge from the first point to the new last one. It is always the last
                // entry of m_lines and m_texts_distance, which the trimming above depends on.
                MapPos pos2 = m_pointList.get(0);
                MapPos pos3 = m_pointList.get(m_pointList.size() - 1);
                Line linem = MapUtil.getLine(m_proj, pos2, pos3, lineStyle);
                Text text = getText(pos2,pos3);
                //是否挂接地形
                MainActivity parent = (MainActivity) this.mContext;
                boolean is_tin = false;
                if (parent.getMapType() == 3) {
                    is_tin = true;
                } else {
                    is_tin = false;
                }
                linem.attachTerrain(is_tin);
                m_lines.add(linem);
                m_texts_distance.add(text);
            }

            // All three sources are cleared and rebuilt. This removes the dropped closing edge
            // from the map and lets refreashGWMultiPolygons re-add saved polygons without
            // duplicates.
            m_vdsPolygon.clear();
            m_vdsLine.clear();//新绘制后清空所有 重新加载线
            m_vdsPoint.clear();

            refreashGWMultiPolygons(polygons);

            for (Point point : m_points) {
                m_vdsPoint.add(point);
            }

            for (Line line : m_lines) {
                m_vdsLine.add(line);
            }

            for (Text text : m_texts_distance) {
                m_vdsLine.add(text);
            }

            // A fill and its area label appear only from the third point on; m_polygon keeps the
            // fill so movePoint can remove it later.
            if (m_pointList.size() >= 3) {
                Polygon polygon1 = MapUtil.getPolygon(
                        m_proj, m_pointList, polygonStyle);
                m_polygon = polygon1;
                if(m_polygon != null){
                    m_vdsPolygon.add(m_polygon);
                }

                addTextOverlay();
            }
        } else {
            // Rejected point: the toast, the isIllegal flag, the removal from m_pointList and the
            // restyle all run together on the UI thread. pointm was never added to m_points or the
            // map, so only the position needs undoing.
            ThreadUtil.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ToastUtil.showMsg(mContext,"绘制的多边形不合法");
                    isIllegal = true;

                    m_pointList.remove(clickPot);

                    // The old last vertex was demoted before the check, so it is promoted back to
                    // lastPointStyle.
                    changeNormalPointToLast();
                }
            });
        }
    }

    /**
     * 描述: 添加位置点
     */
    private void clickMultiplePoint(MapPos mapPos) {

        // Multi-point mode has no overlap or shape checks; each tap is simply appended.
        // m_pointList gets the rounded position and geoPoints is built from the unrounded mapPos.
        // The two lists grow together and revoke shrinks them together.
        String x = String.format(Locale.getDefault(),"%.7f",mapPos.getX());
        String y = String.format(Locale.getDefault(),"%.7f",mapPos.getY());
        MapPos clickPot = new MapPos(StringUtil.getDouble(x,mapPos.getX()),StringUtil.getDouble(y,mapPos.getY()));
        isCover = false;
        isIllegal = false;

        changeLastPointToNormal();

        m_pointList.add(clickPot);

        GeoPoint geoPoint = PubDef.MapPos84ToGeoPoint(mapPos);

        Point pointm = new Point(
                PubDef.getPosOnMapFrom84(m_proj, clickPot),
                lastPointStyle);

        geoPoints.add(geoPoint);

        m_points.add(pointm);

        // Only the point source is rebuilt, since this mode draws no lines or fills.
        m_vdsPoint.clear();

        for (Point point : m_points) {
            m_vdsPoint.add(point);
        }
    }

    /**
     * 描述: 多边形校验并格式化坐标
     *
     * @param src  原始坐标
     * @param dest 格式化后的坐标
     * @return 是否合法并已格式化
     */
    private boolean formatCoor(String src, List<MapPos> dest) {
        // Accepts pairs separated by commas, each written as two space-separated numbers, such as
        // 103.5 36.2,104 36.5; pieces without a space are skipped. A number with three
        // dot-separated parts is read as degrees, minutes and seconds whose first two digits are
        // whole seconds: 103.25.3012 becomes 103°25′30.12″, about 103.425033. Any parse or
        // substring failure shows a toast and returns false.
        List<Double> doubles = new ArrayList<>();
        String[] splits_douhao = src.split(",");
        for (int i = 0; i < splits_douhao.length; i++) {
            String[] splits_kong = splits_douhao[i].split(" ");
            if (splits_kong.length > 1) {
                for (int j = 0; j < splits_kong.length; j++) {
                    String[] splits_jvhao = splits_kong[j].split("\\.");
                    double v = 0;
                    try {
                    if(splits_jvhao.length>2){
                        // A third part shorter than two characters makes substring throw, which
                        // the catch below reports like any parse error.
                        String s1 = splits_jvhao[0] +"°"+splits_jvhao[1]+ "′"+splits_jvhao[2].substring(0,2)+"."+splits_jvhao[2].substring(2,splits_jvhao[2].length())+"″";
                        v = convertToDecimalByString(s1);

                    }else {
                        v = Double.parseDouble(splits_kong[j]);
                    }
                    } catch (RuntimeException e) {
                        ToastUtil.showMsgInCenterShort(mContext, "请输入正确的坐标");
                        return false;
                    }
                    doubles.add(v);
                }
            }
        }
        // An odd count, or no numbers at all, cannot form longitude and latitude pairs.
        if (doubles.size() == 0 || doubles.size() % 2==1) {
            ToastUtil.showMsgInCenterShort(mContext, "请输入正确的坐标");
            return false;
        }else if (doubles.size() >3 &&( doubles.get(0).equals(doubles.get(doubles.size()-2))) && (doubles.get(1).equals(doubles.get(doubles.size()-1)))) {
            doubles.remove(doubles.size()-1);
            doubles.remove(doubles.size()-1);
        }
        for (int i = 0; i < doubles.size();) {
            // Each pair is range-checked before conversion: longitude 70 to 140 and latitude 0 to
            // 60, both inclusive.
            if (doubles.get(i) < 70 || doubles.get(i) > 140) {
                ToastUtil.showMsgInCenterShort(mContext, "请输入正确范围的坐标");
                return false;
            } else if (doubles.get(i + 1) < 0 || doubles.get(i + 1) > 60) {
                ToastUtil.showMsgInCenterShort(mContext, "请输入正确范围的坐标");
                return false;
            }
            MapPos gcjPos = new MapPos(doubles.get(i),  doubles.get(i + 1));
            //如果地图为gcj02
            if(mApp.is_gcj02){
                gcjPos = GCJ02Util.gps84ToGcj02(gcjPos);
            }
            dest.add(gcjPos);
            i=i+2;
        }



        // The list must also pass the self-intersection check. dest keeps its contents on failure,
        // and callers stop when false is returned.
        if (MissionUtil.isNonIntersectingToEnd(dest)) {
            return true;
        } else {
            ToastUtil.showMsgInCenterShort(mContext, "请输入正确的坐标");
            return false;
        }
    }

    /**
     * Converts metres north-south into degrees of latitude: 360 degrees divided by the equatorial
     * circumference of 40075016.686 m, so 1 gives about 0.00000898 degrees.
     */
    public static double getMoveLat(double pixel) {
        return (360.0D / 40075016.686D ) * pixel;
    }

    /**
     * Degrees of longitude per metre at latitude fromLat: 180 degrees divided by
     * 20037508.342789244 m (half the equatorial circumference), scaled by 1/cos(latitude). At 36
     * degrees, 1 gives about 0.0000111 degrees; toward the poles cos approaches 0 and the step
     * grows without bound.
     */
    public static double getMoveLng(double fromLat,double pixel) {
        return 180.0D / (Math.cos(Math.toRadians(fromLat)) * 20037508.342789244D) * pixel;
    }

    //获取网络多边形
    private void getNetPolygons() {
        // Loads parcels near the device for multi-point mode. It checks the fix through
        // LocationStateUpdater, queries around the last location with a radius argument of 600 on
        // a worker thread, then draws each returned WKT and its name label on the UI thread.
        if (myLocationOverlay == null) {
            myLocationOverlay = this.mApp.getMyLocationOverlay();
        }
        if (this.myLocationOverlay != null) {
            AtomicInteger LOCATION_CHECKT_TAG = new AtomicInteger();
            LocationStateUpdater.updateLocationState(this.myLocationOverlay, Common.IS_LOCATE_BY_CELL, mApp.getGaodeLocation(), 60*1000, mApp.getGaodedLocationTime(), 200, LOCATION_CHECKT_TAG);
            if (LOCATION_CHECKT_TAG.get() == 3) {
                ToastUtil.showMsg(this.mContext, "暂未定位到您的位置");
                return;
            } else if (LOCATION_CHECKT_TAG.get() == 1) {
                ToastUtil.showMsg(this.mContext, "未获取到最新位置，请在开阔处重新定位！");
                return;
            }
        }

        if (this.myLocationOverlay != null && this.myLocationOverlay.getLastLocation() != null) {
            Runnable getWktPolygon = new Runnable() {
                @Override
                public void run() {
                    // The query runs off the UI thread; strErr receives any error text.
                    List<WktBean> Wktresult = mApp.getSurveyLogic().queryXmByPoint(myLocationOverlay.getLastLocation().getLongitude(), myLocationOverlay.getLastLocation().getLatitude(), 600, strErr);
                    ThreadUtil.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            //加载当前位置附近的多边形
                            netPolygonList.clear();

                            if(Wktresult != null ){
                                // Each load creates a fresh source and layer and adds it to the
                                // map's layers. m_vdsPolygon now refers to this new source, so
                                // later clears affect only the newest one.
                                m_vdsPolygon = new LocalVectorDataSource(m_proj,
                                        LocalSpatialIndexType.LOCAL_SPATIAL_INDEX_TYPE_KDTREE);
                                m_layerPolygon = new VectorLayer(m_vdsPolygon);
                                ((MainActivity) mContext).getMapView().getLayers().add(m_layerPolygon);

                                for (WktBean bean : Wktresult) {
                                    String wkt = bean.getWkt();
                                    // WKT is turned into WKB by GeometryUtil and read back with
                                    // JTS. A parse failure shows a toast and stops the loop,
                                    // leaving parcels drawn so far in place.
                                    byte[] wkb = GeometryUtil.getWkbFromWkt(wkt);
                                    WKBReader reader = new WKBReader();
                                    Geometry geom = null;
                                    try {
                                        geom = reader.read(wkb);
                                    } catch (Exception e){
                                        ToastUtil.showMsg(mContext,"加载多边形失败！"+e.toString());
                                        return;
                                    }
                                    //加入多边形
                                    if(mApp.is_gcj02){
                                        // Each bean's polygons replace netPolygonList, so after
                                        // the loop it holds only the last bean's pieces. The
                                        // GCJ-02 variant is used when the map uses that datum.
                                        netPolygonList = MapUtil.getGcj02PolygonListFromGeom(m_proj,
                                                geom, null, 0x8CCCC696, 0xFF8CCCC6);
                                    }else {
                                        netPolygonList = MapUtil.getPolygonListFromGeom(m_proj,
                                                geom, null, 0x8CCCC696, 0xFF8CCCC6);
                                    }


                                    if (netPolygonList != null && netPolygonList.size() > 0) {
                                        for (Polygon poly : netPolygonList)
                                            m_vdsPolygon.add(poly);
                                    }

                                    MapPos textPoint = bean.getTextPoint();
                                    String xmmc = bean.getXmmc();
                                    addPolygonText(textPoint,xmmc);

                                }
                            }



                        }
                    });
                }
            };
            ThreadUtil.runOnSubThreadS(getWktPolygon);
        } else {
            ToastUtil.showMsg(this.mContext, "未获取到最新位置，请在开阔处重新定位！");
        }
    }

    /**
     * Next query serial number: one more than the last number stored in the local database, so 41
     * becomes 42.
     */
    private  int getNewCloudBh(){
        CloudDbManager cloudDbManager = CloudDbManager.getInstance(mContext);
        int lastBh = cloudDbManager.getLastCloudBh(strErr);
        return lastBh+1;
    }

    /**
     * Same rule for cloud analysis numbers, read through getLastAnalyseBh.
     */
    private  int getNewAnalyseBh(){
        CloudDbManager cloudDbManager = CloudDbManager.getInstance(mContext);
        int lastBh = cloudDbManager.getLastAnalyseBh(strErr);
        return lastBh+1;
    }

    /**
     * Builds the length label for one edge. The distance comes from
     * app.Spatialcalculate.toMetersComplete between the two points. Above 1000 m it is shown in
     * kilometres, so 1534.2 m reads 1.53 and 820 m reads 820.00, each followed by its unit. The
     * label sits at the average of the two ends, projected to map coordinates.
     */
    private Text getText( MapPos startPos,MapPos endPos){
        TextStyleBuilder textStyle = new TextStyleBuilder();
        // Font and stroke sizes are converted from dp so labels keep their size across screen
        // densities; overlap hiding is off so every edge keeps its label.
        textStyle.setFontSize(DensityUtil.dip2px(mContext, 4));
        textStyle.setStrokeWidth(DensityUtil.dip2px(mContext, 0.01f));
        textStyle.setStrokeColor(new Color(0xFF24FF00));
        textStyle.setColor(new Color(0xFF24FF00));
        textStyle.setHideIfOverlapped(false);
        NumberFormat nf = new DecimalFormat("##0.00");

        GeoPoint geoStartPos = PubDef.MapPos84ToGeoPoint(startPos);
        GeoPoint geoEndPos = PubDef.MapPos84ToGeoPoint(endPos);
        float s = com.garralin.cloudquery_leader.app.Spatialcalculate.toMetersComplete(geoStartPos, geoEndPos);

        String distance = s > 1000 ? (nf.format(s / 1000) + "千米") : (nf.format(s) + "米");

        double lon = (startPos.getX() + endPos.getX()) / 2;
        double lat = (startPos.getY() + endPos.getY()) / 2;
        MapPos currentPos = new MapPos(lon, lat);
        MapPos mapPos = PubDef.getPosOnMapFrom84(m_proj, currentPos);

        return new Text(
                mapPos,
                textStyle.buildStyle(),
                distance);
    }

    /**
     * Like addTextOverlay, but for any position list and without touching m_text. Saved polygons
     * use it and store the result in CloudPolygon.text. An empty list divides by a zero size.
     */
    private Text getTextOverlay(List<MapPos> mapPosList){
        double xSum = 0;
        double ySum = 0;
        for (MapPos mapPos:mapPosList){
            xSum = xSum + mapPos.getX();
            ySum = ySum + mapPos.getY();
        }
        NumberFormat nf = new DecimalFormat("##0.0");
        MapPos newMapPos = new MapPos(xSum / mapPosList.size(),ySum / mapPosList.size());
        MapPos mapPos = PubDef.getPosOnMapFrom84(m_proj, newMapPos);
        String area = nf.format(Spatialcalculate.toAreaMapPos(mapPosList)/666.66) + "亩";


        return new Text(
                mapPos,
                textStyle,
                area);
    }

    /**
     * Builds a JTS LineString that returns to its first position, so [A, B] gives A, B, A. The
     * list must hold at least one position, and coordinates keep whatever datum the list uses.
     */
    private  LineString getWktLineByPos( List<MapPos> mapPosList){
        Coordinate[] pointArray = new Coordinate[mapPosList.size()+1];
        for (int i = 0; i < mapPosList.size(); i++) {
            MapPos item = mapPosList.get(i);
            pointArray[i] = new Coordinate(item.getX(), item.getY());
        }
        pointArray[mapPosList.size()] = pointArray[0];
        GeometryFactory factory = new GeometryFactory();
        return factory.createLineString(pointArray);
    }

    /**
     * Builds a JTS polygon without holes by closing the list back to its first position. JTS
     * requires a ring of at least four coordinates, so at least three positions are needed or
     * createLinearRing throws IllegalArgumentException.
     */
    private  com.vividsolutions.jts.geom.Polygon getWktPolygonByPos(List<MapPos> mapPosList) {

        Coordinate[] pointArray = new Coordinate[mapPosList.size()+1];
        for (int i = 0; i < mapPosList.size(); i++) {
            MapPos item = mapPosList.get(i);
            pointArray[i] = new Coordinate(item.getX(), item.getY());
        }
        pointArray[mapPosList.size()] = pointArray[0];
        GeometryFactory factory = new GeometryFactory();
        LinearRing shell = factory.createLinearRing(pointArray);
        return factory.createPolygon(shell, null);
    }

    /** A WGS84 copy of the positions (converted from GCJ-02 on such a map); the given list keeps its own values. */
    private ArrayList<MapPos> toWgs84(List<MapPos> src) {
        ArrayList<MapPos> dest = new ArrayList<>();
        for (MapPos pos : src) {
            dest.add(mApp.is_gcj02 ? GCJ02Util.gcj02ToGps84(pos) : pos);
        }
        return dest;
    }

    /**
     * Wires every button of the layout and runs once from initUI. Most drawing actions first check
     * iv_adjust.isSelected() and refuse with a toast while adjust mode is on, because adjust mode
     * swaps out the tap and point-click listeners.
     */
    private void initClick() {
        // 返回
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backBtnClick();
            }
        });
        // 关闭标点提示
        iv_tip_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tipView.setVisibility(View.GONE);
                isGoneTipView = true;
            }
        });
        // Closing a tip bar records it in the matching isGoneTipView flag, so later panel changes
        // can keep it hidden.
        iv_tip_close2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tipView2.setVisibility(View.GONE);
                isGoneTipView2 = true;
            }
        });
        // 关闭多点查询提示
        iv_tip_close4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing the multi-point tip also hides the multi-point button.
                tipView4.setVisibility(View.GONE);
                iv_multiple_tb_point.setVisibility(View.GONE);
            }
        });
        // 图层切换
        iv_layer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPopLayer(v);
            }
        });
        // 输入坐标绘制
        iv_input_coord_group.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Coordinate entry starts from scratch: the drawing and saved polygons are cleared
                // and multi-point mode is left before the input fragment opens.
                if (iv_adjust.isSelected()) {
                    ToastUtil.showMsgInCenterShort(mContext,"请先退出调整模式");
                } else {
                    clear();
                    isMultiple = false;
                    geoPoints.clear();
                    FragmentManager fragmentManager = ((FragmentActivity)mContext).getSupportFragmentManager();
                    CoordinateInputFragment coordinateInputFragment = new CoordinateInputFragment();
                    coordinateInputFragment.setContext(mContext);
                    coordinateInputFragment.show(fragmentManager, "");
                    coordinateInputFragment.setListener(new CoordinateInputFragment.DrawClickListener() {
                        @Override
                        public void onDrawClicked(String coor) {
                            // Semicolons, ASCII or full-width, separate polygons; each part is
                            // parsed by formatCoor.
                            String[] coors = coor.split(";|；");
                            if (coors.length > 1) { // 识别到多个多边形
                                // Each polygon is drawn point by point through clickMap, so it
                                // goes through the same overlap and shape checks as taps. A
                                // refused point ends the whole import. A valid shape is saved, so
                                // the next one starts from an empty drawing; an invalid one
                                // returns early unless it is the last, which stays as the unsaved
                                // drawing.
                                for (int i = 0; i < coors.length; i++) {
                                    List<MapPos> list = new ArrayList<>();
                                    boolean formatCoor = formatCoor(coors[i], list);
                                    if (!formatCoor) return;
                                    // setData runs at most once here, because it sets mType to
                                    // TYPE_POLYGON; it rebuilds styles and layers before the first
                                    // clickMap.
                                    if (mType == TYPE_POINT) {
                                        setData(TYPE_POLYGON, mFromTag);
                                    }
                                    boolean isBreak = false;
                                    for (int j = 0; j < list.size(); j++) {
                                        clickMap(list.get(j));
                                        if (isCover || isIllegal) {
                                            isBreak = true;
                                            break;
                                        }
                                    }
                                    if (isBreak) break;
                                    if (m_pointList.size() > 0) zoomToBound(m_pointList);
                                    // checkIsPolygon shows its own toast. Returning early also
                                    // skips dismissing the fragment and the delayed warning.
                                    if (!checkIsPolygon()) {
                                        if (i != coors.length - 1) return;
                                    } else {
                                        savePolygon();
                                    }
                                }
                            } else {
                                List<MapPos> list = new ArrayList<>();
                                boolean formatCoor = formatCoor(coor, list);
                                if (!formatCoor) return;
                                // 仅有一个点时，默认为标点
                                if (list.size() == 1) {
                                    mIsSendLocatePoint = false;
                                    if (mType == TYPE_POLYGON) {
                                        setData(TYPE_POINT, mFromTag);
                                    }
                                    ((MainActivity) mContext).getMapView().setFocusPos(PubDef.getPosOnMapFrom84(m_proj, list.get(0)), 0.5f);
                                } else {
                                    if (mType == TYPE_POINT) {
                                        setData(TYPE_POLYGON, mFromTag);
                                    }
                                    // Several pairs become the current, unsaved drawing. Only
                                    // isIllegal stops this loop; isCover does not.
                                    for (int i = 0; i < list.size(); i++) {
                                        clickMap(list.get(i));
                                        if (isIllegal) {
                                            break;
                                        }
                                    }
                                    if (m_pointList.size() > 0) zoomToBound(m_pointList);
                                }
                            }
                            coordinateInputFragment.dismiss();
                            // Half a second later, the flags left by the last clickMap call decide
                            // which warning, if any, is shown after the fragment is gone.
                            mHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (isCover) {
                                        ToastUtil.showMsgInCenterLong(mContext,"绘制的多边形相交");
                                    }
                                    if (isIllegal) {
                                        ToastUtil.showMsgInCenterLong(mContext,"绘制的多边形不合法");
                                    }
                                }
                            }, 500);
                        }
                    });
                }
            }
        });
        // 点击坐标输入提示
        tipView2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                iv_input_coord_group.callOnClick();
            }
        });
        // 撤销上一个点
        iv_revoke.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (iv_adjust.isSelected()) {
                    ToastUtil.showMsgInCenterShort(mContext,"请先退出调整模式");
                } else {
                    revoke();
                }
            }
        });
        tipView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                iv_stand_point.callOnClick();
            }
        });
        // 标点
        iv_stand_point.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stand-point query at the device location. Both entry views are disabled until
                // the request ends, and every early exit here or in newAddCloudInfos enables them
                // again.
                if (iv_adjust.isSelected()) {
                    ToastUtil.showMsgInCenterShort(mContext,"请先退出调整模式");
                } else {
                    iv_stand_point.setEnabled(false);
                    tipView.setEnabled(false);
                    // Clears the drawing and switches to point mode through mType and view
                    // visibility, without setData, so the existing layers stay.
                    clear();
                    isMultiple = false;
                    geoPoints.clear();
                    mIsSendLocatePoint = true;
                    if (mIsSendLocatePoint) { // 手动标点
                        mType = TYPE_POINT;
                        isGoneTipView = false;
                        isGoneTipView2 = false;
                        isGoneTipView3 = false;
                        operateView.setVisibility(View.GONE);
                        iv_adjust.setVisibility(View.GONE);
                        pointView.setVisibility(View.GONE);
                        // 查询前获取一次MyLocationOverlay
                        if (myLocationOverlay == null) {
                            myLocationOverlay = mApp.getMyLocationOverlay();
                        }
                        //获取定位点
                        GeoPoint geoPoint;
                        if (myLocationOverlay != null) {
                            geoPoint = myLocationOverlay.getCurrentPoint();
                        } else {
                            geoPoint = null;
                        }
                        // A missing fix, a zero latitude or longitude in microdegrees, or a fix
                        // more than 60 seconds old stops the query with a message.
                        if (geoPoint == null || geoPoint.getLatitudeE6() == 0 || geoPoint.getLongitudeE6() == 0) {
                            ToastUtil.showMsg(mContext, "暂未定位到您的位置，请稍后重试！");
                            iv_stand_point.setEnabled(true);
                            tipView.setEnabled(true);
                            return;
                        } else if (System.currentTimeMillis() - myLocationOverlay.getLastFixTime() > 60 * 1000) {
                            ToastUtil.showMsg(mContext, "未获取到最新位置，请在开阔处重新定位！");
                            iv_stand_point.setEnabled(true);
                            tipView.setEnabled(true);
                            return;
                        }
                        pointView.setVisibility(View.VISIBLE);
                        // Zooms to level 16 and pans to the location over 1.5 s; the request is
                        // posted 1500 ms later, matching that animation length.
                        mMapView.setZoom(16,1.5f);
                        mMapView.setFocusPos(PubDef.getPosOnMapFromGeoPoint(m_proj,geoPoint), 1.5f);
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                newAddCloudInfos();
                            }
                        }, 1500);
                    } else {
                        setData(TYPE_POINT, mFromTag); // 切换到标点（手动标点）
                        iv_stand_point.setEnabled(true);
                        tipView.setEnabled(true);
                    }
                }
            }
        });
        iv_multiple_tb_point.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Multi-point mode needs an online login and a working network; both are checked
                // before any state changes.
                if (!mApp.isOnlineLogin()) {
                    ToastUtil.showMsg(mContext,"离线登录状态，不支持使用该功能!");
                    return;
                }
                // 先判断网络连接状态
                boolean right = ConnectUtil.isNetworkConnected(mContext);
                if(!right) {
                    ToastUtil.showMsg(mContext,"当前网络连接不可用，请打开网络后再重试！");
                    return;
                }
                if (iv_adjust.isSelected()) {
                    ToastUtil.showMsgInCenterShort(mContext,"请先退出调整模式");
                } else {
                    // Switches to multi-point picking with an empty drawing; setData with
                    // TYPE_MULTIPLE_POINT builds only the point layer.
                    ToastUtil.showMsgLongTime(mContext,"请选择单个或多个位置并发送图斑查询！");
                    isMultiple = true;
                    geoPoints.clear();
                    clear();
                    setData(TYPE_MULTIPLE_POINT, mFromTag); // 切换到多点查询
                }
            }
        });
        tv_tip4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                iv_multiple_tb_point.callOnClick();
            }
        });
        // The title toggle flips between polygon drawing and multi-point picking. Both directions
        // clear all drawing and rebuild layers through setData. Entering multi-point mode also
        // loads nearby parcels, after setData so the label styles exist.
        title_multiple_tb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!mApp.isOnlineLogin()) {
                    ToastUtil.showMsg(mContext,"离线登录状态，不支持使用该功能!");
                    return;
                }
                // 先判断网络连接状态
                boolean right = ConnectUtil.isNetworkConnected(mContext);
                if(!right) {
                    ToastUtil.showMsg(mContext,"当前网络连接不可用，请打开网络后再重试！");
                    return;
                }
                if (iv_adjust.isSelected()) {
                    ToastUtil.showMsgInCenterShort(mContext,"请先退出调整模式");
                } else {
                    if (isMultiple) {// 单点
                        isMultiple = false;
                        title_indoorloc_toggle.setImageResource(R.drawable.toggle_off);
                        geoPoints.clear();
                        clear();
                        setData(TYPE_POLYGON, mFromTag); // 切换到绘制
                        ToastUtil.showMsgLongTime(mContext,"请绘制图形进行图斑查询！");
                    } else { // 多点
                        isMultiple = true;
                        title_indoorloc_toggle.setImageResource(R.drawable.toggle_on);
                        geoPoints.clear();
                        clear();
                        setData(TYPE_MULTIPLE_POINT, mFromTag);
                        getNetPolygons();
                        ToastUtil.showMsgLongTime(mContext,"请选择单个或多个位置进行图斑查询！");
                    }
                }
            }
        });
        // 清除
        iv_clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clear();
            }
        });
        // 云查询发送操作
        btn_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (iv_adjust.isSelected()) {
                    ToastUtil.showMsgInCenterShort(mContext,"请先退出调整模式");
                } else {
                    // A multi-point send starts the chain at index 0 with flag 1. Each step queues
                    // the next through mHandler until geoPoints runs out.
                    if (isMultiple) { // 多点
                        if (geoPoints.size() == 0) {
                            ToastUtil.showMsgLongTime(mContext,"请选择多个位置并发送图斑查询！");
                        } else {
                            sendMultipleTbCloudInfos(geoPoints.get(0), 0, 1);
                        }
                    } else {
                        newAddCloudInfos();
                    }
                }
            }
        });
        // 结果
        btn_result.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (iv_adjust.isSelected()) {
                    ToastUtil.showMsgInCenterShort(mContext,"请先退出调整模式");
                } else {
                    // Leaving for the result screen: the layout is hidden, tapping is disabled,
                    // the drawing lists are dropped, and all three layers are removed and nulled.
                    // showLayoutFromStack runs initLayer or initPointLayer again before drawing
                    // resumes.
                    hiddenLayout();
                    if (mNewPolygonOverlay != null) {
                        mNewPolygonOverlay.setClickEnabled(false);
                        mNewPolygonOverlay = null;
                    }
                    m_pointList = null;
                    m_points = null;
                    m_lines = null;
                    m_texts_distance = null;
                    m_polygon = null;
                    m_text = null;
                    geoPoints.clear();

                    iv_adjust.setSelected(false);
                    selectIndex = -1;
                    selectPoint = null;
                    selectMapPos = null;

                    if (null != m_layerPoint) {
                        ((MainActivity) mContext).getMapView().getLayers()
                                .remove(m_layerPoint);
                        m_layerPoint = null;
                        m_vdsPoint = null;
                    }
                    if (null != m_layerLine) {
                        ((MainActivity) mContext).getMapView().getLayers()
                                .remove(m_layerLine);
                        m_layerLine = null;
                        m_vdsLine = null;
                    }
                    if (null != m_layerPolygon) {
                        ((MainActivity) mContext).getMapView().getLayers()
                                .remove(m_layerPolygon);
                        m_layerPolygon = null;
                        m_vdsPolygon = null;
                    }
                    if (polygons != null) {
                        polygons.clear();
                    }
                    mUiMgr.getCloudServiceDetailMgr().showLayout();
                }
            }
        });
        // 图斑查询分析
        btn_analyse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (iv_adjust.isSelected()) {
                    ToastUtil.showMsgInCenterShort(mContext,"请先退出调整模式");
                } else {
                    // Analysis goes through the chooser, which submits directly when only one
                    // analysis service is configured.
                    showAnalysePopuoWindow(mNewCloudLayout);
                }
            }
        });
        advCheckView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles whether a successful basic request is followed by the follow-up request
                // in mHandler, and updates the tick icon to match.
                mNeedAdv = !mNeedAdv;
                refreshAdvCheck(mNeedAdv);
            }
        });
        iv_adjust.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Adjust mode starts only when there is something to adjust: a saved polygon or at
                // least one drawn point. Tapping the button while already selected does nothing;
                // the close button on the move panel leaves the mode.
                if (!iv_adjust.isSelected()) {
                    if ((polygons == null || polygons.size() == 0) && m_pointList.size() == 0) {
                        ToastUtil.showMsgInCenterLong(mContext,"勾绘地块后可进行调整！");
                    } else {
                        iv_adjust.setSelected(true);
                        ly_view_move.setVisibility(View.VISIBLE);
                        iv_adjust.setVisibility(View.GONE);
                        tipView.setVisibility(View.GONE);
                        iv_stand_point.setVisibility(View.GONE);
                        if (mType == TYPE_POLYGON) {
                            iv_stand_point.setVisibility(View.GONE);
                            tipView2.setVisibility(View.GONE);
                            iv_input_coord_group.setVisibility(View.GONE);
                        }
                        iv_layer.setVisibility(View.GONE);

                        // 将之前对点的大小缩放改回来
                        m_layerPoint.setVectorElementEventListener(new VectorElementEventListener() {
                            @Override
                            public boolean onVectorElementClicked(VectorElementClickInfo vectorclickInfo) {
                                // Point clicks now select a vertex. The clicked element's centre
                                // is converted back to geographic coordinates and matched by
                                // toString against stored positions, so a match needs both to
                                // print identically.
                                VectorElement vectorElement = vectorclickInfo.getVectorElement();
                                com.garralin.mobile.geometry.Geometry geometry = vectorElement.getGeometry();
                                MapPos mapPos = geometry.getCenterPos();
                                MapPos tempPos = PubDef.getPos84FromPosOnMap(m_proj, mapPos);
                                // Before a new selection, the previously selected vertex gets its
                                // normal or last-point style back, in the current drawing or in
                                // its saved polygon.
                                if (POINTIN == POINT_IN_POINTLIST) {
                                    if (selectIndex != -1) {
                                        MapPos selectPos = PubDef.getPosOnMapFrom84(m_proj, selectMapPos);
                                        // 判断是点还是多边形的线点
                                        Point point;
                                        if (m_points.size() > 0 && selectIndex == m_points.size() - 1) {
                                            point = new Point(selectPos, lastPointStyle);
                                        } else {
                                            point = new Point(selectPos, pointStyle);
                                        }
                                        m_vdsPoint.remove(selectPoint);
                                        m_points.remove(selectIndex);
                                        m_vdsPoint.add(point);
                                        m_points.add(selectIndex, point);
                                    }
                                } else if (POINTIN == POINT_IN_POLYGONS) {
                                    if (polygons != null && polygons.size() > 0) {
                                        CloudPolygon cloudPolygon = polygons.get(polygonKey);
                                        if (selectIndex != -1) {
                                            MapPos selectPos = PubDef.getPosOnMapFrom84(m_proj, selectMapPos);
                                            // 判断是点还是多边形的线点
                                            Point point;
                                            if (cloudPolygon.getPoints().size() > 0 && selectIndex == cloudPolygon.getPoints().size() - 1) {
                                                point = new Point(selectPos, lastPointStyle);
                                            } else {
                                                point = new Point(selectPos, pointStyle);
                                            }
                                            m_vdsPoint.remove(selectPoint);
                                            cloudPolygon.getPoints().remove(selectIndex);
                                            m_vdsPoint.add(point);
                                            cloudPolygon.getPoints().add(selectIndex, point);
                                        }
                                    }
                                }
                                // Search order is the current drawing first, then every saved
                                // polygon. The first textual match wins, and its marker is swapped
                                // for one with selectPointStyle at the same index.
                                POINTIN = DEFAULT;
                                for (int i = 0; i < m_pointList.size(); i++) {
                                    if (tempPos.toString().equals(m_pointList.get(i).toString())) {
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
                                // Saved polygons are searched only if the current drawing had no
                                // match.
                                if (POINTIN != POINT_IN_POINTLIST || selectPoint == null) {
                                    if (polygons != null && polygons.size() != 0) {
                                        for (String key : polygons.keySet()) {
                                            CloudPolygon cloudPolygon = polygons.get(key);
                                            List<MapPos> mapPointList = cloudPolygon.getPositions();
                                            for (int i = 0; i < mapPointList.size(); i++) {
                                                if (tempPos.toString().equals(mapPointList.get(i).toString())) {
                                                    POINTIN = POINT_IN_POLYGONS;
                                                    polygonKey = key; // 记录此处的图斑key
                                                    selectIndex = i;
                                                    selectMapPos = mapPointList.get(selectIndex);
                                                    selectPoint = new Point(PubDef.getPosOnMapFrom84(m_proj, selectMapPos), selectPointStyle);
                                                    m_vdsPoint.remove(cloudPolygon.getPoints().get(selectIndex));
                                                    cloudPolygon.getPoints().remove(selectIndex);
                                                    m_vdsPoint.add(selectPoint);
                                                    cloudPolygon.getPoints().add(selectIndex, selectPoint);
                                                    break;
                                                }
                                            }
                                        }
                                    }
                                }
                                return super.onVectorElementClicked(vectorclickInfo);
                            }
                        });
                        // 消除上一次的点击监听
                        mNewPolygonOverlay.setListener(new TapDetector.TapListener() {
                            @Override
                            public void onTap(MapPos mapPos) {

                            }
                        });
                    }
                }
            }
        });
        // 操作四周，以点为单位操作，屏蔽滑动事件
        ly_view_move.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        iv_move_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaving adjust mode: panels are restored and the selected vertex gets back its
                // normal or last-point style. Selection and POINTIN are reset, point clicks go
                // back to the default handler, and map taps go back to clickMap.
                iv_adjust.setSelected(false);
                ly_view_move.setVisibility(View.GONE);
                iv_adjust.setVisibility(View.VISIBLE);
                if (!isGoneTipView) tipView.setVisibility(View.GONE);
                iv_stand_point.setVisibility(View.GONE);
                if (mType == TYPE_POLYGON) {
                    if (!isGoneTipView2) tipView2.setVisibility(View.VISIBLE);
                    iv_input_coord_group.setVisibility(View.VISIBLE);
                    iv_stand_point.setVisibility(View.GONE);
                }
                iv_layer.setVisibility(View.VISIBLE);

                // 将之前对点的大小缩放改回来
                if (POINTIN == POINT_IN_POINTLIST) {
                    if (selectIndex != -1) {
                        MapPos selectPos = PubDef.getPosOnMapFrom84(m_proj, selectMapPos);
                        // 判断是点还是多边形的线点
                        Point point;
                        if (m_points.size() > 0 && selectIndex == m_points.size() - 1) {
                            point = new Point(selectPos, lastPointStyle);
                        } else {
                            point = new Point(selectPos, pointStyle);
                        }
                        m_vdsPoint.remove(selectPoint);
                        m_points.remove(selectIndex);
                        m_vdsPoint.add(point);
                        m_points.add(selectIndex, point);
                        selectIndex = -1;
                        selectMapPos = null;
                        selectPoint = null;
                        POINTIN = DEFAULT;
                    }
                } else if (POINTIN == POINT_IN_POLYGONS) {
                    if (selectIndex != -1) {
                        CloudPolygon cloudPolygon = polygons.get(polygonKey);
                        List<Point> ppoints = cloudPolygon.getPoints();
                        MapPos selectPos = PubDef.getPosOnMapFrom84(m_proj, selectMapPos);
                        // 判断是点还是多边形的线点
                        Point point;
                        if (ppoints.size() > 0 && selectIndex == ppoints.size() - 1) {
                            point = new Point(selectPos, lastPointStyle);
                        } else {
                            point = new Point(selectPos, pointStyle);
                        }
                        m_vdsPoint.remove(selectPoint);
                        m_vdsPoint.add(point);
                        ppoints.remove(selectIndex);
                        ppoints.add(selectIndex, point);
                        selectIndex = -1;
                        selectMapPos = null;
                        selectPoint = null;
                        POINTIN = DEFAULT;
                    }
                }
                // 消除上一次的拖动监听
                m_layerPoint.setVectorElementEventListener(new VectorElementEventListener() {
                    @Override
                    public boolean onVectorElementClicked(VectorElementClickInfo vectorclickInfo) {
                        return super.onVectorElementClicked(vectorclickInfo);
                    }
                });
                // 恢复地图点击加点
                mNewPolygonOverlay.setListener(new TapDetector.TapListener() {
                    @Override
                    public void onTap(MapPos mapPos) {
                        iv_auto_add_point.setSelected(false);
                        clickMap(mapPos);
                    }
                });
            }
        });
        iv_move_top.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Each arrow button moves the selected vertex once on press. While held, every
                // move event arriving more than 500 ms after the press moves it again. The other
                // three buttons follow the same pattern with their own direction.
                long downtime = event.getDownTime(); // 按下时的系统时间毫秒值
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        long eventTime = event.getEventTime(); // 事件时间（自系统启动以来已过去的毫秒数）
                        movePoint(MOVE_TOP);
                        if (!iv_move_top.isSelected()) iv_move_top.setSelected(true);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        long currentTimeMillis = event.getEventTime();
                        if (currentTimeMillis - downtime > 500) {
                            movePoint(MOVE_TOP);
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        iv_move_top.setSelected(false);
                        break;
                }
                // Returning true keeps this button receiving the rest of the gesture.
                return true;
            }
        });
        iv_move_bottom.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                long downtime = event.getDownTime(); // 按下时的系统时间毫秒值
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        long eventTime = event.getEventTime(); // 事件时间（自系统启动以来已过去的毫秒数）
                        movePoint(MOVE_BOTTOM);
                        if (!iv_move_bottom.isSelected()) iv_move_bottom.setSelected(true);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        long currentTimeMillis = event.getEventTime();
                        if (currentTimeMillis - downtime > 500) {
                            movePoint(MOVE_BOTTOM);
                        }
                        break;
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
                long downtime = event.getDownTime(); // 按下时的系统时间毫秒值
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        long eventTime = event.getEventTime(); // 事件时间（自系统启动以来已过去的毫秒数）
                        movePoint(MOVE_LEFT);
                        if (!iv_move_left.isSelected()) iv_move_left.setSelected(true);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        long currentTimeMillis = event.getEventTime();
                        if (currentTimeMillis - downtime > 500) {
                            movePoint(MOVE_LEFT);
                        }
                        break;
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
                long downtime = event.getDownTime(); // 按下时的系统时间毫秒值
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        long eventTime = event.getEventTime(); // 事件时间（自系统启动以来已过去的毫秒数）
                        movePoint(MOVE_RIGHT);
                        if (!iv_move_right.isSelected()) iv_move_right.setSelected(true);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        long currentTimeMillis = event.getEventTime();
                        if (currentTimeMillis - downtime > 500) {
                            movePoint(MOVE_RIGHT);
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        iv_move_right.setSelected(false);
                        break;
                }
                return true;
            }
        });
        iv_multipolygon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Saves the current drawing as a polygon so a new one can be started. This works
                // only in drawing mode and only after checkIsPolygon passes.
                if (iv_adjust.isSelected()) {
                    ToastUtil.showMsgInCenterShort(mContext,"请先退出调整模式");
                } else {
                    if (mType == TYPE_POLYGON) { // 绘制多边形
                        if ((polygons == null || polygons.size() == 0) && CollectionUtil.isEmpty(m_pointList)) {
                            ToastUtil.showMsgInCenterShort(mContext,"请先勾绘地块");
                        } else {
                            if (!checkIsPolygon()) return;
                            savePolygon();
                        }
                    }
                }
            }
        });
        iv_auto_add_point.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The first tap arms auto-add; a second tap while armed adds the device location
                // as a vertex through locateManage. Any map tap disarms it again.
                if (iv_auto_add_point.isSelected()) {
                    locateManage();
                } else {
                    iv_auto_add_point.setSelected(true);
                }
            }
        });
    }

    /**
     * Creates fresh point, line and polygon sources and layers, empty drawing lists, and a new
     * TapDetector wired to clickMap, then installs the map listener that feeds it. Earlier layers
     * and lists are not removed here; the fields simply get new objects.
     */
    private void initLayer() {
        // 点图层
        m_vdsPoint = new LocalVectorDataSource(m_proj, LocalSpatialIndexType.LOCAL_SPATIAL_INDEX_TYPE_KDTREE);
        // 线图层
        m_vdsLine = new LocalVectorDataSource(m_proj, LocalSpatialIndexType.LOCAL_SPATIAL_INDEX_TYPE_KDTREE);
        // 面图层
        m_vdsPolygon = new LocalVectorDataSource(m_proj, LocalSpatialIndexType.LOCAL_SPATIAL_INDEX_TYPE_KDTREE);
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
                // A map tap disarms auto-add before the point is handled.
                iv_auto_add_point.setSelected(false);
                clickMap(mapPos);
            }
        });
        ((MainActivity) mContext).getMapView().setMapEventListener(new MapEventListener() {
            @Override
            public void onMapClicked(MapClickInfo mapClickInfo) {
                // Single clicks only. In point mode the first click switches to drawing and
                // updates the panels through mHandler.post. The click is converted to geographic
                // coordinates before TapDetector sees it; whatever TapDetector does not handle
                // goes to the default listener.
                if (mNewPolygonOverlay != null && mapClickInfo.getClickType() == ClickType.CLICK_TYPE_SINGLE) {
                    if (mType == TYPE_POINT) {
                        mType = TYPE_POLYGON;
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
     * Marks the row for the current map type (2, 1, 4, 6 or 7, matching the rows in order) as
     * selected; any other type leaves every row unselected. Choosing a different row clears the
     * drawing before switching; choosing the current one keeps it.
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
     * Builds all point, line, polygon and text styles. Every setData variant calls it before
     * creating layers, so a later tap never meets a null style.
     */
    private void initGeometryStyle() {
        PointStyleBuilder pointStyleBuilder = new PointStyleBuilder();
        pointStyleBuilder.setColor(new Color(-4380632));
        pointStyleBuilder.setSize(10);
        pointStyle = pointStyleBuilder.buildStyle();

        PointStyleBuilder pointStyleBuilder1 = new PointStyleBuilder();
        pointStyleBuilder1.setBitmap(PubDef.resIdToGwBitmap(mContext, R.drawable.point_selected));
        // Selected vertices use a bitmap at size 30, against 10 for the plain dots, so they stand
        // out while being adjusted.
        pointStyleBuilder1.setSize(30);
        selectPointStyle = pointStyleBuilder1.buildStyle();

        PointStyleBuilder pointStyleBuilder2 = new PointStyleBuilder();
        pointStyleBuilder2.setColor(new Color(-15009239));
        pointStyleBuilder2.setSize(10);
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
        // textStyle (6 dp, never hidden) labels areas; textStyle1 (4 dp, hidden on overlap) labels
        // nearby parcel names.
        textStyleBuilder.setFontSize(DensityUtil.dip2px(mContext, 6));
        textStyleBuilder.setStrokeWidth(DensityUtil.dip2px(mContext, 0.1f));
        textStyleBuilder.setStrokeColor(new Color(-65536));
        textStyleBuilder.setColor(new Color(-65536));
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
     * Multi-point version of initLayer: it creates only a point source and layer, new m_pointList
     * and m_points, and a TapDetector wired to clickMultiplePoint. m_lines, m_texts_distance and
     * the line and polygon sources keep whatever they held before.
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
                // Same single-click routing as in initLayer, so taps reach clickMultiplePoint in
                // geographic coordinates.
                if (mNewPolygonOverlay != null && mapClickInfo.getClickType() == ClickType.CLICK_TYPE_SINGLE) {
                    if (mType == TYPE_POINT) {
                        mType = TYPE_POLYGON;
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
     * Inflates the layout once and binds all views. It must run before setData, which touches
     * these views, and it installs every listener through initClick.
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

        // Role id 10007 gets the analyse button and a different title in place of the send button.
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
        refreshAdvCheck(mNeedAdv);

        initClick();

        // The video tip keeps appearing until the user closes it or watches it to the end; the
        // preference defaults to true.
        Boolean isVideoTip = (Boolean) SharedPrefrencesUtil.getData(mContext, "user", "is_video_tip", true);
        if (isVideoTip) {
            showVideoTipsPopView(mNewCloudLayout);
        }
    }

    /**
     * Adds the device location as a vertex for auto-add. After the fix checks, it converts the
     * location to GCJ-02 on such maps, calls clickMap and centres the map. A point within 0.5 m of
     * the last vertex is skipped, so standing still adds no duplicates.
     */
    private void locateManage() {
        if (myLocationOverlay == null) {
            myLocationOverlay = mApp.getMyLocationOverlay();
        }
        if(myLocationOverlay != null) {
            AtomicInteger state = new AtomicInteger();
            LocationStateUpdater.updateLocationState(myLocationOverlay, Common.IS_LOCATE_BY_CELL, mApp.getGaodeLocation(), 60*1000, mApp.getGaodedLocationTime(), 200, state);
            if (state.get() == 3) {
                ToastUtil.showMsg(mContext, "暂未定位到您的位置");
                return;
            } else if (state.get() == 1) {
                ToastUtil.showMsg(mContext, "未获取到最新位置，请在开阔处重新定位！");
                return;
            }

            GeoPoint current = null;
            if (myLocationOverlay != null)
                current = myLocationOverlay.getCurrentPoint();

            // A missing or zero fix returns here without a message, unlike the state checks above.
            if (current == null || current.getLatitudeE6() == 0 || current.getLongitudeE6() == 0) {
                return;
            }

            if (mApp.is_gcj02) {
                //此处要转换成GCJ02
                current = GCJ02Util.gps84ToGcj02Geo(current);
            }

            if (m_pointList != null && m_pointList.size() != 0) {
                MapPos m = m_pointList.get(m_pointList.size() - 1);
                double dis = Spatialcalculate.toMetersMapPos(m, PubDef.GeoPointToMapPos84(current));
                // Example: a fix 0.3 m from the last vertex is ignored; one 2 m away is added.
                if (dis > 0.5f) {
                    clickMap(PubDef.GeoPointToMapPos84(current));
                    mMapView.setFocusPos(PubDef.getPosOnMapFromGeoPoint(m_proj, current), 0.5f);
                }
            } else {
                clickMap(PubDef.GeoPointToMapPos84(current));
                mMapView.setFocusPos(PubDef.getPosOnMapFromGeoPoint(m_proj, current), 0.5f);
            }

        }
    }

    /**
     * Nudges the selected vertex one step: 1 adds latitude, 2 subtracts it, 3 subtracts longitude,
     * 4 adds it. Any other value leaves the position unchanged.
     */
    private void movePoint(int direction) {
        // Acts only with a complete selection; otherwise a toast asks the user to pick a vertex.
        // One press moves by getMoveLat(1) in latitude or getMoveLng(lat, 1) in longitude,
        // computed at the current latitude; the altitude is kept.
        if (selectIndex != -1 && selectMapPos != null && selectPoint != null) {
            double lat = selectMapPos.getY();
            double lon = selectMapPos.getX();
            double alt = selectMapPos.getZ();
            switch (direction) {
                case MOVE_TOP:
                    lat += getMoveLat(1);
                    break;
                case MOVE_BOTTOM:
                    lat -= getMoveLat(1);
                    break;
                case MOVE_LEFT:
                    lon -= getMoveLng(lat, 1);
                    break;
                case MOVE_RIGHT:
                    lon += getMoveLng(lat, 1);
                    break;
                default:
                    break;
            }
            // Current-drawing case: the new position is tried in place and validated with
            // isNonIntersectingToEnd. On success every edge, label, fill and area label is
            // rebuilt; on failure the old position, still held in selectMapPos, is put back.
            if (POINTIN == POINT_IN_POINTLIST) {
                MapPos mapPosGeo = new MapPos(lon, lat, alt);
                m_pointList.remove(selectIndex);
                m_pointList.add(selectIndex, mapPosGeo);

                if(MissionUtil.isNonIntersectingToEnd(m_pointList)) {
                    selectMapPos = mapPosGeo;
                    // The old fill, area label and edges are removed one by one instead of
                    // clearing the sources, because saved polygons share those sources and must
                    // stay.
                    if (m_polygon != null) m_vdsPolygon.remove(m_polygon);
                    if (m_text != null) m_vdsPolygon.remove(m_text);
                    if (m_lines != null && m_lines.size() > 0) {
                        for (Line line : m_lines) {
                            m_vdsLine.remove(line);
                        }
                    }
                    if (m_texts_distance != null && m_texts_distance.size() > 0) {
                        for (Text text : m_texts_distance) {
                            m_vdsLine.remove(text);
                        }
                    }

                    // The selected marker is rebuilt at the new spot with selectPointStyle and put
                    // back at the same index, so m_points stays aligned with m_pointList.
                    m_vdsPoint.remove(selectPoint);
                    m_points.remove(selectIndex);

                    VectorElement line;
                    selectPoint = new Point(PubDef.getPosOnMapFrom84(m_proj, selectMapPos),
                            selectPointStyle);

                    m_vdsPoint.add(selectPoint);
                    m_points.add(selectIndex, selectPoint);

                    Text text;
                    if (m_pointList.size() >= 2) {
                        // Edges and labels are regenerated from scratch, one per consecutive pair,
                        // followed by the closing edge below.
                        m_lines.clear();
                        m_texts_distance.clear();
                        for (int i = 0; i < m_pointList.size() - 1; i++) {
                            line = MapUtil.getLine(m_proj, m_pointList.get(i), m_pointList.get(i + 1), lineStyle);
                            text = getText(m_pointList.get(i), m_pointList.get(i + 1));
                            if (((MainActivity) mContext).getMapType() == 3) {
                                line.attachTerrain(true);
                            } else {
                                line.attachTerrain(false);
                            }
                            m_lines.add((Line) line);
                            m_texts_distance.add(text);
                            m_vdsLine.add(line);
                            m_vdsLine.add(text);
                        }
                    }

                    // closing edge from the last point back to the first
                    if (m_pointList.size() >= 3) {
                        line = MapUtil.getLine(m_proj, m_pointList.get(0), m_pointList.get(m_pointList.size() - 1), lineStyle);
                        text = getText(m_pointList.get(0), m_pointList.get(m_pointList.size() - 1));
                        if (((MainActivity) mContext).getMapType() == 3) {
                            line.attachTerrain(true);
                        } else {
                            line.attachTerrain(false);
                        }
                        m_lines.add((Line) line);
                        m_texts_distance.add(text);
                        m_vdsLine.add(line);
                        m_vdsLine.add(text);
                    }

                    if (m_pointList.size() >= 3) {
                        m_polygon = MapUtil.getPolygon(m_proj, m_pointList, polygonStyle);
                        if (m_polygon != null)
                            m_vdsPolygon.add(m_polygon);
                        addTextOverlay();

                    }
                } else {
                    ThreadUtil.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtil.showMsg(mContext, "绘制的多边形不合法");

                        }
                    });

                    // selectMapPos was not updated on this path, so it still holds the position to
                    // restore.
                    m_pointList.remove(selectIndex);
                    m_pointList.add(selectIndex, selectMapPos);
                }
            } else if (POINTIN == POINT_IN_POLYGONS) {
                // Saved-polygon case: the CloudPolygon's own positions list is edited in place. On
                // success its marker, fill, label, edges and distance labels are removed. The fill
                // and area label are rebuilt, the marker is re-added at its old spot, and edges
                // are rebuilt between consecutive positions.
                MapPos mapPosGeo = new MapPos(lon, lat, alt);

                CloudPolygon cloudPolygon = polygons.get(polygonKey);
                if (cloudPolygon != null) {
                    List<MapPos> lst = cloudPolygon.getPositions();
                    lst.remove(selectIndex);
                    lst.add(selectIndex, mapPosGeo);
                    if(MissionUtil.isNonIntersectingToEnd(lst)) {
                        m_vdsPolygon.remove(cloudPolygon.getMarker());
                        m_vdsPolygon.remove(cloudPolygon.getFillPolygon());
                        m_vdsPolygon.remove(cloudPolygon.getText2());
                        for (Line line : cloudPolygon.getLines()) {
                            m_vdsLine.remove(line);
                        }
                        for (Text distanceText : cloudPolygon.getDistanceTexts()) {
                            m_vdsLine.remove(distanceText);
                        }

                        selectMapPos = mapPosGeo;
                        m_vdsPoint.remove(selectPoint);
                        cloudPolygon.getPoints().remove(selectIndex);

                        VectorElement line;
                        selectPoint = new Point(PubDef.getPosOnMapFrom84(m_proj, selectMapPos),
                                selectPointStyle);

                        m_vdsPoint.add(selectPoint);
                        cloudPolygon.getPoints().add(selectIndex, selectPoint);

                        cloudPolygon.fillPolygon = MapUtil.getPolygon(m_proj, cloudPolygon.getPositions(), polygonStyle);

                        cloudPolygon.text = getTextOverlay(cloudPolygon.getPositions());

                        m_vdsPolygon.add(cloudPolygon.getFillPolygon());
                        m_vdsPolygon.add(cloudPolygon.getText2());
                        m_vdsPolygon.add(cloudPolygon.getMarker());

                        List<Line> lines = new ArrayList<>();
                        List<Text> distanceTexts = new ArrayList<>();
                        if (cloudPolygon.getPositions().size() >= 2) {
                            for (int i = 0; i < cloudPolygon.getPositions().size() - 1; i++) {
                                line = MapUtil.getLine(m_proj, cloudPolygon.getPositions().get(i), cloudPolygon.getPositions().get(i + 1), lineStyle);

                                if (((MainActivity) mContext).getMapType() == 3) {
                                    line.attachTerrain(true);
                                } else {
                                    line.attachTerrain(false);
                                }
                                lines.add((Line) line);
                                distanceTexts.add(getText(cloudPolygon.getPositions().get(i), cloudPolygon.getPositions().get(i + 1)));
                            }
                        }

                        cloudPolygon.lines = lines;
                        for (Line p : cloudPolygon.getLines()) {
                            m_vdsLine.add(p);
                        }
                        cloudPolygon.distanceTexts = distanceTexts;
                        for (Text t : distanceTexts) {
                            m_vdsLine.add(t);
                        }
                    } else {
                        ThreadUtil.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtil.showMsg(mContext, "绘制的多边形不合法");

                            }
                        });

                        // The rejected position is swapped back for the previous one held in
                        // selectMapPos.
                        lst.remove(selectIndex);
                        lst.add(selectIndex, selectMapPos);
                    }
                }
            }
        } else {
            ThreadUtil.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ToastUtil.showMsgInCenterLong(mContext, "选中勾绘点进行调整");
                }
            });
        }
    }

    /**
     * Follow-up request after a basic query. It copies geometry, area, centre and region from the
     * basic record into a new service with its own UUID and the basic id as parentId. On a worker
     * thread it fetches four lists of analysis periods in turn, stopping at the first failure,
     * builds the analysis type strings and submits. It always posts REQUEST_ADV_CLOUD_NEW, whose
     * handler reads m_bResult to decide whether to save.
     */
    private void newAddAdvCloudInfo(final CloudService cloudService) {
        final CloudService cloudService1 = new CloudService();
        // Tablets get a fixed 530 by 426 picture size; other devices keep the CloudService
        // defaults.
        if(PhoneUtil.isPad(mContext)){
            cloudService1.picWidth =530;
            cloudService1.picHeight =426;
        }
        cloudService1.isCoorTrans = cloudService.isCoorTrans;
        cloudService1.id = UUID.randomUUID().toString();
        cloudService1.parentId = cloudService.id;
        cloudService1.type = cloudService.type;
        cloudService1.mj = cloudService.mj;
        cloudService1.radius = cloudService.radius;
        cloudService1.shape = cloudService.shape;
        cloudService1.wkt = cloudService.wkt;
        cloudService1.centerLat = cloudService.centerLat;
        cloudService1.centerLon = cloudService.centerLon;
        cloudService1.regionCode = cloudService.regionCode;
        cloudService1.regionName = cloudService.regionName;
        ThreadUtil.runOnSubThreadS(new Runnable() {
            @Override
            public void run() {

                List<AnalyzeTypeTemporal> lstRemoteSensing = new ArrayList<>();
                List<AnalyzeTypeTemporal> lstLandType = new ArrayList<>();
                List<AnalyzeTypeTemporal> lstFarmlandProtect = new ArrayList<>();
                List<AnalyzeTypeTemporal> lstPlanning = new ArrayList<>();


                // Each fetch runs only if the previous one succeeded, so m_bResult ends false at
                // the first failure and strErr then describes it.
                m_bResult = mApp.getSurveyLogic().getCloudAnalyzeTemporal("遥感影像分析", lstRemoteSensing, strErr);
                //地类分析
                if (m_bResult) {
                    m_bResult = mApp.getSurveyLogic().getCloudAnalyzeTemporal("地类分析", lstLandType, strErr);
                }
                if (m_bResult) {
                    m_bResult = mApp.getSurveyLogic().getCloudAnalyzeTemporal("基本农田分析", lstFarmlandProtect, strErr);
                }
                if (m_bResult) {
                    m_bResult = mApp.getSurveyLogic().getCloudAnalyzeTemporal("规划分析", lstPlanning, strErr);
                }

                if (m_bResult) {

                    StringBuilder analyzeType_exchange = new StringBuilder();

                    StringBuilder sbSurvey = new StringBuilder();
                    StringBuilder sbLand = new StringBuilder();
                    StringBuilder sbFarmland = new StringBuilder();

                    // sbSurvey lists four analysis names joined by the 、 separator.
                    sbSurvey.append("审批备案分析").append("、").append("耕地等别分析").append("、").append("自然保护区分析").append("、").append("遥感影像分析");

                    // The estimate grows by four times getQueryTime(2) for the survey analyses,
                    // getQueryTime(3) for each returned period, and getQueryTime(4) for the
                    // farmland entry.
                    mNeedQueryTime += 4*CloudUtil.getQueryTime(2);

                    String remote_sen = CloudUtil.getAnalyzeTypeTemporalStr("遥感影像分析", lstRemoteSensing);
                    String land = CloudUtil.getAnalyzeTypeTemporalStr("地类分析", lstLandType);
                    String farm = CloudUtil.getAnalyzeTypeTemporalStr("基本农田分析", lstFarmlandProtect);
                    String plan = CloudUtil.getAnalyzeTypeTemporalStr("规划分析", lstPlanning);

                    // Non-empty period strings are joined with 、 and the trailing separator is
                    // removed, so two strings a and b give a、b.
                    if (!TextUtils.isEmpty(land)) {
                        sbLand.append(land).append("、");
                    }
                    if (!TextUtils.isEmpty(remote_sen)) {
                        sbLand.append(remote_sen).append("、");
                    }
                    if (!TextUtils.isEmpty(farm)) {
                        sbLand.append(farm).append("、");
                    }
                    if (!TextUtils.isEmpty(plan)) {
                        sbLand.append(plan).append("、");
                    }
                    if (sbLand.length() > 0) {
                        sbLand.deleteCharAt(sbLand.length() - 1);
                    }


                    mNeedQueryTime += (lstRemoteSensing.size() + lstLandType.size() + lstFarmlandProtect.size()+lstPlanning.size()) * CloudUtil.getQueryTime(3);

                    // The farmland part is three names joined by |.
                    sbFarmland.append(String.format(Locale.getDefault(), "%s|%s|%s", "基本农田保护", "基本农田分析", "地类分析"));

                    mNeedQueryTime += CloudUtil.getQueryTime(4);

                    cloudService1.analyzeType_choose = CloudUtil.getDisplayAnalyzeTypeJson(mContext, null, sbSurvey.toString(), sbLand.toString(), sbFarmland.toString());
                    cloudService1.analyzeType_exchange = CloudUtil.getExchangeAnalyzeType(null, sbSurvey.toString(), sbLand.toString(), sbFarmland.toString(), analyzeType_exchange);
                    cloudService1.requestTime = Constant.SDF_REQUESTTIME_DB.format(new Date());
                    cloudService1.mod = CloudMod.Normal.getValue();

                    String querydata = CloudUtil.changeNotArrayDateToJson(cloudService1);

                    // Fresh StringBuffers receive this call's area code and location outputs, so
                    // strCloudAreaCode and strLocationName keep the values from the basic request.
                    m_bResult = mApp.getSurveyLogic().addNewCloudQuery(cloudService1.id, cloudService1.bh, querydata,
                            cloudService1.centerLon, cloudService1.centerLat, cloudService1.parentId, CloudMod.valueOf(cloudService1.mod),
                            true, new StringBuffer(), new StringBuffer(), strErr);
                }

                // Posted whether or not the request succeeded; the handler closes the progress
                // dialog in both cases.
                Message msg = new Message();
                msg.what = REQUEST_ADV_CLOUD_NEW;
                msg.obj = cloudService1;
                mHandler.sendMessage(msg);
            }
        });
    }

    /**
     * Builds and submits one basic query. Polygon mode needs at least three points forming an
     * outline that passes isNonIntersectingFromStart; point mode builds a circle around the map
     * focus in the coordinates given by getPosMecFromPosOnMap. The result comes back as
     * REQUEST_BASIC_CLOUD_NEW on mHandler.
     */
    private void newAddBasicCloudInfo() {
        final CloudService cloudService = new CloudService();
        if ( com.garralin.cloudquery_leader.util.PhoneUtil.isPad(mContext) ) {
            cloudService.picWidth = 530;
            cloudService.picHeight = 426;
        }
        cloudService.isCoorTrans = 0;

        ArrayList<MapPos> posList = new ArrayList<>();
        if ( mType == TYPE_POLYGON ) {
            // In drawing mode posList refers to m_pointList itself, so the checks and the area
            // read the live drawing.
            posList = m_pointList;
            if ( m_pointList.size() < 3 ) {
                ToastUtil.showMsg(mContext,"绘制多边形至少需要三个点");
                return;
            }
            if ( !MissionUtil.isNonIntersectingFromStart(m_pointList) ) {
                ToastUtil.showMsg(mContext,"绘制的多边形不合法");
                return;
            }
            cloudService.type = 2;
        } else if ( mType == TYPE_POINT ) {
            cloudService.type = 1;

            int[] location = new int[2];
            pointView.getLocationOnScreen(location);

            LogUtils.i("point", "" + mMapView.getFocusPos().getX() + mMapView.getFocusPos().getY());
            GeoPoint geo = com.garralin.cloudquery_leader.app.PubDef.getGeoPointFromPosOnMap(m_proj, mMapView.getFocusPos());
            LogUtils.i("point", "" + geo.getLongitudeE6() / 1e6 + geo.getLatitudeE6() / 1e6);
            // dist is the radius that getDistOnMap returns for this location and 200. Circle
            // points are placed every π/20 radians (0.157…) up to 2π.
            float dist = com.garralin.cloudquery_leader.app.Spatialcalculate.getDistOnMap(geo, 200);

            MapPos center = PubDef.getPosMecFromPosOnMap(mMapView.getFocusPos());
            if ( cloudService.isCoorTrans == 1 ) {
                GeoPoint geo_x = com.garralin.cloudquery_leader.app.PubDef.MapPosMecToGeoPoint(new MapPos(center.getX() + dist, center.getY()));
                double len_r = Math.sqrt(Math.pow(geo_x.getLongitudeE6() - geo.getLongitudeE6(), 2) + Math.pow(geo_x.getLatitudeE6() - geo.getLatitudeE6(), 2));
                for (double i = 0.15707963267948966; i <= 6.283185307179586; i = i + 0.15707963267948966) {
                    GeoPoint ps = new GeoPoint((int) (geo.getLatitudeE6() + len_r * Math.sin(i)), (int) (geo.getLongitudeE6() + len_r * Math.cos(i)));
                    posList.add(com.garralin.cloudquery_leader.app.PubDef.GeoPointToMapPos84(ps));
                }
            } else {
                // Each point is the centre plus dist times (sin j, cos j), so j = π/2 gives the
                // point dist to the east.
                for (double j = 0.15707963267948966; j <= 6.283185307179586; j = j + 0.15707963267948966) {
                    posList.add(com.garralin.cloudquery_leader.app.PubDef.MapPosMecToPos84(new MapPos(center.getX() + dist * Math.sin(j), center.getY() + dist * Math.cos(j))));
                }
            }
        }

        // The area in square metres becomes mu (divided by 666.66) and the radius of a circle with
        // the same area, sqrt(area / π). For example 31415.9 m² gives about 47.1 mu and a radius
        // of 100 m.
        float mj = (float) Spatialcalculate.toAreaMapPos(posList);
        cloudService.mj = (float) (mj / 666.66);
        cloudService.radius = (float)Math.sqrt(Float.parseFloat(String.valueOf(mj)) / Math.PI);

        // An empty list stops here, before any WKT is built.
        if (posList.size() == 0) {
            return;
        }
        // The ring is closed by repeating the first coordinate, as a JTS LinearRing requires.
        Coordinate[] coorin = new Coordinate[posList.size() + 1];
        for (int i = 0; i < posList.size(); i++) {
            coorin[i] = new Coordinate(posList.get(i).getX(), posList.get(i).getY());
        }
        coorin[posList.size()] = coorin[0];
        GeometryFactory geometryFactory = new GeometryFactory();
        LinearRing line = geometryFactory.createLinearRing(coorin);
        com.vividsolutions.jts.geom.Polygon ploygon = geometryFactory.createPolygon(line, null);
        // The WKT from JTS is kept as text and also converted to WKB for the shape field. A parse
        // error only prints a stack trace and leaves shape unset.
        cloudService.wkt = ploygon.toText();

        // GeoBound.mGeoCenter gives the centre in microdegree units, divided by 1e6 below; a
        // latitude of 36512000 becomes 36.512.
        GeoBound bound = new GeoBound((List) posList);
        GeoPoint geoCenter = bound.mGeoCenter;
        Spatialcalculate.toMeters(new GeoPoint(bound.getTop(), bound.getLeft()), new GeoPoint(bound.getTop(), bound.getRight()));//左边界到右边界宽度
        Spatialcalculate.toMeters(new GeoPoint(bound.getTop(), bound.getLeft()), new GeoPoint(bound.getBottom(), bound.getLeft()));
        WKTReader reader = new WKTReader();
        Geometry geo = null;
        try {
            geo = reader.read(cloudService.wkt);
            WKBWriter writer = new WKBWriter();
            cloudService.shape = writer.write(geo);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        //地理经纬度中心点
        cloudService.centerLat = geoCenter.getLatitudeE6()* 1.0 / 1e6;
        cloudService.centerLon = geoCenter.getLongitudeE6()* 1.0 / 1e6;


        cloudService.bh = "" + getNewCloudBh();
        cloudService.id = UUID.randomUUID().toString();

        //取出属性设置中云分析缓存的类型
        String analyzetypes = mApp.getAnalyzeTypes();
        // An empty setting is replaced by a default list of four analysis types, which is also
        // stored back through mApp.setAnalyzeTypes.
        if (TextUtils.isEmpty(analyzetypes)) {
            mApp.setAnalyzeTypes(analyzetypes = "地类分析、权属分析、基本农田分析、规划分析");
        }
        cloudService.analyzeType_choose = CloudUtil.getDisplayAnalyzeTypeJson(mContext, analyzetypes, null, null, null);
        cloudService.analyzeType_exchange = analyzetypes;

        cloudService.requestTime = Constant.SDF_REQUESTTIME_DB.format(new Date());
        cloudService.mod = CloudMod.Normal.getValue();//普通云检索
        String newAddJson = CloudUtil.changeNotArrayDateToJson(cloudService);

        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(mContext);
            Common.SetProgressDialog(mProgressDialog, 0);
        }
        mProgressDialog.setTitle("请稍后...");
        mProgressDialog.show();

        // The estimate restarts at 0; the handler and newAddAdvCloudInfo add to it afterwards.
        mNeedQueryTime = 0;

        new Thread(new Runnable() {
            @Override
            public void run() {
                // strCloudAreaCode and strLocationName are output buffers that the handler reads
                // once this call has finished.
                m_bResult = mApp.getSurveyLogic().addNewCloudQuery(cloudService.id, cloudService.bh, newAddJson, cloudService.centerLon, cloudService.centerLat, cloudService.id, CloudMod.valueOf(cloudService.mod), false, strCloudAreaCode, strLocationName, strErr);
                Message msg = new Message();
                msg.what = REQUEST_BASIC_CLOUD_NEW;
                msg.obj = cloudService;
                mHandler.sendMessage(msg);
            }
        }).start();

    }

    /**
     * 云分析
     */
    private void newAddCloudAnalyse(final List<CloudService> cloudServece) {
        // Submits the drawing, the saved polygons or a point circle to each chosen analysis
        // service. All services of one submission share a request id, serial number and time, and
        // typeMark is 1 here against 0 for queries. The first failing service stops the loop; full
        // success saves every record, shows a dialog, broadcasts and clears.
        ArrayList<MapPos> posList = new ArrayList<>();
        int serviceType = 2;
        GeoPoint geo = null;
        if ( mType == TYPE_POLYGON ) {
            posList = m_pointList;
            // With nothing newly drawn, saved polygons alone are enough. A drawing in progress
            // must have three points and pass the self-intersection check.
            if ( m_pointList.size() == 0 ) {
                // 未绘制新点时，至少要有已绘制的多边形
                if (polygons == null || polygons.size() == 0){
                    ToastUtil.showMsg(mContext, "绘制多边形至少需要三个点");
                    return;
                }
            } else {
                if ( m_pointList.size() < 3 ) {
                    ToastUtil.showMsg(mContext,"绘制多边形至少需要三个点");
                    return;
                }
                if ( !MissionUtil.isNonIntersectingFromStart(m_pointList) ) {
                    ToastUtil.showMsg(mContext,"绘制的多边形不合法");
                    return;
                }
            }
        } else if ( mType == TYPE_POINT ) {

            if ( !mIsSendLocatePoint ) {
                int[] location = new int[2];
                pointView.getLocationOnScreen(location);
                LogUtils.i("point", "" + mMapView.getFocusPos().getX() + mMapView.getFocusPos().getY());
            }

            // Located mode reads the device position directly; otherwise the map focus is used.
            // The circle centre follows the same choice.
            if ( mIsSendLocatePoint ) {
                geo = myLocationOverlay.getCurrentPoint();
            } else {
                geo = com.garralin.cloudquery_leader.app.PubDef.getGeoPointFromPosOnMap(m_proj, mMapView.getFocusPos());
            }
            float dist = com.garralin.cloudquery_leader.app.Spatialcalculate.getDistOnMap(geo, 200);

            MapPos center ;

            if (mIsSendLocatePoint) {
                center = com.garralin.cloudquery_leader.app.PubDef.GeoPointToMapPosMec(geo);
            } else {
                center = PubDef.getPosMecFromPosOnMap(mMapView.getFocusPos());
            }
            // Same circle as in newAddBasicCloudInfo: one point every π/20 radians at distance
            // dist from the centre.
            for (double j = 0.15707963267948966; j <= 6.283185307179586; j = j + 0.15707963267948966) {
                posList.add(com.garralin.cloudquery_leader.app.PubDef.MapPosMecToPos84(new MapPos(center.getX() + dist * Math.sin(j), center.getY() + dist * Math.cos(j))));
            }

            serviceType = 1;
         }
        // mjMu：亩数；mj：平方米面积
        float mjMu = 0, mj = 0;
        String wkt = "";
        byte[] shape = new byte[0];
        GeometryFactory geometryFactory = new GeometryFactory();
        // No new positions: a single saved polygon is sent as a polygon, several as a MultiPolygon
        // whose mu area covers all of them.
        if ( posList.size() == 0 ) {
            mj = 0;
            if (polygons.size() == 1) {
                for (String polygonName:polygons.keySet()){
                    Geometry geometry = getWktPolygonByPos(toWgs84(polygons.get(polygonName).getPositions()));
                    mj = (float) Spatialcalculate.toAreaMapPos(toWgs84(polygons.get(polygonName).getPositions()));
                    mjMu = (float) (MapUtil.getArea(geometry) / 666.66);
                    wkt = geometry.toString();
                }
            } else {
                com.vividsolutions.jts.geom.Polygon[] lineStrings = new com.vividsolutions.jts.geom.Polygon[polygons.size()];
                int k=0;
                for (String polygonName:polygons.keySet()){
                    com.vividsolutions.jts.geom.Polygon geometry  = getWktPolygonByPos(toWgs84(polygons.get(polygonName).getPositions()));
                    if (k==0) {
                        mj = (float) Spatialcalculate.toAreaMapPos(toWgs84(polygons.get(polygonName).getPositions()));
                    }
                    lineStrings[k++] = geometry;
                }
                Geometry mutilPolygon=geometryFactory.createMultiPolygon(lineStrings);
                mjMu = (float) (MapUtil.getArea(mutilPolygon) / 666.66);
                wkt = mutilPolygon.toString();
            }
        } else {
            // With new positions, the drawing joins the saved polygons as the last member of a
            // MultiPolygon; on its own it is sent as a single polygon.
            posList = toWgs84(posList);
            com.vividsolutions.jts.geom.Polygon mainPolygon = getWktPolygonByPos(posList);
            mj = (float) Spatialcalculate.toAreaMapPos(posList);
            if (polygons != null && polygons.size() != 0) {
                com.vividsolutions.jts.geom.Polygon[] lineStrings = new com.vividsolutions.jts.geom.Polygon[polygons.size()+1];
                int k=0;
                for (String polygonName:polygons.keySet()){
                    com.vividsolutions.jts.geom.Polygon geometry  = getWktPolygonByPos(toWgs84(polygons.get(polygonName).getPositions()));
                    lineStrings[k++] = geometry;
                }
                lineStrings[k] = mainPolygon;
                Geometry geometry = geometryFactory.createMultiPolygon(lineStrings);
                mjMu = (float) (MapUtil.getArea(geometry) / 666.66);
                wkt = geometry.toString();
            } else {
                mjMu = (float) (mj / 666.66);
                wkt = mainPolygon.toString();
            }
        }

        GeoBound bound ;
        GeoPoint geoCenter;
        // The centre comes from the drawing, or else from the saved polygon the map iteration
        // returns first.
        if (posList.size() != 0) {
            //地理经纬度中心点
            bound = new GeoBound((List) posList);
            geoCenter = bound.mGeoCenter;
        } else {
            geoCenter = null;
            for (String polygonName:polygons.keySet()){
                CloudPolygon cloudPolygon = polygons.get(polygonName);
                bound = new GeoBound(toWgs84(cloudPolygon.getPositions()));
                geoCenter = bound.mGeoCenter;
                break;
            }
        }
        WKTReader reader = new WKTReader();
        Geometry geo2 = null;
        try {
            geo2 = reader.read(wkt);
            WKBWriter writer = new WKBWriter();
            shape = writer.write(geo2);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // One request id, serial number and request time are shared by every service of this
        // submission.
        String requesredId = UUID.randomUUID().toString();
        String bh = "" + getNewAnalyseBh();
        String requestTime =  Constant.SDF_REQUESTTIME_DB.format(new Date());
        for (CloudService cloudService : cloudServece) {
            cloudService.id = UUID.randomUUID().toString();
            cloudService.requestId = requesredId;
            cloudService.bh = bh;

            if ( com.garralin.cloudquery_leader.util.PhoneUtil.isPad(mContext) ) {
                cloudService.picWidth = 530;
                cloudService.picHeight = 426;
            }
            cloudService.type = serviceType;
            cloudService.isCoorTrans = 0;
            cloudService.wkt = wkt;
            cloudService.shape = shape;

            cloudService.mj = mjMu;
            // The radius comes from mj, the area of posList, or of the first saved polygon when
            // posList is empty. The mj field gets mjMu, which covers every polygon in the combined
            // geometry.
            cloudService.radius = (float)Math.sqrt(Float.parseFloat(String.valueOf(mj)) / Math.PI);

            //地理经纬度中心点
            cloudService.centerLat = geoCenter.getLatitudeE6() * 1.0 / 1e6;
            cloudService.centerLon = geoCenter.getLongitudeE6() * 1.0 / 1e6;
            cloudService.requestTime = requestTime;
            cloudService.typeMark = 1;
        }

        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(mContext);
            Common.SetProgressDialog(mProgressDialog, 0);
        }
        mProgressDialog.setTitle("请稍后...");
        mProgressDialog.show();

        mNeedQueryTime = 0;

        // Services are submitted one after another on a worker thread. The area code, location
        // name and returned-id buffers are shared and read right after each call.
        ThreadUtil.runOnSubThreadC(new Runnable() {
            @Override
            public void run() {
                boolean saveResult = true;
                for (CloudService cloudService : cloudServece) {
                    String  newAddJson = CloudUtil.changeNotArrayDateToJson(cloudService);

                    m_bResult = mApp.getSurveyLogic().addNewCloudQuery(cloudService.id, cloudService.nodeId, cloudService.requestId, cloudService.tag, cloudService.typeMark, cloudService.bh, newAddJson, cloudService.centerLon, cloudService.centerLat, CloudMod.valueOf(cloudService.mod), strCloudAreaCode, strLocationName, returnId, strErr);

                    if (!m_bResult) {
                        saveResult = false;
                        ThreadUtil.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (mProgressDialog != null) {
                                    mProgressDialog.dismiss();
                                }
                                ToastUtil.showMsg(mContext,"新增云分析请求失败：" + strErr, 4000);
                            }
                        });
                        break;
                    }

                    PubDef.CountyInfo rootCountyInfo = new PubDef.CountyInfo();
                    if (UserDbManager.getInstance(mContext).getCountyNameByCode(strCloudAreaCode.toString(), rootCountyInfo, strErr)) {
                        cloudService.regionName = rootCountyInfo.name;
                    }

                    cloudService.regionCode = strCloudAreaCode.toString();
                    cloudService.locationName = strLocationName.toString();

                    // A local record under the client-side id is deleted, then the service takes
                    // the id that addNewCloudQuery left in returnId.
                    if (CloudDbManager.getInstance(mContext).isExistCloudId(cloudService.id, strErr)) {
                        CloudDbManager.getInstance(mContext).delCloudServiceFromDb(cloudService.id, strErr);
                    }
                    cloudService.id = returnId.toString();
                }

                // Database writes and the success dialog run on the UI thread, and only if every
                // service succeeded.
                if (saveResult) {
                    ThreadUtil.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            for (CloudService cloudService : cloudServece) {
                                cloudService.state = 0;
                                CloudDbManager.getInstance(mContext).addNewCloudToDb(cloudService, strErr);
                            }

                            if (mProgressDialog != null) {
                                mProgressDialog.dismiss();
                            }

                            final SuccessDialog successImg = new SuccessDialog(mContext, String.valueOf(15), 1);
                            successImg.setCancelable(false);
                            successImg.setCanceledOnTouchOutside(false);
                            successImg.show();
                            // 2 秒后关闭成功提示
                            Observable
                                    .timer(2000L, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread())
                                    .subscribe(new Consumer<Long>() {
                                        @Override
                                        public void accept(Long aLong) throws Exception {
                                            successImg.dismiss();
                                        }
                                    });

                            mContext.sendBroadcast(new Intent("basic.cloud.add"));
                            clear();

                        }
                    });
                }
            }
        });
    }

    /**
     * 新增云查询信息
     */
    private void newAddCloudInfos() {
        // Builds one query geometry and submits it to every configured query service. Drawing mode
        // uses the current outline, merged with any saved polygons into a MultiPolygon; point mode
        // uses a circle around the device location or the map focus. The mu area,
        // equivalent-circle radius, WKT, WKB and centre are set on each service before a worker
        // thread sends them one by one.
        GeoPoint geoPoint = null;

        // With no configured services nothing is sent. The stand-point views are re-enabled
        // because this method is also reached from their click.
        cloudServices = CloudUtil.getCloudServicesFromNodes(mApp.getCloudNodeList());
        if (CollectionUtil.isEmpty(cloudServices)) {
            Context mContext = this.mContext;
            ToastUtil.showMsg(mContext, mContext.getResources().getString(R.string.no_cloud_query_item_tips));
            iv_stand_point.setEnabled(true);
            tipView.setEnabled(true);
            return;
        }
        List<MapPos> posList = new ArrayList<>();
        int queryType = 2;
        if (mType == TYPE_POLYGON) {//绘制
            posList = m_pointList;
            // An empty drawing is allowed when saved polygons exist; a started drawing must have
            // three points and pass isNonIntersectingFromStart.
            if (posList.size() == 0) {
                if (polygons == null || polygons.size() == 0) {
                    ToastUtil.showMsg(mContext, "绘制多边形至少需要三个点");
                    iv_stand_point.setEnabled(true);
                    tipView.setEnabled(true);
                    return;
                }
            } else {
                if (posList.size() < 3) {
                    ToastUtil.showMsg(mContext, "绘制多边形至少需要三个点");
                    iv_stand_point.setEnabled(true);
                    tipView.setEnabled(true);
                    return;
                }
                boolean isNonIntersectingFromStart = MissionUtil.isNonIntersectingFromStart(m_pointList);
                if (!isNonIntersectingFromStart) {
                    ToastUtil.showMsg(mContext, "绘制的多边形不合法");
                    iv_stand_point.setEnabled(true);
                    tipView.setEnabled(true);
                    return;
                }
            }

        } else if (mType == TYPE_POINT) { //单点
            if (!mIsSendLocatePoint) {
                int[] locations = new int[2];
                pointView.getLocationOnScreen(locations);
                LogUtils.i("point", "" + mMapView.getFocusPos().getX() + mMapView.getFocusPos().getY());
            }

            if (mIsSendLocatePoint) {
                geoPoint = myLocationOverlay.getCurrentPoint();
            } else {
                //地图的中心点 转化为搜索的坐标
                geoPoint = PubDef.getGeoPointFromPosOnMap(m_proj, mMapView.getFocusPos());
            }

            // A null position stops with a message; a position with zero coordinates is not
            // checked here.
            if (geoPoint == null) {
                ToastUtil.showMsg(mContext, "未获取到当前位置");
                iv_stand_point.setEnabled(true);
                tipView.setEnabled(true);
                return;
            }

            float mDistanceMeters = com.garralin.cloudquery_leader.app.Spatialcalculate.getDistOnMap(geoPoint, (float) 200.0);
            //创建circle多边形

            MapPos mapPos;
            if (mIsSendLocatePoint) {
                mapPos = PubDef.GeoPointToMapPosMec(geoPoint);
            } else {
                mapPos = PubDef.getPosMecFromPosOnMap(mMapView.getFocusPos());
            }
            // angle is π/20, so points are placed every 9 degrees around the centre until the
            // angle passes 2π.
            double angle = Math.PI / 20;
            for (double i = angle; i <= 2 * Math.PI; i += angle) {
                double dx = mapPos.getX() + mDistanceMeters * Math.sin(i);
                double dy = mapPos.getY() + mDistanceMeters * Math.cos(i);

                posList.add(PubDef.MapPosMecToPos84(new MapPos(dx, dy)));
            }
            queryType = 1;
        }


        String strWKT = "";
        float calAera = 0;
        float zwm = 0;
        if (posList.size() != 0) {
            // Only GCJ-02 positions are converted. posList is replaced by the converted copy, so
            // later area, WKT and centre calculations all read WGS84 values.
            posList = toWgs84(posList);

            com.vividsolutions.jts.geom.Polygon geoWKTPolygon = getWktPolygonByPos(posList);
            calAera = (float) Spatialcalculate.toAreaMapPos(posList);
            // On its own, the drawing's area gives the mu value. With saved polygons, the mu value
            // comes from MapUtil.getArea of the whole MultiPolygon, while calAera, used for the
            // radius, stays the drawing's own area.
            if (polygons == null || polygons.size() == 0) {
                zwm = (float) (calAera / 666.66);
                strWKT = geoWKTPolygon.toString();
            } else {
                //多边形
                GeometryFactory geomFactory = new GeometryFactory();
                com.vividsolutions.jts.geom.Polygon[] polygonArr = new com.vividsolutions.jts.geom.Polygon[this.polygons.size() + 1];
                int i = 0;
                for (String key : polygons.keySet()) {
                    CloudPolygon cloudPolygon = polygons.get(key);
                    List<MapPos> positions = toWgs84(cloudPolygon.getPositions());
                    com.vividsolutions.jts.geom.Polygon wktPolygonByPos = getWktPolygonByPos(positions);
                    polygonArr[i] = wktPolygonByPos;
                    i++;
                }
                //追加绘制新的点添加
                polygonArr[i] = geoWKTPolygon;
                MultiPolygon multiPolygon = geomFactory.createMultiPolygon(polygonArr);
                zwm = (float) (MapUtil.getArea(multiPolygon) / 666.66);
                strWKT = multiPolygon.toString();
            }

        } else {
            //将多个地块合并
            if (polygons.size() == 1) {
                // Only saved polygons: one is sent as a polygon; several become a MultiPolygon,
                // with calAera taken from the polygon the iteration returns first.
                for (String key : polygons.keySet()) {
                    CloudPolygon cloudPolygon = polygons.get(key);
                    List<MapPos> positions = toWgs84(cloudPolygon.getPositions());
                    com.vividsolutions.jts.geom.Polygon wktPolygonByPos = getWktPolygonByPos(positions);
                    calAera = (float) Spatialcalculate.toAreaMapPos(positions);
                    zwm = (float) (MapUtil.getArea(wktPolygonByPos) / 666.66);
                    strWKT = wktPolygonByPos.toString();
                }
            } else {
                GeometryFactory geomFactory = new GeometryFactory();
                com.vividsolutions.jts.geom.Polygon[] polygonArr = new com.vividsolutions.jts.geom.Polygon[this.polygons.size()];
                int i = 0;
                for (String key : polygons.keySet()) {
                    CloudPolygon cloudPolygon = polygons.get(key);
                    List<MapPos> positions = toWgs84(cloudPolygon.getPositions());
                    com.vividsolutions.jts.geom.Polygon wktPolygonByPos = getWktPolygonByPos(positions);
                    if (i == 0) {
                        //第一个多边形
                        calAera = (float) Spatialcalculate.toAreaMapPos(positions);
                    }
                    polygonArr[i] = wktPolygonByPos;
                    i++;
                }
                MultiPolygon multiPolygon = geomFactory.createMultiPolygon(polygonArr);
                zwm = (float) (MapUtil.getArea(multiPolygon) / 666.66);
                strWKT = multiPolygon.toString();
            }

        }

        //获取中心点
        if (posList.size() != 0) {
            // Centre of the drawing, or of the first saved polygon in iteration order.
            GeoBound geoBound = new GeoBound(posList);
            geoPoint = geoBound.mGeoCenter;
        } else {
            for (String key : polygons.keySet()) {
                CloudPolygon cloudPolygon = polygons.get(key);
                GeoBound geoBound = new GeoBound(toWgs84(cloudPolygon.getPositions()));
                geoPoint = geoBound.mGeoCenter;
                break;
            }
        }

        // 根据WKT生成的Geometry
        Geometry geometry = null;
        // 定义WKT转换对象
        WKTReader reader = new WKTReader();
        // bShapeData stays an empty array if the WKT cannot be parsed.
        byte[] bShapeData = new byte[0];
        try {
            geometry = reader.read(strWKT);
            bShapeData = new WKBWriter().write(geometry);
        } catch (ParseException e1) {
            e1.printStackTrace();
        }
        //同一次提交的记录 组id是相同的
        String groupId = UUID.randomUUID().toString();//生成唯一标识
        int bh = getNewCloudBh();
        String bhStr = "" + bh;
        final String nowDateStr = Constant.SDF_REQUESTTIME_DB.format(new Date());

        // Every service of one send shares groupId, serial number, time and geometry. Each gets
        // its own UUID, later replaced by the id the call leaves in returnId.
        for (CloudService cloudService : cloudServices) {
            cloudService.id = UUID.randomUUID().toString();
            cloudService.requestId = groupId;
            cloudService.bh = bhStr;
            if (PhoneUtil.isPad(mContext)) {
                cloudService.picWidth = 530;
                cloudService.picHeight = 426;
            }
            cloudService.type = queryType;
            cloudService.isCoorTrans = 0;
            cloudService.wkt = strWKT;
            cloudService.shape = bShapeData;//面信息
            cloudService.mj = zwm;
            // Radius of the circle with area calAera; 31415.9 m² gives 100 m.
            cloudService.radius = (float) Math.sqrt(Float.parseFloat(String.valueOf(calAera)) / Math.PI);
            cloudService.centerLat = geoPoint.getLatitudeE6() * 1.0 / 1000000;
            cloudService.centerLon = geoPoint.getLongitudeE6() * 1.0 / 1000000;
            cloudService.requestTime = nowDateStr;
            cloudService.mod = CloudMod.Normal.getValue();
            cloudService.typeMark = 0;
        }
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(mContext);
            Common.SetProgressDialog(mProgressDialog, 0);
        }
        mProgressDialog.setTitle("请稍后...");
        mProgressDialog.show();

        mNeedQueryTime = 0;
        // Sequential submission on a worker thread. The first failure re-enables the buttons,
        // reports strErr and stops the loop; services already sent are not saved locally.
        ThreadUtil.runOnSubThreadC(new Runnable() {
            @Override
            public void run() {
                boolean isSuccessfully = true;
                for (CloudService cloudService : cloudServices) {
                    String cloudString = CloudUtil.changeNotArrayDateToJson(cloudService);

                    m_bResult = mApp.getSurveyLogic().addNewCloudQuery(cloudService.id,
                            cloudService.nodeId,
                            cloudService.requestId,
                            cloudService.tag,
                            cloudService.typeMark,
                            cloudService.bh,
                            cloudString,
                            cloudService.centerLon,
                            cloudService.centerLat,
                            CloudMod.valueOf(cloudService.mod),
                            strCloudAreaCode,
                            strLocationName,
                            returnId,
                            strErr);
                    if (!m_bResult) {
                        isSuccessfully = false;
                        ThreadUtil.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mProgressDialog.dismiss();
                                iv_stand_point.setEnabled(true);
                                tipView.setEnabled(true);
                                ToastUtil.showMsg(mContext, "新增云查询请求失败：" + strErr, 4000);
                            }
                        });
                        break;

                    } else {
                        PubDef.CountyInfo countyInfo = new PubDef.CountyInfo();
                        boolean booleans = UserDbManager.getInstance(mContext).getCountyNameByCode(strCloudAreaCode.toString(), countyInfo, strErr);
                        if (booleans) {
                            cloudService.regionName = countyInfo.name;
                        }
                        cloudService.regionCode = strCloudAreaCode.toString();
                        cloudService.locationName = strLocationName.toString();

                    }
                    boolean isExistCloudId = CloudDbManager.getInstance(mContext).isExistCloudId(cloudService.id, strErr);
                    if (isExistCloudId) {
                        CloudDbManager.getInstance(mContext).delCloudServiceFromDb(cloudService.id, strErr);
                    }
                    cloudService.id = returnId.toString();
                }

                if (isSuccessfully) {
                    ThreadUtil.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            // On full success each record is written with state 0, the buttons
                            // come back, the success dialog shows for two seconds, receivers are
                            // notified and the drawing is cleared.
                            for (CloudService cloudService : cloudServices) {
                                //数据库保存
                                cloudService.state = 0;
                                CloudDbManager.getInstance(mContext).addNewCloudToDb(cloudService, strErr);
                            }
                            mProgressDialog.dismiss();
                            //恢复按钮可用
                            iv_stand_point.setEnabled(true);
                            tipView.setEnabled(true);
                            //弹窗提示新增成功
                            SuccessDialog successDialog = new SuccessDialog(mContext, String.valueOf(15));
                            successDialog.setCancelable(false);
                            successDialog.setCanceledOnTouchOutside(false);
                            successDialog.show();
                            //两秒后自动关闭
                            Observable.timer(2000L, TimeUnit.MILLISECONDS)
                                    .observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Long>() {
                                        @Override
                                        public void accept(Long l) throws Exception {
                                            successDialog.dismiss();
                                        }
                                    });
                            mContext.sendBroadcast(new Intent("basic.cloud.add"));
                            //清空本地
                            clear();
                        }
                    });
                }
            }
        });


    }

    /**
     * 刷新单个多边形的面、线、点及标注
     */
    private void refreashGWMultiPolgyon(CloudPolygon cloudPolygon) {
        // Rebuilds every map element of one saved polygon from its positions and adds them. It
        // replaces the polygon's lists without removing the old elements from the sources, so
        // callers clear the sources first. Null is ignored.
        if (cloudPolygon == null) {
            return;
        }
        cloudPolygon.fillPolygon = MapUtil.getPolygon(m_proj, cloudPolygon.getPositions(), polygonStyle);

        //标识面积文字标注
        cloudPolygon.text = getTextOverlay(cloudPolygon.getPositions());
        m_vdsPolygon.add(cloudPolygon.getFillPolygon());
        m_vdsPolygon.add(cloudPolygon.getText2());
        m_vdsPolygon.add(cloudPolygon.getMarker());

        // 线集合
        List<Line> lines = new ArrayList<Line>();
        List<Text> distanceTexts = new ArrayList<Text>();
        //从面的集合取点
        List<MapPos> geoPoints = cloudPolygon.getPositions();

        // Edges join consecutive positions only; no closing edge is generated here.
        if (geoPoints.size() >= 2) {
            for (int i = 0; i < geoPoints.size() - 1; i++) {
                Line line = MapUtil.getLine(m_proj, geoPoints.get(i), geoPoints.get(i + 1), lineStyle);
                Text text = getText(geoPoints.get(i), geoPoints.get(i + 1));
                if (((MainActivity) mContext).getMapType() == 3) {
                    line.attachTerrain(true);
                } else {
                    line.attachTerrain(false);
                }
                lines.add(line);
                distanceTexts.add(text);
            }
        }
        cloudPolygon.lines = lines;
        cloudPolygon.distanceTexts = distanceTexts;
        for (Line line : cloudPolygon.getLines()) {
            m_vdsLine.add(line);
        }

        for (Text text : cloudPolygon.getDistanceTexts()) {
            m_vdsLine.add(text);
        }

        // 绘制点的集合
        List<com.garralin.mobile.vectorelements.Point> points = new ArrayList<>();
        for (int i = 0; i < geoPoints.size(); i++) {
            MapPos geoPoint = PubDef.getPosOnMapFrom84(m_proj, geoPoints.get(i));
            // When this polygon holds the selected vertex, that vertex keeps selectPointStyle
            // through the redraw; otherwise the last position gets lastPointStyle and the rest
            // pointStyle.
            if (POINTIN == POINT_IN_POLYGONS && polygons.get(polygonKey) == cloudPolygon) {
                if (selectIndex == i) {
                    com.garralin.mobile.vectorelements.Point point = new com.garralin.mobile.vectorelements.Point(geoPoint, selectPointStyle);
                    points.add(point);
                } else {
                    com.garralin.mobile.vectorelements.Point point = null;
                    if (i == geoPoints.size() - 1) {
                        point = new com.garralin.mobile.vectorelements.Point(geoPoint, lastPointStyle);
                    } else {
                        point = new com.garralin.mobile.vectorelements.Point(geoPoint, pointStyle);
                    }
                    points.add(point);
                }

            } else {

                com.garralin.mobile.vectorelements.Point point = null;
                if (i == geoPoints.size() - 1) {
                    point = new com.garralin.mobile.vectorelements.Point(geoPoint, lastPointStyle);
                } else {
                    point = new com.garralin.mobile.vectorelements.Point(geoPoint, pointStyle);
                }
                points.add(point);
            }
        }

        // The new markers replace the old list, so later removals and restyles find the elements
        // actually on the map.
        cloudPolygon.points = points;
        for (Point point : cloudPolygon.getPoints()) {
            m_vdsPoint.add(point);
        }
    }

    /**
     * 刷新所有多边形
     *
     * @param polygons
     */
    private void refreashGWMultiPolygons(Map<String, CloudPolygon> polygons) {
        // Iterates in the Hashtable's key order; a null map is ignored.
        if (polygons != null) {
            for (String key : polygons.keySet()) {
                CloudPolygon dao = polygons.get(key);
                refreashGWMultiPolgyon(dao);
            }
        }
    }

    /**
     * Shows the blue tick while the follow-up request is enabled and the grey tick otherwise.
     */
    private void refreshAdvCheck(boolean kRet_BlTabUserDef) {
        if (kRet_BlTabUserDef) {
            iv_advCheck.setImageResource(R.drawable.icon_check_round_tick_blue2);
        } else {
            iv_advCheck.setImageResource(R.drawable.icon_check_round_tick_gray2);
        }
    }

  
    //此方法用于绘制添加点点击添加的多边形
    private void refreshAllPolygons() {
        // Redraws the current drawing and all saved polygons from m_pointList after clearing every
        // source. It adds vertex markers with the last one highlighted, edges between consecutive
        // points without a closing edge, and, from three points on, the fill and area label.
        m_points.clear();
        m_points.clear();
        m_vdsLine.clear();
        m_vdsPoint.clear();
        m_vdsPolygon.clear();
        if (ListUtils.isNotEmpty(m_pointList)) {
            //绘制点
            for (int i = 0; i < m_pointList.size(); i++) {
                MapPos mapPos = PubDef.getPosOnMapFrom84(m_proj, m_pointList.get(i));
                Point point = new Point(mapPos, i == m_pointList.size() - 1 ? lastPointStyle : pointStyle);
                m_vdsPoint.add(point);
                m_points.add(point);
            }

            if (m_pointList.size() >= 2) {
                m_lines.clear();
                m_texts_distance.clear();
                m_vdsLine.clear();
                for (int i = 0; i < m_pointList.size() - 1; i++) {
                    Line line = MapUtil.getLine(m_proj, m_pointList.get(i), m_pointList.get(i + 1), lineStyle);//绘制线路
                    if(((MainActivity) mContext).getMapType() == 3){
                        line.attachTerrain(true);
                    }else {
                        line.attachTerrain(false);
                    }
                    m_lines.add(line);
                    Text text = getText(m_pointList.get(i), m_pointList.get(i + 1));
                    m_texts_distance.add(text);
                    m_vdsLine.add(line);
                    m_vdsLine.add(text);
                }
            }
            //绘制多边形
            m_vdsPolygon.clear();
            if (m_pointList.size() >= 3) {
                Polygon polygon = MapUtil.getPolygon(m_proj, m_pointList, polygonStyle);
                m_polygon = polygon;
                if (m_polygon != null) {
                    m_vdsPolygon.add(m_polygon);
                }
                addTextOverlay();//动态添加选取的点的文本覆盖物
            }
        }
        refreashGWMultiPolygons(polygons);//多图斑绘制
    }

    //此方法用于点击单个绘制后绘制的单多边形
    private void savePolygon() {
        // Turns the current drawing into a saved CloudPolygon under a fresh UUID and starts an
        // empty drawing. The delete marker is built from m_pointList, so it must be made before
        // that list is cleared below. The copied positions keep x and y only, dropping any
        // altitude.
        List<MapPos> p = new ArrayList<>();
        for (MapPos mapPos : m_pointList) {
            p.add(new MapPos(mapPos.getX(), mapPos.getY()));
        }
        Polygon polygon = MapUtil.getPolygon(m_proj, p, polygonStyle);
        // The map is a Hashtable created on the first save.
        if (polygons == null) {
            polygons = new Hashtable<>();//创建集合
        }
        // The lists are copied because the m_* lists are cleared right after;
        // refreashGWMultiPolygons then replaces these copies with freshly built elements.
        List<Line> lineList = new ArrayList<>();
        for (Line l : m_lines) {
            lineList.add(l);
        }
        List<Text> textList = new ArrayList<>();
        for (Text text : m_texts_distance) {
            textList.add(text);
        }
        List<Point> pointList = new ArrayList<>();
        for (Point t : m_points) {
            pointList.add(t);
        }
        Text textOverlay = getTextOverlay(p);//获取多边形中心点文本标注
        String uuid = UUID.randomUUID().toString(); //实例化每个多边形的ID，删除时使用
        Marker marker = addPolygonDeleteIv();//添加删除多边形按钮
        // The key in the marker's metadata lets PolygonClickListener find and delete this polygon
        // when the marker is clicked.
        marker.setMetaDataElement("ID", new Variant(uuid));
        polygons.put(uuid, new CloudPolygon(uuid, polygon, lineList, textList, pointList, textOverlay, p, marker));
        // Clearing all sources and redrawing only saved polygons removes the drawing's own
        // elements, including its closing edge.
        m_vdsPolygon.clear();
        m_vdsPoint.clear();
        m_vdsLine.clear();
        m_pointList.clear();
        m_points.clear();
        m_lines.clear();
        m_texts_distance.clear();
        refreashGWMultiPolygons(polygons);
    }

    //撤销操作
    private void revoke() {
        // Undoes the last point. In multi-point mode the last position, its geo point and its
        // marker are removed, and the new tail is highlighted.
        if (isMultiple) {
            if (m_pointList != null && m_pointList.size() > 0) {
                //删除绘制点
                m_pointList.remove(m_pointList.size() - 1);
            }
            if (geoPoints != null && geoPoints.size() > 0) {
                //撤销时，删除点查询的经纬度集合中撤销的点
                geoPoints.remove(geoPoints.size() - 1);
            }
            if (m_points != null && m_points.size() > 0) {
                //删除绘制覆盖物（点）
                m_vdsPoint.remove(m_points.get(m_points.size() - 1));
                m_points.remove(m_points.size() - 1);
                changeNormalPointToLast();
            }
        } else {
            if (m_pointList != null && m_pointList.size() > 0) {
                //删除绘制点
                m_pointList.remove(m_pointList.size() - 1);
            }
            if (m_points != null && m_points.size() > 0) {
                //删除绘制覆盖物
                m_vdsPoint.remove(m_points.get(m_points.size() - 1));
                m_points.remove(m_points.size() - 1);
                changeNormalPointToLast();
            }
            if (m_lines != null && m_lines.size() > 0) {
                m_vdsLine.remove(m_lines.get(m_lines.size() - 1));
                m_lines.remove(m_lines.size() - 1);
            }
            //删除线路
            if (m_lines != null && m_lines.size() > 0) {
                m_vdsLine.remove(m_lines.get(m_lines.size() - 1));
                m_lines.remove(m_lines.size() - 1);
            }
            //删除线路距离
            if (m_texts_distance != null && m_texts_distance.size() > 0) {
                m_vdsLine.remove(m_texts_distance.get(m_texts_distance.size() - 1));
                m_texts_distance.remove(m_texts_distance.size() - 1);
            }
            if (m_texts_distance != null && m_texts_distance.size() > 0) {
                m_vdsLine.remove(m_texts_distance.get(m_texts_distance.size() - 1));
                m_texts_distance.remove(m_texts_distance.size() - 1);
            }
            //补上首尾点之间的闭合线
            if (m_pointList != null && m_pointList.size() > 2) {
                MapPos start = m_pointList.get(0);
                MapPos end = m_pointList.get(m_pointList.size() - 1);
                Line line = MapUtil.getLine(m_proj, start, end, lineStyle);//绘制线路
                Text text = getText(start, end);
                if(((MainActivity) mContext).getMapType() == 3){
                    line.attachTerrain(true);
                }else {
                    line.attachTerrain(false);
                }
                m_lines.add(line);
                m_texts_distance.add(text);
            }
            //清空后重新绘制
            m_vdsPolygon.clear();
            m_vdsLine.clear();
            m_vdsPoint.clear();
            refreashGWMultiPolygons(polygons);
            //绘制点
            for (Point point : m_points) {
                m_vdsPoint.add(point);
            }
            //绘制线路
            for (Line line : m_lines) {
                m_vdsLine.add(line);
            }
            //绘制线路距离文本
            for (Text text : m_texts_distance) {
                m_vdsLine.add(text);
            }

            if (m_pointList.size() >= 3) {
                Polygon polygon = MapUtil.getPolygon(m_proj, m_pointList, polygonStyle);
                m_polygon = polygon;
                if (m_polygon != null) {
                    m_vdsPolygon.add(m_polygon);
                }
                addTextOverlay();//动态添加选取的点的文本覆盖物
            }
        }
    }

    /**
     * 发送单个点查询，并保存查询数据到数据库中
     *
     * @param point      查询点
     * @param pointIndex 当前为第几个图斑查询新云任务
     * @param flag       传给下一次请求的参数
     */

    private void sendMultipleTbCloudInfos(final GeoPoint point, final int pointIndex, int flag) {
        // One step of the multi-point chain. It reloads the services, asks for the parcel geometry
        // at the point, submits one query per service, saves the records on the UI thread, then
        // queues the next index through sendRequestMessage. A failed lookup, an empty result or a
        // failed submit shows a toast and still moves on, so one bad point does not stop the
        // chain.
        cloudServices = CloudUtil.getCloudServicesFromNodes(mApp.getCloudNodeList());
        if (CollectionUtil.isEmpty(cloudServices)) {
            ToastUtil.showMsg(mContext, mContext.getResources().getString(R.string.no_cloud_query_item_tips));
            iv_stand_point.setEnabled(true);
            tipView.setEnabled(true);
            return;
        }

        // queryByPoint fills this buffer with the WKT of the parcel found at the point.
        final StringBuffer wkt = new StringBuffer();
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(mContext);
            Common.SetProgressDialog(mProgressDialog, 0);
        }
        mProgressDialog.setTitle("多图斑查询中,请稍后...");
        mProgressDialog.show();
        mNeedQueryTime = 0;
        ThreadUtil.runOnSubThreadC(new Runnable() {
            @Override
            public void run() {
                // The worker thread gets its own Looper, prepared once per pool thread. Each exit
                // path below quits it and calls Looper.loop(), which returns after pending messages.
                if (Looper.myLooper() == null) Looper.prepare();
                // Point coordinates are microdegrees divided by 1e6, so 103512000 becomes 103.512.
                if (!mApp.getSurveyLogic().queryByPoint(point.getLongitudeE6() * 1.0 / 1E6, point.getLatitudeE6() * 1.0 / 1E6, wkt, strErr)) {
                    ThreadUtil.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mProgressDialog.dismiss();
                            ToastUtil.showMsg(mContext, "获取图斑查询wkt失败：" + strErr.toString(), 4000);
                        }
                    });
                    sendRequestMessage(pointIndex + 1, flag);
                } else {
                    // An empty WKT skips submission; a toast asks for another location and the
                    // chain continues at the end of this method.
                    if (!TextUtils.isEmpty(wkt.toString())) {
                        WKTReader reader = new WKTReader();
                        Geometry g = null;
                        byte[] shape = new byte[0];
                        try {
                            g = reader.read(wkt.toString());
                            WKBWriter writer = new WKBWriter();
                            shape = writer.write(g);
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                        final String requestId = UUID.randomUUID().toString();//获取请求查询ID
                        final String newBh = getNewCloudBh() + ""; //获取新增时云查询编号
                        final String requestTime = Constant.SDF_REQUESTTIME_DB.format(new Date());
                        for (CloudService cloudService : cloudServices) {//设置第一次请求部分数据信息
                            //云查询任务ID
                            cloudService.id = UUID.randomUUID().toString();
                            //云查询请求ID
                            cloudService.requestId = requestId;
                            //业务流水号
                            cloudService.bh = newBh;
                            if (PhoneUtil.isPad(mContext)) {
                                cloudService.picWidth = 530;
                                cloudService.picHeight = 426;

                            }
                            cloudService.type = 2;
                            cloudService.wkt = wkt.toString();
                            cloudService.shape = shape;
                            // Area comes from the WKT through MapUtil.getArea, divided by 666.66
                            // into mu. The centre is the tapped point itself, not the parcel
                            // centre.
                            cloudService.mj = (float) (MapUtil.getArea(wkt.toString()) / 666.66); //获取面积亩为单位
                            cloudService.centerLat = point.getLatitudeE6() * 1.0 / 1E6;
                            cloudService.centerLon = point.getLongitudeE6() * 1.0 / 1E6;
                            cloudService.requestTime = requestTime;

                            cloudService.mod = CloudMod.Normal.getValue();

                            cloudService.typeMark = 0;
                        }
                        for (CloudService cloudService : cloudServices) {
                            String parameter = CloudUtil.changeNotArrayDateToJson(cloudService);
                            m_bResult = mApp.getSurveyLogic().addNewCloudQuery(cloudService.id, cloudService.nodeId,
                                    cloudService.requestId, cloudService.tag, cloudService.typeMark,
                                    cloudService.bh, parameter, cloudService.centerLon, cloudService.centerLat, CloudMod.valueOf(cloudService.mod),
                                    strCloudAreaCode, strLocationName, returnId, strErr);
                            // A submit failure skips the remaining services for this point and
                            // moves the chain on.
                            if (!m_bResult) {
                                ThreadUtil.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        mProgressDialog.dismiss();
                                        ToastUtil.showMsg(mContext, "新增图斑查询请求失败：" + String.valueOf(strErr), 4000);
                                    }
                                });
                                sendRequestMessage(pointIndex + 1, flag);
                                Looper.myLooper().quitSafely();
                                Looper.loop();
                                return;
                            }
                            PubDef.CountyInfo countyInfo = new PubDef.CountyInfo();
                            if (UserDbManager.getInstance(mContext).getCountyNameByCode(strCloudAreaCode.toString(), countyInfo, strErr)) {
                                cloudService.regionName = countyInfo.name;
                            }
                            cloudService.regionCode = strCloudAreaCode.toString();
                            cloudService.locationName = strLocationName.toString();

                            if (CloudDbManager.getInstance(mContext).isExistCloudId(cloudService.id, strErr)) {
                                CloudDbManager.getInstance(mContext).delCloudServiceFromDb(cloudService.id, strErr);
                            }
                            cloudService.id = returnId.toString();
                        }
                        // Local saves happen on the UI thread once every service for this point
                        // has succeeded.
                        ThreadUtil.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                for (CloudService cloudService : cloudServices) {
                                    cloudService.state = 0;

                                    CloudDbManager.getInstance(mContext).addNewCloudToDb(cloudService, strErr);
                                }
                                mProgressDialog.dismiss();
                            }
                        });
                        LogUtils.i(TAG, "查询完成,广播加载本地云查询结果");
                        mContext.sendBroadcast(new Intent("basic.cloud.add"));
                        // Only after the last index are geoPoints, the markers and the drawing
                        // cleared and the success dialog shown; earlier points just queue the next
                        // one.
                        if (pointIndex == geoPoints.size() - 1) {//最后一个点查询完成时恢复按钮可用
                            ThreadUtil.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    geoPoints.clear();
                                    iv_stand_point.setEnabled(true);
                                    tipView.setEnabled(true);
                                    mProgressDialog.dismiss();
                                    final SuccessDialog dialog = new SuccessDialog(mContext, String.valueOf(15), 2);
                                    dialog.setCancelable(false);
                                    dialog.setCanceledOnTouchOutside(false);
                                    dialog.show();
                                    // 2秒后关闭提示框
                                    Observable.timer(2000L, TimeUnit.MILLISECONDS)
                                            .observeOn(AndroidSchedulers.mainThread())
                                            .subscribe(new Consumer<Long>() {
                                                @Override
                                                public void accept(Long aLong) throws Exception {
                                                    dialog.dismiss();
                                                }
                                            });
                                    m_vdsPoint.clear();
                                    m_points.clear();
                                    m_pointList.clear();
                                    changeNormalPointToLast();
                                }
                            });
                        } else {
                            sendRequestMessage(pointIndex + 1, flag);
                        }
                        Looper.myLooper().quitSafely();
                        Looper.loop();
                        return;
                    }
                    ThreadUtil.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mProgressDialog.dismiss();
                            ToastUtil.showMsg(mContext, "获取图斑查询wkt为空,请换个位置进行查询！", 4000);
                        }
                    });
                    sendRequestMessage(pointIndex + 1, flag);
                }
                Looper.myLooper().quitSafely();
                Looper.loop();
            }
        });
    }

    /**
     * Queues the step for index through mHandler so it runs on the handler's thread. An index past
     * the end of geoPoints ends the chain without a message, and gpNum travels unchanged in arg2.
     */
    private void sendRequestMessage(final int index, final int gpNum) {
        if (index <= geoPoints.size() - 1) {
            Message message = new Message();
            message.obj = geoPoints.get(index);
            message.arg1 = index;
            message.arg2 = gpNum;
            message.what = REQUEST_MULTIPLE_CLOUD_NEW;
            mHandler.sendMessage(message);
        }
    }

    //分析选项
    private void showAnalysePopuoWindow(View view) {
        // Loads the analysis services. With none a toast appears, with exactly one it is sent at
        // once, and with several a full-screen list lets the user pick. Each pick is kept in the
        // service's isSelected field.
        cloudServices = CloudUtil.getCloudServicesFromNodes(mApp.getAnalyseNodeList());
        if (CollectionUtil.isEmpty(cloudServices)) {
            ToastUtil.showMsg(mContext, mContext.getResources().getString(R.string.no_cloud_analyse_item_tips));
            return;
        }
        if (cloudServices.size() == 1) {
            newAddCloudAnalyse(cloudServices);
        } else {
            View contentView = LayoutInflater.from(mContext).inflate(R.layout.choose_analyse_type_dialog_layout, null);
            RecyclerView recycler_analyse_type = (RecyclerView) contentView.findViewById(R.id.recycler_analyse_type);
            recycler_analyse_type.setLayoutManager(new LinearLayoutManager(mContext,LinearLayoutManager.VERTICAL,false));
            View dialog_back = contentView.findViewById(R.id.dialog_back);
            ImageView iv_choose_analyse_type_all = (ImageView)contentView.findViewById(R.id.iv_choose_analyse_type_all);
            TextView tv_analyse_type_send = (TextView)contentView.findViewById(R.id.tv_analyse_type_send);
            com.wenld.multitypeadapter.CommonAdapter adapter = new com.wenld.multitypeadapter.CommonAdapter<CloudService>(mContext,CloudService.class,R.layout.item_cloud_analyse_list_layout) {
                @Override
                protected void convert(final ItemViewHolder holder, final CloudService item, int position) {
                    View list_item_layout = holder.getView(R.id.list_item_layout);
                    ImageView iv_select = (ImageView) holder.getView(R.id.iv_select);
                    TextView tv_name = (TextView) holder.getView(R.id.tv_name);
                    iv_select.setImageResource(item.isSelected ? R.drawable.icon_select_yes : R.drawable.icon_select_no);
                    tv_name.setText(item.tag + "");
                    list_item_layout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            item.isSelected = !item.isSelected;
                            notifyDataSetChanged();
                            // After a toggle, the select-all icon is set to selected, then back to
                            // unselected if any item is still unselected.
                            iv_choose_analyse_type_all.setImageResource(R.drawable.icon_select_yes);
                            for(CloudService cloudService : cloudServices){
                                if(!cloudService.isSelected){
                                    iv_choose_analyse_type_all.setImageResource(R.drawable.icon_select_no);
                                }
                            }
                        }
                    });
                }
            };
            adapter.setItems(cloudServices);
            recycler_analyse_type.setAdapter(adapter);
            // Select-all only selects; it never clears the selection.
            iv_choose_analyse_type_all.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    for(CloudService cloudService :cloudServices){
                        cloudService.isSelected = true;
                    }
                    iv_choose_analyse_type_all.setImageResource(R.drawable.icon_select_yes);
                    adapter.notifyDataSetChanged();
                }
            });
            tv_analyse_type_send.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    List<CloudService> selectedServices = new ArrayList<>();
                    for(CloudService cloudService :cloudServices){
                        if(cloudService.isSelected){
                            selectedServices.add(cloudService);
                        }
                    }
                    // At least one service must be selected; the popup closes only after sending
                    // starts.
                    if(selectedServices.size() > 0){
                        newAddCloudAnalyse(selectedServices);
                        popupWindowChoose.dismiss();
                    }else{
                        ToastUtil.showMsgInCenterLong(mContext,"至少选择一个云分析项");
                    }
                }
            });
            dialog_back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popupWindowChoose.dismiss();
                }
            });
            popupWindowChoose = new PopupWindow(contentView,ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT,true);
            popupWindowChoose.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {

                }
            });
            // 点击弹窗外部,消失
            popupWindowChoose.setFocusable(true);
            popupWindowChoose.setOutsideTouchable(true);
            popupWindowChoose.showAtLocation(view,Gravity.TOP|Gravity.START, 0, 0);
        }
    }

    /**
     * Shows the map layer chooser as a drop-down offset 136 dp to the left of the anchor; taps
     * outside close it.
     */
    private void showPopLayer(View v) {
        View contentView = LayoutInflater.from(mContext).inflate(
                R.layout.layersswitch_layout, null);
        PopupWindow popupWindow = new PopupWindow(contentView,
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                true);
        initLayerSwitch(popupWindow, contentView);

        popupWindow.setTouchable(true);

        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        // 设置点击popupwindow外屏幕其它地方消失
        popupWindow.setOutsideTouchable(true);
        popupWindow.setTouchInterceptor(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });
        popupWindow.setAnimationStyle(R.style.AnimationAlpha);
        popupWindow.showAsDropDown(v,DensityUtil.dip2px(mContext, -136.0F),0);
    }

    //输入组选取点
    private void showPopViewGroup(View v) {
        // Builds the coordinate-string popup on first use and reuses it on later calls.
        if(popupWindowGroup == null){
            popViewGroup = LayoutInflater.from(mContext).inflate(
                    R.layout.layout_input_coordinate_group, null);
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
                    if (et_group.getText() != null && !et_group.getText().toString().trim().equals("")){
                        List<Double> doubles = new ArrayList<>();
                        String string = et_group.getText().toString().trim();
                        // Every decimal number is taken in order of appearance, whatever separates
                        // them. Minus signs are not part of the pattern, so -103 reads as 103.
                        Pattern pattern = Pattern.compile("\\d+(\\.\\d+)?");
                        Matcher matcher = pattern.matcher(string);
                        while (matcher.find()) {
                            double d = Double.parseDouble(matcher.group(0));
                            doubles.add(d);
                        }
                        //计算出一组点，应该是偶数个，否则弹窗提示
                        if (doubles.size() == 0 || doubles.size() % 2 == 1){
                            ToastUtil.showMsgInCenterShort(mContext,"请输入正确的坐标串");
                            return;
                        }
                        //如果首尾是闭合的，去掉末尾重复的点
                        if (doubles.size() > 3 && doubles.get(0).equals(doubles.get(doubles.size() - 2)) && doubles.get(1).equals(doubles.get(doubles.size() - 1))){
                            doubles.remove(doubles.size() - 1);
                            doubles.remove(doubles.size() - 1);
                        }
                        List<MapPos> mapPos = new ArrayList<>();
                        for (int i = 0; i < doubles.size(); i += 2) {
                            if (doubles.get(i) < 70 || doubles.get(i) > 140 || doubles.get(i + 1) < 0 || doubles.get(i + 1) > 60){
                                ToastUtil.showMsgInCenterShort(mContext,"请输入正确范围的坐标串");
                                return;
                            }else{
                                mapPos.add(new MapPos(doubles.get(i),doubles.get(i + 1)));
                            }
                        }
                        if (!MissionUtil.isNonIntersectingToEnd(mapPos)){
                            ToastUtil.showMsgInCenterShort(mContext,"请输入正确的坐标串");
                            return;
                        }
                        //调用多点取值选取点位
                        for (int i = 0; i < mapPos.size(); i++){
                            // Points join the current drawing through clickMap, so the
                            // saved-polygon overlap and shape checks still apply to each one.
                            clickMap(mapPos.get(i));
                        }
                        //将屏幕移动到选取点的位置
                        zoomToBound(m_pointList);
                        popupWindowGroup.dismiss();
                    }else {
                        ToastUtil.showMsgInCenterShort(mContext,"请输入坐标串");
                    }

                }
            });
            popupWindowGroup = new PopupWindow(popViewGroup, ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT, true);
            popupWindowGroup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    // Dismissing empties the entry, so the next opening starts blank.
                    et_group.getText().clear();
                    ((InputMethodManager)mContext.getSystemService(Context.INPUT_METHOD_SERVICE))
                            .hideSoftInputFromWindow(((Activity)mContext).getWindow().getDecorView().getWindowToken(),0);
                    //界面消失后，进行再次隐藏
                    Timer timer = new Timer();
                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            ((InputMethodManager)mContext.getSystemService(Context.INPUT_METHOD_SERVICE))
                                    .hideSoftInputFromWindow(((Activity)mContext).getWindow().getDecorView().getWindowToken(),0);
                        }
                    },333);
                }
            });
            // 点击弹窗外部,消失
            popupWindowGroup.setFocusable(true);
            popupWindowGroup.setOutsideTouchable(true);
            popupWindowGroup.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }
        // The keyboard is requested for the entry 333 ms after the popup is shown.
        popupWindowGroup.showAtLocation(v,Gravity.TOP|Gravity.START, 0, 0);
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                ((InputMethodManager)mContext.getSystemService(Context.INPUT_METHOD_SERVICE))
                        .showSoftInput(et_group, 0);
            }
        },333);
    }

    private void showPopViewPoint(View anchor) {
        // Builds the degree, minute and second entry popup on first use and reuses it. Confirming
        // only moves the map focus; nothing is drawn.
        if (popupWindowPoint == null) {
            popViewPoint = LayoutInflater.from(mContext).inflate(R.layout.layout_input_coodinate_point, null);

            back = popViewPoint.findViewById(R.id.back);
            confirm = popViewPoint.findViewById(R.id.title_right);
            lonDu = (EditText) popViewPoint.findViewById(R.id.et_lon1);
            lonFen = popViewPoint.findViewById(R.id.et_lon2);
            lonMiao = popViewPoint.findViewById(R.id.et_lon3);
            latDu = popViewPoint.findViewById(R.id.et_lat1);
            latFen = popViewPoint.findViewById(R.id.et_lat2);
            latMiao = popViewPoint.findViewById(R.id.et_lat3);

            back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popupWindowPoint.dismiss();
                }
            });

            lonDu.addTextChangedListener(new EditAfterTextChangedListenter() {
                @Override
                public void afterTextChanged(Editable editable) {
                    try {
                        // Each field checks its value after every edit. Above the limit the last
                        // two characters are cut, so 185 in longitude degrees becomes 1. A
                        // non-number, such as an emptied field, throws and is only logged. Focus
                        // jumps to the next field once the value passes a threshold: above 99 for
                        // longitude degrees, above 9 for the other fields.
                        int max = 180;
                        int min = 0;
                        int strLenth = 2;
                        int value = Integer.valueOf(editable.toString());
                        lonDu.setSelection(editable.toString().length());
                        if (value > max) {
                            lonDu.setText(editable.toString().substring(0, editable.toString().length() - strLenth));
                            ToastUtil.showMsgInCenterShort(mContext, "输入数值超过最大值！");
                        } else if (value < min) {
                            ToastUtil.showMsgInCenterShort(mContext, "输入数值超过最小值！");
                        }
                        if (value > 99) {
                            showSoftInputFromWindow(lonFen);
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            });
            lonFen.addTextChangedListener(new EditAfterTextChangedListenter() {
                @Override
                public void afterTextChanged(Editable editable) {
                    try {
                        int max = 60;
                        int min = 0;
                        int strLenth = 2;
                        int value = Integer.valueOf(editable.toString());
                        lonFen.setSelection(editable.toString().length());
                        if (value > max) {
                            lonFen.setText(editable.toString().substring(0, editable.toString().length() - strLenth));
                            ToastUtil.showMsgInCenterShort(mContext, "输入数值超过最大值！");
                        } else if (value < min) {
                            ToastUtil.showMsgInCenterShort(mContext, "输入数值超过最小值！");
                        }
                        if (value > 9) {
                            showSoftInputFromWindow(lonMiao);
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            });
            lonMiao.addTextChangedListener(new EditAfterTextChangedListenter() {
                @Override
                public void afterTextChanged(Editable editable) {
                    try {
                        int max = 60;
                        int min = 0;
                        int strLenth = 2;
                        int value = Integer.valueOf(editable.toString());
                        lonMiao.setSelection(editable.toString().length());
                        if (value > max) {
                            lonMiao.setText(editable.toString().substring(0, editable.toString().length() - strLenth));
                            ToastUtil.showMsgInCenterShort(mContext, "输入数值超过最大值！");
                        } else if (value < min) {
                            ToastUtil.showMsgInCenterShort(mContext, "输入数值超过最小值！");
                        }
                        if (value > 9) {
                            showSoftInputFromWindow(latDu);
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            });
            latDu.addTextChangedListener(new EditAfterTextChangedListenter() {
                @Override
                public void afterTextChanged(Editable editable) {
                    try {
                        int max = 90;
                        int min = 0;
                        int strLenth = 2;
                        int value = Integer.valueOf(editable.toString());
                        latDu.setSelection(editable.toString().length());
                        if (value > max) {
                            latDu.setText(editable.toString().substring(0, editable.toString().length() - strLenth));
                            ToastUtil.showMsgInCenterShort(mContext, "输入数值超过最大值！");
                            // Latitude degrees return right after trimming, skipping the focus
                            // jump.
                            return;
                        } else if (value < min) {
                            ToastUtil.showMsgInCenterShort(mContext, "输入数值超过最小值！");
                        }
                        if (value > 9) {
                            showSoftInputFromWindow(latFen);
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            });
            latFen.addTextChangedListener(new EditAfterTextChangedListenter() {
                @Override
                public void afterTextChanged(Editable editable) {
                    try {
                        int max = 60;
                        int min = 0;
                        int strLenth = 2;
                        int value = Integer.valueOf(editable.toString());
                        latFen.setSelection(editable.toString().length());
                        if (value > max) {
                            latFen.setText(editable.toString().substring(0, editable.toString().length() - strLenth));
                            ToastUtil.showMsgInCenterShort(mContext, "输入数值超过最大值！");
                        } else if (value < min) {
                            ToastUtil.showMsgInCenterShort(mContext, "输入数值超过最小值！");
                        }
                        if (value > 9) {
                            showSoftInputFromWindow(latMiao);
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            });
            latMiao.addTextChangedListener(new EditAfterTextChangedListenter() {
                @Override
                public void afterTextChanged(Editable editable) {
                    try {
                        int max = 60;
                        int min = 0;
                        int value = Integer.valueOf(editable.toString());
                        latMiao.setSelection(editable.toString().length());
                        if (value > max) {
                            latMiao.setText(editable.toString().substring(0, editable.toString().length() - 2));
                            ToastUtil.showMsgInCenterShort(mContext, "输入数值超过最大值！");
                        } else if (value < min) {
                            ToastUtil.showMsgInCenterShort(mContext, "输入数值超过最小值！");
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            });

            confirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {

                        // Latitude is degrees + minutes/60 + seconds/3600, with empty or zero
                        // fields adding nothing; 36, 30 and 36 give 36 + 0.5 + 0.01 = 36.51. When
                        // degrees and minutes are both empty or zero, seconds are required or a
                        // toast asks for the latitude.
                        double lat = 0.0f;
                        if (latDu.getText() != null && !latDu.getText().toString().equals("")
                                && (double) Double.valueOf(latDu.getText().toString()) != 0) {
                            if (latFen.getText() != null && !latFen.getText().toString().equals("")
                                    && (double) Double.valueOf(latFen.getText().toString()) != 0) {
                                lat = (double) Double.valueOf(latFen.getText().toString()) / 60 +
                                        (latMiao.getText() == null || latMiao.getText().toString().equals("") ? 0
                                                : (double) Double.valueOf(latMiao.getText().toString()) / 3600);
                                lat = (double) Double.valueOf(latDu.getText().toString()) + lat;
                            } else {
                                lat = (latMiao.getText() == null || latMiao.getText().toString().equals("") ? 0
                                        : (double) Double.valueOf(latMiao.getText().toString()) / 3600);
                                lat = (double) Double.valueOf(latDu.getText().toString()) + 0.0f + lat;
                            }
                        } else {
                            if (latFen.getText() != null && !latFen.getText().toString().equals("")
                                    && (double) Double.valueOf(latFen.getText().toString()) != 0) {
                                lat = (double) Double.valueOf(latFen.getText().toString()) / 60 +
                                        (latMiao.getText() == null || latMiao.getText().toString().equals("") ? 0
                                                : (double) Double.valueOf(latMiao.getText().toString()) / 3600);
                            } else {
                                if (latMiao.getText() != null && !latMiao.getText().toString().equals("")){
                                    lat = (double) Double.valueOf(latMiao.getText().toString()) / 3600;
                                }else{
                                    ToastUtil.showMsgInCenterShort(mContext, "请输入纬度");
                                    return;
                                }

                            }
                        }

                        // Longitude follows the same rule; beyond the per-field limits, no range
                        // is checked here.
                        double lon = 0.0f;
                        if (lonDu.getText() != null && !lonDu.getText().toString().equals("")
                                && (double) Double.valueOf(lonDu.getText().toString()) != 0) {
                            if (lonFen.getText() != null && !lonFen.getText().toString().equals("")
                                    && (double) Double.valueOf(lonFen.getText().toString()) != 0) {
                                lon = (double) Double.valueOf(lonFen.getText().toString()) / 60 +
                                        (lonMiao.getText() == null || lonMiao.getText().toString().equals("") ? 0
                                                : (double) Double.valueOf(lonMiao.getText().toString()) / 3600);
                                lon = (double) Double.valueOf(lonDu.getText().toString()) + lon;
                            } else {
                                lon = (lonMiao.getText() == null || lonMiao.getText().toString().equals("") ? 0
                                        : (double) Double.valueOf(lonMiao.getText().toString()) / 3600);
                                lon = (double) Double.valueOf(lonDu.getText().toString()) + 0.0f + lon;
                            }
                        } else {
                            if (lonFen.getText() != null && !lonFen.getText().toString().equals("")
                                    && (double) Double.valueOf(lonFen.getText().toString()) != 0) {
                                lon = (double) Double.valueOf(lonFen.getText().toString()) / 60 +
                                        (lonMiao.getText() == null || lonMiao.getText().toString().equals("") ? 0
                                                : (double) Double.valueOf(lonMiao.getText().toString()) / 3600);
                            } else {
                                if (lonMiao.getText() != null && !lonMiao.getText().toString().equals("")){
                                    lon = (double) Double.valueOf(lonMiao.getText().toString()) / 3600;
                                }else{
                                    ToastUtil.showMsgInCenterShort(mContext, "请输入经度！");
                                    return;
                                }
                            }
                        }
                        // The values are used directly as a geographic position, and the map pans
                        // there over 0.1 s.
                        MapPos mapPos84 = new MapPos(lon, lat);
                        popupWindowPoint.dismiss();
                        mMapView.setFocusPos(PubDef.getPosOnMapFrom84(m_proj, mapPos84), 0.1f);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        ToastUtil.showMsgInCenterShort(mContext, ex.getMessage());
                    }
                }
            });

            popupWindowPoint = new PopupWindow(popViewPoint, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);

            popupWindowPoint.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    // Closing the popup always empties all six fields.
                    lonDu.getText().clear();
                    lonFen.getText().clear();
                    lonMiao.getText().clear();
                    latDu.getText().clear();
                    latFen.getText().clear();
                    latMiao.getText().clear();
                    ((InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(((Activity) mContext).getWindow().getDecorView().getWindowToken(), 0);

                    new Timer().schedule(new TimerTask() {
                        @Override
                        public void run() {
                            ((InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(((Activity) mContext).getWindow().getDecorView().getWindowToken(), 0);
                        }
                    }, 333); // 延时0.333秒
                }
            });

            popupWindowPoint.setFocusable(true);
            popupWindowPoint.setOutsideTouchable(true);
            popupWindowPoint.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }

        popupWindowPoint.showAtLocation(anchor, Gravity.START | Gravity.TOP, 0, 0);

        // 启动延时任务，弹出键盘
        new Timer().schedule(new TimerTask() {
            @Override
            public void run() {
                ((InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(lonDu, 0);
            }
        }, 333);
    }

    /**
     * Moves focus to the given field and asks for the keyboard there; the coordinate fields use it
     * to advance to the next entry.
     */
    private void showSoftInputFromWindow(EditText editText) {
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        editText.requestFocus();
        ((InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(editText, 0);
    }

 // 地图缩放等级

	@Override
	protected void addLayout() {
		// Builds the UI on first use, or again after destroyLayout nulled it, and adds it
		// full-size; when already attached it only makes it visible.
		if (!ViewUtil.checkViewAdded(mUiContainer, mNewCloudLayout)) {
			if (mNewCloudLayout == null) {
				initUI();
			}
			ViewGroup.LayoutParams param = new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			mUiContainer.addView(mNewCloudLayout, param);
		} else {
			mNewCloudLayout.setVisibility(View.VISIBLE);
		}
	}

	
	/**
	 * Converts geographic positions to GeoPoints and delegates to the overload below. Overloads
	 * are picked by static type, so an ArrayList<GeoPoint> goes straight to that one.
	 */
	private void zoomToBound(List<MapPos> mPoses) {
		ArrayList<GeoPoint> points = new ArrayList<>();
		for (int i = 0; i < mPoses.size(); i++) {
			points.add(PubDef.MapPos84ToGeoPoint(mPoses.get(i)));
		}
		zoomToBound(points);
	}

	/**
	 * Fits the points into the screen area below the status bar and above the bottom 90 dp,
	 * animating over 0.5 s.
	 */
	private void zoomToBound(ArrayList<GeoPoint> points) {
		MapBounds mapBounds = MapUtil.getMapBounds(m_proj, points);
		ScreenPos pos1 = new ScreenPos(0,
				DensityUtil.getStatusBarHeight(mContext));
		ScreenPos pos2 = new ScreenPos(DensityUtil.getScreenWidth(mContext), DensityUtil.getScreenHeight(mContext) - DensityUtil.dip2px(mContext, 90));
		ScreenBounds screenBounds = new ScreenBounds(pos1, pos2);
		mMapView.moveToFitBounds(mapBounds, screenBounds, false, 0.5f);
	}

	
	

	@Override
	public void backBtnClick() {
		// Tears everything down first, then restores the screen this was opened from: coming from
		// the list hides the bottom bar, coming from the map returns it to STATE_MAP.
		destroyLayout();

		((MainActivity) mContext).showDefaultLayout();

		if (mFromTag == FROM_LIST) {
			((MainActivity) mContext).hideBottomBar();
		} else if (mFromTag == FROM_MAP) {
			((MainActivity) mContext).getMapMgr().setStateShow(MapMgr.STATE_MAP);
		}

		super.backBtnClick();
	}

	/**
	 * Parses text of the form D°M′S″ into decimal degrees; all three marks must be present or
	 * substring throws. 103°25′30.12″ gives 103 + (25 + 30.12/60)/60 = 103.425033. A negative
	 * degree makes the whole value negative; a degree of -0 parses as zero, so the result stays
	 * positive.
	 */
	public double convertToDecimalByString(String s) {
		double degrees = Double.parseDouble(s.substring(0, s.indexOf("°")));
		double minutes = Double.parseDouble(s.substring(s.indexOf("°") + 1,
				s.indexOf("′")));
		double seconds = Double.parseDouble(s.substring(s.indexOf("′") + 1,
				s.indexOf("″")));
		if (degrees < 0) {
			return -(Math.abs(degrees) + ((minutes + seconds / 60) / 60));
		}
		return degrees + ((minutes + seconds / 60) / 60);
	}

	@Override
	public void destroyLayout() {
		// Full teardown: removes the view and all three layers, disables tapping, drops the
		// drawing lists and saved polygons, leaves multi-point mode and sets mNeedAdv back to
		// true. Unlike hiddenLayout, nothing is kept for a later restore. iv_adjust and
		// iv_auto_add_point still refer to the removed views when they are reset.
		if (mNewCloudLayout != null) {
			mUiContainer.removeView(mNewCloudLayout);
			mNewCloudLayout = null;
		}
		if (mNewPolygonOverlay != null) {
			mNewPolygonOverlay.setClickEnabled(false);
			mNewPolygonOverlay = null;
		}
		m_pointList = null;
		m_points = null;
		m_lines = null;
		m_texts_distance = null;
		m_polygon = null;
		m_text = null;		

		iv_adjust.setSelected(false);		
		selectIndex = -1;
		selectPoint = null;
		selectMapPos = null;

		isMultiple = false;

		if (null != m_layerPoint) {
			((MainActivity) mContext).getMapView().getLayers()
					.remove(m_layerPoint);
			m_layerPoint = null;
			m_vdsPoint = null;
		}
		
		if (null != m_layerLine) {
			((MainActivity) mContext).getMapView().getLayers()
					.remove(m_layerLine);
			m_layerLine = null;
			m_vdsLine = null;
		}
		
		if (null != m_layerPolygon) {
			((MainActivity) mContext).getMapView().getLayers()
					.remove(m_layerPolygon);
			m_layerPolygon = null;
			m_vdsPolygon = null;
		}

		if (polygons != null) polygons.clear();

		mNeedAdv = true;

		iv_auto_add_point.setSelected(false);
	}

	@Override
	public void hiddenLayout() {
		// Hides the layout and takes the three layers off the map, but keeps them and all drawing
		// data so showLayoutFromStack can put them back. The current focus and zoom are saved for
		// that restore.
		if (null != mNewCloudLayout) {
			mNewCloudLayout.setVisibility(View.GONE);
		}
		
		iv_adjust.setSelected(false);
		POINTIN = DEFAULT;
		selectIndex = -1;
		selectPoint = null;
		selectMapPos = null;
		
		if (null != m_layerPoint) {
			((MainActivity) mContext).getMapView().getLayers()
					.remove(m_layerPoint);
		}
		
		if (null != m_layerLine) {
			((MainActivity) mContext).getMapView().getLayers()
					.remove(m_layerLine);
		}
		
		if (null != m_layerPolygon) {
			((MainActivity) mContext).getMapView().getLayers()
					.remove(m_layerPolygon);
		}

		mCenterPos = ((MainActivity) mContext).getMapView().getFocusPos();
		mZoomLevel = ((MainActivity) mContext).getMapView().getZoom();
	}

	@Override
	protected boolean isVisible() {
		return mNewCloudLayout != null
				&& mNewCloudLayout.getVisibility() == View.VISIBLE;
	}

	public void setData(int qaType, int type) {
		// Enters a mode. qaType 1 shows the centre marker and focuses the map on the device or the
		// account centre; 3 builds the point layer for multi-point picking; any other value builds
		// all layers for drawing. Each call resets the tip flags, and the layer modes also reset
		// the vertex selection.
		int NCT_QA_STAND = 1; // 测量定点绘制
		int NCT_QA_SWITCH2 = 3;

		mType = qaType;
		mFromTag = type;
		isGoneTipView = false;
		isGoneTipView2 = false;
		isGoneTipView3 = false;

		// 测量定点
		if (qaType == NCT_QA_STAND) {
			operateView.setVisibility(View.GONE);
			iv_adjust.setVisibility(View.GONE);
			pointView.setVisibility(View.VISIBLE);

			if (null == myLocationOverlay) {
				myLocationOverlay = mApp.getMyLocationOverlay();
			}
			GeoPoint locationPoint = null;
			if (null != myLocationOverlay) {
				locationPoint = myLocationOverlay.getCurrentPoint();
			}

			if (null != locationPoint && 0 != locationPoint.getLatitudeE6()
					&& 0 != locationPoint.getLongitudeE6()) {
				long cha = System.currentTimeMillis()
						- myLocationOverlay.getLastFixTime();
				// A fix older than a minute still moves the map there, with a warning.
				if (cha > 60 * 1000l) {
					ToastUtil.showMsg(mContext, "未获取到最新位置，请在开阔处重新定位！");
				}
				((MainActivity) mContext).getMapView().setFocusPos(
						PubDef.getPosOnMapFromGeoPoint(m_proj, locationPoint),
						0.5f);
			} else if (mApp.getMyAccount() != null
					&& mApp.getMyAccount().dCenterLon > 0.0f
					&& mApp.getMyAccount().dCenterLat > 0.0f) {
				// Without a fix, the account's configured centre is used when both values are
				// positive, converted to microdegrees, so 36.5 becomes 36500000.
				int lat = (int) ((mApp.getMyAccount().dCenterLat) * 1E6);
				int lon = (int) ((mApp.getMyAccount().dCenterLon) * 1E6);
				locationPoint = new GeoPoint(lat, lon);
				((MainActivity) mContext).getMapView().setFocusPos(
						PubDef.getPosOnMapFromGeoPoint(m_proj, locationPoint),
						0.5f);
			}
		}
		else if (qaType == NCT_QA_SWITCH2) {
			operateView.setVisibility(View.VISIBLE);
			iv_adjust.setVisibility(View.VISIBLE);
			pointView.setVisibility(View.GONE);

			iv_adjust.setVisibility(View.VISIBLE);
			iv_adjust.setSelected(false);		
			POINTIN = DEFAULT;
			selectIndex = -1;
			selectPoint = null;
			selectMapPos = null;

			initGeometryStyle();
			initPointLayer();
		}
		else {
			operateView.setVisibility(View.VISIBLE);
			iv_adjust.setVisibility(View.VISIBLE);
			pointView.setVisibility(View.GONE);
			iv_adjust.setVisibility(View.VISIBLE);
			iv_adjust.setSelected(false);		
			POINTIN = DEFAULT;
			selectIndex = -1;
			selectPoint = null;
			selectMapPos = null;

			initGeometryStyle();
			initLayer();
		}
	}

 // wkt字符串

	public void setData(String wkt, int tag) {
		// Opens drawing mode pre-filled with an outline. The WKT is converted to WKB and read with
		// JTS, and its points are replayed through clickMap, so the usual overlap and shape checks
		// apply.
		mType = TYPE_POLYGON;
		mFromTag = tag;
		mShapeWkt = wkt;
		isGoneTipView = false;
		isGoneTipView2 = false;
		isGoneTipView3 = false;

		tv_tip.setText(mContext.getResources().getString(
				R.string.tip_cloud_query_switch_point));

		operateView.setVisibility(View.VISIBLE);
		pointView.setVisibility(View.GONE);
		iv_stand_point.setVisibility(View.GONE);
		tipView2.setVisibility(View.VISIBLE);
		iv_input_coord_group.setVisibility(View.VISIBLE);
		iv_adjust.setVisibility(View.VISIBLE);
		iv_adjust.setSelected(false);		
		POINTIN = DEFAULT;
		selectIndex = -1;
		selectPoint = null;
		selectMapPos = null;

		initGeometryStyle();
		initLayer();

		if (TextUtils.isEmpty(mShapeWkt)) {
			ToastUtil.showMsg(mContext, "边界为空，请重新绘制！");
		} else {
			byte[] wbk = GeometryUtil.getWkbFromWkt(mShapeWkt);
			WKBReader wkbReader = new WKBReader();
			Geometry geometry;
			try {
				geometry = wkbReader.read(wbk);
			} catch (Exception e) {
				ToastUtil.showMsgInCenterLong(mContext, "加载多边形失败：" + e.toString());
				return;
			}
			ArrayList<GeoPoint> points = MapUtil.getGeoPointList(geometry);
			if (points != null && points.size() != 0) {
				// The last point is skipped because the ring repeats its first point: A, B, C, A
				// replays A, B and C.
				for (int i = 0; i < points.size() - 1; i++) {
					MapPos mPos = PubDef.GeoPointToMapPos84(points.get(i));
					clickMap(mPos);
				}
			}
			// The same closing point is removed before zooming, and the zoom runs 1000 ms later.
			if (CollectionUtil.isNotEmpty(points)) {
				points.remove(points.size() - 1);
				new Timer().schedule(new TimerTask() {
					@Override
					public void run() {
						zoomToBound(points);
					}
				}, 1000);
			}
		}
	}

	@Override
	public void showLayout() {
		super.showLayout();
		addLayout();

		((MainActivity) mContext).setLayoutVisibility(false, false, false, false, false, false, true, false, false, false);
		((MainActivity) mContext).hideLocButton();
		((MainActivity) mContext).hideSobotButton();
	}

	@Override
	public void showLayoutFromStack() {
		// Returning from another screen: re-attaches the layout and the kept point and line
		// layers. In multi-point mode nearby parcels are reloaded and a new point layer is made;
		// otherwise the polygon layer is re-added and initLayer creates new layers and lists. The
		// saved view is restored without animation.
		addLayout();

		((MainActivity) mContext).setLayoutVisibility(false, false, false, false, false, false, true, false, false, false);
		((MainActivity) mContext).hideLocButton();
		((MainActivity) mContext).hideSobotButton();
		
		if (null != m_layerPoint) {
			((MainActivity) mContext).getMapView().getLayers()
					.add(m_layerPoint);
		}
		
		if (null != m_layerLine) {
			((MainActivity) mContext).getMapView().getLayers()
					.add(m_layerLine);
		}
		
		if (isMultiple) {
			getNetPolygons();
			initPointLayer();
		} else {
			if (null != m_layerPolygon) {
				((MainActivity) mContext).getMapView().getLayers()
						.add(m_layerPolygon);
			}

			initLayer();
		}

		if (mCenterPos != null) {
			((MainActivity) mContext).getMapView().setFocusPos(mCenterPos, 0);

			((MainActivity) mContext).getMapView().setZoom(mZoomLevel, 0);
		}
	}

	private void showVideoTipsPopView(View anchor) {
		// The first call builds a full-screen popup that plays the multi-polygon tip video from
		// PubDef.APP_PATH, with Glide drawing a frame of it as the thumbnail; later calls reopen
		// it and restart from the beginning. The close button turns the tip off for good, and
		// dismissing turns it off too once the video has played to the end.
		if (popupWindowTips == null) {
			popViewTips = LayoutInflater.from(mContext).inflate(
					R.layout.layout_video_tip, null);
			videoView = (NiceVideoPlayer) popViewTips.findViewById(R.id.nice_video_player);
			TextView tv_close = (TextView) popViewTips
					.findViewById(R.id.tv_close);
			TextView tv_restart = (TextView) popViewTips
					.findViewById(R.id.tv_restart);

			TxVideoPlayerController controller = new TxVideoPlayerController(
					mContext);
			controller.setTitle("");
			Glide.with(mContext)
					.asBitmap()
					.load(PubDef.APP_PATH + "/multipolygon_tip2.mp4")
					.apply(new RequestOptions()
							.placeholder(R.drawable.default_pic)
							.diskCacheStrategy(DiskCacheStrategy.RESOURCE)
							.centerInside()).into(controller.imageView());
			videoView.setController(controller);
			videoView.setUp(mApp, PubDef.APP_PATH + "/multipolygon_tip2.mp4",
					null);
			tv_close.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					SharedPrefrencesUtil.saveData(mContext, "user",
							"is_video_tip", false);

					popupWindowTips.dismiss();
				}
			});
			tv_restart.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					videoView.seekTo(0);
					videoView.restart();
				}
			});
			popupWindowTips = new PopupWindow(popViewTips, -1, -1, true);
			popupWindowTips.setOnDismissListener(new PopupWindow.OnDismissListener() {

				@Override
				public void onDismiss() {
					if (videoView.isCompleted()) {
						SharedPrefrencesUtil.saveData(mContext, "user",
								"is_video_tip", false);
					}
				}
			});
			popupWindowTips.setFocusable(true);
			popupWindowTips.setOutsideTouchable(true);
			popupWindowTips
					.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
			popupWindowTips.showAtLocation(anchor, Gravity.TOP | Gravity.START,
					0, 0);
			videoView.start();
		} else {
			popupWindowTips.showAtLocation(anchor, Gravity.TOP | Gravity.START,
					0, 0);
			videoView.seekTo(0);
			videoView.restart();
		}
	}

	/**
	 * One saved outline: its positions and every map element drawn for it, plus a delete marker.
	 * xs, ys and the JTS polygon are computed once in the constructor and used by clickMap's
	 * overlap tests. The outer class replaces fillPolygon, text, lines, distanceTexts and points
	 * directly when it redraws.
	 */
	class CloudPolygon {
		private String key;
		private Polygon fillPolygon;
		private List<Line> lines;
		private List<Text> distanceTexts;
		private List<Point> points;
		private Text text;
		private List<MapPos> positions;
		/**
		 * Separate coordinate lists in the form MultiPolygonCheackUtil.PositionPnpoly takes.
		 */
		private List<Double> xs = new ArrayList<>();
		private List<Double> ys = new ArrayList<>();
		private com.vividsolutions.jts.geom.Polygon wktPolygon;
		private Marker marker;

		public CloudPolygon(String key, Polygon fillPolygon, List<Line> lines,
							List<Text> distanceTexts, List<Point> points, Text text,
							List<MapPos> positions,
							Marker marker) {
			this.key = key;
			this.fillPolygon = fillPolygon;
			this.lines = lines;
			this.distanceTexts = distanceTexts;
			this.points = points;
			this.text = text;
			// The list is stored, not copied; movePoint edits it in place.
			this.positions = positions;
			this.marker = marker;
			for (MapPos pos : positions) {
				this.xs.add(pos.getX());
				this.ys.add(pos.getY());
			}
			// Uses the outer getWktPolygonByPos, so positions must hold at least three points.
			this.wktPolygon = getWktPolygonByPos(positions);
		}

		public Text getText2() {
			return text;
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
		
		public Polygon getFillPolygon() {
			return fillPolygon;
		}

		public List<MapPos> getPositions() {
			return positions;
		}

		public List<Double> getXs() {
			return xs;
		}

		public List<Double> getYs() {
			return ys;
		}

		public List<Text> getDistanceTexts() {
			return distanceTexts;
		}

		public com.vividsolutions.jts.geom.Polygon getWktPolygon() {
			return wktPolygon;
		}
	}

	/**
	 * Deletes a saved polygon when an element carrying its ID metadata is clicked, removing every
	 * element of it from the sources and its entry from the map. Clicks are ignored while a vertex
	 * is selected for adjustment.
	 */
	private class PolygonClickListener extends VectorElementEventListener {
		@Override
		public boolean onVectorElementClicked(VectorElementClickInfo clickInfo) {
			// Returning false leaves the click unhandled here.
			if (POINTIN != DEFAULT)
				return false;

			VectorElement vectorElement = clickInfo.getVectorElement();

			String key = vectorElement.getMetaDataElement("ID").getString();
			if (polygons == null) {
				return false;
			}
			CloudPolygon cloudPolygon = polygons.get(key);

			if (cloudPolygon != null) {
				m_vdsPolygon.remove(cloudPolygon.getMarker());
				m_vdsPolygon.remove(cloudPolygon.getFillPolygon());
				m_vdsPolygon.remove(cloudPolygon.getText2());

				for (Line line : cloudPolygon.getLines()) {
					m_vdsLine.remove(line);
				}
				
				for (Text distanceText: cloudPolygon.getDistanceTexts()) {
					m_vdsLine.remove(distanceText);
				}
				
				for (Point point : cloudPolygon.getPoints()) {
					m_vdsPoint.remove(point);
				}
				
			} else {
				return false;
			}

			polygons.remove(key);
			
			// true marks the click as handled.
			return true;
		}
	}
}
