package com.garralin.cloudquery_leader.configtask.ui;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.Toast;
import com.garralin.cloudquery_leader.MainActivity;
import com.garralin.cloudquery_leader.MediaPicViewActivity;
import com.garralin.cloudquery_leader.app.PubDef;
import com.garralin.cloudquery_leader.configtask.db.ConfigTaskDataManager;
import com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskTuban;
import com.garralin.cloudquery_leader.gallery.bean.Media;
import com.garralin.cloudquery_leader.util.GCJ02Util;
import com.garralin.cloudquery_leader.util.StringUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.mobile.core.MapPos;
import com.garralin.mobile.projections.Projection;

import garralin.tdtlibrary.util.GeoPoint;
import garralin.tdtlibrary.util.Spatialcalculate;

import java.util.ArrayList;
import java.util.List;

import app.location2.LocationOverlay;

import app.dialog.MeasurePopup;

/**
 * Plot-area manager that resizes edges of rectangular, corner and spill-shaped outlines by typed
 * lengths, and focuses the map when entering mode 1. Vertices are read by index from a point list,
 * so each shape's resize method expects at least as many points as its highest index.
 */
public class ConfigZjdCompPlotAreaMgr extends ConfigZjdPlotAreaMgr {
    private ImageView iv_adjust_len,iv_adjust_whole,iv_rotate_whole,new_plot_point_center_iv,iv_adjust_angle,iv_map_pan,iv_adjust_point;
    private boolean canPanMap = false;
    private LinearLayout plotAreaOperate;
    private View ToolView;
    private MeasurePopup infoPop;
    ConfigTaskDataManager dataManager;
    private ViewGroup mPlotAreaLayout;
    private LocationOverlay myLocationOverlay;
    private boolean hasZs;
    private int who;

    ArrayList<MapPos> m_pointList = null;

    private int step = 1;
    private ConfigTaskTuban configTaskTuban;
    private int mType = 2;
    private Projection m_proj;



    /**
     * Only type 1 changes the UI. It hides the edit tools, clears their selection and shows the
     * centre marker. Other types only record mType.
     */
    private void setData(int type){
        mType = type;
        if(type ==1){
            plotAreaOperate.setVisibility(View.GONE);
            ToolView.setVisibility(View.GONE);
            iv_adjust_point.setSelected(false);
            iv_adjust_len.setSelected(false);
            iv_adjust_angle.setSelected(false);
            iv_adjust_whole.setSelected(false);
            iv_rotate_whole.setSelected(false);
            iv_map_pan.setSelected(canPanMap);
            new_plot_point_center_iv.setVisibility(View.VISIBLE);


            // The overlay is fetched lazily from the app on first use.
            if (myLocationOverlay == null) {
                myLocationOverlay = mApp.getMyLocationOverlay();
            }
            GeoPoint loc = myLocationOverlay.getCurrentPoint();
            // A zero latitude or longitude counts as no fix. A fix older than 60000 ms (60 s) only
            // warns, and that position is still used.
            if ((loc != null) && (loc.getLatitudeE6() != 0) && (loc.getLongitudeE6() != 0)) {
                if (System.currentTimeMillis()
                        - myLocationOverlay.getLastFixTime() > 60000) {
                    ToastUtil.showMsg(mContext, "未获取到最新位置，请在开阔处重新定位！");
                }
                // The map works in GCJ-02 when is_gcj02 is set, so the WGS-84 fix is converted
                // before focusing.
                if (mApp.is_gcj02)
                    loc = GCJ02Util.gps84ToGcj02Geo(loc);
            } else {
                if (mApp.getMyAccount() != null) {
                    // Fallback to the account's centre, accepted only when both values are
                    // positive. Otherwise the method returns without moving the map.
                    if ((mApp.getMyAccount().dCenterLon > 0) && (mApp.getMyAccount().dCenterLat > 0)) {
                        if (mApp.is_gcj02)
                            loc = GCJ02Util.gps84ToGcj02Geo(loc);
                        // Degrees are scaled to E6 integers. Example: 116.4 becomes 116400000.
                        loc = new GeoPoint((int) (mApp.getMyAccount().dCenterLat*1E6), (int) (mApp.getMyAccount().dCenterLon*1E6));
                    } else
                        return;
                } else
                    return;
            }

            ((MainActivity) mContext).getMapView().setFocusPos(
                    PubDef.getPosOnMapFromGeoPoint(m_proj, loc), 0.5f);

        }
    }

