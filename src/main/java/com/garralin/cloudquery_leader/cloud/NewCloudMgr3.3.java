package com.garralin.cloudquery_leader.cloud;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import com.garralin.cloudquery_gansu.R;
import com.garralin.cloudquery_leader.BaseLayout;
import com.garralin.cloudquery_leader.MainActivity;
import com.garralin.cloudquery_leader.app.PubDef;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.ConnectUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.cloudquery_leader.view.CoordinateInputFragment;
import com.garralin.mobile.core.MapPos;
import com.garralin.mobile.datasources.LocalVectorDataSource;
import com.garralin.mobile.layers.VectorElementEventListener;
import com.garralin.mobile.layers.VectorLayer;
import com.garralin.mobile.projections.Projection;
import com.garralin.mobile.styles.PointStyle;
import com.garralin.mobile.ui.MapView;
import com.garralin.mobile.ui.VectorElementClickInfo;
import com.garralin.mobile.vectorelements.Line;
import com.garralin.mobile.vectorelements.Point;
import com.garralin.mobile.vectorelements.Polygon;
import com.garralin.mobile.vectorelements.Text;
import com.garralin.mobile.vectorelements.VectorElement;

import garralin.tdtlibrary.util.GeoPoint;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import app.location2.LocationOverlay;
import map.tools.TapDetector;

/**
 * Map layer that drives the tract-query workflow: drawing or typing polygon vertices, nudging
 * vertices in adjust mode, saving several polygons and sending them for query. Only the click
 * wiring is shown here.
 */
public class NewCloudMgr3 extends BaseLayout {
    private View ly_view_move;
    private ImageView iv_move_close, iv_move_bottom, iv_move_top, iv_move_left, iv_move_right;
    private ImageView iv_multipolygon;

    private ViewGroup mNewCloudLayout;
    private LinearLayout title_multiple_tb;
    private ImageView title_indoorloc_toggle;

    private ImageView iv_input_coord_group;
    private ImageView iv_layer;
    private ImageView iv_stand_point;
    private ImageView iv_clear;
    private ImageView iv_revoke;

    private LocationOverlay myLocationOverlay;
    private TapDetector mNewPolygonOverlay = null;
    private MapView mMapView;
    private Projection m_proj;

    public LocalVectorDataSource m_vdsPoint = null;
    public LocalVectorDataSource m_vdsLine = null;
    private LocalVectorDataSource m_vdsPolygon = null;

    public VectorLayer m_layerPoint = null;
    public VectorLayer m_layerLine = null;
    public VectorLayer m_layerPolygon = null;

    private ArrayList<MapPos> m_pointList = null;
    private ArrayList<Line> m_lines = null;
    private ArrayList<Text> m_texts_distance = null;//点之间连线的距离Text的数组
    private ArrayList<Point> m_points = null;
    private Polygon m_polygon = null;
    private Text m_text = null;//最后一个点的坐标点的Text


    private Point selectPoint;
    private MapPos selectMapPos;
    /**
     * Index of the vertex picked in adjust mode. -1 means nothing is selected, and every restore
     * step checks this before touching a list.
     */
    private int selectIndex = -1;
    /**
     * POINTIN records where the selected vertex lives. POINT_IN_POINTLIST means the drawing in
     * progress (m_pointList/m_points). POINT_IN_POLYGONS means a saved polygon under polygonKey.
     * DEFAULT means no selection.
     */
    private static int POINT_IN_POINTLIST = 112;
    private static int POINT_IN_POLYGONS = 111;
    private static int DEFAULT = 113;
    private int POINTIN = DEFAULT;
    private boolean isCover;
    private boolean isIllegal;

    //点样式
    private PointStyle pointStyle;
    private PointStyle lastPointStyle;//最后一个点的样式
    private PointStyle selectPointStyle;
    private View operateView;
    private ImageView pointView;
    private ImageView iv_adjust;

