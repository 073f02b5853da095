/*
 * Runs a three-step map screen. In the first step the user outlines one or more polygons by
 * tapping the map or adding the current location. In the second step the user confirms the outline
 * and picks a start point, and in the third the survey logic returns way points and a route line
 * for that outline. Map clicks come in through the MapView listener, are turned into
 * longitude/latitude, and go through TapDetector either to clickMap (step 1) or to a single start
 * marker (step 2). The outline being drawn lives in pathPositions and its parallel element lists,
 * which are mirrored into point, line and polygon data sources, while finished outlines move into
 * savedPolygons and are redrawn from their positions. startPlanning needs the inflated layout, and
 * it creates the sources and lists that every edit uses; destroyLayout sets them to null again.
 */
package ui.pathplan;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.garralin.cloudquery_gansu.R;
import com.garralin.cloudquery_leader.BaseLayout;
import com.garralin.cloudquery_leader.MainActivity;
import com.garralin.cloudquery_leader.MgrRegistry;
import com.garralin.cloudquery_leader.app.Common;
import com.garralin.cloudquery_leader.app.PubDef;
import com.garralin.cloudquery_leader.cloud.util.MultiPolygonCheackUtil;
import com.garralin.cloudquery_leader.mgr.MapMgr;
import com.garralin.cloudquery_leader.nicevideoplayer.NiceVideoPlayer;
import com.garralin.cloudquery_leader.nicevideoplayer.TxVideoPlayerController;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.DensityUtil;
import com.garralin.cloudquery_leader.util.GCJ02Util;
import com.garralin.cloudquery_leader.util.MapUtil;
import com.garralin.cloudquery_leader.util.SharedPrefrencesUtil;
import com.garralin.cloudquery_leader.util.StringUtil;
import com.garralin.cloudquery_leader.util.ThreadUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.cloudquery_leader.util.ViewUtil;
import com.garralin.mobile.core.MapPos;
import com.garralin.mobile.core.Variant;
import com.garralin.mobile.datasources.LocalSpatialIndexType;
import com.garralin.mobile.datasources.LocalVectorDataSource;
import com.garralin.mobile.geometry.Geometry;
import com.garralin.mobile.graphics.Color;
import com.garralin.mobile.layers.VectorElementEventListener;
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
import com.garralin.mobile.ui.ClickType;
import com.garralin.mobile.ui.MapClickInfo;
import com.garralin.mobile.ui.MapEventListener;
import com.garralin.mobile.ui.MapView;
import com.garralin.mobile.ui.VectorElementClickInfo;
import com.garralin.mobile.vectorelements.Line;
import com.garralin.mobile.vectorelements.Marker;
import com.garralin.mobile.vectorelements.Point;
import com.garralin.mobile.vectorelements.Polygon;
import com.garralin.mobile.vectorelements.Text;
import com.garralin.mobile.vectorelements.VectorElement;
import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.GeometryFactory;
import com.vividsolutions.jts.geom.LineString;
import com.vividsolutions.jts.geom.LinearRing;

import garralin.tdtlibrary.util.GeoPoint;
import garralin.tdtlibrary.util.Spatialcalculate;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import app.location2.LocationOverlay;
import app.location2.LocationStateUpdater;
import map.tools.TapDetector;
import app.base64.MissionUtil;

/**
 * Extends BaseLayout and overrides its show, hide, stack, destroy and back hooks below. mContext
 * is cast to MainActivity for every map call, and the constructor makes the same cast, so any
 * other context fails with a ClassCastException.
 */
public class PathPlanLayout extends BaseLayout {

    private MapView mapView;

    /**
     * Positions kept in lists are the ones from PubDef.getPos84FromPosOnMap or
     * PubDef.GeoPointToMapPos84. They are turned into map coordinates through this projection by
     * PubDef.getPosOnMapFrom84 each time a map element is built.
     */
    private Projection projection;

    private final float centerRatio = 0.5f;

    //标题栏
    private TextView titleView;
    private View backButton;
    //图层切换
    private ImageView layerButton;
    //起点
    private ImageView startIcon;//起点标志
    private View startLayout;//经纬度布局
    private TextView startText;//经纬度显示
    private ImageView startCloseIcon;//起点关闭按钮
    //点误差调整和移动
    private ImageView adjustButton;// 点误差调整按钮
    private View moveLayout;//点微调布局
    private ImageView moveCloseButton;//微调关闭
    private ImageView moveTopButton;//上
    private ImageView moveBottomButton;//下
    private ImageView moveLeftButton;//左
    private ImageView moveRightButton;//右
    private ImageView switchPointButton;//单多点切换按钮
    private ImageView pointCenterIcon;//中心点图标
    //底部绘制区域
    private View operateLayout;
    private ImageView autoAddButton;//自动取点
    private ImageView revokeButton;//撤回一个点
    private ImageView clearButton;//清空多边形
    private ImageView multiPolygonButton;//多边形保存一个
    private Button sendButton;//确定范围/规划路线

    private String pendingText = null;
    //处理地图点击
    private TapDetector mapClickHandler = null;
    //点层
    public LocalVectorDataSource pointSource = null;
    /**
     * lineSource holds both edge Lines and their distance Texts, polygonSource holds fills, area
     * labels and the delete markers of saved polygons, and pointSource holds vertex markers.
     * clickMap, revoke and savePolygon clear all three and refill them.
     */
    public LocalVectorDataSource lineSource = null;
    private LocalVectorDataSource polygonSource = null;
    public VectorLayer pointLayer = null;
    public VectorLayer lineLayer = null;
    public VectorLayer polygonLayer = null;
    //启航点和规划路线
    public LocalVectorDataSource startSource = null;
    /**
     * Filled in steps 2 and 3. startSource holds at most one start marker because each tap clears
     * it before adding. wayPointSource and routeSource receive the markers and the line that
     * planRoute produces.
     */
    public LocalVectorDataSource wayPointSource = null;
    public LocalVectorDataSource routeSource = null;
    public VectorLayer startLayer = null;
    public VectorLayer wayPointLayer = null;
    public VectorLayer routeLayer = null;

    private LineStyle lineStyle;
    private PolygonStyle polygonStyle;
    private TextStyle textStyle;

    /**
     * Vertex looks: the normal style for ordinary vertices, the last style for the final vertex of
     * an outline, and the selected style for the vertex picked in adjust mode. initGeometryStyle
     * builds all three.
     */
    private PointStyle normalPointStyle;
    private PointStyle lastPointStyle;
    private PointStyle selectedPointStyle;

    private MarkerStyle startMarkerStyle;
    private MarkerStyle wayMarkerStyle;
    private LineStyle routeLineStyle;

    /**
     * pathPositions is the outline in progress, and points holds one marker per entry at the same
     * index. lineList and texts hold the consecutive edges and their distance labels. Once three
     * vertices exist, the edge from the first to the last vertex is kept as the final entry of
     * both lists.
     */
    private ArrayList<MapPos> pathPositions = null;
    private ArrayList<Line> lineList = null;
    private ArrayList<Text> texts = null;
    private ArrayList<Point> points = null;
    /**
     * Fill and area label of the outline in progress, kept so movePoint can remove exactly these
     * elements without clearing polygonSource.
     */
    private Polygon currentPolygon = null;
    private Text currentText = null;

    /**
     * Position of the selected vertex before the current nudge. movePoint restores it when a move
     * is rejected.
     */
    private MapPos selectedPos;

    private Marker tempMarker = null;
    private List<Marker> tempMarkers = null;
    private Line tempLine = null;
    private boolean tempFlag = false;
    /**
     * Receives the failure text from getPointsInPolygon in planRoute, which shows it in the error
     * toast.
     */
    private StringBuffer errorBuffer = new StringBuffer();
    private StringBuffer tempBuffer1 = new StringBuffer();
    private StringBuffer tempBuffer2 = new StringBuffer();
    private StringBuffer tempBuffer3 = new StringBuffer();
    /**
     * lastZoom and lastFocusPos are saved by hiddenLayout and restored by showLayoutFromStack.
     */
    private float lastZoom;
    private MapPos lastFocusPos;
    /**
     * Fetched lazily from mApp by the auto-add button and by planRoute.
     */
    private LocationOverlay locationOverlay;
    /**
     * Start point set by step-2 taps. When it is still null, planRoute uses the overlay's current
     * point instead.
     */
    private GeoPoint startGeoPoint = null;
    //记录已保存的Polygon
    private Map<String, SavedPolygon> savedPolygons;
    /**
     * Vertex selection: selectedPolygonId names the saved entry in MODE_EDIT_POLYGON,
     * selectedIndex is the vertex index (-1 for none), and selectedPoint is the highlighted marker
     * that replaced the vertex's normal marker.
     */
    private String selectedPolygonId;
    private Point selectedPoint;
    private int selectedIndex = -1;

    /**
     * Values for selectionMode. They tell movePoint and the adjust listeners whether the selected
     * vertex belongs to pathPositions or to a saved polygon.
     */
    private static int MODE_EDIT_POLYGON = 111;//正在编辑已保存的Polygon
    private static int MODE_EDIT_CURRENT = 112;//正在编辑当前正在绘制的Polygon
    private static int MODE_IDLE = 113;//空闲状态，啥都没做

    /**
     * Only MODE_IDLE allows PolygonClickListener to delete a saved polygon.
     */
    private int selectionMode = MODE_IDLE;

    /**
     * Passed to getPointsInPolygon in planRoute. It is set only by startPlanning.
     */
    private String taskId;
    private View videoTipView;
    private PopupWindow videoTipPopup;
    private NiceVideoPlayer videoPlayer;

    /**
     * 当前步骤：1=勾绘范围，2=选择起点并规划路线，3=规划完成
     */
    private int stepIndex = 1;

    //加载进度条
    private ProgressDialog progressDialog;

    private ViewGroup layoutRoot;
    private int mapState;//地图状态，为2时可勾绘多边形


    /**
     * Caches the MapView and base projection of the MainActivity. No views, styles or layers are
     * created here, so addLayout and startPlanning must run before the screen can be drawn on.
     */
    public PathPlanLayout(Context context, ViewGroup layoutParent,
                          MgrRegistry registry) {
        super(context, layoutParent, registry);
        MainActivity mainActivity = (MainActivity) context;
        mapView = mainActivity.getMapView();
        projection = mainActivity.getBaseProjection2();
    }

    /**
     * Builds the delete marker for the polygon being saved but does not add it. The marker sits at
     * the plain average of pathPositions, converted to map coordinates, so an empty list would
     * give NaN from 0/0. For the square (0,0),(2,0),(2,2),(0,2) the centre is x = 4/4 = 1 and y =
     * (4 + 0.000001)/4 = 1.00000025. The size is 20 and scales with screen density.
     */
    private Marker addPolygonDeleteIv() {
        //在多边形中心添加删除按钮
        double sumX = 0;
        double sumY = 0;
        for (MapPos pos : pathPositions) {
            sumX += pos.getX();
            sumY += pos.getY();
        }
        MarkerStyleBuilder markerstylebuilder = new MarkerStyleBuilder();
        markerstylebuilder.setBitmap(PubDef.resIdToGwBitmap(mContext, R.drawable.close_multi_icon));
        // 设置样式大小与UI大小一致相同
        markerstylebuilder.setScaleWithDPI(true);
        markerstylebuilder.setSize(20);
        //获取多边形中心点
        double centerX = sumX / pathPositions.size();
        double centerY = (sumY + 0.000001) / pathPositions.size();
        MapPos textPos = new MapPos(centerX, centerY);
        MapPos deleteBtnPos = PubDef.getPosOnMapFrom84(projection, textPos);
        MarkerStyle markerstyle = markerstylebuilder.buildStyle();
        return new Marker(deleteBtnPos, markerstyle);
    }