    /**
     * Spill-shape resize on an outline indexed 0 to 7. Each branch fixes one vertex, scales the
     * chosen edge to dist, and then translates the dependent vertices by the moved vertex's shift
     * so their edges keep direction and length. Point 1 changes nothing.
     */
    final void setSpillLine(java.util.List<MapPos> pointBlob, float dist, int point){
        double xx = dist;
        if(point == 0){
            double len01 = Spatialcalculate.toMetersMapPos(pointBlob.get(0), pointBlob.get(1));
            double ss = xx / len01;
            double x01 = pointBlob.get(1).getX() - pointBlob.get(0).getX();
            double y01 = pointBlob.get(1).getY() - pointBlob.get(0).getY();
            MapPos mPos01 = new MapPos(x01 * ss + pointBlob.get(0).getX(), y01 * ss + pointBlob.get(0).getY());
            double x12 = pointBlob.get(2).getX() - pointBlob.get(1).getX();
            double y12 = pointBlob.get(2).getY() - pointBlob.get(1).getY();
            MapPos mPos12 = new MapPos(mPos01.getX() + x12, mPos01.getY() + y12);
            updatePos(1, mPos01);
            updatePos(2, mPos12);
        }else if(point == 1){

        }else if(point == 2){
            double len23 =  Spatialcalculate.toMetersMapPos(pointBlob.get(2), pointBlob.get(3));
            double ss = xx /len23;
            double x32 = pointBlob.get(2).getX() - pointBlob.get(3).getX();
            double y32 = pointBlob.get(2).getY() - pointBlob.get(3).getY();
            MapPos mPos32 = new MapPos(x32 * ss + pointBlob.get(0).getX(), y32 * ss + pointBlob.get(0).getY());

            double x12 = pointBlob.get(2).getX() - pointBlob.get(1).getX();
            double y12 = pointBlob.get(2).getY() - pointBlob.get(1).getY();
            MapPos mPos12 = new MapPos(mPos32.getX() + x12, mPos32.getY() + y12);

            // For point 2, the result is rejected without moving anything when the new 0-to-moved
            // distance is not longer than edge 4-5.
            double len45 = Spatialcalculate.toMetersMapPos(pointBlob.get(4), pointBlob.get(5));
            double len30 = Spatialcalculate.toMetersMapPos(mPos32, pointBlob.get(0));
            if(len30<=len45){
                ToastUtil.showMsg(mContext, "外边长不能小于内边长");
                return;
            }
            updatePos(1, mPos32);
            updatePos(2, mPos12);

        } else if(point == 3){
            double len34 = Spatialcalculate.toMetersMapPos(pointBlob.get(4), pointBlob.get(3));
            double ss = xx / len34;
            double x43 = pointBlob.get(3).getX() - pointBlob.get(4).getX();
            double y43 = pointBlob.get(3).getY() - pointBlob.get(4).getY();
            MapPos mPos43 = new MapPos(x43 * ss + pointBlob.get(4).getX(), y43 * ss + pointBlob.get(4).getY());

            double x32 = pointBlob.get(2).getX() - pointBlob.get(3).getX();
            double y32 = pointBlob.get(2).getY() - pointBlob.get(3).getY();
            MapPos mPos32 = new MapPos(mPos43.getX() + x32, mPos43.getY() + y32);
            updatePos(2, mPos32);
            updatePos(3, mPos43);

        }else if(point == 4){
            double len54 = Spatialcalculate.toMetersMapPos(pointBlob.get(5), pointBlob.get(4));
            double ss = xx / len54;
            double x54 = pointBlob.get(5).getX() - pointBlob.get(4).getX();
            double y54 = pointBlob.get(5).getY() - pointBlob.get(4).getY();
            MapPos mPos54 = new MapPos(x54 * ss + pointBlob.get(4).getX(), y54 * ss + pointBlob.get(4).getY());

            // edge 5-6 keeps its direction and length
            double x56 = pointBlob.get(6).getX() - pointBlob.get(5).getX();
            double y56 = pointBlob.get(6).getY() - pointBlob.get(5).getY();
            MapPos mPos56 = new MapPos(mPos54.getX() + x56, mPos54.getY() + y56);

            // points 1 and 2 follow the shift of point 5
            double dx5 = mPos54.getX() - pointBlob.get(5).getX();
            double dy5 = mPos54.getY() - pointBlob.get(5).getY();
            MapPos mPos1 = new MapPos(pointBlob.get(1).getX() + dx5, pointBlob.get(1).getY() + dy5);
            MapPos mPos2 = new MapPos(pointBlob.get(2).getX() + dx5, pointBlob.get(2).getY() + dy5);

            updatePos(1, mPos1);
            updatePos(2, mPos2);
            updatePos(5, mPos54);
            updatePos(6, mPos56);
        }else if(point ==5){
            // Anchor is 6. Points 2, 3 and 4 keep their old offsets from point 5, so they shift
            // exactly as 5 does.
            double len56 = Spatialcalculate.toMetersMapPos(pointBlob.get(6), pointBlob.get(5));
            double ss = xx / len56;
            double x56 = pointBlob.get(5).getX() - pointBlob.get(6).getX();
            double y56 = pointBlob.get(5).getY() - pointBlob.get(6).getY();
            MapPos mPos56 = new MapPos(x56 * ss + pointBlob.get(6).getX(), y56 * ss + pointBlob.get(6).getY());

            double x45 = pointBlob.get(4).getX() - pointBlob.get(5).getX();
            double y45 = pointBlob.get(4).getY() - pointBlob.get(5).getY();
            MapPos mPos45 = new MapPos(mPos56.getX() + x45, mPos56.getY() + y45);
            double x37 = pointBlob.get(3).getX() - pointBlob.get(5).getX();
            double y37 = pointBlob.get(3).getY() - pointBlob.get(5).getY();
            MapPos mPos37 = new MapPos(mPos56.getX() + x37, mPos56.getY() + y37);
            double x27 = pointBlob.get(2).getX() - pointBlob.get(5).getX();
            double y27 = pointBlob.get(2).getY() - pointBlob.get(5).getY();
            MapPos mPos27 = new MapPos(mPos56.getX() + x27, mPos56.getY() + y27);
            updatePos(2, mPos27);
            updatePos(3, mPos37);
            updatePos(4, mPos45);
            updatePos(5, mPos56);
        }else if(point == 6){
            // Anchor is 7. The new 5 keeps its offset from the new 6, so 5, 1 and 2 all take the
            // same shift as 6.
            double len67 = Spatialcalculate.toMetersMapPos(pointBlob.get(7), pointBlob.get(6));
            double ss = xx / len67;
            double x67 = pointBlob.get(6).getX() - pointBlob.get(7).getX();
            double y67 = pointBlob.get(6).getY() - pointBlob.get(7).getY();
            MapPos mPos67 = new MapPos(x67 * ss + pointBlob.get(7).getX(), y67 * ss + pointBlob.get(7).getY());

            double x56 = pointBlob.get(5).getX() - pointBlob.get(6).getX();
            double y56 = pointBlob.get(5).getY() - pointBlob.get(6).getY();
            MapPos mPos56 = new MapPos(mPos67.getX() + x56, mPos67.getY() + y56);

            // points 1 and 2 follow the shift of point 5
            double dx5 = mPos56.getX() - pointBlob.get(5).getX();
            double dy5 = mPos56.getY() - pointBlob.get(5).getY();
            MapPos mPos1 = new MapPos(pointBlob.get(1).getX() + dx5, pointBlob.get(1).getY() + dy5);
            MapPos mPos2 = new MapPos(pointBlob.get(2).getX() + dx5, pointBlob.get(2).getY() + dy5);
            updatePos(1, mPos1);
            updatePos(2, mPos2);
            updatePos(5, mPos56);
            updatePos(6, mPos67);
        } else if(point == 7){
            // Anchor is 0. Points 2 to 6 keep their old offsets from 7, so the whole run from 2 to
            // 7 translates together.
            double len70 = Spatialcalculate.toMetersMapPos(pointBlob.get(7), pointBlob.get(0));
            double ss = xx / len70;
            double x70 = pointBlob.get(7).getX() - pointBlob.get(0).getX();
            double y70 = pointBlob.get(7).getY() - pointBlob.get(0).getY();
            MapPos mPos70 = new MapPos(x70 * ss + pointBlob.get(0).getX(), y70 * ss + pointBlob.get(0).getY());

            double x67 = pointBlob.get(6).getX() - pointBlob.get(7).getX();
            double y67 = pointBlob.get(6).getY() - pointBlob.get(7).getY();
            MapPos mPos67 = new MapPos(mPos70.getX() + x67, mPos70.getY() + y67);
            double x57 = pointBlob.get(5).getX() - pointBlob.get(7).getX();
            double y57 = pointBlob.get(5).getY() - pointBlob.get(7).getY();
            MapPos mPos57 = new MapPos(mPos70.getX() + x57, mPos70.getY() + y57);
            double x47 = pointBlob.get(4).getX() - pointBlob.get(7).getX();
            double y47 = pointBlob.get(4).getY() - pointBlob.get(7).getY();
            MapPos mPos47 = new MapPos(mPos70.getX() + x47, mPos70.getY() + y47);
            double x37 = pointBlob.get(3).getX() - pointBlob.get(7).getX();
            double y37 = pointBlob.get(3).getY() - pointBlob.get(7).getY();
            MapPos mPos37 = new MapPos(mPos70.getX() + x37, mPos70.getY() + y37);
            double x27 = pointBlob.get(2).getX() - pointBlob.get(7).getX();
            double y27 = pointBlob.get(2).getY() - pointBlob.get(7).getY();
            MapPos mPos27 = new MapPos(mPos70.getX() + x27, mPos70.getY() + y27);
            updatePos(2, mPos27);
            updatePos(3, mPos37);
            updatePos(4, mPos47);
            updatePos(5, mPos57);
            updatePos(6, mPos67);
            updatePos(7, mPos70);
        }
    }

