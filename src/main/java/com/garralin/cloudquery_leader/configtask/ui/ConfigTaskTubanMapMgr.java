package com.garralin.cloudquery_leader.configtask.ui;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.garralin.cloudquery_gansu.R;
import com.garralin.cloudquery_leader.BaseLayout;
import com.garralin.cloudquery_leader.MainActivity;
import com.garralin.cloudquery_leader.MgrRegistry;
import com.garralin.cloudquery_leader.app.PubDef;
import com.garralin.cloudquery_leader.configtask.db.ConfigTaskDataManager;
import com.garralin.cloudquery_leader.configtask.db.auto.bean.TaskGroupInfo;
import com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskInfo;
import com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskTuban;
import com.garralin.cloudquery_leader.configtask.db.bean.RegionEntity;
import com.garralin.cloudquery_leader.configtask.db.bean.TaskField;
import com.garralin.cloudquery_leader.configtask.db.bean.TuBanStatusBean;
import com.garralin.cloudquery_leader.gallery.bean.FilterBean;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.GCJ02Util;
import com.garralin.cloudquery_leader.util.GpsUtils;
import com.garralin.cloudquery_leader.util.SharedPrefUtil;
import com.garralin.cloudquery_leader.util.ThreadUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.cloudquery_leader.view.GwEditText;
import com.garralin.mobile.core.MapPos;
import com.garralin.mobile.core.MapPosVector;
import com.garralin.mobile.datasources.LocalVectorDataSource;
import com.garralin.mobile.graphics.Color;
import com.garralin.mobile.layers.VectorLayer;
import com.garralin.mobile.projections.Projection;
import com.garralin.mobile.styles.LineStyleBuilder;
import com.garralin.mobile.styles.MarkerStyleBuilder;
import com.garralin.mobile.styles.PolygonStyle;
import com.garralin.mobile.styles.TextStyle;
import com.garralin.mobile.vectorelements.Line;
import com.garralin.mobile.vectorelements.Polygon;
import com.garralin.mobile.vectorelements.Text;

import garralin.tdtlibrary.util.GeoPoint;
import io.reactivex.disposables.CompositeDisposable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import app.location2.LocationOverlay;

public class ConfigTaskTubanMapMgr extends BaseLayout {
    private ImageView gps_status_iv;
    private TextView gps_status_tv;


    private RecyclerView styleRecycler;
    private com.wenld.multitypeadapter.CommonAdapter<ConfigTaskInfo> styleAdapter;
    private GwEditText et_searchkey;
    private TextView tv_search;
    private ImageView iv_tips_close;
    private ImageView iv_title_right;
    private TextView tv_title_right;
    private View view_filter_dc_state;
    private View view_title_right;
    private View backView;
    private View configTaskListBottomLayout, view__choose_tips;
    private LinearLayout configTaskListManageLayout, configTaskListManageDel, configTaskListManageReceive, configTaskListManageUav;
    private ImageView ivMerge;
    private ImageView iv_layer;
    private boolean showPolygon = false;
    private View topView;//顶部
    private TextView tv_title;
    private TextView tv_add, tv_submit;
    private View view_all, view_my, view_wdc, view_search, view_add, view_new_msg, view_upload;

    private ViewGroup mDailyTaskTbMapLayout;
    private ImageView               iv_manage;
    private List<TaskField> taskFields;
    ConfigTaskInfo  taskInfo;
    private List<ConfigTaskTuban> chosenTubanList = new ArrayList<>();
    private List<String> deleteFids = new ArrayList<>();
    private LocationOverlay myLocationOverlay;
    private Projection mProj = null;
    private LocalVectorDataSource m_vdsPolygon = null;
    private LocalVectorDataSource m_vdsPolygon1 = null;
    private LocalVectorDataSource m_vdsText = null;
    private LocalVectorDataSource m_vdsLine = null;
    public  VectorLayer           m_layerPolygon = null;
    public  VectorLayer           m_layerPolygon1 = null;
    public  VectorLayer           m_layerText = null;
    public  VectorLayer           m_layerLine = null;
    private ImageView iv_locate_center, iv_polygon_switch;
    private ImageView snap_detail_iv_locate;
    private int fillColor = 0xFF0000;//填充色
    private int redstorkColor = 0xFFFF0000;
    private int yellowStorkColor = 0xFFF7B51C;
    private int blueFillColor = 0x662F86FA;
    private int blueStorkColor = 0xFF2F86FA;
    private MapPos mCenterPos = null;
    private MarkerStyleBuilder centetBuilder;
    private RegionEntity chosenRegion;
    private PolygonStyle redStyle;
    private PolygonStyle yellowStyle;
    private PolygonStyle chosenStyle;
    private TextStyle textStyle1;
    ProgressDialog mProgress;
    private  String XZQDM;

