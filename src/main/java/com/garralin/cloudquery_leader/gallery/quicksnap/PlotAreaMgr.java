/*
 * Runs the map screen where the user outlines a parcel for a gallery record. Vertices come from
 * map taps, typed coordinates, location fixes or the stored shape loaded for adjustment; in point
 * mode a circle around the map centre is used instead. Map taps reach clickMap through the
 * TapDetector set up in initLayer. clickMap checks each vertex against the saved parts and for
 * self-intersection, then rebuilds the point, line and polygon layers from m_pointList and the
 * parallel render lists. Finished outlines can be parked in polygons to build several parts, and
 * saving writes WKT into the gallery's shape, shape1 or shapeG fields through TaskDao before the
 * calling detail page is refreshed. setData must run after initUI, because it styles, creates the
 * layers and touches views that initUI binds.
 */
package com.garralin.cloudquery_leader.gallery.quicksnap;

import android.app.ProgressDialog;
import android.content.Context;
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
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.garralin.cloudquery_gansu.R;
import com.garralin.cloudquery_leader.MainActivity;
import com.garralin.cloudquery_leader.BaseLayout;
import com.garralin.cloudquery_leader.app.Common;
import com.garralin.cloudquery_leader.app.PubDef;
import com.garralin.cloudquery_leader.app.UserDbManager;
import com.garralin.cloudquery_leader.cloud.NewCloudMgr;
import com.garralin.cloudquery_leader.cloud.bean.CloudMod;
import com.garralin.cloudquery_leader.cloud.bean.CloudService;
import com.garralin.cloudquery_leader.cloud.bean.Constant;
import com.garralin.cloudquery_leader.cloud.db.CloudDbManager;
import com.garralin.cloudquery_leader.cloud.util.CloudUtil;
import com.garralin.cloudquery_leader.cloud.util.MultiPolygonCheackUtil;
import com.garralin.cloudquery_leader.dailytask.bean.TaskWjbsTb;
import com.garralin.cloudquery_leader.dailytask.bean.TaskXcJgTb;
import com.garralin.cloudquery_leader.dailytask.bean.TaskXfjbTb;
import com.garralin.cloudquery_leader.MgrRegistry;
import com.garralin.cloudquery_leader.gallery.bean.Gallery;
import com.garralin.cloudquery_leader.gallery.bean.Media;
import com.garralin.cloudquery_leader.mgr.MapMgr;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.ConnectUtil;
import com.garralin.cloudquery_leader.util.DensityUtil;
import com.garralin.cloudquery_leader.util.GCJ02Util;
import com.garralin.cloudquery_leader.util.GeometryUtil;
import com.garralin.cloudquery_leader.util.LogUtils;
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
import com.garralin.mobile.core.Variant;
import com.garralin.mobile.datasources.LocalSpatialIndexType;
import com.garralin.mobile.datasources.LocalVectorDataSource;
import com.garralin.mobile.graphics.Color;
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
import io.reactivex.functions.Consumer;

import map.tools.TapDetector;
import app.base64.MissionUtil;
import app.db2.TaskDao;
import app.location2.LocationOverlay;
import app.location2.LocationStateUpdater;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 地块范围绘制界面
 */
public class PlotAreaMgr extends BaseLayout {

    /**
     * Root view inflated by initUI. It is null before that and again after destroyLayout, which is
     * how addLayout knows to rebuild it.
     */
    private ViewGroup mPlotAreaLayout;
    /**
     * View handles bound in initUI. new_plot_point_center_iv marks the map centre in point mode,
     * iv_switch_point switches to point mode, and iv_auto_add_point_bydd arms and then triggers
     * adding the current location fix as a vertex.
     */
    private ImageView plotAreaBack, plotAreaIvLayer, plotAreaIvRevoke, plotAreaIvOk, plotAreaIvClear, plotAreaIvMultipolygon,new_plot_point_center_iv,iv_switch_point,iv_auto_add_point_bydd;
    private CardView plotAreaTip;
    private TextView plotAreaTipTv;
    /**
     * The selected state of iv_adjust is the adjust-mode flag. While it is set, undo, save,
     * finish, coordinate entry, point mode and part parking are refused. The iv_move_* buttons
     * nudge the selected vertex, and iv_move_close leaves the mode.
     */
    private ImageView plotAreaTipCloseIv, plotAreaTipCloseIv2, iv_input_coord_group, iv_adjust,iv_move_close,iv_move_top,iv_move_bottom,iv_move_left,iv_move_right;
    private TextView plotAreaTipTv2;
    private View plotAreaTip2,ly_view_move;
    private LinearLayout plotAreaOperate;
    private Button plotAreaFinishBtn;
    private Gallery gallery;
    /**
     * Values for mType. Only TYPE_POINT changes the save path: finishAndSendCloud then builds a
     * circle around the map focus instead of using drawn vertices.
     */
    public final static int TYPE_POINT = 1;
    public final static int TYPE_POLYGON = 2;
    //1.位置点 2.地块范围
    private int mType = TYPE_POLYGON;
    /**
     * Created lazily on the first cloud query and reused. Only the error consumer in
     * sendCloudQuery dismisses it here; the success path hands off to CloudSaveAction.
     */
    ProgressDialog mProgressDialog;

    /**
     * Remember that the user closed a tip, so leaving adjust mode does not show that tip again.
     * Both are reset to false by the public setData overloads.
     */
    private boolean isGoneTipView, isGoneTipView2;

    private int mFromTag;
    public final static int FROM_MAP = 1;//从地图上进来的
    public final static int FROM_LIST = 2;//从oss列表中进来的
    /**
     * Chooses the target field and page. True writes shape1 and refreshes the daily-task detail
     * page; false writes shape, may set the task state, and refreshes the snap detail page.
     */
    boolean isShape1;
    /**
     * Forwarded to the daily-task detail page's refreshLayerDatas on the shape1 paths. Set by the
     * four-argument setData and cleared by destroyLayout.
     */
    boolean isZd;
    /**
     * When set, area labels show square metres. Otherwise the area is divided by 666.66 and
     * labelled 亩. It is set by the four-argument setData and cleared by destroyLayout.
     */
    private boolean isLz;

    /**
     * Both are taken from MainActivity in the constructor. m_proj is passed to every PubDef
     * conversion between the longitude/latitude positions kept in the lists and the map's own
     * coordinates.
     */
    private MapView mMapView;
    private Projection m_proj;
    private static final int REQUEST_CLOUD_NEW = 1;
    /**
     * Filled by sendCloudQuery from the app's cloud nodes. Each entry is then changed in place
     * with the request data and, after each server call, the returned id.
     */
    private List<CloudService> cloudServices;

    /**
     * locateManage skips a location fix that lies this close to the last vertex, or closer.
     */
    private final int gap=5;//两点间隔多少米

    // 地图点击加点
    private TapDetector mNewPolygonOverlay = null;

    //绘制的点图层，点的样式，文本样式，折线样式，面样式
    public LocalVectorDataSource m_vdsPoint = null;  // 点图层矢量数据源
    /**
     * The three sources are emptied and refilled together whenever the drawing changes. Points,
     * lines and polygons each live in their own source, so one kind can be cleared without
     * touching the others.
     */
    public LocalVectorDataSource m_vdsLine = null;  // 线图层矢量数据源
    private LocalVectorDataSource m_vdsPolygon = null;  // 面图层矢量数据源
    /**
     * initLayer adds these to the map in line, polygon, point order. hiddenLayout detaches them
     * and showLayoutFromStack re-adds them in the same order. The polygon layer carries
     * PolygonDeleteListener.
     */
    public VectorLayer m_layerPoint = null;
    public VectorLayer m_layerLine = null;
    public VectorLayer m_layerPolygon = null;
    /**
     * Built by initGeometryStyle. pointStyle is for ordinary vertices, lastPointStyle for the
     * newest vertex of an outline, and selectPointStyle for the vertex picked in adjust mode.
     */
    private PointStyle pointStyle, selectPointStyle, lastPointStyle;
    private TextStyle textStyle;
    private LineStyle lineStyle;
    private PolygonStyle polygonStyle;
    /**
     * Vertices of the outline in progress, as longitude/latitude positions. Entry i of m_points
     * draws entry i of this list. changeLastPointToNormal, changeNormalPointToLast and the
     * adjust-mode selection all index both lists with the same number.
     */
    private ArrayList<MapPos> m_pointList = null;//绘制的point点集合
    /**
     * Edges of the outline in progress. With three or more vertices the last entry is the closing
     * edge back to the first vertex. m_texts holds the matching length labels in the same order.
     */
    private ArrayList<Line> m_lines = null;//绘制的线集合
    private ArrayList<Text> m_texts = null;//线上文本集合
    private ArrayList<Point> m_points = null;//绘制的点样式集合
    /**
     * Fill and area label of the outline in progress. They are replaced whenever the outline is
     * redrawn, and movePoint removes them from the polygon source by reference.
     */
    private Polygon m_polygon = null;//面样式
    private Text m_text = null;
    /**
     * Result of the latest addNewCloudQuery call inside the Observable in sendCloudQuery. The loop
     * checks it right after each call.
     */
    private boolean m_bResult = false;
    /**
     * Shared error out-parameter passed to TaskDao, UserDbManager, CloudDbManager and the cloud
     * call. Its text is shown in toasts when a save or load fails.
     */
    StringBuffer strErr = new StringBuffer();
    // 初始化
    private StringBuffer strCloudAreaCode = new StringBuffer();
    /**
     * Out-parameters filled by addNewCloudQuery. They carry the location name and the server-side
     * id that replaces each CloudService id, next to the area code above.
     */
    private StringBuffer strLocationName = new StringBuffer();
    private StringBuffer returnId = new StringBuffer();

    //绘制的多边形图层，key为多边形id
    private Map<String,PolygonItem> polygons;

    //每次选中点的坐标
    private int selectIndex = -1;
    /**
     * selectIndex, selectPoint and selectMapPos together describe the vertex picked in adjust
     * mode. selectIndex -1 means none, and movePoint refuses to move unless all three are set.
     */
    private Point selectPoint = null;
    private MapPos selectMapPos = null;
    /**
     * POINTIN tells where the selected vertex lives. POINT_IN_POINTLIST indexes m_pointList and
     * m_points, POINT_IN_POLYGONS indexes the saved part named by polygonKey, and DEFAULT means no
     * selection. PolygonDeleteListener ignores clicks unless it is DEFAULT.
     */
    private static int POINT_IN_POLYGONS = 111;
    private static int POINT_IN_POINTLIST = 112;
    private static int DEFAULT = 113;
    private int POINTIN = DEFAULT;
    /**
     * Key in polygons of the saved part that holds the selected vertex. It is meaningful only
     * while POINTIN is POINT_IN_POLYGONS.
     */
    private String polygonKey;
    /**
     * Map focus and zoom captured by hiddenLayout. showLayoutFromStack restores them without
     * animation.
     */
    private MapPos mCenterPos;
    private float mZoomLevel;
    /**
     * Outcome flags of the latest clickMap, reset at its start. isCover means the vertex or the
     * extended outline meets a saved part. isIllegal means it makes the outline self-intersect.
     * Coordinate entry reads both to stop feeding points and to show a delayed message.
     */
    private boolean isCover = false,isIllegal=false;
    /**
     * It handles no messages; the coordinate-entry listener uses it only for postDelayed.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
        }
    };
    /**
     * Fetched lazily from the app by locateManage and by point-mode setData.
     */
    private LocationOverlay myLocationOverlay;

    /**
     * The context must be a MainActivity because of the cast. The map view and the projection used
     * for every coordinate conversion on this screen come from it.
     */
    public PlotAreaMgr(Context context, ViewGroup uiContainer, MgrRegistry mgrRegistry) {
        super(context, uiContainer, mgrRegistry);
        MainActivity activity=(MainActivity)context;
        mMapView=activity.getMapView();
        m_proj=activity.getBaseProjection2();
    }

    /**
     * Saves only the outline in progress through saveWKT; saved parts in polygons are left out. In
     * polygon mode it needs at least three vertices and no self-intersection. The outline's centre
     * is compared with the gallery's type-1 media. The first one 1000 m or more away opens
     * showDialog and defers the save to the user's choice; otherwise the save happens at once.
     */
    private void addPlotAreaWKT() {
        ArrayList<MapPos> posList = new ArrayList<>();
        if (mType == TYPE_POLYGON) {
            posList = m_pointList;
            if (posList.size() < 3) {
                ToastUtil.showMsg(mContext, "绘制多边形至少需要三个点");
                return;
            }
            if (!MissionUtil.isNonIntersectingFromStart(m_pointList)) {
                ToastUtil.showMsg(mContext, "绘制的多边形不合法");
                return;
            }
        }
        MapPos centerPos = PointUtil.getCenterPosWgs84(m_proj, posList);
        List<Media> medias = new ArrayList<>();
        if (TaskDao.getInstance(mContext).loadMediaByGalleryId(gallery.getId(), medias, strErr)) {
            // 勾绘范围中心距拍照点超过1公里时提示
            for (Media media : medias) {
                if (media.getType() == 1) {
                    MapPos mediaPos = new MapPos(media.getLon(), media.getLat());
                    if (Spatialcalculate.toMeters(PubDef.MapPos84ToGeoPoint(centerPos),
                            PubDef.MapPos84ToGeoPoint(mediaPos)) >= 1000) {
                        // This is the same list object as m_pointList, not a copy, so the dialog
                        // callback saves whatever the list holds when the user answers.
                        final ArrayList<MapPos> savePosList = posList;
                        showDialog(new onCheckListener() {
                            @Override
                            public void onOk() {
                                saveWKT(savePosList);
                            }

                            @Override
                            public void onReWrite() {
                                // Re-drawing goes through the clear button's own listener, so it
                                // does exactly what tapping clear does.
                                if (plotAreaIvClear != null) {
                                    plotAreaIvClear.callOnClick();
                                }
                            }
                        });
                        return;
                    }
                }
            }
        } else {
            Toast.makeText(mContext, strErr.toString(), Toast.LENGTH_SHORT).show();
        }
        // Reached when no type-1 media is 1000 m or more away, or when the media could not be
        // loaded and the error was toasted.
        saveWKT(posList);
    }

    /**
     * Builds a 20-unit close icon at the arithmetic mean of the current outline's vertices. 1e-6
     * is added to the y total before dividing, which moves the marker up by 1e-6 divided by the
     * vertex count; getTextOverlay places the area label at the same mean without it. Example:
     * four vertices shift it by 2.5e-7. savePolygon calls this before m_pointList is cleared.
     */
    private Marker addPolygonDeleteIv() {
        double totalX = 0;
        double totalY = 0;
        for (MapPos pos : m_pointList) {
            totalX += pos.getX();
            totalY += pos.getY();
        }
        MarkerStyleBuilder markerStyleBuilder = new MarkerStyleBuilder();
        markerStyleBuilder.setBitmap(PubDef.resIdToGwBitmap(mContext, R.drawable.close_multi_icon));
        markerStyleBuilder.setScaleWithDPI(true);
        markerStyleBuilder.setSize(20);
        return new Marker(PubDef.getPosOnMapFrom84(m_proj, new MapPos(totalX / m_pointList.size(), (totalY + 1e-6) / m_pointList.size())), markerStyleBuilder.buildStyle());
    }

