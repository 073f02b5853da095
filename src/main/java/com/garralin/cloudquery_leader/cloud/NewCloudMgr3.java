/*
 * Runs the map cloud-query screen: the user draws polygons by tapping or typing coordinates,
 * centres a point or uses the current location, or taps several positions in multiple mode, and
 * the shape becomes WKT/WKB sent as one request per cloud service. The polygon being drawn lives
 * in m_pointList (lon/lat) with the parallel rendered lists m_points, m_lines and
 * m_texts_distance; finished ones sit in the polygons map as PolygonHolder entries, and redraws
 * clear and refill the point, line and polygon sources from these. setData picks the mode and
 * builds layers, so it must follow addLayout, which creates the views. Requests run on worker
 * threads and report back on the UI thread, and multiple mode chains positions through mHandler1.
 */
package com.garralin.cloudquery_leader.cloud;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.garralin.cloudquery_gansu.R;
import com.garralin.cloudquery_leader.BaseLayout;
import com.garralin.cloudquery_leader.MgrRegistry;
import com.garralin.cloudquery_leader.MainActivity;
import com.garralin.cloudquery_leader.app.PubDef;
import com.garralin.cloudquery_leader.cloud.adapter.CloudTagAdapter;
import com.garralin.cloudquery_leader.cloud.bean.CloudService;
import com.garralin.cloudquery_leader.cloud.bean.CloudTag;
import com.garralin.cloudquery_leader.cloud.util.MultiPolygonCheackUtil;
import com.garralin.cloudquery_leader.nicevideoplayer.NiceVideoPlayer;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.MapUtil;
import com.garralin.cloudquery_leader.util.StringUtil;
import com.garralin.cloudquery_leader.util.ThreadUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.mobile.core.MapPos;
import com.garralin.mobile.core.MapPosVector;
import com.garralin.mobile.core.ScreenPos;
import com.garralin.mobile.core.ScreenPosVector;
import com.garralin.mobile.datasources.BitmapOverlayRasterTileDataSource;
import com.garralin.mobile.datasources.LocalVectorDataSource;
import com.garralin.mobile.layers.RasterTileLayer;
import com.garralin.mobile.layers.TileSubstitutionPolicy;
import com.garralin.mobile.layers.VectorLayer;
import com.garralin.mobile.projections.Projection;
import com.garralin.mobile.styles.LineStyle;
import com.garralin.mobile.styles.MarkerStyle;
import com.garralin.mobile.styles.MarkerStyleBuilder;
import com.garralin.mobile.styles.PointStyle;
import com.garralin.mobile.styles.PolygonStyle;
import com.garralin.mobile.styles.TextStyle;
import com.garralin.mobile.ui.MapView;
import com.garralin.mobile.utils.BitmapUtils;
import com.garralin.mobile.vectorelements.Line;
import com.garralin.mobile.vectorelements.Marker;
import com.garralin.mobile.vectorelements.Point;
import com.garralin.mobile.vectorelements.Polygon;
import com.garralin.mobile.vectorelements.Text;
import com.vividsolutions.jts.geom.LineString;

import garralin.tdtlibrary.util.GeoPoint;
import garralin.tdtlibrary.util.Spatialcalculate;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import app.location2.LocationOverlay;
import app.location2.LocationStateUpdater;
import app.base64.MissionUtil;
import com.garralin.cloudquery_leader.cloud.db.CloudDbManager;
import com.garralin.cloudquery_leader.entity.WktBean;
import com.garralin.cloudquery_leader.util.DensityUtil;
import com.garralin.cloudquery_leader.util.GCJ02Util;
import com.garralin.cloudquery_leader.util.GeometryUtil;
import com.garralin.mobile.datasources.LocalSpatialIndexType;
import com.garralin.mobile.graphics.Color;
import com.garralin.mobile.styles.TextStyleBuilder;
import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.GeometryFactory;
import com.vividsolutions.jts.io.WKBReader;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import android.view.MotionEvent;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import com.garralin.cloudquery_leader.util.ConnectUtil;
import com.garralin.cloudquery_leader.view.CoordinateInputFragment;
import com.garralin.mobile.layers.VectorElementEventListener;
import com.garralin.mobile.ui.VectorElementClickInfo;
import com.garralin.mobile.vectorelements.VectorElement;
import java.util.Iterator;
import map.tools.TapDetector;
import androidx.recyclerview.widget.LinearLayoutManager;
import com.garralin.cloudquery_leader.cloud.util.CloudUtil;
import com.garralin.cloudquery_leader.util.ProgressDilogUtil;
import com.garralin.cloudquery_leader.util.SharedPrefrencesUtil;
import com.garralin.mobile.styles.LineStyleBuilder;
import com.garralin.mobile.styles.PointStyleBuilder;
import com.garralin.mobile.styles.PolygonStyleBuilder;
import com.garralin.mobile.ui.ClickType;
import com.garralin.mobile.ui.MapClickInfo;
import com.garralin.mobile.ui.MapEventListener;
import java.util.Collections;
import java.util.Comparator;
import android.content.Intent;
import com.garralin.cloudquery_leader.app.Common;
import com.garralin.cloudquery_leader.app.GeoBound;
import com.garralin.cloudquery_leader.app.UserDbManager;
import com.garralin.cloudquery_leader.cloud.bean.CloudMod;
import com.garralin.cloudquery_leader.cloud.bean.Constant;
import com.garralin.cloudquery_leader.mgr.MapMgr;
import com.garralin.cloudquery_leader.util.ActivityUtil;
import com.garralin.cloudquery_leader.util.LogUtils;
import com.garralin.cloudquery_leader.util.PhoneUtil;
import com.vividsolutions.jts.io.ParseException;
import com.vividsolutions.jts.io.WKBWriter;
import com.vividsolutions.jts.io.WKTReader;
import app.dialog.SuccessDialog;
import io.reactivex.Observable;
import java.util.Date;
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import android.app.Dialog;
import com.garralin.cloudquery_leader.view.TwoButtonDialog;
import app.dialog.ConfirmDialog;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.functions.Consumer;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import android.text.TextUtils;
import com.garralin.mobile.core.Variant;
import java.util.Hashtable;
import android.app.Activity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.PopupWindow.OnDismissListener;
import app.recycler.ItemViewHolder;
import com.garralin.cloudquery_leader.util.LayerSwithUtil;
import java.util.TimerTask;
import android.text.Editable;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.garralin.cloudquery_leader.nicevideoplayer.TxVideoPlayerController;
import com.garralin.cloudquery_leader.util.EditAfterTextChangedListenter;
import com.garralin.mobile.core.MapBounds;
import com.garralin.mobile.core.ScreenBounds;
import java.util.Timer;
import com.garralin.cloudquery_leader.util.ViewUtil;

public class NewCloudMgr3 extends BaseLayout {

    /**
     * Message code that sendRequestMessage puts on each queued message and mHandler1 checks before
     * starting the request for the next position.
     */
    private static final int REQUEST_MULTIPLE_CLOUD_NEW = 3;

    /**
     * Values stored in mFromTag by setData; backBtnClick uses them to choose how the main screen
     * is restored when this one closes.
     */
    public static final int FROM_MAP = 1;
    public static final int FROM_LIST = 2;

    private ViewGroup mNewCloudLayout;          //创建界面
    /**
     * Holds the vertex markers of the polygon being drawn and of every saved polygon; most redraws
     * clear it and re-add from m_points and the holders, so an element added only here is lost on
     * the next redraw.
     */
    public LocalVectorDataSource m_vdsPoint = null;       //创建点要素数据源
    public LocalVectorDataSource m_vdsLine = null;       //线要素要素数据源
    /**
     * Holds the fill and area label of the polygon being drawn plus, for saved polygons, their
     * fill, area label and delete marker; getNetPolygons replaces it with a new source holding
     * nearby project outlines.
     */
    private LocalVectorDataSource m_vdsPolygon = null; //创建面要素数据源
    private MapView mMapView;
    private Projection m_proj;

    public VectorLayer m_layerPoint = null;
    public VectorLayer m_layerLine = null;       //线要素图层
    public VectorLayer m_layerPolygon = null;

    private ProgressDialog mProgressDialog;
    private ProgressDialog mProgressSatelliteDialog;//加载影像时进度条
    /**
     * The outline WKT passed to setData(String, int), kept so the outline can be loaded as drawing
     * vertices.
     */
    private String mShapeWkt = null;

    /**
     * True only on the locate-now path; the send methods then take the query centre from the
     * location overlay instead of the map focus under the centre marker.
     */
    private boolean mIsSendLocatePoint = false;

    /**
     * Receives single map clicks as lon/lat taps; its listener is swapped to a no-op while adjust
     * mode is on. It is set to null by the result button and destroyLayout, after which map clicks
     * go to the default handler.
     */
    private TapDetector mNewPolygonOverlay = null;

    /**
     * Key in polygons of the saved polygon whose vertex is selected; it only means something while
     * POINTIN equals POINT_IN_POLYGONS.
     */
    private String polygonKey;
    /**
     * Saved polygons keyed by a random UUID that savePolygon also stores as "ID" metadata on the
     * delete marker, so PolygonClickListener can find the holder; stays null until the first save.
     */
    private Map<String, PolygonHolder> polygons;
    /**
     * Vertices of the polygon being drawn, in lon/lat. Index i here matches index i in m_points,
     * so every insert or remove must be made in both lists.
     */
    private ArrayList<MapPos> m_pointList = null;  //顶点坐标列表
    private LineStyle lineStyle; //线样式
    private PointStyle pointStyle;//点样式
    private PointStyle selectPointStyle;//选中点样式
    private PolygonStyle polygonStyle;
    private TextStyle textStyle;
    private TextStyle textStyle1;
    private PointStyle lastPointStyle;

    /**
     * Edges of the polygon being drawn. Once there are three or more vertices the last entry is
     * the closing edge back to vertex 0, which clickMap drops before appending the new edge and a
     * new closing edge.
     */
    private ArrayList<Line> m_lines = null;//多边形的边
    /**
     * One length label per entry of m_lines, in the same order, so both lists are trimmed and
     * rebuilt together.
     */
    private ArrayList<Text> m_texts_distance = null;
    private ArrayList<Point> m_points = null;//顶点要素的数组

    /**
     * Fill and area label of the polygon being drawn; movePoint removes them from m_vdsPolygon by
     * reference before redrawing, so they must be the objects actually in the source.
     */
    private Polygon m_polygon = null;            //面要素
    private Text m_text = null;                    //要素文字

    private ImageView pointView;
    private ImageView iv_adjust;

    /**
     * Index of the vertex chosen in adjust mode, or -1 for none; it indexes m_pointList/m_points
     * or the holder's positions/points depending on POINTIN.
     */
    private int selectIndex = -1;
    private Point selectPoint;

    /**
     * Set by clickMap when a tap overlaps a saved polygon; the coordinate-input callback reads it
     * to stop feeding vertices and to show a delayed toast.
     */
    private boolean isCover;      //存在覆盖
    private boolean isIllegal;    //是否是不合法多边形

    /**
     * Result of the latest addNewCloudQuery call, written from worker threads and read right after
     * each call.
     */
    private boolean m_bResult = false;

    //用于存放云平台查询结果
    private StringBuffer strErr = new StringBuffer();
    /**
     * Output buffers shared by every survey and database call of this screen: area code, location
     * name and the server id of the new record.
     */
    private StringBuffer strCloudAreaCode = new StringBuffer();
    private StringBuffer strLocationName = new StringBuffer();
    private StringBuffer returnId = new StringBuffer();
    /**
     * Lon/lat of the selected vertex; movePoint shifts from it and puts it back when a move makes
     * the shape self-intersecting.
     */
    private MapPos selectMapPos;
    /**
     * The three values of POINTIN: 112 means the selected vertex belongs to the polygon being
     * drawn, 111 to a saved polygon, and 113 that nothing is selected.
     */
    private static int DEFAULT = 113;
    private static int POINT_IN_POLYGONS = 111;
    private static int POINT_IN_POINTLIST = 112;
    private int POINTIN=DEFAULT;

    private View back;
    private View confirm;

    /**
     * Map zoom saved by hiddenLayout together with mCenterPos and restored by showLayoutFromStack.
     */
    private float mZoomLevel;

    /**
     * Direction codes for movePoint; each press moves the selected vertex one metre north, south,
     * west or east.
     */
    public static final int MOVE_TOP=1;
    public static final int MOVE_BOTTOM=2;
    public static final int MOVE_LEFT=3;
    public static final int MOVE_RIGHT=4;
    public static final double MOVE_LENGTH = 1.0;

    private ImageView iv_move_top;
    private ImageView iv_move_bottom;
    private ImageView iv_move_left;
    private ImageView iv_move_right;
    private View ly_view_move;
    private ImageView iv_move_close;
    private View operateView;
    private ImageView iv_switch_point;
    private ImageView iv_clear;
    private ImageView iv_layer;
    private ImageView iv_multipolygon;
    private ImageView iv_stand_point;
    private ImageView iv_auto_add_point;
    public static final double EARTH_RADIUS = 6378137.0;


    private ImageView iv_revoke;

    private View backView;
    /**
     * When true, setData hides the tag list and query controls and relabels the send button for
     * latest-imagery requests.
     */
    private boolean mIsGetLastSatelliteImagery;

    //补录点的坐标输入弹窗
    private ImageView iv_input_coord_group;
    private PopupWindow popupWindowChoose;
    private PopupWindow popupWindowGroup;
    private PopupWindow popupWindowPoint;
    private NiceVideoPlayer videoView;


    private EditText et_group;
    private EditText latDu,latFen,latMiao;
    private EditText lonDu,lonFen,lonMiao;

    //从哪里进来的标识 1-地图  2-列表
    private int mFromTag;

    private View popViewGroup;

    private View popViewPoint;
    private TextView title_tv_tb_query;
    private ImageView title_indoorloc_toggle;
    private TextView tv_title;
    private Button btn_analyse;
    private Button btn_result;
    private Button btn_send;
    private PopupWindow popupWindowTips;
    private View backGroup;
    private View confirmGroup;
    private View popViewTips;
    //启动多个"图斑"的查询窗口（标签点和多边形）
    private LinearLayout title_multiple_tb;
    //类型：点
    public static final int TYPE_POINT = 1;
    //类型：多边形
    public static final int TYPE_POLYGON = 2;
    //类型：多个点组成的面
    public static final int TYPE_MULTIPLE_POINT = 3;
    /**
     * Current mode, one of TYPE_POINT, TYPE_POLYGON or TYPE_MULTIPLE_POINT; a single map click
     * while in point mode switches it to polygon mode.
     */
    private int mType;

    /**
     * Services of the request being built; each send method replaces the list and its worker
     * thread reads this field.
     */
    private List<CloudService> cloudServices;
    private List<CloudTag> cloudTagList;
    private CloudTagAdapter cloudTagAdapter;

    private RecyclerView recyclerView;
    private int mNeedQueryTime = 0;
    /**
     * True in multiple-position mode, toggled from the title bar; taps then go to
     * clickMultiplePoint and the send button starts sendMultipleTbCloudInfos.
     */
    private boolean isMultiple = false;

    //存放每点的数据
    private List<GeoPoint> geoPoints = new ArrayList<>();
    /**
     * Map focus saved by hiddenLayout so showLayoutFromStack can restore the view.
     */
    private MapPos mCenterPos;

    /**
     * Handler on the main looper, used for delayed UI work such as the 1.5 s locate-now send and
     * the 500 ms coordinate-input toasts.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());
    //分批发送多个图斑的云查询请求
    private Handler mHandler1 = new Handler() {
        // This Handler is created without a Looper argument, so it runs on the looper of the
        // thread that constructs this object.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Each message carries the next position in obj, its index in arg1 and the count in
            // arg2, and starts that position's request.
            if (msg.what == REQUEST_MULTIPLE_CLOUD_NEW) {
                sendMultipleTbCloudInfos((GeoPoint) msg.obj, msg.arg1, msg.arg2);
            }
        }
    };

    /**
     * Outlines of nearby projects built in getNetPolygons; the field is reassigned for each WKT
     * read there.
     */
    private List<Polygon> netPolygonList = new ArrayList<>();

    /**
     * Map tilt setting captured in showLayout and put back in backBtnClick.
     */
    private boolean isTiltable = false;

    /**
     * The context must be MainActivity, since it is cast here; m_proj taken from it is used for
     * every lon/lat to map conversion in this class.
     */
    public NewCloudMgr3(Context context, ViewGroup group, MgrRegistry stackManager) {
        super(context, group, stackManager);
        MainActivity activity = (MainActivity) context;
        mMapView = activity.getMapView();
        m_proj = activity.getBaseProjection2();
    }

    /**
     * 画完多边形后，添加文字
     */
    private void addPolygonText(MapPos MapPos, String text) {
        // Converts the label anchor from lon/lat to map coordinates and uses textStyle1, the
        // smaller style that hides on overlap; m_text keeps only the latest label while earlier
        // ones stay in the source.
        MapPos pos3 = PubDef.getPosOnMapFrom84(m_proj, MapPos);
        m_text = new Text(pos3, textStyle1, text);
        m_vdsPolygon.add(m_text);
    }

    private LocationOverlay myLocationOverlay;
    /**
     * Stretches a bitmap over the quadrilateral given by four lon/lat corners; mapPoses needs at
     * least four entries because corners 0 to 3 are read below. Any earlier overlay is removed
     * first.
     */
    private void addBitmapOnMapBySatellite(Bitmap bitmap, List<MapPos> mapPoses){
        if(satelliteImageryLayer!=null){
            mMapView.getLayers().remove(satelliteImageryLayer);
            satelliteImageryLayer = null;
        }

        // An empty list leaves the map without an overlay, since the old one was already removed.
        if(CollectionUtil.isEmpty(mapPoses)){
            return;
        }
        com.garralin.mobile.graphics.Bitmap gwBitmap = BitmapUtils.createBitmapFromAndroidBitmap(bitmap);
        MapPosVector posVector = new MapPosVector();
        ScreenPosVector screenPosBounds = new ScreenPosVector();

        // Three pixel corners of the bitmap, bottom-left, bottom-right and top-right, with y
        // growing downward; the data source pairs them with the three map points built below.
        ScreenPos pos1 = new ScreenPos(0,bitmap.getHeight());
        ScreenPos pos2 = new ScreenPos(bitmap.getWidth(),bitmap.getHeight());
        ScreenPos pos3 = new ScreenPos(bitmap.getWidth(),0);

        screenPosBounds.add(pos1);
        screenPosBounds.add(pos2);
        screenPosBounds.add(pos3);

        List<MapPos> posExpands = new ArrayList<>();

        ArrayList<GeoPoint> geoPointArrayList = new ArrayList<>();


        if(CollectionUtil.isNotEmpty(mapPoses)){
            for(MapPos mapPos : mapPoses){
                MapPos ps =  PubDef.getPosOnMapFrom84(this.mMapView.getOptions().getBaseProjection(),mapPos);
                posExpands.add(ps);

                geoPointArrayList.add(PubDef.MapPos84ToGeoPoint(mapPos));
            }
        }

        //计算画面的宽高比
        double distance1 = Math.sqrt(Math.pow(posExpands.get(1).getX() - posExpands.get(0).getX(),2) + Math.pow(posExpands.get(1).getY() - posExpands.get(0).getY(),2));
        // Length of side 0–3; distance1 above is the length of side 0–1.
        double distance2 = Math.sqrt(Math.pow(posExpands.get(0).getX() - posExpands.get(3).getX(),2) + Math.pow(posExpands.get(0).getY() - posExpands.get(3).getY(),2));
        // Length side 0–3 needs to keep the bitmap's aspect ratio: height × distance1 / width.
        // Example: a 1000×500 bitmap with distance1 = 2000 gives radia_d = 1000.
        double radia_d = Double.valueOf(bitmap.getHeight())*distance1 / Double.valueOf(bitmap.getWidth());


            //算均值

            MapPos pos_one = posExpands.get(0);
            // pos_one to pos_four are the four corners in map coordinates, in the order given by
            // mapPoses.
            MapPos pos_two = posExpands.get(1);
            MapPos pos_three = posExpands.get(2);
            MapPos pos_four = posExpands.get(3);


            // Scales side 0–3 about its midpoint by radia_d/distance2 and takes the end near
            // corner 0. Example: distance2 = 1200 and radia_d = 1000 pull both ends in so the side
            // becomes 1000 long; pos_22 and pos_33 do the same for side 1–2.
            MapPos pos_11 = new MapPos((pos_one.getX()+pos_four.getX())/2+(pos_one.getX()-pos_four.getX())*(radia_d/distance2)/2,(pos_one.getY()+pos_four.getY())/2+(pos_one.getY()-pos_four.getY())*(radia_d/distance2)/2);
            MapPos pos_22 = new MapPos((pos_two.getX()+pos_three.getX())/2+(pos_two.getX()-pos_three.getX())*(radia_d/distance2)/2,(pos_two.getY()+pos_three.getY())/2+(pos_two.getY()-pos_three.getY())*(radia_d/distance2)/2);
            MapPos pos_33 = new MapPos((pos_two.getX()+pos_three.getX())/2-(pos_two.getX()-pos_three.getX())*(radia_d/distance2)/2,(pos_two.getY()+pos_three.getY())/2-(pos_two.getY()-pos_three.getY())*(radia_d/distance2)/2);


            posVector.add(pos_11);
            posVector.add(pos_22);
            posVector.add(pos_33);


        // Builds a raster source for zoom levels 1 to 18 from the bitmap and the three screen/map
        // point pairs in matching order.
        BitmapOverlayRasterTileDataSource dataSource = new BitmapOverlayRasterTileDataSource(1,18,gwBitmap,mMapView.getOptions().getBaseProjection(),posVector,screenPosBounds);
        satelliteImageryLayer = new RasterTileLayer(dataSource);
        satelliteImageryLayer.setTileSubstitutionPolicy(TileSubstitutionPolicy.TILE_SUBSTITUTION_POLICY_VISIBLE);
        ((MainActivity)mContext).getMapView().getLayers().add(satelliteImageryLayer);

        // Fits the view to the four given corners, not to the adjusted ones.
        zoomToBound(geoPointArrayList);

    }


