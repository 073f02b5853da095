package com.garralin.cloudquery_leader.cloud;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.garralin.cloudquery_gansu.R;
import com.garralin.cloudquery_leader.BaseLayout;
import com.garralin.cloudquery_leader.MainActivity;
import com.garralin.cloudquery_leader.app.PubDef;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.GeometryUtil;
import com.garralin.cloudquery_leader.util.MapUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.cloudquery_leader.util.ViewUtil;
import com.garralin.mobile.core.MapPos;
import com.garralin.mobile.datasources.LocalVectorDataSource;
import com.garralin.mobile.layers.VectorElementEventListener;
import com.garralin.mobile.layers.VectorLayer;
import com.garralin.mobile.projections.Projection;
import com.garralin.mobile.ui.MapView;
import com.garralin.mobile.ui.VectorElementClickInfo;
import com.garralin.mobile.vectorelements.Line;
import com.garralin.mobile.vectorelements.Marker;
import com.garralin.mobile.vectorelements.Point;
import com.garralin.mobile.vectorelements.Polygon;
import com.garralin.mobile.vectorelements.Text;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.io.WKBReader;

import garralin.tdtlibrary.util.GeoPoint;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import app.location2.LocationOverlay;
import map.tools.TapDetector;

/**
 * 云查询界面
 */
public class NewCloudMgr3 extends BaseLayout {
    private ViewGroup mNewCloudLayout;

    private RecyclerView recyclerView;
    private ImageView iv_adjust;
    private ImageView pointView;
    private ImageView iv_input_coord_group;
    private ImageView iv_stand_point;
    private ImageView iv_layer;
    private TextView tv_title;
    private Button btn_send;

    private View operateView;
    private boolean isTiltable = false;

    /* 控制参数 */
    private static int DEFAULT = 113;
    /**
     * Starts at DEFAULT, so polygon clicks are handled from the start.
     */
    private int POINTIN = DEFAULT;

    public LocalVectorDataSource m_vdsPoint = null;//点的数据源
    public LocalVectorDataSource m_vdsLine = null;
    private LocalVectorDataSource m_vdsPolygon = null;
    public VectorLayer m_layerPoint = null;
    public VectorLayer m_layerLine = null;
    public VectorLayer m_layerPolygon = null;
    private Polygon m_polygon = null;
    private ArrayList<MapPos> m_pointList = null;
    private ArrayList<Point> m_points = null;
    private ArrayList<Line> m_lines = null;
    private ArrayList<Text> m_texts_distance = null;
    private Text m_text = null;    //新增polygon的label

    /**
     * Keyed by the "ID" metadata of each polygon's elements.
     */
    private Map<String, PolygonHolder> polygons;//按ID保存的多边形
    /**
     * -1 means no vertex is selected. It is reset together with selectPoint and selectMapPos.
     */
    private int selectIndex = -1;//记录选中点的index
    private Point selectPoint;//记录选中点的对象
    private MapPos selectMapPos;

    private int mType;//查询方式
    private int mFromTag;//从哪个界面进入的云查询
    private MapView mMapView;
    private Projection m_proj;
    private boolean isMultiple = false;
    private LocationOverlay myLocationOverlay;

    private String mShapeWkt = null;    //传入的面轮廓

    private MapPos mCenterPos;
    private float mZoomLevel;

    private boolean mIsGetLastSatelliteImagery; //是否是获取最新影像

    // 新的拖动点
    private TapDetector mNewPolygonOverlay = null;

