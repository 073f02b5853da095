/*
 * Drives one page that shows a single cloud query result: it keeps a basic service
 * (mBasicCloudService) and its root group (mCloudServiceRoot). It builds the list of analysis
 * entities from the service's exchange string and feeds that one list to both a tab strip adapter
 * and a table pager adapter, which share selAnalyzeTypeIndex. The page also draws the query range
 * on two map vector layers and switches between screenshot, thematic, online-map and
 * high-definition views through selAnalyzeModelIndex. It can also swap into an evidence photo
 * browser. Network work runs on worker threads and returns through mHandler, runOnUiThread or Rx
 * subscribers, after which the local cloud database is updated and refreshCloudServiceRoot redraws
 * the bottom buttons and analysis icon. showLayout must run before setData, because setData
 * touches views and adapters that initUI creates; three receivers registered from initUI and
 * released in destroyLayout keep the page in step with changes made elsewhere.
 */
package com.garralin.cloudquery_leader.cloud;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;
import com.garralin.cloudquery_leader.BaseLayout;
import com.garralin.cloudquery_leader.MgrRegistry;
import com.garralin.cloudquery_leader.app.Common;
import com.garralin.cloudquery_leader.app.SortType;
import com.garralin.cloudquery_leader.cloud.adapter.CloudServiceDetailAnalyseRecyclerAdapter;
import com.garralin.cloudquery_leader.cloud.adapter.CloudTypeOpenAdapter;
import com.garralin.cloudquery_leader.cloud.adapter.ComonCloudDetailTableRecyAdapter;
import com.garralin.cloudquery_leader.cloud.adapter.EvidenceBankListAdapter;
import com.garralin.cloudquery_leader.cloud.adapter.EvidencePhotoPagerAdapter;
import com.garralin.cloudquery_leader.cloud.bean.AnalyzeTypeTemporal;
import com.garralin.cloudquery_leader.cloud.bean.CloudAnalyseEntity;
import com.garralin.cloudquery_leader.cloud.bean.CloudMod;
import com.garralin.cloudquery_leader.cloud.bean.CloudService;
import com.garralin.cloudquery_leader.cloud.bean.CloudServiceRoot;
import com.garralin.cloudquery_leader.cloud.bean.EvidenceBankBean;
import com.garralin.cloudquery_leader.cloud.db.CloudDbManager;
import com.garralin.cloudquery_leader.util.ConnectUtil;
import com.garralin.cloudquery_leader.util.ThreadUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.cloudquery_leader.view.SegmentControl;
import com.garralin.cloudquery_leader.workmate.bean.ArchiveTemplateBean;
import com.garralin.mobile.core.MapPos;
import com.garralin.mobile.datasources.LocalVectorDataSource;
import com.garralin.mobile.layers.VectorLayer;
import com.garralin.mobile.projections.Projection;
import com.garralin.mobile.vectorelements.Marker;
import com.github.chrisbanes.photoview.PhotoView;

import app.dialog.SuccessDialog;
import io.reactivex.disposables.CompositeDisposable;
import app.location2.LocationOverlay;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import android.widget.Toast;
import com.garralin.cloudquery_gansu.R;
import com.garralin.cloudquery_leader.app.PubDef;
import com.garralin.cloudquery_leader.app.Spatialcalculate;
import com.garralin.cloudquery_leader.app.UserDbManager;
import com.garralin.cloudquery_leader.cloud.bean.CloudTag;
import com.garralin.cloudquery_leader.cloud.bean.Constant;
import com.garralin.cloudquery_leader.cloud.util.CloudUtil;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.GCJ02Util;
import com.garralin.cloudquery_leader.util.GeometryUtil;
import com.garralin.cloudquery_leader.util.MapUtil;
import com.garralin.cloudquery_leader.util.PhoneUtil;
import com.garralin.cloudquery_leader.util.RxJavaUtil;
import com.garralin.cloudquery_leader.util.StringUtil;
import com.garralin.cloudquery_leader.workmate.db.ChatDbManager;
import com.garralin.mobile.core.Variant;
import com.garralin.mobile.styles.MarkerStyleBuilder;
import com.garralin.mobile.vectorelements.Polygon;
import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.GeometryFactory;
import com.vividsolutions.jts.io.WKBReader;
import com.vividsolutions.jts.io.WKTReader;
import garralin.tdtlibrary.util.GeoPoint;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import java.util.Date;
import java.util.UUID;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import com.garralin.cloudquery_leader.MainActivity;
import com.garralin.cloudquery_leader.app.SurveyApp;
import com.garralin.cloudquery_leader.cloud.bean.BaseCloudService;
import com.garralin.cloudquery_leader.cloud.bean.ImageEntity;
import com.garralin.cloudquery_leader.util.BitmapUtils;
import com.garralin.cloudquery_leader.util.FileUtil;
import com.garralin.cloudquery_leader.view.ShareFileDialog;
import com.garralin.mobile.ui.MapView;
import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Map;
import app.util.FileUtil2;
import android.app.Activity;
import app.db2.TaskDao;
import com.garralin.cloudquery_leader.cloud.bean.CloudQueryItem;
import com.garralin.cloudquery_leader.gallery.bean.Gallery;
import com.garralin.mobile.datasources.LocalSpatialIndexType;
import com.garralin.mobile.layers.VectorElementEventListener;
import com.garralin.mobile.ui.VectorElementClickInfo;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.core.content.ContextCompat;
import android.net.Uri;
import android.os.Looper;
import com.garralin.cloudquery_leader.util.JtsUtil;
import com.vividsolutions.jts.geom.Point;
import com.vividsolutions.jts.io.ParseException;
import com.vividsolutions.jts.io.WKTWriter;
import io.reactivex.disposables.Disposable;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;
import app.location2.LocationStateUpdater;
import app.log.LogUtils2;
import com.garralin.cloudquery_leader.util.ImageUtil;
import android.content.ComponentName;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.WindowManager;
import com.garralin.cloudquery_leader.util.DensityUtil;
import com.garralin.cloudquery_leader.view.NavGuideDialog;
import java.io.IOException;
import app.recycler.ItemViewHolder;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.GridView;
import com.bumptech.glide.Glide;
import com.garralin.cloudquery_leader.util.PopupWindowUtil;
import com.garralin.cloudquery_leader.workmate.ShareActivity;
import com.garralin.mobile.renderers.RendererCaptureListener;
import java.util.Timer;
import java.util.TimerTask;
import com.garralin.cloudquery_leader.configtask.ui.ConfigTaskTubanDetailMgr;
import com.garralin.cloudquery_leader.configtask.ui.ConfigTaskTubanNewDetailMgr;
import com.garralin.cloudquery_leader.dailytask.DailyTaskPrjTbDetailMgr;
import com.garralin.cloudquery_leader.gallery.quicksnap.SnapDetailMgr;
import com.garralin.cloudquery_leader.permission.annotation.PermissionCancel;
import com.garralin.cloudquery_leader.permission.annotation.PermissionDenied;
import com.garralin.cloudquery_leader.util.ViewUtil;
import com.garralin.mobile.core.MapBounds;
import com.garralin.mobile.core.ScreenBounds;
import com.garralin.mobile.core.ScreenPos;
import com.garralin.cloudquery_leader.gallery.camera.SelfCameraActivity;
import com.garralin.cloudquery_leader.mgr.MapMgr;
import com.garralin.cloudquery_leader.permission.annotation.Permission;
import java.util.Collections;
import java.util.Comparator;

public class CloudServiceDetailMgr extends BaseLayout {
    /**
     * Root view inflated by initUI. It is null before the first show and again after
     * destroyLayout, which is how addLayout decides whether to rebuild and how isVisible reports
     * false.
     */
    private ViewGroup cloudServiceDetailLayout;
    private ViewGroup titleView;
    private ImageView left_img;
    private View title_cloud_detail_switch;
    private TextView title_cloud_detail_switch_tv;
    /**
     * True when the basic service tag contains one of the provincial tags ("省级基础", "省级高级",
     * "省级时序"). setData sets it, and it decides which bottom-button refresh runs and which tag the
     * base, temporal and advanced query buttons send.
     */
    private boolean mIsShowSj = false;
    private ImageView right_img;
    private ViewGroup tableView;
    private ListView lv_table_detail;
    private ImageView iv_table_top_right;
    private View table_top_right;
    private TextView tv_back;
    private View backView;
    private CloudServiceDetailAnalyseRecyclerAdapter analyseAdapter;
    com.wenld.multitypeadapter.CommonAdapter adapter;
    CloudService mBasicCloudService;
    CloudMod mCloudMod;
    private Projection mProj = null;
    /**
     * Region captured into the share picture when the online-map mode is not selected;
     * createScreenBitmap falls back to it when no map bitmap is passed.
     */
    private RelativeLayout captureView;

    private final float mPointSize = 18.0F;
    /**
     * Holds the query-range polygons drawn by addPolygonOverlay. Each draw clears it first, and
     * destroyLayout sets it to null together with its layer.
     */
    private LocalVectorDataSource m_vdsPolygon = null;// 数据源
    /**
     * Shared by three kinds of point elements: the query-center marker, one evidence marker per
     * photo group and the single rotated arrow marker. Clearing it in addPointOverlay therefore
     * removes all of them.
     */
    private LocalVectorDataSource m_vdsPoint = null;// 数据源
    public VectorLayer m_layerPolygon = null;// 界址点面
    public VectorLayer m_layerPoint = null;// 界址点点
    /**
     * Map focus and zoom saved by hiddenLayout and put back by showLayoutFromStack, so returning
     * to this page restores the view the user left.
     */
    private MapPos mCenterPos;
    private float mZoomLevel;
    private LocationOverlay myLocationOverlay;
    private ComonCloudDetailTableRecyAdapter tableAdapter;
    private CloudTypeOpenAdapter cloudTypeOpenAdapter;
    private PopupWindow popupWindowChoose;
    private PopupWindow popupWindow;
    private PopupWindow popupWindowRename;
    PopupWindow popupShareWindow;//分享
    private ViewPager detailViewPager;
    private View popView;
    private View shareView;
    private View renameView;
    /**
     * Share id and chat message id given to setData; the share button passes both to acceptCloud
     * or cancelMyShareCloud, depending on mCanAccept.
     */
    private String mShareId;
    ProgressDialog mProgressDialog;
    String mChatMsgId;
    private ImageView iv_cloud_type_open;
    private RecyclerView recycleView_analyze_type;
    private ImageView iv_cloud_analyse;
    private LinearLayout ll_iv_cloud_analyse;
    private View view_analyze_type;
    private ImageView iv_gallery;//右下角图库
    private TextView cloud_detail_long_text;//长文本
    private ImageView iv_locate;//左下角定位
    private ImageView iv_nav;
    private ImageView iv_edit;//重命名
    private ImageView iv_focus;//右下角聚焦、放大缩小
    private ImageView iv_high_query;//查看地物的更多信息
    private ImageView iv_base_query;
    private ImageView iv_temporal_query;
    private ImageView iv_special_query;
    private Button btn_tochart;//跳转统计
    private Button btn_share_oper;//分享
    private TextView tv_cloud_type_choose;//类型选择

    private View map_cloud_detail_pic_content;
    private PhotoView photoview_image;
    private PhotoView photoview_layer;
    private RelativeLayout ll_vp_points;//整个高分辨率影像的实体
    private HorizontalScrollView ll_rv_list;//高分辨率影像的标志点list列表，可以横向滑动
    private RecyclerView rv_evidence_points;//高分辨率影像的标志点list列表，
    private ViewPager vp_evidence_points;//高分辨率影像的标志点分屏预览
    private LinearLayout ll_button;//切换按钮
    private TextView tv_table_top_left;
    private TextView tv_table_top_mid;
    private TextView tv_table_top_right;
    private TextView tv_table_result;
    private TextView tv_table_mj_draw;
    private TextView tv_table_mj_cal;
    private TextView tv_cloud_num;
    private TextView tv_source;//案件来源
    private TextView tv_cloud_type;//云查询类型
    private TextView tv_confirm;//确认提交云服务
    private TextView tv_cancel;//取消提交云服务
    private TextView tv_base_query_two;//三级固定查询按钮
    private TextView tv_temporal_query_two;
    private TextView tv_high_query_two;
    private TextView tv_special_query_two;
    private LinearLayout ll_vip_querystate;//高分辨率查询状态
    private View ll_base_querystate;//基础信息查询状态
    private View ll_special_querystate;//专题信息查询状态
    private View ll_temporal_querystate;//时序信息查询状态
    private View table_top_divider_first;//table第一条line
    private View table_top_divider_second;
    private View cloud_detail_total_below_line;
    private LinearLayout ll_vip_twobtn;//高分辨率两个操作按钮
    private LinearLayout ll_iv_nav;//导航
    private SegmentControl map_cloud_detail_segcontrol;//切换
    private LinearLayout ll_vip_queryother;//高分辨率上面其他操作按钮框
    private LinearLayout ll_base_query_btn;//基础查询
    private LinearLayout ll_adv_query_btn;//高级查询
    private LinearLayout ll_special_query_btn;//专题查询
    private LinearLayout ll_temporal_query_btn;//时序查询
    private LinearLayout view_long;//长文本
    private LinearLayout view_empty;
    private LinearLayout ll_cloud_detail_table_total;//table总东控件
    private TextView cloud_detail_empty_text;
    private HighQueryReceiver mNewVipCloudQueryBroadcastReceiver;//广播监听器
    /**
     * The tab strip, table pager, grid popup and AnalyzeTypeChangeReceiver all write it. Several
     * handlers index analyzeTypeList with it directly, so it has to stay below the list size.
     */
    private int selAnalyzeTypeIndex;//分析类型索引
    private AnalyzeTypeChangeReceiver mAnalyzeTypeChangeBroadcastReceiver;//监听分析类型的改变
    private NewCloudResultReceiver mNewCloudResultBroadcast;//广播监听器
    private CloudServiceRoot mCloudServiceRoot;//接收广播bean实体
    private TextView tvTotalAreas;
    private boolean mCanAccept=false;//是否可以接受协作下来的任务
    private boolean mCanCancel=false;//是否可以撤销协作的任务
    private final static int TAKE_MEDIO=10003;
    private EditText et_edit;
    /**
     * Message codes for mHandler. Create_Success and Create_Fail end share-link generation,
     * SERVER_GET_TEMPORAL carries the vipQuery result, and REQUEST_ADV_CLOUD_NEW carries in
     * msg.obj the advanced request built by newAddAdvCloudInfo.
     */
    private static final int Create_Success=1;
    private static final int Create_Fail=2;
    private static final int SERVER_GET_TEMPORAL=3;
    private static final int INIT_ANALYZETYPE_SELINDEX=0;
    private static final int REQUEST_ADV_CLOUD_NEW=4;
    /**
     * showPic handles modes 0 and 1, and showHDImage handles -2. Any other index, such as 2, hides
     * the picture panel so the map underneath shows. showLink and createScreenCapture treat 2 as
     * the case that needs a live map capture.
     */
    public static final int ANALYZE_MODEL_JT_INDEX=0;
    public static final int ANALYZE_MODEL_THEMATIC_MAP_INDEX=1;
    public static final int ANALYZE_MODEL_ONLINE_MAP_INDEX=2;
    private static final int ANALYZE_MODEL_IMG_INDEX=-2;

    /**
     * initAnalyzeModelIndex is the mode that every analysis-type change returns to.
     * selAnalyzeModelIndex is the current mode, and preAnalyzeModelIndex is the one before the
     * last segment click; it is reset to -1 when the type changes or the page is destroyed.
     */
    private int initAnalyzeModelIndex=ANALYZE_MODEL_JT_INDEX;//初始化分析模板的索引值
    private int selAnalyzeModelIndex=ANALYZE_MODEL_JT_INDEX;//分析模板的索引值
    private int preAnalyzeModelIndex=-1;//分析模板的索引值
    /**
     * State for refreshPic. picBytes holds up to two images: index 0 is the layer picture and
     * index 1 the image picture. The two flags record which were decoded, and selPicIndex becomes
     * 0, 1 or -1 for layer, image or neither.
     */
    private int selPicIndex=0;//当前图片对应List位置
    private boolean hasLayerPic=false;
    private boolean hasImagePic=false;
    private List<byte[]> picBytes=new ArrayList<>();
    private List<CloudAnalyseEntity> analyzeTypeList=new ArrayList<>();
    /**
     * Last photo frame height seen by the layout listener. destroyLayout sets it to 0, so the
     * first layout of a rebuilt page always counts as a change.
     */
    private int mPrePhotoFrameHeight=0;
    private View photo_frame;//横竖照片展示的控件

    /**
     * When true, initBroadcast also registers the receivers for new advanced queries and new
     * results. initUI sets it to true just before initBroadcast runs.
     */
    private boolean mIsNeedVipQuery=true;
    /**
     * Deferred-update flags that the receivers set while the page may be hidden.
     * showLayoutFromStack applies and clears them; a receiver clears its flag at once when the
     * page is visible.
     */
    private boolean mIsAnalyzeTypeChange=false;
    private boolean mHasNewVipQuery=false;
    private boolean mIsVipStateChange=false;
    /**
     * Error text buffer passed to most database and server calls, from both the UI thread and
     * worker threads. Callers mostly append without clearing it; showLink clears it before link
     * generation, and saveScreenBitmap clears the buffer it is handed.
     */
    StringBuffer strErr=new StringBuffer();
    /**
     * Receives the link text from uploadShareCloud; the Create_Success branch of mHandler appends
     * it to the share message.
     */
    private StringBuffer strHtml=new StringBuffer();
    /**
     * Temporal lists filled by vipQuery. When the lookups succeed, the remote and land lists are
     * handed to the advanced query page.
     */
    private List<AnalyzeTypeTemporal> remoteTemporals=new ArrayList<>();
    private List<AnalyzeTypeTemporal> landTemporals=new ArrayList<>();
    private List<AnalyzeTypeTemporal> farmTemporals=new ArrayList<>();
    private List<AnalyzeTypeTemporal> planTemporals=new ArrayList<>();
    /**
     * When true, newAddAdvCloudInfo adds the basic farmland protection item to the request and
     * adds its query time to mNeedQueryTime.
     */
    private boolean mNeedAdvJbntbh=true;
    /**
     * Estimated query time that newAddAdvCloudInfo sums from CloudUtil.getQueryTime values. It is
     * set to 0 before each request and in destroyLayout.
     */
    private int mNeedQueryTime=0;
    /**
     * Result of the last chained server lookup. A worker thread writes it, and mHandler reads it
     * after the message sent at the end of that work.
     */
    boolean m_bResult=false;
    StringBuffer cloudErr=new StringBuffer();

