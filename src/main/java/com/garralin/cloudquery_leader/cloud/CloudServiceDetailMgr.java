package com.garralin.cloudquery_leader.cloud;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;
import com.garralin.cloudquery_leader.BaseLayout;
import com.garralin.cloudquery_leader.MgrRegistry;
import com.garralin.cloudquery_leader.app.Common;
import com.garralin.cloudquery_leader.app.SortType;
import com.garralin.cloudquery_leader.cloud.adapter.CloudServiceDetailAnalyseRecyclerAdapter;
import com.garralin.cloudquery_leader.cloud.adapter.CloudTypeOpenAdapter;
import com.garralin.cloudquery_leader.cloud.adapter.ComonCloudDetailTableRecyAdapter;
import com.garralin.cloudquery_leader.cloud.adapter.EvidenceBankListAdapter;
import com.garralin.cloudquery_leader.cloud.adapter.EvidencePhotoPagerAdapter;
import com.garralin.cloudquery_leader.cloud.bean.AnalyzeTypeTemporal;
import com.garralin.cloudquery_leader.cloud.bean.CloudAnalyseEntity;
import com.garralin.cloudquery_leader.cloud.bean.CloudMod;
import com.garralin.cloudquery_leader.cloud.bean.CloudService;
import com.garralin.cloudquery_leader.cloud.bean.CloudServiceRoot;
import com.garralin.cloudquery_leader.cloud.bean.EvidenceBankBean;
import com.garralin.cloudquery_leader.cloud.db.CloudDbManager;
import com.garralin.cloudquery_leader.util.ConnectUtil;
import com.garralin.cloudquery_leader.util.ThreadUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.cloudquery_leader.view.SegmentControl;
import com.garralin.cloudquery_leader.workmate.bean.ArchiveTemplateBean;
import com.garralin.mobile.core.MapPos;
import com.garralin.mobile.datasources.LocalVectorDataSource;
import com.garralin.mobile.layers.VectorLayer;
import com.garralin.mobile.projections.Projection;
import com.garralin.mobile.vectorelements.Marker;
import com.github.chrisbanes.photoview.PhotoView;

import app.dialog.SuccessDialog;
import io.reactivex.disposables.CompositeDisposable;
import app.location2.LocationOverlay;
import rx.RxObservable;
import rxandroid.RxAndroidSchedulers;
import rxfunction.RxConsumer;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Detail page for one cloud query. mHandler, timeout_Runnable and the receivers all run on the
 * thread that built this object, so they can touch views directly.
 */
public class CloudServiceDetailMgr extends BaseLayout {
    private ViewGroup cloudServiceDetailLayout;
    private ViewGroup titleView;
    private ImageView left_img;
    private View title_cloud_detail_switch;
    private TextView title_cloud_detail_switch_tv;
    private boolean mIsShowSj = false;
    private ImageView right_img;
    private ViewGroup tableView;
    private ListView lv_table_detail;
    private ImageView iv_table_top_right;
    private View table_top_right;
    private TextView tv_back;
    private View backView;
    private CloudServiceDetailAnalyseRecyclerAdapter analyseAdapter;
    com.wenld.multitypeadapter.CommonAdapter adapter;
    CloudService mBasicCloudService;
    CloudMod mCloudMod;
    private Projection mProj = null;
    private RelativeLayout captureView;

