package com.garralin.cloudquery_leader.cloud;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.garralin.cloudquery_gansu.R;
import com.garralin.cloudquery_leader.BaseLayout;
import com.garralin.cloudquery_leader.MainActivity;
import com.garralin.cloudquery_leader.MgrRegistry;
import com.garralin.cloudquery_leader.app.Common;
import com.garralin.cloudquery_leader.app.PubDef;
import com.garralin.cloudquery_leader.app.SortType;
import com.garralin.cloudquery_leader.app.Spatialcalculate;
import com.garralin.cloudquery_leader.cloud.adapter.CloudTypeOpenAdapter;
import com.garralin.cloudquery_leader.cloud.adapter.CloudVipDetailAnalyseRecyclerAdapter;
import com.garralin.cloudquery_leader.cloud.adapter.CloudVipImageAdapter;
import com.garralin.cloudquery_leader.cloud.adapter.CloudVipMultiLandAdapter;
import com.garralin.cloudquery_leader.cloud.adapter.CloudVipMultiPlanFarmAdapter;
import com.garralin.cloudquery_leader.cloud.bean.AnalyzeTypeTemporal;
import com.garralin.cloudquery_leader.cloud.bean.CloudAnalyseEntity;
import com.garralin.cloudquery_leader.cloud.bean.CloudMod;
import com.garralin.cloudquery_leader.cloud.bean.CloudService;
import com.garralin.cloudquery_leader.cloud.bean.CloudServiceRoot;
import com.garralin.cloudquery_leader.cloud.bean.GqzrbhqEntity;
import com.garralin.cloudquery_leader.cloud.bean.ImageEntity;
import com.garralin.cloudquery_leader.cloud.bean.LandGradeEntity;
import com.garralin.cloudquery_leader.cloud.bean.MultiLandTypeDataEntity;
import com.garralin.cloudquery_leader.cloud.bean.MultiPlanFarmDataEntity;
import com.garralin.cloudquery_leader.cloud.bean.SpbaEntity;
import com.garralin.cloudquery_leader.cloud.bean.ZrbhqEntity;
import com.garralin.cloudquery_leader.cloud.view.SwitchPagerRelativeLayout;
import com.garralin.cloudquery_leader.util.ConnectUtil;
import com.garralin.cloudquery_leader.util.MapUtil;
import com.garralin.cloudquery_leader.util.ThreadUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.cloudquery_leader.view.SegmentControl;
import com.garralin.cloudquery_leader.workmate.bean.ArchiveTemplateBean;
import com.garralin.mobile.core.MapPos;
import com.garralin.mobile.core.Variant;
import com.garralin.mobile.datasources.LocalVectorDataSource;
import com.garralin.mobile.layers.VectorLayer;
import com.garralin.mobile.projections.Projection;
import com.garralin.mobile.styles.MarkerStyleBuilder;
import com.garralin.mobile.vectorelements.Marker;
import com.garralin.mobile.vectorelements.Polygon;
import com.github.chrisbanes.photoview.PhotoView;
import com.vividsolutions.jts.io.WKBReader;
import com.vividsolutions.jts.io.WKTReader;

import garralin.tdtlibrary.util.GeoPoint;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.location2.LocationOverlay;

public class CloudVipDetailNewMgr extends BaseLayout {

    /**
     * Indexes for choosing the aggregate analysis model, from 0 to 2.
     */
    public static final int AGGR_ANALYZE_MODEL_JT1_INDEX = 0;
    public static final int AGGR_ANALYZE_MODEL_JT2_INDEX = 1;
    public static final int AGGR_ANALYZE_MODEL_ONLINE_MAP_INDEX = 2;

    /**
     * Message codes handled by mHandler. SAVE_BITMAP_FINISH and SERVER_GET_TEMPORAL must stay
     * distinct.
     */
    private static final int SAVE_BITMAP_FINISH = 3;

    private static final SortType DEF_SORT_TYPE = SortType.Desc;

    com.wenld.multitypeadapter.CommonAdapter adapter;
    private CloudVipDetailAnalyseRecyclerAdapter analyzeRecyclerAdapter;
    private View backView;
    private Button btn_query;
    private Button btn_share_oper;
    private View chooseView;
    private CloudTypeOpenAdapter cloudTypeOpenAdapter;

    private ViewGroup cloudVipDetailLayout;

    private TextView cloud_detail_empty_text;
    private RecyclerView hrv;
    private CloudVipImageAdapter imageAdapter;
    private ScrollView imagesLayout;
    private ImageView iv_focus;
    private ImageView iv_locate;
    private ImageView iv_table_top_right;
    private View line_table_total;
    private ListView lv_gddb_label;
    private ListView lv_table_detail;
    private CloudService mBasicCloudService;

