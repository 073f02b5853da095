package com.garralin.cloudquery_leader.cloud;

import android.app.Activity;
import android.app.ProgressDialog;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;
import app.db2.TaskDao;
import com.garralin.cloudquery_gansu.R;
import com.garralin.cloudquery_leader.BaseLayout;
import com.garralin.cloudquery_leader.app.Common;
import com.garralin.cloudquery_leader.app.SortType;
import com.garralin.cloudquery_leader.cloud.adapter.CloudServiceDetailAnalyseRecyclerAdapter;
import com.garralin.cloudquery_leader.cloud.adapter.ComonCloudDetailTableRecyAdapter;
import com.garralin.cloudquery_leader.cloud.bean.CloudAnalyseEntity;
import com.garralin.cloudquery_leader.cloud.bean.CloudMod;
import com.garralin.cloudquery_leader.cloud.bean.CloudQueryItem;
import com.garralin.cloudquery_leader.cloud.bean.CloudService;
import com.garralin.cloudquery_leader.cloud.bean.CloudServiceRoot;
import com.garralin.cloudquery_leader.cloud.bean.EvidenceBankBean;
import com.garralin.cloudquery_leader.cloud.db.CloudDbManager;
import com.garralin.cloudquery_leader.cloud.util.CloudUtil;
import com.garralin.cloudquery_leader.gallery.bean.Gallery;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.GeometryUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.cloudquery_leader.view.SegmentControl;
import java.util.List;

/**
 * Controller for the cloud query detail layout. Its click handlers switch between the detail,
 * evidence bank, chart, task-conversion and multi-year screens held by mUiMgr.
 */
