package com.garralin.cloudquery_leader.cloud;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import com.garralin.cloudquery_gansu.R;
import com.garralin.cloudquery_leader.BaseLayout;
import com.garralin.cloudquery_leader.MainActivity;
import com.garralin.cloudquery_leader.app.Common;
import com.garralin.cloudquery_leader.app.SortType;
import com.garralin.cloudquery_leader.app.SurveyApp;
import com.garralin.cloudquery_leader.cloud.adapter.CloudServiceDetailAnalyseRecyclerAdapter;
import com.garralin.cloudquery_leader.cloud.adapter.ComonCloudDetailTableRecyAdapter;
import com.garralin.cloudquery_leader.cloud.bean.CloudAnalyseEntity;
import com.garralin.cloudquery_leader.cloud.bean.CloudMod;
import com.garralin.cloudquery_leader.cloud.bean.CloudQueryItem;
import com.garralin.cloudquery_leader.cloud.bean.CloudService;
import com.garralin.cloudquery_leader.cloud.bean.CloudServiceRoot;
import com.garralin.cloudquery_leader.cloud.db.CloudDbManager;
import com.garralin.cloudquery_leader.cloud.util.CloudUtil;
import com.garralin.cloudquery_leader.gallery.bean.Gallery;
import com.garralin.cloudquery_leader.gallery.camera.SelfCameraActivity;
import com.garralin.cloudquery_leader.permission.annotation.Permission;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.mobile.core.MapPos;
import com.garralin.mobile.layers.VectorLayer;

