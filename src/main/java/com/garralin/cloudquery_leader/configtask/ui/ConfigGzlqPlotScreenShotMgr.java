package com.garralin.cloudquery_leader.configtask.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import androidx.cardview.widget.CardView;
import com.garralin.cloudquery_gansu.R;
import com.garralin.cloudquery_leader.BaseLayout;
import com.garralin.cloudquery_leader.MainActivity;
import com.garralin.cloudquery_leader.MgrRegistry;
import com.garralin.cloudquery_leader.app.GWMultiPolygon;
import com.garralin.cloudquery_leader.app.PubDef;
import com.garralin.cloudquery_leader.cloud.bean.CloudService;
import com.garralin.cloudquery_leader.configtask.db.ConfigTaskDataManager;
import com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskInfo;
import com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskTuban;
import com.garralin.cloudquery_leader.gallery.bean.Media;
import com.garralin.cloudquery_leader.util.PointUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.cloudquery_leader.view.BiggerView;
import com.garralin.mobile.core.MapPos;
import com.garralin.mobile.core.ScreenPos;
import com.garralin.mobile.datasources.LocalVectorDataSource;
import com.garralin.mobile.layers.VectorLayer;
import com.garralin.mobile.projections.EPSG4326;
import com.garralin.mobile.projections.Projection;
import com.garralin.mobile.styles.LineStyle;
import com.garralin.mobile.styles.MarkerStyle;
import com.garralin.mobile.styles.MarkerStyleBuilder;
import com.garralin.mobile.styles.PointStyle;
import com.garralin.mobile.styles.PolygonStyle;
import com.garralin.mobile.styles.TextStyle;
import com.garralin.mobile.styles.TextStyleBuilder;
import com.garralin.mobile.ui.MapView;
import com.garralin.mobile.vectorelements.Line;
import com.garralin.mobile.vectorelements.Marker;
import com.garralin.mobile.vectorelements.Point;
import com.garralin.mobile.vectorelements.Polygon;
import com.garralin.mobile.vectorelements.Text;

import app.base64.MissionUtil;
import app.dialog.InfoPopup;
import app.location2.LocationOverlay;
import garralin.tdtlibrary.util.GeoPoint;
import garralin.tdtlibrary.util.Spatialcalculate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import map.tools.TapDetector;

/**
 * Map overlay for drawing a plot as a point or polygon. It needs a MainActivity as context,
 * because the constructor takes the map view and base projection from it.
 */
public class ConfigGzlqPlotScreenShotMgr extends BaseLayout {

    private static final float ROTATE_ANGLE_IN_DEGREE = 5.1f;

    public static final int TYPE_POINT = 1;
    public static final int TYPE_POLYGON = 2;
    private static final String KEY_LINE_LENGTH = "key_line_length";
    private static final String KEY_ANGLE_VALUE = "key_angle_value";
    private static final String KEY_DIST_INDEX = "key_dist_index";
    private static final String KEY_ANGLE_INDEX = "key_angle_index";
    private static final String KEY_LINE_INDEX = "key_line_index";
    private static final String KEY_POINT_INDEX = "key_point_index";
    private static final String KEY_CAPTURE_POINT_INDEX = "key_capture_point_index";
    private static final String KEY_POLYGON_ID = "key_polygon_id";
    private static final String KEY_POLYGON_DELETE_ID = "key_polygon_delete_id";
    private static final String F_REQUESTID = "f_requestid";
    private static final String F_STATUS = "f_status";
    private static final String F_SHAPE = "f_shape";
    private static final String F_SHAPE1 = "f_shape1";
    private static final String F_KZXX = "f_kzxx";
    private static final String F_LAT = "f_lat";
    private static final String F_LON = "f_lon";
    private static final String F_ID = "f_id";

