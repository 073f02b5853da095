package com.garralin.cloudquery_leader.configtask.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import com.garralin.cloudquery_leader.BaseLayout;
import com.garralin.cloudquery_leader.app.GWMultiPolygon;
import com.garralin.cloudquery_leader.app.PlotConfig;
import com.garralin.cloudquery_leader.app.PubDef;
import com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskInfo;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.ConnectUtil;
import com.garralin.cloudquery_leader.util.GCJ02Util;
import com.garralin.cloudquery_leader.util.GeoCheckUtil;
import com.garralin.cloudquery_leader.util.ThreadUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.cloudquery_leader.view.TwoButtonDialog;
import com.garralin.mobile.core.MapPos;
import com.garralin.mobile.datasources.LocalVectorDataSource;
import com.garralin.mobile.projections.Projection;
import com.garralin.mobile.styles.PointStyle;
import com.garralin.mobile.ui.MapView;
import com.garralin.mobile.vectorelements.Line;
import com.garralin.mobile.vectorelements.Marker;
import com.garralin.mobile.vectorelements.Point;
import com.garralin.mobile.vectorelements.Polygon;
import com.garralin.mobile.vectorelements.Text;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import map.tools.TapDetector;
import app.base64.MissionUtil;

public class ConfigGzlqPlotScreenShotMgr extends BaseLayout {
    private int mType = 2;

    //////////////// 以下为手动绘制图形部分
    private TapDetector mNewPolygonOverlay = null;

    public LocalVectorDataSource m_vdsPoint = null;       //标记点数据集
    public LocalVectorDataSource m_vdsLine = null;        //标记线数据集
    private LocalVectorDataSource m_vdsPolygon = null; //标记面数据集
    private LocalVectorDataSource m_vdsCenter = null; //中心点标记面数据集

    ArrayList<MapPos> m_pointList = null;

    private ArrayList<Line> m_lines = null;

    private ArrayList<Text> m_texts_dist = null;// line的文本

    private ArrayList<Text> m_tps_point = null;
    ArrayList<Text> m_texts_angle = null;

    private ArrayList<Point> m_points = null;

    private Polygon m_polygon = null;

    private Text m_text_area = null;

    private Marker centerMarker = null;// 中心点标记
    private MapPos centerPos = null;

    private List<MapPos> twoLengthPoses = new ArrayList<>();
    private List<Point> twoLengthPoints = new ArrayList<>();
    private List<Line> twoLengthLines = new ArrayList<>();

    StringBuffer strErr = new StringBuffer();

    private ImageView plotAreaIvRevoke;
    private ImageView iv_adjust_point, iv_adjust_len, iv_adjust_angle, iv_adjust_whole, iv_rotate_whole, iv_map_pan;
    private ImageView deleteShapeIv, drawSelfIv, drawMouldIv;
    private View mouldView;
    private boolean mIsDrawMould = false;// 是否绘制模版图形
    int mShapeType = 0;

    private int selectPosIndex = -1;
    int selectLineIndex = -1;
    private Point selectPoint = null;
    private MapPos selectMapPos = null;
    private Polygon selectPolygon = null;
    Map<String, GWMultiPolygon> polygons;

    private boolean canPanMap = false;// 是否可平移地图
    private PointStyle lastPointStyle;

    private int step = 1;

    ConfigTaskInfo taskInfo;

    ProgressDialog mProgressDialog;
    Map<String, String> tuBanKeyValue = new HashMap<>();
    StringBuffer xzqdmBuf = new StringBuffer();
    StringBuffer xzqmcBuf = new StringBuffer();

    StringBuffer xzqdmSysBuf = new StringBuffer();

    Line selectLine;

    private MapView mMapView;

    private Projection m_proj;


    private void changeMouldToSelfDraw() {
        drawMouldIv.setVisibility(View.VISIBLE);
        plotAreaIvRevoke.setVisibility(View.VISIBLE);
        drawSelfIv.setVisibility(View.GONE);
        deleteShapeIv.setVisibility(View.GONE);
        mouldView.setVisibility(View.GONE);
        mIsDrawMould = false;
        // Map taps add points only in self-draw mode; template mode turns them off.
        mNewPolygonOverlay.setClickEnabled(true);
        mShapeType = 0;
    }

