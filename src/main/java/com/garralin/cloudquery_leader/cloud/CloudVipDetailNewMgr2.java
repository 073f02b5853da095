/*
 * Shows the detail page for one cloud query result: a title bar, a strip of analysis tabs, a
 * result picture or scrolling image list, and a result table, all filled from the local database
 * through CloudDbManager. Each setData overload groups the query's analysis entries by mode into
 * multi-temporal, profession and aggregate lists, joins them into analyzeList, selects the first
 * tab and calls refreshDetail. refreshDetail routes the selected entry by its display name to one
 * of the refresh methods. Flings, tab clicks, the grid popup and the two segment controls change
 * selAnalyzeTypeIndex or the picture-model indices and then call those same refresh methods.
 * screenShotLong stitches view captures on worker threads and reports the result to mHandler, and
 * a local broadcast receiver reloads the root when a listed service id matches.
 */
package com.garralin.cloudquery_leader.cloud;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.garralin.cloudquery_gansu.R;
import com.garralin.cloudquery_leader.BaseLayout;
import com.garralin.cloudquery_leader.MgrRegistry;
import com.garralin.cloudquery_leader.LogHelper;
import com.garralin.cloudquery_leader.MainActivity;
import com.garralin.cloudquery_leader.app.Common;
import com.garralin.cloudquery_leader.app.SortType;
import com.garralin.cloudquery_leader.app.SurveyApp;
import com.garralin.cloudquery_leader.cloud.adapter.CloudAggregateDetailAdapter;
import com.garralin.cloudquery_leader.cloud.adapter.CloudHistoryImageAdapter;
import com.garralin.cloudquery_leader.cloud.adapter.CloudServiceDetailCommonAnalyzeAdapter;
import com.garralin.cloudquery_leader.cloud.adapter.CloudServiceDetailLandGradeAnalyzeAdapter;
import com.garralin.cloudquery_leader.cloud.adapter.CloudServiceDetailLandGradeLabelAdapter;
import com.garralin.cloudquery_leader.cloud.adapter.CloudServiceDetailSpbaAnalyzeAdapter;
import com.garralin.cloudquery_leader.cloud.adapter.CloudServiceDetailZrbhqAnalyzeAdapter;
import com.garralin.cloudquery_leader.cloud.adapter.CloudTypeOpenAdapter;
import com.garralin.cloudquery_leader.cloud.adapter.CloudVipDetailAnalyseRecyclerAdapter;
import com.garralin.cloudquery_leader.cloud.adapter.CloudVipImageAdapter;
import com.garralin.cloudquery_leader.cloud.adapter.CloudVipMultiLandAdapter;
import com.garralin.cloudquery_leader.cloud.adapter.CloudVipMultiPlanFarmAdapter;
import com.garralin.cloudquery_leader.cloud.bean.AggregateEntity;
import com.garralin.cloudquery_leader.cloud.bean.AnalyzeTypeTemporal;
import com.garralin.cloudquery_leader.cloud.bean.BaseCloudService;
import com.garralin.cloudquery_leader.cloud.bean.CloudAnalyseEntity;
import com.garralin.cloudquery_leader.cloud.bean.CloudMod;
import com.garralin.cloudquery_leader.cloud.bean.CloudQueryItem;
import com.garralin.cloudquery_leader.cloud.bean.CloudService;
import com.garralin.cloudquery_leader.cloud.bean.CloudServiceRoot;
import com.garralin.cloudquery_leader.cloud.bean.CloudTag;
import com.garralin.cloudquery_leader.cloud.bean.CommonValue;
import com.garralin.cloudquery_leader.cloud.bean.Constant;
import com.garralin.cloudquery_leader.cloud.bean.GqzrbhqEntity;
import com.garralin.cloudquery_leader.cloud.bean.HistoryImageEntity;
import com.garralin.cloudquery_leader.cloud.bean.ImageEntity;
import com.garralin.cloudquery_leader.cloud.bean.LandGradeEntity;
import com.garralin.cloudquery_leader.cloud.bean.MultiLandTypeDataEntity;
import com.garralin.cloudquery_leader.cloud.bean.MultiPlanFarmDataEntity;
import com.garralin.cloudquery_leader.cloud.bean.SpbaEntity;
import com.garralin.cloudquery_leader.cloud.bean.ZrbhqEntity;
import com.garralin.cloudquery_leader.cloud.db.CloudDbManager;
import com.garralin.cloudquery_leader.cloud.util.CloudUtil;
import com.garralin.cloudquery_leader.cloud.view.SwitchPagerRelativeLayout;
import com.garralin.cloudquery_leader.configtask.ui.ConfigTaskTubanDetailMgr;
import com.garralin.cloudquery_leader.dailytask.DailyTaskPrjTbDetailMgr;
import com.garralin.cloudquery_leader.gallery.quicksnap.SnapDetailMgr;
import com.garralin.cloudquery_leader.mgr.MapMgr;
import com.garralin.cloudquery_leader.util.ActivityUtil;
import com.garralin.cloudquery_leader.util.BitmapUtils;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.DensityUtil;
import com.garralin.cloudquery_leader.util.GeometryUtil;
import com.garralin.cloudquery_leader.util.ImageUtil;
import com.garralin.cloudquery_leader.util.ScreenShotUtil;
import com.garralin.cloudquery_leader.util.StringUtil;
import com.garralin.cloudquery_leader.util.ThreadUtil;
import com.garralin.cloudquery_leader.util.TimeUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.cloudquery_leader.util.ViewUtil;
import com.garralin.cloudquery_leader.view.SegmentControl;
import com.garralin.cloudquery_leader.workmate.bean.ArchiveTemplateBean;
import com.garralin.mobile.core.MapPos;
import com.garralin.mobile.core.ScreenPos;
import com.garralin.mobile.renderers.RendererCaptureListener;
import com.github.chrisbanes.photoview.PhotoView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

/**
 * Detail page for one cloud query result, stacked by MgrRegistry like other BaseLayout pages.
 * Fields such as mContext, mStrErr, mProgressDialog, mCloudServiceRoot, the map layers, the share
 * ids and popupWindow come from CloudBaseDetailMgr and are used here directly. Both setData
 * overloads write to views bound in initUI, so the layout must exist before they run.
 */
public class CloudVipDetailNewMgr2 extends CloudBaseDetailMgr {
    private View backView;
    /**
     * Title texts: tv_cloud_type holds the query tag or a label, and tv_cloud_num holds the query
     * number. setData hides one or the other depending on CloudMod and on the form of the number.
     */
    private TextView tv_cloud_type, tv_cloud_num;
    private View screenshotView;
    private View queryView;
    private View shareView;
    /**
     * Horizontal tab strip over analyzeList. It is hidden while the grid popup is open; see
     * refreshOpenView.
     */
    private RecyclerView analyzeTypeRecyclerView;
    private CloudVipDetailAnalyseRecyclerAdapter analyzeRecyclerAdapter;
    /**
     * Content area that turns left and right flings into one-step moves through analyzeList.
     */
    private SwitchPagerRelativeLayout rl_swith_pager;

    /**
     * Grid adapter over analyzeList. showPopupWindow creates a new one each time it opens the
     * popup.
     */
    private CloudTypeOpenAdapter cloudTypeOpenAdapter;

    /**
     * Bottom result table. Its layout-param height also sets the lower edge of the free map area
     * and of the map crop in screenShotLong.
     */
    private ViewGroup tableView;
    /**
     * Table header cells and the area labels. The header shows two or three columns, and the
     * refresh methods switch between them by toggling visibility and the left cell's weight.
     */
    private TextView tv_table_result, tv_table_mj_draw, tv_table_mj_cal, tv_table_top_left, tv_table_top_mid, tv_table_top_right;
    /**
     * Right header cell. While it is clickable, a click flips the selected entry's area sort order
     * and re-sorts the table. refreshSpbaTable, refreshZrbhqTable and refreshLandGradeTable make
     * it clickable; refreshAggregateWithoutHlv makes it unclickable.
     */
    private View table_top_right;
    private ImageView iv_table_top_right;
    private View table_top_divider_first;
    private View table_top_divider_second;
    /**
     * Row list of the result table. Every refresh method installs a new adapter on it instead of
     * updating the old one.
     */
    private ListView lv_table_detail;

    /**
     * Total row and its divider. tv_table_mj usually shows the whole query area mj; for int
     * summary tables it shows the column sum.
     */
    private View view_table_total, line_table_total;
    private TextView tv_table_mj_name, tv_table_mj;
    /**
     * Grade legend list and data-source line, used only by the professional table types.
     */
    private ListView lv_gddb_label;
    private TextView tv_gddb_label_source;
    private Button btn_query;
    private ImageView iv_focus, iv_locate;

    /**
     * Second header row that holds the tab strip. It is included in screenshots, and its height
     * sets the top of the free map area.
     */
    private View secondAnalyzeView;
    private View chooseView;
    private ImageView openView;
    /**
     * Outer ScrollView around recyclerView_images. Image and photo views show it and table views
     * hide it; its visibility also decides which screenshot mode runs.
     */
    private ScrollView imagesLayout;
    private RecyclerView recyclerView_images;
    /**
     * Adapters swapped onto recyclerView_images: imageAdapter for remote images,
     * historyImageAdapter for photos, and the land or plan/farm adapters, which are rebuilt on
     * each refresh.
     */
    private CloudVipImageAdapter imageAdapter;
    private CloudHistoryImageAdapter historyImageAdapter;
    private CloudVipMultiLandAdapter multiLandAdapter;
    private CloudVipMultiPlanFarmAdapter multiPlanFarmAdapter;
    /**
     * Empty-state tips. The none tip takes a text chosen per case; the long tip is shown in its
     * place when the query polygon isLongPolygon.
     */
    private View tips_cloud_vip_image_none;
    private View tips_cloud_vip_image_long;
    private TextView tips_cloud_vip_image_none_tv;

    private ViewGroup titleView;

    /**
     * prof drives selAnalyzeModelIndex for the tab's picture, and aggr drives
     * selAggrAnalyzeModelIndex for aggregate pictures. Index 2 (online map) hides the picture
     * area.
     */
    private SegmentControl map_cloud_detail_prof_segcontrol, map_cloud_detail_aggr_segcontrol;
    //专题叠加图
    private View map_cloud_detail_pic_content, photo_frame;
    /**
     * Zoomable view for the selected result image. When no image can be shown, view_yellow_icon
     * with cloud_detail_empty_text replaces it.
     */
    private PhotoView photoview_layer;
    private LinearLayout view_yellow_icon;
    private TextView cloud_detail_empty_text;

    /**
     * Query being shown. Most refresh methods read its mj, tag and isLongPolygon without a null
     * check, so setData must set it before any of them runs.
     */
    private CloudService mCloudService;

    /**
     * Screenshot being built. The header is captured on the click thread, later parts are merged
     * onto it on a worker, and the handler drops the reference once the save has been attempted.
     */
    private Bitmap resultBitmap;
    private final float mPointSize = 18f;
    /**
     * Set by the receiver when a broadcast id matches a service of the current root. It is cleared
     * only after a refresh, so a match seen while the page is hidden still causes a refresh on a
     * later broadcast that arrives while visible.
     */
    private boolean mIsVipStateChange = false;

    /**
     * Message code posted to mHandler when a screenshot save attempt ends. Its Bundle carries
     * isSuccess and path.
     */
    private static final int SAVE_BITMAP_FINISH=3;

    /**
     * Last photo_frame height recorded by the global layout listener while the page is visible.
     * setPhotoFrame sizes the frame bitmap from it, and destroyLayout resets it to 0.
     */
    private int mPrePhotoFrameHeight = 0;
    /**
     * Kept so that destroyLayout can remove this same listener instance from photo_frame's
     * ViewTreeObserver.
     */
    private ViewTreeObserver.OnGlobalLayoutListener mPhotoFrameLayoutListener;

    /**
     * Mode 2 entries other than '最新影像'. They are shown as table tabs.
     */
    private List<CloudAnalyseEntity> professionAnalyzeEntityList = new ArrayList<>();
    /**
     * Mode 3 entries in state 1 or 2, at most one per analyseName. A later entry with the same
     * name replaces the earlier one.
     */
    private List<CloudAnalyseEntity> multiTemporalAnalyzeEntityList = new ArrayList<>();
    /**
     * Mode 4 entries in state 1 or 2 whose analyseName lacks '违法用地分析'. They are added only while
     * mNeedAdvJbntbh is true.
     */
    private List<CloudAnalyseEntity> aggregateAnalyzeEntityList = new ArrayList<>();
    /**
     * multiTemporalAnalyzeEntityList split by display name. Only the first entry of each group
     * becomes a tab in analyzeList; choosing that tab renders the whole group.
     */
    private List<CloudAnalyseEntity> multiTemporalRemoteAnalyseList = new ArrayList<>();
    private List<CloudAnalyseEntity> multiTemporalLandAnalyseList = new ArrayList<>();
    private List<CloudAnalyseEntity> multiTemporalFarmAnalyseList = new ArrayList<>();
    private List<CloudAnalyseEntity> multiTemporalPlanAnalyseList = new ArrayList<>();

    /**
     * Row lists for the professional tables. CloudDbManager fills them and the table methods sort
     * them, both in place; the synthetic remainder rows added for 审批备案 and 耕地等别 are appended to
     * these same lists.
     */
    private List<SpbaEntity> spbaEntities = new ArrayList<>();
    private List<ZrbhqEntity> zrbhqValues = new ArrayList<>();
    private List<LandGradeEntity> landGrades = new ArrayList<>();
    private List<GqzrbhqEntity> gqzrbhqValues = new ArrayList<>();


    private static final SortType DEF_SORT_TYPE = SortType.Desc;
    /**
     * Tabs in display order. The tab strip and the popup grid are both built over this list. The
     * selected entry carries isSel == true and must sit at selAnalyzeTypeIndex; each selection
     * path updates both.
     */
    private List<CloudAnalyseEntity> analyzeList = new ArrayList<>();
    private List<HistoryImageEntity> historyImageList = new ArrayList<>();
    private List<ImageEntity> imageList = new ArrayList<>();
    private List<MultiLandTypeDataEntity> multiLandTypeDataList = new ArrayList<>();
    private List<MultiPlanFarmDataEntity> multiPlanFarmDataList = new ArrayList<>();

    /**
     * Index of the selected tab in analyzeList. Several handlers and the table sort comparators
     * read analyzeList.get(selAnalyzeTypeIndex) directly.
     */
    private int selAnalyzeTypeIndex,scrollHeight;
    private List<AnalyzeTypeTemporal> remoteTemporals = new ArrayList<>();
    private List<AnalyzeTypeTemporal> landTemporals = new ArrayList<>();

    /**
     * Gate for adding mode 4 entries. destroyLayout sets it back to true.
     */
    private boolean mNeedAdvJbntbh = true;
    /**
     * True while the type grid popup is meant to be open. refreshOpenView mirrors it onto the tab
     * strip and the arrow icon.
     */
    private boolean mIsOpen=false;

    StringBuffer cloudErr = new StringBuffer();

    /**
     * Segment indices. 0 and 1 select a picture by imageType, or by list position 1 for the second
     * aggregate picture; 2 is the online-map mode, which hides the picture area.
     */
    public static final int AGGR_ANALYZE_MODEL_JT1_INDEX = 0;
    public static final int AGGR_ANALYZE_MODEL_JT2_INDEX = 1;
    public static final int AGGR_ANALYZE_MODEL_ONLINE_MAP_INDEX = 2;

    /**
     * The init values are the reset targets used on every tab change. Nothing here reassigns them,
     * so each tab change returns to picture 0.
     */
    private int initAnalyzeModelIndex = AGGR_ANALYZE_MODEL_JT1_INDEX, selAnalyzeModelIndex = AGGR_ANALYZE_MODEL_JT1_INDEX;
    private int initAggrAnalyzeModelIndex = AGGR_ANALYZE_MODEL_JT1_INDEX, selAggrAnalyzeModelIndex = AGGR_ANALYZE_MODEL_JT1_INDEX;

    /**
     * Registered in initBroadcastReceiver, then unregistered and set to null in destroyLayout.
     */
    private NewCloudResultReceiver mNewCloudResultBroadcast;

    private class NewCloudResultReceiver extends BroadcastReceiver {
        /**
         * Decides whether the broadcast ids concern this page. It first compares them with the ids
         * of the loaded root's services. If none match, it loads a fresh root for the same request
         * id from the database and compares again, so services stored after the root was loaded
         * also count. A match triggers refreshCloudServiceRoot only while the page is visible.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            // With no root or no services, nothing on this page can match.
            if (mCloudServiceRoot == null || CollectionUtil.isEmpty(mCloudServiceRoot.getCloudServices())) {
                return;
            }
            ArrayList<String> cloudIds = intent.getStringArrayListExtra("ids");
            for (BaseCloudService basicCloudService : mCloudServiceRoot.getCloudServices()) {
                for (String id : cloudIds) {
                    if (basicCloudService.id == null || id == null) {
                        continue;
                    }
                    if (basicCloudService.id.equals(id)) {
                        mIsVipStateChange = true;
                    }
                }
            }
            if (!mIsVipStateChange) {
                // A temporary root leaves mCloudServiceRoot untouched. Only its request id is
                // copied, so the database lookup selects the same request.
                CloudServiceRoot tempRoot = new CloudServiceRoot();
                tempRoot.setRequestId(mCloudServiceRoot.getRequestId());
                CloudDbManager.getInstance(mContext).getRootCloudAnalyseFromDbByRequestId(tempRoot, mStrErr);
                if (tempRoot.getCloudServices().size() > 0) {
                    for (BaseCloudService basicCloudService : tempRoot.getCloudServices()) {
                        for (String id : cloudIds) {
                            if (basicCloudService.id == null || id == null) {
                                continue;
                            }
                            if (basicCloudService.id.equals(id)) {
                                mIsVipStateChange = true;
                                break;
                            }
                        }
                    }
                }
            }
            // The flag is cleared only here, after a refresh, so a match made while hidden waits
            // for a later visible broadcast.
            if (isVisible() && mIsVipStateChange) {
                refreshCloudServiceRoot();
                mIsVipStateChange = false;
            }
        }
    }

    /**
     * The context is cast to MainActivity here and throughout, so this page works only inside
     * MainActivity.
     */
    public CloudVipDetailNewMgr2(Context context, ViewGroup group, MgrRegistry layerStackManager) {
        super(context, group, layerStackManager);
        mProj = ((MainActivity) mContext).getBaseProjection2();
    }