    /**
     * Gallery name from setData. It is shown as the title in Gallery mode when the service has no
     * bh, and it is passed on when the multi-year detail page opens.
     */
    private String mGalleryName;
    /**
     * Handles the "vip.cloud.add" broadcast, which the REQUEST_ADV_CLOUD_NEW branch of mHandler
     * sends. While the page is hidden, mHasNewVipQuery stays true, and showLayoutFromStack handles
     * it on return.
     */
    private class HighQueryReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent){
            mHasNewVipQuery=true;
            if(isVisible()) {
                refreshHighQuery();
                mHasNewVipQuery=false;
            }
        }
    }
    /**
     * Area sort order that the table returns to whenever the selected analysis type changes.
     */
    private static final SortType DEFAULT_SORT_TYPE=SortType.Desc;
    private LinearLayout ll_evidence_bank;//证据图片
    private EvidencePhotoPagerAdapter photoPagerAdapter;
    private EvidenceBankListAdapter evidenceBankListAdapter;
    private View bottom_oper_view;

    private ImageView task_2_task;

    private CompositeDisposable compositeDisposable;
    /**
     * Evidence state. evidenceBankBeans is the flat result of getPicsByDistance, and evidenceList
     * holds the same beans grouped by "glid". evidenceMarkers has one map marker per group,
     * photoBeans is the group open in the photo pager, and showMedia is the photo currently shown.
     */
    private List<EvidenceBankBean> evidenceBankBeans=new ArrayList<>();
    private List<List<EvidenceBankBean>> evidenceList=new ArrayList<>();
    private List<Marker> evidenceMarkers=new ArrayList<>();
    private List<EvidenceBankBean> photoBeans=new ArrayList<>();
    private EvidenceBankBean showMedia;


    public CloudServiceDetailMgr(Context context, ViewGroup layoutView, MgrRegistry uiMgr) {
        super(context, layoutView, uiMgr);
    }

    /**
     * Runs on every layout pass of the photo frame, but acts only while the page is visible and
     * the height differs from the last one, so setPhotoFrame runs once per new height. initUI and
     * showLayoutFromStack add it; hiddenLayout and destroyLayout remove it.
     */
    private ViewTreeObserver.OnGlobalLayoutListener mOnGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            int height = photo_frame.getHeight();
            Log.i("haha", "onGlobalLayout: " + height + ", " + mPrePhotoFrameHeight);
            if (isVisible() && (height != mPrePhotoFrameHeight)) {
                Log.i("haha", "height changed ");
                mPrePhotoFrameHeight = height;
                setPhotoFrame();
            }
        }
    };

    /**
     * Rotated arrow that marks the selected evidence photo. chageArrowMarker keeps at most one on
     * the map by removing the previous arrow first.
     */
    private Marker marker = null;
    private long startTime = 0L;

    // 链接生成超时检测，超过10秒按失败处理
    Runnable timeout_Runnable = new Runnable() {
        @Override
        public void run() {
            // Checks once per second by re-posting itself through mHandler. The loop ends when the
            // Create_Success or Create_Fail branch, or createLinkFailed, removes its callbacks.
            // Example: with start time T, a check at T+10500 ms finds 10500 > 10000, appends the
            // timeout text to strErr and sends Create_Fail.
            long elapsed = System.currentTimeMillis() - startTime;
            if (elapsed > 10000L) {
                strErr.append("\u8fde\u63a5\u8d85\u65f6\uff0c\u8bf7\u91cd\u65b0\u751f\u6210\uff01");
                mHandler.sendEmptyMessage(Create_Fail);
                return;
            }
            mHandler.postDelayed(this, 1000L);
        }
    };

    /**
     * Created with the no-argument Handler constructor, so it is bound to the looper of the thread
     * that builds this manager, and its messages and posts run there. Worker threads in this class
     * report back through it.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Link upload succeeded. The segment control hidden by showLink comes back, the
            // timeout loop stops, and the fixed text followed by the link in strHtml is shared.
            if (msg.what == Create_Success) {
                map_cloud_detail_segcontrol.setVisibility(View.VISIBLE);
                mHandler.removeCallbacks(timeout_Runnable);
                mProgressDialog.dismiss();
                String shareText = "\u6211\u53d1\u8d77\u4e86\u4e00\u6b21\u667a\u80fd\u4e91\u67e5\u8be2\uff0c\u56fe\u8868\u6e05\u6670\uff0c\u8fd8\u6709\u622a\u56fe\uff01\u590d\u5236\u6574\u6bb5\u4fe1\u606f\uff0c\u6253\u5f00\u3010\u667a\u80fd\u7ba1\u7406\u3011\u770b\u7ed3\u679c\u3002\u8fd8\u6ca1\u5b89\u88c5\u667a\u80fd\u7ba1\u7406\uff1f\u70b9\u6b64\u67e5\u770b\u622a\u56fe\u6216\u4e0b\u8f7dApp\uff0c"
                        + strHtml.toString();
                shareLink(shareText);
            } else if (msg.what == Create_Fail) {
                map_cloud_detail_segcontrol.setVisibility(View.VISIBLE);
                mHandler.removeCallbacks(timeout_Runnable);
                mProgressDialog.dismiss();
                ToastUtil.showMsg(mContext, "\u94fe\u63a5\u751f\u6210\u5931\u8d25\uff01--" + strErr.toString());
            } else if (msg.what == SERVER_GET_TEMPORAL) {
                mProgressDialog.dismiss();
                if (m_bResult) {
                    hiddenLayout();
                    mUiMgr.getCloudAdvQueryMgr().showLayout();
                    mUiMgr.getCloudAdvQueryMgr().setData(mBasicCloudService, mCloudMod, remoteTemporals, landTemporals);
                } else {
                    ToastUtil.showMsg(mContext, "\u6570\u636e\u521d\u59cb\u5316\u5931\u8d25\uff1a" + strErr);
                }
            } else if (msg.what == REQUEST_ADV_CLOUD_NEW) {
                mProgressDialog.dismiss();
                if (m_bResult) {
                    SuccessDialog successDialog = new SuccessDialog(mContext, String.valueOf(15));
                    successDialog.setCancelable(false);
                    successDialog.setCanceledOnTouchOutside(false);
                    successDialog.show();
                    Observable.timer(2000L, TimeUnit.MILLISECONDS)
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new Consumer<Long>() {
                                @Override
                                public void accept(Long tick) throws Exception {
                                    successDialog.dismiss();
                                }
                            });
                    CloudService newCloud = (CloudService) msg.obj;
                    newCloud.state = 0;
                    // A failed local write only shows a toast; the broadcast below is still sent.
                    if (!CloudDbManager.getInstance(mContext).addNewCloudToDb(newCloud, strErr)) {
                        ToastUtil.showMsg(mContext,
                                "\u5c06\u65b0\u589e\u4e91\u67e5\u8be2\u5199\u5165\u6570\u636e\u5e93\u5931\u8d25\uff01---"
                                + String.valueOf(strErr));
                    }
                    mContext.sendBroadcast(new Intent("vip.cloud.add"));
                } else {
                    mProgressDialog.dismiss();
                    ToastUtil.showMsg(mContext,
                            "\u53d1\u9001\u8bf7\u6c42\u5931\u8d25\uff1a" + String.valueOf(strErr), 4000);
                }
            }
        }
    };

    List<ArchiveTemplateBean> beanList = new ArrayList<>();

    /**
     * Fetches a cloud query shared through chat. The checks run in the order share id, online
     * login, network, and each failure ends with a toast. The server call runs on a worker thread
     * while the progress dialog shows.
     */
    private void acceptCloud(String shareId, String chatMsgId) {
        if (TextUtils.isEmpty(shareId)) {
            ToastUtil.showMsg(mContext, "\u4e91\u67e5\u8be2\u5206\u4eabid\u4e3a\u7a7a");
            return;
        }
        if (!mApp.isOnlineLogin()) {
            ToastUtil.showMsg(mContext,
                    "\u79bb\u7ebf\u767b\u5f55\u72b6\u6001\uff0c\u4e0d\u652f\u6301\u4f7f\u7528\u8be5\u529f\u80fd!");
            return;
        }
        if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showMsg(mContext,
                    "\u5f53\u524d\u7f51\u7edc\u8fde\u63a5\u4e0d\u53ef\u7528\uff0c\u8bf7\u6253\u5f00\u7f51\u7edc\u540e\u518d\u91cd\u8bd5\uff01");
            return;
        }
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(mContext);
            Common.SetProgressDialog(mProgressDialog, 0);
        }
        mProgressDialog.setMessage("\u6570\u636e\u83b7\u53d6\u4e2d...");
        mProgressDialog.show();
        // Raw list that acceptShareCloud fills with CloudService entries; only the first entry's
        // requestId is used afterward.
        ArrayList list = new ArrayList<>();
        // 子线程中获取分享的云查询数据
        ThreadUtil.runOnSubThreadC(() -> {
            boolean success = mApp.getSurveyLogic().acceptShareCloud(shareId, list, chatMsgId, strErr);
            // The result goes back through mHandler. The dialog is closed here on both success and
            // failure; failure shows a message, success marks the message with the first service's
            // request id and refreshes the page.
            mHandler.post(() -> {
                mProgressDialog.dismiss();
                if (!success) {
                    ToastUtil.showMsg(mContext, "\u83b7\u53d6\u5931\u8d25\uff1a" + strErr);
                } else if (!list.isEmpty()) {
                    afterAcceptShare(chatMsgId, ((CloudService) list.get(0)).requestId);
                }
            });
        });
    }

    //添加云记录
    private void addCloudAnalyses(CloudServiceRoot cloudServiceRoot, List<String> analyseTags) {
        // Builds one CloudService per requested analysis tag, then sends them through the list
        // overload. The guard requires the page's own root list to be non-empty, because the
        // fallback below copies its first entry. Any database or tag lookup failure stops the loop
        // with break, so only the services built before it are sent; if none were built, the toast
        // shows strErr.
        if (cloudServiceRoot == null || CollectionUtil.isEmpty(analyseTags)
                || CollectionUtil.isEmpty(mCloudServiceRoot.getCloudServices())) {//传入数据为空
            ToastUtil.showMsg(mContext, "无法请求！");
            return;
        }
        //将当前数据所有的分析项作为模板
        List<CloudService> listService = new ArrayList<>();
        for (String analyseTag : analyseTags) {
            CloudService cloudService = null;
            for (CloudService service : cloudServiceRoot.getCloudServices()) {
                // Substring match: a requested tag reuses the first existing service whose tag
                // contains it. For example, a request "X" matches a stored tag "X2".
                if (service.tag.contains(analyseTag)) {
                    cloudService = service;
                    break;
                }
            }
            if (cloudService == null) {
                // No stored service exists for this tag. One is built from the tag, and its range,
                // identity and flags are copied from the first root service after that service is
                // loaded fully from the database by its id.
                CloudService cloudService1 = new CloudService();
                //查询第一条记录
                cloudService1.id = mCloudServiceRoot.getCloudServices().get(0).id;
                boolean flag = CloudDbManager.getInstance(mContext).getCloudQuerysFromDbById(cloudService1, strErr);
                if (!flag) {
                    break;
                }
                CloudTag tag = CloudUtil.getCloudTagFromNodes(analyseTag, mApp.getAnalyseNodeList());
                cloudService = CloudUtil.getCloudServiceFromTag(tag);
                if (cloudService == null) {
                    break;
                }
                // A fresh UUID serves as the local id; addCloudAnalyses(list) replaces it with the
                // server id after a successful send.
                cloudService.id = UUID.randomUUID().toString();
                cloudService.requestId = cloudService1.requestId;
                cloudService.bh = cloudService1.bh;
                // Tablets request 530 by 426 pictures; on other devices the values from
                // getCloudServiceFromTag stay.
                if (PhoneUtil.isPad(mContext)) {
                    cloudService.picWidth = 530;
                    cloudService.picHeight = 426;
                }
                cloudService.type = cloudService1.type;
                cloudService.isCoorTrans = cloudService1.isCoorTrans;
                cloudService.shape = cloudService1.shape;
                cloudService.wkt = GeometryUtil.getWktFromWkb(cloudService.shape);
                cloudService.mj = cloudService1.mj;
                cloudService.radius = cloudService1.radius;
                cloudService.centerLat = cloudService1.centerLat;
                cloudService.centerLon = cloudService1.centerLon;
                cloudService.requestTime = Constant.SDF_REQUESTTIME_DB.format(new Date());
                cloudService.mod = cloudService1.mod;
                cloudService.fromId = cloudService1.fromId;//继承fromId
                cloudService.shareId = cloudService1.shareId;//继承shareId
                cloudService.isFavorite = cloudService1.isFavorite;
                // New analysis services are sent with typeMark 1, whereas reQuery(root, tag) sends
                // 0.
                cloudService.typeMark = 1;
            } else {
                // Existing service: it is reloaded from the database, and its tag and exchange
                // string are replaced with the values for the requested tag.
                boolean flag = CloudDbManager.getInstance(mContext).getCloudQuerysFromDbById(cloudService, strErr);
                if (!flag) {
                    break;
                }
                CloudTag cloudTag = CloudUtil.getCloudTagFromNodes(analyseTag, mApp.getAnalyseNodeList());
                cloudService.tag = cloudTag.getTag();
                cloudService.analyzeType_exchange = CloudUtil.getCloudAnalyzeTypeStrFromTag(cloudTag);
            }
            listService.add(cloudService);
        }
        if (listService.size() > 0) {//当前有结果，添加当前记录数据
            addCloudAnalyses(listService);
        } else {
            //获取失败，提示错误
            ToastUtil.showMsg(mContext, "无法请求：" + strErr);
        }
    }

    /**
     * Sends each service to the server on a worker thread and stores the ones that succeed.
     * Entries without WKT are first filled from the stored shape, and any still empty are dropped.
     */
    private void addCloudAnalyses(final List<CloudService> listService) {
        if (CollectionUtil.isEmpty(listService)) {//传入数据为空
            ToastUtil.showMsg(mContext, "无法请求！");
            return;
        }
        for (int i = 0; i < listService.size(); i++) {
            if (TextUtils.isEmpty(listService.get(i).wkt)) {//空数据
                boolean flag = CloudDbManager.getInstance(mContext).getCloudQuerysFromDbById(listService.get(i), strErr);
                if (flag) {
                    listService.get(i).wkt = GeometryUtil.getWktFromWkb(listService.get(i).shape);
                }
                if (TextUtils.isEmpty(listService.get(i).wkt)) {
                    // Removing shifts later entries left, so i steps back to visit the entry now
                    // at the same index. For a list of 3 with index 1 removed, the old index 2 is
                    // checked next as index 1.
                    listService.remove(i);
                    i--;
                }
            }
        }
        if (CollectionUtil.isEmpty(listService)) {//传入数据为空
            ToastUtil.showMsg(mContext, "未获取到查询范围，无法请求！");
            return;
        }
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(mContext);
            Common.SetProgressDialog(mProgressDialog, 0);
        }
        mProgressDialog.show();
        //将数据写入数据库
        ThreadUtil.runOnSubThreadS(new Runnable() {
            @Override
            public void run() {
                StringBuffer cityCode = new StringBuffer();
                StringBuffer locationDesc = new StringBuffer();
                StringBuffer newCloudId = new StringBuffer();
                // Counts successful sends. Sending stops at the first failure, so the first
                // sentCount entries of listService are exactly the ones the server accepted.
                int sentCount = 0;
                for (CloudService cloudService : listService) {
                    // The JSON from changeNotArrayDateToJson is what goes into the wkt argument of
                    // addNewCloudQuery.
                    String wkt = CloudUtil.changeNotArrayDateToJson(cloudService);
                    boolean flag = mApp.getSurveyLogic().addNewCloudQuery(cloudService.id,
                            cloudService.nodeId, cloudService.requestId, cloudService.tag,
                            cloudService.typeMark, cloudService.bh, wkt, cloudService.centerLon,
                            cloudService.centerLat, CloudMod.valueOf(cloudService.mod), cityCode,
                            locationDesc, newCloudId, strErr);
                    if (!flag) {//请求失败
                        ThreadUtil.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mProgressDialog.dismiss();
                                ToastUtil.showMsg(mContext, "请求失败：" + strErr, 4000);
                            }
                        });
                        break;
                    }
                    // cityCode, locationDesc and newCloudId are output buffers of
                    // addNewCloudQuery. The region name is set only when the county lookup finds
                    // the code, while the code itself is always stored.
                    PubDef.CountyInfo countyInfoByCode = new PubDef.CountyInfo();
                    if (UserDbManager.getInstance(mContext).getCountyNameByCode(cityCode.toString(),
                            countyInfoByCode, strErr)) {
                        cloudService.regionName = countyInfoByCode.name;
                    }
                    cloudService.regionCode = cityCode.toString();
                    cloudService.locationName = locationDesc.toString();
                    // The local row is deleted under its old id before the id is replaced with the
                    // server id. This keeps the new row written later on the UI thread from
                    // sitting beside a stale copy.
                    if (CloudDbManager.getInstance(mContext).isExistCloudId(cloudService.id, strErr)){
                        CloudDbManager.getInstance(mContext).delCloudServiceFromDb(cloudService.id, strErr);
                    }
                    cloudService.id = newCloudId.toString();
                    sentCount++;
                }
                // Copied into a final local for the UI runnable. That runnable also runs after a
                // failure, so services sent before the failure are still stored.
                final int writeCount = sentCount;

                //将最新数据添加到当前
                ThreadUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mProgressDialog.dismiss();
                        // Each stored service starts with state 0, the current request time and
                        // empty result time and chosen types. The root is then reloaded so the
                        // bottom buttons show the new state.
                        for (CloudService cloudService : listService.subList(0, writeCount)) {
                            cloudService.state = 0;
                            cloudService.requestTime = Constant.SDF_REQUESTTIME_DB.format(new Date());
                            cloudService.resultTime = "";
                            cloudService.analyzeType_choose = "";
                            CloudDbManager.getInstance(mContext).addNewCloudToDb(cloudService, strErr);
                        }
                        refreshCloudServiceRoot();
                    }
                });
            }
        });
    }

    /**
     * Draws the basic service on the map by type. Type 1 adds the center marker and, because case
     * 1 has no break, also draws the polygon with a different line colour. Type 2 draws only the
     * polygon, and any other type draws nothing.
     */
    private void addCloudOverlay(){
        int lineColor = -65536;
        int fillColor = 16711680;
        switch (mBasicCloudService.type){
            case 1:
                addPointOverlay(mBasicCloudService);
                lineColor = -23296;
                //点查询同时绘制缓冲面
            case 2:
                addPolygonOverlay(mBasicCloudService,
                        fillColor,
                        lineColor);
                break;
        }
    }

    /**
     * Adds one marker for an evidence group at the position of its first bean. The marker is
     * tracked in evidenceMarkers, so clearEvidenceMarkers can remove these markers without
     * touching the center marker.
     */
    private void addMarker(List<EvidenceBankBean> bankBeans){
        // Degrees are scaled to integer micro-degrees, truncating anything beyond six decimals:
        // 36.0612349 becomes 36061234.
        GeoPoint centerPoint = new GeoPoint((int)(bankBeans.get(0).getLat() *
                1e6), (int)(bankBeans.get(0).getLon() * 1e6));
        MarkerStyleBuilder msb = new MarkerStyleBuilder();
        msb.setBitmap(PubDef.resIdToGwBitmap(mContext, R.drawable.icon_tb_my));
        msb.setScaleWithDPI(true);
        msb.setSize(32);
        Marker marker = new Marker(PubDef.getPosOnMapFromGeoPoint(mProj,
                centerPoint), msb.buildStyle());
        m_vdsPoint.add(marker);
        evidenceMarkers.add(marker);
    }

    /**
     * Removes only the evidence group markers from the point source, then forgets them.
     */
    private void clearEvidenceMarkers() {
        for (Marker m : evidenceMarkers) {
            m_vdsPoint.remove(m);
        }
        evidenceMarkers.clear();
    }

    /**
     * 云服务--添加点击打点
     *
     * @param cloudService
     */
    private void addPointOverlay(final CloudService cloudService) {
        // Clearing the whole point source also removes any evidence markers and the arrow marker.
        // The center is converted to GCJ-02 when is_gcj02 is set, and the marker carries the
        // service id under the "cloud" metadata key.
        m_vdsPoint.clear();
        GeoPoint centerPoint = new GeoPoint((int) (cloudService.centerLat * 1e6),
                (int) (cloudService.centerLon * 1e6));
        if (mApp.is_gcj02) {
            centerPoint = GCJ02Util.gps84ToGcj02Geo(centerPoint);
        }

        MarkerStyleBuilder msb = new MarkerStyleBuilder();
        msb.setBitmap(PubDef.resIdToGwBitmap(mContext, R.drawable.icon_tb_my_point));
        msb.setScaleWithDPI(true);
        msb.setSize(18);

        Marker marker = new Marker(PubDef.getPosOnMapFromGeoPoint(mProj,
                centerPoint), msb.buildStyle());

        m_vdsPoint.add(marker);
        marker.setMetaDataElement("cloud", new Variant(cloudService.id));
    }

    /**
     * 云服务--添加多边形
     *
     * @param cloudService
     * @param fillColor
     * @param lineColor
     */
    private void addPolygonOverlay(final CloudService cloudService,
                                   int fillColor, int lineColor) {
        // For type 2, and for type 1 with isCoorTrans 0, the stored WKB shape is drawn as it is.
        // For type 1 with isCoorTrans 1, a circle around the center is built instead. Any other
        // combination, a null shape, a parse failure or an empty conversion returns before
        // cloudService.overlay is set, leaving the polygon source cleared.
        m_vdsPolygon.clear();
        List<Polygon> arrPolygon;
        if (cloudService.shape == null) {
            ToastUtil.showMsg(mContext, "图斑数据为空");
            return;
        }
        if(cloudService.type == 2 ||
                cloudService.type == 1 &&
                        cloudService.isCoorTrans == 0){
            WKBReader reader = new WKBReader();
            Geometry geom = null;
            try {
                geom = reader.read(cloudService.shape);
            } catch (Exception e) {
                ToastUtil.showMsg(mContext, "加载多边形失败！" + e.toString());
                return;
            }
            if (mApp.is_gcj02) {
                // The geometry becomes map polygons through the GCJ-02 path when is_gcj02 is set,
                // and directly otherwise; each polygon gets the service id as metadata.
                arrPolygon = MapUtil.getGcj02PolygonListFromGeom(mProj, geom, null,
                        fillColor, lineColor);
            } else {
                arrPolygon = MapUtil.getPolygonListFromGeom(mProj, geom, null, fillColor,
                        lineColor);
            }
            if (null == arrPolygon || arrPolygon.size() <= 0) {
                return;
            }
            for (Polygon polygon : arrPolygon) {
                m_vdsPolygon.add(polygon);
                polygon.setMetaDataElement("cloud", new Variant(cloudService.id));
            }
        }else if(cloudService.type == 1 &&
                cloudService.isCoorTrans == 1){
            double kmX = 0;
            double kmY = 0;
            GeoPoint pntCenter = new GeoPoint((int) (cloudService.centerLat * 1e6),
                    (int) (cloudService.centerLon * 1e6));
            MapPos mapPosMec = PubDef.GeoPointToMapPosMec(pntCenter);

            //一级缓冲区+距离
            float mRadiusPix = Spatialcalculate.getDistOnMap(pntCenter, 200);

            final double dSR = mRadiusPix;
            ArrayList<MapPos> arrPts = new ArrayList<>();

            //按固定角度步长生成圆周上的点
            for (double dAngle = 0.15707963267948966; dAngle <= 6.283185307179586; dAngle += 0.15707963267948966) {
                double dRX = dSR * Math.sin(dAngle);
                double dRY = dSR * Math.cos(dAngle);
                kmX = mapPosMec.getX() + dRX;
                kmY = mapPosMec.getY() + dRY;
                arrPts.add(PubDef.MapPosMecToPos84(new MapPos(kmX, kmY)));
            }

            //传给JTS
            Coordinate[] arrCoords = new Coordinate[arrPts.size() + 1];
            for (int i = 0; i < arrPts.size(); i++) {
                arrCoords[i] = new Coordinate(arrPts.get(i).getX(),
                        arrPts.get(i).getY());
            }
            // A JTS linear ring must be closed, so the first coordinate is repeated as the last
            // one.
            arrCoords[arrPts.size()] = arrCoords[0];
            GeometryFactory geomFactory = new GeometryFactory();
            String wkt = geomFactory.createPolygon(geomFactory.createLinearRing(arrCoords), null).toText();
            WKTReader wktReader = new WKTReader();
            Geometry bufferGeo;
            try {
                bufferGeo = wktReader.read(wkt);
            } catch (Exception e) {
                ToastUtil.showMsg(mContext, "加载多边形失败！" + e.toString());
                return;
            }

            if (mApp.is_gcj02) {
                arrPolygon = MapUtil.getGcj02PolygonListFromGeom(mProj, bufferGeo, null,
                        fillColor, lineColor);
            } else {
                arrPolygon = MapUtil.getPolygonListFromGeom(mProj, bufferGeo, null, fillColor, lineColor);
            }
            if (null == arrPolygon || arrPolygon.size() <= 0) {
                return;
            }
            for (Polygon polygon : arrPolygon) {
                m_vdsPolygon.add(polygon);
                polygon.setMetaDataElement("cloud", new Variant(cloudService.id));
            }
        }else{
            return;
        }
        // Reached only after a branch has added at least one polygon; the first polygon is kept on
        // the service as its overlay.
        cloudService.overlay = arrPolygon.get(0);
    }

    /**
     * 共享云查询--接受完毕后刷新消息数据库和界面
     *
     * @param msgid
     * @param newshareid
     */
    final void afterAcceptShare(String msgid, String newshareid) {
        // The share button is disabled first. The chat message is then marked with flag 1 and the
        // new id, and a "share.oper" broadcast reports msgId, operation 1 and the accepted id. The
        // root is reloaded whether or not the message update worked. acceptCloud passes the first
        // accepted service's requestId as newshareid.
        btn_share_oper.setEnabled(false);
        if (ChatDbManager.getInstance(mContext).updateMessageIsSaveShareByID(1, newshareid, msgid,
                strErr)) {
            Intent intent = new Intent("share.oper");
            intent.putExtra("msgId", msgid);
            intent.putExtra("shareoper", 1);
            intent.putExtra("shareAcceptedId", newshareid);
            mContext.sendBroadcast(intent);
        } else {
            ToastUtil.showMsg(mContext, "消息保存失败：" + strErr);
        }
        //刷新界面
        refreshCloudServiceRoot();
    }

    /**
     * 共享云查询--取消完毕后刷新消息数据库和界面
     *
     * @param msgid
     */
    final void afterCancelShare(String msgid) {
        // Same flow as afterAcceptShare, but with flag 2, no new id and operation 2 in the
        // broadcast.
        btn_share_oper.setEnabled(false);
        if (ChatDbManager.getInstance(mContext).updateMessageIsSaveShareByID(2, null, msgid,
                strErr)) {
            Intent intent = new Intent("share.oper");
            intent.putExtra("msgId", msgid);
            intent.putExtra("shareoper", 2);
            mContext.sendBroadcast(intent);
        } else {
            ToastUtil.showMsg(mContext, "消息取消失败：" + strErr);
        }
        //刷新界面
        refreshCloudServiceRoot();
    }

    /**
     * 附件证据--选择焦点时，刷新标记点
     */
    private void chageArrowMarker(EvidenceBankBean bankBean) {
        // Rotation is (360 - psjd) mod 360, with psjd read through StringUtil.getFloat with
        // default 0. A psjd of 90 gives 270, and 0 gives 0 because 360 % 360 is 0; a non-numeric
        // value also gives 0.
        if (marker != null) {
            m_vdsPoint.remove(marker);
        }
        GeoPoint pnt = new GeoPoint((int) (bankBean.getLat() * 1e6), (int) (bankBean.getLon() *
                1e6));
        marker = new Marker(PubDef.getPosOnMapFromGeoPoint(mProj, pnt), getSelMSB().buildStyle());
        marker.setRotation((360 - StringUtil.getFloat(bankBean.getPsjd() + "", 0)) % 360);
        m_vdsPoint.add(marker);
    }

    /**
     * 我的分享--取消共享云查询
     *
     * @param shareId
     * @param msgId
     */
    private void cancelMyShareCloud(final String shareId, final String msgId) {
        if (TextUtils.isEmpty(shareId)) {
            ToastUtil.showMsg(mContext, "云查询分享id为空");
            return;
        }
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(mContext);
            Common.SetProgressDialog(mProgressDialog, 0);
        }
        mProgressDialog.setMessage("数据获取中...");
        mProgressDialog.show();
        // The server call runs inside the Observable. Success emits one message and continues with
        // afterCancelShare on the main thread; failure carries strErr as the Throwable message and
        // only shows a toast. Both paths close the dialog if it is still showing.
        Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(ObservableEmitter<String> emitter) throws Exception {
                //从云端取消
                if (mApp.getSurveyLogic().cancelShareCloud(shareId, strErr)) {
                    emitter.onNext("取消成功！");
                } else {
                    emitter.onError(new Throwable(strErr.toString()));
                }
            }
        }).compose(RxJavaUtil.transformerToMain()).subscribe(new Consumer<String>() {
            @Override
            public void accept(String result) throws Exception {
                if (mProgressDialog != null && mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                }
                afterCancelShare(msgId);
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                if (mProgressDialog != null && mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                }
                Toast.makeText(mContext, throwable.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Decides what the analysis button does. After the network, login and permission checks, with
     * an incoming share blocked until it is accepted, it loads the analysis services stored for
     * this request id. If none are stored, or every one is in state 3, the selection popup opens.
     * If any is in state 1, the analysis detail page opens; anything else, such as states [0, 3],
     * only shows a wait toast.
     */
    private void cloudAnalyseBtnClick() {
        if (!ConnectUtil.isNetworkConnected(this.mContext)) {
            ToastUtil.showMsg(this.mContext, "当前网络连接不可用，请打开网络后再重试！");
        } else if (!this.mApp.isOnlineLogin()) {
            ToastUtil.showMsg(this.mContext, "离线登录状态，不支持使用该功能!");
        } else {
            List<CloudTag> cloudTagsFromNodes = CloudUtil.getCloudTagsFromNodes(this.mApp.getAnalyseNodeList());
            if (cloudTagsFromNodes == null) {
                ToastUtil.showMsgInCenterLong(this.mContext, "没有云分析权限，无法进行云分析");
            } else if (this.mCanAccept) {
                ToastUtil.showMsgInCenterLong(this.mContext, "接收下载后，才能支持云分析！");
            } else {
                CloudServiceRoot cloudServiceRoot = new CloudServiceRoot();
                cloudServiceRoot.setRequestId(mCloudServiceRoot.getRequestId());
                CloudDbManager.getInstance(this.mContext).getRootCloudAnalyseFromDbByRequestId(cloudServiceRoot, this.strErr);
                if (cloudServiceRoot.getCloudServices().size() == 0) {
                    showAnalysePopupWindow(cloudServiceRoot, cloudTagsFromNodes, this.cloudServiceDetailLayout);
                    return;
                }
                // state 1: analysed, state 3: analysis not started
                List analysedTags = new ArrayList();
                List notStartedTags = new ArrayList();
                for (BaseCloudService baseCloudService : cloudServiceRoot.getCloudServices()) {
                    if (baseCloudService.state == 1) {
                        analysedTags.add(baseCloudService.tag);
                    } else if (baseCloudService.state == 3) {
                        notStartedTags.add(baseCloudService.tag);
                    }
                }
                if (analysedTags.size() > 0) {
                    this.mUiMgr.getCloudAnalyseDetailMgr().showLayout();
                    this.mUiMgr.getCloudAnalyseDetailMgr().setData(cloudServiceRoot, false, false, null, null);
                } else if (notStartedTags.size() == cloudServiceRoot.getCloudServices().size()) {
                    showAnalysePopupWindow(cloudServiceRoot, cloudTagsFromNodes, this.cloudServiceDetailLayout);
                } else {
                    ToastUtil.showMsgInCenterLong(this.mContext, "正在分析中，请等待……");
                }
            }
        }
    }

    /**
     * Makes the media folder <gallery dir>/media/<id> for a new quick snap.
     */
    private void creatSnapDir(String str) {
        File absoluteFile = new File(SurveyApp.GALLERY_DIR_PATH).getAbsoluteFile();
        File file = new File(absoluteFile.getAbsolutePath() + File.separator + "media" + File.separator + str);
        if (!file.exists()) {
            file.mkdirs();
        }
        FileUtil2.createDir(file.getAbsolutePath());
    }

    /**
     * Builds and saves the share picture, then uploads it. The checks run in order: picture built,
     * file saved, file present, online login, network. Each failure goes through createLinkFailed,
     * which undoes showLink's progress state. The file is named <id>.png, but saveScreenBitmap
     * writes it as JPEG at quality 70.
     */
    private void createLink(final Bitmap bitmap) {
        String failMsg = "图片生成失败";
        Bitmap createScreenBitmap = createScreenBitmap(bitmap);
        if (createScreenBitmap == null) {
            createLinkFailed(failMsg);
            return;
        }
        File file = new File(SurveyApp.SHARE_PATH);
        if (!file.exists()) {
            file.mkdirs();
        }
        String sharePngPath = SurveyApp.SHARE_PATH + File.separator + this.mBasicCloudService.id + ".png";
        if (!saveScreenBitmap(createScreenBitmap, sharePngPath, this.strErr)) {
            failMsg = "图片保存失败：" + this.strErr;
            createLinkFailed(failMsg);
        } else if (!new File(sharePngPath).exists()) {
            failMsg = "图片保存失败";
            createLinkFailed(failMsg);
        } else if (!mApp.isOnlineLogin()) {
            failMsg = "离线登录状态，不支持使用该功能!";
            createLinkFailed(failMsg);
        } else if (!ConnectUtil.isNetworkConnected(this.mContext)) {
            failMsg = "当前网络连接不可用，请打开网络后再重试！";
            createLinkFailed(failMsg);
        } else {
            getLink(sharePngPath);
        }
    }

    /**
     * Same clean-up as the Create_Fail branch of mHandler, but it shows the given text instead of
     * strErr.
     */
    private void createLinkFailed(String str) {
        this.map_cloud_detail_segcontrol.setVisibility(View.VISIBLE);
        this.mProgressDialog.dismiss();
        this.mHandler.removeCallbacks(this.timeout_Runnable);
        ToastUtil.showMsg(this.mContext, str);
        Log.i("haha", "createLinkFailed: ");
    }

    /**
     * Writes the bitmap as JPEG at quality 70 to <SHARE_PATH>/<id>.png. A null bitmap returns
     * false, and an exception appends its text to stringBuffer and returns false.
     */
    private Boolean createPicture(Bitmap bitmap, StringBuffer stringBuffer) {
        Boolean valueOf = Boolean.valueOf(false);
        if (bitmap == null) {
            return valueOf;
        }
        try {
            String str = SurveyApp.SHARE_PATH + File.separator + this.mBasicCloudService.id + ".png";
            File file = new File(str);
            FileOutputStream fileOutputStream = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 70, fileOutputStream);
            fileOutputStream.flush();
            fileOutputStream.close();

            return Boolean.valueOf(true);
        } catch (Exception e) {
            stringBuffer.append(e.toString());
            return valueOf;
        }
    }

    /**
     * With a map capture, stacks it with the analysis type bar, the table pager and the bottom bar
     * through BitmapUtils.mergeBitmap_TB, in that order. Without one, it captures captureView
     * instead.
     */
    private Bitmap createScreenBitmap(Bitmap bitmap) {
        if (bitmap != null) {
            Bitmap mergeBitmap_TB = BitmapUtils.mergeBitmap_TB(loadBitmapFromView(this.view_analyze_type), loadBitmapFromView(this.detailViewPager), true);
            Bitmap loadBitmapFromView = loadBitmapFromView(this.bottom_oper_view);
            return BitmapUtils.mergeBitmap_TB(bitmap, BitmapUtils.mergeBitmap_TB(mergeBitmap_TB, loadBitmapFromView, true), true);
        }
        return loadBitmapFromView(captureView);
    }

    /**
     * Same choice of content as createScreenBitmap, decided here by whether the online-map mode is
     * selected, then written through createPicture.
     */
    private Boolean createScreenCapture(Bitmap bitmap, StringBuffer stringBuffer) {
        File file = new File(SurveyApp.SHARE_PATH);
        if (!file.exists()) {
            file.mkdirs();
        }
        if (!createPicture(this.selAnalyzeModelIndex == ANALYZE_MODEL_ONLINE_MAP_INDEX
                ? BitmapUtils.mergeBitmap_TB(bitmap,
                BitmapUtils.mergeBitmap_TB(BitmapUtils.mergeBitmap_TB(loadBitmapFromView(this.view_analyze_type),
                loadBitmapFromView(this.detailViewPager), true), loadBitmapFromView(this.bottom_oper_view), true), true)
                : loadBitmapFromView(captureView), stringBuffer).booleanValue()) {
            return Boolean.valueOf(false);
        }
        return Boolean.valueOf(true);
    }

    /**
     * Downloads the archive PDF for this request with the chosen template and offers it in a
     * ShareFileDialog. The file name is the title text plus ".pdf", with a fixed fallback when the
     * title is empty.
     */
    final void downloadCloudPdf(final ArchiveTemplateBean archiveTemplateBean) {
        if (this.mProgressDialog == null) {
            this.mProgressDialog = new ProgressDialog(this.mContext);
        }
        this.mProgressDialog.setCancelable(false);
        this.mProgressDialog.setCanceledOnTouchOutside(false);
        this.mProgressDialog.setMessage("正在生成档案文件，请稍等...");
        this.mProgressDialog.show();
        String pdfName = new StringBuilder().append(TextUtils.isEmpty(tv_cloud_num.getText().toString()) ?
                "陇上国土云云查询结果" : tv_cloud_num.getText().toString()).append(".pdf").toString();
        final String archiveDirPath = SurveyApp.CLOUD_PATH + File.separator + "archive" + File.separator
                + mBasicCloudService.requestId + File.separator;
        File archiveDir = new File(archiveDirPath);
        // FileUtil.deleteAllFilesOfDir runs on the request's archive folder first. Each download
        // then goes into a new <millis> subfolder, giving
        // <CLOUD_PATH>/archive/<requestId>/<millis>/<name>.pdf.
        FileUtil.deleteAllFilesOfDir(archiveDir, false);
        if (!archiveDir.exists()) {
            archiveDir.mkdirs();
        }
        String timeDirPath = archiveDirPath + new Date().getTime() + File.separator;
        File timeDir = new File(timeDirPath);
        if (!timeDir.exists()) {
            timeDir.mkdirs();
        }
        final File pdfFile = new File(timeDirPath + pdfName);
        if (pdfFile.exists()) {
            pdfFile.delete();
        }
        ThreadUtil.runOnSubThreadS(new Runnable() {
            public void run() {
                // Runs on a worker thread and writes the archive for the request id and template
                // id into pdfFile. The result is handled on the UI thread.
                final boolean downloadCloudArchiveByRequestId = CloudServiceDetailMgr.this.mApp.getSurveyLogic().downloadCloudArchiveByRequestId(pdfFile, CloudServiceDetailMgr.this.mBasicCloudService.requestId, archiveTemplateBean.getId(), CloudServiceDetailMgr.this.strErr);
                ThreadUtil.runOnUiThread(new Runnable() {
                    public void run() {
                        if (CloudServiceDetailMgr.this.mProgressDialog != null && CloudServiceDetailMgr.this.mProgressDialog.isShowing()) {
                            CloudServiceDetailMgr.this.mProgressDialog.dismiss();
                        }
                        if (downloadCloudArchiveByRequestId) {
                            // A reported success with a zero-length file counts as empty, and no
                            // dialog opens.
                            if (pdfFile.length() == 0) {
                                ToastUtil.showMsgInCenterLong(CloudServiceDetailMgr.this.mContext, "下载文件为空");
                                return;
                            }
                            new ShareFileDialog(CloudServiceDetailMgr.this.mContext, timeDirPath + pdfName).show();
                        } else {
                            ToastUtil.showMsgInCenterLong(CloudServiceDetailMgr.this.mContext, "下载失败！" + CloudServiceDetailMgr.this.strErr.toString());
                        }
                    }
                });
            }
        });
    }

    /**
     * Fits the map to the service's points when MapUtil can produce them. Otherwise it only moves
     * the focus to the stored center, converted to GCJ-02 when flagged, and keeps the current
     * zoom.
     */
    private void focusAndZoomToCloud() {
        ArrayList<GeoPoint> geoPointList = MapUtil.getGeoPointList(this.mBasicCloudService);
        if (geoPointList != null) {
            zoomToBound(geoPointList);
        } else if (this.mBasicCloudService != null) {
            if (this.mApp.is_gcj02) {
                MapView mapView = ((MainActivity) this.mContext).getMapView();
                mapView.setFocusPos(PubDef.getPosOnMapFrom84(this.mProj,
                        GCJ02Util.gps84ToGcj02(this.mBasicCloudService.centerLat, this.mBasicCloudService.centerLon)), 0.0f);
                return;
            }
            PubDef.GwPoint pt = new PubDef.GwPoint();
            pt.dLat = this.mBasicCloudService.centerLat;
            pt.dLon = this.mBasicCloudService.centerLon;

            MapView mapView2 = ((MainActivity) this.mContext).getMapView();
            mapView2.setFocusPos(PubDef.getPosOnMapFrom84(this.mProj, PubDef.GwPointToMapPos84(pt)), 0.0f);
        }
    }

    /**
     * Returns the first image of the entity whose imageType equals the given value. It returns
     * null for a null entity, an empty image list or no match.
     */
    private ImageEntity getAnalyzeImg(CloudAnalyseEntity cloudAnalyseEntity, int i) {
        if (cloudAnalyseEntity == null || CollectionUtil.isEmpty(cloudAnalyseEntity.imageList)) {
            return null;
        }
        for (ImageEntity imageEntity : cloudAnalyseEntity.imageList) {
            if (imageEntity.imageType == i) {
                return imageEntity;
            }
        }
        return null;
    }

    /**
     * Splits the exchange string on "、" and drops empty pieces: "A、、B" gives ["A", "B"].
     */
    private String[] getAnalyzeType(String str) {
        List<String> types = new ArrayList();
        String[] split = str.split("、");
        if (split != null && split.length > 0) {
            for (String type : split) {
                if (!TextUtils.isEmpty(type)) {
                    types.add(type);
                }
            }
        }
        String[] typeArray = new String[types.size()];
        return types.toArray(typeArray);
    }

    /**
     * Synchronous form of link generation. It writes the screen capture, then uploads it with the
     * cloud id, filling strHtml on success, and returns false at the first failing step.
     */
    private Boolean getLink(Bitmap bitmap) {
        Boolean valueOf = Boolean.valueOf(false);
        if (!createScreenCapture(bitmap, this.strErr).booleanValue()) {
            return valueOf;
        }

        Map hashMap = new HashMap();
        hashMap.put("cloudId", this.mBasicCloudService.id);
        if (!this.mApp.getSurveyLogic().uploadShareCloud(hashMap, new File(SurveyApp.SHARE_PATH + File.separator + this.mBasicCloudService.id + ".png"), null, this.strHtml, this.strErr)) {
            return valueOf;
        }
        return Boolean.valueOf(true);
    }

    /**
     * Uploads the saved picture on a worker thread. The result goes back to mHandler as
     * Create_Success or Create_Fail, and that branch also stops the timeout loop.
     */
    private void getLink(final String str) {
        ThreadUtil.runOnSubThreadC(new Runnable() {
            public void run() {
                Map hashMap = new HashMap();
                hashMap.put("cloudId", CloudServiceDetailMgr.this.mBasicCloudService.id);
                if (!CloudServiceDetailMgr.this.mApp.getSurveyLogic().uploadShareCloud(hashMap, new File(str), null, CloudServiceDetailMgr.this.strHtml, CloudServiceDetailMgr.this.strErr)) {
                    CloudServiceDetailMgr.this.mHandler.sendEmptyMessage(Create_Fail);
                } else {
                    CloudServiceDetailMgr.this.mHandler.sendEmptyMessage(Create_Success);
                }
            }
        });
    }

    /**
     * Loads evidence photos near the query range, with 300 as the distance argument, and redraws
     * the evidence layer. Beans are grouped by "glid", one marker is placed per group and the list
     * adapter is rebuilt. Tapping a list row opens that group in the photo pager. On failure the
     * previous evidence stays as it was.
     */
    private void getPicsByDistance(final CloudService cloud) {
        ThreadUtil.runOnSubThreadC(new Runnable() {
            public void run() {
                // The result is filled into a local list on the worker thread and copied into
                // the shared list on the UI thread.
                final List<EvidenceBankBean> beans = new ArrayList<>();
                final boolean picsByDistance = mApp.getSurveyLogic().getPicsByDistance(beans, 300,
                        GeometryUtil.getWktFromWkb(cloud.shape), cloud.centerLon, cloud.centerLat, cloud.regionCode, "", "", strErr);
                ThreadUtil.runOnUiThread(new Runnable() {
                    public void run() {
                        if (picsByDistance) {
                            evidenceBankBeans.clear();
                            evidenceBankBeans.addAll(beans);
                            evidenceList.clear();
                            // One evidenceList entry per distinct glid value, in the map's
                            // iteration order; list rows, markers and tap positions all follow
                            // this order.
                            Map<String, List<EvidenceBankBean>> map1 = CollectionUtil.groupByMode("glid", evidenceBankBeans);
                            for (Map.Entry<String, List<EvidenceBankBean>> entry : map1.entrySet()) {
                                evidenceList.add(entry.getValue());
                            }
                            clearEvidenceMarkers();
                            for (int i = 0; i < evidenceList.size(); i++) {
                                addMarker(evidenceList.get(i));
                            }

                            // A new adapter is built on every load, so the click listener below
                            // always indexes the freshly grouped evidenceList.
                            evidenceBankListAdapter = new EvidenceBankListAdapter(mContext, evidenceList);
                            evidenceBankListAdapter.setDatas(evidenceList);
                            rv_evidence_points.setAdapter(evidenceBankListAdapter);

                            evidenceBankListAdapter.setOnItemClickListener(new EvidenceBankListAdapter.OnItemClickListener() {
                                @Override
                                public void onItemClick(View view, int pos) {
                                    ll_vp_points.setVisibility(View.VISIBLE);
                                    ll_rv_list.setVisibility(View.GONE);
                                    tv_back.setVisibility(View.VISIBLE);

                                    // photoBeans is refilled from the tapped group rather than
                                    // pointed at it, so later changes to photoBeans leave
                                    // evidenceList intact.
                                    photoBeans.clear();
                                    photoBeans.addAll(evidenceList.get(pos));
                                    initPhotoPager();
                                }
                            });
                        }
                    }
                });
            }
        });
    }

    /**
     * Style for the selected-photo arrow marker.
     */
    private MarkerStyleBuilder getSelMSB() {
        MarkerStyleBuilder selectedBtyleBuilder = new MarkerStyleBuilder();
        selectedBtyleBuilder.setBitmap(PubDef.resIdToGwBitmap(this.mContext, R.drawable.sel_picture_arrow_0));
        selectedBtyleBuilder.setScaleWithDPI(true);
        selectedBtyleBuilder.setSize(18.0f);
        return selectedBtyleBuilder;
    }

    /**
     * Registers the receivers with RECEIVER_NOT_EXPORTED, so other apps can't deliver broadcasts
     * to them. destroyLayout undoes this through unregistBroadcast.
     */
    private void initBroadcast() {
        mAnalyzeTypeChangeBroadcastReceiver = new AnalyzeTypeChangeReceiver();
        ContextCompat.registerReceiver(mContext, this.mAnalyzeTypeChangeBroadcastReceiver, new IntentFilter("analyze.type.change"), ContextCompat.RECEIVER_NOT_EXPORTED);
        if (this.mIsNeedVipQuery) {
            this.mNewVipCloudQueryBroadcastReceiver = new HighQueryReceiver();
            ContextCompat.registerReceiver(mContext, this.mNewVipCloudQueryBroadcastReceiver, new IntentFilter("vip.cloud.add"), ContextCompat.RECEIVER_NOT_EXPORTED);
            this.mNewCloudResultBroadcast = new NewCloudResultReceiver();
            ContextCompat.registerReceiver(mContext, this.mNewCloudResultBroadcast, new IntentFilter("new.cloud.result"), ContextCompat.RECEIVER_NOT_EXPORTED);
        }
    }

    /**
     * 初始化点击事件
     */
    private void initClick() {
        // The dialog is created here unconditionally, replacing any earlier one. showLink relies
        // on it existing, because it uses the dialog without a null check.
        mProgressDialog = new ProgressDialog(mContext);
        Common.SetProgressDialog(mProgressDialog, 0);
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((Activity)mContext).onBackPressed();
            }
        });
        shareView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                 showSharePopupWindow(cloudServiceDetailLayout);
            }
        });

        title_cloud_detail_switch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The switch label text picks the direction. Entering evidence mode hides the
                // analysis views and loads photos near the range. Leaving clears the evidence
                // markers and restores the views, and the picture is redrawn only in screenshot
                // mode.
                if(title_cloud_detail_switch_tv.getText().toString().equals("举证库")){
                    title_cloud_detail_switch_tv.setText("返回");
                    map_cloud_detail_segcontrol.setVisibility(View.GONE);
                    iv_cloud_analyse.setVisibility(View.GONE);
                    map_cloud_detail_pic_content.setVisibility(View.GONE);
                    view_analyze_type.setVisibility(View.GONE);
                    detailViewPager.setVisibility(View.GONE);
                    bottom_oper_view.setVisibility(View.GONE);
                    ll_button.setVisibility(View.GONE);
                    ll_iv_cloud_analyse.setVisibility(View.GONE);
                    ll_iv_nav.setVisibility(View.GONE);
                    ll_evidence_bank.setVisibility(View.VISIBLE);
                    getPicsByDistance(mBasicCloudService);
                }else{
                    title_cloud_detail_switch_tv.setText("举证库");
                    clearEvidenceMarkers();
                    map_cloud_detail_segcontrol.setVisibility(View.VISIBLE);
                    view_analyze_type.setVisibility(View.VISIBLE);
                    detailViewPager.setVisibility(View.VISIBLE);
                    bottom_oper_view.setVisibility(View.VISIBLE);
                    ll_button.setVisibility(View.VISIBLE);
                    ll_iv_cloud_analyse.setVisibility(View.VISIBLE);
                    ll_iv_nav.setVisibility(View.VISIBLE);
                    ll_evidence_bank.setVisibility(View.GONE);
                    if(selAnalyzeModelIndex == ANALYZE_MODEL_JT_INDEX){
                        showPic(selAnalyzeModelIndex);
                    }
                }

            }
        });

        btn_tochart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hiddenLayout();
                // Opens the chart page for the selected type with its sort order; analyzeTypeList
                // must have an entry at selAnalyzeTypeIndex.
                mUiMgr.getCloudServiceDetailChartMgr().setData(mBasicCloudService,selAnalyzeTypeIndex,analyzeTypeList.get(selAnalyzeTypeIndex).mjSortType);
                mUiMgr.getCloudServiceDetailChartMgr().showLayout();
            }
        });
        ll_base_query_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The provincial tag is used when mIsShowSj is set. The chosen tag is also stored
                // in the global Common.CLOUD_TAG before the request.
                String tag=mIsShowSj?"省级基础":"基础查询";
                Common.CLOUD_TAG=tag;
                reQuery(mCloudServiceRoot,tag);
            }
        });
        ll_special_query_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reQuery(mCloudServiceRoot,"专题");
            }
        });
        ll_temporal_query_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String tag=mIsShowSj?"省级时序":"时序查询";
                Common.CLOUD_TAG=tag;
                reQuery(mCloudServiceRoot,tag);
            }
        });
        ll_adv_query_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String tag=mIsShowSj?"省级高级":"高级查询";
                Common.CLOUD_TAG=tag;
                reQuery(mCloudServiceRoot,tag);
            }
        });
        ll_base_querystate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each status view searches the root list for services whose tag contains its
                // category text. State 0 shows a wait toast, and state 1 reloads that service by
                // id and opens it in the detail page from mUiMgr. Other states do nothing. A
                // database failure ends the handler with a toast.
                for (CloudService item : mCloudServiceRoot.getCloudServices()) {
                    if (item.tag.contains("基础查询")) {
                        Common.CLOUD_TAG = item.tag;
                        switch (item.state) {
                            case 0://处理中
                                ToastUtil.showMsg(mContext, "正在分析中，请稍后……");
                                break;
                            case 1://展示完成
                                hiddenLayout();
                                CloudService cloudDetail = new CloudService();
                                cloudDetail.id = item.id;
                                if (!CloudDbManager.getInstance(mContext).getCloudQuerysFromDbById(cloudDetail, strErr)) {
                                    ToastUtil.showMsg(mContext, "获取云查询失败！" + strErr.toString());
                                    return;
                                }
                                mUiMgr.getCloudServiceDetailMgr().showLayout();
                                mUiMgr.getCloudServiceDetailMgr().setData(mCloudServiceRoot, cloudDetail,mCloudMod,  null, false, false, null, null);
                                break;
                        }
                    }
                }
            }
        });
        ll_special_querystate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                for (CloudService item : mCloudServiceRoot.getCloudServices()) {
                    if (item.tag.contains("专题")) {
                        switch (item.state) {
                            case 0://处理中
                                ToastUtil.showMsg(mContext, "正在分析中，请稍后……");
                                break;
                            case 1://展示完成
                                hiddenLayout();
                                CloudService cloudDetail = new CloudService();
                                cloudDetail.id = item.id;
                                if (!CloudDbManager.getInstance(mContext).getCloudQuerysFromDbById(cloudDetail, strErr)) {
                                    ToastUtil.showMsg(mContext, "获取云查询失败！" + strErr.toString());
                                    return;
                                }
                                mUiMgr.getCloudServiceDetailMgr().showLayout();
                                mUiMgr.getCloudServiceDetailMgr().setData(mCloudServiceRoot, cloudDetail,mCloudMod,  null, false, false, null, null);
                                break;
                        }
                    }
                }
            }
        });
        ll_vip_querystate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                for (CloudService item : mCloudServiceRoot.getCloudServices()) {
                    // The advanced status view matches the provincial advanced tag. A finished
                    // service whose query items include a display name containing "多年" opens the
                    // multi-year detail page instead.
                    if (item.tag.contains("省级高级")) {
                        Common.CLOUD_TAG = item.tag;
                        switch (item.state) {
                            case 0://处理中
                                ToastUtil.showMsg(mContext, "正在分析中，请稍后……");
                                break;
                            case 1://展示完成
                                CloudService cloudDetail = new CloudService();
                                cloudDetail.id = item.id;
                                if (!CloudDbManager.getInstance(mContext).getCloudQuerysFromDbById(cloudDetail, strErr)) {
                                    ToastUtil.showMsg(mContext, "获取云查询失败！" + strErr.toString());
                                    return;
                                }
                                //省级高级也需要区分是否为多年分析界面

                                List<CloudQueryItem> queryItems = CloudUtil.getCloudQueryItemsFromAnalyzeTypes(cloudDetail.analyzeType_exchange, item.tag, mApp.getCloudNodeList());
                                hiddenLayout();
                                if (CollectionUtil.isNotEmpty(queryItems)) {
                                    for (CloudQueryItem childItem : queryItems) {
                                        if (childItem.getDisplayname().contains("多年")) {
                                            mUiMgr.getCloudVipDetailNewMgr().showLayout();
                                            mUiMgr.getCloudVipDetailNewMgr().setData(mCloudServiceRoot, cloudDetail,mCloudMod,  mGalleryName, false, false, null, null);
                                            return;
                                        }
                                    }
                                }
                                mUiMgr.getCloudServiceDetailMgr().showLayout();
                                mUiMgr.getCloudServiceDetailMgr().setData(mCloudServiceRoot, cloudDetail,mCloudMod,  null, false, false, null, null);
                                break;
                        }
                    }
                }
            }
        });
        ll_temporal_querystate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                for (CloudService item : mCloudServiceRoot.getCloudServices()) {
                    // Same pattern for the temporal category, including the multi-year check on
                    // the service's query items.
                    if (item.tag.contains("时序查询")) {
                        Common.CLOUD_TAG = item.tag;
                        switch (item.state) {
                            case 0://处理中
                                ToastUtil.showMsg(mContext, "正在分析中，请稍后……");
                                break;
                            case 1://展示完成
                                CloudService cloudServiceItem = new CloudService();
                                cloudServiceItem.id = item.id;
                                if (!CloudDbManager.getInstance(mContext).getCloudQuerysFromDbById(cloudServiceItem, strErr)) {
                                    ToastUtil.showMsg(mContext, "获取云查询失败！" + strErr.toString());
                                    return;
                                }
                                //时序查询时，需要区分是否为多年分析界面
                                List<CloudQueryItem> queryItems = CloudUtil.getCloudQueryItemsFromAnalyzeTypes(cloudServiceItem.analyzeType_exchange, item.tag, mApp.getCloudNodeList());
                                hiddenLayout();
                                if (CollectionUtil.isNotEmpty(queryItems)) {
                                    for (CloudQueryItem childItem : queryItems) {
                                        if (childItem.getDisplayname().contains("多年")) {
                                            mUiMgr.getCloudVipDetailNewMgr().showLayout();
                                            mUiMgr.getCloudVipDetailNewMgr().setData(mCloudServiceRoot, cloudServiceItem,mCloudMod,   mGalleryName, false, false, null, null);
                                            return;
                                        }
                                    }
                                }
                                mUiMgr.getCloudServiceDetailMgr().showLayout();
                                mUiMgr.getCloudServiceDetailMgr().setData(mCloudServiceRoot, cloudServiceItem,mCloudMod,  null, false, false, null, null);
                                break;

                        }
                    }
                }
            }
        });
        btn_share_oper.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Accepts when the page was opened for an incoming share; otherwise it withdraws
                // the user's own share.
                if (mCanAccept) {//接收
                    acceptCloud(mShareId, mChatMsgId);
                } else {//撤回我的共享
                    cancelMyShareCloud(mShareId, mChatMsgId);
                }
            }
        });

        ll_vip_queryother.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vipQuery();
            }
        });


        iv_cloud_type_open.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // While the grid popup is open, the tab strip is hidden and the choose label
                // shows; the popup's dismiss listener reverses this.
                iv_cloud_type_open.setImageResource(R.drawable.v_arrow_round_up);
                recycleView_analyze_type.setVisibility(View.GONE);
                tv_cloud_type_choose.setVisibility(View.VISIBLE);
                showPopupWindow(iv_cloud_type_open);
            }
        });

        analyseAdapter.setOnItemClickListener(new CloudServiceDetailAnalyseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(CloudAnalyseEntity data, int position) {
                // Keeps the tab strip, pager and header in step with the new type.
                // refreshCloudDetail draws the picture with the old mode, so the picture is drawn
                // again after the mode is reset to the initial one.
                if (position != selAnalyzeTypeIndex) {
                    analyzeTypeList.get(selAnalyzeTypeIndex).isSel = false;
                    analyzeTypeList.get(position).isSel = true;
                    selAnalyzeTypeIndex = position;
                    // The table is refreshed only when the sort order actually had to change.
                    if(analyzeTypeList.get(position).mjSortType != DEFAULT_SORT_TYPE) {
                        analyzeTypeList.get(position).mjSortType = DEFAULT_SORT_TYPE;
                        tableAdapter.notifyDataSetChanged();
                    }
                    refreshCloudDetail(selAnalyzeTypeIndex);
                    selAnalyzeModelIndex = initAnalyzeModelIndex;
                    preAnalyzeModelIndex = -1;
                    map_cloud_detail_segcontrol.setSelectedIndex(selAnalyzeModelIndex);
                    if(selAnalyzeModelIndex == ANALYZE_MODEL_JT_INDEX || selAnalyzeModelIndex == ANALYZE_MODEL_THEMATIC_MAP_INDEX){
                        showPic(selAnalyzeModelIndex);
                    }else if(selAnalyzeModelIndex == ANALYZE_MODEL_IMG_INDEX){
                        showHDImage();
                    }
                }
            }
        });

        map_cloud_detail_segcontrol.setOnSegmentControlClickListener(new SegmentControl.OnSegmentControlClickListener() {
            @Override
            public void onSegmentClick(int index) {
                // Reselecting the current segment is ignored, so preAnalyzeModelIndex keeps the
                // mode from before the last real change.
                if(selAnalyzeModelIndex == index)
                    return;
                preAnalyzeModelIndex = selAnalyzeModelIndex;
                selAnalyzeModelIndex = index;
                if(selAnalyzeModelIndex == ANALYZE_MODEL_JT_INDEX || selAnalyzeModelIndex == ANALYZE_MODEL_THEMATIC_MAP_INDEX){
                    showPic(selAnalyzeModelIndex);
                }else if(selAnalyzeModelIndex == ANALYZE_MODEL_IMG_INDEX){
                    showHDImage();
                }else{
                    iv_cloud_analyse.setVisibility(View.GONE);
                    map_cloud_detail_pic_content.setVisibility(View.GONE);
                }
                view_analyze_type.setVisibility(View.VISIBLE);
                detailViewPager.setVisibility(View.VISIBLE);
                bottom_oper_view.setVisibility(View.VISIBLE);
                ll_button.setVisibility(View.VISIBLE);
                ll_iv_cloud_analyse.setVisibility(View.VISIBLE);
                ll_iv_nav.setVisibility(View.VISIBLE);
                ll_evidence_bank.setVisibility(View.GONE);
            }
        });


        iv_focus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // There is no basic service before setData, so there is nothing to focus.
                if(mBasicCloudService == null){
                    return;
                }
                focusAndZoomToCloud();
            }
        });

        iv_locate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                locate(true);
            }
        });

        iv_cloud_analyse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cloudAnalyseBtnClick();
            }
        });

        iv_nav.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                navToMission();
            }
        });

        iv_gallery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Gallery gallery = new Gallery();
                // A gallery is looked up by request id. An empty id from loadGalleryByRequestId
                // means none exists yet and a new quick snap is made; otherwise the existing
                // gallery is opened.
                if(TaskDao.getInstance(mContext).loadGalleryByRequestId(mBasicCloudService.requestId, gallery, strErr)){
                    if(TextUtils.isEmpty(gallery.getId())){
                        newQuickSnap();
                    }else{
                        seeQuickSnap(gallery);
                    }
                }else {
                    ToastUtil.showMsg(mContext,strErr.toString());
                }

            }
        });

        iv_edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showRenameView(cloudServiceDetailLayout);
            }
        });

        //重命名直接点击弹出输入框
        tv_cloud_type.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping either title text acts like the edit icon, but only while the icon is
                // visible; setData shows it only outside share and Gallery modes.
                if(iv_edit.getVisibility() == View.VISIBLE){
                    iv_edit.callOnClick();
                }
            }
        });
        tv_cloud_num.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(iv_edit.getVisibility() == View.VISIBLE){
                    iv_edit.callOnClick();
                }
            }
        });

        //点击数据箭头，进入下一界面
        task_2_task.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the first root service, loaded fully from the database. It is the same
                // object held in mCloudServiceRoot, so the shape and WKT set here travel with the
                // root passed to the snap-to-task page.
                if(mCloudServiceRoot == null || mCloudServiceRoot.getCloudServices() == null || mCloudServiceRoot.getCloudServices().size() <= 0){
                    ToastUtil.showMsg(mContext,"云查询内容为空," +
                            "不可转换任务！"+strErr.toString());
                    return;
                }
                CloudService cloudDetail = mCloudServiceRoot.getCloudServices().get(0);
                if(!CloudDbManager.getInstance(mContext).getCloudQuerysFromDbById(cloudDetail, strErr)){
                    ToastUtil.showMsg(mContext,"获取云查询失败！"+strErr.toString());
                    return;
                }
                if(!(cloudDetail.shape != null) ){
                    ToastUtil.showMsg(mContext,"获取云查询SHAPE图形失败！"+strErr.toString());
                    return;
                }

                cloudDetail.wkt = GeometryUtil.getWktFromWkb(cloudDetail.shape);
                mUiMgr.getSnapToTaskMgr().showLayout(mCloudServiceRoot);
            }
        });

        //返回按钮事件
        tv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ll_rv_list.setVisibility(View.VISIBLE);
                ll_vp_points.setVisibility(View.GONE);
                tv_back.setVisibility(View.GONE);
            }
        });

        //左图片箭头事件
        left_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Steps back one photo unless the current one is first. The pager moves and the
                // arrow marker follows; the pager's page listener then updates the arrows and
                // marker as well.
                int index = photoBeans.indexOf(showMedia);
                if(index != 0 && index < photoBeans.size()){

                    showMedia = photoBeans.get(--index);
                    int position = photoBeans.indexOf(showMedia);
                    vp_evidence_points.setCurrentItem(position);
                    chageArrowMarker(photoBeans.get(position));
                }
            }
        });
        right_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Steps forward one photo unless the current one is last; it then moves the pager
                // and the arrow marker the same way.
                int index = photoBeans.indexOf(showMedia);
                if(index != photoBeans.size() -1 && index >= 0){
                    showMedia = photoBeans.get(++index);
                    int position = photoBeans.indexOf(showMedia);
                    vp_evidence_points.setCurrentItem(position );
                    chageArrowMarker(photoBeans.get(position));
                }
            }
        });


    }

    /**
     * Creates the polygon and point sources with KD-tree indexes in the activity's base projection
     * and adds both layers to the map. A tap on the point layer opens the evidence group found
     * near the tapped element.
     */
    private void initLayer() {
        mProj = ((MainActivity)mContext).getBaseProjection2();
        m_vdsPolygon = new LocalVectorDataSource(mProj, LocalSpatialIndexType.LOCAL_SPATIAL_INDEX_TYPE_KDTREE);
        m_vdsPoint = new LocalVectorDataSource(mProj, LocalSpatialIndexType.LOCAL_SPATIAL_INDEX_TYPE_KDTREE);

        m_layerPolygon = new VectorLayer(m_vdsPolygon);
        m_layerPoint = new VectorLayer(m_vdsPoint);
        ((MainActivity)mContext).getMapView().getLayers().add(m_layerPolygon);
        ((MainActivity)mContext).getMapView().getLayers().add(m_layerPoint);

        m_layerPoint.setVectorElementEventListener(new VectorElementEventListener() {
            @Override
            public boolean onVectorElementClicked(VectorElementClickInfo vectorElementClickInfo) {
                com.garralin.mobile.geometry.Geometry elem = vectorElementClickInfo.getVectorElement().getGeometry();
                // The tapped element's center is converted to micro-degrees and compared with each
                // group's first bean; both differences must be under 50. Example: a tap at
                // latitude 36000000 against a group at 36000030 differs by 30 and matches when the
                // longitudes are also that close.
                GeoPoint mapPos = PubDef.getGeoPointFromPosOnMap(mProj, elem.getCenterPos());
                // find the evidence group whose first point lies within the tap tolerance
                for (int i = 0; i < evidenceList.size(); i++) {
                    List<EvidenceBankBean> beanList = evidenceList.get(i);
                    GeoPoint pos = new GeoPoint((int)(beanList.get(0).getLat()*1e6), (int)(beanList.get(0).getLon()*1e6));
                    if (Math.abs(mapPos.mLat - pos.mLat) < 50 && Math.abs(mapPos.mLon - pos.mLon) < 50) {
                        // View changes are posted through runOnUiThread. If several groups match,
                        // the last one posted stays in the pager.
                        ThreadUtil.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                photoBeans.clear();
                                photoBeans.addAll(beanList);
                                ll_vp_points.setVisibility(View.VISIBLE);
                                ll_rv_list.setVisibility(View.GONE);
                                tv_back.setVisibility(View.VISIBLE);
                                initPhotoPager();
                            }
                        });
                    }
                }
                // Returns the listener's base result for the click.
                return super.onVectorElementClicked(vectorElementClickInfo);
            }
        });
    }

    /**
     * Shows a photo group in the pager with the first photo selected and its arrow marker on the
     * map. photoBeans must not be empty, because its first element is read without a check. With
     * one photo both arrows hide; with more, only the right arrow shows.
     */
    private void initPhotoPager() {
        if (photoBeans.size() != 0) {
            showMedia = photoBeans.get(0);
        }
        if (photoBeans.size() == 1) {
            left_img.setVisibility(View.GONE);
            right_img.setVisibility(View.GONE);
        }else if (photoBeans.size() > 1) {
            //有多个：只显示右箭头
            left_img.setVisibility(View.GONE);
            right_img.setVisibility(View.VISIBLE);
        }
        //显示对应箭头标记
        chageArrowMarker(photoBeans.get(0));
        photoPagerAdapter = new EvidencePhotoPagerAdapter(mContext, photoBeans);
        vp_evidence_points.setAdapter(photoPagerAdapter);
        // Old listeners are cleared, so reopening the pager does not stack listeners from earlier
        // groups.
        vp_evidence_points.clearOnPageChangeListeners();
        vp_evidence_points.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }
            @Override
            public void onPageSelected(int i) {
                showMedia = photoBeans.get(i);
                chageArrowMarker(photoBeans.get(i));
                //设置箭头是否显示
                if (i == 0) {//首个，只显示右箭头
                    left_img.setVisibility(View.GONE);
                    right_img.setVisibility(View.VISIBLE);
                }else if (i == photoBeans.size()-1) {//最后一个，只显示左箭头
                    right_img.setVisibility(View.GONE);
                    left_img.setVisibility(View.VISIBLE);
                }else {
                    left_img.setVisibility(View.VISIBLE);
                    right_img.setVisibility(View.VISIBLE);
                }
            }
            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
    }









    /**
     * Inflates the page, looks up its views and creates the tab and table adapters over the shared
     * analyzeTypeList. It then wires clicks, map layers and broadcasts in that order; initClick
     * needs analyseAdapter, so the adapters must exist first.
     */
    private void initUI(){
        cloudServiceDetailLayout = (ViewGroup) mInflater.inflate(R.layout.cloud_service_detail_layout, null);

        //截图范围
        captureView = cloudServiceDetailLayout.findViewById(R.id.cloud_detail_capture);

        //标题
        titleView = cloudServiceDetailLayout.findViewById(R.id.cloud_detail_table_title);
        backView = cloudServiceDetailLayout.findViewById(R.id.title_cloud_detail_pic_back);
        shareView = cloudServiceDetailLayout.findViewById(R.id.title_cloud_detail_pic_share);
        tv_cloud_num = cloudServiceDetailLayout.findViewById(R.id.title_cloud_detail_pic_num);
        tv_cloud_type = cloudServiceDetailLayout.findViewById(R.id.title_cloud_detail_pic_type);
        iv_edit = cloudServiceDetailLayout.findViewById(R.id.iv_edit);

        title_cloud_detail_switch = cloudServiceDetailLayout.findViewById(R.id.title_cloud_detail_switch);
        title_cloud_detail_switch_tv = cloudServiceDetailLayout.findViewById(R.id.title_cloud_detail_switch_tv);
        title_cloud_detail_switch_tv.setText("举证库");
        title_cloud_detail_switch.setVisibility(View.VISIBLE);
        iv_edit.setVisibility(View.VISIBLE);
        shareView.setVisibility(View.VISIBLE);

        //DLT地类图 影像图
        map_cloud_detail_segcontrol = cloudServiceDetailLayout.findViewById(R.id.cloud_detail_map_pic_segcontrol);
        map_cloud_detail_pic_content = cloudServiceDetailLayout.findViewById(R.id.cloudservice_detail_pic_content);
        photo_frame=cloudServiceDetailLayout.findViewById(R.id.cloudservice_detail_photo_frame);
        photoview_layer=cloudServiceDetailLayout.findViewById(R.id.activity_cloudservice_detail_layer_pic);
        photoview_image=cloudServiceDetailLayout.findViewById(R.id.activity_cloudservice_detail_image_pic);
        view_empty=cloudServiceDetailLayout.findViewById(R.id.activity_cloudservice_detail_empty_pic);
        view_long=cloudServiceDetailLayout.findViewById(R.id.activity_cloudservice_detail_long_pic);
        cloud_detail_empty_text=cloudServiceDetailLayout.findViewById(R.id.cloud_detail_empty_text);
        cloud_detail_long_text=cloudServiceDetailLayout.findViewById(R.id.cloud_detail_long_text);

        //分析类型
        view_analyze_type=cloudServiceDetailLayout.findViewById(R.id.cloud_detail_analyze_type);
        recycleView_analyze_type=cloudServiceDetailLayout.findViewById(R.id.cloud_detail_table_recycle_view);
        iv_cloud_type_open=cloudServiceDetailLayout.findViewById(R.id.cloud_detail_type_open);
        tv_cloud_type_choose=cloudServiceDetailLayout.findViewById(R.id.cloud_detail_analysetype_choose_tv);


        //表格
        tableView = cloudServiceDetailLayout.findViewById(R.id.cloud_detail_table_layout);
        tv_table_result = cloudServiceDetailLayout.findViewById(R.id.cloud_detail_table_result);
        tv_table_mj_draw = cloudServiceDetailLayout.findViewById(R.id.cloud_detail_table_mj_draw);
        tv_table_mj_draw.setVisibility(View.GONE);
        tv_table_mj_cal = cloudServiceDetailLayout.findViewById(R.id.cloud_detail_table_mj_cal);
        tv_table_top_left = cloudServiceDetailLayout.findViewById(R.id.cloud_detail_table_top_left);
        tv_table_top_mid = cloudServiceDetailLayout.findViewById(R.id.cloud_detail_table_top_mid);
        table_top_right = cloudServiceDetailLayout.findViewById(R.id.cloud_detail_table_top_right);
        tv_table_top_right = cloudServiceDetailLayout.findViewById(R.id.cloud_detail_table_top_right_tv);
        iv_table_top_right = cloudServiceDetailLayout.findViewById(R.id.cloud_detail_table_top_right_iv);
        table_top_divider_first = cloudServiceDetailLayout.findViewById(R.id.cloud_detail_table_top_divider_first);
        table_top_divider_second = cloudServiceDetailLayout.findViewById(R.id.cloud_detail_table_top_divider_second);
        ll_cloud_detail_table_total=cloudServiceDetailLayout.findViewById(R.id.ll_cloud_detail_table_total);
        ll_cloud_detail_table_total.setVisibility(View.VISIBLE);
        cloud_detail_total_below_line = cloudServiceDetailLayout.findViewById(R.id.cloud_detail_total_below_line);
        cloud_detail_total_below_line.setVisibility(View.VISIBLE);
        tvTotalAreas=cloudServiceDetailLayout.findViewById(R.id.cloud_detail_table_areas);
        lv_table_detail = cloudServiceDetailLayout.findViewById(R.id.cloud_detail_table_content_lv);

        detailViewPager=cloudServiceDetailLayout.findViewById(R.id.cloud_detail_viewpager);

        //底部操作栏
        bottom_oper_view = cloudServiceDetailLayout.findViewById(R.id.cloud_detail_oper);
        //证据添加
        ll_rv_list = (HorizontalScrollView) cloudServiceDetailLayout.findViewById(R.id.ll_rv_list);
        ll_button = (LinearLayout) cloudServiceDetailLayout.findViewById(R.id.ll_button);
        ll_iv_nav = (LinearLayout) cloudServiceDetailLayout.findViewById(R.id.ll_iv_nav);
        ll_evidence_bank = (LinearLayout) cloudServiceDetailLayout.findViewById(R.id.ll_evidence_bank);
        ll_vp_points = (RelativeLayout) cloudServiceDetailLayout.findViewById(R.id.ll_vp_points);
        vp_evidence_points = (ViewPager) cloudServiceDetailLayout.findViewById(R.id.vp_evidence_points);
        right_img = (ImageView) cloudServiceDetailLayout.findViewById(R.id.right_img);
        left_img = (ImageView) cloudServiceDetailLayout.findViewById(R.id.left_img);
        tv_back = (TextView) cloudServiceDetailLayout.findViewById(R.id.tv_back);
        ll_iv_cloud_analyse = cloudServiceDetailLayout.findViewById(R.id.ll_iv_cloud_analyse);
        tv_source = (TextView) cloudServiceDetailLayout.findViewById(R.id.cloud_detail_source_tv);

        btn_tochart = (Button) cloudServiceDetailLayout.findViewById(R.id.cloud_detail_oper_tochart_btn);

        ll_base_query_btn = (LinearLayout) cloudServiceDetailLayout.findViewById(R.id.cloud_detail_query_base_button);
        ll_special_query_btn = (LinearLayout) cloudServiceDetailLayout.findViewById(R.id.cloud_detail_query_special_button);
        ll_temporal_query_btn = (LinearLayout) cloudServiceDetailLayout.findViewById(R.id.cloud_detail_query_temporal_button);

        ll_adv_query_btn = (LinearLayout) cloudServiceDetailLayout.findViewById(R.id.cloud_detail_query_high_button);
        iv_high_query = (ImageView) cloudServiceDetailLayout.findViewById(R.id.iv_cloud_detail_query_high_state_pic);
        tv_high_query_two = (TextView) cloudServiceDetailLayout.findViewById(R.id.tv_cloud_detail_query_high_state);

        ll_vip_twobtn = (LinearLayout) cloudServiceDetailLayout.findViewById(R.id.cloud_vip_query_twobtn);
        ll_vip_querystate = (LinearLayout) cloudServiceDetailLayout.findViewById(R.id.cloud_vip_query_querystate);
        ll_vip_queryother = (LinearLayout) cloudServiceDetailLayout.findViewById(R.id.cloud_vip_query_queryother);

        btn_share_oper = (Button) cloudServiceDetailLayout.findViewById(R.id.cloud_detail_oper_share_btn);

        ll_base_querystate = cloudServiceDetailLayout.findViewById(R.id.cloud_base_query_querystate);
        ll_special_querystate = cloudServiceDetailLayout.findViewById(R.id.cloud_special_query_querystate);
        ll_temporal_querystate = cloudServiceDetailLayout.findViewById(R.id.cloud_temporal_query_querystate);

        iv_base_query = (ImageView) cloudServiceDetailLayout.findViewById(R.id.iv_cloud_detail_query_base_state_pic);
        iv_special_query = (ImageView) cloudServiceDetailLayout.findViewById(R.id.iv_cloud_detail_query_special_state_pic);
        iv_temporal_query = (ImageView) cloudServiceDetailLayout.findViewById(R.id.iv_cloud_detail_query_temporal_state_pic);

        tv_base_query_two = (TextView) cloudServiceDetailLayout.findViewById(R.id.tv_cloud_detail_query_base_state);
        tv_special_query_two = (TextView) cloudServiceDetailLayout.findViewById(R.id.tv_cloud_detail_query_special_state);
        tv_temporal_query_two = (TextView) cloudServiceDetailLayout.findViewById(R.id.tv_cloud_detail_temporal_special_state);

        iv_focus = (ImageView) cloudServiceDetailLayout.findViewById(R.id.cloud_detail_iv_focus);
        iv_locate = (ImageView) cloudServiceDetailLayout.findViewById(R.id.cloud_detail_iv_locate);
        iv_cloud_analyse = (ImageView) cloudServiceDetailLayout.findViewById(R.id.iv_cloud_analyse);
        task_2_task = (ImageView) cloudServiceDetailLayout.findViewById(R.id.task_2_task);
        iv_nav = (ImageView) cloudServiceDetailLayout.findViewById(R.id.iv_nav);
        iv_gallery = (ImageView) cloudServiceDetailLayout.findViewById(R.id.iv_quick_snap);
        rv_evidence_points= cloudServiceDetailLayout.findViewById(R.id.rv_evidence_points);

        map_cloud_detail_segcontrol.setSelectedIndex(initAnalyzeModelIndex);

        analyzeTypeList.clear();
        recycleView_analyze_type.setLayoutManager(new LinearLayoutManager(mContext,LinearLayoutManager.HORIZONTAL,false));
        analyseAdapter=new CloudServiceDetailAnalyseRecyclerAdapter(analyzeTypeList);
        recycleView_analyze_type.setAdapter(analyseAdapter);

        // ViewPager replaces limits below 1 with its default.
        detailViewPager.setOffscreenPageLimit(-1);
        // The table adapter shares analyzeTypeList with the tab adapter; setData fills the list
        // and then calls updateData.
        tableAdapter=new ComonCloudDetailTableRecyAdapter(analyzeTypeList,"",0,mApp.getCloudNodeList());
        detailViewPager.setAdapter(tableAdapter);

        rv_evidence_points.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));

        mIsNeedVipQuery = true;
        ll_adv_query_btn.setVisibility(View.VISIBLE);
        btn_tochart.setVisibility(View.GONE);

        photo_frame.getViewTreeObserver().addOnGlobalLayoutListener(mOnGlobalLayoutListener);
        detailViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                                                    @Override
                                                    public void onPageScrolled(int i, float v, int i1) {
                                                        // Zero offset and zero pixels mean the pager rests
                                                        // on page i. A page other than the selected one
                                                        // triggers the same selection sync as a tab click.
                                                        if (selAnalyzeTypeIndex != i && v == 0 && i1 == 0) {
                                                            analyzeTypeList.get(selAnalyzeTypeIndex).isSel = false;
                                                            analyzeTypeList.get(i).isSel = true;
                                                            //历史状态保存
                                                            selAnalyzeTypeIndex = i;
                                                            //表格重新排序
                                                            if (analyzeTypeList.get(i).mjSortType != DEFAULT_SORT_TYPE) {
                                                                analyzeTypeList.get(i).mjSortType = DEFAULT_SORT_TYPE;
                                                                tableAdapter.notifyDataSetChanged();
                                                            }
                                                            refreshCloudDetail(selAnalyzeTypeIndex);
                                                            //恢复初始分析模式
                                                            selAnalyzeModelIndex=initAnalyzeModelIndex;
                                                            preAnalyzeModelIndex=-1;
                                                            map_cloud_detail_segcontrol.setSelectedIndex(selAnalyzeModelIndex);
                                                            if (selAnalyzeModelIndex== ANALYZE_MODEL_JT_INDEX) {
                                                                showPic(selAnalyzeModelIndex);
                                                            }else if (selAnalyzeModelIndex==ANALYZE_MODEL_IMG_INDEX){
                                                                showHDImage();
                                                            }
                                                            Log.i("haha","onPageScrolled: "+i+", "+v+", "+i1);
                                                        }
                                                    }

                                                    @Override
                                                    public void onPageSelected(int i) {
                                                        Log.i("haha","onPageSelected: "+i);
                                                    }

                                                    @Override
                                                    public void onPageScrollStateChanged(int i) {
                                                        Log.i("haha","onPageScrollStateChanged: "+i);
                                                    }
                                                });
        // Clicks are wired before the layers and receivers, and everything they touch has been
        // looked up above.
        initClick();
        initLayer();
        initBroadcast();
    }

	/**
	 * Starts an external navigation app toward the service. The stored center is used when both
	 * coordinates are non-zero; otherwise the average of the shape's points is used. Type 1 uses
	 * the first app's URI scheme and any other type the second. Each path first checks startPT
	 * through the survey logic and stops with a toast and crash-log entry on failure.
	 */
	private void intoGuideMap(int type) {
		StringBuffer strInfo = new StringBuffer();
		Intent intent = new Intent();
		PubDef.GwPoint startPT = new PubDef.GwPoint();
		if (mBasicCloudService.centerLat != 0
				&& mBasicCloudService.centerLon != 0) {
			startPT.dLat = mBasicCloudService.centerLat;
			startPT.dLon = mBasicCloudService.centerLon;
		} else {
			ArrayList<garralin.tdtlibrary.util.GeoPoint> pts = MapUtil
					.getGeoPointList(mBasicCloudService);
			if (pts == null) {
				ToastUtil.showMsg(mContext, "图斑为空");
				return;
			}

			double x = 0;
			double y = 0;
			for (int i = 0; i < pts.size(); i++) {
				y += pts.get(i).getLatitudeE6();
				x += pts.get(i).getLongitudeE6();
			}
			// Average of micro-degree values, truncated to an integer and then scaled back:
			// latitudes 36000000 and 36000011 give 36000005, that is 36.000005.
			startPT.dLat = (int) (y / pts.size()) / 1000000.0;
			startPT.dLon = (int) (x / pts.size()) / 1000000.0;
		}
		if (type == 1) {
			if (!mApp.getSurveyLogic().getBaiDu(startPT, strInfo)) {
				ToastUtil.showMsg(mContext, "导航失败" + strInfo.toString());
				LogUtils2.writeCrashLog(mContext, "百度导航失败" + strInfo.toString());
				return;
			}

			// The destination is written as latitude, then longitude, from startPT.
			Uri uri = Uri.parse("baidumap://map/navi?location="
					+ startPT.dLat + "," + startPT.dLon);
			intent.setData(uri);
		} else {
			if (!mApp.getSurveyLogic().getGaoDe(startPT, strInfo)) {
				ToastUtil.showMsg(mContext, "导航失败" + strInfo.toString());
				LogUtils2.writeCrashLog(mContext, "高德导航失败" + strInfo.toString());
				return;
			}

			Uri uri = Uri
					.parse("androidamap://route?sourceApplication=softname&dlat="
							+ startPT.dLat
							+ "&dlon="
							+ startPT.dLon
							+ "&dname=目的地&dev=0&m=0&t=2&showType=1");
			intent.setData(uri);
		}
		mContext.startActivity(intent);
	}

	/**
	 * Turns on the view's drawing cache and builds a Bitmap from it; a null view gives null.
	 */
	private Bitmap loadBitmapFromView(View v) {
		if (v == null) {
			return null;
		}
		v.setDrawingCacheEnabled(true);
		v.buildDrawingCache();
		return Bitmap.createBitmap(v.getDrawingCache());
	}

	/**
	 * Updates the location overlay's state from the last location, passing 60000 ms and 200 as
	 * limits, then zooms to the current point at level 16. Warning type 3 returns false without
	 * moving the map; type 1 only adds a toast and still zooms. Toasts show only when needtost is
	 * true.
	 */
	private boolean locate(boolean needtost)
	{
		if(myLocationOverlay == null){
			myLocationOverlay = mApp.getMyLocationOverlay();
		}
		AtomicInteger locWarnType = new AtomicInteger();
		LocationStateUpdater.updateLocationState(myLocationOverlay,
				Common.IS_LOCATE_BY_CELL,
				mApp.getGaodeLocation(),
				60 * 1000,
				mApp.getGaodedLocationTime(),
				200, locWarnType);

		Log.i("setLocate", "locWarnType:" + locWarnType);
		if (locWarnType.get() == 3) {
			if(needtost)
				ToastUtil.showMsg(mContext, "暂未定位到您的位置");
			return false;
		} else if (locWarnType.get() == 1) {
			if(needtost)
				ToastUtil.showMsg(mContext, "未获取到最新位置，请在开阔处重新定位！");
		}
		GeoPoint center = myLocationOverlay.getCurrentPoint();
		zoomToCenter(center, 16.0f);
		return true;
	}

	/**
	 * Chooses how to navigate from which of two map apps are installed. With both, a chooser
	 * dialog opens; with one, navigation goes straight to it; with none, a toast shows and a
	 * crash-log entry is written. Online login and network are checked first.
	 */
	private void navToMission() {
		if (!mApp.isOnlineLogin()) {
			ToastUtil.showMsg(mContext, "离线登录状态，不支持使用该功能!");
			return;
		}

		if (!ConnectUtil.isNetworkConnected(mContext)) {
			ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
			return;
		}

		boolean isBaiDuInstalled = MapUtil.isInstalled(mContext,
				"com.baidu.BaiduMap");//判断是否安装百度地图
		boolean isGaoDeInstalled = MapUtil.isInstalled(mContext,
				"com.autonavi.minimap");//判断是否安装高德地图
		if (isBaiDuInstalled == true && isGaoDeInstalled == true) {//两个地图都安装了
			showGuideDialog();//显示导航选择对话框
		} else if (isBaiDuInstalled == true) {//百度地图安装了
			intoGuideMap(1);
		} else if (isGaoDeInstalled == true) {//高德地图安装了
			intoGuideMap(2);
		} else {
			ToastUtil.showMsg(mContext, "没有安装百度地图或高德地图");
			LogUtils2.writeCrashLog(mContext, "没有安装百度地图或高德地图");
		}
	}

	/**
	 * Builds an advanced child request from the basic service, with a new UUID, parentId set to
	 * the basic id and the range and region copied, then sends it. The center is copied when both
	 * basic coordinates are positive; otherwise it comes from the shape's centroid, and stays
	 * unset if the WKB could not be parsed.
	 */
	private void newAddAdvCloudInfo() {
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
		// The dialog is shown only when this is called on the main thread.
		if (Looper.getMainLooper() == Looper.myLooper()) {
			mProgressDialog.setTitle("请稍后...");
			mProgressDialog.show();
		}

		final CloudService cloudInfo = new CloudService();
		if (PhoneUtil.isPad(mContext)) {
			cloudInfo.picWidth = 530;
			cloudInfo.picHeight = 426;
		}
		cloudInfo.isCoorTrans = mBasicCloudService.isCoorTrans;
		cloudInfo.id = UUID.randomUUID().toString();
		cloudInfo.parentId = mBasicCloudService.id;
		cloudInfo.type = mBasicCloudService.type;
		cloudInfo.mj = mBasicCloudService.mj;
		cloudInfo.radius = mBasicCloudService.radius;
		cloudInfo.shape = mBasicCloudService.shape;
		cloudInfo.regionCode = mBasicCloudService.regionCode;
		cloudInfo.regionName = mBasicCloudService.regionName;

		WKBReader reader = new WKBReader();
		Geometry geo = null;
		try {
			geo = reader.read(cloudInfo.shape);
			WKTWriter writer = new WKTWriter();
			cloudInfo.wkt = writer.write(geo);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		if (mBasicCloudService.centerLon > 0 && mBasicCloudService.centerLat > 0) {
			cloudInfo.centerLat = mBasicCloudService.centerLat;
			cloudInfo.centerLon = mBasicCloudService.centerLon;
		} else if (geo != null) {
			Point ptCenter = geo.getCentroid();
			cloudInfo.centerLat = ptCenter.getY();
			cloudInfo.centerLon = ptCenter.getX();
		}

		mNeedQueryTime = 0;
		ThreadUtil.runOnSubThreadS(new Runnable() {
			@Override
			public void run() {
				List<AnalyzeTypeTemporal> lstYGDataShuiWan = new ArrayList<AnalyzeTypeTemporal>();
				List<AnalyzeTypeTemporal> lstLandClassDataShuiWan = new ArrayList<AnalyzeTypeTemporal>();
				List<AnalyzeTypeTemporal> lstBasicFarmlandData = new ArrayList<AnalyzeTypeTemporal>();
				List<AnalyzeTypeTemporal> lstPlanGhtb = new ArrayList<AnalyzeTypeTemporal>();

				// Four temporal lookups run in a chain, each only if the one before succeeded, so
				// m_bResult ends false at the first failure. After the chain, a
				// REQUEST_ADV_CLOUD_NEW message with cloudInfo is sent whatever the outcome, and
				// mHandler checks m_bResult.
				m_bResult = mApp.getSurveyLogic().getCloudAnalyzeTemporal(
						"遥感影像分析", lstYGDataShuiWan, strErr);
				if (m_bResult) {
					m_bResult = mApp.getSurveyLogic()
							.getCloudAnalyzeTemporal(
									"地类分析",
									lstLandClassDataShuiWan, strErr);
					if (m_bResult) {
						m_bResult = mApp.getSurveyLogic()
								.getCloudAnalyzeTemporal(
										"基本农田分析",
										lstBasicFarmlandData, strErr);
						if (m_bResult) {
							m_bResult = mApp.getSurveyLogic()
									.getCloudAnalyzeTemporal(
											"规划分析",
											lstPlanGhtb, strErr);
							if (m_bResult) {
								StringBuilder sbType = new StringBuilder();
								StringBuilder sbChoose = new StringBuilder();
								StringBuilder sbJbntbh = new StringBuilder();

								sbType.append("审批备案分析").append("、")
										.append("耕地等别分析").append("、")
										.append("自然保护区分析").append("、")
										.append("遥感影像分析");

								// Query time counts the four fixed types at getQueryTime(2) each,
								// plus getQueryTime(3) for every remote and land temporal entry,
								// plus getQueryTime(4) when mNeedAdvJbntbh is set. With 2 remote
								// and 3 land entries, the middle term is 5 times getQueryTime(3).
								mNeedQueryTime += (CloudUtil
										.getQueryTime(2) * 4);

								String ygTemporal = CloudUtil
										.getAnalyzeTypeTemporalStr(
												"遥感影像分析",
												lstYGDataShuiWan);
								String landClassTemporal = CloudUtil
										.getAnalyzeTypeTemporalStr(
												"地类分析",
												lstLandClassDataShuiWan);
								String basicFarmlandTemporal = CloudUtil
										.getAnalyzeTypeTemporalStr(
												"基本农田分析",
												lstBasicFarmlandData);
								String planTemporal = CloudUtil
										.getAnalyzeTypeTemporalStr(
												"规划分析",
												lstPlanGhtb);
								// Non-empty temporal strings are joined in the order land, remote,
								// farmland, plan, each followed by "、". The trailing separator is
								// removed below, so "L、Y、" becomes "L、Y".
								if (!TextUtils.isEmpty(landClassTemporal)) {
									sbChoose.append(landClassTemporal).append("、");
								}
								if (!TextUtils.isEmpty(ygTemporal)) {
									sbChoose.append(ygTemporal).append("、");
								}
								if (!TextUtils.isEmpty(basicFarmlandTemporal)) {
									sbChoose.append(basicFarmlandTemporal).append("、");
								}
								if (!TextUtils.isEmpty(planTemporal)) {
									sbChoose.append(planTemporal).append("、");
								}

								if (sbChoose.length() > 0) {
									sbChoose.deleteCharAt(sbChoose.length() - 1);
								}

								mNeedQueryTime += ((lstYGDataShuiWan.size() + lstLandClassDataShuiWan
										.size()) * CloudUtil
										.getQueryTime(3));

								if (mNeedAdvJbntbh) {
									// Three fixed names joined with "|": the protection item, the
									// farmland analysis and the land analysis.
									sbJbntbh.append(
											String.format(Locale.getDefault(),
													"%s|%s|%s",
													"基本农田保护",
													"基本农田分析",
													"地类分析"));
									mNeedQueryTime += (CloudUtil
											.getQueryTime(4));
								}

								// The display JSON and the exchange string are both built from the
								// same fixed types, temporal choices and protection item, so they
								// describe the same request.
								cloudInfo.analyzeType_choose = CloudUtil
										.getDisplayAnalyzeTypeJson(mContext, null,
												sbType.toString(), sbChoose.toString(), sbJbntbh.toString());

								StringBuilder value = new StringBuilder();
								cloudInfo.analyzeType_exchange = CloudUtil
										.getExchangeAnalyzeType(null,
												sbType.toString(),
												sbChoose.toString(),
												sbJbntbh.toString(),
												value);

								// The request time and mod are set just before the service is
								// turned into JSON and sent with its parentId and mCloudMod.
								cloudInfo.requestTime = Constant.SDF_REQUESTTIME_DB
										.format(new Date());
								cloudInfo.mod = mCloudMod.getValue();
								String cloudContent = CloudUtil
										.changeNotArrayDateToJson(cloudInfo);
								m_bResult = mApp
										.getSurveyLogic()
										.addNewCloudQuery(cloudInfo.id,
												cloudInfo.bh, cloudContent,
												cloudInfo.centerLon,
												cloudInfo.centerLat,
												cloudInfo.parentId, mCloudMod,
												true, new StringBuffer(),
												new StringBuffer(), strErr);
							}
						}
					}
				}
				Message m = new Message();
				m.what = REQUEST_ADV_CLOUD_NEW;
				m.obj = cloudInfo;
				mHandler.sendMessage(m);
			}
		});
	}

	/**
	 * Creates a gallery linked to this request at its center and shape, makes its media folder,
	 * and asks for a default name in the background. It then saves the gallery, links it to the
	 * service through missionId and opens the camera. compositeDisposable must exist, which
	 * showLayout ensures.
	 */
	private void newQuickSnap() {
		final Gallery gallery = new Gallery();
		gallery.setId(UUID.randomUUID().toString());
		gallery.setLon(mBasicCloudService.centerLon);
		gallery.setLat(mBasicCloudService.centerLat);
		gallery.setShape(JtsUtil.wkbToWkt(mBasicCloudService.shape));
		String requestId = mBasicCloudService.requestId;
		if(TextUtils.isEmpty(requestId)){
		}
		gallery.setRequestId(mBasicCloudService.requestId);
		gallery.setEnableDrawShape(false);
		creatSnapDir(gallery.getId());//创建目录

		long curTime = System.currentTimeMillis();
		gallery.setCreatTime(String.valueOf(curTime));
		gallery.setLastModifyTime(String.valueOf(curTime));
		if (mProgressDialog == null) {
			mProgressDialog = new ProgressDialog(mContext);
			Common.SetProgressDialog(mProgressDialog, 0);
		}
		mProgressDialog.setMessage("请稍后...");
		mProgressDialog.show();

		Disposable d = Observable.create(new ObservableOnSubscribe<String>() {
			@Override
			public void subscribe(ObservableEmitter<String> e) throws Exception {
				StringBuffer outName = new StringBuffer();
				if (TaskDao.getInstance(mContext).getGalleryName(mApp, gallery.getLon(), gallery.getLat(), outName, strErr)) {
					e.onNext(outName.toString());
					e.onComplete();
				} else {
					// Calling onError on a disposed stream would send the error to RxJava's global
					// error handler, so the check skips it after disposal.
					if (!e.isDisposed()){
						e.onError(new Throwable("获取默认名称失败！" + strErr.toString()));
					}
				}
			}
		}).compose(RxJavaUtil.transformerToMain()).subscribe(new Consumer<String>() {
			@Override
			public void accept(String outName) throws Exception {
				if (mProgressDialog != null && mProgressDialog.isShowing()) {
					mProgressDialog.dismiss();
				}
				gallery.setName(outName);
				gallery.setGalleryName(mBasicCloudService.bh);
				gallery.setType("其他");
				// After saving, the service stores the gallery id in missionId and is written
				// back, the gallery's modify time is updated, and only then does the camera open.
				if (TaskDao.getInstance(mContext).saveOrUpdateGallery(gallery, true, strErr)) {
					mBasicCloudService.missionId = gallery.getId();
					CloudDbManager.getInstance(mContext).updateCloud(mBasicCloudService, strErr);
					TaskDao.getInstance(mContext).updateLastModifyTimeById(gallery.getBizid(), gallery.getId(), gallery.getLastModifyTime(), strErr);
					takeMedia(gallery);
				} else {
					ToastUtil.showMsg(mContext, "生成云调查失败：" + strErr);
				}
			}
		}, new Consumer<Throwable>() {
			@Override
			public void accept(Throwable throwable) throws Exception {
				if (mProgressDialog != null && mProgressDialog.isShowing()) {
					mProgressDialog.dismiss();
				}
				Toast.makeText(mContext,
						String.valueOf(throwable.getMessage()),
						Toast.LENGTH_SHORT).show();
			}
		});
		// Tracked so destroyLayout can dispose a name lookup still in flight.
		compositeDisposable.add(d);
	}



    /**
     * 重新请求云端数据
     *
     * @param service
     */
    private void reQuery(CloudService service) {
        if (service == null) {
            ToastUtil.showMsg(mContext, "无法重新请求！");
            return;
        }

        // A missing WKT is rebuilt from the stored WKB shape; if it is still empty, nothing is
        // sent. The resend itself runs in a ResendTask on a worker thread while the dialog shows.
        if (TextUtils.isEmpty(service.wkt)) {
            CloudDbManager manager = CloudDbManager.getInstance(mContext);
            if (manager.getCloudQuerysFromDbById(service, strErr)) {
                service.wkt = GeometryUtil.getWktFromWkb(service.shape);
            }
            if (TextUtils.isEmpty(service.wkt)) {
                ToastUtil.showMsg(mContext, "未获取到查询范围，无法重新请求！");
                return;
            }
        }

        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(mContext);
            Common.SetProgressDialog(mProgressDialog, 0);
        }
        mProgressDialog.show();

        ThreadUtil.runOnSubThreadS(new ResendTask(this, service));
    }

    /**
     * 重新请求云端数据+重新请求根数据+显示对应组合查询数据
     *
     * @param cloudServiceRoot
     * @param mergeTag         合并的服务tag
     */
    private void reQuery(CloudServiceRoot cloudServiceRoot, String mergeTag) {
        if (cloudServiceRoot == null || TextUtils.isEmpty(mergeTag)
                || CollectionUtil.isEmpty(cloudServiceRoot.getCloudServices())) {
            ToastUtil.showMsg(mContext, "无法重新请求！");
            return;
        }

        // 如果有同合并tag服务，则合并请求参数并重新请求服务详情数据
        CloudService sameTagService = null;
        for (CloudService service1 : cloudServiceRoot.getCloudServices()) {
            if (service1.tag.contains(mergeTag)) {
                sameTagService = service1;
                break;
            }
        }
        if (sameTagService != null) {
            CloudTag cloudTag = CloudUtil.getCloudTagFromNodes(mergeTag, mApp.getCloudNodeList());
            sameTagService.tag = cloudTag.getTag();
            sameTagService.analyzeType_exchange = CloudUtil.getCloudAnalyzeTypeStrFromTag(cloudTag);
            reQuery(sameTagService);
            return;
        }

        CloudService rootService = new CloudService();
        rootService.id = cloudServiceRoot.getCloudServices().get(0).id; // 只需id，以获取数据库中的服务
        CloudDbManager manager = CloudDbManager.getInstance(mContext);
        if (manager.getCloudQuerysFromDbById(rootService, strErr)) {
            CloudService service = CloudUtil.getCloudServiceFromTag(CloudUtil.getCloudTagFromNodes(mergeTag, mApp.getCloudNodeList()));

            // 重新请求时新生成id，其余参数沿用已有服务
            service.id = UUID.randomUUID().toString();
            service.requestId = rootService.requestId;
            service.bh = rootService.bh;
            if (PhoneUtil.isPad(mContext)) {
                service.picWidth = 530;
                service.picHeight = 426;
            }
            service.type = rootService.type;
            service.isCoorTrans = rootService.isCoorTrans;
            service.shape = rootService.shape;
            service.wkt = GeometryUtil.getWktFromWkb(service.shape);
            service.mj = rootService.mj;
            service.radius = rootService.radius;
            service.centerLat = rootService.centerLat;
            service.centerLon = rootService.centerLon;
            service.requestTime = Constant.SDF_REQUESTTIME_DB.format(new Date());
            service.mod = rootService.mod;
            service.fromId = rootService.fromId;
            service.shareId = rootService.shareId;
            service.isFavorite = rootService.isFavorite;
            service.typeMark = 0;
            reQuery(service);
        } else {
            ToastUtil.showMsg(mContext, "无法重新请求：" + strErr);
        }
    }

    /**
     * 刷新底部云端查询按钮
     */
    private void refreshBottomCloudBtn() {
        // Provincial and national pages show different button sets; mIsShowSj picks which one.
        if (mIsShowSj) {
            refreshSjBottomCloudBtn();
        } else {
            refreshNationBottomCloudBtn();
        }
    }

    /**
     * Passes mCloudServiceRoot to getRootCloudQueryFromDbByRequestId, then redraws the bottom
     * buttons and the analysis icon from it; mCloudServiceRoot must already be set.
     */
    final void refreshCloudServiceRoot() {
        CloudDbManager manager = CloudDbManager.getInstance(mContext);
        manager.getRootCloudQueryFromDbByRequestId(mCloudServiceRoot, strErr);

        refreshBottomCloudBtn();
        resetCloudAnalyseIcon();
    }

    /**
     * Shows the data source of the selected analysis type. The label hides when the index is out
     * of range, the type has no query item or the source is empty.
     */
    private void refreshCloudSource() {
        String source = "";
        if (!CollectionUtil.isEmpty(analyzeTypeList)
                && selAnalyzeTypeIndex < analyzeTypeList.size()) {
            CloudAnalyseEntity analyseEntity = analyzeTypeList.get(selAnalyzeTypeIndex);
            CloudQueryItem cloudQueryItem = analyseEntity.cloudQueryItem;
            if (cloudQueryItem != null) {
                source = cloudQueryItem.getDatasource();
            }
        }

        if (TextUtils.isEmpty(source)) {
            tv_source.setVisibility(View.GONE);
        } else {
            tv_source.setVisibility(View.VISIBLE);
            tv_source.setText("数据来源：" + source);
        }
    }

    private void refreshHighQuery() {

    }

    /**
     * Maps a state to the advanced status view: 0 gives the in-progress look, 1 the finished look,
     * and any other value shows the start button instead.
     */
    private void refreshHighQueryView(int tryCount) {
        switch (tryCount) {
            case 0:
                ll_vip_querystate.setBackgroundResource(R.drawable.query_vip_fillet_blue);
                iv_high_query.setImageResource(R.drawable.icon_vip_query_ing);
                tv_high_query_two.setText("高级查询中");
                ll_adv_query_btn.setVisibility(View.GONE);
                ll_vip_twobtn.setVisibility(View.VISIBLE);
                break;
            case 1:
                ll_vip_querystate.setBackgroundResource(R.drawable.query_vip_fillet_orange);
                iv_high_query.setImageResource(R.drawable.icon_vip_query_done);
                tv_high_query_two.setText("高级查询结果");
                ll_adv_query_btn.setVisibility(View.GONE);
                ll_vip_twobtn.setVisibility(View.VISIBLE);
                break;

            default:
                ll_adv_query_btn.setVisibility(View.VISIBLE);
                ll_vip_twobtn.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Sets the area column's sort icon for ascending, descending or unsorted.
     */
    private void refreshMjSortTypeView(SortType sortType) {
        switch (sortType) {
            case Asc:
                iv_table_top_right.setImageResource(R.mipmap.rise);
                break;
            case Desc:
                iv_table_top_right.setImageResource(R.mipmap.drop);
                break;
            case None:
                iv_table_top_right.setImageResource(R.mipmap.sort);
                break;
        }
    }

    /**
     * Updates the title after a rename. In Normal mode an empty name hides it. A numeric name
     * below getLastCloudBh() + 2 shows as "NO." plus the name, with a type label from the tag; any
     * other name shows as it is, and the type label hides. With last number 10, "11" shows as
     * "NO.11" and "12" as "12". Gallery mode falls back to mGalleryName, and other modes are left
     * unchanged.
     */
    final void refreshNameTv(String name) {
        if (mCloudMod == CloudMod.Normal) {
            if (TextUtils.isEmpty(name)) {
                tv_cloud_num.setVisibility(View.GONE);
                return;
            } else {
                tv_cloud_num.setVisibility(View.VISIBLE);
            }

            if (TextUtils.isEmpty(name)) {
                tv_cloud_num.setVisibility(View.GONE);
                return;
            } else {
                if (StringUtil.isNumeric(name)
                        && Integer.valueOf(name) < CloudDbManager.getInstance(mContext.getApplicationContext()).getLastCloudBh(strErr) + 2) {
                    tv_cloud_num.setText("NO." + name);
                    tv_cloud_type.setVisibility(View.VISIBLE);
                    // Provincial tags are tested before the national ones, and the first match
                    // sets the label.
                    if (mBasicCloudService.tag.contains("省级基础")) {
                        tv_cloud_type.setText("省级基础");
                    } else if (mBasicCloudService.tag.contains("省级高级")) {
                        tv_cloud_type.setText("省级高级");
                    } else if (mBasicCloudService.tag.contains("高级查询")) {
                        tv_cloud_type.setText("高级查询");
                    } else if (mBasicCloudService.tag.contains("基础查询")) {
                        tv_cloud_type.setText("基础查询");
                    } else if (mBasicCloudService.tag.contains("专题")) {
                        tv_cloud_type.setText("专题查询");
                    } else {
                        tv_cloud_type.setText("");
                    }
                    return;
                } else {
                    tv_cloud_type.setVisibility(View.GONE);
                }
            }
            tv_cloud_num.setText(name);

        } else if (mCloudMod == CloudMod.Gallery) {
            tv_cloud_type.setVisibility(View.GONE);
            tv_cloud_num.setVisibility(View.VISIBLE);
            if (TextUtils.isEmpty(name)) {
                name = StringUtil.getString(mGalleryName, "");
            }
            tv_cloud_num.setText(name);
        }

    }

    /**
     * National button set. All eight views are hidden first. A start button then appears for each
     * permitted tag that doesn't contain the current tag. Finally, each other root service of a
     * category replaces its start button with a status view by state: 0 in progress, 1 finished,
     * otherwise the start button again. A later service of the same category overwrites an earlier
     * one. With no permitted tags, the method returns before any status is shown.
     */
    private void refreshNationBottomCloudBtn() {
        // 查询进度：隐藏
        ll_base_querystate.setVisibility(View.GONE);
        ll_base_query_btn.setVisibility(View.GONE);
        ll_special_querystate.setVisibility(View.GONE);
        ll_special_query_btn.setVisibility(View.GONE);
        ll_vip_querystate.setVisibility(View.GONE);
        ll_adv_query_btn.setVisibility(View.GONE);
        ll_temporal_querystate.setVisibility(View.GONE);
        ll_temporal_query_btn.setVisibility(View.GONE);

        List<CloudTag> allTags = CloudUtil.getCloudTagsFromNodes(mApp.getCloudNodeList());
        if (CollectionUtil.isEmpty(allTags)) {
            return;
        }

        for (CloudTag t : allTags) {
            if (t.getTag().contains("基础查询")
                    && !t.getTag().contains(mBasicCloudService.tag)) {
                ll_base_query_btn.setVisibility(View.VISIBLE);
            } else if (t.getTag().contains("专题")
                    && !t.getTag().contains(mBasicCloudService.tag)) {
                ll_special_query_btn.setVisibility(View.VISIBLE);
            } else if (t.getTag().contains("高级查询")
                    && !t.getTag().contains(mBasicCloudService.tag)
                    && !mBasicCloudService.tag.contains(t.getTag())) {// 若已含高级查询，不显示"高级查询"
                ll_adv_query_btn.setVisibility(View.VISIBLE);
            } else if (t.getTag().contains("时序查询")
                    && !t.getTag().contains(mBasicCloudService.tag)) {
                ll_temporal_query_btn.setVisibility(View.VISIBLE);
            }
        }

        for (CloudService m : mCloudServiceRoot.getCloudServices()) {
            if (m.tag.contains("基础查询")) {
                // 基础查询
                if (m.tag.equals(mBasicCloudService.tag)) {
                    continue;
                }
                switch (m.state) {
                    case 0:
                        ll_base_querystate.setBackgroundResource(R.drawable.query_vip_fillet_blue);
                        iv_base_query.setImageResource(R.drawable.icon_vip_query_ing);
                        tv_base_query_two.setText("基础查询中");
                        ll_base_querystate.setVisibility(View.VISIBLE);
                        ll_base_query_btn.setVisibility(View.GONE);
                        break;
                    case 1:
                        ll_base_querystate.setBackgroundResource(R.drawable.query_base_fillet_finish);
                        iv_base_query.setImageResource(R.drawable.icon_base_query_done);
                        tv_base_query_two.setText("基础查询结果");
                        ll_base_querystate.setVisibility(View.VISIBLE);
                        ll_base_query_btn.setVisibility(View.GONE);
                        break;
                    default:
                        ll_base_querystate.setVisibility(View.GONE);
                        ll_base_query_btn.setVisibility(View.VISIBLE);
                }
            } else if (m.tag.contains("专题")) {
                // 专题服务
                if (m.tag.equals(mBasicCloudService.tag)) {
                    continue;
                }
                switch (m.state) {
                    case 0:
                        ll_special_querystate.setBackgroundResource(R.drawable.query_vip_fillet_blue);
                        iv_special_query.setImageResource(R.drawable.icon_vip_query_ing);
                        tv_special_query_two.setText("专题查询中");
                        ll_special_querystate.setVisibility(View.VISIBLE);
                        ll_special_query_btn.setVisibility(View.GONE);
                        break;
                    case 1:
                        ll_special_querystate.setBackgroundResource(R.drawable.query_special_fillet_finish);
                        iv_special_query.setImageResource(R.drawable.icon_special_query_done);
                        tv_special_query_two.setText("专题查询结果");
                        ll_special_querystate.setVisibility(View.VISIBLE);
                        ll_special_query_btn.setVisibility(View.GONE);
                        break;
                    default:
                        ll_special_querystate.setVisibility(View.GONE);
                        ll_special_query_btn.setVisibility(View.VISIBLE);
                        break;
                }
            } else if (m.tag.contains("高级查询")) {
                // vip服务----高级查询
                if (m.tag.equals(mBasicCloudService.tag)) {
                    continue;
                }
                switch (m.state) {
                    case 0:
                        ll_vip_querystate.setBackgroundResource(R.drawable.query_vip_fillet_blue);
                        iv_high_query.setImageResource(R.drawable.icon_vip_query_ing);
                        tv_high_query_two.setText("高级查询中");
                        // 查询进度：显示
                        ll_vip_querystate.setVisibility(View.VISIBLE);
                        ll_adv_query_btn.setVisibility(View.GONE);
                        break;
                    case 1:
                        ll_vip_querystate.setBackgroundResource(R.drawable.query_vip_fillet_orange);
                        iv_high_query.setImageResource(R.drawable.icon_vip_query_done);
                        tv_high_query_two.setText("高级查询结果");
                        // 查询进度：显示
                        ll_vip_querystate.setVisibility(View.VISIBLE);
                        ll_adv_query_btn.setVisibility(View.GONE);
                        break;
                    default:
                        ll_vip_querystate.setVisibility(View.GONE);
                        ll_adv_query_btn.setVisibility(View.VISIBLE);
                        break;
                }
            } else if (m.tag.contains("时序查询")) {
                // vip服务----时序查询
                if (m.tag.equals(mBasicCloudService.tag)) {
                    continue;
                }
                switch (m.state) {
                    case 0:
                        ll_temporal_querystate.setBackgroundResource(R.drawable.query_vip_fillet_blue);
                        iv_temporal_query.setImageResource(R.drawable.icon_vip_query_ing);
                        tv_temporal_query_two.setText("时序查询中");
                        // 查询进度：显示
                        ll_temporal_querystate.setVisibility(View.VISIBLE);
                        ll_temporal_query_btn.setVisibility(View.GONE);
                        break;
                    case 1:
                        ll_temporal_querystate.setBackgroundResource(R.drawable.query_temporal_fillet_finish);
                        iv_temporal_query.setImageResource(R.drawable.icon_temporal_query_done);
                        tv_temporal_query_two.setText("时序查询结果");
                        // 查询进度：显示
                        ll_temporal_querystate.setVisibility(View.VISIBLE);
                        ll_temporal_query_btn.setVisibility(View.GONE);
                        break;
                    default:
                        ll_temporal_querystate.setVisibility(View.GONE);
                        ll_temporal_query_btn.setVisibility(View.VISIBLE);
                        break;
                }
            }
        }
    }

    /** 刷新图片 */
    private void refreshPic(int index) {
        // picBytes[0] is the layer picture, and picBytes[1], used only when the list has exactly
        // two entries, is the image picture. Index 0 shows the layer picture if one was decoded,
        // index -2 shows the image picture, and any other index hides both; selPicIndex records 0,
        // 1 or -1. The flags are only ever set here, so a picture decoded by an earlier call still
        // counts.
        if (picBytes == null || picBytes.size() < 1) {
            return;
        }
        if (picBytes.get(0) != null && picBytes.get(0).length > 0) {
            map_cloud_detail_pic_content.setVisibility(View.VISIBLE);
            hasLayerPic = true;
            Bitmap layerBitmap = ImageUtil.decodeByteArray(picBytes.get(0));
            photoview_layer.setImageBitmap(layerBitmap);
        }
        if (picBytes.size() == 2 && picBytes.get(1) != null && picBytes.get(1).length > 0) {
            hasImagePic = true;
            Bitmap imageBitmap = ImageUtil.decodeByteArray(picBytes.get(1));
            photoview_image.setImageBitmap(imageBitmap);
        }
        // 0：显示图层图片；-2：显示影像图片；其余都不显示
        if (index == 0 && hasLayerPic) {
            photoview_layer.setVisibility(View.VISIBLE);
            photoview_image.setVisibility(View.INVISIBLE);
            selPicIndex = 0;
        } else if (index == -2 && hasImagePic) {
            photoview_layer.setVisibility(View.INVISIBLE);
            photoview_image.setVisibility(View.VISIBLE);
            selPicIndex = 1;
        } else {
            photoview_layer.setVisibility(View.INVISIBLE);
            photoview_image.setVisibility(View.INVISIBLE);
            selPicIndex = -1;
        }
    }





    //上下四个按钮的icon图标


    //按钮的名称


    private void refreshSjBottomCloudBtn() {
        // Provincial button set, following the same steps as refreshNationBottomCloudBtn for the
        // provincial base, advanced and temporal tags. There is no special-topic category here, so
        // that button and its status stay hidden.
        ll_base_querystate.setVisibility(View.GONE);
        ll_base_query_btn.setVisibility(View.GONE);
        ll_special_querystate.setVisibility(View.GONE);
        ll_special_query_btn.setVisibility(View.GONE);
        ll_vip_querystate.setVisibility(View.GONE);
        ll_adv_query_btn.setVisibility(View.GONE);
        ll_temporal_querystate.setVisibility(View.GONE);
        ll_temporal_query_btn.setVisibility(View.GONE);

        List<CloudTag> mTags = CloudUtil.getCloudTagsFromNodes(mApp.getCloudNodeList());
        if (CollectionUtil.isEmpty(mTags)) return;
        for (CloudTag tag : mTags) {
            if (tag.getTag().contains("省级基础") && !tag.getTag().contains(mBasicCloudService.tag)) {
                ll_base_query_btn.setVisibility(View.VISIBLE);
            } else if (tag.getTag().contains("省级高级") && !tag.getTag().contains(mBasicCloudService.tag) && !mBasicCloudService.tag.contains(tag.getTag())) {
                ll_adv_query_btn.setVisibility(View.VISIBLE);
            } else if (tag.getTag().contains("省级时序") && !tag.getTag().contains(mBasicCloudService.tag)) {
                ll_temporal_query_btn.setVisibility(View.VISIBLE);
            }

        }

        for (CloudService cloudService : mCloudServiceRoot.getCloudServices()) {
            if (cloudService.tag.contains("省级基础")) {
                if (cloudService.tag.equals(mBasicCloudService.tag)) continue;
                switch (cloudService.state) {
                    case 0:
                        //查询中
                        ll_base_querystate.setBackgroundResource(R.drawable.query_vip_fillet_blue);
                        iv_base_query.setImageResource(R.drawable.icon_vip_query_ing);
                        tv_base_query_two.setText("基础查询中");
                        ll_base_querystate.setVisibility(View.VISIBLE);
                        ll_base_query_btn.setVisibility(View.GONE);
                        break;
                    case 1:
                        //查询完成
                        ll_base_querystate.setBackgroundResource(R.drawable.query_base_fillet_finish);
                        iv_base_query.setImageResource(R.drawable.icon_base_query_done);
                        tv_base_query_two.setText("基础查询结果");
                        ll_base_querystate.setVisibility(View.VISIBLE);
                        ll_base_query_btn.setVisibility(View.GONE);
                        break;
                    default:
                        //开始按钮
                        ll_base_querystate.setVisibility(View.GONE);
                        ll_base_query_btn.setVisibility(View.VISIBLE);
                        break;
                }
            } else if (cloudService.tag.contains("省级高级")) {
                if (cloudService.tag.equals(mBasicCloudService.tag)) continue;
                switch (cloudService.state) {
                    case 0:
                        //查询中
                        ll_vip_querystate.setBackgroundResource(R.drawable.query_vip_fillet_blue);
                        iv_high_query.setImageResource(R.drawable.icon_vip_query_ing);
                        tv_high_query_two.setText("高级查询中");
                        ll_vip_querystate.setVisibility(View.VISIBLE);
                        ll_adv_query_btn.setVisibility(View.GONE);
                        break;
                    case 1:
                        //查询完成
                        ll_vip_querystate.setBackgroundResource(R.drawable.query_vip_fillet_orange);
                        iv_high_query.setImageResource(R.drawable.icon_vip_query_done);
                        tv_high_query_two.setText("高级查询结果");
                        ll_vip_querystate.setVisibility(View.VISIBLE);
                        ll_adv_query_btn.setVisibility(View.GONE);
                        break;
                    default:
                        //开始按钮
                        ll_vip_querystate.setVisibility(View.GONE);
                        ll_adv_query_btn.setVisibility(View.VISIBLE);
                        break;
                }
            } else if (cloudService.tag.contains("省级时序")) {
                if (cloudService.tag.equals(mBasicCloudService.tag)) continue;
                switch (cloudService.state) {
                    case 0:
                        //查询中
                        ll_temporal_querystate.setBackgroundResource(R.drawable.query_vip_fillet_blue);
                        iv_temporal_query.setImageResource(R.drawable.icon_vip_query_ing);
                        tv_temporal_query_two.setText("时序查询中");
                        ll_temporal_querystate.setVisibility(View.VISIBLE);
                        ll_temporal_query_btn.setVisibility(View.GONE);
                        break;
                    case 1:
                        //查询完成
                        ll_temporal_querystate.setBackgroundResource(R.drawable.query_temporal_fillet_finish);
                        iv_temporal_query.setImageResource(R.drawable.icon_temporal_query_done);
                        tv_temporal_query_two.setText("时序查询结果");
                        ll_temporal_querystate.setVisibility(View.VISIBLE);
                        ll_temporal_query_btn.setVisibility(View.GONE);
                        break;
                    default:
                        //开始按钮
                        ll_temporal_querystate.setVisibility(View.GONE);
                        ll_temporal_query_btn.setVisibility(View.VISIBLE);
                        break;
                }
            }

        }


    }

    /**
     * Checks the network, then login. It updates the title right away and sends the new name from
     * a RenameTask on a worker thread.
     */
    private void renameCloudService(String new_name){
        if (!ConnectUtil.isNetworkConnected(mContext)){
            ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
            return;
        }

        if (!mApp.isOnlineLogin()) {
            ToastUtil.showMsg(mContext, "离线登录状态，不支持使用该功能!");
            return;
        }

        refreshNameTv(new_name);

        ThreadUtil.runOnSubThreadC(new RenameTask(this, new_name));
    }

    // 重置云分析按钮图标
    private void resetCloudAnalyseIcon(){
        if (mCanCancel || mCanAccept) {
            iv_cloud_analyse.setImageResource(R.drawable.icon_cloud_analyse);
        } else {
            CloudServiceRoot localServices = new CloudServiceRoot();
            localServices.setRequestId(mCloudServiceRoot.getRequestId());
            CloudDbManager.getInstance(mContext).getRootCloudAnalyseFromDbByRequestId(localServices, strErr);
            if (localServices.getCloudServices().size() == 0) {
                iv_cloud_analyse.setImageResource(R.drawable.icon_cloud_analyse);
                return;
            }

            List<String> succeedAnalyses = new ArrayList<>();
            List<String> failedAnalyses = new ArrayList<>();
            for (CloudService cloudService : localServices.getCloudServices()) {
                if (cloudService.state == 1) {
                    succeedAnalyses.add(cloudService.tag);
                } else if (cloudService.state == 3) {
                    failedAnalyses.add(cloudService.tag);
                }
            }
            if (succeedAnalyses.size() > 0) {
                iv_cloud_analyse.setImageResource(R.drawable.icon_cloud_analyse_result);
            } else if (failedAnalyses.size() == localServices.getCloudServices().size()) {
                iv_cloud_analyse.setImageResource(R.drawable.icon_cloud_analyse);
            } else {
                iv_cloud_analyse.setImageResource(R.drawable.icon_cloud_analyse_ing);
            }
        }
    }

    // 保存截屏
    private boolean saveScreenBitmap(Bitmap bmp, String strPic, StringBuffer strErr) {
        // Writes bmp as JPEG at quality 70, replacing any existing file, after clearing strErr. A
        // flush or close failure in finally returns false, which overrides the true already
        // returned from the try block.
        if (strErr != null)
            strErr.setLength(0);
        if (bmp == null || TextUtils.isEmpty(strPic))
            return false;
        FileOutputStream fos = null;
        try {
            File file = new File(strPic);
            if (file.exists())
                file.delete();
            fos = new FileOutputStream(file);
            bmp.compress(Bitmap.CompressFormat.JPEG, 70, fos);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            if (strErr != null)
                strErr.append(e.toString());
            return false;
        } finally {
            if (fos != null) {
                try {
                    fos.flush();
                    fos.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                    if (strErr != null)
                        strErr.append(e1.toString());
                    return false;
                }
            }
        }
    }

    // 查看速拍
    private void seeQuickSnap(Gallery gallery){
        // 检查相册文件夹是否存在
        File temp = new File(SurveyApp.GALLERY_DIR_PATH);
        // Makes sure the gallery's media folder exists, passes it to FileUtil2.clearDirectory and
        // then opens the camera for the gallery.
        File tempMedia = new File(temp.getAbsolutePath() + File.separator
                + "media" + File.separator + gallery.getId());
        if(!tempMedia.exists()){
            tempMedia.mkdirs();
        }

        FileUtil2.clearDirectory(tempMedia.getAbsolutePath());
        takeMedia(gallery);
    }

    /**
     * Draws the album frame for the screen width and the last measured height; nothing is drawn
     * until both are positive.
     */
    private void setPhotoFrame(){
        int width = DensityUtil.getScreenWidth(mContext);
        int height = mPrePhotoFrameHeight;

        if (width > 0 && height > 0) {
            BitmapUtils.combinateFrame(mContext, width, height, R.drawable.bg_album_left_top, R.drawable.bg_album_left); // 对左上角边框绘图
        }
    }

    /**
     * 分享文字
     * @param text
     */
    private void shareWord(String text){
        // Sends plain text through the system chooser, with a fixed subject extra.
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        // 添加分享内容标题
        shareIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "f分享");
        shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, text);
        Intent shareIntentChooser = Intent.createChooser(shareIntent, "分享");
        mContext.startActivity(shareIntentChooser);
    }

    /**
     * 分享pdf
     * @param pdfPath
     */
    private void sharePdf(String pdfPath){
        Intent shareIntent = new Intent();
        // 分享发送的数据类型
        shareIntent.setAction(Intent.ACTION_SEND);

        Uri contentUri = Uri.fromFile(new File(pdfPath));
        shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        shareIntent.setType("*/*");
        // 分享的内容
        shareIntent.putExtra(Intent.EXTRA_STREAM, contentUri);
        // 分享到微信好友
        shareIntent.setComponent(new ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareImgUI"));
        // 分享到QQ好友
        shareIntent.setComponent(new ComponentName("com.tencent.mobileqq", "com.tencent.mobileqq.activity.JumpActivity"));
        Intent shareIntentChooser = Intent.createChooser(shareIntent, "分享");
        mContext.startActivity(shareIntentChooser);
    }

    /**
     * 分享链接
     * @param link
     */
    private void shareLink(String link){
        // Opens the system chooser with the link text as EXTRA_TEXT and a fixed subject extra.
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        // 添加分享内容标题
        shareIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "f分享");
        shareIntent.putExtra(Intent.EXTRA_TEXT, link);
        Intent shareIntentChooser = Intent.createChooser(shareIntent, "分享");
        mContext.startActivity(shareIntentChooser);
    }

    // 弹出要进行的云分析类型选择窗口
    private void showAnalysePopupWindow(CloudServiceRoot cloudServiceRoot, List<CloudTag> analyseItems, View popupParent){
        // Offers the permitted analysis items for selection. Items that CloudUtil can't turn into
        // a service are dropped. If none are left, a toast shows; if exactly one is left, it is
        // requested at once without a popup. Otherwise a full-screen popup lists them with
        // per-item and select-all toggles, and send requires at least one selection. Selection
        // lives on the CloudService objects built here, so each opening starts fresh.
        final List<CloudService> selected = new ArrayList<>();
        for (CloudTag analyseItem : analyseItems) {
            CloudService service = CloudUtil.getCloudServiceFromTag(analyseItem);
            if (service != null) {
                selected.add(service);
            }
        }

        if(CollectionUtil.isEmpty(selected)){
            ToastUtil.showMsg(mContext, mContext.getResources().getString(R.string.no_cloud_analyse_item_tips));
            return;
        }

        if (selected.size() == 1) {
            List<String> requestServices = new ArrayList<>();
            requestServices.add(selected.get(0).tag);
            addCloudAnalyses(cloudServiceRoot, requestServices);
            return;
        }

        View view = LayoutInflater.from(mContext).inflate(R.layout.choose_analyse_type_dialog_layout, null);
        RecyclerView recyclerView = view.findViewById(R.id.recycler_analyse_type);
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
        View backView = view.findViewById(R.id.dialog_back);
        ImageView allIcon = view.findViewById(R.id.iv_choose_analyse_type_all);
        TextView sendView = view.findViewById(R.id.tv_analyse_type_send);
        com.wenld.multitypeadapter.CommonAdapter<CloudService> adapter = new com.wenld.multitypeadapter.CommonAdapter<CloudService>(mContext, CloudService.class, R.layout.item_cloud_analyse_list_layout) {

            @Override
            protected void convert(ItemViewHolder holder, final CloudService service, int position) {
                View item_layout = holder.getView(R.id.list_item_layout);
                ImageView icon = (ImageView) holder.getView(R.id.iv_select);
                TextView txt = (TextView) holder.getView(R.id.tv_name);

                icon.setImageResource(service.isSelected ? R.drawable.icon_select_yes : R.drawable.icon_select_no);
                txt.setText(service.tag + "");
                item_layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        service.isSelected = !service.isSelected;
                        notifyDataSetChanged();

                        // After each item toggle, the select-all icon shows as selected only when
                        // every item is selected.
                        allIcon.setImageResource(R.drawable.icon_select_yes);
                        for(CloudService service : selected){
                            if(!service.isSelected){
                                allIcon.setImageResource(R.drawable.icon_select_no);
                                break;
                            }
                        }
                    }
                });
            }
        };
        adapter.setItems(selected);
        recyclerView.setAdapter(adapter);
        allIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                for(CloudService service : selected){
                    service.isSelected = true;
                }
                allIcon.setImageResource(R.drawable.icon_select_yes);
                adapter.notifyDataSetChanged();
            }
        });
        sendView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List<CloudService> select = new ArrayList<>();
                for (CloudService service : selected) {
                    if (service.isSelected) {
                        select.add(service);
                    }
                }

                if (select.size() > 0) {
                    List<String> names = new ArrayList<>();
                    for (CloudService service : select) {
                        names.add(service.tag);
                    }
                    // The chosen tags go to addCloudAnalyses with the same root that opened the
                    // popup, and the popup closes only on this path.
                    addCloudAnalyses(cloudServiceRoot, names);
                    popupWindowChoose.dismiss();
                } else {
                    ToastUtil.showMsgInCenterLong(mContext, "至少选择一个云分析项");
                }
            }
        });
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindowChoose.dismiss();
            }
        });

        popupWindowChoose = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        popupWindowChoose.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
            }
        });
        popupWindowChoose.setFocusable(true);
        popupWindowChoose.setOutsideTouchable(true);
        popupWindowChoose.showAtLocation(popupParent, Gravity.START|Gravity.TOP, 0, 0);
    }

    // 显示“导航”
    private void showGuideDialog(){
        // Lets the user pick the navigation app, and the chosen index goes to intoGuideMap. The
        // dialog width is set to 85% of the display width after it shows, for example 918 px on a
        // 1080 px display.
        NavGuideDialog navGuideDialog = new NavGuideDialog (mContext);
        navGuideDialog.setListener(new NavGuideDialog.NavGuideListener() {
            @Override
            public void onNavigate(int guideIndex) {
                intoGuideMap (guideIndex);
            }
        });
        navGuideDialog.show ();

        WindowManager.LayoutParams dialogParams = navGuideDialog.getWindow ().getAttributes ();
        dialogParams.width = (int) (((Activity) mContext).getWindowManager ().getDefaultDisplay ().getWidth () * 0.85);
        navGuideDialog.getWindow ().setAttributes (dialogParams);
    }











