package com.garralin.cloudquery_leader.configtask.ui;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import com.garralin.cloudquery_gansu.R;
import com.garralin.cloudquery_leader.BaseLayout;
import com.garralin.cloudquery_leader.MainActivity;
import com.garralin.cloudquery_leader.app.GWMultiPolygon;
import com.garralin.cloudquery_leader.app.PubDef;
import com.garralin.cloudquery_leader.app.Spatialcalculate;
import com.garralin.cloudquery_leader.cloud.NewCloudMgr;
import com.garralin.cloudquery_leader.util.CalculateUtil;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.DensityUtil;
import com.garralin.cloudquery_leader.util.GCJ02Util;
import com.garralin.cloudquery_leader.util.GeoCheckUtil;
import com.garralin.cloudquery_leader.util.ThreadUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.cloudquery_leader.view.BiggerView;
import com.garralin.cloudquery_leader.view.CoordinateInputFragment;
import com.garralin.cloudquery_leader.view.LengthAngleDialog;
import com.garralin.mobile.core.MapPos;
import com.garralin.mobile.core.ScreenPos;
import com.garralin.mobile.projections.EPSG4326;
import com.garralin.mobile.projections.Projection;
import com.garralin.mobile.vectorelements.Line;
import com.garralin.mobile.vectorelements.Point;

import garralin.tdtlibrary.util.GeoPoint;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import app.location2.LocationOverlay;

public class ConfigGzlqPlotScreenShotMgr extends BaseLayout {
    private View closeAdjustView;
    private View mouldView;//形状
    private View mouldConvexView;//凸
    private View mouldSpillView;//溢
    private View mouldRectangleView;//矩
    private View mouldCornerView;//角
    private View mouldSquareView;//方
    private LinearLayout plotAreaOperate;//下面的操作
    private ImageView plotAreaIvRevoke;//撤销按钮
    private ImageView plotAreaIvMultipolygon;//多边形按钮
    private ImageView plotAreaIvOk;//提交按钮
    ImageView plotAreaIvClear;//清除所有按钮
    private Button plotAreaFinishBtn;
    private View plotAreaTip2;
    private TextView plotAreaTipTv2;
    private ImageView plotAreaTipCloseIv2;
    private TextView plotAreaTipStep2Line2Tv;
    private View plotAreaTipStep2Tv;//第二步的view
    private ImageView iv_switch_point;
    private LocationOverlay myLocationOverlay;
    private View rotateView;//旋转
    private View rotateClockwiseView;//顺时针
    private View rotateAntiClockwiseView;//逆时针
    private ImageView map_iv_locate_work_area;//定位
    private Button plot_area_next_step;
    private Button plot_area_back_step;
    private Button plot_area_skip;//跳过
    private ViewGroup mPlotAreaLayout;
    private ImageView drawMouldIv;
    private ImageView drawSelfIv;
    private ImageView deleteShapeIv;
    private ImageView plotAreaIvLayer;
    private BiggerView plotAreaBiggerIv;
    private CardView plotAreaTip;
    private TextView plotAreaTipTv;//第一步的view
    private ImageView plotToolIv;
    private ImageView plotAreaTipCloseIv;
    private ImageView plotAreaBack;
    private ImageView new_plot_point_center_iv;
    private ImageView iv_map_pan;//地图平移按钮
    private ImageView iv_input_coord_group;//批量输入
    private View ToolView;//勾绘工具
    private ImageView iv_adjust_point;
    private ImageView iv_adjust_len;
    private ImageView iv_adjust_angle;
    private ImageView iv_adjust_whole;
    private ImageView iv_rotate_whole;
    private ImageView iv_multipolygon;
    private ImageView iv_redraw;
    private ImageView iv_length_angle;
    private ImageView iv_two_length;
    private ImageView iv_turn_direction;
    private View moveView;//移动
    private View moveUpView, moveDownView, moveLeftView, moveRightView;