    /**
     * 将最后一个点设为末点样式
     */
    private void changeNormalPointToLast() {
        // Both the point graphics and the position list must be non-empty before the last point is
        // restyled.
        if (m_points != null && m_points.size() > 0 && m_pointList != null && m_pointList.size() > 0) {
            m_points.get(m_points.size() - 1).setStyle(lastPointStyle);
        }
    }

    private void changeSelfToMouldDraw() {
        drawMouldIv.setVisibility(View.GONE);
        plotAreaIvRevoke.setVisibility(View.GONE);
        drawSelfIv.setVisibility(View.VISIBLE);
        deleteShapeIv.setVisibility(View.VISIBLE);
        mouldView.setVisibility(View.VISIBLE);
        mIsDrawMould = true;
        mNewPolygonOverlay.setClickEnabled(false);
    }

    private void checkAndNewMould(int index) {
        // Templates cannot be started while any adjust mode is active.
        if (isAdusting()) {
            ToastUtil.showMsgInCenterShort(mContext, "请先退出调整模式");
            return;
        }
        // Templates are only created when mType is 2.
        if (mType != 2) {
            return;
        }
        // With single-shape mode and an existing shape, the user must confirm before it is
        // discarded. Nothing changes on cancel.
        if (!PlotConfig.need_multi && CollectionUtil.isNotEmpty(m_pointList)) {
            // 提示是否需要清除当前图形
            TwoButtonDialog dialog = new TwoButtonDialog(mContext, "提示", "确定要删除已绘制的图形吗？");
            dialog.show();

            WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
            // The dialog is widened to the full display width, which requires mContext to be an
            // Activity.
            params.width = ((Activity) mContext).getWindowManager().getDefaultDisplay().getWidth();
            dialog.getWindow().setAttributes(params);

            dialog.setLeftButtonText("取消");
            dialog.setRightButtonText("确定");

            dialog.setListener(new TwoButtonDialog.ButtonClickListener() {
                @Override
                public void onLeftButtonClick() {
                    dialog.dismiss();
                }

                @Override
                public void onRightButtonClick() {
                    dialog.dismiss();
                    // The current shape is redrawn away before the new template is created.
                    redraw();
                    newMould(index);
                }
            });
        } else {
            // Otherwise an existing shape must be a valid polygon and is saved before the new
            // template is added. If it is not valid, no template is created.
            if (CollectionUtil.isNotEmpty(m_pointList)) {
                //检测是否是多边形，不是多边形则不新建模板
                if (!checkIsPolygon()) {
                    return;
                }

                // In template mode every saved polygon is checked against the current points. The
                // first failure aborts without saving or creating a template.
                if (mIsDrawMould && polygons != null && polygons.size() > 0) {
                    for (String key : polygons.keySet()) {
                        if (!GeoCheckUtil.isLegal(polygons.get(key), m_pointList)) {
                            ToastUtil.showMsg(mContext, "新增的固定形状图形，可通过入图形平移放到合适位置");
                            return;
                        }
                    }
                }
                savePolygon();
            }
            newMould(index);
        }
    }

    private void checkCenterPointInWorkArea() {
        if (!mApp.isOnlineLogin()) {
            ToastUtil.showMsg(mContext, "离线登录状态，不支持使用该功能!");
            return;
        }

        //判断网络
        if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
            return;
        }

        // If the focus position cannot be converted, nothing is shown and no check runs.
        centerPos = PubDef.getPos84FromPosOnMap(m_proj, mMapView.getFocusPos());
        if (centerPos == null) {
            return;
        }

