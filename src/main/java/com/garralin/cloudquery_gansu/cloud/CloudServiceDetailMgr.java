package com.garralin.cloudquery_gansu.cloud;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.garralin.cloudquery_gansu.BaseLayoutMgr;
import com.garralin.cloudquery_gansu.UiManager;
import com.garralin.cloudquery_gansu.app.SortType;
import com.garralin.cloudquery_gansu.cloud.adapter.CloudServiceDetailAnalyseAdapter;
import com.garralin.cloudquery_gansu.cloud.adapter.CloudTypeOpenAdapter;
import com.garralin.cloudquery_gansu.cloud.adapter.ComonCloudDetailTableAdapter;
import com.garralin.cloudquery_gansu.cloud.bean.AnalyzeTypeTemporal;
import com.garralin.cloudquery_gansu.cloud.bean.CloudAnalyseEntity;
import com.garralin.cloudquery_gansu.cloud.bean.CloudMod;
import com.garralin.cloudquery_gansu.cloud.bean.CloudService;
import com.garralin.cloudquery_gansu.cloud.bean.CloudServiceRoot;
import com.garralin.cloudquery_gansu.cloud.db.CloudDbManager;
import com.garralin.cloudquery_gansu.dialog.CountdownDialog;
import com.garralin.cloudquery_gansu.map.DetailCallback;
import com.garralin.cloudquery_gansu.util.ToastUtil;
import com.garralin.cloudquery_gansu.view.HorizontalListView;
import com.garralin.cloudquery_gansu.view.SegmentControl;
import com.garralin.cloudquery_gansu.workmate.bean.ArchiveTemplateBean;
import com.garralin.mobile.core.MapPos;
import com.garralin.mobile.datasources.LocalVectorDataSource;
import com.garralin.mobile.layers.VectorLayer;
import com.garralin.mobile.projections.Projection;
import com.github.chrisbanes.photoview.PhotoView;

import io.reactivex.d.f;
import io.reactivex.i;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * 智能云
 */
public class CloudServiceDetailMgr extends BaseLayoutMgr {
    private static final SortType DEFAULT_SORT_TYPE = SortType.Desc;