import io.reactivex.disposables.CompositeDisposable;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class CloudServiceDetailMgr extends BaseLayout {
    private static final SortType DEFAULT_SORT_TYPE = SortType.Desc;
    CloudService mBasicCloudService;
    CloudMod mCloudMod;

    private ViewGroup cloudServiceDetailLayout;

    private ImageView task_2_task;

    private ImageView iv_gallery;          // 多媒体，label /拍照/录音

    private ImageView iv_edit;        // 添加/编辑任务

    private  View photo_frame;                     // 图片框，分析图片

    private  LinearLayout ll_adv_query_btn;

    private CloudServiceDetailAnalyseRecyclerAdapter analyseAdapter;
    private ComonCloudDetailTableRecyAdapter tableAdapter;
    private  Button btn_tochart;                   // 统计列表为空时候，用于显示chart的按钮

    private  View shareView;
    private  Button btn_share_oper;                // 协同展示，根据用户角色的不同{审核，作废}，显示不同的按钮，按钮大小更大。


    private int selAnalyzeModelIndex; // 当前展示的分析img类型
    private CloudServiceRoot mCloudServiceRoot;

    private String mGalleryName;
    private MapPos mCenterPos;
    private float mZoomLevel;
    private int selAnalyzeTypeIndex;

    private boolean mIsAnalyzeTypeChange;// 指示是否 analyzeType 改变

    private boolean mHasNewVipQuery;//指示是否有新的高级查询结果

    private boolean mIsVipStateChange;//指示vip状态是否改变

    String mChatMsgId;

    private String mShareId;
    private boolean mCanAccept;
    private boolean mCanCancel;

    private boolean mIsShowSj;                              //省级云查需带上时间控件参数

    private ViewTreeObserver.OnGlobalLayoutListener mOnGlobalLayoutListener;
    private CompositeDisposable compositeDisposable;

    // 分析类型列表
    private List<CloudAnalyseEntity> analyzeTypeList = new ArrayList<>();

    public VectorLayer m_layerPolygon;
    public VectorLayer m_layerPoint;

    StringBuffer strErr;

    public void setData(CloudService service, CloudMod cloudMod, String galleryName, boolean canAccept, boolean canCancel, String shareId, String chatId) {
        mBasicCloudService = service;
        mCloudMod = cloudMod;
        mGalleryName = galleryName;

        mCanAccept = canAccept;
        mCanCancel = canCancel;
        mShareId = shareId;

        mChatMsgId = chatId; //聊天消息展示云查则存放此id

        mBasicCloudService.imageHDByte = CloudDbManager.getInstance(mContext).getCloudHDImageFromCloud(mBasicCloudService.id, strErr);

        Common.CLOUD_TAG = mBasicCloudService.tag;

        analyzeTypeList.clear();

        List<CloudQueryItem> nodeList = CloudUtil.getCloudQueryItemsByTag(mBasicCloudService.tag, mApp.getCloudNodeList());
        String[] analyzeTypes = getAnalyzeType(mBasicCloudService.analyzeType_exchange);
        for (int i = 0; i < analyzeTypes.length; i++) {
            CloudQueryItem queryItem = CloudUtil.getCloudQueryItemFromAnalyzeType(analyzeTypes[i], mApp.getCloudNodeList());
            // Analysis types not found in the node list for this tag are dropped, as is everything
            // when that list is empty.
            if (CollectionUtil.isNotEmpty(nodeList) && null != queryItem) {

                if (nodeList.contains(queryItem)) {
                    CloudAnalyseEntity entity = new CloudAnalyseEntity(queryItem);
                    String suffix = CloudUtil.getImgTableName(queryItem);
                    boolean hasImg = CloudDbManager.getInstance(mContext).getCloudImageFromCloud(mBasicCloudService.id, suffix, entity.imageList, strErr);
                    // A failed screenshot load only shows a toast. The entity is still added so
                    // its table data stays reachable.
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
                // Items without a query item get order 99, which places them after lower orders.
                // The comparator uses subtraction, which is fine for small orders.
                int order1 = 99;
                if (null != lhs.cloudQueryItem) order1 = lhs.cloudQueryItem.getOrder();

                int order2 = 99;
                if (null != rhs.cloudQueryItem) order2 = rhs.cloudQueryItem.getOrder();

                return order1 - order2;
            }
        });

        // The adapters refresh only after sorting, so list and table show the same order.
        analyseAdapter.notifyDataSetChanged();

        tableAdapter.updateData(analyzeTypeList, mBasicCloudService.id, mBasicCloudService.mj);


        // In accept/cancel mode, share, chart, advanced query and edit are hidden. Accept takes
        // precedence over cancel for the button text.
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
            // Sharing is offered only for a detail that was not opened from a share or a chat
            // message.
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
            // task_2_task is hidden in every mode. Edit shows only outside accept/cancel mode.
            task_2_task.setVisibility(View.GONE);
            if (!mCanCancel && !mCanAccept) {
                iv_edit.setVisibility(View.VISIBLE);

            }
        }

        if (service.tag.contains("省级基础") || service.tag.contains("省级高级") || service.tag.contains("省级时序"))
            mIsShowSj = true;
        else mIsShowSj = false;

        showOverlay();
        // After sorting, the first analysis type is shown.
        refreshCloudDetail(0);
    }




    /**
     * The root is stored before the main setData so later code can use it, including the refresh
     * of the bottom buttons.
     */
    public void setData(CloudServiceRoot cloudServiceRoot, CloudService cloudService, CloudMod cloudMod, String galleryName, boolean canAccept, boolean canCancel, String shareId, String chatId) {
        mCloudServiceRoot = cloudServiceRoot;
        setData(cloudService, cloudMod, galleryName, canAccept, canCancel, shareId, chatId);

        refreshBottomCloudBtn();
        resetCloudAnalyseIcon();
    }


    @Override
    public void showLayout() {
        // The layout on top of the stack is hidden before this one is shown.
        List<BaseLayout> baseLayoutList = mUiMgr.getLayoutStack();
        if (baseLayoutList.size() > 0) {
            BaseLayout baseLayout = baseLayoutList.get(baseLayoutList.size() - 1);
            baseLayout.hiddenLayout();
        }
        super.showLayout();

        // Any previous view is torn down so addLayout builds a fresh one.
        if (cloudServiceDetailLayout != null) {
            destroyLayout();
        }
        addLayout();

        // A disposed CompositeDisposable disposes anything added to it at once, so a new one is
        // needed.
        if (compositeDisposable == null || compositeDisposable.isDisposed()) {
            compositeDisposable = new CompositeDisposable();
        }


    }

    @Override
    public void showLayoutFromStack() {
        addLayout();
        // The listener is added again to the photo frame of the view rebuilt by addLayout.
        if (photo_frame != null && mOnGlobalLayoutListener != null) {
            photo_frame.getViewTreeObserver().addOnGlobalLayoutListener(mOnGlobalLayoutListener);
        }
        if (mIsAnalyzeTypeChange) {
            // Only runs for a change made while the layout was hidden. selAnalyzeTypeIndex must
            // index into analyzeTypeList here. The area sort of the newly selected type resets to
            // DEFAULT_SORT_TYPE before the table redraws.
            analyzeTypeList.get(selAnalyzeTypeIndex).mjSortType = DEFAULT_SORT_TYPE;
            tableAdapter.notifyDataSetChanged();

            refreshCloudDetail(selAnalyzeTypeIndex);
            // Only picture modes 0 and 1 and HD mode -2 are redrawn. Any other
            // selAnalyzeModelIndex leaves the photo frame as it is.
            if (selAnalyzeModelIndex == 0 || selAnalyzeModelIndex == 1) {
                showPic(selAnalyzeModelIndex);
            } else if (selAnalyzeModelIndex == -2) {
                showHDImage();
            }

            mIsAnalyzeTypeChange = false;
        }

        if (mHasNewVipQuery || mIsVipStateChange) {
            refreshHighQuery();
            mHasNewVipQuery = false;
            mIsVipStateChange = false;
        }

        // The vector layers are added to the map again, and the saved center and zoom are restored
        // with no animation.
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


    public void showOverlay() {
        addCloudOverlay();
        focusAndZoomToCloud();
    }

    /**
     * The annotation sits above the Javadoc but applies to takeMedia.
     */
    @Permission(value = android.Manifest.permission.CAMERA, requestCode = 122)

    /**
     * 拍照/录音
     */
    public void takeMedia(Gallery oGallery) {
        Intent intent = new Intent(mContext, SelfCameraActivity.class);
        String loc = SurveyApp.USER_PATH + File.separator + "gallery";
        intent.putExtra("gallery_dir", loc);
        intent.putExtra("from_tag", 1);

        intent.putExtra("isRecordMode", false);
        intent.putExtra("gallery_id", oGallery.getId());
        intent.putExtra("map_type", ((MainActivity) mContext).getMapType());
        intent.putExtra("biz_id", oGallery.getBizid());
        intent.putExtra("task_state", oGallery.getTaskState());
        // Request code 71 is passed both as an extra and to startActivityForResult, so the result
        // handler must match 71.
        intent.putExtra("request_code", 71);
        ((Activity) mContext).startActivityForResult(intent, 71);
    }








    private class AnalyzeTypeChangeReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            mIsAnalyzeTypeChange = true;
            // A missing "index" extra selects the first analysis type.
            int selIndex = intent.getIntExtra("index", 0);

            // 重新设定当前的选中Item
            analyzeTypeList.get(selAnalyzeTypeIndex).isSel = false;
            // The old item is cleared before the new one is set, so only one entry keeps isSel
            // true. If both indexes are the same, it ends up selected.
            analyzeTypeList.get(selIndex).isSel = true;

            selAnalyzeTypeIndex = selIndex;

            // 如果当前列表可见，则立即显示
            if (isVisible()) {
                analyzeTypeList.get(selAnalyzeTypeIndex).mjSortType = DEFAULT_SORT_TYPE;
                tableAdapter.notifyDataSetChanged();

                refreshCloudDetail(selAnalyzeTypeIndex);
                if (selAnalyzeModelIndex == 0 || selAnalyzeModelIndex == 1) {
                    showPic(selAnalyzeModelIndex);
                } else if (selAnalyzeModelIndex == -2) {
                    showHDImage();
                }
                mIsAnalyzeTypeChange = false;
            }
        }
    }

    private class NewCloudResultReceiver extends BroadcastReceiver{
        @Override
        public void onReceive(Context context, Intent intent) {

            // A detail opened without a CloudServiceRoot ignores these broadcasts.
            if(mCloudServiceRoot == null || CollectionUtil.isEmpty(mCloudServiceRoot.getCloudServices()))
                return;
            ArrayList<String> notifyVipIds = intent.getStringArrayListExtra("ids");
            for(CloudService cloudService:mCloudServiceRoot.getCloudServices()){
                for(String id :notifyVipIds){
                    if(cloudService.id != null && id != null && cloudService.id.equals(id))
                        mIsVipStateChange = true;
                }
            }
            // No shown service matched, so the root is reloaded from the database by request id.
            // This catches services added to the same request after the detail was opened.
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
            // The flag is cleared only once the root is refreshed. While hidden it waits for
            // showLayoutFromStack, which handles it through refreshHighQuery.
            if(isVisible() && mIsVipStateChange){
                refreshCloudServiceRoot();
                mIsVipStateChange = false;
            }

        }
    }
    private class HighQueryReceiver extends BroadcastReceiver{

        @Override
        public void onReceive(Context context, Intent intent) {
            // Same deferral as the other receivers: refresh now if visible, otherwise on return
            // from the stack.
            mHasNewVipQuery = true;
            if(isVisible()){
                refreshHighQuery();
                mHasNewVipQuery = false;
            }
        }
    }



}
