package com.garralin.cloudquery_leader.configtask.ui;

import android.annotation.SuppressLint;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import com.garralin.cloudquery_leader.MainActivity;
import com.garralin.cloudquery_leader.app.GWMultiPolygon;
import com.garralin.cloudquery_leader.app.PubDef;
import com.garralin.cloudquery_leader.util.DensityUtil;
import com.garralin.cloudquery_leader.util.GeoCheckUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.mobile.core.MapPos;
import com.garralin.mobile.core.ScreenPos;
import com.garralin.mobile.datasources.LocalSpatialIndexType;
import com.garralin.mobile.datasources.LocalVectorDataSource;
import com.garralin.mobile.layers.VectorElementEventListener;
import com.garralin.mobile.layers.VectorLayer;
import com.garralin.mobile.projections.Projection;
import com.garralin.mobile.styles.PolygonStyle;
import com.garralin.mobile.ui.ClickType;
import com.garralin.mobile.ui.MapClickInfo;
import com.garralin.mobile.ui.MapEventListener;
import com.garralin.mobile.ui.VectorElementClickInfo;
import com.garralin.mobile.vectorelements.Line;
import com.garralin.mobile.vectorelements.Point;
import com.garralin.mobile.vectorelements.Polygon;
import com.garralin.mobile.vectorelements.Text;

import map.tools.TapDetector;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

// Manages composite plot areas: map touch and click editing of the plot polygons and points.
public class ConfigZjdCompPlotAreaMgr extends ConfigZjdPlotAreaMgr
{
    /**
     * Map single clicks, terrain-layer clicks and touch taps are all routed through this detector,
     * which passes each one to clickMap(pos, false).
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
    ArrayList<Line> m_lines = null;
    private ArrayList<Text> m_texts_dist = null;
    private ArrayList<Text> m_tps_point = null;
    ArrayList<Text> m_texts_angle = null;
    private ArrayList<Point> m_points = null;

    private Polygon m_polygon = null;
    private MapPos centerPos = null;

    int mShapeType = 0;

    private Point selectPoint;
    private int selectPosIndex = -1;
    private MapPos selectMapPos;
    Map<String, GWMultiPolygon> polygons;
    String polygonKey;
    private Polygon selectPolygon;
    private PolygonStyle polygonStyle;
    /**
     * POINTIN takes one of these two values to say which list the selected vertex index refers to:
     * a stored polygon under polygonKey, or m_pointList.
     */
    static int POINT_IN_POLYGONS = 111;
    static int POINT_IN_POINTLIST = 112;
    
    int POINTIN = ConfigZjdCompPlotAreaMgr.DEFAULT;
    private boolean canPanMap = false;
    private boolean canPanPoint = false;
    private boolean canPanWhole = false;

    /**
     * The touch listener edits only while step is 2. At any other step every touch goes to the
     * map.
     */
    private int step = 1;
    private int count;
    private boolean isMoved;
    private ScreenPos mDownScreenPos;
    private Projection m_proj;


    private class PolygonDeleteClickListener extends VectorElementEventListener
    {
        @Override
        public boolean onVectorElementClicked(VectorElementClickInfo clickInfo)
        {
            // Deleting by a click on a polygon only works while POINTIN is DEFAULT, so a click
            // made while a vertex is selected never removes a polygon.
            if(POINTIN != DEFAULT) {
                return false;
            }

            // The element metadata holds the same key under which the polygon is stored in
            // polygons. An unknown key finds nothing and the click is not consumed.
            String elevid = clickInfo.getVectorElement().getMetaDataElement("key_polygon_delete_id").getString();

            if(null != polygons) {
                GWMultiPolygon delpolygon = polygons.get(elevid);
                if (null != delpolygon) {
                    delGwMultiPolygon(delpolygon);
                    return true;
                }
            }

            return false;
        }

    }

