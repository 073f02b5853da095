/*
 * Shows one gallery record as a bottom sheet over the map, with three tabs (photos, situation,
 * basic info) in a ScrollLayout and the record's polygon and media markers drawn on a dedicated
 * vector layer. showLayout(Gallery, ...) stores the record and display mode and loads its media;
 * showLayout() then registers two broadcast receivers, builds the UI on first use through
 * addLayout and initUI, and replaces the three fragments. Edits are written to the local TaskDao
 * store by the save button, by backBtnClick and by sync. Sync applies server operation records,
 * uploads changed local media and posts the result, moving a progress dialog through fixed ranges.
 * The cloud button either submits new cloud queries and stores them through CloudDbManager or
 * opens the detail screen of an existing one; destroyLayout and removeLayout undo the listeners
 * and receivers that showLayout and initUI add.
 */
package com.garralin.cloudquery_leader.gallery.quicksnap;

import com.garralin.cloudquery_leader.gallery.bean.FileInfo;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;
import com.garralin.cloudquery_leader.BaseLayout;
import com.garralin.cloudquery_leader.MainActivity;
import com.garralin.cloudquery_leader.MgrRegistry;
import com.garralin.cloudquery_leader.app.GwJSONObject;
import com.garralin.cloudquery_leader.app.SurveyApp;
import com.garralin.cloudquery_leader.app.SurveyLogic;
import com.garralin.cloudquery_leader.cloud.bean.CloudService;
import com.garralin.cloudquery_leader.cloud.bean.Constant;
import com.garralin.cloudquery_leader.cloud.db.CloudDbManager;
import com.garralin.cloudquery_leader.dailytask.fragment.base.BaseFragment;
import com.garralin.cloudquery_leader.gallery.bean.Gallery;
import com.garralin.cloudquery_leader.gallery.bean.Media;
import com.garralin.cloudquery_leader.gallery.bean.OperRecord;
import com.garralin.cloudquery_leader.gallery.quicksnap.fragment.ExternalSituationFragment;
import com.garralin.cloudquery_leader.gallery.quicksnap.fragment.GalleryJbxxFragment;
import com.garralin.cloudquery_leader.gallery.quicksnap.fragment.RealPhotoFragment;
import com.garralin.cloudquery_leader.gallery.record.AudioRecordButton;
import com.garralin.cloudquery_leader.net.OkhttpUtils;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.GpsUtils;
import com.garralin.cloudquery_leader.util.ThreadUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.cloudquery_leader.view.OnInterceptFramLayout;
import com.garralin.cloudquery_leader.view.DataExportDialog;
import com.garralin.cloudquery_leader.widget.scroll.ScrollLayout;
import com.garralin.cloudquery_leader.workmate.db.ChatDbManager;
import com.garralin.mobile.datasources.LocalVectorDataSource;
import com.garralin.mobile.layers.VectorLayer;
import com.garralin.mobile.projections.Projection;
import com.garralin.mobile.vectorelements.Marker;
import com.garralin.mobile.vectorelements.Polygon;

import garralin.tdtlibrary.util.GeoPoint;

import io.reactivex.disposables.Disposable;

import java.io.File;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.concurrent.TimeUnit;
import app.location2.LocationOverlay;


import app.dialog.SuccessDialog;
import org.json.JSONObject;

import app.db2.OperRecordDb;
import app.db2.TaskDao;

import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.text.TextUtils;
import android.view.MotionEvent;
import androidx.core.content.ContextCompat;
import com.garralin.cloudquery_gansu.R;
import com.garralin.cloudquery_leader.app.Common;
import com.garralin.cloudquery_leader.app.GeoBound;
import com.garralin.cloudquery_leader.app.PubDef;
import com.garralin.cloudquery_leader.cloud.bean.CloudAnalyzeMode;
import com.garralin.cloudquery_leader.util.MapUtil;
import com.garralin.cloudquery_leader.util.RxJavaUtil;
import com.garralin.mobile.datasources.LocalSpatialIndexType;
import com.garralin.mobile.layers.VectorElementEventListener;
import com.garralin.mobile.styles.MarkerStyleBuilder;
import com.garralin.mobile.ui.VectorElementClickInfo;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import java.util.UUID;
import io.reactivex.functions.Consumer;
import org.json.JSONException;
import android.view.LayoutInflater;
import com.garralin.cloudquery_leader.util.ConnectUtil;
import com.garralin.cloudquery_leader.util.DensityUtil;
import com.garralin.cloudquery_leader.util.GCJ02Util;
import com.garralin.cloudquery_leader.util.SharedPrefrencesUtil;
import com.garralin.cloudquery_leader.view.TwoButtonDialog;
import com.garralin.mobile.core.MapPos;
import com.garralin.mobile.core.ScreenPos;
import app.location2.LocationStateUpdater;
import app.log.LogUtils2;
import java.util.concurrent.atomic.AtomicInteger;
import com.garralin.cloudquery_leader.cloud.bean.AnalyzeTypeTemporal;
import com.garralin.cloudquery_leader.cloud.bean.CloudMod;
import com.garralin.cloudquery_leader.cloud.util.CloudUtil;
import com.garralin.cloudquery_leader.util.PhoneUtil;
import java.util.Locale;
import com.garralin.cloudquery_leader.app.Spatialcalculate;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.io.WKBWriter;
import com.vividsolutions.jts.io.WKTReader;
import io.reactivex.android.schedulers.AndroidSchedulers;
import java.math.BigDecimal;
import android.app.Activity;
import android.view.Gravity;
import android.view.WindowManager;
import com.garralin.cloudquery_leader.app.UserDbManager;
import com.garralin.cloudquery_leader.util.GeometryUtil;
import com.garralin.cloudquery_leader.view.HighlightMessageDialog;
import com.garralin.cloudquery_leader.view.NavGuideDialog;
import com.vividsolutions.jts.io.WKBReader;
import com.alibaba.fastjson.JSON;
import com.garralin.cloudquery_leader.gallery.netbean.OperRecordListNetBean;
import com.garralin.cloudquery_leader.util.FileUtil;
import com.garralin.cloudquery_leader.util.StringUtil;
import java.io.IOException;
import java.util.Collections;
import java.util.Comparator;
import android.Manifest;
import android.view.inputmethod.InputMethodManager;
import com.garralin.cloudquery_leader.cloud.CloudServiceDetailMgr;
import com.garralin.cloudquery_leader.cloud.CloudVipDetailNewMgr;
import com.garralin.cloudquery_leader.dailytask.DailyTaskPrjTbDetailMgr;
import com.garralin.cloudquery_leader.permission.annotation.Permission;
import com.garralin.cloudquery_leader.util.ViewUtil;
import com.garralin.mobile.core.MapBounds;
import com.garralin.mobile.core.ScreenBounds;
import app.db2.UptmpDbManager;
import java.text.DecimalFormat;
import java.util.Iterator;
import com.garralin.cloudquery_leader.gallery.record.AudioPlayer;
import com.garralin.cloudquery_leader.cloud.bean.BaseCloudService;
import com.garralin.cloudquery_leader.cloud.bean.CloudQueryItem;
import com.garralin.cloudquery_leader.cloud.bean.CloudServiceRoot;
import com.trycatch.mysnackbar.Prompt;
import com.trycatch.mysnackbar.TSnackbar;
import com.garralin.cloudquery_leader.app.PhotoRangeCalculate;
import com.garralin.cloudquery_leader.permission.annotation.PermissionCancel;
import com.garralin.cloudquery_leader.permission.annotation.PermissionDenied;
import com.garralin.mobile.core.MapPosVectorVector;
import com.garralin.mobile.graphics.Color;
import com.garralin.mobile.styles.LineStyleBuilder;
import com.garralin.mobile.styles.PolygonStyleBuilder;
import java.text.NumberFormat;
import java.util.Set;
import android.content.IntentFilter;
import com.garralin.cloudquery_leader.dailytask.bean.PhotoFragFromTag;
import com.garralin.cloudquery_leader.mgr.MapMgr;
import com.garralin.cloudquery_leader.wyjz.bean.VideoLocation;
import org.json.JSONArray;

/**
 * Snap detail manager: gallery views, scroll states, cloud query and sync handling.
 */
public class SnapDetailMgr extends BaseLayout implements View.OnClickListener, BaseFragment.OnKeyBoardLister {
    private static final int SYN_PROCESS_MAX = 100;
    private static final float PERCENT_SYN_GET_NET = 0.1f; //占同步进度条总长的百分比
    private static final float PERCENT_SYN_UPLOAD_LOCAL = 0.1f; //占同步进度条总长的百分比
    private static final float PERCENT_SYN_HANDLE_LOCAL = 0.4f; //占同步进度条总长的百分比
    private static final float PERCENT_SYN_HANDLE_NET = 0.4f; //占同步进度条总长的百分比
    private static final int REQUEST_GALLERY_SAVE = 3;
    /**
     * The what code of the message that newAddAdvCloudInfo sends to mHandler when its worker
     * thread ends, whatever the outcome of the server calls; mHandler handles no other code.
     */
    private static final int REQUEST_ADV_CLOUD_NEW = 2;
    /**
     * Record shown by this screen. showLayout(Gallery, ...) must set it before showLayout() runs,
     * because initUI, the fragments, the scroll listener and many click handlers dereference it
     * without a null check.
     */
    Gallery gallery;
    /**
     * Media of the current gallery, refilled on every open: copied from the gallery's online list
     * in preview mode, otherwise loaded from TaskDao. It drives the markers in showLayerData, the
     * photo fallbacks when framing or navigating, and the lookups in setArrowMSEL and
     * updateVideoMSEL.
     */
    private List<Media> medias = new ArrayList<>();

    private RelativeLayout snapDetailWidgets;
    private ViewGroup snapDetailLayout;
    private RealPhotoFragment photoFragment;
    private ExternalSituationFragment situationFragment;
    private GalleryJbxxFragment jbxxFragment;
    private FragmentManager supportFragmentManager;
    private ScrollLayout scrollLayout;
    private OnInterceptFramLayout frame;

    private Button bottomSaveShareBtn;
    private Button bottomCancelShareBtn;
    private LinearLayout bottomActionLayout;

    private AudioRecordButton audioRecordBt;
    private View dikuaiImg;
    private LinearLayout wySnapDetail;
    private LinearLayout wyJbxxDetail;
    private LinearLayout bottomAction;
    private ImageView iv_satellite;
    private TextView tv_satellite;
    private ImageView backSnapDetail;
    private LinearLayout backPhotoReal;
    private LinearLayout savePhotoReal;
    private LinearLayout delPhotoReal;
    private LinearLayout photoSnapDetail;
    private ImageView iv_sync;
    /**
     * Sheet height in pixels in the EXIT state, 104dp, for example 312 px on a density-3 screen;
     * reapplied together with maxOffset when the layout comes back from the stack or the content
     * height changes.
     */
    private int exitOffset;
    private int minOffset;
    /**
     * Sheet height in pixels when open, computed in initUI as half the real screen height plus
     * 54dp. zoomToBound, zoomToCenter and moveToCenter also subtract it so the map target lands
     * above the sheet rather than under it.
     */
    private int maxOffset;


    private ImageView snapDetailIvLocate;
    private ImageView snapDetailIvArchive;
    private ImageView snapDetailIvCloud;
    private ImageView snapDetailIvFocus;
    private ImageView snapDetailIvNav;
    private ImageView snapDetailBack;
    private ImageView snapDetailSave;
    private ImageView snapDetailDel;
    /**
     * Footprint polygon of the selected drone photo or of the current drone-video frame; at most
     * one is on the layer, because setArrowMSEL and updateVideoMSEL remove the old one before
     * drawing another.
     */
    private Polygon playingPolygon;
    /**
     * Marker for the current video position drawn by updateVideoMSEL; removed on the next
     * selection, when the photo view is closed, and dropped by the teardown methods.
     */
    private Marker playingVideoMaker;
    /**
     * Set when a newly drawn shape arrives through refreshLayerDatas(String); the save paths in
     * backBtnClick, sync and beforeSnapToTaskSave then write the gallery even when no fragment
     * reports a change. showLayout and refreshGallery reset it.
     */
    private boolean plotAreaChange;

    private ImageView snapToTask;
    /**
     * Which tab is selected: situation, basic info, or neither, which means the photo tab. The
     * scroll listener and showBaord read these flags to decide which bottom controls to bring
     * back.
     */
    private boolean isShowSituatFG;
    private boolean isShowJbxxFG;

    /**
     * True when showing a gallery received as a share and not yet saved locally: media come from
     * the online list, editing controls stay hidden, the save-share button shows, and cloud
     * queries and database media loads are skipped.
     */
    private boolean mIsOnlinePreview;
    /**
     * Share id of the received gallery. When it is null, empty or the text null, the save and
     * cancel buttons use the older calls keyed by gallery id instead.
     */
    private String mShareId;
    /**
     * Chat message whose saved or cancelled flag is updated in ChatDbManager after a share is
     * saved or cancelled.
     */
    private String mChatMsgId;

    /**
     * True when the user may withdraw a share: the cancel-share button replaces the editing
     * controls in every tab.
     */
    private boolean mCanCancel;
    /**
     * Share target passed with the gallery id to the older cancel call.
     */
    private String mUserTarget;
    /**
     * Receiver for new.cloud.result broadcasts; registered once in showLayout, unregistered and
     * nulled by destroyLayout or removeLayout so the next showLayout registers it again.
     */
    private CloudResultReceiver cloudResultReciver;
    /**
     * Query list built by sendNewCloudQuery from the app's cloud nodes; its background emitter and
     * its success handler both work on this list.
     */
    private List<CloudService> cloudServices;

    /**
     * Shared GpsUtils instance: initUI adds the satellite listener that redraws the satellite icon
     * and text, showLayout starts satellite updates, and both teardown methods remove the listener
     * and stop the updates.
     */
    private GpsUtils mGpsUtils;
    private GpsUtils.OnSatelliteListener mOnSatelliteListener;

    /**
     * Location overlay fetched from the application on the first locate call and reused
     * afterwards.
     */
    private LocationOverlay myLocationOverlay;
    private Projection m_proj;

    /**
     * True when the screen was opened from the photo flow: list refreshes are skipped on save and
     * reload, and leaving returns to the default layout.
     */
    private boolean fromPhoto;
    /**
     * True for a newly added record: showLayout then opens the situation tab, or the basic-info
     * tab for role 10007, instead of the photo tab.
     */
    private boolean isNewAdd;

    /**
     * Dialog for short local tasks such as saving an audio clip, the basic-info update and the
     * default-name lookup; created on first use and reused.
     */
    private ProgressDialog mProgress;

    /**
     * Data source behind the gallery layer. It holds the shape polygons, one marker per drawable
     * media, the playing video marker and the footprint polygon, and it is cleared whenever the
     * layer is redrawn.
     */
    private LocalVectorDataSource m_vdsPolygon = null;
    private VectorLayer m_layerPolygon = null;
    /**
     * Media id to marker map kept in step with m_vdsPolygon: showMediaLayer adds entries, every
     * redraw clears both, and setArrowMSEL restyles or hides markers through it.
     */
    private Hashtable<String, Marker> arrowMarkers = new Hashtable<>();
    /**
     * Shared out-parameter that TaskDao, CloudDbManager, ChatDbManager and the survey logic fill
     * with error text; toasts, log lines and thrown exceptions show its content.
     */
    StringBuffer error = new StringBuffer();
    /**
     * Set by refreshLayerDatas(String) when a new shape is drawn, so the save button writes the
     * gallery even without fragment changes; cleared after a successful save and when the
     * plot-area screen is opened again.
     */
    private boolean isDrawShap = false;

    /**
     * Progress dialog for sync, created once in sync; synFailed, the upload success path and its
     * cancel button dismiss it.
     */
    DataExportDialog uploadDialog;

    /**
     * Progress dialog shared by the share, accept and cloud-query calls; created lazily by
     * whichever of them runs first.
     */
    private ProgressDialog mProgressDialog;
    private FrameLayout bdsActionLayout;
    /**
     * Set to true at the end of showLayout and cleared by the delete confirmation, so backBtnClick
     * does not write a record that was just removed.
     */
    private boolean isNeedSave;

    /**
     * Set by GalleryDelReceiver when another screen removes this gallery; backBtnClick then purges
     * local data instead of saving, and both teardown methods reset it.
     */
    private boolean mIsDeleted = false;

    /**
     * Out-parameters that sendNewCloudQuery passes to addNewCloudQuery for area code, location
     * name and returned id; strErr also collects error text for the cloud icon, click and receiver
     * code.
     */
    private StringBuffer strErr = new StringBuffer();
    private StringBuffer strCloudAreaCode = new StringBuffer();
    private StringBuffer strLocationName = new StringBuffer();
    private StringBuffer returnId = new StringBuffer();

    /**
     * Map focus position recorded by the last locate call, in E6 degrees; a later locate that
     * finds the focus within 10 E6 units, about a metre, on both axes does not zoom again.
     */
    private GeoPoint lastLoca;

    private GalleryDelReceiver mGalleryDelReceiver;

