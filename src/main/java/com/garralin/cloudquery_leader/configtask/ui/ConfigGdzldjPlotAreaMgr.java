/*
 * Runs the map screen where the user picks a point for a task record. The user pans the map until
 * the fixed center icon sits on the spot, then confirms. setData copies the record's fields into
 * tuBanKeyValue, builds the styles and four vector layers, and in its four-argument form centers
 * the map on the current fix. Confirming runs checkCenterPointInWorkArea on a worker thread to
 * check the task's area, draws the center marker, stores lon/lat and hands off to
 * GdzldjInfoLoader. On success the result runnable saves a point WKT, sends a circular cloud query
 * around the point and calls refreshShape, which also closes this screen. setData reads views that
 * initUI creates, so showLayout or addLayout must run before it; the layers are detached in
 * hiddenLayout, re-added in showLayoutFromStack and dropped in destroyLayout.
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
import com.garralin.cloudquery_leader.MainActivity;
import com.garralin.cloudquery_leader.MgrRegistry;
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
import com.garralin.cloudquery_leader.gallery.quicksnap.SnapDetailMgr;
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

import garralin.tdtlibrary.util.GeoPoint;
import garralin.tdtlibrary.util.Spatialcalculate;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.functions.Consumer;

import app.location2.LocationOverlay;

import app.base64.MissionUtil;

import java.io.File;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 耕地地力 圈绘界面
 *
 */
public class ConfigGdzldjPlotAreaMgr extends BaseLayout {

    public static final int TYPE_POINT = 1;
    public static final int TYPE_POLYGON = 2;

    public static final int FROM_MAP = 1;
    public static final int FROM_LIST = 2;

    private int mFromTag;

    /**
     * One dialog shared by checkCenterPointInWorkArea, getYdInfo, sendCloudQuery and
     * GdzldjResultRunnable. It is created on first use and given a new title for each step. It is
     * package-private so the result runnable can dismiss it.
     */
    ProgressDialog mProgressDialog;

    private ViewGroup mPlotAreaLayout;
    private ImageView plotAreaBack;             //回退按钮
    private CardView plotAreaTip;               //提示卡片
    private TextView plotAreaTipTv;             //提示内容
    private ImageView plotAreaTipCloseIv;       //提示关闭
    private ImageView iv_adjust;                //地图移动调整按钮
    private ImageView plotAreaIvLayer;          //切换底图按钮
    private LinearLayout plotAreaOperate;       //操作按钮集合
    private ImageView new_plot_point_center_iv; //中心点图标

    private ImageView map_iv_locate_work_area;

    private Button plot_area_back_step;         //上一步按钮
    private Button plot_area_next_step;         //下一步按钮

    private View popViewGroup;
    private PopupWindow popupWindowGroup;
    private EditText et_group;
    private View backGroup;
    private View confirmGroup;

    /**
     * Focus position and zoom saved by hiddenLayout and restored by showLayoutFromStack, so
     * returning to this screen puts the map back where the user left it.
     */
    private MapPos mCenterPos;
    private float mZoomLevel;

    private int mType = TYPE_POLYGON;

    /**
     * Each data source feeds the VectorLayer of the same kind below. initLayer creates all eight
     * fields together, and destroyLayout sets them back to null in pairs.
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
     * Vertices in WGS84 lon/lat. The area helpers convert them with getPosOnMapFrom84 only when
     * placing a label or marker.
     */
    private ArrayList<MapPos> m_pointList = null;

    private ArrayList<Line> m_lines = null;

    private ArrayList<Text> m_texts = null;

    private ArrayList<Text> m_tps = null;

    private ArrayList<Point> m_points = null;

    private Polygon m_polygon = null;

    private Text m_text = null;

    private String polygonKey;
    private MapPos selectMapPos;
    private Point selectPoint;
    private PointStyle pointStyle;
    private PointStyle selectPointStyle;
    private PointStyle lastPointStyle;
    private LineStyle lineStyle;
    private PolygonStyle polygonStyle;
    private TextStyle textStyle;

    /**
     * Base projection taken from MainActivity. It is used for every conversion between lon/lat and
     * map positions and for every data source created in initLayer.
     */
    private Projection m_proj;

    private MapView mMapView;
    private Marker centerMarker = null;
    /**
     * Map focus converted by getPos84FromPosOnMap. When mApp.is_gcj02 is set it still passes
     * through gcj02ToGps84 before being stored or sent, so it holds the map's own lon/lat, not GPS
     * lon/lat.
     */
    private MapPos centerPos = null;

    /**
     * Written on the background thread in sendCloudQuery, once per cloud service.
     */
    private boolean m_bResult = false;

    /**
     * Out-parameter buffers that the survey-logic and database calls fill. strErr is
     * package-private so GdzldjInfoLoader and GdzldjResultRunnable can pass it on and show it.
     */
    StringBuffer strErr = new StringBuffer();
    private StringBuffer strCloudAreaCode = new StringBuffer();
    private StringBuffer strLocationName = new StringBuffer();
    private StringBuffer returnId = new StringBuffer();

    private int selectIndex = -1;
    /**
     * DEFAULT is static, so it is already set when this instance field is initialized, even though
     * it is declared on the next line; POINTIN starts as 113.
     */
    private int POINTIN = DEFAULT;
    private static int DEFAULT = 113;
    private static int POINT_IN_POLYGONS = 111;
    private static int POINT_IN_POINTLIST = 112;

    /**
     * 1 labels areas in square meters. Any other value divides the square-meter area by 666.66 and
     * labels it in mu. setData sets it.
     */
    private int areaUnit = 1;

    ConfigTaskInfo taskInfo;
    private ConfigTaskTuban configTaskTuban;
    private ConfigTaskDataManager dataManager;

    /**
     * Column names, used both as keys in tuBanKeyValue and to find the matching TaskField by
     * f_fieldname.
     */
    private static final String F_ID = "f_id";
    private static final String F_STATUS = "f_status";
    private static final String F_LON = "f_lon";
    private static final String F_LAT = "f_lat";
    private static final String F_YDBH = "f_ydbh";
    private static final String F_REQUESTID = "f_requestid";
    private static final String F_SHAPE = "f_shape";
    private static final String F_SHAPE1 = "f_shape1";

    private boolean isSuccess;

    /**
     * String copy of selected columns of the current record. setData fills it, and later steps
     * read from it and write to it. F_STATUS, F_LON, F_LAT and F_YDBH are stored by string
     * concatenation, so a null field value becomes the text "null".
     */
    Map<String, String> tuBanKeyValue = new HashMap<>();
    /**
     * Out buffers filled by checkXzqdmByLocation, getVillageCode and getGdzldjInfo, then passed as
     * strings to refreshGdzldjLayerDatas in refreshShape. Several are package-private for
     * GdzldjInfoLoader.
     */
    StringBuffer xzqdmBuf = new StringBuffer();
    StringBuffer xzqmcBuf = new StringBuffer();
    private StringBuffer xzqdmSysBuf = new StringBuffer();
    StringBuffer ydbhBuf = new StringBuffer();
    StringBuffer zlwzBuf = new StringBuffer();
    StringBuffer szzrqBuf = new StringBuffer();
    StringBuffer szBuf = new StringBuffer();

