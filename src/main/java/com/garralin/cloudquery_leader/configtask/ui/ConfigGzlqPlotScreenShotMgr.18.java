package com.garralin.cloudquery_leader.configtask.ui;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import com.garralin.cloudquery_gansu.R;
import com.garralin.cloudquery_leader.BaseLayout;
import com.garralin.cloudquery_leader.MainActivity;
import com.garralin.cloudquery_leader.app.GWMultiPolygon;
import com.garralin.cloudquery_leader.app.SurveyApp;
import com.garralin.cloudquery_leader.configtask.db.ConfigTaskDataManager;
import com.garralin.cloudquery_leader.configtask.db.ConfigTaskDataManagerFactory;
import com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskInfo;
import com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskTuban;
import com.garralin.cloudquery_leader.configtask.db.bean.TaskField;
import com.garralin.cloudquery_leader.util.DensityUtil;
import com.garralin.mobile.core.MapPos;
import com.garralin.mobile.core.ScreenPos;
import com.garralin.mobile.datasources.LocalVectorDataSource;
import com.garralin.mobile.layers.VectorElementEventListener;
import com.garralin.mobile.layers.VectorLayer;
import com.garralin.mobile.ui.VectorElementClickInfo;
import com.garralin.mobile.vectorelements.Line;
import com.garralin.mobile.vectorelements.Marker;
import com.garralin.mobile.vectorelements.Point;
import com.garralin.mobile.vectorelements.Polygon;
import com.garralin.mobile.vectorelements.Text;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import app.dialog.InfoPopup;
import map.tools.TapDetector;

/**
 * 图班地图拍照
 */
public class ConfigGzlqPlotScreenShotMgr extends BaseLayout {

    private static int DEFAULT = 113;

    int POINTIN = ConfigGzlqPlotScreenShotMgr.DEFAULT;

    private ConfigTaskTuban configTaskTuban;

    /**
     * 里面控制点的集合
     */
    ArrayList<MapPos> m_pointList = null;
    /**
     * 点图层相关的数据源
     */
    public LocalVectorDataSource m_vdsPoint = null;
    public VectorLayer m_layerPoint = null;
    /**
     * 线图层相关的数据源
     */
    public LocalVectorDataSource m_vdsLine = null;
    public VectorLayer m_layerLine = null; // Line layer
    /**
     * 面图层相关的数据源
     */
    private LocalVectorDataSource m_vdsPolygon = null;
    public VectorLayer m_layerPolygon = null;
    /**
     * 铆钉图层相关的数据源
     */
    private LocalVectorDataSource m_vdsCenter = null;
    public VectorLayer m_layerCenter = null;
    /**
     *点要素集合
     */
    private ArrayList<Point> m_points = null;
    /**
     * 标记线段的文字
     */
    private ArrayList<Text> m_texts_dist = null;

    private ArrayList<Line> m_lines = null;

    private ArrayList<Text>m_tps_point=null;
    /**
     *角度标注
     */
    ArrayList<Text>m_texts_angle=null;
    /**
     *面要素
     */
    private Polygon m_polygon = null;
    /**
     * 面积标注文本
     */
    private Text m_text_area = null;
    /**
     * 面的中心点marker
     */
    private Marker centerMarker = null;

    private MapPos centerPos = null;

    private View ToolView;
    private int selectPosIndex = -1;
    private Point selectPoint;
    private MapPos selectMapPos;
    //视图地图
    private MapPos mCenterPos;
    private float mZoomLevel;


    private InfoPopup infoPop;


    private boolean isShape1;

    private ViewGroup mPlotAreaLayout;
    private TapDetector mNewPolygonOverlay = null;
    private boolean hasZs;

    private int areaUnit = 1;

    private boolean canPanMap = false;

    ConfigTaskDataManager dataManager;
    ConfigTaskInfo taskInfo;

    private LinearLayout plotAreaOperate;
    private ImageView new_plot_point_center_iv;
    private ImageView iv_adjust_point;
    private ImageView iv_adjust_len;
    private ImageView iv_adjust_angle;
    private ImageView iv_adjust_whole;
    private ImageView iv_rotate_whole;
    private ImageView iv_map_pan;

    private boolean isGoneTipView;
    private boolean isGoneTipView2;
    private boolean isAngleClockWise = true;

    /**
     * 步骤
     */
    private int step = 1;
    private int needStep;

    Map<String, String> tuBanKeyValue = new HashMap<>();