        // One progress dialog is created lazily and reused across checks.
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(mContext);
        }

        mProgressDialog.setTitle("正在检测作业区...");
        mProgressDialog.show();

        // The work-area and village lookups run off the UI thread. All view, marker and step
        // changes happen in the runOnUiThread callback below.
        ThreadUtil.runOnSubThreadC(new Runnable() {
            @Override
            public void run() {
                MapPos pos84;
                // In GCJ-02 map mode the focus position is converted with gcj02ToGps84 before the
                // lookups. Otherwise it is passed unchanged.
                if (mApp.is_gcj02){
                    pos84 = GCJ02Util.gcj02ToGps84(centerPos);
                }else {
                    pos84 = centerPos;
                }
                boolean fg = mApp.getSurveyLogic().checkXzqdmByLocation(xzqdmBuf, xzqmcBuf, taskInfo.f_bizid,
                        pos84.getX(), pos84.getY(), strErr);

                boolean fg2 = false;
                // The village code is only requested after the work-area check passes. Both calls
                // write into the same strErr, so the toast shows whichever message they left.
                if (fg) {
                    fg2 = mApp.getSurveyLogic().getVillageCode(xzqdmSysBuf, pos84.getX(), pos84.getY(), strErr);
                }

                final boolean _fg = fg;
                final boolean _fg2 = fg2;

                ThreadUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mProgressDialog != null && mProgressDialog.isShowing()) {
                            mProgressDialog.dismiss();
                        }

                        // The centre marker is placed, coordinates stored and the step advanced
                        // only when both lookups succeed. On failure the step stays unchanged.
                        if (_fg && _fg2) {
                            // 标注中心点
                            centerMarker = new Marker(PubDef.getPosOnMapFrom84(m_proj, centerPos),
                                    getCenterMSB().buildStyle());
                            m_vdsCenter.add(centerMarker);

                            // f_lon and f_lat hold the same coordinates that were sent to the
                            // lookups.
                            if(mApp.is_gcj02) {
                                MapPos pos = GCJ02Util.gcj02ToGps84(centerPos);
                                tuBanKeyValue.put("f_lon", String.valueOf(pos.getX()));
                                tuBanKeyValue.put("f_lat", String.valueOf(pos.getY()));
                            } else {
                                tuBanKeyValue.put("f_lon", String.valueOf(centerPos.getX()));
                                tuBanKeyValue.put("f_lat", String.valueOf(centerPos.getY()));
                            }

                            // These parse results are discarded, so the only effect is a
                            // NumberFormatException if either stored coordinate string is not
                            // numeric.
                            Double.parseDouble(tuBanKeyValue.get("f_lon"));
                            Double.parseDouble(tuBanKeyValue.get("f_lat"));

                            step++;
                            refreshStepView();
                        } else {
                            ToastUtil.showMsgInCenterLong(mContext, strErr.toString());
                        }
                    }
                });
            }
        });
    }

    /**
     * 检测是否为多边形
     *
     * @return
     */
    private boolean checkIsPolygon() {
        // Fewer than three points cannot enclose an area. m_pointList must not be null here.
        if (m_pointList.size() < 3) {
            ToastUtil.showMsgInCenterLong(mContext, "绘制多边形至少需要三个点");
            return false;
        }
        if (MissionUtil.isNonIntersectingFromStart(m_pointList)) {
            return true;
        } else {
            ToastUtil.showMsgInCenterLong(mContext, "绘制的多边形不合法");
            return false;
        }
    }

    /**
     * 清除图形
     */
    private void clear() {
        // These lists and data sources are used without null checks, so they must already exist.
        // The centre marker, tuBanKeyValue and step are left untouched.
        m_pointList.clear();
        m_points.clear();
        m_lines.clear();
        m_texts_dist.clear();
        m_tps_point.clear();
        m_texts_angle.clear();
        m_polygon = null;
        m_text_area = null;

        m_vdsPoint.clear();
        m_vdsLine.clear();
        m_vdsPolygon.clear();

        iv_adjust_point.setSelected(false);
        iv_adjust_len.setSelected(false);
        iv_adjust_angle.setSelected(false);
        iv_adjust_whole.setSelected(false);
        iv_rotate_whole.setSelected(false);
        canPanMap = false;
        iv_map_pan.setSelected(false);

        // -1 means nothing is selected.
        selectPosIndex = -1;
        selectLineIndex = -1;
        selectPoint = null;
        selectMapPos = null;
        selectLine = null;
        selectPolygon = null;

        if (polygons != null) {
            polygons.clear();
        }

        twoLengthPoses.clear();
        twoLengthPoints.clear();
        twoLengthLines.clear();

        refreshNextStepText();
    }
}
