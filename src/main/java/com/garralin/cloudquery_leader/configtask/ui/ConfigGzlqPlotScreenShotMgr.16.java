package com.garralin.cloudquery_leader.configtask.ui;

import android.graphics.drawable.BitmapDrawable;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.alibaba.fastjson.JSON;
import com.garralin.cloudquery_gansu.R;
import com.garralin.cloudquery_leader.BaseLayout;
import com.garralin.cloudquery_leader.MainActivity;
import com.garralin.cloudquery_leader.app.PubDef;
import com.garralin.cloudquery_leader.configtask.db.bean.JZDMeasuerBean;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.DensityUtil;
import com.garralin.cloudquery_leader.util.GCJ02Util;
import com.garralin.cloudquery_leader.util.StringUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.mobile.core.MapPos;
import com.garralin.mobile.core.MapPosVector;
import com.garralin.mobile.core.Variant;
import com.garralin.mobile.datasources.LocalVectorDataSource;
import com.garralin.mobile.projections.Projection;
import com.garralin.mobile.styles.PointStyle;
import com.garralin.mobile.vectorelements.Line;
import com.garralin.mobile.vectorelements.Point;
import com.garralin.mobile.vectorelements.Text;

import garralin.tdtlibrary.util.GeoPoint;
import garralin.tdtlibrary.util.Spatialcalculate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.location2.LocationOverlay;

import app.dialog.InfoPopup;

/**
 * Map screen for drawing and adjusting a plot outline. It holds the boundary points, their lines,
 * distance, angle and number labels in m_vdsLine, and passes the result to the map layer manager
 * when collection finishes.
 */
public class ConfigGzlqPlotScreenShotMgr extends BaseLayout {
    private int mType = 2;
    private LinearLayout plotAreaOperate;
    private InfoPopup infoPop;
    private View ToolView;
    private ImageView iv_adjust_point, iv_adjust_len, iv_adjust_angle, iv_adjust_whole,
            iv_rotate_whole, iv_map_pan, new_plot_point_center_iv;
    private LocationOverlay myLocationOverlay;
    public LocalVectorDataSource m_vdsLine = null;
    ArrayList<MapPos> m_pointList = null;
    private ArrayList<Line> m_lines = null;//周长线
    private ArrayList<Text> m_texts_dist = null;//距离标注
    private ArrayList<Text> m_tps_point = null;//绘制界址点（1、2、3...）
    ArrayList<Text> m_texts_angle = null;
    private ArrayList<Point> m_points = null;//界址点图形
    private PointStyle lastPointStyle;//最后一个点的样式
    private PointStyle pointStyle;
    private Projection m_proj;


    private ViewGroup mPlotAreaLayout;
    private String kzxx, mj;
    private boolean isShape1;
    private boolean isAngleClockWise = true;

    /**
     * Only type 1 changes the screen. It hides the adjustment tools and focuses the map on the
     * current fix or on the account's default centre. Any other type only records mType.
     */
    private void setData(int type) {
        mType = type;
        if (mType == 1) {
            plotAreaOperate.setVisibility(View.GONE);
            ToolView.setVisibility(View.GONE);

            // 绘制状态重置
            iv_adjust_point.setSelected(false);
            iv_adjust_len.setSelected(false);
            iv_adjust_angle.setSelected(false);
            iv_adjust_whole.setSelected(false);
            iv_rotate_whole.setSelected(false);
            // The pan button is not cleared like the other tools. It keeps showing the current
            // canPanMap state.
            iv_map_pan.setSelected(canPanMap);

            // 显示新样式中间绘制选点
            new_plot_point_center_iv.setVisibility(View.VISIBLE);

            if (myLocationOverlay == null) {
                myLocationOverlay = mApp.getMyLocationOverlay();
            }
            GeoPoint point = myLocationOverlay.getCurrentPoint();
            // A latitude or longitude of exactly zero is treated as having no fix, not as a real
            // position.
            if (point == null || point.getLatitudeE6() == 0 || point.getLongitudeE6() == 0) {
                // 没有定位，取账号的默认定位
                if (mApp.getMyAccount() != null && mApp.getMyAccount().dCenterLon > 0 && mApp.getMyAccount().dCenterLat > 0) {
                    if (mApp.is_gcj02) {
                        point = GCJ02Util.gps84ToGcj02Geo(point);
                    }
                    // Degrees are scaled to E6 integers and truncated, e.g. 103.8345678 becomes
                    // 103834567.
                    point = new GeoPoint((int) (mApp.getMyAccount().dCenterLat * 1e6), (int) (mApp.getMyAccount().dCenterLon * 1e6));
                } else {
                    return;
                }
            } else {
                // A fix older than 60000 ms (one minute) still centres the map; the toast only
                // warns that it may be stale.
                if (System.currentTimeMillis() - myLocationOverlay.getLastFixTime() > 60000L) {
                    ToastUtil.showMsg(mContext, "未获取到最新位置，请在开阔处重新定位！");
                }
                if (mApp.is_gcj02) {
                    point = GCJ02Util.gps84ToGcj02Geo(point);
                }
            }
            MapPos centerPoint = PubDef.getPosOnMapFromGeoPoint(m_proj, point);
            ((MainActivity) mContext).getMapView().setFocusPos(centerPoint, 0.5f);
        }
    }