    /**
     * 加面积标注
     *
     */
    private void addTextOverlay() {
        // Computes the area label of the outline in progress at its vertex average, adds it to
        // polygonSource and keeps it in currentText for movePoint. The value from
        // Spatialcalculate.toAreaMapPos is divided by 666.66 and formatted with one decimal, so
        // 6666.6 shows as 10.0亩. Every caller invokes it only with three or more positions.
        double x = 0;
        double y = 0;
        for (MapPos pos : pathPositions) {
            x += pos.getX();
            y += pos.getY();
        }
        DecimalFormat decimalFormat = new DecimalFormat("##0.0");
        MapPos textPos = new MapPos(x / pathPositions.size(), y / pathPositions.size());
        MapPos gltextPos = PubDef.getPosOnMapFrom84(projection, textPos);
        currentText = new Text(gltextPos, textStyle, decimalFormat.format(Spatialcalculate.toAreaMapPos(pathPositions) / 666.660) + "亩");
        polygonSource.add(currentText);
    }

    /**
     * Gives the current last vertex the normal style before a new vertex is appended. Points are
     * not restyled in place: the old Point is removed from pointSource and points, and a new one
     * built from the last entry of pathPositions is inserted at the same index, which keeps points
     * parallel to pathPositions. Does nothing while either list is empty.
     */
    private void changeLastPointToNormal() {
        if (points != null && points.size() > 0 && pathPositions != null && pathPositions.size() > 0) {
            int index = points.size() - 1;
            Point oldPoint = points.get(index);
            MapPos pos = pathPositions.get(pathPositions.size() - 1);
            MapPos posOnMap = PubDef.getPosOnMapFrom84(projection, pos);
            Point newPoint = new Point(posOnMap, this.normalPointStyle);
            this.pointSource.remove(oldPoint);
            this.points.remove(index);
            this.pointSource.add(newPoint);
            this.points.add(index, newPoint);
        }
    }

    /**
     * Reverse of changeLastPointToNormal, applied after a vertex is removed or rejected. It reads
     * the last entry of pathPositions, so that list must already be shortened, and it rebuilds
     * that marker with lastPointStyle.
     */
    private void changeNormalPointToLast() {
        if (points != null && points.size() > 0 && pathPositions != null && pathPositions.size() > 0) {
            int index = points.size() - 1;
            Point oldPoint = points.get(index);
            MapPos pos = pathPositions.get(pathPositions.size() - 1);
            MapPos posOnMap = PubDef.getPosOnMapFrom84(projection, pos);
            Point newPoint = new Point(posOnMap, this.lastPointStyle);
            this.pointSource.remove(oldPoint);
            this.points.remove(index);
            this.pointSource.add(newPoint);
            this.points.add(index, newPoint);
        }
    }

    //验证多边型是否合法
    private boolean checkIsPolygon() {
        // Guard used before saving an outline. With fewer than three positions or a rejection by
        // MissionUtil.isNonIntersectingFromStart it shows a long centred toast and returns false.
        // The send button repeats both checks with ToastUtil.showMsg.
        if (pathPositions.size() < 3) {
            ToastUtil.showMsgInCenterLong(mContext, "绘制多边形至少需要三个点");
            return false;
        }
        if (!MissionUtil.isNonIntersectingFromStart(pathPositions)) {
            ToastUtil.showMsgInCenterLong(mContext, "绘制的多边形不合法");
            return false;
        }
        return true;
    }

    /**
     * Resets all drawing state. It empties the outline lists and the three drawing sources, leaves
     * adjust mode, drops the vertex selection and removes every saved polygon. The start,
     * way-point and route sources keep their elements. It runs from the clear button and when
     * another base map is chosen.
     */
    private void clear() {
        pathPositions.clear();
        points.clear();
        lineList.clear();
        texts.clear();
        currentPolygon = null;
        currentText = null;
        pointSource.clear();
        lineSource.clear();
        polygonSource.clear();

        adjustButton.setSelected(false);
        selectedIndex = -1;
        selectedPoint = null;
        selectedPos = null;

        if (this.savedPolygons != null) {
            this.savedPolygons.clear();
        }
    }