    private List<GeoPoint> geoPoints = new ArrayList<>();
    private boolean isMultiple = false; // whether multiple
    private Button btn_result;
    private Button btn_analyse;
    private Button btn_send;
    private int mType;
    private int mFromTag;
    private String polygonKey;
    private Map<String, CloudPolygon> polygons;
    /**
     * Bound to the main looper, so every delayed toast or send below runs on the UI thread.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());


    private View backView;
    /**
     * Wires every button of the layout. The views and map layers must already be created, because
     * the listeners dereference them without null checks.
     */
    private void initClick() {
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
                if (iv_adjust.isSelected()) {
                    ToastUtil.showMsgInCenterShort(mContext, "请先退出调整模式");
                    return;
                }
                clear();
                isMultiple = false;
                geoPoints.clear();
                FragmentManager fm = ((FragmentActivity) mContext).getSupportFragmentManager();
                final CoordinateInputFragment pointFragment = new CoordinateInputFragment();
                pointFragment.setContext(mContext);
                pointFragment.show(fm, "");
                pointFragment.setListener(new CoordinateInputFragment.DrawClickListener() {
                    @Override
                    public void onDrawClicked(String str) {
                        boolean flag;
                        //如果是多边形多组串坐标组，则分别绘制多边形
                        String[] coors = str.split(";|；");
                        if (coors.length > 1) {
                            // The label lets an intersecting or illegal vertex stop both the
                            // vertex loop and the group loop at once.
                            outer:
                            for (int i = 0; i < coors.length; i++) {
                                List<MapPos> pos = new ArrayList<MapPos>();
                                flag = formatCoor(coors[i], pos);
                                // Returning here skips pointFragment.dismiss(), so the input
                                // dialog stays open and the user can correct the text.
                                if (!flag) {
                                    return;
                                } else {
                                    // Coordinate input draws a shape, so mode 1 is switched to
                                    // drawing mode 2 before the vertices are plotted.
                                    if (mType == 1) {
                                        setData(2, mFromTag, false);
                                    }
                                }

                                for (int j = 0; j < pos.size(); j++) {
                                    // Each parsed coordinate is fed through the same path as a map
                                    // tap, which sets isCover/isIllegal.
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
                                if(!flag){
                                    if (i != coors.length - 1) {
                                        return;
                                    }
                                    break;
                                }
                                // Saving after each group is what allows the next group to be
                                // drawn as a separate polygon.
                                savePolygon();

                            }
                        } else {
                            List<MapPos> pos = new ArrayList<MapPos>();
                            flag = formatCoor(str, pos);
                            if (!flag) {
                                return;
                            }
                            //单个坐标定位：跳转到指定位置
                            if (pos.size() == 1) {
                                mIsSendLocatePoint = false;
                                if (mType == 2) {
                                    setData(1, mFromTag, false);
                                }
                                //设置跳转
                                ((MainActivity) mContext).getMapView()
                                        .setFocusPos(PubDef.getPosOnMapFrom84(m_proj, pos.get(0)), 0.5f);
                            } else {//多个坐标绘制
                                if (mType == 1) {
                                    setData(2, mFromTag, false);
                                }
                                for (int i = 0; i < pos.size(); i++) {
                                    clickMap(pos.get(i));
                                    // The single-group path stops only on an illegal shape.
                                    // Intersection is reported afterwards but does not stop
                                    // plotting.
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
                        pointFragment.dismiss();
                        // The warnings are posted 500 ms after the dialog is dismissed, so they
                        // show over the map rather than the closing dialog.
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
                // The button stays disabled while waiting for a location fix. Only the two failure
                // returns below re-enable it.
                iv_stand_point.setEnabled(false);
                clear();
                isMultiple = false;
                geoPoints.clear();
                mIsSendLocatePoint = true;//是否是发送定位图斑
                if (mIsSendLocatePoint) {
                    mType = 1;
                    operateView.setVisibility(View.GONE);
                    iv_adjust.setVisibility(View.GONE);
                    pointView.setVisibility(View.GONE);
                    if (myLocationOverlay == null) {
                        myLocationOverlay = mApp.getMyLocationOverlay();
                    }
                    final GeoPoint currentPoint = myLocationOverlay.getCurrentPoint();
                    //未定位到我的位置
                    if (currentPoint == null || currentPoint.getLatitudeE6() == 0 || currentPoint.getLongitudeE6() == 0) {
                        ToastUtil.showMsg(mContext, "暂未定位到您的位置，请稍后重试！");
                        iv_stand_point.setEnabled(true);
                        return;
                    }
                    long currentTimeMillis = System.currentTimeMillis();
                    long lastFixTime = myLocationOverlay.getLastFixTime();
                    // Rejects fixes older than 60 s (60 * 1000 = 60000 ms).
                    if (currentTimeMillis - lastFixTime > 60 * 1000) {
                        ToastUtil.showMsg(mContext, "未获取到最新位置，请在开阔处重新定位！");
                        iv_stand_point.setEnabled(true);
                        return;
                    }
                    pointView.setVisibility(View.VISIBLE);
                    // Zoom and pan both animate for 1.5 s. The 1500 ms delay below lets the camera
                    // settle before the send runs.
                    mMapView.setZoom(16, 1.5f);
                    mMapView.setFocusPos(PubDef.getPosOnMapFromGeoPoint(m_proj, currentPoint), 1.5f);
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            newAddCloudInfos();
                        }
                    }, 1500);
                } else {
                    setData(1, mFromTag, false);
                    iv_stand_point.setEnabled(true);
                }
            }
        });

        //清空
        iv_clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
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
                // Multiple mode sends the positions collected in geoPoints, starting from the
                // first one. It needs at least one position.
                if (isMultiple) {// if multiple
                    if (geoPoints.size() == 0) {
                        ToastUtil.showMsgLongTime(mContext, "请选择多个位置并发送图斑查询！");
                        return;
                    }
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
                hiddenLayout();
                //销毁绘制面状图层
                if (mNewPolygonOverlay != null) {
                    mNewPolygonOverlay.setClickEnabled(false);
                    mNewPolygonOverlay = null;
                }
                //将面状图矢量数据清空
                m_pointList = null;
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
                mUiMgr.getMenuMgr().showLayout();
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
                showAnalysePopuoWindow(mNewCloudLayout);
            }
        });
        //调整
        iv_adjust.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!iv_adjust.isSelected()){
                    // Adjust mode needs something to edit: at least one saved polygon or at least
                    // one vertex in the current drawing.
                    if(!(polygons == null || polygons.size()==0) || m_pointList.size()!=0){
                        iv_adjust.setSelected(true);
                        ly_view_move.setVisibility(View.VISIBLE);
                        iv_adjust.setVisibility(View.GONE);
                        iv_stand_point.setVisibility(View.GONE);
                        if(mType == 2){
                            iv_stand_point.setVisibility(View.GONE);
                            iv_input_coord_group.setVisibility(View.GONE);
                        }
                        iv_layer.setVisibility(View.GONE);
                        // While adjusting, taps on point elements select a vertex instead of the
                        // normal behaviour. The listener is replaced again when the move panel is
                        // closed.
                        m_layerPoint.setVectorElementEventListener(new VectorElementEventListener(){
                            @Override
                            public boolean onVectorElementClicked(VectorElementClickInfo clickInfo) {

                                VectorElement vectorElement = clickInfo.getVectorElement();
                                com.garralin.mobile.geometry.Geometry geometry = vectorElement.getGeometry();
                                MapPos pos = geometry.getCenterPos();
                                pos = PubDef.getPos84FromPosOnMap(m_proj, pos);
                                // Before a new vertex is picked, the previously selected one is
                                // redrawn in its normal style. The last vertex of a list uses
                                // lastPointStyle and the others use pointStyle.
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
                                        // polygonKey was set when this vertex was selected, so the
                                        // lookup refers to the polygon being edited.
                                        CloudPolygon polygon = polygons.get(polygonKey);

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
                                // The selection is reset and searched again for every tap, so
                                // tapping a non-vertex element leaves nothing selected.
                                POINTIN = DEFAULT;
                                for(int i=0;i<m_pointList.size();i++){
                                    MapPos mapPos = m_pointList.get(i);
                                    // Vertices are matched by comparing the WGS84 string form of
                                    // the tapped element's centre. A match requires exactly equal
                                    // coordinates.
                                    if(pos.toString().equals(mapPos.toString())){
                                        POINTIN = POINT_IN_POINTLIST;
                                        selectIndex =i;
                                        //有选择过就更换选择的点
                                        selectMapPos = m_pointList.get(selectIndex);
                                        // The selected vertex is replaced with a copy drawn in
                                        // selectPointStyle, kept at the same index so the list
                                        // order still matches m_pointList.
                                        selectPoint = new Point(PubDef.getPosOnMapFrom84(m_proj,selectMapPos),selectPointStyle);
                                        m_vdsPoint.remove(vectorElement);
                                        m_points.remove(selectIndex);

                                        //添加新的点
                                        m_vdsPoint.add(selectPoint);
                                        m_points.add(selectIndex,selectPoint);
                                        break;
                                    }
                                }
                                // A vertex of the drawing in progress takes precedence. Saved
                                // polygons are searched only when none matched.
                                if(POINTIN == POINT_IN_POINTLIST && selectPoint !=null){

                                }else if(!(polygons == null || polygons.size()==0)) {
                                    Iterator iterator = polygons.keySet().iterator();
                                    while (iterator.hasNext()) {
                                        String key = (String) iterator.next();
                                        CloudPolygon polygon = polygons.get(key);
                                        List<MapPos> posList = polygon.getPositions();
                                        for (int i = 0; i < posList.size(); i++) {
                                            MapPos poi = posList.get(i);
                                            if (pos.toString().equals(poi.toString())) {
                                                POINTIN = POINT_IN_POLYGONS;
                                                polygonKey = key;
                                                selectIndex = i;
                                                //有选择过就更换选择的点
                                                selectMapPos = posList.get(selectIndex);
                                                selectPoint = new Point(PubDef.getPosOnMapFrom84(m_proj, selectMapPos), selectPointStyle);
                                                m_vdsPoint.remove(vectorElement);
                                                polygon.getPoints().remove(selectIndex);

                                                //添加新的点
                                                m_vdsPoint.add(selectPoint);
                                                polygon.getPoints().add(selectIndex, selectPoint);
                                                // This break leaves only the inner loop. Remaining
                                                // polygons are still scanned, so a later polygon
                                                // with an equal vertex overrides the selection.
                                                break;
                                            }
                                        }
                                    }
                                }
                                return super.onVectorElementClicked(clickInfo);
                            }
                        });
                        // A no-op tap listener, so taps on the map do not add vertices while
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
            // Consumes every touch on the move panel so gestures do not reach the map underneath.
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        // Closing the panel restores the selected vertex to its normal style, clears the
        // selection, and puts back the tap-to-add listener.
        iv_move_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                    iv_adjust.setSelected(false);
                    ly_view_move.setVisibility(View.GONE);
                    iv_adjust.setVisibility(View.VISIBLE);
                    iv_stand_point.setVisibility(View.VISIBLE);
                    if(mType == 2){
                        iv_input_coord_group.setVisibility(View.VISIBLE);
                        iv_stand_point.setVisibility(View.VISIBLE);
                    }
                    iv_layer.setVisibility(View.GONE);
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
                        // Same restore as for the current drawing, but applied to the saved
                        // polygon's point list.
                        CloudPolygon polygon = polygons.get(polygonKey);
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
                m_layerPoint.setVectorElementEventListener(new VectorElementEventListener(){
                    @Override
                    public boolean onVectorElementClicked(VectorElementClickInfo clickInfo) {

                        return super.onVectorElementClicked(clickInfo);
                    }
                });
                // Map taps add vertices again once adjust mode is left.
                mNewPolygonOverlay.setListener(new TapDetector.TapListener(){

                    @Override
                    public void onTap(MapPos pos) {
                        clickMap(pos);
                    }

                });
            }
        });

        // Top/bottom/left/right buttons call movePoint with 1/2/3/4. A press moves once. While the
        // button is held past 500 ms, each ACTION_MOVE event moves again, so holding perfectly
        // still does not repeat.
        iv_move_top.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // Down time stays the same for the whole gesture, so the difference below is the
                // total time the button has been held.
                long downtime = event.getDownTime(); //控件被按时的时间
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        movePoint(1);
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
                        if (time2 - downtime > 500) {
                            movePoint(1);
                        }
                    // ACTION_MOVE falls through into default, which only breaks.
                    default:
                        break;
                }
                // Returning true keeps the button receiving MOVE/UP/CANCEL for the rest of the
                // gesture. Without it the selected state would never be cleared.
                return true;
            }
        });
        iv_move_bottom.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                long downtime = event.getDownTime(); //控件被按时的时间
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        movePoint(2);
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
                            movePoint(2);
                        }
                    default:
                        break;
                }
                return true;
            }
        });

        iv_move_left.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                long downtime = event.getDownTime(); //控件被按时的时间
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        movePoint(3);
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
                            movePoint(3);
                        }
                    default:
                        break;
                }
                return true;
            }
        });
        iv_move_right.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                long downtime = event.getDownTime(); //控件被按时的时间
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        movePoint(4);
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
                            movePoint(4);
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

                // Saving multiple polygons is only available in drawing mode 2.
                if (mType != 2) {
                    return;
                }
                // With no saved polygon, there must be vertices in the drawing in progress,
                // otherwise there is nothing to save.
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

        title_multiple_tb.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String msg;
                // Multiple-position mode depends on online data, so it needs an online login and a
                // network connection.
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
                // Switching modes always discards collected positions and the current drawing.
                // Single mode returns to drawing mode 2. Multiple mode uses mode 3 and loads the
                // polygons from the network.
                if (isMultiple) {
                    isMultiple = false;
                    title_indoorloc_toggle.setImageResource(R.drawable.toggle_off);
                    geoPoints.clear();
                    clear();
                    setData(2, mFromTag, false);
                    msg="请绘制图形进行图斑查询！";
                } else {
                    isMultiple = true;
                    title_indoorloc_toggle.setImageResource(R.drawable.toggle_on);
                    geoPoints.clear();
                    clear();
                    setData(3, mFromTag, false);
                    getNetPolygons();
                    msg="请选择单个或多个位置进行图斑查询！";
                }
                ToastUtil.showMsgLongTime(mContext,msg);
            }
        });
    }
    /**
     * True only while the immediate-location send is in progress. Entering a single coordinate
     * resets it to false.
     */
    private boolean mIsSendLocatePoint = false;
}
