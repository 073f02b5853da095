/*
 * Shows the result of one cloud query: per-analysis tables in a pager, a picture area, follow-up
 * query buttons, and the parcel drawn on two map layers. setData loads the service, its analysis
 * types and images from CloudDbManager, then draws the parcel and selects the first type. The root
 * overload also keeps the sibling services of the same request for the buttons. Server work runs
 * on worker threads and returns through runOnUiThread or mHandler, sharing strErr and m_bResult.
 * showLayout rebuilds everything and must come before setData; hiddenLayout and
 * showLayoutFromStack only detach and restore layers, map position and pending refreshes.
 */
package com.garralin.cloudquery_gansu.cloud;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.garralin.cloudquery_gansu.BaseLayoutMgr;
import com.garralin.cloudquery_gansu.UiManager;
import com.garralin.cloudquery_gansu.app.SortType;
import com.garralin.cloudquery_gansu.cloud.adapter.CloudServiceDetailAnalyseAdapter;
import com.garralin.cloudquery_gansu.cloud.adapter.CloudTypeOpenAdapter;
import com.garralin.cloudquery_gansu.cloud.adapter.ComonCloudDetailTableAdapter;
import com.garralin.cloudquery_gansu.cloud.bean.AnalyzeTypeTemporal;
import com.garralin.cloudquery_gansu.cloud.bean.CloudAnalyseEntity;
import com.garralin.cloudquery_gansu.cloud.bean.CloudMod;
import com.garralin.cloudquery_gansu.cloud.bean.CloudService;
import com.garralin.cloudquery_gansu.cloud.bean.CloudServiceRoot;
import com.garralin.cloudquery_gansu.cloud.db.CloudDbManager;
import com.garralin.cloudquery_gansu.dialog.CountdownDialog;
import com.garralin.cloudquery_gansu.map.DetailCallback;
import com.garralin.cloudquery_gansu.util.ToastUtil;
import com.garralin.cloudquery_gansu.view.HorizontalListView;
import com.garralin.cloudquery_gansu.view.SegmentControl;
import com.garralin.cloudquery_gansu.workmate.bean.ArchiveTemplateBean;
import com.garralin.mobile.core.MapPos;
import com.garralin.mobile.datasources.LocalVectorDataSource;
import com.garralin.mobile.layers.VectorLayer;
import com.garralin.mobile.projections.Projection;
import com.github.chrisbanes.photoview.PhotoView;

import io.reactivex.d.f;
import io.reactivex.i;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import android.text.TextUtils;
import com.garralin.cloudquery_gansu.R;
import com.garralin.cloudquery_gansu.app.Common;
import com.garralin.cloudquery_gansu.app.PubDef;
import com.garralin.cloudquery_gansu.app.SurveyApp;
import com.garralin.cloudquery_gansu.app.UserDbManager;
import com.garralin.cloudquery_gansu.cloud.bean.CloudTag;
import com.garralin.cloudquery_gansu.cloud.bean.Constant;
import com.garralin.cloudquery_gansu.cloud.util.CloudUtil;
import com.garralin.cloudquery_gansu.util.CollectionUtil;
import com.garralin.cloudquery_gansu.util.ConnectUtil;
import com.garralin.cloudquery_gansu.util.FileUtil;
import com.garralin.cloudquery_gansu.util.GCJ02Util;
import com.garralin.cloudquery_gansu.util.GeometryUtil;
import com.garralin.cloudquery_gansu.util.PhoneUtil;
import com.garralin.cloudquery_gansu.util.StringUtil;
import com.garralin.cloudquery_gansu.util.ThreadUtil;
import com.garralin.cloudquery_gansu.workmate.db.ChatDbManager;
import com.garralin.mobile.core.Variant;
import com.garralin.mobile.styles.MarkerStyleBuilder;
import com.garralin.mobile.vectorelements.Marker;
import garralin.tdtlibrary.util.GeoPoint;
import java.io.File;
import java.io.IOException;
import java.util.Date;
import java.util.UUID;
import android.graphics.Bitmap;
import android.widget.Toast;
import com.garralin.cloudquery_gansu.MainActivity;
import com.garralin.cloudquery_gansu.app.Spatialcalculate;
import com.garralin.cloudquery_gansu.gallery.record.GalleryRecordHelper;
import com.garralin.cloudquery_gansu.util.BitmapUtils;
import com.garralin.cloudquery_gansu.util.MapUtil;
import com.garralin.cloudquery_gansu.util.RxJavaUtil;
import com.garralin.cloudquery_gansu.view.ArchiveFileListDialog;
import com.garralin.mobile.vectorelements.Polygon;
import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.GeometryFactory;
import com.vividsolutions.jts.geom.LinearRing;
import com.vividsolutions.jts.io.WKBReader;
import com.vividsolutions.jts.io.WKTReader;
import io.reactivex.k;
import java.io.FileOutputStream;
import android.content.IntentFilter;
import com.garralin.cloudquery_gansu.cloud.bean.ImageEntity;
import java.util.HashMap;
import java.util.Map;
import android.app.Activity;
import android.widget.AdapterView;
import com.garralin.cloudquery_gansu.cloud.bean.CloudQueryItem;
import com.garralin.cloudquery_gansu.gallery.db.GalleryDbManager;
import com.garralin.cloudquery_gansu.gallery.bean.Gallery;
import com.garralin.cloudquery_gansu.util.SobotUtil;
import android.net.Uri;
import com.garralin.cloudquery_gansu.log.ErrorLogger;
import com.garralin.mobile.datasources.LocalSpatialIndexType;
import android.os.Looper;
import com.garralin.cloudquery_gansu.map.LocationHelper;
import com.garralin.cloudquery_gansu.util.JtsUtil;
import com.vividsolutions.jts.geom.Point;
import com.vividsolutions.jts.io.ParseException;
import com.vividsolutions.jts.io.WKTWriter;
import io.reactivex.j;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;
import com.garralin.cloudquery_gansu.util.ImageUtil;
import android.content.ComponentName;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import com.garralin.cloudquery_gansu.BaseUiMgr;
import com.garralin.cloudquery_gansu.util.DensityUtil;
import android.app.Service;
import android.graphics.Color;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.GridView;
import com.bumptech.glide.Glide;
import com.garralin.cloudquery_gansu.util.PopupWindowUtil;
import com.garralin.cloudquery_gansu.view.GuideDialog;
import com.garralin.mobile.renderers.RendererCaptureListener;
import java.util.Timer;
import java.util.TimerTask;
import com.garralin.cloudquery_gansu.dailytask.DailyTaskPrjTbDetailMgr;
import com.garralin.cloudquery_gansu.gallery.camera.SelfCameraActivity;
import com.garralin.cloudquery_gansu.gallery.quicksnap.SnapDetailMgr;
import com.garralin.cloudquery_gansu.util.ViewUtil;
import com.garralin.cloudquery_gansu.workmate.ShareActivity;
import com.garralin.mobile.core.MapBounds;
import com.garralin.mobile.core.ScreenBounds;
import com.garralin.mobile.core.ScreenPos;
import io.reactivex.disposables.CompositeDisposable;
import org.aspectj.lang.JoinPoint;
import com.garralin.cloudquery_gansu.permission.annotation.Permission;
import com.garralin.cloudquery_gansu.permission.annotation.PermissionCancel;
import com.garralin.cloudquery_gansu.permission.annotation.PermissionDenied;
import java.util.Collections;
import java.util.Comparator;

/**
 * 智能云
 */
public class CloudServiceDetailMgr extends BaseLayoutMgr {
    /**
     * Sort order put back on an analysis type's area column whenever the user moves to another
     * type, so each newly shown table starts descending. The pager swipe, the list tap, the grid
     * popup and both receivers all reset to this value.
     */
    private static final SortType DEFAULT_SORT_TYPE = SortType.Desc;