    private LocationOverlay myLocationOverlay;

    /**
     * Chooses which column, F_SHAPE1 or F_SHAPE, both saveWkt and refreshShape use. Only the
     * four-argument setData can set it to true.
     */
    private boolean isShape1;

    /**
     * The context must be a MainActivity; the casts that fetch the map view and projection throw
     * ClassCastException otherwise.
     */
    public ConfigGdzldjPlotAreaMgr(Context context, ViewGroup uiContainer, MgrRegistry mgrRegistry) {
        super(context, uiContainer, mgrRegistry);
        mMapView = ((MainActivity) context).getMapView();
        m_proj = ((MainActivity) context).getBaseProjection2();
    }

    /**
     * Places a close icon at the plain average of the vertices, not the true centroid. The
     * latitude sum is nudged by 0.000001 before dividing, so the shift is 0.000001 divided by the
     * vertex count; with 4 vertices it is 2.5e-7 degrees. With an empty m_pointList both sums are
     * 0 and the division yields NaN.
     */
    private Marker addPolygonDeleteIv() {
        double longitude = 0f;
        double latitude = 0f;

        for (MapPos mapPos : m_pointList) {
            longitude += mapPos.getX();
            latitude += mapPos.getY();
        }
        //删除多边形的按钮
        MarkerStyleBuilder msb = new MarkerStyleBuilder();
        msb.setBitmap(PubDef.resIdToGwBitmap(mContext, R.drawable.close_multi_icon));
        msb.setScaleWithDPI(true);
        msb.setSize(20);
        MapPos markerPos = PubDef.getPosOnMapFrom84(m_proj, new MapPos(longitude / m_pointList.size(), (latitude + 0.000001) / m_pointList.size()));
        MarkerStyle ms = msb.buildStyle();
        return new Marker(markerPos, ms);
    }

    /**
     * 功能说明：添加面积文本
     */
    private void addTextOverlay() {
        double longitude = 0f;
        double latitude = 0f;

        for (MapPos mapPos : m_pointList) {
            longitude += mapPos.getX();
            latitude += mapPos.getY();
        }

        NumberFormat numberFormat = new DecimalFormat("##0.0");
        NumberFormat nfArea = new DecimalFormat("##0.00");
        MapPos markerPos = PubDef.getPosOnMapFrom84(m_proj, new MapPos(longitude / m_pointList.size(), latitude / m_pointList.size()));
        m_text = new Text(markerPos, textStyle, areaUnit == 1 ? (nfArea.format(Spatialcalculate.toAreaMapPos(m_pointList)) + "平方米") : (numberFormat.format(Spatialcalculate.toAreaMapPos(m_pointList) / 666.66) + "亩"));
        m_vdsPolygon.add(m_text);
    }

    /**
     * 功能说明：调用接口判断中心点是否在所属作业区内
     */
    private void checkCenterPointInWorkArea() {
        // Needs an online login and a working network. Either failure only shows a toast and
        // returns before any dialog or marker appears.
        if (!mApp.isOnlineLogin()) {
            ToastUtil.showMsg(mContext, "离线登录状态，不支持使用该功能!");
            return;
        }

        if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
            return;
        }