// 	分析模态 0-截图 1-专题图 2-地图 -2-高清影像

	private void showSharePopupWindow(View v){
		// Full-screen share menu. The archive entry is handled by a ShareClickListener that
		// receives the refresh, template, list and confirm views. The gallery entry closes the
		// menu and starts ShareActivity with 2 and the request id, request time and bh. A tap on
		// the background closes the menu.
		popView = LayoutInflater.from(mContext).inflate(R.layout.pop_layout_share,
					null);
			ImageView iv_share_gallery, iv_share_archive;
		View ly_share_gallery, ly_share_archive, ly_refresh, ly_template;
			RecyclerView recycler_view_share;
			Button btn_confirm;
		iv_share_archive = popView.findViewById(R.id.iv_share_archive);
			ly_share_archive = popView.findViewById(R.id.ly_share_archive);
		iv_share_gallery = popView.findViewById(R.id.iv_share_gallery);
			ly_share_gallery = popView.findViewById(R.id.ly_share_gallery);
			ly_refresh = popView.findViewById(R.id.ly_refresh);
			ly_template = popView.findViewById(R.id.ly_template);
			recycler_view_share = popView.findViewById(R.id.recycler_view_share);
		recycler_view_share.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
			btn_confirm = popView.findViewById(R.id.btn_confirm);
		ly_share_archive.setSelected(false);
		ly_share_archive.setOnClickListener(new ShareClickListener(this, ly_share_archive, ly_refresh, ly_template, recycler_view_share, btn_confirm));
		ly_share_gallery.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			popupShareWindow.dismiss();
			ShareActivity.start(mContext, 2, mBasicCloudService.requestId,0, mBasicCloudService.requestTime, mBasicCloudService.bh);

		}
	});
		popView.setOnClickListener(new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			popupShareWindow.dismiss();
		}
	});
		popupShareWindow = new PopupWindow(popView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
			popupShareWindow.setFocusable(true);
		popupShareWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		popupShareWindow.showAtLocation(v, Gravity.TOP | Gravity.START, 0, 0);
	}

	/**
	 * Shows the screenshot (itemType 0) or thematic map (itemType 1) of the selected analysis
	 * type; other values find no image. An out-of-range selection shows the empty view. With
	 * neither a path nor bytes, long polygons get a fixed text and others the empty text for the
	 * analysis name.
	 */
	private void showPic(int itemType) {
		iv_cloud_analyse.setVisibility(View.VISIBLE);
		if (CollectionUtil.isEmpty(analyzeTypeList) || selAnalyzeTypeIndex >= analyzeTypeList.size()) {
			map_cloud_detail_pic_content.setVisibility(View.VISIBLE);
			photoview_layer.setVisibility(View.INVISIBLE);
			photoview_image.setVisibility(View.INVISIBLE);
			view_empty.setVisibility(View.VISIBLE);
			view_long.setVisibility(View.INVISIBLE);
			return;
		}
		String analyzeName = analyzeTypeList.get(selAnalyzeTypeIndex).analyseName;
		ImageEntity imageEntity = null;
		if (itemType == 0) {
			imageEntity = getAnalyzeImg(analyzeTypeList.get(selAnalyzeTypeIndex), 0);
		} else if (itemType == 1) {
			imageEntity = getAnalyzeImg(analyzeTypeList.get(selAnalyzeTypeIndex), 1);
		}

		if (imageEntity == null || (TextUtils.isEmpty(imageEntity.imgPath) && (imageEntity.layerPic == null || imageEntity.layerPic.length == 0))) {
			map_cloud_detail_pic_content.setVisibility(View.VISIBLE);
			photoview_layer.setVisibility(View.INVISIBLE);
			photoview_image.setVisibility(View.INVISIBLE);

			if (mBasicCloudService.isLongPolygon) {
				view_long.setVisibility(View.VISIBLE);
				view_empty.setVisibility(View.INVISIBLE);
				if (itemType == 0) {// 截图
					cloud_detail_long_text.setText("狭长图形，暂不提供截图！");
				} else if (itemType == 1) {
					cloud_detail_long_text.setText("狭长图形，暂不提供专题图！");
				}
			} else {
				view_long.setVisibility(View.INVISIBLE);
				view_empty.setVisibility(View.VISIBLE);

				String emptyTxt = CloudUtil.getEmptyImgText(analyzeName);
				cloud_detail_empty_text.setText(emptyTxt);
			}
		} else {
			map_cloud_detail_pic_content.setVisibility(View.VISIBLE);
			photoview_layer.setVisibility(View.VISIBLE);
			photoview_image.setVisibility(View.INVISIBLE);

			view_empty.setVisibility(View.INVISIBLE);
			view_long.setVisibility(View.INVISIBLE);

			// Stored bytes take priority; only when they are missing is the path loaded through
			// Glide.
			if (imageEntity.layerPic != null && imageEntity.layerPic.length > 0) {
				Bitmap layerBitmap = ImageUtil.decodeByteArray(imageEntity.layerPic);
				photoview_layer.setImageBitmap(layerBitmap);
			} else {
				Glide.with(mContext).asBitmap().load(imageEntity.imgPath).into(photoview_layer);
			}
		}

	}

	/**
	 * Starts share-link generation. It checks login and network, deletes the old picture, hides
	 * the segment control, starts the timeout loop and shows progress. In online-map mode the
	 * rendered map is captured and cropped first; otherwise createLink captures captureView.
	 */
	private void showLink() {
		if (!mApp.isOnlineLogin()) {
			ToastUtil.showMsg(mContext, "离线登录状态，不支持使用该功能!");
			return;
		} else if (ConnectUtil.isNetworkConnected(mContext)) {
			String path = SurveyApp.SHARE_PATH + File.separator + mBasicCloudService.id + ".png";
			File file = new File(path);
			if (file.exists()) {
				file.delete();
			}

			map_cloud_detail_segcontrol.setVisibility(View.GONE);
			startTime = System.currentTimeMillis();
			// The first timeout check runs on this new thread; later checks are posted through
			// mHandler.
			new Thread(timeout_Runnable).start();
			strErr.setLength(0);

			mProgressDialog.setTitle("链接生成中…");
			mProgressDialog.show();
			boolean isConsistent=false;
			if (selAnalyzeModelIndex == ANALYZE_MODEL_ONLINE_MAP_INDEX) {
				((MainActivity)mContext).getMapView().getMapRenderer().captureRendering(new RendererCaptureListener() {
					@Override
					public void onMapRendered(com.garralin.mobile.graphics.Bitmap bitmap) {
						Log.i("haha", "onMapRendered: "+(Looper.getMainLooper() == Looper.myLooper()));
						super.onMapRendered(bitmap);
						int top = titleView.getLayoutParams().height;
						// The crop keeps the area between the title bar and the panels below.
						// Example: a screen of 2000 with a status bar of 60, table 500, type bar
						// 100 and bottom bar 150 gives height 1190. With a 120 px title, the crop
						// starts at y 120 and is 1070 tall.
						int height = DensityUtil.getScreenHeight(mContext) - DensityUtil.getStatusBarHeight(mContext) - tableView.getLayoutParams().height - view_analyze_type.getLayoutParams().height
								- bottom_oper_view.getLayoutParams().height;
						int width = DensityUtil.getScreenWidth(mContext);

						Bitmap comBitmap = com.garralin.mobile.utils.BitmapUtils.createAndroidBitmapFromBitmap(bitmap);
						Bitmap cropBitmap = Bitmap.createBitmap(comBitmap,0, top,width, height-top);
						if(cropBitmap == null){
							createLinkFailed("获取地图截屏失败！");
						}else {
							// createLink touches views and the dialog, so it is posted to the UI
							// thread from the capture callback.
							ThreadUtil.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									createLink(cropBitmap);
								}
							});

						}
					}
				}, isConsistent);
			} else {
				createLink(null);
			}
		} else {
			ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
		}
	}

	/**
	 * Shows the high-definition image loaded in setData, or the empty view when there are no
	 * bytes.
	 */
	private void showHDImage(){
		iv_cloud_analyse.setVisibility(View.VISIBLE);
		map_cloud_detail_pic_content.setVisibility(View.VISIBLE);
		byte[] hdPic = mBasicCloudService.imageHDByte;
		if (hdPic != null && hdPic.length > 0) {
			Bitmap bitmap = ImageUtil.decodeByteArray(hdPic);
			photoview_image.setImageBitmap(bitmap);
			photoview_layer.setVisibility(View.INVISIBLE);
			photoview_image.setVisibility(View.VISIBLE);
			view_empty.setVisibility(View.INVISIBLE);
		} else {
			photoview_layer.setVisibility(View.INVISIBLE);
			photoview_image.setVisibility(View.INVISIBLE);
			view_empty.setVisibility(View.VISIBLE);
		}
		view_long.setVisibility(View.INVISIBLE);
	}

	/**
	 * Opens a 4-column grid of all analysis types below the arrow, as tall as the table's current
	 * height. A pick runs the same selection sync as a tab click, but it always resets the sort
	 * order and refreshes the table. Every pick closes the popup.
	 */
	private void showPopupWindow(View clickView) {
		GridView gridView = new GridView(mContext);
		gridView.setNumColumns(4);
		gridView.setBackgroundColor(Color.parseColor("#ffffff"));
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
				recycleView_analyze_type.scrollToPosition(position);
				if (position != selAnalyzeTypeIndex) {
					analyzeTypeList.get(selAnalyzeTypeIndex).isSel = false;
					analyzeTypeList.get(position).isSel = true;
					selAnalyzeTypeIndex = position;

					analyzeTypeList.get(selAnalyzeTypeIndex).mjSortType = DEFAULT_SORT_TYPE;
					tableAdapter.notifyDataSetChanged();
					refreshCloudDetail(selAnalyzeTypeIndex);
					selAnalyzeModelIndex = initAnalyzeModelIndex;
					preAnalyzeModelIndex = -1;
					map_cloud_detail_segcontrol.setSelectedIndex(selAnalyzeModelIndex);
					if (selAnalyzeModelIndex == ANALYZE_MODEL_JT_INDEX) {
						showPic(selAnalyzeModelIndex);
					} else if (selAnalyzeModelIndex == ANALYZE_MODEL_IMG_INDEX) {
						showHDImage();
					}
				}
				popupWindow.dismiss();
			}
		});
		// 创建PopupWindow
		popupWindow = new PopupWindow(gridView, ViewGroup.LayoutParams.MATCH_PARENT, tableView.getHeight(), true);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setFocusable(true);
		cloudTypeOpenAdapter = new CloudTypeOpenAdapter(analyzeTypeList);
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				recycleView_analyze_type.setVisibility(View.VISIBLE);
				tv_cloud_type_choose.setVisibility(View.GONE);
				iv_cloud_type_open.setImageResource(R.drawable.v_arrow_round_down);
			}
		});
		gridView.setAdapter(cloudTypeOpenAdapter);
		// 显示PopupWindow在按钮正下方
		PopupWindowUtil.showAsDropDown(popupWindow, clickView);
	}

	private void showRenameView(View v){
		// The rename popup is built once and reused. Confirm requires non-blank text that differs
		// from the current bh. The keyboard appears 333 ms after the popup shows. On dismissal it
		// is hidden twice, at once and again after 333 ms, each time from a Timer that cancels
		// itself.
		if(popupWindowRename==null) {
			renameView = LayoutInflater.from(mContext).inflate(R.layout.layout_rename_cloud_name, null);
			tv_cancel = renameView.findViewById(R.id.tv_cancel);
			tv_confirm = renameView.findViewById(R.id.tv_confirm);
			et_edit = renameView.findViewById(R.id.et_edit);
			et_edit.setFocusable(true);
			et_edit.setFocusableInTouchMode(true);
			et_edit.requestFocus();
			tv_cancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					popupWindowRename.dismiss();
				}
			});
			tv_confirm.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (et_edit.getText() != null && !et_edit.getText().toString().trim().equals("")&&!et_edit.getText().toString().equals(mBasicCloudService.bh)) {
						renameCloudService(et_edit.getText().toString());
						popupWindowRename.dismiss();
					} else {
						ToastUtil.showMsgInCenterLong(mContext, "请输入新的名称！");
					}
				}
			});
			popupWindowRename = new PopupWindow(renameView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
			popupWindowRename.setOnDismissListener(new PopupWindow.OnDismissListener() {
				@Override
				public void onDismiss() {
					et_edit.getText().clear();
					InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(((Activity) mContext).getWindow().getDecorView().getWindowToken(), 0); //强制隐藏键盘

					// 延迟后再次隐藏键盘
					Timer timerChoosSave = new Timer();
					timerChoosSave.schedule(new TimerTask() {
						@Override
						public void run() {
							timerChoosSave.cancel();
							InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
							imm.hideSoftInputFromWindow(((Activity) mContext).getWindow().getDecorView().getWindowToken(), 0); //强制隐藏键盘

						}
					}, 333);
				}
			});
			popupWindowRename.setFocusable(true);
			popupWindowRename.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		}
		popupWindowRename.showAtLocation(v, Gravity.TOP | Gravity.START, 0, 0);
		Timer timerChoosSave = new Timer();
		timerChoosSave.schedule(new TimerTask() {
			@Override
			public void run() {
				timerChoosSave.cancel();
				InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.showSoftInput(et_edit, 0);
			}
		}, 333);
	}

	/**
	 * Each receiver is unregistered once and then set to null, so a repeat call from showLayout or
	 * backBtnClick skips it.
	 */
	private void unregistBroadcast(){
		if (mAnalyzeTypeChangeBroadcastReceiver != null) {
			mContext.unregisterReceiver(mAnalyzeTypeChangeBroadcastReceiver);
			mAnalyzeTypeChangeBroadcastReceiver = null;
		}

		if (mNewVipCloudQueryBroadcastReceiver != null) {
			mContext.unregisterReceiver(mNewVipCloudQueryBroadcastReceiver);
			mNewVipCloudQueryBroadcastReceiver = null;
		}

		if (mNewCloudResultBroadcast != null) {
			mContext.unregisterReceiver(mNewCloudResultBroadcast);
			mNewCloudResultBroadcast = null;
		}
	}

  /**
   * Selects the analysis type at selAnalyzeTypeIndex across the whole page: isSel flags, tab
   * strip, table pager, data source, the picture for the current mode, the title by mod and the
   * total area. In Normal mode the number follows the same rule as refreshNameTv: with last number
   * 10, bh "11" shows "NO.11", and bh "12" shows "12" with the type label hidden.
   */
  public void refreshCloudDetail(int selAnalyzeTypeIndex) {
    this.selAnalyzeTypeIndex = selAnalyzeTypeIndex;
    for (int i = 0; i < analyzeTypeList.size(); i++) {
      CloudAnalyseEntity en = analyzeTypeList.get(i);
      if (i == selAnalyzeTypeIndex) {
        en.isSel = true;
      } else {
        en.isSel = false;
      }
    }
    analyseAdapter.notifyDataSetChanged();
    detailViewPager.setCurrentItem(selAnalyzeTypeIndex);
    recycleView_analyze_type.scrollToPosition(selAnalyzeTypeIndex);
    refreshCloudSource();
    if (selAnalyzeModelIndex == ANALYZE_MODEL_JT_INDEX || selAnalyzeModelIndex == ANALYZE_MODEL_THEMATIC_MAP_INDEX) {
      showPic(selAnalyzeModelIndex);
    } else if (selAnalyzeModelIndex == ANALYZE_MODEL_IMG_INDEX) {
      showHDImage();
    }

    if (mCloudMod == CloudMod.Normal) {
      // VIP详情
      if (TextUtils.isEmpty(mBasicCloudService.bh)) {
        tv_cloud_num.setVisibility(View.GONE);
      } else {
        tv_cloud_num.setVisibility(View.VISIBLE);
        if (!StringUtil.isNumeric(mBasicCloudService.bh) || Integer.valueOf(mBasicCloudService.bh)
            >= CloudDbManager.getInstance(mContext.getApplicationContext())
            .getLastCloudBh(strErr) + 2) {
          tv_cloud_num.setText(mBasicCloudService.bh);
          tv_cloud_type.setVisibility(View.GONE);
        } else {
          tv_cloud_num.setText("NO." + mBasicCloudService.bh);
        }
      }
      // Provincial and national variants share one label here.
      if (mBasicCloudService.tag.contains("基础查询") || mBasicCloudService.tag.contains("省级基础")) {
        tv_cloud_type.setText("基础查询");
      } else if (mBasicCloudService.tag.contains("高级查询") || mBasicCloudService.tag
          .contains("省级高级")) {
        tv_cloud_type.setText("高级查询");
      } else if (mBasicCloudService.tag.contains("专题")) {
        tv_cloud_type.setText("专题查询");
      } else {
        tv_cloud_type.setText("");
      }
    } else if (mCloudMod == CloudMod.Wy) {
      // 外业详情
      tv_cloud_num.setVisibility(View.GONE);
      // Wy mode hides the number and shows bh in the type label.
      tv_cloud_type.setText("编号：" + mBasicCloudService.bh);
    } else if (mCloudMod == CloudMod.Gallery) {
      // 图库任务详情
      tv_cloud_type.setVisibility(View.GONE);
      tv_cloud_num.setVisibility(View.VISIBLE);
      if (TextUtils.isEmpty(mBasicCloudService.bh)) {
        tv_cloud_num.setText(StringUtil.getString(mGalleryName, ""));
      } else {
        tv_cloud_num.setText(mBasicCloudService.bh);
      }
    }
    // Total area of the whole range, formatted by Constant.DF_CLOUD_RESULT_DISPLAY.
    tvTotalAreas.setText(Constant.DF_CLOUD_RESULT_DISPLAY.format(mBasicCloudService.mj));
  }

  /**
   * Loads the four temporal lists for the advanced query page on a worker thread. Each lookup runs
   * only if the previous one succeeded, and SERVER_GET_TEMPORAL is sent either way, with m_bResult
   * carrying the outcome.
   */
  private void vipQuery() {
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
        m_bResult = mApp.getSurveyLogic()
            .getCloudAnalyzeTemporal("遥感影像分析", remoteTemporals, strErr);
        if (m_bResult) {
          m_bResult = mApp.getSurveyLogic()
              .getCloudAnalyzeTemporal("地类分析", landTemporals, strErr);
          if (m_bResult) {
            m_bResult = mApp.getSurveyLogic()
                .getCloudAnalyzeTemporal("基本农田分析", farmTemporals, strErr);
            if (m_bResult) {
              m_bResult = mApp.getSurveyLogic()
                  .getCloudAnalyzeTemporal("规划分析", planTemporals, strErr);
            }
          }
        }

        Message message = new Message();
        message.what = SERVER_GET_TEMPORAL;
        mHandler.sendMessage(message);
      }
    });
  }

  /**
   * 跳转至网络地图范围
   *
   * @param aGpsPnts
   */
  private void zoomToBound(ArrayList<GeoPoint> aGpsPnts) {
    // Fits the map to the points' bounds, padded by a tenth of the width and height on each side,
    // into the screen area below the title and above the table, type bar and bottom bar. For
    // example, bounds 1000 units wide are widened by 100 on the left and 100 on the right. Points
    // are converted to GCJ-02 first when is_gcj02 is set.
    ArrayList<GeoPoint> tmpGpsPnts = new ArrayList<>();

    if (mApp.is_gcj02) {
      for (GeoPoint ggp : aGpsPnts) {
        tmpGpsPnts.add(GCJ02Util.gps84ToGcj02Geo(ggp));
      }
    } else {
      tmpGpsPnts = aGpsPnts;
    }
    MapBounds bounds = MapUtil.getMapBounds(mProj, tmpGpsPnts);
    MapPos min = bounds.getMin();
    MapPos max = bounds.getMax();

    double mapLeft = 0.0;
    double mapRight = 0.0;
    double mapTop = 0.0;
    double mapBottom = 0.0;

    double dMapW = max.getX() - min.getX();
    double dMapH = max.getY() - min.getY();

    double x_offset = dMapW / 10;
    double y_offset = dMapH / 10;

    mapLeft = min.getX() - x_offset;
    mapRight = max.getX() + x_offset;
    mapTop = min.getY() - y_offset;
    mapBottom = max.getY() + y_offset;

    MapPos newMin = new MapPos(mapLeft, mapTop);
    MapPos newMax = new MapPos(mapRight, mapBottom);

    MapBounds newBounds = new MapBounds(newMin, newMax);

    ScreenPos newScreenMin = new ScreenPos(0, titleView.getLayoutParams().height);
    ScreenPos newScreenMax = new ScreenPos(DensityUtil.getScreenWidth(mContext),
        DensityUtil.getScreenHeight(mContext) - DensityUtil.getStatusBarHeight(mContext)
            - tableView.getLayoutParams().height - view_analyze_type.getLayoutParams().height
            - bottom_oper_view.getLayoutParams().height);
    ScreenBounds newScreenBounds = new ScreenBounds(newScreenMin, newScreenMax);
    ((MainActivity) mContext).getMapView().moveToFitBounds(newBounds, newScreenBounds, false, 0.0f);
  }

  /**
   * Sets the zoom first so the screen corners map at the new scale, then measures the visible span
   * in micro-degrees and builds a box of that span centered on gPnt. zoomToBound then fits the
   * box, and its padding widens it slightly. A latitude span of 2000 gives corners at gPnt plus
   * and minus 1000.
   */
  private void zoomToCenter(GeoPoint gPnt, float zoom) {
    ((MainActivity) mContext).getMapView().setZoom(zoom, 0);
    ScreenPos screenMin = new ScreenPos(0, titleView.getLayoutParams().height);
    ScreenPos screenMax = new ScreenPos(DensityUtil.getScreenWidth(mContext),
        DensityUtil.getScreenHeight(mContext) - DensityUtil.getStatusBarHeight(mContext)
            - tableView.getLayoutParams().height - recycleView_analyze_type.getLayoutParams().height);
    MapPos leftTop = ((MainActivity) mContext).getMapView().screenToMap(screenMin);
    MapPos rightBottom = ((MainActivity) mContext).getMapView().screenToMap(screenMax);

    GeoPoint ltPnt = PubDef.getGeoPointFromPosOnMap(mProj, leftTop);
    GeoPoint rbPnt = PubDef.getGeoPointFromPosOnMap(mProj, rightBottom);

    GeoPoint newLtPnt = new GeoPoint(
        gPnt.getLatitudeE6() + Math.abs(rbPnt.getLatitudeE6() - ltPnt.getLatitudeE6()) / 2,
        gPnt.getLongitudeE6() - Math.abs(rbPnt.getLongitudeE6() - ltPnt.getLongitudeE6()) / 2);
    GeoPoint newRbPnt = new GeoPoint(
        gPnt.getLatitudeE6() - Math.abs(rbPnt.getLatitudeE6() - ltPnt.getLatitudeE6()) / 2,
        gPnt.getLongitudeE6() + Math.abs(rbPnt.getLongitudeE6() - ltPnt.getLongitudeE6()) / 2);

    ArrayList<GeoPoint> result = new ArrayList<>();
    result.add(newLtPnt);
    result.add(newRbPnt);
    zoomToBound(result);
  }

  /**
   * Visible only when the root view exists and is VISIBLE.
   */
  @Override
  protected boolean isVisible() {
    if (cloudServiceDetailLayout == null) {
      return false;
    }
    return cloudServiceDetailLayout.getVisibility() == View.VISIBLE;
  }

  /**
   * Reuses the root view when it is already in the container; otherwise it builds the view if
   * needed and adds it full size. The activity's own panels are then hidden.
   */
  @Override
  protected void addLayout() {
    if (ViewUtil.checkViewAdded(mUiContainer, cloudServiceDetailLayout)) {
      cloudServiceDetailLayout.setVisibility(View.VISIBLE);
    } else {
      if (cloudServiceDetailLayout == null) {
        initUI();
      }
      ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
          ViewGroup.LayoutParams.MATCH_PARENT);
      mUiContainer.addView(cloudServiceDetailLayout, params);
    }
    ((MainActivity) mContext).setLayoutVisibility(false, false, false, false, false,
        false, false, false, false, false);
  }

  /**
   * Tears the page down: it removes the layout listener, the root view and both map layers, clears
   * evidence state, unregisters the receivers and disposes pending Rx work. When the view exists,
   * the mode indices and counters are also reset. Nulling the view and layers makes later guards
   * skip them, and showLayout rebuilds everything.
   */
  @Override
  public void destroyLayout() {
    if (photo_frame != null && mOnGlobalLayoutListener != null){
      photo_frame.getViewTreeObserver().removeOnGlobalLayoutListener(mOnGlobalLayoutListener);
    }
    if (cloudServiceDetailLayout != null) {
      mUiContainer.removeView(cloudServiceDetailLayout);
      cloudServiceDetailLayout = null;
      selAnalyzeModelIndex = initAnalyzeModelIndex;
      preAnalyzeModelIndex = -1;
      mPrePhotoFrameHeight = 0;
      mNeedQueryTime = 0;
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

    if (evidenceList != null) {
      evidenceList.clear();
    }
    evidenceMarkers.clear();

    if (evidenceBankBeans != null) {
      evidenceBankBeans.clear();
    }
    unregistBroadcast();

    if (compositeDisposable != null) {
      compositeDisposable.dispose();
    }

  }

  /**
   * Hides the page but keeps its views and layers for showLayoutFromStack. It removes the layers
   * from the map and saves the map focus and zoom.
   */
  @Override
  public void hiddenLayout() {
    if (photo_frame != null && mOnGlobalLayoutListener != null){
      photo_frame.getViewTreeObserver().removeOnGlobalLayoutListener(mOnGlobalLayoutListener);
    }
    if (cloudServiceDetailLayout != null) {
      cloudServiceDetailLayout.setVisibility(View.GONE);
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

  /**
   * 返回
   */
  @Override
  public void backBtnClick() {
    // Destroys this page, restores the default activity layout and lets the base class pop the
    // page, then adjusts for the page now on top. With none left, the map state is shown. Snap,
    // multi-year and daily-task detail pages get the activity panels hidden, and the snap,
    // daily-task and config-task detail pages refresh their map layers.
    destroyLayout();
    ((MainActivity) mContext).showDefaultLayout();
    ((MainActivity) mContext).hideBottomBar();
    super.backBtnClick();

    // 处理一下界面状态
    if (mUiMgr.getPages().size() == 0) {
      ((MainActivity) mContext).showDefaultLayout();
      ((MainActivity) mContext).getMapMgr().setStateShow(MapMgr.STATE_MAP);
    } else if (mUiMgr.getPages().size() != 0) {
      List<BaseLayout> layers = mUiMgr.getPages();
      BaseLayout layout = layers.get(layers.size() - 1);

      if (layout instanceof SnapDetailMgr || layout instanceof CloudVipDetailNewMgr ||
          layout instanceof DailyTaskPrjTbDetailMgr) {
        ((MainActivity) mContext).setLayoutVisibility(false, false, false, false, false,
            false, false, false, false, false);
      }
      if (layout instanceof SnapDetailMgr) {
        mUiMgr.getSnapDetailMgr().refreshLayerDatas(false);
      } else if (layout instanceof DailyTaskPrjTbDetailMgr) {
        mUiMgr.getDailyTaskPrjTbDetail().refreshLayerDatas(false);
      } else if (layout instanceof ConfigTaskTubanDetailMgr) {
        mUiMgr.getConfigTaskTubanDetailMgr().refreshLayerDatas(false);
      } else if (layout instanceof ConfigTaskTubanNewDetailMgr) {
        mUiMgr.getConfigTaskTubanNewDetailMgr().refreshLayerDatas(false);
      }
    }

  }

  @PermissionCancel(rquestCode = 122)
  public void onTakeMediaPermissionCancel() {
    ToastUtil.showMsg(mContext, "请在设置中打开拍照权限，否则该功能无法使用！");
  }

  @PermissionDenied
  public void onDenied() {
  }

    /**
     * Loads a service into the page. analyzeTypeList is rebuilt from the "、"-separated exchange
     * string, keeping only types whose query item belongs to the node list for the service's tag,
     * and each entry keeps its screenshots. The list is sorted by item order. The adapters,
     * share-mode controls, Gallery-mode icons and provincial flag are then set, the range is drawn
     * and the first type selected. showLayout must have run, so that the views and adapters exist.
     */
    public void setData(CloudService service, CloudMod cloudMod, String galleryName, boolean canAccept, boolean canCancel, String shareId, String chatId) {
        mBasicCloudService = service;
        mCloudMod = cloudMod;
        mGalleryName = galleryName;

        mCanAccept = canAccept;
        mCanCancel = canCancel;
        mShareId = shareId;

        mChatMsgId = chatId; //聊天消息展示云查则存放此id

        // The high-definition image is read from the database here, and showHDImage uses it later.
        mBasicCloudService.imageHDByte = CloudDbManager.getInstance(mContext).getCloudHDImageFromCloud(mBasicCloudService.id, strErr);

        Common.CLOUD_TAG = mBasicCloudService.tag;

        analyzeTypeList.clear();

        List<CloudQueryItem> nodeList = CloudUtil.getCloudQueryItemsByTag(mBasicCloudService.tag, mApp.getCloudNodeList());
        String[] analyzeTypes = getAnalyzeType(mBasicCloudService.analyzeType_exchange);
        for (int i = 0; i < analyzeTypes.length; i++) {
            CloudQueryItem queryItem = CloudUtil.getCloudQueryItemFromAnalyzeType(analyzeTypes[i], mApp.getCloudNodeList());
            if (CollectionUtil.isNotEmpty(nodeList) && null != queryItem) {

                if (nodeList.contains(queryItem)) {
                    CloudAnalyseEntity entity = new CloudAnalyseEntity(queryItem);
                    String suffix = CloudUtil.getImgTableName(queryItem);
                    boolean hasImg = CloudDbManager.getInstance(mContext).getCloudImageFromCloud(mBasicCloudService.id, suffix, entity.imageList, strErr);
                    // A failed image load only shows a toast; the entity is still added and shows
                    // the empty view.
                    if (!hasImg) {
                        ToastUtil.showMsg(mContext, "获取" + entity.showAnalyseName + "结果截图失败：" + strErr);
                    }
                    analyzeTypeList.add(entity);
                }
            }
        }

        // 按照order从小到大排列
        Collections.sort(analyzeTypeList, new Comparator<CloudAnalyseEntity>() {
            @Override
            public int compare(CloudAnalyseEntity lhs, CloudAnalyseEntity rhs) {
                // Entries without a query item sort as order 99, so orders 3, 1 and none give 1,
                // 3, 99.
                int order1 = 99;
                if (null != lhs.cloudQueryItem) order1 = lhs.cloudQueryItem.getOrder();

                int order2 = 99;
                if (null != rhs.cloudQueryItem) order2 = rhs.cloudQueryItem.getOrder();

                return order1 - order2;
            }
        });

        analyseAdapter.notifyDataSetChanged();

        tableAdapter.updateData(analyzeTypeList, mBasicCloudService.id, mBasicCloudService.mj);


        // A page opened for an incoming or own share hides the share menu, edit icon and advanced
        // button and shows the accept or withdraw button. Otherwise the share menu shows only when
        // neither a share id nor a chat id is set.
        if (mCanCancel || mCanAccept) {
            shareView.setVisibility(View.INVISIBLE);

            btn_share_oper.setVisibility(View.VISIBLE);
            btn_tochart.setVisibility(View.GONE);
            ll_adv_query_btn.setVisibility(View.GONE);
            iv_edit.setVisibility(View.GONE);

            if (mCanAccept)
                btn_share_oper.setText(mContext.getResources().getText(R.string.share_cloud_accept_oper));
            else
                btn_share_oper.setText(mContext.getResources().getText(R.string.share_cloud_cancel_oper));
        } else {
            if (TextUtils.isEmpty(mShareId) && TextUtils.isEmpty(mChatMsgId))
                shareView.setVisibility(View.VISIBLE);
            else {
                shareView.setVisibility(View.INVISIBLE);
            }

            btn_share_oper.setVisibility(View.GONE);
            refreshHighQuery();
        }


        if (mCloudMod == CloudMod.Gallery) {
            iv_gallery.setVisibility(View.GONE);
            task_2_task.setVisibility(View.GONE);
            iv_edit.setVisibility(View.GONE);
        } else {
            iv_gallery.setVisibility(View.VISIBLE);
            task_2_task.setVisibility(View.GONE);
            if (!mCanCancel && !mCanAccept) {
                iv_edit.setVisibility(View.VISIBLE);

            }
        }

        // Set before returning so the root overload's refreshBottomCloudBtn picks the matching
        // button set.
        if (service.tag.contains("省级基础") || service.tag.contains("省级高级") || service.tag.contains("省级时序"))
            mIsShowSj = true;
        else mIsShowSj = false;

        // The range is drawn before the first type is selected; refreshCloudDetail(0) resets the
        // selection to the first sorted entry.
        showOverlay();
        refreshCloudDetail(0);
    }

    /**
     * Sets the root first, because refreshBottomCloudBtn and resetCloudAnalyseIcon read it. It
     * runs them after the service overload, so mIsShowSj is already set.
     */
    public void setData(CloudServiceRoot cloudServiceRoot, CloudService cloudService, CloudMod cloudMod, String galleryName, boolean canAccept, boolean canCancel, String shareId, String chatId) {
        mCloudServiceRoot = cloudServiceRoot;
        setData(cloudService, cloudMod, galleryName, canAccept, canCancel, shareId, chatId);

        refreshBottomCloudBtn();
        resetCloudAnalyseIcon();
    }

    /**
     * Hides the page on top of the stack, then rebuilds this page from scratch: an existing view
     * is destroyed, and addLayout recreates the views, layers and receivers. A missing or disposed
     * CompositeDisposable is replaced, so newQuickSnap can add to it.
     */
    @Override
    public void showLayout() {
        List<BaseLayout> baseLayoutList = mUiMgr.getPages();
        if (baseLayoutList.size() > 0) {
            BaseLayout baseLayout = baseLayoutList.get(baseLayoutList.size() - 1);
            baseLayout.hiddenLayout();
        }
        super.showLayout();

        if (cloudServiceDetailLayout != null) {
            destroyLayout();
        }
        addLayout();

        if (compositeDisposable == null || compositeDisposable.isDisposed()) {
            compositeDisposable = new CompositeDisposable();
        }


    }

    /**
     * Returns to a page hidden earlier. It re-adds the view, layout listener and map layers,
     * applies any type change or advanced-query update that arrived while the page was hidden, and
     * puts back the saved map focus and zoom.
     */
    @Override
    public void showLayoutFromStack() {
        addLayout();
        if (photo_frame != null && mOnGlobalLayoutListener != null) {
            photo_frame.getViewTreeObserver().addOnGlobalLayoutListener(mOnGlobalLayoutListener);
        }
        if (mIsAnalyzeTypeChange) {
            analyzeTypeList.get(selAnalyzeTypeIndex).mjSortType = DEFAULT_SORT_TYPE;
            tableAdapter.notifyDataSetChanged();

            refreshCloudDetail(selAnalyzeTypeIndex);
            if (selAnalyzeModelIndex == ANALYZE_MODEL_JT_INDEX || selAnalyzeModelIndex == ANALYZE_MODEL_THEMATIC_MAP_INDEX) {
                showPic(selAnalyzeModelIndex);
            } else if (selAnalyzeModelIndex == ANALYZE_MODEL_IMG_INDEX) {
                showHDImage();
            }

            mIsAnalyzeTypeChange = false;
        }

        if (mHasNewVipQuery || mIsVipStateChange) {
            refreshHighQuery();
            mHasNewVipQuery = false;
            mIsVipStateChange = false;
        }

        if (m_layerPolygon != null) {
            ((MainActivity)mContext).getMapView().getLayers().add(m_layerPolygon);
        }
        if (m_layerPoint != null) {
            ((MainActivity)mContext).getMapView().getLayers().add(m_layerPoint);
        }

        if (mCenterPos != null) {
            ((MainActivity)mContext).getMapView().setFocusPos(mCenterPos, 0);
            ((MainActivity)mContext).getMapView().setZoom(mZoomLevel, 0);
        }
    }

    /**
     * Draws the range, then fits the map to it.
     */
    public void showOverlay() {
        addCloudOverlay();
        focusAndZoomToCloud();
    }

    /**
     * Camera permission with request code 122; a cancel goes to onTakeMediaPermissionCancel.
     */
    @Permission(value = android.Manifest.permission.CAMERA, requestCode = 122)

    /**
     * 拍照/录音
     */
    public void takeMedia(Gallery oGallery) {
        // Opens the in-app camera for the gallery with its id, business id, task state and map
        // type. 71 serves both as the request code and as the "request_code" extra.
        Intent intent = new Intent(mContext, SelfCameraActivity.class);
        String loc = SurveyApp.USER_PATH + File.separator + "gallery";
        intent.putExtra("gallery_dir", loc);
        intent.putExtra("from_tag", 1);

        intent.putExtra("isRecordMode", false);
        intent.putExtra("gallery_id", oGallery.getId());
        intent.putExtra("map_type", ((MainActivity) mContext).getMapType());
        intent.putExtra("biz_id", oGallery.getBizid());
        intent.putExtra("task_state", oGallery.getTaskState());
        intent.putExtra("request_code", 71);
        ((Activity) mContext).startActivityForResult(intent, 71);
    }

    private class AnalyzeTypeChangeReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Handles "analyze.type.change": the "index" extra, default 0, becomes the selected
            // type. When the page is visible it redraws at once; otherwise mIsAnalyzeTypeChange
            // stays true, and showLayoutFromStack redraws on return.
            mIsAnalyzeTypeChange = true;
            int selIndex = intent.getIntExtra("index", 0);

            // 重新设定当前的选中Item
            analyzeTypeList.get(selAnalyzeTypeIndex).isSel = false;
            analyzeTypeList.get(selIndex).isSel = true;

            selAnalyzeTypeIndex = selIndex;

            // 如果当前列表可见，则立即显示
            if (isVisible()) {
                analyzeTypeList.get(selAnalyzeTypeIndex).mjSortType = DEFAULT_SORT_TYPE;
                tableAdapter.notifyDataSetChanged();

                refreshCloudDetail(selAnalyzeTypeIndex);
                if (selAnalyzeModelIndex == ANALYZE_MODEL_JT_INDEX || selAnalyzeModelIndex == ANALYZE_MODEL_THEMATIC_MAP_INDEX) {
                    showPic(selAnalyzeModelIndex);
                } else if (selAnalyzeModelIndex == ANALYZE_MODEL_IMG_INDEX) {
                    showHDImage();
                }
                mIsAnalyzeTypeChange = false;
            }
        }
    }

    private class NewCloudResultReceiver extends BroadcastReceiver{
        @Override
        public void onReceive(Context context, Intent intent) {

            // Handles "new.cloud.result" with an "ids" list. It flags a change when any id matches
            // a root service or, failing that, an analysis service stored for the same request.
            // When the page is visible, the root is reloaded and the flag cleared; otherwise
            // showLayoutFromStack handles it later.
            if(mCloudServiceRoot == null || CollectionUtil.isEmpty(mCloudServiceRoot.getCloudServices()))
                return;
            ArrayList<String> notifyVipIds = intent.getStringArrayListExtra("ids");
            for(CloudService cloudService:mCloudServiceRoot.getCloudServices()){
                for(String id :notifyVipIds){
                    if(cloudService.id != null && id != null && cloudService.id.equals(id))
                        mIsVipStateChange = true;
                }
            }
            // The database check runs only when no root service matched, since a match already
            // decides the outcome.
            if(!mIsVipStateChange){
                CloudServiceRoot newCloudServiceRoot = new CloudServiceRoot();
                newCloudServiceRoot.setRequestId(mCloudServiceRoot.getRequestId());
                CloudDbManager.getInstance(mContext).getRootCloudAnalyseFromDbByRequestId(newCloudServiceRoot,strErr);
                if(newCloudServiceRoot.getCloudServices().size() > 0){
                    for(CloudService service:newCloudServiceRoot.getCloudServices()){
                        for(String id :notifyVipIds){
                            if(service.id != null && id !=null && service.id.equals(id)){
                                mIsVipStateChange = true;
                                break;
                            }
                        }
                    }
                }
            }
            if(isVisible() && mIsVipStateChange){
                refreshCloudServiceRoot();
                mIsVipStateChange = false;
            }

        }
    }
}