    @Override
    public void destroyLayout() {

        if (mPlotAreaLayout != null) {
            mUiContainer.removeView(mPlotAreaLayout);
            mPlotAreaLayout = null;
        }

        if (mNewPolygonOverlay != null) {
            mNewPolygonOverlay.setClickEnabled(false);
            mNewPolygonOverlay = null;
        }

        m_pointList = null;
        m_points = null;
        m_lines=null;
        m_texts_dist=null;
        m_tps_point=null;
        m_texts_angle=null;

        m_polygon = null;
        m_text_area = null;
        centerMarker = null;
        centerPos = null;


        iv_adjust_point.setSelected(false);
        selectPosIndex = -1;
        selectPoint = null;
        selectMapPos = null;


        // Unlike hiding, this drops both layers and data sources, so a later showLayoutFromStack
        // adds nothing until setData builds new layers.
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
        if (m_layerCenter != null) {
            ((MainActivity) mContext).getMapView().getLayers().remove(m_layerCenter);
            m_layerCenter = null;
            m_vdsCenter = null;
        }

        // The map is emptied but kept, so polygons stays non-null after destroy.
        if (polygons != null) {
            polygons.clear();
        }

        ((MainActivity) mContext).getMapView().setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false hands every touch back to the map view's own gestures and
                // replaces whatever touch listener was set before.
                return false;
            }
        });

        infoPop = null;
    }

    Map<String, GWMultiPolygon> polygons;

    @Override
    public void hiddenLayout() {
        if (mPlotAreaLayout != null) {
            mPlotAreaLayout.setVisibility(View.GONE);
        }

        iv_adjust_point.setSelected(false);
        selectPosIndex = -1;
        selectPoint = null;
        selectMapPos = null;

        // Layers are removed from the map but their references are kept, so showLayoutFromStack
        // can add the same layers and contents back.
        if (m_layerPoint != null) {
            ((MainActivity) mContext).getMapView().getLayers().remove(m_layerPoint);
        }
        if (m_layerLine != null) {
            ((MainActivity) mContext).getMapView().getLayers().remove(m_layerLine);
        }
        if (m_layerPolygon != null) {
            ((MainActivity) mContext).getMapView().getLayers().remove(m_layerPolygon);
        }
        if (m_layerCenter != null) {
            ((MainActivity) mContext).getMapView().getLayers().remove(m_layerCenter);
        }
        // Camera position and zoom are saved here so showLayoutFromStack can restore the same view
        // instantly with zero duration.
        mCenterPos = ((MainActivity) mContext).getMapView().getFocusPos();
        mZoomLevel = ((MainActivity) mContext).getMapView().getZoom();
    }

    @Override
    protected boolean isVisible() {
        // False after destroy as well, because the layout reference is then null.
        if (mPlotAreaLayout != null && mPlotAreaLayout.getVisibility() == View.VISIBLE) {
            return true;
        }

        return false;
    }

    public void setData(ConfigTaskInfo taskInfo, ConfigTaskTuban configTaskTuban, boolean isShape1, int areaUnit, int needStep, boolean hasZs) {
        this.isShape1 = isShape1;
        this.taskInfo = taskInfo;
        this.configTaskTuban = configTaskTuban;
        this.areaUnit = areaUnit;
        this.needStep = needStep;
        this.hasZs = hasZs;


        // Requires at least one task field, since get(0) throws on an empty list; the first
        // field's table name picks both the database file (CONFIG_TASK_PATH/<name>.db) and the
        // table.
        dataManager = ConfigTaskDataManagerFactory.getConfigTaskDataManager(mContext, SurveyApp.CONFIG_TASK_PATH + File.separator + configTaskTuban.getTaskFields().get(0).f_tablename + ".db", configTaskTuban.getTaskFields().get(0).f_tablename, configTaskTuban.getTaskFields());

        // Cleared first so values from a previously shown tuban never carry over; fields outside
        // this list are ignored.
        tuBanKeyValue.clear();
        for (TaskField taskField : configTaskTuban.getTaskFields()) {
            switch (taskField.f_fieldname) {
                case "f_id":
                    // f_id, f_shape and f_shape1 are cast to String, so a non-string value throws
                    // and a null value is stored as null.
                    tuBanKeyValue.put("f_id", (String) taskField.getValue());
                    break;
                case "f_shape":
                    tuBanKeyValue.put("f_shape", (String) taskField.getValue());
                    break;
                case "f_shape1":
                    tuBanKeyValue.put("f_shape1", (String) taskField.getValue());
                    break;
                case "f_status":
                    // Concatenation turns a null value into the text "null" rather than null;
                    // f_lon, f_lat and f_kzxx do the same.
                    tuBanKeyValue.put("f_status", taskField.getValue() +"");
                    break;
                case "f_lon":
                    tuBanKeyValue.put("f_lon", taskField.getValue() + "");
                    break;
                case "f_lat":
                    tuBanKeyValue.put("f_lat", taskField.getValue() + "");
                    break;
                case "f_kzxx":
                    tuBanKeyValue.put("f_kzxx", String.valueOf(taskField.getValue()));
                    break;
            }
        }


        //隐藏面积距离布局
        plotAreaOperate.setVisibility(View.GONE);
        new_plot_point_center_iv.setVisibility(View.VISIBLE);
        ToolView.setVisibility(View.GONE);
        iv_adjust_point.setSelected(false);
        iv_adjust_len.setSelected(false);
        iv_adjust_angle.setSelected(false);
        iv_adjust_whole.setSelected(false);
        iv_rotate_whole.setSelected(false);
        // canPanMap is not reset here, so the pan button keeps its state across setData calls.
        iv_map_pan.setSelected(canPanMap);


        //配置绘制图形数据
        initPlotConfig();
        initGeometryStyle();
        initLayer();

        // selectPosIndex -1 together with null selectPoint and selectMapPos means no point is
        // selected; the three are always reset together.
        selectPosIndex = -1;
        selectPoint = null;
        selectMapPos = null;
        isGoneTipView = false;
        isGoneTipView2 = false;
        isAngleClockWise = true;
        locate();

        // Each new data set restarts at the first step before the step view is refreshed.
        step = 1;
        refreshStepView();
    }

    public static interface onCheckListener {
        void onReWrite();

        void onOk();
    }

    public AlertDialog showDialog(final onCheckListener checkListener) {
        final AlertDialog dialog = new AlertDialog.Builder(mContext).setView(R.layout.plot_area_tip_dialog_layout).create();
        // Shown before the lookups because the dialog's content views exist only once it is shown.
        dialog.show();
        TextView contentTv = (TextView) dialog.findViewById(R.id.content_tv);
        TextView okTv = (TextView) dialog.findViewById(R.id.ok_tv);
        TextView resetWriteTv = (TextView) dialog.findViewById(R.id.reset_write_tv);
        contentTv.setText("您勾绘的范围距拍照点已超过" + (1) + "公里");
        okTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissal happens only through a non-null listener; with null, both buttons
                // leave the dialog open.
                if (checkListener != null) {
                    checkListener.onOk();
                    dialog.dismiss();
                }
            }
        });
        resetWriteTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkListener != null) {
                    checkListener.onReWrite();
                    dialog.dismiss();
                }
            }
        });
        return dialog;
    }

    @Override
    public void showLayout() {
        super.showLayout();

        addLayout();
        ((MainActivity) mContext).setLayoutVisibility(false, false, false, false, false, false, true, false, false, false);
        ((MainActivity) mContext).hideLocAreaButton();
        ((MainActivity) mContext).hideSobotButton();
        ((MainActivity) mContext).getMapView().getOptions().setScaleBarPadding(new ScreenPos(DensityUtil.dip2px(mContext, 10), DensityUtil.dip2px(mContext, 60)));
    }

    @Override
    public void showLayoutFromStack() {
        // Unlike showLayout, super.showLayout is not called here; the stored layers are added back
        // instead.
        addLayout();
        ((MainActivity) mContext).setLayoutVisibility(false, false, false, false, false, false, true, false, false, false);
        if (m_layerPoint != null) {
            ((MainActivity) mContext).getMapView().getLayers().add(m_layerPoint);
        }
        if (m_layerLine != null) {
            ((MainActivity) mContext).getMapView().getLayers().add(m_layerLine);
        }
        if (m_layerPolygon != null) {
            ((MainActivity) mContext).getMapView().getLayers().add(m_layerPolygon);
        }
        if (m_layerCenter != null) {
            ((MainActivity) mContext).getMapView().getLayers().add(m_layerCenter);
        }
        // Only set after a hide, so a layout that was never hidden keeps the current camera.
        if (mCenterPos != null) {
            ((MainActivity) mContext).getMapView().setFocusPos(mCenterPos, 0);
            ((MainActivity) mContext).getMapView().setZoom(mZoomLevel, 0);
        }
        ((MainActivity) mContext).hideLocAreaButton();
        ((MainActivity) mContext).hideSobotButton();
        ((MainActivity) mContext).getMapView().getOptions().setScaleBarPadding(new ScreenPos(DensityUtil.dip2px(mContext, 10), DensityUtil.dip2px(mContext, 60)));
    }

    /**
     * 点击面要素时删除对应的图班面
     */
    private class PolygonDeleteClickListener extends VectorElementEventListener {
        @Override
        public boolean onVectorElementClicked(VectorElementClickInfo info) {
            // Deletion runs only while POINTIN equals DEFAULT; in any other mode the click returns
            // false, so it is not consumed and passes on to other handling.
            if (POINTIN != DEFAULT) {
                return false;
            }
            // The element's "key_polygon_delete_id" metadata must match a key in polygons; with no
            // map or no match, false is returned and nothing is deleted.
            String key = info.getVectorElement().getMetaDataElement("key_polygon_delete_id").getString();
            if (polygons != null) {
                GWMultiPolygon polygon = polygons.get(key);
                if (polygon != null) {
                    delGwMultiPolygon(polygon);
                    return true;
                }
            }
            return false;
        }
    }
}
