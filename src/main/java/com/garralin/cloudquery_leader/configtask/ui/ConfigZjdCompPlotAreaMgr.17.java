package com.garralin.cloudquery_leader.configtask.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import com.garralin.cloudquery_gansu.R;
import com.garralin.cloudquery_leader.MainActivity;
import com.garralin.cloudquery_leader.app.GWMultiPolygon;
import com.garralin.cloudquery_leader.app.SurveyApp;
import com.garralin.cloudquery_leader.configtask.db.ConfigTaskDataManager;
import com.garralin.cloudquery_leader.configtask.db.ConfigTaskDataManagerFactory;
import com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskInfo;
import com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskTuban;
import com.garralin.cloudquery_leader.configtask.db.bean.TaskField;
import com.garralin.cloudquery_leader.gallery.bean.Media;
import com.garralin.cloudquery_leader.permission.annotation.PermissionCancel;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.DensityUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.mobile.core.MapPos;
import com.garralin.mobile.core.ScreenPos;
import com.garralin.mobile.layers.VectorElementEventListener;
import com.garralin.mobile.layers.VectorLayer;
import com.garralin.mobile.ui.VectorElementClickInfo;
import com.garralin.mobile.vectorelements.Point;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.dialog.MeasurePopup;

public class ConfigZjdCompPlotAreaMgr extends ConfigZjdPlotAreaMgr {

    public interface onCheckListener {
        void onOk();

        void onReWrite();
    }

    /**
     * POINTIN starts from this value, and the delete listener acts only when the two are equal.
     */
    private static int DEFAULT = 113;
    private View ToolView;
    private ConfigTaskTuban configTaskTuban;
    private MeasurePopup infoPop;
    private boolean isShape1;
    private ImageView iv_adjust_angle;
    private ImageView iv_adjust_len;
    private ImageView iv_adjust_point;
    private ImageView iv_adjust_whole;
    private ImageView iv_map_pan;
    private ImageView iv_rotate_whole;
    private MapPos mCenterPos;
    private float mZoomLevel;
    private ImageView new_plot_point_center_iv;
    private LinearLayout plotAreaOperate;
    Map<String, GWMultiPolygon> polygons;
    private MapPos selectMapPos;
    private Point selectPoint;
    ConfigTaskInfo taskInfo;

    public VectorLayer m_layerPoint = null;
    public VectorLayer m_layerLine = null;
    public VectorLayer m_layerPolygon = null;
    public VectorLayer m_layerCenter=null;
    StringBuffer strErr = new StringBuffer();

    private int selectPosIndex = -1;//当前选中的点序号

    int POINTIN = DEFAULT;

    /**
     * Stays 1 until the full setData supplies a unit.
     */
    private int areaUnit =  1;

    ConfigTaskDataManager dataManager;

    private int needStep;
    private int who;

    private boolean canPanMap = false;
    private boolean isGoneTipView;
    private  boolean isGoneTipView2;

    private boolean hasZs;
    private int step = 1;
    Map<String, String> tuBanKeyValue = new HashMap<>();