    /**
     * Current bitmap overlay, or null; addBitmapOnMapBySatellite replaces it and
     * dismissSatelliteImagery removes it.
     */
    private RasterTileLayer satelliteImageryLayer;


    /**
     * 画完多边形后，添加文字
     */
    private void addTextOverlay() {

        // The anchor is the mean of the vertices, not the area centroid; callers only reach here
        // with three or more vertices, so the division by size is never by zero.
        double x = 0;
        double y = 0;
        for (MapPos geoPoint : m_pointList) {
            x = x + geoPoint.getX();
            y = y + geoPoint.getY();


        }

        NumberFormat nf = new DecimalFormat("##0.0");
        MapPos MapPos = new MapPos(x / m_pointList.size(), y
                / m_pointList.size());
        MapPos pos = PubDef.getPosOnMapFrom84(m_proj, MapPos);
        // Area in square metres divided by 666.66 gives mu with one decimal. Example: 10000 m²
        // gives 10000 / 666.66 = 15.0002, shown as "15.0" plus the mu suffix.
        m_text = new Text(pos, textStyle, nf.format(Spatialcalculate.toAreaMapPos(m_pointList) / 666.66) + "亩");
        m_vdsPolygon.add(m_text);
    }
    /**
     * 添加搜索后面图上删除按钮的位置
     */
    private Marker addPolygonDeleteIv() {

        // Places the delete marker at the vertex mean of m_pointList, which savePolygon calls
        // before clearing that list.
        double x = 0;
        double y = 0;
        for (MapPos geoPoint : m_pointList) {
            x = x + geoPoint.getX();
            y = y + geoPoint.getY();


        }
        MarkerStyleBuilder markerStyleBuilder = new MarkerStyleBuilder();
        com.garralin.mobile.graphics.Bitmap bitmap = PubDef.resIdToGwBitmap(mContext, R.drawable.close_multi_icon);
        markerStyleBuilder.setBitmap(bitmap);
        markerStyleBuilder.setScaleWithDPI(true);
        markerStyleBuilder.setSize(20);

        // Only the y sum is offset, by 0.000001 before dividing. Example with 4 vertices: the
        // marker sits 2.5e-7 degrees above the mean.
        MapPos geoPoint = new MapPos(x / m_pointList.size() , (y + 0.000001) / m_pointList.size());
        MapPos pos = PubDef.getPosOnMapFrom84(m_proj, geoPoint);
        MarkerStyle markerStyle = markerStyleBuilder.buildStyle();
       return new Marker(pos, markerStyle);
    }

    /**
     * Requires three or more vertices and a ring that MissionUtil.isNonIntersectingToEnd accepts;
     * each failure shows its own toast and returns false, and callers save only on true.
     */
    private boolean checkIsPolygon() {
        if (m_pointList.size() < 3) {
            ToastUtil.showMsgInCenterLong(mContext, "绘制多边形至少需要三个点");
            return false;
        }
        if (MissionUtil.isNonIntersectingToEnd(m_pointList)) {
            return true;
        }
        ToastUtil.showMsgInCenterLong(mContext, "绘制的多边形不合法");
        return false;
    }

    /**
     * Empties the in-progress lists and all three sources, which also removes the graphics of
     * saved polygons, then drops the saved polygons themselves; it needs the lists and line source
     * created by initLayer.
     */
    private void clear() {
        m_pointList.clear();
        m_points.clear();
        m_lines.clear();
        m_texts_distance.clear();
        m_polygon = null;
        m_text = null;
        m_vdsPoint.clear();
        m_vdsLine.clear();
        m_vdsPolygon.clear();
        iv_adjust.setSelected(false);

        selectIndex = -1;
        selectPoint = null;
        selectMapPos = null;
        // polygons stays null until the first savePolygon, hence the check.
        if(polygons != null){
            polygons.clear();
        }
    }

    /**
     * Rebuilds the last vertex marker with lastPointStyle, swapping the Point in both m_vdsPoint
     * and m_points at the same index; used after the last vertex is removed so the new last one is
     * marked.
     */
    private void changeNormalPointToLast(){
        if (m_points!=null&&m_points.size()>0&&m_pointList!=null&&m_pointList.size()>0){
            int index=m_points.size()-1;
            Point pointLast=m_points.get(index);

            MapPos MapPos = m_pointList.get(m_pointList.size() - 1);

            Point point = new Point(PubDef.getPosOnMapFrom84(m_proj, MapPos), lastPointStyle);
            m_vdsPoint.remove(pointLast);

            m_points.remove(index);

            m_vdsPoint.add(point);
            m_points.add(index,point);
        }
    }
    /**
     * Reverse of changeNormalPointToLast: gives the current last vertex pointStyle, called before
     * a new vertex is appended.
     */
    private void changeLastPointToNormal(){
        if (m_points!=null&&m_points.size()>0&&m_pointList!=null&&m_pointList.size()>0){
            int index=m_points.size()-1;
            Point pointLast=m_points.get(index);

            MapPos MapPos = m_pointList.get(m_pointList.size() - 1);

            Point point = new Point(PubDef.getPosOnMapFrom84(m_proj, MapPos), pointStyle);
            m_vdsPoint.remove(pointLast);

            m_points.remove(index);

            m_vdsPoint.add(point);
            m_points.add(index,point);
        }
    }


    /**
     * Adds one tapped or typed lon/lat vertex to the polygon being drawn, after rejecting overlap
     * with saved polygons and self-intersection, then redraws everything; isCover and isIllegal
     * report which check failed.
     */
    private void clickMap(MapPos MapPos) {

        // Rounds each coordinate to seven decimals by formatting and reparsing, with the raw value
        // passed to getDouble as the second argument. Example: 103.123456789 becomes 103.1234568.
        MapPos pos = new MapPos(StringUtil.getDouble(String.format(Locale.getDefault(),"%.7f",MapPos.getX()),MapPos.getX()), StringUtil.getDouble(String.format(Locale.getDefault(),"%.7f",MapPos.getY()),MapPos.getY()));

        isCover=false;
        isIllegal=false;
        // Each saved polygon is checked in turn; the first conflict sets isCover, shows a toast
        // and returns without adding anything.
        if (polygons!=null&&polygons.size()!=0){
            for (Map.Entry<String,PolygonHolder> entry :polygons.entrySet()){
                    final PolygonHolder polygon=entry.getValue();
                    // Point-in-polygon test on the holder's x and y lists taken when the holder
                    // was built.
                    boolean flag = MultiPolygonCheackUtil.PositionPnpoly(polygon.getXCoords().size(), polygon.getXCoords(), polygon.getYCoords(), pos.getX(), pos.getY());
                    if (flag){
                        ThreadUtil.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtil.showMsg(mContext,"绘制的多边形相交");
                            }
                        });
                        isCover = true;
                        return;
                    }else {
                    if (m_pointList!=null&&m_pointList.size()>0){
                        List<MapPos> posList=new ArrayList<>();
                        for (MapPos pos1:m_pointList){
                            posList.add(pos1);
                        }
                        posList.add(pos);
                        // With one existing vertex, the old and new point form a closed line
                        // A→B→A, which is tested against the saved polygon.
                        if (m_pointList.size()==1){
                            // getWktLineByPos repeats the first coordinate, so two positions give
                            // a three-coordinate line.
                            LineString wktLineByPos = getWktLineByPos(posList);
                            if (polygon.getGeometry().intersects(wktLineByPos)){
                                ThreadUtil.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        ToastUtil.showMsg(mContext,"绘制的多边形相交");
                                    }
                                });
                                isCover = true;
                                return;
                            }
                        }else if (m_pointList.size()>=2){
                            // With two or more existing vertices, the existing vertices plus the
                            // new one form a closed JTS polygon; JTS intersects is also true when
                            // boundaries only touch.
                            com.vividsolutions.jts.geom.Polygon  newPolygon=getWktPolygonByPos(posList);
                            if (newPolygon.intersects(polygon.getGeometry())){
                                ThreadUtil.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        ToastUtil.showMsg(mContext,"绘制的多边形相交");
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



        // The previous last vertex loses its highlight before the new one is appended with
        // lastPointStyle.
        changeLastPointToNormal();
            m_pointList.add(pos);
            Point point = new Point(PubDef.getPosOnMapFrom84(m_proj, pos), lastPointStyle);

            // The check runs on the list with the new position already appended; on failure the
            // else branch removes it again.
            boolean  isIntersecting=MissionUtil.isNonIntersectingToEnd(m_pointList);

            //判断是否相交
            if (isIntersecting){
                m_points.add(point);
                // Drops the old closing edge, which only exists once there are three lines.
                // Example: with 3 vertices the lines are 1-2, 2-3, 3-1; a fourth vertex removes
                // 3-1 and adds 3-4 and 4-1.
                if (m_lines.size() > 2) {
                    m_lines.remove(m_lines.size() - 1);
                }
                if (m_texts_distance.size() > 2) {
                    m_texts_distance.remove(m_texts_distance.size() - 1);
                }

                // Edge from the previous last vertex to the new one, with its length label.
                if (m_pointList.size() >= 2) {
                    MapPos p1 = m_pointList.get(m_pointList.size() - 2);
                    MapPos p2 = m_pointList.get(m_pointList.size() - 1);
                    Line line = MapUtil.getLine(m_proj, p1, p2, lineStyle);
                    Text text = getText(p1, p2);
                    m_lines.add(line);
                    m_texts_distance.add(text);
                }

                // Closing edge from the new vertex back to vertex 0, only once there are three or
                // more vertices.
                if (m_pointList.size() > 2) {
                    MapPos p1 = m_pointList.get(0);
                    MapPos p2 = m_pointList.get(m_pointList.size() - 1);
                    Line line = MapUtil.getLine(m_proj, p1, p2, lineStyle);
                    Text text = getText(p1, p2);
                    m_lines.add(line);
                    m_texts_distance.add(text);
                }
                // Rebuilds all three sources: saved polygons first, then the drawing's vertices,
                // edges and labels, then fill and area label once there are three vertices.
                m_vdsPolygon.clear();
                m_vdsLine.clear();
                m_vdsPoint.clear();

                // Saved polygons are redrawn from their holders because the clear calls above
                // removed their graphics too.
                refreashGWMultiPolygons(polygons);

                for (Point point1 : m_points)
                    m_vdsPoint.add(point1);
                for (Line line : m_lines)
                    m_vdsLine.add(line);
                for (Text text : m_texts_distance) {
                    m_vdsLine.add(text);
                }

                // A polygon needs three vertices, so fill and area label start at the third tap.
                if (m_pointList.size() >= 3) {
                    Polygon polygon=MapUtil.getPolygon(m_proj, m_pointList, polygonStyle);
                    m_polygon = polygon;
                    if (m_polygon != null) {
                        m_vdsPolygon.add(m_polygon);
                    }
                    addTextOverlay();
                }
            }else {
                ThreadUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtil.showMsg(mContext,"绘制的多边形不合法");
                    }
                });
                // The rejected position is removed and the previous last vertex gets its highlight
                // back; the tap leaves no trace on the map.
                isIllegal=true;
                m_pointList.remove(m_pointList.size() - 1);

                changeNormalPointToLast();
            }

    }