    /**
     * Rectangle resize: the chosen edge gets length dist. One end stays put, the other slides
     * along the edge, and the neighbouring vertex moves by the same vector so the opposite side
     * stays parallel. For point 0 the anchor is 0, and 1 and 2 move. For point 1 the anchor is 1,
     * and 2 and 3 move. For point 2 the anchor is 3, and 2 and 1 move. For point 3 the anchor is
     * 0, and 3 and 2 move.
     */
    final void setRectAngleLine(java.util.List<MapPos> pointBlob, float dist, int point){
        double xx = dist;
        if(point == 0){
            double len01 = Spatialcalculate.toMetersMapPos(pointBlob.get(0), pointBlob.get(1));
            // Ratio of target to current length, applied to map-unit offsets. Example: len01 = 20
            // m and dist = 15 give ss = 0.75, so point 1 lands three quarters of the way from 0 to
            // the old 1. The current edge must have nonzero length because it is the divisor.
            double ss = xx / len01;
            double x01 = pointBlob.get(1).getX() - pointBlob.get(0).getX();
            double y01 = pointBlob.get(1).getY() - pointBlob.get(0).getY();
            MapPos mPos01 = new MapPos(x01 * ss + pointBlob.get(0).getX(), y01 * ss + pointBlob.get(0).getY());
            double x12 = pointBlob.get(2).getX() - pointBlob.get(1).getX();
            double y12 = pointBlob.get(2).getY() - pointBlob.get(1).getY();
            MapPos mPos12 = new MapPos(mPos01.getX() + x12, mPos01.getY() + y12);
            updatePos(1, mPos01);
            updatePos(2, mPos12);
        }else if(point == 1){
            double len12 = Spatialcalculate.toMetersMapPos(pointBlob.get(1), pointBlob.get(2));
            double ss = xx / len12;
            double x12 = pointBlob.get(2).getX() - pointBlob.get(1).getX();
            double y12 = pointBlob.get(2).getY() - pointBlob.get(1).getY();
            MapPos mPos12 = new MapPos(x12 * ss + pointBlob.get(1).getX(), y12 * ss + pointBlob.get(1).getY());

            double x23 = pointBlob.get(3).getX() - pointBlob.get(2).getX();
            double y23 = pointBlob.get(3).getY() - pointBlob.get(2).getY();
            MapPos mPos23 = new MapPos(mPos12.getX() + x23, mPos12.getY() + y23);
            updatePos(2, mPos12);
            updatePos(3, mPos23);
        }else if(point == 2){
            double len23 =  Spatialcalculate.toMetersMapPos(pointBlob.get(2), pointBlob.get(3));
            double ss = xx /len23;
            double x23 = pointBlob.get(2).getX() - pointBlob.get(3).getX();
            double y23 = pointBlob.get(2).getY() - pointBlob.get(3).getY();
            MapPos mPos23 = new MapPos(x23 * ss + pointBlob.get(3).getX(), y23 * ss + pointBlob.get(3).getY());

            double x12 = pointBlob.get(1).getX() - pointBlob.get(2).getX();
            double y12 = pointBlob.get(1).getY() - pointBlob.get(2).getY();
            MapPos mPos12 = new MapPos(mPos23.getX() + x12, mPos23.getY() + y12);
            updatePos(1, mPos12);
            updatePos(2, mPos23);
        } else if(point == 3){
            double len30 =  Spatialcalculate.toMetersMapPos(pointBlob.get(3), pointBlob.get(0));
            double ss = xx /len30;
            double x30 = pointBlob.get(3).getX() - pointBlob.get(0).getX();
            double y30 = pointBlob.get(3).getY() - pointBlob.get(0).getY();
            MapPos mPos30 = new MapPos(x30 * ss + pointBlob.get(0).getX(), y30 * ss + pointBlob.get(0).getY());

            double x32 = pointBlob.get(2).getX() - pointBlob.get(3).getX();
            double y32 = pointBlob.get(2).getY() - pointBlob.get(3).getY();
            MapPos mPos32 = new MapPos(mPos30.getX() + x32, mPos30.getY() + y32);
            updatePos(2, mPos32);
            updatePos(3, mPos30);
        }
    }