    private MapView mMapView;
    private Projection m_proj;
    private LocationOverlay myLocationOverlay;
    private InfoPopup infoPop;
    private View ToolView;
    private BiggerView plotAreaBiggerIv;
    private Button plotAreaFinishBtn;
    private ImageView plotAreaIvRevoke;//撤销
    private ImageView plotAreaIvOk;
    private ImageView plotAreaIvLayer;//图层管理
    private LinearLayout plotAreaOperate;
    private CardView plotAreaTip;
    private View plotAreaTip2;
    private TextView plotAreaTipTv;
    private TextView plotAreaTipTv2;
    private ImageView plotToolIv;
    private ImageView plotAreaTipCloseIv;
    private ImageView plotAreaTipCloseIv2;
    private TextView plotAreaTipStep2Line2Tv;
    private View plotAreaTipStep2Tv;
    private ImageView new_plot_point_center_iv;
    private ImageView map_iv_locate_work_area;
    private boolean isGoneTipView;
    private boolean isGoneTipView2;
    private int needStep;
    private ViewGroup mPlotAreaLayout;
    private PointStyle pointStyle;
    private PointStyle twoLengthPointStyle;
    private LineStyle twoLengthLineStyle;
    private PointStyle twoLengthCapturedPointStyle;
    private PolygonStyle polygonStyle;
    private boolean isAngleClockWise = true;
    private ImageView iv_input_coord_group;    //输入坐标
    private View rotateAntiClockwiseView;  //逆时针旋转
    private View rotateClockwiseView; //顺时针旋转
    private View rotateView; //旋转
    private View moveView;
    private View moveUpView; //上移
    private View moveDownView; // 下移
    private View moveLeftView; //左移
    private View moveRightView; //右移
    private View mouldView;
    private View closeAdjustView;
    private View mouldRectangleView;
    private View mouldCornerView; //直角
    private View mouldConvexView;  //凸
    private View mouldSquareView; //正方形
    private View mouldSpillView;
    private ImageView iv_adjust_point;
    private ImageView iv_adjust_len;
    private ImageView iv_turn_direction;  //顺逆时针
    private ImageView iv_adjust_angle;
    private ImageView iv_rotate_whole;
    private ImageView iv_adjust_whole;
    private ImageView iv_two_length; //两边量算
    private ImageView iv_length_angle; //距离与角度绘制
    private ImageView iv_map_pan; //地图平移
    private ImageView iv_switch_point;
    private ImageView plotAreaIvMultipolygon;
    private ImageView iv_multipolygon; // 多边形绘图
    private ImageView iv_redraw; // 重新绘制

    /**
     * 当前绘制类型 TYPE_POINT = 1;点    TYPE_POLYGON = 2;   面
     */
    private int mType = TYPE_POLYGON;
    private TextStyleBuilder angleTextStyleBuilder;
    private TextStyle textStyle;
    private LineStyle selLineStyle;
    private PolygonStyle selPolygonStyle;
    private PointStyle selectPointStyle;
    private PointStyle smallSelPointStyle;

    private PointStyle lastPointStyle;
    private LineStyle lastLineStyle;

    private MapPos selectMapPos;
    private Polygon selectPolygon;
    private Point selectPoint;
    Line selectLine;