    private String dbPath;
    private static final String F_STATUS = "f_status";
    private static final String F_SHAPE = "f_shape";
    private static final String F_SHAPE1 = "f_shape1";
    private static final String F_ID = "f_id";
    private static final String F_REQUESTID = "f_requestid";
    private static final String F_SHAPEG = "f_shape_g";
    private static final String F_LON = "f_lon";
    private static final String F_LAT = "f_lat";
    private static final int  POLYGON_CLICK  = 1;
    private boolean hasSearchItem = true;

    private List<ConfigTaskTuban> tubanList = new ArrayList<>();
    private Map<String, ConfigTaskTuban> tubanMap = new HashMap<>();
    private Map<String,List<Polygon>> polygonsMap = new HashMap<>();
    private Map<String, ConfigTaskInfo> childConfigTaskInfoMap = new HashMap<>();
    private Map<ConfigTaskInfo, List<TaskField>> task_field = new HashMap<>();
    private List<ConfigTaskInfo> childConfigTaskInfoList = new ArrayList<>();
    private List<TaskGroupInfo> searchGroupInfos;

    private FilterBean         mFilterBean;
    private ConfigTaskDataManager taskDataManager;

    private TextView tv_my_num;
    private TextView tv_wdc_num;
    private TextView tv_all_num;
    private boolean isManage;//是否是批量管理

    //变色
    private int[] colorVal = {0xFF24FF00, 0xFFF97476, 0xFF990A5D, 0xFFD7FFFF};
    /**
     * This holds four drawables, matching the count and order of colorVal above.
     */
    private int[] drawableVal = {
            R.drawable.shape_layer_green,
            R.drawable.shape_layer_color2,
            R.drawable.shape_layer_color3,
            R.drawable.shape_layer_color4};
    private Map<String, Integer> colorMap = new HashMap<>();
    private Map<String, PolygonStyle> polygonStyleMap = new HashMap<>();
    private volatile boolean isTouchMap = false;
    private double space = 0.014;
    /**
     * At or above this many tubans, addOverlays switches from polygons to line markers.
     */
    private int MAX_NUM = 200;
    private int LIMIT_NUM = 500;

    private List<RegionEntity> choseRegionList = new ArrayList<>();
    private List<RegionEntity> regionFilterList;
    /**
     * Field initializers run after the BaseLayout constructor returns, so mContext is read here
     * only once super has run.
     */
    private String WDC = mContext.getResources().getString(R.string.wdc);//未调查
    private String YDC = mContext.getResources().getString(R.string.ydc);//已调查
    private String BCDC = mContext.getResources().getString(R.string.bcdc);//补充调查
    private String WTJ = mContext.getResources().getString(R.string.wtj);//未提交
    private String YTJ = mContext.getResources().getString(R.string.ytj);//已提交
    private String XF = mContext.getResources().getString(R.string.str_task_filter_xf);//下发
    private String ISMY = mContext.getResources().getString(R.string.str_task_filter_my);
    private long lastRefreshTime;
    private GeoPoint lastLoca;

    private List<String> mClickedIds = new ArrayList<>();

    private StringBuffer strErr = new StringBuffer();
    private boolean mGpsStatusChange = false;
    private String mergeIds = "";
    private CompositeDisposable compositeDisposable;
    private List<Polygon> netPolygonList = new ArrayList<>();
    private Text m_text = null;
    private List<Text> textList = new ArrayList<>();

    private float mZoomLevel;
    private int maxOffset;

    private AddBizReceiver mAddBroadcastReceiver;
    private GpsStatusReceiver mGpsStatusBroadcast;
    private TaskRefreshAltReceiver mUploadBroadcastReceiver;