    /**
     * Registered for the "vip.cloud.add" action, which this class also sends itself after saving a
     * new advanced query in mHandler.
     */
    private class NewVipCloudQueryReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The flag is always raised first. When the screen is showing, the refresh runs at
            // once and the flag is cleared; otherwise the flag survives until showLayoutFromStack
            // handles it.
            mHasNewVipQuery = true;
            if (isVisible()) {
                refreshHighQuery();
                mHasNewVipQuery = false;
            }
        }
    }

    /**
     * Template list adapter, built in showSharePopupWindow when the server returns more than one
     * archive template. It is a field because each row's click listener calls notifyDataSetChanged
     * on it.
     */
    private com.wenld.multitypeadapter.a_2 adapter;
    private View backView;
    private View bottom_oper_view;
    private Button btn_share_oper;
    private ImageView btn_tochart;
    private RelativeLayout captureView;
    private ViewGroup cloudServiceDetailLayout;
    private CloudTypeOpenAdapter cloudTypeOpenAdapter;
    private ImageView cloud_detail_empty_iv;
    private TextView cloud_detail_empty_text;
    private TextView cloud_detail_long_text;
    private View cloud_detail_total_below_line;
    /**
     * Holds the subscription made by newQuickSnap. It is created in showLayout when missing or
     * already disposed, and disposed in destroyLayout.
     */
    private io.reactivex.b.a_2 compositeDisposable;
    private ViewPager detailViewPager;
    private EditText et_edit;
    private HorizontalListView hlv_analyze_type;
    private ImageView iv_base_query;
    private ImageView iv_cloud_analyse;
    private ImageView iv_cloud_type_open;
    private ImageView iv_edit;
    private ImageView iv_focus;
    private ImageView iv_gallery;
    private ImageView iv_high_query;
    private ImageView iv_locate;
    private ImageView iv_nav;
    private ImageView iv_sobot;
    private ImageView iv_special_query;
    private ImageView iv_table_top_right;
    private ImageView iv_temporal_query;
    private LinearLayout ll_adv_query_btn;
    private LinearLayout ll_base_query_btn;
    private View ll_base_querystate;
    private LinearLayout ll_cloud_detail_table_total;
    private LinearLayout ll_special_query_btn;
    private View ll_special_querystate;
    private LinearLayout ll_temporal_query_btn;
    private View ll_temporal_querystate;
    private LinearLayout ll_vip_queryother;
    private LinearLayout ll_vip_querystate;
    private LinearLayout ll_vip_twobtn;
    private ListView lv_table_detail;
    /**
     * The service whose results are on screen. Only setData assigns it. Most handlers read its id,
     * requestId, tag, bh, shape and centre directly, so they depend on setData having run.
     */
    private CloudService mBasicCloudService;
    private CloudMod mCloudMod;
    /**
     * All services sharing the shown one's request. The caller passes it in, and
     * refreshCloudServiceRoot re-reads it from the database. The bottom buttons, the title switch
     * and the analysis requests search it by tag, and new services copy base data from its first
     * entry.
     */
    private CloudServiceRoot mCloudServiceRoot;
    private View map_cloud_detail_pic_content;
    private SegmentControl map_cloud_detail_segcontrol;
    private DetailCallback myLocationOverlay;
    private View photo_frame;
    private PhotoView photoview_image;
    private PhotoView photoview_layer;
    private View popView;
    private PopupWindow popupShareWindow;
    private PopupWindow popupWindow;
    private PopupWindow popupWindowChoose;
    private PopupWindow popupWindowRename;
    private View renameView;
    /**
     * Index into analyzeTypeList of the selected analysis type. The pager page, the list
     * highlight, the chart button, the source label and the picture all follow it.
     * refreshCloudDetail writes it and re-marks isSel on every entry.
     */
    private int selAnalyzeTypeIndex;
    private View shareView;
    private ComonCloudDetailTableAdapter tableAdapter;
    private ViewGroup tableView;
    private View table_top_divider_first;
    private View table_top_divider_second;
    private View table_top_right;
    private ImageView task_2_task;
    private ViewGroup titleView;
    private View title_cloud_detail_switch;
    private TextView title_cloud_detail_switch_tv;
    private TextView tvTotalAreas;
    private TextView tv_base_query_two;
    private TextView tv_cancel;
    private TextView tv_cloud_num;
    private TextView tv_cloud_type;
    private TextView tv_cloud_type_choose;
    private TextView tv_confirm;
    private TextView tv_high_query_two;
    private TextView tv_source;
    private TextView tv_special_query_two;
    private TextView tv_table_mj_cal;
    private TextView tv_table_mj_draw;
    private TextView tv_table_result;
    private TextView tv_table_top_left;
    private TextView tv_table_top_mid;
    private TextView tv_table_top_right;
    private TextView tv_temporal_query_two;
    private View view_analyze_type;
    private LinearLayout view_empty;
    private LinearLayout view_long;

    /**
     * Shared error out-parameter for every database and server call in this class, on worker
     * threads and the UI thread alike. Only showLink and saveScreenBitmap clear it, so a toast
     * elsewhere shows whatever the buffer holds at that moment.
     */
    private StringBuffer strErr = new StringBuffer();//发送出错返回错误信息
    private StringBuffer strHtml = new StringBuffer();//发送成功返填充信息
    /**
     * Share identifiers passed to setData when the result was opened from a chat share.
     * acceptCloud uses mChatMsgId to read the chat type, and afterAcceptShare and afterCancelShare
     * report back to the chat under that message id.
     */
    private String mChatMsgId;
    private String mShareId;

    private String mGalleryName;

    /**
     * Map focus and zoom saved by hiddenLayout and restored by showLayoutFromStack, so returning
     * from another screen puts the map back where it was.
     */
    private MapPos mCenterPos;
    private float mZoomLevel;
    private ProgressDialog mProgressDialog;

    private final float mPointSize = 18.0f;
    /**
     * mCanAccept is true for a share the user has not yet accepted: the share button then accepts,
     * cloud analysis is refused, and the advanced query button and the edit icon are hidden.
     * mCanCancel is the sharer's side, where the same button cancels the share instead.
     */
    private boolean mCanAccept = false;
    private boolean mCanCancel = false;

    /**
     * Segment index chosen every time a type is shown or the screen is rebuilt; 0 makes showPic
     * look for the layer picture, imageType 0.
     */
    private static final int INIT_ANALYZETYPE_SELINDEX = 0;
    /**
     * -2 is the segment index that every handler routes to showHDImage instead of showPic.
     */
    private static final int ANALYZE_MODEL_IMG_INDEX = -2;
    //分析模板索引
    public static final int ANALYZE_MODEL_JT_INDEX = 0;
    /**
     * Index 1 makes showPic look for imageType 1. Index 2 is the live map: the segment handler
     * hides the picture area for it, and showLink and createScreenCapture capture the rendered map
     * rather than the layout.
     */
    public static final int ANALYZE_MODEL_THEMATIC_MAP_INDEX = 1;
    public static final int ANALYZE_MODEL_ONLINE_MAP_INDEX = 2;

    /**
     * selAnalyzeModelIndex is the segment on screen, and preAnalyzeModelIndex the one before the
     * last segment click. Switching type or destroying the layout resets them to the initial index
     * and -1.
     */
    private int initAnalyzeModelIndex = INIT_ANALYZETYPE_SELINDEX;//初始值为分析模板第一条数据的选择索引
    private int selAnalyzeModelIndex = initAnalyzeModelIndex;
    private int preAnalyzeModelIndex = -1;


    /**
     * State used by refreshPic. picBytes holds up to two encoded pictures, layer first and image
     * second. The has-flags stay true once set, and selPicIndex records 0, 1 or -1 for which view
     * is visible.
     */
    private int selPicIndex = 0;
    private boolean hasLayerPic = false;
    private boolean hasImagePic = false;
    private List<byte[]> picBytes = new ArrayList<>();

    /**
     * analyzeTypeList is one list shared by the horizontal type list adapter, the pager's table
     * adapter and the grid popup adapter. setData refills it in place, so every adapter must be
     * notified after a change.
     */
    private CloudServiceDetailAnalyseAdapter analyseAdapter;
    private List<CloudAnalyseEntity> analyzeTypeList = new ArrayList<>();

    /**
     * Last photo frame height seen by the layout listener. destroyLayout resets it to 0, so the
     * frame is redrawn after a rebuild.
     */
    private int mPrePhotoFrameHeight = 0;
    /**
     * Built in initLayer on the main map's projection: m_vdsPolygon holds the parcel outline and
     * m_vdsPoint the centre marker, each cleared before redrawing. destroyLayout sets them to
     * null, so overlays can only be drawn between initUI and destroyLayout.
     */
    private Projection mProj = null;
    private LocalVectorDataSource m_vdsPolygon = null;
    private LocalVectorDataSource m_vdsPoint = null;
    public VectorLayer m_layerPolygon = null;
    public VectorLayer m_layerPoint = null;
    /**
     * initUI forces this to true, which shows the advanced query button and makes initBroadcast
     * register the two query receivers.
     */
    private boolean mIsNeedVipQuery = true;
    /**
     * Flags raised by receivers while the screen is hidden and handled by showLayoutFromStack.
     * mIsAnalyzeTypeChange is for a type chosen elsewhere; mHasNewVipQuery and mIsVipStateChange
     * are for new or finished queries.
     */
    private boolean mIsAnalyzeTypeChange = false;
    private boolean mHasNewVipQuery = false;
    private boolean mIsVipStateChange = false;

    /**
     * vipQuery fills these on a worker thread, one list per analysis kind. On success the
     * SERVER_GET_TEMPORAL branch passes the imagery and land lists to the cloud service screen.
     */
    private List<AnalyzeTypeTemporal> remoteTemporals = new ArrayList<>();
    private List<AnalyzeTypeTemporal> landTemporals = new ArrayList<>();
    private List<AnalyzeTypeTemporal> farmTemporals = new ArrayList<>();
    private List<AnalyzeTypeTemporal> planTemporals = new ArrayList<>();
    /**
     * When true, newAddAdvCloudInfo adds the farmland protection item and its extra query time to
     * the request.
     */
    private boolean mNeedAdvJbntbh = true;
    /**
     * Estimated query time that newAddAdvCloudInfo adds up from CloudUtil.getQueryTime. It is
     * reset to 0 at the start of each request and in destroyLayout.
     */
    private int mNeedQueryTime = 0;
    /**
     * Result of the last server call made on a worker thread, read afterwards by mHandler or by a
     * runnable posted to the UI. vipQuery, newAddAdvCloudInfo and reQuery all write it.
     */
    private boolean m_bResult = false;
    /**
     * True when the shown tag contains "省级基础" or "省级高级". It selects the provincial tags for the
     * bottom buttons, the title switch and the source label text.
     */
    private boolean mIsShowSj = false;
    /**
     * Collects per-service failures in acceptCloud. An empty buffer after the loop means every
     * service was stored, and it is the only case in which the share is reported as accepted.
     */
    private StringBuffer cloudErr = new StringBuffer();


    /**
     * Message codes handled by mHandler. getLink sends 2 and 1 as literals, vipQuery sends 3 and
     * newAddAdvCloudInfo sends 4, so changing these values means changing those senders too.
     */
    private static final int Create_Success = 1;
    private static final int Create_Fail = 2;
    private static final int SERVER_GET_TEMPORAL = 3;
    private static final int REQUEST_ADV_CLOUD_NEW = 4;

    private static final int TAKE_MEDIO = 10003;


    /**
     * Created in initBroadcast and set back to null by unregistBroadcast, which skips the ones
     * already null.
     */
    private NewVipCloudQueryReceiver mNewVipCloudQueryBroadcastReceiver;
    private NewCloudResultReceiver mNewCloudResultBroadcast;
    private AnalyzeTypeChangeReceiver mAnalyzeTypeChangeBroadcastReceiver;


    /**
     * Builds no views; addLayout inflates the layout through initUI on the first showLayout.
     */
    public CloudServiceDetailMgr(Context context, ViewGroup parentLayout,
                                 UiManager mgr) {
        super(context, parentLayout, mgr);
    }

    /**
     * Redraws the album-style frame only when the photo frame's height really changes, because
     * setPhotoFrame builds a new bitmap of that height. Passes with the same height, or while
     * hidden, return early. It is added in initUI and showLayoutFromStack and removed in
     * hiddenLayout and destroyLayout.
     */
    private ViewTreeObserver.OnGlobalLayoutListener mOnGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            int heightPhotoFrame = photo_frame.getHeight();
            Log.i("haha", "onGlobalLayout: " + heightPhotoFrame + ", " + mPrePhotoFrameHeight);

            if (!isVisible()) {
                return;
            }

            if (heightPhotoFrame == mPrePhotoFrameHeight) {
                return;
            }

            Log.i("haha", "height changed ");
            mPrePhotoFrameHeight = heightPhotoFrame;
            setPhotoFrame();
        }
    };


    /**
     * Set by showLink just before the timeout runnable first runs; timeout_Runnable measures
     * elapsed time against it.
     */
    private long startTime = 0;

    /**
     * 执行时间超过10秒的
     */
    Runnable timeout_Runnable = new Runnable() {
        @Override
        public void run() {
            // Re-posts itself through mHandler every 1000 ms until more than 10,000 ms have passed
            // since startTime, then reports a timeout as Create_Fail. For example, with startTime
            // t, a check at t+10 s still re-posts and the next one fails. Both result branches
            // remove it from mHandler, which stops the loop when the upload answers first.
            long now = System.currentTimeMillis();
            if (now - startTime > 10000) {
                strErr.append("连接超时，请重新生成！");
                mHandler.sendEmptyMessage(Create_Fail);
            } else {
                mHandler.postDelayed(this, 1000);
            }
        }
    };

    /**
     * Created with the no-argument constructor, so it runs on the looper of the thread that builds
     * this manager. Each branch dismisses mProgressDialog, so the dialog must exist before a
     * worker posts here.
     */
    Handler mHandler = new Handler() {

        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // Upload succeeded: stop the timeout loop, restore the segment control that showLink
            // hid, and pass the fixed invitation text plus strHtml from the upload to the system
            // share chooser.
            if (msg.what == Create_Success)//分享请求成功
            {
                map_cloud_detail_segcontrol.setVisibility(View.VISIBLE);
                mHandler.removeCallbacks(timeout_Runnable);
                mProgressDialog.dismiss();
                //获取分享信息

                String sharestr = "我发起了一次智能云查询，图表清晰，还有截图！复制整段信息，打开【智能管理】看结果。还没安装智能管理？点此查看截图或下载App，"
                        + strHtml.toString();
                shareLink(sharestr);


            } else if (msg.what == Create_Fail)//分享请求返回失败
            {
                // Upload failed or timed out: the same clean-up as on success, then a toast with
                // the collected strErr.
                map_cloud_detail_segcontrol.setVisibility(View.VISIBLE);
                mHandler.removeCallbacks(timeout_Runnable);
                mProgressDialog.dismiss();
                ToastUtil.showMsg(mContext, "链接生成失败！--" + strErr.toString());
            } else if (msg.what == SERVER_GET_TEMPORAL)//获取时相请求返回
            {
                // Answer to vipQuery. On failure only a toast is shown; on success this screen
                // hides and the cloud service screen opens with the basic service, the mode and
                // the imagery and land temporal lists.
                mProgressDialog.dismiss();
                if (!m_bResult) {
                    ToastUtil.showMsg(mContext, "数据初始化失败：" + strErr);
                    return;
                } else {
                    hiddenLayout();
                    mUiMgr.getCloudServiceMgr().showLayout();
                    mUiMgr.getCloudServiceMgr().setData(mBasicCloudService, mCloudMod, remoteTemporals, landTemporals);
                }
            } else if (msg.what == REQUEST_ADV_CLOUD_NEW)//新增智能云服务请求返回
            {
                // Answer to newAddAdvCloudInfo, with the new service in msg.obj. On success a
                // non-cancellable countdown dialog is shown and dismissed by the chained callback,
                // and the service is stored with state 0, meaning in progress.
                mProgressDialog.dismiss();
                if (m_bResult) {
                    final CountdownDialog countdownDialog = new CountdownDialog(mContext, String.valueOf(15));
                    countdownDialog.setCancelable(false);
                    countdownDialog.setCanceledOnTouchOutside(false);
                    countdownDialog.show();

                    i.b(3500, TimeUnit.MILLISECONDS)
                            .a(io.reactivex.a.b.a_2.a())
                            .b(new f<Long>() {
                                @Override
                                public void accept(Long aLong) throws Exception {
                                    countdownDialog.dismiss();
                                }
                            });
                    // 在数据库中添加该项纪录
                    CloudService newCloudService = (CloudService) msg.obj;

                    newCloudService.state = 0;
                    // 将该纪录核查结果保存到本地数据库
                    CloudDbManager dbMgr = CloudDbManager.getInstance(mContext);
                    // A failed database write only shows a toast; the broadcast below is still
                    // sent.
                    boolean bResult = dbMgr.addNewCloudToDb(newCloudService, strErr);
                    if (!bResult) {
                        // 保存结果时出错
                        ToastUtil.showMsg(mContext, "将新增云查询写入数据库失败！---" + String.valueOf(strErr));
                    }

                    // NewVipCloudQueryReceiver in this same class receives this action too.
                    mContext.sendBroadcast(new Intent("vip.cloud.add"));//VIP云查询新增
                } else {
                    mProgressDialog.dismiss();
                    ToastUtil.showMsg(mContext, "发送请求失败：" + String.valueOf(strErr) , 4000);
                    return;
                }
            }
        }
    };

    /**
     * Archive templates fetched in showSharePopupWindow. getArchiveTemplate fills this list, and
     * the same list object is reused each time the share popup opens.
     */
    private List<ArchiveTemplateBean> beanList = new ArrayList<>();

    /**
     * Accepts an incoming share. After the id, login and network checks, a worker thread fetches
     * the shared services, stores each as type 2 with state 0, then downloads its PDF or result
     * database and marks it finished or failed. afterAcceptShare marks the chat message accepted
     * only when no service failed; fromTxt is that message id.
     */
    private void acceptCloud(final String id, final String fromTxt) {
        //shareId为空直接返回，不执行下面的语句
        if (TextUtils.isEmpty(id)) {
            ToastUtil.showMsg(mContext, "云查询分享id为空");
            return;
        }

        //离线登录状态不能使用该功能
        if (!mApp.isOnlineLogin()) {
            ToastUtil.showMsg(mContext, "离线登录状态，不支持使用该功能!");
            return;
        }

        //网络判断
        if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
            return;
        }

        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(mContext);
            Common.SetProgressDialog(mProgressDialog, 0);
        }
        mProgressDialog.setMessage("数据获取中...");
        mProgressDialog.show();

        final List<CloudService> cloudServices = new ArrayList<>();
        //在子线程中下载（从服务器获取分享+下载云查询结果+入库）
        ThreadUtil.runOnSubThreadC(new Runnable() {
            @Override
            public void run() {

                boolean isGroupShare = false;

                //获取当前消息类型
                int type = ChatDbManager.getInstance(mContext).getChatTypeByMsgId(mChatMsgId, new StringBuffer());
                // Chat type 2 counts as a group message, and that case uses the group variant of
                // the accept call.
                if (type == 2) {
                    isGroupShare = true;
                }

                //根据不同的消息类型进行不同的分享获取
                boolean bRet = false;
                if (isGroupShare) {
                    bRet = mApp.getSurveyLogic().acceptShareCloudInWorkGroup(id, cloudServices, strErr);
                } else {
                    bRet = mApp.getSurveyLogic().acceptShareCloud(id, cloudServices, strErr);
                }

                //如果返回空或者任务id、申请id为空直接提示并退出
                boolean isWrong = false;
                // Every returned service needs both id and requestId, because they name the local
                // files and rows written below. A single blank one fails the whole share.
                for (CloudService s : cloudServices) {
                    if (TextUtils.isEmpty(s.id) || TextUtils.isEmpty(s.requestId)) {
                        isWrong = true;
                    }
                }
                if (!bRet || cloudServices.size() == 0 || isWrong) {
                    ThreadUtil.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mProgressDialog.dismiss();
                            ToastUtil.showMsg(mContext, "接收分享失败：" + strErr.toString());
                            //canceled
                            if (strErr.toString().contains("分享已被取消")) {
                                afterCancelShare(fromTxt);
                            }
                        }
                    });
                    return;
                }

                // Cleared before the loop because its length afterwards decides whether the accept
                // counts as complete.
                cloudErr.setLength(0);

                // Each failure appends to cloudErr and continues with the next service, so one bad
                // service does not stop the others from being stored.
                for (CloudService s : cloudServices) {
                    s.type = 2;
                    s.state = 0;
                    s.isPreview = false;
                    //结果入库
                    if (!CloudDbManager.getInstance(mContext).addNewCloudToDb(s, strErr)) {
                        cloudErr.append("数据加载失败：").append(strErr);
                        continue;
                    }
                    //对比入库
                    if (s.typeMark == 1) {
                        // typeMark 1 is an analysis whose result is a PDF, stored under
                        // USER_PATH/cloud/pdf/<requestId>/<id>/. Other services are query results
                        // delivered as a database file and imported.
                        String localPdfPath = SurveyApp.USER_PATH + File.separator + "cloud" + File.separator + "pdf" + File.separator + s.requestId + File.separator + s.id + File.separator;
                        String localPdfName = s.bh;
                        // A numeric bh below the last analysis number plus 2 gets a "NO." prefix.
                        // For example, with last number 5, bh "6" gives "NO.6" and bh "7" stays
                        // "7"; the tag and "p.pdf" are appended to either form.
                        if (StringUtil.isNumeric(s.bh) && Integer.valueOf(s.bh) < (CloudDbManager.getInstance(mContext.getApplicationContext()).getLastAnalyseBh(strErr) + 2)) {
                            localPdfName = "NO." + s.bh;
                        }
                        localPdfName = localPdfName + s.tag + "p.pdf";
                        if (!mApp.getSurveyLogic().downloadCloudAnalysePdf(localPdfPath, localPdfName, 1, s.requestId, s.tag, strErr)) {
                            cloudErr.append("数据下载失败：").append(strErr);
                            continue;
                        }
                        s.pdfPath = localPdfPath + localPdfName;
                        if (!FileUtil.isFileExist(s.pdfPath)) {
                            cloudErr.append("数据下载失败：").append(strErr);
                            continue;
                        }
                        // A missing or unreadable PDF only records an error and leaves the row in
                        // state 0.
                        long l;
                        try {
                            l = FileUtil.getFileSize(s.pdfPath);
                        } catch (IOException e) {
                            cloudErr.append("数据读取失败：").append(strErr);
                            continue;
                        }
                        // An empty PDF is stored as state 3, so the list shows it as failed rather
                        // than still running.
                        if (l == 0) {
                            s.state = 3;
                            Log.e("haha", " 获取到的pdf文件大小为0");
                            //入库
                            boolean isState = CloudDbManager.getInstance(mContext).updateCloudAnalyzeState(s, strErr);
                            if (!isState) Log.e("haha", "run: " + strErr);
                            cloudErr.append("云分析失败：").append(strErr);
                            continue;
                        }
                        if (TextUtils.isEmpty(StringUtil.getString(s.pdfPath, "null", ""))) {
                            //设为失败
                            s.state = 3;
                            //入库
                            boolean isState = CloudDbManager.getInstance(mContext).updateCloudAnalyzeState(s, strErr);
                            if (!isState) Log.e("haha", "run: " + strErr);
                            cloudErr.append("云分析失败：").append(strErr);
                            continue;
                        } else {
                            //设为成功并入库
                            s.state = 1;
                            // Success stores state 1 together with pdfPath through
                            // updateCloudAnalyze; the failure paths write only the state.
                            boolean isState = CloudDbManager.getInstance(mContext).updateCloudAnalyze(s, strErr);
                            if (!isState) Log.e("haha", "run: " + strErr);
                        }
                    } else {
                        // Query results are downloaded to CLOUD_TEMP_PATH/<id>.db and then
                        // imported; a missing or empty file stops this service.
                        boolean bImport = mApp.getSurveyLogic().downloadCloudResult(s.id, s.url, strErr);
                        if (!bImport) {
                            cloudErr.append("数据加载失败：").append(strErr);
                            continue;
                        }
                        //对比入库
                        String cloudTempPath = SurveyApp.CLOUD_TEMP_PATH + File.separator + s.id + ".db";
                        if (!FileUtil.isFileExist(cloudTempPath)) {
                            cloudErr.append("数据下载失败：").append(strErr);
                            continue;
                        }
                        long fileSize = 0;
                        try {
                            fileSize = FileUtil.getFileSize(cloudTempPath);
                        } catch (IOException e) {
                            cloudErr.append("数据读取失败：");
                            continue;
                        }
                        if (fileSize == 0) {
                            //设为失败并入库
                            s.state = 3;
                            boolean b = CloudDbManager.getInstance(mContext).updateCloudAnalyzeState(s, strErr);
                            if (!b) Log.e("haha", "run: " + strErr);
                            cloudErr.append("云查询分析失败：");
                            continue;
                        }

                        // Import failure is reported, but the row added at the top of the loop
                        // stays in the database.
                        if (!CloudDbManager.getInstance(mContext).importCloudFromDownload(mApp.getCloudNodeList(), cloudTempPath, strErr)) {
                            cloudErr.append("数据获取失败：").append(strErr);
                        }
                    }
                }

                // Always dismisses the dialog and shows any collected failures. The second posted
                // runnable runs only when nothing failed, and it reports the share as accepted
                // under the first service's requestId.
                ThreadUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mProgressDialog != null && mProgressDialog.isShowing()) {
                            mProgressDialog.dismiss();
                        }
                        //失败提示
                        if (cloudErr.length() > 0) {
                            ToastUtil.showMsgInCenterLong(mContext, cloudErr.toString());
                        }
                    }
                });
                if (cloudErr.length() <= 0) {
                    ThreadUtil.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                                mProgressDialog.dismiss();
                            }

                            afterAcceptShare(fromTxt, cloudServices.get(0).requestId);
                        }
                    });
                }
            }
        });
    }

    /**
     * Turns chosen analysis tags into services to request. For each tag it reuses the service of
     * newCloudServiceRoot whose tag contains it, re-reading it and refreshing its tag and exchange
     * types. Otherwise it builds a typeMark 1 service from the analysis node list, copying
     * geometry, number, centre and share fields from mCloudServiceRoot's first entry. A failed
     * lookup stops the loop but keeps the services built so far.
     */
    private void addCloudAnalyses(CloudServiceRoot newCloudServiceRoot, List<String> tags) {
        //空判断
        if (newCloudServiceRoot == null || CollectionUtil.isEmpty(tags) || CollectionUtil.isEmpty(mCloudServiceRoot.getCloudServices())) {
            ToastUtil.showMsg(mContext, "无法请求！");
            return;
        }

        List<CloudService> cloudServices = new ArrayList<>();

        for (String tag : tags) {

            CloudService newCloudService = null;

            for (CloudService s : newCloudServiceRoot.getCloudServices()) {
                // Matching uses contains, so any existing service whose tag includes the chosen
                // tag as a substring is reused.
                if (s.tag.contains(tag)) {
                    newCloudService = s;
                    break;
                }
            }

            if (newCloudService == null) {
                //根据basicId查到basic
                CloudService basicCloudService = new CloudService();
                basicCloudService.id = mCloudServiceRoot.getCloudServices().get(0).id;
                if (!CloudDbManager.getInstance(mContext).getCloudQuerysFromDbById(basicCloudService, strErr)) {
                    break;
                }
                //根据tag新建一个结果类
                CloudTag cloudTag = CloudUtil.getCloudTagFromNodes(tag, mApp.getAnalyseNodeList());
                newCloudService = CloudUtil.getCloudServiceFromTag(cloudTag);
                if (newCloudService == null) {
                    break;
                }

                //把basic里定下来的东西赋给new
                newCloudService.id = UUID.randomUUID().toString();
                newCloudService.requestId = basicCloudService.requestId;
                newCloudService.bh = basicCloudService.bh;
                // On a tablet the picture size is fixed at 530 by 426; on phones the size set by
                // getCloudServiceFromTag is kept.
                if (PhoneUtil.isPad(mContext)) {
                    newCloudService.picWidth = 530;
                    newCloudService.picHeight = 426;
                }
                newCloudService.type = basicCloudService.type;

                newCloudService.isCoorTrans = basicCloudService.isCoorTrans;
                newCloudService.shape = basicCloudService.shape;
                // The WKT is derived from the copied WKB because the sending step drops any
                // service without a WKT.
                newCloudService.wkt = GeometryUtil.getWktFromWkb(newCloudService.shape);
                newCloudService.mj = basicCloudService.mj;
                newCloudService.radius = basicCloudService.radius;
                newCloudService.centerLat = basicCloudService.centerLat;
                newCloudService.centerLon = basicCloudService.centerLon;
                newCloudService.requestTime = Constant.SDF_REQUESTTIME_DB.format(new Date());
                newCloudService.mod = basicCloudService.mod;
                newCloudService.fromId = basicCloudService.fromId;
                newCloudService.shareId = basicCloudService.shareId;
                newCloudService.isFavorite = basicCloudService.isFavorite;
                newCloudService.typeMark = 1;
            } else {
                //根据新的newCloudService的id查询数据库中旧的
                if (!CloudDbManager.getInstance(mContext).getCloudQuerysFromDbById(newCloudService, strErr)) {
                    break;
                }
                CloudTag cloudTagFromNodes = CloudUtil.getCloudTagFromNodes(tag, mApp.getAnalyseNodeList());
                newCloudService.tag = cloudTagFromNodes.getTag();
                newCloudService.analyzeType_exchange = CloudUtil.getCloudAnalyzeTypeStrFromTag(cloudTagFromNodes);

            }

            cloudServices.add(newCloudService);

        }

        if (cloudServices.size() > 0) {
            addCloudAnalyses(cloudServices);
        } else {
            ToastUtil.showMsg(mContext, "无法请求：" + strErr);
        }
    }

    /**
     * Sends each service to the server, then saves the sent ones locally. Services whose range
     * cannot be found are dropped first.
     */
    private void addCloudAnalyses(final List<CloudService> cloudServices) {

        //空判断
        if (CollectionUtil.isEmpty(cloudServices)) {
            ToastUtil.showMsg(mContext, "无法请求！");
            return;
        }

        //如果range为空，删除
        for (int i = 0; i < cloudServices.size(); i++) {
            // Walks by index so that a removal can be undone with i--. A service without WKT is
            // first refilled from its database row and dropped only if it still has none. This
            // changes the caller's list.
            if (TextUtils.isEmpty(cloudServices.get(i).wkt)) {
                if (CloudDbManager.getInstance(mContext).getCloudQuerysFromDbById(cloudServices.get(i), strErr)) {
                    cloudServices.get(i).wkt = GeometryUtil.getWktFromWkb(cloudServices.get(i).shape);
                }
                if (TextUtils.isEmpty(cloudServices.get(i).wkt)) {
                    cloudServices.remove(i);
                    i--;
                }
            }
        }
        if (CollectionUtil.isEmpty(cloudServices)) {
            ToastUtil.showMsg(mContext, "未获取到查询范围，无法请求！");
            return;
        }

        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(mContext);
            Common.SetProgressDialog(mProgressDialog, 0);
        }
        mProgressDialog.show();
        ThreadUtil.runOnSubThreadS(new Runnable() {

            @Override
            public void run() {

                // Out-buffers for the county code and location name returned by the server, shared
                // by every pass of the loop.
                StringBuffer countyCode = new StringBuffer();
                StringBuffer locationName = new StringBuffer();

                boolean bRet;
                int sentCount = 0;
                for (CloudService cloudService : cloudServices) {
                    String tag = CloudUtil.changeNotArrayDateToJson(cloudService);
                    bRet = mApp.getSurveyLogic().addNewCloudQuery(cloudService.id, cloudService.nodeId, cloudService.requestId, cloudService.tag, cloudService.typeMark, cloudService.bh, tag, cloudService.centerLon, cloudService.centerLat, CloudMod.valueOf(cloudService.mod), countyCode, locationName, strErr);
                    if (!bRet) {
                        ThreadUtil.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mProgressDialog.dismiss();
                                ToastUtil.showMsg(mContext, "请求失败：" + strErr, 4000L);
                            }
                        });
                        // The first failed request stops the loop; the UI step below saves only the
                        // services sent before it.
                        break;
                    } else {
                        PubDef.CountyInfo countyInfo = new PubDef.CountyInfo();
                        // The region name comes from the local county table, keyed by the returned
                        // code. If that lookup fails, only regionCode and locationName are set.
                        if (UserDbManager.getInstance(mContext).getCountyNameByCode(countyCode.toString(), countyInfo, strErr)) {
                            cloudService.regionName = countyInfo.name;
                        }
                        cloudService.regionCode = countyCode.toString();
                        cloudService.locationName = locationName.toString();
                        sentCount++;
                    }
                }
                // Copied to a final local so the UI runnable can use it. subList(0, writeCount)
                // then covers exactly the services sent before the first failure; for example,
                // with three services and a failure on the second, only the first is saved.
                final int writeCount = sentCount;

                ThreadUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mProgressDialog.dismiss();

                        for (CloudService cloudService : cloudServices.subList(0, writeCount)) {

                            // Each sent service is reset to state 0 with a new request time and
                            // empty result time and chosen types, then inserted or updated
                            // depending on whether its id is already stored. Write failures are
                            // ignored.
                            cloudService.state = 0;
                            cloudService.requestTime = Constant.SDF_REQUESTTIME_DB.format(new Date());
                            cloudService.resultTime = "";
                            cloudService.analyzeType_choose = "";

                            if (!CloudDbManager.getInstance(mContext).isExistCloudId(cloudService.id, strErr)) {
                                if (!CloudDbManager.getInstance(mContext).addNewCloudToDb(cloudService, strErr)) {
                                }
                            } else {
                                if (!CloudDbManager.getInstance(mContext).updateCloud(cloudService, strErr)) {
                                }
                            }
                        }

                        // Reloads the siblings so the bottom buttons and the analysis icon show
                        // the new in-progress rows.
                        refreshCloudServiceRoot();

                    }
                });

            }
        });
    }

    /**
     * Type 1 gets both the centre marker and an outline, with 0xFFFFA500 passed as the third
     * argument. Type 2 gets only the outline, with 0xFFFF0000. Any other type draws nothing.
     */
    private void addCloudOverlay() {
        if (mBasicCloudService.type == 1) {
            addPointOverlay(mBasicCloudService);
            addPolygonOverlay(mBasicCloudService, 0xFF0000, 0xFFFFA500);//橙色
        } else if (mBasicCloudService.type == 2) {
            addPolygonOverlay(mBasicCloudService, 0xFF0000, 0xFFFF0000);//红色
        }
    }

    /**
     * Replaces the centre marker and tags it with the service id under "cloud", the same key the
     * outline polygons use.
     */
    private void addPointOverlay(CloudService cloudService) {
        m_vdsPoint.clear();

        // Degrees become integer microdegrees, so 36.0615 becomes 36061500 and any digits beyond
        // the sixth decimal are cut off. The point is moved to GCJ-02 only when the app uses that
        // datum.
        GeoPoint geoPoint = new GeoPoint((int) (cloudService.centerLat * 1E6), (int) (cloudService.centerLon * 1E6));
        if (mApp.is_gcj02) {
            geoPoint = GCJ02Util.gps84ToGcj02Geo(geoPoint);
        }

        MarkerStyleBuilder markerStyleBuilder = new MarkerStyleBuilder();
        markerStyleBuilder.setBitmap(PubDef.resIdToGwBitmap(mContext, R.drawable.icon_tb_my_point));
        markerStyleBuilder.setScaleWithDPI(true);
        markerStyleBuilder.setSize(18);

        MapPos mapPos = mProj.fromWgs84(PubDef.GeoPointToMapPos84(geoPoint));
        Marker marker = new Marker(mapPos, markerStyleBuilder.buildStyle());
        m_vdsPoint.add(marker);
        //创建属性
        marker.setMetaDataElement("cloud", new Variant(cloudService.id));
    }

    /**
     * Decides what the analysis button does from the analysis rows stored for this request. No
     * rows opens the choice popup; any finished row (state 1) opens the analysis screen; every row
     * failed (state 3) opens the popup again; otherwise analyses are still running. Network,
     * login, permission and the unaccepted share are checked first.
     */
    private void cloudAnalyseBtnClick() {
        if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
            return;
        }

        if (!mApp.isOnlineLogin()) {
            ToastUtil.showMsg(mContext, "离线登录状态，不支持使用该功能!");
            return;
        }

        List<CloudTag> tags = CloudUtil.getCloudTagsFromNodes(mApp.getAnalyseNodeList());
        // Only a null tag list is refused here. An empty list reaches showAnalysePopupWindow,
        // which then reports that there is nothing to analyse.
        if (tags == null) {
            ToastUtil.showMsgInCenterLong(mContext, "没有云分析权限，无法进行云分析");
            return;
        }

        if (mCanAccept) {
            ToastUtil.showMsgInCenterLong(mContext, "接收下载后，才能支持云分析！");
            return;
        }

        CloudServiceRoot cloudAnalyseRoot = new CloudServiceRoot();
        cloudAnalyseRoot.setRequestId(mCloudServiceRoot.getRequestId());

        CloudDbManager.getInstance(mContext).getRootCloudAnalyseFromDbByRequestId(cloudAnalyseRoot, strErr);
        if (cloudAnalyseRoot.getCloudServices().size() == 0) {
            //没有分析记录，弹出选择框
            showAnalysePopupWindow(cloudAnalyseRoot, tags, cloudServiceDetailLayout);
        } else {
            List<CloudTag> finishedTags = new ArrayList<>();
            List<CloudTag> requestTags = new ArrayList<>();
            for (CloudService cloudService : cloudAnalyseRoot.getCloudServices()) {
                if (cloudService.state == 1) {
                    finishedTags.add(cloudService.tag);
                } else if (cloudService.state == 3) {
                    requestTags.add(cloudService.tag);
                }
            }
            if (finishedTags.size() > 0) {
                mUiMgr.getCloudAnalyseMgr().showLayout();
                mUiMgr.getCloudAnalyseMgr().setData(cloudAnalyseRoot, false, false, null, null);
            } else if (requestTags.size() == cloudAnalyseRoot.getCloudServices().size()) {
                showAnalysePopupWindow(cloudAnalyseRoot, tags, cloudServiceDetailLayout);
            } else {
                ToastUtil.showMsgInCenterLong(mContext, "正在分析中，请等待……");
            }
        }
    }

    /**
     * Clears the outline source first, so a failed load leaves nothing drawn. It reads the WKB
     * shape with JTS and converts it to map polygons in the app's datum. All resulting polygons
     * are added and tagged with the service id, and the first becomes cloudService.overlay.
     */
    private void addPolygonOverlay(CloudService cloudService, int color, int width) {
        m_vdsPolygon.clear();
        if (cloudService.shape == null) {
            ToastUtil.showMsg(mContext, "图斑数据为空");
            return;
        }

        //先进行从wkb到geometry的转换
        List<Polygon> plygon = null;
        // Type 2, and type 1 with isCoorTrans 0, both draw the stored shape as it is; the two
        // branches differ only in their conditions.
        if (cloudService.type == 2) {
            WKBReader wkbReader = new WKBReader();
            Geometry geometry;
            try {
                geometry = wkbReader.read(cloudService.shape);
            } catch (Exception ex) {
                ToastUtil.showMsg(mContext, "加载多边形失败！" + ex.toString());
                return;
            }
            if (mApp.is_gcj02) {
                plygon = MapUtil.getGcj02PolygonListFromGeom(mProj, geometry, null, color, width);
            } else {
                plygon = MapUtil.getPolygonListFromGeom(mProj, geometry, null, color, width);
            }
        } else if (cloudService.type == 1 && cloudService.isCoorTrans == 0) {

            WKBReader wkbReader = new WKBReader();
            Geometry geometry;
            try {
                geometry = wkbReader.read(cloudService.shape);
            } catch (Exception ex) {
                ToastUtil.showMsg(mContext, "加载多边形失败！" + ex.toString());
                return;
            }
            if (mApp.is_gcj02) {
                plygon = MapUtil.getGcj02PolygonListFromGeom(mProj, geometry, null, color, width);
            } else {
                plygon = MapUtil.getPolygonListFromGeom(mProj, geometry, null, color, width);
            }
        } else if (cloudService.type == 1 && cloudService.isCoorTrans == 1) {//绘制圆形
            // Type 1 with isCoorTrans 1 gets a circle around its centre. The distance 200.0 is
            // converted to map units by getDistOnMap, and one ring point is placed every π/20
            // radians around the projected centre.
            GeoPoint geoPoint = new GeoPoint((int) (cloudService.centerLat * 1E6), (int) (cloudService.centerLon * 1E6));
            MapPos point = PubDef.GeoPointToMapPos84(geoPoint);
            point = mProj.fromWgs84(point);
            float calcDist = Spatialcalculate.getDistOnMap(mProj, geoPoint,
                    200.0f);
            List<MapPos> ml = new ArrayList<MapPos>();
            for (double i = Math.PI / 20; i <= Math.PI * 2; i += Math.PI / 20) {
                double dx = calcDist * Math.sin(i);
                double dy = calcDist * Math.cos(i);
                // Each point goes to WGS84 and through a GeoPoint before being stored, which
                // rounds it to whole microdegrees.
                ml.add(PubDef.GeoPointToMapPos84(PubDef.MapPos84ToGeoPoint(mProj.toWgs84(new MapPos(point.getX() + dx, point.getY()
                        + dy)))));

            }
            Coordinate[] coordinates = new Coordinate[ml.size() + 1];
            for (int i = 0; i < ml.size(); i++) {
                Coordinate coordinate = new Coordinate(ml.get(i).getX(), ml.get(i).getY());
                coordinates[i] = coordinate;
            }
            // The ring is closed by repeating the first coordinate, as a JTS LinearRing requires.
            coordinates[ml.size()] = coordinates[0];
            GeometryFactory geometryFactory = new GeometryFactory();

            LinearRing shell = geometryFactory.createLinearRing(coordinates);

            // The circle is written to WKT and parsed back, so it follows the same path to map
            // polygons as the stored shapes.
            String wktCircle = geometryFactory.createPolygon(shell, null).toText();
            WKTReader reader = new WKTReader();

            Geometry geometry;
            try {
                geometry = reader.read(wktCircle);
            } catch (Exception ex) {
                ToastUtil.showMsg(mContext, "加载多边形失败！" + ex.toString());
                return;
            }
            if (mApp.is_gcj02) {
                plygon = MapUtil.getGcj02PolygonListFromGeom(mProj, geometry, null, color, width);
            } else {
                plygon = MapUtil.getPolygonListFromGeom(mProj, geometry, null, color, width);
            }

        }
        if (plygon != null) {
            if (plygon.size() > 0) {
                for (Polygon polygon : plygon) {
                    m_vdsPolygon.add(polygon);
                    Variant vartId = new Variant(cloudService.id);
                    polygon.setMetaDataElement("cloud", vartId);
                }
                cloudService.overlay = plygon.get(0);
            }
        }

    }

    /**
     * Fits the map to the service's outline points when MapUtil returns them. Otherwise it centres
     * on centerLat/centerLon, moved to GCJ-02 when the app uses it, without changing the zoom.
     */
    private void focusAndZoomToCloud() {
        ArrayList<GeoPoint> listPoint = MapUtil.getGeoPointList(mBasicCloudService);
        if (listPoint != null) {
            zoomToBound(listPoint);
        } else if (mBasicCloudService != null) {
            if (mApp.is_gcj02) {
                MapPos geo = mProj.fromWgs84(GCJ02Util.gps84ToGcj02(mBasicCloudService.centerLat, mBasicCloudService.centerLon));
                ((MainActivity) mContext).getMapView().setFocusPos(geo, 0);
            } else {
                PubDef.GwPoint chosegwmap = new PubDef.GwPoint();
                chosegwmap.dLat = mBasicCloudService.centerLat;
                chosegwmap.dLon = mBasicCloudService.centerLon;
                MapPos geo = mProj.fromWgs84(PubDef.GwPointToMapPos84(chosegwmap));
                ((MainActivity) mContext).getMapView().setFocusPos(geo, 0);
            }

        }
    }

    /**
     * Ensures GALLERY_DIR_PATH/media/<name> exists and makes it the GalleryRecordHelper directory;
     * newQuickSnap passes the new gallery's id.
     */
    private void creatSnapDir(String strName) {
        File folder = new File(SurveyApp.GALLERY_DIR_PATH);
        File jpgFilePath = new File(folder.getAbsolutePath() + File.separator + "media" + File.separator + strName);
        if (!jpgFilePath.exists()) {
            jpgFilePath.mkdirs();
        }
        GalleryRecordHelper.setDirectory(jpgFilePath.getAbsolutePath());
    }

    /**
     * Shared failure exit of the share-link flow. It undoes what showLink set up (hidden segment
     * control, open dialog, running timeout loop) and shows the reason.
     */
    private void createLinkFailed(String msg) {
        map_cloud_detail_segcontrol.setVisibility(View.VISIBLE);
        mProgressDialog.dismiss();
        mHandler.removeCallbacks(timeout_Runnable);
        ToastUtil.showMsg(mContext, msg);
        Log.i("haha","createLinkFailed: ");
    }

    //创建图片使用
    private Bitmap createScreenBitmap(Bitmap bitmap) {
        // With a map capture, the capture is stacked above the analysis type bar, the pager and
        // the bottom bar, merged top to bottom in that order. Without one, the whole capture
        // layout is drawn instead.
        if (bitmap != null) {
            Bitmap updateBmp = loadBitmapFromView(view_analyze_type);
            Bitmap surveyDBmp = loadBitmapFromView(detailViewPager);
            Bitmap updateandSurveyBmp = BitmapUtils.mergeBitmap_TB(updateBmp, surveyDBmp, true);
            Bitmap bottom_oper_viewBMP = loadBitmapFromView(bottom_oper_view);
            Bitmap updateandSurveyandButtonBmp = BitmapUtils.mergeBitmap_TB(updateandSurveyBmp, bottom_oper_viewBMP, true);
            Bitmap screenBitmap = BitmapUtils.mergeBitmap_TB(bitmap, updateandSurveyandButtonBmp, true);
            return screenBitmap;
        } else {
            return loadBitmapFromView(captureView);
        }
    }

    /**
     * Downloads two archive PDFs for this request and the chosen template, the national one first
     * and then the provincial one, named after the shown number or a fixed default. Old files with
     * those names are deleted first, so a zero-length file after the download means it was not
     * delivered, and the file list dialog is then not shown.
     */
    private void downloadCloudPdf(ArchiveTemplateBean template) {
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(mContext);
        }

        mProgressDialog.setCancelable(false);
        mProgressDialog.setCanceledOnTouchOutside(false);
        mProgressDialog.setMessage("正在生成档案文件，请稍等...");
        mProgressDialog.show();

        final StringBuilder initialPdfName = new StringBuilder();
        final StringBuilder cityPdfName = new StringBuilder();
        if (TextUtils.isEmpty(tv_cloud_num.getText().toString())) {
            initialPdfName.append("陇上国土云云查询结果_省级").append(".pdf");
            cityPdfName.append("陇上国土云云查询结果_国家").append(".pdf");

        } else {
            initialPdfName.append(tv_cloud_num.getText().toString()).append("_省级.pdf");
            cityPdfName.append(tv_cloud_num.getText().toString()).append("_国家.pdf");
        }
        final List<String> filePaths = new ArrayList<>();
        final List<File> files = new ArrayList<>();
        // Files go to CLOUD_PATH/archive/<requestId>/, created if missing.
        String dir = SurveyApp.CLOUD_PATH + File.separator + "archive" + File.separator + mBasicCloudService.requestId + File.separator;
        File dirFile = new File(dir);
        if (!dirFile.exists()) {
            dirFile.mkdirs();
        }

        File cityFile = new File(dir + cityPdfName.toString());
        if (cityFile.exists()) {
            cityFile.delete();
        }
        files.add(cityFile);
        filePaths.add(dir + cityPdfName.toString());

        File initialFile = new File(dir + initialPdfName.toString());
        if (initialFile.exists()) {
            initialFile.delete();
        }
        files.add(initialFile);
        filePaths.add(dir + initialPdfName.toString());
        ThreadUtil.runOnSubThreadS(new Runnable() {
            @Override
            public void run() {
                // The download runs off the UI thread; the result and the size checks are posted
                // back so that the dialog and toasts run on the UI thread.
                final boolean downRlt = mApp.getSurveyLogic().downloadCloudArchiveListByRequestId(files, mBasicCloudService.requestId, template.getId(), strErr);
                ThreadUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mProgressDialog != null && mProgressDialog.isShowing()) {
                            mProgressDialog.dismiss();
                        }
                        if (downRlt) {
                            for (int i = 0; i < files.size(); i++) {
                                File login = files.get(i);
                                if (login.length() == 0) {
                                    ToastUtil.showMsgInCenterLong(mContext, "下载文件为空");
                                    return;
                                }
                            }
                            ArchiveFileListDialog listDialog = new ArchiveFileListDialog(mContext, filePaths);
                            listDialog.show();
                        } else {
                            ToastUtil.showMsgInCenterLong(mContext, "下载失败！" + strErr.toString());
                        }
                    }
                });
            }
        });

    }

    /**
     * Cancels the user's own share on the server. The rx source built here runs cancelShareCloud,
     * and transformerToMain delivers the outcome to the two handlers below. Success calls
     * afterCancelShare with msgId; failure toasts the error message built from strErr.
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
        i.a((k<String>) emitter -> {
            boolean rlt = mApp.getSurveyLogic().cancelShareCloud(shareId, strErr);
            if (rlt) {
                emitter.a("取消成功！");
            } else {
                emitter.a(new Throwable(strErr.toString()));
            }
        }).a(RxJavaUtil.transformerToMain())
                .a(result -> {
                            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                                mProgressDialog.dismiss();
                            }
                            afterCancelShare(msgId);

                        }, error -> {
                            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                                mProgressDialog.dismiss();
                            }
                            Toast.makeText(mContext, error.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                );
    }

    /**
     * Disables the share button so the action cannot be repeated, and stores state 2 (cancelled)
     * on the chat message. Only when that write succeeds is "share.oper" broadcast with the same
     * state. The sibling list is reloaded either way.
     */
    private void afterCancelShare(String msgId) {
        btn_share_oper.setEnabled(false);
        //更新聊天信息中的分享状态
        boolean updateRlt = ChatDbManager.getInstance(mContext).updateMessageIsSaveShareByID(2, null, msgId, strErr);
        if (updateRlt) {
            Intent intent = new Intent("share.oper");
            intent.putExtra("msgId", msgId);
            intent.putExtra("shareoper", 2);//取消
            mContext.sendBroadcast(intent);
        } else {
            ToastUtil.showMsg(mContext, "消息取消失败：" + strErr);
        }
        refreshCloudServiceRoot();
    }

    /**
     * Accepted counterpart of afterCancelShare: state 1 plus the accepted request id are stored on
     * the chat message and sent in the "share.oper" broadcast.
     */
    private void afterAcceptShare(String msgId, String shareAcceptedId) {
        btn_share_oper.setEnabled(false);
        //保存到聊天信息中
        boolean updateRlt = ChatDbManager.getInstance(mContext).updateMessageIsSaveShareByID(1, shareAcceptedId, msgId, strErr);
        if (updateRlt) {
            Intent intent = new Intent("share.oper");
            intent.putExtra("msgId", msgId);
            intent.putExtra("shareoper", 1);//接收
            intent.putExtra("shareAcceptedId", shareAcceptedId);
            mContext.sendBroadcast(intent);
        } else {
            ToastUtil.showMsg(mContext, "消息保存失败：" + strErr);
        }
        refreshCloudServiceRoot();

    }

    /**
     * Builds the share image from the optional map capture, saves it as SHARE_PATH/<id>.png and
     * starts the upload through getLink(String). Every failed step, including the login and
     * network checks made here, goes through createLinkFailed.
     */
    private void createLink(Bitmap bitmap) {
        Bitmap screenBitmap = createScreenBitmap(bitmap);
        if (screenBitmap == null) {
            createLinkFailed("图片生成失败");
            return;
        }
        File shareFile = new File(SurveyApp.SHARE_PATH);
        if (!shareFile.exists()) {
            shareFile.mkdirs();
        }
        String imagePath = SurveyApp.SHARE_PATH + File.separator + mBasicCloudService.id + ".png";
        boolean saveScreenBitmap = saveScreenBitmap(screenBitmap, imagePath, strErr);
        if (!saveScreenBitmap) {
            createLinkFailed("图片保存失败：" + strErr);
            return;
        }
        File screenBitmapFile = new File(imagePath);
        if (!screenBitmapFile.exists()) {
            createLinkFailed("图片保存失败");
            return;
        }
        if (!mApp.isOnlineLogin()) {
            createLinkFailed("离线登录状态，不支持使用该功能!");
            return;
        }
        if (!ConnectUtil.isNetworkConnected(mContext)) {
            createLinkFailed("当前网络连接不可用，请打开网络后再重试！");
            return;
        }
        getLink(imagePath);

    }

    /**
     * Writes the bitmap as JPEG at quality 70 to SHARE_PATH/<id>.png. A null bitmap returns false
     * without touching strErr.
     */
    private Boolean createPicture(Bitmap bitmap, StringBuffer strErr) {
        if (bitmap != null) {
            try {
                String showFile = SurveyApp.SHARE_PATH + File.separator + mBasicCloudService.id + ".png";
                File file = new File(showFile);
                FileOutputStream out = new FileOutputStream(file);
                bitmap.compress(Bitmap.CompressFormat.JPEG, 70, out);
                out.flush();
                out.close();
            } catch (Exception ex) {
                strErr.append(ex.toString());
                return false;
            }
            return true;
        }
        return false;

    }

    /**
     * Creates the share folder, then builds the image. For the live-map segment, index 2, the
     * given bitmap is stacked above the type bar, pager and bottom bar. For any other segment the
     * whole capture layout is drawn and the argument is not used.
     */
    private Boolean createScreenCapture(Bitmap bitmap, StringBuffer strErr) {
        //创建本地文件夹
        File file = new File(SurveyApp.SHARE_PATH);
        if (!file.exists()) {
            file.mkdirs();
        }
        Bitmap screenBitmap = null;
        if (selAnalyzeModelIndex == 2) {
            screenBitmap = BitmapUtils.mergeBitmap_TB(bitmap,
                    BitmapUtils.mergeBitmap_TB(BitmapUtils.mergeBitmap_TB(loadBitmapFromView(view_analyze_type),
                            loadBitmapFromView(detailViewPager), true), loadBitmapFromView(bottom_oper_view), true), true);
        } else {
            screenBitmap = loadBitmapFromView(captureView);   //全屏截图
        }
        Boolean rlt = createPicture(screenBitmap, strErr);
        return rlt;
    }

    /**
     * Returns the first image with the given imageType (showPic asks for 0 or 1), or null when the
     * entity is null, has no images, or has no match.
     */
    private ImageEntity getAnalyzeImg(CloudAnalyseEntity ce,int imageType){
		if(ce!=null && !CollectionUtil.isEmpty(ce.imageList)) {
			for (ImageEntity e : ce.imageList) {
				if (e.imageType == imageType) {
					return e;
				}
			}
		}
		return null;
    }

	/**
	 * Splits the exchange type string on "、" and drops empty pieces, so "A、、B、" gives [A, B]. A
	 * null string throws, so setData depends on analyzeType_exchange being set.
	 */
	private String[] getAnalyzeType(String typeStr){

		List<String> strings = new ArrayList();
		String[] split = typeStr.split("、");
		if(split!=null&&split.length>0){
			for (int i=0;i<split.length;i++){
				if(!TextUtils.isEmpty(split[i])){
					strings.add(split[i]);
				}
			}
		}
		return strings.toArray(new String[strings.size()]);
	}

	/**
	 * Synchronous variant: captures and uploads on the calling thread and returns whether both
	 * steps succeeded, with the share text appended to strHtml.
	 */
	private Boolean getLink(Bitmap screenBitMap){
		if(!createScreenCapture(screenBitMap,strErr)){
			//生成截图失败
			return false;
		}else{
			Map<String, String> params = new HashMap<String, String>();
			params.put("cloudId", mBasicCloudService.id);
			if(!mApp.getSurveyLogic().uploadShareCloud(params, new File(SurveyApp.SHARE_PATH+File.separator+mBasicCloudService.id+".png"), null, strHtml, strErr))
			{
				//上传分享失败
				return false;
			}else{
				return true;
			}
		}
	}
	/**
	 * Uploads the saved image with the cloud id on a worker thread, then reports to mHandler with
	 * 2 for failure or 1 for success, the values of Create_Fail and Create_Success.
	 */
	private void getLink(final String screenBitMapPath){
		ThreadUtil.runOnSubThreadC(new Runnable() {
			
			@Override
			public void run
				() {
				Map<String, String> params = new HashMap<String, String>();
				params.put("cloudId", mBasicCloudService.id);
				if(!mApp.getSurveyLogic().uploadShareCloud(params, new File(screenBitMapPath), null, strHtml, strErr))
				{
					mHandler.sendEmptyMessage(2);
				}else{
					mHandler.sendEmptyMessage(1);
				}
			}
		});
	}

	/**
	 * Registers on mContext, so unregistBroadcast must run before the context goes away;
	 * destroyLayout does this. Because showLayout destroys before rebuilding, each build registers
	 * these receivers again after the old ones were removed.
	 */
	private void initBroadcast() {
		mAnalyzeTypeChangeBroadcastReceiver = new AnalyzeTypeChangeReceiver();
		mContext.registerReceiver(mAnalyzeTypeChangeBroadcastReceiver, new IntentFilter("analyze.type.change"));

		if(mIsNeedVipQuery){
			mNewVipCloudQueryBroadcastReceiver = new NewVipCloudQueryReceiver();
			mContext.registerReceiver(mNewVipCloudQueryBroadcastReceiver, new IntentFilter("vip.cloud.add"));

			mNewCloudResultBroadcast=new NewCloudResultReceiver();
			mContext.registerReceiver(mNewCloudResultBroadcast, new IntentFilter("new.cloud.result"));
		}
	}

    /**
     * Wires every control of the newly inflated layout. It also creates a fresh progress dialog on
     * each build, which showLink and createLinkFailed use directly.
     */
    private void initClick() {

        mProgressDialog = new ProgressDialog(mContext);
        Common.SetProgressDialog(mProgressDialog,0);
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((Activity)mContext).onBackPressed();
            }
        });
        shareView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                showSharePopupWindow(cloudServiceDetailLayout);
            }
        });


        // Opens the chart screen for the selected type and its current sort order; the list needs
        // an entry at selAnalyzeTypeIndex.
        btn_tochart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hiddenLayout();
                mUiMgr.getCloudChartMgr().setData(analyzeTypeList, mBasicCloudService, selAnalyzeTypeIndex, analyzeTypeList.get(selAnalyzeTypeIndex).mjSortType);
                mUiMgr.getCloudChartMgr().showLayout();
            }
        });

        // switches between the base query and the provincial base query
        title_cloud_detail_switch.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // On a provincial result the target is the sibling tagged exactly "基础查询",
                // otherwise the one tagged "省级基础". State 0 only reports progress, state 1 reopens
                // the detail screen with the target reloaded, and state 3 re-requests it.
                // Common.CLOUD_TAG is set first because showPic and setPhotoFrame read it.
                if (mIsShowSj) {
                    CloudService cs = null;
                    for (CloudService cloudService : mCloudServiceRoot.getCloudServices()) {
                        if (cloudService.tag.equals("基础查询")) {
                            cs = cloudService;
                            break;
                        }
                    }
                    if (cs != null) {
                        Common.CLOUD_TAG = "基础查询";
                        switch (cs.state) {
                            case 0:
                                ToastUtil.showMsg(mContext, "正在分析中，请稍后……");
                                break;
                            case 1:
                                CloudService cloudService = new CloudService();
                                cloudService.id = cs.id;
                                if (!CloudDbManager.getInstance(mContext).getCloudQuerysFromDbById(cloudService, strErr)) {
                                    ToastUtil.showMsg(mContext, "获取云查询失败！" + strErr.toString());
                                    break;
                                }
                                hiddenLayout();
                                // Reopens through mUiMgr's detail manager with the same root,
                                // mode, gallery name and share fields, so the share role carries
                                // over to the other result.
                                mUiMgr.getCloudServiceDetailMgr().showLayout();
                                mUiMgr.getCloudServiceDetailMgr().setData(mCloudServiceRoot, cloudService, mCloudMod, mGalleryName, mCanAccept, mCanCancel, mShareId, mChatMsgId);

                                break;
                            case 3:
                                ToastUtil.showMsg(mContext, "查询失败，重新请求中……");
                                reQuery(mCloudServiceRoot, "基础查询");
                                break;
                        }
                    }
                } else {
                    CloudService cs = null;
                    for (CloudService cloudService : mCloudServiceRoot.getCloudServices()) {
                        if (cloudService.tag.equals("省级基础")) {
                            cs = cloudService;
                            break;
                        }
                    }
                    if (cs != null) {
                        Common.CLOUD_TAG = "省级基础";
                        switch (cs.state) {
                            case 0:
                                ToastUtil.showMsg(mContext, "正在分析中，请稍后……");
                                break;
                            case 1:
                                CloudService cloudService = new CloudService();
                                cloudService.id = cs.id;
                                if (!CloudDbManager.getInstance(mContext).getCloudQuerysFromDbById(cloudService, strErr)) {
                                    ToastUtil.showMsg(mContext, "获取云查询失败！" + strErr.toString());
                                    break;
                                }
                                hiddenLayout();
                                mUiMgr.getCloudServiceDetailMgr().showLayout();
                                mUiMgr.getCloudServiceDetailMgr().setData(mCloudServiceRoot, cloudService, mCloudMod, mGalleryName, mCanAccept, mCanCancel, mShareId, mChatMsgId);
                                break;
                            case 3:
                                ToastUtil.showMsg(mContext, "查询失败，重新请求中……");
                                reQuery(mCloudServiceRoot, "省级基础");
                                break;
                        }
                    }
                }
            }
        });

        // The request buttons choose the national or provincial tag by mIsShowSj and go through
        // reQuery(root, tag), which reuses a sibling with that tag or creates one.
        ll_base_query_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (mIsShowSj) {
                    Common.CLOUD_TAG = "省级基础";
                    reQuery(mCloudServiceRoot, "省级基础");
                } else {
                    Common.CLOUD_TAG = "基础查询";
                    reQuery(mCloudServiceRoot, "基础查询");
                }
            }
        });
        // The special-topic request has no provincial variant.
        ll_special_query_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reQuery(mCloudServiceRoot, "专题");
            }
        });
        ll_temporal_query_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mIsShowSj) {
                    Common.CLOUD_TAG = "省级时序";
                    reQuery(mCloudServiceRoot, "省级时序");
                }else {
                    Common.CLOUD_TAG = "时序查询";
                    reQuery(mCloudServiceRoot, "时序查询");
                }
            }
        });
        ll_adv_query_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mIsShowSj) {
                    Common.CLOUD_TAG = "省级高级";
                    reQuery(mCloudServiceRoot, "省级高级");
                }else {
                    Common.CLOUD_TAG = "高级查询";
                    reQuery(mCloudServiceRoot, "高级查询");
                }
            }
        });
        // Each sibling whose tag contains the base tag is handled. A finished one (state 1) is
        // reloaded and opened on the detail screen with the share fields cleared, so it cannot be
        // accepted or cancelled there; a running one only shows a toast.
        ll_base_querystate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                for (CloudService cs : mCloudServiceRoot.getCloudServices()) {

                    if(mIsShowSj){
                        if (cs.tag.contains("省级基础")) {
                            Common.CLOUD_TAG = cs.tag;
                            switch (cs.state) {
                                case 0:
                                    ToastUtil.showMsg(mContext, "正在分析中，请稍后……");
                                    break;
                                case 1:
                                    hiddenLayout();
                                    CloudService cloudService = new CloudService();
                                    cloudService.id = cs.id;
                                    if (!CloudDbManager.getInstance(mContext).getCloudQuerysFromDbById(cloudService, strErr)) {
                                        ToastUtil.showMsg(mContext, "获取云查询失败！" + strErr.toString());
                                        return;
                                    }
                                    mUiMgr.getCloudServiceDetailMgr().showLayout();
                                    mUiMgr.getCloudServiceDetailMgr().setData(mCloudServiceRoot, cloudService, mCloudMod, mGalleryName, false, false, null, null);
                                    break;
                            }
                        }
                    }else {
                        if (cs.tag.contains("基础查询")) {
                            Common.CLOUD_TAG = cs.tag;
                            switch (cs.state) {
                                case 0:
                                    ToastUtil.showMsg(mContext, "正在分析中，请稍后……");
                                    break;
                                case 1:
                                    hiddenLayout();
                                    CloudService cloudService = new CloudService();
                                    cloudService.id = cs.id;
                                    if (!CloudDbManager.getInstance(mContext).getCloudQuerysFromDbById(cloudService, strErr)) {
                                        ToastUtil.showMsg(mContext, "获取云查询失败！" + strErr.toString());
                                        return;
                                    }
                                    mUiMgr.getCloudServiceDetailMgr().showLayout();
                                    mUiMgr.getCloudServiceDetailMgr().setData(mCloudServiceRoot, cloudService, mCloudMod, mGalleryName, false, false, null, null);
                                    break;
                            }
                        }
                    }
                }
            }
        });
        // Same as the base state button for tags containing "专题", without setting
        // Common.CLOUD_TAG.
        ll_special_querystate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                for (CloudService cs : mCloudServiceRoot.getCloudServices()) {
                    if (cs.tag.contains("专题")) {
                        switch (cs.state) {
                            case 0:
                                ToastUtil.showMsg(mContext, "正在分析中，请稍后……");
                                break;
                            case 1:
                                hiddenLayout();
                                CloudService cloudService = new CloudService();
                                cloudService.id = cs.id;
                                if (!CloudDbManager.getInstance(mContext).getCloudQuerysFromDbById(cloudService, strErr)) {
                                    ToastUtil.showMsg(mContext, "获取云查询失败！" + strErr.toString());
                                    return;
                                }
                                mUiMgr.getCloudServiceDetailMgr().showLayout();
                                mUiMgr.getCloudServiceDetailMgr().setData(mCloudServiceRoot, cloudService, mCloudMod, mGalleryName, false, false, null, null);
                                break;
                        }
                    }
                }
            }
        });
        // A finished advanced result opens the multi-year screen when any of its query items has a
        // display name containing "多年", and the detail screen otherwise. The return after opening
        // the multi-year screen also ends the sibling loop.
        ll_vip_querystate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                for (CloudService cs : mCloudServiceRoot.getCloudServices()) {
                    if(mIsShowSj){
                        if (cs.tag.contains("省级高级")) {
                            Common.CLOUD_TAG = cs.tag;
                            switch (cs.state) {
                                case 0:
                                    ToastUtil.showMsg(mContext, "正在分析中，请稍后……");
                                    break;
                                case 1:
                                    CloudService cloudService = new CloudService();
                                    cloudService.id = cs.id;
                                    if (!CloudDbManager.getInstance(mContext).getCloudQuerysFromDbById(cloudService, strErr)) {
                                        ToastUtil.showMsg(mContext, "获取云查询失败！" + strErr.toString());
                                        return;
                                    }
                                    // Items are resolved from the reloaded row's exchange types
                                    // and the sibling's tag against the full node list.
                                    List<CloudQueryItem> items = CloudUtil.getCloudQueryItemsFromAnalyzeTypes(cloudService.analyzeType_exchange, cs.tag, mApp.getCloudNodeList());
                                    hiddenLayout();
                                    boolean bMultiYear = false;
                                    if (CollectionUtil.isNotEmpty(items)) {
                                        for (CloudQueryItem item : items) {
                                            if (item.getDisplayname().contains("多年")) {
                                                bMultiYear = true;
                                                break;
                                            }
                                        }
                                    }
                                    if (bMultiYear) {
                                        mUiMgr.getCloudMultiYearDetailMgr().showLayout();
                                        mUiMgr.getCloudMultiYearDetailMgr().setData(mCloudServiceRoot, cloudService, mCloudMod, mGalleryName, false, false, null, null);
                                        return;
                                    } else {
                                        mUiMgr.getCloudServiceDetailMgr().showLayout();
                                        mUiMgr.getCloudServiceDetailMgr().setData(mCloudServiceRoot, cloudService, mCloudMod, mGalleryName, false, false, null, null);
                                    }
                                    break;
                            }
                        }
                    }else {
                        if (cs.tag.contains("高级查询")) {
                            Common.CLOUD_TAG = cs.tag;
                            switch (cs.state) {
                                case 0:
                                    ToastUtil.showMsg(mContext, "正在分析中，请稍后……");
                                    break;
                                case 1:
                                    CloudService cloudService = new CloudService();
                                    cloudService.id = cs.id;
                                    if (!CloudDbManager.getInstance(mContext).getCloudQuerysFromDbById(cloudService, strErr)) {
                                        ToastUtil.showMsg(mContext, "获取云查询失败！" + strErr.toString());
                                        return;
                                    }
                                    List<CloudQueryItem> items = CloudUtil.getCloudQueryItemsFromAnalyzeTypes(cloudService.analyzeType_exchange, cs.tag, mApp.getCloudNodeList());
                                    hiddenLayout();
                                    boolean bMultiYear = false;
                                    if (CollectionUtil.isNotEmpty(items)) {
                                        for (CloudQueryItem item : items) {
                                            if (item.getDisplayname().contains("多年")) {
                                                bMultiYear = true;
                                                break;
                                            }
                                        }
                                    }
                                    if (bMultiYear) {
                                        mUiMgr.getCloudMultiYearDetailMgr().showLayout();
                                        mUiMgr.getCloudMultiYearDetailMgr().setData(mCloudServiceRoot, cloudService, mCloudMod, mGalleryName, false, false, null, null);
                                        return;
                                    } else {
                                        mUiMgr.getCloudServiceDetailMgr().showLayout();
                                        mUiMgr.getCloudServiceDetailMgr().setData(mCloudServiceRoot, cloudService, mCloudMod, mGalleryName, false, false, null, null);
                                    }
                                    break;
                            }
                        }
                    }
                }
            }
        });

        // Same dispatch as the advanced state button, for tags containing "省级时序" or "时序查询".
        ll_temporal_querystate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                for (CloudService cs : mCloudServiceRoot.getCloudServices()) {
                    if(mIsShowSj){
                        if (cs.tag.contains("省级时序")) {
                            Common.CLOUD_TAG = cs.tag;
                            switch (cs.state) {
                                case 0:
                                    ToastUtil.showMsg(mContext, "正在分析中，请稍后……");
                                    break;
                                case 1:
                                    CloudService cloudService = new CloudService();
                                    cloudService.id = cs.id;
                                    if (!CloudDbManager.getInstance(mContext).getCloudQuerysFromDbById(cloudService, strErr)) {
                                        ToastUtil.showMsg(mContext, "获取云查询失败！" + strErr.toString());
                                        return;
                                    }
                                    List<CloudQueryItem> items = CloudUtil.getCloudQueryItemsFromAnalyzeTypes(cloudService.analyzeType_exchange, cs.tag, mApp.getCloudNodeList());
                                    hiddenLayout();
                                    boolean bMultiYear = false;
                                    if (CollectionUtil.isNotEmpty(items)) {
                                        for (CloudQueryItem item : items) {
                                            if (item.getDisplayname().contains("多年")) {
                                                bMultiYear = true;
                                                break;
                                            }
                                        }
                                    }
                                    if (bMultiYear) {
                                        mUiMgr.getCloudMultiYearDetailMgr().showLayout();
                                        mUiMgr.getCloudMultiYearDetailMgr().setData(mCloudServiceRoot, cloudService, mCloudMod, mGalleryName, false, false, null, null);
                                        return;
                                    } else {
                                        mUiMgr.getCloudServiceDetailMgr().showLayout();
                                        mUiMgr.getCloudServiceDetailMgr().setData(mCloudServiceRoot, cloudService, mCloudMod, mGalleryName, false, false, null, null);
                                    }
                                    break;
                            }
                        }
                    }else {
                        if (cs.tag.contains("时序查询")) {
                            Common.CLOUD_TAG = cs.tag;
                            switch (cs.state) {
                                case 0:
                                    ToastUtil.showMsg(mContext, "正在分析中，请稍后……");
                                    break;
                                case 1:
                                    CloudService cloudService = new CloudService();
                                    cloudService.id = cs.id;
                                    if (!CloudDbManager.getInstance(mContext).getCloudQuerysFromDbById(cloudService, strErr)) {
                                        ToastUtil.showMsg(mContext, "获取云查询失败！" + strErr.toString());
                                        return;
                                    }
                                    List<CloudQueryItem> items = CloudUtil.getCloudQueryItemsFromAnalyzeTypes(cloudService.analyzeType_exchange, cs.tag, mApp.getCloudNodeList());
                                    hiddenLayout();
                                    boolean bMultiYear = false;
                                    if (CollectionUtil.isNotEmpty(items)) {
                                        for (CloudQueryItem item : items) {
                                            if (item.getDisplayname().contains("多年")) {
                                                bMultiYear = true;
                                                break;
                                            }
                                        }
                                    }
                                    if (bMultiYear) {
                                        mUiMgr.getCloudMultiYearDetailMgr().showLayout();
                                        mUiMgr.getCloudMultiYearDetailMgr().setData(mCloudServiceRoot, cloudService, mCloudMod, mGalleryName, false, false, null, null);
                                        return;
                                    } else {
                                        mUiMgr.getCloudServiceDetailMgr().showLayout();
                                        mUiMgr.getCloudServiceDetailMgr().setData(mCloudServiceRoot, cloudService, mCloudMod, mGalleryName, false, false, null, null);
                                    }
                                    break;
                            }
                        }
                    }
                }
            }
        });

        // One button serves both share roles, as set up by setData: it accepts when the share came
        // in and cancels when the user is the sharer.
        btn_share_oper.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mCanAccept) {
                    acceptCloud(mShareId, mChatMsgId);
                }else {
                    cancelMyShareCloud(mShareId, mChatMsgId);

                }
            }
        });

        // vipQuery fetches the temporal lists; the handler then opens the cloud service screen.
        ll_vip_queryother.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vipQuery();
            }
        });

        // Replaces the horizontal type list with a title and shows every type in a grid popup. The
        // popup's dismiss listener restores the list and the arrow.
        iv_cloud_type_open.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                iv_cloud_type_open.setImageResource(R.drawable.v_arrow_round_up);
                hlv_analyze_type.setVisibility(View.GONE);
                tv_cloud_type_choose.setVisibility(View.VISIBLE);
                showPopupWindow(iv_cloud_type_open);
            }
        });

        // Picking another type resets its sort to the default, refreshes the table and labels, and
        // puts the segment back to the initial picture. The pager swipe and the grid popup run the
        // same sequence, so a change to one should be made in all three.
        hlv_analyze_type.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (position != selAnalyzeTypeIndex) {
                    analyzeTypeList.get(selAnalyzeTypeIndex).isSel = false;
                    analyzeTypeList.get(position).isSel = true;
                    selAnalyzeTypeIndex = position;
                    if (analyzeTypeList.get(position).mjSortType != DEFAULT_SORT_TYPE) {
                        analyzeTypeList.get(position).mjSortType = DEFAULT_SORT_TYPE;
                        tableAdapter.notifyDataSetChanged();
                    }
                    refreshCloudDetail(selAnalyzeTypeIndex);

                    selAnalyzeModelIndex = initAnalyzeModelIndex;
                    preAnalyzeModelIndex = -1;
                    map_cloud_detail_segcontrol.setSelectedIndex(selAnalyzeModelIndex);
                    if (selAnalyzeModelIndex == 0 || selAnalyzeModelIndex == 1) {
                        showPic(selAnalyzeModelIndex);
                    } else if (selAnalyzeModelIndex == -2) {
                        showHDImage();
                    }
                }
            }
        });


        // Only a changed index acts: 0 and 1 show the matching picture, -2 the HD image. Any other
        // index hides the picture area and the chart and analysis buttons.
        map_cloud_detail_segcontrol.setOnSegmentControlClickListener(new SegmentControl.OnSegmentControlClickListener() {

            @Override
            public void onSegmentControlClick(int index) {
                if (selAnalyzeModelIndex != index) {
                    preAnalyzeModelIndex = selAnalyzeModelIndex;
                    selAnalyzeModelIndex = index;
                    if (selAnalyzeModelIndex == 0 || selAnalyzeModelIndex == 1) {
                        showPic(selAnalyzeModelIndex);
                    } else if (selAnalyzeModelIndex == -2) {
                        showHDImage();
                    } else {
                        btn_tochart.setVisibility(View.GONE);
                        iv_cloud_analyse.setVisibility(View.GONE);
                        map_cloud_detail_pic_content.setVisibility(View.GONE);
                    }
                }
            }
        });

        // Nothing happens before setData has provided a service.
        iv_focus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mBasicCloudService != null) {
                    focusAndZoomToCloud();
                }
            }
        });

        // Passing true makes locate show toasts for a missing or outdated position.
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

        // Opens the gallery linked to this request. When the lookup succeeds but finds no id,
        // newQuickSnap creates the gallery instead; a failed lookup only toasts.
        iv_gallery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Gallery gallery = new Gallery();
                if (GalleryDbManager.getInstance(mContext).getGalleryByRequestId(mBasicCloudService.requestId, gallery, strErr)) {
                    if (TextUtils.isEmpty(gallery.getId())) {
                        newQuickSnap();
                    } else {
                        seeQuickSnap(gallery);
                    }
                } else {
                    ToastUtil.showMsg(mContext, strErr.toString());
                }

            }
        });

        // Opens the rename popup over the whole layout.
        iv_edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showRenameView(cloudServiceDetailLayout);
            }
        });

        // Tapping the type or number text acts like the edit icon, but only while the icon is
        // visible; setData hides it for shared results.
        tv_cloud_type.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (iv_edit.getVisibility() == View.VISIBLE) {
                    iv_edit.callOnClick();
                }
            }
        });

        tv_cloud_num.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (iv_edit.getVisibility() == View.VISIBLE) {
                    iv_edit.callOnClick();
                }
            }
        });

        // Reloads the first sibling to get its shape and WKT before opening the task conversion
        // screen with the whole root. setData hides this button in every mode.
        task_2_task.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                if (mCloudServiceRoot != null && mCloudServiceRoot.getCloudServices() != null && mCloudServiceRoot.getCloudServices().size() > 0) {
                    CloudService cs = mCloudServiceRoot.getCloudServices().get(0);
                    if (!CloudDbManager.getInstance(mContext).getCloudQuerysFromDbById(cs, strErr)) {
                        ToastUtil.showMsg(mContext, "获取云查询失败！" + strErr.toString());
                    } else {
                        if (cs.shape == null) {
                            ToastUtil.showMsg(mContext, "获取云查询SHAPE图形失败！" + strErr.toString());
                        } else {
                            cs.wkt = GeometryUtil.getWktFromWkb(cs.shape);
                            mUiMgr.getCloudToTaskMgr().showLayout(mCloudServiceRoot);
                        }
                    }
                } else {
                    ToastUtil.showMsg(mContext, "云查询内容为空,不可转换任务！" + strErr.toString());
                }
            }
        });

        iv_sobot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SobotUtil.startSobot(mContext);
            }
        });
    }

    /**
     * 初始化图层
     */
    private void initLayer() {
        // Builds the two KD-tree indexed sources on the main map's base projection and adds their
        // layers to the map view. hiddenLayout and showLayoutFromStack later remove and re-add
        // these same layer objects.
        mProj = ((MainActivity) mContext).getBaseProjection2();
        m_vdsPolygon = new LocalVectorDataSource(mProj, LocalSpatialIndexType.LOCAL_SPATIAL_INDEX_TYPE_KDTREE);
        m_vdsPoint = new LocalVectorDataSource(mProj, LocalSpatialIndexType.LOCAL_SPATIAL_INDEX_TYPE_KDTREE);

        m_layerPolygon = new VectorLayer(m_vdsPolygon);
        m_layerPoint = new VectorLayer(m_vdsPoint);

        ((MainActivity) mContext).getMapView().getLayers().add(m_layerPolygon);
        ((MainActivity) mContext).getMapView().getLayers().add(m_layerPoint);

    }

    /**
     * 初始化界面
     */
    private void initUI() {
        // 表格和地图
        cloudServiceDetailLayout = (ViewGroup) mInflater.inflate(R.layout.cloud_service_detail_layout,
                null);
        // Inflated without a parent; addLayout attaches it to mUiContainer at full size.
        captureView = (RelativeLayout) cloudServiceDetailLayout.findViewById(R.id.cloud_detail_capture);
        // 标题
        titleView = cloudServiceDetailLayout.findViewById(R.id.cloud_detail_table_title);
        backView = cloudServiceDetailLayout.findViewById(R.id.title_cloud_detail_pic_back);
        shareView = cloudServiceDetailLayout.findViewById(R.id.title_cloud_detail_pic_share);
        tv_cloud_num = cloudServiceDetailLayout
                .findViewById(R.id.title_cloud_detail_pic_num);
        tv_cloud_type = cloudServiceDetailLayout
                .findViewById(R.id.title_cloud_detail_pic_type);
        iv_edit = cloudServiceDetailLayout.findViewById(R.id.iv_edit);
        title_cloud_detail_switch = cloudServiceDetailLayout
                .findViewById(R.id.title_cloud_detail_switch);
        title_cloud_detail_switch_tv = cloudServiceDetailLayout
                .findViewById(R.id.title_cloud_detail_switch_tv);
        title_cloud_detail_switch.setVisibility(View.VISIBLE);
        iv_edit.setVisibility(View.VISIBLE);
        shareView.setVisibility(View.VISIBLE);
        iv_sobot = cloudServiceDetailLayout.findViewById(R.id.iv_sobot);
        iv_sobot.setVisibility(View.GONE);

        // 中间部分
        map_cloud_detail_segcontrol = cloudServiceDetailLayout
                .findViewById(R.id.cloud_detail_map_pic_segcontrol);
        map_cloud_detail_pic_content = cloudServiceDetailLayout
                .findViewById(R.id.cloudservice_detail_pic_content);
        photo_frame = cloudServiceDetailLayout
                .findViewById(R.id.cloudservice_detail_photo_frame);
        photoview_layer = cloudServiceDetailLayout
                .findViewById(R.id.activity_cloudservice_detail_layer_pic);
        photoview_image = cloudServiceDetailLayout
                .findViewById(R.id.activity_cloudservice_detail_image_pic);

        view_empty = cloudServiceDetailLayout
                .findViewById(R.id.activity_cloudservice_detail_empty_pic);
        view_long = cloudServiceDetailLayout
                .findViewById(R.id.activity_cloudservice_detail_long_pic);
        cloud_detail_empty_iv = cloudServiceDetailLayout
                .findViewById(R.id.cloud_detail_empty_iv);
        cloud_detail_empty_text = cloudServiceDetailLayout
                .findViewById(R.id.cloud_detail_empty_text);
        cloud_detail_long_text = cloudServiceDetailLayout
                .findViewById(R.id.cloud_detail_long_text);

        view_analyze_type = cloudServiceDetailLayout
                .findViewById(R.id.cloud_detail_analyze_type);
        hlv_analyze_type = cloudServiceDetailLayout.findViewById(R.id.cloud_detail_table_hlv);
        iv_cloud_type_open = cloudServiceDetailLayout
                .findViewById(R.id.cloud_detail_type_open);
        tv_cloud_type_choose = cloudServiceDetailLayout
                .findViewById(R.id.cloud_detail_analysetype_choose_tv);

        tableView = cloudServiceDetailLayout.findViewById(R.id.cloud_detail_table_layout);
        tv_table_result = cloudServiceDetailLayout
                .findViewById(R.id.cloud_detail_table_result);
        tv_table_mj_draw = cloudServiceDetailLayout
                .findViewById(R.id.cloud_detail_table_mj_draw);
        tv_table_mj_draw.setVisibility(View.GONE);
        tv_table_mj_cal = cloudServiceDetailLayout
                .findViewById(R.id.cloud_detail_table_mj_cal);
        tv_table_top_left = cloudServiceDetailLayout
                .findViewById(R.id.cloud_detail_table_top_left);
        tv_table_top_mid = cloudServiceDetailLayout
                .findViewById(R.id.cloud_detail_table_top_mid);
        table_top_right = cloudServiceDetailLayout
                .findViewById(R.id.cloud_detail_table_top_right);
        tv_table_top_right = cloudServiceDetailLayout
                .findViewById(R.id.cloud_detail_table_top_right_tv);

        iv_table_top_right = cloudServiceDetailLayout
                .findViewById(R.id.cloud_detail_table_top_right_iv);

        table_top_divider_first = cloudServiceDetailLayout
                .findViewById(R.id.cloud_detail_table_top_divider_first);
        table_top_divider_second = cloudServiceDetailLayout
                .findViewById(R.id.cloud_detail_table_top_divider_second);

        ll_cloud_detail_table_total = cloudServiceDetailLayout
                .findViewById(R.id.ll_cloud_detail_table_total);
        ll_cloud_detail_table_total.setVisibility(View.VISIBLE);
        cloud_detail_total_below_line = cloudServiceDetailLayout
                .findViewById(R.id.cloud_detail_total_below_line);
        cloud_detail_total_below_line.setVisibility(View.VISIBLE);
        tvTotalAreas = cloudServiceDetailLayout
                .findViewById(R.id.cloud_detail_table_areas);

        lv_table_detail = cloudServiceDetailLayout
                .findViewById(R.id.cloud_detail_table_content_lv);

        // 表格viewpager
        detailViewPager = cloudServiceDetailLayout
                .findViewById(R.id.cloud_detail_viewpager);

        // 操作部分
        bottom_oper_view = cloudServiceDetailLayout
                .findViewById(R.id.cloud_detail_oper);
        tv_source = cloudServiceDetailLayout
                .findViewById(R.id.cloud_detail_source_tv);
        btn_tochart = cloudServiceDetailLayout
                .findViewById(R.id.cloud_detail_oper_tochart_btn);
        ll_base_query_btn = cloudServiceDetailLayout
                .findViewById(R.id.cloud_detail_query_base_button);
        ll_special_query_btn = cloudServiceDetailLayout
                .findViewById(R.id.cloud_detail_query_special_button);
        ll_temporal_query_btn = cloudServiceDetailLayout
                .findViewById(R.id.cloud_detail_query_temporal_button);
        ll_adv_query_btn = cloudServiceDetailLayout
                .findViewById(R.id.cloud_detail_query_high_button);
        iv_high_query = cloudServiceDetailLayout
                .findViewById(R.id.iv_cloud_detail_query_high_state_pic);
        tv_high_query_two = cloudServiceDetailLayout
                .findViewById(R.id.tv_cloud_detail_query_high_state);

        ll_vip_twobtn = cloudServiceDetailLayout
                .findViewById(R.id.cloud_vip_query_twobtn);
        ll_vip_querystate = cloudServiceDetailLayout
                .findViewById(R.id.cloud_vip_query_querystate);
        ll_vip_queryother = cloudServiceDetailLayout
                .findViewById(R.id.cloud_vip_query_queryother);

        btn_share_oper = cloudServiceDetailLayout.findViewById(R.id.cloud_detail_oper_share_btn);

        // 基础查询提示
        ll_base_querystate = cloudServiceDetailLayout
                .findViewById(R.id.cloud_base_query_querystate);
        // 专题查询提示
        ll_special_querystate = cloudServiceDetailLayout
                .findViewById(R.id.cloud_special_query_querystate);
        ll_temporal_querystate = cloudServiceDetailLayout
                .findViewById(R.id.cloud_temporal_query_querystate);
        iv_base_query = cloudServiceDetailLayout
                .findViewById(R.id.iv_cloud_detail_query_base_state_pic);
        iv_special_query = cloudServiceDetailLayout
                .findViewById(R.id.iv_cloud_detail_query_special_state_pic);
        iv_temporal_query = cloudServiceDetailLayout
                .findViewById(R.id.iv_cloud_detail_query_temporal_state_pic);

        // 基础查询状态控制
        tv_base_query_two = cloudServiceDetailLayout
                .findViewById(R.id.tv_cloud_detail_query_base_state);
        // 专题查询状态控制
        tv_special_query_two = cloudServiceDetailLayout
                .findViewById(R.id.tv_cloud_detail_query_special_state);
        tv_temporal_query_two = cloudServiceDetailLayout.findViewById(R.id.tv_cloud_detail_temporal_special_state);

        // 界面中下方放大等按钮
        iv_focus = cloudServiceDetailLayout.findViewById(R.id.cloud_detail_iv_focus);
        iv_locate = cloudServiceDetailLayout.findViewById(R.id.cloud_detail_iv_locate);
        iv_cloud_analyse = cloudServiceDetailLayout.findViewById(R.id.iv_cloud_analyse);

        task_2_task = cloudServiceDetailLayout.findViewById(R.id.task_2_task);
        iv_nav = cloudServiceDetailLayout.findViewById(R.id.iv_nav);
        iv_gallery = cloudServiceDetailLayout.findViewById(R.id.iv_quick_snap);

        // Starts the segment at the initial index and binds the shared analyzeTypeList to the
        // horizontal list and the pager adapter; setData fills that list in place later.
        map_cloud_detail_segcontrol.setSelectedIndex(initAnalyzeModelIndex);
        analyzeTypeList.clear();
        analyseAdapter = new CloudServiceDetailAnalyseAdapter((analyzeTypeList));
        hlv_analyze_type.setAdapter(analyseAdapter);
        // ViewPager treats a limit below 1 as its default of 1.
        detailViewPager.setOffscreenPageLimit(-1);
        tableAdapter = new ComonCloudDetailTableAdapter(analyzeTypeList, "", 0, mApp.getCloudNodeList());
        detailViewPager.setAdapter(tableAdapter);

        // The flag is set just before it is tested, so the advanced button is shown here and
        // initBroadcast registers both query receivers.
        mIsNeedVipQuery = true;
        if (mIsNeedVipQuery) {
            ll_adv_query_btn.setVisibility(View.VISIBLE);
        } else {
            ll_adv_query_btn.setVisibility(View.GONE);
        }


        // Keeps the album background in step with the frame's real height after layout.
        photo_frame.getViewTreeObserver().addOnGlobalLayoutListener(mOnGlobalLayoutListener);


        detailViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // 滑动停在新的一页时切换分析类型
                if (selAnalyzeTypeIndex != position && positionOffset == 0 && positionOffsetPixels == 0) {
                    // The selection changes only when a scroll settles exactly on a page (offset 0
                    // and 0 pixels), not while the user drags between pages.
                    analyzeTypeList.get(selAnalyzeTypeIndex).isSel = false;
                    analyzeTypeList.get(position).isSel = true;
                    selAnalyzeTypeIndex = position;
                    if (analyzeTypeList.get(position).mjSortType != DEFAULT_SORT_TYPE) {
                        analyzeTypeList.get(position).mjSortType = DEFAULT_SORT_TYPE;
                        tableAdapter.notifyDataSetChanged();
                    }
                    refreshCloudDetail(selAnalyzeTypeIndex);
                    selAnalyzeModelIndex = initAnalyzeModelIndex;
                    preAnalyzeModelIndex = -1;

                    map_cloud_detail_segcontrol.setSelectedIndex(selAnalyzeModelIndex);
                    if (selAnalyzeModelIndex == 0 || selAnalyzeModelIndex == 1) {
                        showPic(selAnalyzeModelIndex);
                    } else if (selAnalyzeModelIndex == -2) {
                        showHDImage();
                    }
                    Log.i("haha", "onPageScrolled: " + position + ", " + positionOffset + ", " + positionOffsetPixels);
                }
            }

            @Override
            public void onPageSelected(int position) {
                Log.i("haha", "onPageSelected: " + position);

            }

            @Override
            public void onPageScrollStateChanged(int state) {
                Log.i("haha", "onPageScrollStateChanged: " + state);

            }
        });

        // 绑定事件
        initClick();
        // 绑定地图
        initLayer();
        // 绑定广播
        initBroadcast();
    }

    // 方向：1：百度，其他：高德
    private void intoGuideMap(int direction) {
        // Builds a navigation intent towards the service: direction 1 uses the first app's
        // navigation URI, any other value the second app's route URI. The point is first passed
        // through the survey logic's conversion for that app; a failed conversion is toasted and
        // logged, and nothing starts.
        StringBuffer buffer = new StringBuffer();
        Intent intent = new Intent();

        PubDef.GwPoint point = new PubDef.GwPoint();
        // Without a centre (either coordinate 0) the destination is the mean of the outline points
        // in microdegrees, truncated and divided by 1,000,000. For example, latitudes 36000000 and
        // 36000003 average 36000001.5, which truncates to 36000001, that is 36.000001.
        if (mBasicCloudService.centerLat == 0 || mBasicCloudService.centerLon == 0) {
            // 转换：点集合，取平均值作为目的地
            ArrayList<GeoPoint> lsGeoPoint = MapUtil.getGeoPointList(
                    mBasicCloudService);
            if (lsGeoPoint == null) {
                ToastUtil.showMsg(mContext, "图斑为空");
                return;
            }
            double sumlon = 0;
            double sumlat = 0;
            for (int i = 0; i < lsGeoPoint.size(); i++) {
                sumlat = sumlat + lsGeoPoint.get(i).getLatitudeE6();
                sumlon = sumlon + lsGeoPoint.get(i).getLongitudeE6();
            }
            double avglat = sumlat / lsGeoPoint.size();
            double avglon = sumlon / lsGeoPoint.size();

            double dLatDisBetweenP = (double) (int) avglat / 1000000.0;
            double dLonDisBetweenP = (double) (int) avglon / 1000000.0;
            point.dLat = dLatDisBetweenP;
            point.dLon = dLonDisBetweenP;
        } else {
            point.dLat = mBasicCloudService.centerLat;
            point.dLon = mBasicCloudService.centerLon;
        }


        if (direction == 1) {
            if (mApp.getSurveyLogic().getBaiDu(point, buffer)) {
                intent.setData(Uri.parse("baidumap://map/navi?location="
                        + point.dLat + "," + point.dLon));
            } else {
                ToastUtil.showMsg(mContext, "导航失败" + buffer.toString());
                ErrorLogger.logError(mContext, "百度导航失败" + buffer.toString());
                return;
            }
        } else {
            if (mApp.getSurveyLogic().getGaoDe(point, buffer)) {
                intent.setData(Uri.parse("androidamap://route?"
                        + "sourceApplication=softname&dlat="
                        + point.dLat + "&dlon="
                        + point.dLon
                        + "&dname=目的地&dev=0&m=0&t=2&showType=1"));
            } else {
                ToastUtil.showMsg(mContext, "导航失败" + buffer.toString());
                ErrorLogger.logError(mContext, "高德导航失败" + buffer.toString());
                return;
            }
        }
        mContext.startActivity(intent);
    }

    /**
     * Copies the view's drawing cache into a new bitmap that does not depend on the cache; a null
     * view gives null.
     */
    private Bitmap loadBitmapFromView(View v) {
        if (v == null) {
            return null;
        }

        v.setDrawingCacheEnabled(true);
        v.buildDrawingCache();
        Bitmap bmp = Bitmap.createBitmap(v.getDrawingCache());
        return bmp;
    }

    /**
     * Requests a position through LocationHelper. warnType 3 means no position and returns false.
     * warnType 1 still uses the position but warns that it is not the latest. In both usable cases
     * the map is framed on the overlay's centre at zoom 16.
     */
    private boolean locate(boolean showToast){
        boolean result = true;
        if (this.myLocationOverlay == null) {
            this.myLocationOverlay = this.mApp.getMyLocationOverlay();
        }

        AtomicInteger warnType = new AtomicInteger();
        LocationHelper.requestLocation(this.myLocationOverlay, Common.IS_LOCATE_BY_CELL, this.mApp.getGaodeLocation(), 60000L, this.mApp.getGaodedLocationTime(), 200, warnType);
        Log.i("setLocate", "locWarnType:" + warnType);

        if (warnType.get() == 3) {
            if(showToast) {
                ToastUtil.showMsg(this.mContext, "暂未定位到您的位置");
            }
            result = false;
        } else {
            if (warnType.get() == 1 && showToast) {
                ToastUtil.showMsg(this.mContext, "未获取到最新位置，请在开阔处重新定位！");
            }

            zoomToCenter(this.myLocationOverlay.getCenterPoint(), 16);
        }

        return result;
    }
    /**
     * Requires online login and network, then chooses by the installed navigation apps. Both
     * installed opens the choice dialog; one installed goes straight to it as direction 1 or 2;
     * none installed is toasted and logged.
     */
    private void navToMission()
    {
        //在线登录的才可以进行任务数据操作
        if (!this.mApp.isOnlineLogin()) {
            ToastUtil.showMsg(this.mContext, "离线登录状态，不支持使用该功能!");
        } else if (!ConnectUtil.isNetworkConnected(this.mContext)) {
            ToastUtil.showMsg(this.mContext, "当前网络连接不可用，请打开网络后再重试！");
        } else if (MapUtil.isInstalled(mContext, "com.baidu.BaiduMap") && MapUtil.isInstalled(mContext, "com.autonavi.minimap")) {//百度跟高德都安装显示对话框
            showGuideDialog();
        } else if (MapUtil.isInstalled(mContext, "com.baidu.BaiduMap")) {//只安装百度走百度
            intoGuideMap(1);
        } else if (MapUtil.isInstalled(mContext, "com.autonavi.minimap")) {//只安装高德走高德
            intoGuideMap(2);
        } else {//都没装则提示并记录
            ToastUtil.showMsg(mContext, "没有安装百度地图或高德地图");
            ErrorLogger.logError(mContext, "没有安装百度地图或高德地图");
        }
    }

    /**
     * Creates a child service whose parentId is the shown id, copying shape, area, radius and
     * region. It then fetches the four temporal lists in turn, stopping at the first failure. If
     * all succeed, it builds the chosen and exchange types and sends the request. The outcome
     * always reaches mHandler as message 4 with the new service, even after a failure.
     */
    private void newAddAdvCloudInfo() {
        //在线登录的才可以进行任务数据操作
        if (!mApp.isOnlineLogin()) {
            ToastUtil.showMsg(mContext, "离线登录状态，不支持使用该功能!");
        } else if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
        } else {
            if (mProgressDialog == null) {
                mProgressDialog = new ProgressDialog(mContext);
                Common.SetProgressDialog(mProgressDialog, 0);
            }
            // The dialog is shown only on the main thread; the handler branch dismisses it in both
            // outcomes.
            if (Looper.getMainLooper() == Looper.myLooper()) {
                mProgressDialog.setTitle("请稍后...");
                mProgressDialog.show();
            }

            final CloudService newService = new CloudService();
            if (PhoneUtil.isPad(mContext)) {
                newService.picWidth = 530;
                newService.picHeight = 426;
            }
            newService.isCoorTrans = mBasicCloudService.isCoorTrans;
            newService.id = UUID.randomUUID().toString();
            newService.parentId = mBasicCloudService.id;
            newService.type = mBasicCloudService.type;
            newService.mj = mBasicCloudService.mj;
            newService.radius = mBasicCloudService.radius;
            newService.shape = mBasicCloudService.shape;
            newService.regionCode = mBasicCloudService.regionCode;
            newService.regionName = mBasicCloudService.regionName;
            WKBReader reader = new WKBReader();
            Geometry geom = null;
            // A parse failure leaves both wkt and geom null, so the centroid fallback below is
            // skipped.
            try {
                geom = reader.read(newService.shape);
                newService.wkt = new WKTWriter().write(geom);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            // The stored centre is kept only when both coordinates are positive; otherwise the
            // shape's centroid is used, with x as longitude and y as latitude.
            if (mBasicCloudService.centerLon > 0 && mBasicCloudService.centerLat > 0) {
                newService.centerLat = mBasicCloudService.centerLat;
                newService.centerLon = mBasicCloudService.centerLon;
            } else if (geom != null) {
                Point centroid = geom.getCentroid();
                newService.centerLat = centroid.getY();
                newService.centerLon = centroid.getX();
            }
            // Reset before the estimate is rebuilt for this request.
            mNeedQueryTime = 0;
            ThreadUtil.runOnSubThreadS(new Runnable() {
                @Override
                public void run() {
                    List<AnalyzeTypeTemporal> yxys = new ArrayList<>();
                    List<AnalyzeTypeTemporal> dls = new ArrayList<>();
                    ArrayList<AnalyzeTypeTemporal> jbnts = new ArrayList<>();
                    ArrayList<AnalyzeTypeTemporal> ghs = new ArrayList<>();
                    m_bResult = mApp.getSurveyLogic().getCloudAnalyzeTemporal("遥感影像分析", yxys,strErr);
                    if (m_bResult) {
                        m_bResult = mApp.getSurveyLogic().getCloudAnalyzeTemporal("地类分析", dls,strErr);
                        if (m_bResult) {
                            m_bResult = mApp.getSurveyLogic().getCloudAnalyzeTemporal("基本农田分析", jbnts,strErr);
                            if (m_bResult) {
                                m_bResult = mApp.getSurveyLogic().getCloudAnalyzeTemporal("规划分析", ghs,strErr);
                                if (m_bResult) {
                                    StringBuilder sblx = new StringBuilder();
                                    StringBuilder sbansTypeDls = new StringBuilder();
                                    StringBuilder sbansbaocun = new StringBuilder();
                                    sblx.append("审批备案分析").append("、").append("耕地等别分析").append("、")
                                            .append("自然保护区分析").append("、").append(
                                            "遥感影像分析");
                                    // The four fixed types add getQueryTime(2) each. Each imagery
                                    // and land-use temporal entry adds getQueryTime(3), and
                                    // farmland protection adds getQueryTime(4). For example, 2
                                    // imagery and 3 land entries give 4·t(2) + 5·t(3) + t(4).
                                    mNeedQueryTime += CloudUtil.getQueryTime(2) * 4;

                                    String strYxysType = CloudUtil.getAnalyzeTypeTemporalStr("遥感影像分析", yxys);
                                    String strDlType = CloudUtil.getAnalyzeTypeTemporalStr("地类分析", dls);
                                    String strJbntType = CloudUtil.getAnalyzeTypeTemporalStr("基本农田分析", jbnts);
                                    String strGhType = CloudUtil.getAnalyzeTypeTemporalStr("规划分析", ghs);

                                    // Non-empty temporal strings are joined with "、" in the order
                                    // land use, imagery, farmland, planning, and the trailing
                                    // separator is removed, so "A、B、" becomes "A、B".
                                    if (!TextUtils.isEmpty(strDlType)) {
                                        sbansTypeDls.append(strDlType).append("、");
                                    }

                                    if (!TextUtils.isEmpty(strYxysType)) {
                                        sbansTypeDls.append(strYxysType).append("、");
                                    }

                                    if (!TextUtils.isEmpty(strJbntType)) {
                                        sbansTypeDls.append(strJbntType).append("、");
                                    }

                                    if (!TextUtils.isEmpty(strGhType)) {
                                        sbansTypeDls.append(strGhType).append("、");
                                    }

                                    if (sbansTypeDls.length() > 0) {
                                        sbansTypeDls.deleteCharAt(sbansTypeDls.length() - 1);
                                    }

                                    mNeedQueryTime += (yxys.size() + dls.size()) * CloudUtil.getQueryTime(3);
                                    if (mNeedAdvJbntbh) {
                                        sbansbaocun.append(String.format(Locale.getDefault(),
                                                "%s|%s|%s",
                                                "基本农田保护",
                                                "基本农田分析", "地类分析"));
                                        mNeedQueryTime += CloudUtil.getQueryTime(4);
                                    }

                                    // The display JSON and the exchange string are both built from
                                    // the same three parts: the fixed list, the temporal list and
                                    // the protection triple.
                                    newService.analyzeType_choose = CloudUtil.getDisplayAnalyzeTypeJson(mContext, null, sblx.toString(), sbansTypeDls.toString(), sbansbaocun.toString());
                                    StringBuilder fileMustNameBuilder = new StringBuilder();
                                    newService.analyzeType_exchange = CloudUtil.getExchangeAnalyzeType(null, sblx.toString(), sbansTypeDls.toString(), sbansbaocun.toString(), fileMustNameBuilder);
                                    newService.requestTime = Constant.SDF_REQUESTTIME_DB.format(new Date());
                                    newService.mod = mCloudMod.getValue();
                                    String json = CloudUtil.changeNotArrayDateToJson(newService);
                                    // This overload takes the parent id and mCloudMod; the county
                                    // and location buffers are throwaway.
                                    m_bResult = mApp.getSurveyLogic().addNewCloudQuery(newService.id, newService.bh, json, newService.centerLon, newService.centerLat, newService.parentId, mCloudMod, true, new StringBuffer(), new StringBuffer(), strErr);
                                }
                            }
                        }
                    }
                    // Sent whatever m_bResult is, so the handler decides between toast and save.
                    Message msg = new Message();
                    msg.what = 4;
                    msg.obj = newService;
                    mHandler.sendMessage(msg);
                }
            });
        }
    }

    /**
     * Creates a gallery tied to this request at the service's centre and shape, prepares its media
     * folder, then looks up a default name off the main thread. Back on the main thread the
     * gallery is saved, its id becomes the service's missionId, and takeMedia is called with it. A
     * name or save failure is toasted.
     */
    private void newQuickSnap() {
        //创建图集对象并设置一些属性
        final Gallery gallery = new Gallery();
        gallery.setId(UUID.randomUUID().toString());
        gallery.setLon(mBasicCloudService.centerLon);
        gallery.setLat(mBasicCloudService.centerLat);
        gallery.setShape(JtsUtil.wkbToWkt(mBasicCloudService.shape));

        if (!TextUtils.isEmpty(mBasicCloudService.requestId)) {
            gallery.setRequestId(mBasicCloudService.requestId);
        } else {
            gallery.setRequestId(mBasicCloudService.requestId);
        }
        gallery.setEnableDrawShape(false);

        // The folder is named after the new gallery id and becomes the GalleryRecordHelper
        // directory.
        creatSnapDir(gallery.getId());

        long currentTime = System.currentTimeMillis();
        gallery.setCreatTime(String.valueOf(currentTime));
        gallery.setLastModifyTime(String.valueOf(currentTime));

        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(mContext);
            Common.SetProgressDialog(mProgressDialog, 0);
        }

        mProgressDialog.setMessage("请稍后...");
        mProgressDialog.show();

        //先得到名称再获取要存储的数据
        io.reactivex.b.b disposable = i.a(new k<String>() {
            @Override
            public void a(j<String> emitter) {
                StringBuffer strName = new StringBuffer();
                if (GalleryDbManager.getInstance(mContext).getDefaultName(mApp, gallery.getLon(), gallery.getLat(), strName, strErr)) {
                    emitter.a(strName.toString());
                    emitter.a();
                } else {
                    if (!emitter.isDisposed()) {
                        emitter.a(new Throwable("获取默认名称失败！" + strErr.toString()));
                    }
                }
            }
        }).a(RxJavaUtil.<String>transformerToMain())//将结果返回到主线程中进行下面的操作
                .a(new f<String>() {
                    @Override
                    public void accept(String s) {
                        if (mProgressDialog != null && mProgressDialog.isShowing()) {
                            mProgressDialog.dismiss();
                        }
                        gallery.setName(s);
                        gallery.setGalleryName(mBasicCloudService.bh);
                        if (GalleryDbManager.getInstance(mContext).saveGallery(gallery, true,strErr)) {
                            mBasicCloudService.missionId = gallery.getId();
                            CloudDbManager.getInstance(mContext).updateCloud(mBasicCloudService, strErr);
                            GalleryDbManager.getInstance(mContext).updateModifyTime(gallery.getBizid(), gallery.getId(), gallery.getLastModifyTime(),strErr);
                            takeMedia(gallery);
                        } else {
                            ToastUtil.showMsg(mContext, "生成云调查失败：" + strErr);
                        }
                    }
                }, new f<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        if (mProgressDialog != null && mProgressDialog.isShowing()) {
                            mProgressDialog.dismiss();
                        }
                        Toast.makeText(mContext, String.valueOf(throwable.getMessage()), Toast.LENGTH_SHORT).show();
                    }
                });
        compositeDisposable.a(disposable);
    }

    /**
     * Sends one service again. A missing WKT is first refilled from the database. On a worker
     * thread the row is reloaded, a missing nodeId is filled from the tag, and addNewCloudQuery is
     * called. Success resets the service to state 0, inserts or updates its row, broadcasts
     * "basic.cloud.add" and reloads the siblings; failure only toasts.
     */
    private void reQuery(final CloudService service) {
        if (service == null) {
            ToastUtil.showMsg(mContext, "无法重新请求！");
            return;
        }

        // Checked before the dialog opens, so a service with no range at all never reaches the
        // server.
        if (TextUtils.isEmpty(service.wkt)) {
            //重新从数据库读取范围
            if (CloudDbManager.getInstance(mContext).getCloudQuerysFromDbById(service, strErr)) {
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

        ThreadUtil.runOnSubThreadS(new Runnable() {
            @Override
            public void run() {
                if (CloudDbManager.getInstance(mContext).getCloudQuerysFromDbById(service, strErr)) {
                    if (TextUtils.isEmpty(service.nodeId)) {
                        service.nodeId = CloudUtil.getNodeIdByTag(service.tag, mApp.getCloudNodeList());
                    }
                }

                StringBuffer dm = new StringBuffer();
                StringBuffer mc = new StringBuffer();
                String json = CloudUtil.changeNotArrayDateToJson(service);
                // The returned county code and location name land in dm and mc and are copied onto
                // the service below.
                m_bResult = mApp.getSurveyLogic().addNewCloudQuery(service.id, service.nodeId, service.requestId, service.tag, service.typeMark, service.bh, json, service.centerLon, service.centerLat, CloudMod.valueOf(service.mod), dm, mc, strErr);
                if (!m_bResult) {
                    ThreadUtil.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mProgressDialog.dismiss();
                            ToastUtil.showMsg(mContext, "重新请求失败：" + strErr + "", 4000L);
                        }
                    });
                } else {
                    PubDef.CountyInfo regionInfo = new PubDef.CountyInfo();
                    if (UserDbManager.getInstance(mContext).getCountyNameByCode(dm.toString(), regionInfo,strErr)) {
                        service.regionName = regionInfo.name;
                    }
                    service.regionCode = dm.toString();
                    service.locationName = mc.toString();

                    ThreadUtil.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mProgressDialog.dismiss();
                            service.state = 0;
                            service.requestTime = Constant.SDF_REQUESTTIME_DB.format(new Date());
                            service.resultTime = "";
                            service.analyzeType_choose = "";
                            // Writes the row to the database whether or not it existed before;
                            // write failures are ignored.
                            if (CloudDbManager.getInstance(mContext).isExistCloudId(service.id,strErr)) {
                                if (!CloudDbManager.getInstance(mContext).updateCloud(service, strErr)) {
                                }
                            } else {
                                if (!CloudDbManager.getInstance(mContext).addNewCloudToDb(service, strErr)) {
                                }
                            }

                            mContext.sendBroadcast(new Intent("basic.cloud.add"));
                            refreshCloudServiceRoot();
                        }
                    });
                }
            }
        });
    }

    /**
     * Finds the first sibling whose tag contains tagName and refreshes its tag and exchange types
     * from the query node list. If there is none, it builds a typeMark 0 service from the tag with
     * the geometry, number and share fields of the root's first service. Either way
     * reQuery(service) sends it.
     */
    private void reQuery(CloudServiceRoot cloudServiceRoot, String tagName) {
        if (cloudServiceRoot == null || TextUtils.isEmpty(tagName) || CollectionUtil.isEmpty(cloudServiceRoot.getCloudServices())) {
            ToastUtil.showMsg(mContext, "无法重新请求！");
            return;
        }
        CloudService cloudService = null;
        for (CloudService temp : cloudServiceRoot.getCloudServices()) {
            if (temp.tag.contains(tagName)) {
                cloudService = temp;
                break;
            }
        }
        if (cloudService == null) {
            CloudService rootCloudService = new CloudService();
            rootCloudService.id = cloudServiceRoot.getCloudServices().get(0).id;
            if (!CloudDbManager.getInstance(mContext).getCloudQuerysFromDbById(rootCloudService, strErr)) {
                ToastUtil.showMsg(mContext, "无法重新请求：" + strErr);
                return;
            }
            // Query tags come from the cloud node list, whereas addCloudAnalyses takes its tags
            // from the analysis node list.
            CloudTag cloudTag = CloudUtil.getCloudTagFromNodes(tagName, mApp.getCloudNodeList());
            cloudService = CloudUtil.getCloudServiceFromTag(cloudTag);
            cloudService.id = UUID.randomUUID().toString();
            cloudService.requestId = rootCloudService.requestId;
            cloudService.bh = rootCloudService.bh;
            if (PhoneUtil.isPad(mContext)) {
                cloudService.picWidth = 530;
                cloudService.picHeight = 426;
            }
            cloudService.type = rootCloudService.type;
            cloudService.isCoorTrans = rootCloudService.isCoorTrans;
            cloudService.shape = rootCloudService.shape;
            cloudService.wkt = GeometryUtil.getWktFromWkb(cloudService.shape);
            cloudService.mj = rootCloudService.mj;
            cloudService.radius = rootCloudService.radius;
            cloudService.centerLat = rootCloudService.centerLat;
            cloudService.centerLon = rootCloudService.centerLon;
            cloudService.requestTime = Constant.SDF_REQUESTTIME_DB.format(new Date());
            cloudService.mod = rootCloudService.mod;
            cloudService.fromId = rootCloudService.fromId;
            cloudService.shareId = rootCloudService.shareId;
            cloudService.isFavorite = rootCloudService.isFavorite;
            cloudService.typeMark = 0;
        } else {
            CloudTag cloudTag = CloudUtil.getCloudTagFromNodes(tagName, mApp.getCloudNodeList());
            cloudService.tag = cloudTag.getTag();
            cloudService.analyzeType_exchange = CloudUtil.getCloudAnalyzeTypeStrFromTag(cloudTag);
        }
        reQuery(cloudService);
    }

    /**
     * Re-reads every service of the request into mCloudServiceRoot, then redraws the buttons and
     * the analysis icon from it. Each flow that changes a sibling's state ends here.
     */
    private void refreshCloudServiceRoot() {
        CloudDbManager.getInstance(mContext).getRootCloudQueryFromDbByRequestId(mCloudServiceRoot, strErr);
        refreshBottomCloudBtn();
        // 重新设置云查询统计图标
        resetCloudAnalyseIcon();
    }

    /**
     * mIsShowSj, set in setData, picks the provincial or national button set.
     */
    private void refreshBottomCloudBtn() {
        if (mIsShowSj) {
            refreshSjBottomCloudBtn();
        } else {
            refreshNationBottomCloudBtn();
        }
    }

    /**
     * Hides all eight button views, then shows a request button for each national tag the user may
     * query, except the shown service's own. It then replaces buttons with state views for
     * existing siblings: state 0 shows the blue in-progress view, 1 the finished view, and any
     * other state restores the request button.
     */
    private void refreshNationBottomCloudBtn() {
        //刷新上一个操作按钮
        ll_base_querystate.setVisibility(View.GONE);
        ll_base_query_btn.setVisibility(View.GONE);
        ll_special_querystate.setVisibility(View.GONE);
        ll_special_query_btn.setVisibility(View.GONE);
        ll_vip_querystate.setVisibility(View.GONE);
        ll_adv_query_btn.setVisibility(View.GONE);
        ll_temporal_querystate.setVisibility(View.GONE);
        ll_temporal_query_btn.setVisibility(View.GONE);

        List<CloudTag> cloudTags = CloudUtil.getCloudTagsFromNodes(mApp.getCloudNodeList());
        if (!CollectionUtil.isEmpty(cloudTags)) {
            for (CloudTag cloudTag : cloudTags) {
                if (cloudTag.getTag().contains("基础查询")
                        && !cloudTag.getTag().contains(mBasicCloudService.tag)) {
                    ll_base_query_btn.setVisibility(View.VISIBLE);
                } else if (cloudTag.getTag().contains("专题")
                        && !cloudTag.getTag().contains(mBasicCloudService.tag)) {
                    ll_special_query_btn.setVisibility(View.VISIBLE);
                } else if (cloudTag.getTag().contains("高级查询")
                        && !cloudTag.getTag().contains(mBasicCloudService.tag) && !mBasicCloudService.tag.contains(cloudTag.getTag())) {
                    // For advanced tags the comparison runs in both directions, so a shown tag
                    // that contains the node tag also hides the button.
                    ll_adv_query_btn.setVisibility(View.VISIBLE);
                } else if (cloudTag.getTag().contains("时序查询")
                        && !cloudTag.getTag().contains(mBasicCloudService.tag)) {
                    ll_temporal_query_btn.setVisibility(View.VISIBLE);
                }
            }
            //更新当前位置的状态按钮
            for (CloudService cloudService : mCloudServiceRoot.getCloudServices()) {
                if (cloudService.tag.contains("基础查询")) {
                    // The shown service itself never gets a state view. Here the tags are compared
                    // with equals, while the button loop above uses contains.
                    if (!cloudService.tag.equals(mBasicCloudService.tag)) {
                        //0:查询中，1:查询结果，其他值:查询
                        switch (cloudService.state) {
                            case 0: {
                                //查询中
                                ll_base_querystate.setBackgroundResource(R.drawable.query_vip_fillet_blue);
                                iv_base_query.setImageResource(R.drawable.icon_vip_query_ing);
                                tv_base_query_two.setText("基础查询中");
                                ll_base_querystate.setVisibility(View.VISIBLE);
                                ll_base_query_btn.setVisibility(View.GONE);
                            }
                            break;

                            case 1: {
                                //查询完成
                                ll_base_querystate.setBackgroundResource(R.drawable.query_base_fillet_finish);
                                iv_base_query.setImageResource(R.drawable.icon_base_query_done);
                                tv_base_query_two.setText("基础查询结果");
                                ll_base_querystate.setVisibility(View.VISIBLE);
                                ll_base_query_btn.setVisibility(View.GONE);
                            }
                            break;
                            default: {
                                ll_base_querystate.setVisibility(View.GONE);
                                ll_base_query_btn.setVisibility(View.VISIBLE);
                            }
                            break;
                        }
                    }
                } else if (cloudService.tag.contains("专题")) {
                    if (!cloudService.tag.equals(mBasicCloudService.tag)) {
                        //0:查询中，1:查询结果，其他值:查询
                        switch (cloudService.state) {
                            case 0: {
                                //查询中
                                ll_special_querystate.setBackgroundResource(R.drawable.query_vip_fillet_blue);
                                iv_special_query.setImageResource(R.drawable.icon_vip_query_ing);
                                tv_special_query_two.setText("专题查询中");
                                ll_special_querystate.setVisibility(View.VISIBLE);
                                ll_special_query_btn.setVisibility(View.GONE);
                            }
                            break;

                            case 1: {
                                //查询完成
                                ll_special_querystate.setBackgroundResource(R.drawable.query_special_fillet_finish);
                                iv_special_query.setImageResource(R.drawable.icon_special_query_done);
                                tv_special_query_two.setText("专题查询结果");
                                ll_special_querystate.setVisibility(View.VISIBLE);
                                ll_special_query_btn.setVisibility(View.GONE);
                            }
                            break;
                            default: {
                                ll_special_querystate.setVisibility(View.GONE);
                                ll_special_query_btn.setVisibility(View.VISIBLE);
                            }
                            break;
                        }
                    }
                } else if (cloudService.tag.contains("高级查询")) {
                    if (!cloudService.tag.equals(mBasicCloudService.tag)) {
                        //0:查询中，1:查询结果，其他值:查询
                        switch (cloudService.state) {
                            case 0: {
                                //查询中
                                //高级查询背景切换为蓝色
                                ll_vip_querystate.setBackgroundResource(R.drawable.query_vip_fillet_blue);
                                iv_high_query.setImageResource(R.drawable.icon_vip_query_ing);
                                tv_high_query_two.setText("高级查询中");
                                ll_vip_querystate.setVisibility(View.VISIBLE);
                                ll_adv_query_btn.setVisibility(View.GONE);
                            }
                            break;
                            case 1: {
                                //查询完成
                                //高级查询背景切换为橙色
                                ll_vip_querystate.setBackgroundResource(R.drawable.query_vip_fillet_orange);
                                iv_high_query.setImageResource(R.drawable.icon_vip_query_done);
                                tv_high_query_two.setText("高级查询结果");
                                ll_vip_querystate.setVisibility(View.VISIBLE);
                                ll_adv_query_btn.setVisibility(View.GONE);
                            }
                            break;
                            default: {
                                ll_vip_querystate.setVisibility(View.GONE);
                                ll_adv_query_btn.setVisibility(View.VISIBLE);
                            }
                            break;
                        }
                    }
                } else if (cloudService.tag.contains("时序查询")) {
                    if (!cloudService.tag.equals(mBasicCloudService.tag)) {
                        //0:查询中，1:查询结果，其他值:查询
                        switch (cloudService.state) {
                            case 0: {
                                //查询中
                                ll_temporal_querystate.setBackgroundResource(R.drawable.query_vip_fillet_blue);
                                iv_temporal_query.setImageResource(R.drawable.icon_vip_query_ing);
                                tv_temporal_query_two.setText("时序查询中");
                                ll_temporal_querystate.setVisibility(View.VISIBLE);
                                ll_temporal_query_btn.setVisibility(View.GONE);
                            }
                            break;
                            case 1: {
                                //查询完成
                                ll_temporal_querystate.setBackgroundResource(R.drawable.query_temporal_fillet_finish);
                                iv_temporal_query.setImageResource(R.drawable.icon_temporal_query_done);
                                tv_temporal_query_two.setText("时序查询结果");
                                ll_temporal_querystate.setVisibility(View.VISIBLE);
                                ll_temporal_query_btn.setVisibility(View.GONE);
                            }
                            break;
                            default: {
                                ll_temporal_querystate.setVisibility(View.GONE);
                                ll_temporal_query_btn.setVisibility(View.VISIBLE);
                            }
                            break;
                        }
                    }
                }
            }
        }
    }

    /**
     * Displays a name after a rename, or restores the old one. In Normal mode a numeric name below
     * the last cloud number plus 2 gets "NO." and a type suffix from the tag. With last number 10,
     * "11" becomes "NO.11", while "12" stays "12" and the type is hidden. Gallery mode falls back
     * to the gallery name when empty; other modes change nothing.
     */
    private void refreshNameTv(String name) {
        if (mCloudMod == CloudMod.Normal) {
            if (TextUtils.isEmpty(name)) {
                tv_cloud_num.setVisibility(View.GONE);
            } else {
                tv_cloud_num.setVisibility(View.VISIBLE);
                if (TextUtils.isEmpty(name)) {
                    tv_cloud_num.setVisibility(View.GONE);
                } else {
                    if (StringUtil.isNumeric(name) && (Integer.valueOf(name) < (CloudDbManager.getInstance(mContext.getApplicationContext()).getLastCloudBh(strErr) + 2))) {
                        tv_cloud_num.setText("NO." + name);
                        tv_cloud_type.setVisibility(View.VISIBLE);
                        // 根据查询类型显示尾缀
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
                    } else {
                        tv_cloud_type.setVisibility(View.GONE);
                        tv_cloud_num.setText(name);
                    }
                }
            }
        } else if (mCloudMod == CloudMod.Gallery) {
            tv_cloud_type.setVisibility(View.GONE);
            tv_cloud_num.setVisibility(View.VISIBLE);
            if (TextUtils.isEmpty(name)) {
                tv_cloud_num.setText(StringUtil.getString(mGalleryName, ""));
            } else {
                tv_cloud_num.setText(name);
            }
        }
    }

    /**
     * Maps the area sort order to the header icon: Desc to drop, Asc to rise, None to the neutral
     * sort icon.
     */
    private void refreshMjSortTypeView(SortType cloudSave_mj_sort_type) {
        switch (cloudSave_mj_sort_type) {
            case Desc:
                iv_table_top_right.setImageResource(R.mipmap.drop);  // 降序
                break;
            case Asc:
                iv_table_top_right.setImageResource(R.mipmap.rise);  // 升序
                break;
            case None:
                iv_table_top_right.setImageResource(R.mipmap.sort);  // 无序
                break;
        }
    }

    /**
     * Same state rule as the bottom buttons, for the two-button advanced area: 0 and 1 show
     * ll_vip_twobtn with blue or orange styling, and any other state shows the request button
     * instead.
     */
    private void refreshHighQueryView(int state) {
        //0:查询中，1:查询结果，其他值:点击查询
        switch (state) {
            case 0: {
                //查询中
                //高级查询背景切换为蓝色
                ll_vip_querystate.setBackgroundResource(R.drawable.query_vip_fillet_blue);
                iv_high_query.setImageResource(R.drawable.icon_vip_query_ing);
                tv_high_query_two.setText("高级查询中");
                ll_adv_query_btn.setVisibility(View.GONE);
                ll_vip_twobtn.setVisibility(View.VISIBLE);
            }
            break;
            case 1: {
                //查询完成
                //高级查询背景切换为橙色
                ll_vip_querystate.setBackgroundResource(R.drawable.query_vip_fillet_orange);
                iv_high_query.setImageResource(R.drawable.icon_vip_query_done);
                tv_high_query_two.setText("高级查询结果");
                ll_adv_query_btn.setVisibility(View.GONE);
                ll_vip_twobtn.setVisibility(View.VISIBLE);
            }
            break;
            default: {
                //恢复
                ll_adv_query_btn.setVisibility(View.VISIBLE);
                ll_vip_twobtn.setVisibility(View.GONE);
            }
            break;
        }
    }

    private void refreshHighQuery() {
    }

    /**
     * Shows the data source of the selected type. An out-of-range index or an empty source hides
     * the label.
     */
    private void refreshCloudSource() {
        CloudQueryItem cloudQueryItem = null;
        if (!CollectionUtil.isEmpty(analyzeTypeList)) {
            if (selAnalyzeTypeIndex < analyzeTypeList.size()) {
                cloudQueryItem = analyzeTypeList.get(selAnalyzeTypeIndex).cloudQueryItem;
            }
        }
        String datasource = "";
        if (cloudQueryItem != null) {
            datasource = cloudQueryItem.getDatasource();
        }
        if (TextUtils.isEmpty(datasource)) {
            tv_source.setVisibility(View.GONE);
        } else {
            tv_source.setVisibility(View.VISIBLE);
            // Provincial results show a fixed source text instead of the item's own source.
            if (mIsShowSj) {
                tv_source.setText("数据来源：示例机构");
            } else {
                tv_source.setText("数据来源：" + datasource);
            }
        }
    }

    /**
     * Decodes up to two pictures from picBytes into the two photo views, then shows the layer
     * picture for child 0, the image for -2, or neither, and records the choice in selPicIndex. An
     * empty picBytes leaves everything unchanged.
     */
    private void refreshPic(int childIndex) {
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
        //显示对应数据
        if (childIndex == 0 && hasLayerPic) {
            photoview_layer.setVisibility(View.VISIBLE);
            photoview_image.setVisibility(View.INVISIBLE);
            selPicIndex = 0;
        } else if (childIndex == -2 && hasImagePic) {
            photoview_layer.setVisibility(View.INVISIBLE);
            photoview_image.setVisibility(View.VISIBLE);
            selPicIndex = 1;
        } else {
            photoview_layer.setVisibility(View.INVISIBLE);
            photoview_image.setVisibility(View.INVISIBLE);
            selPicIndex = -1;
        }
    }




    /**
     * Provincial counterpart of refreshNationBottomCloudBtn, using "省级基础", "省级高级" and "省级时序". It
     * never shows the special-topic button.
     */
    private void refreshSjBottomCloudBtn(){
        ll_base_querystate.setVisibility(View.GONE);
        ll_base_query_btn.setVisibility(View.GONE);
        ll_special_querystate.setVisibility(View.GONE);
        ll_special_query_btn.setVisibility(View.GONE);
        ll_vip_querystate.setVisibility(View.GONE);
        ll_adv_query_btn.setVisibility(View.GONE);
        ll_temporal_querystate.setVisibility(View.GONE);
        ll_temporal_query_btn.setVisibility(View.GONE);

        List<CloudTag> listDistinctTag = CloudUtil.getCloudTagsFromNodes(mApp.getCloudNodeList());
        if(!CollectionUtil.isEmpty(listDistinctTag))
        {
            for(CloudTag ct : listDistinctTag)
            {
                if(ct.getTag().contains("省级基础")&&!ct.getTag().contains(mBasicCloudService.tag)){
                    ll_base_query_btn.setVisibility(View.VISIBLE);
                }
                else if(ct.getTag().contains("省级高级")&&!ct.getTag().contains(mBasicCloudService.tag) && !mBasicCloudService.tag.contains(ct.getTag())){
                    // The two-way contains test matches the national version for advanced tags.
                    ll_adv_query_btn.setVisibility(View.VISIBLE);
                }
                else if(ct.getTag().contains("省级时序")&&!ct.getTag().contains(mBasicCloudService.tag)){
                    ll_temporal_query_btn.setVisibility(View.VISIBLE);
                }
            }

            for(CloudService cloudService:mCloudServiceRoot.getCloudServices()){
                if(cloudService.tag.contains("省级基础")){//基础查询
                    if(!cloudService.tag.equals(mBasicCloudService.tag)){
                        switch (cloudService.state){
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
                                break;
                        }
                    }
                }
                else if(cloudService.tag.contains("省级高级")){//高级查询
                    if(!cloudService.tag.equals(mBasicCloudService.tag)){
                        switch (cloudService.state){
                            case 0:
                                ll_vip_querystate.setBackgroundResource(R.drawable.query_vip_fillet_blue);
                                iv_high_query.setImageResource(R.drawable.icon_vip_query_ing);
                                tv_high_query_two.setText("高级查询中");
                                ll_vip_querystate.setVisibility(View.VISIBLE);
                                ll_adv_query_btn.setVisibility(View.GONE);
                                break;
                            case 1:
                                ll_vip_querystate.setBackgroundResource(R.drawable.query_vip_fillet_orange);
                                iv_high_query.setImageResource(R.drawable.icon_vip_query_done);
                                tv_high_query_two.setText("高级查询结果");
                                ll_vip_querystate.setVisibility(View.VISIBLE);
                                ll_adv_query_btn.setVisibility(View.GONE);
                                break;
                            default:
                                ll_vip_querystate.setVisibility(View.GONE);
                                ll_adv_query_btn.setVisibility(View.VISIBLE);
                                break;
                        }
                    }
                }
                else if(cloudService.tag.contains("省级时序")){//时序查询
                    if(!cloudService.tag.equals(mBasicCloudService.tag)){
                        switch (cloudService.state){
                            case 0:
                                ll_temporal_querystate.setBackgroundResource(R.drawable.query_vip_fillet_blue);
                                iv_temporal_query.setImageResource(R.drawable.icon_vip_query_ing);
                                tv_temporal_query_two.setText("时序查询中");
                                ll_temporal_querystate.setVisibility(View.VISIBLE);
                                ll_temporal_query_btn.setVisibility(View.GONE);
                                break;
                            case 1:
                                ll_temporal_querystate.setBackgroundResource(R.drawable.query_temporal_fillet_finish);
                                iv_temporal_query.setImageResource(R.drawable.icon_temporal_query_done);
                                tv_temporal_query_two.setText("时序查询结果");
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

        }
    }






    /**
     * Shows the new name at once, renames on the server from a worker thread, then renames in the
     * local database on the UI thread. Only when both succeed is bh updated and, in Normal mode,
     * "cloud.rename" broadcast with id, requestId and the new name. Either failure puts the old bh
     * back on screen.
     */
    private void renameCloudService(final String newName){
        if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
        } else if (!mApp.isOnlineLogin()) {
            ToastUtil.showMsg(mContext, "离线登录状态，不支持使用该功能!");
        } else {
            refreshNameTv(newName);
            ThreadUtil.runOnSubThreadC(new Runnable() {
                @Override
                public void run() {
                    final boolean isOK = mApp.getSurveyLogic().renameCloudServiceName(mBasicCloudService.requestId, newName, strErr);

                    ThreadUtil.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if(isOK)
                            {
                                boolean isOk = CloudDbManager.getInstance(mContext.getApplicationContext()).renameCloudServiceNameByRequestId(mBasicCloudService.requestId, newName, strErr);
                                if(isOk)
                                {
                                    mBasicCloudService.bh=newName;
                                    if(mCloudMod == CloudMod.Normal) {
                                        Intent intent = new Intent("cloud.rename");
                                        intent.putExtra("id", mBasicCloudService.id);
                                        intent.putExtra("requestId", mBasicCloudService.requestId);
                                        intent.putExtra("bh", newName);
                                        mContext.sendBroadcast(intent);
                                    }
                                }
                                else
                                {
                                    refreshNameTv(mBasicCloudService.bh);
                                    ToastUtil.showMsgInCenterLong(mContext, strErr.toString());
                                }
                            }
                            else//失败恢复
                            {
                                refreshNameTv(mBasicCloudService.bh);
                                ToastUtil.showMsgInCenterLong(mContext, strErr.toString());
                            }
                        }
                    });
                }
            });
        }
    }

    /**
     * Picks the analysis icon by the same rule as cloudAnalyseBtnClick. Shared results and
     * requests without analysis rows get the plain icon, and any finished row (state 1) gets the
     * result icon. When every row failed (state 3) the icon is plain; otherwise it is the
     * in-progress icon.
     */
    private void resetCloudAnalyseIcon()
    {
        if(mCanCancel || mCanAccept)
            iv_cloud_analyse.setImageResource(R.drawable.icon_cloud_analyse);
        else
        {
            CloudServiceRoot rootTemp = new CloudServiceRoot();
            rootTemp.setRequestId(mCloudServiceRoot.getRequestId());
            //从数据库再取一遍
            CloudDbManager.getInstance(mContext).getRootCloudAnalyseFromDbByRequestId(rootTemp, strErr);

            if(rootTemp.getCloudServices().size() == 0)
                iv_cloud_analyse.setImageResource(R.drawable.icon_cloud_analyse);
            else
            {
                List<String> listCompletedService = new ArrayList<>();
                List<String> listToOpenService = new ArrayList<>();

                for(CloudService sbli:rootTemp.getCloudServices())
                {
                    if(sbli.state==1)
                        listCompletedService.add(sbli.tag);
                    else if(sbli.state==3)
                        listToOpenService.add(sbli.tag);
                }

                if(listCompletedService.size()>0)
                    iv_cloud_analyse.setImageResource(R.drawable.icon_cloud_analyse_result);
                else if(listToOpenService.size()==rootTemp.getCloudServices().size())
                    iv_cloud_analyse.setImageResource(R.drawable.icon_cloud_analyse);

                else
                    iv_cloud_analyse.setImageResource(R.drawable.icon_cloud_analyse_ing);
            }
        }
    }

    /**
     * Writes bmp as JPEG at quality 70 over any existing file at the path. It returns false for a
     * null bitmap or an empty path. A flush or close failure turns an otherwise successful write
     * into false.
     */
    private boolean saveScreenBitmap(Bitmap bmp, String strScreenPath, StringBuffer strErr)
    {
        boolean bOK = false;
        // Cleared so that after this call the buffer holds only this call's error text.
        if(strErr != null)
            strErr.setLength(0);

        if(bmp == null)
            return bOK;

        if(TextUtils.isEmpty(strScreenPath))
            return bOK;
        FileOutputStream fos = null;
        try
        {
            File file =new File(strScreenPath);
            if(file.exists())
                file.delete();

            fos = new FileOutputStream(file);
            if(null != fos)
            {
                bmp.compress(Bitmap.CompressFormat.JPEG, 70, fos);

                bOK = true;
            }
        } catch (Exception e)
        {
            e.printStackTrace();

            if(strErr != null)
                strErr.append(e.toString());
        }
        finally
        {
            try
            {
                if (fos != null)
                {
                    fos.flush();
                    fos.close();
                    fos = null;
                }
            }
            catch (IOException e)
            {
                e.printStackTrace();

                if(strErr != null)
                    strErr.append(e.toString());
                bOK = false;
            }
        }
        return  bOK;
    }

    /**
     * Ensures the gallery's media folder exists and points GalleryRecordHelper's record path at
     * it, where creatSnapDir sets the directory instead, then calls takeMedia.
     */
    private void seeQuickSnap(Gallery gallery) {
        File file = new File(SurveyApp.GALLERY_DIR_PATH);
        file = new File(file.getAbsolutePath() + File.separator + "media"
                + File.separator + gallery.getId());
        if (!file.exists()) {
            file.mkdirs();
        }
        GalleryRecordHelper.setRecordPath(file.getAbsolutePath());
        takeMedia(gallery);
    }

    /**
     * Provincial tags get no frame. Other tags get a frame bitmap built at screen width and the
     * last measured frame height, skipped while either is 0.
     */
    private void setPhotoFrame() {
        //省级查询类不画相册框
        if (Common.CLOUD_TAG.equals("省级基础")||Common.CLOUD_TAG.equals("省级高级")
                ||Common.CLOUD_TAG.equals("省级时序")) {
            photo_frame.setBackground(null);
        }else{
            final int width = DensityUtil.getScreenWidth(mContext);
            final int height = mPrePhotoFrameHeight;

            if (width > 0 && height > 0) {
                Bitmap albumFrame = BitmapUtils.combinateFrame(mContext, width, height, R.drawable.bg_album_left_top, R.drawable.bg_album_left);
                photo_frame.setBackground(new BitmapDrawable(albumFrame));
            }
        }
    }

    /**
     * Offers the text to any app through the system chooser as a plain-text ACTION_SEND.
     */
    private void shareLink(String url) {
        Intent share_intent = new Intent();
        share_intent.setAction(Intent.ACTION_SEND);    //设置分享行为 
        share_intent.setType("text/plain");    //设置分享内容的类型 
        share_intent.putExtra(Intent.EXTRA_SUBJECT, "f分享");    //添加分享内容标题 
        share_intent.putExtra(Intent.EXTRA_TEXT, url);    //添加分享内容 
        //创建分享的Dialog 
        share_intent = Intent.createChooser(share_intent, "分享");
        mContext.startActivity(share_intent);
    }

    /**
     * Same chooser as shareLink; the path is sent as plain text, not as the file itself.
     */
    private void shareWord(String wordPath) {
        Intent share_intent = new Intent();
        share_intent.setAction(Intent.ACTION_SEND);    //设置分享行为 
        share_intent.setType("text/plain");    //设置分享内容的类型 
        share_intent.putExtra(Intent.EXTRA_SUBJECT, "f分享");    //添加分享内容标题 
        share_intent.putExtra(Intent.EXTRA_TEXT, wordPath);    //添加分享内容 
        //创建分享的Dialog 
        share_intent = Intent.createChooser(share_intent, "分享");
        mContext.startActivity(share_intent);
    }

    /**
     * Shares the file as a file Uri stream through the system chooser.
     */
    private void sharePdf(String filePath) {
        Intent share_intent = new Intent();
        share_intent.setAction(Intent.ACTION_SEND);    //设置分享行为 

        Uri uri = Uri.fromFile(new File(filePath));

        share_intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        //set type
        share_intent.setType("*/*");
        //set uri
        share_intent.putExtra(Intent.EXTRA_STREAM, uri);
        //set component
        share_intent.setComponent(new ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareImgUI"));
        share_intent.setComponent(new ComponentName("com.tencent.mobileqq", "com.tencent.mobileqq.activity.JumpActivity"));

        //创建分享的Dialog
        share_intent = Intent.createChooser(share_intent, "分享");
        mContext.startActivity(share_intent);
    } // 选择分析项
    /**
     * Turns each tag into a candidate service. No candidate gives a toast, exactly one is
     * requested at once, and two or more open a full-screen checklist. Send passes the selected
     * tags to addCloudAnalyses(root, tags) and closes the list; an empty choice is refused.
     */
    private void showAnalysePopupWindow(final CloudServiceRoot root,List<CloudTag> list,View parent){
        final List<CloudService> selectableServices = new ArrayList<>();
        for(CloudTag ct:list){
            CloudService cs = CloudUtil.getCloudServiceFromTag(ct);
            if(cs!=null)
                selectableServices.add(cs);
        }

        if(CollectionUtil.isEmpty(selectableServices)){
            ToastUtil.showMsg(mContext, "无云分析项");
        }else if(selectableServices.size() == 1){
            List<String> serviceTags = new ArrayList<>();
            serviceTags.add(selectableServices.get(0).tag);
            addCloudAnalyses(root, serviceTags);
        }else{
            View contentView = LayoutInflater.from(mContext).inflate(
                    R.layout.choose_analyse_type_dialog_layout, null);

            RecyclerView mRecyclerView= (RecyclerView)contentView.findViewById(R.id.recycler_analyse_type);
            mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));

            View back = contentView.findViewById(R.id.dialog_back);
            final ImageView iv_check_all = (ImageView) contentView.findViewById(R.id.iv_choose_analyse_type_all);
            TextView tvSend = (TextView)contentView.findViewById(R.id.tv_analyse_type_send);

            final com.wenld.multitypeadapter.a_2<CloudService> adapter = new com.wenld.multitypeadapter.a_2<CloudService>(mContext,CloudService.class,R.layout.item_cloud_analyse_list_layout) {
                @Override
                protected void a(com.wenld.multitypeadapter.a.e viewHolder1, final CloudService service, int position) {
                    View rl = viewHolder1.a(R.id.list_item_layout);
                    final ImageView iv_select = (ImageView) viewHolder1.a(R.id.iv_select);
                    TextView tv_name = (TextView) viewHolder1.a(R.id.tv_name);

                    if(service.isSelected){
                        iv_select.setImageResource(R.drawable.icon_select_yes);
                    }else{
                        iv_select.setImageResource(R.drawable.icon_select_no);
                    }

                    tv_name.setText("" + service.tag);

                    rl.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Toggles the row, then shows the select-all icon as selected only
                            // while every candidate is selected.
                            service.isSelected = !service.isSelected;

                            notifyDataSetChanged();
                            iv_check_all.setImageResource(R.drawable.icon_select_yes);
                            for(CloudService service:selectableServices){
                                if(!service.isSelected)
                                    iv_check_all.setImageResource(R.drawable.icon_select_no);
                            }
                        }
                    });
                }
            };

            adapter.a(selectableServices);
            mRecyclerView.setAdapter(adapter);

            iv_check_all.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    for(CloudService service:selectableServices){
                        service.isSelected = true;
                    }
                    iv_check_all.setImageResource(R.drawable.icon_select_yes);
                    adapter.notifyDataSetChanged();
                }
            });

            tvSend.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    List<CloudService> selected = new ArrayList<>();
                    for(CloudService cs:selectableServices){
                        if(cs.isSelected){
                            selected.add(cs);
                        }
                    }

                    if(selected.size() > 0){
                        List<String> serviceTags = new ArrayList<>();
                        for(CloudService service:selected){
                            serviceTags.add(service.tag);
                        }

                        addCloudAnalyses(root, serviceTags);

                        popupWindowChoose.dismiss();
                    }else{
                        ToastUtil.showMsgInCenterLong(mContext, "至少选择一个云分析项");
                    }
                }
            });

            back.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View view) {
                    popupWindowChoose.dismiss();
                }
            });

            // 新建PopupWindow实例， 全屏显示
            popupWindowChoose = new PopupWindow(contentView,ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT, true);
            // The popup is focusable and closes on outside touch; its dismiss listener does
            // nothing.
            popupWindowChoose.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                }
            });
            popupWindowChoose.setFocusable(true);
            popupWindowChoose.setOutsideTouchable(true);
            popupWindowChoose.showAtLocation(parent, Gravity.START | Gravity.TOP, 0, 0);

        }
    }

    /**
     * Lets the user pick the navigation app, then passes the chosen index straight to
     * intoGuideMap. After show, the width is set to 85% of the display width, so 1080 px gives
     * 918.
     */
    private void showGuideDialog() {
        final GuideDialog guideDialog = new GuideDialog(mContext);
        guideDialog.setOnGuideSelectListener(new GuideDialog.OnGuideSelectListener() {
            @Override
            public void onGuideSelect(int index) {
                intoGuideMap(index);
            }
        });
        guideDialog.show();
        WindowManager.LayoutParams p = guideDialog.getWindow().getAttributes();
        int width = (int) (((Activity)mContext).getWindowManager().getDefaultDisplay().getWidth() * 0.85);
        p.width = width;
        guideDialog.getWindow().setAttributes(p);
    }

    /**
     * Shows the HD image that setData loaded, or the empty placeholder when there is none. The
     * chart and analysis buttons are visible in both cases.
     */
    private void showHDImage(){
        btn_tochart.setVisibility(View.VISIBLE);
         iv_cloud_analyse.setVisibility(View.VISIBLE);
        map_cloud_detail_pic_content.setVisibility(View.VISIBLE);
        if (mBasicCloudService.imageHDByte != null && mBasicCloudService.imageHDByte.length > 0) {
            Bitmap bmp = ImageUtil.decodeByteArray(mBasicCloudService.imageHDByte);
            photoview_image.setImageBitmap(bmp);
            photoview_layer.setVisibility(View.INVISIBLE);
            photoview_image.setVisibility(View.VISIBLE);
            view_empty.setVisibility(View.INVISIBLE);
            view_long.setVisibility(View.INVISIBLE);
        } else {
            photoview_layer.setVisibility(View.INVISIBLE);
            photoview_image.setVisibility(View.INVISIBLE);
            view_empty.setVisibility(View.VISIBLE);
            view_long.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * 生成链接
     */
    private void showLink() {
        // Starts the share-link flow. It deletes the old share image, hides the segment control so
        // it stays out of the picture, starts the timeout loop and shows the dialog. Only the
        // live-map segment captures the renderer; every other segment lets createLink capture the
        // layout.
        if (!mApp.isOnlineLogin()) {
            ToastUtil.showMsg(mContext,"离线登录状态，不支持使用该功能!");
            return;
        }
        if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showMsg(mContext,"当前网络连接不可用，请打开网络后再重试！");
            return;
        }
        // 删除共享的图片
        String sharedFile = SurveyApp.SHARE_PATH + File.separator + mBasicCloudService.id + ".png";
        File file = new File(sharedFile);
        if (file.exists()) {
            file.delete();
        }

        // createLinkFailed and both mHandler result branches make it visible again.
        map_cloud_detail_segcontrol.setVisibility(View.GONE);

        startTime = System.currentTimeMillis();
        new Thread(timeout_Runnable).start();
        strErr.setLength(0);

        mProgressDialog.setTitle("链接生成中…");
        mProgressDialog.show();

        if (selAnalyzeModelIndex == 2) {
            // 截取地图渲染结果中标题栏以下的地图区域
            ((MainActivity)mContext).getMapView().getMapRenderer().captureRendering(new RendererCaptureListener() {
                @Override
                public void onMapRendered(com.garralin.mobile.graphics.Bitmap bitmap) {
                    Log.i("haha", "onMapRendered: "+(Looper.getMainLooper() ==Looper.myLooper()));
                    super.onMapRendered(bitmap);
                    // Map height is the screen minus the status bar, table, type bar and bottom
                    // bar. The crop starts below the title bar, so its height is mapHeight minus
                    // the title. For example, 1920 − 60 − 600 − 120 − 150 gives 990, and with a
                    // 100 px title, 890 rows are taken from row 100.
                    int mapHeight = DensityUtil.getScreenHeight(mContext)
                            - DensityUtil.getStatusBarHeight(mContext)
                            - tableView.getLayoutParams().height
                            - view_analyze_type.getLayoutParams().height
                            - bottom_oper_view.getLayoutParams().height;

                    com.garralin.mobile.graphics.Bitmap bitmap1 = bitmap;

                    android.graphics.Bitmap _bmp = com.garralin.mobile.utils.BitmapUtils.createAndroidBitmapFromBitmap(bitmap1);
                    int titleHeight = titleView.getLayoutParams().height;
                    final android.graphics.Bitmap screenBitmap = android.graphics.Bitmap.createBitmap(
                            _bmp, 0, titleHeight ,
                            DensityUtil.getScreenWidth(mContext),mapHeight - titleHeight);

                    if (screenBitmap != null) {
                        final android.graphics.Bitmap screenBitmap1 = screenBitmap;
                        // createLink touches views, so it is posted to the UI thread from the
                        // render callback.
                        ThreadUtil.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                createLink(screenBitmap1);
                            }
                        });
                    } else {
                        createLinkFailed("获取地图截屏失败！");
                    }
                }
            }, false);
        } else {
            createLink(null);
        }
    }

    /**
     * Shows the picture whose imageType equals the segment index for the selected type. Stored
     * bytes are decoded; otherwise the image path is loaded with Glide. Without a picture, long
     * polygons show the narrow-shape notice and everything else shows the empty placeholder.
     */
    private void showPic(int selAnalyzeModelIndex) {
        btn_tochart.setVisibility(View.VISIBLE);
        iv_cloud_analyse.setVisibility(View.VISIBLE);
        // An empty list or an out-of-range selection shows the placeholder without any text
        // update.
        if(CollectionUtil.isEmpty(analyzeTypeList) || selAnalyzeTypeIndex >= analyzeTypeList.size()){
            map_cloud_detail_pic_content.setVisibility(View.VISIBLE);
            photoview_layer.setVisibility(View.INVISIBLE);
            photoview_image.setVisibility(View.INVISIBLE);
            view_empty.setVisibility(View.VISIBLE);
            view_long.setVisibility(View.INVISIBLE);
            return;
        }
        String analyseName = analyzeTypeList.get(selAnalyzeTypeIndex).analyseName;
        ImageEntity imgEntity=null;
        if (selAnalyzeModelIndex == 0) {
            imgEntity= getAnalyzeImg(analyzeTypeList.get(selAnalyzeTypeIndex), 0);
        } else if (selAnalyzeModelIndex == 1) {
           imgEntity= getAnalyzeImg(analyzeTypeList.get(selAnalyzeTypeIndex), 1);
        }
        if (imgEntity!=null &&(!TextUtils.isEmpty(imgEntity.imgPath) ||   (imgEntity!=null && imgEntity.layerPic!=null &&imgEntity.layerPic.length!=0))) {
            map_cloud_detail_pic_content.setVisibility(View.VISIBLE);
            photoview_layer.setVisibility(View.VISIBLE);
            photoview_image.setVisibility(View.INVISIBLE);
            view_empty.setVisibility(View.INVISIBLE);
            view_long.setVisibility(View.INVISIBLE);
            if(imgEntity.layerPic!=null && imgEntity.layerPic.length>0){
                Bitmap bmp = ImageUtil.decodeByteArray(imgEntity.layerPic);
                photoview_layer.setImageBitmap(bmp);
            }else{
                Glide.with(mContext).asBitmap().load(imgEntity.imgPath).into(photoview_layer);
            }

        } else {
            map_cloud_detail_pic_content.setVisibility(View.VISIBLE);
            photoview_layer.setVisibility(View.INVISIBLE);
            photoview_image.setVisibility(View.INVISIBLE);

            if (mBasicCloudService.isLongPolygon) {
                view_long.setVisibility(View.VISIBLE);
                view_empty.setVisibility(View.INVISIBLE);
                if (selAnalyzeModelIndex == 0) {
                    cloud_detail_long_text.setText("狭长图形，暂不提供截图！");
                }else if(selAnalyzeModelIndex == 1){
                    cloud_detail_long_text.setText("狭长图形，暂不提供专题图！");
                }
            } else {
                view_long.setVisibility(View.INVISIBLE);
                view_empty.setVisibility(View.VISIBLE);

                String emptyTxt =CloudUtil.getEmptyImgText(analyseName);

                cloud_detail_empty_text.setText(emptyTxt);
                // Placeholder icon and background follow whether Common.CLOUD_TAG is one of the
                // three provincial tags; the text comes from the analysis name.
                if (Common.CLOUD_TAG.equals("省级基础") || Common.CLOUD_TAG.equals("省级高级") ||Common.CLOUD_TAG.equals("省级时序") ) {
                    cloud_detail_empty_iv.setImageResource(R.drawable.icon_query_image_none);
                    view_empty.setBackgroundResource(R.drawable.bg_usertype_w);
                } else {
                    cloud_detail_empty_iv.setImageResource(R.drawable.icon_query_image_none_gj);
                    view_empty.setBackgroundResource(R.drawable.bg_usertype);
                }
            }
        }
    }

    /**
     * Shows every analysis type in a four-column grid as tall as the table area. Picking one
     * scrolls the horizontal list by one width if the item is off screen, then selects it as a
     * list tap would, and any pick closes the popup.
     */
    private void showPopupWindow(View anchor) {
        GridView gridView = new GridView(mContext);
        gridView.setNumColumns(4);
        gridView.setBackgroundColor(Color.parseColor("#ffffff"));
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (position > hlv_analyze_type.getLastVisiblePosition()) {
                    hlv_analyze_type.scrollBy(hlv_analyze_type.getWidth());
                }
                if (position < hlv_analyze_type.getFirstVisiblePosition()) {
                    hlv_analyze_type.scrollBy(-hlv_analyze_type.getWidth());
                }

                if (position != selAnalyzeTypeIndex) {
                    analyzeTypeList.get(selAnalyzeTypeIndex).isSel = false;
                    analyzeTypeList.get(position).isSel = true;
                    selAnalyzeTypeIndex = position;

                    // Unlike the list tap, this path resets the sort and notifies the table even
                    // when the sort was already the default.
                    analyzeTypeList.get(selAnalyzeTypeIndex).mjSortType = DEFAULT_SORT_TYPE;
                    tableAdapter.notifyDataSetChanged();

                    refreshCloudDetail(selAnalyzeTypeIndex);

                    selAnalyzeModelIndex = initAnalyzeModelIndex;
                    preAnalyzeModelIndex = -1;
                    map_cloud_detail_segcontrol.setSelectedIndex(selAnalyzeModelIndex);
                    if (selAnalyzeModelIndex == 0 || selAnalyzeModelIndex == 1) {
                        showPic(selAnalyzeModelIndex);
                    } else if (selAnalyzeModelIndex == -2) {
                        showHDImage();
                    }
                }



                popupWindow.dismiss();
            }
        });

        // 创建窗口对象
        popupWindow = new PopupWindow(gridView, ViewGroup.LayoutParams.MATCH_PARENT, tableView.getHeight(), true);

        // 设置弹窗窗口背景
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        // 设置弹窗窗口可获取焦点
        popupWindow.setFocusable(true);

        // 设置数据
        cloudTypeOpenAdapter = new CloudTypeOpenAdapter(analyzeTypeList);

        // Restores the horizontal list and the down arrow that the open handler swapped out.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                hlv_analyze_type.setVisibility(View.VISIBLE);
                tv_cloud_type_choose.setVisibility(View.GONE);
                iv_cloud_type_open.setImageResource(R.drawable.v_arrow_round_down);
            }
        });
        gridView.setAdapter(cloudTypeOpenAdapter);

        PopupWindowUtil.showAsDropDown(popupWindow, anchor);
    }

    /**
     * 弹出重命名名称界面
     */
    private void showRenameView(View anchor) {

        // The rename popup is built once and reused. Confirm rejects blank text and the unchanged
        // current bh. Dismissing clears the field and hides the keyboard twice, the second time
        // 333 ms later from a Timer.
        if (popupWindowRename == null) {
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
                    // Blank text or the unchanged current name only shows a prompt, and the popup
                    // stays open.
                    if (et_edit.getText() == null || et_edit.getText().toString().trim().equals("") || et_edit.getText().toString().equals(mBasicCloudService.bh)) {
                        ToastUtil.showMsgInCenterLong(mContext, "请输入新的名称！");
                    } else {
                        renameCloudService(et_edit.getText().toString());
                        popupWindowRename.dismiss();
                    }
                }
            });

            // 创建窗口对象
            popupWindowRename = new PopupWindow(renameView,ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
            popupWindowRename.setOnDismissListener(new PopupWindow.OnDismissListener() {

                @Override
                public void onDismiss() {
                    et_edit.getText().clear();
                    ((InputMethodManager)mContext.getSystemService(Service.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(((Activity)mContext).getWindow().getDecorView().getWindowToken(), 0);

                    /* 延迟后再次隐藏软键盘 */
                    Timer timer1=new Timer();
                    timer1.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            ((InputMethodManager)mContext.getSystemService(Service.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(((Activity)mContext).getWindow().getDecorView().getWindowToken(), 0);
                        }

                    },333);
                }
            });

            // 设置弹窗窗口可获取焦点
            popupWindowRename.setFocusable(true);
            popupWindowRename.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            // 显示弹窗
            popupWindowRename.showAtLocation(anchor, Gravity.TOP | Gravity.START, 0, 0);
        } else {
            popupWindowRename.showAtLocation(anchor, Gravity.TOP | Gravity.START, 0, 0);

        }


        // Each opening asks for the keyboard again after 333 ms.
        Timer timer1 = new Timer();
        timer1.schedule(new TimerTask() {
            @Override
            public void run() {
                ((InputMethodManager) mContext.getSystemService(Service.INPUT_METHOD_SERVICE)).showSoftInput(et_edit, 0);
            }

        }, 333);

    }


    /**
     * Offers two share routes. The archive route needs network, online login and one of the
     * checked messenger packages, then fetches templates: one template downloads at once, several
     * are listed so one can be picked and confirmed. The gallery route opens ShareActivity for
     * this request. Tapping the backdrop closes the popup.
     */
    private void showSharePopupWindow(View anchorView) {
        popView = LayoutInflater.from(mContext).inflate(R.layout.pop_layout_share, null);
        ImageView iv_share_archive = popView.findViewById(R.id.iv_share_archive);
        View ly_share_archive = popView.findViewById(R.id.ly_share_archive);
        ImageView iv_share_gallery = popView.findViewById(R.id.iv_share_gallery);
        View ly_share_gallery = popView.findViewById(R.id.ly_share_gallery);
        View ly_refresh = popView.findViewById(R.id.ly_refresh);
        View ly_template = popView.findViewById(R.id.ly_template);
        RecyclerView recyclerView = popView.findViewById(R.id.recycler_view_share);
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
        Button btn_confirm = popView.findViewById(R.id.btn_confirm);

        // The selected state marks the archive choice while templates load and is cleared on every
        // failure.
        ly_share_archive.setSelected(false);
        ly_share_archive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ly_share_archive.setSelected(true);
                if (!ConnectUtil.isNetworkConnected(mContext)) {
                    ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
                    ly_share_archive.setSelected(false);
                } else if (!mApp.isOnlineLogin()) {
                    ToastUtil.showMsg(mContext, "离线登录状态，不支持使用该功能!");
                    ly_share_archive.setSelected(false);
                } else if (!ArchiveFileListDialog.isAppInstalled(mContext, "com.tencent.mobileqq")
                        && !ArchiveFileListDialog.isAppInstalled(mContext, "com.tencent.mm")
                        && !ArchiveFileListDialog.isAppInstalled(mContext, "com.tencent.minihd.qq")) {
                    ToastUtil.showMsgInCenterLong(mContext, "未安装QQ或者微信，无法分享");
                    ly_share_archive.setSelected(false);
                } else {
                    ly_refresh.setVisibility(View.VISIBLE);
                    ly_template.setVisibility(View.GONE);
                    ThreadUtil.runOnSubThreadC(new Runnable() {
                        @Override
                        public void run() {
                            // Templates are fetched off the UI thread into beanList, and the
                            // result is posted back.
                            boolean b = mApp.getSurveyLogic().getArchiveTemplate(2, beanList, strErr);
                            ThreadUtil.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    ly_refresh.setVisibility(View.GONE);
                                    if (!b) {
                                        ToastUtil.showMsgInCenterLong(mContext, "获取模板失败：" + strErr.toString());
                                        ly_share_archive.setSelected(false);
                                    } else if (beanList.size() <= 0) {
                                        ToastUtil.showMsgInCenterLong(mContext, "没有获取到模板");
                                        ly_share_archive.setSelected(false);
                                    } else if (beanList.size() == 1) {
                                        if (popupShareWindow != null && popupShareWindow.isShowing()) {
                                            popupShareWindow.dismiss();
                                            downloadCloudPdf(beanList.get(0));
                                        }
                                    } else {
                                        ly_template.setVisibility(View.VISIBLE);
                                        adapter = new com.wenld.multitypeadapter.a_2<ArchiveTemplateBean>(mContext, ArchiveTemplateBean.class, R.layout.item_archive_template_layout) {
                                            @Override
                                            protected void a(com.wenld.multitypeadapter.a.e holder, final ArchiveTemplateBean bean, int position) {
                                                TextView tv_template_name = (TextView) holder.a(R.id.tv_template_name);
                                                ImageView iv_template_select = (ImageView) holder.a(R.id.iv_template_select);
                                                tv_template_name.setText(bean.getName());
                                                iv_template_select.setSelected(bean.isSelected());
                                                holder.itemView.setOnClickListener(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                        // Selection is single: every other template is
                                                        // cleared before this one is marked, so confirm
                                                        // picks up exactly one.
                                                        for (ArchiveTemplateBean archiveTemplateBean : beanList) {
                                                            if (archiveTemplateBean.isSelected()) {
                                                                archiveTemplateBean.setSelected(false);
                                                            }
                                                        }
                                                        bean.setSelected(true);
                                                        adapter.notifyDataSetChanged();
                                                    }
                                                });
                                            }
                                        };
                                        adapter.a(beanList);
                                        recyclerView.setAdapter(adapter);
                                        btn_confirm.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                // Confirm does nothing until a template is selected.
                                                for (ArchiveTemplateBean archiveTemplateBean : beanList) {
                                                    if (archiveTemplateBean.isSelected()) {
                                                        popupShareWindow.dismiss();
                                                        downloadCloudPdf(archiveTemplateBean);
                                                        break;
                                                    }
                                                }
                                            }
                                        });

                                    }
                                }
                            });
                        }
                    });

                }
            }
        });
        // Closes the popup and opens ShareActivity with the request id, request time and bh.
        ly_share_gallery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupShareWindow.dismiss();
                ShareActivity.start(mContext, 2, mBasicCloudService.requestId, 0, mBasicCloudService.requestTime, mBasicCloudService.bh);
            }
        });
        // Any tap on the backdrop outside the content closes the popup.
        popView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupShareWindow.dismiss();
            }
        });
        popupShareWindow = new PopupWindow(popView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        popupShareWindow.setFocusable(true);
        popupShareWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        popupShareWindow.showAtLocation(anchorView, Gravity.START | Gravity.TOP, 0, 0);
    }


    // 打开相机为该图库拍照
    static final void launchCamera(CloudServiceDetailMgr mgr, Gallery gallery, JoinPoint joinPoint) {
        // Opens the camera screen for the gallery with request code 71, passing its id, name,
        // outline, map type, business id and task state. The outline is the second shape field
        // unless that one is empty, in which case the first shape field is sent.
        Intent intent = new Intent(mgr.mContext, SelfCameraActivity.class);
        intent.putExtra("gallery_dir", SurveyApp.USER_PATH + File.separator + "gallery");
        intent.putExtra("from_tag", 1);
        intent.putExtra("isRecordMode", false);
        intent.putExtra("gallery_id", gallery.getId());
        intent.putExtra("gallery_name", gallery.getGalleryName());
        intent.putExtra("gallery_shape", TextUtils.isEmpty(gallery.getShape1()) ? gallery.getShape() : gallery.getShape1());
        intent.putExtra("map_type", ((MainActivity) mgr.mContext).getMapType());
        intent.putExtra("biz_id", gallery.getBizid());
        intent.putExtra("task_state", gallery.getTaskState());
        intent.putExtra("request_code", 71);
        ((Activity) mgr.mContext).startActivityForResult(intent, 71);
    }

    /**
     * Unregisters each receiver still set and clears it, so a second call from destroyLayout skips
     * them.
     */
    private void unregistBroadcast() {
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
     * Fetches the four temporal lists into the fields in a fixed order, stopping at the first
     * failure, and always posts message 3. The handler opens the cloud service screen only while
     * m_bResult is still true.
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
                m_bResult = mApp.getSurveyLogic().getCloudAnalyzeTemporal("遥感影像分析",
                        remoteTemporals, strErr);
                if (m_bResult) {
                    m_bResult = mApp.getSurveyLogic().getCloudAnalyzeTemporal("地类分析",
                            landTemporals, strErr);
                    if (m_bResult) {
                        m_bResult = mApp.getSurveyLogic().getCloudAnalyzeTemporal("基本农田分析",
                                farmTemporals, strErr);
                        if (m_bResult) {
                            m_bResult = mApp.getSurveyLogic().getCloudAnalyzeTemporal("规划分析",
                                    planTemporals, strErr);
                        }
                    }
                }

                // Posted whatever the outcome; the handler reads m_bResult.
                Message msg = new Message();
                msg.what = 3;
                mHandler.sendMessage(msg);
            }
        });
    }


    // 移动并缩放到Bound范围
    private void zoomToBound(ArrayList<GeoPoint> geoPoints) {
        // 原始是WGS84  转为GCJ02
        ArrayList<GeoPoint> geoList = geoPoints;
        // Points are moved to GCJ-02 when the map uses it. The bounds then grow by a tenth of
        // their size on every side, and the map is fitted into the strip between the title bar and
        // the lower panels.
        if (mApp.is_gcj02) {
            geoList = new ArrayList<>();
            for (GeoPoint temp : geoPoints) {
                geoList.add(GCJ02Util.gps84ToGcj02Geo(temp));
            }
        }
        MapBounds bounds = MapUtil.getMapBounds(mProj, geoList);
        // 扩大bounds，周围预留1/10空间
        MapPos min = bounds.getMin();
        MapPos max = bounds.getMax();
        double dx = max.getX() - min.getX();
        double dy = max.getY() - min.getY();
        // A 1000-unit-wide extent becomes 1200 units wide, 100 units added on each side.
        min = new MapPos(min.getX() - dx / 10, min.getY() - dy / 10);
        max = new MapPos(max.getX() + dx / 10, max.getY() + dy / 10);
        MapBounds boundsSp = new MapBounds(min, max);
        // 构造屏幕边界--菜单栏上面区域,不包括到顶部
        ScreenPos min2 = new ScreenPos(0, titleView.getLayoutParams().height);
        // The strip's bottom is the screen height minus the status bar, table, type bar and bottom
        // bar, the same sum showLink uses for its crop.
        ScreenPos max2 = new ScreenPos(DensityUtil.getScreenWidth(mContext),
                DensityUtil.getScreenHeight(mContext) - DensityUtil.getStatusBarHeight(mContext)
                        - tableView.getLayoutParams().height
                        - view_analyze_type.getLayoutParams().height
                        - bottom_oper_view.getLayoutParams().height);
        ScreenBounds screenBounds = new ScreenBounds(min2, max2);
        ((MainActivity) mContext).getMapView().moveToFitBounds(boundsSp, screenBounds, false, 0);
    }

    /**
     * Sets the zoom, measures how much map the visible strip spans at that zoom, and builds a box
     * of that size centred on the point, which zoomToBound then fits. Because zoomToBound adds a
     * 10% margin on each side, the final view is a little wider than the requested zoom.
     */
    private void zoomToCenter(GeoPoint geoPoint, float zoom) {
        ((MainActivity) mContext).getMapView().setZoom(zoom, 0);
        // 构造屏幕边界
        ScreenPos min2 = new ScreenPos(0, titleView.getLayoutParams().height);
        ScreenPos max2 = new ScreenPos(DensityUtil.getScreenWidth(mContext),
                DensityUtil.getScreenHeight(mContext) - DensityUtil.getStatusBarHeight(mContext)
                        - tableView.getLayoutParams().height
                        - hlv_analyze_type.getLayoutParams().height);

        MapPos mapPos1 = ((MainActivity) mContext).getMapView().screenToMap(min2);
        MapPos mapPos2 = ((MainActivity) mContext).getMapView().screenToMap(max2);

        GeoPoint gp1 = PubDef.MapPos84ToGeoPoint(mProj.toWgs84(mapPos1));
        GeoPoint gp2 = PubDef.MapPos84ToGeoPoint(mProj.toWgs84(mapPos2));
        // A strip spanning 20,000 by 10,000 microdegrees gives a box of ±10,000 latitude and
        // ±5,000 longitude around the point.
        GeoPoint gp3 = new GeoPoint(geoPoint.getLatitudeE6() + Math.abs(gp2.getLatitudeE6() - gp1.getLatitudeE6()) / 2
                , geoPoint.getLongitudeE6() - Math.abs(gp2.getLongitudeE6() - gp1.getLongitudeE6()) / 2
        );
        GeoPoint gp4 = new GeoPoint(geoPoint.getLatitudeE6() - Math.abs(gp2.getLatitudeE6() - gp1.getLatitudeE6()) / 2
                , geoPoint.getLongitudeE6() + Math.abs(gp2.getLongitudeE6() - gp1.getLongitudeE6()) / 2
        );
        ArrayList<GeoPoint> points = new ArrayList<>();
        points.add(gp3);
        points.add(gp4);
        zoomToBound(points);
    }


    /**
     * Attaches the layout, building it through initUI when it was destroyed, or just makes it
     * visible when already attached. The map is then shown with every optional layer switched off.
     */
    @Override
    protected void addLayout() {
        if (!ViewUtil.checkViewAdded(mUiContainer, cloudServiceDetailLayout)) {
            if (cloudServiceDetailLayout == null) {
                initUI();
            }
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            mUiContainer.addView(cloudServiceDetailLayout, params);
        } else {
            cloudServiceDetailLayout.setVisibility(View.VISIBLE);
        }
        ((MainActivity) mContext).showMapWithLayers(false, false, false, false, false, false, false, false, false, false);
    }

    /**
     * Destroys this screen and restores the default map before the base class pops it. If no
     * screen is left, the map state is set to 6. If the screen now on top is a snap, VIP detail or
     * task detail screen, its layers are switched off again.
     */
    @Override
    public void backBtnClick() {
        destroyLayout();
        ((MainActivity) mContext).showDefaultMap();
        ((MainActivity) mContext).hideMapContainer();
        super.backBtnClick();
        if (mUiMgr.getLayoutMgrs().size() == 0) {
            ((MainActivity) mContext).showDefaultMap();
            ((MainActivity) mContext).getMapMgr().setStateShow(6);
        } else if (mUiMgr.getLayoutMgrs().size() != 0) {
            List<BaseLayoutMgr> baseLayoutMgrs = mUiMgr.getLayoutMgrs();
            BaseLayoutMgr baseLayoutMgr = baseLayoutMgrs.get(baseLayoutMgrs.size() - 1);
            if (baseLayoutMgr instanceof SnapDetailMgr || baseLayoutMgr instanceof CloudVipDetailNewMgr || baseLayoutMgr instanceof DailyTaskPrjTbDetailMgr) {
                ((MainActivity) mContext).showMapWithLayers(false, false, false, false, false, false, false, false, false, false);
            }
        }
    }

    /**
     * Undoes initUI: removes the layout listener, the view, the map layers and the receivers, and
     * disposes the subscriptions. Selection indices, frame height and query time return to their
     * starting values. The data sources become null, so no overlay may be drawn until initUI runs
     * again.
     */
    @Override
    public void destroyLayout() {
        if (photo_frame != null && mOnGlobalLayoutListener != null) {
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
        unregistBroadcast();
        if (compositeDisposable != null)
            compositeDisposable.dispose();

    }

    /**
     * Hides without destroying. The view stays built and the layers are only detached from the
     * map, and the focus and zoom are saved for showLayoutFromStack.
     */
    @Override
    public void hiddenLayout() {
        if (photo_frame != null && mOnGlobalLayoutListener != null)
            photo_frame.getViewTreeObserver().removeOnGlobalLayoutListener(mOnGlobalLayoutListener);
        if (cloudServiceDetailLayout != null) {
            cloudServiceDetailLayout.setVisibility(View.GONE);
        }
        if (m_layerPoint != null) {
            ((com.garralin.cloudquery_gansu.MainActivity) mContext).getMapView().getLayers().remove(m_layerPoint);
        }
        if (m_layerPolygon != null) {
            ((com.garralin.cloudquery_gansu.MainActivity) mContext).getMapView().getLayers().remove(m_layerPolygon);
        }

        mCenterPos = ((com.garralin.cloudquery_gansu.MainActivity) mContext).getMapView().getFocusPos();
        mZoomLevel = ((com.garralin.cloudquery_gansu.MainActivity) mContext).getMapView().getZoom();
    }

    /**
     * Visible only while the layout exists and is VISIBLE. The receivers use this to choose
     * between refreshing now and raising a flag.
     */
    @Override
    protected boolean isVisible() {
        return cloudServiceDetailLayout != null && cloudServiceDetailLayout.getVisibility() == View.VISIBLE;
    }

    @PermissionDenied
    public void onDenied() {
    }

    /**
     * Runs when the camera permission request with code 122, the code on takeMedia's annotation,
     * is cancelled.
     */
    @PermissionCancel(rquestCode = 122)
    public void onTakeMediaPermissionCancel() {
        ToastUtil.showMsg(mContext, "请在设置中打开拍照权限，否则该功能无法使用！");
    }

    /**
     * 更新数据
     */
    public void refreshCloudDetail(int selAnalyzeTypeIndex) {
        // Central refresh for one analysis type. It marks the type, moves the pager, scrolls the
        // list by a width if needed, and updates the source and picture. It then sets the title
        // number, type text and switch label for the mode, and the total area. The parameter
        // shadows the field and is copied into it first.
        this.selAnalyzeTypeIndex = selAnalyzeTypeIndex;
        //更新下半部分的分析类型选择
        for (int i = 0; i < analyzeTypeList.size(); i++) {
            if (i == selAnalyzeTypeIndex) {
                this.analyzeTypeList.get(i).isSel = true;
            } else {
                this.analyzeTypeList.get(i).isSel = false;
            }
        }
        analyseAdapter.notifyDataSetChanged();

        detailViewPager.setCurrentItem(selAnalyzeTypeIndex);
        // Scrolls by one list width only when the item is outside the visible range.
        if (selAnalyzeTypeIndex > hlv_analyze_type.getLastVisiblePosition()) {
            hlv_analyze_type.scrollByOffset(hlv_analyze_type.getWidth());
        }
        if (selAnalyzeTypeIndex < hlv_analyze_type.getFirstVisiblePosition()) {
            hlv_analyze_type.scrollByOffset(-hlv_analyze_type.getWidth());
        }
        refreshCloudSource();

        //上半部分的更新
        if (selAnalyzeModelIndex == 0 || selAnalyzeModelIndex == 1) {
            //图片详情
            showPic(this.selAnalyzeModelIndex);
        } else if (selAnalyzeModelIndex == -2) {
            //高清大图
            showHDImage();
        }

        // Normal mode uses the same numbering rule as refreshNameTv: a numeric bh below the last
        // cloud number plus 2 gets "NO.", and anything else is shown raw with the type hidden.
        if (mCloudMod == CloudMod.Normal) {
            //编号
            if (TextUtils.isEmpty(mBasicCloudService.bh)) {
                tv_cloud_num.setVisibility(View.GONE);
            } else {
                tv_cloud_num.setVisibility(View.VISIBLE);
                //判断云类型
                if (!StringUtil.isNumeric(mBasicCloudService.bh)
                        || Integer.valueOf(mBasicCloudService.bh) >= CloudDbManager.getInstance(mContext.getApplicationContext()).getLastCloudBh(strErr) + 2) {
                    tv_cloud_type.setVisibility(View.GONE);
                    tv_cloud_num.setText(mBasicCloudService.bh);
                } else {
                    tv_cloud_num.setText("NO." + mBasicCloudService.bh);
                }
            }
            //云类型切换
            if (mBasicCloudService.tag.contains("省级基础")
                    || mBasicCloudService.tag.contains("省级高级")) {
                //省级标签,则显示切换国家
                title_cloud_detail_switch_tv.setText("切换国家");
                // Every mode shows the switch; provincial tags offer the national view and all
                // others the provincial one.
                title_cloud_detail_switch.setVisibility(View.VISIBLE);
            } else {
                title_cloud_detail_switch_tv.setText("切换省级");
                title_cloud_detail_switch.setVisibility(View.VISIBLE);
            }
            //标签-基础查询-高级查询
            if (mBasicCloudService.tag.contains("基础查询")
                    || mBasicCloudService.tag.contains("省级基础")) {
                tv_cloud_type.setText("基础查询");
            } else if (mBasicCloudService.tag.contains("高级查询")
                    || mBasicCloudService.tag.contains("省级高级")) {
                tv_cloud_type.setText("高级查询");
            } else if (mBasicCloudService.tag.contains("专题")) {
                tv_cloud_type.setText("专题查询");
            } else {
                tv_cloud_type.setText("");
            }
        } else if (mCloudMod == CloudMod.Wy) {
//            表示外业模式下的云
            tv_cloud_num.setVisibility(View.GONE);
            // In Wy mode the number moves into the type text as "编号：<bh>", and the number view is
            // hidden.
            tv_cloud_type.setText("编号：" + mBasicCloudService.bh);
            if (mBasicCloudService.tag.contains("省级基础")
                    || mBasicCloudService.tag.contains("省级高级")) {
                //省级标签,则显示切换国家
                title_cloud_detail_switch_tv.setText("切换国家");
                title_cloud_detail_switch.setVisibility(View.VISIBLE);
            } else {
                title_cloud_detail_switch_tv.setText("切换省级");
                title_cloud_detail_switch.setVisibility(View.VISIBLE);
            }

        } else if (mCloudMod == CloudMod.Gallery) {
            //若是照片模块过来的云,则显示照片名称
            tv_cloud_type.setVisibility(View.GONE);
            tv_cloud_num.setVisibility(View.VISIBLE);
            if (TextUtils.isEmpty(mBasicCloudService.bh)) {
                tv_cloud_num.setText(StringUtil.getString(mGalleryName, ""));
            } else {
                tv_cloud_num.setText(mBasicCloudService.bh);
            }

            //云类型切换
            if (mBasicCloudService.tag.contains("省级基础")
                    || mBasicCloudService.tag.contains("省级高级")) {
                //省级标签,则显示切换国家
                title_cloud_detail_switch_tv.setText("切换国家");
                title_cloud_detail_switch.setVisibility(View.VISIBLE);
            } else {
                title_cloud_detail_switch_tv.setText("切换省级");
                title_cloud_detail_switch.setVisibility(View.VISIBLE);
            }
        }

        //面积
        tvTotalAreas.setText(Constant.DF_CLOUD_RESULT_DISPLAY.format(mBasicCloudService.mj));
    }

    /**
     * 设置云服务详细信息页面必要数据
     */

    public void setData(CloudService cloudService, CloudMod cloudMod, String galleryName, boolean canAccept,
                        boolean canCancel, String sharedId, String chatMsgId) {
        // Loads a service for display. It stores the arguments, reads the HD image, and rebuilds
        // analyzeTypeList from the exchange types, keeping only types the tag's node list allows
        // and loading their images. It then sorts the list, sets the share controls and provincial
        // flag, draws the overlay and selects the first type. initUI must have run first.
        mBasicCloudService = cloudService;
        mCloudMod = cloudMod;
        mGalleryName = galleryName;
        mCanAccept = canAccept;
        mCanCancel = canCancel;
        mShareId = sharedId;
        mChatMsgId = chatMsgId;
        mBasicCloudService.imageHDByte = CloudDbManager.getInstance(mContext).getCloudHDImageFromCloud(mBasicCloudService.id, strErr);
        Common.CLOUD_TAG = mBasicCloudService.tag;

        analyzeTypeList.clear();
        //获取云服务可用的分析类型
        List<CloudQueryItem> cloudNodeList = CloudUtil.getCloudQueryItemsByTag(mBasicCloudService.tag, mApp.getCloudNodeList());
        String[] analyzeTypeSrr = getAnalyzeType(mBasicCloudService.analyzeType_exchange);
        for (int i = 0; i < analyzeTypeSrr.length; i++) {
            CloudQueryItem cloudQueryItem = CloudUtil.getCloudQueryItemFromAnalyzeType(analyzeTypeSrr[i], mApp.getCloudNodeList());
            // A type is skipped when the tag allows no items or the type is unknown. A failed
            // image load only toasts, and the type is still listed.
            if (!CollectionUtil.isNotEmpty(cloudNodeList) || cloudQueryItem == null) {
                continue;
            }
            //拿当前云对应标签所拥有的分析类型与cloudNodeList对比
            if (cloudNodeList.contains(cloudQueryItem)) {
                CloudAnalyseEntity entity = new CloudAnalyseEntity(cloudQueryItem);
                String tableName = CloudUtil.getImgTableName(cloudQueryItem);
                if (!CloudDbManager.getInstance(mContext).getCloudImageFromCloud(mBasicCloudService.id, tableName, entity.imageList, strErr)) {
                    ToastUtil.showMsg(mContext, "获取" + entity.showAnalyseName + "结果截图失败：" + strErr);
                }
                analyzeTypeList.add(entity);
            }
        }
        //重新排序
        Collections.sort(analyzeTypeList, new Comparator() {
            @Override
            public int compare(Object o1, Object o2) {
                return compareByOrder((CloudAnalyseEntity) o1, (CloudAnalyseEntity) o2);
            }

            public int compareByOrder(CloudAnalyseEntity first, CloudAnalyseEntity second) {
                // Entries without a query item sort as order 99; for example, orders 3, none and 1
                // become 1, 3, none. Collections.sort is stable, so equal orders keep their string
                // order.
                int order1 = first.cloudQueryItem != null ? first.cloudQueryItem.getOrder() : 99;
                int order2 = second.cloudQueryItem != null ? second.cloudQueryItem.getOrder() : 99;
                return order1 - order2;
            }
        });
        // Both adapters share the list and are refreshed after sorting; the table adapter also
        // gets the service id and area.
        analyseAdapter.notifyDataSetChanged();
        tableAdapter.updateData(analyzeTypeList, mBasicCloudService.id, mBasicCloudService.mj);
        //处理下分享的样式
        if (mCanCancel || mCanAccept) {
            // Shared results hide the share icon, the advanced button and the edit icon, and show
            // the accept or cancel button.
            shareView.setVisibility(View.INVISIBLE);
            btn_share_oper.setVisibility(View.VISIBLE);
            ll_adv_query_btn.setVisibility(View.GONE);
            iv_edit.setVisibility(View.GONE);
            if (mCanAccept) {
                btn_share_oper.setText(mContext.getResources().getText(R.string.share_cloud_accept_oper));
            } else {
                btn_share_oper.setText(mContext.getResources().getText(R.string.share_cloud_cancel_oper));
            }
        } else {
            //非分享过来的云,显示分享按钮并刷新高级查询
            if (!TextUtils.isEmpty(mShareId) || !TextUtils.isEmpty(mChatMsgId)) {
                // Own results show the share icon unless a share or chat id was passed.
                shareView.setVisibility(View.INVISIBLE);
            } else {
                shareView.setVisibility(View.VISIBLE);
            }
            btn_share_oper.setVisibility(View.GONE);
            refreshHighQuery();
        }

        // The gallery button is hidden for results opened from a gallery; the task button is
        // hidden in every mode.
        if (mCloudMod == CloudMod.Gallery) {
            iv_gallery.setVisibility(View.GONE);
            task_2_task.setVisibility(View.GONE);
        } else {
            iv_gallery.setVisibility(View.VISIBLE);
            task_2_task.setVisibility(View.GONE);
        }

        // Only the base and advanced provincial tags set the flag; a "省级时序" result shows the
        // national buttons.
        if (mBasicCloudService.tag.contains("省级基础")
                || mBasicCloudService.tag.contains("省级高级")) {
            //省级标签
            mIsShowSj = true;
        } else {
            mIsShowSj = false;
        }

        //创建图层并定位到云的位置
        showOverlay();
        //默认选中第一个分析类型
        refreshCloudDetail(0);
    }

    /**
     * Entry point for the handlers here. It sets the sibling root before the inner setData, so the
     * bottom buttons and the analysis icon can be computed from it afterwards. The boolean
     * parameters shadow the fields of the same names and are passed on unchanged.
     */
    public void setData(CloudServiceRoot cloudServiceRoot, CloudService cloudService,
                        CloudMod cloudMod, String GalleryName,
                        boolean mCanAccept, boolean mCanCancel,
                        String shareId, String chatMsgId) {
        mCloudServiceRoot = cloudServiceRoot;
        setData(cloudService, cloudMod, GalleryName, mCanAccept, mCanCancel, shareId, chatMsgId);
        refreshBottomCloudBtn();
        resetCloudAnalyseIcon();
    }

    /**
     * Hides the screen on top and lets the base class register this one. Any existing view is then
     * destroyed and rebuilt, so each showLayout starts with fresh views, receivers and layers.
     * Callers must call setData afterwards, as the handlers here do.
     */
    @Override
    public void showLayout() {
        List<BaseLayoutMgr> list = mUiMgr.getLayoutStack();
        if (list.size() > 0) {
            list.get(list.size() - 1).hiddenLayout();
        }

        // The layout is still set at this point only if this manager is already built, which is
        // why the teardown comes after the base call.
        super.showLayout();
        if (cloudServiceDetailLayout != null) {
            destroyLayout();
        }

        //初始化控件
        addLayout();
        // Recreated when missing or disposed, because destroyLayout disposes the old container.
        if (compositeDisposable == null || compositeDisposable.isDisposed()) {
            compositeDisposable = new CompositeDisposable();
        }
    }

    /**
     * Returns to this screen without rebuilding it. It re-adds the layout listener and the map
     * layers, applies any type change or query state change that arrived while hidden, and
     * restores the map position saved by hiddenLayout.
     */
    @Override
    public void showLayoutFromStack() {
        addLayout();

        if (photo_frame != null && mOnGlobalLayoutListener != null)
            photo_frame.getViewTreeObserver().addOnGlobalLayoutListener(mOnGlobalLayoutListener);
        // A type chosen on another screen gets its sort reset and the screen refreshed here, now
        // that it is visible again.
        if (mIsAnalyzeTypeChange) {
            analyzeTypeList.get(selAnalyzeTypeIndex).mjSortType = DEFAULT_SORT_TYPE;
            tableAdapter.notifyDataSetChanged();
            refreshCloudDetail(selAnalyzeTypeIndex);
            //上半部分的更新
            if (selAnalyzeModelIndex == 0 || selAnalyzeModelIndex == 1) {
                //图片详情
                showPic(selAnalyzeModelIndex);
            } else if (selAnalyzeModelIndex == -2) {
                //高清大图
                showHDImage();
            }
            mIsAnalyzeTypeChange = false;
        }
        // Receivers only flag these changes while hidden; the refresh happens here.
        if (mHasNewVipQuery || mIsVipStateChange) {
            refreshHighQuery();
            mHasNewVipQuery = false;
            mIsVipStateChange = false;
        }
        if (m_layerPolygon != null) {
            ((com.garralin.cloudquery_gansu.MainActivity) mContext).getMapView().getLayers().add(m_layerPolygon);
        }
        if (m_layerPoint != null) {
            ((com.garralin.cloudquery_gansu.MainActivity) mContext).getMapView().getLayers().add(m_layerPoint);
        }

        // Only set after a hiddenLayout, so a first show keeps the position chosen by showOverlay.
        if (mCenterPos != null) {
            ((com.garralin.cloudquery_gansu.MainActivity) mContext).getMapView().setFocusPos(mCenterPos, 0f);
            ((com.garralin.cloudquery_gansu.MainActivity) mContext).getMapView().setZoom(mZoomLevel, 0f);
        }
    }

    /**
     * 切换不同类型的结果
     */
    private class AnalyzeTypeChangeReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Takes the "index" extra, defaulting to 0, as the selected type. When visible, that
            // type's sort is reset and the screen refreshed at once. Otherwise the flag leaves the
            // work to showLayoutFromStack.
            mIsAnalyzeTypeChange = true;
            int index = intent.getIntExtra("index", 0);
            selAnalyzeTypeIndex = index;
            if (isVisible()) {
                analyzeTypeList.get(selAnalyzeTypeIndex).mjSortType = DEFAULT_SORT_TYPE;
                refreshCloudDetail(selAnalyzeTypeIndex);
                //上半部分的更新
                if (selAnalyzeModelIndex == 0 || selAnalyzeModelIndex == 1) {
                    //图片详情
                    showPic(selAnalyzeModelIndex);
                } else if (selAnalyzeModelIndex == -2) {
                    //高清大图
                    showHDImage();
                }
                mIsAnalyzeTypeChange = false;
            }
        }
    }

    /**
     * 接收到新的云查询结果
     */
    private class NewCloudResultReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Raises mIsVipStateChange when any id in the "ids" extra belongs to a sibling query,
            // or else to an analysis row of the same request. The screen refreshes now if visible;
            // otherwise showLayoutFromStack does it. The "ids" extra is required.
            if (mCloudServiceRoot == null || CollectionUtil.isEmpty(mCloudServiceRoot.getCloudServices())) {
                return;
            }
            ArrayList<String> new_ids = intent.getStringArrayListExtra("ids");
            for (CloudService cloudService : mCloudServiceRoot.getCloudServices()) {
                for (String id : new_ids) {
                    if (cloudService.id != null && id != null
                            && cloudService.id.equals(id)) {
                        //若对应,则刷新对应的几类数据,若当前就在列表中则刷新Ui
                        mIsVipStateChange = true;
                    }
                }
            }

            // Analysis rows are not in mCloudServiceRoot, so they are looked up in the database
            // only when no sibling matched.
            if (!mIsVipStateChange) {
                CloudServiceRoot cloudServiceRoot = new CloudServiceRoot();
                cloudServiceRoot.setRequestId(mCloudServiceRoot.getRequestId());
                CloudDbManager.getInstance(mContext).getRootCloudAnalyseFromDbByRequestId(cloudServiceRoot, strErr);
                if (cloudServiceRoot.getCloudServices().size() > 0) {
                    for (CloudService cloudService : cloudServiceRoot.getCloudServices()) {
                        for (String id : new_ids) {
                            if (cloudService.id != null && id != null
                                    && cloudService.id.equals(id)) {
                                //若对应,则刷新对应的几类数据,若当前就在列表中则刷新Ui
                                mIsVipStateChange = true;
                                break;
                            }
                        }
                    }
                }
            }

            // The flag is cleared only after a refresh, so a hidden screen keeps it for later.
            if (isVisible() && mIsVipStateChange) {
                refreshCloudServiceRoot();
                mIsVipStateChange = false;
            }
        }
    }

    /**
     * 显示云的图层并定位到云
     */
    public void showOverlay() {
        //创建图层
        addCloudOverlay();

        // Draws the outline and marker for the shown service first, then moves the map to it.
        focusAndZoomToCloud();
    }

    /**
     * Annotated for the camera permission with request code 122, the same code that
     * onTakeMediaPermissionCancel's annotation names.
     */
    @Permission(value = "android.permission.CAMERA",
            requestCode = 122)
    public void takeMedia(Gallery gall) {
    }


}
