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
import com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskInfo;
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
import com.garralin.mobile.vectorelements.Point;
import com.garralin.mobile.vectorelements.VectorElement;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.MultiPolygon;
import com.vividsolutions.jts.io.WKBReader;

import garralin.tdtlibrary.util.GeoPoint;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import map.tools.TapDetector;

/**
 * Map layer for drawing plot areas tap by tap or from typed coordinates. It can save several
 * polygons, load a saved shape to adjust its points with the arrow buttons, and add points
 * automatically.
 */
public class ConfigTaskPlotAreaMgr extends BaseLayout {
    private ImageView iv_adjust;
    private ImageView plotAreaBack;
    private ImageView plotAreaIvLayer;
    private CardView plotAreaTip;
    private ImageView plotAreaTipCloseIv;
    private ImageView plotAreaIvRevoke;
    ImageView plotAreaIvClear;
    private ImageView plotAreaIvOk;
    private Button plotAreaFinishBtn;
    private ImageView plotAreaIvMultipolygon;
    private ImageView map_iv_locate_work_area;
    private ImageView map_iv_auto_add_point;
    private View plotAreaTip2;
    private ImageView plotAreaTipCloseIv2;
    private View ly_view_move;
    private ImageView iv_input_coord_group;
    private ImageView iv_switch_point;
    private ImageView iv_move_top;
    private ImageView iv_move_bottom;
    private ImageView iv_move_left;
    private ImageView iv_move_right;
    private ImageView iv_move_close;
    private PointStyle lastPointStyle;
    private Runnable mRunnable;
    private Handler mHandler;
    private Projection m_proj;

    ConfigTaskInfo taskInfo;
    private ConfigTaskTuban configTaskTuban;
    private boolean isShape1;
    private int mType = 2;
    private TapDetector mNewPolygonOverlay = null;

