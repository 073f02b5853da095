package com.garralin.cloudquery_leader.configtask.ui;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import com.garralin.cloudquery_leader.BaseLayout;
import com.garralin.cloudquery_leader.MainActivity;
import com.garralin.cloudquery_leader.app.GWMultiPolygon;
import com.garralin.cloudquery_leader.app.PubDef;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.DensityUtil;
import com.garralin.cloudquery_leader.util.GeoCheckUtil;
import com.garralin.cloudquery_leader.util.ThreadUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.cloudquery_leader.view.BiggerView;
import com.garralin.cloudquery_leader.view.CapMapView;
import com.garralin.mobile.core.MapPos;
import com.garralin.mobile.core.ScreenPos;
import com.garralin.mobile.datasources.LocalSpatialIndexType;
import com.garralin.mobile.datasources.LocalVectorDataSource;
import com.garralin.mobile.layers.VectorElementEventListener;
import com.garralin.mobile.layers.VectorLayer;
import com.garralin.mobile.projections.Projection;
import com.garralin.mobile.styles.PointStyle;
import com.garralin.mobile.styles.PolygonStyle;
import com.garralin.mobile.ui.ClickType;
import com.garralin.mobile.ui.MapClickInfo;
import com.garralin.mobile.ui.MapEventListener;
import com.garralin.mobile.ui.VectorElementClickInfo;
import com.garralin.mobile.vectorelements.Line;
import com.garralin.mobile.vectorelements.Point;
import com.garralin.mobile.vectorelements.Polygon;
import com.garralin.mobile.vectorelements.Text;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import map.tools.TapDetector;

/**
 * Map overlay for drawing and editing a plot polygon on the MainActivity map. Touch editing works
 * only while step is 2, and a magnified capture of the map follows the finger during drags.
 */
public class ConfigGzlqPlotScreenShotMgr extends BaseLayout{
    private TapDetector mNewPolygonOverlay = null;
    public LocalVectorDataSource m_vdsPoint = null;
    public LocalVectorDataSource m_vdsLine = null;
    private LocalVectorDataSource m_vdsPolygon = null;  //用于闭合区域（查点和判断点在闭合区域）的
    private LocalVectorDataSource m_vdsCenter = null;   //用于闭合区域中心点（显示删除标记图层）

    public VectorLayer m_layerPoint = null;  //用于表示线或者区域的某个当前选择的点的图层
    public VectorLayer m_layerLine = null;   //用于显示线和区域的外形线的图层
    public VectorLayer m_layerPolygon = null;
    public VectorLayer m_layerCenter = null;  //用于显示闭合区域的删除按钮中心图层

    ArrayList<MapPos> m_pointList = null;
    private ArrayList<Line> m_lines = null;
    private ArrayList<Text> m_texts_dist = null;
    private ArrayList<Text> m_tps_point = null;
    ArrayList<Text> m_texts_angle = null;
    private ArrayList<Point> m_points = null;    //所有的数据点
    private Polygon m_polygon = null;
    private MapPos centerPos = null;

    int mShapeType = 0;
    private PointStyle selectPointStyle;
    private PointStyle smallSelPointStyle;
    private PointStyle lastPointStyle;
    private PolygonStyle polygonStyle;
    private int selectPosIndex = -1;
    private MapPos selectMapPos;
    private Point selectPoint;

    /**
     * DEFAULT means no vertex is selected. POINT_IN_POINTLIST means the selected vertex belongs to
     * m_pointList; POINT_IN_POLYGONS means it belongs to polygons.get(polygonKey).
     */
    int POINTIN = DEFAULT;
    static int POINT_IN_POLYGONS = 111;
    static int POINT_IN_POINTLIST = 112;
    private boolean canPanMap = false;
    private boolean canPanPoint = false;
    private boolean canPanWhole = false;
    private Polygon selectPolygon;
    String polygonKey;
    Map<String, GWMultiPolygon> polygons;
    private int step = 1;
    private int count = 0;
    private boolean isMoved = false;
    private ScreenPos mDownScreenPos = null;
    private BiggerView plotAreaBiggerIv;
    private Projection m_proj;

