package com.garralin.cloudquery_leader.cloud;

import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import app.location2.LocationOverlay;
import app.location2.LocationStateUpdater;
import com.garralin.cloudquery_gansu.R;
import com.garralin.cloudquery_leader.BaseLayout;
import com.garralin.cloudquery_leader.MainActivity;
import com.garralin.cloudquery_leader.app.Common;
import com.garralin.cloudquery_leader.cloud.adapter.CloudVipDetailAnalyseRecyclerAdapter;
import com.garralin.cloudquery_leader.cloud.adapter.CloudVipImageAdapter;
import com.garralin.cloudquery_leader.cloud.bean.AnalyzeTypeTemporal;
import com.garralin.cloudquery_leader.cloud.bean.CloudAnalyseEntity;
import com.garralin.cloudquery_leader.cloud.bean.ImageEntity;
import com.garralin.cloudquery_leader.cloud.view.SwitchPagerRelativeLayout;
import com.garralin.cloudquery_leader.util.ConnectUtil;
import com.garralin.cloudquery_leader.util.ThreadUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.cloudquery_leader.view.SegmentControl;
import com.garralin.mobile.datasources.LocalSpatialIndexType;
import com.garralin.mobile.datasources.LocalVectorDataSource;
import com.garralin.mobile.layers.VectorLayer;
import com.garralin.mobile.projections.Projection;
import com.github.chrisbanes.photoview.PhotoView;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class CloudVipDetailNewMgr extends BaseLayout {

    public VectorLayer m_layerPolygon;
    public VectorLayer m_layerPoint;

    private View backView;
    private TextView tv_cloud_type;
    private TextView tv_cloud_num;
    private View chooseView;
    private View shareView;
    private ViewGroup cloudVipDetailLayout;
    private ViewGroup titleView;

    private View table_top_divider_first;
    private View table_top_divider_second;
    private TextView tv_table_result;
    private ImageView iv_table_top_right;
    private ListView lv_table_detail;
    private View view_table_total;

    private Projection mProj;

    private View table_top_right;
    private PhotoView photoview_layer;
    private View line_table_total;
    private RecyclerView hrv;
    private SwitchPagerRelativeLayout rl_swith_pager;
    private List<CloudAnalyseEntity> analyzeList;
    private CloudVipDetailAnalyseRecyclerAdapter analyzeRecyclerAdapter;
    private int selAnalyzeTypeIndex;//分析列表选中项
    private ImageView openView;
    private int selAnalyzeModelIndex;//分析结果下拉选中项
    private int initAnalyzeModelIndex;//分析结果下拉初始项
    private View secondAnalyzeView;
    private ViewGroup tableView;
    private TextView tv_table_mj_draw;
    private TextView tv_table_mj_cal;
    private TextView tv_table_top_left;
    private TextView tv_table_top_mid;
    private TextView tv_table_mj_name;
    private TextView tv_table_mj;
    private TextView tv_gddb_label_source;
    private View tips_cloud_vip_image_none;
    private View tips_cloud_vip_image_long;

    private ListView lv_gddb_label;
    private TextView tv_table_top_right;
    private View queryView;
    private View screenshotView;
    private LocationOverlay myLocationOverlay;
    ProgressDialog mProgressDialog;
    private Button btn_query;
    private Button btn_share_oper;
    private ImageView iv_focus;
    private ImageView iv_locate;

    private LocalVectorDataSource m_vdsPolygon;
    private LocalVectorDataSource m_vdsPoint;

    private SegmentControl map_cloud_detail_prof_segcontrol;
    private SegmentControl map_cloud_detail_aggr_segcontrol;
    private View map_cloud_detail_pic_content;
    private LinearLayout view_yellow_icon;
    private TextView cloud_detail_empty_text;
    private View photo_frame;
    private int mPrePhotoFrameHeight;
    private ScrollView imagesLayout;
    private RecyclerView recyclerView_images;
    private CloudVipImageAdapter imageAdapter;
    private List<ImageEntity> imageList;

    private List<AnalyzeTypeTemporal> remoteTemporals;
    private List<AnalyzeTypeTemporal> landTemporals;
    private boolean m_bResult;
    StringBuffer mStrErr;
    private Handler mHandler;


    private void initLayer(){

        mProj = ((MainActivity) mContext).getBaseProjection2();
        // Both sources use the same base projection from the activity, so polygon and point
        // geometry must be given in that projection.
        m_vdsPolygon = new LocalVectorDataSource(mProj, LocalSpatialIndexType.LOCAL_SPATIAL_INDEX_TYPE_KDTREE);
        m_vdsPoint = new LocalVectorDataSource(mProj, LocalSpatialIndexType.LOCAL_SPATIAL_INDEX_TYPE_KDTREE);

        m_layerPolygon = new VectorLayer(m_vdsPolygon);
        m_layerPoint = new VectorLayer(m_vdsPoint);

        ((MainActivity) mContext).getMapView().getLayers().add(m_layerPolygon);
        ((MainActivity) mContext).getMapView().getLayers().add(m_layerPoint);
    }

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

        // Flinging moves the analysis selection one step and stops at either end; it never wraps.
        // Each move keeps one rule: only the item at selAnalyzeTypeIndex has isSel set.
        rl_swith_pager.setOnFlingListener(new SwitchPagerRelativeLayout.OnFlingListener() {
            @Override
            public void toLeft() {
                // An empty list has no selected item, so any fling is ignored before the list is
                // indexed.
                if (analyzeList.size() <= 0) {
                    return;
                }

                // At index 0 a left fling does nothing, which keeps the index from going negative.
                if (selAnalyzeTypeIndex > 0) {
                    analyzeList.get(selAnalyzeTypeIndex).isSel = false;
                    selAnalyzeTypeIndex--;
                    analyzeList.get(selAnalyzeTypeIndex).isSel = true;
                    // A new analysis type starts from the initial result option instead of
                    // carrying over the last one picked. Example: with three types and index 2
                    // selected, a left fling clears item 2, sets item 1 and resets the option.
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

                // The last index is size - 1, so a right fling on the last item changes nothing.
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

        // The list is cleared in place rather than replaced, because the adapter below is built on
        // this same list object.
        analyzeList.clear();

        analyzeRecyclerAdapter = new CloudVipDetailAnalyseRecyclerAdapter(analyzeList, mContext);
        hrv.setAdapter(analyzeRecyclerAdapter);

        imageList.clear();
        imageAdapter = new CloudVipImageAdapter(mApp, "", imageList, "");
        recyclerView_images.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false) {
            @Override
            public boolean m() {
                return false;// 如果你的recycleView在父布局ScrollView里，设置其不可滚动
            }
        });
        recyclerView_images.setNestedScrollingEnabled(false);
        recyclerView_images.setHasFixedSize(true);
        recyclerView_images.setAdapter(imageAdapter);

        photo_frame.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // 照片框高度变化时重新调整
                int height = photo_frame.getHeight();
                // While hidden, the stored height is not updated, so a size change made while
                // hidden is still applied on the first layout after the view shows again.
                if (!isVisible()) {
                    return;
                }
                // Global layout fires on every layout pass, so the frame is resized only when its
                // height has really changed.
                if (height != mPrePhotoFrameHeight) {
                    mPrePhotoFrameHeight = height;
                    setPhotoFrame();
                }
            }
        });

        // initLayer casts mContext to MainActivity, so this view works only when it is created
        // from that activity.
        initClick();
        initLayer();
    }

    private boolean locate(boolean showHint) {
        // The overlay is fetched from the application once and then reused for later calls.
        if (myLocationOverlay == null) {
            myLocationOverlay = mApp.getMyLocationOverlay();
        }

        // The updater reports its result through this holder, and the value is read after the call
        // returns.
        AtomicInteger locWarnType = new AtomicInteger();
        LocationStateUpdater.updateLocationState(myLocationOverlay,
                Common.IS_LOCATE_BY_CELL, mApp.getGaodeLocation(), 60000L, mApp.getGaodedLocationTime(), 200, locWarnType);
        Log.i("setLocate", "locWarnType:" + locWarnType);
        // Type 3 is the only case that returns false and skips the zoom.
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
        // showHint only controls the toasts. Zooming happens whenever the method returns true.
        zoomToCenter(myLocationOverlay.getCurrentPoint(), 16.0F);
        return true;
    }

    private void queryMore() {
        // The checks run in order: online login first, then network, and nothing is started if
        // either fails.
        if (!mApp.isOnlineLogin()) {
            ToastUtil.showMsg(mContext, "离线登录状态，不支持使用该功能!");
            return;
        }
        if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
            return;
        }
        // The dialog is created and set up only once, then reused by later queries.
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(mContext);
            Common.SetProgressDialog(mProgressDialog, 0);
        }
        mProgressDialog.setTitle("请稍后...");
        mProgressDialog.show();
        ThreadUtil.runOnSubThreadS(new Runnable() {
            @Override
            public void run() {
                // The land query runs only if the remote-sensing query succeeded. Both write into
                // the same mStrErr, so the error text comes from whichever call failed.
                m_bResult = mApp.getSurveyLogic().getCloudAnalyzeTemporal("遥感影像分析", remoteTemporals, mStrErr);
                if (m_bResult) {
                    m_bResult = mApp.getSurveyLogic().getCloudAnalyzeTemporal("地类分析", landTemporals, mStrErr);
                }
                // The message is sent whether or not the queries succeeded, so the handler for
                // what == 1 must read m_bResult and also close the progress dialog in both cases.
                Message msg = new Message();
                msg.what = 1;
                mHandler.sendMessage(msg);
            }
        });

    }

}