    /**
     * Listens for task.change broadcasts. isAdd defaults to true, so a broadcast without that
     * extra counts as an addition and is ignored; only removals that list this gallery's id set
     * mIsDeleted.
     */
    class GalleryDelReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            boolean isAdd = intent.getBooleanExtra("isAdd", true);
            if (!isAdd) {
                List<String> delTaskIds = intent.getStringArrayListExtra("taskIds");
                // All three values must be present before the id check; a list without this
                // gallery's id leaves the flag unchanged.
                if (delTaskIds != null && gallery != null && gallery.getId() != null) {
                    if (delTaskIds.contains(gallery.getId())) {
                        mIsDeleted = true;
                    }
                }
            }
        }
    }

    /**
     * Upload subscription started by afterHandleLocalRecords; the sync dialog's cancel button
     * disposes it together with the download subscription.
     */
    private Disposable synDisposable;

    /**
     * Runs each time the sheet settles. It shows or hides the floating map widgets, hides or
     * restores the bottom controls for the current mode and tab, and repositions the widgets for
     * the new state.
     */
    private ScrollLayout.OnScrollChangedListener mOnScrollChangedListener = new ScrollLayout.OnScrollChangedListener() {

        @Override
        public void onChildScroll(int top) {
        }

        @Override
        public void onScrollFinished(ScrollLayout.Status currentStatus) {
            // A closed sheet hides the floating map widgets; opened and exited states show them.
            if (currentStatus == ScrollLayout.Status.CLOSED) {
                if (snapDetailWidgets != null) {
                    snapDetailWidgets.setVisibility(View.GONE);
                }
            } else {
                if (snapDetailWidgets != null) {
                    snapDetailWidgets.setVisibility(View.VISIBLE);
                }
            }
            // EXIT collapses the sheet to exitOffset, so each control that belongs to the current
            // mode is hidden: the audio bar and plot button in editing mode, the save-share button
            // in preview, the cancel-share button when cancelling is allowed.
            if (currentStatus.equals(ScrollLayout.Status.EXIT)) {
                if (!mIsOnlinePreview) {
                    if (bottomAction != null && bottomAction.getVisibility() == View.VISIBLE) {
                        bottomAction.setVisibility(View.GONE);
                    }
                }
                if (!mIsOnlinePreview) {
                    if (dikuaiImg != null && dikuaiImg.getVisibility() == View.VISIBLE) {
                        dikuaiImg.setVisibility(View.GONE);
                    }
                }
                if (mIsOnlinePreview) {
                    if (bottomSaveShareBtn != null && bottomSaveShareBtn.getVisibility() == View.VISIBLE) {
                        bottomSaveShareBtn.setVisibility(View.GONE);
                    }
                }
                if (mCanCancel) {
                    if (bottomCancelShareBtn != null && bottomCancelShareBtn.getVisibility() == View.VISIBLE) {
                        bottomCancelShareBtn.setVisibility(View.GONE);
                    }
                }
                // The main action bar is hidden only while the alternate bar (bdsActionLayout) is
                // gone; when the alternate bar is showing, both are left as they are.
                if (bdsActionLayout != null && bdsActionLayout.getVisibility() == View.GONE) {
                    bottomActionLayout.setVisibility(View.GONE);
                }

            } else {
                // Leaving EXIT restores the controls for the visible tab: the situation tab gets
                // the audio bar and the info tab gets the plot button, each only in editing mode,
                // while preview and cancel modes get their share buttons back.
                if (situationFragment.isVisible() && !mIsOnlinePreview && !mCanCancel) {
                    if (bottomAction.getVisibility() == View.GONE) {
                        bottomAction.setVisibility(View.VISIBLE);

                        if (gallery.getGalleryType() != 909) {
                            gallery.getGalleryType();
                        }
                    }
                }
                if (jbxxFragment.isVisible() && !mIsOnlinePreview && !mCanCancel) {
                    if (dikuaiImg.getVisibility() == View.GONE) {
                        dikuaiImg.setVisibility(View.VISIBLE);
                    }
                }
                if (mIsOnlinePreview) {
                    if (bottomSaveShareBtn.getVisibility() == View.GONE) {
                        bottomSaveShareBtn.setVisibility(View.VISIBLE);
                    }
                }
                if (mCanCancel) {
                    if (bottomCancelShareBtn.getVisibility() == View.GONE) {
                        bottomCancelShareBtn.setVisibility(View.VISIBLE);
                    }
                }
                // The main action bar comes back only when the alternate bar is gone and the photo
                // tab is selected (both tab flags false); in preview or cancel mode it stays
                // hidden.
                if (bdsActionLayout != null && bdsActionLayout.getVisibility() == View.GONE && !isShowSituatFG && !isShowJbxxFG) {
                    if (!mIsOnlinePreview && !mCanCancel) {
                        bottomActionLayout.setVisibility(View.VISIBLE); //非隔离操作 显示底部操作栏
                    } else {
                        bottomActionLayout.setVisibility(View.GONE);
                    }

                }
            }
            // Margins depend on the state just reached, so they are recomputed after every settle.
            refreshWidgetLoc(currentStatus);
            if (photoFragment != null) {
                photoFragment.onScrollChange();
            }
            // Final guard for every branch above: the audio bar never stays over the info tab and
            // the plot button never stays over the situation tab.
            if (jbxxFragment.isVisible()) {
                bottomAction.setVisibility(View.GONE);
            }
            if (situationFragment.isVisible()) {
                dikuaiImg.setVisibility(View.GONE);
            }

        }


        @Override
        public void onScrollProgressChanged(float currentProgress) {

        }
    };

    /**
     * The context must be the MainActivity, since it is cast here; the fragment manager and base
     * map projection are read from it once, and the GpsUtils instance is kept for the listener
     * calls in initUI and the teardown methods.
     */
    public SnapDetailMgr(Context context, ViewGroup parentView, MgrRegistry registry) {
        super(context, parentView, registry);
         supportFragmentManager = ((MainActivity) mContext).getSupportFragmentManager();
         m_proj = ((MainActivity) context).getBaseProjection2();
        mGpsUtils = GpsUtils.getInstance(mContext);
    }

    private boolean m_bResult = false;
    private int mNeedQueryTime = 0;

    /**
     * Disables the cancel button first, then marks the chat message as cancelled through
     * ChatDbManager; only on success is share.oper broadcast with the message id so other screens
     * can update. On failure the button stays disabled and a toast shows the error.
     */
    private void afterCancelShareGallery(String strMsgId) {
        bottomCancelShareBtn.setEnabled(false);
        //取消分享
        if (ChatDbManager.getInstance(mContext).updateMessageIsSaveShareByID(2, null, strMsgId, error)) {
            Intent intent = new Intent("share.oper");
            intent.putExtra("msgId", strMsgId);
            intent.putExtra("shareoper", 2);//1保存 2取消
            mContext.sendBroadcast(intent);
        } else {
            ToastUtil.showMsg(mContext, "消息取消失败：" + error);
        }
    }

    /**
     * Disables the save button, then stores the saved flag and the new gallery id on the chat
     * message; on success it broadcasts share.oper with the message id, otherwise it shows the
     * error. The button stays disabled in both cases.
     */
    private void afterSaveGallery(String strMsgId, String strShareId) {
        bottomSaveShareBtn.setEnabled(false);
        if (ChatDbManager.getInstance(mContext).updateMessageIsSaveShareByID(1, strShareId, strMsgId, error)) {
            Intent intent = new Intent("share.oper");
            intent.putExtra("msgId", strMsgId);
            intent.putExtra("shareoper", 1);//1保存 2取消
            mContext.sendBroadcast(intent);
        } else {
            ToastUtil.showMsg(mContext, "消息保存失败：" + error);
        }
    }

    /**
     * Main-thread handler for newAddAdvCloudInfo. It reads m_bResult, which the worker thread
     * wrote before sending the message, and the CloudService passed as msg.obj.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case REQUEST_ADV_CLOUD_NEW:
                    mProgressDialog.dismiss();
                    // Only a successful run stores the advanced query with state 0 and links it to
                    // the gallery as vipCloudId; the progress dismissal above and the dialog below
                    // run in either case.
                    if (m_bResult) {
                        CloudService cloudService = (CloudService) msg.obj;
                        cloudService.state = 0;
                        if (!CloudDbManager.getInstance(mContext).addNewCloudToDb(cloudService, error)) {
                            ToastUtil.showMsg(mContext, "将新增云查询写入数据库失败！---" + error);
                        }

                        if (gallery != null) {
                            //记录新建的高级云查询在本地数据库中的id
                            gallery.setVipCloudId(cloudService.id);
                            // Galleries of type 908 get task state 1 here, as in the other save
                            // paths of this class.
                            if (gallery.getGalleryType() == 908) {
                                gallery.setTaskState(1);
                            }
                            if (!TaskDao.getInstance(mContext).saveOrUpdateGallery(gallery, true, error)) {
                                Toast.makeText(mContext, error.toString(), Toast.LENGTH_SHORT).show();
                            }else{
                                // The last-modified time is taken from the query's requestTime,
                                // parsed with the same formatter newAddAdvCloudInfo used to write
                                // it; if parsing fails the current time set just above is kept.
                                Date d = new Date();
                                try {
                                    d = Constant.SDF_REQUESTTIME_DB.parse(cloudService.requestTime);
                                } catch (ParseException e) {
                                    e.printStackTrace();
                                }
                                gallery.setLastModifyTime(String.valueOf(d.getTime()));
                                TaskDao.getInstance(mContext).updateLastModifyTimeById(gallery.getBizid(), gallery.getId(), gallery.getLastModifyTime(), error);

                            }
                        }
                    }
                    // The success dialog cannot be dismissed by the user; a 2000 ms timer observed
                    // on the main thread closes it.
                    final SuccessDialog dialog = new SuccessDialog(mContext, String.valueOf(15));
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
            }
        }
    };



    /**
     * Progress counters for the local-upload phase: uploadSync resets them, its subscriber counts
     * up, and afterHandleLocalRecords proceeds only once they are equal.
     */
    private int handledLocalRecordNum = 0;
    private int totalLocalRecordNum = 0;

    /**
     * Final step of sync, acting only once every local record has been handled. With no local
     * records left it posts the comma-joined ids of applied server records and stores the oid
     * returned; otherwise it rebuilds an operation-record database from the local records and
     * passes it to DetailUploadTask.
     */
    private void afterHandleLocalRecords(StringBuffer strDataTemp, List<OperRecord> localUnhandledRecordList) {
        if (handledLocalRecordNum == totalLocalRecordNum) {
            if (CollectionUtil.isEmpty(localUnhandledRecordList)) {
                OkhttpUtils okhttpUtils = OkhttpUtils.getInstance();
                mApp.getSurveyLogic();
                // The post runs on the io scheduler and reports on the main thread; the
                // subscription is kept in synDisposable so the cancel button can stop it.
                synDisposable = okhttpUtils
                        .uploadSync(SurveyLogic.getUrlPrefix(), strDataTemp.toString() , null, null)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Consumer<String>() {
                            @Override
                            public void accept(String response) throws Exception {
                                // The oid comes from the response's data field, with an empty
                                // string when the field is absent.
                                GwJSONObject jsonObject = new GwJSONObject(new JSONObject(response));
                                String oid = jsonObject.getString("data", null, "");
                                // A failed updateInTransaction is only logged; the dialog
                                // dismissal, success toast and reload still follow.
                                if (!TaskDao.getInstance(mContext).updateInTransaction(oid, gallery.getId(), error)) {
                                    Log.e("haha", "run: " + error);
                                }
                                if (uploadDialog != null)
                                    uploadDialog.dismiss();
                                ToastUtil.showMsg(mContext, "同步成功");
                                refreshGallery();
                            }
                        }, new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                Log.e("haha", "accept: " + throwable.getMessage());
                                synFailed("上传失败：" + throwable.getMessage());
                            }
                        });
            } else {
                //待处理操作
                if (!OperRecordDb.getInstance(mContext).rebuildDb(localUnhandledRecordList, error)) {
                    // If the records cannot be written into the database file, sync ends here with
                    // the error text.
                    synFailed("数据导入db失败：" + error);
                } else {
                    // rebuildDb must leave Gallery_OperRecord.db in GALLERY_DB_DIR_PATH; without
                    // that file the upload is not started.
                    File dbFile = new File(SurveyApp.GALLERY_DB_DIR_PATH + File.separator + "Gallery_OperRecord.db");
                    if (!dbFile.exists()) {
                        Log.e("haha", "uploadSync: db文件不存在");
                        synFailed("uploadSync: db文件不存在");
                    } else {
                        // DetailUploadTask receives this manager, the joined id list, the database
                        // file and the records.
                        ThreadUtil.runOnSubThreadC(new DetailUploadTask(this, strDataTemp, dbFile, localUnhandledRecordList));
                    }
                }
            }
        }
    }





    /**
     * Routes every button to onClick and wires the audio button: 180 as its maximum record time,
     * permission checks on press, sheet locking while held, and the save flow when recording
     * finishes. The share buttons get their own listeners.
     */
    private void bindClick() {
        backSnapDetail.setOnClickListener(this);
        photoSnapDetail.setOnClickListener(this);
        wySnapDetail.setOnClickListener(this);
        wyJbxxDetail.setOnClickListener(this);
        snapDetailDel.setOnClickListener(this);
        snapDetailSave.setOnClickListener(this);
        snapDetailBack.setOnClickListener(this);
        dikuaiImg.setOnClickListener(this);
        snapDetailIvFocus.setOnClickListener(this);
        snapDetailIvLocate.setOnClickListener(this);
        snapDetailIvCloud.setOnClickListener(this);
        snapDetailIvNav.setOnClickListener(this);
        snapDetailIvArchive.setOnClickListener(this);
        delPhotoReal.setOnClickListener(this);
        savePhotoReal.setOnClickListener(this);
        backPhotoReal.setOnClickListener(this);
        snapToTask.setOnClickListener(this);
        iv_sync.setOnClickListener(this);
        // The permission check runs once at bind time and again on any press made without the
        // permission.
        audioRecordBt.setMaxRecordTime(180);
        checkAudioRecordPermission();
        // Re-reads RECORD_AUDIO on every press so the button's flag matches the current grant.
        // Returning false lets the button's own touch handling run.
        audioRecordBt.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    Boolean hasPermission = ContextCompat.checkSelfPermission(mContext, "android.permission.RECORD_AUDIO") == PackageManager.PERMISSION_GRANTED;
                    if (hasPermission) {
                        if (!audioRecordBt.hasRecordPermission()) {
                            audioRecordBt.setHasRecordPromission(true);
                        }
                    } else {
                        if (audioRecordBt.hasRecordPermission()) {
                            audioRecordBt.setHasRecordPromission(false);
                        }
                        Toast.makeText(mContext, "请打开录音权限，录音功能无法使用！", Toast.LENGTH_SHORT).show();
                        checkAudioRecordPermission();
                    }
                }
                return false;
            }
        });
        // Sheet scrolling is disabled while the record button is held, so dragging a finger during
        // recording does not move the sheet.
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
        // Turns a finished recording into a Media row. Duration and path are worked out inside
        // Observable.create, then saved to TaskDao and added to the situation fragment; errors
        // close the dialog and show their message. Nothing happens if the situation fragment does
        // not exist.
        audioRecordBt.setAudioFinishRecorderListener(new AudioRecordButton.OnRecordFinishListener() { //录音结束回调
            @Override
            public void onRecordFinish(float audioLength, final String filePath) { //为录制的文件长度 和 路径
                if (situationFragment != null) {
                    if (mProgress == null) {
                        mProgress = new ProgressDialog(mContext);
                        mProgress.setCanceledOnTouchOutside(false);
                    }
                    mProgress.setMessage("loading...");
                    mProgress.show();

                    Observable.create(new ObservableOnSubscribe<Media>() {
                        @Override
                        public void subscribe(ObservableEmitter<Media> emitter2) throws Exception { //耗时操作
                            // MediaPlayer.create returns null when the file cannot be opened,
                            // which becomes the error path below.
                            MediaPlayer mediaPlayer = MediaPlayer.create(mContext, Uri.parse(filePath));
                            if (mediaPlayer != null) {
                                int length = mediaPlayer.getDuration();//得到的时长是毫秒

                                mediaPlayer.release();
                                // Whole seconds, rounded down and at least 1: 2500 ms gives 2, 400
                                // ms gives 0 and then 1.
                                int timeLength = length / 1000;//毫秒转化为秒

                                if (timeLength == 0) {
                                    timeLength = 1;
                                }
                                Media media = new Media();
                                media.setId(UUID.randomUUID().toString());
                                media.setLocalPath(filePath);
                                media.setType(3);
                                media.setTime(System.currentTimeMillis() + "");//添加对象的毫秒数来当时间

                                media.setTimeLength(timeLength);
                                media.setGalleryOrDailyTaskId(gallery.getId());//关联快拍对象
                                File audioFile = new File(filePath);
                                // Server path is media/user id/gallery id/creation
                                // millis/type/file name, with type 3 for audio, for example
                                // media/u1/g1/1234/3/a.mp3.
                                media.setServerpath("media/" + mApp.getUserID() + "/" + gallery.getId() + "/" + media.getTime() + "/" + media.getType() + "/" + audioFile.getName());
                                emitter2.onNext(media);
                                emitter2.onComplete();
                            } else {
                                emitter2.onError(new Throwable("录音文件获取失败！"));
                            }
                        }
                    }).compose(RxJavaUtil.transformerToMain()).subscribe(new Consumer<Media>() {
                        @Override
                        public void accept(Media media) throws Exception {  //成功的回调
                            if (mProgress != null && mProgress.isShowing()) {
                                mProgress.dismiss();
                            }
                            // The third argument is true for every gallery type except 908.
                            if (!TaskDao.getInstance(mContext).saveMediaToDb(media, gallery, gallery.getGalleryType() != 908, error)) {
                                Toast.makeText(mContext, "保存语音失败：" + error.toString(), Toast.LENGTH_SHORT).show();
                            } else {
                                situationFragment.addAudio(media);
                            }
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {//失败
                            if (mProgress != null && mProgress.isShowing()) {
                                mProgress.dismiss();
                            }
                            Toast.makeText(mContext, String.valueOf(throwable.getMessage()), Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        });
        // Without a usable share id, meaning null, empty or the text null, the gallery is accepted
        // by its own id; otherwise it is accepted by share id.
        bottomSaveShareBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mShareId == null || mShareId.equals("") || mShareId.equalsIgnoreCase("null")) {
                    saveShareGallery(gallery.getId());
                } else {
                    saveNewGallery(mShareId);
                }
            }
        });
        // Chooses the cancel call the same way as the save button: by gallery id and target for
        // shares without an id, otherwise by share id.
        bottomCancelShareBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mShareId == null || mShareId.equals("") || mShareId.equalsIgnoreCase("null")) {
                    cancelMyShareOldGallery(gallery.getId(), mUserTarget);
                } else {
                    cancelMyShareGallery(mShareId);
                }
            }
        });
    }

    /**
     * 取消我的分享的云调查
     *
     * @param id 取消我的分享的云调查 id
     */
    private void cancelMyShareGallery(String id) {
        // An empty id stops here with a toast, before any dialog or network call.
        if (TextUtils.isEmpty(id)) {
            ToastUtil.showMsg(mContext, "云调查分享id为空");
            return;
        }
        // The progress dialog is created once and reused by the other share and query calls.
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(mContext);
            Common.SetProgressDialog(mProgressDialog, 0);
        }
        mProgressDialog.setMessage("数据获取中...");
        mProgressDialog.show();
        // The server call runs inside Observable.create; success hands the chat message id to
        // afterCancelShareGallery, failure shows the error text as a toast.
        Observable
                .create(new ObservableOnSubscribe<String>() {
                    @Override
                    public void subscribe(ObservableEmitter<String> emitter) throws Exception {
                        boolean isSuccess = mApp.getSurveyLogic().cancelMyShareGallery(id, error);
                        if (isSuccess) {
                            emitter.onNext("取消成功！");
                        } else {
                            emitter.onError(new Throwable(error.toString()));
                        }
                    }
                })
                .compose(RxJavaUtil.transformerToMain())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String s) throws Exception {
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
     * 取消我的分享的云调查
     * @param galleryId 取消我的分享的云调查id
     * @param userTarget 分享目标
     */
    private void cancelMyShareOldGallery(String galleryId, String userTarget) {
        // Same flow as cancelMyShareGallery, but the server call is keyed by gallery id and share
        // target.
        if (TextUtils.isEmpty(galleryId)) {
            ToastUtil.showMsg(mContext, "云调查id为空");
            return;
        }
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(mContext);
            Common.SetProgressDialog(mProgressDialog, 0);
        }
        mProgressDialog.setMessage("数据获取中...");
        mProgressDialog.show();
        Observable
                .create(new ObservableOnSubscribe<String>() {
                    @Override
                    public void subscribe(ObservableEmitter<String> emitter) throws Exception {

                        boolean isSuccess = mApp.getSurveyLogic().cancelMyShareOldGallery(galleryId, userTarget, error);
                        if (isSuccess) {
                            emitter.onNext("取消成功！");
                        } else {
                            emitter.onError(new Throwable(error.toString()));
                        }
                    }
                })
                .compose(RxJavaUtil.transformerToMain())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String s) throws Exception {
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
     * 地图缩放到快拍的图形及媒体位置
     *
     * @param gallery 快拍对象
     * @return 是否成功
     */
    private boolean focusAndZoomToGalleryShape(Gallery gallery) {
        // Collects the shape points and adds every photo (type 1) position, then fits the map to
        // all of them. Returns false only when the shape yields null and there are no photos.
        ArrayList<GeoPoint> geoPoints = MapUtil.getGeoPointList(gallery);
        for (Media media : medias) {
            if (media.getType() == 1) {
                // Degrees become E6 integers by multiplying by a million and truncating:
                // 36.1234567 becomes 36123456.
                GeoPoint geoPoint = new GeoPoint((int) (media.getLat() * 1E6), (int) (media.getLon() * 1E6));
                if (geoPoints != null && geoPoints.size() != 0) {
                    // Each photo is inserted just before the last shape point, so a closing vertex
                    // stays last: [A,B,C,A] with photo P becomes [A,B,C,P,A].
                    geoPoints.add(geoPoints.size() - 1, geoPoint);
                } else {
                    if (geoPoints == null) {
                        geoPoints = new ArrayList<>();
                    }
                    geoPoints.add(geoPoint);
                }
            }
        }
        // Returns true even for an empty list; zoomToBound then receives no points.
        if (geoPoints != null) {
            zoomToBound(geoPoints);
            return true;
        }
        return false;
    }

    /**
     * 地图缩放到快拍的图形，无图形时缩放到媒体位置
     *
     * @param gallery 快拍对象
     * @return 是否成功
     */
    private boolean focusAndZoomToGalleryShapeOrMedia(Gallery gallery) {
        // Unlike focusAndZoomToGalleryShape, photos are used only when the shape yields no points;
        // a shape alone is enough to frame the map.
        if (gallery == null) {
            return false;
        }
        ArrayList<GeoPoint> geoPoints = MapUtil.getGeoPointList(gallery);
        // A non-empty shape decides the framing and the media are not read.
        if (CollectionUtil.isNotEmpty(geoPoints)) {
            zoomToBound(geoPoints);
            return true;
        }
        // Only photos (type 1) count; video and drone media are not used as a fallback.
        ArrayList<GeoPoint> mediaPoints = new ArrayList<>();
        for (Media media : medias) {
            if (media.getType() == 1) {
                mediaPoints.add(new GeoPoint((int) (media.getLat() * 1E6), (int) (media.getLon() * 1E6)));
            }
        }
        if (CollectionUtil.isNotEmpty(mediaPoints)) {
            zoomToBound(mediaPoints);
            return true;
        }
        return false;
    }

    /**
     * 获取快拍的中心点
     */
    private PubDef.GwPoint getGalleryCenter() {
        // Returns the shape's bound center, otherwise the average of its points, otherwise the
        // first photo's position; with none of these the point stays 0,0, which navToGallery
        // treats as no destination.
        PubDef.GwPoint point = new PubDef.GwPoint();
        if (gallery == null) {
            return point;
        }
        // A null list means no shape; an empty list still takes the shape branch.
        ArrayList<GeoPoint> geoPoints = MapUtil.getGeoPointList(gallery);
        if (geoPoints != null) {
            GeoBound geoBound = new GeoBound(geoPoints);
            GeoPoint geoCenter = geoBound.mGeoCenter;
            // GeoBound's center is preferred; the average below is only used when it is null.
            if (geoCenter != null) {
                return PubDef.GeoPointToGwPoint(geoCenter);
            }
            // Average of the E6 coordinates, e.g. 36100000 and 36200000 give 36150000.
            double dLat = 0, dLon = 0;
            for (int i = 0; i < geoPoints.size(); i++) {
                dLat += geoPoints.get(i).getLatitudeE6();
                dLon += geoPoints.get(i).getLongitudeE6();
            }
            dLat = dLat / geoPoints.size();
            dLon = dLon / geoPoints.size();
            // The cast applies to the E6 average before the division, so it is truncated to whole
            // E6 units: 36123456.7 gives 36.123456.
            point.dLat = (int) dLat / 1e6;
            point.dLon = (int) dLon / 1e6;
        } else {
            // In preview the displayed list is used; otherwise the media are read from TaskDao.
            if (mIsOnlinePreview) {
                for (Media media : medias) {
                    if (media.getType() == 1) {
                        point.dLat = media.getLat();
                        point.dLon = media.getLon();
                        break;
                    }
                }
            } else {
                // This local list shadows the field, so the lookup does not change the media on
                // screen.
                List<Media> medias = new ArrayList<>();
                boolean res = TaskDao.getInstance(mContext).loadMediaListByGalleryId(gallery.getId(), medias, error);
                if (res) {
                    for (Media media : medias) {
                        if (media.getType() == 1) {
                            point.dLat = media.getLat();
                            point.dLon = media.getLon();
                            break;
                        }
                    }
                }
            }

        }
        return point;
    }

    private MarkerStyleBuilder getNomalMSB() {
        // Unselected arrow for photo and video markers, 18 units and scaled with screen density.
        MarkerStyleBuilder markerStyleBuilder_landIcon = new MarkerStyleBuilder();
        markerStyleBuilder_landIcon.setBitmap(PubDef.resIdToGwBitmap(mContext, R.drawable.picture_arrow_0));
        markerStyleBuilder_landIcon.setScaleWithDPI(true);
        markerStyleBuilder_landIcon.setSize(18.0f);
        return markerStyleBuilder_landIcon;
    }

    private MarkerStyleBuilder getPlaneMSB(int res) {
        // Larger 26-unit icon for drone photos and drone video; the caller picks the normal or
        // selected drawable.
        MarkerStyleBuilder markerStyleBuilder_landIcon = new MarkerStyleBuilder();
        markerStyleBuilder_landIcon.setBitmap(PubDef.resIdToGwBitmap(mContext, res));
        markerStyleBuilder_landIcon.setScaleWithDPI(true);
        markerStyleBuilder_landIcon.setSize(26.0f);
        return markerStyleBuilder_landIcon;
    }

    private MarkerStyleBuilder getSelMSB() {
        // Same size as the normal arrow but with the selected drawable, so a selected marker keeps
        // its footprint on the map.
        MarkerStyleBuilder markerStyleBuilder_landIcon = new MarkerStyleBuilder();
        markerStyleBuilder_landIcon.setBitmap(PubDef.resIdToGwBitmap(mContext, R.drawable.sel_picture_arrow_0));
        markerStyleBuilder_landIcon.setScaleWithDPI(true);
        markerStyleBuilder_landIcon.setSize(18.0f);
        return markerStyleBuilder_landIcon;
    }

    /**
     * 获取展示分析类型JSON
     */
    private String getDistplayAnalyzeTypeJson(String dJZLDWMC) {
        // Builds a one-key JSON object mapping the display name of analyze mode 1 to the given
        // text; if put fails, the result is the empty object {}.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put(CloudAnalyzeMode.getCloudAnalyzeModeName(mContext, 1), dJZLDWMC);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    /**
     * 初始化图层
     */
    private void initLayer() {
        // Removes any previous gallery layer before adding a new one, so repeated initUI calls do
        // not stack layers on the map view.
        if (m_layerPolygon != null) {
            ((MainActivity) (mContext)).getMapView().getLayers().remove(m_layerPolygon);
        }
        // Uses a KD-tree index in the map's base projection.
        m_vdsPolygon = new LocalVectorDataSource(m_proj, LocalSpatialIndexType.LOCAL_SPATIAL_INDEX_TYPE_KDTREE);
        m_layerPolygon = new VectorLayer(m_vdsPolygon);
        ((MainActivity) (mContext)).getMapView().getLayers().add(m_layerPolygon);
        m_layerPolygon.setVisible(true);
        // Returning false lets clicks on the gallery layer pass through to other listeners.
        m_layerPolygon.setVectorElementEventListener(new VectorElementEventListener() {
            @Override
            public boolean onVectorElementClicked(VectorElementClickInfo vectorElementClickInfo) {
                return false;
            }
        });
    }





    private void initUI() {
        // The layout is inflated only when no view exists; destroyLayout and removeLayout null it
        // so the next addLayout inflates again.
        if (snapDetailLayout == null) {
            this.snapDetailLayout = (ViewGroup) LayoutInflater.from(mContext).inflate(R.layout.snap_detail_layout, null);
        }
        backSnapDetail = (ImageView) snapDetailLayout.findViewById(R.id.back_snap_detail);
        scrollLayout = (ScrollLayout) snapDetailLayout.findViewById(R.id.scroll_layout);
        photoSnapDetail = (LinearLayout) snapDetailLayout.findViewById(R.id.photo_snap_detail);

        wySnapDetail = (LinearLayout) snapDetailLayout.findViewById(R.id.wy_snap_detail);

        wyJbxxDetail = (LinearLayout) snapDetailLayout.findViewById(R.id.wy_jbxx_detail);

        frame = (OnInterceptFramLayout) snapDetailLayout.findViewById(R.id.frame);
        iv_sync= (ImageView) snapDetailLayout.findViewById(R.id.iv_task_detail_sync);

        bdsActionLayout = (FrameLayout) snapDetailLayout.findViewById(R.id.bds_action_layout);
        snapDetailDel =(ImageView) snapDetailLayout.findViewById(R.id.snap_detail_del);
        snapDetailSave= (ImageView) snapDetailLayout.findViewById(R.id.snap_detail_save);
        snapDetailBack= (ImageView) snapDetailLayout.findViewById(R.id.snap_detail_back);
        iv_satellite= (ImageView) snapDetailLayout.findViewById(R.id.activity_selfcamera_iv_satellite);
        tv_satellite= (TextView) snapDetailLayout.findViewById(R.id.activity_selfcamera_tv_satellite);

        // One listener object is reused across openings; destroyLayout and removeLayout remove it
        // from GpsUtils before the next add.
        if(mOnSatelliteListener==null){
            mOnSatelliteListener=new GpsUtils.OnSatelliteListener() {
                @Override
                public void onSatelliteChange() {
                    GpsUtils.refreshSatellite(iv_satellite,tv_satellite);
                }
            };
        }
        mGpsUtils.addOnSatelliteListener(mOnSatelliteListener);

        snapDetailWidgets = (RelativeLayout) snapDetailLayout.findViewById(R.id.snap_detail_widgets);
        snapDetailIvFocus=(ImageView) snapDetailLayout.findViewById(R.id.snap_detail_iv_focus);
        snapDetailIvLocate=(ImageView) snapDetailLayout.findViewById(R.id.snap_detail_iv_locate);
        snapDetailIvCloud = (ImageView) snapDetailLayout.findViewById(R.id.snap_detail_iv_cloud);
        snapDetailIvNav = (ImageView) snapDetailLayout.findViewById(R.id.snap_detail_iv_nav);
        snapDetailIvArchive = (ImageView) snapDetailLayout.findViewById(R.id.snap_detail_iv_archive);
        bottomActionLayout = (LinearLayout) snapDetailLayout.findViewById(R.id.bottom_action_layout);
        delPhotoReal = (LinearLayout) snapDetailLayout.findViewById(R.id.del_photo_real);
        savePhotoReal = (LinearLayout) snapDetailLayout.findViewById(R.id.save_photo_real);
        backPhotoReal = (LinearLayout) snapDetailLayout.findViewById(R.id.back_photo_real);

        // Example: a real height of 2000 px on a density-3 screen gives 1000 + 162 = 1162 px.
        maxOffset = (int) (DensityUtil.getRealHeight(mContext) * 0.5) + DensityUtil.dip2px(mContext, 54);
        scrollLayout.setMaxOffset(maxOffset);
        exitOffset = DensityUtil.dip2px(mContext, 104);
        scrollLayout.setExitOffset(exitOffset);
        // Exiting lets the sheet collapse to exitOffset; horizontal scrolling is off so horizontal
        // swipes go to the fragments inside.
        scrollLayout.setIsSupportExit(true);
        scrollLayout.setAllowHorizontalScroll(false);
        scrollLayout.setOnScrollChangedListener(mOnScrollChangedListener);

        // The sheet starts fully open on every inflation.
        scrollLayout.setToOpen();

        bottomSaveShareBtn = (Button) snapDetailLayout.findViewById(R.id.bottom_save_share);

        bottomCancelShareBtn = (Button) snapDetailLayout.findViewById(R.id.bottom_cancel_share);

        bottomAction = (LinearLayout) snapDetailLayout.findViewById(R.id.bottom_action);

        audioRecordBt = (AudioRecordButton) snapDetailLayout.findViewById(R.id.audioRecord_bt);

        dikuaiImg = snapDetailLayout.findViewById(R.id.dikuai_img);

        snapToTask= (ImageView) snapDetailLayout.findViewById(R.id.snap_to_task);

        String roleId=(String) SharedPrefrencesUtil.getData(mContext, "user", "roleids", "");
        if(!"10007".equals(mApp.getRoleId()))
            snapDetailIvCloud.setVisibility(View.VISIBLE);
        else
            snapDetailIvCloud.setVisibility(View.INVISIBLE);

        // Role 10007 with an already applied gallery gets a read-only screen: the frame intercepts
        // touches, the plot and record buttons are disabled, the sheet intercepts its children's
        // touches, and a one-button notice explains why.
        if("10007".equals(mApp.getRoleId())&&gallery.isApply()) {
            frame.setIntercept(true);
            dikuaiImg.setEnabled(false);
            audioRecordBt.setEnabled(false);
            scrollLayout.needIntercepted = true;
            TwoButtonDialog dialog = new TwoButtonDialog(mContext, "巡查拍照已提交，不支持再次编辑", null,2);
            dialog.setButtonTexts(null, "确认");
            dialog.setListener(new TwoButtonDialog.TwoButtonDialogListener() {
                @Override
                public void onPositiveClick(TwoButtonDialog dialog) {
                    dialog.dismiss();
                }

                @Override
                public void onNegativeClick(TwoButtonDialog dialog) {
                    dialog.dismiss();
                }
            });
            dialog.show();
            dialog.setWidthRatio(0.85);
        }else{
            frame.setIntercept(false);
            dikuaiImg.setEnabled(true);
            audioRecordBt.setEnabled(true);
            scrollLayout.needIntercepted=false;
        }

        // 需要在 scrollLayout.setOnScrollChangedListener 调用后，手动刷新下具体浮标的状态
        refreshWidgetLoc(scrollLayout.getCurrentStatus());

        // Listeners are bound only after every view above has been looked up, since bindClick
        // dereferences them all.
        bindClick();

        // The layer is rebuilt with each inflation; showLayerData and the marker methods need
        // m_vdsPolygon to exist.
        initLayer();

        // This check runs after the role check above and sets the cloud button's final visibility:
        // stored role ids containing 10031 or 10032 hide it, anything else shows it.
        String roleIds=(String) SharedPrefrencesUtil.getData(mContext, "user", "roleids", "");
        if(!TextUtils.isEmpty(roleIds)&&(roleIds.contains("10031")||roleIds.contains("10032"))){
            snapDetailIvCloud.setVisibility(View.INVISIBLE);
        }
        else{
            snapDetailIvCloud.setVisibility(View.VISIBLE);
        }
        ((View) snapDetailIvCloud.getParent()).setVisibility(snapDetailIvCloud.getVisibility()); // its word with it
    }

    /**
     * 第三方导航
     * @param type  1为百度导航  2为高德导航
     * @param poi   目的地
     */
    private void intoGuideMap(int type,PubDef.GwPoint poi) {
        // Asks SurveyLogic to accept the destination first; on failure the message in buffer is
        // shown, written to the crash log, and no app is launched.
        StringBuffer buffer = new StringBuffer();
        Intent intent = new Intent();

        // Type 1 opens Baidu Map; any other value opens Gaode Map.
        if (type == 1) {
            if (!mApp.getSurveyLogic().getBaiDu(poi, buffer)) {
                ToastUtil.showMsg(mContext, "导航失败" + buffer.toString());
                LogUtils2.writeCrashLog(mContext, "百度导航失败" + buffer.toString());
                return;
            }
            intent.setData(Uri.parse(
                    "baidumap://map/navi?location=" + poi.dLat + "," + poi.dLon));
        } else {
            if (!mApp.getSurveyLogic().getGaoDe(poi, buffer)) {
                ToastUtil.showMsg(mContext, "导航失败" + buffer.toString());
                LogUtils2.writeCrashLog(mContext, "高德导航失败" + buffer.toString());
                return;
            }
            // Gaode route URI with the destination as dlat/dlon; the other parameters are fixed.
            intent.setData(Uri.parse(
                    "androidamap://route?sourceApplication=softname" +
                            "&dlat=" + poi.dLat
                            + "&dlon=" + poi.dLon + "&dname=目的地" + "&dev=0&m=0&t=2" + "&showType=1"));
        }
        // startActivity is called without checking that an app handles the URI; navToGallery
        // checks the installed packages before calling this.
        mContext.startActivity(intent);
    }

    private void invalidateScrollLayout(ScrollLayout.Status status) {
        // Re-applies the current status after the offsets change so the sheet snaps to the new
        // heights; other states are left alone.
        switch (status) {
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

    //定位
    private boolean locate(boolean isFirst){
        // Refreshes the location state; 3 means no fix and returns false, 1 means a stale fix that
        // still zooms. Warnings show only when isFirst, i.e. when the user pressed the locate
        // button.
        if(myLocationOverlay==null)
            myLocationOverlay= mApp.getMyLocationOverlay();
        AtomicInteger locWarnType=new AtomicInteger();
        // Fills locWarnType from the overlay, the cell-location setting and the last Gaode fix and
        // its time.
        LocationStateUpdater.updateLocationState(myLocationOverlay,Common.IS_LOCATE_BY_CELL, mApp.getGaodeLocation(), 60000L, mApp.getGaodedLocationTime(), 200,locWarnType);
        Log.i("setLocate","locWarnType:"+locWarnType);
        if (locWarnType.get() == 3) {
            if(isFirst){
                ToastUtil.showMsg(mContext,"暂未定位到您的位置");
            }
            return false;
        }
        else if(locWarnType.get() == 1) {
            if(isFirst){
                ToastUtil.showMsg(mContext,"未获取到最新位置，请在开阔处重新定位！");
            }
        }
        // The map focus is compared with lastLoca to see whether the map has moved since the last
        // locate.
        MapPos mapPos=((MainActivity)mContext).getMapView().getFocusPos();
        GeoPoint current=PubDef.getGeoPointFromPosOnMap(m_proj,mapPos);
        if(lastLoca!=null){

            // A difference of at most 10 E6 units on both axes, about a metre, counts as unmoved:
            // no zoom, and the call still reports success.
            if(Math.abs(lastLoca.getLongitudeE6()-current.getLongitudeE6())<=10&&
                    Math.abs(lastLoca.getLatitudeE6()-current.getLatitudeE6())<=10)
                return true;

            // Zooms to level 16 on the overlay's current point and then records the new focus as
            // lastLoca.
            zoomToCenter(myLocationOverlay.getCurrentPoint(),16);
           mapPos=((MainActivity)mContext).getMapView().getFocusPos();
            current=PubDef.getGeoPointFromPosOnMap(m_proj,mapPos);
            lastLoca=current;
        }else{
            zoomToCenter(myLocationOverlay.getCurrentPoint(),16);
            lastLoca=current;
        }

        return true;

    }

    private void moveToCenter(GeoPoint loc){
        // In GCJ-02 mode the point is converted first, matching the coordinates of the drawn
        // layer.
        if(mApp.is_gcj02)
            loc= GCJ02Util.gps84ToGcj02Geo(loc);

        // Reads the latitudes at the top of the map below the status bar and at the bottom of the
        // screen.
        ScreenPos leftTopScreenPos=new ScreenPos(0,DensityUtil.getStatusBarHeight(mContext));
        ScreenPos rightBottomScreenPos=new ScreenPos(DensityUtil.getScreenWidth(mContext),DensityUtil.getScreenHeight(mContext));
        MapPos leftTopMapPos=((MainActivity)mContext).getMapView().screenToMap(leftTopScreenPos);
        MapPos rightBottomMapPos=((MainActivity)mContext).getMapView().screenToMap(rightBottomScreenPos);
        GeoPoint leftTopGeopoint = PubDef.getGeoPointFromPosOnMap(m_proj,leftTopMapPos);
        GeoPoint rightBottomGeoPoint=PubDef.getGeoPointFromPosOnMap(m_proj,rightBottomMapPos);

        // Screen y of the sheet's top edge, the screen height minus maxOffset plus 44dp.
        ScreenPos tempScreenPos=new ScreenPos(DensityUtil.getScreenWidth(mContext),DensityUtil.getScreenHeight(mContext)-(maxOffset-DensityUtil.dip2px(mContext,44)));
        MapPos tempMapPos=((MainActivity)mContext).getMapView().screenToMap(tempScreenPos);
        GeoPoint tempGeoPoint1=PubDef.getGeoPointFromPosOnMap(m_proj,tempMapPos);
        int newX=loc.getLongitudeE6();
        // Shifts the focus by half the difference between the full-screen and visible latitude
        // spans. Example: top 36010000, bottom 35990000, sheet edge 36000000 gives lat − 10000 +
        // 5000 = lat − 5000, so the focus moves south and the point shows higher, above the sheet.
        int newY=(int)(loc.getLatitudeE6()+1.0f/2*(rightBottomGeoPoint.getLatitudeE6()-leftTopGeopoint.getLatitudeE6()) -1.0f/2*(tempGeoPoint1.getLatitudeE6()-leftTopGeopoint.getLatitudeE6()));
        GeoPoint current=new GeoPoint(newY,newX);

        ((MainActivity)mContext).getMapView().setFocusPos(PubDef.getPosOnMapFromGeoPoint(m_proj,current),0.5f);

    }

    private void intoGuideMap(int type){
        // Destination is the gallery's own lat/lon; when either is 0 it falls back to the first
        // photo's position, and with no media at all it returns without navigating.
        PubDef.GwPoint a=new PubDef.GwPoint();
        Intent intent=new Intent();
        if(gallery==null)
            return;
        // A coordinate of exactly 0 counts as missing.
        if(gallery.getLon()==0||gallery.getLat()==0){
            if(medias.size()==0)
                return;
            else{
                List<Media> list=new ArrayList<>();
                for(Media m:medias){
                    if(m.getType()==1)
                        list.add(m);
                }
                if(list.size()!=0){
                    Media m=list.get(0);
                    a.dLon=m.getLon();
                    a.dLat=m.getLat();
                }
            }
        }else{
            a.dLat=gallery.getLat();
            a.dLon=gallery.getLon();
        }


        // Same launch logic as the two-argument overload, but failures go into the shared error
        // buffer.
        if(type==1) {
            if (!mApp.getSurveyLogic().getBaiDu(a, error)) {
                ToastUtil.showMsg(mContext, "导航失败" + error.toString());
                LogUtils2.writeCrashLog(mContext, "百度导航失败" + error.toString());
                return;
            }
            intent.setData(Uri.parse("baidumap://map/navi?location=" + a.dLat + "," + a.dLon));
        }else {

            if (!mApp.getSurveyLogic().getGaoDe(a, error)) {
                ToastUtil.showMsg(mContext, "导航失败" + error.toString());
                LogUtils2.writeCrashLog(mContext, "高德导航失败" + error.toString());
                return;
            }
            intent.setData(Uri.parse("androidamap://route?sourceApplication=softname&dlat=" + a.dLat + "&dlon=" + a.dLon + "&dname=目的地" + "&dev=0&m=0&t=2"
                    + "&showType=1"));
        }
        mContext.startActivity(intent);
        return;

    }

    // 导航到图斑中心点，按已安装的地图应用选择百度或高德
    private void navToGallery(){
        // Needs an online login and a network connection; otherwise a toast explains why nothing
        // happens.
        if(!mApp.isOnlineLogin()){
            ToastUtil.showMsg(mContext,"离线登录状态，不支持使用该功能!");
            return;
        }
        if(!ConnectUtil.isNetworkConnected(mContext)){
            ToastUtil.showMsg(mContext,"当前网络连接不可用，请打开网络后再重试！");
            return;
        }
        // Zero latitude or longitude means getGalleryCenter found no shape and no photo.
        PubDef.GwPoint poi=getGalleryCenter();
        if(poi.dLat!=0&&poi.dLon!=0){
            // With both apps installed NavGuideDialog lets the user choose, and the index it
            // reports is passed on as the type; with one app installed it opens directly.
            if(MapUtil.isInstalled(mContext,"com.baidu.BaiduMap")&&MapUtil.isInstalled(mContext,"com.autonavi.minimap")){
                showGuideDialog(poi);
                return;
            }
            if(MapUtil.isInstalled(mContext,"com.baidu.BaiduMap")){
                intoGuideMap(1,poi);
                return;
            }
            if(MapUtil.isInstalled(mContext,"com.autonavi.minimap")){
                intoGuideMap(2,poi);
                return;
            }
            ToastUtil.showMsg(mContext,"没有安装百度地图或高德地图");
            LogUtils2.writeCrashLog(mContext,"没有安装百度地图或高德地图");
            return;
        }
        ToastUtil.showMsg(mContext,"无地块边界或照片，无法设置目的地！");
    }

    private void newAddAdvCloudInfo(CloudService searchCloudInfo) {
        // Builds a follow-up query that copies the geometry, area, radius, center and region of
        // searchCloudInfo and keeps its id as parentId. A worker thread then fetches temporal
        // lists for four analysis types, submits the query and posts REQUEST_ADV_CLOUD_NEW to
        // mHandler.
        final CloudService cloudInfo = new CloudService();
        // Pads ask for 530 by 426 pictures; other devices keep the CloudService defaults.
        if (PhoneUtil.isPad(mContext)) {
            cloudInfo.picWidth = 530;
            cloudInfo.picHeight = 426;
        }
        // Unlike sendNewCloudQuery, which sets 0, this query sets isCoorTrans to 1.
        cloudInfo.isCoorTrans = 1;
        cloudInfo.id = UUID.randomUUID().toString();
        cloudInfo.missionId = searchCloudInfo.missionId;
        cloudInfo.parentId = searchCloudInfo.id;
        cloudInfo.type = searchCloudInfo.type;
        cloudInfo.mj = searchCloudInfo.mj;
        cloudInfo.radius = searchCloudInfo.radius;
        cloudInfo.shape = searchCloudInfo.shape;
        cloudInfo.wkt = searchCloudInfo.wkt;
        cloudInfo.centerLat = searchCloudInfo.centerLat;
        cloudInfo.centerLon = searchCloudInfo.centerLon;
        cloudInfo.regionCode = searchCloudInfo.regionCode;
        cloudInfo.regionName = searchCloudInfo.regionName;
        // The four fetches run in sequence and the first failure stops the chain, leaving
        // m_bResult false and the error text in error.
        ThreadUtil.runOnSubThreadS(new Runnable() {
            @Override
            public void run() {
                List<AnalyzeTypeTemporal> templist_yg = new ArrayList<AnalyzeTypeTemporal>();
                List<AnalyzeTypeTemporal> templist_dl = new ArrayList<AnalyzeTypeTemporal>();
                List<AnalyzeTypeTemporal> templist_jbnt = new ArrayList<AnalyzeTypeTemporal>();
                List<AnalyzeTypeTemporal> templist_gh = new ArrayList<AnalyzeTypeTemporal>();
                m_bResult = mApp.getSurveyLogic().getCloudAnalyzeTemporal("遥感影像分析", templist_yg, error);
                if (m_bResult) {
                    m_bResult = mApp.getSurveyLogic().getCloudAnalyzeTemporal("地类分析", templist_dl, error);
                    if (m_bResult) {
                        m_bResult = mApp.getSurveyLogic().getCloudAnalyzeTemporal("基本农田分析", templist_jbnt, error);
                        if (m_bResult) {
                            m_bResult = mApp.getSurveyLogic().getCloudAnalyzeTemporal("规划分析", templist_gh, error);
                            if (m_bResult) {
                                // The chosen analyses are four fixed names joined with the same
                                // separator used below.
                                StringBuilder analyzeTypeChooseJson = new StringBuilder();
                                StringBuilder analyzeTypeExchangeJson = new StringBuilder();
                                StringBuilder displayAnalyzeTypeChooseJson = new StringBuilder();
                                analyzeTypeChooseJson.append("审批备案分析").append("、").append("耕地等别分析").append("、").append("自然保护区分析").append("、").append("遥感影像分析");
                                // mNeedQueryTime grows by 4 × getQueryTime(2) for the fixed
                                // analyses, by getQueryTime(3) for each imagery and land-class
                                // temporal entry, and by getQueryTime(4). Example: 3 imagery and 2
                                // land entries add 4·t2 + 5·t3 + t4.
                                mNeedQueryTime += (CloudUtil.getQueryTime(2) * 4);

                                String yg = CloudUtil.getAnalyzeTypeTemporalStr("遥感影像分析", templist_yg);
                                String dl = CloudUtil.getAnalyzeTypeTemporalStr("地类分析", templist_dl);
                                String jbnt = CloudUtil.getAnalyzeTypeTemporalStr("基本农田分析", templist_jbnt);
                                String gh = CloudUtil.getAnalyzeTypeTemporalStr("规划分析", templist_gh);

                                // Joins the non-empty temporal strings in the order land class,
                                // imagery, basic farmland, planning, each followed by a separator
                                // that the step below removes from the end. Example: land X and
                                // planning Y give X、Y.
                                if(!TextUtils.isEmpty(dl)){
                                    displayAnalyzeTypeChooseJson.append(dl).append("、");
                                }
                                if(!TextUtils.isEmpty(yg)){
                                    displayAnalyzeTypeChooseJson.append(yg).append("、");
                                }
                                if(!TextUtils.isEmpty(jbnt)){
                                    displayAnalyzeTypeChooseJson.append(jbnt).append("、");
                                }
                                if(!TextUtils.isEmpty(gh)){
                                    displayAnalyzeTypeChooseJson.append(gh).append("、");
                                }
                                if(displayAnalyzeTypeChooseJson.length() > 0){
                                    displayAnalyzeTypeChooseJson.deleteCharAt(displayAnalyzeTypeChooseJson.length() - 1);
                                }

                                // The factor is the number of entries returned for the two lists,
                                // not the number of non-empty strings.
                                mNeedQueryTime += (CloudUtil.getQueryTime(3) * (templist_yg.size() + templist_dl.size()));

                                // The exchange string is three fixed names joined with |.
                                analyzeTypeExchangeJson.append(String.format(Locale.getDefault(),"%s|%s|%s",
                                        "基本农田保护",
                                        "基本农田分析",
                                        "地类分析"
                                        ));
                                mNeedQueryTime += (CloudUtil.getQueryTime(4));
                                // Choose and exchange strings are derived from the same three
                                // inputs; analyzeTypeChoose only receives output from
                                // getExchangeAnalyzeType.
                                cloudInfo.analyzeType_choose = CloudUtil.getDisplayAnalyzeTypeJson(mContext,null,analyzeTypeChooseJson.toString(),displayAnalyzeTypeChooseJson.toString(),analyzeTypeExchangeJson.toString());
                                StringBuilder analyzeTypeChoose = new StringBuilder();
                                cloudInfo.analyzeType_exchange = CloudUtil.getExchangeAnalyzeType(null,analyzeTypeChooseJson.toString(),displayAnalyzeTypeChooseJson.toString(),analyzeTypeExchangeJson.toString(),analyzeTypeChoose);
                                // Request time in the database format that mHandler later parses
                                // back into the last-modified time.
                                cloudInfo.requestTime = Constant.SDF_REQUESTTIME_DB.format(new Date());
                                cloudInfo.mod = CloudMod.Gallery.getValue();
                                String templong = CloudUtil.changeNotArrayDateToJson(cloudInfo);
                                // The server call's result overwrites m_bResult, which the handler
                                // reads to decide whether to store the query.
                                m_bResult = mApp.getSurveyLogic().addNewCloudQuery(cloudInfo.id, cloudInfo.bh, templong,
                                        cloudInfo.centerLon, cloudInfo.centerLat, cloudInfo.parentId, CloudMod.valueOf(cloudInfo.mod),true,new StringBuffer(),new StringBuffer(), error);
                            }
                        }
                    }
                }
                // The message is sent in every outcome so that mHandler always dismisses the
                // progress dialog.
                Message msg = new Message();
                msg.what = REQUEST_ADV_CLOUD_NEW;
                msg.obj = cloudInfo;
                mHandler.sendMessage(msg);
            }
        });
    }

    private void refreshDikuaiView() {
        // Selected state marks gallery type 908, for which onClick refuses shape drawing.
        dikuaiImg.setSelected(gallery.getGalleryType() == 908);
    }

    /**
     * Reloads the record after a sync. If it no longer exists locally, for example because a
     * server operation removed it, the screen closes; otherwise the fragments, map layer and icons
     * are refreshed from the database.
     */
    final void refreshGallery(){

        // A missing record closes the screen through destroyLayout and the base back handling,
        // bypassing this class's own backBtnClick and its save step.
        if(!TaskDao.getInstance(mContext.getApplicationContext()).isGalleryExist(gallery.getId(), error)){
            ToastUtil.showMsgInCenterLong(mContext,"云调查已被web端删除！");
            if (!fromPhoto){
                refreshListDatas();
            }
            destroyLayout();
            super.backBtnClick();
            return;
        }
        //读数据库更新状态
        if (TaskDao.getInstance(mContext.getApplicationContext()).getGalleryByIdFromDb(gallery, error)) {
            // The media list is reloaded into the shared field before the fragments refresh.
            TaskDao.getInstance(mContext).loadMediaByGalleryId(gallery.getId(), medias, error);
            photoFragment.refreshData();
            photoFragment.resetChange();

            // The reloaded record becomes the fragments' baseline so their change checks start
            // clean.
            situationFragment.setOrginGallery(gallery);
            situationFragment.saveOk();
            plotAreaChange = false;

            // Redraws the shape and markers, then updates the cloud, navigation and plot icons to
            // match the reloaded record.
            showLayerData();
            resetCloudIcon();
            refreshNavIcon();
            refreshDikuaiView();

            //延时后重新定位到云调查
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Half a second after the reload the map is framed on the shape or media, or
                    // on the user's position when neither exists.
                    if (null != snapDetailIvLocate) {
                        if (!focusAndZoomToGalleryShapeOrMedia(gallery)) {
                            locate(false);
                        }
                    }
                }
            }, 500);

            // After a sync the record is marked applied; the save paths set the same flag back to
            // false.
            if (!TaskDao.getInstance(mContext).updateIsApplyById(gallery.getId(), true, error)) {
                ToastUtil.showMsgInCenterLong(mContext, error.toString());
            }

            // Drone state 2 with the current time; a failure only shows a toast.
            if (!TaskDao.getInstance(mContext.getApplicationContext()).updateDroneStateAndTime("", gallery.getId(), 2, System.currentTimeMillis(),error)) {
                ToastUtil.showMsgInCenterLong(mContext,error.toString());
            }
            // When opened from the photo flow there is no list to refresh.
            if (!fromPhoto){
                refreshListDatas();
            }
        } else {
            ToastUtil.showMsgInCenterLong(mContext, error.toString());
        }
    }

    private void refreshListDatas() {
        // Type 908 refreshes the daily-task list; other types refresh the quick-snap list, only if
        // that screen is in the page stack.
        if (gallery != null) {
            if (gallery.getGalleryType() == 908) {
                mUiMgr.getDailyTaskTbList().refreshDatas();
            } else if (mUiMgr.getQuickSnapMgr().isLayoutInStack()) {
                mUiMgr.getQuickSnapMgr().refrashDatas();
            }
        }
    }

    private void refreshWidgetLoc(ScrollLayout.Status currentStatus){
        // Positions the floating widgets just above the sheet. OPENED gives half the real height
        // plus 4dp, 50dp below the open sheet's top, e.g. 1000 + 12 = 1012 px at density 3; EXIT
        // gives 54dp, 162 px at density 3; CLOSED keeps the previous margin.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) snapDetailWidgets.getLayoutParams();
        switch (currentStatus){//4dp+50%高度
            case OPENED:
                params.bottomMargin = (int) (DensityUtil.getRealHeight(mContext)*0.5) + DensityUtil.dip2px(mContext,4);
                break;
            case EXIT:
                params.bottomMargin = DensityUtil.dip2px(mContext,54);
                break;
            default:
                break;
        }
        snapDetailWidgets.setLayoutParams(params);
    }

    private void saveNewGallery(final String galleryId) {
        // Accepts a gallery shared by share id. A worker thread calls the server and downloads the
        // media, and a UI-thread runnable then stores the gallery as type 907 with its media and
        // marks the chat message saved.
        if (TextUtils.isEmpty(galleryId)) {
            ToastUtil.showMsg(mContext, "云调查id为空");
            return;
        }
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(mContext);
            Common.SetProgressDialog(mProgressDialog, 0);
        }
        mProgressDialog.setMessage("数据获取中...");
        mProgressDialog.show();
        // Network calls and downloads run in this worker runnable; all database writes and UI
        // updates happen in the runnable passed to runOnUiThread.
        ThreadUtil.runOnSubThreadC(new Runnable() {
            @Override
            public void run() {
                final Gallery gallery = new Gallery();
                boolean result = false;
                // Chat type 2, a work group as the inline comment says, uses the work-group accept
                // call; every other chat type uses the direct one.
                if (ChatDbManager.getInstance(mContext).getChatTypeByMsgId(mChatMsgId, new StringBuffer()) == 2) {//工区
                    result = mApp.getSurveyLogic().acceptSharedGalleryInWorkgroup(galleryId, gallery, error);
                } else {
                    result = mApp.getSurveyLogic().acceptSharedNewGallery(galleryId, gallery, error);
                }
                if (result == false) {
                    ThreadUtil.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mProgressDialog.dismiss();
                            ToastUtil.showMsg(mContext, error.toString());
                        }
                    });
                } else {
                    Runnable runnable;
                    // Without online media only the gallery row is saved; the last-modified update
                    // in that branch is only logged on failure.
                    if (CollectionUtil.isEmpty(gallery.getOnlineMediaList())) {
                        runnable = new Runnable() {
                            @Override
                            public void run() {
                                mProgressDialog.dismiss();
                                // Saved galleries are stored as type 907 in both branches.
                                gallery.setGalleryType(907);
                                if (!TaskDao.getInstance(mContext).saveOrUpdateGallery(gallery, true, error)) {
                                    ToastUtil.showMsg(mContext, "保存云调查失败：" + error);
                                } else {
                                    if (!TaskDao.getInstance(mContext).updateLastModifyTimeById(gallery.getBizid(), gallery.getId(), gallery.getLastModifyTime(), error)) {
                                        Log.e("haha", "run: " + error);
                                    }
                                    ToastUtil.showMsg(mContext, "保存成功");
                                    afterSaveGallery(mChatMsgId, gallery.getId());
                                }
                            }
                        };
                    } else {
                        // Media without a download URL are skipped and keep no local path.
                        for (Media media : gallery.getOnlineMediaList()) {
                            if (media == null || TextUtils.isEmpty(media.getDownloadUrl())) {
                                continue;
                            }

                            // The file name is the last URL segment, with an extension added by
                            // type when missing: .mp4 for 2, .mp3 for 3, .jpg otherwise. Example:
                            // .../abc of type 2 becomes abc.mp4, x.jpg of type 1 stays.
                            String filename = media.getDownloadUrl().substring(media.getDownloadUrl().lastIndexOf("/") + 1);
                            String fileExt;
                            switch (media.getType()) {
                                case 2:
                                    fileExt = ".mp4";
                                    break;
                                case 3:
                                    fileExt = ".mp3";
                                    break;
                                default:
                                    fileExt = ".jpg";
                                    break;
                            }
                            if (!filename.endsWith(fileExt)) {
                                filename += fileExt;
                            }
                            // Files go to GALLERY_DIR_PATH/media/<gallery id>.
                            String localPath = SurveyApp.GALLERY_DIR_PATH + File.separator + "media" + File.separator + gallery.getId();
                            // A failed download leaves the media without a local path; it is still
                            // saved below.
                            if (mApp.getSurveyLogic().downloadFile(media.getDownloadUrl(), filename, localPath, error)) {
                                media.setLocalPath(localPath + File.separator + filename);
                            }
                        }

                        runnable = new Runnable() {
                            @Override
                            public void run() {
                                mProgressDialog.dismiss();
                                gallery.setGalleryType(907);
                                if (!TaskDao.getInstance(mContext).saveOrUpdateGallery(gallery, true, error)) {
                                    ToastUtil.showMsg(mContext, "保存云调查失败：" + error);
                                } else {
                                    // Every media is saved even after one fails; the toast then
                                    // reports partial success with the error text.
                                    boolean result = true;
                                    if (CollectionUtil.isNotEmpty(gallery.getOnlineMediaList())) {
                                        for (Media media : gallery.getOnlineMediaList()) {
                                            if (!TaskDao.getInstance(mContext).saveMediaToDb(media, gallery, true, error)) {
                                                result = false;
                                            }
                                        }
                                    }
                                    // A partial save still marks the chat message as saved.
                                    ToastUtil.showMsg(mContext, result ? "保存成功" : "云调查部分保存成功：" + error);
                                    afterSaveGallery(mChatMsgId, gallery.getId());
                                }
                            }
                        };
                    }
                    // Either runnable runs on the UI thread and dismisses the dialog first.
                    ThreadUtil.runOnUiThread(runnable);
                }
            }
        });
    }

    /*
     * 保存分享（接收）的图集
     */
    private void saveShareGallery(String cloudId) {
        // Older accept path keyed by gallery id, used when the message carries no share id;
        // otherwise the same steps as saveNewGallery.
        if(TextUtils.isEmpty(cloudId)) {
            ToastUtil.showMsg(mContext, "云调查id为空");
            return;
        }
        if(mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(mContext);
            Common.SetProgressDialog(mProgressDialog, 0);
        }
        mProgressDialog.setTitle("数据获取中");
        mProgressDialog.show();

        // The server call and the downloads run on a worker thread; saving and UI updates run in
        // the runnable posted to the UI thread.
        ThreadUtil.runOnSubThreadC(new Runnable() {
            @Override
            public void run() {
                final Gallery gallery = new Gallery();
                // Only the direct accept call is used here, whatever the chat type.
                if(!mApp.getSurveyLogic().acceptSharedGallery(cloudId, gallery, error)) {
                    ThreadUtil.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mProgressDialog.dismiss();
                            ToastUtil.showMsg(mContext, "获取云调查失败：" + error);
                        }
                    });
                } else {
                    Runnable runnable;
                    if(CollectionUtil.isEmpty(gallery.getOnlineMediaList())) {// 未设置在线媒体列表说明图集下无媒体
                        runnable = new Runnable() {
                            @Override
                            public void run() {
                                mProgressDialog.dismiss();
                                gallery.setGalleryType(907);
                                if (!TaskDao.getInstance(mContext).saveOrUpdateGallery(gallery, true, error)) {
                                    ToastUtil.showMsg(mContext, "保存云调查失败：" + error);
                                } else {
                                    if (!TaskDao.getInstance(mContext).updateLastModifyTimeById(gallery.getBizid(), gallery.getId(), gallery.getLastModifyTime(), error)) {
                                        Log.e("haha", "run: " + error);
                                    }
                                    ToastUtil.showMsg(mContext, "保存成功");
                                    afterSaveGallery(mChatMsgId, gallery.getId());
                                }
                            }
                        };
                    } else {// 图集存在媒体，下载媒体文件
                        // Same naming and extension rules as in saveNewGallery.
                        for (Media m : gallery.getOnlineMediaList()) {
                            if(m == null) continue;
                            String url = m.getDownloadUrl();
                            if(!TextUtils.isEmpty(url)) {
                                String mediaName = url.substring(url.lastIndexOf("/") + 1);

                                int type = m.getType();
                                String extension;
                                switch (type) {
                                    case 2:
                                        extension = ".mp4";
                                        break;
                                    case 3:
                                        extension = ".mp3";
                                        break;
                                    default:
                                        extension = ".jpg";
                                        break;
                                }

                                if(!mediaName.endsWith(extension)) mediaName += extension;

                                // The media folder is named after cloudId, the id passed in.
                                String desDir = SurveyApp.GALLERY_DIR_PATH + File.separator + "media" + File.separator + cloudId;

                                if(mApp.getSurveyLogic().downloadFile(m.getDownloadUrl(), mediaName, desDir, error)) {
                                    m.setLocalPath(desDir + File.separator + mediaName);
                                }
                            }
                        }

                        runnable = new Runnable() {
                            @Override
                            public void run() {
                                mProgressDialog.dismiss();
                                gallery.setGalleryType(907);
                                if (!TaskDao.getInstance(mContext).saveOrUpdateGallery(gallery, true, error)) {
                                    ToastUtil.showMsg(mContext, "保存云调查失败：" + error);
                                } else {
                                    boolean mediaSaveSuccessful = true;
                                    if(CollectionUtil.isNotEmpty(gallery.getOnlineMediaList())) {
                                        for (Media m : gallery.getOnlineMediaList()) {
                                            if (!TaskDao.getInstance(mContext).saveMediaToDb(m, gallery, true, error)) {
                                                mediaSaveSuccessful = false;
                                            }
                                        }
                                    }
                                    ToastUtil.showMsg(mContext, mediaSaveSuccessful ? "保存成功" : "云调查部分保存成功：" + error);
                                    afterSaveGallery(mChatMsgId, gallery.getId());
                                }
                            }
                        };
                    }
                    // The chosen runnable saves the gallery as type 907 and its media, then marks
                    // the chat message.
                    ThreadUtil.runOnUiThread(runnable);
                }
            }
        });
    }

    /**
     * 对图集发起云查询
     */
    private void sendCloudQuery(final Gallery gallery) {
        // Builds a single query from the gallery's WKT shape: WKB bytes, vertex-mean center, area
        // and request time; submits it and on success stores it, links it to the gallery and
        // starts a follow-up query with newAddAdvCloudInfo.
        if (!mApp.isOnlineLogin()) {
            ToastUtil.showMsg(mContext, "离线登录状态，不支持使用该功能!");
            return;
        }

        if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
            return;
        }

        // A WKT parse error stops here with a toast; geo is also checked against null below.
        Geometry geo = null;
        WKTReader reader = new WKTReader();
        WKBWriter writer = new WKBWriter();
        byte[] shapeBytes;
        try {
            geo = reader.read(gallery.getShape());
            shapeBytes = writer.write(geo);
        } catch (com.vividsolutions.jts.io.ParseException e) {
            e.printStackTrace();
            ToastUtil.showMsg(mContext, "获取多边形信息失败：" + e.getMessage());
            return;
        }
        if (null == geo) {
            ToastUtil.showMsg(mContext, "获取多边形失败");
            return;
        }

        final CloudService cloudService = new CloudService();
        cloudService.missionId = gallery.getId();
        cloudService.id = UUID.randomUUID().toString();
        // Points come from the parsed geometry, so every vertex returned counts once in the mean.
        ArrayList<GeoPoint> geoPoints = MapUtil.getGeoPointList(geo);
        //多边形中心点位置
        if (null != geoPoints && geoPoints.size() > 0) {
            long sumLat = 0;
            long sumLon = 0;
            for (GeoPoint gp : geoPoints) {
                sumLat += gp.mLat;
                sumLon += gp.mLon;
            }

            // The long division truncates to whole E6 units before the cast: a sum of 72246913
            // over 2 points gives 36123456, i.e. 36.123456.
            cloudService.centerLat = (double) (sumLat / geoPoints.size()) / 1000000;
            cloudService.centerLon = (double) (sumLon / geoPoints.size()) / 1000000;
        }

        // When the app has no analysis list, a default of four analyses is stored back into it for
        // later calls.
        String analyzeTypes = mApp.getAnalyzeTypes();
        if(TextUtils.isEmpty(analyzeTypes))
        {
            analyzeTypes = "地类分析、权属分析、基本农田分析、规划分析";
            mApp.setAnalyzeTypes(analyzeTypes);
        }

        //分析类型
        cloudService.analyzeType_choose = getDistplayAnalyzeTypeJson(analyzeTypes);
        cloudService.analyzeType_exchange = analyzeTypes;

        // One timestamp serves as both the request time and the gallery's last-modified time.
        final long currentTimeMillis = System.currentTimeMillis();

        //请求时间
        cloudService.requestTime = Constant.SDF_REQUESTTIME_DB.format(new Date(currentTimeMillis));
        cloudService.wkt = geo.toText();
        cloudService.shape = shapeBytes;
        cloudService.type = 2;

        //多边形面积
        double mj = MapUtil.getArea(gallery.getShape());
        // Area divided by 666.66 and rounded to two places: 13333.2 becomes 20.00.
        BigDecimal bd = new BigDecimal(mj / 666.66);
        // 4 is the value of BigDecimal.ROUND_HALF_UP.
        bd = bd.setScale(2, 4);
        cloudService.mj = bd.doubleValue();

        //获取图斑的所有点
        ArrayList<GeoPoint> geoPointsAll = MapUtil.getGeoPointList(gallery);

        GeoBound bound = new GeoBound(geoPointsAll);
        Spatialcalculate.toMeters(new GeoPoint(bound.getTop(), bound.getLeft()), new GeoPoint(bound.getTop(), bound.getRight()));
        Spatialcalculate.toMeters(new GeoPoint(bound.getTop(), bound.getLeft()), new GeoPoint(bound.getBottom(), bound.getLeft()));

        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(mContext);
        }
        mProgressDialog.setTitle("请稍后...");
        mProgressDialog.show();

        // The JSON is built after mod is set so that it includes it.
        cloudService.mod = CloudMod.Gallery.getValue();
        final String json = CloudUtil.changeNotArrayDateToJson(cloudService);
        // The server call runs inside Observable.create; its result and any error reach the
        // main-thread consumers below.
        Observable.create(new ObservableOnSubscribe<CloudService>() {
            @Override
            public void subscribe(ObservableEmitter<CloudService> e) throws Exception {
                if (mApp.getSurveyLogic().addNewCloudQuery(cloudService.id, cloudService.bh, json, cloudService.centerLon, cloudService.centerLat, cloudService.id, CloudMod.valueOf(cloudService.mod), false, new StringBuffer(), new StringBuffer(), error)) {
                    e.onNext(cloudService);
                    e.onComplete();
                } else {
                    e.onError(new Throwable(error.toString()));
                }
            }
        }).compose(RxJavaUtil.transformerToMain())
                .subscribe(new Consumer<CloudService>() {
                    @Override
                    public void accept(CloudService cloudService) throws Exception {
                        mProgressDialog.dismiss();

                        SuccessDialog successDialog = new SuccessDialog(mContext);
                        successDialog.setCancelable(false);
                        successDialog.setCanceledOnTouchOutside(false);
                        successDialog.show();
                        Observable.timer(3000, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Long>() {
                            @Override
                            public void accept(Long aLong) throws Exception {
                                successDialog.dismiss();
                            }
                        });
                        // The query is stored with state 0; a write failure shows a toast and the
                        // steps below still run.
                        cloudService.state = 0;
                        boolean isSuccessed = CloudDbManager.getInstance(mContext).addNewCloudToDb(cloudService, error);
                        if (!isSuccessed) {
                            ToastUtil.showMsg(mContext, "将云查询记录写入数据库失败：" + error);
                        }

                        // Type 908 galleries also get task state 1 before the gallery row is
                        // saved.
                        gallery.setCloudId(cloudService.id);
                        if (gallery.getGalleryType() == 908) gallery.setTaskState(1);
                        if (!TaskDao.getInstance(mContext).saveOrUpdateGallery(gallery, true, error)) {
                            Log.e("haha", "accept: " + error);
                        }

                        if(snapDetailIvCloud != null) {
                            snapDetailIvCloud.setImageResource(R.drawable.new_cloud_ing_icon_translucent);
                        }

                        // Clears the applied flag after a new query; the list refreshes only if
                        // this succeeds.
                        if(!TaskDao.getInstance(mContext).updateIsApplyById(gallery.getId(), false, error)) {
                            Toast.makeText(mContext, error.toString(), Toast.LENGTH_SHORT).show();
                        } else {
                            refreshListDatas();
                        }

                        // Last-modified time is the request time captured above, not the time of
                        // the response.
                        gallery.setLastModifyTime(String.valueOf(currentTimeMillis));
                        if (!TaskDao.getInstance(mContext).updateLastModifyTimeById(gallery.getBizid(), gallery.getId(), gallery.getLastModifyTime(), error)) {
                            Log.e("haha", "accept: " + error);
                        }

                        // The follow-up query takes this query's id as its parent; its handler
                        // dismisses the progress dialog again when it finishes.
                        newAddAdvCloudInfo(cloudService);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // On failure only the dialog and a toast; the gallery is not changed.
                        mProgressDialog.dismiss();
                        ToastUtil.showMsg(mContext, "云查询请求失败：" + throwable.getMessage());
                    }
                });
    }


    private void sendNewCloudQuery(Gallery item) {
        // Main query path of the cloud button. It builds one CloudService per configured cloud
        // node, all sharing a new requestId and request time, submits them one by one, and on
        // success stores them locally and links the gallery by requestId.
        if (!mApp.isOnlineLogin()) {
            ToastUtil.showMsg(mContext, "离线登录状态，不支持使用该功能!");
            return;
        }
        //判断网络连接是否可用
        if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
            return;
        }
        //取云查询服务配置，构建CloudService对象
        cloudServices =
                CloudUtil.getCloudServicesFromNodes(mApp.getCloudNodeList());
        // Without configured services the query stops with a resource message.
        if (CollectionUtil.isEmpty(cloudServices)) {
            ToastUtil.showMsg(mContext, mContext.getResources().getString(R.string.no_cloud_query_item_tips));
            return;
        }
        // 获取多边形
        String strMj;
        // The shape is read as WKT and also converted to WKB for the request.
        strMj = item.getShape();

        byte[] shape;
        WKTReader wktReader = new WKTReader();
        WKBWriter wkbWriter = new WKBWriter();
        Geometry geom = null;
        try {
            geom = wktReader.read(strMj);
            shape = wkbWriter.write(geom);
        } catch (com.vividsolutions.jts.io.ParseException e) {
            e.printStackTrace();
            ToastUtil.showMsg(mContext, "获取多边形信息失败：" + e.getMessage());
            return;
        }
        if (null == geom) {
            ToastUtil.showMsg(mContext, "获取多边形失败");
            return;
        }
        // Center stays 0,0 when the geometry yields no points.
        double areaTmp = 0.0f;
        double centerLat = 0.0f;
        double centerLon = 0.0f;
        ArrayList<GeoPoint> pts = MapUtil.getGeoPointList(geom);
        if (pts != null && pts.size() != 0) { //计算中心坐标

            long sumLat = 0;
            long sumLon = 0;
            for (GeoPoint geoPoint : pts) {
                sumLat += geoPoint.mLat;
                sumLon += geoPoint.mLon;
            }

            // The long division truncates to whole E6 units before dividing by a million.
            centerLat = sumLat / pts.size() / 1e6;
            centerLon = sumLon / pts.size() / 1e6;
        }

        //计算面积
        areaTmp = MapUtil.getArea(strMj);
        // Area divided by 666.66 and rounded half-up to two places, e.g. 13333.2 becomes 20.00.
        BigDecimal b = new BigDecimal(areaTmp / 666.66);
        b = b.setScale(2, BigDecimal.ROUND_HALF_UP);//根据小数点位数进行四舍五入
        areaTmp = Double.parseDouble(String.valueOf(b));

        // One requestId groups every service of this submission; resetCloudIcon and onClick later
        // find them by it.
        final String requestId = UUID.randomUUID().toString();
        final String sdf = Constant.SDF_REQUESTTIME_DB.format(new Date());

        // All services share geometry, area, center and time; each gets its own temporary id,
        // replaced later by the server's id.
        for (CloudService cloudService : cloudServices) {
            cloudService.id = UUID.randomUUID().toString();
            cloudService.requestId = requestId;
            cloudService.bh = "";
            if (PhoneUtil.isPad(mContext)) {
                cloudService.picWidth = 530;
                cloudService.picHeight = 426;
            }
            cloudService.type = 2;
            cloudService.isCoorTrans = 0;
            cloudService.wkt = geom.toText();
            cloudService.shape = shape;
            cloudService.mj = areaTmp;
            // Radius of a circle with the rounded area: an area of 3.14 gives sqrt(3.14 / π) =
            // 1.0.
            cloudService.radius = (float) Math.sqrt(Float.parseFloat(String.valueOf(b)) / Math.PI);
            cloudService.centerLat = centerLat;
            cloudService.centerLon = centerLon;
            cloudService.requestTime = sdf;
            cloudService.mod = CloudMod.Gallery.getValue();
            cloudService.typeMark = 0;
        }

        // The requestId is set on the gallery before submitting; it is saved to the database only
        // in the success handler.
        item.setRequestId(requestId);


        if (mProgressDialog == null)
            mProgressDialog = new ProgressDialog(mContext);
        mProgressDialog.setTitle("请稍后...");
        mProgressDialog.show();
        Observable.create(new ObservableOnSubscribe<List<CloudService>>() {
            @Override
            public void subscribe(ObservableEmitter<List<CloudService>> emitter) throws Exception {
                // Services are submitted in order; m_bResult holds the outcome of the latest call.
                for (CloudService service : cloudServices) {
                    String parm = CloudUtil.changeNotArrayDateToJson(service);
                    m_bResult = mApp.getSurveyLogic().addNewCloudQuery(service.id, service.nodeId, service.requestId, service.tag,
                            service.typeMark, service.bh, parm,
                            service.centerLon, service.centerLat,
                            CloudMod.valueOf(service.mod),
                            strCloudAreaCode, strLocationName, returnId, strErr);

                    // On success the region name is looked up from the returned area code, and the
                    // location name and code are stored on the service.
                    if (m_bResult) {
                        PubDef.CountyInfo countyInfo = new PubDef.CountyInfo();
                        boolean res = UserDbManager.getInstance(mContext).getCountyNameByCode(
                                strCloudAreaCode.toString(), countyInfo, strErr);
                        if (res) {
                            service.regionName = countyInfo.name;
                        }
                        service.regionCode = strCloudAreaCode.toString();
                        service.locationName = strLocationName.toString();

                        // A row stored under the temporary id is deleted before the id is replaced
                        // by the server's id.
                        if (CloudDbManager.getInstance(mContext).isExistCloudId(service.id, strErr)) {
                            CloudDbManager.getInstance(mContext).delCloudServiceFromDb(service.id, strErr);
                        }
                        service.id = returnId.toString();

                    } else {
                        // The first failure emits an error and leaves the loop; the remaining
                        // services are not submitted.
                        emitter.onError(new Throwable("新增云查询请求失败：" + strErr));
                        break;
                    }
                }
                if (m_bResult) {
                    emitter.onNext(cloudServices);
                    emitter.onComplete();
                } else
                    emitter.onError(new Throwable("新增云查询请求失败"));
            }
        }).compose(RxJavaUtil.transformerToMain()).subscribe(new Consumer<List<CloudService>>() {
            @Override
            public void accept(List<CloudService> cloudServices) throws Exception {
                // Each returned service is stored with state 0; write failures are not reported.
                for (CloudService service : cloudServices) {
                    service.state = 0;
                    CloudDbManager.getInstance(mContext).addNewCloudToDb(service, strErr);

                }
                mProgressDialog.dismiss();
                final SuccessDialog successDialog = new SuccessDialog(mContext);
                successDialog.setCancelable(false);
                successDialog.setCanceledOnTouchOutside(false);
                successDialog.show();
                Observable.timer(3000, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Long>() {
                    @Override
                    public void accept(Long aLong) throws Exception {
                        successDialog.dismiss();
                    }
                });
                // Saves the gallery with the requestId set above; a failure is only logged.
                boolean b = TaskDao.getInstance(mContext).saveOrUpdateGallery(item, true, error);
                if (!b) {
                    Log.e("haha", "accept: " + error);
                }
                if (null != snapDetailIvCloud) {
                    snapDetailIvCloud.setImageResource(R.drawable.new_cloud_ing_icon_translucent);
                }

                // The applied flag is cleared and the lists refresh only if that update succeeds.
                b = TaskDao.getInstance(mContext).updateIsApplyById(item.getId(), false, error);
                if (b) {
                    refreshListDatas();
                } else {
                    Toast.makeText(mContext, error.toString(), Toast.LENGTH_SHORT).show();
                }
                item.setLastModifyTime(String.valueOf(System.currentTimeMillis()));
                b = TaskDao.getInstance(mContext).updateLastModifyTimeById(item.getBizid(), item.getId(),
                        item.getLastModifyTime(), error);
                if (!b) {
                    Log.e("haha", "accept: " + error);
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                mProgressDialog.dismiss();
                String errorMes = throwable.getMessage();
                // A message mentioning the query permission range gets a centered hint to work
                // within the user's jurisdiction; others show the raw error.
                if (errorMes.contains("云查询权限范围")) {
                    ToastUtil.showMsgInCenterLongLager(mContext, "请在您所在的辖区权限范围内操作", Gravity.CENTER);
                } else
                    ToastUtil.showMsgLongTime(mContext, "云查询请求失败：" + throwable.getMessage());

            }
        });

    }

    // 显示确定弹框
    private void showComfrimDlg(String message, HighlightMessageDialog.HighlightDialogListener listener) {
        // Two-button confirmation with 否 and 是; the listener receives the user's choice.
        HighlightMessageDialog dlg = new HighlightMessageDialog(mContext, null,
                message, 2);
        dlg.setListener(listener);
        dlg.setButtonTexts("否", "是");
        dlg.show();
        dlg.setSize(0.85, 0.22);
    }

    private void showGalleryShapeLayer() {
        // Picks the shape for the map's coordinate mode: in GCJ-02 mode a stored shapeG is used as
        // is, otherwise shape is converted while drawing; in plain mode shape is drawn directly.
        String shape = null;
        boolean isGcj02 = false;
        if (mApp.is_gcj02) {
            if (!TextUtils.isEmpty(gallery.getShapeG())) {
                shape = gallery.getShapeG();
                isGcj02 = true;
            } else if (!TextUtils.isEmpty(gallery.getShape())) {
                shape = gallery.getShape();
            }

        } else {
            shape = gallery.getShape();
        }

        // Nothing is drawn without a shape; a WKT parse error shows a toast and draws nothing.
        if (shape != null && !TextUtils.isEmpty(shape)) {
            WKTReader wktReader = new WKTReader();
            Geometry geometry = null;
            try {
                geometry = wktReader.read(shape);
            } catch (Exception e) {
                ToastUtil.showMsg(mContext, "加载多边形失败！" + e.toString());
                return;
            }
            List<Polygon> polygons = null;
            // Conversion is needed only when GCJ-02 mode fell back to the plain shape field.
            if (mApp.is_gcj02 && !isGcj02) {
                polygons = MapUtil.getGcj02PolygonListFromGeom(m_proj,
                        geometry, null, 0xFF0000, 0xFF7CFC00);
            } else {
                polygons = MapUtil.getPolygonListFromGeom(m_proj,
                        geometry, null, 0xFF0000, 0xFF7CFC00);
            }


            if (polygons != null && polygons.size() > 0) {
                for (Polygon polygon : polygons) {
                    m_vdsPolygon.add(polygon);
                }
            }
        }
    }

    private void showGalleryShapeLayerBeifen() {
        // Draws the WKT shape by converting it to WKB and back, with fixed colours and no GCJ-02
        // conversion.
        if (gallery.getShape() == null || gallery.getShape().equals("")) return;
        byte[] bytes = GeometryUtil.getWkbFromWkt(gallery.getShape());
        WKBReader wkbReader = new WKBReader();
        Geometry geometry = null;
        try {
            geometry = wkbReader.read(bytes);
        } catch (Exception e) {
            ToastUtil.showMsg(mContext, "加载多边形失败！" + e.toString());
            return;
        }
        List<Polygon> polygons = MapUtil.getPolygonListFromGeom(m_proj,
                geometry, null, 0xFF0000, 0xFFFF0000);
        if (polygons != null && polygons.size() > 0) {
            for (Polygon polygon : polygons) {
                m_vdsPolygon.add(polygon);
            }
        }
    }

    /**
     * Clears the polygon source and the arrow markers first; it needs gallery and medias to be
     * set. Only media of types 1, 2, 5 and 7 are drawn.
     */
    private void showLayerData() {
        m_vdsPolygon.clear();
        arrowMarkers.clear();

        if (gallery != null) {
            // The shape is added before the markers.
            showGalleryShapeLayer();
            //显示图件
            for (Media media : medias) {
                int type = media.getType();
                if (type == 1 || type == 2 || type == 5 || type == 7) {
                    showMediaLayer(media);
                }
            }
        }
    }

    private void showPhotoFG(boolean bAnim) {
        // bAnim true commits with commitAllowingStateLoss; false uses commit, which throws
        // IllegalStateException if the activity has already saved its state.
        if (bAnim) {
            supportFragmentManager.beginTransaction()
                    .hide(jbxxFragment)
                    .hide(situationFragment)
                    .show(photoFragment).commitAllowingStateLoss();
        } else {
            supportFragmentManager.beginTransaction()
                    .hide(jbxxFragment)
                    .hide(situationFragment)
                    .show(photoFragment).commit();
        }
        photoSnapDetail.setSelected(true);
        wySnapDetail.setSelected(false);
        wyJbxxDetail.setSelected(false);

        isShowSituatFG = false;
        isShowJbxxFG = false;
        // Controls are updated only when the sheet is not exited; the photo tab shows no editing
        // controls in any mode, only the share buttons.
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
                bottomAction.setVisibility(View.GONE);
                dikuaiImg.setVisibility(View.GONE);
                bottomSaveShareBtn.setVisibility(View.GONE);
                bottomCancelShareBtn.setVisibility(View.GONE);
            }
        }
    }

    private void showSituationFG(boolean bAnim) {
        // Same commit choice as showPhotoFG.
        if (bAnim) {
            supportFragmentManager.beginTransaction()
                    .hide(jbxxFragment)
                    .hide(photoFragment)
                    .show(situationFragment).commitAllowingStateLoss();
        } else {
            supportFragmentManager.beginTransaction()
                    .hide(jbxxFragment)
                    .hide(photoFragment)
                    .show(situationFragment).commit();
        }
        photoSnapDetail.setSelected(false);
        wySnapDetail.setSelected(true);
        wyJbxxDetail.setSelected(false);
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
                // Editing mode shows the audio bar on the situation tab.
                bottomAction.setVisibility(View.VISIBLE);
                dikuaiImg.setVisibility(View.GONE);

                if (gallery.getGalleryType() == 0)
                    bottomSaveShareBtn.setVisibility(View.GONE);
                else
                    bottomSaveShareBtn.setVisibility(View.GONE);
                bottomCancelShareBtn.setVisibility(View.GONE);
            }
        }

        isShowSituatFG = true;
        isShowJbxxFG = false;
    }

    private void showWyJbxxFG(boolean bAnim) {
        // Same commit choice as showPhotoFG; the flags mark the info tab as selected.
        if (bAnim) {
            supportFragmentManager.beginTransaction()
                    .hide(photoFragment)
                    .show(jbxxFragment)
                    .hide(situationFragment).commitAllowingStateLoss();
        } else {
            supportFragmentManager.beginTransaction()
                    .hide(photoFragment)
                    .show(jbxxFragment)
                    .hide(situationFragment).commit();
        }
        photoSnapDetail.setSelected(false);
        wySnapDetail.setSelected(false);
        wyJbxxDetail.setSelected(true);

        isShowSituatFG = false;
        isShowJbxxFG = true;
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
                bottomAction.setVisibility(View.GONE);
                // Editing mode shows the plot button on the info tab.
                dikuaiImg.setVisibility(View.VISIBLE);
                bottomSaveShareBtn.setVisibility(View.GONE);
                bottomCancelShareBtn.setVisibility(View.GONE);
            }
        }
    }

    private void showGuideDialog(PubDef.GwPoint gp) {
        // The chosen index is passed to intoGuideMap as the type.
        final PubDef.GwPoint point = gp;
        NavGuideDialog dialog = new NavGuideDialog(mContext);

        dialog.setListener(new NavGuideDialog.NavGuideListener() {
            @Override
            public void onNavigate(int idx) {
                intoGuideMap(idx, point);
            }
        });
        dialog.show();
        // Width is set to 85% of the display after show(), once the dialog window exists.
        WindowManager.LayoutParams p = dialog.getWindow().getAttributes();
        p.width = (int) (((Activity) mContext).getWindowManager().getDefaultDisplay()
                .getWidth() * 0.85);
        dialog.getWindow().setAttributes(p);
    }

    /**
     * snapToTask:快拍辅助界面，点击这个按钮返回到选择快拍任务界面
     */
    private void snapToTask() {
        // Hides rather than destroys this screen, so it can be shown again from the stack.
        hiddenLayout();
        mUiMgr.getSnapToTaskMgr().showLayout(gallery);
    }

    /**
     * 将一条服务端增量操作记录应用到本地
     */
    private boolean synDownIncrementGallery(OperRecordListNetBean.OperRecordNetBean incrNet, List<OperRecord> records) throws Exception {
        // Applies one server operation record. Object type 1 is a gallery and 3 is a media; the
        // inline comments call operation 1 an add and operation 2 an existing-record case decided
        // by time. Failures throw, so the sync chain ends in synFailed.
        if (incrNet.getObjtype() == 1) {
            //任务
            switch (incrNet.getOpttype()) {
                // Operation 3 uses processInTransaction, the same call the delete button uses for
                // this gallery.
                case 3:
                    if (!TaskDao.getInstance(mContext).processInTransaction(incrNet.getObjid(), error)) {
                        Log.e("haha", "synIncrement: " + error);
                        throw new Exception(error.toString());
                    }
                    return true;
                // An added gallery also pulls its cloud results: by requestId when it has one and
                // no cloud or web-cloud id, otherwise by cloudId and vipCloudId, and by webCloudId
                // only when both of those are empty.
                case 1: {
                    //增加，不需要检查直接添加
                    if (!TaskDao.getInstance(mContext).insertGalleryFromOperRecord(incrNet, error)) {
                        Log.e("haha", "synIncrement: " + error);
                        throw new Exception(error.toString());
                    }
                    //同步下载云查询结果
                    Gallery gallery = incrNet.getGallery();
                    if (gallery != null) {
                        if (!TextUtils.isEmpty(gallery.getRequestId()) && TextUtils.isEmpty(gallery.getCloudId()) && TextUtils.isEmpty(gallery.getWebCloudId()))
                            synGalleryCloudByRequestId(gallery.getRequestId(), gallery.getId());
                        else {
                            synGalleryCloud(gallery.getCloudId(), gallery.getId());
                            synGalleryCloud(gallery.getVipCloudId(), gallery.getId());
                            if (TextUtils.isEmpty(gallery.getCloudId()) && TextUtils.isEmpty(gallery.getVipCloudId())) {
                                synGalleryCloud(gallery.getWebCloudId(), gallery.getId());
                            }
                        }
                    }
                    return true;
                }
                case 2:
                    // With no local records the server record is applied without comparison.
                    if (!CollectionUtil.isNotEmpty(records)) {
                        //不存在，则直接增加
                        if (!TaskDao.getInstance(mContext).applyGalleryRecord(incrNet, null, error)) {
                            Log.e("haha", "synIncrement: " + error);
                            throw new Exception(error.toString());
                        }
                        //同步下载云查询结果
                        Gallery gallery = incrNet.getGallery();
                        if (gallery != null) {
                            if (!TextUtils.isEmpty(gallery.getRequestId()) && TextUtils.isEmpty(gallery.getCloudId()) && TextUtils.isEmpty(gallery.getWebCloudId()))
                                synGalleryCloudByRequestId(gallery.getRequestId(), gallery.getId());
                            else {
                                synGalleryCloud(gallery.getCloudId(), gallery.getId());
                                synGalleryCloud(gallery.getVipCloudId(), gallery.getId());
                                if (TextUtils.isEmpty(gallery.getCloudId()) && TextUtils.isEmpty(gallery.getVipCloudId())) {
                                    synGalleryCloud(gallery.getWebCloudId(), gallery.getId());
                                }
                            }
                        }
                        return true;
                    }
                    // Scans local records for the same gallery. A local operation 3 drops the
                    // server record; a local operation 2 wins only if its time is later, e.g.
                    // local 2000 over server 1500; otherwise the server record is applied over
                    // that local record.
                    boolean existed = false;
                    for (OperRecord operRecord : records) {
                        if (operRecord.getObjType() == 1 && operRecord.getObjId().equals(incrNet.getObjid())) {
                            if (operRecord.getOperType() == 3) {
                                return true;
                            } else if (operRecord.getOperType() == 2) {
                                //存在，则时间对比
                                if (StringUtil.getLong(operRecord.getOperTime()) > StringUtil.getLong(incrNet.getOpttime())) {
                                    //本地新，则忽略这条记录
                                    return true;
                                } else {
                                    // The local record's id is passed so that the server record
                                    // replaces it.
                                    if (!TaskDao.getInstance(mContext).applyGalleryRecord(incrNet, operRecord.getId(), error)) {
                                        Log.e("haha", "synIncrement: " + error);
                                        throw new Exception(error.toString());
                                    }
                                    //同步下载云查询结果
                                    Gallery gallery = incrNet.getGallery();
                                    if (gallery != null) {
                                        if (!TextUtils.isEmpty(gallery.getRequestId()) && TextUtils.isEmpty(gallery.getCloudId()) && TextUtils.isEmpty(gallery.getWebCloudId()))
                                            synGalleryCloudByRequestId(gallery.getRequestId(), gallery.getId());
                                        else {
                                            synGalleryCloud(gallery.getCloudId(), gallery.getId());
                                            synGalleryCloud(gallery.getVipCloudId(), gallery.getId());
                                            if (TextUtils.isEmpty(gallery.getCloudId()) && TextUtils.isEmpty(gallery.getVipCloudId())) {
                                                synGalleryCloud(gallery.getWebCloudId(), gallery.getId());
                                            }
                                        }
                                    }
                                    return true;
                                }
                            }
                            // A matching local record of any other type only marks the object as
                            // existing; the server record is then not applied.
                            existed = true;
                        }
                    }
                    // No local record for this object: applied as new, with the same cloud-result
                    // sync.
                    if (!existed) {
                        //不存在，则直接增加
                        if (!TaskDao.getInstance(mContext).applyGalleryRecord(incrNet, null, error)) {
                            Log.e("haha", "synIncrement: " + error);
                            throw new Exception(error.toString());
                        }
                        //同步下载云查询结果
                        Gallery gallery = incrNet.getGallery();
                        if (gallery != null) {
                            if (!TextUtils.isEmpty(gallery.getRequestId()) && TextUtils.isEmpty(gallery.getCloudId()) && TextUtils.isEmpty(gallery.getWebCloudId()))
                                synGalleryCloudByRequestId(gallery.getRequestId(), gallery.getId());
                            else {
                                synGalleryCloud(gallery.getCloudId(), gallery.getId());
                                synGalleryCloud(gallery.getVipCloudId(), gallery.getId());
                                if (TextUtils.isEmpty(gallery.getCloudId()) && TextUtils.isEmpty(gallery.getVipCloudId())) {
                                    synGalleryCloud(gallery.getWebCloudId(), gallery.getId());
                                }
                            }
                        }
                        return true;
                    }
            }
        } else if (incrNet.getObjtype() == 3) {
            //媒体
            switch (incrNet.getOpttype()) {
                // Operation 3 on a media uses importAll with the media id and its parent id.
                case 3:
                    if (!TaskDao.getInstance(mContext).importAll(incrNet.getObjid(), incrNet.getParentobjid(), error)) {
                        Log.e("haha", "synIncrement: " + error);
                        throw new Exception(error.toString());
                    }
                    return true;
                case 1:
                    //增加，不需要检查直接添加
                    Media media = incrNet.getMedia();
                    if (media == null)
                        return true;
                    //快拍设置为2时，直接下载文件
                    int snap = (int) SharedPrefrencesUtil.getData(mContext, "user", "SP_SNAP", 1);
                    // With the SP_SNAP preference at 2 the file is downloaded now and the media
                    // marked applied; otherwise only the row is saved.
                    if (snap == 2) {
                        if (!TextUtils.isEmpty(media.getServerpath())) {
                            // Files go to USER_PATH/gallery/media/<gallery id>.
                            String path = SurveyApp.USER_PATH + File.separator + "gallery" + File.separator + "media" + File.separator + media.getGalleryOrDailyTaskId();
                            //下载文件
                            String name;
                            int type = media.getType();
                            String surfix;
                            if (type == 2)
                                surfix = ".mp4";
                            else if (type == 3)
                                surfix = ".mp3";
                            else
                                surfix = ".jpg";
                            // The name is the gallery id, the current millis and an extension by
                            // type, e.g. g1_1700_x.mp4 for type 2.
                            name = media.getGalleryOrDailyTaskId() + "_" + System.currentTimeMillis() + surfix;

                            // A failed download leaves the media without a local path; the row is
                            // still saved.
                            if (mApp.getSurveyLogic().downloadFile(media.getServerpath(), name, path, error)) {
                                media.setLocalPath(path + File.separator + name);
                                media.setApplied(true);
                            }
                        }
                    }
                    // No gallery is passed, so the media row is linked only by its own gallery id.
                    if (!TaskDao.getInstance(mContext).saveMediaToDb(media, null, false, error)) {
                        Log.e("haha", "synIncrement: " + error);
                        throw new Exception(error.toString());
                    }
                    return true;
                // Other media operations, such as 2, are accepted without change.
                default:
                    return true;
            }
        }
        return true;
    }

    final void synFailed(CharSequence msg) {
        // Ends a sync attempt on any failure: closes the progress dialog if it exists and shows
        // the message.
        if (uploadDialog != null)
            uploadDialog.dismiss();
        Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * 同步下载云查询结果
     */
    private void synGalleryCloud(String cloudId, String missionId) throws Exception {
        // Downloads one cloud result into the local store. An empty id or a result that is already
        // stored is skipped. Download and import failures are only logged, so one bad result does
        // not stop the sync; database write failures and fetch errors throw.
        if (!TextUtils.isEmpty(cloudId)) {
            // An id already stored locally is left as it is.
            if (CloudDbManager.getInstance(mContext).isExistCloudId(cloudId, error)) {
                return;
            }
            //获取任务中的云查询结果
            CloudService cloudService = mApp.getSurveyLogic().getCloudResultById(cloudId, error);
            // A null result with an empty error buffer is treated as nothing to import.
            if (cloudService != null) {
                //导入云查询
                cloudService.type = 2;
                // Imported results are stored as type 2 with state 0, linked to the gallery as
                // their mission.
                cloudService.state = 0;
                cloudService.missionId = missionId;
                if (!CloudDbManager.getInstance(mContext).addNewCloudToDb(cloudService, error)) {
                    Log.e("haha", "synGalleryCloud: " + error);
                    throw new Exception("云查询写入失败：" + error);
                }
                //下载云查询结果
                if (TextUtils.isEmpty(cloudService.url) || "null".equals(cloudService.url)) {
                    //查询该云查询id获取链接
                    cloudService.url = mApp.getSurveyLogic().getCloudServiceDbUrl(cloudService.requestId, cloudService.tag, strErr);
                    // Without a URL from the result or from the request id and tag lookup, the
                    // stored row stays without data.
                    if (TextUtils.isEmpty(cloudService.url)) {
                        return;
                    }
                }
                // The result file is downloaded to CLOUD_TEMP_PATH/<id>.db and checked below.
                if (!mApp.getSurveyLogic().downloadCloudResult(cloudService.id, cloudService.url, error)) {
                    Log.e("haha", "synGalleryCloud: " + error);
                    return;
                }
                if (!FileUtil.isFileExist(SurveyApp.CLOUD_TEMP_PATH + File.separator + cloudService.id + ".db")) {
                    Log.e("haha", "synGalleryCloud: " + "数据下载失败" + error);
                    return;
                }
                //检查一下文件是否为空文件
                try {
                    long size = FileUtil.getFileSize(SurveyApp.CLOUD_TEMP_PATH + File.separator + cloudService.id + ".db");
                    if (size == 0 || size == 0) {
                        // An empty file sets state 3 on the stored query and stops.
                        cloudService.state = 3;
                        if (!CloudDbManager.getInstance(mContext).updateCloudAnalyzeState(cloudService, error)) {
                            Log.e("haha", "run: " + error);
                        }
                        return;
                    }
                } catch (IOException e) {
                    Log.e("haha", "synGalleryCloud: " + "获取文件大小失败：" + e.getMessage());
                    return;
                }
                //导入数据库
                if (CloudDbManager.getInstance(mContext).importCloudFromDownload(mApp.getCloudNodeList(), SurveyApp.CLOUD_TEMP_PATH + File.separator + cloudService.id + ".db", error)) {
                    return;
                } else {
                    Log.e("haha", "synGalleryCloud: " + "云查询数据导入失败：" + error);
                    return;
                }
            } else if (error.length() > 0) {
                // The error text becomes the exception message, which reaches synFailed.
                throw new Exception("获取云查询信息失败：" + error);
            }
        }
    }

    /**
     * 同步下载云查询结果
     */
    private void synGalleryCloudByRequestId(String requestId, String missionId) throws Exception {
        // Fetches every service stored on the server under requestId and imports each through
        // synGalleryCloud; a failed or empty fetch returns quietly.
        if (TextUtils.isEmpty(requestId)) {
            return;
        }
        //获取任务中的云查询结果
        List<CloudService> cloudServices = new ArrayList<>();
        // A failed fetch does not throw, so the caller's sync continues.
        if (!mApp.getSurveyLogic().getCloudServicesByRequestId(requestId, cloudServices, error)) {
            return;
        }
        if (CollectionUtil.isEmpty(cloudServices)) {
            return;
        }
        for (CloudService cloudService : cloudServices) {
            synGalleryCloud(cloudService.id, missionId);
        }
    }

    /**
     * 增量同步快拍任务：下载服务端操作记录并逐条应用到本地
     */
    private void synIncrement2(String syntime) {
        // Download phase of sync. Local operation records are read once and passed to every
        // synDownIncrementGallery call; server records since syntime are fetched, sorted and
        // applied on the io scheduler, and progress runs from 10% to 50% before uploadSync starts.
        List<OperRecord> records = new ArrayList<>();
        if (!TaskDao.getInstance(mContext).getGalleryOperRecordFromDb(gallery.getId(), records, error)) {
            synFailed("同步失败：" + error);
            return;
        }
        // Ids of applied server records, later joined with commas and posted by
        // afterHandleLocalRecords.
        List<String> ids = new ArrayList<>();
        // One-element arrays let the anonymous classes below update the counts.
        int[] count = new int[]{0};
        int[] progress = new int[]{0};
        // The server returns the gallery's operation records changed since syntime.
        Disposable disposable = OkhttpUtils.getInstance().getSyncOne(SurveyLogic.getUrlPrefix(), syntime, gallery.getId(), false).map(new Function<String, OperRecordListNetBean>() {
            @Override
            public OperRecordListNetBean apply(String json) throws Exception {
                Log.i("haha", "map: " + json);
                return JSON.parseObject(json, OperRecordListNetBean.class);
            }
        }).concatMap(new Function<OperRecordListNetBean, ObservableSource<OperRecordListNetBean.OperRecordNetBean>>() {
            @Override
            public ObservableSource<OperRecordListNetBean.OperRecordNetBean> apply(OperRecordListNetBean operRecordNetBeans) throws Exception {
                Log.i("haha", "concatMap: ");
                List<OperRecordListNetBean.OperRecordNetBean> list = operRecordNetBeans.getData();
                // Sorting by operation time applies older operations first, so later ones take
                // effect last.
                Collections.sort(list, new Comparator<OperRecordListNetBean.OperRecordNetBean>() {
                    @Override
                    public int compare(OperRecordListNetBean.OperRecordNetBean o1, OperRecordListNetBean.OperRecordNetBean o2) {
                        long i1 = StringUtil.getLong(o1.getOpttime());
                        long i2 = StringUtil.getLong(o2.getOpttime());
                        if (i1 > i2) {
                            return 1;
                        } else if (i1 < i2) {
                            return -1;
                        } else {
                            return 0;
                        }
                    }
                });
                // Total count for the progress formula and the completion check.
                count[0] = list.size();
                // A placeholder record is emitted so the subscriber still runs once and moves on
                // to the upload.
                if (count[0] == 0) {//0条数据，添加一条假数据
                    return Observable.just(new OperRecordListNetBean.OperRecordNetBean());
                }
                return Observable.fromIterable(list);
            }
        }).doOnNext(new Consumer<OperRecordListNetBean.OperRecordNetBean>() {
            @Override
            public void accept(OperRecordListNetBean.OperRecordNetBean o) throws Exception {
                Log.i("haha", "doOnNext: " + o.getId());
                // Runs on the io scheduler; an exception here ends the chain in the error
                // consumer.
                synDownIncrementGallery(o, records);
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<OperRecordListNetBean.OperRecordNetBean>() {
                    @Override
                    public void accept(OperRecordListNetBean.OperRecordNetBean o) throws Exception {
                        Log.i("haha", "subscribe accept: " + o.getId());
                        // An empty download jumps straight to 50%.
                        if (count[0] == 0) {//空数据
                            uploadDialog.updateProgress(50, 100);
                        } else {
                            // Progress is (n × 0.4 / count + 0.1) × 100: with 4 records, 20 after
                            // the first and 50 after the last.
                            progress[0]++;
                            //10%-50%迭代改变进度
                            uploadDialog.updateProgress((int) (((float) progress[0] * 0.4f / (float) count[0] + 0.1f) * 100f), 100);

                            if (!TextUtils.isEmpty(StringUtil.getString(o.getId(), ""))) {
                                ids.add(StringUtil.getString(o.getId(), ""));
                            }
                        }
                        // After the last record, or after the placeholder when both counts are 0,
                        // the upload phase starts.
                        if (progress[0] == count[0]) {
                            uploadSync(ids);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        Log.e("haha", "subscribe accept: " + throwable.getMessage());
                        // Any failure in parsing, applying or uploadSync ends here.
                        synFailed("同步失败：" + throwable.getMessage());
                    }
                });
        // Cancelling disposes the download and upload subscriptions, closes the dialog and reloads
        // the record from the database.
        uploadDialog.setCancelListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (disposable != null && !disposable.isDisposed())
                    disposable.dispose();
                if (synDisposable != null && !synDisposable.isDisposed())
                    synDisposable.dispose();
                if (uploadDialog != null) {
                    uploadDialog.dismiss();
                }
                refreshGallery();
            }
        });
    }

    private Observable synServiceBasic() {
        // Returns the observable that sends the basic fields to the server, or null when offline,
        // when the gallery has a drawn shape or when the situation fragment reports no change.
        if (mApp.isOnlineLogin()) {
            if (!gallery.isDrawShape()) {
                if (situationFragment.checkChange()) {
                    situationFragment.save(gallery);
                    if (mProgress == null) {
                        mProgress = new ProgressDialog(mContext);
                    }
                    mProgress.setCancelable(false);
                    mProgress.setCanceledOnTouchOutside(false);
                    mProgress.setTitle("请稍后...");
                    mProgress.show();
                    // The caller subscribes; the result is observed on the main thread through
                    // RxJavaUtil.transformerToMain.
                    return OkhttpUtils.getInstance().updateAppBasic(SurveyLogic.getUrlPrefix(), gallery.getId(), gallery.getGalleryName(), gallery.getType(), gallery.getDesc()).compose(RxJavaUtil.transformerToMain());
                }
            }
        }
        return null;
    }

//需要处理的总共个数

    private void sync() {
        // Saves pending edits first, then checks the login and network, opens the progress dialog
        // and starts synIncrement2 from the stored last-sync time.
        if (isNeedSave) {
            // Same save step as beforeSnapToTaskSave.
            if (photoFragment.checkChange() || situationFragment.checkChange() || plotAreaChange) {
                //信息保存
                situationFragment.save(gallery);

                boolean isSaved;
                // For an existing row, an audio-only change needs no gallery write; the
                // record-finish callback already stored the clip.
                if (TaskDao.getInstance(mContext).hasGalleryInDb(gallery.getId(), error)) {
                    //DB更新
                    if (situationFragment.checkChangeWithoutAudio() || plotAreaChange) {
                        boolean isNotSyn = true;
                        if (gallery.getGalleryType() == 908) {
                            gallery.setTaskState(1);
                            isNotSyn = false;
                        }
                        isSaved = TaskDao.getInstance(mContext).saveOrUpdateGallery(gallery, isNotSyn, error);
                    } else {
                        isSaved = true;
                    }
                } else {
                    // Type 908 sets task state 1 and passes false as the second argument; other
                    // types pass true.
                    boolean isNotSyn = true;
                    if (gallery.getGalleryType() == 908) {
                        gallery.setTaskState(1);
                        isNotSyn = false;
                    }
                    //DB插入
                    isSaved = TaskDao.getInstance(mContext).saveOrUpdateGallery(gallery, isNotSyn, error);
                }
                // A failed save shows a toast; otherwise the last-modified time is set to now.
                if (!isSaved) {
                    Toast.makeText(mContext, error.toString(), Toast.LENGTH_SHORT).show();
                } else if (!TaskDao.getInstance(mContext).updateLastModifyTimeById(gallery.getBizid(), gallery.getId(),
                        String.valueOf(System.currentTimeMillis()), error)) {
                    Log.e("haha", "backBtnClick: " + error);
                }
                situationFragment.setOrginGallery(gallery);
                photoFragment.resetChange();
                situationFragment.saveOk();
                // Each save clears the applied flag; a sync's refreshGallery sets it again.
                if (!TaskDao.getInstance(mContext).updateIsApplyById(gallery.getId(), false, error)) {
                    Toast.makeText(mContext, error.toString(), Toast.LENGTH_SHORT).show();
                }
            } else {
                //重复上传
                if (!TaskDao.getInstance(mContext.getApplicationContext()).isGalleryExist(gallery.getId(), error)) {
                    // When nothing changed and isGalleryExist reports false, sync stops with a
                    // hint to edit the record first.
                    ToastUtil.showMsgInCenterLong(mContext, "新增云调查请修改信息后同步");
                    return;
                }
            }
        }

        //判断网络条件
        if (!mApp.isOnlineLogin()) {
            // The offline checks run after the local save, so edits are kept even when the sync
            // cannot start.
            ToastUtil.showMsg(mContext, "离线登录状态，不支持使用该功能!");
            return;
        }

        if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
            return;
        }

        // The dialog is created once and reset each time; progress is reported on a 0–100 scale.
        if (uploadDialog == null) {
            uploadDialog = new DataExportDialog(mContext);
        }
        uploadDialog.setShowTitleBar(false);
        uploadDialog.setUploading(true);
        uploadDialog.setCancelable(false);
        uploadDialog.setCanceledOnTouchOutside(false);
        uploadDialog.setMaxProgress(1000);
        uploadDialog.setIntFormat(new DecimalFormat("#0.0"));
        uploadDialog.show();
        uploadDialog.setDescriptionText("数据同步中...");
        uploadDialog.updateProgress(0, 100);
        final StringBuffer buffer = new StringBuffer();
        // Without a last-sync time the sync fails before any network call.
        if (!TaskDao.getInstance(mContext).getLastSynTime(buffer, gallery.getId(), error)) {
            Log.e("haha", "sync: " + String.valueOf(error));
            synFailed("同步失败：" + error);
            return;
        }
        // The rest of the sync is asynchronous; this method returns here.
        synIncrement2(buffer.toString());
    }

    private void uploadSync(List<String> downloadimgs) throws Exception {

        // Upload phase of sync. Joins the applied server ids with commas, e.g. a,b,c; reads local
        // operation records, drops those whose media is of type 4 or 5, uploads files for media
        // additions, and moves progress from 50% to 90% before afterHandleLocalRecords.
        final StringBuffer buffer = new StringBuffer();
        if (CollectionUtil.isNotEmpty(downloadimgs)) {
            for (String objid : downloadimgs) {
                if (buffer.length() > 0) {
                    buffer.append(",");
                }
                buffer.append(objid);
            }
        }

        //获取本地变化的操作记录
        final List<OperRecord> localRecords = new ArrayList<>();
        // Local records are read again here because the download phase may have changed them.
        if (!TaskDao.getInstance(mContext).getGalleryOperRecordFromDb(gallery.getId(), localRecords, error)) {
            Log.e("haha", "uploadSync: " + String.valueOf(error));
            throw new Exception(error.toString());
        }

        // Each record's media is queried; records whose media is type 4 or 5 are removed from the
        // list and not uploaded.
        if (localRecords.size() != 0) {
            Iterator<OperRecord> iterator = localRecords.iterator();
            while (iterator.hasNext()) {
                OperRecord record = iterator.next();
                Media media = new Media();
                if (!TaskDao.getInstance(mContext).queryMediaById(record.getObjId(), record.getParentObjId(), media, error)) {
                    Log.e("haha", "uploadSync: " + String.valueOf(error));
                    throw new Exception(error.toString());
                }
                if (media.getType() == 5 ||
                        media.getType() == 4) {
                    totalLocalRecordNum--;
                    iterator.remove();
                }
            }
        }
        // The total is taken from the filtered list, and the handled counter restarts at zero.
        totalLocalRecordNum = localRecords.size();
        handledLocalRecordNum = 0;

        //case1. 本地无变化，直接完成同步
        if (totalLocalRecordNum == 0) {
            // No local changes: progress jumps to 90% and the final step runs at once.
            uploadDialog.updateProgress(90, 100);
            afterHandleLocalRecords(buffer, localRecords);
            return;
        }

        //case2. 有本地变化，上传附件
        final FileInfo fileInfo = new FileInfo();
        final boolean[] isAllUploadSuc = {false};
        // Files are uploaded on the io scheduler, one record at a time; the subscriber counts them
        // on the main thread.
        Observable.fromIterable(localRecords).doOnNext(new Consumer<OperRecord>() {
            @Override
            public void accept(OperRecord operRecord) throws Exception {
                Log.i("haha", "uploadSync doOnNext: " + operRecord.getId());
                // Only media additions (object 3, operation 1) upload a file; other records are
                // only counted.
                if (operRecord.getObjType() == 3) {
                    if (operRecord.getOperType() == 1) {
                        Media media = new Media();
                        if (!TaskDao.getInstance(mContext).queryMediaById(
                                operRecord.getObjId(), operRecord.getParentObjId(), media, error)) {
                            Log.e("haha", "uploadSync: " + String.valueOf(error));
                            throw new Exception(error.toString());
                        } else {
                            if (!TextUtils.isEmpty(media.getId())) {
                                if (TextUtils.isEmpty(media.getLocalPath())) {
                                    throw new Exception("文件路径为空");
                                }
                                File mediaFile = new File(media.getLocalPath());
                                // A media row without a file path or file ends the sync with an
                                // error instead of uploading.
                                if (!mediaFile.exists()) {
                                    throw new Exception("多媒体文件不存在");
                                }

                                //上传附件
                                UptmpDbManager.getInstance(mContext).uploadOperMedia(mApp, media, operRecord);
                            }
                        }
                    }
                }
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<OperRecord>() {
            @Override
            public void accept(OperRecord operRecord) throws Exception {
                Log.i("haha", "uploadSync subscribe: " + operRecord.getId());
                // Progress is (0.4 × handled / total + 0.5) × 100: with 2 records, 70 and then 90.
                if (totalLocalRecordNum == 0) {
                    uploadDialog.updateProgress(90, 100);
                } else {
                    handledLocalRecordNum++;
                    uploadDialog.updateProgress((int) ((0.4f * handledLocalRecordNum / totalLocalRecordNum + 0.5f) * 100), 100);
                }
                // The final step runs only after the last record has been counted.
                if (handledLocalRecordNum == totalLocalRecordNum) {
                    afterHandleLocalRecords(buffer, localRecords);
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                Log.e("haha", "uploadSync subscribe: " + throwable.getMessage());
                synFailed("同步失败：" + throwable.getMessage());
            }
        });
    }

    private void zoomToBound(ArrayList<GeoPoint> geoPoints) {
        // In GCJ-02 mode every point is converted before the bounds are computed; otherwise the
        // list is used as given.
        ArrayList<GeoPoint> gps84 = new ArrayList<>();
        if (mApp.is_gcj02) {
            for (GeoPoint geoPoint : geoPoints) {
                GeoPoint gps = GCJ02Util.gps84ToGcj02Geo(geoPoint);
                gps84.add(gps);
            }
        } else {
            gps84 = geoPoints;
        }
        // Bounds in the map projection, computed from the converted points.
        MapBounds mBound = MapUtil.getMapBounds(m_proj, gps84);
        ScreenPos topL = new ScreenPos(0, DensityUtil.getStatusBarHeight(mContext));
        // The target area runs from the status bar to the screen height minus the open sheet and
        // 90dp: a 2340 px screen with maxOffset 1162 and 270 px at density 3 leaves the bottom at
        // y 908.
        ScreenPos bottomR = new ScreenPos(DensityUtil.getScreenWidth(mContext), DensityUtil.getScreenHeight(mContext) - scrollLayout.maxOffset - DensityUtil.dip2px(mContext, 90));
        ScreenBounds sBound = new ScreenBounds(topL, bottomR);
        ((MainActivity) mContext).getMapView().moveToFitBounds(mBound, sBound, false, 0.5f);
    }

    /**
     * Zooms to the given level, measures the visible span at that level, builds a box of that span
     * around the point and fits it with zoomToBound, which places it above the sheet.
     */
    private void zoomToCenter(GeoPoint center, float zoom) {
        ((MainActivity) mContext).getMapView().setZoom(zoom, 0);

        // Visible area from the status bar down to the sheet's top edge, taken as the screen
        // height minus maxOffset plus 44dp.
        ScreenPos topL = new ScreenPos(0, DensityUtil.getStatusBarHeight(mContext));
        ScreenPos bottomR = new ScreenPos(DensityUtil.getScreenWidth(mContext), DensityUtil.getScreenHeight(mContext) - (maxOffset - DensityUtil.dip2px(mContext, 44)));

        MapPos leftBottom = ((MainActivity) mContext).getMapView().screenToMap(topL);
        MapPos rightTop = ((MainActivity) mContext).getMapView().screenToMap(bottomR);

        GeoPoint left = PubDef.getGeoPointFromPosOnMap(m_proj, leftBottom);
        GeoPoint right = PubDef.getGeoPointFromPosOnMap(m_proj, rightTop);
        // Corners are half the visible span away from the center on each axis.
        GeoPoint top = new GeoPoint(center.getLatitudeE6() + Math.abs(right.getLatitudeE6() - left.getLatitudeE6()) / 2, center.getLongitudeE6() - Math.abs(right.getLongitudeE6() - left.getLongitudeE6()) / 2);
        GeoPoint bottom = new GeoPoint(center.getLatitudeE6() - Math.abs(right.getLatitudeE6() - left.getLatitudeE6()) / 2, center.getLongitudeE6() + Math.abs(right.getLongitudeE6() - left.getLongitudeE6()) / 2);

        ArrayList<GeoPoint> geoPoints = new ArrayList<GeoPoint>();
        geoPoints.add(top);
        geoPoints.add(bottom);
        // zoomToBound converts the box again in GCJ-02 mode.
        zoomToBound(geoPoints);
    }

    /**
     * Builds the UI through initUI only when no layout exists, adds it full size to the container,
     * or makes an already added layout visible; then hides MainActivity's other layouts.
     */
    @Override
    protected void addLayout() {
        // The layout is re-added only when it is no longer in the container.
        if (!ViewUtil.checkViewAdded(mUiContainer, snapDetailLayout)) {
            if (snapDetailLayout == null) {
                initUI();
            }
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.MATCH_PARENT);
            mUiContainer.addView(snapDetailLayout, params);
        } else {
            snapDetailLayout.setVisibility(View.VISIBLE);
        }
        ((MainActivity) mContext).setLayoutVisibility(false, false, false, false, false, false, false, false, false, false);
    }

    /**
     * Hides the keyboard, then either purges a record removed elsewhere or saves pending edits,
     * tears the screen down and restores MainActivity's controls for the page now on top.
     */
    @Override
    public void backBtnClick() {
        InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(((Activity) mContext).getWindow().getDecorView().getWindowToken(), 0);
        // A record deleted by another screen is purged locally instead of being saved again.
        if (mIsDeleted) {
            if (!TaskDao.getInstance(mContext).processInTransaction(gallery.getId(), error)) {
                Log.e("haha", "snap detail : " + error);
            }

            if (fromPhoto) {
                ((MainActivity) mContext).showDefaultLayout();
            }
        } else {
            if (isNeedSave) {
                // Unlike sync, the basic-info fragment's changes also trigger a save here.
                if (jbxxFragment.checkChange() || photoFragment.checkChange() || situationFragment.checkChange() || plotAreaChange) {
                    //信息保存
                    situationFragment.save(gallery);

                    boolean isSaved;
                    if (TaskDao.getInstance(mContext).hasGalleryInDb(gallery.getId(), error)) {
                        //DB更新
                        if (situationFragment.checkChangeWithoutAudio() || plotAreaChange) {
                            // Type 908 sets task state 1 and passes false; other types pass true.
                            boolean isNotSync = true;
                            if (gallery.getGalleryType() == 908) {
                                gallery.setTaskState(1);
                                isNotSync = false;
                            }
                            isSaved = TaskDao.getInstance(mContext).saveOrUpdateGallery(gallery, isNotSync, error);
                        } else {
                            isSaved = true;
                        }
                    } else {
                        boolean isNotSync = true;
                        if (gallery.getGalleryType() == 908) {
                            gallery.setTaskState(1);
                            isNotSync = false;
                        }
                        //DB插入
                        isSaved = TaskDao.getInstance(mContext).saveOrUpdateGallery(gallery, isNotSync, error);
                    }
                    // A failed save shows a toast; otherwise the last-modified time is set to now.
                    if (!isSaved) {
                        Toast.makeText(mContext, error.toString(), Toast.LENGTH_SHORT).show();
                    } else if (!TaskDao.getInstance(mContext).updateLastModifyTimeById(gallery.getBizid(), gallery.getId(),
                            String.valueOf(System.currentTimeMillis()), error)) {
                        Log.e("haha", "backBtnClick: " + error);
                    }

                    // The saved record becomes the baseline of the basic-info and situation
                    // fragments.
                    jbxxFragment.setOriginGallery(gallery);
                    situationFragment.setOrginGallery(gallery);
                    photoFragment.resetChange();
                    if (!TaskDao.getInstance(mContext).updateIsApplyById(gallery.getId(), false, error)) {
                        Toast.makeText(mContext, error.toString(), Toast.LENGTH_SHORT).show();
                    }
                    // Lists refresh after every save from here, whatever the fromPhoto flag.
                    refreshListDatas();
                    if (fromPhoto) {
                        ((MainActivity) mContext).showDefaultLayout();
                    }
                } else {
                    if (fromPhoto) {
                        ((MainActivity) mContext).showDefaultLayout();
                    }
                }
            } else {
                if (fromPhoto) {
                    ((MainActivity) mContext).showDefaultLayout();
                }
            }
        }
        // Teardown happens in every path, before the base class pops the page.
        destroyLayout();
        super.backBtnClick();

        ((MainActivity) mContext).showDefaultLayout();
        ((MainActivity) mContext).hideBottomBar();
        // With no page left the map state is shown; when a query or task detail screen is back on
        // top its navigation bar is hidden again.
        if (mUiMgr.getPages().size() == 0) {
            ((MainActivity) mContext).showDefaultLayout();
            ((MainActivity) mContext).getMapMgr().setStateShow(MapMgr.STATE_MAP);
        } else if (mUiMgr.getPages().size() != 0) {
            List<BaseLayout> list = mUiMgr.getPages();
            BaseLayout layout = list.get(list.size() - 1);
            if (layout instanceof CloudServiceDetailMgr) {     //返回了智慧服务详情，隐藏下面导航栏
                ((MainActivity) mContext).setLayoutVisibility(false, false, false, false, false, false, false, false, false, false);
            } else if (layout instanceof CloudVipDetailNewMgr) {        //返回了专家详情，隐藏下面导航栏
                ((MainActivity) mContext).setLayoutVisibility(false, false, false, false, false, false, false, false, false, false);
            } else if (layout instanceof DailyTaskPrjTbDetailMgr) {
                ((MainActivity) mContext).setLayoutVisibility(false, false, false, false, false, false, false, false, false, false);
            }
        }
    }

    /**
     * Same save step as the start of sync, but public and without the network part; it returns
     * early only for the no-change case that sync also rejects.
     */
    public void beforeSnapToTaskSave() {
        if (isNeedSave) {
            if (photoFragment.checkChange() || situationFragment.checkChange() || plotAreaChange) {
                //信息保存
                situationFragment.save(gallery);

                boolean isSaved;
                if (TaskDao.getInstance(mContext).hasGalleryInDb(gallery.getId(), error)) {
                    //DB更新
                    if (situationFragment.checkChangeWithoutAudio() || plotAreaChange) {
                        boolean isNotSyn = true;
                        if (gallery.getGalleryType() == 908) {
                            gallery.setTaskState(1);
                            isNotSyn = false;
                        }
                        isSaved = TaskDao.getInstance(mContext).saveOrUpdateGallery(gallery, isNotSyn, error);
                    } else {
                        isSaved = true;
                    }
                } else {
                    boolean isNotSyn = true;
                    if (gallery.getGalleryType() == 908) {
                        gallery.setTaskState(1);
                        isNotSyn = false;
                    }
                    //DB插入
                    isSaved = TaskDao.getInstance(mContext).saveOrUpdateGallery(gallery, isNotSyn, error);
                }
                if (!isSaved) {
                    Toast.makeText(mContext, error.toString(), Toast.LENGTH_SHORT).show();
                } else if (!TaskDao.getInstance(mContext).updateLastModifyTimeById(gallery.getBizid(), gallery.getId(),
                        String.valueOf(System.currentTimeMillis()), error)) {
                    Log.e("haha", "backBtnClick: " + error);
                }
                situationFragment.setOrginGallery(gallery);
                photoFragment.resetChange();
                situationFragment.saveOk();
                if (!TaskDao.getInstance(mContext).updateIsApplyById(gallery.getId(), false, error)) {
                    Toast.makeText(mContext, error.toString(), Toast.LENGTH_SHORT).show();
                }
            } else {
                //重复上传
                if (!TaskDao.getInstance(mContext.getApplicationContext()).isGalleryExist(gallery.getId(), error)) {
                    ToastUtil.showMsgInCenterLong(mContext, "新增云调查请修改信息后同步");
                    return;
                }
            }
        }
    }

    /**
     * The annotation ties this method to RECORD_AUDIO with request code 12, matching
     * permissionCancel; the body marks the record button as permitted.
     */
    @Permission(value = Manifest.permission.RECORD_AUDIO, requestCode = 12)
    public void checkAudioRecordPermission() {
        if (!audioRecordBt.hasRecordPermission()) {
            audioRecordBt.setHasRecordPromission(true);
        }
    }

    /**
     * Undoes showLayout and initUI: resets the deletion flag, removes the view and the map items,
     * detaches the satellite listener and both receivers, and stops audio playback, ignoring any
     * exception from it.
     */
    @Override
    public void destroyLayout() {
        mIsDeleted = false;
        if (snapDetailLayout != null) {
            mUiContainer.removeView(snapDetailLayout);
            // Nulling the layout makes the next addLayout inflate and bind again through initUI.
            snapDetailLayout = null;
            m_vdsPolygon.clear();
            arrowMarkers.clear();
            playingVideoMaker = null;
            medias.clear();
        }

        // The listener added in initUI is removed and satellite updates stop.
        if (mGpsUtils != null && mOnSatelliteListener != null) {
            mGpsUtils.removeOnSatelliteListener(mOnSatelliteListener);
        }
        if (mGpsUtils != null) {
            mGpsUtils.removeSatelliteListener();
        }

        // Each receiver is unregistered only if registered and then nulled, so a second teardown
        // does not unregister twice.
        if (cloudResultReciver != null) {
            mContext.unregisterReceiver(cloudResultReciver);
            cloudResultReciver = null;
        }
        if (mGalleryDelReceiver != null) {
            mContext.unregisterReceiver(mGalleryDelReceiver);
            mGalleryDelReceiver = null;
        }

        try{
            AudioPlayer.stop();
        }catch (Exception ex){

        }

    }

    /**
     * Public wrapper that also frames photos; does nothing without a gallery.
     */
    public void focusAndZoomToGallery() {
        if (gallery != null) {
            focusAndZoomToGalleryShape(gallery);
        }
    }

    /**
     * Id of the shown record, or null before any showLayout.
     */
    public String getGalleryId() {
        if (gallery != null) {
            return gallery.getId();
        }
        return null;
    }

    /**
     * Hides without removing: the fragments, the layer and the receivers stay in place.
     */
    @Override
    public void hiddenLayout() {
        if (snapDetailLayout != null) {
            snapDetailLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Visible only while the layout exists and is shown.
     */
    @Override
    protected boolean isVisible() {
        return snapDetailLayout != null && snapDetailLayout.getVisibility() == View.VISIBLE;
    }

    /**
     * Dispatches every button bound in bindClick by view id.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dikuai_img:
                // Type 908 refuses shape drawing; otherwise this screen hides and the plot-area
                // screen opens on the gallery.
                if(gallery.getGalleryType()==908){
                    Toast.makeText(mContext,"任务不支持绘制地块范围！",Toast.LENGTH_SHORT).show();
                }else{
                    hiddenLayout();
                    this.isDrawShap = false;
                    mUiMgr.getPlotAreaMgr().showLayout();
                    mUiMgr.getPlotAreaMgr().setData(gallery);
                }
                break;
            case R.id.back_snap_detail:
                ((Activity) mContext).onBackPressed();
                break;
            // Writes the gallery when a shape was drawn or a fragment changed. Type 908 gets task
            // state 1; on success the baselines are reset and the applied flag is cleared.
            // Otherwise a toast says nothing needed saving.
            case R.id.snap_detail_save:
                boolean isSave = false;

                if (isDrawShap || situationFragment.checkChange()
                        || photoFragment.checkChange()) {
                    situationFragment.save(gallery);
                    if(gallery.getGalleryType()==908){
                        gallery.setTaskState(1);
                    }

                    // This path always passes true as the second argument, unlike the back and
                    // sync paths for type 908.
                    if (!TaskDao.getInstance(mContext).saveOrUpdateGallery(
                            gallery, true, error)) {
                        Toast.makeText(mContext, error.toString(),
                                Toast.LENGTH_SHORT).show();
                        return;
                    } else {
                        isSave = true;
                        this.isDrawShap = false;
                        Toast.makeText(mContext, "保存成功", Toast.LENGTH_SHORT)
                                .show();
                        // isNeedSave is set again so a later back press can still save.
                        isNeedSave = true;
                        situationFragment.setOrginGallery(gallery);
                        photoFragment.resetChange();
                        situationFragment.saveOk();
                        if (!TaskDao.getInstance(mContext).updateIsApplyById(
                                gallery.getId(), false, error)) {
                            Toast.makeText(mContext, error.toString(),
                                    Toast.LENGTH_SHORT).show();
                        }
                    }
                }

                // From the photo flow an unchanged record still reports as saved.
                if (!isSave) {
                    if (fromPhoto) {
                        Toast.makeText(mContext, "信息已保存！",
                                Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(mContext, "信息未更改，无需保存！",
                                Toast.LENGTH_SHORT).show();
                    }
                } else {
                    if (!fromPhoto) {
                        refreshListDatas();
                    }
                }

                break;
            case R.id.snap_detail_back:
                snapBackBtnClick();
                break;
            // Confirmation dialog; the positive button deletes through processInTransaction.
            case R.id.snap_detail_del:
                final HighlightMessageDialog delQueryDialog = new HighlightMessageDialog(mContext, null, "确定删除吗？", 2);
                delQueryDialog.setListener(new HighlightMessageDialog.HighlightDialogListener() {
                    @Override
                    public void onNegativeClick(HighlightMessageDialog dialog) {
                        dialog.dismiss();
                    }

                    @Override
                    public void onPositiveClick(HighlightMessageDialog dialog) {
                        delQueryDialog.dismiss();

                        if (TaskDao.getInstance(mContext).processInTransaction(gallery.getId(), error)) {
                            Toast.makeText(mContext, "删除成功",
                                    Toast.LENGTH_SHORT).show();
                            // Cleared before backBtnClick so the deleted record is not written
                            // back.
                            isNeedSave = false;
                            backBtnClick();
                            if (!fromPhoto) {
                                refreshListDatas();
                            }
                        } else {
                            Toast.makeText(mContext, error.toString(),
                                    Toast.LENGTH_SHORT).show();
                        }
                    }
                });
                delQueryDialog.show();
                delQueryDialog.setSize(0.85, 0.22);
                break;
            case R.id.photo_snap_detail:
                showPhotoFG(false);
                break;
            case R.id.wy_snap_detail:
                showSituationFG(false);
                // Switching tabs also runs the photo back action, closing an open photo and
                // removing any video marker.
                backPhotoReal.callOnClick();
                break;
            case R.id.wy_jbxx_detail:
                showWyJbxxFG(false);
                backPhotoReal.callOnClick();
                break;
            case R.id.save_photo_real:
                if (photoFragment != null) {
                    photoFragment.onSavePhotoClick();
                }
                break;
            case R.id.back_photo_real:
                if (photoFragment != null) {
                    photoFragment.onBackPhotoClick();
                    // Closing a photo also removes the playing video marker from the layer.
                    if (playingVideoMaker != null) {
                        m_vdsPolygon.remove(playingVideoMaker);
                        playingVideoMaker = null;
                    }
                }
                break;
            case R.id.del_photo_real:
                if (photoFragment != null) {
                    photoFragment.onDelPhotoClick();
                }
                break;
            case R.id.snap_detail_iv_nav:
                // Selected means refreshNavIcon found no shape and no located photo; a warning
                // shows instead of navigation.
                if (snapDetailIvNav.isSelected()) {
                    if (mApp.getContentView() != null) {
                        TSnackbar.make(mApp.getContentView(), "无地块边界或照片，无法设置目的地！", 0, 0).setMinHeight(0, DensityUtil.dip2px(this.mContext, 50.0f)).setPromptThemBackground(Prompt.WARNING).show();
                    } else {
                        ToastUtil.showMsgInCenterShort(mContext, "无地块边界或照片，无法设置目的地！");
                    }
                } else {
                    navToGallery();
                }
                break;
            case R.id.snap_detail_iv_locate:
                // The user-triggered locate shows its warning toasts.
                locate(true);
                break;
            case R.id.snap_detail_iv_focus:
                // Frames the shape and photos only when a shape exists.
                if (gallery.getShape() != null && !gallery.getShape().equals("")) {
                    focusAndZoomToGalleryShape(gallery);
                } else {
                    Toast.makeText(mContext, "您还未勾绘地块范围", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.iv_task_detail_sync:
                sync();
                break;
            case R.id.snap_detail_iv_cloud:
                // Received shares cannot query until they are saved locally.
                if (mIsOnlinePreview) {
                    ToastUtil.showMsg(mContext, "接收下载后，才能支持云查询！");
                    return;
                }
                // Without a shape the hint is shown and the plot-area screen opens.
                if (gallery.getShape() == null || gallery.getShape().equals("")) {
                    ToastUtil.showMsgInCenterLong(mContext, "请绘制地块后查询");
                    dikuaiImg.callOnClick();
                } else {
                    CloudServiceRoot root;
                    // A record that has never been queried starts a new query.
                    if (TextUtils.isEmpty(gallery.getRequestId())) {
                        sendNewCloudQuery(gallery);
                        return;
                    } else {
                        root = new CloudServiceRoot();
                        root.setRequestId(gallery.getRequestId());
                        if (CloudDbManager.getInstance(mContext).getRootCloudQueryFromDbByRequestId(
                                root, strErr)) {
                            // Sorts the stored services of this request by state: 1, which
                            // resetCloudIcon treats as finished, and 3, which it treats as failed.
                            List<String> noOkTags = new ArrayList<String>();
                            List<String> okTags = new ArrayList<String>();
                            for (BaseCloudService item : root.getCloudServices()) {
                                if (item.state == 1) {
                                    noOkTags.add(item.tag);
                                } else if (item.state == 3) {
                                    okTags.add(item.tag);
                                }
                            }
                            // With any finished service, the map layer is cleared and this screen
                            // hides before a result screen opens.
                            if (noOkTags.size() > 0) {
                                m_vdsPolygon.clear();
                                arrowMarkers.clear();

                                hiddenLayout();
                                // Tags are checked in order: basic query, thematic, advanced, time
                                // series; only the first tag present is opened.
                                if (noOkTags.contains("基础查询")) {
                                    for (BaseCloudService item : root.getCloudServices()) {
                                        if (item.tag.contains("基础查询")) {
                                            // The detail screen gets the full service loaded from
                                            // the database by id.
                                            CloudService tempCloudService = new CloudService();
                                            tempCloudService.id = item.id;
                                            if (!CloudDbManager.getInstance(
                                                    mContext)
                                                    .getCloudQuerysFromDbById(
                                                            tempCloudService,
                                                            strErr)) {
                                                ToastUtil.showMsg(mContext, "获取云查询失败！" + strErr.toString());
                                                return;
                                            }

                                            mUiMgr.getCloudServiceDetailMgr()
                                                    .showLayout();
                                            // The place name typed in the situation tab is passed
                                            // to the detail screen.
                                            String placeName = "";
                                            if (situationFragment != null && situationFragment.getPlaceNameEdt() != null) {
                                                placeName = situationFragment.getPlaceNameEdt().getText().toString().trim();
                                            }
                                            mUiMgr.getCloudServiceDetailMgr()
                                                    .setData(
                                                            root,
                                                            tempCloudService,
                                                            CloudMod.Gallery,
                                                            placeName, false, false, null, null);
                                        }
                                    }
                                } else if (noOkTags.contains("专题")) {
                                    for (BaseCloudService item : root.getCloudServices()) {
                                        if (item.tag.contains("专题")) {
                                            CloudService tempCloudService = new CloudService();
                                            tempCloudService.id = item.id;
                                            if (!CloudDbManager.getInstance(
                                                    mContext)
                                                    .getCloudQuerysFromDbById(
                                                            tempCloudService,
                                                            strErr)) {
                                                ToastUtil.showMsg(mContext, "获取云查询失败！" + strErr.toString());
                                                return;
                                            }

                                            mUiMgr.getCloudServiceDetailMgr()
                                                    .showLayout();
                                            String placeName = "";
                                            if (situationFragment != null && situationFragment.getPlaceNameEdt() != null) {
                                                placeName = situationFragment.getPlaceNameEdt().getText().toString().trim();
                                            }
                                            mUiMgr.getCloudServiceDetailMgr()
                                                    .setData(
                                                            root,
                                                            tempCloudService,
                                                            CloudMod.Gallery,
                                                            placeName, false, false, null, null);
                                        }
                                    }
                                } else if (noOkTags.contains("高级查询")) {
                                    for (BaseCloudService item : root.getCloudServices()) {
                                        if (item.tag.contains("高级查询")) {
                                            CloudService tempCloudService = new CloudService();
                                            tempCloudService.id = item.id;
                                            if (!CloudDbManager.getInstance(
                                                    mContext)
                                                    .getCloudQuerysFromDbById(
                                                            tempCloudService,
                                                            strErr)) {
                                                ToastUtil.showMsg(mContext, "获取云查询失败！" + strErr.toString());
                                                return;
                                            }

                                            String placeName = "";
                                            if (situationFragment != null && situationFragment.getPlaceNameEdt() != null) {
                                                placeName = situationFragment.getPlaceNameEdt().getText().toString().trim();
                                            }

                                            // Advanced and time-series results whose query items
                                            // mention 多年 in their display name open the VIP detail
                                            // screen; others open the standard detail screen.
                                            boolean isDuoNian = false;
                                            List<CloudQueryItem> cloudQueryItems = CloudUtil.getCloudQueryItemsFromAnalyzeTypes(tempCloudService.analyzeType_exchange,
                                                    item.tag, mApp.getCloudNodeList());
                                            if (CollectionUtil.isNotEmpty(cloudQueryItems)) {
                                                for (CloudQueryItem cloudQueryItem : cloudQueryItems) {
                                                    if (cloudQueryItem.getDisplayname().contains("多年")) {
                                                        isDuoNian = true;
                                                        break;
                                                    }
                                                }
                                            }

                                            if (isDuoNian) {
                                                mUiMgr.getCloudVipDetailNewMgr()
                                                        .showLayout();
                                                mUiMgr.getCloudVipDetailNewMgr()
                                                        .setData(
                                                                root,
                                                                tempCloudService,
                                                                CloudMod.Gallery,
                                                                placeName, false, false, null, null);
                                                return;
                                            } else {
                                                mUiMgr.getCloudServiceDetailMgr()
                                                        .showLayout();
                                                mUiMgr.getCloudServiceDetailMgr()
                                                        .setData(
                                                                root,
                                                                tempCloudService,
                                                                CloudMod.Gallery,
                                                                placeName, false, false, null, null);
                                            }
                                        }
                                    }
                                } else if (noOkTags.contains("时序查询")) {
                                    for (BaseCloudService item : root.getCloudServices()) {
                                        if (item.tag.contains("时序查询")) {
                                            CloudService tempCloudService = new CloudService();
                                            tempCloudService.id = item.id;
                                            if (!CloudDbManager.getInstance(
                                                    mContext)
                                                    .getCloudQuerysFromDbById(
                                                            tempCloudService,
                                                            strErr)) {
                                                ToastUtil.showMsg(mContext, "获取云查询失败！" + strErr.toString());
                                                return;
                                            }

                                            String placeName = "";
                                            if (situationFragment != null && situationFragment.getPlaceNameEdt() != null) {
                                                placeName = situationFragment.getPlaceNameEdt().getText().toString().trim();
                                            }
                                            boolean isDuoNian = false;
                                            List<CloudQueryItem> cloudQueryItems = CloudUtil.getCloudQueryItemsFromAnalyzeTypes(tempCloudService.analyzeType_exchange,
                                                    item.tag, mApp.getCloudNodeList());
                                            if (CollectionUtil.isNotEmpty(cloudQueryItems)) {
                                                for (CloudQueryItem cloudQueryItem : cloudQueryItems) {
                                                    if (cloudQueryItem.getDisplayname().contains("多年")) {
                                                        isDuoNian = true;
                                                        break;
                                                    }
                                                }
                                            }

                                            if (isDuoNian) {
                                                mUiMgr.getCloudVipDetailNewMgr()
                                                        .showLayout();
                                                mUiMgr.getCloudVipDetailNewMgr()
                                                        .setData(
                                                                root,
                                                                tempCloudService,
                                                                CloudMod.Gallery,
                                                                placeName, false, false, null, null);
                                                return;
                                            } else {
                                                mUiMgr.getCloudServiceDetailMgr()
                                                        .showLayout();
                                                mUiMgr.getCloudServiceDetailMgr()
                                                        .setData(
                                                                root,
                                                                tempCloudService,
                                                                CloudMod.Gallery,
                                                                placeName, false, false, null, null);
                                            }
                                        }
                                    }
                                }
                            } else if (okTags.size() == root.getCloudServices().size()) {
                                // When every service failed, a new query is sent.
                                sendNewCloudQuery(gallery);
                            } else {
                                // Otherwise the request is still running.
                                ToastUtil.showMsg(mContext, "正在分析中，请等待……");
                            }
                        }
                    }
                }
                break;
            case R.id.snap_to_task:
                snapToTask();
                break;
            // Unknown ids return without action.
            default:
                return;
        }
    }

    /**
     * After the container height changes the offsets are reapplied and the sheet snaps to its
     * current state, with the widgets repositioned.
     */
    @Override
    public void onContentLayoutHeightChange(int contentLayoutHeight) {
        super.onContentLayoutHeightChange(contentLayoutHeight);
        if(scrollLayout != null) {
            scrollLayout.setMaxOffset(maxOffset);
            scrollLayout.setExitOffset(exitOffset);
            invalidateScrollLayout(scrollLayout.getCurrentStatus());
            refreshWidgetLoc(scrollLayout.getCurrentStatus());
        }
    }

    /**
     * Request code 12 matches checkAudioRecordPermission; refusal clears the record button's
     * permission flag and warns.
     */
    @PermissionCancel(rquestCode = 12)
    public void permissionCancel() {
        if(audioRecordBt.hasRecordPermission()) {
            audioRecordBt.setHasRecordPromission(false);
        }

        ToastUtil.showMsg(mContext, "权限拒绝后,可能导致功能无法正常使用!");
    }

    @PermissionDenied
    public void permissionDenied() {

    }

    /**
     * 根据gallery信息刷新地图涂层数据，比如刷新图斑、目标图标对象
     */
    public void refreshLayerDatas(String shap){
        // Called with a newly drawn WKT shape. It stores the shape, area and center on the
        // gallery, redraws the polygon and photo markers, frames the map, then fetches a default
        // place name for the new center and passes it to both fragments.
        isDrawShap = true;
        m_vdsPolygon.clear();
        arrowMarkers.clear();
        // Both flags make the save paths write even without fragment changes.
        plotAreaChange = true;

        //绘制多边形
        gallery.setShape(shap);
        // A null shape clears the gallery's shape; the markers, framing and name lookup still run
        // with the old center.
        if (shap != null){
            // WKT is turned into WKB and parsed back into a JTS geometry; parse errors stop here
            // with a toast.
            byte[] wkb = GeometryUtil.getWkbFromWkt(shap);
            WKBReader wkbReader = new WKBReader();
            com.vividsolutions.jts.geom.Geometry g = null;
            try {
                g = wkbReader.read(wkb);
            } catch (Exception e) {
                ToastUtil.showMsg(mContext, "加载多边形失败！" + e.toString());
                return;
            }

            NumberFormat nf = new DecimalFormat("##0.0");
            // Area divided by 666.66 and formatted to one decimal: 2000 gives 3.0.
            gallery.setMj(String.valueOf(nf.format(MapUtil.getArea(g)/666.66)));

            List<Polygon> polys = null;
            // In GCJ-02 mode the polygon is converted while drawing.
            if(mApp.is_gcj02)
                polys = MapUtil.getGcj02PolygonListFromGeom(m_proj, g, null, 0x00FF0000, 0xFFFF0000);
            else
                polys = MapUtil.getPolygonListFromGeom(m_proj, g, null, 0x00FF0000, 0xFFFF0000);

            if (polys != null && polys.size() > 0){
                for (Polygon p : polys) {
                    m_vdsPolygon.add(p);
                }
            }

            // Center is the mean of the vertex E6 values with long division, then divided by a
            // million: a sum of 72246913 over 2 points gives 36.123456.
            ArrayList<GeoPoint> geoPoints = MapUtil.getGeoPointList(g);
            if(geoPoints != null && geoPoints.size() != 0) {
                long x = 0L;
                long y = 0L;
                for(GeoPoint geo : geoPoints) {
                    x += (long) geo.mLat;
                    y += (long) geo.mLon;
                }
                gallery.setLat(x / geoPoints.size() / 1e6);
                gallery.setLon(y / geoPoints.size() / 1e6);
            }

        }


        //绘制目标
        for (Media media : medias) {
            // Only photo markers (type 1) are redrawn after the clear above.
            if (media.getType() == 1){
                showMediaLayer(media);
            }
        }

        // The map is framed on the new shape and the photos before the name lookup starts.
        focusAndZoomToGalleryShape(gallery);
        if(mProgress == null) {
            mProgress = new ProgressDialog(mContext);
        }

        mProgress.setCancelable(false);
        mProgress.setCanceledOnTouchOutside(false);
        mProgress.setMessage("请稍后...");
        mProgress.show();

        Observable.create(new ObservableOnSubscribe<String>() {
                    @Override
                    public void subscribe(ObservableEmitter<String> e) throws Exception {
                        StringBuffer strGalleryName = new StringBuffer();
                        // TaskDao.getGalleryName derives a name from the new center.
                        if(TaskDao.getInstance(mContext).getGalleryName(mApp, gallery.getLon(), gallery.getLat(),
                                strGalleryName, error)) {
                            e.onNext(strGalleryName.toString());
                            e.onComplete();
                        }else {
                            if(!e.isDisposed()) {
                                e.onError(new Throwable("获取默认名称失败！" + error.toString()));
                            }
                        }
                    }
                }).compose(RxJavaUtil.<String>transformerToMain())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String s) throws Exception {
                        if(mProgress != null && mProgress.isShowing()) {
                            mProgress.dismiss();
                        }

                        // A null name is stored as an empty string.
                        gallery.setName(s == null ? "" : s);
                        if(situationFragment != null) {
                            situationFragment.setPlaceName(gallery.getName());
                        }
                        if(jbxxFragment != null) {
                            // The fragment's baseline now includes the new name.
                            jbxxFragment.setOriginGallery(gallery);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        if(mProgress != null && mProgress.isShowing()) {
                            mProgress.dismiss();
                        }

                        Toast.makeText(mContext, String.valueOf(throwable.getMessage()), Toast.LENGTH_SHORT).show();
                    }
                });

    }

    /**
     * 根据gallery信息刷新地图涂层数据，比如刷新图斑、目标图标对象
     */
    public void refreshLayerDatas(boolean needLocation){
        // Redraws the shape and, outside preview, reloads the media from the database and redraws
        // markers for types 1, 2, 5 and 7. In preview the markers cleared here are not redrawn.
        m_vdsPolygon.clear();
        arrowMarkers.clear();

        showGalleryShapeLayer();
        if(!mIsOnlinePreview) {
            medias.clear();
            if (TaskDao.getInstance(mContext).loadMediaListByGalleryId(
                    gallery.getId(), medias, error)) {
                for (Media media : medias) {
                    if (media.getType() == 1 ||
                            media.getType() == 2 ||
                            media.getType() == 5 ||
                            media.getType() == 7){
                        showMediaLayer(media);
                    }
                }
                // Locates only after a successful media load, and without warning toasts.
                if(needLocation) {
                    locate(false);
                }
            }
        }
    }

    /**
     * Like destroyLayout, but the base class runs first and the audio player is released rather
     * than stopped.
     */
    @Override
    public void removeLayout() {
        super.removeLayout();
        mIsDeleted = false;
        if (snapDetailLayout != null){
            mUiContainer.removeView(snapDetailLayout);
            snapDetailLayout = null;
            m_vdsPolygon.clear();
            arrowMarkers.clear();
            playingVideoMaker = null;

            medias.clear();
        }
        if (mGpsUtils != null){
            if (mOnSatelliteListener != null){
                mGpsUtils.removeOnSatelliteListener(mOnSatelliteListener);
            }
        }
        if(mGpsUtils != null) {
            mGpsUtils.removeSatelliteListener();
        }

        if(cloudResultReciver != null) {
            mContext.unregisterReceiver(cloudResultReciver);
            cloudResultReciver = null;
        }

        if(mGalleryDelReceiver != null) {
            mContext.unregisterReceiver(mGalleryDelReceiver);
            mGalleryDelReceiver = null;
        }

        //释放播放器资源
        try{
            // Any exception from the release is ignored.
            AudioPlayer.release();
        }catch (Exception e) {

        }

    }

    /**
     * Plain icon in preview or when no query was sent; otherwise the icon follows the stored
     * services of the request. If the lookup fails, the icon is left as it is.
     */
    public void resetCloudIcon() {
        if(mIsOnlinePreview || TextUtils.isEmpty(gallery.getRequestId())) {
            snapDetailIvCloud.setImageResource(R.drawable.new_cloud_icon_translucent);
        }else {
            CloudServiceRoot root = new CloudServiceRoot();
            root.setRequestId(gallery.getRequestId());
            if(CloudDbManager.getInstance(mContext).getRootCloudQueryFromDbByRequestId(root, strErr)) {
                List<String> doneService = new ArrayList<>();
                List<String> failedService = new ArrayList<>();
                for(CloudService service : root.getCloudServices()) {
                    if(service.state == 1) {
                        doneService.add(service.tag);
                    }else if(service.state == 3) {
                        failedService.add(service.tag);
                    }
                }

                if(doneService.size() > 0) { // 有完成的显示结果图标
                    snapDetailIvCloud.setImageResource(R.drawable.new_cloud_result_icon_translucent);
                }else if(failedService.size() == root.getCloudServices().size()) { // 都是失败的
                    snapDetailIvCloud.setImageResource(R.drawable.new_cloud_icon_translucent);
                }else { // 显示进行中
                    snapDetailIvCloud.setImageResource(R.drawable.new_cloud_ing_icon_translucent);
                }
            }
        }
    }

    /**
     * Selected means no destination: no shape and no photo with nonzero latitude and longitude.
     * onClick reads this state for the navigation button.
     */
    public void refreshNavIcon() {
        boolean hasMedio = false;
        // With a shape, the shape alone counts as a destination.
        if(MapUtil.getGeoPointList(gallery) == null) { // 多边形为空时检测多媒体的经纬度信息
            if(mIsOnlinePreview) {
                for(Media m : medias) {
                    if(m.getType() == 1 && m.getLat() != 0 && m.getLon() != 0) {
                        hasMedio = true;
                        break;
                    }
                }
            }else {
                // Outside preview the photos are read from the database into a local list, leaving
                // the displayed media unchanged.
                List<Media> medias = new ArrayList<>();
                if (TaskDao.getInstance(mContext).loadMediaListByGalleryId(
                        gallery.getId(), medias, error)) {
                    for(Media m : medias) {
                        if(m.getType() == 1 && m.getLat() != 0 && m.getLon() != 0) {
                            hasMedio = true;
                            break;
                        }
                    }
                }
            }
        }else {
            hasMedio = true;
        }
        if(hasMedio) {
            snapDetailIvNav.setSelected(false);
        }else {
            snapDetailIvNav.setSelected(true);
        }
    }

    /**
     * 设置目标箭头显示状态
     * @param name
     */
    public void setArrowMSEL(String name) {
        // Highlights the marker of media name and moves the map to it; an empty name restores
        // every marker; any other name hides the rest. Any previous video marker and footprint are
        // removed first.
        if(playingVideoMaker != null) {
            m_vdsPolygon.remove(playingVideoMaker);
            playingVideoMaker = null;
        }

        if(playingPolygon != null) {
            m_vdsPolygon.remove(playingPolygon);
            playingPolygon = null;
        }

        // The selected media is looked up by marker key, so only media with a marker can be
        // highlighted.
        Set<String> keys = arrowMarkers.keySet();
        for(String id : keys) {
            if(id.equals(name)) {
                for (Media media : medias) {
                    if (media.getId().equals(id)) {
                        MapPos mpos = null;
                        if(media.getType() == 1) {
                            // Photos (type 1) center on their own position.
                            arrowMarkers.get(id).setStyle(getSelMSB().buildStyle());
                            arrowMarkers.get(id).setVisible(true);
                            mpos = new MapPos(media.getLon(), media.getLat());
                        } else if(media.getType() == 2) {
                            arrowMarkers.get(id).setStyle(getSelMSB().buildStyle());
                            arrowMarkers.get(id).setVisible(true);
                            // Video (type 2) centers on the first point of its track, if there is
                            // one.
                            if(media.getVideoLocation().itemsList != null && media.getVideoLocation().itemsList.size() > 0) {
                                mpos = new MapPos(media.getVideoLocation().itemsList.get(0).x,
                                        media.getVideoLocation().itemsList.get(0).y);
                            }
                        }
                        else if(media.getType() == 5) {
                            // Drone photos (type 5) also draw a footprint polygon from altitude,
                            // heading, gimbal angle and 77.
                            arrowMarkers.get(id).setStyle(getPlaneMSB(R.drawable.icon_photopoint_sel).buildStyle());
                            arrowMarkers.get(id).setVisible(true);
                            if(media.getLon() != 0 && media.getLat() != 0) {
                                mpos = new MapPos(media.getLon(), media.getLat());
                            }

                            // A negative azimuth is shifted into 0–360: −30 becomes 330.
                            double heading = 0;
                            if(Double.valueOf(media.getAzimuth()) < 0)
                                heading = Double.valueOf(media.getAzimuth()) + 360;
                            else
                                heading = Double.valueOf(media.getAzimuth());
                            MapPosVectorVector mapPose = new MapPosVectorVector();
                            PolygonStyleBuilder polystylebuilder = new PolygonStyleBuilder();
                            polystylebuilder.setColor(new Color(0x33FF0000));

                            LineStyleBuilder ls = new LineStyleBuilder();
                            ls.setColor(new Color(0xFF0000FF));
                            ls.setWidth(2);
                            polystylebuilder.setLineStyle(ls.buildStyle());


                            Polygon planeArea = PhotoRangeCalculate.getPhotoRangePolygon(mContext,
                                    m_proj, media.getAltitude(), heading, media.getYuntai(), 77,
                                    media.getLon(), media.getLat(), polystylebuilder.buildStyle());
                            playingPolygon = planeArea;
                            if(planeArea!=null) {
                                m_vdsPolygon.add(playingPolygon);
                            }
                        }
                        else if(media.getType() == 7) {
                            arrowMarkers.get(id).setStyle(getPlaneMSB(R.drawable.icon_photopoint_sel).buildStyle());
                            arrowMarkers.get(id).setVisible(true);

                            if(media.getVideoLocation() != null && media.getVideoLocation().itemsList != null && media.getVideoLocation().itemsList.size() > 0) {
                                mpos = new MapPos(media.getVideoLocation().itemsList.get(0).x,
                                        media.getVideoLocation().itemsList.get(0).y);
                            }
                        }

                        // The map moves so the point sits above the sheet.
                        if(mpos != null) {
                            moveToCenter(PubDef.MapPos84ToGeoPoint(mpos));
                        }
                        break;
                    }
                }
            }else {
                // An empty name resets every marker to its normal style and shows it.
                if (name.equals("")) {
                    for (Media media : medias) {
                        if (media.getId().equals(id)) {
                            if(media.getType() == 5
                                    || media.getType() == 7) {
                                arrowMarkers.get(id).setStyle(getPlaneMSB(R.drawable.icon_photopoint_normal).buildStyle());
                            }else {
                                arrowMarkers.get(id).setStyle(getNomalMSB().buildStyle());
                            }
                        }
                    }
                    arrowMarkers.get(id).setVisible(true);
                } else {
                    // Other markers are hidden while one is selected.
                    arrowMarkers.get(id).setVisible(false);
                }
            }
        }
    }

    /**
     * 设置底部动作栏显示状态
     */
    public void setBottomActionVisiable(boolean visiable1, boolean visiable2) {
        // Visibility of the delete and save controls: the first flag sets delete, the second sets
        // save; null checks allow calls before initUI.
        if(delPhotoReal != null)
            delPhotoReal.setVisibility(visiable1 ? View.VISIBLE : View.GONE);
        if(savePhotoReal != null)
            savePhotoReal.setVisibility(visiable2 ? View.VISIBLE : View.GONE);
    }

    /**
     * 设置北斗操作栏显示
     * @param visiable
     */
    public void setSnapSaveBtVisiable(boolean visiable) {
        // Shows the alternate bar instead of the main action bar; hiding it brings the main bar
        // back only in editing mode.
        if(visiable) {
            bdsActionLayout.setVisibility(View.VISIBLE);
            bottomActionLayout.setVisibility(View.GONE);
        }else {
            bdsActionLayout.setVisibility(View.GONE);
            if(!mIsOnlinePreview && !mCanCancel) { // 非在线浏览显示底部动作栏
                bottomActionLayout.setVisibility(View.VISIBLE);
            }else { // 在线浏览不显示底部动作栏
                bottomActionLayout.setVisibility(View.GONE);
            }
        }
    }



    /**
     * Keyboard callback from the situation and info fragments. A full keyboard closes and locks
     * the sheet and hides the bottom controls; when it goes, scrolling is unlocked and, unless the
     * sheet is exited, the controls for the selected tab return.
     */
    @Override
    public void showBaord(boolean isFull) {
        if (scrollLayout != null && scrollLayout.getVisibility() == View.VISIBLE) {
            if (isFull) {
                scrollLayout.setToClosed();
                scrollLayout.setEnable(false);
                if (!mIsOnlinePreview && bottomAction.getVisibility() == View.VISIBLE)
                    bottomAction.setVisibility(View.GONE);
                if (!mIsOnlinePreview && dikuaiImg.getVisibility() == View.VISIBLE) dikuaiImg.setVisibility(View.GONE);
                if (mIsOnlinePreview && bottomSaveShareBtn.getVisibility() == View.VISIBLE)
                    bottomSaveShareBtn.setVisibility(View.GONE);
                if (mCanCancel && bottomCancelShareBtn.getVisibility() == View.VISIBLE)
                    bottomCancelShareBtn.setVisibility(View.GONE);
            } else {
                scrollLayout.setEnable(true);
                // An exited sheet keeps its controls hidden.
                if (scrollLayout.getCurrentStatus() == ScrollLayout.Status.EXIT) {
                    return;
                }
                // Only the situation and info tabs are restored here; the photo tab shows no
                // editing controls.
                if (situationFragment != null && isShowSituatFG) {
                    if (mIsOnlinePreview) {
                        bottomAction.setVisibility(View.GONE);
                        dikuaiImg.setVisibility(View.GONE);
                        bottomSaveShareBtn.setVisibility(View.VISIBLE);
                        bottomCancelShareBtn.setVisibility(View.GONE);
                    } else {
                        if (!mCanCancel) {
                            bottomAction.setVisibility(View.VISIBLE);
                            dikuaiImg.setVisibility(View.GONE);
                            bottomSaveShareBtn.setVisibility(View.GONE);
                            bottomCancelShareBtn.setVisibility(View.GONE);
                        } else {
                            bottomAction.setVisibility(View.GONE);
                            dikuaiImg.setVisibility(View.GONE);
                            bottomSaveShareBtn.setVisibility(View.GONE);
                            bottomCancelShareBtn.setVisibility(View.VISIBLE);
                        }
                    }
                } else if (jbxxFragment != null && isShowJbxxFG) {
                    if (mIsOnlinePreview) {
                        bottomAction.setVisibility(View.GONE);
                        dikuaiImg.setVisibility(View.GONE);
                        bottomSaveShareBtn.setVisibility(View.VISIBLE);
                        bottomCancelShareBtn.setVisibility(View.GONE);
                    } else {
                        if (!mCanCancel) {
                            bottomAction.setVisibility(View.GONE);
                            dikuaiImg.setVisibility(View.VISIBLE);
                            bottomSaveShareBtn.setVisibility(View.GONE);
                            bottomCancelShareBtn.setVisibility(View.GONE);
                        } else {
                            bottomAction.setVisibility(View.GONE);
                            dikuaiImg.setVisibility(View.GONE);
                            bottomSaveShareBtn.setVisibility(View.GONE);
                            bottomCancelShareBtn.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }
        }
    }

    /**
     * Registers both receivers once, starts satellite updates, adds the layout, replaces the three
     * fragments and opens the initial tab. gallery must be set first, because initUI and the
     * fragment constructors use it.
     */
    @Override
    public void showLayout() {
        super.showLayout();
        // RECEIVER_NOT_EXPORTED limits both receivers to broadcasts from this app.
        if(cloudResultReciver == null)
        {
            cloudResultReciver = new CloudResultReceiver();
            ContextCompat.registerReceiver(mContext, cloudResultReciver, new IntentFilter("new.cloud.result"), ContextCompat.RECEIVER_NOT_EXPORTED);
        }
        if(mGalleryDelReceiver == null)
        {
            mGalleryDelReceiver = new GalleryDelReceiver();
            ContextCompat.registerReceiver(mContext, mGalleryDelReceiver, new IntentFilter("task.change"), ContextCompat.RECEIVER_NOT_EXPORTED);
        }
        if (mGpsUtils != null) mGpsUtils.addSatelliteListener();

        // All three fragments are created anew on every call and placed in R.id.frame; the ones
        // of the previous call are removed first. Returning from the stack goes through
        // showLayoutFromStack instead and keeps the existing ones.
        addLayout();
        if (photoFragment != null && situationFragment != null && jbxxFragment != null) {
            supportFragmentManager.beginTransaction().remove(photoFragment).remove(situationFragment).remove(jbxxFragment).commitAllowingStateLoss();
        }
        jbxxFragment = new GalleryJbxxFragment(gallery);
        situationFragment = new ExternalSituationFragment(scrollLayout, gallery, mIsOnlinePreview);
        photoFragment = new RealPhotoFragment(mApp, scrollLayout, gallery, mIsOnlinePreview, PhotoFragFromTag.FROM_SNAP);
        // Both form fragments report keyboard changes to showBaord.
        situationFragment.setOnKeyBoardLister(this);
        jbxxFragment.setOnKeyBoardLister(this);
        supportFragmentManager.beginTransaction().add(R.id.frame, photoFragment).add(R.id.frame, situationFragment).add(R.id.frame, jbxxFragment).commitAllowingStateLoss();
        // Role 10007 hides the situation tab.
        if ("10007".equals(mApp.getRoleId())) {
            wySnapDetail.setVisibility(View.GONE);
        }
        //新增的先打开信息页，否则打开照片页
        if (isNewAdd) {
            if ("10007".equals(mApp.getRoleId())) {
                showWyJbxxFG(true);
            } else {
                showSituationFG(true);
            }
        } else {
            showPhotoFG(true);
        }
        // Enables the save step in backBtnClick, sync and beforeSnapToTaskSave for this opening.
        isNeedSave = true;
        ((MainActivity) mContext).hideSobotButton();

    }

    /**
     * Opens a local record in editing mode with no share data.
     */
    public void showLayout(Gallery gallery) {
        showLayout(gallery, false, false, false, false, null, null, null);
    }

    /**
     * Stores the record and display mode, hides the page on top, loads the media, then builds the
     * UI and draws the map. showLayout() must run before showLayerData, because the layer's data
     * source is created in initUI.
     */
    public void showLayout(Gallery gallery, boolean fromPhoto, boolean isNewAdd, boolean isOnlinePreview, boolean canCancel, String shareId, String userTarget, String chatMsgId) {
        this.gallery = gallery;
        this.fromPhoto = fromPhoto;
        this.isNewAdd = isNewAdd;
        mIsOnlinePreview = isOnlinePreview;
        mChatMsgId = chatMsgId;
        mCanCancel = canCancel;
        mShareId = shareId;
        mUserTarget = userTarget;

        // The previous page is hidden, not removed, so it stays in the stack.
        List<BaseLayout> layoutList = mUiMgr.getPages();
        if (layoutList.size() > 0)//隐藏当前打开的layout
            layoutList.get(layoutList.size() - 1).hiddenLayout();

        // Adds the f_altitude and f_yuntai DOUBLE columns to the media table when missing, before
        // any media row is read.
        if(!TaskDao.getInstance(mContext).hasMediaColumn("f_altitude", new StringBuffer())){
            TaskDao.getInstance(mContext).addMediaColumn("f_altitude", "DOUBLE", new StringBuffer());
        }
        if(!TaskDao.getInstance(mContext).hasMediaColumn("f_yuntai", new StringBuffer())){
            TaskDao.getInstance(mContext).addMediaColumn("f_yuntai", "DOUBLE", new StringBuffer());
        }

        //查询gallery对应的medias
        medias.clear();
        // Preview mode uses the online media list as delivered; a null list leaves the media
        // empty.
        if (mIsOnlinePreview) {//在线浏览的使用onlineMediaList
            if (CollectionUtil.isNotEmpty(gallery.getOnlineMediaList()))
                medias.addAll(gallery.getOnlineMediaList());
        } else {
            TaskDao.getInstance(mContext).loadMediaListByGalleryId(gallery.getId(), medias, error);
        }

        showLayout();
        // Reset after showLayout so a new opening starts without a pending shape change.
        plotAreaChange = false;
        showLayerData();
        resetCloudIcon();
        refreshNavIcon();
        refreshDikuaiView();
        // Without a shape or located photo the map centers on the user, without warning toasts.
        if (!focusAndZoomToGalleryShapeOrMedia(gallery))
            locate(false);
        // Received shares cannot delete or save photos.
        if (mIsOnlinePreview) {
            delPhotoReal.setVisibility(View.GONE);
            savePhotoReal.setVisibility(View.GONE);
        }
        if (!"10007".equals(mApp.getRoleId())) {
            if (mIsOnlinePreview) {
            } else {
            }
        }
        // The sync button is hidden in every mode.
        iv_sync.setVisibility(View.GONE);
    }

    /**
     * Re-adds the layout without recreating fragments, restores the sheet offsets and state, and
     * hides MainActivity's support button.
     */
    @Override
    public void showLayoutFromStack() {
        addLayout();
        if (scrollLayout != null) {
            scrollLayout.setMaxOffset(maxOffset);
            scrollLayout.setExitOffset(exitOffset);
            invalidateScrollLayout(scrollLayout.getCurrentStatus());
            refreshWidgetLoc(scrollLayout.getCurrentStatus());
        }
        ((MainActivity) mContext).hideSobotButton();
    }

    /**
     * Draws or replaces the marker of one media. Photos (1) and drone photos (5) use their own
     * position and azimuth; video (2) and drone video (7) use the first point of the track parsed
     * from videorecord. Media with nothing usable get no marker.
     */
    public void showMediaLayer(Media media) {
        // An existing marker for this id is removed first, so redrawing never leaves duplicates.
        if (arrowMarkers != null && arrowMarkers.containsKey(media.getId())) {
            Marker marker = arrowMarkers.get(media.getId());
            m_vdsPolygon.remove(marker);
            arrowMarkers.remove(media.getId());
        }

        Marker marker = null;
        if (media.getType() == 1) {
            // GCJ02Util takes latitude first, MapPos takes longitude first.
            MapPos wgPt2 = mApp.is_gcj02 ? GCJ02Util.gps84ToGcj02(media.getLat(), media.getLon()) : new MapPos(media.getLon(), media.getLat());
            marker = new Marker(PubDef.getPosOnMapFrom84(m_proj, wgPt2), getNomalMSB().buildStyle());
            // Rotation is (360 − azimuth) mod 360: an azimuth of 90 gives 270, and an azimuth that
            // cannot be read counts as 0.
            marker.setRotation((360.0f - StringUtil.getFloat(media.getAzimuth(), 0)) % 360);
        }

        // Drone photos get a marker only when an azimuth is present and not the text null.
        if (media.getType() == 5) {
            if (!TextUtils.isEmpty(media.getAzimuth()) && !"null".equals(media.getAzimuth())) {
                MapPos wgPt = mApp.is_gcj02 ? GCJ02Util.gps84ToGcj02(media.getLat(), media.getLon()) : new MapPos(media.getLon(), media.getLat());
                marker = new Marker(PubDef.getPosOnMapFrom84(m_proj, wgPt), getPlaneMSB(R.drawable.icon_photopoint_normal).buildStyle());
                marker.setRotation((360.0f - StringUtil.getFloat(media.getAzimuth(), 0)) % 360);
            }
        }

        if (media.getType() == 2 || media.getType() == 7) {
            VideoLocation vl = null;
            try {
                JSONObject videoJson = new JSONObject(media.getVideorecord());
                vl = new VideoLocation();
                // Both starttime and startime keys are accepted.
                vl.starttime = videoJson.has("starttime") ? videoJson.getDouble("starttime") : videoJson.getDouble("startime");
                vl.endtime = videoJson.getDouble("endtime");
                vl.timeinterval = videoJson.getInt("timeinterval");
                JSONArray items = videoJson.getJSONArray("items");
                vl.itemsList = new ArrayList<VideoLocation.Item>();
                for (int i = 0; i < items.length(); i++) {
                    JSONObject item = (JSONObject) items.get(i);
                    VideoLocation.Item item_ = vl.new Item();
                    item_.position = item.getInt("position");
                    // Track points may use x/y or lon/lat keys; altitude and yuntai are optional.
                    item_.x = item.has("x") ? item.getDouble("x") : item.getDouble("lon");
                    item_.y = item.has("y") ? item.getDouble("y") : item.getDouble("lat");
                    item_.angel = item.getDouble("angel");
                    if(item.has("altitude"))
                        item_.altitude = item.getDouble("altitude");
                    if(item.has("yuntai"))
                        item_.yuntai = item.getDouble("yuntai");
                    vl.itemsList.add(item_);
                }
                // The parsed track is stored on the media for setArrowMSEL and updateVideoMSEL.
                media.setVideoLocation(vl);
            } catch (JSONException e) {
                e.printStackTrace();
                // A JSON error leaves the media without a track and without a marker.
                vl = null;
            }
            if (vl != null && vl.itemsList != null && vl.itemsList.size() > 0) {
                MapPos pointGps = mApp.is_gcj02 ? GCJ02Util.gps84ToGcj02(vl.itemsList.get(0).y, vl.itemsList.get(0).x) : new MapPos(vl.itemsList.get(0).x, vl.itemsList.get(0).y);
                if(media.getType() == 7) {//创造一个点
                    marker = new Marker(PubDef.getPosOnMapFrom84(m_proj, pointGps), getPlaneMSB(R.drawable.icon_photopoint_normal).buildStyle());
                } else{
                    marker = new Marker(PubDef.getPosOnMapFrom84(m_proj, pointGps), getNomalMSB().buildStyle());
                }
                // Rotation uses the first track point's angle the same way as the azimuth above.
                marker.setRotation((float) (360.0 - vl.itemsList.get(0).angel) % 360);
            }
        }

        // The marker joins the layer and the id map together.
        if (marker != null) {
            m_vdsPolygon.add(marker);
            arrowMarkers.put(media.getId(), marker);
        }
    }

    /**
     * Same as the system back action.
     */
    public void snapBackBtnClick() {
        backBtnClick();
    }

    /**
     * Shows the video position pos of media id: hides every arrow marker, replaces the previous
     * video marker and footprint, and for drone video (7) draws the footprint for that frame. A
     * pos past the end of the track leaves all markers hidden and nothing drawn.
     */
    public void updateVideoMSEL(String id, int pos) {
        for (Media media : medias) {
            if (id.equals(media.getId())) {
                for (String mediaId : arrowMarkers.keySet()) {
                    // All arrow markers are hidden while a video plays.
                    arrowMarkers.get(mediaId).setVisible(false);
                }
                Marker marker = null;
                if (playingVideoMaker != null) {
                    m_vdsPolygon.remove(playingVideoMaker);
                    playingVideoMaker = null;
                }
                if (playingPolygon != null) {
                    m_vdsPolygon.remove(playingPolygon);
                    playingPolygon = null;
                }
                if (media.getVideoLocation() != null && media.getVideoLocation().itemsList != null && media.getVideoLocation().itemsList.size() > 0) {
                    // A position past the track ends the search with nothing drawn.
                    if (pos >= media.getVideoLocation().itemsList.size()) {
                        break;
                    }
                    MapPos pointGps = mApp.is_gcj02 ? GCJ02Util.gps84ToGcj02(media.getVideoLocation().itemsList.get(pos).y, media.getVideoLocation().itemsList.get(pos).x) : new MapPos(media.getVideoLocation().itemsList.get(pos).x, media.getVideoLocation().itemsList.get(pos).y);
                    if(media.getType() == 7) {//创造一个点
                        // Only the footprint heading is shifted into 0–360; the marker rotation
                        // below uses the raw angle.
                        double heading = media.getVideoLocation().itemsList.get(pos).angel, _heading = media.getVideoLocation().itemsList.get(pos).angel;
                        if(_heading < 0) {
                            _heading += 360;
                        }
                        MapPosVectorVector polygons = new MapPosVectorVector();
                        PolygonStyleBuilder polygonStyleBuilder = new PolygonStyleBuilder();
                        polygonStyleBuilder.setColor(new Color(0x33FF0000));

                        LineStyleBuilder lineStyleBuilder = new LineStyleBuilder();
                        lineStyleBuilder.setColor(new Color(0xFF0000FF));
                        lineStyleBuilder.setWidth(2);
                        polygonStyleBuilder.setLineStyle(lineStyleBuilder.buildStyle());
                        // Footprint from the frame's altitude, heading, gimbal angle and 77, as
                        // for drone photos.
                        playingPolygon = PhotoRangeCalculate.getPhotoRangePolygon(mContext, m_proj, media.getVideoLocation().itemsList.get(pos).altitude, _heading, media.getVideoLocation().itemsList.get(pos).yuntai, 77, media.getVideoLocation().itemsList.get(pos).x, media.getVideoLocation().itemsList.get(pos).y, polygonStyleBuilder.buildStyle());
                        if (playingPolygon != null) {
                            m_vdsPolygon.add(playingPolygon);
                        }
                        marker = new Marker(PubDef.getPosOnMapFrom84(m_proj, pointGps), getPlaneMSB(R.drawable.icon_photopoint_sel).buildStyle());
                    } else{
                        marker = new Marker(PubDef.getPosOnMapFrom84(m_proj, pointGps), getSelMSB().buildStyle());
                    }
                    playingVideoMaker = marker;
                    // Rotation (360 − angle) mod 360: −30 gives 390 mod 360 = 30.
                    playingVideoMaker.setRotation((float) (360.0 - media.getVideoLocation().itemsList.get(pos).angel) % 360);

                    if (playingVideoMaker != null) {
                        m_vdsPolygon.add(playingVideoMaker);
                    }
                }
                break;
            }
        }
    }

    /**
     * Handles new.cloud.result broadcasts carrying the ids of updated queries and refreshes the
     * cloud icon when one of them belongs to this gallery.
     */
    class CloudResultReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent data) {
            // Ignored before any gallery is shown, or when the broadcast has no ids.
            if (data == null || gallery == null) return;
            ArrayList<String> cloudIdList = data.getStringArrayListExtra("ids");
            if (CollectionUtil.isEmpty(cloudIdList)) return;

            // A gallery with a direct cloudId is matched on that id alone.
            if (!TextUtils.isEmpty(gallery.getCloudId())) {
                for (String cloudId : cloudIdList) {
                    if (gallery.getCloudId().equals(cloudId)) {
                        resetCloudIcon();
                        return;
                    }
                }
            } else if (!TextUtils.isEmpty(gallery.getRequestId())) {
                // Otherwise the services stored under the gallery's requestId are matched against
                // the broadcast ids.
                CloudServiceRoot root = new CloudServiceRoot();
                root.setRequestId(gallery.getRequestId());
                if (CloudDbManager.getInstance(mContext).getRootCloudQueryFromDbByRequestId(root, strErr)
                        && CollectionUtil.isNotEmpty(root.getCloudServices())) {
                    for (CloudService service : root.getCloudServices()) {
                        for (String cloudId : cloudIdList) {
                            if (service.id.equals(cloudId)) {
                                resetCloudIcon();
                                // The break leaves only the id loop, so the icon can be refreshed
                                // once for each matching service.
                                break;
                            }
                        }
                    }
                }
            }
        }
    }
}
