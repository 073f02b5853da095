/*
 * Drives a screen for defining a new cloud query area: a polygon drawn by tapping, typed as a
 * coordinate string or loaded from WKT, or a circle around the map centre. Taps pass through a
 * TapDetector to clickMap, which keeps the WGS84 list m_pointList, the marker list m_points and
 * the segment list m_lines index-aligned on three vector layers; adjust mode nudges one selected
 * vertex. Submitting builds a CloudService, sends it on a worker thread and posts the outcome to
 * mHandler, which may chain the advanced request before storing results. Workers and handler share
 * m_bResult and the StringBuffer outputs. showLayout builds the views, so it must precede setData.
 */
package com.garralin.cloudquery_leader.cloud;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.garralin.cloudquery_gansu.R;
import com.garralin.cloudquery_leader.BaseLayout;
import com.garralin.cloudquery_leader.MainActivity;
import com.garralin.cloudquery_leader.MgrRegistry;
import com.garralin.cloudquery_leader.app.Common;
import com.garralin.cloudquery_leader.app.GeoBound;
import com.garralin.cloudquery_leader.app.PubDef;
import com.garralin.cloudquery_leader.app.UserDbManager;
import com.garralin.cloudquery_leader.cloud.bean.AnalyzeTypeTemporal;
import com.garralin.cloudquery_leader.cloud.bean.CloudMod;
import com.garralin.cloudquery_leader.cloud.bean.CloudService;
import com.garralin.cloudquery_leader.cloud.bean.Constant;
import com.garralin.cloudquery_leader.cloud.db.CloudDbManager;
import com.garralin.cloudquery_leader.cloud.util.CloudUtil;
import com.garralin.cloudquery_leader.mgr.MapMgr;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.DensityUtil;
import com.garralin.cloudquery_leader.util.EditAfterTextChangedListenter;
import com.garralin.cloudquery_leader.util.GeometryUtil;
import com.garralin.cloudquery_leader.util.LogUtils;
import com.garralin.cloudquery_leader.util.MapUtil;
import com.garralin.cloudquery_leader.util.PhoneUtil;
import com.garralin.cloudquery_leader.util.ThreadUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.cloudquery_leader.util.ViewUtil;
import com.garralin.cloudquery_leader.view.CoordinateInputFragment;
import com.garralin.mobile.core.MapBounds;
import com.garralin.mobile.core.MapPos;
import com.garralin.mobile.core.ScreenBounds;
import com.garralin.mobile.core.ScreenPos;
import com.garralin.mobile.datasources.LocalSpatialIndexType;
import com.garralin.mobile.datasources.LocalVectorDataSource;
import com.garralin.mobile.geometry.Geometry;
import com.garralin.mobile.graphics.Color;
import com.garralin.mobile.layers.VectorElementEventListener;
import com.garralin.mobile.layers.VectorLayer;
import com.garralin.mobile.projections.Projection;
import com.garralin.mobile.styles.LineStyle;
import com.garralin.mobile.styles.LineStyleBuilder;
import com.garralin.mobile.styles.PointStyle;
import com.garralin.mobile.styles.PointStyleBuilder;
import com.garralin.mobile.styles.PolygonStyle;
import com.garralin.mobile.styles.PolygonStyleBuilder;
import com.garralin.mobile.styles.TextStyle;
import com.garralin.mobile.styles.TextStyleBuilder;
import com.garralin.mobile.ui.ClickType;
import com.garralin.mobile.ui.MapClickInfo;
import com.garralin.mobile.ui.MapEventListener;
import com.garralin.mobile.ui.MapView;
import com.garralin.mobile.ui.VectorElementClickInfo;
import com.garralin.mobile.vectorelements.Line;
import com.garralin.mobile.vectorelements.Point;
import com.garralin.mobile.vectorelements.Polygon;
import com.garralin.mobile.vectorelements.Text;
import com.garralin.mobile.vectorelements.VectorElement;
import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.GeometryFactory;
import com.vividsolutions.jts.io.ParseException;
import com.vividsolutions.jts.io.WKBReader;
import com.vividsolutions.jts.io.WKBWriter;
import com.vividsolutions.jts.io.WKTReader;

import garralin.tdtlibrary.util.GeoPoint;
import garralin.tdtlibrary.util.Spatialcalculate;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.location2.LocationOverlay;

import app.base64.MissionUtil;

import app.dialog.SuccessDialog;

import map.tools.TapDetector;

/**
 * 新增云查询 模块
 */
@Deprecated
public class NewCloudMgr extends BaseLayout {
    /**
     * mType takes one of these two values. TYPE_POINT shows a centre pin and later builds a circle
     * around the map focus position; TYPE_POLYGON shows the drawing tools and uses the vertices in
     * m_pointList.
     */
    public static final int TYPE_POINT = 1;// 点类型（附近）
    public static final int TYPE_POLYGON = 2;// 多边形类型
    /**
     * Stored in mFromTag by setData; backBtnClick hides the bottom bar for FROM_LIST and puts the
     * map manager back into STATE_MAP for FROM_MAP.
     */
    public static final int FROM_MAP = 1;// 来源-地图界面
    public static final int FROM_LIST = 2;// 来源-列表界面
    /**
     * Values of Message.what that the worker threads send to mHandler, so it can tell the basic
     * request result from the advanced one.
     */
    private static final int REQUEST_BASIC_CLOUD_NEW = 1;
    private static final int REQUEST_ADV_CLOUD_NEW = 2;
    private int mType;
    private ViewGroup mNewCloudLayout;
    private MapView mMapView;
    private View backView;
    private Projection m_proj;
    /**
     * Receives single map clicks already converted to WGS84 by the map event listener. Its
     * TapListener is swapped: clickMap while drawing, a listener that does nothing while adjust
     * mode is on.
     */
    private TapDetector mNewPolygonOverlay = null;// 手动绘制
    /**
     * Three data sources each feed one layer: markers for every vertex, segments between
     * consecutive vertices, and the filled polygon together with its area label. They are created
     * in initLayer and nulled in destroyLayout.
     */
    public LocalVectorDataSource m_vdsPoint = null;
    public LocalVectorDataSource m_vdsLine = null;
    private LocalVectorDataSource m_vdsPolygon = null;
    public VectorLayer m_layerPoint = null;
    public VectorLayer m_layerLine = null;
    public VectorLayer m_layerPolygon = null;
    /**
     * WGS84 positions of the vertices in drawing order. Index i here, m_points index i and the
     * segment m_lines index i (from vertex i to i+1) describe the same part of the shape, so every
     * edit changes these lists together.
     */
    private ArrayList<MapPos> m_pointList = null;
    private ArrayList<Line> m_lines = null;
    private ArrayList<Point> m_points = null;
    private View operateView;
    private ImageView iv_revoke;
    private ImageView iv_clear;
    private ImageView pointView;
    private Button btn_send;
    /**
     * Written by the worker threads in newAddBasicCloudInfo and newAddAdvCloudInfo and read back
     * in mHandler. addNewCloudQuery fills the area code and location name buffers, and strErr
     * carries the message shown on failure.
     */
    private boolean m_bResult = false;
    private StringBuffer strErr = new StringBuffer();
    private StringBuffer strCloudAreaCode = new StringBuffer();
    private StringBuffer strLocationName = new StringBuffer();
    private ProgressDialog mProgressDialog;
    /**
     * The newest vertex is drawn with lastPointStyle and all earlier ones with pointStyle; while a
     * vertex is picked in adjust mode it uses the bitmap style selectPointStyle instead.
     */
    private PointStyle lastPointStyle;
    private PointStyle pointStyle;
    private PointStyle selectPointStyle;
    private LineStyle lineStyle;
    private PolygonStyle polygonStyle;
    private TextStyle textStyle;
    private TextView tv_title;
    private View tipView;
    private TextView tv_tip;
    private ImageView iv_tip_close;
    private View tipView2;
    private TextView tv_tip2;
    private ImageView iv_tip_close2;
    private ImageView iv_input_coord_group;
    /**
     * Remember that the user closed a tip with its close icon, so that leaving adjust mode does
     * not show that tip again. setData resets all three to false.
     */
    private boolean isGoneTipView;
    private boolean isGoneTipView2;
    private boolean isGoneTipView3;
    private View ly_view_move;
    private ImageView iv_adjust;
    private ImageView iv_move_close;
    private ImageView iv_move_top;
    private ImageView iv_move_bottom;
    private ImageView iv_move_left;
    private ImageView iv_move_right;
    /**
     * Adjust mode selection: -1 means no vertex is selected. When set, selectMapPos is the WGS84
     * position at that index in m_pointList and selectPoint is the marker now at that index in
     * m_points.
     */
    private int selectIndex = -1;
    private MapPos selectMapPos;
    private Point selectPoint;
    /**
     * WKT given to setData(String, int); it is read once there to seed the polygon.
     */
    private String mShapeWkt = null;

    /**
     * Converts metres to a latitude offset by multiplying with one fixed factor, so the result
     * does not depend on the current latitude. With MOVE_LENGTH 0.1 the offset is about 8.98e-7,
     * which movePoint adds to or subtracts from the Y of the selected vertex.
     */
    public static double getMoveLat(double moveLength) {
        return moveLength * 0.00000898315284119521403978813242801505418419106139403598283411470080467358;
    }

    private View popViewPoint;
    private PopupWindow popupWindowPoint;
    private View back;
    private EditText lonDu;
    private EditText lonFen;
    private EditText lonMiao;
    private View confirm;
    private EditText latDu;
    private EditText latFen;
    private EditText latMiao;
    private View tipView3;
    private TextView tv_tip3;
    private ImageView iv_tip_close3;
    private ImageView iv_input_coord_point;

    /**
     * Radius in metres used by getMoveLng to turn a metre distance into a longitude offset.
     */
    public static final double EARTH_RADIUS = 6378137;// 地球半径，单位米

    // 距离以米为单位
    public static double getMoveLng(double fLat, double moveLength) {
        // 纬度正负角度不影响距离
        double cos_rlat = Math.cos(Math.toRadians(fLat));
        // 地球半径乘以余弦
        double rFlat = Math.PI * EARTH_RADIUS * cos_rlat;
        // 经度正负角度也不影响距离
        double dLon = 180.d / rFlat * moveLength;
        // dLon = 180 / (PI * R * cos(lat)) * distance, so the offset grows as the latitude rises.
        // At latitude 0 and 0.1 m: 180 / 20037508.34 * 0.1 ≈ 8.98e-7; at latitude 36 the cosine
        // 0.809 raises it to about 1.11e-6.
        return dLon;
    }

    /**
     * Asks CloudDbManager for the highest number stored so far and adds one, so a last number of
     * 41 gives 42; strErr is passed in to collect any database error text.
     */
    private int getNewCloudBh() {
        int maxCloudBh = CloudDbManager.getInstance(mContext).getLastCloudBh(strErr);

        return maxCloudBh + 1;
    }

    /**
     * mNeedAdv decides whether a successful basic request is followed by the advanced request. The
     * toggle in initClick flips it and destroyLayout sets it back to this default.
     */
    private static final boolean NEED_ADV_DEF = true;// 是否需要高级查询，默认需要
    private boolean mNeedAdv = NEED_ADV_DEF;// 是否需要高级查询
    private View advCheckView;// 是否需要高级查询check
    private ImageView iv_advCheck;
    /**
     * Directions passed to movePoint by the four arrow buttons; any other value leaves the
     * position unchanged.
     */
    public static final int MOVE_TOP = 1;// 上移
    public static final int MOVE_BOTTOM = 2;// 下移
    public static final int MOVE_LEFT = 3;// 左移
    public static final int MOVE_RIGHT = 4;// 右移
    /**
     * Distance in metres for one nudge; getMoveLat and getMoveLng convert it to degrees.
     */
    public static final double MOVE_LENGTH = 0.1;// 每次移动偏移量 单位米

    /**
     * The context is cast to MainActivity, so this manager only works inside that activity. The
     * map view and projection are read once here and reused for every conversion between WGS84 and
     * map positions.
     */
    public NewCloudMgr(Context context, ViewGroup uiContainer, MgrRegistry mgrRegistry) {
        super(context, uiContainer, mgrRegistry);
        mMapView = ((MainActivity) context).getMapView();
        m_proj = ((MainActivity) context).getBaseProjection2();

    }

