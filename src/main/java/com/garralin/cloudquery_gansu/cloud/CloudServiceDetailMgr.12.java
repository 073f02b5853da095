package com.garralin.cloudquery_gansu.cloud;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.garralin.cloudquery_gansu.BaseLayoutMgr;
import com.garralin.cloudquery_gansu.R;
import com.garralin.cloudquery_gansu.app.Common;
import com.garralin.cloudquery_gansu.app.SortType;
import com.garralin.cloudquery_gansu.cloud.adapter.CloudServiceDetailAnalyseAdapter;
import com.garralin.cloudquery_gansu.cloud.adapter.ComonCloudDetailTableAdapter;
import com.garralin.cloudquery_gansu.cloud.bean.CloudAnalyseEntity;
import com.garralin.cloudquery_gansu.cloud.bean.CloudMod;
import com.garralin.cloudquery_gansu.cloud.bean.CloudQueryItem;
import com.garralin.cloudquery_gansu.cloud.bean.CloudService;
import com.garralin.cloudquery_gansu.cloud.bean.CloudServiceRoot;
import com.garralin.cloudquery_gansu.cloud.bean.Constant;
import com.garralin.cloudquery_gansu.cloud.db.CloudDbManager;
import com.garralin.cloudquery_gansu.cloud.util.CloudUtil;
import com.garralin.cloudquery_gansu.gallery.bean.Gallery;
import com.garralin.cloudquery_gansu.permission.annotation.Permission;
import com.garralin.cloudquery_gansu.permission.annotation.PermissionCancel;
import com.garralin.cloudquery_gansu.permission.annotation.PermissionDenied;
import com.garralin.cloudquery_gansu.util.CollectionUtil;
import com.garralin.cloudquery_gansu.util.StringUtil;
import com.garralin.cloudquery_gansu.util.ToastUtil;
import com.garralin.cloudquery_gansu.view.HorizontalListView;
import com.garralin.mobile.core.MapPos;
import com.garralin.mobile.layers.VectorLayer;
import io.reactivex.disposables.CompositeDisposable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

// 云服务详细信息页面管理
@SuppressWarnings({"rawtypes"})
public class CloudServiceDetailMgr extends BaseLayoutMgr {

    //云服务详细信息title
    private View title_cloud_detail_switch;//切换标签父控件
    private TextView title_cloud_detail_switch_tv;//国家/省级切换
    private TextView tv_cloud_type;//云服务类型
    private TextView tv_cloud_num;//云服务编号
    private View photo_frame;

    private ViewTreeObserver.OnGlobalLayoutListener mOnGlobalLayoutListener;

    public VectorLayer m_layerPoint;// 点位图层
    public VectorLayer m_layerPolygon; // 多边形图层

    //云服务详情布局
    private ViewGroup cloudServiceDetailLayout;

    //列表、图片跳转按钮
    private HorizontalListView hlv_analyze_type;
    private CloudServiceDetailAnalyseAdapter analyseAdapter;
    //用于上半部分的数据展示
    private ViewPager detailViewPager;
    private List<CloudAnalyseEntity> analyzeTypeList;
    //用于跳转Item
    private int selAnalyzeTypeIndex;//当前选择的索引
    //列表、图片跳转按钮之间的变量
    private int selAnalyzeModelIndex;
    //下半部分列表Adapter
    private ComonCloudDetailTableAdapter tableAdapter;
    //下半部分列表的默认排序
    private final static SortType DEFAULT_SORT_TYPE;
    //面积信息
    private TextView tvTotalAreas;
    //云服务分享
    private View shareView;
    private Button btn_share_oper;
    //高级查询按钮
    private LinearLayout ll_adv_query_btn;
    private ImageView iv_edit;
    //图片
    private ImageView iv_gallery;
    private ImageView task_2_task;

    private float mZoomLevel;
    private MapPos mCenterPos;

    private CloudServiceRoot mCloudServiceRoot;
    private CloudService mBasicCloudService;
    private CloudMod mCloudMod;
    private String mGalleryName;
    //是否能接受列表中的云,后台显示为确认
    private boolean mCanAccept;
    //是否能取消列表中的云，后台显示为取消
    private boolean mCanCancel;
    //当前云的分享id,若存在则页面不显示分享按钮
    private String mShareId;
    //通过聊天分享过来的消息ID,若存在则页面不显示分享按钮
    private String mChatMsgId;

    //判断高级查询结果是否有改变
    private boolean mHasNewVipQuery;
    // 判断分析类型是否切换
    private boolean mIsAnalyzeTypeChange;
    private boolean mIsVipStateChange;
    private StringBuffer strErr;

    private CompositeDisposable compositeDisposable;
    private boolean mIsShowSj;

