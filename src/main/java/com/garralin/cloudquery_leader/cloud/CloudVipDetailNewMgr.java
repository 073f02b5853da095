/*
 * Shows the full-screen detail page for one cloud query result. It draws the result's point and
 * polygon on two map layers of its own, builds a strip of analysis tabs, and shows the chosen tab
 * either as a picture plus an area table or as a scrolling list of per-year images. A setData
 * overload fills the per-kind entity lists, merges them into analyzeList, selects index 0 and
 * calls refreshDetail, which picks a refresher by the tab's showAnalyseName. setData writes to
 * views that initUI creates, so addLayout must have run first. Tab clicks, swipes and the popup
 * grid all update the shared selection fields (analyzeList flags, selAnalyzeTypeIndex, the two
 * segment indices) before redrawing. Network, database and screenshot work runs on worker threads
 * and returns through mHandler or UI-thread runnables; hiddenLayout and showLayoutFromStack detach
 * and reattach the layers, while destroyLayout removes everything.
 */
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
import android.widget.Toast;
import com.garralin.cloudquery_leader.app.SurveyApp;
import com.garralin.cloudquery_leader.cloud.bean.BaseCloudService;
import com.garralin.cloudquery_leader.cloud.db.CloudDbManager;
import com.garralin.cloudquery_leader.util.RxJavaUtil;
import com.garralin.cloudquery_leader.util.StringUtil;
import com.garralin.cloudquery_leader.view.ShareFileDialog;
import com.garralin.cloudquery_leader.workmate.db.ChatDbManager;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.functions.Consumer;
import android.widget.RelativeLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.ViewTreeObserver;
import androidx.recyclerview.widget.LinearLayoutManager;
import app.location2.LocationStateUpdater;
import com.garralin.mobile.datasources.LocalSpatialIndexType;
import java.util.concurrent.atomic.AtomicInteger;
import android.widget.BaseAdapter;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.garralin.cloudquery_leader.cloud.adapter.CloudAggregateDetailAdapter;
import com.garralin.cloudquery_leader.cloud.adapter.CloudServiceDetailCommonAnalyzeAdapter;
import com.garralin.cloudquery_leader.cloud.adapter.CloudServiceDetailGqzrbhqAdapter;
import com.garralin.cloudquery_leader.cloud.adapter.CloudServiceDetailLandGradeLabelAdapter;
import com.garralin.cloudquery_leader.cloud.bean.AggregateEntity;
import com.garralin.cloudquery_leader.cloud.bean.CloudQueryItem;
import com.garralin.cloudquery_leader.cloud.bean.CommonValue;
import com.garralin.cloudquery_leader.cloud.bean.Constant;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.ImageUtil;
import java.util.Collections;
import java.util.Comparator;
import com.garralin.cloudquery_leader.cloud.adapter.CloudServiceDetailLandGradeAnalyzeAdapter;
import com.garralin.cloudquery_leader.cloud.util.CloudUtil;
import java.util.Iterator;
import com.garralin.cloudquery_leader.cloud.adapter.CloudServiceDetailSpbaAnalyzeAdapter;
import com.garralin.cloudquery_leader.cloud.adapter.CloudServiceDetailZrbhqAnalyzeAdapter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import androidx.core.content.ContextCompat;
import com.garralin.cloudquery_leader.util.BitmapUtils;
import com.garralin.cloudquery_leader.util.DensityUtil;
import com.garralin.cloudquery_leader.util.ScreenShotUtil;
import com.garralin.cloudquery_leader.util.ViewUtil;
import com.garralin.cloudquery_leader.workmate.ShareActivity;
import com.garralin.mobile.core.MapBounds;
import com.garralin.mobile.core.ScreenBounds;
import com.garralin.mobile.core.ScreenPos;
import com.garralin.mobile.renderers.RendererCaptureListener;
import com.garralin.cloudquery_leader.configtask.ui.ConfigTaskTubanDetailMgr;
import com.garralin.cloudquery_leader.dailytask.DailyTaskPrjTbDetailMgr;
import com.garralin.cloudquery_leader.gallery.quicksnap.SnapDetailMgr;
import com.garralin.cloudquery_leader.cloud.bean.CloudTag;
import com.garralin.cloudquery_leader.mgr.MapMgr;

public class CloudVipDetailNewMgr extends BaseLayout {

    /**
     * Segment indices shared by both segment controls. The first two choose which stored
     * screenshot is shown: the image refreshers match them against ImageEntity.imageType, or use
     * list position for the aggregate second segment. The third hides the picture area, and
     * screenShotLong then captures the map renderer instead of the picture.
     */
    public static final int AGGR_ANALYZE_MODEL_JT1_INDEX = 0;
    public static final int AGGR_ANALYZE_MODEL_JT2_INDEX = 1;
    public static final int AGGR_ANALYZE_MODEL_ONLINE_MAP_INDEX = 2;

    /**
     * Message code that the screenshot save tasks post to mHandler, with the isSuccess and path
     * extras in the message bundle.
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
    /**
     * The result being displayed. Almost every refresher reads its area (mj), geometry, bh number
     * or isLongPolygon flag, so it must be set before any refresh runs.
     */
    private CloudService mBasicCloudService;

    /**
     * Map camera that hiddenLayout saves together with mZoomLevel; showLayoutFromStack puts the
     * map back to this focus and zoom when the page returns from the stack.
     */
    private MapPos mCenterPos;

    /**
     * Chat message id from the share-aware setData. The accept and cancel paths pass it on so that
     * the matching chat message can be updated.
     */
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
    /**
     * Screenshot being assembled. screenShotLong and its worker tasks stack pieces onto it from
     * top to bottom, and mHandler drops the reference once the save result arrives.
     */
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
    /**
     * One local data source holds the result polygon(s) and the other the point marker. initLayer
     * wraps each in its own VectorLayer so the two can be removed and re-added on their own.
     */
    private LocalVectorDataSource m_vdsPolygon = null;
    private LocalVectorDataSource m_vdsPoint = null;
    public VectorLayer m_layerPolygon = null;
    public VectorLayer m_layerPoint = null;
    /**
     * Per-kind buckets that setData fills from entity mode: 2 goes to the profession list, 3 to
     * the multi-temporal list and 4 to the aggregate list.
     */
    private List<CloudAnalyseEntity> professionAnalyzeEntityList = new ArrayList<>();
    private List<CloudAnalyseEntity> multiTemporalAnalyzeEntityList = new ArrayList<>();
    private List<CloudAnalyseEntity> aggregateAnalyzeEntityList = new ArrayList<>();
    /**
     * Each multi-year list holds every year of one kind, picked by showAnalyseName. Only its first
     * element becomes a tab in analyzeList, and the whole list goes to the matching
     * refreshMultiTemporal method.
     */
    private List<CloudAnalyseEntity> multiTemporalRemoteAnalyseList = new ArrayList<>();
    private List<CloudAnalyseEntity> multiTemporalLandAnalyseList = new ArrayList<>();
    private List<CloudAnalyseEntity> multiTemporalFarmAnalyseList = new ArrayList<>();
    private List<CloudAnalyseEntity> multiTemporalPlanAnalyseList = new ArrayList<>();
    /**
     * Rows for the professional tables. The refreshers reload them each time a tab is selected and
     * sort them in place when the area header is tapped.
     */
    private List<SpbaEntity> spbaEntities = new ArrayList<>();
    private List<ZrbhqEntity> zrbhqValues = new ArrayList<>();
    private List<LandGradeEntity> landGrades = new ArrayList<>();
    private List<GqzrbhqEntity> gqzrbhqValues = new ArrayList<>();
    /**
     * Tabs shown both in the hrv strip and in the popup grid. The selection code keeps isSel true
     * only on the entry at selAnalyzeTypeIndex.
     */
    private List<CloudAnalyseEntity> analyzeList = new ArrayList<>();
    private List<ImageEntity> imageList = new ArrayList<>();
    private List<MultiLandTypeDataEntity> multiLandTypeDataList = new ArrayList<>();
    private List<MultiPlanFarmDataEntity> multiPlanFarmDataList = new ArrayList<>();
    /**
     * Each init value is the default that the matching sel field returns to whenever the selected
     * tab changes. The sel fields follow the current position of the profession and aggregate
     * segment controls.
     */
    private int initAnalyzeModelIndex = AGGR_ANALYZE_MODEL_JT1_INDEX;
    private int selAnalyzeModelIndex = AGGR_ANALYZE_MODEL_JT1_INDEX;
    private int initAggrAnalyzeModelIndex = AGGR_ANALYZE_MODEL_JT1_INDEX;
    private int selAggrAnalyzeModelIndex = AGGR_ANALYZE_MODEL_JT1_INDEX;
    private int selAnalyzeTypeIndex = 0;
    private int scrollHeight = 0;
    /**
     * Time lists that queryMore's worker fills. mHandler passes them to the advanced-query page
     * only after both fetches have succeeded.
     */
    private List<AnalyzeTypeTemporal> remoteTemporals = new ArrayList<>();
    private List<AnalyzeTypeTemporal> landTemporals = new ArrayList<>();

    /**
     * Outcome of queryMore's worker. It is set on the worker thread and read by mHandler once the
     * SERVER_GET_TEMPORAL message is delivered.
     */
    private boolean m_bResult = false;

    /**
     * Error buffer shared by the database, network and share calls. Toasts append its text, so the
     * message shown comes from whichever of those calls last wrote to it.
     */
    StringBuffer mStrErr = new StringBuffer();

    /**
     * Gate checked before mode-4 entities are added to the aggregate bucket; destroyLayout sets it
     * back to true.
     */
    private boolean mNeedAdvJbntbh = true;

    /**
     * Whether the analysis-type grid popup is open. refreshOpenView swaps the tab strip and
     * chooseView according to it, and the popup's dismiss listener sets it back to false.
     */
    private boolean mIsOpen = false;

    private static final int SERVER_GET_TEMPORAL = 1;

    /**
     * Marker size passed to MarkerStyleBuilder; setScaleWithDPI makes it scale with screen
     * density.
     */
    private final float mPointSize = 18;

    /**
     * Last photo_frame height seen by the global layout listener. setPhotoFrame runs only when
     * this height changes, and destroyLayout resets it to 0 so the first layout after a rebuild
     * counts as a change.
     */
    private int mPrePhotoFrameHeight = 0;
    private ViewTreeObserver.OnGlobalLayoutListener mPhotoFrameLayoutListener;

    private SwitchPagerRelativeLayout rl_swith_pager;

    StringBuffer cloudErr = new StringBuffer();

    /**
     * Share flags from the share-aware setData. If either is set the bottom share button is shown;
     * a true mCanAccept makes it accept the share, otherwise it cancels.
     */
    private boolean mCanAccept = false;
    private boolean mCanCancel = false;

    /**
     * Default-constructed Handler, bound to the looper of the thread that creates this object.
     * SERVER_GET_TEMPORAL closes the dialog and then either reports mStrErr or hands over to the
     * advanced-query page; SAVE_BITMAP_FINISH reports how the screenshot ended.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == SERVER_GET_TEMPORAL) {
                mProgressDialog.dismiss();
                if (!m_bResult) {
                    ToastUtil.showMsg(mContext, "数据初始化失败：" + mStrErr);
                } else {
                    // Hiding first detaches this page's map layers and saves the camera, so the
                    // advanced-query page starts on a clean map and this page can later be
                    // restored from the stack.
                    hiddenLayout();
                    mUiMgr.getCloudAdvQueryMgr().showLayout();
                    mUiMgr.getCloudAdvQueryMgr().setData(mBasicCloudService, mCloudMod, remoteTemporals,landTemporals);
                }
            }

            if (msg.what == SAVE_BITMAP_FINISH) {
                Bundle bun = msg.getData();
                boolean isSuccess = bun.getBoolean("isSuccess", false);
                String saveImgPath = bun.getString("path");

                // Only the reference is cleared, so the bitmap can be collected; the saved PNG on
                // disk is what remains.
                if (null != resultBitmap) {
                    resultBitmap = null;
                }

                if (null != mProgressDialog && mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                }

                if (isSuccess) {
                    // 通知图库更新
                    Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                    // A file Uri built from the saved path is what the media-scan broadcast needs
                    // to add the new PNG to the gallery.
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

    /**
     * Only the projection is cached here. Views and layers are created later by addLayout through
     * initUI, and initLayer fetches the projection again.
     */
    public CloudVipDetailNewMgr(Context context, ViewGroup group, MgrRegistry mgrRegistry) {
        super(context, group, mgrRegistry);
        mProj = ((MainActivity) mContext).getBaseProjection2();
    }

    /*******************
     * 接受分享
     *******************/
    private void acceptCloud(String shareid, String chatMsgId) {
        // The checks run cheapest first: missing id, then offline login, then no network. Each
        // shows a toast and stops before the progress dialog appears.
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
        // One progress dialog serves every long operation on this page; it is created on first use
        // and then reused with a new message.
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(mContext);
            Common.SetProgressDialog(mProgressDialog, 0);
        }