    /**
     * Deletes a stored polygon when its marker is clicked, but only while no vertex is selected.
     * Returning false in other cases lets the click go on to the map's default handling.
     */
    private class PolygonDeleteClickListener extends VectorElementEventListener {
        @Override
        public boolean onVectorElementClicked(VectorElementClickInfo clickInfo) {
            if (POINTIN != DEFAULT) {
                return false;
            }

            // The marker's metadata holds the key of its polygon in polygons. An unknown key
            // deletes nothing.
            String markerKey = clickInfo.getVectorElement().getMetaDataElement("key_polygon_delete_id").getString();
            if (polygons != null) {
                GWMultiPolygon polygon = polygons.get(markerKey);
                if (polygon != null) {
                    delGwMultiPolygon(polygon);
                    return true;
                }
            }

            return false;
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    private void initLayer() {
        LocalSpatialIndexType indexType = LocalSpatialIndexType.LOCAL_SPATIAL_INDEX_TYPE_KDTREE;
        m_vdsPoint = new LocalVectorDataSource(m_proj, indexType);
        m_vdsLine = new LocalVectorDataSource(m_proj, indexType);
        m_vdsPolygon = new LocalVectorDataSource(m_proj, indexType);
        m_vdsCenter = new LocalVectorDataSource(m_proj, indexType);
        //创建数据图层
        m_layerPoint = new VectorLayer(m_vdsPoint);
        m_layerLine = new VectorLayer(m_vdsLine);
        m_layerPolygon = new VectorLayer(m_vdsPolygon);
        m_layerCenter = new VectorLayer(m_vdsCenter);
        ((MainActivity)mContext).getMapView().getLayers().add(m_layerLine);
        ((MainActivity)mContext).getMapView().getLayers().add(m_layerPolygon);
        ((MainActivity)mContext).getMapView().getLayers().add(m_layerPoint);
        ((MainActivity)mContext).getMapView().getLayers().add(m_layerCenter);

        // Only the polygon layer gets this listener, so clicks on elements of the other layers
        // never reach it.
        m_layerPolygon.setVectorElementEventListener(new PolygonDeleteClickListener());
        //存点的序列
        m_pointList = new ArrayList<MapPos>();
        m_points = new ArrayList<Point>();
        m_lines = new ArrayList<Line>();
        m_texts_dist = new ArrayList<Text>();
        m_tps_point = new ArrayList<Text>();
        m_texts_angle = new ArrayList<Text>();

        mNewPolygonOverlay = new TapDetector();// 点击
        mNewPolygonOverlay.setClickEnabled(true);
        mNewPolygonOverlay.setListener(new TapDetector.TapListener() {
            @Override
            public void onTap(MapPos pos) {
                // In single-tap mode a tap adds a point only in step 2. Otherwise the tap goes to
                // clickMap.
                if (mNewPolygonOverlay.getSingleTap()) {
                    if (step == 2) {
                        addTwoLengthPos(pos, -1);
                    }
                } else {
                    clickMap(pos, false, true);
                }
            }
        });
        ((MainActivity)mContext).getMapView().setOnCaptureCallback(new CapMapView.OnCaptureCallback() {
            @Override
            public void onCaptured(Bitmap bitmap) {
                // The capture may be delivered off the UI thread, and Android views may only be
                // touched on the UI thread, so the bitmap is posted there.
                ThreadUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        plotAreaBiggerIv.setBitmap(bitmap);
                    }
                });
            }
        });

        ((MainActivity)mContext).getMapView().setMapEventListener(new MapEventListener() {
            @Override
            public void onMapClicked(MapClickInfo mapClickInfo) {
                Log.i("layerTest", "onMapClicked: ");
                // With no tap detector, every click gets default handling.
                if (mNewPolygonOverlay == null) {
                    super.onMapClicked(mapClickInfo);
                    return;
                }

                // Consume click here
                if (mapClickInfo.getClickType() == ClickType.CLICK_TYPE_SINGLE) {
                    // The detector works with positions converted by getPos84FromPosOnMap, not raw
                    // map positions. When it returns true the click is consumed.
                    if (mNewPolygonOverlay.onTap(PubDef.getPos84FromPosOnMap(m_proj, mapClickInfo.getClickPos()))) {
                        return;
                    }
                }

                // Pass other clicks for default processing
                super.onMapClicked(mapClickInfo);
            }

            @Override
            public void onMapMoved() {
                super.onMapMoved();
            }
        });

        ((MainActivity)mContext).getMapView().setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                Log.i("layerTest", "onTouch: " + event.getAction()  + ", isAdjust: " + isAdusting() + ", canPanPoint: "
                        + canPanPoint + ", canPanWhole: " + canPanWhole + ", canPanMap: " + canPanMap);

