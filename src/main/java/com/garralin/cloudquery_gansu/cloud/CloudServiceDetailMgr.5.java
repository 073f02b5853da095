package com.garralin.cloudquery_gansu.cloud;

import android.app.Activity;
import android.app.ProgressDialog;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.garralin.cloudquery_gansu.BaseLayoutMgr;
import com.garralin.cloudquery_gansu.R;
import com.garralin.cloudquery_gansu.app.Common;
import com.garralin.cloudquery_gansu.app.SortType;
import com.garralin.cloudquery_gansu.cloud.adapter.ComonCloudDetailTableAdapter;
import com.garralin.cloudquery_gansu.cloud.bean.CloudAnalyseEntity;
import com.garralin.cloudquery_gansu.cloud.bean.CloudMod;
import com.garralin.cloudquery_gansu.cloud.bean.CloudQueryItem;
import com.garralin.cloudquery_gansu.cloud.bean.CloudService;
import com.garralin.cloudquery_gansu.cloud.bean.CloudServiceRoot;
import com.garralin.cloudquery_gansu.cloud.db.CloudDbManager;
import com.garralin.cloudquery_gansu.cloud.util.CloudUtil;
import com.garralin.cloudquery_gansu.gallery.db.GalleryDbManager;
import com.garralin.cloudquery_gansu.gallery.bean.Gallery;
import com.garralin.cloudquery_gansu.util.CollectionUtil;
import com.garralin.cloudquery_gansu.util.GeometryUtil;
import com.garralin.cloudquery_gansu.util.SobotUtil;
import com.garralin.cloudquery_gansu.util.ToastUtil;
import com.garralin.cloudquery_gansu.view.HorizontalListView;
import com.garralin.cloudquery_gansu.view.SegmentControl;
import java.util.List;

/**
 * Detail screen for one cloud query result. Its handlers move between the plain and provincial
 * variants of each query type, and on to chart, multi-year, gallery and task screens.
 */
public class CloudServiceDetailMgr extends BaseLayoutMgr{

    private ImageView task_2_task;
    private ImageView iv_sobot;
    private Button btn_share_oper;
    private View backView, shareView;
    private ViewGroup cloudServiceDetailLayout;
    private CloudServiceRoot mCloudServiceRoot;
    private ComonCloudDetailTableAdapter tableAdapter;
    private ProgressDialog mProgressDialog;

    private View ll_base_querystate, ll_special_querystate, ll_temporal_querystate;
    private LinearLayout ll_vip_querystate;
    private LinearLayout ll_base_query_btn, ll_special_query_btn, ll_temporal_query_btn, ll_adv_query_btn;

    private TextView tv_cloud_type;
    /**
     * Chooses the provincial tags ("省级…") rather than the plain tags in every query and state
     * handler.
     */
    private boolean mIsShowSj;

    /**
     * The sort a type is reset to when it becomes selected. It is compared with != against each
     * entry's mjSortType.
     */
    private static final SortType DEFAULT_SORT_TYPE;
    private ImageView btn_tochart;
    private HorizontalListView hlv_analyze_type;
    private ImageView iv_cloud_analyse;
    private ImageView iv_cloud_type_open;
    private ImageView iv_edit;
    private ImageView iv_focus;
    private ImageView iv_gallery;
    private ImageView iv_locate;
    private ImageView iv_nav;
    private LinearLayout ll_vip_queryother;
    private CloudService mBasicCloudService;
    private String mChatMsgId;
    private CloudMod mCloudMod;
    private String mGalleryName;
    private String mShareId;
    private View map_cloud_detail_pic_content;
    private SegmentControl map_cloud_detail_segcontrol;
    /**
     * Index into analyzeTypeList of the selected type. It is kept in step with the entries' isSel
     * flags.
     */
    private int selAnalyzeTypeIndex;
    private View title_cloud_detail_switch;
    private TextView tv_cloud_num;
    private TextView tv_cloud_type_choose;
    private boolean mCanAccept;
    private boolean mCanCancel;
    /**
     * The starting analysis model index. 0 and 1 show a picture and -2 shows the HD image.
     */
    private int initAnalyzeModelIndex;
    private int selAnalyzeModelIndex;
    /**
     * The model index before the last segment change. -1 means there is none.
     */
    private int preAnalyzeModelIndex;
    private List<CloudAnalyseEntity> analyzeTypeList;
    /**
     * Receives error text from the database managers and is shown in toasts after a failed lookup.
     */
    private StringBuffer strErr;