public class CloudServiceDetailMgr extends BaseLayout{
    private ViewGroup cloudServiceDetailLayout;
    private CloudServiceRoot mCloudServiceRoot;
    CloudService mBasicCloudService;
    CloudMod mCloudMod;
    private String mGalleryName;
    private String mShareId;
    String mChatMsgId;
    private boolean mCanAccept;
    ProgressDialog mProgressDialog;
    private View backView;
    private View shareView;
    private TextView tv_back;
    /**
     * Shared error buffer. The database calls below fill it, and its text is shown in the toast
     * when a call returns false.
     */
    StringBuffer strErr;
    private TextView tv_cloud_num;
    private TextView tv_cloud_type;
    private ImageView right_img;
    private ImageView left_img;
    private HorizontalScrollView ll_rv_list;
    private ImageView task_2_task ;
    private ImageView iv_gallery;
    private ImageView iv_nav;
    private ImageView iv_locate;
    private ImageView iv_edit;
    private ImageView iv_focus;
    private LinearLayout ll_button;
    private LinearLayout ll_evidence_bank;
    private RelativeLayout ll_vp_points = null;
    private ViewPager vp_evidence_points = null;
    private CloudServiceDetailAnalyseRecyclerAdapter analyseAdapter = null;
    private ComonCloudDetailTableRecyAdapter tableAdapter = null;
    private SegmentControl map_cloud_detail_segcontrol=null;
    private View view_analyze_type = null;
    private TextView tv_cloud_type_choose = null;
    private View title_cloud_detail_switch;
    private TextView title_cloud_detail_switch_tv;
    private View map_cloud_detail_pic_content;
    /**
     * selAnalyzeModelIndex drives the picture area: 0 and 1 show pictures, -2 shows the HD image,
     * and any other value hides both picture views. preAnalyzeModelIndex is -1 when there is no
     * earlier segment.
     */
    private int selAnalyzeTypeIndex;
    private int initAnalyzeModelIndex;
    private int selAnalyzeModelIndex;
    private int preAnalyzeModelIndex;
    private List<CloudAnalyseEntity> analyzeTypeList = null;
    private RecyclerView recycleView_analyze_type = null;
    private LinearLayout ll_iv_cloud_analyse;
    private LinearLayout ll_iv_nav;
    private Button btn_share_oper;
    /**
     * An analysis type gets this sort order back whenever it becomes the selected type.
     */
    private static final SortType DEFAULT_SORT_TYPE = SortType.Desc;
    private View bottom_oper_view;
    private LinearLayout ll_base_query_btn;
    private LinearLayout ll_special_query_btn;
    private LinearLayout ll_temporal_query_btn;
    private LinearLayout ll_adv_query_btn;
    /**
     * Chooses the provincial tags ("省级…") over the plain query tags when re-querying.
     */
    private boolean mIsShowSj;
    private View ll_base_querystate;
    private View ll_special_querystate;
    private View ll_temporal_querystate;
    private LinearLayout ll_vip_queryother;
    private LinearLayout ll_vip_querystate;
    private ViewPager detailViewPager;
    private Button btn_tochart;
    private List<EvidenceBankBean> photoBeans;
    private EvidenceBankBean showMedia;
    private ImageView iv_cloud_analyse;
    private ImageView iv_cloud_type_open;
    /**
     * 初始化点击事件
     */
    private void initClick() {
        // All views and analyseAdapter must already be bound before this runs, because every
        // listener below is set on them directly.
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
                // The label text is the only record of which mode is showing. "举证库" means the
                // detail view is up and the click enters the evidence bank; any other text means
                // the click returns. Changing these strings changes the toggle.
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
                    // Loads evidence pictures for the current service once the detail views are
                    // hidden.
                    getPicsByDistance(mBasicCloudService);
                }else{
                    title_cloud_detail_switch_tv.setText("举证库");
                    map_cloud_detail_segcontrol.setVisibility(View.VISIBLE);
                    view_analyze_type.setVisibility(View.VISIBLE);
                    detailViewPager.setVisibility(View.VISIBLE);
                    bottom_oper_view.setVisibility(View.VISIBLE);
                    ll_button.setVisibility(View.VISIBLE);
                    ll_iv_cloud_analyse.setVisibility(View.VISIBLE);
                    ll_iv_nav.setVisibility(View.VISIBLE);
                    ll_evidence_bank.setVisibility(View.GONE);
                    // On return, pictures are redrawn only for segment 0. Other segments keep
                    // whatever the picture views were left showing.
                    if(selAnalyzeModelIndex == 0){
                        showPic(selAnalyzeModelIndex);
                    }
                }

            }
        });

        btn_tochart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hiddenLayout();
                // Needs analyzeTypeList to be non-empty with selAnalyzeTypeIndex in range. The
                // chart starts from the selected type and its current sort order.
                mUiMgr.getCloudChartMgr().setData(mBasicCloudService,selAnalyzeTypeIndex,analyzeTypeList.get(selAnalyzeTypeIndex).mjSortType);
                mUiMgr.getCloudChartMgr().showLayout();
            }
        });
        ll_base_query_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // CLOUD_TAG is global and is set before reQuery, so anything read later under this
                // tag sees the new value.
                String tag=mIsShowSj?"省级基础":"基础查询";
                Common.CLOUD_TAG=tag;
                reQuery(mCloudServiceRoot,tag);
            }
        });
        ll_special_query_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike the other re-query buttons, this one leaves Common.CLOUD_TAG unchanged.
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
                // Every service whose tag contains "基础查询" is handled in turn. "省级基础" does not
                // match here. States other than 0 and 1 do nothing.
                for (CloudService item : mCloudServiceRoot.getCloudServices()) {
                    if (item.tag.contains("基础查询")) {
                        Common.CLOUD_TAG = item.tag;
                        switch (item.state) {
                            case 0://处理中
                                ToastUtil.showMsg(mContext, "正在分析中，请稍后……");
                                break;
                            case 1://展示完成
                                hiddenLayout();
                                // A fresh object carries only the id, and the database call fills
                                // in the rest. On failure the return ends the whole click, so
                                // later services are not tried.
                                CloudService cloudDetail = new CloudService();
                                cloudDetail.id = item.id;
                                if (!CloudDbManager.getInstance(mContext).getCloudQuerysFromDbById(cloudDetail, strErr)) {
                                    ToastUtil.showMsg(mContext, "获取云查询失败！" + strErr.toString());
                                    return;
                                }
                                mUiMgr.getCloudServiceDetailMgr().showLayout();
                                // This re-targets this same manager with the loaded service,
                                // passing no gallery name and both flags false.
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
                    // Matches any tag containing "专题". Common.CLOUD_TAG is not updated here.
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
                    // Only tags containing "省级高级" match. The layout is hidden only after the load
                    // succeeds.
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
                                // The first query item whose display name contains "多年" sends the
                                // service to the multi-year screen with the gallery name and
                                // returns. With no such item, or an empty list, it opens in this
                                // detail screen instead.
                                if (CollectionUtil.isNotEmpty(queryItems)) {
                                    for (CloudQueryItem childItem : queryItems) {
                                        if (childItem.getDisplayname().contains("多年")) {
                                            mUiMgr.getMultiYearDetailMgr().showLayout();
                                            mUiMgr.getMultiYearDetailMgr().setData(mCloudServiceRoot, cloudDetail,mCloudMod,  mGalleryName, false, false, null, null);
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
                    // "省级时序" tags do not contain "时序查询", so this loop skips them.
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
                                            mUiMgr.getMultiYearDetailMgr().showLayout();
                                            mUiMgr.getMultiYearDetailMgr().setData(mCloudServiceRoot, cloudServiceItem,mCloudMod,   mGalleryName, false, false, null, null);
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
                // mCanAccept picks the action for the same button: accept a shared query, or
                // withdraw one this user shared.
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
                // The arrow turns up, and the inline type list gives way to the label while the
                // popup is open.
                iv_cloud_type_open.setImageResource(R.drawable.v_arrow_round_up);
                recycleView_analyze_type.setVisibility(View.GONE);
                tv_cloud_type_choose.setVisibility(View.VISIBLE);
                showPopupWindow(iv_cloud_type_open);
            }
        });

        analyseAdapter.setOnItemClickListener(new CloudServiceDetailAnalyseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(CloudAnalyseEntity data, int position) {
                // Tapping the already selected type does nothing. Clearing the old flag before
                // setting the new one keeps exactly one isSel true.
                if (position != selAnalyzeTypeIndex) {
                    analyzeTypeList.get(selAnalyzeTypeIndex).isSel = false;
                    analyzeTypeList.get(position).isSel = true;
                    selAnalyzeTypeIndex = position;
                    // The table is refreshed only when the sort order actually changes back to the
                    // default.
                    if(analyzeTypeList.get(position).mjSortType != DEFAULT_SORT_TYPE) {
                        analyzeTypeList.get(position).mjSortType = DEFAULT_SORT_TYPE;
                        tableAdapter.notifyDataSetChanged();
                    }
                    refreshCloudDetail(selAnalyzeTypeIndex);
                    // Each newly chosen type starts from the initial segment with no previous one
                    // (-1). The segment control is set here as well, so it stays in step.
                    selAnalyzeModelIndex = initAnalyzeModelIndex;
                    preAnalyzeModelIndex = -1;
                    map_cloud_detail_segcontrol.setSelectedIndex(selAnalyzeModelIndex);
                    if(selAnalyzeModelIndex == 0 || selAnalyzeModelIndex == 1){
                        showPic(selAnalyzeModelIndex);
                    }else if(selAnalyzeModelIndex == -2){
                        showHDImage();
                    }
                }
            }
        });

        map_cloud_detail_segcontrol.setOnSegmentControlClickListener(new SegmentControl.OnSegmentControlClickListener() {
            @Override
            public void onSegmentControlClick(int index) {
                // Re-tapping the current segment is ignored, so preAnalyzeModelIndex keeps the
                // real previous value.
                if(selAnalyzeModelIndex == index)
                    return;
                preAnalyzeModelIndex = selAnalyzeModelIndex;
                selAnalyzeModelIndex = index;
                if(selAnalyzeModelIndex == 0 || selAnalyzeModelIndex == 1){
                    showPic(selAnalyzeModelIndex);
                }else if(selAnalyzeModelIndex == -2){
                    showHDImage();
                }else{
                    iv_cloud_analyse.setVisibility(View.GONE);
                    map_cloud_detail_pic_content.setVisibility(View.GONE);
                }
                // Any segment click also leaves the evidence bank and restores the detail views.
                // The title label is not changed here.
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
                if(mBasicCloudService == null){
                    return;
                }
                // Needs a loaded service, hence the null check above.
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
                // The gallery object is filled by request id. A load that succeeds with an empty
                // id means none exists yet, so a new quick snap is started. A failed load shows
                // strErr.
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
                // The name labels open the rename box only while the edit icon is visible, so they
                // cannot rename when editing is off.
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
                if(mCloudServiceRoot == null || mCloudServiceRoot.getCloudServices() == null || mCloudServiceRoot.getCloudServices().size() <= 0){
                    ToastUtil.showMsg(mContext,"云查询内容为空," +
                            "不可转换任务！"+strErr.toString());
                    return;
                }
                // get(0) returns the object held in the root list, so the loaded fields and the
                // WKT set below travel with mCloudServiceRoot into the task screen.
                CloudService cloudDetail = mCloudServiceRoot.getCloudServices().get(0);
                if(!CloudDbManager.getInstance(mContext).getCloudQuerysFromDbById(cloudDetail, strErr)){
                    ToastUtil.showMsg(mContext,"获取云查询失败！"+strErr.toString());
                    return;
                }
                // The WKT is built from the stored shape bytes, so a service without a shape
                // cannot be converted.
                if(!(cloudDetail.shape != null) ){
                    ToastUtil.showMsg(mContext,"获取云查询SHAPE图形失败！"+strErr.toString());
                    return;
                }

                cloudDetail.wkt = GeometryUtil.getWktFromWkb(cloudDetail.shape);
                mUiMgr.getCloudToTaskMgr().showLayout(mCloudServiceRoot);
            }
        });

        //返回按钮事件
        tv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Returns from the single-point pager to the horizontal list.
                ll_rv_list.setVisibility(View.VISIBLE);
                ll_vp_points.setVisibility(View.GONE);
                tv_back.setVisibility(View.GONE);
            }
        });

        //左图片箭头事件
        left_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int index = photoBeans.indexOf(showMedia);
                // Moves one item earlier unless the first is already shown. For example, with 3
                // photos and index 2 shown, this goes to 1, and at 0 it stops. The pager and arrow
                // marker then follow the new item.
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
                int index = photoBeans.indexOf(showMedia);
                // Moves one item later. It stops at the last index (2 of 3 photos) and does
                // nothing when showMedia is not in the list (index -1).
                if(index != photoBeans.size() -1 && index >= 0){
                    showMedia = photoBeans.get(++index);
                    int position = photoBeans.indexOf(showMedia);
                    vp_evidence_points.setCurrentItem(position );
                    chageArrowMarker(photoBeans.get(position));
                }
            }
        });


    }

}
