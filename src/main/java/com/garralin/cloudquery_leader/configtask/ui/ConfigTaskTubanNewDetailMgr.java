/*
 * Drives the map-side detail panel for one record of a configured task. It draws the record's
 * shape and media markers on a vector layer, hosts tab, photo and child-record fragments in a
 * sliding panel, and saves, splits, syncs, shares, uploads or cloud-queries the record. A
 * showLayout overload taking the task and record must run first, because almost every handler
 * reads taskInfo, dataManager, photoFragment and tuBanKeyValue. Field values live in
 * configTaskTuban's TaskField list, with some mirrored as strings in tuBanKeyValue; writers update
 * both. Tab edits are copied back by saveConfigTuBan before saveTemp or backBtnClick persist them.
 */
package com.garralin.cloudquery_leader.configtask.ui;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import com.garralin.cloudquery_leader.BaseLayout;
import com.garralin.cloudquery_leader.MainActivity;
import com.garralin.cloudquery_leader.cloud.bean.CloudService;
import com.garralin.cloudquery_leader.configtask.db.ConfigTaskDataManager;
import com.garralin.cloudquery_leader.configtask.db.auto.helper.ConfigTaskGroupHelper;
import com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskInfo;
import com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskTuban;
import com.garralin.cloudquery_leader.configtask.db.bean.RegionEntity;
import com.garralin.cloudquery_leader.configtask.db.bean.TaskField;
import com.garralin.cloudquery_leader.configtask.ui.fragment.ConfigChildTaskTubenFragment;
import com.garralin.cloudquery_leader.configtask.ui.fragment.ConfigTaskTab3Fragment;
import com.garralin.cloudquery_leader.configtask.ui.fragment.ScreenshotFragment;
import com.garralin.cloudquery_leader.configtask.upload.ConfigTaskUploadManager;
import com.garralin.cloudquery_leader.dailytask.bean.XfjbBackEntitiy;
import com.garralin.cloudquery_leader.dailytask.fragment.base.BaseFragment;
import com.garralin.cloudquery_leader.dailytask.fragment.base.BasePhotoFragment;
import com.garralin.cloudquery_leader.gallery.bean.Media;
import com.garralin.cloudquery_leader.gallery.record.AudioRecordButton;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.GpsUtils;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.cloudquery_leader.view.DataExportDialog;
import com.garralin.cloudquery_leader.widget.scroll.ScrollLayout;
import com.garralin.mobile.datasources.LocalVectorDataSource;
import com.garralin.mobile.layers.VectorLayer;
import com.garralin.mobile.projections.Projection;
import com.garralin.mobile.vectorelements.Marker;
import com.garralin.mobile.vectorelements.Polygon;

import garralin.tdtlibrary.util.GeoPoint;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import app.location2.LocationOverlay;
import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import androidx.core.content.ContextCompat;
import com.garralin.cloudquery_gansu.R;
import com.garralin.cloudquery_leader.MgrRegistry;
import com.garralin.cloudquery_leader.app.Common;
import com.garralin.cloudquery_leader.app.PubDef;
import com.garralin.cloudquery_leader.patrol.PatrolTrackService;
import com.garralin.cloudquery_leader.util.GCJ02Util;
import com.garralin.cloudquery_leader.util.RxJavaUtil;
import com.garralin.cloudquery_leader.util.StringUtil;
import com.garralin.cloudquery_leader.workmate.db.ChatDbManager;
import com.garralin.mobile.core.MapPos;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.functions.Consumer;
import app.location2.LocationStateUpdater;
import java.io.File;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;
import androidx.core.app.ActivityCompat;
import com.garralin.cloudquery_leader.app.GeoBound;
import com.garralin.cloudquery_leader.cloud.bean.CloudAnalyzeMode;
import com.garralin.cloudquery_leader.configtask.db.auto.bean.TabTaskInfo;
import com.garralin.cloudquery_leader.configtask.db.auto.bean.TaskGroupInfo;
import com.garralin.cloudquery_leader.gallery.bean.Gallery;
import com.garralin.cloudquery_leader.util.DensityUtil;
import com.garralin.cloudquery_leader.util.MapUtil;
import com.garralin.cloudquery_leader.util.ProgressDilogUtil;
import com.garralin.cloudquery_leader.util.ThreadUtil;
import com.garralin.mobile.core.ScreenPos;
import com.garralin.mobile.datasources.LocalSpatialIndexType;
import com.garralin.mobile.layers.VectorElementEventListener;
import com.garralin.mobile.styles.MarkerStyleBuilder;
import com.garralin.mobile.ui.VectorElementClickInfo;
import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.GeometryFactory;
import com.vividsolutions.jts.geom.LinearRing;
import java.util.Iterator;
import org.json.JSONException;
import org.json.JSONObject;
import android.util.Log;
import android.view.LayoutInflater;
import com.garralin.cloudquery_leader.configtask.db.auto.bean.NewConnection;
import com.garralin.cloudquery_leader.configtask.db.auto.dao.GroupCode;
import com.garralin.cloudquery_leader.permission.util.PermissionUtils;
import com.garralin.cloudquery_leader.util.JEXLUtil;
import com.garralin.cloudquery_leader.util.SharedPrefrencesUtil;
import app.log.LogUtils2;
import com.garralin.cloudquery_leader.app.SurveyApp;
import com.garralin.cloudquery_leader.util.ConnectUtil;
import java.util.Set;
import org.json.JSONArray;
import android.view.Gravity;
import com.garralin.cloudquery_leader.app.Spatialcalculate;
import com.garralin.cloudquery_leader.app.UserDbManager;
import com.garralin.cloudquery_leader.cloud.bean.CloudMod;
import com.garralin.cloudquery_leader.cloud.bean.Constant;
import com.garralin.cloudquery_leader.cloud.db.CloudDbManager;
import com.garralin.cloudquery_leader.cloud.util.CloudUtil;
import com.garralin.cloudquery_leader.util.PhoneUtil;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.io.ParseException;
import com.vividsolutions.jts.io.WKBWriter;
import com.vividsolutions.jts.io.WKTReader;
import com.garralin.cloudquery_leader.VideoCallRequest;
import app.videocache.VideoDb;
import io.reactivex.android.schedulers.AndroidSchedulers;
import app.dialog.SuccessDialog;
import java.math.BigDecimal;
import java.util.Date;
import java.util.concurrent.TimeUnit;
import android.view.WindowManager;
import androidx.fragment.app.FragmentTransaction;
import com.garralin.cloudquery_leader.configtask.ui.fragment.ConfigTaskAutoUiGroupPhotoFragment;
import com.garralin.cloudquery_leader.mgr.GeometrySplitMgr;
import com.garralin.cloudquery_leader.util.GeometryUtil;
import com.garralin.cloudquery_leader.view.HighlightMessageDialog;
import com.garralin.cloudquery_leader.view.NavGuideDialog;
import com.garralin.mobile.core.MapPosVector;
import com.garralin.mobile.graphics.Color;
import com.garralin.mobile.styles.LineStyle;
import com.garralin.mobile.styles.LineStyleBuilder;
import com.garralin.mobile.vectorelements.Line;
import com.garralin.mobile.vectorelements.VectorElement;
import com.vividsolutions.jts.geom.LineString;
import com.vividsolutions.jts.geom.MultiLineString;
import com.vividsolutions.jts.geom.Point;
import com.vividsolutions.jts.io.WKBReader;
import app.dialog.MergeSplitDialog;
import android.os.Build;
import android.text.Html;
import com.garralin.mobile.core.MapBounds;
import com.garralin.mobile.core.ScreenBounds;
import android.database.DatabaseUtils;
import com.alibaba.fastjson.JSON;
import com.garralin.cloudquery_leader.configtask.db.ConfigTaskDataManagerFactory;
import com.garralin.cloudquery_leader.configtask.db.auto.bean.BaseField;
import com.garralin.cloudquery_leader.configtask.db.bean.AutoMediaConfig;
import com.garralin.cloudquery_leader.configtask.db.bean.GroupMediaConfig;
import com.garralin.cloudquery_leader.configtask.db.dao.ConfigTaskDao;
import com.garralin.cloudquery_leader.configtask.db.helper.ConfigTaskHelper;
import com.garralin.cloudquery_leader.permission.annotation.Permission;
import com.garralin.cloudquery_leader.util.ViewUtil;
import com.garralin.cloudquery_leader.view.TwoButtonDialog;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;
import com.garralin.cloudquery_leader.gallery.record.AudioPlayer;
import com.garralin.cloudquery_leader.cloud.bean.CloudQueryItem;
import com.garralin.cloudquery_leader.cloud.bean.CloudServiceRoot;
import com.trycatch.mysnackbar.Prompt;
import com.trycatch.mysnackbar.TSnackbar;
import com.garralin.cloudquery_leader.configtask.databus.RxBus;
import com.garralin.cloudquery_leader.permission.annotation.PermissionCancel;
import java.text.NumberFormat;
import android.content.IntentFilter;
import com.garralin.cloudquery_leader.app.PhotoRangeCalculate;
import com.garralin.mobile.core.MapPosVectorVector;
import com.garralin.mobile.styles.PolygonStyleBuilder;
import com.garralin.cloudquery_leader.configtask.db.auto.ConfigTaskGroupFactory;
import com.garralin.cloudquery_leader.configtask.db.bean.LownerConfigInfo;
import com.garralin.cloudquery_leader.configtask.db.helper.AllConfigTaskInfoHelper;
import com.garralin.cloudquery_leader.view.ApproveRecordDialog;
import com.garralin.cloudquery_leader.view.OnInterceptFramLayout;
import com.garralin.cloudquery_leader.cloud.bean.BaseCloudService;
import com.garralin.cloudquery_leader.wyjz.bean.VideoLocation;

/**
 * Acts as its own click listener for the panel's header tabs and map buttons, and as the keyboard
 * listener that tab fragments call through showBaord.
 */
public class ConfigTaskTubanNewDetailMgr extends BaseLayout implements View.OnClickListener, BaseFragment.OnKeyBoardLister {
    /**
     * Values compared with taskInfo.f_remark. Much of the class tests the same literal strings
     * instead of these constants, so a changed value must also be changed at those literal
     * comparisons.
     */
    public static final String TASK_ZJGG = "zjgg";
    public static final String TASK_ZJGG_FK = "zjgg_fkxzfgd";
    public static final String TASK_GZLQ = "gzlq";
    public static final String TASK_XSJB = "xsjb";
    public static final String TASK_ZJD = "zjd";
    /**
     * Column names of the record table. Only F_STATUS, F_ID and F_DJID are read through these
     * constants, in mHandler; the rest of the class spells the names out. F_WKT holds "f_spot",
     * the field whose tab gets the shape button, not a geometry column.
     */
    private static final String F_TBBH = "f_tbbh";
    private static final String F_DJID = "f_djid";
    private static final String F_ISMYCREATE = "f_ismycreate";
    private static final String F_REQUESTID = "f_requestid";
    private static final String F_SHAPE = "f_shape";
    private static final String F_SHAPE1 = "f_shape1";
    private static final String F_LON = "f_lon";
    private static final String F_LAT = "f_lat";
    private static final String F_WKT = "f_spot";
    private static final String F_STATUS = "f_status";
    private static final String F_ID = "f_id";
    private static final String F_AUDIO = "f_speak";
    private static final String F_SFYDJZL = "f_sfydjzl";
    private static final String F_QLLX = "f_qllx";
    private static final String F_QLR = "f_qlr";
    private static final String F_ZDKZXX = "f_zdkzxx";
    private static final String F_ZDWZ = "f_zdwz";
    private static final String F_ZDDM = "f_zddm";
    private static final String F_ZL = "f_zl";
    /**
     * Bar with the photo delete, save and back actions. It is shown only while the photo fragment
     * is visible, showBottomAction is set and the record is not a shared one.
     */
    private LinearLayout bottomActionLayout;
    private View splitView;
    /**
     * Share buttons. Save is used in online preview and cancel when mCanCancel is set; both stay
     * hidden for ordinary records.
     */
    private Button bottomSaveShareBtn;
    private Button bottomCancelShareBtn;
    private TextView tv_satellite;
    private ImageView iv_satellite;
    private ImageView ivSync;
    private TextView tab1Tv;
    private LinearLayout tabScreenshot;
    private TextView tab2Tv;
    private TextView tabScreenshotTv;
    private LinearLayout tabChid;
    private TextView tabChildTv;
    /**
     * Part of the sync popup built in showSyncTip; made visible when the popup is first created.
     */
    private View view_task_base;
    private View divider_base;
    //是否为共享假数据
    private boolean mIsOnlinePreview = false;
    /**
     * Media supplied with a shared record by the ten-argument showLayout. In preview they stand in
     * for database rows and are downloaded and inserted only by saveShareTask.
     */
    private List<Media> onlineMedias;
    /**
     * Chat message, share and target ids of the shared record; all are cleared in destroyLayout.
     */
    private String mChatMsgId;
    private String mShareId;
    private String mUserTarget;
    /**
     * When set, the editing buttons stay hidden and only the cancel-share button is offered.
     */
    private boolean mCanCancel = false;
    private ConfigChildTaskTubenFragment childTaskTubenFragment;
    private LinearLayout backPhotoReal;
    private LinearLayout savePhotoReal;
    private LinearLayout delPhotoReal;
    private ImageView ivDikuai;
    private TextView tvDikuai;
    /**
     * Set when a child record is opened from the child fragment; showLayoutFromStack reads it to
     * return to the child tab.
     */
    private boolean showChild;
    /**
     * Shared by share, sync, cloud query, video request and approval-record loading. Each user
     * creates it lazily and checks isShowing before dismissing. mProgress below serves only audio
     * saving.
     */
    ProgressDialog mProgressDialog;
    private ProgressDialog mProgress;
    /**
     * isChild is true when taskInfo.f_parentobjid is set, and backBtnClick then saves without
     * offering upload. isParent is true when lower-level configurations exist and the child tab is
     * shown.
     */
    private boolean isChild = false;
    private boolean isParent = false;
    private GpsUtils mGpsUtils;
    private GpsUtils.OnSatelliteListener mOnSatelliteListener;
    private TextView wyTitle;
    private ImageView iv_task_operate;
    private ImageView iv_syn_task_out;
    private LinearLayout task_2_task;
    private ImageView iv_syn_task_base;
    private View popView;
    private TextView tv_syn_cancel;
    private TextView tv_syn_confirm;
    private PopupWindow synPopupWindow;
    /**
     * Dirty flags for the plotted shape and the sketch. Together with the fragments' checkChange
     * they decide whether back or sync saves first; showLayout resets both.
     */
    private boolean plotAreaChange;
    private boolean drawChange;
    private View view_bg;
    private View view_draw;
    private TextView tv_draw;
    private ImageView iv_syn_media;
    /**
     * Newest type-6 media of the record, chosen by refreshDrawView; null when none exists.
     */
    private Media drawMedia;
    private RelativeLayout snapDetailWidgets;
    private LinearLayout wjbsJbxxDetail;
    private LinearLayout wySnapDetail;
    private LinearLayout photoSnapDetail;
    private ViewGroup snapDetailLayout;
    private ImageView snapDetailIvCloud;
    private ImageView snapDetailIvNav;
    private ImageView backSnapDetail;
    private ImageView snapDetailIvLocate;
    private ImageView snapDetailIvFocus;
    private AudioRecordButton audioRecordBt;
    private View viewResetDetail;
    private View dikuaiImg;

    private boolean isNewAdd = false;//是否是新增
    private String dbPath;//数据库表路径
    ConfigTaskDataManager dataManager;
    private ScrollLayout scrollLayout;
    private TextView task_detail_video_tv;
    private ImageView task_detail_video_iv;
    private LinearLayout task_detail_video_ll;
    /**
     * Panel heights in pixels, computed in initUI and reapplied to scrollLayout whenever the
     * content height changes or the layout returns from the stack.
     */
    private int minOffset;
    private int maxOffset;
    private int exitOffset;
    private FrameLayout frameLayout;
    private LinearLayout bottomAction;
    private LinearLayout tab2;
    /**
     * Only passed on to the merge screen. It stays null unless the seven-argument showLayout ran.
     */
    private List<TaskField> taskFields;
    private BasePhotoFragment photoFragment;
    ConfigTaskInfo taskInfo;
    private ImageView mapSginin;
    private LocationOverlay myLocationOverlay;
    /**
     * Map focus remembered by locate, so a second tap does not re-centre a map that is already on
     * the user.
     */
    private GeoPoint lastLoca;
    /**
     * Overlays for the currently selected photo or video frame; removed before a new selection is
     * drawn.
     */
    private Polygon playingPolygon;
    private Marker playingVideoMaker = null;
    private DataExportDialog uploadDialog;
    /**
     * Registered in showLayout() and unregistered in destroyLayout and removeLayout. A non-null
     * value means the receiver is currently registered.
     */
    private CloudResultReceiver cloudResultReciver;
    private GalleryDelReceiver mGalleryDelReceiver;

    /**
     * In-memory media of the record, loaded from the database (or from onlineMedias in preview)
     * and kept current by showMediaLayer.
     */
    private List<Media> medias = new ArrayList<>();
    /**
     * Set true at the end of showLayout setup; back and sync only save when it is set and
     * something changed.
     */
    private boolean isNeedSave;
    //地块图层
    LocalVectorDataSource m_vdsPolygon = null;
    /**
     * Layer over m_vdsPolygon. initLayer removes the previous layer before adding a new one, so
     * repeated setup does not stack layers on the map.
     */
    private VectorLayer m_layerPolygon = null;
    private Projection m_proj;
    /**
     * Media id to marker on m_vdsPolygon. Whenever the data source is cleared this map must be
     * cleared too, or selection code would restyle markers that are no longer drawn.
     */
    private Hashtable<String, Marker> arrowMarkers = new Hashtable<>();
    /**
     * Shared error buffers passed to database and server calls; their text is shown in toasts.
     */
    StringBuffer error = new StringBuffer();
    ConfigTaskTuban configTaskTuban;

    /**
     * Tab fragments keyed by tab name. As a Hashtable its iteration order is unspecified, which
     * matters to getTabField when two tabs hold the same field.
     */
    private Map<String, ConfigTaskTab3Fragment> tabFragments = new Hashtable<>();
    private boolean isDrawShap = false;
    private List<RegionEntity> workAreaList = new ArrayList<>();
    private boolean mIsDeleted = false;
    private ConfigTaskGroupHelper groupHelper;
    private StringBuffer strErr = new StringBuffer();
    /**
     * String copies of selected field values, filled in the five-argument showLayout. Code that
     * changes one of these fields in configTaskTuban must also update this map, and the reverse:
     * checks read from here, while saving reads the TaskFields.
     */
    Map<String, String> tuBanKeyValue = new HashMap<>();
    /**
     * Header views of the first three tabs keyed by tab name, so showTabFragment can mark the
     * chosen one as selected.
     */
    private Map<String, View> nameTabView = new HashMap<>();
    private List<CloudService> cloudServices;
    /**
     * Names of the tabs holding the f_speak and f_spot fields, found by initTabInfos. They decide
     * where the record button and the shape button appear, and stay empty when no tab has those
     * fields.
     */
    private String showAudioTabName = "";
    private String showWktTabName = "";
    /**
     * Checked and requested together by hasPermission when the panel is first built.
     */
    String[] permissions = {"android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.RECORD_AUDIO",
            "android.permission.CAMERA"};
    List<String> mPermissionList = new ArrayList<>();
    int MY_PERMISSION_APPLY = 1;
    /**
     * True while the patrol track service started from the sign-in button is running.
     */
    private boolean isStartLocation = false;
    private List<RegionEntity> regionFilterList = new ArrayList<>();
    /**
     * Written on the worker thread in sendVideo and read in the UI-thread runnable it posts
     * afterwards.
     */
    private boolean m_bVideoResult = false;

    /**
     * Keeps the overlay buttons in step with the panel. When the panel is dragged out of view they
     * are hidden; when it returns, the ones that fit the visible fragment and mode are shown
     * again.
     */
    private ScrollLayout.OnScrollChangedListener mOnScrollChangedListener = new ScrollLayout.OnScrollChangedListener() {
        //界面滚动时回调
        @Override
        public void onChildScroll(int top) {
        }

        @Override
        public void onScrollProgressChanged(float progress) {
        }

        /**
         *
         * 手动滑动界面后 界面变化监听
         *
         * @param status 滚动结束后的状态
         */
        @Override
        public void onScrollFinished(ScrollLayout.Status status) {
            // In CLOSED state the side buttons are hidden; OPENED and EXIT both show them.
            if (status == ScrollLayout.Status.CLOSED) {
                if (snapDetailWidgets != null) {
                    snapDetailWidgets.setVisibility(View.GONE);
                }
            } else {
                if (snapDetailWidgets != null) {
                    snapDetailWidgets.setVisibility(View.VISIBLE);
                }
            }
            // Leaving the screen: hide whichever action buttons this mode can show. Preview mode
            // owns only the save-share button; the photo action bar is hidden in every mode.
            if (status.equals(ScrollLayout.Status.EXIT)) {//隐藏
                if (!mIsOnlinePreview) {
                    if (bottomAction != null && bottomAction.getVisibility() == View.VISIBLE) {
                        bottomAction.setVisibility(View.GONE);
                    }
                    if (dikuaiImg != null && dikuaiImg.getVisibility() == View.VISIBLE) {
                        dikuaiImg.setVisibility(View.GONE);
                    }
                    if (view_draw != null && view_draw.getVisibility() == View.VISIBLE) {
                        view_draw.setVisibility(View.GONE);
                    }
                } else {
                    if (bottomSaveShareBtn != null && bottomSaveShareBtn.getVisibility() == View.VISIBLE) {
                        bottomSaveShareBtn.setVisibility(View.GONE);
                    }
                }

                if (mCanCancel) {
                    if (bottomCancelShareBtn != null && bottomCancelShareBtn.getVisibility() == View.VISIBLE) {
                        bottomCancelShareBtn.setVisibility(View.GONE);
                    }
                }
                bottomActionLayout.setVisibility(View.GONE);
            } else {
                // Back on screen: the record button returns only if the audio tab is showing and
                // the record is editable (not preview, not cancel mode, taskInfo set). Otherwise
                // that tab gets no actions.
                Fragment audioFragment = tabFragments.get(showAudioTabName);
                if (audioFragment != null && audioFragment.isVisible()) {
                    if (!mIsOnlinePreview && !mCanCancel) {
                        if (taskInfo != null) {
                            bottomAction.setVisibility(View.VISIBLE);
                            dikuaiImg.setVisibility(View.GONE);
                            view_draw.setVisibility(View.GONE);
                        }
                    } else {
                        bottomAction.setVisibility(View.GONE);
                        dikuaiImg.setVisibility(View.GONE);
                        view_draw.setVisibility(View.GONE);
                    }
                }
                if (tabFragments != null && tabFragments.size() > 0) {
                    // The shape button belongs to the f_spot tab and appears only for a loaded,
                    // non-preview record.
                    Fragment wktFragment = tabFragments.get(showWktTabName);
                    if (wktFragment != null && wktFragment.isVisible()) {
                        if (!mIsOnlinePreview && taskInfo != null) {
                            dikuaiImg.setVisibility(View.VISIBLE);
                        } else {
                            dikuaiImg.setVisibility(View.GONE);
                        }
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

                // The photo action bar needs the photo fragment showing, showBottomAction set by
                // setSnapSaveBtVisiable(false), and an ordinary record.
                if (photoFragment != null && photoFragment.isVisible() && showBottomAction && !mCanCancel && !mIsOnlinePreview) {
                    bottomActionLayout.setVisibility(View.VISIBLE);
                }
            }
            // Margins follow the new status; then the fragments that track scrolling are notified.
            refreshWidgetLoc(status);
            if (photoFragment != null) {
                photoFragment.onScrollChange();
            }
            if (screenshotFragment != null) {
                screenshotFragment.onScrollChange();
            }
        }

    };
    /**
     * Inverse of the flag given to setSnapSaveBtVisiable; cleared by destroyLayout.
     */
    private boolean showBottomAction = false;
    /**
     * Result of the last addNewCloudQuery call, set on the worker side.
     */
    private boolean m_bResult = false;

    // 处理上传结果及进度消息
    private Handler mHandler = new Handler() {
        // Receives messages from the upload thread in uploadData and from the upload manager it
        // hands this handler to. The no-argument Handler binds to the looper of the thread that
        // builds this manager, so this UI work runs there. Only the 111 and 221 branches reach
        // viewBack at the end; the others return first.
        @Override
        public void handleMessage(Message message) {
            int what = message.what;
            // Upload finished: set f_status to 4 and read f_id in one pass, stopping once both are
            // seen. For example, with fields [f_id, f_tbbh, f_status] the loop ends at f_status
            // with found == 2.
            if (what == 111) {
                List<TaskField> fields = configTaskTuban.getTaskFields();
                String id = null;
                int found = 0;
                for (TaskField field : fields) {
                    if (field.f_fieldname.equals(F_STATUS)) {
                        field.setValue(4);
                        found++;
                    } else if (field.f_fieldname.equals(F_ID)) {
                        id = (String) field.getValue();
                        found++;
                    }
                    if (found == 2) {
                        break;
                    }
                }
                // Without an id the row cannot be updated, so the upload is reported as failed and
                // the panel stays open.
                if (id == null) {
                    uploadDialog.dismiss();
                    Toast.makeText(mContext, "\u4e0a\u4f20\u5931\u8d25" + strErr.toString(), Toast.LENGTH_SHORT).show();
                    return;
                }
                // For the TASK_GZLQ remark, the code returned for this record id is written into
                // f_djid before the row is saved. Only the first matching entry with a non-empty
                // code is used.
                if (TASK_GZLQ.equals(taskInfo.f_remark)) {
                    List<XfjbBackEntitiy> backEntities = ConfigTaskUploadManager.getInstance(mContext.getApplicationContext())
                            .getXfjbBackEntitiys();
                    if (CollectionUtil.isNotEmpty(backEntities)) {
                        for (XfjbBackEntitiy entity : backEntities) {
                            if (id.equals(entity.getId()) && !TextUtils.isEmpty(entity.getCode())) {
                                for (TaskField field : fields) {
                                    if (F_DJID.equals(field.f_fieldname)) {
                                        field.setValue(entity.getCode());
                                        break;
                                    }
                                }
                                break;
                            }
                        }
                    }
                }
                // The status change and f_djid are persisted before media rows of types 1, 2 and 3
                // are marked uploaded. A failed media update only warns and still counts as
                // success.
                if (!dataManager.updateData(configTaskTuban, "f_id =? ", new String[]{id})) {
                    uploadDialog.dismiss();
                    Toast.makeText(mContext, "\u4e0a\u4f20\u5931\u8d25" + strErr.toString(), Toast.LENGTH_SHORT).show();
                    return;
                }
                if (!dataManager.updateMediaStatus(true,
                        " f_galleryid = ? and ( f_type = ? or f_type =? or f_type =? )",
                        new String[]{id, String.valueOf(1), String.valueOf(2), String.valueOf(3)})) {
                    ToastUtil.showMsg(mContext, "\u66f4\u65b0\u5a92\u4f53\u4fe1\u606f\u9519\u8bef!");
                }
                uploadDialog.dismiss();
                Toast.makeText(mContext, "\u4e0a\u4f20\u6210\u529f\uff01", Toast.LENGTH_SHORT).show();
                // Screens listening for "task.uploaded" refresh the records of this bizid.
                Intent intent = new Intent("task.uploaded");
                intent.putExtra("bizid", taskInfo.f_bizid);
                mContext.sendBroadcast(intent);
            } else if (what == 112) {
                String reason = (String) message.obj;
                uploadDialog.dismiss();
                Toast.makeText(mContext, "\u4e0a\u4f20\u5931\u8d25\uff1a" + reason, Toast.LENGTH_SHORT).show();
                return;
            } else if (what == 113) {
                uploadDialog.updateProgress(message.arg1, message.arg2);
                return;
            } else if (what == 221) {
                uploadDialog.dismiss();
                Toast.makeText(mContext, "\u6570\u636e\u5df2\u7ecf\u63d0\u62a5\uff01", Toast.LENGTH_SHORT).show();
                Intent intent = new Intent("task.uploaded");
                intent.putExtra("bizid", taskInfo.f_bizid);
                mContext.sendBroadcast(intent);
            } else {
                // Preprocessing failed before any upload started. Any other message code is
                // ignored.
                if (what == 220) {
                    String reason = String.valueOf(message.obj);
                    uploadDialog.dismiss();
                    ToastUtil.showMsgInCenterLong(mContext, "\u9884\u5904\u7406\u6570\u636e\u5931\u8d25\uff1a" + reason);
                }
                return;
            }
            viewBack();
        }
    };
    /**
     * Filled by addNewCloudQuery for each service: area code, location name, and the server id
     * that replaces the local service id.
     */
    private StringBuffer strCloudAreaCode = new StringBuffer();
    private StringBuffer strLocationName = new StringBuffer();
    private StringBuffer returnId = new StringBuffer();
    /**
     * Field initialisers run after the BaseLayout constructor returns, so mContext is read here as
     * a MainActivity; any other context type makes the cast fail.
     */
    private FragmentManager supportFragmentManager = ((MainActivity) mContext).getSupportFragmentManager();
    private ScreenshotFragment screenshotFragment;
    /**
     * Work area picked by chooseWorkArea; reset to null each time refreshAndChooseWorkArea starts.
     */
    private RegionEntity chosenRegion;

    class GalleryDelReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            boolean isAdd = intent.getBooleanExtra("isAdd", true);
            if (!isAdd) {
                intent.getStringArrayListExtra("taskIds");
            }
        }
    }

    /**
     * Builds the manager against a MainActivity context. The activity supplies the map projection
     * used for every conversion here, and getGps caches the GpsUtils instance.
     */
    public ConfigTaskTubanNewDetailMgr(Context context, ViewGroup parent, MgrRegistry uiRgistry) {
        super(context, parent, uiRgistry);
        m_proj = ((MainActivity) context).getBaseProjection2();
        getGps();
    }