    /**
     * Corner-shape resize: the anchor is the edge's higher neighbour (or 0 for point 5). Every
     * vertex from the moved one back to 1 or 2 is rebuilt from the previous new position plus its
     * old offset, so the whole chain shifts by the same vector and keeps its shape.
     */
    final void setCornerxLine(java.util.List<MapPos> pointBlob, float dist, int point){
        double xx = dist;
        if(point == 2){
            double len23 =  Spatialcalculate.toMetersMapPos(pointBlob.get(2), pointBlob.get(3));
            double ss = xx /len23;
            double x23 = pointBlob.get(2).getX() - pointBlob.get(3).getX();
            double y23 = pointBlob.get(2).getY() - pointBlob.get(3).getY();
            MapPos mPos23 = new MapPos(x23 * ss + pointBlob.get(3).getX(), y23 * ss + pointBlob.get(3).getY());

            double x12 = pointBlob.get(1).getX() - pointBlob.get(2).getX();
            double y12 = pointBlob.get(1).getY() - pointBlob.get(2).getY();
            MapPos mPos12 = new MapPos(mPos23.getX() + x12, mPos23.getY() + y12);
            updatePos(1, mPos12);
            updatePos(2, mPos23);
        }else if(point == 3){
            double len34 =  Spatialcalculate.toMetersMapPos(pointBlob.get(3), pointBlob.get(4));
            double ss = xx /len34;
            double x34 = pointBlob.get(3).getX() - pointBlob.get(4).getX();
            double y34 = pointBlob.get(3).getY() - pointBlob.get(4).getY();
            MapPos mPos34 = new MapPos(x34 * ss + pointBlob.get(4).getX(), y34 * ss + pointBlob.get(4).getY());

            double x23 = pointBlob.get(2).getX() - pointBlob.get(3).getX();
            double y23 = pointBlob.get(2).getY() - pointBlob.get(3).getY();
            MapPos mPos23 = new MapPos(mPos34.getX() + x23, mPos34.getY() + y23);
            updatePos(2, mPos23);
            updatePos(3, mPos34);
        } else if(point == 4){
            double len45 =  Spatialcalculate.toMetersMapPos(pointBlob.get(4), pointBlob.get(5));
            double ss = xx /len45;
            double x45 = pointBlob.get(4).getX() - pointBlob.get(5).getX();
            double y45 = pointBlob.get(4).getY() - pointBlob.get(5).getY();
            MapPos mPos45 = new MapPos(x45 * ss + pointBlob.get(5).getX(), y45 * ss + pointBlob.get(5).getY());

            double x34 = pointBlob.get(3).getX() - pointBlob.get(4).getX();
            double y34 = pointBlob.get(3).getY() - pointBlob.get(4).getY();
            MapPos mPos34 = new MapPos(mPos45.getX() + x34, mPos45.getY() + y34);

            double x23 = pointBlob.get(2).getX() - pointBlob.get(3).getX();
            double y23 = pointBlob.get(2).getY() - pointBlob.get(3).getY();
            MapPos mPos23 = new MapPos(mPos34.getX() + x23, mPos34.getY() + y23);

            double x12 = pointBlob.get(1).getX() - pointBlob.get(2).getX();
            double y12 = pointBlob.get(1).getY() - pointBlob.get(2).getY();
            MapPos mPos12 = new MapPos(mPos23.getX() + x12, mPos23.getY() + y12);
            updatePos(1, mPos12);
            updatePos(2, mPos23);
            updatePos(3, mPos34);
            updatePos(4, mPos45);
        } else if(point == 5){
            double len50 =  Spatialcalculate.toMetersMapPos(pointBlob.get(5), pointBlob.get(0));
            double ss = xx /len50;
            double x50 = pointBlob.get(5).getX() - pointBlob.get(0).getX();
            double y50 = pointBlob.get(5).getY() - pointBlob.get(0).getY();
            MapPos mPos50 = new MapPos(x50 * ss + pointBlob.get(0).getX(), y50 * ss + pointBlob.get(0).getY());

            double x45 = pointBlob.get(4).getX() - pointBlob.get(5).getX();
            double y45 = pointBlob.get(4).getY() - pointBlob.get(5).getY();
            MapPos mPos45 = new MapPos(mPos50.getX() + x45, mPos50.getY() + y45);

            double x34 = pointBlob.get(3).getX() - pointBlob.get(4).getX();
            double y34 = pointBlob.get(3).getY() - pointBlob.get(4).getY();
            MapPos mPos34 = new MapPos(mPos45.getX() + x34, mPos45.getY() + y34);

            double x23 = pointBlob.get(2).getX() - pointBlob.get(3).getX();
            double y23 = pointBlob.get(2).getY() - pointBlob.get(3).getY();
            MapPos mPos23 = new MapPos(mPos34.getX() + x23, mPos34.getY() + y23);
            updatePos(2, mPos23);
            updatePos(3, mPos34);
            updatePos(4, mPos45);
            updatePos(5, mPos50);
        }
    }