                // Returning false leaves the gesture to the map so it pans normally. This happens
                // outside step 2, while adjusting with neither point nor whole panning enabled, or
                // whenever canPanMap is set.
                if (step != 2 || ((isAdusting() && !canPanPoint && !canPanWhole) || canPanMap)) {
                    return false;
                }

                ScreenPos point = new ScreenPos(event.getX(), event.getY());
                MapPos pos = PubDef.getPos84FromPosOnMap(m_proj, ((MainActivity)mContext).getMapView().screenToMap(point));

                // In single-tap mode, a touch on an existing point is left to the map.
                if (mNewPolygonOverlay.getSingleTap()) {
                    if (m_layerPoint.hitTest(pos))
                        return false;
                }

                // Compared with the event time in ACTION_MOVE, this detects a long press of more
                // than 500 ms.
                long mDownTime = event.getDownTime();
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        if (isAdusting()) {
                            ScreenPos pointDown = new ScreenPos(event.getX(), event.getY());
                            if (canPanPoint) {
                                // Point panning with no selected vertex declines the gesture.
                                if (selectMapPos == null) {
                                    return false;
                                }

                                ((MainActivity)mContext).getMapView().setCapturePosition((int) (event.getX()), (int)(event.getY()));
                                ((MainActivity)mContext).getMapView().setNeedCapture(true);
                                ((MainActivity)mContext).getMapView().requestRender();
                                plotAreaBiggerIv.setVisibility(View.VISIBLE);
                                point = ((MainActivity)mContext).getMapView().mapToScreen(PubDef.getPosOnMapFrom84(m_proj, selectMapPos));
                                Log.i("haha", "onTouch: " + pointDown.toString());
                                Log.i("haha", "onTouch sel: " + point.toString());
                                // The press must fall within 15 dp of the selected vertex on both
                                // axes, or the map pans instead. For example, a press 30 px right
                                // of the vertex counts only if 15 dp is at least 30 px on that
                                // screen.
                                if (Math.abs(pointDown.getX() - point.getX()) > DensityUtil.dip2px(mContext, 15)
                                        || Math.abs(pointDown.getY() - point.getY()) > DensityUtil.dip2px(mContext, 15)) {
                                    return false;
                                }
                            }
                            else if (canPanWhole) {
                                // For whole panning, the press must land inside the selected
                                // polygon. mDownScreenPos is the anchor for move deltas, and null
                                // stops the move branch. With no selected polygon the anchor is
                                // always set, so everything moves together.
                                MapPos mapPos = ((MainActivity)mContext).getMapView().screenToMap(pointDown);
                                if(selectPolygon != null && !selectPolygon.pointInsidePolygon(mapPos)) {
                                    mDownScreenPos = null;
                                    return false;
                                }
                                else {
                                    mDownScreenPos = pointDown;
                                }
                            }
                        }
                        break;
                    case MotionEvent.ACTION_MOVE:
                        if (isAdusting()) {
                            if (canPanPoint) {
                                point = new ScreenPos(event.getX(), event.getY());
                                MapPos pos1 = ((MainActivity)mContext).getMapView().screenToMap(point);
                                // The previously selected vertex gets the small style before its
                                // position changes.
                                if(CollectionUtil.isNotEmpty(m_points) && selectPosIndex!= -1 && m_points.size() > selectPosIndex) {
                                    Point oldPoint = m_points.get(selectPosIndex);
                                    oldPoint.setStyle(smallSelPointStyle);
                                }
                                updatePos(selectPosIndex, PubDef.getPos84FromPosOnMap(m_proj, pos1));
                                //当前的图形要重绘
                                ((MainActivity)mContext).getMapView().setCapturePosition((int)event.getX(), (int)event.getY());
                                ((MainActivity)mContext).getMapView().setNeedCapture(true);
                                ((MainActivity)mContext).getMapView().requestRender();
                                plotAreaBiggerIv.setVisibility(View.VISIBLE);
                                // The selection is read again by index after the update, so the
                                // vertex and point stay paired with the moved entry.
                                if (POINTIN == POINT_IN_POINTLIST) {
                                    mShapeType = 0;
                                    selectMapPos = m_pointList.get(selectPosIndex);
                                    selectPoint = m_points.get(selectPosIndex);
                                } else if (POINTIN == POINT_IN_POLYGONS) {
                                    GWMultiPolygon multiPolygon = polygons.get(polygonKey);
                                    multiPolygon.setShapeType(0);
                                    selectMapPos = multiPolygon.getPosList().get(selectPosIndex);
                                    selectPoint = multiPolygon.getPoints().get(selectPosIndex);
                                }
                                isMoved = true;
                            } else if (canPanWhole && mDownScreenPos != null) {
                                // 获取屏幕点击后的距离间隔
                                float offsetX = event.getX() - mDownScreenPos.getX();
                                float offsetY = event.getY() - mDownScreenPos.getY();
                                if(selectPolygon != null) {
                                    List<MapPos> currentMapPosList;
                                    if(selectPolygon.equals(m_polygon)) {
                                        currentMapPosList = m_pointList;
                                    } else {
                                        GWMultiPolygon multiPolygon = polygons.get(polygonKey);
                                        currentMapPosList = multiPolygon.getPosList();
                                    }
                                    if(polygons != null && polygons.size() > 0) {
                                        // The move is first tried on a copy and checked for
                                        // intersection. The real list moves only if every check
                                        // passes. A failed check returns without resetting the
                                        // anchor, so the next delta is measured from the last
                                        // accepted position.
                                        List<MapPos> activePosList = new ArrayList<>();
                                        activePosList.addAll(currentMapPosList);
                                        //区域移动时判断当前多边形和其他多边形是否相交
                                        movePoses(activePosList, offsetX, offsetY);
                                        // The shape being drawn is checked against every stored
                                        // polygon. A stored polygon is checked against the shape
                                        // being drawn and against every other stored polygon
                                        // except its own key.
                                        if(selectPolygon.equals(m_polygon)) {
                                            Set<String> keys = polygons.keySet();
                                            Iterator<String> iterator = keys.iterator();
                                            String key;
                                            while (iterator.hasNext()) {
                                                key = iterator.next();
                                                GWMultiPolygon multiPolygon2 = polygons.get(key);
                                                boolean checkRet = GeoCheckUtil.isLegal(multiPolygon2, activePosList);
                                                if(!checkRet) {
                                                    ToastUtil.showMsg(mContext, "要相交了");
                                                    return false;
                                                }
                                            }
                                        } else {
                                            boolean checkRet = GeoCheckUtil.isLegal(activePosList, m_pointList);
                                            if(!checkRet) {
                                                ToastUtil.showMsg(mContext, "要相交了");
                                                return false;
                                            }
                                            //判断和其他面是否相交
                                            Set<String> keys = polygons.keySet();
                                            Iterator<String> iterator = keys.iterator();
                                            String key;
                                            while (iterator.hasNext()) {
                                                key = iterator.next();
                                                if(!key.equals(polygonKey)) {
                                                    GWMultiPolygon multiPolygon2 = polygons.get(key);
                                                    checkRet = GeoCheckUtil.isLegal(multiPolygon2, activePosList);
                                                    if(!checkRet) {
                                                        ToastUtil.showMsg(mContext, "要相交了");
                                                        return false;
                                                    }
                                                }
                                            }
                                        }
                                    }
                                    // With no stored polygons, the checks are skipped and the move
                                    // is applied directly.
                                    movePoses(currentMapPosList, offsetX, offsetY);
                                    if(!selectPolygon.equals(m_polygon)) {
                                        GWMultiPolygon multiPolygon = polygons.get(polygonKey);
                                        updateAllPos(multiPolygon);
                                    } else {
                                        updateCurrentAllPos();
                                    }
                                } else {
                                    // With no selected polygon, all stored polygons and the shape
                                    // being drawn are shifted by the same offset, with no
                                    // intersection check.
                                    if(polygons != null && polygons.size() > 0) {
                                        Set<String> keys = polygons.keySet();
                                        Iterator<String> iterator = keys.iterator();
                                        String key;
                                        GWMultiPolygon multiPolygon;
                                        while (iterator.hasNext()) {
                                            key = iterator.next();
                                            multiPolygon = polygons.get(key);
                                            movePoses(multiPolygon.getPosList(), offsetX, offsetY);
                                            updateAllPos(multiPolygon);
                                        }
                                    }
                                    if(m_pointList != null && m_pointList.size() > 0) {
                                        movePoses(m_pointList, offsetX, offsetY);
                                        updateCurrentAllPos();
                                    }
                                }
                                // The anchor moves to this event so that the next delta is
                                // incremental.
                                mDownScreenPos = new ScreenPos(event.getX(), event.getY());
                            }
                        } else if (mShapeType == 0 && (event.getEventTime() - mDownTime) > 500) {
                            ScreenPos screenPos1 = new ScreenPos(event.getX(), event.getY());
                            MapPos pos1 = ((MainActivity)mContext).getMapView().screenToMap(screenPos1);
                            if (!isMoved) {
                                clickMap(pos1,  false, false);
                            } else {
                                Point lastPoint = m_points.get(m_pointList.size() - 1);
                                lastPoint.setStyle(smallSelPointStyle);
                                updatePos(m_pointList.size() - 1, PubDef.getPos84FromPosOnMap(m_proj, pos1));
                            }

                            isMoved = true;
                            count++;
                            ((MainActivity)mContext).getMapView().setCapturePosition((int)event.getX(), (int)event.getY());
                            ((MainActivity)mContext).getMapView().setNeedCapture(true);
                            ((MainActivity)mContext).getMapView().requestRender();
                            plotAreaBiggerIv.setVisibility(View.VISIBLE);
                        }
                        break;
                    // Capture and magnifier are switched off on every release, whichever branch
                    // ran.
                    case MotionEvent.ACTION_UP:
                        ((MainActivity)mContext).getMapView().setNeedCapture(false);
                        plotAreaBiggerIv.setVisibility(View.GONE);
                        //线或是wholepolygon分开点击事件处理，线是在moved的时候进行处理
                        ScreenPos endPoint = new ScreenPos(event.getX(), event.getY());
                        MapPos mapPos = ((MainActivity)mContext).getMapView().screenToMap(endPoint);
                        // A release without movement is a tap. A delete marker within 15 dp of the
                        // release point, compared in screen pixels, takes priority. Only the first
                        // matching polygon is deleted.
                        if (!isMoved) {

                            if(polygons != null && polygons.size() > 0) {
                                Set<String> keys = polygons.keySet();
                                Iterator<String> iterator = keys.iterator();
                                String key;
                                GWMultiPolygon multiPolygon;
                                while (iterator.hasNext()) {
                                    key = iterator.next();
                                    multiPolygon = polygons.get(key);
                                    MapPos center = multiPolygon.getDelelteMarker().getGeometry().getCenterPos();
                                    ScreenPos currentPoint = ((MainActivity) mContext).getMapView().mapToScreen(center);
                                    if (Math.abs(endPoint.getX() - currentPoint.getX()) > DensityUtil.dip2px(mContext, 15)
                                            || Math.abs(endPoint.getY() - currentPoint.getY()) > DensityUtil.dip2px(mContext, 15)) {
                                        continue;
                                    }
                                    delGwMultiPolygon(multiPolygon);
                                    return true;
                                }
                            }

                            // A tap that hit no marker goes to the tap detector, as a map click
                            // would.
                            if (mNewPolygonOverlay != null) {
                                mNewPolygonOverlay.onTap(PubDef.getPos84FromPosOnMap(m_proj, mapPos));
                            }
                        } else if (mShapeType == 0) {

                            // Finishing a vertex drag restores the selected style at the final
                            // position. Otherwise the point placed by long press gets the
                            // last-point style through the three-argument updatePos.
                            if (isAdusting() && canPanPoint && selectPosIndex != -1 && m_points.size() > selectPosIndex) {
                                Point currentPoint = m_points.get(selectPosIndex);
                                currentPoint.setStyle(selectPointStyle);
                                updatePos(selectPosIndex, PubDef.getPos84FromPosOnMap(m_proj, mapPos));
                            } else {
                                Point lastPoint = m_points.get(m_pointList.size() - 1);
                                lastPoint.setStyle(lastPointStyle);
                                updatePos(m_pointList.size() - 1, PubDef.getPos84FromPosOnMap(m_proj, mapPos), true);
                            }
                        }
                        // Whole panning lasts for one gesture. The polygon style is restored and
                        // the flag cleared, so another move must enable it again.
                        if (canPanWhole) {
                            if(selectPolygon != null) {
                                selectPolygon.setStyle(polygonStyle);
                            }
                            canPanWhole = false;
                        }
                        // Per-gesture state is reset so the next press starts as a fresh tap or
                        // drag.
                        isMoved = false;
                        canPanPoint = false;
                        mDownScreenPos = null;
                        count = 0;
                        break;
                }
                // Every gesture that reaches here is consumed, so the map does not pan at the same
                // time.
                return true;
            }
        });
    }
}