        mProgressDialog.setMessage("数据获取中...");
        mProgressDialog.show();
        // shareIds starts empty and is handed, with the share id and chat message id, to
        // AcceptShareTask, which ThreadUtil runs off the main thread.
        List<CloudService> shareIds = new ArrayList<>();
        CloudVipDetailNewMgr$AcceptShareTask task = new CloudVipDetailNewMgr$AcceptShareTask(this, shareid, shareIds, chatMsgId);
        ThreadUtil.runOnSubThreadC(task);
    }

    /*********************
     * 加载分享云查询点、多边形
     *********************/
    private void addCloudOverlay() {
        // Type 2 results get only a polygon with a red outline (0xffff0000). Type 1 results get a
        // point marker plus a polygon with an orange outline (0xffffa500). Any other type draws
        // nothing. Both fill colours have a zero alpha byte, so only the outline is visible.
        if (mBasicCloudService.type == 2) {
            addPolygonOverlay(mBasicCloudService, 0x00ff0000, 0xffff0000);
        } else if (mBasicCloudService.type == 1) {
            addPointOverlay(mBasicCloudService);
            addPolygonOverlay(mBasicCloudService, 0x00ff0000, 0xffffa500);
        }
    }

    private void addPolygonOverlay(CloudService cloud, int fillColor, int lineColor) {
        List<Polygon> listVes = null;
        // The null check comes before the type branches, so a type 1 result that would be drawn as
        // a circle around its centre still needs a non-null shape to get that far.
        if (cloud.shape == null) {
            ToastUtil.showMsg(mContext, "图斑数据为空");
            return;
        }

        // Type 2, or type 1 with isCoorTrans 0, treats the stored shape as WKB and decodes it
        // directly. Type 1 with isCoorTrans 1 ignores the shape and draws a circle. Every other
        // combination reaches the final else and returns without drawing.
        if (cloud.type == 2
                || (cloud.type == 1 && cloud.isCoorTrans == 0)) {
            WKBReader wkbReader = new WKBReader();
            com.vividsolutions.jts.geom.Geometry geom = null;
            try {
                // Malformed WKB bytes throw here; the toast shows the exception text, and nothing
                // is added to the data source.
                geom = wkbReader.read(cloud.shape);
            } catch (Exception ex) {
                ToastUtil.showMsg(mContext, "加载多边形失败！" + ex.toString());
                return;
            }
            // getPolygonListFromGeom can return several map polygons for one geometry. Each is
            // added to m_vdsPolygon and tagged with metadata key "cloud" holding the result id.
            listVes = MapUtil.getPolygonListFromGeom(mProj, geom, null, fillColor,
                    lineColor);
            if (listVes == null || listVes.size() <= 0) {
                return;
            }
            for (Polygon vg : listVes) {
                m_vdsPolygon.add(vg);
                vg.setMetaDataElement("cloud", new Variant(cloud.id));
            }
        } else if (cloud.type == 1 && cloud.isCoorTrans == 1) {
            // 以中心点为圆心、200米为半径构造圆形多边形
            GeoPoint ptGeo = new GeoPoint((int) (cloud.centerLat * 1E6),
                    (int) (cloud.centerLon * 1E6));
            // GeoPointToMapPosMec converts the centre into the planar coordinates in which the
            // sine and cosine offsets below are added.
            MapPos center = PubDef.GeoPointToMapPosMec(ptGeo);
            // getDistOnMap converts a 200 metre distance at this point into a length in the same
            // planar units as center, so the offsets form a ring of that radius.
            float val = Spatialcalculate.getDistOnMap(ptGeo, 200);
            List<MapPos> listMec = new ArrayList<MapPos>();
            // Step of 2π/40, which is 9°. d starts at 9° and grows toward 360°, with x from sin
            // and y from cos, so the first vertex lies just east of north and the ring runs
            // clockwise. Floating-point accumulation decides whether the last step, at 360°, is
            // still inside the loop bound.
            double angle = Math.PI * 2 / 40;
            for (double d = angle; d <= Math.PI * 2; d += angle) {
                double dx = center.getX() + val * Math.sin(d);
                double dy = center.getY() + val * Math.cos(d);
                MapPos mec = new MapPos(dx, dy);
                // Each vertex is converted back with MapPosMecToPos84 before it is stored, so the
                // ring ends up in the coordinates of the decoded shapes rather than the planar
                // ones.
                listMec.add(PubDef.MapPosMecToPos84(mec));
            }

            // The extra slot closes the ring: the final coordinate repeats the first, which a JTS
            // LinearRing requires.
            com.vividsolutions.jts.geom.Coordinate[] gcoordinates = new com.vividsolutions.jts.geom.Coordinate[listMec.size() + 1];

            for (int i = 0; i < listMec.size(); i++) {
                gcoordinates[i] = new com.vividsolutions.jts.geom.Coordinate(listMec.get(i).
                        getX(), listMec.get(i).getY());
            }
            gcoordinates[listMec.size()] = gcoordinates[0];
            com.vividsolutions.jts.geom.GeometryFactory factory = new com.vividsolutions.jts.geom.GeometryFactory();
            com.vividsolutions.jts.geom.LinearRing ring = factory.createLinearRing(gcoordinates);
            com.vividsolutions.jts.geom.Polygon polygon = factory.createPolygon(ring, null);

            // The circle is written to WKT and read back with WKTReader, and the resulting
            // geometry then goes through the same getPolygonListFromGeom conversion as the WKB
            // path.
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

        // Only the first map polygon is stored as cloud.overlay. Any further parts stay in
        // m_vdsPolygon but nothing on the service refers to them.
        cloud.overlay = listVes.get(0);
    }

    private void addPointOverlay(CloudService cloud) {
        // GeoPoint stores degrees as integers scaled by 1e6, and the cast truncates the rest:
        // 103.8345678 becomes 103834567.
        GeoPoint ptGeo = new GeoPoint((int) (cloud.centerLat * 1E6), (int) (cloud.centerLon * 1E6));
        MarkerStyleBuilder marketStyle = new MarkerStyleBuilder();

        marketStyle.setBitmap(PubDef.resIdToGwBitmap(mContext, R.drawable.icon_tb_my_point));
        marketStyle.setScaleWithDPI(true);
        marketStyle.setSize(mPointSize);

        // The marker is placed through the same projection as the polygons, so both layers line up
        // on the map view.
        Marker vg = new Marker(PubDef.getPosOnMapFromGeoPoint(mProj, ptGeo), marketStyle.buildStyle());
        m_vdsPoint.add(vg);
        vg.setMetaDataElement("cloud", new Variant(cloud.id));
    }

    /**
     * Runs after a share has been accepted. The button is disabled first, so it stays disabled
     * even if the database write fails. The chat message is marked with state 1 and the accepted
     * id, and on success a share.oper broadcast carries msgId, shareoper 1 and shareAcceptedId to
     * any registered receiver.
     */
    final void afterAcceptShare(String msgId, String shareAcceptedId)
    {
		btn_share_oper.setEnabled(false);
		
    	boolean bResult = ChatDbManager.getInstance(mContext).updateMessageIsSaveShareByID(1, shareAcceptedId,
				msgId, mStrErr);
    	
    	if(bResult)
    	{
    		//广播分享操作结果
        	Intent broadCastIntent = new Intent("share.oper");
        	broadCastIntent.putExtra("msgId", msgId);
        	broadCastIntent.putExtra("shareoper", 1);
        	broadCastIntent.putExtra("shareAcceptedId", shareAcceptedId);
        	mContext.sendBroadcast(broadCastIntent);
    	}
    	else
    	{
    		ToastUtil.showMsg(mContext, "消息保存失败："+mStrErr);
    	}
		
    }

	/**
	 * Counterpart used after a share is cancelled: disables the button, writes state 2 with a null
	 * accepted id, and on success broadcasts share.oper with shareoper 2 and no accepted id.
	 */
	final void afterCancelShare(String msgId)
    {
		btn_share_oper.setEnabled(false);
		boolean bResult = ChatDbManager.getInstance(mContext).updateMessageIsSaveShareByID(2, null,
				msgId, mStrErr);
		if(bResult)
    	{
    		//广播分享操作结果
        	Intent broadCastIntent = new Intent("share.oper");
        	broadCastIntent.putExtra("msgId", msgId);
        	broadCastIntent.putExtra("shareoper", 2);
        	mContext.sendBroadcast(broadCastIntent);
    	}
    	else
    	{
    		ToastUtil.showMsg(mContext, "消息取消失败："+mStrErr);
    	}
		
    }

	private void cancelMyShareCloud(String id, final String msgId)
    {
		// An empty id stops with a toast before the dialog shows or any request is made.
		if(TextUtils.isEmpty(id))
		{
			ToastUtil.showMsg(mContext, "云查询分享id为空");
			return;
		}
		
		if(mProgressDialog == null)
		{
			mProgressDialog = new ProgressDialog(mContext);
	        Common.SetProgressDialog(mProgressDialog, 0);
		}
		mProgressDialog.setMessage("数据获取中...");
		mProgressDialog.show();
		
		// Copied into a final local because the anonymous ObservableOnSubscribe below captures it,
		// and the id parameter is not final.
		final String strId = id;
		Observable
		
        .create(new ObservableOnSubscribe<String>() {

                @Override
                public void subscribe(ObservableEmitter<String> e) throws Exception {
                	
                	// Emits a single success text or an error. The error wraps mStrErr's current
                	// text in a Throwable, so the error consumer's toast shows the server's reason
                	// through getMessage.
                	boolean bResult = mApp.getSurveyLogic().cancelShareCloud(strId, mStrErr);
            		if(bResult)
            		{
            			e.onNext("取消成功！");
            		}
            		else
            		{
            			e.onError(new Throwable(mStrErr.toString()));
            		}
                }
            })
        .compose( RxJavaUtil.<String>transformerToMain())
    	.subscribe(new Consumer<String>() {

          @Override
          public void accept(String mm) throws Exception {
        	  
				if(mProgressDialog != null && mProgressDialog.isShowing())
			    {
					mProgressDialog.dismiss();
			    }
				
				afterCancelShare(msgId);
          }
      }, new Consumer<Throwable>() {
          @Override
          public void accept(Throwable throwable) throws Exception {
        	  
        	  if(mProgressDialog != null && mProgressDialog.isShowing())
			  {
				mProgressDialog.dismiss();
			  }
        	  Toast.makeText(mContext, throwable.getMessage(), Toast.LENGTH_SHORT).show();
          }
      });
	  
    }

	
	/**
	 * Generates an archive PDF for this request with the chosen template. The file goes under
	 * CLOUD_PATH/archive/requestId/, any old file of the same name is deleted, the download runs
	 * on a worker thread, and the result is reported on the UI thread through a share dialog or a
	 * toast.
	 */
	final void downloadCloudPdf(ArchiveTemplateBean template)
	{
		if(mProgressDialog==null)
		{
			mProgressDialog = new ProgressDialog(mContext);
		}
		mProgressDialog.setCancelable(false);
		mProgressDialog.setCanceledOnTouchOutside(false);
		mProgressDialog.setMessage("正在生成档案文件，请稍等...");
		mProgressDialog.show();
		
		String filename = mBasicCloudService.bh;
		// A numeric bh below getLastCloudBh()+2 is replaced by a fixed file name; a bh at or above
		// that value, or one that is not numeric, becomes the name itself. With last 40, bh 41
		// gives the fixed name and bh 42 gives 42.pdf.
		if(StringUtil.isNumeric(mBasicCloudService.bh)
				&&Integer.valueOf(mBasicCloudService.bh)<(CloudDbManager.getInstance(mContext.getApplicationContext()).getLastCloudBh(mStrErr)+2))
		{
			filename = "陇上国土云云查询结果";
		}
		filename = filename +".pdf";
		
		String strDir = SurveyApp.CLOUD_PATH+File.separator+"archive"+File.separator+mBasicCloudService.requestId+File.separator;
		File firDir = new File(strDir);
		// mkdirs creates the whole archive/requestId path the first time this request is archived.
		if(!firDir.exists())
			firDir.mkdirs();
		
		final File targetFile = new File(strDir+filename);
		// Removing any earlier copy means the zero-length check after the download only sees bytes
		// from this run.
		if(targetFile.exists())
			targetFile.delete();
		
		final String dirPath = strDir;
		final String fileName = filename;
		ThreadUtil.runOnSubThreadS(new Runnable()
		{
			public void run()
			{
				// template is an effectively final parameter, so the worker can read its id
				// directly. The worker blocks on the download and then switches back to the UI
				// thread for all view work.
				final boolean bResult = mApp.getSurveyLogic().downloadCloudArchiveByRequestId(targetFile, mBasicCloudService.requestId, template.getId(), mStrErr);
				
				ThreadUtil.runOnUiThread(new Runnable()
				{
					public void run()
					{
						if(mProgressDialog!=null && mProgressDialog.isShowing())
						{
							mProgressDialog.dismiss();
						}
						
						if(bResult)
						{
							if(targetFile.length()==0)  //文件大小为0则提示文件为空
							{
								ToastUtil.showMsgInCenterLong(mContext, "下载文件为空");
								return;
							}
							// The dialog gets the full path, directory plus file name, so that it
							// can share the finished PDF.
							ShareFileDialog dialog = new ShareFileDialog(mContext, dirPath+fileName);
							dialog.show();
						}
						else
						{
							ToastUtil.showMsgInCenterLong(mContext, "下载失败！"+mStrErr.toString());
						}
					}
				});
			}
		});
		
	}

	/**
	 * Fitting the map to the result's vertices comes first. Only when getGeoPointList returns null
	 * does the map centre on centerLat/centerLon, through setFocusPos with a zero duration, which
	 * leaves the zoom level unchanged.
	 */
	private void focusAndZoomToCloud() {
		ArrayList<GeoPoint> geoPoints = MapUtil.getGeoPointList(this.mBasicCloudService);
		if (geoPoints != null) {
			zoomToBound(geoPoints);
			return;
		}
		if (this.mBasicCloudService != null) {
			PubDef.GwPoint gwPoint = new PubDef.GwPoint();
			BaseCloudService basicCloudService = this.mBasicCloudService;
			gwPoint.dLat = basicCloudService.centerLat;
			gwPoint.dLon = basicCloudService.centerLon;
			((MainActivity) this.mContext).getMapView().setFocusPos(
		        PubDef.getPosOnMapFrom84(this.mProj, PubDef.GwPointToMapPos84(gwPoint)), 0.0f
		    );
		}
	}

    /**
     * Attaches every listener. It runs at the end of initUI because the listeners attach to views
     * found there and to analyzeRecyclerAdapter, which initUI creates.
     */
    private void initClick() {
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backBtnClick();
            }
        });

        screenshotView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                screenShotLong();
            }
        });

        shareView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSharePopupWindow(cloudVipDetailLayout);
            }
        });

        queryView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                queryMore();
            }
        });


        analyzeRecyclerAdapter.setOnItemClickListener(new CloudVipDetailAnalyseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // Tapping the tab that is already selected returns at once, so its table and image
                // are not fetched again.
                if(analyzeRecyclerAdapter.getData().get(position).isSel){
                    return;
                }
                // The selection moves in the adapter's list, the profession segment resets to its
                // default, and the redraw then picks a refresher by name with the same checks as
                // refreshDetail.
                selAnalyzeTypeIndex= position;
                selAnalyzeModelIndex = initAnalyzeModelIndex;
                for(int i = 0;i<analyzeRecyclerAdapter.getData().size();i++){
                    CloudAnalyseEntity analyseEntity = analyzeRecyclerAdapter.getData().get(i);
                    if(i == position){
                        analyseEntity.isSel = true;
                    }else{
                        analyseEntity.isSel = false;
                    }
                }
                analyzeRecyclerAdapter.notifyDataSetChanged();
                CloudAnalyseEntity entity = analyzeRecyclerAdapter.getData().get(position);
                // The four professional kinds put the profession segment back to
                // initAnalyzeModelIndex and pass image type 0 or 1 to match it. With the default
                // JT1 that means type 0.
                if (entity.showAnalyseName.equals("审批备案") || entity.showAnalyseName.equals("自然保护地")
                        || entity.showAnalyseName.equals("耕地等别") || entity.showAnalyseName.equals("保护区(国情)")) {
                    selAnalyzeModelIndex = initAnalyzeModelIndex;
                    map_cloud_detail_prof_segcontrol.setSelectedIndex(selAnalyzeModelIndex);
                    if (selAnalyzeModelIndex == AGGR_ANALYZE_MODEL_JT1_INDEX) {
                        refreshSpbaOrZrbhqOrLandGradeOrGqzrbhq(entity, 0);
                    } else if (selAnalyzeModelIndex == AGGR_ANALYZE_MODEL_JT2_INDEX) {
                        refreshSpbaOrZrbhqOrLandGradeOrGqzrbhq(entity, 1);
                    }
                }else if(entity.showAnalyseName.equals("最新影像")){
                    refreshRemoteWithoutHlv(entity);
                }else if(entity.showAnalyseName.equals("多年影像")){
                    // Multi-year tabs pass their whole per-kind list, not the tapped entity, so
                    // every year of that kind appears in the image list.
                    refreshMultiTemporalRemoteWithoutHlv(multiTemporalRemoteAnalyseList);
                }else if(entity.showAnalyseName.equals("多年现状")){
                    refreshMultiTemporalLandWithoutHlv(multiTemporalLandAnalyseList);
                }else if(entity.showAnalyseName.equals("多年土地规划")){
                    refreshMultiTemporalPlanWithoutHlv(multiTemporalPlanAnalyseList);
                }else if(entity.showAnalyseName.equals("多年基本农田")){
                    refreshMultiTemporalFarmWithoutHlv(multiTemporalFarmAnalyseList);
                }else {
                    selAnalyzeModelIndex = initAnalyzeModelIndex;
                    map_cloud_detail_prof_segcontrol.setSelectedIndex(selAnalyzeModelIndex);
                    if (selAnalyzeModelIndex == AGGR_ANALYZE_MODEL_JT1_INDEX) {
                        refreshAggregateWithoutHlv(entity,0);
                    } else if (selAnalyzeModelIndex == AGGR_ANALYZE_MODEL_JT2_INDEX) {
                        refreshAggregateWithoutHlv(entity,1);
                    }
                }
            }
        });

        openView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup is built only on the closed-to-open transition. Its dismiss listener
                // sets mIsOpen back to false and redraws, so the flag flip here handles only the
                // opening side.
                if (!mIsOpen) {
                    showPopupWindow((RelativeLayout) titleView.getParent());
                }
                mIsOpen = !mIsOpen;
                refreshOpenView();
            }
        });
        btn_query.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                queryMore();
            }
        });
        iv_focus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mBasicCloudService != null) {
                    // Zooms to the result's own shape rather than to the user's position; nothing
                    // happens before setData has supplied a service.
                    focusAndZoomToCloud();
                }
            }
        });
        iv_locate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // true asks locate to show a toast when no usable fix is available.
                locate(true);
            }
        });
        //综合查询切换
        map_cloud_detail_prof_segcontrol.setOnSegmentControlClickListener(new SegmentControl.OnSegmentControlClickListener() {
            @Override
            public void onSegmentClick(int segmentIndex) {
                // Selecting the segment that is already current is ignored.
                if(selAnalyzeModelIndex == segmentIndex){
                    return;
                }
                selAnalyzeModelIndex = segmentIndex;
                // Segments 0 and 1 only swap the picture, and the table stays as it is. A tab
                // change, by contrast, reloads both.
                if (selAnalyzeModelIndex == AGGR_ANALYZE_MODEL_JT1_INDEX || selAnalyzeModelIndex == AGGR_ANALYZE_MODEL_JT2_INDEX) {
                    // The title comes from analyzeList at selAnalyzeTypeIndex, but the entity is
                    // then found again by its isSel flag in the adapter's data; a null result
                    // means no tab is flagged, and the handler returns.
                    String title = analyzeList.get(selAnalyzeTypeIndex).showAnalyseName;
                    if (title.equals("审批备案") || title.equals("自然保护地") || title.equals("最新影像") || title.equals("耕地等别") || title.equals("保护区(国情)")) {
                        CloudAnalyseEntity entity = null;
                        for(int i = 0;i<analyzeRecyclerAdapter.getData().size();i++){
                             CloudAnalyseEntity temp = analyzeRecyclerAdapter.getData().get(i);
                             if(temp.isSel){
                                 entity = analyzeRecyclerAdapter.getData().get(i);
                                 break;
                             }
                        }
                        if(entity == null){
                            return;
                        }
                        // Only these four names redraw an image here, so "最新影像" passes the outer
                        // test but redraws nothing.
                        if (entity.showAnalyseName.equals("审批备案") || entity.showAnalyseName.equals("自然保护地") || entity.showAnalyseName.equals("耕地等别") || entity.showAnalyseName.equals("保护区(国情)")) {
                            if (selAnalyzeModelIndex == AGGR_ANALYZE_MODEL_JT1_INDEX) {
                                refreshSpbaOrZrbhqOrLandGradeOrGqzrbhqImage(entity, 0);
                            } else if (selAnalyzeModelIndex == AGGR_ANALYZE_MODEL_JT2_INDEX) {
                                refreshSpbaOrZrbhqOrLandGradeOrGqzrbhqImage(entity, 1);
                            }
                        }
                    } else if (title.equals("综合分析") || title.equals("违法用地分析")) {
                        CloudAnalyseEntity entity = null;
                        for(int i = 0;i<analyzeRecyclerAdapter.getData().size();i++){
                            CloudAnalyseEntity temp = analyzeRecyclerAdapter.getData().get(i);
                            if(temp.isSel){
                                entity = analyzeRecyclerAdapter.getData().get(i);
                                break;
                            }
                        }
                        if(entity == null){
                            return;
                        }
                        if (selAnalyzeModelIndex == AGGR_ANALYZE_MODEL_JT1_INDEX) {
                            refreshAggregateImage(entity, 0);
                        } else if (selAnalyzeModelIndex == AGGR_ANALYZE_MODEL_JT2_INDEX) {
                            refreshAggregateImage(entity, 1);
                        }
                    }
                } else if (selAnalyzeModelIndex == AGGR_ANALYZE_MODEL_ONLINE_MAP_INDEX) {
                    // The online-map segment only hides the picture area; the table underneath is
                    // left unchanged.
                    map_cloud_detail_pic_content.setVisibility(View.GONE);//图片隐藏
                }
            }
        });
        map_cloud_detail_aggr_segcontrol.setOnSegmentControlClickListener(new SegmentControl.OnSegmentControlClickListener() {
            @Override
            public void onSegmentClick(int segmentIndex) {
                // The aggregate segment always passes image type 0. refreshAggregateImage then
                // branches on selAggrAnalyzeModelIndex itself: segment 0 looks up the image with
                // imageType 0, and segment 1 takes the second list entry.
                if(selAggrAnalyzeModelIndex == segmentIndex){
                    return;
                }
                selAggrAnalyzeModelIndex = segmentIndex;
                if (selAggrAnalyzeModelIndex == AGGR_ANALYZE_MODEL_JT1_INDEX || selAggrAnalyzeModelIndex == AGGR_ANALYZE_MODEL_JT2_INDEX) {
                    String title = analyzeList.get(selAnalyzeTypeIndex).showAnalyseName;
                    if (title.equals("综合分析") || title.equals("违法用地分析")) {
                        CloudAnalyseEntity entity  = null;
                        for(int i = 0;i<analyzeRecyclerAdapter.getData().size();i++){
                            CloudAnalyseEntity temp = analyzeRecyclerAdapter.getData().get(i);
                            if(temp.isSel){
                                entity = analyzeRecyclerAdapter.getData().get(i);
                                break;
                            }
                        }
                        if(entity == null){
                            return;
                        }
                        refreshAggregateImage(entity, 0);
                    }
                } else if (selAggrAnalyzeModelIndex == AGGR_ANALYZE_MODEL_ONLINE_MAP_INDEX) {
                    map_cloud_detail_pic_content.setVisibility(View.GONE);//图片隐藏
                }
            }
        });

        // Flips the selected tab's mjSortType and its arrow icon, then rebuilds the table for the
        // four professional kinds. refreshAggregateWithoutHlv makes this header non-clickable, so
        // aggregate tabs do not reach this handler.
        table_top_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (analyzeList.get(selAnalyzeTypeIndex).mjSortType == SortType.Desc) {
                    analyzeList.get(selAnalyzeTypeIndex).mjSortType = SortType.Asc;
                    iv_table_top_right.setImageResource(R.mipmap.rise);
                } else {
                    analyzeList.get(selAnalyzeTypeIndex).mjSortType = SortType.Desc;
                    iv_table_top_right.setImageResource(R.mipmap.drop);
                }
                for (int i = 0; i < analyzeList.size(); i++) {
                    if (analyzeList.get(i).isSel) {
                        if (analyzeList.get(i).showAnalyseName.equals("审批备案")) {
                            refreshSpbaTable(spbaEntities);//表格数据刷新
                        }
                        if (analyzeList.get(i).showAnalyseName.equals("自然保护地")) {
                            // The common-type view fetches its rows again and sorts them by the
                            // last field, using the entity's flipped mjSortType.
                            refreshCommonTypeView(analyzeList.get(i));
                        }
                        if (analyzeList.get(i).showAnalyseName.equals("耕地等别")) {
                            // landGrades already holds the 非耕地 remainder row added when the tab
                            // was drawn, and the comparator keeps that row last in both
                            // directions.
                            refreshLandGradeTable(landGrades);//表格数据刷新
                        }
                        if (analyzeList.get(i).showAnalyseName.equals("保护区(国情)")) {
                            refreshCommonTypeView(analyzeList.get(i));
                        }
                        break;
                    }
                }
            }
        });
        //分享相关处理
        btn_share_oper.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // mCanAccept chooses accept; otherwise the button cancels the user's own share.
                // The share-aware setData shows the button only when one of the two flags is set.
                if (mCanAccept) {
                    acceptCloud(mShareId, mChatMsgId);
                } else {
                    cancelMyShareCloud(mShareId, mChatMsgId);
                }
            }
        });
    }

    /**
     * Creates new KD-tree-indexed data sources and wraps each in its own layer. The polygon layer
     * is added to the map view before the point layer.
     */
    private void initLayer(){

        mProj = ((MainActivity) mContext).getBaseProjection2();
        m_vdsPolygon = new LocalVectorDataSource(mProj, LocalSpatialIndexType.LOCAL_SPATIAL_INDEX_TYPE_KDTREE);
        m_vdsPoint = new LocalVectorDataSource(mProj, LocalSpatialIndexType.LOCAL_SPATIAL_INDEX_TYPE_KDTREE);

        m_layerPolygon = new VectorLayer(m_vdsPolygon);
        m_layerPoint = new VectorLayer(m_vdsPoint);

        ((MainActivity) mContext).getMapView().getLayers().add(m_layerPolygon);
        ((MainActivity) mContext).getMapView().getLayers().add(m_layerPoint);
    }

    /**
     * Inflates the page and caches its views, sets up the horizontal tab strip and the vertical
     * image list, then calls initClick and initLayer. addLayout calls this only while
     * cloudVipDetailLayout is null, and destroyLayout sets it back to null, so the next show
     * rebuilds everything.
     */
    private void initUI() {
        cloudVipDetailLayout = (ViewGroup) LayoutInflater.from(mContext).inflate(R.layout.cloud_service_vip_detail_layout2, null);
        shareView = cloudVipDetailLayout.findViewById(R.id.title_cloud_detail_pic_share);
        titleView = cloudVipDetailLayout.findViewById(R.id.vipcloud_detail_table_title);
        backView = cloudVipDetailLayout.findViewById(R.id.title_cloud_detail_pic_back);
        tv_cloud_num = cloudVipDetailLayout.findViewById(R.id.title_cloud_detail_pic_num);
        tv_cloud_type = cloudVipDetailLayout.findViewById(R.id.title_cloud_detail_pic_type);
        screenshotView = cloudVipDetailLayout.findViewById(R.id.title_cloud_detail_screenshot);
        queryView = cloudVipDetailLayout.findViewById(R.id.title_cloud_detail_more);
        queryView.setVisibility(View.GONE);
        map_cloud_detail_prof_segcontrol = cloudVipDetailLayout.findViewById(R.id.vipcloud_detail_map_prof_segcontrol);
        map_cloud_detail_aggr_segcontrol = cloudVipDetailLayout.findViewById(R.id.vipcloud_detail_map_aggr_segcontrol);
        map_cloud_detail_pic_content = cloudVipDetailLayout.findViewById(R.id.cloudservice_detail_pic_content);

        photo_frame = cloudVipDetailLayout.findViewById(R.id.cloudservice_detail_photo_frame);
        photoview_layer = cloudVipDetailLayout.findViewById(R.id.activity_cloudservice_detail_layer_pic);
        view_yellow_icon = cloudVipDetailLayout.findViewById(R.id.activity_cloudservice_detail_empty_pic);
        cloud_detail_empty_text = cloudVipDetailLayout.findViewById(R.id.cloud_detail_empty_text);

        cloudVipDetailLayout.findViewById(R.id.activity_cloudservice_detail_image_pic).setVisibility(View.GONE);

        secondAnalyzeView = cloudVipDetailLayout.findViewById(R.id.vipcloud_detail_table_analyze_sec);

        hrv = cloudVipDetailLayout.findViewById(R.id.vipcloud_detail_table_hrv);
        // The tab strip scrolls horizontally; the swipe handlers and the popup grid call
        // scrollToPosition on it so that the selected tab stays in view.
        hrv.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false));

        openView = cloudVipDetailLayout.findViewById(R.id.vipcloud_detail_type_open);
        chooseView = cloudVipDetailLayout.findViewById(R.id.vipcloud_detail_analysetype_choose_tv);

        tableView = cloudVipDetailLayout.findViewById(R.id.vipcloud_detail_table_layout);
        tv_table_result = cloudVipDetailLayout.findViewById(R.id.cloud_detail_table_result);
        tv_table_mj_draw = cloudVipDetailLayout.findViewById(R.id.cloud_detail_table_mj_draw);
        tv_table_mj_cal = cloudVipDetailLayout.findViewById(R.id.cloud_detail_table_mj_cal);
        tv_table_top_left = cloudVipDetailLayout.findViewById(R.id.cloud_detail_table_top_left);
        tv_table_top_mid = cloudVipDetailLayout.findViewById(R.id.cloud_detail_table_top_mid);
        table_top_right = cloudVipDetailLayout.findViewById(R.id.cloud_detail_table_top_right);
        tv_table_top_right = cloudVipDetailLayout.findViewById(R.id.cloud_detail_table_top_right_tv);
        iv_table_top_right = cloudVipDetailLayout.findViewById(R.id.cloud_detail_table_top_right_iv);
        table_top_divider_first = cloudVipDetailLayout.findViewById(R.id.cloud_detail_table_top_divider_first);
        table_top_divider_second = cloudVipDetailLayout.findViewById(R.id.cloud_detail_table_top_divider_second);
        lv_table_detail = cloudVipDetailLayout.findViewById(R.id.cloud_detail_table_content_lv);
        view_table_total = cloudVipDetailLayout.findViewById(R.id.ll_cloud_detail_table_total);
        line_table_total = cloudVipDetailLayout.findViewById(R.id.cloud_detail_total_below_line);
        tv_table_mj_name = cloudVipDetailLayout.findViewById(R.id.cloud_detail_table_total);
        tv_table_mj = cloudVipDetailLayout.findViewById(R.id.cloud_detail_table_areas);

        iv_table_top_right.setVisibility(View.GONE);
        tv_table_result.setVisibility(View.GONE);

        lv_gddb_label = cloudVipDetailLayout.findViewById(R.id.cloud_detail_table_content_gddb_lv);
        tv_gddb_label_source = cloudVipDetailLayout.findViewById(R.id.cloud_detail_gddb_source_tv);

        btn_query = cloudVipDetailLayout.findViewById(R.id.vipcloud_detail_query_btn);
        iv_focus = cloudVipDetailLayout.findViewById(R.id.vipcloud_detail_iv_focus);
        iv_locate = cloudVipDetailLayout.findViewById(R.id.vipcloud_detail_iv_locate);

        imagesLayout = cloudVipDetailLayout.findViewById(R.id.vipcloud_detail_images_layout);
        recyclerView_images = cloudVipDetailLayout.findViewById(R.id.vipcloud_detail_images_recyclerview);
        tips_cloud_vip_image_none = cloudVipDetailLayout.findViewById(R.id.cloud_vip_image_none);
        tips_cloud_vip_image_long = cloudVipDetailLayout.findViewById(R.id.cloud_vip_image_long);

        //上下左右滑动分析
        rl_swith_pager = (SwitchPagerRelativeLayout) cloudVipDetailLayout.findViewById(R.id.vipcloud_detail_capture);
        btn_share_oper = cloudVipDetailLayout.findViewById(R.id.cloud_detail_oper_share_btn);

        // Left and right flings move the selection one tab, stay within the list bounds, put the
        // profession segment back to its default, redraw through refreshDetail, and scroll the
        // strip to the new tab.
        rl_swith_pager.setOnFlingListener(new SwitchPagerRelativeLayout.OnFlingListener() {
            @Override
            public void toLeft() {
                // An empty tab list has no selection to move; without this check the get calls
                // would throw.
                if (analyzeList.size() <= 0) {
                    return;
                }

                // At the first tab a left fling does nothing; at the last tab toRight has the
                // matching guard.
                if (selAnalyzeTypeIndex > 0) {
                    analyzeList.get(selAnalyzeTypeIndex).isSel = false;
                    selAnalyzeTypeIndex--;
                    analyzeList.get(selAnalyzeTypeIndex).isSel = true;
                    selAnalyzeModelIndex = initAnalyzeModelIndex;
                    analyzeRecyclerAdapter.notifyDataSetChanged();
                    refreshDetail(selAnalyzeTypeIndex);
                    hrv.scrollToPosition(selAnalyzeTypeIndex);
                }
            }

            @Override
            public void toRight() {
                if (analyzeList.size() <= 0) {
                    return;
                }

                if (selAnalyzeTypeIndex < analyzeList.size() - 1) {
                    analyzeList.get(selAnalyzeTypeIndex).isSel = false;
                    selAnalyzeTypeIndex++;
                    analyzeList.get(selAnalyzeTypeIndex).isSel = true;
                    selAnalyzeModelIndex = initAnalyzeModelIndex;
                    analyzeRecyclerAdapter.notifyDataSetChanged();
                    refreshDetail(selAnalyzeTypeIndex);
                    hrv.scrollToPosition(selAnalyzeTypeIndex);
                }
            }
        });

        // Cleared before the adapter is built around this same list object, which setData later
        // refills in place.
        analyzeList.clear();

        analyzeRecyclerAdapter = new CloudVipDetailAnalyseRecyclerAdapter(analyzeList, mContext);
        hrv.setAdapter(analyzeRecyclerAdapter);

        imageList.clear();
        // Starts with empty labels and an empty list; the remote-image refreshers supply real data
        // through updateData.
        imageAdapter = new CloudVipImageAdapter(mApp, "", imageList, "");
        recyclerView_images.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false) {
            @Override
            public boolean canScrollVertically() {
                return false;// 如果你的recycleView在父布局ScrollView里，设置其不可滚动
            }
        });
        // With nested scrolling off and a fixed size, the enclosing ScrollView imagesLayout does
        // all the scrolling. screenShotLong captures that ScrollView as one long bitmap.
        recyclerView_images.setNestedScrollingEnabled(false);
        recyclerView_images.setHasFixedSize(true);
        recyclerView_images.setAdapter(imageAdapter);

        mPhotoFrameLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // 照片框高度变化时重新调整
                int height = photo_frame.getHeight();
                // Layout passes while the page is hidden return before mPrePhotoFrameHeight is
                // updated, so the first visible pass still sees the changed height and redraws the
                // frame.
                if (!isVisible()) {
                    return;
                }
                if (height != mPrePhotoFrameHeight) {
                    mPrePhotoFrameHeight = height;
                    setPhotoFrame();
                }
            }
        };
        // destroyLayout removes this listener again; while the page is only hidden, it stays
        // attached.
        photo_frame.getViewTreeObserver().addOnGlobalLayoutListener(mPhotoFrameLayoutListener);

        initClick();
        initLayer();
    }

    /**
     * Updates the location overlay from the latest fix, with a 60000 ms age limit and 200 as the
     * last limit argument. Warn type 3 means no position: the method returns false without
     * zooming. Type 1 warns but still zooms to the overlay's current point at level 16. Any other
     * type zooms silently.
     */
    private boolean locate(boolean showHint) {
        if (myLocationOverlay == null) {
            myLocationOverlay = mApp.getMyLocationOverlay();
        }

        AtomicInteger locWarnType = new AtomicInteger();
        LocationStateUpdater.updateLocationState(myLocationOverlay,
                Common.IS_LOCATE_BY_CELL, mApp.getGaodeLocation(), 60000L, mApp.getGaodedLocationTime(), 200, locWarnType);
        Log.i("setLocate", "locWarnType:" + locWarnType);
        if (locWarnType.get() == 3) {
            if (showHint) {
                ToastUtil.showMsg(mContext, "暂未定位到您的位置");
            }
            return false;
        } else if (locWarnType.get() == 1) {
            if (showHint) {
                ToastUtil.showMsg(mContext, "未获取到最新位置，请在开阔处重新定位！");
            }
        }
        zoomToCenter(myLocationOverlay.getCurrentPoint(), 16.0F);
        return true;
    }

    /**
     * Fetches the remote and land temporal lists for the advanced query on a worker thread. The
     * second fetch runs only if the first succeeded, and the outcome reaches the main thread as
     * SERVER_GET_TEMPORAL.
     */
    private void queryMore() {
        if (!mApp.isOnlineLogin()) {
            ToastUtil.showMsg(mContext, "离线登录状态，不支持使用该功能!");
            return;
        }
        if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
            return;
        }
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(mContext);
            Common.SetProgressDialog(mProgressDialog, 0);
        }
        mProgressDialog.setTitle("请稍后...");
        mProgressDialog.show();
        ThreadUtil.runOnSubThreadS(new Runnable() {
            @Override
            public void run() {
                // m_bResult holds the outcome of whichever fetch ran last: if the first fetch
                // fails, the second is skipped and mStrErr keeps the first error.
                m_bResult = mApp.getSurveyLogic().getCloudAnalyzeTemporal("遥感影像分析", remoteTemporals, mStrErr);
                if (m_bResult) {
                    m_bResult = mApp.getSurveyLogic().getCloudAnalyzeTemporal("地类分析", landTemporals, mStrErr);
                }
                Message msg = new Message();
                msg.what = SERVER_GET_TEMPORAL;
                mHandler.sendMessage(msg);
            }
        });

    }

    /**
     * Shows an aggregate screenshot. The cloud is queried only when the entity has no cached
     * images, so the first view fetches and later views reuse entity.imageList.
     */
    private void refreshAggregateImage( CloudAnalyseEntity entity,int nModelIndex) {
        map_cloud_detail_pic_content.setVisibility(View.VISIBLE);
        // The picture area is made visible first, and the online-map segment then hides it again
        // and returns.
        if (selAggrAnalyzeModelIndex == AGGR_ANALYZE_MODEL_ONLINE_MAP_INDEX) {
            map_cloud_detail_pic_content.setVisibility(View.GONE);
            return;
        }

        //没有截图时从云端获取
        if (entity.imageList.size() == 0) {
            // analyseName may hold several parts separated by '|', and only the first part is the
            // query name, so "A|B" gives "A". The showAnalyseName fallback is reached only when
            // split returns an empty array, as it does for a name made only of '|' characters.
            String[] aStrings = entity.analyseName.split("\\|");
            String queryName = null;
            if (aStrings != null && aStrings.length > 0) {
                queryName = aStrings[0];
            } else {
                queryName = entity.showAnalyseName;
            }
            // A failed fetch only shows a toast; if the list is still empty afterwards, the code
            // below ends on the placeholder.
            if (!CloudDbManager.getInstance(mContext).getCloudAggregateImageFromCloud(entity.cloudId,
                    queryName, entity.imageList,
                    mStrErr)) {
                ToastUtil.showMsg(mContext, "获取" + entity.showAnalyseName + "结果截图失败：" + mStrErr);
            }
        }

        if (entity.imageList != null && entity.imageList.size() > 0) {
            photoview_layer.setVisibility(View.VISIBLE);
            view_yellow_icon.setVisibility(View.GONE);

            // Segment 0 uses the first image whose imageType equals nModelIndex. Raw layerPic
            // bytes are decoded at once; otherwise a non-empty imgPath is loaded asynchronously by
            // Glide into the same view.
            if (selAggrAnalyzeModelIndex == AGGR_ANALYZE_MODEL_JT1_INDEX) {
                ImageEntity image = null;

                for (ImageEntity imageEntity : entity.imageList) {
                    if (imageEntity.imageType == nModelIndex) {
                        image = imageEntity;
                        break;
                    }
                }

                if (image != null) {
                    if (image.layerPic != null && image.layerPic.length > 0) {
                        Bitmap bitmap = ImageUtil.decodeByteArray(image.layerPic);
                        photoview_layer.setImageBitmap(bitmap);
                    } else {
                        if (!TextUtils.isEmpty(image.imgPath)) {
                            RequestBuilder<Bitmap> requestBuilder = Glide.with(mContext).asBitmap().load(image.imgPath);
                            requestBuilder.into(photoview_layer);
                        }
                    }
                    // Returning keeps the photo visible. If no image matches, control falls
                    // through to the placeholder at the end.
                    return;
                }
            } else if (selAggrAnalyzeModelIndex == AGGR_ANALYZE_MODEL_JT2_INDEX) {
                // Segment 1 picks by list position, not imageType: the second entry is shown when
                // there are at least two. With only one entry it falls through to the placeholder.
                if (entity.imageList.size() >= 2) {
                    map_cloud_detail_pic_content.setVisibility(View.VISIBLE);
                    ImageEntity imageEntity = entity.imageList.get(1);

                    if (imageEntity.layerPic != null && imageEntity.layerPic.length > 0) {
                        Bitmap bitmap = ImageUtil.decodeByteArray(imageEntity.layerPic);
                        photoview_layer.setImageBitmap(bitmap);
                    } else {
                        if (!TextUtils.isEmpty(imageEntity.imgPath)) {
                            RequestBuilder<Bitmap> requestBuilder = Glide.with(mContext).asBitmap().load(imageEntity.imgPath);
                            requestBuilder.into(photoview_layer);
                        }
                    }
                    return;
                }
            } else {
                return;
            }
        }
        // 没有可显示的截图
        photoview_layer.setVisibility(View.GONE);
        view_yellow_icon.setVisibility(View.VISIBLE);
    }

    private void refreshAggregateWithoutHlv(CloudAnalyseEntity entity, int nModelIndex) {
        // Switches to the two-column aggregate table. It hides the image list, sort arrow, total
        // row, land-grade labels and data-source text, and it makes the area header non-clickable,
        // because the aggregate rows are always fetched in descending order.
        imagesLayout.setVisibility(View.GONE);
        iv_table_top_right.setVisibility(View.GONE);
        view_table_total.setVisibility(View.GONE);
        lv_gddb_label.setVisibility(View.GONE);
        tv_gddb_label_source.setVisibility(View.GONE);
        table_top_right.setClickable(false);

        // Both sel indices must be reset before refreshAggregateImage, because that method
        // branches on selAggrAnalyzeModelIndex rather than on nModelIndex.
        selAggrAnalyzeModelIndex = initAggrAnalyzeModelIndex;
        selAnalyzeModelIndex = initAnalyzeModelIndex;
        refreshAggregateImage(entity,nModelIndex);

        tv_table_top_left.setText("类型");
        tv_table_top_right.setText("面积(亩)");
        tv_table_top_left.setVisibility(View.VISIBLE);
        tv_table_top_mid.setVisibility(View.GONE);
        table_top_right.setVisibility(View.VISIBLE);
        table_top_divider_first.setVisibility(View.GONE);
        table_top_divider_second.setVisibility(View.VISIBLE);

        LinearLayout.LayoutParams params1 = (LinearLayout.LayoutParams) tv_table_top_left.getLayoutParams();
        // Weight 2 widens the type column. The common-type and professional views each set their
        // own weights, so each refresher sets every weight it relies on.
        params1.weight = 2;
        tv_table_top_left.setLayoutParams(params1);

        LinearLayout.LayoutParams params2 = (LinearLayout.LayoutParams) tv_table_mj_name.getLayoutParams();
        params2.weight = 2;
        tv_table_mj_name.setLayoutParams(params2);

        AggregateEntity aggregate = new AggregateEntity();
        String[] aStrings = entity.analyseName.split("\\|");
        String queryName = null;
        if (aStrings != null && aStrings.length > 0) {
            queryName = aStrings[0];
        } else {
            queryName = entity.showAnalyseName;
        }
        // The sort order is fixed at Desc, so the entity's mjSortType has no effect on aggregate
        // tables.
        if (!CloudDbManager.getInstance(mContext).getCloudAggregateFromCloud(entity.cloudId, queryName,
                aggregate, SortType.Desc, mStrErr)) {
            ToastUtil.showMsg(mContext, "获取" + entity.showAnalyseName + "结果失败：" + mStrErr);

        }
        // A new adapter is created on every refresh, so the previous tab's rows are replaced, not
        // merged.
        CloudAggregateDetailAdapter adapter = new CloudAggregateDetailAdapter(aggregate.contentDetails);
        lv_table_detail.setAdapter(adapter);

        // The total field shows the whole query area formatted by DF_CLOUD_RESULT_DISPLAY, not a
        // sum of the rows.
        tv_table_mj.setText(Constant.DF_CLOUD_RESULT_DISPLAY.format(mBasicCloudService.mj));
    }

    private void refreshCommonTypeView(CloudAnalyseEntity entity) {
        // Builds the table from the query item's vector-table definition. With 2 fields the middle
        // and right headers are used; with 3, all three are used. If the definition is missing,
        // the method returns and the previous tab's headers and rows stay on screen.
        CloudQueryItem.TableContentBean tableContentApp = entity.cloudQueryItem.getTableContentApp();
        if (tableContentApp == null) return;
        if (tableContentApp.getVectorTable() == null) return;
        //tableContentApp中的字段数量可能是2个，或者3个
        List<CloudQueryItem.TableContentBean.VectorTableBean.FieldsBean> fields = tableContentApp.getVectorTable().getFields();
        // With any other field count the header layout stays as it was, and the comparator returns
        // 0, which keeps the rows in fetch order.
        int fieldCount = fields.size();
        if (fieldCount == 2) {
            tv_table_top_left.setVisibility(View.GONE);
            tv_table_top_mid.setVisibility(View.VISIBLE);
            table_top_right.setVisibility(View.VISIBLE);
            table_top_divider_first.setVisibility(View.GONE);
            table_top_divider_second.setVisibility(View.VISIBLE);

            tv_table_top_mid.setText(fields.get(0).getDisplay());
            tv_table_top_right.setText(fields.get(1).getDisplay());

            LinearLayout.LayoutParams params2 = (LinearLayout.LayoutParams) tv_table_mj_name.getLayoutParams();
            params2.weight = 1;
            tv_table_mj_name.setLayoutParams(params2);

        } else if (fieldCount == 3) {
            tv_table_top_left.setVisibility(View.VISIBLE);
            tv_table_top_mid.setVisibility(View.VISIBLE);
            table_top_right.setVisibility(View.VISIBLE);
            table_top_divider_first.setVisibility(View.VISIBLE);
            table_top_divider_second.setVisibility(View.VISIBLE);

            tv_table_top_left.setText(fields.get(0).getDisplay());
            tv_table_top_mid.setText(fields.get(1).getDisplay());
            tv_table_top_right.setText(fields.get(2).getDisplay());

            LinearLayout.LayoutParams params2 = (LinearLayout.LayoutParams) tv_table_mj_name.getLayoutParams();
            params2.weight = 2;
            tv_table_mj_name.setLayoutParams(params2);
        }

        lv_gddb_label.setVisibility(View.GONE);
        List<CommonValue> list = new ArrayList<>();
        StringBuffer sb = new StringBuffer();
        // The result flag is ignored and any error goes to a local buffer, so a failed fetch just
        // shows whatever rows the list holds.
        CloudDbManager.getInstance(mContext).getCommonValueByCloudQueryItem(entity.cloudId, list, entity.cloudQueryItem, sb);
        // Sorts by the last field as numbers when both values parse as doubles; in ascending order
        // "3" comes before "12.5". If either value fails to parse, the two are compared as
        // strings, and then "12.5" comes before "3".
        Collections.sort(list, new Comparator<CommonValue>() {
            @Override
            public int compare(CommonValue o1, CommonValue o2) {
                if (fieldCount == 2) {
                    if (entity.mjSortType == SortType.Asc) {
                        String value1 = o1.getFieldValue2().getValue();
                        String value2 = o2.getFieldValue2().getValue();

                        try {
                            return Double.compare(Double.parseDouble(value1), Double.parseDouble(value2));
                        } catch (Exception e) {
                            e.printStackTrace();
                            return o1.getFieldValue2().getValue().compareTo(o2.getFieldValue2().getValue());
                        }
                    } else {
                        String value1 = o1.getFieldValue2().getValue();
                        String value2 = o2.getFieldValue2().getValue();

                        try {
                            return Double.compare(Double.parseDouble(value2), Double.parseDouble(value1));
                        } catch (Exception e) {
                            e.printStackTrace();
                            return o2.getFieldValue2().getValue().compareTo(o1.getFieldValue2().getValue());
                        }
                    }
                } else if (fieldCount == 3) {
                    if (entity.mjSortType == SortType.Asc) {
                        String value1 = o1.getFieldValue3().getValue();
                        String value2 = o2.getFieldValue3().getValue();

                        try {
                            return Double.compare(Double.parseDouble(value1), Double.parseDouble(value2));
                        } catch (Exception e) {
                            e.printStackTrace();
                            return o1.getFieldValue3().getValue().compareTo(o2.getFieldValue3().getValue());
                        }
                    } else {
                        String value1 = o1.getFieldValue3().getValue();
                        String value2 = o2.getFieldValue3().getValue();

                        try {
                            return Double.compare(Double.parseDouble(value2), Double.parseDouble(value1));
                        } catch (Exception e) {
                            e.printStackTrace();
                            return o2.getFieldValue3().getValue().compareTo(o1.getFieldValue3().getValue());
                        }
                    }
                }

                return 0;
            }
        });

        boolean hasTotal;
        // isSummery controls whether the total row and its divider are shown at all. The figure in
        // the total row is rewritten only when the last field is an integer type.
        if (tableContentApp.getVectorTable().isSummery()) {
            view_table_total.setVisibility(View.VISIBLE);
            line_table_total.setVisibility(View.VISIBLE);
            int index = 0;

            // The loop only ever tests the index fieldCount-1, so hasTotal is true exactly when
            // the last field's type is "int". Fields (name, int) give a total; fields (name,
            // double) do not.
            while (true) {
                if (index < fields.size()) {
                    if (index == fieldCount - 1) {
                        String type = fields.get(index).getType();
                        if (type.equals("int")) {
                            hasTotal = true;
                            break;
                        }
                    }
                    index++;
                } else {
                    hasTotal = false;
                    break;
                }
            }

            if (hasTotal) {
                // Sums the last field into a long with Integer.parseInt. Text that is not an
                // integer, such as "12.5", throws NumberFormatException here.
                long mjTotal = 0;
                for (CommonValue commonValue : list) {
                    CloudQueryItem.TableContentBean.VectorTableBean.FieldsBean fieldValue = null;

                    if (fieldCount == 2) {
                        fieldValue = commonValue.getFieldValue2();

                        String value = fieldValue.getValue();
                        mjTotal += Integer.parseInt(value);
                    } else if (fieldCount == 3) {
                        fieldValue = commonValue.getFieldValue3();

                        String value = fieldValue.getValue();
                        mjTotal += Integer.parseInt(value);
                    }
                }

                tv_table_mj.setText("" + mjTotal);

            }
        } else {
            view_table_total.setVisibility(View.GONE);
            line_table_total.setVisibility(View.GONE);
        }

        BaseAdapter adapter = new CloudServiceDetailCommonAnalyzeAdapter(list);
        lv_table_detail.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    private void refreshLandGradeLabel(List<LandGradeEntity> landGradeEntities) {
        // The label list skips the 非耕地 row and hides itself when no other grade remains.
        List<LandGradeEntity> newLandGradeEntities = new ArrayList<>();
        for (LandGradeEntity landGradeEntity : landGradeEntities) {
            if (landGradeEntity.landGrade.equals("非耕地")) {
                continue;
            }
            newLandGradeEntities.add(landGradeEntity);
        }
        if (CollectionUtil.isEmpty(newLandGradeEntities)) {
            lv_gddb_label.setVisibility(View.GONE);
            return;
        }

        lv_gddb_label.setVisibility(View.VISIBLE);
        // Orders grades by the number before '等', so "3等" comes before "10等" (3 − 10 < 0). A grade
        // with no '等' or with a non-numeric prefix gets the default 0 passed to StringUtil.getInt
        // and sorts first.
        Collections.sort(newLandGradeEntities, new Comparator<LandGradeEntity>() {
            @Override
            public int compare(LandGradeEntity o1, LandGradeEntity o2) {
                String landGrade = StringUtil.getString(o1.landGrade, "");
                int index = 0;
                if (!TextUtils.isEmpty(landGrade)) {
                    int pos = landGrade.indexOf("等");
                    if (pos >= 0) {
                        index = StringUtil.getInt(landGrade.substring(0, pos), 0);
                    }
                }

                int index1 = 0;
                landGrade = StringUtil.getString(o2.landGrade, "");
                if (!TextUtils.isEmpty(landGrade)) {
                    int pos1 = landGrade.indexOf("等");
                    if (pos1 >= 0) {
                        index1 = StringUtil.getInt(landGrade.substring(0, pos1), 0);
                    }
                }
                return index - index1;
            }
        });

        CloudServiceDetailLandGradeLabelAdapter adapter = new CloudServiceDetailLandGradeLabelAdapter(newLandGradeEntities);
        lv_gddb_label.setAdapter(adapter);
    }

    /**
     * Central dispatch from a tab index to a refresher, chosen by showAnalyseName; setData, the
     * swipe handlers and the popup grid call it. Multi-year kinds ignore the entity and pass their
     * whole per-kind list, so every year is shown, not just the tab's first entry.
     */
    private void refreshDetail(int index) {
        String analyseName = analyzeList.get(index).showAnalyseName;
        if (analyseName.equals("审批备案") || analyseName.equals("自然保护地") || analyseName.equals("耕地等别") || analyseName.equals("保护区(国情)")) {
            selAnalyzeModelIndex = initAnalyzeModelIndex;
            map_cloud_detail_prof_segcontrol.setSelectedIndex(selAnalyzeModelIndex);
            if (selAnalyzeModelIndex == AGGR_ANALYZE_MODEL_JT1_INDEX) refreshSpbaOrZrbhqOrLandGradeOrGqzrbhq(analyzeList.get(index), 0);
            else if (selAnalyzeModelIndex == AGGR_ANALYZE_MODEL_JT2_INDEX)
                refreshSpbaOrZrbhqOrLandGradeOrGqzrbhq(analyzeList.get(index), 1);
        } else if (analyseName.equals("最新影像")) {
            refreshRemoteWithoutHlv(analyzeList.get(index));
        } else if (analyseName.equals("多年影像")) {
            refreshMultiTemporalRemoteWithoutHlv(multiTemporalRemoteAnalyseList);
        } else if (analyseName.equals("多年现状")) {
            refreshMultiTemporalLandWithoutHlv(multiTemporalLandAnalyseList);
        } else if (analyseName.equals("多年土地规划")) {
            refreshMultiTemporalPlanWithoutHlv(multiTemporalPlanAnalyseList);
        } else if (analyseName.equals("多年基本农田")) {
            refreshMultiTemporalFarmWithoutHlv(multiTemporalFarmAnalyseList);
        } else {
            selAnalyzeModelIndex = initAnalyzeModelIndex;
            map_cloud_detail_prof_segcontrol.setSelectedIndex(selAnalyzeModelIndex);
            if (selAnalyzeModelIndex == AGGR_ANALYZE_MODEL_JT1_INDEX) refreshAggregateWithoutHlv(analyzeList.get(index), 0);
            else if (selAnalyzeModelIndex == AGGR_ANALYZE_MODEL_JT2_INDEX)
                refreshAggregateWithoutHlv(analyzeList.get(index), 1);
        }
    }

    /**
     * Sorts in place by mj according to the selected tab's mjSortType, replaces the table adapter,
     * and makes the area header clickable so the direction can be flipped.
     */
    private void refreshGqzrbhqTable(List<GqzrbhqEntity> entities) {
        table_top_right.setClickable(true);

        Collections.sort(entities, new Comparator<GqzrbhqEntity>() {
            @Override
            public int compare(GqzrbhqEntity o1, GqzrbhqEntity o2) {
                if (analyzeList.get(selAnalyzeTypeIndex).mjSortType == SortType.Desc)
                    return o1.mj > o2.mj ? -1 : o1.mj < o2.mj ? 1 : 0;
                else
                    return o1.mj > o2.mj ? 1 : o1.mj < o2.mj ? -1 : 0;
            }
        });

        CloudServiceDetailGqzrbhqAdapter adapter = new CloudServiceDetailGqzrbhqAdapter(entities);
        lv_table_detail.setAdapter(adapter);
    }

    private void refreshLandGradeTable(List<LandGradeEntity> mHLVData) {
        table_top_right.setClickable(true);

        // Keeps 非耕地 last in both directions and orders the other rows by value: Desc gives 5.0,
        // 2.0, 非耕地, and Asc gives 2.0, 5.0, 非耕地.
        Collections.sort(mHLVData, new Comparator<LandGradeEntity>() {
            @Override
            public int compare(LandGradeEntity landGradeEntity, LandGradeEntity t1) {
                if(analyzeList.get(selAnalyzeTypeIndex).mjSortType == SortType.Desc) {
                    if (landGradeEntity.landGrade.equals("非耕地")) {
                        return 1;
                    } else if (t1.landGrade.equals("非耕地")) {
                        return -1;
                    }
                    if (landGradeEntity.value > t1.value) {
                        return -1;
                    } else if (landGradeEntity.value < t1.value) {
                        return 1;
                    }
                    return 0;
                } else {
                    if (landGradeEntity.landGrade.equals("非耕地")) {
                        return 1;
                    } else if (t1.landGrade.equals("非耕地")) {
                        return -1;
                    }
                    if (landGradeEntity.value > t1.value) {
                        return 1;
                    } else if (landGradeEntity.value < t1.value) {
                        return -1;
                    }
                    return 0;
                }
            }
        });


        CloudServiceDetailLandGradeAnalyzeAdapter adapter1 = new CloudServiceDetailLandGradeAnalyzeAdapter(mHLVData);
        lv_table_detail.setAdapter(adapter1);
    }

    private void refreshMultiTemporalFarmWithoutHlv(List<CloudAnalyseEntity> analyseList) {
        imagesLayout.setVisibility(View.VISIBLE);
        if (analyseList == null || analyseList.size() == 0) {
            return;
        }

        multiPlanFarmDataList.clear();
        String displaytext = "";
        for (CloudAnalyseEntity analyzeEntity : analyseList) {
            MultiPlanFarmDataEntity data = new MultiPlanFarmDataEntity();

            //解析日期
            String[] split = analyzeEntity.analyseName.split("_");
            String date = "";
            if(split!=null&&split.length>=2) {
                date = split[1];
            }

            data.mjSortType = SortType.Desc;
            data.isShowTable = false;
            data.dataType = 1;
            data.analyzeName = analyzeEntity.analyseName;
            data.showtext = CloudUtil.getShowAnalyseResultStr(data.analyzeName, mApp.getCloudNodeList());

            if (!CloudDbManager.getInstance(mContext).getCloudMultiFarmFromCloud(analyzeEntity.cloudId, false, data.analyzeName, analyzeEntity.imageList, mStrErr)) {
                Log.e("haha", "refreshMultiTemporalLandWithoutHlv: " + mStrErr);
                analyzeEntity.imageList.clear();
            }
            if (analyzeEntity.imageList.size() > 0) {
                //有影像数据，取第一个影像
                data.imageEntity = analyzeEntity.imageList.get(0);
            } else {
                //没有影像数据
                data.imageEntity = new ImageEntity();
                data.imageEntity.date = date;
            }

            //表格数据
            if (!CloudDbManager.getInstance(mContext).getMultiTemporalFarmTableDataFromCloud(analyzeEntity.cloudId, date, data.planFarmEntities, mStrErr)) {
                data.planFarmEntities.clear();
            }

            //处理长多边形
            if (data.imageEntity.layerPic == null && TextUtils.isEmpty(data.imageEntity.imgPath) && !mBasicCloudService.isLongPolygon) {
            } else {
                multiPlanFarmDataList.add(data);
            }

            // displaytext ends up as the last non-empty showAnalyseName in the list and is passed
            // to the adapter as the list label.
            if(!TextUtils.isEmpty(analyzeEntity.showAnalyseName)) {
                displaytext = analyzeEntity.showAnalyseName;
            }
        }

        Collections.sort(multiPlanFarmDataList, new Comparator<MultiPlanFarmDataEntity>() {
            @Override
            public int compare(MultiPlanFarmDataEntity landGradeEntity, MultiPlanFarmDataEntity t1) {
                // Reversed arguments make the order newest first: "2021" before "2020". Dates that
                // do not parse count as the default 0 and go last.
                return Integer.compare(StringUtil.getInt(t1.imageEntity.date, 0), StringUtil.getInt(landGradeEntity.imageEntity.date, 0));
            }
        });

        multiPlanFarmAdapter = new CloudVipMultiPlanFarmAdapter(multiPlanFarmDataList, mBasicCloudService.mj, displaytext, mBasicCloudService.isLongPolygon, true);

        recyclerView_images.setAdapter(multiPlanFarmAdapter);
        // With no cards, long polygons show the long-shape tip; other results show the no-image
        // tip and return.
        if (multiPlanFarmDataList.size() == 0) {
            recyclerView_images.setVisibility(View.GONE);
            if (mBasicCloudService.isLongPolygon) {
                tips_cloud_vip_image_long.setVisibility(View.VISIBLE);
                tips_cloud_vip_image_none.setVisibility(View.GONE);
            } else {
                tips_cloud_vip_image_long.setVisibility(View.GONE);
                tips_cloud_vip_image_none.setVisibility(View.VISIBLE);
                return;
            }
        } else {
            recyclerView_images.setVisibility(View.VISIBLE);
            tips_cloud_vip_image_none.setVisibility(View.GONE);
            tips_cloud_vip_image_long.setVisibility(View.GONE);
        }
    }

    /**
     * Same card building as the farm and plan variants for 多年现状. Here the date comes from the
     * query item's formatted time, and each card also gets the common values and the land-type
     * rows for that date.
     */
    private void refreshMultiTemporalLandWithoutHlv(List<CloudAnalyseEntity> analyseList) {
        imagesLayout.setVisibility(View.VISIBLE);
        if (analyseList == null || analyseList.size() == 0) {
            return;
        }

        multiLandTypeDataList.clear();
        String displaytext = "";
        for (CloudAnalyseEntity analyzeEntity : analyseList) {
            CloudQueryItem cloudQueryItem = analyzeEntity.cloudQueryItem;
            String date = "";
            if(cloudQueryItem != null && cloudQueryItem.getFormatedTime() != null) {
                date = cloudQueryItem.getFormatedTime();
            }
            MultiLandTypeDataEntity data = new MultiLandTypeDataEntity();
            data.mjSortType = SortType.Desc;
            data.isShowTable = false;
            data.analyzeName = analyzeEntity.analyseName;
            data.showtext = cloudQueryItem == null ? "" : StringUtil.getString(cloudQueryItem.getDisplaytext(), "");
            // This fetch also needs the cloud node list, which the plan and farm fetches do not
            // take.
            if (!CloudDbManager.getInstance(mContext).getCloudMultiLandFromCloud(mApp.getCloudNodeList(), analyzeEntity.cloudId, false, data.analyzeName, analyzeEntity.imageList, mStrErr)) {
                Log.e("haha", "refreshMultiTemporalLandWithoutHlv: " + mStrErr);
                analyzeEntity.imageList.clear();
            }

            if (analyzeEntity.imageList.size() > 0) {
                //有影像数据，取第一个影像
                data.imageEntity = analyzeEntity.imageList.get(0);
            } else {
                //没有影像数据
                data.imageEntity = new ImageEntity();
                data.imageEntity.date = date;
            }

            data.cloudQueryItem = analyzeEntity.cloudQueryItem;

            //通用值数据
            if (!CloudDbManager.getInstance(mContext).getCommonValueByCloudQueryItem(analyzeEntity.cloudId, data.commonValueList, analyzeEntity.cloudQueryItem, mStrErr)) {
                data.commonValueList.clear();
            }

            //表格数据
            if (!CloudDbManager.getInstance(mContext).getMultiTemporalLandTableDataFromCloud(analyzeEntity.cloudId, date, data.landTypeEntities, mStrErr)) {
                data.landTypeEntities.clear();
            }

            //处理长多边形
            if (data.imageEntity.layerPic == null && TextUtils.isEmpty(data.imageEntity.imgPath) && !mBasicCloudService.isLongPolygon) {
            } else {
                multiLandTypeDataList.add(data);
            }

            if(!TextUtils.isEmpty(analyzeEntity.showAnalyseName)) {
                displaytext = analyzeEntity.showAnalyseName;
            }
        }

        Collections.sort(multiLandTypeDataList, new Comparator<MultiLandTypeDataEntity>() {
            @Override
            public int compare(MultiLandTypeDataEntity landGradeEntity, MultiLandTypeDataEntity t1) {
                return Integer.compare(StringUtil.getInt(t1.imageEntity.date, 0), StringUtil.getInt(landGradeEntity.imageEntity.date, 0));
            }
        });

        multiLandAdapter = new CloudVipMultiLandAdapter(multiLandTypeDataList, mBasicCloudService.mj, displaytext, mBasicCloudService.isLongPolygon);

        recyclerView_images.setAdapter(multiLandAdapter);
        if (multiLandTypeDataList.size() == 0) {
            recyclerView_images.setVisibility(View.GONE);
            if (mBasicCloudService.isLongPolygon) {
                tips_cloud_vip_image_long.setVisibility(View.VISIBLE);
                tips_cloud_vip_image_none.setVisibility(View.GONE);
            } else {
                tips_cloud_vip_image_long.setVisibility(View.GONE);
                tips_cloud_vip_image_none.setVisibility(View.VISIBLE);
                return;
            }
        } else {
            recyclerView_images.setVisibility(View.VISIBLE);
            tips_cloud_vip_image_none.setVisibility(View.GONE);
            tips_cloud_vip_image_long.setVisibility(View.GONE);
        }
    }

    /**
     * Plan variant of the card builder: dataType 0, a date taken from analyseName after '_', plus
     * common values and plan table rows per date, shown through the same adapter class as the farm
     * cards.
     */
    private void refreshMultiTemporalPlanWithoutHlv(List<CloudAnalyseEntity> analyseList) {
        imagesLayout.setVisibility(View.VISIBLE);
        if (analyseList == null || analyseList.size() == 0) {
            return;
        }

        multiPlanFarmDataList.clear();
        String displaytext = "";
        for (CloudAnalyseEntity analyzeEntity : analyseList) {
            MultiPlanFarmDataEntity data = new MultiPlanFarmDataEntity();

            //解析日期
            String[] split = analyzeEntity.analyseName.split("_");
            String date = "";
            if(split!=null&&split.length>=2) {
                date = split[1];
            }

            data.mjSortType = SortType.Desc;
            data.isShowTable = false;
            data.dataType = 0;
            data.analyzeName = analyzeEntity.analyseName;
            data.showtext = CloudUtil.getShowAnalyseResultStr(data.analyzeName, mApp.getCloudNodeList());

            if (!CloudDbManager.getInstance(mContext).getCloudMultiPlanFromCloud(analyzeEntity.cloudId, false, data.analyzeName, analyzeEntity.imageList, mStrErr)) {
                Log.e("haha", "refreshMultiTemporalLandWithoutHlv: " + mStrErr);
                analyzeEntity.imageList.clear();
            }
            if (analyzeEntity.imageList.size() > 0) {
                //有影像数据，取第一个影像
                data.imageEntity = analyzeEntity.imageList.get(0);
            } else {
                //没有影像数据
                data.imageEntity = new ImageEntity();
                data.imageEntity.date = date;
            }

            data.cloudQueryItem = analyzeEntity.cloudQueryItem;

            //通用值数据
            if (!CloudDbManager.getInstance(mContext).getCommonValueByCloudQueryItem(analyzeEntity.cloudId, data.commonValueList, analyzeEntity.cloudQueryItem, mStrErr)) {
                data.commonValueList.clear();
            }

            //表格数据
            if (!CloudDbManager.getInstance(mContext).getMultiTemporalPlanTableDataFromCloud(analyzeEntity.cloudId, date, data.planFarmEntities, mStrErr)) {
                data.planFarmEntities.clear();
            }

            //处理长多边形
            if (data.imageEntity.layerPic == null && TextUtils.isEmpty(data.imageEntity.imgPath) && !mBasicCloudService.isLongPolygon) {
            } else {
                multiPlanFarmDataList.add(data);
            }

            if(!TextUtils.isEmpty(analyzeEntity.showAnalyseName)) {
                displaytext = analyzeEntity.showAnalyseName;
            }
        }


        Collections.sort(multiPlanFarmDataList, new Comparator<MultiPlanFarmDataEntity>() {
            @Override
            public int compare(MultiPlanFarmDataEntity landGradeEntity, MultiPlanFarmDataEntity t1) {
                return Integer.compare(StringUtil.getInt(t1.imageEntity.date, 0), StringUtil.getInt(landGradeEntity.imageEntity.date, 0));
            }
        });

        multiPlanFarmAdapter = new CloudVipMultiPlanFarmAdapter(multiPlanFarmDataList, mBasicCloudService.mj, displaytext, mBasicCloudService.isLongPolygon);

        recyclerView_images.setAdapter(multiPlanFarmAdapter);
        if (multiPlanFarmDataList.size() == 0) {
            recyclerView_images.setVisibility(View.GONE);
            if (mBasicCloudService.isLongPolygon) {
                tips_cloud_vip_image_long.setVisibility(View.VISIBLE);
                tips_cloud_vip_image_none.setVisibility(View.GONE);
            } else {
                tips_cloud_vip_image_long.setVisibility(View.GONE);
                tips_cloud_vip_image_none.setVisibility(View.VISIBLE);
                return;
            }
        } else {
            recyclerView_images.setVisibility(View.VISIBLE);
            tips_cloud_vip_image_none.setVisibility(View.GONE);
            tips_cloud_vip_image_long.setVisibility(View.GONE);
        }
    }

    /**
     * Merges every year's remote images into one list. It drops entries with neither bytes nor a
     * path, and entries whose bytes are under 12 × 1024 = 12288: 8000 bytes is dropped, 20000
     * kept, and an entry with only a path is kept.
     */
    private void refreshMultiTemporalRemoteWithoutHlv(List<CloudAnalyseEntity> analyseList) {
        imagesLayout.setVisibility(View.VISIBLE);
        if (analyseList == null || analyseList.size() == 0) {
            return;
        }

        List<ImageEntity> newImageList = new ArrayList<>();
        String displaytext = "";

        for (CloudAnalyseEntity analyzeEntity : analyseList) {
            if (!CloudDbManager.getInstance(mContext).getCloudRemoteImageFromCloud(analyzeEntity.cloudId, false, analyzeEntity.analyseName, analyzeEntity.imageList, mStrErr)) {
                Log.e("haha", "refreshRemoteWithoutHlv: " + mStrErr);
                analyzeEntity.imageList.clear();
            }
            // Filtering goes through the iterator's own remove, so the list can shrink while it is
            // walked.
            if (analyzeEntity.imageList.size() != 0) {
                //去除没有影像数据和layerPic过小的数据
                Iterator<ImageEntity> iterator = analyzeEntity.imageList.iterator();
                while(iterator.hasNext()){
                    ImageEntity next = iterator.next();
                    if(!(next.layerPic == null && TextUtils.isEmpty(next.imgPath))) {
                        if (next.layerPic != null && next.layerPic.length < 12 * 1024) {
                            iterator.remove();
                        }
                    } else {
                        iterator.remove();
                    }
                }
            }
            newImageList.addAll(analyzeEntity.imageList);
            displaytext = analyzeEntity.showAnalyseName;
        }

        Collections.sort(newImageList, new Comparator<ImageEntity>() {
            @Override
            public int compare(ImageEntity landGradeEntity, ImageEntity t1) {
                // Newest date first. The dates go through Integer.parseInt, so a non-numeric date
                // throws during the sort.
                return Integer.compare(Integer.parseInt(t1.date), Integer.parseInt(landGradeEntity.date));
            }
        });

        // Adapters are set again here because the land, plan and farm refreshers put their own
        // adapters on the same RecyclerView.
        recyclerView_images.setAdapter(imageAdapter);
        imageAdapter.updateData("最新影像", newImageList, displaytext);
        if (newImageList.size() == 0) {
            recyclerView_images.setVisibility(View.GONE);
            if (mBasicCloudService.isLongPolygon) {
                tips_cloud_vip_image_long.setVisibility(View.VISIBLE);
                tips_cloud_vip_image_none.setVisibility(View.GONE);
            } else {
                tips_cloud_vip_image_long.setVisibility(View.GONE);
                tips_cloud_vip_image_none.setVisibility(View.VISIBLE);
                return;
            }
        } else {
            recyclerView_images.setVisibility(View.VISIBLE);
            tips_cloud_vip_image_none.setVisibility(View.GONE);
            tips_cloud_vip_image_long.setVisibility(View.GONE);
        }
    }

    /**
     * Loads every remote image for a 多年影像 or 多年现状 entity into imageAdapter; a failed fetch shows a
     * toast and clears the adapter.
     */
    private void refreshMultiTemporalWithoutHlv(CloudAnalyseEntity analyzeEntity) {
        imagesLayout.setVisibility(View.VISIBLE);
        if (analyzeEntity.showAnalyseName.equals("多年影像") || analyzeEntity.showAnalyseName.equals("多年现状")) {
            if (!CloudDbManager.getInstance(mContext).getAllCloudRemoteImageFromCloud(analyzeEntity.cloudId, analyzeEntity.analyseName, analyzeEntity.imageList, mStrErr)) {
                Log.e("haha", "refreshRemoteWithoutHlv: " + mStrErr);
                ToastUtil.showMsg(mContext, "未获取到遥感影像数据：" + mStrErr);
                analyzeEntity.imageList.clear();
                imageAdapter.clearData();
                return;
            }
            imageAdapter.updateData("最新影像", analyzeEntity.imageList, analyzeEntity.showAnalyseName);
        }
    }

//查询结果为空时，提醒的文字




//可选择项父布局


//耕地等别






    //根据选项卡展开状态刷新界面
    private void refreshOpenView(){
        // While the popup is open the tab strip is hidden and chooseView shows in its place; the
        // arrow icon points up while it is open and shows the more icon otherwise.
        if (mIsOpen){
            hrv.setVisibility(View.GONE);
            chooseView.setVisibility(View.VISIBLE);

            openView.setImageResource(R.drawable.v_arrow_round_up);
        }else{
            hrv.setVisibility(View.VISIBLE);
            chooseView.setVisibility(View.GONE);

            openView.setImageResource(R.drawable.v_arrow_round_more);
        }
    }

    //展示远程栅格数据图像
    private void refreshRemoteWithoutHlv(final CloudAnalyseEntity b) {
        // Acts only for "最新影像". Every call fetches again, so there is no cache check as in the
        // image refreshers. A failure shows a toast and an emptied adapter.
        if (b.showAnalyseName.equals("最新影像")) {
            //展示图片布局
            imagesLayout.setVisibility(View.VISIBLE);

            //第一次默认去数据库取一次数据
            boolean gettable = CloudDbManager.getInstance(mContext).getCloudRemoteImageFromCloud(b.cloudId, false, b.analyseName, b.imageList, mStrErr);
            if (!gettable) {
                Log.e("haha","refreshRemoteWithoutHlv: " +mStrErr );
                ToastUtil.showMsg(mContext,"未获取到遥感影像数据："+mStrErr);
                b.imageList.clear();
                recyclerView_images.setAdapter(imageAdapter);
                imageAdapter.clearData();
                return;
            } else {
                imageAdapter.updateData("最新影像", b.imageList,b.showAnalyseName);
                recyclerView_images.setAdapter(imageAdapter);
            }
        }
    }

    //刷新审批备案、自然保护地、耕地等别、保护区(国情) 类型展示界面
    private void refreshSpbaOrZrbhqOrLandGradeOrGqzrbhq(CloudAnalyseEntity b, int chooseImageId) {
        // Common setup for the four professional kinds. It hides the image list, shows the total
        // row, sets the sort arrow from mjSortType, redraws the picture and shows the data source
        // when the query item has one; then each kind fills its own headers and table.
        imagesLayout.setVisibility(View.GONE);
        view_table_total.setVisibility(View.VISIBLE);
        iv_table_top_right.setImageResource((b.mjSortType== SortType.Desc)? R.mipmap.drop:R.mipmap.rise);
        refreshSpbaOrZrbhqOrLandGradeOrGqzrbhqImage(b,chooseImageId);

        LinearLayout.LayoutParams layoutParams3 = (LinearLayout.LayoutParams) tv_table_top_left.getLayoutParams();
        layoutParams3.weight = 1;
        tv_table_top_left.setLayoutParams(layoutParams3);

        //展示数据来源
        String unit="";
        if(b.cloudQueryItem!=null)
            unit=b.cloudQueryItem.getDatasource();
        if(TextUtils.isEmpty(unit)){
            tv_gddb_label_source.setVisibility(View.GONE);
        }else{
            tv_gddb_label_source.setVisibility(View.VISIBLE);
            tv_gddb_label_source.setText("数据来源："+unit);
        }

        if (b.showAnalyseName.equals("审批备案")) {
            view_table_total.setVisibility(View.VISIBLE);
            line_table_total.setVisibility(View.VISIBLE);
            lv_gddb_label.setVisibility(View.GONE);
            iv_table_top_right.setVisibility(View.VISIBLE);
            //设置标题信息
            LinearLayout.LayoutParams layoutParams1 = (LinearLayout.LayoutParams) tv_table_mj_name.getLayoutParams();
            layoutParams1.weight = 1;
            tv_table_mj_name.setLayoutParams(layoutParams1);
            tv_table_top_left.setText("备案情况");
            tv_table_top_right.setText("面积(亩)");
            tv_table_top_left.setVisibility(View.VISIBLE);
            tv_table_top_mid.setVisibility(View.GONE);
            table_top_right.setVisibility(View.VISIBLE);
            table_top_divider_first.setVisibility(View.GONE);
            table_top_divider_second.setVisibility(View.VISIBLE);

            // A failed fetch shows a toast and empties spbaEntities, so refreshSpbaTable builds
            // only its synthetic rows.
            boolean getSpba = CloudDbManager.getInstance(mContext).getCloudSpbaValueDetailFromCloud(b.cloudQueryItem, b.cloudId, spbaEntities, mStrErr);
            if (!getSpba) {
                ToastUtil.showMsg(mContext, "从数据库中获取审批备案分析结果失败！\n" + mStrErr);
                spbaEntities.clear();
            }
            refreshSpbaTable(spbaEntities);
        } else if (b.showAnalyseName.equals("自然保护地")) {
            refreshCommonTypeView(b);
        } else if (b.showAnalyseName.equals("耕地等别")) {
            view_table_total.setVisibility(View.VISIBLE);
            line_table_total.setVisibility(View.VISIBLE);
            iv_table_top_right.setVisibility(View.VISIBLE);
            //设置标题信息
            LinearLayout.LayoutParams layoutParams1 = (LinearLayout.LayoutParams) tv_table_mj_name.getLayoutParams();
            layoutParams1.weight = 1;
            tv_table_mj_name.setLayoutParams(layoutParams1);
            tv_table_top_left.setText("耕地等别");
            tv_table_top_right.setText("面积(亩)");
            tv_table_top_left.setVisibility(View.VISIBLE);
            tv_table_top_mid.setVisibility(View.GONE);
            table_top_right.setVisibility(View.VISIBLE);
            table_top_divider_first.setVisibility(View.GONE);
            table_top_divider_second.setVisibility(View.VISIBLE);

            boolean getLandGrade = CloudDbManager.getInstance(mContext).getCloudLandGradeValueDetailFromCloud(b.cloudQueryItem, b.cloudId, landGrades, mStrErr);
            if (!getLandGrade) {
                ToastUtil.showMsg(mContext, "从数据库中获取耕地等别分析结果失败！\n" + mStrErr);
                landGrades.clear();
            }

            //求得相交的耕地面积
            double mjjd = 0f;
            for (LandGradeEntity g : landGrades) {
                mjjd += g.value;
            }

            //分析结果中不包含的面积
            if ((mBasicCloudService.mj - mjjd) > 0 && !Constant.DF_CLOUD_RESULT_DISPLAY.format((mBasicCloudService.mj - mjjd)).equals("0.0")) {
                LandGradeEntity jds = new LandGradeEntity();
                jds.landGrade = "非耕地";
                jds.value = (mBasicCloudService.mj - mjjd);
                landGrades.add(jds);
            }

            refreshLandGradeTable(landGrades);

            //刷新底部的图标
            refreshLandGradeLabel(landGrades);

        } else if(b.showAnalyseName.equals("保护区(国情)")){
            refreshCommonTypeView(b);
        }

        // As on the aggregate view, the total shows the whole query area, not the sum of the rows.
        tv_table_mj.setText(Constant.DF_CLOUD_RESULT_DISPLAY.format(mBasicCloudService.mj));

    }

    /**
     * Fetches images once per entity, using the image table name from the query item or an empty
     * name when any step of that path is null. It then shows the entry whose imageType equals
     * imageType, preferring bytes over a Glide-loaded path. No images, or no match, shows the
     * placeholder.
     */
    private void refreshSpbaOrZrbhqOrLandGradeOrGqzrbhqImage(final CloudAnalyseEntity b, final int imageType) {
        map_cloud_detail_pic_content.setVisibility(View.VISIBLE);
        if (selAnalyzeModelIndex == AGGR_ANALYZE_MODEL_ONLINE_MAP_INDEX) {
            map_cloud_detail_pic_content.setVisibility(View.GONE);
            return;
        }
        if (b.imageList.size() == 0) {
            //图像表名称
            String imageTable = "";
            if (b.cloudQueryItem != null && b.cloudQueryItem.getTableContentApp() != null
                    && b.cloudQueryItem.getTableContentApp().getImageTable() != null
                    && b.cloudQueryItem.getTableContentApp().getImageTable().getName() != null) {
                imageTable = b.cloudQueryItem.getTableContentApp().getImageTable().getName();
            }
            boolean getImg = CloudDbManager.getInstance(mContext).getCloudImageFromCloud(b.cloudId, imageTable, b.imageList, mStrErr);
            if (!getImg) {
                ToastUtil.showMsg(mContext, "获取" + b.showAnalyseName + "结果截图失败：" + mStrErr);
            }
        }

        if(b.imageList == null || b.imageList.size() <= 0){
            photoview_layer.setVisibility(View.GONE);
            view_yellow_icon.setVisibility(View.VISIBLE);
            // 自然保护地 uses the 不涉及 wording, an empty name shows 无, and every other kind shows
            // 查询范围内无…信息.
            if(TextUtils.isEmpty(b.showAnalyseName))
                cloud_detail_empty_text.setText("无");
            else if(b.showAnalyseName.equals("自然保护地"))
                cloud_detail_empty_text.setText("查询范围内不涉及" + b.showAnalyseName);
            else
                cloud_detail_empty_text.setText("查询范围内无" + b.showAnalyseName + "信息");
            return;
        }

        photoview_layer.setVisibility(View.VISIBLE);
        view_yellow_icon.setVisibility(View.GONE);

        if (selAnalyzeModelIndex == AGGR_ANALYZE_MODEL_JT1_INDEX || selAnalyzeModelIndex == AGGR_ANALYZE_MODEL_JT2_INDEX) {
            ImageEntity temp = null;
            for (ImageEntity image : b.imageList) {
                if (image.imageType == imageType) {
                    temp = image;
                    break;
                }
            }

            if (null != temp) {
                if (temp.layerPic!=null && temp.layerPic.length>0){
                    Bitmap layerBitmap = ImageUtil.decodeByteArray(temp.layerPic);
                    photoview_layer.setImageBitmap(layerBitmap);
                }else if (!TextUtils.isEmpty(temp.imgPath)){
                    Glide.with(mContext).asBitmap().load(temp.imgPath).into(photoview_layer);
                }
            } else {
                photoview_layer.setVisibility(View.GONE);
                view_yellow_icon.setVisibility(View.VISIBLE);
                if(TextUtils.isEmpty(b.showAnalyseName))
                    cloud_detail_empty_text.setText("无");
                else if(b.showAnalyseName.equals("自然保护地"))
                    cloud_detail_empty_text.setText("查询范围内不涉及" + b.showAnalyseName);
                else
                    cloud_detail_empty_text.setText("查询范围内无" + b.showAnalyseName + "信息");
            }
        }

    }

    /**
     * Appends synthetic rows to the caller's list before sorting. If the approved areas add up to
     * 0 or less, an "已备案" row of 0 is added. If the query area exceeds the sum by an amount that
     * does not format to "0.0", a "无备案信息" row with the difference is added: area 10 with rows 6
     * and 3 adds 1.0, and no rows adds 已备案 0 plus 无备案信息 10.
     */
    private void refreshSpbaTable(List<SpbaEntity> list) {
        table_top_right.setClickable(true);
        //分析结果中不包含的面积(计算实际分析到的覆盖面积)
        double mjjd = 0f;
        for (SpbaEntity g : list) {
            mjjd += g.approvalMj;
        }

        //分析结果面积为0时，额外展示已备案
        if (!(mjjd > 0)) {
            SpbaEntity ja = new SpbaEntity();
            ja.licenseNumber = "已备案";
            ja.approvalMj = 0f;
            list.add(ja);
        }

        //分析结果中不包含的面积
        if ((mBasicCloudService.mj - mjjd) > 0 && !Constant.DF_CLOUD_RESULT_DISPLAY.format((mBasicCloudService.mj - mjjd)).equals("0.0")) {
            SpbaEntity jds = new SpbaEntity();
            jds.licenseNumber = "无备案信息";
            jds.approvalMj = (mBasicCloudService.mj - mjjd);
            list.add(jds);
        }
        Collections.sort(list, new Comparator<SpbaEntity>() {
            @Override
            public int compare(SpbaEntity left, SpbaEntity right) {
                // The comparator reads the selected tab's mjSortType on every comparison; Desc
                // puts the largest approvalMj first.
                if (analyzeList.get(selAnalyzeTypeIndex).mjSortType == SortType.Desc) { // 降序
                    return left.approvalMj > right.approvalMj ? -1 : (left.approvalMj < right.approvalMj ? 1 : 0);
                } else {
                    return left.approvalMj > right.approvalMj ? 1 : (left.approvalMj < right.approvalMj ? -1 : 0);
                }
            }
        });
        CloudServiceDetailSpbaAnalyzeAdapter spbaTjAdapter = new CloudServiceDetailSpbaAnalyzeAdapter(list);
        lv_table_detail.setAdapter(spbaTjAdapter);
    }

    /**
     * Sorts reserve rows by value in the selected tab's direction, then replaces the table adapter
     * and makes the header clickable.
     */
    private void refreshZrbhqTable(List<ZrbhqEntity> list) {
        table_top_right.setClickable(true);
        //排序
        Collections.sort(list, new Comparator<ZrbhqEntity>() {
            @Override
            public int compare(ZrbhqEntity left, ZrbhqEntity right) {

                if (analyzeList.get(selAnalyzeTypeIndex).mjSortType == SortType.Desc) { // 降序
                    return left.value > right.value ? -1 : (left.value < right.value ? 1 : 0);
                } else {
                    return left.value > right.value ? 1 : (left.value < right.value ? -1 : 0);
                }
            }
        });

        CloudServiceDetailZrbhqAnalyzeAdapter spbaTjAdapter = new CloudServiceDetailZrbhqAnalyzeAdapter(list);
        lv_table_detail.setAdapter(spbaTjAdapter);
    }

    /**
     * 长屏截图
     */
    private void screenShotLong() {

        // Builds one tall PNG from stacked pieces. The top is always the title bar plus the tab
        // strip; below it comes either the whole image ScrollView, or the map capture plus the
        // table, or the picture area plus the table. Pieces are captured on the main thread, then
        // merged and saved on a worker, which posts SAVE_BITMAP_FINISH.
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(mContext);
            Common.SetProgressDialog(mProgressDialog, 0);
        }
        mProgressDialog.setTitle("截图中...");
        mProgressDialog.show();
        File directory = new File(SurveyApp.SCREENSHOT_PATH);
        if (!directory.exists()) directory.mkdirs();// 创建文件夹
        // Naming the file after System.currentTimeMillis gives each shot its own file in
        // SCREENSHOT_PATH.
        final String fileName = System.currentTimeMillis() + ".png";
        final String fileName2 = SurveyApp.SCREENSHOT_PATH
                + File.separator + fileName;
        //顶部title截图
        resultBitmap = ScreenShotUtil.getViewBitmap(titleView);
        //分析类型截图
        secondAnalyzeView.invalidate();
        Bitmap secondBitmap = ScreenShotUtil.getViewBitmap(secondAnalyzeView);
        resultBitmap = BitmapUtils.mergeBitmap_TB(resultBitmap, secondBitmap, true);

        Runnable saveRun;

        if (imagesLayout.getVisibility() == View.VISIBLE) {
            imagesLayout.invalidate();
            // The whole ScrollView content is drawn below resultBitmap here, on the main thread;
            // the worker only swaps in the merged bitmap and saves it.
            final Bitmap scrollBitmap = ScreenShotUtil.getScrollViewBitmapWithMarge(resultBitmap, imagesLayout, mContext.getResources().getColor(R.color.system_bg));
            saveRun = new Runnable() {
                @Override
                public void run() {

                    resultBitmap = scrollBitmap;
                    boolean bSaved = (resultBitmap != null
                            && ScreenShotUtil.saveBitmap(resultBitmap, fileName2) && new File(fileName2).exists());
                    Message msg = new Message();
                    msg.what = SAVE_BITMAP_FINISH;
                    Bundle b = new Bundle();
                    b.putBoolean("isSuccess", bSaved);
                    b.putString("path", fileName2);
                    msg.setData(b);
                    mHandler.sendMessage(msg);
                }
            };
        } else {
            // Map mode applies when either visible segment control is on its online-map index. The
            // renderer delivers its bitmap asynchronously, so this branch posts its own save task
            // and returns instead of setting saveRun.
            if ((map_cloud_detail_aggr_segcontrol.getVisibility() == View.VISIBLE && selAggrAnalyzeModelIndex == AGGR_ANALYZE_MODEL_ONLINE_MAP_INDEX)
                    || (map_cloud_detail_prof_segcontrol.getVisibility() == View.VISIBLE && selAnalyzeModelIndex == AGGR_ANALYZE_MODEL_ONLINE_MAP_INDEX)) {
                //剖面分析 和汇聚分析要调用地图截图
                ((MainActivity) mContext).getMapView().getMapRenderer().captureRendering(new RendererCaptureListener() {
                    @Override
                    public void onMapRendered(com.garralin.mobile.graphics.Bitmap bitmap) {
                        super.onMapRendered(bitmap);
                        ThreadUtil.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Crop between the top bars and the table: a 2000 px screen minus
                                // a 60 px status bar, a 600 px table and a 120 px button gives
                                // mapHeight 1220; with a 300 px top the crop runs from y 300 and
                                // is 920 px tall.
                                int topViewHeight = titleView.getLayoutParams().height;
                                topViewHeight = topViewHeight + secondAnalyzeView.getLayoutParams().height;
                                int mapHeight = DensityUtil.getScreenHeight(mContext) - DensityUtil.getStatusBarHeight(mContext);
                                 mapHeight = mapHeight - tableView.getLayoutParams().height - btn_query.getLayoutParams().height;

                                int mapWidth = DensityUtil.getScreenWidth(mContext);

                                Bitmap mapBitmap = com.garralin.mobile.utils.BitmapUtils.createAndroidBitmapFromBitmap(bitmap);
                                final Bitmap cropMapBitmap = Bitmap.createBitmap(mapBitmap, 0, topViewHeight, mapWidth, mapHeight - topViewHeight);
                                tableView.invalidate();
                                // The table is captured on the UI thread; only the merging and
                                // saving run on the worker thread.
                                final Bitmap tableBitmap = ScreenShotUtil.getViewBitmap(tableView);
                                ThreadUtil.runOnSubThreadC(new Runnable() {
                                    @Override
                                    public void run() {
                                        resultBitmap = BitmapUtils.mergeBitmap_TB(resultBitmap, cropMapBitmap, true);
                                        resultBitmap = BitmapUtils.mergeBitmap_TB(resultBitmap, tableBitmap, true);
                                        boolean bSaved = (resultBitmap != null
                                                && ScreenShotUtil.saveBitmap(resultBitmap, fileName2) && new File(fileName2).exists());
                                        Message msg = new Message();
                                        msg.what = SAVE_BITMAP_FINISH;
                                        Bundle b = new Bundle();
                                        b.putBoolean("isSuccess", bSaved);
                                        b.putString("path", fileName2);
                                        msg.setData(b);
                                        mHandler.sendMessage(msg);
                                    }
                                });
                            }
                        });
                    }
                }, false);

                return;
            } else {
                map_cloud_detail_pic_content.invalidate();
                final Bitmap scrollBitmap = ScreenShotUtil.getViewBitmap(map_cloud_detail_pic_content);


                tableView.invalidate();
                final Bitmap tableBitmap = ScreenShotUtil.getViewBitmap(tableView);
                saveRun = new Runnable() {
                    @Override
                    public void run() {
                        resultBitmap = BitmapUtils.mergeBitmap_TB(resultBitmap, scrollBitmap, true);
                        resultBitmap = BitmapUtils.mergeBitmap_TB(resultBitmap, tableBitmap, true);
                        boolean bSaved = (resultBitmap != null
                                && ScreenShotUtil.saveBitmap(resultBitmap, fileName2) && new File(fileName2).exists());
                        Message msg = new Message();
                        msg.what = SAVE_BITMAP_FINISH;
                        Bundle b = new Bundle();
                        b.putBoolean("isSuccess", bSaved);
                        b.putString("path", fileName2);
                        msg.setData(b);
                        mHandler.sendMessage(msg);
                    }
                };

            }

        }
        // Used by the ScrollView and picture branches; the map branch returned earlier with its
        // own task.
        ThreadUtil.runOnSubThreadC(saveRun);
    }

    /**
     * Rebuilds the frame decoration for the full screen width and the last measured photo_frame
     * height, using the two album background drawables.
     */
    private void setPhotoFrame() {
        int width = DensityUtil.getScreenWidth(mContext);
        int height = mPrePhotoFrameHeight;
        BitmapUtils.combinateFrame(mContext, width, height, R.drawable.bg_album_left_top, R.drawable.bg_album_left);
    }

    /**
     * Full-screen popup with three parts: a transparent strip as tall as the title plus the open
     * button, so the header remains visible; a three-column grid of analysis types; and a dimmed
     * remainder. Tapping either strip closes the popup.
     */
    private void showPopupWindow(View view) {
        GridView popupWindowGrid = new GridView(mContext);
        popupWindowGrid.setNumColumns(3);
        popupWindowGrid.setBackgroundColor(Color.parseColor("#ffffff"));
        AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Choosing a different type moves the selection and redraws; choosing the current
                // type only scrolls the strip and closes the popup.
                if (position != selAnalyzeTypeIndex) {//分析类型变了
                    //原选中项变成非选中
                    analyzeList.get(selAnalyzeTypeIndex).isSel = false;
                    //点中的变成选中
                    analyzeList.get(position).isSel = true;
                    selAnalyzeTypeIndex = position;
                    //模型设为默认选中的值
                    selAnalyzeModelIndex = initAnalyzeModelIndex;
                    //刷新recycler的选中效果
                    analyzeRecyclerAdapter.notifyDataSetChanged();
                    //重新刷新详情
                    refreshDetail(selAnalyzeTypeIndex);
                }
                //recycler定位到选中项
                hrv.scrollToPosition(position);
                popupWindow.dismiss();
            }
        };
        /*设置监听*/
        popupWindowGrid.setOnItemClickListener(listener);

        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        LinearLayout linear = new LinearLayout(mContext);
        linear.setLayoutParams(lp);
        linear.setOrientation(LinearLayout.VERTICAL);


        //上部遮罩层 点击隐藏
        View transparentView = new View(mContext);
        // Heights are read when the popup opens; before the first layout pass they are 0, and the
        // transparent strip collapses.
        ViewGroup.LayoutParams tlp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, titleView.getHeight() + openView.getHeight());
        transparentView.setBackgroundColor(ContextCompat.getColor(mContext, R.color.transparent));
        transparentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        linear.addView(transparentView, tlp);

        //主体部分
        ViewGroup.LayoutParams wlp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        linear.addView(popupWindowGrid, wlp);

        //底部遮罩层，点击隐藏
        ViewGroup.LayoutParams dlp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        View bottomTransparentView = new View(mContext);
        // #88000000 is a half-transparent black that dims the page below the grid.
        bottomTransparentView.setBackgroundColor(Color.parseColor("#88000000"));
        bottomTransparentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        linear.addView(bottomTransparentView, dlp);


        int MATCH_PARENT = ViewGroup.LayoutParams.MATCH_PARENT;
        //绑定菜单
        popupWindow = new PopupWindow(linear, MATCH_PARENT, MATCH_PARENT, true);
        //设置透明背景 否则会出现遮罩层的颜色
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#00ffffff")));
        //点击周围区域菜单消失 要使用以上语句，否则无效
        popupWindow.setFocusable(true);

        //设置Grid数据
        cloudTypeOpenAdapter = new CloudTypeOpenAdapter(analyzeList);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            /**
             * 当弹出框被关闭时，调用
             */
            @Override
            public void onDismiss() {
                mIsOpen = false;
                refreshOpenView();
            }
        });
        popupWindowGrid.setAdapter(cloudTypeOpenAdapter);
        popupWindow.showAtLocation(view, Gravity.TOP | Gravity.START, 0, 0);
    }

    /**
     * 分享到档案或图库
     */
    private void showSharePopupWindow(View anchor2) {
        //选择档案或图库
        LayoutInflater layoutInflater = LayoutInflater.from(mContext);

        // Share popup with two rows. The archive row gets CloudVipDetailNewMgr$ShareClickListener
        // together with the refresh, template, list and confirm views it controls. The gallery row
        // closes the popup and starts ShareActivity with 2 as its mode argument plus requestId,
        // requestTime and bh. Tapping the backdrop closes the popup.
        popView = layoutInflater.inflate(R.layout.pop_layout_share, null);

        final ImageView iv_share_archive = (ImageView)popView.findViewById(R.id.iv_share_archive);
        View ly_aggr_model = popView.findViewById(R.id.ly_share_archive);
        final ImageView iv_share_gallery = (ImageView) popView.findViewById(R.id.iv_share_gallery);
        final View ly_share_gallery = popView.findViewById(R.id.ly_share_gallery);

        final View ly_refresh = popView.findViewById(R.id.ly_refresh);
        final View ly_template = popView.findViewById(R.id.ly_template);
        final RecyclerView recycler_view_share = (RecyclerView)popView.findViewById(R.id.recycler_view_share);
        LinearLayoutManager manager = new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false);
        recycler_view_share.setLayoutManager(manager);
        final Button btn_confirm = (Button)popView.findViewById(R.id.btn_confirm);
        ly_aggr_model.setSelected(false);
        ly_aggr_model.setOnClickListener(new CloudVipDetailNewMgr$ShareClickListener(this,ly_aggr_model,ly_refresh,ly_template,recycler_view_share,
                btn_confirm));

        ly_share_gallery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                popupShareWindow.dismiss();

                //分享到图库 跳转到报告分享界面
                ShareActivity.start(mContext, 2, mBasicCloudService.requestId, 0, mBasicCloudService.requestTime,mBasicCloudService.bh);

            }
        });

        popView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupShareWindow.dismiss();
            }
        });

        popupShareWindow = new PopupWindow(popView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        //点击周围区域菜单消失 要使用以上语句，否则无效
        popupShareWindow.setFocusable(true);
        popupShareWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        popupShareWindow.showAtLocation(anchor2, Gravity.TOP | Gravity.START, 0, 0);
    }

    /**
     * 使地图上的图标在合适的位置上显示
     *
     * @param allp 需要显示的点
     */
    private void zoomToBound(ArrayList<GeoPoint> allp) {

        // Pads the bounds by a tenth of their size on each side, so a 1000 × 400 box becomes 1200
        // × 480. It then fits that box into the screen rectangle between the top bars and the
        // table and button.
        MapBounds entity = MapUtil.getMapBounds(mProj, allp);

        MapPos minP = entity.getMin();
        MapPos maxP = entity.getMax();
        double deltaLongitude = (maxP.getX() - minP.getX()) / 10.0;
        double deltaLatitude = (maxP.getY() - minP.getY()) / 10.0;
        //适当扩大缩放范围
        MapPos newMinP = new MapPos(minP.getX() - deltaLongitude, minP.getY() - deltaLatitude);
        MapPos newMaxP = new MapPos(maxP.getX() + deltaLongitude, maxP.getY() + deltaLatitude);
        MapBounds newEntity = new MapBounds(newMinP, newMaxP);

        int topViewHeight = titleView.getLayoutParams().height;
        topViewHeight = topViewHeight + secondAnalyzeView.getLayoutParams().height;
        //地图 左上角 屏幕坐标
        ScreenPos lefttopscr = new ScreenPos(0, topViewHeight);

        // The bottom edge is the screen height minus the status bar, the table and the query
        // button, matching the crop in screenShotLong so that the fitted area is the part of the
        // map left uncovered.
        int mapHeight = DensityUtil.getScreenHeight(mContext) - DensityUtil.getStatusBarHeight(mContext);
        mapHeight = mapHeight - tableView.getLayoutParams().height - btn_query.getLayoutParams().height;

        int mapWidth = DensityUtil.getScreenWidth(mContext);
        //地图 右下角 屏幕坐标
        ScreenPos rightbottomscr = new ScreenPos(mapWidth, mapHeight);

        ScreenBounds mapBound = new ScreenBounds(lefttopscr, rightbottomscr);
        ((MainActivity) mContext).getMapView().moveToFitBounds(newEntity, mapBound, false, 0f);
    }

    /**
     * 使地图上的图标在合适的位置上显示
     *
     * @param dataPoint 中心点
     * @param zoom      缩放级别
     */
    private void zoomToCenter(GeoPoint dataPoint, float zoom) {

        ((MainActivity) mContext).getMapView().setZoom(zoom, 0f);

        // The zoom is set first, then the window's corners are measured at that zoom, so the box
        // built around dataPoint has the size of the visible area. zoomToBound then adds its 10%
        // padding.
        int topViewHeight = titleView.getLayoutParams().height;
        topViewHeight = topViewHeight + secondAnalyzeView.getLayoutParams().height;
        //地图 左上角 屏幕坐标
        ScreenPos lefttopscr = new ScreenPos(0, topViewHeight);

        int mapHeight = DensityUtil.getScreenHeight(mContext) - DensityUtil.getStatusBarHeight(mContext);
        mapHeight = mapHeight - tableView.getLayoutParams().height - btn_query.getLayoutParams().height;
        int mapWidth = DensityUtil.getScreenWidth(mContext);
        //地图 右下角 屏幕坐标
        ScreenPos rightbottomscr = new ScreenPos(mapWidth, mapHeight);

        //左上 地图坐标
        MapPos lefttomMap = ((MainActivity) mContext).getMapView().screenToMap(lefttopscr);
        MapPos rightbottomMap = ((MainActivity) mContext).getMapView().screenToMap(rightbottomscr);

        GeoPoint lefttomDP = PubDef.getGeoPointFromPosOnMap(mProj, lefttomMap);
        GeoPoint rightbottomDP = PubDef.getGeoPointFromPosOnMap(mProj, rightbottomMap);

        // Half the window's span in 1e6 units: a span of 20000 gives 10000, and the box reaches
        // that far north, south, east and west of dataPoint.
        int difLat = Math.abs(rightbottomDP.getLatitudeE6() - lefttomDP.getLatitudeE6()) / 2;
        int difLon = Math.abs(rightbottomDP.getLongitudeE6() - lefttomDP.getLongitudeE6()) / 2;

        //计算左上和右下经纬度，限定缩放范围
        GeoPoint lefttom = new GeoPoint(dataPoint.getLatitudeE6() + difLat, dataPoint.getLongitudeE6() - difLon);
        GeoPoint rightbottom = new GeoPoint(dataPoint.getLatitudeE6() - difLat, dataPoint.getLongitudeE6() + difLon);

        ArrayList<GeoPoint> allp = new ArrayList<>();
        allp.add(lefttom);
        allp.add(rightbottom);
        zoomToBound(allp);
    }

    @Override
    protected void addLayout() {

        // Builds the page again only after destroyLayout has set it to null; when the view is
        // still attached it is just made visible, and in every case the activity's other panels
        // are hidden.
        if (!ViewUtil.checkViewAdded(mUiContainer, cloudVipDetailLayout)) {
            if (cloudVipDetailLayout == null) {
                initUI();
            }
            ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            mUiContainer.addView(cloudVipDetailLayout, lp);
        } else {
            cloudVipDetailLayout.setVisibility(View.VISIBLE);
        }

        ((MainActivity)mContext).setLayoutVisibility(false,false,false,false,false,false,false,false,false,false);
    }

    @Override
    public void backBtnClick() {
        // Removes views, lists and layers before the base class pops the page. Afterwards, the
        // page now on top of the stack decides what is restored: with an empty stack the default
        // map state returns, and detail pages reload their own map layers.
        destroyLayout();


        ((MainActivity) mContext).showDefaultLayout();

        ((MainActivity) mContext).hideBottomBar();
        super.backBtnClick();

        if (mUiMgr.getPages().size() == 0) {
            ((MainActivity) mContext).showDefaultLayout();
            ((MainActivity)mContext).getMapMgr().setStateShow(MapMgr.STATE_MAP);
        } else if (mUiMgr.getPages().size() != 0) {
            List<BaseLayout> layers = mUiMgr.getPages();
            BaseLayout layerITem = layers.get(layers.size() - 1);
            boolean isSnapDetail = layerITem instanceof SnapDetailMgr;
            if (isSnapDetail || layerITem instanceof CloudVipDetailNewMgr || layerITem instanceof DailyTaskPrjTbDetailMgr) {
                ((MainActivity) mContext).setLayoutVisibility(false, false, false, false, false, false, false, false, false, false);
            }
            if (isSnapDetail) {
                mUiMgr.getSnapDetailMgr().refreshLayerDatas(false);
            } else if (layerITem instanceof DailyTaskPrjTbDetailMgr) {
                mUiMgr.getDailyTaskPrjTbDetail().refreshLayerDatas(false);
            } else if (layerITem instanceof ConfigTaskTubanDetailMgr) {
                mUiMgr.getConfigTaskTubanDetailMgr().refreshLayerDatas(false);
            }
        }
    }

    /**
     * Every step checks for null first, so a second call after a teardown finds nothing left to
     * undo.
     */
    @Override
    public void destroyLayout() {


        if (cloudVipDetailLayout != null) {
            if (mPhotoFrameLayoutListener != null) {
                // The listener is removed before the view is discarded, so setPhotoFrame can no
                // longer run for a layout that has been thrown away.
                photo_frame.getViewTreeObserver().removeOnGlobalLayoutListener(mPhotoFrameLayoutListener);
                mPhotoFrameLayoutListener = null;
            }
            mUiContainer.removeView(cloudVipDetailLayout);
            cloudVipDetailLayout = null;
            mPrePhotoFrameHeight = 0;
            this.analyzeList.clear();
            analyzeRecyclerAdapter = null;
            imageAdapter = null;
            multiLandAdapter = null;

            mNeedAdvJbntbh = true;
            mIsOpen = false;

            if (null != (this.analyzeList)) {
                this.analyzeList.clear();
            }
            if (null != (this.imageList)) {
                this.imageList.clear();
            }
            if (null != (this.multiLandTypeDataList)) {
                this.multiLandTypeDataList.clear();
            }
            if (null != (this.multiPlanFarmDataList)) {
                this.multiPlanFarmDataList.clear();
            }
        }

        if (m_layerPolygon != null) {
            ((MainActivity) mContext).getMapView().getLayers().remove(m_layerPolygon);
            m_layerPolygon = null;
            m_vdsPolygon = null;
        }
        if (m_layerPoint != null) {
            ((MainActivity) mContext).getMapView().getLayers().remove(m_layerPoint);
            m_layerPoint = null;
            m_vdsPoint = null;
        }
    }

    @Override
    public void hiddenLayout() {
        if (null != cloudVipDetailLayout) {
            cloudVipDetailLayout.setVisibility(View.GONE);
        }

        if (m_layerPoint != null) {
            ((MainActivity) mContext).getMapView().getLayers().remove(m_layerPoint);
        }
        if (m_layerPolygon != null) {
            ((MainActivity) mContext).getMapView().getLayers().remove(m_layerPolygon);
        }
        mCenterPos = ((MainActivity) mContext).getMapView().getFocusPos();
        mZoomLevel = ((MainActivity) mContext).getMapView().getZoom();
    }

    @Override
    protected boolean isVisible() {
        // Used by the photo-frame layout listener, so frame redraws happen only while the page is
        // attached and visible.
        return null != cloudVipDetailLayout && cloudVipDetailLayout.getVisibility() == View.VISIBLE;
    }

    /**
     * setData without share state. It fills the header by mode and draws the overlay, then
     * collects analysis entities either from one synthesized service, when the request did not
     * come from this app, or from the VIP sub-services stored in the database. Entities are sorted
     * into buckets by mode, and the tabs are built in this order: one tab each for 多年影像, 多年现状,
     * 多年基本农田 and 多年土地规划, then the profession tabs, then the aggregate tabs.
     */
    public void setData(CloudService basicCloudService, CloudMod cloudMod, String galleryName) {
        this.mBasicCloudService = basicCloudService;
        this.mCloudMod = cloudMod;
        this.mGalleryName = galleryName;

        // Tags containing "高级查询" show only that fixed label; other tags are shown as they are.
        tv_cloud_type.setText(!mBasicCloudService.tag.contains("高级查询") ? StringUtil.getString(mBasicCloudService.tag, "") : "高级查询");

        if (mBasicCloudService != null) {

            if (mCloudMod == CloudMod.Normal) {
                //设置云查询结果编号
                tv_cloud_num.setVisibility(View.VISIBLE);
                if (TextUtils.isEmpty(mBasicCloudService.bh)) {
                    tv_cloud_num.setText("");
                } else if (StringUtil.isNumeric(mBasicCloudService.bh) && (Integer.valueOf(mBasicCloudService.bh) < (CloudDbManager.getInstance(mContext.getApplicationContext()).getLastCloudBh(mStrErr)  + 2))) {
                    tv_cloud_num.setText("NO." + mBasicCloudService.bh);
                } else {
                    tv_cloud_type.setVisibility(View.GONE);
                    tv_cloud_num.setText(mBasicCloudService.bh);
                }
            } else if (mCloudMod == CloudMod.Wy) {
                tv_cloud_num.setVisibility(View.GONE);
                tv_cloud_type.setText("编号：" + mBasicCloudService.bh);
            } else if (mCloudMod == CloudMod.Gallery) {

                //设置影像库编号
                tv_cloud_type.setVisibility(View.GONE);
                tv_cloud_num.setVisibility(View.VISIBLE);
                if (TextUtils.isEmpty(mBasicCloudService.bh)) {//用影像库名称显示
                    tv_cloud_num.setText(StringUtil.getString(mGalleryName, ""));
                } else {//用云上编号显示
                    tv_cloud_num.setText(mBasicCloudService.bh);
                }
            }
            //展示结果定位
            this.showOverlay();
        }

        //处理VIP服务数据
        if (mBasicCloudService.vipCloudServiceList == null) {
            mBasicCloudService.vipCloudServiceList = new ArrayList<BaseCloudService>();
        } else {
            mBasicCloudService.vipCloudServiceList.clear();
        }

        this.professionAnalyzeEntityList.clear();
        this.multiTemporalAnalyzeEntityList.clear();
        this.aggregateAnalyzeEntityList.clear();

        boolean suc;
        // Results requested elsewhere get one synthesized service whose id and parentId both equal
        // the result id, so the loop below treats them like a single stored sub-service.
        if (!mBasicCloudService.isRequestFromApp(mContext)) {//非本应用发起的请求
            BaseCloudService origCloudSerivce = new BaseCloudService();
            origCloudSerivce.id = mBasicCloudService.id;
            origCloudSerivce.parentId = mBasicCloudService.id;
            origCloudSerivce.state = mBasicCloudService.state;

            // keep only the analysis types whose query item belongs to this service's tag
            StringBuilder exchange = new StringBuilder();
            if (null != mBasicCloudService.analyzeType_exchange) {
                String[] allArr = mBasicCloudService.analyzeType_exchange.split("、");
                if (allArr.length > 0) {
                    for (int i = 0; i < allArr.length; i++) {
                        String modName = allArr[i];
                        CloudQueryItem modItem = CloudUtil.getCloudQueryItemFromAnalyzeType(modName, mApp.getCloudNodeList());

                        if (modItem != null && modItem.getTag().equals(mBasicCloudService.tag)) {
                            if (exchange.length() > 0) {
                                exchange.append("、");
                            }
                            exchange.append(modName);
                        }
                    }
                }
            }
            origCloudSerivce.analyzeType_exchange = exchange.toString();

            // The display types are derived from the filtered exchange string, so types from other
            // tags never become tabs.
            origCloudSerivce.analyzeType_choose = CloudDbManager.getInstance(mContext).getDisplayAnalyzeTypeFromExchange(origCloudSerivce.analyzeType_exchange);
            origCloudSerivce.resultTime = mBasicCloudService.resultTime;
            origCloudSerivce.requestTime = mBasicCloudService.requestTime;

            mBasicCloudService.vipCloudServiceList.add(origCloudSerivce);
            suc = true;
        } else {
            suc = CloudDbManager.getInstance(mContext).getVipCloudQuerysFromDb(mBasicCloudService.id, mBasicCloudService.vipCloudServiceList, mStrErr);
        }
        if (!suc) {
            Log.e("haha", "getVipCloudQuerysFromDb error: " + mStrErr);
        } else {
            if (mBasicCloudService.vipCloudServiceList != null
                    && mBasicCloudService.vipCloudServiceList.size() > 0) {
                for (BaseCloudService eachService : mBasicCloudService.vipCloudServiceList) {
                    // Sub-services whose state lookup fails are logged and skipped; the others
                    // still add their entities.
                    if (!CloudDbManager.getInstance(mContext).getCloudAnalyzeStateFromDb(eachService.id, eachService.state, eachService.analyzeType_choose, eachService.analyseEntityList, mApp.getCloudNodeList(), mStrErr)) {
                        Log.e("haha", "setData: " + mStrErr);
                        continue;
                    }

                    if (eachService.analyseEntityList != null && eachService.analyseEntityList.size() > 0) {
                        for (CloudAnalyseEntity eachEntity : eachService.analyseEntityList) {
                            // Mode 2 keeps states 1 and 2 but never "最新影像". Mode 4 also drops
                            // names containing 违法用地分析.
                            if (eachEntity.mode == 2) {//专题分析
                                if (eachEntity.showAnalyseName.equals("最新影像")) {

                                } else {
                                    if (eachEntity.state == 1 || eachEntity.state == 2) {
                                        this.professionAnalyzeEntityList.add(eachEntity);
                                    }
                                }
                            } else if (eachEntity.mode == 3) {
                                // A later entity with the same analyseName replaces the earlier
                                // one, so across sub-services the last occurrence wins and moves
                                // to the end of the list.
                                if (eachEntity.state == 1 || eachEntity.state == 2) {
                                    CloudAnalyseEntity tmp = null;
                                    for (CloudAnalyseEntity eachOrig : this.multiTemporalAnalyzeEntityList) {
                                        if (eachOrig.analyseName != null
                                                && eachEntity.analyseName != null
                                                && eachOrig.analyseName.equals(eachEntity.analyseName)) {
                                            tmp = eachOrig;
                                        }
                                    }
                                    if (tmp != null) {
                                        this.multiTemporalAnalyzeEntityList.remove(tmp);
                                    }
                                    this.multiTemporalAnalyzeEntityList.add(eachEntity);
                                }
                            } else if (eachEntity.mode == 4) {//汇总分析
                                if (eachEntity.state == 1 || eachEntity.state == 2) {
                                    if (eachEntity.analyseName.contains("违法用地分析")) {
                                        continue;
                                    }
                                    if (mNeedAdvJbntbh) {
                                        this.aggregateAnalyzeEntityList.add(eachEntity);
                                    }
                                }
                            }
                        }
                        if (this.multiTemporalAnalyzeEntityList != null) {
                            for (int i = this.multiTemporalAnalyzeEntityList.size() - 1; i >= 0; --i) {
                                CloudAnalyseEntity eachEntity = this.multiTemporalAnalyzeEntityList.get(i);
                                if (eachEntity.state == 3) {//关闭不显示
                                    this.multiTemporalAnalyzeEntityList.remove(i);
                                }
                            }
                        }
                    }
                }
            }
        }

        this.multiTemporalRemoteAnalyseList.clear();
        this.multiTemporalLandAnalyseList.clear();
        this.multiTemporalFarmAnalyseList.clear();
        this.multiTemporalPlanAnalyseList.clear();
        // Entities are split into four lists by display name; a mode-3 entity with any other name
        // appears in none of them and gets no tab.
        for (CloudAnalyseEntity eachEntity : this.multiTemporalAnalyzeEntityList) {
            if (eachEntity.showAnalyseName.equals("多年影像")) {
                this.multiTemporalRemoteAnalyseList.add(eachEntity);
            } else if (eachEntity.showAnalyseName.equals("多年现状")) {
                this.multiTemporalLandAnalyseList.add(eachEntity);
            } else if (eachEntity.showAnalyseName.equals("多年基本农田")) {
                multiTemporalFarmAnalyseList.add(eachEntity);
            } else if (eachEntity.showAnalyseName.equals("多年土地规划")) {
                multiTemporalPlanAnalyseList.add(eachEntity);
            }
        }

        this.analyzeList.clear();
        // Each non-empty multi-year kind contributes only its first element as a tab;
        // refreshDetail later passes the whole list.
        if (this.multiTemporalRemoteAnalyseList != null && this.multiTemporalRemoteAnalyseList.size() > 0) {
            this.analyzeList.add(this.multiTemporalRemoteAnalyseList.get(0));
        }
        if (this.multiTemporalLandAnalyseList != null && this.multiTemporalLandAnalyseList.size() > 0) {
            this.analyzeList.add(this.multiTemporalLandAnalyseList.get(0));
        }
        if (this.multiTemporalFarmAnalyseList != null && multiTemporalFarmAnalyseList.size() > 0) {
            this.analyzeList.add(multiTemporalFarmAnalyseList.get(0));
        }
        if (this.multiTemporalPlanAnalyseList != null && multiTemporalPlanAnalyseList.size() > 0) {
            this.analyzeList.add(multiTemporalPlanAnalyseList.get(0));
        }
        this.analyzeList.addAll(this.professionAnalyzeEntityList);
        this.analyzeList.addAll(this.aggregateAnalyzeEntityList);

        // Index 0 is always selected after new data, and every other tab is cleared.
        this.selAnalyzeTypeIndex = 0;
        for (int i = 0; i < this.analyzeList.size(); ++i) {
            if (i == this.selAnalyzeTypeIndex) {
                this.analyzeList.get(i).isSel = true;
            } else {
                this.analyzeList.get(i).isSel = false;
            }
        }
        // With no tabs the page shows a toast and closes itself through backBtnClick.
        if (this.analyzeList.size() > 0) {
            this.refreshDetail(this.selAnalyzeTypeIndex);
        } else {
            ToastUtil.showMsg(mContext, "无内容");
            backBtnClick();
        }

    }

	
	/**
	 * Share-aware setData. It stores share ids and flags, fills the header, and keeps only
	 * entities whose query item's tag equals the service's tag. Mode 2 entities are kept whatever
	 * their state, unlike in the other overload, and both the multi-year list and the final tab
	 * list are sorted by getOrder.
	 */
	public void setData(CloudServiceRoot root, CloudService basicCloudService, CloudMod cloudMod, String galleryName, boolean canAccept, boolean canCancel, String shareId, String chatMsgId){
		this.mCloudServiceRoot = root;
		this.mBasicCloudService = basicCloudService;
		this.mCloudMod = cloudMod;
		this.mGalleryName = galleryName;
		this.mCanAccept = canAccept;
		this.mCanCancel = canCancel;
		this.mShareId = shareId;
		this.mChatMsgId = chatMsgId;
		if (basicCloudService != null) {
			if (this.mCloudMod == CloudMod.Normal) {
				if (mBasicCloudService.tag.contains("高级查询")) {
					tv_cloud_type.setText("高级查询");
				} else {
					tv_cloud_type.setText(StringUtil.getString(mBasicCloudService.tag, ""));
				}
				tv_cloud_num.setVisibility(View.VISIBLE);
				if (TextUtils.isEmpty(mBasicCloudService.bh)) {
					tv_cloud_num.setText("");
				} else {
					if (StringUtil.isNumeric(mBasicCloudService.bh)) {
						int current = Integer.valueOf(mBasicCloudService.bh);
						int last = CloudDbManager.getInstance(mContext.getApplicationContext()).getLastCloudBh(mStrErr);
						// Same threshold as the other overload, written the other way round: with
						// last 40, bh 42 hides the type label and shows "42", while bh 41 shows
						// "NO.41".
						if (current >= last+2) {
							tv_cloud_type.setVisibility(View.GONE);
							tv_cloud_num.setText(mBasicCloudService.bh);
						} else {
							tv_cloud_num.setText("NO."+mBasicCloudService.bh);
						}
					} else {
						tv_cloud_type.setVisibility(View.GONE);
						tv_cloud_num.setText(mBasicCloudService.bh);
					}
				}
			}
			else if (this.mCloudMod == CloudMod.Wy) {
				tv_cloud_num.setVisibility(View.GONE);
				tv_cloud_type.setText("编号："+mBasicCloudService.bh);
			}
			else if (this.mCloudMod == CloudMod.Gallery) {
				// 动态图集
				tv_cloud_type.setVisibility(View.GONE);
				tv_cloud_num.setVisibility(View.VISIBLE);
				if(TextUtils.isEmpty(mBasicCloudService.bh)){
					tv_cloud_num.setText(StringUtil.getString(mGalleryName, ""));
				}else{
					tv_cloud_num.setText(mBasicCloudService.bh);
				}
			}
			showOverlay();
		}

		professionAnalyzeEntityList.clear();
		multiTemporalAnalyzeEntityList.clear();
		aggregateAnalyzeEntityList.clear();

		if(mBasicCloudService != null){
			// A missing tag or a tag with no items leaves every bucket empty, so the page ends at
			// the "无内容" toast and closes.
			CloudTag cloudTag = CloudUtil.getCloudTagFromNodes(mBasicCloudService.tag, mApp.getCloudNodeList());
			if(cloudTag != null){
				if(CollectionUtil.isNotEmpty(cloudTag.getItems())){
					boolean dbResult = CloudDbManager.getInstance(mContext).getCloudAnalyzeStateFromDb(mBasicCloudService.id,
							mBasicCloudService.state,
							mBasicCloudService.analyzeType_choose,
							mBasicCloudService.analyseEntityList, mApp.getCloudNodeList(), mStrErr);
					if(!dbResult){
						Log.e("haha", "setData: "+mStrErr );
					} else if(CollectionUtil.isNotEmpty(mBasicCloudService.analyseEntityList)){
						// 拆分
						for (CloudAnalyseEntity analyseEntity: mBasicCloudService.analyseEntityList){
							// Entities whose analysis type cannot be found in the node list are
							// skipped rather than shown.
							CloudQueryItem queryItem = CloudUtil.getCloudQueryItemFromAnalyzeType(analyseEntity.analyseName, mApp.getCloudNodeList());
							if(queryItem != null) {
								if (cloudTag.getTag().equals(queryItem.getTag())) {
									if (analyseEntity.mode == 2) { // 专业分析
										if (!analyseEntity.showAnalyseName.equals("最新影像")) {
											professionAnalyzeEntityList.add(analyseEntity);
										}
									} else if (analyseEntity.mode == 3) { //多年度分析
										if (analyseEntity.state == 1 || analyseEntity.state == 2) {
											CloudAnalyseEntity temp = null;
											for (CloudAnalyseEntity analyseEntity1 : multiTemporalAnalyzeEntityList) {
												if (analyseEntity1.analyseName != null && analyseEntity.analyseName != null) {
													if (analyseEntity1.analyseName.equals(analyseEntity.analyseName)) {
														temp = analyseEntity1;
													}
												}
											}
											if (temp != null) {
												multiTemporalAnalyzeEntityList.remove(temp);
											}
											multiTemporalAnalyzeEntityList.add(analyseEntity);
										}
									} else if (analyseEntity.mode == 4) { // 信息汇聚
										if (analyseEntity.state == 1 || analyseEntity.state == 2) {
											if (!analyseEntity.analyseName.contains("违法用地分析")) {
												if (mNeedAdvJbntbh) {
													aggregateAnalyzeEntityList.add(analyseEntity);
												}
											}
										}
									}
								}
							}
						}
						if (multiTemporalAnalyzeEntityList != null) {
							for (int i = multiTemporalAnalyzeEntityList.size() - 1; i >= 0; i--) {
								if (multiTemporalAnalyzeEntityList.get(i).state == 3) {
									multiTemporalAnalyzeEntityList.remove(i);
								}
							}
						}
					}
				}
			}
		}

		// A missing query item counts as order 99, so orders 1, 99 and 5 sort as 1, 5, then the
		// missing one. The sort is stable, so equal orders keep the order in which they were
		// collected.
		Collections.sort(multiTemporalAnalyzeEntityList, new Comparator<CloudAnalyseEntity>() {
			@Override
			public int compare(CloudAnalyseEntity lhs, CloudAnalyseEntity rhs) {
				int order1 = 99;
				int order2 = 99;
				if (lhs.cloudQueryItem != null) {
					order1 = lhs.cloudQueryItem.getOrder();
				} 
				if (rhs.cloudQueryItem != null) {
					order2 = rhs.cloudQueryItem.getOrder();
				}
				return order1 - order2;
			}
		});
		multiTemporalRemoteAnalyseList.clear();
		multiTemporalLandAnalyseList.clear();
		multiTemporalFarmAnalyseList.clear();
		multiTemporalPlanAnalyseList.clear();
		// 按照 多年影像分析、多年度现状分析、多年度基本农田分析、多年度土地规划分析规定排序
		for (CloudAnalyseEntity analyseEntity: multiTemporalAnalyzeEntityList) {
			if (analyseEntity.showAnalyseName.equals("多年影像")) {
				multiTemporalRemoteAnalyseList.add(analyseEntity);
			}
			if (analyseEntity.showAnalyseName.equals("多年现状")) {
				multiTemporalLandAnalyseList.add(analyseEntity);
			}
			if (analyseEntity.showAnalyseName.equals("多年基本农田")) {
				multiTemporalFarmAnalyseList.add(analyseEntity);
			}
			if (analyseEntity.showAnalyseName.equals("多年土地规划")) {
				multiTemporalPlanAnalyseList.add(analyseEntity);
			}
		}
		analyzeList.clear();
		if (multiTemporalRemoteAnalyseList != null && multiTemporalRemoteAnalyseList.size() > 0) {
			analyzeList.add(multiTemporalRemoteAnalyseList.get(0));
		}
		if (multiTemporalLandAnalyseList != null && multiTemporalLandAnalyseList.size() > 0) {
			analyzeList.add(multiTemporalLandAnalyseList.get(0));
		}
		if (multiTemporalFarmAnalyseList != null && multiTemporalFarmAnalyseList.size() > 0) {
			analyzeList.add(multiTemporalFarmAnalyseList.get(0));
		}
		if (multiTemporalPlanAnalyseList != null && multiTemporalPlanAnalyseList.size() > 0) {
			analyzeList.add(multiTemporalPlanAnalyseList.get(0));
		}
		analyzeList.addAll(professionAnalyzeEntityList);
		analyzeList.addAll(aggregateAnalyzeEntityList);

		// This sort decides the final tab order, so multi-year tabs do not automatically come
		// first, unlike in the other overload.
		Collections.sort(analyzeList, new Comparator<CloudAnalyseEntity>() {
			@Override
			public int compare(CloudAnalyseEntity lhs, CloudAnalyseEntity rhs) {
				int order1 = 99;
				int order2 = 99;
				if (lhs.cloudQueryItem != null) {
					order1 = lhs.cloudQueryItem.getOrder();
				}
				if (rhs.cloudQueryItem != null) {
					order2 = rhs.cloudQueryItem.getOrder();
				}
				/*
				 * 返回负数，左边的对象排在前面
				 * 返回0，不交换位置，维持原位。
				 * 返回正数，右边的对象排在前面
				 */
				return order1 - order2;
			}
		});
        selAnalyzeTypeIndex = 0;
        for (int index = 0 ;  index < analyzeList.size(); index++) {
            if (index == selAnalyzeTypeIndex) {
                analyzeList.get(index).isSel = true;
            } else {
                analyzeList.get(index).isSel = false;
            }
        }
		if (analyzeList.size() > 0) {
			refreshDetail(selAnalyzeTypeIndex);
		} else {
			ToastUtil.showMsg(mContext, "无内容");
			backBtnClick();
		}

		// 在这里实现 操作按钮的隐藏和显示 数据的接受和移交
		if (this.mCanCancel || this.mCanAccept) {
			shareView.setVisibility(View.INVISIBLE);
			btn_share_oper.setVisibility(View.VISIBLE);
			if (this.mCanAccept) {
				btn_share_oper.setText(mContext.getResources().getText(R.string.share_cloud_accept_oper));
			} else {
				btn_share_oper.setText(mContext.getResources().getText(R.string.share_cloud_cancel_oper));
			}
		}
		else {
			if (TextUtils.isEmpty(mShareId) && TextUtils.isEmpty(mChatMsgId)) {
				shareView.setVisibility(View.VISIBLE);
			} else {
				shareView.setVisibility(View.INVISIBLE);
			}
			btn_share_oper.setVisibility(View.GONE);
		}
	}

	@Override
	public void showLayout() {
		// The base class runs first, then addLayout builds or re-shows the page.
		super.showLayout();
		addLayout();
	}

	
	@Override
	public void showLayoutFromStack() {
		// Counterpart to hiddenLayout: shows the page, re-adds any layers that still exist, and
		// restores the saved camera when a focus was recorded.
		addLayout();
		if (null != m_layerPoint) {
			((MainActivity) mContext).getMapView().getLayers().add(m_layerPoint);
		}
		if (null != m_layerPolygon) {
			((MainActivity) mContext).getMapView().getLayers().add(m_layerPolygon);
		}
		if (mCenterPos != null) {
			((MainActivity) mContext).getMapView().setFocusPos(mCenterPos, 0);
			((MainActivity) mContext).getMapView().setZoom(mZoomLevel, 0);
		}
	}

	
	/**
	 * Draws the result on its layers and then moves the map to it; both setData overloads call
	 * this only when a service is present.
	 */
	public void showOverlay(){
		addCloudOverlay();
		focusAndZoomToCloud();
	}
}
