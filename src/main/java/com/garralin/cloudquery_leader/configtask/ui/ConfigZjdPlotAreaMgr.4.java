package com.garralin.cloudquery_leader.configtask.ui;
import android.os.Handler;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import com.garralin.cloudquery_leader.BaseLayout;
import com.garralin.cloudquery_leader.app.PubDef;
import com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskTuban;
import com.garralin.cloudquery_leader.configtask.db.bean.TaskField;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.GCJ02Util;
import com.garralin.cloudquery_leader.util.GeometryUtil;
import com.garralin.cloudquery_leader.util.MapUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.cloudquery_leader.view.CoordinateInputFragment;
import com.garralin.mobile.core.MapPos;
import com.garralin.mobile.datasources.LocalVectorDataSource;
import com.garralin.mobile.layers.VectorElementEventListener;
import com.garralin.mobile.layers.VectorLayer;
import com.garralin.mobile.projections.Projection;
import com.garralin.mobile.styles.PointStyle;
import com.garralin.mobile.ui.VectorElementClickInfo;
import com.garralin.mobile.vectorelements.Marker;
import com.garralin.mobile.vectorelements.Point;
import com.garralin.mobile.vectorelements.VectorElement;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.io.WKBReader;

import garralin.tdtlibrary.util.GeoPoint;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import map.tools.TapDetector;
import app.base64.MissionUtil;

public class ConfigZjdPlotAreaMgr extends BaseLayout {

    /**
     * Values of POINTIN. DEFAULT means no vertex is selected. POINT_IN_POINTLIST means the
     * selected vertex is in m_pointList. POINT_IN_POLYGONS means it is in the saved polygon under
     * polygonKey.
     */
    private static int DEFAULT = 113;
    private static int POINT_IN_POINTLIST = 112;
    private static int POINT_IN_POLYGONS = 111;

    private CardView plotAreaTip;
    private View plotAreaTip2;
    private ImageView iv_input_coord_group;
    private ImageView iv_switch_point;
    private ImageView iv_adjust;
    private ImageView plotAreaIvLayer;
    private ImageView plotAreaTipCloseIv;
    private ImageView plotAreaTipCloseIv2;
    ImageView plotAreaIvClear;
    private ImageView plotAreaIvOk;
    private ImageView plotAreaBack;
    private Button plotAreaFinishBtn;
    private ImageView plotAreaIvMultipolygon;
    private ImageView plotAreaIvRevoke;
    private ImageView iv_move_bottom;
    private ImageView iv_move_close;
    private ImageView iv_move_left;
    private ImageView iv_move_right;
    private ImageView iv_move_top;
    private View ly_view_move;
    private ImageView map_iv_locate_work_area;
    private Button plot_area_back_step;
    private Button plot_area_next_step;

    private PointStyle lastPointStyle;
    private PointStyle pointStyle;
    private PointStyle selectPointStyle;
    private String polygonKey;
    private Map<String, PlotPolygon> polygons;
    private MapPos selectMapPos;
    private Point selectPoint;
    private int mType = 2;

    private TapDetector mNewPolygonOverlay = null;
    public LocalVectorDataSource m_vdsPoint = null;
    private LocalVectorDataSource m_vdsCenter = null;
    public VectorLayer m_layerPoint = null;
    private ArrayList<MapPos> m_pointList = null;
    private ArrayList<Point> m_points = null;
    private Marker centerMarker = null;
    private MapPos centerPos = null;
    private int selectIndex = -1;
    /**
     * No vertex is selected at the start.
     */
    private int POINTIN = ConfigZjdPlotAreaMgr.DEFAULT;

    private ConfigTaskTuban configTaskTuban;

    //执行采集步骤
    private int step = 1;    //1：选择位置 / 2 ：绘制地块 / 3：填写信息
    private int needStep;