    private MapPos mCenterPos;

    String mChatMsgId;
    private CloudMod mCloudMod;
    private CloudServiceRoot mCloudServiceRoot;
    private String mGalleryName;

    ProgressDialog mProgressDialog;
    private String mShareId;
    private float mZoomLevel;

    private SegmentControl map_cloud_detail_aggr_segcontrol;
    private View map_cloud_detail_pic_content;
    private SegmentControl map_cloud_detail_prof_segcontrol;
    private CloudVipMultiLandAdapter multiLandAdapter;
    private CloudVipMultiPlanFarmAdapter multiPlanFarmAdapter;
    private LocationOverlay myLocationOverlay;
    private ImageView openView;
    private View photo_frame;
    private PhotoView photoview_layer;
    private View popView;
    PopupWindow popupShareWindow;
    private PopupWindow popupWindow;
    private View queryView;
    private RecyclerView recyclerView_images;
    private Bitmap resultBitmap;
    private View screenshotView;
    private View secondAnalyzeView;
    private View shareView;
    private ViewGroup tableView;
    private View table_top_divider_first;
    private View table_top_divider_second;
    private View table_top_right;
    private View tips_cloud_vip_image_long;
    private View tips_cloud_vip_image_none;
    private ViewGroup titleView;
    private TextView tv_cloud_num;
    private TextView tv_cloud_type;
    private TextView tv_gddb_label_source;
    private TextView tv_table_mj;
    private TextView tv_table_mj_cal;
    private TextView tv_table_mj_draw;
    private TextView tv_table_mj_name;
    private TextView tv_table_result;
    private TextView tv_table_top_left;
    private TextView tv_table_top_mid;
    private TextView tv_table_top_right;
    private View view_table_total;
    private LinearLayout view_yellow_icon;

    private Projection mProj = null;
    private LocalVectorDataSource m_vdsPolygon = null;
    private LocalVectorDataSource m_vdsPoint = null;
    public VectorLayer m_layerPolygon = null;
    public VectorLayer m_layerPoint = null;
    private List<CloudAnalyseEntity> professionAnalyzeEntityList = new ArrayList<>();
    private List<CloudAnalyseEntity> multiTemporalAnalyzeEntityList = new ArrayList<>();
    private List<CloudAnalyseEntity> aggregateAnalyzeEntityList = new ArrayList<>();
    private List<CloudAnalyseEntity> multiTemporalRemoteAnalyseList = new ArrayList<>();
    private List<CloudAnalyseEntity> multiTemporalLandAnalyseList = new ArrayList<>();
    private List<CloudAnalyseEntity> multiTemporalFarmAnalyseList = new ArrayList<>();
    private List<CloudAnalyseEntity> multiTemporalPlanAnalyseList = new ArrayList<>();
    private List<SpbaEntity> spbaEntities = new ArrayList<>();
    private List<ZrbhqEntity> zrbhqValues = new ArrayList<>();
    private List<LandGradeEntity> landGrades = new ArrayList<>();
    private List<GqzrbhqEntity> gqzrbhqValues = new ArrayList<>();
    private List<CloudAnalyseEntity> analyzeList = new ArrayList<>();
    private List<ImageEntity> imageList = new ArrayList<>();
    private List<MultiLandTypeDataEntity> multiLandTypeDataList = new ArrayList<>();
    private List<MultiPlanFarmDataEntity> multiPlanFarmDataList = new ArrayList<>();
    private int initAnalyzeModelIndex = 0;
    private int selAnalyzeModelIndex = 0;
    private int initAggrAnalyzeModelIndex = 0;
    private int selAggrAnalyzeModelIndex = 0;
    private int selAnalyzeTypeIndex = 0;
    private int scrollHeight = 0;
    private List<AnalyzeTypeTemporal> remoteTemporals = new ArrayList<>();
    private List<AnalyzeTypeTemporal> landTemporals = new ArrayList<>();

    private boolean m_bResult = false;

    StringBuffer mStrErr = new StringBuffer();

    private boolean mNeedAdvJbntbh = true;

    private boolean mIsOpen = false;

    private static final int SERVER_GET_TEMPORAL = 1;

    private final float mPointSize = 18;

    private int mPrePhotoFrameHeight = 0;

    private SwitchPagerRelativeLayout rl_swith_pager;

    StringBuffer cloudErr = new StringBuffer();