    /**
     * Two-step prompt: confirm first, then a length input. The last segment is then redrawn at the
     * typed length.
     */
    private void showChangeDistDlg() {
        com.garralin.cloudquery_leader.view.ConfirmDialog tipDlg = new com.garralin.cloudquery_leader.view.ConfirmDialog(
                mContext, null, "是否需要调整长度？", 2);

        tipDlg.setOnConfirmListener(new com.garralin.cloudquery_leader.view.ConfirmDialog.OnConfirmListener() {

            @Override
            public void onCancel(com.garralin.cloudquery_leader.view.ConfirmDialog dlg) {
                dlg.dismiss();
            }

            @Override
            public void onConfirm(com.garralin.cloudquery_leader.view.ConfirmDialog dlg) {
                dlg.dismiss();

                final com.garralin.cloudquery_leader.view.InputDialog dlg2 = new com.garralin.cloudquery_leader.view.InputDialog(
                        mContext, "请输入长度（米）", 2);
                dlg2.setCanceledOnTouchOutside(false);
                dlg2.setButtonTexts("取消", "确定");
                dlg2.setOnInputListener(new com.garralin.cloudquery_leader.view.InputDialog.OnInputListener() {

                    @Override
                    public void onInputCancel(com.garralin.cloudquery_leader.view.InputDialog dlg) {
                        dlg2.dismiss();

                    }

                    @Override
                    public void onInputDone(com.garralin.cloudquery_leader.view.InputDialog dlg, String value) {
                        dlg2.dismiss();
                        // The parse falls back to 0, so empty, unparsable or non-positive input
                        // leaves the points unchanged.
                        float oldLen = (float) StringUtil.getDouble(value, 0);
                        if(oldLen>0){
                            // The last two points are read before revoke(), because the new
                            // position is derived from them. The list needs at least two points
                            // here.
                            MapPos point1 = m_pointList.get(m_pointList.size()-2);
                            MapPos point2 = m_pointList.get(m_pointList.size()-1);
                            MapPos res =  getDistPos(point1, point2, oldLen);
                            revoke();
                            clickMap(res, false);
                        }
                    }
                });

                Window wd2 = dlg2.getWindow(); // 获取窗口
                WindowManager.LayoutParams lp_ = wd2.getAttributes(); // 获取窗口当前参数
                lp_.gravity = Gravity.BOTTOM | Gravity.CENTER;
                wd2.setAttributes(lp_);

                // Per Android InputType flags, this is a numeric class with the decimal flag,
                // allowing fractional metres.
                dlg2.setInputType(0x00002002);
                dlg2.show();
                // The size is applied after show(), once the window exists.
                dlg2.setSizeRatio(0.85, 0.25);
            }
        });

        Window wd = tipDlg.getWindow(); // 获取窗口
        WindowManager.LayoutParams lp = wd.getAttributes(); // 获取窗口当前参数
        lp.gravity = Gravity.BOTTOM | Gravity.CENTER;
        wd.setAttributes(lp);

        tipDlg.show();
        tipDlg.setSize(0.85, 0.22);
    }