    private Projection m_proj;
    private boolean isAngleClockWise = true; // 默认顺时针

    String polygonKey;
    Map<String, GWMultiPolygon> polygons;
    ArrayList<MapPos> m_pointList = null; // 绘制的点坐标
    private ArrayList<Line> m_lines = null; // 记录当前绘制的每段直线
    private MapPos selectMapPos; // 被选中的坐标点
    private int selectPosIndex = -1; // 选中的点的索引
    private Point selectPoint;

    static int POINT_IN_POLYGONS = 111; // 绘制多边形在已有多边形内

    int POINTIN = DEFAULT;

    private boolean canPanMap = false;

    private boolean isCover;

    private boolean isIllegal;

    private void initUI() {
        mPlotAreaLayout = (ViewGroup) mInflater.inflate(R.layout.zjd_comp_plot_area_layout, null);
        plotAreaBack = (ImageView) mPlotAreaLayout.findViewById(R.id.plot_area_back);
        plotAreaBiggerIv = (BiggerView) mPlotAreaLayout.findViewById(R.id.plot_area_bigger_iv);
        plotAreaTip = (CardView) mPlotAreaLayout.findViewById(R.id.plot_area_tip);
        plotAreaTipTv = (TextView) mPlotAreaLayout.findViewById(R.id.plot_area_tip_tv);
        plotAreaTipCloseIv = (ImageView) mPlotAreaLayout.findViewById(R.id.plot_area_tip_close_iv);
        plotAreaTipStep2Tv = mPlotAreaLayout.findViewById(R.id.plot_area_tip_step2_tv);
        plotAreaTipStep2Line2Tv = (TextView) mPlotAreaLayout.findViewById(R.id.plot_area_tip_step2_line2_tv);
        // The second line of the step-two tip starts hidden.
        plotAreaTipStep2Line2Tv.setVisibility(View.GONE);
        iv_switch_point = (ImageView) mPlotAreaLayout.findViewById(R.id.new_plot_switch_point_iv);
        plotAreaIvLayer = (ImageView) mPlotAreaLayout.findViewById(R.id.plot_area_iv_layer);
        new_plot_point_center_iv = (ImageView) mPlotAreaLayout.findViewById(R.id.new_plot_point_center_iv);
        plotAreaOperate = (LinearLayout) mPlotAreaLayout.findViewById(R.id.plot_area_operate);
        plotAreaIvMultipolygon = (ImageView) mPlotAreaLayout.findViewById(R.id.plot_area_iv_multipolygon);
        plotAreaIvRevoke = (ImageView) mPlotAreaLayout.findViewById(R.id.plot_area_iv_revoke);
        plotAreaIvOk = (ImageView) mPlotAreaLayout.findViewById(R.id.plot_area_iv_ok);
        plotAreaIvClear = (ImageView) mPlotAreaLayout.findViewById(R.id.plot_area_iv_clear);
        plotAreaFinishBtn = (Button) mPlotAreaLayout.findViewById(R.id.plot_area_finish);
        drawMouldIv = (ImageView) mPlotAreaLayout.findViewById(R.id.iv_draw_mould);
        drawSelfIv = (ImageView) mPlotAreaLayout.findViewById(R.id.iv_draw_self);
        deleteShapeIv = (ImageView) mPlotAreaLayout.findViewById(R.id.iv_delete);
        plotAreaTip2 = (View) mPlotAreaLayout.findViewById(R.id.plot_area_tip2);
        plotAreaTipTv2 = (TextView) mPlotAreaLayout.findViewById(R.id.plot_area_tip_tv2);
        plotAreaTipCloseIv2 = (ImageView) mPlotAreaLayout.findViewById(R.id.plot_area_tip_iv2);
        iv_input_coord_group = (ImageView) mPlotAreaLayout.findViewById(R.id.iv_input_coord_group);
        map_iv_locate_work_area = (ImageView) mPlotAreaLayout.findViewById(R.id.map_iv_locate_work_area);
        map_iv_locate_work_area.setVisibility(View.VISIBLE);
        plot_area_back_step = (Button) mPlotAreaLayout.findViewById(R.id.plot_area_back_step);
        plot_area_next_step = (Button) mPlotAreaLayout.findViewById(R.id.plot_area_next_step);
        plot_area_skip = (Button) mPlotAreaLayout.findViewById(R.id.plot_area_skip);
        plotToolIv = (ImageView) mPlotAreaLayout.findViewById(R.id.plot_area_iv_tool);
        iv_map_pan = (ImageView) mPlotAreaLayout.findViewById(R.id.iv_map_pan);
        // The pan button's selected state mirrors canPanMap, which starts false.
        iv_map_pan.setSelected(canPanMap);

        ToolView = mPlotAreaLayout.findViewById(R.id.plot_tool);
        closeAdjustView = ToolView.findViewById(R.id.iv_close);
        iv_adjust_point = (ImageView) ToolView.findViewById(R.id.iv_pan_point);
        iv_adjust_len = (ImageView) ToolView.findViewById(R.id.iv_adjust_len);
        iv_adjust_angle = (ImageView) ToolView.findViewById(R.id.iv_adjust_angle);
        iv_adjust_whole = (ImageView) ToolView.findViewById(R.id.iv_pan_whole);
        iv_rotate_whole = (ImageView) ToolView.findViewById(R.id.iv_rotate_whole);
        iv_multipolygon = (ImageView) ToolView.findViewById(R.id.iv_multipolygon);
        iv_redraw = (ImageView) ToolView.findViewById(R.id.iv_plot_redraw);
        iv_length_angle = (ImageView) ToolView.findViewById(R.id.iv_length_angle);
        iv_two_length = (ImageView) ToolView.findViewById(R.id.iv_two_length);
        iv_turn_direction = (ImageView) ToolView.findViewById(R.id.iv_turn_direction);


        moveView = mPlotAreaLayout.findViewById(R.id.plot_move);
        moveUpView = mPlotAreaLayout.findViewById(R.id.iv_move_top);
        moveDownView = mPlotAreaLayout.findViewById(R.id.iv_move_bottom);
        moveLeftView = mPlotAreaLayout.findViewById(R.id.iv_move_left);
        moveRightView = mPlotAreaLayout.findViewById(R.id.iv_move_right);

        rotateView = mPlotAreaLayout.findViewById(R.id.plot_rotate);
        rotateClockwiseView = mPlotAreaLayout.findViewById(R.id.rotate_clockwise);
        rotateAntiClockwiseView = mPlotAreaLayout.findViewById(R.id.rotate_anti_clockwise);

        mouldView = mPlotAreaLayout.findViewById(R.id.plot_mould);
        mouldRectangleView = mouldView.findViewById(R.id.mould_rectangle);
        mouldSquareView = mouldView.findViewById(R.id.mould_square);
        mouldConvexView = mouldView.findViewById(R.id.mould_convex);
        mouldSpillView = mouldView.findViewById(R.id.mould_spill);
        mouldCornerView = mouldView.findViewById(R.id.mould_L);

        // Click wiring runs last because it needs every view looked up above.
        initClick();
    }