    /**
     * Wires every click handler of the detail screen. All view fields must already be bound, since
     * each one is dereferenced here.
     */
    private void initClick() {

        // One progress dialog is created per call and kept in mProgressDialog.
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


        btn_tochart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hiddenLayout();
                // The chart receives the whole type list, the selected index and that entry's
                // current sort type, so it opens on the same analysis type and order.
                mUiMgr.getCloudChartMgr().setData(analyzeTypeList, mBasicCloudService, selAnalyzeTypeIndex, analyzeTypeList.get(selAnalyzeTypeIndex).mjSortType);
                mUiMgr.getCloudChartMgr().showLayout();
            }
        });

        // switches between the base query and the provincial base query
        title_cloud_detail_switch.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // When mIsShowSj is true, this handler leaves the provincial view for the "基础查询"
                // service; otherwise it goes to "省级基础". Only the first service with an exactly
                // equal tag is used. If none matches, nothing happens, not even the CLOUD_TAG
                // update.
                if (mIsShowSj) {
                    CloudService cs = null;
                    for (CloudService cloudService : mCloudServiceRoot.getCloudServices()) {
                        if (cloudService.tag.equals("基础查询")) {
                            cs = cloudService;
                            break;
                        }
                    }
                    if (cs != null) {
                        // CLOUD_TAG is set before the state is checked, so it changes even when
                        // state 0 only shows a toast. State 0 means still analysing, 1 means
                        // ready, 3 means failed; any other value does nothing.
                        Common.CLOUD_TAG = "基础查询";
                        switch (cs.state) {
                            case 0:
                                ToastUtil.showMsg(mContext, "正在分析中，请稍后……");
                                break;
                            case 1:
                                // A fresh CloudService holding only the id is filled from the
                                // database, so the entry in mCloudServiceRoot stays unchanged. If
                                // the lookup fails, the toast shows and this screen stays visible.
                                CloudService cloudService = new CloudService();
                                cloudService.id = cs.id;
                                if (!CloudDbManager.getInstance(mContext).getCloudQuerysFromDbById(cloudService, strErr)) {
                                    ToastUtil.showMsg(mContext, "获取云查询失败！" + strErr.toString());
                                    break;
                                }
                                hiddenLayout();
                                // This manager re-shows itself with the other service. The share
                                // flags and ids are passed on, so the accept or cancel state
                                // survives the switch.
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
                                reQuery(mCloudServiceRoot, "基础查询");
                                break;
                        }
                    }
                }
            }
        });

        ll_base_query_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // mIsShowSj decides whether re-query uses the provincial tag or the plain tag.
                // CLOUD_TAG is set to match before the request.
                if (mIsShowSj) {
                    Common.CLOUD_TAG = "省级基础";
                    reQuery(mCloudServiceRoot, "省级基础");
                } else {
                    Common.CLOUD_TAG = "基础查询";
                    reQuery(mCloudServiceRoot, "基础查询");
                }
            }
        });
        ll_special_query_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The special-topic query has a single tag for both views and leaves CLOUD_TAG
                // unchanged.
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
        ll_base_querystate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tags are matched with contains, not equals, so every service whose tag includes
                // the text is handled in turn. A database failure returns and stops the loop.
                for (CloudService cs : mCloudServiceRoot.getCloudServices()) {

                    if(mIsShowSj){
                        if (cs.tag.contains("省级基础")) {
                            Common.CLOUD_TAG = cs.tag;
                            switch (cs.state) {
                                case 0:
                                    ToastUtil.showMsg(mContext, "正在分析中，请稍后……");
                                    break;
                                case 1:
                                    // hiddenLayout runs before the database lookup, so the layout
                                    // is already hidden when a failure toast shows.
                                    hiddenLayout();
                                    CloudService cloudService = new CloudService();
                                    cloudService.id = cs.id;
                                    if (!CloudDbManager.getInstance(mContext).getCloudQuerysFromDbById(cloudService, strErr)) {
                                        ToastUtil.showMsg(mContext, "获取云查询失败！" + strErr.toString());
                                        return;
                                    }
                                    mUiMgr.getCloudServiceDetailMgr().showLayout();
                                    // The detail opened from a state button gets no share context:
                                    // both flags are false and both ids are null. The title switch
                                    // differs and carries them over.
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
        ll_vip_querystate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The loop runs over every service, and the break statements only leave the
                // switch. A match on the multi-year path returns and ends the loop, but the
                // regular path goes on to later services whose tag also contains the text. Any
                // match also overwrites Common.CLOUD_TAG.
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
                                    // Builds the display items from analyzeType_exchange. If any
                                    // display name contains "多年", the multi-year detail manager
                                    // opens instead of the regular one. A null or empty item list
                                    // counts as not multi-year.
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

        btn_share_oper.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // mCanAccept alone picks the action. True accepts the share; false cancels the
                // user's own share. mCanCancel is not read here.
                if(mCanAccept) {
                    acceptCloud(mShareId, mChatMsgId);
                }else {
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
                iv_cloud_type_open.setImageResource(R.drawable.v_arrow_round_up);
                hlv_analyze_type.setVisibility(View.GONE);
                tv_cloud_type_choose.setVisibility(View.VISIBLE);
                showPopupWindow(iv_cloud_type_open);
            }
        });

        hlv_analyze_type.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Clicking the item that is already selected does nothing. Otherwise the old
                // item's isSel is cleared and the new one set, so at most one entry is flagged.
                if (position != selAnalyzeTypeIndex) {
                    analyzeTypeList.get(selAnalyzeTypeIndex).isSel = false;
                    analyzeTypeList.get(position).isSel = true;
                    selAnalyzeTypeIndex = position;
                    // Switching analysis type resets that type's sort to the default. The table is
                    // refreshed only when the sort actually changed. The comparison is by
                    // reference.
                    if (analyzeTypeList.get(position).mjSortType != DEFAULT_SORT_TYPE) {
                        analyzeTypeList.get(position).mjSortType = DEFAULT_SORT_TYPE;
                        tableAdapter.notifyDataSetChanged();
                    }
                    refreshCloudDetail(selAnalyzeTypeIndex);

                    // The analysis model goes back to its initial index, and -1 in
                    // preAnalyzeModelIndex marks that there is no previous model. Indexes 0 and 1
                    // show a picture and -2 shows the HD image. Any other value leaves the view as
                    // it is here.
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


        map_cloud_detail_segcontrol.setOnSegmentControlClickListener(new SegmentControl.OnSegmentControlClickListener() {

            @Override
            public void onSegmentControlClick(int index) {
                // Re-selecting the current segment is ignored. The previous index is kept before
                // it is overwritten. Any index other than 0, 1 or -2 hides the chart button, the
                // analyse button and the picture area.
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

        iv_focus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Focusing needs the basic service. The click is ignored while it is null.
                if (mBasicCloudService != null) {
                    focusAndZoomToCloud();
                }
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
                // The gallery is looked up by the basic service's request id. A successful lookup
                // that leaves the id empty means no gallery exists yet, so a new quick snap is
                // started. A failed lookup shows only the error text.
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

        iv_edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showRenameView(cloudServiceDetailLayout);
            }
        });

        tv_cloud_type.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // The title and count texts act as rename shortcuts only while the edit icon is
                // visible.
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

        task_2_task.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Only the first service is converted to a task. A null root, a null list or an
                // empty list all show the same toast.
                if (mCloudServiceRoot != null && mCloudServiceRoot.getCloudServices() != null && mCloudServiceRoot.getCloudServices().size() > 0) {
                    CloudService cs = mCloudServiceRoot.getCloudServices().get(0);
                    // Unlike the other handlers, this one fills the list's own first entry in
                    // place. The WKT field set below therefore stays on the object inside
                    // mCloudServiceRoot that the to-task layout receives.
                    if (!CloudDbManager.getInstance(mContext).getCloudQuerysFromDbById(cs, strErr)) {
                        ToastUtil.showMsg(mContext, "获取云查询失败！" + strErr.toString());
                    } else {
                        // The shape holds WKB. It is converted to WKT here because the to-task
                        // layout is opened with the root that contains this same object.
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
}
