/*
 * Shows the detail page of one cloud query result: a title with its number, a strip and a view
 * pager of analysis types, each with a result table, and an image area. The image area can show a
 * photo analysis image, a thematic map, a high-definition screenshot or an overlay on the main map
 * view. setData, or the overload that also takes the root, runs after showLayout; it fills
 * analyzeTypeList, which the tab adapter, the pager's table adapter and the grid popup all read,
 * and then calls refreshCloudDetail(0). Type switches from the tab strip, the pager, the grid
 * popup and the broadcast receiver go through refreshCloudDetail and then showPic or showHDImage.
 * Submitting analyses, re-querying, renaming, building a share link and creating a quick snap run
 * off the main thread and report back through ThreadUtil.runOnUiThread, mHandler or RxJava
 * consumers. destroyLayout removes the map layers, unregisters the two local broadcast receivers
 * and disposes the Rx subscriptions.
 */
package com.garralin.cloudquery_leader.cloud;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.garralin.cloudquery_gansu.R;
import com.garralin.cloudquery_leader.BaseLayout;
import com.garralin.cloudquery_leader.LogHelper;
import com.garralin.cloudquery_leader.MainActivity;
import com.garralin.cloudquery_leader.MgrRegistry;
import com.garralin.cloudquery_leader.app.Common;
import com.garralin.cloudquery_leader.app.PubDef;
import com.garralin.cloudquery_leader.app.SortType;
import com.garralin.cloudquery_leader.app.SurveyApp;
import com.garralin.cloudquery_leader.app.UserDbManager;
import com.garralin.cloudquery_leader.cloud.adapter.CloudServiceDetailAnalyseRecyclerAdapter;
import com.garralin.cloudquery_leader.cloud.adapter.CloudTypeOpenAdapter;
import com.garralin.cloudquery_leader.cloud.adapter.ComonCloudDetailTableRecyAdapterNew;
import com.garralin.cloudquery_leader.cloud.bean.AnalyzeTypeTemporal;
import com.garralin.cloudquery_leader.cloud.bean.CloudAnalyseEntity;
import com.garralin.cloudquery_leader.cloud.bean.CloudMod;
import com.garralin.cloudquery_leader.cloud.bean.CloudQueryItem;
import com.garralin.cloudquery_leader.cloud.bean.CloudService;
import com.garralin.cloudquery_leader.cloud.bean.CloudServiceRoot;
import com.garralin.cloudquery_leader.cloud.bean.CloudTag;
import com.garralin.cloudquery_leader.cloud.bean.Constant;
import com.garralin.cloudquery_leader.cloud.bean.ImageEntity;
import com.garralin.cloudquery_leader.cloud.db.CloudDbManager;
import com.garralin.cloudquery_leader.cloud.util.CloudUtil;
import com.garralin.cloudquery_leader.cloud.view.CloudExpandTableDialogNew;
import com.garralin.cloudquery_leader.configtask.ui.ConfigTaskTubanDetailMgr;
import com.garralin.cloudquery_leader.configtask.ui.ConfigTaskTubanNewDetailMgr;
import com.garralin.cloudquery_leader.dailytask.DailyTaskPrjTbDetailMgr;
import com.garralin.cloudquery_leader.gallery.bean.Gallery;
import com.garralin.cloudquery_leader.gallery.camera.SelfCameraActivity;
import com.garralin.cloudquery_leader.gallery.quicksnap.SnapDetailMgr;
import com.garralin.cloudquery_leader.mgr.MapMgr;
import com.garralin.cloudquery_leader.permission.annotation.Permission;
import com.garralin.cloudquery_leader.permission.annotation.PermissionCancel;
import com.garralin.cloudquery_leader.permission.annotation.PermissionDenied;
import com.garralin.cloudquery_leader.util.ActivityUtil;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.ConnectUtil;
import com.garralin.cloudquery_leader.util.DensityUtil;
import com.garralin.cloudquery_leader.util.GeometryUtil;
import com.garralin.cloudquery_leader.util.ImageUtil;
import com.garralin.cloudquery_leader.util.JtsUtil;
import com.garralin.cloudquery_leader.util.MapUtil;
import com.garralin.cloudquery_leader.util.PhoneUtil;
import com.garralin.cloudquery_leader.util.PopupWindowUtil;
import com.garralin.cloudquery_leader.util.ProgressDilogUtil;
import com.garralin.cloudquery_leader.util.RxJavaUtil;
import com.garralin.cloudquery_leader.util.StringUtil;
import com.garralin.cloudquery_leader.util.ThreadUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.cloudquery_leader.util.ViewUtil;
import com.garralin.cloudquery_leader.view.NavGuideDialog;
import com.garralin.cloudquery_leader.view.SegmentControl;
import com.garralin.cloudquery_leader.workmate.bean.ArchiveTemplateBean;
import com.garralin.mobile.core.MapPos;
import com.garralin.mobile.core.MapPosVector;
import com.garralin.mobile.core.ScreenPos;
import com.garralin.mobile.core.ScreenPosVector;
import com.garralin.mobile.datasources.BitmapOverlayRasterTileDataSource;
import com.garralin.mobile.layers.RasterTileLayer;
import com.garralin.mobile.layers.TileSubstitutionPolicy;
import com.garralin.mobile.renderers.RendererCaptureListener;
import com.garralin.mobile.utils.BitmapUtils;
import com.github.chrisbanes.photoview.PhotoView;

import app.db2.TaskDao;
import app.util.FileUtil2;
import garralin.tdtlibrary.util.GeoPoint;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

import io.reactivex.functions.Consumer;
import app.log.LogUtils2;

import org.json.JSONArray;

import app.recycler.ItemViewHolder;

/**
 * Page manager built on CloudBaseDetailMgr, which supplies the state used here but not declared
 * here, such as mBasicCloudService, mCloudServiceRoot, mCloudMod, the share flags, the polygon and
 * point layers and mUiMgr. This subclass fills that state through setData and draws it.
 */
public class CloudServiceDetailMgr2 extends CloudBaseDetailMgr {

    /**
     * Sort order that an analysis type's area column is reset to whenever the selected type
     * changes, so a newly opened tab is sorted descending.
     */
    private static final SortType DEFAULT_SORT_TYPE = SortType.Desc;
    /**
     * Fallback index read from the analysis-type broadcast when the intent carries no "index"
     * extra.
     */
    private static final int INIT_ANALYZETYPE_SELINDEX = 0;
    private static final int TAKE_MEDIO = 10003;
    /**
     * Segment indexes of the image-mode control. In showPic, ANALYZE_MODEL_JT_INDEX picks image
     * type 0 and ANALYZE_MODEL_THEMATIC_MAP_INDEX picks type 1. ANALYZE_MODEL_ONLINE_MAP_INDEX
     * hides the picture panel and uses the map view instead.
     */
    public static final int ANALYZE_MODEL_JT_INDEX = 0; // 照片分析图
    public static final int ANALYZE_MODEL_THEMATIC_MAP_INDEX = 1; // 专题图
    /**
     * Negative value kept apart from the segment positions; the branches that compare against it
     * call showHDImage instead of showPic.
     */
    private static final int ANALYZE_MODEL_IMG_INDEX = -2; //原始截图
    public static final int ANALYZE_MODEL_ONLINE_MAP_INDEX = 2; //智能图
    /**
     * The mode that type switches and destroyLayout return the segment control to.
     */
    private int initAnalyzeModelIndex = ANALYZE_MODEL_JT_INDEX;
    private int selAnalyzeModelIndex = ANALYZE_MODEL_JT_INDEX;// 默认显示图片检索分析图
    /**
     * The mode shown before the last segment click. -1 means none, and it goes back to -1 whenever
     * the mode is forced to the initial one.
     */
    private int preAnalyzeModelIndex = -1;

    private ViewGroup subTypeView;
    private RelativeLayout captureView;

    private ViewGroup titleView;
    private View backView;
    private TextView tv_cloud_type;
    private TextView tv_cloud_num;
    private ImageView task_2_task;
    private ImageView iv_nav;
    private ImageView iv_gallery;
    private ImageView iv_edit;

    private LinearLayout view_empty;
    private LinearLayout view_long;
    private PhotoView photoview_image;
    private TextView cloud_detail_empty_text;
    private TextView cloud_detail_long_text;
    private PhotoView photoview_layer;

    // 分析类型tab
    private LinearLayout layout_analyze_type;
    // 分析类型table
    private ViewGroup tableView;
    // 统计
    private TextView tv_table_result;
    // 绘制面积
    private TextView tv_table_mj_draw;
    // 计算面积
    private TextView tv_table_mj_cal;

    // 专题图、照片分析图
    private SegmentControl map_cloud_detail_segcontrol;
    private View addPicOnMapView;
    private View map_cloud_detail_pic_content;

    private View view_analyze_type;
    private RecyclerView recycleView_analyze_type;

    private View tagLayout;
    private LinearLayout tagOperLayout;
    private ImageView img_tag_left;
    private ImageView img_tag_right;

    private View bottom_oper_view;
    private TextView tv_source;

