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
import overlay.PolygonOverlay;
import app.base64.MissionUtil;

/**
 * Layer manager for drawing a polygon vertex by vertex on the map. It keeps the vertex positions
 * in m_pointList and their drawn points in m_points, always at the same index.
 */
public class NewCloudMgr3 extends BaseLayout {

    private static final int REQUEST_MULTIPLE_CLOUD_NEW = 3;

    public static final int FROM_MAP = 1;
    public static final int FROM_LIST = 2;

    private ViewGroup mNewCloudLayout;          //创建界面
    public LocalVectorDataSource m_vdsPoint = null;       //创建点要素数据源
    public LocalVectorDataSource m_vdsLine = null;       //线要素要素数据源
    private LocalVectorDataSource m_vdsPolygon = null; //创建面要素数据源
    private MapView mMapView;
    private Projection m_proj;

    public VectorLayer m_layerPoint = null;
    public VectorLayer m_layerLine = null;       //线要素图层
    public VectorLayer m_layerPolygon = null;

    private ProgressDialog mProgressDialog;
    private ProgressDialog mProgressSatelliteDialog;//加载影像时进度条
    private String mShapeWkt = null;

    private boolean mIsSendLocatePoint = false;

    private PolygonOverlay mNewPolygonOverlay = null;

    private String polygonKey;
    private Map<String, CloudPolygon> polygons;
    private ArrayList<MapPos> m_pointList = null;  //顶点坐标列表
    private LineStyle lineStyle; //线样式
    private PointStyle pointStyle;//点样式
    private PointStyle selectPointStyle;//选中点样式
    private PolygonStyle polygonStyle;
    private TextStyle textStyle;
    private TextStyle textStyle1;
    private PointStyle lastPointStyle;

    private ArrayList<Line> m_lines = null;//多边形的边
    private ArrayList<Text> m_texts_distance = null;
    private ArrayList<Point> m_points = null;//顶点要素的数组

    private Polygon m_polygon = null;            //面要素
    private Text m_text = null;                    //要素文字

    private ImageView pointView;
    private ImageView iv_adjust;

    private int selectIndex = -1;
    private Point selectPoint;

    private boolean isCover;      //存在覆盖
    private boolean isIllegal;    //是否是不合法多边形

    private boolean m_bResult = false;

    //用于存放云平台查询结果
    private StringBuffer strErr = new StringBuffer();
    private StringBuffer strCloudAreaCode = new StringBuffer();
    private StringBuffer strLocationName = new StringBuffer();
    private StringBuffer returnId = new StringBuffer();
    private MapPos selectMapPos;
    private static int DEFAULT = 113;
    private static int POINT_IN_POLYGONS = 111;
    private static int POINT_IN_POINTLIST = 112;
    private int POINTIN=DEFAULT;

    private View back;
    private View confirm;

    private float mZoomLevel;

    /**
     * Direction codes for nudging the shape. MOVE_LENGTH is the step used with them.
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
    /**
     * Equatorial radius of the WGS 84 ellipsoid, in metres.
     */
    public static final double EARTH_RADIUS = 6378137.0;


    private ImageView iv_revoke;

    private View backView;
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
    private int mType;

    private List<CloudService> cloudServices;
    private List<CloudTag> cloudTagList;
    private CloudTagAdapter cloudTagAdapter;

    private RecyclerView recyclerView;
    private int mNeedQueryTime = 0;
    private boolean isMultiple = false;

    //存放每点的数据
    private List<GeoPoint> geoPoints = new ArrayList<>();
    private MapPos mCenterPos;

