package com.garralin.cloudquery_leader.configtask.ui;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garralin.cloudquery_gansu.R;
import com.garralin.cloudquery_leader.MainActivity;
import com.garralin.cloudquery_leader.BaseLayout;
import com.garralin.cloudquery_leader.app.SurveyApp;
import com.garralin.cloudquery_leader.configtask.db.ConfigTaskDataManager;
import com.garralin.cloudquery_leader.configtask.db.ConfigTaskDataManagerFactory;
import com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskInfo;
import com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskTuban;
import com.garralin.cloudquery_leader.configtask.db.bean.TaskField;
import com.garralin.cloudquery_leader.gallery.bean.Media;
import com.garralin.cloudquery_leader.permission.annotation.PermissionCancel;
import com.garralin.cloudquery_leader.photopicker.PhotoPickerActivity;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.DensityUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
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
import java.util.List;
import java.util.Map;

import app.dialog.MeasurePopup;

public class ConfigZjdPlotAreaMgr extends BaseLayout {
    private static int DEFAULT = 113;
    public LocalVectorDataSource m_vdsPoint = null;
    public LocalVectorDataSource m_vdsLine = null;
    private LocalVectorDataSource m_vdsPolygon = null;
    public VectorLayer m_layerPoint = null;
    public VectorLayer m_layerLine = null;
    public VectorLayer m_layerPolygon = null;
    public VectorLayer m_layerCenter = null;
    /**
     * This buffer is passed to data manager queries to receive error text.
     */
    StringBuffer strErr = new StringBuffer();
    ConfigTaskDataManager dataManager;
    /* 任务数据实体 */
    ConfigTaskInfo taskInfo;
    /* 图斑数据 */
    private ConfigTaskTuban configTaskTuban;
    Map<String, String> tuBanKeyValue = new HashMap<>();
    private Map<String, PlotPolygon> polygons;

    private boolean isShape1;
    private int areaUnit = 1;
    private int needStep;
    private int step = 1;

    /**
     * POINTIN starts equal to DEFAULT, which is the state in which clicked plots can be removed.
     */
    private int POINTIN = DEFAULT;

    private ImageView new_plot_point_center_iv, iv_adjust;

    private LinearLayout plotAreaOperate;

    private int selectIndex = -1;
    private Point selectPoint;
    private MapPos selectMapPos;

    private MapPos mCenterPos;
    private float mZoomLevel;

    private boolean hasZs;
    private MeasurePopup infoPop;
    private int who;
    private boolean isGoneTipView;
    private boolean isGoneTipView2;


    /**
     * The picker opens without the camera option in select mode 1. Its result returns to
     * MainActivity under request code 1112.
     */
    public void select() {
        Intent newIntent = new Intent(mContext, PhotoPickerActivity.class);
        newIntent.putExtra("is_show_camera", false);
        newIntent.putExtra("select_mode", 1);
        ((MainActivity) mContext).startActivityForResult(newIntent, 1112);
    }

