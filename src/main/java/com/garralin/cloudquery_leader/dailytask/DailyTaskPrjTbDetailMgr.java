/*
 * Runs the detail screen for one survey record, a TaskPrj with its Gallery, over the map. It
 * inflates a sliding ScrollLayout panel and hosts a photo fragment, a situation fragment and a
 * basic-info fragment in one FrameLayout, plus a sub-record form fragment for bizId "-7" and "7"
 * projects. It draws the record's WKT outlines and media markers into its own vector layer. The
 * full showLayout is the entry point: it loads media, builds the fragment set from the project's
 * runtime type, adds the fragments to the activity's FragmentManager, and then sets the first tab,
 * the map focus and the toolbar. Edits stay in the fragments until backBtnClick,
 * beforeSnapToTaskSave, saveTemp or refreshLayerDatas write project and record through TaskDao and
 * stamp the modify time. Network work runs on worker threads or RxJava and comes back to the UI
 * through runOnUiThread, the RxJava transformer or mHandler, and destroyLayout and removeLayout
 * undo what showLayout registered.
 */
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
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;
import androidx.fragment.app.FragmentManager;
import com.garralin.cloudquery_leader.MainActivity;
import com.garralin.cloudquery_leader.MgrRegistry;
import com.garralin.cloudquery_leader.cloud.bean.Constant;
import com.garralin.cloudquery_leader.cloud.db.CloudDbManager;
import com.garralin.cloudquery_leader.dailytask.bean.TaskWjbsTb;
import com.garralin.cloudquery_leader.dailytask.bean.TaskXcJgTb;
import com.garralin.cloudquery_leader.dailytask.bean.XfjbBackEntitiy;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.cloudquery_leader.workmate.db.ChatDbManager;
import com.garralin.mobile.projections.Projection;
import app.db2.TaskDao;
import app.db2.UptmpDbManager;
import app.dialog.SuccessDialog;
import java.text.ParseException;
import java.util.Date;
import java.util.concurrent.TimeUnit;
import android.Manifest;
import android.media.MediaPlayer;
import android.net.Uri;
import android.text.TextUtils;
import android.view.MotionEvent;
import androidx.core.content.ContextCompat;
import com.garralin.cloudquery_leader.dailytask.bean.ResetDetail;
import com.garralin.cloudquery_leader.util.MapUtil;
import com.garralin.cloudquery_leader.util.ProgressDilogUtil;
import com.garralin.cloudquery_leader.util.RxJavaUtil;
import com.garralin.cloudquery_leader.util.ThreadUtil;
import com.garralin.cloudquery_leader.view.HighlightMessageDialog;
import com.garralin.cloudquery_leader.view.ResetDetailDialog;
import java.io.File;
import java.util.Locale;
import java.util.UUID;
import com.garralin.cloudquery_leader.app.Common;
import com.garralin.cloudquery_leader.app.PubDef;
import com.garralin.cloudquery_leader.cloud.bean.CloudAnalyzeMode;
import com.garralin.cloudquery_leader.configtask.db.bean.RegionEntity;
import com.garralin.cloudquery_leader.dailytask.fragment.DCZFWyxxFragment;
import com.garralin.cloudquery_leader.util.ConnectUtil;
import com.garralin.mobile.core.MapPos;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observable;
import io.reactivex.functions.Consumer;
import org.json.JSONException;
import org.json.JSONObject;
import androidx.fragment.app.FragmentTransaction;
import com.garralin.cloudquery_gansu.R;
import com.garralin.cloudquery_leader.app.GeoBound;
import com.garralin.cloudquery_leader.dailytask.fragment.JFLZWyxxFragment;
import com.garralin.mobile.styles.MarkerStyleBuilder;
import android.view.LayoutInflater;
import com.garralin.cloudquery_leader.dailytask.fragment.LZGDWyxxFragment;
import com.garralin.cloudquery_leader.util.DensityUtil;
import com.garralin.cloudquery_leader.util.GCJ02Util;
import com.garralin.mobile.core.ScreenPos;
import com.garralin.mobile.datasources.LocalSpatialIndexType;
import com.garralin.mobile.layers.VectorElementEventListener;
import com.garralin.mobile.ui.VectorElementClickInfo;
import app.location2.LocationStateUpdater;
import app.log.LogUtils2;
import java.util.concurrent.atomic.AtomicInteger;
import com.garralin.cloudquery_leader.app.SurveyApp;
import com.garralin.cloudquery_leader.cloud.bean.AnalyzeTypeTemporal;
import com.garralin.cloudquery_leader.cloud.bean.CloudMod;
import com.garralin.cloudquery_leader.cloud.util.CloudUtil;
import com.garralin.cloudquery_leader.dailytask.bean.TaskDczfPrj;
import com.garralin.cloudquery_leader.util.PhoneUtil;
import java.io.IOException;
import com.garralin.cloudquery_leader.app.Spatialcalculate;
import com.garralin.cloudquery_leader.dailytask.bean.TaskWjbsPrj;
import com.garralin.cloudquery_leader.dailytask.bean.TaskXcJgPrj;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.io.WKBWriter;
import com.vividsolutions.jts.io.WKTReader;
import java.math.BigDecimal;
import com.garralin.cloudquery_leader.app.UserDbManager;
import com.garralin.cloudquery_leader.VideoCallRequest;
import app.videocache.VideoDb;
import android.app.Activity;
import android.graphics.Color;
import android.view.WindowManager;
import com.garralin.cloudquery_leader.util.GeometryUtil;
import com.garralin.cloudquery_leader.util.StringUtil;
import com.garralin.cloudquery_leader.view.NavGuideDialog;
import com.vividsolutions.jts.io.WKBReader;
import android.text.Html;
import android.view.Gravity;
import com.garralin.cloudquery_leader.dailytask.fragment.OverseeRealPhotoFragment;
import com.garralin.cloudquery_leader.net.OkhttpUtils;
import com.garralin.cloudquery_leader.util.ViewUtil;
import com.garralin.mobile.core.MapBounds;
import com.garralin.mobile.core.ScreenBounds;
import android.view.inputmethod.InputMethodManager;
import com.garralin.cloudquery_leader.dailytask.bean.TaskBiz;
import com.garralin.cloudquery_leader.permission.annotation.Permission;
import com.garralin.cloudquery_leader.gallery.record.AudioPlayer;
import com.garralin.cloudquery_leader.cloud.bean.BaseCloudService;
import com.garralin.cloudquery_leader.cloud.bean.CloudQueryItem;
import com.garralin.cloudquery_leader.cloud.bean.CloudServiceRoot;
import com.trycatch.mysnackbar.Prompt;
import com.trycatch.mysnackbar.TSnackbar;
import com.garralin.cloudquery_leader.permission.annotation.PermissionCancel;
import com.garralin.cloudquery_leader.permission.annotation.PermissionDenied;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import android.content.IntentFilter;
import com.garralin.cloudquery_leader.app.PhotoRangeCalculate;
import com.garralin.mobile.core.MapPosVectorVector;
import com.garralin.mobile.styles.LineStyleBuilder;
import com.garralin.mobile.styles.PolygonStyleBuilder;
import com.garralin.cloudquery_leader.dailytask.bean.PhotoFragFromTag;
import com.garralin.cloudquery_leader.dailytask.fragment.DCZFJbxxFragment;
import com.garralin.cloudquery_leader.dailytask.fragment.JFLZJbxxFragment;
import com.garralin.cloudquery_leader.dailytask.fragment.LZGDJbxxFragment;
import com.garralin.cloudquery_leader.dailytask.fragment.WjbsExternalSituationFragment;
import com.garralin.cloudquery_leader.dailytask.fragment.WjbsJbxxFragment;
import com.garralin.cloudquery_leader.dailytask.fragment.XCJGJbxxFragment;
import com.garralin.cloudquery_leader.dailytask.fragment.XCJGWyxxFragment;
import com.garralin.cloudquery_leader.dailytask.fragment.XFJbxxFragment;
import com.garralin.cloudquery_leader.dailytask.fragment.XFWyxxFragment;
import com.garralin.cloudquery_leader.dailytask.fragment.YBYWWyxxFragment;
import com.garralin.cloudquery_leader.dailytask.fragment.emptyfrag.EmptyJbxxFragment;
import com.garralin.cloudquery_leader.gallery.quicksnap.fragment.RealPhotoFragment;
import com.garralin.cloudquery_leader.wyjz.bean.VideoLocation;
import java.util.Iterator;
import org.json.JSONArray;
import io.reactivex.android.schedulers.AndroidSchedulers;

/**
 * 日常图斑 综合详情界面
 */
public class DailyTaskPrjTbDetailMgr extends BaseLayout implements View.OnClickListener, BaseFragment.OnKeyBoardLister {

    /**
     * Panel height at its open position, in pixels: half the real screen height plus 54dp, set in
     * initUI. On a 2340px screen at density 3 that is 1170 + 162 = 1332. moveToCenter and
     * zoomToCenter subtract 44dp from it to find the band of map the panel leaves uncovered.
     */
    private int maxOffset;                        //最大偏移量
    private int minOffset;                        //最小偏移量
    /**
     * Height the panel keeps in its EXIT state, 104dp in pixels (312 at density 3).
     * onContentLayoutHeightChange and showLayoutFromStack reapply it together with maxOffset,
     * because those paths can reset the ScrollLayout's offsets.
     */
    private int exitOffset;

    private BasePhotoFragment photoFragment;                    //照片界面
    private BaseWithAudioFragment situationFragment;            //权属详情Fragment或扰动详情Fragment
    private BaseJbxxFragment jbxxFragment;                        //APP内基本信息
    /**
     * Together with isShowJbxxFG, records which tab the show*FG and hide*FzFG methods opened last.
     * showBaord reads both to decide which bottom buttons to restore when the keyboard closes.
     */
    private boolean isShowSituatFG = false;                    //权属详情Fragment或扰动详情Fragment 是否显示
    private boolean isShowJbxxFG = false;                    //APP内基本信息Fragment 是否显示
    /**
     * True while a sub-record form is open. showLzgdFzFG and showJflzFzFG set it, and hideLzgdFzFG
     * and hideJflzFzFG clear it.
     */
    private boolean isShowLzgdFzFG;
    /**
     * Copied from showLayout's last argument and passed to XFWyxxFragment. When true, showLayout
     * switches to the situation tab after the default tab; viewBack reopens the page with it set
     * for a xfjb pair.
     */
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


    /**
     * Sync button. Its listener in bindClick sends bizId "6" to showSyncTip and "7" to
     * showJflzSyncDlg and does nothing for other bizIds; showLayout and the sub-record forms set
     * its visibility.
     */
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


    /**
     * Registered in showLayout() for the "new.cloud.result" action, then unregistered and nulled
     * in destroyLayout and removeLayout. The null check in showLayout() keeps it from being
     * registered twice.
     */
    private CloudIdReceiver cloudResultReciver;
    /**
     * Built by sendNewCloudQuery from the app's cloud node list. The same objects receive ids and
     * geometry in place, are submitted one by one, and end up with their server ids.
     */
    private List<CloudService> cloudServices;


    /**
     * Copied from showLayout's argument; when true the page opens on the basic-info tab instead of
     * the photo tab.
     */
    private boolean isNewAdd = false;
    /**
     * Set true at the end of the full showLayout. backBtnClick saves only when it is true, and the
     * sync popup calls saveTemp before a task sync only when it is true.
     */
    private boolean isNeedSave = false;


    /**
     * Created fresh by each uploadData call. Handler cases 11, 12 and 13 dismiss or update it, so
     * those messages depend on uploadData having run on this manager first.
     */
    private DataExportDialog uploadDialog;

    private LinearLayout bottomActionLayout, bottomAction;
    private LinearLayout wySnapDetail;

    private LinearLayout wjbsJbxxDetail, photoSnapDetail, task_detail_video_ll;
    /**
     * Built on the first showSyncTip call, together with its toggle and button listeners, and
     * reused after that. The two toggles therefore keep their selected state from one opening to
     * the next.
     */
    private PopupWindow synPopupWindow;

    private TextView tv_syn_confirm;
    private TextView tv_syn_cancel;
    private ImageView iv_syn_media;
    private ImageView iv_syn_task;
    private LZGDWyxxFzFragment lzgdWyxxFzFragment;
    private JFLZWyxxFzFragment jflzWyxxFzFragment;

    /**
     * Project of the record on screen. Its runtime type chooses the fragment set in showLayout and
     * the TaskDao method used by each save path.
     */
    private TaskPrj taskPrj;
    /**
     * Sub-record created by the add button for bizId "-7". refreshLayerDatas appends it to
     * lzgdTbList once a shape has been drawn for it, provided no list entry has its id yet.
     */
    private TaskLzgdTb taskLzgdTb;
    private TaskXfjbPrj taskXfjbPrj;
    private TaskXfjbTb taskXfjbTb;
    /**
     * Counterpart of taskLzgdTb for bizId "7": a new house record. refreshLayerDatas puts it at
     * the front of jflzFwList when its first shape is drawn.
     */
    private TaskJflzFw taskJflzFw;
    private TaskDczfTb taskDczfTb;
    /**
     * House record open in the sub-record form, or null when no form is open. showJflzFzFG,
     * refreshLayerDatas, showLayerData and the reset-detail fetch all read it, so it must be set
     * before the form is shown.
     */
    private TaskJflzFw showJflzFw;
    /**
     * Sub-record open in the bizId "-7" form, or null. showLayout(TaskPrj, Gallery, TaskLzgdTb)
     * presets it so that the full showLayout opens the form directly.
     */
    private TaskLzgdTb showLzgdTb;
    /**
     * Non-main sub-records of a TaskLzgdPrj, filled by showLayout from TaskDao. Deletes, sffz and
     * mpjg changes and refreshLayerDatas modify it; hideLzgdFzFG, backBtnClick and uploadData read
     * it.
     */
    private List<TaskLzgdTb> lzgdTbList = new ArrayList<TaskLzgdTb>();
    /**
     * House records of a TaskJflzPrj, filled by showLayout through loadLzgdTbsNotMain.
     * refreshLayerDatas inserts new houses at index 0, and getWebJflzFw and the basic-form
     * callbacks can delete all of them and clear the list.
     */
    private List<TaskJflzFw> jflzFwList = new ArrayList<TaskJflzFw>();
    /**
     * Media of the main record. showLayout fills it from the online list in preview and from the
     * database otherwise. showMediaLayer inserts or replaces entries by id, and
     * refreshLayerDatas(boolean) reloads it.
     */
    private List<Media> medias = new ArrayList<>();

    /**
     * Map focus recorded after a zoom to the record or to the user. locate compares the current
     * focus with it, within 10 E6 units per axis, to decide whether the map still has to move.
     */
    private GeoPoint lastLoca;

    private Gallery gallery;

    /**
     * Set after a sub-record is saved or deleted, or its photos change. backBtnClick treats it as
     * a pending change even when no fragment reports one. showLayout and destroyLayout clear it.
     */
    private boolean isLzgdFwChange;
    /**
     * Set by the main-record path of refreshLayerDatas. backBtnClick and beforeSnapToTaskSave then
     * save even if the fragments report no change; showLayout clears it.
     */
    private boolean plotAreaChange;//标绘图斑是否改变
    /**
     * Set when a sub-record shape has been drawn. hideLzgdFzFG, hideJflzFzFG and getWebJflzFw then
     * save the form even if its own change check is false; the hide methods reset it.
     */
    private boolean isDrawZd = false;


    /**
     * Every polygon and marker on this page goes into this one source. showLayerData clears it
     * first, so a redraw must add back everything it needs.
     */
    private LocalVectorDataSource m_vdsPolygon = null;    //地图多边形数据源
    private VectorLayer m_layerPolygon = null;
    /**
     * Maps a media id to the marker drawn for that media. The markers also live in m_vdsPolygon,
     * so the two are cleared together; setArrowMSEL and updateVideoMSEL restyle or hide markers
     * through this map.
     */
    private Hashtable<String, Marker> arrowMarkers = new Hashtable<String, Marker>();
    /**
     * Error buffer shared by the DAO and network calls; toasts and logs print it after a failure.
     */
    private StringBuffer error = new StringBuffer();
    /**
     * Photo-range polygon of the last selected media. setArrowMSEL and updateVideoMSEL remove it
     * from the data source before drawing a new one.
     */
    private Polygon playingPolygon;
    /**
     * Marker that follows video playback in updateVideoMSEL. It is removed when another media is
     * selected or the photo viewer is closed, and dropped by destroyLayout and removeLayout.
     */
    private Marker playingVideoMaker;

    /**
     * Taken lazily from the application object the first time locate runs.
     */
    private LocationOverlay myLocationOverlay;                //当前位置定位点

    /**
     * Cleared before the plot-area manager opens for the main record; set once refreshLayerDatas
     * has applied a drawn main shape.
     */
    private boolean isDrawShap = false;

    private String mChatMsgId;

    /**
     * Set by GalleryDelReceiver when a removal broadcast names the record on screen; destroyLayout
     * and removeLayout reset it.
     */
    private boolean mIsDeleted = false;

    private static final int REQUEST_GALLERY_SAVE = 0X003;
    private GalleryDelReceiver mGalleryDelReceiver;

    /**
     * Share id used by the save-share and cancel-share buttons. saveShareTask and
     * cancelMyShareTask toast and return when it is empty.
     */
    private String mShareId;
    private String mUserTarget;
    /**
     * Cancel-share mode: the visibility branches show bottomCancelShareBtn and hide the edit
     * actions and the boundary button.
     */
    private boolean mCanCancel;
    /**
     * Online preview mode. Media come from gallery.getOnlineMediaList instead of the database, the
     * save-share button replaces the edit actions, photo delete and save are hidden, and sync and
     * cloud queries are refused.
     */
    private boolean mIsOnlinePreview;

    private static final int REQUEST_ADV_CLOUD_NEW = 0X02;
    private List<FlyResult> flyResults = new ArrayList<>();
    private StringBuffer strErr = new StringBuffer();
    /**
     * Result of the video request. It is written on the worker thread in sendVideo and read in the
     * runOnUiThread block that method posts.
     */
    private boolean m_bVideoResult = false;
    /**
     * Result of the last cloud call chain. newAddAdvCloudInfo writes it on a worker thread and
     * handler case 2 reads it; sendNewCloudQuery overwrites it for each service it submits.
     */
    private boolean m_bResult = false;

    /**
     * Running query-time estimate. newAddAdvCloudInfo adds to it from CloudUtil.getQueryTime; this
     * class only ever adds to it.
     */
    private int mNeedQueryTime = 0;