        // 计算中心点xy坐标
        MapPos centerPos = mMapView.getFocusPos();
        this.centerPos = PubDef.getPos84FromPosOnMap(m_proj, centerPos);
        if (this.centerPos == null) {
            return;
        }

        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(mContext);
        }
        mProgressDialog.setTitle("正在检测作业区...");
        mProgressDialog.show();

        // The two survey-logic checks run off the UI thread. getVillageCode is only called when
        // the area check passed and is false otherwise, so both results must be true to go on.
        ThreadUtil.runOnSubThreadC(new Runnable() {
            @Override
            public void run() {
                MapPos validPos;
                final boolean checkXzqdmByLocation;
                final boolean getVillageCode;

                if (mApp.is_gcj02) {
                    validPos = GCJ02Util.gcj02ToGps84(ConfigGdzldjPlotAreaMgr.this.centerPos);
                } else {
                    validPos = ConfigGdzldjPlotAreaMgr.this.centerPos;
                }
                // Fills xzqdmBuf and xzqmcBuf for the task's f_bizid, and strErr on failure.
                // taskInfo must have been set, which only the four-argument setData does.
                checkXzqdmByLocation = mApp.getSurveyLogic().checkXzqdmByLocation(xzqdmBuf, xzqmcBuf, taskInfo.f_bizid, validPos.getX(), validPos.getY(), strErr);
                getVillageCode = checkXzqdmByLocation ? mApp.getSurveyLogic().getVillageCode(xzqdmSysBuf, validPos.getX(), validPos.getY(), strErr) : false;

                ThreadUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mProgressDialog != null && mProgressDialog.isShowing()) {
                            mProgressDialog.dismiss();
                        }
                        // A null source means destroyLayout ran while the worker was busy, so
                        // nothing is drawn and no lookup is started.
                        if (m_vdsCenter == null) {
                            return;
                        }
                        if (checkXzqdmByLocation && getVillageCode) {
                            //添加中心点
                            centerMarker = new Marker(PubDef.getPosOnMapFrom84(m_proj, ConfigGdzldjPlotAreaMgr.this.centerPos), getCenterMSB().buildStyle());
                            m_vdsCenter.add(centerMarker);

                            // The stored coordinates are converted to GPS lon/lat when is_gcj02 is
                            // set, while the marker is placed from the unconverted centerPos so it
                            // lines up with the map.
                            if (mApp.is_gcj02) {
                                MapPos currentPos = GCJ02Util.gcj02ToGps84(ConfigGdzldjPlotAreaMgr.this.centerPos);
                                tuBanKeyValue.put(F_LON, String.valueOf(currentPos.getX()));
                                tuBanKeyValue.put(F_LAT, String.valueOf(currentPos.getY()));
                            } else {
                                tuBanKeyValue.put(F_LON, String.valueOf(ConfigGdzldjPlotAreaMgr.this.centerPos.getX()));
                                tuBanKeyValue.put(F_LAT, String.valueOf(ConfigGdzldjPlotAreaMgr.this.centerPos.getY()));
                            }
                            // The values are parsed back from the strings just stored, so
                            // getYdInfo receives exactly what tuBanKeyValue holds.
                            double lon = Double.valueOf(tuBanKeyValue.get(F_LON));
                            double lat = Double.valueOf(tuBanKeyValue.get(F_LAT));

                            // 获取坐标点对于的图斑信息，同步坐标更新，图斑信息进行异步处理
                            getYdInfo(lon, lat);
                        } else {
                            // strErr holds the message from whichever check failed.
                            ToastUtil.showMsgInCenterLong(mContext, strErr.toString());
                        }
                    }
                });
            }
        });
    }

    /**
     * 功能描述：检测图斑闭合的多边形
     *
     * @return
     */
    private boolean checkIsPolygon() {
        // A polygon needs at least three vertices and must pass
        // MissionUtil.isNonIntersectingFromStart. Each failure shows its own toast and returns
        // false.
        if (m_pointList.size() < 3) {
            ToastUtil.showMsgInCenterLong(mContext, "绘制多边形至少需要三个点");
            return false;
        } else {
            if (MissionUtil.isNonIntersectingFromStart(m_pointList)) {
                return true;
            } else {
                ToastUtil.showMsgInCenterLong(mContext, "绘制的多边形不合法");
                return false;
            }

        }
    }

    /**
     * 功能说明：清空所有地图上数据--慎用
     */
    private void clear() {
        // Empties the drawing lists and the point, line and polygon sources, but not m_vdsCenter,
        // so the center marker stays. The layer-switch handlers call it when the user picks a base
        // map other than the selected one. initLayer must have run, and destroyLayout must not
        // have run since, because both set these fields.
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
     * Parses lon/lat pairs from free text into arrayList. The regex takes unsigned decimal numbers
     * only, so signs and separators are ignored. For "100 30,101 30,101 31,100 30" it finds 8
     * numbers; the last pair repeats the first and is dropped, leaving 3 points. Each x must be in
     * 70..140 and each y in 0..60. It returns false on an odd or zero count, an out-of-range value
     * or a self-intersecting ring; pairs added before a failing one stay in arrayList.
     */
    private boolean formatCoor(String s, List<MapPos> arrayList) {
        // 定义一个列表用于存储所有数
        List<Double> numbers = new ArrayList<>();
        // 定义正则表达式，匹配数字（包括整数和小数）
        String regex = "\\d+(\\.\\d+)?";
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(s);
        // 查找所有匹配的数字并加入列表
        while (matcher.find()) {
            double number = Double.parseDouble(matcher.group(0));
            numbers.add(number);
        }

        // 检查列表是否为空，或元素数量不是成对的
        if (numbers.size() == 0 || numbers.size() % 2 == 1) {
            // 给出提示并不向 arrayList 中添加元素
            ToastUtil.showMsgInCenterShort(mContext, "请输入正确的坐标");
            return false;
        } else {
            // 去除首尾重合点
            if (numbers.size() > 3) {
                // Runs only with at least two pairs. If the last pair equals the first, both
                // trailing numbers are removed so the ring is not closed twice.
                if (numbers.get(0).equals(numbers.get(numbers.size() - 2)) && numbers.get(1).equals(numbers.get(numbers.size() - 1))) {
                    numbers.remove(numbers.size() - 1);
                    numbers.remove(numbers.size() - 1);
                }
            }

            // 数量正确，将所有数转换为 MapPos 对象并添加到 arrayList 中
            for (int i = 0; i < numbers.size(); i++) {
                double x = numbers.get(i);
                if (x < 70 || x > 140) {
                    ToastUtil.showMsgInCenterShort(mContext, "请输入正确范围的坐标");
                    return false;
                }
                double y = numbers.get(i + 1);
                if (y < 0 || y > 60) {
                    ToastUtil.showMsgInCenterShort(mContext, "请输入正确范围的坐标");
                    return false;
                }
                MapPos mapPos = new MapPos(x, y);
                arrayList.add(mapPos);
                i++;
            }

            // Checked after all pairs are added, so a range error is reported before an
            // intersection error.
            if (!MissionUtil.isNonIntersectingToEnd(arrayList)) {
                ToastUtil.showMsgInCenterShort(mContext, "请输入正确的坐标");
                return false;
            }
            return true;
        }

    }

    /**
     * A fresh builder on each call. The caller builds the style, and checkCenterPointInWorkArea
     * uses it for the center marker.
     */
    private MarkerStyleBuilder getCenterMSB() {
        MarkerStyleBuilder msb = new MarkerStyleBuilder();
        msb.setBitmap(PubDef.resIdToGwBitmap(mContext, R.drawable.icon_red_star));
        msb.setScaleWithDPI(true);
        msb.setSize(18);
        msb.setAnchorPoint(0, 0);
        return msb;
    }

    /**
     * 功能说明：获取面积文本
     *
     * @param mPointList
     * @return
     */
    private Text getTextOverlay(List<MapPos> mPointList) {
        double longitude = 0f;
        double latitude = 0f;

        for (MapPos mapPos : mPointList) {
            longitude += mapPos.getX();
            latitude += mapPos.getY();
        }

        NumberFormat numberFormat = new DecimalFormat("##0.0");
        NumberFormat nfArea = new DecimalFormat("##0.00");
        MapPos markerPos = PubDef.getPosOnMapFrom84(m_proj, new MapPos(longitude / mPointList.size(), latitude / mPointList.size()));
        return new Text(markerPos, textStyle, areaUnit == 1 ? (nfArea.format(Spatialcalculate.toAreaMapPos(mPointList)) + "平方米") : (numberFormat.format(Spatialcalculate.toAreaMapPos(mPointList) / 666.66) + "亩"));
    }

    /**
     * 功能说明：根据坐标点集合生成wkt线数据
     *
     * @param mPointList
     */
    private LineString getWktLineByPos(List<MapPos> mPointList) {
        // The array is one longer than the list, and its last slot reuses the first Coordinate, so
        // the line always ends where it starts. For 3 points the line has 4 coordinates.
        Coordinate[] coordinate = new Coordinate[mPointList.size() + 1];
        for (int i = 0; i < mPointList.size(); i++) {
            coordinate[i] = new Coordinate(mPointList.get(i).getX(), mPointList.get(i).getY());
        }
        coordinate[mPointList.size()] = coordinate[0];
        GeometryFactory gf = new GeometryFactory();
        return gf.createLineString(coordinate);
    }

    /**
     * 功能说明：根据坐标点集合生成wkt面数据
     *
     * @param mPointList
     * @return
     */
    private com.vividsolutions.jts.geom.Polygon getWktPolygonByPos(List<MapPos> mPointList) {
        // The ring is closed the same way. JTS rejects a LinearRing with fewer than four
        // coordinates, so the list needs at least three points.
        Coordinate[] coordinate = new Coordinate[mPointList.size() + 1];
        for (int i = 0; i < mPointList.size(); i++) {
            coordinate[i] = new Coordinate(mPointList.get(i).getX(), mPointList.get(i).getY());
        }
        coordinate[mPointList.size()] = coordinate[0];
        GeometryFactory gf = new GeometryFactory();
        return gf.createPolygon(gf.createLinearRing(coordinate), null);
    }

    /**
     * 获取图斑信息
     *
     * @param lon
     * @param lat
     */
    private void getYdInfo(double lon, double lat) {
        // Shows the shared dialog, then hands the lookup to GdzldjInfoLoader on a worker thread.
        // GdzldjResultRunnable dismisses the dialog when the result returns.
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(mContext);
        }
        mProgressDialog.setTitle("正在获取信息...");
        mProgressDialog.show();
        ThreadUtil.runOnSubThreadC(new GdzldjInfoLoader(ConfigGdzldjPlotAreaMgr.this, lon, lat));
    }

    /**
     * 初始化点击事件
     */
    private void initClick() {

        // backBtnClick destroys this layout and leaves the screen.
        plotAreaBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backBtnClick();
            }
        });

        // 切换底图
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

        // locateToMyWorkArea returns false when there is no work-area data to move to; only then
        // is the toast shown.
        map_iv_locate_work_area.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean hasDataOnMap = mUiMgr.getMapControl().locateToMyWorkArea();
                if (!hasDataOnMap) {
                    ToastUtil.showMsgInCenterLong(mContext, "抱歉，未获取到您的作业区！");
                }
            }
        });
        //下一步
        plot_area_next_step.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // 判断当前中心点是否在作业区内，如果在作业区内，则可进入填写环节，调用接口同步经纬度，否则提示
                checkCenterPointInWorkArea();
            }
        });
    }

    /**
     * 功能说明：初始化地图上各种几何图形样式
     */
    private void initGeometryStyle() {
        //样式1
        PointStyleBuilder pointStyleBuilder = new PointStyleBuilder();
        pointStyleBuilder.setColor(new Color(0xffbd2828));
        pointStyleBuilder.setSize(10);
        pointStyle = pointStyleBuilder.buildStyle();

        //选中point的样式
        PointStyleBuilder selectPointStyleBuilder = new PointStyleBuilder();
        selectPointStyleBuilder.setBitmap(PubDef.resIdToGwBitmap(mContext, R.drawable.point_selected));
        selectPointStyleBuilder.setSize(30);
        selectPointStyle = selectPointStyleBuilder.buildStyle();

        //样式2-最后一个点的样式
        PointStyleBuilder lastPointStyleBuilder = new PointStyleBuilder();
        lastPointStyleBuilder.setColor(new Color(0xff1afa29));
        lastPointStyleBuilder.setSize(10);
        lastPointStyle = lastPointStyleBuilder.buildStyle();

        //样式3
        LineStyleBuilder lineStyleBuilder = new LineStyleBuilder();
        lineStyleBuilder.setWidth(2);
        lineStyleBuilder.setColor(new Color(0xff0000ff));
        lineStyle = lineStyleBuilder.buildStyle();

        //样式4
        PolygonStyleBuilder polygonStyleBuilder = new PolygonStyleBuilder();
        polygonStyleBuilder.setColor(new Color(0x660066cc));
        polygonStyle = polygonStyleBuilder.buildStyle();

        TextStyleBuilder textStyleBuilder = new TextStyleBuilder();
        textStyleBuilder.setFontSize(DensityUtil.dip2px(mContext, 6));
        textStyleBuilder.setStrokeWidth(DensityUtil.dip2px(mContext, 0.1f));
        textStyleBuilder.setStrokeColor(new Color(0xffff0000));
        textStyleBuilder.setColor(new Color(0xffff0000));
        textStyleBuilder.setHideIfOverlapped(false);
        textStyle = textStyleBuilder.buildStyle();
    }

    /**
     * 功能说明：初始化地图上各种图形数据
     */
    private void initLayer() {
        //初始化各种图形数据图层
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

        // New empty lists. clear() and destroyLayout rely on them being non-null and null
        // respectively.
        m_pointList = new ArrayList<>();
        m_points = new ArrayList<>();
        m_lines = new ArrayList<>();
        m_texts = new ArrayList<>();
        m_tps = new ArrayList<>();
    }

    /**
     * 功能说明：初始化底图切换选择
     */
    private void initLayerSwitch(PopupWindow popupWindow, View popView) {
        final RelativeLayout vectorItem = (RelativeLayout) popView.findViewById(R.id.layerSwitch_vector);
        final RelativeLayout imageItem = (RelativeLayout) popView.findViewById(R.id.layerSwitch_image);
        final RelativeLayout offlineImageItem = (RelativeLayout) popView.findViewById(R.id.layerSwitch_offline_image);
        final RelativeLayout googleItem = (RelativeLayout) popView.findViewById(R.id.layerSwitch_google);
        final RelativeLayout googleStreetItem = (RelativeLayout) popView.findViewById(R.id.layerSwitch_google_street);
        ImageView wpv = (ImageView) popView.findViewById(R.id.user_showwp_switch);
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
                // Picking an item that is not already selected erases the drawing through clear().
                // Reselecting the current item keeps it.
                if (!vectorItem.isSelected()) {
                    clear();
                }
                // The selection is read before it is reset below. A refresh is needed only when
                // moving from googleItem or googleStreetItem to this item.
                boolean bNeedRefresh = false;
                if (googleItem.isSelected() || googleStreetItem.isSelected()) {
                    bNeedRefresh = true;
                }

                vectorItem.setSelected(true);
                imageItem.setSelected(false);
                offlineImageItem.setSelected(false);
                googleItem.setSelected(false);
                googleStreetItem.setSelected(false);
                ((MainActivity) mContext).switchToVecMap();
                popupWindow.dismiss();

                // refreshLayerDatas(false) runs only if the map control's layout is still in the
                // page stack.
                if (bNeedRefresh && mUiMgr.getMapControl().isLayoutInStack()) {
                    mUiMgr.getMapControl().refreshLayerDatas(false);
                }
            }
        });

        imageItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!imageItem.isSelected()) {
                    clear();
                }

                boolean bNeedRefresh = false;
                if (googleItem.isSelected() || googleStreetItem.isSelected()) {
                    bNeedRefresh = true;
                }

                vectorItem.setSelected(false);
                imageItem.setSelected(true);
                offlineImageItem.setSelected(false);
                googleItem.setSelected(false);
                googleStreetItem.setSelected(false);
                ((MainActivity) mContext).showOnlineMap();
                popupWindow.dismiss();

                if (bNeedRefresh && mUiMgr.getMapControl().isLayoutInStack()) {
                    mUiMgr.getMapControl().refreshLayerDatas(false);
                }
            }
        });

        offlineImageItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!offlineImageItem.isSelected()) {
                    clear();
                }

                boolean bNeedRefresh = false;
                if (googleItem.isSelected() || googleStreetItem.isSelected()) {
                    bNeedRefresh = true;
                }

                vectorItem.setSelected(false);
                imageItem.setSelected(false);
                offlineImageItem.setSelected(true);
                googleItem.setSelected(false);
                googleStreetItem.setSelected(false);
                ((MainActivity) mContext).switchToOfflineTdtMap();
                popupWindow.dismiss();

                if (bNeedRefresh && mUiMgr.getMapControl().isLayoutInStack()) {
                    mUiMgr.getMapControl().refreshLayerDatas(false);
                }
            }
        });

        googleItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!googleItem.isSelected()) {
                    clear();
                }

                boolean bNeedRefresh = false;
                // For the two google items the rule is reversed: a refresh is needed when coming
                // from any item outside that pair. Switching between the pair, or to the same
                // item, does not refresh.
                if (!googleItem.isSelected() && !googleStreetItem.isSelected()) {
                    bNeedRefresh = true;
                }

                vectorItem.setSelected(false);
                imageItem.setSelected(false);
                offlineImageItem.setSelected(false);
                googleItem.setSelected(true);
                googleStreetItem.setSelected(false);
                ((MainActivity) mContext).showGoogleMapImage();
                popupWindow.dismiss();

                if (bNeedRefresh && mUiMgr.getMapControl().isLayoutInStack()) {
                    mUiMgr.getMapControl().refreshLayerDatas(false);
                }
            }
        });

        googleStreetItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!googleStreetItem.isSelected()) {
                    clear();
                }

                boolean bNeedRefresh = false;
                if (!googleItem.isSelected() && !googleStreetItem.isSelected()) {
                    bNeedRefresh = true;
                }

                vectorItem.setSelected(false);
                imageItem.setSelected(false);
                offlineImageItem.setSelected(false);
                googleItem.setSelected(false);
                googleStreetItem.setSelected(true);
                ((MainActivity) mContext).showGoogleMapStreet();
                popupWindow.dismiss();

                if (bNeedRefresh && mUiMgr.getMapControl().isLayoutInStack()) {
                    mUiMgr.getMapControl().refreshLayerDatas(false);
                }
            }
        });

    }

    /**
     * 功能说明：初始化UI
     */
    private void initUI() {
        // Called only from addLayout while mPlotAreaLayout is null, so after destroyLayout the
        // layout is inflated again and the listeners are rebound.
        mPlotAreaLayout = (ViewGroup) mInflater.inflate(R.layout.zjd_plot_area_layout, null);
        plotAreaBack = mPlotAreaLayout.findViewById(R.id.plot_area_back);
        plotAreaTip = mPlotAreaLayout.findViewById(R.id.plot_area_tip);
        plotAreaTipTv = mPlotAreaLayout.findViewById(R.id.plot_area_tip_tv);
        plotAreaTipCloseIv = mPlotAreaLayout.findViewById(R.id.plot_area_tip_close_iv);
        plotAreaTipTv.setText(mContext.getString(R.string.tips_gdzldj_area));
        iv_adjust = mPlotAreaLayout.findViewById(R.id.iv_adjust_point);
        // On this screen the adjust and back-step buttons are hidden, and next-step is shown
        // relabeled "确定" as the single confirm action.
        iv_adjust.setVisibility(View.GONE);
        plotAreaIvLayer = mPlotAreaLayout.findViewById(R.id.plot_area_iv_layer);
        new_plot_point_center_iv = mPlotAreaLayout.findViewById(R.id.new_plot_point_center_iv);
        plotAreaOperate = mPlotAreaLayout.findViewById(R.id.plot_area_operate);

        map_iv_locate_work_area = mPlotAreaLayout.findViewById(R.id.map_iv_locate_work_area);
        map_iv_locate_work_area.setVisibility(View.VISIBLE);

        plot_area_back_step = mPlotAreaLayout.findViewById(R.id.plot_area_back_step);
        plot_area_next_step = mPlotAreaLayout.findViewById(R.id.plot_area_next_step);

        plot_area_back_step.setVisibility(View.GONE);
        plot_area_next_step.setVisibility(View.VISIBLE);
        plot_area_next_step.setText("确定");

        initClick();
    }

    /**
     * 功能说明：定位当前
     */
    private void locate() {
        // 获取当前位置图层
        if (myLocationOverlay == null) {
            // Fetched once from the app and cached for later calls.
            myLocationOverlay = mApp.getMyLocationOverlay();
        }
        GeoPoint gp = myLocationOverlay.getCurrentPoint();

        // A missing fix, or one with a zero E6 coordinate, falls back to the account center. That
        // center is used only when both of its values are above 0; otherwise the map is not moved.
        // For example, dCenterLat 36.06 becomes 36060000 in E6.
        if ((gp == null || gp.getLatitudeE6() == 0 || gp.getLongitudeE6() == 0)) {
            if (mApp.getMyAccount() != null && mApp.getMyAccount().dCenterLon > 0 && mApp.getMyAccount().dCenterLat > 0) {
                gp = new GeoPoint((int) (mApp.getMyAccount()
                        .dCenterLat * 1E6), (int) (mApp.getMyAccount()
                        .dCenterLon * 1E6));
                // SybApp.getInstance().is_gcj02=true火星坐标系GCJ_02，强制为火星坐标系
                if (mApp.is_gcj02) {
                    gp = GCJ02Util.gps84ToGcj02Geo(gp);
                }
            } else {
                return;
            }
        } else {
            // A fix older than 60000 ms still moves the map, but the user is warned that the
            // position may be stale.
            long lostTime = System.currentTimeMillis() - myLocationOverlay.getLastFixTime();
            if (lostTime > 60000) {
                ToastUtil.showMsg(mContext, "未获取到最新位置，请在开阔处重新定位！");
            }

            // SybApp.getInstance().is_gcj02=true火星坐标系GCJ_02，强制为火星坐标系
            if (mApp.is_gcj02) {
                // 获取当前位置坐标，并转坐标系
                gp = GCJ02Util.gps84ToGcj02Geo(gp);
            }
        }

        // The GeoPoint is in GCJ-02 when is_gcj02 is set, matching the map's coordinates, before
        // being converted to a map position.
        MapPos newpoint = PubDef.getPosOnMapFromGeoPoint(m_proj, gp);
        ((MainActivity) mContext).getMapView().setFocusPos(newpoint, 0.5f);
    }

    /**
     * Package-private so GdzldjResultRunnable can call it. It reads the shape column chosen by
     * isShape1 and parses lon/lat with a default of 0. It passes these and every out buffer to
     * refreshGdzldjLayerDatas, then refreshes the icons and calls backBtnClick, so each call also
     * tears down this screen.
     */
    final void refreshShape() {
        String shape;
        if (isShape1) {
            shape = tuBanKeyValue.get(F_SHAPE1);
        } else {
            shape = tuBanKeyValue.get(F_SHAPE);
        }
        mUiMgr.getMapControl().refreshGdzldjLayerDatas(StringUtil.getDouble(tuBanKeyValue.get(F_LON), 0), StringUtil.getDouble(tuBanKeyValue.get(F_LAT), 0), shape,
                xzqdmBuf.toString(), xzqmcBuf.toString(), xzqdmSysBuf.toString(), ydbhBuf.toString(), zlwzBuf.toString(), szzrqBuf.toString(), szBuf.toString());

        // 星星位置
        mUiMgr.getMapControl().refreshNavIcon();
        mUiMgr.getMapControl().resetCloudIcon();
        backBtnClick();
    }

    /**
     * Blanks the f_requestid field in the record and writes the record back by its F_ID. A failed
     * update is only logged.
     */
    private void resetRequestId() {
        for (TaskField taskField : configTaskTuban.getTaskFields()) {
            if (taskField.f_fieldname.equals("f_requestid")) {
                taskField.setValue("");
                break;
            }
        }
        boolean updateRequestId = dataManager.updateData(configTaskTuban, " f_id = ?", new String[]{tuBanKeyValue.get(F_ID)});
        if (!updateRequestId) {
            Log.e("haha", "accept: " + strErr);
        }
    }

    /**
     * Package-private for GdzldjResultRunnable. It builds a JTS point, whose toText gives WKT such
     * as "POINT (103.5 36.1)". It writes the value into tuBanKeyValue and into the matching
     * TaskField, but not to the database; the next updateData in sendCloudQuery or resetRequestId
     * stores it with the record.
     */
    final void saveWkt(double lon, double lat) {
        // 保存中心点wkt
        Coordinate coordinate = new Coordinate(lon, lat);
        GeometryFactory geometryFactory = new GeometryFactory();
        Geometry g = geometryFactory.createPoint(coordinate);

        if (isShape1) {
            tuBanKeyValue.put(F_SHAPE1, g.toText());
            for (TaskField taskField : configTaskTuban.getTaskFields()) {
                if (taskField.f_fieldname.equals(F_SHAPE1)) {
                    taskField.setValue(g.toText());
                    break;
                }
            }
        } else {
            tuBanKeyValue.put(F_SHAPE, g.toText());
            for (TaskField taskField : configTaskTuban.getTaskFields()) {
                if (taskField.f_fieldname.equals(F_SHAPE)) {
                    taskField.setValue(g.toText());
                    break;
                }
            }
        }
    }

    /**
     * Each guard below resets the request id and calls refreshShape, so the record is saved
     * without a request id and the screen still closes.
     */
    final void sendCloudQuery() {
        if (!mApp.isOnlineLogin()) {
            ToastUtil.showMsg(mContext, "离线登录状态，不支持使用该功能!");
            resetRequestId();
            refreshShape();
            return;
        }
        if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
            resetRequestId();
            refreshShape();
            return;
        }
        // Builds one CloudService per configured cloud node. An empty result aborts the query.
        List<CloudService> cloudServices = CloudUtil.getCloudServicesFromNodes(mApp.getCloudNodeList());
        if (CollectionUtil.isEmpty(cloudServices)) {
            ToastUtil.showMsg(mContext, mContext.getResources().getString(R.string.no_cloud_query_item_tips));
            resetRequestId();
            refreshShape();
            return;
        }

        double lon = StringUtil.getDouble(tuBanKeyValue.get(F_LON), 0);
        double lat = StringUtil.getDouble(tuBanKeyValue.get(F_LAT), 0);

        // The E6 conversion truncates: lat 36.0612345678 becomes 36061234.
        GeoPoint gp = new GeoPoint((int) (lat * 1E6), (int) (lon * 1E6));
        // getDistOnMap converts the 200 passed in into a radius in map units. The center is then
        // moved to Mercator so the circle can be drawn in those units.
        float radius = com.garralin.cloudquery_leader.app.Spatialcalculate.getDistOnMap(gp, (float) 200);
        MapPos maprdius = PubDef.GeoPointToMapPosMec(gp);
        ArrayList<MapPos> mPointList = new ArrayList<>();

        // Samples the circle at angles k·π/20 for k = 1 up to 40. Whether the last step lands on
        // 2π or just past it depends on floating-point rounding. x uses sin and y uses cos, so the
        // first vertex is just clockwise of north. Each vertex is converted back to WGS84.
        for (double i = Math.PI / 20; i <= Math.PI * 2.0; i += Math.PI / 20) {
            double wd = maprdius.getX() + radius * Math.sin(i);
            double jd = maprdius.getY() + radius * Math.cos(i);
            mPointList.add(PubDef.MapPosMecToPos84(new MapPos(wd, jd)));
        }

        com.vividsolutions.jts.geom.Polygon g = getWktPolygonByPos(mPointList);
        // Area in square meters, converted to mu and rounded half-up to 2 places. For example, an
        // area of 125600 m² gives 188.40 mu, and the radius field below becomes sqrt(188.40 / π) ≈
        // 7.74.
        double area = Spatialcalculate.toAreaMapPos(mPointList);

        String wkt = g.toString();
        BigDecimal bigDecimal = new BigDecimal(area / 666.66).setScale(2, BigDecimal.ROUND_HALF_UP);
        float result = Float.parseFloat(String.valueOf(bigDecimal));
        // One requestId and one requestTime are shared by all services. Each service also gets its
        // own random id, which the server's returnId replaces below.
        String requestId = UUID.randomUUID().toString();
        String requestTime = Constant.SDF_REQUESTTIME_DB.format(new Date());

        for (CloudService service : cloudServices) {
            service.id = UUID.randomUUID().toString();
            service.requestId = requestId;
            service.bh = "";
            if (PhoneUtil.isPad(mContext)) {
                service.picWidth = 530;
                service.picHeight = 426;
            }
            service.type = 2;
            service.isCoorTrans = 0;
            service.wkt = wkt;
            service.shape = GeometryUtil.getWkbFromWkt(wkt);
            service.mj = bigDecimal.doubleValue();
            service.radius = (float) Math.sqrt(result / Math.PI);
            service.centerLat = lat * 1.0;
            service.centerLon = lon * 1.0;
            service.requestTime = requestTime;
            service.mod = CloudMod.Gallery.getValue();
            service.typeMark = 0;
        }

        final String finalRequestId = requestId;

        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(mContext);
        }
        mProgressDialog.setTitle("请稍候...");
        mProgressDialog.show();
        // Each service is registered with the server in turn. The list is emitted for local saving
        // only if every call succeeded: the first failure emits an error and breaks the loop, so
        // needToSave stays false.
        Observable.create(new ObservableOnSubscribe<List<CloudService>>() {
            @Override
            public void subscribe(ObservableEmitter<List<CloudService>> emitter) throws Exception {
                // 循环云查询服务，向服务端发送请求，返回成功后，再保存到本地
                boolean needToSave = false;

                for (CloudService cloudService : cloudServices) {
                    String json = CloudUtil.changeNotArrayDateToJson(cloudService);
                    // strCloudAreaCode, strLocationName and returnId are out buffers reused for
                    // each service. Their values are copied into that service right after the
                    // call.
                    m_bResult = mApp.getSurveyLogic().addNewCloudQuery(cloudService.id, cloudService.nodeId, cloudService.requestId, cloudService.tag, cloudService.typeMark,
                            cloudService.bh, json, cloudService.centerLon, cloudService.centerLat, CloudMod.valueOf(cloudService.mod), strCloudAreaCode, strLocationName, returnId, strErr);

                    if (!m_bResult) {
                        needToSave = false;
                        emitter.onError(new Throwable("新增云查询请求失败：" + strErr));
                        break;
                    } else {
                        needToSave = true;
                    }
                    PubDef.CountyInfo countyInfo = new PubDef.CountyInfo();
                    boolean get = UserDbManager.getInstance(mContext).getCountyNameByCode(strCloudAreaCode.toString(), countyInfo, strErr);
                    if (get) {
                        cloudService.regionName = countyInfo.name;
                    }
                    cloudService.regionCode = strCloudAreaCode.toString();
                    cloudService.locationName = strLocationName.toString();

                    // Any local row saved under the temporary id is deleted before the id is
                    // replaced by returnId from the server.
                    boolean existed = CloudDbManager.getInstance(mContext).isExistCloudId(cloudService.id, strErr);
                    if (existed) {
                        CloudDbManager.getInstance(mContext).delCloudServiceFromDb(cloudService.id, strErr);
                    }
                    cloudService.id = returnId.toString();
                }
                if (needToSave) {
                    emitter.onNext(cloudServices);
                    emitter.onComplete();
                }
            }
        }).compose(RxJavaUtil.transformerToMain()).subscribe(new Consumer<List<CloudService>>() {
            @Override
            public void accept(List<CloudService> cloudServices) throws Exception {
                // Runs only when all services were registered. Each one is saved locally with
                // state 0, then the shared requestId is written into the record and persisted.
                for (CloudService cloudService : cloudServices) {
                    cloudService.state = 0;
                    CloudDbManager.getInstance(mContext).addNewCloudToDb(cloudService, strErr);
                }
                mProgressDialog.dismiss();
                for (TaskField taskField : configTaskTuban.getTaskFields()) {
                    if (taskField.f_fieldname.equals(F_REQUESTID)) {
                        taskField.setValue(finalRequestId);
                        break;
                    }
                }
                boolean setRequestId = dataManager.updateData(configTaskTuban, " f_id =? ", new String[]{tuBanKeyValue.get(F_ID)});
                if (!setRequestId) {
                    Log.e("haha", "accept: " + strErr);
                }
                // A record with status "4" is moved to "5" and saved again. Any other status keeps
                // its value.
                if (tuBanKeyValue.get(F_STATUS).equals("4")) {
                    //改状态
                    tuBanKeyValue.put(F_STATUS, "5");
                    for (TaskField taskField : configTaskTuban.getTaskFields()) {
                        if (taskField.f_fieldname.equals(F_STATUS)) {
                            taskField.setValue(5);
                            break;
                        }
                    }
                    dataManager.updateData(configTaskTuban, " f_id =? ", new String[]{tuBanKeyValue.get(F_ID)});
                }
                refreshShape();
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                mProgressDialog.dismiss();
                // The server's permission error gets a larger, fixed message. Any other error
                // shows its own text. Both paths then reset the request id and close the screen
                // through refreshShape.
                if (throwable.getMessage().contains("云查询权限范围")) {
                    ToastUtil.showMsgInCenterLongLager(mContext, "请在您所在的辖区权限范围内操作", 17);
                } else {
                    ToastUtil.showMsgLongTime(mContext, throwable.getMessage());
                }
                //清空requestid，重新刷新数据，重置状态等
                resetRequestId();
                refreshShape();
            }
        });
    }

    /**
     * 功能说明：弹窗切换作业区界面各种图层
     */
    private void showPopLayer(View v) {
        // The popup is created on each tap. Passing true as the last argument makes it focusable,
        // and initLayerSwitch wires its items before it is shown.
        View popView = LayoutInflater.from(mContext).inflate(R.layout.layersswitch_layout, null);
        PopupWindow popupWindow = new PopupWindow(popView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        initLayerSwitch(popupWindow, popView);
        //点击空白区域dismiss掉
        popupWindow.setTouchable(true);
        //点击空白区域dismiss掉-需要加上背景色
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setOutsideTouchable(true);
        // Returning false lets touches reach the popup normally, so outside taps still dismiss it.
        popupWindow.setTouchInterceptor(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });

        //设置popWindow出现和消失动画
        popupWindow.setAnimationStyle(R.style.AnimationAlpha);
        // The -136 dp x offset shifts the popup to the left of the layer button it drops from.
        popupWindow.showAsDropDown(v, DensityUtil.dip2px(mContext, -136), 0);
    }

    /**
     * 功能说明：调用地图接口缩放到轮廓可见
     */
    private void zoomToBound(List<MapPos> mPointList) {
        // Each lon/lat vertex is turned into a GeoPoint to compute map bounds. The bounds are
        // fitted into the screen area from below the status bar to 90 dp above the bottom, so the
        // bottom controls do not cover the outline.
        ArrayList<GeoPoint> clientPool = new ArrayList<>();
        for (int i = 0; i < mPointList.size(); i++) {
            clientPool.add(PubDef.MapPos84ToGeoPoint(mPointList.get(i)));
        }
        MapBounds boundsInScreen = MapUtil.getMapBounds(m_proj, clientPool);
        ScreenPos max = new ScreenPos(0, DensityUtil.getStatusBarHeight(mContext));
        ScreenPos min = new ScreenPos(DensityUtil.getScreenWidth(mContext), DensityUtil.getScreenHeight(mContext) - DensityUtil.dip2px(mContext, 90));
        ScreenBounds screenBounds = new ScreenBounds(max, min);
        mMapView.moveToFitBounds(boundsInScreen, screenBounds, false, 0f);
    }

    @Override
    protected void addLayout() {
        // If the view is not attached yet, it is added, and inflated first when destroyLayout has
        // set it to null. If it is already attached, it is only made visible again.
        if (!ViewUtil.checkViewAdded(mUiContainer, mPlotAreaLayout)) {
            if (null == mPlotAreaLayout) {
                initUI();
            }
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            mUiContainer.addView(mPlotAreaLayout, layoutParams);
        } else {
            mPlotAreaLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void backBtnClick() {
        // destroyLayout runs first, so the layers and drawing are gone before super.backBtnClick
        // pops the page. The page that is then on top is refocused if it is a gallery detail or a
        // record detail.
        destroyLayout();
        ((MainActivity) mContext).setLayoutVisibility(false, false, false, false, false, false, false, false, false, false);
        super.backBtnClick();

        if (mUiMgr.getPages().size() != 0) {
            List<BaseLayout> pages = mUiMgr.getPages();
            BaseLayout baseLayout = pages.get(pages.size() - 1);
            if (baseLayout instanceof SnapDetailMgr) {
                ((SnapDetailMgr) baseLayout).focusAndZoomToGallery();
            } else if (baseLayout instanceof ConfigTaskTubanDetailMgr) {
                mUiMgr.getMapControl().focusAndZoomToShapeWithoutMedia();
            }
        }
    }

    @Override
    public void destroyLayout() {
        if (null != mPlotAreaLayout) {
            mUiContainer.removeView(mPlotAreaLayout);
            mPlotAreaLayout = null;
        }

        //最后需要释放内存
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

        // Layers are removed from the map view before their fields are cleared. Otherwise
        // hiddenLayout and showLayoutFromStack could no longer find them.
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
     * Callbacks for the two buttons of showDialog.
     */
    public interface onCheckListener {
        void onOk();

        void onReWrite();
    }

    /**
     * show() comes before findViewById because the views given to setView are only created once
     * the dialog is shown. The distance in the text is fixed at 1 km. Each button dismisses the
     * dialog only when a listener was passed.
     */
    public AlertDialog showDialog(final onCheckListener checkListener) {
        final AlertDialog dialog = new AlertDialog.Builder(mContext)
                .setView(R.layout.plot_area_tip_dialog_layout)
                .create();

        dialog.show();

        final TextView contentTv = (TextView) dialog.findViewById(R.id.content_tv);
        final View okTv = (TextView) dialog.findViewById(R.id.ok_tv);
        final View reWriteTv = (TextView) dialog.findViewById(R.id.reset_write_tv);

        contentTv.setText("您勾绘的范围距拍照点已超过" + 1 + "公里");

        //点击进行操作
        okTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkListener != null) {
                    checkListener.onOk();
                    dialog.dismiss();
                }
            }
        });

        reWriteTv.setOnClickListener(new View.OnClickListener() {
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

    @Override
    public void hiddenLayout() {
        if (null != mPlotAreaLayout) {
            mPlotAreaLayout.setVisibility(View.GONE);
        }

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

        if (m_layerCenter != null) {
            ((MainActivity) mContext).getMapView().getLayers().remove(m_layerCenter);
        }

        mCenterPos = ((MainActivity) mContext).getMapView().getFocusPos();
        mZoomLevel = ((MainActivity) mContext).getMapView().getZoom();

    }

    @Override
    protected boolean isVisible() {
        return null != mPlotAreaLayout && mPlotAreaLayout.getVisibility() == View.VISIBLE;
    }

    /**
     * Loads a record for picking. initUI must have run, because plotAreaOperate is used below, and
     * the record must have at least one field, because the database path and table come from the
     * first field's f_tablename. F_ID and the shape values are cast to String, so a non-String
     * value throws ClassCastException.
     */
    public void setData(ConfigTaskInfo taskInfo, ConfigTaskTuban configTaskTuban, boolean isShape1, int areaUnit) {
        this.isShape1 = isShape1;
        this.taskInfo = taskInfo;
        this.configTaskTuban = configTaskTuban;
        this.areaUnit = areaUnit;
        dataManager = ConfigTaskDataManagerFactory.getConfigTaskDataManager(mContext, SurveyApp.CONFIG_TASK_PATH + File.separator + configTaskTuban.getTaskFields().get(0).f_tablename + ".db", configTaskTuban.getTaskFields().get(0).f_tablename, configTaskTuban.getTaskFields());
        tuBanKeyValue.clear();
        for (TaskField field : configTaskTuban.getTaskFields()) {
            Log.i("haha", "setData2: " + field.f_fieldname + ", " + field.getValue());
            if (field.f_fieldname.equals(F_ID)) {
                tuBanKeyValue.put(F_ID, (String) field.getValue());
            } else if (field.f_fieldname.equals(F_SHAPE)) {
                tuBanKeyValue.put(F_SHAPE, (String) field.getValue());
            } else if (field.f_fieldname.equals(F_SHAPE1)) {
                tuBanKeyValue.put(F_SHAPE1, (String) field.getValue());
            } else if (field.f_fieldname.equals(F_STATUS)) {
                tuBanKeyValue.put(F_STATUS, field.getValue() + "");
            } else if (field.f_fieldname.equals(F_LON)) {
                tuBanKeyValue.put(F_LON, field.getValue() + "");
            } else if (field.f_fieldname.equals(F_LAT)) {
                tuBanKeyValue.put(F_LAT, field.getValue() + "");
            } else if (field.f_fieldname.equals(F_YDBH)) {
                tuBanKeyValue.put(F_YDBH, field.getValue() + "");
            }
        }

        // The polygon tools are hidden and the center icon is shown, so the point is picked by
        // panning the map under the icon.
        plotAreaOperate.setVisibility(View.GONE);
        new_plot_point_center_iv.setVisibility(View.VISIBLE);

        initGeometryStyle();
        initLayer();

        selectIndex = -1;
        selectPoint = null;
        selectMapPos = null;

        // locate runs last, after the layers exist, and moves the map to the user's position or
        // the account center.
        locate();
    }

    /**
     * A lighter load. It does not read F_LON or F_LAT, does not set taskInfo or areaUnit, does not
     * move the map, and always uses F_SHAPE. checkCenterPointInWorkArea and GdzldjInfoLoader read
     * taskInfo, so it must already hold a value from an earlier four-argument call.
     */
    public void setData(ConfigTaskTuban configTaskTuban) {
        isShape1 = false;
        this.configTaskTuban = configTaskTuban;
        dataManager = ConfigTaskDataManagerFactory.getConfigTaskDataManager(mContext, SurveyApp.CONFIG_TASK_PATH + File.separator + configTaskTuban.getTaskFields().get(0).f_tablename + ".db", configTaskTuban.getTaskFields().get(0).f_tablename, configTaskTuban.getTaskFields());
        tuBanKeyValue.clear();
        for (TaskField field : configTaskTuban.getTaskFields()) {
            Log.i("haha", "setData: " + field.f_fieldname + ", " + field.getValue());
            if (field.f_fieldname.equals(F_ID)) {
                tuBanKeyValue.put(F_ID, (String) field.getValue());
            } else if (field.f_fieldname.equals(F_SHAPE)) {
                tuBanKeyValue.put(F_SHAPE, (String) field.getValue());
            } else if (field.f_fieldname.equals(F_SHAPE1)) {
                tuBanKeyValue.put(F_SHAPE1, (String) field.getValue());
            } else if (field.f_fieldname.equals(F_STATUS)) {
                tuBanKeyValue.put(F_STATUS, field.getValue() + "");
            } else if (field.f_fieldname.equals(F_YDBH)) {
                tuBanKeyValue.put(F_YDBH, field.getValue() + "");
            }
        }

        plotAreaOperate.setVisibility(View.GONE);
        new_plot_point_center_iv.setVisibility(View.VISIBLE);

        initGeometryStyle();
        initLayer();

        selectIndex = -1;
        selectPoint = null;
        selectMapPos = null;
    }

    @Override
    public void showLayout() {
        super.showLayout();
        addLayout();
        ((MainActivity) mContext).setLayoutVisibility(false, false, false, false, false, false, true, false, false, false);
        ((MainActivity) mContext).hideLocAreaButton();
        ((MainActivity) mContext).hideSobotButton();
        ((MainActivity) mContext).getMapView().getOptions().setScaleBarPadding(new ScreenPos(DensityUtil.dip2px(mContext, 10), DensityUtil.dip2px(mContext, 60)));
    }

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
            ((MainActivity) mContext).getMapView().setFocusPos(mCenterPos, 0f);
            ((MainActivity) mContext).getMapView().setZoom(mZoomLevel, 0f);
        }

        ((MainActivity) mContext).hideLocAreaButton();
        ((MainActivity) mContext).hideSobotButton();
        ((MainActivity) mContext).getMapView().getOptions().setScaleBarPadding(new ScreenPos(DensityUtil.dip2px(mContext, 10), DensityUtil.dip2px(mContext, 60)));
    }

}