    private boolean mCanAccept = false;
    private boolean mCanCancel = false;

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // This assumes mProgressDialog was already created before the message was sent. A null
            // dialog would throw here.
            if (msg.what == SERVER_GET_TEMPORAL) {
                mProgressDialog.dismiss();
                if (!m_bResult) {
                    ToastUtil.showMsg(mContext, "数据初始化失败：" + mStrErr);
                } else {
                    // This layout is hidden before the multi-temporal layout is shown, and that
                    // layout gets its data right after it becomes visible.
                    hiddenLayout();
                    mUiMgr.getCloudMultiTemporalMgr().showLayout();
                    mUiMgr.getCloudMultiTemporalMgr().setData(mBasicCloudService, mCloudMod, remoteTemporals,landTemporals);
                }
            }

            if (msg.what == SAVE_BITMAP_FINISH) {
                Bundle bun = msg.getData();
                boolean isSuccess = bun.getBoolean("isSuccess", false);
                String saveImgPath = bun.getString("path");

                // Only the reference is dropped; the bitmap itself is not recycled here.
                if (null != resultBitmap) {
                    resultBitmap = null;
                }

                // Dismiss only when the dialog exists and is showing, since this message can
                // arrive without one.
                if (null != mProgressDialog && mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                }

                if (isSuccess) {
                    // 通知图库更新
                    Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                    // saveImgPath is read only when isSuccess is true, so a failed save never
                    // reaches the File constructor.
                    Uri contentUri = Uri.fromFile(new File(saveImgPath));
                    mediaScanIntent.setData(contentUri);
                    mContext.sendBroadcast(mediaScanIntent);

                    ToastUtil.showMsg(mContext, "截图成功，已储存到本地！");
                } else {
                    ToastUtil.showMsg(mContext, "截图失败！");
                }
            }
        }
    };

    List<ArchiveTemplateBean> beanList = new ArrayList<>();

    public CloudVipDetailNewMgr(Context context, ViewGroup group, MgrRegistry mgrRegistry) {
        super(context, group, mgrRegistry);
        // mContext must be a MainActivity; any other context fails this cast.
        mProj = ((MainActivity) mContext).getMapProjection();
    }

    /*******************
     * 接受分享
     *******************/
    private void acceptCloud(String shareid, String chatMsgId) {
        if (TextUtils.isEmpty(shareid)) {
            ToastUtil.showMsg(mContext, "云查询分享id为空");
            return;
        }
        if (!mApp.isOnlineLogin()) {
            ToastUtil.showMsg(mContext, "离线登录状态，不支持使用该功能!");
            return;
        }
        if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
            return;
        }
        // The dialog is created once and reused on later calls. Only its message is reset here.
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(mContext);
            Common.SetProgressDialog(mProgressDialog, 0);
        }

        mProgressDialog.setMessage("数据获取中...");
        mProgressDialog.show();
        List<String> shareIds = new ArrayList<>();
        // The share ids list starts empty. The task runs on a background thread and gets this
        // manager, the share id and the chat message id.
        CloudVipDetailNewMgr.AcceptShareTask task = new CloudVipDetailNewMgr.AcceptShareTask(this, shareid, shareIds, chatMsgId);
        ThreadUtil.runOnSubThreadC(task);
    }

    /*********************
     * 加载分享云查询点、多边形
     *********************/
    private void addCloudOverlay() {
        // Type 2 gets only the polygon outline; type 1 gets a marker plus its outline; any other
        // type draws nothing.
        if (mBasicCloudService.type == 2) {
            // The fill colours have alpha 00, so they are fully transparent and only the outline
            // shows. Type 2 uses a red outline, type 1 an orange one.
            addPolygonOverlay(mBasicCloudService, 0x00ff0000, 0xffff0000);
        } else if (mBasicCloudService.type == 1) {
            addPointOverlay(mBasicCloudService);
            addPolygonOverlay(mBasicCloudService, 0x00ff0000, 0xffffa500);
        }
    }

    /**
     * Draws the cloud's outline into m_vdsPolygon and tags every piece with the cloud id. On
     * success, cloud.overlay is set to the first piece.
     */
    private void addPolygonOverlay(CloudService cloud, int fillColor, int lineColor) {
        List<Polygon> listVes = null;
        // A null shape aborts here, even for the circle branch, which does not read it.
        if (cloud.shape == null) {
            ToastUtil.showMsg(mContext, "图斑数据为空");
            return;
        }

        // Type 2, and type 1 with isCoorTrans 0, decode the stored WKB shape. Type 1 with
        // isCoorTrans 1 draws a 200 m circle around the centre instead.
        if (cloud.type == 2
                || (cloud.type == 1 && cloud.isCoorTrans == 0)) {
            WKBReader wkbReader = new WKBReader();
            com.vividsolutions.jts.geom.Geometry geom = null;
            try {
                geom = wkbReader.read(cloud.shape);
            } catch (Exception ex) {
                ToastUtil.showMsg(mContext, "加载多边形失败！" + ex.toString());
                return;
            }
            listVes = MapUtil.getPolygonListFromGeom(mProj, geom, null, fillColor,
                    lineColor);
            if (listVes == null || listVes.size() <= 0) {
                return;
            }
            for (Polygon vg : listVes) {
                m_vdsPolygon.add(vg);
                // The "cloud" metadata carries the cloud id, so a tapped map element can be
                // matched back to its cloud.
                vg.setMetaDataElement("cloud", new Variant(cloud.id));
            }
        } else if (cloud.type == 1 && cloud.isCoorTrans == 1) {
            // 以中心点为圆心、200米为半径构造圆形多边形
            GeoPoint ptGeo = new GeoPoint((int) (cloud.centerLat * 1E6),
                    (int) (cloud.centerLon * 1E6));
            MapPos center = PubDef.GeoPointToMapPosMec(ptGeo);
            // The 200 m radius is converted to map units at this point, so the circle is computed
            // in Mercator coordinates.
            float val = Spatialcalculate.getDistOnMap(ptGeo, 200);
            List<MapPos> listMec = new ArrayList<MapPos>();
            // Steps of 2π/40, or 9 degrees, starting at one step rather than zero. Each vertex is
            // converted back to WGS84 before it is stored.
            double angle = Math.PI * 2 / 40;
            for (double d = angle; d <= Math.PI * 2; d += angle) {
                double dx = center.getX() + val * Math.sin(d);
                double dy = center.getY() + val * Math.cos(d);
                MapPos mec = new MapPos(dx, dy);
                listMec.add(PubDef.MapPosMecToPos84(mec));
            }

            com.vividsolutions.jts.geom.Coordinate[] gcoordinates = new com.vividsolutions.jts.geom.Coordinate[listMec.size() + 1];

            for (int i = 0; i < listMec.size(); i++) {
                gcoordinates[i] = new com.vividsolutions.jts.geom.Coordinate(listMec.get(i).
                        getX(), listMec.get(i).getY());
            }
            // This repeats the first vertex as the last one, because a JTS LinearRing must be
            // closed.
            gcoordinates[listMec.size()] = gcoordinates[0];
            com.vividsolutions.jts.geom.GeometryFactory factory = new com.vividsolutions.jts.geom.GeometryFactory();
            com.vividsolutions.jts.geom.LinearRing ring = factory.createLinearRing(gcoordinates);
            com.garralin.mobile.vectorelements.Polygon polygon = factory.createPolygon(ring, null);

            String mapObjWktString = polygon.toText();
            // 基于com.vividsolutions.jts实现的wkt读取类
            WKTReader jtsWktReader = new WKTReader();
            com.vividsolutions.jts.geom.Geometry mapObjJtsGeometry = null;

            // 读取wkt，存储几何几何对象。
            try {
                mapObjJtsGeometry = jtsWktReader.read(mapObjWktString);
            } catch (Exception ex) {
                ToastUtil.showMsg(mContext, "加载多边形失败！" + ex.toString());
                return;
            }

            listVes = MapUtil.getPolygonListFromGeom(mProj, mapObjJtsGeometry, null,
                    fillColor, lineColor);
            if (listVes == null || listVes.size() <= 0) {
                return;
            }

            for (Polygon ve : listVes) {
                m_vdsPolygon.add(ve);
                ve.setMetaDataElement("cloud", new Variant(cloud.id));
            }
        } else {
            return;
        }

        // This line is reached only when listVes holds at least one element, because every empty
        // or failing path returns earlier.
        cloud.overlay = listVes.get(0);
    }

    private void addPointOverlay(CloudService cloud) {
        // The same microdegree truncation applies as in the circle branch.
        GeoPoint ptGeo = new GeoPoint((int) (cloud.centerLat * 1E6), (int) (cloud.centerLon * 1E6));
        MarkerStyleBuilder marketStyle = new MarkerStyleBuilder();

        marketStyle.setBitmap(PubDef.resIdToGwBitmap(mContext, R.drawable.icon_tb_my_point));
        // The 18-unit marker size is scaled by screen density, so it looks the same size on
        // different displays.
        marketStyle.setScaleWithDPI(true);
        marketStyle.setSize(mPointSize);

        Marker vg = new Marker(PubDef.getPosOnMapFromGeoPoint(mProj, ptGeo), marketStyle.buildStyle());
        m_vdsPoint.add(vg);
        vg.setMetaDataElement("cloud", new Variant(cloud.id));
    }
}