    /**
     * Inflates the layout and binds every view without attaching it; addLayout calls this only
     * while mNewCloudLayout is null, so after destroyLayout the views are built fresh.
     */
    private void initUI() {
        mNewCloudLayout = (ViewGroup) mInflater.inflate(R.layout.new_cloud_layout, null);
        tv_title = mNewCloudLayout.findViewById(R.id.title_tv);
        backView = mNewCloudLayout.findViewById(R.id.title_back);
        tipView = mNewCloudLayout.findViewById(R.id.new_cloud_tip);
        tv_tip = mNewCloudLayout.findViewById(R.id.new_cloud_tip_tv);
        iv_tip_close = mNewCloudLayout.findViewById(R.id.new_cloud_tip_close_iv);
        tipView2 = mNewCloudLayout.findViewById(R.id.new_cloud_tip2);
        tv_tip2 = mNewCloudLayout.findViewById(R.id.new_cloud_tip_tv2);
        iv_tip_close2 = mNewCloudLayout.findViewById(R.id.new_cloud_tip_close_iv2);
        iv_input_coord_group = mNewCloudLayout.findViewById(R.id.iv_input_coord_group);
        tipView3 = mNewCloudLayout.findViewById(R.id.new_cloud_tip3);
        tv_tip3 = mNewCloudLayout.findViewById(R.id.new_cloud_tip_tv3);
        iv_tip_close3 = mNewCloudLayout.findViewById(R.id.new_cloud_tip_close_iv3);
        iv_input_coord_point = mNewCloudLayout.findViewById(R.id.iv_input_coord_point);
        iv_layer = mNewCloudLayout.findViewById(R.id.new_cloud_iv_layer);
        iv_adjust = mNewCloudLayout.findViewById(R.id.iv_adjust_point);
        ly_view_move = mNewCloudLayout.findViewById(R.id.ly_view_move);
        iv_move_close = mNewCloudLayout.findViewById(R.id.iv_move_close);
        iv_move_top = mNewCloudLayout.findViewById(R.id.iv_move_top);
        iv_move_bottom = mNewCloudLayout.findViewById(R.id.iv_move_bottom);
        iv_move_left = mNewCloudLayout.findViewById(R.id.iv_move_left);
        iv_move_right = mNewCloudLayout.findViewById(R.id.iv_move_right);
        operateView = mNewCloudLayout.findViewById(R.id.new_cloud_operate);
        iv_revoke = mNewCloudLayout.findViewById(R.id.new_cloud_iv_revoke);
        iv_clear = mNewCloudLayout.findViewById(R.id.new_cloud_iv_clear);
        pointView = mNewCloudLayout.findViewById(R.id.new_cloud_point_center_iv);
        btn_send = mNewCloudLayout.findViewById(R.id.new_cloud_btn_send);
        advCheckView = mNewCloudLayout.findViewById(R.id.new_cloud_adv);
        iv_advCheck = mNewCloudLayout.findViewById(R.id.new_cloud_adv_check_iv);
        // Shows the current mNeedAdv on the new view before the click handlers are installed.
        refreshAdvCheck(mNeedAdv);
        initClick();
    }

    /**
     * Swaps the check icon between the blue and the gray drawable to mirror the flag it is given.
     */
    private void refreshAdvCheck(boolean isCheck) {
        if (isCheck) {
            iv_advCheck.setImageResource(R.drawable.icon_check_round_tick_blue2);
        } else {
            iv_advCheck.setImageResource(R.drawable.icon_check_round_tick_gray2);
        }
    }

