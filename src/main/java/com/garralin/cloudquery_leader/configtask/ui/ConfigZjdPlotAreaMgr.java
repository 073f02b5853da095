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
import com.garralin.cloudquery_leader.BaseLayout;
import com.garralin.cloudquery_leader.MgrRegistry;
import com.garralin.cloudquery_leader.MainActivity;
import com.garralin.cloudquery_leader.app.PubDef;
import com.garralin.cloudquery_leader.app.UserDbManager;
import com.garralin.cloudquery_leader.cloud.bean.CloudService;
import com.garralin.cloudquery_leader.cloud.db.CloudDbManager;
import com.garralin.cloudquery_leader.configtask.db.ConfigTaskDataManager;
import com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskInfo;
import com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskTuban;
import com.garralin.cloudquery_leader.gallery.bean.Media;
import com.garralin.cloudquery_leader.util.ConnectUtil;
import com.garralin.cloudquery_leader.util.GCJ02Util;
import com.garralin.cloudquery_leader.util.PointUtil;
import com.garralin.cloudquery_leader.util.ThreadUtil;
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

import app.dialog.MeasurePopup;
import app.dialog.SuccessDialog;
import io.reactivex.functions.Consumer;
import app.base64.MissionUtil;
import app.location2.LocationOverlay;
import map.tools.TapDetector;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import android.util.Log;
import com.garralin.cloudquery_leader.cloud.bean.CloudMod;
import com.garralin.cloudquery_leader.cloud.bean.Constant;
import com.garralin.cloudquery_leader.cloud.util.CloudUtil;
import com.garralin.cloudquery_leader.configtask.db.bean.TaskField;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.MapUtil;
import com.garralin.cloudquery_leader.util.PhoneUtil;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.io.ParseException;
import com.vividsolutions.jts.io.WKBWriter;
import com.vividsolutions.jts.io.WKTReader;
import garralin.tdtlibrary.util.GeoPoint;
import java.math.BigDecimal;
import java.util.Date;
import java.util.UUID;
import com.garralin.cloudquery_leader.cloud.bean.CloudAnalyzeMode;
import com.garralin.cloudquery_leader.cloud.util.MultiPolygonCheackUtil;
import com.garralin.cloudquery_leader.util.DensityUtil;
import com.garralin.cloudquery_leader.util.LogUtils;
import com.garralin.cloudquery_leader.util.StringUtil;
import com.garralin.mobile.graphics.Color;
import com.garralin.mobile.styles.TextStyleBuilder;
import com.garralin.mobile.vectorelements.VectorElement;
import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.GeometryFactory;
import com.vividsolutions.jts.geom.LineString;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.json.JSONException;
import org.json.JSONObject;
import android.text.TextUtils;
import android.view.MotionEvent;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.core.content.ContextCompat;
import com.garralin.cloudquery_leader.util.GeometryUtil;
import com.garralin.cloudquery_leader.view.CoordinateInputFragment;
import com.garralin.mobile.layers.VectorElementEventListener;
import com.garralin.mobile.ui.VectorElementClickInfo;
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
import java.util.Iterator;
import android.content.IntentFilter;
import android.os.Build;
import com.garralin.mobile.core.Variant;
import com.vividsolutions.jts.geom.MultiPolygon;
import java.util.Hashtable;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import com.alibaba.fastjson.JSON;
import com.garralin.cloudquery_leader.MediaPicViewActivity;
import com.garralin.cloudquery_leader.configtask.db.bean.JZDMeasuerBean;
import com.garralin.cloudquery_leader.configtask.db.bean.KZInfoBean;
import com.garralin.cloudquery_leader.util.RxJavaUtil;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import android.Manifest;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import help.PicSourceDialog;
import com.garralin.cloudquery_leader.app.SurveyApp;
import com.garralin.cloudquery_leader.configtask.camera.ConfigTaskSelfCameraActivity;
import com.garralin.cloudquery_leader.gallery.quicksnap.SnapDetailMgr;
import com.garralin.cloudquery_leader.permission.annotation.Permission;
import com.garralin.cloudquery_leader.permission.annotation.PermissionCancel;
import com.garralin.cloudquery_leader.util.FileUtil;
import com.garralin.cloudquery_leader.util.ImgCompressUtil;
import com.garralin.cloudquery_leader.util.ViewUtil;
import com.garralin.mobile.core.MapBounds;
import com.garralin.mobile.core.ScreenBounds;
import com.garralin.mobile.core.ScreenPos;
import java.io.File;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;
import com.garralin.cloudquery_leader.configtask.db.ConfigTaskDataManagerFactory;
import com.garralin.cloudquery_leader.photopicker.PhotoPickerActivity;

/**
 * A BaseLayout page, so the page stack behind mUiMgr drives it through addLayout, showLayout,
 * showLayoutFromStack, hiddenLayout and destroyLayout; most drawing state lives in fields shared
 * by the click handlers, the worker-thread callbacks and the UI-thread continuations below.
 */
public class ConfigZjdPlotAreaMgr extends BaseLayout {
	public static final int FROM_MAP = 1;
	public static final int FROM_LIST = 2;
	/**
	 * Request codes passed to MainActivity.startActivityForResult: PHOTO_PIC_CODE by select() for
	 * the photo picker and PHOTO_PREVIEW_CODE by the onShowImgs preview in showInfoPop.
	 */
	public static final int PHOTO_PIC_CODE = 1112;
	public static final int PHOTO_PREVIEW_CODE = 1113;
	/**
	 * Keys of tuBanKeyValue; most methods below use the same text as string literals rather than
	 * these constants, so a key must be changed in both places at once.
	 */
	private static final String F_ID = "f_id";
	private static final String F_STATUS = "f_status";
	private static final String F_LON = "f_lon";
	private static final String F_LAT = "f_lat";
	private static final String F_REQUESTID = "f_requestid";
	private static final String F_SHAPE = "f_shape";
	private static final String F_SHAPE1 = "f_shape1";
	private static final String F_ZDKZXX = "f_zdkzxx";
	/**
	 * Used by takeCamera both as the "request_code" extra and as the activity request code.
	 */
	public static final int TAKE_MEDIO_CODE = 10003;

	private View confirmGroup;
	private View ly_view_move;
	private View backGroup;
	private Button plot_area_back_step;
	private Button plot_area_next_step;
    private ImageView map_iv_locate_work_area;
	private ImageView iv_switch_point;
	private ImageView iv_adjust;
	private ImageView iv_move_top;
	private ImageView iv_move_bottom;
	private ImageView iv_move_left;
	private ImageView iv_move_right;
	private ImageView iv_move_close;
	private ImageView iv_input_coord_group;
	private ImageView plotAreaIvLayer;
	private LinearLayout plotAreaOperate;
	/**
	 * Package-private so the rewrite choice of the distance dialog in addPlotAreaWKT can trigger
	 * its click handler, which calls clear().
	 */
	ImageView plotAreaIvClear;
    private ImageView plotAreaIvOk;
    private ImageView plotAreaIvMultipolygon;
    private ImageView plotAreaIvRevoke;
    private ImageView plotAreaBack;

    public static final int TYPE_POINT = 1; //画单点图斑
    public static final int TYPE_POLYGON = 2; //画多边形图斑
    /**
     * Selects how finishAndSendCloud builds its vertex list: TYPE_POLYGON uses the drawn ring,
     * TYPE_POINT builds a circle around the map focus; setData(int) changes it.
     */
    private int mType = TYPE_POLYGON;

	private Button plotAreaFinishBtn;
	private EditText et_group;
	private View plotAreaTip2;
	private TextView plotAreaTipTv;
	private TextView plotAreaTipTv2;
	private ImageView plotAreaTipCloseIv;
	private ImageView plotAreaTipCloseIv2;
    private ImageView new_plot_point_center_iv;
    /**
     * Receives single-click positions, already converted to the 84 system, from the map event
     * listener set in initLayer; its listener is swapped between clickMap and a no-op when adjust
     * mode starts and ends, and destroyLayout disables and drops it.
     */
    private TapDetector mNewPolygonOverlay = null;
	/**
	 * One data source and layer per element kind: m_vdsPoint holds vertex points, m_vdsLine holds
	 * edges plus both edge-length and vertex-number texts, m_vdsPolygon holds fills, area labels
	 * and delete markers, and m_vdsCenter holds the step-1 location marker.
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
	 * Vertices of the ring being drawn, in the 84 system that getPosOnMapFrom84 converts to map
	 * positions; entry i matches m_points entry i and m_tps entry i, and revoke, movePoint and the
	 * adjust listener rely on that matching.
	 */
	private ArrayList<MapPos> m_pointList = null;
	/**
	 * Edges and their length labels for the current ring; once it has three or more vertices the
	 * last entry of each is the closing edge from the first to the last vertex, which clickMap and
	 * revoke remove and re-add as vertices change.
	 */
	private ArrayList<Line> m_lines = null;
	private ArrayList<Text> m_texts = null;
	/**
	 * Vertex number labels "T1", "T2" and so on, one per accepted vertex.
	 */
	private ArrayList<Text> m_tps = null;
	private ArrayList<Point> m_points = null;
	/**
	 * Fill and area label of the current ring, rebuilt whenever it has at least three vertices.
	 */
	private Polygon m_polygon = null;
	private Text m_text = null;
    private Marker centerMarker = null;
    /**
     * Step-1 location accepted by checkCenterPointInWorkArea; getText and getTextPoint also read
     * it to pick the side on which labels are anchored.
     */
    private MapPos centerPos = null;
    /**
     * Map focus and zoom saved by hiddenLayout and restored by showLayoutFromStack.
     */
    private MapPos mCenterPos;
    private float mZoomLevel;
	private Projection m_proj;
	private MapView mMapView;
	/**
	 * Written from worker threads by the cloud-query calls and read afterwards, by mHandler or by
	 * the same thread.
	 */
	private boolean m_bResult = false;// 请求结果
	private MeasurePopup infoPop;
	private LocationOverlay myLocationOverlay;
	private ViewGroup mPlotAreaLayout;
	/**
	 * Out-parameter shared by the database, survey-logic and lookup calls to receive error text,
	 * which the toasts then show.
	 */
	StringBuffer strErr = new StringBuffer();
	/**
	 * Filled by addNewCloudQuery with the area code, location name and server-side id of the query
	 * just registered; each registered CloudService copies them before the next call overwrites
	 * them.
	 */
	private StringBuffer strCloudAreaCode = new StringBuffer();// 获取行政区代码
	private StringBuffer strLocationName = new StringBuffer();//所选位置文字编号
	private StringBuffer returnId = new StringBuffer();
	/**
	 * Index of the selected vertex in m_pointList or in the selected PlotPolygon, or -1 when
	 * nothing is selected.
	 */
	private int selectIndex = -1;// 模式为修改结点时，记录已经选择到的点的下标
	private PointStyle selectPointStyle;
	/**
	 * Tells where the selected vertex lives: POINT_IN_POINTLIST for the current ring,
	 * POINT_IN_POLYGONS for polygons.get(polygonKey), DEFAULT for no selection; PlotRemoveListener
	 * ignores delete clicks unless it is DEFAULT.
	 */
	private int POINTIN = DEFAULT;
	ProgressDialog mProgressDialog;
	/**
	 * 1 labels areas in square metres; any other value divides by 666.66 and labels in mu.
	 */
	private int areaUnit = 1;// 1 平方米，否则为亩
	/**
	 * Current step: 1 locate, 2 draw, 3 info popup; needStep is the last step, on which the flow
	 * ends through stepFinish instead of advancing.
	 */
	private int step = 1;
	private int who;
	private int mFromTag;//标识是从图斑列表还是地图进行修图斑
	private final int SIZE10M;

	ConfigTaskDataManager dataManager;
	ConfigTaskInfo taskInfo;
	private ConfigTaskTuban configTaskTuban;
	Map<String, String> tuBanKeyValue = new HashMap<>();

	/**
	 * Finished rings keyed by a random UUID that savePolygon also stores as "ID" metadata on the
	 * ring's delete marker; created lazily as a Hashtable, so its iteration order carries no
	 * meaning.
	 */
	private Map<String, PlotPolygon> polygons;
    private PointStyle pointStyle;
    private LineStyle lineStyle;
    private TextStyle textStyle;
    /**
     * Style of the most recently added vertex, so the newest point is drawn differently from the
     * rest.
     */
    private PointStyle lastPointStyle;
    private PolygonStyle polygonStyle;

    private static final int REQUEST_CLOUD_NEW = 1;
    private static final int REQUEST_ADV_CLOUD_NEW = 2;

    /**
     * Key in polygons, map position and drawn Point of the vertex currently selected in adjust
     * mode; all three are reset together with selectIndex.
     */
    private String polygonKey;
    private MapPos selectMapPos;//记录选择的点在地图上的位置
    private Point selectPoint;//当前选择的点对象

    private View popViewGroup;
    private PopupWindow popupWindowGroup;

    /**
     * Query descriptors built from the app's cloud node list by the submission methods and read
     * again on the UI thread after the worker finishes.
     */
    private List<CloudService> cloudServices;

	private int needStep;
	private boolean hasZs;
	/**
	 * Set by clickMap when the tapped vertex falls inside or would overlap a finished ring, and
	 * isIllegal when it would make the current chain self-intersect; the coordinate-input handler
	 * reads both after feeding points.
	 */
	private boolean isCover;
	/**
	 * When true the outline is read from and written to f_shape1 instead of f_shape.
	 */
	private boolean isShape1;
	private boolean isGoneTipView;//控制图斑顶部的提示框是否显示【第一步】
    private boolean isGoneTipView2;//控制第二步提示框是否显示
	private boolean isIllegal;//是否进入非法图斑界
	private boolean isSuccess;//是否提交成功
	private CardView plotAreaTip;
	private View plotAreaTipStep2Tv;