    /**
     * Receives the broadcast for a new VIP cloud query. It refreshes the high query at once only
     * when this layout is visible.
     */
    private class NewVipCloudQueryReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The flag is set before the visibility check. When the layout is hidden it stays
            // true, recording that a refresh is still owed.
            mHasNewVipQuery = true;
            if (isVisible()) {
                refreshHighQuery();
                mHasNewVipQuery = false;
            }
        }
    }

    private com.wenld.multitypeadapter.a_2 adapter;
    private View backView;
    private View bottom_oper_view;
    private Button btn_share_oper;
    private ImageView btn_tochart;
    private RelativeLayout captureView;
    private ViewGroup cloudServiceDetailLayout;
    private CloudTypeOpenAdapter cloudTypeOpenAdapter;
    private ImageView cloud_detail_empty_iv;
    private TextView cloud_detail_empty_text;
    private TextView cloud_detail_long_text;
    private View cloud_detail_total_below_line;
    private io.reactivex.b.a_2 compositeDisposable;
    private ViewPager detailViewPager;
    private EditText et_edit;
    private HorizontalListView hlv_analyze_type;
    private ImageView iv_base_query;
    private ImageView iv_cloud_analyse;
    private ImageView iv_cloud_type_open;
    private ImageView iv_edit;
    private ImageView iv_focus;
    private ImageView iv_gallery;
    private ImageView iv_high_query;
    private ImageView iv_locate;
    private ImageView iv_nav;
    private ImageView iv_sobot;
    private ImageView iv_special_query;
    private ImageView iv_table_top_right;
    private ImageView iv_temporal_query;
    private LinearLayout ll_adv_query_btn;
    private LinearLayout ll_base_query_btn;
    private View ll_base_querystate;
    private LinearLayout ll_cloud_detail_table_total;
    private LinearLayout ll_special_query_btn;
    private View ll_special_querystate;
    private LinearLayout ll_temporal_query_btn;
    private View ll_temporal_querystate;
    private LinearLayout ll_vip_queryother;
    private LinearLayout ll_vip_querystate;
    private LinearLayout ll_vip_twobtn;
    private ListView lv_table_detail;
    private CloudService mBasicCloudService;
    private CloudMod mCloudMod;
    private CloudServiceRoot mCloudServiceRoot;
    private View map_cloud_detail_pic_content;
    private SegmentControl map_cloud_detail_segcontrol;
    private DetailCallback myLocationOverlay;
    private View photo_frame;
    private PhotoView photoview_image;
    private PhotoView photoview_layer;
    private View popView;
    private PopupWindow popupShareWindow;
    private PopupWindow popupWindow;
    private PopupWindow popupWindowChoose;
    private PopupWindow popupWindowRename;
    private View renameView;
    private int selAnalyzeTypeIndex;
    private View shareView;
    private ComonCloudDetailTableAdapter tableAdapter;
    private ViewGroup tableView;
    private View table_top_divider_first;
    private View table_top_divider_second;
    private View table_top_right;
    private ImageView task_2_task;
    private ViewGroup titleView;
    private View title_cloud_detail_switch;
    private TextView title_cloud_detail_switch_tv;
    private TextView tvTotalAreas;
    private TextView tv_base_query_two;
    private TextView tv_cancel;
    private TextView tv_cloud_num;
    private TextView tv_cloud_type;
    private TextView tv_cloud_type_choose;
    private TextView tv_confirm;
    private TextView tv_high_query_two;
    private TextView tv_source;
    private TextView tv_special_query_two;
    private TextView tv_table_mj_cal;
    private TextView tv_table_mj_draw;
    private TextView tv_table_result;
    private TextView tv_table_top_left;
    private TextView tv_table_top_mid;
    private TextView tv_table_top_right;
    private TextView tv_temporal_query_two;
    private View view_analyze_type;
    private LinearLayout view_empty;
    private LinearLayout view_long;

    /**
     * Shared by the share, temporal and new-query requests. Text is only appended, so messages
     * from earlier failures stay in it.
     */
    private StringBuffer strErr = new StringBuffer();//发送出错返回错误信息
    private StringBuffer strHtml = new StringBuffer();//发送成功返填充信息
    private String mChatMsgId;
    private String mShareId;

    private String mGalleryName;

    private MapPos mCenterPos;
    private float mZoomLevel;
    private ProgressDialog mProgressDialog;

    private final float mPointSize = 18.0f;
    private boolean mCanAccept = false;
    private boolean mCanCancel = false;

    private static final int INIT_ANALYZETYPE_SELINDEX = 0;
    /**
     * Kept apart from the public model indices 0, 1 and 2.
     */
    private static final int ANALYZE_MODEL_IMG_INDEX = -2;
    //分析模板索引
    public static final int ANALYZE_MODEL_JT_INDEX = 0;
    public static final int ANALYZE_MODEL_THEMATIC_MAP_INDEX = 1;
    public static final int ANALYZE_MODEL_ONLINE_MAP_INDEX = 2;

    private int initAnalyzeModelIndex = INIT_ANALYZETYPE_SELINDEX;//初始值为分析模板第一条数据的选择索引
    /**
     * Starts out equal to initAnalyzeModelIndex, which is 0 (INIT_ANALYZETYPE_SELINDEX).
     */
    private int selAnalyzeModelIndex = initAnalyzeModelIndex;
    /**
     * Starts at -1, a value that matches none of the model index constants declared here (-2, 0,
     * 1, 2).
     */
    private int preAnalyzeModelIndex = -1;


    private int selPicIndex = 0;
    private boolean hasLayerPic = false;
    private boolean hasImagePic = false;
    private List<byte[]> picBytes = new ArrayList<>();

    private CloudServiceDetailAnalyseAdapter analyseAdapter;
    private List<CloudAnalyseEntity> analyzeTypeList = new ArrayList<>();

    /**
     * Starts at 0, so the first visible layout with a non-zero frame height always calls
     * setPhotoFrame.
     */
    private int mPrePhotoFrameHeight = 0;
    private Projection mProj = null;
    private LocalVectorDataSource m_vdsPolygon = null;
    private LocalVectorDataSource m_vdsPoint = null;
    public VectorLayer m_layerPolygon = null;
    public VectorLayer m_layerPoint = null;
    private boolean mIsNeedVipQuery = true;
    private boolean mIsAnalyzeTypeChange = false;
    private boolean mHasNewVipQuery = false;
    private boolean mIsVipStateChange = false;

    private List<AnalyzeTypeTemporal> remoteTemporals = new ArrayList<>();
    private List<AnalyzeTypeTemporal> landTemporals = new ArrayList<>();
    private List<AnalyzeTypeTemporal> farmTemporals = new ArrayList<>();
    private List<AnalyzeTypeTemporal> planTemporals = new ArrayList<>();
    private boolean mNeedAdvJbntbh = true;
    private int mNeedQueryTime = 0;
    private boolean m_bResult = false;
    private boolean mIsShowSj = false;
    private StringBuffer cloudErr = new StringBuffer();


    /**
     * These message codes (1 to 4) must stay distinct, because handleMessage tells the requests
     * apart by msg.what alone.
     */
    private static final int Create_Success = 1;
    private static final int Create_Fail = 2;
    private static final int SERVER_GET_TEMPORAL = 3;
    private static final int REQUEST_ADV_CLOUD_NEW = 4;

    private static final int TAKE_MEDIO = 10003;


    private NewVipCloudQueryReceiver mNewVipCloudQueryBroadcastReceiver;
    private NewCloudResultReceiver mNewCloudResultBroadcast;
    private AnalyzeTypeChangeReceiver mAnalyzeTypeChangeBroadcastReceiver;


    public CloudServiceDetailMgr(Context context, ViewGroup parentLayout,
                                 UiManager mgr) {
        super(context, parentLayout, mgr);
    }

    private ViewTreeObserver.OnGlobalLayoutListener mOnGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            int heightPhotoFrame = photo_frame.getHeight();
            Log.i("haha", "onGlobalLayout: " + heightPhotoFrame + ", " + mPrePhotoFrameHeight);

            // Layout callbacks keep arriving while hidden. They are ignored so that the frame is
            // not resized off screen.
            if (!isVisible()) {
                return;
            }

            // Only a real height change reaches setPhotoFrame. Repeated layout passes with the
            // same height do nothing.
            if (heightPhotoFrame == mPrePhotoFrameHeight) {
                return;
            }

            Log.i("haha", "height changed ");
            // The stored height is only updated while visible. A change that happens while hidden
            // is picked up on the first visible layout pass.
            mPrePhotoFrameHeight = heightPhotoFrame;
            setPhotoFrame();
        }
    };


    private long startTime = 0;

    /**
     * 执行时间超过10秒的
     */
    Runnable timeout_Runnable = new Runnable() {
        @Override
        public void run() {
            long now = System.currentTimeMillis();
            // Polled once a second rather than posted once with a 10 s delay. startTime must be
            // set just before the first post: left at 0, now - 0 is far above 10000 and the
            // request fails on the first run.
            if (now - startTime > 10000) {
                strErr.append("连接超时，请重新生成！");
                mHandler.sendEmptyMessage(Create_Fail);
            } else {
                // Reposts itself, so it keeps running until a Create_Success or Create_Fail
                // message removes it.
                mHandler.postDelayed(this, 1000);
            }
        }
    };

    /**
     * Handles the results of the share, temporal and new-query requests on the thread that owns
     * this handler.
     */
    Handler mHandler = new Handler() {

        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            if (msg.what == Create_Success)//分享请求成功
            {
                map_cloud_detail_segcontrol.setVisibility(View.VISIBLE);
                // Removing the pending timeout check here stops it from later sending Create_Fail
                // after the request has already succeeded.
                mHandler.removeCallbacks(timeout_Runnable);
                mProgressDialog.dismiss();
                //获取分享信息

                String sharestr = "我发起了一次智能云查询，图表清晰，还有截图！复制整段信息，打开【智能管理】看结果。还没安装智能管理？点此查看截图或下载App，"
                        + strHtml.toString();
                // The share text is the fixed prompt followed by whatever strHtml holds at this
                // moment.
                shareLink(sharestr);


            } else if (msg.what == Create_Fail)//分享请求返回失败
            {
                map_cloud_detail_segcontrol.setVisibility(View.VISIBLE);
                // Also removed on failure, so a timeout and a server failure do not both report an
                // error.
                mHandler.removeCallbacks(timeout_Runnable);
                mProgressDialog.dismiss();
                ToastUtil.showMsg(mContext, "链接生成失败！--" + strErr.toString());
            } else if (msg.what == SERVER_GET_TEMPORAL)//获取时相请求返回
            {
                mProgressDialog.dismiss();
                // m_bResult and strErr must be filled in before this message is sent. The handler
                // only reads them.
                if (!m_bResult) {
                    ToastUtil.showMsg(mContext, "数据初始化失败：" + strErr);
                    return;
                } else {
                    // On success this layout is hidden, and the remote and land temporals go to
                    // the cloud service manager. Farm and plan temporals are not passed.
                    hiddenLayout();
                    mUiMgr.getCloudServiceMgr().showLayout();
                    mUiMgr.getCloudServiceMgr().setData(mBasicCloudService, mCloudMod, remoteTemporals, landTemporals);
                }
            } else if (msg.what == REQUEST_ADV_CLOUD_NEW)//新增智能云服务请求返回
            {
                mProgressDialog.dismiss();
                if (m_bResult) {
                    // The dialog cannot be dismissed by the user. It is closed only by the 3500 ms
                    // timer below.
                    final CountdownDialog countdownDialog = new CountdownDialog(mContext, String.valueOf(15));
                    countdownDialog.setCancelable(false);
                    countdownDialog.setCanceledOnTouchOutside(false);
                    countdownDialog.show();

                    i.b(3500, TimeUnit.MILLISECONDS)
                            .a(io.reactivex.a.b.a_2.a())
                            .b(new f<Long>() {
                                @Override
                                public void accept(Long aLong) throws Exception {
                                    countdownDialog.dismiss();
                                }
                            });
                    // 在数据库中添加该项纪录
                    CloudService newCloudService = (CloudService) msg.obj;

                    // The state is reset to 0 before the record is written to the local database.
                    newCloudService.state = 0;
                    // 将该纪录核查结果保存到本地数据库
                    CloudDbManager dbMgr = CloudDbManager.getInstance(mContext);
                    boolean bResult = dbMgr.addNewCloudToDb(newCloudService, strErr);
                    if (!bResult) {
                        // 保存结果时出错
                        ToastUtil.showMsg(mContext, "将新增云查询写入数据库失败！---" + String.valueOf(strErr));
                    }

                    // Sent even when the database write failed, so listeners are told about the
                    // new query either way.
                    mContext.sendBroadcast(new Intent("vip.cloud.add"));//VIP云查询新增
                } else {
                    mProgressDialog.dismiss();
                    ToastUtil.showMsg(mContext, "发送请求失败：" + String.valueOf(strErr) , 4000);
                    return;
                }
            }
        }
    };

    private List<ArchiveTemplateBean> beanList = new ArrayList<>();


}
