/*
 * Runs the map screen on which a user sketches a point, a line or several polygons for one record
 * of a configured task, then saves the shape into that record and, when online, files cloud
 * queries for it. setData must follow initUI, because it picks the mode with switchType, builds
 * the styles and creates three vector layers whose single map taps reach clickMap. The vertices
 * being drawn sit in m_pointList, index-aligned with their Points in m_points, while edges and
 * length labels sit in m_lines and m_texts. savePolygon moves a finished ring into a PlotPolygon
 * in the polygons map, and an adjust mode lets one selected vertex be nudged by movePoint. The
 * save methods write WKT into the record's task fields and tuBanKeyValue, then sendCloudQuery or
 * saveGalleryAndRefresh runs, and their normal paths end in backBtnClick.
 */
package com.garralin.cloudquery_leader.configtask.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.garralin.cloudquery_gansu.R;
import com.garralin.cloudquery_leader.BaseLayout;
import com.garralin.cloudquery_leader.MainActivity;
import com.garralin.cloudquery_leader.MgrRegistry;
import com.garralin.cloudquery_leader.app.Common;
import com.garralin.cloudquery_leader.app.PubDef;
import com.garralin.cloudquery_leader.app.SurveyApp;
import com.garralin.cloudquery_leader.app.UserDbManager;
import com.garralin.cloudquery_leader.cloud.NewCloudMgr;
import com.garralin.cloudquery_leader.cloud.bean.CloudMod;
import com.garralin.cloudquery_leader.cloud.bean.CloudService;
import com.garralin.cloudquery_leader.cloud.bean.Constant;
import com.garralin.cloudquery_leader.cloud.db.CloudDbManager;
import com.garralin.cloudquery_leader.cloud.util.CloudUtil;
import com.garralin.cloudquery_leader.cloud.util.MultiPolygonCheackUtil;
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
import com.garralin.cloudquery_leader.util.PointUtil;
import com.garralin.cloudquery_leader.util.RxJavaUtil;
import com.garralin.cloudquery_leader.util.StringUtil;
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
import com.garralin.mobile.layers.VectorElementEventListener;
import com.garralin.mobile.layers.VectorLayer;
import com.garralin.mobile.projections.Projection;
import com.garralin.mobile.styles.LineStyle;
import com.garralin.mobile.styles.LineStyleBuilder;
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
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.GeometryFactory;
import com.vividsolutions.jts.geom.LineString;
import com.vividsolutions.jts.geom.LinearRing;
import com.vividsolutions.jts.geom.MultiPolygon;
import com.vividsolutions.jts.io.ParseException;
import com.vividsolutions.jts.io.WKBReader;
import com.vividsolutions.jts.io.WKBWriter;
import com.vividsolutions.jts.io.WKTReader;

import garralin.tdtlibrary.util.GeoPoint;
import garralin.tdtlibrary.util.Spatialcalculate;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import map.tools.TapDetector;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.io.File;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.location2.LocationOverlay;
import app.location2.LocationStateUpdater;

import io.reactivex.functions.Consumer;

import app.dialog.SuccessDialog;

import app.base64.MissionUtil;

//绘制多边形界面管理类
public class ConfigTaskPlotMultiMgr extends BaseLayout {
    /**
     * Button that wipes the in-progress drawing and every saved polygon through clear(); it is
     * package-private while the other views are private.
     */
    ImageView plotAreaIvClear;
    private ViewGroup mPlotAreaLayout;
    private ImageView plotAreaBack;
    private CardView plotAreaTip;
    private TextView plotAreaTipTv;
    private ImageView plotAreaTipCloseIv;
    private ImageView plotAreaIvLayer;
    private ImageView plotAreaIvRevoke;
    private Button plotAreaFinishBtn;
    private View plotAreaTip2;
    private TextView plotAreaTipTv2;
    private ImageView plotAreaTipCloseIv2;
    private ImageView plotAreaIvMultipolygon;
    private ImageView new_plot_point_center_iv;
    private ImageView map_iv_locate_work_area;
    private ImageView map_iv_auto_add_point;
    private ImageView iv_auto_add_point_bydd;
    private ImageView iv_adjust;
    private LinearLayout plotAreaOperate;
    private View ly_view_move;
    private ImageView iv_move_close;
    private ImageView iv_move_top;
    private ImageView iv_move_bottom;
    private ImageView iv_move_left;
    private ImageView iv_move_right;
    private ImageView iv_input_coord_group;
    private ImageView iv_switch_point;
    /**
     * Map focus and zoom captured by hiddenLayout and put back by showLayoutFromStack, so
     * returning to this screen shows the same area as when it was hidden.
     */
    private MapPos mCenterPos;
    private float mZoomLevel;
    /**
     * While adjust mode is on, its listener is swapped for one that ignores taps, and
     * iv_move_close swaps back a listener that calls clickMap. destroyLayout disables and nulls
     * it, after which the map listener passes every click to the default handling.
     */
    private TapDetector mNewPolygonOverlay = null;//多边形绘制的地图点击处理
    /**
     * Styles built once per setData by initGeometryStyle: pointStyle for ordinary vertices,
     * selectPointStyle for the vertex picked in adjust mode, lastPointStyle for the newest vertex
     * of a ring or line, plus the edge, fill and area-label styles.
     */
    private PointStyle pointStyle;
    private PointStyle selectPointStyle;
    private PointStyle lastPointStyle;
    private LineStyle lineStyle;
    private PolygonStyle polygonStyle;
    private TextStyle textStyle;

    /**
     * Every Point, Line, Polygon and area Text made later takes one of these fields, so this must
     * run before initLayer lets taps reach clickMap. The edge-length labels are the exception:
     * getText builds its own smaller green style on each call.
     */
    private void initGeometryStyle() {//初始化样式
        final PointStyleBuilder pointStyleBuilder = new PointStyleBuilder();
        pointStyleBuilder.setColor(new com.garralin.mobile.graphics.Color(0xFFBD2828));
        pointStyleBuilder.setSize(10);
        pointStyle = pointStyleBuilder.buildStyle();
        PointStyleBuilder pointStyleBuilder2 = new PointStyleBuilder();
        pointStyleBuilder2.setBitmap(PubDef.resIdToGwBitmap(mContext, R.drawable.point_selected));
        pointStyleBuilder2.setSize(30);
        selectPointStyle = pointStyleBuilder2.buildStyle();
        PointStyleBuilder pointStyleBuilder3 = new PointStyleBuilder();
        pointStyleBuilder3.setColor(new com.garralin.mobile.graphics.Color(0xFF1AFA29));
        pointStyleBuilder3.setSize(10);
        lastPointStyle = pointStyleBuilder3.buildStyle();
        final LineStyleBuilder lineStyleBuilder = new LineStyleBuilder();
        lineStyleBuilder.setWidth(2);
        lineStyleBuilder.setColor(new com.garralin.mobile.graphics.Color(0xff0000ff));
        lineStyle = lineStyleBuilder.buildStyle();
        final PolygonStyleBuilder polygonStyleBuilder = new PolygonStyleBuilder();
        polygonStyleBuilder.setColor(new com.garralin.mobile.graphics.Color(0x660066CC));
        polygonStyle = polygonStyleBuilder.buildStyle();
        TextStyleBuilder textStyleBuilder = new TextStyleBuilder();
        // Font size and stroke width are given in dp and turned into pixels with DensityUtil, so
        // labels keep the same physical size across screen densities.
        textStyleBuilder.setFontSize(DensityUtil.dip2px(mContext, 6));
        textStyleBuilder.setStrokeWidth(DensityUtil.dip2px(mContext, 0.1f));
        textStyleBuilder.setStrokeColor(new com.garralin.mobile.graphics.Color(0xFFFF0000));
        textStyleBuilder.setColor(new com.garralin.mobile.graphics.Color(0xFFFF0000));
        textStyleBuilder.setHideIfOverlapped(false);
        textStyle = textStyleBuilder.buildStyle();
    }

    //初始化绘制的点线面图层
    private void initLayer() {
        // Each geometry kind gets its own data source and layer, which lets code clear or refill
        // vertices, edges with labels, and fills with area labels separately. A KD-tree spatial
        // index is chosen for all three.
        m_vdsPoint = new LocalVectorDataSource(m_proj,
                LocalSpatialIndexType.LOCAL_SPATIAL_INDEX_TYPE_KDTREE);
        m_vdsLine = new LocalVectorDataSource(m_proj, LocalSpatialIndexType.LOCAL_SPATIAL_INDEX_TYPE_KDTREE);
        m_vdsPolygon = new LocalVectorDataSource(m_proj, LocalSpatialIndexType.LOCAL_SPATIAL_INDEX_TYPE_KDTREE);
        // The layers are added to the map in the order line, polygon, point; showLayoutFromStack
        // re-adds them in the same order after hiddenLayout removed them.
        m_layerPoint = new VectorLayer(m_vdsPoint);
        m_layerLine = new VectorLayer(m_vdsLine);
        m_layerPolygon = new VectorLayer(m_vdsPolygon);
        ((MainActivity) mContext).getMapView().getLayers().add(m_layerLine);
        ((MainActivity) mContext).getMapView().getLayers().add(m_layerPolygon);
        ((MainActivity) mContext).getMapView().getLayers().add(m_layerPoint);
        // Only the polygon layer gets this listener, because the delete markers that carry the
        // "ID" metadata are added to m_vdsPolygon.
        m_layerPolygon.setVectorElementEventListener(new PolygonClickListener());

        // Fresh lists are created on every setData; destroyLayout sets them to null, so clickMap,
        // clear and revoke need setData to have run since the last destroy.
        m_pointList = new ArrayList<MapPos>();
        m_points = new ArrayList<Point>();
        m_lines = new ArrayList<Line>();
        m_texts = new ArrayList<>();

        // Taps arrive here already converted to the 84 form by getPos84FromPosOnMap in the map
        // listener below, which is the form m_pointList stores.
        mNewPolygonOverlay = new TapDetector();
        mNewPolygonOverlay.setClickEnabled(true);
        mNewPolygonOverlay.setListener(new TapDetector.TapListener() {
            @Override
            public void onTap(MapPos pos) {//地图点击事件监听
                // Any manual tap disarms the add-by-location button, so after drawing by hand the
                // user must press it once to arm it before a second press adds the current
                // position.
                iv_auto_add_point_bydd.setSelected(false);
                clickMap(pos);
            }
        });
        ((MainActivity) mContext).getMapView().setMapEventListener(new MapEventListener() {
            @Override
            public void onMapClicked(MapClickInfo mapClickInfo) {
                // Only single clicks go to the TapDetector; if its onTap returns true the click is
                // treated as handled, otherwise it falls through to the default map handling. Once
                // destroyLayout has nulled the detector, every click falls through.
                if (mNewPolygonOverlay != null && mapClickInfo.getClickType() == ClickType.CLICK_TYPE_SINGLE) {
                    if (mNewPolygonOverlay.onTap(PubDef.getPos84FromPosOnMap(m_proj,
                            mapClickInfo.getClickPos()))) {
                        return;
                    }
                }
                super.onMapClicked(mapClickInfo);
            }
        });

    }

    /**
     * Deletes one saved polygon when its close marker is tapped. Deleting is off while a vertex is
     * selected in adjust mode, which is why anything but the DEFAULT state returns false at once.
     */
    private class PolygonClickListener extends VectorElementEventListener {
        @Override
        public boolean onVectorElementClicked(VectorElementClickInfo elementClickInfo) {
            if (POINTIN != DEFAULT) {
                return false;
            }
            // Elements are matched by the "ID" metadata that savePolygon put on the marker; the id
            // is the same UUID used as the key in polygons, so a lookup that finds nothing leaves
            // the map unchanged and returns false.
            String id = elementClickInfo.getVectorElement().getMetaDataElement(ID).getString();
            if (polygons != null) {
                PlotPolygon checkoutPolygon = polygons.get(id);
                // Each part is removed from the source it was added to by refreashGWMultiPolgyon
                // and addEdges: marker, fill and area label from the polygon source, edges and
                // length labels from the line source, and vertices from the point source.
                if (checkoutPolygon != null) {//点击删除按钮，移除该多边形
                    m_vdsPolygon.remove(checkoutPolygon.getDeleteMarker());
                    m_vdsPolygon.remove(checkoutPolygon.getPolygon());
                    m_vdsPolygon.remove(checkoutPolygon.getTextOverlay2());

                    List<Line> lines = checkoutPolygon.getLines();
                    List<Text> texts2 = checkoutPolygon.getTexts();
                    for (Line line : lines) {
                        m_vdsLine.remove(line);
                    }
                    for (Text text : texts2) {
                        m_vdsLine.remove(text);
                    }

                    for (Point point : checkoutPolygon.getPoints()) {
                        m_vdsPoint.remove(point);
                    }

                    // Dropping the map entry also takes the polygon out of later overlap tests in
                    // clickMap and out of the WKT that saveWKTAndSendCloud builds; returning true
                    // marks the click as consumed.
                    polygons.remove(id);
                    return true;
                }
            }
            return false;
        }
    }

    // 删除多边形覆盖物
    private Marker addPolygonDeleteIv() {
        // Places the delete marker at the mean of the in-progress vertices, so savePolygon must
        // call it before clearing m_pointList. Every caller reaches savePolygon only after
        // checkIsPolygon passed, so the list holds at least three points.
        double x = 0;
        double y = 0;
        for (MapPos pos : m_pointList) {
            x += pos.getX();
            y += pos.getY();
        }
        MarkerStyleBuilder markBuilderv = new com.garralin.mobile.styles.MarkerStyleBuilder();
        markBuilderv.setBitmap(PubDef.resIdToGwBitmap(mContext, R.drawable.close_multi_icon));
        markBuilderv.setScaleWithDPI(true);
        markBuilderv.setSize(20);
        // The extra 0.000001 on the y sum moves the marker north by 0.000001/n. Example: vertices
        // (100,30), (100.002,30), (100.001,30.002) give x 100.001 and y (90.002+0.000001)/3, just
        // above 30.000667, before conversion to map coordinates.
        MapPos pos = PubDef.getPosOnMapFrom84(m_proj,
                new MapPos(x / m_pointList.size(), (y + 0.000001) / m_pointList.size()));
        return new Marker(pos, markBuilderv.buildStyle());
    }

    // 添加面积
    private void addTextOverlay() {
        // Puts the area label of the in-progress ring at the mean of its vertices and keeps it in
        // m_text, so movePoint can remove it before drawing a new one. clickMap, revoke and
        // movePoint call it only when three or more vertices exist.
        double x = 0;
        double y = 0;
        for (MapPos pos : m_pointList) {
            x += pos.getX();
            y += pos.getY();
        }
        DecimalFormat df = new DecimalFormat("##0.0");
        DecimalFormat df2 = new DecimalFormat("##0.00");
        // areaUnit 1 shows square meters with two decimals; any other value divides by 666.66 and
        // shows 亩 with one decimal. Example: 1333.32 square meters is "1333.32平方米" in unit 1 and
        // "2.0亩" otherwise.
        m_text = new Text(PubDef.getPosOnMapFrom84(m_proj, new MapPos(x / m_pointList.size(), y / m_pointList.size())),
                textStyle, areaUnit == 1 ? df2.format(Spatialcalculate.toAreaMapPos(m_pointList)) + "平方米" : df.format(Spatialcalculate.toAreaMapPos(m_pointList) / 666.66) + "亩");
        m_vdsPolygon.add(m_text);
    }

    // 将上一次的点改为普通点
    private void changeLastPointToNormal() {
        // Gives the newest vertex the ordinary style before another vertex is appended. Points are
        // replaced, not restyled: a new Point is built at the same position and swapped in at the
        // same index in both m_vdsPoint and m_points, which relies on m_points and m_pointList
        // being index-aligned.
        if (m_points == null || m_points.size() <= 0 || m_pointList == null || m_pointList.size() <= 0) {
            return;
        }
        int lastIndex = m_points.size() - 1;
        Point lastPoint = m_points.get(lastIndex); // 获取以前的尖点
        MapPos lastMapPos = m_pointList.get(lastIndex);
        // lastIndex is taken from m_points but also used for m_pointList; the two lists must stay
        // the same length for the position to belong to the Point being replaced.
        Point pnt = new Point(PubDef.getPosOnMapFrom84(m_proj, lastMapPos), pointStyle); // 把以前的尖点改成普通的点
        m_vdsPoint.remove(lastPoint);
        m_points.remove(lastIndex);
        m_vdsPoint.add(pnt);
        m_points.add(lastIndex, pnt);
    }

    // 将最后一个点改为尖点样式
    private void changeNormalPointToLast() {
        // The reverse of changeLastPointToNormal: the vertex that is now last gets lastPointStyle.
        // revoke and the refused-vertex branch of clickMap call it after the newest vertex has
        // been taken away.
        if (m_points == null || m_points.size() <= 0 || m_pointList == null || m_pointList.size() <= 0) {
            return;
        }
        int lastIndex = m_points.size() - 1;
        Point lastPoint = m_points.get(lastIndex);
        MapPos lastMapPos = m_pointList.get(lastIndex);
        Point pnt = new Point(PubDef.getPosOnMapFrom84(m_proj, lastMapPos), lastPointStyle);
        m_vdsPoint.remove(lastPoint);
        m_points.remove(lastIndex);
        m_vdsPoint.add(pnt);
        m_points.add(lastIndex, pnt);
    }