    /**
     * The point, line, polygon and centre data sources each back the layer of the same name.
     */
    private TapDetector mNewPolygonOverlay = null;
    public LocalVectorDataSource m_vdsPoint = null;
    public LocalVectorDataSource m_vdsLine = null;
    private LocalVectorDataSource m_vdsPolygon = null;
    private LocalVectorDataSource m_vdsCenter = null;
    public VectorLayer m_layerPoint = null;
    public VectorLayer m_layerLine = null;
    public VectorLayer m_layerPolygon = null;
    public VectorLayer m_layerCenter = null;
    ArrayList<MapPos> m_pointList = null;
    private ArrayList<Line> m_lines = null;
    private ArrayList<Text> m_texts_dist = null;
    private ArrayList<Text> m_tps_point = null;
    ArrayList<Text> m_texts_angle = null;
    private ArrayList<Point> m_points = null;
    private Polygon m_polygon = null;
    private Text m_text_area = null;
    private Marker centerMarker = null;
    private MapPos centerPos = null;
    /**
     * Vertices, point symbols and lines for the two-sides measuring mode, kept apart from the main
     * polygon lists.
     */
    private List<MapPos> twoLengthPoses = new ArrayList<>();
    private List<Point> twoLengthPoints = new ArrayList<>();
    private List<Line> twoLengthLines = new ArrayList<>();
    private boolean m_bResult = false;
    StringBuffer strErr = new StringBuffer();
    private StringBuffer strCloudAreaCode = new StringBuffer();
    private StringBuffer strLocationName = new StringBuffer();
    private StringBuffer returnId = new StringBuffer(); //返回Id
    private ImageView plotAreaBack;
    private Button plot_area_next_step;
    private Button plot_area_back_step;
    private Button plot_area_skip;
    private boolean mIsDrawMould = false;
    int mShapeType = 0; //形状类型 1:长方形 2:直角 3:凸形 4:溢出图形 0:手动绘制
    /**
     * -1 means no line or vertex is selected.
     */
    int selectLineIndex = -1;
    private int selectPosIndex = -1;
    private boolean isCover;
    private float mZoomLevel;
    private boolean canPanMap = false;
    private boolean canPanPoint = false;
    private boolean canPanWhole = false;
    /**
     * Holds one of POINT_IN_POINTLIST, POINT_IN_POLYGONS or DEFAULT; DEFAULT is the starting
     * state.
     */
    int POINTIN = DEFAULT;
    static int POINT_IN_POINTLIST = 112;
    static int POINT_IN_POLYGONS = 111;
    private static int DEFAULT = 113;
    private int areaUnit = 1; //1-平方米 2-亩
    private int step = 1;
    Map<String, String> tuBanKeyValue = new HashMap<>();
    StringBuffer xzqdmBuf = new StringBuffer();
    StringBuffer xzqmcBuf = new StringBuffer();
    StringBuffer xzqdmSysBuf = new StringBuffer();
    private int count = 0;
    String polygonKey;
    Map<String, GWMultiPolygon> polygons;
    private boolean hasZs;
    private MapPos mCenterPos;
    private boolean isIllegal;
    ImageView plotAreaIvClear;
    ProgressDialog mProgressDialog;
    private String mj, kzxx;
    private boolean isMoved = false;
    private List<CloudService> cloudServices;
    private ScreenPos mDownScreenPos = null;
    private ImageView deleteShapeIv;  //删除
    private ImageView drawSelfIv;     //手动绘制
    private ImageView drawMouldIv;   //模具绘制
    ConfigTaskDataManager dataManager;
    private ConfigTaskTuban configTaskTuban;
    ConfigTaskInfo taskInfo;
    private boolean isShape1;
    LineStyle lineStyle;

    public ConfigGzlqPlotScreenShotMgr(Context context, ViewGroup container, MgrRegistry mgrRegistry) {
        super(context, container, mgrRegistry);
        mMapView = ((MainActivity) context).getMapView();
        m_proj = ((MainActivity) context).getBaseProjection2();
    }

    /**
     * 添加Text图层数据(面积)
     */
    private void addAreaTextOverlay() {
        // The area label is placed from a WGS84 position converted to map coordinates. It is added
        // to the polygon source, so it shows and clears with the polygon layer.
        m_text_area = new Text(PubDef.getPosOnMapFrom84(m_proj, getAreaTextPos()), textStyle, getAreaTextStr());
        m_vdsPolygon.add(m_text_area);
    }

    /**
     * 添加多边形
     */
    private void addNewConvex() {
        int height = mMapView.getMeasuredHeight();
        int width = mMapView.getMeasuredWidth();
        int w2 = width / 9;
        int h2 = height / 7;
        int h1 = height / 14;
        // Screen grid of ninths across and sevenths down. Example: 900x1400 gives (300,700)
        // (300,800) (600,800) (600,700) (500,700) (500,600) (400,600) (400,700), a bar with a
        // raised block between x=400 and 500. h1*7 is about half the height.
        MapPos center1 = mMapView.screenToMap(new ScreenPos(w2 * 3, h1 * 7));
        MapPos center2 = mMapView.screenToMap(new ScreenPos(w2 * 3, h2 * 4));
        MapPos center3 = mMapView.screenToMap(new ScreenPos(w2 * 6, h2 * 4));
        MapPos center4 = mMapView.screenToMap(new ScreenPos(w2 * 6, h1 * 7));
        MapPos center5 = mMapView.screenToMap(new ScreenPos(w2 * 5, h1 * 7));
        MapPos center6 = mMapView.screenToMap(new ScreenPos(w2 * 5, h2 * 3));
        MapPos center7 = mMapView.screenToMap(new ScreenPos(w2 * 4, h2 * 3));
        MapPos center8 = mMapView.screenToMap(new ScreenPos(w2 * 4, h1 * 7));
        List<MapPos> centerList = new ArrayList<>();
        centerList.add(center1);
        centerList.add(center2);
        centerList.add(center3);
        centerList.add(center4);
        centerList.add(center5);
        centerList.add(center6);
        centerList.add(center7);
        centerList.add(center8);

        // Points are listed in ring order so the outline does not cross itself. Each is converted
        // back to WGS84 because clickMap takes geographic positions.
        for (MapPos pos : centerList) {
            clickMap(PubDef.getPos84FromPosOnMap(m_proj, pos), true, false);
        }
        // 3 matches the 凸形 entry of mShapeType.
        mShapeType = 3;
    }