    /**
     * Builds the area label for the outline in progress at its vertex mean. It is kept in m_text
     * so movePoint can remove it later, and added to the polygon source. The area comes from
     * Spatialcalculate.toAreaMapPos and is formatted with one decimal. Example: without isLz,
     * 1333.32 becomes "2.0亩".
     */
    private void addTextOverlay() {
        double totalX = 0;
        double totalY = 0;
        for (MapPos pos : m_pointList) {
            totalX += pos.getX();
            totalY += pos.getY();
        }
        NumberFormat nf = new DecimalFormat("##0.0");
        String label;
        if (isLz) {
            label = nf.format(Spatialcalculate.toAreaMapPos(m_pointList)) + "平方米";
        } else {
            label = nf.format(Spatialcalculate.toAreaMapPos(m_pointList) / 666.66) + "亩";
        }
        m_text = new Text(PubDef.getPosOnMapFrom84(m_proj,
                new MapPos(totalX / m_pointList.size(), totalY / m_pointList.size())), textStyle, label);
        m_vdsPolygon.add(m_text);
    }

    /**
     * Empties the outline in progress, every saved part in polygons and all three data sources,
     * drops the adjust selection and unselects iv_adjust. The layers themselves stay attached to
     * the map, so new drawing can start right away.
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
        selectPoint=null;
        selectMapPos=null;
        if (polygons != null) {
            polygons.clear();
        }
    }

    /**
     * Adds one vertex to the outline in progress after two checks. First, for each saved part, the
     * point must not lie inside it and the extended outline must not intersect it. Then the
     * extended outline must pass MissionUtil.isNonIntersectingToEnd. A failure sets isCover or
     * isIllegal, posts a toast to the UI thread and leaves the outline as it was. On success all
     * three sources are rebuilt: saved parts first, then the in-progress points, edges, labels
     * and, from three vertices, fill and area label.
     */
    private void clickMap(MapPos point) {
        // Rounds each coordinate to seven decimal places by formatting it and parsing it back; the
        // raw value is passed as StringUtil.getDouble's second argument. Example: 103.123456789
        // becomes 103.1234568. Adjust mode later finds vertices by comparing MapPos.toString with
        // these stored positions.
        MapPos pos=new MapPos(StringUtil.getDouble(String.format(Locale.getDefault(),"%.7f",point.getX()),point.getX()),StringUtil.getDouble(String.format(Locale.getDefault(),"%.7f",point.getY()),point.getY()));
        // Both flags describe only this call, so a caller checking them after a loop of calls sees
        // the state of the last vertex fed.
        isCover=false;
        isIllegal=false;
        if (polygons != null && polygons.size() != 0) {
            for(Map.Entry<String, PolygonItem> polygonItem : polygons.entrySet()) {
                //先进行检测点与其他多边形是否包含关系，若存在包含关系，则不能绘制
                PolygonItem polygonTem = polygonItem.getValue();
                // PositionPnpoly reads the part's cached xs and ys. movePoint keeps those lists in
                // step with the part's positions.
                boolean isContains = MultiPolygonCheackUtil.PositionPnpoly(polygonTem.getXs().size(), polygonTem.getXs(), polygonTem.getYs(), pos.getX(), pos.getY());
                if (isContains) {
                    //点在多边形内
                    ThreadUtil.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtil.showMsg(mContext, "绘制的多边形相交");
                        }
                    });
                    isCover = true;
                    return;
                } else {
                    //在判断线与其他多边形是否包含关系，若存在关系，则不能绘制
                    if(m_pointList != null && m_pointList.size() > 0) {
                        // Works on a copy, so the candidate can be tested without changing
                        // m_pointList when it is rejected.
                        List<MapPos> positions = new ArrayList<>();
                        for (MapPos posTem : m_pointList) {
                            positions.add(posTem);
                        }
                        positions.add(pos);
                        // With one existing vertex the candidate makes a single segment.
                        // getWktLineByPos closes it back to the start, giving the coordinates p0,
                        // p1, p0, which is tested against the part.
                        if(m_pointList.size() == 1) {
                            LineString curLineString = getWktLineByPos(positions);
                            //判断线与多边形是否相交
                            if(polygonTem.getWktPolygon().intersects(curLineString)){
                                ThreadUtil.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        ToastUtil.showMsg(mContext, "绘制的多边形相交");
                                    }
                                });
                                isCover = true;
                                return;
                            }
                        } else if(m_pointList.size() >= 2) {
                            com.vividsolutions.jts.geom.Polygon curPolygon = getWktPolygonByPos(positions);
                            //判断现有多边形与其他多边形是否相交
                            if(curPolygon.intersects(polygonTem.getWktPolygon())) {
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
        }
        // The current last vertex is restyled as ordinary before the new one is appended, so only
        // the newest vertex carries lastPointStyle. The failure branch below reverses this with
        // changeNormalPointToLast.
        changeLastPointToNormal();
        // Appended before the check because isNonIntersectingToEnd tests the extended list. It is
        // removed again if the check fails.
        m_pointList.add(pos);
        Point curPoint = new Point(PubDef.getPosOnMapFrom84(m_proj, pos), lastPointStyle);
        //判断当前多边形是否合法
        if(MissionUtil.isNonIntersectingToEnd(m_pointList)) {
            //合法就把点添加到渲染列表
            m_points.add(curPoint);
            // With three or more edges the last one is the closing edge. It is dropped here and
            // rebuilt below for the new last vertex. Example: four vertices have edges 0-1, 1-2,
            // 2-3 and closing 0-3; adding a fifth removes 0-3, adds 3-4, then adds closing 0-4.
            if(m_lines.size()>2){
                m_lines.remove(m_lines.size()-1);
            }
            if(m_texts.size() > 2){
                m_texts.remove(m_texts.size()-1);
            }
            // Edge from the previous vertex to the new one, with its length label from getText.
            if (m_pointList.size() >= 2) {
                MapPos startPos = m_pointList.get(m_pointList.size() - 2);
                MapPos endPos = m_pointList.get(m_pointList.size() - 1);
                VectorElement curLine = MapUtil.getLine(m_proj, startPos, endPos, lineStyle);
                Text curText = getText(startPos,endPos);
                if (((MainActivity)mContext).getMapType() == 3) {
                    curLine.attachTerrain(true);
                } else {
                    curLine.attachTerrain(false);
                }
                ((ArrayList) m_lines).add(curLine);
                m_texts.add(curText);
            }
            // From three vertices a closing edge back to the first vertex is appended. This keeps
            // the closing edge last in m_lines and m_texts, as the removal above and revoke
            // expect.
            if (m_pointList.size() > 2) {
                MapPos startPos = m_pointList.get(0);
                MapPos endPos = m_pointList.get(m_pointList.size() - 1);
                VectorElement curLine = MapUtil.getLine(m_proj, startPos, endPos, lineStyle);
                Text curText = getText(startPos,endPos);
                if (((MainActivity)mContext).getMapType() == 3) {
                    curLine.attachTerrain(true);
                } else {
                    curLine.attachTerrain(false);
                }
                ((ArrayList) m_lines).add(curLine);
                m_texts.add(curText);
            }
            // Sources are cleared before redrawing, because refreashGWMultiPolygons creates new
            // elements for every saved part each time and the in-progress elements are re-added
            // from the lists.
            m_vdsPolygon.clear();
            m_vdsLine.clear();
            m_vdsPoint.clear();
            refreashGWMultiPolygons(polygons);
            for (Point curItem : m_points) {
                m_vdsPoint.add(curItem);
            }
            for (Line curItem : m_lines) {
                m_vdsLine.add(curItem);
            }
            for (Text curItem : m_texts) {
                m_vdsLine.add(curItem);
            }
            if (m_pointList.size() >= 3) {
                m_polygon = MapUtil.getPolygon(m_proj, m_pointList,polygonStyle);
                if(m_polygon != null) {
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
            // isIllegal is left set for the caller. The rejected vertex is removed, and the
            // previous last vertex gets lastPointStyle back.
            isIllegal=true;
            m_pointList.remove(m_pointList.size() - 1);
            changeNormalPointToLast();
        }
    }

    /**
     * Finish path. In polygon mode it accepts an empty outline when saved parts exist, or an
     * outline of at least three vertices without self-intersection. In point mode it uses a circle
     * around the map focus instead. The centre of the outline plus all saved parts is checked
     * against the gallery's type-1 media as in addPlotAreaWKT. Saving goes through
     * saveWKTAndSendCloud, which merges the saved parts.
     */
    private void finishAndSendCloud() {
        ArrayList<MapPos> posList = new ArrayList<>();
        if (mType == TYPE_POLYGON) {
            posList = m_pointList;
            if (posList.size() == 0) {
                if (polygons == null || polygons.size() == 0) {
                    ToastUtil.showMsg(mContext, "绘制多边形至少需要三个点");
                    return;
                }
            } else {
                if (posList.size() < 3) {
                    ToastUtil.showMsg(mContext, "绘制多边形至少需要三个点");
                    return;
                }
                if (!MissionUtil.isNonIntersectingFromStart(m_pointList)) {
                    ToastUtil.showMsg(mContext, "绘制的多边形不合法");
                    return;
                }
            }
        } else if (mType == TYPE_POINT) {
            int[] location = new int[2];
            new_plot_point_center_iv.getLocationOnScreen(location);
            LogUtils.i("point", "" + mMapView.getFocusPos().getX() + mMapView.getFocusPos().getY());
            // The radius comes from getDistOnMap for 200 at the focus point. The vertices are then
            // computed around the Mercator form of the focus and converted back to
            // longitude/latitude.
            float distOnMap = com.garralin.cloudquery_leader.app.Spatialcalculate.getDistOnMap(PubDef.MapPos84ToGeoPoint(PubDef.getPos84FromPosOnMap(m_proj,
                    mMapView.getFocusPos())), 200f);
            MapPos centerMec = PubDef.getPosMecFromPosOnMap(mMapView.getFocusPos());
            // 以地图中心为圆心、200米为半径，每隔π/20取一个点生成圆形范围
            for (double angle = 0.15707963267948966; angle <= 6.283185307179586; angle += 0.15707963267948966) {
                double radius = distOnMap;
                posList.add(PubDef.MapPosMecToPos84(new MapPos(centerMec.getX() + Math.sin(angle) * radius,
                        centerMec.getY() + radius * Math.cos(angle))));
            }
        }
        // The centre for the distance check covers the new outline and every saved part. posList
        // itself still holds only the new outline, which is what gets saved next to the parts.
        ArrayList<MapPos> allPosList = new ArrayList<>();
        allPosList.addAll(posList);
        if (polygons != null && polygons.size() > 0) {
            for (String key : polygons.keySet()) {
                allPosList.addAll(polygons.get(key).getPositions());
            }
        }
        MapPos centerPos = PointUtil.getCenterPosWgs84(m_proj, allPosList);
        if (mApp.is_gcj02) {
            centerPos = GCJ02Util.gps84ToGcj02(centerPos);
        }
        List<Media> medias = new ArrayList<>();
        if (TaskDao.getInstance(mContext).loadMediaByGalleryId(gallery.getId(), medias, strErr)) {
            // 勾绘范围中心距拍照点超过1公里时提示
            for (Media media : medias) {
                if (media.getType() == 1) {
                    MapPos mediaPos = new MapPos(media.getLon(), media.getLat());
                    if (Spatialcalculate.toMeters(PubDef.MapPos84ToGeoPoint(centerPos),
                            PubDef.MapPos84ToGeoPoint(mediaPos)) >= 1000) {
                        // As in addPlotAreaWKT, only the first far media prompts. Choosing save
                        // continues with this same list.
                        final ArrayList<MapPos> savePosList = posList;
                        showDialog(new onCheckListener() {
                            @Override
                            public void onOk() {
                                saveWKTAndSendCloud(savePosList);
                            }

                            @Override
                            public void onReWrite() {
                                if (plotAreaIvClear != null) {
                                    plotAreaIvClear.callOnClick();
                                }
                            }
                        });
                        return;
                    }
                }
            }
        } else {
            Toast.makeText(mContext, strErr.toString(), Toast.LENGTH_SHORT).show();
        }
        saveWKTAndSendCloud(posList);
    }

    /**
     * Gate used before parking an outline in polygons. It reports through a centred long toast and
     * returns false when there are fewer than three vertices or the outline self-intersects. The
     * outline is left unchanged either way.
     */
    private boolean checkIsPolygon(){//检查是否闭合且不相交
        if (m_pointList.size() < 3) {
            ToastUtil.showMsgInCenterLong(mContext, "绘制多边形至少需要三个点");
            return false;
        } else if(MissionUtil.isNonIntersectingFromStart(m_pointList)) {
            return true;
        } else {
            ToastUtil.showMsgInCenterLong(mContext, "绘制的多边形不合法");
            return false;
        }
    }
    /**
     * Re-adds every saved part to the three sources, in Hashtable key order. Callers clear the
     * sources first; each call creates new elements, and the previous ones would stay drawn
     * otherwise.
     */
    private void refreashGWMultiPolygons(Map<String,PolygonItem> polygons) {
        if(polygons == null) {
            return;
        }
        Set<String> ids = polygons.keySet();
        for(String idTem : ids) {
            PolygonItem polygonTem = polygons.get(idTem);
            refreashGWMultiPolgyon(polygonTem);
        }
    }

    /**
     * Builds new polygon and label elements on every call. Lines run between consecutive
     * positions, then a closing edge joins the last position to the first.
     */
    private void refreashGWMultiPolgyon(PolygonItem polygon) {
        if(polygon == null) {
            return;
        }
        //画面
        polygon.polygon = MapUtil.getPolygon(m_proj, polygon.getPositions(),polygonStyle);
        polygon.labelText = getTextOverlay(polygon.getPositions());
        m_vdsPolygon.add(polygon.getPolygon());
        m_vdsPolygon.add(polygon.getLabelText());
        m_vdsPolygon.add(polygon.getDeleteMarker());

        List<MapPos> posTems = polygon.getPositions();
        //画线
        addEdges(polygon);
        List<Point> polygonPoints = new ArrayList<>();
        for (int i = 0; i < posTems.size(); i++) {
            // Only the part holding the adjust-mode selection draws selectPointStyle at
            // selectIndex. In every part the last position gets lastPointStyle and the rest get
            // pointStyle.
            if(POINTIN == POINT_IN_POLYGONS && polygons.get(polygonKey) == polygon) {
                if(selectIndex == i) {
                    polygonPoints.add(new Point(PubDef.getPosOnMapFrom84(m_proj, posTems.get(i)), selectPointStyle));
                } else {
                    polygonPoints.add(i==posTems.size()-1?new Point(PubDef.getPosOnMapFrom84(m_proj, posTems.get(i)), lastPointStyle):new Point(PubDef.getPosOnMapFrom84(m_proj, posTems.get(i)), pointStyle));
                }
            } else {
                polygonPoints.add(i==posTems.size()-1?new Point(PubDef.getPosOnMapFrom84(m_proj, posTems.get(i)), lastPointStyle):new Point(PubDef.getPosOnMapFrom84(m_proj, posTems.get(i)), pointStyle));
            }
        }
        // The new Point objects replace the part's list, so later removals by reference, such as
        // PolygonDeleteListener's, find the elements that are actually in the source.
        polygon.points = polygonPoints;
        for (Point curItem : polygon.getPoints()) {
            m_vdsPoint.add(curItem);
        }
    }

    /** Builds the polygon's edges with their length labels, the closing edge included, and adds them to m_vdsLine. */
    private void addEdges(PolygonItem polygon) {
        List<Line> polygonLines = new ArrayList<>();
        List<Text> polygonLabels = new ArrayList<>();
        List<MapPos> posTems = polygon.getPositions();
        // Fewer than two positions give empty lists. Three or more add the closing edge last, the
        // same order clickMap keeps for the outline in progress.
        if (polygon.getPositions().size() >= 2) {
            for (int i = 0; i < posTems.size()-1; i++) {
                MapPos startPos = posTems.get(i);
                MapPos endPos = posTems.get(i + 1);
                VectorElement curLine = MapUtil.getLine(m_proj, startPos, endPos, lineStyle);
                Text curText = getText(posTems.get(i),posTems.get(i+1));
                if (((MainActivity)mContext).getMapType() == 3) {
                    curLine.attachTerrain(true);
                } else {
                    curLine.attachTerrain(false);
                }
                ((List) polygonLines).add(curLine);
                polygonLabels.add(curText);
            }
            if (posTems.size() >= 3) {
                VectorElement curLine = MapUtil.getLine(m_proj, posTems.get(0), posTems.get(posTems.size() - 1), lineStyle);
                curLine.attachTerrain(((MainActivity) mContext).getMapType() == 3);
                ((List) polygonLines).add(curLine);
                polygonLabels.add(getText(posTems.get(0), posTems.get(posTems.size() - 1)));
            }
        }
        // The new lists replace the old ones without removing the old elements from m_vdsLine.
        // Callers either clear the source first or remove the previous edges themselves, as
        // movePoint does.
        polygon.lines = polygonLines;
        polygon.texts = polygonLabels;
        for (Line curItem : polygon.getLines()) {
            m_vdsLine.add(curItem);
        }
        for (Text curItem : polygon.getTexts()) {
            m_vdsLine.add(curItem);
        }
    }

    /**
     * Shows the far-from-photo prompt and routes its two buttons to the listener. The dialog is
     * dismissed only after the listener runs, and only when a listener was given. The views are
     * looked up after show(), once the dialog's layout has been inflated. The 1 in the message
     * matches the 1000 m threshold both callers use.
     */
    public AlertDialog showDialog(onCheckListener listener) {
        final AlertDialog dialog = new AlertDialog.Builder(mContext)
                .setView(R.layout.plot_area_tip_dialog_layout).create();
        dialog.show();
        TextView content = dialog.findViewById(R.id.content_tv);
        TextView save_tv = dialog.findViewById(R.id.ok_tv);
        TextView rewrite_tv = dialog.findViewById(R.id.reset_write_tv);
        content.setText("您勾绘的范围距拍照点已超过" + 1 + "公里");

        save_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onOk();
                    dialog.dismiss();
                }
            }
        });
        rewrite_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onReWrite();
                    dialog.dismiss();
                }
            }
        });
        return dialog;
    }

    /**
     * Undoes the last vertex. It pops the vertex and its point and gives the new last point
     * lastPointStyle. It then removes up to two edges and labels, the closing edge and the last
     * edge, and rebuilds the closing edge if three or more vertices remain. Example: A, B, C, D
     * with edges AB, BC, CD, DA becomes A, B, C with AB, BC and the new closing AC.
     */
    private void revoke() {
        if (m_pointList != null && m_pointList.size() > 0) {
            m_pointList.remove(m_pointList.size() - 1);
        }
        if (m_points != null && m_points.size() > 0) {
            // The element is removed from the source by reference before it is dropped from the
            // list, while the reference is still at hand.
            m_vdsPoint.remove(m_points.get(m_points.size() - 1));
            m_points.remove(m_points.size() - 1);
            changeNormalPointToLast();
        }
        //移除最后一条边及闭合边
        for (int i = 0; i < 2; i++) {
            if (m_lines != null && m_lines.size() > 0) {
                m_vdsLine.remove(m_lines.get(m_lines.size() - 1));
                m_lines.remove(m_lines.size() - 1);
            }
        }
        for (int i = 0; i < 2; i++) {
            if (m_texts != null && m_texts.size() > 0) {
                m_vdsLine.remove(m_texts.get(m_texts.size() - 1));
                m_texts.remove(m_texts.size() - 1);
            }
        }
        //重新生成闭合边
        if (m_pointList != null && m_pointList.size() > 2) {
            MapPos startPos = m_pointList.get(0);
            MapPos endPos = m_pointList.get(m_pointList.size() - 1);
            VectorElement curLine = MapUtil.getLine(m_proj, startPos, endPos, lineStyle);
            Text curText = getText(startPos, endPos);
            if (((MainActivity) mContext).getMapType() == 3) {
                curLine.attachTerrain(true);
            } else {
                curLine.attachTerrain(false);
            }
            ((ArrayList) m_lines).add(curLine);
            m_texts.add(curText);
        }
        // Sources are rebuilt even after the removals above, so that the fill and area label match
        // the shorter vertex list and the saved parts are redrawn.
        m_vdsPolygon.clear();
        m_vdsLine.clear();
        m_vdsPoint.clear();
        refreashGWMultiPolygons(polygons);
        for (Point curItem : m_points) {
            m_vdsPoint.add(curItem);
        }
        for (Line curItem : m_lines) {
            m_vdsLine.add(curItem);
        }
        for (Text curItem : m_texts) {
            m_vdsLine.add(curItem);
        }
        if (m_pointList.size() >= 3) {
            m_polygon = MapUtil.getPolygon(m_proj, m_pointList, polygonStyle);
            if (m_polygon != null) {
                m_vdsPolygon.add(m_polygon);
            }
            addTextOverlay();
        }
    }

    /**
     * Parks the outline in progress as a saved part under a random UUID and starts a fresh
     * outline. Positions are copied into new MapPos objects. The line, label and point elements
     * are copied by reference into new lists, so clearing the working lists does not empty the
     * part's lists. Callers run checkIsPolygon first.
     */
    private void savePolygon() {
        List<MapPos> posList = new ArrayList<>();
        for (MapPos pos : m_pointList) {
            posList.add(new MapPos(pos.getX(), pos.getY()));
        }
        Polygon polygon = MapUtil.getPolygon(m_proj, posList, polygonStyle);
        if (polygons == null) {
            // Created on the first parked part. clear() and destroyLayout only empty it and never
            // set it back to null.
            polygons = new Hashtable<>();
        }
        List<Line> lines = new ArrayList<>();
        for (Line curItem : m_lines) {
            lines.add(curItem);
        }
        List<Text> texts = new ArrayList<>();
        for (Text curItem : m_texts) {
            texts.add(curItem);
        }
        List<Point> points = new ArrayList<>();
        for (Point curItem : m_points) {
            points.add(curItem);
        }
        Text labelText = getTextOverlay(posList);
        String polygonId = UUID.randomUUID().toString();
        // Must run before m_pointList is cleared below, because the marker is placed at the mean
        // of m_pointList.
        Marker deleteMarker = addPolygonDeleteIv();
        // PolygonDeleteListener reads this ID to find the part when the marker is clicked.
        deleteMarker.setMetaDataElement("ID", new Variant(polygonId));
        polygons.put(polygonId, new PolygonItem(polygonId, polygon, lines, texts, points, labelText, posList, deleteMarker));
        m_vdsPolygon.clear();
        m_vdsPoint.clear();
        m_vdsLine.clear();
        m_pointList.clear();
        m_points.clear();
        m_lines.clear();
        m_texts.clear();
        // The parked outline is drawn again by refreashGWMultiPolygons. That call replaces the
        // part's fill, label and point elements with new ones and adds its edges through addEdges.
        refreashGWMultiPolygons(polygons);
    }

    /**
     * Writes the outline in progress as one WKT polygon into the gallery, refreshes the page that
     * opened this screen, and closes. An empty list returns without saving or closing. The shape1
     * path only updates the last-modify time through TaskDao. The shape path first saves the whole
     * gallery and stops with a toast if that fails.
     */
    private void saveWKT(List<MapPos> posList) {
        Spatialcalculate.toAreaMapPos(posList);
        if (posList.size() == 0) {
            return;
        }
        // The ring repeats the first coordinate at the end. JTS needs a closed ring of at least
        // four coordinates, so callers pass three or more vertices. Example: A, B, C gives A, B,
        // C, A.
        Coordinate[] oc = new Coordinate[posList.size() + 1];
        for (int i = 0; i < posList.size(); i++) {
            oc[i] = new Coordinate(posList.get(i).getX(), posList.get(i).getY());
        }
        oc[posList.size()] = oc[0];
        GeometryFactory gf = new GeometryFactory();
        LinearRing linear = gf.createLinearRing(oc);
        Geometry s = gf.createPolygon(linear, null);
        // isShape1 selects which field receives the outline and which detail page is refreshed.
        // Gallery type 908 also gets task state 1, but only when shape is written. A GCJ-02
        // drawing goes to shapeG, and shape or shape1 gets it converted to WGS84.
        String shapeText = s.toText();
        String shapeGText = "";
        if (mApp.is_gcj02) {
            shapeGText = shapeText;
            gallery.setShapeG(shapeGText);
            List<MapPos> pos84List = new ArrayList<>();
            for (MapPos posTem : posList) {
                pos84List.add(GCJ02Util.gcj02ToGps84(posTem));
            }
            shapeText = getWktPolygonByPos(pos84List).toText();
        }
        if (isShape1) {
            gallery.setShape1(shapeText);
        } else {
            gallery.setShape(shapeText);
            if (gallery.getGalleryType() == 908) {
                gallery.setTaskState(1);
            }
        }
        if (isShape1) {
            gallery.setLastModifyTime(String.valueOf(System.currentTimeMillis()));
            TaskDao.getInstance(mContext).updateLastModifyTimeById(gallery.getBizid(), gallery.getId(), gallery.getLastModifyTime(), strErr);
            // The page receives the WGS84 text and, in GCJ-02 mode, the drawn GCJ-02 text. Outside
            // GCJ-02 mode shapeGText stays empty.
            mUiMgr.getDailyTaskPrjTbDetail().refreshLayerDatas(shapeText, shapeGText, isZd);
            mUiMgr.getDailyTaskPrjTbDetail().refreshNavIcon();
        } else {
            if (!TaskDao.getInstance(mContext).saveOrUpdateGallery(gallery, true, strErr)) {
                Toast.makeText(mContext, "地块范围保存失败" + strErr.toString(), Toast.LENGTH_SHORT).show();
                return;
            }
            gallery.setLastModifyTime(String.valueOf(System.currentTimeMillis()));
            TaskDao.getInstance(mContext).updateLastModifyTimeById(gallery.getBizid(), gallery.getId(), gallery.getLastModifyTime(), strErr);
            mUiMgr.getSnapDetailMgr().refreshLayerDatas(shapeText);
            mUiMgr.getSnapDetailMgr().refreshNavIcon();
        }
        // Reached on the shape1 path and after a successful shape save. backBtnClick also zooms a
        // SnapDetailMgr left on top of the page stack to its gallery.
        backBtnClick();
    }

    /**
     * Combines the outline in progress with every saved part into two WKT strings. content uses
     * the positions as drawn. contentG uses the same positions converted to the other system:
     * GCJ-02 to WGS84 in GCJ-02 mode, otherwise WGS84 to GCJ-02. One polygon gives a POLYGON and
     * several give a MULTIPOLYGON. In GCJ-02 mode content goes to shapeG and contentG to shape or
     * shape1, otherwise the reverse. It ends in saveGalleryAndRefresh.
     */
    private void saveWKTAndSendCloud(List<MapPos> posList) {
        String content;
        String contentG;
        GeometryFactory gf = new GeometryFactory();
        // finishAndSendCloud is the only caller, and it lets an empty list through only when
        // polygons holds saved parts. The else branch relies on that.
        if (posList.size() != 0) {
            com.vividsolutions.jts.geom.Polygon cp = getWktPolygonByPos(posList);
            List<MapPos> posList2 = new ArrayList<>();
            if (mApp.is_gcj02) {
                //现在传的数据都是84的。即获取当前位置数据都转换成84才传递
                for (MapPos posTem : posList) {
                    posList2.add(GCJ02Util.gcj02ToGps84(posTem));
                }
            } else {
                for (MapPos posTem : posList) {
                    posList2.add(GCJ02Util.gps84ToGcj02(posTem));
                }
            }
            com.vividsolutions.jts.geom.Polygon cp2 = getWktPolygonByPos(posList2);

            com.vividsolutions.jts.geom.Geometry sG = cp2;
            if (polygons != null && polygons.size() != 0) {
                //获取所有的多边形的坐标，生成新的多边形
                com.vividsolutions.jts.geom.Polygon[] polygons1 = new com.vividsolutions.jts.geom.Polygon[polygons.size() + 1];
                com.vividsolutions.jts.geom.Polygon[] polygons2 = new com.vividsolutions.jts.geom.Polygon[polygons.size() + 1];
                int i = 0;
                for (String key : polygons.keySet()) {
                    PolygonItem polygonTem = polygons.get(key);
                    polygons1[i++] = getWktPolygonByPos(polygonTem.getPositions());
                    List<MapPos> posTem1 = new ArrayList<>();
                    if (mApp.is_gcj02) {
                        //现在传的数据都是84的。即获取当前位置数据都转换成84才传递
                        for (MapPos posTem : polygonTem.getPositions()) {
                            posTem1.add(GCJ02Util.gcj02ToGps84(posTem));
                        }
                    } else {
                        for (MapPos posTem : polygonTem.getPositions()) {
                            posTem1.add(GCJ02Util.gps84ToGcj02(posTem));
                        }
                    }
                    // i was already advanced by the post-increment above, so i-1 is this part's
                    // slot in both arrays.
                    polygons2[i-1] = getWktPolygonByPos(posTem1);
                }
                polygons1[i] = cp;//多边形数组中添加当前多边形
                com.vividsolutions.jts.geom.MultiPolygon mp = gf.createMultiPolygon(polygons1);
                // In JTS, Geometry.toString returns the same WKT text as toText.
                content = mp.toString();
                polygons2[i] = cp2;//多边形数组中添加当前多边形
                sG = gf.createMultiPolygon(polygons2);
            } else {
                //不需要改变类型
                content = cp.toString();
            }
            contentG = sG.toString();
        } else {
            // A single saved part is stored as a POLYGON, not as a one-member MULTIPOLYGON. The
            // loop runs exactly once.
            if (polygons.size() == 1) {
                contentG = null;
                content = null;
                for (String key : polygons.keySet()) {
                    PolygonItem polygonTem = polygons.get(key);
                    com.vividsolutions.jts.geom.Polygon polygon1 = getWktPolygonByPos(polygonTem.getPositions());
                    content = polygon1.toString();
                    List<MapPos> posTem1 = new ArrayList<>();
                    if (mApp.is_gcj02) {
                        //现在传的数据都是84的。即获取当前位置数据都转换成84才传递
                        for (MapPos posTem : polygonTem.getPositions()) {
                            posTem1.add(GCJ02Util.gcj02ToGps84(posTem));
                        }
                    } else {
                        for (MapPos posTem : polygonTem.getPositions()) {
                            posTem1.add(GCJ02Util.gps84ToGcj02(posTem));
                        }
                    }
                    polygon1 = getWktPolygonByPos(posTem1);
                    contentG = polygon1.toString();
                }
            } else {
                com.vividsolutions.jts.geom.Polygon[] polygons1 = new com.vividsolutions.jts.geom.Polygon[polygons.size()];
                com.vividsolutions.jts.geom.Polygon[] polygons2 = new com.vividsolutions.jts.geom.Polygon[polygons.size()];
                int i = 0;
                //获取所有的多边形的坐标,生成新的多边形
                for (String key : polygons.keySet()) {
                    PolygonItem polygonTem = polygons.get(key);
                    polygons1[i++] = getWktPolygonByPos(polygonTem.getPositions());
                    List<MapPos> posTem1 = new ArrayList<>();
                    if (mApp.is_gcj02) {
                        //现在传的数据都是84的。即获取当前位置数据都转换成84才传递
                        for (MapPos posTem : polygonTem.getPositions()) {
                            posTem1.add(GCJ02Util.gcj02ToGps84(posTem));
                        }
                    } else {
                        for (MapPos posTem : polygonTem.getPositions()) {
                            posTem1.add(GCJ02Util.gps84ToGcj02(posTem));
                        }
                    }
                    polygons2[i-1] = getWktPolygonByPos(posTem1);
                }
                com.vividsolutions.jts.geom.MultiPolygon mp = gf.createMultiPolygon(polygons1);
                content = mp.toString();

                com.vividsolutions.jts.geom.MultiPolygon mp2 = gf.createMultiPolygon(polygons2);
                contentG = mp2.toString();
            }
        }

        if (mApp.is_gcj02) {
            gallery.setShapeG(content);
            if (isShape1) {
                gallery.setShape1(contentG);
            } else {
                gallery.setShape(contentG);

                if (gallery.getGalleryType() == 908) {
                    gallery.setTaskState(1);
                }
            }
        } else {
            if (isShape1) {
                gallery.setShape1(content);
            } else {
                gallery.setShape(content);

                if (gallery.getGalleryType() == 908) {
                    gallery.setTaskState(1);
                }
            }
            gallery.setShapeG(contentG);
        }
        saveGalleryAndRefresh(gallery);
    }

    /**
     * Blanks the cloud, VIP cloud and request ids, then saves the gallery through the TaskDao
     * method matching its runtime type and, for TaskXcJgTb, its bizid. After that it updates the
     * last-modify time, refreshes the opening page and closes. The shape handed to the page is
     * shape when bizid is empty and shape1 otherwise.
     */
    private void saveGalleryAndRefresh(Gallery gallery) {
        // Blanking these ids means the saved gallery carries no reference to an earlier cloud
        // request. sendCloudQuery sets a new request id only after its own call has succeeded.
        gallery.setCloudId("");
        gallery.setVipCloudId("");
        gallery.setRequestId("");
        String shape;
        if (TextUtils.isEmpty(gallery.getBizid())) {
            shape = gallery.getShape();
        } else {
            shape = gallery.getShape1();
        }
        boolean bs = false;
        // For TaskXcJgTb only bizid "3" and "4" select a save method. Any other bizid leaves bs
        // false, which the failure check below treats like a failed save.
        if (gallery instanceof TaskXcJgTb) {
            if (gallery.getBizid().equals("3")) {
                //巡查
                bs = TaskDao.getInstance(mContext).insertRcxcTbToDb((TaskXcJgTb) gallery, strErr);
            } else if (gallery.getBizid().equals("4")) {
                //项目
                bs = TaskDao.getInstance(mContext).saveXmjgTb((TaskXcJgTb) gallery, strErr);
            }
        } else if (gallery instanceof TaskWjbsTb) {
            //批复件
            bs = TaskDao.getInstance(mContext).saveWjbsTb((TaskWjbsTb) gallery, strErr);
        } else if (gallery instanceof TaskXfjbTb) {
            bs = TaskDao.getInstance(mContext).saveXfjbTb((TaskXfjbTb) gallery, strErr);
        } else {
            //任务
            bs = TaskDao.getInstance(mContext).saveAppTask(gallery, strErr);
        }
        // A failed type-specific save is logged. On the shape1 path no other save follows, so the
        // failure is shown and the page stays open; otherwise the gallery save below still runs.
        if (!bs) {
            Log.e("haha", "accept: " + strErr);
            if (isShape1) {
                Toast.makeText(mContext, "地块范围保存失败" + strErr.toString(), Toast.LENGTH_SHORT).show();
                return;
            }
        }

        if (isShape1) {
            gallery.setLastModifyTime(String.valueOf(System.currentTimeMillis()));
            TaskDao.getInstance(mContext).updateLastModifyTimeById(gallery.getBizid(), gallery.getId(), gallery.getLastModifyTime(), strErr);
            mUiMgr.getDailyTaskPrjTbDetail().refreshLayerDatas(shape, gallery.getShapeG(), isZd);
            mUiMgr.getDailyTaskPrjTbDetail().refreshNavIcon();
            mUiMgr.getDailyTaskPrjTbDetail().resetCloudIcon();
        } else {
            // On the shape path the gallery is also saved through saveOrUpdateGallery. If that
            // save fails, the screen stays open.
            if (!TaskDao.getInstance(mContext).saveOrUpdateGallery(gallery, true, strErr)) {
                Toast.makeText(mContext, "地块范围保存失败" + strErr.toString(), Toast.LENGTH_SHORT).show();
                return;
            }
            gallery.setLastModifyTime(String.valueOf(System.currentTimeMillis()));
            TaskDao.getInstance(mContext).updateLastModifyTimeById(gallery.getBizid(), gallery.getId(), gallery.getLastModifyTime(), strErr);
            mUiMgr.getSnapDetailMgr().refreshLayerDatas(shape);
            mUiMgr.getSnapDetailMgr().refreshNavIcon();
            mUiMgr.getSnapDetailMgr().resetCloudIcon();
        }
        backBtnClick();
    }

    /**
     * Submits the gallery's saved shape as an area query to every configured cloud service. It
     * needs online login and a network connection; with no services it only saves. Each
     * CloudService gets the WKT, its WKB bytes, the area in 亩, a radius and the vertex centre, all
     * under one requestId that is also set on the gallery. Results go to CloudSaveAction, and an
     * error is shown and then followed by a plain save.
     */
    private void sendCloudQuery(Gallery gallery) {
        if (!mApp.isOnlineLogin()) {
            ToastUtil.showMsg(mContext, "离线登录状态，不支持使用该功能!");
            return;
        }

        if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
            return;
        }

        cloudServices = CloudUtil.getCloudServicesFromNodes(mApp.getCloudNodeList());
        if (CollectionUtil.isEmpty(cloudServices)) {
            ToastUtil.showMsg(mContext, mContext.getResources().getString(R.string.no_cloud_query_item_tips));
            saveGalleryAndRefresh(gallery);
            return;
        }

        //传值
        String shape = "";
        if (isShape1) {
            shape = gallery.getShape1();
        } else {
            shape = gallery.getShape();
        }
        WKTReader reader = new WKTReader();
        WKBWriter writer = new WKBWriter();
        byte[] shapeByte;
        Geometry geo;
        try {
            // A malformed shape ends here with a toast, and nothing is saved or sent.
            geo = reader.read(shape);
            shapeByte = writer.write(geo);
        } catch (ParseException e) {
            e.printStackTrace();
            ToastUtil.showMsg(mContext, "获取多边形信息失败：" + e.getMessage());
            return;
        }

        if (geo == null) {
            ToastUtil.showMsg(mContext, "获取多边形失败");
            return;
        }

        // points pointLat - 多边形中心纬度，pointLon - 多边形中心经度
        ArrayList<GeoPoint> geoLst = MapUtil.getGeoPointList(geo);
        double pointLat = 0, pointLon = 0;
        // A null or empty point list leaves the centre at 0, 0.
        if (geoLst != null && geoLst.size() != 0) {
            // GeoPoint coordinates are integer micro-degrees. The sums are kept as long and the
            // mean is truncated before dividing by 1E6. Example: latitudes 36000000 and 36000001
            // average to 36000000, which is 36.0.
            long totalLat = 0L, totalLon = 0L;
            for (GeoPoint geoItem : geoLst) {
                totalLat += geoItem.mLat;
                totalLon += geoItem.mLon;
            }
            long avgLat = totalLat / geoLst.size();
            long avgLon = totalLon / geoLst.size();
            pointLat = (double) (avgLat) / 1E6;
            pointLon = (double) (avgLon) / 1E6;
        }


        // The area from MapUtil.getArea is divided by 666.66 and rounded half-up to two decimals.
        // Example: 2000 gives 3.00003, stored as 3.0.
        double value = new BigDecimal(MapUtil.getArea(shape) / 666.66).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
        String requestId = UUID.randomUUID().toString();
        String requestTime = Constant.SDF_REQUESTTIME_DB.format(new Date());
        for (CloudService item : cloudServices) {
            // Each service first gets a fresh local id. After a successful call the id is replaced
            // with the one the server returns.
            item.id = UUID.randomUUID().toString();
            item.requestId = requestId;
            item.bh = "";
            // Pads get a fixed picture size of 530 by 426. Other devices keep whatever the service
            // already held.
            if (PhoneUtil.isPad(mContext)) {
                item.picWidth = 530;
                item.picHeight = 426;
            }
            item.type = 2;// 1-点请求；2-范围请求
            item.isCoorTrans = 0;
            item.wkt = geo.toText();
            item.shape = shapeByte;
            item.mj = value;
            // The radius is sqrt(mj / π) of the rounded area, taken through a float parse of its
            // text. Example: mj 3.0 gives about 0.977.
            item.radius = (float) Math.sqrt(Float.parseFloat(value + "") / Math.PI);
            item.centerLat = 1.0 * pointLat;
            item.centerLon = 1.0 * pointLon;
            item.requestTime = requestTime;
            item.mod = CloudMod.Gallery.getValue();
            item.typeMark = 0;
        }
        gallery.setRequestId(requestId);
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(mContext);
        }
        mProgressDialog.setTitle("请稍后...");
        mProgressDialog.show();
        Observable.create(new ObservableOnSubscribe<List<CloudService>>() {

            @Override
            public void subscribe(ObservableEmitter<List<CloudService>> e) throws Exception {

                // The loop stops at the first failed request and emits an error. onNext fires only
                // when every request succeeded.
                boolean isSuccess = true;
                for (CloudService item : cloudServices) {

                    String serviceWkt = CloudUtil.changeNotArrayDateToJson(item);
                    // strCloudAreaCode, strLocationName and returnId receive the area code,
                    // location name and server id used just below.
                    m_bResult = mApp.getSurveyLogic().addNewCloudQuery(item.id, item.nodeId,
                            item.requestId, item.tag, item.typeMark, item.bh,
                            serviceWkt, item.centerLon, item.centerLat, CloudMod.valueOf(item.mod), strCloudAreaCode, strLocationName, returnId, strErr);
                    if (!m_bResult) {
                        e.onError(new Throwable("新增云查询请求失败：" + strErr));
                        isSuccess = false;
                        break;

                    } else {
                        PubDef.CountyInfo countyInfo = new PubDef.CountyInfo();

                        if (UserDbManager.getInstance(mContext).getCountyNameByCode(strCloudAreaCode.toString(), countyInfo, strErr)) {
                            item.regionName = countyInfo.name;
                        }
                        item.regionCode = strCloudAreaCode.toString();
                        item.locationName = strLocationName.toString();
                        // Any stored row under the local id is deleted before the id is swapped
                        // for the server's.
                        if (CloudDbManager.getInstance(mContext).isExistCloudId(item.id, strErr)) {
                            CloudDbManager.getInstance(mContext).delCloudServiceFromDb(item.id, strErr);
                        }
                        //把服务器获取到的id赋值给item
                        item.id = returnId.toString();
                    }
                }
                if (isSuccess) {
                    e.onNext(cloudServices);
                    e.onComplete();
                }
            }
        })
                .compose(RxJavaUtil.transformerToMain())
                .subscribe(new CloudSaveAction(this, gallery), new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // A message containing 云查询权限范围 gets a larger centred toast asking the user
                        // to stay within their jurisdiction. Any other error shows its own
                        // message.
                        mProgressDialog.dismiss();
                        if (throwable.getMessage().contains("云查询权限范围")) {
                            ToastUtil.showMsgInCenterLongLager(mContext, "请在您所在的辖区权限范围内操作", 17);
                        } else {
                            ToastUtil.showMsgLongTime(mContext, throwable.getMessage());
                        }
                        // A failed query still saves the gallery locally and closes the screen.
                        saveGalleryAndRefresh(gallery);
                    }
                });

    }

    /**
     * Inflates the layout on first use and attaches it full-size to the container. If it is
     * already attached, it is only made visible again.
     */
    @Override
    protected void addLayout() {
        if (!ViewUtil.checkViewAdded(mUiContainer, mPlotAreaLayout)) {
            if (mPlotAreaLayout == null) {
                initUI();
            }
            ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
            mUiContainer.addView(mPlotAreaLayout,lp);
        } else {
            mPlotAreaLayout.setVisibility(View.VISIBLE);
        }
    }

    private void initUI() {
        // Inflated without a parent; addLayout supplies MATCH_PARENT params when attaching it.
        mPlotAreaLayout = (ViewGroup) mInflater.inflate(R.layout.plot_area_layout, null);
        plotAreaBack = mPlotAreaLayout.findViewById(R.id.plot_area_back);
        plotAreaTip = mPlotAreaLayout.findViewById(R.id.plot_area_tip);
        plotAreaTipTv = mPlotAreaLayout.findViewById(R.id.plot_area_tip_tv);
        plotAreaTipCloseIv = mPlotAreaLayout.findViewById(R.id.plot_area_tip_close_iv);
        plotAreaIvLayer = mPlotAreaLayout.findViewById(R.id.plot_area_iv_layer);
        new_plot_point_center_iv=mPlotAreaLayout.findViewById(R.id.new_plot_point_center_iv);
        plotAreaOperate = mPlotAreaLayout.findViewById(R.id.plot_area_operate);
        plotAreaIvMultipolygon = mPlotAreaLayout.findViewById(R.id.plot_area_iv_multipolygon);
        plotAreaIvRevoke = mPlotAreaLayout.findViewById(R.id.plot_area_iv_revoke);
        plotAreaIvOk = mPlotAreaLayout.findViewById(R.id.plot_area_iv_ok);
        plotAreaIvClear = mPlotAreaLayout.findViewById(R.id.plot_area_iv_clear);
        plotAreaFinishBtn = mPlotAreaLayout.findViewById(R.id.plot_area_finish);
        if ("10007".equals(mApp.getRoleId())) {
            plotAreaFinishBtn.setText("勾绘完成");
        }
        plotAreaTipTv.setText("请点击地图绘制地块范围");

        plotAreaTip2 = mPlotAreaLayout.findViewById(R.id.plot_area_tip2);
        plotAreaTipTv2 = mPlotAreaLayout.findViewById(R.id.plot_area_tip_tv2);
        plotAreaTipCloseIv2 = mPlotAreaLayout.findViewById(R.id.plot_area_tip_iv2);
        iv_input_coord_group = mPlotAreaLayout.findViewById(R.id.iv_input_coord_group);
        iv_adjust = mPlotAreaLayout.findViewById(R.id.iv_adjust_point);
        ly_view_move = mPlotAreaLayout.findViewById(R.id.ly_view_move);
        iv_move_close = mPlotAreaLayout.findViewById(R.id.iv_move_close);
        iv_move_top = mPlotAreaLayout.findViewById(R.id.iv_move_top);
        iv_move_bottom = mPlotAreaLayout.findViewById(R.id.iv_move_bottom);
        iv_move_left = mPlotAreaLayout.findViewById(R.id.iv_move_left);
        iv_move_right = mPlotAreaLayout.findViewById(R.id.iv_move_right);

        iv_switch_point = mPlotAreaLayout.findViewById(R.id.new_plot_switch_point_iv);
        iv_auto_add_point_bydd = mPlotAreaLayout.findViewById(R.id.new_cloud_iv_auto_add_point);
        initClick();
    }

    /**
     * Wires every control. Most editing actions are refused while iv_adjust is selected. On
     * entering adjust mode the TapDetector's listener becomes a no-op, and iv_move_close puts back
     * the listener that adds vertices through clickMap.
     */
    private void initClick() {
        plotAreaBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backBtnClick();
            }
        });

        //图层切换
        plotAreaIvLayer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPopLayer(v);
            }
        });

        // plotAreaTip
        plotAreaTipCloseIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                plotAreaTip.setVisibility(View.GONE);
                isGoneTipView = true;
            }
        });

        // 撤回
        plotAreaIvRevoke.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(iv_adjust.isSelected()) {
                    ToastUtil.showMsgInCenterShort(mContext, "请先退出调整模式");
                    return;
                }
                revoke();
            }
        });
        // 清除
        plotAreaIvClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clear();
            }
        });

        // The check button saves only the outline in progress through addPlotAreaWKT, without the
        // saved parts.
        plotAreaIvOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(iv_adjust.isSelected()) {
                    ToastUtil.showMsgInCenterShort(mContext, "请先退出调整模式");
                    return;
                }
                addPlotAreaWKT();
            }
        });
        // 完成
        plotAreaFinishBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(iv_adjust.isSelected()) {
                    ToastUtil.showMsgInCenterShort(mContext, "请先退出调整模式");
                    return;
                }
                // Finish saves the outline together with every saved part through
                // finishAndSendCloud.
                finishAndSendCloud();
            }
        });

        // plotAreaTip2
        plotAreaTipCloseIv2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                plotAreaTip2.setVisibility(View.GONE);
                isGoneTipView2 = true;
            }
        });

        // Coordinate entry clears all drawing first, then opens CoordinateInputFragment. When the
        // user draws, the text is split into parts on ASCII or full-width semicolons.
        iv_input_coord_group.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(iv_adjust.isSelected()) {
                    ToastUtil.showMsgInCenterShort(mContext, "请先退出调整模式");
                    return;
                }
                clear();
                FragmentManager fragmentManager = ((FragmentActivity) mContext).getSupportFragmentManager();
                CoordinateInputFragment inputFragment = new CoordinateInputFragment();
                inputFragment.setContext(mContext);
                inputFragment.show(fragmentManager, "");
                inputFragment.setListener(new CoordinateInputFragment.DrawClickListener() {
                    @Override
                    public void onDrawClicked(String coords) {
                        String[] split = coords.split(";|；");

                        // Several parts: each is parsed, fed vertex by vertex through clickMap,
                        // zoomed to, and parked with savePolygon when valid. A clash with a saved
                        // part or a self-intersection stops all remaining parts. An invalid
                        // outline returns at once unless it is the last part, which stays as the
                        // outline in progress.
                        if (split.length > 1) {
                            loop:
                            for (int i = 0; i < split.length; i++) {
                                List<MapPos> posList = new ArrayList<>();
                                // A parse failure returns without dismissing the dialog. Parts
                                // parked before it stay.
                                if (!formatCoor(split[i], posList)) {
                                    return;
                                }
                                for (int j = 0; j < posList.size(); j++) {
                                    clickMap(posList.get(j));
                                    if(isCover || isIllegal) {
                                        break loop;
                                    }
                                }
                                if (m_pointList.size() > 0) {
                                    zoomToBound(m_pointList);
                                }
                                if(!checkIsPolygon()){
                                    if(i!=split.length-1){
                                        return;
                                    }
                                } else {
                                    savePolygon();
                                }
                            }
                        } else {
                            // One part. clear() emptied polygons just before, so only
                            // self-intersection can stop this loop.
                            List<MapPos> posList = new ArrayList<>();
                            if (!formatCoor(coords, posList)) {
                                return;
                            }
                            for (int i = 0; i < posList.size(); i++) {
                                clickMap(posList.get(i));
                                if (isIllegal){
                                    break;
                                }
                            }
                            if (m_pointList.size() > 0) {
                                zoomToBound(m_pointList);
                            }
                        }
                        // The dialog closes only when parsing succeeded. The flags are read again
                        // 500 ms later and shown as long centred toasts, in addition to clickMap's
                        // own toast.
                        inputFragment.dismiss();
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

        // Tapping the second tip opens coordinate entry through the same listener.
        plotAreaTip2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                iv_input_coord_group.callOnClick();
            }
        });

        // Switching to point mode discards all drawing and centres the map on the current fix or
        // the account's centre.
        iv_switch_point.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(iv_adjust.isSelected()) {
                    ToastUtil.showMsgInCenterShort(mContext, "请先退出调整模式");
                    return;
                }
                clear();
                setData(PlotAreaMgr.TYPE_POINT);
            }
        });
        // Enters adjust mode. When nothing is drawn, the gallery's stored shape is loaded first:
        // in GCJ-02 mode shapeG if present, otherwise shape or shape1 chosen by isShape1. Its
        // vertices are fed through clickMap. A multipolygon's parts are each parked with
        // savePolygon until one fails checkIsPolygon. Then the controls give way to the move
        // panel, point clicks select a vertex, and map taps stop adding points.
        iv_adjust.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!iv_adjust.isSelected()) {
                    if((polygons == null || polygons.size() == 0) && m_pointList.size() == 0) {
                        String shapeTem = null;
                        boolean isShape1Tm = false;
                        // isShape1Tm records that shapeG, which already holds GCJ-02 text, was
                        // loaded, so its points are not converted to GCJ-02 again below.
                        if (mApp.is_gcj02) {
                            if (!TextUtils.isEmpty(gallery.getShapeG())) {
                                shapeTem = gallery.getShapeG();
                                isShape1Tm = true;
                            } else {
                                if (!isShape1) {
                                    shapeTem = gallery.getShape();
                                } else {
                                    shapeTem = gallery.getShape1();
                                }
                            }
                        } else {
                            if (!isShape1) {
                                shapeTem = gallery.getShape();
                            } else {
                                shapeTem = gallery.getShape1();
                            }
                        }
                        if(TextUtils.isEmpty(shapeTem)) {
                            ToastUtil.showMsgInCenterLong(mContext,"勾绘地块后可进行调整！");
                            return;
                        }
                        // The stored WKT goes through WKB and is parsed back. A shape that cannot
                        // be parsed shows a toast and leaves adjust mode off.
                        byte[] shapeByte = GeometryUtil.getWkbFromWkt(shapeTem);
                        Geometry sTem = null;
                        // 解析shapeByte
                        WKBReader reader = new WKBReader();
                        try {
                            sTem = reader.read(shapeByte);
                        } catch (Exception e1) {
                            ToastUtil.showMsgInCenterLong(mContext,"加载多边形失败！"+e1.toString());
                            return;
                        }

                        String geoTem = sTem.getGeometryType();
                        if (geoTem.equalsIgnoreCase("Polygon")) {

                            ArrayList<GeoPoint> pts = MapUtil.getGeoPointList(sTem);

                            ArrayList<GeoPoint> geoList = null;
                            if (pts != null && pts.size() > 0) {
                                // WGS84 shapes are shifted into GCJ-02 when the map works in
                                // GCJ-02.
                                if (mApp.is_gcj02 && !isShape1Tm) {
                                    geoList = new ArrayList<>();
                                    for (GeoPoint geoPoint : pts) {
                                        geoList.add(GCJ02Util.gps84ToGcj02Geo(geoPoint));
                                    }
                                } else {
                                    geoList = pts;
                                }
                            }
                            if (geoList != null && geoList.size() > 0) {
                                // The last returned point is skipped. For a ring listed with its
                                // closing point, A, B, C, D, A feeds A, B, C, D.
                                for(int j=0;j<geoList.size()-1;j++) {
                                    clickMap(PubDef.GeoPointToMapPos84(geoList.get(j)));
                                }
                            }
                        } else if (geoTem.equalsIgnoreCase("MultiPolygon")) {
                            MultiPolygon ml = (MultiPolygon) sTem;
                            int pNumGeometries = ml.getNumGeometries();
                            for (int i = 0; i < pNumGeometries; i++) {
                                Geometry geometry = ml.getGeometryN(i);
                                ArrayList<GeoPoint> geoList = MapUtil.getGeoPointList(geometry);
                                if (geoList != null && geoList.size() > 0) {
                                    ArrayList<GeoPoint> pts = null;
                                    if (mApp.is_gcj02 && !isShape1Tm) {
                                        pts = new ArrayList<>();
                                        for (GeoPoint geoPoint : geoList) {
                                            pts.add(GCJ02Util.gps84ToGcj02Geo(geoPoint));
                                        }
                                    } else {
                                        pts = geoList;
                                    }

                                    for(int j=0;j<pts.size()-1;j++) {
                                        clickMap(PubDef.GeoPointToMapPos84(pts.get(j)));
                                    }
                                    // A part that fails the check stops the loading. Parts already
                                    // parked stay, and the failing one remains as the outline in
                                    // progress.
                                    if (!checkIsPolygon()) {
                                        break;
                                    }
                                    savePolygon();
                                }
                            }

                        }
                    }

                    iv_adjust.setSelected(true);
                    ly_view_move.setVisibility(View.VISIBLE);
                    iv_adjust.setVisibility(View.GONE);
                    plotAreaTip.setVisibility(View.GONE);
                    plotAreaTip2.setVisibility(View.GONE);
                    iv_input_coord_group.setVisibility(View.GONE);
                    plotAreaIvLayer.setVisibility(View.GONE);
                    // Replaces the point layer's listener. A click first gives the previous
                    // selection its ordinary style back. It then searches the outline in progress,
                    // and if nothing matches there the saved parts, for a position whose toString
                    // equals that of the clicked element's centre converted to longitude/latitude.
                    m_layerPoint.setVectorElementEventListener(new VectorElementEventListener() {
                        @Override
                        public boolean onVectorElementClicked(VectorElementClickInfo vectorElementClickInfo) {
                            VectorElement vectorElement = vectorElementClickInfo.getVectorElement();
                            com.garralin.mobile.geometry.Geometry geometry = vectorElement.getGeometry();
                            MapPos curPosOnMap = geometry.getCenterPos();
                            MapPos curPos = PubDef.getPos84FromPosOnMap(m_proj, curPosOnMap);
                            /**重新改背景*/
                            //首先检查该点是否已经是被选中过了，之前被选中过的点需要调整成初始背景样式
                            if(POINTIN == POINT_IN_POINTLIST) {
                                if (selectIndex != -1) {
                                    Point tem = null;
                                    // The last index gets lastPointStyle back and any other index
                                    // gets pointStyle, matching how each vertex is drawn when not
                                    // selected.
                                    if(m_points.size() > 0 && selectIndex == m_points.size()-1) {
                                        tem = new Point(PubDef.getPosOnMapFrom84(m_proj, selectMapPos),
                                                lastPointStyle);
                                    } else {
                                        tem = new Point(PubDef.getPosOnMapFrom84(m_proj, selectMapPos),
                                                pointStyle);
                                    }
                                    //先移除原来位置的选中点
                                    m_vdsPoint.remove(selectPoint);
                                    m_points.remove(selectIndex);
                                    //将之前的选中点改为普通点
                                    m_vdsPoint.add(tem);
                                    m_points.add(selectIndex, tem);
                                }
                            } else if (POINTIN == POINT_IN_POLYGONS){
                                if(polygons != null && polygons.size() > 0) {
                                    PolygonItem polygonItem = polygons.get(polygonKey);
                                    if (selectIndex != -1) {
                                        Point tem = null;
                                        if(polygonItem.getPoints().size() > 0 && selectIndex == polygonItem.getPoints().size()-1) {
                                            tem = new Point(PubDef.getPosOnMapFrom84(m_proj, selectMapPos),
                                                    lastPointStyle);
                                        } else {
                                            tem = new Point(PubDef.getPosOnMapFrom84(m_proj, selectMapPos),
                                                    pointStyle);
                                        }
                                        //先移除原来位置的选中点
                                        m_vdsPoint.remove(selectPoint);
                                        polygonItem.getPoints().remove(selectIndex);
                                        //将之前的选中点改为普通点
                                        m_vdsPoint.add(tem);
                                        polygonItem.getPoints().add(selectIndex, tem);
                                    }
                                }
                            }

                            // Reset before searching; the searches below set it again when a
                            // vertex matches.
                            POINTIN = DEFAULT;
                            //验证是否在当前绘制的图层中
                            for (int i = 0; i < m_pointList.size(); i++) {
                                MapPos posTem = m_pointList.get(i);
                                if (curPos.toString().equals(posTem.toString())) {
                                    POINTIN = POINT_IN_POINTLIST;
                                    selectIndex = i;
                                    selectMapPos = m_pointList.get(selectIndex);
                                    selectPoint = new Point(PubDef.getPosOnMapFrom84(m_proj, selectMapPos),
                                            selectPointStyle);
                                    m_vdsPoint.remove(m_points.get(selectIndex));
                                    m_points.remove(selectIndex);
                                    m_vdsPoint.add(selectPoint);
                                    m_points.add(selectIndex, selectPoint);
                                    break;
                                }
                            }

                            //验证是否在历史中
                            if (POINTIN != POINT_IN_POINTLIST || selectPoint == null) {
                                if (polygons != null && polygons.size() != 0) {
                                    for (String key : polygons.keySet()) {
                                        PolygonItem polygonItem = polygons.get(key);
                                        List<MapPos> posList = polygonItem.getPositions();
                                        for (int i = 0; i < posList.size(); i++) {
                                            MapPos posTem = posList.get(i);
                                            if (curPos.toString().equals(posTem.toString())) {
                                                POINTIN = POINT_IN_POLYGONS;
                                                polygonKey = key;
                                                selectIndex = i;
                                                selectMapPos = posList.get(selectIndex);
                                                selectPoint = new Point(PubDef.getPosOnMapFrom84(m_proj, selectMapPos),
                                                        selectPointStyle);
                                                m_vdsPoint.remove(polygonItem.getPoints().get(selectIndex));
                                                polygonItem.getPoints().remove(selectIndex);
                                                m_vdsPoint.add(selectPoint);
                                                polygonItem.getPoints().add(selectIndex, selectPoint);
                                                break;
                                            }
                                        }
                                    }
                                }
                            }
                            return super.onVectorElementClicked(vectorElementClickInfo);
                        }
                    });

                    // Map taps are ignored in adjust mode. iv_move_close installs the
                    // vertex-adding listener again.
                    mNewPolygonOverlay.setListener(new TapDetector.TapListener() {
                        @Override
                        public void onTap(MapPos point) {
                        }
                    });

                }
            }
        });

        //防止点击穿透

        ly_view_move.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        //关闭调整点按钮
        iv_move_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaving adjust mode restores the hidden controls, except tips the user closed.
                // The selected vertex gets its ordinary style back.
                iv_adjust.setSelected(false);
                ly_view_move.setVisibility(View.GONE);
                iv_adjust.setVisibility(View.VISIBLE);
                if (!isGoneTipView) {
                    plotAreaTip.setVisibility(View.VISIBLE);
                }
                if (!isGoneTipView2) {
                    plotAreaTip2.setVisibility(View.VISIBLE);
                }
                iv_input_coord_group.setVisibility(View.VISIBLE);
                plotAreaIvLayer.setVisibility(View.VISIBLE);

                boolean restored = false;
                if(POINTIN == POINT_IN_POINTLIST) {
                    if (selectIndex != -1) {
                        Point tem = null;
                        if(m_points.size() > 0 && selectIndex == m_points.size()-1) {
                            tem = new Point(PubDef.getPosOnMapFrom84(m_proj, selectMapPos),
                                    lastPointStyle);
                        } else {
                            tem = new Point(PubDef.getPosOnMapFrom84(m_proj, selectMapPos),
                                    pointStyle);
                        }
                        //先移除原来位置的选中点
                        m_vdsPoint.remove(selectPoint);
                        m_points.remove(selectIndex);
                        //将之前的选中点改为普通点
                        m_vdsPoint.add(tem);
                        m_points.add(selectIndex, tem);
                        restored = true;
                    }
                } else if(POINTIN == POINT_IN_POLYGONS){
                    if (selectIndex != -1) {
                        List<Point> polygonPoint = polygons.get(polygonKey).getPoints();
                        Point tem = null;
                        if(polygonPoint.size() > 0 && selectIndex == polygonPoint.size()-1) {
                            tem = new Point(PubDef.getPosOnMapFrom84(m_proj, selectMapPos),
                                    lastPointStyle);
                        } else {
                            tem = new Point(PubDef.getPosOnMapFrom84(m_proj, selectMapPos),
                                    pointStyle);
                        }
                        //先移除原来位置的选中点
                        m_vdsPoint.remove(selectPoint);
                        m_vdsPoint.add(tem);

                        polygonPoint.remove(selectIndex);
                        polygonPoint.add(selectIndex, tem);
                        restored = true;
                    }
                }
                // The selection fields are reset only when a selected vertex was restyled above.
                if (restored) {
                    selectIndex = -1;
                    selectMapPos = null;
                    selectPoint=null;

                    POINTIN = DEFAULT;
                }
                // The point layer's listener becomes a pass-through, and taps add vertices again
                // through clickMap, as set up in initLayer.
                m_layerPoint.setVectorElementEventListener(new VectorElementEventListener() {
                    @Override
                    public boolean onVectorElementClicked(VectorElementClickInfo vectorElementClickInfo) {
                        return super.onVectorElementClicked(vectorElementClickInfo);
                    }
                });

                mNewPolygonOverlay.setListener(new TapDetector.TapListener() {
                    @Override
                    public void onTap(MapPos point) {
                        iv_auto_add_point_bydd.setSelected(false);
                        clickMap(point);
                    }
                });
            }
        });

        //调整点
        iv_move_top.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // A press moves the vertex one step. Once the press has lasted over 500 ms, each
                // ACTION_MOVE event moves it another step, so holding while moving the finger
                // keeps repeating it.
                long downTime = event.getDownTime();

                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        movePoint(1);
                        if((event.getEventTime() - downTime) > 500){
                        }
                        if(!iv_move_top.isSelected()) {
                            iv_move_top.setSelected(true);
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        iv_move_top.setSelected(false);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        if((event.getEventTime() - downTime) > 500){
                            movePoint(1);
                        }
                        return true;
                    case MotionEvent.ACTION_CANCEL:
                        iv_move_top.setSelected(false);
                        break;
                }
                // Returning true consumes the gesture, so the map below does not receive these
                // touches.
                return true;
            }
        });

        iv_move_bottom.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // Same scheme as the up button, with direction 2.
                long downTime = event.getDownTime();

                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        movePoint(2);
                        if((event.getEventTime() - downTime) > 500){
                        }
                        if(!iv_move_bottom.isSelected()) {
                            iv_move_bottom.setSelected(true);
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        iv_move_bottom.setSelected(false);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        if((event.getEventTime() - downTime) > 500){
                            movePoint(2);
                        }
                        return true;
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
                // Same scheme as the up button, with direction 3.
                long downTime = event.getDownTime();

                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        movePoint(3);
                        if((event.getEventTime() - downTime) > 500){
                        }
                        if(!iv_move_left.isSelected()) {
                            iv_move_left.setSelected(true);
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        iv_move_left.setSelected(false);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        if((event.getEventTime() - downTime) > 500){
                            movePoint(3);
                        }
                        return true;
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
                // Same scheme as the up button, with direction 4.
                long downTime = event.getDownTime();

                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        movePoint(4);
                        if((event.getEventTime() - downTime) > 500){
                        }
                        if(!iv_move_right.isSelected()) {
                            iv_move_right.setSelected(true);
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        iv_move_right.setSelected(false);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        if((event.getEventTime() - downTime) > 500){
                            movePoint(4);
                        }
                        return true;
                    case MotionEvent.ACTION_CANCEL:
                        iv_move_right.setSelected(false);
                        break;
                }
                return true;
            }
        });

        //多边形图层
        plotAreaIvMultipolygon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(iv_adjust.isSelected()) {
                    ToastUtil.showMsgInCenterShort(mContext, "请先退出调整模式");
                    return;
                }
                // Parking parts applies only to polygon mode.
                if(mType != TYPE_POLYGON) {
                    return;
                }
                // With saved parts but no outline in progress, checkIsPolygon fails and only shows
                // the three-point message.
                if ((polygons != null && polygons.size() != 0)
                        || !CollectionUtil.isEmpty(m_pointList)){
                    if(!checkIsPolygon()){
                        return;
                    }
                    savePolygon();
                } else {
                    ToastUtil.showMsgInCenterShort(mContext, "请先勾绘地块");
                }
            }
        });

        //定位自动加点
        iv_auto_add_point_bydd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The first tap only arms the button. Each further tap while armed adds the
                // current fix through locateManage. The drawing tap listener disarms it.
                if(iv_auto_add_point_bydd.isSelected()) {
                    locateManage();
                } else {
                    iv_auto_add_point_bydd.setSelected(true);
                }
            }
        });
    }

    /**
     * Builds the shared styles used by every rendering method. Colours are given as packed ints to
     * Color. Label size and stroke go through dip2px, so they follow screen density.
     */
    private void initGeometryStyle() {
        PointStyleBuilder pointStyleBuilder = new PointStyleBuilder();
        pointStyleBuilder.setColor(new Color(-4380632));
        pointStyleBuilder.setSize(10);
        pointStyle = pointStyleBuilder.buildStyle();
        PointStyleBuilder selectPointStyleBuilder = new PointStyleBuilder();
        selectPointStyleBuilder.setBitmap(PubDef.resIdToGwBitmap(mContext, R.drawable.point_selected));
        selectPointStyleBuilder.setSize(30);
        selectPointStyle = selectPointStyleBuilder.buildStyle();
        PointStyleBuilder lastPointStyleBuilder = new PointStyleBuilder();
        lastPointStyleBuilder.setColor(new Color(-15009239));
        lastPointStyleBuilder.setSize(10);
        lastPointStyle = lastPointStyleBuilder.buildStyle();
        LineStyleBuilder lineStyleBuilder = new LineStyleBuilder();
        lineStyleBuilder.setWidth(2);
        lineStyleBuilder.setColor(new Color(-16776961));
        lineStyle = lineStyleBuilder.buildStyle();
        PolygonStyleBuilder polygonStyleBuilder = new PolygonStyleBuilder();
        polygonStyleBuilder.setColor(new Color(1711302348));
        polygonStyle = polygonStyleBuilder.buildStyle();
        TextStyleBuilder textStyleBuilder = new TextStyleBuilder();
        textStyleBuilder.setFontSize(DensityUtil.dip2px(mContext, 6));
        textStyleBuilder.setStrokeWidth(DensityUtil.dip2px(mContext, 0.1f));
        textStyleBuilder.setStrokeColor(new Color(-65536));
        textStyleBuilder.setColor(new Color(-65536));
        textStyleBuilder.setHideIfOverlapped(false);
        textStyle = textStyleBuilder.buildStyle();
    }

    /**
     * Creates the three KD-tree indexed sources and layers and adds them to the map. It installs
     * the delete listener on the polygon layer, creates empty working lists and a TapDetector, and
     * routes single map clicks to it. destroyLayout removes the layers created here.
     */
    private void initLayer() {
        m_vdsPoint = new LocalVectorDataSource(m_proj, LocalSpatialIndexType.LOCAL_SPATIAL_INDEX_TYPE_KDTREE);
        m_vdsLine = new LocalVectorDataSource(m_proj, LocalSpatialIndexType.LOCAL_SPATIAL_INDEX_TYPE_KDTREE);
        m_vdsPolygon = new LocalVectorDataSource(m_proj, LocalSpatialIndexType.LOCAL_SPATIAL_INDEX_TYPE_KDTREE);
        m_layerPoint = new VectorLayer(m_vdsPoint);
        m_layerLine = new VectorLayer(m_vdsLine);
        m_layerPolygon = new VectorLayer(m_vdsPolygon);
        ((MainActivity) mContext).getMapView().getLayers().add(m_layerLine);
        ((MainActivity) mContext).getMapView().getLayers().add(m_layerPolygon);
        ((MainActivity) mContext).getMapView().getLayers().add(m_layerPoint);
        m_layerPolygon.setVectorElementEventListener(new PolygonDeleteListener());
        m_pointList = new ArrayList<>();
        m_points = new ArrayList<>();
        m_lines = new ArrayList<>();
        m_texts = new ArrayList<>();
        mNewPolygonOverlay = new TapDetector();
        mNewPolygonOverlay.setClickEnabled(true);
        mNewPolygonOverlay.setListener(new TapDetector.TapListener() {
            @Override
            public void onTap(MapPos point) {
                // A drawing tap disarms automatic location adding before the vertex is added.
                iv_auto_add_point_bydd.setSelected(false);
                clickMap(point);
            }
        });
        ((MainActivity) mContext).getMapView().setMapEventListener(new MapEventListener() {
            @Override
            public void onMapClicked(MapClickInfo mapClickInfo) {
                // Single clicks are converted to longitude/latitude and offered to the
                // TapDetector. The default map click handling is skipped when it reports the tap
                // handled.
                if (mNewPolygonOverlay != null && mapClickInfo.getClickType() == ClickType.CLICK_TYPE_SINGLE) {
                    MapPos curPos = PubDef.getPos84FromPosOnMap(m_proj, mapClickInfo.getClickPos());
                    //点击已被勾绘处理
                    if (mNewPolygonOverlay.onTap(curPos)) {
                        return;
                    }
                }
                super.onMapClicked(mapClickInfo);
            }
        });
    }

    /**
     * Adds the current location as a vertex. It refreshes the location state from the latest
     * location and its time, passing 60000 and 200, and stops with a message on state 3 or 1. A
     * missing or zero fix is ignored. It converts to GCJ-02 when needed, skips a fix within gap
     * metres of the last vertex, and centres the map on the added fix.
     */
    private void locateManage() {
        if (myLocationOverlay == null) {
            myLocationOverlay = mApp.getMyLocationOverlay();
        }
        if (myLocationOverlay != null) {
            // 根据时间和精度对定位状态进行更新
            AtomicInteger locatestate = new AtomicInteger();
            LocationStateUpdater.updateLocationState(myLocationOverlay, Common.IS_LOCATE_BY_CELL,
                    mApp.getGaodeLocation(), 60000, mApp.getGaodedLocationTime(), 200, locatestate);

            if (locatestate.get() == 3) {
                ToastUtil.showMsg(mContext, "暂未定位到您的位置");
                return;
            }
            if (locatestate.get() == 1) {
                ToastUtil.showMsg(mContext, "未获取到最新位置，请在开阔处重新定位！");
                return;
            }

            GeoPoint curPoint= myLocationOverlay.getCurrentPoint();
            if(curPoint == null || curPoint.getLatitudeE6() == 0
                    || curPoint.getLongitudeE6() == 0){
                return;
            }
            if(mApp.is_gcj02){
                curPoint = GCJ02Util.gps84ToGcj02Geo(curPoint);
            }
            //点与点之间间隔5m
            if(m_pointList != null && m_pointList.size() != 0) {
                MapPos lastPos = m_pointList.get(m_pointList.size()-1);
                MapPos curPos = PubDef.GeoPointToMapPos84(curPoint);
                float meters = Spatialcalculate.toMetersMapPos(lastPos, curPos);
                // Example: with gap 5, a fix 4.8 m from the last vertex is ignored, while one 5.2
                // m away is added.
                if(meters <= gap){
                    return;
                }
            }
            clickMap(PubDef.GeoPointToMapPos84(curPoint));
            mMapView.setFocusPos(PubDef.getPosOnMapFromGeoPoint(m_proj, curPoint), 0.5f);
        }
    }

    /**
     * 按方向微调选中的勾绘点
     *
     * @param direction 1上 2下 3左 4右
     */
    private void movePoint(int direction) {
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
        // Directions 1 and 2 change y and directions 3 and 4 change x, by the step NewCloudMgr
        // returns for 0.1. The x step also takes the current y.
        if (direction == 1) {
            y = selectMapPos.getY() + NewCloudMgr.getMoveLat(0.1);
        } else if (direction == 2) {
            y = selectMapPos.getY() - NewCloudMgr.getMoveLat(0.1);
        } else if (direction == 3) {
            x = selectMapPos.getX() - NewCloudMgr.getMoveLng(selectMapPos.getY(), 0.1);
        } else if (direction == 4) {
            x = selectMapPos.getX() + NewCloudMgr.getMoveLng(selectMapPos.getY(), 0.1);
        }
        // Outline in progress: the new position is put in place and checked with
        // isNonIntersectingToEnd. On success every edge, label, the fill and the area label are
        // removed by reference and rebuilt from m_pointList, and the selected point is redrawn at
        // the new place. On failure the old position is put back.
        if (POINTIN == POINT_IN_POINTLIST) {
            MapPos newPos = new MapPos(x, y, z);
            m_pointList.remove(selectIndex);
            m_pointList.add(selectIndex, newPos);
            if (MissionUtil.isNonIntersectingToEnd(m_pointList)) {
                selectMapPos = newPos;
                if (m_polygon != null) {
                    m_vdsPolygon.remove(m_polygon);
                }
                if (m_text != null) {
                    m_vdsPolygon.remove(m_text);
                }
                if (m_lines != null && m_lines.size() > 0) {
                    for (Line curItem : m_lines) {
                        m_vdsLine.remove(curItem);
                    }
                }
                if (m_texts != null && m_texts.size() > 0) {
                    for (Text curItem : m_texts) {
                        m_vdsLine.remove(curItem);
                    }
                }
                m_vdsPoint.remove(selectPoint);
                m_points.remove(selectIndex);
                selectPoint = new Point(PubDef.getPosOnMapFrom84(m_proj, selectMapPos), selectPointStyle);
                m_vdsPoint.add(selectPoint);
                m_points.add(selectIndex, selectPoint);
                // Edges are rebuilt in the order clickMap keeps: consecutive pairs first, then the
                // closing edge last.
                if (m_pointList.size() >= 2) {
                    m_lines.clear();
                    m_texts.clear();
                    for (int i = 0; i < m_pointList.size() - 1; i++) {
                        VectorElement curLine = MapUtil.getLine(m_proj, m_pointList.get(i), m_pointList.get(i + 1), lineStyle);
                        Text curText = getText(m_pointList.get(i), m_pointList.get(i + 1));
                        if (((MainActivity) mContext).getMapType() == 3) {
                            curLine.attachTerrain(true);
                        } else {
                            curLine.attachTerrain(false);
                        }
                        ((ArrayList) m_lines).add(curLine);
                        m_texts.add(curText);
                        m_vdsLine.add(curLine);
                        m_vdsLine.add(curText);
                    }
                }
                if (m_pointList.size() >= 3) {
                    VectorElement curLine = MapUtil.getLine(m_proj, m_pointList.get(0), m_pointList.get(m_pointList.size() - 1), lineStyle);
                    Text curText = getText(m_pointList.get(0), m_pointList.get(m_pointList.size() - 1));
                    if (((MainActivity) mContext).getMapType() == 3) {
                        curLine.attachTerrain(true);
                    } else {
                        curLine.attachTerrain(false);
                    }
                    ((ArrayList) m_lines).add(curLine);
                    m_texts.add(curText);
                    m_vdsLine.add(curLine);
                    m_vdsLine.add(curText);
                }
                if (m_pointList.size() >= 3) {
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
                // selectMapPos still holds the old position here, because it is only updated on
                // success.
                m_pointList.remove(selectIndex);
                m_pointList.add(selectIndex, selectMapPos);
            }
        } else if (POINTIN == POINT_IN_POLYGONS) {
            MapPos newPos = new MapPos(x, y, z);
            PolygonItem polygonItem = polygons.get(polygonKey);
            if (polygonItem != null) {
                List<MapPos> posList = polygonItem.getPositions();
                posList.remove(selectIndex);
                posList.add(selectIndex, newPos);
                if (MissionUtil.isNonIntersectingToEnd(posList)) {
                    m_vdsPolygon.remove(polygonItem.getDeleteMarker());
                    m_vdsPolygon.remove(polygonItem.getPolygon());
                    m_vdsPolygon.remove(polygonItem.getLabelText());
                    for (Line curItem : polygonItem.getLines()) {
                        m_vdsLine.remove(curItem);
                    }
                    for (Text curItem : polygonItem.getTexts()) {
                        m_vdsLine.remove(curItem);
                    }
                    selectMapPos = newPos;
                    // xs and ys must follow positions, because clickMap's containment test reads
                    // them.
                    polygonItem.xs.set(selectIndex, newPos.getX());
                    polygonItem.ys.set(selectIndex, newPos.getY());
                    polygonItem.wktPolygon = getWktPolygonByPos(posList);
                    m_vdsPoint.remove(selectPoint);
                    polygonItem.getPoints().remove(selectIndex);
                    selectPoint = new Point(PubDef.getPosOnMapFrom84(m_proj, selectMapPos), selectPointStyle);
                    m_vdsPoint.add(selectPoint);
                    polygonItem.getPoints().add(selectIndex, selectPoint);
                    polygonItem.polygon = MapUtil.getPolygon(m_proj, polygonItem.getPositions(), polygonStyle);
                    polygonItem.labelText = getTextOverlay(polygonItem.getPositions());
                    m_vdsPolygon.add(polygonItem.getPolygon());
                    m_vdsPolygon.add(polygonItem.getLabelText());
                    m_vdsPolygon.add(polygonItem.getDeleteMarker());
                    addEdges(polygonItem);
                } else {
                    ThreadUtil.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtil.showMsg(mContext, "绘制的多边形不合法");
                        }
                    });
                    posList.remove(selectIndex);
                    posList.add(selectIndex, selectMapPos);
                }
            }
        }
    }

    /**
     * Callback for showDialog. Both callers save anyway in onOk and clear the drawing in
     * onReWrite.
     */
    public interface onCheckListener {
        void onOk();

        void onReWrite();
    }

    /**
     * Replaces the element at the last index of m_points with an ordinary-styled point at the
     * matching m_pointList position. It relies on both lists having the same length. clickMap
     * calls it before appending, so it restyles the previous newest vertex.
     */
    private void changeLastPointToNormal(){
        if(m_points == null || m_points.size()<=0){
            return;
        }
        if(m_pointList == null || m_pointList.size()<=0){
            return;
        }
        //注意两个集合索引对应
        int index = m_points.size()-1;
        //原来图层上的点
        Point curPoint = m_points.get(index);
        //本地点集合
        MapPos tem = m_pointList.get(index);
        //转换为普通点
        Point cur = new Point(PubDef.getPosOnMapFrom84(m_proj, tem), pointStyle);
        //去掉原来的点并删除
        m_vdsPoint.remove(curPoint);
        m_points.remove(index);
        //将普通点添加到图层
        m_vdsPoint.add(cur);
        m_points.add(index,cur);
    }

    /**
     * Reverse of changeLastPointToNormal: it gives the last index lastPointStyle. revoke calls it
     * after popping, and clickMap after rejecting a vertex, so the newest remaining vertex is
     * highlighted again.
     */
    private void changeNormalPointToLast(){
        if(m_points == null || m_points.size()<=0){
            return;
        }
        if(m_pointList == null || m_pointList.size()<=0){
            return;
        }
        //注意两个集合索引对应
        int index = m_points.size()-1;
        //原来图层上的点
        Point curPoint = m_points.get(index);
        //本地点集合
        MapPos tem = m_pointList.get(index);
        //转换为最新点号
        Point cur = new Point(PubDef.getPosOnMapFrom84(m_proj, tem), lastPointStyle);
        //去掉原来的点并删除
        m_vdsPoint.remove(curPoint);
        m_points.remove(index);
        //将最新点添加到图层
        m_vdsPoint.add(cur);
        m_points.add(index,cur);
    }

    /**
     * Builds an edge-length label at the midpoint of the segment's longitude/latitude. Distances
     * over 1000 m are shown in 千米 with two decimals, for example 1534.2 m gives "1.53千米". Shorter
     * ones are shown in 米, for example 86.456 gives "86.46米", and exactly 1000 gives "1000.00米".
     */
    private Text getText(MapPos startPos, MapPos endPos) {
        TextStyleBuilder textStyleBuilder = new TextStyleBuilder();
        textStyleBuilder.setFontSize(DensityUtil.dip2px(mContext, 4));
        textStyleBuilder.setStrokeWidth(DensityUtil.dip2px(mContext, 0.01f));
        textStyleBuilder.setStrokeColor(new Color(-14352640));
        textStyleBuilder.setColor(new Color(-14352640));
        textStyleBuilder.setHideIfOverlapped(false);
        textStyleBuilder.buildStyle();
        NumberFormat nf = new DecimalFormat("##0.00");
        float distance = com.garralin.cloudquery_leader.app.Spatialcalculate.toMetersComplete(PubDef.MapPos84ToGeoPoint(startPos),
                PubDef.MapPos84ToGeoPoint(endPos));
        String label;
        if (distance > 1000) {
            label = nf.format(distance / 1000) + "千米";
        } else {
            label = nf.format(distance) + "米";
        }
        return new Text(PubDef.getPosOnMapFrom84(m_proj,
                new MapPos((startPos.getX() + endPos.getX()) / 2, (startPos.getY() + endPos.getY()) / 2)),
                textStyleBuilder.buildStyle(), label);
    }

    /**
     * Same area label as addTextOverlay, but for any position list and without storing or adding
     * it. It is used for saved parts.
     */
    private Text getTextOverlay(List<MapPos> posList) {
        double totalX = 0;
        double totalY = 0;
        for (MapPos pos : posList) {
            totalX += pos.getX();
            totalY += pos.getY();
        }
        NumberFormat nf = new DecimalFormat("##0.0");
        String label;
        if (isLz) {
            label = nf.format(Spatialcalculate.toAreaMapPos(posList)) + "平方米";
        } else {
            label = nf.format(Spatialcalculate.toAreaMapPos(posList) / 666.66) + "亩";
        }
        return new Text(PubDef.getPosOnMapFrom84(m_proj, new MapPos(totalX / posList.size(), totalY / posList.size())), textStyle, label);
    }

    /**
     * Builds a JTS LineString from the positions with the first point repeated at the end.
     * clickMap passes two positions, giving A, B, A.
     */
    private LineString getWktLineByPos(List<MapPos> posList) {
        Coordinate[] oc = new Coordinate[posList.size() + 1];
        for (int i = 0; i < posList.size(); i++) {
            oc[i] = new Coordinate(posList.get(i).getX(), posList.get(i).getY());
        }
        oc[posList.size()] = oc[0];
        GeometryFactory gf = new GeometryFactory();
        return gf.createLineString(oc);
    }

    /**
     * 根据多边形各个点的坐标获取多边形
     *  @param posList 多边形各个点的坐标
     * @return 多边形
     */
    private com.vividsolutions.jts.geom.Polygon getWktPolygonByPos(List<MapPos> posList) {
        // Closes the ring by repeating the first coordinate. JTS needs at least four coordinates
        // for a ring, so fewer than three positions make createLinearRing throw.
        Coordinate[] oc = new Coordinate[posList.size() + 1];
        for (int i = 0; i < posList.size(); i++) {
            oc[i] = new Coordinate(posList.get(i).getX(), posList.get(i).getY());
        }
        oc[posList.size()] = oc[0];
        GeometryFactory gf = new GeometryFactory();
        LinearRing linear = gf.createLinearRing(oc);
        return gf.createPolygon(linear, null);
    }

    /**
     * Tears down the screen and its layers, puts the map back in its map state, and pops this page
     * through the base class. If a SnapDetailMgr is then on top of the stack, it zooms to that
     * page's gallery.
     */
    @Override
    public void backBtnClick() {
        destroyLayout();
        ((MainActivity) mContext).setLayoutVisibility(false, false, false, false, false, false, false, false, false, false);
        ((MainActivity) mContext).getMapMgr().setStateShow(MapMgr.STATE_MAP);
        super.backBtnClick();
        if (mUiMgr.getPages().size() != 0) {
            List<BaseLayout> list = mUiMgr.getPages();
            BaseLayout baseLayout = list.get(list.size() - 1);
            if (baseLayout instanceof SnapDetailMgr) {
                ((SnapDetailMgr) baseLayout).focusAndZoomToGallery();
            }
        }
    }

    @Override
    public void destroyLayout() {
        if (mPlotAreaLayout != null) {
            mUiContainer.removeView(mPlotAreaLayout);
            mPlotAreaLayout = null;
        }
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
        selectIndex = -1;
        selectPoint=null;
        selectMapPos=null;
        if (m_layerPoint != null) {
            ((MainActivity) mContext).getMapView().getLayers().remove(m_layerPoint);
            m_layerPoint = null;
            m_vdsPoint = null;  // 点图层矢量数据源
        }
        if (m_layerLine != null) {
            ((MainActivity) mContext).getMapView().getLayers().remove(m_layerLine);
            m_layerLine = null;
            m_vdsLine = null;  // 线图层矢量数据源
        }
        if (m_layerPolygon != null) {
            ((MainActivity) mContext).getMapView().getLayers().remove(m_layerPolygon);
            m_layerPolygon = null;
            m_vdsPolygon = null;  // 面图层矢量数据源
        }
        if (polygons != null) {
            polygons.clear();
        }
        isZd = false;
        isLz = false;
        iv_auto_add_point_bydd.setSelected(false);
    }

    @Override
    public void hiddenLayout() {
        if (mPlotAreaLayout != null) {
            mPlotAreaLayout.setVisibility(View.GONE);
        }
        iv_adjust.setSelected(false);
        POINTIN = DEFAULT;
        selectIndex = -1;
        selectPoint=null;
        selectMapPos=null;
        if (m_layerPoint != null) {
            ((MainActivity) mContext).getMapView().getLayers().remove(m_layerPoint);
        }
        if (m_layerLine != null) {
            ((MainActivity) mContext).getMapView().getLayers().remove(m_layerLine);
        }
        if (m_layerPolygon != null) {
            ((MainActivity) mContext).getMapView().getLayers().remove(m_layerPolygon);
        }
        mCenterPos = ((MainActivity)mContext).getMapView().getFocusPos();
        mZoomLevel = ((MainActivity)mContext).getMapView().getZoom();
    }

    @Override
    protected boolean isVisible() {
        return mPlotAreaLayout != null && mPlotAreaLayout.getVisibility() == View.VISIBLE;
    }

    /**
     * Entry for drawing into the gallery's shape field. It resets isShape1, forces polygon mode,
     * rebuilds styles and layers, and clears any adjust selection and closed-tip flags. initUI
     * must have run first.
     */
    public void setData(Gallery gallery) {
        isShape1 = false;
        this.gallery = gallery;
        mType = TYPE_POLYGON;
        plotAreaOperate.setVisibility(View.VISIBLE);
        new_plot_point_center_iv.setVisibility(View.GONE);
        initGeometryStyle();
        initLayer();
        iv_adjust.setVisibility(View.VISIBLE);
        iv_adjust.setSelected(false);
        POINTIN = DEFAULT;
        selectIndex = -1;
        selectPoint=null;
        selectMapPos=null;

        isGoneTipView = false;
        isGoneTipView2 = false;
    }

    /**
     * 以普通图纸显示时的设置
     *
     * @param gallery
     */
    public void setData(Gallery gallery, boolean isShape1) {
        // Same setup as setData(Gallery) but keeps the caller's isShape1. isLz and isZd keep
        // whatever the four-argument overload or destroyLayout last set.
        this.isShape1 = isShape1;
        this.gallery = gallery;
        mType = TYPE_POLYGON;
        plotAreaOperate.setVisibility(View.VISIBLE);
        initGeometryStyle();
        initLayer();
        new_plot_point_center_iv.setVisibility(View.GONE);
        iv_adjust.setVisibility(View.VISIBLE);
        iv_adjust.setSelected(false);
        POINTIN = DEFAULT;
        selectIndex = -1;
        selectPoint=null;
        selectMapPos=null;

        isGoneTipView = false;
        isGoneTipView2 = false;
    }

    /**
     * 绘制点或面 内部调用
     */
    private void setData(int type) {
        // Point mode hides the drawing controls, shows the centre marker and moves the map to the
        // current fix. With no usable fix it falls back to the account's centre when both of its
        // coordinates are positive; otherwise the map stays where it is. A fix older than 60000 ms
        // only adds a warning.
        mType = type;
        if (mType == TYPE_POINT) {
            plotAreaOperate.setVisibility(View.GONE);
            iv_adjust.setVisibility(View.GONE);
            new_plot_point_center_iv.setVisibility(View.VISIBLE);
            if (myLocationOverlay == null) {
                myLocationOverlay = mApp.getMyLocationOverlay();
            }
            GeoPoint curPoint= myLocationOverlay.getCurrentPoint();
            if(curPoint == null || curPoint.getLatitudeE6() == 0
                    || curPoint.getLongitudeE6() == 0){
                //根据经纬度显示
                if(mApp.getMyAccount() == null || !(mApp.getMyAccount().dCenterLon > 0)
                        || !(mApp.getMyAccount().dCenterLat > 0)){
                    return;
                }
                // Degrees are scaled by 1E6 and truncated to int to build the GeoPoint.
                curPoint = new GeoPoint((int) (mApp.getMyAccount().dCenterLat * 1E6),
                        (int) (mApp.getMyAccount().dCenterLon * 1E6));
            } else {
                if (System.currentTimeMillis() - myLocationOverlay.getLastFixTime() > 60000L) {
                    //当前位置点未更新
                    ToastUtil.showMsg(mContext, "未获取到最新位置，请在开阔处重新定位！");
                }
            }
            ((MainActivity) mContext).getMapView().setFocusPos(PubDef.getPosOnMapFromGeoPoint(m_proj, curPoint), 0.5f);
        }
    }

    /**
     * The only overload that sets isLz and isZd before delegating to the two-argument setup.
     */
    public void setData(Gallery gallery, boolean isShape1, boolean isLz, boolean isZd) {
        this.isLz = isLz;
        this.isZd = isZd;
        setData(gallery, isShape1);
    }

    /**
     * 缩放地图到点集范围
     *
     * @param posList
     */
    private void zoomToBound(List<MapPos> posList) {
        // Fits the bounds of the positions into the screen area between the status bar and 90 dp
        // above the bottom edge, without animation.
        ArrayList<GeoPoint> geoList = new ArrayList<GeoPoint>();
        for (int i = 0; i < posList.size(); i++) {
            geoList.add(PubDef.MapPos84ToGeoPoint(posList.get(i)));
        }
        MapBounds mapBounds = MapUtil.getMapBounds(m_proj, geoList);

        ScreenPos topLeft = new ScreenPos(0, DensityUtil.getStatusBarHeight(mContext));
        ScreenPos bottomRight = new ScreenPos(DensityUtil.getScreenWidth(mContext), DensityUtil.getScreenHeight(mContext) - DensityUtil.dip2px(mContext, 90));

        ScreenBounds bounds = new ScreenBounds(topLeft, bottomRight);
        mMapView.moveToFitBounds(mapBounds, bounds, false, 0f);
    }

    /**
     * Parses one part of typed coordinates into posList. Every unsigned decimal number in the text
     * is taken in order as longitude, latitude pairs; signs and separators are ignored. It rejects
     * an empty or odd count, drops a trailing pair equal to the first, requires longitude 70–140
     * and latitude 0–60, converts to GCJ-02 when needed, and rejects a self-intersecting outline.
     * Example: "100 30,101 30,101 31,100 30" gives three positions.
     */
    private boolean formatCoor(String input_coord, List<MapPos> posList) {
        List<Double> coords = new ArrayList<>();
        Pattern pattern = Pattern.compile("\\d+(\\.\\d+)?");
        Matcher matcher = pattern.matcher(input_coord);
        while (matcher.find()) {
            coords.add(Double.parseDouble(matcher.group(0)));
        }

        if (coords.size() == 0 || coords.size() % 2 == 1) {
            ToastUtil.showMsgInCenterShort(mContext, "请输入正确的坐标");
            return false;
        }
        // More than three numbers means at least two pairs, so a lone pair is never dropped.
        if (coords.size() > 3 && coords.get(0).equals(coords.get(coords.size() - 2))
                && coords.get(1).equals(coords.get(coords.size() - 1))) {
            coords.remove(coords.size() - 1);
            coords.remove(coords.size() - 1);
        }
        // i advances twice per pass. The even count checked above keeps the second read in range.
        for (int i = 0; i < coords.size(); ) {
            if (coords.get(i) < 70 || coords.get(i) > 140) {
                ToastUtil.showMsgInCenterShort(mContext, "请输入正确范围的坐标");
                return false;
            }
            i++;
            if (coords.get(i) < 0 || coords.get(i) > 60) {
                ToastUtil.showMsgInCenterShort(mContext, "请输入正确范围的坐标");
                return false;
            }
            i++;
            MapPos tem = new MapPos(coords.get(i - 2), coords.get(i - 1));
            if (mApp.is_gcj02) {
                posList.add(GCJ02Util.gps84ToGcj02(tem));
            } else {
                posList.add(tem);
            }
        }
        if (!MissionUtil.isNonIntersectingToEnd(posList)) {
            ToastUtil.showMsgInCenterShort(mContext, "请输入正确的坐标");
            return false;
        }

        return true;
    }

    /**
     * Shows the layer switcher as a focusable drop-down placed 136 dp left of the anchor. The
     * background drawable together with outside-touchable lets a tap outside dismiss it.
     */
    private void showPopLayer(final View v) {
        LayoutInflater inflater = LayoutInflater.from(mContext);
        final View popViiew = inflater.inflate(R.layout.layersswitch_layout, null);
        final PopupWindow popupWindow = new PopupWindow(popViiew,
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        this.initLayerSwitch(popupWindow, popViiew);
        popupWindow.setTouchable(true);

        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setOutsideTouchable(true);
        popupWindow.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // 这里如果返回true的话，touch事件将被拦截
                // 拦截后 PopupWindow的onTouchEvent不被调用，这样点击外部区域无法dismiss
                return false;
            }
        });
        // 设置popWindow的显示和消失动画
        popupWindow.setAnimationStyle(R.style.AnimationAlpha);
        // 设置好参数之后再show
        popupWindow.showAsDropDown(v, DensityUtil.dip2px(mContext, -136), 0);
    }

    /**
     * Marks the current base map in the switcher from MainActivity.getMapType and wires each
     * entry. Picking a map other than the selected one clears all drawing first. Moving between
     * the Google entries and the others, in either direction, also asks any stacked daily-task or
     * snap detail page to refresh its layers.
     */
    private void initLayerSwitch(final PopupWindow popupWindow,
                                 View v) {
        final RelativeLayout vector = v
                .findViewById(R.id.layerSwitch_vector);
        final RelativeLayout image = v
                .findViewById(R.id.layerSwitch_image);
        final RelativeLayout offlineImage = v
                .findViewById(R.id.layerSwitch_offline_image);
        final RelativeLayout google = v
                .findViewById(R.id.layerSwitch_google);
        final RelativeLayout google_street = v
                .findViewById(R.id.layerSwitch_google_street);
        ImageView allShow = (ImageView) v.findViewById(R.id.user_showwp_switch);
        // Types 2, 1, 4, 6 and 7 select the five entries. Any other type leaves none selected, so
        // every entry then counts as a change.
        if (((MainActivity) mContext).getMapType() == 2) {
            vector.setSelected(true);
            image.setSelected(false);
            offlineImage.setSelected(false);
            google.setSelected(false);
            google_street.setSelected(false);
        } else if (((MainActivity) mContext).getMapType() == 1) {
            vector.setSelected(false);
            image.setSelected(true);
            offlineImage.setSelected(false);
            google.setSelected(false);
            google_street.setSelected(false);
        } else if (((MainActivity) mContext).getMapType() == 4) {
            vector.setSelected(false);
            image.setSelected(false);
            offlineImage.setSelected(true);
            google.setSelected(false);
            google_street.setSelected(false);
        } else if (((MainActivity) mContext).getMapType() == 6) {
            vector.setSelected(false);
            image.setSelected(false);
            offlineImage.setSelected(false);
            google.setSelected(true);
            google_street.setSelected(false);
        } else if (((MainActivity) mContext).getMapType() == 7) {
            vector.setSelected(false);
            image.setSelected(false);
            offlineImage.setSelected(false);
            google.setSelected(false);
            google_street.setSelected(true);
        }

        vector.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Reselecting the current map keeps the drawing.
                if (!vector.isSelected()) {
                    clear();
                }
                boolean needRefresh = false;
                if (google.isSelected() || google_street.isSelected()) {
                    needRefresh = true;
                }
                vector.setSelected(true);
                image.setSelected(false);
                offlineImage.setSelected(false);
                google.setSelected(false);
                google_street.setSelected(false);
                ((MainActivity) mContext).switchToVecMap();
                popupWindow.dismiss();

                if (needRefresh) {
                    // 刷新TaskGallery
                    if (mUiMgr.getDailyTaskPrjTbDetail().isLayoutInStack()) {
                        mUiMgr.getDailyTaskPrjTbDetail().refreshLayerDatas(false);
                    }

                    // 刷新SnapDetail
                    if (mUiMgr.getSnapDetailMgr().isLayoutInStack()) {
                        mUiMgr.getSnapDetailMgr().refreshLayerDatas(false);
                    }
                }

            }
        });

        image.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!image.isSelected()) {
                    clear();
                }
                boolean needRefresh = false;
                if (google.isSelected() || google_street.isSelected()) {
                    needRefresh = true;
                }
                vector.setSelected(false);
                image.setSelected(true);
                offlineImage.setSelected(false);
                google.setSelected(false);
                google_street.setSelected(false);
                // 网络影像图片切换
                ((MainActivity) mContext).showOnlineMap();
                popupWindow.dismiss();
                if (needRefresh) {
                    // 刷新TaskGallery
                    if (mUiMgr.getDailyTaskPrjTbDetail().isLayoutInStack()) {
                        mUiMgr.getDailyTaskPrjTbDetail().refreshLayerDatas(false);
                    }

                    // 刷新SnapDetail
                    if (mUiMgr.getSnapDetailMgr().isLayoutInStack()) {
                        mUiMgr.getSnapDetailMgr().refreshLayerDatas(false);
                    }
                }
            }
        });

        offlineImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!offlineImage.isSelected()) {
                    clear();
                }
                boolean needRefresh = false;
                if (google.isSelected() || google_street.isSelected()) {
                    needRefresh = true;
                }
                vector.setSelected(false);
                image.setSelected(false);
                offlineImage.setSelected(true);
                google.setSelected(false);
                google_street.setSelected(false);
                ((MainActivity) mContext).switchToOfflineTdtMap();
                popupWindow.dismiss();
                if (needRefresh) {
                    // 刷新TaskGallery
                    if (mUiMgr.getDailyTaskPrjTbDetail().isLayoutInStack()) {
                        mUiMgr.getDailyTaskPrjTbDetail().refreshLayerDatas(false);
                    }

                    // 刷新SnapDetail
                    if (mUiMgr.getSnapDetailMgr().isLayoutInStack()) {
                        mUiMgr.getSnapDetailMgr().refreshLayerDatas(false);
                    }
                }
            }
        });

        google.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!google.isSelected()) {
                    clear();
                }
                boolean needRefresh = false;
                if (!google.isSelected() && !google_street.isSelected()) {
                    needRefresh = true;
                }
                vector.setSelected(false);
                image.setSelected(false);
                offlineImage.setSelected(false);
                google.setSelected(true);
                google_street.setSelected(false);
                ((MainActivity) mContext).showGoogleMapImage();
                popupWindow.dismiss();
                if (needRefresh) {
                    // 刷新TaskGallery
                    if (mUiMgr.getDailyTaskPrjTbDetail().isLayoutInStack()) {
                        mUiMgr.getDailyTaskPrjTbDetail().refreshLayerDatas(false);
                    }

                    // 刷新SnapDetail
                    if (mUiMgr.getSnapDetailMgr().isLayoutInStack()) {
                        mUiMgr.getSnapDetailMgr().refreshLayerDatas(false);
                    }
                }
            }
        });
        google_street.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!google_street.isSelected()) {
                    clear();
                }
                boolean needRefresh = false;
                if (!google.isSelected() && !google_street.isSelected()) {
                    needRefresh = true;
                }
                vector.setSelected(false);
                image.setSelected(false);
                offlineImage.setSelected(false);
                google.setSelected(false);
                google_street.setSelected(true);
                ((MainActivity) mContext).showGoogleMapStreet();
                popupWindow.dismiss();
                if (needRefresh) {
                    // 刷新TaskGallery
                    if (mUiMgr.getDailyTaskPrjTbDetail().isLayoutInStack()) {
                        mUiMgr.getDailyTaskPrjTbDetail().refreshLayerDatas(false);
                    }

                    // 刷新SnapDetail
                    if (mUiMgr.getSnapDetailMgr().isLayoutInStack()) {
                        mUiMgr.getSnapDetailMgr().refreshLayerDatas(false);
                    }
                }
            }
        });
    }

    /**
     * Shows the page through the base class, attaches the layout, and sets MainActivity's visible
     * areas and scale-bar padding. Layers come from setData, not from here.
     */
    @Override
    public void showLayout() {
        super.showLayout();
        addLayout();
        ((MainActivity) mContext).setLayoutVisibility(false, false, false, false, false, false, true, false, false, false);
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
        if (mCenterPos != null) {
            ((MainActivity) mContext).getMapView().setFocusPos(mCenterPos, 0);
            ((MainActivity) mContext).getMapView().setZoom(mZoomLevel, 0);
        }
        ((MainActivity) mContext).hideSobotButton();
        ((MainActivity) mContext).getMapView().getOptions().setScaleBarPadding(new ScreenPos(DensityUtil.dip2px(mContext, 10), DensityUtil.dip2px(mContext, 60)));
    }

    /**
     * One parked outline together with the map elements that draw it. positions is the source the
     * others follow: xs, ys and wktPolygon are derived for intersection tests, and the element
     * fields are replaced whenever the part is redrawn.
     */
    class PolygonItem {
        private String polygonId;
        private List<Double> xs = new ArrayList<>();
        private List<Double> ys = new ArrayList<>();
        private List<MapPos> positions;
        private Marker deleteMarker;
        private Polygon polygon;
        private List<Line> lines;
        private List<Text> texts;
        private List<Point> points;
        private Text labelText;
        private com.vividsolutions.jts.geom.Polygon wktPolygon;
        public PolygonItem(String polygonId, Polygon polygon, List<Line> lines, List<Text> texts, List<Point> points, Text labelText, List<MapPos> mapPoss, Marker deleteMarker) {
            this.polygonId = polygonId;
            this.polygon = polygon;
            this.lines = lines;
            this.texts = texts;
            this.points = points;
            this.labelText = labelText;
            this.positions = mapPoss;
            this.deleteMarker = deleteMarker;
            // xs, ys and wktPolygon are computed here from the given positions; movePoint updates
            // them when it moves a vertex. The positions list itself is kept by reference, not
            // copied.
            for(MapPos pos : mapPoss) {
                xs.add(pos.getX());
                ys.add(pos.getY());
            }
            this.wktPolygon = getWktPolygonByPos(mapPoss);
        }

        public Text getLabelText() {
            return labelText;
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
     * Deletes a saved part when its delete marker is clicked, finding it through the marker's ID
     * metadata. Clicks are ignored while a vertex is selected in adjust mode. It returns true only
     * when a part was removed.
     */
    private class PolygonDeleteListener extends VectorElementEventListener {
        @Override
        public boolean onVectorElementClicked(VectorElementClickInfo clickInfo) {

            if(POINTIN != DEFAULT) {
                return false;
            }
            Variant id = clickInfo.getVectorElement().getMetaDataElement("ID");
            String polygonId = id.getString();
            if(polygons != null) {
                //获取该多边形重要属性
                PolygonItem polygonItem = polygons.get(polygonId);
                if(polygonItem != null) {
                    m_vdsPolygon.remove(polygonItem.getDeleteMarker());
                    m_vdsPolygon.remove(polygonItem.getPolygon());
                    m_vdsPolygon.remove(polygonItem.getLabelText());
                    List<Line> lines = polygonItem.getLines();
                    List<Text> texts = polygonItem.getTexts();
                    for (Line curItem : lines) {
                        m_vdsLine.remove(curItem);
                    }
                    for(Text curItem : texts) {
                        m_vdsLine.remove(curItem);
                    }
                    List<Point> points = polygonItem.getPoints();
                    for(Point curItem : points){
                        m_vdsPoint.remove(curItem);
                    }
                    // The part's elements leave all three sources before its entry is dropped, so
                    // nothing of it stays drawn or can be selected.
                    polygons.remove(polygonId);
                    return true;
                } else {
                    return false;
                }
            }
            return false;
        }
    }

}