    // 添加界面
    @Override
    protected void addLayout() {
        // The view is built only when it is null and is added full screen. If it is already
        // attached, it is only made visible again.
        if (!ViewUtil.checkViewAdded(mUiContainer,
                mNewCloudLayout)) {
            if (mNewCloudLayout == null) initUI();
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            mUiContainer.addView(mNewCloudLayout, layoutParams);
        } else {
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
        // False once destroyLayout has set the view to null.
        return mNewCloudLayout != null
                && mNewCloudLayout.getVisibility() == View.VISIBLE;
    }

    // 回退事件
    @Override
    public void backBtnClick() {
        // The layout and layers go first. Then the caller screen is restored by mFromTag: 2 clears
        // pending state, 1 sets map state 6, and other values do nothing extra.
        destroyLayout();
        ((MainActivity) mContext).showDefaultLayout();

        if (mFromTag == 2) {
            ((MainActivity) mContext).hideBottomBar();
            ((MainActivity) mContext).clearPendingState();
        } else if (mFromTag == 1) {
            ((MainActivity) mContext).getMapMgr().setStateShow(6);
        }

        // Restores the tilt saved in showLayout.
        mMapView.getOptions().setTiltable(isTiltable);
        super.backBtnClick();
    }

    // 销毁资源
    @Override
    public void destroyLayout() {
        // mNewCloudLayout is set to null, so the next addLayout runs initUI again and builds a
        // fresh view.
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
        dismissSatelliteImagery();
        iv_adjust.setSelected(false);
        selectIndex = -1;//记录选中点的index
        selectPoint = null;//记录选中点的对象
        selectMapPos = null;
        isMultiple = false;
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
        // The map is cleared, not set to null, so the same instance is reused.
        if (polygons != null) {
            polygons.clear();
        }
    }

    // 隐藏该界面
    @Override
    public void hiddenLayout() {
        if (mNewCloudLayout != null) {
            mNewCloudLayout.setVisibility(View.GONE);
        }
        iv_adjust.setSelected(false);
        selectIndex = -1;//记录选中点的index
        selectPoint = null;//记录选中点的对象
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

        // The focus and zoom are saved here for showLayoutFromStack.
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

        // Latest-imagery mode hides the result list and the coordinate-entry buttons.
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


        // Type 1 only centres on one point, with no editing tools. Type 3 uses the point layer.
        // Type 2 and any unknown type fall to the default drawing mode.
        switch (type) {
            case 1://当前定位
                operateView.setVisibility(View.GONE);
                iv_adjust.setVisibility(View.GONE);
                pointView.setVisibility(View.VISIBLE);
                if (myLocationOverlay == null) {
                    myLocationOverlay = mApp.getMyLocationOverlay();
                }
                GeoPoint currentPoint = null;
                if (myLocationOverlay != null) {
                    currentPoint = myLocationOverlay.getCurrentPoint();
                    // A zero latitude or longitude counts as no fix. The account centre is used
                    // instead, and only when both its values are above zero. Otherwise setData
                    // returns before moving the map, and the view changes above are kept.
                    if (currentPoint == null || currentPoint.getLatitudeE6() == 0 || currentPoint.getLongitudeE6() == 0) {
                        if (mApp.getMyAccount() != null
                                && mApp.getMyAccount().dCenterLon > 0.0f
                                && mApp.getMyAccount().dCenterLat > 0.0f) {
                            // Degrees become integer microdegrees, truncated. For example,
                            // 36.0512345 becomes 36051234.
                            currentPoint = new GeoPoint(
                                    (int) (mApp.getMyAccount().dCenterLat * 1E6),
                                    (int) (mApp.getMyAccount().dCenterLon * 1E6));
                        } else {
                            return;
                        }
                    } else {
                        // A fix older than 60000 ms (60 s) only shows a warning. The stale point
                        // is still used for focus.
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
            case 3:
                operateView.setVisibility(View.VISIBLE);
                iv_adjust.setVisibility(View.VISIBLE);
                pointView.setVisibility(View.GONE);
                iv_adjust.setVisibility(View.VISIBLE);
                iv_adjust.setSelected(false);

                selectIndex = -1;//记录选中点的index
                selectPoint = null;//记录选中点的对象
                selectMapPos = null;
                initGeometryStyle();
                initPointLayer();
                break;
            case 2:
            default:
                operateView.setVisibility(View.VISIBLE);
                iv_adjust.setVisibility(View.VISIBLE);
                pointView.setVisibility(View.GONE);
                iv_adjust.setVisibility(View.VISIBLE);
                iv_adjust.setSelected(false);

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
        // A passed-in outline is always drawn in type 2 mode.
        mType = 2;
        mFromTag = flag;
        mShapeWkt = wkt;
        tv_title.setText(mContext.getResources().getString(R.string.cloud_query_title_str));

        operateView.setVisibility(View.VISIBLE);
        pointView.setVisibility(View.GONE);
        iv_stand_point.setVisibility(View.VISIBLE);
        iv_input_coord_group.setVisibility(View.VISIBLE);
        iv_adjust.setVisibility(View.VISIBLE);
        iv_adjust.setSelected(false);
        selectIndex = -1;//记录选中点的index
        selectPoint = null;//记录选中点的对象
        selectMapPos = null;
        // Layers are set up before the outline's vertices are replayed through clickMap.
        initGeometryStyle();
        initLayer();

        // An empty outline leaves an empty drawing layer and only shows a message.
        if (TextUtils.isEmpty(mShapeWkt)) {
            ToastUtil.showMsg(mContext, "边界为空，请重新绘制！");
        } else {
            Geometry geometry = null;
            byte[] wkb = GeometryUtil.getWkbFromWkt(mShapeWkt);
            WKBReader reader = new WKBReader();
            try {
                geometry = reader.read(wkb);
            } catch (Exception e) {
                // On a parse failure the layers stay set up but empty, and nothing is zoomed.
                ToastUtil.showMsgInCenterLong(mContext, "加载多边形失败：" + e.toString());
                return;
            }
            final ArrayList<GeoPoint> geoPoints = MapUtil.getGeoPointList(geometry);
            if (geoPoints != null && geoPoints.size() != 0) {
                int size = geoPoints.size();
                // The last point is skipped when replaying vertices through clickMap, as it is for
                // the zoom list below. A closed WKT ring repeats its first point at the end.
                for (int i = 0; i < size - 1; i++) {
                    GeoPoint geoPoint = geoPoints.get(i);
                    MapPos mapPos = PubDef.GeoPointToMapPos84(geoPoint);
                    clickMap(mapPos);
                }
            }
            // The closing point is dropped so the zoom bounds use the same points that were drawn.
            if(CollectionUtil.isNotEmpty(geoPoints)) {
                // 移除最后一个点
                geoPoints.remove(geoPoints.size() - 1);

                // Runs once, one second later, on the Timer's own background thread, not the UI
                // thread.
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
        // The tilt setting is read before this screen changes the map, so backBtnClick can restore
        // it.
        isTiltable = mMapView.getOptions().isTiltable();
        addLayout();
    }

    // 从回退栈恢复界面：重新加入图层并恢复地图视角
    @Override
    public void showLayoutFromStack() {
        addLayout();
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
        if (isMultiple) {
            getNetPolygons();
            initPointLayer();
            type = 3;
        } else {
            if (m_layerPolygon != null) {
                ((MainActivity) mContext).getMapView().getLayers().add(m_layerPolygon);
            }
            initLayer();
            type = 2;
        }
        // Restoring always passes flag 1 and false, so mFromTag becomes 1 and the latest-imagery
        // title and buttons are not kept.
        setData(type, 1, false);
        // The saved camera is applied last with zero duration, after setData, so the view returns
        // to where it was when hidden.
        if (mCenterPos != null) {
            ((MainActivity) mContext).getMapView().setFocusPos(mCenterPos, 0.0f);
            ((MainActivity) mContext).getMapView().setZoom(mZoomLevel, 0.0f);
        }
    }

    /**
     * Converts WGS84 map positions to GeoPoints before zooming to their bounds.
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
     * Keeps every vector element of one drawn polygon together, so a single click can remove all
     * of them.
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
        private List<Double> xCoords = new ArrayList<>();
        private List<Double> yCoords = new ArrayList<>();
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
            // Coordinates are copied into xCoords and yCoords in the order of positions when the
            // holder is built. The copies and geometry do not follow later changes to positions.
            for (MapPos mapPos : positions) {
                xCoords.add(mapPos.getX());
                yCoords.add(mapPos.getY());
            }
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

    private class PolygonClickListener extends VectorElementEventListener {
        @Override
        public boolean onVectorElementClicked(VectorElementClickInfo clickInfo) {
            // Polygon clicks are handled only while POINTIN still equals DEFAULT. With any other
            // value the click is not consumed (false), so other listeners can take it.
            if (POINTIN != DEFAULT) {
                return false;
            }

            // The "ID" metadata string is the key into polygons. Lines and distance texts both
            // live in m_vdsLine, vertices in m_vdsPoint, and the marker, fill and label in
            // m_vdsPolygon. Each must be removed from its own source, or it stays on the map.
            String id = clickInfo.getVectorElement().getMetaDataElement("ID").getString();
            if (polygons != null) {
                PolygonHolder polygonHolder = polygons.get(id);
                if (polygonHolder != null) {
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
                    polygons.remove(id);
                    // Returning true consumes the click, so one tap deletes at most one polygon.
                    return true;
                 }
            }

            return false;
        }
    }
}