    private final float mPointSize = 18.0F;
    private LocalVectorDataSource m_vdsPolygon = null;// 数据源
    private LocalVectorDataSource m_vdsPoint = null;// 数据源
    public VectorLayer m_layerPolygon = null;// 界址点面
    public VectorLayer m_layerPoint = null;// 界址点点
    private MapPos mCenterPos;
    private float mZoomLevel;
    private LocationOverlay myLocationOverlay;
    private ComonCloudDetailTableRecyAdapter tableAdapter;
    private CloudTypeOpenAdapter cloudTypeOpenAdapter;
    private PopupWindow popupWindowChoose;
    private PopupWindow popupWindow;
    private PopupWindow popupWindowRename;
    PopupWindow popupShareWindow;//分享
    private ViewPager detailViewPager;
    private View popView;
    private View shareView;
    private View renameView;
    private String mShareId;
    ProgressDialog mProgressDialog;
    String mChatMsgId;
    private ImageView iv_cloud_type_open;
    private RecyclerView recycleView_analyze_type;
    private ImageView iv_cloud_analyse;
    private LinearLayout ll_iv_cloud_analyse;
    private View view_analyze_type;
    private ImageView iv_gallery;//右下角图库
    private TextView cloud_detail_long_text;//长文本
    private ImageView iv_locate;//左下角定位
    private ImageView iv_nav;
    private ImageView iv_edit;//重命名
    private ImageView iv_focus;//右下角聚焦、放大缩小
    private ImageView iv_high_query;//查看地物的更多信息
    private ImageView iv_base_query;
    private ImageView iv_temporal_query;
    private ImageView iv_special_query;
    private Button btn_tochart;//跳转统计
    private Button btn_share_oper;//分享
    private TextView tv_cloud_type_choose;//类型选择

    private View map_cloud_detail_pic_content;
    private PhotoView photoview_image;
    private PhotoView photoview_layer;
    private RelativeLayout ll_vp_points;//整个高分辨率影像的实体
    private HorizontalScrollView ll_rv_list;//高分辨率影像的标志点list列表，可以横向滑动
    private RecyclerView rv_evidence_points;//高分辨率影像的标志点list列表，
    private ViewPager vp_evidence_points;//高分辨率影像的标志点分屏预览
    private LinearLayout ll_button;//切换按钮
    private TextView tv_table_top_left;
    private TextView tv_table_top_mid;
    private TextView tv_table_top_right;
    private TextView tv_table_result;
    private TextView tv_table_mj_draw;
    private TextView tv_table_mj_cal;
    private TextView tv_cloud_num;
    private TextView tv_source;//案件来源
    private TextView tv_cloud_type;//云查询类型
    private TextView tv_confirm;//确认提交云服务
    private TextView tv_cancel;//取消提交云服务
    private TextView tv_base_query_two;//三级固定查询按钮
    private TextView tv_temporal_query_two;
    private TextView tv_high_query_two;
    private TextView tv_special_query_two;
    private LinearLayout ll_vip_querystate;//高分辨率查询状态
    private View ll_base_querystate;//基础信息查询状态
    private View ll_special_querystate;//专题信息查询状态
    private View ll_temporal_querystate;//时序信息查询状态
    private View table_top_divider_first;//table第一条line
    private View table_top_divider_second;
    private View cloud_detail_total_below_line;
    private LinearLayout ll_vip_twobtn;//高分辨率两个操作按钮
    private LinearLayout ll_iv_nav;//导航
    private SegmentControl map_cloud_detail_segcontrol;//切换
    private LinearLayout ll_vip_queryother;//高分辨率上面其他操作按钮框
    private LinearLayout ll_base_query_btn;//基础查询
    private LinearLayout ll_adv_query_btn;//高级查询
    private LinearLayout ll_special_query_btn;//专题查询
    private LinearLayout ll_temporal_query_btn;//时序查询
    private LinearLayout view_long;//长文本
    private LinearLayout view_empty;
    private LinearLayout ll_cloud_detail_table_total;//table总东控件
    private TextView cloud_detail_empty_text;
    private HighQueryReceiver mNewVipCloudQueryBroadcastReceiver;//广播监听器
    private int selAnalyzeTypeIndex;//分析类型索引
    private AnalyzeTypeChangeReceiver mAnalyzeTypeChangeBroadcastReceiver;//监听分析类型的改变
    private NewCloudResultReceiver mNewCloudResultBroadcast;//广播监听器
    private CloudServiceRoot mCloudServiceRoot;//接收广播bean实体
    private TextView tvTotalAreas;
    private boolean mCanAccept=false;//是否可以接受协作下来的任务
    private boolean mCanCancel=false;//是否可以撤销协作的任务
    private final static int TAKE_MEDIO=10003;
    private EditText et_edit;
    private static final int Create_Success=1;
    private static final int Create_Fail=2;
    private static final int SERVER_GET_TEMPORAL=3;
    private static final int INIT_ANALYZETYPE_SELINDEX=0;
    private static final int REQUEST_ADV_CLOUD_NEW=4;
    public static final int ANALYZE_MODEL_JT_INDEX=0;
    public static final int ANALYZE_MODEL_THEMATIC_MAP_INDEX=1;
    public static final int ANALYZE_MODEL_ONLINE_MAP_INDEX=2;
    /**
     * The image model uses -2. This keeps it apart from the model indices 0 to 2 and from the -1
     * start value of preAnalyzeModelIndex.
     */
    private static final int ANALYZE_MODEL_IMG_INDEX=-2;

