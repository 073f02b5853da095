package com.garralin.cloudquery_leader.configtask.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;
import androidx.cardview.widget.CardView;

import com.garralin.cloudquery_gansu.R;
import com.garralin.cloudquery_leader.BaseLayout;
import com.garralin.cloudquery_leader.MainActivity;
import com.garralin.cloudquery_leader.MgrRegistry;
import com.garralin.cloudquery_leader.app.PubDef;
import com.garralin.cloudquery_leader.app.SurveyApp;
import com.garralin.cloudquery_leader.app.UserDbManager;
import com.garralin.cloudquery_leader.cloud.bean.CloudService;
import com.garralin.cloudquery_leader.cloud.db.CloudDbManager;
import com.garralin.cloudquery_leader.configtask.db.ConfigTaskDataManager;
import com.garralin.cloudquery_leader.configtask.db.auto.ConfigTaskGroupFactory;
import com.garralin.cloudquery_leader.configtask.db.auto.helper.ConfigTaskGroupHelper;
import com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskInfo;
import com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskTuban;
import com.garralin.cloudquery_leader.gallery.bean.Media;
import com.garralin.cloudquery_leader.util.PointUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.mobile.core.MapPos;
import com.garralin.mobile.datasources.LocalVectorDataSource;
import com.garralin.mobile.layers.VectorLayer;
import com.garralin.mobile.projections.Projection;
import com.garralin.mobile.styles.LineStyle;
import com.garralin.mobile.styles.MarkerStyle;
import com.garralin.mobile.styles.MarkerStyleBuilder;
import com.garralin.mobile.styles.PointStyle;
import com.garralin.mobile.styles.PolygonStyle;
import com.garralin.mobile.styles.TextStyle;
import com.garralin.mobile.ui.MapView;
import com.garralin.mobile.vectorelements.Line;
import com.garralin.mobile.vectorelements.Marker;
import com.garralin.mobile.vectorelements.Point;
import com.garralin.mobile.vectorelements.Polygon;
import com.garralin.mobile.vectorelements.Text;
import garralin.tdtlibrary.util.Spatialcalculate;

import app.dialog.SuccessDialog;
import functions.Consumer2;
import app.base64.MissionUtil;
import app.location2.LocationOverlay;
import map.tools.TapDetector;
import reactive.RxObservable;
import schedulers.SchedulerProvider;