    private void initClick() {
        //返回按钮
        plotAreaBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backBtnClick();
            }
        });
        //切换图层
        plotAreaIvLayer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPopLayer(v);
            }
        });
        //第一个提示的关闭按钮
        plotAreaTipCloseIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                plotAreaTip.setVisibility(View.GONE);
                // This flag stops the tip from being shown again when adjust mode is closed.
                isGoneTipView = true;
            }
        });
        //撤销
        plotAreaIvRevoke.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Undo, save, next step, coordinate input and type switching are blocked while
                // adjust mode is on, because they would change points while one may be selected.
                if(iv_adjust.isSelected()){
                    ToastUtil.showMsgInCenterShort(mContext,"请先退出调整模式");
                    return;
                }
                revoke();
            }
        });
        //清空
        plotAreaIvClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clear();
            }
        });
        //保存
        plotAreaIvOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(iv_adjust.isSelected()){
                    ToastUtil.showMsgInCenterShort(mContext,"请先退出调整模式");
                    return;
                }
                addPlotAreaWKT();
            }
        });
        //下一步
        plotAreaFinishBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(iv_adjust.isSelected()){
                    ToastUtil.showMsgInCenterShort(mContext,"请先退出调整模式");
                    return;
                }
                finishAndSendCloud();
            }
        });
        //第二个提示关闭按钮
        plotAreaTipCloseIv2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                plotAreaTip2.setVisibility(View.GONE);
                // This flag stops the second tip from being shown again when adjust mode is
                // closed.
                isGoneTipView2 = true;
            }
        });
        //输入坐标
        iv_input_coord_group.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(iv_adjust.isSelected()){
                    ToastUtil.showMsgInCenterShort(mContext,"请先退出调整模式");
                    return;
                }
                // Coordinate input replaces the current drawing, so the drawing is cleared before
                // the dialog opens.
                clear();
                FragmentManager fragmentManager = ((FragmentActivity) mContext).getSupportFragmentManager();
                final CoordinateInputFragment coordFragment = new CoordinateInputFragment();
                coordFragment.setContext(mContext);
                coordFragment.show(fragmentManager, "");
                coordFragment.setListener(new CoordinateInputFragment.DrawClickListener() {
                    @Override
                    public void onDrawClicked(String regex) {
                        //如果是多个图斑坐标分隔分析
                        if (regex.split(";|；").length > 1) {
                            String[] groupStr = regex.split(";|；");
                            // This label lets a covering or illegal point stop both the point loop
                            // and the group loop at once.
                            outer:
                            for (int i = 0; i < groupStr.length; i++) {
                                List<MapPos> lstPos = new ArrayList<>();
                                //格式化输入的坐标
                                boolean success = formatCoor(groupStr[i], lstPos);
                                // A group that fails formatting ends the callback here, before the
                                // dialog is dismissed, so the dialog stays open.
                                if (!success) return;

                                for (int j = 0; j < lstPos.size(); j++) {
                                    clickMap(lstPos.get(j));
                                    // The flags are read right after each point is added, so
                                    // drawing stops at the first point that leaves either one set.
                                    if (isCover || isIllegal) break outer;
                                }
                                if (m_pointList.size() > 0)
                                    zoomToBound(m_pointList);
                                if (checkIsPolygon()) {
                                    //保存多边形
                                    savePolygon();
                                } else {
                                    // A group that does not form a polygon ends the whole input
                                    // unless it is the last group; the last group's points stay
                                    // drawn but unsaved.
                                    if (i != groupStr.length - 1) return;
                                }
                            }
                        } else {//单个图斑坐标
                            List<MapPos> lstPos = new ArrayList<>();
                            boolean success = formatCoor(regex, lstPos);
                            if (!success) return;

                            for (int j = 0; j < lstPos.size(); j++) {
                                clickMap(lstPos.get(j));
                                // Single-group input only stops on isIllegal; isCover is reported
                                // later but does not cut the loop short.
                                if (isIllegal) break;
                            }
                            if (m_pointList.size() > 0) {
                                zoomToBound(m_pointList);
                            }
                        }
                        coordFragment.dismiss();

                        // The warnings are posted 500 ms later, after the dialog has been
                        // dismissed.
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

        // Tapping the second tip opens coordinate input, just as the input button does.
        plotAreaTip2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                iv_input_coord_group.callOnClick();
            }
        });
        //切换绘制类型
        iv_switch_point.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(iv_adjust.isSelected()){
                    ToastUtil.showMsgInCenterShort(mContext,"请先退出调整模式");
                    return;
                }
                // Switching the drawing type drops the current drawing before setData(1).
                clear();
                setData(1);
            }
        });
        //调整地块
        iv_adjust.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!iv_adjust.isSelected()) {
                    // A saved shape is loaded only when nothing is drawn yet, so entering adjust
                    // mode never duplicates points already on the map.
                    if ((polygons == null || polygons.size() == 0)
                            && m_pointList.size() == 0) {
                        boolean bStroke = false;
                        String shape = null;
                        // In GCJ-02 mode the task field f_shape_g is preferred and used as stored;
                        // bStroke records that it came from there, so it is not converted again
                        // below.
                        if(mApp.is_gcj02){
                            for(TaskField taskField:configTaskTuban.getTaskFields()){
                                if("f_shape_g".equals(taskField.f_fieldname)){
                                    shape = taskField.getValue() != null?(String) taskField.getValue():null;
                                    bStroke = true;
                                    break;
                                }
                            }
                            // Without an f_shape_g value, the shape falls back to f_shape1 or
                            // f_shape, chosen by isShape1, and bStroke is cleared so those points
                            // are converted from WGS84 to GCJ-02.
                            if (TextUtils.isEmpty(shape)) {
                                bStroke = false;
                                if (isShape1) {
                                    shape = tuBanKeyValue.get("f_shape1");
                                } else {
                                    shape = tuBanKeyValue.get("f_shape");
                                }
                            }
                        } else if (isShape1) {
                            shape = tuBanKeyValue.get("f_shape1");
                        } else {
                            shape = tuBanKeyValue.get("f_shape");
                        }
                        if (TextUtils.isEmpty(shape)) {
                            ToastUtil.showMsgInCenterLong(mContext, "勾绘地块后可进行调整！");
                            return;
                        }

                        // The WKT is turned into WKB and read back with JTS; a parse failure shows
                        // the error and stays out of adjust mode.
                        byte[] geoBytes = GeometryUtil.getWkbFromWkt(shape);
                        Geometry geom = null;
                        WKBReader wkbreader = new WKBReader();
                        try {
                            geom = wkbreader.read(geoBytes);
                        } catch (Exception e1) {
                            ToastUtil.showMsgInCenterLong(mContext, "加载多边形失败！" + e1.toString());
                            return;
                        }

                        // Only Polygon and MultiPolygon are loaded; any other type still enters
                        // adjust mode with nothing added.
                        String type = geom.getGeometryType();
                        if (type.equalsIgnoreCase("Polygon")) {
                            ArrayList<GeoPoint> list = MapUtil.getGeoPointList(geom);
                            if (list != null && list.size() > 0) {
                                if(mApp.is_gcj02 && !bStroke){
                                    ArrayList<GeoPoint> list1 = new ArrayList<>();
                                    for (GeoPoint item : list) {
                                        list1.add(GCJ02Util.gps84ToGcj02Geo(item));
                                    }
                                    list = list1;
                                }
                            }
                            if (list != null && list.size() > 0) {
                                // The last entry is left out because a closed ring ends on its
                                // first point again, so a square stored as five points is replayed
                                // as four taps.
                                for (int i = 0; i < list.size() - 1; i++) {
                                    clickMap(PubDef.GeoPointToMapPos84(list.get(i)));
                                }
                            }
                        } else if (type.equalsIgnoreCase("MultiPolygon")) {
                            MultiPolygon polygon = (MultiPolygon) geom;
                            for (int k = 0; k < polygon.getNumGeometries(); k++) {
                                ArrayList<GeoPoint> list = MapUtil.getGeoPointList(polygon.getGeometryN(k));
                                if (list != null && list.size() > 0) {
                                    if(mApp.is_gcj02 && !bStroke){
                                        ArrayList<GeoPoint> list1 = new ArrayList<>();
                                        for (GeoPoint item : list) {
                                            list1.add(GCJ02Util.gps84ToGcj02Geo(item));
                                        }
                                        list = list1;
                                    }
                                } else {
                                    list = null;
                                }
                                if (list != null && list.size() > 0) {
                                    for (int i = 0; i < list.size() - 1; i++) {
                                        clickMap(PubDef.GeoPointToMapPos84(list.get(i)));
                                    }
                                    // Each MultiPolygon part is saved as its own polygon, while a
                                    // single Polygon stays in the current point list unsaved.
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
                    // In adjust mode, a click on a point first restores the previous selection's
                    // normal style, then looks up the clicked point and marks it selected.
                    m_layerPoint.setVectorElementEventListener(new VectorElementEventListener() {
                        @Override
                        public boolean onVectorElementClicked(VectorElementClickInfo vectorElementClickInfo) {
                            VectorElement element = vectorElementClickInfo.getVectorElement();
                            com.garralin.mobile.geometry.Geometry geometry = element.getGeometry();
                            MapPos mappos = geometry.getCenterPos();
                            MapPos pos84 = PubDef.getPos84FromPosOnMap(m_proj, mappos);
                            if (POINTIN == POINT_IN_POINTLIST) {
                                // The previously selected point is swapped back at the same index;
                                // the last point gets lastPointStyle so the end of the ring keeps
                                // its own marker.
                                if (selectIndex != -1) {
                                    Point pt;
                                    if (m_points.size() > 0 && selectIndex == m_points.size() - 1) {
                                        pt = new Point(PubDef.getPosOnMapFrom84(m_proj, selectMapPos), lastPointStyle);
                                    } else {
                                        pt = new Point(PubDef.getPosOnMapFrom84(m_proj, selectMapPos), pointStyle);
                                    }
                                    m_vdsPoint.remove(selectPoint);
                                    m_points.remove(selectIndex);
                                    m_vdsPoint.add(pt);
                                    m_points.add(selectIndex, pt);
                                }
                            } else if (POINTIN == POINT_IN_POLYGONS) {
                                if (polygons != null && polygons.size() > 0) {
                                    PlotPolygon polygon = polygons.get(polygonKey);
                                    if (selectIndex != -1) {
                                        Point pt;
                                        if (polygon.getPoints().size() > 0 && selectIndex == polygon.getPoints().size() - 1) {
                                            pt = new Point(PubDef.getPosOnMapFrom84(m_proj, selectMapPos), lastPointStyle);
                                        } else {
                                            pt = new Point(PubDef.getPosOnMapFrom84(m_proj, selectMapPos), pointStyle);
                                        }
                                        m_vdsPoint.remove(selectPoint);
                                        polygon.getPoints().remove(selectIndex);
                                        m_vdsPoint.add(pt);
                                        polygon.getPoints().add(selectIndex, pt);
                                    }
                                }
                            }

                            // The search result is reset before looking, so a click on nothing
                            // leaves no region selected.
                            POINTIN = DEFAULT;
                            for (int i = 0; i < m_pointList.size(); i++) {
                                // Points are matched by the string form of their WGS84 position,
                                // so only an exact coordinate match selects a point.
                                if (pos84.toString().equals(m_pointList.get(i).toString())) {
                                    POINTIN = POINT_IN_POINTLIST;
                                    selectIndex = i;
                                    selectMapPos = m_pointList.get(selectIndex);
                                    selectPoint = new Point(PubDef.getPosOnMapFrom84(m_proj, selectMapPos), selectPointStyle);
                                    // The clicked element is replaced at the same index, which
                                    // keeps m_points in step with m_pointList.
                                    m_vdsPoint.remove(element);
                                    m_points.remove(selectIndex);
                                    m_vdsPoint.add(selectPoint);
                                    m_points.add(selectIndex, selectPoint);
                                    break;
                                }
                            }
                            // Saved polygons are searched only when the point was not found in the
                            // current drawing.
                            if (POINTIN != POINT_IN_POINTLIST || selectPoint == null) {
                                if (polygons != null && polygons.size() != 0) {
                                    Set<String> keys = polygons.keySet();
                                    for (String key : keys) {
                                        PlotPolygon polygon = polygons.get(key);
                                        List<MapPos> list = polygon.getPosList();
                                        for (int i = 0; i < list.size(); i++) {
                                            if (pos84.toString().equals(list.get(i).toString())) {
                                                POINTIN = POINT_IN_POLYGONS;
                                                polygonKey = key;
                                                selectIndex = i;
                                                selectMapPos = list.get(selectIndex);
                                                selectPoint = new Point(PubDef.getPosOnMapFrom84(m_proj, selectMapPos), selectPointStyle);
                                                m_vdsPoint.remove(element);
                                                polygon.getPoints().remove(selectIndex);
                                                m_vdsPoint.add(selectPoint);
                                                polygon.getPoints().add(selectIndex, selectPoint);
                                                break;
                                            }
                                        }
                                    }
                                }
                            }
                            return super.onVectorElementClicked(vectorElementClickInfo);
                        }
                    });
                    // Map taps add no point in adjust mode; closing adjust mode puts back the tap
                    // listener that calls clickMap.
                    mNewPolygonOverlay.setListener(new TapDetector.TapListener() {
                        @Override
                        public void onTap(MapPos mapPos) {
                            //调整模式下点击地图不加点
                        }
                    });
                }
            }
        });
        // Touches on the move panel are consumed so they do not reach the map beneath it.
        ly_view_move.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        //关闭
        iv_move_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                iv_adjust.setSelected(false);
                ly_view_move.setVisibility(View.GONE);
                iv_adjust.setVisibility(View.VISIBLE);
                // Tips the user closed stay hidden after adjust mode ends.
                if (!isGoneTipView) {
                    plotAreaTip.setVisibility(View.VISIBLE);
                }
                if (!isGoneTipView2) {
                    plotAreaTip2.setVisibility(View.VISIBLE);
                }
                iv_input_coord_group.setVisibility(View.VISIBLE);
                plotAreaIvLayer.setVisibility(View.VISIBLE);
                // Closing adjust mode returns any selected point to its normal style and clears
                // the selection state, so the next entry starts with nothing selected.
                if (selectIndex != -1 && (POINTIN == POINT_IN_POINTLIST || POINTIN == POINT_IN_POLYGONS)) {
                    if (POINTIN == POINT_IN_POINTLIST) {
                        Point pt;
                        if (m_points.size() > 0 && selectIndex == m_points.size() - 1) {
                            pt = new Point(PubDef.getPosOnMapFrom84(m_proj, selectMapPos), lastPointStyle);
                        } else {
                            pt = new Point(PubDef.getPosOnMapFrom84(m_proj, selectMapPos), pointStyle);
                        }
                        m_vdsPoint.remove(selectPoint);
                        m_points.remove(selectIndex);
                        m_vdsPoint.add(pt);
                        m_points.add(selectIndex, pt);
                    } else {
                        List<Point> pts = polygons.get(polygonKey).getPoints();
                        Point pt;
                        if (pts.size() > 0 && selectIndex == pts.size() - 1) {
                            pt = new Point(PubDef.getPosOnMapFrom84(m_proj, selectMapPos), lastPointStyle);
                        } else {
                            pt = new Point(PubDef.getPosOnMapFrom84(m_proj, selectMapPos), pointStyle);
                        }
                        m_vdsPoint.remove(selectPoint);
                        m_vdsPoint.add(pt);
                        pts.remove(selectIndex);
                        pts.add(selectIndex, pt);
                    }
                    selectIndex = -1;
                    selectMapPos = null;
                    selectPoint = null;
                    POINTIN = DEFAULT;
                }

                // The point layer goes back to default click handling once adjust mode ends.
                m_layerPoint.setVectorElementEventListener(new VectorElementEventListener() {
                    @Override
                    public boolean onVectorElementClicked(VectorElementClickInfo vectorElementClickInfo) {
                        return super.onVectorElementClicked(vectorElementClickInfo);
                    }
                });
                mNewPolygonOverlay.setListener(new TapDetector.TapListener() {
                    @Override
                    public void onTap(MapPos mapPos) {
                        clickMap(mapPos);
                    }
                });
            }
        });
        //上移
        iv_move_top.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The point moves once on press. When the pointer moves more than 500 ms after the
                // press, it moves again on each move event, so holding a finger still does not
                // repeat.
                long downTime = event.getDownTime();
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // Direction codes used by the move buttons are 1 up, 2 down, 3 left and 4
                        // right.
                        movePoint(1);
                        long currentTime = event.getEventTime();
                        if (!iv_move_top.isSelected()) {
                            iv_move_top.setSelected(true);
                        }
                        break;
                    case MotionEvent.ACTION_MOVE:
                        if (event.getEventTime() - downTime > 500) {
                            movePoint(1);
                        }
                        return true;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        // Up or cancel clears the pressed look, so the button never stays
                        // highlighted.
                        iv_move_top.setSelected(false);
                        break;
                }
                return true;
            }
        });
        iv_move_bottom.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                long downTime = event.getDownTime();
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        movePoint(2);
                        long currentTime = event.getEventTime();
                        if (!iv_move_bottom.isSelected()) {
                            iv_move_bottom.setSelected(true);
                        }
                        break;
                    case MotionEvent.ACTION_MOVE:
                        if (event.getEventTime() - downTime > 500) {
                            movePoint(2);
                        }
                        return true;
                    case MotionEvent.ACTION_UP:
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
                long downTime = event.getDownTime();
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        movePoint(3);
                        long currentTime = event.getEventTime();
                        if (!iv_move_left.isSelected()) {
                            iv_move_left.setSelected(true);
                        }
                        break;
                    case MotionEvent.ACTION_MOVE:
                        if (event.getEventTime() - downTime > 500) {
                            movePoint(3);
                        }
                        return true;
                    case MotionEvent.ACTION_UP:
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
                long downTime = event.getDownTime();
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        movePoint(4);
                        long currentTime = event.getEventTime();
                        if (!iv_move_right.isSelected()) {
                            iv_move_right.setSelected(true);
                        }
                        break;
                    case MotionEvent.ACTION_MOVE:
                        if (event.getEventTime() - downTime > 500) {
                            movePoint(4);
                        }
                        return true;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        iv_move_right.setSelected(false);
                        break;
                }
                return true;
            }
        });
        //保存多边形
        plotAreaIvMultipolygon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (iv_adjust.isSelected()) {
                    ToastUtil.showMsgInCenterShort(mContext, "请先退出调整模式");
                    return;
                }
                // Saving as a separate polygon is allowed only while mType is 2.
                if (mType != 2) return;

                // The empty-drawing check applies only when no polygon is saved yet.
                if (polygons == null || polygons.size() == 0) {
                    if (CollectionUtil.isEmpty(m_pointList)) {
                        ToastUtil.showMsgInCenterShort(mContext, "请先勾绘地块");
                        return;
                    }
                }

                if (checkIsPolygon()) {
                    //保存多边形
                    savePolygon();
                }
            }
        });
        //定位到作业区
        map_iv_locate_work_area.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                boolean isSuccess;
                // The work area is located through the new or old detail screen, matching the
                // task's detail mode.
                if (taskInfo.isUseNewDetail()) {
                    isSuccess = mUiMgr.getConfigTaskNewDetailMgr().locateToMyWorkArea();
                } else {
                    isSuccess = mUiMgr.getConfigTaskDetailMgr().locateToMyWorkArea();
                }
                if (!isSuccess) {
                    ToastUtil.showMsgInCenterLong(mContext, "抱歉，未获取到您的作业区！");
                }
            }
        });

        //自动打点
        map_iv_auto_add_point.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // This toggles auto point adding. Stopping removes the pending task; starting
                // clears the drawing and posts a task only if none is pending, so two tasks never
                // run together.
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
                        mRunnable = new AutoAddPointTask();
                        mHandler.post(mRunnable);
                    }
                }
            }
        });
    }

    /**
     * These are sentinels for POINTIN and are only compared for equality.
     */
    private static int POINT_IN_POINTLIST = 112;
    private static int POINT_IN_POLYGONS = 111;
    private static int DEFAULT = 113;

    public LocalVectorDataSource m_vdsPoint = null;
    public VectorLayer m_layerPoint = null;
    /**
     * WGS84 positions of the current drawing. Index i here and in m_points always refers to the
     * same vertex.
     */
    private ArrayList<MapPos> m_pointList = null;
    /**
     * Map points shown for m_pointList, in the same order; swapping a style replaces the element
     * at the same index.
     */
    private ArrayList<Point> m_points = null;
    private PointStyle pointStyle;
    private Point selectPoint;
    private PointStyle selectPointStyle;
    private MapPos selectMapPos;
    /**
     * A value of -1 means no point is selected.
     */
    private int selectIndex = -1;
    /**
     * Key in polygons of the polygon holding the selected point; used only while POINTIN is
     * POINT_IN_POLYGONS.
     */
    private String polygonKey;
    private Map<String, PlotPolygon> polygons;
    /**
     * Tells whether the selected point belongs to the current drawing, to a saved polygon, or to
     * neither.
     */
    private int POINTIN = DEFAULT;
    /**
     * Holds the stored WKT under f_shape and f_shape1, read when adjust mode loads a saved shape.
     */
    Map<String, String> tuBanKeyValue = new HashMap<>();

    /**
     * Read after each coordinate is added during coordinate input, and reported in a delayed
     * warning.
     */
    private boolean isCover;
    private boolean isIllegal;
    private boolean isGoneTipView;
    private boolean isGoneTipView2;

}