    public void setData(ConfigTaskInfo taskInfo, ConfigTaskTuban configTaskTuban, boolean isShape1, int areaUnit, int needStep, boolean hasZs) {
        this.isShape1 = isShape1;
        this.taskInfo = taskInfo;
        this.configTaskTuban = configTaskTuban;
        this.areaUnit = areaUnit;
        this.needStep = needStep;
        this.hasZs = hasZs;

        // The database file is derived from the first task field's table name, for example
        // CONFIG_TASK_PATH/xx.db for table xx. The field list must not be empty, or get(0) throws.
        dataManager = ConfigTaskDataManagerFactory.getConfigTaskDataManager(mContext, SurveyApp.CONFIG_TASK_PATH + File.separator + configTaskTuban.getTaskFields().get(0).f_tablename + ".db", configTaskTuban.getTaskFields().get(0).f_tablename, configTaskTuban.getTaskFields());
        // Clearing first keeps keys from a previously loaded plot from carrying over.
        tuBanKeyValue.clear();
        for (TaskField taskField : configTaskTuban.getTaskFields()) {
            if (taskField.f_fieldname.equals("f_id")) {
                // A value that is not a String throws ClassCastException here. Below, f_status,
                // f_lon, f_lat and f_zdkzxx are converted to text, so a null value is stored as
                // "null".
                tuBanKeyValue.put("f_id", (String) taskField.getValue());
            } else if (taskField.f_fieldname.equals("f_shape")) {
                tuBanKeyValue.put("f_shape", (String) taskField.getValue());
            } else if (taskField.f_fieldname.equals("f_shape1")) {
                tuBanKeyValue.put("f_shape1", (String) taskField.getValue());
            } else if (taskField.f_fieldname.equals("f_status")) {
                tuBanKeyValue.put("f_status", taskField.getValue() + "");
            } else if (taskField.f_fieldname.equals("f_lon")) {
                tuBanKeyValue.put("f_lon", taskField.getValue() + "");
            } else if (taskField.f_fieldname.equals("f_lat")) {
                tuBanKeyValue.put("f_lat", taskField.getValue() + "");
            } else if (taskField.f_fieldname.equals("f_zdkzxx")) {
                tuBanKeyValue.put("f_zdkzxx", String.valueOf(taskField.getValue()));
            }
        }

        // This resets the panel to its first state: the operation bar and adjust button are hidden
        // and the center marker is shown.
        plotAreaOperate.setVisibility(View.GONE);
        new_plot_point_center_iv.setVisibility(View.VISIBLE);
        iv_adjust.setVisibility(View.GONE);
        iv_adjust.setSelected(false);

        initGeometryStyle();
        initLayer();

        // Clearing the selection means no vertex from the previous plot stays selected; -1 means
        // no index is selected.
        selectIndex = -1;
        selectPoint = null;
        selectMapPos = null;
        isGoneTipView = false;
        isGoneTipView2 = false;

        // The drawing step is reset to 1 after locating, and the step view is refreshed to match.
        locate();

        this.step = 1;
        refreshStepView();
    }


    /**
     * This lighter overload forces isShape1 to false and copies only four keys. It keeps the other
     * settings and the current step, and it does not call locate().
     */
    public void setData(ConfigTaskTuban configTaskTuban) {
        isShape1 = false;
        this.configTaskTuban = configTaskTuban;

        dataManager = ConfigTaskDataManagerFactory.getConfigTaskDataManager(mContext, SurveyApp.CONFIG_TASK_PATH + File.separator + configTaskTuban.getTaskFields().get(0).f_tablename + ".db", configTaskTuban.getTaskFields().get(0).f_tablename, configTaskTuban.getTaskFields());
        tuBanKeyValue.clear();
        for (TaskField taskField : configTaskTuban.getTaskFields()) {
            if (taskField.f_fieldname.equals("f_id")) {
                tuBanKeyValue.put("f_id", (String) taskField.getValue());
            } else if (taskField.f_fieldname.equals("f_shape")) {
                tuBanKeyValue.put("f_shape", (String) taskField.getValue());
            } else if (taskField.f_fieldname.equals("f_shape1")) {
                tuBanKeyValue.put("f_shape1", (String) taskField.getValue());
            } else if (taskField.f_fieldname.equals("f_status")) {
                tuBanKeyValue.put("f_status", taskField.getValue() + "");
            }
        }

        plotAreaOperate.setVisibility(View.GONE);
        new_plot_point_center_iv.setVisibility(View.VISIBLE);
        initGeometryStyle();
        initLayer();

        iv_adjust.setVisibility(View.GONE);
        iv_adjust.setSelected(false);
        selectIndex = -1;
        selectPoint = null;
        selectMapPos = null;
        isGoneTipView = false;
        isGoneTipView2 = false;
    }