    private int initAnalyzeModelIndex=ANALYZE_MODEL_JT_INDEX;//初始化分析模板的索引值
    private int selAnalyzeModelIndex=ANALYZE_MODEL_JT_INDEX;//分析模板的索引值
    /**
     * -1 matches no model index constant, so the first selected model always differs from it.
     */
    private int preAnalyzeModelIndex=-1;//分析模板的索引值
    private int selPicIndex=0;//当前图片对应List位置
    private boolean hasLayerPic=false;
    private boolean hasImagePic=false;
    private List<byte[]> picBytes=new ArrayList<>();
    private List<CloudAnalyseEntity> analyzeTypeList=new ArrayList<>();
    private int mPrePhotoFrameHeight=0;
    private View photo_frame;//横竖照片展示的控件

    private boolean mIsNeedVipQuery=true;
    private boolean mIsAnalyzeTypeChange=false;
    private boolean mHasNewVipQuery=false;
    private boolean mIsVipStateChange=false;
    /**
     * Shared error text for worker threads and the handler. Callers append to it, and the handler
     * shows its current contents.
     */
    StringBuffer strErr=new StringBuffer();
    private StringBuffer strHtml=new StringBuffer();
    private List<AnalyzeTypeTemporal> remoteTemporals=new ArrayList<>();
    private List<AnalyzeTypeTemporal> landTemporals=new ArrayList<>();
    private List<AnalyzeTypeTemporal> farmTemporals=new ArrayList<>();
    private List<AnalyzeTypeTemporal> planTemporals=new ArrayList<>();
    private boolean mNeedAdvJbntbh=true;
    private int mNeedQueryTime=0;
    boolean m_bResult=false;
    StringBuffer cloudErr=new StringBuffer();