    @SuppressLint("ClickableViewAccessibility")
    private void initLayer(){
        m_vdsPoint = new LocalVectorDataSource(m_proj, LocalSpatialIndexType.LOCAL_SPATIAL_INDEX_TYPE_KDTREE);
        m_vdsLine = new LocalVectorDataSource(m_proj, LocalSpatialIndexType.LOCAL_SPATIAL_INDEX_TYPE_KDTREE);
        m_vdsPolygon = new LocalVectorDataSource(m_proj, LocalSpatialIndexType.LOCAL_SPATIAL_INDEX_TYPE_KDTREE);
        m_vdsCenter = new LocalVectorDataSource(m_proj, LocalSpatialIndexType.LOCAL_SPATIAL_INDEX_TYPE_KDTREE);

        m_layerPoint = new VectorLayer(m_vdsPoint);
        m_layerLine = new VectorLayer(m_vdsLine);
        m_layerPolygon = new VectorLayer(m_vdsPolygon);
        m_layerCenter = new VectorLayer(m_vdsCenter);

        ((MainActivity)mContext).getMapView().getLayers().add(m_layerLine);
        ((MainActivity)mContext).getMapView().getLayers().add(m_layerPolygon);
        ((MainActivity)mContext).getMapView().getLayers().add(m_layerPoint);
        ((MainActivity)mContext).getMapView().getLayers().add(m_layerCenter);

        m_layerPolygon.setVectorElementEventListener(new PolygonDeleteClickListener());

        m_pointList = new ArrayList<>();
        m_points = new ArrayList<>();
        m_lines = new ArrayList<>();
        m_texts_dist = new ArrayList<>();
        m_tps_point = new ArrayList<>();
        m_texts_angle = new ArrayList<>();

        mNewPolygonOverlay = new TapDetector();
        mNewPolygonOverlay.setClickEnabled(true);
        mNewPolygonOverlay.setListener(new TapDetector.TapListener() {
            @Override
            public void onTap(MapPos pos) {
                clickMap(pos, false);
            }
        });

        ((MainActivity)mContext).getMapView().setMapEventListener(new MapEventListener() {
            @Override
            public void onMapClicked(MapClickInfo mapClickInfo) {
                // Single clicks go to the tap detector first. The default handler runs only when
                // the detector does not consume the click.
                if (mNewPolygonOverlay != null && mapClickInfo.getClickType() == ClickType.CLICK_TYPE_SINGLE) {
                    MapPos pos = PubDef.getPos84FromPosOnMap(m_proj, mapClickInfo.getClickPos());
                    if(mNewPolygonOverlay.onTap(pos))
                    {
                        return;
                    }
                }
                super.onMapClicked(mapClickInfo);
            }

            @Override
            public void onMapMoved() {
                super.onMapMoved();
            }
        });

        ((MainActivity) mContext).getTerrainLayer2().setVectorElementEventListener(new VectorElementEventListener() {
            @Override
            public boolean onVectorElementClicked(VectorElementClickInfo clickInfo) {
                Log.i("haha", "onVectorElementClicked: " + clickInfo.getClickPos().toString());
                // Terrain-layer clicks are forwarded only when getMapType() returns 3. Otherwise
                // they are left unhandled.
                if(((MainActivity) mContext).getMapType() == 3){
                    if (mNewPolygonOverlay != null && clickInfo.getClickType() == ClickType.CLICK_TYPE_SINGLE) {
                        MapPos pos = PubDef.getPos84FromPosOnMap(m_proj, clickInfo.getClickPos());
                        MapPos mapPos = new MapPos(pos.getX(), pos.getY());
                        if (mNewPolygonOverlay.onTap(mapPos)) {
                            return true;
                        }
                    }
                }
                return false;
            }
        });

        ((MainActivity)mContext).getMapView().setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent e) {
                // Returning false hands the touch to the map view, so the map pans normally
                // outside step 2, during adjustment with no pan mode, or when canPanMap is set.
                if (step != 2 ||
                        (isAdusting() && !canPanPoint && !canPanWhole) ||
                        canPanMap)
                    return false;
                ScreenPos screenPos;
                MapPos pos;
                long time = e.getDownTime();
                switch (e.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        if (isAdusting()) {
                            screenPos = new ScreenPos(e.getX(), e.getY());
                            if (canPanPoint) {
                                if (null == selectMapPos) {
                                    return false;
                                }
                                ScreenPos selPos = ((MainActivity) mContext).getMapView()
                                        .mapToScreen(PubDef.getPosOnMapFrom84(m_proj, selectMapPos));
                                Log.i("haha", "onTouch: " + screenPos.toString());
                                Log.i("haha", "onTouch sel: " + selPos.toString());
                                // A vertex drag starts only if the press is within 15dp of the
                                // selected vertex on both axes. A press outside that box pans the
                                // map instead.
                                if (Math.abs(screenPos.getX() - selPos.getX()) > DensityUtil.dip2px(mContext, 15) ||
                                        Math.abs(screenPos.getY() - selPos.getY()) > DensityUtil.dip2px(mContext, 15)) {
                                    return false;
                                }
                            } else if (canPanWhole) {
                                pos = ((MainActivity) mContext).getMapView().screenToMap(screenPos);
                                // A whole-polygon drag starts only when the press lands inside the
                                // selected polygon. Clearing mDownScreenPos makes the following
                                // MOVE events do nothing.
                                if (null != selectPolygon && !selectPolygon.pointInsidePolygon(pos)) {
                                    mDownScreenPos = null;
                                    return false;
                                }
                                mDownScreenPos = screenPos;
                            }
                        }
                        break;
                    case MotionEvent.ACTION_MOVE:
                        if (isAdusting()) {
                            if (canPanPoint) {

                                screenPos = new ScreenPos(e.getX(), e.getY());
                                pos = ((MainActivity) mContext).getMapView().screenToMap(screenPos);
                                updatePos(selectPosIndex, PubDef.getPos84FromPosOnMap(m_proj, pos));

                                if (POINTIN == POINT_IN_POINTLIST) {
                                    mShapeType = 0;
                                    // After the move, the selection is read back from the list at
                                    // the same index, so selectMapPos and selectPoint follow what
                                    // updatePos left there.
                                    selectMapPos = m_pointList.get(selectPosIndex);
                                    selectPoint = m_points.get(selectPosIndex);
                                } else if (POINTIN == POINT_IN_POLYGONS) {
                                    GWMultiPolygon gw = polygons.get(polygonKey);
                                    gw.setShapeType(0);
                                    selectMapPos = gw.getPosList().get(selectPosIndex);
                                    selectPoint = gw.getPoints().get(selectPosIndex);
                                }
                            } else if (canPanWhole && null != mDownScreenPos) {
                                // The offset is measured from the previous MOVE, not from the
                                // first press, because mDownScreenPos is reset after each step.
                                // For example, a press at x=100 followed by moves to 110 and 115
                                // applies 10 and then 5.
                                float diffx = e.getX() - mDownScreenPos.getX();
                                float diffy = e.getY() - mDownScreenPos.getY();

                                if (null != selectPolygon) {

                                    List<MapPos> selPosList = null;
                                    if (selectPolygon.equals(m_polygon)) {
                                        selPosList = m_pointList;
                                    } else {
                                        GWMultiPolygon gwMultiPolygon = polygons.get(polygonKey);
                                        selPosList = gwMultiPolygon.getPosList();
                                    }

                                    // The overlap checks run only when stored polygons exist. With
                                    // none, the drag is applied without any check.
                                    if (null != polygons && polygons.size() > 0) {
                                        List<MapPos> posList = selPosList;
                                        // Check the moved copy first so the real positions stay untouched on conflict
                                        final List<MapPos> posListDraged = new ArrayList<MapPos>();
                                        posListDraged.addAll(posList);
                                        movePoses(posListDraged, diffx, diffy);

                                        // Dragging the current polygon checks it against every
                                        // stored polygon. Dragging a stored polygon checks it
                                        // against the current one and against all other stored
                                        // polygons except itself.
                                        if (selectPolygon.equals(m_polygon)) {

                                            for (String key : polygons.keySet()) {
                                                GWMultiPolygon gp = polygons.get(key);

                                                final boolean bfind = GeoCheckUtil.isLegal(gp,posListDraged);
                                                if(!bfind){
                                                    ToastUtil.showMsg(mContext, "要相交了");
                                                    // Returning on the first conflict leaves every
                                                    // position unmoved and mDownScreenPos unchanged, so
                                                    // the next MOVE measures its offset from the last
                                                    // accepted point.
                                                    return false;
                                                }
                                            }
                                        } else {
                                            boolean bInPoly = GeoCheckUtil.isLegal(posListDraged, m_pointList);
                                            if(!bInPoly){
                                                ToastUtil.showMsg(mContext, "要相交了");
                                                return false;
                                            }

                                            for (String key : polygons.keySet()) {
                                                if(key.equals(polygonKey))
                                                    continue;
                                                GWMultiPolygon gp = polygons.get(key);
                                                final boolean res = GeoCheckUtil.isLegal(gp,posListDraged);

                                                if(!res){
                                                    ToastUtil.showMsg(mContext, "要相交了");
                                                    return false;
                                                }
                                            }
                                        }
                                    }

                                    // The moved copy passed every check, so the same offset is now
                                    // applied to the real list and redrawn.
                                    movePoses(selPosList, diffx, diffy);
                                    if (selectPolygon.equals(m_polygon)) {
                                        updateCurrentAllPos();
                                    } else {
                                        GWMultiPolygon gwMultiPolygon = polygons.get(polygonKey);
                                        updateAllPos(gwMultiPolygon);
                                    }
                                } else {
                                    // With no polygon selected, the whole drawing moves together:
                                    // every stored polygon and the current point list get the same
                                    // offset.
                                    if (null != polygons && polygons.size() > 0) {
                                        for (String key : polygons.keySet()) {
                                            GWMultiPolygon gp = polygons.get(key);
                                            final List<MapPos> selectPosList = gp.getPosList();

                                            movePoses(selectPosList, diffx, diffy);

                                            updateAllPos(gp);
                                        }
                                    }
                                    if (null != m_pointList && m_pointList.size() > 0) {
                                        movePoses(m_pointList, diffx, diffy);
                                        updateCurrentAllPos();
                                    }
                                }
                                mDownScreenPos = new ScreenPos(e.getX(), e.getY());
                            }
                        } else if (mShapeType == 0) {
                            long eventTime = e.getEventTime();
                            // This is a long press: MOVE events act only more than 500 ms after
                            // the press. The first one adds a point through the tap detector, and
                            // later ones move that last point with the finger.
                            if (eventTime - time > 500) {
                                ScreenPos screenPos2 = new ScreenPos(e.getX(), e.getY());

                                MapPos pos2 = ((MainActivity) mContext).getMapView().screenToMap(screenPos2);
                                if(!isMoved){
                                    if (mNewPolygonOverlay != null) {
                                        mNewPolygonOverlay.onTap(PubDef.getPos84FromPosOnMap(m_proj, pos2));
                                    }
                                }else{
                                    updatePos(m_pointList.size()-1, PubDef.getPos84FromPosOnMap(m_proj, pos2));
                                }

                                isMoved = true;
                                count++;
                            }

                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        screenPos = new ScreenPos(e.getX(), e.getY());
                        pos = ((MainActivity) mContext).getMapView().screenToMap(screenPos);

                        // A release without a long-press drag counts as a tap. If it falls within
                        // 15dp of a polygon's delete marker, that polygon is deleted; otherwise
                        // the tap goes to the detector.
                        if (!isMoved) {
                            boolean inPoly = false;
                            if (polygons != null && polygons.size() > 0) {
                                for (String key : polygons.keySet()) {
                                    GWMultiPolygon gp = polygons.get(key);
                                    final MapPos pos84FromPosOnMap = gp.getDelelteMarker().getGeometry().getCenterPos();
                                    ScreenPos selPos = ((MainActivity) mContext).getMapView().mapToScreen(pos84FromPosOnMap);
                                    if (Math.abs(screenPos.getX() - selPos.getX()) <= DensityUtil.dip2px(mContext, 15) &&
                                            Math.abs(screenPos.getY() - selPos.getY()) <= DensityUtil.dip2px(mContext, 15)) {
                                        inPoly = true;
                                        delGwMultiPolygon(gp);
                                        return true;
                                    }
                                }
                            }

                            if (!inPoly) {
                                if (mNewPolygonOverlay != null) {
                                    mNewPolygonOverlay.onTap(PubDef.getPos84FromPosOnMap(m_proj, pos));
                                }
                            }
                        } else {
                            // After a long-press drag, the release sets the final position of the
                            // last point.
                            if (mShapeType == 0) {
                                updatePos(m_pointList.size() - 1, PubDef.getPos84FromPosOnMap(m_proj, pos));
                            }
                        }
                        // A whole-polygon drag lasts for one gesture only. The selected polygon
                        // gets its saved style back and the mode is switched off.
                        if (canPanWhole) {
                            if (null != selectPolygon) {
                                selectPolygon.setStyle(polygonStyle);
                            }
                            canPanWhole = false;
                        }
                        // Gesture state is cleared on every release, so the next press starts with
                        // no drag, no vertex pan and no reference position.
                        isMoved = false;
                        canPanPoint = false;
                        mDownScreenPos = null;
                        count = 0;
                        break;
                }
                // Consuming the event keeps the map from panning while a point or polygon is being
                // edited.
                return true;
            }
        });

    }



}