    @Override
    public void setData(ConfigTaskInfo taskInfo, ConfigTaskTuban configTaskTuban, boolean isShape1, int areaUnit,
                        int needStep, boolean hasZs) {
        this.isShape1 = isShape1;
        this.taskInfo = taskInfo;
        this.configTaskTuban = configTaskTuban;
        this.areaUnit = areaUnit;
        this.needStep = needStep;
        this.hasZs = hasZs;

        // The database file is named after the first task field's table, so a table "t" opens
        // CONFIG_TASK_PATH/t.db. getTaskFields() must not be empty, or get(0) throws.
        dataManager = ConfigTaskDataManagerFactory.getConfigTaskDataManager(mContext, SurveyApp.CONFIG_TASK_PATH +
                File.separator + configTaskTuban.getTaskFields().get(0).f_tablename + ".db",
        configTaskTuban.getTaskFields().get(0).f_tablename, configTaskTuban.getTaskFields());
        // Cleared first so keys from the previously loaded tuban do not carry over.
        tuBanKeyValue.clear();
        //获取图斑的所有字段的名字和值,用于字段显示
        for (TaskField taskField:
                configTaskTuban.getTaskFields()) {
            if (taskField.f_fieldname.equals("f_id")) {
                // f_id, f_shape and f_shape1 are cast to String, so any other value type throws
                // ClassCastException. A null value is stored as null.
                tuBanKeyValue.put("f_id", (String) taskField.getValue());
            } else if (taskField.f_fieldname.equals("f_shape")) {
                tuBanKeyValue.put("f_shape", (String) taskField.getValue());
            } else if (taskField.f_fieldname.equals("f_shape1")) {
                tuBanKeyValue.put("f_shape1", (String) taskField.getValue());
            } else if (taskField.f_fieldname.equals("f_status")) {
                // Concatenation turns a null value into the text "null" rather than null. The same
                // goes for f_lon, f_lat and f_zdkzxx.
                tuBanKeyValue.put("f_status", taskField.getValue() + "");
            } else if (taskField.f_fieldname.equals("f_lon")) {
                tuBanKeyValue.put("f_lon", taskField.getValue() + "");
            } else if (taskField.f_fieldname.equals("f_lat")) {
                tuBanKeyValue.put("f_lat", taskField.getValue() + "");
            } else if (taskField.f_fieldname.equals("f_zdkzxx")) {
                tuBanKeyValue.put("f_zdkzxx", String.valueOf(taskField.getValue()));
            }
        }
        plotAreaOperate.setVisibility(View.GONE);
        new_plot_point_center_iv.setVisibility(View.VISIBLE);
        ToolView.setVisibility(View.GONE);
        //修改边界
        iv_adjust_point.setSelected(false);
        iv_adjust_len.setSelected(false);
        iv_adjust_angle.setSelected(false);
        iv_adjust_whole.setSelected(false);
        iv_rotate_whole.setSelected(false);
        // The pan button mirrors canPanMap, which is kept rather than reset between tubans.
        iv_map_pan.setSelected(canPanMap);
        //初始化画图样式
        initGeometryStyle();
        //初始化图层
        initLayer();

        // -1 means no vertex is selected.
        selectPosIndex = -1;
        selectPoint = null;
        selectMapPos = null;
        //关闭提示窗口
        isGoneTipView = false;
        isGoneTipView2  = false;
        //开始定位
        locate();

        // The step is set back to 1 before the step view is refreshed, so it always opens on the
        // first step.
        step = 1;
        refreshStepView();
    }

    /**
     * This overload forces isShape1 to false and keeps the earlier taskInfo, areaUnit, needStep
     * and hasZs. It does not locate or reset the step.
     */
    @Override
    public void setData(ConfigTaskTuban configTaskTuban) {
        this.isShape1 = false;
        this.configTaskTuban = configTaskTuban;
        dataManager = ConfigTaskDataManagerFactory.getConfigTaskDataManager(mContext, SurveyApp.CONFIG_TASK_PATH +
                        File.separator + configTaskTuban.getTaskFields().get(0).f_tablename + ".db",
                configTaskTuban.getTaskFields().get(0).f_tablename, configTaskTuban.getTaskFields());
        tuBanKeyValue.clear();
        //获取图斑的所有字段的名字和值,用于字段显示
        for (TaskField taskField:
                configTaskTuban.getTaskFields()) {
            if (taskField.f_fieldname.equals("f_id")) {
                tuBanKeyValue.put("f_id", (String) taskField.getValue());
            } else if (taskField.f_fieldname.equals("f_shape")) {
                tuBanKeyValue.put("f_shape", (String) taskField.getValue());
            } else if (taskField.f_fieldname.equals("f_shape1")) {
                tuBanKeyValue.put("f_shape1", (String) taskField.getValue());
            } else if (taskField.f_fieldname.equals("f_status")) {
                tuBanKeyValue.put("f_status", "" + taskField.getValue());
            }
        }
        plotAreaOperate.setVisibility(View.GONE);
        new_plot_point_center_iv.setVisibility(View.VISIBLE);
        //初始化画图样式
        initGeometryStyle();
        //初始化图层
        initLayer();
        //修改边界
        ToolView.setVisibility(View.GONE);
        //修改边界
        iv_adjust_point.setSelected(false);
        iv_adjust_len.setSelected(false);
        iv_adjust_angle.setSelected(false);
        iv_adjust_whole.setSelected(false);
        iv_rotate_whole.setSelected(false);
        iv_map_pan.setSelected(canPanMap);
        selectPosIndex = -1;
        selectPoint = null;
        selectMapPos = null;
        //关闭提示窗口
        isGoneTipView = false;
        isGoneTipView2 = false;
    }

    @Override
    public void showLayout() {
        super.showLayout();
        addLayout();
        ((MainActivity)mContext).setLayoutVisibility(false, false, false,false, false, false, true, false, false,false);
        ((MainActivity) mContext).hideLocAreaButton();
        ((MainActivity) mContext).hideSobotButton();
        ((MainActivity) mContext).getMapView().getOptions().setScaleBarPadding(new ScreenPos(DensityUtil.dip2px(mContext, 10),
                DensityUtil.dip2px(mContext, 60)));
    }