    /**
     * Column names of the record's task fields; setData copies their values into tuBanKeyValue
     * under the same keys.
     */
    private static final String F_ID = "f_id";
    private static final String F_SHAPE = "f_shape";
    private static final String F_SHAPE1 = "f_shape1";
    private static final String F_STATUS = "f_status";
    private static final String F_REQUESTID = "f_requestid";
    /**
     * The what-code that mHandler reacts to; msg.obj must then carry the CloudService to store.
     */
    private static final int REQUEST_CLOUD_NEW = 1;
    private boolean isSuccess;
    /**
     * Set by clickMap when a new polygon vertex would overlap a saved polygon. isIllegal is set
     * when the self-intersection check refuses a vertex, and clickMap clears both flags at the
     * start of every polygon tap. The coordinate-input loop reads them to stop feeding points.
     */
    private boolean isCover;
    private boolean isIllegal;
    private ConfigTaskTuban configTaskTuban;
    /**
     * Chooses which column receives the drawn geometry: f_shape1 when true, f_shape otherwise. The
     * same choice is made again when the shape is read back for adjusting, sending or refreshing.
     */
    private boolean isShape1;
    /**
     * taskInfo, dataManager and these buffers are package-private, so CheckPlotMultiTask, which
     * finishAndSendCloud builds with this manager, can reach them.
     */
    ConfigTaskInfo taskInfo;
    ConfigTaskDataManager dataManager;
    ProgressDialog mProgressDialog;// 等待进度
    /**
     * Set only by switchType; TYPE_POINT makes clickMap ignore taps, because a point is taken from
     * the map focus when finishing.
     */
    int mType = TYPE_POINT;// 点 线 多边形 类型 默认为点
    public static final int TYPE_POINT = 1;
    public static final int TYPE_LINE = 2;
    public static final int TYPE_POLYGON = 3;

    public static final int FROM_MAP = 1;
    public static final int FROM_LIST = 2;

    /**
     * The base projection between the 84 positions kept in lists and the positions used by map
     * elements, for the PubDef conversion calls.
     */
    private Projection m_proj;
    private MapView mMapView;
    public LocalVectorDataSource m_vdsPoint = null;// 点数据源
    public LocalVectorDataSource m_vdsLine = null;// 线数据源
    private LocalVectorDataSource m_vdsPolygon = null;// 多边形数据源
    public VectorLayer m_layerPoint = null;// 点图层
    public VectorLayer m_layerLine = null;// 线图层
    public VectorLayer m_layerPolygon = null;// 多边形图层
    /**
     * Vertices of the ring or line being drawn, rounded to seven decimals by clickMap; entry i
     * belongs to Point i of m_points.
     */
    ArrayList<MapPos> m_pointList = null;
    /**
     * Edges of the ring being drawn. For a polygon with n ≥ 3 vertices it holds n−1 consecutive
     * edges with the closing edge from first to last vertex at the end; m_texts holds their length
     * labels in the same order.
     */
    private ArrayList<Line> m_lines = null;
    private ArrayList<Text> m_texts = null;
    private ArrayList<Point> m_points = null;
    /**
     * Fill and area label of the in-progress ring, kept so movePoint can remove the exact objects
     * before drawing new ones.
     */
    private Polygon m_polygon = null;
    private Text m_text = null;
    /**
     * Outcome of the most recent addNewCloudQuery; written inside the Observable in sendCloudQuery
     * and read by mHandler.
     */
    private boolean m_bResult = false;
    /**
     * One error buffer shared by the database and network calls that take a StringBuffer; its text
     * is shown in failure toasts.
     */
    StringBuffer strErr = new StringBuffer();
    /**
     * Out-parameters of addNewCloudQuery: region code, location name and the server-side id that
     * replaces each query's local UUID.
     */
    private StringBuffer strCloudAreaCode = new StringBuffer();
    private StringBuffer strLocationName = new StringBuffer();
    private StringBuffer returnId = new StringBuffer();
    //标记点击的点所在的下标
    private int selectIndex = -1;
    //默认值
    private static int DEFAULT = 113;
    //选中点所在的集合
    private static int POINT_IN_POINTLIST = 112;
    /**
     * Tags for POINTIN: POINT_IN_POINTLIST means selectIndex indexes m_pointList and m_points,
     * POINT_IN_POLYGONS means it indexes the polygon stored under polygonKey, and DEFAULT means no
     * vertex is selected.
     */
    private static int POINT_IN_POLYGONS = 111;
    //选中的点
    private Point selectPoint;
    //当前选中的点的坐标
    private MapPos selectMapPos;
    //当前点在哪个图层
    private int POINTIN = DEFAULT;
    //删除按钮上记录多边形标识的键
    private static final String ID = "ID";
    //标识当前点所在的多边形（在已经绘制好未提交的polygon集合中）
    private String polygonKey;
    /**
     * 1 shows areas in square meters; other values show 亩, as set by setData.
     */
    private int areaUnit = 1;
    /**
     * 手绘多边形集合
     */
    private Map<String, PlotPolygon> polygons;
    /**
     * Working copies of f_id, f_shape, f_shape1 and f_status taken in setData. The save methods
     * update the shape keys, and f_id is the key of every database update.
     */
    Map<String, String> tuBanKeyValue = new HashMap<>();
    /**
     * Passed by their current text to refreshLayerDatas of the detail screen after a save.
     */
    StringBuffer xzqdmBuf = new StringBuffer();
    StringBuffer xzqmcBuf = new StringBuffer();
    StringBuffer xzqdmSysBuf = new StringBuffer();
    /**
     * Remember that the user closed a tip, so leaving adjust mode does not show it again; setData
     * resets both.
     */
    private boolean isGoneTipView,isGoneTipView2;
    private LocationOverlay myLocationOverlay;
    /**
     * The AutoLocateTask while auto-add is on; it reposts itself every delayTime (5000 ms), and
     * gap (5 meters) is the distance the new position must exceed from the last vertex before it
     * is added.
     */
    private Runnable mRunnable;
    private final int delayTime = 5000;
    private final int gap = 5;
    /**
     * Built by sendCloudQuery from the app's cloud node list; every entry is filled with the same
     * shape and request id and sent in turn.
     */
    private List<CloudService> cloudServices;
    /**
     * Created during construction, so its callbacks and the AutoLocateTask posts run on that
     * thread's looper. For REQUEST_CLOUD_NEW it closes the progress dialog and, on success, stores
     * the query and leaves the screen; on failure it only shows the error.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == REQUEST_CLOUD_NEW) {
                mProgressDialog.dismiss();

                // On success a SuccessDialog shows for 2000 ms; the cloud from msg.obj gets the
                // region name looked up from strCloudAreaCode, that code and state 0, and is
                // written to the cloud database.
                if (m_bResult) {
                    final SuccessDialog successDialog = new SuccessDialog(mContext);
                    successDialog.setCancelable(false);
                    successDialog.setCanceledOnTouchOutside(false);
                    successDialog.show();
                    Observable.timer(2000L, TimeUnit.MILLISECONDS)
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new Consumer<Long>() {
                                @Override
                                public void accept(Long aLong) throws Exception {
                                    successDialog.dismiss();
                                }
                            });
                    CloudService cloud =
                            (CloudService) msg.obj;
                    PubDef.CountyInfo info = new PubDef.CountyInfo();
                    if (UserDbManager.getInstance(mContext).getCountyNameByCode(strCloudAreaCode.toString(), info, strErr)) {
                        cloud.regionName = info.name;
                    }
                    cloud.regionCode = strCloudAreaCode.toString();
                    cloud.state = 0;

                    if (!CloudDbManager.getInstance(mContext).addNewCloudToDb(cloud, strErr)) {
                        ToastUtil.showMsg(mContext, "将新增云查询写入数据库失败！---" + String.valueOf(strErr));
                    }

                    // The "basic.cloud.add" broadcast lets receivers elsewhere learn that a new
                    // query row exists; the broadcast is sent even when the database write failed.
                    mContext.sendBroadcast(new Intent("basic.cloud.add"));

                    backBtnClick();

                } else
                //关闭dilog
                {
                    mProgressDialog.dismiss();
                    ToastUtil.showMsg(mContext, "新增云查询请求失败：" + String.valueOf(strErr), 4000);
                }
            }
        }
    };

    @Override
    protected void addLayout() {
        // The layout is inflated only when it is missing, which is the case after destroyLayout
        // nulled it; if it is still attached, it is simply made visible again.
        if (!ViewUtil.checkViewAdded(mUiContainer, mPlotAreaLayout)) {
            if (mPlotAreaLayout == null) {
                initUI();
            }
            ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            mUiContainer.addView(mPlotAreaLayout, lp);
        } else {
            mPlotAreaLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void backBtnClick() {
        // destroyLayout runs before super.backBtnClick so this screen's layers, tap handling and
        // timers are gone before the previous page shows.
        destroyLayout();

        MainActivity act = (MainActivity) mContext;
        // All ten visibility flags are false, hiding the main activity's overlay controls that
        // showLayout changed.
        act.setLayoutVisibility(false, false, false, false, false,
                false, false, false, false, false);

        super.backBtnClick();

        //返回到SnapDetail 界面
        if (mUiMgr.getPages().size() != 0) {
            // After the page stack is popped, the new top page is peeked; only a SnapDetailMgr is
            // asked to refocus on its gallery.
            List<BaseLayout> pages = mUiMgr.getPages();
            BaseLayout peek = pages.get(pages.size() - 1);
            if (peek instanceof SnapDetailMgr) {
                ((SnapDetailMgr) peek).focusAndZoomToGallery();
            }
        }
    }

    @Override
    public void destroyLayout() {
        // Tears everything down, so setData has to run again before drawing. iv_adjust and
        // iv_auto_add_point_bydd are used without null checks, so initUI must have run at least
        // once.
        if (mPlotAreaLayout != null) {
            mUiContainer.removeView(mPlotAreaLayout);
            mPlotAreaLayout = null;
        }


        if (mNewPolygonOverlay != null) {
            mNewPolygonOverlay.setClickEnabled(false);
            mNewPolygonOverlay = null;
        }

        // Nulling the lists means any late callback reaching clickMap, clear or revoke before
        // setData would hit null lists.
        m_pointList = null;
        m_points = null;
        m_lines = null;
        m_texts = null;
        m_polygon = null;
        m_text = null;
        iv_adjust.setSelected(false);
        selectIndex = -1;
        selectPoint = null;
        selectMapPos = null;
        // Each layer is removed from the map and its data source dropped, so nothing drawn here
        // stays on the shared map view.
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
        // Only cleared, not nulled: the map object stays and savePolygon reuses it next time.
        if (polygons != null) {
            polygons.clear();
        }
        // Removing the pending callback stops the AutoLocateTask chain, because run reposts itself
        // only from inside a run.
        if (mRunnable != null) {
            mHandler.removeCallbacks(mRunnable);
            mRunnable = null;
            map_iv_auto_add_point.setSelected(false);
        }
        iv_auto_add_point_bydd.setSelected(false);
    }

    @Override
    public void hiddenLayout() {
        // Unlike destroyLayout, this keeps the layers, lists and polygons; it only detaches the
        // layers from the map so showLayoutFromStack can add them back with the drawing intact.
        if (mPlotAreaLayout != null) {
            mPlotAreaLayout.setVisibility(View.GONE);
        }
        iv_adjust.setSelected(false);
        POINTIN = DEFAULT;
        selectIndex = -1;
        selectPoint = null;
        selectMapPos = null;
        // The layer fields stay set, and showLayoutFromStack uses that to know which layers to
        // re-add.
        if (m_layerPoint != null) {
            ((MainActivity) mContext).getMapView().getLayers().remove(m_layerPoint);
        }
        if (m_layerLine != null) {
            ((MainActivity) mContext).getMapView().getLayers().remove(m_layerLine);
        }
        if (m_layerPolygon != null) {
            ((MainActivity) mContext).getMapView().getLayers().remove(m_layerPolygon);
        }
        // The view is saved after the layers are detached so the user returns to the same area.
        mCenterPos = ((MainActivity) mContext).getMapView().getFocusPos();
        mZoomLevel = ((MainActivity) mContext).getMapView().getZoom();

    }

    /**
     * Visible only when the layout exists and is VISIBLE; after destroyLayout it reports false.
     */
    @Override
    protected boolean isVisible() {
        return mPlotAreaLayout != null && mPlotAreaLayout.getVisibility() == View.VISIBLE;
    }

    /**
     * Entry point for each drawing session; the views from initUI must exist because switchType
     * and iv_adjust use them. The first task field's f_tablename names both the table and the
     * database file, e.g. "t1" gives CONFIG_TASK_PATH/t1.db, so the field list must not be empty.
     */
    public void setData(ConfigTaskInfo taskInfo, ConfigTaskTuban configTaskTuban, boolean isShape1, int areaUnit) {
        this.isShape1 = isShape1;
        this.taskInfo = taskInfo;
        this.configTaskTuban = configTaskTuban;
        this.areaUnit = areaUnit;
        dataManager = ConfigTaskDataManagerFactory.getConfigTaskDataManager(mContext,
                SurveyApp.CONFIG_TASK_PATH + File.separator
                        + configTaskTuban.getTaskFields().get(0).f_tablename + ".db",
                configTaskTuban.getTaskFields().get(0).f_tablename, configTaskTuban.getTaskFields());
        // f_id, f_shape and f_shape1 values are cast to String, so they must be strings or null.
        // f_status is joined to "" instead, so a numeric 4 becomes "4", which sendCloudQuery
        // compares later.
        tuBanKeyValue.clear();
        for (TaskField t : configTaskTuban.getTaskFields()) {
            if (t.f_fieldname.equals(F_ID)) {
                tuBanKeyValue.put(F_ID, (String) t.getValue());
            } else if (t.f_fieldname.equals(F_SHAPE)) {
                tuBanKeyValue.put(F_SHAPE, (String) t.getValue());
            } else if (t.f_fieldname.equals(F_SHAPE1)) {
                tuBanKeyValue.put(F_SHAPE1, (String) t.getValue());
            } else if (t.f_fieldname.equals(F_STATUS)) {
                tuBanKeyValue.put(F_STATUS, "" + t.getValue());
            }
        }
        // The mode comes from the task's spatial type; styles and layers are rebuilt afterwards,
        // so every session starts with empty lists.
        switchType(taskInfo.f_spatialtype);
        initGeometryStyle();
        initLayer();
        iv_adjust.setSelected(false);
        POINTIN = DEFAULT;
        selectIndex = -1;
        selectPoint = null;
        selectMapPos = null;
        isGoneTipView = false;
        isGoneTipView2 = false;
        // The work-area button shows only when the task has a work area configured and its remark
        // is not "dcwy".
        if (!"dcwy".equals(taskInfo.f_remark) && taskInfo.configWorkArea()) {
            map_iv_locate_work_area.setVisibility(View.VISIBLE);
        } else {
            map_iv_locate_work_area.setVisibility(View.GONE);
        }
    }

    /**
     * The context must be a MainActivity; the map view and the projection used for every
     * coordinate conversion are cached here.
     */
    public ConfigTaskPlotMultiMgr(Context context, ViewGroup parent,
                                  MgrRegistry mgrs) {
        super(context, parent, mgrs);
        MainActivity mainAct = (MainActivity) context;
        mMapView = mainAct.getMapView();
        m_proj = mainAct.getBaseProjection2();
    }