    private String mGalleryName;
    /**
     * Sets mHasNewVipQuery first. If the page is hidden, the flag stays true so the refresh can
     * happen later. It is cleared only after refreshHighQuery() has run while visible.
     */
    private class HighQueryReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent){
            mHasNewVipQuery=true;
            if(isVisible()) {
                refreshHighQuery();
                mHasNewVipQuery=false;
            }
        }
    }
    private static final SortType DEFAULT_SORT_TYPE=SortType.Desc;
    private LinearLayout ll_evidence_bank;//证据图片
    private EvidencePhotoPagerAdapter photoPagerAdapter;
    private EvidenceBankListAdapter evidenceBankListAdapter;
    private View bottom_oper_view;

    private ImageView task_2_task;

    private CompositeDisposable compositeDisposable;
    private List<EvidenceBankBean> evidenceBankBeans=new ArrayList<>();
    private List<List<EvidenceBankBean>> evidenceList=new ArrayList<>();
    private List<EvidenceBankBean> photoBeans=new ArrayList<>();
    private EvidenceBankBean showMedia;


    public CloudServiceDetailMgr(Context context, ViewGroup layoutView, MgrRegistry uiMgr) {
        super(context, layoutView, uiMgr);
    }

    /**
     * Registered on the photo frame's view tree. It fires on every layout pass, so it reacts only
     * to a real height change while the page is visible.
     */
    private ViewTreeObserver.OnGlobalLayoutListener mOnGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            int height = photo_frame.getHeight();
            Log.i("haha", "onGlobalLayout: " + height + ", " + mPrePhotoFrameHeight);
            if (isVisible() && (height != mPrePhotoFrameHeight)) {
                Log.i("haha", "height changed ");
                // The new height is stored before setPhotoFrame() runs. If that call starts
                // another layout pass at the same height, it stops at the comparison instead of
                // looping.
                mPrePhotoFrameHeight = height;
                setPhotoFrame();
            }
        }
    };

    private Marker marker = null;
    private long startTime = 0L;

    // 链接生成超时检测，超过10秒按失败处理
    Runnable timeout_Runnable = new Runnable() {
        @Override
        public void run() {
            // startTime must be set before this is first posted. It is checked about once per
            // second, and any time more than 10000 ms counts as failure. With drift, the failure
            // can arrive at roughly 10 to 11 s.
            long elapsed = System.currentTimeMillis() - startTime;
            if (elapsed > 10000L) {
                strErr.append("\u8fde\u63a5\u8d85\u65f6\uff0c\u8bf7\u91cd\u65b0\u751f\u6210\uff01");
                // Reuses the failure path (what == 2), which also removes this callback and closes
                // the dialog.
                mHandler.sendEmptyMessage(2);
                return;
            }
            // Reposts itself until mHandler sees what 1 or 2 and calls
            // removeCallbacks(timeout_Runnable).
            mHandler.postDelayed(this, 1000L);
        }
    };

    /**
     * Built with the no-argument constructor, so it is tied to the Looper of the thread that
     * creates this object. The message codes 1 to 4 match Create_Success, Create_Fail,
     * SERVER_GET_TEMPORAL and REQUEST_ADV_CLOUD_NEW. mProgressDialog must already exist when any
     * of them arrive.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                // The segment control comes back on both success and failure. Each branch also
                // stops the timeout check first, so a late tick cannot report failure after a
                // result.
                map_cloud_detail_segcontrol.setVisibility(View.VISIBLE);
                mHandler.removeCallbacks(timeout_Runnable);
                mProgressDialog.dismiss();
                String shareText = "\u6211\u53d1\u8d77\u4e86\u4e00\u6b21\u667a\u80fd\u4e91\u67e5\u8be2\uff0c\u56fe\u8868\u6e05\u6670\uff0c\u8fd8\u6709\u622a\u56fe\uff01\u590d\u5236\u6574\u6bb5\u4fe1\u606f\uff0c\u6253\u5f00\u3010\u667a\u80fd\u7ba1\u7406\u3011\u770b\u7ed3\u679c\u3002\u8fd8\u6ca1\u5b89\u88c5\u667a\u80fd\u7ba1\u7406\uff1f\u70b9\u6b64\u67e5\u770b\u622a\u56fe\u6216\u4e0b\u8f7dApp\uff0c"
                        + strHtml.toString();
                // strHtml must hold the generated link by the time what == 1 is sent. It is
                // appended after the fixed text.
                shareLink(shareText);
            } else if (msg.what == 2) {
                map_cloud_detail_segcontrol.setVisibility(View.VISIBLE);
                mHandler.removeCallbacks(timeout_Runnable);
                mProgressDialog.dismiss();
                ToastUtil.showMsg(mContext, "\u94fe\u63a5\u751f\u6210\u5931\u8d25\uff01--" + strErr.toString());
            } else if (msg.what == 3) {
                mProgressDialog.dismiss();
                // m_bResult and strErr are written by the sender before the message is posted.
                // This branch only reads them.
                if (m_bResult) {
                    // This page is hidden before the temporal page is shown and filled with the
                    // remote and land sequences.
                    hiddenLayout();
                    mUiMgr.getCloudTemporalMgr().showLayout();
                    mUiMgr.getCloudTemporalMgr().setData(mBasicCloudService, mCloudMod, remoteTemporals, landTemporals);
                } else {
                    ToastUtil.showMsg(mContext, "\u6570\u636e\u521d\u59cb\u5316\u5931\u8d25\uff1a" + strErr);
                }
            } else if (msg.what == 4) {
                mProgressDialog.dismiss();
                if (m_bResult) {
                    SuccessDialog successDialog = new SuccessDialog(mContext, String.valueOf(15));
                    successDialog.setCancelable(false);
                    successDialog.setCanceledOnTouchOutside(false);
                    successDialog.show();
                    // The success dialog cannot be cancelled by the user. It is closed by this
                    // timer 2000 ms later on the main thread.
                    RxObservable.timer(2000L, TimeUnit.MILLISECONDS)
                            .observeOn(RxAndroidSchedulers.mainThread())
                            .subscribe(new RxConsumer<Long>() {
                                @Override
                                public void accept(Long tick) throws Exception {
                                    successDialog.dismiss();
                                }
                            });
                    // For what == 4, msg.obj must be a CloudService, or the cast throws.
                    CloudService newCloud = (CloudService) msg.obj;
                    // state is reset to 0 before the record is written to the database.
                    newCloud.state = 0;
                    if (!CloudDbManager.getInstance(mContext).addNewCloudToDb(newCloud, strErr)) {
                        ToastUtil.showMsg(mContext,
                                "\u5c06\u65b0\u589e\u4e91\u67e5\u8be2\u5199\u5165\u6570\u636e\u5e93\u5931\u8d25\uff01---"
                                + String.valueOf(strErr));
                    }
                    // Sent even when the database write failed, so listeners are told in both
                    // cases.
                    mContext.sendBroadcast(new Intent("vip.cloud.add"));
                } else {
                    mProgressDialog.dismiss();
                    ToastUtil.showMsg(mContext,
                            "\u53d1\u9001\u8bf7\u6c42\u5931\u8d25\uff1a" + String.valueOf(strErr), 4000L);
                }
            }
        }
    };

    List<ArchiveTemplateBean> beanList = new ArrayList<>();

    /**
     * The checks run in order and stop at the first failure: empty share id, offline login, then
     * no network. No dialog or thread is started until all three pass.
     */
    private void acceptCloud(String shareId, String chatMsgId) {
        if (TextUtils.isEmpty(shareId)) {
            ToastUtil.showMsg(mContext, "\u4e91\u67e5\u8be2\u5206\u4eabid\u4e3a\u7a7a");
            return;
        }
        if (!mApp.isOnlineLogin()) {
            ToastUtil.showMsg(mContext,
                    "\u79bb\u7ebf\u767b\u5f55\u72b6\u6001\uff0c\u4e0d\u652f\u6301\u4f7f\u7528\u8be5\u529f\u80fd!");
            return;
        }
        if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showMsg(mContext,
                    "\u5f53\u524d\u7f51\u7edc\u8fde\u63a5\u4e0d\u53ef\u7528\uff0c\u8bf7\u6253\u5f00\u7f51\u7edc\u540e\u518d\u91cd\u8bd5\uff01");
            return;
        }
        // Created once and reused by later calls. Only the message text changes.
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(mContext);
            Common.SetProgressDialog(mProgressDialog, 0);
        }
        mProgressDialog.setMessage("\u6570\u636e\u83b7\u53d6\u4e2d...");
        mProgressDialog.show();
        ArrayList list = new ArrayList<>();
        // 子线程中获取分享的云查询数据
        ThreadUtil.runOnSubThreadC(() -> {
            // Runs off the main thread. strErr is a StringBuffer, so this append is synchronized
            // with reads on the main thread.
            boolean success = mApp.getSurveyLogic().acceptShareCloud(shareId, list, chatMsgId, strErr);
            // The result goes back through mHandler. The dialog is closed here on both success and
            // failure, and only failure shows a message.
            mHandler.post(() -> {
                mProgressDialog.dismiss();
                if (!success) {
                    ToastUtil.showMsg(mContext, "\u83b7\u53d6\u5931\u8d25\uff1a" + strErr);
                }
            });
        });
    }

}