    /**
     * Sets edge selectedIndex of a four-point outline to `distance` metres. One end of the edge
     * stays fixed and the other slides along the edge direction. The next corner moves by the same
     * offset, so the adjacent edge keeps its length and direction. Example: a 10 m edge set to 15
     * gives scale 1.5, so p1 becomes p0 + 1.5 * (p1 - p0). The list needs at least four points. A
     * zero-length edge makes scale infinite and the coordinates non-finite.
     */
    final void setRectAngleLine(List<MapPos> list, float distance, int selectedIndex) {
        if (selectedIndex == 0) {
            double meters = Spatialcalculate.toMetersMapPos(list.get(0), list.get(1));
            double scale = distance / meters;

            double dx = list.get(1).getX() - list.get(0).getX();
            double dy = list.get(1).getY() - list.get(0).getY();

            MapPos mapPos = new MapPos(list.get(0).getX() + dx * scale, list.get(0).getY() + dy * scale);
            // Adding (p2 - p1) to the new p1 keeps edge 1-2 parallel to and as long as before.
            MapPos newPoint = new MapPos(mapPos.getX() + (list.get(2).getX() - list.get(1).getX()), mapPos.getY() + (list.get(2).getY() - list.get(1).getY()));
            // Both targets are computed before the first updatePos call, so they derive from the
            // unmodified positions even if updatePos rewrites list.
            updatePos(1, mapPos);
            updatePos(2, newPoint);
        } else if (selectedIndex == 1) {
            double meters = Spatialcalculate.toMetersMapPos(list.get(1), list.get(2));
            double scale = distance / meters;

            double dx = list.get(2).getX() - list.get(1).getX();
            double dy = list.get(2).getY() - list.get(1).getY();

            MapPos mapPos = new MapPos(list.get(1).getX() + dx * scale, list.get(1).getY() + dy * scale);
            MapPos newPoint = new MapPos(mapPos.getX() + (list.get(3).getX() - list.get(2).getX()), mapPos.getY() + (list.get(3).getY() - list.get(2).getY()));
            updatePos(2, mapPos);
            updatePos(3, newPoint);
        } else if (selectedIndex == 2) {
            double meters = Spatialcalculate.toMetersMapPos(list.get(2), list.get(3));
            double scale = distance / meters;

            double dx = list.get(2).getX() - list.get(3).getX();
            double dy = list.get(2).getY() - list.get(3).getY();

            // For edge 2 the anchor is point 3. Point 2 slides, and point 1 is carried along to
            // keep edge 1-2.
            MapPos mapPos = new MapPos(list.get(3).getX() + dx * scale, list.get(3).getY() + dy * scale);
            MapPos newPoint = new MapPos(mapPos.getX() + (list.get(1).getX() - list.get(2).getX()), mapPos.getY() + (list.get(1).getY() - list.get(2).getY()));
            updatePos(1, newPoint);
            updatePos(2, mapPos);
        } else if (selectedIndex == 3) {
            double meters = Spatialcalculate.toMetersMapPos(list.get(3), list.get(0));
            double scale = distance / meters;

            double dx = list.get(3).getX() - list.get(0).getX();
            double dy = list.get(3).getY() - list.get(0).getY();

            MapPos mapPos = new MapPos(list.get(0).getX() + dx * scale, list.get(0).getY() + dy * scale);
            MapPos newPoint = new MapPos(mapPos.getX() + (list.get(2).getX() - list.get(3).getX()), mapPos.getY() + (list.get(2).getY() - list.get(3).getY()));
            updatePos(2, newPoint);
            updatePos(3, mapPos);
        }
    }

