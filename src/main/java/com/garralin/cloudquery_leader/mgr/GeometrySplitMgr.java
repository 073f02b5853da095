/*
 * Lets the user split a target polygon, given as WKT, by sketching on the map: open split lines in
 * SPLIT_LINE mode or rings in SPLIT_POLYGON mode. Single map clicks pass through TapDetector to
 * clickMap, which fills four index-aligned working lists and the point, line and polygon sources.
 * The drawline button moves the working sketch into gwMultiLineMap, so several sketches can be
 * drawn. In adjust mode a tapped marker is selected, and the arrow buttons move it one metre per
 * step. cutGeometry checks every sketch with JTS, has GeometryUtil cut the target, checks the
 * pieces and passes their WKT to OnSplitFinishListener.
 */
package com.garralin.cloudquery_leader.mgr;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.garralin.cloudquery_gansu.R;
import com.garralin.cloudquery_leader.BaseLayout;
import com.garralin.cloudquery_leader.MainActivity;
import com.garralin.cloudquery_leader.MgrRegistry;
import com.garralin.cloudquery_leader.app.PubDef;
import com.garralin.cloudquery_leader.app.Spatialcalculate;
import com.garralin.cloudquery_leader.entity.GWMultiLine;
import com.garralin.cloudquery_leader.entity.MoveDirection;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.DensityUtil;
import com.garralin.cloudquery_leader.util.GCJ02Util;
import com.garralin.cloudquery_leader.util.GeometryUtil;
import com.garralin.cloudquery_leader.util.MapUtil;
import com.garralin.cloudquery_leader.util.ThreadUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.cloudquery_leader.util.ViewUtil;
import com.garralin.mobile.core.MapBounds;
import com.garralin.mobile.core.MapPos;
import com.garralin.mobile.core.MapPosVector;
import com.garralin.mobile.core.ScreenBounds;
import com.garralin.mobile.core.ScreenPos;
import com.garralin.mobile.datasources.LocalSpatialIndexType;
import com.garralin.mobile.datasources.LocalVectorDataSource;
import com.garralin.mobile.geometry.PolygonGeometry;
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
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.GeometryFactory;
import com.vividsolutions.jts.geom.LineString;
import com.vividsolutions.jts.geom.LinearRing;
import com.vividsolutions.jts.geom.MultiLineString;
import com.vividsolutions.jts.geom.MultiPolygon;
import com.vividsolutions.jts.io.WKTReader;

import garralin.tdtlibrary.util.GeoPoint;

import map.tools.GeoPoint2;
import map.tools.SegmentIntersector;
import map.tools.TapDetector;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Overrides the BaseLayout hooks to build, hide, reshow and tear down the split screen. mContext
 * is cast to MainActivity throughout, so the manager works only when it is created with that
 * activity as its context.
 */
public class GeometrySplitMgr extends BaseLayout {

    /**
     * Null until addLayout first inflates it, and null again after destroyLayout. addLayout uses
     * that null to decide whether to rebuild the views, the handlers, the styles and the layers.
     */
    private ViewGroup mRootLayout;
    private View backView;
    private ImageView iv_layer;
    private ImageView iv_adjust;
    private View ly_view_move;
    private ImageView iv_move_close;
    private ImageView iv_move_top;
    private ImageView iv_move_bottom;
    private ImageView iv_move_left;
    private ImageView iv_move_right;
    private View operateView;
    private ImageView iv_switch_type;
    private View iv_drawline;
    private ImageView iv_revoke;
    private ImageView iv_clear;
    private Button btn_cut;


    /**
     * Camera focus and zoom, recorded by hiddenLayout and restored by showLayoutFromStack.
     */
    private MapPos mCenterPos;
    private float mZoomLevel;

    private MapView mMapView;
    /**
     * Used for every conversion between stored positions and map positions. It is taken from
     * MainActivity once, in the constructor.
     */
    private Projection m_proj;
    /**
     * While set, it forwards single map taps to clickMap. destroyLayout disables it and nulls it,
     * and from then on the map listener passes every click to the default handling.
     */
    private TapDetector mNewPolygonOverlay = null;
    public LocalVectorDataSource m_vdsPoint = null;
    /**
     * The line source holds both the segment lines and the distance labels, so adding or removing
     * a label goes through m_vdsLine.
     */
    public LocalVectorDataSource m_vdsLine = null;
    public VectorLayer m_layerPoint = null;
    public VectorLayer m_layerLine = null;

    /**
     * Holds the target outline drawn by showOriginPolygonLayer, the preview ring in polygon mode
     * and, after a cut, the resulting pieces. clearAll empties all of these at once.
     */
    private LocalVectorDataSource m_vdsPolygon = null;
    public VectorLayer m_layerPolygon = null;
    /**
     * The working sketch is kept as four index-aligned lists. m_posList[i] is the tapped position
     * and m_pointList[i] is its marker. m_lineList[i], and m_dist_textList[i] when showDist is on,
     * belong to the segment from point i to point i+1. With n points there are n-1 segments, so 4
     * taps give 3 lines. movePoint, revoke and the marker click handler all index by this rule.
     */
    private ArrayList<MapPos> m_posList = null;
    private ArrayList<Point> m_pointList = null;
    private ArrayList<Line> m_lineList = null;
    private ArrayList<Text> m_dist_textList = null;
    /**
     * The index is valid in the list that POINTIN names: the working sketch, or the saved sketch
     * under lineKey.
     */
    private int selectIndex = -1;//选中的点的索引
    private Point selectPoint;
    private MapPos selectMapPos;
    /**
     * There are three marker styles: an ordinary point, the most recent point of a sketch, and the
     * bitmap of the point being adjusted. resetSelPointStyle and the two change*Point methods
     * switch markers between them.
     */
    private PointStyle normalPointStyle;
    private PointStyle lastPointStyle;
    private PointStyle selectPointStyle;
    private LineStyle lineStyle;
    private PolygonStyle polygonStyle;
    private TextStyle textStyle;
    /**
     * Tells movePoint and resetSelPointStyle where the selected point lives. POINT_IN_POINTLIST
     * means the working sketch, POINT_IN_LINES means the saved sketch found by lineKey, and
     * DEFAULT means neither.
     */
    private int POINTIN = DEFAULT;
    private final static int POINT_IN_POINTLIST = 112;
    private final static int POINT_IN_LINES = 111;
    private final static int DEFAULT = 113;
    public static final double EARTH_RADIUS = 6378137.0; // 赤道半径(单位m)
    /**
     * The distance in metres that one arrow step moves the selected point. getMoveLat and
     * getMoveLng turn it into degrees.
     */
    public static final double MOVE_LENGTH = 1.0;

    //used for adjust
    private boolean isAdjustPosEnable = false;

    /**
     * Finished sketches, keyed by a random UUID and created on first use by saveGwMultiLine. A
     * Hashtable does not iterate its keys in insertion order, so getLineWktList, getPosPosList and
     * the marker search visit saved sketches in no fixed order.
     */
    private Map<String, GWMultiLine> gwMultiLineMap;
    /**
     * The key of the saved sketch that holds the selected point. It is meaningful only while
     * POINTIN is POINT_IN_LINES.
     */
    private String lineKey;

    //cut
    private String mPolygonWkt;
    /**
     * The JTS form of the target, parsed in showOriginPolygonLayer. While it is null, clickMap
     * skips its inside-target test. cutGeometry and GeometryUtil work from the raw mPolygonWkt
     * text instead.
     */
    private Geometry mPolygon;


    /**
     * Converts a distance in metres to degrees of longitude at the given latitude.
     * 2.0037508342789244E07 equals π times EARTH_RADIUS, so 180 divided by it gives degrees per
     * metre along a great circle. Dividing by cos(latitude) widens the step as meridians converge.
     * Example: at 60° the cosine is 0.5, so 1 m gives about 1.797e-5 degrees; at the equator it
     * gives about 8.983e-6. Near the poles the result grows without bound.
     */
    public static double getMoveLng(double latitude, double distance) {
        distance = 180.0 / (Math.cos(Math.toRadians(latitude)) * 2.0037508342789244E07) * distance;
        return distance;
    }

    /**
     * Converts metres to degrees of latitude with a fixed factor, 180 divided by π·EARTH_RADIUS,
     * so the result does not depend on position. Example: 1 m gives about 8.983e-6 degrees.
     */
    public static double getMoveLat(double distance) {
        distance = distance * 8.983152841195214e-06;
        return distance;
    }