    /**
     * 添加多边形
     */
    private void addNewCorner() {
        int height = mMapView.getMeasuredHeight();
        int width = mMapView.getMeasuredWidth();
        int w2 = width / 8;
        int h2 = height / 7;
        int h1 = height / 14;
        // Example: 800x1400 gives (300,600) (300,800) (500,800) (500,700) (400,700) (400,600), an
        // L shape with its notch at the top right.
        MapPos center1 = mMapView.screenToMap(new ScreenPos(w2 * 3, h2 * 3));
        MapPos center2 = mMapView.screenToMap(new ScreenPos(w2 * 3, h2 * 4));
        MapPos center3 = mMapView.screenToMap(new ScreenPos(w2 * 5, h2 * 4));
        MapPos center4 = mMapView.screenToMap(new ScreenPos(w2 * 5, h1 * 7));
        MapPos center5 = mMapView.screenToMap(new ScreenPos(width / 2, h1 * 7));
        MapPos center6 = mMapView.screenToMap(new ScreenPos(width / 2, h2 * 3));
        List<MapPos> centerList = new ArrayList<>();
        centerList.add(center1);
        centerList.add(center2);
        centerList.add(center3);
        centerList.add(center4);
        centerList.add(center5);
        centerList.add(center6);
        for (MapPos pos : centerList) {
            clickMap(PubDef.getPos84FromPosOnMap(m_proj, pos), true, false);
        }
        // 2 matches the 直角 entry of mShapeType.
        mShapeType = 2;
    }

    /**
     * 添加多边形
     */
    private void addNewRectangle() {
        int height = mMapView.getMeasuredHeight();
        int width = mMapView.getMeasuredWidth();
        // Rectangle covering the middle fifth of the width and the fifth ninth of the height.
        // Example: 1000x1800 gives x=400..600 and y=800..1000.
        int w2 = width / 5;
        int h2 = height / 9;
        MapPos center1 = mMapView.screenToMap(new ScreenPos(w2 * 2, h2 * 4));
        MapPos center2 = mMapView.screenToMap(new ScreenPos(w2 * 2, h2 * 5));
        MapPos center3 = mMapView.screenToMap(new ScreenPos(w2 * 3, h2 * 5));
        MapPos center4 = mMapView.screenToMap(new ScreenPos(w2 * 3, h2 * 4));

        List<MapPos> centerList = new ArrayList<>();
        centerList.add(center1);
        centerList.add(center2);
        centerList.add(center3);
        centerList.add(center4);
        for (MapPos pos : centerList) {
            clickMap(PubDef.getPos84FromPosOnMap(m_proj, pos), true, false);
        }
        mShapeType = 1;
    }

