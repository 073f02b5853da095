package com.garralin.cloudquery_leader.dailytask;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.garralin.cloudquery_leader.BaseLayout;
import com.garralin.cloudquery_leader.cloud.bean.CloudService;
import com.garralin.cloudquery_leader.dailytask.bean.TaskDczfTb;
import com.garralin.cloudquery_leader.dailytask.bean.TaskJflzFw;
import com.garralin.cloudquery_leader.dailytask.bean.TaskJflzPrj;
import com.garralin.cloudquery_leader.dailytask.bean.TaskLzgdPrj;
import com.garralin.cloudquery_leader.dailytask.bean.TaskLzgdTb;
import com.garralin.cloudquery_leader.dailytask.bean.TaskPrj;
import com.garralin.cloudquery_leader.dailytask.bean.TaskXfjbPrj;
import com.garralin.cloudquery_leader.dailytask.bean.TaskXfjbTb;
import com.garralin.cloudquery_leader.dailytask.fragment.JFLZWyxxFzFragment;
import com.garralin.cloudquery_leader.dailytask.fragment.LZGDWyxxFzFragment;
import com.garralin.cloudquery_leader.dailytask.fragment.base.BaseFragment;
import com.garralin.cloudquery_leader.dailytask.fragment.base.BaseJbxxFragment;
import com.garralin.cloudquery_leader.dailytask.fragment.base.BasePhotoFragment;
import com.garralin.cloudquery_leader.dailytask.fragment.base.BaseWithAudioFragment;
import com.garralin.cloudquery_leader.gallery.bean.FlyResult;
import com.garralin.cloudquery_leader.gallery.bean.Gallery;
import com.garralin.cloudquery_leader.gallery.bean.Media;
import com.garralin.cloudquery_leader.gallery.record.AudioRecordButton;
import com.garralin.cloudquery_leader.util.GpsUtils;
import com.garralin.cloudquery_leader.view.DataExportDialog;
import com.garralin.cloudquery_leader.widget.scroll.ScrollLayout;
import com.garralin.mobile.datasources.LocalVectorDataSource;
import com.garralin.mobile.layers.VectorLayer;
import com.garralin.mobile.vectorelements.Marker;
import com.garralin.mobile.vectorelements.Polygon;

import app.location2.LocationOverlay;
import garralin.tdtlibrary.util.GeoPoint;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * 日常图斑 综合详情界面
 */
public class DailyTaskPrjTbDetailMgr extends BaseLayout implements View.OnClickListener, BaseFragment.OnKeyBoardLister {

    private int maxOffset;                        //最大偏移量
    private int minOffset;                        //最小偏移量
    private int exitOffset;

    private BasePhotoFragment photoFragment;                    //照片界面
    private BaseWithAudioFragment situationFragment;            //权属详情Fragment或扰动详情Fragment
    private BaseJbxxFragment jbxxFragment;                        //APP内基本信息
    /**
     * Read together with the fragment's own visibility when deciding whether the bottom action
     * layout may return after a scroll.
     */
    private boolean isShowSituatFG = false;                    //权属详情Fragment或扰动详情Fragment 是否显示
    private boolean isShowJbxxFG = false;                    //APP内基本信息Fragment 是否显示
    private boolean isShowLzgdFzFG;
    private boolean isWjbsBackXf;
    private View view_fz_top;                    //顶部导航条
    private View view_fz_back;                //返回按键
    private View view_fz_del;
    private TextView tv_fz_title;                //任务标题
    private TextView tv_fz_sdzp;
    private TextView task_detail_video_tv;
    private ImageView task_detail_video_iv;
    private ImageView backSnapDetail;                    //快照详情返回
    private View view_fg_fz;
    private TextView tv_fz_sxxx;                //权属详情

    private View iv_layer_style;                    //网络地图图层切换
    private View iv_close_reset_detail;


    private ImageView ivSync;

    private ImageView iv_satellite;                    //卫星试图切换按钮
    private TextView tv_satellite;                    //卫星试图切换按钮

    private TextView tv_wy_name, tvDikuai;
    private View view_fg_detail;
    private View view_fz_title;
    private View dikuaiImg;
    private Button bottomCancelShareBtn;
    private Button bottomSaveShareBtn;
    private View view_reset_detail;
    private View view_add_zd;
    private View view_draw_zd;
    private View view_audio;
    private View view_bg;
    private AudioRecordButton audioRecordBt;