    /**
     * saveZdkzxx() runs before the popup is filled, so setTask sees the saved values. The popup is
     * created once and reused, and each call replaces its listeners.
     */
    private void showInfoPop() {
        saveZdkzxx();

        if (infoPop == null) {
            infoPop = new MeasurePopup(mContext, this.mPlotAreaLayout, 1);
        }
        infoPop.setTask(configTaskTuban, hasZs, true, dataManager);
        infoPop.showAtLocation(mPlotAreaLayout,
                Gravity.BOTTOM, 0, 0);
        infoPop.setListener(new MeasurePopup.MeasureListener() {

            @Override
            public void onSave() {
                // dismiss() fires the dismiss listener, which lowers step and refreshes, before
                // stepFinish() runs.
                if (infoPop != null) {
                    infoPop.dismiss();
                    Toast.makeText(mContext, "保存成功!", Toast.LENGTH_SHORT).show();
                }
                stepFinish();
            }

            @Override
            public void onSelectScan(int code) {
                // who records which scan slot the result belongs to. Code 0 requests with 202, and
                // any other code uses 203.
                who = code;
                if (who == 0)
                    takeMedias(202);
                else
                    takeMedias(203);
            }

            @Override
            public void onShowImgs(List<Media> medias, int index, int code, boolean read) {
                who = code;
                // Opens the viewer with request 1113, and who is kept for matching the returned
                // result.
                MediaPicViewActivity.start((MainActivity) mContext, index, false, medias, true, who, 1113);
            }
        });

        infoPop.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                // Every dismissal, including the one after saving, steps back one stage.
                step--;
                refreshStepView();
            }

        });
    }
}