    private TextView tvTotalAreas;
    /**
     * Records the photo frame's height each time a layout pass changes it while the page is
     * visible; setPhotoFrame reads mPrePhotoFrameHeight and does nothing while it is 0. The
     * listener is added in initUI and showLayoutFromStack and removed in hiddenLayout and
     * destroyLayout, so it is attached while the page is on screen.
     */
    private ViewTreeObserver.OnGlobalLayoutListener mOnGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            int currentHeight = photo_frame.getHeight();
            LogHelper.info("haha", "onGlobalLayout: " + currentHeight + ", " + mPrePhotoFrameHeight);
            if (isVisible() && currentHeight != mPrePhotoFrameHeight) {
                LogHelper.info("haha", "height changed ");
                mPrePhotoFrameHeight = currentHeight;
            }
        }
    };
    private View photo_frame;
    private CloudTypeOpenAdapter cloudTypeOpenAdapter;
    /**
     * One list shared by the tab strip adapter, the pager's table adapter and the grid popup
     * adapter. setData clears and refills it in place, so the adapters keep the same list object.
     * The switching code keeps isSel true on the entry at selAnalyzeTypeIndex and false on the
     * others.
     */
    private List<CloudAnalyseEntity> analyzeTypeList = new ArrayList<CloudAnalyseEntity>();
    private CloudServiceDetailAnalyseRecyclerAdapter analyseAdapter;
    private ComonCloudDetailTableRecyAdapterNew tableAdapter;
    private TextView tv_cloud_type_choose;
    private ImageView iv_cloud_type_open;
    //专题图的分析类型位置
    private int selAnalyzeTypeIndex;
    private ImageView img_analyze_type_left;
    private ImageView img_analyze_type_right;

    private ListView lv_table_detail;
    private ViewPager detailViewPager;

    // 当前广播
    private AnalyzeTypeChangeReceiver mAnalyzeTypeChangeBroadcastReceiver;
    /**
     * Both receivers are created and registered in initBroadcast, then unregistered and set to
     * null by unregistBroadcast from destroyLayout.
     */
    private NewCloudResultReceiver mNewCloudResultBroadcast;
    /** The list this page was opened from (Normal mode), told of a rename; null otherwise. */
    private CloudServicesMgr mIManager;
    /**
     * Last photo frame height seen by the layout listener; destroyLayout resets it to 0.
     */
    private int mPrePhotoFrameHeight = 0;
    /**
     * Set when an analysis-type broadcast arrives while the page is hidden; showLayoutFromStack
     * applies the stored selection and clears it.
     */
    private boolean mIsAnalyzeTypeChange = false;
    /**
     * Cleared together with mIsVipStateChange in showLayoutFromStack.
     */
    private boolean mHasNewVipQuery = false;
    /**
     * Set by NewCloudResultReceiver when an incoming result id belongs to this request. It is
     * cleared after the tag list refreshes, which happens at once only while the page is visible.
     */
    private boolean mIsVipStateChange = false;

    // 分析结果、面积排序的列
    private TextView tv_table_top_left, tv_table_top_mid, tv_table_top_right;
    private View cloud_detail_total_below_line;
    private LinearLayout ll_cloud_detail_table_total;
    private View table_top_right;
    private ImageView iv_table_top_right;
    private View table_top_divider_first, table_top_divider_second;

    /**
     * Overlay layer drawn by addBitmapOnMap. hiddenLayout takes it off the map but keeps the
     * reference, so showLayoutFromStack can add it back; destroyLayout and showPic drop it.
     */
    private RasterTileLayer bitmapLayer;
    /**
     * Layer built by addBitmapOnMapBySatellite; dismissSatelliteImagery removes it from the map
     * and clears the reference.
     */
    private RasterTileLayer satelliteImageryLayer;

    /**
     * Up to two encoded images read by refreshPic: index 0 feeds photoview_layer and index 1 feeds
     * photoview_image.
     */
    private List<byte[]> picBytes = new ArrayList<byte[]>();
    private boolean hasLayerPic = false;
    private boolean hasImagePic = false;
    /**
     * Records which picture refreshPic left visible: 0 for the layer picture, 1 for the image
     * picture, -1 for none.
     */
    private int selPicIndex = 0;

    /**
     * Filled by uploadShareCloud during getLink. The Create_Success branch appends it to the fixed
     * share message.
     */
    private StringBuffer strHtml = new StringBuffer();
    private View shareView; //标题页面，右上角分享按钮

    private ImageView iv_focus;
    private ImageView iv_locate;
    private ImageView iv_cloud_analyse;

    private List<AnalyzeTypeTemporal> remoteTemporals = new ArrayList<>();
    private List<AnalyzeTypeTemporal> landTemporals = new ArrayList<>();
    private List<AnalyzeTypeTemporal> farmTemporals = new ArrayList<>();
    private List<AnalyzeTypeTemporal> planTemporals = new ArrayList<>();

    private boolean mNeedAdvJbntbh = true;

    boolean isSatelliteOpen = false;

    private ImageView ivCloudSatellite;

    /**
     * Points parsed by showIQueryBitmapLayer from its JSON; addBitmapOnMap treats them as WGS84.
     * The list is cleared at the start of each parse that has at least one entry.
     */
    private List<MapPos> posList = new ArrayList<>();

    /**
     * Analysis chooser created by showAnalysePopupWindow and replaced on each call. Its send and
     * cancel handlers dismiss whichever instance is current when they are clicked.
     */
    private PopupWindow popupWindowChoose;

    private ProgressDialog mProgressSatelliteDialog;

    /**
     * Creates the satellite progress dialog at once. The views are not inflated until addLayout
     * first runs initUI.
     */
    public CloudServiceDetailMgr2(Context context, ViewGroup uiContainer,
                                  MgrRegistry mgrRegistry) {
        super(context, uiContainer, mgrRegistry);
        mProgressSatelliteDialog = ProgressDilogUtil.getProgressDialog(context);
    }

    /**
     * Inflates the page, binds the views, attaches the tab strip adapter to analyzeTypeList and
     * wires the pager, then calls initClick, initLayer, initBroadcast and initTagOperRecycler.
     * initClick must come after analyseAdapter is created, because it sets that adapter's item
     * listener.
     */
    private void initUI() {
        rootLayout = (ViewGroup) mInflater.inflate(R.layout.cloud_service_detail_layout2, null);

        subTypeView = rootLayout.findViewById(R.id.cloud_detail_subtype);

        captureView = (RelativeLayout) rootLayout.findViewById(R.id.cloud_detail_capture);

        ivCloudSatellite = rootLayout.findViewById(R.id.iv_cloud_satellite);

        titleView = rootLayout.findViewById(R.id.cloud_detail_table_title);

        backView = (View) rootLayout.findViewById(R.id.title_cloud_detail_pic_back);
        shareView = (View) rootLayout.findViewById(R.id.title_cloud_detail_pic_share);
        tv_cloud_num = (TextView) rootLayout.findViewById(R.id.title_cloud_detail_pic_num);
        tv_cloud_type = (TextView) rootLayout.findViewById(R.id.title_cloud_detail_pic_type);

        iv_edit = (ImageView) rootLayout.findViewById(R.id.iv_edit);
        // Edit and share start visible; setData hides them again for chat and gallery modes.
        iv_edit.setVisibility(View.VISIBLE);
        shareView.setVisibility(View.VISIBLE);

        layout_analyze_type = (LinearLayout) rootLayout.findViewById(R.id.cloud_detail_table_layout);
        img_analyze_type_left = (ImageView) rootLayout.findViewById(R.id.imgleft_detail);
        img_analyze_type_right = (ImageView) rootLayout.findViewById(R.id.imgright_detail);

        tagLayout = rootLayout.findViewById(R.id.cloud_detail_tag_layout);
        tagOperLayout = rootLayout.findViewById(R.id.cloud_detail_tag_oper_layout);
        img_tag_left = rootLayout.findViewById(R.id.imgleft_tag);
        img_tag_right = rootLayout.findViewById(R.id.imgright_tag);

        // 专题图、拍照分析图tab
        map_cloud_detail_segcontrol = (SegmentControl) rootLayout
                .findViewById(R.id.cloud_detail_map_pic_segcontrol);

        addPicOnMapView = rootLayout.findViewById(R.id.cloud_detail_add_pic_on_map);
        // The map-overlay toggle starts hidden. It carries the current addPicOnMap value, which is
        // false for a new object.
        addPicOnMapView.setSelected(addPicOnMap);
        addPicOnMapView.setVisibility(View.GONE);

        map_cloud_detail_pic_content = rootLayout
                .findViewById(R.id.cloudservice_detail_pic_content);

        photo_frame = rootLayout.findViewById(R.id.cloudservice_detail_photo_frame);

        photoview_layer = (PhotoView) rootLayout
                .findViewById(R.id.activity_cloudservice_detail_layer_pic);
        photoview_image = (PhotoView) rootLayout
                .findViewById(R.id.activity_cloudservice_detail_image_pic);
        view_empty = (LinearLayout) rootLayout.findViewById(R.id.activity_cloudservice_detail_empty_pic);
        view_long = (LinearLayout) rootLayout.findViewById(R.id.activity_cloudservice_detail_long_pic);
        cloud_detail_empty_text = (TextView) rootLayout
                .findViewById(R.id.cloud_detail_empty_text);
        cloud_detail_long_text = (TextView) rootLayout.findViewById(R.id.cloud_detail_long_text);

        view_analyze_type = rootLayout.findViewById(R.id.cloud_detail_analyze_type);

        recycleView_analyze_type = (RecyclerView) rootLayout.findViewById(R.id.cloud_detail_table_recycle_view);

        iv_cloud_type_open = (ImageView) rootLayout.findViewById(R.id.cloud_detail_type_open);
        tv_cloud_type_choose = (TextView) rootLayout
                .findViewById(R.id.cloud_detail_analysetype_choose_tv);

        tableView = rootLayout.findViewById(R.id.cloud_detail_table_layout);

        // 统计结果
        tv_table_result = (TextView) rootLayout.findViewById(R.id.cloud_detail_table_result);

        // 绘制面积
        tv_table_mj_draw = (TextView) rootLayout.findViewById(R.id.cloud_detail_table_mj_draw);
        tv_table_mj_draw.setVisibility(View.GONE);

        // 计算面积
        tv_table_mj_cal = (TextView) rootLayout.findViewById(R.id.cloud_detail_table_mj_cal);

        // 排序的列
        tv_table_top_left = (TextView) rootLayout.findViewById(R.id.cloud_detail_table_top_left);
        tv_table_top_mid = (TextView) rootLayout.findViewById(R.id.cloud_detail_table_top_mid);
        table_top_right = rootLayout.findViewById(R.id.cloud_detail_table_top_right);
        tv_table_top_right = (TextView) rootLayout.findViewById(R.id.cloud_detail_table_top_right_tv);
        iv_table_top_right = (ImageView) rootLayout.findViewById(R.id.cloud_detail_table_top_right_iv);
        table_top_divider_first = rootLayout.findViewById(R.id.cloud_detail_table_top_divider_first);
        table_top_divider_second = rootLayout.findViewById(R.id.cloud_detail_table_top_divider_second);

        ll_cloud_detail_table_total = (LinearLayout) rootLayout.findViewById(R.id.ll_cloud_detail_table_total);
        ll_cloud_detail_table_total.setVisibility(View.VISIBLE);
        cloud_detail_total_below_line = rootLayout.findViewById(R.id.cloud_detail_total_below_line);
        cloud_detail_total_below_line.setVisibility(View.VISIBLE);
        tvTotalAreas = (TextView) rootLayout.findViewById(R.id.cloud_detail_table_areas);

        // 查询结果表格
        lv_table_detail = (ListView) rootLayout.findViewById(R.id.cloud_detail_table_content_lv);
        detailViewPager = (ViewPager) rootLayout.findViewById(R.id.cloud_detail_viewpager);

        // 底部操作栏
        bottom_oper_view = (View) rootLayout.findViewById(R.id.cloud_detail_oper);
        tv_source = (TextView) rootLayout.findViewById(R.id.cloud_detail_source_tv);

        tagOperRecylcerView = rootLayout.findViewById(R.id.cloud_detail_tag_oper_recyclerview);
        btn_share_oper = (Button) rootLayout.findViewById(R.id.cloud_detail_oper_share_btn);

        iv_focus = rootLayout.findViewById(R.id.cloud_detail_iv_focus);
        iv_locate = rootLayout.findViewById(R.id.cloud_detail_iv_locate);
        iv_cloud_analyse = rootLayout.findViewById(R.id.iv_cloud_analyse);
        task_2_task = rootLayout.findViewById(R.id.task_2_task);
        iv_nav = rootLayout.findViewById(R.id.iv_nav);
        iv_gallery = rootLayout.findViewById(R.id.iv_quick_snap);

        // Starts on the photo analysis segment, which matches the initial selAnalyzeModelIndex.
        map_cloud_detail_segcontrol.setSelectedIndex(initAnalyzeModelIndex);

        TextView hintView = rootLayout.findViewById(R.id.hint_swift_right_tv);
        // The swipe hint hides on its first touch. Returning false leaves the event unconsumed, so
        // the view's normal touch handling still runs.
        hintView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                hintView.setVisibility(View.GONE);
                return false;
            }
        });

        // Emptied so the adapter starts with no tabs; setData fills the list later.
        analyzeTypeList.clear();

        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
        layoutManager.setOrientation(RecyclerView.HORIZONTAL);
        recycleView_analyze_type.setLayoutManager(layoutManager);
        analyseAdapter = new CloudServiceDetailAnalyseRecyclerAdapter(analyzeTypeList);
        recycleView_analyze_type.setAdapter(analyseAdapter);

        // ViewPager raises any limit below 1 to its default of 1, so the pager keeps one page on
        // each side of the current one.
        detailViewPager.setOffscreenPageLimit(-1);

        photo_frame.getViewTreeObserver().addOnGlobalLayoutListener(mOnGlobalLayoutListener);

        detailViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // 只有滑动完全停在某页时才切换分析类型
                if (selAnalyzeTypeIndex != position && positionOffset == 0 && positionOffsetPixels == 0) {
                    // refreshCloudDetail sets selAnalyzeTypeIndex before it calls setCurrentItem.
                    // The scroll callbacks from that programmatic move therefore see no difference
                    // and do not repeat the switch.
                    ivCloudSatellite.setVisibility(View.GONE);
                    analyzeTypeList.get(selAnalyzeTypeIndex).isSel = false;
                    analyzeTypeList.get(position).isSel = true;
                    selAnalyzeTypeIndex = position;
                    // The newly selected table goes back to the default sort, and the pager
                    // adapter is notified only when the sort actually changed.
                    if (analyzeTypeList.get(position).mjSortType != DEFAULT_SORT_TYPE) {
                        analyzeTypeList.get(position).mjSortType = DEFAULT_SORT_TYPE;
                        tableAdapter.notifyDataSetChanged();
                    }
                    // refreshCloudDetail redraws with the current image mode; the lines that
                    // follow then force the initial mode and draw again.
                    refreshCloudDetail(selAnalyzeTypeIndex);

                    // Returns to the initial mode; preAnalyzeModelIndex -1 records that no
                    // previous mode is kept.
                    selAnalyzeModelIndex = initAnalyzeModelIndex;
                    preAnalyzeModelIndex = -1;
                    map_cloud_detail_segcontrol.setSelectedIndex(selAnalyzeModelIndex);


                    // With initAnalyzeModelIndex equal to ANALYZE_MODEL_JT_INDEX, the showPic
                    // branch is the one taken here.
                    if (selAnalyzeModelIndex == ANALYZE_MODEL_JT_INDEX || selAnalyzeModelIndex == ANALYZE_MODEL_THEMATIC_MAP_INDEX) {
                        showPic(selAnalyzeModelIndex);
                    } else if (selAnalyzeModelIndex == ANALYZE_MODEL_IMG_INDEX) {
                        showHDImage();
                    }
                    LogHelper.info("haha", "onPageScrolled: " + position + ", " + positionOffset + ", " + positionOffsetPixels);
                }
            }

            @Override
            public void onPageSelected(int position) {
                LogHelper.info("haha", "onPageSelected: " + position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                LogHelper.info("haha", "onPageScrollStateChanged: " + state);
            }
        });

        // These run after all views are bound. The receivers registered by initBroadcast stay
        // registered until destroyLayout.
        initClick();
        initLayer();
        initBroadcast();
        initTagOperRecycler();
    }

    /**
     * 注册广播
     */
    private void initBroadcast() {
        //注册分析类型广播
        this.mAnalyzeTypeChangeBroadcastReceiver = new AnalyzeTypeChangeReceiver();
        // Registers through the application context; unregistBroadcast must use the same
        // LocalBroadcastManager instance. The first receiver listens for "analyze.type.change" and
        // the second for "new.cloud.result".
        LocalBroadcastManager.getInstance(mContext.getApplicationContext()).registerReceiver(this.mAnalyzeTypeChangeBroadcastReceiver,
                new IntentFilter("analyze.type.change"));

        //注册新云查询结果广播
        this.mNewCloudResultBroadcast = new NewCloudResultReceiver();
        LocalBroadcastManager.getInstance(mContext.getApplicationContext()).registerReceiver(this.mNewCloudResultBroadcast, new IntentFilter(
                "new.cloud.result"));
    }

    /**
     * Wires the page's click handlers and creates mProgressDialog, which the asynchronous flows
     * later show and dismiss.
     */
    private void initClick() {
        // detail返回
        Common.SetProgressDialog(this.mProgressDialog = new ProgressDialog(this.mContext), 0);
        // Back goes through the activity's own back handling rather than calling backBtnClick
        // directly.
        this.backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((Activity) CloudServiceDetailMgr2.this.mContext).onBackPressed();
            }
        });

        this.shareView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSharePopupWindow(rootLayout);
            }
        });

        // One button serves both chat modes. mCanAccept decides between accepting the share and
        // cancelling one's own share, both handled by inherited methods with mShareId and
        // mChatMsgId.
        this.btn_share_oper.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCanAccept) {
                    acceptCloud(mShareId, mChatMsgId);
                } else {
                    cancelMyShareCloud(mShareId, mChatMsgId);
                }
            }
        });

        // 专题图分析类型切换
        this.iv_cloud_type_open.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the grid hides the tab strip and shows the chooser label. The popup's
                // dismiss listener restores both and turns the arrow back down.
                iv_cloud_type_open.setImageResource(R.drawable.v_arrow_round_up);
                layout_analyze_type.setVisibility(View.GONE);
                recycleView_analyze_type.setVisibility(View.GONE);
                tv_cloud_type_choose.setVisibility(View.VISIBLE);
                showPopupWindow(iv_cloud_type_open);
            }
        });

        // A tab click does the same switch as the pager's settled scroll; a click on the tab that
        // is already selected is ignored.
        analyseAdapter.setOnItemClickListener(new CloudServiceDetailAnalyseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(CloudAnalyseEntity cloudAnalyseEntity, int currentIndex) {
                ivCloudSatellite.setVisibility(View.GONE);
                if (currentIndex != selAnalyzeTypeIndex) {
                    analyzeTypeList.get(selAnalyzeTypeIndex).isSel = false;
                    analyzeTypeList.get(currentIndex).isSel = true;
                    selAnalyzeTypeIndex = currentIndex;
                    if (analyzeTypeList.get(currentIndex).mjSortType != DEFAULT_SORT_TYPE) {
                        analyzeTypeList.get(currentIndex).mjSortType = DEFAULT_SORT_TYPE;
                        tableAdapter.notifyDataSetChanged();
                    }
                    refreshCloudDetail(selAnalyzeTypeIndex);

                    selAnalyzeModelIndex = initAnalyzeModelIndex;
                    preAnalyzeModelIndex = -1;
                    map_cloud_detail_segcontrol.setSelectedIndex(selAnalyzeModelIndex);
                    if (selAnalyzeModelIndex == ANALYZE_MODEL_JT_INDEX || selAnalyzeModelIndex == ANALYZE_MODEL_THEMATIC_MAP_INDEX) {
                        showPic(selAnalyzeModelIndex);
                    } else if (selAnalyzeModelIndex == ANALYZE_MODEL_IMG_INDEX) {
                        showHDImage();
                    }
                }
            }
        });

        // 照片分析图|专题图|原始截图tab切换
        this.map_cloud_detail_segcontrol.setOnSegmentControlClickListener(new SegmentControl.OnSegmentControlClickListener() {
            @Override
            public void onSegmentClick(int index) {
                // A repeated tap on the current segment changes nothing, so preAnalyzeModelIndex
                // keeps the last real change.
                if (selAnalyzeModelIndex == index)
                    return;

                preAnalyzeModelIndex = selAnalyzeModelIndex;
                selAnalyzeModelIndex = index;

                // 智能图
                if (index == ANALYZE_MODEL_ONLINE_MAP_INDEX) {
                    // Converts the stored WKB shape to WKT; a non-empty result hides the focus and
                    // locate buttons.
                    String wkt = JtsUtil.wkbToWkt(mBasicCloudService.shape);
                    if (!TextUtils.isEmpty(wkt)) {
                        iv_locate.setVisibility(View.GONE);
                        iv_focus.setVisibility(View.GONE);
                    }

                    ivCloudSatellite.setVisibility(View.GONE);
                } else {
                    // Leaving the online map mode removes the satellite imagery layer from the
                    // map.
                    ivCloudSatellite.setVisibility(View.GONE);
                    dismissSatelliteImagery();
                }

                // Picture modes draw through showPic or showHDImage; any other index falls into
                // the map branch.
                if (index == ANALYZE_MODEL_JT_INDEX || index == ANALYZE_MODEL_THEMATIC_MAP_INDEX) {
                    showPic(selAnalyzeModelIndex);
                    ivCloudSatellite.setVisibility(View.GONE);
                } else if (index == ANALYZE_MODEL_IMG_INDEX) {
                    showHDImage();
                    ivCloudSatellite.setVisibility(View.GONE);
                } else {
                    // Map branch: the picture panel and any overlay are removed and the analysis
                    // button hides. Locate shows only for map indexes other than
                    // ANALYZE_MODEL_ONLINE_MAP_INDEX.
                    iv_cloud_analyse.setVisibility(View.GONE);
                    iv_focus.setVisibility(View.VISIBLE);
                    if (index == ANALYZE_MODEL_ONLINE_MAP_INDEX) {
                        iv_locate.setVisibility(View.GONE);
                        iv_focus.setVisibility(View.GONE);
                    } else {
                        iv_locate.setVisibility(View.VISIBLE);
                    }

                    map_cloud_detail_pic_content.setVisibility(View.GONE);

                    if (bitmapLayer != null) {
                        ((MainActivity) mContext).getMapView().getLayers()
                                .remove(bitmapLayer);
                        bitmapLayer = null;
                    }

                    // Patrol results carry an image location JSON and a local image path. The
                    // image is laid over the map only when both are set.
                    if (!TextUtils.isEmpty(img_Location_xc)
                            && !TextUtils.isEmpty(img_localpath_xc)) {
                        showIQueryBitmapLayer(img_Location_xc, img_localpath_xc);
                    }
                }
            }
        });

        this.addPicOnMapView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggling moves the current picture between the photo views and a map overlay;
                // showPic redraws it with the new flag.
                addPicOnMap = !addPicOnMap;
                addPicOnMapView.setSelected(addPicOnMap);
                showPic(selAnalyzeModelIndex);
            }
        });

        this.iv_focus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignored until setData has supplied a service.
                if (mBasicCloudService != null) {
                    focusAndZoomToCloud();
                }
            }
        });

        this.iv_locate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                locate(true);
            }
        });

        this.iv_cloud_analyse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cloudAnalyseBtnClick();
            }
        });

        // 导航
        this.iv_nav.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                navToMission();
            }
        });

        // 随手拍
        this.iv_gallery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Looks up a gallery linked to this request id. An empty id after a successful
                // lookup means none exists, so a new quick snap is created; otherwise the existing
                // gallery reopens in the camera.
                Gallery gallery = new Gallery();
                if (!TaskDao.getInstance(mContext).loadGalleryByRequestId(mBasicCloudService.requestId,
                        gallery, mStrErr)) {
                    ToastUtil.showMsg(mContext, mStrErr.toString());
                } else {
                    if (TextUtils.isEmpty(gallery.getId())) {
                        newQuickSnap();
                    } else {
                        seeQuickSnap(gallery);
                    }
                }
            }
        });

        this.iv_edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showRenameView(rootLayout);
            }
        });

        this.tv_cloud_type.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping either title text acts as the edit button, but only while that button is
                // visible. In chat and gallery modes setData hides it, so rename cannot be reached
                // from the title there.
                if (iv_edit.getVisibility() == View.VISIBLE) {
                    iv_edit.callOnClick();
                }
            }
        });

        this.tv_cloud_num.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (iv_edit.getVisibility() == View.VISIBLE) {
                    iv_edit.callOnClick();
                }
            }
        });

        this.task_2_task.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Task conversion needs at least one service in the root. The first service is
                // reloaded from the database so its shape is present, and its WKT is filled in
                // before the root goes to the snap-to-task page.
                if (mCloudServiceRoot == null || mCloudServiceRoot.getCloudServices() == null || mCloudServiceRoot.getCloudServices().size() <= 0) {
                    ToastUtil.showMsg(mContext, "云查询内容为空,不可转换任务！" + mStrErr.toString());
                    return;
                }
                CloudService cloudService = mCloudServiceRoot.getCloudServices().get(0);
                if (!CloudDbManager.getInstance(mContext).getCloudQuerysFromDbById(cloudService,
                        mStrErr)) {
                    ToastUtil.showMsg(mContext, "获取云查询失败！" + mStrErr.toString());
                    return;
                }
                if (cloudService.shape == null) {
                    ToastUtil.showMsg(mContext, "获取云查询SHAPE图形失败！" + mStrErr.toString());
                    return;
                }
                cloudService.wkt = GeometryUtil.getWktFromWkb(cloudService.shape);
                mUiMgr.getSnapToTaskMgr().showLayout(mCloudServiceRoot);
            }
        });

        this.img_analyze_type_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The arrow buttons scroll their strips by 100 px: the left arrows by +100 and the
                // right arrows by -100.
                recycleView_analyze_type.scrollBy(100, 0);
            }
        });

        this.img_analyze_type_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                recycleView_analyze_type.scrollBy(-100, 0);
            }
        });

        this.img_tag_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tagOperRecylcerView.scrollBy(100, 0);
            }
        });

        this.img_tag_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tagOperRecylcerView.scrollBy(-100, 0);
            }
        });
    }

    /**
     * Removes the satellite layer from the map view and forgets it; with no layer it does nothing.
     */
    private void dismissSatelliteImagery() {
        if (satelliteImageryLayer != null) {
            ((MainActivity) mContext).getMapView().getLayers()
                    .remove(satelliteImageryLayer);
            satelliteImageryLayer = null;
        }
    }

    /**
     * Fits a bitmap onto four corners given in WGS84, ordered top-left, top-right, bottom-right,
     * bottom-left, as a raster layer, then zooms to the corners. It differs from addBitmapOnMap in
     * projection source, layer placement and opacity. The list needs at least four points because
     * corners 0 to 3 are read, and the bitmap must be non-null because its size is read. An empty
     * list only removes the old layer.
     */
    private void addBitmapOnMapBySatellite(Bitmap bitmap, List<MapPos> posList) {
        if (satelliteImageryLayer != null) {
            ((MainActivity) mContext).getMapView().getLayers().remove(satelliteImageryLayer);
            satelliteImageryLayer = null;
        }

        if (CollectionUtil.isEmpty(posList)) {
            return;
        }
        com.garralin.mobile.graphics.Bitmap geoBitmap;
        com.garralin.mobile.graphics.Bitmap cbitmap = BitmapUtils.createBitmapFromAndroidBitmap(bitmap);
        if (cbitmap != null) {
            geoBitmap = cbitmap;
        } else {
            geoBitmap = null;
        }

        MapPosVector mapPos = new MapPosVector();
        ScreenPosVector screenPos = new ScreenPosVector();

        // Bitmap pixel corners, paired in order with the three map points built below: (0,
        // height), (width, height) and (width, 0).
        ScreenPos sb = new ScreenPos(0f, bitmap.getHeight());
        ScreenPos sc = new ScreenPos(bitmap.getWidth(), bitmap.getHeight());
        ScreenPos sd = new ScreenPos(bitmap.getWidth(), 0f);

        screenPos.add(sb);
        screenPos.add(sc);
        screenPos.add(sd);
        List<MapPos> mapPosList = new ArrayList<MapPos>();
        ArrayList<GeoPoint> geoPointList = new ArrayList<GeoPoint>();
        // Each corner is kept twice: projected into the map's base projection for the geometry,
        // and as a GeoPoint for the final zoom.
        if (CollectionUtil.isNotEmpty(posList)) {
            for (MapPos mapPos84 : posList) {
                MapPos posOnMap = PubDef.getPosOnMapFrom84(((MainActivity) mContext).getMapView().getOptions().getBaseProjection(),
                        mapPos84);
                mapPosList.add(posOnMap);

                geoPointList.add(PubDef.MapPos84ToGeoPoint(mapPos84));
            }
        }

        // f3 is the projected length of the top edge (corner 0 to 1), and f4 is the length of the
        // left edge (corner 0 to 3).
        double f3 = Math.sqrt(
                Math.pow(mapPosList.get(1).getX() - mapPosList.get(0).getX(), 2)
                        + Math.pow(mapPosList.get(1).getY() - mapPosList.get(0).getY(), 2));

        double f4 = Math.sqrt(
                Math.pow(mapPosList.get(0).getX() - mapPosList.get(3).getX(), 2)
                        + Math.pow(mapPosList.get(0).getY() - mapPosList.get(3).getY(), 2));

        // 按图片宽高比换算的高度与实际边长之比
        double scaledHeight = bitmap.getHeight() * f3 / bitmap.getWidth();
        // Compares the height the bitmap needs to keep its aspect ratio across the top edge with
        // the real left edge. Example: corners (0,100), (200,100), (200,0), (0,0) give f3 = 200
        // and f4 = 100. A 200 x 100 bitmap then gives scaledHeight 100 and ratio 1, and a 200 x 50
        // bitmap gives 50 and ratio 0.5.
        double ratio = scaledHeight / f4;

        //左边距中点
        double x1 = (mapPosList.get(0).getX() + mapPosList.get(3).getX()) / 2.0f;
        double y1 = (mapPosList.get(0).getY() + mapPosList.get(3).getY()) / 2.0f;


        //右边距中点
        double x2 = (mapPosList.get(1).getX() + mapPosList.get(2).getX()) / 2.0f;
        double y2 = (mapPosList.get(1).getY() + mapPosList.get(2).getY()) / 2.0f;


        // Starts at the left edge's midpoint and steps half the scaled height toward corner 0. In
        // the example, ratio 1 lands on (0,100), which is corner 0, and ratio 0.5 lands on (0,75).
        x1 = x1 + (mapPosList.get(0).getX() - mapPosList.get(3).getX()) * ratio / 2f;
        y1 = y1 + (mapPosList.get(0).getY() - mapPosList.get(3).getY()) * ratio / 2f;

        MapPos mapPos1 = new MapPos(x1, y1);

        // The same step on the right edge toward corner 1: (200,100) with ratio 1, (200,75) with
        // ratio 0.5.
        x2 = x2 + (mapPosList.get(1).getX() - mapPosList.get(2).getX()) * ratio / 2f;
        y2 = y2 + (mapPosList.get(1).getY() - mapPosList.get(2).getY()) * ratio / 2f;

        MapPos mapPos2 = new MapPos(x2, y2);

        // Steps from the right midpoint away from corner 1: (200,0) with ratio 1, (200,25) with
        // ratio 0.5. The image therefore spans the box's full width, keeps its aspect ratio and is
        // centred vertically.
        double x3 = (mapPosList.get(1).getX() + mapPosList.get(2).getX()) / 2.0f;
        double y3 = (mapPosList.get(1).getY() + mapPosList.get(2).getY()) / 2.0f;
        x3 = x3 - (mapPosList.get(1).getX() - mapPosList.get(2).getX()) * ratio / 2f;
        y3 = y3 - ratio * (mapPosList.get(1).getY() - mapPosList.get(2).getY()) / 2f;

        MapPos mapPos3 = new MapPos(x3, y3);

        mapPos.add(mapPos1);
        mapPos.add(mapPos2);
        mapPos.add(mapPos3);

        // Tiles for zoom levels 1 to 18 are generated from the bitmap, warped through the three
        // point pairs.
        BitmapOverlayRasterTileDataSource sourceShape = new BitmapOverlayRasterTileDataSource(
                1, 18, geoBitmap, ((MainActivity) mContext).getMapView().getOptions().getBaseProjection(), mapPos, screenPos);

        satelliteImageryLayer = new RasterTileLayer(sourceShape);
        satelliteImageryLayer.setTileSubstitutionPolicy(TileSubstitutionPolicy.TILE_SUBSTITUTION_POLICY_VISIBLE);

        // Inserting at the polygon layer's index places the imagery beneath the outline. A
        // negative index means that layer is not on the map, and the imagery is appended at the
        // end of the layer list.
        int index = getLayerIndex(m_layerPolygon);
        if (index >= 0) {
            ((MainActivity) mContext).getMapView().getLayers().insert(index, satelliteImageryLayer);
        } else {
            ((MainActivity) mContext).getMapView().getLayers().add(satelliteImageryLayer);
        }

        // zoomToBound receives the original WGS84 corners, not the projected ones.
        zoomToBound(geoPointList, false);
    }

    /**
     * Same fitting as addBitmapOnMapBySatellite, but it projects with mProj, draws at 80% opacity
     * and appends the layer to the end of the layer list. The previous overlay is removed first,
     * so this method keeps at most one bitmapLayer on the map. The bitmap must be non-null and the
     * list must hold at least four corners.
     */
    private void addBitmapOnMap(Bitmap bitmap, List<MapPos> posList) {
        if (bitmapLayer != null) {
            ((MainActivity) mContext).getMapView().getLayers().remove(bitmapLayer);
            bitmapLayer = null;
        }

        if (CollectionUtil.isEmpty(posList)) {
            return;
        }

        com.garralin.mobile.graphics.Bitmap geoBitmap;
        com.garralin.mobile.graphics.Bitmap cbitmap = BitmapUtils.createBitmapFromAndroidBitmap(bitmap);
        if (cbitmap != null) {
            geoBitmap = cbitmap;
        } else {
            geoBitmap = null;
        }

        MapPosVector mapPos = new MapPosVector();
        ScreenPosVector screenPos = new ScreenPosVector();

        ScreenPos sb = new ScreenPos(0f, bitmap.getHeight());
        ScreenPos sc = new ScreenPos(bitmap.getWidth(), bitmap.getHeight());
        ScreenPos sd = new ScreenPos(bitmap.getWidth(), 0f);

        screenPos.add(sb);
        screenPos.add(sc);
        screenPos.add(sd);
        List<MapPos> mapPosList = new ArrayList<MapPos>();
        ArrayList<GeoPoint> geoPointList = new ArrayList<GeoPoint>();
        if (CollectionUtil.isNotEmpty(posList)) {
            for (MapPos mapPos84 : posList) {
                MapPos posOnMap = PubDef.getPosOnMapFrom84(mProj,
                        mapPos84);
                mapPosList.add(posOnMap);

                geoPointList.add(PubDef.MapPos84ToGeoPoint(mapPos84));
            }
        }

        double f3 = Math.sqrt(
                Math.pow(mapPosList.get(1).getX() - mapPosList.get(0).getX(), 2)
                        + Math.pow(mapPosList.get(1).getY() - mapPosList.get(0).getY(), 2));

        double f4 = Math.sqrt(
                Math.pow(mapPosList.get(0).getX() - mapPosList.get(3).getX(), 2)
                        + Math.pow(mapPosList.get(0).getY() - mapPosList.get(3).getY(), 2));

        // 按图片宽高比换算的高度与实际边长之比
        double scaledHeight = bitmap.getHeight() * f3 / bitmap.getWidth();
        double ratio = scaledHeight / f4;

        //左边距中点
        double x1 = (mapPosList.get(0).getX() + mapPosList.get(3).getX()) / 2.0f;
        double y1 = (mapPosList.get(0).getY() + mapPosList.get(3).getY()) / 2.0f;


        //右边距中点
        double x2 = (mapPosList.get(1).getX() + mapPosList.get(2).getX()) / 2.0f;
        double y2 = (mapPosList.get(1).getY() + mapPosList.get(2).getY()) / 2.0f;


        x1 = x1 + (mapPosList.get(0).getX() - mapPosList.get(3).getX()) * ratio / 2f;
        y1 = y1 + (mapPosList.get(0).getY() - mapPosList.get(3).getY()) * ratio / 2f;

        MapPos mapPos1 = new MapPos(x1, y1);

        x2 = x2 + (mapPosList.get(1).getX() - mapPosList.get(2).getX()) * ratio / 2f;
        y2 = y2 + (mapPosList.get(1).getY() - mapPosList.get(2).getY()) * ratio / 2f;

        MapPos mapPos2 = new MapPos(x2, y2);

        double x3 = (mapPosList.get(1).getX() + mapPosList.get(2).getX()) / 2.0f;
        double y3 = (mapPosList.get(1).getY() + mapPosList.get(2).getY()) / 2.0f;
        x3 = x3 - (mapPosList.get(1).getX() - mapPosList.get(2).getX()) * ratio / 2f;
        y3 = y3 - ratio * (mapPosList.get(1).getY() - mapPosList.get(2).getY()) / 2f;

        MapPos mapPos3 = new MapPos(x3, y3);

        mapPos.add(mapPos1);
        mapPos.add(mapPos2);
        mapPos.add(mapPos3);

        BitmapOverlayRasterTileDataSource sourceShape = new BitmapOverlayRasterTileDataSource(
                1, 18, geoBitmap, mProj, mapPos, screenPos);

        bitmapLayer = new RasterTileLayer(sourceShape);
        bitmapLayer.setTileSubstitutionPolicy(TileSubstitutionPolicy.TILE_SUBSTITUTION_POLICY_VISIBLE);
        bitmapLayer.setLayerOpacity(0.8f);

        ((MainActivity) mContext).getMapView().getLayers().add(bitmapLayer);
        zoomToBound(geoPointList, false);
    }

    /**
     * 照片检索分析，在地图上显示套合图
     */
    private void showIQueryBitmapLayer(String jsonStr, String filePath) {
        // Expects a JSON array of [x, y] arrays; entries with fewer than two numbers are skipped.
        // The first two kept points are the bottom-left and top-right corners. For example,
        // [[100,30],[101,31]] gives top-left (100,31), top-right (101,31), bottom-right (101,30)
        // and bottom-left (100,30). Parse and file errors are printed and otherwise ignored.
        if (TextUtils.isEmpty(jsonStr)) {
            return;
        }

        try {
            JSONArray jsonArray = new JSONArray(jsonStr);
            if (jsonArray.length() > 0) {
                posList.clear();
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONArray array = jsonArray.getJSONArray(i);
                    if (array.length() > 1) {
                        MapPos mapPos = new MapPos(array.getDouble(0), array.getDouble(1));
                        posList.add(mapPos);
                    }

                }
                // The image is drawn only when the file exists and decodes, and at least two
                // corners were read.
                if (CollectionUtil.isNotEmpty(posList) && !TextUtils.isEmpty(filePath) && new File(filePath).exists()) {
                    Bitmap bitmap = BitmapFactory.decodeFile(filePath);
                    if (bitmap != null && posList.size() >= 2) {
                        List<MapPos> drawPosList = new ArrayList<>();
                        //左上
                        MapPos mapPos0 = new MapPos(posList.get(0).getX(), posList.get(1).getY());
                        //右上
                        MapPos mapPos1 = posList.get(1);
                        //右下
                        MapPos mapPos2 = new MapPos(posList.get(1).getX(), posList.get(0).getY());
                        //左下
                        MapPos mapPos3 = posList.get(0);
                        drawPosList.add(mapPos0);
                        drawPosList.add(mapPos1);
                        drawPosList.add(mapPos2);
                        drawPosList.add(mapPos3);

                        addBitmapOnMap(bitmap, drawPosList);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 分析
     */
    private void cloudAnalyseBtnClick() {
        // Before anything else, the analysis button requires a network connection, an online
        // login, a non-null analysis node list, and a query that is not an unaccepted share.
        if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
            return;
        }

        if (!mApp.isOnlineLogin()) {
            ToastUtil.showMsg(mContext, "离线登录状态，不支持使用该功能!");
            return;
        }
        // 获取可用的云分析
        List<CloudTag> cloudNodes = CloudUtil.getCloudTagsFromNodes(mApp.getAnalyseNodeList());
        if (cloudNodes == null) {//空判断
            ToastUtil.showMsgInCenterLong(mContext, "没有云分析权限，无法进行云分析");
            return;
        }

        if (mCanAccept) {
            ToastUtil.showMsgInCenterLong(mContext, "接收下载后，才能支持云分析！");
            return;
        }

        //判断信息请求云分析列表当中是否已有未删除的查询；有=>1.有云分析结果，提示查看 2.无云分析结果，选中不可分析项
        CloudServiceRoot cloudServiceRoot = new CloudServiceRoot();
        // Loads the analyses already stored for this request id. The result decides between
        // opening results, offering a new request, and asking the user to wait.
        cloudServiceRoot.setRequestId(mCloudServiceRoot.getRequestId());
        CloudDbManager.getInstance(mContext).getRootCloudAnalyseFromDbByRequestId(cloudServiceRoot, mStrErr);
        if (cloudServiceRoot.getCloudServices().size() == 0) {//数据库分析结果items为空时，继续执行弹框流程
            showAnalysePopupWindow(cloudServiceRoot, cloudNodes, rootLayout);
        } else {
            List<String> successTags = new ArrayList<>();
            List<String> failedTags = new ArrayList<>();
            // State 1 counts as a finished result and state 3 as a failure; any other state is
            // treated as still running.
            for (CloudService cloudService : cloudServiceRoot.getCloudServices()) {
                int cloudState = cloudService.state;
                if (cloudState == 1) {
                    successTags.add(cloudService.tag);
                } else if (cloudState == 3) {
                    failedTags.add(cloudService.tag);
                }
            }
            //有分析结果，查看结果
            if (successTags.size() > 0) {
                // Any finished result wins, even if other analyses failed or are running. Example:
                // states 1, 3 and 0 open the results; 3 and 3 reopen the chooser; 0 and 3 show the
                // wait message.
                mUiMgr.getCloudAnalyseDetailMgr().showLayout();
                mUiMgr.getCloudAnalyseDetailMgr().setData(cloudServiceRoot, false, false, null, null);
            } else if (failedTags.size() == cloudServiceRoot.getCloudServices().size()) {//全部失败
                showAnalysePopupWindow(cloudServiceRoot, cloudNodes, rootLayout);
            } else {//1.正在分析中，提示等待 2.【包含部分失败】部分请求成功，部分正在分析
                ToastUtil.showMsgInCenterLong(mContext, "正在分析中，请等待……");
            }
        }
    }

    /**
     * Turns each permitted analysis node into a request template and drops nodes that yield none.
     * With no templates it shows a message. With exactly one it submits that tag at once.
     * Otherwise it shows a full-screen multi-select list whose send button needs at least one
     * selection.
     */
    private void showAnalysePopupWindow(CloudServiceRoot cloudServiceRoot, List<CloudTag> cloudNodes, View rootView) {
        List<CloudService> cloudServices = new ArrayList<>();
        for (CloudTag node : cloudNodes) {
            CloudService cloudService = CloudUtil.getCloudServiceFromTag(node);
            if (cloudService != null) {
                cloudServices.add(cloudService);
            }
        }

        if (CollectionUtil.isEmpty(cloudServices)) {//空判断
            ToastUtil.showMsg(mContext, mContext.getResources().getString(R.string.no_cloud_analyse_item_tips));
            return;
        }

        if (cloudServices.size() == 1) {//仅有一个选项不弹框
            List<String> tagList = new ArrayList<>();
            tagList.add(cloudServices.get(0).tag);
            addCloudAnalyses(cloudServiceRoot, tagList);
            return;
        }

        View chooseView = LayoutInflater.from(mContext).inflate(R.layout.choose_analyse_type_dialog_layout, null);
        RecyclerView recycler_analyse_type = chooseView.findViewById(R.id.recycler_analyse_type);
        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        recycler_analyse_type.setLayoutManager(layoutManager);
        View tv_choose_analyse_type_cancel = chooseView.findViewById(R.id.dialog_back);
        ImageView iv_choose_analyse_type_all = (ImageView) chooseView.findViewById(R.id.iv_choose_analyse_type_all);
        TextView tv_choose_analyse_type_send = chooseView.findViewById(R.id.tv_analyse_type_send);

        // The adapter gets the same template list as the send handler, so the selection flags set
        // in the rows are the ones send reads.
        final com.wenld.multitypeadapter.CommonAdapter<CloudService> cloudAnalyseListAdapter = new MyAdapter_cloud_analyse_popup(mContext,
                CloudService.class, R.layout.item_cloud_analyse_list_layout, cloudServices, iv_choose_analyse_type_all);
        cloudAnalyseListAdapter.setItems(cloudServices);
        recycler_analyse_type.setAdapter(cloudAnalyseListAdapter);

        //全选
        iv_choose_analyse_type_all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Select-all only sets the flags to true; a second tap does not clear them.
                for (CloudService cloudService : cloudServices) {
                    cloudService.isSelected = true;
                }
                iv_choose_analyse_type_all.setImageResource(R.drawable.icon_select_yes);
                cloudAnalyseListAdapter.notifyDataSetChanged();
            }
        });

        //发送
        tv_choose_analyse_type_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List<CloudService> resultList = new ArrayList<>();
                for (CloudService service : cloudServices) {
                    if (service.isSelected) {
                        resultList.add(service);
                    }
                }
                if (resultList.size() > 0) {//请求分析
                    List<String> tagList = new ArrayList<>();
                    for (CloudService service : resultList) {
                        tagList.add(service.tag);
                    }
                    addCloudAnalyses(cloudServiceRoot, tagList);
                    popupWindowChoose.dismiss();
                } else {//空提示
                    ToastUtil.showMsgInCenterLong(mContext, "至少选择一个云分析项");
                }
            }
        });

        //取消
        tv_choose_analyse_type_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindowChoose.dismiss();
            }
        });

        // Full-screen focusable popup, stored in popupWindowChoose so the send and cancel handlers
        // can close it.
        popupWindowChoose = new PopupWindow(chooseView, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT, true);
        popupWindowChoose.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
            }
        });
        popupWindowChoose.setFocusable(true);
        popupWindowChoose.setOutsideTouchable(true);
        popupWindowChoose.showAtLocation(rootView, Gravity.START | Gravity.TOP, 0, 0);
    }

    /**
     * Row adapter for the analysis chooser; its row clicks also keep the shared select-all icon in
     * step.
     */
    private class MyAdapter_cloud_analyse_popup extends com.wenld.multitypeadapter.CommonAdapter<CloudService> {

        private List<CloudService> cloudServices;
        private ImageView iv_choose_analyse_type_all;

        public MyAdapter_cloud_analyse_popup(Context context, Class cls, int layoutId, List<CloudService> cloudServices,
                                             ImageView iv_choose_analyse_type_all) {
            super(context, cls, layoutId);
            this.cloudServices = cloudServices;
            this.iv_choose_analyse_type_all = iv_choose_analyse_type_all;
        }

        @Override
        protected void convert(ItemViewHolder holder, CloudService item, final int position) {
            View layout_item = holder.getView(R.id.list_item_layout);
            ImageView iv_item_select = (ImageView) holder.getView(R.id.iv_select);
            TextView tv_content = (TextView) holder.getView(R.id.tv_name);

            iv_item_select.setImageResource(item.isSelected ? R.drawable.icon_select_yes : R.drawable.icon_select_no);
            tv_content.setText("" + item.tag);

            layout_item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // After each toggle the select-all icon is set to selected, then switched back
                    // as soon as one unselected entry is found.
                    item.isSelected = !item.isSelected;
                    notifyDataSetChanged();

                    iv_choose_analyse_type_all.setImageResource(R.drawable.icon_select_yes);
                    for (CloudService cloudService : cloudServices) {
                        if (!cloudService.isSelected) {
                            iv_choose_analyse_type_all.setImageResource(R.drawable.icon_select_no);
                            break;
                        }
                    }

                }
            });
        }
    }

    /**
     * 按选中的云分析项创建分析请求
     */
    private void addCloudAnalyses(CloudServiceRoot cloudServiceRoot, List<String> tags) {
        // Builds one request per chosen tag. A tag matches a stored analysis when the stored tag
        // contains it as a substring; the first match is reloaded from the database and retagged.
        // Without a match, a new request is cloned from the first query of mCloudServiceRoot with
        // a fresh UUID and typeMark 1. A failed lookup stops the loop, but requests built before
        // it are still submitted.
        if (cloudServiceRoot == null || CollectionUtil.isEmpty(tags)
                || CollectionUtil.isEmpty(mCloudServiceRoot.getCloudServices())) {
            ToastUtil.showMsg(mContext, "无法请求！");
            return;
        }

        List<CloudService> requestList = new ArrayList<>();
        for (String tag : tags) {
            CloudService cloudService = null;
            for (CloudService service : cloudServiceRoot.getCloudServices()) {
                if (service.tag.contains(tag)) {
                    cloudService = service;
                    break;
                }
            }

            if (cloudService == null) {
                CloudService mixService = new CloudService();
                // The first query of the page's root supplies the geometry, numbering and other
                // fields for the new request.
                mixService.id = mCloudServiceRoot.getCloudServices().get(0).id;
                if (!CloudDbManager.getInstance(mContext).getCloudQuerysFromDbById(mixService, mStrErr)) {
                    break;
                }
                cloudService = CloudUtil.getCloudServiceFromTag(CloudUtil.getCloudTagFromNodes(
                        tag, mApp.getAnalyseNodeList()));
                if (cloudService == null) {
                    break;
                }
                cloudService.id = UUID.randomUUID().toString();
                cloudService.requestId = mixService.requestId;
                cloudService.bh = mixService.bh;

                // Tablets request a 530 x 426 picture; on other devices the template's size is
                // kept.
                if (PhoneUtil.isPad(mContext)) {
                    cloudService.picWidth = 530;
                    cloudService.picHeight = 426;
                }

                cloudService.type = mixService.type;

                cloudService.isCoorTrans = mixService.isCoorTrans;
                cloudService.shape = mixService.shape;
                cloudService.wkt = GeometryUtil.getWktFromWkb(cloudService.shape);

                cloudService.mj = mixService.mj;
                cloudService.radius = mixService.radius;
                cloudService.centerLat = mixService.centerLat;
                cloudService.centerLon = mixService.centerLon;

                cloudService.requestTime = Constant.SDF_REQUESTTIME_DB.format(new Date());

                cloudService.mod = mixService.mod;
                cloudService.fromId = mixService.fromId;
                cloudService.shareId = mixService.shareId;
                cloudService.isFavorite = mixService.isFavorite;
                // typeMark is 1 here, while reQuery(root, tag) uses 0 for the query it clones.
                cloudService.typeMark = 1;
            } else {
                if (!CloudDbManager.getInstance(mContext).getCloudQuerysFromDbById(cloudService, mStrErr)) {
                    break;
                }
                // The analysis node list supplies the tag and the analyse-type string for an
                // existing request.
                CloudTag cloudTag = CloudUtil.getCloudTagFromNodes(tag, mApp.getAnalyseNodeList());
                cloudService.tag = cloudTag.getTag();
                cloudService.analyzeType_exchange = CloudUtil.getCloudAnalyzeTypeStrFromTag(cloudTag);
            }
            requestList.add(cloudService);
        }

        if (requestList.size() > 0) {
            addCloudAnalyses(requestList);
        } else {
            ToastUtil.showMsg(mContext, "无法请求：" + mStrErr);
        }
    }

    /**
     * 异步提交云分析请求
     */
    private void addCloudAnalyses(List<CloudService> cloudServices) {
        // Submits requests on a worker thread. A request without WKT is reloaded from the
        // database. If it still has no WKT, it is dropped unless both patrol ids, dataid_xc and
        // unique_xc, are set, because patrol requests are sent by data id.
        if (CollectionUtil.isEmpty(cloudServices)) {
            ToastUtil.showMsg(mContext, "无法请求！");
            return;
        }
        for (int i = 0; i < cloudServices.size(); i++) {
            if (TextUtils.isEmpty(cloudServices.get(i).wkt)) {
                if (CloudDbManager.getInstance(mContext).getCloudQuerysFromDbById(cloudServices.get(i), mStrErr)) {
                    cloudServices.get(i).wkt = GeometryUtil.getWktFromWkb(cloudServices.get(i).shape);
                }
                if (TextUtils.isEmpty(cloudServices.get(i).wkt) && (TextUtils.isEmpty(this.dataid_xc)
                        || TextUtils.isEmpty(this.unique_xc))) {
                    cloudServices.remove(i);
                    // Steps back after a removal, so the element that moved into index i is not
                    // skipped.
                    i--;
                }
            }
        }
        if (CollectionUtil.isEmpty(cloudServices)) {
            ToastUtil.showMsg(mContext, "未获取到查询范围，无法请求！");
            return;
        }
        if (mProgressDialog == null) {
            this.mProgressDialog = new ProgressDialog(mContext);
            Common.SetProgressDialog(this.mProgressDialog, 0);
        }
        // A finishing activity cannot show the dialog, so nothing is submitted in that case.
        if (ActivityUtil.isActivityFinishing(mContext)) {
            return;
        }
        mProgressDialog.show();

        ThreadUtil.runOnSubThreadS(new Runnable() {
            @Override
            public void run() {
                final List<CloudService> sentServices = new ArrayList<>();
                StringBuffer regionCodeBuffer = new StringBuffer();
                StringBuffer locationBuffer = new StringBuffer();
                StringBuffer idBuffer = new StringBuffer();
                for (CloudService cloudService : cloudServices) {
                    if (!TextUtils.isEmpty(dataid_xc) && !TextUtils.isEmpty(unique_xc)) { // 巡查请求只采用dataid
                        cloudService.wkt = null;
                        cloudService.shape = null;
                    }
                    // Serialises the request. addNewCloudQuery then fills regionCodeBuffer,
                    // locationBuffer and idBuffer from the server reply.
                    String infos = CloudUtil.changeNotArrayDateToJson(cloudService, dataid_xc, unique_xc);
                    if (!mApp.getSurveyLogic().addNewCloudQuery(
                            cloudService.id,
                            cloudService.nodeId, cloudService.requestId,
                            cloudService.tag,
                            cloudService.typeMark, cloudService.bh, infos,
                            cloudService.centerLon,
                            cloudService.centerLat,
                            CloudMod.valueOf(cloudService.mod),
                            regionCodeBuffer, locationBuffer, idBuffer, mStrErr)) {
                        ThreadUtil.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mProgressDialog.dismiss();
                                ToastUtil.showMsg(mContext, "请求失败：" + mStrErr, 4000);
                            }
                        });
                        // Stops at the first refused request. Requests accepted before it are
                        // still saved by the UI-thread step below, which runs after the loop
                        // either way.
                        break;
                    }
                    // 获取行政名
                    PubDef.CountyInfo pInfo = new PubDef.CountyInfo();
                    // The county name is looked up locally from the returned region code; a failed
                    // lookup leaves regionName as it was.
                    if (UserDbManager.getInstance(mContext)
                            .getCountyNameByCode(regionCodeBuffer.toString(), pInfo, mStrErr)) {
                        cloudService.regionName = pInfo.name;
                    }
                    cloudService.regionCode = regionCodeBuffer.toString();
                    cloudService.locationName = locationBuffer.toString();
                    // The local record under the old id is deleted before the id is replaced by
                    // the server's, so the request is stored once, under the new id.
                    if (CloudDbManager.getInstance(mContext).isExistCloudId(cloudService.id, mStrErr)) {
                        CloudDbManager.getInstance(mContext).delCloudServiceFromDb(cloudService.id, mStrErr);
                    }
                    cloudService.id = idBuffer.toString();
                    sentServices.add(cloudService);
                }
                ThreadUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mProgressDialog.dismiss();
                        // Records the server accepted are stored as pending (state 0) with a fresh
                        // request time and cleared result fields. The tag list is then redrawn.
                        for (CloudService cloudService : sentServices) {
                            cloudService.state = 0;
                            cloudService.requestTime = Constant.SDF_REQUESTTIME_DB.format(new Date());
                            cloudService.resultTime = "";
                            cloudService.analyzeType_choose = "";
                            CloudDbManager.getInstance(mContext).addNewCloudToDb(cloudService, mStrErr);
                        }
                        refreshCloudServiceRoot();
                    }
                });
            }
        });
    }

    /**
     * The PDF name for sharing is the title number text, or a fixed default when that text is
     * empty, followed by ".pdf".
     */
    @Override
    protected String getSharePdfFileName(ArchiveTemplateBean template) {
        return (TextUtils.isEmpty(this.tv_cloud_num.getText().toString()) ? "国土调查云云查询结果" : this.tv_cloud_num.getText().toString()) + ".pdf";
    }

    /**
     * Central redraw after a type change: marks the entry, moves the pager and the strip, updates
     * the data-source label, and redraws the picture for the current mode. It then writes the
     * title for the mode and shows the total area. selAnalyzeTypeIndex is set first so the pager's
     * scroll callback, fired by setCurrentItem, finds the index already current.
     */
    public void refreshCloudDetail(int selIndex) {
        this.selAnalyzeTypeIndex = selIndex;
        for (int i = 0; i < this.analyzeTypeList.size(); i++) {
            CloudAnalyseEntity analyseEntity = this.analyzeTypeList.get(i);
            if (i == selIndex) {
                analyseEntity.isSel = true;
            } else {
                analyseEntity.isSel = false;
            }
        }
        this.analyseAdapter.notifyDataSetChanged();

        this.detailViewPager.setCurrentItem(selIndex);
        this.recycleView_analyze_type.scrollToPosition(selIndex);

        this.refreshCloudSource();

        if (this.selAnalyzeModelIndex == ANALYZE_MODEL_JT_INDEX || this.selAnalyzeModelIndex == ANALYZE_MODEL_THEMATIC_MAP_INDEX) {
            showPic(this.selAnalyzeModelIndex);
        } else if (this.selAnalyzeModelIndex == ANALYZE_MODEL_IMG_INDEX) {
            showHDImage();
        }

        if (this.mCloudMod == CloudMod.Normal) {
            if (TextUtils.isEmpty(this.mBasicCloudService.bh)) {
                this.tv_cloud_num.setVisibility(View.GONE);
            } else {
                this.tv_cloud_num.setVisibility(View.VISIBLE);

                // A numeric bh below the latest stored number plus 2 is shown as "NO." plus the
                // number, next to the type label. Anything else is treated as a custom name and
                // shown alone. Example: with latest 41, "42" shows "NO.42", while "57" or "Field
                // A" shows as written with the type label hidden.
                if (StringUtil.isNumeric(mBasicCloudService.bh) && StringUtil.getInt(mBasicCloudService.bh, 0)
                        < CloudDbManager.getInstance(mContext.getApplicationContext()).getLastCloudBh(mStrErr) + 2) {
                    this.tv_cloud_num.setText("NO." + this.mBasicCloudService.bh);
                } else {
                    this.tv_cloud_type.setVisibility(View.GONE);
                    this.tv_cloud_num.setText(this.mBasicCloudService.bh);
                }
            }
            // The type label is chosen by tag substring, tested in this order; an unmatched tag
            // leaves the label empty.
            if (this.mBasicCloudService.tag.contains("基础查询")) {
                this.tv_cloud_type.setText("基础查询");
            } else if (this.mBasicCloudService.tag.contains("高级查询")) {
                this.tv_cloud_type.setText("高级查询");
            } else if (this.mBasicCloudService.tag.contains("专题")) {
                this.tv_cloud_type.setText("专题查询");
            } else {
                this.tv_cloud_type.setText("");
            }
        } else if (this.mCloudMod == CloudMod.Wy) {
            // Wy mode hides the number label and shows the number inside the type label instead.
            this.tv_cloud_num.setVisibility(View.GONE);
            this.tv_cloud_type.setText("编号：" + this.mBasicCloudService.bh);
        } else if (this.mCloudMod == CloudMod.Gallery) {
            // Gallery mode shows both labels, with bh in the number label, or the gallery name
            // when bh is empty.
            this.tv_cloud_type.setVisibility(View.VISIBLE);
            this.tv_cloud_num.setVisibility(View.VISIBLE);
            if (TextUtils.isEmpty(mBasicCloudService.bh)) {
                tv_cloud_num.setText(StringUtil.getString(mGalleryName, ""));
            } else {
                tv_cloud_num.setText(mBasicCloudService.bh);
            }
        }
        this.tvTotalAreas.setText(Constant.DF_CLOUD_RESULT_DISPLAY.format(this.mBasicCloudService.mj));
    }

    /**
     * 刷新tag操作列表
     */
    @Override
    protected void refreshCloudServiceRoot() {
        // Only redraws the tag operation list; refreshBottomTagOperView passes it its data.
        tagOperAdapter.notifyDataSetChanged();
    }

    private void refreshBottomTagOperView() {
        // In chat modes the tag row is set visible here after setData hid it. The adapter update
        // reads mCloudServiceRoot, so this must run after the root is stored.
        if (mCanCancel || mCanAccept) {
            tagOperLayout.setVisibility(View.GONE);
            tagOperRecylcerView.setVisibility(View.GONE);
            tagOperLayout.setVisibility(View.VISIBLE);
            tagOperRecylcerView.setVisibility(View.VISIBLE);
        }
        if (tagOperAdapter != null) {
            tagOperAdapter.updateData(cloudTagList, mCloudServiceRoot.getCloudServices());
        }
    }

    /**
     * 显示当前分析类型的数据来源
     */
    private void refreshCloudSource() {
        // Shows the data source of the selected type's query item. An empty list, an out-of-range
        // index, a missing item or an empty source hide the label.
        if (CollectionUtil.isEmpty(analyzeTypeList) || selAnalyzeTypeIndex >= analyzeTypeList.size()) {
            tv_source.setVisibility(View.GONE);
            return;
        }
        CloudQueryItem queryItem = analyzeTypeList.get(selAnalyzeTypeIndex).cloudQueryItem;
        String datasource = queryItem != null ? queryItem.getDatasource() : "";
        if (TextUtils.isEmpty(datasource)) {
            tv_source.setVisibility(View.GONE);
        } else {
            tv_source.setVisibility(View.VISIBLE);
            tv_source.setText("数据来源：" + datasource);
        }
    }

    /**
     * Maps the area sort order to the header icon; a value outside the three cases leaves the icon
     * unchanged.
     */
    private void refreshMjSortTypeView(SortType sortType) {
        switch (sortType) {
            case Desc:
                iv_table_top_right.setImageResource(R.mipmap.drop);
                break;
            case Asc:
                iv_table_top_right.setImageResource(R.mipmap.rise);
                break;
            case None:
                iv_table_top_right.setImageResource(R.mipmap.sort);
                break;
            default:
                break;
        }
    }

    /**
     * Decodes picBytes into the two photo views and shows the one that matches the mode: picture 0
     * for ANALYZE_MODEL_JT_INDEX, picture 1 for ANALYZE_MODEL_IMG_INDEX, neither otherwise.
     * hasLayerPic and hasImagePic are only ever set to true here, so they stay true after later
     * calls with empty bytes.
     */
    private void refreshPic(int index) {
        if (picBytes == null || picBytes.size() < 1) {
            return;
        }
        if (picBytes.get(0) != null && picBytes.get(0).length > 0) {
            map_cloud_detail_pic_content.setVisibility(View.VISIBLE);
            hasLayerPic = true;
            Bitmap bitmap = ImageUtil.decodeByteArray(picBytes.get(0));
            photoview_layer.setImageBitmap(bitmap);
        }
        if (picBytes.size() == 2 && picBytes.get(1) != null && picBytes.get(1).length > 0) {
            hasImagePic = true;
            Bitmap bitmap = ImageUtil.decodeByteArray(picBytes.get(1));
            photoview_image.setImageBitmap(bitmap);
        }
        if (index == ANALYZE_MODEL_JT_INDEX && hasLayerPic) {
            photoview_layer.setVisibility(View.VISIBLE);
            photoview_image.setVisibility(View.INVISIBLE);
            selPicIndex = 0;
        } else if (index == ANALYZE_MODEL_IMG_INDEX && hasImagePic) {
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
     * 失败重新请求
     */
    private void reQuery(final CloudService cloudService) {
        // Resubmits one request after a failure. A request without WKT is reloaded from the
        // database, and it is refused if it still has none and the patrol ids are not both set.
        // The network call runs in RequeryCloudRunnable on a worker thread.
        if (cloudService == null) {
            ToastUtil.showMsg(mContext, "无法重新请求！");
            return;
        }
        if (TextUtils.isEmpty(cloudService.wkt)) {
            if (CloudDbManager.getInstance(mContext).getCloudQuerysFromDbById(cloudService,
                    mStrErr)) {
                cloudService.wkt = GeometryUtil.getWktFromWkb(cloudService.shape);
            }
            if (TextUtils.isEmpty(cloudService.wkt) && (TextUtils.isEmpty(this.dataid_xc)
                    || TextUtils.isEmpty(this.unique_xc))) {
                ToastUtil.showMsg(mContext, "未获取到查询范围，无法重新请求！");
                return;
            }
        }
        if (mProgressDialog == null) {
            this.mProgressDialog = new ProgressDialog(mContext);
            Common.SetProgressDialog(this.mProgressDialog, 0);
        }
        if (ActivityUtil.isActivityFinishing(mContext)) {
            return;
        }
        mProgressDialog.show();

        //异步请求：重新提交请求
        ThreadUtil.runOnSubThreadS(new RequeryCloudRunnable(this, cloudService));
    }

    /**
     * Finds the request whose tag contains the given tag and resubmits it with tag data from the
     * cloud node list. Without a match, it clones the first query of the given root into a new
     * request with a fresh UUID and typeMark 0.
     */
    private void reQuery(CloudServiceRoot cloudServiceRoot, String tag) {
        if (cloudServiceRoot == null || TextUtils.isEmpty(tag)
                || CollectionUtil.isEmpty(cloudServiceRoot.getCloudServices())) {
            ToastUtil.showMsg(mContext, "无法重新请求！");
            return;
        }

        CloudService cloudService = null;
        for (CloudService service : cloudServiceRoot.getCloudServices()) {
            if (service.tag.contains(tag)) {
                cloudService = service;
                break;
            }
        }

        if (cloudService != null) {
            CloudTag cloudTag = CloudUtil.getCloudTagFromNodes(tag, mApp
                    .getCloudNodeList());
            cloudService.tag = cloudTag.getTag();
            cloudService.analyzeType_exchange = CloudUtil.getCloudAnalyzeTypeStrFromTag(cloudTag);
            reQuery(cloudService);
        } else {
            CloudService mixService = new CloudService();
            mixService.id = cloudServiceRoot.getCloudServices().get(0).id;
            if (!CloudDbManager.getInstance(mContext).getCloudQuerysFromDbById(mixService,
                    mStrErr)) {
                ToastUtil.showMsg(mContext, "无法重新请求：" + mStrErr);
                return;
            }
            cloudService = CloudUtil.getCloudServiceFromTag(CloudUtil.getCloudTagFromNodes(
                    tag, mApp.getCloudNodeList()));
            cloudService.id = UUID.randomUUID().toString();
            cloudService.requestId = mixService.requestId;
            cloudService.bh = mixService.bh;

            if (PhoneUtil.isPad(mContext)) {
                cloudService.picWidth = 530;
                cloudService.picHeight = 426;
            }

            cloudService.type = mixService.type;

            cloudService.isCoorTrans = mixService.isCoorTrans;
            cloudService.shape = mixService.shape;
            cloudService.wkt = GeometryUtil.getWktFromWkb(cloudService.shape);

            cloudService.mj = mixService.mj;
            cloudService.radius = mixService.radius;
            cloudService.centerLat = mixService.centerLat;
            cloudService.centerLon = mixService.centerLon;

            cloudService.requestTime = Constant.SDF_REQUESTTIME_DB.format(new Date());

            cloudService.mod = mixService.mod;
            cloudService.fromId = mixService.fromId;
            cloudService.shareId = mixService.shareId;
            cloudService.isFavorite = mixService.isFavorite;
            cloudService.typeMark = 0;

            reQuery(cloudService);
        }
    }

    // 云分析详情类型表格改变
    private class AnalyzeTypeChangeReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Moves the selection to the "index" extra (0 when absent), which must lie inside
            // analyzeTypeList, as must the current selAnalyzeTypeIndex. A visible page redraws the
            // table, picture and title at once and clears the flag. A hidden page keeps the flag
            // set for showLayoutFromStack.
            mIsAnalyzeTypeChange = true;
            int selIdx = intent.getIntExtra("index", INIT_ANALYZETYPE_SELINDEX);

            //恢复
            analyzeTypeList.get(selAnalyzeTypeIndex).isSel = false;
            //分析类型
            analyzeTypeList.get(selIdx).isSel = true;

            selAnalyzeTypeIndex = selIdx;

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

    /**
     * Checks whether any id in the "ids" extra belongs to this page: first among the root's
     * queries, then among the stored analyses for the same request id. The extra must be present,
     * because the loop reads it directly. A match refreshes the tag list when the page is visible;
     * otherwise mIsVipStateChange stays set until showLayoutFromStack clears it.
     */
    private class NewCloudResultReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (mCloudServiceRoot == null || CollectionUtil.isEmpty(mCloudServiceRoot.getCloudServices())) {
                return;
            }
            List<String> cloudIds = intent.getStringArrayListExtra("ids");
            for (CloudService cloudService : mCloudServiceRoot.getCloudServices()) {
                for (String id : cloudIds) {
                    if (cloudService.id != null && id != null && cloudService.id.equals(id)) {
                        mIsVipStateChange = true;
                    }
                }
            }

            if (!mIsVipStateChange) {
                CloudServiceRoot cloudServiceRoot = new CloudServiceRoot();
                cloudServiceRoot.setRequestId(mCloudServiceRoot.getRequestId());
                CloudDbManager.getInstance(mContext).getRootCloudAnalyseFromDbByRequestId(cloudServiceRoot, mStrErr);
                if (cloudServiceRoot.getCloudServices().size() > 0) {
                    for (CloudService cloudService : cloudServiceRoot.getCloudServices()) {
                        for (String id : cloudIds) {
                            if (cloudService.id != null && id != null && cloudService.id.equals(id)) {
                                mIsVipStateChange = true;
                                break;
                            }
                        }
                    }
                }
            }
            if (isVisible() && mIsVipStateChange) {
                refreshCloudServiceRoot();
                mIsVipStateChange = false;
            }
        }
    }

    /**
     * When true, showPic lays the picture over the map through addBitmapOnMap instead of showing
     * it in the photo views; addPicOnMapView toggles it.
     */
    private boolean addPicOnMap = false;

    /**
     * Opens navigation in an installed navigation app, found by package name. With both apps
     * present, the user picks one in NavGuideDialog. With one, type 1 or 2 is passed directly.
     * With none, a message is shown and logged.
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
        boolean hasBaidu = MapUtil.isInstalled(mContext, "com.baidu.BaiduMap");
        if (hasBaidu && MapUtil.isInstalled(mContext, "com.autonavi.minimap")) {
            showGuideDialog();
            return;
        }
        if (MapUtil.isInstalled(mContext, "com.baidu.BaiduMap")) {
            intoGuideMap(1);
            return;
        }
        if (MapUtil.isInstalled(mContext, "com.autonavi.minimap")) {
            intoGuideMap(2);
            return;
        }
        ToastUtil.showMsg(mContext, "没有安装百度地图或高德地图");
        LogUtils2.writeCrashLog(mContext, "没有安装百度地图或高德地图");
    }

    private void showGuideDialog() {
        NavGuideDialog dlg = new NavGuideDialog(mContext);
        dlg.setListener(new NavGuideDialog.NavGuideListener() {
            @Override
            public void onNavigate(int type) {
                intoGuideMap(type);
            }
        });
        // The dialog is not shown for a finishing activity.
        if (ActivityUtil.isActivityFinishing(mContext)) {
            return;
        }
        dlg.show();
        WindowManager.LayoutParams lp = dlg.getWindow().getAttributes();
        // The window attributes are changed after show(), widening the dialog to 85% of the
        // display width.
        lp.width = (int) (((Activity) mContext).getWindowManager().getDefaultDisplay().getWidth() * 0.85); //宽度为屏幕宽度0.85
        dlg.getWindow().setAttributes(lp);
    }

    /**
     * Chooses a destination and launches the chosen app with a URI built from it. The stored
     * centre is used when both of its coordinates are non-zero; otherwise the vertices of the
     * service's shape are averaged.
     */
    private void intoGuideMap(int type) {
        Intent intent = new Intent();
        StringBuilder tmpStr = new StringBuilder();
        PubDef.GwPoint gwPoint = new PubDef.GwPoint();

        if (mBasicCloudService.centerLat != 0
                && mBasicCloudService.centerLon != 0) {
            gwPoint.dLat = mBasicCloudService.centerLat;
            gwPoint.dLon = mBasicCloudService.centerLon;
        } else {
            ArrayList<GeoPoint> points = MapUtil.getGeoPointList(mBasicCloudService);
            if (points == null) {
                ToastUtil.showMsg(mContext, "图斑为空");
                return;
            }

            // 取图斑各点坐标的平均值作为中心点
            double latTotal = 0, lonTotal = 0;
            for (int i = 0; i < points.size(); i++) {
                latTotal += points.get(i).getLatitudeE6();
                lonTotal += points.get(i).getLongitudeE6();
            }
            int length = points.size();

            // The averages are truncated to whole micro-degrees before scaling back. Example:
            // latitudes 30.000000 and 30.000003 give 30000000 and 30000003; their average,
            // 30000001.5, truncates to 30000001, which is 30.000001.
            int nLatCenter = (int) (latTotal / length);
            int nLonCenter = (int) (lonTotal / length);
            gwPoint.dLat = nLatCenter / new Double(1e6);
            gwPoint.dLon = nLonCenter / new Double(1e6);
        }

        if (type == 1) {
            // The survey logic must accept the point before the URI is built. On failure the error
            // is shown and logged, and no app is launched. Type 1 builds the first app's
            // navigation URI; any other type builds the second app's route URI.
            if (!mApp.getSurveyLogic().getBaiDu(gwPoint, mStrErr)) {
                ToastUtil.showMsg(mContext, "导航失败" + mStrErr.toString());
                LogUtils2.writeCrashLog(mContext, "百度导航失败" + mStrErr.toString());
                return;
            }
            tmpStr.append("baidumap://map/navi?location=" + gwPoint.dLat + "," + gwPoint.dLon);

        } else {
            if (!mApp.getSurveyLogic().getGaoDe(gwPoint, mStrErr)) {
                ToastUtil.showMsg(mContext, "导航失败" + mStrErr.toString());
                LogUtils2.writeCrashLog(mContext, "高德导航失败" + mStrErr.toString());
                return;
            }
            tmpStr.append("androidamap://route?sourceApplication=softname&dlat=" + gwPoint.dLat + "&dlon=" + gwPoint.dLon + "&dname=目的地&dev=0&m=0&t=2&showType=1");
        }
        intent.setData(Uri.parse(tmpStr.toString()));
        mContext.startActivity(intent);
    }


    /**
     * Creates a quick-snap gallery for this query: a record with a fresh UUID, the query's centre
     * and WKT shape, a media folder and timestamps. The default name is fetched through RxJava; on
     * success the gallery is saved, its id is stored as the query's missionId, and the camera
     * opens. The subscription goes into compositeDisposable, which destroyLayout disposes.
     */
    private void newQuickSnap() {
        final Gallery gallery = new Gallery();
        gallery.setId(UUID.randomUUID().toString());
        gallery.setLon(mBasicCloudService.centerLon);
        gallery.setLat(mBasicCloudService.centerLat);
        gallery.setShape(JtsUtil.wkbToWkt(mBasicCloudService.shape));
        gallery.setRequestId(mBasicCloudService.requestId);
        gallery.setEnableDrawShape(false);

        creatSnapDir(gallery.getId());
        long timeStamp = System.currentTimeMillis();
        gallery.setCreatTime(String.valueOf(timeStamp));
        gallery.setLastModifyTime(String.valueOf(timeStamp));

        if (mProgressDialog == null) {
            this.mProgressDialog = new ProgressDialog(mContext);
            Common.SetProgressDialog(this.mProgressDialog, 0);
        }
        mProgressDialog.setMessage("请稍后...");
        if (ActivityUtil.isActivityFinishing(mContext)) {
            return;
        }
        mProgressDialog.show();
        // 线程处理（耗时操作）
        Disposable addNewDispose = Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(ObservableEmitter<String> e) throws Exception {
                StringBuffer gName = new StringBuffer();
                // A failed lookup is reported through onError, which the second consumer shows as
                // a toast. The isDisposed check skips emitting to a subscription that is already
                // disposed.
                boolean success = TaskDao.getInstance(mContext).getGalleryName(mApp, gallery.getLon(),
                        gallery.getLat(), gName, mStrErr);
                if (success) {
                    e.onNext(gName.toString());
                    e.onComplete();
                } else {
                    if (!e.isDisposed()) {
                        e.onError(new Throwable("获取默认名称失败！" + mStrErr.toString()));
                    }
                }
            }
        }).compose(RxJavaUtil.transformerToMain()).subscribe(new Consumer<String>() { // UI线程处理
            @Override
            public void accept(String s) throws Exception {
                if (mProgressDialog != null && mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                }
                gallery.setName(s);
                // The query's bh becomes the gallery's display name, alongside the fetched default
                // name.
                gallery.setGalleryName(mBasicCloudService.bh);
                boolean isSuccess = TaskDao.getInstance(mContext).saveOrUpdateGallery(gallery, true, mStrErr);
                if (isSuccess) {
                    mBasicCloudService.missionId = gallery.getId();

                    //更新任务id到云查询预存表
                    CloudDbManager.getInstance(mContext).updateCloud(mBasicCloudService, mStrErr);
                    //更新最后修改时间
                    TaskDao.getInstance(mContext).updateLastModifyTimeById(gallery.getBizid(), gallery.getId(), gallery.getLastModifyTime(), mStrErr);
                    takeMedia(gallery);
                } else {
                    ToastUtil.showMsg(mContext, "生成随手拍失败：" + mStrErr);
                }
            }
        }, new Consumer<Throwable>() { // 处理错误的
            @Override
            public void accept(Throwable throwable) throws Exception {
                if (mProgressDialog != null && mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                }
                Toast.makeText(mContext, String.valueOf(throwable.getMessage()), Toast.LENGTH_SHORT).show();
            }
        });
        // compositeDisposable is created in showLayout, so this call depends on the page having
        // been shown first.
        compositeDisposable.add(addNewDispose);
    }

    /**
     * Makes sure the folder <gallery dir>/media/<galleryId> exists, then prepares it.
     */
    private void creatSnapDir(String galleryId) {
        File dir = new File(SurveyApp.GALLERY_DIR_PATH);
        File d = new File(dir.getAbsolutePath() + File.separator + "media" + File.separator + galleryId);
        if (!d.exists()) {
            d.mkdirs();
        }
        FileUtil2.prepareDir(d.getAbsolutePath());
    }

    /**
     * The permission annotation covers camera and fine location with request code 122, the same
     * code the cancel handler below uses. The camera activity gets the gallery folder, gallery id,
     * map type, task fields and request code 71, and is started for result with 71.
     */
    @Permission(value = {Manifest.permission.CAMERA,
            Manifest.permission.ACCESS_FINE_LOCATION}, requestCode = 122)
    public void takeMedia(Gallery gallery) {
        Intent takeMediaActIntent = new Intent(mContext, SelfCameraActivity.class);
        takeMediaActIntent.putExtra("gallery_dir", SurveyApp.USER_PATH
                + File.separator + "gallery");
        takeMediaActIntent.putExtra("from_tag", 1);
        takeMediaActIntent.putExtra("isRecordMode", false);
        takeMediaActIntent.putExtra("gallery_id", gallery.getId());
        takeMediaActIntent.putExtra("map_type", ((MainActivity) mContext).getMapType());
        takeMediaActIntent.putExtra("biz_id", gallery.getBizid());
        takeMediaActIntent.putExtra("task_state", gallery.getTaskState());
        takeMediaActIntent.putExtra("request_code", 71);
        ((Activity) mContext).startActivityForResult(takeMediaActIntent, 71);
    }

    @PermissionCancel(rquestCode = 122)
    public void onTakeMediaPermissionCancel() {
        ToastUtil.showMsg(mContext, "请在设置中打开拍照和定位权限，否则该功能无法使用！");
    }

    @PermissionDenied
    public void onDenied() {
    }

    /**
     * Reopens the camera for an existing gallery after making sure its media folder exists, using
     * the same folder layout as creatSnapDir.
     */
    private void seeQuickSnap(final Gallery gallery) {
        File galleryDirFile = new File(SurveyApp.GALLERY_DIR_PATH);
        File missionDirFile = new File(galleryDirFile.getAbsolutePath() + File.separator + "media" + File.separator + gallery.getId());
        if (!missionDirFile.exists()) {
            missionDirFile.mkdirs();
        }
        FileUtil2.prepareDir(missionDirFile.getAbsolutePath());

        takeMedia(gallery);
    }

    /**
     * 截图分享
     */
    private void showLink() {
        // Builds a share link from a screenshot. In online map mode the map rendering is captured
        // and cropped first; other modes snapshot the capture view in createLink. A watchdog
        // reports failure when the attempt runs past 10 seconds.
        if (!mApp.isOnlineLogin()) {
            ToastUtil.showMsg(mContext, "离线登录状态，不支持使用该功能!");
            return;
        }
        if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
            return;
        }
        String path = SurveyApp.SHARE_PATH + File.separator + mBasicCloudService.id + ".png";
        File file = new File(path);
        if (file.exists()) {
            // The previous screenshot for this id is deleted, so the existence check in createLink
            // reflects only this run.
            file.delete();
        }

        // The segment control is hidden so it is left out of the capture; createLinkFailed and
        // both handler branches show it again.
        map_cloud_detail_segcontrol.setVisibility(View.GONE);
        startTime = System.currentTimeMillis();
        // The first run happens on this new thread. While time remains, the runnable reposts
        // itself through mHandler every second, and removeCallbacks on success or failure stops
        // those reposts.
        new Thread(timeout_Runnable).start();

        // The error text starts empty, so the failure message holds only this run's text.
        mStrErr.setLength(0);
        mProgressDialog.setTitle("链接生成中…");
        if (ActivityUtil.isActivityFinishing(mContext)) {
            return;
        }
        mProgressDialog.show();
        if (selAnalyzeModelIndex == ANALYZE_MODEL_ONLINE_MAP_INDEX) {
            RendererCaptureListener listener = new RendererCaptureListener() {
                @Override
                public void onMapRendered(com.garralin.mobile.graphics.Bitmap screenshot) {
                    LogHelper.info("haha", "onMapRendered: " + ThreadUtil.isMainThread());
                    super.onMapRendered(screenshot);
                    // The crop window runs from the bottom of the title bar to the top of the
                    // lower panels, across the full screen width. Example: screen 2000, status bar
                    // 60, table 600, type strip 100, bottom bar 120 and title 150 give calculatedY
                    // 1120 and a crop 970 high starting at y 150.
                    int startY = titleView.getLayoutParams().height;
                    int calculatedY = DensityUtil.getScreenHeight(mContext) - DensityUtil.getStatusBarHeight(mContext)
                            - tableView.getLayoutParams().height - view_analyze_type.getLayoutParams().height
                            - bottom_oper_view.getLayoutParams().height;

                    int height = calculatedY - startY;
                    int width = DensityUtil.getScreenWidth(mContext);

                    Bitmap bm2 = Bitmap.createBitmap(BitmapUtils.createAndroidBitmapFromBitmap(screenshot), 0, startY, width, height);

                    if (bm2 != null) {
                        Bitmap finalBitmap = bm2;
                        // The capture callback may arrive off the main thread, so createLink,
                        // which reads views, is posted to the UI thread.
                        ThreadUtil.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                createLink(finalBitmap);
                            }
                        });
                    } else {
                        createLinkFailed("获取地图截屏失败！");
                    }
                }
            };
            ((MainActivity) mContext).getMapView().getMapRenderer().captureRendering(listener, false);
        } else {
            createLink(null);
        }
    }

    /**
     * Top of the usable map area for centring: just below the title bar.
     */
    @Override
    protected ScreenPos getMinScreenPos_Center() {
        //最小位置(在屏幕高度最大时，中心位置的高度)
        return new ScreenPos(0, titleView.getLayoutParams().height);
    }

    /**
     * Top bound for fitting a shape: the status bar, title and tag row heights added together.
     */
    @Override
    protected ScreenPos getMinScreenPos_Bound() {
        //最小位置(在屏幕高度最大时，上下边界的高度)
        return new ScreenPos(0, DensityUtil.getStatusBarHeight(mContext) + titleView.getLayoutParams().height + tagLayout.getLayoutParams().height);
    }

    /**
     * Bottom-right limit for centring: the full width, and the screen height less the status bar,
     * the table and the type strip.
     */
    @Override
    protected ScreenPos getMaxScreenPos_Center() {
        //最大位置
        int calHeight = DensityUtil.getScreenHeight(mContext) - DensityUtil.getStatusBarHeight(mContext)
                - tableView.getLayoutParams().height
                - recycleView_analyze_type.getLayoutParams().height;

        return new ScreenPos(DensityUtil.getScreenWidth(mContext), calHeight);
    }

    /**
     * Bottom bound for fitting a shape: the subtype view's y position plus the status bar height.
     */
    @Override
    protected ScreenPos getMaxScreenPos_Bound() {
        //右下角的位置
        return new ScreenPos(DensityUtil.getScreenWidth(mContext), DensityUtil.getStatusBarHeight(mContext) + subTypeView.getY());
    }

    /**
     * The rename popup and its views are created on first use and reused afterwards.
     */
    private PopupWindow popupWindowRename;
    private View renameView;

    private TextView tv_cancel;
    private TextView tv_confirm;
    private EditText et_edit;

    /**
     * 显示修改对象名称的窗口
     */
    private void showRenameView(View rootView) {
        // Builds the rename popup on first use and shows it full screen. It asks for the soft
        // keyboard 333 ms later on a Timer thread, and the timer cancels itself after that single
        // run.
        if (this.popupWindowRename == null) {
            this.renameView = LayoutInflater.from(mContext).inflate(R.layout.layout_rename_cloud_name, null);
            this.tv_cancel = (TextView) this.renameView.findViewById(R.id.tv_cancel);
            this.tv_confirm = (TextView) this.renameView.findViewById(R.id.tv_confirm);
            this.et_edit = (EditText) this.renameView.findViewById(R.id.et_edit);
            this.et_edit.setFocusable(true);
            this.et_edit.setFocusableInTouchMode(true);
            this.et_edit.requestFocus();

            this.tv_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popupWindowRename.dismiss();
                }
            });
            this.tv_confirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Blank input, or input equal to the current bh, is rejected with a prompt,
                    // and the popup stays open.
                    if (et_edit.getText() == null || et_edit.getText().toString().trim().equals("") || et_edit.getText().toString().equals(mBasicCloudService.bh)) {
                        ToastUtil.showMsgInCenterLong(mContext, "请输入新的名称！");
                        return;
                    }
                    renameCloudService(et_edit.getText().toString());
                    popupWindowRename.dismiss();
                }
            });

            this.popupWindowRename = new PopupWindow(
                    this.renameView,
                    WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.MATCH_PARENT, true);

            this.popupWindowRename.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    // Dismissal clears the input and hides the keyboard twice: at once, and again
                    // 333 ms later from a one-shot Timer.
                    et_edit.getText().clear();
                    //关闭软键盘
                    InputMethodManager imm = (InputMethodManager) mContext.getSystemService(
                            Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(((Activity) mContext).getWindow().getDecorView().getWindowToken(), 0);
                    final Timer timer = new Timer();
                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            timer.cancel();
                            //关闭软键盘
                            InputMethodManager imm = (InputMethodManager) mContext.getSystemService(
                                    Context.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(
                                    ((Activity) mContext).getWindow().getDecorView().getWindowToken(), 0);
                        }
                    }, 333);
                }
            });
            this.popupWindowRename.setFocusable(true);
            this.popupWindowRename.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }
        this.popupWindowRename.showAtLocation(rootView, Gravity.START | Gravity.TOP, 0, 0);

        //焦点聚集在EditText上
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                timer.cancel();
                InputMethodManager inputManager = (InputMethodManager) mContext.getSystemService(
                        Context.INPUT_METHOD_SERVICE);//获取输入法管理器
                inputManager.showSoftInput(et_edit, 0);
            }
        }, 333);
    }

    /**
     * After the network and login checks, the title shows the new name at once and the server
     * rename runs on a worker. The stored name and bh change only when the callback reports
     * success.
     */
    private void renameCloudService(String choose) {
        if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
            return;
        }
        if (!mApp.isOnlineLogin()) {
            ToastUtil.showMsg(mContext, "离线登录状态，不支持使用该功能!");
            return;
        }
        refreshNameTv(choose);
        //异步修改
        ThreadUtil.runOnSubThreadC(new RenameCloudRunnable(this, choose));
    }

    /**
     * Writes a name into the title the way refreshCloudDetail does for Normal and Gallery modes,
     * with two differences. The tag test here maps only the basic and thematic kinds, and Gallery
     * mode hides the type label. Other modes leave the title untouched.
     */
    final void refreshNameTv(String bh) {
        if (this.mCloudMod == CloudMod.Normal) {
            if (!TextUtils.isEmpty(bh)) {
                this.tv_cloud_num.setVisibility(View.VISIBLE);
                if (TextUtils.isEmpty(bh)) {
                    this.tv_cloud_num.setVisibility(View.GONE);
                } else {
                    if (StringUtil.isNumeric(bh) && StringUtil.getInt(bh, 0)
                            < CloudDbManager.getInstance(mContext.getApplicationContext()).getLastCloudBh(mStrErr) + 2) {
                        this.tv_cloud_num.setText("NO." + bh);
                        this.tv_cloud_type.setVisibility(View.VISIBLE);
                        if (this.mBasicCloudService.tag.contains("基础查询")) {
                            this.tv_cloud_type.setText("基础查询");
                        } else if (this.mBasicCloudService.tag.contains("专题")) {
                            this.tv_cloud_type.setText("专题查询");
                        } else {
                            this.tv_cloud_type.setText("");
                        }
                    } else {
                        this.tv_cloud_type.setVisibility(View.GONE);
                        this.tv_cloud_num.setText(bh);
                    }
                }
            } else {
                this.tv_cloud_num.setVisibility(View.GONE);
            }
        } else if (this.mCloudMod == CloudMod.Gallery) {
            this.tv_cloud_type.setVisibility(View.GONE);
            this.tv_cloud_num.setVisibility(View.VISIBLE);
            if (TextUtils.isEmpty(bh)) {
                this.tv_cloud_num.setText(StringUtil.getString(mGalleryName, ""));
            } else {
                this.tv_cloud_num.setText(bh);
            }
        }
    }

    /**
     * 生成分享链接
     */
    private void createLink(Bitmap sceenBitmap) {
        // Steps of a share link: compose the bitmap, save it as <service id>.png in the share
        // folder, check the file exists, recheck login and network, then upload. Each failure goes
        // through createLinkFailed, which restores the UI and stops the watchdog.
        Bitmap bitmap = createScreenBitmap(sceenBitmap);
        if (bitmap == null) {
            createLinkFailed("图片生成失败");
            return;
        }
        File dir = new File(SurveyApp.SHARE_PATH);
        if (!dir.exists()) {
            dir.mkdirs();
        }

        String file = SurveyApp.SHARE_PATH + File.separator + mBasicCloudService.id + ".png";
        if (!saveScreenBitmap(bitmap, file, mStrErr)) {
            createLinkFailed("图片保存失败：" + mStrErr);
            return;
        }

        if (!(new File(file)).exists()) {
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
        getLink(file);
    }

    /**
     * Set by showLink; timeout_Runnable measures the elapsed time from it.
     */
    private long startTime = 0;
    /**
     * Watchdog for link creation. Once more than 10000 ms have passed, it appends a timeout
     * message and posts Create_Fail; before that, it reposts itself on mHandler every 1000 ms.
     */
    Runnable timeout_Runnable = new Runnable() {
        @Override
        public void run() {
            long duration = System.currentTimeMillis() - startTime;
            if (duration > 10000) {
                mStrErr.append("连接超时，请重新生成！");
                mHandler.sendEmptyMessage(Create_Fail);
            } else {
                mHandler.postDelayed(this, 1000);
            }
        }
    };

    /**
     * Failure path used before the upload: shows the segment control, closes the dialog, stops the
     * watchdog and shows the message.
     */
    private void createLinkFailed(String errMsg) {
        map_cloud_detail_segcontrol.setVisibility(View.VISIBLE);
        mProgressDialog.dismiss();
        mHandler.removeCallbacks(timeout_Runnable);
        ToastUtil.showMsg(mContext, errMsg);
        LogHelper.info("haha", "createLinkFailed: ");
    }

    /**
     * Uploads the saved screenshot with the service id on a worker. mHandler then receives
     * Create_Success or Create_Fail, and the success branch reads the strHtml this call filled.
     */
    private void getLink(final String path) {
        ThreadUtil.runOnSubThreadC(new Runnable() {
            @Override
            public void run() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("cloudId", mBasicCloudService.id);
                if (!mApp.getSurveyLogic().uploadShareCloud(params, new File(path), null, strHtml,
                        mStrErr)) {
                    mHandler.sendEmptyMessage(Create_Fail);
                } else {
                    mHandler.sendEmptyMessage(Create_Success);
                }
            }
        });
    }

    /**
     * Message codes sent to mHandler by getLink and by the watchdog.
     */
    private static final int Create_Success = 0x01;
    private static final int Create_Fail = 0x02;
    /**
     * Finishes a share-link attempt on the looper of the thread that built this object. Both
     * branches restore the segment control, stop the watchdog and close the dialog. Success shares
     * the fixed text followed by strHtml; failure shows mStrErr.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case Create_Success:
                    map_cloud_detail_segcontrol.setVisibility(View.VISIBLE);
                    mHandler.removeCallbacks(timeout_Runnable);
                    mProgressDialog.dismiss();
                    String temp = "我发起了一次智能云查询，图表清晰，还有截图！复制整段信息，打开【智能管理】看结果。还没安装智能管理？点此查看截图或下载App，" +
                            CloudServiceDetailMgr2.this.strHtml.toString();
                    shareLink(temp);
                    break;
                case Create_Fail:
                    map_cloud_detail_segcontrol.setVisibility(View.VISIBLE);
                    mHandler.removeCallbacks(timeout_Runnable);
                    mProgressDialog.dismiss();
                    ToastUtil.showMsg(mContext, "链接生成失败！" + "--"
                            + CloudServiceDetailMgr2.this.mStrErr.toString());
                    break;
            }
        }
    };

    /**
     * Writes the bitmap as JPEG at quality 70 to the given path, replacing any existing file; the
     * data is JPEG whatever the extension. Returns false for a null bitmap or empty path, on a
     * write error, or when flushing or closing fails, with the error text in err.
     */
    private boolean saveScreenBitmap(Bitmap bitmap, String file, StringBuffer err) {
        if (err != null) {
            err.setLength(0);
        }
        if (bitmap == null || TextUtils.isEmpty(file)) {
            return false;
        }
        FileOutputStream fos = null;
        boolean saved = false;
        try {
            File phototoFile1 = new File(file);
            if (phototoFile1.exists()) {
                phototoFile1.delete();
            }
            fos = new FileOutputStream(phototoFile1);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 70, fos);
            saved = true;
        } catch (Exception e) {
            e.printStackTrace();
            if (err != null) {
                err.append(e.toString());
            }
        } finally {
            if (fos != null) {
                try {
                    fos.flush();
                    fos.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                    if (err != null) {
                        err.append(e1.toString());
                    }
                    saved = false;
                }
            }
        }
        return saved;
    }

    /**
     * Opens the system share chooser with the given plain text.
     */
    private void shareWord(String installPath) {
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, "f分享");
        shareIntent.putExtra(Intent.EXTRA_TEXT, installPath);
        shareIntent = Intent.createChooser(shareIntent, "分享");
        mContext.startActivity(shareIntent);
    }

    /**
     * Hands the link message to the system share chooser as plain text; shareWord builds the same
     * intent.
     */
    private void shareLink(String temp) {
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, "f分享");
        shareIntent.putExtra(Intent.EXTRA_TEXT, temp);
        shareIntent = Intent.createChooser(shareIntent, "分享");
        mContext.startActivity(shareIntent);
    }

    /**
     * Synchronous variant: writes the capture with createScreenCapture and uploads it on the
     * calling thread. Returns false at the first failure, with the reason in mStrErr.
     */
    private Boolean getLink(Bitmap bitmap) {
        boolean swich = createScreenCapture(bitmap, mStrErr);
        if (!swich) {
            return false;
        }

        Map<String, String> params = new HashMap<String, String>();
        params.put("cloudId", mBasicCloudService.id);
        if (!mApp.getSurveyLogic().uploadShareCloud(params,
                new File(SurveyApp.SHARE_PATH + File.separator + mBasicCloudService.id + ".png"), null, strHtml,
                mStrErr)) {
            return false;
        }
        return true;
    }

    /**
     * In online map mode the given bitmap is stacked with the type strip, the table pager and the
     * bottom bar. Other modes capture the whole capture view. createPicture writes the result.
     */
    private Boolean createScreenCapture(Bitmap bitmap, StringBuffer mStrErr) {
        File dir = new File(SurveyApp.SHARE_PATH);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        if (createPicture(selAnalyzeModelIndex == ANALYZE_MODEL_ONLINE_MAP_INDEX ?
                        (com.garralin.cloudquery_leader.util.BitmapUtils.mergeBitmap_TB(bitmap,
                                com.garralin.cloudquery_leader.util.BitmapUtils.mergeBitmap_TB(com.garralin.cloudquery_leader.util.BitmapUtils.mergeBitmap_TB
                                                (loadBitmapFromView(view_analyze_type),
                                                        loadBitmapFromView(detailViewPager), true),
                                        loadBitmapFromView(bottom_oper_view), true), true)) : loadBitmapFromView(captureView),
                mStrErr) == false)
            return false;
        return true;
    }

    /**
     * Without a map screenshot, the capture view is snapshotted. With one, mergeBitmap_TB is
     * nested so the parts come in this order: screenshot, type strip, pager, bottom bar.
     */
    private Bitmap createScreenBitmap(Bitmap screenBitmap) {
        if (screenBitmap == null) {
            return loadBitmapFromView(captureView);
        } else {
            screenBitmap = com.garralin.cloudquery_leader.util.BitmapUtils.mergeBitmap_TB(screenBitmap,
                    com.garralin.cloudquery_leader.util.BitmapUtils.mergeBitmap_TB(
                            com.garralin.cloudquery_leader.util.BitmapUtils.mergeBitmap_TB
                                    (loadBitmapFromView(view_analyze_type),
                                            loadBitmapFromView(detailViewPager), true),
                            loadBitmapFromView(bottom_oper_view), true)
                    , true);
            return screenBitmap;
        }
    }

    /**
     * Copies the view's drawing cache into a new bitmap, so later cache rebuilds do not change the
     * result. The cache stays enabled on the view.
     */
    private Bitmap loadBitmapFromView(View view) {
        if (view == null)
            return null;
        view.setDrawingCacheEnabled(true);
        view.buildDrawingCache();
        return Bitmap.createBitmap(view.getDrawingCache());
    }

    /**
     * 创建截图文件
     */
    private Boolean createPicture(Bitmap bitmap, StringBuffer strErr) {
        // Saves to <service id>.png in the share folder as JPEG at quality 70. A null bitmap or
        // any exception gives false, and the exception text goes to strErr.
        if (bitmap != null) {
            try {
                String FilePath = SurveyApp.SHARE_PATH + File.separator + mBasicCloudService.id + ".png";
                File file = new File(FilePath);
                FileOutputStream fos = new FileOutputStream(file);
                int cnPerc = 70;//压缩质量
                bitmap.compress(Bitmap.CompressFormat.JPEG, cnPerc, fos);
                fos.flush();
                fos.close();
            } catch (Exception e) {
                strErr.append(e.toString());
                return false;
            }
            return true;
        } else {
            return false;
        }
    }

    /**
     * Hides the page but keeps its state. The overlay layer leaves the map but stays referenced
     * for showLayoutFromStack, and the layout listener is detached.
     */
    @Override
    public void hiddenLayout() {
        super.hiddenLayout();

        if (this.photo_frame != null && mOnGlobalLayoutListener != null) {
            photo_frame.getViewTreeObserver().removeOnGlobalLayoutListener(mOnGlobalLayoutListener);
        }

        if (bitmapLayer != null) {
            ( (MainActivity) mContext).getMapView().getLayers()
                    .remove(bitmapLayer);
        }
    }

    /**
     * Adds the root view to the container once, running initUI first when rootLayout is null; if
     * the view is already attached, it is only made visible. The main activity's other layouts are
     * then hidden.
     */
    @Override
    protected void addLayout() {
        if (!ViewUtil.checkViewAdded(this.mUiContainer, this.rootLayout)) {
            if (rootLayout == null) {
                initUI();
            }
            ViewGroup.LayoutParams param = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);

            this.mUiContainer.addView(rootLayout, param);
        } else {
            this.rootLayout.setVisibility(View.VISIBLE);
        }
        ((MainActivity) mContext).doNothing();
        ((MainActivity) mContext).setLayoutVisibility(false, false, false, false,
                false, false, false, false, false, false);
    }

    /**
     * Hides the current top page, registers this one through the base class, clears earlier
     * content with destroyLayout, and adds the layout again. A disposed CompositeDisposable
     * disposes anything added to it later, so a new one is created here.
     */
    @Override
    public void showLayout() {
        List<BaseLayout> pages = mUiMgr.getPages();
        if (pages.size() > 0) {
            pages.get(pages.size() - 1).hiddenLayout();
        }
        super.showLayout();
        if (rootLayout != null) {
            destroyLayout();
        }
        addLayout();
        if (compositeDisposable == null || compositeDisposable.isDisposed()) {
            compositeDisposable = new CompositeDisposable();
        }
    }

    /**
     * Return from a page stacked above. It reattaches the view and listener, applies a pending
     * analysis-type change and clears the result flags. It then puts the polygon, point and
     * overlay layers back and restores the saved map centre and zoom.
     */
    @Override
    public void showLayoutFromStack() {
        addLayout();
        if (this.photo_frame != null && mOnGlobalLayoutListener != null) {
            photo_frame.getViewTreeObserver().addOnGlobalLayoutListener(mOnGlobalLayoutListener);
        }

        if (mIsAnalyzeTypeChange) {
            this.analyzeTypeList.get(selAnalyzeTypeIndex).mjSortType = DEFAULT_SORT_TYPE;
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
            mHasNewVipQuery = false;
            mIsVipStateChange = false;
        }

        if (m_layerPolygon != null) {
            ((MainActivity) mContext).getMapView().getLayers().add(
                    m_layerPolygon);
        }
        if (m_layerPoint != null) {
            ((MainActivity) mContext).getMapView().getLayers().add(
                    m_layerPoint);
        }
        if (bitmapLayer != null) {
            ((MainActivity) mContext).getMapView().getLayers().add(
                    bitmapLayer);
        }

        if (mCenterPos != null) {
            ((MainActivity) mContext).getMapView().setFocusPos(mCenterPos, 0f);
            ((MainActivity) mContext).getMapView().setZoom(mZoomLevel, 0f);
        }
    }

    /**
     * Returns a 500 ms delay while the type strip still reports y 0, and no delay once it has a
     * position.
     */
    @Override
    protected long getDelayTimeInMs() {
        if (view_analyze_type.getY() == 0) {
            return 500;
        }
        return 0;
    }

    /**
     * From an advanced query whose root also holds a finished basic query (state 1), back shows
     * that basic query through the detail manager instead of leaving. Otherwise the page is
     * destroyed, the main layout restored and the page popped; when no pages are left, the map
     * state is shown.
     */
    @Override
    public void backBtnClick() {
        if (mCloudServiceRoot != null && mBasicCloudService != null
                && mBasicCloudService.tag.contains("高级查询")) {
            for (CloudService service : mCloudServiceRoot.getCloudServices()) {
                if (service.tag.contains("基础查询")
                        && service.state == 1) {
                    CloudService mixService = new CloudService();
                    mixService.id = service.id;
                    if (!CloudDbManager.getInstance(mContext).getCloudQuerysFromDbById(
                            mixService, mStrErr)) {
                        ToastUtil.showMsg(mContext, "获取云查询失败！" + mStrErr.toString());
                        return;
                    }

                    hiddenLayout();
                    mUiMgr.getCloudServiceDetailMgr().showLayout();
                    mUiMgr.getCloudServiceDetailMgr().setData(mCloudServiceRoot, mixService, mCloudMod, null,
                            false, false, null, null);
                    return;
                }
            }
        }

        destroyLayout();
        ((MainActivity) mContext).showDefaultLayout();
        ((MainActivity) mContext).hideBottomBar();
        ((MainActivity) mContext).doNothing();
        super.backBtnClick();

        if (mUiMgr.getPages().size() == 0) {
            ((MainActivity) mContext).showDefaultLayout();
            ((MainActivity) mContext).getMapMgr().setStateShow(MapMgr.STATE_MAP);
        } else if (mUiMgr.getPages().size() != 0) {
            List<BaseLayout> uilayouts = mUiMgr.getPages();

            BaseLayout topLayout = uilayouts.get(uilayouts.size() - 1);
            if (topLayout instanceof SnapDetailMgr) {
            } else if (topLayout instanceof DailyTaskPrjTbDetailMgr) {
            } else if (topLayout instanceof ConfigTaskTubanDetailMgr) {
            } else if (topLayout instanceof ConfigTaskTubanNewDetailMgr) {
            }
        }
    }

    /**
     * Same teardown as backBtnClick, without the switch to a basic query. When the list page is on
     * top afterwards, it reloads silently so it shows changes made here.
     */
    public void closeDetailMgr2() {

        destroyLayout();
        ((MainActivity) mContext).showDefaultLayout();
        ((MainActivity) mContext).hideBottomBar();
        ((MainActivity) mContext).doNothing();
        super.backBtnClick();

        if (mUiMgr.getPages().size() == 0) {
            ((MainActivity) mContext).showDefaultLayout();
            ((MainActivity) mContext).getMapMgr().setStateShow(MapMgr.STATE_MAP);
        } else if (mUiMgr.getPages().size() != 0) {
            List<BaseLayout> uilayouts = mUiMgr.getPages();

            BaseLayout topLayout = uilayouts.get(uilayouts.size() - 1);
            if (topLayout instanceof SnapDetailMgr) {
            } else if (topLayout instanceof DailyTaskPrjTbDetailMgr) {
            } else if (topLayout instanceof ConfigTaskTubanDetailMgr) {
            } else if (topLayout instanceof ConfigTaskTubanNewDetailMgr) {
            } else if (topLayout instanceof CloudServicesMgr) {
                mUiMgr.getCloudServicesMgr().initData(CloudServicesMgr.RefreshType.Refresh_silent);
            }
        }
    }

    /**
     * Full teardown: detaches the listener, removes the overlay and satellite layers, and resets
     * the mode state and photo height. It then unregisters both receivers and disposes the Rx
     * subscriptions.
     */
    @Override
    public void destroyLayout() {
        super.destroyLayout();

        if (this.photo_frame != null && mOnGlobalLayoutListener != null) {
            photo_frame.getViewTreeObserver().removeOnGlobalLayoutListener(mOnGlobalLayoutListener);
        }

        if (bitmapLayer != null) {
            ((MainActivity) mContext).getMapView().getLayers().remove(bitmapLayer);
            bitmapLayer = null;
        }

        dismissSatelliteImagery();

        selAnalyzeModelIndex = initAnalyzeModelIndex;
        preAnalyzeModelIndex = -1;
        mPrePhotoFrameHeight = 0;

        unregistBroadcast();

        if (compositeDisposable != null) {
            compositeDisposable.dispose();
        }
    }

    /**
     * Each receiver is set to null after unregistering, so a repeated call does nothing.
     */
    private void unregistBroadcast() {
        if (this.mAnalyzeTypeChangeBroadcastReceiver != null) {
            LocalBroadcastManager.getInstance(mContext.getApplicationContext()).unregisterReceiver(
                    mAnalyzeTypeChangeBroadcastReceiver);
            this.mAnalyzeTypeChangeBroadcastReceiver = null;
        }

        // 注销新云查询结果广播
        if (this.mNewCloudResultBroadcast != null) {
            LocalBroadcastManager.getInstance(mContext.getApplicationContext()).unregisterReceiver(mNewCloudResultBroadcast);
            this.mNewCloudResultBroadcast = null;
        }
    }

    /**
     * Holds the Rx subscription from newQuickSnap; created in showLayout and disposed in
     * destroyLayout.
     */
    private CompositeDisposable compositeDisposable;

    /**
     * Returns the service most recently passed to setData.
     */
    public CloudService getCurrentService() {
        return mBasicCloudService;
    }

    /**
     * Loads one query into the page; the views must already exist, so this follows showLayout. It
     * stores the mode and share state, creates the table adapter, reads the HD screenshot and
     * rebuilds analyzeTypeList. It then sets up the bottom and title buttons, draws the overlay
     * and selects type 0.
     */
    public void setData(CloudService cloudService, CloudMod mod, String galleryName, boolean canAccept,
                        boolean canCancel, String shareId, String chatMsgId) {
        this.mBasicCloudService = cloudService;
        this.mCloudMod = mod;
        // Only Normal mode keeps the list page, which receives rename notices.
        this.mIManager = mod == CloudMod.Normal ? mUiMgr.getCloudServicesMgr() : null;
        this.mGalleryName = galleryName;
        this.mCanAccept = canAccept;
        this.mCanCancel = canCancel;
        this.mShareId = shareId;
        this.mChatMsgId = chatMsgId;

        // The table width in pixels is the screen width less 16 dp of margin.
        int tableWidth = DensityUtil.getScreenWidth(mContext) - DensityUtil.dip2px(mContext, 16f);
        tableAdapter = new ComonCloudDetailTableRecyAdapterNew(this.analyzeTypeList, "", 0.0,
                this.mBasicCloudService.tag, this.mApp.getCloudNodeList(), tableWidth);
        tableAdapter.setOnItemClickListener(new ComonCloudDetailTableRecyAdapterNew.OnItemClickListener() {
            @Override
            public void expand(final CloudAnalyseEntity entity, final List<List<CloudQueryItem.TableContentBean.VectorTableBean.FieldsBean>> fieldsBeans) {
                showExpandTable(entity, fieldsBeans);
            }
        });
        detailViewPager.setAdapter(tableAdapter);

        this.mBasicCloudService.imageHDByte = CloudDbManager.getInstance(mContext)
                .getCloudHDImageFromCloud(this.mBasicCloudService.id, mStrErr);

        // Cleared in place, so the adapters keep the same list object.
        this.analyzeTypeList.clear();

        List<CloudQueryItem> items = CloudUtil.getCloudQueryItemsByTag(this.mBasicCloudService.tag,
                mApp.getCloudNodeList());
        // analyzeType_exchange lists the types separated by "、". A type gets a tab only when its
        // query item is among the configured items for this tag. Each tab loads its screenshots
        // from the table named for its item; a failed load is reported, but the tab is kept.
        String[] analyzeTypeArray = getAnalyzeType(this.mBasicCloudService.analyzeType_exchange);

        for (int i = 0; i < analyzeTypeArray.length; i++) {
            CloudQueryItem queryItem = CloudUtil.getCloudQueryItemFromAnalyzeType(analyzeTypeArray[i],
                    this.mBasicCloudService.tag, mApp.getCloudNodeList());
            if (CollectionUtil.isNotEmpty(items) && queryItem != null && items.contains(queryItem)) {//不在配置中的分析类型不显示tab
                CloudAnalyseEntity analyseEntity = new CloudAnalyseEntity(queryItem);

                // 查询截图并配置图集
                String imgTable = CloudUtil.getImgTableName(queryItem);
                if (!CloudDbManager.getInstance(mContext).getCloudImageFromCloud(
                        this.mBasicCloudService.id, imgTable, analyseEntity.imageList,
                        mStrErr)) {
                    ToastUtil.showMsg(mContext, "获取" + analyseEntity.showAnalyseName + "结果截图失败："
                            + mStrErr);
                }
                this.analyzeTypeList.add(analyseEntity);
            }
        }

        // 按配置顺序排序，无配置的排在后面
        Collections.sort(this.analyzeTypeList, new Comparator<CloudAnalyseEntity>() {

            @Override
            public int compare(CloudAnalyseEntity o1, CloudAnalyseEntity o2) {
                // Entries without a query item sort last, with order 99. Example: orders 3, 1 and
                // none give 1, 3, 99.
                int order1 = 99, order2 = 99;
                if (o1.cloudQueryItem != null) {
                    order1 = o1.cloudQueryItem.getOrder();
                }
                if (o2.cloudQueryItem != null) {
                    order2 = o2.cloudQueryItem.getOrder();
                }
                return order1 - order2;
            }
        });

        this.analyseAdapter.notifyDataSetChanged();
        // 图斑列表
        this.tableAdapter.updateData(this.analyzeTypeList, this.mBasicCloudService.id,
                this.mBasicCloudService.mj);

        // 底部
        if (this.mCanCancel || this.mCanAccept) {
            //聊天查询
            this.shareView.setVisibility(View.INVISIBLE);
            // Chat mode: the accept or cancel button replaces the tag operations, share and edit.
            this.btn_share_oper.setVisibility(View.VISIBLE);

            tagOperLayout.setVisibility(View.GONE);
            tagOperRecylcerView.setVisibility(View.GONE);
            iv_edit.setVisibility(View.GONE);
            if (this.mCanAccept) {
                this.btn_share_oper.setText(mContext.getResources().getText(R.string.share_cloud_accept_oper));
            } else {
                this.btn_share_oper.setText(mContext.getResources().getText(R.string.share_cloud_cancel_oper));
            }
        } else {
            //正常查询
            if (TextUtils.isEmpty(this.mShareId) && TextUtils.isEmpty(this.mChatMsgId)) {
                // A query opened with a share id or chat message id shows no share button, even
                // outside chat mode.
                this.shareView.setVisibility(View.VISIBLE);
            } else {
                this.shareView.setVisibility(View.INVISIBLE);
            }
            this.btn_share_oper.setVisibility(View.GONE);
        }

        // Gallery mode hides the quick-snap and edit buttons; the task conversion button is set
        // hidden in both branches.
        if (this.mCloudMod == CloudMod.Gallery) {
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

        // showOverlay, from the base class, draws the geometry; then type 0 is selected and drawn.
        showOverlay();
        refreshCloudDetail(0);
    }

    /**
     * Opens the expanded table dialog for a row, or shows an empty-content message when the entity
     * or its fields are missing.
     */
    private void showExpandTable(CloudAnalyseEntity cloudAnalyseEntity, List<List<CloudQueryItem.TableContentBean.VectorTableBean.FieldsBean>> fieldsBeans) {
        if (cloudAnalyseEntity != null && CollectionUtil.isNotEmpty(fieldsBeans)) {
            CloudExpandTableDialogNew cloudExpandTableDialog = new CloudExpandTableDialogNew(mContext, cloudAnalyseEntity, fieldsBeans, mBasicCloudService.tag, mApp.getCloudNodeList());
            cloudExpandTableDialog.setCancelable(true);
            cloudExpandTableDialog.setCanceledOnTouchOutside(true);
            cloudExpandTableDialog.show();
            cloudExpandTableDialog.setWidth();
        } else {
            ToastUtil.showMsgInCenterLong(mContext, "内容为空");
        }
    }

    @Override
    public void setData(CloudServiceRoot cloudServiceRoot, CloudService cloudService, CloudMod mod, String galleryName, boolean canAccept,
                        boolean canCancel, String shareId, String chatMsgId) {
        // The root is stored before delegating, because building the tag data, filling the bottom
        // row and setting the analysis icon all read it afterwards.
        this.mCloudServiceRoot = cloudServiceRoot;
        setData(cloudService, mod, galleryName, canAccept, canCancel, shareId, chatMsgId);

        //刷新tag和操作tabTag界面
        initCloudTagData();
        refreshBottomTagOperView();

        resetCloudAnalyseIcon();
    }

    /**
     * The icon follows the same rules as cloudAnalyseBtnClick. It is the default icon in chat
     * mode, with no stored analyses, or when every stored analysis failed. It is the result icon
     * when any finished, and the in-progress icon otherwise.
     */
    private void resetCloudAnalyseIcon() {
        if (mCanCancel || mCanAccept) {//聊天查询结果过来，则置为默认灰色
            iv_cloud_analyse.setImageResource(R.drawable.icon_cloud_analyse);
        } else {
            CloudServiceRoot cloudServiceRoot = new CloudServiceRoot();
            cloudServiceRoot.setRequestId(mCloudServiceRoot.getRequestId());
            CloudDbManager.getInstance(mContext).getRootCloudAnalyseFromDbByRequestId(cloudServiceRoot, mStrErr);
            if (cloudServiceRoot.getCloudServices().size() == 0) {
                iv_cloud_analyse.setImageResource(R.drawable.icon_cloud_analyse);
            } else {
                List<String> successTags = new ArrayList<>();
                List<String> failedTags = new ArrayList<>();
                for (CloudService cloudService : cloudServiceRoot.getCloudServices()) {
                    int cloudState = cloudService.state;
                    if (cloudState == 1) {
                        successTags.add(cloudService.tag);
                    } else if (cloudState == 3) {
                        failedTags.add(cloudService.tag);
                    }
                }
                //有分析结果
                if (successTags.size() > 0) {
                    iv_cloud_analyse.setImageResource(R.drawable.icon_cloud_analyse_result);
                } else if (failedTags.size() == cloudServiceRoot.getCloudServices().size()) {//全部失败
                    iv_cloud_analyse.setImageResource(R.drawable.icon_cloud_analyse);
                } else {//1.正在分析中，提示等待 2.【包含部分失败】部分请求成功，部分正在分析
                    iv_cloud_analyse.setImageResource(R.drawable.icon_cloud_analyse_ing);
                }
            }
        }
    }


    /**
     * 切换专题分析类型时显示不同分析类型对应的图片
     */
    private void showPic(int index) {//首先清除掉图片叠加图层
        // Draws the selected type's picture for the mode: image type 0 for ANALYZE_MODEL_JT_INDEX,
        // 1 for ANALYZE_MODEL_THEMATIC_MAP_INDEX. Any previous overlay is removed first, the
        // analysis button is shown, and focus and locate are hidden.
        if (bitmapLayer != null) {
            ((MainActivity) mContext).getMapView().getLayers()
                    .remove(bitmapLayer);
            bitmapLayer = null;
        }
        this.iv_cloud_analyse.setVisibility(View.VISIBLE);
        this.iv_focus.setVisibility(View.GONE);
        this.iv_locate.setVisibility(View.GONE);

        // No tabs, or an out-of-range index, show the empty view.
        if (CollectionUtil.isEmpty(this.analyzeTypeList)
                || this.selAnalyzeTypeIndex >= this.analyzeTypeList.size()) {
            this.map_cloud_detail_pic_content.setVisibility(View.VISIBLE);
            this.photoview_layer.setVisibility(View.INVISIBLE);
            this.photoview_image.setVisibility(View.INVISIBLE);
            this.view_empty.setVisibility(View.VISIBLE);
            this.view_long.setVisibility(View.INVISIBLE);
            return;
        }

        String analyName = this.analyzeTypeList.get(selAnalyzeTypeIndex).analyseName;
        ImageEntity imgEntity = null;
        if (index == ANALYZE_MODEL_JT_INDEX) {
            imgEntity = getAnalyzeImg(this.analyzeTypeList.get(selAnalyzeTypeIndex), 0);
        } else if (index == ANALYZE_MODEL_THEMATIC_MAP_INDEX) {
            imgEntity = getAnalyzeImg(this.analyzeTypeList.get(selAnalyzeTypeIndex), 1);
        }
        // A picture needs either a path or non-empty bytes. Without one, a long polygon gets its
        // own message and other shapes get the empty text chosen for the analysis name.
        if (imgEntity == null || (TextUtils.isEmpty(imgEntity.imgPath) && (imgEntity.layerPic == null || imgEntity.layerPic.length == 0))) {
            // 空图或长图
            this.map_cloud_detail_pic_content.setVisibility(View.VISIBLE);
            this.photoview_layer.setVisibility(View.INVISIBLE);
            this.photoview_image.setVisibility(View.INVISIBLE);
            if (mBasicCloudService.isLongPolygon) {
                this.view_long.setVisibility(View.VISIBLE);
                this.view_empty.setVisibility(View.INVISIBLE);
                if (index == ANALYZE_MODEL_JT_INDEX) {
                    this.cloud_detail_long_text.setText("狭长图形，暂不提供截图！");
                } else if (index == ANALYZE_MODEL_THEMATIC_MAP_INDEX) {
                    this.cloud_detail_long_text.setText("狭长图形，暂不提供专题图！");
                } else {
                    return;
                }
            } else {
                this.view_long.setVisibility(View.INVISIBLE);
                this.view_empty.setVisibility(View.VISIBLE);
                String emptyImgText = CloudUtil.getEmptyImgText(analyName);
                this.cloud_detail_empty_text.setText(emptyImgText);
            }
        } else {
            // Overlay mode lays the picture on the map within the image's WKT corners and leaves
            // the panel hidden.
            if (addPicOnMap) {
                map_cloud_detail_pic_content.setVisibility(View.GONE);

                Bitmap imgBitmap = null;
                if (imgEntity.layerPic != null && imgEntity.layerPic.length > 0) {
                    imgBitmap = ImageUtil.decodeByteArray(imgEntity.layerPic);
                }

                List<MapPos> wktPoses = imgEntity.getWktPoses();
                if (CollectionUtil.isEmpty(wktPoses)) {
                    ToastUtil.showMsg(mContext, "图片四至范围为空");
                } else {
                    addBitmapOnMap(imgBitmap, wktPoses);
                }
                return;
            } else {
                this.map_cloud_detail_pic_content.setVisibility(View.VISIBLE);
                this.photoview_layer.setVisibility(View.VISIBLE);
                this.photoview_image.setVisibility(View.INVISIBLE);
                this.view_empty.setVisibility(View.INVISIBLE);
                this.view_long.setVisibility(View.INVISIBLE);
                // Bytes take priority over the path. Glide is skipped for a destroyed activity,
                // which it would reject.
                if (imgEntity.layerPic != null && imgEntity.layerPic.length > 0) {
                    Bitmap bitmap = ImageUtil.decodeByteArray(imgEntity.layerPic);
                    this.photoview_layer.setImageBitmap(bitmap);
                } else if (!ActivityUtil.isActivityDestroyed(mContext)) {
                    Glide.with(mContext).asBitmap().load(imgEntity.imgPath).into(this.photoview_layer);
                }
            }
        }
    }

    /**
     * 图集中获取对应类型的图片
     */
    private ImageEntity getAnalyzeImg(CloudAnalyseEntity item, int imgType) {
        // Returns the first image of the given type, or null when the entity or its list is empty
        // or no image matches.
        if (item == null || CollectionUtil.isEmpty(item.imageList)) {
            return null;
        }

        for (ImageEntity img : item.imageList) {
            if (img.imageType == imgType) {
                return img;
            }
        }

        return null;
    }

    /**
     * 显示高清原图
     */
    private void showHDImage() {
        // Shows the query's HD screenshot read in setData, or the empty view when there are no
        // bytes; the long-polygon view is hidden in both cases.
        this.iv_cloud_analyse.setVisibility(View.VISIBLE);

        this.map_cloud_detail_pic_content.setVisibility(View.VISIBLE);
        if (this.mBasicCloudService.imageHDByte != null && this.mBasicCloudService.imageHDByte.length > 0) {
            Bitmap bitmap = ImageUtil.decodeByteArray(this.mBasicCloudService.imageHDByte);
            this.photoview_image.setImageBitmap(bitmap);
            this.photoview_layer.setVisibility(View.INVISIBLE);
            this.photoview_image.setVisibility(View.VISIBLE);
            this.view_empty.setVisibility(View.INVISIBLE);
        } else {
            this.photoview_layer.setVisibility(View.INVISIBLE);
            this.photoview_image.setVisibility(View.INVISIBLE);
            this.view_empty.setVisibility(View.VISIBLE);
        }
        this.view_long.setVisibility(View.INVISIBLE);
    }

    /**
     * Paints a framed background at alpha 40, sized to the screen width and the last recorded
     * photo frame height. It does nothing until both are positive.
     */
    private void setPhotoFrame() {
        // 实现边框效果
        int screenWidth = DensityUtil.getScreenWidth(mContext);
        int height = mPrePhotoFrameHeight;
        if (screenWidth <= 0 || height <= 0) {
            return;
        }
        Bitmap base = com.garralin.cloudquery_leader.util.BitmapUtils.combinateFrame(mContext, screenWidth, height, R.drawable.bg_album_left_top,
                R.drawable.bg_album_left);
        base = com.garralin.cloudquery_leader.util.BitmapUtils.setAlpha(base, 40);
        photo_frame.setBackground(new BitmapDrawable(mContext.getResources(), base));
    }

    /**
     * 点击专题图分析类型
     */
    private void showPopupWindow(View parent) {
        // Grid chooser of analysis types, four columns wide and as tall as the table view, dropped
        // below the arrow. Picking a type other than the current one does the same switch as a tab
        // click. Any pick closes the popup, and closing restores the tab strip.
        GridView gv = new GridView(mContext);
        gv.setNumColumns(4);
        gv.setBackgroundColor(Color.parseColor("#ffffff"));
        gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                recycleView_analyze_type.scrollToPosition(position);
                if (position != selAnalyzeTypeIndex) {
                    // 恢复
                    analyzeTypeList.get(selAnalyzeTypeIndex).isSel = false;
                    // 分析类型
                    analyzeTypeList.get(position).isSel = true;

                    // 恢复默认
                    selAnalyzeTypeIndex = position;
                    analyzeTypeList.get(selAnalyzeTypeIndex).mjSortType = DEFAULT_SORT_TYPE;
                    tableAdapter.notifyDataSetChanged();

                    refreshCloudDetail(selAnalyzeTypeIndex);

                    selAnalyzeModelIndex = initAnalyzeModelIndex;
                    preAnalyzeModelIndex = -1;
                    map_cloud_detail_segcontrol.setSelectedIndex(selAnalyzeModelIndex);
                    if (selAnalyzeModelIndex == ANALYZE_MODEL_JT_INDEX || selAnalyzeModelIndex == ANALYZE_MODEL_THEMATIC_MAP_INDEX) {
                        showPic(selAnalyzeModelIndex);
                    } else if (selAnalyzeModelIndex == ANALYZE_MODEL_IMG_INDEX) {
                        showHDImage();
                    }
                }
                popupWindow.dismiss();
            }
        });
        // 创建一个PopuWidow对象
        popupWindow = new PopupWindow(gv, ViewGroup.LayoutParams.MATCH_PARENT,
                tableView.getHeight(), true);

        // 设置背景不然的话点击外部不会关闭popupWindow
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        // 获取焦点
        popupWindow.setFocusable(true);
        // Each time the popup opens, a new grid adapter is made over the shared list.
        cloudTypeOpenAdapter = new CloudTypeOpenAdapter(analyzeTypeList);
        // 关闭监听
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                layout_analyze_type.setVisibility(View.VISIBLE);
                recycleView_analyze_type.setVisibility(View.VISIBLE);
                tv_cloud_type_choose.setVisibility(View.GONE);
                iv_cloud_type_open.setImageResource(R.drawable.v_arrow_round_down);
            }
        });
        gv.setAdapter(cloudTypeOpenAdapter);

        PopupWindowUtil.showAsDropDown(popupWindow, parent);
    }

    /**
     * Splits on "、" and drops empty parts, so "A、、B" gives [A, B]. The input must not be null.
     */
    private String[] getAnalyzeType(String analyzeTypeStr) {
        List<String> analyzeTypeList = new ArrayList<String>();
        String[] temp = analyzeTypeStr.split("、");
        if (temp != null && temp.length > 0) {
            for (int i = 0; i < temp.length; i++) {
                if (!TextUtils.isEmpty(temp[i])) {
                    analyzeTypeList.add(temp[i]);
                }
            }
        }

        return analyzeTypeList.toArray(new String[analyzeTypeList.size()]);
    }

    /**
     * Worker for reQuery. It reaches the page through a WeakReference and does nothing once the
     * page has been collected. Its steps match the batch path of addCloudAnalyses: clear the shape
     * for patrol requests, submit, and fill region and location. It then swaps the stored record's
     * id for the server's and, on the UI thread, saves the request as pending and refreshes the
     * tag list.
     */
    private static class RequeryCloudRunnable implements Runnable {
        private WeakReference<CloudServiceDetailMgr2> mReference;
        private CloudService cloudService;

        public RequeryCloudRunnable(CloudServiceDetailMgr2 couldDetailMgr, CloudService cloudService) {
            mReference = new WeakReference<>(couldDetailMgr);

            this.cloudService = cloudService;
        }

        @Override
        public void run() {
            CloudServiceDetailMgr2 cloudDetailMgr = mReference.get();
            if (cloudDetailMgr != null) {
                if (!TextUtils.isEmpty(cloudDetailMgr.dataid_xc)
                        && !TextUtils.isEmpty(cloudDetailMgr.unique_xc)) { // 巡查重新请求只采用dataid
                    cloudService.wkt = null;
                    cloudService.shape = null;
                }

                final String infos = CloudUtil.changeNotArrayDateToJson(cloudService,
                        cloudDetailMgr.dataid_xc, cloudDetailMgr.unique_xc);

                final StringBuffer idBuffer = new StringBuffer();
                final StringBuffer regionCodeBuffer = new StringBuffer();
                final StringBuffer locationBuffer = new StringBuffer();
                if (!cloudDetailMgr.mApp.getSurveyLogic().addNewCloudQuery(
                        cloudService.id,
                        cloudService.nodeId, cloudService.requestId,
                        cloudService.tag,
                        cloudService.typeMark, cloudService.bh, infos,
                        cloudService.centerLon,
                        cloudService.centerLat,
                        CloudMod.valueOf(cloudService.mod),
                        regionCodeBuffer, locationBuffer, idBuffer, cloudDetailMgr.mStrErr)) {
                    ThreadUtil.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            cloudDetailMgr.mProgressDialog.dismiss();
                            ToastUtil.showMsg(cloudDetailMgr.mContext,
                                    "请求失败：" + cloudDetailMgr.mStrErr, 4000);
                        }
                    });
                    // On refusal nothing is written locally.
                    return;
                }
                // 获取行政名
                PubDef.CountyInfo pInfo = new PubDef.CountyInfo();
                if (UserDbManager.getInstance(cloudDetailMgr.mContext)
                        .getCountyNameByCode(regionCodeBuffer.toString(), pInfo, cloudDetailMgr.mStrErr)) {
                    cloudService.regionName = pInfo.name;
                }

                cloudService.regionCode = regionCodeBuffer.toString();
                cloudService.locationName = locationBuffer.toString();
                // The old local record is removed before the id changes, so the pending record
                // saved later is the only copy.
                if (CloudDbManager.getInstance(cloudDetailMgr.mContext)
                        .isExistCloudId(cloudService.id, cloudDetailMgr.mStrErr)) {
                    CloudDbManager.getInstance(cloudDetailMgr.mContext)
                            .delCloudServiceFromDb(cloudService.id, cloudDetailMgr.mStrErr);
                }
                cloudService.id = idBuffer.toString();

                ThreadUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        cloudDetailMgr.mProgressDialog.dismiss();

                        cloudService.state = 0;
                        cloudService.requestTime = Constant.SDF_REQUESTTIME_DB.format(new Date());
                        cloudService.resultTime = "";
                        cloudService.analyzeType_choose = "";
                        //将重新请求的云查询添加进去
                        CloudDbManager.getInstance(cloudDetailMgr.mContext).addNewCloudToDb(
                                cloudService, cloudDetailMgr.mStrErr);

                        cloudDetailMgr.refreshCloudServiceRoot();
                    }
                });
            }
        }
    }

    /**
     * Worker for renameCloudService and the callback for its result; both reach the page through a
     * WeakReference.
     */
    private static class RenameCloudRunnable implements Runnable, CloudReNameCb {
        private WeakReference<CloudServiceDetailMgr2> mReference;
        private String choose;

        public RenameCloudRunnable(CloudServiceDetailMgr2 cloudDetailTableActivity,
                                   String choose) {
            mReference = new WeakReference<>(cloudDetailTableActivity);
            this.choose = choose;
        }

        @Override
        public void run() {
            CloudServiceDetailMgr2 cloudDetailMgr = mReference.get();
            if (cloudDetailMgr != null) {
                // Sends the service id, request id, new name and tag. The result arrives through
                // onRenameResult, with this object as the callback.
                cloudDetailMgr.mApp.getSurveyLogic()
                        .reName(cloudDetailMgr.mBasicCloudService.id, cloudDetailMgr.mBasicCloudService.requestId, this.choose, cloudDetailMgr.mBasicCloudService.tag, this, cloudDetailMgr.mStrErr);
            }
        }

        @Override
        public void onRenameResult(boolean isSuccess, String errInfo) {
            CloudServiceDetailMgr2 cloudDetailMgr = mReference.get();
            if (cloudDetailMgr != null) {
                if (isSuccess) {
                    // After a server success, the local rows for the request id are renamed. Only
                    // if that succeeds do bh and the list page change; a local failure or a server
                    // failure is shown as a message instead.
                    if (CloudDbManager.getInstance(cloudDetailMgr.mContext)
                            .renameCloudServiceNameByRequestId(cloudDetailMgr.mBasicCloudService.requestId, this.choose, cloudDetailMgr.mStrErr)) {
                        // 刷新前一个页面
                        cloudDetailMgr.mBasicCloudService.bh = this.choose;

                        if (cloudDetailMgr.mIManager != null) {
                            cloudDetailMgr.mIManager.rename(
                                    cloudDetailMgr.mBasicCloudService.requestId, this.choose);
                        }
                    } else {
                        ToastUtil.showMsgInCenterLong(cloudDetailMgr.mContext, "本地请求服务器修改云查询名称失败："
                                + cloudDetailMgr.mStrErr.toString());
                    }
                } else {
                    ToastUtil.showMsgInCenterLong(cloudDetailMgr.mContext, errInfo);
                }
            }
        }
    }
}