    private ViewGroup snapDetailLayout;        //任务详情界面
    private RelativeLayout snapDetailWidgets;    //任务详情界面控件
    private ImageView snapDetailIvLocate;        //定位
    private ImageView snapDetailIvFocus;        //照片聚焦
    private ImageView snapDetailIvArchive;        //归档
    private ImageView snapDetailIvNav;            //导航
    private ImageView snapDetailIvCloud;        //云分析
    private LinearLayout savePhotoReal, delPhotoReal, backPhotoReal;


    private FrameLayout frame;
    private ScrollLayout scrollLayout;


    private CloudResultReceiver cloudResultReciver;
    private List<CloudService> cloudServices;


    private boolean isNewAdd = false;
    private boolean isNeedSave = false;


    private DataExportDialog uploadDialog;

    private LinearLayout bottomActionLayout, bottomAction;
    private LinearLayout wySnapDetail;

    private LinearLayout wjbsJbxxDetail, photoSnapDetail, task_detail_video_ll;
    private PopupWindow synPopupWindow;

    private TextView tv_syn_confirm;
    private TextView tv_syn_cancel;
    private ImageView iv_syn_media;
    private ImageView iv_syn_task;
    private LZGDWyxxFzFragment lzgdWyxxFzFragment;
    private JFLZWyxxFzFragment jflzWyxxFzFragment;

    private TaskPrj taskPrj;
    private TaskLzgdTb taskLzgdTb;
    private TaskXfjbPrj taskXfjbPrj;
    private TaskXfjbTb taskXfjbTb;
    private TaskJflzFw taskJflzFw;
    private TaskDczfTb taskDczfTb;
    private TaskJflzFw showJflzFw;
    private TaskLzgdTb showLzgdTb;
    /**
     * Created empty so these lists are never null before data is loaded.
     */
    private List<TaskLzgdTb> lzgdTbList = new ArrayList<TaskLzgdTb>();
    private List<TaskJflzFw> jflzFwList = new ArrayList<TaskJflzFw>();
    private List<Media> medias = new ArrayList<>();

    private GeoPoint lastLoca;

    private Gallery gallery;

    private boolean isLzgdFwChange;
    private boolean plotAreaChange;//标绘图斑是否改变
    private boolean isDrawZd = false;


    private LocalVectorDataSource m_vdsPolygon = null;    //地图多边形数据源
    private VectorLayer m_layerPolygon = null;
    private Hashtable<String, Marker> arrowMarkers = new Hashtable<String, Marker>();
    private StringBuffer error = new StringBuffer();
    private Polygon playingPolygon;
    private Marker playingVideoMaker;

    private LocationOverlay myLocationOverlay;                //当前位置定位点

    private boolean isDrawShap = false;

    private String mChatMsgId;

    private boolean mIsDeleted = false;

    private static final int REQUEST_GALLERY_SAVE = 0X003;
    private GalleryDelReceiver mGalleryDelReceiver;

    private String mShareId;
    private String mUserTarget;
    private boolean mCanCancel;
    private boolean mIsOnlinePreview;

    private static final int REQUEST_ADV_CLOUD_NEW = 0X02;
    private List<FlyResult> flyResults = new ArrayList<>();
    private StringBuffer strErr = new StringBuffer();
    private boolean m_bVideoResult = false;
    private boolean m_bResult = false;

    private int mNeedQueryTime = 0;

