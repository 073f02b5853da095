package com.garralin.cloudquery_gansu.cloud;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.garralin.cloudquery_gansu.BaseLayoutMgr;
import com.garralin.cloudquery_gansu.MainActivity;
import com.garralin.cloudquery_gansu.R;
import com.garralin.cloudquery_gansu.app.PubDef;
import com.garralin.cloudquery_gansu.app.SortType;
import com.garralin.cloudquery_gansu.cloud.adapter.CloudServiceDetailAnalyseAdapter;
import com.garralin.cloudquery_gansu.cloud.adapter.ComonCloudDetailTableAdapter;
import com.garralin.cloudquery_gansu.cloud.bean.CloudAnalyseEntity;
import com.garralin.cloudquery_gansu.cloud.bean.CloudService;
import com.garralin.cloudquery_gansu.log.ErrorLogger;
import com.garralin.cloudquery_gansu.util.MapUtil;
import com.garralin.cloudquery_gansu.util.ToastUtil;
import com.garralin.cloudquery_gansu.view.HorizontalListView;
import com.garralin.cloudquery_gansu.view.SegmentControl;
import com.garralin.mobile.datasources.LocalSpatialIndexType;
import com.garralin.mobile.datasources.LocalVectorDataSource;
import com.garralin.mobile.layers.VectorLayer;
import com.garralin.mobile.projections.Projection;
import com.github.chrisbanes.photoview.PhotoView;

import garralin.tdtlibrary.util.GeoPoint;

import java.util.ArrayList;
import java.util.List;

/**
 * Detail screen for one cloud query result. It keeps a horizontal list of analysis types and a
 * ViewPager of result tables in step, shows a picture area, owns two map layers, and starts
 * external navigation.
 */
public class CloudServiceDetailMgr extends BaseLayoutMgr {
    /**
     * Both layers are created in initLayer and added to the MainActivity map view. They stay on
     * the map until something removes them.
     */
    public VectorLayer m_layerPolygon, m_layerPoint;
    private Projection mProj;

    private com.garralin.mobile.datasources.LocalVectorDataSource m_vdsPolygon, m_vdsPoint;
    private boolean mIsNeedVipQuery;

    // ui
    private ViewGroup cloudServiceDetailLayout;
    private RelativeLayout captureView;
    private ViewGroup titleView;
    private View backView;
    private View shareView;
    private TextView tv_cloud_num, tv_cloud_type;
    private ImageView iv_edit;
    private View title_cloud_detail_switch;
    private TextView title_cloud_detail_switch_tv;
    private ImageView iv_sobot;
    private SegmentControl map_cloud_detail_segcontrol;
    private View map_cloud_detail_pic_content;
    private View photo_frame;
    private PhotoView photoview_layer;
    private PhotoView photoview_image;
    private LinearLayout view_empty;
    private LinearLayout view_long;
    private ImageView cloud_detail_empty_iv;
    private TextView cloud_detail_empty_text, cloud_detail_long_text;

    private View view_analyze_type;
    private HorizontalListView hlv_analyze_type;
    private ImageView iv_cloud_type_open;
    private TextView tv_cloud_type_choose;

    private ViewGroup tableView;
    private TextView tv_table_result;
    private TextView tv_table_mj_draw;
    private TextView tv_table_mj_cal;
    private TextView tv_table_top_left, tv_table_top_mid;
    private View table_top_right;
    private TextView tv_table_top_right;
    private ImageView iv_table_top_right;
    private View table_top_divider_first;
    private View table_top_divider_second;
    private LinearLayout ll_cloud_detail_table_total;
    private View cloud_detail_total_below_line;
    private TextView tvTotalAreas;
    private ListView lv_table_detail;

    private ViewPager detailViewPager;

    // 底部按钮
    private View bottom_oper_view;
    private TextView tv_source;
    private ImageView btn_tochart;
    private LinearLayout ll_base_query_btn;
    private LinearLayout ll_special_query_btn;
    private LinearLayout ll_temporal_query_btn;
    private LinearLayout ll_adv_query_btn;
    private ImageView iv_high_query;
    private TextView tv_high_query_two;
    private LinearLayout ll_vip_twobtn; // 两个按钮状态
    private LinearLayout ll_vip_querystate; // 查询状态
    private LinearLayout ll_vip_queryother; // 查询其他
    private Button btn_share_oper;
    // 底部dialog 的控件
    private View ll_base_querystate;
    private View ll_special_querystate;
    private View ll_temporal_querystate;
    private ImageView iv_base_query;
    private ImageView iv_special_query;
    private ImageView iv_temporal_query;
    private TextView tv_base_query_two;
    private TextView tv_special_query_two;
    private TextView tv_temporal_query_two;
    private ImageView iv_focus;
    private ImageView iv_locate;
    private ImageView iv_nav;
    private ImageView iv_gallery;
    private ImageView iv_cloud_analyse;
    private ImageView task_2_task;

    private CloudService mBasicCloudService;

    /**
     * Index into analyzeTypeList of the selected analysis type. The page listener keeps exactly
     * one entry with isSel set, and it is the one at this index.
     */
    private int selAnalyzeTypeIndex;
    private int initAnalyzeModelIndex;
    private List<CloudAnalyseEntity> analyzeTypeList;
    private CloudServiceDetailAnalyseAdapter analyseAdapter;
    private ComonCloudDetailTableAdapter tableAdapter;

    private static final SortType DEFAULT_SORT_TYPE;
    /**
     * Set to -1 whenever the pager settles on a new page, while selAnalyzeModelIndex goes back to
     * initAnalyzeModelIndex.
     */
    private int preAnalyzeModelIndex;
    private int selAnalyzeModelIndex;

    private ViewTreeObserver.OnGlobalLayoutListener mOnGlobalLayoutListener;