    /**
     * Marks the row for the current base map type (2, 1, 4, 6 or 7) as selected; any other type
     * leaves the rows as inflated. Each row switches MainActivity's base map and then closes the
     * popup. Picking a row that is not already selected first calls clearAll, which drops every
     * sketch and also empties the polygon source, outline included. mPolygon stays parsed, so taps
     * are still tested against the target.
     */
    private void initLayerSwitch(PopupWindow window, View layout) {
        final RelativeLayout vectorItem = (RelativeLayout) layout
                .findViewById(R.id.layerSwitch_vector);
        final RelativeLayout imageItem = (RelativeLayout) layout
                .findViewById(R.id.layerSwitch_image);
        final RelativeLayout offlineItem = (RelativeLayout) layout.findViewById(R.id.layerSwitch_offline_image);
        final RelativeLayout googleItem = (RelativeLayout) layout
                .findViewById(R.id.layerSwitch_google);
        final RelativeLayout streetItem = (RelativeLayout) layout
                .findViewById(R.id.layerSwitch_google_street);
        ImageView ivShowUserWpSwitch = (ImageView) layout.findViewById(R.id.user_showwp_switch);
        if (((MainActivity) mContext).getMapType() == 2) {
            vectorItem.setSelected(true);
            imageItem.setSelected(false);
            offlineItem.setSelected(false);
            googleItem.setSelected(false);
            streetItem.setSelected(false);
        } else if (((MainActivity) mContext).getMapType() == 1) {
            vectorItem.setSelected(false);
            imageItem.setSelected(true);
            offlineItem.setSelected(false);
            googleItem.setSelected(false);
            streetItem.setSelected(false);
        } else if (((MainActivity) mContext).getMapType() == 4) {
            vectorItem.setSelected(false);
            imageItem.setSelected(false);
            offlineItem.setSelected(true);
            googleItem.setSelected(false);
            streetItem.setSelected(false);
        } else if (((MainActivity) mContext).getMapType() == 6) {
            vectorItem.setSelected(false);
            imageItem.setSelected(false);
            offlineItem.setSelected(false);
            googleItem.setSelected(true);
            streetItem.setSelected(false);
        } else if (((MainActivity) mContext).getMapType() == 7) {
            vectorItem.setSelected(false);
            imageItem.setSelected(false);
            offlineItem.setSelected(false);
            googleItem.setSelected(false);
            streetItem.setSelected(true);
        }

        vectorItem.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Reselecting the current map keeps the drawing; only an actual switch wipes it.
                if (!vectorItem.isSelected()) {
                    clearAll();
                }
                vectorItem.setSelected(true);
                imageItem.setSelected(false);
                offlineItem.setSelected(false);
                googleItem.setSelected(false);
                streetItem.setSelected(false);
                ((MainActivity) mContext).switchToVecMap();
                window.dismiss();
            }
        });
        imageItem.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!imageItem.isSelected()) {
                    clearAll();
                }
                vectorItem.setSelected(false);
                imageItem.setSelected(true);
                offlineItem.setSelected(false);
                googleItem.setSelected(false);
                streetItem.setSelected(false);
                ((MainActivity) mContext).showOnlineMap();
                window.dismiss();
            }
        });
        offlineItem.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!offlineItem.isSelected()) {
                    clearAll();
                }
                vectorItem.setSelected(false);
                imageItem.setSelected(false);
                offlineItem.setSelected(true);
                googleItem.setSelected(false);
                streetItem.setSelected(false);
                ((MainActivity) mContext).switchToOfflineTdtMap();
                window.dismiss();
            }
        });
        googleItem.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (!googleItem.isSelected()) {
                    clearAll();
                }
                vectorItem.setSelected(false);
                imageItem.setSelected(false);
                offlineItem.setSelected(false);
                googleItem.setSelected(true);
                streetItem.setSelected(false);
                ((MainActivity) mContext).showGoogleMapImage();
                window.dismiss();
            }
        });
        streetItem.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (!streetItem.isSelected()) {
                    clearAll();
                }
                vectorItem.setSelected(false);
                imageItem.setSelected(false);
                offlineItem.setSelected(false);
                googleItem.setSelected(false);
                streetItem.setSelected(true);
                ((MainActivity) mContext).showGoogleMapStreet();
                window.dismiss();
            }
        });
    }

    /**
     * Only looks up the views. The inflated root is not attached here; addLayout adds it to
     * mUiContainer after all the init steps.
     */
    private void initUI() {
        mRootLayout = (ViewGroup) mInflater.inflate(R.layout.geometry_split_layout, null);
        backView = mRootLayout.findViewById(R.id.geometry_split_back);
        iv_layer = (ImageView) mRootLayout.findViewById(R.id.geometry_split_iv_layer);
        iv_adjust = (ImageView) mRootLayout.findViewById(R.id.iv_adjust_point);
        ly_view_move = mRootLayout.findViewById(R.id.ly_view_move);
        iv_move_close = (ImageView) mRootLayout.findViewById(R.id.iv_move_close);
        iv_move_top = (ImageView) mRootLayout.findViewById(R.id.iv_move_top);
        iv_move_bottom = (ImageView) mRootLayout.findViewById(R.id.iv_move_bottom);
        iv_move_left = (ImageView) mRootLayout.findViewById(R.id.iv_move_left);
        iv_move_right = (ImageView) mRootLayout.findViewById(R.id.iv_move_right);
        operateView = mRootLayout.findViewById(R.id.geometry_split_operate);
        iv_switch_type = (ImageView) mRootLayout.findViewById(R.id.geometry_split_iv_switch_type);
        iv_drawline = (View) mRootLayout.findViewById(R.id.geometry_split_iv_multiline);
        iv_revoke = (ImageView) mRootLayout.findViewById(R.id.geometry_split_iv_revoke);
        iv_clear = (ImageView) mRootLayout.findViewById(R.id.geometry_split_iv_clear);
        btn_cut = (Button) mRootLayout.findViewById(R.id.geometry_split_finish);
    }

    /**
     * Revoke, drawline and type switch are refused while adjust mode is on. Each of them changes
     * the lists that selectIndex points into.
     */
    private void initClick() {
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                backBtnClick();
            }
        });
        iv_layer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showPopLayer(view);
            }
        });
        iv_revoke.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (iv_adjust.isSelected()) {
                    ToastUtil.showMsgInCenterShort(mContext, "请先退出调整模式");
                } else {
                    revoke();
                }
            }
        });
        iv_clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clearLine();
            }
        });
        btn_cut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cutGeometry();
            }
        });
        iv_adjust.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A second tap while already adjusting does nothing. Adjust mode is left through
                // iv_move_close.
                if (iv_adjust.isSelected()) {
                    return;
                }
                // Adjust mode needs at least one point, either in the working sketch or in a saved
                // sketch.
                if ((gwMultiLineMap == null || gwMultiLineMap.size() == 0) && CollectionUtil.isEmpty(m_posList)) {
                    ToastUtil.showMsg(mContext, "无调整的点");
                } else {
                    enableAdjustPos();
                }
            }
        });
        // Consumes every touch on the move panel, so touches there are not passed on to views
        // underneath.
        ly_view_move.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                return true;
            }
        });
        iv_move_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                disableAdjustPos();
            }
        });
        // The arrow buttons use touch listeners rather than click listeners, so holding one can
        // repeat the step; see movePoint(MotionEvent, ...).
        iv_move_top.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return movePoint(motionEvent, MoveDirection.TOP, iv_move_top);
            }
        });
        iv_move_bottom.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return movePoint(motionEvent, MoveDirection.BOTTOM, iv_move_bottom);
            }
        });
        iv_move_left.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return movePoint(motionEvent, MoveDirection.LEFT, iv_move_left);
            }
        });
        iv_move_right.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return movePoint(motionEvent, MoveDirection.RIGHT, iv_move_right);
            }
        });
        iv_drawline.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (iv_adjust.isSelected()) {
                    ToastUtil.showMsgInCenterShort(mContext, "请先退出调整模式");
                    return;
                }
                if (CollectionUtil.isEmpty(m_pointList)) {
                    ToastUtil.showMsgInCenterShort(mContext, "请先勾绘");
                    return;
                }
                // Two points are enough here in both modes. Polygon mode rejects rings of fewer
                // than three points later, in getPosPosList.
                if (m_pointList.size() < 2) {
                    ToastUtil.showMsgInCenterShort(mContext, "分割线至少需要两个点");
                    return;
                }
                saveGwMultiLine();
            }
        });
        iv_switch_type.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (iv_adjust.isSelected()) {
                    ToastUtil.showMsgInCenterShort(mContext, "请先退出调整模式");
                    return;
                }
                // Switching mode discards every sketch and the polygon source, so cutGeometry
                // never sees sketches drawn under the other mode.
                clearAll();
                if (splitType == SPLIT_LINE) {
                    splitType = SPLIT_POLYGON;
                    iv_switch_type.setImageResource(R.mipmap.spilt_switch_line);
                } else {
                    splitType = SPLIT_LINE;
                    iv_switch_type.setImageResource(R.mipmap.spilt_switch_polygon);
                }
            }
        });
    }

    /**
     * Freezes the working sketch as a GWMultiLine under a new UUID, then empties the working lists
     * so the next tap starts a new sketch. The copies are new lists holding the same Point, Line
     * and Text objects. Those objects stay in the map sources, so the frozen sketch stays visible
     * and movePoint can still edit it. m_drawPolygon is only forgotten, not removed, so in polygon
     * mode its preview ring stays on the map.
     */
    private void saveGwMultiLine() {
        String key = UUID.randomUUID().toString();
        List<MapPos> posList = new ArrayList<>();
        posList.addAll(m_posList);
        List<Point> pointList = new ArrayList<>();
        pointList.addAll(m_pointList);
        List<Line> lineList = new ArrayList<>();
        lineList.addAll(m_lineList);
        List<Text> distTextList = new ArrayList<>();
        distTextList.addAll(m_dist_textList);
        GWMultiLine line = new GWMultiLine(key, posList, pointList, lineList, distTextList, null);
        if (gwMultiLineMap == null) {
            gwMultiLineMap = new Hashtable<>();
        }
        gwMultiLineMap.put(key, line);

        m_posList.clear();
        m_pointList.clear();
        m_lineList.clear();
        m_dist_textList.clear();
        m_drawPolygon = null;
    }

    /**
     * Setting isAdjustPosEnable stops the TapDetector listener from adding points and lets the
     * marker click handler select points. The adjust and layer buttons are hidden while the arrow
     * panel is shown.
     */
    private void enableAdjustPos() {
        isAdjustPosEnable = true;
        iv_adjust.setSelected(true);
        ly_view_move.setVisibility(View.VISIBLE);
        //和下面的控制按钮互斥
        iv_adjust.setVisibility(View.GONE);
        iv_layer.setVisibility(View.GONE);
    }

    /**
     * resetSelPointStyle must run before the selection fields are cleared, because it reads
     * selectIndex, selectPoint, POINTIN and lineKey to choose the style to restore. destroyLayout
     * calls this before cleanLines for the same reason.
     */
    private void disableAdjustPos() {
        isAdjustPosEnable = false;
        iv_adjust.setSelected(false);
        ly_view_move.setVisibility(View.GONE);
        iv_adjust.setVisibility(View.VISIBLE);
        iv_layer.setVisibility(View.VISIBLE);
        resetSelPointStyle();
        selectIndex = -1;
        selectMapPos = null;
        selectPoint = null;
        POINTIN = DEFAULT;
    }

    /**
     * ACTION_DOWN moves the point one step and highlights the arrow. Each ACTION_MOVE more than
     * 500 ms after the press moves it another step, so steps repeat only as MOVE events keep
     * arriving. UP and CANCEL clear the highlight. Returning true for every event keeps the later
     * MOVE and UP events coming to this view.
     */
    private boolean movePoint(MotionEvent motionEvent, MoveDirection direction, final ImageView iv) {
        long press_time = motionEvent.getDownTime();
        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN:
                movePoint(direction);
                long curr_time = motionEvent.getEventTime();
                if (!iv.isSelected()) {
                    iv.setSelected(true);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                long interval_time = motionEvent.getEventTime() - press_time;
                if (interval_time > 500) {
                    movePoint(direction);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                iv.setSelected(false);
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * Moves the selected point MOVE_LENGTH metres and updates everything drawn from it. POINTIN
     * picks the position list: the working sketch, or the saved sketch under lineKey. With DEFAULT
     * only the marker moves. The new position replaces the old one at selectIndex, so repeated
     * steps add up.
     */
    private void movePoint(MoveDirection direction) {
        if (selectIndex == -1 || selectMapPos == null || selectPoint == null) {
            ThreadUtil.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ToastUtil.showMsgInCenterLong(mContext, "选中勾绘点进行调整");
                }
            });
            return;
        }
        double x = selectMapPos.getX();
        double y = selectMapPos.getY();
        double z = selectMapPos.getZ();
        // y is latitude and x is longitude, since getMoveLng takes getY() as the latitude.
        // Example: at latitude 36°, one step north adds about 8.983e-6 to y, and one step east
        // adds about 1.11e-5 to x, because cos 36° is about 0.809.
        switch (direction) {
            case BOTTOM:
                y = selectMapPos.getY() - getMoveLat(MOVE_LENGTH);
                break;
            case LEFT:
                x = selectMapPos.getX() - getMoveLng(selectMapPos.getY(), MOVE_LENGTH);
                break;
            case RIGHT:
                x = selectMapPos.getX() + getMoveLng(selectMapPos.getY(), MOVE_LENGTH);
                break;
            case TOP:
                y = selectMapPos.getY() + getMoveLat(MOVE_LENGTH);
                break;
        }
        List<MapPos> posList = null;
        List<Line> lineList = null;
        List<Text> textList = null;
        if (POINTIN == POINT_IN_POINTLIST) {
            posList = m_posList;
            lineList = m_lineList;
            textList = m_dist_textList;
        } else if (POINTIN == POINT_IN_LINES) {
            if (gwMultiLineMap != null && !TextUtils.isEmpty(lineKey)) {
                GWMultiLine gwMultiLine = gwMultiLineMap.get(lineKey);
                if (gwMultiLine != null) {
                    posList = gwMultiLine.getPosList();
                    lineList = gwMultiLine.getSubLineList();
                    textList = gwMultiLine.getDistTextList();
                }
            }
        }
        MapPos tempPos = new MapPos(x, y, z);
        selectMapPos = tempPos;
        // The marker lives in map coordinates, so it gets the projected position, while the list
        // keeps the unprojected one.
        MapPos tempPosOnMap = PubDef.getPosOnMapFrom84(m_proj, tempPos);
        selectPoint.setPos(tempPosOnMap);
        if (CollectionUtil.isNotEmpty(posList)) {
            posList.set(selectIndex, tempPos);
        }
        // Segment i joins point i to point i+1, so the moved point is the start of segment
        // selectIndex and the end of segment selectIndex-1. Example: with 4 points and selectIndex
        // 2, segment 2 gets a new first vertex and segment 1 a new last vertex. The last point,
        // index 3, has no outgoing segment, and the first point, index 0, has no incoming one.
        if (CollectionUtil.isNotEmpty(lineList) && CollectionUtil.isNotEmpty(posList)) {
            if (selectIndex != posList.size() - 1) {
                Line l = lineList.get(selectIndex);
                MapPosVector posList1 = l.getPoses();
                //更新线的第一个点的值
                posList1.set(0, tempPosOnMap);
                l.setPoses(posList1);
                // The old label is removed from m_vdsLine, and a new one carrying the new length
                // at the new midpoint is stored at the same index and added. This relies on
                // textList matching lineList index for index.
                if (showDist) {
                    //更新文本值
                    m_vdsLine.remove(textList.get(selectIndex));
                    Text text1 = getDistText(posList.get(selectIndex), posList.get(selectIndex + 1));
                    textList.set(selectIndex, text1);
                    m_vdsLine.add(textList.get(selectIndex));
                }
            }
            if (selectIndex > 0) {
                Line l = lineList.get(selectIndex - 1);
                MapPosVector posList1 = l.getPoses();
                //更新线的最后一个点的值
                posList1.set(1, tempPosOnMap);
                l.setPoses(posList1);
                if (showDist) {
                    //更新文本值
                    m_vdsLine.remove(textList.get(selectIndex - 1));
                    Text text1 = getDistText(posList.get(selectIndex - 1), posList.get(selectIndex));
                    textList.set(selectIndex - 1, text1);
                    m_vdsLine.add(textList.get(selectIndex - 1));
                }
            }
        }


    }

    //图层切换弹窗
    private void showPopLayer(View view) {
        // Builds a focusable popup with the layer list each time it is opened. An empty
        // BitmapDrawable background is what lets setOutsideTouchable dismiss it on older Android
        // versions. The interceptor returns false, so touches are handled normally. The x offset
        // of -136 dp shifts the drop-down to the left of the anchor.
        View contentView = LayoutInflater.from(mContext).inflate(R.layout.layersswitch_layout, null);
        PopupWindow pop = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        initLayerSwitch(pop, contentView);
        //设置PopupWindow的背景
        //设置是否允许点击外部取消
        pop.setTouchable(true);
        pop.setBackgroundDrawable(new BitmapDrawable());
        pop.setOutsideTouchable(true);
        pop.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return false;
            }
        });
        //设置动画效果
        pop.setAnimationStyle(R.style.AnimationAlpha);
        //以下拉的方式显示
        pop.showAsDropDown(view,
                DensityUtil.dip2px(mContext, -(200 - 64)), 0);
    }

    /**
     * Builds the shared styles once per layout build. Normal and last-point markers are size 10,
     * and the selected marker's bitmap is size 30. The 0x66 alpha leaves the preview fill partly
     * transparent.
     */
    private void initGeometryStyle() {
        PointStyleBuilder pointStyleBuilder = new PointStyleBuilder();
        pointStyleBuilder.setColor(new Color(0xffbd2828));
        pointStyleBuilder.setSize(10);
        normalPointStyle = pointStyleBuilder.buildStyle();
        pointStyleBuilder = new PointStyleBuilder();
        pointStyleBuilder.setBitmap(PubDef.resIdToGwBitmap(mContext,
                R.drawable.point_selected));
        pointStyleBuilder.setSize(30);
        selectPointStyle = pointStyleBuilder.buildStyle();
        pointStyleBuilder = new PointStyleBuilder();
        pointStyleBuilder.setColor(new Color(0xff1afa29));
        pointStyleBuilder.setSize(10);
        lastPointStyle = pointStyleBuilder.buildStyle();

        LineStyleBuilder lineBuilder = new LineStyleBuilder();
        lineBuilder.setWidth(2f);
        lineBuilder.setColor(new Color(0xff0000ff));//蓝色
        lineStyle = lineBuilder.buildStyle();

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
     * Creates fresh sources, layers and working lists and adds the layers to the map. It must run
     * before any tap, and again after cleanLines has nulled them. It also installs the map event
     * listener, so while this screen is shown a single click reaches TapDetector first.
     */
    private void initLayer() {
        m_vdsPolygon = new LocalVectorDataSource(m_proj, LocalSpatialIndexType.LOCAL_SPATIAL_INDEX_TYPE_KDTREE);
        m_layerPolygon = new VectorLayer(m_vdsPolygon);
        ((MainActivity) mContext).getMapView().getLayers()
                .add(m_layerPolygon);
        m_vdsPoint = new LocalVectorDataSource(m_proj, LocalSpatialIndexType.LOCAL_SPATIAL_INDEX_TYPE_KDTREE);
        m_vdsLine = new LocalVectorDataSource(m_proj, LocalSpatialIndexType.LOCAL_SPATIAL_INDEX_TYPE_KDTREE);
        m_layerPoint = new VectorLayer(m_vdsPoint);
        m_layerLine = new VectorLayer(m_vdsLine);
        ((MainActivity) mContext).getMapView().getLayers().add(m_layerLine);
        ((MainActivity) mContext).getMapView().getLayers().add(m_layerPoint);

        m_posList = new ArrayList<>();
        m_pointList = new ArrayList<>();
        m_lineList = new ArrayList<>();
        m_dist_textList = new ArrayList<>();

        mNewPolygonOverlay = new TapDetector();
        mNewPolygonOverlay.setClickEnabled(true);
        mNewPolygonOverlay
                .setListener(new TapDetector.TapListener() {

                    @Override
                    public void onTap(MapPos geoPoint) {
                        if (!isAdjustPosEnable) {
                            clickMap(geoPoint);
                        }
                    }
                });
        ((MainActivity) mContext).getMapView().setMapEventListener(new MapEventListener() {
            @Override
            public void onMapClicked(MapClickInfo mapClickInfo) {

                // Only single clicks are used. The click is converted with getPos84FromPosOnMap
                // before TapDetector sees it, and its listener hands that position to clickMap.
                // When onTap returns true, the click counts as handled.
                if (mNewPolygonOverlay != null && mapClickInfo.getClickType() == ClickType.CLICK_TYPE_SINGLE) {

                    MapPos geoPoint = PubDef.getPos84FromPosOnMap(m_proj,
                            mapClickInfo.getClickPos());
                    if (mNewPolygonOverlay.onTap(geoPoint)) {
                        return;
                    }
                }

                super.onMapClicked(mapClickInfo);
            }
        });
        // Markers can be selected only in adjust mode; outside it, clicks go straight to the
        // default handling.
        m_layerPoint.setVectorElementEventListener(new VectorElementEventListener() {
            @Override
            public boolean onVectorElementClicked(VectorElementClickInfo vectorElementClickInfo) {
                if (!isAdjustPosEnable) {
                    return super.onVectorElementClicked(vectorElementClickInfo);
                }
                VectorElement element = vectorElementClickInfo.getVectorElement();
                com.garralin.mobile.geometry.Geometry geometry1 = element.getGeometry();
                MapPos mapPos = geometry1.getCenterPos();
                // Markers are matched to list entries by comparing MapPos.toString of the
                // converted marker centre. A match therefore needs the trip through the projection
                // to reproduce the stored coordinates exactly.
                MapPos geoPoint = PubDef.getPos84FromPosOnMap(m_proj,
                        mapPos);
                // The previous selection's style is restored before searching, so at most one
                // marker shows the selected style.
                resetSelPointStyle();
                POINTIN = DEFAULT;

                //先从最基本图层找到点
                for (int i = 0; i < m_pointList.size(); i++) {
                    if (geoPoint.toString().equals(m_posList.get(i).toString())) {
                        POINTIN = POINT_IN_POINTLIST;
                        selectIndex = i;
                        selectMapPos = m_posList.get(selectIndex);
                        selectPoint = m_pointList.get(selectIndex);
                        selectPoint.setStyle(selectPointStyle);
                        break;
                    }
                }

                //点不在最基本的图层
                if (POINTIN != POINT_IN_POINTLIST || selectPoint == null) {
                    //在历史图层里面找点
                    boolean find = false;
                    // Saved sketches are searched in Hashtable key order. The first match wins,
                    // and find stops the outer loop. A match records lineKey, so movePoint and
                    // resetSelPointStyle can reach that sketch again.
                    if (gwMultiLineMap != null && gwMultiLineMap.size() != 0) {
                        for (String key : gwMultiLineMap.keySet()) {
                            if (find) {
                                break;
                            }
                            GWMultiLine line = gwMultiLineMap.get(key);
                            List<MapPos> posList = line.getPosList();
                            for (int i = 0; i < posList.size(); i++) {
                                //find
                                if (geoPoint.toString().equals(posList.get(i).toString())) {
                                    POINTIN = POINT_IN_LINES;
                                    find = true;
                                    lineKey = key;
                                    selectIndex = i;
                                    selectMapPos = posList.get(selectIndex);
                                    selectPoint = line.getPointList().get(selectIndex);
                                    selectPoint.setStyle(selectPointStyle);
                                    break;
                                }
                            }
                        }
                    }
                }
                return super.onVectorElementClicked(vectorElementClickInfo);
            }
        });
    }

    /**
     * Gives the selected marker back its resting style: the last point of its sketch gets the
     * last-point style and any other point gets the normal style. It does nothing when nothing is
     * selected or POINTIN is DEFAULT.
     */
    private void resetSelPointStyle() {
        if (POINTIN == POINT_IN_POINTLIST) {
            if (selectIndex == -1 || selectPoint == null) {
                return;
            }
            if (m_pointList.size() > 0 && selectIndex == m_pointList.size() - 1) {
                selectPoint.setStyle(lastPointStyle);
            } else {
                selectPoint.setStyle(normalPointStyle);
            }
        } else if (POINTIN == POINT_IN_LINES) {
            if (gwMultiLineMap == null) {
                return;
            }
            if (gwMultiLineMap.size() <= 0) {
                return;
            }
            GWMultiLine gwMultiLine = gwMultiLineMap.get(lineKey);
            if (selectIndex == -1 || selectPoint == null) {
                return;
            }
            if (gwMultiLine.getPointList().size() > 0 && selectIndex == gwMultiLine.getPointList().size() - 1) {
                selectPoint.setStyle(lastPointStyle);
            } else {
                selectPoint.setStyle(normalPointStyle);
            }
        }
    }

    /**
     * Adds one tapped position to the working sketch, in this order. In polygon mode the tap must
     * lie inside the target. From the fourth point on, the new segment is tested against earlier
     * ones. Then the previous last marker is restyled, the point, its segment and its label are
     * added, and the polygon preview is rebuilt.
     */
    private void clickMap(MapPos geopoint) {
        // The test runs only when mPolygon was parsed. It uses JTS contains, so a tap exactly on
        // the target's boundary is refused as well.
        if (splitType == SPLIT_POLYGON && mPolygon != null) {
            Coordinate coordinate = new Coordinate(geopoint.getX(), geopoint.getY());
            com.vividsolutions.jts.geom.Point point = new GeometryFactory().createPoint(coordinate);
            //验证当前绘制的点是否在目标图层范围内，不在则不绘制
            if (!mPolygon.contains(point)) {
                ThreadUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtil.showMsg(mContext, "请在图斑里面绘制面");
                    }
                });
                return;
            }
        }
        // The new position is appended here for now so the indices line up, and it is always
        // removed again afterwards, because the real add happens below. With three or fewer points
        // stored, every earlier segment touches the new one, so no test is needed.
        if (m_pointList.size() > 2) {
            m_posList.add(geopoint);
            Point pointItem = new Point(PubDef.getPosOnMapFrom84(
                    m_proj, geopoint), lastPointStyle);
            m_pointList.add(pointItem);
            //判断新加的线段是否与已有线段相交
            for (int i = 0; i < m_pointList.size(); i++) {
                if (i == m_pointList.size() - 3) {
                    break;
                }
                // All four endpoints are divided by the same 1e6, a uniform scaling that does not
                // change whether the segments meet.
                GeoPoint2 geo1 = new GeoPoint2(m_posList.get(i).getX() / 1e6, m_posList.get(i).getY() / 1e6);
                GeoPoint2 geo2 = new GeoPoint2(m_posList.get(i + 1).getX() / 1e6, m_posList.get(i + 1).getY() / 1e6);

                GeoPoint2 geo3 = new GeoPoint2(m_posList.get(m_posList.size() - 2).getX() / 1e6, m_posList.get(m_posList.size() - 2).getY() / 1e6);
                GeoPoint2 geo4 = new GeoPoint2(m_posList.get(m_posList.size() - 1).getX() / 1e6, m_posList.get(m_posList.size() - 1).getY() / 1e6);
                SegmentIntersector segmentIntersector = new SegmentIntersector(geo1, geo2, geo3, geo4);
                // On a crossing the temporary point is taken back out and the tap is ignored;
                // nothing has been added to the map sources yet.
                if (segmentIntersector.intersects()) {
                    System.out.println("相交");
                    ThreadUtil.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtil.showMsg(mContext, "绘制的多边形不合法");
                        }
                    });
                    m_posList.remove(m_posList.size() - 1);
                    m_pointList.remove(m_pointList.size() - 1);
                    return;
                } else {
                    System.out.println("非相交");
                }
            }
            m_posList.remove(m_posList.size() - 1);
            m_pointList.remove(m_pointList.size() - 1);
        }
        // The previous last marker takes the normal style, because the new marker takes the
        // last-point style.
        changeLastPointToNormal();
        m_posList.add(geopoint);
        Point pointItem = new Point(PubDef.getPosOnMapFrom84(
                m_proj, geopoint), lastPointStyle);
        m_pointList.add(pointItem);
        m_vdsPoint.add(pointItem);
        // A segment exists from the second point on, which keeps the rule of n-1 segments for n
        // points. Map type 3 attaches it to terrain; every other type leaves it unattached.
        if (m_posList.size() >= 2) {
            MapPos mPos = m_posList.get(m_posList.size() - 2);
            MapPos mPos1 = m_posList.get(m_posList.size() - 1);
            VectorElement subline = MapUtil.getLine(m_proj, mPos, mPos1, lineStyle);
            if (((MainActivity) mContext).getMapType() == 3) {
                subline.attachTerrain(true);
            } else {
                subline.attachTerrain(false);
            }
            ((ArrayList) m_lineList).add(subline);
            m_vdsLine.add(subline);
            if (showDist) {
                Text tex = getDistText(mPos, mPos1);
                m_dist_textList.add(tex);
                m_vdsLine.add(tex);
            }
        }
        // The preview ring is rebuilt from all the points on every tap, replacing the old one.
        // Below three points no preview is shown.
        if (splitType == SPLIT_POLYGON) {
            if (m_drawPolygon != null) {
                m_vdsPolygon.remove(m_drawPolygon);
            }
            if (m_posList.size() >= 3) {
                m_drawPolygon = MapUtil.getPolygon(m_proj, m_posList, polygonStyle);
                if (m_drawPolygon != null) {
                    m_vdsPolygon.add(m_drawPolygon);
                }
            }
        }
    }

    /**
     * Builds a label with the length between two stored positions, measured by
     * Spatialcalculate.toMetersComplete, placed at the midpoint of their coordinates. Lengths over
     * 1000 m are shown in kilometres and others in metres, both with two decimals: 1534.2 m gives
     * "1.53千米", 850 m gives "850.00米", and exactly 1000 m stays "1000.00米". A new style is built
     * for each label, in a local that shadows the textStyle field.
     */
    private Text getDistText(MapPos mPos, MapPos mPos1) {//根据两点绘制
        TextStyleBuilder textStyleBuilder;
        TextStyle textStyle;
        textStyleBuilder = new TextStyleBuilder();
        textStyleBuilder.setFontSize(DensityUtil.dip2px(mContext, 4));
        textStyleBuilder.setStrokeWidth(DensityUtil.dip2px(mContext, 0.01f));
        textStyleBuilder.setStrokeColor(new Color(0xff24ff00));
        textStyleBuilder.setColor(new Color(0xff24ff00));
        textStyleBuilder.setHideIfOverlapped(false);
        NumberFormat nf = new DecimalFormat("##0.00");
        float meter = Spatialcalculate.toMetersComplete(PubDef.MapPos84ToGeoPoint(mPos), PubDef.MapPos84ToGeoPoint(mPos1));
        String meterStr = "";
        if (meter > 1000) {
            meterStr = nf.format(meter / 1000f) + "千米";
        } else {
            meterStr = nf.format((double) meter) + "米";
        }
        MapPos pos = new MapPos((mPos.getX() + mPos1.getX()) / 2, (mPos.getY() + mPos1.getY()) / 2);
        MapPos posOnMap = PubDef.getPosOnMapFrom84(m_proj, pos);
        textStyle = textStyleBuilder.buildStyle();
        return new Text(posOnMap, textStyle, meterStr);
    }

    /**
     * Checks every sketch against the target and cuts only when all checks pass. First each
     * exported line is checked. Then the target is cut: GeometryUtil.cutGeometry for lines, or
     * cutGeometryByPolygon for rings after an overlap test. Finally each piece must be simple and
     * valid. Any failure shows a toast and returns with the sketches still on the map.
     */
    private void cutGeometry() {
        //裁剪图形集合
        List<String> cutList = new ArrayList<>();

        // For GCJ-02 maps, getLineWkt and the polygon branch convert copies of the stored
        // positions, so the drawing state keeps the tap positions.
        List<String> pos84WktList = getLineWktList();

        // Parsed again from mPolygonWkt, the same text that is passed to GeometryUtil below.
        Geometry polygonSrc = GeometryUtil.getJtsGeoFromWkt(mPolygonWkt);

        // errorCount collects failures across all sketches; isInCut only decides which toast is
        // shown.
        int errorCount = 0;
        boolean isInCut = false;
        int index = 0;
        for (String pos84Wkt : pos84WktList) {
            Geometry geo84 = GeometryUtil.getJtsGeoFromWkt(pos84Wkt);
            //是否切割在图形范围内
            if (index == 0 && splitType == SPLIT_LINE) {
                LineString startLINE = null;
                LineString endLINE = null;
                if (geo84 instanceof LineString) {
                    startLINE = (LineString) geo84;
                    endLINE = startLINE;
                } else if (geo84 instanceof MultiLineString) {
                    MultiLineString mLine = (MultiLineString) geo84;
                    if (mLine.getNumGeometries() > 0) {
                        startLINE = (LineString) mLine.getGeometryN(0);
                        endLINE = (LineString) mLine.getGeometryN(mLine.getNumGeometries() - 1);
                    }
                }
                if (polygonSrc instanceof com.vividsolutions.jts.geom.Polygon) {
                    if ((startLINE != null && polygonSrc.contains(startLINE.getStartPoint()))
                            || (endLINE != null && polygonSrc.contains(endLINE.getEndPoint()))) {
                        isInCut = true;
                        errorCount++;
                        break;
                    }
                } else if ((startLINE != null && polygonSrc.contains(startLINE.getStartPoint()))
                        || (endLINE != null && polygonSrc.contains(endLINE.getEndPoint()))) {
                    isInCut = true;
                    errorCount++;
                    break;
                }
            }
            index++;
            GeometryFactory geometryFactory = new GeometryFactory();
            //相交部分
            Geometry crossGeo = geo84.intersection(polygonSrc);
            if (crossGeo instanceof LineString) {
                LineString cline = (LineString) crossGeo;
                com.vividsolutions.jts.geom.Point cstart = cline.getStartPoint();
                com.vividsolutions.jts.geom.Point cend = cline.getEndPoint();
                // getStartPoint returns null for an empty LineString, and that case counts as an
                // error.
                if (cstart == null || cend == null) {
                    errorCount++;
                    continue;
                }
                // Each hole ring is turned into a polygon without holes. The line fails when it
                // crosses that hole and lineCrossPolygonLegal returns false, which happens when
                // the overlap is linear and the line starts or ends inside the hole. A line
                // passing straight through a hole with both ends outside it is accepted.
                if (polygonSrc instanceof com.vividsolutions.jts.geom.Polygon) {
                    com.vividsolutions.jts.geom.Polygon pdata = (com.vividsolutions.jts.geom.Polygon) polygonSrc;
                    //存在内洞
                    if (pdata.getNumInteriorRing() != 0) {
                        for (int interIndex = 0; interIndex < pdata.getNumInteriorRing(); interIndex++) {
                            com.vividsolutions.jts.geom.Polygon inpolygon = geometryFactory.createPolygon((LinearRing) pdata.getInteriorRingN(interIndex), null);
                            if (!lineCrossPolygonLegal(inpolygon, geo84) && geo84.crosses(inpolygon)) {
                                errorCount++;
                                // The break ends only the hole loop; the remaining sketches are
                                // still checked.
                                break;
                            }
                        }
                    }
                } else if (polygonSrc instanceof MultiPolygon) {
                    // For a multipolygon target, the same hole test runs over the holes of every
                    // member polygon.
                    MultiPolygon mdata = (MultiPolygon) polygonSrc;
                    if (mdata.getNumGeometries() != 0) {
                        for (int multiIndex = 0; multiIndex < mdata.getNumGeometries(); multiIndex++) {
                            Geometry pg = mdata.getGeometryN(multiIndex);
                            if (pg instanceof com.vividsolutions.jts.geom.Polygon) {
                                com.vividsolutions.jts.geom.Polygon pdata = (com.vividsolutions.jts.geom.Polygon) pg;
                                for (int interIndex = 0; interIndex < pdata.getNumInteriorRing(); interIndex++) {
                                    com.vividsolutions.jts.geom.Polygon inpolygon = geometryFactory.createPolygon((LinearRing) pdata.getInteriorRingN(interIndex), null);
                                    if (!lineCrossPolygonLegal(inpolygon, geo84) && geo84.crosses(inpolygon)) {
                                        errorCount++;
                                        break;
                                    }
                                }
                            }
                        }
                    }
                }
            } else if (crossGeo instanceof MultiLineString) {
                MultiLineString mline = (MultiLineString) crossGeo;
                //必须有一条线满足与多边形的两个交点在多边形里面
                boolean hasLegal = false;
                // In line mode, at least one clipped piece must have a start different from the
                // drawn line's start and an end different from its end, compared by toString, so
                // neither of its ends is an end of the drawn line. In polygon mode any piece is
                // enough.
                for (int i = 0; i < mline.getNumGeometries(); i++) {
                    LineString item = (LineString) mline.getGeometryN(i);
                    Geometry cstart = item.getStartPoint();
                    Geometry cend = item.getEndPoint();

                    // The whole drawn geometry is cast to LineString, so this branch expects each
                    // exported WKT to be a single line.
                    LineString item1 = (LineString) geo84;
                    Geometry cstart1 = item1.getStartPoint();
                    Geometry cend1 = item1.getEndPoint();

                    if (cstart == null || cend == null) {
                        errorCount++;
                        continue;
                    }

                    // The hole test runs once per clipped piece, so one line can add several
                    // errors. Only whether errorCount is above zero matters.
                    if (splitType != SPLIT_POLYGON) {
                        if (polygonSrc instanceof com.vividsolutions.jts.geom.Polygon) {
                            com.vividsolutions.jts.geom.Polygon pdata = (com.vividsolutions.jts.geom.Polygon) polygonSrc;
                            //存在内洞
                            if (pdata.getNumInteriorRing() != 0) {
                                for (int interIndex = 0; interIndex < pdata.getNumInteriorRing(); interIndex++) {
                                    com.vividsolutions.jts.geom.Polygon inpolygon = geometryFactory.createPolygon((LinearRing) pdata.getInteriorRingN(interIndex), null);
                                    if (!lineCrossPolygonLegal(inpolygon, geo84) && geo84.crosses(inpolygon)) {
                                        errorCount++;
                                        break;
                                    }
                                }
                            }
                        } else if (polygonSrc instanceof MultiPolygon) {
                            MultiPolygon mdata = (MultiPolygon) polygonSrc;
                            if (mdata.getNumGeometries() != 0) {
                                for (int multiIndex = 0; multiIndex < mdata.getNumGeometries(); multiIndex++) {
                                    Geometry pg = mdata.getGeometryN(multiIndex);
                                    if (pg instanceof com.vividsolutions.jts.geom.Polygon) {
                                        com.vividsolutions.jts.geom.Polygon pdata = (com.vividsolutions.jts.geom.Polygon) pg;
                                        for (int interIndex = 0; interIndex < pdata.getNumInteriorRing(); interIndex++) {
                                            com.vividsolutions.jts.geom.Polygon inpolygon = geometryFactory.createPolygon((LinearRing) pdata.getInteriorRingN(interIndex), null);
                                            if (!lineCrossPolygonLegal(inpolygon, geo84) && geo84.crosses(inpolygon)) {
                                                errorCount++;
                                                break;
                                            }
                                        }
                                    }
                                }
                            }
                        }

                        if (!cstart.toString().equals(cstart1.toString()) && !cend.toString().equals(cend1.toString())) {
                            hasLegal = true;
                            continue;
                        }
                    } else {
                        hasLegal = true;
                    }
                }
                if (!hasLegal) {
                    errorCount++;
                }
            }

        }
        // The first message, used when the start/end test failed, says the ends must lie outside
        // the parcel; every other failure asks for a redraw.
        if (errorCount > 0) {
            if (isInCut) {
                Toast.makeText(mContext, "分割不合法，起止点应在图斑范围外", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(mContext, "分割不合法，请重新绘制", Toast.LENGTH_SHORT).show();
            }
            return;
        }
        if (splitType == SPLIT_LINE) {
            GeometryUtil.cutGeometry(mPolygonWkt, pos84WktList, cutList);
        } else if (splitType == SPLIT_POLYGON) {
            //多边形
            List<List<MapPos>> posPosList = getPosPosList();
            if (CollectionUtil.isEmpty(posPosList)) {
                return;
            }
            GeometryFactory geometryFactory = new GeometryFactory();
            List<com.vividsolutions.jts.geom.Polygon> pList = new ArrayList<>();
            // Each entry is swapped for a converted, closed copy, so cutGeometryByPolygon receives
            // the rings in that form.
            for (int i = 0; i < posPosList.size(); i++) {
                List<MapPos> posList = new ArrayList<>();
                for (MapPos pointItem : posPosList.get(i)) {
                    posList.add(mApp.is_gcj02 ? GCJ02Util.gcj02ToGps84(pointItem) : pointItem);
                }
                posPosList.set(i, posList);
                if (posList.size() < 2) {
                    continue;
                }
                //判断首尾点是否相等
                MapPos start = posList.get(0);
                MapPos end = posList.get(posList.size() - 1);
                // Each ring is closed by appending its first point. The list is a copy, so the
                // closing point does not enter the drawing state.
                if (start.getX() != end.getX() || start.getY() != end.getY()) {
                    posList.add(start);
                }
                // A three-point ring becomes four coordinates after closing, the smallest ring
                // that JTS createLinearRing accepts.
                Coordinate[] coords = new Coordinate[posList.size()];
                for (int j = 0; j < posList.size(); j++) {
                    com.vividsolutions.jts.geom.Coordinate coord0 = new com.vividsolutions.jts.geom.Coordinate(posList.get(j).getX(), posList.get(j).getY());
                    coords[j] = coord0;
                }
                com.vividsolutions.jts.geom.Polygon jpolygon = geometryFactory.createPolygon(geometryFactory.createLinearRing(coords));
                pList.add(jpolygon);
            }
            // Rings are compared pairwise. intersects is also true when two rings only touch or
            // one lies inside another, so to pass, the rings must be fully apart. A ring is
            // skipped against itself by comparing WKT text, which also skips any other ring with
            // identical coordinates.
            boolean hasCross = false;
            for (com.vividsolutions.jts.geom.Polygon polygon : pList) {
                for (com.vividsolutions.jts.geom.Polygon polygon1 : pList) {
                    //排除自己自己对比
                    if (polygon.toString().equals(polygon1.toString())) {
                        continue;
                    }
                    if (polygon.intersects(polygon1)) {
                        hasCross = true;
                        break;
                    }
                }
                if (hasCross) {
                    break;
                }
            }
            if (hasCross) {
                Toast.makeText(mContext, "分割不合法，地块产生了相交", Toast.LENGTH_SHORT).show();
                return;
            }
            // cutList is read afterwards as the result of this call, and of cutGeometry in line
            // mode.
            GeometryUtil.cutGeometryByPolygon(mPolygonWkt, posPosList, cutList);

        }
        // An empty result ends without a message, and the sketches stay drawn.
        if (CollectionUtil.isEmpty(cutList)) {
            return;
        }
        errorCount = 0;
        // Every piece must be simple and valid by JTS rules. The toast reports how many are not:
        // two failing pieces out of three show a count of 2.
        for (String cutWkt : cutList) {
            Geometry g = GeometryUtil.getJtsGeoFromWkt(cutWkt);
            if (!g.isSimple() || !g.isValid()) {
                errorCount++;
            }
        }
        if (errorCount > 0) {
            Toast.makeText(mContext, "分割的图形有" + errorCount + "个不合法，请重新切割", Toast.LENGTH_SHORT).show();
            return;
        }
        Log.i("cutTest", "cutGeometry result count: " + cutList.size());
        // The sketches and the outline are removed, and then the pieces are drawn into the emptied
        // polygon source with a magenta outline.
        clearLine();
        clearAll();
        LineStyleBuilder lineStyleBuilder = new LineStyleBuilder();
        lineStyleBuilder.setWidth(2f);
        lineStyleBuilder.setColor(new Color(0xffff00ff));//洋红
        LineStyle lineStyle = lineStyleBuilder.buildStyle();
        PolygonStyleBuilder polygonStyleBuilder = new PolygonStyleBuilder();
        polygonStyleBuilder.setColor(new Color(0x6600ffcc));
        polygonStyleBuilder.setLineStyle(lineStyle);
        PolygonStyle polygonStyle = polygonStyleBuilder.buildStyle();
        for (String cutWKT : cutList) {
            Log.i("cutTest", "cutGeometry split result: " + cutWKT);
            com.garralin.mobile.geometry.Geometry g = GeometryUtil.getGwGeoFromWkt(cutWKT);
            if (g instanceof PolygonGeometry) {
                Polygon polygon = new Polygon((PolygonGeometry) g, polygonStyle);
                m_vdsPolygon.add(polygon);
            }
        }
        // backBtnClick tears the screen down, layers included, before the listener runs, so
        // onSplitFinish receives cutList after this manager has reset its state.
        backBtnClick();
        if (onSplitFinishListener != null) {
            onSplitFinishListener.onSplitFinish(cutList);
        }
    }

    /**
     * Dispatches on runtime types. For a Polygon, it returns true as soon as the
     * Polygon–LineString overload returns true for the line or one of its LineString parts; a
     * MultiPolygon's member polygons are tried the same way, and when no case matches it returns
     * false. cutGeometry passes a Geometry-typed line, so its calls land here first. The recursive
     * call in the multipolygon branch has a Geometry first argument, so it comes back here and
     * takes the polygon branch.
     */
    private boolean lineCrossPolygonLegal(Geometry polygon, Geometry drawLine) {
        if (polygon instanceof com.vividsolutions.jts.geom.Polygon) {
            if (drawLine instanceof LineString) {
                if (lineCrossPolygonLegal((com.vividsolutions.jts.geom.Polygon) polygon, (LineString) drawLine)) {
                    return true;
                }
            } else if (drawLine instanceof MultiLineString) {
                for (int i = 0; i < drawLine.getNumGeometries(); i++) {
                    if (drawLine.getGeometryN(i) instanceof LineString) {
                        if (lineCrossPolygonLegal((com.vividsolutions.jts.geom.Polygon) polygon, (LineString) drawLine.getGeometryN(i))) {
                            return true;
                        }
                    }
                }
            }
        } else if (polygon instanceof MultiPolygon) {
            for (int i = 0; i < polygon.getNumGeometries(); i++) {
                Geometry g = polygon.getGeometryN(i);
                if (g instanceof com.vividsolutions.jts.geom.Polygon) {
                    if (drawLine instanceof LineString) {
                        if (lineCrossPolygonLegal(g, (LineString) drawLine)) {
                            return true;
                        }
                    } else if (drawLine instanceof MultiLineString) {
                        for (int j = 0; j < drawLine.getNumGeometries(); j++) {
                            if (drawLine.getGeometryN(i) instanceof LineString) {
                                if (lineCrossPolygonLegal(g, (LineString) drawLine.getGeometryN(j))) {
                                    return true;
                                }
                            }
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * 边线是否与内环相交
     */
    private boolean lineCrossPolygonLegal(com.vividsolutions.jts.geom.Polygon inPolygon, LineString drawLine) {
        // As cutGeometry uses it, inPolygon is a hole without holes of its own. The result is
        // false when the line's overlap with it is linear and the line starts or ends inside it,
        // and true otherwise, including for point or empty overlaps. Example: a line running from
        // inside a hole out across its ring gives false; one passing through with both ends
        // outside gives true.
        Geometry intersection = drawLine.intersection(inPolygon);
        //交集可能返回的是点，所以判断前判断一下是哪个类型
        if (intersection instanceof LineString) {
            LineString inter = (LineString) intersection;
            com.vividsolutions.jts.geom.Point start = inter.getStartPoint();
            com.vividsolutions.jts.geom.Point end = inter.getEndPoint();
            if (start == null || end == null) {
                return false;
            }
            // When inPolygon has holes, the result is true if both ends lie outside inPolygon, or
            // if a hole ring contains both ends, or one end while the other lies outside.
            // getInteriorRingN returns the ring as a line, so contains here tests points that lie
            // on the ring line itself.
            if (inPolygon.getNumInteriorRing() != 0) {
                boolean isIllegal = false;
                if (!inPolygon.contains(drawLine.getStartPoint()) && !inPolygon.contains(drawLine.getEndPoint())) {
                    isIllegal = true;
                }
                //                判断首尾点是否都在当前同一个内环中(在同一个内环内跳过)
                for (int i = 0; i < inPolygon.getNumInteriorRing(); i++) {
                    if (inPolygon.getInteriorRingN(i).contains(drawLine.getStartPoint()) && inPolygon.getInteriorRingN(i).contains(drawLine.getEndPoint())) {
                        //在同一个内环,必须是不相交,不然判断起终点都在内环内都合法了,会出错
                        isIllegal = true;
                    } else if (inPolygon.getInteriorRingN(i).contains(drawLine.getStartPoint()) && !inPolygon.contains(drawLine.getEndPoint())
                            || (inPolygon.getInteriorRingN(i).contains(drawLine.getEndPoint())) && !inPolygon.contains(drawLine.getStartPoint())) {
                        //在多边形内环不在外环,非法
                        isIllegal = true;
                    }
                }
                return isIllegal;
            } else {
                // Without holes, an end inside inPolygon gives false; otherwise control falls
                // through to the final return of true.
                if (inPolygon.contains(drawLine.getStartPoint()) || inPolygon.contains(drawLine.getEndPoint())) {
                    return false;
                }
            }
        } else if (intersection instanceof MultiLineString) {
            //不止一个线交
            for (int i = 0; i < intersection.getNumGeometries(); i++) {
                com.vividsolutions.jts.geom.Point start = ((LineString) intersection.getGeometryN(i)).getStartPoint();
                com.vividsolutions.jts.geom.Point end = ((LineString) intersection.getGeometryN(i)).getEndPoint();
                if (start == null || end == null) {
                    return false;
                }
            }
            if (inPolygon.getNumInteriorRing() == 0) {
                if (inPolygon.contains(drawLine.getStartPoint()) || inPolygon.contains(drawLine.getEndPoint())) {
                    return false;
                }
            } else {
                boolean isIllegal = false;
                if (!inPolygon.contains(drawLine.getStartPoint()) && !inPolygon.contains(drawLine.getEndPoint())) {
                    isIllegal = true;
                }
                if (isIllegal) {
                    return true;
                }
                for (int i = 0; i < inPolygon.getNumInteriorRing(); i++) {
                    if (inPolygon.getInteriorRingN(i).contains(drawLine.getStartPoint()) && inPolygon.getInteriorRingN(i).contains(drawLine.getEndPoint())) {
                        return true;
                    } else if (inPolygon.getInteriorRingN(i).contains(drawLine.getStartPoint()) && !inPolygon.contains(drawLine.getEndPoint())
                            || (inPolygon.getInteriorRingN(i).contains(drawLine.getEndPoint())) && !inPolygon.contains(drawLine.getStartPoint())) {
                        return true;
                    }
                }
            }
        }
        return true;
    }

    /**
     * Gathers the position lists of all saved sketches, in Hashtable order, and then the working
     * sketch if it is non-empty. The entries are the stored lists themselves, not copies. Returns
     * null, after a toast, when any list has two or fewer points, for example a saved triangle
     * plus a two-point working sketch.
     */
    private List<List<MapPos>> getPosPosList() {
        List<List<MapPos>> posPosList = new ArrayList<>();
        if (gwMultiLineMap != null && gwMultiLineMap.size() > 0) {
            for (String key : gwMultiLineMap.keySet()) {
                GWMultiLine line = gwMultiLineMap.get(key);
                posPosList.add(line.getPosList());
            }
        }
        if (CollectionUtil.isNotEmpty(m_posList)) {
            posPosList.add(m_posList);
        }
        for (List<MapPos> posList : posPosList) {
            if (posList.size() <= 2) {
                ToastUtil.showMsg(mContext, "分割面至少三个点");
                posPosList = null;
                break;
            }
        }
        return posPosList;
    }

    /**
     * Exports each saved sketch, then the working one, as line WKT, dropping any that getLineWkt
     * rejects. A working sketch with a single point shows a toast and is left out. When the result
     * is empty, cutGeometry runs none of its line checks.
     */
    private List<String> getLineWktList() {
        List<String> wktList = new ArrayList<>();
        if (gwMultiLineMap != null && gwMultiLineMap.size() > 0) {
            for (String key : gwMultiLineMap.keySet()) {
                GWMultiLine line = gwMultiLineMap.get(key);
                String wkt = getLineWkt(line.getPosList());
                if (!TextUtils.isEmpty(wkt)) {
                    wktList.add(wkt);
                }
            }
        }
        if (CollectionUtil.isNotEmpty(m_posList)) {
            String wkt = getLineWkt(m_posList);
            if (!TextUtils.isEmpty(wkt)) {
                wktList.add(wkt);
            }
        }
        return wktList;
    }

    /**
     * Returns null, with a toast, below two points, and also when MapUtil builds no line. The text
     * comes from JTS Geometry.toString, which prints well-known text.
     */
    private String getLineWkt(List<MapPos> posList) {
        if (posList == null || posList.size() < 2) {
            ToastUtil.showMsg(mContext, "分割线至少两个点");
            return null;
        }
        // The conversion works on a copy, so the caller's list keeps the tap positions.
        List<MapPos> wktPosList = posList;
        if (mApp.is_gcj02) {//是国测局,转换成84点
            List posList1 = new ArrayList<>();
            for (MapPos pointItem : posList) {
                posList1.add(GCJ02Util.gcj02ToGps84(pointItem));
            }
            wktPosList = posList1;
        }

        Geometry line84 = MapUtil.getWktLineNoCloseByPos(wktPosList);
        if (line84 == null) {
            return null;
        }
        return line84.toString();
    }

    /**
     * Draws the target outline and zooms to it, then parses the same WKT into mPolygon for
     * clickMap's inside test. If MapUtil cannot build the polygons, the screen is closed with a
     * toast, yet parsing still runs. A parse failure only prints the stack trace and leaves
     * mPolygon as it was.
     */
    private void showOriginPolygonLayer(String wkt) {
        if (TextUtils.isEmpty(wkt)) {
            return;
        }
        List<Polygon> polygons = MapUtil.getPolygonFromWkt(wkt, 0x662f86fa, 0xff7cfc00);
        if (polygons == null) {
            ToastUtil.showMsg(mContext, "解析边界失败，或边界不是简单多边形");
            backBtnClick();
        } else {
            for (Polygon polygon : polygons) {
                m_vdsPolygon.add(polygon);
            }
            //缩放至图斑
            zoomToBound(MapUtil.getGeoPointList(wkt));
        }
        WKTReader wktReader = new WKTReader();
        try {
            mPolygon = wktReader.read(wkt);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Drops all drawing state. The lists are nulled, not cleared, and the three layers are taken
     * off the map, so initLayer must run before drawing resumes. Saved sketches are cleared in
     * place. mPolygonWkt and mPolygon are kept, which lets showLayoutFromStack redraw the outline.
     */
    private void cleanLines() {
        m_posList = null;
        m_pointList = null;
        m_lineList = null;
        m_dist_textList = null;
        m_drawPolygon = null;
        iv_adjust.setSelected(false);
        selectIndex = -1;
        selectPoint = null;
        selectMapPos = null;
        if (m_layerPolygon != null) {
            ((MainActivity) mContext).getMapView().getLayers().remove(m_layerPolygon);
            m_layerPolygon = null;
            m_vdsPolygon = null;
        }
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
        if (gwMultiLineMap != null) {
            gwMultiLineMap.clear();
        }

    }

    /**
     * Removes every sketch, working and saved, from the lists and from the point and line sources,
     * and clears the selection. The polygon source, holding the preview ring and the outline, is
     * left alone. It needs the lists and sources that initLayer creates.
     */
    private void clearLine() {
        m_posList.clear();
        m_pointList.clear();
        m_lineList.clear();
        m_dist_textList.clear();
        m_vdsPoint.clear();
        m_vdsLine.clear();
        iv_adjust.setSelected(false);
        selectIndex = -1;
        selectPoint = null;
        selectMapPos = null;
        if (gwMultiLineMap != null) {
            gwMultiLineMap.clear();
        }

    }

    /**
     * Also empties the polygon source, so the target outline and the preview go too. It is used
     * when switching base map or split type, and after a cut.
     */
    private void clearAll() {
        m_vdsPolygon.clear();
        clearLine();
    }

    /**
     * Undoes the last tap of the working sketch only; saved sketches cannot be undone point by
     * point. Removing the last position, marker, segment and label together keeps the rule of n
     * points and n-1 segments, so 3 points and 2 segments become 2 and 1. With one point left
     * there is no segment to remove. The new last marker gets the last-point style, and in polygon
     * mode the preview is rebuilt, or dropped below three points.
     */
    private void revoke() {
        if (m_posList != null && m_posList.size() > 0) {
            m_posList.remove(m_posList.size() - 1);
        }

        if (m_pointList != null && m_pointList.size() > 0) {
            m_vdsPoint.remove(m_pointList.get(m_pointList.size() - 1));
            m_pointList.remove(m_pointList.size() - 1);
            changeNormalPointToLast();
        }
        if (m_lineList != null && m_lineList.size() > 0) {
            m_vdsLine.remove(m_lineList.get(m_lineList.size() - 1));
            m_lineList.remove(m_lineList.size() - 1);
        }
        if (showDist) {
            if (m_dist_textList != null && m_dist_textList.size() > 0) {
                m_vdsLine.remove(m_dist_textList.get(m_dist_textList.size() - 1));
                m_dist_textList.remove(m_dist_textList.size() - 1);
            }
        }
        if (splitType == SPLIT_POLYGON) {
            if (m_drawPolygon != null) {
                m_vdsPolygon.remove(m_drawPolygon);
            }
            if (m_posList != null && m_posList.size() >= 3) {
                m_drawPolygon = MapUtil.getPolygon(m_proj, m_posList, polygonStyle);
                if (m_drawPolygon != null) {
                    m_vdsPolygon.add(m_drawPolygon);
                }
            }
        }
    }

    /**
     * Runs before a new point is appended, so the current last marker becomes an ordinary one.
     */
    private void changeLastPointToNormal() {
        if (m_pointList != null && m_pointList.size() > 0 && m_posList != null && m_posList.size() > 0) {
            int index = m_pointList.size() - 1;
            Point item = m_pointList.get(index);
            item.setStyle(normalPointStyle);
        }
    }

    /**
     * Runs after the last marker is removed, so the new last marker takes the last-point style.
     */
    private void changeNormalPointToLast() {
        if (m_pointList != null && m_pointList.size() > 0 && m_posList != null && m_posList.size() > 0) {
            int lastIndex = m_pointList.size() - 1;
            Point pointItem = m_pointList.get(lastIndex);
            pointItem.setStyle(lastPointStyle);
        }
    }

    /**
     * Focus is requested first, because showSoftInput opens the keyboard only for the view that
     * has focus.
     */
    private void showSoftInputFromWindow(EditText edt_input) {
        edt_input.setFocusable(true);
        edt_input.setFocusableInTouchMode(true);
        edt_input.requestFocus();
        InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(edt_input, 0);
    }

    /**
     * Converts each stored position to a GeoPoint and fits the map to their bounds through the
     * other overload.
     */
    private void zoomToBound(List<MapPos> pos84List) {
        ArrayList<GeoPoint> geo84List = new ArrayList<>();
        for (int i = 0; i < pos84List.size(); i++) {
            GeoPoint geoTemp = PubDef.MapPos84ToGeoPoint(pos84List.get(i));
            geo84List.add(geoTemp);
        }
        zoomToBound(geo84List);
    }

    /**
     * Fits the bounds into the screen area between the status bar and 90 dp above the bottom edge,
     * so the outline avoids both strips.
     */
    private void zoomToBound(ArrayList<GeoPoint> geoList) {
        MapBounds mBound = MapUtil.getMapBounds(m_proj, geoList);
        ScreenPos screenPos0 = new ScreenPos(
                0, DensityUtil.getStatusBarHeight(mContext));
        ScreenPos screenPosCorner = new ScreenPos(
                DensityUtil.getScreenWidth(mContext), DensityUtil.getScreenHeight(mContext) - DensityUtil.dip2px(mContext, 90f));
        ScreenBounds screenBounds = new ScreenBounds(screenPos0, screenPosCorner);
        mMapView.moveToFitBounds(mBound, screenBounds, false, 0.5f);
    }

    /**
     * On the first call, and on any call after destroyLayout, this inflates the views and then
     * runs initClick, initGeometryStyle and initLayer; initClick needs the views from initUI. A
     * built but detached root is added again without rebuilding. An attached root is only made
     * visible again, as after hiddenLayout.
     */
    @Override
    protected void addLayout() {

        if (!ViewUtil.checkViewAdded(mUiContainer, mRootLayout)) {
            if (mRootLayout == null) {
                // 初始化布局控件
                initUI();
                // 初始化所有的事件
                initClick();
                initGeometryStyle();
                initLayer();
            }
            ViewGroup.LayoutParams mLayoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            mUiContainer.addView(mRootLayout, mLayoutParams);
        } else {
            mRootLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Tears the screen down first, then restores MainActivity's layout flags and map state, then
     * lets BaseLayout finish the back step.
     */
    @Override
    public void backBtnClick() {
        destroyLayout();
        ((MainActivity) mContext).setLayoutVisibility(false, false, false, false, false, false, false, false, false, false);
        ((MainActivity) mContext).getMapMgr().setStateShow(MapMgr.STATE_MAP);
        super.backBtnClick();
    }

    /**
     * The order matters. The tap detector is disabled so no further tap reaches clickMap.
     * disableAdjustPos restores the selected marker's style while the lists still exist. Only then
     * does cleanLines null them. The split type returns to SPLIT_LINE.
     */
    @Override
    public void destroyLayout() {
        if (mRootLayout != null) {
            mUiContainer.removeView(mRootLayout);
            mRootLayout = null;
        }
        if (mNewPolygonOverlay != null) {
            mNewPolygonOverlay.setClickEnabled(false);
            mNewPolygonOverlay = null;
        }
        disableAdjustPos();
        cleanLines();
        splitType = SPLIT_LINE;
    }

    /**
     * Needs the views, so showLayout must run first, as showLayout(wkt, listener) does. Resets the
     * selection and the split type. When the WKT is null or empty it closes the screen with a
     * toast; otherwise it draws the outline. Existing sketches are not cleared here.
     */
    public void setData(String wkt, OnSplitFinishListener onSplitFinishListener) {
        this.mPolygonWkt = wkt;
        this.onSplitFinishListener = onSplitFinishListener;
        iv_adjust.setVisibility(View.VISIBLE);
        iv_adjust.setSelected(false);
        selectIndex = -1;
        selectPoint = null;
        selectMapPos = null;
        splitType = SPLIT_LINE;
        if (TextUtils.isEmpty(mPolygonWkt)) {
            ToastUtil.showMsg(mContext, "边界为空，无法分割！");
            backBtnClick();
            return;
        }
        //绘制原来的边界等点线面
        showOriginPolygonLayer(mPolygonWkt);
    }

    /**
     * Called after each successful cut with the WKT of every piece.
     */
    private OnSplitFinishListener onSplitFinishListener;

    public void setOnSplitFinishListener(OnSplitFinishListener onSplitFinishListener) {
        this.onSplitFinishListener = onSplitFinishListener;
    }

    /**
     * Read at each new segment, each move and each revoke. Keep it unchanged while a sketch is
     * being drawn, or m_dist_textList stops matching m_lineList index for index.
     */
    private boolean showDist;


    public void setShowDist(boolean showDist) {
        this.showDist = showDist;
    }

    /**
     * Hides the view rather than removing it, drops all drawing layers and lists through
     * cleanLines, and records focus and zoom for showLayoutFromStack. The target WKT is kept, so
     * the outline can be redrawn, but the sketches are lost.
     */
    @Override
    public void hiddenLayout() {
        if (mRootLayout != null) {
            mRootLayout.setVisibility(View.GONE);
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
        cleanLines();
        mCenterPos = ((MainActivity) mContext).getMapView().getFocusPos();
        mZoomLevel = ((MainActivity) mContext).getMapView().getZoom();
    }

    @Override
    protected boolean isVisible() {
        if (mRootLayout != null && mRootLayout.getVisibility() == View.VISIBLE) {
            return true;
        }
        return false;
    }

    /**
     * The current drawing mode. iv_switch_type changes it, and setData and destroyLayout reset it
     * to SPLIT_LINE.
     */
    public static final int SPLIT_LINE = 0;
    public static final int SPLIT_POLYGON = 1;
    private int splitType = SPLIT_LINE;
    /**
     * The preview ring of the working sketch in polygon mode. It is replaced on each tap or
     * revoke, and when the sketch is saved it is forgotten but left drawn.
     */
    private Polygon m_drawPolygon;

    /**
     * Caches the map view and the projection from MainActivity. No views or layers exist until
     * addLayout runs.
     */
    public GeometrySplitMgr(Context context, ViewGroup parentLayout,
                            MgrRegistry mRegistry) {
        super(context, parentLayout, mRegistry);
        MapView mapView = ((MainActivity) mContext).getMapView();
        mMapView = mapView;
        Projection proj = ((MainActivity) mContext).getBaseProjection2();
        m_proj = proj;
    }

    /**
     * The layout is built first, so setData finds its views and layers.
     */
    public void showLayout(String wkt, OnSplitFinishListener onSplitFinishListener) {
        showLayout();
        setData(wkt, onSplitFinishListener);
    }

    /**
     * Builds or shows the screen, sets MainActivity's panels, and pads the scale bar by 10 dp and
     * 60 dp.
     */
    @Override
    public void showLayout() {
        super.showLayout();
        addLayout();
        ((MainActivity) mContext).setLayoutVisibility(false, false, false, false, false, false, true, false, false, false);
        ((MainActivity) mContext).hideLocAreaButton();
        ((MainActivity) mContext).hideSobotButton();
        //左下角比例尺
        ((MainActivity) mContext).getMapView().getOptions().setScaleBarPadding(new ScreenPos(DensityUtil.dip2px(mContext, 10), DensityUtil.dip2px(mContext, 60)));
    }

    /**
     * The return path after hiddenLayout. At that point the layers are null, so the three re-adds
     * are skipped, and initLayer with showOriginPolygonLayer builds them again. The camera
     * recorded by hiddenLayout is then applied with zero duration.
     */
    @Override
    public void showLayoutFromStack() {
        addLayout();
        ((MainActivity) mContext).setLayoutVisibility(false, false, false, false, false, false, true, false, false, false);
        ((MainActivity) mContext).hideLocButton();
        ((MainActivity) mContext).hideSobotButton();
        //左下角比例尺
        ((MainActivity) mContext).getMapView().getOptions().setScaleBarPadding(new ScreenPos(DensityUtil.dip2px(mContext, 10), DensityUtil.dip2px(mContext, 60)));
        if (m_layerPolygon != null) {
            ((MainActivity) mContext).getMapView().getLayers().add(m_layerPolygon);
        }
        if (m_layerLine != null) {
            ((MainActivity) mContext).getMapView().getLayers().add(m_layerLine);
        }
        if (m_layerPoint != null) {
            ((MainActivity) mContext).getMapView().getLayers().add(m_layerPoint);
        }
        // hiddenLayout dropped the layers and lists, so they are built again with the outline.
        if (m_layerPoint == null) {
            initLayer();
            showOriginPolygonLayer(mPolygonWkt);
        }
        if (mCenterPos != null) {
            ((MainActivity) mContext).getMapView().setFocusPos(mCenterPos, 0);
            ((MainActivity) mContext).getMapView().setZoom(mZoomLevel, 0);
        }
    }

    /**
     * Receives the WKT strings of the cut pieces, once the split screen has already been closed.
     */
    public interface OnSplitFinishListener {
        void onSplitFinish(List<String> cutList);
    }
}