    /**
     * Forwards "com.leader.sign_result" broadcasts to the open MeasurePopup; registered by
     * registReciver and unregistered by destroyLayout.
     */
    class SignResultReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent i) {
            if (i == null) {
                return;
            }
            // An intent without a REQUESTCODE extra reads as -1 and is dropped before reaching the
            // popup.
            int requestCode = i.getIntExtra("REQUESTCODE", -1);
            String sign = i.getStringExtra("sign");
            if (requestCode == -1) {
                return;
            }
            if (infoPop != null) {
                infoPop.onSignResult(requestCode, sign);
            }
        }
    }
    private SignResultReceiver signResultReciver;

    /**
     * The context must be a MainActivity, since it is cast here for the map view and projection
     * and again by many methods below.
     */
    public ConfigZjdPlotAreaMgr(Context context, ViewGroup group, MgrRegistry layerStackManager) {
        super(context, group, layerStackManager);
        SIZE10M = 10485760;
        MainActivity activity = (MainActivity) context;
        mMapView = activity.getMapView();
        m_proj = activity.getBaseProjection2();
    }

    /**
     * Accepts the current ring only with at least three vertices that pass MissionUtil's
     * from-start intersection check, showing a centred toast otherwise; used before savePolygon.
     */
    private boolean checkIsPolygon() {
        if (m_pointList.size() < 3) {
            ToastUtil.showMsgInCenterLong(mContext, "绘制多边形至少需要三个点");
            return false;
        } else {
            if (!MissionUtil.isNonIntersectingFromStart(m_pointList)){
                ToastUtil.showMsgInCenterLong(mContext, "绘制的多边形不合法");
                return false;
            } else {
                return true;
            }
        }
    }

    /**
     * Validates the current ring in polygon mode, then warns when any photo of the record lies at
     * least 1000 m from the ring's centre before saving through saveWKT; in point mode the empty
     * list goes straight on.
     */
    private void addPlotAreaWKT() {
        ArrayList<MapPos> pointList = new ArrayList<>();
        if (mType == TYPE_POLYGON) {
            pointList = m_pointList;
            if (pointList.size() < 3) {
                ToastUtil.showMsg(mContext, "绘制多边形至少需要三个点");
                return;
            }
            if (!MissionUtil.isNonIntersectingFromStart(m_pointList)){
                ToastUtil.showMsg(mContext, "绘制的多边形不合法");
                return;
            }
        }
        final ArrayList<MapPos> finalPointList = pointList;
        // This local shadows the centerPos field and is used only for the distance test.
        MapPos centerPos = PointUtil.getCenterPosWgs84(m_proj, pointList);
        // null here means the media query failed, which is told apart from an empty result further
        // down.
        List<Media> mediaList = dataManager.selectMediasByGalleryId(tuBanKeyValue.get(F_ID), strErr);
        if (mediaList != null && mediaList.size() != 0) {
            boolean isGreaterDistance = false;//大于等于1000米，添加的电子图斑距离拍的图片超过1000米
            for (Media media : mediaList) {
                // Only media of type 1 take part in the distance test; pickPhoto stores picked
                // photos with that type.
                if (media.getType() != 1) {
                    continue;
                }
                MapPos mediaCenterPos = new MapPos(media.getLon(), media.getLat());
                // Example: a ring centred 1200 m from one photo sets the flag, and the first such
                // photo is enough to stop the scan.
                if (Spatialcalculate.toMeters(PubDef.MapPos84ToGeoPoint(centerPos),
                        PubDef.MapPos84ToGeoPoint(mediaCenterPos)) >= 1000) {
                    isGreaterDistance = true;
                    break;
                }
            }
            // onOk keeps the far drawing and saves it; onReWrite clicks the clear button, which
            // runs clear() and drops the whole drawing.
            if (isGreaterDistance) {
                showDialog(new onCheckListener() {
                    @Override
                    public void onOk() {
                        saveWKT(finalPointList);
                    }

                    @Override
                    public void onReWrite() {
                        if (plotAreaIvClear != null) {
                            plotAreaIvClear.callOnClick();
                        }
                    }
                });
            } else {
                saveWKT(pointList);
            }
        } else {
            // A failed query still saves the ring after showing the error text, while an empty
            // result saves silently.
            if (mediaList == null) {
                Toast.makeText(mContext, strErr.toString(), Toast.LENGTH_SHORT).show();
            }
            saveWKT(pointList);
        }
    }

	/**
	 * Values for POINTIN; they only need to differ from each other.
	 */
	private static int POINT_IN_POLYGONS = 111;
	private static int POINT_IN_POINTLIST = 112;
	private static int DEFAULT = 113;//点不在任何地方

	// 行政区划代码生成
	StringBuffer xzqdmBuf = new StringBuffer();
	/**
	 * Administrative code, name and village code buffers filled by checkXzqdmByLocation and
	 * getVillageCode on worker threads and later handed to the detail page by refreshShape,
	 * stepFinish and saveWKT.
	 */
	StringBuffer xzqmcBuf = new StringBuffer();
	StringBuffer xzqdmSysBuf = new StringBuffer();

	/**
	 * Created during construction, so it runs on the thread that built the page; it handles only
	 * REQUEST_CLOUD_NEW, and initClick also uses it to post a delayed toast.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			// On success shows a SuccessDialog, stores the CloudService carried in msg.obj with
			// region name, region code and state 0, broadcasts "basic.cloud.add" and closes the
			// page; on failure shows strErr.
			if (msg.what == REQUEST_CLOUD_NEW) {
				mProgressDialog.dismiss();
				if (m_bResult) {
					final SuccessDialog dialog = new SuccessDialog(mContext);
					dialog.setCancelable(false);
					dialog.setCanceledOnTouchOutside(false);
					dialog.show();
					// Closes the success dialog 2000 ms later on the main thread without blocking
					// the rest of the handler, so the page closes while the dialog is still
					// visible.
					Observable.timer(2000L, TimeUnit.MILLISECONDS)
							.observeOn(AndroidSchedulers.mainThread())
							.subscribe(new Consumer<Long>() {
								@Override
								public void accept(Long aLong) throws Exception {
									dialog.dismiss();
								}
							});
					// The sender must put a CloudService in msg.obj; strCloudAreaCode must already
					// hold the code filled by the preceding query call.
					CloudService cloudService = (CloudService) msg.obj;
					PubDef.CountyInfo info = new PubDef.CountyInfo();
					if (UserDbManager.getInstance(mContext).getCountyNameByCode(strCloudAreaCode.toString(), info, strErr)) {
						cloudService.regionName = info.name;// 获取行政区名称
					}
					cloudService.regionCode = strCloudAreaCode.toString();
					cloudService.state = 0;
					if (!CloudDbManager.getInstance(mContext).addNewCloudToDb(cloudService, strErr)) {
						ToastUtil.showMsg(mContext,
								"将新增云查询写入数据库失败！---" + String.valueOf(strErr));
					}
					// Sent even when writing to the database failed, so listeners refresh in both
					// cases.
					mContext.sendBroadcast(new Intent("basic.cloud.add"));
					backBtnClick();
				} else {
					mProgressDialog.dismiss();
					ToastUtil.showMsg(mContext, "新增云查询请求失败：" + String.valueOf(strErr), 4000);
				}
			}
		}
	};
	/**
	 * Sum of estimated query times added by newAddAdvCloudInfo; it is never reset in this class.
	 */
	private int mNeedQueryTime = 0;

	/**
	 * Callback of showDialog: onOk continues with the far drawing, onReWrite discards it.
	 */
	public static interface onCheckListener {
		public void onOk();

		public void onReWrite();
	}

    /**
     * Places the current ring's area label at the plain mean of its vertices; with areaUnit 1 it
     * shows square metres with two decimals, otherwise the area divided by 666.66 with one
     * decimal, so 1333.32 square metres reads "2.0亩"; callers run it only with three or more
     * vertices, which also keeps the division away from zero.
     */
    private void addTextOverlay() {
        double pointSumX = 0;
        double pointSumY = 0;
        for (MapPos p : m_pointList) {
            pointSumX += p.getX();
            pointSumY += p.getY();
        }
        NumberFormat areaTwo = new DecimalFormat("##0.0");
        NumberFormat areaFour = new DecimalFormat("##0.00");
        // The mean is taken in 84 coordinates and converted only once, so the label sits at the
        // vertex average rather than at the polygon's true centroid.
        m_text = new Text(PubDef.getPosOnMapFrom84(m_proj, new MapPos(pointSumX
                / m_pointList.size(), pointSumY / m_pointList.size())),
                textStyle, areaUnit == 1 ? (areaFour.format(Spatialcalculate
                .toAreaMapPos(m_pointList)) + "平方米"): (areaTwo.format(Spatialcalculate
                .toAreaMapPos(m_pointList) / 666.66) + "亩"));
        m_vdsPolygon.add(m_text);
    }

    /**
     * 添加多边形图斑的删除按钮
     */
    private Marker addPolygonDeleteIv() {
        // Builds the delete marker for the current ring at the vertex mean, with the y sum raised
        // by 0.000001 before dividing, so for four vertices the marker sits 0.00000025 above the
        // area label; savePolygon calls it before clearing m_pointList, whose vertices it reads.
        double pointSumX = 0;
        double pointSumY = 0;
        for (MapPos p : m_pointList) {
            pointSumX += p.getX();
            pointSumY += p.getY();
        }
        MarkerStyleBuilder markerStyleCreator = new MarkerStyleBuilder();
        markerStyleCreator.setBitmap(PubDef.resIdToGwBitmap(mContext, R.drawable.close_multi_icon));
        markerStyleCreator.setScaleWithDPI(true);
        markerStyleCreator.setSize(20f);
        // The marker carries no metadata yet; savePolygon adds the "ID" that PlotRemoveListener
        // reads.
        MapPos posOnMapFrom84 = PubDef.getPosOnMapFrom84(m_proj, new MapPos(pointSumX
                / m_pointList.size(), (pointSumY + 0.000001) / m_pointList.size()));
        MarkerStyle style = markerStyleCreator.buildStyle();
        return new Marker(posOnMapFrom84, style);
    }

    /**
     * Redraws the last vertex in lastPointStyle by removing its Point and inserting a new one at
     * the same index; m_points and m_pointList must have the same length, since the same index
     * reads both.
     */
    private void changeNormalPointToLast() {
        if (m_points == null || m_points.size() <= 0) {
            return;
        }
        if (m_pointList == null || m_pointList.size() <= 0) {
            return;
        }
        int lastIndex = m_points.size() - 1;
        //找到最后一个点并移除
        Point lastPoint = m_points.get(lastIndex);
        MapPos lastMapPos = m_pointList.get(lastIndex);
        Point point = new Point(PubDef.getPosOnMapFrom84(m_proj, lastMapPos), lastPointStyle);
        m_vdsPoint.remove(lastPoint);
        m_points.remove(lastIndex);
        m_vdsPoint.add(point);
        m_points.add(lastIndex, point);
    }

    /**
     * Reverse of changeNormalPointToLast: clickMap calls it before appending a vertex so the
     * previous last point drops back to the normal style.
     */
    private void changeLastPointToNormal() {
        if (m_points == null || m_points.size() <= 0) {
            return;
        }
        if (m_pointList == null || m_pointList.size() <= 0) {
            return;
        }
        int lastIndex = m_points.size() - 1;
        //找到最后一个点并移除
        Point lastPoint = m_points.get(lastIndex);
        MapPos lastMapPos = m_pointList.get(lastIndex);
        Point point = new Point(PubDef.getPosOnMapFrom84(m_proj, lastMapPos), pointStyle);
        m_vdsPoint.remove(lastPoint);
        m_points.remove(lastIndex);
        m_vdsPoint.add(point);
        m_points.add(lastIndex, point);
    }

	/**
	 * Step-1 check: requires online login and a network, converts the map focus to the 84 system,
	 * and on a worker thread asks the survey logic whether that point lies in the task's work area
	 * before looking up the village code.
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
		// The focus is read once on the calling thread, so later map movement does not change the
		// checked point.
		MapPos centerPosOnScreen = mMapView.getFocusPos();
		centerPos = PubDef.getPos84FromPosOnMap(m_proj, centerPosOnScreen);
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
				MapPos p;
				// With is_gcj02 set, the positions on the map are gcj02, so the point is converted
				// to GPS84 for the server calls while centerPos keeps the map-system value for
				// drawing.
				if (mApp.is_gcj02) {
					p = GCJ02Util.gcj02ToGps84(centerPos);
				} else {
					p = centerPos;
				}

				// Fills xzqdmBuf and xzqmcBuf for task f_bizid; getVillageCode runs only after it
				// succeeds, so bSuccess means both calls passed.
				boolean bSuccess = mApp
						.getSurveyLogic()
						.checkXzqdmByLocation(xzqdmBuf, xzqmcBuf, taskInfo.f_bizid,
								p.getX(), p.getY(), strErr);

				if (bSuccess) {
					bSuccess = mApp.getSurveyLogic().getVillageCode(xzqdmSysBuf, p.getX(), p.getY(), strErr);
				}

				// Both finals hold the same combined result; the UI-thread block tests them
				// together.
				final boolean finalXzqdmResult = bSuccess;
				final boolean finalGetVillageResult = bSuccess;
				ThreadUtil.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (mProgressDialog != null && mProgressDialog.isShowing()) {
							mProgressDialog.dismiss();
						}
						// A null source means destroyLayout ran while the check was in flight, so
						// nothing is drawn or stored.
						if (m_vdsCenter == null) {
							return;
						}
						if (finalXzqdmResult && finalGetVillageResult) {
							centerMarker = new Marker(
									PubDef.getPosOnMapFrom84(m_proj, centerPos),
									getCenterMSB().buildStyle());
							m_vdsCenter.add(centerMarker);
							// F_LON and F_LAT are always stored as GPS84 text, converting
							// centerPos first when the map is in gcj02.
							if (mApp.is_gcj02){
								MapPos gcj02ToGps84 = GCJ02Util.gcj02ToGps84(centerPos);
								tuBanKeyValue.put(F_LON,String.valueOf(gcj02ToGps84.getX()));
								tuBanKeyValue.put(F_LAT, String.valueOf(gcj02ToGps84.getY()));
							} else {
								tuBanKeyValue.put(F_LON, String.valueOf(centerPos.getX()));
								tuBanKeyValue.put(F_LAT, String.valueOf(centerPos.getY()));
							}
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
     * Alternative submission that validates the saved shape and registers all cloud queries on a
     * worker thread, then stores them on the UI thread, updates status and advances or finishes
     * the step flow.
     */
    private void checkXzqAndSendCloudQuery() {

        if (!mApp.isOnlineLogin()) {//离线登录状态，不支持下面功能
            ToastUtil.showMsg(mContext, "离线登录状态，不支持使用该功能!");
            return;
        }

        boolean isNetCon = ConnectUtil.isNetworkConnected(mContext);
        if (!isNetCon) {
            ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
            return;
        }

        // The WKT comes from tuBanKeyValue, so saveWKT or saveWKTAndSendCloud must have written
        // the shape first.
        String wkt = "";
        if (isShape1) {
            wkt = tuBanKeyValue.get("f_shape1");
        } else {
            wkt = tuBanKeyValue.get("f_shape");
        }

        WKTReader wktReader = new WKTReader();
        WKBWriter wkbWriter = new WKBWriter();
        Geometry geo = null;
        byte[] geoBytes = null;
        try {
            geo = wktReader.read(wkt);
            geoBytes = wkbWriter.write(geo);
        } catch (ParseException e) {
            e.printStackTrace();
            ToastUtil.showMsg(mContext, "获取多边形信息失败：" + e.getMessage());
            return;
        }

        if (geo == null) {
            ToastUtil.showMsg(mContext, "获取多边形失败");
            return;
        }

        // An empty or null vertex list is treated as a lost drawing and asks for a redraw.
        ArrayList<GeoPoint> geoPoints = MapUtil.getGeoPointList(geo);

        if (geoPoints == null || geoPoints.size() == 0) {
            ToastUtil.showMsgInCenterLong(mContext, "绘制地块信息丢失，请重绘");
            return;
        }

        // The sums are longs, so sumLat / size divides as integers before scaling: E6 values
        // 30000000 and 30000003 give 30000001, i.e. 30.000001 degrees.
        long sumLat = 0;
        long sumLong = 0;
        for (GeoPoint geoPoint : geoPoints) {
            sumLat += geoPoint.mLat;
            sumLong += geoPoint.mLon;
        }

        double centerLat = sumLat / geoPoints.size() / 1000000.0;
        double centerLong = sumLong / geoPoints.size() / 1000000.0;

        // A zero coordinate on either axis is taken as a lost drawing.
        if (centerLat == 0 || centerLong == 0) {
            ToastUtil.showMsgInCenterLong(mContext, "绘制地块信息丢失，请重绘");
            return;
        }

        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(this.mContext);
        }
        mProgressDialog.setTitle("正在检测作业区...");
        mProgressDialog.show();
        final String finalWkt = wkt;
        final Geometry finalGeo = geo;
        final byte[] finalGeoBytes = geoBytes;
        ThreadUtil.runOnSubThreadC(new Runnable() {
            @Override
            public void run() {
                boolean result = mApp.getSurveyLogic().checkXzqdmByLocation(xzqdmBuf, xzqmcBuf, taskInfo.f_bizid, centerLong, centerLat, strErr);

                if (result) {
                    cloudServices = CloudUtil.getCloudServicesFromNodes(mApp.getCloudNodeList());
                    if (CollectionUtil.isEmpty(cloudServices)) {
                        strErr.append(mContext.getResources().getString(R.string.no_cloud_query_item_tips));
                        isSuccess = false;
                    } else {
                        // Area in mu rounded half-up to two decimals; 1333.32 square metres gives
                        // 2.00.
                        BigDecimal b = new BigDecimal(MapUtil.getArea(finalWkt) / 666.66);
                        double polygonArea = b.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();

                        // All services of one submission share requestId, which is also written
                        // into the f_requestid field, while each gets its own id.
                        String requestId = UUID.randomUUID().toString();
                        String reqTime = Constant.SDF_REQUESTTIME_DB.format(new Date());
                        for (CloudService cloudService : cloudServices) {
                            cloudService.id = UUID.randomUUID().toString();
                            cloudService.requestId = requestId;
                            cloudService.bh = "";
                            if (PhoneUtil.isPad(mContext)) {
                                cloudService.picWidth = 530;
                                cloudService.picHeight = 426;
                            }
                            cloudService.type = 2;
                            cloudService.isCoorTrans = 0;
                            cloudService.wkt = finalGeo.toText();
                            cloudService.shape = finalGeoBytes;
                            cloudService.mj = polygonArea;
                            // Radius of a circle with the same area: mj 3.14 gives about 1.0, in
                            // the same unit as mj.
                            cloudService.radius = (float) Math.sqrt(Float.parseFloat(String.valueOf(polygonArea)) / Math.PI);//计算相当于圆的半径
                            cloudService.centerLat = centerLat * 1.0;
                            cloudService.centerLon = centerLong * 1.0;
                            cloudService.requestTime = reqTime;
                            cloudService.mod = CloudMod.Gallery.getValue();
                            cloudService.typeMark = 0;
                        }

                        for (TaskField taskField : configTaskTuban.getTaskFields()) {
                            if (taskField.f_fieldname.equals("f_requestid")) {
                                taskField.setValue(requestId);
                                break;
                            }
                        }

                        isSuccess = true;
                        // Registers each query in turn, stopping at the first failure with
                        // isSuccess false; queries already registered keep their server ids.
                        for (CloudService cloudService : cloudServices) {
                            String items = CloudUtil.changeNotArrayDateToJson(cloudService);
                            m_bResult = mApp.getSurveyLogic().addNewCloudQuery(cloudService.id, cloudService.nodeId, cloudService.requestId, cloudService.tag, cloudService.typeMark, cloudService.bh, items, cloudService.centerLon, cloudService.centerLat, CloudMod.valueOf(cloudService.mod), strCloudAreaCode, strLocationName, returnId, strErr);
                            if (!m_bResult) {
                                isSuccess = false;
                                break;
                            }
                            PubDef.CountyInfo countyItem = new PubDef.CountyInfo();
                            if (UserDbManager.getInstance(mContext).getCountyNameByCode(strCloudAreaCode.toString(), countyItem, strErr)) {
                                cloudService.regionName = countyItem.name;
                            }
                            cloudService.regionCode = strCloudAreaCode.toString();
                            cloudService.locationName = strLocationName.toString();

                            // Removes any local row stored under the client id before the service
                            // takes the server id from returnId.
                            if (CloudDbManager.getInstance(mContext).isExistCloudId(cloudService.id, strErr)) {
                                CloudDbManager.getInstance(mContext).delCloudServiceFromDb(cloudService.id, strErr);
                            }
                            cloudService.id = returnId.toString();
                        }
                    }
                }

                final boolean checkResult = result;

                ThreadUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        if (mProgressDialog != null && mProgressDialog.isShowing()) {
                            mProgressDialog.dismiss();
                        }

                        // On success writes the services with state 0 and the record to the
                        // database, moves status "4" to "5" and either finishes or advances; on
                        // failure clears f_requestid through saveGalleryAndRefresh and still
                        // finishes or advances.
                        if (checkResult) {
                            if (isSuccess) {
                                for (CloudService service : cloudServices) {
                                    service.state = 0;
                                    CloudDbManager.getInstance(mContext).addNewCloudToDb(service, strErr);
                                }

                                if (!dataManager.updateData(configTaskTuban, " f_id =? ", new String[]{tuBanKeyValue.get("f_id")})) {
                                    Log.e("haha", "accept: " + strErr);
                                }

                                // The status field changes only from "4" to "5"; the record is
                                // stored twice in that case, once before and once after the
                                // change.
                                if (tuBanKeyValue.get("f_status").equals("4")) {
                                    tuBanKeyValue.put("f_status", "5");
                                    for (TaskField taskField : configTaskTuban.getTaskFields()) {
                                        if (taskField.f_fieldname.equals("f_status")) {
                                            taskField.setValue(5);
                                            break;
                                        }
                                    }
                                    dataManager.updateData(configTaskTuban, " f_id =? ", new String[]{tuBanKeyValue.get("f_id")});
                                }
                                //最后一步完成
                                if (step == needStep) {
                                    // On the last step the page closes through stepFinish instead
                                    // of moving on.
                                    stepFinish();
                                    return;
                                }
                            } else {
                                // A server message that mentions the permission range gets its own
                                // hint; any other failure shows the raw error.
                                if (strErr.toString().contains("云查询权限范围")) {
                                    ToastUtil.showMsgInCenterLongLager(mContext, "请在您所在的辖区权限范围内操作", 17);
                                } else {
                                    ToastUtil.showMsgInCenterLong(mContext, "新增云查询请求失败：" + strErr.toString());
                                }
                                saveGalleryAndRefresh(configTaskTuban);
                                if (step == needStep) { //最后一步完成
                                    stepFinish();
                                    return;
                                }
                            }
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
     * Resets the current ring, finished polygons, selection and the point, line and polygon
     * layers; the step-1 location marker in m_vdsCenter stays. It dereferences the lists, so it
     * must run between initLayer and destroyLayout.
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
        iv_adjust.setSelected(false);
        selectIndex = -1;
        selectPoint = null;
        selectMapPos = null;
        if (polygons != null) {
            polygons.clear();
        }
    }

	/**
	 * Handles one vertex from a tap, typed coordinate or loaded shape; only step 2 acts, and the
	 * flags isCover and isIllegal report why a point was refused.
	 */
	private void clickMap(MapPos tapPos) {
		// Rounds both coordinates to seven decimals through text, so 104.123456789 becomes
		// 104.1234568, keeping tapped and typed positions comparable by text in adjust mode; the
		// raw value is passed as the second argument of StringUtil.getDouble.
		MapPos geoPoint = new MapPos(StringUtil.getDouble(String.format(Locale.getDefault(), "%.7f",
				tapPos.getX()), tapPos.getX()),
				StringUtil.getDouble(String.format(Locale.getDefault(), "%.7f", tapPos.getY()), tapPos.getY()));
		switch (step) {
			case 0:
			case 1:
			case 3:
			case 4:
				break;
			case 2:
				// Both flags restart false on every call, so after a loop of calls they describe
				// the last point handled.
				isCover = false;
				isIllegal = false;
				// Each finished ring is tested in two ways: the new point inside it, or the
				// tentative new shape overlapping it; either marks the point as covering and stops
				// the scan.
				if (polygons != null && polygons.size() != 0) {
					for (Map.Entry<String, PlotPolygon> entry : polygons.entrySet()) {
						PlotPolygon gwPolygon = entry.getValue();
						// Point-in-polygon test on the ring's xs and ys lists, which movePoint
						// keeps in step with moved vertices.
						if (MultiPolygonCheackUtil.PositionPnpoly(gwPolygon.getXs().size(), gwPolygon.getXs(),
								gwPolygon.getYs(), geoPoint.getX(), geoPoint.getY())) {
							ThreadUtil.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									ToastUtil.showMsg(mContext, "绘制的多边形相交");
								}
							});
							isCover = true;
							break;
						}
						// With no current vertices, only the inside test applies, so a first
						// vertex next to a ring is allowed.
						if (m_pointList != null && m_pointList.size() > 0) {
							boolean isCoverExist = false;
							List<MapPos> currList = new ArrayList<>();
							for (MapPos point : m_pointList) {
								currList.add(point);
							}
							currList.add(geoPoint);
							// With one existing vertex the tentative shape is a segment, built as
							// a closed line string because a ring needs at least three distinct
							// points; with two or more it is a JTS polygon of all points plus the
							// new one.
							if (m_pointList.size() == 1) {
								LineString currPolygon = getWktLineByPos(currList);
								if (gwPolygon.getWktPolygon().intersects(currPolygon)) {
									isCoverExist = true;
									ThreadUtil.runOnUiThread(new Runnable() {
										@Override
										public void run() {
											ToastUtil.showMsg(mContext, "绘制的多边形相交");
										}
									});
								}
							} else if (m_pointList.size() >= 2) {
								com.vividsolutions.jts.geom.Polygon currPolygon =
										getWktPolygonByPos(currList);
								if (currPolygon.intersects(gwPolygon.getWktPolygon())) {
									isCoverExist = true;
									ThreadUtil.runOnUiThread(new Runnable() {
										@Override
										public void run() {
											ToastUtil.showMsg(mContext, "绘制的多边形相交");
										}
									});
								}
							}
							if (isCoverExist) {
								isCover = true;
								break;
							}
						}
					}
				}
				// A refused point leaves the drawing as it was; an accepted one is appended first
				// and then checked for self-intersection with MissionUtil's to-end check.
				if (!isCover) {
					// Must run before the append, because it restyles the element at the current
					// last index.
					changeLastPointToNormal();
					m_pointList.add(geoPoint);
					final Point onMapPoint = new Point(PubDef.getPosOnMapFrom84(m_proj, geoPoint),
							lastPointStyle);
					// On success the vertex, its "T" label and the edges are rebuilt and every
					// layer is redrawn from the lists.
					if (MissionUtil.isNonIntersectingToEnd(m_pointList)) {
						m_points.add(onMapPoint);
						Text linePoint = getTextPoint(geoPoint, m_pointList.size());
						m_tps.add(linePoint);
						// Drops the old closing edge before adding the new edge and the new
						// closing edge. Trace for the fourth vertex: [T1T2, T2T3, T1T3] loses
						// T1T3, gains T3T4, then T1T4, ending with four entries and the closing
						// edge last. With three vertices the list has only two entries, so nothing
						// is removed.
						if (m_lines.size() > 2) {
							m_lines.remove(m_lines.size() - 1);
						}
						if (m_texts.size() > 2) {
							m_texts.remove(m_texts.size() - 1);
						}
						// Edge from the previous vertex to the new one; lines attach to terrain
						// only when the map type is 3.
						if (m_pointList.size() >= 2) {
							MapPos pos1 = m_pointList.get(m_pointList.size() - 2);
							MapPos pos2 = m_pointList.get(m_pointList.size() - 1);
							VectorElement line = MapUtil.getLine(m_proj, pos1, pos2, lineStyle);
							Text text = getText(pos1, pos2);
							if (((MainActivity) mContext).getMapType() == 3) {
								line.attachTerrain(true);
							} else {
								line.attachTerrain(false);
							}
							m_lines.add((Line) line);
							m_texts.add(text);
						}
						// Closing edge from the first vertex to the new last one, drawn once the
						// ring has three vertices.
						if (m_pointList.size() > 2) {
							MapPos pos1 = m_pointList.get(0);
							MapPos pos2 = m_pointList.get(m_pointList.size() - 1);
							VectorElement line = MapUtil.getLine(m_proj, pos1, pos2, lineStyle);
							Text text = getText(pos1, pos2);
							if (((MainActivity) mContext).getMapType() == 3) {
								line.attachTerrain(true);
							} else {
								line.attachTerrain(false);
							}
							m_lines.add((Line) line);
							m_texts.add(text);
						}
						// 清除图层内容
						m_vdsPolygon.clear();
						// The layers are rebuilt from scratch: finished rings first, then the
						// current ring's labels, points, edges and edge labels.
						m_vdsLine.clear();
						m_vdsPoint.clear();
						// 绘制多边形
						refreashGWMultiPolygons(polygons);
						// 绘制点和点上的text
						for (final Text tp : m_tps) {
							m_vdsLine.add(tp);
						}
						for (final Point point : m_points) {
							m_vdsPoint.add(point);
						}
						// 绘制线和线上的text
						for (final Line line : m_lines) {
							m_vdsLine.add(line);
						}
						for (final Text text : m_texts) {
							m_vdsLine.add(text);
						}
						// The fill and the area label appear only once the ring has three
						// vertices.
						if (m_pointList.size() >= 3) {
							Polygon polygon = MapUtil.getPolygon(m_proj, m_pointList, polygonStyle);
							m_polygon = polygon;
							if (m_polygon != null) {
								m_vdsPolygon.add(m_polygon);
							}
							addTextOverlay();
						}
					} else {//正在绘制的线不合法
						// The toast is posted to the UI thread because this method can be reached
						// from listeners and loops.
						ThreadUtil.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								ToastUtil.showMsg(mContext, "绘制的多边形不合法");
							}
						});
						// Lets the coordinate-input loops stop feeding further points after a
						// refused one.
						isIllegal = true;
						// The point, the last in the list, is removed again so m_pointList only
						// ever holds a non-self-intersecting chain.
						m_pointList.remove(m_pointList.size() - 1);
						changeNormalPointToLast();
					}
				}
				break;
		}
	}

	/**
	 * Final check of step 2: requires online login and a network, builds the vertex list for the
	 * current mode, works out the centre of all drawn geometry and hands the check to
	 * XzqdmLocationCheckTask on a worker thread.
	 */
	private void finishAndSendCloud() {
		if(!mApp.isOnlineLogin()){
			ToastUtil.showMsg(mContext,"离线登录状态，不支持使用该功能!");
			return;
		}
		if (!ConnectUtil.isNetworkConnected(mContext)) {
			ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
			return;
		}
		ArrayList<MapPos> centerGeoPoints = new ArrayList<>();
		// In polygon mode centerGeoPoints is the same list object as m_pointList, not a copy; an
		// empty ring is accepted only when finished rings exist.
		if(mType==TYPE_POLYGON){
			centerGeoPoints=m_pointList;
			if(m_pointList.size()==0){
				if(polygons==null||polygons.size()==0){
					ToastUtil.showMsg(mContext, "绘制多边形至少需要三个点");
					return;
				}
			}else if(m_pointList.size()<3){
				ToastUtil.showMsg(mContext, "绘制多边形至少需要三个点");
				return;
			}else{
				if(!MissionUtil.isNonIntersectingFromStart(m_pointList)) {
					ToastUtil.showMsg(mContext, "绘制的多边形不合法");
					return;
				}
			}
		}else if(mType==TYPE_POINT){
			// In point mode the drawing is a circle of points around the map focus; the screen
			// location read into the array is not used further.
			int[] location = new int[2];
			new_plot_point_center_iv.getLocationOnScreen(location);
			LogUtils.i("point", "" + mMapView.getFocusPos().getX() + mMapView.getFocusPos().getY());
			// 以地图焦点为圆心，按半径200取圆周上的点
			float radius=(float) 200;
			// Converts the 200 radius into a map distance at the focus point, so the circle is
			// built in Mercator units.
			float rr=com.garralin.cloudquery_leader.app.Spatialcalculate.getDistOnMap(
					PubDef.getGeoPointFromPosOnMap(m_proj,mMapView.getFocusPos()),radius);
			MapPos centerPointMc=PubDef.getPosMecFromPosOnMap(mMapView.getFocusPos());
			// Steps the angle from its first increment up to 2π; x uses sine and y cosine, so
			// angles are measured clockwise from north, and each point is converted back to the 84
			// system.
			for (double i=0.15707963267948966;i<=Math.PI*2;i=i+0.15707963267948966){
				MapPos mecPoint=new MapPos(centerPointMc.getX()+(rr*Math.sin(i)),
						centerPointMc.getY()+(rr*Math.cos(i)));
				centerGeoPoints.add(PubDef.MapPosMecToPos84(mecPoint));
			}
		}
		// The centre is taken over the current vertices together with every finished ring's
		// vertices.
		ArrayList<MapPos> alOnMapAll=new ArrayList<>();
		alOnMapAll.addAll(centerGeoPoints);
		if(polygons!=null&&polygons.size()>0){
			for(String key:polygons.keySet()){
				PlotPolygon p=polygons.get(key);
				alOnMapAll.addAll(p.getPositions());
			}
		}
		MapPos centerPoint = PointUtil.getCenterPosWgs84(m_proj,alOnMapAll);
		// The centre sent to the check is GPS84 even when the map is in gcj02.
		if (mApp.is_gcj02) {
			centerPoint = GCJ02Util.gcj02ToGps84(centerPoint);
		}
		if(mProgressDialog==null){
			mProgressDialog=new ProgressDialog(mContext);
		}
		mProgressDialog.setTitle("正在检测作业区...");
		mProgressDialog.show();
		// 在子线程中检测作业区
		ThreadUtil.runOnSubThreadC(new XzqdmLocationCheckTask(ConfigZjdPlotAreaMgr.this, centerPoint,centerGeoPoints));

	}

	// 手动录入经纬度
	private boolean formatCoor(String coorStr, List<MapPos> points) {
		// Parses a typed coordinate string into MapPos pairs (longitude, latitude), showing a
		// toast and returning false on the first problem; callers pass a fresh list and discard it
		// on false.
		List<Double> coors = new ArrayList<>();

		// Matches unsigned decimal numbers only, so any separators work and minus signs are
		// dropped: "104.1,30.2 104.2,30.2" yields four numbers.
		String pattern = "\\d+(\\.\\d+)?";
		Pattern p = Pattern.compile(pattern);
		Matcher m = p.matcher(coorStr);
		while (m.find()) {
			coors.add(Double.parseDouble(m.group(0)));
		}

		// An odd count cannot pair up into coordinates.
		if (coors.size() == 0 || coors.size() % 2 == 1) {
			ToastUtil.showMsgInCenterShort(mContext, "请输入正确的坐标");
			return false;
		}
		// When the last pair repeats the first, as in a closed ring, it is dropped: "104 30, 105
		// 30, 105 31, 104 30" leaves three points.
		if (coors.size() > 3 && coors.get(0).equals(coors.get(coors.size() - 2))
				&& coors.get(1).equals(coors.get(coors.size() - 1))) {
			coors.remove(coors.size() - 1);
			coors.remove(coors.size() - 1);
		}
		// Walks the numbers two at a time, with the extra i++ at the end of the body; the even
		// count checked above keeps i + 1 in range.
		for (int i = 0; i < coors.size(); i++) {
			// Longitudes must lie in [70, 140] and latitudes in [0, 60]; the first value outside
			// rejects the whole string.
			if (coors.get(i) < 70 || coors.get(i) > 140) {
				ToastUtil.showMsgInCenterShort(mContext, "请输入正确范围的坐标");
				return false;
			}
			if (coors.get(i + 1) < 0 || coors.get(i + 1) > 60) {
				ToastUtil.showMsgInCenterShort(mContext, "请输入正确范围的坐标");
				return false;
			}
			MapPos mapPos = new MapPos(coors.get(i), coors.get(i + 1));
			points.add(mapPos);
			i++;
		}
		// The same to-end intersection check clickMap uses, applied to the full typed chain.
		boolean isSuccess =MissionUtil.isNonIntersectingToEnd(points);
		if (!isSuccess) {
			ToastUtil.showMsgInCenterShort(mContext, "请输入正确的坐标");
			return false;
		}

		return true;
	}

	/**
	 * Style of the step-1 location marker; the size scales with screen density.
	 */
	private MarkerStyleBuilder getCenterMSB() {
		MarkerStyleBuilder centerMsb = new MarkerStyleBuilder();
		centerMsb.setBitmap(PubDef.resIdToGwBitmap(mContext, R.drawable.icon_red_star));
		centerMsb.setScaleWithDPI(true);
		centerMsb.setSize(18);
		centerMsb.setAnchorPoint(0, 0);
		return centerMsb;
	}

	/**
	 * Builds the length label for an edge, placed at the midpoint in map coordinates; distances
	 * above 1000 m show as kilometres with two decimals (1534.2 gives "1.53千米"), others as metres
	 * (999.5 gives "999.50米").
	 */
	private Text getText(MapPos start, MapPos end) {
		TextStyleBuilder tsb = new TextStyleBuilder();
		tsb.setFontSize(DensityUtil.dip2px(mContext, 4));
		tsb.setStrokeWidth(DensityUtil.dip2px(mContext, 0.01f));
		tsb.setStrokeColor(new Color(-14352640));
		tsb.setColor(new Color(-14352640));
		tsb.setHideIfOverlapped(false);
		tsb.buildStyle();
		MapPos centerGeoPoint = new MapPos((start.getX() + end.getX()) / 2,
				(start.getY() + end.getY()) / 2);
		// When a location exists, the sign of each anchor component follows which side of
		// centerPos the midpoint lies on, so labels on opposite sides of the location are anchored
		// differently.
		if (centerPos != null) {
			int firstSymbol = centerPos.getX() < centerGeoPoint.getX() ? -1 : 1;
			int secondSymbol = centerPos.getY() < centerGeoPoint.getY() ? -1 : 1;
			tsb.setAnchorPoint(firstSymbol, secondSymbol);
		}
		DecimalFormat df = new DecimalFormat("##0.00");
		// Distance is measured between the two 84 positions, not on the map projection.
		float distance = com.garralin.cloudquery_leader.app.Spatialcalculate.toMetersComplete(
				PubDef.MapPos84ToGeoPoint(start), PubDef.MapPos84ToGeoPoint(end));
		String distanceStr;
		if (distance > 1000) {
			distanceStr = df.format(distance / 1000) + "千米";
		} else {
			distanceStr = df.format(distance) + "米";
		}
		return new Text(PubDef.getPosOnMapFrom84(m_proj, centerGeoPoint), tsb.buildStyle(), distanceStr);
	}

	// 面积注记，放在各顶点的平均位置
	private Text getTextOverlay(List<MapPos> positions) {
		// Same averaging and unit rules as addTextOverlay but for any position list, returning the
		// label instead of adding it; an empty list would divide by zero.
		double sumX = 0;
		double sumY = 0;
		for (MapPos pos : positions) {
			sumX += pos.getX();
			sumY += pos.getY();
		}
		DecimalFormat muFormat = new DecimalFormat("##0.0");
		DecimalFormat squareMeterFormat = new DecimalFormat("##0.00");
		return new Text(PubDef.getPosOnMapFrom84(m_proj, new MapPos(sumX / positions.size(), sumY / positions.size())),
				textStyle,
				areaUnit == 1 ? squareMeterFormat.format(Spatialcalculate.toAreaMapPos(positions)) + "平方米"
						: muFormat.format(Spatialcalculate.toAreaMapPos(positions) / 666.66) + "亩");
	}

	// 点的序号注记
	private Text getTextPoint(MapPos pos, int index) {
		// Builds a vertex number label "T" + index, where index is 1-based: clickMap passes the
		// new list size and movePoint passes selectIndex + 1.
		TextStyleBuilder tsb = new TextStyleBuilder();
		tsb.setFontSize(DensityUtil.dip2px(mContext, 6));
		tsb.setStrokeWidth(DensityUtil.dip2px(mContext, 0.01f));
		tsb.setStrokeColor(new Color(-543460));
		tsb.setColor(new Color(-543460));
		tsb.setHideIfOverlapped(false);
		tsb.buildStyle();
		// Anchored by the same side rule as getText, but against the vertex itself.
		if (centerPos != null) {
			int firstSymbol = centerPos.getX() < pos.getX() ? -1 : 1;
			int secondSymbol = centerPos.getY() < pos.getY() ? -1 : 1;
			tsb.setAnchorPoint(firstSymbol, secondSymbol);
		}
		return new Text(PubDef.getPosOnMapFrom84(m_proj, pos), tsb.buildStyle(), "T" + index);
	}

	/**
	 * Wraps one analysis-type value in a JSON object keyed by the name of analyze mode 1; a JSON
	 * error is only printed and the object is returned as built so far.
	 */
	private String getDistplayAnalyzeTypeJson(String distplayAnalyzeType) {
		JSONObject distplayAnalyzeTypeJson = new JSONObject();
		try {
			distplayAnalyzeTypeJson.put(CloudAnalyzeMode.getCloudAnalyzeModeName(mContext, 1),
					distplayAnalyzeType);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return distplayAnalyzeTypeJson.toString();
	}

	/**
	 * The next number is one more than the last stored one.
	 */
	private int getNewCloudBh() {
		int iNewBH = CloudDbManager.getInstance(mContext).getLastCloudBh(strErr);
		return iNewBH + 1;
	}

	/**
	 * Builds a closed line string by repeating the first coordinate: [A, B] gives A-B-A, the shape
	 * clickMap tests when only one vertex exists.
	 */
	private LineString getWktLineByPos(List<MapPos> positions) {
		Coordinate[] coordinates = new Coordinate[positions.size()+1];
		for(int i=0;i<positions.size();i++){
			coordinates[i]=new Coordinate(positions.get(i).getX(),positions.get(i).getY());
		}
		coordinates[positions.size()]=coordinates[0];

		GeometryFactory factory=new GeometryFactory();
		return factory.createLineString(coordinates);
	}

	/**
	 * Builds a JTS polygon with no holes from a ring closed by repeating the first coordinate; JTS
	 * rejects a non-empty ring with fewer than four coordinates, so callers need at least three
	 * positions.
	 */
	private com.vividsolutions.jts.geom.Polygon getWktPolygonByPos(List<MapPos> positions) {
		Coordinate[] coordinates = new Coordinate[positions.size()+1];
		for(int i=0;i<positions.size();i++){
			coordinates[i]=new Coordinate(positions.get(i).getX(),positions.get(i).getY());
		}
		coordinates[positions.size()]=coordinates[0];

		GeometryFactory factory=new GeometryFactory();
		return factory.createPolygon(
				factory.createLinearRing(coordinates),null);
	}

    /**
     * Wires every control of the page; most editing buttons first refuse while iv_adjust is
     * selected, so no vertex is added or removed while one is being moved.
     */
    private void initClick() {
        plotAreaBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backBtnClick();
            }
        });
        plotAreaIvLayer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Switching layers clears the drawing (see initLayerSwitch), so it is offered only
                // in step 1, before anything is drawn.
                if (step != 1){
                    ToastUtil.showMsgInCenterLong(mContext, "请在第一步切换图层");
                    return;
                }
                showPopLayer(v);
            }
        });

        plotAreaTipCloseIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                plotAreaTip.setVisibility(View.GONE);
                isGoneTipView = true;
            }
        });

        // Undo removes the newest vertex of the current ring; finished rings are not affected.
        plotAreaIvRevoke.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (iv_adjust.isSelected()) {
                    ToastUtil.showMsgInCenterShort(mContext, "请先退出调整模式");
                    return;
                }
                revoke();
            }
        });
        plotAreaIvClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clear();
            }
        });

        // Saves the current ring alone through addPlotAreaWKT, without the cloud submission.
        plotAreaIvOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (iv_adjust.isSelected()) {
                    ToastUtil.showMsgInCenterShort(mContext, "请先退出调整模式");
                    return;
                }
                addPlotAreaWKT();

            }
        });

        // Submits the whole drawing, current ring plus finished rings, through finishAndSendCloud.
        plotAreaFinishBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (iv_adjust.isSelected()) {
                    ToastUtil.showMsgInCenterShort(mContext, "请先退出调整模式");
                    return;
                }
                finishAndSendCloud();
            }
        });

        plotAreaTipCloseIv2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                plotAreaTip2.setVisibility(View.GONE);
                isGoneTipView2 = true;
            }
        });

        // Opens the coordinate entry dialog after clearing the drawing; the returned text is
        // replayed through clickMap one point at a time, so typed rings pass the same checks as
        // taps.
        iv_input_coord_group.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (iv_adjust.isSelected()) {
                    ToastUtil.showMsgInCenterShort(mContext, "请先退出调整模式");
                    return;
                }
                // Clears before showing the dialog, so cancelling the dialog still leaves an empty
                // drawing.
                clear();
                FragmentManager supportFragmentManager = ((FragmentActivity) mContext).getSupportFragmentManager();
                CoordinateInputFragment coordinateInputFragment = new CoordinateInputFragment();

                coordinateInputFragment.setContext(mContext);

                coordinateInputFragment.show(supportFragmentManager,"");
                coordinateInputFragment.setListener(new CoordinateInputFragment.DrawClickListener() {
                    @Override
                    public void onDrawClicked(String wkt) {
                        //将用户输入的坐标绘制到图斑上

                        String[] allPolygon = wkt.split(";|；");
                        // Rings are separated by ASCII or full-width semicolons; with several,
                        // each valid ring is saved as a finished polygon before the next one is
                        // fed.
                        if (allPolygon.length > 1){
                            // Labelled so a covering or illegal point ends all rings at once, not
                            // only the current one.
                            allPolygons:
                            for (int i=0; i < allPolygon.length; i++){
                                List<MapPos> mapPosList = new ArrayList<>();
                                // A string that fails formatCoor returns at once and keeps the
                                // dialog open for correction.
                                if (formatCoor(allPolygon[i],mapPosList)){
                                    for (int j=0; j<mapPosList.size(); j++){
                                        clickMap(mapPosList.get(j));
                                        // Stops feeding points at the first refused one, leaving
                                        // the accepted prefix as the current ring.
                                        if(isCover || isIllegal){
                                            break allPolygons;
                                        }
                                    }
                                    if (m_pointList.size() > 0){
                                        zoomToBound(m_pointList);
                                    }

                                    // An invalid ring that is not the last returns with the dialog
                                    // still open; an invalid last ring stays as the current
                                    // drawing.
                                    if (checkIsPolygon()){
                                        savePolygon();
                                    }else if(i != allPolygon.length-1){
                                        // Later rings are not fed once an earlier one fails its
                                        // polygon check.
                                        return;
                                    }

                                }else {
                                    return;
                                }
                            }
                        }else {
                            // A single ring is left as the current drawing rather than saved as a
                            // finished polygon, so the user can keep editing it.
                            List<MapPos> mapPosList = new ArrayList<>();
                            if (formatCoor(wkt,mapPosList)){
                                for (int j=0; j < mapPosList.size(); j++){
                                    clickMap(mapPosList.get(j));
                                    // Only self-intersection stops this loop; a covering point is
                                    // refused by clickMap and the loop goes on to the next point.
                                    if(isIllegal){
                                        break;
                                    }
                                }

                                if (m_pointList.size() > 0){
                                    zoomToBound(m_pointList);
                                }
                            }else {
                                return;
                            }
                        }

                        coordinateInputFragment.dismiss();
                        // The flag toasts come 500 ms after the dialog is dismissed, after
                        // clickMap's own toasts.
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (isCover){
                                    ToastUtil.showMsgInCenterLong(mContext,"绘制的多边形相交");
                                }
                                if (isIllegal){
                                    ToastUtil.showMsgInCenterLong(mContext,"绘制的多边形不合法");
                                }
                            }
                        },500);

                    }
                });
            }
        });
        // Tapping the second tip opens the same coordinate entry.
        plotAreaTip2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                iv_input_coord_group.callOnClick();
            }
        });
        // Switches to point mode, which clears the drawing and moves the map to the current
        // location.
        iv_switch_point.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (iv_adjust.isSelected()) {
                    ToastUtil.showMsgInCenterShort(mContext, "请先退出调整模式");
                    return;
                }
                clear();
                setData(1);
            }
        });
        // Enters adjust mode; when nothing is drawn it first loads the saved outline as editable
        // vertices, then installs a vertex click listener and turns taps on the map into no-ops.
        iv_adjust.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //绘制点
                if (!iv_adjust.isSelected()) {
                    // Loading happens only on an empty drawing, so existing work is never
                    // overwritten by the stored shape.
                    if ((polygons == null || polygons.size() == 0) && m_pointList.size() == 0) {
                        String geoText ;
                        boolean isGcj = false;
                        // In gcj02 mode the f_shape_g field is preferred and used as it is;
                        // otherwise f_shape1 or f_shape is read and its points converted to gcj02
                        // further down.
                        if (mApp.is_gcj02){
                            geoText = null;
                            for (TaskField temp : configTaskTuban.getTaskFields()) {
                                if ("f_shape_g".equals(temp.f_fieldname)) {
                                    geoText = temp.getValue() != null ? (String) temp.getValue() : null;
                                    break;
                                }
                            }
                            if (TextUtils.isEmpty(geoText)){
                                if (isShape1){
                                    isGcj = false;
                                    geoText = tuBanKeyValue.get("f_shape1");
                                }else {
                                    isGcj = false;
                                    geoText = tuBanKeyValue.get("f_shape");
                                }
                            }else {
                                isGcj = true;
                            }

                        }else {
                            if (isShape1){
                                geoText = tuBanKeyValue.get("f_shape1");
                            }else {
                                geoText = tuBanKeyValue.get("f_shape");
                            }
                        }

                        // Without any stored outline there is nothing to adjust, and adjust mode
                        // is not entered.
                        if (TextUtils.isEmpty(geoText)) {
                            ToastUtil.showMsgInCenterLong(mContext, "勾绘地块后可进行调整！");
                            return;
                        }

                        // The WKT is turned into WKB and read back, and any failure is reported in
                        // a toast.
                        byte[] ret = GeometryUtil.getWkbFromWkt(geoText);

                        Geometry g;
                        WKBReader reader = new WKBReader();
                        try {
                            g = reader.read(ret);

                        } catch (Exception ex) {
                            ToastUtil.showMsgInCenterLong(mContext, "加载多边形失败！" + ex.toString());
                            return;
                        }

                        ArrayList<GeoPoint> list = null;
                        String geoType = g.getGeometryType();
                        // A single polygon is replayed without its last point, the closing repeat
                        // of the first, and stays as the current ring.
                        if (geoType.equalsIgnoreCase("Polygon")) {
                            list = MapUtil.getGeoPointList(g);
                            if (list != null && list.size() > 0) {
                                // Points are converted to gcj02 only when the map uses gcj02 and
                                // the text did not come from f_shape_g.
                                if (mApp.is_gcj02) {
                                    if (!isGcj) {
                                        ArrayList<GeoPoint> temp = new ArrayList<GeoPoint>();
                                        for (GeoPoint gp : list) {
                                            gp = GCJ02Util.gps84ToGcj02Geo(gp);
                                            temp.add(gp);
                                        }
                                        list = temp;
                                    }
                                }
                            } else {
                                list = null;
                            }
                            if (list != null && list.size() > 0) {
                                for (int i = 0; i < list.size()-1; i++) {
                                    MapPos pos = PubDef.GeoPointToMapPos84(list.get(i));
                                    clickMap(pos);
                                }

                            }

                        } else if (geoType.equalsIgnoreCase("MultiPolygon")) {
                            // Each part of a multipolygon is replayed as a current ring and saved
                            // as a finished polygon; the first part that fails checkIsPolygon
                            // stops the loop and stays as the current drawing.
                            com.vividsolutions.jts.geom.MultiPolygon multiPolygon = (com.vividsolutions.jts.geom.MultiPolygon) g;
                            int nGeometryCount = multiPolygon.getNumGeometries();
                            for (int i = 0; i < nGeometryCount; i++) {
                                Geometry polygon = multiPolygon.getGeometryN(i);
                                list = MapUtil.getGeoPointList(polygon);
                                if (list != null && list.size() > 0) {
                                    if (mApp.is_gcj02) {
                                        if (!isGcj) {
                                            ArrayList<GeoPoint> temp = new ArrayList<GeoPoint>();
                                            for (GeoPoint gp : list) {
                                                gp = GCJ02Util.gps84ToGcj02Geo(gp);
                                                temp.add(gp);
                                            }
                                            list = temp;
                                        }
                                    }
                                } else {
                                    list = null;
                                }
                                if (list != null && list.size() > 0) {
                                    for (int k = 0; k < list.size()-1; k++) {
                                        MapPos pos = PubDef.GeoPointToMapPos84(list.get(k));
                                        clickMap(pos);
                                    }
                                    if (!checkIsPolygon()) {
                                        break;
                                    }
                                    savePolygon();
                                }
                            }
                        }
                    }


                    // Shows the move pad and hides the tips, coordinate input and the adjust
                    // button until iv_move_close is pressed.
                    iv_adjust.setSelected(true);
                    ly_view_move.setVisibility(View.VISIBLE);
                    iv_adjust.setVisibility(View.GONE);
                    plotAreaTip.setVisibility(View.GONE);
                    plotAreaTip2.setVisibility(View.GONE);
                    iv_input_coord_group.setVisibility(View.GONE);

                    // Vertex click handler: first restores the style of the previous selection,
                    // then looks the clicked point up in the current ring and, failing that, in
                    // the finished rings, and redraws the match with the selected style.
                    m_layerPoint.setVectorElementEventListener(new VectorElementEventListener() {
                        @Override
                        public boolean onVectorElementClicked(VectorElementClickInfo clickInfo) {
                            VectorElement clickedVectorElement = clickInfo.getVectorElement();

                            com.garralin.mobile.geometry.Geometry geometry = clickedVectorElement.getGeometry();
                            MapPos mapPos = geometry.getCenterPos();
                            MapPos tempPos = PubDef.getPos84FromPosOnMap(m_proj, mapPos);
                            Point point;
                            // The previous selection is redrawn in its normal or newest-vertex
                            // style at its current position, in place in m_points or in the ring's
                            // points.
                            if (POINTIN == POINT_IN_POINTLIST) {
                                if (selectIndex != -1) {
                                    if (m_points.size() > 0 && selectIndex == m_points.size() - 1) {
                                        point = new Point(PubDef.getPosOnMapFrom84(m_proj, selectMapPos), lastPointStyle);
                                    } else {
                                        point = new Point(PubDef.getPosOnMapFrom84(m_proj, selectMapPos), pointStyle);
                                    }
                                    m_vdsPoint.remove(selectPoint);
                                    m_points.remove(selectIndex);
                                    m_vdsPoint.add(point);
                                    m_points.add(selectIndex, point);
                                }
                            } else if (POINTIN == POINT_IN_POLYGONS) {
                                if (polygons != null && polygons.size() > 0) {
                                    PlotPolygon polygon = polygons.get(polygonKey);
                                    if (selectIndex != -1) {
                                        if (polygon.getPoints().size() > 0 && selectIndex == polygon.getPoints().size() - 1) {
                                            point = new Point(PubDef.getPosOnMapFrom84(m_proj, selectMapPos), lastPointStyle);
                                        } else {
                                            point = new Point(PubDef.getPosOnMapFrom84(m_proj, selectMapPos), pointStyle);
                                        }
                                        m_vdsPoint.remove(selectPoint);
                                        polygon.getPoints().remove(selectIndex);
                                        m_vdsPoint.add(point);
                                        polygon.getPoints().add(selectIndex, point);
                                    }
                                }
                            }
                            // Selection restarts from nothing; a click that matches no vertex
                            // leaves POINTIN at DEFAULT, while selectIndex and selectPoint keep
                            // their old values.
                            POINTIN = DEFAULT;
                            //绘制新多边形的时候
                            for (int i = 0; i < m_pointList.size(); i++) {
                                // Vertices are matched by the text form of the position, so a
                                // click is found only when converting the element's map position
                                // back to the 84 system gives the same text as the stored vertex.
                                if (tempPos.toString().equals(m_pointList.get(i).toString())) {
                                    POINTIN = POINT_IN_POINTLIST;
                                    selectIndex = i;
                                    selectMapPos = m_pointList.get(selectIndex);
                                    selectPoint = new Point(PubDef.getPosOnMapFrom84(m_proj, selectMapPos), selectPointStyle);

                                    m_vdsPoint.remove(m_points.get(selectIndex));
                                    m_points.remove(selectIndex);
                                    //选中该点
                                    m_vdsPoint.add(selectPoint);
                                    m_points.add(selectIndex, selectPoint);
                                    break;
                                }
                            }
                            // The finished rings are searched only when the current ring had no
                            // match.
                            if (POINTIN != POINT_IN_POINTLIST || selectPoint == null) {
                                if (polygons != null && polygons.size() != 0) {
                                    //绘制已有多边形的时候（或者之前绘制过点）
                                    Set<String> keys = polygons.keySet();
                                    for (String tempKey : keys) {
                                        PlotPolygon polygon = polygons.get(tempKey);
                                        List<MapPos> points = polygon.getPositions();
                                        for (int i = 0; i < points.size(); i++) {
                                            // Within a ring the first matching vertex wins; the
                                            // scan over the remaining rings still runs.
                                            if (tempPos.toString().equals(points.get(i).toString())) {
                                                POINTIN = POINT_IN_POLYGONS;
                                                polygonKey = tempKey;
                                                selectIndex = i;
                                                selectMapPos = points.get(selectIndex);
                                                selectPoint = new Point(PubDef.getPosOnMapFrom84(m_proj, selectMapPos), selectPointStyle);

                                                m_vdsPoint.remove(polygon.getPoints().get(selectIndex));
                                                polygon.getPoints().remove(selectIndex);
                                                //选中该点
                                                m_vdsPoint.add(selectPoint);
                                                polygon.getPoints().add(selectIndex, selectPoint);
                                                break;
                                            }
                                        }

                                    }
                                }
                            }

                            return super.onVectorElementClicked(clickInfo);
                        }
                    });
                    // While adjusting, map taps add no vertices.
                    mNewPolygonOverlay.setListener(new TapDetector.TapListener() {
                        @Override
                        public void onTap(MapPos location) {

                        }
                    });
                }
            }
        });
        // Consumes every touch on the move pad so it does not reach the views beneath.
        ly_view_move.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return true;
            }
        });
        // Leaves adjust mode: restores the tip unless the user closed it, redraws the selected
        // vertex in its normal or newest style, clears the selection and restores the vertex-click
        // and tap handlers.
        iv_move_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                iv_adjust.setSelected(false);
                ly_view_move.setVisibility(View.GONE);
                iv_adjust.setVisibility(View.VISIBLE);
                if (!isGoneTipView) {
                    plotAreaTip.setVisibility(View.VISIBLE);
                }
                // The selected vertex keeps its moved position; only its style changes back.
                Point point;
                if (POINTIN == POINT_IN_POINTLIST) {
                    if (selectIndex != -1) {
                        if (m_points.size() > 0 && selectIndex == m_points.size() - 1) {
                            point = new Point(PubDef.getPosOnMapFrom84(m_proj, selectMapPos), lastPointStyle);
                        } else {
                            point = new Point(PubDef.getPosOnMapFrom84(m_proj, selectMapPos), pointStyle);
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
                        List<Point> oldPoints = polygons.get(polygonKey).getPoints();
                        if (oldPoints.size() > 0 && selectIndex == oldPoints.size() - 1) {
                            point = new Point(PubDef.getPosOnMapFrom84(m_proj, selectMapPos), lastPointStyle);
                        } else {
                            point = new Point(PubDef.getPosOnMapFrom84(m_proj, selectMapPos), pointStyle);
                        }
                        m_vdsPoint.remove(selectPoint);
                        m_vdsPoint.add(point);
                        oldPoints.remove(selectIndex);
                        oldPoints.add(selectIndex, point);
                        selectIndex = -1;
                        selectMapPos = null;
                        selectPoint = null;
                        POINTIN = DEFAULT;
                    }
                }
                // Replaces the vertex listener with one that only calls the default handling, so
                // clicks on points no longer select them.
                m_layerPoint.setVectorElementEventListener(new VectorElementEventListener() {
                    @Override
                    public boolean onVectorElementClicked(VectorElementClickInfo clickInfo) {
                        return super.onVectorElementClicked(clickInfo);
                    }
                });
                // Taps add vertices again.
                mNewPolygonOverlay.setListener(new TapDetector.TapListener() {
                    @Override
                    public void onTap(MapPos location) {

                        clickMap(location);

                    }
                });

            }
        });
        //上下左右移动
        iv_move_top.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Each press moves the vertex once; while the finger stays down, every move event
                // arriving more than 500 ms after the press moves it again, so holding without
                // motion events does not repeat.
                long startDownTime = event.getDownTime();
                int action = event.getAction();
                switch (action) {
                    // Code 1 moves up; bottom, left and right use codes 2, 3 and 4, the cases of
                    // movePoint.
                    case MotionEvent.ACTION_DOWN:
                        movePoint(1);
                        long now =  event.getEventTime();
                        if (!iv_move_top.isSelected()){
                            iv_move_top.setSelected(true);
                        }
                        break;
                    case MotionEvent.ACTION_MOVE:
                        if (event.getEventTime() - startDownTime > 500){
                            movePoint(1);
                        }

                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        iv_move_top.setSelected(false);
                        break;
                    default:
                        break;
                }
                return true;
            }
        });
        iv_move_bottom.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                long startDownTime = event.getDownTime();
                int action = event.getAction();
                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                        movePoint(2);
                        long now =  event.getEventTime();
                        if (!iv_move_bottom.isSelected()){
                            iv_move_bottom.setSelected(true);
                        }
                        break;
                    case MotionEvent.ACTION_MOVE:
                        if (event.getEventTime() - startDownTime > 500){
                            movePoint(2);
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        iv_move_bottom.setSelected(false);
                        break;
                    default:
                        break;
                }
                return true;
            }
        });
        iv_move_left.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                long startDownTime = event.getDownTime();
                int action = event.getAction();
                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                        movePoint(3);
                        long now =  event.getEventTime();
                        if (!iv_move_left.isSelected()){
                            iv_move_left.setSelected(true);
                        }
                        break;
                    case MotionEvent.ACTION_MOVE:
                        if (event.getEventTime() - startDownTime > 500){
                            movePoint(3);
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        iv_move_left.setSelected(false);
                        break;
                    default:
                        break;
                }
                return true;
            }
        });
        iv_move_right.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                long startDownTime = event.getDownTime();
                int action = event.getAction();
                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                        movePoint(4);
                        long now =  event.getEventTime();
                        if (!iv_move_right.isSelected()){
                            iv_move_right.setSelected(true);
                        }
                        break;
                    case MotionEvent.ACTION_MOVE:
                        if (event.getEventTime() - startDownTime > 500){
                            movePoint(4);
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        iv_move_right.setSelected(false);
                        break;
                    default:
                        break;
                }
                return true;
            }
        });

        // Closes the current ring into a finished polygon so another can be drawn; only polygon
        // mode supports several rings.
        plotAreaIvMultipolygon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (iv_adjust.isSelected()) {
                    ToastUtil.showMsgInCenterShort(mContext, "请先退出调整模式");
                    return;
                }
                if (mType != TYPE_POLYGON){
                    return;
                }
                // With only finished rings and an empty current ring, checkIsPolygon shows its
                // three-point toast and nothing is saved.
                if ((polygons != null && polygons.size() != 0) || !CollectionUtil.isEmpty(m_pointList)){
                    if (checkIsPolygon()){
                        savePolygon();
                    }

                }else {
                    ToastUtil.showMsgInCenterShort(mContext,"请先勾绘地块");
                }
            }
        });

        //通过定位查看我的作业区
        map_iv_locate_work_area.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The detail page does the locating and reports whether a work area was found.
                if (!mUiMgr.getConfigTaskTubanDetailMgr().locateToMyWorkArea()) {
                    ToastUtil.showMsgInCenterLong(mContext, "抱歉，未获取到您的作业区！");
                }
            }
        });

        // Step back: leaving step 2 drops the drawing and the location marker so step 1 starts
        // fresh; from step 1 the page closes.
        plot_area_back_step.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (iv_adjust.isSelected()) {
                    ToastUtil.showMsgInCenterShort(mContext, "请先退出调整模式");
                    return;
                }
                // Clearing happens before the decrement, while step still reads 2.
                if (step == 2) {
                    clear();
                    //定位点的清除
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

        // Step forward: step 1 runs the location check, step 2 submits a valid drawing or goes on
        // without one, step 3 reopens the info popup.
        plot_area_next_step.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (iv_adjust.isSelected()) {
                    ToastUtil.showMsgInCenterShort(mContext, "请先退出调整模式");
                    return;
                }
                if (step == 1) {
                    //检查定位点位置
                    checkCenterPointInWorkArea();
                } else if (step == 2) {
                    //检查是否完成了图斑绘制
                    if (m_pointList.size() >= 3 && MissionUtil.isNonIntersectingFromStart(m_pointList) || polygons != null && polygons.size() > 0) {
                        // Java reads the condition as (three or more vertices and passing the
                        // from-start check) or (at least one finished ring), so finished rings
                        // alone are enough to submit.
                        finishAndSendCloud();
                    }else if(step == needStep){
                        // With no valid drawing on the last step the page closes without saving a
                        // shape.
                        stepFinish();
                    }else{
                        step++;
                        refreshStepView();
                    }

                } else if (step == 3) {
                    showInfoPop();
                }
            }
        });
    }

    /**
     * Builds the vertex, selected, newest-vertex, edge, fill and area-label styles; setData calls
     * it before initLayer, whose drawing code uses these fields.
     */
    private void initGeometryStyle() {
        final PointStyleBuilder pointStyleBuilder = new PointStyleBuilder();
        pointStyleBuilder.setColor(new Color(0xFFBD2828));
        pointStyleBuilder.setSize(10f);
        pointStyle = pointStyleBuilder.buildStyle();
        //选中样式
        final PointStyleBuilder selectPointStyleBuilder = new PointStyleBuilder();
        selectPointStyleBuilder.setBitmap(PubDef.resIdToGwBitmap(mContext, R.drawable.point_selected));//选中点的图片
        selectPointStyleBuilder.setSize(30.0f);
        selectPointStyle = selectPointStyleBuilder.buildStyle();

        // The newest vertex uses the same size as normal vertices and differs only in colour.
        final PointStyleBuilder lastPointStyleBuilder = new PointStyleBuilder();
        lastPointStyleBuilder.setColor(new Color(0xFF1AFA29));
        lastPointStyleBuilder.setSize(10f);
        lastPointStyle = lastPointStyleBuilder.buildStyle();

        final LineStyleBuilder lineStyleBuilder = new LineStyleBuilder();
        lineStyleBuilder.setWidth(2f);
        lineStyleBuilder.setColor(new Color(0xFF0000FF));
        lineStyle = lineStyleBuilder.buildStyle();

        final PolygonStyleBuilder polygonStyleBuilder = new PolygonStyleBuilder();
        polygonStyleBuilder.setColor(new Color(0x660066CC));
        polygonStyle = polygonStyleBuilder.buildStyle();

        final TextStyleBuilder textStyleBuilder = new TextStyleBuilder();
        textStyleBuilder.setFontSize(DensityUtil.dip2px(mContext, 6));
        textStyleBuilder.setStrokeWidth(DensityUtil.dip2px(mContext, 0.1f));
        textStyleBuilder.setStrokeColor(new Color(0xFFFF0000));
        textStyleBuilder.setColor(new Color(0xFFFF0000));
        textStyleBuilder.setHideIfOverlapped(false);
        textStyle = textStyleBuilder.buildStyle();

    }

    /**
     * Creates the four data sources and layers, adds them to the map in the order line, polygon,
     * point, center, and resets the ring lists; it runs on each setData.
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

        // Clicks on the polygon layer go to PlotRemoveListener, which removes finished rings by
        // their delete marker.
        m_layerPolygon.setVectorElementEventListener(new PlotRemoveListener());

        // Fresh lists on every setData, so a new record starts with an empty drawing.
        m_pointList = new ArrayList<>();
        m_points = new ArrayList<Point>();
        m_lines = new ArrayList<>();
        m_texts = new ArrayList<>();
        m_tps = new ArrayList<>();

        //点击事件监听
        mNewPolygonOverlay = new TapDetector();
        // TapDetector starts enabled and forwards taps to clickMap; destroyLayout disables it.
        mNewPolygonOverlay.setClickEnabled(true);
        mNewPolygonOverlay.setListener(new TapDetector.TapListener() {
            @Override
            public void onTap(MapPos pos) {
                clickMap(pos);
            }

        });

        {//MAPEVENT 监听
            ((MainActivity) mContext).getMapView().setMapEventListener(new MapEventListener() {
                // Replaces the map's event listener: single clicks become 84 positions offered to
                // the TapDetector, and anything it does not consume, or any other click type, goes
                // to the default handling.
                @Override
                public void onMapClicked(MapClickInfo mapClickInfo) {
                    //点击事件
                    if (mNewPolygonOverlay != null) {
                        if (mapClickInfo.getClickType() == ClickType.CLICK_TYPE_SINGLE) {
                            // Conversion happens here, so clickMap always receives 84 positions.
                            MapPos pos84 = PubDef.getPos84FromPosOnMap(m_proj, mapClickInfo.getClickPos());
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
     * Fills the layer-switch popup: the item matching the current map type (2, 1, 4, 6, 7 in item
     * order) starts selected, and each item switches MainActivity to its map.
     */
    private void initLayerSwitch(final PopupWindow popupWindow, View contentView) {
        final RelativeLayout vectorLayout = (RelativeLayout) contentView.findViewById(R.id.layerSwitch_vector);
        final RelativeLayout imageLayout = (RelativeLayout) contentView.findViewById(R.id.layerSwitch_image);
        final RelativeLayout offlineImageLayout = (RelativeLayout) contentView.findViewById(R.id.layerSwitch_offline_image);
        final RelativeLayout googleLayout = (RelativeLayout) contentView.findViewById(R.id.layerSwitch_google);
        final RelativeLayout googleStreetLayout = (RelativeLayout) contentView.findViewById(R.id.layerSwitch_google_street);
        ImageView iv = (ImageView) contentView.findViewById(R.id.user_showwp_switch);
        // Any other map type leaves every item unselected.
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
                // Choosing a map other than the current one clears the drawing, since positions
                // may not match between the maps.
                if (!vectorLayout.isSelected()) {//切换图层
                    clear();//清除本地图斑数据
                }
                // The detail page's layers are refreshed only when moving from item 4 or 5 to one
                // of the first three items, and only if that page is on the stack.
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
                if (updateLayers && mUiMgr.getConfigTaskTubanDetailMgr().isLayoutInStack()) {
                    mUiMgr.getConfigTaskTubanDetailMgr().refreshLayerDatas(false);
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
                if (updateLayers && mUiMgr.getConfigTaskTubanDetailMgr().isLayoutInStack()) {
                    mUiMgr.getConfigTaskTubanDetailMgr().refreshLayerDatas(false);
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
                if (updateLayers && mUiMgr.getConfigTaskTubanDetailMgr().isLayoutInStack()) {
                    mUiMgr.getConfigTaskTubanDetailMgr().refreshLayerDatas(false);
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
                // For items 4 and 5 the refresh runs only when coming from one of the first three
                // items, so switching between 4 and 5 skips it.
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
                if (updateLayers && mUiMgr.getConfigTaskTubanDetailMgr().isLayoutInStack()) {
                    mUiMgr.getConfigTaskTubanDetailMgr().refreshLayerDatas(false);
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
                if (updateLayers && mUiMgr.getConfigTaskTubanDetailMgr().isLayoutInStack()) {
                    mUiMgr.getConfigTaskTubanDetailMgr().refreshLayerDatas(false);
                }
            }
        });
    }

    /**
     * Inflates the page layout, binds its views, hides the adjustment tools other than
     * single-point adjust, wires the clicks and registers the sign receiver; addLayout calls it
     * only while mPlotAreaLayout is null.
     */
    private void initUI() {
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
        map_iv_locate_work_area.setVisibility(View.VISIBLE);
        plot_area_back_step = (Button) mPlotAreaLayout.findViewById(R.id.plot_area_back_step);
        plot_area_next_step = (Button) mPlotAreaLayout.findViewById(R.id.plot_area_next_step);

        // Of the adjust tools only the point tool remains visible; length, angle, whole-pan,
        // whole-rotate and map-pan are hidden.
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
        // Listeners are wired before the receiver is registered; destroyLayout unregisters it, and
        // the next initUI registers a new one.
        initClick();
        registReciver();//广播事件注册
    }

    /**
     * Moves the map focus to the current location, falling back to the account's centre when there
     * is no fix or a zero coordinate, and leaving the map where it is when neither exists.
     */
    private void locate() {
        if (myLocationOverlay == null) {
            myLocationOverlay = mApp.getMyLocationOverlay();
        }
        // Assumes the app's location overlay exists once it has been fetched.
        GeoPoint geoPoint = myLocationOverlay.getCurrentPoint();
        // 如果当前点为null，则移动到默认位置
        if (geoPoint == null || geoPoint.getLatitudeE6() == 0 || geoPoint.getLongitudeE6() == 0) {
            // The account centre is in degrees and is scaled by 1e6 into the GeoPoint's integer
            // form before any gcj02 conversion.
            if (mApp.getMyAccount() != null && mApp.getMyAccount().dCenterLon > 0 && mApp.getMyAccount().dCenterLat > 0) {
                geoPoint = new GeoPoint((int) (mApp.getMyAccount().dCenterLat * 1e6), (int) (mApp.getMyAccount().dCenterLon * 1e6));
                if (mApp.is_gcj02) {
                    geoPoint = GCJ02Util.gps84ToGcj02Geo(geoPoint);
                }
            } else {
                return;
            }
        } else {
            // A fix older than 60000 ms still moves the map but warns that the position may be
            // stale.
            if (System.currentTimeMillis() - myLocationOverlay.getLastFixTime() > 60000) {
                ToastUtil.showMsg(mContext, "未获取到最新位置，请在开阔处重新定位！");
            }

            if (mApp.is_gcj02) {
                geoPoint = GCJ02Util.gps84ToGcj02Geo(geoPoint);
            }
        }
        // The focus moves with a 0.5 second animation.
        MapPos pos = PubDef.getPosOnMapFromGeoPoint(m_proj, geoPoint);
        ((MainActivity) mContext).getMapView().setFocusPos(pos, 0.5f);
    }

	/**
	 * 微调多点、多面中点位移动
	 * 
	 * @param i
	 */
	private void movePoint(int i) {
		// Without a complete selection there is nothing to move; the toast is posted to the UI
		// thread because the touch handlers call this method.
		if (selectIndex == -1 || selectMapPos == null || selectPoint == null) {
			ThreadUtil.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					ToastUtil.showMsgInCenterLong(
							mContext, "选中勾绘点进行调整");

				}
			});

			return;
		}
		
		
		// The new position starts as the old one, so codes other than 1 to 4 change nothing.
		double x = selectMapPos.getX();
		double y = selectMapPos.getY();

		// 1 to 4 move up, down, left or right by a 0.1 step. The longitude step depends on the
		// current y. Any other value leaves the position unchanged but still validates and
		// redraws.
		switch (i) {
		case 1:// 上
			y = selectMapPos.getY() + NewCloudMgr.getMoveLat(0.1);
			break;
		case 2:// 下
			y = selectMapPos.getY() - NewCloudMgr.getMoveLat(0.1);
			break;
		case 3:// 左
			x = selectMapPos.getX() - NewCloudMgr.getMoveLng(selectMapPos.getY(), 0.1);
			break;
		case 4:// 右
			x = selectMapPos.getX() + NewCloudMgr.getMoveLng(selectMapPos.getY(), 0.1);
			break;
		default:
			break;
		}
		
		//多点或多面中点进行校验
		if (POINTIN == POINT_IN_POINTLIST) {
			
			// The current ring gets the moved vertex tentatively, is re-checked with the to-end
			// intersection check, and on failure gets the old position back.
			MapPos ml = new MapPos(x,y,selectMapPos.getZ());
			
			// Replacing in place keeps the index, so m_points and m_tps stay aligned with
			// m_pointList.
			m_pointList.remove(selectIndex);
			m_pointList.add(selectIndex, ml);
			boolean result = MissionUtil
					.isNonIntersectingToEnd(m_pointList);
			
			// On success the label, the fill, the area label and every edge are rebuilt from the
			// new positions.
			if (result) {
				
				selectMapPos = ml;
				
				// The vertex label is moved only when one exists at that index.
				if(selectIndex < m_tps.size()){
					m_vdsLine.remove(m_tps.get(selectIndex));
					m_tps.remove(selectIndex);
					m_tps.add(selectIndex, getTextPoint(ml,selectIndex + 1));
					m_vdsLine.add(m_tps.get(selectIndex));
				}
				
				if (m_polygon != null) {
					m_vdsPolygon.remove(m_polygon);
				}
				if (m_text != null) {
					m_vdsPolygon.remove(m_text);
				}
				if (m_lines != null && m_lines.size() > 0) {
					for (Line line : m_lines) {
						m_vdsLine.remove(line);
					}
				}
				if (m_texts != null && m_texts.size() > 0) {
					for (Text text : m_texts) {
						m_vdsLine.remove(text);
					}
				}
				//重新生成点
				m_vdsPoint.remove(selectPoint);
				// The selected Point is recreated at the new position and keeps the selected
				// style.
				m_points.remove(selectIndex);
				selectPoint = new Point(
						PubDef.getPosOnMapFrom84(m_proj,selectMapPos),selectPointStyle);
				m_vdsPoint.add(selectPoint);
				m_points.add(selectIndex, selectPoint);
				
				// All consecutive edges are regenerated in order, then the closing edge is
				// appended last, matching the order clickMap keeps.
				if (m_pointList.size() >= 2) {
					m_lines.clear();
					m_texts.clear();
					for (int j = 0; j < m_pointList.size() - 1; j++) {
						Line line = MapUtil.getLine(m_proj, m_pointList.get(j), m_pointList.get(j + 1), lineStyle);
						Text text = getText(m_pointList.get(j), m_pointList.get(j + 1));
						
						if (((MainActivity) mContext).getMapType() == 3) {
							line.attachTerrain(true);
						}
						else {
							line.attachTerrain(false);
						}
						
						m_lines.add(line);
						m_texts.add(text);
						m_vdsLine.add(line);
						m_vdsLine.add(text);
					}
				}
				// Closing edge and fill only for rings of three or more vertices, as in clickMap.
				if (m_pointList.size() >= 3) {
					Line line = MapUtil.getLine(m_proj, m_pointList.get(0), m_pointList.get(m_pointList.size() - 1), lineStyle);
					Text text = getText(m_pointList.get(0), m_pointList.get(m_pointList.size() - 1));
					
					if (((MainActivity) mContext).getMapType() == 3) {
						line.attachTerrain(true);
					}
					else {
						line.attachTerrain(false);
					}
					
					m_lines.add(line);
					m_texts.add(text);
					m_vdsLine.add(line);
					m_vdsLine.add(text);
				}
				if (m_pointList.size() >= 3) {
					m_polygon = MapUtil.getPolygon(m_proj, m_pointList, polygonStyle);
					if (m_polygon != null) {
						m_vdsPolygon.add(m_polygon);
					}

					addTextOverlay();
				}
			}else{
				
				ThreadUtil.runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						ToastUtil.showMsg(mContext, "绘制的多边形不合法");						
						
					}
				});
				
				// selectMapPos still holds the old position here, so the ring is restored exactly.
				m_pointList.remove(selectIndex);
				m_pointList.add(selectIndex, selectMapPos);
			}
		} else if (POINTIN == POINT_IN_POLYGONS) {
			// For a finished ring the position list is owned by its PlotPolygon, so edits apply to
			// it in place and are undone the same way.
			MapPos ml = new MapPos(x,y,selectMapPos.getZ());
			
			// A missing key leaves the vertex unmoved without any message.
			PlotPolygon plotPolygon = polygons.get(polygonKey);
			if(plotPolygon != null){
				List<MapPos> list = plotPolygon.getPositions();
				list.remove(selectIndex);
				list.add(selectIndex, ml);
				boolean result = MissionUtil
						.isNonIntersectingToEnd(list);
				if(result){
					
					// The old marker, fill and label are removed first, and the marker is later
					// re-added unchanged at its original position.
					m_vdsPolygon.remove(plotPolygon.getMarker());
					m_vdsPolygon.remove(plotPolygon.getPolygon());
					m_vdsPolygon.remove(plotPolygon.getLabel());
					
					//清空状态,重新绘制
					for (Line line : plotPolygon.getLines()) {
						m_vdsLine.remove(line);
					}
					for (Text text : plotPolygon.getTexts()) {
						m_vdsLine.remove(text);
					}
					//重新生成点
					selectMapPos = ml;
					// xs, ys and wktPolygon are kept in step so clickMap's inside and overlap
					// tests see the moved vertex.
					plotPolygon.xs.set(selectIndex, ml.getX());
					plotPolygon.ys.set(selectIndex, ml.getY());
					// Rebuilding the JTS polygon needs the ring to keep at least three positions,
					// which a move never changes.
					plotPolygon.wktPolygon = getWktPolygonByPos(list);
					m_vdsPoint.remove(selectPoint);
					plotPolygon.getPoints().remove(selectIndex);
					
					selectPoint = new Point(
							PubDef.getPosOnMapFrom84(m_proj,selectMapPos),selectPointStyle);
					m_vdsPoint.add(selectPoint);
					plotPolygon.getPoints().add(selectIndex, selectPoint);
					
					// The fill and area label are recreated from the edited list, and addEdges
					// replaces the ring's edges and edge labels.
					plotPolygon.polygon = MapUtil.getPolygon(m_proj, plotPolygon.getPositions(), polygonStyle);
					plotPolygon.label = getTextOverlay(plotPolygon.getPositions());
					m_vdsPolygon.add(plotPolygon.getPolygon());
					m_vdsPolygon.add(plotPolygon.getLabel());
					m_vdsPolygon.add(plotPolygon.getMarker());
					addEdges(plotPolygon);
				}else{
					
					ThreadUtil.runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							ToastUtil.showMsg(mContext, "绘制的多边形不合法");						
							
						}
					});
					
					// The position list returns to the old vertex; xs, ys and the drawn elements
					// were never touched on this path.
					list.remove(selectIndex);
					list.add(selectIndex, selectMapPos);
				}
			}
		}
	}

	/**
	 * 刷新需要上图的所有图层
	 */
	private void refreashGWMultiPolygons(Map<String, PlotPolygon> plotPolygons){
		// Redraws every finished ring into the layers; callers clear the layers first so nothing
		// is drawn twice.
		if(plotPolygons == null){
			return;
		}
		// Walks the keys of the map; for a Hashtable the order is unspecified.
		Iterator it = plotPolygons.keySet().iterator();
		while(it.hasNext()){
			String key = (String) it.next(); 
			refreashGWMultiPolgyon(plotPolygons.get(key));
		}
	}

	/**
	 * 
	 * @param plotPolygon -- 需要重新上图的多边形
	 */
	private void refreashGWMultiPolgyon(PlotPolygon plotPolygon) {
		// Rebuilds one ring's fill, area label, edges and vertex Points, adds its existing delete
		// marker, and replaces its points list with the new Points.
		if(plotPolygon == null){
			return;
		}
		plotPolygon.polygon = MapUtil.getPolygon(m_proj, plotPolygon.getPositions(), polygonStyle);
		plotPolygon.label = getTextOverlay(plotPolygon.getPositions());
		m_vdsPolygon.add(plotPolygon.getPolygon());
		m_vdsPolygon.add(plotPolygon.getLabel());
		m_vdsPolygon.add(plotPolygon.getMarker());
		List<MapPos> positions = plotPolygon.getPositions();
		addEdges(plotPolygon);
		
		// New Point objects are made on every redraw, so references to the old ones, such as
		// selectPoint, no longer match the drawn elements.
		List<Point> points = new ArrayList<Point>();
		for (int i = 0; i < positions.size(); i++) {
			Point point;
			
			// The selected vertex keeps the selected style only in the ring that holds the
			// selection; POINTIN is tested first, so polygonKey is read only after a selection has
			// set it.
			if (POINTIN == POINT_IN_POLYGONS && polygons.get(polygonKey) == plotPolygon) {
				if (selectIndex == i) {
					point = new Point(PubDef.getPosOnMapFrom84(m_proj, positions.get(i)), selectPointStyle);
				}
				else {
					point = new Point(PubDef.getPosOnMapFrom84(m_proj, positions.get(i)), i == positions.size() - 1 ? lastPointStyle : pointStyle);
				}
			} else {
				point = new Point(PubDef.getPosOnMapFrom84(m_proj, positions.get(i)), i == positions.size() - 1 ? lastPointStyle : pointStyle);
			}
			
			points.add(point);
		}
		// Replacing the list is what keeps movePoint and the adjust listener working on the drawn
		// elements.
		plotPolygon.points = points;
		for (Point point : plotPolygon.getPoints()) {
			m_vdsPoint.add(point);
		}
	}

	/** Builds the polygon's edges with their length labels, the closing edge included, and adds them to m_vdsLine. */
	private void addEdges(PlotPolygon plotPolygon) {
		// New lists replace the ring's old edges; callers must have removed the old ones from
		// m_vdsLine first, as movePoint does, or they stay drawn.
		List<Line> lines = new ArrayList<Line>();
		List<Text> texts = new ArrayList<Text>();
		List<MapPos> positions = plotPolygon.getPositions();
		if (positions.size() >= 2) {
			for (int j = 0; j < positions.size() - 1; j++) {
				Line line = MapUtil.getLine(m_proj, positions.get(j), positions.get(j + 1), lineStyle);
				Text text = getText(positions.get(j), positions.get(j + 1));
								
				if (((MainActivity) mContext).getMapType() == 3) {
					line.attachTerrain(true);
				}
				else {
					line.attachTerrain(false);
				}
				
				lines.add(line);
				texts.add(text);
			}
			// The closing edge from the first to the last vertex is added last, for rings of at
			// least three positions.
			if (positions.size() >= 3) {
				Line closing = MapUtil.getLine(m_proj, positions.get(0), positions.get(positions.size() - 1), lineStyle);
				closing.attachTerrain(((MainActivity) mContext).getMapType() == 3);
				lines.add(closing);
				texts.add(getText(positions.get(0), positions.get(positions.size() - 1)));
			}
		}

		// The ring keeps references to its edges so PlotRemoveListener and movePoint can remove
		// them later.
		plotPolygon.lines = lines;
		plotPolygon.texts = texts;
		for (Line line : plotPolygon.getLines()) {
			m_vdsLine.add(line);
		}
		for(Text text : plotPolygon.getTexts()){
			m_vdsLine.add(text);
		}
	}

	/**
	 * 根据已有查询创建新的云查询并保存，完成后通知 mHandler
	 * @param ci
	 */
	private void newAddAdvCloudInfo(final CloudService ci) {
		// Builds a child query from ci: a fresh id, ci.id as parentId, the geometry, area, centre
		// and region copied over, and isCoorTrans set to 1.
		final CloudService cloudService = new CloudService();
		
		if (PhoneUtil.isPad(mContext)) {
			cloudService.picWidth = 530;
			cloudService.picHeight = 426;
		}
		// Pad devices get a fixed image size, as in the other submission paths.
		cloudService.isCoorTrans = 1;

		cloudService.id = UUID.randomUUID().toString();
		cloudService.missionId = ci.missionId;
		cloudService.parentId = ci.id;
		cloudService.type = ci.type;
		cloudService.mj = ci.mj;
		cloudService.radius = ci.radius;
		cloudService.shape = ci.shape;
		cloudService.wkt = ci.wkt;
		cloudService.centerLat = ci.centerLat;
		cloudService.centerLon = ci.centerLon;
		cloudService.regionCode = ci.regionCode;
		cloudService.regionName = ci.regionName;
		
		// The analysis periods are fetched on a worker thread, and the handler message is sent
		// whatever the outcome, with m_bResult carrying the result.
		ThreadUtil.runOnSubThreadS(new Runnable() {
			
			@Override
			public void run() {
				
				// 获取图斑信息的分析项
				List<AnalyzeTypeTemporal> remoteList = new ArrayList<AnalyzeTypeTemporal>();
				// The four period lists are filled in turn; each later request runs only while the
				// previous one succeeded.
				List<AnalyzeTypeTemporal> landList = new ArrayList<AnalyzeTypeTemporal>();
				List<AnalyzeTypeTemporal> basicFarmList = new ArrayList<AnalyzeTypeTemporal>();
				List<AnalyzeTypeTemporal> planList = new ArrayList<AnalyzeTypeTemporal>();
				
				//遥感影像
				m_bResult = mApp.getSurveyLogic().getCloudAnalyzeTemporal(
						"遥感影像分析", remoteList, strErr);
				
				//地类分析
				if(m_bResult){
					m_bResult = mApp.getSurveyLogic().getCloudAnalyzeTemporal(
							"地类分析", landList, strErr);
				}
				
				//基本农田
				if(m_bResult){
					m_bResult = mApp.getSurveyLogic().getCloudAnalyzeTemporal(
							"基本农田分析", basicFarmList, strErr);
				}
				
				//规划分析
				if(m_bResult){
					m_bResult = mApp.getSurveyLogic().getCloudAnalyzeTemporal(
							"规划分析", planList, strErr);
				}
				
				// All four lists loaded; the query text, the time estimate and the registration
				// follow.
				if(m_bResult){
					StringBuilder conditionBuilder = new StringBuilder();// 用于条件查询的分析项

					StringBuilder chooseBuilder = new StringBuilder();// 各分析项的时相
					StringBuilder exchangeBuilder = new StringBuilder();
					
					// The condition list is four names joined by the enumeration comma "、".
					conditionBuilder.append("审批备案分析").append("、")
					.append("耕地等别分析").append("、")
					.append("自然保护区分析").append("、")
					.append("遥感影像分析");
					
					// Four units of the type 2 query time, one per condition name.
					mNeedQueryTime += CloudUtil.getQueryTime(2) * 4;
					
					String landStrXml = CloudUtil.getAnalyzeTypeTemporalStr(
							"遥感影像分析", remoteList);
					
					String frlDetailXml = CloudUtil.getAnalyzeTypeTemporalStr(
							"地类分析", landList);
					String xzjspDetailXml = CloudUtil.getAnalyzeTypeTemporalStr(
							"基本农田分析", basicFarmList);
					String planXml = CloudUtil.getAnalyzeTypeTemporalStr(
							"规划分析", planList);

					// Each non-empty period string is followed by "、"; land analysis comes first
					// in the joined text even though remote sensing was fetched first.
					if(!TextUtils.isEmpty(frlDetailXml)){
						chooseBuilder.append(frlDetailXml).append("、");
					}
					if(!TextUtils.isEmpty(landStrXml)){
						chooseBuilder.append(landStrXml).append("、");
					}
					if(!TextUtils.isEmpty(xzjspDetailXml)){
						chooseBuilder.append(xzjspDetailXml).append("、");
					}
					if(!TextUtils.isEmpty(planXml)){
						chooseBuilder.append(planXml).append("、");
					}
					// Drops the single trailing "、": "A、B、" becomes "A、B".
					if(chooseBuilder.length() > 0){
						chooseBuilder.setLength(chooseBuilder.length() - 1);
					}
					
					
					// Adds one type 3 query time per remote-sensing and land period.
					mNeedQueryTime += (remoteList.size() + landList.size()) * CloudUtil.getQueryTime(3);
					
					// Three names joined with "|" form the exchange setting.
					String otherSettings = String.format(
							Locale.getDefault(), "%s|%s|%s",//
							"基本农田保护", "基本农田分析", "地类分析");
					exchangeBuilder.append(otherSettings);
					mNeedQueryTime += CloudUtil.getQueryTime(4);
					
					// The displayed and exchange analysis types are built from the same three
					// strings.
					cloudService.analyzeType_choose = CloudUtil.getDisplayAnalyzeTypeJson(
							mContext, null,
							conditionBuilder.toString(), chooseBuilder.toString(), exchangeBuilder.toString());

					StringBuilder exchangeConditionBuilder = new StringBuilder();
					cloudService.analyzeType_exchange = CloudUtil.getExchangeAnalyzeType(null,
							conditionBuilder.toString(), chooseBuilder.toString(), exchangeBuilder.toString(),
							exchangeConditionBuilder);
					cloudService.requestTime = Constant.SDF_REQUESTTIME_DB
							.format(new Date());// 请求时间
					cloudService.mod = CloudMod.Gallery.getValue();

					String cloudQueryStr = CloudUtil
							.changeNotArrayDateToJson(cloudService);
					// Registers the query as a child of parentId, and its outcome goes into
					// m_bResult for the handler.
					m_bResult = mApp.getSurveyLogic().addNewCloudQuery(
							cloudService.id, cloudService.bh, cloudQueryStr,
							cloudService.centerLon, cloudService.centerLat,
							cloudService.parentId,
							CloudMod.valueOf(cloudService.mod), true,
							new StringBuffer(), new StringBuffer(), strErr);
				}
				
				// The handler receives the CloudService in msg.obj.
				Message msg = new Message();
				msg.what = REQUEST_ADV_CLOUD_NEW;
				msg.obj = cloudService;
				mHandler.sendMessage(msg);
			}
		});
	}

	/**
	 * Pushes the current location, outline and administrative codes to the detail page and
	 * refreshes its navigation and cloud icons; StringUtil.getDouble is passed 0 for F_LON and
	 * F_LAT.
	 */
	private void refreshShape() {
		String shape = "";
			if (isShape1) {
				shape = tuBanKeyValue.get("f_shape1");
			} else {
				shape = tuBanKeyValue.get("f_shape");
			}

		mUiMgr.getConfigTaskTubanDetailMgr().refreshZjdLayerDatas(
				StringUtil.getDouble(tuBanKeyValue.get("f_lon"), 0),
				StringUtil.getDouble(tuBanKeyValue.get("f_lat"), 0),
				shape, xzqdmBuf.toString(),
				xzqmcBuf.toString(), xzqdmSysBuf.toString());
		mUiMgr.getConfigTaskTubanDetailMgr().refreshNavIcon();
		mUiMgr.getConfigTaskTubanDetailMgr().resetCloudIcon();
	}

    /**
     * Shows the controls for the current step: the location crosshair and layer button in step 1,
     * the drawing tools and adjust button in step 2, and in step 3 the info popup, whose dismissal
     * steps back again; any other step value changes nothing.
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
                plotAreaOperate.setVisibility(View.GONE);
                new_plot_point_center_iv.setVisibility(View.VISIBLE);
                iv_adjust.setVisibility(View.GONE);
                plotAreaIvLayer.setVisibility(View.VISIBLE);
                break;
            case 2:
                plotAreaTipTv.setText(mContext.getString(R.string.tips_zjd_area_step2));
                plotAreaTipTv.setVisibility(View.GONE);
                plotAreaTipStep2Tv.setVisibility(View.VISIBLE);
                plot_area_back_step.setVisibility(View.VISIBLE);
                plot_area_next_step.setVisibility(View.VISIBLE);
                // The next button reads "完成" in step 2 only when step 2 is the last step.
                if (step == needStep) {
                    plot_area_next_step.setText("完成");
                } else {
                    plot_area_next_step.setText("下一步");
                }
                plotAreaOperate.setVisibility(View.VISIBLE);
                new_plot_point_center_iv.setVisibility(View.GONE);
                iv_adjust.setVisibility(View.VISIBLE);
                plotAreaIvLayer.setVisibility(View.INVISIBLE);
                break;
            case 3:
                plotAreaTipTv.setText(hasZs ? mContext.getString(R.string.tips_zjd_area_step3_zs) : mContext.getString(R.string.tips_zjd_area_step3_kz));
                plotAreaTipTv.setVisibility(View.VISIBLE);
                plotAreaTipStep2Tv.setVisibility(View.GONE);
                plot_area_back_step.setVisibility(View.VISIBLE);
                plot_area_next_step.setVisibility(View.VISIBLE);
                plot_area_next_step.setText("下一步");
                plotAreaOperate.setVisibility(View.GONE);
                new_plot_point_center_iv.setVisibility(View.GONE);
                iv_adjust.setVisibility(View.GONE);
                plotAreaIvLayer.setVisibility(View.INVISIBLE);
                // Opening the popup here means every return to step 3 shows it again.
                showInfoPop();
                break;
        }
    }

    /**
     * Registers the sign receiver as not exported, so only broadcasts from this app reach it; API
     * 33 and later use the platform call with the flag, older versions go through ContextCompat.
     */
    private void registReciver() {
        signResultReciver = new SignResultReceiver();
        IntentFilter signFilter = new IntentFilter("com.leader.sign_result");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            mContext.registerReceiver(signResultReciver, signFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            ContextCompat.registerReceiver(mContext, signResultReciver, signFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        }
    }

    /**
     * Undo of the newest vertex of the current ring: removes its point, number label, the newest
     * edge and the closing edge with their labels, re-adds a closing edge if three or more
     * vertices remain, then redraws every layer.
     */
    private void revoke() {
        // The vertex list shrinks first, so changeNormalPointToLast below reads the new last
        // position.
        if (m_pointList != null && m_pointList.size() > 0) {
            m_pointList.remove(m_pointList.size() - 1);
        }
        // The removed Point goes from the layer and the list before the new last vertex gets the
        // newest-vertex style.
        if (m_points != null && m_points.size() > 0) {
            m_vdsPoint.remove(m_points.get(m_points.size() - 1));
            m_points.remove(m_points.size() - 1);

            changeNormalPointToLast();
        }
        if (m_tps != null && m_tps.size() > 0) {
            m_vdsLine.remove(m_tps.get(m_tps.size() - 1));
            m_tps.remove(m_tps.size() - 1);
        }
        // Two edges go in turn. Trace for four vertices: [T1T2, T2T3, T3T4, T1T4] drops T1T4 and
        // T3T4, and the closing T1T3 is added below; for two vertices [T1T2] becomes empty and the
        // second removal does nothing.
        if (m_lines != null && m_lines.size() > 0) {
            m_vdsLine.remove(m_lines.get(m_lines.size() - 1));
            m_lines.remove(m_lines.size() - 1);
        }
        if (m_lines != null && m_lines.size() > 0) {
            m_vdsLine.remove(m_lines.get(m_lines.size() - 1));
            m_lines.remove(m_lines.size() - 1);
        }
        if (m_texts != null && m_texts.size() > 0) {
            m_vdsLine.remove(m_texts.get(m_texts.size() - 1));
            m_texts.remove(m_texts.size() - 1);
        }
        if (m_texts != null && m_texts.size() > 0) {
            m_vdsLine.remove(m_texts.get(m_texts.size() - 1));
            m_texts.remove(m_texts.size() - 1);
        }

        // The closing edge is needed only when a polygon of three or more vertices remains.
        if (null != m_pointList && m_pointList.size() > 2) {
            // 连接第一个点与最后一个点
            MapPos startPos = m_pointList.get(0);
            MapPos lastPos = m_pointList.get(m_pointList.size() - 1);
            // 直线
            VectorElement line = MapUtil.getLine(m_proj, startPos, lastPos, lineStyle);
            // 文本
            Text text = getText(startPos, lastPos);
            if (((MainActivity) mContext).getMapType() == 3) {
                line.attachTerrain(true);
            } else {
                line.attachTerrain(false);
            }
            ((ArrayList) m_lines).add(line);
            m_texts.add(text);
        }

        // The layers are rebuilt from the lists, finished rings first.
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
        for (Text text : m_tps) {
            m_vdsLine.add(text);
        }

        // The fill and area label come back only for three or more remaining vertices.
        if (m_pointList.size() >= 3) {
            m_polygon = MapUtil.getPolygon(m_proj, m_pointList, polygonStyle);
            if (null != m_polygon) {
                m_vdsPolygon.add(m_polygon);
            }
            addTextOverlay();
        }

    }

    /**
     * Clears the f_requestid field and stores the record, so a record whose cloud query was not
     * registered keeps no request id; a failed update is only logged.
     */
    private void saveGalleryAndRefresh(ConfigTaskTuban config) {
        // 先将requestID置空，再本地保存
        List<TaskField> taskFields = config.getTaskFields();
        // Only the first field named f_requestid is changed.
        for (TaskField taskField : taskFields) {
            if (taskField.f_fieldname.equals("f_requestid")) {
                taskField.setValue("");
                break;
            }
        }

        // The update selects the row by the record's f_id.
        if (!dataManager.updateData(config, " f_id = ?", new String[]{tuBanKeyValue.get("f_id")})) {
            Log.e("haha", "accept: " + strErr);
        }
    }

    /**
     * Turns the current ring into a finished PlotPolygon under a new UUID, then empties the
     * current ring and redraws all finished rings; callers check checkIsPolygon first.
     */
    private void savePolygon() {

        // The positions are copied so later edits to m_pointList do not reach the saved ring.
        List<MapPos> posList = new ArrayList<>();
        for (MapPos pos : m_pointList) {
            MapPos mapPos = new MapPos(pos.getX(), pos.getY());
            posList.add(mapPos);
        }
        // This local shadows the m_polygon field, which is left as it was.
        Polygon m_polygon = MapUtil.getPolygon(m_proj, posList, this.polygonStyle);

        // The map is created only on the first save.
        if (polygons == null) {
            polygons = new Hashtable<>();
        }
        List<Line> lines = new ArrayList<>();
        for (Line line : m_lines) {
            lines.add(line);
        }

        List<Text> texts = new ArrayList<>();
        for (Text text : m_texts) {
            texts.add(text);
        }

        // The copied lines, texts and points are replaced during the redraw below by
        // refreashGWMultiPolgyon and addEdges.
        List<Point> points = new ArrayList<>();
        for (Point point : m_points) {
            points.add(point);
        }

        // 添加面积标记
        Text plotText = getTextOverlay(posList);
        // The same UUID is the map key and the marker's "ID" metadata, which is how
        // PlotRemoveListener finds the ring.
        String uuid = UUID.randomUUID().toString();
        // Must be built before m_pointList is cleared, since the marker position is the mean of
        // those vertices.
        Marker iv_delete = addPolygonDeleteIv();
        iv_delete.setMetaDataElement("ID", new Variant(uuid));
        PlotPolygon plot = new PlotPolygon(uuid, m_polygon, lines, texts, points, plotText, posList, iv_delete);
        polygons.put(uuid, plot);

        // All layers are emptied because refreashGWMultiPolygons redraws only finished rings.
        m_vdsPolygon.clear();
        m_vdsPoint.clear();
        m_vdsLine.clear();
        m_pointList.clear();
        m_points.clear();
        m_lines.clear();
        m_texts.clear();
        refreashGWMultiPolygons(polygons);
    }

    /**
     * Saves one ring as a polygon in the shape field and returns to the previous page; an empty
     * list does nothing.
     */
    private void saveWKT(List<MapPos> list) {
        // The computed area is not used.
        Spatialcalculate.toAreaMapPos(list);
        if (list.size() == 0) {
            return;
        }
        // The ring is closed by repeating the first coordinate, and in gcj02 mode each vertex is
        // converted to GPS84, so the stored shape is GPS84.
        Coordinate[] coordinates = new Coordinate[list.size() + 1];
        for (int i = 0; i < list.size(); i++) {
            MapPos pos = mApp.is_gcj02 ? GCJ02Util.gcj02ToGps84(list.get(i)) : list.get(i);
            coordinates[i] = new Coordinate(pos.getX(), pos.getY());
        }
        coordinates[list.size()] = coordinates[0];
        GeometryFactory gf = new GeometryFactory();
        final Geometry geometry = gf.createPolygon(gf.createLinearRing(coordinates), null);
        // The WKT goes into both the key map and the matching task field, so later reads of either
        // agree.
        if (isShape1) {
            tuBanKeyValue.put("f_shape1", geometry.toText());
            for (TaskField taskField : configTaskTuban.getTaskFields()) {
                if (taskField.f_fieldname.equals("f_shape1")) {
                    taskField.setValue(geometry.toText());
                    break;
                }
            }
        } else {
            tuBanKeyValue.put("f_shape", geometry.toText());
            for (TaskField taskField : configTaskTuban.getTaskFields()) {
                if (taskField.f_fieldname.equals("f_shape")) {
                    taskField.setValue(geometry.toText());
                    break;
                }
            }
        }

        // With isShape1 the database is not updated here; the detail page receives the new outline
        // directly.
        if (isShape1) {
            mUiMgr.getConfigTaskTubanDetailMgr().refreshLayerDatas(geometry.toText(), xzqdmBuf.toString(), xzqmcBuf.toString(), "");
            mUiMgr.getConfigTaskTubanDetailMgr().refreshNavIcon();
        } else {
            // For f_shape the record is written first, and the detail page is refreshed only when
            // that succeeds; a failure keeps the page open.
            if (dataManager.updateData(configTaskTuban, " f_id = ?", new String[]{tuBanKeyValue.get("f_id")})) {
                mUiMgr.getConfigTaskTubanDetailMgr().refreshLayerDatas(geometry.toText(), xzqdmBuf.toString(), xzqmcBuf.toString(), "");
                mUiMgr.getConfigTaskTubanDetailMgr().refreshNavIcon();
            } else {
                Toast.makeText(mContext, "地块范围保存失败" + strErr.toString(), Toast.LENGTH_SHORT).show();
                return;
            }
        }

        backBtnClick();
    }

    /** The save that XzqdmLocationCheckTask's result (MediaDistanceCheckTask, CheckResultListener) starts. */
    final void quickSavePlotArea(List<MapPos> list) {
        // list is the current ring, which may be empty when only finished rings were drawn.
        saveWKTAndSendCloud(list);
    }

    /**
     * Stores the outline as two WKT texts, one in the map's coordinates and one converted, so that
     * f_shape ends in GPS84 and f_shape_g in gcj02 whichever system the map uses, then submits the
     * cloud query or saves locally.
     */
    private void saveWKTAndSendCloud(List<MapPos> list) {
        String wgsWkt = null;
        String gcjWkt = null;

        GeometryFactory gf = new GeometryFactory();
        // A non-empty current ring becomes the last part; finished rings, if any, come before it
        // in a multipolygon.
        if (list.size() != 0) {//绘制
            com.vividsolutions.jts.geom.Polygon wktPolygonByPos = getWktPolygonByPos(list);
            // wgsWkt keeps the positions as drawn, in the map's own system.
            wgsWkt = wktPolygonByPos.toString();

            // The converted list goes the other way: gcj02 maps convert to GPS84, other maps to
            // gcj02.
            List<MapPos> wgsPosList = new ArrayList<>();
            if (mApp.is_gcj02) {
                for (MapPos mapPos : list) {
                    MapPos mapPos1 = GCJ02Util.gcj02ToGps84(mapPos);
                    wgsPosList.add(mapPos1);
                }
            } else {
                for (MapPos mapPos : list) {
                    MapPos mapPos1 = GCJ02Util.gps84ToGcj02(mapPos);
                    wgsPosList.add(mapPos1);
                }
            }

            com.vividsolutions.jts.geom.Polygon gcjPolygonByPos = getWktPolygonByPos(wgsPosList);
            gcjWkt = gcjPolygonByPos.toString();

            if (polygons != null && polygons.size() != 0) {
                // One slot more than the finished rings, for the current ring at the end.
                com.vividsolutions.jts.geom.Polygon[] polygons1 = new com.vividsolutions.jts.geom.Polygon[polygons.size() + 1];
                com.vividsolutions.jts.geom.Polygon[] polygons2 = new com.vividsolutions.jts.geom.Polygon[polygons.size() + 1];
                int index = 0;
                for (String key : polygons.keySet()) {
                    PlotPolygon plotPolygon = polygons.get(key);

                    com.vividsolutions.jts.geom.Polygon geomPolygon = getWktPolygonByPos(plotPolygon.getPositions());
                    polygons1[index] = geomPolygon;

                    // The list parameter is reused as scratch space; the current ring's polygons
                    // were built before this point.
                    list = new ArrayList<>();
                    if (mApp.is_gcj02) {
                        for (MapPos mapPos : plotPolygon.getPositions()) {
                            MapPos mapPos1 = GCJ02Util.gcj02ToGps84(mapPos);
                            list.add(mapPos1);
                        }
                    } else {
                        for (MapPos mapPos : plotPolygon.getPositions()) {
                            MapPos mapPos1 = GCJ02Util.gps84ToGcj02(mapPos);
                            list.add(mapPos1);
                        }
                    }
                    geomPolygon = getWktPolygonByPos(list);
                    polygons2[index] = geomPolygon;

                    index++;
                }


                // index equals the number of finished rings here, which is the spare last slot.
                polygons1[index] = wktPolygonByPos;
                MultiPolygon multiPolygon = gf.createMultiPolygon(polygons1);
                wgsWkt = multiPolygon.toString();

                polygons2[index] = gcjPolygonByPos;
                MultiPolygon multiPolygon_gcj = gf.createMultiPolygon(polygons2);
                gcjWkt = multiPolygon_gcj.toString();
            }

        } else {//无绘制
            // With no current ring, finishAndSendCloud has already required finished rings, so
            // polygons is not null; a single ring is stored as a plain polygon rather than a
            // one-part multipolygon.
            if (polygons.size() == 1) {
                for (String key : polygons.keySet()) {
                    PlotPolygon plotPolygon = polygons.get(key);
                    com.vividsolutions.jts.geom.Polygon geomPolygon = getWktPolygonByPos(plotPolygon.getPositions());
                    wgsWkt = geomPolygon.toString();


                    list = new ArrayList<>();
                    if (mApp.is_gcj02) {
                        for (MapPos mapPos : plotPolygon.getPositions()) {
                            MapPos mapPos1 = GCJ02Util.gcj02ToGps84(mapPos);
                            list.add(mapPos1);
                        }
                    } else {
                        for (MapPos mapPos : plotPolygon.getPositions()) {
                            MapPos mapPos1 = GCJ02Util.gps84ToGcj02(mapPos);
                            list.add(mapPos1);
                        }
                    }

                    geomPolygon = getWktPolygonByPos(list);
                    gcjWkt = geomPolygon.toString();
                }
            } else {
                // Several finished rings make a multipolygon with no extra slot.
                com.vividsolutions.jts.geom.Polygon[] polygons1 = new com.vividsolutions.jts.geom.Polygon[polygons.size()];
                com.vividsolutions.jts.geom.Polygon[] polygons2 = new com.vividsolutions.jts.geom.Polygon[polygons.size()];
                int index = 0;
                for (String key : polygons.keySet()) {
                    PlotPolygon plotPolygon = polygons.get(key);
                    com.vividsolutions.jts.geom.Polygon geomPolygon = getWktPolygonByPos(plotPolygon.getPositions());
                    polygons1[index] = geomPolygon;

                    list = new ArrayList<>();
                    if (mApp.is_gcj02) {
                        for (MapPos mapPos : plotPolygon.getPositions()) {
                            MapPos mapPos1 = GCJ02Util.gcj02ToGps84(mapPos);
                            list.add(mapPos1);
                        }
                    } else {
                        for (MapPos mapPos : plotPolygon.getPositions()) {
                            MapPos mapPos1 = GCJ02Util.gps84ToGcj02(mapPos);
                            list.add(mapPos1);
                        }
                    }
                    geomPolygon = getWktPolygonByPos(list);
                    polygons2[index] = geomPolygon;

                    index++;
                }
                MultiPolygon multiPolygon = gf.createMultiPolygon(polygons1);
                wgsWkt = multiPolygon.toString();

                MultiPolygon multiPolygon_gcj = gf.createMultiPolygon(polygons2);
                gcjWkt = multiPolygon_gcj.toString();
            }

        }

        // In gcj02 mode f_shape_g gets the drawn gcj02 text and the shape fields get the converted
        // GPS84 text.
        if (mApp.is_gcj02) {
            for (TaskField taskField : configTaskTuban.getTaskFields()) {
                if (taskField.f_fieldname.equals("f_shape_g")) {
                    taskField.setValue(wgsWkt);
                    break;
                }
            }
            if (isShape1) {
                tuBanKeyValue.put("f_shape1", gcjWkt);
                tuBanKeyValue.put("f_shape", gcjWkt);
                for (TaskField taskField : configTaskTuban.getTaskFields()) {
                    if (taskField.f_fieldname.equals("f_shape1")) {
                        taskField.setValue(gcjWkt);
                        break;
                    }
                }
            } else {
                tuBanKeyValue.put("f_shape", gcjWkt);
                for (TaskField taskField : configTaskTuban.getTaskFields()) {
                    if (taskField.f_fieldname.equals("f_shape")) {
                        taskField.setValue(gcjWkt);
                        break;
                    }
                }
            }
        } else {
            // Otherwise f_shape_g gets the converted gcj02 text and the shape fields the drawn
            // GPS84 text.
            for (TaskField taskField : configTaskTuban.getTaskFields()) {
                if (taskField.f_fieldname.equals("f_shape_g")) {
                    taskField.setValue(gcjWkt);
                    break;
                }
            }
            if (isShape1) {
                tuBanKeyValue.put("f_shape1", wgsWkt);
                tuBanKeyValue.put("f_shape", wgsWkt);
                for (TaskField taskField : configTaskTuban.getTaskFields()) {
                    if (taskField.f_fieldname.equals("f_shape1")) {
                        taskField.setValue(wgsWkt);
                        break;
                    }
                }
            } else {
                tuBanKeyValue.put("f_shape", wgsWkt);
                for (TaskField taskField : configTaskTuban.getTaskFields()) {
                    if (taskField.f_fieldname.equals("f_shape")) {
                        taskField.setValue(wgsWkt);
                        break;
                    }
                }
            }
        }
        // Online with a network, the outline is submitted as a cloud query; otherwise the record
        // is stored with no request id and the flow advances or finishes.
        if (mApp.isOnlineLogin() && ConnectUtil.isNetworkConnected(mContext)) {
            sendCloudQuery();
        } else {
            saveGalleryAndRefresh(configTaskTuban);
            if (step == needStep) {
                stepFinish();
            } else {
                step++;
                refreshStepView();
            }
        }
    }

    /**
     * Ensures f_zdkzxx holds measurement info: an existing value is kept if it parses to a
     * KZInfoBean with an area, a count or a non-empty edge list; otherwise one is built from the
     * outline.
     */
    private void saveZdkzxx() {
        // setData stores a null field as the text "null" through String.valueOf, which is why that
        // text is passed here.
        String zdkzxx = StringUtil.getString(tuBanKeyValue.get("f_zdkzxx"), "null", "");
        boolean hasValue = !TextUtils.isEmpty(zdkzxx);
        boolean success = false;
        if(hasValue) {
            try {
                KZInfoBean kzInfoBean = JSON.parseObject(zdkzxx, KZInfoBean.class);
                // Any parse error counts as no usable value, and the info is rebuilt.
                success = kzInfoBean != null && (!TextUtils.isEmpty(kzInfoBean.getMj()) || !TextUtils.isEmpty(kzInfoBean.getGs()) || CollectionUtil.isNotEmpty(kzInfoBean.getBeen()));

            } catch (Exception e) {
                success = false;
            }
        }
        // The rebuild needs an outline; without one the field is left as it was.
        if(!success) {
            String wkt = isShape1 ? tuBanKeyValue.get("f_shape1") : tuBanKeyValue.get("f_shape");
            if(!TextUtils.isEmpty(wkt)) {
                // US symbols keep a dot as the decimal mark, so the formatted numbers parse back
                // through StringUtil.getDouble under any locale.
                NumberFormat nf = new DecimalFormat("##0.00", new DecimalFormatSymbols(Locale.US));
                ArrayList<GeoPoint> pts = MapUtil.getGeoPointList(wkt);
                if(CollectionUtil.isNotEmpty(pts)) {
                    KZInfoBean kzInfoBean = new KZInfoBean();
                    kzInfoBean.setMj(nf.format(Spatialcalculate.toArea(pts)));
                    // The vertex count is one less than the point count: five points for a closed
                    // square give "4".
                    kzInfoBean.setGs((pts.size() - 1) + "");
                    List<JZDMeasuerBean> beanList = new ArrayList<>();
                    for(int i = 0; i < pts.size() - 1; i++) {
                        JZDMeasuerBean jzdMeasuerBean = new JZDMeasuerBean();
                        // 最后一条边回到第一个点
                        int nextI = i + 2;
                        // Edge names run T1T2, T2T3 and so on, with the last wrapping back to T1:
                        // five points give T1T2, T2T3, T3T4, T4T1, while each length is measured
                        // between points i and i + 1.
                        if(nextI == pts.size()) {
                            nextI = 1;
                        }
                        jzdMeasuerBean.setName("T" + (i + 1) + "T" + nextI + "(米):");
                        // Lengths are rounded to two decimals through the formatter before being
                        // stored as numbers.
                        double value = com.garralin.cloudquery_leader.app.Spatialcalculate.toMetersComplete(pts.get(i), pts.get(i + 1));
                        jzdMeasuerBean.setLength(StringUtil.getDouble(nf.format(value), 0d));
                        beanList.add(jzdMeasuerBean);
                    }
                    kzInfoBean.setBeen(beanList);
                    String value = JSON.toJSONString(kzInfoBean);
                    // The JSON goes into both the task field and the key map, so the popup and
                    // later reads see it.
                    if(!TextUtils.isEmpty(value) && configTaskTuban != null) {
                        for (TaskField taskField : configTaskTuban.getTaskFields()) {
                            if(taskField.f_fieldname.equals("f_zdkzxx")) {
                                taskField.setValue(value);
                                tuBanKeyValue.put("f_zdkzxx", (String) taskField.getValue());
                                break;
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Registers one cloud query per configured service for the saved outline, then stores them
     * locally; success or failure, the step flow then advances or finishes.
     */
    private void sendCloudQuery()
    {
        if (!mApp.isOnlineLogin()) {
            ToastUtil.showMsg(mContext, "离线登录状态，不支持使用该功能!");
            return;
        }
        //判断网络是否打开，如果没有打开网络，提示用户打开网络
        if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
            return;
        }
        // Without any configured service the record is stored without a request id and the step is
        // not advanced.
        cloudServices = CloudUtil.getCloudServicesFromNodes(mApp.getCloudNodeList());
        if (CollectionUtil.isEmpty(cloudServices)) {
            ToastUtil.showMsg(mContext, mContext.getResources().getString(R.string.no_cloud_query_item_tips));
            saveGalleryAndRefresh(configTaskTuban);
            return;
        }

        // The shape field must already hold valid WKT; a parse failure shows a toast and stops.
        String sql = isShape1 ? tuBanKeyValue.get("f_shape1") : tuBanKeyValue.get("f_shape");
        WKTReader geoWKTReader = new WKTReader();
        WKBWriter geoWKBWriter = new WKBWriter();
        Geometry geometry;
        byte[] shapeByte;
        try {
            geometry = geoWKTReader.read(sql);
            shapeByte = geoWKBWriter.write(geometry);
        } catch (ParseException e) {
            e.printStackTrace();
            ToastUtil.showMsg(mContext,"获取多边形信息失败："+e.getMessage());
            return;
        }
        if(geometry == null){
            ToastUtil.showMsg(mContext,"获取多边形失败");
            return;
        }
        // 计算中心点
        double centerLat = 0, centerLon = 0;
        // Centre as the integer mean of the E6 coordinates scaled back to degrees; if no vertices
        // come back it stays 0, 0.
        ArrayList<GeoPoint> geoPoints = MapUtil.getGeoPointList(geometry);
        if (geoPoints != null && geoPoints.size() != 0) {
            long tempLat = 0, tempLon = 0;
            for (GeoPoint geoPoint : geoPoints) {
                tempLat += (long) geoPoint.mLat;
                tempLon += (long) geoPoint.mLon;
            }
            // Integer division truncates: E6 sums of 60000003 over two points give 30000001, i.e.
            // 30.000001.
            centerLat = tempLat / geoPoints.size() / 1e6;
            centerLon = tempLon / geoPoints.size() / 1e6;
        }

        // 面积换算为亩，保留两位小数
        BigDecimal bigDecimal = new BigDecimal(MapUtil.getArea(sql) / 666.66);
        // Area in mu, rounded half-up to two decimals, is also the basis of the equivalent-circle
        // radius below.
        bigDecimal = bigDecimal.setScale(2, BigDecimal.ROUND_HALF_UP);

        // One request id for all services, also stored in f_requestid; each service gets its own
        // id.
        String uuid = UUID.randomUUID().toString();
        String curTime = Constant.SDF_REQUESTTIME_DB.format(new Date());
        for (CloudService cloudItem : cloudServices) {
            cloudItem.id = UUID.randomUUID().toString(); // 云查询任务id
            cloudItem.requestId = uuid;
            cloudItem.bh = "";
            if (PhoneUtil.isPad(mContext)) {
                cloudItem.picWidth = 530; //平板默认影像宽度
                cloudItem.picHeight = 426; // 平板默认影像高度
            }
            cloudItem.type = 2;
            cloudItem.isCoorTrans = 0;

            cloudItem.wkt = geometry.toText();
            cloudItem.shape = shapeByte;

            cloudItem.mj = bigDecimal.doubleValue(); // 面积(亩)
            cloudItem.radius = (float) Math.sqrt(Float.parseFloat(String.valueOf(bigDecimal)) / Math.PI); // 半径

            cloudItem.centerLat = centerLat * 1;
            cloudItem.centerLon = centerLon * 1;

            cloudItem.requestTime = curTime;
            cloudItem.mod = CloudMod.Gallery.getValue();
            cloudItem.typeMark = 0;
        }

        // The request id goes into the task field here, and the success or failure handlers decide
        // whether it is kept.
        for (TaskField field : configTaskTuban.getTaskFields()) {
            if(field.f_fieldname.equals("f_requestid")){
                field.setValue(uuid);
                break;
            }
        }

       // The dialog is created once and reused.
       if(mProgressDialog==null)
           mProgressDialog = new ProgressDialog(mContext);
        mProgressDialog.setTitle("请稍后...");
        mProgressDialog.show();

        // The server registration runs inside the Observable, and its result is delivered through
        // transformerToMain.
        Observable.create(new ObservableOnSubscribe<List<CloudService>>() {
            @Override
            public void subscribe(ObservableEmitter<List<CloudService>> e) throws Exception {

                // The first failure emits an error and stops; services registered before it keep
                // their server ids but are not stored locally.
                boolean isDealOk = true;
                //先保存到服务端，再保存本地数据库
                for (CloudService cloudItem : cloudServices) {
                    String cloudServiceJson = CloudUtil.changeNotArrayDateToJson(cloudItem);

                    // 新增云查询请求记录
                    m_bResult = mApp.getSurveyLogic().addNewCloudQuery(cloudItem.id, cloudItem.nodeId, cloudItem.requestId, cloudItem.tag, cloudItem.typeMark,
                            cloudItem.bh, cloudServiceJson, cloudItem.centerLon, cloudItem.centerLat, CloudMod.valueOf(cloudItem.mod),
                            strCloudAreaCode, strLocationName, returnId, strErr);

                    // Failure text carries the strErr message, which the error handler checks for
                    // the permission-range wording.
                    if (!m_bResult) {
                        String msg =String.valueOf(strErr);
                        e.onError(new Throwable("新增云查询请求失败："+msg));
                        isDealOk= false;
                        break;
                    } else {

                        PubDef.CountyInfo countyInfo = new PubDef.CountyInfo();
                        if (UserDbManager.getInstance(mContext).getCountyNameByCode(strCloudAreaCode.toString(), countyInfo, strErr))
                            cloudItem.regionName = countyInfo.name;
                        cloudItem.regionCode = strCloudAreaCode.toString();
                        cloudItem.locationName = strLocationName.toString();

                        if(CloudDbManager.getInstance(mContext).isExistCloudId(cloudItem.id,strErr))
                            CloudDbManager.getInstance(mContext).delCloudServiceFromDb(cloudItem.id,strErr);

                        // After a success the service switches to the server id from returnId,
                        // once any local row with the client id has been removed.
                        cloudItem.id = returnId.toString();
                    }

                }
                // onNext is emitted only when every service was registered.
                if(isDealOk)
                {
                    e.onNext(cloudServices);
                    e.onComplete();
                }

            }
        }).compose(RxJavaUtil.transformerToMain()).subscribe(new Consumer<List<CloudService>>() {
            // Stores every service with state 0 and the record, moves status "4" to "5", then
            // finishes or advances and refreshes the detail page.
            @Override
            public void accept(List<CloudService> cloudServices) throws Exception {
                for (CloudService cloudItem : cloudServices) {

                    cloudItem.state = 0;
                    CloudDbManager.getInstance(mContext).addNewCloudToDb(cloudItem, strErr);

                }
                mProgressDialog.dismiss();

                if(!dataManager.updateData(configTaskTuban," f_id =? ", new String[]{tuBanKeyValue.get("f_id")})){
                    Log.e("haha", "accept: " +  strErr);
                };


                // Needs f_status in the key map; setData puts it there from the task fields.
                if(tuBanKeyValue.get("f_status").equals("4")){
                    tuBanKeyValue.put("f_status","5");
                    for (TaskField field : configTaskTuban.getTaskFields()) {
                        if(field.f_fieldname.equals("f_status")){
                            field.setValue(5);
                            break;
                        }
                    }

                    dataManager.updateData(configTaskTuban," f_id =? ", new String[]{tuBanKeyValue.get("f_id")});
                }

                // Both handlers advance the step, so a failed query does not keep the user in step
                // 2.
                if(step==needStep)
                    stepFinish();
                else {
                    step++;
                    refreshStepView();
                    refreshShape();
                }

            }
        }, new Consumer<Throwable>() {
            // On failure the request id is cleared before the flow moves on, so the stored record
            // does not point at an unregistered query.
            @Override
            public void accept(Throwable throwable) throws Exception {
                mProgressDialog.dismiss();
                String msg = throwable.getMessage();
                if(msg.contains("云查询权限范围")){
                    ToastUtil.showMsgInCenterLongLager(mContext, "请在您所在的辖区权限范围内操作",Gravity.CENTER);
                }else {
                    ToastUtil.showMsgLongTime(mContext,msg);
                }

                saveGalleryAndRefresh(configTaskTuban);
                if(step==needStep)
                    stepFinish();
                else {
                    step++;
                    refreshStepView();
                    refreshShape();
                }
            }
        });

    }

    /**
     * Sets the drawing mode; point mode hides the drawing tools, shows the centre crosshair and
     * moves the map to the current location with the same fallback rules as locate.
     */
    private void setData(int type){
        this.mType = type;

        if(this.mType == TYPE_POINT) {

            plotAreaOperate.setVisibility(View.GONE);
            iv_adjust.setVisibility(View.GONE);
            new_plot_point_center_iv.setVisibility(View.VISIBLE);
            if (myLocationOverlay == null) {
                myLocationOverlay = mApp.getMyLocationOverlay();
            }
            GeoPoint geoPoint = myLocationOverlay.getCurrentPoint();
            // Without a fix or account centre the method returns after changing the controls,
            // leaving the map where it is.
            if (geoPoint == null || geoPoint.getLatitudeE6() == 0 || geoPoint.getLongitudeE6() == 0) {
                if (mApp.getMyAccount() != null
                        && mApp.getMyAccount().dCenterLon > 0
                        && mApp.getMyAccount().dCenterLat > 0) {
                    geoPoint = new GeoPoint((int) (mApp.getMyAccount().dCenterLat * 1e6),
                            (int) (mApp.getMyAccount().dCenterLon * 1e6));
                    if (mApp.is_gcj02)
                        geoPoint = GCJ02Util.gps84ToGcj02Geo(geoPoint);
                } else {
                    return;
                }
            } else {
                // A fix older than one minute still moves the map but warns that it may be stale.
                if(System.currentTimeMillis()-myLocationOverlay.getLastFixTime()>1*60*1000){
                    ToastUtil.showMsg(mContext, "未获取到最新位置，请在开阔处重新定位！");
                }
                if (mApp.is_gcj02){
                    geoPoint = GCJ02Util.gps84ToGcj02Geo(geoPoint);
                }
            }
            ((MainActivity) mContext).getMapView().setFocusPos(PubDef.getPosOnMapFromGeoPoint(m_proj,geoPoint), 0.5f);
        }
    }

    /**
     * Opens or reuses the measurement popup for the record, filling the measurement info first,
     * and routes its save, photo and preview callbacks back to this page.
     */
    private void showInfoPop(){
        // Runs first so the popup receives measurement info built from the outline.
        saveZdkzxx();
        if(infoPop == null) {
            infoPop = new MeasurePopup(mContext,mPlotAreaLayout,1);
        }
        infoPop.setTask(configTaskTuban,hasZs,true,dataManager);
        infoPop.showAtLocation(mPlotAreaLayout, Gravity.BOTTOM, 0, 0);
        // A new listener replaces the old one each time the popup is shown.
        infoPop.setListener(new MeasurePopup.MeasureListener() {
            @Override
            public void onSave() {
                if(infoPop != null) {
                    infoPop.dismiss();
                    Toast.makeText(mContext, "保存成功!", Toast.LENGTH_SHORT).show();
                }
                stepFinish();
            }

            @Override
            public void onSelectScan(int who) {

                ConfigZjdPlotAreaMgr.this.who = who;

                // who 0 means type 202 photos and anything else type 203; who is kept so
                // pickPhoto, deleteMedia and takeMediaFinish reload the right list.
                takeMedias(who == 0?202:203);


            }

            @Override
            public void onShowImgs(List<Media> medias, int currentIndex, int who,boolean canShowLocal) {
                ConfigZjdPlotAreaMgr.this.who = who;
                MediaPicViewActivity.start((MainActivity) mContext,currentIndex, Boolean.FALSE, medias, true, ConfigZjdPlotAreaMgr.this.who,PHOTO_PREVIEW_CODE);

            }
        });
        // Any dismissal, including the one in onSave, steps back one step and refreshes the view.
        infoPop.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                step--;
                refreshStepView();
            }
        });
    }

    /**
     * Shows the layer-switch popup next to the layer button, shifted 136 dp to the left; outside
     * touches close it.
     */
    private void showPopLayer(View view)
    {
        LayoutInflater mInflater = LayoutInflater.from(mContext);
        View content = mInflater.inflate(R.layout.layersswitch_layout, null);
        PopupWindow pop = new PopupWindow(content, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);

        initLayerSwitch(pop,content);


        pop.setTouchable(true);
        pop.setBackgroundDrawable(new BitmapDrawable());
        pop.setOutsideTouchable(true);
        // Returning false lets touches reach the popup normally.
        pop.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {

                return false;
            }
        });
        pop.setAnimationStyle(R.style.AnimationAlpha);
        pop.showAsDropDown(view,DensityUtil.dip2px(mContext,-136.0F),0);
    }

    /**
     * Coordinate entry in a full-screen popup, built once and reused; it parses with the same
     * rules as formatCoor and feeds the points through clickMap.
     */
    private void showPopViewGroup(View view) {
        if (popupWindowGroup == null) {
            popViewGroup = LayoutInflater.from(mContext).inflate(R.layout.layout_input_coordinate_group,
                    null);
            backGroup = popViewGroup.findViewById(R.id.back_group);
            confirmGroup = popViewGroup.findViewById(R.id.title_right_group);
            et_group = popViewGroup.findViewById(R.id.et_group);
            backGroup.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    popupWindowGroup.dismiss();
                }
            });
            confirmGroup.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Blank input shows a toast and keeps the popup open.
                    if (et_group.getText() == null || et_group.getText().toString().trim().equals("")) {
                        ToastUtil.showMsgInCenterShort(mContext, "请输入坐标串");
                        return;
                    }
                    List<Double> groupLngLats = new ArrayList<>();
                    String str = et_group.getText().toString().trim();
                    // Same number pattern as formatCoor, so separators and minus signs are
                    // ignored.
                    Pattern pattern = Pattern.compile("\\d+(\\.\\d+)?");
                    Matcher matcher = pattern.matcher(str);
                    while (matcher.find()) {
                        groupLngLats.add(Double.parseDouble(matcher.group(0)));
                    }
                    if (groupLngLats.size() == 0 || groupLngLats.size() % 2 == 1) {
                        ToastUtil.showMsgInCenterShort(mContext, "请输入正确的坐标串");
                        return;
                    }
                    // A closing pair that repeats the first pair is dropped.
                    if (groupLngLats.size() > 3) {
                        if (groupLngLats.get(0).equals(groupLngLats.get(groupLngLats.size() - 2)) && groupLngLats.get(1).equals(groupLngLats.get(groupLngLats.size() - 1))) {
                            groupLngLats.remove(groupLngLats.size() - 1);
                            groupLngLats.remove(groupLngLats.size() - 1);
                        }
                    }
                    List<MapPos> mapPosList = new ArrayList<>();
                    // Walks the numbers in pairs, checking longitude in [70, 140] and latitude in
                    // [0, 60].
                    for (int i = 0; i < groupLngLats.size(); i += 2) {
                        if (groupLngLats.get(i) < 70 || groupLngLats.get(i) > 140 || groupLngLats.get(i + 1) < 0 || groupLngLats.get(i + 1) > 60) {
                            ToastUtil.showMsgInCenterShort(mContext, "请输入正确范围的坐标串");
                            return;
                        }
                        mapPosList.add(new MapPos(groupLngLats.get(i), groupLngLats.get(i + 1)));
                    }
                    boolean res = MissionUtil.isNonIntersectingToEnd(mapPosList);
                    if (!res) {
                        ToastUtil.showMsgInCenterShort(mContext, "请输入正确的坐标串");
                        return;
                    }
                    // Every point is fed without checking isCover or isIllegal, so refused points
                    // are skipped and the loop goes on.
                    for (int i = 0; i < mapPosList.size(); i++) {
                        clickMap(mapPosList.get(i));
                    }
                    zoomToBound(m_pointList);
                    popupWindowGroup.dismiss();
                }
            });
            popupWindowGroup = new PopupWindow(popViewGroup, ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT, true);
            popupWindowGroup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    et_group.getText().clear();
                    ((InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(((Activity) mContext).getWindow().getDecorView().getWindowToken(), 0);
                    // The keyboard is hidden at once and again after 333 ms, since it can come
                    // back while the window closes.
                    Timer timer = new Timer();
                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            ((InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(((Activity) mContext).getWindow().getDecorView().getWindowToken(), 0);
                        }
                    }, 333);
                }
            });
            popupWindowGroup.setFocusable(true);// 获取焦点
            popupWindowGroup.setOutsideTouchable(true);
            popupWindowGroup.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }
        popupWindowGroup.showAtLocation(view, Gravity.TOP | Gravity.START, 0, 0);
        // The keyboard is shown after 333 ms, once the popup is on screen.
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                ((InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(et_group, 0);
            }
        }, 333);
    }

    /**
     * Ends the flow: pushes the location, outline and codes to the detail page, refreshes its
     * icons and closes this page.
     */
    private void stepFinish() {
        String shapePath = isShape1 ? tuBanKeyValue.get("f_shape1") : tuBanKeyValue.get("f_shape");
        mUiMgr.getConfigTaskTubanDetailMgr().refreshZjdLayerDatas(StringUtil.getDouble(tuBanKeyValue.get("f_lon"), 0.0), StringUtil.getDouble(tuBanKeyValue.get("f_lat"), 0.0),
                shapePath, xzqdmBuf.toString(), xzqmcBuf.toString(), xzqdmSysBuf.toString());
        mUiMgr.getConfigTaskTubanDetailMgr().refreshNavIcon();
        mUiMgr.getConfigTaskTubanDetailMgr().resetCloudIcon();
        backBtnClick();
    }

    /**
     * Opens the task camera for this record; the same code is passed as an extra and as the
     * request code.
     */
    private void takeCamera(int typeType) {
        Intent intent = new Intent(mContext, ConfigTaskSelfCameraActivity.class);
        intent.putExtra("gallery_dir", SurveyApp.CONFIG_TASK_PATH);
        intent.putExtra("isRecordMode", false);
        intent.putExtra("gallery_id", tuBanKeyValue.get("f_id"));
        intent.putExtra("map_type", ((MainActivity) mContext).getMapType());
        intent.putExtra("taskinfo", taskInfo);
        intent.putExtra("drone_num", 0);
        intent.putExtra("request_code", TAKE_MEDIO_CODE);
        // typeType 0 sends no type extra.
        if (typeType != 0) {
            intent.putExtra("f_type_type", typeType);
        }
        ((MainActivity) mContext).startActivityForResult(intent, TAKE_MEDIO_CODE);
    }

    //获取拍照权限
    @Permission(requestCode = 122, value = Manifest.permission.CAMERA)
    private void takeMedias(int typeType) {
        // Carries the camera permission annotation with code 122, whose cancel handler is
        // onTakeMediaPermissionCancel, and goes on to getAudioPermission, which carries the audio
        // annotation with code 12.
        getAudioPermission(typeType);
    }

    /**
     * Fits the map to the given 84 positions within the screen between the status bar and 90 dp
     * above the bottom, with no animation; an empty list leaves the bounds to MapUtil.
     */
    private void zoomToBound(List<MapPos> ponitMapListTemp) {
        ArrayList<GeoPoint> ponitList = new ArrayList<>();
        for (int i = 0; i < ponitMapListTemp.size(); i++) {
            ponitList.add(PubDef.MapPos84ToGeoPoint(ponitMapListTemp.get(i)));
        }
        MapBounds planBound = MapUtil.getMapBounds(m_proj, ponitList);

        // The top edge sits below the status bar, and the bottom leaves room for the control bar.
        ScreenPos point1 = new ScreenPos(0, DensityUtil.getStatusBarHeight(mContext));
        ScreenPos point2 = new ScreenPos(DensityUtil.getScreenWidth(mContext), DensityUtil.getScreenHeight
                (mContext) - DensityUtil.dip2px(mContext, 90));//底下的控制按钮栏+安全距离
        ScreenBounds screenBound = new ScreenBounds(point1, point2);

        mMapView.moveToFitBounds(planBound, screenBound, false, 0);
    }

    /**
     * Adds the page layout to the container the first time, inflating it when needed, and
     * otherwise only makes it visible again.
     */
    @Override
    protected void addLayout() {
        // After destroyLayout the layout is null, so the next show inflates and wires a new one.
        if (!ViewUtil.checkViewAdded(mUiContainer, mPlotAreaLayout)) {
            if (null == mPlotAreaLayout) {
                initUI();
            }
            ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            mUiContainer.addView(mPlotAreaLayout, lp);
        } else {
            mPlotAreaLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Closes the page: destroys its layout and layers first, hides MainActivity's extra panels,
     * lets the base class pop the page, then focuses whichever page is now on top.
     */
    @Override
    public void backBtnClick() {
        destroyLayout();
        ((MainActivity) mContext).setLayoutVisibility(false, false, false,
                false, false, false, false, false, false, false);
        super.backBtnClick();

        // A snapshot or detail page on top recentres the map on its own content.
        if (mUiMgr.getPages().size() != 0) {
            List<BaseLayout> layoutList = mUiMgr.getPages();
            BaseLayout layout = layoutList.get(layoutList.size() - 1);
            if (layout instanceof SnapDetailMgr) {
                ((SnapDetailMgr) layout).focusAndZoomToGallery();
            } else if (layout instanceof ConfigTaskTubanDetailMgr) {
                mUiMgr.getConfigTaskTubanDetailMgr().focusAndZoomToShapeWithoutMedia();
            }
        }
    }

    /**
     * Changes a photo's type in the database, then reloads both of the popup's lists, 202 into
     * slot 0 and 203 into slot 1, using empty lists when a query fails.
     */
    public void changeMedia(Media media) {
        if (media != null) {
            this.dataManager.updateMediaTypetype(media.getTypeType(), " f_id = ? ",
                    new String[]{media.getId()});
            if (infoPop != null) {
                String[] args2 = {tuBanKeyValue.get("f_id"), String.valueOf(202)};
                List<Media> medias2 =  dataManager.selectMedias("f_galleryid=? and f_typetype = ? ",
                        args2, "order by f_time desc", null, this.strErr);
                if(medias2==null)medias2=new ArrayList<>();
                infoPop.setScanImages(0, medias2);

                String[] args1 = {tuBanKeyValue.get("f_id"), String.valueOf(203)};
                List<Media> medias1 =  dataManager.selectMedias("f_galleryid=? and f_typetype = ? ",
                        args1, "order by f_time desc", null, this.strErr);
                if(medias1==null)medias1=new ArrayList<>();
                infoPop.setScanImages(1, medias1);
            }
        }
    }

    /**
     * Deletes one photo of this record and reloads only the list that who selects.
     */
    public void deleteMedia(Media media) {
        if (media != null) {
            this.dataManager.deleteMedia("f_id = ? and f_galleryid = ?",
                    new String[]{media.getId(), tuBanKeyValue.get("f_id")});
            if (infoPop != null) {
                String[] args2 = {tuBanKeyValue.get("f_id"), String.valueOf(who == 0 ?
                        202 : 203)};
                List<Media> medias2 =  dataManager.selectMedias("f_galleryid=? and f_typetype = ? ",
                        args2, "order by f_time desc", null, this.strErr);
                if(medias2==null)medias2=new ArrayList<>();
                infoPop.setScanImages(who, medias2);
            }
        }
    }

    /**
     * Tears the page down: removes the layout, disables taps, drops all drawing lists and layers,
     * unregisters the receiver and forgets the popup; setData must run again before drawing, since
     * clickMap and clear read the lists.
     */
    @Override
    public void destroyLayout() {
        if (null != mPlotAreaLayout) {
            mUiContainer.removeView(mPlotAreaLayout);
            mPlotAreaLayout = null;
        }
        if (mNewPolygonOverlay != null) {
            mNewPolygonOverlay.setClickEnabled(false);
            mNewPolygonOverlay = null;
        }
        // The lists become null, so drawing methods must not run until initLayer recreates them.
        m_pointList = null;
        m_points = null;
        m_lines = null;
        m_texts = null;
        m_tps = null;
        m_polygon = null;
        m_text = null;
        centerMarker = null;
        centerPos = null;

        // iv_adjust still refers to the old view here, so this runs before the next initUI
        // replaces it.
        iv_adjust.setSelected(false);
        selectIndex = -1;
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
        // The map object is kept and only emptied.
        if (polygons != null) {
            polygons.clear();
        }
        // Guarded so a second destroy does not unregister twice.
        if (signResultReciver != null) {
            this.mContext.unregisterReceiver(signResultReciver);
            signResultReciver = null;
        }
        if (this.infoPop != null) {
            this.infoPop = null;
        }
    }

    //获取权限，照片，录音
    @Permission(requestCode = 12, value = Manifest.permission.RECORD_AUDIO)
    public void getAudioPermission(int typeType) {
        // Offers camera or gallery; the camera path keeps typeType, while the gallery path goes to
        // select().
        PicSourceDialog dialog = new PicSourceDialog(mContext, 0);
        dialog.setListener(new PicSourceDialog.OnPicSourceListener() {
            @Override
            public void onTakePhoto(int id) {
                takeCamera(typeType);
                dialog.dismiss();
            }

            @Override
            public void onChoosePhoto(int id) {
                select();
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Hides the page without destroying it: leaves adjust selection, removes the layers from the
     * map while keeping their content, and saves the focus and zoom for showLayoutFromStack.
     */
    @Override
    public void hiddenLayout() {
        if (null != mPlotAreaLayout) {
            mPlotAreaLayout.setVisibility(View.GONE);
        }

        // Selection state resets, but the move pad's visibility is not changed here.
        iv_adjust.setSelected(false);
        POINTIN = DEFAULT;
        selectIndex = -1;
        selectPoint = null;
        selectMapPos = null;

        // Removal only; the layer objects are kept for showLayoutFromStack to add again.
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

        // Saved so the map can return to the same view when the page comes back.
        mCenterPos = ((MainActivity) mContext).getMapView().getFocusPos();
        mZoomLevel = ((MainActivity) mContext).getMapView().getZoom();
    }

    /**
     * Visible only while the layout exists and is shown.
     */
    @Override
    protected boolean isVisible() {
        return mPlotAreaLayout != null && mPlotAreaLayout.getVisibility() == View.VISIBLE;
    }

    /**
     * Shares code 122 with the camera permission on takeMedias.
     */
    @PermissionCancel(rquestCode = 122)
    public void onTakeMediaPermissionCancel() {
        ToastUtil.showMsg(mContext, "请在设置中打开拍照权限，否则该功能无法使用！");
    }

    /**
     * Copies picked photos into the record's media folder, compresses large ones, stores a Media
     * row for each, and refreshes the popup list that who selects.
     */
    public void pickPhoto(ArrayList<String> paths) {
        // A null or empty list skips the copying but still refreshes the popup.
        if (paths != null && paths.size() > 0) {
            // 生成图斑图片目录
            String picOutputDir = SurveyApp.CONFIG_TASK_PATH + File.separator +
                    "media" + File.separator + tuBanKeyValue.get("f_id");
            // 遍历处理照片文件
            File sourceFile = null;
            // Sources that do not exist are skipped silently.
            File newFile = null;
            for (String sourcePath : paths) {
                sourceFile = new File(sourcePath);

                // The folder is created on first use.
                if (sourceFile.exists()) {
                    if (!new File(picOutputDir).exists()) {
                        new File(picOutputDir).mkdirs();
                    }
                    String destPath = picOutputDir + File.separator + sourceFile.getName();
                    newFile = new File(destPath);
                    // A file already in the folder under the same name is not copied again, though
                    // a new Media row is still inserted.
                    if (!newFile.exists()) {
                        try {
                            newFile.createNewFile();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        FileUtil.copyFile(sourcePath, destPath);
                    }
                    //大于10M的图片进行压缩
                    if (newFile.length() >= 10 * 1024 * 1024) {
                        // Files of 10 * 1024 * 1024 bytes or more are recompressed in place at
                        // quality 40; a file that cannot be decoded stays as it is.
                        Bitmap bitmap = BitmapFactory.decodeFile(destPath);
                        if (bitmap != null) {
                            ImgCompressUtil.qualityCompress(bitmap, newFile, 40);
                        }
                    }
                    // Each photo gets a new UUID, the current time and type 1, the type that
                    // addPlotAreaWKT's distance check reads.
                    Media media = new Media();
                    media.setId(UUID.randomUUID().toString());
                    media.setGalleryOrDailyTaskId(tuBanKeyValue.get("f_id"));
                    media.setLocalPath(destPath);
                    media.setTime(String.valueOf(System.currentTimeMillis()));
                    media.setType(1);
                    // The server path is built as media/user/record/time/type/id.jpg.
                    media.setServerpath(String.format(Locale.getDefault(),
                            "media/%s/%s/%s/%s/%s.%s",
                            ((SurveyApp) mContext.getApplicationContext()).getUserID(),
                            tuBanKeyValue.get("f_id"), media.getTime(), media.getType(),
                            media.getId(), "jpg"));
                    // who 0 stores type 202, any other value 203, matching the popup's two lists.
                    if (who == 0) {
                        media.setTypeType(202);
                    } else {
                        media.setTypeType(203);
                    }
                    this.dataManager.insertMedia(media, this.strErr);
                }
            }
        }
        // The list is pushed only when the reload returns photos.
        if (infoPop != null) {
            String[] args1 = {tuBanKeyValue.get("f_id"), who == 0 ? String.valueOf(202) : String.valueOf(203)};
            List<Media> medias1 =  dataManager.selectMedias("f_galleryid=? and f_typetype = ? ",
                    args1, "order by f_time desc", null, this.strErr);
            if(CollectionUtil.isNotEmpty(medias1)) {
                infoPop.setScanImages(who, medias1);
            }
        }
    }

    /**
     * Opens the photo picker without its camera option; the result comes back under
     * PHOTO_PIC_CODE.
     */
    public void select() {
        Intent newIntent = new Intent(mContext, PhotoPickerActivity.class);
        newIntent.putExtra("is_show_camera", false);
        newIntent.putExtra("select_mode", 1);
        ((MainActivity) mContext).startActivityForResult(newIntent, PHOTO_PIC_CODE);
    }

    /**
     * Loads a record into the page and resets it to step 1: keeps the task and flags, opens the
     * record's database, copies the main fields into tuBanKeyValue, builds styles and layers,
     * clears any selection and moves to the current location.
     */
    public void setData(ConfigTaskInfo taskInfo, ConfigTaskTuban configTaskTuban, boolean isShape1, int areaUnit, int needStep, boolean hasZs) {
        this.isShape1 = isShape1;
        this.taskInfo = taskInfo;
        this.configTaskTuban = configTaskTuban;
        this.areaUnit = areaUnit;
        this.needStep = needStep;
        this.hasZs = hasZs;

        // The database file is named after the table of the first task field, so the field list
        // must not be empty.
        dataManager = ConfigTaskDataManagerFactory.getConfigTaskDataManager(mContext, SurveyApp.CONFIG_TASK_PATH + File.separator + configTaskTuban.getTaskFields().get(0).f_tablename + ".db", configTaskTuban.getTaskFields().get(0).f_tablename, configTaskTuban.getTaskFields());
        tuBanKeyValue.clear();
        // Only these seven fields are copied into the key map; other methods read and write them
        // there.
        for (TaskField taskField : configTaskTuban.getTaskFields()) {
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
                // String.valueOf turns a null value into the text "null", which saveZdkzxx
                // expects.
                tuBanKeyValue.put("f_zdkzxx", String.valueOf(taskField.getValue()));
            }
        }

        plotAreaOperate.setVisibility(View.GONE);
        new_plot_point_center_iv.setVisibility(View.VISIBLE);
        iv_adjust.setVisibility(View.GONE);
        iv_adjust.setSelected(false);

        // Styles must exist before initLayer, because the drawing code uses them.
        initGeometryStyle();
        initLayer();

        POINTIN = DEFAULT;
        selectIndex = -1;
        selectPoint = null;
        selectMapPos = null;
        isGoneTipView = false;
        isGoneTipView2 = false;

        // Locating runs before the step is set, so the map is at the user's position when step 1
        // appears.
        locate();

        this.step = 1;
        refreshStepView();
    }

    /**
     * Lighter load of a record: always uses f_shape, copies only id, shapes and status, and builds
     * styles and layers, but leaves taskInfo, needStep, the step and the map position unchanged.
     */
    public void setData(ConfigTaskTuban configTaskTuban) {
        isShape1 = false;
        this.configTaskTuban = configTaskTuban;

        // Same database naming rule as the other setData.
        dataManager = ConfigTaskDataManagerFactory.getConfigTaskDataManager(mContext, SurveyApp.CONFIG_TASK_PATH + File.separator + configTaskTuban.getTaskFields().get(0).f_tablename + ".db", configTaskTuban.getTaskFields().get(0).f_tablename, configTaskTuban.getTaskFields());
        tuBanKeyValue.clear();
        for (TaskField taskField : configTaskTuban.getTaskFields()) {
            if (taskField.f_fieldname.equals("f_id")) {
                tuBanKeyValue.put("f_id", (String) taskField.getValue());
            } else if (taskField.f_fieldname.equals("f_shape")) {
                tuBanKeyValue.put("f_shape", (String) taskField.getValue());
            } else if (taskField.f_fieldname.equals("f_shape1")) {
                tuBanKeyValue.put("f_shape1", (String) taskField.getValue());
            } else if (taskField.f_fieldname.equals("f_status")) {
                tuBanKeyValue.put("f_status", taskField.getValue() + "");
            }
        }

        plotAreaOperate.setVisibility(View.GONE);
        new_plot_point_center_iv.setVisibility(View.VISIBLE);
        initGeometryStyle();
        initLayer();

        iv_adjust.setVisibility(View.GONE);
        iv_adjust.setSelected(false);
        POINTIN = DEFAULT;
        selectIndex = -1;
        selectPoint = null;
        selectMapPos = null;
        isGoneTipView = false;
        isGoneTipView2 = false;
    }

    /**
     * Shows the far-photo warning and calls the listener when a button is pressed; the dialog is
     * closed only when a listener was given.
     */
    public androidx.appcompat.app.AlertDialog showDialog(onCheckListener checkListener) {
        final androidx.appcompat.app.AlertDialog builder = new androidx.appcompat.app.AlertDialog.Builder(mContext).setView(R.layout.plot_area_tip_dialog_layout).create();
        builder.show();
        TextView content_tv = (TextView) builder.findViewById(R.id.content_tv);
        TextView ok_tv = (TextView) builder.findViewById(R.id.ok_tv);
        TextView reset_write_tv = (TextView) builder.findViewById(R.id.reset_write_tv);

        // The message always states a distance of 1 km, matching the 1000 m test in
        // addPlotAreaWKT.
        String content = "您勾绘的范围距拍照点已超过" + 1 + "公里";
        content_tv.setText(content);
        ok_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkListener != null) {
                    checkListener.onOk();
                    builder.dismiss();
                }
            }
        });
        reset_write_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkListener != null) {
                    checkListener.onReWrite();
                    builder.dismiss();
                }
            }
        });
        return builder;
    }

    /**
     * First display of the page: adds the layout, sets MainActivity's panel visibility, hides two
     * of its buttons and moves the scale bar to 10 dp by 60 dp.
     */
    @Override
    public void showLayout() {
        super.showLayout();
        addLayout();
        ((MainActivity) mContext).setLayoutVisibility(false, false, false, false, false, false, true, false, false, false);
        ((MainActivity) mContext).hideLocAreaButton();
        ((MainActivity) mContext).hideSobotButton();
        ((MainActivity) mContext).getMapView().getOptions().setScaleBarPadding(new ScreenPos(DensityUtil.dip2px(mContext, 10.0f), DensityUtil.dip2px(mContext, 60.0f)));

    }

    /**
     * Return to the page after hiddenLayout: adds the layout and the four layers back in their
     * original order and restores the saved focus and zoom at once.
     */
    @Override
    public void showLayoutFromStack() {
        addLayout();
        ((MainActivity) mContext).setLayoutVisibility(false, false, false, false, false, false, true, false, false, false);
        // Each layer is added only if it still exists, i.e. destroyLayout did not run in between.
        if (null != m_layerLine) {
            ((MainActivity) mContext).getMapView().getLayers().add(m_layerLine);
        }
        if (null != m_layerPolygon) {
            ((MainActivity) mContext).getMapView().getLayers().add(m_layerPolygon);
        }
        if (null != m_layerPoint) {
            ((MainActivity) mContext).getMapView().getLayers().add(m_layerPoint);
        }
        if (null != m_layerCenter) {
            ((MainActivity) mContext).getMapView().getLayers().add(m_layerCenter);
        }

        // No saved focus means the page was never hidden, and the map stays where it is.
        if (null != mCenterPos) {
            ((MainActivity) mContext).getMapView().setFocusPos(mCenterPos, 0f);
            ((MainActivity) mContext).getMapView().setZoom(mZoomLevel, 0f);
        }
        ((MainActivity) mContext).hideLocAreaButton();
        ((MainActivity) mContext).hideSobotButton();
        ((MainActivity) mContext).getMapView().getOptions().setScaleBarPadding(new ScreenPos(DensityUtil.dip2px(mContext, 10.0f), DensityUtil.dip2px(mContext, 60.0f)));
    }

    /**
     * A finished ring with its drawn elements; the outer class reads and replaces its fields
     * directly, as refreashGWMultiPolgyon, addEdges and movePoint do.
     */
    class PlotPolygon {
        /**
         * Vertex positions in the 84 system, without a closing repeat; movePoint edits this list
         * in place.
         */
        private List<MapPos> positions;
        /**
         * Coordinate lists that feed clickMap's point-in-polygon test.
         */
        private List<Double> xs = new ArrayList<>();
        private List<Double> ys = new ArrayList<>();

        /**
         * Drawn vertex Points, edges and edge labels; replaced on every redraw of the ring.
         */
        private List<Point> points;
        private List<Line> lines;
        private List<Text> texts;
        private Polygon polygon;
        private Text label;
        private Marker marker;
        private String id;

        /**
         * JTS form of the ring that clickMap uses for overlap tests.
         */
        private com.vividsolutions.jts.geom.Polygon wktPolygon;

        /**
         * Needs at least three positions, since the JTS polygon is built here.
         */
        public PlotPolygon(String id, Polygon polygon, List<Line> lines, List<Text> texts, List<Point> points, Text label, List<MapPos> positions, Marker marker) {
            this.id = id;
            this.polygon = polygon;
            this.lines = lines;
            this.texts = texts;
            this.points = points;
            this.label = label;
            this.positions = positions;
            this.marker = marker;

            // xs, ys and wktPolygon are computed here from positions and updated when a vertex
            // is moved.
            for (MapPos pos : positions) {
                xs.add(pos.getX());
                ys.add(pos.getY());
            }

            this.wktPolygon = getWktPolygonByPos(positions);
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

        public List<MapPos> getPositions() {
            return positions;
        }

        public List<Double> getXs() {
            return xs;
        }

        public List<Double> getYs() {
            return ys;
        }

        public List<Text> getTexts() {
            return texts;
        }

        public com.vividsolutions.jts.geom.Polygon getWktPolygon() {
            return wktPolygon;
        }
    }

    /**
     * After the camera returns, reloads the photos of the type that who selects and shows them if
     * any exist.
     */
    public void takeMediaFinish() {
        if (null != infoPop) {
            String[] whereArgs = new String[]{tuBanKeyValue.get("f_id"), String.valueOf(who == 0 ? 202 : 203)};
            List<Media> allMedia = dataManager.selectMedias("f_galleryid=? and f_typetype = ? ", whereArgs, "order by f_time desc", null, strErr);
            if (CollectionUtil.isNotEmpty(allMedia)) {
                infoPop.setScanImages(who, allMedia);
            }
        }
    }

    /**
     * Shares code 12 with the audio permission on getAudioPermission.
     */
    @PermissionCancel(rquestCode = 12)
    public void videoCancel() {
        ToastUtil.showMsg(mContext, "请打开该权限,否则无法进行录制视频!");
    }

    /**
     * Deletes a finished ring when its delete marker is clicked, removing its marker, fill, label,
     * edges, edge labels and vertex Points from the layers and dropping it from polygons.
     */
    private class PlotRemoveListener extends VectorElementEventListener {
        @Override
        public boolean onVectorElementClicked(VectorElementClickInfo info) {

            // While a vertex is selected in adjust mode, clicks here never delete a ring.
            if (POINTIN != DEFAULT) {
                return false;
            }
            // The id is the "ID" metadata that savePolygon put on the delete marker.
            String id = info.getVectorElement().getMetaDataElement("ID").getString();
            if (polygons != null) {
                PlotPolygon plotPolygon = polygons.get(id);
                if (plotPolygon != null) {
                    m_vdsPolygon.remove(plotPolygon.getMarker());
                    m_vdsPolygon.remove(plotPolygon.getPolygon());
                    m_vdsPolygon.remove(plotPolygon.getLabel());

                    List<Line> lines = plotPolygon.getLines();
                    List<Text> texts = plotPolygon.getTexts();
                    for (Line line : lines) {
                        m_vdsLine.remove(line);
                    }

                    for (Text text : texts) {
                        m_vdsLine.remove(text);
                    }

                    for (Point point : plotPolygon.getPoints()) {
                        m_vdsPoint.remove(point);
                    }

                    // Returning true marks the click as handled once the ring is gone.
                    polygons.remove(id);
                    return true;
                }
            }
            return false;
        }
    }
}