    StringBuffer xzqdmBuf = new StringBuffer();
    StringBuffer xzqmcBuf = new StringBuffer();
    StringBuffer xzqdmSysBuf = new StringBuffer();

    /**
     * 按输入的边长调整第 selectedIndex 条边，并平移相关的界址点
     */
    final void setSpillLine(List<MapPos> list, float distance, int selectedIndex) {
        if (selectedIndex == 0) {
            double meters = Spatialcalculate.toMetersMapPos(list.get(0), list.get(1));
            double scale = distance / meters;

            double dx = list.get(1).getX() - list.get(0).getX();
            double dy = list.get(1).getY() - list.get(0).getY();

            MapPos mapPos = new MapPos(list.get(0).getX() + dx * scale, list.get(0).getY() + dy * scale);
            MapPos newPoint = new MapPos(mapPos.getX() + (list.get(2).getX() - list.get(1).getX()), mapPos.getY() + (list.get(2).getY() - list.get(1).getY()));
            updatePos(1, mapPos);
            updatePos(2, newPoint);
        } else if (selectedIndex == 1) {
            // Edge 1 cannot be set through this method; no point moves.
            return;
        } else if (selectedIndex == 2) {
            double meters = Spatialcalculate.toMetersMapPos(list.get(2), list.get(3));
            double scale = distance / meters;

            double dx = list.get(2).getX() - list.get(3).getX();
            double dy = list.get(2).getY() - list.get(3).getY();

            MapPos mapPos = new MapPos(list.get(0).getX() + dx * scale, list.get(0).getY() + dy * scale);
            MapPos newPoint = new MapPos(mapPos.getX() + (list.get(2).getX() - list.get(1).getX()), mapPos.getY() + (list.get(2).getY() - list.get(1).getY()));
            double innerLenth = Spatialcalculate.toMetersMapPos(list.get(4), list.get(5));
            double outLenth = Spatialcalculate.toMetersMapPos(mapPos, list.get(0));
            // The edit is rejected, with nothing moved, unless the resulting edge from the new
            // point 1 to point 0 is longer than the inner edge 4-5.
            if (outLenth <= innerLenth) {
                ToastUtil.showMsg(mContext, "外边长不能小于内边长");
                return;
            }
            updatePos(1, mapPos);
            updatePos(2, newPoint);
        } else if (selectedIndex == 3) {
            double meters = Spatialcalculate.toMetersMapPos(list.get(4), list.get(3));
            double scale = distance / meters;

            double dx = list.get(3).getX() - list.get(4).getX();
            double dy = list.get(3).getY() - list.get(4).getY();

            MapPos mapPos = new MapPos(list.get(4).getX() + dx * scale, list.get(4).getY() + dy * scale);
            MapPos newPoint = new MapPos(mapPos.getX() + (list.get(2).getX() - list.get(3).getX()), mapPos.getY() + (list.get(2).getY() - list.get(3).getY()));
            updatePos(2, newPoint);
            updatePos(3, mapPos);
        } else if (selectedIndex == 4) {
            double meters = Spatialcalculate.toMetersMapPos(list.get(5), list.get(4));
            double scale = distance / meters;

            double dx = list.get(5).getX() - list.get(4).getX();
            double dy = list.get(5).getY() - list.get(4).getY();

            // Point 4 is fixed and point 5 slides. Points 6, 1 and 2 all shift by the same delta
            // as point 5.
            MapPos mapPos5 = new MapPos(dx * scale + list.get(4).getX(), list.get(4).getY() + dy * scale);
            MapPos mapPos6 = new MapPos(mapPos5.getX() + (list.get(6).getX() - list.get(5).getX()), mapPos5.getY() + (list.get(6).getY() - list.get(5).getY()));
            MapPos mapPos2 = new MapPos(list.get(1).getX() + (mapPos5.getX() - list.get(5).getX()), list.get(1).getY() + (mapPos5.getY() - list.get(5).getY()));
            MapPos mapPos3 = new MapPos(list.get(2).getX() + (mapPos5.getX() - list.get(5).getX()), list.get(2).getY() + (mapPos5.getY() - list.get(5).getY()));

            updatePos(1, mapPos2);
            updatePos(2, mapPos3);
            updatePos(5, mapPos5);
            updatePos(6, mapPos6);
        } else if (selectedIndex == 5) {
            double meters = Spatialcalculate.toMetersMapPos(list.get(6), list.get(5));
            double scale = distance / meters;

            double dx = list.get(5).getX() - list.get(6).getX();
            double dy = list.get(5).getY() - list.get(6).getY();

            MapPos mapPos = new MapPos(list.get(6).getX() + dx * scale, list.get(6).getY() + dy * scale);
            MapPos newPoint = new MapPos(mapPos.getX() + (list.get(4).getX() - list.get(5).getX()), mapPos.getY() + (list.get(4).getY() - list.get(5).getY()));
            // Points 4, 3 and 2 keep their offsets from point 5, so the whole run 2 to 5 moves
            // with it while point 6 stays fixed.
            MapPos mapPos2 = new MapPos(mapPos.getX() + (list.get(3).getX() - list.get(5).getX()), mapPos.getY() + (list.get(3).getY() - list.get(5).getY()));
            MapPos mapPos3 = new MapPos(mapPos.getX() + (list.get(2).getX() - list.get(5).getX()), mapPos.getY() + (list.get(2).getY() - list.get(5).getY()));

            updatePos(2, mapPos3);
            updatePos(3, mapPos2);
            updatePos(4, newPoint);
            updatePos(5, mapPos);
        } else if (selectedIndex == 6) {
            double meters = Spatialcalculate.toMetersMapPos(list.get(7), list.get(6));
            double scale = distance / meters;

            double dx = list.get(6).getX() - list.get(7).getX();
            double dy = list.get(6).getY() - list.get(7).getY();

            MapPos mapPos = new MapPos(list.get(7).getX() + dx * scale, list.get(7).getY() + dy * scale);
            MapPos newPoint = new MapPos(mapPos.getX() + (list.get(5).getX() - list.get(6).getX()), mapPos.getY() + (list.get(5).getY() - list.get(6).getY()));
            // Points 1 and 2 follow the shift of point 5 so the parts joined to it stay aligned.
            MapPos mapPos2 = new MapPos(list.get(1).getX() + (newPoint.getX() - list.get(5).getX()), list.get(1).getY() + (newPoint.getY() - list.get(5).getY()));
            MapPos mapPos3 = new MapPos(list.get(2).getX() + (newPoint.getX() - list.get(5).getX()), list.get(2).getY() + (newPoint.getY() - list.get(5).getY()));

            updatePos(1, mapPos2);
            updatePos(2, mapPos3);
            updatePos(5, newPoint);
            updatePos(6, mapPos);
        } else if (selectedIndex == 7) {
            double meters = Spatialcalculate.toMetersMapPos(list.get(7), list.get(0));
            double scale = distance / meters;

            double dx = list.get(7).getX() - list.get(0).getX();
            double dy = list.get(7).getY() - list.get(0).getY();

            // Point 0 is fixed and point 7 slides. Points 2 to 6 keep their offsets from point 7,
            // so that whole section translates with it.
            MapPos mapPos = new MapPos(list.get(0).getX() + dx * scale, list.get(0).getY() + dy * scale);
            MapPos newPoint = new MapPos(mapPos.getX() + (list.get(6).getX() - list.get(7).getX()), mapPos.getY() + (list.get(6).getY() - list.get(7).getY()));
            MapPos mapPos2 = new MapPos(mapPos.getX() + (list.get(5).getX() - list.get(7).getX()), mapPos.getY() + (list.get(5).getY() - list.get(7).getY()));
            MapPos mapPos3 = new MapPos(mapPos.getX() + (list.get(4).getX() - list.get(7).getX()), mapPos.getY() + (list.get(4).getY() - list.get(7).getY()));
            MapPos mapPos4 = new MapPos(mapPos.getX() + (list.get(3).getX() - list.get(7).getX()), mapPos.getY() + (list.get(3).getY() - list.get(7).getY()));
            MapPos mapPos5 = new MapPos(mapPos.getX() + (list.get(2).getX() - list.get(7).getX()), mapPos.getY() + (list.get(2).getY() - list.get(7).getY()));

            updatePos(2, mapPos5);
            updatePos(3, mapPos4);
            updatePos(4, mapPos3);
            updatePos(5, mapPos2);
            updatePos(6, newPoint);
            updatePos(7, mapPos);
        }
    }