    Map<String, String> tuBanKeyValue = new HashMap<>();
    private Handler mHandler;
    private Projection m_proj;
    private boolean isCover;
    private boolean isIllegal;
    private boolean isGoneTipView;
    private boolean isGoneTipView2;
    private boolean isShape1;

    private void initClick() {
        plotAreaBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backBtnClick();
            }
        });
        plotAreaIvLayer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Layers can only be switched in step 1.
                if (step != 1){
                    ToastUtil.showMsgInCenterLong(mContext, "请在第一步切换图层");
                    return;
                }
                showPopLayer(v);
            }
        });

        plotAreaTipCloseIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                plotAreaTip.setVisibility(View.GONE);
                isGoneTipView = true;
            }
        });

        plotAreaIvRevoke.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Editing actions are refused while adjust mode is on, so they cannot change the
                // lists while a vertex is selected.
                if (iv_adjust.isSelected()) {
                    ToastUtil.showMsgInCenterShort(mContext, "请先退出调整模式");
                    return;
                }
                revoke();
            }
        });
        plotAreaIvClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clear();
            }
        });

        plotAreaIvOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (iv_adjust.isSelected()) {
                    ToastUtil.showMsgInCenterShort(mContext, "请先退出调整模式");
                    return;
                }
                addPlotAreaWKT();

            }
        });

        plotAreaFinishBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (iv_adjust.isSelected()) {
                    ToastUtil.showMsgInCenterShort(mContext, "请先退出调整模式");
                    return;
                }
                finishAndSendCloud();
            }
        });

        plotAreaTipCloseIv2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                plotAreaTip2.setVisibility(View.GONE);
                isGoneTipView2 = true;
            }
        });

        iv_input_coord_group.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (iv_adjust.isSelected()) {
                    ToastUtil.showMsgInCenterShort(mContext, "请先退出调整模式");
                    return;
                }
                // Any existing drawing is cleared first, so entered coordinates replace it rather
                // than add to it.
                clear();
                FragmentManager supportFragmentManager = ((FragmentActivity) mContext).getSupportFragmentManager();
                CoordinateInputFragment coordinateInputFragment = new CoordinateInputFragment();

                coordinateInputFragment.setContext(mContext);

                coordinateInputFragment.show(supportFragmentManager,"");
                coordinateInputFragment.setListener(new CoordinateInputFragment.DrawClickListener() {
                    @Override
                    public void onDrawClicked(String wkt) {
                        //将用户输入的坐标绘制到图斑上

                        String[] allPolygon = wkt.split(";|；");
                        // Several polygons were entered. Each part's vertices go through clickMap
                        // in turn. A crossing or an invalid shape stops every remaining part at
                        // once, because the labelled break leaves the outer loop too.
                        if (allPolygon.length > 1){
                            allPolygons:
                            for (int i=0; i < allPolygon.length; i++){
                                List<MapPos> mapPosList = new ArrayList<>();
                                if (formatCoor(allPolygon[i],mapPosList)){
                                    for (int j=0; j<mapPosList.size(); j++){
                                        clickMap(mapPosList.get(j));
                                        if(isCover || isIllegal){
                                            break allPolygons;
                                        }
                                    }
                                    if (m_pointList.size() > 0){
                                        zoomToBound(m_pointList);
                                    }

                                    // A part that forms a valid polygon is saved, so the next part
                                    // starts a new ring. If a part that is not the last fails the
                                    // check, the method returns and the input dialog stays open. A
                                    // failing last part falls through, and the dialog is dismissed
                                    // with that ring left in progress.
                                    if (checkIsPolygon()){
                                        savePolygon();
                                    }else if(i != allPolygon.length-1){
                                        return;
                                    }

                                }else {
                                    // If a part's coordinates cannot be parsed, the method returns
                                    // before dismiss, so the dialog stays open for correction.
                                    // Parts saved before it remain on the map.
                                    return;
                                }
                            }
                        }else {
                            // With a single polygon only isIllegal stops the replay, and the ring
                            // is not saved. It stays in m_pointList as the polygon being drawn, so
                            // it can still be edited or finished.
                            List<MapPos> mapPosList = new ArrayList<>();
                            if (formatCoor(wkt,mapPosList)){
                                for (int j=0; j < mapPosList.size(); j++){
                                    clickMap(mapPosList.get(j));
                                    if(isIllegal){
                                        break;
                                    }
                                }

                                if (m_pointList.size() > 0){
                                    zoomToBound(m_pointList);
                                }
                            }else {
                                return;
                            }
                        }

                        coordinateInputFragment.dismiss();
                        // The warnings are read 500 ms after dismiss, so they report the flags as
                        // they stand at that moment.
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (isCover){
                                    ToastUtil.showMsgInCenterLong(mContext,"绘制的多边形相交");
                                }
                                if (isIllegal){
                                    ToastUtil.showMsgInCenterLong(mContext,"绘制的多边形不合法");
                                }
                            }
                        },500);

                    }
                });
            }
        });
        // Tapping the second tip opens coordinate input, the same as its button.
        plotAreaTip2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                iv_input_coord_group.callOnClick();
            }
        });
        iv_switch_point.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (iv_adjust.isSelected()) {
                    ToastUtil.showMsgInCenterShort(mContext, "请先退出调整模式");
                    return;
                }
                // The drawing is cleared before setData(1) is applied.
                clear();
                setData(1);
            }
        });
        iv_adjust.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //绘制点
                if (!iv_adjust.isSelected()) {
                    // The stored shape is loaded into the editor only when nothing is drawn yet.
                    // Otherwise adjust mode works on the current drawing as it is.
                    if ((polygons == null || polygons.size() == 0) && m_pointList.size() == 0) {
                        String geoText ;
                        boolean isGcj = false;
                        // In GCJ-02 mode, f_shape_g is preferred and already holds map
                        // coordinates. If it is empty, f_shape1 or f_shape is used instead, and
                        // isGcj stays false so the points are converted below.
                        if (mApp.is_gcj02){
                            geoText = null;
                            for (TaskField temp : configTaskTuban.getTaskFields()) {
                                if ("f_shape_g".equals(temp.f_fieldname)) {
                                    geoText = temp.getValue() != null ? (String) temp.getValue() : null;
                                    break;
                                }
                            }
                            if (TextUtils.isEmpty(geoText)){
                                if (isShape1){
                                    isGcj = false;
                                    geoText = tuBanKeyValue.get("f_shape1");
                                }else {
                                    isGcj = false;
                                    geoText = tuBanKeyValue.get("f_shape");
                                }
                            }else {
                                isGcj = true;
                            }

                        }else {
                            // Outside GCJ-02 mode the stored shape is used without conversion.
                            // isShape1 picks f_shape1 over f_shape.
                            if (isShape1){
                                geoText = tuBanKeyValue.get("f_shape1");
                            }else {
                                geoText = tuBanKeyValue.get("f_shape");
                            }
                        }

                        if (TextUtils.isEmpty(geoText)) {
                            ToastUtil.showMsgInCenterLong(mContext, "勾绘地块后可进行调整！");
                            return;
                        }

                        byte[] ret = GeometryUtil.getWkbFromWkt(geoText);

                        Geometry g;
                        WKBReader reader = new WKBReader();
                        try {
                            g = reader.read(ret);

                        } catch (Exception ex) {
                            ToastUtil.showMsgInCenterLong(mContext, "加载多边形失败！" + ex.toString());
                            return;
                        }

                        ArrayList<GeoPoint> list = null;
                        String geoType = g.getGeometryType();
                        if (geoType.equalsIgnoreCase("Polygon")) {
                            list = MapUtil.getGeoPointList(g);
                            if (list != null && list.size() > 0) {
                                if (mApp.is_gcj02) {
                                    if (!isGcj) {
                                        ArrayList<GeoPoint> temp = new ArrayList<GeoPoint>();
                                        for (GeoPoint gp : list) {
                                            gp = GCJ02Util.gps84ToGcj02Geo(gp);
                                            temp.add(gp);
                                        }
                                        list = temp;
                                    }
                                }
                            } else {
                                list = null;
                            }
                            // A plain Polygon is replayed into the ring in progress without
                            // saving, so it can still be edited as the current drawing.
                            if (list != null && list.size() > 0) {
                                // The last ring point is skipped. In a closed ring it repeats the
                                // first, and replaying it would add a duplicate vertex.
                                for (int i = 0; i < list.size()-1; i++) {
                                    MapPos pos = PubDef.GeoPointToMapPos84(list.get(i));
                                    clickMap(pos);
                                }

                            }

                        } else if (geoType.equalsIgnoreCase("MultiPolygon")) {
                            com.vividsolutions.jts.geom.MultiPolygon multiPolygon = (com.vividsolutions.jts.geom.MultiPolygon) g;
                            int nGeometryCount = multiPolygon.getNumGeometries();
                            for (int i = 0; i < nGeometryCount; i++) {
                                Geometry polygon = multiPolygon.getGeometryN(i);
                                list = MapUtil.getGeoPointList(polygon);
                                if (list != null && list.size() > 0) {
                                    if (mApp.is_gcj02) {
                                        if (!isGcj) {
                                            ArrayList<GeoPoint> temp = new ArrayList<GeoPoint>();
                                            for (GeoPoint gp : list) {
                                                gp = GCJ02Util.gps84ToGcj02Geo(gp);
                                                temp.add(gp);
                                            }
                                            list = temp;
                                        }
                                    }
                                } else {
                                    list = null;
                                }
                                if (list != null && list.size() > 0) {
                                    for (int k = 0; k < list.size()-1; k++) {
                                        MapPos pos = PubDef.GeoPointToMapPos84(list.get(k));
                                        clickMap(pos);
                                    }
                                    // Each part of a MultiPolygon is saved after replay, so every
                                    // part becomes its own entry in polygons.
                                    savePolygon();
                                }
                            }
                        }
                    }


                    // Entering adjust mode hides the drawing tools and shows the move panel. The
                    // tips stay hidden until iv_move_close.
                    iv_adjust.setSelected(true);
                    ly_view_move.setVisibility(View.VISIBLE);
                    iv_adjust.setVisibility(View.GONE);
                    plotAreaTip.setVisibility(View.GONE);
                    plotAreaTip2.setVisibility(View.GONE);
                    iv_input_coord_group.setVisibility(View.GONE);

                    // While adjusting, a tap on a vertex selects it. The previous selection is
                    // first redrawn in its normal style, and its list slot is replaced in place.
                    m_layerPoint.setVectorElementEventListener(new VectorElementEventListener() {
                        @Override
                        public boolean onVectorElementClicked(VectorElementClickInfo clickInfo) {
                            VectorElement clickedVectorElement = clickInfo.getVectorElement();

                            com.garralin.mobile.geometry.Geometry geometry = clickedVectorElement.getGeometry();
                            MapPos mapPos = geometry.getCenterPos();
                            MapPos tempPos = PubDef.getPos84FromPosOnMap(m_proj, mapPos);
                            Point point;
                            if (POINTIN == POINT_IN_POINTLIST) {
                                if (selectIndex != -1) {
                                    // The last vertex keeps lastPointStyle so it stays
                                    // distinguishable after being deselected.
                                    if (m_points.size() > 0 && selectIndex == m_points.size() - 1) {
                                        point = new Point(PubDef.getPosOnMapFrom84(m_proj, selectMapPos), lastPointStyle);
                                    } else {
                                        point = new Point(PubDef.getPosOnMapFrom84(m_proj, selectMapPos), pointStyle);
                                    }
                                    // Removing and inserting at the same index keeps m_points in
                                    // the same order as m_pointList.
                                    m_vdsPoint.remove(selectPoint);
                                    m_points.remove(selectIndex);
                                    m_vdsPoint.add(point);
                                    m_points.add(selectIndex, point);
                                }
                            } else if (POINTIN == POINT_IN_POLYGONS) {
                                if (polygons != null && polygons.size() > 0) {
                                    PlotPolygon polygon = polygons.get(polygonKey);
                                    if (selectIndex != -1) {
                                        if (polygon.getPoints().size() > 0 && selectIndex == polygon.getPoints().size() - 1) {
                                            point = new Point(PubDef.getPosOnMapFrom84(m_proj, selectMapPos), lastPointStyle);
                                        } else {
                                            point = new Point(PubDef.getPosOnMapFrom84(m_proj, selectMapPos), pointStyle);
                                        }
                                        m_vdsPoint.remove(selectPoint);
                                        polygon.getPoints().remove(selectIndex);
                                        m_vdsPoint.add(point);
                                        polygon.getPoints().add(selectIndex, point);
                                    }
                                }
                            }
                            // The selection is reset before searching. If the tap matches no
                            // vertex, nothing stays selected.
                            POINTIN = DEFAULT;
                            //绘制新多边形的时候
                            for (int i = 0; i < m_pointList.size(); i++) {
                                // Vertices are matched by the exact string of their WGS84
                                // coordinates. Positions that differ in any printed digit never
                                // match.
                                if (tempPos.toString().equals(m_pointList.get(i).toString())) {
                                    POINTIN = POINT_IN_POINTLIST;
                                    selectIndex = i;
                                    selectMapPos = m_pointList.get(selectIndex);
                                    selectPoint = new Point(PubDef.getPosOnMapFrom84(m_proj, selectMapPos), selectPointStyle);

                                    m_vdsPoint.remove(clickedVectorElement);
                                    m_points.remove(selectIndex);
                                    //选中该点
                                    m_vdsPoint.add(selectPoint);
                                    m_points.add(selectIndex, selectPoint);
                                    break;
                                }
                            }
                            // Saved polygons are searched only when the tap did not hit the ring
                            // being drawn. polygonKey records which polygon holds the selection.
                            if (POINTIN != POINT_IN_POINTLIST || selectPoint == null) {
                                if (polygons != null && polygons.size() != 0) {
                                    //绘制已有多边形的时候（或者之前绘制过点）
                                    Set<String> keys = polygons.keySet();
                                    for (String tempKey : keys) {
                                        PlotPolygon polygon = polygons.get(tempKey);
                                        List<MapPos> points = polygon.getPositions();
                                        for (int i = 0; i < points.size(); i++) {
                                            if (tempPos.toString().equals(points.get(i).toString())) {
                                                POINTIN = POINT_IN_POLYGONS;
                                                polygonKey = tempKey;
                                                selectIndex = i;
                                                selectMapPos = points.get(selectIndex);
                                                selectPoint = new Point(PubDef.getPosOnMapFrom84(m_proj, selectMapPos), selectPointStyle);

                                                m_vdsPoint.remove(clickedVectorElement);
                                                // polygon.getPoints() is updated in step with the
                                                // map source, so index i refers to the same vertex
                                                // in both lists.
                                                polygon.getPoints().remove(selectIndex);
                                                //选中该点
                                                m_vdsPoint.add(selectPoint);
                                                polygon.getPoints().add(selectIndex, selectPoint);
                                                break;
                                            }
                                        }

                                    }
                                }
                            }

                            return super.onVectorElementClicked(clickInfo);
                        }
                    });
                    // Map taps do nothing in adjust mode, so no new vertices can be added while a
                    // point is being moved.
                    mNewPolygonOverlay.setListener(new TapDetector.TapListener() {
                        @Override
                        public void onSingleTap(MapPos location) {

                        }
                    });
                }
            }
        });
        // The move panel consumes every touch, so touches on it do not pass to the views beneath.
        ly_view_move.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return true;
            }
        });
        // Leaving adjust mode redraws the selected vertex in its normal style. It also clears all
        // four selection fields together and restores the default vertex listener and tap-to-add.
        iv_move_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                iv_adjust.setSelected(false);
                ly_view_move.setVisibility(View.GONE);
                iv_adjust.setVisibility(View.VISIBLE);
                if (!isGoneTipView) {
                    plotAreaTip.setVisibility(View.VISIBLE);
                }
                Point point;
                if (POINTIN == POINT_IN_POINTLIST) {
                    if (selectIndex != -1) {
                        if (m_points.size() > 0 && selectIndex == m_points.size() - 1) {
                            point = new Point(PubDef.getPosOnMapFrom84(m_proj, selectMapPos), lastPointStyle);
                        } else {
                            point = new Point(PubDef.getPosOnMapFrom84(m_proj, selectMapPos), pointStyle);
                        }
                        m_vdsPoint.remove(selectPoint);
                        m_points.remove(selectIndex);
                        m_vdsPoint.add(point);
                        m_points.add(selectIndex, point);
                        selectIndex = -1;
                        selectMapPos = null;
                        selectPoint = null;
                        // POINTIN, selectIndex, selectMapPos and selectPoint describe one
                        // selection and are always reset as a group.
                        POINTIN = DEFAULT;
                    }
                } else if (POINTIN == POINT_IN_POLYGONS) {
                    if (selectIndex != -1) {
                        List<Point> oldPoints = polygons.get(polygonKey).getPoints();
                        if (oldPoints.size() > 0 && selectIndex == oldPoints.size() - 1) {
                            point = new Point(PubDef.getPosOnMapFrom84(m_proj, selectMapPos), lastPointStyle);
                        } else {
                            point = new Point(PubDef.getPosOnMapFrom84(m_proj, selectMapPos), pointStyle);
                        }
                        m_vdsPoint.remove(selectPoint);
                        m_vdsPoint.add(point);
                        oldPoints.remove(selectIndex);
                        oldPoints.add(selectIndex, point);
                        selectIndex = -1;
                        selectMapPos = null;
                        selectPoint = null;
                        POINTIN = DEFAULT;
                    }
                }
                m_layerPoint.setVectorElementEventListener(new VectorElementEventListener() {
                    @Override
                    public boolean onVectorElementClicked(VectorElementClickInfo clickInfo) {
                        return super.onVectorElementClicked(clickInfo);
                    }
                });
                mNewPolygonOverlay.setListener(new TapDetector.TapListener() {
                    @Override
                    public void onSingleTap(MapPos location) {

                        clickMap(location);

                    }
                });

            }
        });
        //上下左右移动
        iv_move_top.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // On press the point moves one step. Repeats happen only on ACTION_MOVE events
                // after the finger has been down for more than 500 ms, so a perfectly still finger
                // does not repeat.
                long startDownTime = event.getDownTime();
                int action = event.getAction();
                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                        // movePoint(1) is the top button. The bottom, left and right buttons use
                        // 2, 3 and 4.
                        movePoint(1);
                        long now =  event.getEventTime();
                        if (!iv_move_top.isSelected()){
                            iv_move_top.setSelected(true);
                        }
                        break;
                    case MotionEvent.ACTION_MOVE:
                        if (event.getEventTime() - startDownTime > 500){
                            movePoint(1);
                        }

                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        iv_move_top.setSelected(false);
                        break;
                    default:
                        break;
                }
                // Returning true keeps the later events of the gesture coming to this button,
                // including ACTION_UP, which clears the pressed state.
                return true;
            }
        });
        iv_move_bottom.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                long startDownTime = event.getDownTime();
                int action = event.getAction();
                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                        movePoint(2);
                        long now =  event.getEventTime();
                        if (!iv_move_bottom.isSelected()){
                            iv_move_bottom.setSelected(true);
                        }
                        break;
                    case MotionEvent.ACTION_MOVE:
                        if (event.getEventTime() - startDownTime > 500){
                            movePoint(2);
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        iv_move_bottom.setSelected(false);
                        break;
                    default:
                        break;
                }
                return true;
            }
        });
        iv_move_left.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                long startDownTime = event.getDownTime();
                int action = event.getAction();
                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                        movePoint(3);
                        long now =  event.getEventTime();
                        if (!iv_move_left.isSelected()){
                            iv_move_left.setSelected(true);
                        }
                        break;
                    case MotionEvent.ACTION_MOVE:
                        if (event.getEventTime() - startDownTime > 500){
                            movePoint(3);
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        iv_move_left.setSelected(false);
                        break;
                    default:
                        break;
                }
                return true;
            }
        });
        iv_move_right.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                long startDownTime = event.getDownTime();
                int action = event.getAction();
                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                        movePoint(4);
                        long now =  event.getEventTime();
                        if (!iv_move_right.isSelected()){
                            iv_move_right.setSelected(true);
                        }
                        break;
                    case MotionEvent.ACTION_MOVE:
                        if (event.getEventTime() - startDownTime > 500){
                            movePoint(4);
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        iv_move_right.setSelected(false);
                        break;
                    default:
                        break;
                }
                return true;
            }
        });

        plotAreaIvMultipolygon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (iv_adjust.isSelected()) {
                    ToastUtil.showMsgInCenterShort(mContext, "请先退出调整模式");
                    return;
                }
                // Saving several parts is only allowed when mType is 2.
                if (mType != 2){
                    return;
                }
                // The current ring is saved as one more part only if it forms a valid polygon.
                // Saved parts alone also let the check run.
                if ((polygons != null && polygons.size() != 0) || !CollectionUtil.isEmpty(m_pointList)){
                    if (checkIsPolygon()){
                        savePolygon();
                    }

                }else {
                    ToastUtil.showMsgInCenterShort(mContext,"请先勾绘地块");
                }
            }
        });

        //通过定位查看我的作业区
        map_iv_locate_work_area.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // locateToMyWorkArea returns false when no work area is found, and the user is
                // told.
                if (!mUiMgr.getMapMgr().locateToMyWorkArea()) {
                    ToastUtil.showMsgInCenterLong(mContext, "抱歉，未获取到您的作业区！");
                }
            }
        });

        plot_area_back_step.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (iv_adjust.isSelected()) {
                    ToastUtil.showMsgInCenterShort(mContext, "请先退出调整模式");
                    return;
                }
                // Stepping back from step 2 discards the drawing and the location marker, so step
                // 1 starts again from a fresh location.
                if (step == 2) {
                    clear();
                    //定位点的清除
                    if (centerMarker != null) {
                        m_vdsCenter.remove(centerMarker);
                        centerMarker = null;
                        centerPos = null;
                    }
                }
                // From step 1 the back-step button leaves the screen like the back button does.
                if (step > 1) {
                    step--;
                    refreshStepView();
                } else {
                    backBtnClick();
                }
            }
        });

        plot_area_next_step.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (iv_adjust.isSelected()) {
                    ToastUtil.showMsgInCenterShort(mContext, "请先退出调整模式");
                    return;
                }
                if (step == 1) {
                    //检查定位点位置
                    checkCenterPointInWorkArea();
                } else if (step == 2) {
                    //检查是否完成了图斑绘制
                    if (m_pointList.size() >= 3 && MissionUtil.isNonIntersectingFromStart(m_pointList) || polygons != null && polygons.size() > 0) {
                        finishAndSendCloud();
                    }else if(step == needStep){
                        stepFinish();
                    }else{
                        step++;
                        refreshStepView();
                    }

                } else if (step == 3) {
                    showInfoPop();
                }
            }
        });
    }

}