    /**
     * Inflates the layout and finds every view, then wires the listeners through initClick. The
     * work-area button is made visible here, but setData decides its final visibility.
     */
    private void initUI() {
        mPlotAreaLayout = (ViewGroup) mInflater.inflate(R.layout.plot_area_layout, null);
        plotAreaBack = (ImageView) mPlotAreaLayout.findViewById(R.id.plot_area_back);
        plotAreaTip = (CardView) mPlotAreaLayout.findViewById(R.id.plot_area_tip);
        plotAreaTipTv = (TextView) mPlotAreaLayout.findViewById(R.id.plot_area_tip_tv);

        plotAreaTipCloseIv = (ImageView) mPlotAreaLayout.findViewById(R.id.plot_area_tip_close_iv);
        plotAreaIvLayer = (ImageView) mPlotAreaLayout.findViewById(R.id.plot_area_iv_layer);
        new_plot_point_center_iv = (ImageView) mPlotAreaLayout.findViewById(R.id.new_plot_point_center_iv);
        plotAreaOperate = (LinearLayout) mPlotAreaLayout.findViewById(R.id.plot_area_operate);
        plotAreaIvMultipolygon = (ImageView) mPlotAreaLayout.findViewById(R.id.plot_area_iv_multipolygon);
        iv_auto_add_point_bydd = (ImageView) mPlotAreaLayout.findViewById(R.id.new_cloud_iv_auto_add_point);
        plotAreaIvRevoke = (ImageView) mPlotAreaLayout.findViewById(R.id.plot_area_iv_revoke);
        plotAreaIvClear = (ImageView) mPlotAreaLayout.findViewById(R.id.plot_area_iv_clear);
        plotAreaFinishBtn = (Button) mPlotAreaLayout.findViewById(R.id.plot_area_finish);

        plotAreaTipTv.setText("请点击地图绘制地块范围");
        plotAreaTip2 = mPlotAreaLayout.findViewById(R.id.plot_area_tip2);
        plotAreaTipTv2 = (TextView) mPlotAreaLayout.findViewById(R.id.plot_area_tip_tv2);
        plotAreaTipCloseIv2 = (ImageView) mPlotAreaLayout.findViewById(R.id.plot_area_tip_iv2);

        iv_input_coord_group = (ImageView) mPlotAreaLayout.findViewById(R.id.iv_input_coord_group);
        map_iv_locate_work_area = (ImageView) mPlotAreaLayout.findViewById(R.id.map_iv_locate_work_area);
        map_iv_locate_work_area.setVisibility(View.VISIBLE);
        map_iv_auto_add_point = (ImageView) mPlotAreaLayout.findViewById(R.id.plot_area_iv_auto_add_point);
        // The timed auto-add button starts hidden; its listener and AutoLocateTask work only while
        // it is selected.
        map_iv_auto_add_point.setVisibility(View.GONE);

        iv_adjust = (ImageView) mPlotAreaLayout.findViewById(R.id.iv_adjust_point);

        ly_view_move = mPlotAreaLayout.findViewById(R.id.ly_view_move);

        iv_move_close = (ImageView) mPlotAreaLayout.findViewById(R.id.iv_move_close);
        iv_move_top = (ImageView) mPlotAreaLayout.findViewById(R.id.iv_move_top);
        iv_move_bottom = (ImageView) mPlotAreaLayout.findViewById(R.id.iv_move_bottom);
        iv_move_left = (ImageView) mPlotAreaLayout.findViewById(R.id.iv_move_left);
        iv_move_right = (ImageView) mPlotAreaLayout.findViewById(R.id.iv_move_right);

        iv_switch_point = (ImageView) mPlotAreaLayout.findViewById(R.id.new_plot_switch_point_iv);

        initClick();
    }