    private boolean canPanMap = false;

    private void showInfoPop() {
        List<JZDMeasuerBean> infos = getJzdBeans();

        // The popup is created once and reused. Its listeners are set again on every call,
        // replacing the previous ones.
        if (infoPop == null) {
            infoPop = new InfoPopup(mContext, mPlotAreaLayout);
        }
        infoPop.setData(mj, infos);
        infoPop.showAtLocation(mPlotAreaLayout, Gravity.BOTTOM, 0, 0);
        infoPop.setOnInfoConfirmedListener(new InfoPopup.OnInfoConfirmedListener() {
            @Override
            public void onInfoConfirmed(String area, List<JZDMeasuerBean> infos) {
                if (infoPop != null) {
                    // Dismissing also fires the dismiss listener below, so step is decremented and
                    // the step view refreshed before stepFinish runs.
                    infoPop.dismiss();
                }

                ConfigGzlqPlotScreenShotMgr.this.mj = area;
                kzxx = JSON.toJSONString(infos);

                stepFinish();
            }
        });

        infoPop.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // This runs on every dismissal, whether the user confirms or closes the popup.
                step--;
                refreshStepView();
            }
        });
    }

    /**
     * 显示切换图层view
     */
    private void showPopLayer(View view) {
        View popView = LayoutInflater.from(mContext).inflate(R.layout.layersswitch_layout, null);
        PopupWindow popupWindow = new PopupWindow(popView, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, true);
        initLayerSwitch(popupWindow, popView);
        popupWindow.setTouchable(true);
        // A background drawable is needed for setOutsideTouchable to dismiss the popup on a touch
        // outside it.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        // 设置点击窗口外边窗口消失
        popupWindow.setOutsideTouchable(true);
        popupWindow.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false lets every touch reach the popup's normal handling.
                return false;
            }
        });
        popupWindow.setAnimationStyle(R.style.AnimationAlpha);

        // The -136 dp x offset places the popup to the left of the anchor view.
        popupWindow.showAsDropDown(view, DensityUtil.dip2px(mContext, -136), 0);
    }

    /**
     * 采集完成
     */
    private void stepFinish() {
        // The isShape1 flag selects which stored geometry is submitted. A missing or unparsable
        // longitude or latitude is sent as 0.
        String shape = isShape1 ? tuBanKeyValue.get("f_shape1") : tuBanKeyValue.get("f_shape");
        mUiMgr.getMapLayerMgr().refreshGzlqLayerDatas((double) StringUtil.getDouble(tuBanKeyValue.get("f_lon"), 0),
                (double) StringUtil.getDouble(tuBanKeyValue.get("f_lat"), 0),
                shape, xzqdmBuf.toString(), xzqmcBuf.toString(), xzqdmSysBuf.toString(), mj, kzxx);
        mUiMgr.getMapLayerMgr().refreshNavIcon();
        mUiMgr.getMapLayerMgr().resetCloudIcon();
        backBtnClick();
    }
    /**
     * Performs the same refresh and exit as stepFinish.
     */
    private void stepFinishWithoutDraw() {
        String shape = isShape1 ? tuBanKeyValue.get("f_shape1") : tuBanKeyValue.get("f_shape");
        mUiMgr.getMapLayerMgr().refreshGzlqLayerDatas((double) StringUtil.getDouble(tuBanKeyValue.get("f_lon"), 0),
                (double) StringUtil.getDouble(tuBanKeyValue.get("f_lat"), 0),
                shape, xzqdmBuf.toString(), xzqmcBuf.toString(), xzqdmSysBuf.toString(), mj, kzxx);
        mUiMgr.getMapLayerMgr().refreshNavIcon();
        mUiMgr.getMapLayerMgr().resetCloudIcon();
        backBtnClick();
    }

    /**
     * 反转界址点顺序，并重排线、距离和角度标注
     */
    private void turnDirection() {
        // The point order is reversed below, so the flag for angle direction is flipped to match.
        isAngleClockWise = !isAngleClockWise;

        CollectionUtil.reverse(m_pointList);
        CollectionUtil.reverse(m_points);
        if (m_points != null && m_points.size() > 1) {
            // After reversal the former last point is at index 0, so the normal and last-point
            // styles are reapplied to the new ends.
            m_points.get(0).setStyle(pointStyle);
            m_points.get(m_points.size() - 1).setStyle(lastPointStyle);
        }

        for (Text text : m_tps_point) {
            m_vdsLine.remove(text);
        }
        m_tps_point.clear();

        // Labels are rebuilt rather than reordered so that the numbers 1..n follow the new point
        // order.
        for (int j = 0; j < m_pointList.size(); j++) {
            Text text = getTextPoint(m_pointList.get(j), j + 1);
            m_tps_point.add(text);
            m_vdsLine.add(text);
        }

        // The closing line stays last and the others reverse. For example, [L0, L1, L2, L3]
        // becomes [L2, L1, L0, L3].
        if (CollectionUtil.isNotEmpty(m_lines) && m_lines.size() > 1) {
            List<Line> list = new ArrayList<>();
            for (int i = m_lines.size() - 2; i >= 0; i--) {
                list.add(m_lines.get(i));
            }
            list.add(m_lines.get(m_lines.size() - 1));
            m_lines.clear();
            m_lines.addAll(list);
        }
        if (CollectionUtil.isNotEmpty(m_lines)) {
            for (int i = 0; i < m_lines.size(); i++) {
                Line line = m_lines.get(i);
                MapPosVector oldVector = line.getPoses();
                for (int j = 0; j < oldVector.size(); j++) {
                    Log.i("haha", "turnDirection: old " + oldVector.get(j).toString());
                }

                // Each line's vertices are reversed as well, so its drawn direction follows the
                // new point order.
                if (oldVector.size() > 1) {
                    MapPosVector mapPosVector = new MapPosVector();
                    for (int j = (int) (oldVector.size() - 1); j >= 0; j--) {
                        mapPosVector.add(oldVector.get(j));
                    }
                    line.setPoses(mapPosVector);
                }

                MapPosVector newVector = line.getPoses();
                for (int j = 0; j < newVector.size(); j++) {
                    Log.i("haha", "turnDirection: new " + newVector.get(j).toString());
                }

                // The stored index is rewritten to the line's new position so that later lookups
                // by key_line_index match the list order.
                line.setMetaDataElement("key_line_index", new Variant(i));
            }
        }

        // Same reordering as the lines: the last distance label stays at the end.
        if (CollectionUtil.isNotEmpty(m_texts_dist) && m_texts_dist.size() > 1) {
            List<Text> list = new ArrayList<>();
            for (int i = m_texts_dist.size() - 2; i >= 0; i--) {
                list.add(m_texts_dist.get(i));
            }
            list.add(m_texts_dist.get(m_texts_dist.size() - 1));
            m_texts_dist.clear();
            m_texts_dist.addAll(list);
        }
        Log.i("haha", "turnDirection: dist text " + m_texts_dist.size());

        if (CollectionUtil.isNotEmpty(m_texts_dist)) {
            for (int i = 0; i < m_texts_dist.size(); i++) {
                m_texts_dist.get(i).setMetaDataElement("key_dist_index", new Variant(i));
            }
        }

        // The last two angle labels move to the end in swapped order, and the rest reverse. For
        // example, [A0, A1, A2, A3, A4] becomes [A2, A1, A0, A4, A3], and with two labels [A0, A1]
        // becomes [A1, A0].
        if (CollectionUtil.isNotEmpty(m_texts_angle) && m_texts_angle.size() > 1) {
            List<Text> list = new ArrayList<>();
            for (int i = m_texts_angle.size() - 3; i >= 0; i--) {
                list.add(m_texts_angle.get(i));
            }
            list.add(m_texts_angle.get(m_texts_angle.size() - 1));
            list.add(m_texts_angle.get(m_texts_angle.size() - 2));
            m_texts_angle.clear();
            m_texts_angle.addAll(list);
        }
        Log.i("haha", "turnDirection: angle text " + m_texts_angle.size());

        if (CollectionUtil.isNotEmpty(m_texts_angle)) {
            for (int i = 0; i < m_texts_angle.size(); i++) {
                m_texts_angle.get(i).setMetaDataElement("key_angle_index", new Variant(i));
            }
        }
    }

    private int step = 1;
    Map<String, String> tuBanKeyValue = new HashMap<>();

}
