package com.garralin.cloudquery_leader.cloud;

import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;
import com.garralin.cloudquery_gansu.R;
import com.garralin.cloudquery_leader.BaseLayout;
import com.garralin.cloudquery_leader.app.SortType;
import com.garralin.cloudquery_leader.cloud.adapter.CloudServiceDetailAnalyseRecyclerAdapter;
import com.garralin.cloudquery_leader.cloud.adapter.ComonCloudDetailTableRecyAdapter;
import com.garralin.cloudquery_leader.cloud.bean.CloudAnalyseEntity;
import com.garralin.cloudquery_leader.view.SegmentControl;
import com.github.chrisbanes.photoview.PhotoView;
import java.util.List;

/**
 * Detail screen for a cloud service result. selAnalyzeTypeIndex tracks the pager page and the
 * isSel entry in analyzeTypeList, and the analyze-mode indices track the segment control.
 */
public class CloudServiceDetailMgr extends BaseLayout {

    private ViewGroup cloudServiceDetailLayout;
    private RelativeLayout captureView;

    private ViewGroup titleView;
    private View backView;
    private View shareView;
    private TextView tv_cloud_num;
    private TextView tv_cloud_type;
    private ImageView iv_edit;
    private View title_cloud_detail_switch;
    private TextView title_cloud_detail_switch_tv;

    private SegmentControl map_cloud_detail_segcontrol;
    private View map_cloud_detail_pic_content;
    private View photo_frame;

    private ViewPager detailViewPager;

    private LinearLayout ll_button;
    private LinearLayout ll_iv_nav;
    private LinearLayout ll_evidence_bank;
    private ViewPager vp_evidence_points;
    private ImageView right_img;
    private ImageView left_img;
    private TextView tv_back;

    private ImageView iv_cloud_analyse;
    private ImageView iv_nav;
    private ImageView iv_gallery;
    private RecyclerView rv_evidence_points;

    private ViewGroup tableView;

    private TextView tv_table_result;
    private TextView tv_table_mj_cal;
    private TextView tv_table_top_left;
    private TextView tv_table_top_mid;
    private TextView tv_table_top_right;
    private ImageView iv_table_top_right;
    private TextView tv_table_mj_draw;
    private View table_top_right;

    private ListView lv_table_detail;

    private LinearLayout ll_cloud_detail_table_total;
    private TextView tvTotalAreas;

    private View table_top_divider_first;
    private View table_top_divider_second;

    private View cloud_detail_total_below_line;

    private static final SortType DEFAULT_SORT_TYPE = SortType.Desc;

    private HorizontalScrollView ll_rv_list;
    private RelativeLayout ll_vp_points;

    private ImageView iv_high_query;

    private TextView tv_source;
    private View bottom_oper_view;

    private LinearLayout ll_base_query_btn;
    private LinearLayout ll_adv_query_btn;
    private LinearLayout ll_special_query_btn;
    private LinearLayout ll_temporal_query_btn;
    private TextView tv_base_query_two;
    private TextView tv_special_query_two;
    private TextView tv_temporal_query_two;
    private TextView tv_high_query_two;

    private Button btn_tochart;

    private Button btn_share_oper;

    private LinearLayout ll_vip_twobtn;
    private LinearLayout ll_vip_querystate;
    private LinearLayout ll_vip_queryother;

    private boolean mIsNeedVipQuery;

    private TextView cloud_detail_empty_text,cloud_detail_long_text;

    private View ll_base_querystate;
    private View ll_special_querystate;
    private View ll_temporal_querystate;
    private ImageView iv_base_query;
    private ImageView iv_special_query;
    private ImageView iv_temporal_query;

    private ImageView iv_focus;
    private ImageView iv_locate;

    private ImageView task_2_task;

    private PhotoView photoview_image,photoview_layer;

    private LinearLayout view_empty,view_long;

    private List<CloudAnalyseEntity> analyzeTypeList;
    private CloudServiceDetailAnalyseRecyclerAdapter analyseAdapter;
    private ComonCloudDetailTableRecyAdapter tableAdapter;