    @Override
    public void hiddenLayout() {
        // The layout listener is detached while hidden and attached again in showLayoutFromStack,
        // so the two calls must stay paired.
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

        // The map's focus and zoom are saved on hide so that showLayoutFromStack can restore the
        // same view when this page comes back.
        mCenterPos = ((com.garralin.cloudquery_gansu.MainActivity) mContext).getMapView().getFocusPos();
        mZoomLevel = ((com.garralin.cloudquery_gansu.MainActivity) mContext).getMapView().getZoom();
    }

    @Override
    protected boolean isVisible() {
        return cloudServiceDetailLayout != null && cloudServiceDetailLayout.getVisibility() == View.VISIBLE;
    }

    @PermissionDenied
    public void onDenied() {
    }

    @PermissionCancel(rquestCode = 122)
    public void onTakeMediaPermissionCancel() {
        ToastUtil.showMsg(mContext, "请在设置中打开拍照权限，否则该功能无法使用！");
    }

    /**
     * 更新数据
     */
    public void refreshCloudDetail(int selAnalyzeTypeIndex) {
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
        // Each call scrolls by one full width at most, so a target more than a page away may stay
        // off screen.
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

        if (mCloudMod == CloudMod.Normal) {
            //编号
            if (TextUtils.isEmpty(mBasicCloudService.bh)) {
                tv_cloud_num.setVisibility(View.GONE);
            } else {
                tv_cloud_num.setVisibility(View.VISIBLE);
                //判断云类型
                if (!StringUtil.isNumeric(mBasicCloudService.bh)
                        || Integer.valueOf(mBasicCloudService.bh) >= CloudDbManager.getInstance(mContext.getApplicationContext()).getLastCloudBh(strErr) + 2) {
                    // A numeric bh at or above the last stored bh plus 2 is shown bare, with the
                    // type label hidden. If the last bh is 100, "102" shows as "102" and "101"
                    // shows as "NO.101". A non-numeric bh never reaches Integer.valueOf because of
                    // the short-circuit.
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
            // In Wy mode the number is shown inside the type label, and the number view is hidden.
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
                // In Gallery mode an empty bh falls back to the gallery name, and a null name to
                // "".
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
        mBasicCloudService = cloudService;
        mCloudMod = cloudMod;
        mGalleryName = galleryName;
        mCanAccept = canAccept;
        mCanCancel = canCancel;
        mShareId = sharedId;
        mChatMsgId = chatMsgId;
        // The HD image bytes are reloaded from the database on every setData, replacing whatever
        // the service object held.
        mBasicCloudService.imageHDByte = CloudDbManager.getInstance(mContext).getCloudHDImageFromCloud(mBasicCloudService.id, strErr);
        // The global tag is overwritten by the most recently shown cloud.
        Common.CLOUD_TAG = mBasicCloudService.tag;

        analyzeTypeList.clear();
        //获取云服务可用的分析类型
        List<CloudQueryItem> cloudNodeList = CloudUtil.getCloudQueryItemsByTag(mBasicCloudService.tag, mApp.getCloudNodeList());
        String[] analyzeTypeSrr = getAnalyzeType(mBasicCloudService.analyzeType_exchange);
        for (int i = 0; i < analyzeTypeSrr.length; i++) {
            CloudQueryItem cloudQueryItem = CloudUtil.getCloudQueryItemFromAnalyzeType(analyzeTypeSrr[i], mApp.getCloudNodeList());
            // Analyze types are skipped when the tag yields no query items or the type has no
            // matching item. Only types present in both lists are kept.
            if (!CollectionUtil.isNotEmpty(cloudNodeList) || cloudQueryItem == null) {
                continue;
            }
            //拿当前云对应标签所拥有的分析类型与cloudNodeList对比
            if (cloudNodeList.contains(cloudQueryItem)) {
                CloudAnalyseEntity entity = new CloudAnalyseEntity(cloudQueryItem);
                String tableName = CloudUtil.getImgTableName(cloudQueryItem);
                // A failed screenshot load only shows a toast. The entity is still added, possibly
                // with an empty imageList.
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
                // Entries without a cloudQueryItem get order 99, so they sort after ordered ones.
                // For orders 2 and 5 the result is 2 - 5 = -3, which puts 2 first.
                int order1 = first.cloudQueryItem != null ? first.cloudQueryItem.getOrder() : 99;
                int order2 = second.cloudQueryItem != null ? second.cloudQueryItem.getOrder() : 99;
                return order1 - order2;
            }
        });
        analyseAdapter.notifyDataSetChanged();
        tableAdapter.updateData(analyzeTypeList, mBasicCloudService.id, mBasicCloudService.mj);
        //处理下分享的样式
        if (mCanCancel || mCanAccept) {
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
                shareView.setVisibility(View.INVISIBLE);
            } else {
                shareView.setVisibility(View.VISIBLE);
            }
            btn_share_oper.setVisibility(View.GONE);
            refreshHighQuery();
        }

        if (mCloudMod == CloudMod.Gallery) {
            iv_gallery.setVisibility(View.GONE);
            task_2_task.setVisibility(View.GONE);
        } else {
            iv_gallery.setVisibility(View.VISIBLE);
            task_2_task.setVisibility(View.GONE);
        }

        // mIsShowSj is true only for the provincial basic or advanced tags.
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

    public void setData(CloudServiceRoot cloudServiceRoot, CloudService cloudService,
                        CloudMod cloudMod, String GalleryName,
                        boolean mCanAccept, boolean mCanCancel,
                        String shareId, String chatMsgId) {
        mCloudServiceRoot = cloudServiceRoot;
        // The root is stored before delegating so that NewCloudResultReceiver can match ids
        // against it. The bottom buttons and icons refresh only after the detail data is set.
        setData(cloudService, cloudMod, GalleryName, mCanAccept, mCanCancel, shareId, chatMsgId);
        refreshBottomCloudBtn();
        resetCloudAnalyseIcon();
    }

    @Override
    public void showLayout() {
        // The page currently on top of the stack is hidden before this one is shown.
        List<BaseLayoutMgr> list = mUiMgr.getLayoutStack();
        if (list.size() > 0) {
            list.get(list.size() - 1).hiddenLayout();
        }

        super.showLayout();
        // An existing layout is destroyed and rebuilt, so views are always fresh after showLayout.
        if (cloudServiceDetailLayout != null) {
            destroyLayout();
        }

        //初始化控件
        addLayout();
        // A disposed container cannot take new disposables, so a new one is created.
        if (compositeDisposable == null || compositeDisposable.isDisposed()) {
            compositeDisposable = new CompositeDisposable();
        }
    }

    @Override
    public void showLayoutFromStack() {
        addLayout();

        if (photo_frame != null && mOnGlobalLayoutListener != null)
            photo_frame.getViewTreeObserver().addOnGlobalLayoutListener(mOnGlobalLayoutListener);
        // The flags below were set by broadcasts that arrived while hidden, and they are applied
        // here on return. Each flag is cleared only after its refresh runs.
        if (mIsAnalyzeTypeChange) {
            analyzeTypeList.get(selAnalyzeModelIndex).mjSortType = DEFAULT_SORT_TYPE;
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
        if (mHasNewVipQuery || mIsVipStateChange) {
            refreshHighQuery();
            mHasNewVipQuery = false;
            mIsVipStateChange = false;
        }
        // The polygon layer is added before the point layer, the same pair that hiddenLayout
        // removed.
        if (m_layerPolygon != null) {
            ((com.garralin.cloudquery_gansu.MainActivity) mContext).getMapView().getLayers().add(m_layerPolygon);
        }
        if (m_layerPoint != null) {
            ((com.garralin.cloudquery_gansu.MainActivity) mContext).getMapView().getLayers().add(m_layerPoint);
        }

        if (mCenterPos != null) {
            ((com.garralin.cloudquery_gansu.MainActivity) mContext).getMapView().setFocusPos(mCenterPos, 0f);
            ((com.garralin.cloudquery_gansu.MainActivity) mContext).getMapView().setZoom(mZoomLevel, 0f);
        }
    }

    /**
     * 接收到新的高级查询结果
     */
    private class NewVipCloudQueryReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The flag is always set. When the page is hidden, the refresh is deferred to
            // showLayoutFromStack.
            mHasNewVipQuery = true;
            if (isVisible()) {
                refreshHighQuery();
                mHasNewVipQuery = false;
            }
        }
    }

    /**
     * 切换不同类型的结果
     */
    private class AnalyzeTypeChangeReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // When hidden, only the flag and index are stored, and showLayoutFromStack replays the
            // update.
            mIsAnalyzeTypeChange = true;
            // A missing "index" extra selects the first analyze type.
            int index = intent.getIntExtra("index", 0);
            selAnalyzeTypeIndex = index;
            if (isVisible()) {
                analyzeTypeList.get(selAnalyzeModelIndex).mjSortType = DEFAULT_SORT_TYPE;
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
            // With no current root or no services, new results cannot be matched, so the broadcast
            // is ignored.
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

            // When no id matched the loaded root, the root is reloaded from the database by
            // request id and checked again.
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
                                // This break leaves only the inner loop; the outer loop keeps
                                // scanning services.
                                break;
                            }
                        }
                    }
                }
            }

            // When hidden, mIsVipStateChange stays true, and showLayoutFromStack later calls
            // refreshHighQuery instead of refreshCloudServiceRoot.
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

        // The overlay is created before focusing so the layers exist when the map moves to the
        // cloud.
        focusAndZoomToCloud();
    }

    @Permission(value = "android.permission.CAMERA",
            requestCode = 122)
    public void takeMedia(Gallery gall) {
    }

}