    /**
     * Wires every control. Several handlers first refuse to act while iv_adjust is selected,
     * because adjust mode holds indices into the vertex lists that revoke, clear, finishing or
     * coordinate input would invalidate.
     */
    private void initClick() {
        plotAreaBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                backBtnClick();
            }
        });
        //图层切换
        plotAreaIvLayer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showPopLayer(view);
            }
        });

        //隐藏标签
        plotAreaTipCloseIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                plotAreaTip.setVisibility(View.GONE);
                // The flag keeps the tip hidden when iv_move_close restores the controls.
                isGoneTipView = true;
            }
        });
        //撤销上一个标记点
        plotAreaIvRevoke.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Undo is blocked in adjust mode so selectIndex cannot end up pointing past the
                // shortened lists.
                if (iv_adjust.isSelected()) {
                    ToastUtil.showMsgInCenterShort(mContext, "请先退出调整模式");
                    return;
                }
                revoke();
            }
        });
        //清除所有标记点和text标记
        plotAreaIvClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clears the in-progress drawing and all saved polygons at once; nothing asks for
                // confirmation.
                clear();
            }
        });

        plotAreaFinishBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (iv_adjust.isSelected()) {
                    ToastUtil.showMsgInCenterShort(mContext, "请先退出调整模式");
                    return;
                }
                finishAndSendCloud();
            }
        });

        //关闭 tip2
        plotAreaTipCloseIv2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                plotAreaTip2.setVisibility(View.GONE);
                isGoneTipView2 = true;
            }
        });
        //tip 输入点的坐标进行绘制
        iv_input_coord_group.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Typed coordinates replace everything: clear() runs before the dialog opens, even
                // if the user then cancels it.
                if (iv_adjust.isSelected()) {
                    ToastUtil.showMsgInCenterShort(mContext, "请先退出调整模式");
                    return;
                }
                clear();
                FragmentManager managerFg = ((FragmentActivity) mContext).getSupportFragmentManager();
                final CoordinateInputFragment coordinateInputFragment = new CoordinateInputFragment();
                coordinateInputFragment.setContext(mContext);
                coordinateInputFragment.show(managerFg, "");
                coordinateInputFragment.setListener(new CoordinateInputFragment.DrawClickListener() {
                    @Override
                    public void onDrawClicked(String coordinateStr) {
                        // Parts are split on ASCII or full-width semicolons, and each part is one
                        // polygon. Example: "100 30,100.01 30,100.01 30.01;101 31,101.01 31,101.01
                        // 31.01" gives two parts of three points each.
                        String[] split = coordinateStr.split(";|；");
                        // Each part's points are fed to clickMap as if tapped; the outer label
                        // lets the first overlapping or refused vertex stop all remaining parts.
                        if (split.length > 1) {
                            outer:
                            for (int i = 0; i < split.length; i++) {
                                List<MapPos> coordinatesList = new ArrayList<>();
                                // formatCoor shows its own message on bad input; returning here
                                // also skips the dismiss below, so the input dialog stays open for
                                // correction.
                                if (!formatCoor(split[i], coordinatesList)) {
                                    return;
                                }
                                for (int j = 0; j < coordinatesList.size(); j++) {
                                    MapPos point = coordinatesList.get(j);
                                    clickMap(point);
                                    if (isIllegal||isCover) {
                                        break outer;
                                    }
                                }
                                // The map fits the points of the current part; zoomToBound does
                                // not run when that part added no vertex.
                                if (m_pointList.size() > 0) {
                                    zoomToBound(m_pointList);
                                }

                                // A complete ring is saved as a PlotPolygon so the next part
                                // starts a new ring. A failing part before the last aborts the
                                // rest, while a failing last part stays in m_pointList as an
                                // unfinished ring.
                                if (!checkIsPolygon()) {
                                    if (i != split.length-1) {
                                        return;
                                    }
                                }else{
                                    savePolygon();
                                }
                            }

                        } else {
                            // With one part the points become the in-progress ring without being
                            // saved, so the user can still add vertices by tapping or press
                            // finish.
                            List<MapPos> coordinatesList = new ArrayList<>();
                            if (!formatCoor(coordinateStr, coordinatesList)) {
                                return;
                            }
                            for (int i = 0; i < coordinatesList.size(); i++) {
                                MapPos point = coordinatesList.get(i);
                                clickMap(point);
                                if (isIllegal) {
                                    break;
                                }
                            }
                            if (m_pointList.size() > 0) {
                                zoomToBound(m_pointList);
                            }
                        }
                        // The dialog closes only after every point was fed without an early return
                        // above.
                        coordinateInputFragment.dismiss();

                        // The warning waits 500 ms so it appears after the dialog has gone; both
                        // flags reflect only the last clickMap call.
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
        //点击坐标录入的tip 做同样的操作
        plotAreaTip2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the second tip does exactly what the coordinate-input button does.
                iv_input_coord_group.callOnClick();
            }
        });
        //切换为绘制点
        iv_switch_point.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (iv_adjust.isSelected()) {
                    ToastUtil.showMsgInCenterShort(mContext, "请先退出调整模式");
                    return;
                }
                // Switching to point mode discards all drawn shapes first, since clickMap ignores
                // taps in point mode and finishing then uses the map focus.
                clear();
                switchType(TYPE_POINT);

            }
        });
        //开始调整点
        iv_adjust.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only entering adjust mode is handled here; the button is hidden while adjusting
                // and iv_move_close leaves the mode.
                if (!iv_adjust.isSelected()) {
                    // When nothing is drawn, the stored shape of the record is loaded as editable
                    // vertices so an existing boundary can be adjusted.
                    if ((polygons == null || polygons.size() == 0) && m_pointList.size() == 0) {
                        String shape = null;
                        boolean isShapeG = false;
                        // In GCJ-02 mode the f_shape_g column is preferred and used as stored;
                        // otherwise the shape comes from f_shape1 or f_shape, chosen by isShape1,
                        // and is converted point by point below.
                        if (mApp.is_gcj02) {
                            List<TaskField> taskFields = configTaskTuban.getTaskFields();
                            for (TaskField t : taskFields) {
                                if ("f_shape_g".equals(t.f_fieldname)) {
                                    if (t.getValue() != null) {
                                        shape = (String) t.getValue();
                                    }
                                    break;
                                }
                            }
                            if (!TextUtils.isEmpty(shape)) {
                                isShapeG =true;
                            }
                        }
                        if (!isShapeG) {
                            if (isShape1) {
                                shape = tuBanKeyValue.get(F_SHAPE1);
                            } else {
                                shape = tuBanKeyValue.get(F_SHAPE);
                            }
                        }
                        if (TextUtils.isEmpty(shape)) {
                            ToastUtil.showMsgInCenterLong(mContext, "勾绘地块后可进行调整！");
                            return;
                        }
                        // The WKT is turned into WKB and read back with JTS; a parse failure shows
                        // the error and leaves adjust mode off.
                        byte[] shapeB = GeometryUtil.getWkbFromWkt(shape);
                        WKBReader shapeReader = new WKBReader();
                        Geometry parseShape = null;
                        try {
                            parseShape = shapeReader.read(shapeB);
                        } catch (Exception e) {
                            ToastUtil.showMsgInCenterLong(mContext, "加载多边形失败！" + e.toString());
                            return;
                        }
                        String geoType = parseShape.getGeometryType();
                        // getGeoPointList yields a closed ring whose last point repeats the first,
                        // so the loops stop at size−1. Example: a stored square of five ring
                        // points becomes four taps.
                        if (geoType.equalsIgnoreCase("Polygon")) {
                            ArrayList<GeoPoint> pointList = MapUtil.getGeoPointList(parseShape);

                            if (pointList != null && pointList.size() > 0) {
                                // Points from f_shape or f_shape1 are converted to GCJ-02 in
                                // GCJ-02 mode, but points from f_shape_g are used as they are.
                                if (mApp.is_gcj02 && !isShapeG) {
                                    ArrayList<GeoPoint> newPointList = new ArrayList<>();
                                    for (GeoPoint gp : pointList) {
                                        GeoPoint p = GCJ02Util.gps84ToGcj02Geo(gp);
                                        newPointList.add(p);
                                    }
                                    pointList = newPointList;
                                }
                            }

                            if (pointList != null && pointList.size() > 0) {
                                for (int i = 0; i < pointList.size()-1; i++) {
                                    clickMap(PubDef.GeoPointToMapPos84(pointList.get(i)));
                                }
                            }
                        } else if (geoType.equalsIgnoreCase("MultiPolygon")) {
                            // Each member of a MultiPolygon is fed and saved as its own
                            // PlotPolygon; a member failing checkIsPolygon stops the loop and
                            // stays in m_pointList as the in-progress ring.
                            MultiPolygon multiPolygon = (MultiPolygon) parseShape;
                            int geoCount = multiPolygon.getNumGeometries();
                            for (int k = 0; k < geoCount; ++k) {
                                ArrayList<GeoPoint> pointList = MapUtil.getGeoPointList(multiPolygon.getGeometryN(k));

                                if (pointList != null && pointList.size() > 0) {
                                    if (mApp.is_gcj02 && !isShapeG) {
                                        ArrayList<GeoPoint> newPointList = new ArrayList<>();
                                        for (GeoPoint gp : pointList) {
                                            GeoPoint p = GCJ02Util.gps84ToGcj02Geo(gp);
                                            newPointList.add(p);
                                        }
                                        pointList = newPointList;
                                    }
                                    for (int i = 0; i < pointList.size()-1; i++) {
                                        clickMap(PubDef.GeoPointToMapPos84(pointList.get(i)));
                                    }
                                    if (!checkIsPolygon()) {
                                        break;
                                    }
                                    savePolygon();
                                }
                            }
                        }
                    }
                    // The mode starts here: the move panel appears and the controls that could
                    // change the lists are hidden.
                    iv_adjust.setSelected(true);
                    ly_view_move.setVisibility(View.VISIBLE);
                    iv_adjust.setVisibility(View.GONE);
                    plotAreaTip.setVisibility(View.GONE);
                    plotAreaTip2.setVisibility(View.GONE);
                    iv_input_coord_group.setVisibility(View.GONE);
                    plotAreaIvLayer.setVisibility(View.GONE);

                    //设置手绘点 标记矢量图层的点击事件
                    m_layerPoint.setVectorElementEventListener(new VectorElementEventListener() {
                        // Picks the tapped vertex for movePoint. It first gives the previously
                        // selected vertex its normal or last-point style back, then looks for the
                        // tapped vertex in the in-progress list and, only if not found there, in
                        // the saved polygons.
                        @Override
                        public boolean onVectorElementClicked(VectorElementClickInfo elementClickInfo) {
                            final VectorElement vectorElement = elementClickInfo.getVectorElement();
                            com.garralin.mobile.geometry.Geometry geometry = vectorElement.getGeometry();
                            MapPos center = geometry.getCenterPos();

                            // Vertices are found by comparing the toString of the tapped element's
                            // converted center with each stored position, so selection works only
                            // when the projection round trip reproduces the stored coordinates
                            // exactly.
                            MapPos pos84FromPosOnMap = PubDef.getPos84FromPosOnMap(m_proj, center);
                            if (POINTIN == POINT_IN_POINTLIST) {
                                if (selectIndex != -1) {
                                    //处理上一个选中的点
                                    Point pnt;
                                    // The vertex with the highest index gets lastPointStyle again,
                                    // matching how clickMap and refreashGWMultiPolgyon style the
                                    // newest vertex.
                                    if (m_points.size() > 0 && selectIndex == m_points.size() - 1) {
                                        pnt = new Point(PubDef.getPosOnMapFrom84(m_proj, selectMapPos), lastPointStyle);
                                    } else {
                                        pnt = new Point(PubDef.getPosOnMapFrom84(m_proj, selectMapPos), pointStyle);
                                    }
                                    m_vdsPoint.remove(selectPoint);
                                    m_points.remove(selectIndex);
                                    m_vdsPoint.add(pnt);
                                    m_points.add(selectIndex, pnt);
                                }

                            } else if (POINTIN == POINT_IN_POLYGONS) {
                                if (polygons != null && polygons.size() > 0) {
                                    PlotPolygon plotPolygon = polygons.get(polygonKey);
                                    if (selectIndex != -1) {
                                        //处理上一个选中的点
                                        Point pnt;
                                        if (plotPolygon.getPoints().size() > 0 && selectIndex == plotPolygon.getPoints().size() - 1) {
                                            pnt = new Point(PubDef.getPosOnMapFrom84(m_proj, selectMapPos), lastPointStyle);
                                        } else {
                                            pnt = new Point(PubDef.getPosOnMapFrom84(m_proj, selectMapPos), pointStyle);
                                        }
                                        m_vdsPoint.remove(selectPoint);
                                        plotPolygon.getPoints().remove(selectIndex);
                                        m_vdsPoint.add(pnt);
                                        plotPolygon.getPoints().add(selectIndex, pnt);
                                    }
                                }

                            }

                            {//point in point list
                                // The state is reset before searching, so tapping something that
                                // matches no vertex leaves POINTIN at DEFAULT.
                                POINTIN = DEFAULT;

                                for (int i = 0; i < m_pointList.size(); i++) {
                                    // On a match the Point at that index is swapped for one with
                                    // selectPointStyle, and selectPoint keeps it so movePoint can
                                    // remove the exact object later.
                                    if (pos84FromPosOnMap.toString().equals(m_pointList.get(i).toString())) {
                                        POINTIN = POINT_IN_POINTLIST;
                                        selectIndex = i;

                                        selectMapPos = m_pointList.get(selectIndex);
                                        {
                                            //将选中的点改为选中样式
                                            selectPoint = new Point(PubDef.getPosOnMapFrom84(m_proj, selectMapPos), selectPointStyle);
                                            m_vdsPoint.remove(m_points.get(selectIndex));
                                            m_points.remove(selectIndex);
                                            m_vdsPoint.add(selectPoint);
                                            m_points.add(selectIndex, selectPoint);
                                        }
                                        break;
                                    }
                                }
                            }

                            {//point in the polygons
                                // The saved polygons are searched only when the in-progress list
                                // produced no selection; the first matching polygon and vertex
                                // win.
                                if (POINTIN != POINT_IN_POINTLIST || selectPoint == null) {

                                    if (polygons != null && polygons.size() != 0) {
                                        for (String key : polygons.keySet()) {
                                            PlotPolygon plotPolygon = polygons.get(key);
                                            List<MapPos> mapPosList1 = plotPolygon.getMapPosList();
                                            for (int i = 0; i < mapPosList1.size(); i++) {
                                                if (pos84FromPosOnMap.toString().equals(mapPosList1.get(i).toString())) {
                                                    POINTIN = POINT_IN_POLYGONS;
                                                    polygonKey = key;
                                                    selectIndex = i;
                                                    selectMapPos = mapPosList1.get(selectIndex);
                                                    {
                                                        //将选中的点改为选中样式
                                                        selectPoint = new Point(PubDef.getPosOnMapFrom84(m_proj, selectMapPos), selectPointStyle);
                                                        m_vdsPoint.remove(plotPolygon.getPoints().get(selectIndex));
                                                        plotPolygon.getPoints().remove(selectIndex);
                                                        m_vdsPoint.add(selectPoint);
                                                        plotPolygon.getPoints().add(selectIndex, selectPoint);
                                                    }
                                                    break;
                                                }
                                            }
                                        }
                                    }
                                }
                            }


                            return super.onVectorElementClicked(elementClickInfo);
                        }
                    });

                    //调整模式下地图点击不添加点
                    mNewPolygonOverlay.setListener(new TapDetector.TapListener() {
                        // An empty listener keeps map taps from adding vertices while a vertex is
                        // being moved.
                        @Override
                        public void onTap(MapPos mapPos) {
                        }
                    });

                }
            }


        });

        //拦截调整面板上的触摸事件
        ly_view_move.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // Returning true consumes every touch on the move panel so it never reaches the
                // map underneath.
                return true;
            }
        });
        //关闭调整模式
        iv_move_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaves adjust mode: controls come back, tips only if the user had not closed
                // them, the selected vertex gets its normal or last-point style again, and the
                // selection state is reset.
                iv_adjust.setSelected(false);
                ly_view_move.setVisibility(View.GONE);
                iv_adjust.setVisibility(View.VISIBLE);

                if (!isGoneTipView){
                    plotAreaTip.setVisibility(View.VISIBLE);
                }
                if (!isGoneTipView2){
                    plotAreaTip2.setVisibility(View.VISIBLE);
                }
                iv_input_coord_group.setVisibility(View.VISIBLE);
                plotAreaIvLayer.setVisibility(View.VISIBLE);
                //处理上一个选中的点
                if (POINTIN == POINT_IN_POINTLIST) {
                    // Same restyling as in the selection listener: the last index gets
                    // lastPointStyle, any other index pointStyle.
                    if (selectIndex != -1) {
                        Point pnt;
                        if (m_points.size() > 0 && selectIndex == m_points.size() - 1) {
                            pnt = new Point(PubDef.getPosOnMapFrom84(m_proj, selectMapPos), lastPointStyle);
                        } else {
                            pnt = new Point(PubDef.getPosOnMapFrom84(m_proj, selectMapPos), pointStyle);
                        }
                        m_vdsPoint.remove(selectPoint);
                        m_points.remove(selectIndex);
                        m_vdsPoint.add(pnt);
                        m_points.add(selectIndex, pnt);

                        selectIndex = -1;
                        selectMapPos = null;
                        selectPoint = null;
                        POINTIN = DEFAULT;
                    }
                } else if (POINTIN == POINT_IN_POLYGONS) {
                    // For a saved polygon the replacement goes into that polygon's own points
                    // list, which refreashGWMultiPolgyon and the delete listener rely on.
                    if (selectIndex != -1) {
                        List<Point> points = polygons.get(polygonKey).getPoints();
                        Point pnt;
                        if (points.size() > 0 && selectIndex == points.size() - 1) {
                            pnt = new Point(PubDef.getPosOnMapFrom84(m_proj, selectMapPos), lastPointStyle);
                        } else {
                            pnt = new Point(PubDef.getPosOnMapFrom84(m_proj, selectMapPos), pointStyle);
                        }

                        m_vdsPoint.remove(selectPoint);
                        m_vdsPoint.add(pnt);
                        points.remove(selectIndex);
                        points.add(selectIndex, pnt);

                        selectIndex = -1;
                        selectMapPos = null;
                        selectPoint = null;
                        POINTIN = DEFAULT;
                    }
                }

                //设置手绘点 标记矢量图层的点击事件
                m_layerPoint.setVectorElementEventListener(new VectorElementEventListener() {
                    // The selection listener is replaced by one that only defers to the base
                    // class, so vertex taps no longer select anything.
                    @Override
                    public boolean onVectorElementClicked(VectorElementClickInfo elementClickInfo) {

                        return super.onVectorElementClicked(elementClickInfo);
                    }
                });
                // Normal drawing resumes: each tap disarms the by-location button and adds a
                // vertex through clickMap.
                mNewPolygonOverlay.setListener(new TapDetector.TapListener() {
                    @Override
                    public void onTap(MapPos mapPos) {
                        iv_auto_add_point_bydd.setSelected(false);
                        clickMap(mapPos);
                    }
                });
            }
        });

        //向上移动选中的绘制点
        iv_move_top.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // A press moves the vertex once up. Each ACTION_MOVE event whose event time is
                // more than 500 ms after the press moves it again, so moving the finger on a held
                // button repeats the step.
                long nowTime = event.getDownTime();
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        movePoint(1/*top*/);
                        long eventTime = event.getEventTime();
                        if (!iv_move_top.isSelected()) {
                            iv_move_top.setSelected(true);
                        }
                        break;
                    case MotionEvent.ACTION_MOVE:
                        long moveTime = event.getEventTime() - nowTime;
                        if (moveTime > 500) {
                            movePoint(1);
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        iv_move_top.setSelected(false);
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        iv_move_top.setSelected(false);
                        break;
                }
                return true;
            }
        });

        //向下移动选中的绘制点
        iv_move_bottom.setOnTouchListener(new View.OnTouchListener() {
            // Same press-and-repeat handling as the up button, with direction code 2 for down.
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                long nowTime = event.getDownTime();
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        movePoint(2/*bottom*/);
                        long eventTime = event.getEventTime();
                        if (!iv_move_bottom.isSelected()) {
                            iv_move_bottom.setSelected(true);
                        }
                        break;
                    case MotionEvent.ACTION_MOVE:
                        long moveTime = event.getEventTime() - nowTime;
                        if (moveTime > 500) {
                            movePoint(2);
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        iv_move_bottom.setSelected(false);
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        iv_move_bottom.setSelected(false);
                        break;
                }
                return true;
            }
        });

        //向左移动选中的绘制点
        iv_move_left.setOnTouchListener(new View.OnTouchListener() {
            // Same press-and-repeat handling as the up button, with direction code 3 for left.
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                long nowTime = event.getDownTime();
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        movePoint(3/*left*/);
                        long eventTime = event.getEventTime();
                        if (!iv_move_left.isSelected()) {
                            iv_move_left.setSelected(true);
                        }
                        break;
                    case MotionEvent.ACTION_MOVE:
                        long moveTime = event.getEventTime() - nowTime;
                        if (moveTime > 500) {
                            movePoint(3);
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        iv_move_left.setSelected(false);
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        iv_move_left.setSelected(false);
                        break;
                }
                return true;
            }
        });

        //向右移动选中的绘制点
        iv_move_right.setOnTouchListener(new View.OnTouchListener() {
            // Same press-and-repeat handling as the up button, with direction code 4 for right.
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                long nowTime = event.getDownTime();
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        movePoint(4/*right*/);
                        long eventTime = event.getEventTime();
                        if (!iv_move_right.isSelected()) {
                            iv_move_right.setSelected(true);
                        }
                        break;
                    case MotionEvent.ACTION_MOVE:
                        long moveTime = event.getEventTime() - nowTime;
                        if (moveTime > 500) {
                            movePoint(4);
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        iv_move_right.setSelected(false);
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        iv_move_right.setSelected(false);
                        break;
                }
                return true;
            }
        });

        //绘制多边形按钮
        plotAreaIvMultipolygon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (iv_adjust.isSelected()) {
                    ToastUtil.showMsgInCenterShort(mContext, "请先退出调整模式");
                    return;
                }
                // Acts only in polygon mode. It saves the current ring as a separate polygon and
                // starts an empty one; if neither a saved polygon nor any vertex exists, it asks
                // the user to draw first.
                if (mType == TYPE_POLYGON) {
                    if ((polygons == null || polygons.size() == 0) && CollectionUtil.isEmpty(m_pointList)) {
                        ToastUtil.showMsgInCenterShort(mContext, "请先勾绘地块");
                        return;
                    }
                    // With saved polygons but no new vertices, checkIsPolygon refuses with its
                    // three-point message, so an empty ring is never saved.
                    if (!checkIsPolygon()) {
                        return ;
                    }
                    savePolygon();
                }
            }
        });

        map_iv_locate_work_area.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                boolean isShowMyWorkArea;
                // The work-area search is delegated to whichever detail manager the task uses; a
                // false result means no work area was found.
                if (taskInfo.isUseNewDetail()) {
                    isShowMyWorkArea = mUiMgr.getConfigTaskTubanNewDetailMgr2().locateToMyWorkArea();
                } else {
                    isShowMyWorkArea = mUiMgr.getConfigTaskTubanDetailMgr().locateToMyWorkArea();
                }

                if (!isShowMyWorkArea) {
                    ToastUtil.showMsgInCenterLong(mContext, "抱歉，未获取到您的作业区！");
                }
            }
        });

        map_iv_auto_add_point.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Turning off removes the pending callback; turning on clears every drawn shape
                // and posts the first AutoLocateTask run at once.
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
                        mRunnable = new AutoLocateTask();
                        mHandler.post(mRunnable);
                    }
                }
            }
        });

        iv_auto_add_point_bydd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The first press only arms the button; presses while armed add the current
                // position through locateManage. Any map tap disarms it again.
                if (iv_auto_add_point_bydd.isSelected()) {
                    locateManage();
                } else {
                    iv_auto_add_point_bydd.setSelected(true);
                }
            }
        });

    }

    /**
     * Checks the drawing for the current mode, finds a center in the 84 form, shows a progress
     * dialog and hands off to CheckPlotMultiTask on a worker thread.
     */
    private void finishAndSendCloud() {
        ArrayList<MapPos> mapPosList = new ArrayList<>();
        MapPos centerPos = null;
        // In polygon mode the list passed on is m_pointList itself. Zero vertices are accepted
        // only when saved polygons exist; otherwise at least three vertices that pass
        // isNonIntersectingFromStart are required.
        if (mType == TYPE_POLYGON) {
            mapPosList = m_pointList;
            if (mapPosList.size() == 0) {
                if (polygons == null || polygons.size() == 0) {
                    ToastUtil.showMsg(mContext, "绘制多边形至少需要三个点");
                    return;
                }
            } else {
                if (mapPosList.size() < 3) {
                    ToastUtil.showMsg(mContext, "绘制多边形至少需要三个点");
                    return;
                }

                if (!MissionUtil.isNonIntersectingFromStart(m_pointList)) {
                    ToastUtil.showMsg(mContext, "绘制的多边形不合法");
                    return;
                }
            }
            // The center uses the in-progress vertices and every saved polygon's vertices
            // together.
            ArrayList<MapPos> total = new ArrayList<>();
            total.addAll(mapPosList);
            if (polygons != null && polygons.size()>0) {
                for (String key : polygons.keySet()) {
                    total.addAll(polygons.get(key).getMapPosList());
                }
            }
            centerPos = PointUtil.getCenterPosWgs84(m_proj, total);
        } else if (mType == TYPE_LINE) {
            // In line mode the center comes from m_pointList, but the list handed on stays the new
            // empty one declared at the top.
            if (m_pointList.size() < 2) {
                ToastUtil.showMsg(mContext, "绘制线需要两个点");
                return;
            }
            centerPos = PointUtil.getCenterPosWgs84(m_proj, m_pointList);
        } else if (mType == TYPE_POINT) {//当前地图中心位置
            // In point mode the center is the current map focus, which the crosshair view marks.
            centerPos = PubDef.getPos84FromPosOnMap(m_proj, mMapView.getFocusPos());
        }
        if (centerPos == null) {
            ToastUtil.showMsg(mContext, "未获取到中心点");
            return;
        }

        // In GCJ-02 mode the center is converted back with gcj02ToGps84 before it leaves this
        // class.
        if (mApp.is_gcj02) {
            centerPos = GCJ02Util.gcj02ToGps84(centerPos);
        }

        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(mContext);
        }
        // The title only tells the user whether a work-area check or a plain query is running.
        if (taskInfo.configWorkArea()) {
            mProgressDialog.setTitle("正在检测作业区...");
        } else {
            mProgressDialog.setTitle("正在查询...");
        }
        mProgressDialog.show();
        final ArrayList<MapPos> finalMapPosList = mapPosList;
        ThreadUtil.runOnSubThreadC(new CheckPlotMultiTask(this, centerPos, finalMapPosList));

    }

    /**
     * Builds two WKT strings from the same vertices: wktLevel50 from the coordinates as drawn, and
     * wktLevel55 from the same coordinates run through GCJ02Util into the other datum. When
     * vertices are in progress they form the last member, after all saved polygons.
     */
    final void saveWKTAndSendCloud(List<MapPos> list) {
        String wktLevel50 = null;
        String wktLevel55 = null;
        GeometryFactory gf = new GeometryFactory();
        Geometry polygon2;
        if (list.size() != 0) {
            com.vividsolutions.jts.geom.Polygon polygon = getWktPolygonByPos(list);
            List<MapPos> mapPosList = new ArrayList<>();
            // GCJ-02 mode converts with gcj02ToGps84, otherwise with gps84ToGcj02; wktLevel55 is
            // therefore the opposite side of whatever was drawn.
            if (mApp.is_gcj02){
                for (MapPos mapPos : list) {
                    mapPosList.add(GCJ02Util.gcj02ToGps84(mapPos));
                }
            }else{
                for (MapPos mapPos : list) {
                    mapPosList.add(GCJ02Util.gps84ToGcj02(mapPos));
                }
            }
            polygon2 = getWktPolygonByPos(mapPosList);
            // With saved polygons the result is a MultiPolygon. Example: two saved polygons plus a
            // four-vertex ring give three members, the ring last; member order otherwise follows
            // the Hashtable key iteration.
            if (polygons != null && polygons.size() != 0) {
                int polyonSize = polygons.size() + 1;
                com.vividsolutions.jts.geom.Polygon[] ps = new com.vividsolutions.jts.geom.Polygon[polyonSize];
                com.vividsolutions.jts.geom.Polygon[] ps2 = new com.vividsolutions.jts.geom.Polygon[polyonSize];
                int index = 0;
                for (String polyId : polygons.keySet()) {
                    PlotPolygon plotPolygon = polygons.get(polyId);
                    ps[index] = getWktPolygonByPos(plotPolygon.getMapPosList());
                    mapPosList = new ArrayList<>();
                    if (mApp.is_gcj02){
                        for (MapPos mapPos : plotPolygon.getMapPosList()) {
                            mapPosList.add(GCJ02Util.gcj02ToGps84(mapPos));
                        }
                    }else{
                        for (MapPos mapPos : plotPolygon.getMapPosList()) {
                            mapPosList.add(GCJ02Util.gps84ToGcj02(mapPos));
                        }
                    }
                    ps2[index] = getWktPolygonByPos(mapPosList);
                    ++index;
                }
                ps[polyonSize - 1] = polygon;
                wktLevel50 = gf.createMultiPolygon(ps).toString();
                ps2[polyonSize - 1] = (com.vividsolutions.jts.geom.Polygon) polygon2;
                polygon2 = gf.createMultiPolygon(ps2);
            } else {
                wktLevel50 = polygon.toString();
            }
            wktLevel55 = polygon2.toString();
        } else {
            // With no in-progress vertices and no polygon map nothing is written or sent.
            if (polygons == null) {
                return;
            }
            List<MapPos> mapPosList;
            // One saved polygon gives a plain POLYGON; several give a MULTIPOLYGON. An empty map
            // reaches the else branch and gives an empty MultiPolygon.
            if (polygons.size() == 1) {
                for (String polyId : polygons.keySet()) {
                    PlotPolygon plotPolygon = polygons.get(polyId);
                    wktLevel50 = getWktPolygonByPos(plotPolygon.getMapPosList()).toString();
                    mapPosList = new ArrayList<>();
                    if (mApp.is_gcj02){
                        for (MapPos mapPos : plotPolygon.getMapPosList()) {
                            mapPosList.add(GCJ02Util.gcj02ToGps84(mapPos));
                        }
                    }else{
                        for (MapPos mapPos : plotPolygon.getMapPosList()) {
                            mapPosList.add(GCJ02Util.gps84ToGcj02(mapPos));
                        }
                    }
                    wktLevel55 = getWktPolygonByPos(mapPosList).toString();
                }
            } else {
                com.vividsolutions.jts.geom.Polygon[] ps = new com.vividsolutions.jts.geom.Polygon[polygons.size()];
                com.vividsolutions.jts.geom.Polygon[] ps2 = new com.vividsolutions.jts.geom.Polygon[polygons.size()];
                int index = 0;
                for (String polyId : polygons.keySet()) {
                    PlotPolygon plotPolygon = polygons.get(polyId);
                    ps[index] = getWktPolygonByPos(plotPolygon.getMapPosList());
                    mapPosList = new ArrayList<>();
                    if (mApp.is_gcj02){
                        for (MapPos mapPos : plotPolygon.getMapPosList()) {
                            mapPosList.add(GCJ02Util.gcj02ToGps84(mapPos));
                        }
                    }else{
                        for (MapPos mapPos : plotPolygon.getMapPosList()) {
                            mapPosList.add(GCJ02Util.gps84ToGcj02(mapPos));
                        }

                    }
                    ps2[index] = getWktPolygonByPos(mapPosList);
                    index++;
                }
                wktLevel50 = gf.createMultiPolygon(ps).toString();
                wktLevel55 = gf.createMultiPolygon(ps2).toString();
            }
        }

        // In GCJ-02 mode f_shape_g gets the drawn geometry and f_shape or f_shape1 the converted
        // one; otherwise it is the reverse. Going by the GCJ02Util names, f_shape_g thus receives
        // the GCJ-02 side and f_shape or f_shape1 the WGS-84 side.
        if (mApp.is_gcj02){
            for (TaskField t : configTaskTuban.getTaskFields()) {
                if (t.f_fieldname.equals("f_shape_g")) {
                    t.setValue(wktLevel50);
                    break;
                }
            }
            // With isShape1 both tuBanKeyValue shape keys get the geometry, but only the f_shape1
            // task field is set.
            if (isShape1){
                tuBanKeyValue.put(F_SHAPE1,wktLevel55);
                tuBanKeyValue.put(F_SHAPE,wktLevel55);
                for (TaskField t : configTaskTuban.getTaskFields()) {
                    if (t.f_fieldname.equals("f_shape1")) {
                        t.setValue(wktLevel55);
                        break;
                    }
                }
            }else{
                tuBanKeyValue.put(F_SHAPE, wktLevel55);
                for (TaskField t : configTaskTuban.getTaskFields()) {
                    if (t.f_fieldname.equals("f_shape")) {
                        t.setValue(wktLevel55);
                        break;
                    }
                }
            }
        }else{
            for (TaskField t : configTaskTuban.getTaskFields()) {
                if (t.f_fieldname.equals("f_shape_g")) {
                    t.setValue(wktLevel55);
                    break;
                }
            }
            if (isShape1) {
                tuBanKeyValue.put(F_SHAPE1, wktLevel50);
                tuBanKeyValue.put(F_SHAPE,wktLevel50);
                for (TaskField t : configTaskTuban.getTaskFields()) {
                    if (t.f_fieldname.equals("f_shape1")) {
                        t.setValue(wktLevel50);
                        break;
                    }
                }
            } else {
                tuBanKeyValue.put(F_SHAPE, wktLevel50);
                for (TaskField t : configTaskTuban.getTaskFields()) {
                    if (t.f_fieldname.equals("f_shape")) {
                        t.setValue(wktLevel50);
                        break;
                    }
                }
            }
        }
        //发送到云服务器
        if (mApp.isOnlineLogin() && ConnectUtil.isNetworkConnected(mContext)) {
            sendCloudQuery();
        } else {
            saveGalleryAndRefresh(configTaskTuban);
        }

    }

    /**
     * Files one cloud query per configured service for the shape in tuBanKeyValue and, on success,
     * stores the queries and the updated record. Any failure after the checks falls back to
     * saveGalleryAndRefresh.
     */
    private void sendCloudQuery() {
        if (!mApp.isOnlineLogin()) {
            ToastUtil.showMsg(mContext, "离线登录状态，不支持使用该功能!");
            return;
        }

        if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
            return;
        }
        cloudServices = CloudUtil.getCloudServicesFromNodes(mApp.getCloudNodeList());
        // With no configured service the record is still saved locally, so the drawn shape is not
        // lost.
        if (CollectionUtil.isEmpty(cloudServices)) {
            ToastUtil.showMsg(mContext, mContext.getResources().getString(R.string.no_cloud_query_item_tips));
            saveGalleryAndRefresh(configTaskTuban);
            return;
        }
        // The shape is read back from tuBanKeyValue, so the save methods must have written it
        // first; it is parsed with JTS and also encoded to WKB for the request.
        String shape = null;
        if (isShape1){
            shape = tuBanKeyValue.get(F_SHAPE1);
        }else{
            shape = tuBanKeyValue.get(F_SHAPE);
        }

        WKTReader reader = new WKTReader();
        WKBWriter writer = new WKBWriter();
        Geometry geometry;
        byte[] bytes;
        try {
            geometry = reader.read(shape);
            bytes = writer.write(geometry);
        } catch (ParseException e) {
            e.printStackTrace();
            ToastUtil.showMsg(mContext, "获取多边形信息失败：" + e.getMessage());
            return;
        }

        if (geometry == null) {
            ToastUtil.showMsg(mContext, "获取多边形失败");
            return;
        }

        ArrayList<GeoPoint> points = MapUtil.getGeoPointList(geometry);
        // 多边形质心经纬度
        double cgLat = 0;
        double cgLng = 0;
        // 面积
        double mj = 0.0;
        // The center is the plain mean of the points MapUtil.getGeoPointList returns; for a closed
        // ring the repeated first point is counted twice.
        if (points.size() > 0) {
            long lat_total = 0;// 纬度总和
            long lon_total = 0;// 经度总和
            for (GeoPoint point : points) {
                lat_total += point.mLat;
                lon_total += point.mLon;
            }
            // lat_total / points.size() is long division, so the mean is truncated before scaling
            // by 1e-6. Example: totals 72000003 over 2 points give 36000001, so 36.000001 degrees.
            cgLat = lat_total / points.size() * 1.0 / 1000000;
            cgLng = lon_total / points.size() * 1.0 / 1000000;
            mj = MapUtil.getArea(geometry);
        }
        // Any shape whose text contains "POINT" is turned into a circle polygon around the point,
        // 200 meters converted to map units by getDistOnMap.
        if (shape.contains("POINT")) {//点图：以点为中心生成200米范围的圆形多边形

            GeoPoint center = new GeoPoint((int) (cgLat * 1E6), (int) (cgLng * 1E6));
            float radius = com.garralin.cloudquery_leader.app.Spatialcalculate.getDistOnMap(center, 200f);

            MapPos dqr = PubDef.GeoPointToMapPosMec(center);
            ArrayList<MapPos> circlePoints = new ArrayList<MapPos>();
            // One vertex per π/20 step from π/20 up to 2π, about forty in all, computed in
            // Mercator units. Since x uses sin and y uses cos, the ring starts just east of north
            // and runs clockwise.
            for (double i = Math.PI / 20; i <= Math.PI * 2; i += Math.PI / 20) {
                MapPos n = dqr;
                double x = n.getX() + radius * Math.sin(i);
                double y = n.getY() + radius * Math.cos(i);
                MapPos jwd = new MapPos(x, y);
                jwd = PubDef.MapPosMecToPos84(jwd);
                circlePoints.add(jwd);
            }
            // The circle's WKT is parsed again so geometry and bytes describe the circle rather
            // than the point.
            geometry = getWktPolygonByPos(circlePoints);
            mj = Spatialcalculate.toAreaMapPos(circlePoints);

            shape = geometry.toString();
            try {
                geometry = reader.read(shape);
                bytes = writer.write(geometry);
            } catch (ParseException e) {
                e.printStackTrace();
                ToastUtil.showMsg(mContext, "绘制点云查询失败：" + e.getMessage());
                return;
            }
        }

        // The area is converted to 亩 and rounded half up to two decimals. Example: 1333.32 square
        // meters gives 2.00.
        BigDecimal mjMu = new BigDecimal((mj / (666.66))).setScale(2, BigDecimal.ROUND_HALF_UP);// 换算为亩，保留两位小数，四舍五入

        // All services share one request id; each gets its own random id, which is replaced by the
        // server's id after a successful request.
        String requestId = UUID.randomUUID().toString(); //网络请求ID
        String requestTime = Constant.SDF_REQUESTTIME_DB.format(new Date());

        for (CloudService cloud : cloudServices) {
            cloud.id = UUID.randomUUID().toString();
            cloud.requestId = requestId;
            cloud.bh = "";
            // Only on tablets is the picture size set to 530×426; otherwise the values already in
            // the CloudService stay.
            if (PhoneUtil.isPad(mContext)) {
                cloud.picWidth = 530;
                cloud.picHeight = 426;
            }
            cloud.type = 2;
            cloud.isCoorTrans = 0;// 未经过坐标转换
            cloud.wkt = geometry.toText();
            cloud.shape = bytes;// 将存放多边形信息
            cloud.mj = mjMu.doubleValue();
            // The radius is that of a circle whose area in 亩 equals mjMu. Example: mjMu 12.57
            // gives √(12.57/π), about 2.0.
            cloud.radius = (float) Math.sqrt(Float.parseFloat(String.valueOf(mjMu)) / Math.PI);
            cloud.centerLat = cgLat * 1.0;
            cloud.centerLon = cgLng * 1.0;
            cloud.requestTime = requestTime;
            cloud.mod = CloudMod.Gallery.getValue();
            cloud.typeMark = 0;
        }

        // The request id is recorded in the record's f_requestid field; saveGalleryAndRefresh
        // blanks it again on the local-only path.
        for (TaskField t : configTaskTuban.getTaskFields()) {
            if (t.f_fieldname.equals("f_requestid")) {
                t.setValue(requestId);
                break;
            }
        }

        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(mContext);
        }
        mProgressDialog.setTitle("请稍后...");
        mProgressDialog.show();
        // The requests run one by one inside Observable.create; the first failure emits an error
        // and stops the loop, so later services are not sent.
        Observable.create(new ObservableOnSubscribe<List<CloudService>>() {
            @Override
            public void subscribe(ObservableEmitter<List<CloudService>> e) throws Exception {
                boolean isSubscribe = true;
                for (CloudService cloud : cloudServices) {
                    String paramJson = CloudUtil.changeNotArrayDateToJson(cloud);
                    // The result is kept in m_bResult, and strCloudAreaCode, strLocationName and
                    // returnId are filled for this service before they are read below.
                    m_bResult = mApp.getSurveyLogic().addNewCloudQuery(cloud.id, cloud.nodeId,
                            cloud.requestId, cloud.tag, cloud.typeMark, cloud.bh,
                            paramJson, cloud.centerLon, cloud.centerLat, CloudMod.valueOf(cloud.mod),
                            strCloudAreaCode, strLocationName, returnId, strErr);
                    if (m_bResult) {
                        PubDef.CountyInfo info = new PubDef.CountyInfo();
                        if (UserDbManager.getInstance(mContext).getCountyNameByCode(strCloudAreaCode.toString(), info, strErr)) {
                            cloud.regionName = info.name;
                        }
                        cloud.regionCode = strCloudAreaCode.toString();
                        cloud.locationName = strLocationName.toString();
                        // A row already stored under the local UUID is deleted before the id is
                        // switched to the server's returnId.
                        if (CloudDbManager.getInstance(mContext).isExistCloudId(cloud.id,
                                strErr)) {
                            CloudDbManager.getInstance(mContext).delCloudServiceFromDb(
                                    cloud.id, strErr);
                        }
                        cloud.id = returnId.toString();


                    } else {
                        e.onError(new Throwable("新增云查询请求失败：" + String.valueOf(strErr)));
                        isSubscribe = false;
                        break;
                    }
                }
                if (isSubscribe) {
                    e.onNext(cloudServices);
                    e.onComplete();
                }

            }
        }).compose(RxJavaUtil.<List<CloudService>>transformerToMain()).subscribe(new Consumer<List<CloudService>>() {
            @Override
            public void accept(List<CloudService> s) throws Exception {
                // Every query is stored with state 0. The record is then updated under its f_id; a
                // failed update is only logged.
                for (CloudService cloud : s) {
                    cloud.state = 0;
                    CloudDbManager.getInstance(mContext).addNewCloudToDb(
                            cloud, strErr);
                }
                mProgressDialog.dismiss();


                final SuccessDialog successDialog = new SuccessDialog(mContext);
                successDialog.setCancelable(false);
                successDialog.setCanceledOnTouchOutside(false);
                successDialog.show();
                Observable.timer(3000L, TimeUnit.MILLISECONDS)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Consumer<Long>() {
                            @Override
                            public void accept(Long aLong) throws Exception {
                                successDialog.dismiss();
                            }
                        });
                if (!dataManager.updateData(configTaskTuban, " f_id =? ", new String[]{tuBanKeyValue.get(F_ID)})) {
                    Log.e("haha", "accept: " + String.valueOf(strErr));
                }
                // Status "4" is raised to 5 in both tuBanKeyValue and the task field, and the
                // record is written again.
                if (tuBanKeyValue.get(F_STATUS).equals("4")) {//状态直接修改为--已绘制
                    tuBanKeyValue.put("f_status", "5");
                    for (TaskField t : configTaskTuban.getTaskFields()) {
                        if (t.f_fieldname.equals("f_status")) {
                            t.setValue(5);
                            break;
                        }
                    }
                    dataManager.updateData(configTaskTuban, " f_id =? ", new String[]{tuBanKeyValue.get(F_ID)});
                }
                // After 2000 ms the second dialog closes, the detail screen redraws the saved
                // shape with the region buffers and icons, and this screen is left.
                final SuccessDialog successDialog2 = new SuccessDialog(mContext, String.valueOf(15));
                successDialog2.setCancelable(false);
                successDialog2.setCanceledOnTouchOutside(false);
                successDialog2.show();
                Observable.timer(2000L, TimeUnit.MILLISECONDS)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Consumer<Long>() {
                            @Override
                            public void accept(Long aLong) throws Exception {
                                successDialog2.dismiss();

                                // 刷新图层数据
                                String shapeStr;
                                if (isShape1){
                                    shapeStr =tuBanKeyValue.get(F_SHAPE1);
                                }else{
                                    shapeStr = tuBanKeyValue.get(F_SHAPE);
                                }
                                if (taskInfo.isUseNewDetail()) {
                                    mUiMgr.getConfigTaskTubanNewDetailMgr2().refreshLayerDatas(shapeStr, xzqdmBuf.toString(),
                                            xzqmcBuf.toString(), xzqdmSysBuf.toString());
                                    mUiMgr.getConfigTaskTubanNewDetailMgr2().refreshNavIcon();
                                    mUiMgr.getConfigTaskTubanNewDetailMgr2().resetCloudIcon();
                                } else {
                                    mUiMgr.getConfigTaskTubanDetailMgr().refreshLayerDatas(shapeStr, xzqdmBuf.toString(),
                                            xzqmcBuf.toString(), xzqdmSysBuf.toString());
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
                mProgressDialog.dismiss();
                // A message containing the permission-range text gets a larger specific toast; any
                // other error is shown as it is. In both cases the record is still saved locally.
                if (throwable.getMessage().contains("云查询权限范围")){
                    ToastUtil.showMsgInCenterLongLager(mContext,"请在您所在的辖区权限范围内操作",17);
                }else{
                    ToastUtil.showMsgLongTime(mContext,throwable.getMessage());
                }
                saveGalleryAndRefresh(configTaskTuban);

            }
        });
    }

    //保存点到wkt 坐标
    final void saveWktPoint(MapPos point) {
        // The point is written as "POINT (x y)" without datum conversion, e.g. (103.8, 36.06)
        // gives "POINT (103.8 36.06)"; f_shape_g is not touched here.
        Coordinate pointCoor = new Coordinate(point.getX(), point.getY());
        GeometryFactory fact = new GeometryFactory();
        Geometry geometry = fact.createPoint(pointCoor);
        if (isShape1){
            tuBanKeyValue.put(F_SHAPE1,geometry.toText());
            for(TaskField t : configTaskTuban.getTaskFields()){
                if (t.f_fieldname.equals("f_shape1")){
                    t.setValue(geometry.toText());
                    break;
                }
            }
        }else{
            tuBanKeyValue.put(F_SHAPE, geometry.toText());
            for(TaskField t : configTaskTuban.getTaskFields()){
                if (t.f_fieldname.equals("f_shape")){
                    t.setValue(geometry.toText());
                    break;
                }
            }
        }
        //发送到云服务器

        if (mApp.isOnlineLogin() && ConnectUtil.isNetworkConnected(mContext)) {
            sendCloudQuery();
        } else {
            saveGalleryAndRefresh(configTaskTuban);
        }
    }

    final void saveWktLine(List<MapPos> line) {
        // A null or empty list writes nothing; otherwise the vertices become a LINESTRING in
        // drawing order, stored like the point case.
        if (CollectionUtil.isEmpty(line)) return;
        Coordinate[] coordinates = new Coordinate[line.size()];

        for (int i = 0; i < line.size(); i++) {
            coordinates[i] = new Coordinate(line.get(i).getX(), line.get(i).getY());
        }
        GeometryFactory geometryFactory = new GeometryFactory();
        LineString lineString = geometryFactory.createLineString(coordinates);
        if (isShape1){
            tuBanKeyValue.put(F_SHAPE1, lineString.toString());
            for(TaskField t : configTaskTuban.getTaskFields()){
                if (t.f_fieldname.equals("f_shape1")){
                    t.setValue(lineString.toString());
                    break;
                }
            }
        }else{
            tuBanKeyValue.put(F_SHAPE, lineString.toString());
            for(TaskField t : configTaskTuban.getTaskFields()){
                if (t.f_fieldname.equals("f_shape")){
                    t.setValue(lineString.toString());
                    break;
                }
            }
        }

        if (mApp.isOnlineLogin() && ConnectUtil.isNetworkConnected(mContext)) {
            sendCloudQuery();
        } else {
            saveGalleryAndRefresh(configTaskTuban);
        }
    }

    private void zoomToBound(List<MapPos> mapPosList) {
        ArrayList<GeoPoint> points = new ArrayList<>();
        for (int i = 0; i < mapPosList.size(); i++) {
            points.add(PubDef.MapPos84ToGeoPoint(mapPosList.get(i)));
        }
        MapBounds bounds = MapUtil.getMapBounds(m_proj, points);
        // The bounds are fitted into the full screen width, from below the status bar to 90 dp
        // above the bottom edge. Example: a 1080×2340 screen with a 72 px status bar at density 3
        // gives (0,72)–(1080,2070), with no animation.
        ScreenPos screenPos = new ScreenPos(0, DensityUtil.getStatusBarHeight(mContext) );
        ScreenPos screenPos2 = new ScreenPos(DensityUtil.getScreenWidth(mContext), DensityUtil.getScreenHeight(mContext) - DensityUtil.dip2px(mContext,90f));
        ScreenBounds screenBound = new ScreenBounds(screenPos, screenPos2);
        mMapView.moveToFitBounds(bounds, screenBound, false, 0);
    }

    //添加一个地图点击事件到绘制要素上
    private void clickMap(final MapPos mapPos) {
        // Adds one vertex to the line or ring being drawn. Coordinates are first rounded to seven
        // decimals through String.format, e.g. 103.123456789 becomes 103.1234568; when
        // StringUtil.getDouble cannot parse the text, the unrounded value passed as its second
        // argument is used.
        if (mType == TYPE_POINT) {
            return;
        }
        //坐标保留7位小数
        MapPos mapPosSelect = new MapPos(StringUtil.getDouble(String.format(Locale.getDefault(),"%.7f",mapPos.getX()),mapPos.getX()),
                StringUtil.getDouble(String.format(Locale.getDefault(),"%.7f",mapPos.getY()),mapPos.getY()));
        // Line mode: the previous newest vertex is restyled, the new one added with
        // lastPointStyle, and an edge with its length label joins the last two vertices; then both
        // sources are cleared and refilled from the lists.
        if (mType == TYPE_LINE) {
            changeLastPointToNormal();
            m_pointList.add(mapPosSelect);
            //地图上用来显示的使用图标或矢量面
            Point pnt = new Point(PubDef.getPosOnMapFrom84(m_proj, mapPosSelect), lastPointStyle); // 设置点的类型
            m_points.add(pnt);// 设置切点集合

            if (m_pointList.size() >= 2) {
                MapPos p1 = m_pointList.get(m_pointList.size() - 2);
                MapPos p2 = m_pointList.get(m_pointList.size() - 1);
                Line pnt3 = MapUtil.getLine(m_proj, p1, p2, lineStyle);
                Text textOverlay = getText(p1, p2);

                // Map type 3 attaches lines to terrain, every other type does not; the same choice
                // is repeated wherever a Line is built.
                int type = ((MainActivity) mContext).getMapType();
                if (type == 3) {
                    pnt3.attachTerrain(true);
                } else {
                    pnt3.attachTerrain(false);
                }

                m_lines.add(pnt3);
                m_texts.add(textOverlay);
            }
            m_vdsLine.clear();
            m_vdsPoint.clear();
            for (Point point : m_points) {
                m_vdsPoint.add(point);
            }
            for (Line polyline : m_lines) {
                m_vdsLine.add(polyline);
            }
            for (Text text : m_texts) {
                m_vdsLine.add(text);
            }
        } else if (mType == TYPE_POLYGON) {
            // Both flags are reset per tap so callers see the result of this vertex only.
            isCover = false;
            isIllegal = false;
            if (polygons != null && polygons.size() != 0) {
                for (String polyId : polygons.keySet()) {
                    PlotPolygon plotPolygon = polygons.get(polyId);
                    // A vertex that PositionPnpoly places inside a saved polygon's xs and ys is
                    // refused and isCover set, before any list changes.
                    if (MultiPolygonCheackUtil.PositionPnpoly(plotPolygon.getXs().size(), plotPolygon.getXs(), plotPolygon.getYs(),
                            mapPosSelect.getX(), mapPosSelect.getY())) {
                        ThreadUtil.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtil.showMsg(mContext, "绘制的多边形相交");
                            }
                        });
                        isCover = true;
                        return;
                    } else if (m_pointList != null && m_pointList.size() > 0) {//绘制中的多边形与已有多边形的相交判断
                        List<MapPos> points = new ArrayList<>();
                        for (MapPos mapPos1 : m_pointList) {
                            points.add(mapPos1);
                        }
                        points.add(mapPosSelect);

                        if (m_pointList.size() == 1) {
                            LineString lineGeometry = getWktLineByPos(points);
                            if (plotPolygon.getJtsPolygon().intersects(lineGeometry)) {
                                ThreadUtil.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        ToastUtil.showMsg(mContext, "绘制的多边形相交");
                                    }
                                });
                                isCover = true;
                                return;
                            }
                        } else if (m_pointList.size() >= 2) {
                            com.vividsolutions.jts.geom.Polygon polygon = getWktPolygonByPos(points);
                            com.vividsolutions.jts.geom.Polygon jtsPolygon = plotPolygon.getJtsPolygon();
                            boolean intersects = polygon.intersects(jtsPolygon);
                            if (intersects) {
                                ThreadUtil.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        ToastUtil.showMsg(mContext, "绘制的多边形相交");
                                    }
                                });
                                isCover = true;
                                return;
                            }
                        }
                    }
                }
            }

            // The previous newest vertex is restyled and the new position added before the
            // self-intersection check, so a refused vertex must be undone afterwards.
            changeLastPointToNormal();

            m_pointList.add(mapPosSelect);
            //地图上用来显示的使用图标或矢量面
            Point pnt = new Point(PubDef.getPosOnMapFrom84(m_proj, mapPosSelect), lastPointStyle); // 设置点的类型

            // On acceptance the stale closing edge is dropped once more than two lines exist, then
            // the new edge and a new closing edge are added. Example: at four vertices the lines
            // go from [e01,e12,c02] to [e01,e12,e23,c03].
            if (MissionUtil.isNonIntersectingToEnd(m_pointList)) {
                m_points.add(pnt);// 设置切点集合


                if (m_lines.size() > 2) {
                    m_lines.remove(m_lines.size() - 1);
                }
                if (m_texts.size() > 2) {
                    m_texts.remove(m_texts.size() - 1);
                }
                if (m_pointList.size() >= 2) {
                    MapPos p1 = m_pointList.get(m_pointList.size() - 2);
                    MapPos p2 = m_pointList.get(m_pointList.size() - 1);
                    Line pnt3 = MapUtil.getLine(m_proj, p1, p2, lineStyle);
                    Text textOverlay = getText(p1, p2);

                    int type = ((MainActivity) mContext).getMapType();
                    if (type == 3) {
                        pnt3.attachTerrain(true);
                    } else {
                        pnt3.attachTerrain(false);
                    }

                    m_lines.add(pnt3);
                    m_texts.add(textOverlay);
                }
                if (m_pointList.size() > 2) {
                    MapPos p1 = m_pointList.get(0);
                    MapPos p2 = m_pointList.get(m_pointList.size() - 1);
                    Line pnt3 = MapUtil.getLine(m_proj, p1, p2, lineStyle);
                    Text textOverlay = getText(p1, p2);

                    int type = ((MainActivity) mContext).getMapType();
                    if (type == 3) {
                        pnt3.attachTerrain(true);
                    } else {
                        pnt3.attachTerrain(false);
                    }

                    m_lines.add(pnt3);
                    m_texts.add(textOverlay);
                }

                // All three sources are cleared and rebuilt: saved polygons first through
                // refreashGWMultiPolygons, then the in-progress vertices, edges, labels and, from
                // three vertices on, fill and area label.
                m_vdsPolygon.clear();
                m_vdsLine.clear();
                m_vdsPoint.clear();
                refreashGWMultiPolygons(polygons);

                for (Point point : m_points) {
                    m_vdsPoint.add(point);
                }
                for (Line polyline : m_lines) {
                    m_vdsLine.add(polyline);
                }
                for (Text text : m_texts) {
                    m_vdsLine.add(text);
                }
                if (m_pointList.size() >= 3) {
                    m_polygon = MapUtil.getPolygon(m_proj, m_pointList, polygonStyle);
                    if (m_polygon != null) {
                        m_vdsPolygon.add(m_polygon);
                    }
                    addTextOverlay();
                }
            } else {
                // The Point built for the new vertex is discarded; m_points and m_lines stay as
                // before this call and the layers are not rebuilt.
                ThreadUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtil.showMsg(mContext, "绘制的多边形不合法");
                    }
                });
                //回到上一个点
                isIllegal = true;
                // Removes the refused vertex, which is the last one in the list. The previous last
                // vertex was already switched to the normal style above, so it is switched back to
                // the last-point style here.
                m_pointList.remove(m_pointList.size() - 1);
                changeNormalPointToLast();
            }
        }
    }
    // 保存多边形
    private void savePolygon(){
        // The positions are copied into new MapPos objects so the saved polygon keeps its own
        // vertex list after m_pointList is cleared at the end.
        List<MapPos> list = new ArrayList<>();
        for (MapPos mapPos : m_pointList) {  // 拷贝一份新集合，用于处理多边形和删除按钮的定位
            MapPos pos = new MapPos(mapPos.getX() , mapPos.getY() );
            list.add(pos);
        }

        Polygon polygon = MapUtil.getPolygon(m_proj, list, polygonStyle);
        if (polygons == null) {
            polygons = new Hashtable<>();
        }

        // The copied line, text and point lists and the fill and label built here are passed to
        // the constructor, but refreashGWMultiPolgyon and addEdges replace them with new objects
        // from the vertex list right after.
        List<Line> polylines = new ArrayList<>();
        for (Line polyline : m_lines) {
            polylines.add(polyline);
        }
        List<Text> texts = new ArrayList<>();
        for (Text m_text : m_texts) {
            texts.add(m_text);
        }
        List<Point> points = new ArrayList<>();
        for (Point point : m_points) {
            points.add(point);
        }

        Text text = getTextOverlay(list);
        // The random UUID is both the key in polygons and the "ID" metadata on the delete marker,
        // which is how PolygonClickListener finds the polygon to remove.
        String uuid = UUID.randomUUID().toString();
        Marker marker = addPolygonDeleteIv();
        marker.setMetaDataElement(ID, new com.garralin.mobile.core.Variant(uuid));
        polygons.put(uuid, new PlotPolygon(uuid, polygon, polylines, texts, points, text, list, marker));

        // With the sources and in-progress lists cleared, refreashGWMultiPolygons redraws every
        // saved polygon, this one included, and the next tap starts a new ring.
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
     * Labels an edge with its length at its midpoint. Lengths over 1000 meters show in 千米 with two
     * decimals, others in 米. Example: 1234.5 gives "1.23千米", 850 gives "850.00米".
     */
    private Text getText(MapPos p1, MapPos p2) {
        TextStyleBuilder textStyleBuilder = new TextStyleBuilder();
        textStyleBuilder.setFontSize(DensityUtil.dip2px(mContext, 4));
        textStyleBuilder.setStrokeWidth(DensityUtil.dip2px(mContext, 0.01f));
        final com.garralin.mobile.graphics.Color c = new com.garralin.mobile.graphics.Color(0xFF24FF00);
        textStyleBuilder.setStrokeColor(c);
        textStyleBuilder.setColor(c);
        textStyleBuilder.setHideIfOverlapped(false);
        textStyleBuilder.buildStyle();

        DecimalFormat df2 = new DecimalFormat("##0.00");
        float metersComplete = com.garralin.cloudquery_leader.app.Spatialcalculate.toMetersComplete(PubDef.MapPos84ToGeoPoint(p1), PubDef.MapPos84ToGeoPoint(p2));
        String s = metersComplete > 1000 ? (df2.format(metersComplete / 1000) + "千米") : (df2.format(metersComplete) + "米");
        return new Text(PubDef.getPosOnMapFrom84(m_proj, new MapPos((p1.getX() + p2.getX()) / 2, (p1.getY() + p2.getY()) / 2)), textStyleBuilder.buildStyle(), s);
    }

    /**
     * Same area label as addTextOverlay, but for a given vertex list and returned instead of
     * stored in m_text; used for saved polygons.
     */
    private Text getTextOverlay(List<MapPos> list) {
        double x = 0;
        double y = 0;
        for (MapPos pos : list) {
            x += pos.getX();
            y += pos.getY();
        }

        DecimalFormat df = new DecimalFormat("##0.0");
        DecimalFormat df2 = new DecimalFormat("##0.00");
        return new Text(PubDef.getPosOnMapFrom84(m_proj, new MapPos(x / list.size(), y / list.size())),
                textStyle, areaUnit == 1 ? df2.format(Spatialcalculate.toAreaMapPos(list)) + "平方米" : df.format(Spatialcalculate.toAreaMapPos(list) / 666.66) + "亩");
    }

    private void saveGalleryAndRefresh(ConfigTaskTuban configTaskTuban) {
        // Blanking f_requestid stores the record with no request id, since this path sends no
        // query.
        for (TaskField t : configTaskTuban.getTaskFields()) {
            if (t.f_fieldname.equals(F_REQUESTID)) {
                t.setValue("");
                break;
            }
        }
        String shapeStr;
        if (isShape1){
            shapeStr =tuBanKeyValue.get(F_SHAPE1);
        }else{
            shapeStr = tuBanKeyValue.get(F_SHAPE);
        }
        // The record is updated under its f_id; a failure is only logged and the screen is still
        // refreshed and left.
        if (!dataManager.updateData(configTaskTuban, " f_id = ?", new String[]{tuBanKeyValue.get(F_ID)})) {
            Log.e("haha", "accept: "+strErr);
        }
        if (taskInfo.isUseNewDetail()) {
            mUiMgr.getConfigTaskTubanNewDetailMgr2().refreshLayerDatas(shapeStr, xzqdmBuf.toString(),
                    xzqmcBuf.toString(), xzqdmSysBuf.toString());
            mUiMgr.getConfigTaskTubanNewDetailMgr2().refreshNavIcon();
            mUiMgr.getConfigTaskTubanNewDetailMgr2().resetCloudIcon();
        } else {
            mUiMgr.getConfigTaskTubanDetailMgr().refreshLayerDatas(shapeStr, xzqdmBuf.toString(),
                    xzqmcBuf.toString(), xzqdmSysBuf.toString());
            mUiMgr.getConfigTaskTubanDetailMgr().refreshNavIcon();
            mUiMgr.getConfigTaskTubanDetailMgr().resetCloudIcon();
        }
        backBtnClick();
    }

    /**
     * Returns a line through the positions and back to the first. Example: [A,B] becomes A→B→A,
     * which clickMap uses to test the segment from the only existing vertex to the new one.
     */
    private LineString getWktLineByPos(List<MapPos> mapPosList) {
        Coordinate[] p = new Coordinate[mapPosList.size() + 1];
        for (int i = 0; i < mapPosList.size(); i++) {
            p[i] = new Coordinate(mapPosList.get(i).getX(), mapPosList.get(i).getY());
        }
        p[mapPosList.size()] = p[0];
        GeometryFactory fact = new GeometryFactory();
        LineString geometry = fact.createLineString(p);

        return geometry;
    }

    /**
     * Closes the ring by repeating the first coordinate, so three vertices give four coordinates.
     * JTS refuses a LinearRing of fewer than four coordinates, so the list needs at least three
     * entries.
     */
    private com.vividsolutions.jts.geom.Polygon getWktPolygonByPos(List<MapPos> mapPosList) {
        Coordinate[] p = new Coordinate[mapPosList.size()+1];
        for (int i = 0; i < mapPosList.size(); i++) {
            p[i] = new Coordinate(mapPosList.get(i).getX(), mapPosList.get(i).getY());
        }
        p[mapPosList.size()] = p[0];

        GeometryFactory fact = new GeometryFactory();
        LinearRing linear = fact.createLinearRing(p);
        return fact.createPolygon(linear, null);
    }

    /**
     * Adds the current location as a vertex once. In GCJ-02 mode the fix is converted first, fixes
     * with zero latitude or longitude are ignored, and a fix within gap (5 meters) of the last
     * vertex is skipped.
     */
    private void locateManage() {
        if (myLocationOverlay == null) {
            myLocationOverlay = mApp.getMyLocationOverlay();
        }
        if (myLocationOverlay != null) {
            // The outcome comes back through the AtomicInteger; its codes are explained in the
            // comment below.
            AtomicInteger flag = new AtomicInteger();
            LocationStateUpdater.updateLocationState(myLocationOverlay,
                    Common.IS_LOCATE_BY_CELL, mApp.getGaodeLocation(),
                    60000, mApp.getGaodedLocationTime(), 200,
                    flag);

            // 3：未定位到位置；1：位置未更新
            if (flag.get() == 3) {
                ToastUtil.showMsg(mContext, "暂未定位到您的位置");
            } else if (flag.get() == 1) {
                ToastUtil.showMsg(mContext, "未获取到最新位置，请在开阔处重新定位！");
            } else {
                GeoPoint geo = myLocationOverlay.getCurrentPoint();
                if (geo != null && geo.getLatitudeE6() != 0
                        && geo.getLongitudeE6() != 0) {
                    if (mApp.is_gcj02) {
                        geo = GCJ02Util.gps84ToGcj02Geo(geo);
                    }


                    // Through clickMap the fix is rounded and checked like a tap; the map then
                    // recenters on it with 0.5 as the duration argument.
                    if (m_pointList == null || m_pointList.size() == 0 ||
                            Spatialcalculate.toMetersMapPos(m_pointList.get(m_pointList.size() - 1),
                                    PubDef.GeoPointToMapPos84(geo)) > gap) {
                        clickMap(PubDef.GeoPointToMapPos84(geo));
                        mMapView.setFocusPos(PubDef.getPosOnMapFromGeoPoint(m_proj,
                                geo), 0.5f);
                    }
                }
            }
        }
    }

    /**
     * Parses free text into coordinate pairs for the coordinate-input dialog. Each unsigned
     * decimal number is read as x then y; a minus sign is not matched, so "-5" reads as 5.
     */
    private boolean formatCoor(String str, List<MapPos> coordinatesList) {
        List<Double> list = new ArrayList<>();
        Matcher m = Pattern.compile("\\d+(\\.\\d+)?").matcher(str);
        while (m.find()) {
            list.add(Double.parseDouble(m.group(0)));
        }
        // An empty list or an odd count of numbers cannot form pairs and is refused.
        if (list.size() == 0 || list.size() % 2 == 1) {
            ToastUtil.showMsgInCenterShort(mContext, "请输入正确的坐标");
            return false;
        }

        // If there are more than three numbers and the last pair repeats the first, it is dropped.
        // Example: "103.5,36.1 103.6,36.1 103.6,36.2 103.5,36.1" gives eight numbers, then six, so
        // three points.
        if (list.size() > 3 && list.get(0).equals(list.get(list.size() - 2)) && list.get(1).equals(list.get(list.size() - 1))) {
            list.remove(list.size()-1);
            list.remove(list.size()-1);
        }

        for (int j = 0; j < list.size();j+=2) {
            // x must lie within 70–140 and y within 0–60, both ends included; one bad pair refuses
            // the whole input.
            if (list.get(j) < 70 || list.get(j) > 140 || list.get(j + 1) < 0 || list.get(j + 1) > 60) {
                ToastUtil.showMsgInCenterShort(mContext, "请输入正确范围的坐标");
                return false;
            }
            MapPos coor = new MapPos(list.get(j), list.get(j + 1));
            // In GCJ-02 mode each pair is converted, so the points match what map taps produce.
            if (mApp.is_gcj02) {
                coor = GCJ02Util.gps84ToGcj02(coor);
            }

            coordinatesList.add(coor);
        }

        // The finished list must pass isNonIntersectingToEnd, the same check clickMap applies to
        // each new vertex.
        if (!MissionUtil.isNonIntersectingToEnd(coordinatesList)){
            ToastUtil.showMsgInCenterShort(mContext,"请输入正确的坐标");
            return false;
        }
        return true;
    }

    /**
     * Requires at least three vertices that pass isNonIntersectingFromStart and shows its own
     * message on failure, so callers just return.
     */
    private boolean checkIsPolygon() {
        if (m_pointList.size() < 3) {
            ToastUtil.showMsgInCenterLong(mContext, "绘制多边形至少需要三个点");
            return false;
        } else if (!MissionUtil.isNonIntersectingFromStart(m_pointList)){
            ToastUtil.showMsgInCenterLong(mContext,"绘制的多边形不合法");
            return false;
        }
        return true;
    }

    /**
     * Redraws every saved polygon into the sources; callers clear the sources first, otherwise
     * elements would be added twice.
     */
    private void refreashGWMultiPolygons(Map<String, PlotPolygon> polygons) {
        if (polygons == null) return;
        for (String key : polygons.keySet()) {
            PlotPolygon plotPolygon = polygons.get(key);
            refreashGWMultiPolgyon(plotPolygon);
        }
    }

    private void refreashGWMultiPolgyon(PlotPolygon plotPolygon) {
        if(plotPolygon == null){
            return ;
        }

        // Fill and area label are rebuilt from the vertex list on every redraw; the PlotPolygon
        // fields are replaced so the delete and move code removes the objects actually on the map.
        plotPolygon.polygon = MapUtil.getPolygon(m_proj, plotPolygon.getMapPosList(), polygonStyle);
        plotPolygon.textOverlay = getTextOverlay(plotPolygon.getMapPosList());
        m_vdsPolygon.add(plotPolygon.getPolygon());
        m_vdsPolygon.add(plotPolygon.getTextOverlay2());
        m_vdsPolygon.add(plotPolygon.getDeleteMarker());

        List<MapPos> mapPosList = plotPolygon.getMapPosList();
        addEdges(plotPolygon);

        List<Point> myPoints = new ArrayList<>();
        Point point;
        for (int i = 0; i < mapPosList.size(); i++) {
            // Only the polygon under adjustment keeps the selected style at selectIndex; in every
            // polygon the last vertex gets lastPointStyle.
            if (POINTIN == POINT_IN_POLYGONS && polygons.get(polygonKey) == plotPolygon) {
                if (selectIndex == i) {
                    point = new Point(PubDef.getPosOnMapFrom84(m_proj, mapPosList.get(i)), selectPointStyle);
                } else {
                    point = new Point(PubDef.getPosOnMapFrom84(m_proj, mapPosList.get(i)),
                            i == mapPosList.size() - 1 ? lastPointStyle : pointStyle);
                }
            } else {
                point = new Point(PubDef.getPosOnMapFrom84(m_proj, mapPosList.get(i)),
                        i == mapPosList.size() - 1 ? lastPointStyle : pointStyle);
            }
            myPoints.add(point);
        }

        // The new Point list replaces the old one, so index i again belongs to mapPosList entry i.
        plotPolygon.points = myPoints;
        for (Point point1 : plotPolygon.getPoints()) {
            m_vdsPoint.add(point1);
        }
    }

    /** Builds the polygon's edges with their length labels, the closing edge included, and adds them to m_vdsLine. */
    private void addEdges(PlotPolygon plotPolygon) {
        List<Line> polylines = new ArrayList<>();
        List<Text> texts = new ArrayList<>();
        List<MapPos> mapPosList = plotPolygon.getMapPosList();
        if (mapPosList.size() >= 2) {
            for (int i = 0; i < mapPosList.size() - 1; i++) {
                MapPos p1 = mapPosList.get(i);
                MapPos p2 = mapPosList.get(i + 1);
                Line pnt3 = MapUtil.getLine(m_proj, p1, p2, lineStyle);
                Text textOverlay = getText(mapPosList.get(i), mapPosList.get(i + 1));

                int type = ((MainActivity) mContext).getMapType();
                if (type == 3) {
                    pnt3.attachTerrain(true);
                } else {
                    pnt3.attachTerrain(false);
                }

                polylines.add(pnt3);
                texts.add(textOverlay);
            }
            // The closing edge is added only for three or more vertices. Example: four vertices
            // give three consecutive edges plus the closing one, so four lines and four labels.
            if (mapPosList.size() >= 3) {
                MapPos first = mapPosList.get(0);
                MapPos last = mapPosList.get(mapPosList.size() - 1);
                Line closing = MapUtil.getLine(m_proj, first, last, lineStyle);
                closing.attachTerrain(((MainActivity) mContext).getMapType() == 3);
                polylines.add(closing);
                texts.add(getText(first, last));
            }
        }

        // The fields are replaced before the lines and labels are added to m_vdsLine, so later
        // removal finds exactly these objects.
        plotPolygon.lines = polylines;
        plotPolygon.texts = texts;
        for (Line polyline : plotPolygon.getLines()) {
            m_vdsLine.add(polyline);
        }
        for (Text text : plotPolygon.getTexts()) {
            m_vdsLine.add(text);
        }
    }

    /**
     * Discards the in-progress drawing and every saved polygon and empties all three sources. The
     * selection is dropped, but iv_adjust is only deselected; the move panel is not closed here.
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
        if (polygons != null) {
            polygons.clear();
        }
    }

    //撤销上一个标记的点
    private void revoke() {
        // Undoes the newest vertex; the vertex now last gets lastPointStyle again.
        if (m_pointList != null && m_pointList.size() > 0) {
            m_pointList.remove(m_pointList.size() - 1); // 从集合中移除上一个点
        }
        if (m_points != null && m_points.size() > 0) {
            m_vdsPoint.remove(m_points.get(m_points.size() - 1)); // 从图层中移除上一个点
            m_points.remove(m_points.size() - 1); // 从集合中移除上一个点
            changeNormalPointToLast();
        }
        // Line mode removes one edge and one label. For a polygon the last entry is the closing
        // edge, so two lines and two labels go, and a new closing edge is added below.
        if (m_lines != null && m_lines.size() > 0) {
            m_vdsLine.remove(m_lines.get(m_lines.size() - 1)); // 从图层中移除上一条线
            m_lines.remove(m_lines.size() - 1); // 从集合中移除上一条线
        }

        //多边形还需移除首尾相连的线
        if (mType == TYPE_POLYGON) {
            // Example: four vertices [e01,e12,e23,c03] lose c03 and e23, and with three vertices
            // left c02 is added, giving [e01,e12,c02].
            if (m_lines != null && m_lines.size() > 0) {
                m_vdsLine.remove(m_lines.get(m_lines.size() - 1)); // 从图层中移除最后一条线
                m_lines.remove(m_lines.size() - 1); // 从集合中移除最后一条线
            }
        }
        if (m_texts != null && m_texts.size() > 0) {
            m_vdsLine.remove(m_texts.get(m_texts.size() - 1)); // 从图层中移除上一个文本
            m_texts.remove(m_texts.size() - 1); // 从集合中移除上一个文本
        }
        if (mType == TYPE_POLYGON) { // 多边形多一条首尾相连的线 还有多边形也要从图层上删除并重新加载
            if (m_texts != null && m_texts.size() > 0) {
                m_vdsLine.remove(m_texts.get(m_texts.size() - 1)); // 从图层中移除上一个文本
                m_texts.remove(m_texts.size() - 1); // 从集合中移除上一个文本
            }
        }
        if (mType == TYPE_POLYGON){
            // With two or fewer vertices left no closing edge is added, which matches the edge
            // layout clickMap builds.
            if (m_pointList != null && m_pointList.size() > 2) { // 重新添加首尾相连的线
                MapPos p1 = m_pointList.get(0);
                MapPos p2 = m_pointList.get(m_pointList.size() - 1);
                Line pnt3 = MapUtil.getLine(m_proj, p1, p2, lineStyle);
                Text textOverlay = getText(p1, p2);

                int type = ((MainActivity) mContext).getMapType();
                if (type == 3) {
                    pnt3.attachTerrain(true);
                } else {
                    pnt3.attachTerrain(false);
                }

                m_lines.add(pnt3);
                m_texts.add(textOverlay);
            }
            // The sources are cleared and rebuilt from the lists, saved polygons first, so the
            // shortened ring is drawn correctly.
            m_vdsPolygon.clear();
        }
        m_vdsLine.clear();
        m_vdsPoint.clear();

        if (mType == TYPE_POLYGON){
            refreashGWMultiPolygons(polygons);
        }

        for (Point point : m_points) {
            m_vdsPoint.add(point);
        }

        for (Line polyline : m_lines) {
            m_vdsLine.add(polyline);
        }

        for (Text text : m_texts) {
            m_vdsLine.add(text);
        }

        // Fill and area label come back only while three or more vertices remain.
        if (mType == TYPE_POLYGON) {
            if (m_pointList.size() >= 3) {
                m_polygon = MapUtil.getPolygon(m_proj, m_pointList, polygonStyle);
                if (m_polygon != null) {
                    m_vdsPolygon.add(m_polygon);
                }
                addTextOverlay();
            }
        }
    }

    /**
     * Shows the base-map chooser as a focusable popup 136 dp to the left of the anchor, closed by
     * touches outside it.
     */
    private void showPopLayer(View v) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.layersswitch_layout, null);
        final PopupWindow popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        initLayerSwitch(popupWindow, view);
        // 设置此参数获得焦点，否则无法点击
        popupWindow.setTouchable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setOutsideTouchable(true);
        popupWindow.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Returning false lets touches go on to the popup's normal handling.
                return false;
            }
        });
        popupWindow.setAnimationStyle(R.style.AnimationAlpha);

        popupWindow.showAsDropDown(v, DensityUtil.dip2px(mContext, -136), 0);
    }

    private void movePoint(int index) {
        // Needs a selected vertex; without one the user is asked to select a vertex first.
        if (selectIndex == -1 || selectMapPos == null || selectPoint == null) {
            ThreadUtil.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ToastUtil.showMsgInCenterLong(mContext, "选中勾绘点进行调整");
                }
            });
            return;
        }

        // Direction codes: 1 raises y, 2 lowers it, 3 lowers x and 4 raises x. The step comes from
        // NewCloudMgr with argument 0.1, and the x step also uses the vertex's y. z is kept.
        double x = selectMapPos.getX();
        double y = selectMapPos.getY();
        double z = selectMapPos.getZ();
        switch (index) {
            case 1:
                y = selectMapPos.getY() + NewCloudMgr.getMoveLat(0.1);
                break;
            case 2:
                y = selectMapPos.getY() - NewCloudMgr.getMoveLat(0.1);
                break;
            case 3:
                x = selectMapPos.getX() - NewCloudMgr.getMoveLng(selectMapPos.getY(), 0.1);
                break;
            case 4:
                x = selectMapPos.getX() + NewCloudMgr.getMoveLng(selectMapPos.getY(), 0.1);
                break;
            default:
                break;
        }

        // In-progress vertex: the moved position is put in place and checked; on success every
        // edge, label, fill and the selected Point are rebuilt from m_pointList.
        if (POINTIN == POINT_IN_POINTLIST) {
            MapPos pos = new MapPos(x,y,z);
            m_pointList.remove(selectIndex);
            m_pointList.add(selectIndex, pos);

            if (POINTIN == POINT_IN_POINTLIST) {
                if (MissionUtil.isNonIntersectingToEnd(m_pointList)){

                    selectMapPos = pos;
                    if (m_polygon != null) {
                        m_vdsPolygon.remove(m_polygon);
                    }
                    if (m_text != null) {
                        m_vdsPolygon.remove(m_text);
                    }

                    // The old edges and labels are removed from the source one by one before the
                    // lists are rebuilt, so no stale line stays drawn.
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

                    m_vdsPoint.remove(selectPoint);
                    m_points.remove(selectIndex);
                    selectPoint = new Point(PubDef.getPosOnMapFrom84(m_proj, selectMapPos), selectPointStyle);
                    m_vdsPoint.add(selectPoint);
                    m_points.add(selectIndex, selectPoint);

                    // Rebuilding yields n−1 consecutive edges, plus the closing edge in polygon
                    // mode from three vertices on, the same layout clickMap keeps.
                    if (m_pointList.size() >= 2) {
                        m_lines.clear();
                        m_texts.clear();

                        for (int p = 0; p < m_pointList.size() - 1; p++) {
                            Line pnt3 = MapUtil.getLine(m_proj, m_pointList.get(p), m_pointList.get(p + 1), lineStyle);
                            Text textOverlay = getText(m_pointList.get(p), m_pointList.get(p + 1));

                            int type = ((MainActivity) mContext).getMapType();
                            if (type == 3) {
                                pnt3.attachTerrain(true);
                            } else {
                                pnt3.attachTerrain(false);
                            }

                            m_lines.add(pnt3);
                            m_texts.add(textOverlay);
                            m_vdsLine.add(pnt3);
                            m_vdsLine.add(textOverlay);
                        }
                    }
                    if (mType == TYPE_POLYGON && m_pointList.size() >= 3) {
                        Line p3 = MapUtil.getLine(m_proj, m_pointList.get(0), m_pointList.get(m_pointList.size() - 1), lineStyle);
                        Text textOverlay = getText(m_pointList.get(0), m_pointList.get(m_pointList.size() - 1));

                        int type = ((MainActivity) mContext).getMapType();
                        if (type == 3) {
                            p3.attachTerrain(true);
                        } else {
                            p3.attachTerrain(false);
                        }

                        m_lines.add(p3);
                        m_texts.add(textOverlay);

                        m_vdsLine.add(p3);
                        m_vdsLine.add(textOverlay);
                    }

                    if (mType == TYPE_POLYGON && m_pointList.size() >= 3) {
                        m_polygon = MapUtil.getPolygon(m_proj, m_pointList, polygonStyle);
                        if (m_polygon != null) {
                            m_vdsPolygon.add(m_polygon);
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
                    // selectMapPos still holds the old position here, so putting it back undoes
                    // the move.
                    m_pointList.remove(selectIndex);
                    m_pointList.add(selectIndex, selectMapPos);
                }
            }
        } else if (POINTIN == POINT_IN_POLYGONS) {
            // Saved polygon: its own vertex list is edited in place and, if the check passes, xs,
            // ys and jtsPolygon are updated, because clickMap's overlap tests read those rather
            // than the vertex list.
            MapPos pos = new MapPos(x, y, z);
            PlotPolygon plotPolygon = polygons.get(polygonKey);
            if (plotPolygon != null) {
                List<MapPos> mapPosList = plotPolygon.getMapPosList();
                mapPosList.remove(selectIndex);
                mapPosList.add(selectIndex,pos);
                if (POINTIN == POINT_IN_POLYGONS) {
                    if (MissionUtil.isNonIntersectingToEnd(mapPosList)) {
                        // All drawn parts of the polygon are removed before new ones are built,
                        // otherwise the old fill and edges would stay beside the new ones.
                        m_vdsPolygon.remove(plotPolygon.getDeleteMarker());
                        m_vdsPolygon.remove(plotPolygon.getPolygon());
                        m_vdsPolygon.remove(plotPolygon.getTextOverlay2());

                        List<Line> lines = plotPolygon.getLines();
                        for (Line line : lines) {
                            m_vdsLine.remove(line);
                        }
                        for (Text text : plotPolygon.getTexts()) {
                            m_vdsLine.remove(text);
                        }

                        selectMapPos = pos;
                        plotPolygon.xs.set(selectIndex, pos.getX());
                        plotPolygon.ys.set(selectIndex, pos.getY());
                        plotPolygon.jtsPolygon = getWktPolygonByPos(mapPosList);
                        m_vdsPoint.remove(selectPoint);
                        plotPolygon.getPoints().remove(selectIndex);
                        selectPoint = new Point(PubDef.getPosOnMapFrom84(m_proj, selectMapPos), selectPointStyle);
                        m_vdsPoint.add(selectPoint);
                        plotPolygon.getPoints().add(selectIndex, selectPoint);

                        plotPolygon.polygon = MapUtil.getPolygon(m_proj, plotPolygon.getMapPosList(), polygonStyle);
                        plotPolygon.textOverlay = getTextOverlay(plotPolygon.getMapPosList());
                        m_vdsPolygon.add(plotPolygon.getPolygon());
                        m_vdsPolygon.add(plotPolygon.getTextOverlay2());
                        m_vdsPolygon.add(plotPolygon.getDeleteMarker());

                        // addEdges replaces the polygon's lines and labels and adds them to the
                        // line source.
                        addEdges(plotPolygon);
                    } else {
                        ThreadUtil.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtil.showMsg(mContext, "绘制的多边形不合法");
                            }
                        });
                        // A refused move puts the old position back into the vertex list; xs, ys
                        // and jtsPolygon were not changed.
                        mapPosList.remove(selectIndex);
                        mapPosList.add(selectIndex,selectMapPos);
                    }
                }
            }
        }

    }

    /**
     * Timed version of locateManage: while the auto-add button is selected, each run tries to add
     * the current fix and reposts itself after delayTime.
     */
    private class AutoLocateTask implements Runnable {

        @Override
        public void run() {
            // The selection check is the stop condition: once the button is deselected a pending
            // run does nothing and does not repost.
            if (map_iv_auto_add_point.isSelected()) {
                if (myLocationOverlay == null) {
                    myLocationOverlay = mApp.getMyLocationOverlay();
                }
                if (myLocationOverlay != null) {
                    AtomicInteger flag = new AtomicInteger();
                    LocationStateUpdater.updateLocationState(myLocationOverlay,
                            Common.IS_LOCATE_BY_CELL, mApp.getGaodeLocation(),
                            60000, mApp.getGaodedLocationTime(), 200,
                            flag);
                    if (flag.get() == 3) {
                        ToastUtil.showMsg(mContext, "暂未定位到您的位置");
                    } else if (flag.get() == 1) {
                        ToastUtil.showMsg(mContext, "未获取到最新位置，请在开阔处重新定位！");
                    } else {
                        GeoPoint geo = myLocationOverlay.getCurrentPoint();
                        if (geo != null && geo.getLatitudeE6() != 0
                                && geo.getLongitudeE6() != 0) {
                            if (mApp.is_gcj02) {
                                geo = GCJ02Util.gps84ToGcj02Geo(geo);
                            }

                            // A new vertex is added only when there is none yet or the fix is more
                            // than gap meters from the last vertex, so standing still adds
                            // nothing.
                            if (m_pointList == null || m_pointList.size() == 0 ||
                                    Spatialcalculate.toMetersMapPos(m_pointList.get(m_pointList.size() - 1),
                                            PubDef.GeoPointToMapPos84(geo)) > gap) {
                                clickMap(PubDef.GeoPointToMapPos84(geo));
                                mMapView.setFocusPos(PubDef.getPosOnMapFromGeoPoint(m_proj,
                                        geo), 0.5f);
                            }

                        }
                    }
                }
                // Reposting happens even when no fix was available, so the chain keeps polling
                // until stopped.
                mHandler.postDelayed(this,delayTime);
            }
        }
    }

    //切换绘制类型
    private void switchType(int flag){
        // mType is set before anything else, so an unknown flag still changes how clickMap behaves
        // while the views stay as they were.
        mType = flag;

        // Polygon mode shows the operate bar and the multipolygon button; line mode shows only the
        // operate bar and leaves the button as it was. Both then hide the center crosshair and
        // show the adjust button.
        if (flag == TYPE_POLYGON){
            plotAreaOperate.setVisibility(View.VISIBLE);
            plotAreaIvMultipolygon.setVisibility(View.VISIBLE);
        }else if(flag == TYPE_LINE){
            plotAreaOperate.setVisibility(View.VISIBLE);
        }else if (flag == TYPE_POINT){
            // Point mode hides drawing controls and shows the crosshair, whose center position
            // finishAndSendCloud uses.
            plotAreaOperate.setVisibility(View.GONE);
            plotAreaIvMultipolygon.setVisibility(View.GONE);
            iv_adjust.setVisibility(View.GONE);
            new_plot_point_center_iv.setVisibility(View.VISIBLE);
            plotAreaOperate.setVisibility(View.GONE);
            new_plot_point_center_iv.setVisibility(View.VISIBLE);
            iv_adjust.setVisibility(View.GONE);
            return;
        }else{
            return;
        }

        new_plot_point_center_iv.setVisibility(View.GONE);
        iv_adjust.setVisibility(View.VISIBLE);
    }

    /**
     * Marks the row of the current map type (2, 1, 4, 6 or 7); any other type leaves all rows
     * unselected.
     */
    private void initLayerSwitch(final PopupWindow popupWindow, View view) {
        final RelativeLayout vectorLayer = (RelativeLayout) view.findViewById(R.id.layerSwitch_vector);
        final RelativeLayout imageLayer = (RelativeLayout) view.findViewById(R.id.layerSwitch_image);
        final RelativeLayout offlineImageLayer = (RelativeLayout) view.findViewById(R.id.layerSwitch_offline_image);
        final RelativeLayout googleLayer = (RelativeLayout) view.findViewById(R.id.layerSwitch_google);
        final RelativeLayout googleStreetLayer = (RelativeLayout) view.findViewById(R.id.layerSwitch_google_street);
        ImageView ivSwitch = (ImageView) view.findViewById(R.id.user_showwp_switch);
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

        vectorLayer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Picking a map other than the current one calls clear(), so the whole drawing is
                // discarded.
                if (!vectorLayer.isSelected()) {
                    clear();
                }

                // The detail screen's layer data is refreshed only when moving between a Google
                // row and a non-Google row, and only if that screen is in the page stack.
                boolean needRefreshMapData = (googleLayer.isSelected() || googleStreetLayer.isSelected()) ? true : false;
                vectorLayer.setSelected(true);
                imageLayer.setSelected(false);
                offlineImageLayer.setSelected(false);
                googleLayer.setSelected(false);
                googleStreetLayer.setSelected(false);
                ((MainActivity) mContext).switchToVecMap();
                popupWindow.dismiss();

                if (needRefreshMapData) {
                    if (taskInfo.isUseNewDetail()) {
                        if (mUiMgr.getConfigTaskTubanNewDetailMgr2().isLayoutInStack()) {
                            mUiMgr.getConfigTaskTubanNewDetailMgr2().refreshLayerDatas(false);
                        }
                    } else {
                        if (mUiMgr.getConfigTaskTubanDetailMgr().isLayoutInStack()) {
                            mUiMgr.getConfigTaskTubanDetailMgr().refreshLayerDatas(false);
                        }
                    }
                }
            }
        });

        imageLayer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!imageLayer.isSelected()) {
                    clear();
                }
                boolean needRefreshMapData = (googleLayer.isSelected() || googleStreetLayer.isSelected()) ? true : false;
                vectorLayer.setSelected(false);
                imageLayer.setSelected(true);
                offlineImageLayer.setSelected(false);
                googleLayer.setSelected(false);
                googleStreetLayer.setSelected(false);
                ((MainActivity) mContext).showOnlineMap();
                popupWindow.dismiss();
                if (needRefreshMapData) {
                    if (taskInfo.isUseNewDetail()) {
                        if (mUiMgr.getConfigTaskTubanNewDetailMgr2().isLayoutInStack()) {
                            mUiMgr.getConfigTaskTubanNewDetailMgr2().refreshLayerDatas(false);
                        }
                    } else {
                        if (mUiMgr.getConfigTaskTubanDetailMgr().isLayoutInStack()) {
                            mUiMgr.getConfigTaskTubanDetailMgr().refreshLayerDatas(false);
                        }
                    }
                }
            }
        });

        offlineImageLayer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!offlineImageLayer.isSelected()) {
                    clear();
                }
                boolean needRefreshMapData = (googleLayer.isSelected() || googleStreetLayer.isSelected()) ? true : false;
                vectorLayer.setSelected(false);
                imageLayer.setSelected(false);
                offlineImageLayer.setSelected(true);
                googleLayer.setSelected(false);
                googleStreetLayer.setSelected(false);
                ((MainActivity) mContext).switchToOfflineTdtMap();
                popupWindow.dismiss();
                if (needRefreshMapData) {
                    if (taskInfo.isUseNewDetail()) {
                        if (mUiMgr.getConfigTaskTubanNewDetailMgr2().isLayoutInStack()) {
                            mUiMgr.getConfigTaskTubanNewDetailMgr2().refreshLayerDatas(false);
                        }
                    } else {
                        if (mUiMgr.getConfigTaskTubanDetailMgr().isLayoutInStack()) {
                            mUiMgr.getConfigTaskTubanDetailMgr().refreshLayerDatas(false);
                        }
                    }
                }
            }
        });

        googleLayer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!googleLayer.isSelected()) {
                    clear();
                }
                // The condition is the reverse of the non-Google rows: a refresh happens when
                // neither Google row was selected before.
                boolean needRefreshMapData = (googleLayer.isSelected() || googleStreetLayer.isSelected()) ? false : true;
                vectorLayer.setSelected(false);
                imageLayer.setSelected(false);
                offlineImageLayer.setSelected(false);
                googleLayer.setSelected(true);
                googleStreetLayer.setSelected(false);
                ((MainActivity) mContext).showGoogleMapImage();
                popupWindow.dismiss();

                if (needRefreshMapData) {
                    if (taskInfo.isUseNewDetail()) {
                        if (mUiMgr.getConfigTaskTubanNewDetailMgr2().isLayoutInStack()) {
                            mUiMgr.getConfigTaskTubanNewDetailMgr2().refreshLayerDatas(false);
                        }
                    } else {
                        if (mUiMgr.getConfigTaskTubanDetailMgr().isLayoutInStack()) {
                            mUiMgr.getConfigTaskTubanDetailMgr().refreshLayerDatas(false);
                        }
                    }
                }
            }
        });

        googleStreetLayer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!googleStreetLayer.isSelected()) {
                    clear();
                }
                boolean needRefreshMapData = (googleLayer.isSelected() || googleStreetLayer.isSelected()) ? false : true;
                vectorLayer.setSelected(false);
                imageLayer.setSelected(false);
                offlineImageLayer.setSelected(false);
                googleLayer.setSelected(false);
                googleStreetLayer.setSelected(true);
                ((MainActivity) mContext).showGoogleMapStreet();
                popupWindow.dismiss();
                if (needRefreshMapData) {
                    if (taskInfo.isUseNewDetail()) {
                        if (mUiMgr.getConfigTaskTubanNewDetailMgr2().isLayoutInStack()) {
                            mUiMgr.getConfigTaskTubanNewDetailMgr2().refreshLayerDatas(false);
                        }
                    } else {
                        if (mUiMgr.getConfigTaskTubanDetailMgr().isLayoutInStack()) {
                            mUiMgr.getConfigTaskTubanDetailMgr().refreshLayerDatas(false);
                        }
                    }
                }
            }
        });


    }

    @Override
    public void showLayout() {
        // After the base class shows the page, the layout is attached, one main-activity overlay
        // flag is set, two main buttons are hidden and the scale bar is moved 10 dp right and 60
        // dp down.
        super.showLayout();
        addLayout();
        ((MainActivity)mContext).setLayoutVisibility(false, false,
                false, false, false, false, true,
                false, false, false);
        ((MainActivity)mContext).hideLocAreaButton();
        ((MainActivity)mContext).hideSobotButton();

        ((MainActivity)mContext).getMapView().getOptions().setScaleBarPadding(new ScreenPos(DensityUtil.dip2px(mContext, 10f),
                DensityUtil.dip2px(mContext,60f)));
    }

    /**
     * Return path after hiddenLayout: the layers it removed are re-added with their content, and
     * the saved focus and zoom are applied without animation.
     */
    @Override
    public void showLayoutFromStack() {
        addLayout();
        ((MainActivity)mContext).setLayoutVisibility(false, false,
                false, false, false, false, true,
                false, false, false);
        // Re-adding in line, polygon, point order matches initLayer.
        if (m_layerLine != null) {
            ((MainActivity)mContext).getMapView().getLayers().add(m_layerLine);
        }
        if (m_layerPolygon != null) {
            ((MainActivity) mContext).getMapView().getLayers().add(m_layerPolygon);
        }
        if(m_layerPoint!= null) {
            ((MainActivity) mContext).getMapView().getLayers().add(m_layerPoint);
        }
        if (mCenterPos != null) {
            ((MainActivity)mContext).getMapView().setFocusPos(mCenterPos,0f);
            ((MainActivity)mContext).getMapView().setZoom(mZoomLevel,0f);
        }
        ((MainActivity)mContext).hideLocAreaButton();
        ((MainActivity)mContext).hideSobotButton();


        ((MainActivity)mContext).getMapView().getOptions().setScaleBarPadding(new ScreenPos(DensityUtil.dip2px(mContext, 10f),
                DensityUtil.dip2px(mContext,60f)));
    }

    /**
     * Callbacks for showDialog's two buttons.
     */
    public interface onCheckListener {
        public void onOk();

        public void onReWrite();
    }

    /**
     * Shows a distance warning with the fixed value 1 km. Each button runs its callback and then
     * closes the dialog, but only when the callback is not null.
     */
    public AlertDialog showDialog(final onCheckListener callback) {

        final AlertDialog dialog = new AlertDialog.Builder(mContext).setView(R.layout.plot_area_tip_dialog_layout).create();
        dialog.show();

        // The views are looked up after show() because an AlertDialog built with setView creates
        // its content then.
        TextView tvTip = (TextView) dialog.findViewById(R.id.content_tv);
        TextView tvOk = (TextView) dialog.findViewById(R.id.ok_tv);
        TextView tvReWrite = (TextView) dialog.findViewById(R.id.reset_write_tv);
        tvTip.setText("您勾绘的范围距拍照点已超过" + 1 + "公里");
        tvOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.onOk();
                    dialog.dismiss();
                }
            }
        });
        tvReWrite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.onReWrite();
                    dialog.dismiss();
                }
            }
        });
        return dialog;
    }


    /**
     * One saved polygon: its own vertex list, the map elements drawn for it, and the delete marker
     * whose "ID" metadata equals polygonId and the key in polygons. As an inner class its
     * constructor can call getWktPolygonByPos, so it needs at least three vertices.
     */
    class PlotPolygon {
        private String polygonId;
        private Polygon polygon;
        private List<Line> lines;
        private List<Text> texts;
        private List<Point> points;
        private Text textOverlay;
        /**
         * mapPosList is the list movePoint edits in place; xs, ys and jtsPolygon are derived from
         * it and must be updated with it.
         */
        private List<MapPos> mapPosList;
        private List<Double> xs = new ArrayList<>();
        private List<Double> ys = new ArrayList<>();
        private Marker deleteMarker;
        private com.vividsolutions.jts.geom.Polygon jtsPolygon;
        public PlotPolygon(String id, Polygon polygon, List<Line> polylines,
                           List<Text> texts, List<Point> points, Text textOverlay, List<MapPos> mapPosList, Marker marker) {
            this.polygonId = id;
            this.polygon = polygon;
            this.lines = polylines;
            this.texts = texts;
            this.points = points;
            this.textOverlay = textOverlay;
            this.mapPosList = mapPosList;
            this.deleteMarker = marker;

            // xs, ys and jtsPolygon are computed here from the vertices given and updated when a
            // vertex is moved. clickMap uses them for its inside and overlap tests.
            for (MapPos mapPos : mapPosList) {
                xs.add(mapPos.getX());
                ys.add(mapPos.getY());
            }
            jtsPolygon=getWktPolygonByPos(mapPosList);
        }

        /**
         * Returns the area label; the outer class replaces textOverlay whenever the polygon is
         * redrawn.
         */
        public Text getTextOverlay2() {
            return textOverlay;
        }

        public Marker getDeleteMarker() {
            return deleteMarker;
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

        public List<MapPos> getMapPosList() {
            return mapPosList;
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

}