//原始绘制点

    private void clickMultiplePoint(MapPos mapClickPos) {
        // 多点（用户点击位置）   保留7位小数
        double clickPosX = StringUtil.getDouble(String.format(Locale.getDefault(), "%.7f", mapClickPos.getX()), mapClickPos.getX());
        double clickPosY = StringUtil.getDouble(String.format(Locale.getDefault(), "%.7f", mapClickPos.getY()), mapClickPos.getY());
        MapPos clickMapPos = new MapPos(clickPosX, clickPosY);

        // Multiple mode does no overlap or intersection checks; every tap becomes a position.
        isCover = false;
        isIllegal = false;

        // 新点之前，将上次多边形点恢复普通点
        changeLastPointToNormal();

        m_pointList.add(clickMapPos);
        // geoPoints gets the unrounded tap position while m_pointList gets the rounded one, so the
        // two lists match by index but not in value.
        GeoPoint point = PubDef.MapPos84ToGeoPoint(mapClickPos);

        // 显示点
        Point multiplePoint = new Point(PubDef.getPosOnMapFrom84(m_proj, clickMapPos), lastPointStyle);
        geoPoints.add(point);
        m_points.add(multiplePoint);

        // Only the point source is rebuilt; multiple mode draws no lines or fill.
        m_vdsPoint.clear();
        for (Point p : m_points
        ) {
            m_vdsPoint.add(p);
        }
    }

    // 去除卫星图覆盖
    private void dismissSatelliteImagery() {
        // Does nothing when no overlay exists; destroyLayout relies on this.
        if (satelliteImageryLayer != null) {
            mMapView.getLayers().remove(satelliteImageryLayer);
            satelliteImageryLayer = null;
        }
    }

    // 解析坐标串为经纬度点，数字个数、坐标范围或自相交检查不通过时提示并返回false
    private boolean formatCoor(String coords, List<MapPos> mapPosList)
    {
        // Collects every unsigned decimal number in the text; signs and any other characters act
        // as separators, so "-5" reads as 5. Example: "103.1,36.2 104,36.5" gives 103.1, 36.2,
        // 104, 36.5.
        List<Double> values = new ArrayList<Double>();
        String regex = "\\d+(\\.\\d+)?";
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(coords);
        while (matcher.find()) {
            values.add(Double.parseDouble(matcher.group(0)));
        }

        // Values pair up as longitude, latitude, so an empty or odd count is rejected.
        if (values.size() == 0 || values.size()%2==1) {
            ToastUtil.showMsgInCenterShort(mContext,"请输入正确的坐标");
            return false;
        }

        // 首尾点相同时去掉尾点
        if (values.size() > 3) {
            // Drops the last pair when it repeats the first, so a closed ring of four pairs
            // becomes three vertices.
            if (values.get(0).equals(values.get(values.size() - 2)) && values.get(1).equals(values.get(values.size() - 1))) {
                values.remove(values.size() - 1);
                values.remove(values.size() - 1);
            }
        }

        // Steps two values per pass (the loop's i++ plus i = i + 1); longitude must lie in 70..140
        // and latitude in 0..60. An out-of-range pair returns false with the pairs before it
        // already added to mapPosList.
        for (int i = 0; i < values.size(); i++) {
            if (values.get(i) < 70.0 || values.get(i) > 140.0) {
                ToastUtil.showMsgInCenterShort(mContext,"请输入正确范围的坐标");
                return false;
            }
            if (values.get(i + 1) < 0.0 || values.get(i + 1) > 60.0) {
                ToastUtil.showMsgInCenterShort(mContext,"请输入正确范围的坐标");
                return false;
            }
            MapPos pos = new MapPos(values.get(i), values.get(i + 1));
            // Typed coordinates are taken as WGS84 and converted to GCJ-02 on such maps, so they
            // match positions that come from map taps.
            if (mApp.is_gcj02) {
                pos = GCJ02Util.gps84ToGcj02(pos);
            }
            mapPosList.add(pos);
            i = i + 1;
        }

        // The whole ring is checked once; a crossing rejects the whole string.
        if (!MissionUtil.isNonIntersectingToEnd(mapPosList)){
            ToastUtil.showMsgInCenterShort(mContext,"请输入正确的坐标");
            return false;
        }

        return true;
    }

    // 根据米数获取纬度变化
    public static double getMoveLat(double moveMeter) {
        // Metres to degrees of latitude with a fixed factor. Example: 1 m gives about 8.98e-6
        // degrees at any latitude.
        return moveMeter * 8.983152841195214e-06;
    }

    //根据米数和基准点纬度获取经度变化
    public static double getMoveLng(double refLat, double moveMeter) {
        // Degrees of longitude for a distance grow as cos(latitude) shrinks. Example: at 0° one
        // metre is about 8.98e-6 degrees; at 60°, cos = 0.5, it is about 1.80e-5.
        double currRadLat = Math.toRadians(refLat);
        return 180.0 / (Math.cos(currRadLat) * 2.0037508342789244E07) * moveMeter;
    }

    /**
     * Checks that a recent location fix exists, then on a worker thread fetches project outlines
     * near it and draws them with their names on the UI thread.
     */
    private void getNetPolygons() {
        if (myLocationOverlay==null){
            myLocationOverlay = mApp.getMyLocationOverlay();
        }
        if (myLocationOverlay != null) {
            AtomicInteger myFirst = new AtomicInteger();
            // The result code comes back through myFirst: 3 leads to the not-located toast, 1 to
            // the stale-location toast, anything else continues if a last location exists.
            LocationStateUpdater.updateLocationState(myLocationOverlay, Common.IS_LOCATE_BY_CELL, mApp.getGaodeLocation(), 60 * 1000, mApp.getGaodedLocationTime(), 200, myFirst);
            if (myFirst.get() == 3) {
                ToastUtil.showMsg(mContext, "暂未定位到您的位置");
                return;
            } else if (myFirst.get() == 1) {
                ToastUtil.showMsg(mContext, "未获取到最新位置，请在开阔处重新定位！");
                return;
            } else {
                if (myLocationOverlay.getLastLocation() == null) {
                    ToastUtil.showMsg(mContext, "未获取到最新位置，请在开阔处重新定位！");
                    return;
                }
            }
        } else {
            ToastUtil.showMsg(mContext, "未获取到最新位置，请在开阔处重新定位！");
            return;
        }

        // The query runs on a worker thread; all drawing happens in the nested runOnUiThread.
        ThreadUtil.runOnSubThreadS(new Runnable() {
            @Override
            public void run() {
                // 600 is passed to queryXmByPoint as its search parameter around the last
                // location.
                List<WktBean> wktList = mApp.getSurveyLogic().queryXmByPoint(myLocationOverlay.getLastLocation().getLongitude(), myLocationOverlay.getLastLocation().getLatitude(), 600, strErr);
                ThreadUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        netPolygonList.clear();
                        if (wktList != null) {
                            // Replaces m_vdsPolygon and m_layerPolygon with a new source and
                            // layer; later drawing into m_vdsPolygon lands in this new layer.
                            m_vdsPolygon = new LocalVectorDataSource(m_proj, LocalSpatialIndexType.LOCAL_SPATIAL_INDEX_TYPE_KDTREE);
                            m_layerPolygon = new VectorLayer(m_vdsPolygon);
                            ((MainActivity) mContext).getMapView().getLayers().add(m_layerPolygon);
                            for (WktBean wktBean : wktList) {
                                byte[] wkb;
                                wkb = GeometryUtil.getWkbFromWkt(wktBean.getWkt());
                                WKBReader wkbReader = new WKBReader();
                                Geometry jtsGeom;
                                try {
                                    jtsGeom = wkbReader.read(wkb);
                                } catch (Exception e1) {
                                    ToastUtil.showMsg(mContext, "加载多边形失败！" + e1.toString());
                                    return;
                                }
                                // On GCJ-02 maps the outline is drawn with the GCJ-02 variant so
                                // it lines up with the map.
                                if (mApp.is_gcj02) {
                                    netPolygonList = MapUtil.getGcj02PolygonListFromGeom(m_proj, jtsGeom, null, 0x8CCCC696, 0xFF8CCCC6);
                                } else {
                                    netPolygonList = MapUtil.getPolygonListFromGeom(m_proj, jtsGeom, null, 0x8CCCC696, 0xFF8CCCC6);
                                }
                                if (netPolygonList != null && netPolygonList.size() > 0) {
                                    for (Polygon p : netPolygonList
                                    ) {
                                        m_vdsPolygon.add(p);
                                    }
                                }
                                // Each outline gets its name at the bean's text point through
                                // addPolygonText.
                                addPolygonText(wktBean.getTextPoint(), wktBean.getXmmc());
                            }
                        }
                    }
                });
            }
        });
    }

    /**
     * Next analysis number is the last stored one plus 1. Example: last 41 gives 42.
     */
    private int getNewAnalyseBh() {
        return CloudDbManager.getInstance(mContext).getLastAnalyseBh(strErr) + 1;
    }

    /**
     * Next query number, computed the same way from the last stored query number.
     */
    private int getNewCloudBh() {
        return CloudDbManager.getInstance(mContext).getLastCloudBh(strErr) + 1;
    }

    /**
     * Builds a length label at the midpoint of a segment, with its own green text style created on
     * each call.
     */
    private Text getText(MapPos pos, MapPos posCurrent) {
        TextStyleBuilder builder = new TextStyleBuilder();
        builder.setFontSize(DensityUtil.dip2px(mContext, 4.0f));
        builder.setStrokeWidth(DensityUtil.dip2px(mContext, 0.01f));
        builder.setStrokeColor(new Color(0xFF24FF00));
        builder.setColor(new Color(0xFF24FF00));
        builder.setHideIfOverlapped(false);
        TextStyle textStyle = builder.buildStyle();

        NumberFormat numberFormat = new DecimalFormat("##0.00");
        // Distance in metres between the two lon/lat ends.
        float distance = com.garralin.cloudquery_leader.app.Spatialcalculate.toMetersComplete(PubDef.MapPos84ToGeoPoint(pos), PubDef.MapPos84ToGeoPoint(posCurrent));

        StringBuilder numberBuilder = new StringBuilder();
        // Above 1000 m the length is shown in kilometres. Example: 1234.5 m gives "1.23" with the
        // kilometre suffix, while 850 m gives "850.00" with the metre suffix.
        if (distance > 1000) {

            numberBuilder.append(numberFormat.format(distance / 1000));
            numberBuilder.append("千米");
        } else {
            numberBuilder.append(numberFormat.format(distance));
            numberBuilder.append("米");
        }

        // 两点中点
        MapPos simpleTextPos = new MapPos((pos.getX() + posCurrent.getX()) / 2.0, (pos.getY() + posCurrent.getY()) / 2.0);
        MapPos textPos = PubDef.getPosOnMapFrom84(m_proj, simpleTextPos);

        return new Text(textPos, textStyle, numberBuilder.toString());
    }

    /**
     * Same label as addTextOverlay but for any position list, returned instead of added; used for
     * saved polygons.
     */
    private Text getTextOverlay(List<MapPos> mapPositions) {
        double LatLonSum_X = 0.0;
        double LatLonSum_Y = 0.0;
        for (MapPos Latlon : mapPositions) {
            LatLonSum_X += Latlon.getX();
            LatLonSum_Y += Latlon.getY();
        }
        DecimalFormat df = new DecimalFormat("##0.0");
        // Vertex mean of the list; the list must not be empty.
        MapPos newPos = new MapPos(LatLonSum_X / mapPositions.size(), LatLonSum_Y / mapPositions.size());
        MapPos textPos = PubDef.getPosOnMapFrom84(m_proj, newPos);

        //  在中心点显示面积（亩）
        return new Text(textPos, textStyle, df.format(Spatialcalculate.toAreaMapPos(mapPositions) / 666.66) + "亩");
    }

    // 由点列构造首尾闭合的线
    private LineString getWktLineByPos(List<MapPos> mapPositions) {
        // Copies positions into JTS coordinates with one extra slot for closing the ring.
        Coordinate[] coordinates = new Coordinate[mapPositions.size() + 1];
        for (int i = 0; i < mapPositions.size(); i++) {
            coordinates[i] = new Coordinate(mapPositions.get(i).getX(), mapPositions.get(i).getY());
        }
        // The last slot repeats the first coordinate. Example: [A, B] gives A, B, A.
        coordinates[mapPositions.size()] = coordinates[0];
        return new GeometryFactory().createLineString(coordinates);
    }

    // 由点列构造多边形
    private com.vividsolutions.jts.geom.Polygon getWktPolygonByPos(List<MapPos> mapPositions) {
        // Same closing as getWktLineByPos, built into a polygon with no holes.
        Coordinate[] coordinates = new Coordinate[mapPositions.size() + 1];
        for (int i = 0; i < mapPositions.size(); i++) {
            coordinates[i] = new Coordinate(mapPositions.get(i).getX(), mapPositions.get(i).getY());
        }
        coordinates[mapPositions.size()] = coordinates[0];
        GeometryFactory factory = new GeometryFactory();
        // A JTS LinearRing needs at least four coordinates, so fewer than three positions make
        // this throw; clickMap and savePolygon only call it with three or more.
        return factory.createPolygon(factory.createLinearRing(coordinates), null);
    }

    /** A WGS84 copy of the positions (converted from GCJ-02 on such a map); the given list keeps its own values. */
    private ArrayList<MapPos> toWgs84(List<MapPos> src) {
        ArrayList<MapPos> dest = new ArrayList<>();
        for (MapPos pos : src) {
            dest.add(mApp.is_gcj02 ? GCJ02Util.gcj02ToGps84(pos) : pos);
        }
        return dest;
    }



    private void initClick() {
        // Back goes through the activity's back handling, which leads to backBtnClick.
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity) mContext).onBackPressed();
            }
        });
        //图层切换
        iv_layer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPopLayer(v);
            }
        });
        //输入位置集合
        iv_input_coord_group.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Coordinate entry is blocked while a vertex is being adjusted.
                if (iv_adjust.isSelected()) {
                    ToastUtil.showMsgInCenterShort(mContext, "请先退出调整模式");
                    return;
                }
                // Everything drawn, including saved polygons and multiple-mode positions, is
                // discarded before new coordinates are read.
                clear();
                isMultiple = false;
                geoPoints.clear();
                FragmentManager fm = ((FragmentActivity) mContext).getSupportFragmentManager();
                // The input dialog returns the raw string through onDrawClicked.
                final CoordinateInputFragment pointFragment = new CoordinateInputFragment();
                pointFragment.setContext(mContext);
                pointFragment.show(fm, "");
                pointFragment.setListener(new CoordinateInputFragment.DrawClickListener() {
                    @Override
                    public void onDrawClicked(String str) {
                        boolean flag;
                        //如果是多边形多组串坐标组，则分别绘制多边形
                        String[] coors = str.split(";|；");
                        // Groups split on ASCII or full-width semicolons; each group is drawn and
                        // saved as its own polygon.
                        if (coors.length > 1) {
                            // Each group is parsed, fed vertex by vertex into clickMap, checked
                            // and saved; an overlapping or illegal vertex stops all remaining
                            // groups.
                            outer:
                            for (int i = 0; i < coors.length; i++) {
                                List<MapPos> pos = new ArrayList<MapPos>();
                                // A parse failure returns before dismissing the dialog, so the
                                // user can correct the text; groups saved earlier stay on the map.
                                flag = formatCoor(coors[i], pos);
                                if (!flag) {
                                    return;
                                } else {
                                    // Switching from point mode runs setData, which builds new
                                    // layers through initLayer.
                                    if (mType == TYPE_POINT) {
                                        setData(TYPE_POLYGON, mFromTag, false);
                                    }
                                }

                                // Vertices go through the same checks as taps, so typed polygons
                                // follow the same rules.
                                for (int j = 0; j < pos.size(); j++) {
                                    clickMap(pos.get(j));
                                    if (isCover || isIllegal) {
                                        break outer;
                                    }
                                }
                                //缩放显示地图范围
                                if (m_pointList.size() > 0) {
                                    zoomToBound(m_pointList);
                                }
                                //检查图形是否为多边形，如果是则直接保存该多边形,否则直接结束
                                flag = checkIsPolygon();
                                // An invalid group ends the loop: an earlier group returns and
                                // leaves the dialog open, the last group breaks out to dismiss it.
                                if(!flag){
                                    if (i != coors.length - 1) {
                                        return;
                                    }
                                    break;
                                }
                                // Saving moves the group into polygons and empties the in-progress
                                // lists, so the next group starts from nothing.
                                savePolygon();

                            }
                        } else {
                            // A single group: one pair recentres the map, several pairs draw one
                            // polygon that is left unsaved.
                            List<MapPos> pos = new ArrayList<MapPos>();
                            flag = formatCoor(str, pos);
                            if (!flag) {
                                return;
                            }
                            //单个坐标定位：跳转到指定位置
                            if (pos.size() == 1) {
                                // One pair only moves the map; point mode then sends a circle
                                // around the map focus.
                                mIsSendLocatePoint = false;
                                if (mType == TYPE_POLYGON) {
                                    setData(TYPE_POINT, mFromTag, false);
                                }
                                //设置跳转
                                ((MainActivity) mContext).getMapView()
                                        .setFocusPos(PubDef.getPosOnMapFrom84(m_proj, pos.get(0)), 0.5f);
                            } else {//多个坐标绘制
                                // Several pairs switch to polygon mode.
                                if (mType == TYPE_POINT) {
                                    setData(TYPE_POLYGON, mFromTag, false);
                                }
                                // Only an illegal vertex stops the loop; a vertex rejected for
                                // overlap is skipped and the following pairs are still tried.
                                for (int i = 0; i < pos.size(); i++) {
                                    clickMap(pos.get(i));
                                    if (isIllegal) {
                                        break;
                                    }
                                }
                                //缩放显示地图范围
                                if (m_pointList.size() > 0) {
                                    zoomToBound(m_pointList);
                                }
                            }
                        }
                        // The dialog closes on every path that reaches here, including a group
                        // loop that ended early.
                        pointFragment.dismiss();
                        // The overlap and illegal toasts are shown 500 ms later, after the dialog
                        // has closed.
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
        //多个坐标绘制撤销按钮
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
        //立即定位
        iv_stand_point.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (iv_adjust.isSelected()) {
                    ToastUtil.showMsgInCenterShort(mContext, "请先退出调整模式");
                    return;
                }
                // The button stays disabled until the request finishes; each failure path below
                // enables it again.
                iv_stand_point.setEnabled(false);
                clear();
                isMultiple = false;
                geoPoints.clear();
                // Tells the send methods to use the location overlay's point rather than the map
                // focus.
                mIsSendLocatePoint = true;//是否是发送定位图斑
                if (mIsSendLocatePoint) {
                    mType = TYPE_POINT;
                    operateView.setVisibility(View.GONE);
                    iv_adjust.setVisibility(View.GONE);
                    pointView.setVisibility(View.GONE);
                    if (myLocationOverlay == null) {
                        myLocationOverlay = mApp.getMyLocationOverlay();
                    }
                    // Latitude or longitude of zero in E6 units is treated as no fix.
                    final GeoPoint currentPoint = myLocationOverlay.getCurrentPoint();
                    //未定位到我的位置
                    if (currentPoint == null || currentPoint.getLatitudeE6() == 0 || currentPoint.getLongitudeE6() == 0) {
                        ToastUtil.showMsg(mContext, "暂未定位到您的位置，请稍后重试！");
                        iv_stand_point.setEnabled(true);
                        return;
                    }
                    // A fix older than 60 s is rejected. Example: last fix 75 000 ms ago fails.
                    long currentTimeMillis = System.currentTimeMillis();
                    long lastFixTime = myLocationOverlay.getLastFixTime();
                    if (currentTimeMillis - lastFixTime > 60 * 1000) {
                        ToastUtil.showMsg(mContext, "未获取到最新位置，请在开阔处重新定位！");
                        iv_stand_point.setEnabled(true);
                        return;
                    }
                    // Shows the centre marker, zooms to 16 and centres on the fix with a 1.5 s
                    // animation.
                    pointView.setVisibility(View.VISIBLE);
                    mMapView.setZoom(16, 1.5f);
                    mMapView.setFocusPos(PubDef.getPosOnMapFromGeoPoint(m_proj, currentPoint), 1.5f);
                    // The send waits the same 1.5 s as the camera animation.
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            newAddCloudInfos();
                        }
                    }, 1500);
                } else {
                    setData(TYPE_POINT, mFromTag, false);
                    iv_stand_point.setEnabled(true);
                }
            }
        });

        //清空
        iv_clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears the drawing and the saved polygons.
                clear();
            }
        });
        //发送
        btn_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(iv_adjust.isSelected()){
                    ToastUtil.showMsgInCenterShort(mContext,"请先退出调整模式");
                    return;
                }
                // Multiple mode starts the chain at position 0; the last argument is passed along,
                // but the chain stops when the index passes the end of geoPoints.
                if (isMultiple) {// if multiple
                    if (geoPoints.size() == 0) {
                        ToastUtil.showMsgLongTime(mContext, "请选择多个位置并发送图斑查询！");
                        return;
                    }
                    // Later positions are queued by sendRequestMessage as each step finishes.
                    sendMultipleTbCloudInfos(geoPoints.get(0), 0, 1);
                } else {// if single
                    newAddCloudInfos();
                }
            }
        });
        //查询结果
        btn_result.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(iv_adjust.isSelected()){
                    ToastUtil.showMsgInCenterShort(mContext,"请先退出调整模式");
                    return;
                }
                // Leaves for the results view and tears down the drawing: lists are set to null
                // and layers removed, so setData must run again before anything can be drawn.
                hiddenLayout();
                //销毁绘制面状图层
                if (mNewPolygonOverlay != null) {
                    mNewPolygonOverlay.setClickEnabled(false);
                    mNewPolygonOverlay = null;
                }
                //将面状图矢量数据清空
                m_pointList = null;
                // Unlike clear(), this sets the lists to null rather than emptying them.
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
                // Each layer is removed from the map and its source dropped.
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
                //恢复菜单图层
                ((MainActivity) mContext).showDefaultLayout();
            }
        });
        //图斑分析
        btn_analyse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(iv_adjust.isSelected()){
                    ToastUtil.showMsgInCenterShort(mContext,"请先退出调整模式");
                    return;
                }
                // Analysis uses the same shape rules as a query but is sent through
                // showAnalysePopuoWindow.
                showAnalysePopuoWindow(mNewCloudLayout);
            }
        });
        //调整
        iv_adjust.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Adjust mode only starts when something is drawn or saved; m_pointList must not
                // be null here.
                if(!iv_adjust.isSelected()){
                    // Entering adjust mode hides the tools, makes vertex clicks select a vertex
                    // and stops map taps from adding vertices.
                    if(!(polygons == null || polygons.size()==0) || m_pointList.size()!=0){
                        iv_adjust.setSelected(true);
                        ly_view_move.setVisibility(View.VISIBLE);
                        iv_adjust.setVisibility(View.GONE);
                        iv_stand_point.setVisibility(View.GONE);
                        if(mType == TYPE_POLYGON){
                            iv_stand_point.setVisibility(View.GONE);
                            iv_input_coord_group.setVisibility(View.GONE);
                        }
                        iv_layer.setVisibility(View.GONE);
                        // Clicks on vertex markers now select the vertex nearest in identity, by
                        // exact position text.
                        m_layerPoint.setVectorElementEventListener(new VectorElementEventListener(){
                            @Override
                            public boolean onVectorElementClicked(VectorElementClickInfo clickInfo) {

                                VectorElement vectorElement = clickInfo.getVectorElement();
                                com.garralin.mobile.geometry.Geometry geometry = vectorElement.getGeometry();
                                MapPos pos = geometry.getCenterPos();
                                pos = PubDef.getPos84FromPosOnMap(m_proj, pos);
                                // First the vertex selected before is drawn again in normal or
                                // last style, in whichever list it came from.
                                if(POINTIN == POINT_IN_POINTLIST){
                                    if(selectIndex !=-1){
                                        MapPos mapPos =PubDef.getPosOnMapFrom84(m_proj,selectMapPos);
                                        Point tempPoint;
                                        if(m_points.size() >0 && selectIndex == m_points.size()-1){
                                            tempPoint = new Point(mapPos, lastPointStyle);
                                        }else{
                                            tempPoint = new Point(mapPos, pointStyle);
                                        }
                                        //将移动之前的点删除
                                        m_vdsPoint.remove(selectPoint);
                                        m_points.remove(selectIndex);
                                        //添加 移动后的点
                                        m_vdsPoint.add(tempPoint);
                                        m_points.add(selectIndex,tempPoint);

                                    }
                                }else if (POINTIN == POINT_IN_POLYGONS){
                                    //如果在多边形顶点上则更新绘制
                                    if(polygons !=null && polygons.size() >0){
                                        // The holder of the previous selection is found through
                                        // polygonKey.
                                        PolygonHolder polygon = polygons.get(polygonKey);

                                        if(selectIndex !=-1){
                                            MapPos mapPos =PubDef.getPosOnMapFrom84(m_proj,selectMapPos);
                                            Point tempPoint;
                                            if(polygon.getPoints().size() >0 && selectIndex == polygon.getPoints().size()-1){
                                                tempPoint = new Point(mapPos, lastPointStyle);
                                            }else{
                                                tempPoint = new Point(mapPos, pointStyle);
                                            }
                                            //将移动之前的点删除
                                            m_vdsPoint.remove(selectPoint);
                                            polygon.getPoints().remove(selectIndex);
                                            //添加 移动后的点
                                            m_vdsPoint.add(tempPoint);
                                            polygon.getPoints().add(selectIndex,tempPoint);
                                        }

                                    }
                                }
                                // Reset before searching; if no vertex matches, POINTIN stays
                                // DEFAULT and movePoint changes nothing.
                                POINTIN = DEFAULT;
                                // Vertices of the drawing are searched first, by comparing the
                                // text of the clicked lon/lat with each vertex.
                                for(int i=0;i<m_pointList.size();i++){
                                    MapPos mapPos = m_pointList.get(i);
                                    if(pos.toString().equals(mapPos.toString())){
                                        POINTIN = POINT_IN_POINTLIST;
                                        selectIndex =i;
                                        //有选择过就更换选择的点
                                        selectMapPos = m_pointList.get(selectIndex);
                                        selectPoint = new Point(PubDef.getPosOnMapFrom84(m_proj,selectMapPos),selectPointStyle);
                                        m_vdsPoint.remove(m_points.get(selectIndex));
                                        m_points.remove(selectIndex);

                                        //添加新的点
                                        m_vdsPoint.add(selectPoint);
                                        m_points.add(selectIndex,selectPoint);
                                        break;
                                    }
                                }
                                if(POINTIN == POINT_IN_POINTLIST && selectPoint !=null){

                                }else if(!(polygons == null || polygons.size()==0)) {
                                    // Saved polygons are searched only when no drawing vertex
                                    // matched; the break leaves only the inner loop, so the
                                    // remaining holders are still scanned.
                                    Iterator iterator = polygons.keySet().iterator();
                                    while (iterator.hasNext()) {
                                        String key = (String) iterator.next();
                                        PolygonHolder polygon = polygons.get(key);
                                        List<MapPos> posList = polygon.getPositions();
                                        for (int i = 0; i < posList.size(); i++) {
                                            MapPos poi = posList.get(i);
                                            // A match stores the holder key and index and redraws
                                            // that vertex with selectPointStyle.
                                            if (pos.toString().equals(poi.toString())) {
                                                POINTIN = POINT_IN_POLYGONS;
                                                polygonKey = key;
                                                selectIndex = i;
                                                //有选择过就更换选择的点
                                                selectMapPos = posList.get(selectIndex);
                                                selectPoint = new Point(PubDef.getPosOnMapFrom84(m_proj, selectMapPos), selectPointStyle);
                                                m_vdsPoint.remove(polygon.getPoints().get(selectIndex));
                                                polygon.getPoints().remove(selectIndex);

                                                //添加新的点
                                                m_vdsPoint.add(selectPoint);
                                                polygon.getPoints().add(selectIndex, selectPoint);
                                                break;
                                            }
                                        }
                                    }
                                }
                                // Returns the base listener's result for the click.
                                return super.onVectorElementClicked(clickInfo);
                            }
                        });
                        // A no-op tap listener keeps map taps from adding vertices while
                        // adjusting.
                        mNewPolygonOverlay.setListener(new TapDetector.TapListener(){

                            @Override
                            public void onTap(MapPos pos) {
                            }

                        });
                    }else {
                        ToastUtil.showMsgInCenterLong(mContext,"勾绘地块后可进行调整！");
                    }
                }

            }
        });
        //图斑调整界面
        ly_view_move.setOnTouchListener(new View.OnTouchListener() {
            // Consumes every touch on the move panel so it never reaches the map underneath.
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        // Leaving adjust mode shows the tools again, gives the selected vertex its normal or last
        // style, clears the selection and restores tap handling.
        iv_move_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                    iv_adjust.setSelected(false);
                    ly_view_move.setVisibility(View.GONE);
                    iv_adjust.setVisibility(View.VISIBLE);
                    iv_stand_point.setVisibility(View.VISIBLE);
                    if(mType == TYPE_POLYGON){
                        iv_input_coord_group.setVisibility(View.VISIBLE);
                        iv_stand_point.setVisibility(View.VISIBLE);
                    }
                    iv_layer.setVisibility(View.GONE);
                // Restores the style of the selected vertex in the drawing; index last gets
                // lastPointStyle.
                if(POINTIN == POINT_IN_POINTLIST){
                    if(selectIndex !=-1){
                        MapPos mapPos =PubDef.getPosOnMapFrom84(m_proj,selectMapPos);
                        Point tempPoint;
                        if(m_points.size() >0 && selectIndex == m_points.size()-1){
                            tempPoint = new Point(mapPos, lastPointStyle);
                        }else{
                            tempPoint = new Point(mapPos, pointStyle);
                        }
                        //将移动之前的点删除
                        m_vdsPoint.remove(selectPoint);
                        m_points.remove(selectIndex);
                        //添加 移动后的点
                        m_vdsPoint.add(tempPoint);
                        m_points.add(selectIndex,tempPoint);
                        selectIndex = -1;
                        selectMapPos = null;
                        selectPoint = null;
                        POINTIN  = DEFAULT;
                    }

                }else if(POINTIN == POINT_IN_POLYGONS){
                    //如果在多边形顶点上则更新绘制
                    if(selectIndex !=-1){
                        PolygonHolder polygon = polygons.get(polygonKey);
                        List<Point> points = polygon.getPoints();
                        MapPos mapPos =PubDef.getPosOnMapFrom84(m_proj,selectMapPos);
                        Point tempPoint;
                        if(points.size() >0 && selectIndex == points.size()-1){
                            tempPoint = new Point(mapPos, lastPointStyle);
                        }else{
                            tempPoint = new Point(mapPos, pointStyle);
                        }
                        //将移动之前的点删除
                        m_vdsPoint.remove(selectPoint);
                        //添加 移动后的点
                        m_vdsPoint.add(tempPoint);
                        points.remove(selectIndex);
                        points.add(selectIndex,tempPoint);
                        selectIndex = -1;
                        selectMapPos = null;
                        selectPoint = null;
                        POINTIN  = DEFAULT;
                    }


                }
                // Vertex clicks go back to the base handling, with no selection.
                m_layerPoint.setVectorElementEventListener(new VectorElementEventListener(){
                    @Override
                    public boolean onVectorElementClicked(VectorElementClickInfo clickInfo) {

                        return super.onVectorElementClicked(clickInfo);
                    }
                });
                // Map taps add vertices, or positions in multiple mode, again once adjust mode is
                // left.
                mNewPolygonOverlay.setListener(new TapDetector.TapListener(){

                    @Override
                    public void onTap(MapPos pos) {
                        if (isMultiple) {
                            clickMultiplePoint(pos);
                        } else {
                            clickMap(pos);
                        }
                    }

                });
            }
        });

        // ACTION_DOWN moves one step; after 500 ms from the press each ACTION_MOVE moves another.
        // Example: press at 0 ms, move events at 600 and 650 ms give three steps.
        iv_move_top.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // Time of the original press, shared by every event of the gesture.
                long downtime = event.getDownTime(); //控件被按时的时间
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        movePoint(MOVE_TOP);
                        long time = event.getEventTime();


                        if (!iv_move_top.isSelected()) {
                            iv_move_top.setSelected(true);
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        iv_move_top.setSelected(false);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        //判断长按
                        long time2 = event.getEventTime();
                        // ACTION_MOVE falls through to default, which only breaks.
                        if (time2 - downtime > 500) {
                            movePoint(MOVE_TOP);
                        }
                    default:
                        break;
                }
                return true;
            }
        });
        // Same handling as the top arrow, moving one metre south.
        iv_move_bottom.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                long downtime = event.getDownTime(); //控件被按时的时间
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        movePoint(MOVE_BOTTOM);
                        long time = event.getEventTime();


                        if (!iv_move_bottom.isSelected()) {
                            iv_move_bottom.setSelected(true);
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        iv_move_bottom.setSelected(false);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        //判断长按
                        long time2 = event.getEventTime();
                        if (time2 - downtime > 500) {
                            movePoint(MOVE_BOTTOM);
                        }
                    default:
                        break;
                }
                return true;
            }
        });

        // Same handling as the top arrow, moving one metre west at the vertex's latitude.
        iv_move_left.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                long downtime = event.getDownTime(); //控件被按时的时间
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        movePoint(MOVE_LEFT);
                        long time = event.getEventTime();


                        if (!iv_move_left.isSelected()) {
                            iv_move_left.setSelected(true);
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        iv_move_left.setSelected(false);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        //判断长按
                        long time2 = event.getEventTime();
                        if (time2 - downtime > 500) {
                            movePoint(MOVE_LEFT);
                        }
                    default:
                        break;
                }
                return true;
            }
        });
        // Same handling as the top arrow, moving one metre east at the vertex's latitude.
        iv_move_right.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                long downtime = event.getDownTime(); //控件被按时的时间
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        movePoint(MOVE_RIGHT);
                        long time = event.getEventTime();


                        if (!iv_move_right.isSelected()) {
                            iv_move_right.setSelected(true);
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        iv_move_right.setSelected(false);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        //判断长按
                        long time2 = event.getEventTime();
                        if (time2 - downtime > 500) {
                            movePoint(MOVE_RIGHT);
                        }
                    default:
                        break;
                }
                return true;
            }
        });
        //多边形进行保存
        iv_multipolygon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(iv_adjust.isSelected()){
                    ToastUtil.showMsgInCenterShort(mContext,"请先退出调整模式");
                    return;
                }

                // Saving only applies to polygon mode.
                if (mType != TYPE_POLYGON) {
                    return;
                }
                // With no saved polygons, there must be a drawing to save.
                if (polygons == null || polygons.size() == 0) {//如果多边形数据为null，则多边形没有被绘制,图形保存
                    if(CollectionUtil.isEmpty(m_pointList)){
                        ToastUtil.showMsgInCenterShort(mContext,"请先勾绘地块");
                        return;
                    }
                }
                //检查图形是否为多边形，如果是则直接保存该多边形,否则直接结束
                boolean flag = checkIsPolygon();
                if(!flag){
                    return;
                }
                savePolygon();

            }
        });

        // Switches between polygon drawing and multiple-position mode; both paths clear the
        // drawing and positions first.
        title_multiple_tb.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String msg;
                // Needs an online login and a network connection, each failing with its own toast.
                if (!mApp.isOnlineLogin()) {
                    ToastUtil.showMsg(mContext, "离线登录状态，不支持使用该功能!");
                    return;
                }
                if (!ConnectUtil.isNetworkConnected(mContext)) {
                    ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
                    return;
                }
                if(iv_adjust.isSelected()){
                    ToastUtil.showMsgInCenterShort(mContext,"请先退出调整模式");
                    return;
                }
                // Turning the mode off returns to polygon drawing with fresh layers.
                if (isMultiple) {
                    isMultiple = false;
                    title_indoorloc_toggle.setImageResource(R.drawable.toggle_off);
                    geoPoints.clear();
                    clear();
                    setData(TYPE_POLYGON, mFromTag, false);
                    msg="请绘制图形进行图斑查询！";
                } else {
                    // Turning the mode on uses a point-only layer and loads nearby project
                    // outlines for reference.
                    isMultiple = true;
                    title_indoorloc_toggle.setImageResource(R.drawable.toggle_on);
                    geoPoints.clear();
                    clear();
                    setData(TYPE_MULTIPLE_POINT, mFromTag, false);
                    getNetPolygons();
                    msg="请选择单个或多个位置进行图斑查询！";
                }
                ToastUtil.showMsgLongTime(mContext,msg);
            }
        });
    }









    /**
     * Builds all drawing styles; setData calls it on each mode change, so styles are rebuilt each
     * time.
     */
    private void initGeometryStyle() {
        PointStyleBuilder pointStyleBuilder1 = new PointStyleBuilder();
        pointStyleBuilder1.setColor(new com.garralin.mobile.graphics.Color(0xffbd2828));
        pointStyleBuilder1.setSize(10);
        pointStyle = pointStyleBuilder1.buildStyle();

        // Selected vertex: a bitmap at size 30, so it stands out from the size-10 vertices.
        PointStyleBuilder pointStyleBuilder2 = new PointStyleBuilder();
        pointStyleBuilder2.setBitmap(PubDef.resIdToGwBitmap(mContext, R.drawable.point_selected));
        pointStyleBuilder2.setSize(30);
        selectPointStyle = pointStyleBuilder2.buildStyle();


        // Style for the newest vertex, size 10 in its own colour.
        PointStyleBuilder pointStyleBuilder3 = new PointStyleBuilder();
        pointStyleBuilder3.setColor(new Color(0xff1afa29));
        pointStyleBuilder3.setSize(10);
        lastPointStyle = pointStyleBuilder3.buildStyle();

        // Edges: blue, width 2.
        LineStyleBuilder lineStyleBuilder = new LineStyleBuilder();
        lineStyleBuilder.setWidth(2);
        lineStyleBuilder.setColor(new Color(android.graphics.Color.BLUE));
        lineStyle = lineStyleBuilder.buildStyle();

        PolygonStyleBuilder polygonStyleBuilder = new PolygonStyleBuilder();
        polygonStyleBuilder.setColor(new Color(0x660066cc));
        polygonStyle = polygonStyleBuilder.buildStyle();

        // Area label: red, not hidden when it overlaps other labels.
        TextStyleBuilder textStyleBuilder = new TextStyleBuilder();
        textStyleBuilder.setFontSize(DensityUtil.dip2px(mContext, 6));
        textStyleBuilder.setStrokeWidth(DensityUtil.dip2px(mContext, 0.1f));
        textStyleBuilder.setStrokeColor(new Color(android.graphics.Color.RED));
        textStyleBuilder.setColor(new Color(android.graphics.Color.RED));
        textStyleBuilder.setHideIfOverlapped(false);
        textStyle = textStyleBuilder.buildStyle();


        // Name label: smaller, hidden when it overlaps, used by addPolygonText.
        TextStyleBuilder textStyleBuilder1 = new TextStyleBuilder();
        textStyleBuilder1.setFontSize(DensityUtil.dip2px(mContext, 4));
        textStyleBuilder1.setStrokeWidth(DensityUtil.dip2px(mContext, 0.1f));
        textStyleBuilder1.setStrokeColor(new Color(android.graphics.Color.RED));
        textStyleBuilder1.setColor(new Color(android.graphics.Color.RED));
        textStyleBuilder1.setHideIfOverlapped(true);
        textStyle1 = textStyleBuilder1.buildStyle();

    }

    /**
     * Creates three new sources and layers and adds them to the map without removing what these
     * fields held before, then resets the drawing lists and routes map taps into clickMap.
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
        // Polygon layer clicks delete a saved polygon through its marker.
        m_layerPolygon.setVectorElementEventListener(new PolygonClickListener());
        m_pointList = new ArrayList<>();
        m_points = new ArrayList<>();
        m_lines = new ArrayList<>();
        m_texts_distance = new ArrayList<>();

        // TapDetector gets first refusal on single clicks, see the map listener below.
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
                // Only single clicks are handled, and only while the detector exists.
                if (null != mNewPolygonOverlay && mapClickInfo.getClickType() == ClickType.CLICK_TYPE_SINGLE) {
                    // A click in point mode turns the screen into polygon drawing; the view
                    // changes are posted to the main looper through mHandler.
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
                    // Click position converted from map coordinates to lon/lat before it reaches
                    // the detector.
                    MapPos mapPos = PubDef.getPos84FromPosOnMap(m_proj, mapClickInfo.getClickPos());
                    // If the detector consumes the tap, the default map handling is skipped.
                    if (mNewPolygonOverlay.onTap(mapPos)) {
                        return;
                    }
                }
                super.onMapClicked(mapClickInfo);
            }
        });
    }

    /**
     * 初始化点图层
     */
    private void initPointLayer() {
        // Multiple mode builds only a point source and layer; the line and polygon sources keep
        // whatever they held.
        m_vdsPoint = new LocalVectorDataSource(m_proj, LocalSpatialIndexType.LOCAL_SPATIAL_INDEX_TYPE_KDTREE);
        m_layerPoint = new VectorLayer(m_vdsPoint);
        ((MainActivity) mContext).getMapView().getLayers().add(m_layerPoint);
        m_pointList = new ArrayList<>();
        m_points = new ArrayList<>();

        mNewPolygonOverlay = new TapDetector();
        mNewPolygonOverlay.setClickEnabled(true);

        // Taps become positions through clickMultiplePoint.
        mNewPolygonOverlay.setListener(new TapDetector.TapListener() {
            @Override
            public void onTap(MapPos mapPos) {
                clickMultiplePoint(mapPos);
            }
        });
        ((MainActivity) mContext).getMapView().setMapEventListener(new MapEventListener() {
            @Override
            public void onMapClicked(MapClickInfo mapClickInfo) {
                // Same click routing as initLayer, including the switch out of point mode.
                if (null != mNewPolygonOverlay && mapClickInfo.getClickType() == ClickType.CLICK_TYPE_SINGLE) {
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
                    MapPos mapPos = PubDef.getPos84FromPosOnMap(m_proj, mapClickInfo.getClickPos());
                    if (mNewPolygonOverlay.onTap(mapPos)) {
                        return;
                    }
                }
                super.onMapClicked(mapClickInfo);
            }
        });
    }

    /**
     * 初始化recycler数据
     * */
    private void initRecycler(){
        // Horizontal list of query tags, rebuilt from the node list on each call.
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false));
        if (cloudTagList == null){
            cloudTagList = new ArrayList<>();
        }else {
            cloudTagList.clear();
        }
        // With no nodes cached, they are fetched on a worker thread and the list is built on the
        // UI thread; otherwise it is built at once.
        if (CollectionUtil.isEmpty(mApp.getCloudNodeList())){
            ThreadUtil.runOnSubThreadC(new Runnable() {
                @Override
                public void run() {
                    // getCloudQueryItems fills mApp's node list; a false return leaves the list
                    // without an adapter.
                    boolean success = mApp.getSurveyLogic().getCloudQueryItems(mApp.getCloudNodeList(), 0, strErr);
                    ThreadUtil.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (success && CollectionUtil.isNotEmpty(mApp.getCloudNodeList())){
                                List<CloudTag> nationCloudTagsFromNodes = CloudUtil.getNationCloudTagsFromNodes(mApp.getCloudNodeList());
                                if (CollectionUtil.isNotEmpty(nationCloudTagsFromNodes)){
                                    for (CloudTag cloudTag : nationCloudTagsFromNodes){
                                        // Tags whose name contains "basic" are selected and cannot
                                        // be unselected; all others start unselected and can be
                                        // toggled.
                                        if (cloudTag.getTag().contains("基础")){
                                            cloudTag.setSel(true);
                                            cloudTag.setCanChangeSel(false);
                                        }else {
                                            cloudTag.setSel(false);
                                            cloudTag.setCanChangeSel(true);
                                        }
                                    }

                                    // Order: tags containing "basic" first, then "time-series
                                    // imagery", "advanced query", "multi-year status"; all others
                                    // compare equal and keep their relative order, since
                                    // Collections.sort is stable.
                                    Collections.sort(nationCloudTagsFromNodes, new Comparator<CloudTag>() {
                                        @Override
                                        public int compare(CloudTag o1, CloudTag o2) {
                                            if (o1.getTag() != null && o1.getTag().contains("基础")) {
                                                return -1; // o1 comes before o2
                                            } else if (o2.getTag() != null && o2.getTag().contains("基础")) {
                                                return 1; // o2 comes before o1
                                            } else if (o1.getTag() != null && o1.getTag().contains("时序影像")) {
                                                return -1; // o1 comes before o2
                                            } else if (o2.getTag() != null && o2.getTag().contains("时序影像")) {
                                                return 1; // o2 comes before o1
                                            } else if (o1.getTag() != null && o1.getTag().contains("高级查询")) {
                                                return -1; // o1 comes before o2
                                            } else if (o2.getTag() != null && o2.getTag().contains("高级查询")) {
                                                return 1; // o2 comes before o1
                                            } else if (o1.getTag() != null && o1.getTag().contains("多年现状")) {
                                                return -1; // o1 comes before o2
                                            } else if (o2.getTag() != null && o2.getTag().contains("多年现状")) {
                                                return 1; // o2 comes before o1
                                            } else {
                                                return 0; // They are equal
                                            }
                                        }
                                    });
                                    cloudTagList.addAll(nationCloudTagsFromNodes);
                                }
                                // The adapter is only set when loading succeeded.
                                cloudTagAdapter = new CloudTagAdapter(cloudTagList);
                                recyclerView.setAdapter(cloudTagAdapter);
                            }
                        }
                    });
                }
            });
        }else {
            // Same tag rules and order as the asynchronous branch, applied at once.
            List<CloudTag> nationCloudTagsFromNodes = CloudUtil.getNationCloudTagsFromNodes(mApp.getCloudNodeList());
            if (CollectionUtil.isNotEmpty(nationCloudTagsFromNodes)){
                for (CloudTag cloudTag : nationCloudTagsFromNodes){
                    if (cloudTag.getTag().contains("基础")){
                        cloudTag.setSel(true);
                        cloudTag.setCanChangeSel(false);
                    }else {
                        cloudTag.setSel(false);
                        cloudTag.setCanChangeSel(true);
                    }
                }
                Collections.sort(nationCloudTagsFromNodes, new Comparator<CloudTag>() {
                    @Override
                    public int compare(CloudTag o1, CloudTag o2) {
                        if (o1.getTag() != null && o1.getTag().contains("基础")) {
                            return -1; // o1 comes before o2
                        } else if (o2.getTag() != null && o2.getTag().contains("基础")) {
                            return 1; // o2 comes before o1
                        } else if (o1.getTag() != null && o1.getTag().contains("时序影像")) {
                            return -1; // o1 comes before o2
                        } else if (o2.getTag() != null && o2.getTag().contains("时序影像")) {
                            return 1; // o2 comes before o1
                        } else if (o1.getTag() != null && o1.getTag().contains("高级查询")) {
                            return -1; // o1 comes before o2
                        } else if (o2.getTag() != null && o2.getTag().contains("高级查询")) {
                            return 1; // o2 comes before o1
                        } else if (o1.getTag() != null && o1.getTag().contains("多年现状")) {
                            return -1; // o1 comes before o2
                        } else if (o2.getTag() != null && o2.getTag().contains("多年现状")) {
                            return 1; // o2 comes before o1
                        } else {
                            return 0; // They are equal
                        }
                    }
                });
                cloudTagList.addAll(nationCloudTagsFromNodes);
            }

            cloudTagAdapter = new CloudTagAdapter(cloudTagList);
            recyclerView.setAdapter(cloudTagAdapter);
        }
    }

    private void initUI() {
        // 主布局
        mNewCloudLayout = (ViewGroup) mInflater.inflate(R.layout.new_cloud_layout4, null);
        // Views are looked up before initRecycler and initClick, which attach to them.
        mProgressSatelliteDialog = ProgressDilogUtil.getProgressDialog((MainActivity) mContext);
        tv_title = mNewCloudLayout.findViewById(R.id.title_tv);
        backView = mNewCloudLayout.findViewById(R.id.title_back);
        iv_layer = mNewCloudLayout.findViewById(R.id.new_cloud_iv_layer);
        recyclerView = mNewCloudLayout.findViewById(R.id.new_cloud_recyclerview);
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
        iv_stand_point = mNewCloudLayout.findViewById(R.id.iv_stand_point);
        iv_input_coord_group = mNewCloudLayout.findViewById(R.id.iv_input_coord_group);
        iv_multipolygon = mNewCloudLayout.findViewById(R.id.new_cloud_iv_multipolygon);

        title_multiple_tb = mNewCloudLayout.findViewById(R.id.title_multiple_tb);
        title_tv_tb_query = mNewCloudLayout.findViewById(R.id.title_tv_tb_query);
        title_indoorloc_toggle = mNewCloudLayout.findViewById(R.id.title_indoorloc_toggle);

        // The multiple-position toggle is always shown.
        title_multiple_tb.setVisibility(View.VISIBLE);
        // The tag list loads before click handlers are set.
        initRecycler();
        initClick();

        // The tutorial video shows while the "is_video_tip" preference is true, which is the
        // default.
        Boolean showTips = (Boolean) SharedPrefrencesUtil.getData(mContext, "user", "is_video_tip", Boolean.TRUE);
        if (showTips) {
            showVideoTipsPopView(mNewCloudLayout);
        }
    }

	/**
	 * Nudges the selected vertex one step: 1 up, 2 down, 3 left, 4 right. Any other value keeps
	 * the position but still runs the validity check and redraw.
	 */
	private void movePoint(final int dir) {
		// Nothing happens without a selected vertex except a toast asking the user to select one.
		if (selectIndex == -1 || selectMapPos == null || selectPoint == null) {
			ThreadUtil.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					ToastUtil.showMsgInCenterLong(mContext, "选中勾绘点进行调整");
				}
			});
		}else{
			// The vertex's z is kept unchanged.
			double nx = selectMapPos.getX(), ny = selectMapPos.getY(), nz = selectMapPos.getZ();
			// An unknown direction leaves nx and ny as they were.
			switch (dir) {
				case MOVE_TOP:
					ny = selectMapPos.getY() + getMoveLat(1.0);
					// 上
					break;
				case MOVE_BOTTOM:
					// 下
					ny = selectMapPos.getY() - getMoveLat(1.0);
					break;
				case MOVE_LEFT:
					// 左
					nx = selectMapPos.getX() - getMoveLng(selectMapPos.getY(), 1.0);
					break;
				case MOVE_RIGHT:
					// 右
					nx = selectMapPos.getX() + getMoveLng(selectMapPos.getY(), 1.0);
					break;
			}

			// The selected vertex belongs to the polygon being drawn.
			if (POINTIN == POINT_IN_POINTLIST) {
				MapPos pos = new MapPos(nx,ny,nz);
				// The new position replaces the old one at the same index, so edge order is kept.
				m_pointList.remove(selectIndex);
				m_pointList.add(selectIndex, pos);

				// Only a non-crossing result is redrawn; otherwise the old position is put back
				// below.
				if(MissionUtil.isNonIntersectingToEnd(m_pointList)){
					selectMapPos = pos;

					// Old fill, area label, edges and length labels are removed by reference
					// before the new ones are built.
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

					if (m_texts_distance != null && m_texts_distance.size() > 0) {
						for (Text t : m_texts_distance) {
							m_vdsLine.remove(t);
						}
					}
					// The selected marker is replaced at the same index in the source and in
					// m_points.
					m_vdsPoint.remove(selectPoint);
					m_points.remove(selectIndex);
					selectPoint = new Point(PubDef.getPosOnMapFrom84(m_proj, selectMapPos), selectPointStyle);
					m_vdsPoint.add(selectPoint);
					m_points.add(selectIndex, selectPoint);

					// Edges between consecutive vertices are rebuilt from scratch, each with its
					// length label.
					if (m_pointList.size() >= 2) {

						m_lines.clear();
						m_texts_distance.clear();
						for (int i = 0; i < m_pointList.size() - 1; i++) {
							Line l = MapUtil.getLine(m_proj,
									m_pointList.get(i),
									m_pointList.get(i + 1),
									lineStyle);
							Text t = getText(m_pointList.get(i),
									m_pointList.get(i + 1));
							m_lines.add(l);
							m_texts_distance.add(t);

							m_vdsLine.add(l);
							m_vdsLine.add(t);


						}
					}

					// The closing edge from the last vertex back to vertex 0, once there are three
					// vertices.
					if (m_pointList.size() >= 3) {
						Line l_mid = MapUtil.getLine(m_proj,
								m_pointList.get(0),
								m_pointList.get(m_pointList.size() - 1),
								lineStyle);

						Text t = getText(m_pointList.get(0),
								m_pointList.get(m_pointList.size() - 1));
						m_lines.add(l_mid);
						m_texts_distance.add(t);

						m_vdsLine.add(l_mid);
						m_vdsLine.add(t);
					}

					// Fill and area label drawn again for the moved shape.
					if (m_pointList.size() >= 3) {
						m_polygon = MapUtil.getPolygon(
								m_proj,
								m_pointList,
								polygonStyle);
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
					// selectMapPos was not updated on this path, so it still holds the old
					// position to restore.
					m_pointList.remove(selectIndex);
					m_pointList.add(selectIndex, selectMapPos);
				}
			}
			else if(POINTIN == POINT_IN_POLYGONS){
				// The selected vertex belongs to a saved polygon; its positions list is changed in
				// place.
				MapPos pos = new MapPos(nx,ny,nz);

				// A missing holder ends the move without changes.
				PolygonHolder polyholder = polygons.get(polygonKey);
				if (polyholder == null) {
					return;
				}
				List<MapPos> poslist = polyholder.getPositions();
				poslist.remove(selectIndex);
				poslist.add(selectIndex, pos);

				// Same intersection check as for the drawing; on failure the old position is put
				// back.
				if(MissionUtil.isNonIntersectingToEnd(poslist)){

					// Fill, label, marker and edges of this holder come off the map before being
					// rebuilt.
					m_vdsPolygon.remove(polyholder.getMarker());
					m_vdsPolygon.remove(polyholder.getFillPolygon());
					m_vdsPolygon.remove(polyholder.getLabel());
					for (Line l : polyholder.getLines()) {
						m_vdsLine.remove(l);
					}
					for (Text t : polyholder.getTexts()) {
						m_vdsLine.remove(t);
					}

					// Selected marker replaced at the same index in the source and the holder.
					selectMapPos = pos;
					m_vdsPoint.remove(selectPoint);
					polyholder.getPoints().remove(selectIndex);
					selectPoint = new Point(PubDef.getPosOnMapFrom84(m_proj, selectMapPos), selectPointStyle);
					m_vdsPoint.add(selectPoint);
					polyholder.getPoints().add(selectIndex, selectPoint);

					// New fill and area label are built from the moved positions; the old marker
					// is added back.
					polyholder.fillPolygon = MapUtil.getPolygon(
							m_proj,
							polyholder.getPositions(),
							polygonStyle);

					polyholder.label = getTextOverlay( polyholder.getPositions());
					m_vdsPolygon.add(polyholder.getFillPolygon());
					m_vdsPolygon.add(polyholder.getLabel());
					m_vdsPolygon.add(polyholder.getMarker());

					// As in refreashGWMultiPolgyon, only consecutive vertices get an edge; the
					// fill shows the closing side.
					List<Line> lines1 = new ArrayList<>();
					List<Text> texts1 = new ArrayList<>();
					if (polyholder.getPositions().size() >= 2) {
						for (int i = 0; i < polyholder.getPositions().size() - 1; i++) {
							Line l = MapUtil.getLine(m_proj,
									polyholder.getPositions().get(i),
									polyholder.getPositions().get(i + 1),
									lineStyle);
							lines1.add(l);
							texts1.add(getText(polyholder.getPositions().get(i), polyholder.getPositions().get(i + 1)));
						}
					}

					// The holder's edge lists are replaced, so later removals find the current
					// objects.
					polyholder.lines = lines1;
					for (Line l : polyholder.getLines()) {
						m_vdsLine.add(l);
					}
					polyholder.texts = texts1;
					for (Text t : texts1) {
						m_vdsLine.add(t);
					}
				}else{
					ThreadUtil.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							ToastUtil.showMsg(mContext, "绘制的多边形不合法");
						}
					});
					// Puts the old position back at the same index.
					poslist.remove(selectIndex);
					poslist.add(selectIndex, selectMapPos);
				}
			}
		}
	}

	/**
	 * Builds the analysis shape, fills each chosen service with it and submits them one by one on
	 * a worker thread; on full success records are stored and the screen closes.
	 */
	private void newAddCloudAnalyse(final List<CloudService> tempServiceList){
		String wkt = "";

		float mjMapPos = 0;
		float radius = 0;
		GeoPoint center = null;
		/* 分析类型。
	      1---圆，
	      2---多边形。
	      */
		int analyseType = 2;

		// An empty WKB is kept when WKT parsing fails below.
		byte[] shape = new byte[0];
		ArrayList<MapPos> m_pointList_mappos = new ArrayList<MapPos>();
		// Point mode analyses a circle made of points spaced every 9°, starting at 9°.
		if(mType == TYPE_POINT){
			analyseType = 1;

			// Only logs the focus position.
			if(!mIsSendLocatePoint){
				int[] location = new int[2];
				pointView.getLocationOnScreen(location);
				LogUtils.i("point", "" + mMapView.getFocusPos().getX() + mMapView.getFocusPos().getY());
			}
			//地图位置
			if(mIsSendLocatePoint){
				// Locate-now uses the overlay's fix; otherwise the map focus under the centre
				// marker is used.
				center = myLocationOverlay.getCurrentPoint();
			}
			else
				center = PubDef.getGeoPointFromPosOnMap(m_proj, mMapView.getFocusPos());
			// 200 is converted by getDistOnMap at the centre, and the result is used as the
			// circle's radius in Mercator units.
			float circleRadius = (float)200;
			float rf = com.garralin.cloudquery_leader.app.Spatialcalculate.getDistOnMap(center, circleRadius);
			MapPos posMec;
			if(mIsSendLocatePoint){
				posMec = PubDef.GeoPointToMapPosMec(center);
			}
			else
				posMec = PubDef.getPosMecFromPosOnMap(mMapView.getFocusPos());
			MapPos posMecTmp ;
			float r = rf;
			// Angles from 0.05π to 2π in steps of 0.05π, i.e. 9° apart; each point is converted
			// from Mercator to lon/lat.
			for(double d = 0.05*Math.PI;d<=2*Math.PI;d+=0.05*Math.PI)//每隔9度取一个点
			{
				posMecTmp = new MapPos(posMec.getX()+r*Math.sin(d),posMec.getY()+r*Math.cos(d));
				m_pointList_mappos.add(PubDef.MapPosMecToPos84(posMecTmp));
			}
		}else if(mType == TYPE_POLYGON){
			analyseType = 2;
			// This shares the list with m_pointList until toWgs84 returns a copy.
			m_pointList_mappos = m_pointList;
			// No drawing and no saved polygons, a drawing of one or two vertices, and a crossing
			// drawing are each rejected with a toast.
			if(m_pointList_mappos.size() == 0 && !(polygons != null && polygons.size() != 0)){
				ToastUtil.showMsg(mContext, "绘制多边形至少需要三个点");
				return;
			}else{
				if (m_pointList_mappos.size() != 0 && m_pointList_mappos.size() < 3) {
					ToastUtil.showMsg(mContext, "绘制多边形至少需要三个点");
					return;
				}

				else {
					if (m_pointList_mappos.size() != 0 && !MissionUtil.isNonIntersectingFromStart(m_pointList_mappos)) {
						ToastUtil.showMsg(mContext, "绘制的多边形不合法");
						return;
					}
				}
			}
		}

		com.vividsolutions.jts.geom.Polygon polygon = null;
		GeometryFactory geometryFactory = new GeometryFactory();
		float mjPolygon = 0;


		// A drawing or circle exists; saved polygons are merged into it below.
		if(m_pointList_mappos.size() != 0){
			// Converted to WGS84 before any WKT is built, so the request always carries WGS84.
			m_pointList_mappos = toWgs84(m_pointList_mappos);
			polygon = getWktPolygonByPos(m_pointList_mappos);

			// Area of the drawing alone, in square metres; the radius below comes from it.
			mjPolygon = (float)Spatialcalculate.toAreaMapPos(m_pointList_mappos);

			//如果有多个多边形则将所有绘制的多边形和自定义区域进行合并分析
			if (polygons != null && polygons.size() != 0) {
				// Saved polygons fill the first slots and the drawing goes last. Example: 2 saved
				// give a MultiPolygon of 3.
				com.vividsolutions.jts.geom.Polygon[] polygonmoda = new com.vividsolutions.jts.geom.Polygon[polygons.size() + 1];
				int index = 0;
				for (String key1 : polygons.keySet()) {

					polygonmoda[index] = getWktPolygonByPos(toWgs84(polygons.get(key1).getPositions()));
					index++;
				}
				polygonmoda[polygonmoda.length - 1] = polygon;
				Geometry geometry = geometryFactory.createMultiPolygon(polygonmoda);
				// Area of the whole MultiPolygon converted to mu.
				mjMapPos = (float) (MapUtil.getArea(geometry) / 666.66);
				wkt = geometry.toString();
			} else {
				mjMapPos = (float) (mjPolygon / 666.66);
				wkt = polygon.toString();
			}
		}
		else{
			//单选一个行政区
			if (polygons.size() == 1) {
				// Only saved polygons: one saved polygon is sent as a single polygon.
				for (String key1 : polygons.keySet()) {
					Geometry geometry = getWktPolygonByPos(toWgs84(polygons.get(key1).getPositions()));
					mjPolygon = (float) Spatialcalculate.toAreaMapPos(toWgs84(polygons.get(key1).getPositions()));
					mjMapPos = (float) (MapUtil.getArea(geometry) / 666.66);
					wkt = geometry.toString();
				}
			}
			//多个行政区划图层 或者无行政区图层

			else {
				// Several saved polygons: area and radius come from the first in key order, which
				// a Hashtable does not fix.
				com.vividsolutions.jts.geom.Polygon[] polygonmoda = new com.vividsolutions.jts.geom.Polygon[polygons.size()];
				int index = 0;
				for (String key1 : polygons.keySet()) {
					com.vividsolutions.jts.geom.Polygon polygroup = getWktPolygonByPos(toWgs84(polygons.get(key1).getPositions()));
					if (index == 0) {
						mjPolygon = (float) Spatialcalculate.toAreaMapPos(toWgs84(polygons.get(key1).getPositions()));
					}
					polygonmoda[index] = polygroup;
					index++;

				}

				Geometry geometry = geometryFactory.createMultiPolygon(polygonmoda);
				mjMapPos = (float) (MapUtil.getArea(geometry) / 666.66);
				wkt = geometry.toString();
			}
		}
		// Radius of a circle with the same area. Example: 31 416 m² gives 100 m.
		radius = (float) (Math.sqrt(mjPolygon/Math.PI));
		// Centre of the drawing's bounds, or of the first saved polygon in key order.
		if(m_pointList_mappos.size() != 0){
			GeoBound geoBound = new GeoBound(m_pointList_mappos);
			center = geoBound.mGeoCenter;
		}else{

			for (String key: polygons.keySet()) {

				PolygonHolder polygonHolder = polygons.get(key);
				GeoBound geoBound = new GeoBound(toWgs84(polygonHolder.getPositions()));
				center = geoBound.mGeoCenter;
				break;
			}
		}
		WKTReader wktReader = new WKTReader();
		Geometry wkts = null;

		try {
			// SRID text is adjusted before parsing; a parse failure keeps the WKT but leaves shape
			// empty.
			wkt= GeometryUtil.wktShapeReplaceSRID(wkt);
			wkts = wktReader.read(wkt);

			WKBWriter wkbWriter = new WKBWriter();
			shape = wkbWriter.write(wkts);
		} catch (ParseException e) {
			e.printStackTrace();
		}

		// One request id groups all services of this submission; each service also gets its own
		// random id.
		String requestId = UUID.randomUUID().toString();;
		// All services share one analysis number.
		String bh = "" + getNewAnalyseBh();
		String requestTime = Constant.SDF_REQUESTTIME_DB.format(new Date());

		for (CloudService tmp : tempServiceList) {
			CloudService result = tmp;
			result.id = UUID.randomUUID().toString();
			result.requestId = requestId;
			result.bh = bh;

			// Tablets ask for 530×426 images.
			if (PhoneUtil.isPad(mContext)) {
				result.picWidth = 530;
				result.picHeight = 426;
			}

			result.type = analyseType;
			result.isCoorTrans = 0;
			result.wkt = wkt;
			result.shape = shape;
			result.mj = mjMapPos;
			result.radius = radius;
			// E6 integers to degrees. Example: 36123456 gives 36.123456.
			result.centerLat = center.getLatitudeE6()*1.000000/1E6;
			result.centerLon = center.getLongitudeE6()*1.000000/1E6;
			result.requestTime = requestTime;
			// Analysis requests use typeMark 1, queries use 0.
			result.typeMark = 1;
		}


		// The progress dialog is created once and shared by the three submit methods.
		if(mProgressDialog == null){
			mProgressDialog = new ProgressDialog(mContext);
			Common.SetProgressDialog(mProgressDialog, 0);
		}

		mProgressDialog.setTitle("请稍后...");
		// A finishing activity stops here, before anything is submitted.
		if(ActivityUtil.isActivityFinishing(mContext))
			return;
		mProgressDialog.show();
		mNeedQueryTime=0;

		// Submission runs on a worker thread; the UI is only touched through runOnUiThread.
		ThreadUtil.runOnSubThreadC(new Runnable() {
			@Override
			public void run() {
				boolean allAdded = true;
				for (final CloudService service : tempServiceList) {
					String requestJson = CloudUtil.changeNotArrayDateToJson(service);
					// Each call fills the shared area code, location name and returnId buffers.
					m_bResult = mApp.getSurveyLogic().addNewCloudQuery(service.id,
							service.nodeId, service.requestId,
							service.tag, service.typeMark, service.bh,
							requestJson, service.centerLon, service.centerLat,
							CloudMod.valueOf(service.mod), strCloudAreaCode,
							strLocationName, returnId, strErr);

					// Success fills the region name from the local county table when the code is
					// known.
					if (m_bResult) {
						PubDef.CountyInfo countyInfo = new PubDef.CountyInfo();
						if (UserDbManager.getInstance(mContext).getCountyNameByCode(
								strCloudAreaCode.toString(), countyInfo, strErr)) {
							service.regionName = countyInfo.name;
						}

						service.regionCode = strCloudAreaCode.toString();
						service.locationName = strLocationName.toString();

						//删除本地已有的重复记录
						if (CloudDbManager.getInstance(mContext).isExistCloudId(service.id, strErr)){
							// Removes any local record stored under the temporary id before it is
							// replaced.
							CloudDbManager.getInstance(mContext).delCloudServiceFromDb(service.id, strErr);
						}

						// The server's id replaces the temporary one.
						service.id = returnId.toString();

					} else {
						ThreadUtil.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								mProgressDialog.dismiss();
								ToastUtil.showMsg(mContext, "新增云分析请求失败："+ strErr, 4000);
							}
						});
						// The first failure stops the loop; nothing is written to the local
						// database.
						allAdded = false;
						break;
					}
				}
				// Database writes happen on the UI thread, only when every service was accepted.
				if(allAdded){
					ThreadUtil.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							for (CloudService service : tempServiceList) {
								// State 0 is set for every record before it is stored.
								service.state = 0;
								CloudDbManager.getInstance(mContext).addNewCloudToDb(service, strErr);
							}
							mProgressDialog.dismiss();
							final SuccessDialog sd = new SuccessDialog(mContext, String.valueOf(15),1);
							sd.setCancelable(false);
							sd.setCanceledOnTouchOutside(false);
							if(ActivityUtil.isActivityFinishing(mContext))
								return;
							sd.show();
							// The success dialog closes itself after 2 s.
							Observable.timer(2000L, TimeUnit.MILLISECONDS)
									.observeOn(AndroidSchedulers.mainThread())
									.subscribe(new Consumer<Long>() {
										@Override
										public void accept(Long v) throws Exception {
											sd.dismiss();
										}
									});

							// Announces the new records through a local broadcast.
							Intent intent = new Intent("basic.cloud.add");
							LocalBroadcastManager.getInstance(mContext.getApplicationContext()).sendBroadcast(intent);
							// Analysis closes the screen after a successful submit.
							backBtnClick();
						}
					});
				}
			}
		});
	}

    /**
     * Builds the query shape from the drawn polygon (mType 2) or from a circle around a point
     * (mType 1), merges any saved polygons into it, and submits one request per selected cloud
     * service on a worker thread. Every early return re-enables iv_stand_point.
     */
    private void newAddCloudInfos() {
        // Services are built from the tag list, so only the selected tags are sent.
        cloudServices = CloudUtil.getNationCloudServicesFromTags(cloudTagList);
        if(CollectionUtil.isEmpty(cloudServices)){
            ToastUtil.showMsg(mContext,mContext.getResources().getString(R.string.no_cloud_query_item_tips));
            iv_stand_point.setEnabled(true);
            return;
        }

        //生成wkt
        //构造wkt
        ArrayList<MapPos> list = new ArrayList<>();
        // 1 means a point request, 2 a polygon request.
        int btn_type = 2; // 1 是点查  2是框查
        String wkt = null;
        // Passed through getDistOnMap in point mode; the result is used as the circle's offset
        // from the centre.
        float diameter = 200;
        float mj = 0;
        float radius = 0;
        GeoPoint geoPoint1 = null;

        // Polygon mode sends the drawing, the saved polygons, or both.
        if (mType == TYPE_POLYGON) { //多边形
            btn_type = 2;
            // list is the same object as m_pointList until the GCJ-02 conversion below replaces it
            // with a converted copy.
            list = m_pointList;
            // An empty drawing is only allowed when saved polygons exist.
            if (list.size() == 0) {
                if (this.polygons == null || this.polygons.size() == 0) {
                    ToastUtil.showMsg(mContext,"绘制多边形至少需要三个点");
                    iv_stand_point.setEnabled(true);
                    return;
                }
            } else if (list.size() < 3) {
                ToastUtil.showMsg(mContext,"绘制多边形至少需要三个点");
                iv_stand_point.setEnabled(true);
                return;
            } else if (!MissionUtil.isNonIntersectingFromStart(m_pointList)) {
                // This check uses isNonIntersectingFromStart, while drawing uses
                // isNonIntersectingToEnd.
                ToastUtil.showMsg(mContext,"绘制的多边形不合法");
                iv_stand_point.setEnabled(true);
                return;
            }
        } else if (mType == TYPE_POINT) { //点
            // Only logs the focus position.
            if (!mIsSendLocatePoint) {
                int[] location = new int[2];
                pointView.getLocationOnScreen(location);
                LogUtils.i("point", "" + mMapView.getFocusPos().getX() + mMapView.getFocusPos().getY());
            }
            // Point mode fills the new, empty list with a circle.
            btn_type = 1;
            if (mIsSendLocatePoint) {
                geoPoint1 = myLocationOverlay.getCurrentPoint();
            } else {
                geoPoint1 = PubDef.getGeoPointFromPosOnMap(m_proj, mMapView.getFocusPos());
            }
            // A missing position ends the send with a toast.
            if (geoPoint1 == null) {
                ToastUtil.showMsg(mContext,"未获取到当前位置");
                iv_stand_point.setEnabled(true);
                return;
            }
            // Offset of each circle point from the centre, in Mercator units.
            float diameterPoint = com.garralin.cloudquery_leader.app.Spatialcalculate.getDistOnMap(geoPoint1, diameter);
            MapPos MapPosCenterMec;
            // Locate-now centres the circle on the fix, otherwise on the map focus.
            if (mIsSendLocatePoint) {
                MapPosCenterMec = PubDef.GeoPointToMapPosMec(geoPoint1);
            } else {
                MapPosCenterMec = PubDef.getPosMecFromPosOnMap(mMapView.getFocusPos());
            }
            //围绕中心点取40个点构成圆形
            double start = Math.PI / 20;
            // Points π/20 apart (9°), from π/20 up to 2π.
            while (start <= 2 * Math.PI) {
                MapPos mapPosMec = new MapPos(MapPosCenterMec.getX() + diameterPoint * Math.sin(start), MapPosCenterMec.getY() + diameterPoint * Math.cos(start));
                list.add(PubDef.MapPosMecToPos84(mapPosMec));
                start += Math.PI / 20;
            }

        }

        com.vividsolutions.jts.geom.Polygon wktPolygon;
        GeometryFactory factory = new GeometryFactory();

        //画面 + 已选框
        if (list.size() != 0) {
            // A converted copy replaces the shared list, so m_pointList keeps its own values.
            list = toWgs84(list);

            wktPolygon = getWktPolygonByPos(list);

            // Area in square metres and the radius of a circle with that area. Example: 6666.6 m²
            // gives radius about 46.1 m and, when nothing is saved, 10.0 mu.
            mj = (float) Spatialcalculate.toAreaMapPos(list);
            radius = (float) Math.sqrt((mj / Math.PI));
            // With no saved polygons the drawing alone is sent.
            if (this.polygons == null || this.polygons.size() == 0) {
                mj = (float) (mj / 666.66);
                wkt = wktPolygon.toString();
            } else {//画面 + 已选框
                // Saved polygons fill the first slots and the drawing goes last in the
                // MultiPolygon.
                com.vividsolutions.jts.geom.Polygon[] geometrys = new com.vividsolutions.jts.geom.Polygon[this.polygons.size() + 1];
                int count = 0;
                for (String id : this.polygons.keySet()) {
                    PolygonHolder polygonHolder = this.polygons.get(id);
                    List<MapPos> positions = toWgs84(polygonHolder.getPositions());

                    com.vividsolutions.jts.geom.Polygon wPolygon = getWktPolygonByPos(positions);
                    geometrys[count] = wPolygon;
                    count++;
                }
                geometrys[count] = wktPolygon;

                Geometry geometry = factory.createMultiPolygon(geometrys);
                // Area of the merged shape in mu replaces the drawing's own area.
                mj = (float) (MapUtil.getArea(geometry) / 666.66);
                wkt = geometry.toString();
            }
        } else {
            // An empty list only happens in polygon mode with saved polygons, checked earlier.
            if (this.polygons.size() == 1) {//已选框
                Geometry g = null;
                for (String id : this.polygons.keySet()) {
                    PolygonHolder polygonHolder = this.polygons.get(id);
                    List<MapPos> positions = toWgs84(polygonHolder.getPositions());

                    g = getWktPolygonByPos(positions);
                    // The radius is taken from the saved polygon's area. Only mj is overwritten
                    // below.
                    mj = (float) Spatialcalculate.toAreaMapPos(positions);
                    radius = (float) Math.sqrt(mj / Math.PI);
                    mj = (float) (MapUtil.getArea(g) / 666.66);
                    wkt = g.toString();
                }
            } else {//多个已选框
                // Several saved polygons: the radius comes from the first in key order, the area
                // from all of them.
                com.vividsolutions.jts.geom.Polygon[] geometrys = new com.vividsolutions.jts.geom.Polygon[this.polygons.size()];
                int count = 0;
                for (String id : this.polygons.keySet()) {
                    PolygonHolder polygonHolder = this.polygons.get(id);
                    List<MapPos> positions = toWgs84(polygonHolder.getPositions());

                    com.vividsolutions.jts.geom.Polygon wPolygon = getWktPolygonByPos(positions);
                    if (count == 0) {
                        mj = (float) Spatialcalculate.toAreaMapPos(positions);
                        radius = (float) Math.sqrt(mj / Math.PI);
                    }
                    geometrys[count] = wPolygon;
                    count++;
                }
                Geometry geometry = factory.createMultiPolygon(geometrys);
                mj = (float) (MapUtil.getArea(geometry) / 666.66);
                wkt = geometry.toString();
            }
        }

        // Centre of the drawing's bounds, or of the first saved polygon's bounds.
        GeoPoint centerPoint = null;
        if (list.size() != 0) {
            GeoBound geoBound = new GeoBound(list);
            centerPoint = geoBound.mGeoCenter;
        } else {

            Iterator<String> key = this.polygons.keySet().iterator();
            if (key.hasNext()){
                String id = key.next();
                PolygonHolder polygonHolder = this.polygons.get(id);
                GeoBound geoBound = new GeoBound(toWgs84(polygonHolder.getPositions()));
                centerPoint = geoBound.mGeoCenter;
            }
        }


        // WKB built straight from the WKT.
        byte[] shape = GeometryUtil.getWkbFromWkt(wkt);

        // All services in this submission share one request id, number and request time.
        String requestId = UUID.randomUUID().toString();
        String newFeatureLayerId = "" + getNewCloudBh();
        String requestTime = Constant.SDF_REQUESTTIME_DB.format(new Date());

        for (CloudService cloudService : cloudServices) {
            cloudService.id = UUID.randomUUID().toString();
            cloudService.requestId = requestId;
            cloudService.bh = newFeatureLayerId;
            // Tablets ask for 530×426 images.
            if (PhoneUtil.isPad(mContext)) {//pad的要求
                cloudService.picWidth = 530;
                cloudService.picHeight = 426;
            }
            // Type 1 for a point request, 2 for a polygon.
            cloudService.type = btn_type != 1 ? 2 : 1;
            cloudService.isCoorTrans = 0;
            cloudService.wkt = wkt;
            cloudService.shape = shape;
            cloudService.mj = mj;
            cloudService.radius = radius;
            cloudService.centerLat = centerPoint.getLatitudeE6() * 1.0 / 1E6;
            cloudService.centerLon = centerPoint.getLongitudeE6() * 1.0 / 1E6;

            cloudService.requestTime = requestTime;
            // Queries use the normal mode and typeMark 0.
            cloudService.mod = CloudMod.Normal.getValue();
            cloudService.typeMark = 0;
        }

        // Progress dialog created once and shared with the other submit methods.
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(mContext);
            Common.SetProgressDialog(mProgressDialog, 0);
        }

        mProgressDialog.setTitle("请稍后...");
        // A finishing activity stops here, before anything is submitted.
        if (ActivityUtil.isActivityFinishing(mContext)){
            return;
        }

        mProgressDialog.show();
        mNeedQueryTime = 0;

        ThreadUtil.runOnSubThreadC(new Runnable() {
            @Override
            public void run() {
                boolean allAdd = true;
                // Services are submitted one at a time; the first failure stops the loop.
                for (CloudService cloudService : cloudServices) {
                    String jsonString = CloudUtil.changeNotArrayDateToJson(cloudService);
                    m_bResult = mApp.getSurveyLogic().addNewCloudQuery(cloudService.id, cloudService.nodeId, cloudService.requestId, cloudService
                            .tag, cloudService.typeMark, cloudService.bh, jsonString, cloudService.centerLon, cloudService.centerLat, CloudMod.valueOf(cloudService.mod), strCloudAreaCode, strLocationName, returnId, strErr);

                    //提交失败 提示
                    if (!m_bResult) {
                        // On failure nothing is stored locally, and the button and dialog are
                        // reset on the UI thread.
                        allAdd = false;
                        ThreadUtil.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mProgressDialog.dismiss();
                                iv_stand_point.setEnabled(true);
                                ToastUtil.showMsg(mContext,"新增云查询请求失败：" + strErr, 4000);
                            }
                        });
                        break;
                    }
                    //成功后更新服务名字段和locationname字段为中文信息
                    PubDef.CountyInfo info = new PubDef.CountyInfo();
                    // Region name from the local county table when the returned code is known.
                    if (UserDbManager.getInstance(mContext).getCountyNameByCode(strCloudAreaCode.toString(), info, strErr)) {
                        cloudService.regionName = info.name;
                    }
                    cloudService.regionCode = strCloudAreaCode.toString();
                    cloudService.locationName = strLocationName.toString();

                    //新增成功后，更新id，原先全是本地随机生成的
                    if(CloudDbManager.getInstance(mContext).isExistCloudId(cloudService.id,strErr)){
                        //删除云查询缓存
                        CloudDbManager.getInstance(mContext).delCloudServiceFromDb(cloudService.id,strErr);
                    }
                    // The server id replaces the temporary random one.
                    cloudService.id = returnId.toString();
                }

                // Only a fully accepted submission is stored, with state 0.
                if(allAdd){
                    ThreadUtil.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            for(CloudService cloudService : cloudServices) {
                                cloudService.state = 0;
                                //添加到数据库
                                CloudDbManager.getInstance(mContext).addNewCloudToDb(cloudService,strErr);
                            }
                            mProgressDialog.dismiss();
                            iv_stand_point.setEnabled(true);
                            final Dialog dialog1;
                            // More than one service shows a notice without buttons; a single one
                            // shows the confirm dialog; both close after 2 s.
                            if(cloudServices.size() > 1){
                                TwoButtonDialog dialog = new TwoButtonDialog(mContext,"提示",
                                        "您选择的查询项较多，我们将优先反馈基础查询内容，其他内容请耐心等待。");
                                dialog.setButtonsVisible(false);
                                dialog1 = dialog;
                            }else{
                                dialog1 = new ConfirmDialog(mContext, String.valueOf(15));
                            }

                            if (ActivityUtil.isActivityFinishing(mContext)){
                                return;
                            }

                            dialog1.show();
                            dialog1.setCancelable(false);
                            dialog1.setCanceledOnTouchOutside(false);
                            // The dialog is dismissed from an Rx timer on the main thread.
                            Observable.timer(2000L, TimeUnit.MILLISECONDS)
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribe(new Consumer<Long>() {
                                        @Override
                                        public void accept(Long integer) throws Exception {
                                            dialog1.dismiss();
                                        }
                                    });

                            //置clear状态，发广播
                            clear();
                            // After clear() removes the drawing and saved polygons, a local
                            // broadcast announces the new records; the screen stays open.
                            LocalBroadcastManager.getInstance(mContext.getApplicationContext()).sendBroadcast(new Intent("basic.cloud.add"));
                        }
                    });
                }
            }
        });
    }

    /**
     * Adds every saved polygon's graphics back to the sources; callers clear the sources first.
     */
    private void refreashGWMultiPolygons(Map<String, PolygonHolder> polygons) {
        if (polygons != null) {
            for (String key : polygons.keySet()) {
                PolygonHolder phld = polygons.get(key);
                refreashGWMultiPolgyon(phld);

            }
        }
    }

    /**
     * Rebuilds one holder's fill, area label, edges and vertex markers and re-adds its delete
     * marker.
     */
    private void refreashGWMultiPolgyon(PolygonHolder phld) {
        if (phld == null) {
            return;
        }
        //重新画新的
        phld.fillPolygon = MapUtil.getPolygon(m_proj, phld.getPositions(), polygonStyle);
        // Fill and area label come from the holder's current positions, so moved vertices show.
        phld.label = getTextOverlay(phld.getPositions());
        m_vdsPolygon.add(phld.getFillPolygon());
        m_vdsPolygon.add(phld.getLabel());
        m_vdsPolygon.add(phld.getMarker());

        //重新画线
        List<Line> arrayLine = new ArrayList<>();
        List<Text> arrayTexts = new ArrayList<>();
        List<MapPos> markList = phld.getPositions();
        // Edges only join consecutive vertices; the fill shows the closing side.
        if (markList.size() >= 2) {
            int i = 0;
            while (i < markList.size() - 1) {
                Line line = MapUtil.getLine(m_proj, markList.get(i), markList.get(i + 1), lineStyle);
                Text text = getText(markList.get(i), markList.get(i + 1));
                arrayLine.add(line);
                arrayTexts.add(text);
                i++;
            }
        }
        // Holder lists are replaced with the new objects so later removals find them.
        phld.lines = arrayLine;
        phld.texts = arrayTexts;
        for (Line line : phld.getLines()) {
            m_vdsLine.add(line);
        }
        for (Text text : phld.getTexts()) {
            m_vdsLine.add(text);
        }

        //画点
        List<Point> points = new ArrayList<>();
        // The selected vertex of the polygon being adjusted keeps selectPointStyle; each holder's
        // last vertex gets lastPointStyle.
        for (int i = 0; i < markList.size(); i++) {
            MapPos mapPos = PubDef.getPosOnMapFrom84(m_proj, markList.get(i));
            Point point;

            // Only the holder under polygonKey can carry the selected vertex.
            if (POINTIN == POINT_IN_POLYGONS) {
                if (polygons.get(polygonKey) == phld) {
                    if (selectIndex == i) {
                        point = new Point(mapPos, selectPointStyle);
                    } else {
                        point = new Point(mapPos, i == markList.size() - 1 ? lastPointStyle : pointStyle);
                    }
                } else {
                    point = new Point(mapPos, i == markList.size() - 1 ? lastPointStyle : pointStyle);
                }
            } else {
                point = new Point(mapPos, i == markList.size() - 1 ? lastPointStyle : pointStyle);
            }
            points.add(point);
        }
        // New markers replace the holder's old list.
        phld.points = points;

        for (Point point : phld.getPoints()) {
            m_vdsPoint.add(point);
        }
    }

    /**
     * Redraws the drawing from m_pointList, then the saved polygons.
     */
    private void refreshAllPolygons() {
        m_points.clear();
        m_points.clear();
        //清除之前画的
        m_vdsLine.clear();
        m_vdsPoint.clear();
        m_vdsPolygon.clear();


        // A crossing drawing is left out and only saved polygons are drawn.
        if (MissionUtil.isNonIntersectingToEnd(m_pointList)) {
            //绘点
            for (int i = 0; i < m_pointList.size(); i++) {
                MapPos mapPosOnScreen = PubDef.getPosOnMapFrom84(m_proj,m_pointList.get(i));
                Point point = new Point(mapPosOnScreen, i == m_pointList.size() - 1 ? lastPointStyle : pointStyle);
                m_vdsPoint.add(point);
                m_points.add(point);
            }

            // Edges between consecutive vertices only, with length labels.
            if (m_pointList.size() >= 2) {
                //绘线
                m_lines.clear();
                m_texts_distance.clear();

                m_vdsLine.clear();
                int i = 0;
                while (i < m_pointList.size() - 1) {
                    Line line = MapUtil.getLine(m_proj,m_pointList.get(i), m_pointList.get(i + 1), lineStyle);
                    m_lines.add(line);
                    Text text = getText(m_pointList.get(i), m_pointList.get(i + 1));
                    m_texts_distance.add(text);
                    m_vdsLine.add(line);
                    m_vdsLine.add(text);
                    i++;
                }


            }

            //清空面
            m_vdsPolygon.clear();
            //绘面
            if (m_pointList.size() >= 3) {
                // Fill and area label once there are three vertices.
                m_polygon = MapUtil.getPolygon(m_proj,m_pointList, polygonStyle);
                if (m_polygon != null)
                    m_vdsPolygon.add(m_polygon);
                addTextOverlay();
            }
        }

        // Saved polygons go back on top of the cleared sources.
        refreashGWMultiPolygons(polygons);
    }

	/**
	 * Removes the newest vertex or position.
	 */
	private void revoke() {
		// Multiple mode drops the last position from m_pointList, geoPoints and the markers, then
		// marks the new last one.
		if(isMultiple) {
			if (null != m_pointList && m_pointList.size() > 0) {
				m_pointList.remove(m_pointList.size() - 1);
			}
			if(null != geoPoints && geoPoints.size() > 0) {
				geoPoints.remove(geoPoints.size() - 1);
			}
			if(null != m_points && m_points.size() > 0) {
				m_vdsPoint.remove(m_points.get(m_points.size() - 1));
				m_points.remove(m_points.size() - 1);
				changeNormalPointToLast();
			}
		}else {
			//撤销点、线点列表
			if (null != m_pointList && m_pointList.size() > 0) {
				// The last vertex is removed from the position list.
				m_pointList.remove(m_pointList.size() - 1);
			}
			//移除点矢量
			if (null != m_points && m_points.size() > 0) {
				m_vdsPoint.remove(m_points.get(m_points.size() - 1));
				m_points.remove(m_points.size() - 1);
				changeNormalPointToLast();
			}
			//移除线矢量
			if (null != m_lines && m_lines.size() > 0) {
				m_vdsLine.remove(m_lines.get(m_lines.size() - 1));
				m_lines.remove(m_lines.size() - 1);
			}
			//移除线矢量
			if (null != m_lines && m_lines.size() > 0) {
				// With two vertices there is only one edge, so this second removal finds nothing.
				m_vdsLine.remove(m_lines.get(m_lines.size() - 1));
				m_lines.remove(m_lines.size() - 1);
			}
			//移除线距离矢量
			if (null != m_texts_distance && m_texts_distance.size() > 0) {
				m_vdsLine.remove(m_texts_distance.get(m_texts_distance.size() - 1));
				m_texts_distance.remove(m_texts_distance.size() - 1);
			}
			//移除线距离矢量
			if (null != m_texts_distance && m_texts_distance.size() > 0) {
				m_vdsLine.remove(m_texts_distance.get(m_texts_distance.size() - 1));
				m_texts_distance.remove(m_texts_distance.size() - 1);
			}
			//首尾点之间补一条闭合线
			if (null != m_pointList && m_pointList.size() > 2) {
				// A new closing edge joins vertex 0 and the new last vertex. Example: three
				// vertices left give edges 1-2, 2-3, 3-1.
				MapPos mapPosS = m_pointList.get(0);
				MapPos mapPosE = m_pointList.get(m_pointList.size() - 1);
				Line line2 = MapUtil.getLine(m_proj, mapPosS, mapPosE, lineStyle);
				Text text2 = getText(mapPosS, mapPosE);
				m_lines.add(line2);
				m_texts_distance.add(text2);
			}
			//移除所有点，线，面
			m_vdsPolygon.clear();
			// All sources are cleared and rebuilt, saved polygons first.
			m_vdsLine.clear();
			m_vdsPoint.clear();
			// Saved polygons go back before the drawing is re-added.
			refreashGWMultiPolygons(polygons);
			//添加点，线
			for (Point point : m_points) {
				m_vdsPoint.add(point);
			}
			for (Line line : m_lines) {
				m_vdsLine.add(line);
			}
			for (Text text : m_texts_distance) {
				m_vdsLine.add(text);
			}
			//绘制面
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
	 * Turns the drawing into a saved polygon and empties the drawing lists.
	 */
	private void savePolygon() {
		// Copies only x and y, so later changes to m_pointList do not affect the holder.
		List<MapPos> mMapPos = new ArrayList<>();
		for(MapPos ptemp : m_pointList){
			mMapPos.add(new MapPos(ptemp.getX(), ptemp.getY()));
		}
		//绘制面
		Polygon polygon = MapUtil.getPolygon(m_proj, mMapPos, polygonStyle);
		// The map of saved polygons is created on first save.
		if(polygons == null) {
			polygons = new Hashtable<>();
		}
		List<Line> lines = new ArrayList<>();
		for(Line l : m_lines){
			lines.add(l);
		}
		List<Text> texts = new ArrayList<>();
		for(Text l : m_texts_distance){
			texts.add(l);
		}
		List<Point> points = new ArrayList<>();
		for(Point l : m_points){
			points.add(l);
		}
		Text text = getTextOverlay(mMapPos);
		// A random UUID keys the holder and is stored as "ID" on its delete marker.
		String tag = UUID.randomUUID().toString();
		Marker icon = addPolygonDeleteIv();
		// PolygonClickListener reads this metadata to find the holder.
		icon.setMetaDataElement("ID", new Variant(tag));
		// The holder constructor builds a JTS polygon, which needs three or more vertices.
		polygons.put(tag, new PolygonHolder(tag, polygon, lines, texts, points, text, mMapPos, icon));
		// Sources and drawing lists are cleared; redrawing rebuilds the holder's edges and
		// markers.
		m_vdsPolygon.clear();
		m_vdsPoint.clear();
		m_vdsLine.clear();
		m_pointList.clear();
		m_points.clear();
		m_lines.clear();
		m_texts_distance.clear();

		// Every saved polygon is redrawn, the new one included.
		refreashGWMultiPolygons(polygons);
	}

	/**
	 * One step of the multiple-position chain: looks up the parcel WKT at position index, submits
	 * it for every service, stores the results, then queues the next index or finishes.
	 */
	private void sendMultipleTbCloudInfos(final GeoPoint pointF, final int index, final int sum) {
		// Services come from the whole node list, not from the selected tags.
		cloudServices = CloudUtil.getCloudServicesFromNodes(mApp.getCloudNodeList());

		if (CollectionUtil.isEmpty(cloudServices)) {
			ToastUtil.showMsg(mContext, mContext.getResources().getString(R.string.no_cloud_query_item_tips));
			iv_stand_point.setEnabled(true);
			return;
		}

		// Filled by queryByPoint with the parcel outline at the position.
		final StringBuffer wkt = new StringBuffer();
		if(mProgressDialog == null) {
			mProgressDialog = new ProgressDialog(mContext);
			Common.SetProgressDialog(mProgressDialog, 0);
		}
		// The progress dialog shows again at the start of each step.
		mProgressDialog.setTitle("多图斑查询中,请稍后...");
		mProgressDialog.show();
		mNeedQueryTime = 0;
		// Each step runs on a worker thread.
		ThreadUtil.runOnSubThreadC(new Runnable() {
			@Override
			public void run() {
				// The worker thread gets its own Looper, prepared once per pool thread. Each exit
				// quits it, so Looper.loop() returns after the pending messages.
				if (Looper.myLooper() == null) Looper.prepare();
				//这里计算出该点对应的地块wkt，wkt可能为空
				if (!mApp.getSurveyLogic().queryByPoint(pointF.getLongitudeE6() * 1.0 / 1E6, pointF.getLatitudeE6() * 1.0 / 1E6, wkt, strErr)) {
					// A failed lookup toasts and moves on to the next position.
					ThreadUtil.runOnUiThread(new Runnable() {
						public void run() {
							mProgressDialog.dismiss();
							ToastUtil.showMsg(mContext, "获取图斑查询wkt失败：" + strErr.toString(), 4000);
						}
					});
					// The next position is queued before this worker's looper stops.
					sendRequestMessage(index +1,sum);
					Looper.myLooper().quitSafely();
					Looper.loop();
					return;
				}
				// An empty outline also skips to the next position.
				if(TextUtils.isEmpty(wkt.toString())){
					ThreadUtil.runOnUiThread(new Runnable() {
						public void run() {
							mProgressDialog.dismiss();
							ToastUtil.showMsg(mContext, "获取图斑查询wkt为空,请换个位置进行查询！", 4000);
						}
					});
					sendRequestMessage(index +1,sum);
					Looper.myLooper().quitSafely();
					Looper.loop();
					return;

				}
				//将wkt转化为byte[]类型，shape
				WKTReader reader = new WKTReader();
				// A parse failure leaves shape empty but still sends the WKT.
				Geometry geometry;
				byte[] shape = new byte[0];
				try {
					geometry = reader.read(wkt.toString());
					WKBWriter writer = new WKBWriter();
					shape = writer.write(geometry);
				} catch (ParseException e) {
					e.printStackTrace();
				}
				// Request id and number are new for each position.
				String id1 = UUID.randomUUID().toString();
				String newId = "" + getNewCloudBh();
				//开一个时间戳时间，多图斑查询是一次多条，若写在for循环里，由于执行过快时间可能是一模一样的
				String requestTime = Constant.SDF_REQUESTTIME_DB.format(new Date());
				for (CloudService cloudService : cloudServices) {
					// 可为每个正图生成一个guid
					cloudService.id = UUID.randomUUID().toString();
					// requestId用以对正图进行分组绑定，前端不要显示requestId字段
					cloudService.requestId = id1;
					// All services of this position share the request id and number.
					cloudService.bh = newId;

					if (PhoneUtil.isPad(mContext)) {
						cloudService.picWidth = 530;
						cloudService.picHeight = 426;
					}
					// Always type 2; the area is the parcel's converted to mu.
					cloudService.type = 2;
					cloudService.wkt = wkt.toString();
					cloudService.shape = shape;
					// 此处将平方米转为亩
					cloudService.mj = (float) (MapUtil.getArea(wkt.toString()) / 666.66);
					// The centre is the tapped position, not the parcel's centre.
					cloudService.centerLat = pointF.getLatitudeE6() * 1.0 / 1E6;
					cloudService.centerLon = pointF.getLongitudeE6() * 1.0 / 1E6;

					cloudService.requestTime = requestTime;

					cloudService.mod = CloudMod.Normal.getValue();
					cloudService.typeMark = 0;
				}
				// Services are submitted one by one, as in newAddCloudInfos.
				for (final CloudService service : cloudServices) {
					String cloudBhByNode = CloudUtil.changeNotArrayDateToJson(service);
					m_bResult = mApp.getSurveyLogic().addNewCloudQuery(service.id, service.nodeId,
							service.requestId, service.tag, service.typeMark, service.bh, cloudBhByNode, service.centerLon, service.centerLat, CloudMod.valueOf(service.mod),
							strCloudAreaCode, strLocationName,returnId, strErr);
					// A failure skips the rest of this position and moves on; services already
					// accepted for it are not stored locally.
					if (!m_bResult) {
						ThreadUtil.runOnUiThread(new Runnable() {
							public void run() {
								mProgressDialog.dismiss();
								ToastUtil.showMsg(mContext, "新增图斑查询请求失败：" + String.valueOf(strErr), 4000);
							}
						});
						// The chain continues with the next position.
						sendRequestMessage(index +1,sum);
						Looper.myLooper().quitSafely();
						Looper.loop();
						return;
					} else {
						//组装行政区名称、编码和位置名称
						PubDef.CountyInfo countyInfo = new PubDef.CountyInfo();
						if (UserDbManager.getInstance(mContext).getCountyNameByCode(strCloudAreaCode.toString(), countyInfo, strErr)) {
							service.regionName = countyInfo.name;
						}
						service.regionCode =  strCloudAreaCode.toString();
						service.locationName = strLocationName.toString();
					}
					// Removes any local record under the temporary id.
					if (CloudDbManager.getInstance(mContext).isExistCloudId(service.id, strErr)) {
						CloudDbManager.getInstance(mContext).delCloudServiceFromDb(service.id, strErr);
					}
					// The server id replaces the temporary one.
					service.id = returnId.toString();
				}
				// Records are stored on the UI thread while the worker goes on.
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
				// This step uses a context broadcast, not the local broadcast used by the other
				// submit paths.
				mContext.sendBroadcast(new Intent("basic.cloud.add"));

				// The last index ends the chain with a success dialog and clears positions and
				// markers.
				if(index == geoPoints.size() -1){
					ThreadUtil.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							geoPoints.clear();
							iv_stand_point.setEnabled(true);
							mProgressDialog.dismiss();
							final SuccessDialog successDialog = new SuccessDialog(mContext,String.valueOf(15),2);
							successDialog.setCancelable(false);
							successDialog.setCanceledOnTouchOutside(false);
							successDialog.show();
							//增加一个定时器，显示弹框2秒后消失
							Observable.timer(2000L, TimeUnit.MILLISECONDS)
									.observeOn(AndroidSchedulers.mainThread())
									.subscribe(new Consumer<Long>() {
										@Override
										public void accept(Long aLong) throws Exception {
											successDialog.dismiss();
										}
									});
							// Clears the markers and positions; changeNormalPointToLast then finds
							// empty lists and does nothing.
							m_vdsPoint.clear();
							m_points.clear();
							m_pointList.clear();
							changeNormalPointToLast();
						}
					});
				}else{
					//继续查询下一个点
					sendRequestMessage(index +1,sum);
				}
				// Stops this worker's looper after the step is done.
				Looper.myLooper().quitSafely();
				Looper.loop();
			}
		});
	}

	/**
	 * Queues the request for position index on mHandler1.
	 */
	private void sendRequestMessage(int index,int sum){
		// An index past the end of geoPoints queues nothing, which ends the chain. Example: with 3
		// positions, index 3 stops.
		if (index <= geoPoints.size() - 1) {
			//构造message信息
			Message msg = new Message();
			//创建GeoPoint点为信息传达点
			msg.obj = geoPoints.get(index);
			// arg1 and arg2 come back as index and sum in handleMessage.
			msg.arg1 = index;
			msg.arg2 = sum;
			msg.what = REQUEST_MULTIPLE_CLOUD_NEW;//请求执行新增图斑方法 sendMultipleTbCloudInfos
			// Handled by mHandler1 on the thread that created this object.
			mHandler1.sendMessage(msg);
		}
	}

	/*
	* 选择云分析项弹框
	* */
	private void showAnalysePopuoWindow(View view){
		// Analysis services come from the analysis node list.
		cloudServices = CloudUtil.getCloudServicesFromNodes(mApp.getAnalyseNodeList());
		if (CollectionUtil.isEmpty(cloudServices)){
			// 提示
			ToastUtil.showMsg(mContext,mContext.getResources().getString(R.string.no_cloud_analyse_item_tips));
			return;
		}

		// A single service is sent at once without a chooser.
		if(cloudServices.size() == 1){
			newAddCloudAnalyse(cloudServices);
			return;
		}
		// Full-screen chooser with one row per service and a select-all icon.
		View layoutView = LayoutInflater.from(mContext).inflate(R.layout.choose_analyse_type_dialog_layout,null);
		RecyclerView recyclerView = layoutView.findViewById(R.id.recycler_analyse_type);
		recyclerView.setLayoutManager(new LinearLayoutManager(mContext,LinearLayoutManager.VERTICAL,false));
		View backView = layoutView.findViewById(R.id.dialog_back);
		final ImageView allImage =  layoutView.findViewById(R.id.iv_choose_analyse_type_all);
		TextView sendView = layoutView.findViewById(R.id.tv_analyse_type_send);
		// Each row shows its name and selection icon; clicking toggles the service's isSelected
		// flag.
		final com.wenld.multitypeadapter.CommonAdapter adapter = new com.wenld.multitypeadapter.CommonAdapter<CloudService>(mContext,CloudService.class,R.layout.item_cloud_analyse_list_layout) {
			@Override
			protected void convert(ItemViewHolder itemViewHolder, final CloudService cloudService, int i) {
				View parentView = itemViewHolder.getView(R.id.list_item_layout);
				ImageView itemSelectImg = itemViewHolder.getView(R.id.iv_select); // 选中按钮
				TextView itemNameText = itemViewHolder.getView(R.id.tv_name);
				itemSelectImg.setImageResource(cloudService.isSelected ? R.drawable.icon_select_yes:R.drawable.icon_select_no);
				itemNameText.setText(cloudService.tag+"");
				parentView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						// After each toggle the select-all icon is on only when every service is
						// selected.
						cloudService.isSelected = !cloudService.isSelected;
						notifyDataSetChanged();
						allImage.setImageResource(R.drawable.icon_select_yes);
						for (CloudService service:cloudServices){
							if (!service.isSelected){
								allImage.setImageResource(R.drawable.icon_select_no);
								break;
							}
						}
					}
				});
			}
		};
		adapter.setItems(cloudServices);
		recyclerView.setAdapter(adapter);
		// Select-all only sets flags; there is no deselect-all.
		allImage.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				for (CloudService service:cloudServices){
					service.isSelected = true;
				}
				allImage.setImageResource(R.drawable.icon_select_yes);
				adapter.notifyDataSetChanged();
			}
		});
		sendView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// Only selected services are sent; with none selected a toast asks for at least
				// one.
				List<CloudService> newService = new ArrayList<>();
				for (CloudService service:cloudServices){
					if (service.isSelected){
						newService.add(service);
					}
				}
				if (newService.size() > 0){
					newAddCloudAnalyse(newService);
					popupWindowChoose.dismiss();
				}else {
					ToastUtil.showMsgInCenterLong(mContext,"至少选择一个云分析项");
				}
			}
		});
		backView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				popupWindowChoose.dismiss();
			}
		});
		// Full-screen, focusable popup.
		popupWindowChoose = new PopupWindow(layoutView, LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT,true);
		popupWindowChoose.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss() {

			}
		});
		popupWindowChoose.setFocusable(true);
		popupWindowChoose.setOutsideTouchable(true);
		// 显示PopupWindow
		popupWindowChoose.showAtLocation(view, Gravity.TOP|Gravity.START, 0, 0);
	}

	/*
	* 图层切换
	* */
	private void showPopLayer(View view){
		// Layer switching is left to LayerSwithUtil with the map type.
		LayerSwithUtil.showLayerSwithPop(view, ((MainActivity) this.mContext).getMapType());

	}

	/**
	 * Coordinate-string popup, built once and reused.
	 */
	private void showPopViewGroup(View view) {
		if (popupWindowGroup == null) {
			//坐标串输入
			popViewGroup = LayoutInflater.from(mContext).inflate(
					R.layout.layout_input_coordinate_group, null);
			backGroup = popViewGroup
					.findViewById(R.id.back_group);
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
					// Empty or blank input is rejected.
					if (et_group.getText() == null || et_group.getText().toString().trim().equals("")) {
						ToastUtil.showMsgInCenterShort(mContext, "请输入坐标串");
						return;
					}
					// Same number extraction as formatCoor, without the GCJ-02 conversion.
					ArrayList<Double> list = new ArrayList<Double>();
					String input = et_group.getText().toString().trim();
					Pattern p = Pattern.compile("\\d+(\\.\\d+)?");
					Matcher m = p.matcher(input);
					while (m.find()){
						list.add(Double.parseDouble(m.group(0)));
					}
					/**
					 * 验证坐标位数是否符合要求，坐标应为偶数个，首尾坐标点相同时去掉重复的尾点
					 */
					if (list.size()==0||list.size()%2==1){
						ToastUtil.showMsgInCenterShort(mContext, "请输入正确的坐标串");
						return;
					}
					// A repeated first pair at the end is dropped. Example: 4 pairs with the last
					// equal to the first become 3.
					if (list.size()>3&&list.get(0).equals(list.get(list.size()-2))&&list.get(1).equals(list.get(list.size()-1))){
						list.remove(list.size()-1);
						list.remove(list.size()-1);
					}
					List<MapPos> pointList = new ArrayList<MapPos>();
					// Longitude must lie in 70..140 and latitude in 0..60.
					for (int i = 0 ;i<list.size();i=i+2){
						if (list.get(i)<70||list.get(i)>140||list.get(i+1)<0||list.get(i+1)>60){
							ToastUtil.showMsgInCenterShort(mContext, "请输入正确范围的坐标串");
							return;
						}
						MapPos mapPos = new MapPos(list.get(i),list.get(i+1));
						pointList.add(mapPos);
					}
					// The ring is checked for crossings before anything is drawn.
					boolean isNonInter = MissionUtil.isNonIntersectingToEnd(pointList);
					if (!isNonInter){
						ToastUtil.showMsgInCenterShort(mContext, "请输入正确的坐标串");
						return;
					}
					// Vertices go through clickMap; its overlap and illegal flags are not read
					// here.
					for (int i=0;i<pointList.size();i++){
						clickMap(pointList.get(i));
					}
					// Fits the map to all vertices.
					zoomToBound(m_pointList);
					popupWindowGroup.dismiss();
				}
			});
			// Full-screen, focusable popup that resizes for the soft keyboard.
			popupWindowGroup = new PopupWindow(popViewGroup, LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT,true);
			// Dismissal clears the input and hides the keyboard now and again 333 ms later.
			popupWindowGroup.setOnDismissListener(new OnDismissListener() {//退出时收回键盘
				@Override
				public void onDismiss() {
					et_group.getText().clear();
					InputMethodManager mImm = (InputMethodManager) mContext.getSystemService(mContext.INPUT_METHOD_SERVICE);
					mImm.hideSoftInputFromWindow(((Activity) mContext).getWindow().getDecorView().getWindowToken(), 0);
					// The timer runs once on its own thread and is then cancelled.
					final java.util.Timer timer = new java.util.Timer();
					timer.schedule(new TimerTask() {
						@Override
						public void run() {
							InputMethodManager mImm = (InputMethodManager) mContext.getSystemService(mContext.INPUT_METHOD_SERVICE);
							mImm.hideSoftInputFromWindow(((Activity) mContext).getWindow().getDecorView().getWindowToken(), 0);
							timer.cancel();
						}
					}, 333);
				}
			});
			popupWindowGroup.setFocusable(true);
			popupWindowGroup.setOutsideTouchable(true);
			// 与软键盘交互
			popupWindowGroup.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		}
		// The keyboard opens 333 ms after the popup appears.
		popupWindowGroup.showAtLocation(view, Gravity.TOP|Gravity.START, 0, 0);
		final java.util.Timer timer = new java.util.Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				InputMethodManager mImm = (InputMethodManager) mContext.getSystemService(mContext.INPUT_METHOD_SERVICE);
				mImm.showSoftInput(et_group, 0);
				timer.cancel();
			}
		}, 333);
	}







    /**
     * 弹窗，输入地图中心点位置
     * @param view
     */
    private void showPopViewPoint(View view){
        // Degree/minute/second input popup, built once and reused.
        if(popupWindowPoint==null) {
            popViewPoint = LayoutInflater.from(mContext).inflate(R.layout.layout_input_coodinate_point, null);
            back = popViewPoint.findViewById(R.id.back);
            confirm=popViewPoint.findViewById(R.id.title_right);
            //经度度量表
            lonDu=(EditText) popViewPoint.findViewById(R.id.et_lon1);
            lonFen=(EditText) popViewPoint.findViewById(R.id.et_lon2);
            lonMiao=(EditText) popViewPoint.findViewById(R.id.et_lon3);
            //纬度度量表
            latDu=(EditText) popViewPoint.findViewById(R.id.et_lat1);
            latFen=(EditText) popViewPoint.findViewById(R.id.et_lat2);
            latMiao=(EditText) popViewPoint.findViewById(R.id.et_lat3);
            back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    popupWindowPoint.dismiss();
                }
            });
            // Longitude degrees: an entry above 180 is cut, and three digits move focus to
            // minutes.
            lonDu.addTextChangedListener(new EditAfterTextChangedListenter(){
                @Override
                public void afterTextChanged(Editable s) {
                    try {
                        // Empty or non-numeric text throws here and is caught and printed.
                        int du=Integer.parseInt(s.toString());
                        lonDu.setSelection(s.toString().length());//将光标定位在末尾
                        if(du>180){
                            // Cuts the last two characters. Example: "181" becomes "1"; setText
                            // runs this watcher again on "1".
                            lonDu.setText(s.toString().substring(0,s.toString().length()-2));//直接取range-2个数
                            ToastUtil.showMsgInCenterShort(mContext,"\u8f93\u5165\u6570\u503c\u8d85\u8fc7\u6700\u5927\u503c\uff01");
                        }else if(du<0){
                            ToastUtil.showMsgInCenterShort(mContext,"\u8f93\u5165\u6570\u503c\u8d85\u8fc7\u6700\u5c0f\u503c\uff01");
                        }
                        // More than 99 means three digits, so focus moves to the next field.
                        if(du>99){
                            showSoftInputFromWindow(lonFen);
                        }
                    }catch (Exception ex){
                        ex.printStackTrace();
                    }
                }
            });
            // Longitude minutes: above 60 is cut the same way; two digits move focus to seconds.
            lonFen.addTextChangedListener(new EditAfterTextChangedListenter(){
                @Override
                public void afterTextChanged(Editable s) {
                    try {
                        int fen=Integer.parseInt(s.toString());
                        lonFen.setSelection(s.toString().length());//将光标定位在末尾
                        if(fen>60){
                            lonFen.setText(s.toString().substring(0,s.toString().length()-2));//直接取range-2个数
                            ToastUtil.showMsgInCenterShort(mContext,"\u8f93\u5165\u6570\u503c\u8d85\u8fc7\u6700\u5927\u503c\uff01");
                        }else if(fen<0){
                            ToastUtil.showMsgInCenterShort(mContext,"\u8f93\u5165\u6570\u503c\u8d85\u8fc7\u6700\u5c0f\u503c\uff01");
                        }
                        if(fen>9){
                            showSoftInputFromWindow(lonMiao);
                        }
                    }catch (Exception ex){
                        ex.printStackTrace();
                    }
                }
            });
            // Longitude seconds: above 60 is cut; two digits move focus to latitude degrees.
            lonMiao.addTextChangedListener(new EditAfterTextChangedListenter(){
                @Override
                public void afterTextChanged(Editable s) {
                    try {
                        int miao=Integer.parseInt(s.toString());
                        lonMiao.setSelection(s.toString().length());//将光标定位在末尾
                        if(miao>60){
                            lonMiao.setText(s.toString().substring(0,s.toString().length()-2));//直接取range-2个数
                            ToastUtil.showMsgInCenterShort(mContext,"\u8f93\u5165\u6570\u503c\u8d85\u8fc7\u6700\u5927\u503c\uff01");
                        }else if(miao<0){
                            ToastUtil.showMsgInCenterShort(mContext,"\u8f93\u5165\u6570\u503c\u8d85\u8fc7\u6700\u5c0f\u503c\uff01");
                        }
                        if(miao>9){
                            showSoftInputFromWindow(latDu);
                        }
                    }catch (Exception ex){
                        ex.printStackTrace();
                    }
                }
            });
            // Latitude degrees: above 90 is cut and the watcher returns; two digits move focus to
            // minutes.
            latDu.addTextChangedListener(new EditAfterTextChangedListenter(){
                @Override
                public void afterTextChanged(Editable s) {
                    try {
                        int du=Integer.parseInt(s.toString());
                        latDu.setSelection(s.toString().length());//将光标定位在末尾
                        if(du>90){
                            latDu.setText(s.toString().substring(0,s.toString().length()-2));//直接取range-2个数
                            ToastUtil.showMsgInCenterShort(mContext,"\u8f93\u5165\u6570\u503c\u8d85\u8fc7\u6700\u5927\u503c\uff01");
                            return;
                        }else if(du<0){
                            ToastUtil.showMsgInCenterShort(mContext,"\u8f93\u5165\u6570\u503c\u8d85\u8fc7\u6700\u5c0f\u503c\uff01");
                        }
                        if(du>9){
                            showSoftInputFromWindow(latFen);
                        }
                    }catch (Exception ex){
                        ex.printStackTrace();
                    }
                }
            });
            // Latitude minutes: above 60 is cut; two digits move focus to seconds.
            latFen.addTextChangedListener(new EditAfterTextChangedListenter(){
                @Override
                public void afterTextChanged(Editable s) {
                    try {
                        int fen=Integer.parseInt(s.toString());
                        latFen.setSelection(s.toString().length());//将光标定位在末尾
                        if(fen>60){
                            latFen.setText(s.toString().substring(0,s.toString().length()-2));//直接取range-2个数
                            ToastUtil.showMsgInCenterShort(mContext,"\u8f93\u5165\u6570\u503c\u8d85\u8fc7\u6700\u5927\u503c\uff01");
                        }else if(fen<0){
                            ToastUtil.showMsgInCenterShort(mContext,"\u8f93\u5165\u6570\u503c\u8d85\u8fc7\u6700\u5c0f\u503c\uff01");
                        }
                        if(fen>9){
                            showSoftInputFromWindow(latMiao);
                        }
                    }catch (Exception ex){
                        ex.printStackTrace();
                    }
                }
            });
            // Latitude seconds: above 60 is cut; this is the last field, so focus does not move.
            latMiao.addTextChangedListener(new EditAfterTextChangedListenter(){
                @Override
                public void afterTextChanged(Editable s) {
                    try {
                        int miao=Integer.parseInt(s.toString());
                        latMiao.setSelection(s.toString().length());//将光标定位在末尾
                        if(miao>60){
                            latMiao.setText(s.toString().substring(0,s.toString().length()-2));//直接取range-2个数
                            ToastUtil.showMsgInCenterShort(mContext,"\u8f93\u5165\u6570\u503c\u8d85\u8fc7\u6700\u5927\u503c\uff01");
                        }else if(miao<0){
                            ToastUtil.showMsgInCenterShort(mContext,"\u8f93\u5165\u6570\u503c\u8d85\u8fc7\u6700\u5c0f\u503c\uff01");
                        }
                    }catch (Exception ex){
                        ex.printStackTrace();
                    }
                }
            });
            // Converts degrees, minutes and seconds to decimal degrees: deg + min/60 + sec/3600.
            // Example: 36°30'36" gives 36 + 0.5 + 0.01 = 36.51.
            confirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        double lon=0,lat=0;
                        // An empty or zero degrees field falls back to minutes, then seconds; with
                        // all three empty a toast is shown and nothing moves.
                        if(latDu.getText()!=null &&!latDu.getText().toString().equals("")&& Double.valueOf(latDu.getText().toString())!=0){
                            lat=Double.valueOf(latDu.getText().toString());
                            if(latFen.getText()!=null &&!latFen.getText().toString().equals("")&&Double.valueOf(latFen.getText().toString())!=0){
                                lat+=Double.valueOf(latFen.getText().toString())/60;
                                if(latMiao.getText()!=null &&!latMiao.getText().toString().equals("")){
                                    lat+=Double.valueOf(latMiao.getText().toString())/3600;
                                }
                            } else if(latMiao.getText()!=null &&!latMiao.getText().toString().equals("")){
                                lat+=Double.valueOf(latMiao.getText().toString())/3600;
                            }
                        }else if(latFen.getText()!=null &&!latFen.getText().toString().equals("")&&Double.valueOf(latFen.getText().toString())!=0){
                            lat=Double.valueOf(latFen.getText().toString())/60;
                            if(latMiao.getText()!=null &&!latMiao.getText().toString().equals("")){
                                lat+=Double.valueOf(latMiao.getText().toString())/3600;
                            }
                        }else if(latMiao.getText()!=null &&!latMiao.getText().toString().equals("")){
                            lat += Double.valueOf(latMiao.getText().toString())/3600;
                        } else{
                            ToastUtil.showMsgInCenterShort(mContext,"\u8bf7\u8f93\u5165\u7eac\u5ea6");
                            return;
                        }
                        // Longitude follows the same rules as latitude.
                        if(lonDu.getText()!=null &&!lonDu.getText().toString().equals("")&& Double.valueOf(lonDu.getText().toString())!=0){
                            lon=Double.valueOf(lonDu.getText().toString());
                            if(lonFen.getText()!=null &&!lonFen.getText().toString().equals("")&&Double.valueOf(lonFen.getText().toString())!=0){
                                lon+=Double.valueOf(lonFen.getText().toString())/60;
                                if(lonMiao.getText()!=null &&!lonMiao.getText().toString().equals("")){
                                    lon+=Double.valueOf(lonMiao.getText().toString())/3600;
                                }
                            } else if(lonMiao.getText()!=null &&!lonMiao.getText().toString().equals("")){
                                lon+=Double.valueOf(lonMiao.getText().toString())/3600;
                            }
                        }else if(lonFen.getText()!=null &&!lonFen.getText().toString().equals("")&&Double.valueOf(lonFen.getText().toString())!=0){
                            lon=Double.valueOf(lonFen.getText().toString())/60;
                            if(lonMiao.getText()!=null &&!lonMiao.getText().toString().equals("")){
                                lon+=Double.valueOf(lonMiao.getText().toString())/3600;
                            }
                        }else if(lonMiao.getText()!=null &&!lonMiao.getText().toString().equals("")){
                            lon += Double.valueOf(lonMiao.getText().toString())/3600;
                        } else{
                            ToastUtil.showMsgInCenterShort(mContext,"\u8bf7\u8f93\u5165\u7ecf\u5ea6\uff01");
                            return;
                        }
                        // The position is used as entered, with no GCJ-02 conversion.
                        MapPos mapPos=new MapPos(lon,lat);
                        popupWindowPoint.dismiss();
                        // Recentres with a 0.1 s animation after the popup closes.
                        mMapView.setFocusPos(PubDef.getPosOnMapFrom84(m_proj,mapPos),0.1f);
                    }catch (Exception ex){
                        ex.printStackTrace();
                        ToastUtil.showMsgInCenterShort(mContext,ex.getMessage());
                    }

                }
            });
            // Full-screen, focusable popup that resizes for the soft keyboard.
            popupWindowPoint = new PopupWindow(popViewPoint, ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT, true);
            // Dismissal clears all six fields and hides the keyboard twice, the second time after
            // 333 ms.
            popupWindowPoint.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    lonDu.getText().clear();
                    lonFen.getText().clear();
                    lonMiao.getText().clear();
                    latDu.getText().clear();
                    latFen.getText().clear();
                    latMiao.getText().clear();
                    InputMethodManager inputMethodManager = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputMethodManager.hideSoftInputFromWindow(((Activity) mContext).getWindow().getDecorView().getWindowToken(),0);
                    //这里推迟一定时间,再隐藏一次输入法
                    final java.util.Timer timer = new java.util.Timer();
                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            InputMethodManager inputMethodManager = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                            inputMethodManager.hideSoftInputFromWindow(((Activity) mContext).getWindow().getDecorView().getWindowToken(), 0);
                            timer.cancel();
                        }
                    }, 333);
                }
            });
            popupWindowPoint.setFocusable(true);
            popupWindowPoint.setOutsideTouchable(true);
            popupWindowPoint.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }
        // The popup shows first; the keyboard opens for longitude degrees 333 ms later.
        popupWindowPoint.showAtLocation(view, Gravity.TOP | Gravity.START, 0, 0);
        //推迟一定时间,再弹出输入法
        final java.util.Timer timer = new java.util.Timer();
        // The timer runs once and is then cancelled.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                InputMethodManager inputMethodManager = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                inputMethodManager.showSoftInput(lonDu, 0);
                timer.cancel();
            }
        }, 333);
    }

    /**
     * Makes the field focusable, gives it focus and asks for the keyboard.
     */
    private void showSoftInputFromWindow(EditText editText) {
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        editText.requestFocus();
        InputMethodManager inputManager = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.showSoftInput(editText, 0);
    }

    /**
     * 云查询提示视频面板
     * @param view 根布局
     */
    private void showVideoTipsPopView(View view) {
        // The first call builds a video popup; later calls show it again and restart the video
        // from the start.
        if (this.popupWindowTips == null) {
            this.popViewTips = LayoutInflater.from(this.mContext).inflate(R.layout.layout_video_tip, null);
            this.videoView = this.popViewTips.findViewById(R.id.nice_video_player);
            TextView tvClose = this.popViewTips.findViewById(R.id.tv_close);
            TextView restart = this.popViewTips.findViewById(R.id.tv_restart);
            TxVideoPlayerController controller = new TxVideoPlayerController(mContext);
            controller.setTitle("");
            if (!ActivityUtil.isActivityDestroyed(this.mContext)) {
                // Glide loads a frame from the video file as the cover image while the activity is
                // alive.
                Glide.with(this.mContext).asBitmap().load(PubDef.APP_PATH+"/multipolygon_tip2.mp4").apply(new RequestOptions().placeholder(R.drawable.default_pic).diskCacheStrategy(DiskCacheStrategy.RESOURCE).centerInside()).into(controller.imageView());
            }
            this.videoView.setController(controller);
            // The video plays from a file under PubDef.APP_PATH.
            this.videoView.setUp(this.mApp, PubDef.APP_PATH+"/multipolygon_tip2.mp4",null);
            tvClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view2) {
                    // Closing saves "is_video_tip" false, so initUI stops showing the popup.
                    SharedPrefrencesUtil.saveData(NewCloudMgr3.this.mContext, "user", "is_video_tip", false);
                    NewCloudMgr3.this.popupWindowTips.dismiss();
                }
            });
            restart.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view2) {
                    NewCloudMgr3.this.videoView.seekTo(0L);
                    NewCloudMgr3.this.videoView.restart();
                }
            });
            // -1 is LayoutParams.MATCH_PARENT for both width and height.
            this.popupWindowTips = new PopupWindow(this.popViewTips, -1, -1, true);
            this.popupWindowTips.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    // Dismissing without the close button only saves the preference when the video
                    // has finished.
                    if (NewCloudMgr3.this.videoView.isCompleted()) {
                        SharedPrefrencesUtil.saveData(NewCloudMgr3.this.mContext, "user", "is_video_tip", false);
                    }
                }
            });
            this.popupWindowTips.setFocusable(true);
            this.popupWindowTips.setOutsideTouchable(true);
            this.popupWindowTips.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            this.popupWindowTips.showAtLocation(view, Gravity.TOP | Gravity.START, 0, 0);
            this.videoView.start();
            return;
        }
        // Later calls show the existing popup and restart the video from 0.
        this.popupWindowTips.showAtLocation(view, Gravity.TOP | Gravity.START, 0, 0);
        this.videoView.seekTo(0L);
        this.videoView.restart();
    }

    //缩放地图至指定范围
    private void zoomToBound(MapBounds bounds){
        // Usable area runs from below the status bar to 90 dp above the bottom of the screen.
        ScreenPos topLeft=new ScreenPos(0,DensityUtil.getStatusBarHeight(mContext));
        ScreenPos bottomRight=new ScreenPos(DensityUtil.getScreenWidth(mContext),DensityUtil.getScreenHeight(mContext)-
                DensityUtil.dip2px(mContext,90));
        ScreenBounds screenBounds=new ScreenBounds(topLeft,bottomRight);
        // Fits the bounds into that area with a 0.5 s animation.
        mMapView.moveToFitBounds(bounds,screenBounds,false,0.5f);
    }

    //更新地图视野
    private void zoomToBound(ArrayList<GeoPoint> pts){
        // Bounds of a list of GeoPoints.
        MapBounds mapBounds= MapUtil.getMapBounds(m_proj,pts);
        zoomToBound(mapBounds);
    }

    // 添加界面
    @Override
    protected void addLayout() {
        // The layout is inflated only when null, for example after destroyLayout; an already
        // attached layout is just made visible again.
        if (!ViewUtil.checkViewAdded(mUiContainer,
                mNewCloudLayout)) {
            // initUI runs here, so setData must come after addLayout.
            if (mNewCloudLayout == null) initUI();
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            mUiContainer.addView(mNewCloudLayout, layoutParams);
        } else {
            // Already attached: only made visible.
            mNewCloudLayout.setVisibility(View.VISIBLE);
        }

        ((MainActivity) mContext).doNothing();
        ((MainActivity) mContext).setLayoutVisibility(false, false, false,
                false, false, false, true, false,
                false, false);
        ((MainActivity) mContext).hideLocButton();
        ((MainActivity) mContext).hideSobotButton();
    }

    @Override
    protected boolean isVisible() {
        // Visible only when the layout exists and is shown.
        return mNewCloudLayout != null
                && mNewCloudLayout.getVisibility() == View.VISIBLE;
    }

    // 回退事件
    @Override
    public void backBtnClick() {
        // Tears down before restoring the main screen.
        destroyLayout();
        ((MainActivity) mContext).showDefaultLayout();

        // The screen opened from the list restores the list state; from the map, it restores map
        // state.
        if (mFromTag == FROM_LIST) {
            ((MainActivity) mContext).hideBottomBar();
            ((MainActivity) mContext).clearPendingState();
        } else if (mFromTag == FROM_MAP) {
            ((MainActivity) mContext).getMapMgr().setStateShow(MapMgr.STATE_MAP);
        }

        // Restores the tilt setting captured in showLayout.
        mMapView.getOptions().setTiltable(isTiltable);
        super.backBtnClick();
    }

    // 销毁资源
    @Override
    public void destroyLayout() {
        // Removes the layout and its drawing; after this addLayout inflates again and setData must
        // run before anything is drawn.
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
        m_text = null; //多边形的标记
        // Removes the bitmap overlay when one exists.
        dismissSatelliteImagery();
        iv_adjust.setSelected(false);
        POINTIN = DEFAULT;
        selectIndex = -1;//记录选中点的index
        selectPoint = null;//记录选中点的对象
        selectMapPos = null;
        isMultiple = false;
        // Layers are removed from the map and their sources dropped.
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
        // Saved polygons are emptied; the map itself is kept.
        if (polygons != null) {
            polygons.clear();
        }
    }

    // 隐藏该界面
    @Override
    public void hiddenLayout() {
        // Hides the screen but keeps the drawing so showLayoutFromStack can restore it.
        if (mNewCloudLayout != null) {
            mNewCloudLayout.setVisibility(View.GONE);
        }
        iv_adjust.setSelected(false);
        POINTIN = DEFAULT;
        selectIndex = -1;//记录选中点的index
        selectPoint = null;//记录选中点的对象
        selectMapPos = null;
        // Layers leave the map; their fields are kept.
        if (m_layerPoint != null) {
            ((MainActivity) mContext).getMapView().getLayers().remove(m_layerPoint);
        }
        if (m_layerLine != null) {
            ((MainActivity) mContext).getMapView().getLayers().remove(m_layerLine);
        }
        if (m_layerPolygon != null) {
            ((MainActivity) mContext).getMapView().getLayers().remove(m_layerPolygon);
        }

        // Camera position saved for showLayoutFromStack.
        mCenterPos = ((MainActivity) mContext).getMapView().getFocusPos();
        mZoomLevel = ((MainActivity) mContext).getMapView().getZoom();
    }

    /**
     * 设置数据
     *
     * @param type 查询方式
     * @param flag 从哪个界面进入的云查询
     * @param isGetLastSatelliteImagery 是否是获取最新影像
     */
    public void setData(int type, int flag, boolean isGetLastSatelliteImagery) {
        this.mIsGetLastSatelliteImagery = isGetLastSatelliteImagery;
        mType = type;
        mFromTag = flag;

        // Latest-imagery mode hides the tags and entry tools.
        if (isGetLastSatelliteImagery) {
            recyclerView.setVisibility(View.GONE);
            tv_title.setText("获取最新影像");
            btn_send.setText("获取最新遥感影像");
            iv_stand_point.setVisibility(View.GONE);
            iv_input_coord_group.setVisibility(View.GONE);
            iv_layer.setVisibility(View.GONE);
        } else {
            recyclerView.setVisibility(View.VISIBLE);
            tv_title.setText("云查询");

            btn_send.setText("云查询");
            iv_stand_point.setVisibility(View.VISIBLE);
            iv_layer.setVisibility(View.GONE);
            iv_input_coord_group.setVisibility(View.VISIBLE);
        }


        // Each mode sets its tools; polygon and multiple modes also build new layers.
        switch (type) {
            case TYPE_POINT://当前定位
                operateView.setVisibility(View.GONE);
                iv_adjust.setVisibility(View.GONE);
                pointView.setVisibility(View.VISIBLE);
                // Point mode centres on the current fix, falling back to the account's centre.
                if (myLocationOverlay == null) {
                    myLocationOverlay = mApp.getMyLocationOverlay();
                }
                GeoPoint currentPoint = null;
                if (myLocationOverlay != null) {
                    currentPoint = myLocationOverlay.getCurrentPoint();
                    // No fix: use the account centre if it is positive, otherwise return without
                    // centring.
                    if (currentPoint == null || currentPoint.getLatitudeE6() == 0 || currentPoint.getLongitudeE6() == 0) {
                        if (mApp.getMyAccount() != null
                                && mApp.getMyAccount().dCenterLon > 0.0f
                                && mApp.getMyAccount().dCenterLat > 0.0f) {
                            // Degrees to E6 integers. Example: 36.5 gives 36500000.
                            currentPoint = new GeoPoint(
                                    (int) (mApp.getMyAccount().dCenterLat * 1E6),
                                    (int) (mApp.getMyAccount().dCenterLon * 1E6));
                        } else {
                            return;
                        }
                    } else {
                        // A fix older than 60 s is still used, with a warning toast.
                        if (System.currentTimeMillis() - myLocationOverlay.getLastFixTime() > 60000) {
                            ToastUtil.showMsg(mContext, "未获取到最新位置，请在开阔处重新定位！");
                        }
                    }
                } else {
                    if (mApp.getMyAccount() != null
                            && mApp.getMyAccount().dCenterLon > 0.0f
                            && mApp.getMyAccount().dCenterLat > 0.0f) {
                        currentPoint = new GeoPoint(
                                (int) (mApp.getMyAccount().dCenterLat * 1E6),
                                (int) (mApp.getMyAccount().dCenterLon * 1E6));
                    } else {
                        return;
                    }
                }

                ((MainActivity) mContext).getMapView().setFocusPos(PubDef.getPosOnMapFromGeoPoint(m_proj, currentPoint), 0.5f);
                break;
            // Multiple mode builds only the point layer.
            case TYPE_MULTIPLE_POINT:
                operateView.setVisibility(View.VISIBLE);
                iv_adjust.setVisibility(View.VISIBLE);
                pointView.setVisibility(View.GONE);
                iv_adjust.setVisibility(View.VISIBLE);
                iv_adjust.setSelected(false);

                POINTIN = DEFAULT;
                selectIndex = -1;//记录选中点的index
                selectPoint = null;//记录选中点的对象
                selectMapPos = null;
                initGeometryStyle();
                initPointLayer();
                break;
            // Polygon mode and any unknown type build all three layers.
            case TYPE_POLYGON:
            default:
                operateView.setVisibility(View.VISIBLE);
                iv_adjust.setVisibility(View.VISIBLE);
                pointView.setVisibility(View.GONE);
                iv_adjust.setVisibility(View.VISIBLE);
                iv_adjust.setSelected(false);

                POINTIN = DEFAULT;
                selectIndex = -1;//记录选中点的index
                selectPoint = null;//记录选中点的对象
                selectMapPos = null;
                initGeometryStyle();
                initLayer();
                break;
        }

    }

    /**
     * 设置数据，传入面轮廓时调用
     *
     * @param wkt  面轮廓的WKT
     * @param flag 从哪个界面进入的云查询
     */
    public void setData(String wkt, int flag) {
        // Loads an outline as drawing vertices in polygon mode.
        mType = TYPE_POLYGON;
        mFromTag = flag;
        mShapeWkt = wkt;
        tv_title.setText(mContext.getResources().getString(R.string.cloud_query_title_str));

        operateView.setVisibility(View.VISIBLE);
        pointView.setVisibility(View.GONE);
        iv_stand_point.setVisibility(View.VISIBLE);
        iv_input_coord_group.setVisibility(View.VISIBLE);
        iv_adjust.setVisibility(View.VISIBLE);
        iv_adjust.setSelected(false);
        POINTIN = DEFAULT;
        selectIndex = -1;//记录选中点的index
        selectPoint = null;//记录选中点的对象
        selectMapPos = null;
        // New styles and layers before vertices are added.
        initGeometryStyle();
        initLayer();

        // An empty outline only shows a toast.
        if (TextUtils.isEmpty(mShapeWkt)) {
            ToastUtil.showMsg(mContext, "边界为空，请重新绘制！");
        } else {
            Geometry geometry = null;
            // The WKT is turned into WKB and read back into a JTS geometry.
            byte[] wkb = GeometryUtil.getWkbFromWkt(mShapeWkt);
            WKBReader reader = new WKBReader();
            try {
                geometry = reader.read(wkb);
            } catch (Exception e) {
                ToastUtil.showMsgInCenterLong(mContext, "加载多边形失败：" + e.toString());
                return;
            }
            // This local list hides the geoPoints field.
            final ArrayList<GeoPoint> geoPoints = MapUtil.getGeoPointList(geometry);
            if (geoPoints != null && geoPoints.size() != 0) {
                int size = geoPoints.size();
                // The last point is skipped because the ring repeats its first point; each vertex
                // goes through clickMap's checks.
                for (int i = 0; i < size - 1; i++) {
                    GeoPoint geoPoint = geoPoints.get(i);
                    MapPos mapPos = PubDef.GeoPointToMapPos84(geoPoint);
                    clickMap(mapPos);
                }
            }
            if(CollectionUtil.isNotEmpty(geoPoints)) {
                // 移除最后一个点
                geoPoints.remove(geoPoints.size() - 1);

                // The last point is removed, then the map zooms after 1000 ms from a Timer thread.
                Timer timer = new Timer();
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        zoomToBound(geoPoints);
                    }
                }, 1000);
            }
        }
    }

    @Override
    public void showLayout() {
        super.showLayout();
        // The tilt setting is captured before the layout appears, for backBtnClick.
        isTiltable = mMapView.getOptions().isTiltable();
        addLayout();
    }

    // 从回退栈恢复界面：重新加入图层并恢复地图视角
    @Override
    public void showLayoutFromStack() {
        // Restores the screen after hiddenLayout.
        addLayout();
        // Layers removed by hiddenLayout go back on the map.
        if (m_layerPoint != null) {
            ((MainActivity) mContext).getMapView().getLayers().add(m_layerPoint);
        }
        if (m_layerLine != null) {
            ((MainActivity) mContext).getMapView().getLayers().add(m_layerLine);
        }
        if (m_layerPolygon != null) {
            ((MainActivity) mContext).getMapView().getLayers().add(m_layerPolygon);
        }
        int type;
        // Multiple mode reloads nearby outlines and the point layer; otherwise the full layers are
        // built.
        if (isMultiple) {
            getNetPolygons();
            initPointLayer();
            type = TYPE_MULTIPLE_POINT;
        } else {
            if (m_layerPolygon != null) {
                ((MainActivity) mContext).getMapView().getLayers().add(m_layerPolygon);
            }
            // setData below calls initLayer or initPointLayer too, so its new sources replace
            // these.
            initLayer();
            type = TYPE_POLYGON;
        }
        // Always restored as opened from the map.
        setData(type, FROM_MAP, false);
        // Restores the camera without animation.
        if (mCenterPos != null) {
            ((MainActivity) mContext).getMapView().setFocusPos(mCenterPos, 0.0f);
            ((MainActivity) mContext).getMapView().setZoom(mZoomLevel, 0.0f);
        }
    }

    /**
     * Converts lon/lat positions to GeoPoints and fits the map to them.
     */
    private void zoomToBound(List<MapPos> m_pointList) {
        ArrayList<GeoPoint> geoPoints = new ArrayList<>();
        for (int i = 0; i < m_pointList.size(); i++) {
            GeoPoint geoPoint = PubDef.MapPos84ToGeoPoint(m_pointList.get(i));
            geoPoints.add(geoPoint);
        }
        zoomToBound(geoPoints);
    }

    /**
     * One saved polygon: its lon/lat positions (the list movePoint changes in place), its
     * graphics, and x/y lists and a JTS polygon built once in the constructor for clickMap's
     * overlap checks.
     */
    class PolygonHolder {
        private String polygonId;
        private List<Line> lines;
        private List<Point> points;
        private Polygon fillPolygon;
        private List<MapPos> positions;
        private Text label;
        private Marker marker;
        private List<Text> texts;
        /**
         * Coordinate lists for the point-in-polygon test, filled in the constructor.
         */
        private List<Double> xCoords = new ArrayList<>();
        private List<Double> yCoords = new ArrayList<>();
        /**
         * JTS polygon used by clickMap's intersection test.
         */
        private com.vividsolutions.jts.geom.Polygon geometry;

        public PolygonHolder(String polygonId, Polygon polygon, List<Line> lines, List<Text> texts, List<Point> points,
                             Text label, List<MapPos> positions, Marker marker) {
            this.polygonId = polygonId;
            this.fillPolygon = polygon;
            this.lines = lines;
            this.texts = texts;
            this.points = points;
            this.label = label;
            this.positions = positions;
            this.marker = marker;
            // x and y are taken from the positions in order.
            for (MapPos mapPos : positions) {
                xCoords.add(mapPos.getX());
                yCoords.add(mapPos.getY());
            }
            // Needs three or more positions; savePolygon only creates holders after
            // checkIsPolygon.
            this.geometry = getWktPolygonByPos(positions);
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

        public Polygon getFillPolygon() {
            return fillPolygon;
        }

        public List<MapPos> getPositions() {
            return positions;
        }

        public List<Double> getXCoords() {
            return xCoords;
        }

        public List<Double> getYCoords() {
            return yCoords;
        }

        public List<Text> getTexts() {
            return texts;
        }

        public com.vividsolutions.jts.geom.Polygon getGeometry() {
            return geometry;
        }
    }

    /**
     * Deletes a saved polygon when its delete marker is clicked.
     */
    private class PolygonClickListener extends VectorElementEventListener {
        @Override
        public boolean onVectorElementClicked(VectorElementClickInfo clickInfo) {
            // Ignored while a vertex is selected, so adjust clicks cannot delete.
            if (POINTIN != DEFAULT) {
                return false;
            }

            // savePolygon gives "ID" only to the delete marker, so the marker's id finds the
            // holder.
            String id = clickInfo.getVectorElement().getMetaDataElement("ID").getString();
            if (polygons != null) {
                PolygonHolder polygonHolder = polygons.get(id);
                if (polygonHolder != null) {
                    // Every graphic of the holder is removed from the three sources.
                    m_vdsPolygon.remove(polygonHolder.getMarker());
                    m_vdsPolygon.remove(polygonHolder.getFillPolygon());
                    m_vdsPolygon.remove(polygonHolder.getLabel());
                    List<Line> lines = polygonHolder.getLines();
                    List<Text> texts = polygonHolder.getTexts();
                    for (Line line : lines) {
                        m_vdsLine.remove(line);
                    }
                    for (Text text : texts) {
                        m_vdsLine.remove(text);
                    }

                    List<Point> points = polygonHolder.getPoints();
                    for (Point point : points) {
                        m_vdsPoint.remove(point);
                    }
                    // The holder is dropped, so later redraws no longer include it.
                    polygons.remove(id);
                    return true;
                 }
            }

            return false;
        }
    }
}