    public androidx.appcompat.app.AlertDialog showDialog(onCheckListener checkListener) {
        final androidx.appcompat.app.AlertDialog builder = new androidx.appcompat.app.AlertDialog.Builder(mContext).p(R.layout.plot_area_tip_dialog_layout).a();
        // The dialog is shown before its views are looked up, because the AlertDialog content view
        // exists only once the dialog is created.
        builder.show();
        TextView content_tv = (TextView) builder.findViewById(R.id.content_tv);
        TextView ok_tv = (TextView) builder.findViewById(R.id.ok_tv);
        TextView reset_write_tv = (TextView) builder.findViewById(R.id.reset_write_tv);

        // The distance in the message is always the literal 1.
        String content = "您勾绘的范围距拍照点已超过" + 1 + "公里";
        content_tv.setText(content);
        ok_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both buttons dismiss the dialog only after calling the listener, so with a null
                // listener the dialog stays open.
                if (checkListener != null) {
                    checkListener.onOk();
                    builder.dismiss();
                }
            }
        });
        reset_write_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkListener != null) {
                    checkListener.onReWrite();
                    builder.dismiss();
                }
            }
        });
        return builder;
    }

    public interface onCheckListener {

        void onOk();

        void onReWrite();
    }

    @Override
    public void showLayout() {
        super.showLayout();
        addLayout();
        ((MainActivity) mContext).setLayoutVisibility(false, false, false, false, false, false, true, false, false, false);
        ((MainActivity) mContext).hideLocAreaButton();
        ((MainActivity) mContext).hideSobotButton();
        ((MainActivity) mContext).getMapView().getOptions().setScaleBarPadding(new ScreenPos(DensityUtil.dip2px(mContext, 10.0f), DensityUtil.dip2px(mContext, 60.0f)));

    }

    class SignResultReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                // A missing REQUESTCODE reads as -1 and is ignored, as is any result that arrives
                // while no popup exists.
                int requestCode = intent.getIntExtra("REQUESTCODE", -1);
                String signPath = intent.getStringExtra("sign");
                if (requestCode != -1 && null != infoPop) {
                    infoPop.onSignResult(requestCode, signPath);
                }
            }
        }
    }

    @Override
    public void showLayoutFromStack() {
        // Unlike showLayout, this path does not call super.showLayout(). Instead it re-adds
        // whichever layers were already built.
        addLayout();
        ((MainActivity) mContext).setLayoutVisibility(false, false, false, false, false, false, true, false, false, false);
        if (null != m_layerPoint) {
            ((MainActivity) mContext).getMapView().getLayers().add(m_layerPoint);
        }
        if (null != m_layerLine) {
            ((MainActivity) mContext).getMapView().getLayers().add(m_layerLine);
        }
        if (null != m_layerPolygon) {
            ((MainActivity) mContext).getMapView().getLayers().add(m_layerPolygon);
        }
        if (null != m_layerCenter) {
            ((MainActivity) mContext).getMapView().getLayers().add(m_layerCenter);
        }

        // The camera is restored only if a center was saved. A duration of 0 jumps straight there
        // with no animation.
        if (null != mCenterPos) {
            ((MainActivity) mContext).getMapView().setFocusPos(mCenterPos, 0f);
            ((MainActivity) mContext).getMapView().setZoom(mZoomLevel, 0f);
        }
        ((MainActivity) mContext).hideLocAreaButton();
        ((MainActivity) mContext).hideSobotButton();
        ((MainActivity) mContext).getMapView().getOptions().setScaleBarPadding(new ScreenPos(DensityUtil.dip2px(mContext, 10.0f), DensityUtil.dip2px(mContext, 60.0f)));
    }

    /**
     * This class holds every map element drawn for one plot, so the plot can be removed as a unit.
     */
    class PlotPolygon {
        private List<MapPos> positions;
        private List<Double> xs = new ArrayList<>();
        private List<Double> ys = new ArrayList<>();

        private List<Point> points;
        private List<Line> lines;
        private List<Text> texts;
        private Polygon polygon;
        private Text label;
        private Marker marker;
        private String id;

        private com.vividsolutions.jts.geom.Polygon wktPolygon;

        public PlotPolygon(String id, Polygon polygon, List<Line> lines, List<Text> texts, List<Point> points, Text label, List<MapPos> positions, Marker marker) {
            this.id = id;
            this.polygon = polygon;
            this.lines = lines;
            this.texts = texts;
            this.points = points;
            this.label = label;
            this.positions = positions;
            this.marker = marker;

            // xs, ys and wktPolygon are computed once from positions here. Later changes to that
            // list are not reflected in them.
            for (MapPos pos : positions) {
                xs.add(pos.getX());
                ys.add(pos.getY());
            }

            this.wktPolygon = getWktPolygonByPos(positions);
        }

        public Text getLabel() {
            return label;
        }

        public Marker getMarker() {
            return marker;
        }

        public List<Line> getLines() {
            return lines;
        }

        public List<Point> getPoints() {
            return points;
        }

        public Polygon getPolygon() {
            return polygon;
        }

        public List<MapPos> getPositions() {
            return positions;
        }

        public List<Double> getXs() {
            return xs;
        }

        public List<Double> getYs() {
            return ys;
        }

        public List<Text> getTexts() {
            return texts;
        }

        public com.vividsolutions.jts.geom.Polygon getWktPolygon() {
            return wktPolygon;
        }
    }

    public void takeMediaFinish() {
        if (null != infoPop) {
            // Media rows are matched by the plot's f_id and a type code: who == 0 queries type
            // 202, any other value queries 203.
            String[] whereArgs = new String[]{tuBanKeyValue.get("f_id"), String.valueOf(who == 0 ? 202 : 203)};
            List<Media> allMedia = dataManager.selectMedias("f_galleryid=? and f_typetype = ? ", whereArgs, "order by f_time desc", null, strErr);
            // An empty result leaves the popup's current images as they are.
            if (CollectionUtil.isNotEmpty(allMedia)) {
                infoPop.setScanImages(who, allMedia);
            }
        }
    }

    /**
     * This runs when the permission request with code 12 is declined.
     */
    @PermissionCancel(rquestCode = 12)
    public void videoCancel() {
        ToastUtil.showMsg(mContext, "请打开该权限,否则无法进行录制视频!");
    }

    private class PlotRemoveListener extends VectorElementEventListener {
        @Override
        public boolean onVectorElementClicked(VectorElementClickInfo info) {

            // Removal only works while POINTIN still equals DEFAULT; returning false lets the
            // click go on to other handlers.
            if (POINTIN != DEFAULT) {
                return false;
            }
            // The ID metadata is the key into polygons, so only elements tagged with the same ID
            // as their PlotPolygon entry can be removed by a click.
            String id = info.getVectorElement().getMetaDataElement("ID").getString();
            if (polygons != null) {
                PlotPolygon plotPolygon = polygons.get(id);
                if (plotPolygon != null) {
                    // Each element has to be removed from the source it was added to: marker,
                    // polygon and label from the polygon source, lines and edge texts from the
                    // line source, and vertices from the point source.
                    m_vdsPolygon.remove(plotPolygon.getMarker());
                    m_vdsPolygon.remove(plotPolygon.getPolygon());
                    m_vdsPolygon.remove(plotPolygon.getLabel());

                    List<Line> lines = plotPolygon.getLines();
                    List<Text> texts = plotPolygon.getTexts();
                    for (Line line : lines) {
                        m_vdsLine.remove(line);
                    }

                    for (Text text : texts) {
                        m_vdsLine.remove(text);
                    }

                    for (Point point : plotPolygon.getPoints()) {
                        m_vdsPoint.remove(point);
                    }

                    // The entry is dropped only after its elements are gone, so a second click on
                    // the same ID finds nothing and returns false.
                    polygons.remove(id);
                    return true;
                }
            }
            return false;
        }
    }

}