    /**
     * Wires every button once after initUI has found the views. A listener set later in this
     * method replaces an earlier one on the same view.
     */
    private void bindClick() {

        backSnapDetail.setOnClickListener(this);
        iv_task_operate.setOnClickListener(this);
        photoSnapDetail.setOnClickListener(this);
        wySnapDetail.setOnClickListener(this);
        wjbsJbxxDetail.setOnClickListener(this);
        tab2.setOnClickListener(this);
        tabChid.setOnClickListener(this);
        tabScreenshot.setOnClickListener(this);
        splitView.setOnClickListener(this);
        dikuaiImg.setOnClickListener(this);
        view_draw.setOnClickListener(this);
        snapDetailIvFocus.setOnClickListener(this);
        snapDetailIvLocate.setOnClickListener(this);
        snapDetailIvCloud.setOnClickListener(this);
        snapDetailIvNav.setOnClickListener(this);
        // The soft keyboard is hidden and a focused EditText loses focus before the sync popup
        // covers the screen.
        ivSync.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE))
                        .hideSoftInputFromWindow(((Activity) mContext).getWindow().getDecorView().getWindowToken(), 0);
                if (((Activity) mContext).getCurrentFocus() != null) {
                    if (((Activity) mContext).getCurrentFocus() instanceof EditText) {
                        ((Activity) mContext).getCurrentFocus().clearFocus();
                    }
                }

                showSyncTip(view);
            }
        });

        delPhotoReal.setOnClickListener(this);
        savePhotoReal.setOnClickListener(this);
        backPhotoReal.setOnClickListener(this);
        task_detail_video_ll.setOnClickListener(this);

        // Limit handed to the record button; the button's permission flag is then set through the
        // annotated checkAudioRecordPermission.
        audioRecordBt.setMaxRecordTime(180);
        checkAudioRecordPermission();

        // Each touch re-reads the RECORD_AUDIO grant, so the button's flag follows changes made in
        // system settings. Returning false leaves the touch to the button itself.
        audioRecordBt.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {

                Boolean hasPermission = ContextCompat.checkSelfPermission(mContext, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED;
                if (!hasPermission) {//无录音权限
                    if (audioRecordBt.hasRecordPermission()) {
                        audioRecordBt.setHasRecordPromission(false);
                    }
                    Toast.makeText(mContext, "请打开录音权限，录音功能无法使用！", Toast.LENGTH_SHORT).show();
                    checkAudioRecordPermission();
                } else {
                    if (!audioRecordBt.hasRecordPermission()) {
                        audioRecordBt.setHasRecordPromission(true);
                    }
                }

                return false;
            }
        });

        // While the record button is held the panel is locked, so a finger drag records instead of
        // sliding the panel.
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

        // A finished recording is saved only when a tab holds f_speak and its fragment exists;
        // otherwise nothing is stored for the file.
        audioRecordBt.setAudioFinishRecorderListener(new AudioRecordButton.OnRecordFinishListener() {

            @Override
            public void onRecordFinish(float time, final String filePath) {
                if (!TextUtils.isEmpty(showAudioTabName)) {
                    final ConfigTaskTab3Fragment fragment = tabFragments.get(showAudioTabName);
                    if (fragment != null) {
                        if (mProgress == null) {
                            mProgress = new ProgressDialog(mContext);
                            mProgress.setCanceledOnTouchOutside(false);
                        }
                        mProgress.setMessage("loading...");
                        mProgress.show();
                        Observable.create(new ObservableOnSubscribe<Media>() {
                            @Override
                            public void subscribe(ObservableEmitter<Media> emitter) throws Exception {
                                // MediaPlayer.create returns null when the file cannot be opened.
                                // That case is sent as an error, so the dialog is dismissed and a
                                // toast shows.
                                MediaPlayer mp = MediaPlayer.create(mContext, Uri.parse(filePath));
                                if (mp != null) {
                                    int time = mp.getDuration();
                                    mp.release();
                                    // Duration becomes whole seconds with a one-second minimum:
                                    // 800 ms gives 0 and becomes 1, and 2500 ms gives 2.
                                    int timeLength = time / 1000;
                                    timeLength = timeLength == 0 ? 1 : timeLength;
                                    Media media = new Media();
                                    media.setId(UUID.randomUUID().toString());
                                    media.setLocalPath(filePath);
                                    media.setType(3);
                                    media.setTime(System.currentTimeMillis() + "");
                                    media.setTimeLength(timeLength);
                                    media.setGalleryOrDailyTaskId(tuBanKeyValue.get("f_id"));
                                    File file = new File(filePath);
                                    // Server path built from user id, record id, creation time and
                                    // type 3, ending with the local file name.
                                    media.setServerpath("media/" + mApp.getUserID() + "/" + tuBanKeyValue.get("f_id") + "/" + media.getTime() + "/3/" + file.getName());
                                    emitter.onNext(media);
                                    emitter.onComplete();

                                } else {
                                    emitter.onError(new Throwable("录音文件获取失败！"));
                                }
                            }
                        }).compose(RxJavaUtil.transformerToMain()).subscribe(new Consumer<Media>() {
                            @Override
                            public void accept(Media media) throws Exception {
                                if (mProgress != null && mProgress.isShowing()) {
                                    mProgress.dismiss();
                                }
                                // The media row must be inserted before the fragment lists it, so
                                // a failed insert leaves the fragment unchanged.
                                if (!dataManager.insertMedia(media, error)) {
                                    Toast.makeText(mContext, "保存语音失败：" + error.toString(), Toast.LENGTH_SHORT).show();
                                    return;
                                }
                                fragment.addAudio(media);
                            }
                        }, new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                if (mProgress != null && mProgress.isShowing()) {
                                    mProgress.dismiss();
                                }
                                Toast.makeText(mContext, String.valueOf(throwable.getMessage()), Toast.LENGTH_SHORT).show();
                            }
                        });
                    }


                }

            }
        });

        bottomSaveShareBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                saveShareTask(mShareId);
            }
        });

        bottomCancelShareBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cancelMyShareTask(mShareId);
            }
        });

        // Hands the task and record to the snap-to-task screen after hiding this panel.
        task_2_task.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hiddenLayout();
                mUiMgr.getSnapToTaskMgr().showLayout(taskInfo, configTaskTuban);
            }
        });

        // This listener replaces the `this` binding made above, so onClick never receives the
        // split view. Only f_shape is split; a record with only f_shape1 is reported as having no
        // shape.
        splitView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String shape = null;
                if (!TextUtils.isEmpty(tuBanKeyValue.get("f_shape"))) {
                    shape = tuBanKeyValue.get("f_shape");
                }
                if (TextUtils.isEmpty(shape)) {
                    ToastUtil.showMsgInCenterLong(mContext, "没有图斑可以分割");
                    return;
                }

                showSplitMgr(shape);
            }
        });
        // Toggles the patrol track service. Stopping it restores the sign-in icon and clears
        // isStartLocation; startTrackService starts it and sets the flag.
        mapSginin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isStartLocation) {
                    mapSginin.setImageResource(R.mipmap.map_signin);
                    Intent intent = new Intent(mContext, PatrolTrackService.class);
                    mContext.stopService(intent);
                    ToastUtil.showMsgInCenterLong(mContext, "已结束本次巡查轨迹记录!");
                    isStartLocation = false;
                } else {
                    mapSginin.setImageResource(R.mipmap.icon_finish_work);
                    startTrackService();
                }

            }
        });
    }

    /**
     * 取消订阅消息
     *
     * @param msgId 消息ID
     */
    private void afterCancelShareGallery(String msgId) {
        // The button is disabled before the chat row is marked with state 2, so a second tap
        // cannot repeat the change. Listeners then get "share.oper" with that state.
        bottomCancelShareBtn.setEnabled(false);
        if (ChatDbManager.getInstance(mContext).updateMessageIsSaveShareByID(2, null, msgId, error)) {
            Intent intent = new Intent("share.oper");
            intent.putExtra("msgId", msgId);
            intent.putExtra("shareoper", 2);
            mContext.sendBroadcast(intent);
        } else {
            ToastUtil.showMsg(mContext, "消息取消失败：" + error);
        }
    }

    /**
     * 保存消息
     *
     * @param msgId 消息ID
     */
    private void afterSaveGallery(String msgId, String userTarget) {
        // Same as the cancel path but with state 1 and the target stored on the chat row;
        // saveShareTask passes the record's f_id as that target.
        bottomSaveShareBtn.setEnabled(false);
        if (ChatDbManager.getInstance(mContext).updateMessageIsSaveShareByID(1, userTarget, msgId, error)) {
            Intent intent = new Intent("share.oper");
            intent.putExtra("msgId", msgId);
            intent.putExtra("shareoper", 1);
            mContext.sendBroadcast(intent);
        } else {
            ToastUtil.showMsg(mContext, "消息保存失败：" + error);
        }
    }

    /**
     * 取消任务接受
     */
    private void cancelMyShareTask(String shareId) {
        // Cancels the share on the server through an Observable. Only success updates the chat
        // message; otherwise the error buffer text is shown.
        if (TextUtils.isEmpty(shareId)) {
            ToastUtil.showMsg(mContext, "任务分享id为空");
            return;
        }

        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(mContext);
            Common.SetProgressDialog(mProgressDialog, 0);

        }
        mProgressDialog.setMessage("数据获取中...");
        mProgressDialog.show();

        Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(ObservableEmitter<String> emitter) throws Exception {
                if (mApp.getSurveyLogic().cancelMyShareTask(shareId, error)) {
                    emitter.onNext("取消成功！");
                } else {
                    emitter.onError(new Throwable(error.toString()));
                }
            }
        }).compose(RxJavaUtil.transformerToMain()).subscribe(new Consumer<String>() {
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
     * Returns true as soon as one tab fragment reports a change, and false when there are no tabs.
     */
    private boolean checkTabFrgsChange() {
        if (tabFragments.size() != 0) {
            for (String f_table : tabFragments.keySet()) {
                ConfigTaskTab3Fragment fragment = tabFragments.get(f_table);
                if (fragment.checkChange()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Picks chosenRegion from workAreaList in three steps: a region whose code equals the record's
     * f_xzqdm; without a code, the first region whose bounding box strictly contains the current
     * location; otherwise the first region. Example: no f_xzqdm, position (104.1, 36.0) and a
     * region with x 103..105 and y 35..37 picks that region.
     */
    private void chooseWorkArea() {
        if (workAreaList == null || workAreaList.size() == 0) {
            return;
        }
        String xzqCode = "";
        for (TaskField field : configTaskTuban.getTaskFields()) {
            if (field.f_fieldname.equals("f_xzqdm")) {
                xzqCode = StringUtil.getString(String.valueOf(field.getValue()), "null", "");
                break;
            }
        }

        // When f_xzqdm is set but no region has that code, chosenRegion keeps its value.
        // refreshAndChooseWorkArea reset it to null, so the final fallback takes the first region.
        if (!TextUtils.isEmpty(xzqCode)) {
            for (RegionEntity region : workAreaList) {
                if (xzqCode.equals(region.getCode())) {
                    chosenRegion = region;
                    break;
                }
            }
        } else {
            double x = 0;
            double y = 0;
            if (myLocationOverlay == null) {
                myLocationOverlay = mApp.getMyLocationOverlay();
            }
            if (null != myLocationOverlay) {
                AtomicInteger stateCode = new AtomicInteger();
                LocationStateUpdater.updateLocationState(myLocationOverlay,
                        Common.IS_LOCATE_BY_CELL, mApp.getGaodeLocation(), 60000L,
                        mApp.getGaodedLocationTime(), 200, stateCode);
                // Location codes 3 and 1 are the ones locate also warns about. For them no
                // position is used and x and y stay 0.
                if (stateCode.get() != 3 && stateCode.get() != 1) {
                    //定位信息
                    GeoPoint currPoint = myLocationOverlay.getCurrentPoint();
                    if (currPoint != null && currPoint.getLatitudeE6() != 0 && currPoint.getLongitudeE6() != 0) {
                        // The point is converted to GCJ-02 when the map uses it, before it is
                        // compared with region bounds.
                        currPoint = mApp.is_gcj02 ? GCJ02Util.gps84ToGcj02Geo(currPoint) : currPoint;
                        MapPos curr_screen_curr_84 = PubDef.GeoPointToMapPos84(currPoint);
                        x = curr_screen_curr_84.getX();
                        y = curr_screen_curr_84.getY();
                    }

                }
            }
            // Both coordinates must be positive, so a missing fix of (0, 0) never matches a
            // region.
            if (x > 0 && y > 0) {
                for (RegionEntity region : workAreaList) {
                    if (x < region.getXmax() && x > region.getXmin() && y < region.getYmax() && y > region.getYmin()) {
                        chosenRegion = region;
                        break;
                    }
                }
            }

            if (chosenRegion == null) {
                chosenRegion = workAreaList.get(0);
            }

        }


        if (chosenRegion == null) {
            chosenRegion = workAreaList.get(0);
        }
    }

    /**
     * 删除绘制的截屏快照图
     */
    private void deleteDrawScreenShot() {
        // Type-6 media are the record's sketch snapshots. They are removed whenever the shape
        // changes, so refreshDrawView offers a new one.
        String where = "f_galleryid=? and f_type = ?";
        String[] whereArgs = new String[]{tuBanKeyValue.get("f_id"), String.valueOf(6)};
        dataManager.deleteMedia(where, whereArgs);
    }

    private boolean focusAndZoomToGalleryShapeOrMedia(Gallery currentGallery) {
        boolean fouced = false;
        if (currentGallery == null)
            return false;
        ArrayList<GeoPoint> geoArray = new ArrayList<GeoPoint>();
        String shape = currentGallery.getShape();
        String shape1 = currentGallery.getShape1();
        ArrayList<GeoPoint> resultsShape = MapUtil.getGeoPointList(shape);
        ArrayList<GeoPoint> resultsShape1 = MapUtil.getGeoPointList(shape1);
        if (resultsShape != null)
            geoArray.addAll(resultsShape);
        if (resultsShape1 != null)
            geoArray.addAll(resultsShape1);
        if (CollectionUtil.isNotEmpty(geoArray)) {
            fouced = true;
            zoomToBound(geoArray);
        } else{
            ArrayList<GeoPoint> geoArrayMedia = new ArrayList<GeoPoint>();
            for (Media media : medias) {
                if (media.getType() == 1) {
                    GeoPoint geoPoint = new GeoPoint((int)(media.getLat() * 1e6), (int)(media.getLon() * 1e6));
                    geoArrayMedia.add(geoPoint);
                }
            }
            if (CollectionUtil.isNotEmpty(geoArrayMedia)) {
                fouced = true;
                zoomToBound(geoArrayMedia);
            }
        }
        return fouced;
    }

    /**
     * 中心点
     */
    private MarkerStyleBuilder getCenterMSB() {
        // Star marker drawn at f_lon/f_lat of point-type records, anchored at (0, 0) of the image.
        MarkerStyleBuilder markerStyleBuilder = new MarkerStyleBuilder();
        markerStyleBuilder.setBitmap(PubDef.resIdToGwBitmap(mContext, R.drawable.icon_red_star));
        markerStyleBuilder.setScaleWithDPI(true);
        markerStyleBuilder.setSize(18); // 点大小
        markerStyleBuilder.setAnchorPoint(0, 0);

        return markerStyleBuilder;
    }

    /**
     * Shows the dialog and runs the sync work on a worker. Nothing in this method dismisses the
     * dialog; FetchCloudInfoRunnable receives this manager together with both flags.
     */
    private void getCloudTaskInfo(final boolean isnewAdd, final boolean showprogress){
        if(mProgressDialog==null)
            mProgressDialog=ProgressDilogUtil.getProgressDialog(mContext);
        mProgressDialog.setTitle("数据获取中");
        mProgressDialog.show();

        FetchCloudInfoRunnable fetchCloudInfoRunnable = new FetchCloudInfoRunnable(this,isnewAdd, showprogress);
        ThreadUtil.runOnSubThreadC(fetchCloudInfoRunnable);
    }

    private String getDistplayAnalyzeTypeJson(String value) {
        JSONObject json=new JSONObject();

        try {
            json.put(CloudAnalyzeMode.getCloudAnalyzeModeName(mContext, 1), value);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return json.toString();
    }

    /**
     * 根据当前配置，获取图斑中心点.
     * @return 图斑中心点
     */
    private PubDef.GwPoint getGalleryCenter(){
        // Chooses a navigation target: the centre of f_shape1 (or f_shape when f_shape1 is empty);
        // when the bound has no centre, the mean of the vertices; with no shape, the first type-1
        // media position. Mean example: E6 latitudes 30000000 and 30200000 give 30100000, so dLat
        // is 30.1. The int cast before dividing keeps six decimals.
        PubDef.GwPoint gwGeoPoint=new PubDef.GwPoint();

        ArrayList<GeoPoint> resultsShape= MapUtil.getGeoPointList(TextUtils.isEmpty( tuBanKeyValue.get("f_shape1"))?tuBanKeyValue.get("f_shape") : tuBanKeyValue.get("f_shape1"));
        if(resultsShape!=null){
            // 获取图斑范围
            GeoPoint dstCenter=new GeoBound(resultsShape).mGeoCenter;
            if (dstCenter != null) {
                // 直接使用范围中心点
                gwGeoPoint =PubDef.GeoPointToGwPoint(dstCenter);
            } else {
                // 取各点坐标的平均值作为中心点
                double sumlat=0,sumlon=0;
                for(int i=0;i<resultsShape.size();i++){
                    sumlat+=resultsShape.get(i).getLatitudeE6();
                    sumlon+=resultsShape.get(i).getLongitudeE6();
                }
                gwGeoPoint.dLat=(int)(sumlat/(double)resultsShape.size())/1e6;
                gwGeoPoint.dLon=(int)(sumlon/(double)resultsShape.size())/1e6;
            }
        } else {
            // In preview the in-memory media are used, because the record has no database rows
            // yet.
            Iterator<Media> iterator = mIsOnlinePreview ? medias.iterator() : dataManager.selectMediasByGalleryId(tuBanKeyValue.get("f_id"),error).iterator();
            while (iterator.hasNext()) {
                Media media = iterator.next();
                if (media.getType() == 1) { // 无图形时取拍照点位置
                    gwGeoPoint.dLat = media.getLat();
                    gwGeoPoint.dLon = media.getLon();
                    break;
                }
            }
        }
        // Without a shape or located photo the point keeps its initial values. navToGallery treats
        // a zero latitude or longitude as no destination.
        return gwGeoPoint;
    }

    /**
     * Arrow style for unselected photo and video markers; showMediaLayer rotates it per media.
     */
    private MarkerStyleBuilder getNomalMSB() {
        MarkerStyleBuilder markerStyleBuilder = new MarkerStyleBuilder();
        markerStyleBuilder.setBitmap(PubDef.resIdToGwBitmap(mContext, R.drawable.picture_arrow_0));
        markerStyleBuilder.setScaleWithDPI(true);
        markerStyleBuilder.setSize(18); // 点大小

        return markerStyleBuilder;
    }

    /**
     * Larger style for type 5 and 7 markers, using the given icon.
     */
    private MarkerStyleBuilder getPlaneMSB(int resId) {
        MarkerStyleBuilder markerStyleBuilder = new MarkerStyleBuilder();
        markerStyleBuilder.setBitmap(PubDef.resIdToGwBitmap(mContext, resId));
        markerStyleBuilder.setScaleWithDPI(true);
        markerStyleBuilder.setSize(26); // 点大小

        return markerStyleBuilder;
    }

    /**
     * Selected arrow style, applied by setArrowMSEL and updateVideoMSEL.
     */
    private MarkerStyleBuilder getSelMSB() {
        MarkerStyleBuilder markerStyleBuilder = new MarkerStyleBuilder();
        markerStyleBuilder.setBitmap(PubDef.resIdToGwBitmap(mContext, R.drawable.sel_picture_arrow_0));
        markerStyleBuilder.setScaleWithDPI(true);
        markerStyleBuilder.setSize(18); // 点大小

        return markerStyleBuilder;
    }

    /**
     * Returns the first non-null value of the field among the tab fragments, or null when there
     * are no tabs or no match. Callers wrap the result in String.valueOf, so a missing value
     * becomes the text "null", which they test for.
     */
    private Object getTabField(String fieldName) {
        Object retValue = null;
        if (tabFragments.size() == 0)
            return retValue;
        Iterator<String> tabIds = tabFragments.keySet().iterator();
        while(tabIds.hasNext()) {
            String tabId = tabIds.next();
            ConfigTaskTab3Fragment tabFragment = tabFragments.get(tabId);
            Object value = tabFragment.getFieldValue(fieldName);
            if (value != null) {
                retValue = value;
                break;
            }
        }

        return retValue;
    }

    // 根据Pos坐标创建Polygon几何体
    private com.vividsolutions.jts.geom.Polygon getWktPolygonByPos(List<MapPos> geoPoints) {
        // Closes the ring by repeating the first coordinate. JTS needs at least four coordinates
        // in a ring, so fewer than three input points makes createLinearRing throw.
        Coordinate[] coords=new Coordinate[geoPoints.size()+1];
        for(int i=0;i<geoPoints.size();i++){
            coords[i]= new Coordinate(geoPoints.get(i).getX(), geoPoints.get(i).getY());
        }
        // 首尾闭合
        coords[geoPoints.size()]=coords[0];
        GeometryFactory gf = new GeometryFactory();
        //LinearRing对象表示首尾相接的线串
        LinearRing lr = gf.createLinearRing(coords);
        //LinearRing封闭成一个Polygon
        return gf.createPolygon(lr, null);
    }

    /**
     * 根据坐标获取宗地代码，并刷新界面中的宗地代码字段.
     */
    private void getZddmAndRefresh(double lat, double lon, String f_bm) {
        // Runs only with positive coordinates and an f_bm value that is neither empty nor "null".
        // It asks the server on a worker, sending the current f_zddm from the tabs along, then
        // updates f_zddm and the tabs on the UI thread.
        if (lat > 0 && lon > 0 && !TextUtils.isEmpty(f_bm) && !"null".equals(f_bm)) {
            String zddm = StringUtil.getString(String.valueOf(getTabField("f_zddm")), "null", "");
            ThreadUtil.runOnSubThreadC(new Runnable() {
                @Override
                public void run() {
                    StringBuffer buffer = new StringBuffer();
                    boolean ret = mApp.getSurveyLogic().getTbbhByLocation(buffer, taskInfo.f_bizid, lat, lon, f_bm, zddm, strErr);
                    // An empty answer counts as failure even when the call itself succeeded.
                    if (buffer.length()==0) {
                        strErr.append("没有获取到宗地代码");
                        ret = false;
                    }

                    final boolean _ret = ret;
                    ThreadUtil.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (_ret) {
                                // 更新图斑界面显示
                                for(TaskField field : configTaskTuban.getTaskFields()) {
                                    if (field.f_fieldname.equals("f_zddm")) {
                                        field.setValue(buffer.toString());
                                        setTabRefreashField("f_zddm", field.getValue());
                                        break;
                                    }
                                }
                            } else {
                                ToastUtil.showMsgInCenterLong(mContext, strErr.toString());
                            }
                        }
                    });
                }
            });
        }
    }

    /**
     * 权限申请
     * */
    private boolean hasPermission() {
        // Returns false when any listed permission is missing and requests all missing ones at
        // once. The grant result arrives later, so false only means a request was made.
        mPermissionList.clear();//清空没有通过的权限
        boolean hasPermission = true;
        //逐个判断你要的权限是否已经通过
        for (int i = 0; i < permissions.length; i++) {
            if (ContextCompat.checkSelfPermission(mContext, permissions[i]) != PackageManager.PERMISSION_GRANTED) {

                mPermissionList.add(permissions[i]);//添加还未授予的权限
            }
        }
        //申请权限
        if (mPermissionList.isEmpty()) {
            //说明权限都已经通过
        } else {
            //申请权限, 这是了一个list，所以我们第二个参数，应该把它转换成数组
            String[] strings = mPermissionList.toArray(new String[mPermissionList.size()]);
            ActivityCompat.requestPermissions((MainActivity)mContext, strings, MY_PERMISSION_APPLY);
            hasPermission=false;
        }

        return hasPermission;
    }

    /**
     * 初始化矢量面图层
     */
    private void initLayer() {
        // Builds a fresh KD-tree-indexed data source and layer for the record's shape and media
        // markers.
        if (m_layerPolygon != null) {
            ((MainActivity)mContext).getMapView().getLayers().remove(m_layerPolygon);
        }
        m_vdsPolygon = new LocalVectorDataSource(m_proj, LocalSpatialIndexType.LOCAL_SPATIAL_INDEX_TYPE_KDTREE);
        m_layerPolygon = new VectorLayer(m_vdsPolygon);
        ((MainActivity)mContext).getMapView().getLayers().add(m_layerPolygon);
        m_layerPolygon.setVisible(true);
        // The click listener returns false, so taps on elements are not consumed. Afterwards the
        // scale bar is lifted above the half-screen panel, and destroyLayout puts it back.
        m_layerPolygon.setVectorElementEventListener(new VectorElementEventListener() {
            @Override
            public boolean onVectorElementClicked(VectorElementClickInfo vectorElementClickInfo) {
                return false;
            }
        });

        ((MainActivity)mContext).getMapView().getOptions().setScaleBarPadding(new ScreenPos(DensityUtil.dip2px(mContext, 10), DensityUtil.getRealHeight(mContext) * 0.5f + DensityUtil.dip2px(mContext, 20 + 100)));
    }

    /**
     * Fills each tab's field list from the record and records which tabs hold f_speak and f_spot.
     * For new or own records of remarks other than gzlq, group entries with a positive control
     * type get f_code "1". The lists hold the record's own TaskField objects, not copies.
     */
    private void initTabInfos(List<TabTaskInfo> tabs) {
        if (CollectionUtil.isNotEmpty(tabs)) {
            for (TabTaskInfo tab : tabs) {
                if (CollectionUtil.isNotEmpty(tab.infos)) {
                    List<TaskField> tabFields = new ArrayList<>();
                    for (TaskGroupInfo groupInfo : tab.infos) {
                        if (groupInfo.f_filedname.equals("f_speak"))
                            showAudioTabName = tab.tabName;
                        else if (groupInfo.f_filedname.equals("f_spot"))
                            showWktTabName = tab.tabName;

                        if ((isNewAdd || getIsMyCreate()) && groupInfo.f_controltype > 0 && !"gzlq".equals(taskInfo.f_remark)){
                            groupInfo.f_code = "1";
                        }

                        // Without a record the tab ends up with an empty field list.
                        if (configTaskTuban == null)
                            continue;
                        else {
                            // tab.f_id is set only when the f_id field is met before the loop
                            // breaks on this group's field.
                            for (TaskField field : configTaskTuban.getTaskFields()) {
                                if (field.f_fieldname.equals("f_id")) {
                                    tab.f_id = (String) field.getValue();
                                }
                                if (field.f_fieldname.equals(groupInfo.f_filedname)) {
                                    tabFields.add(field);
                                    break;
                                }
                            }
                        }
                    }
                    tab.fields = tabFields;
                }
            }
        }
    }

	/**
	 * Inflates the panel once and caches it in snapDetailLayout. It expects taskInfo to be set,
	 * which the five-argument showLayout does before reaching addLayout.
	 */
	private void initUI() {
		if (snapDetailLayout == null) {
			snapDetailLayout = (ViewGroup) LayoutInflater.from(mContext).inflate(R.layout.config_task_detail_layout, null);
		}
		backSnapDetail = (ImageView)
				snapDetailLayout.findViewById(R.id.back_config_task_detail);
		iv_task_operate = (ImageView) snapDetailLayout.findViewById(R.id.iv_task_operate);

		scrollLayout = snapDetailLayout.findViewById(R.id.scroll_layout);
		photoSnapDetail = snapDetailLayout.findViewById(R.id.photo_snap_detail);
		wySnapDetail = snapDetailLayout.findViewById(R.id.wy_snap_detail);
		wyTitle = snapDetailLayout.findViewById(R.id.wyTitle);
		wjbsJbxxDetail = snapDetailLayout.findViewById(R.id.wjbs_jbxx_detail);
		tab2=snapDetailLayout.findViewById(R.id.tab_2);
		tab2Tv=snapDetailLayout.findViewById(R.id.tab_2_tv);
		tab1Tv=snapDetailLayout.findViewById(R.id.tab_1_tv);
		tabChid=snapDetailLayout.findViewById(R.id.tab_child);
		tabChildTv=snapDetailLayout.findViewById(R.id.tab_child_tv);
		tabScreenshot=snapDetailLayout.findViewById(R.id.tab_screenshot);
		tabScreenshotTv=snapDetailLayout.findViewById(R.id.tv_screenshot);
		frameLayout = snapDetailLayout.findViewById(R.id.frame);
		mapSginin = snapDetailLayout.findViewById(R.id.map_sginin);
		iv_satellite=snapDetailLayout.findViewById(R.id.activity_selfcamera_iv_satellite);
		tv_satellite=snapDetailLayout.findViewById(R.id.activity_selfcamera_tv_satellite);
		// The satellite listener is created once and added to GpsUtils on each setup;
		// destroyLayout and removeLayout remove it.
		if(mOnSatelliteListener==null){
			mOnSatelliteListener = new GpsUtils.OnSatelliteListener() {
				@Override
				public void onSatelliteChange() {
					GpsUtils.refreshSatellite(iv_satellite,tv_satellite);
				}
			};
		}
		if(mGpsUtils!=null){
			mGpsUtils.addOnSatelliteListener(mOnSatelliteListener);
		}
		snapDetailWidgets = snapDetailLayout.findViewById(R.id.snap_detail_widgets);
		snapDetailIvFocus = snapDetailLayout.findViewById(R.id.snap_detail_iv_focus);
		snapDetailIvLocate = snapDetailLayout.findViewById(R.id.snap_detail_iv_locate);
		snapDetailIvCloud = snapDetailLayout.findViewById(R.id.snap_detail_iv_cloud);
		snapDetailIvNav = snapDetailLayout.findViewById(R.id.snap_detail_iv_nav);
		ivSync = snapDetailLayout.findViewById(R.id.iv_task_detail_sync);

		bottomActionLayout = (LinearLayout) snapDetailLayout.findViewById(R.id.bottom_action_layout);

		delPhotoReal = snapDetailLayout.findViewById(R.id.del_photo_real);
		savePhotoReal = (LinearLayout) snapDetailLayout
				.findViewById(R.id.save_photo_real);
		backPhotoReal = (LinearLayout) snapDetailLayout
				.findViewById(R.id.back_photo_real);

		// Approval-record button. showLayout makes it visible for approval tasks in status 7 and
		// gives it the loading listener.
		viewResetDetail = (LinearLayout) snapDetailLayout.findViewById(R.id.view_reset_detail);

		// Panel height when open is half the real screen height plus 54 dp. At density 3 on a 2000
		// px screen that is 1000 + 162 = 1162 px; exitOffset is then 104 dp = 312 px.
		maxOffset = (int)(DensityUtil.getRealHeight(mContext)*0.5)+ DensityUtil.dip2px(mContext,54);
		this.scrollLayout.setMaxOffset(maxOffset);
		exitOffset = DensityUtil.dip2px(mContext, 104);
		this.scrollLayout.setExitOffset(exitOffset);
		this.scrollLayout.setIsSupportExit(true);
		this.scrollLayout.setAllowHorizontalScroll(false);
		this.scrollLayout.setOnScrollChangedListener(mOnScrollChangedListener);
		// Opens the panel first so that refreshWidgetLoc below places the side buttons for the
		// open state.
		this.scrollLayout.setToOpen();
		bottomSaveShareBtn = (Button) snapDetailLayout.findViewById(R.id.bottom_save_share);
		bottomCancelShareBtn = (Button) snapDetailLayout.findViewById(R.id.bottom_cancel_share);
		bottomAction = (LinearLayout) snapDetailLayout.findViewById(R.id.bottom_action);
		task_2_task=snapDetailLayout.findViewById(R.id.task_2_task);
		audioRecordBt = (AudioRecordButton) snapDetailLayout.findViewById(R.id.audioRecord_bt);
		splitView = snapDetailLayout.findViewById(R.id.view_split);
		dikuaiImg = snapDetailLayout.findViewById(R.id.dikuai_img);
		ivDikuai =snapDetailLayout.findViewById(R.id.iv_dikuai);
		tvDikuai = snapDetailLayout.findViewById(R.id.tv_dikuai);
		view_draw = snapDetailLayout.findViewById(R.id.view_draw);
		tv_draw =  snapDetailLayout.findViewById(R.id.tv_draw);
		task_detail_video_ll=snapDetailLayout.findViewById(R.id.task_detail_video_ll);
		task_detail_video_iv=snapDetailLayout.findViewById(R.id.task_detail_video_iv);
		task_detail_video_tv=snapDetailLayout.findViewById(R.id.task_detail_video_tv);
		refreshWidgetLoc(this.scrollLayout.getCurrentStatus());

		// bindClick needs all views found above. initLayer must run before any drawing, since it
		// replaces m_vdsPolygon.
		bindClick();
		initLayer();
		// The cloud button is hidden for users whose roleids text contains either id. contains is
		// a substring test, so a longer id that includes one of them matches too.
		String roleids = (String) SharedPrefrencesUtil.getData(mContext, "user", "roleids", "");
		if(TextUtils.isEmpty(roleids)||!(roleids.contains("10032")||roleids.contains("10031"))){
			snapDetailIvCloud.setVisibility(View.VISIBLE);
		}else{
			snapDetailIvCloud.setVisibility(View.INVISIBLE);
		}
		// The sign-in button is offered only for class id "22"; equals throws when f_classid is
		// null.
		mapSginin.setVisibility(taskInfo.f_classid.equals("22")?View.VISIBLE:View.GONE);
		// Missing permissions also lead to a toast and the system settings page, besides the
		// request made by hasPermission.
		if (!hasPermission()) {
			ToastUtil.showMsg(mContext, "请授权拍照录音相关权限!");
			PermissionUtils.startAndroidSettings(mContext);
		}
	}

	/**
	 * @param type    1百度地图导航，其他为高德地图导航
	 * @param in_pos2 gps的经纬度
	 */
	private void intoGuideMap(int type, PubDef.GwPoint in_pos2) {
		// Opens navigation in an external app. Each branch first asks surveyLogic whether the
		// point is usable; on failure it toasts and writes a log instead of starting the activity.
		// Type 1 selects the first app, any other value the second.
		StringBuffer errorSb = new StringBuffer();
		Intent intent = new Intent();
		if (type == 1) {
			if (!mApp.getSurveyLogic().getBaiDu(in_pos2, errorSb)) {
				ToastUtil.showMsg(mContext, "导航失败" + errorSb.toString());
				LogUtils2.writeCrashLog(mContext, "百度导航失败" + errorSb.toString());

			} else {
				intent.setData(Uri.parse("baidumap://map/navi?location="
						+ in_pos2.dLat + "," + in_pos2.dLon));
				mContext.startActivity(intent);
			}
		} else {
			if (!mApp.getSurveyLogic().getGaoDe(in_pos2, errorSb)) {
				ToastUtil.showMsg(mContext, "导航失败" + errorSb.toString());
				LogUtils2.writeCrashLog(mContext, "高德导航失败" + errorSb.toString());
			} else {
				intent.setData(Uri.parse("androidamap://route?sourceApplication=softname&dlat="
						+ in_pos2.dLat + "&dlon=" + in_pos2.dLon
						+ "&dname=目的地&dev=0&m=0&t=2&showType=1"));
				mContext.startActivity(intent);
			}
		}

	}

	/**
	 * Re-applies the current status so new offsets take effect without the user dragging the
	 * panel.
	 */
	private void invalidateScrollLayout(ScrollLayout.Status status) {
		switch (status) {
			case OPENED:
				scrollLayout.setToOpen();
				break;
			case EXIT:
				this.scrollLayout.setToExit();
				break;
			case CLOSED:
				this.scrollLayout.setToClosed();
				break;
		}
	}

	/**
	 * Checks that every required text field has a value, first recomputing which fields are
	 * required. It writes f_nullable straight into the record's fields, so the new requirement
	 * stays for later checks. When a required field is empty it sets f_status to 6 in both the
	 * field and tuBanKeyValue and returns false. With no record or no fields it returns true.
	 */
	private boolean isAllNotNullableFieldHasValue(){
		if (configTaskTuban==null)return true;
		List<TaskField> taskFields = configTaskTuban.getTaskFields();
		if (taskFields==null)return true;
		//step1. 根据联动效果，修改f_nullable值
		List<TaskGroupInfo> tabs = groupHelper.getTaskGroupInfosByGroupCode(GroupCode.TAB);
		//标签
		if (CollectionUtil.isNotEmpty(tabs)){
			// Base requirement: each TAB group entry copies its f_notnull into the field of the
			// same name.
			for (TaskGroupInfo tag:tabs) {
				//找到对应字段，修改其必填
				for (TaskField tf:taskFields) {
					if (tag.f_filedname.equals(tf.f_fieldname)){
						tf.f_nullable=tag.f_notnull;
						break;
					}
				}
				// Linked rules: for each connection the conditions are tried in order, and the
				// first whose expression holds decides. Its effects set requirements: required 1
				// gives f_nullable 0, any other value gives 1.
				if(tag.hasNotnullConnection()){
					List<NewConnection> connections = tag.getNewConnection();
					for (NewConnection t : connections) {
						String targetFiled = t.getTargetFiled();
						List<NewConnection.ConditionsBean> conditions = t.getConditions();
						//build elContext , condition---> effects
						if (TextUtils.isEmpty(targetFiled) || !CollectionUtil.isNotEmpty(conditions)) continue;
						boolean ok = false;
						List<NewConnection.ConditionsBean.EffectsBean> effects=null;
						for (NewConnection.ConditionsBean c :
								conditions) {
							effects = c.getEffects();
							if (!CollectionUtil.isNotEmpty(effects)) continue;
							String f_fields = c.getFields();
							// A condition with no field list ends the search for this connection.
							if (TextUtils.isEmpty(f_fields)) break;
							String[] values;
							if (f_fields.contains(",")) {
								values = f_fields.split(",");
							}else {
								values = new String[]{f_fields};
							}
							// The expression sees only the fields it names. For example, fields
							// "a,b" puts the values of a and b into the context under those names.
							Map<String, Object> elContext = new HashMap<>();
							int n = values.length;
							for (int i = 0; i < n; i++) {
								String filedWant=values[i];
								for (TaskField task: configTaskTuban.getTaskFields()) {
									if (filedWant.equals(task.f_fieldname)) {
										elContext.put(filedWant, task.value);
										break;
									}
								}
							}
							//EL exec and parse result
							String condition = c.getCondition();
							boolean test = JEXLUtil.parseResult(condition, elContext);
							if (test) {
								ok= true;
								break;
							}
						}
						// effects still holds the list of the matching condition, because the loop
						// broke right after it.
						if (ok){
							for (NewConnection.ConditionsBean.EffectsBean e:
							effects){
								int required = e.getRequired();
								String targetFiled1 = e.getTargetFiled();
								for (TaskField tf:taskFields) {
									if (targetFiled1.equals(tf.f_fieldname)){
										tf.f_nullable=(required==1)?0:1;
										break;
									}
								}
							}
						}
					}
				}

			}
		}
		//step2. 遍历taskFields,找到f_nullable=0且无值的字段
		for (TaskField tf:taskFields) {
			// Shape fields are skipped, since callers check location separately. Only fields
			// stored as text are tested for empty values.
			if (tf.f_nullable==0){
				//shape字段排除
				if ("f_shape".equals(tf.f_fieldname) || "f_shape1".equals(tf.f_fieldname))  continue;
				if (tf.isTextInDb()){
					String value = tf.getValue() == null ? "" : String.valueOf(tf.getValue());
					if (TextUtils.isEmpty(value)) {
						for (TaskField task : configTaskTuban.getTaskFields()) {
							if (task.f_fieldname.equals("f_status")) {
								task.setValue(6);
								tuBanKeyValue.put("f_status", String.valueOf(6));
								break;
							}
						}
						return false;
					}
				}
			}
		}
		return true;
	}

	/**
	 * Centres the map on the user. Code 3 means no usable position: it returns false, toasting
	 * only on a user tap (isFirst). Code 1 toasts but still moves. If the map focus is within 10
	 * micro-degrees of the last centred spot nothing moves; otherwise it zooms to 16 around the
	 * current point and remembers the focus.
	 */
	final boolean locate(boolean isFirst) {
		if (myLocationOverlay == null) {
			myLocationOverlay = mApp.getMyLocationOverlay();
		}
		AtomicInteger locWarnType = new AtomicInteger();
		LocationStateUpdater.updateLocationState(myLocationOverlay,Common.IS_LOCATE_BY_CELL,mApp.getGaodeLocation(),60000L, mApp.getGaodedLocationTime(),200,locWarnType);
		Log.i("setLocate","locWarnType:"+locWarnType);
		if (3 == locWarnType.get()) {
			if (isFirst) {
				ToastUtil.showMsg(mContext, "暂未定位到您的位置");
			}
			return false;
		}else if (1 == locWarnType.get()) {
			if (isFirst) {
				ToastUtil.showMsg(mContext,"未获取到最新位置，请在开阔处重新定位！");
			}
		}
		MapPos mapPos = ((MainActivity) mContext).getMapView().getFocusPos();
		GeoPoint curCenter =
				PubDef.getGeoPointFromPosOnMap(m_proj, mapPos);
		if (lastLoca != null) {
			if (Math.abs(lastLoca.getLongitudeE6() - curCenter.getLongitudeE6()) > 10   //不要求很精确
					|| Math.abs(lastLoca.getLatitudeE6() - curCenter.getLatitudeE6()) > 10) {
				zoomToCenter(myLocationOverlay.getCurrentPoint(), 16f);
				MapPos mapPos2 = ((MainActivity) mContext).getMapView().getFocusPos();
				GeoPoint curCenter2 = PubDef.getGeoPointFromPosOnMap(m_proj, mapPos2);
				lastLoca = curCenter2;
			} else { //不必移入中心已在中心
				return true;
			}
		} else {
			zoomToCenter(myLocationOverlay.getCurrentPoint(), 16f);
			lastLoca = curCenter;
		}

		return true;
	}

	/**
	 * Centres the point in the part of the map above the open panel. It measures the latitude span
	 * of the whole screen and of the area above the panel edge, then shifts the focus by half
	 * their difference. Example: top 30.10, bottom 30.00 and panel edge 30.05 give offsets −0.10
	 * and −0.05. The focus moves 0.025° south, placing the point midway between the top and the
	 * panel.
	 */
	private void moveToCenter(GeoPoint point) {
		if (mApp.is_gcj02) {
			point = GCJ02Util.gps84ToGcj02Geo(point);
		}

		ScreenPos screenPos9 = new ScreenPos(0, DensityUtil.getStatusBarHeight(mContext));
		ScreenPos screenPos10 = new ScreenPos(DensityUtil.getScreenWidth(mContext), DensityUtil.getScreenHeight(mContext));
		MapPos mapPos1 = ((MainActivity) mContext).getMapView().screenToMap(screenPos9);
		MapPos mapPos2 = ((MainActivity) mContext).getMapView().screenToMap(screenPos10);
		GeoPoint geoPoint1 = PubDef.getGeoPointFromPosOnMap(m_proj, mapPos1);
		GeoPoint geoPoint2 = PubDef.getGeoPointFromPosOnMap(m_proj, mapPos2);


		ScreenPos screenPos11 = new ScreenPos(DensityUtil.getScreenWidth(mContext), DensityUtil.getScreenHeight(mContext) - (maxOffset - DensityUtil.dip2px(mContext, 44)));
		MapPos mapPos3 = ((MainActivity) mContext).getMapView().screenToMap(screenPos11);
		GeoPoint geoPoint3 = PubDef.getGeoPointFromPosOnMap(m_proj, mapPos3);
		// 纬度偏移，使目标点落在面板上方可见地图区域的中心
		float xLatOffset = (geoPoint2.getLatitudeE6() - geoPoint1.getLatitudeE6()) * 1.0f;
		float xLatOffset2 = (geoPoint3.getLatitudeE6() - geoPoint1.getLatitudeE6()) * 1.0f;

		// latitudeE610 holds the longitude and longitudeE610 holds the shifted latitude; the
		// GeoPoint below takes latitude first.
		int latitudeE610 = point.getLongitudeE6();
		int longitudeE610 = (int) (point.getLatitudeE6() + (1.0f * xLatOffset / 2) - (xLatOffset2 * 1.0f / 2));

		GeoPoint geoPoint10 = new GeoPoint(longitudeE610, latitudeE610);

		((MainActivity) mContext).getMapView().setFocusPos(PubDef.getPosOnMapFromGeoPoint(m_proj, geoPoint10), 0.5f);
	}

	/**
	 * Needs an online login and a network. With both navigation apps installed the user chooses in
	 * a dialog; with one it opens directly; with none the absence is toasted and logged.
	 */
	private void navToGallery() {
		if (!mApp.isOnlineLogin()) {
			ToastUtil.showMsg(mContext, "离线登录状态，不支持使用该功能!");
			return;
		}
		if (!ConnectUtil.isNetworkConnected(mContext)) {
			ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
			return;
		}
		PubDef.GwPoint centerPt = getGalleryCenter();
		if (centerPt.dLat == 0 || centerPt.dLon == 0) {
			ToastUtil.showMsg(mContext, "无地块边界或照片，无法设置目的地！");
			return;
		}
		if (MapUtil.isInstalled(mContext, "com.baidu.BaiduMap") &&
				MapUtil.isInstalled(mContext, "com.autonavi.minimap")) {
			showGuideDialog(centerPt);
		}
		else if (MapUtil.isInstalled(mContext, "com.baidu.BaiduMap")) {
			intoGuideMap(1, centerPt);
		}
		else if (MapUtil.isInstalled(mContext, "com.autonavi.minimap")) {
			intoGuideMap(2, centerPt);
		}
		else {
			ToastUtil.showMsg(mContext, "没有安装百度地图或高德地图");
			LogUtils2.writeCrashLog(mContext, "没有安装百度地图或高德地图");
		}
	}

	/**
	 * Loads the task's work areas and selects one. Offline or without network it reads the list
	 * cached in preferences for this user and bizid; online it queries the server on a worker. An
	 * unreadable cache leaves the list empty and nothing chosen.
	 */
	private void refreshAndChooseWorkArea() {
		chosenRegion = null;
		workAreaList.clear();
		if (!mApp.isOnlineLogin() || !ConnectUtil.isNetworkConnected(mContext)) {
			String jsonString = (String) SharedPrefrencesUtil
			        .getData(mContext, "file_task_region" + mApp.getUserID(),
					taskInfo.f_bizid, "");
			// 离线登录或无网络时，读取预存的工作区数据
			if (!TextUtils.isEmpty(jsonString) && !jsonString.equals("null")) {
				try {
					JSONArray jsonArray = new JSONArray(jsonString);
					if (jsonArray.length() > 0) {
						for (int i = 0; i < jsonArray.length(); i++) {
							RegionEntity region = new RegionEntity();
							JSONObject jsonObj = (JSONObject) jsonArray.get(i);
							if (jsonObj.has("code"))
								region.setCode(jsonObj.getString("code"));
							if (jsonObj.has("name"))
								region.setName(jsonObj.getString("name"));
							if (jsonObj.has("x"))
								region.setLon(StringUtil.getDouble(jsonObj.getString("x"), 0));
							if (jsonObj.has("y"))
								region.setLat(StringUtil.getDouble(jsonObj.getString("y"), 0));
							if (jsonObj.has("xmin"))
								region.setXmin(jsonObj.getDouble("xmin"));
							if (jsonObj.has("ymin"))
								region.setYmin(jsonObj.getDouble("ymin"));
							if (jsonObj.has("xmax"))
								region.setXmax(jsonObj.getDouble("xmax"));
							if (jsonObj.has("ymax"))
								region.setYmax(jsonObj.getDouble("ymax"));
							// && binds tighter than ||, so a region is kept when it has both a
							// code and a name, or when it has sub-regions.
							if (!TextUtils.isEmpty(region.getCode()) && !TextUtils.isEmpty(region.getName())
							        || CollectionUtil.isNotEmpty(region.getRegionEntityList()))
								workAreaList.add(region);
						}
					}
				}
				catch (JSONException e) {
					e.printStackTrace();
					workAreaList.clear();
				}
				if (CollectionUtil.isNotEmpty(workAreaList))
					chooseWorkArea();
			}
		}
		else {
			// 与服务器通信的状态，查询工作区
			final ConfigTaskTuban queryTuban = configTaskTuban;
			ThreadUtil.runOnSubThreadC(new Runnable() {
				@Override
				public void run() {
					StringBuffer error = new StringBuffer();
					List<RegionEntity> regions = new ArrayList<>();
					if (mApp.getSurveyLogic().getRegionesByTaskId(taskInfo.f_bizid, regions, error)) {
						// The query runs on the worker thread; the list is filled and
						// chooseWorkArea runs on the UI thread, only if the query succeeds and
						// the same record is still shown.
						ThreadUtil.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								if (queryTuban != configTaskTuban) {
									return;
								}
								workAreaList.addAll(regions);
								chooseWorkArea();
							}
						});
					}
				}
			});
		}
	}

	/**
	 * Styles the shape button: editable when f_allownedit is 1 or the record is the user's own,
	 * selected when a shape exists. zjd and gzlq records then override it to a point button,
	 * enabled even for other users' records. zjd is selected by a shape or positive coordinates;
	 * gzlq only by positive coordinates.
	 */
	private void refreshDikuaiView() {
		// tuBanKeyValue must hold f_ismycreate here. showLayout stores it with String.valueOf, so
		// a null value reads "null" and counts as not own.
		if (taskInfo.f_allownedit == 1 || tuBanKeyValue.get("f_ismycreate").equals("1")) {
			dikuaiImg.setBackgroundResource(R.drawable.selector_blue_to_green);
			if (TextUtils.isEmpty(tuBanKeyValue.get("f_shape")) &&
					TextUtils.isEmpty(tuBanKeyValue.get("f_shape1"))) {
				if (!"zjd".equals(taskInfo.f_remark)) tvDikuai.setText("勾绘地块范围");
				else tvDikuai.setText("确定宗地位置");
				dikuaiImg.setSelected(false);
			}
			else {
				if (!"zjd".equals(taskInfo.f_remark)) tvDikuai.setText("调整地块范围");
				else tvDikuai.setText("确定宗地位置");
				dikuaiImg.setSelected(true);
			}
			dikuaiImg.setEnabled(true);
		}
		else {
			dikuaiImg.setBackgroundResource(R.drawable.selector_audio_record_round);
			if (TextUtils.isEmpty(tuBanKeyValue.get("f_shape")) &&
					TextUtils.isEmpty(tuBanKeyValue.get("f_shape1"))) {
				if (!"zjd".equals(taskInfo.f_remark)) tvDikuai.setText("勾绘地块范围");
				else tvDikuai.setText("确定宗地位置");
			}
			else {
				if (!"zjd".equals(taskInfo.f_remark)) tvDikuai.setText("调整地块范围");
				else tvDikuai.setText("确定宗地位置");
			}
			dikuaiImg.setSelected(true);
			dikuaiImg.setEnabled(false);
		}

		if ("zjd".equals(taskInfo.f_remark)) {
			ivDikuai.setImageResource(R.drawable.icon_red_star);
			tvDikuai.setText("确定宗地位置");
			dikuaiImg.setBackgroundResource(R.drawable.selector_blue_to_green);
			if (TextUtils.isEmpty(tuBanKeyValue.get("f_shape")) &&
					TextUtils.isEmpty(tuBanKeyValue.get("f_shape1")) &&
					(StringUtil.getDouble(tuBanKeyValue.get("f_lon"), 0) <= 0 ||
							StringUtil.getDouble(tuBanKeyValue.get("f_lat"), 0) <= 0))
				dikuaiImg.setSelected(false);
			else dikuaiImg.setSelected(true);
			dikuaiImg.setEnabled(true);
		}
		else if ("gzlq".equals(taskInfo.f_remark)) {
			ivDikuai.setImageResource(R.drawable.icon_red_star);
			tvDikuai.setText("确定宗地位置");
			dikuaiImg.setBackgroundResource(R.drawable.selector_blue_to_green);
			dikuaiImg.setSelected(StringUtil.getDouble(tuBanKeyValue.get("f_lon"), 0) > 0 &&
					StringUtil.getDouble(tuBanKeyValue.get("f_lat"), 0) > 0);
			dikuaiImg.setEnabled(true);
		}
		else {
			ivDikuai.setImageResource(R.drawable.plot_dk_icon);
		}
	}

	/**
	 * Refreshes list and map screens still on the UI stack so they show the saved record.
	 */
	final void refreshListDatas() {
		if (mUiMgr.getConfigTaskAutoListMgr().isLayoutInStack())
			mUiMgr.getConfigTaskAutoListMgr().refreshData();
		if (mUiMgr.getConfigTaskListMgr().isLayoutInStack())
			mUiMgr.getConfigTaskListMgr().refreshData();
		if (mUiMgr.getConfigTaskTubanMapMgr().isLayoutInStack())
			mUiMgr.getConfigTaskTubanMapMgr().refreshDatas();
	}

	/**
	 * Rebuilds the field lists from the group configuration and hands each tab its new info.
	 */
	final void refreshTabFrg() {
		if (groupHelper != null) {
			List<TabTaskInfo> tabInfos = groupHelper.getTabInfos();
			initTabInfos(tabInfos);
			for (TabTaskInfo tabInfo : tabInfos) {
				ConfigTaskTab3Fragment tab3Fragment = tabFragments.get(tabInfo.tabName);
				if (tab3Fragment != null) {
					tab3Fragment.initDatas(tabInfo);
				}
			}
		}
	}

	/**
	 * Side buttons sit 54 dp from the bottom when the panel has left the screen, and just above
	 * the half-screen panel when it is open; CLOSED keeps the last margin. A 2000 px screen at
	 * density 3 gives 12 + 1000 = 1012 px when open.
	 */
	private void refreshWidgetLoc(ScrollLayout.Status status) {
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) snapDetailWidgets.getLayoutParams();
		switch (status) {
			case EXIT:
				params.bottomMargin = DensityUtil.dip2px(mContext, 54);
				break;
			case OPENED:
				params.bottomMargin =
				        DensityUtil.dip2px(mContext, 4) +
						(int) ((DensityUtil.getRealHeight(mContext) * 0.5));
				break;
			default:
				break;
		}
		snapDetailWidgets.setLayoutParams(params);
	}

	/**
	 * Every tab saves its edits and forgets its original snapshot; then its field values are
	 * copied into the record.
	 */
	private void saveConfigTuBan() {
		if (tabFragments.size() == 0) return;
		Set<String> keys = tabFragments.keySet();
		for (String key : keys) {
			ConfigTaskTab3Fragment tab3Fragment = tabFragments.get(key);
			tab3Fragment.save(null);
			tab3Fragment.setOrginGallery(null);
			TabTaskInfo tabTaskInfo = tab3Fragment.getTabInfo();
			saveConfigTuBan(tabTaskInfo);
		}
	}

	/**
	 * 将标签页中的字段值写回图斑配置字段
	 */
	private void saveConfigTuBan(TabTaskInfo tabTaskInfo) {
		// Fields are matched by name, and the first record field with that name takes the value.
		if (tabTaskInfo != null) {
			for (TaskField tf : tabTaskInfo.fields) {
				if (configTaskTuban != null) {
					for (TaskField configTf : configTaskTuban.getTaskFields()) {
						if (tf.f_fieldname.equals(configTf.f_fieldname)) {
							configTf.setValue(tf.getValue());
							break;
						}
					}
				}
			}
		}
	}

	/**
	 * Stores a shared record locally after checking, on a worker, that it lies in one of the
	 * user's work areas; tasks without work areas accept any record. Attachments are downloaded
	 * first. Then the record and media rows are inserted on the UI thread and the chat message is
	 * marked as saved.
	 */
	private void saveShareTask(String shareId) {
		if (TextUtils.isEmpty(shareId)) {
			ToastUtil.showMsg(mContext, "任务id为空");
			return;
		}
		if (mProgressDialog == null) {
			mProgressDialog = new ProgressDialog(mContext);
			Common.SetProgressDialog(mProgressDialog, 0);
		}

		mProgressDialog.setMessage("数据获取中...");
		mProgressDialog.show();
		ThreadUtil.runOnSubThreadC(new Runnable() {

			@Override
			public void run() {
				// 区分工作区
				boolean isMyTask = false;
				if (taskInfo.configWorkArea()) {
					String workArea = null;
					for (TaskField taskField : configTaskTuban.getTaskFields()) {
						if ("f_xzqdm".equals(taskField.f_fieldname)) {
							// String.valueOf of a null value gives "null", which is not empty and
							// matches no region code, so the record is refused.
							workArea = String.valueOf(taskField.getValue());
							break;
						}
					}

					if (!TextUtils.isEmpty(workArea)) {
						List<RegionEntity> workAreas = new ArrayList<>();
						boolean gettaskRegionRet = mApp.getSurveyLogic()
						        .getRegionesByTaskId(taskInfo.f_bizid, workAreas, strErr);

						if (gettaskRegionRet && CollectionUtil.isNotEmpty(workAreas)) {
							for (RegionEntity area : workAreas) {
								// A region with sub-regions is matched only through its
								// sub-regions' codes, not its own.
								if (CollectionUtil.isEmpty(area.getRegionEntityList())) {
									if (workArea.equals(area.getCode())) {
										isMyTask = true;
										break;
									}
								}
								else {
									// 二级工作区，筛选
									for (RegionEntity sArea : area.getRegionEntityList()) {
										if (workArea.equals(sArea.getCode())) {
											isMyTask = true;
											break;
										}
									}
									if (isMyTask) break;
								}
							}
						}
					}
				}
				else {
					isMyTask = true;
				}

				final boolean myTask = isMyTask;
				final boolean hasMedias = CollectionUtil.isNotEmpty(onlineMedias);

				if (myTask) {
					// 需要下载附件的处理
					if (hasMedias) {
						for (Media media : onlineMedias) {
							if (media == null || TextUtils.isEmpty(media.getDownloadUrl())) continue;
							// The file name is the text after the last '/': a URL ending in
							// /a/photo_1.jpg saves photo_1.jpg into the record's gallery folder. A
							// failed download leaves that media's local path unset.
							String fileName =
							        media.getDownloadUrl().substring(media.getDownloadUrl().lastIndexOf("/") + 1);
							String localFolder = SurveyApp.GALLERY_DIR_PATH + File.separator +
									tuBanKeyValue.get("f_id");
							if (mApp.getSurveyLogic().downloadFile(media.getDownloadUrl(),
							        fileName, localFolder, error)) {
								media.setLocalPath(localFolder + File.separator + fileName);
							}
						}
					}
				}

				ThreadUtil.runOnUiThread(myTask ? new Runnable() {

					@Override
					public void run() {
						if (!hasMedias) {
							if (mProgressDialog != null && mProgressDialog.isShowing())
								mProgressDialog.dismiss();
							// Without attachments only the record row is inserted.
							if (!dataManager.insertData(configTaskTuban, strErr))
								ToastUtil.showMsgInCenterLong(mContext, "保存任务失败：" + strErr);
							else {
								ToastUtil.showMsgInCenterLong(mContext, "保存成功");
								afterSaveGallery(mChatMsgId, tuBanKeyValue.get("f_id"));
							}
						}
						else {
							mProgressDialog.dismiss();
							if (!dataManager.insertData(configTaskTuban, strErr)) {
								ToastUtil.showMsgInCenterLong(mContext, "保存任务失败：" + strErr);
								return;
							}
							// Attachments are inserted one by one. Any failure turns the toast
							// into a partial-save message, but the chat message is still marked
							// saved.
							boolean allMediaSaved = true;
							if (CollectionUtil.isNotEmpty(onlineMedias)) {
								for (Media media : onlineMedias) {
									if (!dataManager.insertMedia(media, error))
										allMediaSaved = false;
								}
							}
							if (allMediaSaved)
								ToastUtil.showMsg(mContext, "保存成功");
							else
								ToastUtil.showMsg(mContext, "任务部分保存成功：" + error);
							afterSaveGallery(mChatMsgId, tuBanKeyValue.get("f_id"));
						}
					}
				} : new Runnable() {

					@Override
					public void run() {
						if (mProgressDialog != null && mProgressDialog.isShowing())
							mProgressDialog.dismiss();
						ToastUtil.showMsgInCenterLong(mContext, "无此图斑作业区权限，无法接收");
					}
				});
			}
		});
	}

    /**
     * 保存
     */
    private void saveTemp() {
        //图斑信息存储
        if (tabFragments.size() != 0) {
            // Saves the record without leaving: flushes all tabs into the record, clears the photo
            // fragment's change flag, then inserts a new record or updates an existing one. An
            // existing record in status 4 moves to 5 first. Only the update path refreshes the
            // list screens.
            for (String tabKey : tabFragments.keySet()) {
                ConfigTaskTab3Fragment tabFragmentItem = tabFragments.get(tabKey);
                tabFragmentItem.save(null);

                tabFragmentItem.setOrginGallery(null);
                saveConfigTuBan(tabFragmentItem.getTabInfo());
            }
        }
        photoFragment.resetChange();

        if (isNewAdd) {
            if (!dataManager.insertData(configTaskTuban, strErr)) {
                ToastUtil.showMsg(mContext, strErr.toString());
            }

        }else{
            if(String.valueOf(4).equals(tuBanKeyValue.get("f_status"))){
                tuBanKeyValue.put("f_status", String.valueOf(5));
                for (TaskField taskField : configTaskTuban.getTaskFields()) {
                    if (taskField.f_fieldname.equals("f_status")) {
                        taskField.setValue(5);
                        break;
                    }
                }
            }


            dataManager.updateData(configTaskTuban, "f_id=?", new String[]{tuBanKeyValue.get("f_id")});

            refreshListDatas();
        }
    }

    /**
     * 云查询
     */
    private void sendNewCloudQuery(final ConfigTaskTuban taskTuban) {
        // Sends a cloud query for the record's shape (f_shape1, else f_shape) to every configured
        // service. It needs an online login and a network, turns the WKT into geometry and WKB,
        // and computes a vertex-mean centre and the area; a point is first widened into a 200 m
        // circle. Requests are added one by one and then saved locally with state 0, and the
        // shared request id goes into f_requestid.
        if (!mApp.isOnlineLogin()) {
            ToastUtil.showMsg(mContext, "离线登录状态，不支持使用该功能!");
            return;
        }

        if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
            return;
        }


        //获取用户配置的云查询服务列表
        cloudServices = CloudUtil.getCloudServicesFromNodes(mApp.getCloudNodeList());

        if (CollectionUtil.isEmpty(cloudServices)) {
            ToastUtil.showMsg(mContext, mContext.getResources().getString(R.string.no_cloud_query_item_tips));
            return;
        }

        //获取圈证目标
        String strWKT,fieldName;
        if(!TextUtils.isEmpty(tuBanKeyValue.get("f_shape1"))){
             fieldName = "f_shape1";
        }else{
             fieldName = "f_shape";
        }

        strWKT = tuBanKeyValue.get(fieldName);

        WKTReader wktReader = new WKTReader();
        WKBWriter wkbWriter = new WKBWriter();

        byte[] btShape = null;
        Geometry polygon = null;
        double dbGemjyMj = 0;
        try {
            polygon = wktReader.read(strWKT);
            btShape = wkbWriter.write(polygon);
        } catch (ParseException e) {
            e.printStackTrace();
            ToastUtil.showMsg(mContext, "获取多边形信息失败：" + e.getMessage());
            return;
        }

        if (null == polygon) {
            ToastUtil.showMsg(mContext, "获取多边形失败");
            return;
        }

        ArrayList<GeoPoint> geoPointList = MapUtil.getGeoPointList(polygon);
        double dbLat = 0d, dbLon = 0d;
        long sumLatitude = 0, sumLongitude = 0;
        if (geoPointList != null && geoPointList.size() != 0) {
            for (GeoPoint geoPoint : geoPointList) {
                // Mean of E6 coordinates with integer division before scaling: latitudes 30000000,
                // 30000001 and 30000003 sum to 90000004, which /3 gives 30000001, so dbLat is
                // 30.000001.
                sumLatitude += geoPoint.mLat;
                sumLongitude += geoPoint.mLon;
            }
            dbLat = sumLatitude / geoPointList.size() / (1.0e6);
            dbLon = sumLongitude / geoPointList.size() / (1.0e6);

            dbGemjyMj = MapUtil.getArea(strWKT); //计算面积
        }

        // contains also matches MULTIPOINT. The point becomes a polygon with a vertex every π/20
        // on a 200 m circle converted to map distance, about 40 vertices, built in Mercator and
        // converted back.
        if (strWKT.contains("POINT")) {

            GeoPoint geoPoint = new GeoPoint((int) (dbLat * (1.0e6)), (int) (dbLon * (1.0e6)));
            float distance = Spatialcalculate.getDistOnMap(geoPoint, (float) 200);//半径200m换算为地图上的距离

            //将图斑之前的位置信息转为在地球坐标系下的,加减经纬度范围为东西南北，这里角度值是正北方为0，顺时针进行递增
            double angle = Math.PI / 20;
            MapPos mdpWgs84 = PubDef.GeoPointToMapPosMec(geoPoint);

            ArrayList<MapPos> mapPosList = new ArrayList<>();
            for (double i = angle; i <= Math.PI * 2; i += angle) {
                mapPosList.add(PubDef.MapPosMecToPos84(new MapPos(mdpWgs84.getX() + distance * Math.sin(i), mdpWgs84.getY() + distance * Math.cos(i))));
            }
            com.vividsolutions.jts.geom.Polygon mecPlygon = getWktPolygonByPos(mapPosList);

            dbGemjyMj = garralin.tdtlibrary.util.Spatialcalculate.toAreaMapPos(mapPosList);


            strWKT = mecPlygon.toString();
            try {
                polygon = wktReader.read(strWKT);
                btShape = wkbWriter.write(polygon);
            } catch (ParseException e) {
                e.printStackTrace();
                ToastUtil.showMsg(mContext, "绘制点云查询失败：" + e.getMessage());
                return;
            }

        }


        // Area in square metres becomes mu: divided by 666.66 and rounded half-up to two places,
        // so 6666.6 m² gives 10.00.
        BigDecimal decimal = new BigDecimal(dbGemjyMj / 666.66).setScale(2, BigDecimal.ROUND_HALF_UP);
        double mj = decimal.doubleValue();


        String uuid = UUID.randomUUID().toString();
        String requestTime = Constant.SDF_REQUESTTIME_DB.format(new Date());
        //设置云查询参数
        for (CloudService c : cloudServices) {
            // Each service gets its own id, but all share one request id, which later identifies
            // the group through f_requestid.
            c.id = UUID.randomUUID().toString();
            c.requestId = uuid;
            c.bh = "";
            // Tablets request a fixed picture size of 530 × 426.
            if(PhoneUtil.isPad(mContext)){
                c.picWidth = 530;
                c.picHeight = 426;
            }

            c.type = 2;
            c.isCoorTrans = 0;
            c.wkt = polygon.toText();
            c.shape = btShape;

            c.mj = mj;
            // Radius of a circle with the rounded area in mu: 10.00 gives sqrt(10 / π) ≈ 1.78.
            c.radius = (float) Math.sqrt(Float.parseFloat(String.valueOf(decimal)) / Math.PI);
            c.centerLat = dbLat * 1.0;
            c.centerLon = dbLon * 1.0;

            c.requestTime = requestTime;
            //图斑采集的云查询，请求的模块默认是影像档案
            c.mod = CloudMod.Gallery.getValue();
            c.typeMark = 0; //业务专题图斑详情页发起的云查询的typemark 统一为0
        }

        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(mContext);
        }
        mProgressDialog.setTitle("请稍后...");
        mProgressDialog.show();
        // The network calls run inside the Observable, and RxJavaUtil.transformerToMain() is
        // applied before subscribing. The consumers update dialogs, the database and views.
        Observable.create(new ObservableOnSubscribe<List<CloudService>>() {
            @Override
            public void subscribe(ObservableEmitter<List<CloudService>> e) throws Exception {

                boolean bHasError = false;
                for (CloudService info : cloudServices) {
                    String strServiceJson = CloudUtil.changeNotArrayDateToJson(info);
                    // Requests are sent one after another. The first failure emits an error and
                    // stops the loop, so services already sent are not saved locally.
                    m_bResult = mApp.getSurveyLogic().addNewCloudQuery(info.id, info.nodeId, info.requestId,info.tag, info.typeMark, info.bh, strServiceJson,info.centerLon, info.centerLat, CloudMod.valueOf(info.mod), strCloudAreaCode, strLocationName, returnId, strErr);
                    if (!m_bResult) {
                        e.onError(new Throwable("新增云查询请求失败：" + strErr));
                        bHasError = true;
                        break;
                    }
                    PubDef.CountyInfo tempInfo = new PubDef.CountyInfo();
                    if (UserDbManager.getInstance(mContext).getCountyNameByCode(strCloudAreaCode.toString(), tempInfo, strErr)) {
                        info.regionName = tempInfo.name;
                    }
                    info.regionCode = strCloudAreaCode.toString();
                    info.locationName = strLocationName.toString();

                    // A local row under the temporary id is deleted before the id is replaced by
                    // the one the server returned.
                    if (CloudDbManager.getInstance(mContext).isExistCloudId(info.id, strErr)) {
                        CloudDbManager.getInstance(mContext).delCloudServiceFromDb(info.id, strErr);
                    }
                    info.id = returnId.toString();

                }
                if (!bHasError) {
                    e.onNext(cloudServices);
                    e.onComplete();
                }
            }
        }).compose(RxJavaUtil.transformerToMain()).subscribe(new Consumer<List<CloudService>>() {
            @Override
            public void accept(List<CloudService> cloudServices) throws Exception {
                // Each service is stored with state 0, which resetCloudIcon counts as still
                // running.
                for (CloudService info : cloudServices) {
                    //发送也算成功发送
                    info.state = 0;
                    CloudDbManager.getInstance(mContext).addNewCloudToDb(info, strErr);
                }

                mProgressDialog.dismiss();

                final SuccessDialog successDialog = new SuccessDialog(mContext);
                successDialog.setCancelable(false);
                successDialog.setCanceledOnTouchOutside(false);
                successDialog.show();
                // The success dialog closes itself after 3000 ms.
                Observable.timer(3000L, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Long>() {
                    @Override
                    public void accept(Long aLong) throws Exception {

                        successDialog.dismiss();
                    }
                });

                // All services share the same request id, so the first non-empty one is written to
                // the record's field and to the mirror.
                for(CloudService bCloudService : cloudServices){
                    if(!TextUtils.isEmpty(bCloudService.requestId)){
                        tuBanKeyValue.put("f_requestid",bCloudService.requestId);
                        for (TaskField taskField : taskTuban.getTaskFields()) {
                            if (taskField.f_fieldname.equals("f_requestid")) {
                                taskField.setValue(bCloudService.requestId);
                                break;
                            }
                        }
                        break;
                    }
                }

                // Callers pass configTaskTuban as taskTuban, so the field set above is the one
                // persisted here.
                boolean bret = dataManager.updateData(configTaskTuban, "f_id = ?", new String[]{tuBanKeyValue.get("f_id")});
                if (!bret) {
                    ToastUtil.showMsg(mContext,"更新云查询错误!");
                }

                if(snapDetailIvCloud!=null)
                    snapDetailIvCloud.setImageResource(R.drawable.new_cloud_ing_icon_translucent);
                refreshListDatas();
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                mProgressDialog.dismiss();
                // Errors whose message contains a fixed phrase get a centred hint instead of the
                // raw message.
                if (!throwable.getMessage().contains("云查询权限范围")) {
                    ToastUtil.showMsgLongTime(mContext, "云查询请求失败：" + throwable.getMessage());

                } else {
                    ToastUtil.showMsgInCenterLongLager(mContext, "请在您所在的辖区权限范围内操作",Gravity.CENTER);
                }
            }
        });


    }

    /**
     * 视频请求
     */

    private void sendVideo() {
        // Requests a video call for the record. After the online and network checks it builds the
        // request on a worker from f_id, the first f_tbbh value, bizid, bizname, the current time
        // in milliseconds and state 1. It saves the request in VideoDb only after the server
        // returns an id.
        if (!mApp.isOnlineLogin()) {
            ToastUtil.showMsg(mContext, "离线登录状态，不支持使用该功能!");
            return;
        }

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
                VideoCallRequest videoCallRequest = new VideoCallRequest();

                videoCallRequest.tbId = tuBanKeyValue.get("f_id");
                //图斑编号
                for (TaskField taskField : configTaskTuban.getTaskFields()) {
                    if (taskField.f_fieldname.equals("f_tbbh")) {
                        // A null f_tbbh value becomes the text "null" through string
                        // concatenation.
                        videoCallRequest.tbbh = taskField.getValue() + "";
                        break;
                    }
                }


                videoCallRequest.bizId = taskInfo.f_bizid;
                videoCallRequest.bizName = taskInfo.f_bizname;
                videoCallRequest.requestTime = System.currentTimeMillis() + "";
                videoCallRequest.state = 1;

                StringBuffer requestId = new StringBuffer();
                m_bVideoResult = mApp.getSurveyLogic().addVideoRequest(videoCallRequest, requestId, strErr);


                if (m_bVideoResult) {
                    videoCallRequest.id = requestId.toString();
                    m_bVideoResult = VideoDb.getInstance(mContext).saveVideoInfo(videoCallRequest, strErr);
                }
                // The UI runnable reads m_bVideoResult, which holds the local save result when the
                // server call succeeded.
                ThreadUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mProgressDialog.dismiss();
                        if (m_bVideoResult) {
                            ToastUtil.showMsg(mContext, "1分钟内将收到视频请求回复！");
                            task_detail_video_ll.setBackgroundResource(R.drawable.selector_audio_record_round_y);
                            task_detail_video_iv.setImageDrawable(mContext.getResources().getDrawable(R.drawable.video_wait));
                            task_detail_video_tv.setText("等待呼叫");

                        } else {
                            ToastUtil.showMsg(mContext, "请求失败！" + strErr.toString());
                        }
                    }
                });
            }
        });

    }

    /**
     * 设置页面控件数据变更
     *
     * @param strKey
     * @param value
     */
    private void setTabRefreashField(String strKey, Object value) {
        // Sends the value to every tab fragment, so any tab showing that field updates.
        if (tabFragments.size() != 0) {
            for (String tabKey : tabFragments.keySet()) {
                ConfigTaskTab3Fragment tabFragmentItem = tabFragments.get(tabKey);
                tabFragmentItem.setFieldValueAndRefresh(strKey, value);
            }
        }
    }

    /**
     * Shows only the child-record fragment. getFragments returns every fragment of the activity's
     * manager, so all of them are hidden, not just this panel's.
     */
    private void showChildFG() {
        FragmentTransaction fragmentTransaction = supportFragmentManager.beginTransaction();

        List<Fragment> fragmentList = supportFragmentManager.getFragments();

        for (Fragment fragment : fragmentList) {
            fragmentTransaction.hide(fragment);
        }

        fragmentTransaction.show(childTaskTubenFragment).commitAllowingStateLoss();

        photoSnapDetail.setSelected(false);
        wySnapDetail.setSelected(false);
        wjbsJbxxDetail.setSelected(false);

        tab2.setSelected(false);
        tabChid.setSelected(true);
        tabScreenshot.setSelected(false);

        // When the panel is off screen the scroll listener has already hidden these buttons.
        if(scrollLayout != null && scrollLayout.getCurrentStatus() != ScrollLayout.Status.EXIT) {
            bottomAction.setVisibility(View.GONE);
            dikuaiImg.setVisibility(View.GONE);
            view_draw.setVisibility(View.GONE);
            bottomSaveShareBtn.setVisibility(View.GONE);
            bottomCancelShareBtn.setVisibility(View.GONE);
        }
    }

    private void showScreenshotFragment() {
        if(screenshotFragment == null) {
            return;
        }

        FragmentTransaction fragmentTransaction2 = supportFragmentManager.beginTransaction();

        List<Fragment> fragmentList = supportFragmentManager.getFragments();
        for(Fragment fragment : fragmentList) {
            fragmentTransaction2.hide(fragment);
        }
        fragmentTransaction2.show(screenshotFragment).commitAllowingStateLoss();

        photoSnapDetail.setSelected(false);
        wySnapDetail.setSelected(false);
        wjbsJbxxDetail.setSelected(false);

        tab2.setSelected(false);
        tabChid.setSelected(false);
        tabScreenshot.setSelected(true);

        if(scrollLayout != null && scrollLayout.getCurrentStatus() != ScrollLayout.Status.EXIT) {
            bottomAction.setVisibility(View.GONE);
            dikuaiImg.setVisibility(View.GONE);
            view_draw.setVisibility(View.GONE);
            bottomSaveShareBtn.setVisibility(View.GONE);
            bottomCancelShareBtn.setVisibility(View.GONE);
        }
    }

    /**
     * Draws the record on m_vdsPolygon; callers clear the data source first. zjd and gzlq records
     * with positive f_lon/f_lat get a star at that point. For the shape, a GCJ-02 map prefers the
     * stored f_shape_g, already in that system, and otherwise converts f_shape1 or f_shape; a
     * WGS84 map uses f_shape1, then f_shape.
     */
    private void showGalleryShapeLayer() {
        if(taskInfo != null && ("zjd".equals(taskInfo.f_remark) || "gzlq".equals(taskInfo.f_remark))) {
            double x = StringUtil.getDouble(tuBanKeyValue.get("f_lon"), 0.0);
            double y = StringUtil.getDouble(tuBanKeyValue.get("f_lat"), 0.0);
            if(x > 0 && y > 0) {
                MapPos mapPos;
                if(mApp.is_gcj02) {
                    // gps84ToGcj02 here takes latitude then longitude, while MapPos takes x
                    // (longitude) first.
                    mapPos = GCJ02Util.gps84ToGcj02(y, x);
                }
                else {
                    mapPos = new MapPos(x, y);
                }

                MapPos mPos = PubDef.getPosOnMapFrom84(m_proj, mapPos);
                Marker ourMarker = new Marker(mPos, getCenterMSB().buildStyle());
                m_vdsPolygon.add(ourMarker);
            }
        }

        String geomStr = null;
        boolean isMartixGen = false;
        if(mApp.is_gcj02){
            List<TaskField> fields = configTaskTuban.getTaskFields();

            for(TaskField e : fields){
                if("f_shape_g".equals(e.f_fieldname)){
                    if(e.getValue() != null) {
                        geomStr = (String) e.getValue();
                        if(!TextUtils.isEmpty(geomStr)) {
                            isMartixGen = true;
                        }
                    }
                    break;
                }
            }

            if(!isMartixGen) {
                if (!TextUtils.isEmpty(tuBanKeyValue.get("f_shape1"))) {
                    geomStr = tuBanKeyValue.get("f_shape1");
                }
                else if (!TextUtils.isEmpty(tuBanKeyValue.get("f_shape"))) {
                    geomStr = tuBanKeyValue.get("f_shape");
                }
            }
        }
        else{
            if (!TextUtils.isEmpty(tuBanKeyValue.get("f_shape1"))) {
                geomStr = tuBanKeyValue.get("f_shape1");
            }
            else if (!TextUtils.isEmpty(tuBanKeyValue.get("f_shape"))) {
                geomStr = tuBanKeyValue.get("f_shape");
            }
        }

        if (!TextUtils.isEmpty(geomStr)) {
            // contains also matches MULTIPOINT and MULTILINESTRING; those go to showLineAndPoint
            // too.
            if (geomStr.contains("LINESTRING") || geomStr.contains("POINT")) {
                showLineAndPoint(geomStr);
            } else {
                WKTReader reader = new WKTReader();
                Geometry geom = null;

                try {
                    geom = reader.read(geomStr);
                } catch (Exception e) {
                    ToastUtil.showMsg(mContext, "加载多边形失败！" + e.toString());
                    return;
                }

                List<Polygon> lstPolygon = null;
                // Only shapes read from f_shape1 or f_shape are converted to GCJ-02; f_shape_g is
                // drawn as stored.
                if(mApp.is_gcj02 && !isMartixGen) {
                    lstPolygon = MapUtil.getGcj02PolygonListFromGeom(m_proj, geom, null, 0xff0000, 0xff7cfc00);
                }
                else {
                    lstPolygon = MapUtil.getPolygonListFromGeom(m_proj, geom, null, 0xff0000, 0xff7cfc00);
                }
                if (lstPolygon != null && lstPolygon.size() > 0) {
                    for (Polygon element : lstPolygon) {
                        m_vdsPolygon.add(element);
                    }
                }
            }
        }

        // The photo fragment receives the record after the layer is drawn.
        if(photoFragment != null && photoFragment instanceof ConfigTaskAutoUiGroupPhotoFragment) {
            ((ConfigTaskAutoUiGroupPhotoFragment)photoFragment).setTuban(configTaskTuban);
        }
    }

    private void showGalleryShapeLayerBeifen() {
        if (!TextUtils.isEmpty(tuBanKeyValue.get("f_shape1"))) {
            byte[] wkb = GeometryUtil.getWkbFromWkt(tuBanKeyValue.get("f_shape1"));

            //加载geo
            WKBReader reader = new WKBReader();
            Geometry geom = null;

            try {
                geom = reader.read(wkb);
            } catch (Exception e) {
                ToastUtil.showMsg(mContext, "加载多边形失败！" + e.toString());
                return;
            }

            // 创建polygon对象
            List<Polygon> lstPolygon = MapUtil.getPolygonListFromGeom(m_proj, geom, null, 0xff0000, 0xff7cfc00);
            if (lstPolygon != null && lstPolygon.size() > 0) {
                for (Polygon element : lstPolygon) {
                    m_vdsPolygon.add(element);
                }
            }
        } else if (!TextUtils.isEmpty(tuBanKeyValue.get("f_shape"))) {
            byte[] wkb = GeometryUtil.getWkbFromWkt(tuBanKeyValue.get("f_shape"));

            //加载geo
            WKBReader reader = new WKBReader();
            Geometry geom = null;

            try {
                geom = reader.read(wkb);
            } catch (Exception e) {
                ToastUtil.showMsg(mContext, "加载多边形失败！" + e.toString());
                return;
            }

            // 创建polygon对象
            List<Polygon> lstPolygon = MapUtil.getPolygonListFromGeom(m_proj, geom, null, 0xff0000, 0xffff0000);
            if (lstPolygon != null && lstPolygon.size() > 0) {
                for (Polygon element : lstPolygon) {
                    m_vdsPolygon.add(element);
                }
            }
        }
    }

    /**
     * The dialog width is set after show(), once its window exists: 85% of the display width, e.g.
     * 918 px of 1080.
     */
    private void showGuideDialog(final PubDef.GwPoint curLoc) {
        NavGuideDialog navDialog = new NavGuideDialog(mContext);
        navDialog.setListener(new NavGuideDialog.NavGuideListener() {
            @Override
            public void onNavigate(int type) {
                intoGuideMap(type, curLoc);
            }
        });

        navDialog.show();

        WindowManager.LayoutParams lp = navDialog.getWindow().getAttributes();
        lp.width = (int) (((Activity) mContext).getWindowManager().getDefaultDisplay().getWidth() * 0.85);
        navDialog.getWindow().setAttributes(lp);
    }

    /**
     * Offers split or merge. Split works on f_shape only. Merge hides this panel and opens the map
     * screen with taskFields and regionFilterList, which the seven-argument showLayout sets.
     */
    private void showOperateDialog() {
        MergeSplitDialog dialog = new MergeSplitDialog(mContext, new MergeSplitDialog.MergeSplitListener() {
            @Override
            public void onSplit() {
                String geomStr = null;
                if (!TextUtils.isEmpty(tuBanKeyValue.get("f_shape"))) {
                    geomStr = tuBanKeyValue.get("f_shape");
                }

                if(TextUtils.isEmpty(geomStr)) {
                    ToastUtil.showMsgInCenterLong(mContext, "没有图斑可以分割");
                    return;
                }

                showSplitMgr(geomStr);
            }

            @Override
            public void onMerge() {
                hiddenLayout();

                mUiMgr.getConfigTaskTubanMapMgr().showLayout();
                mUiMgr.getConfigTaskTubanMapMgr().setData(taskInfo, taskFields, regionFilterList, true);
            }
        });
        dialog.showDialog(((MainActivity) mContext).getSupportFragmentManager());
    }

    /**
     * Saves the record first so the split works from stored data. On success the first piece keeps
     * the record and the others are inserted as new records. Every f_status field is then set to
     * 2, the record is saved again and the panel closes.
     */
    private void showSplitMgr(String geomStr) {
        saveTemp();
        refreshListDatas();

        hiddenLayout();

        mUiMgr.getGeometrySplit().showLayout(geomStr, new GeometrySplitMgr.OnSplitFinishListener() {
            @Override
            public void onSplitFinish(List<String> ls) {
                List<ConfigTaskTuban> fidList = new ArrayList<>();
                StringBuffer msg = new StringBuffer();
                if(!splitTuban(ls, msg, fidList)) {
                    ToastUtil.showMsgInCenterLong(mContext, "分割失败：" + msg.toString());
                }
                else {
                    List<TaskField> tuBanDatas = configTaskTuban.getTaskFields();
                    for(TaskField row : tuBanDatas) {
                        if("f_status".equals(row.f_fieldname)){
                            row.setValue(2);
                        }
                    }
                    saveTemp();
                    refreshListDatas();
                    plotAreaChange = true;
                    ToastUtil.showMsgInCenterLong(mContext, "分割成功！");
                    viewBack();
                }
            }
        });
    }

    /**
     * With the second flag set a confirmation dialog appears and the fetch shows progress;
     * otherwise the fetch starts at once. The sync popup passes whether its first two toggles are
     * selected.
     */
    private void showSynDialog(final boolean fastSync, boolean f_is_first) {
        if(f_is_first) {
            HighlightMessageDialog dialog = new HighlightMessageDialog(mContext, null, "外业信息会覆盖本地信息，是否继续同步", 2);
            dialog.setButtonTexts("否", "是");

            dialog.setListener(new HighlightMessageDialog.HighlightDialogListener() {
                @Override
                public void onNegativeClick(HighlightMessageDialog dlg) {
                    dlg.dismiss();
                }

                @Override
                public void onPositiveClick(HighlightMessageDialog dlg) {
                    dlg.dismiss();
                    getCloudTaskInfo(fastSync, true);
                }
            });
            dialog.show();
            dialog.setSize(0.95, 0.24);
        }
        else {
            getCloudTaskInfo(fastSync, false);
        }
    }

    /**
     * Clears the marker bookkeeping, draws the shape, then adds markers for media of types 1, 2, 5
     * and 7. It does not clear m_vdsPolygon; callers do that before redrawing.
     */
    final void showLayerData() {
        arrowMarkers.clear();

        showGalleryShapeLayer();

        for(int i = 0; i < medias.size(); i++) {
            Media media = medias.get(i);

            if (media.getType() == 1 || media.getType() == 2 || media.getType() == 5 || media.getType() == 7) {
                showMediaLayer(media);
            }
        }
    }

    /**
     * Lines and points are read through WKB and projected from WGS84. Each line of a
     * MULTILINESTRING is drawn separately. A point is drawn as a 10-pixel line to a second vertex
     * 0.0000001° east, which gives a visible dot using a line style.
     */
    private void showLineAndPoint(String geom) {
        if (geom.contains("LINESTRING")) { //线
            List<LineString> lineStrings = new ArrayList<>();

            if (!TextUtils.isEmpty(geom)) {
                //加载geo
                byte[] wkb = GeometryUtil.getWkbFromWkt(geom);
                WKBReader reader = new WKBReader();
                try {
                    if (geom.contains("MULTILINESTRING")) {
                        MultiLineString multiLineString = (MultiLineString) reader.read(wkb);

                        int num = multiLineString.getNumGeometries();
                        for (int i = 0; i < num; i++) {
                            LineString lineString = (LineString) multiLineString.getGeometryN(i);
                            lineStrings.add(lineString);
                        }
                    } else {
                        LineString lineString = (LineString) reader.read(wkb);
                        lineStrings.add(lineString);
                    }

                } catch (Exception e) {
                    ToastUtil.showMsg(mContext, "加载线形失败！" + e.toString());
                    return;
                }

                for (int i = 0; i < lineStrings.size(); i++) {
                    LineString lineString = lineStrings.get(i);
                    Coordinate[] coordinates = lineString.getCoordinates();

                    // 每条线单独收集坐标
                    MapPosVector poses = new MapPosVector();
                    for (int j = 0; j < coordinates.length; j++) {
                        Coordinate coor = coordinates[j];
                        MapPos localPos = m_proj.fromWgs84(new MapPos(coor.x, coor.y));
                        poses.add(localPos);
                    }

                    //创建线型
                    LineStyleBuilder lineStyleBuilder = new LineStyleBuilder();
                    lineStyleBuilder.setWidth(3);
                    lineStyleBuilder.setColor(new Color(0xff7cfc00));
                    LineStyle lineStyle = lineStyleBuilder.buildStyle();

                    //创建线对象
                    VectorElement element = new Line(poses, lineStyle);
                    element.autoNotifyElementChanged(false);
                    m_vdsPolygon.add(element);
                }
            } else {
                ToastUtil.showMsg(mContext, "加载线形失败！");
            }
        } else { //点
            //创建点
            MapPosVector poses = new MapPosVector();
            if (!TextUtils.isEmpty(geom)) {
                //加载geo
                byte[] wkb = GeometryUtil.getWkbFromWkt(geom);
                WKBReader reader = new WKBReader();
                Point point = null;
                try {
                    point = (Point) reader.read(wkb);
                } catch (Exception e) {
                    ToastUtil.showMsg(mContext, "加载点失败！" + e.toString());
                    return;
                }

                MapPos localPos = m_proj.fromWgs84(new MapPos(point.getX(), point.getY()));
                poses.add(localPos);

                localPos = m_proj.fromWgs84(new MapPos(point.getX() + 0.0000001, point.getY()));
                poses.add(localPos);

                //创建点型
                LineStyleBuilder lineStyleBuilder = new LineStyleBuilder();
                lineStyleBuilder.setWidth(10);
                lineStyleBuilder.setColor(new Color(0xff7cfc00));
                LineStyle lineStyle = lineStyleBuilder.buildStyle();

                //创建线对象
                VectorElement element = new Line(poses, lineStyle);
                element.autoNotifyElementChanged(false);
                m_vdsPolygon.add(element);
            } else {
                ToastUtil.showMsg(mContext, "加载点失败！");
            }
        }
    }

    /**
     * 同步任务&附件弹窗
     */
    private void showSyncTip(View swipRefresh) {
        // Opens the sync popup after the online, network and preview checks. The popup is built
        // once, so its three toggles keep their state between openings. On confirm, a dirty record
        // is saved before the record sync starts, and media sync runs through the photo fragment
        // when its toggle is on; both can run from one confirm.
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

        if (synPopupWindow == null) {
            popView = LayoutInflater.from(mContext).inflate(R.layout.pop_layout_syn_task, null);
            view_bg = popView.findViewById(R.id.view_bg);
            view_task_base = popView.findViewById(R.id.view_task_base);
            iv_syn_task_base = popView.findViewById(R.id.iv_syn_task_base);
            divider_base = popView.findViewById(R.id.divider_base);
            iv_syn_task_out = popView.findViewById(R.id.iv_syn_task);
            iv_syn_media = popView.findViewById(R.id.iv_syn_media);
            tv_syn_cancel = popView.findViewById(R.id.tv_syn_cancel);
            tv_syn_confirm = popView.findViewById(R.id.tv_syn_confirm);
            view_task_base.setVisibility(View.VISIBLE);
            divider_base.setVisibility(View.VISIBLE);

            iv_syn_task_base.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    iv_syn_task_base.setSelected(!iv_syn_task_base.isSelected());
                }
            });

            iv_syn_task_out.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    iv_syn_task_out.setSelected(!iv_syn_task_out.isSelected());
                }
            });

            iv_syn_media.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    iv_syn_media.setSelected(!iv_syn_media.isSelected());
                }
            });

            tv_syn_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    synPopupWindow.dismiss();
                }
            });

            tv_syn_confirm.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    synPopupWindow.dismiss();
                    if (iv_syn_task_base.isSelected() || iv_syn_task_out.isSelected()) {
                        //明细界面处于可编辑状态，并有数据发生了改变，先保存
                        if (isNeedSave && (checkTabFrgsChange() || photoFragment.checkChange() || plotAreaChange || drawChange)) {
                            saveTemp();
                        }
                        showSynDialog(iv_syn_task_base.isSelected(), iv_syn_task_out.isSelected());
                    }
                    if (iv_syn_media.isSelected()) {//直接调用 媒体同步功能
                        if (photoFragment instanceof ConfigTaskAutoUiGroupPhotoFragment) {
                            ConfigTaskAutoUiGroupPhotoFragment photoFragment1 = (ConfigTaskAutoUiGroupPhotoFragment) photoFragment;
                            photoFragment1.zoomCloudMedia(true);
                        }
                    }
                }
            });

            view_bg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    synPopupWindow.dismiss();
                }
            });
            synPopupWindow = new PopupWindow(popView, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, true);
            synPopupWindow.setFocusable(true);
            synPopupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }
        // Shown full screen, anchored at the top-left of the tapped view's window. Tapping the
        // background view dismisses it.
        synPopupWindow.showAtLocation(swipRefresh, Gravity.TOP | Gravity.START, 0, 0);
    }

    /**
     * Shows the named tab and marks its header. commitNow applies the change at once, unlike the
     * other tab switches. In cancel mode the method returns early after showing only the
     * cancel-share button.
     */
    private void showTabFragment(String tabTitle) {
        FragmentTransaction supportFragmentTransaction = supportFragmentManager.beginTransaction();
        for (Fragment fragment : supportFragmentManager.getFragments()) {
            supportFragmentTransaction.hide(fragment);
        }
        for (String name : tabFragments.keySet()) {
            if (name.equals(tabTitle)) {
                Fragment fragment = tabFragments.get(name);
                supportFragmentTransaction.show(fragment);
                break;
            }
        }
        supportFragmentTransaction.commitNow();
        if (nameTabView.size() != 0) {
            for (String name : nameTabView.keySet()) {
                if (name.equals(tabTitle)) {
                    nameTabView.get(name).setSelected(true);
                } else {
                    nameTabView.get(name).setSelected(false);
                }
            }
        }

        photoSnapDetail.setSelected(false);
        tabChid.setSelected(false);
        tabScreenshot.setSelected(false);

        if (scrollLayout != null && scrollLayout.getCurrentStatus() != ScrollLayout.Status.EXIT) {
            if (mIsOnlinePreview) {
                bottomAction.setVisibility(View.GONE);
                dikuaiImg.setVisibility(View.GONE);
                view_draw.setVisibility(View.GONE);
                bottomSaveShareBtn.setVisibility(View.VISIBLE);
            } else {
                if (mCanCancel) {
                    bottomAction.setVisibility(View.GONE);
                    dikuaiImg.setVisibility(View.GONE);
                    view_draw.setVisibility(View.GONE);
                    bottomSaveShareBtn.setVisibility(View.GONE);
                    bottomCancelShareBtn.setVisibility(View.VISIBLE);
                    return;
                }
                // The shape button is offered on the f_spot tab, and the record button on the
                // f_speak tab.
                if (tabTitle.equals(showWktTabName)) {//显示图块管理
                    dikuaiImg.setVisibility(View.VISIBLE);
                } else {
                    dikuaiImg.setVisibility(View.GONE);
                }
                //如果是录音tab 则显示录音按钮
                if (tabTitle.equals(showAudioTabName)) {
                    bottomAction.setVisibility(View.VISIBLE);
                } else {
                    bottomAction.setVisibility(View.GONE);
                }

                view_draw.setVisibility(View.GONE);
                bottomSaveShareBtn.setVisibility(View.GONE);
            }
            bottomCancelShareBtn.setVisibility(View.GONE);
        }
    }

    /**
     * 分割图斑
     */
    private boolean splitTuban(List<String> wkts, StringBuffer errMsg, List<ConfigTaskTuban> addDataList) {
        // Splits the record into one row per WKT. The first piece updates this record in place;
        // the others become copies with new ids, status 2 and a suffixed f_tbbh. Example: three
        // pieces of "T1" give new rows "T1-1" and "T1-2". A single piece yields no new rows and
        // returns false with a message.
        if (errMsg == null) {
            return false;
        }
        errMsg.setLength(0);
        if (null == taskInfo) {
            errMsg.append("任务为空");
            return false;
        }

        if (CollectionUtil.isEmpty(wkts)) {
            errMsg.append("分割的数据为空");
            return false;
        }
        int i = 0;
        for (String wkt : wkts) {
            //准备要新增的图斑
            if (i == 0) {
                //自己更新一下自己
                ConfigTaskTuban tuban = copyTaskFiled(wkts.get(0), true, i++);
                dataManager.updateData(tuban, "f_id=?", new String[]{getTubanId()});
            } else {
                addDataList.add(copyTaskFiled(wkt, false, i++));
            }
        }

        if (!CollectionUtil.isEmpty(addDataList)) {
            return dataManager.insertDatas(addDataList, errMsg);
        } else {
            errMsg.append("得到的分割图斑为空");
            return false;
        }
    }

    /**
     * Stores the record and task ids in the "user" preferences before starting the patrol service,
     * in the foreground on Android O and later.
     */
    private void startTrackService() {
        Intent intent = new Intent(mContext, PatrolTrackService.class);
        SharedPrefrencesUtil.saveData(mContext, "user", "saveLocationId", tuBanKeyValue.get("f_id"));
        SharedPrefrencesUtil.saveData(mContext, "user", "saveLocationBizId", taskInfo.f_bizid);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mContext.startForegroundService(intent);
        } else {
            mContext.startService(intent);
        }
        isStartLocation = true;

        ToastUtil.showMsgInCenterLong(mContext, "已开始轨迹记录，请确保app获取位置信息为“始终允许”！点击【结束按钮】可结束本次巡查轨迹记录!");
    }

    /**
     * 处理果心栅栏值变化
     */
    private void switchGzlqZs(String value) {
        tuBanKeyValue.put("f_sfydjzl", value);
        if ("1".equals(value) || "2".equals(value)) {
            tab2.setVisibility(View.GONE);
            wySnapDetail.setVisibility(View.VISIBLE);
        } else {
            tab2.setVisibility(View.VISIBLE);
            wySnapDetail.setVisibility(View.GONE);
        }
        if (null != photoFragment && photoFragment instanceof ConfigTaskAutoUiGroupPhotoFragment) {
            if ("1".equals(value) || "2".equals(value)) {
                ConfigTaskAutoUiGroupPhotoFragment photoFragment1 = (ConfigTaskAutoUiGroupPhotoFragment) photoFragment;
                photoFragment1.setHasZs(true);
            } else {
                //如果不适用了 需要删除之前上传的果心栅栏
                dataManager.deleteMedia("f_typetype = ? and f_galleryid = ?", new String[]{"2", tuBanKeyValue.get("f_id")});
                refreshLayerDatas(true);
                refreshNavIcon();
                ConfigTaskAutoUiGroupPhotoFragment photoFragment1 = (ConfigTaskAutoUiGroupPhotoFragment) photoFragment;
                photoFragment1.setHasZs(false);
            }
        }
    }

    /**
     * 打包上传当前图斑至云端
     */
    private void uploadData(final int uploadDbOrMedia, boolean uploadTypeZipEncod) {
        // Uploads the record on a new thread. Approval tasks, except one fixed bizid, are checked
        // by preUploadConfig first: listed records get their status updated, and if this record is
        // listed the upload stops with message 221. Otherwise an upload database is prepared and
        // uploadGallery sends the record, reporting through mHandler.
        if (!mApp.isOnlineLogin()) {
            ToastUtil.showMsg(mContext, "离线登录状态，不支持使用该功能!");
            return;
        }

        if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
            return;
        }
        // The dialog cannot be cancelled and stays open until mHandler gets a result.
        uploadDialog = new DataExportDialog(mContext);
        StringBuilder uploadText = new StringBuilder();
        uploadText.append(" <font color=\"#333333\">打包上传至</font>");
        uploadText.append("<font color=\"#fa5148\">云端</font>");
        uploadDialog.setTitle(Html.fromHtml(uploadText.toString()));
        uploadDialog.setShowTitleBar(true);
        uploadDialog.setCancelable(false);
        uploadDialog.show();
        uploadDialog.setCancelVisible(false);
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (taskInfo.f_isapprove == 1 && !"c4d62b7b-06e4-4bef-9f91-f11b043d3af6".equals(taskInfo.f_bizid)) {
                    List<String> notUplaodTubanIds = new ArrayList<String>();
                    if (!mApp.getSurveyLogic().preUploadConfig(taskInfo.f_bizid, tuBanKeyValue.get("f_id"), notUplaodTubanIds, strErr)) {
                        Message msg = new Message();
                        msg.what = 220;
                        msg.obj = strErr.toString();
                        mHandler.sendMessage(msg);
                        return;
                    }
                    if (notUplaodTubanIds.size() > 0) {
                        // Each listed record's status is updated in its table before it is
                        // compared with this record.
                        for (String f_id : notUplaodTubanIds) {
                            //先修改一下未通过的状态
                            dataManager.updateYtbStatus(f_id, taskInfo.f_tablename);
                            if (f_id.equals(tuBanKeyValue.get("f_id"))) {
                                Message msg = new Message();
                                msg.what = 221;
                                mHandler.sendMessage(msg);
                                return;
                            }
                        }
                    }
                }

                List<ConfigTaskTuban> datas = new ArrayList<>();
                datas.add(configTaskTuban);
                // The upload database is set up from dbPath; a failure here or in loading the data
                // is reported as message 112.
                if (!ConfigTaskUploadManager.getInstance(mContext.getApplicationContext()).initUploadDb(dbPath, SurveyApp.CONFIG_TASK_PATH, strErr)) {
                    Message msg = new Message();
                    msg.what = 112;
                    msg.obj = strErr.toString();
                    mHandler.sendMessage(msg);
                    return;
                }
                if (!ConfigTaskUploadManager.getInstance(mContext).initUploadDbDatas(datas, strErr)) {
                    Message msg = new Message();
                    msg.what = 112;
                    msg.obj = strErr.toString();
                    mHandler.sendMessage(msg);
                    return;
                }
                ConfigTaskUploadManager configTaskUploadManager = ConfigTaskUploadManager.getInstance(mContext.getApplicationContext());
                // uploadDbOrMedia and the zip flag go to the upload manager unchanged;
                // backBtnClick passes 2 and false.
                configTaskUploadManager.uploadGallery(mApp, taskInfo.f_bizid, uploadDbOrMedia, uploadTypeZipEncod,datas, mHandler, strErr);
            }
        }).start();
    }

    /**
     * 返回
     */
    private void viewBack() {
        // Tears down the panel, restores the activity's default layout and bottom bar, and
        // finishes through the base class's back handling.
        destroyLayout();
        ((MainActivity) mContext).showDefaultLayout();
        ((MainActivity) mContext).hideBottomBar();
        super.backBtnClick();
        if (tabFragments.size() != 0) {
            ConfigTaskTab3Fragment fragment;
            for (String name : tabFragments.keySet()) {
                fragment = tabFragments.get(name);
            }
        }
    }

    private void zoomToBound(ArrayList<GeoPoint> polygon) {
        // Fits the points into the area from the status bar down to the panel top, less 90 dp. On
        // a 2000 px screen at density 3 with maxOffset 1162, the bottom edge is 2000 − 1162 − 270
        // = 568 px. Points are converted to GCJ-02 first when the map uses it.
        ArrayList<GeoPoint> tempBound = new ArrayList<GeoPoint>();
        for (GeoPoint p : polygon) {
            if (mApp.is_gcj02) {
                p = GCJ02Util.gps84ToGcj02Geo(p);
            }
            tempBound.add(p);
        }
        MapBounds tbBounds = MapUtil.getMapBounds(m_proj, tempBound);
        ScreenPos leftBottom = new ScreenPos(0, DensityUtil.getStatusBarHeight(mContext));
        ScreenPos rightTop = new ScreenPos(DensityUtil.getScreenWidth(mContext), DensityUtil.getScreenHeight(mContext) - scrollLayout.maxOffset - DensityUtil.dip2px(mContext, 90));
        ScreenBounds screenBounds = new ScreenBounds(leftBottom, rightTop);
        ((MainActivity) mContext).getMapView().moveToFitBounds(tbBounds, screenBounds, false, 0.5f);
    }

    /**
     * 缩放到某一个点的中心，并且根据手机屏幕全屏显示的零界问题，来适应是否可以看到该底图
     */
    private void zoomToCenter(GeoPoint geoPoint, float zoomLevel) {
        ((MainActivity) mContext).getMapView().setZoom(zoomLevel, 0);

        // Sets the zoom first so the measured span belongs to that level. It then builds a box of
        // that span around the point and fits it with zoomToBound.
        ScreenPos tl=new ScreenPos(0,DensityUtil.getStatusBarHeight(mContext));
        ScreenPos rb=new ScreenPos(DensityUtil.getScreenWidth(mContext),DensityUtil.getScreenHeight(mContext)-(maxOffset-DensityUtil.dip2px(mContext,44)));

        MapPos mp1=((MainActivity)mContext).getMapView().screenToMap(tl);
        MapPos mp2=((MainActivity)mContext).getMapView().screenToMap(rb);

        GeoPoint geo1= PubDef.getGeoPointFromPosOnMap(m_proj,mp1);
        GeoPoint geo2= PubDef.getGeoPointFromPosOnMap(m_proj,mp2);

        GeoPoint tl_geo=new GeoPoint(geoPoint.getLatitudeE6()+Math.abs(geo2.getLatitudeE6()-geo1.getLatitudeE6())/2,geoPoint.getLongitudeE6()-Math.abs(geo2.getLongitudeE6()-geo1.getLongitudeE6())/2);
        GeoPoint rb_geo=new GeoPoint(geoPoint.getLatitudeE6()-Math.abs(geo2.getLatitudeE6()-geo1.getLatitudeE6())/2,geoPoint.getLongitudeE6()+Math.abs(geo2.getLongitudeE6()-geo1.getLongitudeE6())/2);

        ArrayList<GeoPoint> geoPoints=new ArrayList<>();
        geoPoints.add(tl_geo);
        geoPoints.add(rb_geo);
        zoomToBound(geoPoints);
    }

    /**
     * Attaches the panel only once, building the UI on first use; a later call just makes it
     * visible again. All other activity layouts are then hidden.
     */
    @Override
    protected void addLayout() {

        if (!ViewUtil.checkViewAdded(mUiContainer, snapDetailLayout)) {
            if (snapDetailLayout == null) {
                initUI();
            }
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            mUiContainer.addView(snapDetailLayout, params);
        } else {
            snapDetailLayout.setVisibility(View.VISIBLE);
        }

        ((MainActivity) mContext).setLayoutVisibility(false, false, false, false, false, false, false, false, false, false);

    }

    /**
     * Leaving the panel either confirms deletion of an empty new record, saves changes with a
     * computed status and may offer upload, or simply goes back.
     */
    @Override
    public void backBtnClick() {
        // The patrol service is stopped and the keyboard hidden whichever path follows.
        Intent intent = new Intent(mContext, PatrolTrackService.class);
        mContext.stopService(intent);
        //隐藏虚拟键盘
        InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(((Activity) mContext).getWindow().getDecorView().getWindowToken(), 0);

        // A new record without location data is invalid. Point-type remarks (zjd, gzlq) need
        // positive f_lon and f_lat; other remarks need a shape. Example: a new gzlq record with
        // f_lon 0 triggers the prompt, and "yes" deletes its row and leaves.
        if(
                isNewAdd &&
                !
                        (
                                (!"zjd".equals(taskInfo.f_remark) &&
                                        !"gzlq".equals(taskInfo.f_remark)) ?
                                        (!TextUtils.isEmpty(tuBanKeyValue.get("f_shape"))
                                                || !TextUtils.isEmpty(tuBanKeyValue.get("f_shape1"))
                                        ) :
                                        (StringUtil.getDouble(tuBanKeyValue.get("f_lon"), 0)>0
                                                &&StringUtil.getDouble(tuBanKeyValue.get("f_lat"), 0)>0)
                        )
                ){
            //新增图斑，但是未写入任何地理信息，这条数据无效，需要删除，并提示
            String tipstr="未勾绘【地块范围】，返回将删除此次新增的地块，是否继续?";
            //区分宗地、公共自然资源和其他类别图层
            if("zjd".equals(taskInfo.f_remark))
                tipstr="未确定【宗地类型】和【宗地位置】，返回将删除此次新增的宗地，是否继续?";
            else if ("gzlq".equals(taskInfo.f_remark))
                tipstr="未确定【权利类型】和【宗地位置】，返回将删除此次新增的宗地，是否继续?";
            final TwoButtonDialog twoButtonDialog = new TwoButtonDialog(mContext, tipstr,null, 2);
            twoButtonDialog.setButtonTexts("否", "是");
            twoButtonDialog.setListener(new TwoButtonDialog.TwoButtonDialogListener() {
                @Override
                public void onPositiveClick(TwoButtonDialog dialog) {
                    twoButtonDialog.dismiss();
                    dataManager.deleteData(" f_id  = ? ", new String[]{tuBanKeyValue.get("f_id")});
                    viewBack();
                }


                @Override
                public void onNegativeClick(TwoButtonDialog dialog) {
                    twoButtonDialog.dismiss();
                }
            });
            twoButtonDialog.show();
            twoButtonDialog.setWidthRatio(0.8);
            return;
        }

        // Saves only when showLayout has run and something changed; childTaskTubenFragment must
        // exist here.
        if (isNeedSave && (photoFragment.checkChange() || plotAreaChange || drawChange || checkTabFrgsChange()||childTaskTubenFragment.checkChange())) {
            saveConfigTuBan();
            photoFragment.resetChange();
            boolean isMultimediacanSubmit = true;

            String[] selectionArgs = new String[]{tuBanKeyValue.get("f_id")};
            // Default media check is any media of the record; zjd narrows it to three f_typetype
            // values.
            String sqlSelection = "f_galleryid=?";

            //宗地类型 新增的 多媒体只需要宗地上 多媒体
            if ("zjd".equals(taskInfo.f_remark)) {
                //201,204,205
                selectionArgs = new String[]{tuBanKeyValue.get("f_id"), String.valueOf(201), String.valueOf(204), String.valueOf(205)};
                sqlSelection = "f_galleryid=? and (f_typetype=? or f_typetype=? or f_typetype=?)";
            }
            //按多媒体配置检查总数及各类型数量是否满足
            if (taskInfo.f_pic_isdefault == 0 && !TextUtils.isEmpty(taskInfo.f_pic_config) && taskInfo.f_pic_config.contains("totalMin")) {
                GroupMediaConfig mediaConfig = JSON.parseObject(taskInfo.f_pic_config, GroupMediaConfig.class);
                if (mediaConfig.getTotalMin() > 0) {
                    selectionArgs = new String[]{tuBanKeyValue.get("f_id")};
                    int mediaTotal=dataManager.getMediaNum(" f_galleryid=? ", selectionArgs,strErr);
                    if(mediaTotal>=mediaConfig.getTotalMin()){
                        isMultimediacanSubmit = true;
                    }else{
                        isMultimediacanSubmit = false;
                    }
                }
                if (isMultimediacanSubmit) {
                    if (mediaConfig.getTotalMin() > 0) {
                        for (AutoMediaConfig config : mediaConfig.getConfig()) {
                            // For gzlq, type 2 is not required when f_sfydjzl is "0".
                            if ("gzlq".equals(taskInfo.f_remark) && config.getTypetype() == 2 && "0".equals(tuBanKeyValue.get("f_sfydjzl"))) {
                                //耕地流潜 如果没有签字 不用考虑
                                continue;
                            }
                            if (!TextUtils.isEmpty(config.getAmountOnce())) {
                                String[] values = config.getAmountOnce().split(",");
                                if (values.length > 1) {
                                    int start = StringUtil.getInt(values[0], 0);
                                    if (start > 0) {
                                        selectionArgs = new String[]{tuBanKeyValue.get("f_id"), String.valueOf(config.getTypetype())};
                                        int count=dataManager.getMediaNum("f_galleryid=? and f_typetype=?", selectionArgs,strErr);
                                        if(count<start){
                                            isMultimediacanSubmit=false;
                                            break;
                                        }
                                    }

                                }
                            }

                        }
                    }

                }
            } else if (!TextUtils.isEmpty(taskInfo.f_remark) && taskInfo.f_remark.startsWith("zjgg")) {
                //该任务不提交多媒体，所以始终为true
            } else {
                //判断是否有多媒体
                isMultimediacanSubmit = CollectionUtil.isNotEmpty(dataManager.selectMedias(sqlSelection, selectionArgs, "order by f_time desc", null, error));
            }


            //地块范围或者草图满足其一即可，宗地类任务判断经纬度
            boolean isMapCanSubmit = false;
            // The location requirement matches the deletion check above: coordinates for zjd and
            // gzlq, a shape for all other remarks.
            if (
                    (!"zjd".equals(taskInfo.f_remark) && !"gzlq".equals(taskInfo.f_remark)) ?
                            (
                                    !TextUtils.isEmpty(tuBanKeyValue.get("f_shape"))
                                            || !TextUtils.isEmpty(tuBanKeyValue.get("f_shape1"))
                            ) :
                            (StringUtil.getDouble(tuBanKeyValue.get("f_lon"), 0)>0
                                    && StringUtil.getDouble(tuBanKeyValue.get("f_lat"), 0)>0)

            ) {
                isMapCanSubmit = true;
            }

            // isRequirEmpty is true when all requirements are met. isAllNotNullableFieldHasValue
            // runs only if the media and location checks passed, and it may itself set status 6
            // and change f_nullable.
            boolean isRequirEmpty = isMultimediacanSubmit && isMapCanSubmit && isAllNotNullableFieldHasValue();
            if(isRequirEmpty){
                //复核项目
                boolean bRestoreWorked=false;
                // For this remark the record also counts as incomplete while any row of a child
                // table with the same project id has an f_status other than 3.
                if("zjgg_fkxzfgd".equals(taskInfo.f_remark)){
                    //检测关联项目是否结束
                    String fxmid=null;
                    //找到项目id
                    List<TaskField> taskFields=configTaskTuban.getTaskFields();
                    for(TaskField field:taskFields){
                        if(BaseField.fxmid.equals(field.f_fieldname)) {
                            fxmid = String.valueOf(field.getValue());
                            break;
                        }
                    }
                    // A missing project id reads as "null" through String.valueOf, which is not
                    // empty, so the child tables are queried for that text.
                    if(!TextUtils.isEmpty(fxmid)){
                        //这种情况下 查找所有符合条件的表
                        List<ConfigTaskInfo> childrenConfigs = new ArrayList<>();
                        Map<ConfigTaskInfo, List<TaskField>> childrenConfigFields = new HashMap<>();

                        // Child configurations are those whose f_parentobjid equals this task's
                        // f_tableid; each gets its own data manager over the same database.
                        ConfigTaskDao configTaskDao = new ConfigTaskHelper(dbPath);
                        List<ConfigTaskInfo> configTaskInfos = configTaskDao.getAllConfigTaskInfos(ConfigTaskInfo.class);
                        for (ConfigTaskInfo configTaskInfo : configTaskInfos) {
                            if (taskInfo.f_tableid.equals(configTaskInfo.f_parentobjid)) {
                                childrenConfigs.add(configTaskInfo);
                            }
                        }
                        if (CollectionUtil.isNotEmpty(childrenConfigs)) {
                            for (ConfigTaskInfo configTaskInfo : childrenConfigs) {
                                List<TaskField> list = configTaskDao.getTaskFieldsByTableName(TaskField.class, configTaskInfo.f_tablename);
                                childrenConfigFields.put(configTaskInfo,list);
                            }
                        }
                        for(ConfigTaskInfo configTaskInfo:childrenConfigs){
                            ConfigTaskDataManager dataManager = ConfigTaskDataManagerFactory.getConfigTaskDataManager(mContext, dbPath, configTaskInfo.f_tablename, childrenConfigFields.get(configTaskInfo));
                            // The id is quoted with sqlEscapeString before it goes into the query
                            // text.
                            List<ConfigTaskTuban> configTaskTubans = dataManager.selectDatas("select * from " + configTaskInfo.f_tablename +" where "+BaseField.fxmid+" = "+
                                    DatabaseUtils.sqlEscapeString(fxmid),strErr);
                            if(CollectionUtil.isNotEmpty(configTaskTubans)){
                                for(ConfigTaskTuban tuban:configTaskTubans){
                                    for(TaskField field:tuban.getTaskFields()){
                                        if(field.f_fieldname.equals("f_status")&&!String.valueOf(3).equals(String.valueOf(field.getValue()))){
                                            bRestoreWorked=true;
                                            break;
                                        }
                                    }
                                    if(bRestoreWorked){
                                        break;
                                    }
                                }
                            }
                            if(bRestoreWorked){
                                break;
                            }
                        }

                    }
                }
                isRequirEmpty=!bRestoreWorked;
            }
            // Status on success: 4 becomes 5, and any status other than 5 or 3 becomes 3. The
            // labelled block exits after the first f_status field is written.
            if(isRequirEmpty){
                recheck:{
                    if(String.valueOf(4).equals(tuBanKeyValue.get("f_status"))){
                        for(TaskField field:configTaskTuban.getTaskFields()){
                            if(field.f_fieldname.equals("f_status")){
                                field.setValue(5);
                                tuBanKeyValue.put("f_status",String.valueOf(5));
                                break recheck;
                            }
                        }
                    }
                    else if(!String.valueOf(5).equals(tuBanKeyValue.get("f_status"))&&!String.valueOf(3).equals(tuBanKeyValue.get("f_status"))){
                        for(TaskField field:configTaskTuban.getTaskFields()){
                            if(field.f_fieldname.equals("f_status")){
                                field.setValue(3);
                                tuBanKeyValue.put("f_status",String.valueOf(3));
                                break recheck;
                            }
                        }
                    }
                }

                // Even when the requirements hold, a required field that is still empty moves the
                // record to status 6. Own records check base and field-work fields, others only
                // field-work fields, and only text and varchar types are tested. f_sfydjzl, when
                // not already covered, must be non-empty.
                boolean bMiss=false;
                List<TaskField> fields=configTaskTuban.getTaskFields();
                for(TaskField field:fields){

                    boolean isOwn = tuBanKeyValue.get("f_ismycreate").equalsIgnoreCase("1");
                    // all : (f_isbase || f_isoutwork)
                    if(field.f_nullable==0 && (isOwn ? (field.f_isoutwork == 1 || field.f_isbase == 1): field.f_isoutwork == 1)){

                        switch (field.f_fieldtype){
                            case "text":
                            case "varchar":{
                                if(TextUtils.isEmpty(StringUtil.getString(String.valueOf(field.getValue()),"null",""))){
                                    bMiss=true;
                                    continue;
                                }
                                else{
                                    continue;
                                }
                            }
                            default:
                                continue;
                        }
                    }
                    else if(field.f_fieldname.equals("f_sfydjzl")){
                        String v= StringUtil.getString(String.valueOf(field.getValue()),"null","");
                        if(TextUtils.isEmpty(v)){
                            bMiss=true;
                            break;
                        }
                    }
                }

                if(bMiss){
                    //必填字段缺失，设置状态为6
                    recheck:{
                        for(TaskField field:configTaskTuban.getTaskFields()) {
                            if (field.f_fieldname.equals("f_status")) {
                                field.setValue(6);
                                tuBanKeyValue.put("f_status",String.valueOf(6));
                                break recheck;
                            }
                        }
                    }
                }


            }
            else {//未满足提交条件，设置状态为2
                // Requirements not met: status 2.
                recheck:{
                    for(TaskField field:configTaskTuban.getTaskFields()) {
                        if (field.f_fieldname.equals("f_status")) {
                            field.setValue(2);
                            tuBanKeyValue.put("f_status",String.valueOf(2));
                            break recheck;
                        }
                    }
                }
            }


            //任务模式为2时，将f_ismy为0的置为1
            if (taskInfo.f_mode == 2) {
                // In mode 2 every f_ismy value of 0 becomes 1. The value must be a non-null
                // Integer, since it is cast and unboxed.
                for (TaskField field : configTaskTuban.getTaskFields()) {
                    if ("f_ismy".equals(field.f_fieldname)) {
                        int ismy = (Integer) field.getValue();
                        if(ismy==0) {
                            field.setValue(1);
                        }
                    }

                }
            }

            // New records are inserted, existing ones updated by f_id; then the list screens
            // refresh.
            if(isNewAdd){
                //将新增图斑  插入到数据库
                boolean suc=dataManager.insertData(configTaskTuban,strErr);
                if(!suc){
                    ToastUtil.showMsg(mContext, strErr.toString());
                }
            }
            else{
                dataManager.updateData(configTaskTuban, "f_id =? ", new String[]{tuBanKeyValue.get("f_id")});
            }
            refreshListDatas();

            if (isChild) {
                //如果是子模块则不上传
                viewBack();
            } else {
                // Records now in status 5 or 3 are offered an immediate upload. Otherwise, or
                // after choosing later, the panel closes.
                if ("5".equals(tuBanKeyValue.get("f_status"))||"3".equals(tuBanKeyValue.get("f_status"))) {
                    final HighlightMessageDialog isUploadDialog = new HighlightMessageDialog(mContext, null, "该图斑已调查完毕，是否马上提交？", 2);
                    isUploadDialog.setButtonTexts("稍后提交", "马上提交");
                    isUploadDialog.setListener(new HighlightMessageDialog.HighlightDialogListener() {
                        @Override
                        public void onPositiveClick(HighlightMessageDialog dialog) {
                            isUploadDialog.dismiss();
                            uploadData(2, false);
                        }

                        @Override
                        public void onNegativeClick(HighlightMessageDialog dialog) {
                            isUploadDialog.dismiss();
                            viewBack();
                        }
                    });
                    isUploadDialog.show();
                    isUploadDialog.setSize(0.91, 0.24);
                } else {
                    viewBack();
                }

            }
        } else {
            viewBack();
        }
    }

    /**
     * Carries the RECORD_AUDIO request code 12, which it shares with permissionCancel; that method
     * clears the flag this one sets.
     */
    @Permission(value = Manifest.permission.RECORD_AUDIO, requestCode = 12)
    public void checkAudioRecordPermission() {
        if (!audioRecordBt.hasRecordPermission()) {
            audioRecordBt.setHasRecordPromission(true);
        }
    }

    /**
     * Builds a record from a split piece. In update mode it changes this record in place (both
     * shape fields and f_tbmj) and returns this record, not the new object. Otherwise every field
     * is copied with the new shape, centre and area, status 2, a fresh UUID, cleared converted
     * shapes and coordinates, and f_tbbh suffixed with size.
     */
    public ConfigTaskTuban copyTaskFiled(String shape, boolean isForUpdate, int size) {
        ConfigTaskTuban configTaskTuban = new ConfigTaskTuban();
        byte[] bb = GeometryUtil.getWkbFromWkt(shape);
        WKBReader wkbReader = new WKBReader();
        Geometry sklineGeometrys = null;
        try {
            // A WKT that cannot be parsed leaves the geometry null, so the centre and area stay 0.
            sklineGeometrys = wkbReader.read(bb);
        } catch (Exception e) {
            e.printStackTrace();
        }
        double lon = 0;
        double lat = 0;
        double area = 0;
        if (sklineGeometrys != null) {
            ArrayList<GeoPoint> geoPoint = MapUtil.getGeoPointList(sklineGeometrys);
            if (CollectionUtil.isNotEmpty(geoPoint)) {
                long totalLat = 0, totalLon = 0;
                for (GeoPoint tt : geoPoint) {
                    totalLat += (long) tt.mLat;
                    totalLon += (long) tt.mLon;
                }
                // Integer mean of the E6 vertices, as in sendNewCloudQuery.
                lat = totalLat / geoPoint.size() / 1e6;
                lon = totalLon / geoPoint.size() / 1e6;
            }
            area = Spatialcalculate.toArea(shape);
        }
        List<TaskField> newConfigTaskFields = new ArrayList<>();
        if (isForUpdate) {//来源为更新图斑
            for (TaskField taskField : this.configTaskTuban.getTaskFields()) {
                if ("f_shape".equals(taskField.f_fieldname) || "f_shape1".equals(taskField.f_fieldname)) {
                    taskField.setValue(shape);
                } else if ("f_tbmj".equals(taskField.f_fieldname)) {
                    // Area is rounded to two decimals with US symbols, so parseDouble always sees
                    // a dot: 1234.5678 becomes 1234.57.
                    DecimalFormat df = new DecimalFormat("#0.00", new DecimalFormatSymbols(Locale.US));
                    taskField.setValue(Double.parseDouble(df.format(area)));
                }
            }
            return this.configTaskTuban;
        }
        for (TaskField taskField : this.configTaskTuban.getTaskFields()) {
            TaskField other = taskField.copy();
            if ("f_shape".equals(other.f_fieldname) || "f_shape1".equals(other.f_fieldname)) {
                other.setValue(shape);
            } else if ("f_lon".equals(other.f_fieldname)) {
                other.setValue(lon);
            } else if ("f_lat".equals(other.f_fieldname)) {
                other.setValue(lat);
            } else if ("f_tbbh".equals(other.f_fieldname)) {
                other.setValue(getTabField("f_tbbh") + "-" + size);
            } else if ("f_shape_g".equals(other.f_fieldname)) {
                other.setValue("");
            } else if ("f_shape_b".equals(other.f_fieldname)) {
                other.setValue("");
            } else if ("f_lon_g".equals(other.f_fieldname)) {
                other.setValue("0");
            } else if ("f_lat_g".equals(other.f_fieldname)) {
                other.setValue("0");
            } else if ("f_lon_b".equals(other.f_fieldname)) {
                other.setValue("0");
            } else if ("f_lat_b".equals(other.f_fieldname)) {
                other.setValue("0");
            } else if ("f_tbmj".equals(other.f_fieldname)) {
                DecimalFormat df = new DecimalFormat("#0.00", new DecimalFormatSymbols(Locale.US));
                other.setValue(Double.parseDouble(df.format(area)));
            } else if ("f_status".equals(other.f_fieldname)) {
                other.setValue(2);
            } else if ("f_id".equals(other.f_fieldname)) {
                other.setValue(UUID.randomUUID().toString());
            }
            newConfigTaskFields.add(other);
        }
        configTaskTuban.setTaskFields(newConfigTaskFields);
        configTaskTuban.setType(this.configTaskTuban.getType());
        configTaskTuban.setTablename(this.configTaskTuban.getTablename());
        return configTaskTuban;
    }

    /**
     * Resets share and preview state, removes the panel, clears the layer and markers, unregisters
     * listeners and receivers, and removes every fragment this manager added. photoFragment and
     * childTaskTubenFragment are expected to exist, as showLayout creates them. The scale bar
     * padding changed by initLayer is restored at the end.
     */
    @Override
    public void destroyLayout() {
        mIsDeleted = false;
        showBottomAction = false;
        if (snapDetailLayout != null) {
            mUiContainer.removeView(snapDetailLayout);
            snapDetailLayout = null;
            m_vdsPolygon.clear();
            arrowMarkers.clear();
            playingVideoMaker = null;
            medias.clear();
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
        medias.clear();
        mIsOnlinePreview = false;
        if (onlineMedias != null) {
            onlineMedias.clear();
        }

        mChatMsgId = null;
        mCanCancel = false;
        mShareId = null;

        mUserTarget = null;
        if (screenshotFragment != null) {
            supportFragmentManager.beginTransaction().remove(screenshotFragment).commitAllowingStateLoss();
        }
        // commitAllowingStateLoss lets each removal go through even after the activity has saved
        // its state.
        supportFragmentManager.beginTransaction().remove(photoFragment).commitAllowingStateLoss();

        supportFragmentManager.beginTransaction().remove(childTaskTubenFragment).commitAllowingStateLoss();
        for (String key : tabFragments.keySet()) {
            supportFragmentManager.beginTransaction().remove(tabFragments.get(key)).commitAllowingStateLoss();
        }

        showChild = false;
        try {
            // Errors from stopping audio are ignored so the cleanup continues.
            AudioPlayer.stop();
        } catch (Exception e) {

        }
        ((MainActivity) mContext).getMapView().getOptions().setScaleBarPadding(new ScreenPos(DensityUtil.dip2px(mContext, 10), DensityUtil.dip2px(mContext, 60)));
    }

    /**
     * Parses f_ismycreate as an int with default 0. Only 1 counts as own, and the first
     * f_ismycreate field decides.
     */
    public boolean getIsMyCreate() {
        boolean result = false;
        if (this.configTaskTuban != null) {
            List<TaskField> fields = this.configTaskTuban.getTaskFields();
            if (CollectionUtil.isNotEmpty(fields)) {
                for (TaskField field : fields) {
                    if (field.f_fieldname.equals("f_ismycreate")) {
                        int ismycreate = StringUtil.getInt(String.valueOf(field.getValue()), 0);
                      return ismycreate == 1;
                    }
                }
            }
        }
        return result;
    }

    public String getBizId() {
        if (this.taskInfo == null) {
            return null;
        }
        return this.taskInfo.f_bizid;
    }

    /**
     * Hides without detaching, so the panel and its fragments keep their state for
     * showLayoutFromStack.
     */
    @Override
    public void hiddenLayout() {
        if (snapDetailLayout != null) {
            snapDetailLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean isVisible() {
        if (snapDetailLayout != null && snapDetailLayout.getVisibility() == View.VISIBLE) {
            return true;
        }
        return false;
    }

    public String getTubanId() {
        return tuBanKeyValue.get("f_id");
    }

    /**
     * Fits the map to the record: its positive f_lon/f_lat point, the f_shape1 vertices (or
     * f_shape when f_shape1 has none), and every type-1 media with non-zero coordinates. Returns
     * false only when nothing was found.
     */
    public boolean focusAndZoomToGalleryShape() {
        ArrayList<GeoPoint> temp = new ArrayList<>();
        double lon = StringUtil.getDouble(tuBanKeyValue.get("f_lon"), 0);
        double lat = StringUtil.getDouble(tuBanKeyValue.get("f_lat"), 0);
        GeoPoint gLonLat = null;
        if (lon > 0 && lat > 0) {
            gLonLat = new GeoPoint((int) (lat * 1e6), (int) (lon * 1e6));
        }
        if (gLonLat != null) {
            temp.add(gLonLat);
        }
        ArrayList<GeoPoint> points = MapUtil.getGeoPointList(tuBanKeyValue.get("f_shape1"));
        if (points != null && points.size() > 0) {
            temp.addAll(points);
        } else {
            points = MapUtil.getGeoPointList(tuBanKeyValue.get("f_shape"));
            if (points != null && points.size() > 0) {
                temp.addAll(points);
            }
        }
        // 将照片添加到围栏里面
        for (Media media : medias) {
            if (media.getType() == 1 && media.getLat() != 0 && media.getLon() != 0) {
                GeoPoint geoPoint = new GeoPoint((int) (media.getLat() * 1E6), (int) (media.getLon() * 1E6));
                if (CollectionUtil.isNotEmpty(temp)) {
                    // Photos are inserted before the last element; the order does not affect the
                    // bounds.
                    temp.add(temp.size() - 1, geoPoint);
                } else {
                    temp.add(geoPoint);
                }
            }
        }
        if (CollectionUtil.isNotEmpty(temp)) {
            zoomToBound(temp);
            return true;
        }
        return false;
    }

    /**
     * Like focusAndZoomToGalleryShape, but uses only f_shape and the coordinate point and ignores
     * media; it runs after a new shape is drawn.
     */
    public boolean focusAndZoomToShapeWithoutMedia() {
        double lon = StringUtil.getDouble(tuBanKeyValue.get("f_lon"), 0);
        double lat = StringUtil.getDouble(tuBanKeyValue.get("f_lat"), 0);
        GeoPoint gLonLat = null;
        if (lon > 0 && lat > 0) {
            gLonLat = new GeoPoint((int) (lat * 1e6), (int) (lon * 1e6));
        }
        ArrayList<GeoPoint> points = MapUtil.getGeoPointList(tuBanKeyValue.get("f_shape"));
        if (gLonLat != null) {
            if (points == null) {
                points = new ArrayList<>();
            }
            points.add(gLonLat);
        }
        if (CollectionUtil.isNotEmpty(points)) {
            zoomToBound(points);
            return true;
        }
        return false;
    }

    @Permission(value = Manifest.permission.ACCESS_FINE_LOCATION, requestCode = 233)
    public void getGps() {
        mGpsUtils = GpsUtils.getInstance(mContext);
    }

    /**
     * Moves the map to chosenRegion: its bounding box fitted to the whole screen when all four
     * edges are non-zero, otherwise its centre at zoom 14. Returns false without a region or
     * usable coordinates.
     */
    public boolean locateToMyWorkArea() {
        if (chosenRegion != null) {
            if (chosenRegion.getXmin() != 0 && chosenRegion.getXmax() != 0 && chosenRegion.getYmin() != 0 && chosenRegion.getYmax() != 0) {
                int status = DensityUtil.getStatusBarHeight(mContext);
                ScreenBounds screenBounds = new ScreenBounds(new ScreenPos(0, status), new ScreenPos(DensityUtil.getScreenWidth(mContext), DensityUtil.getScreenHeight(mContext)));
                MapPos leftBottom, rightTop;
                if (mApp.is_gcj02) {
                    leftBottom = GCJ02Util.gps84ToGcj02(new MapPos(chosenRegion.getXmin(), chosenRegion.getYmin()));
                    rightTop = GCJ02Util.gps84ToGcj02(new MapPos(chosenRegion.getXmax(), chosenRegion.getYmax()));
                } else {
                    leftBottom = new MapPos(chosenRegion.getXmin(), chosenRegion.getYmin());
                    rightTop = new MapPos(chosenRegion.getXmax(), chosenRegion.getYmax());
                }
                leftBottom = PubDef.getPosOnMapFrom84(m_proj, leftBottom);
                rightTop = PubDef.getPosOnMapFrom84(m_proj, rightTop);

                ((MainActivity) mContext).getMapView().moveToFitBounds(new MapBounds(leftBottom, rightTop), screenBounds, false, 0.5f);
            } else if (chosenRegion.getLat() != 0 && chosenRegion.getLon() != 0) {
                ((MainActivity) mContext).getMapView().setZoom(14.0f, 0.5f);
                if (mApp.is_gcj02) {
                    ((MainActivity) mContext).getMapView().setFocusPos(PubDef.getPosOnMapFrom84(m_proj, GCJ02Util.gps84ToGcj02(chosenRegion.getLat(), chosenRegion.getLon())), 0.5f);
                } else {
                    GeoPoint geoPoint = new GeoPoint((int) (chosenRegion.getLat() * 1E6), (int) (chosenRegion.getLon() * 1E6));
                    ((MainActivity) mContext).getMapView().setFocusPos(PubDef.getPosOnMapFromGeoPoint(m_proj, geoPoint), 0.5f);
                }
            } else {
                return false;
            }
            return true;
        }
        return false;
    }

//是否是在线预览（未接受下载）


    @Override
    public void onClick(View view) {
        // Header tab clicks also trigger the photo back action, which leaves a photo's full view
        // and removes the video position marker.
        switch (view.getId()) {
            case R.id.wjbs_jbxx_detail://基础信息
                showTabFragment(tab1Tv.getText().toString());
                backPhotoReal.callOnClick();
                break;
            case R.id.tab_2:
                showTabFragment(tab2Tv.getText().toString());
                backPhotoReal.callOnClick();
                break;
            case R.id.back_config_task_detail:
                ((Activity) mContext).onBackPressed();
                break;
            case R.id.tab_child:
                showChildFG();
                backPhotoReal.callOnClick();
                break;
            case R.id.tab_screenshot:
                showScreenshotFragment();
                backPhotoReal.callOnClick();
                break;
            case R.id.wy_snap_detail:
                showTabFragment(wyTitle.getText().toString());
                backPhotoReal.callOnClick();
                break;
            case R.id.dikuai_img://绘制地块范围按钮
                // gzlq records need a right type and the registration-data answer before plotting.
                if ("gzlq".equals(taskInfo.f_remark)) {
                    String qllx = String.valueOf(getTabField("f_qllx"));
                    if (TextUtils.isEmpty(qllx) || "null".equals(qllx)) {
                        ToastUtil.showMsgInCenterLong(mContext, "请先选择权利类型");
                        return;
                    }
                    String f_sfydjzl = tuBanKeyValue.get("f_sfydjzl");
                    if (TextUtils.isEmpty(f_sfydjzl)) {
                        ToastUtil.showMsgInCenterLong(mContext, "请先选择是否有登记资料");
                        return;
                    }
                }

                if (!mApp.isOnlineLogin()) {
                    ToastUtil.showMsg(mContext, "离线登录状态，不支持使用该功能!");
                    return;
                }
                if (!ConnectUtil.isNetworkConnected(mContext)) {
                    ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
                    return;
                }

                // Plotting requires an editable task or an own record; an existing shape is
                // replaced only after confirmation.
                if (taskInfo.f_allownedit != 1 && !tuBanKeyValue.get("f_ismycreate").equals("1")) {
                    Toast.makeText(mContext, "任务不支持绘制地块范围！", Toast.LENGTH_SHORT).show();
                    return;
                }


                if (!TextUtils.isEmpty(tuBanKeyValue.get("f_shape")) || !TextUtils.isEmpty(tuBanKeyValue.get("f_shape1"))){
                    final HighlightMessageDialog infoDialog = new HighlightMessageDialog(mContext, null, "当前项目区已有图形存在，是否确认重新调整项目区位置范围？", 2);
                    infoDialog.setButtonTexts("取消", "确认调整");
                    infoDialog.setListener(new HighlightMessageDialog.HighlightDialogListener() {
                        @Override
                        public void onNegativeClick(HighlightMessageDialog dialog) {
                            infoDialog.dismiss();
                        }

                        @Override
                        public void onPositiveClick(HighlightMessageDialog dialog) {
                            infoDialog.dismiss();

                            hiddenLayout();
                            isDrawShap = false;
                            // gzlq opens the point and screenshot plot screen, told whether
                            // f_sfydjzl is "1" or "2"; other remarks open the polygon plot screen.
                            if ("gzlq".equals(taskInfo.f_remark)) {
                                mUiMgr.getConfigGzlqPlotScreenShotMgr().showLayout();
                                mUiMgr.getConfigGzlqPlotScreenShotMgr().setData(taskInfo, configTaskTuban, false,1, 3,("1".equals(tuBanKeyValue.get("f_sfydjzl")) || "2".equals(tuBanKeyValue.get("f_sfydjzl"))));
                            } else {
                                mUiMgr.getConfigTaskPlotMultiMgr().showLayout();
                                mUiMgr.getConfigTaskPlotMultiMgr().setData(taskInfo, configTaskTuban, false, 0);
                            }

                        }
                    });
                    infoDialog.show();
                    infoDialog.setSize(0.91,0.24);
                }else {
                    hiddenLayout();
                    isDrawShap = false;
                    if ("gzlq".equals(taskInfo.f_remark)) {
                        mUiMgr.getConfigGzlqPlotScreenShotMgr().showLayout();
                        mUiMgr.getConfigGzlqPlotScreenShotMgr().setData(taskInfo, configTaskTuban, false,1, 3,("1".equals(tuBanKeyValue.get("f_sfydjzl")) || "2".equals(tuBanKeyValue.get("f_sfydjzl"))));
                    } else {
                        mUiMgr.getConfigTaskPlotMultiMgr().showLayout();
                        mUiMgr.getConfigTaskPlotMultiMgr().setData(taskInfo, configTaskTuban, false, 0);
                    }
                }


                break;

            case R.id.del_photo_real:
                if (photoFragment != null) {
                    photoFragment.onDelPhotoClick();
                }
                break;
            case R.id.save_photo_real:
                if (photoFragment != null) {
                    photoFragment.onSavePhotoClick();
                }
                break;
            case R.id.back_photo_real:
                if (photoFragment != null) {
                    photoFragment.onBackPhotoClick();
                    if (playingVideoMaker != null) {
                        m_vdsPolygon.remove(playingVideoMaker);
                        playingVideoMaker = null;
                    }
                }
                break;
            case R.id.photo_snap_detail:
                showPhotoFG(false);
                break;

            case R.id.snap_detail_iv_focus://显示地块范围（聚焦）
                // && binds tighter than ||, so this reads: either shape field is set, or both
                // coordinates are positive.
                if ((!TextUtils.isEmpty(tuBanKeyValue.get("f_shape")) || !TextUtils.isEmpty(tuBanKeyValue.get("f_shape1"))) || (StringUtil.getDouble(tuBanKeyValue.get("f_lon"), 0) > 0) && (StringUtil.getDouble(tuBanKeyValue.get("f_lat"), 0) > 0)) {
                    focusAndZoomToGalleryShape();
                } else {
                    Toast.makeText(mContext, "您还未勾绘地块范围", Toast.LENGTH_SHORT).show();
                }
                break;

            case R.id.snap_detail_iv_locate:
                locate(true);
                break;
            case R.id.snap_detail_iv_nav:
                // Selected means refreshNavIcon found no shape and no located photo.
                if (snapDetailIvNav.isSelected()) {
                    if (mApp.getContentView() != null) {
                        TSnackbar.make(mApp.getContentView(), "无地块边界或照片，无法设置目的地！", 0, 0)
                                .setMinHeight(0, DensityUtil.dip2px(mContext,50))
                                .setPromptThemBackground(Prompt.WARNING)
                                .show();
                    } else {
                        ToastUtil.showMsgInCenterShort(mContext, "无地块边界或照片，无法设置目的地！");
                    }
                } else {
                    navToGallery();
                }
                break;
            case R.id.iv_task_operate:
                showOperateDialog();
                break;
            case R.id.task_detail_video_ll://发送视频请求按钮
                // f_status "1" blocks the request, and a request already in VideoDb for this
                // record is not sent again.
                if (tuBanKeyValue.get("f_status").equals("1")){
                    ToastUtil.showMsg(mContext,"任务未提交，无法发送视频请求！");
                }else if (Boolean.valueOf(VideoDb.getInstance(mContext).existsVideo(taskInfo.f_bizid,tuBanKeyValue.get("f_id")))){
                    ToastUtil.showMsg(mContext,"已发送视频请求，无需重复发送！");
                }else {
                    sendVideo();
                }
                break;
            case R.id.snap_detail_iv_cloud:
                if (mIsOnlinePreview) {
                    ToastUtil.showMsg(mContext, "接收下载后，才能支持云查询！");
                } else {
                    // The cloud query needs a shape. Without a request id a new query is sent.
                    // With one, the stored services decide: any finished service (state 1) opens
                    // its detail screen, all services in state 3 start a new query, and anything
                    // else means still running.
                    String location = "";
                    if (!TextUtils.isEmpty(tuBanKeyValue.get("f_shape1"))){
                        location = tuBanKeyValue.get("f_shape1");
                    }else {
                        location = tuBanKeyValue.get("f_shape");
                    }
                    if (!TextUtils.isEmpty(location)) {
                        String requestId = tuBanKeyValue.get("f_requestid");
                        if (TextUtils.isEmpty(requestId)) {
                            sendNewCloudQuery(configTaskTuban);
                        } else {
                            CloudServiceRoot cloudRoot = new CloudServiceRoot();
                            cloudRoot.setRequestId(requestId);
                            boolean bGetRoot = CloudDbManager.getInstance(mContext).getRootCloudQueryFromDbByRequestId(cloudRoot, strErr);

                            // When the stored request cannot be read, the tap does nothing.
                            if (bGetRoot) {
                                List<String> statue3 = new ArrayList<>();
                                List<String> succeedStatue = new ArrayList<>();//已分析
                                for (CloudService service : cloudRoot.getCloudServices()){
                                    if (service.state == 1){//已分析
                                        succeedStatue.add(service.tag);
                                    }else if (service.state == 3){
                                        statue3.add(service.tag);
                                    }
                                }
                                if (succeedStatue.size() > 0){//存在已经分析完成的结果
                                    m_vdsPolygon.clear();
                                    arrowMarkers.clear();
                                    hiddenLayout();
                                    // The outer tests need a tag equal to the text, but the loops
                                    // open every service whose tag contains it; with several
                                    // matches the last one's data stays shown. Tag groups are
                                    // tried in a fixed order, and only the first one present
                                    // opens.
                                    if (succeedStatue.contains("省级基础")) {
                                        for (CloudService service : cloudRoot.getCloudServices()){
                                            if (service.tag.contains("省级基础")) {
                                                CloudService cloudService = new CloudService();
                                                cloudService.id = service.id;
                                                boolean bGetService = CloudDbManager.getInstance(mContext).getCloudQuerysFromDbById(cloudService, strErr);
                                                if (bGetService) {
                                                    mUiMgr.getCloudServiceDetailMgr().showLayout();
                                                    String f_tbmc = "待确定";
                                                    for (TaskField taskField : configTaskTuban.getTaskFields()){
                                                        if (taskField.f_fieldname.equals("f_tbmc")) {
                                                            f_tbmc = (String) taskField.getValue();
                                                            break;
                                                        }
                                                    }
                                                    // The record's f_tbmc, or a placeholder when
                                                    // missing, is stored as the service's bh before the
                                                    // detail opens.
                                                    cloudService.bh = f_tbmc;
                                                    CloudDbManager.getInstance(mContext.getApplicationContext()).updateCloud(cloudService, error);
                                                    mUiMgr.getCloudServiceDetailMgr().setData(cloudRoot, cloudService, CloudMod.Gallery, null, false, false, null, null);
                                                } else {
                                                    ToastUtil.showMsg(mContext, "获取云查询失败！" + strErr.toString());
                                                    return;
                                                }
                                            }
                                        }
                                    } else if (succeedStatue.contains("省级高级")) {
                                        for (CloudService service : cloudRoot.getCloudServices()){
                                            if (service.tag.contains("省级高级")) {
                                                CloudService cloudService = new CloudService();
                                                cloudService.id = service.id;
                                                boolean bGetService = CloudDbManager.getInstance(mContext).getCloudQuerysFromDbById(cloudService, strErr);
                                                if (bGetService) {
                                                    mUiMgr.getCloudVipDetailNewMgr().showLayout();
                                                    String f_tbmc = "待确定";
                                                    for (TaskField taskField : configTaskTuban.getTaskFields()){
                                                        if (taskField.f_fieldname.equals("f_tbmc")) {
                                                            f_tbmc = (String) taskField.getValue();
                                                            break;
                                                        }
                                                    }
                                                    cloudService.bh = f_tbmc;
                                                    CloudDbManager.getInstance(mContext.getApplicationContext()).updateCloud(cloudService, error);
                                                    mUiMgr.getCloudVipDetailNewMgr().setData(cloudRoot, cloudService, CloudMod.Gallery, cloudRoot.getName(), false, false, null, null);

                                                } else {
                                                    ToastUtil.showMsg(mContext, "获取云查询失败！" + strErr.toString());
                                                    return;
                                                }
                                            }
                                        }
                                    } else if (succeedStatue.contains("基础查询")) {
                                        for (CloudService service : cloudRoot.getCloudServices()){
                                            if (service.tag.contains("基础查询")) {
                                                CloudService cloudService = new CloudService();
                                                cloudService.id = service.id;
                                                boolean bGetService = CloudDbManager.getInstance(mContext).getCloudQuerysFromDbById(cloudService, strErr);
                                                if (bGetService) {
                                                    mUiMgr.getCloudServiceDetailMgr().showLayout();
                                                    String f_tbmc = "待确定";
                                                    for (TaskField taskField : configTaskTuban.getTaskFields()){
                                                        if (taskField.f_fieldname.equals("f_tbmc")) {
                                                            f_tbmc = (String) taskField.getValue();
                                                            break;
                                                        }
                                                    }
                                                    cloudService.bh = f_tbmc;
                                                    CloudDbManager.getInstance(mContext.getApplicationContext()).updateCloud(cloudService, error);
                                                    mUiMgr.getCloudServiceDetailMgr().setData(cloudRoot, cloudService, CloudMod.Gallery, null, false, false, null, null);
                                                } else {
                                                    ToastUtil.showMsg(mContext, "获取云查询失败！" + strErr.toString());
                                                    return;
                                                }
                                            }
                                        }

                                    } else if (succeedStatue.contains("专题")) {
                                        for (CloudService service : cloudRoot.getCloudServices()){
                                            if (service.tag.contains("专题")) {
                                                CloudService cloudService = new CloudService();
                                                cloudService.id = service.id;
                                                boolean bGetService = CloudDbManager.getInstance(mContext).getCloudQuerysFromDbById(cloudService, strErr);
                                                if (bGetService) {
                                                    mUiMgr.getCloudServiceDetailMgr().showLayout();
                                                    String f_tbmc = "待确定";
                                                    for (TaskField taskField : configTaskTuban.getTaskFields()){
                                                        if (taskField.f_fieldname.equals("f_tbmc")) {
                                                            f_tbmc = (String) taskField.getValue();
                                                            break;
                                                        }
                                                    }
                                                    cloudService.bh = f_tbmc;
                                                    CloudDbManager.getInstance(mContext.getApplicationContext()).updateCloud(cloudService, error);
                                                    mUiMgr.getCloudServiceDetailMgr().setData(cloudRoot, cloudService, CloudMod.Gallery, null, false, false, null, null);
                                                } else {
                                                    ToastUtil.showMsg(mContext, "获取云查询失败！" + strErr.toString());
                                                    return;
                                                }
                                            }
                                        }

                                    } else if (succeedStatue.contains("高级查询")) {
                                        for (CloudService service : cloudRoot.getCloudServices()){
                                            if (service.tag.contains("高级查询")) {
                                                CloudService cloudService = new CloudService();
                                                cloudService.id = service.id;
                                                boolean bGetService = CloudDbManager.getInstance(mContext).getCloudQuerysFromDbById(cloudService, strErr);
                                                if (bGetService) {
                                                    mUiMgr.getCloudVipDetailNewMgr().showLayout();
                                                    String f_tbmc = "待确定";
                                                    for (TaskField taskField : configTaskTuban.getTaskFields()){
                                                        if (taskField.f_fieldname.equals("f_tbmc")) {
                                                            f_tbmc = (String) taskField.getValue();
                                                            break;
                                                        }
                                                    }
                                                    cloudService.bh = f_tbmc;
                                                    CloudDbManager.getInstance(mContext.getApplicationContext()).updateCloud(cloudService, error);
                                                    //判断是否使用多年高级查询UI
                                                    List<CloudQueryItem> cloudOnlineItems = CloudUtil.getCloudQueryItemsFromAnalyzeTypes(cloudService.analyzeType_exchange, service.tag, mApp.getCloudNodeList());
                                                    // Services whose query items include a display name
                                                    // with a fixed marker text open the VIP detail
                                                    // screen; the others open the normal detail.
                                                    if (CollectionUtil.isNotEmpty(cloudOnlineItems)) {
                                                        String displayName;
                                                        boolean bMYService = false;
                                                        for (CloudQueryItem item : cloudOnlineItems) {
                                                            displayName = item.getDisplayname();
                                                            if (displayName.contains("多年")) {
                                                                bMYService = true;
                                                                break;
                                                            }
                                                        }
                                                        if (bMYService){
                                                            mUiMgr.getCloudVipDetailNewMgr().showLayout();
                                                            mUiMgr.getCloudVipDetailNewMgr().setData(cloudRoot, cloudService, CloudMod.Gallery, cloudRoot.getName(), false, false, null, null);
                                                            return;
                                                        }else {
                                                            mUiMgr.getCloudServiceDetailMgr().showLayout();
                                                            mUiMgr.getCloudServiceDetailMgr().setData(cloudRoot, cloudService, CloudMod.Gallery, cloudRoot.getName(), false, false, null, null);
                                                        }

                                                    }else {
                                                        mUiMgr.getCloudServiceDetailMgr().showLayout();
                                                        mUiMgr.getCloudServiceDetailMgr().setData(cloudRoot, cloudService, CloudMod.Gallery, cloudRoot.getName(), false, false, null, null);
                                                    }
                                                } else {
                                                    ToastUtil.showMsg(mContext, "获取云查询失败！" + strErr.toString());
                                                    return;
                                                }
                                            }
                                        }

                                    } else if (succeedStatue.contains("时序查询")) {
                                        for (CloudService service : cloudRoot.getCloudServices()){
                                            if (service.tag.contains("时序查询")) {
                                                CloudService cloudService = new CloudService();
                                                cloudService.id = service.id;
                                                boolean bGetService = CloudDbManager.getInstance(mContext).getCloudQuerysFromDbById(cloudService, strErr);
                                                if (bGetService) {
                                                    mUiMgr.getCloudVipDetailNewMgr().showLayout();
                                                    String f_tbmc = "待确定";
                                                    for (TaskField taskField : configTaskTuban.getTaskFields()){
                                                        if (taskField.f_fieldname.equals("f_tbmc")) {
                                                            f_tbmc = (String) taskField.getValue();
                                                            break;
                                                        }
                                                    }
                                                    cloudService.bh = f_tbmc;
                                                    CloudDbManager.getInstance(mContext.getApplicationContext()).updateCloud(cloudService, error);

                                                    //判断是否使用多年高级查询UI
                                                    List<CloudQueryItem> cloudQueryItems = CloudUtil.getCloudQueryItemsFromAnalyzeTypes(cloudService.analyzeType_exchange, service.tag, mApp.getCloudNodeList());
                                                    if (CollectionUtil.isNotEmpty(cloudQueryItems)) {
                                                        String displayName;
                                                        boolean bOnlyADVAnalysis = false;
                                                        for (CloudQueryItem item : cloudQueryItems) {
                                                            displayName = item.getDisplayname();
                                                            if (displayName.contains("多年")) {
                                                                bOnlyADVAnalysis = true;
                                                                break;
                                                            }
                                                        }

                                                        if (bOnlyADVAnalysis) {
                                                            mUiMgr.getCloudVipDetailNewMgr().showLayout();
                                                            mUiMgr.getCloudVipDetailNewMgr().setData(cloudRoot, cloudService, CloudMod.Gallery, cloudRoot.getName(), false, false, null, null);
                                                            return;
                                                        }
                                                    }

                                                    mUiMgr.getCloudServiceDetailMgr().showLayout();
                                                    mUiMgr.getCloudServiceDetailMgr().setData(cloudRoot, cloudService, CloudMod.Gallery, cloudRoot.getName(), false, false, null, null);
                                                } else {
                                                    ToastUtil.showMsg(mContext, "获取云查询失败！" + strErr.toString());
                                                    return;
                                                }
                                            }
                                        }
                                    }
                                    return;
                                }

                                // When every service is in state 3 a new query is sent; otherwise
                                // the user is told to wait.
                                if (statue3.size() == cloudRoot.getCloudServices().size()) {
                                    sendNewCloudQuery(configTaskTuban);
                                }else {
                                    ToastUtil.showMsg(mContext, "正在分析中，请等待……");
                                }
                            }
                        }
                    } else {
                        Toast.makeText(mContext, "您还未勾绘地块范围", Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * A height change, such as the keyboard resizing the content, resets the panel offsets and
     * side-button margins for the current state.
     */
    @Override
    public void onContentLayoutHeightChange(int newHeight) {
        super.onContentLayoutHeightChange(newHeight);
        if (scrollLayout != null) {
            scrollLayout.setMaxOffset(maxOffset);
            scrollLayout.setExitOffset(exitOffset);
            invalidateScrollLayout(scrollLayout.getCurrentStatus());
            refreshWidgetLoc(scrollLayout.getCurrentStatus());
        }
    }

    // 录音权限被拒绝
    @PermissionCancel(rquestCode = 12)
    public void permissionCancel() {
        // Clears the button's permission flag only if it was set, toasting once.
        if (audioRecordBt.hasRecordPermission()) {
            audioRecordBt.setHasRecordPromission(false);
            ToastUtil.showMsg(mContext, "权限拒绝后,可能导致功能无法正常使用!");
        }
    }

    public void refreshDrawView() {
        // Picks the newest type-6 media (ordered by f_time descending) as the sketch, and labels
        // the button to view or create it.
        if (taskInfo == null) {
            return;
        }

        String[] args = {tuBanKeyValue.get("f_id"), String.valueOf(6)};
        List<Media> medias = dataManager.selectMedias("f_galleryid=? and f_type = ?", args, "order by f_time desc", null, error);
        if (CollectionUtil.isNotEmpty(medias)) {//含有绘制草图任务
            this.drawMedia = medias.get(0);
            this.tv_draw.setText("查看调查草图");
            view_draw.setSelected(true);
        } else {
            this.drawMedia = null;
            this.tv_draw.setText("生成调查草图");
            view_draw.setSelected(false);
        }
    }

    public void refreshGzlqLayerDatas(double lon, double lat, String shape, String xzqdm, String placeName, String xzqdmsys, String zdmj, String kzxx) {
        // Applies the result of the point plot screen: coordinates, shape, and the optional code,
        // area and extra-text fields; then redraws, saves and zooms. Empty optional values leave
        // their fields unchanged.
        for (TaskField field : configTaskTuban.getTaskFields()) {
            if (field.f_fieldname.equals("f_requestid")) {
                tuBanKeyValue.put("f_requestid", field.getValue() == null ? null : (String) field.getValue());
                break;
            }
        }
        // num counts all seven names even when a value is skipped, so the loop stops once all
        // seven fields have been seen.
        int num = 0;
        for (TaskField field : configTaskTuban.getTaskFields()) {//保存标绘信息
            if (field.f_fieldname.equals("f_lat")) {
                field.setValue(lat);
                tuBanKeyValue.put("f_lat", String.valueOf(lat));
                num++;
            } else if (field.f_fieldname.equals("f_lon")) {
                field.setValue(lon);
                tuBanKeyValue.put("f_lon", String.valueOf(lon));
                num++;
            } else if (field.f_fieldname.equals("f_shape1")) {
                field.setValue(shape);
                tuBanKeyValue.put("f_shape1", shape);
                num++;
            } else if (field.f_fieldname.equals("f_shape")) {
                field.setValue(shape);
                tuBanKeyValue.put("f_shape", shape);
                num++;
            }else if (field.f_fieldname.equals("f_xzqdmsys")) {
                if(!TextUtils.isEmpty(xzqdmsys)) {
                    field.setValue(xzqdmsys);
                }
                num++;
            }else if (field.f_fieldname.equals("f_zdmj")) {
                if(!TextUtils.isEmpty(zdmj)) {
                    field.setValue(zdmj);
                }
                num++;
            }else if (field.f_fieldname.equals("f_kzxx")) {
                if(!TextUtils.isEmpty(kzxx)) {
                    field.setValue(kzxx);
                }
                num++;
            }
            if (num == 7) {
                break;
            }
        }

        // Order matters: the old sketch is deleted because the shape changed, the layer is
        // redrawn, and tab edits are flushed before the area fields below are written and pushed
        // to the tabs.
        refreshDikuaiView();
        deleteDrawScreenShot();
        refreshDrawView();
        isDrawShap = true;
        m_vdsPolygon.clear();
        arrowMarkers.clear();
        plotAreaChange = true;
        showLayerData();
        saveConfigTuBan();

        if (configTaskTuban != null) {
            int num1 = 0;

            for (TaskField field : configTaskTuban.getTaskFields()) {
                if (field.f_fieldname.equals("f_xzqdm")) {
                    if(!TextUtils.isEmpty(xzqdm)) {
                        field.setValue(xzqdm);
                        setTabRefreashField("f_xzqdm", field.getValue());
                    }
                    num1++;

                } else if (field.f_fieldname.equals("f_xzqmc")) {
                    if(!TextUtils.isEmpty(placeName)) {
                        field.setValue(placeName);
                        setTabRefreashField("f_xzqmc", field.getValue());
                    }
                    num1++;
                }else if (field.f_fieldname.equals("f_zl")) {
                    if(!TextUtils.isEmpty(placeName)) {
                        field.setValue(placeName);
                        setTabRefreashField("f_zl", field.getValue());
                    }
                    num1++;
                }
                if (num1 == 3) {
                    break;
                }
            }
            // The code lookup starts with the current right type as f_bm.
            getZddmAndRefresh(lon,lat,String.valueOf(getTabField("f_qllx")));
        }

        //刷新列表
        RxBus.getInstance().sendDataActoin("刷新数据", "refreshAdapter");
        // saveTemp persists everything, after the bus message has asked other lists to refresh.
        saveTemp();
        resetCloudIcon();

        focusAndZoomToShapeWithoutMedia();
    }

    /**
     * Applies a new polygon from the plot screen. It checks that the polygon has vertices and a
     * non-zero centre, stores it in both shape fields, recomputes centre and area, redraws and
     * saves. A null shape only shows a toast.
     */
    public void refreshLayerDatas(String shape, String xzqdm, String placeName, String xzqdmsys) {

        if(shape!=null) {
            byte[] bytes = GeometryUtil.getWkbFromWkt(shape);
            WKBReader wkbReader = new WKBReader();
            Geometry geometry = null;


            try {
                geometry = wkbReader.read(bytes);
            } catch (Exception e) {
                geometry = null;
                ToastUtil.showMsg(mContext, "加载多边形失败！" + e.toString());
                return;
            }

            ArrayList<GeoPoint> geoPointList = MapUtil.getGeoPointList(geometry);
            if (geoPointList == null || geoPointList.size() == 0) {
                ToastUtil.showMsgInCenterLong(mContext, "绘制地块信息丢失，请重绘");
                return;
            }
            long latBigSum = 0;
            long lonBigSum = 0;
            for (GeoPoint p : geoPointList) {
                latBigSum += p.mLat;
                lonBigSum += p.mLon;
            }
            // The centre is the integer mean of the E6 vertices divided by 1e6, as in
            // sendNewCloudQuery.
            double lat = latBigSum / geoPointList.size() / 1000000d;
            double lon = lonBigSum / geoPointList.size() / 1000000d;

            if(lat==0||lon==0){
                ToastUtil.showMsgInCenterLong(mContext, "绘制地块信息丢失，请重绘");
                return;
            }
            // f_requestid is copied into the mirror only when the mirror is empty.
            if (TextUtils.isEmpty(tuBanKeyValue.get("f_requestid"))){
                for (TaskField field : configTaskTuban.getTaskFields()) {
                    if (field.f_fieldname.equals("f_requestid")) {
                        tuBanKeyValue.put("f_requestid", field.getValue() == null ? null : (String) field.getValue());
                        break;
                    }
                }
            }

            tuBanKeyValue.put("f_shape", shape);
            for (TaskField field : configTaskTuban.getTaskFields()) {
                if (field.f_fieldname.equals("f_shape")) {
                    field.setValue(shape);
                    break;
                }
            }
            tuBanKeyValue.put("f_shape1", shape);
            for (TaskField field : configTaskTuban.getTaskFields()) {
                if (field.f_fieldname.equals("f_shape1")) {
                    field.setValue(shape);
                    break;
                }
            }
            if(!TextUtils.isEmpty(xzqdmsys)) {
                for (TaskField field : configTaskTuban.getTaskFields()) {
                    if (field.f_fieldname.equals("f_xzqdmsys")) {
                        field.setValue(xzqdmsys);
                        break;
                    }
                }
            }

            refreshDikuaiView();
            deleteDrawScreenShot();
            refreshDrawView();
            isDrawShap = true;
            m_vdsPolygon.clear();
            arrowMarkers.clear();
            plotAreaChange = true;
            showLayerData();
            saveConfigTuBan();

            int num = 0;
            for (TaskField field : configTaskTuban.getTaskFields()) {//保存标绘信息
                if (field.f_fieldname.equals("f_lat")) {
                    field.setValue(lat);
                    tuBanKeyValue.put("f_lat", String.valueOf(lat));
                    num++;
                } else if (field.f_fieldname.equals("f_lon")) {
                    field.setValue(lon);
                    tuBanKeyValue.put("f_lon", String.valueOf(lon));
                    num++;
                }
                if (num == 2) {
                    break;
                }
            }

            // Area in mu with one decimal: 6666.6 m² / 666.66 = 10.0.
            double area = garralin.tdtlibrary.util.Spatialcalculate.toArea(geoPointList);
            NumberFormat nf = new DecimalFormat("##0.0", new DecimalFormatSymbols(Locale.US));

            if (configTaskTuban != null) {
                int num1 = 0;

                for (TaskField field : configTaskTuban.getTaskFields()) {
                    if (field.f_fieldname.equals("f_tbmj")) {
                        field.setValue(Double.parseDouble(nf.format(area / 666.66)));
                        setTabRefreashField("f_tbmj", field.getValue());
                        num1++;
                    } else if (field.f_fieldname.equals("f_xzqdm")) {
                        if(!TextUtils.isEmpty(xzqdm)) {
                            field.setValue(xzqdm);
                            setTabRefreashField("f_xzqdm", field.getValue());
                        }
                        num1++;

                    } else if (field.f_fieldname.equals("f_xzqmc")) {
                        if(!TextUtils.isEmpty(placeName)) {
                            field.setValue(placeName);
                            setTabRefreashField("f_xzqmc", field.getValue());
                        }
                        num1++;
                    }
                    if (num1 == 3) {
                        break;
                    }
                }
            }

            //刷新列表
            RxBus.getInstance().sendDataActoin("刷新数据", "refreshAdapter");
            saveTemp();
            resetCloudIcon();

            focusAndZoomToShapeWithoutMedia();
        }else {
            ToastUtil.showMsgInCenterLong(mContext, "绘制地块信息丢失，请重绘");
        }
    }

    /**
     * Redraws the shape and, outside preview, reloads media from the database and draws types 1, 2
     * and 5. With zoom set it re-centres on the user, not on the shape.
     */
    public void refreshLayerDatas(boolean zoom) {
        m_vdsPolygon.clear();
        arrowMarkers.clear();

        showGalleryShapeLayer();

        if (!mIsOnlinePreview) {
            medias.clear();
            List<Media> ms = dataManager.selectMediasByGalleryId(tuBanKeyValue.get("f_id"), error);
            medias.addAll(ms);
            for (Media media : medias) {
                if (media.getType() == 1 || media.getType() == 2 || media.getType() == 5) {
                    showMediaLayer(media);
                }
            }
        }


        if (zoom && !mIsOnlinePreview) {
            locate(false);
        }
    }

    /**
     * Selects the nav button when there is no destination: no shape and no type-1 media with
     * non-zero coordinates. Preview checks the in-memory media, otherwise the database.
     */
    public void refreshNavIcon() {
        boolean hasPoint = false;
        List<GeoPoint> geoPoints = null;
        String strShape = tuBanKeyValue.get("f_shape1");
        if (TextUtils.isEmpty(strShape)) {
            strShape = tuBanKeyValue.get("f_shape");
        }

        geoPoints = MapUtil.getGeoPointList(strShape);
        if (geoPoints == null) {
            if (mIsOnlinePreview) {
                for (Media media : medias) {
                    if (media.getType() == 1) {
                        if (media.getLat() != 0 && media.getLon() != 0) {
                            hasPoint = true;
                            break;
                        }
                    }
                }
            } else {
                List<Media> medias = dataManager.selectMediasByGalleryId(tuBanKeyValue.get("f_id"), error);
                for (Media media : medias) {
                    if (media.getType() == 1) {
                        if (media.getLat() != 0 && media.getLon() != 0) {
                            hasPoint = true;
                            break;
                        }
                    }
                }
            }
        } else {
            hasPoint = true;
        }

        if (hasPoint) {
            snapDetailIvNav.setSelected(false);
        } else {
            snapDetailIvNav.setSelected(true);
        }
    }

    /**
     * Reloads the photo groups and their counts; only the auto-UI group photo fragment supports
     * this.
     */
    public void refreshPhotoNum(){
        if(this.photoFragment==null||!(this.photoFragment instanceof ConfigTaskAutoUiGroupPhotoFragment)){
            return;
        }
        ((ConfigTaskAutoUiGroupPhotoFragment) this.photoFragment).initData(false);
        ((ConfigTaskAutoUiGroupPhotoFragment)this.photoFragment).setGroupCount();
    }

    /**
     * Detaches and cleans up like destroyLayout, but keeps fragments, share state and preview
     * state.
     */
    @Override
    public void removeLayout() {
        super.removeLayout();

        mIsDeleted = false;

        if (snapDetailLayout != null) {
            mUiContainer.removeView(snapDetailLayout);
            snapDetailLayout = null;

            m_vdsPolygon.clear();
            arrowMarkers.clear();

            playingVideoMaker = null;
            medias.clear();
        }

        if (mGpsUtils != null && mOnSatelliteListener != null)
            mGpsUtils.removeOnSatelliteListener(mOnSatelliteListener);
        if (mGpsUtils != null)
            mGpsUtils.removeSatelliteListener();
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
        }catch (Exception e){
        }
    }

    /**
     * Picks the icon from the stored services of f_requestid: any in state 1 shows results, all in
     * state 3 shows the idle icon, anything else shows in progress. Example: states [3, 3, 0] give
     * the in-progress icon. A failed read leaves the icon as it is.
     */
    public void resetCloudIcon() {
        if (mIsOnlinePreview || TextUtils.isEmpty(tuBanKeyValue.get("f_requestid"))) {
            snapDetailIvCloud.setImageResource(R.drawable.new_cloud_icon_translucent);
            return;
        }
        CloudServiceRoot root = new CloudServiceRoot();
        root.setRequestId(tuBanKeyValue.get("f_requestid"));
        if (CloudDbManager.getInstance(mContext).getRootCloudQueryFromDbByRequestId(root, strErr)) {
            List<String> hasResults = new ArrayList<>();
            List<String> finishTask = new ArrayList<>();
            for (CloudService cloudService : root.getCloudServices()) {
                if (cloudService.state == 1) {
                    hasResults.add(cloudService.tag);
                }
                if (cloudService.state == 3) {
                    finishTask.add(cloudService.tag);
                }
            }
            if (hasResults.size() > 0) {
                snapDetailIvCloud.setImageResource(R.drawable.new_cloud_result_icon_translucent);
            } else if (finishTask.size() == root.getCloudServices().size()) {
                snapDetailIvCloud.setImageResource(R.drawable.new_cloud_icon_translucent);
            } else {
                snapDetailIvCloud.setImageResource(R.drawable.new_cloud_ing_icon_translucent);
            }
        }

    }

    /**
     * Shows the waiting state when VideoDb already has a request for this record.
     */
    public void resetVideoIcon() {
        if (VideoDb.getInstance(mContext).existsVideo(taskInfo.f_bizid, tuBanKeyValue.get("f_id"))) {
            task_detail_video_ll.setBackgroundResource(R.drawable.selector_audio_record_round_y);
            task_detail_video_iv.setImageDrawable(mContext.getResources().getDrawable(R.drawable.video_wait));
            task_detail_video_tv.setText("等待呼叫");
        } else {
            task_detail_video_ll.setBackgroundResource(R.drawable.selector_audio_record_round);
            task_detail_video_iv.setImageDrawable(mContext.getResources().getDrawable(R.drawable.video_request));
            task_detail_video_tv.setText("视频请求");
        }
    }

    /**
     * Highlights one media marker and hides the others; an empty id restores all markers. Playing
     * overlays are removed first. Selected photos and videos move the map to their position, and
     * type 5 also draws the estimated photo footprint.
     */
    public void setArrowMSEL(String mediaId) {
        if (playingVideoMaker != null) {
            m_vdsPolygon.remove(playingVideoMaker);
            playingVideoMaker = null;
        }
        if (playingPolygon != null) {
            m_vdsPolygon.remove(playingPolygon);
            playingPolygon = null;
        }
        Set<String> keys = arrowMarkers.keySet();
        Iterator<String> it = keys.iterator();
        while (it.hasNext()) {
            String key = it.next();
            if (key.equals(mediaId)) {//进行立即改变
                for (Media media : medias) {
                    if (media.getId().equals(key)) {
                        MapPos datalatlng = null;
                        if (media.getType() == 1) {
                            arrowMarkers.get(key).setStyle(getSelMSB().buildStyle());
                            arrowMarkers.get(key).setVisible(true);
                            if (media.getLon() != 0 && media.getLat() != 0) {
                                datalatlng = new MapPos(media.getLon(), media.getLat());
                            }
                        } else if (media.getType() == 2) {
                            arrowMarkers.get(key).setStyle(getSelMSB().buildStyle());
                            arrowMarkers.get(key).setVisible(true);
                            if (media.getVideoLocation() != null) {
                                if (media.getVideoLocation().itemsList != null && media.getVideoLocation().itemsList.size() > 0) {
                                    datalatlng = new MapPos(media.getVideoLocation().itemsList.get(0).x, media.getVideoLocation().itemsList.get(0).y);
                                }
                            }
                        } else if (media.getType() == 5) {
                            arrowMarkers.get(key).setStyle(getPlaneMSB(R.drawable.icon_photopoint_sel).buildStyle());
                            arrowMarkers.get(key).setVisible(true);
                            if (media.getLon() != 0 && media.getLat() != 0) {
                                datalatlng = new MapPos(media.getLon(), media.getLat());
                            }
                            // The azimuth must parse as a number; negative values wrap into
                            // 0..360, so −30 becomes 330.
                            double a = Double.valueOf(media.getAzimuth());
                            double zp = (a < 0 ? 360 + a : a);
                            MapPosVectorVector innerPolygons = new MapPosVectorVector();


                            PolygonStyleBuilder psBuilder = new PolygonStyleBuilder();
                            psBuilder.setColor(new Color(872349696));
                            LineStyleBuilder lineStyleBuilder = new LineStyleBuilder();
                            lineStyleBuilder.setColor(new Color(-16776961));
                            lineStyleBuilder.setWidth(2);
                            psBuilder.setLineStyle(lineStyleBuilder.buildStyle());

                            //计算照片大致覆盖范围
                            Polygon polygon = PhotoRangeCalculate.getPhotoRangePolygon(mContext, m_proj, media.getAltitude(), zp, media.getYuntai(),
                                    77d, media.getLon(), media.getLat(), psBuilder.buildStyle());
                            this.playingPolygon = polygon;
                            if (polygon != null) {
                                m_vdsPolygon.add(polygon);
                            }
                        } else if (media.getType() == 7) {
                            arrowMarkers.get(key).setStyle(getPlaneMSB(R.drawable.icon_photopoint_sel).buildStyle());
                            arrowMarkers.get(key).setVisible(true);
                            if (media.getVideoLocation() != null) {
                                if (media.getVideoLocation().itemsList != null && media.getVideoLocation().itemsList.size() > 0) {
                                    datalatlng = new MapPos(media.getVideoLocation().itemsList.get(0).x, media.getVideoLocation().itemsList.get(0).y);
                                }
                            }
                        }

                        if (datalatlng != null) {
                            // The stored position is WGS84 (lon, lat); moveToCenter converts it
                            // when the map uses GCJ-02.
                            moveToCenter(PubDef.MapPos84ToGeoPoint(datalatlng));
                        }
                        break;
                    }
                }
            } else if (mediaId.equals("")) {//大图恢复点标
                // Restoring after the full view: type 5 and 7 get the plane icon, others the
                // arrow, and every marker is shown.
                for (Media media : medias) {
                    if (media.getId().equals(key)) {
                        if (media.getType() == 5 || media.getType() == 7) {
                            arrowMarkers.get(key).setStyle(getPlaneMSB(R.drawable.icon_photopoint_normal).buildStyle());
                        } else {
                            arrowMarkers.get(key).setStyle(getNomalMSB().buildStyle());
                        }
                    }
                }
                arrowMarkers.get(key).setVisible(true);
            } else {
                arrowMarkers.get(key).setVisible(false);
            }
        }
    }

    /**
     * The null checks allow calls before initUI has run.
     */
    public void setBottomActionVisiable(boolean delVisiable, boolean shareVisiable) {
        if (delPhotoReal != null)
            delPhotoReal.setVisibility(delVisiable ? View.VISIBLE : View.GONE);
        if (savePhotoReal != null)
            savePhotoReal.setVisibility(shareVisiable ? View.VISIBLE : View.GONE);
    }

    public void setDrawChange(boolean drawChange) {
        this.drawChange = drawChange;
    }

    public void setScanMedias(List<Media> medias) {
    }

    /**
     * Keyboard shown: close the panel, lock it and hide the current mode's buttons. Keyboard
     * hidden: unlock, and if the panel is on screen restore the buttons for the visible audio or
     * shape tab. zjd records show the shape and sketch buttons on the audio tab instead of the
     * record button.
     */
    @Override
    public void showBaord(boolean show) {
        if (scrollLayout != null) {
            if (scrollLayout.getVisibility() == View.VISIBLE) {
                if (show) {
                    scrollLayout.setToClosed();
                    scrollLayout.setEnable(false);
                    if (!mIsOnlinePreview && bottomAction.getVisibility() == View.VISIBLE) {
                        bottomAction.setVisibility(View.GONE);
                    }
                    if (!mIsOnlinePreview && dikuaiImg.getVisibility() == View.VISIBLE) {
                        dikuaiImg.setVisibility(View.GONE);
                    }
                    if (!mIsOnlinePreview && view_draw.getVisibility() == View.VISIBLE) {
                        view_draw.setVisibility(View.GONE);
                    }
                    if (mIsOnlinePreview && bottomSaveShareBtn.getVisibility() == View.VISIBLE) {
                        bottomSaveShareBtn.setVisibility(View.GONE);
                    }
                    if (mCanCancel && bottomCancelShareBtn.getVisibility() == View.VISIBLE) {
                        bottomCancelShareBtn.setVisibility(View.GONE);
                    }
                } else {
                    scrollLayout.setEnable(true);
                    if (scrollLayout.getCurrentStatus() != ScrollLayout.Status.EXIT) {//如未关闭
                        ConfigTaskTab3Fragment tab3Fragment = tabFragments.get(TextUtils.isEmpty(showAudioTabName) ? "" : showAudioTabName);
                        if (tab3Fragment != null && tab3Fragment.isVisible()) {
                            if (mIsOnlinePreview) {
                                bottomAction.setVisibility(View.GONE);
                                dikuaiImg.setVisibility(View.GONE);
                                view_draw.setVisibility(View.GONE);
                                bottomSaveShareBtn.setVisibility(View.VISIBLE);
                                bottomCancelShareBtn.setVisibility(View.GONE);
                            } else if (mCanCancel) {
                                bottomAction.setVisibility(View.GONE);
                                dikuaiImg.setVisibility(View.GONE);
                                view_draw.setVisibility(View.GONE);
                                bottomSaveShareBtn.setVisibility(View.GONE);
                                bottomCancelShareBtn.setVisibility(View.VISIBLE);
                            } else {
                                if (taskInfo != null && "zjd".equals(taskInfo.f_remark)) {
                                    bottomAction.setVisibility(View.GONE);
                                    dikuaiImg.setVisibility(View.VISIBLE);
                                    view_draw.setVisibility(View.VISIBLE);
                                } else {
                                    bottomAction.setVisibility(View.VISIBLE);
                                    dikuaiImg.setVisibility(View.GONE);
                                    view_draw.setVisibility(View.GONE);
                                }
                                bottomSaveShareBtn.setVisibility(View.GONE);
                                bottomCancelShareBtn.setVisibility(View.GONE);
                            }
                        }
                        if (tabFragments != null && tabFragments.size() > 0) {
                            tab3Fragment = tabFragments.get(showWktTabName);
                            if (tab3Fragment != null && tab3Fragment.isVisible()) {
                                if (mIsOnlinePreview) {
                                    bottomAction.setVisibility(View.GONE);
                                    dikuaiImg.setVisibility(View.GONE);
                                    view_draw.setVisibility(View.GONE);
                                    bottomSaveShareBtn.setVisibility(View.VISIBLE);
                                    bottomCancelShareBtn.setVisibility(View.GONE);
                                } else if (mCanCancel) {
                                    bottomAction.setVisibility(View.GONE);
                                    dikuaiImg.setVisibility(View.GONE);
                                    view_draw.setVisibility(View.GONE);
                                    bottomSaveShareBtn.setVisibility(View.GONE);
                                    bottomCancelShareBtn.setVisibility(View.VISIBLE);
                                } else {
                                    bottomAction.setVisibility(View.GONE);
                                    if (taskInfo != null && "zjd".equals(taskInfo.f_remark))
                                        dikuaiImg.setVisibility(View.GONE);
                                    else
                                        dikuaiImg.setVisibility(View.VISIBLE);
                                    view_draw.setVisibility(View.GONE);
                                    bottomSaveShareBtn.setVisibility(View.GONE);
                                    bottomCancelShareBtn.setVisibility(View.GONE);
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Inverted flag: true hides the photo action bar, and false shows it outside share modes.
     * showBottomAction keeps the last request for the scroll listener, so
     * setSnapSaveBtVisiable(false) sets it true.
     */
    public void setSnapSaveBtVisiable(boolean show) {
        showBottomAction = !show;
        if (show) {
            bottomActionLayout.setVisibility(View.GONE);
        } else {
            if (!mCanCancel && !mIsOnlinePreview)
                bottomActionLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Registers the cloud-result and task-change receivers once as not exported, starts satellite
     * updates and attaches the panel.
     */
    @Override
    public void showLayout() {
        super.showLayout();
        if (cloudResultReciver == null) {
            cloudResultReciver = new CloudResultReceiver();
            ContextCompat.registerReceiver(mContext, cloudResultReciver, new IntentFilter("new.cloud.result"), ContextCompat.RECEIVER_NOT_EXPORTED);
        }
        if (mGalleryDelReceiver == null) {
            mGalleryDelReceiver = new GalleryDelReceiver();
            ContextCompat.registerReceiver(mContext, mGalleryDelReceiver, new IntentFilter("task.change"), ContextCompat.RECEIVER_NOT_EXPORTED);
        }
        if (mGpsUtils != null)
            mGpsUtils.addSatelliteListener();
        addLayout();
        ((MainActivity) mContext).hideSobotButton();
    }

    /**
     * Main entry: binds task and record, prepares the table, fills tuBanKeyValue, loads media and
     * builds the panel. It then creates the tab, photo and child fragments in one transaction.
     * Afterwards the layer, icons, zoom and work area are set. Approval status 8 makes the panel
     * read-only, and status 7 shows the approval-record button.
     */
    public void showLayout(ConfigTaskInfo taskInfo, ConfigTaskTuban configTaskTuban, String dbPath, boolean isNewAdd, boolean mIsOnlinePreview) {
        this.taskInfo = taskInfo;
        this.configTaskTuban = configTaskTuban;
        this.isNewAdd = isNewAdd;
        this.mIsOnlinePreview = mIsOnlinePreview;
        //记录一下页面是在哪个tab
        showAudioTabName = "";
        showWktTabName = "";
        //记录数据库路径
        this.dbPath = dbPath;
        //获取数据库管理类
        dataManager = ConfigTaskDataManagerFactory.getConfigTaskDataManager(mContext, dbPath, taskInfo.f_tablename, configTaskTuban.getTaskFields());
        //判断字段外部字段是否存在
        if (!dataManager.isFieldExist("f_altitude", new StringBuffer())) {
            // Columns read elsewhere are added when an older table lacks them; errors from these
            // calls are not inspected.
            dataManager.addFieldtoTable("f_altitude", "DOUBLE", new StringBuffer());
        }
        if (!dataManager.isFieldExist("f_yuntai", new StringBuffer())) {
            dataManager.addFieldtoTable("f_yuntai", "DOUBLE", new StringBuffer());
        }
        if (!dataManager.isFieldExist("f_jym", new StringBuffer())) {
            dataManager.addFieldtoTable("f_jym", "TEXT", new StringBuffer());
        }
        if (!dataManager.isFieldExist("f_sm3", new StringBuffer())) {
            dataManager.addFieldtoTable("f_sm3", "NVARCHAR2", new StringBuffer());
        }
        if (!dataManager.isFieldExist("f_roll", new StringBuffer())) {
            dataManager.addFieldtoTable("f_roll", "NVARCHAR2", new StringBuffer());
        }
        if (!dataManager.isFieldExist("f_jdgd", new StringBuffer())) {
            dataManager.addFieldtoTable("f_jdgd", "DOUBLE", new StringBuffer());
        }
        if (!dataManager.isFieldExist("f_35mmfocal", new StringBuffer())) {
            dataManager.addFieldtoTable("f_35mmfocal", "DOUBLE", new StringBuffer());
        }
        if (!dataManager.isFieldExist("f_zsdm", new StringBuffer())) {
            dataManager.addFieldtoTable("f_zsdm", "NVARCHAR2", new StringBuffer());
        }
        if (!dataManager.isFieldExist("f_psfyj", new StringBuffer())) {
            dataManager.addFieldtoTable("f_psfyj", "NVARCHAR2", new StringBuffer());
        }
        if (!dataManager.isFieldExist("f_psry", new StringBuffer())) {
            dataManager.addFieldtoTable("f_psry", "NVARCHAR2", new StringBuffer());
        }
        if (!dataManager.isFieldExist("f_psgd", new StringBuffer())) {
            dataManager.addFieldtoTable("f_psgd", "NVARCHAR2", new StringBuffer());
        }
        if (!dataManager.isFieldExist("f_dimwidth", new StringBuffer())) {
            dataManager.addFieldtoTable("f_dimwidth", "INTEGER", new StringBuffer());
        }
        if (!dataManager.isFieldExist("f_dimheight", new StringBuffer())) {
            dataManager.addFieldtoTable("f_dimheight", "INTEGER", new StringBuffer());
        }
        //字段赋值
        List<TaskField> fields = configTaskTuban.getTaskFields();
        // f_lon and f_ismycreate are stored with String.valueOf without a null check, so a null
        // value becomes the text "null".
        tuBanKeyValue.clear();
        for (TaskField field : fields) {
            if (field.f_fieldname.equals("f_id")) {
                tuBanKeyValue.put("f_id", field.getValue() != null ? (String) field.getValue() : null);
            } else if (field.f_fieldname.equals("f_shape")) {
                tuBanKeyValue.put("f_shape", field.getValue() != null ? (String) field.getValue() : null);
            } else if (field.f_fieldname.equals("f_shape1")) {
                tuBanKeyValue.put("f_shape1", field.getValue() != null ? (String) field.getValue() : null);
            } else if (field.f_fieldname.equals("f_requestid")) {
                tuBanKeyValue.put("f_requestid", field.getValue() != null ? (String) field.getValue() : null);
            } else if (field.f_fieldname.equals("f_status")) {
                tuBanKeyValue.put("f_status", field.getValue() != null ? String.valueOf(field.getValue()) : null);
            } else if (field.f_fieldname.equals("f_lat")) {
                tuBanKeyValue.put("f_lat", field.getValue() != null ? String.valueOf(field.getValue()) : null);
            } else if (field.f_fieldname.equals("f_lon")) {
                tuBanKeyValue.put("f_lon", String.valueOf(field.getValue()));
            } else if (field.f_fieldname.equals("f_ismycreate")) {
                tuBanKeyValue.put("f_ismycreate", String.valueOf(field.getValue()));
            } else if (field.f_fieldname.equals("f_tbbh")) {
                tuBanKeyValue.put("f_tbbh", field.getValue() != null ? String.valueOf(field.getValue()) : null);
            } else if (field.f_fieldname.equals("f_qlr")) {
                tuBanKeyValue.put("f_qlr", field.getValue() != null ? String.valueOf(field.getValue()) : null);
            } else if (field.f_fieldname.equals("f_sfydjzl")) {
                tuBanKeyValue.put("f_sfydjzl", field.getValue() != null ? String.valueOf(field.getValue()) : null);
            } else if (field.f_fieldname.equals("f_zdwz")) {
                tuBanKeyValue.put("f_zdwz", field.getValue() != null ? String.valueOf(field.getValue()) : null);
            } else if (field.f_fieldname.equals("f_djid")) {
                tuBanKeyValue.put("f_djid", field.getValue() != null ? String.valueOf(field.getValue()) : null);
            }
        }
        medias.clear();
        // Preview records have no rows, so the shared media list is shown instead.
        if (!mIsOnlinePreview) {
            List<Media> medias_ = dataManager.selectMedias("f_galleryid = ?", new String[]{tuBanKeyValue.get("f_id")}, null, null, error);
            medias.addAll(medias_);
        } else {
            //在线预览
            if (CollectionUtil.isNotEmpty(onlineMedias)) {
                medias.addAll(onlineMedias);
            }
        }

        // showLayout() attaches the panel, building the UI through initUI, which reads taskInfo.
        showLayout();

        //展示分类信息
        groupHelper = ConfigTaskGroupFactory.getFactory().getConfigTaskGroupHelper(dbPath, taskInfo.f_tablename);
        List<TabTaskInfo> tabInfos = groupHelper.getTabInfos();

        //先初始化每个分类对应的布局和显示名称
        initTabInfos(tabInfos);
        // Old tab fragments are removed from the manager before the map is cleared, so repeated
        // showLayout calls do not leave them in the frame.
        for (ConfigTaskTab3Fragment oldFragment : tabFragments.values()) {
            if (oldFragment.isAdded()) {
                supportFragmentManager.beginTransaction().remove(oldFragment).commitAllowingStateLoss();
            }
        }
        tabFragments.clear();
        nameTabView.clear();
        if (CollectionUtil.isNotEmpty(tabInfos)) {
            for (int i = 0; i < tabInfos.size(); i++) {
                TabTaskInfo tabInfo = tabInfos.get(i);
                ConfigTaskTab3Fragment cf = new ConfigTaskTab3Fragment(this.taskInfo, tabInfo, configTaskTuban,
                        isNewAdd, scrollLayout, mIsOnlinePreview
                );
                // Only the first three tabs get header slots; further tabs exist as fragments
                // without a header.
                tabFragments.put(tabInfo.tabName, cf);
                //取前3个tab的名称显示在界面上方
                if (i == 0) {
                    nameTabView.put(tabInfo.tabName, wjbsJbxxDetail);
                    tab1Tv.setText(tabInfo.tabName);
                    wjbsJbxxDetail.setVisibility(View.VISIBLE);
                    tab2.setVisibility(View.GONE);
                    wySnapDetail.setVisibility(View.GONE);
                } else if (i == 1) {
                    nameTabView.put(tabInfo.tabName, tab2);
                    tab2Tv.setText(tabInfo.tabName);
                    tab2.setVisibility(View.VISIBLE);
                    wySnapDetail.setVisibility(View.GONE);
                } else if (i == 2) {
                    nameTabView.put(tabInfo.tabName, wySnapDetail);
                    wyTitle.setText(tabInfo.tabName);
                    wySnapDetail.setVisibility(View.VISIBLE);
                }
            }
        }

        // A parent object id marks a child record; such records are saved without the upload
        // prompt.
        isChild = !TextUtils.isEmpty(taskInfo.f_parentobjid);

        if ("gzlq".equals(taskInfo.f_remark)) {
            snapDetailIvFocus.setImageResource(R.mipmap.icon_focus_locate_translucent);
        }

        //图片证据
        photoFragment = new ConfigTaskAutoUiGroupPhotoFragment(mApp, scrollLayout, this.taskInfo, configTaskTuban, dbPath, mIsOnlinePreview, onlineMedias);

        FragmentTransaction mFragmentTransaction = supportFragmentManager.beginTransaction();

        mFragmentTransaction.add(R.id.frame, photoFragment);
        if (tabFragments.size() != 0) {
            for (String key : tabFragments.keySet()) {
                if (tabFragments.get(key).isAdded()) {
                    mFragmentTransaction.remove(tabFragments.get(key));
                }
                mFragmentTransaction.add(R.id.frame, tabFragments.get(key));
                tabFragments.get(key).setOnKeyBoardLister(this);
            }
        }

        //判断是不是有子任务
        isParent = false;
        tabChid.setVisibility(View.GONE);
        // A child tab appears when lower-level configurations exist. A single configuration lends
        // its name; several use a generic title.
        if (!TextUtils.isEmpty(taskInfo.f_tableid)) {
            List<LownerConfigInfo> lowerConfigInfoList = AllConfigTaskInfoHelper.getHelper().getLowerConfigTaskByParentId(taskInfo.f_tableid);
            if (!CollectionUtil.isEmpty(lowerConfigInfoList)) {
                tabChid.setVisibility(View.VISIBLE);
                isParent = true;
                if (lowerConfigInfoList.size() == 1) {
                    tabChildTv.setText(lowerConfigInfoList.get(0).configTaskName);
                } else {
                    tabChildTv.setText("地块信息");
                }
            }
        }

        childTaskTubenFragment = new ConfigChildTaskTubenFragment(taskInfo, configTaskTuban, isParent);
        childTaskTubenFragment.setOnKeyBoardLister(this);
        // Opening a child detaches this panel, clears its layer and shows the child through the
        // detail manager from mUiMgr. showChild lets showLayoutFromStack return to the child tab.
        childTaskTubenFragment.setOnChildTubanClickListener(new ConfigChildTaskTubenFragment.OnChildTubanClickListener() {
            @Override
            public void onTubanClick(ConfigTaskInfo taskInfo, ConfigTaskTuban taskTuban) {
                showChild = true;
                hiddenLayout();
                mUiContainer.removeView(snapDetailLayout);
                m_vdsPolygon.clear();
                arrowMarkers.clear();
                playingVideoMaker = null;
                mUiMgr.getConfigTaskTubanNewDetailMgr().showLayout(taskInfo, taskTuban, dbPath, false, false);
            }
        });
        mFragmentTransaction.add(R.id.frame, childTaskTubenFragment);

        tabScreenshot.setVisibility(View.GONE);

        mFragmentTransaction.commitAllowingStateLoss();//提交
        // Runs the pending transaction now, so the fragments are added before showTabFragment or
        // showPhotoFG below.
        supportFragmentManager.executePendingTransactions();

        if (isNewAdd) {
            //直接显示分组属性
            showTabFragment(tab1Tv.getText().toString());
        } else {
            showPhotoFG(true);
        }

        // Enables saving and starts change tracking clean.
        isNeedSave = true;

        //记录是否修改过
        plotAreaChange = false;
        drawChange = false;


        this.showLayerData();
        resetCloudIcon();
        resetVideoIcon();
        //刷新导航图标
        refreshNavIcon();
        refreshDikuaiView();
        refreshDrawView();

        // Zooms to the record, or to the user when the record has no location.
        if (!focusAndZoomToGalleryShape()) {
            locate(false);
        }

        // Own records hide the sync button unless their status is 4 or 5.
        if (tuBanKeyValue.get("f_ismycreate").equals("1") && !String.valueOf(4).equals(tuBanKeyValue.get("f_status")) && !String.valueOf(5).equals(tuBanKeyValue.get("f_status"))) {
            ivSync.setVisibility(View.GONE);
        } else {
            ivSync.setVisibility(View.VISIBLE);
        }

        if (taskInfo != null && ("zjd".equals(taskInfo.f_remark) || "xsjb".equals(taskInfo.f_remark))) {
            task_2_task.setVisibility(View.GONE);
        }

        if (taskInfo != null && taskInfo.configWorkArea()) {
            refreshAndChooseWorkArea();
        }

        // Approval status 8 makes the panel read-only: the frame intercepts touches and the shape,
        // record and task buttons are disabled. f_status must be present here, since equals is
        // called on it.
        if (this.taskInfo.f_isapprove == 1 && tuBanKeyValue.get("f_status").equals(String.valueOf(8))) {
            ((OnInterceptFramLayout) frameLayout).setIntercept(true);
            dikuaiImg.setEnabled(false);
            audioRecordBt.setEnabled(false);
            task_2_task.setEnabled(false);
            scrollLayout.needIntercepted = true;
        } else {
            ((OnInterceptFramLayout) frameLayout).setIntercept(false);
            dikuaiImg.setEnabled(true);
            audioRecordBt.setEnabled(true);
            task_2_task.setEnabled(true);
            scrollLayout.needIntercepted = false;
        }

        // Status 7 on approval tasks reveals the button that loads the approval history.
        if (this.taskInfo.f_isapprove == 1 && tuBanKeyValue.get("f_status").equals(String.valueOf(7))) {
            viewResetDetail.setVisibility(View.VISIBLE);
        }
        // Fetches the approval history on a worker and shows it in a dialog on the UI thread.
        viewResetDetail.setOnClickListener(new View.OnClickListener() {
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
                        List records = new ArrayList<>();
                        String sydjId = tuBanKeyValue.get("f_id");
                        boolean res = mApp.getSurveyLogic().getApproveRecord2(taskInfo.f_bizid, sydjId, records, strErr);
                        ThreadUtil.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (mProgressDialog != null && mProgressDialog.isShowing()) {
                                    mProgressDialog.dismiss();
                                }
                                if (res) {
                                    ApproveRecordDialog dialog = new ApproveRecordDialog(mContext, records);
                                    dialog.show();
                                    dialog.setWidthRatio(0.9);
                                } else {
                                    ToastUtil.showMsgInCenterLong(mContext, "获取详情失败：" + strErr.toString());
                                }
                            }
                        });
                    }
                });
            }
        });

    }

    /**
     * Stores taskFields and regionFilterList for the merge screen before the normal setup.
     */
    public void showLayout(ConfigTaskInfo taskInfo, ConfigTaskTuban configTaskTuban, String dbPath, boolean isNewAdd, boolean mIsOnlinePreview,
                           List<TaskField> taskFields, List<RegionEntity> regionFilterList) {

        this.taskFields = taskFields;
        this.regionFilterList = regionFilterList;

        this.showLayout(taskInfo, configTaskTuban, dbPath, isNewAdd, mIsOnlinePreview);
    }

    /**
     * Entry for shared records: keeps the media, chat and share ids, then calls the five-argument
     * form with name as dbPath and isParent as isNewAdd.
     */
    public void showLayout(ConfigTaskInfo configTaskInfo,
                           ConfigTaskTuban configTaskTuban,
                           String name,
                           boolean isParent,
                           boolean isOnlinePreview,
                           List<Media> onlineMedias,
                           boolean canCancel,
                           String shareId,
                           String uuid,
                           String msgId) {
        this.onlineMedias = onlineMedias;
        this.mChatMsgId = msgId;
        this.mCanCancel = canCancel;
        this.mShareId = shareId;
        this.mUserTarget = uuid;
        this.showLayout(configTaskInfo, configTaskTuban, name, isParent, isOnlinePreview);
    }

    /**
     * When returning from a child opened here, the child tab is selected again, the layer is
     * redrawn and the panel view is re-attached to mUiContainer. Offsets are then reapplied for
     * the current state.
     */
    @Override
    public void showLayoutFromStack() {
        if (isParent && showChild) {
            showChild = false;
            showChildFG();
            showLayerData();
            if (snapDetailLayout != null) {
                if (snapDetailLayout.getParent() != null) {
                    ((ViewGroup) snapDetailLayout.getParent()).removeView(snapDetailLayout);
                }
                ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT);
                mUiContainer.addView(snapDetailLayout, layoutParams);
            }
        }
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
     * 方法说明：显示媒体图标
     */
    public void showMediaLayer(Media media) {
        // Draws one media marker, replacing any earlier marker with the same id, and keeps the
        // media in medias. Rotation is (360 − azimuth) % 360, so 90 becomes 270. Type 1 needs an
        // azimuth, type 5 one that is not "null"; types 2 and 7 are placed at the first item of
        // their videorecord JSON.
        if(arrowMarkers!=null&&arrowMarkers.containsKey(media.getId())) {
            m_vdsPolygon.remove(arrowMarkers.get(media.getId()));
            arrowMarkers.remove(media.getId());
        }
        Marker marker = null;

        if(media.getType()==1&&!TextUtils.isEmpty(media.getAzimuth())) {
            MapPos onlineLoc= null;
            if(mApp.is_gcj02){
                onlineLoc = GCJ02Util.gps84ToGcj02(media.getLat(),media.getLon());
            }else{
                onlineLoc = new MapPos(media.getLon(),media.getLat());
            }
            marker = new Marker(PubDef.getPosOnMapFrom84(m_proj, onlineLoc),
                    getNomalMSB().buildStyle());
            marker.setRotation((360 - StringUtil.getFloat(media.getAzimuth(), 0)) % 360);
        }
        if(media.getType()==5) {
            if(!TextUtils.isEmpty(media.getAzimuth())&&!"null".equals(media.getAzimuth())) {

                MapPos onlineLoc = null;
                if(mApp.is_gcj02){
                    onlineLoc = GCJ02Util.gps84ToGcj02(media.getLat(), media.getLon());
                }else{
                    onlineLoc =  new MapPos(media.getLon(), media.getLat());
                }
                marker = new Marker(PubDef.getPosOnMapFrom84(m_proj, onlineLoc),
                        getPlaneMSB(R.drawable.icon_photopoint_normal).buildStyle());
                marker.setRotation((360 - StringUtil.getFloat(media.getAzimuth(), 0)) % 360);
            }
        }
        else if(media.getType()==7||media.getType()==2) {
            if(!TextUtils.isEmpty(media.getVideorecord())) {
                VideoLocation videoLocation = null;
                try {
                    // Both key spellings are accepted: "starttime" or "startime", and "x"/"y" or
                    // "lon"/"lat". Altitude and yuntai are optional.
                    JSONObject videorecord = new JSONObject(media.getVideorecord());
                    videoLocation = new VideoLocation();
                    if (videorecord.has("starttime"))
                        videoLocation.starttime = videorecord.getDouble("starttime");
                    else
                        videoLocation.starttime = videorecord.getDouble("startime");
                    videoLocation.endtime = videorecord.getDouble("endtime");
                    videoLocation.timeinterval = videorecord.getInt("timeinterval");
                    JSONArray itemsArr = videorecord.getJSONArray("items");
                    videoLocation.itemsList = new ArrayList<VideoLocation.Item>();
                    for (int i = 0; i < itemsArr.length(); i++) {
                        JSONObject itemObj = (JSONObject) itemsArr.get(i);
                        VideoLocation.Item videoLocation2 = videoLocation.new Item();
                        videoLocation2.position = itemObj.getInt("position");
                        if (itemObj.has("x"))
                            videoLocation2.x = itemObj.getDouble("x");
                        else
                            videoLocation2.x = itemObj.getDouble("lon");
                        if (itemObj.has("y"))
                            videoLocation2.y = itemObj.getDouble("y");
                        else
                            videoLocation2.y = itemObj.getDouble("lat");
                        videoLocation2.angel = itemObj.getDouble("angel");
                        if (itemObj.has("altitude")) {
                            videoLocation2.altitude = itemObj.getDouble("altitude");
                        }
                        if (itemObj.has("yuntai")) {
                            videoLocation2.yuntai = itemObj.getDouble("yuntai");
                        }

                        videoLocation.itemsList.add(videoLocation2);
                    }
                    // The parsed track is kept on the media for setArrowMSEL and updateVideoMSEL.
                    // Any JSON error drops the marker for this media.
                    media.setVideoLocation(videoLocation);
                } catch (JSONException ex) {
                    ex.printStackTrace();
                    videoLocation = null;
                }
                if (videoLocation != null && videoLocation.itemsList != null && videoLocation.itemsList.size() > 0) {
                    MapPos onlineLoc = null;
                    if(mApp.is_gcj02){
                        onlineLoc = GCJ02Util.gps84ToGcj02(videoLocation.itemsList.get(0).y,videoLocation.itemsList.get(0).x);
                    }else{
                        onlineLoc =  new MapPos(videoLocation.itemsList.get(0).x, videoLocation.itemsList.get(0).y);
                    }
                    if (media.getType() == 7)
                        marker = new Marker(PubDef.getPosOnMapFrom84(m_proj, onlineLoc),
                                getPlaneMSB(R.drawable.icon_photopoint_normal).buildStyle());
                    else
                        marker = new Marker(PubDef.getPosOnMapFrom84(m_proj, onlineLoc),
                                getNomalMSB().buildStyle());
                    marker.setRotation((float) (360 - videoLocation.itemsList.get(0).angel) % 360);
                }
            }
        }

        if(marker!=null) {
            m_vdsPolygon.add(marker);
            arrowMarkers.put(media.getId(), marker);
        }

        // 增加轨迹点
        if (media.getType() == 1 || media.getType() == 2 || media.getType() == 5) {
            // Types 1, 2 and 5 are replaced in medias by id or appended; type 7 is not tracked
            // here.
            boolean exist = false;
            for (int i = 0; i < medias.size(); i++) {
                Media m = medias.get(i);
                if (media.getId().equals(m.getId())) {
                    medias.set(i, media);
                    exist = true;
                }
            }
            if (!exist) {
                medias.add(media);
            }
        }
    }

    /**
     * 方法说明：显示拍照界面
     */
    public void showPhotoFG(boolean isBack) {
        // 隐藏所有Fragment
        FragmentTransaction show = null;
        // Shows the photo fragment and hides every other fragment of the activity's manager; only
        // the share button of the current mode stays visible.
        show = supportFragmentManager.beginTransaction();
        for (Fragment fragment : supportFragmentManager.getFragments()) {
            show.hide(fragment);
        }
        show.show(photoFragment)
                .commitAllowingStateLoss();
        photoSnapDetail.setSelected(true);
        wySnapDetail.setSelected(false);
        wjbsJbxxDetail.setSelected(false);
        tab2.setSelected(false);
        tabChid.setSelected(false);
        tabScreenshot.setSelected(false);

        if (scrollLayout != null && scrollLayout.getCurrentStatus() != ScrollLayout.Status.EXIT) {
            if (mIsOnlinePreview) {
                bottomAction.setVisibility(View.GONE);
                dikuaiImg.setVisibility(View.GONE);
                view_draw.setVisibility(View.GONE);
                bottomSaveShareBtn.setVisibility(View.VISIBLE);
                bottomCancelShareBtn.setVisibility(View.GONE);
            } else {
                if (mCanCancel) {
                    bottomAction.setVisibility(View.GONE);
                    dikuaiImg.setVisibility(View.GONE);
                    view_draw.setVisibility(View.GONE);
                    bottomSaveShareBtn.setVisibility(View.GONE);
                    bottomCancelShareBtn.setVisibility(View.VISIBLE);
                } else {
                    bottomAction.setVisibility(View.GONE);
                    dikuaiImg.setVisibility(View.GONE);
                    view_draw.setVisibility(View.GONE);
                    bottomSaveShareBtn.setVisibility(View.GONE);
                    bottomCancelShareBtn.setVisibility(View.GONE);
                }
            }

        }
    }

    /**
     * Public path into backBtnClick for other screens.
     */
    public void snapBackBtnClick() {
        backBtnClick();
    }

    /**
     * 方法说明：更新视频选中图标
     */
    public void updateVideoMSEL(String mediaId, int selPos) {
        // Shows where a video frame was taken. All media markers are hidden and one marker is
        // placed at item selPos of the media's track. Type 7 also gets the footprint polygon, with
        // its angle wrapped into 0..360. An out-of-range selPos draws nothing.
        for (Media m : medias) {
            if (mediaId.equals(m.getId())) {
                for (String mid : arrowMarkers.keySet()) {
                    Marker marker = arrowMarkers.get(mid);
                    marker.setVisible(false);
                }
                // 更新航类图标位置
                if (playingVideoMaker != null) {
                    m_vdsPolygon.remove(playingVideoMaker);
                    playingVideoMaker = null;
                }
                if (playingPolygon != null) {
                    m_vdsPolygon.remove(playingPolygon);
                    playingPolygon = null;
                }
                if (m.getVideoLocation() != null
                        && m.getVideoLocation().itemsList != null
                        && m.getVideoLocation().itemsList.size() > 0
                        && selPos < m.getVideoLocation().itemsList.size()) {
                    MapPos onlineLoc = null;
                    if(mApp.is_gcj02){
                        onlineLoc = GCJ02Util.gps84ToGcj02(m.getVideoLocation().itemsList.get(selPos).y,m.getVideoLocation().itemsList.get(selPos).x);
                    }else{
                        onlineLoc =  new MapPos(m.getVideoLocation().itemsList.get(selPos).x, m.getVideoLocation().itemsList.get(selPos).y);
                    }
                    if (m.getType() == 7) {
                        double cameraAngle = m.getVideoLocation().itemsList.get(selPos).angel;
                        if (cameraAngle < 0) {
                            cameraAngle += 360;
                        }

                        MapPosVectorVector v = new MapPosVectorVector();
                        PolygonStyleBuilder polygonStyleBuilder = new PolygonStyleBuilder();
                        polygonStyleBuilder.setColor(new Color(0x33ff0000));
                        LineStyleBuilder lineStyleBuilder = new LineStyleBuilder();
                        lineStyleBuilder.setColor(new Color(0xff0000ff));
                        lineStyleBuilder.setWidth(2.0f);
                        polygonStyleBuilder.setLineStyle(lineStyleBuilder.buildStyle());

                        playingPolygon = PhotoRangeCalculate.getPhotoRangePolygon(
                                this.mContext,
                                this.m_proj,
                                m.getVideoLocation().itemsList.get(selPos).altitude,
                                cameraAngle,
                                m.getVideoLocation().itemsList.get(selPos).yuntai,
                                77.0,
                                m.getVideoLocation().itemsList.get(selPos).x,
                                m.getVideoLocation().itemsList.get(selPos).y,
                                polygonStyleBuilder.buildStyle());

                        if (playingPolygon != null) {
                            m_vdsPolygon.add(playingPolygon);
                        }
                        playingVideoMaker = new Marker(PubDef.getPosOnMapFrom84(m_proj, onlineLoc),
                                getPlaneMSB(R.drawable.icon_photopoint_sel).buildStyle());
                    }
                    else {
                        playingVideoMaker = new Marker(PubDef.getPosOnMapFrom84(m_proj, onlineLoc),
                                getSelMSB().buildStyle());
                    }
                    playingVideoMaker.setRotation((float) (360 - m.getVideoLocation().itemsList.get(selPos).angel) % 360);
                    m_vdsPolygon.add(playingVideoMaker);
                }
                break;
            }
        }
    }

    /**
     * 说明：云查询结果广播接收器，相关云查询结果更新时刷新云查询图标
     */
    class CloudResultReceiver extends BroadcastReceiver {

        /**
         * Refreshes the cloud icon when a broadcast id belongs to a service of this record's
         * request.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null)
                return;
            if (configTaskTuban != null) {
                ArrayList<String> cloudIds = intent.getStringArrayListExtra("ids");
                if (CollectionUtil.isEmpty(cloudIds))
                    return;

                if (!TextUtils.isEmpty(tuBanKeyValue.get("f_requestid"))) {
                    CloudServiceRoot root = new CloudServiceRoot();
                    root.setRequestId(tuBanKeyValue.get("f_requestid"));
                    boolean ret = CloudDbManager.getInstance(mContext)
                            .getRootCloudQueryFromDbByRequestId(root, strErr);
                    if (ret && CollectionUtil.isNotEmpty(root.getCloudServices())) {
                        for (BaseCloudService cloudService : root.getCloudServices()) {
                            for (String cid : cloudIds) {
                                if(cloudService.id.equals(cid)){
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
