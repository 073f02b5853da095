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
import functions.Consumer2;
import app.base64.MissionUtil;
import app.location2.LocationOverlay;
import map.tools.TapDetector;
import reactive.RxObservable;
import schedulers.SchedulerProvider;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class ConfigZjdPlotAreaMgr extends BaseLayout {
	public static final int FROM_MAP = 1;
	public static final int FROM_LIST = 2;
	public static final int PHOTO_PIC_CODE = 1112;
	public static final int PHOTO_PREVIEW_CODE = 1113;
	private static final String F_ID = "f_id";
	private static final String F_STATUS = "f_status";
	private static final String F_LON = "f_lon";
	private static final String F_LAT = "f_lat";
	private static final String F_REQUESTID = "f_requestid";
	private static final String F_SHAPE = "f_shape";
	private static final String F_SHAPE1 = "f_shape1";
	private static final String F_ZDKZXX = "f_zdkzxx";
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
	ImageView plotAreaIvClear;
    private ImageView plotAreaIvOk;
    private ImageView plotAreaIvMultipolygon;
    private ImageView plotAreaIvRevoke;
    private ImageView plotAreaBack;

    public static final int TYPE_POINT = 1; //画单点图斑
    public static final int TYPE_POLYGON = 2; //画多边形图斑
    private int mType = TYPE_POLYGON;

	private Button plotAreaFinishBtn;
	private EditText et_group;
	private View plotAreaTip2;
	private TextView plotAreaTipTv;
	private TextView plotAreaTipTv2;
	private ImageView plotAreaTipCloseIv;
	private ImageView plotAreaTipCloseIv2;
    private ImageView new_plot_point_center_iv;
    private TapDetector mNewPolygonOverlay = null;
	public LocalVectorDataSource m_vdsPoint = null;
	public LocalVectorDataSource m_vdsLine = null;
	private LocalVectorDataSource m_vdsPolygon = null;
    private LocalVectorDataSource m_vdsCenter = null;
	public VectorLayer m_layerPoint = null;
	public VectorLayer m_layerLine = null;
	public VectorLayer m_layerPolygon = null;
    public VectorLayer m_layerCenter = null;
	private ArrayList<MapPos> m_pointList = null;
	private ArrayList<Line> m_lines = null;
	private ArrayList<Text> m_texts = null;
	private ArrayList<Text> m_tps = null;
	private ArrayList<Point> m_points = null;
	private Polygon m_polygon = null;
	private Text m_text = null;
    private Marker centerMarker = null;
    private MapPos centerPos = null;
    private MapPos mCenterPos;
    private float mZoomLevel;
	private Projection m_proj;
	private MapView mMapView;
	private boolean m_bResult = false;// 请求结果
	private MeasurePopup infoPop;
	private LocationOverlay myLocationOverlay;
	private ViewGroup mPlotAreaLayout;
	StringBuffer strErr = new StringBuffer();
	private StringBuffer strCloudAreaCode = new StringBuffer();// 获取行政区代码
	private StringBuffer strLocationName = new StringBuffer();//所选位置文字编号
	private StringBuffer returnId = new StringBuffer();
	/**
	 * -1 means no vertex is selected.
	 */
	private int selectIndex = -1;// 模式为修改结点时，记录已经选择到的点的下标
	private PointStyle selectPointStyle;
	/**
	 * Holds one of POINT_IN_POLYGONS, POINT_IN_POINTLIST or DEFAULT.
	 */
	private int POINTIN = DEFAULT;
	ProgressDialog mProgressDialog;
	/**
	 * Any value other than 1 makes addTextOverlay show mu instead of square metres.
	 */
	private int areaUnit = 1;// 1 平方米，否则为亩
	private int step = 1;
	private int who;
	private int mFromTag;//标识是从图斑列表还是地图进行修图斑
	private final int SIZE10M;

	ConfigTaskDataManager dataManager;
	ConfigTaskInfo taskInfo;
	private ConfigTaskTuban configTaskTuban;
	Map<String, String> tuBanKeyValue = new HashMap<>();

	private Map<String, PlotPolygon> polygons;
    private PointStyle pointStyle;
    private LineStyle lineStyle;
    private TextStyle textStyle;
    private PointStyle lastPointStyle;
    private PolygonStyle polygonStyle;

    private static final int REQUEST_CLOUD_NEW = 1;
    private static final int REQUEST_ADV_CLOUD_NEW = 2;

    private String polygonKey;
    private MapPos selectMapPos;//记录选择的点在地图上的位置
    private Point selectPoint;//当前选择的点对象

    private View popViewGroup;
    private PopupWindow popupWindowGroup;

    private List<CloudService> cloudServices;

	private int needStep;
	private boolean hasZs;
	private boolean isCover;
	private boolean isShape1;
	private boolean isGoneTipView;//控制图斑顶部的提示框是否显示【第一步】
    private boolean isGoneTipView2;//控制第二步提示框是否显示
	private boolean isIllegal;//是否进入非法图斑界
	private boolean isSuccess;//是否提交成功
	private CardView plotAreaTip;
	private View plotAreaTipStep2Tv;

    class SignResultReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent i) {
            if (i == null) {
                return;
            }
            // Intents without REQUESTCODE, which read as -1, are ignored. The sign is forwarded
            // only while infoPop exists.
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

    public ConfigZjdPlotAreaMgr(Context context, ViewGroup group, MgrRegistry layerStackManager) {
        super(context, group, layerStackManager);
        // 10485760 bytes is 10 × 1024 × 1024.
        SIZE10M = 10485760;
        MainActivity activity = (MainActivity) context;
        mMapView = activity.getMapView();
        m_proj = activity.getProjection();
    }

    /**
     * Returns false after showing a message when there are fewer than three vertices or the vertex
     * list fails the intersection test.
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
     * For polygons the same checks as checkIsPolygon apply: at least three vertices and
     * MissionUtil.isNonIntersectingFromStart must pass.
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
        // A final copy is kept so the dialog callback can capture it.
        final ArrayList<MapPos> finalPointList = pointList;
        MapPos centerPos = PointUtil.getCenterPosWgs84(m_proj, pointList);
        // Only media of type 1 are compared below. If any lies 1000 m or more from the plot
        // centre, the user must confirm or redraw.
        List<Media> mediaList = dataManager.selectMediasByGalleryId(tuBanKeyValue.get(F_ID), strErr);
        if (mediaList != null && mediaList.size() != 0) {
            boolean isGreaterDistance = false;//大于等于1000米，添加的电子图斑距离拍的图片超过1000米
            for (Media media : mediaList) {
                if (media.getType() != 1) {
                    continue;
                }
                MapPos mediaCenterPos = new MapPos(media.getLon(), media.getLat());
                if (Spatialcalculate.toMeters(PubDef.MapPos84ToGeoPoint(centerPos),
                        PubDef.MapPos84ToGeoPoint(mediaCenterPos)) >= 1000) {
                    isGreaterDistance = true;
                    break;
                }
            }
            if (isGreaterDistance) {
                showDialog(new onCheckListener() {
                    @Override
                    public void onOk() {
                        saveWKT(finalPointList);
                    }

                    @Override
                    public void onReWrite() {
                        // Redrawing is done by clicking the clear button, so it goes through the
                        // same reset path as a manual clear.
                        if (plotAreaIvClear != null) {
                            plotAreaIvClear.callOnClick();
                        }
                    }
                });
            } else {
                saveWKT(pointList);
            }
        } else {
            // A null list means the media query failed. The error is shown, but the shape is still
            // saved. An empty list saves without any check.
            if (mediaList == null) {
                Toast.makeText(mContext, strErr.toString(), Toast.LENGTH_SHORT).show();
            }
            saveWKT(pointList);
        }
    }

	private static int POINT_IN_POLYGONS = 111;
	private static int POINT_IN_POINTLIST = 112;
	private static int DEFAULT = 113;//点不在任何地方

	// 行政区划代码生成
	StringBuffer xzqdmBuf = new StringBuffer();
	StringBuffer xzqmcBuf = new StringBuffer();
	StringBuffer xzqdmSysBuf = new StringBuffer();

	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			// Only what == 1 is handled. On success msg.obj must be the CloudService to store.
			if (msg.what == 1) {
				mProgressDialog.dismiss();
				if (m_bResult) {
					final SuccessDialog dialog = new SuccessDialog(mContext);
					dialog.setCancelable(false);
					dialog.setCanceledOnTouchOutside(false);
					dialog.show();
					// The success dialog cannot be cancelled by the user and closes itself after
					// 2000 ms.
					RxObservable.timer(2000L, TimeUnit.MILLISECONDS)
							.observeOn(SchedulerProvider.mainThread())
							.subscribe(new Consumer2<Long>() {
								@Override
								public void accept(Long aLong) throws Exception {
									dialog.dismiss();
								}
							});
					CloudService cloudService = (CloudService) msg.obj;
					PubDef.CountyInfo info = new PubDef.CountyInfo();
					// regionName is set only when the county lookup succeeds, but regionCode is
					// always set.
					if (UserDbManager.getInstance(mContext).getCountyNameByCode(strCloudAreaCode.toString(), info, strErr)) {
						cloudService.regionName = info.name;// 获取行政区名称
					}
					cloudService.regionCode = strCloudAreaCode.toString();
					cloudService.state = 0;
					if (!CloudDbManager.getInstance(mContext).addNewCloudToDb(cloudService, strErr)) {
						ToastUtil.showMsg(mContext,
								"将新增云查询写入数据库失败！---" + String.valueOf(strErr));
					}
					// The broadcast and the return to the previous view happen even when the
					// database write failed.
					mContext.sendBroadcast(new Intent("basic.cloud.add"));
					backBtnClick();
				} else {
					mProgressDialog.dismiss();
					ToastUtil.showMsg(mContext, "新增云查询请求失败：" + String.valueOf(strErr), 4000L);
				}
			}
		}
	};
	private int mNeedQueryTime = 0;

	public static interface onCheckListener {
		public void onOk();

		public void onReWrite();
	}

    private void addTextOverlay() {
        double pointSumX = 0;
        double pointSumY = 0;
        for (MapPos p : m_pointList) {
            pointSumX += p.getX();
            pointSumY += p.getY();
        }
        NumberFormat areaTwo = new DecimalFormat("##0.0");
        NumberFormat areaFour = new DecimalFormat("##0.00");
        // The label goes at the plain mean of the WGS84 vertices, projected to the map. An empty
        // m_pointList gives NaN coordinates. With areaUnit 1 the area is shown in square metres
        // with two decimals. Otherwise it is divided by 666.66 and shown in mu with one decimal,
        // so 1333.32 m² reads "2.0亩".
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
        // The 0.000001 is added to the Y sum before dividing, so the marker sits 0.000001/n above
        // the vertex mean, in the WGS84 units of m_pointList. With four vertices it is 2.5e-7
        // higher, which keeps it off the exact position of the area label from addTextOverlay.
        MapPos posOnMapFrom84 = PubDef.getPosOnMapFrom84(m_proj, new MapPos(pointSumX
                / m_pointList.size(), (pointSumY + 0.000001) / m_pointList.size()));
        MarkerStyle style = markerStyleCreator.buildStyle();
        return new Marker(posOnMapFrom84, style);
    }

    /**
     * Redraws the newest vertex with lastPointStyle by replacing its Point in both m_vdsPoint and
     * m_points. It does nothing while either list is null or empty.
     */
    private void changeNormalPointToLast() {
        if (m_points == null || m_points.size() <= 0) {
            return;
        }
        if (m_pointList == null || m_pointList.size() <= 0) {
            return;
        }
        // The index is taken from m_points but also used on m_pointList, so both lists must hold
        // the same vertices in the same order.
        int lastIndex = m_points.size() - 1;
        //找到最后一个点并移除
        Point lastPoint = m_points.get(lastIndex);
        MapPos lastMapPos = m_pointList.get(lastIndex);
        Point point = new Point(PubDef.getPosOnMapFrom84(m_proj, lastMapPos), lastPointStyle);
        m_vdsPoint.remove(lastPoint);
        m_points.remove(lastIndex);
        m_vdsPoint.add(point);
        // Re-inserting at the same index keeps m_points aligned with m_pointList after the swap.
        m_points.add(lastIndex, point);
    }

    /**
     * Reverse of changeNormalPointToLast: the newest vertex goes back to pointStyle.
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
	 * Needs an online login and a network connection. The lookups run on a worker thread and the
	 * result is applied on the UI thread.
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
		MapPos centerPosOnScreen = mMapView.getFocusPos();
		centerPos = PubDef.getPos84FromPosOnMap(m_proj, centerPosOnScreen);
		if (centerPos == null) {
			return;
		}
		// The progress dialog is created once and reused across calls.
		if (mProgressDialog == null) {
			mProgressDialog = new ProgressDialog(mContext);
		}
		mProgressDialog.setTitle("正在检测作业区...");
		mProgressDialog.show();
		ThreadUtil.runOnSubThreadC(new Runnable() {
			@Override
			public void run() {
				MapPos p;
				// With is_gcj02 the map focus is in GCJ-02, so it is converted to WGS84 before the
				// region query.
				if (mApp.is_gcj02) {
					p = GCJ02Util.gcj02ToGps84(centerPos);
				} else {
					p = centerPos;
				}

				boolean bSuccess = mApp
						.getSurveyLogic()
						.checkXzqdmByLocation(xzqdmBuf, xzqmcBuf, taskInfo.f_bizid,
								p.getX(), p.getY(), strErr);

				if (bSuccess) {
					bSuccess = mApp.getSurveyLogic().getVillageCode(xzqdmSysBuf, p.getX(), p.getY(), strErr);
				}

				// getVillageCode runs only after checkXzqdmByLocation succeeds, so one flag covers
				// both results.
				final boolean finalXzqdmResult = bSuccess;
				final boolean finalGetVillageResult = bSuccess;
				ThreadUtil.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// The dialog may already have been dismissed, so it is checked before
						// dismissing.
						if (mProgressDialog != null && mProgressDialog.isShowing()) {
							mProgressDialog.dismiss();
						}
						if (finalXzqdmResult && finalGetVillageResult) {
							centerMarker = new Marker(
									PubDef.getPosOnMapFrom84(m_proj, centerPos),
									getCenterMSB().buildStyle());
							m_vdsCenter.add(centerMarker);
							// The stored F_LON/F_LAT are always WGS84. The marker above uses the
							// unconverted centerPos because it is drawn in the map's own frame.
							if (mApp.is_gcj02){
								MapPos gcj02ToGps84 = GCJ02Util.gcj02ToGps84(centerPos);
								tuBanKeyValue.put(F_LON,String.valueOf(gcj02ToGps84.getX()));
								tuBanKeyValue.put(F_LAT, String.valueOf(gcj02ToGps84.getY()));
							} else {
								tuBanKeyValue.put(F_LON, String.valueOf(centerPos.getX()));
								tuBanKeyValue.put(F_LAT, String.valueOf(centerPos.getY()));
							}
							// The step only advances when both lookups succeed. On failure strErr
							// is shown and the step stays the same.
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
}