    /**
     * 按给定边长（米）在屏幕中心添加矩形
     */
    private void addNewRectangle(float width, float length) {

        int height = mMapView.getMeasuredHeight();
        int w = mMapView.getMeasuredWidth();
        MapPos center1 = mMapView.screenToMap(new ScreenPos(0, 0));
        //左下
        MapPos center2 = mMapView.screenToMap(new ScreenPos(0, height));
        //右上
        MapPos center4 = mMapView.screenToMap(new ScreenPos(w, 0));
        GeoPoint pointLeftTop;
        GeoPoint point2;
        GeoPoint point4;
        // The screen corners come back in the map projection, so they are converted to geographic
        // points by whichever projection is active before measuring in metres.
        if (m_proj instanceof EPSG4326) {
            pointLeftTop = PubDef.MapPos84ToGeoPoint(center1);
            point2 = PubDef.MapPos84ToGeoPoint(center2);
            point4 = PubDef.MapPos84ToGeoPoint(center4);
        } else {
            pointLeftTop = PubDef.MapPosMecToGeoPoint(center1);
            point2 = PubDef.MapPosMecToGeoPoint(center2);
            point4 = PubDef.MapPosMecToGeoPoint(center4);
        }
        //视图宽度 米
        float viewWidth = Spatialcalculate.toMeters(pointLeftTop, point4);
        //视图高度 米
        float viewHeight = Spatialcalculate.toMeters(pointLeftTop, point2);
        //中心点屏幕坐标
        float centerWPx = w / 2;
        float centerHPx = height / 2;
        //宽边px
        float px1 = (centerWPx * (width)) / (viewWidth);
        //高边px
        float px2 = (centerHPx * (length)) / viewHeight;
        //四边px
        float left = centerWPx - px1;
        float right = centerWPx + px1;
        float up = centerHPx - px2;
        float down = centerHPx + px2;
        ScreenPos mapPointA = new ScreenPos(left, up);
        ScreenPos mapPointB = new ScreenPos(right, up);
        ScreenPos mapPointC = new ScreenPos(left, down);
        ScreenPos mapPointD = new ScreenPos(right, down);

        MapPos pointA = mMapView.screenToMap(mapPointA);
        MapPos pointC = mMapView.screenToMap(mapPointC);
        MapPos pointD = mMapView.screenToMap(mapPointD);
        MapPos pointB = mMapView.screenToMap(mapPointB);

        // Corners are added in ring order (top-left, bottom-left, bottom-right, top-right) so the
        // edges do not cross. The edge lengths in metres go in with the later corners.
        clickMap(PubDef.getPos84FromPosOnMap(m_proj, pointA), true, false);
        clickMap(PubDef.getPos84FromPosOnMap(m_proj, pointC), true, length, -1, -1, false);
        clickMap(PubDef.getPos84FromPosOnMap(m_proj, pointD), true, width, -1, -1, false);
        clickMap(PubDef.getPos84FromPosOnMap(m_proj, pointB), true, length, width, -1, false);
        mShapeType = 1;
    }

    /**
     * 添加自定义多边形
     */
    private void addNewSpill() {
        int height = mMapView.getMeasuredHeight();
        int width = mMapView.getMeasuredWidth();
        int w2 = width / 9;
        int h2 = height / 7;
        int h1 = height / 14;
        // Example: 900x1400 gives (300,600) (400,600) (400,700) (500,700) (500,600) (600,600)
        // (600,800) (300,800).
        MapPos center1 = mMapView.screenToMap(new ScreenPos(w2 * 3, h2 * 3));
        MapPos center2 = mMapView.screenToMap(new ScreenPos(w2 * 4, h2 * 3));
        MapPos center3 = mMapView.screenToMap(new ScreenPos(w2 * 4, h1 * 7));
        MapPos center4 = mMapView.screenToMap(new ScreenPos(w2 * 5, h1 * 7));
        MapPos center5 = mMapView.screenToMap(new ScreenPos(w2 * 5, h2 * 3));
        MapPos center6 = mMapView.screenToMap(new ScreenPos(w2 * 6, h2 * 3));
        MapPos center7 = mMapView.screenToMap(new ScreenPos(w2 * 6, h2 * 4));
        MapPos center8 = mMapView.screenToMap(new ScreenPos(w2 * 3, h2 * 4));
        // Added out of declaration order, as 1,8,7,6,5,4,3,2, so the ring goes round a U shape
        // with its notch opening upward and no edges cross.
        List<MapPos> centerList = new ArrayList<>();
        centerList.add(center1);
        centerList.add(center8);
        centerList.add(center7);
        centerList.add(center6);
        centerList.add(center5);
        centerList.add(center4);
        centerList.add(center3);
        centerList.add(center2);
        for (MapPos pos : centerList) {
            clickMap(PubDef.getPos84FromPosOnMap(m_proj, pos), true, false);
        }
        // 4 matches the 溢出图形 entry of mShapeType.
        mShapeType = 4;
    }