    /**
     * 初始化图层
     */
    private void initLayer() {
        // mContext must be a MainActivity here; any other context fails the cast with
        // ClassCastException.
        mProj = ((MainActivity) mContext).getBaseProjection2();
        // Polygons and points get separate KD-tree indexed sources in the same base projection, so
        // each layer can be filled or cleared alone.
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

        // initAnalyzeModelIndex must already be set before initUI runs, because the segment
        // control, and every later page change, starts from it.
        map_cloud_detail_segcontrol.setSelectedIndex(initAnalyzeModelIndex);
        // The same list is handed to both the analysis type adapter and the table adapter. Any
        // later change to it has to be followed by a refresh of both.
        analyzeTypeList.clear();
        analyseAdapter = new CloudServiceDetailAnalyseAdapter((analyzeTypeList));
        hlv_analyze_type.setAdapter(analyseAdapter);
        detailViewPager.setOffscreenPageLimit(-1);
        tableAdapter = new ComonCloudDetailTableAdapter(analyzeTypeList, "", 0, mApp.getCloudNodeList());
        detailViewPager.setAdapter(tableAdapter);

        mIsNeedVipQuery = true;
        if (mIsNeedVipQuery) {
            ll_adv_query_btn.setVisibility(View.VISIBLE);
        } else {
            ll_adv_query_btn.setVisibility(View.GONE);
        }


        // The listener runs on every layout pass of the photo frame, not only the first, until it
        // is removed.
        photo_frame.getViewTreeObserver().addOnGlobalLayoutListener(mOnGlobalLayoutListener);


        detailViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // 滑动停在新的一页时切换分析类型
                if (selAnalyzeTypeIndex != position && positionOffset == 0 && positionOffsetPixels == 0) {
                    // analyzeTypeList.get throws if the list is still empty, so the list has to be
                    // filled before the pager can scroll.
                    analyzeTypeList.get(selAnalyzeTypeIndex).isSel = false;
                    analyzeTypeList.get(position).isSel = true;
                    selAnalyzeTypeIndex = position;
                    // Each page starts again in the default area sort. The table is only redrawn
                    // when the sort actually changed.
                    if (analyzeTypeList.get(position).mjSortType != DEFAULT_SORT_TYPE) {
                        analyzeTypeList.get(position).mjSortType = DEFAULT_SORT_TYPE;
                        tableAdapter.notifyDataSetChanged();
                    }
                    refreshCloudDetail(selAnalyzeTypeIndex);
                    // Changing page resets the picture mode to its initial value.
                    selAnalyzeModelIndex = initAnalyzeModelIndex;
                    preAnalyzeModelIndex = -1;

                    map_cloud_detail_segcontrol.setSelectedIndex(selAnalyzeModelIndex);
                    // Values 0 and 1 go to showPic and -2 goes to showHDImage. Any other value
                    // leaves the picture area unchanged.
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
        StringBuffer buffer = new StringBuffer();
        Intent intent = new Intent();

        PubDef.GwPoint point = new PubDef.GwPoint();
        // A zero latitude or longitude counts as having no stored center. In that case the
        // destination is the plain mean of the polygon vertices.
        if (mBasicCloudService.centerLat == 0 || mBasicCloudService.centerLon == 0) {
            // 转换：点集合，取平均值作为目的地
            ArrayList<GeoPoint> lsGeoPoint = MapUtil.getGeoPointList(
                    mBasicCloudService);
            // A null point list stops navigation with a message. An empty but non-null list gives
            // 0/0 = NaN, which the int cast turns into 0, so the destination becomes 0,0.
            if (lsGeoPoint == null) {
                ToastUtil.showMsg(mContext, "图斑为空");
                return;
            }
            // Vertices are in integer micro-degrees (E6). The sums are kept in double so large
            // lists do not overflow int.
            double sumlon = 0;
            double sumlat = 0;
            for (int i = 0; i < lsGeoPoint.size(); i++) {
                sumlat = sumlat + lsGeoPoint.get(i).getLatitudeE6();
                sumlon = sumlon + lsGeoPoint.get(i).getLongitudeE6();
            }
            double avglat = sumlat / lsGeoPoint.size();
            double avglon = sumlon / lsGeoPoint.size();

            // The int cast truncates the mean to whole micro-degrees before scaling. For example,
            // 36061234.7 becomes 36061234, which gives 36.061234 degrees.
            double dLatDisBetweenP = (double) (int) avglat / 1000000.0;
            double dLonDisBetweenP = (double) (int) avglon / 1000000.0;
            point.dLat = dLatDisBetweenP;
            point.dLon = dLonDisBetweenP;
        } else {
            point.dLat = mBasicCloudService.centerLat;
            point.dLon = mBasicCloudService.centerLon;
        }


        // Direction 1 uses the Baidu map app; any other value uses the Amap (高德) app.
        if (direction == 1) {
            // If the check fails, the text it put into buffer is shown and logged, and no activity
            // is started.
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
                // The query parameters after the coordinates are fixed and do not depend on the
                // cloud service.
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
        // Only the data URI is set, so the target app is found by URI scheme. If no installed app
        // handles that scheme, startActivity throws ActivityNotFoundException.
        mContext.startActivity(intent);
    }

    private Bitmap loadBitmapFromView(View v) {
        if (v == null) {
            return null;
        }

        // The view must already be laid out with a nonzero size, because getDrawingCache returns
        // null otherwise.
        v.setDrawingCacheEnabled(true);
        v.buildDrawingCache();
        // The cached image is copied into a new bitmap, so the result does not depend on the
        // view's cache being rebuilt later. The drawing cache is left enabled on the view.
        Bitmap bmp = Bitmap.createBitmap(v.getDrawingCache());
        return bmp;
    }


}