    /**
     * Built with the no-argument constructor, so it is bound to the Looper of the thread that
     * creates this page. Screenshot workers post SAVE_BITMAP_FINISH here so the dialog and toast
     * are handled on that thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SAVE_BITMAP_FINISH:
                    Bundle bundle = msg.getData();
                    boolean success = bundle.getBoolean("isSuccess", false);
                    String path = bundle.getString("path");
                    // Dropping the reference lets the merged screenshot be collected whether or
                    // not the save worked.
                    resultBitmap = null;
                    if (mProgressDialog != null && mProgressDialog.isShowing())
                        mProgressDialog.dismiss();
                    if (success) {
                        // Asks the media scanner to index the new file so that gallery apps can
                        // list it.
                        mContext.sendBroadcast(new Intent(
                                Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(path))));
                        ToastUtil.showMsg(mContext, "截图成功，已储存到本地！");
                    } else {
                        ToastUtil.showMsg(mContext, "截图失败！");
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * On the first show, inflates the root once (when rootLayout is null) and attaches it. A later
     * call with the root still attached only makes it visible again. Afterwards the ten false
     * flags hide MainActivity's own layout parts while this page is shown.
     */
    @Override
    protected void addLayout() {
        if (!ViewUtil.checkViewAdded(mUiContainer, rootLayout)) {
            if (rootLayout == null) {
                initUI();
            }
            ViewGroup.LayoutParams param = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            mUiContainer.addView(rootLayout, param);
        } else {
            rootLayout.setVisibility(View.VISIBLE);
        }

        ((MainActivity) mContext).doNothing();

        ((MainActivity) mContext).setLayoutVisibility(false,
                false, false, false, false, false, false, false,
                false, false);
    }

    /**
     * Strips a query string so that URLs differing only in their parameters compare equal:
     * 'a/b.jpg?t=1' becomes 'a/b.jpg'. A '?' at index 0 is left alone because last must be above
     * 0. Null or empty input is returned unchanged.
     */
    private String getPureUrl(String imgpath) {
        String pureUrl = imgpath;
        if (!TextUtils.isEmpty(pureUrl)) {
            int last = pureUrl.indexOf("?");
            if(last>0){
                pureUrl = pureUrl.substring(0,last);
            }
        }
        return pureUrl;
    }

    //由前两个点作为对角点构造矩形
    private String getWktFromXcImgLoc(String xc_img_loc){
        // Expects a JSON array of [x, y] arrays and skips inner arrays with fewer than two values.
        // The first two usable points become opposite corners of an axis-aligned rectangle, listed
        // as (x1,y2), (x2,y2), (x2,y1), (x1,y1). For [[1,2],[5,8]] that gives (1,8), (5,8), (5,2),
        // (1,2). An empty array, fewer than two points, or any JSON or number error yields null.
        List<MapPos> points = new ArrayList<>();
        try {
            JSONArray pointsArray = new JSONArray(xc_img_loc);
            if (pointsArray.length() <= 0) {
                return null;
            }
            for (int i = 0; i < pointsArray.length(); i++) {
                JSONArray pointArray = pointsArray.getJSONArray(i);
                if (pointArray.length() <= 1) {
                    continue;
                }
                double x = pointArray.getDouble(0);
                double y = pointArray.getDouble(1);
                points.add(new MapPos(x, y));
            }
            if (!CollectionUtil.isNotEmpty(points) || points.size() < 2) {
                return null;
            }
            MapPos pos1 = points.get(0);
            MapPos pos2 = points.get(1);
            List<MapPos> mapPosList = new ArrayList<>();
            mapPosList.add(new MapPos(pos1.getX(), pos2.getY()));
            mapPosList.add(pos2);
            mapPosList.add(new MapPos(pos2.getX(), pos1.getY()));
            mapPosList.add(pos1);
            return GeometryUtil.getWktFromMapPosList(mapPosList);
        }catch (Exception e){
            e.printStackTrace();
        }
        return null;
    }


    @Override
    public void backBtnClick() {
        destroyLayout();
        ((MainActivity) mContext).showDefaultLayout();
        ((MainActivity) mContext).hideBottomBar();
        ((MainActivity) mContext).doNothing();
        super.backBtnClick();
        if (mUiMgr.getPages().size() == 0) {
            ((MainActivity) mContext).showDefaultLayout();
            ((MainActivity) mContext).getMapMgr().setStateShow(MapMgr.STATE_MAP);
        } else if (mUiMgr.getPages().size() != 0) {
            BaseLayout topLayout = mUiMgr.getTopPage();
            if (topLayout instanceof SnapDetailMgr || topLayout instanceof CloudVipDetailNewMgr
                    || topLayout instanceof DailyTaskPrjTbDetailMgr) {
                ((MainActivity) mContext).doNothing();
                ((MainActivity) mContext).setLayoutVisibility(false, false,
                        false, false, false, false, false, false, false, false);
            }
        }

    }

    /**
     * Does the same as backBtnClick, then acts on the page now on top. Snap and daily-task pages
     * return at once, and a ConfigTaskTubanDetailMgr gets nothing more. A CloudServicesMgr reloads
     * its list with Refresh_silent so that changes made here appear there.
     */
    public void closeVipDetailMgr2() {
        destroyLayout();
        ((MainActivity) mContext).showDefaultLayout();
        ((MainActivity) mContext).hideBottomBar();
        ((MainActivity) mContext).doNothing();
        super.backBtnClick();
        if (mUiMgr.getPages().size() == 0) {
            ((MainActivity) mContext).showDefaultLayout();
            ((MainActivity) mContext).getMapMgr().setStateShow(MapMgr.STATE_MAP);
        } else if (mUiMgr.getPages().size() != 0) {
            BaseLayout topLayout = mUiMgr.getTopPage();
            if (topLayout instanceof SnapDetailMgr || topLayout instanceof CloudVipDetailNewMgr
                    || topLayout instanceof DailyTaskPrjTbDetailMgr) {
                ((MainActivity) mContext).doNothing();
                ((MainActivity) mContext).setLayoutVisibility(false, false,
                        false, false, false, false, false, false, false, false);
            }
            if (topLayout instanceof SnapDetailMgr
                    || topLayout instanceof DailyTaskPrjTbDetailMgr) {
                return;
            } else if (topLayout instanceof ConfigTaskTubanDetailMgr) {
            } else {
                if (topLayout instanceof CloudServicesMgr) {
                    mUiMgr.getCloudServicesMgr().initData(CloudServicesMgr.RefreshType.Refresh_silent);
                }
            }
        }
    }

    /**
     * Removes the photo_frame layout listener before the base teardown, unregisters the receiver,
     * and resets adapters, flags and lists for the next setData. The listener and receiver fields
     * are set to null after release, so a second call skips them.
     */
    @Override
    public void destroyLayout() {
        if (mPhotoFrameLayoutListener != null) {
            photo_frame.getViewTreeObserver().removeOnGlobalLayoutListener(mPhotoFrameLayoutListener);
            mPhotoFrameLayoutListener = null;
        }
        super.destroyLayout();
        if (mNewCloudResultBroadcast != null) {
            LocalBroadcastManager.getInstance(mContext.getApplicationContext()).unregisterReceiver(mNewCloudResultBroadcast);
            mNewCloudResultBroadcast = null;
        }
        mPrePhotoFrameHeight = 0;
        analyzeList.clear();
        analyzeRecyclerAdapter = null;
        imageAdapter = null;
        historyImageAdapter = null;
        multiLandAdapter = null;
        mNeedAdvJbntbh = true;
        mIsOpen = false;

        if (analyzeList != null)
            analyzeList.clear();
        if (imageList != null)
            imageList.clear();
        if (historyImageList != null)
            historyImageList.clear();
        if (multiLandTypeDataList != null)
            multiLandTypeDataList.clear();
        if (multiPlanFarmDataList != null)
            multiPlanFarmDataList.clear();
    }

    /**
     * Inflates the layout and binds the views, then builds the tab and image adapters. The
     * adapters must exist before initClick, because it registers the tab click listener on
     * analyzeRecyclerAdapter. initLayer, initBroadcastReceiver and initTagOperRecycler follow.
     */
    private void initUI() {
        rootLayout = (ViewGroup) LayoutInflater.from(mContext).inflate(R.layout.cloud_service_vip_detail_layout2, null);
        shareView = rootLayout.findViewById(R.id.title_cloud_detail_pic_share);
        titleView = (ViewGroup) rootLayout.findViewById(R.id.vipcloud_detail_table_title);
        backView = rootLayout.findViewById(R.id.title_cloud_detail_pic_back);
        tv_cloud_num = (TextView) rootLayout.findViewById(R.id.title_cloud_detail_pic_num);
        tv_cloud_type = (TextView) rootLayout.findViewById(R.id.title_cloud_detail_pic_type);
        screenshotView = rootLayout.findViewById(R.id.title_cloud_detail_screenshot);
        queryView = rootLayout.findViewById(R.id.title_cloud_detail_more);
        // The more button stays hidden, and its click listener in initClick is empty.
        queryView.setVisibility(View.GONE);

        // Tag operation strip declared in the base class. refreshBottomTagOperView hides it while
        // a share is waiting for accept or cancel.
        tagOperRecylcerView = rootLayout.findViewById(R.id.cloud_detail_tag_oper_recyclerview);

        map_cloud_detail_prof_segcontrol = (SegmentControl) rootLayout.findViewById(R.id.vipcloud_detail_map_prof_segcontrol);
        map_cloud_detail_aggr_segcontrol = (SegmentControl) rootLayout.findViewById(R.id.vipcloud_detail_map_aggr_segcontrol);
        map_cloud_detail_pic_content = rootLayout.findViewById(R.id.cloudservice_detail_pic_content);
        photo_frame = rootLayout.findViewById(R.id.cloudservice_detail_photo_frame);
        photoview_layer = (PhotoView) rootLayout.findViewById(R.id.activity_cloudservice_detail_layer_pic);
        view_yellow_icon = (LinearLayout) rootLayout.findViewById(R.id.activity_cloudservice_detail_empty_pic);
        cloud_detail_empty_text = (TextView) rootLayout.findViewById(R.id.cloud_detail_empty_text);
        //隐藏
        rootLayout.findViewById(R.id.activity_cloudservice_detail_image_pic).setVisibility(View.GONE);

        secondAnalyzeView = rootLayout.findViewById(R.id.vipcloud_detail_table_analyze_sec);
        analyzeTypeRecyclerView = (RecyclerView) rootLayout.findViewById(R.id.vipcloud_detail_table_hrv);
        analyzeTypeRecyclerView.setLayoutManager(new LinearLayoutManager(mContext,
                LinearLayoutManager.HORIZONTAL, false));
        openView = (ImageView) rootLayout.findViewById(R.id.vipcloud_detail_type_open);
        chooseView = rootLayout.findViewById(R.id.vipcloud_detail_analysetype_choose_tv);
        tableView = (ViewGroup) rootLayout.findViewById(R.id.vipcloud_detail_table_layout);

        tv_table_result = (TextView) rootLayout.findViewById(R.id.cloud_detail_table_result);
        tv_table_mj_draw = (TextView) rootLayout.findViewById(R.id.cloud_detail_table_mj_draw);
        tv_table_mj_cal = (TextView) rootLayout.findViewById(R.id.cloud_detail_table_mj_cal);

        tv_table_top_left = (TextView) rootLayout.findViewById(R.id.cloud_detail_table_top_left);
        tv_table_top_mid = (TextView) rootLayout.findViewById(R.id.cloud_detail_table_top_mid);
        table_top_right = rootLayout.findViewById(R.id.cloud_detail_table_top_right);
        tv_table_top_right = (TextView) rootLayout.findViewById(R.id.cloud_detail_table_top_right_tv);
        iv_table_top_right = (ImageView) rootLayout.findViewById(R.id.cloud_detail_table_top_right_iv);
        table_top_divider_first = rootLayout.findViewById(R.id.cloud_detail_table_top_divider_first);
        table_top_divider_second = rootLayout.findViewById(R.id.cloud_detail_table_top_divider_second);

        lv_table_detail = (ListView) rootLayout.findViewById(R.id.cloud_detail_table_content_lv);

        view_table_total = rootLayout.findViewById(R.id.ll_cloud_detail_table_total);
        line_table_total = rootLayout.findViewById(R.id.cloud_detail_total_below_line);
        tv_table_mj_name = (TextView) rootLayout.findViewById(R.id.cloud_detail_table_total);
        tv_table_mj = (TextView) rootLayout.findViewById(R.id.cloud_detail_table_areas);
        iv_table_top_right.setVisibility(View.GONE);
        tv_table_result.setVisibility(View.GONE);

        lv_gddb_label = (ListView) rootLayout.findViewById(R.id.cloud_detail_table_content_gddb_lv);
        tv_gddb_label_source = (TextView) rootLayout.findViewById(R.id.cloud_detail_gddb_source_tv);

        btn_query = (Button) rootLayout.findViewById(R.id.vipcloud_detail_query_btn);
        iv_focus = (ImageView) rootLayout.findViewById(R.id.vipcloud_detail_iv_focus);
        iv_locate = (ImageView) rootLayout.findViewById(R.id.vipcloud_detail_iv_locate);

        imagesLayout = (ScrollView) rootLayout.findViewById(R.id.vipcloud_detail_images_layout);
        recyclerView_images = (RecyclerView) rootLayout.findViewById(R.id.vipcloud_detail_images_recyclerview);
        tips_cloud_vip_image_none_tv = (TextView) rootLayout.findViewById(R.id.cloud_vip_empty_text);
        tips_cloud_vip_image_none = rootLayout.findViewById(R.id.cloud_vip_image_none);
        tips_cloud_vip_image_long = rootLayout.findViewById(R.id.cloud_vip_image_long);

        rl_swith_pager = (SwitchPagerRelativeLayout) rootLayout.findViewById(R.id.vipcloud_detail_capture);

        btn_share_oper = rootLayout.findViewById(R.id.cloud_detail_oper_share_btn);

        // Each fling steps one tab: it clears the old isSel, moves the index, marks the new entry,
        // resets the picture model to init, redraws the strip, refreshes the content and scrolls
        // the strip so the new tab stays visible.
        rl_swith_pager.setOnFlingListener(new SwitchPagerRelativeLayout.OnFlingListener() {

            @Override
            public void toLeft() {
                // Nothing happens at the first tab or when there are no tabs.
                if (analyzeList.size() > 0 && selAnalyzeTypeIndex > 0) {
                    analyzeList.get(selAnalyzeTypeIndex).isSel = false;
                    selAnalyzeTypeIndex--;
                    analyzeList.get(selAnalyzeTypeIndex).isSel = true;

                    selAnalyzeModelIndex = initAnalyzeModelIndex;
                    analyzeRecyclerAdapter.notifyDataSetChanged();
                    refreshDetail(selAnalyzeTypeIndex);
                    analyzeTypeRecyclerView.scrollToPosition(selAnalyzeTypeIndex);
                }
            }

            @Override
            public void toRight() {
                // Nothing happens at the last tab; with 3 tabs the index stops at 2.
                if (analyzeList.size() > 0 && selAnalyzeTypeIndex < analyzeList.size() - 1) {
                    analyzeList.get(selAnalyzeTypeIndex).isSel = false;
                    selAnalyzeTypeIndex++;
                    analyzeList.get(selAnalyzeTypeIndex).isSel = true;

                    selAnalyzeModelIndex = initAnalyzeModelIndex;
                    analyzeRecyclerAdapter.notifyDataSetChanged();
                    refreshDetail(selAnalyzeTypeIndex);
                    analyzeTypeRecyclerView.scrollToPosition(selAnalyzeTypeIndex);
                }
            }
        });

        analyzeList.clear();
        // The adapter is built over analyzeList. Later code changes that list's isSel flags and
        // calls notifyDataSetChanged instead of passing in new data.
        analyzeRecyclerAdapter = new CloudVipDetailAnalyseRecyclerAdapter(analyzeList, mContext);
        analyzeTypeRecyclerView.setAdapter(analyzeRecyclerAdapter);

        historyImageList.clear();
        historyImageAdapter = new CloudHistoryImageAdapter(historyImageList);

        imageList.clear();
        // Starts empty. refreshRemoteWithoutHlv and refreshMultiTemporalRemoteWithoutHlv supply
        // its data through updateData.
        imageAdapter = new CloudVipImageAdapter(mApp, "", imageList, "");
        // Vertical scrolling is disabled so that the surrounding ScrollView imagesLayout scrolls
        // the whole list as one piece. Nested scrolling is turned off for the same reason.
        recyclerView_images.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        });
        recyclerView_images.setNestedScrollingEnabled(false);
        recyclerView_images.setHasFixedSize(true);
        recyclerView_images.setAdapter(imageAdapter);