    private View view_analyze_type;
    private RecyclerView recycleView_analyze_type;
    private ImageView iv_cloud_type_open;
    private TextView tv_cloud_type_choose;

    private int selAnalyzeTypeIndex,selAnalyzeModelIndex,preAnalyzeModelIndex,initAnalyzeModelIndex;

    private LinearLayout ll_iv_cloud_analyse;

    private ViewTreeObserver.OnGlobalLayoutListener mOnGlobalLayoutListener;

    /**
     * Looks up every view of the detail screen once and wires the type strip, the table pager and
     * the page-change handling. It must run before any other method reads these fields.
     */
    private void initUI(){
        // With a null root, the layout_* attributes of the layout's top element are not applied
        // until it is added to a parent.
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
        // The switch label is set in code, and the switch, edit and share controls are forced
        // visible whatever the layout declares.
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
        // The drawn-area cell is always hidden in this layout, while the total row and the line
        // below it are always shown.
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

        // initAnalyzeModelIndex must be set before initUI. The page-change handler also falls back
        // to this value on every switch.
        map_cloud_detail_segcontrol.setSelectedIndex(initAnalyzeModelIndex);

        // analyzeTypeList must already exist before initUI runs. The same list instance is handed
        // to both the type strip adapter and the pager adapter, so later changes to it show in
        // both once they are notified.
        analyzeTypeList.clear();
        // The type strip scrolls horizontally, unlike the vertical evidence list below.
        recycleView_analyze_type.setLayoutManager(new LinearLayoutManager(mContext,LinearLayoutManager.HORIZONTAL,false));
        analyseAdapter=new CloudServiceDetailAnalyseRecyclerAdapter(analyzeTypeList);
        recycleView_analyze_type.setAdapter(analyseAdapter);

        // ViewPager raises a limit below 1 to 1, so one page is kept on each side of the current
        // one.
        detailViewPager.setOffscreenPageLimit(-1);
        // The pager reads the same analyzeTypeList as the type strip, so page i and type entry i
        // describe the same analysis type.
        tableAdapter=new ComonCloudDetailTableRecyAdapter(analyzeTypeList,"",0,mApp.getCloudNodeList());
        detailViewPager.setAdapter(tableAdapter);

        rv_evidence_points.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));

        // The VIP query path is on, so the advanced query button is shown and the chart button
        // stays hidden.
        mIsNeedVipQuery = true;
        ll_adv_query_btn.setVisibility(View.VISIBLE);
        btn_tochart.setVisibility(View.GONE);

        // mOnGlobalLayoutListener must be assigned before initUI. It fires on every layout pass of
        // photo_frame until it is removed.
        photo_frame.getViewTreeObserver().addOnGlobalLayoutListener(mOnGlobalLayoutListener);
        detailViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                                                    @Override
                                                    public void onPageScrolled(int i, float v, int i1) {
                                                        // Page changes are handled here rather than in
                                                        // onPageSelected: offset 0 with pixel offset 0 means
                                                        // the pager has settled on page i. For example, with
                                                        // selAnalyzeTypeIndex 0, a swipe reports (0, 0.4f,
                                                        // 300) while dragging, then (1, 0f, 0) once settled,
                                                        // and only that call switches. Both indices must be
                                                        // inside analyzeTypeList, or get throws.
                                                        if (selAnalyzeTypeIndex != i && v == 0 && i1 == 0) {
                                                            // The old entry is cleared before the new one is
                                                            // set, so a single isSel entry is kept only if
                                                            // exactly one was set before.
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
                                                            // Only 0 and -2 redraw the picture here. Any other
                                                            // mode index only moves the segment control.
                                                            if (selAnalyzeModelIndex== 0) {
                                                                showPic(selAnalyzeModelIndex);
                                                            }else if (selAnalyzeModelIndex==-2){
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
        // These run after all findViewById lookups, because they use the fields assigned above.
        initClick();
        initLayer();
        initBroadcast();
    }
}