    private Handler mHandler = new Handler(Looper.getMainLooper());
    //分批发送多个图斑的云查询请求
    private Handler mHandler1 = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == REQUEST_MULTIPLE_CLOUD_NEW) {
                sendMultipleTbCloudInfos((GeoPoint) msg.obj, msg.arg1, msg.arg2);
            }
        }
    };

    private List<Polygon> netPolygonList = new ArrayList<>();

    private boolean isTiltable = false;

    public NewCloudMgr3(Context context, ViewGroup group, MgrRegistry stackManager) {
        super(context, group, stackManager);
        // The context must be a MainActivity, or this cast throws ClassCastException.
        MainActivity activity = (MainActivity) context;
        mMapView = activity.getMapView();
        m_proj = activity.getProjection();
    }

    /**
     * 画完多边形后，添加文字
     */
    private void addPolygonText(MapPos MapPos, String text) {
        MapPos pos3 = PubDef.getPosOnMapFrom84(m_proj, MapPos);
        m_text = new Text(pos3, textStyle1, text);
        m_vdsPolygon.add(m_text);
    }

    private LocationOverlay myLocationOverlay;
    /**
     * Places a bitmap on the map by pinning three bitmap corners to three map positions. Any
     * previous overlay is removed first, even when mapPoses is empty. Indexes 0 to 3 are read, so
     * at least four positions are needed.
     */
    private void addBitmapOnMapBySatellite(Bitmap bitmap, List<MapPos> mapPoses){
        if(satelliteImageryLayer!=null){
            mMapView.getLayers().remove(satelliteImageryLayer);
            satelliteImageryLayer = null;
        }

        if(CollectionUtil.isEmpty(mapPoses)){
            return;
        }
        com.garralin.mobile.graphics.Bitmap gwBitmap = BitmapUtils.createBitmapFromAndroidBitmap(bitmap);
        MapPosVector posVector = new MapPosVector();
        ScreenPosVector screenPosBounds = new ScreenPosVector();

        // In screen coordinates these are the bitmap's bottom-left, bottom-right and top-right
        // corners. They pair in order with pos_11, pos_22 and pos_33.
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
        double distance2 = Math.sqrt(Math.pow(posExpands.get(0).getX() - posExpands.get(3).getX(),2) + Math.pow(posExpands.get(0).getY() - posExpands.get(3).getY(),2));
        // radia_d is the length side 0-3 would need to keep the bitmap's aspect ratio, given side
        // 0-1. For a 200x100 bitmap with distance1 = 1000, radia_d = 100 * 1000 / 200 = 500.
        double radia_d = Double.valueOf(bitmap.getHeight())*distance1 / Double.valueOf(bitmap.getWidth());


            //算均值

            MapPos pos_one = posExpands.get(0);
            MapPos pos_two = posExpands.get(1);
            MapPos pos_three = posExpands.get(2);
            MapPos pos_four = posExpands.get(3);


            // Each new corner sits half of radia_d from the midpoint of its side, along that side.
            // With radia_d = 500 and distance2 = 800, pos_11 lies 250 units from the midpoint of
            // side 0-3, toward corner 0. pos_22 lies 250 units toward corner 1 and pos_33 250
            // units toward corner 2. The side's length is resized while its centre stays put.
            MapPos pos_11 = new MapPos((pos_one.getX()+pos_four.getX())/2+(pos_one.getX()-pos_four.getX())*(radia_d/distance2)/2,(pos_one.getY()+pos_four.getY())/2+(pos_one.getY()-pos_four.getY())*(radia_d/distance2)/2);
            MapPos pos_22 = new MapPos((pos_two.getX()+pos_three.getX())/2+(pos_two.getX()-pos_three.getX())*(radia_d/distance2)/2,(pos_two.getY()+pos_three.getY())/2+(pos_two.getY()-pos_three.getY())*(radia_d/distance2)/2);
            MapPos pos_33 = new MapPos((pos_two.getX()+pos_three.getX())/2-(pos_two.getX()-pos_three.getX())*(radia_d/distance2)/2,(pos_two.getY()+pos_three.getY())/2-(pos_two.getY()-pos_three.getY())*(radia_d/distance2)/2);


            posVector.add(pos_11);
            posVector.add(pos_22);
            posVector.add(pos_33);


        // The overlay is served from zoom levels 1 to 18.
        BitmapOverlayRasterTileDataSource dataSource = new BitmapOverlayRasterTileDataSource(1,18,gwBitmap,mMapView.getOptions().getBaseProjection(),posVector,screenPosBounds);
        satelliteImageryLayer = new RasterTileLayer(dataSource);
        satelliteImageryLayer.setTileSubstitutionPolicy(TileSubstitutionPolicy.TILE_SUBSTITUTION_POLICY_VISIBLE);
        ((MainActivity)mContext).getMapView().getLayers().add(satelliteImageryLayer);

        zoomToBound(geoPointArrayList);

    }


    private RasterTileLayer satelliteImageryLayer;


    /**
     * 画完多边形后，添加文字
     */
    private void addTextOverlay() {

        // The label goes at the plain mean of the vertices, not the area centroid. That mean can
        // fall outside a concave polygon. It is only called with at least three vertices, so the
        // division is never by zero.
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
        // The area is divided by 666.66 and labelled 亩, so it is taken as square metres. 6666.6 is
        // shown as "10.0亩".
        m_text = new Text(pos, textStyle, nf.format(Spatialcalculate.toAreaMapPos(m_pointList) / 666.66) + "亩");
        m_vdsPolygon.add(m_text);
    }
    /**
     * 添加搜索后面图上删除按钮的位置
     */
    private Marker addPolygonDeleteIv() {

        // The marker uses the same vertex mean as the area label.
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

        // The 0.000001 is added to the sum, not the mean, so the shift is 0.000001 / n. With four
        // vertices it moves the marker 0.00000025.
        MapPos geoPoint = new MapPos(x / m_pointList.size() , (y + 0.000001) / m_pointList.size());
        MapPos pos = PubDef.getPosOnMapFrom84(m_proj, geoPoint);
        MarkerStyle markerStyle = markerStyleBuilder.buildStyle();
       return new Marker(pos, markerStyle);
    }

    private boolean checkIsPolygon() {
        if (m_pointList.size() < 3) {
            ToastUtil.showMsgInCenterLong(mContext, "绘制多边形至少需要三个点");
            return false;
        }
        // Reached only with three or more vertices. Shows a toast on either failure.
        if (MissionUtil.isNonIntersecting(m_pointList)) {
            return true;
        }
        ToastUtil.showMsgInCenterLong(mContext, "绘制的多边形不合法");
        return false;
    }

    /**
     * Removes every drawn feature of the current shape and resets the vertex selection. The
     * polygons map is emptied but stays in place.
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
        if(polygons != null){
            polygons.clear();
        }
    }

    /**
     * Gives the last drawn point lastPointStyle. The point is rebuilt from the last stored
     * position and put back at the same index in m_points.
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
     * Reverse of changeNormalPointToLast. It is used before a new vertex becomes the last one.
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
     * Adds a tapped position as the next vertex. The vertex is rejected if it falls inside or
     * overlaps an existing polygon (isCover), or if it makes the outline cross itself (isIllegal).
     */
    private void clickMap(MapPos MapPos) {

        // Coordinates are rounded to seven decimals, so 116.123456789 becomes 116.1234568.
        MapPos pos = new MapPos(StringUtil.getDouble(String.format(Locale.getDefault(),"%.7f",MapPos.getX()),MapPos.getX()), StringUtil.getDouble(String.format(Locale.getDefault(),"%.7f",MapPos.getY()),MapPos.getY()));

        isCover=false;
        isIllegal=false;
        if (polygons!=null&&polygons.size()!=0){
            for (Map.Entry<String,CloudPolygon> entry :polygons.entrySet()){
                    final CloudPolygon polygon=entry.getValue();
                    // The first existing polygon that contains or meets the new shape stops the
                    // check. Nothing is added in that case.
                    boolean flag = MultiPolygonCheackUtil.PositionPnpoly(polygon.getXCoords().size(), polygon.getXCoords(), polygon.getYCoords(), pos.getX(), pos.getY());
                    if (flag){
                        // Toasts go through runOnUiThread so they show whichever thread calls this
                        // method.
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
                        // With one vertex so far, only the segment to the new position is tested.
                        // From two vertices on, the closed polygon including the new position is
                        // tested.
                        if (m_pointList.size()==1){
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



        // The current last vertex returns to normal style before the new one takes lastPointStyle.
        changeLastPointToNormal();
            m_pointList.add(pos);
            Point point = new Point(PubDef.getPosOnMapFrom84(m_proj, pos), lastPointStyle);

            // The new position is appended first so the crossing test sees the full outline.
            boolean  isIntersecting=MissionUtil.isNonIntersectingToEnd(m_pointList);

            //判断是否相交
            if (isIntersecting){
                m_points.add(point);
                // Beyond two edges, the last line is the closing edge from the first vertex. It is
                // dropped here and redrawn to the new vertex. With three vertices the lines are
                // p1p2, p2p3 and p1p3. Adding p4 drops p1p3, then adds p3p4 and p1p4.
                if (m_lines.size() > 2) {
                    m_lines.remove(m_lines.size() - 1);
                }
                // Distance labels are kept parallel to m_lines, one per edge.
                if (m_texts_distance.size() > 2) {
                    m_texts_distance.remove(m_texts_distance.size() - 1);
                }

                if (m_pointList.size() >= 2) {
                    MapPos p1 = m_pointList.get(m_pointList.size() - 2);
                    MapPos p2 = m_pointList.get(m_pointList.size() - 1);
                    Line line = MapUtil.getLine(m_proj, p1, p2, lineStyle);
                    Text text = getText(p1, p2);
                    m_lines.add(line);
                    m_texts_distance.add(text);
                }

                if (m_pointList.size() > 2) {
                    MapPos p1 = m_pointList.get(0);
                    MapPos p2 = m_pointList.get(m_pointList.size() - 1);
                    Line line = MapUtil.getLine(m_proj, p1, p2, lineStyle);
                    Text text = getText(p1, p2);
                    m_lines.add(line);
                    m_texts_distance.add(text);
                }
                // All three sources are rebuilt from the lists on every accepted tap.
                // refreashGWMultiPolygons runs after the clear and before this shape's features
                // are added.
                m_vdsPolygon.clear();
                m_vdsLine.clear();
                m_vdsPoint.clear();

                refreashGWMultiPolygons(polygons);

                for (Point point1 : m_points)
                    m_vdsPoint.add(point1);
                for (Line line : m_lines)
                    m_vdsLine.add(line);
                for (Text text : m_texts_distance) {
                    m_vdsLine.add(text);
                }

                // The fill and area label appear only from three vertices on.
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
                isIllegal=true;
                // The rejected position is taken back out. The previous vertex is restored as the
                // last one, and m_points never received the new point.
                m_pointList.remove(pos);

                changeNormalPointToLast();
            }

    }

}