import java.io.File;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class ConfigTaskPlotAreaMgr extends BaseLayout {

    public static final int FROM_MAP = 1;
    public static final int FROM_LIST = 2;


    private static final String F_ID = "f_id";
    private static final String F_REQUESTID = "f_requestid";//流程ID
    private static final String F_SHAPE = "f_shape";//图斑wktgw
    private static final String F_SHAPE1 = "f_shape1";//图斑wkt80
    private static final String F_STATUS = "f_status";


    public static final int TYPE_POINT = 1;
    public static final int TYPE_POLYGON = 2;
    private int mFromTag;
    private View popViewGroup;
    private PopupWindow popupWindowGroup;
    private EditText et_group;
    private ImageView iv_input_coord_group;
    private View backGroup;
    private View confirmGroup;
    private String polygonKey;
    private ImageView map_iv_locate_work_area;

    private ViewGroup mPlotAreaLayout;

    private ImageView plotAreaBack;
    private ImageView plotAreaIvMultipolygon;
    private ImageView plotAreaIvOk;
    private Button plotAreaFinishBtn;
    private ImageView plotAreaIvRevoke;
    ImageView plotAreaIvClear;
    private ImageView plotAreaIvLayer;
    private CardView plotAreaTip;
    private ImageView plotAreaTipCloseIv;
    private TextView plotAreaTipTv;
    private View plotAreaTip2;
    private ImageView plotAreaTipCloseIv2;
    private TextView plotAreaTipTv2;
    private LinearLayout plotAreaOperate;
    private ImageView new_plot_point_center_iv;
    private ImageView iv_adjust;

    private View ly_view_move;
    private ImageView iv_move_close;
    private ImageView iv_move_top;
    private ImageView iv_move_bottom;
    private ImageView iv_move_left;
    private ImageView iv_move_right;
    private ImageView iv_switch_point;
    private  List<CloudService>  cloudServices;

    private LocationOverlay myLocationOverlay;//位置图标



    private MapView mMapView;
    private ImageView map_iv_auto_add_point;
    private int mType = TYPE_POLYGON;
    private TapDetector mNewPolygonOverlay = null;

    public LocalVectorDataSource m_vdsPoint = null;
    public LocalVectorDataSource m_vdsLine = null;
    private LocalVectorDataSource m_vdsPolygon = null;
    public VectorLayer m_layerPoint = null;
    public VectorLayer m_layerLine = null;
    public VectorLayer m_layerPolygon = null;


    private ArrayList<MapPos> m_pointList = null;
    private ArrayList<Line> m_lines = null;
    private ArrayList<Text> m_texts = null;
    private ArrayList<Point> m_points = null;

    private Polygon m_polygon = null;
    private Text m_text = null;
    private boolean m_bResult = false;


    ProgressDialog mProgressDialog;
    StringBuffer strErr = new StringBuffer();

    private PointStyle pointStyle;

    private PointStyle lastPointStyle;//图斑最后一个点样式

    private LineStyle lineStyle;

    private PolygonStyle polygonStyle;

    private TextStyle textStyle;

    private MapPos mCenterPos;

    private float mZoomLevel;


    private Point selectPoint;

    private PointStyle selectPointStyle;

    private StringBuffer strCloudAreaCode = new StringBuffer();
    private StringBuffer strLocationName = new StringBuffer();
    private StringBuffer returnId = new StringBuffer();

    private Projection m_proj;
    /**
     * -1 means no vertex is selected.
     */
    private int selectIndex = -1;//选中点的索引
    private static int POINT_IN_POLYGONS = 111;
    private static int POINT_IN_POINTLIST = 112;
    private static int DEFAULT = 113;

    private int POINTIN = DEFAULT;

    private boolean isGoneTipView = false;//tip提示
    private boolean isGoneTipView2 = false;//tip提示

    private boolean isIllegal = false; //选择定位是否合法

    private int areaUnit = 1;//1:平方米,2亩


    /**
     * Values of the current plot, keyed by the F_ constants; F_ID is used as the gallery id when
     * loading its photos.
     */
    Map<String, String> tuBanKeyValue = new HashMap<>();
    ConfigTaskDataManager dataManager;
    private Map<String, PlotPolygonInfo> polygons;
    StringBuffer xzqdmBuf = new StringBuffer();
    StringBuffer xzqmcBuf = new StringBuffer();
    StringBuffer xzqdmSysBuf = new StringBuffer();

    private boolean isShape1;
    private MapPos selectMapPos;

    private Runnable mRunnable;

    public ConfigTaskPlotAreaMgr(Context context, ViewGroup layout, MgrRegistry mgrReg) {
        super(context, layout, mgrReg);
        // The context must be a MainActivity, because the map view and projection are both taken
        // from it.
        mMapView = ((MainActivity) context).getMapView();
        m_proj = ((MainActivity) context).getBaseProjection2();


    }

    private void addPlotAreaWKT() {
        List<MapPos> wkt = new ArrayList<>();


        // A polygon needs at least three vertices and must not self-intersect; either failure
        // shows a toast and nothing is saved.
        if (mType == TYPE_POLYGON) {
            wkt = m_pointList;
            if (m_pointList.size() < 3) {
                ToastUtil.showMsg(mContext, "绘制多边形至少需要三个点");
                return;
            } else {
                if (!MissionUtil.isNonIntersectingFromStart(m_pointList)) {
                    ToastUtil.showMsg(mContext, "绘制的多边形不合法");
                    return;
                }
            }


        }

        // The center is computed in WGS84 and compared with photo longitude and latitude, which
        // are treated as WGS84 too.
        MapPos centerPos = PointUtil.getCenterPosWgs84(m_proj, (ArrayList<MapPos>) wkt);
        List<Media> mediaList = dataManager.selectMediasByGalleryId(tuBanKeyValue.get(F_ID), strErr);
        if (mediaList == null) {
            Toast.makeText(mContext, strErr.toString(), Toast.LENGTH_SHORT).show();
        } else if (mediaList.size() != 0) {
            for (Media media : mediaList) {
                if (media.getType() == 1) {
                    if (Spatialcalculate.toMeters(PubDef.MapPos84ToGeoPoint(centerPos), PubDef.MapPos84ToGeoPoint(new MapPos(media.getLon(), media.getLat())))>=1000) {//1公里
                        // A copy is needed because wkt is reassigned above and the anonymous
                        // listener can only capture an effectively final variable.
                        List<MapPos> finalWkt = wkt;
                        // Only the first photo of type 1 lying 1000 meters or more from the plot
                        // center triggers the dialog; the return below means saving happens only
                        // through onOk.
                        showDialog(new onCheckListener() {
                            @Override
                            public void onOk() {
                                saveWKT(finalWkt);
                            }

                            @Override
                            public void onReWrite() {
                                // Rewriting reuses the clear button's own click handler, so it
                                // clears exactly what a manual clear would.
                                if (plotAreaIvClear != null) {
                                    plotAreaIvClear.callOnClick();
                                }
                            }
                        });
                        return;
                    }
                }
            }
        }
        saveWKT(wkt);

    }

    private Marker addPolygonDeleteIv() {
        MarkerStyleBuilder Bld = new MarkerStyleBuilder();
        Bld.setBitmap(PubDef.resIdToGwBitmap(mContext, R.drawable.close_multi_icon));
        Bld.setScaleWithDPI(true);
        Bld.setSize(20);
        double x = 0;
        double y = 0;
        for (MapPos mapPos : m_pointList) {
            x += mapPos.getX();
            y += mapPos.getY();
        }

        // The marker sits at the plain average of the vertices, not the area centroid, computed in
        // WGS84 before projecting; the 0.000001 added to the y sum is divided by the vertex count
        // too, so with 4 vertices it shifts y by 0.00000025.
        MapPos pos = PubDef.getPosOnMapFrom84(m_proj, new MapPos(x / m_pointList.size(), (y + 0.000001) / m_pointList.size()));
        MarkerStyle style = Bld.buildStyle();
        return new Marker(pos, style);
    }

    /**
     * 在图中添加面积文字
     */
    private void addTextOverlay() {
        double x = 0;
        double y = 0;
        for (MapPos mapPos : m_pointList) {
            x += mapPos.getX();
            y += mapPos.getY();
        }

        NumberFormat numberFormat = new DecimalFormat("##0.0");
        NumberFormat numberFormat2 = new DecimalFormat("##0.00");

        MapPos pos = PubDef.getPosOnMapFrom84(m_proj, new MapPos(x / m_pointList.size(), y / m_pointList.size()));
        // Area text is square meters with two decimals when areaUnit is 1, otherwise mu with one
        // decimal, dividing by 666.66 square meters per mu; for example 2000 square meters shows
        // as 3.0亩.
        m_text = new Text(pos, textStyle, areaUnit == 1 ? numberFormat2.format(Spatialcalculate.toAreaMapPos(m_pointList)) + "平方米" : numberFormat.format(Spatialcalculate.toAreaMapPos(m_pointList) / 666.66) + "亩");
        m_vdsPolygon.add(m_text);
    }

    /**
     * Replaces the last vertex marker with one in the normal style, so a new vertex can take the
     * last-point style. m_points and m_pointList must stay parallel by index, because the index
     * taken from m_points is used on m_pointList.
     */
    private void changeLastPointToNormal() {
        if (m_points == null || m_points.size() <= 0 || m_pointList == null || m_pointList.size() <= 0) return;

        int lastIndex = m_points.size() - 1;
        Point point = m_points.get(lastIndex);
        MapPos mapPos = m_pointList.get(lastIndex);

        Point point2 = new Point(PubDef.getPosOnMapFrom84(m_proj, mapPos), pointStyle);
        m_vdsPoint.remove(point);

        // Removing and then inserting at the same index keeps the vertex order in m_points.
        m_points.remove(lastIndex);

        m_vdsPoint.add(point2);

        m_points.add(lastIndex, point2);

    }

    /**
     * The reverse of changeLastPointToNormal: the last vertex is redrawn in lastPointStyle. Both
     * lists must be non-empty, otherwise nothing changes.
     */
    private void changeNormalPointToLast() {
        if (m_points == null || m_points.size() <= 0 || m_pointList == null || m_pointList.size() <= 0)
            return;

        int lastIndex = m_points.size() - 1;
        Point point = m_points.get(lastIndex);
        MapPos mapPos = m_pointList.get(lastIndex);

        Point point2 = new Point(PubDef.getPosOnMapFrom84(m_proj, mapPos), lastPointStyle);
        m_vdsPoint.remove(point);
        m_points.remove(lastIndex);

        m_vdsPoint.add(point2);
        m_points.add(lastIndex, point2);

    }

    private boolean cheackHaveGroup() {
        // The group database is the file named after the task table under CONFIG_TASK_PATH, so
        // taskInfo must be set before this is called.
        ConfigTaskGroupHelper configTaskGroupHelper = ConfigTaskGroupFactory.getFactory().getConfigTaskGroupHelper(SurveyApp.CONFIG_TASK_PATH + File.separator + taskInfo.f_tablename + ".db", taskInfo.f_tablename);
        if (configTaskGroupHelper != null && configTaskGroupHelper.checkGroupExist()) return true;
        return false;
    }

    /**
     * Applies the same rules as addPlotAreaWKT, but shows a long toast in the center of the screen
     * and returns false instead of stopping a save.
     */
    private boolean checkIsPolygon() {
        if (m_pointList.size() < 3) {
            ToastUtil.showMsgInCenterLong(mContext, "绘制多边形至少需要三个点");
        } else if (!MissionUtil.isNonIntersectingFromStart(m_pointList)) {
            ToastUtil.showMsgInCenterLong(mContext, "绘制的多边形不合法");
        } else {
            return true;
        }
        return false;
    }

    private static final int REQUEST_CLOUD_NEW = 1;
    private static final int REQUEST_ADV_CLOUD_NEW = 2;

    private ConfigTaskTuban configTaskTuban;
    ConfigTaskInfo taskInfo;

   private  final int delayTime=5000;

    private final int gap=5;

    /**
     * The handler is created without a looper, so it runs messages on the thread that builds this
     * manager. Only what == 1 is handled, and msg.obj must then be a CloudService.
     */
    private Handler mHandler= new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if(msg.what==1) {
                mProgressDialog.dismiss();
                if (m_bResult) {

                    SuccessDialog successDialog = new SuccessDialog(mContext);
                    successDialog.setCancelable(false);
                    successDialog.setCanceledOnTouchOutside(false);
                    successDialog.show();
                    // The success dialog cannot be cancelled by the user and closes itself after
                    // 2000 ms on the main thread.
                    RxObservable.timer(2000, TimeUnit.MILLISECONDS).observeOn(SchedulerProvider.mainThread()).subscribe(new Consumer2<Long>() {
                        @Override
                        public void accept(Long aLong) throws Exception {
                            successDialog.dismiss();
                        }
                    });


                    CloudService cloudService = (CloudService) msg.obj;
                    PubDef.CountyInfo ci = new PubDef.CountyInfo();
                    // regionName is set only when the county lookup succeeds, while regionCode is
                    // always set from strCloudAreaCode.
                    if (UserDbManager.getInstance(mContext).getCountyNameByCode(strCloudAreaCode.toString(), ci, strErr)) {
                        cloudService.regionName = ci.name;
                    }

                    cloudService.regionCode = strCloudAreaCode.toString();
                    cloudService.state = 0;
                    boolean result = CloudDbManager.getInstance(mContext).addNewCloudToDb(cloudService, strErr);

                    if (!result) {
                        ToastUtil.showMsg(mContext, "将新增云查询写入数据库失败！---" + strErr);
                    }
                    // The broadcast and the return to the previous screen happen even when the
                    // database write failed; that failure is only shown as a toast.
                    mContext.sendBroadcast(new Intent("basic.cloud.add"));
                    backBtnClick();
                } else {
                    mProgressDialog.dismiss();
                    // The error text shown is whatever the request left in strErr, displayed for
                    // 4000 ms.
                    ToastUtil.showMsg(mContext, "新增云查询请求失败：" + strErr, 4000);
                }
            }
        }
    };

    private int mNeedQueryTime = 0;

    /**
     * onOk saves the drawn shape despite the distance warning, and onReWrite clears the drawing so
     * it can be redrawn.
     */
    public interface onCheckListener {
        void onOk();

        void onReWrite();
    }

    private boolean isCover;

    private boolean isSuccess;
}