    private ProgressDialog mProgress;
    private ProgressDialog mProgressDialog;
    private ScrollLayout.OnScrollChangedListener mOnScrollChangedListener = new ScrollLayout.OnScrollChangedListener() {

        @Override
        public void onScrollProgressChanged(float progress) {
        }

        @Override
        public void onScrollFinished(ScrollLayout.Status status) {

            // In the CLOSED state the map widgets are hidden. Every other state, EXIT included,
            // shows them.
            if (status == ScrollLayout.Status.CLOSED) {
                if (snapDetailWidgets != null) {
                    snapDetailWidgets.setVisibility(View.GONE);
                }

            } else {
                if (snapDetailWidgets != null) {
                    snapDetailWidgets.setVisibility(View.VISIBLE);
                }
            }
            // On EXIT only the controls of the current mode are hidden. The local bottom bar and
            // plot image are hidden when not previewing online, the save button only in online
            // preview, and the cancel button only when cancelling is allowed.
            if (status.equals(ScrollLayout.Status.EXIT)) {
                if (!mIsOnlinePreview && bottomAction != null
                        && bottomAction.getVisibility() == View.VISIBLE) {
                    bottomAction.setVisibility(View.GONE);
                }
                if (!mIsOnlinePreview && dikuaiImg != null
                        && dikuaiImg.getVisibility() == View.VISIBLE) {
                    dikuaiImg.setVisibility(View.GONE);
                }
                if (mIsOnlinePreview && bottomSaveShareBtn != null
                        && bottomSaveShareBtn.getVisibility() == View.VISIBLE) {
                    bottomSaveShareBtn.setVisibility(View.GONE);
                }
                if (mCanCancel && bottomCancelShareBtn != null
                        && bottomCancelShareBtn.getVisibility() == View.VISIBLE) {
                    bottomCancelShareBtn.setVisibility(View.GONE);
                }
                // The bottom action layout is hidden on EXIT regardless of mode.
                bottomActionLayout.setVisibility(View.GONE);
            } else {
                // The situation fragment brings back the bottom action bar only for a local,
                // non-cancellable view.
                if (situationFragment != null && situationFragment.isVisible()
                        && (!mIsOnlinePreview) && !mCanCancel) {
                    if (bottomAction.getVisibility() == View.GONE)
                        bottomAction.setVisibility(View.VISIBLE);
                }
                if (jbxxFragment != null && jbxxFragment.isVisible()
                        && taskPrj != null) {
                    // Any sffz value other than 2 on an Lzgd or Jflz project keeps the plot image
                    // hidden. Only other project types, or sffz equal to 2, can reach the show
                    // branch below.
                    if ((taskPrj instanceof TaskLzgdPrj && ((TaskLzgdPrj) taskPrj).getSffz() != 2) ||

                            (taskPrj instanceof TaskJflzPrj && ((TaskJflzPrj) taskPrj).getSffz() != 2)) {


                        dikuaiImg.setVisibility(View.GONE);
                    } else if ((!mIsOnlinePreview) && !mCanCancel) {

                        // Only a GONE image is made visible. An INVISIBLE one stays as it is, and
                        // the same holds for the other restore checks in this branch.
                        if (dikuaiImg.getVisibility() == View.GONE)
                            dikuaiImg.setVisibility(View.VISIBLE);
                    }
                }
                if (mIsOnlinePreview && bottomSaveShareBtn.getVisibility() == View.GONE) {
                    bottomSaveShareBtn.setVisibility(View.VISIBLE);
                }
                if (mCanCancel && bottomCancelShareBtn.getVisibility() == View.GONE) {
                    bottomCancelShareBtn.setVisibility(View.VISIBLE);
                }
                // The bottom action layout comes back only when neither the situation nor the
                // basic-info panel is flagged as shown, the photo fragment is visible,
                // showBottomAction is set, and this is neither a cancellable share nor an online
                // preview.
                if (!isShowSituatFG && !isShowJbxxFG && photoFragment != null && photoFragment.isVisible() && showBottomAction && (!mCanCancel) && !mIsOnlinePreview) {
                    bottomActionLayout.setVisibility(View.VISIBLE);
                }
            }
            // Receives the final status after all visibility changes above have been applied.
            refreshWidgetLoc(status);
            if (photoFragment != null) {
                photoFragment.onScrollChange();
            }
            // These checks run after the status branches, so they win. While the basic-info
            // fragment is visible the bottom action bar is always hidden, and while the situation
            // fragment is visible the plot image is always hidden, even if the branch above just
            // showed it.
            if (jbxxFragment != null && jbxxFragment.isVisible()) {
                bottomAction.setVisibility(View.GONE);
            }
            if (situationFragment != null && situationFragment.isVisible()) {
                dikuaiImg.setVisibility(View.GONE);
            }
        }

        @Override
        public void onChildScroll(int top) {
        }
    };
    private GpsUtils.OnSatelliteListener mOnSatelliteListener;
    /**
     * Starts false, so a scroll never restores the bottom action layout until this is switched on.
     */
    private boolean showBottomAction = false;
    private View popView;


    /**
     * 图库删除广播
     */
    class GalleryDelReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing isAdd extra defaults to true, so an intent without it is treated as an
            // addition and ignored.
            if (intent.getBooleanExtra("isAdd", true)) {
                return;
            }
            // The id list may be absent. A null list, gallery or gallery id leaves mIsDeleted
            // unchanged.
            List<String> ids = intent.getStringArrayListExtra("taskIds");
            // Only a deletion that names the currently shown gallery marks this view as deleted,
            // and nothing here resets the flag to false.
            if (ids != null && gallery != null && gallery.getId() != null
                    && ids.contains(gallery.getId())) {
                // 当前图库已被删除
                mIsDeleted = true;
            }
        }
    }
}