    /**
     * Restores this page from the stack by re-adding only the layers that were created. Null
     * layers are skipped.
     */
    @Override
    public void showLayoutFromStack() {
        addLayout();
        ((MainActivity)mContext).setLayoutVisibility(false, false, false,false, false, false, true, false, false,false);
        if(m_layerPoint != null) {
            ((MainActivity) mContext).getMapView().getLayers().add(m_layerPoint);
        }
        if(m_layerLine != null){
            ((MainActivity) mContext).getMapView().getLayers().add(m_layerLine);
        }
        if(m_layerPolygon != null) {
            ((MainActivity) mContext).getMapView().getLayers().add(m_layerPolygon);
        }
        if(m_layerCenter != null) {
            ((MainActivity) mContext).getMapView().getLayers().add(m_layerCenter);
        }

        // The zoom is restored only together with a saved center. A duration of 0 jumps without
        // animation.
        if(mCenterPos != null) {
            ((MainActivity) mContext).getMapView().setFocusPos(mCenterPos,0);
            ((MainActivity) mContext).getMapView().setZoom(mZoomLevel,0);
        }
        ((MainActivity) mContext).hideLocAreaButton();
        ((MainActivity) mContext).hideSobotButton();
        ((MainActivity) mContext).getMapView().getOptions().setScaleBarPadding(new ScreenPos(DensityUtil.dip2px(mContext, 10),
                DensityUtil.dip2px(mContext, 60)));
    }

    public AlertDialog showDialog(ConfigZjdCompPlotAreaMgr.onCheckListener checkListener) {
        final AlertDialog dialog = new AlertDialog.Builder(mContext).setView(R.layout.plot_area_tip_dialog_layout).create();
        // Shown before the lookups because the layout views are found on the shown dialog.
        dialog.show();

        TextView tipTv = dialog.findViewById(R.id.content_tv);
        View okTv = dialog.findViewById(R.id.ok_tv);
        View reWriteTv = dialog.findViewById(R.id.reset_write_tv);

        // The distance in the message is always 1 km.
        tipTv.setText("您勾绘的范围距拍照点已超过" + 1 + "公里");

        okTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog is dismissed only when a listener exists. With a null listener both
                // buttons do nothing.
                if (checkListener != null) {
                    checkListener.onOk();
                    dialog.dismiss();
                }
            }
        });

        reWriteTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (checkListener != null) {
                    checkListener.onReWrite();
                    dialog.dismiss();
                }
            }
        });

        return dialog;
    }
    @Override
    public void takeMediaFinish() {
        if(infoPop != null){
            // Media type is 202 when who is 0 and 203 otherwise, filtered by this tuban's f_id.
            String[] pArgs = new String[]{tuBanKeyValue.get("f_id"), String.valueOf(who == 0 ? 202 : 203)};
            //数据库操作，传入当前key
            List<Media> list = dataManager.selectMedias("f_galleryid=? and f_typetype = ? ",pArgs, "order by f_time desc",null, strErr);
            // An empty result leaves the popup's images unchanged.
            if (CollectionUtil.isNotEmpty(list)) {
                infoPop.setScanImages(who, list);
            }
        }
    }


    /**
     * 拍照、录像、录音的监听器
     */
    class SignResultReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                // -1 marks a missing REQUESTCODE, and such broadcasts are ignored. path may be
                // null.
                int requestCode = intent.getIntExtra("REQUESTCODE", -1);
                String path = intent.getStringExtra("sign");
                if (requestCode != -1) {
                    if (infoPop != null) {
                        infoPop.onSignResult(requestCode, path);
                    }
                }
            }
        }
    }
    @Override
    @PermissionCancel(rquestCode = 12)
    public void videoCancel() {
        ToastUtil.showMsg(mContext, "请打开该权限,否则无法进行录制视频!");
    }


    /**
     * Deletes the tapped polygon, found by the id stored in its metadata.
     */
    private class PolygonDeleteClickListener extends VectorElementEventListener {

        @Override
        public boolean onVectorElementClicked(VectorElementClickInfo clickInfo) {
            // Acts only while POINTIN equals DEFAULT. Otherwise it returns false and leaves the
            // click unconsumed.
            if(POINTIN != DEFAULT) {
                return false;
            }
            String tuBanId = clickInfo.getVectorElement().getMetaDataElement("key_polygon_delete_id").getString();
            if (polygons != null) {
                GWMultiPolygon t = polygons.get(tuBanId);
                if (t != null) {
                    delGwMultiPolygon(t);
                    // Returning true consumes the click once the polygon is deleted.
                    return true;
                }
            }
            // Unknown ids, or no polygon map, leave the click unconsumed.
            return false;
        }
    }
}