    private void inputCoor() {
        FragmentActivity activity = ((FragmentActivity) mContext);
        FragmentManager fragmentManager = activity.getSupportFragmentManager();
        CoordinateInputFragment coordFragment = new CoordinateInputFragment();
        coordFragment.setContext(mContext);
        coordFragment.show(fragmentManager, "");
        coordFragment.setListener(new CoordinateInputFragment.DrawClickListener() {
            @Override
            public void onDrawClicked(String coordText) {
                // A single ASCII or full-width semicolon separates polygons, so more than one
                // piece means several polygons are entered at once.
                String[] changeCoords = coordText.split(";|；");
                if (changeCoords.length > 1) {
                    polygonLoop:
                    for (int i = 0; i < changeCoords.length; i++) {
                        List<MapPos> changeCoord = new ArrayList<>();
                        boolean ok = formatCoor(changeCoords[i], changeCoord);
                        if (!ok) {
                            // A bad polygon text returns before dismiss, so the input dialog stays
                            // open, no warning toast is posted, and polygons saved earlier in this
                            // loop stay saved.
                            return;
                        }
                        for (int j = 0; j < changeCoord.size(); j++) {
                            clickMap(changeCoord.get(j), false, false);
                            // An overlap or an illegal point stops every remaining polygon, not
                            // just this one; the flags are reported by the delayed toast below.
                            if (isCover || isIllegal) break polygonLoop;
                        }
                        if (m_pointList.size() > 0) {
                            //移到目标处
                            zoomToBound(m_pointList);
                        }
                        if (!checkIsPolygon()) {
                            // An unclosed polygon that is not the last one aborts the batch and
                            // leaves the dialog open; an unclosed last one stays on the map as the
                            // shape being drawn.
                            if (i != changeCoords.length - 1) {
                                return;
                            }
                        } else {
                            savePolygon();
                        }
                    }
                } else {
                    List<MapPos> changeCoord = new ArrayList<>();
                    boolean ok = formatCoor(coordText, changeCoord);
                    if (!ok) {
                        return;
                    }
                    for (int j = 0; j < changeCoord.size(); j++) {
                        clickMap(changeCoord.get(j), false, false);
                        // A single polygon stops only on an illegal point; an overlap is still
                        // reported after the dialog closes.
                        if (isIllegal) break;
                    }
                    if (m_pointList.size() > 0) {
                        //移到目标处
                        zoomToBound(m_pointList);
                    }
                }
                coordFragment.dismiss();

                // The warnings are posted 500 ms later on the main looper, after the dialog has
                // been dismissed.
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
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

    private void inputToAdjustLastPos() {
        // With fewer than two points this does nothing.
        if (m_pointList.size() == 2) {
            adjustLineLength(m_lines.get(0), false);
        } else if (m_pointList.size() > 2) {
            LengthAngleDialog dialog = new LengthAngleDialog(mContext);

            // The last three points are a fixed vertex (n-3), the corner (n-2) and the point being
            // adjusted (n-1); the length is measured from the corner to the last point and the
            // angle is taken at the corner.
            MapPos lastPoint = m_pointList.get(m_pointList.size() - 2);
            MapPos lastCentralPoint = m_pointList.get(m_pointList.size() - 3);
            MapPos lastPick = m_pointList.get(m_pointList.size() - 1);
            double length = Spatialcalculate.toMetersComplete(PubDef.MapPos84ToGeoPoint(lastPoint), PubDef.MapPos84ToGeoPoint(lastPick));
            double angle = Spatialcalculate.getAngleInDegree(new EPSG4326(), lastPoint, lastCentralPoint, lastPick, isAngleClockWise);
            dialog.setLengthAngle(length, angle);
            dialog.setListener(new LengthAngleDialog.LengthAngleListener() {
                @Override
                public void onConfirmed(float len, float ang) {
                    // The points are read again at confirm time, so edits made while the dialog is
                    // open are used.
                    MapPos point = m_pointList.get(m_pointList.size() - 2);
                    MapPos lastCentralPoint = m_pointList.get(m_pointList.size() - 3);
                    // The dialog always works in clockwise degrees; for counter-clockwise drawing
                    // 90 becomes 270.
                    double newAngle = isAngleClockWise ? ang : (360 - ang); // 顺时针还是逆时针
                    MapPos newPos = CalculateUtil.twoPosAndAngleInDeg(lastCentralPoint, point, newAngle, len, new EPSG4326());
                    if (null != newPos) {
                        // The last point is removed before the recomputed one is added, so the
                        // point count stays the same; a null result leaves the shape unchanged.
                        revoke();
                        clickMap(newPos, false, len, -1, ang, false);
                    }
                }
            });
            dialog.show();
            dialog.setDialogWidth(0.95);
        }
    }

    private boolean isAdusting() {
        // Any one of the five adjust tools being selected counts as adjusting.
        if (iv_adjust_point.isSelected() ||
                iv_adjust_len.isSelected() ||
                iv_adjust_angle.isSelected() ||
                iv_adjust_whole.isSelected() ||
                iv_rotate_whole.isSelected()) {
            return true;
        }
        return false;
    }

    private boolean isClickedOnExistedPos(float x, float y, List<MapPos> pointList) {
        if (CollectionUtil.isEmpty(pointList)) {
            return false;
        }
        for (MapPos pos : pointList) {
            ScreenPos current = ((MainActivity) mContext).getMapView().mapToScreen(PubDef.getPosOnMapFrom84(m_proj, pos));
            // The hit area is a square box of 10 dp either side of each point, not a circle;
            // points are stored in WGS84 and projected to the screen on every check.
            if (Math.abs(x - current.getX()) <= DensityUtil.dip2px(mContext, 10) && Math.abs(y - current.getY()) <= DensityUtil.dip2px(mContext, 10)) {
                return true;
            }
        }
        return false;
    }

    private boolean isNewPosLegal(MapPos pos, GWMultiPolygon targetWrapper, List<MapPos> polygonPoints) {
        // With no target polygon there is nothing to test against, so any position counts as
        // legal.
        if (pos == null || targetWrapper == null || targetWrapper.getPolygon() == null) {
            return true;
        }
        if (targetWrapper.getPolygon().pointInsidePolygon(PubDef.getPosOnMapFrom84(m_proj, pos))) {
            return false;
        }
        // An empty point list skips the shape check; only the inside test applies.
        if (polygonPoints != null && polygonPoints.size() > 0) {
            // The candidate shape is built in a copy with the new point appended, so the drawn
            // list is never changed by the check.
            List<MapPos> newPolygonPoints = new ArrayList<>();
            newPolygonPoints.addAll(polygonPoints);
            newPolygonPoints.add(pos);
            boolean isLegal = GeoCheckUtil.isLegal(targetWrapper, newPolygonPoints);
            if (!isLegal) {
                return false;
            }
        }
        return true;
    }

    private boolean isUpdatePosLegal(int colsePos, MapPos pos, GWMultiPolygon targetWrapper, List<MapPos> polygonPoints) {
        if (pos == null || targetWrapper == null || targetWrapper.getPolygon() == null) {
            return true;
        }
        if (targetWrapper.getPolygon().pointInsidePolygon(PubDef.getPosOnMapFrom84(m_proj, pos))) {
            return false;
        }
        if (polygonPoints != null && polygonPoints.size() > 0) {
            List<MapPos> newPolygonPoints = new ArrayList<>();
            // The point at colsePos is swapped for pos; if colsePos is outside the list, the copy
            // matches the current shape.
            for (int i = 0; i < polygonPoints.size(); i++) {
                if (i == colsePos) {
                    newPolygonPoints.add(pos);
                } else {
                    newPolygonPoints.add(polygonPoints.get(i));
                }
            }
            boolean isLegal = GeoCheckUtil.isLegal(targetWrapper, newPolygonPoints);
            if (!isLegal) {
                return false;
            }
        }
        return true;
    }

    private void locate() {
        if (myLocationOverlay == null) {
            myLocationOverlay = mApp.getMyLocationOverlay();
        }
        GeoPoint geoPoint = myLocationOverlay.getCurrentPoint();
        // A latitude or longitude of zero in E6 units is treated as no fix.
        if (null == geoPoint || 0 == geoPoint.getLatitudeE6() || 0 == geoPoint.getLongitudeE6()) {//当前经纬度未取到
            // Account centre values of zero or below count as unset, and the map is not moved.
            if (mApp.getMyAccount() == null || mApp.getMyAccount().dCenterLon <= 0 || mApp.getMyAccount().dCenterLat <= 0) {
                return;
            }
            // The account centre is in degrees and GeoPoint takes micro-degrees, so 39.9 becomes
            // 39900000.
            geoPoint = new GeoPoint((int) (mApp.getMyAccount().dCenterLat * 1E6), (int) (mApp.getMyAccount().dCenterLon * 1E6));
            // Both branches convert to GCJ-02 when the app runs in that datum, so the point
            // matches the map's coordinates.
            if (mApp.is_gcj02) {
                geoPoint = GCJ02Util.gps84ToGcj02Geo(geoPoint);
            }
        } else {
            if (mApp.is_gcj02) {
                geoPoint = GCJ02Util.gps84ToGcj02Geo(geoPoint);
            }
            // A fix older than 60 s still centres the map, but the user is asked to relocate.
            if (System.currentTimeMillis() - myLocationOverlay.getLastFixTime() > 60 * 1000) {
                ToastUtil.showMsg(mContext, "未获取到最新位置，请在开阔处重新定位！");
            }
        }
        ((MainActivity) mContext).getMapView().setFocusPos(PubDef.getPosOnMapFromGeoPoint(m_proj, geoPoint), 0.5f);
    }

    // type: 1上 2下 3右 4左
    private void movePoint(int type) {
        if (selectPosIndex == -1 || selectMapPos == null || selectPoint == null) {
            // The toast is posted to the UI thread so this method can be called from any thread.
            ThreadUtil.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ToastUtil.showMsgInCenterLong(mContext, "选中勾绘点进行调整");
                }
            });
            return;
        }
        double lng = selectMapPos.getX();
        double lat = selectMapPos.getY();
        double z = selectMapPos.getZ();
        // Any type other than 1 to 4 leaves the coordinates unchanged, but the unchanged point is
        // still written back.
        switch (type) {
            case 1:
                lat = selectMapPos.getY() + NewCloudMgr.getMoveLat(0.1);
                break;
            case 2:
                lat = selectMapPos.getY() - NewCloudMgr.getMoveLat(0.1);
                break;
            case 3:
                // The longitude step takes the current longitude as input, unlike the latitude
                // step.
                lng = selectMapPos.getX() + NewCloudMgr.getMoveLng(selectMapPos.getX(), 0.1);
                break;
            case 4:
                lng = selectMapPos.getX() - NewCloudMgr.getMoveLng(selectMapPos.getX(), 0.1);
                break;
        }
        MapPos newSelect = new MapPos(lng, lat, z);
        updatePos(selectPosIndex, newSelect);
        // The stored selection follows the moved point, so repeated nudges build on each other.
        selectMapPos = newSelect;
        // A point moved while drawing inside existing polygons resets that polygon's shape type to
        // 0.
        if (POINTIN == POINT_IN_POLYGONS) {
            polygons.get(polygonKey).setShapeType(0);
        }
    }

    /**
     * Points are shifted by dx and dy screen pixels through a round trip to screen space and back,
     * so the same drag moves them further on the ground when zoomed out; the list is changed in
     * place.
     */
    private void movePoses(List<MapPos> pointList, float dx, float dy) {
        for (int i = 0; i < pointList.size(); i++) {
            MapPos pos = pointList.get(i);
            ScreenPos current = ((MainActivity) mContext).getMapView().mapToScreen(PubDef.getPosOnMapFrom84(m_proj, pos));
            ScreenPos newPos = new ScreenPos(current.getX() + dx, current.getY() + dy);
            pointList.set(i, PubDef.getPos84FromPosOnMap(m_proj, ((MainActivity) mContext).getMapView().screenToMap(newPos)));
        }
    }

}