    /**
     * With no Looper given, messages are handled on the thread that creates this object.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case POLYGON_CLICK:
                    // A click that hit no tuban does nothing.
                    if (CollectionUtil.isEmpty(mClickedIds)) {
                        return;
                    }
                    // In batch manage mode a click toggles selection. Otherwise a single hit opens
                    // its detail, and several overlapping hits open a chooser.
                    if (isManage) {
                        chooseTubanAndSetColor();
                    } else {
                        if (mClickedIds.size() == 1) {
                            String bizId = mClickedIds.get(0);
                            showTaskTbDetail(bizId);
                        } else {
                            chooseTaskTb();
                        }
                    }
                    break;
            }
        };
    };

    public ConfigTaskTubanMapMgr(Context context, ViewGroup layout, MgrRegistry registry) {
        super(context, layout, registry);
        // The context must be a MainActivity; any other context fails this cast.
        mProj = ((MainActivity)context).getBaseProjection2();
    }

    class AddBizReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String bizid = intent.getStringExtra("bizid");
            // Only broadcasts for the task currently shown trigger a reload; those for other tasks
            // are ignored.
            if (bizid != null && taskInfo != null && taskInfo.f_bizid != null
                    && taskInfo.f_bizid.equals(bizid)) {
                initDatas();
            }
        }
    }


    class TaskRefreshAltReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String bizid = intent.getStringExtra("bizid");
            if (bizid != null && taskInfo != null && taskInfo.f_bizid != null
                    && taskInfo.f_bizid.equals(bizid)) {
                initDatas();
            }
        }
    }

    private class GpsStatusReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The flag stays set while hidden, so the satellite indicator can be refreshed once
            // the layout is visible again.
            mGpsStatusChange = true;
            if (isVisible()) {
                GpsUtils.refreshSatellite(gps_status_iv, gps_status_tv);
                mGpsStatusChange = false;
            }
        }
    }


    private void addLineOverlay(GeoPoint location,LocalVectorDataSource source){
        List<GeoPoint> points = new ArrayList<GeoPoint>();

        points.add(location);
        // The second point is 400 micro-degrees (0.0004°) east of the centre, so each tuban
        // becomes a short horizontal red mark.
        points.add(new GeoPoint(location.getLatitudeE6(), location.getLongitudeE6() + 400));
        MapPosVector flagsVector = new MapPosVector();
        for (int i = 0; i < points.size(); i++) {
            flagsVector.add(PubDef.getPosOnMapFromGeoPoint(mProj, points.get(i)));
        }

        LineStyleBuilder boundaryStyleBuilder = new LineStyleBuilder();
        boundaryStyleBuilder.setWidth(6);

        boundaryStyleBuilder.setColor(new Color(0xFFFF0000));
        
        Line mLine=new Line(flagsVector, boundaryStyleBuilder.buildStyle());
        mLine.autoNotifyElementChanged(false);
        source.add(mLine);

    }

    /**
     * This redraws all tuban overlays from tubanList. It does nothing while hidden or before the
     * polygon source exists.
     */
    private void addOverlays() {
        if (!isVisible()) {
            return;
        }
        if (m_vdsPolygon == null)
            return;
        // The old overlays and the polygon index are cleared before redrawing, so repeated calls
        // never stack duplicates.
        polygonsMap.clear();
        m_vdsPolygon.clear();
        m_vdsText.clear();
        m_vdsLine.clear();
        try {
            if(tubanList != null  && tubanList.size() > 0){
                final StringBuffer ids=new StringBuffer();
                final List<String> pendingIds=new ArrayList<>();
                // Status sync is only attempted for 1 to 50 tubans; with more, ids stays empty and
                // the worker thread skips the server check.
                if(tubanList.size()>0&&tubanList.size()<=50) {
                    for (int i = 0; i < tubanList.size(); i++) {
                        List<TaskField> fieldList = tubanList.get(i).getTaskFields();
                        for (TaskField field : fieldList) {
                            if(field.f_fieldname.equals(F_ID)) {
                                // Under mode "2", only tubans whose status is 2 are sent. The
                                // break leaves the field loop, so any other status contributes no
                                // id.
                                if(SharedPrefUtil.getString("tbStatusSync").equals("2")){
                                    if(tubanList.get(i).getStatus()!=2){
                                        break;
                                    }
                                    // This builds a comma list with no leading comma, e.g. ids
                                    // "a", "b", "c" give "a,b,c".
                                    if(TextUtils.isEmpty(ids.toString())) {
                                        ids.append((String) field.getValue());
                                    }else {
                                        ids.append(",");
                                        ids.append((String) field.getValue());
                                    }
                                }else if(SharedPrefUtil.getString("tbStatusSync").equals("3")){
                                    // Under mode "3", every tuban's id is sent, and those with
                                    // status 5 are also kept in pendingIds for updateYTJStatus.
                                    // Any mode other than "2" or "3" adds nothing here.
                                    if(tubanList.get(i).getStatus()==5){
                                        pendingIds.add((String) field.getValue());
                                    }
                                    if(TextUtils.isEmpty(ids.toString())) {
                                        ids.append((String) field.getValue());
                                    }else {
                                        ids.append(",");
                                        ids.append((String) field.getValue());
                                    }
                                }
                                // Only the first f_id field of each tuban is used.
                                break;
                            }
                        }
                    }
                }
                ThreadUtil.runOnSubThreadC(new Runnable() {
                    @Override
                    public void run() {
                        // Mode "1" turns the server check off. The drawing step below still runs,
                        // so the map is redrawn either way.
                        if(!SharedPrefUtil.getString("tbStatusSync").equals("1")) {
                            if (!TextUtils.isEmpty(ids.toString())) {// 进行状态同步（已提交和已成册）
                                TuBanStatusBean checkBean = mApp.getSurveyLogic().checkRwStateByIds(taskInfo.f_bizid, ids.toString(), strErr);
                                if(checkBean != null){
                                    for(int i = 0; i < tubanList.size(); i++){
                                        List<TaskField> fieldList=tubanList.get(i).getTaskFields();
                                        for(TaskField field:fieldList){
                                            if(field.f_fieldname.equals(F_ID)){
                                                // Ids the server reports as submitted become status
                                                // 4, and ids reported as bound become status 8. If
                                                // an id is in both lists, submitted wins.
                                                if(checkBean.getYtj().contains((String)field.getValue())) {
                                                    tubanList.get(i).setStatus(4);
                                                }else if(checkBean.getYtb().contains((String)field.getValue())){
                                                    tubanList.get(i).setStatus(8);
                                                }
                                            }
                                        }
                                        if(checkBean.getYtj().size()!=0) {//已同步的已提交的修改状态
                                            taskDataManager.updateYTJStatus(String.join(",", checkBean.getYtj()), taskInfo.f_tablename, pendingIds);
                                        }
                                        if(checkBean.getYtb().size()!=0) {//已同步的已成册的修改状态
                                            taskDataManager.updateYtbStatus(String.join(",", checkBean.getYtb()), taskInfo.f_tablename);
                                        }
                                    }
                                }
                            }
                        }
                        // Drawing is posted back to the UI thread, after any status changes made
                        // above, so labels use the synced status.
                        ThreadUtil.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                for (int i = 0; i < tubanList.size(); i++) {
                                    //绘制图斑
                                    ConfigTaskTuban configTaskTuban=tubanList.get(i);
                                    GeoPoint location = getCenterPoint(configTaskTuban);
                                    // Centres are stored as WGS84 and are shifted to GCJ-02 only
                                    // when the app's map uses that datum.
                                    if (mApp.is_gcj02) {
                                        location = GCJ02Util.gps84ToGcj02Geo(location);
                                    }
                                    // Below MAX_NUM tubans, full polygons and status labels are
                                    // drawn. At MAX_NUM or more, each tuban is shown only as a
                                    // short line at its centre, to keep the layer light.
                                    if (tubanList.size() < MAX_NUM) {
                                        addPolygonByGallery(configTaskTuban, location, m_vdsPolygon);

                                        if (location != null) {
                                            addTextOverlay(configTaskTuban, location, m_vdsText, configTaskTuban.getStatus());
                                        }

                                    } else {
                                        if (location != null) {
                                            addLineOverlay(location, m_vdsLine);
                                        }
                                    }
                                }
                            }
                        });
                    }
                });
            }
        }catch (Exception e){
            // This catch sees only exceptions thrown before the work is handed to the worker
            // thread. Failures inside the runnables are not caught here.
            e.printStackTrace();
            ThreadUtil.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The toast is shown only if the layout is still visible, since the user may
                    // have left it meanwhile.
                    if(isVisible()) {
                        ToastUtil.showMsgInCenterLong(mContext, "图层加载失败：" + e.getMessage());
                    }
                }
            });
        }
    }

}