    /**
     * Adds one tapped position as a vertex after two kinds of rejection test: first against saved
     * polygons, then against the outline's own edges. When the vertex is accepted it updates the
     * edge lists, clears the three drawing sources and redraws saved polygons, current points,
     * edges and labels, and from three vertices on the fill and area label. Each rejection shows a
     * toast on the UI thread and sets intersectFlag or invalidFlag, which are reset on entry.
     */
    private void clickMap(MapPos pos) {
        // Rounds each coordinate to seven decimals by formatting and parsing it back, so
        // 103.123456789 becomes 103.1234568. The unrounded value is passed as the second argument
        // to StringUtil.getDouble.
        String s = String.format(Locale.getDefault(), "%.7f", pos.getX());
        double x = StringUtil.getDouble(s, pos.getX());
        String s2 = String.format(Locale.getDefault(), "%.7f", pos.getY());
        double y = StringUtil.getDouble(s2, pos.getY());

        MapPos newPos = new MapPos(x, y);
        intersectFlag = false;
        invalidFlag = false;
        // Checks each saved entry in turn. The first vertex may not lie inside it, a second vertex
        // may not create a segment that meets it, and later vertices may not make the candidate
        // outline intersect it. The first rejection returns before anything changes.
        if (savedPolygons != null && savedPolygons.size() != 0) {
            for (Map.Entry<String, SavedPolygon> entry : savedPolygons.entrySet()) {
                SavedPolygon saved = entry.getValue();
                // 首先判断新加点是否在范围内。
                if (MultiPolygonCheackUtil.PositionPnpoly(saved.getXs().size(), saved.getXs(), saved.getYs(), newPos.getX(), newPos.getY())) {
                    ThreadUtil.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtil.showMsg(mContext, "绘制的多边形相交");
                        }
                    });
                    intersectFlag = true;
                    return;
                }
                //再判断当前所绘制的线是否合法，和多边形相交
                if (pathPositions != null && pathPositions.size() > 0) {
                    // The candidate is a copy of pathPositions plus the new position, so
                    // pathPositions is untouched when a test rejects the tap.
                    List<MapPos> tempPosList = new ArrayList<>();
                    for (MapPos tempP : pathPositions) {
                        tempPosList.add(tempP);
                    }
                    tempPosList.add(newPos);
                    // With one existing vertex A and new vertex B, getWktLineByPos yields the line
                    // A-B-A, so the single segment AB is what is tested against the saved JTS
                    // polygon.
                    if (pathPositions.size() == 1) {
                        LineString line = getWktLineByPos(tempPosList);
                        if (saved.getJtsPolygon().intersects(line)) {
                            ThreadUtil.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    ToastUtil.showMsg(mContext, "绘制的多边形相交");
                                }
                            });
                            intersectFlag = true;
                            return;
                        }
                    } else if (pathPositions.size() >= 2) {
                        // With two or more existing vertices the candidate has at least three
                        // positions, enough for a closed JTS ring. JTS intersects also counts
                        // shared boundary points, so an outline that only touches a saved polygon
                        // is rejected too.
                        com.vividsolutions.jts.geom.Polygon temPolygon = getWktPolygonByPos(tempPosList);
                        if (temPolygon.intersects(saved.getJtsPolygon())) {
                            ThreadUtil.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    ToastUtil.showMsg(mContext, "绘制的多边形相交");
                                }
                            });
                            intersectFlag = true;
                            return;
                        }
                    }

                }
            }
        }

        // 如果没有多边形或者新增点没有和多边形相交，则继续判断。
        changeLastPointToNormal();
        // The new position is appended before the self-intersection test because
        // isNonIntersectingToEnd examines the list that includes it. On rejection the position is
        // removed again and changeNormalPointToLast restores the last-point marker. The Point
        // built here is added to points only after the test passes.
        pathPositions.add(newPos);
        Point point = new Point(PubDef.getPosOnMapFrom84(projection, newPos), lastPointStyle);
        if (MissionUtil.isNonIntersectingToEnd(pathPositions)) {
            // 合法后添加一个点
            points.add(point);
        } else {
            ThreadUtil.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ToastUtil.showMsg(mContext, "绘制的多边形不合法");
                }
            });
            invalidFlag = true;
            pathPositions.remove(newPos);
            changeNormalPointToLast();
            return;
        }

        //合法之后，需要先清除线
        if (lineList.size() > 2) {
            // More than two entries means the closing edge is present, so it is dropped here and
            // rebuilt below. For a fourth vertex, [01, 12, 02] becomes [01, 12], and then 23 and
            // the closing edge 03 are appended, giving [01, 12, 23, 03]. texts is trimmed the same
            // way.
            lineList.remove(lineList.size() - 1);
        }

        if (texts.size() > 2) {
            texts.remove(texts.size() - 1);
        }

        // Appends the edge from the previous vertex to the new one with its distance label. Lines
        // are draped on terrain only when MainActivity.getMapType returns 3.
        if (pathPositions.size() >= 2) {
            MapPos startPos = pathPositions.get(pathPositions.size() - 2);
            MapPos endPos = pathPositions.get(pathPositions.size() - 1);
            VectorElement line = MapUtil.getLine(projection, startPos, endPos, lineStyle);
            Text text = getText(startPos, endPos);
            int mapType = ((MainActivity) mContext).getMapType();
            if (mapType == 3) {
                line.attachTerrain(true);
            } else {
                line.attachTerrain(false);
            }
            lineList.add((Line) line);
            texts.add(text);
        }
        // From the third vertex on, appends the closing edge between the first and the new last
        // vertex. With three vertices the lists become [01, 12, 02].
        if (pathPositions.size() > 2) {
            MapPos startPos = pathPositions.get(0);
            MapPos endPos = pathPositions.get(pathPositions.size() - 1);
            VectorElement line = MapUtil.getLine(projection, startPos, endPos, lineStyle);
            Text text = getText(startPos, endPos);
            int mapType = ((MainActivity) mContext).getMapType();
            if (mapType == 3) {
                line.attachTerrain(true);
            } else {
                line.attachTerrain(false);
            }
            lineList.add((Line) line);
            texts.add(text);
        }

        // Clearing the sources also removes the elements of saved polygons, so
        // refreashGWMultiPolygons rebuilds them before the current points, edges and labels are
        // added back.
        polygonSource.clear();
        lineSource.clear();
        pointSource.clear();

        refreashGWMultiPolygons(savedPolygons);

        for (Point item : points) {
            pointSource.add(item);
        }

        for (Line item : lineList) {
            lineSource.add(item);
        }
        for (Text item : texts) {
            lineSource.add(item);
        }

        // The fill is added only when MapUtil.getPolygon returns an element. currentPolygon keeps
        // the result either way, and the area label is added in both cases.
        if (pathPositions.size() >= 3) {
            Polygon polygon = MapUtil.getPolygon(projection, pathPositions, polygonStyle);
            this.currentPolygon = polygon;
            if (polygon != null) {
                polygonSource.add(polygon);
            }
            addTextOverlay();
        }
    }

    /**
     * Builds the distance label for edge pos1–pos2 at the midpoint of the two positions, converted
     * to map coordinates. The distance comes from the app's Spatialcalculate.toMetersComplete.
     * Values over 1000 switch to kilometres, both with two decimals, so 1234.5 m reads 1.23千米 and
     * 850 m reads 850.00米. A new text style is built on every call.
     */
    private Text getText(MapPos pos1, MapPos pos2) {
        TextStyleBuilder styleBuilder = new TextStyleBuilder();
        styleBuilder.setFontSize(DensityUtil.dip2px(mContext, 4));
        styleBuilder.setStrokeWidth(DensityUtil.dip2px(mContext, 0.01f));
        styleBuilder.setStrokeColor(new Color(0xff24ff00));
        styleBuilder.setColor(new Color(0xff24ff00));
        styleBuilder.setHideIfOverlapped(false);

        DecimalFormat decimalFormat = new DecimalFormat("##0.00");
        GeoPoint geoPt1 = PubDef.MapPos84ToGeoPoint(pos1);
        GeoPoint geoPt2 = PubDef.MapPos84ToGeoPoint(pos2);
        float distance = com.garralin.cloudquery_leader.app.Spatialcalculate.toMetersComplete(geoPt1, geoPt2);
        String distance_str = "";
        if (distance > 1000.0f) {
            distance_str = "" + decimalFormat.format(distance / 1000.0f) + "千米";
        } else {
            distance_str = "" + decimalFormat.format(distance) + "米";
        }
        MapPos textPos = new MapPos((pos1.getX() + pos2.getX()) / 2, (pos1.getY() + pos2.getY()) / 2);
        MapPos gltextPos = PubDef.getPosOnMapFrom84(projection, textPos);
        return new Text(gltextPos, styleBuilder.buildStyle(), distance_str);
    }

    /**
     * 加面积标注
     *
     */
    private Text getTextOverlay(List<MapPos> pathPositions) {
        // Same centroid and area computation as addTextOverlay, but for any position list, and the
        // label is returned instead of added. This lets saved polygons own their area label. An
        // empty list gives a NaN position.
        double x = 0;
        double y = 0;
        for (MapPos pos : pathPositions) {
            x += pos.getX();
            y += pos.getY();
        }
        DecimalFormat decimalFormat = new DecimalFormat("##0.0");
        MapPos textPos = new MapPos(x / pathPositions.size(), y / pathPositions.size());
        MapPos gltextPos = PubDef.getPosOnMapFrom84(projection, textPos);
        return new Text(gltextPos, textStyle, decimalFormat.format(Spatialcalculate.toAreaMapPos(pathPositions) / 666.660) + "亩");
    }

    /* **************************************GW专用多边形转为jts多边形********************************* */
    private com.vividsolutions.jts.geom.Polygon getWktPolygonByPos(List<MapPos> pathPositions) {
        // Copies the positions into JTS Coordinates and repeats the first one at the end to close
        // the ring, so three positions give the four coordinates that JTS needs at minimum for a
        // LinearRing. With fewer than three positions no valid ring can be built. Coordinates stay
        // in degrees, and the resulting polygons serve the intersection tests in clickMap. No
        // holes are created.
        Coordinate[] coords = new Coordinate[pathPositions.size() + 1];
        for (int i = 0; i < pathPositions.size(); i++) {
            coords[i] = new Coordinate(pathPositions.get(i).getX(), pathPositions.get(i).getY());
        }
        coords[pathPositions.size()] = coords[0];
        GeometryFactory gf = new GeometryFactory();
        LinearRing ring = gf.createLinearRing(coords);
        return gf.createPolygon(ring, null);
    }

    /**
     * Builds a LineString that returns to its first coordinate, so two positions A and B give
     * A-B-A, which covers the single segment that clickMap tests when the outline has one vertex.
     */
    private LineString getWktLineByPos(List<MapPos> pathPositions) {
        Coordinate[] coords = new Coordinate[pathPositions.size() + 1];
        for (int i = 0; i < pathPositions.size(); i++) {
            coords[i] = new Coordinate(pathPositions.get(i).getX(), pathPositions.get(i).getY());
        }
        coords[pathPositions.size()] = coords[0];
        GeometryFactory gf = new GeometryFactory();
        return gf.createLineString(coords);
    }

    /* **************************************处理多边形保存********************************* */

    private void savePolygon() {
        //get a copy of positions
        List<MapPos> targetPositions = new ArrayList<>();
        // Moves the outline in progress into savedPolygons under a fresh UUID. The positions are
        // copied into new MapPos objects (x and y only), and the edge, label and point lists are
        // copied into new lists holding the same elements, so clearing the working lists
        // afterwards leaves the entry intact. The delete marker carries the id as "ID" metadata,
        // which PolygonClickListener reads back. Callers run checkIsPolygon first because
        // SavedPolygon builds a JTS ring.
        for (MapPos pos : pathPositions) {
            MapPos copyPos = new MapPos(pos.getX(), pos.getY());
            targetPositions.add(copyPos);
        }
        Polygon polygon = MapUtil.getPolygon(projection, targetPositions, polygonStyle);
        //保存点、线、文本及多边形，然后清除高亮Polygon及线、点、文本
        if (savedPolygons == null) {
            // Created on first save as a Hashtable keyed by the UUID string.
            savedPolygons = new Hashtable<>();
        }
        List<Line> tempLines = new ArrayList<>();
        for (Line ll : lineList)
            tempLines.add(ll);

        List<Text> tempTexts = new ArrayList<>();
        for (Text tt : texts)
            tempTexts.add(tt);
        List<Point> tempPoints = new ArrayList<>();
        for (Point pp : points)
            tempPoints.add(pp);
        Text textOverlay = getTextOverlay(targetPositions);

        String id = UUID.randomUUID().toString();
        Marker marker = addPolygonDeleteIv();
        marker.setMetaDataElement("ID", new Variant(id));
        SavedPolygon polygon2 = new SavedPolygon(id, polygon, tempLines, tempTexts, tempPoints, textOverlay, targetPositions, marker);
        savedPolygons.put(id, polygon2);

        // Clear polygon, new one will be
        // formed from scratch
        polygonSource.clear();
        // The working lists and sources are emptied, and every saved polygon, the new one
        // included, is drawn again from its positions by drawSavedPolygon.
        pointSource.clear();
        lineSource.clear();
        pathPositions.clear();
        points.clear();
        lineList.clear();
        texts.clear();
        refreashGWMultiPolygons(savedPolygons);
    }

    /**
     * Rebuilds every map element of one saved polygon from its positions and adds them to the
     * drawing sources. It replaces the entry's fill, area label, lines, texts and points; of the
     * elements, only the delete marker is reused. Callers clear the sources first, so nothing is
     * added twice. A null entry is ignored.
     */
    private void drawSavedPolygon(SavedPolygon polygon) {
        if (polygon == null)
            return;
        Polygon gwPolygon = MapUtil.getPolygon(projection, polygon.getPositions(), polygonStyle);
        polygon.polygon = gwPolygon;

        Text textOverlay = getTextOverlay(polygon.getPositions());
        polygon.textOverlay = textOverlay;

        polygonSource.add(polygon.getPolygon());
        polygonSource.add(polygon.getTextOverlay3());
        polygonSource.add(polygon.getMarker());

        List<Line> tempPosList = new ArrayList<>();
        List<Text> texts = new ArrayList<>();


        // Edges run between consecutive positions i and i+1, each with a distance label, so four
        // positions give edges 01, 12 and 23.
        List<MapPos> mapPosList = polygon.getPositions();
        if (mapPosList.size() >= 2) {
            for (int i = 0; i < mapPosList.size() - 1; i++) {
                MapPos startPos = mapPosList.get(i);
                MapPos endPos = mapPosList.get(i + 1);
                VectorElement line = MapUtil.getLine(projection, startPos, endPos, lineStyle);
                Text text = getText(mapPosList.get(i), mapPosList.get(i + 1));
                int mapType = ((MainActivity) mContext).getMapType();
                if (mapType == 3) {
                    line.attachTerrain(true);
                } else {
                    line.attachTerrain(false);
                }
                tempPosList.add((Line) line);
                texts.add(text);
            }
        }
        polygon.lines = tempPosList;
        polygon.texts = texts;
        for (Line line : polygon.getLines()) {
            lineSource.add(line);
        }
        for (Text text : polygon.getTexts()) {
            lineSource.add(text);
        }

        // One marker per position. In MODE_EDIT_POLYGON, the selected vertex of the edited entry
        // gets the selected style. Otherwise the last position gets the last-point style and the
        // rest the normal style. The == test works because savedPolygons hands back the same entry
        // objects that were stored.
        List<Point> pointList = new ArrayList<>();
        for (int index = 0; index < mapPosList.size(); index++) {
            MapPos posOnMap = PubDef.getPosOnMapFrom84(projection, mapPosList.get(index));
            Point point;
            if (selectionMode == MODE_EDIT_POLYGON) {
                if (polygon == savedPolygons.get(selectedPolygonId)) {
                    if (selectedIndex == index) {
                        point = new Point(posOnMap, this.selectedPointStyle);
                    } else if (index == mapPosList.size() - 1) {
                        point = new Point(posOnMap, this.lastPointStyle);
                    } else {
                        point = new Point(posOnMap, this.normalPointStyle);
                    }
                } else {
                    if (index == mapPosList.size() - 1) {
                        point = new Point(posOnMap, this.lastPointStyle);
                    } else {
                        point = new Point(posOnMap, this.normalPointStyle);
                    }
                }
            } else {
                if (index == mapPosList.size() - 1) {
                    point = new Point(posOnMap, this.lastPointStyle);
                } else {
                    point = new Point(posOnMap, this.normalPointStyle);
                }
            }
            pointList.add(point);
        }

        polygon.points = pointList;
        for (Point item : polygon.getPoints()) {
            pointSource.add(item);
        }

    }

    /**
     * 如果之前绘制过多边形，则添加到图层中
     *
     */
    private void refreashGWMultiPolygons(Map<String, SavedPolygon> polygons) {
        // Redraws every saved polygon through drawSavedPolygon. A null map, before anything has
        // been saved, does nothing.
        if (polygons != null) {
            for (String key : polygons.keySet()) {
                drawSavedPolygon(polygons.get(key));
            }
        }
    }

    /**
     * Holds the map elements and WGS84 positions of one saved polygon. xs, ys and jtsPolygon are
     * computed in the constructor, and again by movePoint, from the positions list, which must have
     * at least three entries for the JTS ring.
     */
    class SavedPolygon {
        /**
         * Fill, area label, lines, texts and points are replaced with new elements whenever
         * drawSavedPolygon or movePoint redraws the entry. The marker is created once in
         * savePolygon and kept.
         */
        private Polygon polygon;
        private String id;
        private List<Line> lines;
        private List<Point> points;
        private Text textOverlay;
        private Marker marker;
        private List<MapPos> positions;
        /**
         * Parallel longitude and latitude lists in the order of positions, which is the form
         * MultiPolygonCheackUtil.PositionPnpoly takes.
         */
        private List<Double> xs = new ArrayList<>();
        private List<Double> ys = new ArrayList<>();
        private List<Text> texts;
        /**
         * Tested with intersects in clickMap against new segments and candidate outlines.
         */
        private com.vividsolutions.jts.geom.Polygon jtsPolygon;

        /**
         * Keeps the given lists by reference without copying them. savePolygon passes lists it has
         * just built, so the entry owns them.
         */
        public SavedPolygon(String id, Polygon polygon, List<Line> lines, List<Text> texts, List<Point> points, Text textOverlay, List<MapPos> positions, Marker marker) {
            this.id = id;
            this.polygon = polygon;
            this.lines = lines;
            this.texts = texts;
            this.points = points;
            this.textOverlay = textOverlay;
            this.positions = positions;
            this.marker = marker;
            for (MapPos pos : positions) {
                xs.add(pos.getX());
                ys.add(pos.getY());
            }
            this.jtsPolygon = PathPlanLayout.this.getWktPolygonByPos(positions);
        }

        public Text getTextOverlay3() {
            return textOverlay;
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

        public com.vividsolutions.jts.geom.Polygon getJtsPolygon() {
            return jtsPolygon;
        }
    }

    /**
     * Listener on polygonLayer that deletes a saved polygon when its delete marker is clicked,
     * taking its fill, area label, edges, labels and vertex markers off the map.
     */
    private class PolygonClickListener extends VectorElementEventListener {

        @Override
        public boolean onVectorElementClicked(VectorElementClickInfo clickInfo) {
            // Deletion is refused while a vertex is selected, and the click is then reported as
            // not handled.
            if (selectionMode != MODE_IDLE) {
                return false;
            }
            // Only the delete markers are tagged with an id, in savePolygon. A click on an element
            // whose id matches no saved entry falls through to return false.
            Variant idVariant = clickInfo.getVectorElement().getMetaDataElement("ID");
            String id = idVariant.getString();
            if (savedPolygons != null) {
                SavedPolygon savedPolygon = savedPolygons.get(id);
                if (savedPolygon != null) {
                    Marker marker = savedPolygon.getMarker();
                    polygonSource.remove(marker);
                    polygonSource.remove(savedPolygon.getPolygon());
                    polygonSource.remove(savedPolygon.getTextOverlay3());
                    List<Line> lines = savedPolygon.getLines();
                    List<Text> texts = savedPolygon.getTexts();
                    for (Line line : lines)
                        lineSource.remove(line);
                    for (Text text : texts)
                        lineSource.remove(text);
                    List<Point> points = savedPolygon.getPoints();
                    for (Point pp : points)
                        pointSource.remove(pp);
                    // Removing the map entry also stops clickMap from testing new vertices against
                    // this polygon.
                    savedPolygons.remove(id);
                    return true;
                }
            }
            return false;
        }
    }

    //点击地图后，是否包含在已经多边形了
    private boolean intersectFlag;
    //绘制后，多边型是否合法

    private boolean invalidFlag;

    // 每米对应的纬度差（度）
    public static double getMoveLat(double meter) {
        // Linear factor for the vertical nudge in movePoint: one metre gives about 8.98e-6 degrees
        // of latitude, independent of position.
        return meter * 8.983152841195214e-06;
    }

    /**
     * Longitude step for the given metres at latitude lat in degrees, widened by 1/cos(lat). For 1
     * m it gives about 8.98e-6 degrees at the equator and about 1.80e-5 degrees at 60°, where the
     * cosine is 0.5. Close to ±90° the result grows without bound.
     */
    public static double getMoveLng(double lat, double meter) {
        return 180.0 / (Math.cos(Math.toRadians(lat)) * 2.0037508342789244E07) * meter;
    }


    /**
     * Nudges the selected vertex one step in the direction given by moveType, keeping its height,
     * and redraws the polygon it belongs to. It needs a selection made in adjust mode; without one
     * it only shows a hint. In MODE_EDIT_CURRENT it edits pathPositions and rebuilds all current
     * edges. In MODE_EDIT_POLYGON it edits the saved entry's positions and caches. A move that
     * makes the outline self-intersect is undone by putting selectedPos back.
     */
    private void movePoint(int moveType) {
        if (selectedIndex != -1 && selectedPos != null && selectedPoint != null) {
            double x = selectedPos.getX();//经度
            double y = selectedPos.getY();//纬度
            double z = selectedPos.getZ();//高度
            switch (moveType) {
                case 1://上
                    y = selectedPos.getY() + getMoveLat(1);
                    break;
                case 2://下
                    y = selectedPos.getY() - getMoveLat(1);
                    break;
                case 3://左
                    x = selectedPos.getX() - getMoveLng(selectedPos.getY(), 1);
                    break;
                case 4://右
                    x = selectedPos.getX() + getMoveLng(selectedPos.getY(), 1);
                    break;
            }
            if (selectionMode == MODE_EDIT_CURRENT) {
                MapPos newPoint = new MapPos(x, y, z);
                // The position is swapped at the same index, by removing and then adding, so
                // vertex order and the edge order built from it stay the same.
                pathPositions.remove(selectedIndex);
                pathPositions.add(selectedIndex, newPoint);
                // selectedPos advances only after the test passes, so on rejection it still holds
                // the previous position for the restore below.
                if (MissionUtil.isNonIntersectingToEnd(pathPositions)) {
                    selectedPos = newPoint;
                } else {
                    ThreadUtil.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtil.showMsg(mContext, "绘制的多边形不合法");
                        }
                    });
                    pathPositions.remove(selectedIndex);
                    pathPositions.add(selectedIndex, selectedPos);
                    return;
                }

                // Old fill, label, edges and edge labels are removed one by one rather than by
                // clearing sources, which leaves the elements of saved polygons in place.
                if (currentPolygon != null) {
                    polygonSource.remove(currentPolygon);
                }
                if (currentText != null) {
                    polygonSource.remove(currentText);
                }
                if (lineList != null && lineList.size() > 0) {
                    for (Line line : lineList) {
                        lineSource.remove(line);
                    }
                }
                if (texts != null && texts.size() > 0) {
                    for (Text text : texts) {
                        lineSource.remove(text);
                    }
                }

                // The selected marker is replaced at the same index of points and keeps the
                // selected style, so repeated presses keep moving the same highlighted vertex.
                pointSource.remove(selectedPoint);
                points.remove(selectedIndex);
                MapPos pos84 = selectedPos;
                MapPos posOnMap = PubDef.getPosOnMapFrom84(projection, pos84);
                selectedPoint = new Point(posOnMap, selectedPointStyle);
                pointSource.add(selectedPoint);
                points.add(selectedIndex, selectedPoint);


                // lineList and texts are rebuilt from scratch: every consecutive edge, then the
                // closing edge from three vertices on. This restores the order that clickMap and
                // revoke rely on.
                if (pathPositions.size() >= 2) {
                    lineList.clear();
                    texts.clear();
                    for (int i = 0; i < pathPositions.size() - 1; i++) {
                        VectorElement line = MapUtil.getLine(projection, pathPositions.get(i), pathPositions.get(i + 1), lineStyle);
                        Text text = getText(pathPositions.get(i), pathPositions.get(i + 1));
                        int mapType = ((MainActivity) mContext).getMapType();
                        if (mapType == 3) {
                            line.attachTerrain(true);
                        } else {
                            line.attachTerrain(false);
                        }
                        lineList.add((Line) line);
                        texts.add(text);
                        lineSource.add(line);
                        lineSource.add(text);
                    }
                }

                if (pathPositions.size() >= 3) {
                    VectorElement line = MapUtil.getLine(projection, pathPositions.get(0), pathPositions.get(pathPositions.size() - 1), lineStyle);
                    Text text = getText(pathPositions.get(0), pathPositions.get(pathPositions.size() - 1));
                    int mapType = ((MainActivity) mContext).getMapType();
                    if (mapType == 3) {
                        line.attachTerrain(true);
                    } else {
                        line.attachTerrain(false);
                    }
                    lineList.add((Line) line);
                    texts.add(text);
                    lineSource.add(line);
                    lineSource.add(text);
                }

                if (pathPositions.size() >= 3) {
                    Polygon polygon = MapUtil.getPolygon(projection, pathPositions, polygonStyle);
                    this.currentPolygon = polygon;
                    if (polygon != null) {
                        polygonSource.add(polygon);
                    }
                    addTextOverlay();
                }

            } else if (selectionMode == MODE_EDIT_POLYGON) {
                MapPos newPoint = new MapPos(x, y, z);
                // positions is the entry's own list and is edited in place, so the change persists
                // in savedPolygons.
                SavedPolygon savedPolygon = savedPolygons.get(selectedPolygonId);
                if (savedPolygon != null) {
                    List<MapPos> pos = savedPolygon.getPositions();
                    pos.remove(selectedIndex);
                    pos.add(selectedIndex, newPoint);

                    //判断拓扑关系
                    if (!MissionUtil.isNonIntersectingToEnd(pos)) {
                        ThreadUtil.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtil.showMsg(mContext, "绘制的多边形不合法");
                            }
                        });
                        // Restores the previous position at the same index and leaves the map
                        // untouched.
                        pos.remove(selectedIndex);
                        pos.add(selectedIndex, selectedPos);
                        return;
                    }

                    polygonSource.remove(savedPolygon.getMarker());
                    polygonSource.remove(savedPolygon.getPolygon());
                    polygonSource.remove(savedPolygon.getTextOverlay3());
                    List<Line> lines = savedPolygon.getLines();
                    for (Line line : lines)
                        lineSource.remove(line);
                    for (Text text : savedPolygon.getTexts())
                        lineSource.remove(text);
                    selectedPos = newPoint;
                    // xs, ys and jtsPolygon are recomputed from the moved positions, so later
                    // clickMap tests see the new vertex.
                    savedPolygon.xs.clear();
                    savedPolygon.ys.clear();
                    for (MapPos p : pos) {
                        savedPolygon.xs.add(p.getX());
                        savedPolygon.ys.add(p.getY());
                    }
                    savedPolygon.jtsPolygon = getWktPolygonByPos(pos);
                    pointSource.remove(selectedPoint);
                    savedPolygon.getPoints().remove(selectedIndex);
                    MapPos pos84 = selectedPos;
                    MapPos posOnMap = PubDef.getPosOnMapFrom84(projection, pos84);
                    selectedPoint = new Point(posOnMap, selectedPointStyle);
                    pointSource.add(selectedPoint);
                    savedPolygon.getPoints().add(selectedIndex, selectedPoint);
                    // A new fill and area label replace the old ones, and the existing delete
                    // marker is added back at the position it was given in savePolygon.
                    Polygon polygon = MapUtil.getPolygon(projection, savedPolygon.getPositions(), polygonStyle);
                    savedPolygon.polygon = polygon;
                    Text textOverlay = getTextOverlay(savedPolygon.getPositions());
                    savedPolygon.textOverlay = textOverlay;
                    polygonSource.add(savedPolygon.getPolygon());
                    polygonSource.add(savedPolygon.getTextOverlay3());
                    polygonSource.add(savedPolygon.getMarker());
                    List<Line> tempPosList = new ArrayList<>();
                    List<Text> tempTexts = new ArrayList<>();
                    // As in drawSavedPolygon, edges and labels are rebuilt for consecutive
                    // positions and then added to lineSource.
                    if (savedPolygon.getPositions().size() >= 2) {
                        for (int i = 0; i < savedPolygon.getPositions().size() - 1; i++) {
                            VectorElement line = MapUtil.getLine(projection, savedPolygon.getPositions().get(i), savedPolygon.getPositions().get(i + 1), lineStyle);
                            int mapType = ((MainActivity) mContext).getMapType();
                            if (mapType == 3) {
                                line.attachTerrain(true);
                            } else {
                                line.attachTerrain(false);
                            }
                            tempPosList.add((Line) line);
                            tempTexts.add(getText(savedPolygon.getPositions().get(i), savedPolygon.getPositions().get(i + 1)));
                        }
                    }
                    savedPolygon.lines = tempPosList;
                    savedPolygon.texts = tempTexts;

                    for (Line line : savedPolygon.getLines()) {
                        lineSource.add(line);
                    }
                    for (Text text : savedPolygon.getTexts()) {
                        lineSource.add(text);
                    }
                }


            }
        } else {
            // Reached when no vertex has been selected, including outside adjust mode.
            ThreadUtil.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ToastUtil.showMsgInCenterLong(mContext, "选中勾绘点进行调整");
                }
            });
        }
    }

    /**
     * Wires every control that initUI binds. It must run after those fields are assigned, which
     * initUI does before calling it.
     */
    private void initClick() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                backBtnClick();
            }
        });
        layerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPopLayer(v);
            }
        });

        revokeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Adjust mode is tracked by the selected state of adjustButton, which the revoke,
                // send and save handlers all check before changing the outline.
                if (adjustButton.isSelected()) {
                    ToastUtil.showMsgInCenterShort(mContext, "请先退出调整模式");
                    return;
                }
                revoke();
            }
        });
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clear();
            }
        });
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Step 1 checks the outline in pathPositions and moves to step 2, where map taps
                // set the start point. Step 2 starts planRoute, which itself advances stepIndex to
                // 3 on success. In step 3 refreshStepView hides this button.
                if (stepIndex == 1) {
                    if (adjustButton.isSelected()) {
                        ToastUtil.showMsgInCenterShort(mContext, "请先退出调整模式");
                        return;
                    }
                    if (pathPositions.size() < 3) {
                        ToastUtil.showMsg(mContext, "绘制多边形至少需要三个点");
                        return;
                    }

                    if (!MissionUtil.isNonIntersectingFromStart(pathPositions)) {
                        ToastUtil.showMsg(mContext, "绘制的多边形不合法");
                        return;
                    }
                    stepIndex++;

                    refreshStepView();
                } else if (stepIndex == 2) {
                    planRoute();
                }
            }
        });

        adjustButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!adjustButton.isSelected()) {
                    // Adjust mode opens only when something is drawn: a non-empty outline in
                    // progress or at least one saved polygon.
                    if ((savedPolygons == null || savedPolygons.size() == 0) && pathPositions.size() == 0) {
                        ToastUtil.showMsgInCenterLong(mContext, "勾绘地块后可进行调整！");
                        return;
                    }
                    adjustButton.setSelected(true);
                    moveLayout.setVisibility(View.VISIBLE);
                    adjustButton.setVisibility(View.GONE);
                    layerButton.setVisibility(View.GONE);

                    // While adjust mode is on, clicks on the point layer select vertices. A click
                    // first gives the previously selected marker its normal or last-point style
                    // again and resets selectionMode to MODE_IDLE. It then looks for the clicked
                    // position in pathPositions and, if not found there, in the saved polygons.
                    pointLayer.setVectorElementEventListener(new VectorElementEventListener() {

                        @Override
                        public boolean onVectorElementClicked(VectorElementClickInfo clickInfo) {
                            VectorElement element = clickInfo.getVectorElement();
                            Geometry geom = element.getGeometry();
                            // The clicked marker's centre is converted back to longitude/latitude
                            // and matched by comparing MapPos.toString() values. A vertex is
                            // selected only if this round trip through the projection gives the
                            // same string as the stored position.
                            MapPos pos84 = PubDef.getPos84FromPosOnMap(projection, geom.getCenterPos());
                            if (selectionMode == MODE_EDIT_CURRENT) {
                                if (selectedIndex != -1) {
                                    MapPos pos = PubDef.getPosOnMapFrom84(projection, selectedPos);
                                    Point point = null;
                                    if (points.size() > 0 && selectedIndex == points.size() - 1) {
                                        point = new Point(pos, lastPointStyle);
                                    } else {
                                        point = new Point(pos, normalPointStyle);
                                    }
                                    pointSource.remove(selectedPoint);
                                    points.remove(selectedIndex);
                                    pointSource.add(point);
                                    points.add(selectedIndex, point);
                                }
                            } else if (selectionMode == MODE_EDIT_POLYGON) {
                                if (savedPolygons != null && savedPolygons.size() > 0) {
                                    SavedPolygon saved1 = savedPolygons.get(selectedPolygonId);
                                    if (selectedIndex != -1) {
                                        MapPos pos = PubDef.getPosOnMapFrom84(projection, selectedPos);
                                        Point point = null;
                                        if (saved1.getPoints().size() > 0 && selectedIndex == saved1.getPoints().size() - 1) {
                                            point = new Point(pos, lastPointStyle);
                                        } else {
                                            point = new Point(pos, normalPointStyle);
                                        }
                                        pointSource.remove(selectedPoint);
                                        saved1.getPoints().remove(selectedIndex);
                                        pointSource.add(point);
                                        saved1.getPoints().add(selectedIndex, point);
                                    }
                                }
                            }

                            selectionMode = MODE_IDLE;
                            // The first match in the outline in progress sets MODE_EDIT_CURRENT
                            // and replaces that marker with a selected-style one at the same
                            // index.
                            for (int i = 0; i < pathPositions.size(); i++) {
                                String pos1String = pos84.toString();
                                String pos2String = pathPositions.get(i).toString();
                                if (pos1String.equals(pos2String)) {
                                    selectionMode = MODE_EDIT_CURRENT;
                                    selectedIndex = i;
                                    selectedPos = pathPositions.get(selectedIndex);
                                    MapPos pos = PubDef.getPosOnMapFrom84(projection, selectedPos);
                                    selectedPoint = new Point(pos, selectedPointStyle);
                                    pointSource.remove(element);
                                    points.remove(selectedIndex);
                                    pointSource.add(selectedPoint);
                                    points.add(selectedIndex, selectedPoint);
                                    break;
                                }
                            }
                            //未在当前多边形上选中点时，再查找已保存的多边形
                            if ((selectionMode != MODE_EDIT_CURRENT || selectedPoint == null)
                                    && savedPolygons != null && savedPolygons.size() != 0) {
                                // Searched when the outline in progress gave no match. A hit
                                // records the polygon id and index, sets MODE_EDIT_POLYGON and
                                // swaps in the selected marker inside that entry's point list.
                                for (String id : savedPolygons.keySet()) {
                                    SavedPolygon saved = savedPolygons.get(id);
                                    List<MapPos> posList2 = saved.getPositions();
                                    for (int i = 0; i < posList2.size(); i++) {
                                        String pos1String = pos84.toString();
                                        String pos2String = posList2.get(i).toString();
                                        if (pos1String.equals(pos2String)) {
                                            selectionMode = MODE_EDIT_POLYGON;
                                            selectedPolygonId = id;
                                            selectedIndex = i;
                                            selectedPos = posList2.get(selectedIndex);
                                            MapPos pos = PubDef.getPosOnMapFrom84(projection, selectedPos);
                                            selectedPoint = new Point(pos, selectedPointStyle);
                                            pointSource.remove(element);
                                            saved.getPoints().remove(selectedIndex);
                                            pointSource.add(selectedPoint);
                                            saved.getPoints().add(selectedIndex, selectedPoint);
                                            break;
                                        }
                                    }
                                }
                            }
                            return super.onVectorElementClicked(clickInfo);
                        }

                    });

                    // The tap listener has an empty body, so map taps add no vertex while adjust
                    // mode is on.
                    mapClickHandler.setListener(new TapDetector.TapListener() {
                        @Override
                        public void onTap(MapPos tapPos) {


                        }
                    });

                }
            }
        });

        // Returning true consumes touches on the nudge panel.
        moveLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        moveCloseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaving adjust mode gives the selected vertex its normal or last-point style,
                // clears the selection and returns to MODE_IDLE. It then reinstalls a pass-through
                // point-layer listener and the same step-dependent tap listener as initLayer, so
                // drawing or start-point picking resumes.
                adjustButton.setSelected(false);
                moveLayout.setVisibility(View.GONE);
                adjustButton.setVisibility(View.VISIBLE);
                layerButton.setVisibility(View.VISIBLE);
                if (selectionMode == MODE_EDIT_CURRENT) {
                    if (selectedIndex != -1) {
                        MapPos pos = PubDef.getPosOnMapFrom84(projection, selectedPos);
                        Point point = null;
                        if (points.size() > 0 && selectedIndex == points.size() - 1) {
                            point = new Point(pos, lastPointStyle);
                        } else {
                            point = new Point(pos, normalPointStyle);
                        }
                        pointSource.remove(selectedPoint);
                        points.remove(selectedIndex);
                        pointSource.add(point);
                        points.add(selectedIndex, point);
                        selectedIndex = -1;
                        selectedPos = null;
                        selectedPoint = null;
                        selectionMode = MODE_IDLE;
                    }
                } else if (selectionMode == MODE_EDIT_POLYGON) {
                    if (selectedIndex != -1) {
                        SavedPolygon saved1 = savedPolygons.get(selectedPolygonId);
                        List<Point> points = saved1.getPoints();
                        MapPos pos = PubDef.getPosOnMapFrom84(projection, selectedPos);
                        Point point = null;
                        if (points.size() > 0 && selectedIndex == points.size() - 1) {
                            point = new Point(pos, lastPointStyle);
                        } else {
                            point = new Point(pos, normalPointStyle);
                        }
                        pointSource.remove(selectedPoint);
                        pointSource.add(point);
                        points.remove(selectedIndex);
                        points.add(selectedIndex, point);
                        selectedIndex = -1;
                        selectedPos = null;
                        selectedPoint = null;
                        selectionMode = MODE_IDLE;
                    }
                }
                //恢复点图层的默认点击事件
                pointLayer.setVectorElementEventListener(new VectorElementEventListener() {
                    @Override
                    public boolean onVectorElementClicked(VectorElementClickInfo clickInfo) {
                        return super.onVectorElementClicked(clickInfo);
                    }
                });

                mapClickHandler.setListener(new TapDetector.TapListener() {
                    @Override
                    public void onTap(MapPos tapPos) {
                        if (stepIndex == 1) {
                            clickMap(tapPos);
                        } else if (stepIndex == 2) {
                            startSource.clear();
                            MapPos gltextPos = PubDef.getPosOnMapFrom84(projection, tapPos);
                            Marker start_marker = new Marker(gltextPos, startMarkerStyle);
                            startSource.add(start_marker);
                            ThreadUtil.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    startGeoPoint = PubDef.MapPos84ToGeoPoint(tapPos);
                                    startText.setText("经度：" + (startGeoPoint.mLon * 1.0f / 1000000) + "\n" + "纬度：" + (startGeoPoint.mLat * 1.0f / 1000000));
                                }
                            });
                        }
                    }
                });


            }
        });

        // Moves once on ACTION_DOWN and again on each ACTION_MOVE that arrives more than 500 ms
        // after the press began: a MOVE at 300 ms is ignored, one at 650 ms nudges. Returning true
        // keeps the rest of the gesture coming to this listener. The selected state shows the
        // pressed look and is cleared on UP or CANCEL.
        moveTopButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                long downTime = event.getDownTime();
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        movePoint(1);
                        long eventTime = event.getEventTime();
                        if (!moveTopButton.isSelected()) {
                            moveTopButton.setSelected(true);
                        }
                        break;
                    case MotionEvent.ACTION_MOVE:
                        long durationinner = event.getEventTime() - downTime;
                        if (durationinner > 500) {//长按
                            movePoint(1);
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        moveTopButton.setSelected(false);
                        break;
                }
                return true;
            }
        });

        // Same press-and-hold handling as the top button, with direction 2.
        moveBottomButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                long downTime = event.getDownTime();
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        movePoint(2);
                        long eventTime = event.getEventTime();
                        if (!moveBottomButton.isSelected()) {
                            moveBottomButton.setSelected(true);
                        }
                        break;
                    case MotionEvent.ACTION_MOVE:
                        long durationinner = event.getEventTime() - downTime;
                        if (durationinner > 500) {//长按
                            movePoint(2);
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        moveBottomButton.setSelected(false);
                        break;
                }
                return true;
            }
        });

        // Same press-and-hold handling as the top button, with direction 3.
        moveLeftButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                long downTime = event.getDownTime();
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        movePoint(3);
                        long eventTime = event.getEventTime();
                        if (!moveLeftButton.isSelected()) {
                            moveLeftButton.setSelected(true);
                        }
                        break;
                    case MotionEvent.ACTION_MOVE:
                        long durationinner = event.getEventTime() - downTime;
                        if (durationinner > 500) {//长按
                            movePoint(3);
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        moveLeftButton.setSelected(false);
                        break;
                }
                return true;
            }
        });

        // Same press-and-hold handling as the top button, with direction 4.
        moveRightButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                long downTime = event.getDownTime();
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        movePoint(4);
                        long eventTime = event.getEventTime();
                        if (!moveRightButton.isSelected()) {
                            moveRightButton.setSelected(true);
                        }
                        break;
                    case MotionEvent.ACTION_MOVE:
                        long durationinner = event.getEventTime() - downTime;
                        if (durationinner > 500) {//长按
                            movePoint(4);
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        moveRightButton.setSelected(false);
                        break;
                }
                return true;
            }
        });

        //保存多边形
        multiPolygonButton.setOnClickListener(new View.OnClickListener() {
            // Saving needs adjust mode off and mapState 2. When nothing has been saved yet, an
            // empty outline gets its own hint; otherwise checkIsPolygon reports too few points or
            // an invalid outline before savePolygon runs.
            @Override
            public void onClick(View v) {
                if (adjustButton.isSelected()) {
                    ToastUtil.showMsgInCenterShort(mContext, "请先退出调整模式");
                    return;
                }
                //通过mapState判断当前是否能勾绘多边形
                if (mapState != 2) {
                    return;
                }
                if (savedPolygons == null || savedPolygons.size() == 0) {
                    if (CollectionUtil.isEmpty(pathPositions)) {
                        ToastUtil.showMsgInCenterShort(mContext, "请先勾绘地块");
                        return;
                    }
                }
                if (!checkIsPolygon()) {
                    return;
                }
                savePolygon();
            }
        });

        autoAddButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (locationOverlay == null) {
                    locationOverlay = mApp.getMyLocationOverlay();
                }
                if (locationOverlay != null) {
                    // LocationStateUpdater.updateLocationState writes its verdict into locState.
                    // Values 3 and 1 stop with the toasts shown, and any other value goes on to
                    // use the overlay's current point.
                    AtomicInteger locState = new AtomicInteger();
                    LocationStateUpdater.updateLocationState(locationOverlay,
                            Common.IS_LOCATE_BY_CELL, mApp.getGaodeLocation(), 60000L,
                            mApp.getGaodedLocationTime(), 200, locState);
                    if (locState.get() == 3) {
                        ToastUtil.showMsg(mContext, "暂未定位到您的位置");
                        return;
                    } else if (locState.get() == 1) {
                        ToastUtil.showMsg(mContext, "未获取到最新位置，请在开阔处重新定位！");
                        return;
                    } else {
                        GeoPoint gpsPoint = locationOverlay.getCurrentPoint();
                        // A missing fix, or one with a zero latitude or longitude, is ignored
                        // without a message.
                        if (gpsPoint == null || gpsPoint.getLatitudeE6() == 0 || gpsPoint.getLongitudeE6() == 0) {
                            return;
                        }
                        // When mApp.is_gcj02 is set, the fix is converted to GCJ-02 before it
                        // becomes a vertex.
                        if (mApp.is_gcj02) {
                            gpsPoint = GCJ02Util.gps84ToGcj02Geo(gpsPoint);
                        }
                        // The fix goes through clickMap with all of its checks. When an outline
                        // exists, it is added only if Spatialcalculate.toMetersMapPos puts it more
                        // than 0.5 m from the last vertex, so repeated presses at one spot add
                        // nothing. The first vertex is added without that test. The map is then
                        // centred on the fix.
                        if (pathPositions != null && pathPositions.size() != 0) {
                            float distance = Spatialcalculate.toMetersMapPos(pathPositions.get(pathPositions.size() - 1), PubDef.GeoPointToMapPos84(gpsPoint));
                            if (distance > 0.5) {
                                clickMap(PubDef.GeoPointToMapPos84(gpsPoint));
                                mapView.setFocusPos(PubDef.getPosOnMapFromGeoPoint(projection, gpsPoint), 0.5f);
                            }
                        } else {
                            clickMap(PubDef.GeoPointToMapPos84(gpsPoint));
                            mapView.setFocusPos(PubDef.getPosOnMapFromGeoPoint(projection, gpsPoint), 0.5f);
                        }

                    }
                }

            }
        });
    }

    /**
     * Builds every style used for drawing. Normal and last vertices are size-10 dots that differ
     * only in colour, the selected vertex is a size-30 bitmap, and the area text uses a larger
     * font than the distance labels built in getText. The start, way-point and route styles are
     * used in steps 2 and 3.
     */
    private void initGeometryStyle() {
        PointStyleBuilder pointStyle = new PointStyleBuilder();
        pointStyle.setColor(new Color(0xFFBD2828));
        pointStyle.setSize(10);
        this.normalPointStyle = pointStyle.buildStyle();

        PointStyleBuilder pointStyle2 = new PointStyleBuilder();
        pointStyle2.setBitmap(PubDef.resIdToGwBitmap(mContext, R.drawable.point_selected));
        pointStyle2.setSize(30);
        this.selectedPointStyle = pointStyle2.buildStyle();

        PointStyleBuilder pointStyle3 = new PointStyleBuilder();
        pointStyle3.setColor(new Color(0xFF1AFA29));
        pointStyle3.setSize(10);
        this.lastPointStyle = pointStyle3.buildStyle();

        LineStyleBuilder lineBuilder = new LineStyleBuilder();
        lineBuilder.setWidth(2);
        lineBuilder.setColor(new Color(0xff0000ff));
        lineStyle = lineBuilder.buildStyle();

        PolygonStyleBuilder polygonBuilder = new PolygonStyleBuilder();
        polygonBuilder.setColor(new Color(0x660066CC));
        polygonStyle = polygonBuilder.buildStyle();

        TextStyleBuilder styleBuilder = new TextStyleBuilder();
        styleBuilder.setFontSize(DensityUtil.dip2px(mContext, 6));
        styleBuilder.setStrokeWidth(DensityUtil.dip2px(mContext, 0.1f));
        styleBuilder.setStrokeColor(new Color(0xffff0000));
        styleBuilder.setColor(new Color(0xffff0000));
        styleBuilder.setHideIfOverlapped(false);
        this.textStyle = styleBuilder.buildStyle();

        //start marker style:
        MarkerStyleBuilder markerStyleBuilder = new MarkerStyleBuilder();
        markerStyleBuilder.setBitmap(PubDef.resIdToGwBitmap(mContext, R.drawable.icon_start_point));
        markerStyleBuilder.setAnchorPointY(-0.9f);
        markerStyleBuilder.setSize(30);
        this.startMarkerStyle = markerStyleBuilder.buildStyle();

        //way point marker style:
        MarkerStyleBuilder wayMarkerStyleBuilder = new MarkerStyleBuilder();
        wayMarkerStyleBuilder.setBitmap(PubDef.resIdToGwBitmap(mContext, R.drawable.icon_way_point));
        wayMarkerStyleBuilder.setAnchorPointY(-0.67f);
        wayMarkerStyleBuilder.setSize(20);
        this.wayMarkerStyle = wayMarkerStyleBuilder.buildStyle();

        //line style:
        LineStyleBuilder routeLineBuilder = new LineStyleBuilder();
        routeLineBuilder.setWidth(4);
        routeLineBuilder.setColor(new Color(0xff00ff00));
        this.routeLineStyle = routeLineBuilder.buildStyle();
    }


    /**
     * Creates the six local sources with KD-tree indexes in the base projection, wraps each in a
     * VectorLayer and adds them to the MapView. It then creates the working lists and installs the
     * tap handling. Each call makes fresh sources and layers and stores them in these fields.
     */
    private void initLayer() {
        pointSource = new LocalVectorDataSource(projection, LocalSpatialIndexType.LOCAL_SPATIAL_INDEX_TYPE_KDTREE);
        lineSource = new LocalVectorDataSource(projection, LocalSpatialIndexType.LOCAL_SPATIAL_INDEX_TYPE_KDTREE);
        polygonSource = new LocalVectorDataSource(projection, LocalSpatialIndexType.LOCAL_SPATIAL_INDEX_TYPE_KDTREE);
        pointLayer = new VectorLayer(pointSource);
        lineLayer = new VectorLayer(lineSource);
        polygonLayer = new VectorLayer(polygonSource);
        ((MainActivity) mContext).getMapView().getLayers().add(lineLayer);
        ((MainActivity) mContext).getMapView().getLayers().add(polygonLayer);
        ((MainActivity) mContext).getMapView().getLayers().add(pointLayer);

        // 启航点和规划路线
        startSource = new LocalVectorDataSource(projection, LocalSpatialIndexType.LOCAL_SPATIAL_INDEX_TYPE_KDTREE);
        wayPointSource = new LocalVectorDataSource(projection, LocalSpatialIndexType.LOCAL_SPATIAL_INDEX_TYPE_KDTREE);
        routeSource = new LocalVectorDataSource(projection, LocalSpatialIndexType.LOCAL_SPATIAL_INDEX_TYPE_KDTREE);
        startLayer = new VectorLayer(startSource);
        wayPointLayer = new VectorLayer(wayPointSource);
        routeLayer = new VectorLayer(routeSource);
        ((MainActivity) mContext).getMapView().getLayers().add(routeLayer);
        ((MainActivity) mContext).getMapView().getLayers().add(startLayer);
        ((MainActivity) mContext).getMapView().getLayers().add(wayPointLayer);

        // 点击删除按钮移除已保存的多边形
        polygonLayer.setVectorElementEventListener(new PolygonClickListener());

        // The working lists are created here rather than in the constructor, so clickMap, revoke
        // and the buttons need startPlanning to have run.
        pathPositions = new ArrayList<>();
        points = new ArrayList<>();
        lineList = new ArrayList<>();
        texts = new ArrayList<>();

        // Receives taps from the MapView listener below. Step 1 taps add outline vertices, and
        // step 2 taps replace the single start marker and set startGeoPoint for planRoute. The
        // coordinate text is set on the UI thread, and mLon and mLat are divided by 1,000,000 for
        // display, so 103500000 shows as 103.5.
        mapClickHandler = new TapDetector();
        mapClickHandler.setClickEnabled(true);
        mapClickHandler.setListener(new TapDetector.TapListener() {

            @Override
            public void onTap(MapPos tapPos) {
                if (stepIndex == 1) {
                    clickMap(tapPos);
                } else if (stepIndex == 2) {
                    startSource.clear();
                    MapPos gltextPos = PubDef.getPosOnMapFrom84(projection, tapPos);
                    Marker start_marker = new Marker(gltextPos, startMarkerStyle);
                    startSource.add(start_marker);
                    ThreadUtil.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            startGeoPoint = PubDef.MapPos84ToGeoPoint(tapPos);
                            startText.setText("经度：" + (startGeoPoint.mLon * 1.0f / 1000000) + "\n" + "纬度：" + (startGeoPoint.mLat * 1.0f / 1000000));
                        }
                    });
                }
            }
        });

        ((MainActivity) mContext).getMapView().setMapEventListener(new MapEventListener() {
            // Handles only single clicks. The first one while mapState is 1 switches to drawing
            // (mapState 2), clears the selection and shows the operation panel, with the view
            // changes posted to the main looper so they run on the UI thread. The click is then
            // converted to longitude/latitude and offered to mapClickHandler. When onTap returns
            // true, the superclass handler is skipped.
            @Override
            public void onMapClicked(MapClickInfo mapClickInfo) {
                if (mapClickHandler != null && mapClickInfo.getClickType() == ClickType.CLICK_TYPE_SINGLE) {

                    if (mapState == 1) {//首次点击地图时显示操作布局，并进入勾绘状态
                        mapState = 2;
                        selectedIndex = -1;
                        selectedPoint = null;
                        selectedPos = null;
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                operateLayout.setVisibility(View.VISIBLE);
                                adjustButton.setVisibility(View.VISIBLE);
                                pointCenterIcon.setVisibility(View.GONE);
                                adjustButton.setVisibility(View.VISIBLE);
                                adjustButton.setSelected(false);
                            }
                        });
                    }
                    //转成wgs84坐标系后计算
                    MapPos tapPos = PubDef.getPos84FromPosOnMap(projection, mapClickInfo.getClickPos());

                    if (mapClickHandler.onTap(tapPos)) {
                        return;
                    }
                }
                super.onMapClicked(mapClickInfo);
            }
        });

    }

    /**
     * Highlights the entry that matches MainActivity.getMapType (2, 1, 4, 6 or 7; any other value
     * leaves all entries unselected). Each entry is wired to switch the base map and dismiss the
     * popup. Picking a map other than the highlighted one calls clear() first, discarding the
     * outline and every saved polygon; picking the highlighted one again keeps them.
     */
    private void initLayerSwitch(final PopupWindow win, View contentView) {
        final RelativeLayout vectorSwitch = (RelativeLayout) contentView.findViewById(R.id.layerSwitch_vector);
        final RelativeLayout imageSwitch = (RelativeLayout) contentView.findViewById(R.id.layerSwitch_image);
        final RelativeLayout offlineSwitch = (RelativeLayout) contentView.findViewById(R.id.layerSwitch_offline_image);
        final RelativeLayout googleSwitch = (RelativeLayout) contentView.findViewById(R.id.layerSwitch_google);
        final RelativeLayout streetSwitch = (RelativeLayout) contentView.findViewById(R.id.layerSwitch_google_street);
        ImageView showWpSwitch = (ImageView) contentView.findViewById(R.id.user_showwp_switch);

        int mapType = ((MainActivity) mContext).getMapType();
        if (mapType == 2) {
            vectorSwitch.setSelected(true);
            imageSwitch.setSelected(false);
            offlineSwitch.setSelected(false);
            googleSwitch.setSelected(false);
            streetSwitch.setSelected(false);
        } else if (mapType == 1) {
            vectorSwitch.setSelected(false);
            imageSwitch.setSelected(true);
            offlineSwitch.setSelected(false);
            googleSwitch.setSelected(false);
            streetSwitch.setSelected(false);
        } else if (mapType == 4) {
            vectorSwitch.setSelected(false);
            imageSwitch.setSelected(false);
            offlineSwitch.setSelected(true);
            googleSwitch.setSelected(false);
            streetSwitch.setSelected(false);
        } else if (mapType == 6) {
            vectorSwitch.setSelected(false);
            imageSwitch.setSelected(false);
            offlineSwitch.setSelected(false);
            googleSwitch.setSelected(true);
            streetSwitch.setSelected(false);
        } else if (mapType == 7) {
            vectorSwitch.setSelected(false);
            imageSwitch.setSelected(false);
            offlineSwitch.setSelected(false);
            googleSwitch.setSelected(false);
            streetSwitch.setSelected(true);
        }

        vectorSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!vectorSwitch.isSelected()) {
                    clear();
                }
                vectorSwitch.setSelected(true);
                imageSwitch.setSelected(false);
                offlineSwitch.setSelected(false);
                googleSwitch.setSelected(false);
                streetSwitch.setSelected(false);

                ((MainActivity) mContext).switchToVecMap();
                win.dismiss();
            }
        });

        imageSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!imageSwitch.isSelected()) {
                    clear();
                }
                vectorSwitch.setSelected(false);
                imageSwitch.setSelected(true);
                offlineSwitch.setSelected(false);
                googleSwitch.setSelected(false);
                streetSwitch.setSelected(false);

                ((MainActivity) mContext).showOnlineMap();
                win.dismiss();
            }
        });

        offlineSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!offlineSwitch.isSelected()) {
                    clear();
                }
                vectorSwitch.setSelected(false);
                imageSwitch.setSelected(false);
                offlineSwitch.setSelected(true);
                googleSwitch.setSelected(false);
                streetSwitch.setSelected(false);

                ((MainActivity) mContext).switchToOfflineTdtMap();
                win.dismiss();
            }
        });

        googleSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!googleSwitch.isSelected()) {
                    clear();
                }
                vectorSwitch.setSelected(false);
                imageSwitch.setSelected(false);
                offlineSwitch.setSelected(false);
                googleSwitch.setSelected(true);
                streetSwitch.setSelected(false);

                ((MainActivity) mContext).showGoogleMapImage();
                win.dismiss();
            }
        });

        streetSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!streetSwitch.isSelected()) {
                    clear();
                }
                vectorSwitch.setSelected(false);
                imageSwitch.setSelected(false);
                offlineSwitch.setSelected(false);
                googleSwitch.setSelected(false);
                streetSwitch.setSelected(true);
                ((MainActivity) mContext).showGoogleMapStreet();
                win.dismiss();
            }
        });
    }

    /**
     * Inflates path_plan_layout and binds the controls. addLayout calls it only while layoutRoot
     * is null. It shows the video tip when the stored user flag is_video_tip is true, which is
     * also the default when nothing has been stored.
     */
    private void initUI() {
        layoutRoot = (ViewGroup) mInflater.inflate(R.layout.path_plan_layout, null);
        titleView = (TextView) layoutRoot.findViewById(R.id.title_tv);
        backButton = layoutRoot.findViewById(R.id.title_back);

        startIcon = (ImageView) layoutRoot.findViewById(R.id.iv_start_point);
        startLayout = layoutRoot.findViewById(R.id.path_plan_start_point);
        startText = (TextView) layoutRoot.findViewById(R.id.path_plan_start_point_tv);
        startCloseIcon = (ImageView) layoutRoot.findViewById(R.id.path_plan_start_point_close_iv);

        layerButton = (ImageView) layoutRoot.findViewById(R.id.path_plan_iv_layer);
        adjustButton = (ImageView) layoutRoot.findViewById(R.id.iv_adjust_point);

        moveLayout = layoutRoot.findViewById(R.id.ly_view_move);
        moveCloseButton = (ImageView) layoutRoot.findViewById(R.id.iv_move_close);
        moveTopButton = (ImageView) layoutRoot.findViewById(R.id.iv_move_top);
        moveBottomButton = (ImageView) layoutRoot.findViewById(R.id.iv_move_bottom);
        moveLeftButton = (ImageView) layoutRoot.findViewById(R.id.iv_move_left);
        moveRightButton = (ImageView) layoutRoot.findViewById(R.id.iv_move_right);

        operateLayout = layoutRoot.findViewById(R.id.path_plan_operate);
        autoAddButton = (ImageView) layoutRoot.findViewById(R.id.path_plan_iv_auto_add_point);
        revokeButton = (ImageView) layoutRoot.findViewById(R.id.path_plan_iv_revoke);
        clearButton = (ImageView) layoutRoot.findViewById(R.id.path_plan_iv_clear);
        switchPointButton = (ImageView) layoutRoot.findViewById(R.id.path_plan_switch_point_iv);
        pointCenterIcon = (ImageView) layoutRoot.findViewById(R.id.path_plan_point_center_iv);
        sendButton = (Button) layoutRoot.findViewById(R.id.path_plan_btn_send);

        titleView.setText(mContext.getResources().getString(R.string.path_plan_title_str));

        multiPolygonButton = (ImageView) layoutRoot.findViewById(R.id.path_plan_iv_multipolygon);
        // initClick dereferences the fields bound above, and refreshStepView needs the start and
        // send views, so both run only after binding.
        initClick();

        refreshStepView();

        boolean isShowVideo = (Boolean) SharedPrefrencesUtil.getData(mContext, "user", "is_video_tip", Boolean.TRUE);
        if (isShowVideo) {
            showVideoTipsPopView(layoutRoot);
        }

    }

    /**
     * Shows a progress dialog and, on a worker thread, asks the survey logic for route points
     * inside the outline in pathPositions; saved polygons are not sent. taskId comes from
     * startPlanning. Every failure path dismisses the dialog and shows a toast on the UI thread.
     * On success it adds the way-point markers and the route line and moves to step 3.
     */
    private void planRoute() {
        // The dialog is created once and reused by later planning runs.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(mContext);
            Common.SetProgressDialog(progressDialog, 0);
        }
        progressDialog.setTitle("请稍后...");
        progressDialog.show();
        ThreadUtil.runOnSubThreadC(new Runnable() {
            @Override
            public void run() {
                final String polygon_wkt = PubDef.getPolygonWktFromMapPos84(pathPositions);
                List<GeoPoint> routePoints = new ArrayList<>();
                // getPointsInPolygon fills routePoints and writes its error text into errorBuffer.
                // A false result shows that text.
                boolean result = mApp.getSurveyLogic().getPointsInPolygon(taskId, polygon_wkt, routePoints, errorBuffer);
                if (!result) {
                    ThreadUtil.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progressDialog.dismiss();
                            ToastUtil.showMsg(mContext, "获取路径点失败：" + String.valueOf(errorBuffer));
                        }
                    });
                    return;
                }
                if (CollectionUtil.isEmpty(routePoints)) {
                    ThreadUtil.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progressDialog.dismiss();
                            ToastUtil.showMsg(mContext, "途经点为空");
                        }
                    });
                    return;
                } else {
                    // Without a tapped start point, the overlay's current location is used. If
                    // that is also null, planning stops with a toast.
                    if (startGeoPoint == null) {
                        if (locationOverlay == null) {
                            locationOverlay = mApp.getMyLocationOverlay();
                        }
                        startGeoPoint = locationOverlay.getCurrentPoint();
                        if (startGeoPoint == null) {
                            ThreadUtil.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    progressDialog.dismiss();
                                    ToastUtil.showMsg(mContext, "起始点为空");
                                }
                            });
                            return;
                        }
                    }

                    // One way-point marker per returned point, then the route line from
                    // RouteLineUtil.buildRouteLine, added only when it is non-null. These
                    // additions run on the worker thread.
                    for (GeoPoint gp : routePoints) {
                        Marker wpMarker = new Marker(PubDef.getPosOnMapFromGeoPoint(projection, gp), wayMarkerStyle);
                        wayPointSource.add(wpMarker);
                    }
                    Line line = RouteLineUtil.buildRouteLine(startGeoPoint, routePoints, projection, routeLineStyle);
                    if (line != null) {
                        routeSource.add(line);
                    }

                    // stepIndex becomes 3 on the worker thread, and refreshStepView then hides the
                    // send, adjust and revoke controls on the UI thread.
                    stepIndex++;
                    ThreadUtil.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progressDialog.dismiss();
                            refreshStepView();
                        }
                    });
                }
            }
        });
    }

    /**
     * Maps stepIndex to visible controls. Step 1 shows the confirm-range button, adjust and
     * revoke. Step 2 shows the start icon and coordinates and relabels the button for route
     * planning while hiding adjust and revoke. Any other value, such as 3 after planRoute, also
     * hides the button.
     */
    private void refreshStepView() {
        if (stepIndex == 1) {
            startIcon.setVisibility(View.GONE);
            startLayout.setVisibility(View.GONE);

            sendButton.setVisibility(View.VISIBLE);
            sendButton.setText("确定范围");
            adjustButton.setVisibility(View.VISIBLE);
            revokeButton.setVisibility(View.VISIBLE);
        } else if (stepIndex == 2) {
            startIcon.setVisibility(View.VISIBLE);
            startLayout.setVisibility(View.VISIBLE);

            sendButton.setVisibility(View.VISIBLE);
            sendButton.setText("规划路线");
            adjustButton.setVisibility(View.GONE);
            revokeButton.setVisibility(View.GONE);
        } else {
            startIcon.setVisibility(View.GONE);
            startLayout.setVisibility(View.GONE);

            sendButton.setVisibility(View.GONE);
            adjustButton.setVisibility(View.GONE);
            revokeButton.setVisibility(View.GONE);
        }
    }

    /**
     * Removes the last vertex, its marker and its edges. With the edge order kept by clickMap,
     * four vertices give [01, 12, 23, 03]. The two removals leave [01, 12], and because three
     * vertices remain the closing edge 02 is added back. From three vertices the result is [01],
     * and from two it is empty. The new last marker gets the last-point style.
     */
    private void revoke() {
        if (pathPositions!=null && pathPositions.size() > 0) {
            pathPositions.remove(pathPositions.size() - 1);
        }
        if (points!=null && points.size() > 0) {
            pointSource.remove(points.get(points.size() - 1));
            points.remove(points.size() - 1);
            changeNormalPointToLast();
        }
        if (lineList != null && lineList.size() > 0) {
            lineSource.remove(lineList.get(lineList.size() - 1));
            lineList.remove(lineList.size() - 1);
        }

        if (lineList != null && lineList.size() > 0) {
            lineSource.remove(lineList.get(lineList.size() - 1));
            lineList.remove(lineList.size() - 1);
        }

        if (texts != null && texts.size() > 0) {
            lineSource.remove(texts.get(texts.size() - 1));
            texts.remove(texts.size() - 1);
        }

        if (texts != null && texts.size() > 0) {
            lineSource.remove(texts.get(texts.size() - 1));
            texts.remove(texts.size() - 1);
        }


        // Rebuilds the closing edge when three or more vertices remain, so the lists keep the same
        // shape as after clickMap.
        if (pathPositions != null && pathPositions.size() > 2) {
            VectorElement line = MapUtil.getLine(projection, pathPositions.get(0), pathPositions.get(pathPositions.size() - 1), lineStyle);
            Text text = getText(pathPositions.get(0), pathPositions.get(pathPositions.size() - 1));
            int mapType = ((MainActivity) mContext).getMapType();
            if (mapType == 3) {
                line.attachTerrain(true);
            } else {
                line.attachTerrain(false);
            }
            lineList.add((Line) line);
            texts.add(text);
        }

        // Redraws the same way as clickMap: all three sources are cleared, saved polygons are
        // rebuilt, and then the current elements are added back.
        polygonSource.clear();
        lineSource.clear();
        pointSource.clear();

        refreashGWMultiPolygons(savedPolygons);

        for (Point item : points) {
            pointSource.add(item);
        }

        for (Line item : lineList) {
            lineSource.add(item);
        }
        for (Text item : texts) {
            lineSource.add(item);
        }

        if (pathPositions.size() >= 3) {
            Polygon polygon = MapUtil.getPolygon(projection, pathPositions, polygonStyle);
            this.currentPolygon = polygon;
            if (polygon != null) {
                polygonSource.add(polygon);
            }
            addTextOverlay();
        }
    }


    /**
     * Resets to step 1 and tears down every view, layer and drawing state through destroyLayout
     * before MainActivity returns to its default layout and map state.
     */
    @Override
    public void backBtnClick() {
        stepIndex = 1;
        destroyLayout();
        ((MainActivity) mContext).showDefaultLayout();
        ((MainActivity) mContext).getMapMgr().setStateShow(MapMgr.STATE_MAP);
        super.backBtnClick();
    }

    /**
     * Inflates only when layoutRoot is null, then attaches it to mUiContainer at full size. If it
     * is already attached it is made visible again, which undoes hiddenLayout.
     */
    @Override
    protected void addLayout() {
        // 只在此函数中展开布局，其他地方直接使用已展开好的对象
        if (!ViewUtil.checkViewAdded(mUiContainer, layoutRoot)) {
            if (layoutRoot == null) {
                initUI();
            }
            ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            mUiContainer.addView(layoutRoot, lp);
        } else {
            layoutRoot.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Detaches the root view and sets it to null, so the next addLayout inflates again. It
     * disables and drops the tap detector, sets the working lists to null, removes all six layers
     * and sets them and their sources to null, and clears saved polygons. startPlanning must run
     * again before drawing. adjustButton is still used here, so initUI must have run once.
     */
    @Override
    public void destroyLayout() {
        if (layoutRoot != null) {
            mUiContainer.removeView(layoutRoot);
            layoutRoot = null;
        }

        if (mapClickHandler != null) {
            mapClickHandler.setClickEnabled(false);
            mapClickHandler = null;
        }

        pathPositions = null;
        points = null;
        lineList = null;
        texts = null;
        currentPolygon = null;
        currentText = null;

        adjustButton.setSelected(false);
        selectedIndex = -1;
        selectedPoint = null;
        selectedPos = null;

        if (pointLayer != null) {
            ((MainActivity) mContext).getMapView().getLayers().remove(pointLayer);
            pointLayer = null;
            pointSource = null;
        }
        if (lineLayer != null) {
            ((MainActivity) mContext).getMapView().getLayers().remove(lineLayer);
            lineLayer = null;
            lineSource = null;
        }

        if (polygonLayer != null) {
            ((MainActivity) mContext).getMapView().getLayers().remove(polygonLayer);
            polygonLayer = null;
            polygonSource = null;
        }
        if (startLayer != null) {
            ((MainActivity) mContext).getMapView().getLayers().remove(startLayer);
            startLayer = null;
            startSource = null;
        }
        if (wayPointLayer != null) {
            ((MainActivity) mContext).getMapView().getLayers().remove(wayPointLayer);
            wayPointLayer = null;
            wayPointSource = null;
        }
        if (routeLayer != null) {
            ((MainActivity) mContext).getMapView().getLayers().remove(routeLayer);
            routeLayer = null;
            routeSource = null;
        }

        if (this.savedPolygons != null) {
            this.savedPolygons.clear();
        }
    }

    /**
     * Hides the root view and detaches only the point, line and polygon layers, keeping their
     * contents and the saved polygons. The start, way-point and route layers stay on the map.
     * Focus and zoom are saved for showLayoutFromStack.
     */
    @Override
    public void hiddenLayout() {
        if (layoutRoot != null) {
            layoutRoot.setVisibility(View.GONE);
        }
        adjustButton.setSelected(false);
        selectedIndex = -1;
        selectedPoint = null;
        selectedPos = null;

        if (pointLayer != null) {
            ((MainActivity) mContext).getMapView().getLayers().remove(pointLayer);
        }
        if (lineLayer != null) {
            ((MainActivity) mContext).getMapView().getLayers().remove(lineLayer);
        }
        if (polygonLayer != null) {
            ((MainActivity) mContext).getMapView().getLayers().remove(polygonLayer);
        }
        lastFocusPos = ((MainActivity) mContext).getMapView().getFocusPos();
        lastZoom = ((MainActivity) mContext).getMapView().getZoom();
    }

    @Override
    protected boolean isVisible() {
        return layoutRoot != null && layoutRoot.getVisibility() == View.VISIBLE;
    }

    /**
     * 开始多边形的框定
     */
    public void startPlanning(String taskId) {
        // Starts a planning session. It stores taskId for planRoute, enables drawing (mapState 2),
        // shows the operation panel, clears any selection, and then builds styles and layers. The
        // layout must already be inflated because these views are used first.
        mapState = 2;
        this.taskId = taskId;
        operateLayout.setVisibility(View.VISIBLE);
        adjustButton.setVisibility(View.VISIBLE);
        pointCenterIcon.setVisibility(View.GONE);
        adjustButton.setVisibility(View.VISIBLE);
        adjustButton.setSelected(false);

        selectedIndex = -1;
        selectedPoint = null;
        selectedPos = null;

        initGeometryStyle();
        initLayer();
    }


    /**
     * Runs the base implementation, attaches the layout, and asks MainActivity to hide its other
     * panels, the location button and the support button.
     */
    @Override
    public void showLayout() {
        super.showLayout();
        this.addLayout();
        ((MainActivity) mContext).setLayoutVisibility(false, false, false,
                false, false, false, true, false, false, false);
        ((MainActivity) mContext).hideLocButton();
        ((MainActivity) mContext).hideSobotButton();
    }

    /**
     * Counterpart of hiddenLayout. It reattaches the three drawing layers and restores the saved
     * focus and zoom with zero duration. The base showLayout is not called on this path.
     */
    @Override
    public void showLayoutFromStack() {
        this.addLayout();
        ((MainActivity) mContext).setLayoutVisibility(false, false, false,
                false, false, false, true, false, false, false);
        ((MainActivity) mContext).hideLocButton();
        ((MainActivity) mContext).hideSobotButton();

        if (pointLayer != null) {
            ((MainActivity) mContext).getMapView().getLayers().add(pointLayer);
        }
        if (lineLayer != null) {
            ((MainActivity) mContext).getMapView().getLayers().add(lineLayer);
        }
        if (polygonLayer != null) {
            ((MainActivity) mContext).getMapView().getLayers().add(polygonLayer);
        }
        if (lastFocusPos != null) {
            ((MainActivity) mContext).getMapView().setFocusPos(lastFocusPos, 0.0f);
            ((MainActivity) mContext).getMapView().setZoom(lastZoom, 0.0f);
        }
    }

    /*********************************************** 图层切换控制 ***********************************************/

    private void showPopLayer(View v) {
        // Inflates a new layer-switch popup on each call, wires it through initLayerSwitch, and
        // shows it under the given view shifted 136 dp to the left. The empty BitmapDrawable
        // background together with outside-touchable lets a touch outside the popup dismiss it.
        View contentView = LayoutInflater.from(mContext).inflate(
                R.layout.layersswitch_layout, null);
        PopupWindow popWin = new PopupWindow(contentView,
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        initLayerSwitch(popWin, contentView);

        popWin.setTouchable(true);
        popWin.setBackgroundDrawable(new BitmapDrawable());
        popWin.setOutsideTouchable(true);
        popWin.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
                // 这里如果返回true的话，touch事件将被拦截
                // 拦截后 PopupWindow的onTouchEvent不被调用，这样点击外部区域无法dismiss
            }
        });
        popWin.setAnimationStyle(R.style.AnimationAlpha);
        popWin.showAsDropDown(v, DensityUtil.dip2px(mContext, -136), 0);
    }

    /**********************************************提示视频显示***********************************************/
    private void showVideoTipsPopView(View rootView) {
        // On first use, builds a full-screen popup with a video player for multipolygon_tip2.mp4
        // under PubDef.APP_PATH. Glide loads a bitmap from the same file as the cover, with
        // default_pic as the placeholder. Closing with tv_close, or dismissing after playback has
        // completed, stores is_video_tip as false so initUI stops showing the tip. Later calls
        // reuse the popup and restart playback from the beginning.
        if (videoTipPopup == null) {
            videoTipView = LayoutInflater.from(mContext).inflate(R.layout.layout_video_tip, null);
            videoPlayer = (NiceVideoPlayer) videoTipView.findViewById(R.id.nice_video_player);
            TextView tvClose = (TextView) videoTipView.findViewById(R.id.tv_close);
            TextView tvRestart = (TextView) videoTipView.findViewById(R.id.tv_restart);

            TxVideoPlayerController controller = new TxVideoPlayerController(mContext);
            controller.setTitle("");
            Glide.with(mContext)
                    .asBitmap()
                    .load(PubDef.APP_PATH + "/multipolygon_tip2.mp4")
                    .apply(new RequestOptions()
                            .placeholder(R.drawable.default_pic)
                            .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                            .centerInside())
                    .into(controller.imageView());

            videoPlayer.setController(controller);
            videoPlayer.setUp(mApp, PubDef.APP_PATH + "/multipolygon_tip2.mp4", null);

            tvClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SharedPrefrencesUtil.saveData(mContext, "user", "is_video_tip", false);
                    videoTipPopup.dismiss();
                }
            });
            tvRestart.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    videoPlayer.seekTo(0L);
                    videoPlayer.restart();
                }
            });
            videoTipPopup = new PopupWindow(videoTipView, ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT, true);
            videoTipPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    //当视频播放完成dismiss时修改视频状态
                    if (videoPlayer.isCompleted()) {
                        SharedPrefrencesUtil.saveData(mContext, "user", "is_video_tip", false);
                    }
                }
            });
            videoTipPopup.setFocusable(true);
            videoTipPopup.setOutsideTouchable(true);
            videoTipPopup.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            videoTipPopup.showAtLocation(rootView, Gravity.START | Gravity.TOP, 0, 0);
            videoPlayer.start();
        } else {
            videoTipPopup.showAtLocation(rootView, Gravity.START | Gravity.TOP, 0, 0);
            videoPlayer.seekTo(0L);
            videoPlayer.restart();
        }
    }
}