        // Records photo_frame's height each time it changes while the page is visible.
        // setPhotoFrame uses the stored value.
        mPhotoFrameLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int newHeight = photo_frame.getHeight();
                if (isVisible() && newHeight != mPrePhotoFrameHeight) {
                    mPrePhotoFrameHeight = newHeight;
                }
            }
        };
        photo_frame.getViewTreeObserver().addOnGlobalLayoutListener(mPhotoFrameLayoutListener);

        initClick();

        initLayer();

        initBroadcastReceiver();

        initTagOperRecycler();
    }

    /**
     * Registered on the application context's local broadcast helper each time the UI is built,
     * and released in destroyLayout.
     */
    private void initBroadcastReceiver() {
        // The action string must match the sender's. The intent is read for an 'ids' string list.
        mNewCloudResultBroadcast = new NewCloudResultReceiver();
        LocalBroadcastManager.getInstance(mContext.getApplicationContext()).registerReceiver(mNewCloudResultBroadcast, new IntentFilter("new.cloud.result"));
    }

    /**
     * Wires the click handlers. Tab clicks, the popup, flings and the segment controls change
     * selAnalyzeTypeIndex or the model indices and then call the refresh methods below. The
     * listeners on queryView and btn_query do nothing.
     */
    private void initClick() {
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 顶部返回键
                backBtnClick();
            }
        });
        // Saves a stitched screenshot of the visible content; see screenShotLong.
        screenshotView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                screenShotLong();
            }
        });
        shareView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSharePopupWindow(rootLayout);
            }
        });
        queryView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }

        });
        // A click on the tab that is already selected is ignored. Otherwise only the clicked entry
        // is marked and the picture model is reset. The routing by display name below repeats
        // refreshDetail's, so a new analysis name must be handled in both places.
        analyzeRecyclerAdapter.setOnItemClickListener(new CloudVipDetailAnalyseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                if(analyzeRecyclerAdapter.getData().get(position).isSel == true){
                    return;
                }
                selAnalyzeTypeIndex = position;
                selAnalyzeModelIndex = initAnalyzeModelIndex;
                for (int i = 0; i < analyzeRecyclerAdapter.getData().size(); i++) {
                    CloudAnalyseEntity bean = analyzeRecyclerAdapter.getData().get(i);
                    if (i == position) {
                        bean.isSel = true;
                    } else {
                        bean.isSel = false;
                    }
                }
                analyzeRecyclerAdapter.notifyDataSetChanged();

                CloudAnalyseEntity analyseEntity = analyzeRecyclerAdapter.getData().get(position);
                // The four professional types show a table with a picture. selAnalyzeModelIndex
                // was just reset to initAnalyzeModelIndex, so assist is 0 and the picture with
                // imageType 0 is chosen.
                if(analyseEntity.showAnalyseName.equals("审批备案")
                        || analyseEntity.showAnalyseName.equals("自然保护地")
                        || analyseEntity.showAnalyseName.equals("耕地等别")
                        || analyseEntity.showAnalyseName.equals("保护区(国情)")){
                    selAnalyzeModelIndex = initAnalyzeModelIndex;
                    map_cloud_detail_prof_segcontrol.setSelectedIndex(selAnalyzeModelIndex);

                    if(selAnalyzeModelIndex == AGGR_ANALYZE_MODEL_JT1_INDEX){
                        refreshSpbaOrZrbhqOrLandGradeOrGqzrbhq(analyseEntity,0);
                    }else if(selAnalyzeModelIndex == AGGR_ANALYZE_MODEL_JT2_INDEX){
                        refreshSpbaOrZrbhqOrLandGradeOrGqzrbhq(analyseEntity,1);
                    }
                } else if (analyseEntity.showAnalyseName.equals("最新影像")) {
                    refreshRemoteWithoutHlv(analyseEntity);
                } else if (analyseEntity.showAnalyseName.equals("多年影像") || analyseEntity.showAnalyseName.equals("时序影像")) {
                    refreshMultiTemporalRemoteWithoutHlv(multiTemporalRemoteAnalyseList);
                } else if (analyseEntity.showAnalyseName.equals("多年现状")
                                || analyseEntity.showAnalyseName.equals("历年现状")) {
                    refreshMultiTemporalLandWithoutHlv(multiTemporalLandAnalyseList);
                } else if (analyseEntity.showAnalyseName.equals("多年土地规划")) {
                    refreshMultiTemporalPlanWithoutHlv(multiTemporalPlanAnalyseList);
                } else if (analyseEntity.showAnalyseName.equals("多年基本农田")) {
                    refreshMultiTemporalFarmWithoutHlv(multiTemporalFarmAnalyseList);
                } else {
                    selAnalyzeModelIndex = initAnalyzeModelIndex;
                    map_cloud_detail_prof_segcontrol.setSelectedIndex(selAnalyzeModelIndex);

                    if(selAnalyzeModelIndex == AGGR_ANALYZE_MODEL_JT1_INDEX){
                        refreshAggregateWithoutHlv(analyseEntity, 0);
                    }else if(selAnalyzeModelIndex == AGGR_ANALYZE_MODEL_JT2_INDEX){
                        refreshAggregateWithoutHlv(analyseEntity, 1);
                    }
                }
            }
        });
        // Opening shows the grid popup; closing only flips the flag. The popup's own dismiss
        // listener also clears mIsOpen when it is closed by a tap.
        openView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!mIsOpen) {
                    showPopupWindow((RelativeLayout) titleView.getParent());
                }
                mIsOpen=!mIsOpen;
                refreshOpenView();
            }
        });

        // Shown only for a pending share (see setData). It calls acceptCloud when mCanAccept is
        // true and cancelMyShareCloud otherwise, both with the stored share id and chat message
        // id.
        btn_share_oper.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCanAccept) {
                    acceptCloud(mShareId, mChatMsgId);
                } else {
                    cancelMyShareCloud(mShareId, mChatMsgId);
                }
            }
        });

        btn_query.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        iv_focus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skipped until setData has set mCloudService.
                if (mCloudService != null) {
                    focusAndZoomToCloud();
                }

            }
        });
        iv_locate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                locate(true);
            }
        });
        // Switches the picture for the selected tab; picking the current index is ignored. The
        // selected entry is found by its isSel flag. Index 0 or 1 reloads the picture, with that
        // value as imageType, for the professional types, or through refreshAggregateImage for
        // '综合分析' and '违法用地分析'. Index 2 hides the picture area.
        map_cloud_detail_prof_segcontrol.setOnSegmentControlClickListener(new SegmentControl.OnSegmentControlClickListener() {
            @Override
            public void onSegmentClick(int selectedIndex) {
                // 表格切换
                if (selAnalyzeModelIndex == selectedIndex) {
                    return;
                }
                selAnalyzeModelIndex = selectedIndex;
                if(selAnalyzeModelIndex == AGGR_ANALYZE_MODEL_JT1_INDEX || selAnalyzeModelIndex == AGGR_ANALYZE_MODEL_JT2_INDEX){
                    String analyzeTypeTag = analyzeList.get(selAnalyzeTypeIndex).showAnalyseName;
                    if (analyzeTypeTag.equals("审批备案") || analyzeTypeTag.equals("自然保护地") || analyzeTypeTag.equals("最新影像") || analyzeTypeTag.equals("耕地等别")) {
                        CloudAnalyseEntity analyseEntity = null;
                        for(int i=0;i<analyzeRecyclerAdapter.getData().size();i++){
                            if(analyzeRecyclerAdapter.getData().get(i).isSel == true){
                                analyseEntity = analyzeRecyclerAdapter.getData().get(i);
                                break;
                            }
                        }
                        if(analyseEntity!=null && (analyseEntity.showAnalyseName.equals("审批备案")
                            || analyseEntity.showAnalyseName.equals("自然保护地")
                            || analyseEntity.showAnalyseName.equals("耕地等别"))){
                            if(selAnalyzeModelIndex == AGGR_ANALYZE_MODEL_JT1_INDEX){
                                refreshSpbaOrZrbhqOrLandGradeOrGqzrbhqImage(analyseEntity,0);
                            }else if(selAnalyzeModelIndex == AGGR_ANALYZE_MODEL_JT2_INDEX){
                                refreshSpbaOrZrbhqOrLandGradeOrGqzrbhqImage(analyseEntity,1);
                            }
                        }
                    }else if(analyzeTypeTag.equals("综合分析") || analyzeTypeTag.equals("违法用地分析")){
                        CloudAnalyseEntity analyseEntity = null;
                        for(int i=0;i<analyzeRecyclerAdapter.getData().size();i++){
                            if(analyzeRecyclerAdapter.getData().get(i).isSel == true){
                                analyseEntity = analyzeRecyclerAdapter.getData().get(i);
                                break;
                            }
                        }
                        if(analyseEntity!=null){
                            if(selAnalyzeModelIndex == AGGR_ANALYZE_MODEL_JT1_INDEX){
                                refreshAggregateImage(analyseEntity,0);
                            }else if(selAnalyzeModelIndex == AGGR_ANALYZE_MODEL_JT2_INDEX){
                                refreshAggregateImage(analyseEntity,1);
                            }
                        }
                    }
                }else if(selAnalyzeModelIndex == AGGR_ANALYZE_MODEL_ONLINE_MAP_INDEX){
                    map_cloud_detail_pic_content.setVisibility(View.GONE);
                }
            }
        });
        // Same job for the aggregate control, which updates selAggrAnalyzeModelIndex.
        // refreshAggregateImage reads that index to choose between the first and second picture,
        // so assist is 0 either way.
        map_cloud_detail_aggr_segcontrol.setOnSegmentControlClickListener(new SegmentControl.OnSegmentControlClickListener() {
            @Override
            public void onSegmentClick(int selectedIndex) {
                // 表格切换
                if (selAggrAnalyzeModelIndex == selectedIndex) {
                    return;
                }
                selAggrAnalyzeModelIndex = selectedIndex;
                if(selAggrAnalyzeModelIndex == AGGR_ANALYZE_MODEL_JT1_INDEX || selAggrAnalyzeModelIndex == AGGR_ANALYZE_MODEL_JT2_INDEX){
                    CloudAnalyseEntity analyseEntity = null;
                    String analyzeTypeTag = analyzeList.get(selAnalyzeTypeIndex).showAnalyseName;
                    if (analyzeTypeTag.equals("综合分析") || analyzeTypeTag.equals("违法用地分析")) {
                        for(int i=0;i<analyzeRecyclerAdapter.getData().size();i++){
                            if(analyzeRecyclerAdapter.getData().get(i).isSel == true){
                                analyseEntity = analyzeRecyclerAdapter.getData().get(i);
                                break;
                            }
                        }
                        if(analyseEntity!=null){
                            refreshAggregateImage(analyseEntity,0);
                        }
                    }
                }else if(selAggrAnalyzeModelIndex == AGGR_ANALYZE_MODEL_ONLINE_MAP_INDEX){
                    map_cloud_detail_pic_content.setVisibility(View.GONE);
                }
            }
        });

        // Flips the selected entry's mjSortType and the arrow icon, then re-sorts only the
        // selected type's table. 审批备案 and 耕地等别 reuse their stored rows; 自然保护地 and 保护区(国情) reload
        // them through refreshCommonTypeView.
        table_top_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(analyzeList.get(selAnalyzeTypeIndex).mjSortType == SortType.Desc){
                    analyzeList.get(selAnalyzeTypeIndex).mjSortType = SortType.Asc;
                    iv_table_top_right.setImageResource(R.mipmap.rise);
                }else{
                    analyzeList.get(selAnalyzeTypeIndex).mjSortType = SortType.Desc;
                    iv_table_top_right.setImageResource(R.mipmap.drop);
                }

                for (int i = 0; i < analyzeList.size(); i++) {
                    if (analyzeList.get(i).isSel == true) {
                        if(analyzeList.get(i).showAnalyseName.equals("审批备案")){
                            refreshSpbaTable(spbaEntities);
                        }
                        if(analyzeList.get(i).showAnalyseName.equals("自然保护地")){
                            refreshCommonTypeView(analyzeList.get(i));
                        }
                        if(analyzeList.get(i).showAnalyseName.equals("耕地等别")){
                            refreshLandGradeTable(landGrades);
                        }
                        if(analyzeList.get(i).showAnalyseName.equals("保护区(国情)")){
                            refreshCommonTypeView(analyzeList.get(i));
                        }
                        break;
                    }
                }
            }
        });
    }

    /**
     * Loads every remote image of one multi-temporal entry into its imageList and shows them
     * through imageAdapter. On a database failure it clears the entry's images and the adapter and
     * shows a toast with the error.
     */
    private void refreshMultiTemporalWithoutHlv(CloudAnalyseEntity analyseEntity) {
        //控制外层表格布局是否显示
        imagesLayout.setVisibility(View.VISIBLE);

        if (analyseEntity.showAnalyseName.equals("多年影像") || analyseEntity.showAnalyseName.equals("时序影像") || analyseEntity.showAnalyseName.equals("多年现状") || analyseEntity.showAnalyseName.equals("历年现状")) {
            if (!CloudDbManager.getInstance(mContext).getAllCloudRemoteImageFromCloud(analyseEntity.cloudId, analyseEntity.analyseName, analyseEntity.imageList, mStrErr)) {
                LogHelper.error("haha", "refreshRemoteWithoutHlv: " + mStrErr);
                ToastUtil.showMsg(mContext, "未获取到遥感影像数据：" + mStrErr);
                analyseEntity.imageList.clear();
                imageAdapter.clearData();
                return;
            }
            imageAdapter.updateData("最新影像", analyseEntity.imageList, analyseEntity.showAnalyseName);
        }
    }

    /**
     * Returns the service passed to the eight-argument setData, not mCloudService; the
     * three-argument setData does not set it.
     */
    public CloudService getCurrentService() {
        return mBasicCloudService;
    }

    /**
     * Acts only for the '最新影像' entry. The adapter is set again in both outcomes because the
     * multi-temporal views may have put a different adapter on recyclerView_images.
     */
    private void refreshRemoteWithoutHlv(CloudAnalyseEntity cloudAnalyseEntity) {
        if (!cloudAnalyseEntity.showAnalyseName.equals("最新影像")) {
            return;
        }
        imagesLayout.setVisibility(View.VISIBLE);
        if (!CloudDbManager.getInstance(mContext).getCloudRemoteImageFromCloud(cloudAnalyseEntity.cloudId, false, cloudAnalyseEntity.analyseName, cloudAnalyseEntity.imageList, mStrErr)) {
            LogHelper.error("haha", "refreshRemoteWithoutHlv: " + mStrErr);
            ToastUtil.showMsg(mContext, "未获取到遥感影像数据：" + mStrErr);
            cloudAnalyseEntity.imageList.clear();
            recyclerView_images.setAdapter(imageAdapter);
            imageAdapter.clearData();
            return;
        }
        imageAdapter.updateData("最新影像",cloudAnalyseEntity.imageList,cloudAnalyseEntity.showAnalyseName);
        recyclerView_images.setAdapter(imageAdapter);
    }
    /**
     * Builds the two-column aggregate table. It hides the image list, legend and sort arrow, makes
     * header sorting unclickable, resets both picture indices, shows the picture, and then loads
     * the rows for the analysis key. A load failure shows a toast, but the table is still bound to
     * whatever contentDetails holds, and the total cell shows the whole query area.
     */
    private void refreshAggregateWithoutHlv(CloudAnalyseEntity cloudAnalyseEntity, int assist) {
        imagesLayout.setVisibility(View.GONE);

        iv_table_top_right.setVisibility(View.GONE);
        view_table_total.setVisibility(View.GONE);
        lv_gddb_label.setVisibility(View.GONE);
        tv_gddb_label_source.setVisibility(View.GONE);
        table_top_right.setClickable(false);

        selAggrAnalyzeModelIndex = initAggrAnalyzeModelIndex;
        selAnalyzeModelIndex = initAnalyzeModelIndex;

        refreshAggregateImage(cloudAnalyseEntity,assist);

        //全国单表重新获取
        tv_table_top_left.setText("类型");
        tv_table_top_right.setText("面积(亩)");

        tv_table_top_left.setVisibility(View.VISIBLE);
        tv_table_top_mid.setVisibility(View.GONE);
        table_top_right.setVisibility(View.VISIBLE);
        table_top_divider_first.setVisibility(View.GONE);
        table_top_divider_second.setVisibility(View.VISIBLE);

        // The left header and the total label take weight 2, which widens the type column against
        // the area column.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) tv_table_top_left.getLayoutParams();
        layoutParams.weight = 2;
        tv_table_top_left.setLayoutParams(layoutParams);
        LinearLayout.LayoutParams layoutParams_tv_mj_name = (LinearLayout.LayoutParams) tv_table_mj_name.getLayoutParams();
        layoutParams_tv_mj_name.weight = 2;
        tv_table_mj_name.setLayoutParams(layoutParams_tv_mj_name);
        AggregateEntity aggregateEntity = new AggregateEntity();
        // The key is the part of analyseName before the first '|', so 'A|B' gives 'A'. split drops
        // trailing empty parts, so a name made only of bars, such as '||', yields an empty array
        // and the display name is used instead.
        String[] strs = cloudAnalyseEntity.analyseName.split("\\|");
        String a1 = null;
        if (strs != null && strs.length > 0) {
            a1 = strs[0];
        } else {
            a1 = cloudAnalyseEntity.showAnalyseName;
        }
        if (!CloudDbManager.getInstance(mContext).getCloudAggregateFromCloud(cloudAnalyseEntity.cloudId, a1, aggregateEntity, SortType.Desc, mStrErr)) {
            ToastUtil.showMsg(mContext, "获取" + cloudAnalyseEntity.showAnalyseName + "结果失败：" + mStrErr);
        }
        //全国单表重新刷新
        CloudAggregateDetailAdapter aggregateDetailAdapter = new CloudAggregateDetailAdapter(aggregateEntity.contentDetails);
        lv_table_detail.setAdapter(aggregateDetailAdapter);
        tv_table_mj.setText(Constant.DF_CLOUD_RESULT_DISPLAY.format(mCloudService.mj));
    }

    /**
     * Shows the aggregate result picture; the online-map mode hides the area and returns. Images
     * are fetched only while the entry's imageList is empty, so later calls reuse them. Model 0
     * takes the first image whose imageType equals assist; model 1 takes the second image when at
     * least two exist. Decoded bytes are preferred over a path, and the path is loaded with Glide
     * only while the activity is alive. If nothing matches, the placeholder is shown.
     */
    private void refreshAggregateImage(CloudAnalyseEntity cloudAnalyseEntity, int assist) {
        map_cloud_detail_pic_content.setVisibility(View.VISIBLE);
        if(selAggrAnalyzeModelIndex == AGGR_ANALYZE_MODEL_ONLINE_MAP_INDEX){
            map_cloud_detail_pic_content.setVisibility(View.GONE);
            return;
        }

        if(cloudAnalyseEntity.imageList.size() == 0){
            String[] strs = cloudAnalyseEntity.analyseName.split("\\|");
            String a1 = null;
            if (strs != null && strs.length > 0) {
                a1 = strs[0];
            } else {
                a1 = cloudAnalyseEntity.showAnalyseName;
            }
            if(!CloudDbManager.getInstance(mContext).getCloudAggregateImageFromCloud(cloudAnalyseEntity.cloudId, a1, cloudAnalyseEntity.imageList, mStrErr)){
                ToastUtil.showMsg(mContext, "获取" + cloudAnalyseEntity.showAnalyseName + "结果截图失败：" + mStrErr);
            }
        }

        if(cloudAnalyseEntity.imageList!=null && cloudAnalyseEntity.imageList.size()>0) {
            photoview_layer.setVisibility(View.VISIBLE);
            view_yellow_icon.setVisibility(View.GONE);
            if (selAggrAnalyzeModelIndex == AGGR_ANALYZE_MODEL_JT1_INDEX) {
                ImageEntity mImageEntity = null;
                for (ImageEntity imageEntity : cloudAnalyseEntity.imageList) {
                    if (imageEntity.imageType == assist) {
                        mImageEntity = imageEntity;
                        break;
                    }
                }
                if (mImageEntity != null) {
                    if (mImageEntity.layerPic != null && mImageEntity.layerPic.length > 0) {
                        Bitmap layerPicBitmap = ImageUtil.decodeByteArray(mImageEntity.layerPic);
                        photoview_layer.setImageBitmap(layerPicBitmap);
                    } else if (!TextUtils.isEmpty(mImageEntity.imgPath) && !ActivityUtil.isActivityDestroyed(mContext)) {
                        Glide.with(mContext).asBitmap().load(mImageEntity.imgPath).into(photoview_layer);
                    }
                    return;
                }
            } else if (selAggrAnalyzeModelIndex == AGGR_ANALYZE_MODEL_JT2_INDEX) {
                if (cloudAnalyseEntity.imageList.size() >= 2) {
                    map_cloud_detail_pic_content.setVisibility(View.VISIBLE);
                    ImageEntity mImageEntity = cloudAnalyseEntity.imageList.get(1);
                    if (mImageEntity.layerPic != null && mImageEntity.layerPic.length > 0) {
                        Bitmap layerPicBitmap = ImageUtil.decodeByteArray(mImageEntity.layerPic);
                        photoview_layer.setImageBitmap(layerPicBitmap);
                    } else if (!TextUtils.isEmpty(mImageEntity.imgPath) && !ActivityUtil.isActivityDestroyed(mContext)) {
                        Glide.with(mContext).asBitmap().load(mImageEntity.imgPath).into(photoview_layer);
                    }
                    return;
                }
            } else {
                return;
            }
        }
        photoview_layer.setVisibility(View.GONE);
        view_yellow_icon.setVisibility(View.VISIBLE);
    }

    /**
     * Merges the images of every multi-temporal remote entry into one list, newest first, and
     * shows it through imageAdapter under the last entry's display name. A null or empty group
     * changes nothing except the ScrollView's visibility.
     */
    private void refreshMultiTemporalRemoteWithoutHlv(List<CloudAnalyseEntity> multiTemporalRemoteAnalyseList) {
        imagesLayout.setVisibility(View.VISIBLE);
        if(multiTemporalRemoteAnalyseList!= null && multiTemporalRemoteAnalyseList.size() != 0) {
            List<ImageEntity> imageEntitys = new ArrayList<>();
            String showAnalyseName = "";
            for (CloudAnalyseEntity cloudAnalyseEntity : multiTemporalRemoteAnalyseList) {
                if (!CloudDbManager.getInstance(mContext).getCloudRemoteImageFromCloud(cloudAnalyseEntity.cloudId, false, cloudAnalyseEntity.analyseName, cloudAnalyseEntity.imageList, mStrErr)) {
                    LogHelper.error("haha", "refreshRemoteWithoutHlv: " + mStrErr);
                    cloudAnalyseEntity.imageList.clear();
                }
                // Filtering edits each entry's imageList in place. It drops images with neither
                // bytes nor a path, and images whose bytes are under 12 * 1024 = 12288. A
                // 9000-byte picture is removed, while a path-only image stays.
                if (cloudAnalyseEntity.imageList.size() != 0) {
                    //去除无图片或图片过小的条目
                    for (Iterator<ImageEntity> it = cloudAnalyseEntity.imageList.iterator(); it.hasNext(); ) {
                        ImageEntity imageEntity = it.next();
                        if (imageEntity.layerPic == null && TextUtils.isEmpty(imageEntity.imgPath)) {
                            it.remove();
                            continue;
                        }
                        if (imageEntity.layerPic != null && imageEntity.layerPic.length < 12 * 1024) {
                            it.remove();
                        }
                    }
                }
                imageEntitys.addAll(cloudAnalyseEntity.imageList);
                showAnalyseName = cloudAnalyseEntity.showAnalyseName;
            }
            // Dates are read as integers, larger first, so '20210101' comes before '20190101'. A
            // date that does not parse counts as 0 and sorts last.
            Collections.sort(imageEntitys, new Comparator<ImageEntity>() {
                @Override
                public int compare(ImageEntity o1, ImageEntity o2) {
                    return Integer.compare(StringUtil.getInt(o2.date, 0), StringUtil.getInt(o1.date, 0));
                }
            });
            recyclerView_images.setAdapter(imageAdapter);
            imageAdapter.updateData("最新影像", imageEntitys, showAnalyseName);

            // With no images the list is hidden and a tip is shown: the none tip, or the long tip
            // for a long polygon.
            if(imageEntitys.size()==0){
                recyclerView_images.setVisibility(View.GONE);

                if(!mCloudService.isLongPolygon){
                    tips_cloud_vip_image_long.setVisibility(View.GONE);
                    tips_cloud_vip_image_none.setVisibility(View.VISIBLE);
                    tips_cloud_vip_image_none_tv.setText(R.string.str_cloud_result_none);
                }else{
                    tips_cloud_vip_image_long.setVisibility(View.VISIBLE);
                    tips_cloud_vip_image_none.setVisibility(View.GONE);
                }
            }else{
                recyclerView_images.setVisibility(View.VISIBLE);
                tips_cloud_vip_image_long.setVisibility(View.GONE);
                tips_cloud_vip_image_none.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Builds one row per multi-temporal land entry: its first image (or an empty image dated with
     * the entry's formatted time), its common values, and its land-type table for that time. A row
     * is kept only if its image has bytes or a path, or the query polygon is long, so rows without
     * images appear only for long polygons.
     */
    private void refreshMultiTemporalLandWithoutHlv(List<CloudAnalyseEntity> cloudAnalyseEntities) {
        imagesLayout.setVisibility(View.VISIBLE);
        if(cloudAnalyseEntities!= null && cloudAnalyseEntities.size() != 0) {
            multiLandTypeDataList.clear();
            String showAnalyseName = "";
            for (CloudAnalyseEntity cloudAnalyseEntity : cloudAnalyseEntities) {
                String formatedTime = "";
                if(cloudAnalyseEntity.cloudQueryItem!=null && cloudAnalyseEntity.cloudQueryItem.getFormatedTime()!=null){
                    formatedTime = cloudAnalyseEntity.cloudQueryItem.getFormatedTime();
                }

                MultiLandTypeDataEntity multiLandTypeDataEntity = new MultiLandTypeDataEntity();
                multiLandTypeDataEntity.mjSortType = SortType.Desc;
                multiLandTypeDataEntity.isShowTable = false;
                multiLandTypeDataEntity.analyzeName = cloudAnalyseEntity.analyseName;
                //数据显示
                multiLandTypeDataEntity.showtext = cloudAnalyseEntity.cloudQueryItem==null?"":StringUtil.getString(cloudAnalyseEntity.cloudQueryItem.getDisplaytext(),"");

                // A database failure empties the affected list, and the row is still built,
                // subject to the keep rule below.
                if (!CloudDbManager.getInstance(mContext).getCloudMultiLandFromCloud(mCloudService.tag, mApp.getCloudNodeList(), cloudAnalyseEntity.cloudId,false,cloudAnalyseEntity.analyseName
                        , cloudAnalyseEntity.imageList, mStrErr)) {
                    LogHelper.error("haha", "refreshMultiTemporalLandWithoutHlv: " + mStrErr);
                    cloudAnalyseEntity.imageList.clear();
                }

                ImageEntity mergeImageEntity = null;
                if (cloudAnalyseEntity.imageList.size() > 0) {
                    mergeImageEntity = cloudAnalyseEntity.imageList.get(0);
                }else{
                    mergeImageEntity = new ImageEntity();
                    mergeImageEntity.date = formatedTime;
                }
                multiLandTypeDataEntity.imageEntity = mergeImageEntity;
                multiLandTypeDataEntity.cloudQueryItem = cloudAnalyseEntity.cloudQueryItem;
                //数据显示
                if(!CloudDbManager.getInstance(mContext).getCommonValueByCloudQueryItem(cloudAnalyseEntity.cloudId,multiLandTypeDataEntity.commonValueList,cloudAnalyseEntity.cloudQueryItem,mStrErr)){
                    multiLandTypeDataEntity.commonValueList.clear();
                }

                if(!CloudDbManager.getInstance(mContext).getMultiTemporalLandTableDataFromCloud(cloudAnalyseEntity.cloudId,formatedTime,multiLandTypeDataEntity.landTypeEntities,mStrErr)){
                    multiLandTypeDataEntity.landTypeEntities.clear();
                }

                if (multiLandTypeDataEntity.imageEntity.layerPic != null || !TextUtils.isEmpty(multiLandTypeDataEntity.imageEntity.imgPath) || mCloudService.isLongPolygon) {
                    multiLandTypeDataList.add(multiLandTypeDataEntity);
                }

                // The last non-empty display name is the one passed to the adapter.
                if (!TextUtils.isEmpty(cloudAnalyseEntity.showAnalyseName)) {
                    showAnalyseName = cloudAnalyseEntity.showAnalyseName;
                }
            }

            Collections.sort(multiLandTypeDataList, new Comparator<MultiLandTypeDataEntity>() {
                @Override
                public int compare(MultiLandTypeDataEntity o1, MultiLandTypeDataEntity o2) {
                    // Larger numeric dates come first. A row without an image carries the
                    // formatted time as its date, so it still sorts by that time when the time
                    // parses as an integer.
                    if (StringUtil.getInt(o1.imageEntity.date, 0) - StringUtil.getInt(o2.imageEntity.date, 0) > 0) {
                        return -1;
                    } else {
                        return 1;
                    }
                }
            });
            // Creates a new adapter on each call, given the query area mj and isLongPolygon. The
            // tips follow the same rule as for remote images.
            multiLandAdapter = new CloudVipMultiLandAdapter(multiLandTypeDataList, mCloudService.mj,showAnalyseName,mCloudService.isLongPolygon);
            recyclerView_images.setAdapter(multiLandAdapter);
            if(multiLandTypeDataList.size()==0){
                recyclerView_images.setVisibility(View.GONE);

                if(!mCloudService.isLongPolygon){
                    tips_cloud_vip_image_long.setVisibility(View.GONE);
                    tips_cloud_vip_image_none.setVisibility(View.VISIBLE);
                    tips_cloud_vip_image_none_tv.setText(R.string.str_cloud_result_none);
                }else{
                    tips_cloud_vip_image_long.setVisibility(View.VISIBLE);
                    tips_cloud_vip_image_none.setVisibility(View.GONE);
                }
            }else{
                recyclerView_images.setVisibility(View.VISIBLE);
                tips_cloud_vip_image_long.setVisibility(View.GONE);
                tips_cloud_vip_image_none.setVisibility(View.GONE);
            }
        }
    }


    /**
     * Shows history photos newest first by their time field, using historyImageAdapter. When the
     * list is empty, the none tip uses the history-photo text instead of the result text.
     */
    private void refreshMultiTemporalPhotoWithoutHlv(List<HistoryImageEntity> cloudServices) {
        imagesLayout.setVisibility(View.VISIBLE);
        Collections.sort(cloudServices, new Comparator<HistoryImageEntity>() {
            @Override
            public int compare(HistoryImageEntity o1, HistoryImageEntity o2) {
                if ((o1.time - o2.time) > 0) {
                    return -1;
                } else {
                    return 1;
                }
            }
        });
        recyclerView_images.setAdapter(historyImageAdapter);
        historyImageAdapter.updateData(cloudServices);

        if(CollectionUtil.isEmpty(cloudServices)){
            recyclerView_images.setVisibility(View.GONE);
            if(!mCloudService.isLongPolygon){
                tips_cloud_vip_image_long.setVisibility(View.GONE);
                tips_cloud_vip_image_none.setVisibility(View.VISIBLE);
                tips_cloud_vip_image_none_tv.setText(R.string.str_cloud_history_img_none);
            }else{
                tips_cloud_vip_image_long.setVisibility(View.VISIBLE);
                tips_cloud_vip_image_none.setVisibility(View.GONE);
            }
        }else{
            recyclerView_images.setVisibility(View.VISIBLE);
            tips_cloud_vip_image_long.setVisibility(View.GONE);
            tips_cloud_vip_image_none.setVisibility(View.GONE);
        }
    }

    @Override
    protected void refreshCloudServiceRoot() {
        CloudDbManager.getInstance(mContext).getNationRootCloudQueryFromDbByRequestId(mCloudServiceRoot, mStrErr);
        refreshBottomTagOperView();
    }

    /**
     * The tag strip is hidden while an accept or cancel share button is offered. Its adapter
     * receives the current tag list and the root's services.
     */
    private void refreshBottomTagOperView(){
        if(mCanCancel || mCanAccept){
            tagOperRecylcerView.setVisibility(View.GONE);
        }else{
            tagOperRecylcerView.setVisibility(View.VISIBLE);
        }
        if(tagOperAdapter!=null){
            tagOperAdapter.updateData(cloudTagList, mCloudServiceRoot.getCloudServices());
        }
    }

    /**
     * Builds a table from the item's vector table and returns at once if there is no app table or
     * no vector table. Two fields fill the middle and right headers, three fill all three, and any
     * other count leaves the header as it was. Rows come from the database, are sorted on the last
     * field, and are totalled when the table is a summary.
     */
    private void refreshCommonTypeView(final CloudAnalyseEntity analyseEntity) {
        CloudQueryItem.TableContentBean tableContentApp = analyseEntity.cloudQueryItem.getTableContentApp();
        if (tableContentApp == null) {
            return;
        }
        if (tableContentApp.getVectorTable() == null) {
            return;
        }
        List<CloudQueryItem.TableContentBean.VectorTableBean.FieldsBean> fields = tableContentApp.getVectorTable().getFields();
        final int fieldCount = fields.size();
        // With two fields, the middle and right headers are used and the total label takes weight
        // 1.
        if (fieldCount == 2) {
            tv_table_top_left.setVisibility(View.GONE);
            tv_table_top_mid.setVisibility(View.VISIBLE);
            table_top_right.setVisibility(View.VISIBLE);
            table_top_divider_first.setVisibility(View.GONE);
            table_top_divider_second.setVisibility(View.VISIBLE);
            tv_table_top_mid.setText(fields.get(0).getDisplay());
            tv_table_top_right.setText(fields.get(1).getDisplay());
            LinearLayout.LayoutParams layoutParams_tv_mj_name = (LinearLayout.LayoutParams) tv_table_mj_name.getLayoutParams();
            layoutParams_tv_mj_name.weight = 1;
            tv_table_mj_name.setLayoutParams(layoutParams_tv_mj_name);
        } else if (fieldCount == 3) {
            tv_table_top_left.setVisibility(View.VISIBLE);
            tv_table_top_mid.setVisibility(View.VISIBLE);
            table_top_right.setVisibility(View.VISIBLE);
            table_top_divider_first.setVisibility(View.VISIBLE);
            table_top_divider_second.setVisibility(View.VISIBLE);
            tv_table_top_left.setText(fields.get(0).getDisplay());
            tv_table_top_mid.setText(fields.get(1).getDisplay());
            tv_table_top_right.setText(fields.get(2).getDisplay());
            LinearLayout.LayoutParams layoutParams_tv_mj_name = (LinearLayout.LayoutParams) tv_table_mj_name.getLayoutParams();
            layoutParams_tv_mj_name.weight = 2;
            tv_table_mj_name.setLayoutParams(layoutParams_tv_mj_name);
        }
        lv_gddb_label.setVisibility(View.GONE);
        List<CommonValue> commonValues = new ArrayList<>();
        StringBuffer errMsg = new StringBuffer();
        CloudDbManager.getInstance(mContext).getCommonValueByCloudQueryItem(analyseEntity.cloudId, commonValues, analyseEntity.cloudQueryItem, errMsg);
        //按最后一列排序，数值无法解析时按字符串排序
        Collections.sort(commonValues, new Comparator<CommonValue>() {
            @Override
            public int compare(CommonValue o1, CommonValue o2) {
                // Sorts numerically on the last field in the entry's mjSortType order. When a
                // value does not parse as a double, the pair is compared as strings. In ascending
                // order, '3' and '10' give 3 then 10, whereas plain string order would put '10'
                // first.
                if (fieldCount == 2) {
                    if (analyseEntity.mjSortType == SortType.Asc) {
                        String value1 = o1.getFieldValue2().getValue();
                        String value2 = o2.getFieldValue2().getValue();
                        try {
                            return Double.compare(Double.parseDouble(value1), Double.parseDouble(value2));
                        } catch (Exception e) {
                            e.printStackTrace();
                            return o1.getFieldValue2().getValue().compareTo(o2.getFieldValue2().getValue());
                        }
                    }
                    String value1 = o1.getFieldValue2().getValue();
                    String value2 = o2.getFieldValue2().getValue();
                    try {
                        return Double.compare(Double.parseDouble(value2), Double.parseDouble(value1));
                    } catch (Exception e) {
                        e.printStackTrace();
                        return o2.getFieldValue2().getValue().compareTo(o1.getFieldValue2().getValue());
                    }
                }
                if (fieldCount == 3) {
                    if (analyseEntity.mjSortType == SortType.Asc) {
                        String value1 = o1.getFieldValue3().getValue();
                        String value2 = o2.getFieldValue3().getValue();
                        try {
                            return Double.compare(Double.parseDouble(value1), Double.parseDouble(value2));
                        } catch (Exception e) {
                            e.printStackTrace();
                            return o1.getFieldValue3().getValue().compareTo(o2.getFieldValue3().getValue());
                        }
                    }
                    String value1 = o1.getFieldValue3().getValue();
                    String value2 = o2.getFieldValue3().getValue();
                    try {
                        return Double.compare(Double.parseDouble(value2), Double.parseDouble(value1));
                    } catch (Exception e) {
                        e.printStackTrace();
                        return o2.getFieldValue3().getValue().compareTo(o1.getFieldValue3().getValue());
                    }
                }
                return 0;
            }
        });
        // isSummery shows the total row. A total is computed only when the last column is int.
        if (tableContentApp.getVectorTable().isSummery()) {
            view_table_total.setVisibility(View.VISIBLE);
            line_table_total.setVisibility(View.VISIBLE);
            //最后一列为整数时才合计
            boolean isIntField = false;
            // Only the last field's type matters: isIntField is true when that type is 'int'.
            for (int i = 0; i < fields.size(); i++) {
                if (i == fieldCount - 1 && fields.get(i).getType().equals("int")) {
                    isIntField = true;
                    break;
                }
            }
            // Values that do not parse as int add 0, so rows '5', '7' and 'n/a' total 12. Without
            // an int last column, the total cell keeps its previous text here.
            if (isIntField) {
                long total = 0;
                for (CommonValue commonValue : commonValues) {
                    CloudQueryItem.TableContentBean.VectorTableBean.FieldsBean fieldValue;
                    if (fieldCount == 2) {
                        fieldValue = commonValue.getFieldValue2();
                    } else if (fieldCount == 3) {
                        fieldValue = commonValue.getFieldValue3();
                    } else {
                        continue;
                    }
                    total += StringUtil.getInt(fieldValue.getValue(), 0);
                }
                tv_table_mj.setText("" + total);
            }
        } else {
            view_table_total.setVisibility(View.GONE);
            line_table_total.setVisibility(View.GONE);
        }
        BaseAdapter commonAnalyzeAdapter = new CloudServiceDetailCommonAnalyzeAdapter(commonValues);
        lv_table_detail.setAdapter(commonAnalyzeAdapter);
        commonAnalyzeAdapter.notifyDataSetChanged();
    }

    /**
     * Routes the selected tab by display name. The four professional names go to the
     * table-and-picture view, '最新影像' to the single image list, the multi-temporal names to their
     * group views, and anything else to the aggregate table. The professional and aggregate paths
     * reset the picture index first, so assist is 0.
     */
    private void refreshDetail(int selAnalyzeTypeIndex) {
        String analyzeTypeTag = analyzeList.get(selAnalyzeTypeIndex).showAnalyseName;
        if(analyzeTypeTag.equals("审批备案") || analyzeTypeTag.equals("自然保护地") || analyzeTypeTag.equals("耕地等别") || analyzeTypeTag.equals("保护区(国情)")){
            selAnalyzeModelIndex = initAnalyzeModelIndex;
            map_cloud_detail_prof_segcontrol.setSelectedIndex(selAnalyzeModelIndex);

            if(selAnalyzeModelIndex == AGGR_ANALYZE_MODEL_JT1_INDEX){
                refreshSpbaOrZrbhqOrLandGradeOrGqzrbhq(analyzeList.get(selAnalyzeTypeIndex),0);
            }else if(selAnalyzeModelIndex == AGGR_ANALYZE_MODEL_JT2_INDEX){
                refreshSpbaOrZrbhqOrLandGradeOrGqzrbhq(analyzeList.get(selAnalyzeTypeIndex),1);
            }
        } else if (analyzeTypeTag.equals("最新影像")) {
            refreshRemoteWithoutHlv(analyzeList.get(selAnalyzeTypeIndex));
        } else if (analyzeTypeTag.equals("多年影像") || analyzeTypeTag.equals("时序影像")) {
            refreshMultiTemporalRemoteWithoutHlv(multiTemporalRemoteAnalyseList);
        } else if (analyzeTypeTag.equals("多年现状")  || analyzeTypeTag.equals("历年现状")) {
            refreshMultiTemporalLandWithoutHlv(multiTemporalLandAnalyseList);
        } else if (analyzeTypeTag.equals("多年土地规划")) {
            refreshMultiTemporalPlanWithoutHlv(multiTemporalPlanAnalyseList);
        } else if (analyzeTypeTag.equals("多年基本农田")) {
            refreshMultiTemporalFarmWithoutHlv(multiTemporalFarmAnalyseList);
        } else {
            selAnalyzeModelIndex = initAnalyzeModelIndex;
            map_cloud_detail_prof_segcontrol.setSelectedIndex(selAnalyzeModelIndex);

            if(selAnalyzeModelIndex == AGGR_ANALYZE_MODEL_JT1_INDEX){
                refreshAggregateWithoutHlv(analyzeList.get(selAnalyzeTypeIndex),0);
            }else if(selAnalyzeModelIndex == AGGR_ANALYZE_MODEL_JT2_INDEX){
                refreshAggregateWithoutHlv(analyzeList.get(selAnalyzeTypeIndex),1);
            }
        }
    }

    /**
     * Legend of grades for the 耕地等别 table. The synthetic '非耕地' row is left out, and the list is
     * hidden when nothing else remains.
     */
    private void refreshLandGradeLabel(List<LandGradeEntity> gddbEntities) {
        List<LandGradeEntity> labelEntities = new ArrayList<>();
        for (LandGradeEntity landGradeEntity : gddbEntities) {
            if (!landGradeEntity.landGrade.equals("非耕地")) {
                labelEntities.add(landGradeEntity);
            }
        }
        if (CollectionUtil.isEmpty(labelEntities)) {
            lv_gddb_label.setVisibility(View.GONE);
            return;
        }
        lv_gddb_label.setVisibility(View.VISIBLE);
        //按"等"前面的等级数字升序
        Collections.sort(labelEntities, new Comparator<LandGradeEntity>() {
            @Override
            public int compare(LandGradeEntity o1, LandGradeEntity o2) {
                // Orders grades by the number before '等': '2等' is 2 and '10等' is 10, so 2 comes
                // before 10, which string order would reverse. A grade without '等' or without a
                // leading number counts as 0 and comes first.
                String grade1 = StringUtil.getString(o1.landGrade, "");
                int gradeNum1 = 0;
                if (!TextUtils.isEmpty(grade1)) {
                    int index = grade1.indexOf("等");
                    if (index >= 0) {
                        gradeNum1 = StringUtil.getInt(grade1.substring(0, index), 0);
                    }
                }
                String grade2 = StringUtil.getString(o2.landGrade, "");
                int gradeNum2 = 0;
                if (!TextUtils.isEmpty(grade2)) {
                    int index = grade2.indexOf("等");
                    if (index >= 0) {
                        gradeNum2 = StringUtil.getInt(grade2.substring(0, index), 0);
                    }
                }
                return gradeNum1 - gradeNum2;
            }
        });
        CloudServiceDetailLandGradeLabelAdapter landGradeLabelAdapter = new CloudServiceDetailLandGradeLabelAdapter(labelEntities);
        lv_gddb_label.setAdapter(landGradeLabelAdapter);
    }

    /**
     * While open, the tab strip gives way to the choose label and the arrow points up; closing
     * restores the strip.
     */
    private void refreshOpenView() {
        if (mIsOpen) {
            analyzeTypeRecyclerView.setVisibility(View.GONE);
            chooseView.setVisibility(View.VISIBLE);
            openView.setImageResource(R.drawable.v_arrow_round_up);
        } else {
            analyzeTypeRecyclerView.setVisibility(View.VISIBLE);
            chooseView.setVisibility(View.GONE);
            openView.setImageResource(R.drawable.v_arrow_round_more);

        }
    }

    /**
     * Works like the land view, but for basic-farmland entries. The time is the second '_' part of
     * analyseName, so 'X_2020_Y' gives '2020', and it is '' when there is no '_'. Each row gets
     * dataType 1, a showtext from CloudUtil, the entry's first image or a dated empty image, and
     * the farm table for that time. The keep rule and sort match the land view.
     */
    private void refreshMultiTemporalFarmWithoutHlv(List<CloudAnalyseEntity> multiTemporalLandAnalyseList) {
        imagesLayout.setVisibility(View.VISIBLE);
        if (multiTemporalLandAnalyseList != null && multiTemporalLandAnalyseList.size() != 0) {
            multiPlanFarmDataList.clear();
            String showAnalyseName = "";
            for (CloudAnalyseEntity cloudAnalyseEntity : multiTemporalLandAnalyseList) {
                String[] analyzeArray = cloudAnalyseEntity.analyseName.split("_");
                String formatedTime = "";
                if(analyzeArray!=null && analyzeArray.length>=2){
                    formatedTime = analyzeArray[1];
                }

                MultiPlanFarmDataEntity multiLandTypeDataEntity = new MultiPlanFarmDataEntity();
                multiLandTypeDataEntity.mjSortType = SortType.Desc;
                multiLandTypeDataEntity.isShowTable = false;
                multiLandTypeDataEntity.dataType = 1;
                multiLandTypeDataEntity.analyzeName = cloudAnalyseEntity.analyseName;
                //数据显示
                multiLandTypeDataEntity
                        .showtext = CloudUtil.getShowAnalyseResultStr(cloudAnalyseEntity.analyseName, mCloudService.tag, mApp.getCloudNodeList());

                if (!CloudDbManager.getInstance(mContext).getCloudMultiFarmFromCloud(cloudAnalyseEntity.cloudId,false,cloudAnalyseEntity.analyseName
                        , cloudAnalyseEntity.imageList, mStrErr)) {
                    LogHelper.error("haha", "refreshMultiTemporalLandWithoutHlv: " + mStrErr);
                    cloudAnalyseEntity.imageList.clear();
                }

                ImageEntity mergeImageEntity = null;
                if (cloudAnalyseEntity.imageList.size() > 0) {
                    mergeImageEntity = cloudAnalyseEntity.imageList.get(0);
                }else{
                    mergeImageEntity = new ImageEntity();
                    mergeImageEntity.date = formatedTime;
                }
                multiLandTypeDataEntity.imageEntity = mergeImageEntity;

                if(!CloudDbManager.getInstance(mContext).getMultiTemporalFarmTableDataFromCloud(cloudAnalyseEntity.cloudId,formatedTime,multiLandTypeDataEntity.planFarmEntities,mStrErr)){
                    multiLandTypeDataEntity.planFarmEntities.clear();
                }

                if (multiLandTypeDataEntity.imageEntity.layerPic != null || !TextUtils.isEmpty(multiLandTypeDataEntity.imageEntity.imgPath) || mCloudService.isLongPolygon) {
                    multiPlanFarmDataList.add(multiLandTypeDataEntity);
                }

                if (!TextUtils.isEmpty(cloudAnalyseEntity.showAnalyseName)) {
                    showAnalyseName = cloudAnalyseEntity.showAnalyseName;
                }
            }

            Collections.sort(multiPlanFarmDataList, new Comparator<MultiPlanFarmDataEntity>() {
                @Override
                public int compare(MultiPlanFarmDataEntity o1, MultiPlanFarmDataEntity o2) {
                    if (StringUtil.getInt(o1.imageEntity.date, 0) - StringUtil.getInt(o2.imageEntity.date, 0) > 0) {
                        return -1;
                    } else {
                        return 1;
                    }
                }
            });
            // The trailing true is passed only for farm data; the plan view uses the shorter
            // constructor.
            multiPlanFarmAdapter = new CloudVipMultiPlanFarmAdapter(multiPlanFarmDataList, mCloudService.mj,showAnalyseName,mCloudService.isLongPolygon,true);
            recyclerView_images.setAdapter(multiPlanFarmAdapter);
            if(multiPlanFarmDataList.size()==0){
                recyclerView_images.setVisibility(View.GONE);

                if(!mCloudService.isLongPolygon){
                    tips_cloud_vip_image_long.setVisibility(View.GONE);
                    tips_cloud_vip_image_none.setVisibility(View.VISIBLE);
                    tips_cloud_vip_image_none_tv.setText(R.string.str_cloud_result_none);
                }else{
                    tips_cloud_vip_image_long.setVisibility(View.VISIBLE);
                    tips_cloud_vip_image_none.setVisibility(View.GONE);
                }
            }else{
                recyclerView_images.setVisibility(View.VISIBLE);
                tips_cloud_vip_image_long.setVisibility(View.GONE);
                tips_cloud_vip_image_none.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Plan counterpart of the farm view, with dataType 0. Unlike the farm view, it also loads each
     * entry's common values.
     */
    private void refreshMultiTemporalPlanWithoutHlv(List<CloudAnalyseEntity> multiTemporalPlanAnalyseList) {
        imagesLayout.setVisibility(View.VISIBLE);
        if (multiTemporalPlanAnalyseList != null && multiTemporalPlanAnalyseList.size() != 0) {
            multiPlanFarmDataList.clear();
            String showAnalyseName = "";
            for (CloudAnalyseEntity cloudAnalyseEntity : multiTemporalPlanAnalyseList) {
                String[] analyzeArray = cloudAnalyseEntity.analyseName.split("_");
                String formatedTime = "";
                if(analyzeArray!=null && analyzeArray.length>=2){
                    formatedTime = analyzeArray[1];
                }

                MultiPlanFarmDataEntity multiLandTypeDataEntity = new MultiPlanFarmDataEntity();
                multiLandTypeDataEntity.mjSortType = SortType.Desc;
                multiLandTypeDataEntity.isShowTable = false;
                multiLandTypeDataEntity.dataType = 0;
                multiLandTypeDataEntity.analyzeName = cloudAnalyseEntity.analyseName;
                //数据显示
                multiLandTypeDataEntity
                        .showtext = CloudUtil.getShowAnalyseResultStr(cloudAnalyseEntity.analyseName, mCloudService.tag, mApp.getCloudNodeList());

                if (!CloudDbManager.getInstance(mContext).getCloudMultiPlanFromCloud(cloudAnalyseEntity.cloudId,false,cloudAnalyseEntity.analyseName
                        , cloudAnalyseEntity.imageList, mStrErr)) {
                    LogHelper.error("haha", "refreshMultiTemporalLandWithoutHlv: " + mStrErr);
                    cloudAnalyseEntity.imageList.clear();
                }

                ImageEntity mergeImageEntity = null;
                if (cloudAnalyseEntity.imageList.size() > 0) {
                    mergeImageEntity = cloudAnalyseEntity.imageList.get(0);
                }else{
                    mergeImageEntity = new ImageEntity();
                    mergeImageEntity.date = formatedTime;
                }
                multiLandTypeDataEntity.imageEntity = mergeImageEntity;

                multiLandTypeDataEntity.cloudQueryItem = cloudAnalyseEntity.cloudQueryItem;
                //数据显示
                if(!CloudDbManager.getInstance(mContext).getCommonValueByCloudQueryItem(cloudAnalyseEntity.cloudId,multiLandTypeDataEntity.commonValueList,cloudAnalyseEntity.cloudQueryItem,mStrErr)){
                    multiLandTypeDataEntity.commonValueList.clear();
                }

                if(!CloudDbManager.getInstance(mContext).getMultiTemporalPlanTableDataFromCloud(cloudAnalyseEntity.cloudId,formatedTime,multiLandTypeDataEntity.planFarmEntities,mStrErr)){
                    multiLandTypeDataEntity.planFarmEntities.clear();
                }

                if (multiLandTypeDataEntity.imageEntity.layerPic != null || !TextUtils.isEmpty(multiLandTypeDataEntity.imageEntity.imgPath) || mCloudService.isLongPolygon) {
                    multiPlanFarmDataList.add(multiLandTypeDataEntity);
                }

                if (!TextUtils.isEmpty(cloudAnalyseEntity.showAnalyseName)) {
                    showAnalyseName = cloudAnalyseEntity.showAnalyseName;
                }
            }

            Collections.sort(multiPlanFarmDataList, new Comparator<MultiPlanFarmDataEntity>() {
                @Override
                public int compare(MultiPlanFarmDataEntity o1, MultiPlanFarmDataEntity o2) {
                    if (StringUtil.getInt(o1.imageEntity.date, 0) - StringUtil.getInt(o2.imageEntity.date, 0) > 0) {
                        return -1;
                    } else {
                        return 1;
                    }
                }
            });
            multiPlanFarmAdapter = new CloudVipMultiPlanFarmAdapter(multiPlanFarmDataList, mCloudService.mj,showAnalyseName,mCloudService.isLongPolygon);
            recyclerView_images.setAdapter(multiPlanFarmAdapter);
            if(multiPlanFarmDataList.size()==0){
                recyclerView_images.setVisibility(View.GONE);

                if(!mCloudService.isLongPolygon){
                    tips_cloud_vip_image_long.setVisibility(View.GONE);
                    tips_cloud_vip_image_none.setVisibility(View.VISIBLE);
                    tips_cloud_vip_image_none_tv.setText(R.string.str_cloud_result_none);
                }else{
                    tips_cloud_vip_image_long.setVisibility(View.VISIBLE);
                    tips_cloud_vip_image_none.setVisibility(View.GONE);
                }
            }else{
                recyclerView_images.setVisibility(View.VISIBLE);
                tips_cloud_vip_image_long.setVisibility(View.GONE);
                tips_cloud_vip_image_none.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Shows the picture for a professional type. Images are fetched once, when imageList is empty,
     * under the image table name from the entry's query item; the name is '' if any link in that
     * chain is missing. The image whose imageType equals assist is shown. Without it, or without
     * any image, the placeholder text names the analysis.
     */
    private void refreshSpbaOrZrbhqOrLandGradeOrGqzrbhqImage(CloudAnalyseEntity cloudAnalyseEntity, int assist){
        map_cloud_detail_pic_content.setVisibility(View.VISIBLE);
        if(selAnalyzeModelIndex == AGGR_ANALYZE_MODEL_ONLINE_MAP_INDEX){
            map_cloud_detail_pic_content.setVisibility(View.GONE);
            return;
        }

        if(cloudAnalyseEntity.imageList.size() == 0){
            String imageTypeName = "";
            if(cloudAnalyseEntity.cloudQueryItem!=null && cloudAnalyseEntity.cloudQueryItem.getTableContentApp()!=null
                && cloudAnalyseEntity.cloudQueryItem.getTableContentApp().getImageTable()!=null && cloudAnalyseEntity.cloudQueryItem.getTableContentApp().getImageTable().getName()!=null){
                imageTypeName = cloudAnalyseEntity.cloudQueryItem.getTableContentApp().getImageTable().getName();
            }
            if(!CloudDbManager.getInstance(mContext).getCloudImageFromCloud(cloudAnalyseEntity.cloudId, imageTypeName, cloudAnalyseEntity.imageList, mStrErr)){
                ToastUtil.showMsg(mContext, "获取" + cloudAnalyseEntity.showAnalyseName + "结果截图失败：" + mStrErr);
            }
        }
        if(cloudAnalyseEntity.imageList!=null && cloudAnalyseEntity.imageList.size()>0){
            photoview_layer.setVisibility(View.VISIBLE);
            view_yellow_icon.setVisibility(View.GONE);

            // Models other than 0 and 1 return here, leaving the picture view visible with its
            // previous content.
            if(selAnalyzeModelIndex != AGGR_ANALYZE_MODEL_JT1_INDEX && selAnalyzeModelIndex != AGGR_ANALYZE_MODEL_JT2_INDEX){
                return;
            }
            ImageEntity mImageEntity = null;
            for (ImageEntity imageEntity : cloudAnalyseEntity.imageList) {
                if (imageEntity.imageType == assist) {
                    mImageEntity = imageEntity;
                    break;
                }
            }
            if (mImageEntity != null) {
                if (mImageEntity.layerPic != null && mImageEntity.layerPic.length > 0) {
                    Bitmap layerPicBitmap = ImageUtil.decodeByteArray(mImageEntity.layerPic);
                    photoview_layer.setImageBitmap(layerPicBitmap);
                } else if (!TextUtils.isEmpty(mImageEntity.imgPath) && !ActivityUtil.isActivityDestroyed(mContext)) {
                    Glide.with(mContext).asBitmap().load(mImageEntity.imgPath).into(photoview_layer);
                }
                return;
            }
            photoview_layer.setVisibility(View.GONE);
            view_yellow_icon.setVisibility(View.VISIBLE);

            // Placeholder wording: no display name gives '无'; '自然保护地' says the range does not
            // involve it; any other name says the range has no such information.
            if(TextUtils.isEmpty(cloudAnalyseEntity.showAnalyseName)){
                cloud_detail_empty_text.setText("无");
            }else {
                if (cloudAnalyseEntity.showAnalyseName.equals("自然保护地")) {
                    cloud_detail_empty_text.setText("查询范围内不涉及" + cloudAnalyseEntity.showAnalyseName);
                } else {
                    cloud_detail_empty_text.setText("查询范围内无" + cloudAnalyseEntity.showAnalyseName+"信息");
                }
            }
        }else{
            photoview_layer.setVisibility(View.GONE);
            view_yellow_icon.setVisibility(View.VISIBLE);

            if(TextUtils.isEmpty(cloudAnalyseEntity.showAnalyseName)){
                cloud_detail_empty_text.setText("无");
            }else {
                if (cloudAnalyseEntity.showAnalyseName.equals("自然保护地")) {
                    cloud_detail_empty_text.setText("查询范围内不涉及" + cloudAnalyseEntity.showAnalyseName);
                } else {
                    cloud_detail_empty_text.setText("查询范围内无" + cloudAnalyseEntity.showAnalyseName+"信息");
                }
            }
        }
    }

    /**
     * Shared setup for the four professional tables. It hides the image list, sets the sort arrow
     * from the entry, shows the picture, and shows the data-source line only when the query item
     * provides one. Each branch then sets its headers and rows, and the total cell always ends
     * with the whole query area.
     */
    private void refreshSpbaOrZrbhqOrLandGradeOrGqzrbhq(CloudAnalyseEntity cloudAnalyseEntity,int assist) {
        imagesLayout.setVisibility(View.GONE);
        view_table_total.setVisibility(View.VISIBLE);

        if (cloudAnalyseEntity.mjSortType == SortType.Desc) {
            iv_table_top_right.setImageResource(R.mipmap.drop);
        } else {
            iv_table_top_right.setImageResource(R.mipmap.rise);
        }

        refreshSpbaOrZrbhqOrLandGradeOrGqzrbhqImage(cloudAnalyseEntity,assist);

        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) tv_table_top_left.getLayoutParams();
        layoutParams.weight = 1;
        tv_table_top_left.setLayoutParams(layoutParams);

        String datasource = "";
        if(cloudAnalyseEntity.cloudQueryItem!=null){
            datasource = cloudAnalyseEntity.cloudQueryItem.getDatasource();
        }
        if(TextUtils.isEmpty(datasource)){
            tv_gddb_label_source.setVisibility(View.GONE);
        }else{
            tv_gddb_label_source.setVisibility(View.VISIBLE);
            tv_gddb_label_source.setText("数据来源："+datasource);
        }
        // 审批备案 uses two columns with a clickable sort header. A load failure empties the rows
        // before refreshSpbaTable adds its synthetic rows.
        if (cloudAnalyseEntity.showAnalyseName.equals("审批备案")) {
            view_table_total.setVisibility(View.VISIBLE);
            line_table_total.setVisibility(View.VISIBLE);
            lv_gddb_label.setVisibility(View.GONE);

            iv_table_top_right.setVisibility(View.VISIBLE);

            LinearLayout.LayoutParams layoutParams_tv_mj_name = (LinearLayout.LayoutParams) tv_table_mj_name.getLayoutParams();
            layoutParams_tv_mj_name.weight = 1;
            tv_table_mj_name.setLayoutParams(layoutParams_tv_mj_name);
            tv_table_top_left.setText("备案情况");
            tv_table_top_right.setText("面积(亩)");

            tv_table_top_left.setVisibility(View.VISIBLE);
            tv_table_top_mid.setVisibility(View.GONE);
            table_top_right.setVisibility(View.VISIBLE);
            table_top_divider_first.setVisibility(View.GONE);
            table_top_divider_second.setVisibility(View.VISIBLE);

            if (!CloudDbManager.getInstance(mContext).getCloudSpbaValueDetailFromCloud(cloudAnalyseEntity.cloudQueryItem,cloudAnalyseEntity.cloudId, spbaEntities, mStrErr)) {
                ToastUtil.showMsg(mContext, "从数据库中获取审批备案分析结果失败！\n" + mStrErr);
                spbaEntities.clear();
            }
            refreshSpbaTable(spbaEntities);

        } else if (cloudAnalyseEntity.showAnalyseName.equals("自然保护地")) {
            //全国单表重新刷新
            refreshCommonTypeView(cloudAnalyseEntity);
        } else if (cloudAnalyseEntity.showAnalyseName.equals("耕地等别")) {
            view_table_total.setVisibility(View.VISIBLE);
            line_table_total.setVisibility(View.VISIBLE);

            iv_table_top_right.setVisibility(View.VISIBLE);

            LinearLayout.LayoutParams layoutParams_tv_mj_name = (LinearLayout.LayoutParams) tv_table_mj_name.getLayoutParams();
            layoutParams_tv_mj_name.weight = 1;
            tv_table_mj_name.setLayoutParams(layoutParams_tv_mj_name);
            tv_table_top_left.setText("耕地等别");
            tv_table_top_right.setText("面积(亩)");

            tv_table_top_left.setVisibility(View.VISIBLE);
            tv_table_top_mid.setVisibility(View.GONE);
            table_top_right.setVisibility(View.VISIBLE);
            table_top_divider_first.setVisibility(View.GONE);
            table_top_divider_second.setVisibility(View.VISIBLE);

            // For 耕地等别, rows come from the database, followed by a '非耕地' remainder row for the
            // area not covered by any grade.
            if (!CloudDbManager.getInstance(mContext).getCloudLandGradeValueDetailFromCloud(cloudAnalyseEntity.cloudQueryItem,cloudAnalyseEntity.cloudId, landGrades, mStrErr)) {
                ToastUtil.showMsg(mContext, "从数据库中获取耕地等别分析结果失败！\n" + mStrErr);
                landGrades.clear();
            }
            double mjSum = 0;
            for (LandGradeEntity gr : landGrades) {
                mjSum += gr.value;
            }
            //添加非耕地条目
            if (mCloudService.mj - mjSum > 0) {
                // The remainder is mj minus the grade sum: mj 10 with grades 4.5 and 3 gives 2.5.
                // It is skipped when the difference formats to '0.0', so a remainder that displays
                // as zero adds no row.
                if(!Constant.DF_CLOUD_RESULT_DISPLAY.format(mCloudService.mj - mjSum).equals("0.0")){
                    LandGradeEntity landGradeEntity = new LandGradeEntity();
                    landGradeEntity.landGrade = "非耕地";
                    landGradeEntity.value = mCloudService.mj - mjSum;
                    landGrades.add(landGradeEntity);
                }
            }

            refreshLandGradeTable(landGrades);
            refreshLandGradeLabel(landGrades);
        } else if (cloudAnalyseEntity.showAnalyseName.equals("保护区(国情)")) {
            //全国单表重新刷新
            refreshCommonTypeView(cloudAnalyseEntity);
        }

        // Writes the query area into the total cell after whichever branch ran.
        tv_table_mj.setText(Constant.DF_CLOUD_RESULT_DISPLAY.format(mCloudService.mj));
    }

    /**
     * Sorts the 审批备案 rows and binds them, changing the list in place. If the approved areas sum to
     * zero or less, a zero-area '已备案' row is added; if mj exceeds the sum, a '无备案信息' row carries
     * the rest. With mj 10 and rows of 4 and 3, the new row is 3, and Desc order gives 4, 3, 3.
     */
    private void refreshSpbaTable(List<SpbaEntity> spbaEntities) {
        table_top_right.setClickable(true);

        double mjSum = 0;
        for (SpbaEntity gr : spbaEntities) {
            mjSum += gr.approvalMj;
        }
        if (!(mjSum > 0)) {
            //添加已备案条目
            SpbaEntity spbaEntity = new SpbaEntity();
            spbaEntity.licenseNumber = "已备案";
            spbaEntity.approvalMj = 0;
            spbaEntities.add(spbaEntity);
        }
        if (mCloudService.mj - mjSum > 0) {
            //添加无备案条目
            if(!Constant.DF_CLOUD_RESULT_DISPLAY.format(mCloudService.mj - mjSum).equals("0.0")){
                SpbaEntity spbaEntity = new SpbaEntity();
                spbaEntity.licenseNumber = "无备案信息";
                spbaEntity.approvalMj = mCloudService.mj - mjSum;
                spbaEntities.add(spbaEntity);
            }
        }

        Collections.sort(spbaEntities, new Comparator<SpbaEntity>() {
            @Override
            public int compare(SpbaEntity o1, SpbaEntity o2) {
                //判断类型
                if (analyzeList.get(selAnalyzeTypeIndex).mjSortType == SortType.Desc) {
                    // The direction comes from the selected tab's mjSortType, so
                    // selAnalyzeTypeIndex must point at the 审批备案 entry when this runs.
                    if (o1.approvalMj > o2.approvalMj) {
                        return -1;
                    } else if (o1.approvalMj < o2.approvalMj) {
                        return 1;
                    } else {
                        return 0;
                    }
                } else {
                    if (o1.approvalMj > o2.approvalMj) {
                        return 1;
                    } else if (o1.approvalMj < o2.approvalMj) {
                        return -1;
                    } else {
                        return 0;
                    }
                }
            }
        });
        CloudServiceDetailSpbaAnalyzeAdapter zrbhqAnalyzeAdapter = new CloudServiceDetailSpbaAnalyzeAdapter(spbaEntities);
        lv_table_detail.setAdapter(zrbhqAnalyzeAdapter);
    }

    /**
     * Sorts ZrbhqEntity rows by value in the selected tab's direction, binds them, and makes
     * header sorting clickable.
     */
    private void refreshZrbhqTable(List<ZrbhqEntity> gddbEntities) {
        table_top_right.setClickable(true);

        Collections.sort(gddbEntities, new Comparator<ZrbhqEntity>() {
            @Override
            public int compare(ZrbhqEntity o1, ZrbhqEntity o2) {
                //判断类型
                if (analyzeList.get(selAnalyzeTypeIndex).mjSortType == SortType.Desc) {
                    if (o1.value > o2.value) {
                        return -1;
                    } else if (o1.value < o2.value) {
                        return 1;
                    } else {
                        return 0;
                    }
                } else {
                    if (o1.value > o2.value) {
                        return 1;
                    } else if (o1.value < o2.value) {
                        return -1;
                    } else {
                        return 0;
                    }
                }
            }
        });
        CloudServiceDetailZrbhqAnalyzeAdapter zrbhqAnalyzeAdapter = new CloudServiceDetailZrbhqAnalyzeAdapter(gddbEntities);
        lv_table_detail.setAdapter(zrbhqAnalyzeAdapter);
    }

    /**
     * Sorts grade rows by area in the selected tab's direction, places any '非耕地' row after the
     * others in both directions, and binds them.
     */
    private void refreshLandGradeTable(List<LandGradeEntity> gddbEntities) {
        table_top_right.setClickable(true);
        //排序，非耕地始终在最后
        Collections.sort(gddbEntities, new Comparator<LandGradeEntity>() {
            @Override
            public int compare(LandGradeEntity o1, LandGradeEntity o2) {
                //判断类型
                if (analyzeList.get(selAnalyzeTypeIndex).mjSortType == SortType.Desc) {
                    if (o1.landGrade.equals("非耕地")) {
                        return 1;
                    }
                    if (o2.landGrade.equals("非耕地")) {
                        return -1;
                    }
                    if (o1.value > o2.value) {
                        return -1;
                    } else if (o1.value < o2.value) {
                        return 1;
                    } else {
                        return 0;
                    }
                } else {
                    if (o1.landGrade.equals("非耕地")) {
                        return 1;
                    }
                    if (o2.landGrade.equals("非耕地")) {
                        return -1;
                    }
                    if (o1.value > o2.value) {
                        return 1;
                    } else if (o1.value < o2.value) {
                        return -1;
                    } else {
                        return 0;
                    }
                }
            }
        });
        CloudServiceDetailLandGradeAnalyzeAdapter landGradeAnalyzeAdapter = new CloudServiceDetailLandGradeAnalyzeAdapter(gddbEntities);
        lv_table_detail.setAdapter(landGradeAnalyzeAdapter);
    }

    /**
     * Fills the page for one query without share state. cloudService must not be null, because its
     * tag is read before the null check. The header text depends on CloudMod. The analysis entries
     * of the query's vipCloudServiceList are then grouped into tabs in a fixed group order and the
     * first tab is shown; with no tabs, the page closes.
     */
    public void setData(CloudService cloudService, CloudMod cloudMod, String matterName) {
        mCloudService = cloudService;
        mCloudMod = cloudMod;
        mGalleryName = matterName;

        tv_cloud_type.setText(StringUtil.getString(cloudService.tag, ""));
        if (mCloudService != null) {
            if (mCloudMod == CloudMod.Normal) {
                tv_cloud_num.setVisibility(View.VISIBLE);
                if (TextUtils.isEmpty(mCloudService.bh)) {
                    tv_cloud_num.setText("");
                } else {
                    // A numeric number below the last stored number plus 2 is shown as 'NO.'
                    // followed by the number. With a last number of 40, '41' gives 'NO.41', while
                    // '42' or a non-numeric value is shown bare and the tag is hidden.
                    if (StringUtil.isNumeric(mCloudService.bh) && Integer.parseInt(mCloudService.bh) < CloudDbManager.getInstance(mContext.getApplicationContext()).getLastCloudBh(mStrErr) + 2) {
                        tv_cloud_num.setText("NO." + mCloudService.bh);
                    } else {
                        tv_cloud_type.setVisibility(View.GONE);
                        tv_cloud_num.setText(mCloudService.bh);
                    }
                }
            } else if (mCloudMod == CloudMod.Wy) {
                tv_cloud_num.setVisibility(View.GONE);
                tv_cloud_type.setText("编号：" + mCloudService.bh);
            } else if (mCloudMod == CloudMod.Gallery) {
                tv_cloud_type.setVisibility(View.GONE);
                tv_cloud_num.setVisibility(View.VISIBLE);
                if (TextUtils.isEmpty(mCloudService.bh)) {
                    tv_cloud_num.setText(StringUtil.getString(mGalleryName, ""));
                } else {
                    tv_cloud_num.setText(mCloudService.bh);
                }
            }
            showOverlay();
        }

        // The list is reused and cleared, then filled either from the query itself or from the
        // database.
        if (mCloudService.vipCloudServiceList == null) {
            mCloudService.vipCloudServiceList = new ArrayList<>();
        } else {
            mCloudService.vipCloudServiceList.clear();
        }

        //初始化云查询分析type分类
        professionAnalyzeEntityList.clear();
        multiTemporalAnalyzeEntityList.clear();
        aggregateAnalyzeEntityList.clear();
        boolean ret;
        // For a query not made from this app, a single BaseCloudService is built from the query.
        // Its '、'-separated analysis names are kept only when they resolve to a query item of the
        // same tag, so 'A、B、C' with B unresolved becomes 'A、C'. The display types are then looked
        // up from that string.
        if(!mCloudService.isRequestFromApp(mContext)){
            BaseCloudService tmpCloudService = new BaseCloudService();
            tmpCloudService.id = mCloudService.id;
            tmpCloudService.parentId = mCloudService.id;
            tmpCloudService.state = mCloudService.state;
            StringBuilder sb = new StringBuilder();
            String analyzeTypeExchangeStr = mCloudService.analyzeType_exchange;
            if(analyzeTypeExchangeStr!=null){
                String[] analyzeArray = analyzeTypeExchangeStr.split("、");
                if(analyzeArray.length>0){
                    for(int i=0;i<analyzeArray.length;i++){
                        String exchangeText = analyzeArray[i];
                        CloudQueryItem cloudQueryItem = CloudUtil.getCloudQueryItemFromAnalyzeType(exchangeText, mCloudService.tag, mApp.getCloudNodeList());
                        if(cloudQueryItem == null || !cloudQueryItem.getTag().equals(mCloudService.tag)){
                            continue;
                        }
                        if (sb.length() > 0) {
                            sb.append("、");
                        }
                        sb.append(exchangeText);
                    }
                }
            }
            tmpCloudService.analyzeType_exchange = sb.toString();
            //根据本地能够匹配到的数据：
            String analyzeType_exchange = tmpCloudService.analyzeType_exchange;
            String analyzeType_choose = CloudDbManager.getInstance(mContext).getDisplayAnalyzeTypeFromExchange(analyzeType_exchange);
            tmpCloudService.analyzeType_choose = analyzeType_choose;
            tmpCloudService.resultTime = mCloudService.resultTime;
            tmpCloudService.requestTime = mCloudService.requestTime;
            mCloudService.vipCloudServiceList.add(tmpCloudService);
            ret = true;
        }else{
            // Otherwise, the related services stored for this query id are loaded.
            ret = CloudDbManager.getInstance(mContext).getVipCloudQuerysFromDb(mCloudService.id, mCloudService.vipCloudServiceList, mStrErr);
        }
        if (!ret) {
            LogHelper.error("haha", "getVipCloudQuerysFromDb error: " + mStrErr);
        } else {
            if(mCloudService.vipCloudServiceList!=null && mCloudService.vipCloudServiceList.size()>0){
                // For each service, analysis states are loaded and entries are sorted by mode,
                // taking only state 1 or 2. Mode 2 goes to the profession list (except '最新影像'),
                // mode 3 to the multi-temporal list with one entry per name, and mode 4 to the
                // aggregate list (except '违法用地分析').
                for (BaseCloudService cloudAnalyseEntity : mCloudService.vipCloudServiceList) {
                    if (!CloudDbManager.getInstance(mContext).getCloudAnalyzeStateFromDb(cloudAnalyseEntity.id, cloudAnalyseEntity.state, cloudAnalyseEntity.analyzeType_choose
                            , cloudAnalyseEntity.analyseEntityList, mCloudService.tag, mApp.getCloudNodeList(), mStrErr)) {
                        LogHelper.error("haha", "setData: " + mStrErr);
                    } else {
                        if (cloudAnalyseEntity.analyseEntityList != null && cloudAnalyseEntity.analyseEntityList.size() > 0) {
                            for (CloudAnalyseEntity analyseEntity : cloudAnalyseEntity.analyseEntityList) {
                                if (analyseEntity.mode == 2) {
                                    if (analyseEntity.showAnalyseName.equals("最新影像")) {
                                        continue;
                                    }
                                    if (analyseEntity.state == 1 || analyseEntity.state == 2) {
                                        professionAnalyzeEntityList.add(analyseEntity);
                                    }
                                } else if (analyseEntity.mode == 3) {
                                    //多年、多期影像、多年现状
                                    if (analyseEntity.state == 1 || analyseEntity.state == 2) {
                                        CloudAnalyseEntity tmp = null;
                                        for (CloudAnalyseEntity cloudAnalyseEntity1 : multiTemporalAnalyzeEntityList) {
                                            // The last existing entry with the same analyseName is
                                            // removed, so the newer entry replaces it at the end
                                            // of the list.
                                            if (cloudAnalyseEntity1.analyseName != null && analyseEntity.analyseName != null && cloudAnalyseEntity1.analyseName.equals(analyseEntity.analyseName)) {
                                                tmp = cloudAnalyseEntity1;
                                            }
                                        }
                                        if (tmp != null) {
                                            multiTemporalAnalyzeEntityList.remove(tmp);
                                        }
                                        multiTemporalAnalyzeEntityList.add(analyseEntity);
                                    }
                                } else if (analyseEntity.mode == 4) {
                                    if (analyseEntity.state == 1 || analyseEntity.state == 2) {
                                        //避免违法用地分析显示
                                        if(!analyseEntity.analyseName.contains("违法用地分析") && mNeedAdvJbntbh){
                                            aggregateAnalyzeEntityList.add(analyseEntity);
                                        }
                                    }
                                }
                            }
                            //多期数据过滤state==3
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
        }

        // Multi-temporal entries are split by display name; any name outside these six never
        // becomes a tab.
        multiTemporalRemoteAnalyseList.clear();
        multiTemporalLandAnalyseList.clear();
        multiTemporalFarmAnalyseList.clear();
        multiTemporalPlanAnalyseList.clear();

        for (CloudAnalyseEntity cloudAnalyseEntity : multiTemporalAnalyzeEntityList) {
            if (cloudAnalyseEntity.showAnalyseName.equals("多年影像") || cloudAnalyseEntity.showAnalyseName.equals("时序影像")) {
                multiTemporalRemoteAnalyseList.add(cloudAnalyseEntity);
            } else if (cloudAnalyseEntity.showAnalyseName.equals("多年现状") || cloudAnalyseEntity.showAnalyseName.equals("历年现状")) {
                multiTemporalLandAnalyseList.add(cloudAnalyseEntity);
            }else if (cloudAnalyseEntity.showAnalyseName.equals("多年基本农田")) {
                multiTemporalFarmAnalyseList.add(cloudAnalyseEntity);
            }else if (cloudAnalyseEntity.showAnalyseName.equals("多年土地规划")) {
                multiTemporalPlanAnalyseList.add(cloudAnalyseEntity);
            }
        }
        // Tab order here is one remote, land, farm and plan tab (each when present), then the
        // profession entries, then the aggregate entries. Unlike the eight-argument setData, there
        // is no sort by configured order.
        analyzeList.clear();
        if(multiTemporalRemoteAnalyseList!=null && multiTemporalRemoteAnalyseList.size()>0){
            analyzeList.add(multiTemporalRemoteAnalyseList.get(0));
        }
        if(multiTemporalLandAnalyseList!=null && multiTemporalLandAnalyseList.size()>0){
            analyzeList.add(multiTemporalLandAnalyseList.get(0));
        }
        if(multiTemporalFarmAnalyseList!=null && multiTemporalFarmAnalyseList.size()>0){
            analyzeList.add(multiTemporalFarmAnalyseList.get(0));
        }
        if(multiTemporalPlanAnalyseList!=null && multiTemporalPlanAnalyseList.size()>0){
            analyzeList.add(multiTemporalPlanAnalyseList.get(0));
        }
        analyzeList.addAll(professionAnalyzeEntityList);
        analyzeList.addAll(aggregateAnalyzeEntityList);

        // The first tab starts selected, with isSel set to match.
        selAnalyzeTypeIndex = 0;
        for (int i = 0; i < analyzeList.size(); i++) {
            if (i == selAnalyzeTypeIndex) {
                analyzeList.get(i).isSel = true;
            } else {
                analyzeList.get(i).isSel = false;
            }
        }

        // No tabs means nothing to show, so a toast appears and the page closes itself.
        if (analyzeList.size() > 0) {
            refreshDetail(selAnalyzeTypeIndex);
        } else {
            ToastUtil.showMsg(mContext, "无内容");
            backBtnClick();
        }
    }

    /**
     * Fills the page for one service of a root, with share state. The tag strip and root are
     * refreshed first, and the strip scrolls to the service's tag; the header follows CloudMod as
     * in the other setData. Entries are grouped the same way but from mCloudService itself, sorted
     * by configured order, and shown from the first tab. With no tabs, a '历史照片' query loads nearby
     * photos instead and any other query closes the page; the share buttons are set last.
     */
    @Override
    public void setData(CloudServiceRoot mCloudServiceRoot, CloudService basicQueryCloudService, CloudMod cloudMod, String matterName, boolean canAccept, boolean canCancel, String shareId, String chatMsgId) {
        mBasicCloudService = basicQueryCloudService;
        this.mCloudServiceRoot = mCloudServiceRoot;
        mCloudService = basicQueryCloudService;
        mCloudMod = cloudMod;
        mGalleryName = matterName;
        mCanAccept = canAccept;
        mCanCancel = canCancel;
        mShareId = shareId;
        mChatMsgId = chatMsgId;

        initCloudTagData();
        refreshCloudServiceRoot();

        //初始化选择
        int selectedPos = 0;
        // If several tags match, the last one wins because the loop does not stop at the first
        // match.
        for(int i=0;i<cloudTagList.size();i++){
            if(cloudTagList.get(i).getTag().equals(mBasicCloudService.tag)){
                selectedPos = i;
            }
        }
        tagOperRecylcerView.scrollToPosition(selectedPos);

        if (mCloudService != null) {
            if (mCloudMod == CloudMod.Normal) {
                // Tags that contain '高级查询' show only that word as the title.
                if (mCloudService.tag.contains("高级查询")) {
                    tv_cloud_type.setText("高级查询");
                } else {
                    tv_cloud_type.setText(StringUtil.getString(mCloudService.tag, ""));
                }
                tv_cloud_num.setVisibility(View.VISIBLE);
                if (TextUtils.isEmpty(mCloudService.bh)) {
                    tv_cloud_num.setText("");
                } else {
                    if (StringUtil.isNumeric(mCloudService.bh) && Integer.parseInt(mCloudService.bh) < CloudDbManager.getInstance(mContext.getApplicationContext()).getLastCloudBh(mStrErr) + 2) {
                        tv_cloud_num.setText("NO." + mCloudService.bh);
                    } else {
                        tv_cloud_type.setVisibility(View.GONE);
                        tv_cloud_num.setText(mCloudService.bh);
                    }
                }
            } else if (mCloudMod == CloudMod.Wy) {
                tv_cloud_num.setVisibility(View.GONE);
                tv_cloud_type.setText("编号：" + mCloudService.bh);
            } else if (mCloudMod == CloudMod.Gallery) {
                tv_cloud_type.setVisibility(View.GONE);
                tv_cloud_num.setVisibility(View.VISIBLE);
                if (TextUtils.isEmpty(mCloudService.bh)) {
                    tv_cloud_num.setText(StringUtil.getString(mGalleryName, ""));
                } else {
                    tv_cloud_num.setText(mCloudService.bh);
                }
            }
            showOverlay();
        }

        //初始化云查询分析type分类
        professionAnalyzeEntityList.clear();
        multiTemporalAnalyzeEntityList.clear();
        aggregateAnalyzeEntityList.clear();
        if (mCloudService != null) {
            // Entries are read only when the nation tag for this query has items. Each entry must
            // resolve to a query item of the tag, and here mode 2 entries are taken in any state.
            CloudTag nationCloudTag = CloudUtil.getNationCloudTagFromNodes(mCloudService.tag, mApp.getCloudNodeList());
            if (nationCloudTag != null && CollectionUtil.isNotEmpty(nationCloudTag.getItems())) {
                if (!CloudDbManager.getInstance(mContext).getCloudAnalyzeStateFromDb(mCloudService.id, mCloudService.state, mCloudService.analyzeType_choose
                        , mCloudService.analyseEntityList, mCloudService.tag, mApp.getCloudNodeList(), mStrErr)) {
                    LogHelper.error("haha", "setData: " + mStrErr);
                } else if (CollectionUtil.isNotEmpty(mCloudService.analyseEntityList)) {
                    for (CloudAnalyseEntity analyseEntity : mCloudService.analyseEntityList) {
                        if (CloudUtil.getCloudQueryItemFromAnalyzeType(analyseEntity.analyseName, mCloudService.tag, mApp.getCloudNodeList()) == null) {
                            continue;
                        }
                        if (analyseEntity.mode == 2) {
                            if (analyseEntity.showAnalyseName.equals("最新影像")) {
                                continue;
                            }
                            professionAnalyzeEntityList.add(analyseEntity);
                        } else if (analyseEntity.mode == 3) {
                            //多年、多期影像、多年现状
                            if (analyseEntity.state == 1 || analyseEntity.state == 2) {
                                CloudAnalyseEntity tmp = null;
                                for (CloudAnalyseEntity cloudAnalyseEntity1 : multiTemporalAnalyzeEntityList) {
                                    if (cloudAnalyseEntity1.analyseName != null && analyseEntity.analyseName != null && cloudAnalyseEntity1.analyseName.equals(analyseEntity.analyseName)) {
                                        tmp = cloudAnalyseEntity1;
                                    }
                                }
                                if (tmp != null) {
                                    multiTemporalAnalyzeEntityList.remove(tmp);
                                }
                                multiTemporalAnalyzeEntityList.add(analyseEntity);
                            }
                        } else if (analyseEntity.mode == 4) {
                            if (analyseEntity.state == 1 || analyseEntity.state == 2) {
                                //避免违法用地分析显示
                                if(!analyseEntity.analyseName.contains("违法用地分析") && mNeedAdvJbntbh){
                                    aggregateAnalyzeEntityList.add(analyseEntity);
                                }
                            }
                        }
                    }
                    //多期数据过滤state==3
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

        multiTemporalRemoteAnalyseList.clear();
        multiTemporalLandAnalyseList.clear();
        multiTemporalFarmAnalyseList.clear();
        multiTemporalPlanAnalyseList.clear();

        for (CloudAnalyseEntity cloudAnalyseEntity : multiTemporalAnalyzeEntityList) {
            if (cloudAnalyseEntity.showAnalyseName.equals("多年影像") || cloudAnalyseEntity.showAnalyseName.equals("时序影像")) {
                multiTemporalRemoteAnalyseList.add(cloudAnalyseEntity);
            } else if (cloudAnalyseEntity.showAnalyseName.equals("多年现状") || cloudAnalyseEntity.showAnalyseName.equals("历年现状")) {
                multiTemporalLandAnalyseList.add(cloudAnalyseEntity);
            }else if (cloudAnalyseEntity.showAnalyseName.equals("多年基本农田")) {
                multiTemporalFarmAnalyseList.add(cloudAnalyseEntity);
            }else if (cloudAnalyseEntity.showAnalyseName.equals("多年土地规划")) {
                multiTemporalPlanAnalyseList.add(cloudAnalyseEntity);
            }
        }
        analyzeList.clear();
        if(multiTemporalRemoteAnalyseList!=null && multiTemporalRemoteAnalyseList.size()>0){
            analyzeList.add(multiTemporalRemoteAnalyseList.get(0));
        }
        if(multiTemporalLandAnalyseList!=null && multiTemporalLandAnalyseList.size()>0){
            analyzeList.add(multiTemporalLandAnalyseList.get(0));
        }
        if(multiTemporalFarmAnalyseList!=null && multiTemporalFarmAnalyseList.size()>0){
            analyzeList.add(multiTemporalFarmAnalyseList.get(0));
        }
        if(multiTemporalPlanAnalyseList!=null && multiTemporalPlanAnalyseList.size()>0){
            analyzeList.add(multiTemporalPlanAnalyseList.get(0));
        }
        analyzeList.addAll(professionAnalyzeEntityList);
        analyzeList.addAll(aggregateAnalyzeEntityList);

        //按配置顺序排序，无配置项的排在后面
        Collections.sort(analyzeList, new Comparator<CloudAnalyseEntity>() {
            @Override
            public int compare(CloudAnalyseEntity o1, CloudAnalyseEntity o2) {
                // Sorts by configured order, counting an entry without a query item as 99.
                // Collections.sort is stable, so equal orders keep the group order: orders 3, 1
                // and none become 1, 3, 99.
                int order1 = o1.cloudQueryItem != null ? o1.cloudQueryItem.getOrder() : 99;
                int order2 = o2.cloudQueryItem != null ? o2.cloudQueryItem.getOrder() : 99;
                return order1 - order2;
            }
        });
        for (CloudAnalyseEntity cloudAnalyseEntity : analyzeList) {
            LogHelper.info("shunxu", "setData: " + cloudAnalyseEntity.cloudQueryItem.getOrder() + ",    " + cloudAnalyseEntity.cloudQueryItem.getExchangeText());
        }

        selAnalyzeTypeIndex = 0;
        for (int i = 0; i < analyzeList.size(); i++) {
            if (i == selAnalyzeTypeIndex) {
                analyzeList.get(i).isSel = true;
            } else {
                analyzeList.get(i).isSel = false;
            }
        }

        // secondAnalyzeView is hidden in both content branches.
        if (analyzeList.size() > 0) {
            refreshDetail(selAnalyzeTypeIndex);
            secondAnalyzeView.setVisibility(View.GONE);
        } else if (mCloudService != null && "历史照片".equals(mCloudService.tag)) {
            secondAnalyzeView.setVisibility(View.GONE);
            if (mProgressDialog == null) {
                mProgressDialog = new ProgressDialog(mContext);
                Common.SetProgressDialog(mProgressDialog, 0);
            }
            mProgressDialog.setTitle("请稍后...");
            // If the activity is finishing, the method returns before the dialog is shown and
            // before the query starts.
            if (ActivityUtil.isActivityFinishing(mContext)) {
                return;
            }
            mProgressDialog.show();
            ThreadUtil.runOnSubThreadS(new Runnable() {
                @Override
                public void run() {
                    String wkt = GeometryUtil.getWktFromWkb(mCloudService.shape);
                    if (TextUtils.isEmpty(wkt) && !TextUtils.isEmpty(img_Location_xc)) {
                        wkt = getWktFromXcImgLoc(img_Location_xc);
                    }
                    final List<HistoryImageEntity> resultList = new ArrayList<>();
                    List<HistoryImageEntity> allList = new ArrayList<>();
                    ArrayList<HistoryImageEntity> queryList = new ArrayList<>();
                    // A failed query leaves allList empty, which ends in the empty tip.
                    if (mApp.getSurveyLogic().queryAllSpatialMedias(wkt, queryList, mStrErr)) {
                        allList.addAll(queryList);
                    }
                    //同一天或同一地址的照片只保留一张
                    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                    // Walks the photos in query order and keeps the first one for each yyyy-MM-dd
                    // day and each URL without its query string. Of two photos taken on the same
                    // day, only the one listed first is kept, and a photo on a new day is still
                    // dropped if its URL repeats. The date and URL of a dropped photo are not
                    // recorded.
                    List<String> dates = new ArrayList<>();
                    List<String> urls = new ArrayList<>();
                    for (HistoryImageEntity historyImageEntity : allList) {
                        String date = TimeUtil.stampToDate(historyImageEntity.time, format);
                        if (dates.contains(date)) {
                            continue;
                        }
                        String url = getPureUrl(historyImageEntity.imgPath);
                        if (urls.contains(url)) {
                            continue;
                        }
                        resultList.add(historyImageEntity);
                        dates.add(date);
                        urls.add(url);
                    }
                    // Back on the UI thread, the dialog is dismissed before the list is drawn.
                    ThreadUtil.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mProgressDialog.dismiss();
                            refreshMultiTemporalPhotoWithoutHlv(resultList);
                        }
                    });
                }
            });
            Log.d("lszp", "setData: ");
        } else {
            ToastUtil.showMsg(mContext, "无内容");
            backBtnClick();
        }

        // A pending share replaces the share icon with the accept or cancel button. Otherwise the
        // share icon is shown only when the page was opened with neither a share id nor a chat
        // message id.
        if (mCanCancel || mCanAccept) {
            shareView.setVisibility(View.INVISIBLE);
            btn_share_oper.setVisibility(View.VISIBLE);
            if(mCanAccept){
                btn_share_oper.setText(mContext.getResources().getText(R.string.share_cloud_accept_oper));
            }else{
                btn_share_oper.setText(mContext.getResources().getText(R.string.share_cloud_cancel_oper));
            }
        } else{
            if(TextUtils.isEmpty(mShareId) && TextUtils.isEmpty(mChatMsgId)){
                shareView.setVisibility(View.VISIBLE);
            }else{
                shareView.setVisibility(View.INVISIBLE);
            }
            btn_share_oper.setVisibility(View.GONE);
        }

    }

    /**
     * Builds a long screenshot and saves it as a time-stamped PNG under SurveyApp.SCREENSHOT_PATH.
     * The title and tab row are captured and merged on the click thread. What follows depends on
     * the view: the image-list ScrollView, the map rendering in online-map mode, or the picture
     * area. View captures happen on the click or UI thread, only merging and saving run on a
     * worker, and each path ends by posting SAVE_BITMAP_FINISH.
     */
    private void screenShotLong() {
        if(mProgressDialog == null){
            // 创建ProgressDialog对象
            mProgressDialog = new ProgressDialog(mContext);
            Common.SetProgressDialog(mProgressDialog, 0);
        }
        mProgressDialog.setTitle("截图中...");
        // A finishing activity gets no dialog and no capture.
        if (ActivityUtil.isActivityFinishing(mContext)) {
            return;
        }
        // 立即显示
        mProgressDialog.show();

        // If the directory cannot be created, the save check below still reports failure, because
        // it also tests that the file exists.
        final File dir = new File(SurveyApp.SCREENSHOT_PATH);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        final String path = SurveyApp.SCREENSHOT_PATH + File.separator + System.currentTimeMillis() + ".png";

        resultBitmap = ScreenShotUtil.getViewBitmap(titleView);
        secondAnalyzeView.invalidate();
        Bitmap bitmap_two = ScreenShotUtil.getViewBitmap(secondAnalyzeView);
        resultBitmap = BitmapUtils.mergeBitmap_TB(resultBitmap, bitmap_two, true);
        if (imagesLayout.getVisibility() == View.VISIBLE) {
            imagesLayout.invalidate();
            int payloadColor = mContext.getResources().getColor(R.color.system_bg);
            // Captures the ScrollView's full content, passing in resultBitmap and a background
            // fill colour. Only the bitmap this call returns is saved.
            final Bitmap bitmap_three = ScreenShotUtil.getScrollViewBitmapWithMarge(resultBitmap, imagesLayout, payloadColor);
            Runnable runnable_imagesLayout = new Runnable() {
                @Override
                public void run() {
                    resultBitmap = bitmap_three;
                    boolean isSuccess = resultBitmap != null && ScreenShotUtil.saveBitmap(resultBitmap, path)
                                    && (new File(path)).exists();
                    Message msg = new Message();
                    msg.what = SAVE_BITMAP_FINISH;
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("isSuccess", isSuccess);
                    bundle.putString("path", path);
                    msg.setData(bundle);
                    mHandler.sendMessage(msg);
                }
            };
            ThreadUtil.runOnSubThreadC(runnable_imagesLayout);
        } else {
            // Online-map mode is active when either segment control is visible and set to index 2.
            if ((map_cloud_detail_aggr_segcontrol.getVisibility() == View.VISIBLE && selAggrAnalyzeModelIndex == AGGR_ANALYZE_MODEL_ONLINE_MAP_INDEX) || (map_cloud_detail_prof_segcontrol.getVisibility() == View.VISIBLE && selAnalyzeModelIndex == AGGR_ANALYZE_MODEL_ONLINE_MAP_INDEX)) {
                //在线地图模式：截取地图渲染结果中间部分
                ((MainActivity) mContext).getMapView().getMapRenderer().captureRendering(new RendererCaptureListener() {
                    @Override
                    public void onMapRendered(final com.garralin.mobile.graphics.Bitmap bitmap) {
                        super.onMapRendered(bitmap);
                        ThreadUtil.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Crops the rendered map to the band between the header rows and
                                // the bottom table and button, using layout-param heights, which
                                // must be fixed pixel sizes. With a screen height of 2000, status
                                // bar 60, table 700 and button 120, the band ends at 1120. Header
                                // rows of 150 and 120 start it at 270, giving a height of 850.
                                int topRemoveHeight = titleView.getLayoutParams().height + secondAnalyzeView.getLayoutParams().height;
                                int bottomToMap = DensityUtil.getScreenHeight(mContext) - DensityUtil.getStatusBarHeight(mContext) - tableView.getLayoutParams().height - btn_query.getLayoutParams().height;
                                int mapWidth = DensityUtil.getScreenWidth(mContext);
                                final Bitmap bitmap_map = Bitmap.createBitmap(
                                        com.garralin.mobile.utils.BitmapUtils.createAndroidBitmapFromBitmap(bitmap), 0, topRemoveHeight, mapWidth, bottomToMap - topRemoveHeight);
                                tableView.invalidate();
                                final Bitmap bitmap_table = ScreenShotUtil.getViewBitmap(tableView);
                                ThreadUtil.runOnSubThreadC(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Merging runs on a worker; resultBitmap still holds the
                                        // header captured before the render request.
                                        resultBitmap = BitmapUtils.mergeBitmap_TB(resultBitmap, bitmap_map, true);
                                        resultBitmap = BitmapUtils.mergeBitmap_TB(resultBitmap, bitmap_table, true);
                                        boolean isSuccess = resultBitmap != null && ScreenShotUtil.saveBitmap(resultBitmap, path)
                                                        && (new File(path)).exists();
                                        Message msg = new Message();
                                        msg.what = SAVE_BITMAP_FINISH;
                                        Bundle bundle = new Bundle();
                                        bundle.putBoolean("isSuccess", isSuccess);
                                        bundle.putString("path", path);
                                        msg.setData(bundle);
                                        mHandler.sendMessage(msg);
                                    }
                                });
                            }
                        });
                    }
                }, false);
            } else {
                // Overlay-picture mode: the picture and the table are each captured here before
                // being merged on one worker thread.
                map_cloud_detail_pic_content.invalidate();
                final Bitmap bitmap_photo = ScreenShotUtil.getViewBitmap(map_cloud_detail_pic_content);
                tableView.invalidate();
                final Bitmap bitmap_table = ScreenShotUtil.getViewBitmap(tableView);
                Runnable runnable_no_imagesLayout = new Runnable() {
                    @Override
                    public void run() {
                        resultBitmap = BitmapUtils.mergeBitmap_TB(resultBitmap, bitmap_photo, true);
                        resultBitmap = BitmapUtils.mergeBitmap_TB(resultBitmap, bitmap_table, true);
                        boolean isSuccess = resultBitmap != null && ScreenShotUtil.saveBitmap(resultBitmap, path)
                                        && (new File(path)).exists();
                        Message msg = new Message();
                        msg.what = SAVE_BITMAP_FINISH;
                        Bundle bundle = new Bundle();
                        bundle.putBoolean("isSuccess", isSuccess);
                        bundle.putString("path", path);
                        msg.setData(bundle);
                        mHandler.sendMessage(msg);
                    }
                };
                ThreadUtil.runOnSubThreadC(runnable_no_imagesLayout);
            }
        }
    }

    /**
     * Runs the base show first, then attaches the root or makes it visible.
     */
    @Override
    public void showLayout() {
        super.showLayout();
        addLayout();
    }

    /**
     * On return from the stack, re-attaches the root, re-adds the point and polygon layers that
     * hiddenLayout removed, and restores the saved focus and zoom with a duration of 0.
     */
    @Override
    public void showLayoutFromStack() {
        addLayout();
        if (m_layerPoint != null) {
            ((MainActivity) mContext).getMapView().getLayers().add(m_layerPoint);
        }
        if (m_layerPolygon != null) {
            ((MainActivity) mContext).getMapView().getLayers().add(m_layerPolygon);
        }
        if (mCenterPos != null) {
            ((MainActivity) mContext).getMapView().setFocusPos(mCenterPos, 0);
            ((MainActivity) mContext).getMapView().setZoom(mZoomLevel, 0);
        }
    }

    /**
     * File name for a shared PDF. A query number below the last stored number plus 2 gives a fixed
     * prefix plus the template id; anything else gives number_id.pdf, so 'ABC' with id 7 gives
     * 'ABC_7.pdf'.
     */
    @Override
    protected String getSharePdfFileName(ArchiveTemplateBean archiveTemplateBean) {
        String fileName = "";
        if (StringUtil.isNumeric(mCloudService.bh) && Integer.parseInt(mCloudService.bh) < CloudDbManager.getInstance(mContext.getApplicationContext()).getLastCloudBh(mStrErr) + 2) {
            fileName = "国土调查云云查询结果" + "_" + archiveTemplateBean.getId() + ".pdf";
        } else {
            fileName = mCloudService.bh + "_" + archiveTemplateBean.getId() + ".pdf";
        }
        return fileName;
    }

    /**
     * Lower-right corner of the free map area: the full screen width, and a height that stops
     * above the table and the button, with the status bar taken off.
     */
    @Override
    protected ScreenPos getMaxScreenPos_Bound() {
        return new ScreenPos(DensityUtil.getScreenWidth(mContext), DensityUtil.getScreenHeight(mContext) - DensityUtil.getStatusBarHeight(mContext)
                - tableView.getLayoutParams().height - btn_query.getLayoutParams().height);
    }

    /**
     * Same bound as getMaxScreenPos_Bound.
     */
    @Override
    protected ScreenPos getMaxScreenPos_Center() {
        return new ScreenPos(DensityUtil.getScreenWidth(mContext), DensityUtil.getScreenHeight(mContext) - DensityUtil.getStatusBarHeight(mContext)
                - tableView.getLayoutParams().height - btn_query.getLayoutParams().height);
    }

    /**
     * Top of the free map area, just below the title and tab rows, measured by their layout-param
     * heights.
     */
    @Override
    protected ScreenPos getMinScreenPos_Bound() {
        return new ScreenPos(0, titleView.getLayoutParams().height + secondAnalyzeView.getLayoutParams().height);
    }

    @Override
    protected ScreenPos getMinScreenPos_Center() {
        return new ScreenPos(0, titleView.getLayoutParams().height + secondAnalyzeView.getLayoutParams().height);
    }

    /**
     * Builds a frame bitmap sized to the screen width and the last recorded photo_frame height and
     * sets it as the frame's background. The height is 0 until the layout listener has seen a
     * change.
     */
    private void setPhotoFrame() {
        // 相框
        int frameHeight = mPrePhotoFrameHeight;
        int frameWidth = DensityUtil.getScreenWidth(mContext);
        Bitmap frameBitmap = BitmapUtils.combinateFrame(mContext, frameWidth, frameHeight,
                R.drawable.bg_album_left_top, R.drawable.bg_album_left);
        photo_frame.setBackground(new BitmapDrawable(frameBitmap));
    }

    /**
     * Opens a full-screen popup over parent with three parts: a transparent strip as tall as the
     * title and arrow button, a three-column grid of analyzeList, and a dimmed area below. Tapping
     * either empty area dismisses it. Picking a different entry moves isSel and the index as a tab
     * click does, and any pick scrolls the strip and dismisses. Dismissing always clears mIsOpen
     * and redraws the arrow.
     */
    private void showPopupWindow(View parent) {
        GridView gridView = new GridView(mContext);
        gridView.setNumColumns(3);
        gridView.setBackgroundColor(Color.parseColor("#ffffff"));
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (position != selAnalyzeTypeIndex) {
                    analyzeList.get(selAnalyzeTypeIndex).isSel = false;
                    analyzeList.get(position).isSel = true;
                    selAnalyzeTypeIndex = position;

                    selAnalyzeModelIndex = initAnalyzeModelIndex;
                    analyzeRecyclerAdapter.notifyDataSetChanged();
                    refreshDetail(selAnalyzeTypeIndex);
                }
                analyzeTypeRecyclerView.scrollToPosition(position);
                popupWindow.dismiss();
            }
        });

        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        LinearLayout linearLayout = new LinearLayout(mContext);
        linearLayout.setLayoutParams(params);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        View topView = new View(mContext);
        // Uses measured heights, so the popup must open after the title and arrow button have been
        // laid out.
        ViewGroup.LayoutParams topParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, titleView.getHeight() + openView.getHeight());
        topView.setBackgroundColor(ContextCompat.getColor(mContext, R.color.transparent));
        topView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindow.dismiss();
            }
        });
        linearLayout.addView(topView, topParams);
        linearLayout.addView(gridView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        View bottomView = new View(mContext);
        bottomView.setBackgroundColor(Color.parseColor("#88000000"));
        bottomView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindow.dismiss();
            }
        });
        linearLayout.addView(bottomView, layoutParams);
        popupWindow = new PopupWindow(linearLayout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#00ffffff")));
        popupWindow.setFocusable(true);
        cloudTypeOpenAdapter = new CloudTypeOpenAdapter(analyzeList);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                mIsOpen = false;
                refreshOpenView();
            }
        });
        gridView.setAdapter(cloudTypeOpenAdapter);
        popupWindow.showAtLocation(parent, Gravity.TOP | Gravity.START, 0, 0);
    }

    @Override
    protected boolean needDestroyToOthers() {
        return true;
    }

    /**
     * Hides the root, removes the result layers from the map, and saves the focus and zoom so that
     * showLayoutFromStack can restore them.
     */
    @Override
    public void hiddenLayout() {
        if (rootLayout != null) {
            rootLayout.setVisibility(View.GONE);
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

}