    /**
     * 添加面质图斑wkt
     */
    private void addPlotAreaWKT() {
        // In point mode this stays an empty list, and the centre below is computed from it.
        ArrayList<MapPos> plotPoints = new ArrayList<>();
        if (mType == TYPE_POLYGON) {
            plotPoints = m_pointList;
            // Fewer than three points, or edges that cross, abort the save with a message and
            // nothing is written.
            if (m_pointList.size() < 3) {
                ToastUtil.showMsg(mContext, "绘制多边形至少需要三个点");
                return;
            }
            if (!MissionUtil.isNonIntersectingFromStart(m_pointList)) {
                ToastUtil.showMsg(mContext, "绘制的多边形不合法");
                return;
            }
        }

        MapPos centerPos = PointUtil.getCenterPosWgs84(m_proj, plotPoints);

        //任务距离判断
        List<Media> mediaList = dataManager.selectMediasByGalleryId(tuBanKeyValue.get("f_id"), strErr);
        // A failed query is reported but does not block saving. An empty list saves directly.
        if (mediaList == null) {
            Toast.makeText(mContext, strErr.toString(), Toast.LENGTH_SHORT).show();
        } else if (mediaList.size() != 0) {
            for (Media media : mediaList) {
                // Only media of type 1 take part in the distance check. A photo 1000 m or more
                // from the plot centre asks the user to confirm.
                if (media.getType() != 1) {
                    continue;
                }
                MapPos mediaPos = new MapPos(media.getLon(), media.getLat());
                float v = Spatialcalculate.toMeters(PubDef.MapPos84ToGeoPoint(centerPos), PubDef.MapPos84ToGeoPoint(mediaPos));
                if (v >= 1000) {
                    ArrayList<MapPos> finalPlotPoints = plotPoints;
                    // Saving is deferred to the dialog. onOk saves the same list instance, so
                    // later edits to m_pointList before the user confirms are what gets saved.
                    showDialog(new onCheckListener() {
                        @Override
                        public void onOk() {
                            saveWKT(finalPlotPoints);
                        }

                        @Override
                        public void onReWrite() {
                            if (plotAreaIvClear != null) {
                                plotAreaIvClear.callOnClick();
                            }
                        }
                    });
                    // Only the first far-away photo triggers the dialog. Returning here keeps
                    // saveWKT from running twice.
                    return;
                }
            }
        }

        saveWKT(plotPoints);
    }


    /**
     * Builds a close marker at the vertex centroid. It is returned, not added to any data source.
     */
    private Marker addPolygonDeleteIv() {
        Double centerX = 0.0, centerY = 0.0;
        for (MapPos mapPos : m_pointList) {
            centerX = centerX + mapPos.getX();
            centerY = centerY + mapPos.getY();
        }

        MarkerStyleBuilder markerStyleBuilder = new MarkerStyleBuilder();
        markerStyleBuilder.setBitmap(PubDef.resIdToGwBitmap(mContext, R.drawable.close_multi_icon));
        markerStyleBuilder.setScaleWithDPI(true);
        markerStyleBuilder.setSize(20);

        // Vertices are averaged as WGS84 coordinates, then projected. The extra 0.000001 on the
        // latitude sum shifts the marker by 0.000001/n; with 4 vertices that is 0.00000025. An
        // empty point list divides by zero and gives NaN, since these are Doubles.
        MapPos centerLocation = PubDef.getPosOnMapFrom84(m_proj, new MapPos(centerX / m_pointList.size(), (centerY + 0.000001) / m_pointList.size()));

        MarkerStyle markerStyle = markerStyleBuilder.buildStyle();
        Marker marker = new Marker(centerLocation, markerStyle);
        return marker;
    }

    /**
     * Answer to the distance warning shown before saving: onOk saves the points as drawn,
     * onReWrite triggers the clear button.
     */
    public interface onCheckListener {

        /**
         * 继续保存
         */
        void onOk();

        /**
         * 重新绘制
         */
        void onReWrite();
    }
}