    /**
     * Progress dialog for the audio save, synServiceBasic and the lookups in refreshLayerDatas,
     * created lazily with new ProgressDialog.
     */
    private ProgressDialog mProgress;
    /**
     * Progress dialog for network fetches. Whichever path runs first creates it, through
     * ProgressDilogUtil or new ProgressDialog, so its style depends on that path.
     */
    private ProgressDialog mProgressDialog;
    /**
     * Installed in initUI. Each time the panel settles it brings the widget column, the bottom
     * buttons and the photo fragment in line with the new status.
     */
    private ScrollLayout.OnScrollChangedListener mOnScrollChangedListener = new ScrollLayout.OnScrollChangedListener() {

        @Override
        public void onScrollProgressChanged(float progress) {
        }

        @Override
        public void onScrollFinished(ScrollLayout.Status status) {

            // The map widget column is hidden only in CLOSED; OPENED and EXIT both show it.
            if (status == ScrollLayout.Status.CLOSED) {
                if (snapDetailWidgets != null) {
                    snapDetailWidgets.setVisibility(View.GONE);
                }

            } else {
                if (snapDetailWidgets != null) {
                    snapDetailWidgets.setVisibility(View.VISIBLE);
                }
            }
            // EXIT hides each bottom control the current mode could show. Each check uses the same
            // mode flag that shows that control in the other branches.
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
                // Hidden without a null check, so this listener assumes initUI has already found
                // the view.
                bottomActionLayout.setVisibility(View.GONE);
            } else {
                // Not EXIT: the bottom action bar returns only while the situation fragment is
                // visible and the page is in neither preview nor cancel mode.
                if (situationFragment != null && situationFragment.isVisible()
                        && (!mIsOnlinePreview) && !mCanCancel) {
                    if (bottomAction.getVisibility() == View.GONE)
                        bottomAction.setVisibility(View.VISIBLE);
                }
                if (jbxxFragment != null && jbxxFragment.isVisible()
                        && taskPrj != null) {
                    // For "-7" and "7" projects the boundary button shows only when sffz is 2.
                    // Other project types take the else-if and get it back outside preview and
                    // cancel mode. Example: a TaskJflzPrj with sffz 1 hides it.
                    if ((taskPrj instanceof TaskLzgdPrj && ((TaskLzgdPrj) taskPrj).getSffz() != 2) ||

                            (taskPrj instanceof TaskJflzPrj && ((TaskJflzPrj) taskPrj).getSffz() != 2)) {


                        dikuaiImg.setVisibility(View.GONE);
                    } else if ((!mIsOnlinePreview) && !mCanCancel) {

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
                // The photo save/delete bar returns only on the photo tab, after
                // setSnapSaveBtVisiable(false) has set showBottomAction, and outside preview and
                // cancel mode.
                if (!isShowSituatFG && !isShowJbxxFG && photoFragment != null && photoFragment.isVisible() && showBottomAction && (!mCanCancel) && !mIsOnlinePreview) {
                    bottomActionLayout.setVisibility(View.VISIBLE);
                }
            }
            // Moves the widget column above the panel for the new status; CLOSED keeps the
            // previous margin.
            refreshWidgetLoc(status);
            if (photoFragment != null) {
                photoFragment.onScrollChange();
            }
            // Final overrides: the basic-info tab never shows the bottom action bar and the
            // situation tab never shows the boundary button, whatever the branches above chose.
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
    /**
     * Created once in initUI and added to GpsUtils by each initUI call; destroyLayout and
     * removeLayout remove this same instance.
     */
    private GpsUtils.OnSatelliteListener mOnSatelliteListener;
    /**
     * Set by setSnapSaveBtVisiable to the inverse of its argument; the scroll listener checks it
     * before restoring the photo save bar.
     */
    private boolean showBottomAction = false;
    private View popView;


    /**
     * 图库删除广播
     */
    class GalleryDelReceiver extends BroadcastReceiver {

        /**
         * Registered in showLayout() for the "task.change" action. The isAdd extra defaults to
         * true, so broadcasts without it, such as the one backBtnClick sends, are ignored. Only
         * isAdd=false with a taskIds list holding the current record id marks the page deleted.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getBooleanExtra("isAdd", true)) {
                return;
            }
            List<String> ids = intent.getStringArrayListExtra("taskIds");
            if (ids != null && gallery != null && gallery.getId() != null
                    && ids.contains(gallery.getId())) {
                // 当前图库已被删除
                mIsDeleted = true;
            }
        }
    }

    /**
     * BaseLayout's constructor runs first, then field initializers such as mHandler and
     * supportFragmentManager, then this body. Both the initializers and the body cast mContext to
     * MainActivity, so any other Context fails with ClassCastException.
     */
    public DailyTaskPrjTbDetailMgr(Context context, ViewGroup group, MgrRegistry registry) {
        super(context, group, registry);
        m_proj = ((MainActivity) context).getBaseProjection2();
        mGpsUtils = GpsUtils.getInstance(mContext);
    }

    /**
     * Built with the no-argument Handler constructor, so it delivers on the looper of the thread
     * that constructs this manager. newAddAdvCloudInfo posts what 2, uploadData posts 12 itself,
     * and the handler is also handed to UptmpDbManager.startUpload.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Outcome of newAddAdvCloudInfo: msg.obj is the child CloudService and m_bResult
                // says whether every remote step succeeded. Only on success is the child stored
                // and linked to the record as its vip cloud id.
                case 2:
                    mProgressDialog.dismiss();
                    if (m_bResult) {
                        final CloudService cloudService = (CloudService) msg.obj;
                        cloudService.state = 0;
                        CloudDbManager cloudDbManager = CloudDbManager.getInstance(mContext);
                        boolean addNewCloudToDb = cloudDbManager.addNewCloudToDb(cloudService, error);
                        if (!addNewCloudToDb) {
                            ToastUtil.showMsg(mContext, "将新增云查询写入数据库失败！---" + error);
                        }
                        if (null != gallery) {
                            gallery.setVipCloudId(cloudService.id);
                            boolean isSuccessUpdate = false;
                            // Same type dispatch as saveTemp. A TaskXcJgTb is saved only for bizId
                            // "3" or "4"; any other bizId leaves isSuccessUpdate false, which
                            // leads to the error toast.
                            if (gallery instanceof TaskXcJgTb) {
                                if (taskPrj.getBizId().equals("3")) {
                                    isSuccessUpdate = TaskDao.getInstance(mContext).insertRcxcTbToDb((TaskXcJgTb) gallery, error);
                                } else if (taskPrj.getBizId().equals("4")) {
                                    isSuccessUpdate = TaskDao.getInstance(mContext).saveXmjgTb((TaskXcJgTb) gallery, error);
                                }
                            } else if (gallery instanceof TaskWjbsTb) {
                                isSuccessUpdate = TaskDao.getInstance(mContext).saveWjbsTb((TaskWjbsTb) gallery, error);
                            } else if (gallery instanceof TaskXfjbTb) {
                                isSuccessUpdate = TaskDao.getInstance(mContext).saveXfjbTb((TaskXfjbTb) gallery, error);
                            } else if (gallery instanceof TaskDczfTb) {
                                isSuccessUpdate = TaskDao.getInstance(mContext).insertDczfTb((TaskDczfTb) gallery, true, error);
                            } else if (gallery instanceof TaskLzgdTb) {
                                isSuccessUpdate = TaskDao.getInstance(mContext).insertLzgdTb((TaskLzgdTb) gallery, true, error);
                            } else if (gallery instanceof TaskJflzFw) {
                                isSuccessUpdate = TaskDao.getInstance(mContext).saveLzgdTb((TaskJflzFw) gallery, true, error);
                            } else {
                                isSuccessUpdate = TaskDao.getInstance(mContext).saveAppTask(gallery, error);
                            }
                            if (!isSuccessUpdate) {
                                Toast.makeText(mContext, error.toString(), Toast.LENGTH_SHORT).show();
                            } else {
                                //调查状态为 2 时更新图斑调查状态
                                if (gallery.getTaskState() == 2) {
                                    // A record in state 2 is moved back by the DAO. On success
                                    // bizid "6" becomes state 4 with tj state 0, any other bizid
                                    // becomes state 3, and the list pages are refreshed.
                                    boolean isSuccess = TaskDao.getInstance(mContext).changeTaskTbStateFromAppliedToBcdtj(gallery.getId(), gallery.getBizid(), error);
                                    if (!isSuccess) {
                                        Log.e("haha", "修改图斑调查状态失败: " + error);
                                    } else {
                                        if ("6".equals(gallery.getBizid())) {
                                            gallery.setTaskState(4);
                                            gallery.setTjState(0);
                                        } else {
                                            gallery.setTaskState(3);
                                        }
                                        refreshListDatas();
                                    }
                                }
                                //1.更新图斑最后一次修改时间
                                Date cloudDate = new Date();
                                // cloudDate starts as now, so a requestTime that fails to parse
                                // still stamps the record with the current time.
                                try {
                                    cloudDate = Constant.SDF_REQUESTTIME_DB.parse(cloudService.requestTime);
                                } catch (ParseException e1) {
                                    e1.printStackTrace();
                                }
                                gallery.setLastModifyTime(String.valueOf(cloudDate.getTime()));
                                TaskDao.getInstance(mContext).updateLastModifyTimeById(gallery.getBizid(), gallery.getId(), gallery.getLastModifyTime(), error);
                            }
                        }
                    }
                    // The success dialog appears whether or not m_bResult is true; an RxJava timer
                    // observed on the main thread dismisses it after 2000 ms. The string 15 goes
                    // to SuccessDialog unchanged.
                    final SuccessDialog dialog = new SuccessDialog(mContext,String.valueOf(15));
                    dialog.setCancelable(false);
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.show();
                    Observable.timer(2000L, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Long>() {
                        @Override
                        public void accept(Long aLong) throws Exception {
                            dialog.dismiss();
                        }
                    });
                    break;
                //修改图斑上报状态为已上报
                case 11:
                    // Post-upload bookkeeping. Returned back-entities are applied first, and the
                    // bizid picks the TaskDao method: "5" and "6" are tested on the record, "-7"
                    // and "7" on the project. An empty list skips the step.
                    if ("5".equals(gallery.getBizid())) {
                        List<XfjbBackEntitiy> xfjbBackEntities = UptmpDbManager.getInstance(mContext).getXfjbBackEntities();
                        if (CollectionUtil.isNotEmpty(xfjbBackEntities)) {
                            boolean isSuccess = TaskDao.getInstance(mContext).saveXfjbBacks(xfjbBackEntities, strErr);
                            if (!isSuccess) {
                                Toast.makeText(mContext, "更新编号失败：" + strErr.toString(), Toast.LENGTH_SHORT).show();
                            }
                        }
                    } else if ("6".equals(gallery.getBizid())) {
                        List<XfjbBackEntitiy> xfjbBackEntities = UptmpDbManager.getInstance(mContext).getXfjbBackEntities();
                        if (CollectionUtil.isNotEmpty(xfjbBackEntities)) {
                            boolean isSuccess = TaskDao.getInstance(mContext).checkXfjbBackEntities(xfjbBackEntities, strErr);
                            if (!isSuccess) {
                                Toast.makeText(mContext, "更新编号失败：" + strErr.toString(), Toast.LENGTH_SHORT).show();
                            }
                        }
                    } else if ("-7".equals(taskPrj.getBizId())) {
                        List<XfjbBackEntitiy> xfjbBackEntities = UptmpDbManager.getInstance(mContext).getXfjbBackEntities();
                        if (CollectionUtil.isNotEmpty(xfjbBackEntities)) {
                            boolean isSuccess = TaskDao.getInstance(mContext).saveXfjbList(xfjbBackEntities, strErr);
                            if (!isSuccess) {
                                Toast.makeText(mContext, "更新编号失败：" + strErr.toString(), Toast.LENGTH_SHORT).show();
                            }
                        }
                    } else if ("7".equals(taskPrj.getBizId())) {
                        List<XfjbBackEntitiy> xfjbBackEntities = UptmpDbManager.getInstance(mContext).getXfjbBackEntities();
                        if (CollectionUtil.isNotEmpty(xfjbBackEntities)) {
                            boolean isSuccess = TaskDao.getInstance(mContext).saveXfjbBacks2(xfjbBackEntities, strErr);
                            if (!isSuccess) {
                                Toast.makeText(mContext, "更新编号失败：" + strErr.toString(), Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                    // Next the tj state becomes 2 through the method for the record's or the
                    // project's bizid. A failure dismisses the dialog and returns before the
                    // uploaded flag is set.
                    if ("6".equals(gallery.getBizid())) {
                        boolean isSuccess = TaskDao.getInstance(mContext).updateDczfTjState(2, gallery.getId(), strErr);
                        if (!isSuccess) {
                            uploadDialog.dismiss();
                            Toast.makeText(mContext, "上传失败" + strErr.toString(), Toast.LENGTH_SHORT).show();
                            return;
                        }
                    } else if ("-7".equals(taskPrj.getBizId())) {
                        boolean isSuccess = TaskDao.getInstance(mContext).updateLzgdTjState(2, taskPrj.getId(), strErr);
                        if (!isSuccess) {
                            uploadDialog.dismiss();
                            Toast.makeText(mContext, "上传失败" + strErr.toString(), Toast.LENGTH_SHORT).show();
                            return;
                        }
                    } else if ("7".equals(taskPrj.getBizId())) {
                        boolean isSuccess = TaskDao.getInstance(mContext).updateJflzTjState(2, taskPrj.getId(), strErr);
                        if (!isSuccess) {
                            uploadDialog.dismiss();
                            Toast.makeText(mContext, "上传失败" + strErr.toString(), Toast.LENGTH_SHORT).show();
                            return;
                        }
                    } else {
                        boolean isSuccess = TaskDao.getInstance(mContext).updateTaskTbState(2, gallery.getId(), gallery.getBizid(), strErr);
                        if (!isSuccess) {
                            uploadDialog.dismiss();
                            Toast.makeText(mContext, "上传失败" + strErr.toString(), Toast.LENGTH_SHORT).show();
                            return;
                        }
                    }
                    // Marks the record uploaded. On success it also applies the media, sets drone
                    // state 2, broadcasts "task.uploaded" with the bizid and leaves the page
                    // through viewBack.
                    boolean isSuccess = TaskDao.getInstance(mContext).updateTaskTbUploaded(true, gallery.getId(), gallery.getBizid(), strErr);
                    if (isSuccess) {
                        TaskDao.getInstance(mContext).updateGalleryMediaApply(gallery.getId(), true, strErr);
                        TaskDao.getInstance(mContext.getApplicationContext()).updateDroneState(gallery.getBizid(), gallery.getId(), 2, strErr);
                        uploadDialog.dismiss();
                        Toast.makeText(mContext, "上传成功！", Toast.LENGTH_SHORT).show();
                        Intent intent = new Intent("task.uploaded");
                        intent.putExtra("bizid", gallery.getBizid());
                        mContext.sendBroadcast(intent);
                        viewBack();
                    } else {//提示修改图斑上报状态失败
                        uploadDialog.dismiss();
                        Toast.makeText(mContext, "上传失败" + strErr.toString(), Toast.LENGTH_SHORT).show();
                    }
                    break;
                //处理各种异常错误信息
                case 12:
                    // Upload error; msg.obj carries the message text, which uploadData also posts
                    // directly when the export fails.
                    String ret = (String) msg.obj;
                    uploadDialog.dismiss();
                    Toast.makeText(mContext, "上传失败：" + ret, Toast.LENGTH_SHORT).show();
                    break;
                //更新上传进度
                case 13:
                    // Progress update; arg1 and arg2 go to the dialog unchanged. With no break it
                    // falls into default, which only breaks.
                    uploadDialog.updateProgress(msg.arg1, msg.arg2);
                default:
                    break;
            }
        }
    };

    /**
     * Filled by addNewCloudQuery in sendNewCloudQuery with the area code. The same buffer, like
     * strLocationName and returnId below, is reused for every service in that loop.
     */
    private StringBuffer strCloudAreaCode = new StringBuffer();

    private StringBuffer strLocationName = new StringBuffer();

    /**
     * Server id returned for a submitted service. sendNewCloudQuery replaces the local random id
     * with it after deleting any cloud-table row stored under the old id.
     */
    private StringBuffer returnId = new StringBuffer();

    /**
     * Base projection from MainActivity, used for each geo-to-map and map-to-geo conversion and
     * when polygons are built from geometries.
     */
    private Projection m_proj;

    private GpsUtils mGpsUtils;
    /**
     * Taken once during construction; each fragment add, show, hide and remove on this page goes
     * through it.
     */
    private FragmentManager supportFragmentManager = ((MainActivity)mContext).getSupportFragmentManager();

    /**
     * 取消保存按钮的方法
     * */
    private void afterCancelShareGallery(String msgId) {
        // Disabled before the database call so a second tap cannot repeat the cancel. Nothing here
        // enables it again, including after a failure.
        bottomCancelShareBtn.setEnabled(false);
        // Share state 2 with no request id. On success a "share.oper" broadcast carries the
        // message id and the same state.
        boolean isSuccessOp = ChatDbManager.getInstance(mContext).updateMessageIsSaveShareByID(2,null,msgId,error);
        if (!isSuccessOp) {
            ToastUtil.showMsg(mContext, "消息取消失败：" + error);
        } else {
            Intent intent=new Intent("share.oper");
            intent.putExtra("msgId",msgId);
            intent.putExtra("shareoper",2);
            mContext.sendBroadcast(intent);
        }
    }

    /**
     * 保存按钮的方法
     * */
    private void afterSaveGallery(String msgId,String requestId) {
        bottomSaveShareBtn.setEnabled(false);
        // Share state 1 together with the request id, which saveShareTask fills with the id of the
        // accepted project.
        boolean isSuccessOp = ChatDbManager.getInstance(mContext).updateMessageIsSaveShareByID(1,requestId,msgId,error);
        if (!isSuccessOp) {
            ToastUtil.showMsg(mContext, "消息保存失败：" + error);
        } else {
            Intent intent=new Intent("share.oper");
            intent.putExtra("msgId",msgId);
            intent.putExtra("shareoper",1);
            mContext.sendBroadcast(intent);
        }
    }

    /**
     * Called only from initUI, so these listeners live as long as the inflated layout. Most views
     * use this class's onClick; the rest get their own anonymous listeners below.
     */
    private void bindClick() {
        backSnapDetail.setOnClickListener(this);
        photoSnapDetail.setOnClickListener(this);
        wySnapDetail.setOnClickListener(this);
        wjbsJbxxDetail.setOnClickListener(this);

        view_fz_back.setOnClickListener(this);
        view_fz_del.setOnClickListener(this);
        tv_fz_sxxx.setOnClickListener(this);
        tv_fz_sdzp.setOnClickListener(this);
        dikuaiImg.setOnClickListener(this);
        snapDetailIvFocus.setOnClickListener(this);

        snapDetailIvLocate.setOnClickListener(this);
        snapDetailIvCloud.setOnClickListener(this);
        snapDetailIvNav.setOnClickListener(this);
        snapDetailIvArchive.setOnClickListener(this);

        // Only bizIds "6" and "7" react to the sync button; other bizIds ignore the tap.
        ivSync.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if("6".equals(taskPrj.getBizId())){
                    showSyncTip(v);
                }else if("7".equals(taskPrj.getBizId())){
                    showJflzSyncDlg();
                }
            }
        });

        delPhotoReal.setOnClickListener(this);
        savePhotoReal.setOnClickListener(this);
        backPhotoReal.setOnClickListener(this);

        task_detail_video_ll.setOnClickListener(this);

        // 180 goes straight to AudioRecordButton as its maximum recording length.
        audioRecordBt.setMaxRecordTime(180);//设置最长录制时间
        // The method carries the @Permission annotation for RECORD_AUDIO with request code 12; its
        // own body only sets the button's permission flag.
        checkAudioRecordPermission();
        audioRecordBt.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // On each press, re-checks RECORD_AUDIO (0 is PackageManager.PERMISSION_GRANTED)
                // and syncs the button's flag; when it is missing, it toasts and asks again.
                // Returning false leaves the press to the button's own touch handling.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    Boolean hasPermission = ContextCompat.checkSelfPermission(mContext, Manifest.permission.RECORD_AUDIO) == 0;
                    if (hasPermission) {
                        if (!audioRecordBt.hasRecordPermission())
                            audioRecordBt.setHasRecordPromission(true);
                    } else {
                        if (audioRecordBt.hasRecordPermission())
                            audioRecordBt.setHasRecordPromission(false);
                        Toast.makeText(mContext, "请打开录音权限，录音功能无法使用！", Toast.LENGTH_SHORT).show();
                        checkAudioRecordPermission();
                    }
                }
                return false;
            }
        });

        // Locks panel scrolling while the finger is down so a recording drag does not move the
        // panel, and unlocks it on release.
        audioRecordBt.setOnAudioTouchListener(new AudioRecordButton.OnAudioTouchListener() {
            @Override
            public void onTouchUp() {
                scrollLayout.setEnable(true);
            }

            @Override
            public void onTouchDown() {
                scrollLayout.setEnable(false);

            }
        });
        // A finished recording becomes a media entry only while a situation fragment exists. The
        // file is probed inside the Observable and the result is saved in the consumer.
        audioRecordBt.setAudioFinishRecorderListener(new AudioRecordButton.OnRecordFinishListener() {
            @Override
            public void onRecordFinish(float recordTime, String path) {
                //录音完成保存录音文件到数据库
                if (situationFragment != null) {

                    if (mProgress == null) {
                        mProgress = new ProgressDialog(mContext);
                        mProgress.setCanceledOnTouchOutside(false);
                    }
                    mProgress.setMessage("loading...");
                    mProgress.show();

                    Observable.create(new ObservableOnSubscribe<Media>() {
                        @Override
                        public void subscribe(ObservableEmitter<Media> observableEmitter2) throws Exception {
                            // 获取音频时长
                            MediaPlayer create = MediaPlayer.create(mContext, Uri.parse(path));
                            // MediaPlayer.create returns null when it cannot open the file; the
                            // error branch then toasts its message after the progress dialog
                            // closes.
                            if (create != null) {
                                int duration = create.getDuration();
                                create.release();
                                // Milliseconds to whole seconds with a floor of 1: 450 ms gives 0
                                // and becomes 1, 2500 ms gives 2.
                                duration = (duration / 1000) == 0 ? 1 : (duration / 1000);
                                Media media = new Media();
                                media.setId(UUID.randomUUID().toString());
                                media.setLocalPath(path);
                                media.setType(3);
                                media.setTime(String.valueOf(System.currentTimeMillis()));
                                media.setTimeLength(duration);
                                media.setGalleryOrDailyTaskId(gallery.getId());

                                File audioFile = new File(path);
                                media.setServerpath("media/" + mApp.getUserID() + "/" + gallery.getId() + "/" + media.getTime() + "/3/" + audioFile.getName());

                                observableEmitter2.onNext(media);
                                observableEmitter2.onComplete();
                            } else {
                                observableEmitter2.onError(new Throwable("录音文件获取失败！"));
                            }
                        }
                    }).compose(RxJavaUtil.transformerToMain()).subscribe(new Consumer<Media>() {
                        @Override
                        public void accept(Media media) throws Exception {
                            if (mProgress != null && mProgress.isShowing()) mProgress.dismiss();
                            // The third argument is true unless the record has gallery type 908.
                            // Only a successful save adds the audio to the situation fragment.
                            if (!TaskDao.getInstance(mContext).saveMediaToDb(media, gallery, gallery.getGalleryType() != 908, error)) {
                                Toast.makeText(mContext, "保存语音失败：" + error.toString(), Toast.LENGTH_SHORT).show();
                            } else {
                                situationFragment.addAudio(media);
                            }
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            if (mProgress != null && mProgress.isShowing()) mProgress.dismiss();
                            Toast.makeText(mContext, String.valueOf(throwable.getMessage()), Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        });

        bottomSaveShareBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the project's from-id as saveShareTask's bizid parameter, which that
                // method uses to delete earlier local copies, and the share id as the id to
                // accept.
                saveShareTask(taskPrj.getFromId(), mShareId);
            }
        });
        bottomCancelShareBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelMyShareTask(mShareId);
            }
        });

        // Add button. For "-7" it creates a sub-record and for "7" a house, then hides this page
        // and opens the plot-area manager on the new record. The record joins its list only when
        // refreshLayerDatas later receives a drawn shape for it.
        view_add_zd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if("-7".equals(taskPrj.getBizId())){
                    //新建宗地
                    taskLzgdTb = new TaskLzgdTb();
                    taskLzgdTb.setId(UUID.randomUUID().toString());
                    taskLzgdTb.setPrjid(taskPrj.getId());
                    // Next number is the list size plus one, zero-padded to four digits: with 2
                    // sub-records the new one is 0003.
                    taskLzgdTb.setTbbh(String.format(Locale.getDefault(),"%04d",lzgdTbList != null ? lzgdTbList.size() + 1 : 1));
                    taskLzgdTb.setBizid("-7");
                    taskLzgdTb.setCreatTime(String.valueOf(System.currentTimeMillis()));
                    taskLzgdTb.setIsmain(false);
                    taskLzgdTb.setMyCreate(true);

                    taskLzgdTb.setJszt_syzt_sfyz(true);
                    taskLzgdTb.setSyzt_bccm(true);
                    taskLzgdTb.setJszt_sfbccm(true);

                    // showLzgdTb must point at the new record so that refreshLayerDatas can see it
                    // is not yet in lzgdTbList.
                    showLzgdTb = taskLzgdTb;
                    hiddenLayout();
                    mUiMgr.getPlotAreaMgr().showLayout();
                    mUiMgr.getPlotAreaMgr().setData(showLzgdTb, true, true, true);
                }else if("7".equals(taskPrj.getBizId())){//新建房屋
                    if(taskPrj instanceof TaskJflzPrj){
                        //缩放到项目区
                        zoomToBound(MapUtil.getGeoPointList(((TaskJflzPrj) taskPrj).getShape()),0);
                    }
                    taskJflzFw = new TaskJflzFw();
                    taskJflzFw.setId(UUID.randomUUID().toString());
                    taskJflzFw.setSjbh(UUID.randomUUID().toString());
                    taskJflzFw.setPrjid(taskPrj.getId());
                    // The count comes from TaskDao with no project id argument, and -1 from a
                    // failed count restarts at 1. So 12 gives FW0013 and a failure gives FW0001.
                    int jflzFwSize = TaskDao.getInstance(mContext.getApplicationContext()).getJflzFwSize(strErr);
                    taskJflzFw.setTbbh("FW" + String.format(Locale.getDefault(), "%04d", jflzFwSize != -1 ? jflzFwSize + 1 : 1));
                    taskJflzFw.setBizid("7");
                    taskJflzFw.setCreatTime(String.valueOf(System.currentTimeMillis()));
                    taskJflzFw.setIsmain(false);
                    taskJflzFw.setMyCreate(true);
                    taskJflzFw.setJszt_sfbccm(1);
                    showJflzFw = taskJflzFw;
                    //进入编辑页面
                    hiddenLayout();
                    mUiMgr.getPlotAreaMgr().showLayout();
                    mUiMgr.getPlotAreaMgr().setData(showJflzFw, true, true, true);
                }
            }
        });
        // Redraw button for the open sub-record. With no open record it asks the user to go back
        // and re-enter; an existing shape is replaced only after confirmation.
        view_draw_zd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if("-7".equals(taskPrj.getBizId())){
                    if(showLzgdTb == null){
                        ToastUtil.showMsgInCenterLong(mContext,"请返回后再重新进入");
                        return;
                    }
                    if(TextUtils.isEmpty(showLzgdTb.getShape()) && TextUtils.isEmpty(showLzgdTb.getShape1())) {
                        hiddenLayout();
                        mUiMgr.getPlotAreaMgr().showLayout();
                        mUiMgr.getPlotAreaMgr().setData(showLzgdTb, true, true, true);
                    }else{
                        HighlightMessageDialog dialog = new HighlightMessageDialog(mContext,null, "当前宗地已有图形存在，是否确认重新调整项目区位置范围？", 2);
                        dialog.setButtonTexts("取消", "确认调整");
                        dialog.setListener(new HighlightMessageDialog.HighlightDialogListener() {
                            @Override
                            public void onNegativeClick(HighlightMessageDialog clicked) {
                                dialog.dismiss();
                            }

                            @Override
                            public void onPositiveClick(HighlightMessageDialog clicked) {
                                dialog.dismiss();
                                hiddenLayout();
                                mUiMgr.getPlotAreaMgr().showLayout();
                                mUiMgr.getPlotAreaMgr().setData(showLzgdTb, true, true, true);
                            }
                        });
                        dialog.show();
                        dialog.setSize(0.91,0.24);
                    }
                }else if("7".equals(taskPrj.getBizId())){
                    if(showJflzFw == null) {
                        ToastUtil.showMsgInCenterLong(mContext,"请返回后再重新进入");
                        return;
                    }
                    if(TextUtils.isEmpty(showJflzFw.getShape()) && TextUtils.isEmpty(showJflzFw.getShape1())) {
                        hiddenLayout();
                        mUiMgr.getPlotAreaMgr().showLayout();
                        mUiMgr.getPlotAreaMgr().setData(showJflzFw, true, true, true);
                    }else{
                        HighlightMessageDialog dialog = new HighlightMessageDialog(mContext,null, "当前宗地已有图形存在，是否确认重新调整项目区位置范围？", 2);
                        dialog.setButtonTexts("取消", "确认调整");
                        dialog.setListener(new HighlightMessageDialog.HighlightDialogListener() {
                            @Override
                            public void onNegativeClick(HighlightMessageDialog clicked) {
                                dialog.dismiss();
                            }

                            @Override
                            public void onPositiveClick(HighlightMessageDialog clicked) {
                                dialog.dismiss();
                                hiddenLayout();
                                mUiMgr.getPlotAreaMgr().showLayout();
                                mUiMgr.getPlotAreaMgr().setData(showJflzFw, true, true, true);
                            }
                        });
                        dialog.show();
                        dialog.setSize(0.91,0.24);
                    }
                }
            }
        });
        // Fetches the rejection record on a worker thread, for the main record or, while the
        // sub-record form is visible, for the open house. The dialog or an error toast follows on
        // the UI thread.
        view_reset_detail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mProgressDialog == null) {
                    mProgressDialog = ProgressDilogUtil.getProgressDialog(mContext);
                }
                mProgressDialog.setTitle("数据获取中");
                mProgressDialog.show();

                ThreadUtil.runOnSubThreadC(new Runnable() {
                    @Override
                    public void run() {
                        ResetDetail resetDetail = new ResetDetail();
                        String bh=gallery.getId();
                        if(view_fg_fz.getVisibility()==View.VISIBLE){
                            bh=showJflzFw.getId();
                        }
                        boolean isSuccess = mApp.getSurveyLogic().getRejectRecord("", bh, resetDetail, strErr);
                        ThreadUtil.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (mProgressDialog != null && mProgressDialog.isShowing()) {
                                    mProgressDialog.dismiss();
                                }
                                if (isSuccess) {
                                    ResetDetailDialog dialog = new ResetDetailDialog(mContext, resetDetail);
                                    dialog.show();
                                    dialog.setWidthRatio(0.9);
                                } else {
                                    ToastUtil.showMsgInCenterLong(mContext, "获取打回详情失败：" + strErr.toString());
                                }
                            }
                        });
                    }
                });
            }
        });
        // Closing only hides the banner; the rejection flag on the record is left as it is.
        iv_close_reset_detail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                view_reset_detail.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Asks the server to cancel the share inside the Observable. On success
     * afterCancelShareGallery records it against mChatMsgId; on error the message is toasted.
     */
    private void cancelMyShareTask(final String shareId) {
        if (TextUtils.isEmpty(shareId)) {
            ToastUtil.showMsg(mContext, "任务分享id为空");
            return;
        }
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(mContext);
            Common.SetProgressDialog(mProgressDialog, ProgressDialog.STYLE_SPINNER);
        }
        mProgressDialog.setMessage("数据获取中...");
        mProgressDialog.show();

        Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(ObservableEmitter<String> subscriber) throws Exception {
                if (mApp.getSurveyLogic().cancelMyShareTask(shareId, error)) {
                    subscriber.onNext("取消成功！");
                } else {
                    subscriber.onError(new Throwable(error.toString()));
                }
            }
        }).compose(RxJavaUtil.transformerToMain()).subscribe(new Consumer<String>() {
            @Override
            public void accept(String data) throws Exception {
                if (mProgressDialog != null && mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                }
                afterCancelShareGallery(mChatMsgId);
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                if (mProgressDialog != null && mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                }
                Toast.makeText(mContext, throwable.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Fills an empty village code from the server at the record's lon/lat, when both are positive
     * and the app is online and logged in. The TaskJflzPrj branch also fills the address text and
     * the region code and name, then refreshes the basic-info form on the UI thread.
     */
    private void checkXzqdmsys() {
        if (ConnectUtil.isNetworkConnected(mContext) && mApp.isOnlineLogin()) {
            if (taskPrj instanceof TaskLzgdPrj) {
                TaskLzgdPrj taskLzgdPrj = (TaskLzgdPrj) taskPrj;
                if (TextUtils.isEmpty(taskLzgdPrj.getXzqdmsys()) && gallery.getLon() > 0 && gallery.getLat() > 0) {
                    ThreadUtil.runOnSubThreadC(new Runnable() {
                        @Override
                        public void run() {
                            StringBuffer xzqdmsys = new StringBuffer();
                            StringBuffer fwzl = new StringBuffer();
                            if (mApp.getSurveyLogic().getVillageInfo(xzqdmsys, fwzl, gallery.getLon(), gallery.getLat(), strErr)) {

                                if (!TextUtils.isEmpty(xzqdmsys.toString())) {
                                    TaskLzgdPrj taskLzgdPrj = (TaskLzgdPrj) taskPrj;
                                    taskLzgdPrj.setXzqdmsys(xzqdmsys.toString());
                                }
                                // The DAO write runs even when the server returned an empty code;
                                // the stored value is then the empty string.
                                TaskDao.getInstance(mContext.getApplicationContext()).updateLzgdXzqdmsys(taskPrj.getId(), xzqdmsys.toString(), strErr);
                            }
                        }
                    });
                }
            } else if (taskPrj instanceof TaskJflzPrj) {
                TaskJflzPrj taskJflzPrj = (TaskJflzPrj) taskPrj;
                if (TextUtils.isEmpty(taskJflzPrj.getXzqdmsys()) && gallery.getLon() > 0 && gallery.getLat() > 0) {
                    ThreadUtil.runOnSubThreadC(new Runnable() {
                        @Override
                        public void run() {
                            StringBuffer xzqdmsys = new StringBuffer();
                            StringBuffer fwzl = new StringBuffer();
                            if (mApp.getSurveyLogic().getVillageInfo(xzqdmsys, fwzl, gallery.getLon(), gallery.getLat(), strErr)) {
                                if (!TextUtils.isEmpty(xzqdmsys.toString())) {
                                    TaskJflzPrj taskJflzPrj = (TaskJflzPrj) taskPrj;
                                    taskJflzPrj.setXzqdmsys(xzqdmsys.toString());
                                }
                                if (!TextUtils.isEmpty(fwzl.toString())) {
                                    TaskJflzPrj taskJflzPrj = (TaskJflzPrj) taskPrj;
                                    taskJflzPrj.setFwzl(fwzl.toString());
                                }
                            }

                            // The region lookup runs whether or not the village lookup succeeded.
                            // A region that lacks either its name or its code is ignored.
                            RegionEntity region = mApp.getSurveyLogic().getRegionFromServer(gallery.getLon(), gallery.getLat(), strErr);
                            if (region != null && !TextUtils.isEmpty(region.getName()) && !TextUtils.isEmpty(region.getCode())) {
                                TaskJflzPrj taskJflzPrj = (TaskJflzPrj) taskPrj;
                                taskJflzPrj.setXzqdm(region.getCode());
                                taskJflzPrj.setXzqmc(region.getName());
                            }

                            if (TaskDao.getInstance(mContext.getApplicationContext()).updateJflzXzqdmAndFwzl(taskPrj.getId(), ((TaskJflzPrj) taskPrj).getXzqdm(), ((TaskJflzPrj) taskPrj).getXzqmc(), ((TaskJflzPrj) taskPrj).getXzqdmsys(), ((TaskJflzPrj) taskPrj).getFwzl(), strErr)) {
                                ThreadUtil.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (jbxxFragment != null) {
                                            jbxxFragment.setOriginPrj(taskPrj);
                                        }
                                    }
                                });
                            }
                        }
                    });
                }
            }
        }
    }

    /**
     * Both answers close the house form: yes asks hideJflzFzFG to delete the house, no closes the
     * form and saves its edits.
     */
    private void deleteJflzFzDialog() {
        HighlightMessageDialog dialog = new HighlightMessageDialog(mContext, null, "是否确认删除？",
                2);
        dialog.setButtonTexts("否", "是");
        dialog.setListener(new HighlightMessageDialog.HighlightDialogListener() {
            @Override
            public void onPositiveClick(HighlightMessageDialog dialog) {
                dialog.dismiss();
                hideJflzFzFG(true);
            }

            @Override
            public void onNegativeClick(HighlightMessageDialog dialog) {
                dialog.dismiss();
                hideJflzFzFG(false);
            }
        });
        dialog.show();
        dialog.setSize(0.91, 0.24);
    }

    /**
     * Same two-way close as deleteJflzFzDialog, for the "-7" sub-record form.
     */
    private void deleteLzgdFzDialog() {
        HighlightMessageDialog dialog = new HighlightMessageDialog(mContext, null, "是否确认删除？",
                2);
        dialog.setButtonTexts("否", "是");
        dialog.setListener(new HighlightMessageDialog.HighlightDialogListener() {
            @Override
            public void onPositiveClick(HighlightMessageDialog dialog) {
                dialog.dismiss();
                hideLzgdFzFG(true);
            }

            @Override
            public void onNegativeClick(HighlightMessageDialog dialog) {
                dialog.dismiss();
                hideLzgdFzFG(false);
            }
        });
        dialog.show();
        dialog.setSize(0.91, 0.24);
    }

    /**
     * Zooms to the record's outline plus its photo points and records the new focus. Shape1 points
     * take precedence over shape points. Returns false when neither an outline nor a type-1 media
     * supplies a point.
     */
    private boolean focusAndZoomToGalleryShape(Gallery gallery) {
        List<GeoPoint> list = new ArrayList<>();
        List<GeoPoint> jzjdList = MapUtil.getGeoPointList(gallery.getShape1());
        if (jzjdList != null && jzjdList.size() > 0) {
            list.addAll(jzjdList);
        } else {
            List<GeoPoint> jzdList = MapUtil.getGeoPointList(gallery.getShape());
            if (jzdList != null && jzdList.size() > 0) {
                list.addAll(jzdList);
            }
        }

        for (Media media : medias) {
            if (media.getType() == 1) {
                // Degrees to E6 integers by truncation: 34.1234567 becomes 34123456.
                GeoPoint point = new GeoPoint((int) (media.getLat() * 1e6),
                        (int) (media.getLon() * 1e6));
                // 有点时插入到末点之前，否则直接添加
                if (CollectionUtil.isNotEmpty(list)) {
                    // Example: outline [A, B, C, A] with photo P becomes [A, B, C, P, A].
                    list.add(list.size() - 1, point);
                    continue;
                }
                list.add(point);
            }
        }

        if (CollectionUtil.isNotEmpty(list)) {
            zoomToBound((ArrayList<GeoPoint>) list);
            MapPos mapPos = ((MainActivity) mContext).getMapView().getFocusPos();

            lastLoca = PubDef.getGeoPointFromPosOnMap(m_proj, mapPos);

            return true;
        }

        return false;
    }

    /**
     * Joins both outlines, unlike focusAndZoomToGalleryShape, and falls back to photo points only
     * when no outline point exists; lastLoca is not updated here.
     */
    private boolean focusAndZoomToGalleryShapeOrMedia(Gallery gallery) {
        if (gallery == null) {
            return false;
        }
        List<GeoPoint> list = new ArrayList<>();
        List<GeoPoint> jzdList = MapUtil.getGeoPointList(gallery.getShape());
        List<GeoPoint> jzjdList = MapUtil.getGeoPointList(gallery.getShape1());

        if (jzdList != null) {
            list.addAll(jzdList);
        }

        if (jzjdList != null) {
            list.addAll(jzjdList);
        }

        if (CollectionUtil.isNotEmpty(list)) {
            zoomToBound((ArrayList<GeoPoint>) list);
            return true;
        }

        List<GeoPoint> mediaList = new ArrayList<>();
        for (Media media : medias) {
            if (media.getType() == 1) {
                mediaList.add(new GeoPoint((int) (media.getLat() * 1e6),
                        (int) (media.getLon() * 1e6)));
            }
        }

        if (CollectionUtil.isNotEmpty(mediaList)) {
            zoomToBound((ArrayList<GeoPoint>) mediaList);
            return true;
        }
        return false;
    }

    /**
     * Outline only, shape1 first, so media points do not widen the view; used for sub-records.
     * Records lastLoca after zooming.
     */
    private boolean focusAndZoomToGalleryShapeWithoutMedia(Gallery gallery) {
        if (this.gallery == null) {
            return false;
        }

        List<GeoPoint> list = new ArrayList<>();
        if (!TextUtils.isEmpty(gallery.getShape1())) {
            list = MapUtil.getGeoPointList(gallery.getShape1());
        } else if (!TextUtils.isEmpty(gallery.getShape())) {
            list = MapUtil.getGeoPointList(gallery.getShape());
        }

        if (CollectionUtil.isNotEmpty(list)) {
            zoomToBound((ArrayList<GeoPoint>) list);

            MapPos mapPos = ((MainActivity) mContext).getMapView().getFocusPos();
            lastLoca = PubDef.getGeoPointFromPosOnMap(m_proj, mapPos);

            return true;
        }

        return false;
    }

    // 聚焦并缩放到项目范围
    private boolean focusAndZoomToJflzPrj(TaskJflzPrj jflzPrj) {
        if (jflzPrj == null) {
            return false;
        }

        // Only the project outline is used. An empty shape leaves the list empty and returns
        // false, so callers can try the records next.
        List<GeoPoint> list = new ArrayList<>();
        if (!TextUtils.isEmpty(jflzPrj.getShape())) {
            list = MapUtil.getGeoPointList(jflzPrj.getShape());
        }

        if (CollectionUtil.isNotEmpty(list)) {
            zoomToBound((ArrayList<GeoPoint>) list);

            MapPos mapPos = ((MainActivity) mContext).getMapView().getFocusPos();
            lastLoca = PubDef.getGeoPointFromPosOnMap(m_proj, mapPos);

            return true;
        }
        return false;
    }

    /**
     * Pulls the server copy of a bizId "6" record into a fresh TaskDczfTb. When any of its four
     * outdoor fields is set, it copies them and the creation time onto the record, re-evaluates
     * the state, saves, and refreshes the lists and the situation form.
     */
    private void getCloudTaskInfo() {
        if (mProgressDialog == null) {
            mProgressDialog = ProgressDilogUtil.getProgressDialog(mContext);
        }
        mProgressDialog.setTitle("数据获取中");
        mProgressDialog.show();

        ThreadUtil.runOnSubThreadC(new Runnable() {
            @Override
            public void run() {
                taskDczfTb = new TaskDczfTb();
                boolean success = mApp.getSurveyLogic().getCloudTaskInfo("6", gallery.getId(), taskDczfTb, null, error);
                ThreadUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mProgressDialog != null && mProgressDialog.isShowing()) {
                            mProgressDialog.dismiss();
                        }
                        String msg = "";
                        if (success) {
                            if (taskDczfTb != null) {
                                // All four fields empty means there is nothing to merge, and the
                                // record is left unchanged.
                                if (TextUtils.isEmpty(taskDczfTb.getOutDescBefore()) &&
                                        TextUtils.isEmpty(taskDczfTb.getOutDateBefore()) &&
                                        TextUtils.isEmpty(taskDczfTb.getOutDescAfter()) &&
                                        TextUtils.isEmpty(taskDczfTb.getOutDateAfter())) {
                                    ToastUtil.showMsgInCenterLong(mContext, "云端无外业信息数据");
                                    return;
                                } else {
                                    gallery.setCreatTime(taskDczfTb.getCreatTime());
                                    ((TaskDczfTb) gallery).setOutDescBefore(taskDczfTb.getOutDescBefore());
                                    ((TaskDczfTb) gallery).setOutDateBefore(taskDczfTb.getOutDateBefore());
                                    ((TaskDczfTb) gallery).setOutDescAfter(taskDczfTb.getOutDescAfter());
                                    ((TaskDczfTb) gallery).setOutDateAfter(taskDczfTb.getOutDateAfter());

                                    // The state is re-evaluated from the new fields and the
                                    // current medias before the save.
                                    com.garralin.cloudquery_leader.dailytask.bean.Constant.checkTaskTbStateAfterInfoChange(gallery, taskPrj , medias);

                                    boolean result = TaskDao.getInstance(mContext).insertDczfTb(((TaskDczfTb) gallery), true, error);
                                    if (result) {
                                        TaskDao.getInstance(mContext).updateLastModifyTimeById(gallery.getBizid(), gallery.getId(), String.valueOf(System.currentTimeMillis()), error);
                                        refreshListDatas();
                                        ((DCZFWyxxFragment) situationFragment).initDatas(((TaskDczfTb) gallery));
                                        msg = "外业信息同步成功";
                                    } else {
                                        msg = "更新本地数据库失败：" + error.toString();
                                    }
                                }
                            } else {
                                msg = "云端无外业信息数据";
                            }
                        } else {
                            msg = "获取外业信息失败：" + error.toString();
                        }
                        ToastUtil.showMsgInCenterLong(mContext, msg);
                    }
                });
            }
        });
    }

    /**
     * Builds a one-key JSON object that maps the display name of analyze mode 1 to the given type
     * string. A JSONException is only printed and yields {}.
     */
    private String getDistplayAnalyzeTypeJson(String analyzeType) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put(CloudAnalyzeMode.getCloudAnalyzeModeName(mContext, 1), analyzeType);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

	/**
	 * 获取当前图斑的中心点
	 */
	private PubDef.GwPoint getGalleryCenter(){
		// Centre used for navigation: the bound centre of the outline, else the average of its
		// vertices, else the first type-1 photo. When nothing is found the point stays as
		// constructed, and navToGallery rejects it if either coordinate is 0.
		PubDef.GwPoint gwPoint = new PubDef.GwPoint();
		if (gallery == null){
			return gwPoint;
		}
		//若存在几何则获取几何中心
		ArrayList<GeoPoint> geoPoints = MapUtil.getGeoPointList(gallery);
		if (geoPoints != null){
			// GeoBound's centre is returned when it exists; the averaging loop runs only when it
			// is null.
			GeoPoint centerPt = (new GeoBound(geoPoints)).mGeoCenter;
			if (centerPt != null){
				return PubDef.GeoPointToGwPoint(centerPt);
			}
			double dSumLat = 0.f;
			double dSumLon = 0.f;
			for (int i = 0; i < geoPoints.size(); i++) {
				dSumLat += geoPoints.get(i).getLatitudeE6();
				dSumLon += geoPoints.get(i).getLongitudeE6();
			}
			// E6 averages are truncated to int before dividing: vertices at 30000000 and 30000003
			// average 30000001.5, stored as 30.000001.
			gwPoint.dLat = ((int)(dSumLat / geoPoints.size())) / 1e6;
			gwPoint.dLon = ((int)(dSumLon / geoPoints.size())) / 1e6;
			return gwPoint;
		}else {
			//无几何信息则获取拍照点作为中心
			List<Media> medias = new ArrayList<>();
			boolean succeed = true;
			// Preview uses the online media already in memory; otherwise the media are reloaded
			// from the database instead of being taken from medias.
			if (mIsOnlinePreview) {
				medias = this.medias;
			} else {
				succeed = TaskDao.getInstance(mContext).loadMediaListByGalleryId(gallery.getId(), medias, error);
			}

			if (succeed) {
				for (Media media : medias) {
					if (media.getType() == 1) {
						gwPoint.dLat = media.getLat();
						gwPoint.dLon = media.getLon();
						return gwPoint;
					}
				}
			}
		}
		return gwPoint;
	}

	/**
	 * Overwrites local house data with the server copy. Pending edits of the open house or of the
	 * main record are saved first. The fetch fills the objects in place on a worker thread, and
	 * the UI thread then saves them, resets the forms' originals and rebuilds the toolbar.
	 */
	private void getWebJflzFw() {
		// 从服务器端获取房屋数据
		if (mProgressDialog == null) {
			mProgressDialog = ProgressDilogUtil.getProgressDialog(mContext);
		}
		mProgressDialog.setTitle("数据获取中");
		mProgressDialog.show();

		// The form state picks which record is synced: the open house while view_fg_fz is visible,
		// otherwise the main record.
		if (view_fg_fz.getVisibility() == View.VISIBLE) {
			// 保存房屋
			if (jflzWyxxFzFragment.checkChange() || isDrawZd || jflzWyxxFzFragment.checkPhotoChange()) {
				jflzWyxxFzFragment.save(showJflzFw);
				int count = TaskDao.getInstance(mContext).getMediaCountByGalleryId2(showJflzFw.getId(), strErr);
				com.garralin.cloudquery_leader.dailytask.bean.Constant.checkTaskTbStateAfterInfoChange(showJflzFw, taskPrj, count);
				if (!TaskDao.getInstance(mContext).saveLzgdTb(showJflzFw, true, strErr)) {
					ToastUtil.showMsgInCenterLong(mContext, "保存房屋失败");
					return;
				}
				isLzgdFwChange = true;
			}

			if (jbxxFragment.checkChange()) {
				// 保存基本信息
				jbxxFragment.save(taskPrj);
				if (!TaskDao.getInstance(mContext).saveJflzPrj((TaskJflzPrj) taskPrj, true, error)) {
					ToastUtil.showMsgInCenterLong(mContext, "保存图斑失败");
					return;
				}
			}
		} else {
			if(jbxxFragment.checkChange()) {
				// 保存基本信息
				jbxxFragment.save(taskPrj);
				if (!TaskDao.getInstance(mContext).saveJflzPrj((TaskJflzPrj) taskPrj, true, error)) {
					ToastUtil.showMsgInCenterLong(mContext, "保存图斑失败");
					return;
				}
			}
			if (situationFragment.checkChange()) {
				// 保存概括信息
				situationFragment.save(gallery);
				if (!TaskDao.getInstance(mContext).saveLzgdTb((TaskJflzFw) gallery, true, error)) {
					ToastUtil.showMsgInCenterLong(mContext, "保存房屋失败");
					return;
				}
			}
		}
		ThreadUtil.runOnSubThreadC(new Runnable() {
			@Override
			public void run() {
				boolean success;
				if (view_fg_fz.getVisibility() == View.VISIBLE
						&& taskPrj instanceof TaskJflzPrj) {
					success = mApp.getSurveyLogic().getWebJflzFwById(showJflzFw, (TaskJflzPrj) taskPrj, strErr);
				} else if (gallery instanceof TaskJflzFw
						&& taskPrj instanceof TaskJflzPrj) {
					success = mApp.getSurveyLogic().getWebJflzFwById((TaskJflzFw) gallery,
							(TaskJflzPrj) taskPrj, strErr);
				} else {
					success = false;
				}

				ThreadUtil.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (mProgressDialog != null && mProgressDialog.isShowing()) {
							mProgressDialog.dismiss();
						}
						if (success) {
							ToastUtil.showMsgInCenterLong(mContext,
									"同步完成！");
							if (view_fg_fz.getVisibility() == View.VISIBLE) {
								// 保存房屋
								if (jflzWyxxFzFragment != null) {
									jflzWyxxFzFragment
											.setOrginGallery(showJflzFw);
								}

								if (!TaskDao.getInstance(mContext).saveLzgdTb(showJflzFw, true, strErr)) {
									ToastUtil.showMsgInCenterLong(mContext, "保存房屋失败");
								}

								if (!TaskDao.getInstance(mContext).saveJflzPrj((TaskJflzPrj) taskPrj, true, error)) {
									ToastUtil.showMsgInCenterLong(mContext, "保存图斑失败");
								}
								jbxxFragment.setOriginPrj(taskPrj);
							} else {
								// 保存基本信息
								if (!TaskDao.getInstance(mContext).saveJflzPrj((TaskJflzPrj) taskPrj, true, error)) {
									ToastUtil.showMsgInCenterLong(mContext, "保存图斑失败");
								}
								jbxxFragment.setOriginPrj(taskPrj);
								// 保存概括信息
								if (!TaskDao.getInstance(mContext).saveLzgdTb((TaskJflzFw) gallery, true, error)) {
									ToastUtil.showMsgInCenterLong(mContext, "保存房屋失败");
								}
								situationFragment.setOrginGallery(gallery);
							}

							// Unless mpjg and sffz are both 1 after the sync, every house is
							// deleted locally and the list is cleared. For example mpjg 1 with
							// sffz 2 removes them.
							if (((TaskJflzPrj) taskPrj).getMpjg() != 1
									|| ((TaskJflzPrj) taskPrj).getSffz() != 1) {
								if (view_fg_fz.getVisibility() == View.VISIBLE) {
									hideJflzFzFG(false);
								}
								for (TaskJflzFw jflzFw : jflzFwList) {
									if (!TaskDao.getInstance(mContext).delTbById(
											jflzFw.getId(), "7", strErr)) {
										ToastUtil.showMsgInCenterLong(mContext, "删除房屋失败"
												+ strErr);
									}
								}
								jflzFwList.clear();
							}

							// Toolbar rules after a sync. When mpjg is not 1 and the type is not
							// "FW", mpjg 2 keeps the situation tab and any other value hides it.
							// Otherwise sffz 1 shows the add button outside the form, sffz 2 shows
							// the boundary button, and sffz 0 hides the situation tab.
							if (((TaskJflzPrj) taskPrj).getMpjg() != 1
									&& !"FW".equals(((TaskJflzPrj) taskPrj)
											.getType())) {
								if (((TaskJflzPrj) taskPrj).getMpjg() != 2) {
									view_add_zd.setVisibility(View.GONE);
									dikuaiImg.setVisibility(View.GONE);
									wySnapDetail.setVisibility(View.GONE);
								} else {
									view_add_zd.setVisibility(View.GONE);
									dikuaiImg.setVisibility(View.GONE);
									wySnapDetail.setVisibility(View.VISIBLE);
									tv_wy_name.setText("外业信息");
								}
							} else {
								if (((TaskJflzPrj) taskPrj).getSffz() == 1
										&& view_fg_fz.getVisibility() != View.VISIBLE) {
									view_add_zd.setVisibility(View.VISIBLE);
								} else {
									view_add_zd.setVisibility(View.GONE);
								}

								if (((TaskJflzPrj) taskPrj).getSffz() == 2) {
									dikuaiImg.setVisibility(View.VISIBLE);
								} else {
									dikuaiImg.setVisibility(View.GONE);
								}

								if (((TaskJflzPrj) taskPrj).getSffz() == 0) {
									wySnapDetail.setVisibility(View.GONE);
								} else {
									wySnapDetail.setVisibility(View.VISIBLE);
								}
								tv_wy_name.setText("房屋信息");
							}
						} else {
							ToastUtil.showMsgInCenterLong(mContext, "同步失败：" + strErr.toString());
						}

					}
				});
			}
		});
	}

	/**
	 * Closes the house form and returns to the situation tab. It deletes the house when asked, or
	 * saves it when the form, its shape or its photos changed, then redraws the layer.
	 */
	private void hideJflzFzFG(boolean isDelete) {
		FragmentTransaction transaction;

		// Without a form fragment there is nothing to save, so only the photo and basic-info
		// fragments are hidden.
		if (jflzWyxxFzFragment == null) {
			transaction = supportFragmentManager.beginTransaction().hide(photoFragment);
			transaction.hide(jbxxFragment);
		} else {
			// Closes any photo viewer open in the form before its record is read.
			jflzWyxxFzFragment.onBackPhotoClick();
			TaskJflzFw curFw = jflzWyxxFzFragment.getTaskLzgdTb();
			boolean flag = isDelete;
			// A house flagged needhc cannot be deleted; the request falls through to the save path
			// with a toast.
			if (flag && curFw.isNeedhc()) {
				flag = false;
				ToastUtil.showMsgInCenterLong(mContext, "不可以删除需要核实的房屋");
			}
			if (flag) {
				// 删除数据
				if (!TaskDao.getInstance(mContext).delTbById(curFw.getId(), "7", strErr)) {
					ToastUtil.showMsgInCenterLong(mContext, "删除房屋失败" + strErr);
				}
				// List.remove uses equals; the layer is redrawn before the situation list
				// refreshes.
				jflzFwList.remove(curFw);
				showLayerData();
				isLzgdFwChange = true;
			} else if (jflzWyxxFzFragment.checkChange() || isDrawZd || jflzWyxxFzFragment.checkPhotoChange()) {
				jflzWyxxFzFragment.save(curFw);
				// The state is re-evaluated from the house's stored media count, not from medias,
				// which holds the main record's media.
				int count = TaskDao.getInstance(mContext).getMediaCountByGalleryId2(curFw.getId(), strErr);
				com.garralin.cloudquery_leader.dailytask.bean.Constant.checkTaskTbStateAfterInfoChange(curFw, taskPrj, count);
				if (!TaskDao.getInstance(mContext).saveLzgdTb(curFw, true, strErr)) {
					ToastUtil.showMsgInCenterLong(mContext, "保存房屋失败");
				}
				isLzgdFwChange = true;
			}
			// Keeps the house list in the situation form in step with the delete or save.
			if (situationFragment instanceof JFLZWyxxFragment) {
				((JFLZWyxxFragment) situationFragment).refreshLzgdTbList();
			}
			transaction = supportFragmentManager.beginTransaction().hide(photoFragment)
					.hide(jbxxFragment).hide(jflzWyxxFzFragment);
		}
		transaction.show(situationFragment).commit();

		// The reset banner and the tj-state warning go back to describing the main record.
		if (gallery.isReset()) {
			view_reset_detail.setVisibility(View.VISIBLE);
		} else {
			view_reset_detail.setVisibility(View.GONE);
		}

		if (gallery.getTjState() == 5) {
			ToastUtil.showMsgInCenterLong(mContext, "图斑已提报，不支持再次修改提交");
		}

		view_fg_detail.setVisibility(View.VISIBLE);
		view_fg_fz.setVisibility(View.GONE);
		view_fz_top.setVisibility(View.GONE);
		photoSnapDetail.setSelected(false);
		wjbsJbxxDetail.setSelected(false);
		wySnapDetail.setSelected(true);

		// Bottom controls are changed only outside EXIT, because the scroll listener hides them
		// there and restores them when the panel leaves it.
		if (scrollLayout != null && scrollLayout.getCurrentStatus() != ScrollLayout.Status.EXIT) {
			if (mIsOnlinePreview) {
				bottomAction.setVisibility(View.GONE);
				dikuaiImg.setVisibility(View.GONE);

				bottomSaveShareBtn.setVisibility(View.VISIBLE);
				bottomCancelShareBtn.setVisibility(View.GONE);
			} else {
				if (mCanCancel) {
					bottomAction.setVisibility(View.GONE);
					dikuaiImg.setVisibility(View.GONE);

					bottomSaveShareBtn.setVisibility(View.GONE);
					bottomCancelShareBtn.setVisibility(View.VISIBLE);
				} else {
					bottomAction.setVisibility(View.VISIBLE);
					dikuaiImg.setVisibility(View.GONE);

					bottomSaveShareBtn.setVisibility(View.GONE);
					bottomCancelShareBtn.setVisibility(View.GONE);
					view_add_zd.setVisibility(View.VISIBLE);
					view_draw_zd.setVisibility(View.GONE);
				}
			}
		}

		// The situation tab is now the visible one, and the draw flag is reset for the next form.
		isShowLzgdFzFG = false;
		isShowSituatFG = true;
		isShowJbxxFG = false;
		isDrawZd = false;

		showLayerData();

	}

    /**
     * Arrow style for photo and video markers: the drawable scaled with DPI at size 18, in a new
     * builder on each call.
     */
    private MarkerStyleBuilder getNomalMSB() {
		MarkerStyleBuilder sb = new MarkerStyleBuilder();
		sb.setBitmap(PubDef.resIdToGwBitmap(mContext, R.drawable.picture_arrow_0));
		sb.setScaleWithDPI(true);
		sb.setSize(18);
		return sb;
	}

    private MarkerStyleBuilder getSelMSB() {
		MarkerStyleBuilder sb = new MarkerStyleBuilder();
		sb.setBitmap(PubDef
				.resIdToGwBitmap(mContext, R.drawable.sel_picture_arrow_0));
		sb.setScaleWithDPI(true);
		sb.setSize(18);
		return sb;
	}

    /**
     * Style for type 5 and 7 markers and for their selected state, built from the given drawable
     * at size 26.
     */
    private MarkerStyleBuilder getPlaneMSB(int anInt) {
		MarkerStyleBuilder sb = new MarkerStyleBuilder();
		sb.setBitmap(PubDef
				.resIdToGwBitmap(mContext, anInt));
		sb.setScaleWithDPI(true);
		sb.setSize(26);
		return sb;
	}

    /**
     * Counterpart of hideJflzFzFG for the "-7" form. Form or shape changes are saved through
     * insertLzgdTb; a photo change alone sets isLzgdFwChange without saving the form.
     */
    private void hideLzgdFzFG(boolean isdel) {
        FragmentTransaction ft;
        if (lzgdWyxxFzFragment == null) {
            ft = supportFragmentManager.beginTransaction().hide(photoFragment).hide(jbxxFragment);
        } else {
            lzgdWyxxFzFragment.onBackPhotoClick();
            TaskLzgdTb taskLzgdTb = lzgdWyxxFzFragment.getTaskLzgdTb();
            // A sub-record flagged needhc cannot be deleted; isdel is turned off so that the save
            // path runs instead.
            if (isdel && taskLzgdTb.isNeedhc()) {
                ToastUtil.showMsgInCenterLong(mContext, "\u4e0d\u53ef\u4ee5\u5220\u9664\u9700\u8981\u6838\u5b9e\u7684\u623f\u5c4b");
                isdel = false;
            }
            if (isdel) {
                //先删除数据
                TaskDao taskDao = TaskDao.getInstance(mContext);
                boolean reInt = taskDao.delTbById(taskLzgdTb.getId(), "-7", strErr);
                if (!reInt)
                    ToastUtil.showMsgInCenterLong(mContext, "\u5220\u9664\u5b97\u5730\u5931\u8d25" + strErr);
                //再从列表中删除
                lzgdTbList.remove(taskLzgdTb);
                this.showLayerData();
            } else {
                if (lzgdWyxxFzFragment.checkChange() || isDrawZd) {
                    lzgdWyxxFzFragment.save(taskLzgdTb);
                    TaskDao taskDao = TaskDao.getInstance(mContext);
                    boolean reInt = taskDao.insertLzgdTb(taskLzgdTb, true, strErr);
                    if (!reInt)
                        ToastUtil.showMsgInCenterLong(mContext, "\u4fdd\u5b58\u5b97\u5730\u5931\u8d25");
                    //图斑信息已经更新
                    isLzgdFwChange = true;
                } else if (lzgdWyxxFzFragment.checkPhotoChange()) {
                    isLzgdFwChange = true;
                }
            }
            if (situationFragment instanceof LZGDWyxxFragment) {
                LZGDWyxxFragment f = (LZGDWyxxFragment) situationFragment;
                f.refreshLzgdTbList();
            }

            // jflzWyxxFzFragment is never null here, because showLayout creates a placeholder for
            // projects whose bizId is not "7".
            ft = supportFragmentManager.beginTransaction().hide(photoFragment).hide(jbxxFragment).hide(jflzWyxxFzFragment).hide(lzgdWyxxFzFragment);
        }

        ft.show(situationFragment).commit();

        view_fg_detail.setVisibility(View.VISIBLE);
        view_fg_fz.setVisibility(View.GONE);
        view_fz_top.setVisibility(View.GONE);
        if (scrollLayout != null && scrollLayout.getCurrentStatus() != ScrollLayout.Status.EXIT) {
            if (mIsOnlinePreview) {
                bottomAction.setVisibility(View.GONE);
                dikuaiImg.setVisibility(View.GONE);
                bottomSaveShareBtn.setVisibility(View.VISIBLE);
                bottomCancelShareBtn.setVisibility(View.GONE);
            } else if (mCanCancel) {
                bottomAction.setVisibility(View.GONE);
                dikuaiImg.setVisibility(View.GONE);
                bottomSaveShareBtn.setVisibility(View.GONE);
                bottomCancelShareBtn.setVisibility(View.VISIBLE);
            } else {
                bottomAction.setVisibility(View.VISIBLE);
                dikuaiImg.setVisibility(View.GONE);
                bottomSaveShareBtn.setVisibility(View.GONE);
                bottomCancelShareBtn.setVisibility(View.GONE);
                view_add_zd.setVisibility(View.VISIBLE);
                view_draw_zd.setVisibility(View.GONE);
            }
        }

        isShowLzgdFzFG = false;
        isShowSituatFG = true;
        isShowJbxxFG = false;
        isDrawZd = false;
        showLayerData();//更新图层
    }


    /**
     * 初始化图层
     */
    private void initLayer() {
        //创建绘制图层
        if (m_layerPolygon != null) {
            ((MainActivity) mContext).getMapView().getLayers().remove(m_layerPolygon);
        }
        // The guard above removes the layer a previous initUI added. The new source uses a KD-tree
        // spatial index.
        m_vdsPolygon = new LocalVectorDataSource(m_proj, LocalSpatialIndexType.LOCAL_SPATIAL_INDEX_TYPE_KDTREE);
        // Each call makes a new data source and replaces the layer on the map view.
        m_layerPolygon = new VectorLayer(m_vdsPolygon);
        ((MainActivity) mContext).getMapView().getLayers().add(m_layerPolygon);
        m_layerPolygon.setVisible(true);

        // The click listener returns false, so clicks on these elements are not consumed here.
        m_layerPolygon.setVectorElementEventListener(new VectorElementEventListener() {
            @Override
            public boolean onVectorElementClicked(VectorElementClickInfo vectorElementClickInfo) {
                return false;
            }
        });
    }


    //初始化view
    private void initUI() {
        // Inflated once per page life. destroyLayout and removeLayout null it, so the next
        // addLayout inflates and binds everything again.
        if (snapDetailLayout == null) {
            snapDetailLayout = (ViewGroup) LayoutInflater.from(mContext).inflate(R.layout.wjbs_detail_layout, null);
        }
        backSnapDetail = snapDetailLayout.findViewById(R.id.back_snap_detail);
        scrollLayout = snapDetailLayout.findViewById(R.id.scroll_layout);
        view_fg_detail = snapDetailLayout.findViewById(R.id.view_fg_detail);
        photoSnapDetail = snapDetailLayout.findViewById(R.id.photo_snap_detail);
        wySnapDetail = snapDetailLayout.findViewById(R.id.wy_snap_detail);
        tv_wy_name = snapDetailLayout.findViewById(R.id.tv_wy_name);
        wjbsJbxxDetail = snapDetailLayout.findViewById(R.id.wjbs_jbxx_detail);

        view_fg_fz = snapDetailLayout.findViewById(R.id.view_fg_fz);
        view_fz_back = snapDetailLayout.findViewById(R.id.view_fz_back);
        view_fz_title = snapDetailLayout.findViewById(R.id.view_fz_title);
        tv_fz_title = snapDetailLayout.findViewById(R.id.tv_fz_title);
        view_fz_del = snapDetailLayout.findViewById(R.id.view_fz_del);
        view_fz_top = snapDetailLayout.findViewById(R.id.view_fz_top);
        tv_fz_sxxx = snapDetailLayout.findViewById(R.id.tv_fz_sxxx);
        tv_fz_sdzp = snapDetailLayout.findViewById(R.id.tv_fz_sdzp);
        frame = snapDetailLayout.findViewById(R.id.frame);
        //屏蔽下标题栏的点击事件,防止点穿至地图
        view_fz_title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        iv_satellite = snapDetailLayout.findViewById(R.id.activity_selfcamera_iv_satellite);
        tv_satellite = snapDetailLayout.findViewById(R.id.activity_selfcamera_tv_satellite);

        // The listener object is kept across re-inits, so the instance that destroyLayout removes
        // is the one that was added.
        if (mOnSatelliteListener == null) {
            mOnSatelliteListener = new GpsUtils.OnSatelliteListener() {
                @Override
                public void onSatelliteChange() {
                    GpsUtils.refreshSatellite(iv_satellite, tv_satellite);
                }
            };
        }

        mGpsUtils.addOnSatelliteListener(mOnSatelliteListener);

        snapDetailWidgets = snapDetailLayout.findViewById(R.id.snap_detail_widgets);
        snapDetailIvFocus = snapDetailLayout.findViewById(R.id.snap_detail_iv_focus);
        snapDetailIvLocate = snapDetailLayout.findViewById(R.id.snap_detail_iv_locate);
        snapDetailIvCloud = snapDetailLayout.findViewById(R.id.snap_detail_iv_cloud);
        snapDetailIvNav = snapDetailLayout.findViewById(R.id.snap_detail_iv_nav);
        snapDetailIvArchive = snapDetailLayout.findViewById(R.id.snap_detail_iv_archive);
        ivSync = snapDetailLayout.findViewById(R.id.iv_task_detail_sync);
        iv_layer_style = snapDetailLayout.findViewById(R.id.iv_layer_style);
        view_reset_detail = snapDetailLayout.findViewById(R.id.view_reset_detail);
        iv_close_reset_detail = snapDetailLayout.findViewById(R.id.iv_close_reset_detail);
        bottomActionLayout = snapDetailLayout.findViewById(R.id.bottom_action_layout);

        delPhotoReal = snapDetailLayout.findViewById(R.id.del_photo_real);
        savePhotoReal = snapDetailLayout.findViewById(R.id.save_photo_real);
        backPhotoReal = snapDetailLayout.findViewById(R.id.back_photo_real);

        //scrollLayout初始化
        maxOffset = (int) (DensityUtil.getRealHeight(mContext) * 0.5) + DensityUtil.dip2px(mContext, 54);
        // Applied before setToOpen below, so the first open already uses this height.
        scrollLayout.setMaxOffset(maxOffset);

        exitOffset = DensityUtil.dip2px(mContext, 104);
        scrollLayout.setExitOffset(exitOffset);

        scrollLayout.setIsSupportExit(true);
        scrollLayout.setAllowHorizontalScroll(false);
        scrollLayout.setOnScrollChangedListener(mOnScrollChangedListener);
        // The panel starts open; refreshWidgetLoc below then places the widget column for that
        // status.
        scrollLayout.setToOpen();

        bottomSaveShareBtn = snapDetailLayout.findViewById(R.id.bottom_save_share);
        bottomCancelShareBtn = snapDetailLayout.findViewById(R.id.bottom_cancel_share);
        bottomAction = snapDetailLayout.findViewById(R.id.bottom_action);//获取底部功能区容器（底栏）
        view_draw_zd = snapDetailLayout.findViewById(R.id.view_draw_zd);//绘制地块
        view_add_zd = snapDetailLayout.findViewById(R.id.view_add_zd);//新建地块

        view_audio = snapDetailLayout.findViewById(R.id.view_audio);
        audioRecordBt = snapDetailLayout.findViewById(R.id.audioRecord_bt);
        dikuaiImg = snapDetailLayout.findViewById(R.id.dikuai_img);
        tvDikuai = snapDetailLayout.findViewById(R.id.tv_dikuai);

        task_detail_video_ll = snapDetailLayout.findViewById(R.id.task_detail_video_ll);
        task_detail_video_iv = snapDetailLayout.findViewById(R.id.task_detail_video_iv);
        task_detail_video_tv = snapDetailLayout.findViewById(R.id.task_detail_video_tv);


        //调整位置
        refreshWidgetLoc(scrollLayout.getCurrentStatus());
        // bindClick needs the views found above, and initLayer replaces any layer a previous init
        // left on the map.
        bindClick();
        initLayer();		//初始化图层
    }

    /**
     * 打开外部地图导航
     *
     * @param type 1 百度地图，其他 高德地图
     */
    private void intoGuideMap(int type, PubDef.GwPoint wgsPoint) {
        // The navigation helper fills stringBuffer with an error text when it fails. The intent
        // URI is built from wgsPoint's fields as they stand after that call.
        StringBuffer stringBuffer = new StringBuffer();
        boolean bRet;
        Intent intent = new Intent();
        if (type == 1) {
            bRet = mApp.getSurveyLogic().getBaiDu(wgsPoint, stringBuffer);
            if (!bRet) {
                ToastUtil.showMsg(mContext, "\u5bfc\u822a\u5931\u8d25" + stringBuffer.toString());
                LogUtils2.writeCrashLog(mContext, "\u767e\u5ea6\u5bfc\u822a\u5931\u8d25" + stringBuffer.toString());
                return;
            }
            // Type 1 builds a navi URI with "lat,lon"; the other type builds a route URI with the
            // destination and fixed parameters.
            intent.setData(Uri.parse("baidumap://map/navi?location=" + wgsPoint.dLat + "," + wgsPoint.dLon));
        } else {
            bRet = mApp.getSurveyLogic().getGaoDe(wgsPoint, stringBuffer);
            if (!bRet) {
                ToastUtil.showMsg(mContext, "\u5bfc\u822a\u5931\u8d25" + stringBuffer.toString());
                LogUtils2.writeCrashLog(mContext, "\u9ad8\u5fb7\u5bfc\u822a\u5931\u8d25" + stringBuffer.toString());
                return;
            }
            intent.setData(Uri.parse("androidamap://route?sourceApplication=softname&dlat=" + wgsPoint.dLat + "&dlon=" + wgsPoint.dLon + "&dname=\u76ee\u7684\u5730&dev=0&m=0&t=2&showType=1"));
        }
        mContext.startActivity(intent);
    }


    //invalidate状态刷新使用
    private void invalidateScrollLayout(ScrollLayout.Status curStatus) {
        // Re-applies the current status so that offsets set just before take effect; any other
        // status is left alone.
        switch (curStatus) {
            case OPENED:
                scrollLayout.setToOpen();
                break;
            case EXIT:
                scrollLayout.setToExit();
                break;
            case CLOSED:
                scrollLayout.setToClosed();
                break;
            default:
                break;
        }
    }


    /**
     * 定位当前位置
     */
    private boolean locate(boolean showTag) {
        // Checks the location fix, then recentres at zoom 16 on the user's position unless the map
        // has not moved since the last recorded focus. Returns false only when there is no fix.
        if (myLocationOverlay == null) {
            myLocationOverlay = mApp.getMyLocationOverlay();
        }
        // updateLocationState reports a warning type through locWarnType: 3 aborts with false, and
        // 1 only warns and continues. 60000 and 200 are passed as given.
        AtomicInteger locWarnType = new AtomicInteger();
        LocationStateUpdater.updateLocationState(myLocationOverlay, Common.IS_LOCATE_BY_CELL, mApp.getGaodeLocation(), 60000L, mApp.getGaodedLocationTime(), 200, locWarnType);
        Log.i("setLocate", "locWarnType:" + locWarnType);
        if (locWarnType.get() == 3) {
            if (showTag) {
                ToastUtil.showMsg(mContext, "\u6682\u672a\u5b9a\u4f4d\u5230\u60a8\u7684\u4f4d\u7f6e");
            }
            return false;
        } else if (locWarnType.get() == 1) {
            if (showTag) {
                ToastUtil.showMsg(mContext, "\u672a\u83b7\u53d6\u5230\u6700\u65b0\u4f4d\u7f6e\uff0c\u8bf7\u5728\u5f00\u9614\u5904\u91cd\u65b0\u5b9a\u4f4d\uff01");
            }
        }
        MapPos mapPos = ((MainActivity) mContext).getMapView().getFocusPos();
        GeoPoint centPoint = PubDef.getGeoPointFromPosOnMap(m_proj, mapPos);

        if (lastLoca != null) {
            // If the focus is within 10 E6 units (0.00001 degree) of lastLoca on both axes, the
            // view counts as already placed and nothing moves.
            if (Math.abs(lastLoca.getLongitudeE6() - centPoint.getLongitudeE6()) <= 10 && Math.abs(lastLoca.getLatitudeE6() - centPoint.getLatitudeE6()) <= 10) {
                return true;
            } else {
                // Recentres on the overlay's current point and re-reads the focus after the move.
                zoomToCenter(myLocationOverlay.getCurrentPoint(), 16);
                MapPos mapPos1 = ((MainActivity) mContext).getMapView().getFocusPos();
                centPoint = PubDef.getGeoPointFromPosOnMap(m_proj, mapPos1);

            }
        } else {
            zoomToCenter(myLocationOverlay.getCurrentPoint(), 16);

        }
        // lastLoca takes the focus read before or after the zoom, depending on which branch ran.
        lastLoca = centPoint;
        return true;
    }

    /**
     * Centres the map on a point so that it lands in the middle of the map band still visible
     * above the panel, rather than at screen centre.
     */
    private void moveToCenter(GeoPoint geoPoint) {
        // Converted first so the offsets below are computed in the coordinates the map displays.
        if (mApp.is_gcj02) geoPoint = GCJ02Util.gps84ToGcj02Geo(geoPoint);//将原始坐标转为定位偏移坐标
        //矫正屏幕坐标,到地理坐标
        ScreenPos screenPos_lb = new ScreenPos(0, DensityUtil.getStatusBarHeight(mContext));//从状态栏之下
        ScreenPos screenPos_rt = new ScreenPos(DensityUtil.getScreenWidth(mContext), DensityUtil.getScreenHeight(mContext));//最右下边

        MapPos mapPos_lb = ((MainActivity) mContext).getMapView().screenToMap(screenPos_lb);
        MapPos mapPos_rt = ((MainActivity) mContext).getMapView().screenToMap(screenPos_rt);
        GeoPoint geoPoint_lb = PubDef.getGeoPointFromPosOnMap(m_proj, mapPos_lb);
        GeoPoint geoPoint_rt = PubDef.getGeoPointFromPosOnMap(m_proj, mapPos_rt);


        //矫正屏幕坐标,到地理坐标
        ScreenPos screenPos = new ScreenPos(DensityUtil.getScreenWidth(mContext), DensityUtil.getScreenHeight(mContext) - (maxOffset - DensityUtil.dip2px(mContext, 44)));
        // Bottom edge of the visible band: the screen height minus maxOffset, plus 44dp.
        MapPos mapPos = ((MainActivity) mContext).getMapView().screenToMap(screenPos);
        GeoPoint geoPoint2 = PubDef.getGeoPointFromPosOnMap(m_proj, mapPos);

        // nLat = lat + fullSpan/2 − visibleSpan/2. Example: full span −1000 and visible span −600
        // give lat − 500 + 300 = lat − 200, so the focus sits 200 units south and the target
        // appears 200 units above screen centre.
        int nLon = geoPoint.getLongitudeE6();
        int nLat = (int) ((geoPoint.getLatitudeE6() + (geoPoint_rt.getLatitudeE6() - geoPoint_lb.getLatitudeE6()) * 1.0f / 2 - (geoPoint2.getLatitudeE6() - geoPoint_lb.getLatitudeE6()) * 1.0f / 2));

        GeoPoint geoPoint1 = new GeoPoint(nLat, nLon);
        ((MainActivity) mContext).getMapView().setFocusPos(PubDef.getPosOnMapFromGeoPoint(m_proj, geoPoint1), 0.5f);
    }

    /**
     * 功能：导航到图集位置
     */
    private void navToGallery() {
        // Needs an online login and a network, then a centre with both coordinates non-zero. Which
        // navigation apps are installed decides between the chooser dialog, a direct launch, or a
        // toast plus a crash-log entry.
        if (!mApp.isOnlineLogin()){
            ToastUtil.showMsg(mContext, "\u79bb\u7ebf\u767b\u5f55\u72b6\u6001\uff0c\u4e0d\u652f\u6301\u4f7f\u7528\u8be5\u529f\u80fd!");
            return;
        }
        if (!ConnectUtil.isNetworkConnected(mContext)) {//检查网络可用性
            ToastUtil.showMsg(mContext, "\u5f53\u524d\u7f51\u7edc\u8fde\u63a5\u4e0d\u53ef\u7528\uff0c\u8bf7\u6253\u5f00\u7f51\u7edc\u540e\u518d\u91cd\u8bd5\uff01");
            return;
        }
        PubDef.GwPoint cPt = getGalleryCenter();
        if (cPt.dLat == 0 || cPt.dLon == 0) {
            ToastUtil.showMsg(mContext, "\u65e0\u5730\u5757\u8fb9\u754c\u6216\u7167\u7247\uff0c\u65e0\u6cd5\u8bbe\u7f6e\u76ee\u7684\u5730\uff01");
            return;
        }

        boolean isInstallBaiduMap = MapUtil.isInstalled(mContext, "com.baidu.BaiduMap");
        boolean isInstallGaodeMap = MapUtil.isInstalled(mContext, "com.autonavi.minimap");

        if (isInstallBaiduMap && isInstallGaodeMap) {//两个地图都安装
            showGuideDialog(cPt);
        } else if (isInstallBaiduMap) {//安装百度地图
            intoGuideMap(1, cPt);
        } else if (isInstallGaodeMap) {//安装高德地图
            intoGuideMap(2, cPt);
        } else {
            ToastUtil.showMsg(mContext, "\u6ca1\u6709\u5b89\u88c5\u767e\u5ea6\u5730\u56fe\u6216\u9ad8\u5fb7\u5730\u56fe");
            LogUtils2.writeCrashLog(mContext, "\u6ca1\u6709\u5b89\u88c5\u767e\u5ea6\u5730\u56fe\u6216\u9ad8\u5fb7\u5730\u56fe");
        }
    }

    /**
     * Creates a child of the given service, copying its geometry, area, centre and region, with a
     * new id and parentId set to the parent's id. On a worker thread it fetches four temporal
     * lists and submits the child, then posts what 2 to mHandler with the child as msg.obj.
     */
    private void newAddAdvCloudInfo(final CloudService cloudService) {
        //新增分析服务（图集的），父服务相同，分析类型不同
        final CloudService newCloudService = new CloudService();
        // Pads get a fixed picture size of 530x426; other devices keep the CloudService defaults.
        if (PhoneUtil.isPad(mContext)) {  //设备为pad时
            newCloudService.picWidth = 530;
            newCloudService.picHeight = 426;
        }
        newCloudService.isCoorTrans = 1;  //是否坐标转换
        newCloudService.id = UUID.randomUUID().toString();
        newCloudService.missionId = cloudService.missionId;
        newCloudService.parentId = cloudService.id;
        newCloudService.type = cloudService.type;
        newCloudService.mj = cloudService.mj;
        newCloudService.radius = cloudService.radius;
        newCloudService.shape = cloudService.shape;
        newCloudService.wkt = cloudService.wkt;
        newCloudService.centerLat = cloudService.centerLat;
        newCloudService.centerLon = cloudService.centerLon;
        newCloudService.regionCode = cloudService.regionCode;
        newCloudService.regionName = cloudService.regionName;
        ThreadUtil.runOnSubThreadS(new Runnable() {
            @Override
            public void run() {
                List<AnalyzeTypeTemporal> mListAnalyzeType_line = new ArrayList<>();
                List<AnalyzeTypeTemporal> mListAnalyzeType_point = new ArrayList<>();
                List<AnalyzeTypeTemporal> mListAnalyzeType_polygon1 = new ArrayList<>();
                List<AnalyzeTypeTemporal> mListAnalyzeType_polygon2 = new ArrayList<>();
                // The four lookups are chained: the first failure leaves m_bResult false and skips
                // everything after it.
                m_bResult = mApp.getSurveyLogic().getCloudAnalyzeTemporal("\u9065\u611f\u5f71\u50cf\u5206\u6790", mListAnalyzeType_line, error);
                if (m_bResult) {
                    m_bResult = mApp.getSurveyLogic().getCloudAnalyzeTemporal("\u5730\u7c7b\u5206\u6790", mListAnalyzeType_point, error);
                    if (m_bResult) {
                        m_bResult = mApp.getSurveyLogic().getCloudAnalyzeTemporal("\u57fa\u672c\u519c\u7530\u5206\u6790", mListAnalyzeType_polygon1, error);
                        if (m_bResult) {
                            m_bResult = mApp.getSurveyLogic().getCloudAnalyzeTemporal("\u89c4\u5212\u5206\u6790", mListAnalyzeType_polygon2, error);
                            if (m_bResult) {
                                String FOUR_ALL = "\u5ba1\u6279\u5907\u6848\u5206\u6790" + "\u3001" + "\u8015\u5730\u7b49\u522b\u5206\u6790" + "\u3001" + "\u81ea\u7136\u4fdd\u62a4\u533a\u5206\u6790" + "\u3001" + "\u9065\u611f\u5f71\u50cf\u5206\u6790";

                                // Adds four times the type-2 query time; one getQueryTime(3) per
                                // temporal entry and one getQueryTime(4) follow.
                                mNeedQueryTime += (CloudUtil.getQueryTime(2) * 4);

                                String szALL = CloudUtil.getAnalyzeTypeTemporalStr("\u9065\u611f\u5f71\u50cf\u5206\u6790", mListAnalyzeType_line);
                                String szPoint = CloudUtil.getAnalyzeTypeTemporalStr("\u5730\u7c7b\u5206\u6790", mListAnalyzeType_point);
                                String szPolygon_1 = CloudUtil.getAnalyzeTypeTemporalStr("\u57fa\u672c\u519c\u7530\u5206\u6790", mListAnalyzeType_polygon1);
                                String szPolygon_2 = CloudUtil.getAnalyzeTypeTemporalStr("\u89c4\u5212\u5206\u6790", mListAnalyzeType_polygon2);
                                StringBuilder sb_line = new StringBuilder();
                                StringBuilder sb_temporal = new StringBuilder();
                                // Joins the non-empty strings in the order point, line, polygon1,
                                // polygon2, each followed by the separator character, then drops
                                // the trailing separator: "A", "", "C", "" becomes A<sep>C.
                                if (!TextUtils.isEmpty(szPoint)) {
                                    sb_temporal.append(szPoint).append("\u3001");
                                }
                                if (!TextUtils.isEmpty(szALL)) {
                                    sb_temporal.append(szALL).append("\u3001");
                                }
                                if (!TextUtils.isEmpty(szPolygon_1)) {
                                    sb_temporal.append(szPolygon_1).append("\u3001");
                                }
                                if (!TextUtils.isEmpty(szPolygon_2)) {
                                    sb_temporal.append(szPolygon_2).append("\u3001");
                                }
                                if (sb_temporal.length() > 0) {
                                    sb_temporal.deleteCharAt(sb_temporal.length() - 1);
                                }

                                mNeedQueryTime += (mListAnalyzeType_line.size() + mListAnalyzeType_point.size()) * CloudUtil.getQueryTime(3);

                                // The line spec is three names joined with |.
                                sb_line.append(String.format(Locale.getDefault(), "%s|%s|%s", "\u57fa\u672c\u519c\u7530\u4fdd\u62a4", "\u57fa\u672c\u519c\u7530\u5206\u6790", "\u5730\u7c7b\u5206\u6790"));

                                mNeedQueryTime += CloudUtil.getQueryTime(4);

                                newCloudService.analyzeType_choose = CloudUtil.getDisplayAnalyzeTypeJson(mContext, null, FOUR_ALL, sb_temporal.toString(), sb_line.toString());

                                //需要将分析类型转为分析编码进行传递
                                StringBuilder sbErr = new StringBuilder();
                                // The display JSON and the exchange codes are both derived from
                                // the same three strings.
                                newCloudService.analyzeType_exchange = CloudUtil.getExchangeAnalyzeType(null, FOUR_ALL, sb_temporal.toString(), sb_line.toString(), sbErr);

                                newCloudService.requestTime = Constant.SDF_REQUESTTIME_DB.format(new Date());
                                newCloudService.mod = CloudMod.Gallery.getValue();
                                String szService = CloudUtil.changeNotArrayDateToJson(newCloudService);
                                m_bResult = mApp.getSurveyLogic().addNewCloudQuery(newCloudService.id,
                                        newCloudService.bh, szService, newCloudService.centerLon,
                                        newCloudService.centerLat, newCloudService.parentId,
                                        CloudMod.valueOf(newCloudService.mod), true, new StringBuffer(), new StringBuffer(), error);
                            }
                        }
                    }
                }

                // Posted unconditionally, so handler case 2 always dismisses the progress dialog;
                // it then reads m_bResult to decide whether to store the child.
                Message msg = new Message();
                msg.what = 2;
                msg.obj = newCloudService;
                mHandler.sendMessage(msg);
            }
        });
    }

    private void refreshDikuaiView() {
        // Marked selected for gallery type 908, the type for which a boundary click refuses to
        // draw.
        dikuaiImg.setSelected(gallery.getGalleryType() == 908);
        // Only bizid "2" changes its label with whether a shape exists; "-7", "7" and other bizids
        // get the same text either way.
        if ((TextUtils.isEmpty(gallery.getShape()) && TextUtils.isEmpty(gallery.getShape1()))) {
            if(gallery.getBizid().equals("2")) {  //bizid 为 2 时处理违建别墅边界
                tvDikuai.setText("\u52fe\u7ed8\u8fdd\u5efa\u522b\u5885\u8fb9\u754c");
            }else if("-7".equals(gallery.getBizid()) || "7".equals(gallery.getBizid())){
                tvDikuai.setText("\u786e\u5b9a/\u8c03\u6574\u623f\u5c4b\u8303\u56f4");
            }else{
                tvDikuai.setText("\u786e\u5b9a\uff08\u8c03\u6574\uff09\u5730\u5757\u8fb9\u754c");
            }
        } else {
            if(gallery.getBizid().equals("2")) {  //bizid 为 2 时处理违建别墅边界
                tvDikuai.setText("\u8c03\u6574\u8fdd\u5efa\u522b\u5885\u8fb9\u754c");
            }else if("-7".equals(gallery.getBizid()) || "7".equals(gallery.getBizid())){
                tvDikuai.setText("\u786e\u5b9a/\u8c03\u6574\u623f\u5c4b\u8303\u56f4");
            }else{
                tvDikuai.setText("\u786e\u5b9a\uff08\u8c03\u6574\uff09\u5730\u5757\u8fb9\u754c");
            }
        }
    }

    private void refreshListDatas() {
        // Refreshes only the list managers that are currently in the UI stack.
        if (mUiMgr.getDailyTaskPrjList().isLayoutInStack()) {
            mUiMgr.getDailyTaskPrjList().refreshData();
        }
        if (mUiMgr.getDailyTaskTbList().isLayoutInStack()) {
            mUiMgr.getDailyTaskTbList().refreshDatas();
        }
        if (mUiMgr.getCloudTaskListMgr().isLayoutInStack()) {
            mUiMgr.getCloudTaskListMgr().refreshData();
        }
        if (mUiMgr.getDailyTaskListMgr().isLayoutInStack()) {
            mUiMgr.getDailyTaskListMgr().refreshData();
        }
    }
    /**
     * True when target resolves inside baseDir. Canonical paths collapse .. and links, and the
     * prefix ends in a separator, so /a/bc does not count as inside /a/b. An IOException returns
     * false.
     */
    private static boolean isInsideDir(File baseDir, File target) {
        try {
            String basePath = baseDir.getCanonicalPath();
            String targetPath = target.getCanonicalPath();
            String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
            return targetPath.startsWith(prefix);
        } catch (IOException e) {
            return false;
        }
    }

    private void refreshWidgetLoc(ScrollLayout.Status status) {
        // EXIT puts the widgets 54dp above the bottom, and OPENED puts them at half the real
        // height plus 4dp. CLOSED has no case and keeps the last margin.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) snapDetailWidgets.getLayoutParams();
        switch (status) {
            case EXIT:
                params.bottomMargin = DensityUtil.dip2px(mContext, 54);
                break;
            case OPENED:
                int marginTop = (int) (DensityUtil.getRealHeight(mContext) * 0.5)
                        + DensityUtil.dip2px(mContext, 4);
                params.bottomMargin = marginTop;
                break;
        }
        snapDetailWidgets.setLayoutParams(params);
    }

    /**
     * Accepts a shared task into a TaskDczfPrj and TaskDczfTb filled by the server. Earlier local
     * copies with the same from-id are deleted, online media are downloaded next to the record,
     * and the UI thread saves project, record and media before afterSaveGallery marks the chat
     * message.
     */
    private void saveShareTask(final String bizid, final String id) {
        //获取任务数据
        if (TextUtils.isEmpty(id)) {
            ToastUtil.showMsg(mContext, "\u4efb\u52a1id\u4e3a\u7a7a");
            return;
        }
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(mContext);
            Common.SetProgressDialog(mProgressDialog, 0);
        }
        mProgressDialog.setMessage("\u6570\u636e\u83b7\u53d6\u4e2d...");
        mProgressDialog.show();
        ThreadUtil.runOnSubThreadC(new Runnable() {
            @Override
            public void run() {
                final TaskDczfPrj prjInfo = new TaskDczfPrj(); //任务
                final TaskDczfTb tb = new TaskDczfTb(); //图斑对象
                boolean bAccept=false;
                // Chat type 2 uses the workgroup accept call, any other type the direct one.
                int chatType = ChatDbManager.getInstance(mContext).getChatTypeByMsgId(mChatMsgId, new StringBuffer());
                if (chatType == 2){
                    bAccept = mApp.getSurveyLogic().acceptShareTaskInWorkgroup(id, prjInfo, tb, error);
                }else {
                    bAccept = mApp.getSurveyLogic().acceptShareTask(id, prjInfo, tb, error);
                }
                if(!bAccept){
                    ThreadUtil.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mProgressDialog.dismiss();
                            ToastUtil.showMsg(mContext, error.toString());
                        }
                    });
                    return;
                }else{
                    // Earlier local copies under bizId "6" are deleted before the new ones are
                    // saved; a failed delete only toasts.
                    if(!TaskDao.getInstance(mContext).deletePrjAndTbByFromId(bizid, "6",strErr))
                    {
                        ToastUtil.showMsgInCenterLong(mContext,  strErr.toString());
                    }
                }
                Runnable runnable;
                if (CollectionUtil.isEmpty(tb.getOnlineMediaList())) {
                    //无在线照片
                    runnable = new Runnable() {
                        @Override
                        public void run() {
                            mProgressDialog.dismiss();
                            if(!TaskDao.getInstance(mContext).saveDczfPrj(prjInfo, false, strErr)) {
                                ToastUtil.showMsg(mContext, "\u4fdd\u5b58\u4efb\u52a1\u5931\u8d25\uff1a" + strErr);
                                return;
                            }
                            if(!TaskDao.getInstance(mContext).insertDczfTb(tb, false, strErr)) {
                                ToastUtil.showMsg(mContext, "\u4fdd\u5b58\u4efb\u52a1\u5931\u8d25\uff1a" + strErr);
                                return;
                            }

                            if(!TaskDao.getInstance(mContext).updateLastModifyTimeById(tb.getBizid(), tb.getId(), tb.getLastModifyTime(), error)) {
                                Log.e("haha", "run: "+error );
                            }
                            ToastUtil.showMsg(mContext, "\u4fdd\u5b58\u6210\u529f");
                            afterSaveGallery(mChatMsgId,prjInfo.getId());
                        }
                    };
                } else {
                    for (Media media : tb.getOnlineMediaList()) {
                        if (media == null || TextUtils.isEmpty(media.getDownloadUrl())) {
                            continue;
                        }
                        //下载照片
                        String fileName = media.getDownloadUrl().substring(media.getDownloadUrl().lastIndexOf("/") + 1);
                        // The file name is the URL's last path segment (.../x/abc.jpg gives
                        // abc.jpg), and files go into a folder named after the record id.
                        String savePath = SurveyApp.GALLERY_DIR_PATH + File.separator + tb.getId();
                        File targetFile = new File(savePath, fileName);
                        // Both checks resolve the target. A name such as .. resolves to the
                        // gallery root, fails the first check, and that media is skipped.
                        if (!isInsideDir(new File(savePath), targetFile)
                                || !isInsideDir(new File(SurveyApp.GALLERY_DIR_PATH), targetFile)) {
                            continue;
                        }
                        // A failed download leaves the local path unset; the media is still saved
                        // afterwards.
                        if (mApp.getSurveyLogic().downloadFile(media.getDownloadUrl(), fileName, savePath, error)){
                            media.setLocalPath(savePath + File.separator + fileName);
                        }
                    }
                    runnable = new Runnable() {
                        @Override
                        public void run() {
                            mProgressDialog.dismiss();
                            if(!TaskDao.getInstance(mContext).saveDczfPrj(prjInfo, false, strErr)) {
                                ToastUtil.showMsg(mContext, "\u4fdd\u5b58\u4efb\u52a1\u5931\u8d25\uff1a" + strErr);
                                return;
                            }
                            if(!TaskDao.getInstance(mContext).insertDczfTb(tb, false, strErr)) {
                                ToastUtil.showMsg(mContext, "\u4fdd\u5b58\u4efb\u52a1\u5931\u8d25\uff1a" + strErr);
                                return;
                            }
                            //保存照片
                            boolean isSuccess = true;
                            if (CollectionUtil.isNotEmpty(tb.getOnlineMediaList())) {
                                for (Media media : tb.getOnlineMediaList()) {
                                    // Any failed media save switches the final toast to the
                                    // partial-success text with the error buffer.
                                    if (!TaskDao.getInstance(mContext).saveMediaToDb(media, tb, false, error)) {
                                        isSuccess = false;
                                    }
                                }
                            }
                            ToastUtil.showMsg(mContext, isSuccess ? "\u4fdd\u5b58\u6210\u529f" :
                                    "\u4efb\u52a1\u90e8\u5206\u4fdd\u5b58\u6210\u529f\uff1a" + error);
                            afterSaveGallery(mChatMsgId,prjInfo.getId());
                        }
                    };
                }
                ThreadUtil.runOnUiThread(runnable);
            }
        });
    }

    /**
     * Writes project and record by their runtime types, stamps the modify time, moves state 2 back
     * to 3 and resets the fragments' originals. Unlike backBtnClick it neither re-evaluates the
     * state nor broadcasts.
     */
    private void saveTemp() {
        boolean result = true;
        if (taskPrj instanceof TaskXcJgPrj) {
            if (taskPrj.getBizId().equals("3")) {
                result = TaskDao.getInstance(mContext).insertRcxcPrjToDb((TaskXcJgPrj) taskPrj, error);
                if (!result) {
                    Toast.makeText(mContext, "基本信息保存失败：" + error.toString(), Toast.LENGTH_SHORT).show();
                }
            } else if (taskPrj.getBizId().equals("4")) {
                result = TaskDao.getInstance(mContext).saveXmjgPrj((TaskXcJgPrj) taskPrj, error);
                if (!result) {
                    Toast.makeText(mContext, "基本信息保存失败：" + error.toString(), Toast.LENGTH_SHORT).show();
                }
            }

        } else if (taskPrj instanceof TaskWjbsPrj) {
            result = TaskDao.getInstance(mContext).saveWjbsPrj((TaskWjbsPrj) taskPrj, error);
            if (!result) {
                Toast.makeText(mContext, "基本信息保存失败：" + error.toString(), Toast.LENGTH_SHORT).show();
            }
        } else if (taskPrj instanceof TaskXfjbPrj) {
            result = TaskDao.getInstance(mContext).insertXfjbPrj((TaskXfjbPrj) taskPrj, error);
            if (!result) {
                Toast.makeText(mContext, "基本信息保存失败：" + error.toString(), Toast.LENGTH_SHORT).show();
            }
        } else if (taskPrj instanceof TaskDczfPrj) {
            taskPrj.setMyTask(true);
            result = TaskDao.getInstance(mContext).saveDczfPrj((TaskDczfPrj) taskPrj, true, error);
            if (!result) {
                Toast.makeText(mContext, "基本信息保存失败：" + error.toString(), Toast.LENGTH_SHORT).show();
            }
        } else if (taskPrj instanceof TaskLzgdPrj) {
            result = TaskDao.getInstance(mContext).saveLzgdPrj((TaskLzgdPrj) taskPrj, true, error);
            if (!result) {
                Toast.makeText(mContext, "基本信息保存失败：" + error.toString(), Toast.LENGTH_SHORT).show();
            }
        } else if (taskPrj instanceof TaskJflzPrj) {
            result = TaskDao.getInstance(mContext).saveJflzPrj((TaskJflzPrj) taskPrj, true, error);
            if (!result) {
                Toast.makeText(mContext, "基本信息保存失败：" + error.toString(), Toast.LENGTH_SHORT).show();
            }
        }
        // The basic form's original is reset right after the project save, before the record is
        // written.
        jbxxFragment.setOriginPrj(taskPrj);
        // Situation edits are copied into the record before the record save.
        situationFragment.save(gallery);
        result = true;
        if (gallery instanceof TaskXcJgTb) {
            if (taskPrj.getBizId().equals("3")) {
                result = TaskDao.getInstance(mContext).insertRcxcTbToDb((TaskXcJgTb) gallery, error);
            } else if (taskPrj.getBizId().equals("4")) {
                result = TaskDao.getInstance(mContext).saveXmjgTb((TaskXcJgTb) gallery, error);
            }
        } else if (gallery instanceof TaskWjbsTb) {
            result = TaskDao.getInstance(mContext).saveWjbsTb((TaskWjbsTb) gallery, error);
        } else if (gallery instanceof TaskXfjbTb) {
            result = TaskDao.getInstance(mContext).saveXfjbTb((TaskXfjbTb) gallery, error);
        } else if (gallery instanceof TaskDczfTb) {
            result = TaskDao.getInstance(mContext).insertDczfTb((TaskDczfTb) gallery, true, error);
        } else if (gallery instanceof TaskLzgdTb) {
            result = TaskDao.getInstance(mContext).insertLzgdTb((TaskLzgdTb) gallery, true, error);
        } else if (gallery instanceof TaskJflzFw) {
            result = TaskDao.getInstance(mContext).saveLzgdTb((TaskJflzFw) gallery, true, error);
        } else {
            result = TaskDao.getInstance(mContext).saveAppTask(gallery, error);
        }
        if (!result) {
            Toast.makeText(mContext, error.toString(), Toast.LENGTH_SHORT).show();
        } else {
            result = TaskDao.getInstance(mContext).updateLastModifyTimeById(gallery.getBizid(), gallery.getId(),
                    String.valueOf(System.currentTimeMillis()), error);
            if (!result) {
                Log.e("haha", "backBtnClick: " + error);
            }
            if (gallery.getTaskState() == 2) {
                result = TaskDao.getInstance(mContext).changeTaskTbStateFromAppliedToBcdtj(gallery.getId(), gallery.getBizid(), error);
                if (result) {
                    gallery.setTaskState(3);
                    refreshListDatas();
                } else {
                    Log.e("haha", "修改图斑调查状态失败: " + error);
                }
            }
        }
        situationFragment.setOrginGallery(gallery);
        photoFragment.resetChange();
    }

    /**
     * Builds one cloud service from shape1, or shape when shape1 is empty, and submits it. On
     * success it stores the service, links its id to the record, updates the icon, state and
     * modify time, then chains newAddAdvCloudInfo for a child query.
     */
    private void sendCloudQuery(Gallery gallery) {
        String shape;
        if (mApp.isOnlineLogin()) {
            // 判断当前网络是否可用
            if (!ConnectUtil.isNetworkConnected(mContext)) {
                ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
                return;
            }
        } else {
            ToastUtil.showMsg(mContext, "离线登录状态，不支持使用该功能!");
            return;
        }
        if (TextUtils.isEmpty(gallery.getShape1())) {
            shape = gallery.getShape();
        } else {
            shape = gallery.getShape1();
        }
        final CloudService cloudService = new CloudService();
        WKTReader reader = new WKTReader();
        Geometry geometry = null;
        WKBWriter wkbWriter = new WKBWriter();
        byte[] bytes;
        try {
            // Parsing is also the validation step: a malformed WKT toasts and returns before any
            // dialog opens.
            geometry = reader.read(shape);
            bytes = wkbWriter.write(geometry);
        } catch (com.vividsolutions.jts.io.ParseException e) {
            e.printStackTrace();
            ToastUtil.showMsg(mContext, "获取多边形信息失败：" + e.getMessage());
            return;
        }
        if (geometry != null) {
            cloudService.missionId = gallery.getId();
            cloudService.id = UUID.randomUUID().toString();
            ArrayList<GeoPoint> genPoints = MapUtil.getGeoPointList(geometry);
            if (genPoints != null && genPoints.size() != 0) {
                long totalLatPoint = 0;
                long totalLonPoint = 0;
                for (GeoPoint geoPoint : genPoints) {
                    totalLatPoint += (long) geoPoint.mLat;
                    totalLonPoint += (long) geoPoint.mLon;
                }
                // Long division truncates before scaling: a latitude sum of 60000001 over 2
                // vertices gives 30000000, so 30.0.
                cloudService.centerLat = ((totalLatPoint / genPoints.size())) / 1e6;
                cloudService.centerLon = ((totalLonPoint / genPoints.size())) / 1e6;
            }
            String analyzeTypesStr = mApp.getAnalyzeTypes();
            // An empty setting is replaced, in the app and here, by the default list of four
            // analyses.
            if (TextUtils.isEmpty(analyzeTypesStr)) {
                mApp.setAnalyzeTypes("地类分析、权属分析、基本农田分析、规划分析");
                analyzeTypesStr = "地类分析、权属分析、基本农田分析、规划分析";
            }
            cloudService.analyzeType_choose = getDistplayAnalyzeTypeJson(analyzeTypesStr);
            cloudService.analyzeType_exchange = analyzeTypesStr;
            long requestTimeLong = System.currentTimeMillis();
            String format = Constant.SDF_REQUESTTIME_DB.format(new Date(requestTimeLong));
            cloudService.requestTime = format;
            cloudService.wkt = geometry.toText();
            cloudService.shape = bytes;
            cloudService.type = 2;
            // The area from getArea is divided by 666.66 and rounded half-up to two places: 1000
            // gives 1.500015, stored as 1.5.
            double mu = MapUtil.getArea(shape);
            double myu = mu / 666.66;
            BigDecimal b = new BigDecimal(myu);
            double space = b.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
            cloudService.mj = space;
            //算图幅大小
            ArrayList<GeoPoint> boundPoints = MapUtil.getGeoPointList(gallery);
            GeoBound bound = new GeoBound(boundPoints);
            Spatialcalculate.toMeters(new GeoPoint(bound.getTop(), bound.getLeft()), new GeoPoint(bound.getTop(), bound.getRight()));
            Spatialcalculate.toMeters(new GeoPoint(bound.getTop(), bound.getLeft()), new GeoPoint(bound.getBottom(), bound.getLeft()));
            if (mProgressDialog == null) {
                mProgressDialog = new ProgressDialog(mContext);
            }
            mProgressDialog.setTitle("请稍后...");
            mProgressDialog.show();
            cloudService.mod = CloudMod.Gallery.getValue();
            // The JSON is built before the Observable, so later changes to cloudService do not
            // reach the request.
            String json = CloudUtil.changeNotArrayDateToJson(cloudService);
            Observable.create(new ObservableOnSubscribe<CloudService>() {
                @Override
                public void subscribe(ObservableEmitter<CloudService> emitter) throws Exception {
                    // Passes the service's own id as parent id and false as the flag, while
                    // newAddAdvCloudInfo passes the parent's id and true.
                    boolean isSuc = mApp.getSurveyLogic().addNewCloudQuery(cloudService.id, cloudService.bh, json,
                            cloudService.centerLon, cloudService.centerLat,
                            cloudService.id, CloudMod.valueOf(cloudService.mod), false,
                            new StringBuffer(), new StringBuffer(), error);
                    if (isSuc) {
                        emitter.onNext(cloudService);
                        emitter.onComplete();
                    } else {
                        emitter.onError(new Throwable(error.toString()));
                    }
                }
            }).compose(RxJavaUtil.<CloudService>transformerToMain())
                    .subscribe(new Consumer<CloudService>() {
                        @Override
                        public void accept(CloudService cloudService) throws Exception {
                            mProgressDialog.dismiss();
                            final SuccessDialog successDialog = new SuccessDialog(mContext);
                            successDialog.setCancelable(false);
                            successDialog.setCanceledOnTouchOutside(false);
                            successDialog.show();
                            Observable.timer(3000L, TimeUnit.MILLISECONDS)
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribe(new Consumer<Long>() {
                                        @Override
                                        public void accept(Long aLong) throws Exception {
                                            successDialog.dismiss();
                                        }
                                    });
                            // State 0 before the local insert, as in the other cloud paths.
                            cloudService.state = 0;
                            boolean dbSuc = CloudDbManager.getInstance(mContext)
                                    .addNewCloudToDb(cloudService, error);
                            if (!dbSuc) {
                                ToastUtil.showMsg(mContext, "将云查询记录写入数据库失败：" + error);
                            }
                            gallery.setCloudId(cloudService.id);
                            boolean updateSuc = false;
                            if (gallery instanceof TaskXcJgTb) {
                                if (taskPrj.getBizId().equals("3")) {
                                    updateSuc = TaskDao.getInstance(mContext).insertRcxcTbToDb((TaskXcJgTb) gallery, error);
                                } else if (taskPrj.getBizId().equals("4")) {
                                    updateSuc = TaskDao.getInstance(mContext).saveXmjgTb((TaskXcJgTb) gallery, error);
                                }
                            } else if (gallery instanceof TaskWjbsTb) {
                                updateSuc = TaskDao.getInstance(mContext).saveWjbsTb((TaskWjbsTb) gallery, error);
                            } else if (gallery instanceof TaskXfjbTb) {
                                updateSuc = TaskDao.getInstance(mContext).saveXfjbTb((TaskXfjbTb) gallery, error);
                            } else {
                                updateSuc = TaskDao.getInstance(mContext).saveAppTask(gallery, error);
                            }
                            if (!updateSuc) {
                                Log.e("haha", "accept: " + error);
                            }
                            if (snapDetailIvCloud != null) {
                                snapDetailIvCloud.setImageResource(R.drawable.new_cloud_ing_icon_translucent);
                            }
                            // Same state step as handler case 2: bizid "6" becomes 4 with tj state
                            // 0, others become 3.
                            if (gallery.getTaskState() == 2) {
                                boolean isSuc = TaskDao.getInstance(mContext)
                                        .changeTaskTbStateFromAppliedToBcdtj(gallery.getId(), gallery.getBizid(), error);
                                if (isSuc) {
                                    if ("6".equals(gallery.getBizid())) {
                                        gallery.setTaskState(4);
                                        gallery.setTjState(0);
                                    } else {
                                        gallery.setTaskState(3);
                                    }
                                    refreshListDatas();
                                } else {
                                    Log.e("haha", "修改图斑调查状态失败: " + error);
                                }
                            }
                            // The modify time is the request time captured before submission, not
                            // the time of the response.
                            gallery.setLastModifyTime(String.valueOf(requestTimeLong));
                            boolean isSuc = TaskDao.getInstance(mContext)
                                    .updateLastModifyTimeById(gallery.getBizid(),
                                            gallery.getId(), gallery.getLastModifyTime(), error);
                            if (!isSuc) {
                                Log.e("haha", "accept: " + error);
                            }
                            newAddAdvCloudInfo(cloudService);
                        }

                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            mProgressDialog.dismiss();
                            ToastUtil.showMsg(mContext, "云查询请求失败：" + throwable.getMessage());
                        }
                    });

        } else {
            ToastUtil.showMsg(mContext, "获取多边形失败");
        }
    }

    /**
     * 发起视频请求
     */
    private void sendVideo() {
        // Both guards run before any dialog opens: offline login first, then the network.
        if (!mApp.isOnlineLogin()) {
            ToastUtil.showMsg(mContext, "离线登录状态，不支持使用该功能!");
            return;
        }

        //判断网络是否可用
        if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
            return;
        }
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(mContext);
            Common.SetProgressDialog(mProgressDialog, 0);
        }
        mProgressDialog.setTitle("请求中...");
        mProgressDialog.show();
        ThreadUtil.runOnSubThreadC(new Runnable() {
            @Override
            public void run() {
                // The request is built on the worker thread. The label sent as tbbh is the address
                // for TaskDczfPrj, the project name for TaskXcJgPrj, and the record number
                // otherwise.
                VideoCallRequest callRequest = new VideoCallRequest();
                callRequest.tbId = gallery.getId();
                callRequest.bizId = taskPrj.getBizId();
                if (taskPrj instanceof TaskDczfPrj) {
                    TaskDczfPrj dczfPrj = (TaskDczfPrj) taskPrj;
                    callRequest.tbbh = dczfPrj.getAddress();
                } else {
                    if (taskPrj instanceof TaskXcJgPrj) {
                        callRequest.tbbh = taskPrj.getPrjName();
                    } else {
                        callRequest.tbbh = gallery.getTbbh();
                    }
                }
                callRequest.proId = taskPrj.getId();
                callRequest.bizName = TaskDao.getInstance(mContext).getBizNameById(taskPrj.getBizId(), strErr);
                callRequest.requestTime = String.valueOf(System.currentTimeMillis());
                callRequest.state = 1;
                StringBuffer returnID = new StringBuffer();
                // The server id returned in returnID becomes the local id before the VideoDb save;
                // a failed local save also reports failure.
                m_bVideoResult = mApp.getSurveyLogic().addVideoRequest(callRequest, returnID, strErr);
                if (m_bVideoResult) {
                    callRequest.id = returnID.toString();
                    m_bVideoResult = VideoDb.getInstance(mContext).saveVideoInfo(callRequest, strErr);
                }
                ThreadUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mProgressDialog.dismiss();
                        if (m_bVideoResult) {
                            ToastUtil.showMsg(mContext, "1分钟内将收到视频请求回复！");
                            // On success the button switches to the waiting look, the same look
                            // resetVideoIcon shows while VideoDb has an entry.
                            task_detail_video_ll.setBackgroundResource(R.drawable.selector_audio_record_round_y);
                            task_detail_video_iv.setImageDrawable(mContext.getResources().getDrawable(R.drawable.video_wait));
                            task_detail_video_tv.setText("等待呼叫");
                        } else
                            ToastUtil.showMsg(mContext, "请求失败！" + strErr.toString());
                    }
                });
            }
        });
    }

    /**
     * 发起云查询
     */
    private void sendNewCloudQuery(Gallery newObj) {
        // Sends one request per configured cloud service, all sharing one batch id and the
        // record's geometry, then stores them, links the batch to the record, marks it not applied
        // and stamps the modify time.
        if (!mApp.isOnlineLogin()) {
            ToastUtil.showMsg(mContext, "离线登录状态，不支持使用该功能!");
            return;
        }

        //判断网络是否可用
        if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
            return;
        }
        // Services come from the app's configured cloud nodes; with none configured it stops with
        // a hint.
        cloudServices = CloudUtil.getCloudServicesFromNodes(mApp.getCloudNodeList());
        if (CollectionUtil.isEmpty(cloudServices)) {
            ToastUtil.showMsg(mContext, mContext.getResources().getString(R.string.no_cloud_query_item_tips));
            return;
        }
        String shape = newObj.getShape1();
        if (TextUtils.isEmpty(shape)) {
            shape = newObj.getShape();
        }

        WKTReader reader = new WKTReader();
        WKBWriter writer = new WKBWriter();
        byte[] wkb;
        Geometry geometry;
        try {
            geometry = reader.read(shape);
            wkb = writer.write(geometry);
        } catch (com.vividsolutions.jts.io.ParseException e) {
            e.printStackTrace();
            ToastUtil.showMsg(mContext, "获取多边形信息失败：" + e.getMessage());
            return;
        }
        if (geometry == null) {
            ToastUtil.showMsg(mContext, "获取多边形失败");
            return;
        }
        // centerX accumulates latitudes (mLat) and centerY longitudes; they are assigned to
        // centerLat and centerLon below.
        ArrayList<GeoPoint> geoPointArryList = MapUtil.getGeoPointList(geometry);
        long sumX = 0;
        long sumY = 0;
        double centerX = 0;
        double centerY = 0;
        if (geoPointArryList != null && geoPointArryList.size() != 0) {
            if (geoPointArryList.size() != 0) {
                for (GeoPoint g : geoPointArryList) {
                    sumX += g.mLat;
                    sumY += g.mLon;
                }
            }
            // Long division before scaling; with no vertices both centres stay 0.
            centerX = (sumX / geoPointArryList.size()) / 1E6;
            centerY = (sumY / geoPointArryList.size()) / 1E6;
        }

        //面积(平方米)
        double dbArea = MapUtil.getArea(shape);
        double mu = dbArea / 666.66;
        BigDecimal decimalReign = new BigDecimal(mu);
        decimalReign = decimalReign.setScale(2, BigDecimal.ROUND_HALF_UP);

        String time = Constant.SDF_REQUESTTIME_DB.format(new Date());
        // One batch id groups every service sent for this request; the record later stores it as
        // its requestId.
        String batchRequestId = UUID.randomUUID().toString();
        for (CloudService cloudService : cloudServices) {
            cloudService.id = UUID.randomUUID().toString();
            cloudService.requestId = batchRequestId;
            cloudService.bh = "";
            if (PhoneUtil.isPad(mContext)) {
                cloudService.picWidth = 530;
                cloudService.picHeight = 426;
            }
            cloudService.type = 2;
            cloudService.isCoorTrans = 0;
            cloudService.wkt = geometry.toText();
            cloudService.shape = wkb;
            cloudService.mj = decimalReign.doubleValue();
            // The radius is the square root of the rounded area over pi: 12.57 gives sqrt(4.0011),
            // about 2.0.
            cloudService.radius = (float) Math.sqrt(Float.parseFloat(String.valueOf(decimalReign)) / Math.PI);
            cloudService.centerLat = centerX * 1.0;//中心点纬度
            cloudService.centerLon = centerY * 1.0;
            cloudService.requestTime = time;

            cloudService.mod = CloudMod.Gallery.getValue();
            cloudService.typeMark = 0;
        }

        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(mContext);
        }
        mProgressDialog.setTitle("请稍后...");
        mProgressDialog.show();
        Observable.create(new ObservableOnSubscribe<List<CloudService>>(){
            @Override
            public void subscribe(ObservableEmitter<List<CloudService>> emitter) throws Exception {
                boolean isSuccess = true;
                // Services are submitted one after another: the first failure emits an error and
                // the rest are not sent.
                for (CloudService service : cloudServices) {
                    String param = CloudUtil.changeNotArrayDateToJson(service);
                    m_bResult = mApp.getSurveyLogic().addNewCloudQuery(service.id,
                            service.nodeId, service.requestId, service.tag, service.typeMark,
                            service.bh, param, service.centerLon, service.centerLat,
                            CloudMod.valueOf(service.mod), strCloudAreaCode, strLocationName, returnId, strErr);
                    if (!m_bResult) {
                        emitter.onError(new Throwable("新增云查询请求失败：" + strErr));
                        isSuccess = false;
                        break;
                    }
                    PubDef.CountyInfo county = new PubDef.CountyInfo();
                    boolean found = UserDbManager.getInstance(mContext).getCountyNameByCode(strCloudAreaCode.toString(), county, strErr);
                    if (found) {
                        service.regionName = county.name;
                    }
                    service.regionCode = strCloudAreaCode.toString();
                    service.locationName = strLocationName.toString();
                    // Any cloud-table row under the local random id is deleted, and the service
                    // takes the id the server returned.
                    if (CloudDbManager.getInstance(mContext).isExistCloudId(service.id, strErr))
                        CloudDbManager.getInstance(mContext).delCloudServiceFromDb(service.id, strErr);
                    service.id = returnId.toString();
                }
                if (isSuccess) {
                    emitter.onNext(cloudServices);
                    emitter.onComplete();
                }
            }
        }).compose(RxJavaUtil.transformerToMain())
                .subscribe(new Consumer<List<CloudService>>() {
                    @Override
                    public void accept(List<CloudService> cloudServices) throws Exception {
                        // Stored locally with state 0 under their server ids.
                        for (CloudService service : cloudServices) {
                            service.state = 0;
                            CloudDbManager.getInstance(mContext).addNewCloudToDb(service, strErr);
                        }
                        mProgressDialog.dismiss();
                        final SuccessDialog successDialog = new SuccessDialog(mContext);
                        successDialog.setCancelable(false);
                        successDialog.setCanceledOnTouchOutside(false);
                        successDialog.show();
                        Observable.timer(3000L, TimeUnit.MILLISECONDS)
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(new Consumer<Long>() {
                                    @Override
                                    public void accept(Long aLong) throws Exception {
                                        successDialog.dismiss();
                                    }
                                });
                        // The record keeps the first non-empty requestId, which is the shared
                        // batch id set above.
                        for (CloudService c : cloudServices) {
                            if (!TextUtils.isEmpty(c.requestId)) {
                                newObj.setRequestId(c.requestId);
                                break;
                            }
                        }

                        if (newObj instanceof TaskXcJgTb) {
                            boolean result;
                            if (taskPrj.getBizId().equals("3")) {
                                result = TaskDao.getInstance(mContext).insertRcxcTbToDb((TaskXcJgTb) newObj, error);
                            } else {
                                if (taskPrj.getBizId().equals("4")) {
                                    result = TaskDao.getInstance(mContext).saveXmjgTb((TaskXcJgTb) newObj, error);
                                } else {
                                    result = false;
                                }
                            }
                            if (!result) {
                                Log.e("haha", "accept: " + error);
                            }
                        } else if (newObj instanceof TaskWjbsTb) {
                            if (!TaskDao.getInstance(mContext).saveWjbsTb((TaskWjbsTb) newObj, error)) {
                                Log.e("haha", "accept: " + error);
                            }
                        } else if (newObj instanceof TaskXfjbTb) {
                            if (!TaskDao.getInstance(mContext).saveXfjbTb((TaskXfjbTb) newObj, error)) {
                                Log.e("haha", "accept: " + error);
                            }
                        } else if (newObj instanceof TaskDczfTb) {
                            if (!TaskDao.getInstance(mContext).insertDczfTb((TaskDczfTb) newObj, true, error)) {
                                Log.e("haha", "accept: " + error);
                            }
                        } else if (newObj instanceof TaskLzgdTb) {
                            if (!TaskDao.getInstance(mContext).insertLzgdTb((TaskLzgdTb) newObj, true, error)) {
                                Log.e("haha", "accept: " + error);
                            }
                        } else if (newObj instanceof TaskJflzFw) {
                            if (!TaskDao.getInstance(mContext).saveLzgdTb((TaskJflzFw) newObj, true, error)) {
                                Log.e("haha", "accept: " + error);
                            }
                        } else {
                            if (!TaskDao.getInstance(mContext).saveAppTask(newObj, error)) {
                                Log.e("haha", "accept: " + error);
                            }
                        }

                        if (snapDetailIvCloud != null) {
                            snapDetailIvCloud.setImageResource(R.drawable.new_cloud_ing_icon_translucent);
                        }
                        // Sets the record's apply flag to false; the lists refresh only when that
                        // update succeeds.
                        if (!TaskDao.getInstance(mContext).updateIsApplyById(newObj.getId(),
                                false, error)) {
                            Toast.makeText(mContext, error.toString(), Toast.LENGTH_SHORT).show();
                        } else {
                            refreshListDatas();
                        }
                        newObj.setLastModifyTime(String.valueOf(System.currentTimeMillis()));
                        if (!TaskDao.getInstance(mContext).updateLastModifyTimeById(newObj.getBizid(), newObj.getId(), newObj.getLastModifyTime(), error)) {
                            Log.e("haha", "accept: " + error);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        mProgressDialog.dismiss();
                        // A message containing the region-scope text is shown larger in the
                        // centre; other errors get a long toast.
                        if (throwable.getMessage().contains("云查询权限范围")) {
                            ToastUtil.showMsgInCenterLongLager(mContext, "请在您所在的辖区权限范围内操作",
                                    17);
                        } else {
                            ToastUtil.showMsgLongTime(mContext, "云查询请求失败："
                                    + throwable.getMessage());
                        }
                    }
                });
    }

    /**
     * Opens the system chooser for a plain-text ACTION_SEND with the link as body and a fixed
     * subject.
     */
    private void shareLink(String link) {
        /**
         * EXTRA_SUBJCET代表附加信息的标题(例如发送到邮件时作为邮件标题)
         * Intent.EXTRA_TEXT 指定要发送内容
         */
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, "f分享");
        intent.putExtra(Intent.EXTRA_TEXT, link);

        //设置弹出框标题
        intent = Intent.createChooser(intent, "分享");
        mContext.startActivity(intent);
    }

    /**
     * Draws the open "-7" sub-record and zooms to it. shapeG is taken as display coordinates,
     * while shape1 and shape are converted when the map uses GCJ-02.
     */
    private void showChosenFzTbShapeLayer() {
        if (!"-7".equals(taskPrj.getBizId())) {
            return;
        }
        if (view_fg_fz.getVisibility() != View.VISIBLE) {
            return;
        }


        if (showLzgdTb == null) {
            return;
        }

        String strWkt = null;
        boolean b84 = true;//true: 图形不是gcj02坐标，需转换后显示
        if (mApp.is_gcj02) {
            if (!TextUtils.isEmpty(showLzgdTb.getShapeG())) {
                strWkt = showLzgdTb.getShapeG();
                b84 = false;
            } else if (!TextUtils.isEmpty(showLzgdTb.getShape1())) {
                strWkt = showLzgdTb.getShape1();
            } else if (!TextUtils.isEmpty(showLzgdTb.getShape())) {
                strWkt = showLzgdTb.getShape();
            }
        } else {
            if (!TextUtils.isEmpty(showLzgdTb.getShape1())) {
                strWkt = showLzgdTb.getShape1();
            } else if (!TextUtils.isEmpty(showLzgdTb.getShape())) {
                strWkt = showLzgdTb.getShape();
            }
        }
        if (TextUtils.isEmpty(strWkt)) {
            return;
        }

        zoomToBound(MapUtil.getGeoPointList(strWkt));

        WKTReader reader = new WKTReader();
        Geometry geom;
        try {
            geom = reader.read(strWkt);
        } catch (Exception e) {//wkt解析失败
            return;
        }

        List<Polygon> polygonList;

        if (mApp.is_gcj02 && b84) {
            polygonList = MapUtil.getGcj02PolygonListFromGeom(m_proj, geom, null, 0xff0000, 0xffff0000);
        } else {
            polygonList = MapUtil.getPolygonListFromGeom(m_proj, geom, null, 0xff0000, 0xffff0000);
        }
        if (polygonList != null && polygonList.size() > 0) {
            for (Polygon polygon : polygonList) {
                m_vdsPolygon.add(polygon);
            }
        }
    }

    /**
     * Draws every "-7" sub-record. The one open in the form gets a Color.RED fill and a zoom to
     * its shape, the others 0xffe4e4e4. A WKT parse failure toasts and stops drawing the remaining
     * records.
     */
    private void showGalleryNotMainShapeLayer() {
        String strWkt = null;
        boolean b84 = true;

        for (Gallery gallery : lzgdTbList) {
            strWkt = null;
            // In GCJ-02 mode b84 is set for each record, and shapeG is drawn without conversion.
            if (mApp.is_gcj02) {
                if (!TextUtils.isEmpty(gallery.getShapeG())) {
                    strWkt = gallery.getShapeG();
                    b84 = false;
                } else if (!TextUtils.isEmpty(gallery.getShape1())) {
                    strWkt = gallery.getShape1();
                    b84 = true;
                } else if (!TextUtils.isEmpty(gallery.getShape())) {
                    strWkt = gallery.getShape();
                    b84 = true;
                }
            } else {
                if (!TextUtils.isEmpty(gallery.getShape1())) {
                    strWkt = gallery.getShape1();
                } else if (!TextUtils.isEmpty(gallery.getShape())) {
                    strWkt = gallery.getShape();
                }
            }

            if (TextUtils.isEmpty(strWkt)) {
                continue;
            }

            WKTReader reader = new WKTReader();
            Geometry geom;
            try {
                geom = reader.read(strWkt);
            } catch (Exception e) {//wkt解析失败
                ToastUtil.showMsg(mContext, "加载多边形失败！" + e.toString());
                return;
            }

            List<Polygon> polygonList;
            if ("-7".equals(taskPrj.getBizId()) && view_fg_fz.getVisibility() == View.VISIBLE &&
                    showLzgdTb != null && showLzgdTb.getId().equals(gallery.getId())) {

                zoomToBound(MapUtil.getGeoPointList(gallery.getShape()));
                if (mApp.is_gcj02 && b84) {
                    polygonList = MapUtil.getGcj02PolygonListFromGeom(m_proj, geom, null, 0xff0000, Color.RED);
                } else {
                    polygonList = MapUtil.getPolygonListFromGeom(m_proj, geom, null, 0xff0000, Color.RED);
                }
            } else {
                if (mApp.is_gcj02 && b84) {
                    polygonList = MapUtil.getGcj02PolygonListFromGeom(m_proj, geom, null, 0xff0000, 0xffe4e4e4);
                } else {
                    polygonList = MapUtil.getPolygonListFromGeom(m_proj, geom, null, 0xff0000, 0xffe4e4e4);
                }
            }

            if (polygonList != null && polygonList.size() > 0) {
                for (Polygon polygon : polygonList) {
                    m_vdsPolygon.add(polygon);
                }
            }
        }
    }

    /**
     * 当前占地
     */
    private void showGalleryShapeLayer() {
        // Source order: in GCJ-02 mode shapeG, then shape1, then shape; otherwise shape1, then
        // shape.
        String strWkt = null;
        boolean b84 = true;
        if (mApp.is_gcj02) {
            if (!TextUtils.isEmpty(gallery.getShapeG())) {
                strWkt = gallery.getShapeG();
                b84 = false;
            } else if (!TextUtils.isEmpty(gallery.getShape1())) {
                strWkt = gallery.getShape1();
                b84 = true;
            } else if (!TextUtils.isEmpty(gallery.getShape())) {
                strWkt = gallery.getShape();
                b84 = true;
            }
        } else {
            if (!TextUtils.isEmpty(gallery.getShape1())) {
                strWkt = gallery.getShape1();
            } else if (!TextUtils.isEmpty(gallery.getShape())) {
                strWkt = gallery.getShape();
            }
        }

        if (TextUtils.isEmpty(strWkt)) {
            return;
        }

        WKTReader reader = new WKTReader();
        Geometry geom;
        try {
            geom = reader.read(strWkt);
        } catch (Exception e) {//wkt解析失败
            ToastUtil.showMsg(mContext, "加载多边形失败！" + e.toString());
            return;
        }


        List<Polygon> polygonList;
        // Fill is 0xffffff00 by default; a TaskLzgdPrj of type "FW" whose sffz is not 1 gets
        // 0xffff0000.
        int nColor = 0xffffff00;
        if (taskPrj instanceof TaskLzgdPrj && "FW".equals(((TaskLzgdPrj) taskPrj).getType())
                && ((TaskLzgdPrj) taskPrj).getSffz() != 1) {
            nColor = 0xffff0000;
        }

        if (mApp.is_gcj02 && b84) {
            polygonList = MapUtil.getGcj02PolygonListFromGeom(m_proj, geom, null, 0xff0000, nColor);
        } else {
            polygonList = MapUtil.getPolygonListFromGeom(m_proj, geom, null, 0xff0000, nColor);
        }
        if (polygonList != null && polygonList.size() > 0) {
            for (Polygon polygon : polygonList) {
                m_vdsPolygon.add(polygon);
            }
        }
    }

    /**
     * Goes from WKT to WKB to Geometry instead of reading the WKT directly. shape1 is drawn with
     * fill 0xff7cfc00 and shape with 0xffff0000, without GCJ-02 conversion.
     */
    private void showGalleryShapeLayerBenfen() {
        boolean bWkb = false;
        if (!TextUtils.isEmpty(gallery.getShape1())) {
            bWkb = true;
        } else if (!TextUtils.isEmpty(gallery.getShape())) {
            bWkb = false;
        } else {
            return;
        }

        Geometry geom = null;
        if (bWkb) {
            String strWkt = gallery.getShape1();
            byte[] data_shape = GeometryUtil.getWkbFromWkt(strWkt);
            WKBReader wkbReader = new WKBReader();

            try {
                geom = wkbReader.read(data_shape);
            } catch (Exception e) {//wkt转WKBReader失败
                ToastUtil.showMsg(mContext, "加载多边形失败！" + e.toString());
                return;
            }

        } else {
            String strWkt = gallery.getShape();
            byte[] data_shape = GeometryUtil.getWkbFromWkt(strWkt);
            WKBReader wkbReader = new WKBReader();

            try {
                geom = wkbReader.read(data_shape);
            } catch (Exception e) {//wkt转WKBReader失败
                ToastUtil.showMsg(mContext, "加载多边形失败！" + e.toString());
                return;
            }
        }


        List<Polygon> polygonList;

        int nColor = 0xff7cfc00;
        if (!bWkb) {
            nColor = 0xffff0000;
        }

        polygonList = MapUtil.getPolygonListFromGeom(m_proj, geom, null, 0xff0000, nColor);

        if (polygonList != null && polygonList.size() > 0) {
            for (Polygon polygon : polygonList) {
                m_vdsPolygon.add(polygon);
            }
        }
    }


    //显示定位引导方式选择对话框
    private void showGuideDialog(final PubDef.GwPoint point) {

        // The chosen type goes to intoGuideMap. The width is set to 85% of the display after
        // show(), once the window exists.
        NavGuideDialog navGuideDialog = new NavGuideDialog(mContext);
        navGuideDialog.setListener(new NavGuideDialog.NavGuideListener() {
            @Override
            public void onNavigate(int type) {
                intoGuideMap(type, point);
            }
        });
        navGuideDialog.show();
        WindowManager.LayoutParams params = navGuideDialog.getWindow().getAttributes();
        params.width = (int) (((Activity) mContext).getWindowManager().getDefaultDisplay().getWidth() * 0.85);
        navGuideDialog.getWindow().setAttributes(params);
    }

    /**
     * Same drawing rules as showGalleryNotMainShapeLayer, applied to houses. The open house is
     * zoomed to from its shape field even when it is drawn from shapeG or shape1.
     */
    private void showJflzFwNotMainShapeLayer() {
        String strWkt = null;
        boolean b84 = true;

        for (Gallery gallery : jflzFwList) {
            strWkt = null;
            if (mApp.is_gcj02) {
                if (!TextUtils.isEmpty(gallery.getShapeG())) {
                    strWkt = gallery.getShapeG();
                    b84 = false;
                } else if (!TextUtils.isEmpty(gallery.getShape1())) {
                    strWkt = gallery.getShape1();
                    b84 = true;
                } else if (!TextUtils.isEmpty(gallery.getShape())) {
                    strWkt = gallery.getShape();
                    b84 = true;
                }
            } else {
                if (!TextUtils.isEmpty(gallery.getShape1())) {
                    strWkt = gallery.getShape1();
                } else if (!TextUtils.isEmpty(gallery.getShape())) {
                    strWkt = gallery.getShape();
                }
            }
            if (TextUtils.isEmpty(strWkt)) {
                continue;
            }

            WKTReader reader = new WKTReader();
            Geometry geom;
            try {
                geom = reader.read(strWkt);
            } catch (Exception e) {//wkt解析失败
                ToastUtil.showMsg(mContext, "加载多边形失败！" + e.toString());
                return;
            }

            List<Polygon> polygonList;
            if ("7".equals(taskPrj.getBizId()) && view_fg_fz.getVisibility() == View.VISIBLE &&
                    showJflzFw != null && showJflzFw.getId().equals(gallery.getId())) {

                zoomToBound(MapUtil.getGeoPointList(gallery.getShape()));
                if (mApp.is_gcj02 && b84) {
                    polygonList = MapUtil.getGcj02PolygonListFromGeom(m_proj, geom, null, 0xff0000, Color.RED);
                } else {
                    polygonList = MapUtil.getPolygonListFromGeom(m_proj, geom, null, 0xff0000, Color.RED);
                }
            } else {
                if (mApp.is_gcj02 && b84) {
                    polygonList = MapUtil.getGcj02PolygonListFromGeom(m_proj, geom, null, 0xff0000, 0xffe4e4e4);
                } else {
                    polygonList = MapUtil.getPolygonListFromGeom(m_proj, geom, null, 0xff0000, 0xffe4e4e4);
                }
            }

            if (polygonList != null && polygonList.size() > 0) {
                for (Polygon polygon : polygonList) {
                    m_vdsPolygon.add(polygon);
                }
            }
        }
    }

    /**
     * Requires showJflzFw to be set. The two branches differ only in the closing call, commitAllowingStateLoss() versus
     * commit(). Everything after the transaction matches the TaskJflzFw overload.
     */
    private void showJflzFzFG(boolean show) {//showJflzFw不为空的前提下
        if (show) {
            supportFragmentManager.beginTransaction().
                    hide(photoFragment).hide(jbxxFragment).hide(situationFragment).
                    show(jflzWyxxFzFragment).commitAllowingStateLoss();
        } else {
            supportFragmentManager.beginTransaction().
                    hide(photoFragment).hide(jbxxFragment).hide(situationFragment).
                    show(jflzWyxxFzFragment).commit();
        }
        // Sync is offered inside the house form whatever the record's own sync rules in
        // showLayout.
        ivSync.setVisibility(View.VISIBLE);

        //显示是否重置的
        if (showJflzFw.isReset()) {
            view_reset_detail.setVisibility(View.VISIBLE);
        } else {
            view_reset_detail.setVisibility(View.GONE);
        }
        if (showJflzFw.getTjState() == 5) {
            ToastUtil.showMsgInCenterLong(mContext, "图斑已提报，不支持再次修改提交");
        }

        view_fg_detail.setVisibility(View.GONE);
        view_fg_fz.setVisibility(View.VISIBLE);
        view_fz_top.setVisibility(View.VISIBLE);

        tv_fz_title.setText(StringUtil.getString(showJflzFw.getTbbh(), "null", ""));

        // INVISIBLE keeps the delete button's space in the title bar.
        if (showJflzFw.isNeedhc()) {
            view_fz_del.setVisibility(View.INVISIBLE);
        } else {
            view_fz_del.setVisibility(View.VISIBLE);
        }

        if (scrollLayout != null && scrollLayout.getCurrentStatus() != ScrollLayout.Status.EXIT) {
            //如果是在线预览 弹下移不显示 地块按钮
            if (mIsOnlinePreview) {
                bottomAction.setVisibility(View.GONE);
                dikuaiImg.setVisibility(View.GONE);
                bottomSaveShareBtn.setVisibility(View.VISIBLE);
                bottomCancelShareBtn.setVisibility(View.GONE);

            } else if (mCanCancel) {//如果是仅可以取消绘制的 不显示 地块按钮
                bottomAction.setVisibility(View.GONE);
                dikuaiImg.setVisibility(View.GONE);
                bottomSaveShareBtn.setVisibility(View.GONE);
                bottomCancelShareBtn.setVisibility(View.VISIBLE);

            } else {
                bottomAction.setVisibility(View.VISIBLE);
                dikuaiImg.setVisibility(View.GONE);

                bottomSaveShareBtn.setVisibility(View.GONE);
                bottomCancelShareBtn.setVisibility(View.GONE);

                // Inside the form the add button gives way to the redraw button.
                view_add_zd.setVisibility(View.GONE);
                view_draw_zd.setVisibility(View.VISIBLE);
            }

        }
        isShowLzgdFzFG = true;
        isShowSituatFG = true;
        isShowJbxxFG = false;

        showLayerData();

    }

    private void showJflzFzFG(TaskJflzFw temp) {//处理showJflzFw为空的情况
        // Set first because the rest of this method and showLayerData read showJflzFw.
        showJflzFw = temp;//同步赋值
        if (jflzWyxxFzFragment == null) {
            jflzWyxxFzFragment = new JFLZWyxxFzFragment(mApp, scrollLayout, (TaskJflzPrj) taskPrj, temp, mIsOnlinePreview);
        } else {//附属信息界面切换
            // When the fragment is reused, its record and original are swapped and the info
            // sub-tab is selected again with matching tab colours.
            jflzWyxxFzFragment.setTaskLzgdTb(temp);
            jflzWyxxFzFragment.setOrginGallery(temp);
            jflzWyxxFzFragment.setInfoVisible(true);
            tv_fz_sxxx.setTextColor(mContext.getResources().getColor(R.color.blue4));
            tv_fz_sdzp.setTextColor(mContext.getResources().getColor(R.color.black4));
        }


        supportFragmentManager.beginTransaction().
                hide(photoFragment).hide(jbxxFragment).hide(situationFragment).
                show(jflzWyxxFzFragment).commit();
        ivSync.setVisibility(View.VISIBLE);

        //显示是否重置的
        if (showJflzFw.isReset()) {
            view_reset_detail.setVisibility(View.VISIBLE);
        } else {
            view_reset_detail.setVisibility(View.GONE);
        }
        if (showJflzFw.getTjState() == 5) {
            ToastUtil.showMsgInCenterLong(mContext, "图斑已提报，不支持再次修改提交");
        }

        view_fg_detail.setVisibility(View.GONE);
        view_fg_fz.setVisibility(View.VISIBLE);
        view_fz_top.setVisibility(View.VISIBLE);

        tv_fz_title.setText(StringUtil.getString(showJflzFw.getTbbh(), "null", ""));

        if (temp.isNeedhc()) {
            view_fz_del.setVisibility(View.INVISIBLE);
        } else {
            view_fz_del.setVisibility(View.VISIBLE);
        }

        if (scrollLayout != null && scrollLayout.getCurrentStatus() != ScrollLayout.Status.EXIT) {
            //如果是在线预览 弹下移不显示 地块按钮
            if (mIsOnlinePreview) {
                bottomAction.setVisibility(View.GONE);
                dikuaiImg.setVisibility(View.GONE);
                bottomSaveShareBtn.setVisibility(View.VISIBLE);
                bottomCancelShareBtn.setVisibility(View.GONE);

            } else if (mCanCancel) {//如果是仅可以取消绘制的 不显示 地块按钮
                bottomAction.setVisibility(View.GONE);
                dikuaiImg.setVisibility(View.GONE);
                bottomSaveShareBtn.setVisibility(View.GONE);
                bottomCancelShareBtn.setVisibility(View.VISIBLE);

            } else {
                bottomAction.setVisibility(View.VISIBLE);
                dikuaiImg.setVisibility(View.GONE);

                bottomSaveShareBtn.setVisibility(View.GONE);
                bottomCancelShareBtn.setVisibility(View.GONE);

                view_add_zd.setVisibility(View.GONE);
                view_draw_zd.setVisibility(View.VISIBLE);
            }

        }
        isShowLzgdFzFG = true;
        isShowSituatFG = true;
        isShowJbxxFG = false;

        showLayerData();

    }


    /**
     * Draws markers for a house's stored type 1 and 2 media without adding them to medias, so the
     * main record's list is left alone.
     */
    private void showJflzFzMediaLayer(TaskJflzFw task) {
        if (task == null) {
            return;
        }
        if (TextUtils.isEmpty(task.getId())) {
            return;
        }
        List<Media> mediaList = new ArrayList<Media>();
        if (TaskDao.getInstance(mContext).loadMediaListByGalleryId(task.getId(), mediaList, error)) {
            for (Media media : mediaList) {
                if (media.getType() != 1 && media.getType() != 2) {
                    continue;
                }
                showMediaLayerNotAdd(media);
            }
        }
    }

    /**
     * Draws the project outline in 0xffffff00, using shapeG in GCJ-02 mode when it exists; with
     * sffz 2 the main record's shape follows in 0xffff0000.
     */
    private void showJflzPrjShapeLayer() {
        if (taskPrj instanceof TaskJflzPrj) {
            TaskJflzPrj jflzPrj = (TaskJflzPrj) taskPrj;
            String wktMain = null;

            boolean isOutterLayer = false;
            if (!TextUtils.isEmpty(jflzPrj.getShape())) {
                wktMain = jflzPrj.getShape();
            }
            if (mApp.is_gcj02) {
                if (!TextUtils.isEmpty(jflzPrj.getShapeG())) {
                    isOutterLayer = true;
                    wktMain = jflzPrj.getShapeG();
                } else if (!TextUtils.isEmpty(jflzPrj.getShape())) {
                    wktMain = jflzPrj.getShape();
                }
            } else {
                if (!TextUtils.isEmpty(jflzPrj.getShape())) {
                    wktMain = jflzPrj.getShape();
                }
            }

            if (!TextUtils.isEmpty(wktMain)) {
                Geometry g;
                WKTReader reader = new WKTReader();
                try {
                    g = reader.read(wktMain);
                } catch (Exception e) {
                    ToastUtil.showMsg(mContext, "加载多边形失败！" + e.toString());
                    return;
                }
                List<Polygon> polygonList = null;
                // isOutterLayer true means the WKT came from shapeG and is drawn as it is.
                if (mApp.is_gcj02 && !isOutterLayer) {
                    polygonList = MapUtil.getGcj02PolygonListFromGeom(m_proj, g, null, 0xff0000, 0xffffff00);
                } else {
                    polygonList = MapUtil.getPolygonListFromGeom(m_proj, g, null, 0xff0000, 0xffffff00);
                }
                if (polygonList != null && polygonList.size() > 0) {
                    for (Polygon polygon : polygonList) {
                        m_vdsPolygon.add(polygon);
                    }
                }
            }

            //加载副中心图层
            if (jflzPrj.getSffz() == 2) {
                String wktFZ = null;
                boolean isOutterLayerFz = false;
                if (mApp.is_gcj02) {
                    if (!TextUtils.isEmpty(gallery.getShapeG())) {
                        wktFZ = gallery.getShapeG();
                        isOutterLayerFz = true;
                    } else if (!TextUtils.isEmpty(gallery.getShape())) {
                        wktFZ = gallery.getShape();
                    }
                } else {
                    if (!TextUtils.isEmpty(gallery.getShape())) {
                        wktFZ = gallery.getShape();
                    }
                }
                if (!TextUtils.isEmpty(wktFZ)) {
                    Geometry g;
                    WKTReader reader = new WKTReader();
                    try {
                        g = reader.read(wktFZ);
                    } catch (Exception e) {
                        ToastUtil.showMsg(mContext, "加载多边形失败！" + e.toString());
                        return;
                    }
                    List<Polygon> polygonList = null;
                    if (mApp.is_gcj02 && !isOutterLayerFz) {
                        polygonList = MapUtil.getGcj02PolygonListFromGeom(m_proj, g, null, 0xff0000, 0xffff0000);
                    } else {
                        polygonList = MapUtil.getPolygonListFromGeom(m_proj, g, null, 0xff0000, 0xffff0000);
                    }
                    if (polygonList != null && polygonList.size() > 0) {
                        for (Polygon polygon : polygonList) {
                            m_vdsPolygon.add(polygon);
                        }
                    }
                }
            }
        }
    }

    /**
     * Confirmation step before getWebJflzFw overwrites local data with the server copy; no just
     * closes the dialog.
     */
    private void showJflzSyncDlg() {
        HighlightMessageDialog dialog = new HighlightMessageDialog(mContext, null, "外业信息会覆盖本地信息，是否继续同步",
                2);
        dialog.setButtonTexts("否", "是");
        dialog.setListener(new HighlightMessageDialog.HighlightDialogListener() {
            @Override
            public void onPositiveClick(HighlightMessageDialog dialog) {
                dialog.dismiss();
                getWebJflzFw();
            }

            @Override
            public void onNegativeClick(HighlightMessageDialog dialog) {
                dialog.dismiss();
            }
        });

        dialog.show();
        dialog.setSize(0.95, 0.24);
    }

    /**
     * Rebuilds the whole layer: sub-record outlines when sffz is 1, the main outline chosen by
     * bizId and type, then markers. The "-7" branch casts taskPrj to TaskLzgdPrj, so bizId "-7"
     * requires that type.
     */
    private void showLayerData() {
        m_vdsPolygon.clear();
        arrowMarkers.clear();
        //展示主图层
        if (gallery != null) {
            if (taskPrj instanceof TaskLzgdPrj && 1 == ((TaskLzgdPrj) taskPrj).getSffz()) {
                showGalleryNotMainShapeLayer();
            }
            if (taskPrj instanceof TaskJflzPrj && 1 == ((TaskJflzPrj) taskPrj).getSffz()) {
                showJflzFwNotMainShapeLayer();
            }

            if ("7".equals(taskPrj.getBizId())) {
                showJflzPrjShapeLayer();
            } else if ("-7".equals(taskPrj.getBizId())) {
                if ("TB".equals(((TaskLzgdPrj) taskPrj).getType()))
                    showLzgdTBShapeLayer();
                else {
                    showGalleryShapeLayer();
                }
            } else {
                showGalleryShapeLayer();
            }

            // With the "7" form open, only that house's media are drawn and the main record's
            // markers are skipped.
            if ("7".equals(taskPrj.getBizId())) {
                if (view_fg_fz.getVisibility() == View.VISIBLE && showJflzFw != null) {
                    showJflzFzMediaLayer(showJflzFw);
                    return;
                }
            }

            //加载照片
            for (Media media : medias) {
                // Media types 1, 2, 5 and 7 are drawn; others, such as the type 3 audio created in
                // bindClick, are not.
                if (media.getType() == 1 || media.getType() == 2
                        || media.getType() == 5 || media.getType() == 7) {
                    showMediaLayer(media);
                }
            }
        }
    }

    /**
     * For "TB" projects: shape is drawn in 0xffffff00, and shape1 is added in 0xffff0000 when sffz
     * is 2. In GCJ-02 mode both are converted, since shapeG is not consulted here.
     */
    private void showLzgdTBShapeLayer() {
        String wkt1 = null;
        String wkt = null;
        if (!TextUtils.isEmpty(gallery.getShape1())) {
            wkt1 = gallery.getShape1();
        }
        if (!TextUtils.isEmpty(gallery.getShape())) {
            wkt = gallery.getShape();
        }
        if (!TextUtils.isEmpty(wkt)) {
            Geometry g1;
            WKTReader reader = new WKTReader();
            try {
                g1 = reader.read(wkt);
            } catch (Exception e) {
                ToastUtil.showMsg(mContext, "加载多边形失败！" + e.toString());
                return;
            }
            List<Polygon> polygonList1 = null;
            //默认 - 黄色
            int fillcolor = 0xffffff00;
            if (taskPrj instanceof TaskLzgdPrj && "FW".equals(((TaskLzgdPrj) taskPrj).getType()) && ((TaskLzgdPrj) taskPrj).getSffz() != 1) {
                fillcolor = 0xffe4e4e4;
            }
            if (mApp.is_gcj02) {
                polygonList1 = MapUtil.getGcj02PolygonListFromGeom(m_proj, g1, null, 0xff0000, fillcolor);
            } else {
                polygonList1 = MapUtil.getPolygonListFromGeom(m_proj, g1, null, 0xff0000, fillcolor);
            }
            if (polygonList1 != null && polygonList1.size() > 0) {
                for (Polygon polygon : polygonList1) {
                    m_vdsPolygon.add(polygon);
                }
            }
        }
        if ("TB".equals(((TaskLzgdPrj) taskPrj).getType()) && ((TaskLzgdPrj) taskPrj).getSffz() == 2 && !TextUtils.isEmpty(wkt1)) {
            Geometry g2;
            WKTReader reader = new WKTReader();
            try {
                g2 = reader.read(wkt1);
            } catch (Exception e) {
                ToastUtil.showMsg(mContext, "加载多边形失败！" + e.toString());
                return;
            }
            List<Polygon> polygonList2 = null;
            //红色
            int fillcolor = 0xffff0000;
            if (taskPrj instanceof TaskLzgdPrj && "FW".equals(((TaskLzgdPrj) taskPrj).getType()) && ((TaskLzgdPrj) taskPrj).getSffz() != 1) {
                fillcolor = 0xffe4e4e4;
            }
            if (mApp.is_gcj02) {
                polygonList2 = MapUtil.getGcj02PolygonListFromGeom(m_proj, g2, null, 0xff0000, fillcolor);
            } else {
                polygonList2 = MapUtil.getPolygonListFromGeom(m_proj, g2, null, 0xff0000, fillcolor);
            }
            if (polygonList2 != null && polygonList2.size() > 0) {
                for (Polygon polygon : polygonList2) {
                    m_vdsPolygon.add(polygon);
                }
            }
        }
    }

    /**
     * Opens the "-7" sub-record form on the given record, creating the fragment on first use.
     */
    private void showLzgdFzFG(TaskLzgdTb taskLzgdTb) {
        this.showLzgdTb = taskLzgdTb;
        if (lzgdWyxxFzFragment == null) {
            lzgdWyxxFzFragment = new LZGDWyxxFzFragment(mApp, scrollLayout, (TaskLzgdPrj) taskPrj, taskLzgdTb, mIsOnlinePreview);
        } else {
            lzgdWyxxFzFragment.setTaskLzgdTb(taskLzgdTb);
            lzgdWyxxFzFragment.setOrginGallery(taskLzgdTb);
            lzgdWyxxFzFragment.setInfoVisible(true);
            tv_fz_sxxx.setTextColor(mContext.getResources().getColor(R.color.blue4));
            tv_fz_sdzp.setTextColor(mContext.getResources().getColor(R.color.black4));
        }
        // The other four fragments are hidden in the same commit that shows the form.
        supportFragmentManager.beginTransaction().hide(photoFragment).hide(jbxxFragment).hide(situationFragment).hide(jflzWyxxFzFragment).show(lzgdWyxxFzFragment).commit();

        view_fg_detail.setVisibility(View.GONE);
        view_fg_fz.setVisibility(View.VISIBLE);
        view_fz_top.setVisibility(View.VISIBLE);
        tv_fz_title.setText(StringUtil.getString(taskLzgdTb.getTbbh(), "null", ""));
        if (taskLzgdTb.isNeedhc()) {
            view_fz_del.setVisibility(View.INVISIBLE);
        } else {
            view_fz_del.setVisibility(View.VISIBLE);
        }

        //scrollLayout需要显示时
        if (scrollLayout != null && scrollLayout.getCurrentStatus() != ScrollLayout.Status.EXIT) {
            if (mIsOnlinePreview) {//dailyTask在线预览图集，否则隐藏
                bottomAction.setVisibility(View.GONE);
                dikuaiImg.setVisibility(View.GONE);
                bottomSaveShareBtn.setVisibility(View.VISIBLE);
                bottomCancelShareBtn.setVisibility(View.GONE);
            } else {
                if (mCanCancel) {//任务已经提交，若能撤回，则显示撤回任务
                    bottomAction.setVisibility(View.GONE);
                    dikuaiImg.setVisibility(View.GONE);
                    bottomSaveShareBtn.setVisibility(View.GONE);
                    bottomCancelShareBtn.setVisibility(View.VISIBLE);
                } else {//任务没提交,显示提交和绘制战点
                    bottomAction.setVisibility(View.VISIBLE);
                    dikuaiImg.setVisibility(View.GONE);
                    bottomSaveShareBtn.setVisibility(View.GONE);
                    bottomCancelShareBtn.setVisibility(View.GONE);
                    view_add_zd.setVisibility(View.GONE);
                    view_draw_zd.setVisibility(View.VISIBLE);
                }
            }
        }

        isShowLzgdFzFG = true;
        isShowSituatFG = true;
        isShowJbxxFG = false;

        showLayerData();
    }

    /**
     * Reopens the form for showLzgdTb, which must already be set. isFromShare true selects
     * commitAllowingStateLoss, which is what showLayout passes.
     */
    private void showLzgdFzFG(boolean isFromShare) {
        if (isFromShare) {
            supportFragmentManager.beginTransaction().hide(photoFragment).hide(jbxxFragment).hide(situationFragment).hide(jflzWyxxFzFragment).show(lzgdWyxxFzFragment).commitAllowingStateLoss();
        } else {
            supportFragmentManager.beginTransaction().hide(photoFragment).hide(jbxxFragment).hide(situationFragment).hide(jflzWyxxFzFragment).show(lzgdWyxxFzFragment).commit();
        }

        view_fg_detail.setVisibility(View.GONE);
        view_fg_fz.setVisibility(View.VISIBLE);
        view_fz_top.setVisibility(View.VISIBLE);
        tv_fz_title.setText(StringUtil.getString(showLzgdTb.getTbbh(), "null", ""));
        if (showLzgdTb.isNeedhc()) {
            view_fz_del.setVisibility(View.INVISIBLE);
        } else {
            view_fz_del.setVisibility(View.VISIBLE);
        }

        //scrollLayout需要显示时
        if (scrollLayout != null && scrollLayout.getCurrentStatus() != ScrollLayout.Status.EXIT) {
            if (mIsOnlinePreview) {//dailyTask在线预览图集，否则隐藏
                bottomAction.setVisibility(View.GONE);
                dikuaiImg.setVisibility(View.GONE);
                bottomSaveShareBtn.setVisibility(View.VISIBLE);
                bottomCancelShareBtn.setVisibility(View.GONE);
            } else {
                if (mCanCancel) {//任务已经提交，若能撤回，则显示撤回任务
                    bottomAction.setVisibility(View.GONE);
                    dikuaiImg.setVisibility(View.GONE);
                    bottomSaveShareBtn.setVisibility(View.GONE);
                    bottomCancelShareBtn.setVisibility(View.VISIBLE);
                } else {//任务没提交,显示提交和绘制战点
                    bottomAction.setVisibility(View.VISIBLE);
                    dikuaiImg.setVisibility(View.GONE);
                    bottomSaveShareBtn.setVisibility(View.GONE);
                    bottomCancelShareBtn.setVisibility(View.GONE);
                    view_add_zd.setVisibility(View.GONE);
                    view_draw_zd.setVisibility(View.VISIBLE);
                }
            }
        }

        isShowLzgdFzFG = true;
        isShowSituatFG = true;
        isShowJbxxFG = false;

        showLayerData();
    }

    /**
     * Photo tab. The bottom action bar stays hidden in each mode, while preview shows save-share
     * and cancel mode shows cancel-share; setSnapSaveBtVisiable governs the photo save bar.
     */
    private void showPhotoFG(boolean isFromShare) {
        if (isFromShare) {
            supportFragmentManager.beginTransaction().hide(situationFragment).hide(jbxxFragment).show(photoFragment).hide(jflzWyxxFzFragment).commitAllowingStateLoss();
        } else {
            supportFragmentManager.beginTransaction().hide(situationFragment).hide(jbxxFragment).show(photoFragment).hide(jflzWyxxFzFragment).commit();
        }
        photoSnapDetail.setSelected(true);
        wySnapDetail.setSelected(false);
        wjbsJbxxDetail.setSelected(false);
        isShowSituatFG = false;
        isShowJbxxFG = false;

        //scrollLayout需要显示时
        if (scrollLayout != null && scrollLayout.getCurrentStatus() != ScrollLayout.Status.EXIT) {
            if (mIsOnlinePreview) {//dailyTask在线预览图集，否则隐藏
                bottomAction.setVisibility(View.GONE);
                dikuaiImg.setVisibility(View.GONE);
                bottomSaveShareBtn.setVisibility(View.VISIBLE);
                bottomCancelShareBtn.setVisibility(View.GONE);
            } else {
                if (mCanCancel) {//任务已经提交，若能撤回，则显示撤回任务
                    bottomAction.setVisibility(View.GONE);
                    dikuaiImg.setVisibility(View.GONE);
                    bottomSaveShareBtn.setVisibility(View.GONE);
                    bottomCancelShareBtn.setVisibility(View.VISIBLE);
                } else {
                    bottomAction.setVisibility(View.GONE);
                    dikuaiImg.setVisibility(View.GONE);
                    bottomSaveShareBtn.setVisibility(View.GONE);
                    bottomCancelShareBtn.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Situation tab. Normal mode shows the bottom action bar but not the boundary button.
     */
    private void showSituationFG(boolean isFromShare) {
        if (isFromShare) {
            supportFragmentManager.beginTransaction().hide(photoFragment).hide(jbxxFragment).show(situationFragment).hide(jflzWyxxFzFragment).commitAllowingStateLoss();
        } else {
            supportFragmentManager.beginTransaction().hide(photoFragment).hide(jbxxFragment).show(situationFragment).hide(jflzWyxxFzFragment).commit();
        }
        photoSnapDetail.setSelected(false);
        wjbsJbxxDetail.setSelected(false);
        wySnapDetail.setSelected(true);

        //scrollLayout需要显示时
        if (scrollLayout != null && scrollLayout.getCurrentStatus() != ScrollLayout.Status.EXIT) {
            if (mIsOnlinePreview) {//dailyTask在线预览图集，否则隐藏
                bottomAction.setVisibility(View.GONE);
                dikuaiImg.setVisibility(View.GONE);
                bottomSaveShareBtn.setVisibility(View.VISIBLE);
                bottomCancelShareBtn.setVisibility(View.GONE);
            } else {
                if (mCanCancel) {//任务已经提交，若能撤回，则显示撤回任务
                    bottomAction.setVisibility(View.GONE);
                    dikuaiImg.setVisibility(View.GONE);
                    bottomSaveShareBtn.setVisibility(View.GONE);
                    bottomCancelShareBtn.setVisibility(View.VISIBLE);
                } else {//任务没提交,显示提交和绘制战点
                    bottomAction.setVisibility(View.VISIBLE);
                    dikuaiImg.setVisibility(View.GONE);
                    bottomSaveShareBtn.setVisibility(View.GONE);
                    bottomCancelShareBtn.setVisibility(View.GONE);
                }
            }
        }
        isShowSituatFG = true;
        isShowJbxxFG = false;
    }

    /**
     * Only bizId "6" records, outside preview, online and connected, get the popup. Confirm runs
     * the selected actions: a task sync, saving first when isNeedSave, and/or a media sync.
     */
    private void showSyncTip(final View view) {
        if (!mApp.isOnlineLogin()) {
            ToastUtil.showMsg(mContext, "离线登录状态，不支持使用该功能!");
            return;
        }
        if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
            return;
        }

        if (mIsOnlinePreview) {
            ToastUtil.showMsgInCenterLong(mContext, "预览时不可同步");
            return;
        }

        String bizId = taskPrj.getBizId();

        if (!"6".equals(bizId)) {
            return;
        }

        if (synPopupWindow == null) {
            popView = LayoutInflater.from(mContext).inflate(R.layout.pop_layout_syn_task, null);
            view_bg = popView.findViewById(R.id.view_bg);
            iv_syn_task = popView.findViewById(R.id.iv_syn_task);
            iv_syn_media = popView.findViewById(R.id.iv_syn_media);
            tv_syn_cancel = popView.findViewById(R.id.tv_syn_cancel);
            tv_syn_confirm = popView.findViewById(R.id.tv_syn_confirm);
            iv_syn_task.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    iv_syn_task.setSelected(!iv_syn_task.isSelected());
                }
            });
            iv_syn_media.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    iv_syn_media.setSelected(!iv_syn_media.isSelected());
                }
            });
            tv_syn_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    synPopupWindow.dismiss();
                }
            });
            tv_syn_confirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    synPopupWindow.dismiss();
                    if (iv_syn_task.isSelected()) {
                        if (isNeedSave) {
                            saveTemp();
                        }
                        getCloudTaskInfo();
                    }
                    // The cast relies on photoFragment being the OverseeRealPhotoFragment that
                    // showLayout builds for TaskDczfPrj.
                    if (iv_syn_media.isSelected()) {
                        ((OverseeRealPhotoFragment) photoFragment).zoomCloudMedia(true);
                    }
                }
            });
            view_bg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    synPopupWindow.dismiss();
                }
            });
            // Full-screen focusable popup; tapping the background view dismisses it.
            synPopupWindow = new PopupWindow(popView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
            synPopupWindow.setFocusable(true);
            synPopupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }
        synPopupWindow.showAtLocation(view, Gravity.TOP | Gravity.START, 0, 0);
    }

    /**
     * Basic-info tab; isShow selects commitAllowingStateLoss.
     */
    private void showWjbsJbxxFG(boolean isShow) {
        if (isShow) {
            supportFragmentManager.beginTransaction()
                    .hide(photoFragment)
                    .show(jbxxFragment)
                    .hide(situationFragment)
                    .hide(jflzWyxxFzFragment)
                    .commitAllowingStateLoss();
        } else {
            supportFragmentManager.beginTransaction()
                    .hide(photoFragment)
                    .show(jbxxFragment)
                    .hide(situationFragment)
                    .hide(jflzWyxxFzFragment)
                    .commit();
        }
        photoSnapDetail.setSelected(false);
        wySnapDetail.setSelected(false);
        wjbsJbxxDetail.setSelected(true);
        isShowSituatFG = false;
        isShowJbxxFG = true;
        if (scrollLayout != null && scrollLayout.getCurrentStatus() != ScrollLayout.Status.EXIT) {
            if (mIsOnlinePreview) {
                bottomAction.setVisibility(View.GONE);
                dikuaiImg.setVisibility(View.GONE);
                bottomSaveShareBtn.setVisibility(View.VISIBLE);
                bottomCancelShareBtn.setVisibility(View.GONE);
            } else {
                if (mCanCancel) {
                    bottomAction.setVisibility(View.GONE);
                    dikuaiImg.setVisibility(View.GONE);
                    bottomSaveShareBtn.setVisibility(View.GONE);
                    bottomCancelShareBtn.setVisibility(View.VISIBLE);
                } else {
                    bottomAction.setVisibility(View.GONE);
                    // In normal mode the boundary button shows for "-7" and "7" projects only with
                    // sffz 2, and for other project types in every case.
                    if (taskPrj instanceof TaskLzgdPrj) {
                        int sffz = ((TaskLzgdPrj) taskPrj).getSffz();
                        if (sffz == 2) {
                            dikuaiImg.setVisibility(View.VISIBLE);
                        } else {
                            dikuaiImg.setVisibility(View.GONE);
                        }
                    } else if (taskPrj instanceof TaskJflzPrj) {
                        int sffz = ((TaskJflzPrj) taskPrj).getSffz();
                        if (sffz == 2) {
                            dikuaiImg.setVisibility(View.VISIBLE);
                        } else {
                            dikuaiImg.setVisibility(View.GONE);
                        }
                    } else {
                        dikuaiImg.setVisibility(View.VISIBLE);
                    }
                    bottomSaveShareBtn.setVisibility(View.GONE);
                    bottomCancelShareBtn.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Returns null when offline, when the record has a drawn shape, or when the situation form has
     * no changes. Otherwise it saves the form, shows mProgress and returns the update request
     * observed on the main thread, leaving subscription and dismissal to the caller.
     */
    private Observable synServiceBasic() {
        if (mApp.isOnlineLogin()) {
            if (gallery.isDrawShape()) {
                return null;
            }
            if (situationFragment.checkChange()) {
                situationFragment.save(gallery);
                if (mProgress == null) {
                    mProgress = new ProgressDialog(mContext);
                }
                mProgress.setCancelable(false);
                mProgress.setCanceledOnTouchOutside(false);
                mProgress.setTitle("请稍后...");
                mProgress.show();

                String map_id = gallery.getId();
                String name = gallery.getGalleryName();
                String map_scale_level = gallery.getType();
                String intro = gallery.getDesc();

                return OkhttpUtils.getInstance().updateAppBasic(mApp.getSurveyLogic().getUrlPrefix(), map_id, name, map_scale_level, intro)
                        .compose(RxJavaUtil.transformerToMain());
            }
        }
        return null;
    }

    private void syncAll() {
    }

    private void syncMediaOnly() {
    }

    /**
     * Exports the record (plus the "-7" sub-records) and its project to the upload database on a
     * plain thread, then starts the upload. startUpload receives mHandler, whose cases 11 to 13
     * handle completion, errors and progress.
     */
    private void uploadData(final int uploadForm, final boolean hasTip) {
        if (!mApp.isOnlineLogin()) {
            ToastUtil.showMsg(mContext, "离线登录状态，不支持使用该功能!");
            return;
        }
        if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
            return;
        }

        uploadDialog = new DataExportDialog(mContext);
        String title = " <font color=\"#333333\">打包上传至</font><font color=\"#fa5148\">" + "云端" + "</font>";
        uploadDialog.setTitle(Html.fromHtml(title));
        uploadDialog.setShowTitleBar(true);
        uploadDialog.setCancelable(false);
        uploadDialog.show();
        uploadDialog.setCancelVisible(false);

        new Thread(new Runnable() {
            @Override
            public void run() {
                List<Gallery> lstGallery = new ArrayList<>();
                lstGallery.add(gallery);
                if ("-7".equals(taskPrj.getBizId()) && CollectionUtil.isNotEmpty(lzgdTbList)) {
                    lstGallery.addAll(lzgdTbList);
                }
                List<TaskPrj> lstTaskPrj = new ArrayList<>();
                lstTaskPrj.add(taskPrj);
                // An export failure posts case 12 with the error text and skips the upload.
                boolean isSuccess = UptmpDbManager.getInstance(mContext).exportGalleryToUptmpDb(strErr, gallery.getBizid(), lstGallery, lstTaskPrj);
                if (!isSuccess) {
                    Message msg = new Message();
                    msg.what = 12;
                    msg.obj = strErr.toString();
                    mHandler.sendMessage(msg);
                    return;
                }
                UptmpDbManager.getInstance(mContext).startUpload(mApp, gallery.getBizid(), uploadForm, hasTip, lstGallery, null, mHandler, strErr);
            }
        }).start();

    }


    /**
     * Tears the page down and returns to the default layout. When the page was opened for a xfjb
     * pair, it hides the top page and reopens the detail page for that pair with isWjbsBackXf
     * true.
     */
    private void viewBack() {
        destroyLayout();
        ((MainActivity) mContext).showDefaultLayout();
        ((MainActivity) mContext).hideBottomBar();
        super.backBtnClick();
        if (taskXfjbPrj != null && taskXfjbTb != null) {
            ((MainActivity) mContext).setLayoutVisibility(false, false, false, false,
                    false, false, false, false, false, false);
            if (mUiMgr.getPages().size() != 0) {
                List<BaseLayout> lastLayLst = mUiMgr.getPages();
                BaseLayout lastLay = lastLayLst.get(lastLayLst.size() - 1);
                lastLay.hiddenLayout();
            }
            mUiMgr.getDailyTaskPrjTbDetail().showLayout(taskXfjbPrj, taskXfjbTb,
                    false, false,
                    false, null, null, null, null, null, true);
        }
    }

    /**
     * 将item 地类图斑 放到图中央
     */
    private void zoomToBound(ArrayList<GeoPoint> recArrayList) {
        // Points are converted to GCJ-02 first when the map uses it. The fit area runs from just
        // below the status bar to the screen height minus the panel's maxOffset and 90dp.
        if (mApp.is_gcj02) {//国测局
            ArrayList<GeoPoint> mapPoints = new ArrayList<>();
            for (GeoPoint geoPoint : recArrayList) {
                mapPoints.add(GCJ02Util.gps84ToGcj02Geo(geoPoint));
            }
            recArrayList = mapPoints;
        }
        MapBounds recMapBounds = MapUtil.getMapBounds(m_proj, recArrayList);
        ScreenPos animScrPosSt2 = new ScreenPos(0,
                DensityUtil.getStatusBarHeight(mContext));
        ScreenPos animScrPosEd2 = new ScreenPos(
                DensityUtil.getScreenWidth(mContext),
                DensityUtil.getScreenHeight(mContext) - scrollLayout.maxOffset - DensityUtil.dip2px(mContext, 90));
        ScreenBounds scrBounds = new ScreenBounds(animScrPosSt2,
                animScrPosEd2);
        ((MainActivity) mContext).getMapView().moveToFitBounds(recMapBounds, scrBounds, false, 0.5f);

    }

    /**
     * 将item 地类图斑 放到图中央
     */
    private void zoomToBound(ArrayList<GeoPoint> recArrayList, float zoomLevel) {
        // Same as the one-argument overload except for the last moveToFitBounds argument, which
        // the other overload fixes at 0.5f.
        if (mApp.is_gcj02) {//国测局
            ArrayList<GeoPoint> mapPoints = new ArrayList<>();
            for (GeoPoint geoPoint : recArrayList) {
                mapPoints.add(GCJ02Util.gps84ToGcj02Geo(geoPoint));
            }
            recArrayList = mapPoints;
        }
        MapBounds recMapBounds = MapUtil.getMapBounds(m_proj, recArrayList);
        ScreenPos animScrPosSt2 = new ScreenPos(0,
                DensityUtil.getStatusBarHeight(mContext));
        ScreenPos animScrPosEd2 = new ScreenPos(
                DensityUtil.getScreenWidth(mContext),
                DensityUtil.getScreenHeight(mContext) - scrollLayout.maxOffset - DensityUtil.dip2px(mContext, 90));
        ScreenBounds scrBounds = new ScreenBounds(animScrPosSt2,
                animScrPosEd2);
        ((MainActivity) mContext).getMapView().moveToFitBounds(recMapBounds, scrBounds, false, zoomLevel);
    }

    /**
     * 定位到中心点point
     */
    private void zoomToCenter(GeoPoint point, float zoomLevel) {
        ((MainActivity) mContext).getMapView().setZoom(zoomLevel, 0.0f);
        // The zoom is set first so the spans below are measured at the target zoom; a box of that
        // span centred on point is then fitted. Example: point (30000000, 120000000) with spans
        // 4000 and 3000 gives corners (30002000, 119998500) and (29998000, 120001500).
        ScreenPos animScrPosSt2 = new ScreenPos(0, DensityUtil.getStatusBarHeight(mContext));

        // Bottom of the visible band, the same formula as in moveToCenter.
        ScreenPos animScrPosEd2 = new ScreenPos(DensityUtil.getScreenWidth(mContext), DensityUtil.getScreenHeight(mContext) - (maxOffset - DensityUtil.dip2px(mContext, 44)));

        MapPos lt = ((MainActivity) mContext).getMapView().screenToMap(animScrPosSt2);
        MapPos rb = ((MainActivity) mContext).getMapView().screenToMap(animScrPosEd2);
        GeoPoint gplt = PubDef.getGeoPointFromPosOnMap(m_proj, lt);
        GeoPoint gprb = PubDef.getGeoPointFromPosOnMap(m_proj, rb);
        GeoPoint modifyLeftTopPoint = new GeoPoint(point.getLatitudeE6() + Math.abs(gprb.getLatitudeE6() - gplt.getLatitudeE6()) / 2, point.getLongitudeE6() - Math.abs(gprb.getLongitudeE6() - gplt.getLongitudeE6()) / 2);
        GeoPoint modifyRightBottomPoint = new GeoPoint(point.getLatitudeE6() - Math.abs(gprb.getLatitudeE6() - gplt.getLatitudeE6()) / 2, point.getLongitudeE6() + Math.abs(gprb.getLongitudeE6() - gplt.getLongitudeE6()) / 2);
        ArrayList<GeoPoint> recArrayList = new ArrayList<>();
        recArrayList.add(modifyLeftTopPoint);
        recArrayList.add(modifyRightBottomPoint);
        zoomToBound(recArrayList);
    }

    @Override
    protected void addLayout() {
        // Adds the layout once; later calls only make it visible again.
        if (!ViewUtil.checkViewAdded(mUiContainer, snapDetailLayout)) {
            if (snapDetailLayout == null) {
                initUI();
            }
            ViewGroup.LayoutParams ll = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            mUiContainer.addView(snapDetailLayout, ll);
        } else {
            snapDetailLayout.setVisibility(View.VISIBLE);
        }
        ((MainActivity) mContext).setLayoutVisibility(false, false, false, false,
                false, false, false, false, false, false);
    }

    @Override
    public void backBtnClick() {
        // Hides the soft keyboard first so a focused field does not keep it open over the next
        // page.
        InputMethodManager imm = ((InputMethodManager)mContext.getSystemService(Context.INPUT_METHOD_SERVICE));
        imm.hideSoftInputFromWindow(((Activity) mContext).getWindow().getDecorView().getWindowToken(), 0); //强制隐藏键盘

        // With a sub-record form open, back acts as the form's own back button, saving that record
        // instead of leaving the page.
        if (view_fg_fz.getVisibility() == View.VISIBLE)
            view_fz_back.callOnClick();
        else {
            if (isNeedSave) {

                // Saves only when a fragment, a drawn main shape or a sub-record has a pending
                // change.
                if (jbxxFragment.checkChange() || photoFragment.checkChange()
                        || situationFragment.checkChange() || plotAreaChange || isLzgdFwChange) {

                    jbxxFragment.save(taskPrj);
                    // For "-7", the result comes from the situation form. The state is
                    // re-evaluated with the main media, or with the summed media counts of the
                    // sub-records when the main record has none.
                    if ("-7".equals(taskPrj.getBizId())) {
                        if (taskPrj instanceof TaskLzgdPrj && situationFragment instanceof LZGDWyxxFragment)
                            ((TaskLzgdPrj) taskPrj).setResult(String.valueOf(((LZGDWyxxFragment) situationFragment).getResult()));

                        if (medias.size() > 0) {
                            com.garralin.cloudquery_leader.dailytask.bean.Constant.checkTaskTbStateAfterInfoChange(gallery, taskPrj, medias);
                        } else {
                            int mediaNum = 0;
                            List<TaskLzgdTb> taskLzgdTbList = lzgdTbList;
                            for (TaskLzgdTb g : taskLzgdTbList) {
                                mediaNum += TaskDao.getInstance(mContext).getMediaCountByGalleryId2(g.getId(), strErr);
                            }
                            com.garralin.cloudquery_leader.dailytask.bean.Constant.checkTaskTbStateAfterInfoChange(gallery, taskPrj, mediaNum);
                        }

                    } else if ("7".equals(taskPrj.getBizId())) {

                        if (taskPrj instanceof TaskJflzPrj && situationFragment instanceof JFLZWyxxFragment)
                            ((TaskJflzPrj) taskPrj).setResult(String.valueOf(((JFLZWyxxFragment) situationFragment).getResult()));

                        // For "7" with sffz 1 the project state is rebuilt from its houses. No
                        // houses gives 0; otherwise any house in 0 wins, then any in 2, then any
                        // in 5, else 1 stays. Example: states 3, 2, 5 give 2; states 3, 3 give 1.
                        if (((TaskJflzPrj) taskPrj).getSffz() == 1) {
                            taskPrj.setState(1);
                            int bccCount = 0x00;
                            int yjsCount = 0x00;
                            int bhdtjCount = 0x00;
                            if (CollectionUtil.isEmpty(jflzFwList)) {
                                taskPrj.setState(0);
                                taskPrj.setTjState(0);
                            } else {
                                for (TaskJflzFw g : jflzFwList) {
                                    int mediaCount = TaskDao.getInstance(mContext).getMediaCountByGalleryId2(g.getId(), strErr);
                                    com.garralin.cloudquery_leader.dailytask.bean.Constant.checkTaskTbStateAfterInfoChange(g, taskPrj, mediaCount);
                                    if (g.getTaskState() == 0)
                                        taskPrj.setState(0);
                                    if (g.getTaskState() == 0) {
                                        bccCount++;
                                    } else if (g.getTaskState() == 2) {
                                        yjsCount++;
                                    } else if (g.getTaskState() == 5) {
                                        bhdtjCount++;
                                    }
                                    if (bccCount > 0) {
                                        taskPrj.setState(0);
                                    } else if (yjsCount > 0) {
                                        taskPrj.setState(2);
                                    } else if (bhdtjCount > 0) {
                                        taskPrj.setState(5);
                                    }
                                }
                            }
                        } else {
                            // Without houses, the main record's state and tj state are copied onto
                            // the project.
                            situationFragment.save(gallery);
                            com.garralin.cloudquery_leader.dailytask.bean.Constant.checkTaskTbStateAfterInfoChange(gallery, taskPrj, medias);
                            taskPrj.setState(gallery.getTaskState());
                            taskPrj.setTjState(gallery.getTjState());
                        }

                    }

                    boolean flag = true;
                    if (taskPrj instanceof TaskXcJgPrj) {
                        //判断需要更新的类型
                        if (taskPrj.getBizId().equals("3"))
                            flag = TaskDao.getInstance(mContext).insertRcxcPrjToDb((TaskXcJgPrj) taskPrj, error);

                        else if (taskPrj.getBizId().equals("4"))
                            flag = TaskDao.getInstance(mContext).saveXmjgPrj((TaskXcJgPrj) taskPrj, error);

                        if (!flag) {
                            Toast.makeText(mContext, "基本信息保存失败：" + error.toString(), Toast.LENGTH_SHORT).show();
                        }
                    } else if (taskPrj instanceof TaskWjbsPrj) {

                        flag = TaskDao.getInstance(mContext).saveWjbsPrj((TaskWjbsPrj) taskPrj, error);

                        if (!flag) {
                            Toast.makeText(mContext, "基本信息保存失败：" + error.toString(), Toast.LENGTH_SHORT).show();
                        }
                    } else if (taskPrj instanceof TaskXfjbPrj) {
                        flag = TaskDao.getInstance(mContext).insertXfjbPrj((TaskXfjbPrj) taskPrj, error);
                        if (!flag) {
                            Toast.makeText(mContext, "基本信息保存失败：" + error.toString(), Toast.LENGTH_SHORT).show();
                        }
                    } else if (taskPrj instanceof TaskDczfPrj) {
                        taskPrj.setMyTask(true);
                        flag = TaskDao.getInstance(mContext).saveDczfPrj((TaskDczfPrj) taskPrj, true, error);
                        if (!flag) {
                            Toast.makeText(mContext, "基本信息保存失败：" + error.toString(), Toast.LENGTH_SHORT).show();
                        }
                    } else if (taskPrj instanceof TaskLzgdPrj) {
                        flag = TaskDao.getInstance(mContext).saveLzgdPrj((TaskLzgdPrj) taskPrj, true, error);
                        if (!flag) {
                            Toast.makeText(mContext, "基本信息保存失败：" + error.toString(), Toast.LENGTH_SHORT).show();
                        }
                    } else if (taskPrj instanceof TaskJflzPrj) {
                        flag = TaskDao.getInstance(mContext).saveJflzPrj((TaskJflzPrj) taskPrj, true, error);
                        if (!flag) {
                            Toast.makeText(mContext, "基本信息保存失败：" + error.toString(), Toast.LENGTH_SHORT).show();
                        }
                    }

                    //保存之后需要更新原始数据
                    jbxxFragment.setOriginPrj(taskPrj);

                    // The record is filled from the situation form and re-evaluated once more
                    // before its own write, after the project has been stored.
                    situationFragment.save(gallery);

                    if ("-7".equals(taskPrj.getBizId())) {

                        if (medias.size() > 0) {
                            com.garralin.cloudquery_leader.dailytask.bean.Constant.checkTaskTbStateAfterInfoChange(gallery, taskPrj, medias);
                        } else {
                            int mediaNum = 0;
                            List<TaskLzgdTb> taskLzgdTbList = lzgdTbList;
                            for (TaskLzgdTb g : taskLzgdTbList) {
                                mediaNum += TaskDao.getInstance(mContext).getMediaCountByGalleryId2(g.getId(), strErr);
                            }
                            com.garralin.cloudquery_leader.dailytask.bean.Constant.checkTaskTbStateAfterInfoChange(gallery, taskPrj, mediaNum);
                        }

                    } else {
                        com.garralin.cloudquery_leader.dailytask.bean.Constant.checkTaskTbStateAfterInfoChange(gallery, taskPrj, medias);
                    }


                    flag = true;
                    if (gallery instanceof TaskXcJgTb) {
                        //判断需要更新的类型
                        if (taskPrj.getBizId().equals("3"))
                            flag = TaskDao.getInstance(mContext).insertRcxcTbToDb((TaskXcJgTb) gallery, error);

                        else if (taskPrj.getBizId().equals("4"))
                            flag = TaskDao.getInstance(mContext).saveXmjgTb((TaskXcJgTb) gallery, error);

                    } else if (gallery instanceof TaskWjbsTb) {
                        flag = TaskDao.getInstance(mContext).saveWjbsTb((TaskWjbsTb) gallery, error);
                    } else if (gallery instanceof TaskXfjbTb) {
                        flag = TaskDao.getInstance(mContext).saveXfjbTb((TaskXfjbTb) gallery, error);
                    } else if (gallery instanceof TaskDczfTb) {
                        flag = TaskDao.getInstance(mContext).insertDczfTb((TaskDczfTb) gallery, true, error);
                    } else if (gallery instanceof TaskLzgdTb) {
                        flag = TaskDao.getInstance(mContext).insertLzgdTb((TaskLzgdTb) gallery, true, error);
                    } else if (gallery instanceof TaskJflzFw) {
                        flag = TaskDao.getInstance(mContext).saveLzgdTb((TaskJflzFw) gallery, true, error);
                    } else {
                        flag = TaskDao.getInstance(mContext).saveAppTask(gallery, error);
                    }

                    if (!flag) {
                        Toast.makeText(mContext, error.toString(), Toast.LENGTH_SHORT).show();
                    } else {
                        //修改最后一次修改时间
                        flag = TaskDao.getInstance(mContext).updateLastModifyTimeById(gallery.getBizid(), gallery.getId(), String.valueOf(System.currentTimeMillis()), error);
                        if (!flag) {
                            Log.e("haha", "backBtnClick: " + error);
                        }

                        // State 2 is moved back by the DAO and becomes 3 locally; unlike the cloud
                        // paths, bizid "6" gets no special value here.
                        if (gallery.getTaskState() == 2) {
                            // 已提交--》已保存
                            flag = TaskDao.getInstance(mContext).changeTaskTbStateFromAppliedToBcdtj(gallery.getId(), gallery.getBizid(), error);
                            if (!flag) {
                                Log.e("haha", "修改图斑调查状态失败: " + error);
                            } else {
                                gallery.setTaskState(3);
                            }
                        }

                        //通知任务信息已变化
                        Intent intent = new Intent("task.change");
                        // The broadcast carries a one-item list with the biz name, or an empty
                        // string when none is found. GalleryDelReceiver ignores it because
                        // isAdd=false is missing.
                        ArrayList<String> taskTypes = new ArrayList<>();
                        TaskBiz taskBiz = TaskDao.getInstance(mContext).getTaskBiz(taskPrj.getBizId(), error);
                        String taskType = "";
                        if (taskBiz != null) {
                            taskType = taskBiz.getName();
                        }
                        taskTypes.add(taskType);
                        intent.putStringArrayListExtra("taskTypes", taskTypes);
                        mContext.sendBroadcast(intent);
                    }

                    situationFragment.setOrginGallery(gallery);

                    photoFragment.resetChange();

                    //刷新列表
                    refreshListDatas();

                    // A TaskDczfTb in state 1 or 4 asks whether to upload now: yes uploads with
                    // form 2 and no tip, no leaves the page. The return keeps viewBack below from
                    // running a second time.
                    if ((gallery instanceof TaskDczfTb) && ((gallery.getTaskState() == 1) || gallery.getTaskState() == 4)) {
                        //提示：是否马上提交
                        final HighlightMessageDialog dialog = new HighlightMessageDialog(mContext, null,
                                "该图斑已调查完毕，是否马上提交？", 2);
                        dialog.setButtonTexts("稍后提交","马上提交");
                        dialog.setListener(new HighlightMessageDialog.HighlightDialogListener() {
                            @Override
                            public void onPositiveClick(HighlightMessageDialog messageDialog) {
                                dialog.dismiss();
                                uploadData(2, false);
                            }

                            @Override
                            public void onNegativeClick(HighlightMessageDialog messageDialog) {
                                dialog.dismiss();
                                viewBack();
                            }
                        });
                        dialog.show();
                        dialog.setSize(0.91, 0.24);
                        return;
                    }
                }
            }
            viewBack();

        }
    }


    /**
     * 跳转前暂存当前修改
     */
    public void beforeSnapToTaskSave() {
        // Same save sequence as backBtnClick, but without the bizId-specific state logic,
        // isLzgdFwChange, the upload prompt or leaving the page.
        if (jbxxFragment.checkChange() || photoFragment.checkChange()
                || situationFragment.checkChange() || plotAreaChange) {
            jbxxFragment.save(taskPrj);
            boolean flag = true;
            if (taskPrj instanceof TaskXcJgPrj) {
                if (taskPrj.getBizId().equals("3"))
                    flag = TaskDao.getInstance(mContext).insertRcxcPrjToDb((TaskXcJgPrj) taskPrj, error);
                else if (taskPrj.getBizId().equals("4"))
                    flag = TaskDao.getInstance(mContext).saveXmjgPrj((TaskXcJgPrj) taskPrj, error);

                if (!flag) {
                    Toast.makeText(mContext, "基本信息保存失败：" + error.toString(), Toast.LENGTH_SHORT).show();
                }
            } else if (taskPrj instanceof TaskWjbsPrj) {

                flag = TaskDao.getInstance(mContext).saveWjbsPrj((TaskWjbsPrj) taskPrj, error);
                if (!flag) {
                    Toast.makeText(mContext, "基本信息保存失败：" + error.toString(), Toast.LENGTH_SHORT).show();
                }
            } else if (taskPrj instanceof TaskXfjbPrj) {
                flag = TaskDao.getInstance(mContext).insertXfjbPrj((TaskXfjbPrj) taskPrj, error);
                if (!flag) {
                    Toast.makeText(mContext, "基本信息保存失败：" + error.toString(), Toast.LENGTH_SHORT).show();
                }
            } else if (taskPrj instanceof TaskDczfPrj) {
                taskPrj.setMyTask(true);
                flag = TaskDao.getInstance(mContext).saveDczfPrj((TaskDczfPrj) taskPrj, true, error);
                if (!flag) {
                    Toast.makeText(mContext, "基本信息保存失败：" + error.toString(), Toast.LENGTH_SHORT).show();
                }
            } else if (taskPrj instanceof TaskLzgdPrj) {
                flag = TaskDao.getInstance(mContext).saveLzgdPrj((TaskLzgdPrj) taskPrj, true, error);
                if (!flag) {
                    Toast.makeText(mContext, "基本信息保存失败：" + error.toString(), Toast.LENGTH_SHORT).show();
                }
            } else if (taskPrj instanceof TaskJflzPrj) {
                flag = TaskDao.getInstance(mContext).saveJflzPrj((TaskJflzPrj) taskPrj, true, error);
                if (!flag) {
                    Toast.makeText(mContext, "基本信息保存失败：" + error.toString(), Toast.LENGTH_SHORT).show();
                }
            }

            //保存之后需要更新原始数据
            jbxxFragment.setOriginPrj(taskPrj);
            situationFragment.save(gallery);

            com.garralin.cloudquery_leader.dailytask.bean.Constant.checkTaskTbStateAfterInfoChange(gallery, taskPrj, medias);


            flag = true;
            if (gallery instanceof TaskXcJgTb) {
                //判断需要更新的类型
                if (taskPrj.getBizId().equals("3"))
                    flag = TaskDao.getInstance(mContext).insertRcxcTbToDb((TaskXcJgTb) gallery, error);
                else if (taskPrj.getBizId().equals("4"))
                    flag = TaskDao.getInstance(mContext).saveXmjgTb((TaskXcJgTb) gallery, error);
            } else if (gallery instanceof TaskWjbsTb) {
                flag = TaskDao.getInstance(mContext).saveWjbsTb((TaskWjbsTb) gallery, error);
            } else if (gallery instanceof TaskXfjbTb) {
                flag = TaskDao.getInstance(mContext).saveXfjbTb((TaskXfjbTb) gallery, error);
            } else if (gallery instanceof TaskDczfTb) {
                flag = TaskDao.getInstance(mContext).insertDczfTb((TaskDczfTb) gallery, true, error);
            } else if (gallery instanceof TaskLzgdTb) {
                flag = TaskDao.getInstance(mContext).insertLzgdTb((TaskLzgdTb) gallery, true, error);
            } else if (gallery instanceof TaskJflzFw) {
                flag = TaskDao.getInstance(mContext).saveLzgdTb((TaskJflzFw) gallery, true, error);
            } else {
                flag = TaskDao.getInstance(mContext).saveAppTask(gallery, error);

            }

            if (!flag) {
                Toast.makeText(mContext, error.toString(), Toast.LENGTH_SHORT).show();
            } else {
                //修改最后一次修改时间
                flag = TaskDao.getInstance(mContext).updateLastModifyTimeById(gallery.getBizid(), gallery.getId(), String.valueOf(System.currentTimeMillis()), error);
                if (!flag) {
                    Log.e("haha", "backBtnClick: " + error);
                }

                if (gallery.getTaskState() == 2) {
                    // 已提交--》已保存
                    flag = TaskDao.getInstance(mContext).changeTaskTbStateFromAppliedToBcdtj(gallery.getId(), gallery.getBizid(), error);
                    if (!flag) {
                        Log.e("haha", "修改图斑调查状态失败: " + error);
                    } else {
                        gallery.setTaskState(3);
                    }
                }
                //通知任务信息已变化
                Intent intent = new Intent("task.change");
                ArrayList<String> taskTypes = new ArrayList<>();
                TaskBiz taskBiz = TaskDao.getInstance(mContext).getTaskBiz(taskPrj.getBizId(), error);
                String taskType = "";
                if (taskBiz != null) {
                    taskType = taskBiz.getName();
                }
                taskTypes.add(taskType);
                intent.putStringArrayListExtra("taskTypes", taskTypes);
                mContext.sendBroadcast(intent);
            }

            situationFragment.setOrginGallery(gallery);

            photoFragment.resetChange();

        }
    }

    /**
     * Request code 12 links this annotation to permissionCancel.
     */
    @Permission(value = Manifest.permission.RECORD_AUDIO, requestCode = 12)
    public void checkAudioRecordPermission() {
        if (!audioRecordBt.hasRecordPermission())
            audioRecordBt.setHasRecordPromission(true);
    }

    @Override
	public void destroyLayout() {
		// Full teardown: resets flags, removes the view and layer content, listeners and
		// receivers, stops audio, removes and nulls the fragments and restores the scale-bar
		// padding.
		mIsDeleted = false;
		showBottomAction = false;

		if (null != snapDetailLayout) {
			mUiContainer.removeView(snapDetailLayout);
			snapDetailLayout = null;
			// Layer content is cleared but the layer stays on the map; the next initLayer removes
			// it.
			m_vdsPolygon.clear();
 			arrowMarkers.clear();
			playingVideoMaker = null;
			this.medias.clear();
		}

		if(mGpsUtils != null && mOnSatelliteListener != null) {
			mGpsUtils.removeOnSatelliteListener(mOnSatelliteListener);
		}

		if (mGpsUtils != null) {
			mGpsUtils.removeSatelliteListener();
		}

		if (cloudResultReciver != null) {
			mContext.unregisterReceiver(cloudResultReciver);
			cloudResultReciver = null;
		}
		if(mGalleryDelReceiver!=null){
			mContext.unregisterReceiver(mGalleryDelReceiver);
			mGalleryDelReceiver=null;
		}
		medias.clear();
		try {
			// Exceptions from stopping playback are swallowed so the teardown continues.
			AudioPlayer.stop();
		} catch (Exception e) {
		}

		showLzgdTb = null;
		isLzgdFwChange = false;
		showJflzFw = null;

		// Removal needs the fragment fields still set, so they are nulled only after it.
		removeFragments();
		jbxxFragment = null;
		situationFragment = null;
		photoFragment = null;
		jflzWyxxFzFragment = null;
		lzgdWyxxFzFragment = null;

		((MainActivity)mContext).getMapView().getOptions().setScaleBarPadding(new ScreenPos(DensityUtil.dip2px(mContext, 10.0F), DensityUtil.dip2px(mContext, 60.0F)));
	}

	// Takes the fragments that the full showLayout added out of the activity's fragment manager.
	private void removeFragments() {
		// Only non-null fragments are removed; commitAllowingStateLoss lets this run after the
		// activity has saved its state. The fields are left for the caller to null.
		FragmentTransaction removeTransaction = supportFragmentManager.beginTransaction();
		if (photoFragment != null) removeTransaction.remove(photoFragment);
		if (situationFragment != null) removeTransaction.remove(situationFragment);
		if (jbxxFragment != null) removeTransaction.remove(jbxxFragment);
		if (jflzWyxxFzFragment != null) removeTransaction.remove(jflzWyxxFzFragment);
		if (lzgdWyxxFzFragment != null) removeTransaction.remove(lzgdWyxxFzFragment);
		removeTransaction.commitAllowingStateLoss();
	}

	/**
	 * Public entry point: zooms to the record with its photo points when a record is set.
	 */
	public void focusAndZoomToGallery() {
		if (null != gallery) {
			focusAndZoomToGalleryShape(gallery);
		}
	}

	// 获取该页面跟属性页面关联的图斑id
	public String getGalleryId() {

		String id = null;

		if (null != gallery) {
			id = gallery.getId();
		}

		return id;
	}

    @Override
	public boolean isVisible() {

		// Visible means the layout exists and is VISIBLE; hiddenLayout only sets GONE without
		// removing it.
		if (null != snapDetailLayout
				&& snapDetailLayout.getVisibility() == View.VISIBLE) {
			return true;
		}

		return false;
	}

    @Override
	public void hiddenLayout() {
		if (null != snapDetailLayout) {
			snapDetailLayout.setVisibility(View.GONE);
		}
	}

    @Override
    public void onClick(View v){
        switch (v.getId()) {
            // The top-left back button hands over to the activity's back handling.
            case R.id.back_snap_detail: {
                Activity ca = (Activity) mContext;
                ca.onBackPressed();
                break;
            }
            case R.id.view_fz_back:{
                // Form back: closes the "-7" or "7" sub-record form and saves pending changes.
                if("-7".equals(taskPrj.getBizId())){
                    hideLzgdFzFG(false);
                }else if("7".equals(taskPrj.getBizId())){
                    hideJflzFzFG(false);
                }
                break;
            }
            case R.id.view_fz_del:{
                if("-7".equals(taskPrj.getBizId())){
                    deleteLzgdFzDialog();
                }else if("7".equals(taskPrj.getBizId())){
                    deleteJflzFzDialog();
                }
                break;
            }
            // Photo sub-tab of the form: hides the redraw button and recolours the two tabs.
            case R.id.tv_fz_sdzp:{
                if("-7".equals(taskPrj.getBizId())){
                    if (lzgdWyxxFzFragment != null) {
                        lzgdWyxxFzFragment.setInfoVisible(false);
                    }
                }else if("7".equals(taskPrj.getBizId())){
                    if (jflzWyxxFzFragment != null) {
                        jflzWyxxFzFragment.setInfoVisible(false);
                    }
                }
                view_draw_zd.setVisibility(View.GONE);
                tv_fz_sdzp.setTextColor(mContext.getResources().getColor(R.color.blue4));
                tv_fz_sxxx.setTextColor(mContext.getResources().getColor(R.color.black4));
                break;
            }
            // Info sub-tab: brings the redraw button back and recolours the tabs.
            case R.id.tv_fz_sxxx:{
                if("-7".equals(taskPrj.getBizId())){
                    if (lzgdWyxxFzFragment != null) {
                        lzgdWyxxFzFragment.setInfoVisible(true);
                    }
                }else if("7".equals(taskPrj.getBizId())){
                    if (jflzWyxxFzFragment != null) {
                        jflzWyxxFzFragment.setInfoVisible(true);
                    }
                }
                view_draw_zd.setVisibility(View.VISIBLE);
                tv_fz_sxxx.setTextColor(mContext.getResources().getColor(R.color.blue4));
                tv_fz_sdzp.setTextColor(mContext.getResources().getColor(R.color.black4));
                break;
            }
            case R.id.wy_snap_detail: {
                // Switching tabs also presses back on the photo bar, which closes any open photo
                // viewer.
                showSituationFG(false);
                backPhotoReal.callOnClick();
                break;
            }
            case R.id.wjbs_jbxx_detail: {
                showWjbsJbxxFG(false);
                backPhotoReal.callOnClick();
                break;
            }
            case R.id.photo_snap_detail:
                showPhotoFG(false);
                break;
            case R.id.snap_detail_iv_locate: {
                locate(true);
                break;
            }
            case R.id.snap_detail_iv_nav: {
                // Selected means refreshNavIcon found neither an outline nor a located photo. A
                // snackbar is used when the app exposes a content view, otherwise a toast.
                if (snapDetailIvNav.isSelected()) {
                    if (mApp.getContentView() != null) {
                        TSnackbar snackbar = TSnackbar.make(mApp.getContentView(), "无地块边界或照片，无法设置目的地！", 0, 0);
                        snackbar.setMinHeight(0, DensityUtil.dip2px(mContext, 50.0F));
                        snackbar.setPromptThemBackground(Prompt.WARNING);
                        snackbar.show();
                    } else {
                        ToastUtil.showMsgInCenterShort(mContext, "无地块边界或照片，无法设置目的地！");
                    }
                    return;
                }
                navToGallery();
                break;
            }
            case R.id.task_detail_video_ll:
                // A record with isApply set gets the already-sent message; otherwise VideoDb
                // decides between that message and a new request.
                if(gallery.isApply()){
                    if(!gallery.isApply()){
                        ToastUtil.showMsg(mContext,"新增任务未提交，无法发送视频请求！");
                        return;
                    }else{
                        ToastUtil.showMsg(mContext,"已发送视频请求，无需重复发送！");
                        return;
                    }
                }else {
                    Boolean existsVideo = VideoDb.getInstance(mContext).existsVideo(taskPrj.getBizId(),gallery.getId());
                    if(existsVideo){
                        ToastUtil.showMsg(mContext,"已发送视频请求，无需重复发送！");
                        return;
                    }else {
                        sendVideo();
                        return;
                    }
                }
            case R.id.back_photo_real:
                // Photo-bar back, delete and save go to the open form's fragment while view_fg_fz
                // is visible, otherwise to the main photo fragment; back also drops the playing
                // video marker.
                if (view_fg_fz.getVisibility() == View.VISIBLE) {
                    if ("-7".equals(taskPrj.getBizId())) {
                        if (lzgdWyxxFzFragment != null) {
                            lzgdWyxxFzFragment.onBackPhotoClick();
                        }
                    } else if ("7".equals(taskPrj.getBizId())) {
                        if (jflzWyxxFzFragment != null) {
                            jflzWyxxFzFragment.onBackPhotoClick();
                        }
                    }
                } else {
                    if (photoFragment != null) {
                        photoFragment.onBackPhotoClick();
                        if(playingVideoMaker!=null){
                            m_vdsPolygon.remove(playingVideoMaker);
                            playingVideoMaker = null;
                        }
                    }
                }
                break;
            case R.id.del_photo_real:
                if (view_fg_fz.getVisibility() == View.VISIBLE) {
                    if ("-7".equals(taskPrj.getBizId())) {
                        if (lzgdWyxxFzFragment != null) {
                            lzgdWyxxFzFragment.onDelPhotoClick();
                        }
                    } else if ("7".equals(taskPrj.getBizId())) {
                        if (jflzWyxxFzFragment != null) {
                            jflzWyxxFzFragment.onDelPhotoClick();
                        }
                    }
                } else {
                    if (photoFragment != null) {
                        photoFragment.onDelPhotoClick();
                    }
                }
                break;
            case R.id.save_photo_real:
                if (view_fg_fz.getVisibility() == View.VISIBLE) {
                    if ("-7".equals(taskPrj.getBizId())) {
                        if (lzgdWyxxFzFragment != null) {
                            lzgdWyxxFzFragment.onSavePhotoClick();
                        }
                    } else if ("7".equals(taskPrj.getBizId())) {
                        if (jflzWyxxFzFragment != null) {
                            jflzWyxxFzFragment.onSavePhotoClick();
                        }
                    }
                } else {
                    if (photoFragment != null) {
                        photoFragment.onSavePhotoClick();
                    }
                }
                break;
            case R.id.dikuai_img:
                // Gallery type 908 cannot have a boundary drawn. The plot-area manager gets the
                // record, with the third argument true for "-7" and "7" projects; an existing
                // shape needs confirmation first.
                if(gallery.getGalleryType() == 908){
                    Toast.makeText(mContext, "任务不支持绘制地块范围！", Toast.LENGTH_SHORT).show();
                    return;
                }
                if(TextUtils.isEmpty(gallery.getShape()) && TextUtils.isEmpty(gallery.getShape1())){
                    hiddenLayout();
                    isDrawShap = false;
                    mUiMgr.getPlotAreaMgr().showLayout();
                    mUiMgr.getPlotAreaMgr().setData(gallery, true,"-7".equals(taskPrj.getBizId()) || "7".equals(taskPrj.getBizId()), false);
                }else {
                    HighlightMessageDialog dialog = new HighlightMessageDialog(mContext, null, "当前项目区已有图形存在，是否确认重新调整项目区位置范围？", 2);
                    dialog.setButtonTexts("取消", "确认调整");
                    dialog.setListener(new HighlightMessageDialog.HighlightDialogListener() {
                        @Override
                        public void onNegativeClick(HighlightMessageDialog source) {
                            dialog.dismiss();
                        }

                        @Override
                        public void onPositiveClick(HighlightMessageDialog source) {
                            dialog.dismiss();
                            hiddenLayout();
                            isDrawShap = false;
                            mUiMgr.getPlotAreaMgr().showLayout();
                            mUiMgr.getPlotAreaMgr().setData(gallery, true,"-7".equals(taskPrj.getBizId()) || "7".equals(taskPrj.getBizId()), false);
                        }
                    });
                    dialog.show();
                    dialog.setSize(0.91,0.24);
                }

                break;
            case R.id.snap_detail_iv_cloud:
                // Cloud button: preview and a missing shape stop early, no requestId sends a new
                // query, and otherwise the stored services decide what opens.
                if(mIsOnlinePreview)
                {
                    ToastUtil.showMsg(mContext,"接收下载后，才能支持云查询！");
                    return;
                }
                String shape = TextUtils.isEmpty(gallery.getShape1()) ? gallery.getShape() : gallery.getShape1();
                if(TextUtils.isEmpty(shape)){
                    Toast.makeText(mContext, "您还未勾绘地块范围", Toast.LENGTH_SHORT).show();
                    return;
                }

                if(TextUtils.isEmpty(gallery.getRequestId())){
                    //有图形，无云查询
                    sendNewCloudQuery(gallery);
                    return;
                }else{
                    CloudServiceRoot cloudServiceRoot = new CloudServiceRoot();
                    cloudServiceRoot.setRequestId(gallery.getRequestId());
                    // If the stored query group cannot be loaded, the click does nothing.
                    if (!CloudDbManager.getInstance(mContext).getRootCloudQueryFromDbByRequestId(cloudServiceRoot,strErr)) {
                        return;
                    }
                    //有图形，有云查询
                    List<String> cloudTags_process = new ArrayList<>();
                    List<String> cloudTags_failed = new ArrayList<>();
                    List<CloudService> cloudServices = cloudServiceRoot.getCloudServices();
                    for (BaseCloudService cloudService: cloudServices) {
                        CloudService service = (CloudService) cloudService;
                        if(service.state == 1){
                            cloudTags_process.add(service.tag);
                        }else if (service.state == 3){
                            cloudTags_failed.add(service.tag);
                        }
                    }
                    // Any service in state 1 opens a detail page, with tags tried in the fixed
                    // order below. If every service is in state 3 the query is sent again; any
                    // other mix shows the wait message. Example: 3, 3, 3 re-sends; 2, 3, 3 waits.
                    if(cloudTags_process.size() > 0){
                        //生成中
                        m_vdsPolygon.clear();
                        arrowMarkers.clear();
                        hiddenLayout();
                        if(cloudTags_process.contains("基础查询")){
                            for (BaseCloudService cloudService: cloudServiceRoot.getCloudServices()) {
                                CloudService cs = (CloudService) cloudService;
                                if(cs.tag.contains("基础查询")){
                                    CloudService cloudService1 = new CloudService();
                                    cloudService1.id = cs.id;
                                    if(!CloudDbManager.getInstance(mContext).getCloudQuerysFromDbById(cloudService1,strErr)){
                                        ToastUtil.showMsg(mContext,"获取云查询失败！"+strErr.toString());
                                        return;
                                    }
                                    mUiMgr.getCloudServiceDetailMgr().showLayout();
                                    // Label: the project name, replaced by the code for
                                    // TaskXfjbPrj, the address for TaskDczfPrj, and the record
                                    // number when bizId is "1"; the last matching rule wins.
                                    String bh =  taskPrj.getPrjName();
                                    if(taskPrj instanceof TaskXfjbPrj){
                                        bh = ((TaskXfjbPrj) taskPrj).getCode();
                                    }
                                    if(taskPrj instanceof TaskDczfPrj){
                                        bh = ((TaskDczfPrj) taskPrj).getAddress();
                                    }
                                    if("1".equals(taskPrj.getBizId())){
                                        bh = gallery.getTbbh();
                                    }
                                    cloudService1.bh = bh;
                                    CloudDbManager.getInstance(mContext.getApplicationContext()).updateCloud(cloudService1,error);
                                    mUiMgr.getCloudServiceDetailMgr().setData(cloudServiceRoot, cloudService1, CloudMod.Gallery, null, false, false, null,null);
                                }
                            }
                        }else if(cloudTags_process.contains("专题")){
                            for (BaseCloudService cloudService: cloudServiceRoot.getCloudServices()) {
                                CloudService cs = (CloudService) cloudService;
                                if(cs.tag.contains("专题")){
                                    CloudService cloudService1 = new CloudService();
                                    cloudService1.id = cs.id;
                                    if(!CloudDbManager.getInstance(mContext).getCloudQuerysFromDbById(cloudService1,strErr)){
                                        ToastUtil.showMsg(mContext,"获取云查询失败！"+strErr.toString());
                                        return;
                                    }
                                    mUiMgr.getCloudServiceDetailMgr().showLayout();
                                    String bh =  taskPrj.getPrjName();
                                    if(taskPrj instanceof TaskXfjbPrj){
                                        bh = ((TaskXfjbPrj) taskPrj).getCode();
                                    }
                                    if(taskPrj instanceof TaskDczfPrj){
                                        bh = ((TaskDczfPrj) taskPrj).getAddress();
                                    }
                                    if("1".equals(taskPrj.getBizId())){
                                        bh = gallery.getTbbh();
                                    }
                                    cloudService1.bh = bh;
                                    CloudDbManager.getInstance(mContext.getApplicationContext()).updateCloud(cloudService1,error);
                                    mUiMgr.getCloudServiceDetailMgr().setData(cloudServiceRoot, cloudService1, CloudMod.Gallery, null, false, false, null,null);
                                }
                            }
                        }else if(cloudTags_process.contains("高级查询")){
                            for (BaseCloudService cloudService: cloudServiceRoot.getCloudServices()) {
                                CloudService cs = (CloudService) cloudService;
                                if(cs.tag.contains("高级查询")){
                                    CloudService cloudService1 = new CloudService();
                                    cloudService1.id = cs.id;
                                    if(!CloudDbManager.getInstance(mContext).getCloudQuerysFromDbById(cloudService1,strErr)){
                                        ToastUtil.showMsg(mContext,"获取云查询失败！"+strErr.toString());
                                        return;
                                    }
                                    mUiMgr.getCloudHistoryImgMgr().showLayout();
                                    String bh =  taskPrj.getPrjName();
                                    if(taskPrj instanceof TaskXfjbPrj){
                                        bh = ((TaskXfjbPrj) taskPrj).getCode();
                                    }
                                    if(taskPrj instanceof TaskDczfPrj){
                                        bh = ((TaskDczfPrj) taskPrj).getAddress();
                                    }
                                    if("1".equals(taskPrj.getBizId())){
                                        bh = gallery.getTbbh();
                                    }
                                    cloudService1.bh = bh;
                                    CloudDbManager.getInstance(mContext.getApplicationContext()).updateCloud(cloudService1,error);
                                    // For these tags, a query item whose display name contains the
                                    // multi-year text opens the history image page and returns;
                                    // otherwise the detail page opens.
                                    List<CloudQueryItem> cloudQueryItems = CloudUtil.getCloudQueryItemsFromAnalyzeTypes(cloudService1.analyzeType_exchange, cs.tag,mApp.getCloudNodeList());
                                    if(CollectionUtil.isNotEmpty(cloudQueryItems)){
                                        for (CloudQueryItem item: cloudQueryItems){
                                            if(item.getDisplayname().contains("多年")){
                                                mUiMgr.getCloudHistoryImgMgr().showLayout();
                                                mUiMgr.getCloudHistoryImgMgr().setData(cloudServiceRoot, cloudService1, CloudMod.Gallery, cloudServiceRoot.getName(), false, false, null,null);
                                                return;
                                            }
                                        }
                                    }

                                    mUiMgr.getCloudServiceDetailMgr().showLayout();
                                    mUiMgr.getCloudServiceDetailMgr().setData(cloudServiceRoot, cloudService1, CloudMod.Gallery, cloudServiceRoot.getName(), false, false, null,null);
                                }
                            }
                        }else if(cloudTags_process.contains("时序查询")){
                            for (BaseCloudService cloudService: cloudServiceRoot.getCloudServices()) {
                                CloudService cs = (CloudService) cloudService;
                                if(cs.tag.contains("时序查询")){
                                    CloudService cloudService1 = new CloudService();
                                    cloudService1.id = cs.id;
                                    if(!CloudDbManager.getInstance(mContext).getCloudQuerysFromDbById(cloudService1,strErr)){
                                        ToastUtil.showMsg(mContext,"获取云查询失败！"+strErr.toString());
                                        return;
                                    }
                                    mUiMgr.getCloudHistoryImgMgr().showLayout();
                                    String bh =  taskPrj.getPrjName();
                                    if(taskPrj instanceof TaskXfjbPrj){
                                        bh = ((TaskXfjbPrj) taskPrj).getCode();
                                    }
                                    if(taskPrj instanceof TaskDczfPrj){
                                        bh = ((TaskDczfPrj) taskPrj).getAddress();
                                    }
                                    if("1".equals(taskPrj.getBizId())){
                                        bh = gallery.getTbbh();
                                    }
                                    cloudService1.bh = bh;
                                    CloudDbManager.getInstance(mContext.getApplicationContext()).updateCloud(cloudService1,error);
                                    List<CloudQueryItem> cloudQueryItems = CloudUtil.getCloudQueryItemsFromAnalyzeTypes(cloudService1.analyzeType_exchange, cs.tag,mApp.getCloudNodeList());
                                    if(CollectionUtil.isNotEmpty(cloudQueryItems)){
                                        for (CloudQueryItem item: cloudQueryItems){
                                            if(item.getDisplayname().contains("多年")){
                                                mUiMgr.getCloudHistoryImgMgr().showLayout();
                                                mUiMgr.getCloudHistoryImgMgr().setData(cloudServiceRoot, cloudService1, CloudMod.Gallery, cloudServiceRoot.getName(), false, false, null,null);
                                                return;
                                            }
                                        }
                                    }

                                    mUiMgr.getCloudServiceDetailMgr().showLayout();
                                    mUiMgr.getCloudServiceDetailMgr().setData(cloudServiceRoot, cloudService1, CloudMod.Gallery, cloudServiceRoot.getName(), false, false, null,null);
                                }
                            }
                        }
                    }else if(cloudServices.size() == cloudTags_failed.size()){
                        //全部失败之后，重新发起查询
                        sendNewCloudQuery(gallery);
                        return;
                    }else{
                        ToastUtil.showMsg(mContext,"正在分析中，请等待……");
                    }
                }
                break;
            case R.id.snap_detail_iv_focus: {
                // For "7" projects the project outline comes first, then, when the record has no
                // outline, the first house that has one. A record with an outline falls through to
                // focusAndZoomToGalleryShape at the end.
                if("7".equals(taskPrj.getBizId()) && taskPrj instanceof TaskJflzPrj){
                    if(focusAndZoomToJflzPrj((TaskJflzPrj) taskPrj)){
                        return;
                    }else if(TextUtils.isEmpty(gallery.getShape()) && TextUtils.isEmpty(gallery.getShape1())){
                        boolean b = false;
                        for (TaskJflzFw jflzFw: jflzFwList) {
                            if(focusAndZoomToGalleryShapeWithoutMedia(jflzFw)){
                                b = true;
                                break;
                            }
                        }
                        if(b){
                            return;
                        }
                        // nothing to zoom to
                        Toast.makeText(mContext, "您还未勾绘地块范围", Toast.LENGTH_SHORT).show();
                        break;
                    }
                }else if(TextUtils.isEmpty(gallery.getShape()) && TextUtils.isEmpty(gallery.getShape1())){
                    // For "-7" without a main outline, the first sub-record that has one is used.
                    if("-7".equals(taskPrj.getBizId())){
                        boolean b = false;
                        for (TaskLzgdTb lzgdTb: lzgdTbList) {
                            if(focusAndZoomToGalleryShapeWithoutMedia(lzgdTb)){
                                b = true;
                                break;
                            }
                        }

                        if(b){
                            return;
                        }
                    }
                    // nothing to zoom to
                    Toast.makeText(mContext, "您还未勾绘地块范围", Toast.LENGTH_SHORT).show();
                    break;
                }
                focusAndZoomToGalleryShape(gallery);
                break;
            }
        }

    }

    @Override
    public void onContentLayoutHeightChange(int height) {
        // After a content height change the offsets, status and widget margin are re-applied.
        super.onContentLayoutHeightChange(height);
        //内容区高度变化
        if (scrollLayout != null){
            //重设偏移量
            scrollLayout.setMaxOffset(maxOffset);
            scrollLayout.setExitOffset(exitOffset);
            invalidateScrollLayout(scrollLayout.getCurrentStatus());
            refreshWidgetLoc(scrollLayout.getCurrentStatus());
        }
    }

    @PermissionCancel(rquestCode = 12)
    public void permissionCancel(){
        // Cancelled request: the button loses its permission flag and the user is warned.
        if (audioRecordBt.hasRecordPermission()){
            //设置无权限
            audioRecordBt.setHasRecordPromission(false);
        }
        ToastUtil.showMsg(mContext, "权限拒绝后,可能导致功能无法正常使用!");
    }

    @PermissionDenied
    public void permissionDenied(){
    }

    /**
     * Receives a drawn shape as WKT plus its display-coordinate variant. With isShapeChange, a "7"
     * or "-7" shape goes to the open sub-record; everything else is applied to the main record,
     * saved, redrawn and followed by region and address lookups.
     */
    public void refreshLayerDatas(String polyWKT, String polyWKT_G,
                                  boolean isShapeChange) {
        if ("7".equals(taskPrj.getBizId()) && isShapeChange) {
            // No open house means there is nothing to apply the shape to.
            if (showJflzFw == null) {
                return;
            }
            showJflzFw.setShape(polyWKT);
            showJflzFw.setShapeG(polyWKT_G);
            showJflzFw.setChangeshape(1);
            boolean flag=true;
            // A house already in the list also gets the shape there; flag stays true when the
            // house is new.
            for(Gallery gallery:this.jflzFwList){
                if(gallery.getId().equals(showJflzFw.getId())){
                    gallery.setShape(polyWKT);
                    gallery.setShapeG(polyWKT_G);
                    gallery.setChangeshape(1);
                    flag=false;
                    break;
                }
            }
            // A new house enters the list at the front and the form reopens on it.
            if(flag&&taskJflzFw!=null){
                taskJflzFw.setShape(polyWKT);
                taskJflzFw.setShapeG(polyWKT_G);
                taskJflzFw.setChangeshape(1);
                jflzFwList.add(0,taskJflzFw);//把关联的放入这个列表
                if(situationFragment instanceof JFLZWyxxFragment){
                    ((JFLZWyxxFragment)situationFragment).refreshLzgdTbList();
                }
                showJflzFzFG(showJflzFw);//刷新下附图
            }

            isDrawZd = true;
            m_vdsPolygon.clear();
            arrowMarkers.clear();
            showLayerData();

            // Area formatted with US symbols so the decimal separator is a dot: 123.456 becomes
            // 123.46.
            DecimalFormat df = new DecimalFormat("##0.00", new DecimalFormatSymbols(Locale.US));
            String calArea = df.format(MapUtil.getArea(polyWKT));
            showJflzFw.setFwmj(StringUtil.getDouble(calArea,0));
            if(flag&&taskJflzFw!=null){
                taskJflzFw.setFwmj(StringUtil.getDouble(calArea,0));
            }
            if(jflzWyxxFzFragment!=null){
                jflzWyxxFzFragment.setMj(calArea);
            }
            focusAndZoomToGalleryShapeWithoutMedia(showJflzFw);
        }else  if ("-7".equals(taskPrj.getBizId()) && isShapeChange) {
            if (showLzgdTb == null) {
                return;
            }
            // For "-7" the drawn shape goes into shape1, not shape, and new records are appended
            // at the end of lzgdTbList.
            showLzgdTb.setShape1(polyWKT);
            showLzgdTb.setShapeG(polyWKT_G);
            showLzgdTb.setChangeshape(1);
            boolean flag=true;
            for(Gallery gallery:this.lzgdTbList){
                if(gallery.getId().equals(showLzgdTb.getId())){
                    gallery.setShape1(polyWKT);
                    gallery.setShapeG(polyWKT_G);
                    gallery.setChangeshape(1);
                    flag=false;
                    break;
                }
            }
            if(flag&&taskLzgdTb!=null){
                taskLzgdTb.setShape1(polyWKT);
                taskLzgdTb.setShapeG(polyWKT_G);
                taskLzgdTb.setChangeshape(1);
                lzgdTbList.add(taskLzgdTb);//把关联的放入这个列表
                if(situationFragment instanceof LZGDWyxxFragment){
                    ((LZGDWyxxFragment)situationFragment).refreshLzgdTbList();
                }
                showLzgdFzFG(taskLzgdTb);//刷新下附图
            }

            isDrawZd = true;
            m_vdsPolygon.clear();
            arrowMarkers.clear();
            showLayerData();

            DecimalFormat df = new DecimalFormat("##0.00", new DecimalFormatSymbols(Locale.US));
            String calArea = df.format(MapUtil.getArea(polyWKT));
            showLzgdTb.setTbmj1(calArea);
            if(flag&&taskLzgdTb!=null){
                taskLzgdTb.setTbmj1(calArea);
            }
            if(lzgdWyxxFzFragment!=null){
                lzgdWyxxFzFragment.setMj(calArea);
            }
            focusAndZoomToGalleryShapeWithoutMedia(showLzgdTb);
        }else {
            // Main record: "7" stores the shape in shape, other bizIds in shape1.
            if("7".equals(taskPrj.getBizId())){
                gallery.setShape(polyWKT);
            }else {
                gallery.setShape1(polyWKT);
            }
            gallery.setChangeshape(1);

            // A non-empty shape re-evaluates the state; for "-7" and "7" the summed sub-record
            // media count is used when the main record has no media.
            if(polyWKT != null && !polyWKT.equals("")){
                int mediaSize=0;
                if ("-7".equals(taskPrj.getBizId())) {//流转耕地
                     if(medias.size()>0){
                         com.garralin.cloudquery_leader.dailytask.bean.Constant.checkTaskTbStateAfterInfoChange(gallery,taskPrj,medias);
                     }else {
                         for(TaskLzgdTb lzgdTb:lzgdTbList){
                             mediaSize+=TaskDao.getInstance(mContext).getMediaCountByGalleryId2(lzgdTb.getId(),strErr);
                         }
                         com.garralin.cloudquery_leader.dailytask.bean.Constant.checkTaskTbStateAfterInfoChange(gallery,taskPrj,mediaSize);
                     }
                }else if ("7".equals(taskPrj.getBizId())) {
                    if(medias.size()>0){
                        com.garralin.cloudquery_leader.dailytask.bean.Constant.checkTaskTbStateAfterInfoChange(gallery,taskPrj,medias);
                    }else {
                        for(TaskJflzFw jflzFw:jflzFwList){
                            mediaSize+=TaskDao.getInstance(mContext).getMediaCountByGalleryId2(jflzFw.getId(),strErr);
                        }
                        com.garralin.cloudquery_leader.dailytask.bean.Constant.checkTaskTbStateAfterInfoChange(gallery,taskPrj,mediaSize);
                    }
                }else {
                    com.garralin.cloudquery_leader.dailytask.bean.Constant.checkTaskTbStateAfterInfoChange(gallery,taskPrj,medias);
                }
            }

            refreshDikuaiView();

            jbxxFragment.save(taskPrj);

            if (polyWKT != null) {
                byte[] pArrayData = GeometryUtil.getWkbFromWkt(polyWKT);
                WKBReader reader = new WKBReader();
                Geometry geometry;
                try {
                    geometry = reader.read(pArrayData);
                } catch (Exception e) {
                    ToastUtil.showMsg(mContext,"加载多边形失败！"+e.toString());
                    return;
                }
                ArrayList<GeoPoint> geoPoints = MapUtil.getGeoPointList(geometry);
                if(geoPoints != null && geoPoints.size() != 0){
                    // 取各顶点坐标的平均值作为图斑位置
                    long totalLat = 0;
                    long totalLon = 0;
                    for (GeoPoint geoPoint : geoPoints) {
                        totalLat += geoPoint.mLat;
                        totalLon += geoPoint.mLon;
                    }

                    // Average of vertex E6 values, divided as long before scaling: a sum of
                    // 240000003 over 8 vertices gives 30000000, so 30.0.
                    gallery.setLat(totalLat / geoPoints.size() / 1E6);
                    gallery.setLon(totalLon / geoPoints.size() / 1E6);
                    // Area from the vertex list, formatted below per bizId.
                    double area = garralin.tdtlibrary.util.Spatialcalculate.toArea(geoPoints);

                    if(taskPrj!=null){
                        // Project area: "-7" and "7" set it only for projects the user created,
                        // with two decimals; other bizIds store area/666.66 with one decimal, so
                        // 1333.32 gives 2.0.
                        if("-7".equals(taskPrj.getBizId())){
                            NumberFormat df = new DecimalFormat("##0.00", new DecimalFormatSymbols(Locale.US));
                            if(((TaskLzgdPrj)taskPrj).ismycreate()) {
                                taskPrj.setArea(df.format(area));
                            }
                        }else if ("7".equals(taskPrj.getBizId())) {
                            NumberFormat df = new DecimalFormat("##0.00", new DecimalFormatSymbols(Locale.US));
                            if(((TaskJflzPrj)taskPrj).ismycreate()) {
                                taskPrj.setArea(df.format(area));
                                ((TaskJflzPrj)taskPrj).setShape(polyWKT);
                                ((TaskJflzPrj)taskPrj).setShapeG(polyWKT_G);
                                taskPrj.setChangeshape(1);
                            }
                        }else {
                            NumberFormat df = new DecimalFormat("##0.0", new DecimalFormatSymbols(Locale.US));
                            taskPrj.setArea(df.format(area / 666.66) + "");
                        }
                    }

                    if(gallery!=null){
                        // Record area: "-7" into tbmj1, "7" into fwmj and the situation form,
                        // other bizIds area/666.66 with one decimal.
                        if("-7".equals(gallery.getBizid())){
                            NumberFormat df = new DecimalFormat("##0.00", new DecimalFormatSymbols(Locale.US));
                            gallery.setTbmj1(df.format(area));
                        }else if ("7".equals(gallery.getBizid())) {
                            NumberFormat df = new DecimalFormat("##0.00", new DecimalFormatSymbols(Locale.US));
                            ((TaskJflzFw)gallery).setFwmj(StringUtil.getDouble(df.format(area),0));
                            if(situationFragment instanceof JFLZWyxxFragment) {
                                ((JFLZWyxxFragment) situationFragment).setMj(String.valueOf(area));
                            }
                        }else {
                            NumberFormat df = new DecimalFormat("##0.0", new DecimalFormatSymbols(Locale.US));
                            gallery.setMj(df.format(area / 666.66) + "");
                        }
                    }
                }
            }

            // Saved right away so the new shape is stored even if the lookups below fail.
            saveTemp();

            isDrawShap = true;
            m_vdsPolygon.clear();
            arrowMarkers.clear();
            plotAreaChange = true;

            showLayerData();
            focusAndZoomToGalleryShape(gallery);

            // bizId "5" resets the situation form's original; the others reset the basic form's.
            if(taskPrj.getBizId().equals("5")){
                if(situationFragment != null){
                    situationFragment.setOrginGallery(gallery);
                }
            }else {
                if(jbxxFragment != null){
                    jbxxFragment.setOriginPrj(taskPrj);
                }
            }

            if (mProgress == null) {
                mProgress = new ProgressDialog(mContext);
            }
            mProgress.setCancelable(false);
            mProgress.setCanceledOnTouchOutside(false);
            mProgress.setMessage("请稍后...");
            mProgress.show();
            Observable.create(new ObservableOnSubscribe<String>() {
                @Override
                public void subscribe(ObservableEmitter<String> e) throws Exception {
                    // For "-7" and "7", the region and village lookups run only when online and
                    // logged in; empty results leave the fields as they were.
                    if("-7".equals(taskPrj.getBizId()) && taskPrj instanceof TaskLzgdPrj){
                        RegionEntity region = null;
                        if (ConnectUtil.isNetworkConnected(mContext) && mApp.isOnlineLogin()) {
                            region = mApp.getSurveyLogic().getRegionFromServer(gallery.getLon(),gallery.getLat(), strErr);
                        }
                        if(region != null && !TextUtils.isEmpty(region.getName()) && !TextUtils.isEmpty(region.getCode())){
                            ((TaskLzgdPrj)taskPrj).setXzqdm(region.getCode());
                            ((TaskLzgdPrj)taskPrj).setXzqmc(region.getName());
                        }
                        boolean isGetDataSuccess = false;
                        StringBuffer code = new StringBuffer();
                        StringBuffer address = new StringBuffer();
                        if (ConnectUtil.isNetworkConnected(mContext) && mApp.isOnlineLogin()) {
                            isGetDataSuccess = mApp.getSurveyLogic().getVillageInfo(code, address,gallery.getLon(), gallery.getLat(), strErr);
                        }
                        if(isGetDataSuccess){
                            if(!TextUtils.isEmpty(code.toString())){
                                ((TaskLzgdPrj)taskPrj).setXzqdmsys(code.toString());
                            }
                            if(!TextUtils.isEmpty(address.toString())){
                                ((TaskLzgdPrj)taskPrj).setFwzl(address.toString());
                            }
                        }
                    }else if("7".equals(taskPrj.getBizId()) && taskPrj instanceof TaskJflzPrj){
                        RegionEntity region = null;
                        if (ConnectUtil.isNetworkConnected(mContext) && mApp.isOnlineLogin()) {
                            region = mApp.getSurveyLogic().getRegionFromServer(gallery.getLon(),gallery.getLat(), strErr);
                        }
                        if(region != null && !TextUtils.isEmpty(region.getName()) && !TextUtils.isEmpty(region.getCode())){
                            ((TaskJflzPrj)taskPrj).setXzqdm(region.getCode());
                            ((TaskJflzPrj)taskPrj).setXzqmc(region.getName());
                        }
                        boolean isGetDataSuccess = false;
                        StringBuffer code = new StringBuffer();
                        StringBuffer address = new StringBuffer();
                        if (ConnectUtil.isNetworkConnected(mContext) && mApp.isOnlineLogin()) {
                            isGetDataSuccess = mApp.getSurveyLogic().getVillageInfo(code, address,gallery.getLon(), gallery.getLat(), strErr);
                        }
                        if(isGetDataSuccess){
                            if(!TextUtils.isEmpty(code.toString())){
                                ((TaskJflzPrj)taskPrj).setXzqdmsys(code.toString());
                            }
                            if(!TextUtils.isEmpty(address.toString())){
                                ((TaskJflzPrj)taskPrj).setFwzl(address.toString());
                            }
                        }
                    }
                    StringBuffer addressBf=new StringBuffer();
                    // Default name lookup at the new centre; a failure goes to the error consumer
                    // unless the emitter is disposed.
                    boolean isGetSuccess = TaskDao.getInstance(mContext).getGalleryName(mApp, gallery.getLon(), gallery.getLat(), addressBf, error);
                    if (isGetSuccess) {
                        String address=addressBf.toString();
                        e.onNext(address);
                        e.onComplete();
                    } else {
                        if (e.isDisposed()) {
                            return;
                        }
                        e.onError(new Throwable("获取默认名称失败！"+error.toString()));
                    }
                }
            }).compose(RxJavaUtil.<String>transformerToMain())
                    .subscribe(new Consumer<String>() {
                        @Override
                        public void accept(String address) throws Exception {
                            if (mProgress != null && mProgress.isShowing()) {
                                mProgress.dismiss();
                            }
                            if(taskPrj != null){
                                if(taskPrj instanceof TaskXcJgPrj){
                                    TaskXcJgPrj prj = (TaskXcJgPrj)taskPrj;
                                    prj.setZone(address==null?"":address);
                                    if(jbxxFragment != null){
                                        jbxxFragment.setOriginPrj(prj);
                                    }
                                }
                                if(taskPrj instanceof TaskDczfPrj){
                                    TaskDczfPrj prj = (TaskDczfPrj)taskPrj;
                                    prj.setTbAddress(address==null?"":address);
                                    // The address is replaced only if the user has not edited it
                                    // or it is empty; the tb address is updated in every case.
                                    if(!prj.isAddrEdit() || TextUtils.isEmpty(prj.getAddress())){
                                        prj.setAddress(address==null?"":address);
                                        prj.setAddrEdit(false);
                                    }
                                    if(jbxxFragment != null){
                                        jbxxFragment.setOriginPrj(prj);
                                    }
                                }

                                if(taskPrj instanceof TaskLzgdPrj){
                                    TaskLzgdPrj prj = (TaskLzgdPrj)taskPrj;
                                    if(jbxxFragment != null){
                                        jbxxFragment.setOriginPrj(prj);
                                    }
                                }
                                if(taskPrj instanceof TaskJflzPrj){
                                    TaskJflzPrj prj = (TaskJflzPrj)taskPrj;
                                    if(jbxxFragment != null){
                                        jbxxFragment.setOriginPrj(prj);
                                    }
                                }
                                // A second save stores the looked-up fields.
                                saveTemp();
                            }
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable e) throws Exception {
                            if (mProgress != null && mProgress.isShowing()) {
                                mProgress.dismiss();
                            }
                            Toast.makeText(mContext,e.getMessage(),Toast.LENGTH_SHORT).show();
                        }
                    });

        }
    }


    /**
     * Redraws the outlines and reloads markers from the database. In preview the method returns
     * before reloading media and before the optional locate.
     */
    public void refreshLayerDatas(boolean bSetCenter) {
        m_vdsPolygon.clear();
        arrowMarkers.clear();
        if ((this.taskPrj instanceof TaskLzgdPrj) && (((TaskLzgdPrj) this.taskPrj).getSffz() == 1)) {
            showGalleryNotMainShapeLayer();
        }
        if ((this.taskPrj instanceof TaskJflzPrj) && (((TaskJflzPrj) this.taskPrj).getSffz() == 1)) {
            showJflzFwNotMainShapeLayer();
        }
        if ("7".equals(taskPrj.getBizId())) {
            showJflzPrjShapeLayer();
        } else if ("-7".equals(taskPrj.getBizId()) && "TB".equals(((TaskLzgdPrj) this.taskPrj).getType())) {
            showLzgdTBShapeLayer();
        } else {
            showGalleryShapeLayer();
        }
        // ----- 加载其他媒体历史记录的点线面 -----
        if ("7".equals(taskPrj.getBizId()) && view_fg_fz.getVisibility() == View.VISIBLE && showJflzFw != null) {
            showJflzFzMediaLayer(showJflzFw);
        } else {
            if (mIsOnlinePreview) return;
            medias.clear();
            if (!TaskDao.getInstance(mContext).loadMediaListByGalleryId(gallery.getId(), medias, error))
                return;
            for (Media media : medias) {
                if (media.getType() == 1 || media.getType() == 2 || media.getType() == 5 || media
                        .getType() == 7) {
                    showMediaLayer(media);
                }
            }
        }
        // 如果可以调整则移动地图中心点
        if (bSetCenter)
            locate(false);
    }

    /**
     * Selected means there is no destination: no outline and no type-1 photo with both coordinates
     * non-zero, checked in memory in preview and in the database otherwise.
     */
    public void refreshNavIcon() {
        boolean bNull = true;
        if (MapUtil.getGeoPointList(gallery) != null) {
            bNull = false;
        } else {
            if (mIsOnlinePreview) {
                for (Media media : medias) {
                    if (media.getType() == 1 && media.getLat() != 0 && media.getLon() != 0) {
                        bNull = false;
                        break;
                    }
                }
            } else {
                List<Media> lstMedia = new ArrayList<>();
                if (TaskDao.getInstance(mContext).loadMediaListByGalleryId(gallery.getId(), lstMedia, error)) {
                    for (Media media : lstMedia) {
                        if (media.getType() == 1 && media.getLat() != 0 && media.getLon() != 0) {
                            bNull = false;
                            break;
                        }
                    }
                }

            }
        }
        if (!bNull) {
            snapDetailIvNav.setSelected(false);
        } else {
            snapDetailIvNav.setSelected(true);
        }
    }

    @Override
    public void removeLayout() {
        // Lighter teardown than destroyLayout: the fragments, the record fields and the scale-bar
        // padding are kept.
        super.removeLayout();
        mIsDeleted = false;
        if (snapDetailLayout != null) {
            this.mUiContainer.removeView(snapDetailLayout);
            snapDetailLayout = null;
            this.m_vdsPolygon.clear();
            this.arrowMarkers.clear();
            this.playingVideoMaker = null;
            this.medias.clear();
        }
        if (mGpsUtils != null && mOnSatelliteListener != null) {
            mGpsUtils.removeOnSatelliteListener(mOnSatelliteListener);
        }
        if (mGpsUtils != null) {
            mGpsUtils.removeSatelliteListener();
        }
        if (cloudResultReciver != null) {
            mContext.unregisterReceiver(cloudResultReciver);
            cloudResultReciver = null;
        }
        if (mGalleryDelReceiver != null) {
            mContext.unregisterReceiver(mGalleryDelReceiver);
            mGalleryDelReceiver = null;
        }
        try {
            AudioPlayer.stop();
        } catch (Exception e) {

        }
    }

    public void resetCloudIcon() {
        // No query yet, or preview: default icon. Otherwise any state-1 service shows the result
        // icon, all in state 3 the default icon, and any other mix the in-progress icon. If the
        // group cannot be loaded the icon is left unchanged.
        if (mIsOnlinePreview || TextUtils.isEmpty(gallery.getRequestId())) {
            this.snapDetailIvCloud.setImageResource(R.drawable.new_cloud_icon_translucent);
            return;
        }
        CloudServiceRoot root = new CloudServiceRoot();
        root.setRequestId(gallery.getRequestId());
        if (CloudDbManager.getInstance(mContext).getRootCloudQueryFromDbByRequestId(root, strErr)) {
            List<String> ok = new ArrayList<>();
            List<String> fail = new ArrayList<>();
            for (BaseCloudService s : root.getCloudServices()) {
                if (s.state == 1) {
                    ok.add(s.tag);
                } else if (s.state == 3) {
                    fail.add(s.tag);
                }
            }
            if (ok.size() > 0) {
                this.snapDetailIvCloud.setImageResource(R.drawable.new_cloud_result_icon_translucent);
            } else if (fail.size() == root.getCloudServices().size()) {
                this.snapDetailIvCloud.setImageResource(R.drawable.new_cloud_icon_translucent);
            } else {
                this.snapDetailIvCloud.setImageResource(R.drawable.new_cloud_ing_icon_translucent);
            }
        }
    }

    public void resetVideoIcon() {
        // An open VideoDb entry for this biz and record gives the waiting look, otherwise the
        // request look.
        if (VideoDb.getInstance(mContext).existsVideo(taskPrj.getBizId(), gallery.getId())) {
            //视频呼叫未回调
            task_detail_video_ll.setBackgroundResource(R.drawable.selector_audio_record_round_y);
            task_detail_video_iv.setImageDrawable(mContext.getResources().getDrawable(R.drawable.video_wait));
            task_detail_video_tv.setText("等待呼叫");
        } else {
            task_detail_video_ll.setBackgroundResource(R.drawable.selector_audio_record_round);
            task_detail_video_iv.setImageDrawable(mContext.getResources().getDrawable(R.drawable.video_request));
            task_detail_video_tv.setText("视频请求");
        }
    }

    public void setArrowMSEL(String mediaId) {
        // Clears the previous playback marker and range polygon first.
        if (playingVideoMaker != null) {
            m_vdsPolygon.remove(playingVideoMaker);
            playingVideoMaker = null;
        }
        if (playingPolygon != null) {
            m_vdsPolygon.remove(playingPolygon);
            playingPolygon = null;
        }

        // For the matching id the marker is restyled as selected, shown and centred through
        // moveToCenter. An empty id restores every marker's normal style and shows it; any other
        // id hides the marker.
        for (String arrowId : arrowMarkers.keySet()) {
            if (arrowId.equals(mediaId)) {
                for (Media media : medias) {
                    if (media.getId().equals(arrowId)) {
                        MapPos pos = null;
                        if (media.getType() == 1) {
                            arrowMarkers.get(arrowId).setStyle(getSelMSB().buildStyle());
                            arrowMarkers.get(arrowId).setVisible(true);
                            double x = media.getLon();
                            double y = media.getLat();
                            pos = new MapPos(x, y);
                        } else if (media.getType() == 2) {
                            arrowMarkers.get(arrowId).setStyle(getSelMSB().buildStyle());
                            arrowMarkers.get(arrowId).setVisible(true);
                            if (media.getVideoLocation().itemsList != null && media.getVideoLocation().itemsList.size() > 0) {
                                double x = media.getVideoLocation().itemsList.get(0).x;
                                double y = media.getVideoLocation().itemsList.get(0).y;
                                pos = new MapPos(x, y);
                            }
                        } else if (media.getType() == 7) {
                            arrowMarkers.get(arrowId).setStyle(getPlaneMSB(R.drawable.icon_photopoint_sel).buildStyle());
                            arrowMarkers.get(arrowId).setVisible(true);
                            if (media.getVideoLocation() != null && media.getVideoLocation().itemsList != null && media.getVideoLocation().itemsList.size() > 0) {
                                double x = media.getVideoLocation().itemsList.get(0).x;
                                double y = media.getVideoLocation().itemsList.get(0).y;
                                pos = new MapPos(x, y);
                            }
                        } else if (media.getType() == 5) {
                            arrowMarkers.get(arrowId).setStyle(getPlaneMSB(R.drawable.icon_photopoint_sel).buildStyle());
                            arrowMarkers.get(arrowId).setVisible(true);
                            if (media.getLon() != 0 && media.getLat() != 0) {
                                double x = media.getLon();
                                double y = media.getLat();
                                pos = new MapPos(x, y);
                            }
                            //显示照片覆盖范围
                            double azimuth = 0;
                            // Azimuth normalised to 0–360: −30 becomes 330. The value 77 goes to
                            // PhotoRangeCalculate as given.
                            if (Double.valueOf(media.getAzimuth()) < 0) {
                                azimuth = Double.valueOf(media.getAzimuth()) + 360;
                            } else {
                                azimuth = Double.valueOf(media.getAzimuth());
                            }
                            MapPosVectorVector mapPosVector = new MapPosVectorVector();
                            PolygonStyleBuilder psb = new PolygonStyleBuilder();
                            psb.setColor(new com.garralin.mobile.graphics.Color(0x33FF0000));
                            // 设置 线图层
                            LineStyleBuilder lsb = new LineStyleBuilder();
                            lsb.setColor(new com.garralin.mobile.graphics.Color(0xFF0000FF));
                            lsb.setWidth(2);
                            psb.setLineStyle(lsb.buildStyle());
                            Polygon polygon = PhotoRangeCalculate.getPhotoRangePolygon(mContext, m_proj, media.getAltitude(),
                                    azimuth, media.getYuntai(), 77, media.getLon(), media.getLat(), psb.buildStyle());
                            playingPolygon = polygon;
                            if (polygon != null) m_vdsPolygon.add(polygon);
                        }
                        if (pos != null) {
                            moveToCenter(PubDef.MapPos84ToGeoPoint(pos));
                        }
                        break;
                    }
                }
            } else {
                if (mediaId.equals("")) {
                    for (Media media : medias) {
                        if (media.getId().equals(arrowId)) {
                            if (media.getType() == 5 || media.getType() == 7) {
                                arrowMarkers.get(arrowId).setStyle(getPlaneMSB(R.drawable.icon_photopoint_normal).buildStyle());
                            } else {
                                arrowMarkers.get(arrowId).setStyle(getNomalMSB().buildStyle());
                            }
                        }
                    }
                    arrowMarkers.get(arrowId).setVisible(true);
                } else {
                    arrowMarkers.get(arrowId).setVisible(false);
                }
            }
        }


    }

    public void setBottomActionVisiable(boolean isShowDelbar, boolean isshowSavebar) {
        if (delPhotoReal != null) {
            delPhotoReal.setVisibility(isShowDelbar ? View.VISIBLE : View.GONE);
        }
        if (savePhotoReal != null) {
            savePhotoReal.setVisibility(isshowSavebar ? View.VISIBLE : View.GONE);
        }
    }

    public void setSnapSaveBtVisiable(boolean visiable) {
        // Inverted: true hides the photo save bar; false shows it outside cancel and preview mode,
        // and the flag lets the scroll listener restore it later.
        showBottomAction = !visiable;
        if (visiable) {
            this.bottomActionLayout.setVisibility(View.GONE);
        } else {
            if (!mCanCancel && !mIsOnlinePreview) {
                this.bottomActionLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void showBaord(boolean isShow) {
        // Does nothing while the panel is missing or not visible.
        if (scrollLayout == null || scrollLayout.getVisibility() != View.VISIBLE) return;
        if (isShow) {
            // Keyboard up: the panel closes and locks, and the bottom controls are hidden.
            scrollLayout.setToClosed();
            scrollLayout.setEnable(false);
            if (!mIsOnlinePreview && bottomAction.getVisibility() == View.VISIBLE) {
                bottomAction.setVisibility(View.GONE);
            }
            if (!mIsOnlinePreview && dikuaiImg.getVisibility() == View.VISIBLE) {
                dikuaiImg.setVisibility(View.GONE);
            }
            if (mIsOnlinePreview && bottomSaveShareBtn.getVisibility() == View.VISIBLE) {
                bottomSaveShareBtn.setVisibility(View.GONE);
            }
            if (mCanCancel && bottomCancelShareBtn.getVisibility() == View.VISIBLE) {
                bottomCancelShareBtn.setVisibility(View.GONE);
            }
        } else {
            scrollLayout.setEnable(true);
            // Keyboard down while in EXIT leaves the controls hidden.
            if (scrollLayout.getCurrentStatus() == ScrollLayout.Status.EXIT) {
                return;
            }
            if (situationFragment != null && isShowSituatFG) {
                if (mIsOnlinePreview) {
                    bottomAction.setVisibility(View.GONE);
                    dikuaiImg.setVisibility(View.GONE);
                    bottomSaveShareBtn.setVisibility(View.VISIBLE);
                } else if (mCanCancel) {
                    bottomAction.setVisibility(View.GONE);
                    dikuaiImg.setVisibility(View.GONE);
                    bottomSaveShareBtn.setVisibility(View.GONE);
                    bottomCancelShareBtn.setVisibility(View.VISIBLE);
                    return;
                } else {
                    bottomAction.setVisibility(View.VISIBLE);
                    dikuaiImg.setVisibility(View.GONE);
                    bottomSaveShareBtn.setVisibility(View.GONE);
                }
                bottomCancelShareBtn.setVisibility(View.GONE);
            } else if (jbxxFragment != null && isShowJbxxFG) {
                if (mIsOnlinePreview) {
                    bottomAction.setVisibility(View.GONE);
                    dikuaiImg.setVisibility(View.GONE);
                    bottomSaveShareBtn.setVisibility(View.VISIBLE);
                } else if (mCanCancel) {
                    bottomAction.setVisibility(View.GONE);
                    dikuaiImg.setVisibility(View.GONE);
                    bottomSaveShareBtn.setVisibility(View.GONE);
                    bottomCancelShareBtn.setVisibility(View.VISIBLE);
                    return;
                } else {
                    bottomAction.setVisibility(View.GONE);
                    if (((taskPrj instanceof TaskLzgdPrj) && (((TaskLzgdPrj) taskPrj).getSffz() != 2))
                            || ((taskPrj instanceof TaskJflzPrj) && (((TaskJflzPrj) taskPrj).getSffz() != 2))) {
                        dikuaiImg.setVisibility(View.GONE);
                    } else {
                        dikuaiImg.setVisibility(View.VISIBLE);
                    }
                    bottomSaveShareBtn.setVisibility(View.GONE);
                }
                bottomCancelShareBtn.setVisibility(View.GONE);
            } else {
                return;
            }
        }
    }

    @Override
    public void showLayout() {
        super.showLayout();
        // Both receivers are registered once and not exported, so broadcasts from other apps do
        // not reach them.
        if (cloudResultReciver == null) {
            cloudResultReciver = new CloudIdReceiver();
            ContextCompat.registerReceiver(mContext, cloudResultReciver, new IntentFilter("new.cloud.result"), ContextCompat.RECEIVER_NOT_EXPORTED);
        }
        if (mGalleryDelReceiver == null) {
            mGalleryDelReceiver = new GalleryDelReceiver();
            ContextCompat.registerReceiver(mContext, mGalleryDelReceiver, new IntentFilter("task.change"), ContextCompat.RECEIVER_NOT_EXPORTED);
        }
        if (mGpsUtils != null) mGpsUtils.addSatelliteListener();
        // addLayout inflates the view on first use, so the views used later in the full showLayout
        // exist after this call.
        addLayout();
        ((MainActivity) (mContext)).hideSobotButton();
        ((MainActivity) (mContext)).getMapView().getOptions().setScaleBarPadding(new ScreenPos(DensityUtil.dip2px(mContext, 10),
                DensityUtil.getRealHeight(mContext) * 0.5f + DensityUtil.dip2px(mContext, 120)));
    }

    public void showLayout(TaskPrj taskPrj, Gallery gallery) {
        showLayout(taskPrj, gallery, false, false, false, null, null, null, null, null, false);
    }

    public void showLayout(TaskPrj taskPrj, Gallery gallery, TaskJflzFw jflzFw) {
        // Preset so the full showLayout seeds the house form with it and opens the form.
        this.showJflzFw = jflzFw;
        showLayout(taskPrj, gallery, false, false, false, null, null, null, null, null, false);
    }

    public void showLayout(TaskPrj taskPrj, Gallery gallery, TaskLzgdTb taskLzgdTb) {
        // Preset so the full showLayout seeds the "-7" form with it and opens the form.
        showLzgdTb = taskLzgdTb;
        showLayout(taskPrj, gallery, false, false, false, null, null, null, null, null, false);
    }

    public void showLayout(TaskPrj taskPrj, Gallery gallery, boolean isNewAdd,
                           boolean isOnlinePreview, boolean canCancel, String shareId, String userTarget,
                           String chatMsgId, TaskXfjbPrj taskXfjbPrj, TaskXfjbTb taskXfjbTb, boolean isWjbsBackXf) {
        // Stores the arguments; everything below reads these fields rather than the parameters.
        this.taskPrj = taskPrj;
        this.gallery = gallery;
        this.isNewAdd = isNewAdd;
        this.mIsOnlinePreview = isOnlinePreview;
        this.mChatMsgId = chatMsgId;
        this.mCanCancel = canCancel;
        this.mShareId = shareId;
        this.mUserTarget = userTarget;
        this.taskXfjbPrj = taskXfjbPrj;
        this.taskXfjbTb = taskXfjbTb;
        this.isWjbsBackXf = isWjbsBackXf;
        //缺少字段时补充 f_altitude、f_yuntai
        if (!TaskDao.getInstance(mContext).hasMediaColumn("f_altitude", new StringBuffer())){
            TaskDao.getInstance(mContext).addMediaColumn("f_altitude", "DOUBLE", new StringBuffer());
        }
        if (!TaskDao.getInstance(mContext).hasMediaColumn("f_yuntai", new StringBuffer())){
            TaskDao.getInstance(mContext).addMediaColumn("f_yuntai", "DOUBLE", new StringBuffer());
        }
        medias.clear();
        // Preview media come from the record's online list; local media are loaded from the
        // database.
        if (mIsOnlinePreview){
            //若是在线预览
            if (CollectionUtil.isNotEmpty(gallery.getOnlineMediaList())){
                medias.addAll(gallery.getOnlineMediaList());
            }
        }else{
            //若是本地预览
            TaskDao.getInstance(mContext).loadMediaListByGalleryId(gallery.getId(), medias, error);
        }
        // This call runs before the type branch below, which sets visibility on view_add_zd,
        // dikuaiImg, wySnapDetail, tv_wy_name and wjbsJbxxDetail. A record opened over one still
        // shown (as from the xfjb page) first removes that record's fragments.
        showLayout();
        removeFragments();
        if (taskPrj instanceof TaskWjbsPrj) {
            situationFragment = new WjbsExternalSituationFragment(mContext,
                    scrollLayout, (TaskWjbsTb) gallery, mIsOnlinePreview);
            jbxxFragment = new WjbsJbxxFragment(scrollLayout, mContext, (TaskWjbsPrj) taskPrj);
            photoFragment = new RealPhotoFragment(mApp, scrollLayout, gallery, mIsOnlinePreview, PhotoFragFromTag.FROM_TASK);
        } else if (taskPrj instanceof TaskXcJgPrj) {
            situationFragment = new XCJGWyxxFragment((TaskXcJgTb) gallery, mIsOnlinePreview);
            jbxxFragment = new XCJGJbxxFragment((TaskXcJgPrj) taskPrj);
            photoFragment = new RealPhotoFragment(mApp, scrollLayout, gallery, mIsOnlinePreview, PhotoFragFromTag.FROM_TASK);
        } else if (taskPrj instanceof TaskXfjbPrj) {
            situationFragment = new XFWyxxFragment((TaskXfjbPrj) taskPrj, (TaskXfjbTb) gallery, mContext, mUiMgr, mIsOnlinePreview, isWjbsBackXf);
            photoFragment = new RealPhotoFragment(mApp, scrollLayout, gallery, mIsOnlinePreview, PhotoFragFromTag.FROM_TASK);
            jbxxFragment = new XFJbxxFragment((TaskXfjbPrj) taskPrj);
        } else if (taskPrj instanceof TaskDczfPrj) {
            jbxxFragment = new DCZFJbxxFragment((TaskDczfPrj) taskPrj);
            situationFragment = new DCZFWyxxFragment(taskPrj, (TaskDczfTb) gallery, mIsOnlinePreview);
            photoFragment = new OverseeRealPhotoFragment(mApp, scrollLayout, gallery, mIsOnlinePreview, PhotoFragFromTag.FROM_TASK);
        } else if (taskPrj instanceof TaskLzgdPrj) {
            // Sub-records are loaded into lzgdTbList before the fragments that hold the list are
            // built.
            TaskDao.getInstance(mContext.getApplicationContext()).getLzgdTbsNotMainByPrjIdFromDb(taskPrj.getId(), lzgdTbList, strErr);
            jbxxFragment = new LZGDJbxxFragment(taskPrj);
            situationFragment = new LZGDWyxxFragment((TaskLzgdPrj) taskPrj, (TaskLzgdTb) gallery, lzgdTbList, mIsOnlinePreview);
            // The form starts on the preset showLzgdTb, or on the main record when none was
            // preset.
            lzgdWyxxFzFragment = new LZGDWyxxFzFragment(mApp, scrollLayout, (TaskLzgdPrj) taskPrj,
                    (TaskLzgdTb) (showLzgdTb == null ? gallery : showLzgdTb), mIsOnlinePreview);
            photoFragment = new RealPhotoFragment(mApp, scrollLayout, gallery, mIsOnlinePreview, PhotoFragFromTag.FROM_LZGD_TASK);
            // Visibility from mpjg, type and sffz. With mpjg 1 or type "FW": sffz 1 shows add,
            // sffz 2 shows the boundary button, sffz 0 hides the situation tab. With mpjg 2 only
            // the situation tab shows; otherwise all three are hidden.
            if (((TaskLzgdPrj) taskPrj).getMpjg() == 1 || "FW".equals(((TaskLzgdPrj) taskPrj).getType())) {
                if (((TaskLzgdPrj) taskPrj).getSffz() == 1) {
                    view_add_zd.setVisibility(View.VISIBLE);
                } else {
                    view_add_zd.setVisibility(View.GONE);
                }
                if (((TaskLzgdPrj) taskPrj).getSffz() == 2) {
                    dikuaiImg.setVisibility(View.VISIBLE);
                } else {
                    dikuaiImg.setVisibility(View.GONE);
                }
                if (((TaskLzgdPrj) taskPrj).getSffz() == 0) {
                    wySnapDetail.setVisibility(View.GONE);
                } else {
                    wySnapDetail.setVisibility(View.VISIBLE);
                }
                tv_wy_name.setText("房屋信息");
            } else if (((TaskLzgdPrj) taskPrj).getMpjg() == 2) {
                view_add_zd.setVisibility(View.GONE);
                dikuaiImg.setVisibility(View.GONE);
                wySnapDetail.setVisibility(View.VISIBLE);
                tv_wy_name.setText("外业信息");
            } else {
                view_add_zd.setVisibility(View.GONE);
                dikuaiImg.setVisibility(View.GONE);
                wySnapDetail.setVisibility(View.GONE);
            }
            ((LZGDJbxxFragment) jbxxFragment).setChangeFzListener(new LZGDJbxxFragment.ChangeFzListener() {
                // Basic-form callbacks. Turning mpjg off deletes every sub-record. Either way sffz
                // resets to 0 and the add and boundary buttons are hidden.
                @Override
                public void onChangeMpjg(boolean mp) {
                    //mp 为 false 时，先将之前所创宗地全部删除
                    if (!mp) {
                        for (TaskLzgdTb tb : lzgdTbList) {
                            if (!TaskDao.getInstance(mContext).delTbById(tb.getId(), "-7", strErr)) {
                                ToastUtil.showMsgInCenterLong(mContext, "删除宗地失败" + strErr);
                            }
                        }
                        lzgdTbList.clear();
                    }
                    if (mp) {
                        tv_wy_name.setText("房屋信息");
                        wySnapDetail.setVisibility(View.GONE);
                    } else {
                        tv_wy_name.setText("外业信息");
                        wySnapDetail.setVisibility(View.VISIBLE);
                    }
                    view_add_zd.setVisibility(View.GONE);
                    dikuaiImg.setVisibility(View.GONE);
                    ((LZGDWyxxFragment) situationFragment).setMpjg(mp);
                    ((TaskLzgdPrj) taskPrj).setSffz(0);
                }

                // A new sffz other than 1 deletes the sub-records; 1 shows add, 2 the boundary
                // button, 3 neither. Each keeps the situation tab and redraws.
                @Override
                public void onChangeFz(int type) {
                    //type 不为 1 时，先将之前所创宗地全部删除
                    if (type != 1) {
                        for (TaskLzgdTb item : lzgdTbList) {
                            if (!TaskDao.getInstance(mContext).delTbById(item.getId(), "-7", strErr)) {
                                ToastUtil.showMsgInCenterLong(mContext, "删除宗地失败" + strErr);
                            }
                        }
                        lzgdTbList.clear();
                    }
                    ((TaskLzgdPrj) taskPrj).setSffz(type);
                    if (type == 1) {
                        view_add_zd.setVisibility(View.VISIBLE);
                        dikuaiImg.setVisibility(View.GONE);
                        ((LZGDWyxxFragment) situationFragment).setFz(true);
                        wySnapDetail.setVisibility(View.VISIBLE);
                    } else if (type == 2) {
                        view_add_zd.setVisibility(View.GONE);
                        dikuaiImg.setVisibility(View.VISIBLE);
                        ((LZGDWyxxFragment) situationFragment).setFz(false);
                        wySnapDetail.setVisibility(View.VISIBLE);
                    } else if (type == 3) {
                        view_add_zd.setVisibility(View.GONE);
                        dikuaiImg.setVisibility(View.GONE);
                        ((LZGDWyxxFragment) situationFragment).setFz(false);
                        wySnapDetail.setVisibility(View.VISIBLE);
                    }
                    showLayerData();
                }

                // The boolean variant only toggles the add button and the situation form's mode.
                @Override
                public void onChangeFz(boolean fzfw) {
                    if (fzfw) {
                        view_add_zd.setVisibility(View.VISIBLE);
                    } else {
                        view_add_zd.setVisibility(View.GONE);
                    }
                    ((LZGDWyxxFragment) situationFragment).setFz(fzfw);
                    wySnapDetail.setVisibility(View.VISIBLE);
                }
            });
            ((LZGDWyxxFragment) situationFragment).setClickFzListener(new LZGDWyxxFragment.ClickFzListener() {
                @Override
                public void onClickFz(TaskLzgdTb item) {
                    showLzgdFzFG(item);
                }
            });
        } else if (taskPrj instanceof TaskJflzPrj) {
            // Houses load before the fragments, and an empty record number is taken from the
            // project.
            TaskDao.getInstance(mContext.getApplicationContext()).loadLzgdTbsNotMain(taskPrj.getId(), jflzFwList, strErr);
            if (TextUtils.isEmpty(gallery.getTbbh())) {
                gallery.setTbbh(((TaskJflzPrj) taskPrj).getTbbh());
            }
            jbxxFragment = new JFLZJbxxFragment(taskPrj);
            situationFragment = new JFLZWyxxFragment((TaskJflzPrj) taskPrj, (TaskJflzFw) gallery, jflzFwList, mIsOnlinePreview);
            jflzWyxxFzFragment = new JFLZWyxxFzFragment(mApp, scrollLayout, (TaskJflzPrj) taskPrj,
                    (TaskJflzFw) (showJflzFw == null ? gallery : showJflzFw), mIsOnlinePreview);
            // The extra argument is whether the record's tj state is 2.
            photoFragment = new RealPhotoFragment(mApp, scrollLayout, gallery, mIsOnlinePreview,
                    PhotoFragFromTag.FROM_LZGD_TASK, ((TaskJflzFw) gallery).getTjState() == 2);
            if (((TaskJflzPrj) taskPrj).getMpjg() == 1 || "FW".equals(((TaskJflzPrj) taskPrj).getType())) {
                if (((TaskJflzPrj) taskPrj).getSffz() == 1) {
                    view_add_zd.setVisibility(View.VISIBLE);
                } else {
                    view_add_zd.setVisibility(View.GONE);
                }
                if (((TaskJflzPrj) taskPrj).getSffz() == 2) {
                    dikuaiImg.setVisibility(View.VISIBLE);
                } else {
                    dikuaiImg.setVisibility(View.GONE);
                }
                if (((TaskJflzPrj) taskPrj).getSffz() == 0) {
                    wySnapDetail.setVisibility(View.GONE);
                } else {
                    wySnapDetail.setVisibility(View.VISIBLE);
                }
                tv_wy_name.setText("房屋信息");
            } else if (((TaskJflzPrj) taskPrj).getMpjg() == 2) {
                view_add_zd.setVisibility(View.GONE);
                dikuaiImg.setVisibility(View.GONE);
                wySnapDetail.setVisibility(View.VISIBLE);
                tv_wy_name.setText("外业信息");
            } else {
                view_add_zd.setVisibility(View.GONE);
                dikuaiImg.setVisibility(View.GONE);
                wySnapDetail.setVisibility(View.GONE);
            }
            ((JFLZJbxxFragment) jbxxFragment).setChangeFzListener(new JFLZJbxxFragment.ChangeFzListener() {
                @Override
                public void onChangeMpjg(boolean mp) {
                    if (!mp) {
                        for (TaskJflzFw tb : jflzFwList) {
                            if (!TaskDao.getInstance(mContext).delTbById(tb.getId(), "7", strErr)) {
                                ToastUtil.showMsgInCenterLong(mContext, "删除房屋失败" + strErr);
                            }
                        }
                        jflzFwList.clear();
                    }
                    if (mp) {
                        tv_wy_name.setText("房屋信息");
                        wySnapDetail.setVisibility(View.GONE);
                    } else {
                        tv_wy_name.setText("外业信息");
                        wySnapDetail.setVisibility(View.VISIBLE);
                    }
                    view_add_zd.setVisibility(View.GONE);
                    dikuaiImg.setVisibility(View.GONE);
                    ((JFLZWyxxFragment) situationFragment).setMpjg(mp);
                    ((TaskJflzPrj) taskPrj).setSffz(0);
                }

                @Override
                public void onChangeFz(int type) {
                    if (type != 1) {
                        for (TaskJflzFw item : jflzFwList) {
                            if (!TaskDao.getInstance(mContext).delTbById(item.getId(), "7", strErr)) {
                                ToastUtil.showMsgInCenterLong(mContext, "删除房屋失败" + strErr);
                            }
                        }
                        jflzFwList.clear();
                    }
                    ((TaskJflzPrj) taskPrj).setSffz(type);
                    if (type == 1) {
                        view_add_zd.setVisibility(View.VISIBLE);
                        dikuaiImg.setVisibility(View.GONE);
                        ((JFLZWyxxFragment) situationFragment).setFz(true);
                        wySnapDetail.setVisibility(View.VISIBLE);
                    } else if (type == 2) {
                        view_add_zd.setVisibility(View.GONE);
                        dikuaiImg.setVisibility(View.VISIBLE);
                        ((JFLZWyxxFragment) situationFragment).setFz(false);
                        wySnapDetail.setVisibility(View.VISIBLE);
                        ivSync.setVisibility(View.VISIBLE); // 同步按钮
                    } else if (type == 3) {
                        view_add_zd.setVisibility(View.GONE);
                        dikuaiImg.setVisibility(View.GONE);
                        ((JFLZWyxxFragment) situationFragment).setFz(false);
                        wySnapDetail.setVisibility(View.VISIBLE);
                        ivSync.setVisibility(View.VISIBLE); // 同步按钮

                        // sffz 3 copies the project outline and area onto the main record and into
                        // the form.
                        gallery.setShape(((TaskJflzPrj) taskPrj).getShape());
                        ((TaskJflzFw) gallery).setFwmj(StringUtil.getDouble(taskPrj.getArea(), 0.0));
                        if (situationFragment instanceof JFLZWyxxFragment) { // 同步面积
                            NumberFormat numberFormat = new DecimalFormat("##0.00");
                            ((JFLZWyxxFragment) situationFragment).setMj(numberFormat.format(StringUtil.getDouble(taskPrj.getArea(), 0.0)));
                        }
                    }
                    showLayerData();
                }

                @Override
                public void onChangeFz(boolean fzfw) {
                }
            });
            ((JFLZWyxxFragment) situationFragment).setClickFzListener(new JFLZWyxxFragment.ClickFzListener() {
                @Override
                public void onClickFz(TaskJflzFw item) {
                    showJflzFzFG(item);
                }
            });

        } else {
            // Other project types: the record is marked gallery type 908 and gets a generic
            // situation form and an empty basic form, and the basic-info tab is hidden.
            gallery.setGalleryType(908);
            situationFragment = new YBYWWyxxFragment(scrollLayout, taskPrj, gallery, mIsOnlinePreview);
            photoFragment = new RealPhotoFragment(mApp, scrollLayout, gallery, mIsOnlinePreview, PhotoFragFromTag.FROM_TASK);
            jbxxFragment = new EmptyJbxxFragment();
            wjbsJbxxDetail.setVisibility(View.GONE);
        }
        // Non-"7" projects get a placeholder house form, so the hide and show calls that name
        // jflzWyxxFzFragment always have a fragment to act on.
        if (!"7".equals(taskPrj.getBizId())) {
            jflzWyxxFzFragment = new JFLZWyxxFzFragment();
        }

        situationFragment.setOnKeyBoardLister(this);
        jbxxFragment.setOnKeyBoardLister(this);
        // Four fragments are added in one transaction; the sub-record form for TaskLzgdPrj follows
        // in a second one.
        supportFragmentManager.beginTransaction()
                .add(R.id.frame, photoFragment)
                .add(R.id.frame, situationFragment)
                .add(R.id.frame, jbxxFragment)
                .add(R.id.frame, jflzWyxxFzFragment)
                .commitAllowingStateLoss();
        // The sub-parcel form stays hidden until showLzgdFzFG opens it.
        if (taskPrj instanceof TaskLzgdPrj) {
            supportFragmentManager.beginTransaction().add(R.id.frame, lzgdWyxxFzFragment).hide(lzgdWyxxFzFragment).commitAllowingStateLoss();
        }
        // Initial tab; isWjbsBackXf then switches to the situation tab.
        if (isNewAdd) {
            showWjbsJbxxFG(true);
        } else {
            showPhotoFG(true);
        }

        if (isWjbsBackXf) {
            showSituationFG(true);
        }

        isNeedSave = true;
        plotAreaChange = false;
        showLayerData();
        // The cloud, video and navigation icons are set for the new record.
        resetCloudIcon();
        resetVideoIcon();
        refreshNavIcon();
        refreshDikuaiView();
        // Initial focus. "7" tries the project outline, then the record's outline, then the first
        // house with one, then the user's position. Other bizIds try the record outline, then for
        // "-7" a sub-record, then the position.
        if ("7".equals(taskPrj.getBizId()) && taskPrj instanceof TaskJflzPrj) {
            boolean isSuc = focusAndZoomToJflzPrj((TaskJflzPrj) taskPrj);
            if (!isSuc) {
                if (!TextUtils.isEmpty(gallery.getShape()) || !TextUtils.isEmpty(gallery.getShape1())) {
                    focusAndZoomToGalleryShape(gallery);
                } else {
                    // 直接定位到某房屋范围
                    boolean suc = false;
                    for (TaskJflzFw item : jflzFwList) {
                        if (focusAndZoomToGalleryShapeWithoutMedia(item)) {
                            suc = true;
                            break;
                        }
                    }
                    if (!suc) {
                        locate(false);
                    }
                }
            }
        }else if (!TextUtils.isEmpty(gallery.getShape()) || !TextUtils.isEmpty(gallery.getShape1())) {
            focusAndZoomToGalleryShape(gallery); //设置缩放中心和缩放级别
        } else {
            //若图斑无边界信息
            if ("-7".equals(taskPrj.getBizId())) {
                boolean suc = false;
                for (TaskLzgdTb tb : lzgdTbList) {
                    if (focusAndZoomToGalleryShapeWithoutMedia(tb)) {
                        suc = true;
                        break;
                    }
                }
                if (!suc) {
                    locate(false);
                }
            } else {
                locate(false);
            }
        }
        if (mIsOnlinePreview) {
            delPhotoReal.setVisibility(View.GONE);
            savePhotoReal.setVisibility(View.GONE);
        }
        // Sync is hidden for the user's own records not yet uploaded and in preview; "7" shows it
        // outside preview in every case.
        if (((gallery.isMyCreate() && !gallery.isUploaded()) || mIsOnlinePreview)) {
            ivSync.setVisibility(View.GONE);
        } else {
            ivSync.setVisibility(View.VISIBLE);
        }
        if ("7".equals(taskPrj.getBizId())) {
            if (!mIsOnlinePreview) {
                ivSync.setVisibility(View.VISIBLE);
            }
        }
        if ("7".equals(taskPrj.getBizId())) {
            view_reset_detail.setVisibility(gallery.isReset() ? View.VISIBLE : View.GONE);
        } else {
            view_reset_detail.setVisibility(View.GONE);
        }
        // For "-7" and "7": no audio button, a layer-style button, and a background fill of
        // missing village codes.
        if ("-7".equals(taskPrj.getBizId()) || "7".equals(taskPrj.getBizId())) {
            view_audio.setVisibility(View.GONE);
            iv_layer_style.setVisibility(View.VISIBLE);
            checkXzqdmsys();
        } else {
            view_audio.setVisibility(View.VISIBLE);
            iv_layer_style.setVisibility(View.GONE);
        }

        // A preset sub-record opens its form straight away.
        if ("-7".equals(taskPrj.getBizId()) && showLzgdTb != null) {
            showLzgdFzFG(true);
        }
        if ("7".equals(taskPrj.getBizId()) && showJflzFw != null) {
            showJflzFzFG(true);
        }
        // Opening the form above does not count as a change.
        isLzgdFwChange = false;
        if (gallery.getTjState() == 5) {
            ToastUtil.showMsgInCenterLong(mContext, "图斑已提报，不支持再次修改提交");
        }
    }

    @Override
    public void showLayoutFromStack() {
        addLayout();
        if (scrollLayout != null) {
            scrollLayout.setMaxOffset(maxOffset);
            scrollLayout.setExitOffset(exitOffset);
            invalidateScrollLayout(scrollLayout.getCurrentStatus());
            refreshWidgetLoc(scrollLayout.getCurrentStatus());
        }
        ((MainActivity)mContext).hideSobotButton();
        //缩放标尺
        ((MainActivity)mContext).getMapView().getOptions().setScaleBarPadding(new ScreenPos(DensityUtil.dip2px(mContext,10), DensityUtil.getRealHeight(mContext) * 0.5f + DensityUtil.dip2px(mContext,120)));
    }


    /**
     * 展示多媒体图标到地图上
     */
    public void showMediaLayer(Media media) {
        // A marker already drawn for this id is removed first, so redrawing a media does not leave
        // a duplicate.
        if (arrowMarkers != null && arrowMarkers.containsKey(media.getId())) {
            m_vdsPolygon.remove(arrowMarkers.get(media.getId()));
            arrowMarkers.remove(media.getId());
        }

        Marker marker = null;
        if (media.getType() == 1) {
            MapPos mapPos = new MapPos(media.getLon(), media.getLat());
            if (mApp.is_gcj02) {
                MapPos posGcj = GCJ02Util.gps84ToGcj02(media.getLat(), media.getLon());
                mapPos = new MapPos(posGcj.getX(), posGcj.getY());
            }

            marker = new Marker(PubDef.getPosOnMapFrom84(m_proj, mapPos),
                    getNomalMSB().buildStyle());

            // Rotation is (360 − azimuth) mod 360: azimuth 90 gives 270, and an unparsable azimuth
            // falls back to the 0 passed to getFloat.
            marker.setRotation((360f - StringUtil.getFloat(media.getAzimuth(), 0)) % 360.0f);
        }
        if (media.getType() == 5) {
            // Type 5 needs an azimuth that is neither empty nor the text "null".
            if (!TextUtils.isEmpty(media.getAzimuth())
                    && !"null".equals(media.getAzimuth())) {
                MapPos mapPos = new MapPos(media.getLon(), media.getLat());
                if (mApp.is_gcj02) {
                    MapPos posGcj = GCJ02Util.gps84ToGcj02(media.getLat(), media.getLon());
                    mapPos = new MapPos(posGcj.getX(), posGcj.getY());
                }
                marker = new Marker(PubDef.getPosOnMapFrom84(m_proj, mapPos), getPlaneMSB(R.drawable.icon_photopoint_normal).buildStyle());
                marker.setRotation((360f - StringUtil.getFloat(media.getAzimuth(), 0)) % 360.0f);
            }
        } else if (media.getType() == 2 || media.getType() == 7) {
            VideoLocation videoLoc = null;
            try {
                JSONObject singleObj = new JSONObject(media.getVideorecord());
                videoLoc = new VideoLocation();
                // Alternate keys are accepted: startime for starttime, lon/lat for x/y; altitude
                // and yuntai are optional. A JSON error leaves the media without a marker.
                videoLoc.starttime = singleObj.has("starttime") ? singleObj.getDouble("starttime") : singleObj.getDouble("startime");
                videoLoc.endtime = singleObj.getDouble("endtime");
                videoLoc.timeinterval = singleObj.getInt("timeinterval");
                JSONArray items = singleObj.getJSONArray("items");
                videoLoc.itemsList = new ArrayList<VideoLocation.Item>();
                for (int i = 0; i < items.length(); i++) {
                    JSONObject singleItem = (JSONObject) items.get(i);
                    VideoLocation.Item item = videoLoc.new Item();
                    item.position = singleItem.getInt("position");
                    item.x = singleItem.has("x") ? singleItem.getDouble("x") : singleItem.getDouble("lon");
                    item.y = singleItem.has("y") ? singleItem.getDouble("y") : singleItem.getDouble("lat");
                    item.angel = singleItem.getDouble("angel");
                    if (singleItem.has("altitude"))
                        item.altitude = singleItem.getDouble("altitude");
                    if (singleItem.has("yuntai"))
                        item.yuntai = singleItem.getDouble("yuntai");
                    videoLoc.itemsList.add(item);
                }
                media.setVideoLocation(videoLoc);
            } catch (JSONException e) {
                e.printStackTrace();
                videoLoc = null;
            }

            if (videoLoc != null && videoLoc.itemsList != null && videoLoc.itemsList.size() > 0) {
                MapPos mapPos = new MapPos(videoLoc.itemsList.get(0).x, videoLoc.itemsList.get(0).y);
                if (mApp.is_gcj02) {
                    // gps84ToGcj02 takes latitude first; the result's x is the longitude.
                    MapPos posGcj = GCJ02Util.gps84ToGcj02(videoLoc.itemsList.get(0).y, videoLoc.itemsList.get(0).x);
                    mapPos = new MapPos(posGcj.getX(), posGcj.getY());
                }
                if (media.getType() == 7) {
                    marker = new Marker(PubDef.getPosOnMapFrom84(m_proj, mapPos), getPlaneMSB(R.drawable.icon_photopoint_normal).buildStyle()
                    );
                } else {
                    marker = new Marker(PubDef.getPosOnMapFrom84(m_proj, mapPos), getNomalMSB().buildStyle()

                    );
                }

                marker.setRotation((float) (360.0 - videoLoc.itemsList.get(0).angel) % 360.0f);
            }
        }

        if (marker != null) {
            m_vdsPolygon.add(marker);
            arrowMarkers.put(media.getId(), marker);
        }

        if (media.getType() == 1 || media.getType() == 2 || media.getType() == 5 || media.getType() == 7) {
            boolean isRepeat = false;
            // medias is updated by id: each entry with the same id is replaced, otherwise the
            // media is appended.
            for (int i = 0; i < medias.size(); i++) {
                Media mediaRepeat = medias.get(i);
                if (media.getId().equals(mediaRepeat.getId())) {
                    medias.set(i, media);
                    isRepeat = true;
                }
            }

            if (!isRepeat) {
                medias.add(media);
            }
        }
    }


    /**
     * Marker-only version for types 1 and 2 with the strict key set; medias is not touched.
     */
    public void showMediaLayerNotAdd(Media media) {
        Marker marker = null;
        if (media.getType() == 1) {
            MapPos mapPos = new MapPos(media.getLon(), media.getLat());
            if (mApp.is_gcj02) {
                MapPos posGcj = GCJ02Util.gps84ToGcj02(media.getLat(), media.getLon());
                mapPos = new MapPos(posGcj.getX(), posGcj.getY());
            }

            marker = new Marker(PubDef.getPosOnMapFrom84(m_proj, mapPos), getNomalMSB().buildStyle()
            );

            marker.setRotation((360f - StringUtil.getFloat(media.getAzimuth(), 0)) % 360.0f);
        } else if (media.getType() == 2) {
            VideoLocation videoLoc = null;
            try {
                JSONObject singleObj = new JSONObject(media.getVideorecord());
                videoLoc = new VideoLocation();
                videoLoc.starttime = singleObj.getDouble("starttime");
                videoLoc.endtime = singleObj.getDouble("endtime");
                videoLoc.timeinterval = singleObj.getInt("timeinterval");
                JSONArray items = singleObj.getJSONArray("items");
                videoLoc.itemsList = new ArrayList<VideoLocation.Item>();
                for (int i = 0; i < items.length(); i++) {
                    JSONObject singleItem = (JSONObject) items.get(i);
                    VideoLocation.Item item = videoLoc.new Item();
                    item.position = singleItem.getInt("position");
                    item.x = singleItem.getDouble("x");
                    item.y = singleItem.getDouble("y");
                    item.angel = singleItem.getDouble("angel");

                    videoLoc.itemsList.add(item);
                }
                media.setVideoLocation(videoLoc);
            } catch (JSONException e) {
                e.printStackTrace();
                videoLoc = null;
            }

            if (videoLoc != null && videoLoc.itemsList != null && videoLoc.itemsList.size() > 0) {
                MapPos mapPos = new MapPos(videoLoc.itemsList.get(0).x, videoLoc.itemsList.get(0).y);
                if (mApp.is_gcj02) {
                    MapPos posGcj = GCJ02Util.gps84ToGcj02(videoLoc.itemsList.get(0).y, videoLoc.itemsList.get(0).x);
                    mapPos = new MapPos(posGcj.getX(), posGcj.getY());
                }

                marker = new Marker(PubDef.getPosOnMapFrom84(m_proj, mapPos), getNomalMSB().buildStyle()

                );
                marker.setRotation((float) (360.0 - videoLoc.itemsList.get(0).angel) % 360.0f);
            }


        }

        if (marker != null) {
            m_vdsPolygon.add(marker);
            arrowMarkers.put(media.getId(), marker);
        }
    }

    public void snapBackBtnClick() {
        backBtnClick();
    }

    public void updateVideoMSEL(String id, int annexs) {
        // Playback sync. For the first media with this id, every arrow marker is hidden and a
        // marker is drawn at location item annexs; an index out of range only hides the markers.
        Iterator iterator = medias.iterator();
        while (iterator.hasNext()) {
            Media media = (Media) iterator.next();
            if (id.equals(media.getId())) {
                for (String key : arrowMarkers.keySet()) {
                    Marker marker = arrowMarkers.get(key);
                    marker.setVisible(false);
                }

                if (playingVideoMaker != null) {
                    m_vdsPolygon.remove(playingVideoMaker);
                    playingVideoMaker = null;
                }
                if (playingPolygon!=null){
                    m_vdsPolygon.remove(playingPolygon);
                    playingPolygon = null;
                }
                if (media.getVideoLocation().itemsList != null
                        && media.getVideoLocation().itemsList.size() > 0
                        && annexs < media.getVideoLocation().itemsList.size()) {
                    MapPos mapPos = new MapPos(media.getVideoLocation().itemsList.get(annexs).x, media.getVideoLocation().itemsList.get(annexs).y);
                    if (mApp.is_gcj02) {
                        MapPos posGcj = GCJ02Util.gps84ToGcj02(media.getVideoLocation().itemsList.get(annexs).y, media.getVideoLocation().itemsList.get(annexs).x);
                        mapPos = new MapPos(posGcj.getX(), posGcj.getY());
                    }

                    // Type 7 also gets a photo-range polygon at that item, with the angle
                    // normalised to 0–360.
                    if (media.getType() == 7) {
                        double angle = media.getVideoLocation().itemsList.get(annexs).angel;
                        if (angle < 0) {
                            angle += 360;
                        }
                        MapPosVectorVector vector = new MapPosVectorVector();
                        PolygonStyleBuilder m_polygonStyleBuilder = new PolygonStyleBuilder();
                        m_polygonStyleBuilder.setColor(new com.garralin.mobile.graphics.Color(872349696));
                        LineStyleBuilder m_lineStyleBuilder = new LineStyleBuilder();
                        m_lineStyleBuilder.setColor(new com.garralin.mobile.graphics.Color((short) 0, (short) 0, (short) 255, (short) 255));
                        m_lineStyleBuilder.setWidth(2);
                        m_polygonStyleBuilder.setLineStyle(m_lineStyleBuilder.buildStyle());

                        playingPolygon = PhotoRangeCalculate.getPhotoRangePolygon(mContext, m_proj, media.getVideoLocation().itemsList.get(annexs).altitude, angle, media.getVideoLocation().itemsList.get(annexs).yuntai, 77, media.getVideoLocation().itemsList.get(annexs).x, media.getVideoLocation().itemsList.get(annexs).y, m_polygonStyleBuilder.buildStyle());
                        if (playingPolygon != null) {
                            m_vdsPolygon.add(playingPolygon);
                        }
                    }
                    if (media.getType() == 7) {
                        playingVideoMaker = new Marker(PubDef.getPosOnMapFrom84(m_proj, mapPos), getPlaneMSB(R.drawable.icon_photopoint_sel).buildStyle());
                    }else {
                        playingVideoMaker = new Marker(PubDef.getPosOnMapFrom84(m_proj, mapPos), getSelMSB().buildStyle());
                    }
                    // Rotation uses the raw angle: (360 − angel) mod 360.
                    playingVideoMaker.setRotation((float) (360.0 - media.getVideoLocation().itemsList.get(annexs).angel) % 360.0f);
                    m_vdsPolygon.add(playingVideoMaker);
                }
                break;
            }
        }
    }

    /**
     * Listens for "new.cloud.result" broadcasts carrying an ids list and refreshes the cloud icon
     * when the list names the record's cloud id or a service in its request group.
     */
    class CloudIdReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent == null || gallery == null){
                return;
            }
            ArrayList<String> cIds = intent.getStringArrayListExtra("ids");
            if (CollectionUtil.isEmpty(cIds)){
                return;
            }
            // The cloud id takes precedence; the request group is checked only when no cloud id is
            // set.
            if(!TextUtils.isEmpty(gallery.getCloudId())){
                for(String cId : cIds){
                    if(gallery.getCloudId().equals(cId)){
                        resetCloudIcon();
                        return;
                    }
                }
            }else if(!TextUtils.isEmpty(gallery.getRequestId())){
                //获取父id
                CloudServiceRoot cloudServiceRoot = new CloudServiceRoot();
                cloudServiceRoot.setRequestId(gallery.getRequestId());
                if(CloudDbManager.getInstance(mContext).getRootCloudQueryFromDbByRequestId(cloudServiceRoot, strErr)){
                    if(CollectionUtil.isNotEmpty(cloudServiceRoot.getCloudServices())){
                        for(CloudService cs : cloudServiceRoot.getCloudServices()){
                            for(String cId : cIds){
                                // break leaves only the inner loop, so resetCloudIcon can run once
                                // per matching service.
                                if(cs.id.equals(cId)){
                                    resetCloudIcon();
                                    break;
                                }
                            }
                        }
                    }


                }

            }

        }

    }
}