    /**
     * Wires every control of the layout. Most editing actions refuse to run while iv_adjust is
     * selected, because adjust mode has replaced the tap and vertex-click listeners and keeps a
     * selected vertex index that edits would shift.
     */
    private void initClick() {
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backBtnClick();
            }
        });
        iv_tip_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tipView.setVisibility(View.GONE);
                isGoneTipView = true;
            }
        });
        iv_tip_close2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tipView2.setVisibility(View.GONE);
                isGoneTipView2 = true;
            }
        });
        iv_tip_close3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tipView3.setVisibility(View.GONE);
                isGoneTipView3 = true;
            }
        });
        iv_input_coord_group.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Typing coordinates in adjust mode is refused with a toast; otherwise the current
                // drawing is cleared first, so the typed string replaces the shape rather than
                // extending it.
                if (iv_adjust.isSelected()) {
                    ToastUtil.showMsgInCenterShort(mContext, "请先退出调整模式");
                    return;
                }
                // 清除之前图上所有经纬度
                clear();
                // 拿到Fragment管理类FragmentManager
                FragmentManager fragmentManager = ((FragmentActivity) mContext).getSupportFragmentManager();
                // 显示自定义Fragment
                CoordinateInputFragment fragmentDialog = new CoordinateInputFragment();
                // The fragment only collects text; the listener below parses it, and the dialog
                // stays open whenever the input is rejected.
                fragmentDialog.setContext(mContext);
                fragmentDialog.show(fragmentManager, "");
                fragmentDialog.setListener(new CoordinateInputFragment.DrawClickListener() {
                    @Override
                    public void onDrawClicked(String latlon) {
                        // Collects every unsigned decimal number in the string in order, whatever
                        // the separators. "103.5,36.2;104,36.2;104,37" yields six numbers, read as
                        // three longitude/latitude pairs; minus signs are not part of the match.
                        List<Double> l = new ArrayList<>();
                        Matcher m = Pattern.compile("\\d+(\\.\\d+)?").matcher(latlon);
                        while (m.find()) {
                            l.add(Double.parseDouble(m.group(0)));
                        }
                        // Pairs are needed, so an empty result or an odd count such as five
                        // numbers is rejected.
                        if (l.size() == 0 || l.size() % 2 == 1) {
                            ToastUtil.showMsgInCenterShort(mContext, "请输入正确的坐标串");
                            return;
                        }
                        // A closed ring repeats its first pair at the end. With eight numbers
                        // where numbers 1-2 equal numbers 7-8, the last two are dropped and six
                        // remain, so the start vertex is not added twice.
                        if (l.size() > 3 && l.get(0).equals(l.get(l.size() - 2)) && l.get(1).equals(l.get(l.size() - 1))) {
                            l.remove(l.size() - 1);
                            l.remove(l.size() - 1);
                        }
                        List<MapPos> mapPosList = new ArrayList<>();
                        for (int i = 0; i < l.size(); ) {
                            // Each pair must have a longitude from 70 to 140 and a latitude from 0
                            // to 60; the first pair outside these bounds rejects the whole string
                            // and nothing is drawn.
                            if (l.get(i) < 70 || l.get(i) > 140 || l.get(i + 1) < 0 || l.get(i + 1) > 60) {
                                ToastUtil.showMsgInCenterShort(mContext, "请输入正确范围的坐标串");
                                return;
                            }
                            mapPosList.add(new MapPos(l.get(i++), l.get(i++)));
                        }
                        // The shape is checked with MissionUtil.isNonIntersectingToEnd before any
                        // vertex is drawn, so a rejected string leaves the map empty.
                        if (!MissionUtil.isNonIntersectingToEnd(mapPosList)) {
                            ToastUtil.showMsgInCenterShort(mContext, "请输入正确的坐标串");
                            return;
                        }

                        // Each position goes through clickMap, the same path as a tap, so styling,
                        // segments and area label are built the same way; the map then zooms to
                        // the resulting vertices.
                        for (int i = 0; i < mapPosList.size(); i++) {
                            clickMap(mapPosList.get(i));
                        }
                        zoomToBound(m_pointList);
                        fragmentDialog.dismiss();
                    }
                });
            }
        });
        // Tapping the tip banner acts like the coordinate-string button.
        tipView2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                iv_input_coord_group.callOnClick();
            }
        });
        // Opens the degree/minute/second form; its confirm button moves the map focus, which is
        // the centre point mode submits.
        iv_input_coord_point.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPopViewPoint(mNewCloudLayout);
            }
        });
        tipView3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                iv_input_coord_point.callOnClick();
            }
        });
        // The layer picker popup is anchored below the tapped icon.
        iv_layer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                showPopLayer(v);
            }
        });
        // Undo is refused in adjust mode because removing the last vertex would change the indices
        // that selectIndex refers to.
        iv_revoke.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (iv_adjust.isSelected()) {
                    ToastUtil.showMsgInCenterShort(mContext, "请先退出调整模式");
                    return;
                }
                revoke();
            }
        });
        // clear() also drops any adjust selection and unselects iv_adjust.
        iv_clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clear();
            }
        });

        // Sending is refused while adjust mode is on; otherwise newAddBasicCloudInfo validates and
        // submits the current shape.
        btn_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (iv_adjust.isSelected()) {
                    ToastUtil.showMsgInCenterShort(mContext, "请先退出调整模式");
                    return;
                }

                newAddBasicCloudInfo();
            }
        });

        // Flips whether the advanced request follows the basic one and updates the check icon to
        // match.
        advCheckView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mNeedAdv = !mNeedAdv;
                refreshAdvCheck(mNeedAdv);
            }
        });

        // Enters adjust mode only from the unselected state and only when at least one vertex
        // exists. It hides the drawing aids and the adjust icon, shows the arrow panel and
        // replaces both map listeners.
        iv_adjust.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!iv_adjust.isSelected()) {
                    if (m_pointList.size() == 0) {
                        ToastUtil.showMsgInCenterLong(mContext, "勾绘地块后可进行调整！");
                        return;
                    }
                    iv_adjust.setSelected(true);
                    ly_view_move.setVisibility(View.VISIBLE);
                    iv_adjust.setVisibility(View.GONE);
                    tipView.setVisibility(View.GONE);
                    //多边形类型
                    if (mType == TYPE_POLYGON) {
                        tipView2.setVisibility(View.GONE);
                        iv_input_coord_group.setVisibility(View.GONE);
                    }
                    iv_layer.setVisibility(View.GONE);
                    // A click on a marker selects that vertex. The marker centre is converted back
                    // to WGS84 and matched against m_pointList to find its index.
                    m_layerPoint.setVectorElementEventListener(new VectorElementEventListener() {
                        @Override
                        public boolean onVectorElementClicked(VectorElementClickInfo clickInfo) {
                            VectorElement element = clickInfo.getVectorElement();
                            Geometry geometry = element.getGeometry();
                            MapPos mapPos = geometry.getCenterPos();
                            MapPos mapPos2 = PubDef.getPos84FromPosOnMap(m_proj, mapPos);
                            for (int i = 0; i < m_pointList.size(); i++) {
                                // Positions are compared through their toString text, so a match
                                // needs the converted position to print exactly like the stored
                                // one; when nothing matches, the selection stays as it was.
                                if (mapPos2.toString().equals(m_pointList.get(i).toString())) {
                                    if (i != selectIndex) {
                                        if (selectIndex != -1) {
                                            //还原样式
                                            Point normalPoint;
                                            // The previously selected marker is redrawn with
                                            // lastPointStyle if it is the final vertex and with
                                            // pointStyle otherwise, then put back at the same
                                            // index so m_points stays aligned with m_pointList.
                                            if (m_points.size() > 0 && selectIndex == (m_points.size() - 1)) {
                                                normalPoint = new Point(
                                                        PubDef.getPosOnMapFrom84(m_proj, selectMapPos),
                                                        lastPointStyle);
                                            } else {
                                                normalPoint = new Point(
                                                        PubDef.getPosOnMapFrom84(m_proj, selectMapPos),
                                                        pointStyle);
                                            }
                                            m_vdsPoint.remove(selectPoint);
                                            m_points.remove(selectIndex);
                                            m_vdsPoint.add(normalPoint);
                                            m_points.add(selectIndex, normalPoint);
                                        }
                                        // The clicked element is swapped for a marker with
                                        // selectPointStyle at the same index; clicking the vertex
                                        // that is already selected changes nothing.
                                        selectIndex = i;
                                        selectMapPos = m_pointList.get(selectIndex);
                                        selectPoint = new Point(PubDef.getPosOnMapFrom84(m_proj, selectMapPos), selectPointStyle);
                                        //改变选中点的样式
                                        m_vdsPoint.remove(element);
                                        m_points.remove(selectIndex);
                                        m_vdsPoint.add(selectPoint);
                                        m_points.add(selectIndex, selectPoint);
                                    }
                                    break;
                                }
                            }
                            return super.onVectorElementClicked(clickInfo);
                        }
                    });
                    // Taps no longer add vertices while adjusting; iv_move_close puts the clickMap
                    // listener back.
                    mNewPolygonOverlay.setListener(new TapDetector.TapListener() {
                        @Override
                        public void onTap(MapPos mapPos) {
                            //不进行勾绘
                        }
                    });
                }
            }
        });
        // Returning true consumes every touch on the arrow panel, so presses on it do not reach
        // the views beneath.
        ly_view_move.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        // Leaves adjust mode and restores the controls hidden on entry.
        iv_move_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                iv_adjust.setSelected(false);
                ly_view_move.setVisibility(View.GONE);
                iv_adjust.setVisibility(View.VISIBLE);
                // A tip reappears only if the user had not closed it, as recorded in the
                // isGoneTipView flags.
                if (!isGoneTipView) {
                    tipView.setVisibility(View.VISIBLE);
                }
                //多边形类型
                if (mType == TYPE_POLYGON) {
                    if (!isGoneTipView2) {
                        tipView2.setVisibility(View.VISIBLE);
                    }
                    iv_input_coord_group.setVisibility(View.VISIBLE);
                }
                iv_layer.setVisibility(View.VISIBLE);
                // The selected vertex gets its normal style back by the same last-vertex rule as
                // on selection, then the selection is cleared.
                if (selectIndex != -1) {
                    Point normalPoint;
                    if (m_points.size() > 0 && selectIndex == (m_points.size() - 1)) {
                        normalPoint = new Point(
                                PubDef.getPosOnMapFrom84(m_proj, selectMapPos),
                                lastPointStyle);
                    } else {
                        normalPoint = new Point(
                                PubDef.getPosOnMapFrom84(m_proj, selectMapPos),
                                pointStyle);
                    }
                    m_vdsPoint.remove(selectPoint);
                    m_points.remove(selectIndex);
                    m_vdsPoint.add(normalPoint);
                    m_points.add(selectIndex, normalPoint);
                    selectIndex = -1;
                    selectMapPos = null;
                    selectPoint = null;
                }
                // Marker clicks go back to the default handling and taps again add vertices
                // through clickMap.
                m_layerPoint.setVectorElementEventListener(new VectorElementEventListener() {
                    @Override
                    public boolean onVectorElementClicked(VectorElementClickInfo clickInfo) {
                        return super.onVectorElementClicked(clickInfo);
                    }
                });
                mNewPolygonOverlay.setListener(new TapDetector.TapListener() {
                    @Override
                    public void onTap(MapPos mapPos) {
                        clickMap(mapPos);
                    }
                });
            }
        });
        // Each arrow moves the selected vertex once on ACTION_DOWN. After the press has lasted
        // more than 500 ms, every ACTION_MOVE event moves it once more, so holding a button with
        // small finger movements repeats the step. The button shows selected until ACTION_UP or
        // ACTION_CANCEL.
        iv_move_top.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                long start = event.getDownTime();
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        movePoint(MOVE_TOP);
                        long end = event.getEventTime();
                        if (!iv_move_top.isSelected()) {
                            iv_move_top.setSelected(true);
                        }
                        break;
                    case MotionEvent.ACTION_MOVE:
                        end = event.getEventTime();
                        // Compares the time of this event with the time of the initial press.
                        if ((end - start) > (500)) {
                            //间隔时间大于长按判定时间

                            movePoint(MOVE_TOP);
                        }
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        iv_move_top.setSelected(false);
                        break;
                    case MotionEvent.ACTION_UP:
                        iv_move_top.setSelected(false);
                        break;
                    default:
                        break;
                }
                return true;
            }
        });
        // Same press-and-hold behaviour as the up arrow, moving the vertex down.
        iv_move_bottom.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                long start = event.getDownTime();
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        movePoint(MOVE_BOTTOM);
                        long end = event.getEventTime();
                        if (!iv_move_bottom.isSelected()) {
                            iv_move_bottom.setSelected(true);
                        }
                        break;
                    case MotionEvent.ACTION_MOVE:
                        end = event.getEventTime();
                        if ((end - start) > (500)) {
                            //间隔时间大于长按判定时间

                            movePoint(MOVE_BOTTOM);
                        }
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        iv_move_bottom.setSelected(false);
                        break;
                    case MotionEvent.ACTION_UP:
                        iv_move_bottom.setSelected(false);
                        break;
                    default:
                        break;
                }
                return true;
            }
        });
        // Same press-and-hold behaviour as the up arrow, moving the vertex left by a longitude
        // offset computed at the vertex latitude.
        iv_move_left.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                long start = event.getDownTime();
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        movePoint(MOVE_LEFT);
                        long end = event.getEventTime();
                        if (!iv_move_left.isSelected()) {
                            iv_move_left.setSelected(true);
                        }
                        break;
                    case MotionEvent.ACTION_MOVE:
                        end = event.getEventTime();
                        if ((end - start) > (500)) {
                            //间隔时间大于长按判定时间

                            movePoint(MOVE_LEFT);
                        }
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        iv_move_left.setSelected(false);
                        break;
                    case MotionEvent.ACTION_UP:
                        iv_move_left.setSelected(false);
                        break;
                    default:
                        break;
                }
                return true;
            }
        });
        // Same press-and-hold behaviour as the up arrow, moving the vertex right.
        iv_move_right.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                long start = event.getDownTime();
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        movePoint(MOVE_RIGHT);
                        long end = event.getEventTime();
                        if (!iv_move_right.isSelected()) {
                            iv_move_right.setSelected(true);
                        }
                        break;
                    case MotionEvent.ACTION_MOVE:
                        end = event.getEventTime();
                        if ((end - start) > (500)) {
                            //间隔时间大于长按判定时间
                            movePoint(MOVE_RIGHT);
                        }
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        iv_move_right.setSelected(false);
                        break;
                    case MotionEvent.ACTION_UP:
                        iv_move_right.setSelected(false);
                        break;
                    default:
                        break;
                }
                return true;
            }
        });
    }

    /**
     * Nudges the selected vertex by MOVE_LENGTH metres. The candidate position is put into
     * m_pointList first so the shape can be checked; if it passes, marker, all segments, polygon
     * and label are rebuilt, otherwise the old position is put back.
     */
    private void movePoint(int moveDir) {
        if (selectIndex != -1 && selectMapPos != null && selectPoint != null) {
            double mapPosX = selectMapPos.getX();
            double mapPosY = selectMapPos.getY();
            double mapPosZ = selectMapPos.getZ();
            switch (moveDir) {
                case MOVE_TOP:
                    mapPosY = selectMapPos.getY() + getMoveLat(MOVE_LENGTH);
                    break;
                case MOVE_BOTTOM:
                    mapPosY = selectMapPos.getY() - getMoveLat(MOVE_LENGTH);
                    break;
                case MOVE_LEFT:
                    mapPosX = selectMapPos.getX() - getMoveLng(selectMapPos.getY(), MOVE_LENGTH);
                    break;
                case MOVE_RIGHT:
                    mapPosX = selectMapPos.getX() + getMoveLng(selectMapPos.getY(), MOVE_LENGTH);
                    break;
                default:
                    break;
            }
            // The Z value is carried over unchanged; only X or Y changes, by getMoveLng or
            // getMoveLat, for example by about 8.98e-7 degrees of latitude for an upward step.
            MapPos mapPos = new MapPos(mapPosX, mapPosY, mapPosZ);
            //校验图形是否合法
            m_pointList.remove(selectIndex);
            m_pointList.add(selectIndex, mapPos);
            // The whole vertex list is checked with the moved vertex in place, so a nudge that
            // would make edges cross is rejected.
            if (MissionUtil.isNonIntersectingToEnd(m_pointList)) {
                m_vdsPoint.remove(selectPoint);
                m_points.remove(selectIndex);
                selectMapPos = mapPos;
                selectPoint = new Point(PubDef.getPosOnMapFrom84(m_proj, mapPos), selectPointStyle);
                m_vdsPoint.add(selectPoint);
                m_points.add(selectIndex, selectPoint);
                //线段集合
                if (m_pointList.size() >= 2) {
                    // All segments are rebuilt from scratch because the moved vertex belongs to up
                    // to two of them.
                    m_lines.clear();
                    m_vdsLine.clear();
                    for (int i = 0; i < m_pointList.size() - 1; i++) {
                        Line line = MapUtil.getLine(m_proj, m_pointList.get(i), m_pointList.get(i + 1),
                                lineStyle);
                        m_lines.add(line);
                        m_vdsLine.add(line);
                    }
                }
                //多边形覆盖物
                m_vdsPolygon.clear();
                // Clearing the polygon source also removes the old area label; it is redrawn only
                // with three or more vertices.
                if (m_pointList.size() >= 3) {
                    Polygon polyon_overlay = MapUtil.getPolygon(m_proj, m_pointList, polygonStyle);
                    if (polyon_overlay != null) {
                        m_vdsPolygon.add(polyon_overlay);
                    }
                    addTextOverlay();
                }
            } else {
                ThreadUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtil.showMsg(mContext, "绘制的多边形不合法");
                    }
                });
                // Puts back the position from before the nudge so m_pointList matches the markers
                // again.
                m_pointList.remove(selectIndex);
                m_pointList.add(selectIndex, selectMapPos);
            }
        } else {
            // Pressing an arrow with no vertex selected only shows a hint.
            ThreadUtil.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ToastUtil.showMsgInCenterLong(mContext, "选中勾绘点进行调整");
                }
            });
        }
    }

    /**
     * Views of the coordinate-string popup, created on first use in showPopViewGroup and kept for
     * later calls.
     */
    private View popViewGroup;
    private PopupWindow popupWindowGroup;
    private View backGroup;
    private EditText et_group;
    private View confirmGroup;


    /**
     * Marks the entry for the current map type (2 vector, 1 image, 4 offline image, as the inline
     * notes say) and wires each entry to switch the base map through MainActivity and close the
     * popup.
     */
    private void initLayerSwitch(final PopupWindow p, View menuView) {
        RelativeLayout rl_vector = (RelativeLayout) menuView.findViewById(R.id.layerSwitch_vector);
        RelativeLayout rl_image = (RelativeLayout) menuView.findViewById(R.id.layerSwitch_image);
        RelativeLayout rl_offlineimage = (RelativeLayout) menuView.findViewById(R.id.layerSwitch_offline_image);
        ImageView iv_showWp = (ImageView) menuView.findViewById(R.id.user_showwp_switch);
        if (((MainActivity) mContext).getMapType() == 2) {//矢量
            rl_vector.setSelected(true);
            rl_image.setSelected(false);
            rl_offlineimage.setSelected(false);
        } else if (((MainActivity) mContext).getMapType() == 1) {//影像
            rl_vector.setSelected(false);
            rl_image.setSelected(true);
            rl_offlineimage.setSelected(false);
        } else if (((MainActivity) mContext).getMapType() == 4) {//离线影像
            rl_vector.setSelected(false);
            rl_image.setSelected(false);
            rl_offlineimage.setSelected(true);
        }
        rl_vector.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                rl_vector.setSelected(true);
                rl_image.setSelected(false);
                rl_offlineimage.setSelected(false);
                ((MainActivity) mContext).switchToVecMap();
                p.dismiss();
            }
        });
        rl_image.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                rl_vector.setSelected(false);
                rl_image.setSelected(true);
                rl_offlineimage.setSelected(false);

                ((MainActivity) mContext).showOnlineMap();
                p.dismiss();
            }
        });

        rl_offlineimage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                rl_vector.setSelected(false);
                rl_image.setSelected(false);
                rl_offlineimage.setSelected(true);

                ((MainActivity) mContext).switchToOfflineTdtMap();
                p.dismiss();
            }
        });
    }

    private ImageView iv_layer;

    /**
     * Builds a new layer popup on each call. It is focusable and outside touches close it; the
     * touch interceptor returns false, so touches are handled normally.
     */
    private void showPopLayer(View anchorView) {
        // 一个自定义的布局，作为显示的内容
        View contentView = LayoutInflater.from(mContext)
                .inflate(R.layout.layersswitch_layout, null);
        // 设置按钮的点击事件

        final PopupWindow popupWindow = new PopupWindow(contentView,
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        initLayerSwitch(popupWindow, contentView);
        popupWindow.setTouchable(true);
        // An empty BitmapDrawable is set as background alongside setOutsideTouchable so a touch
        // outside the popup can close it.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setOutsideTouchable(true);
        popupWindow.setTouchInterceptor(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });
        // 设置好参数之后再show
        popupWindow.setAnimationStyle(R.style.AnimationAlpha);
        // Shifted 136 dp to the left of the anchor so the popup opens beside the icon.
        popupWindow.showAsDropDown(anchorView, DensityUtil.dip2px(mContext, -136), 0);

    }

    /**
     * Full-screen form for a coordinate string, built once and reused. Its confirm handler applies
     * the same parsing, range and shape checks as the fragment dialog in initClick.
     */
    private void showPopViewGroup(View view) {
        if (popupWindowGroup == null) {
            popViewGroup = LayoutInflater.from(mContext).inflate(R.layout.layout_input_coordinate_group, null);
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
                    // Empty or blank input is rejected before parsing.
                    if (et_group.getText() == null || et_group.getText().toString().trim().equals("")) {
                        ToastUtil.showMsgInCenterShort(mContext, "请输入坐标串");
                        return;
                    }
                    List<Double> l = new ArrayList<>();
                    String latlon = et_group.getText().toString().trim();
                    Matcher m = Pattern.compile("\\d+(\\.\\d+)?").matcher(latlon);
                    while (m.find()) {
                        l.add(Double.parseDouble(m.group(0)));
                    }
                    if (l.size() == 0 || l.size() % 2 == 1) {
                        ToastUtil.showMsgInCenterShort(mContext, "请输入正确的坐标串");
                        return;
                    }
                    if (l.size() > 3 && l.get(0).equals(l.get(l.size() - 2)) && l.get(1).equals(l.get(l.size() - 1))) {
                        l.remove(l.size() - 1);
                        l.remove(l.size() - 1);
                    }
                    List<MapPos> mapPosList = new ArrayList<>();
                    for (int i = 0; i < l.size(); ) {
                        if (l.get(i) < 70 || l.get(i) > 140 || l.get(i + 1) < 0 || l.get(i + 1) > 60) {
                            ToastUtil.showMsgInCenterShort(mContext, "请输入正确范围的坐标串");
                            return;
                        }
                        mapPosList.add(new MapPos(l.get(i++), l.get(i++)));
                    }
                    if (!MissionUtil.isNonIntersectingToEnd(mapPosList)) {
                        ToastUtil.showMsgInCenterShort(mContext, "请输入正确的坐标串");
                        return;
                    }

                    for (int i = 0; i < mapPosList.size(); i++) {
                        clickMap(mapPosList.get(i));
                    }
                    zoomToBound(m_pointList);
                    popupWindowGroup.dismiss();
                }
            });
            // Focusable so the EditText can take keyboard input.
            popupWindowGroup = new PopupWindow(popViewGroup, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
            popupWindowGroup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    // On close, the text is cleared for the next use and the keyboard is hidden
                    // once at once and once more 333 ms later on the Timer thread; the Timer
                    // cancels itself after that run.
                    et_group.getText().clear();
                    InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(((Activity) mContext).getWindow().getDecorView().getWindowToken(), 0);
                    final Timer timer = new Timer();
                    timer.schedule(new TimerTask() {
                        public void run() {
                            InputMethodManager inputManager =
                                    (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                            inputManager.hideSoftInputFromWindow(((Activity) mContext).getWindow().getDecorView().getWindowToken(), 0);
                            timer.cancel();
                        }
                    }, 333);
                }
            });
            popupWindowGroup.setFocusable(true);
            popupWindowGroup.setOutsideTouchable(true);
            popupWindowGroup.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }
        // The popup fills the screen from the top-left corner of the window that holds the given
        // view.
        popupWindowGroup.showAtLocation(view, Gravity.START | Gravity.TOP, 0, 0);

        /** 设置定时器 请求自动获取焦点，获取输入法输入 */
        final Timer timer = new Timer();
        // The keyboard request waits 333 ms so it comes after the popup has been shown and the
        // field can receive input.
        timer.schedule(new TimerTask() {
            public void run() {
                InputMethodManager inputManager =
                        (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(et_group, 0);
                timer.cancel();
            }
        }, 333);
    }

    /**
     * Full-screen degree/minute/second form, built once. The watchers below cap each field and
     * move focus on, and confirm turns the six fields into a WGS84 position that becomes the map
     * focus.
     */
    private void showPopViewPoint(View view) {
        if (popupWindowPoint == null) {

            popViewPoint = LayoutInflater.from(mContext).inflate(R.layout.layout_input_coodinate_point, null);
            back = popViewPoint.findViewById(R.id.back);
            confirm = popViewPoint.findViewById(R.id.title_right);
            lonDu = popViewPoint.findViewById(R.id.et_lon1);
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
                public void afterTextChanged(Editable s) {
                    // Each watcher parses the whole field as an integer; empty or non-numeric text
                    // throws and the exception is only printed. Above 180 the text is cut by two
                    // characters, so "185" becomes "1" and the watcher runs again on the new text.
                    int result = 0;
                    try {
                        result = Integer.valueOf(s.toString());
                        lonDu.setSelection(s.toString().length());
                        if (result > 180) {
                            lonDu.setText(s.toString().substring(0, s.toString().length() - 2));
                            ToastUtil.showMsgInCenterShort(mContext, "输入数值超过最大值！");
                        } else if (result < 0) {
                            ToastUtil.showMsgInCenterShort(mContext, "输入数值超过最小值！");
                        }
                        // A longitude degree above 99 has three digits, so focus and the keyboard
                        // move on to the minutes field.
                        if (result > 99) {
                            showSoftInputFromWindow(lonFen);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            lonFen.addTextChangedListener(new EditAfterTextChangedListenter() {

                @Override
                public void afterTextChanged(Editable s) {
                    int result = 0;
                    try {
                        result = Integer.valueOf(s.toString());
                        lonFen.setSelection(s.toString().length());
                        if (result > 60) {
                            lonFen.setText(s.toString().substring(0, s.toString().length() - 2));
                            ToastUtil.showMsgInCenterShort(mContext, "输入数值超过最大值！");
                        } else if (result < 0) {
                            ToastUtil.showMsgInCenterShort(mContext, "输入数值超过最小值！");
                        }
                        // Minutes and seconds above 9 have two digits and pass focus to the next
                        // field; a value above 60 is cut by two characters first, as for degrees.
                        if (result > 9) {
                            showSoftInputFromWindow(lonMiao);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            lonMiao.addTextChangedListener(new EditAfterTextChangedListenter() {

                @Override
                public void afterTextChanged(Editable s) {
                    int result = 0;
                    try {
                        result = Integer.valueOf(s.toString());
                        lonMiao.setSelection(s.toString().length());
                        if (result > 60) {
                            lonMiao.setText(s.toString().substring(0, s.toString().length() - 2));
                            ToastUtil.showMsgInCenterShort(mContext, "输入数值超过最大值！");
                        } else if (result < 0) {
                            ToastUtil.showMsgInCenterShort(mContext, "输入数值超过最小值！");
                        }
                        if (result > 9) {
                            showSoftInputFromWindow(latDu);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            latDu.addTextChangedListener(new EditAfterTextChangedListenter() {

                @Override
                public void afterTextChanged(Editable s) {
                    int result = 0;
                    try {
                        result = Integer.valueOf(s.toString());
                        latDu.setSelection(s.toString().length());
                        // Latitude degrees stop at 90; on overflow the method returns before the
                        // focus check, so focus stays in this field.
                        if (result > 90) {
                            latDu.setText(s.toString().substring(0, s.toString().length() - 2));
                            ToastUtil.showMsgInCenterShort(mContext, "输入数值超过最大值！");
                            return;
                        } else if (result < 0) {
                            ToastUtil.showMsgInCenterShort(mContext, "输入数值超过最小值！");
                        }
                        if (result > 9) {
                            showSoftInputFromWindow(latFen);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            latFen.addTextChangedListener(new EditAfterTextChangedListenter() {

                @Override
                public void afterTextChanged(Editable s) {
                    int result = 0;
                    try {
                        result = Integer.valueOf(s.toString());
                        latFen.setSelection(s.toString().length());
                        if (result > 60) {
                            latFen.setText(s.toString().substring(0, s.toString().length() - 2));
                            ToastUtil.showMsgInCenterShort(mContext, "输入数值超过最大值！");
                        } else if (result < 0) {
                            ToastUtil.showMsgInCenterShort(mContext, "输入数值超过最小值！");
                        }
                        if (result > 9) {
                            showSoftInputFromWindow(latMiao);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            // The last field has no next field, so it only enforces the 60 limit.
            latMiao.addTextChangedListener(new EditAfterTextChangedListenter() {

                @Override
                public void afterTextChanged(Editable s) {
                    int result = 0;
                    try {
                        result = Integer.valueOf(s.toString());
                        latMiao.setSelection(s.toString().length());
                        if (result > 60) {
                            latMiao.setText(s.toString().substring(0, s.toString().length() - 2));
                            ToastUtil.showMsgInCenterShort(mContext, "输入数值超过最大值！");
                        } else if (result < 0) {
                            ToastUtil.showMsgInCenterShort(mContext, "输入数值超过最小值！");
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            confirm.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Converts each axis as degrees + minutes/60 + seconds/3600, treating an empty
                    // or zero degree or minute field as absent. Parsing errors are caught and
                    // shown as a toast with the exception message.
                    try {
                        double latitude = 0;
                        double longitude = 0;
                        // Example: 36, 30, 36 gives 36 + 0.5 + 0.01 = 36.51. With degrees 36 and
                        // minutes 0, only degrees and seconds are added.
                        if (latDu.getText() != null && !latDu.getText().toString().equals("")
                                && Double.valueOf(latDu.getText().toString()) != 0) {
                            if (latFen.getText() != null && !latFen.getText().toString().equals("")
                                    && Double.valueOf(latFen.getText().toString()) != 0) {
                                if (latMiao.getText() != null && !latMiao.getText().toString().equals("")) {
                                    latitude = Double.valueOf(latDu.getText().toString())
                                            + Double.valueOf(latFen.getText().toString()) / 60
                                            + Double.valueOf(latMiao.getText().toString()) / 3600;
                                } else {
                                    latitude = Double.valueOf(latDu.getText().toString())
                                            + Double.valueOf(latFen.getText().toString()) / 60 + 0;
                                }
                            } else {
                                if (latMiao.getText() != null && !latMiao.getText().toString().equals("")) {
                                    latitude = Double.valueOf(latDu.getText().toString()) + 0
                                            + Double.valueOf(latMiao.getText().toString()) / 3600;
                                } else {
                                    latitude = Double.valueOf(latDu.getText().toString());
                                }

                            }
                        } else {
                            if (latFen.getText() != null && !latFen.getText().toString().equals("")
                                    && Double.valueOf(latFen.getText().toString()) != 0) {
                                if (latMiao.getText() != null && !latMiao.getText().toString().equals("")) {
                                    latitude = 0 + Double.valueOf(latFen.getText().toString()) / 60
                                            + Double.valueOf(latMiao.getText().toString()) / 3600;
                                } else {
                                    latitude = 0 + Double.valueOf(latFen.getText().toString()) / 60;
                                }
                            } else {
                                // Only when degrees and minutes are empty or zero and seconds is
                                // empty does the form ask for a latitude; a seconds value of "0"
                                // is accepted as latitude 0.
                                if (latMiao.getText() != null && !latMiao.getText().toString().equals("")) {
                                    latitude = 0 + Double.valueOf(latMiao.getText().toString()) / 3600;
                                } else {
                                    ToastUtil.showMsgInCenterShort(mContext, "请输入纬度");
                                    return;
                                }
                            }
                        }
                        if (lonDu.getText() != null && !lonDu.getText().toString().equals("")
                                && Double.valueOf(lonDu.getText().toString()) != 0) {
                            if (lonFen.getText() != null && !lonFen.getText().toString().equals("")
                                    && Double.valueOf(lonFen.getText().toString()) != 0) {
                                if (lonMiao.getText() != null && !lonMiao.getText().toString().equals("")) {
                                    longitude = Double.valueOf(lonDu.getText().toString())
                                            + Double.valueOf(lonFen.getText().toString()) / 60
                                            + Double.valueOf(lonMiao.getText().toString()) / 3600;
                                } else {
                                    longitude = Double.valueOf(lonDu.getText().toString()) + 0
                                            + Double.valueOf(lonFen.getText().toString()) / 60;
                                }
                            } else {
                                if (lonMiao.getText() != null && !lonMiao.getText().toString().equals("")) {
                                    longitude = Double.valueOf(lonDu.getText().toString()) + 0
                                            + Double.valueOf(lonMiao.getText().toString()) / 3600;
                                } else {
                                    longitude = Double.valueOf(lonDu.getText().toString());
                                }
                            }
                        } else {
                            if (lonFen.getText() != null && !lonFen.getText().toString().equals("")
                                    && Double.valueOf(lonFen.getText().toString()) != 0) {
                                if (lonMiao.getText() != null && !lonMiao.getText().toString().equals("")) {
                                    longitude = 0 + Double.valueOf(lonFen.getText().toString()) / 60
                                            + Double.valueOf(lonMiao.getText().toString()) / 3600;
                                } else {
                                    longitude = 0 + Double.valueOf(lonFen.getText().toString()) / 60;
                                }
                            } else {
                                if (lonMiao.getText() != null && !lonMiao.getText().toString().equals("")) {
                                    longitude = 0 + Double.valueOf(lonMiao.getText().toString()) / 3600;
                                } else {
                                    // Same rule for longitude: it is rejected only when all three
                                    // parts are empty or zero-and-empty.
                                    ToastUtil.showMsgInCenterShort(mContext, "请输入经度！");
                                    return;
                                }
                            }
                        }
                        // Longitude is X and latitude Y. The popup closes first, then the map
                        // focus moves to the converted position, which point mode later uses as
                        // the circle centre.
                        MapPos postionPoint = new MapPos(longitude, latitude);
                        popupWindowPoint.dismiss();
                        mMapView.setFocusPos(PubDef.getPosOnMapFrom84(m_proj, postionPoint), 0.1f);
                    } catch (Exception e) {
                        e.printStackTrace();
                        ToastUtil.showMsgInCenterShort(mContext, e.getMessage());
                    }

                }
            });

            // Dismissing clears all six fields, so the next opening starts empty, and hides the
            // keyboard as the string popup does.
            popupWindowPoint = new PopupWindow(popViewPoint, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
            popupWindowPoint.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    lonDu.getText().clear();
                    lonFen.getText().clear();
                    lonMiao.getText().clear();
                    latDu.getText().clear();
                    latFen.getText().clear();
                    latMiao.getText().clear();
                    InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(((Activity) mContext).getWindow().getDecorView().getWindowToken(), 0);

                    final Timer timer = new Timer();
                    timer.schedule(new TimerTask() {
                        public void run() {
                            InputMethodManager inputManager =
                                    (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                            inputManager.hideSoftInputFromWindow(((Activity) mContext).getWindow().getDecorView().getWindowToken(), 0);
                            timer.cancel();
                        }
                    }, 333);
                }
            });
            popupWindowPoint.setFocusable(true);
            popupWindowPoint.setOutsideTouchable(true);
            popupWindowPoint.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }
        popupWindowPoint.showAtLocation(view, Gravity.START | Gravity.TOP, 0, 0);

        /** 设置定时器 请求自动获取焦点，获取输入法输入 */
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            public void run() {
                InputMethodManager inputManager =
                        (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(lonDu, 0);
                timer.cancel();
            }
        }, 333);
    }

    /**
     * Makes the field focusable, moves focus to it and asks the input method to show the keyboard
     * there.
     */
    private void showSoftInputFromWindow(EditText editText) {
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        editText.requestFocus();
        InputMethodManager inputManager = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);

        inputManager.showSoftInput(editText, 0);
    }

    /**
     * Creates the three KD-tree data sources in the base projection and adds their layers in the
     * order line, polygon, point, the same order showLayoutFromStack restores. It also resets the
     * vertex lists and installs the tap routing that feeds clickMap.
     */
    private void initLayer() {
        // 多边形覆盖图层
        m_vdsPoint = new LocalVectorDataSource(m_proj, LocalSpatialIndexType.LOCAL_SPATIAL_INDEX_TYPE_KDTREE);
        m_vdsLine = new LocalVectorDataSource(m_proj, LocalSpatialIndexType.LOCAL_SPATIAL_INDEX_TYPE_KDTREE);
        m_vdsPolygon = new LocalVectorDataSource(m_proj, LocalSpatialIndexType.LOCAL_SPATIAL_INDEX_TYPE_KDTREE);
        m_layerPoint = new VectorLayer(m_vdsPoint);
        m_layerLine = new VectorLayer(m_vdsLine);
        m_layerPolygon = new VectorLayer(m_vdsPolygon);
        ((MainActivity) mContext).getMapView().getLayers().add(m_layerLine);
        ((MainActivity) mContext).getMapView().getLayers().add(m_layerPolygon);
        ((MainActivity) mContext).getMapView().getLayers().add(m_layerPoint);
        // Polygon element clicks return false from NullElementClickListener.
        m_layerPolygon.setVectorElementEventListener(new NullElementClickListener());

        // Fresh empty lists, so a shape from an earlier setData call is not carried over.
        m_pointList = new ArrayList<>();
        m_points = new ArrayList<>();
        m_lines = (new ArrayList<>());
        mNewPolygonOverlay = new TapDetector();
        mNewPolygonOverlay.setClickEnabled(true);
        mNewPolygonOverlay.setListener(new TapDetector.TapListener() {
            @Override
            public void onTap(MapPos mapPos) {
                clickMap(mapPos);
            }
        });
        ((MainActivity) mContext).getMapView().setMapEventListener(new MapEventListener() {
            @Override
            public void onMapClicked(MapClickInfo mapClickInfo) {
                // Only single clicks are routed. The click position is converted to WGS84 before
                // the TapDetector sees it, and when TapDetector.onTap returns true the default
                // handling is skipped.
                if (mNewPolygonOverlay != null && mapClickInfo.getClickType() == ClickType.CLICK_TYPE_SINGLE) {
                    if (mNewPolygonOverlay.onTap(PubDef.getPos84FromPosOnMap(m_proj, mapClickInfo.getClickPos()))) {
                        return;
                    }
                }
                super.onMapClicked(mapClickInfo);
            }
        });

    }

    /**
     * Builds the shared styles once per setData: two colored markers of size 10 for ordinary and
     * newest vertex, a 30-size bitmap marker for the selected vertex, 2-wide blue segments, a fill
     * color for the polygon and the label style.
     */
    private void initGeometryStyle() {
        PointStyleBuilder styleBuilder2 = new PointStyleBuilder();
        styleBuilder2.setColor(new Color((int) 4290586664L));
        styleBuilder2.setSize(10);
        pointStyle = styleBuilder2.buildStyle();
        PointStyleBuilder selectPointStyleBuilder = new PointStyleBuilder();
        selectPointStyleBuilder.setBitmap(PubDef.resIdToGwBitmap(mContext, R.drawable.point_selected));
        selectPointStyleBuilder.setSize(30);
        selectPointStyle = selectPointStyleBuilder.buildStyle();
        PointStyleBuilder styleBuilder3 = new PointStyleBuilder();
        styleBuilder3.setColor(new Color((int) 4279958057L));
        styleBuilder3.setSize(10);
        lastPointStyle = styleBuilder3.buildStyle();
        // 线样式
        LineStyleBuilder styleBuilder = new LineStyleBuilder();
        styleBuilder.setWidth(2);
        styleBuilder.setColor(new Color((android.graphics.Color.BLUE)));
        lineStyle = styleBuilder.buildStyle();
        // 多边形样式
        PolygonStyleBuilder polygonStyleBuilder = new PolygonStyleBuilder();
        polygonStyleBuilder.setColor(new Color(1711302348));
        polygonStyle = polygonStyleBuilder.buildStyle();

        // Label sizes are given in dp and turned into pixels; setHideIfOverlapped(false) keeps the
        // area label visible even when it overlaps other items.
        TextStyleBuilder textStyleBuilder = new TextStyleBuilder();
        textStyleBuilder.setFontSize(DensityUtil.dip2px(mContext, 6));
        textStyleBuilder.setStrokeWidth(DensityUtil.dip2px(mContext, 0.1f));
        textStyleBuilder.setStrokeColor(new Color((int) 4280614656L));
        textStyleBuilder.setColor(new Color((int) 4280614656L));
        textStyleBuilder.setHideIfOverlapped(false);
        textStyle = (textStyleBuilder.buildStyle());
    }

    private void zoomToBound(ArrayList<GeoPoint> overlayPointList) {
        MapBounds currentMapBounds = MapUtil.getMapBounds(m_proj, overlayPointList);
        ScreenPos leftBottom = new ScreenPos(0,
                DensityUtil.getStatusBarHeight(mContext));
        ScreenPos rightTop = new ScreenPos(DensityUtil.getScreenWidth(mContext),
                (DensityUtil.getScreenHeight(mContext) - DensityUtil.dip2px(mContext, 90)));
        ScreenBounds bounds = new ScreenBounds(leftBottom, rightTop);
        // The points are fitted into a screen rectangle from the status bar height to 90 dp above
        // the screen bottom, across the full width.
        mMapView.moveToFitBounds(currentMapBounds, bounds, false, 0.5f);
    }

    /**
     * Java picks this overload for List<MapPos> arguments such as m_pointList and the other for
     * ArrayList<GeoPoint>; this one converts each WGS84 position to a GeoPoint and delegates.
     */
    private void zoomToBound(List<MapPos> overlayPointList) {
        ArrayList<GeoPoint> ps = new ArrayList<>();
        for (int i = 0; i < overlayPointList.size(); i++) {
            ps.add(PubDef.MapPos84ToGeoPoint(overlayPointList.get(i)));
        }
        zoomToBound(ps);
    }

    /**
     * Always returns false for any clicked element.
     */
    private class NullElementClickListener extends VectorElementEventListener {
        @Override
        public boolean onVectorElementClicked(VectorElementClickInfo clickInfo) {
            return false;
        }
    }

    /**
     * 地图点击
     * @param mapPos  84坐标系
     */
    private void clickMap(final MapPos mapPos) {
        //改变最后一个点样式
        changeLastPointToNormal();
        //添加点到集合 84坐标
        m_pointList.add(mapPos);
        // clickMap appends a WGS84 position as the new last vertex. The previous last marker is
        // first restyled as ordinary; if the extended list fails
        // MissionUtil.isNonIntersectingToEnd the position is removed again and the previous marker
        // gets the last-vertex style back, so a rejected tap leaves the drawing as it was.
        Point point = new Point(PubDef.getPosOnMapFrom84(m_proj, mapPos), lastPointStyle);
        // The new marker is built before the check but added to the map only when the shape is
        // accepted.
        if (MissionUtil.isNonIntersectingToEnd(m_pointList)) {
            //添加点覆盖物
            m_vdsPoint.add(point);
            m_points.add(point);
            //线段集合
            if (m_pointList.size() >= 2) {
                // Only the segment from the second-last to the new vertex is added; segments are
                // never closed back to the first vertex, the polygon fill shows that edge.
                Line line = MapUtil.getLine(m_proj,
                        m_pointList.get(m_pointList.size() - 2),
                        m_pointList.get(m_pointList.size() - 1),
                        lineStyle);
                m_lines.add(line);
                //添加线覆盖物
                m_vdsLine.add(line);
            }
            //多边形覆盖物
            m_vdsPolygon.clear();
            // The polygon and its label are rebuilt on every accepted tap from three vertices on;
            // with one or two vertices the polygon source stays empty.
            if (m_pointList.size() >= 3) {
                Polygon polyon_overlay = MapUtil.getPolygon(m_proj, m_pointList, polygonStyle);
                if (polyon_overlay != null) {
                    m_vdsPolygon.add(polyon_overlay);
                }
                addTextOverlay();
            }
        } else {
            ThreadUtil.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ToastUtil.showMsg(mContext, "绘制的多边形不合法");
                }
            });
            // Removing the rejected position restores the length match with m_points before
            // changeNormalPointToLast reads the last index.
            m_pointList.remove(m_pointList.size() - 1);

            //改变正常最后点为特殊点
            changeNormalPointToLast();
        }
    }

    /**
     * Places the area label at the plain average of the vertex coordinates, not at the area
     * centroid, and writes the area from Spatialcalculate.toAreaMapPos divided by 666.66 with one
     * decimal and the unit 亩.
     */
    private void addTextOverlay() {
        double centerX = 0;
        double centerY = 0;
        for(MapPos mapPos : m_pointList){
            centerX+=mapPos.getX();
            centerY+=mapPos.getY();
        }
        DecimalFormat df = new DecimalFormat("##0.0");
        // For a square of 100 m sides the area is 10000, and 10000 / 666.66 = 15.00015 prints as
        // "15.0亩". The label goes into the polygon source, so clearing the polygon also removes
        // it.
        Text text = new Text(PubDef.getPosOnMapFrom84(m_proj, new MapPos(centerX/m_pointList.size(), centerY/m_pointList.size())), textStyle,df.format(Spatialcalculate.toAreaMapPos(m_pointList)/666.66)+"亩");
        m_vdsPolygon.add(text);
    }

    /**
     * 改变最后一个点样式
     */
    private void changeLastPointToNormal() {
        // Redraws the current last marker with pointStyle by replacing it in both the data source
        // and m_points at the same index. It reads m_pointList at that index, so both lists must
        // have the same length when it is called.
        if (m_points != null && m_points.size() > 0) {
            int lastIndex = m_points.size() - 1;
            Point oldPoint = m_points.get(lastIndex);
            MapPos mapPos = m_pointList.get(lastIndex);
            Point lastPoint = new Point(PubDef.getPosOnMapFrom84(m_proj, mapPos), pointStyle);
            m_vdsPoint.remove(oldPoint);
            m_points.remove(lastIndex);
            m_vdsPoint.add(lastPoint);
            m_points.add(lastIndex, lastPoint);
        }
    }

    /**
     * 改变正常点为最后一个点样式
     */
    private void changeNormalPointToLast() {
        // Reverse of changeLastPointToNormal: the last marker gets lastPointStyle back, again
        // replaced in place at the last index.
        if (m_points != null && m_points.size() > 0) {
            int lastIndex = m_points.size() - 1;
            Point oldPoint = m_points.get(lastIndex);
            MapPos mapPos = m_pointList.get(lastIndex);
            Point lastPoint = new Point(PubDef.getPosOnMapFrom84(m_proj, mapPos), lastPointStyle);
            m_vdsPoint.remove(oldPoint);
            m_points.remove(lastIndex);
            m_vdsPoint.add(lastPoint);
            m_points.add(lastIndex, lastPoint);
        }
    }

    /**
     * 撤销
     */
    private void revoke() {
        // Removes the last vertex, its marker and the last segment, then restyles the new last
        // marker and redraws the polygon. With four vertices, three positions, three markers, two
        // segments and a three-vertex polygon remain; on an empty drawing each step is skipped.
        if (m_pointList != null && m_pointList.size() > 0) {
            m_pointList.remove(m_pointList.size() - 1);
        }
        if (m_points != null && m_points.size() > 0) {
            m_vdsPoint.remove(m_points.get(m_points.size() - 1));
            m_points.remove(m_points.size() - 1);
            //改变正常点为最后点样式
            changeNormalPointToLast();
        }
        // The segment list is one shorter than the vertex list, so removing its last entry drops
        // the segment that ended at the removed vertex.
        if (m_lines != null && m_lines.size() > 0) {
            m_vdsLine.remove(m_lines.get(m_lines.size() - 1));
            m_lines.remove(m_lines.size() - 1);
        }
        //多边形覆盖物
        m_vdsPolygon.clear();
        // With fewer than three vertices left, the polygon source stays empty after the clear.
        if (m_pointList.size() >= 3) {
            Polygon polyon_overlay = MapUtil.getPolygon(m_proj, m_pointList, polygonStyle);
            if (polyon_overlay != null) {
                m_vdsPolygon.add(polyon_overlay);
            }
            addTextOverlay();
        }
    }

    /**
     * 清空
     */
    private void clear() {
        // Empties all lists and data sources and drops any adjust selection; the layers stay on
        // the map with no content.
        m_pointList.clear();
        m_points.clear();
        m_lines.clear();
        m_vdsPoint.clear();
        m_vdsLine.clear();
        m_vdsPolygon.clear();
        //多边形勾绘覆盖物
        iv_adjust.setSelected(false);
        selectIndex = -1;
        selectPoint = null;
        selectMapPos = null;
    }

    /**
     * 新增基础云
     */
    private void newAddBasicCloudInfo() {
        // Builds and submits the basic query. The area comes from m_pointList in polygon mode or
        // from a 40-step circle around the map focus in point mode; the worker thread then sends
        // REQUEST_BASIC_CLOUD_NEW to mHandler with the CloudService as payload.
        final CloudService ri = new CloudService();
        // On a tablet the analysis image size is set to 530 x 426; otherwise the CloudService
        // defaults apply.
        if (PhoneUtil.isPad(mContext)) {
            ri.picWidth = 530;//分析影像图宽
            ri.picHeight = 426;//分析影像图高
        }
        ri.isCoorTrans = 0;
        ArrayList<MapPos> pointsMap = new ArrayList<>();
        // pointsMap refers to m_pointList itself, not a copy. Fewer than three vertices is refused
        // before any request is made.
        if (mType == TYPE_POLYGON) {
            pointsMap = m_pointList;
            if (pointsMap.size() < 3) {
                ToastUtil.showMsg(mContext, "绘制多边形至少需要三个点");
                return;
            }
            // Submission checks the shape with isNonIntersectingFromStart, while drawing uses
            // isNonIntersectingToEnd, so a shape accepted vertex by vertex can still be refused
            // here.
            if (MissionUtil.isNonIntersectingFromStart(m_pointList)) {
                ri.type = 2;
            } else {
                ToastUtil.showMsg(mContext, "绘制的多边形不合法");
                return;
            }

        } else if (mType == TYPE_POINT) {
            // Point mode takes the map focus position, converted to GeoPoint and to the projected
            // position returned by getPosMecFromPosOnMap, as the circle centre.
            ri.type = 1;
            int[] loc = new int[2];
            pointView.getLocationOnScreen(loc);
            LogUtils.i("point", "" + mMapView.getFocusPos().getX() + mMapView.getFocusPos().getY());
            GeoPoint geoPoint = PubDef.getGeoPointFromPosOnMap(m_proj, mMapView.getFocusPos());
            LogUtils.i("point", "" + geoPoint.getLongitudeE6() / 1e6 + geoPoint.getLatitudeE6() / 1e6);
            // radius is the value Spatialcalculate.getDistOnMap returns for the centre and 200;
            // both circle builders below use it.
            float radius = com.garralin.cloudquery_leader.app.Spatialcalculate.getDistOnMap(geoPoint, 200);
            MapPos mapPosMec = PubDef.getPosMecFromPosOnMap(mMapView.getFocusPos());
            // When isCoorTrans is 1, the radius is measured as an E6 degree distance and the
            // circle is built in GeoPoint space; otherwise it is built in projected coordinates
            // and each point converted to WGS84.
            if (ri.isCoorTrans == 1) {
                // 按投影坐标求出半径，再以经纬度生成圆周点
                MapPos tempMapPosMec = new MapPos(mapPosMec.getX() + radius, mapPosMec.getY());
                GeoPoint tmpGeoPoint = PubDef.MapPosMecToGeoPoint(tempMapPosMec);
                double len = Math.sqrt(Math.pow(tmpGeoPoint.getLongitudeE6() - geoPoint.getLongitudeE6(), 2) +
                        Math.pow(tmpGeoPoint.getLatitudeE6() - geoPoint.getLatitudeE6(), 2));
                double radians = (2 * Math.PI / 40d);//40个点
                for (double angle = radians; angle <= 2 * Math.PI; angle += radians) {
                    pointsMap.add(PubDef.GeoPointToMapPos84(new GeoPoint(
                            (int) (geoPoint.getLatitudeE6() + Math.sin(angle) * len),
                            (int) (geoPoint.getLongitudeE6() + Math.cos(angle) * len))));
                }
            } else {
                // 直接在投影坐标下生成圆周点
                //40个点
                double radians = (2 * Math.PI / 40d);
                // Angles run from 2π/40 up to 2π in steps of 2π/40, about 40 points. X adds
                // radius·sin and Y adds radius·cos, so the angle 2π/4 gives a point to the east at
                // full radius.
                for (double angle = radians; angle <= 2 * Math.PI; angle += radians) {
                    pointsMap.add(PubDef.MapPosMecToPos84(new MapPos(
                            mapPosMec.getX() + radius * Math.sin(
                                    angle),
                            mapPosMec.getY() + radius * Math.cos(angle)
                    )));

                }
            }
        }

        // Area comes from the vertex list; mj divides it by 666.66 and radius is that of a circle
        // of equal area. Area 10000 gives mj ≈ 15.0 and radius = sqrt(10000 / π) ≈ 56.4.
        float area = (float) Spatialcalculate.toAreaMapPos(pointsMap);//平方米
        ri.mj = (float) (area / 666.66);
        ri.radius = (float) Math.sqrt(Float.parseFloat(area + "") / Math.PI);
        // An empty vertex list stops here without a request.
        if (pointsMap.size() == 0) return;
        // A JTS linear ring must end on its start coordinate, so the array has one extra slot
        // filled with the first coordinate; three vertices give four coordinates.
        Coordinate[] coords = new Coordinate[pointsMap.size() + 1];//存储坐标
        //转map坐标为84坐标
        for (int i = 0; i < pointsMap.size(); i++) {
            coords[i] = new Coordinate(pointsMap.get(i).getX(), pointsMap.get(i).getY());
        }
        coords[pointsMap.size()] = coords[0];

        GeometryFactory fa = new GeometryFactory();

        // The WKT is written from WGS84 X/Y values, so it holds longitudes and latitudes.
        ri.wkt = fa.createPolygon(fa.createLinearRing(coords), null).toText();
        // GeoBound over the vertex list gives the centre point used below for centerLat and
        // centerLon.
        GeoBound g = new GeoBound((List) pointsMap);
        GeoPoint geoPointCenter = g.mGeoCenter;
        double width = Spatialcalculate.toMeters(new GeoPoint(g.getTop(), g.getLeft()),
                new GeoPoint(g.getTop(), g.getRight()));
        double height = Spatialcalculate.toMeters(new GeoPoint(g.getTop(), g.getLeft()),
                new GeoPoint(g.getBottom(), g.getLeft()));

        // The WKT is read back into a JTS geometry and written as WKB bytes for shape; on a parse
        // error shape keeps its earlier value.
        WKTReader reader = new WKTReader();
        try {
            com.vividsolutions.jts.geom.Geometry geometry = reader.read(ri.wkt);
            WKBWriter writer = new WKBWriter();
            ri.shape = writer.write(geometry);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // The centre is stored as E6 integers, so dividing by 1E6 turns 36510000 into 36.51
        // degrees.
        ri.centerLat = geoPointCenter.getLatitudeE6() * 1.0 / 1E6;
        ri.centerLon = geoPointCenter.getLongitudeE6() * 1.0 / 1E6;

        // bh is one above the highest stored number and id is a random UUID; newAddAdvCloudInfo
        // later uses this id as parentId.
        ri.bh = (getNewCloudBh() + "");
        ri.id = UUID.randomUUID().toString();
        // An empty saved setting is replaced by the four default analysis names, and the default
        // is also saved, so later requests read it from mApp.
        String analyzeTypes = mApp.getAnalyzeTypes();
        if (TextUtils.isEmpty(analyzeTypes)) {
            String defaultAnalyze = "地类分析、权属分析、基本农田分析、规划分析";
            mApp.setAnalyzeTypes(defaultAnalyze);
            analyzeTypes = defaultAnalyze;
        }
        ri.analyzeType_choose = CloudUtil.getDisplayAnalyzeTypeJson(mContext, analyzeTypes, null, null, null);
        ri.analyzeType_exchange = analyzeTypes;
        //区划名定位名已按中心点分别设定
        ri.requestTime = Constant.SDF_REQUESTTIME_DB.format(new Date());
        ri.mod = CloudMod.Normal.getValue();

        // The request JSON is built from the filled CloudService before the worker starts. The
        // progress dialog is created once, reused, and dismissed only by mHandler.
        final String strQuery = CloudUtil.changeNotArrayDateToJson(ri);
        //线程处理网络任务,避免UI线程出现
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(mContext);
            Common.SetProgressDialog(mProgressDialog, 0);
        }
        mProgressDialog.setTitle("请稍后...");
        mProgressDialog.show();
        mNeedQueryTime = 0;
        // Runs addNewCloudQuery off the UI thread and stores its result in m_bResult, which
        // mHandler reads when the message arrives.
        new Thread(new Runnable() {
            @Override
            public void run() {

                m_bResult = mApp.getSurveyLogic().addNewCloudQuery(ri.id, ri.bh, strQuery, ri.centerLon,
                        ri.centerLat,
                        ri.id,
                        CloudMod.valueOf(ri.mod), false, strCloudAreaCode, strLocationName, strErr);
                Message msg = new Message();
                msg.what = REQUEST_BASIC_CLOUD_NEW;
                msg.obj = ri;
                mHandler.sendMessage(msg);
            }
        }).start();
    }

    private int mNeedQueryTime = 0;

    /**
     * Receives both request results. A basic success with mNeedAdv set stores the record and
     * starts the advanced request; any other completed path shows a success dialog for two
     * seconds, broadcasts "basic.cloud.add" and leaves the screen. The no-argument constructor
     * binds the handler to the looper of the thread that creates this manager.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == REQUEST_BASIC_CLOUD_NEW) {
                // 基础云查询结果
                if (!m_bResult) {
                    // A failed basic request only closes the progress dialog and shows strErr, so
                    // the user stays on the screen and can retry.
                    mProgressDialog.dismiss();
                    ToastUtil.showMsg(mContext, "新增云查询请求失败：" + String.valueOf(strErr), 4000);
                    return;
                }
                // Region code and location name come from the StringBuffers addNewCloudQuery
                // filled; the region name is set only when the code can be looked up in the user
                // database.
                CloudService basicCloud = (CloudService) msg.obj;
                PubDef.CountyInfo countyInfo = new PubDef.CountyInfo();
                if (UserDbManager.getInstance(mContext).getCountyNameByCode(strCloudAreaCode.toString(), countyInfo,
                        strErr)) {
                    basicCloud.regionName = countyInfo.name;
                }
                basicCloud.regionCode = strCloudAreaCode.toString();
                basicCloud.locationName = strLocationName.toString();
                basicCloud.state = 0;
                // mNeedQueryTime adds the value of CloudUtil.getQueryTime(1) for the basic
                // request; newAddAdvCloudInfo adds more.
                mNeedQueryTime += CloudUtil.getQueryTime(1);
                // The basic record is saved before the advanced request and the handler returns,
                // so the progress dialog stays up until REQUEST_ADV_CLOUD_NEW arrives.
                if (mNeedAdv) {
                    if (!CloudDbManager.getInstance(mContext).addNewCloudToDb(basicCloud, strErr)) {
                        ToastUtil.showMsg(mContext, "将新增云查询写入数据库失败！---" + String.valueOf(strErr));
                    }
                    newAddAdvCloudInfo(basicCloud);
                    return;
                }
                // Basic only: close the progress dialog, show the success dialog and let an Rx
                // timer close it after 2000 ms on the main thread.
                mProgressDialog.dismiss();
                final SuccessDialog dialog = new SuccessDialog(mContext, String.valueOf(8));
                dialog.setCancelable(false);
                dialog.setCanceledOnTouchOutside(false);
                dialog.show();
                // 2秒后关闭提示框
                Observable.timer(2000L, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Consumer<Long>() {
                            @Override
                            public void accept(Long aLong) throws Exception {
                                dialog.dismiss();
                            }
                        });
                // The record is written to the database after the dialog is shown; a write failure
                // only shows a toast and the screen still closes below.
                if (!CloudDbManager.getInstance(mContext).addNewCloudToDb(basicCloud, strErr)) {
                    ToastUtil.showMsg(mContext, "将新增云查询写入数据库失败！---" + String.valueOf(strErr));
                }
            } else if (msg.what == REQUEST_ADV_CLOUD_NEW) {
                // 高级云查询结果
                mProgressDialog.dismiss();
                // The advanced record is saved only when every step of newAddAdvCloudInfo
                // succeeded.
                if (m_bResult) {
                    CloudService advCloud = (CloudService) msg.obj;
                    advCloud.state = 0;
                    if (!CloudDbManager.getInstance(mContext).addNewCloudToDb(advCloud, strErr)) {
                        ToastUtil.showMsg(mContext, "将新增云查询写入数据库失败！---" + String.valueOf(strErr));
                    }
                }
                // An advanced failure still broadcasts and leaves the screen, since the basic
                // record was already saved.
                if (!m_bResult) {
                    ToastUtil.showMsg(mContext, "新增高级云查询请求失败：" + String.valueOf(strErr), 4000);
                    mContext.sendBroadcast(new Intent("basic.cloud.add"));
                    backBtnClick();
                    return;
                }
                // The advanced success dialog is built with 15 instead of 8 and is also closed
                // after two seconds.
                final SuccessDialog dialog = new SuccessDialog(mContext, String.valueOf(15));
                dialog.setCancelable(false);
                dialog.setCanceledOnTouchOutside(false);
                dialog.show();
                // 2秒后关闭提示框
                Observable.timer(2000L, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Consumer<Long>() {
                            @Override
                            public void accept(Long aLong) throws Exception {
                                dialog.dismiss();
                            }
                        });
            } else {
                return;
            }
            // Reached after a basic-only success and after an advanced success; other message
            // codes returned above.
            mContext.sendBroadcast(new Intent("basic.cloud.add"));
            backBtnClick();
        }
    };

    /**
     * 新增高级云
     */
    private void newAddAdvCloudInfo(final CloudService basicCloudService) {
        // Builds the advanced request as a child of the basic one, copying geometry, centre and
        // region and linking it through parentId. Work is handed to ThreadUtil.runOnSubThreadS,
        // and the outcome always comes back as REQUEST_ADV_CLOUD_NEW.
        final CloudService ri = new CloudService();
        if (PhoneUtil.isPad(mContext)) {
            ri.picWidth = 530;//分析影像图宽
            ri.picHeight = 426;//分析影像图高
        }

        //以下从基础云赋值
        ri.isCoorTrans = basicCloudService.isCoorTrans;
        // The child gets its own UUID; bh is not copied from the basic service here.
        ri.id = UUID.randomUUID().toString();
        ri.parentId = basicCloudService.id;
        ri.type = basicCloudService.type;
        ri.mj = basicCloudService.mj;
        ri.radius = basicCloudService.radius;
        ri.shape = basicCloudService.shape;
        ri.wkt = basicCloudService.wkt;
        ri.centerLat = basicCloudService.centerLat;
        ri.centerLon = basicCloudService.centerLon;
        ri.regionCode = basicCloudService.regionCode;
        ri.regionName = basicCloudService.regionName;

        ThreadUtil.runOnSubThreadS(new Runnable() {
            @Override
            public void run() {
                List<AnalyzeTypeTemporal> captureTemporalList = new ArrayList<>();//遥感影像

                List<AnalyzeTypeTemporal> landSituationTemporalList = new ArrayList<>();//地类

                List<AnalyzeTypeTemporal> FarmlandTemporalList = new ArrayList<>();//基本农田
                List<AnalyzeTypeTemporal> planTemporalList = new ArrayList<>();//规划

                // 依次获取各分析类型的时相，任一失败则不再请求
                m_bResult = mApp.getSurveyLogic()
                        .getCloudAnalyzeTemporal("遥感影像分析", captureTemporalList, strErr);
                // The four time-phase lookups run in sequence and each runs only if the one before
                // succeeded, so the first failure leaves m_bResult false and skips the submission.
                if (m_bResult) {
                    m_bResult = mApp.getSurveyLogic()
                            .getCloudAnalyzeTemporal("地类分析",
                                    landSituationTemporalList, strErr);
                    if (m_bResult) {
                        m_bResult = mApp.getSurveyLogic()
                                .getCloudAnalyzeTemporal("基本农田分析", FarmlandTemporalList, strErr);
                        if (m_bResult) {
                            m_bResult = mApp.getSurveyLogic()
                                    .getCloudAnalyzeTemporal("规划分析", planTemporalList, strErr);
                            if (m_bResult) {
                                // choosesb lists four analysis names separated by 、; the estimate
                                // adds four times getQueryTime(2).
                                StringBuilder choosesb = new StringBuilder();
                                StringBuilder exchangesb = new StringBuilder();
                                StringBuilder exchangeanalyzeinfo = new StringBuilder();

                                choosesb.append("审批备案分析").append("、");
                                choosesb.append("耕地等别分析").append("、");
                                choosesb.append("自然保护区分析").append("、");
                                choosesb.append("遥感影像分析");
                                mNeedQueryTime += CloudUtil.getQueryTime(2) * 4;

                                String strCaptureAnalyzeInfo = CloudUtil.getAnalyzeTypeTemporalStr("遥感影像分析", captureTemporalList);
                                String strLandSituationAnalyzeInfo = CloudUtil.getAnalyzeTypeTemporalStr("地类分析", landSituationTemporalList);
                                String strFarmlandAnalyzeInfo = CloudUtil.getAnalyzeTypeTemporalStr("基本农田分析", FarmlandTemporalList);
                                String strPlanAnalyzeInfo = CloudUtil.getAnalyzeTypeTemporalStr("规划分析", planTemporalList);

                                // Only non-empty time-phase strings are appended, each followed by
                                // 、, in the order land type, imagery, basic farmland, plan.
                                if (!TextUtils.isEmpty(strLandSituationAnalyzeInfo)) {
                                    exchangeanalyzeinfo.append(strLandSituationAnalyzeInfo).append("、");
                                }
                                if (!TextUtils.isEmpty(strCaptureAnalyzeInfo)) {
                                    exchangeanalyzeinfo.append(strCaptureAnalyzeInfo).append("、");
                                }
                                if (!TextUtils.isEmpty(strFarmlandAnalyzeInfo)) {
                                    exchangeanalyzeinfo.append(strFarmlandAnalyzeInfo).append("、");
                                }
                                if (!TextUtils.isEmpty(strPlanAnalyzeInfo)) {
                                    exchangeanalyzeinfo.append(strPlanAnalyzeInfo).append("、");
                                }
                                // Drops the trailing separator: land "A" and plan "B" give "A、B、"
                                // and then "A、B"; if all four were empty the builder stays empty.
                                if (exchangeanalyzeinfo.length() > 0) {
                                    exchangeanalyzeinfo.deleteCharAt(exchangeanalyzeinfo.length() - 1);
                                }
                                // The estimate grows by getQueryTime(3) for each time phase
                                // returned across the four lists.
                                mNeedQueryTime += (captureTemporalList.size() + landSituationTemporalList.size()
                                        + FarmlandTemporalList.size() + planTemporalList.size()) * CloudUtil.getQueryTime(3);

                                //基本农田保护 ;基本农田分析 ;地类分析
                                String strBasicFarmlandAnalyze = String.format(Locale.getDefault(), "%s|%s|%s", "基本农田保护",
                                        "基本农田分析", "地类分析");
                                // The exchange part is one entry of three names joined by |.
                                exchangesb.append(strBasicFarmlandAnalyze);
                                mNeedQueryTime += CloudUtil.getQueryTime(4);

                                // Both the display JSON and the exchange string are built from the
                                // same three parts, with the saved analysis types passed as null.
                                ri.analyzeType_choose = CloudUtil.getDisplayAnalyzeTypeJson(mContext, null, choosesb.toString(),
                                        exchangeanalyzeinfo.toString(), exchangesb.toString());
                                ri.analyzeType_exchange = CloudUtil.getExchangeAnalyzeType(null, choosesb.toString(),
                                        exchangeanalyzeinfo.toString(), exchangesb.toString(), new StringBuilder());

                                ri.requestTime = Constant.SDF_REQUESTTIME_DB.format(new Date());
                                ri.mod = CloudMod.Normal.getValue();

                                final String strQuery = CloudUtil.changeNotArrayDateToJson(ri);
                                // The flag true and the parent id are passed; fresh StringBuffers
                                // keep the region code and location name of the basic request
                                // unchanged.
                                m_bResult = mApp.getSurveyLogic().addNewCloudQuery(ri.id, ri.bh, strQuery, ri.centerLon,
                                        ri.centerLat,
                                        ri.parentId,
                                        CloudMod.valueOf(ri.mod), true, new StringBuffer(), new StringBuffer(), strErr);
                            }
                        }
                    }
                }
                // Sent on every path, so mHandler always closes the progress dialog whether or not
                // the chain got this far.
                Message msg = new Message();
                msg.what = REQUEST_ADV_CLOUD_NEW;
                msg.obj = ri;
                mHandler.sendMessage(msg);
            }
        });
    }

    @Override
    public void showLayout() {
        // Attaches the layout, building it if needed, then sets MainActivity's visibility flags;
        // showLayout must run before setData, which reads the views.
        super.showLayout();
        addLayout();
        ((MainActivity) mContext).setLayoutVisibility(false, false, false, false, false, false,
                true, false, false, false);
    }

    @Override
    public void showLayoutFromStack() {
        // Used when returning to this screen. It re-adds the layers that hiddenLayout removed, in
        // the same line, polygon, point order, and restores the centre and zoom saved there.
        addLayout();
        ((MainActivity) mContext).setLayoutVisibility(false, false, false, false, false, false,
                true, false, false, false);
        //地图状态恢复
        if (m_layerLine != null) {
            ((MainActivity) mContext).getMapView().getLayers().add(m_layerLine);
        }
        if (m_layerPolygon != null) {
            ((MainActivity) mContext).getMapView().getLayers().add(m_layerPolygon);
        }
        if (m_layerPoint != null) {
            ((MainActivity) mContext).getMapView().getLayers().add(m_layerPoint);
        }
        // mCenterPos is null until hiddenLayout has run once, so a first show leaves the camera
        // alone.
        if (mCenterPos != null) {
            ((MainActivity) mContext).getMapView().setFocusPos(mCenterPos, 0);
            ((MainActivity) mContext).getMapView().setZoom(mZoomLevel, 0);
        }
    }

    private MapPos mCenterPos;
    private float mZoomLevel;

    @Override
    protected void addLayout() {
        // Adds the view only when it is not already in the container; if it is, only visibility is
        // restored, so an existing drawing is kept.
        if (!ViewUtil.checkViewAdded(mUiContainer, mNewCloudLayout)) {
            if (mNewCloudLayout == null) {
                initUI();
            }
            ViewGroup.LayoutParams lp =
                    new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT);
            mUiContainer.addView(mNewCloudLayout, lp);
        } else {
            mNewCloudLayout.setVisibility(View.VISIBLE);
        }
    }

    private int mFromTag;

    @Override
    public void backBtnClick() {
        // destroyLayout runs first so the shape and its layers are gone before MainActivity's
        // default layout is restored.
        destroyLayout();
        ((MainActivity) mContext).showDefaultLayout();
        if (mFromTag == FROM_LIST) {
            ((MainActivity) mContext).hideBottomBar();
        } else if (mFromTag == FROM_MAP) {
            ((MainActivity) mContext).getMapMgr().setStateShow(MapMgr.STATE_MAP);
        }

        super.backBtnClick();

    }

    @Override
    protected boolean isVisible() {

        // False once destroyLayout has set the view to null, and while hiddenLayout keeps it GONE.
        return mNewCloudLayout != null
                && mNewCloudLayout.getVisibility() == View.VISIBLE;
    }

    @Override
    public void destroyLayout() {
        // Removes the view and drops the TapDetector after disabling it. The vertex lists and
        // layers are dropped too, so initUI and a new setData call are needed before the screen
        // can be used again.
        if (mNewCloudLayout != null) {
            mUiContainer.removeView(mNewCloudLayout);
            mNewCloudLayout = null;
        }
        if (mNewPolygonOverlay != null) {
            mNewPolygonOverlay.setClickEnabled(false);
            mNewPolygonOverlay = null;
        }
        // The lists are set to null, so edit methods such as clear, revoke and clickMap need
        // setData again before they can run.
        m_pointList = null;
        m_points = null;
        m_lines = null;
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
        // Only the advanced-query choice returns to its default; the tip flags are reset by
        // setData.
        mNeedAdv = NEED_ADV_DEF;//恢复默认值
    }

    @Override
    public void hiddenLayout() {
        // Hides without discarding the shape. Adjust mode is left through the close button's
        // handler so marker styles and listeners are restored, the layers leave the map but keep
        // their data, and the camera is saved for showLayoutFromStack.
        if (mNewCloudLayout != null) {
            mNewCloudLayout.setVisibility(View.GONE);
        }
        // Clicking iv_move_close runs the whole exit path of adjust mode, including the restored
        // tap listener.
        if (iv_adjust.isSelected()) {
            iv_move_close.callOnClick();
        }
        iv_adjust.setSelected(false);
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
        // Read after the layers are removed; showLayoutFromStack applies both values with no
        // animation.
        mCenterPos = ((MainActivity) mContext).getMapView().getFocusPos();
        mZoomLevel = ((MainActivity) mContext).getMapView().getZoom();
    }

    /**
     * 初始化地图数据
     *
     * @param type 类型
     * @param from 来源
     */
    public void setData(int type, int from) {
        // Prepares the screen for a new query of the given type. The views must already exist, so
        // showLayout has to run first. Polygon mode creates the styles, layers and tap routing;
        // point mode creates none of them.
        mType = type;
        mFromTag = from;
        isGoneTipView = false;
        isGoneTipView2 = false;
        isGoneTipView3 = false;
        // Point mode hides the drawing tools, shows the centre pin and the coordinate form, and
        // moves the map focus to the user's position.
        if (mType == TYPE_POINT) {//点
            tv_title.setText(mContext.getResources().getString(R.string.cloud_query_point_str));
            tv_tip.setText(mContext.getResources().getString(R.string.tip_cloud_query_point));
            operateView.setVisibility(View.GONE);
            pointView.setVisibility(View.VISIBLE);
            tipView3.setVisibility(View.VISIBLE);
            iv_input_coord_point.setVisibility(View.VISIBLE);
            //检测GPS定位
            if (null == myLocationOverlay) {
                myLocationOverlay = mApp.getMyLocationOverlay();
            }
            GeoPoint myGeoPoint = myLocationOverlay.getCurrentPoint();
            // A null location or a zero coordinate counts as no location; the account centre is
            // used when both of its coordinates are positive.
            if (myGeoPoint == null || myGeoPoint.getLatitudeE6() == 0
                    || myGeoPoint.getLongitudeE6() == 0) {
                if (mApp.getMyAccount() != null && mApp.getMyAccount().dCenterLon > 0
                        && mApp.getMyAccount().dCenterLat > 0) {
                    myGeoPoint = new GeoPoint((int) (mApp.getMyAccount().dCenterLat * 1e6),
                            (int) (mApp.getMyAccount().dCenterLon * 1e6));
                } else {
                    // With neither location nor account centre, the method returns and the map
                    // stays where it is.
                    return;
                }
            } else if (System.currentTimeMillis() - myLocationOverlay.getLastFixTime() > 60000) {
                // A location older than 60000 ms is still used, with a warning toast.
                ToastUtil.showMsg(mContext, "未获取到最新位置，请在开阔处重新定位！");
            }
            ((MainActivity) mContext).getMapView().setFocusPos(PubDef.getPosOnMapFromGeoPoint(m_proj,
                    myGeoPoint), 0.5f);
        } else {//面
            // Polygon mode shows the drawing tools, clears any adjust selection and builds styles
            // and layers before any vertex can be added.
            tv_title.setText(mContext.getResources().getString(R.string.cloud_query_polygon_str));
            tv_tip.setText(mContext.getResources().getString(R.string.tip_cloud_query_polygon));
            operateView.setVisibility(View.VISIBLE);
            pointView.setVisibility(View.GONE);
            tipView2.setVisibility(View.VISIBLE);
            iv_input_coord_group.setVisibility(View.VISIBLE);
            iv_adjust.setVisibility(View.VISIBLE);
            iv_adjust.setSelected(false);
            selectIndex = -1;
            selectPoint = null;
            selectMapPos = null;
            initGeometryStyle();
            initLayer();
        }
    }

    /**
     * 初始化地图数据（带有wkt串）
     *
     * @param wkt  84坐标系wkt
     * @param from 来源
     */
    public void setData(String wkt, int from) {
        // Always polygon mode. The WKT is turned into vertices through clickMap after the layers
        // exist, so each vertex is validated and styled as if tapped.
        mType = TYPE_POLYGON;
        mFromTag = from;
        mShapeWkt = wkt;

        isGoneTipView = false;
        isGoneTipView2 = false;
        isGoneTipView3 = false;
        tv_title.setText(mContext.getResources().getString(R.string.cloud_query_polygon_str));
        tv_tip.setText(mContext.getResources().getString(R.string.tip_cloud_query_polygon));
        operateView.setVisibility(View.VISIBLE);
        pointView.setVisibility(View.GONE);
        tipView2.setVisibility(View.VISIBLE);
        iv_input_coord_group.setVisibility(View.VISIBLE);
        iv_adjust.setVisibility(View.VISIBLE);
        iv_adjust.setSelected(false);
        selectIndex = -1;
        selectPoint = null;
        selectMapPos = null;
        initGeometryStyle();
        initLayer();

        // Empty WKT leaves an empty drawing with a toast, so the user can draw by hand.
        if (TextUtils.isEmpty(mShapeWkt)) {
            ToastUtil.showMsg(mContext, "边界为空，请重新绘制！");
        } else {
            // The WKT is converted to WKB with GeometryUtil and read back with WKBReader; a read
            // failure shows the exception text and stops before any vertex is added.
            byte[] shape = GeometryUtil.getWkbFromWkt(mShapeWkt);
            com.vividsolutions.jts.geom.Geometry geom;
            WKBReader reader = new WKBReader();
            try {
                geom = reader.read(shape);
            } catch (Exception e) {
                ToastUtil.showMsgInCenterLong(mContext, "加载多边形失败：" + e.toString());
                return;
            }
            ArrayList<GeoPoint> geoPoints = MapUtil.getGeoPointList(geom);
            if (geoPoints != null && geoPoints.size() != 0) {
                // The loop stops one short of the end because the returned ring repeats its first
                // point as the last; a square gives five points and four vertices.
                for (int i = 0; i < geoPoints.size() - 1; i++) {
                    GeoPoint gp = geoPoints.get(i);
                    clickMap(PubDef.GeoPointToMapPos84(gp));
                }
            }
            // 延时1秒后缩放到图形范围
            if(CollectionUtil.isNotEmpty(geoPoints)){
                // The closing point is removed before zooming, and the zoom runs 1000 ms later on
                // the Timer thread.
                geoPoints.remove(geoPoints.size()-1);
                final Timer timer = new Timer();
                timer.schedule(new TimerTask() {
                    public void run() {
                        zoomToBound(geoPoints);
                    }
                }, 1000);
            }
        }
    }

    /**
     * Fetched from mApp on the first point-mode setData and reused afterwards.
     */
    private LocationOverlay myLocationOverlay;
}
