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

public class ConfigTaskTubanNewDetailMgr extends BaseLayout implements View.OnClickListener, BaseFragment.OnKeyBoardLister {
    /**
     * These values are compared with taskInfo.f_remark to pick task-type specific handling, as
     * with gzlq in the upload handler.
     */
    public static final String TASK_ZJGG = "zjgg";
    public static final String TASK_ZJGG_FK = "zjgg_fkxzfgd";
    public static final String TASK_GZLQ = "gzlq";
    public static final String TASK_XSJB = "xsjb";
    public static final String TASK_ZJD = "zjd";
    /**
     * Column names matched against TaskField.f_fieldname. Some constant names differ from their
     * values: F_WKT is f_spot and F_AUDIO is f_speak, so search by value.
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
    private LinearLayout bottomActionLayout;
    private View splitView;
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
    private View view_task_base;
    private View divider_base;
    //是否为共享假数据
    private boolean mIsOnlinePreview;
    private List<Media> onlineMedias;
    private String mChatMsgId;
    private String mShareId;
    private String mUserTarget;
    private boolean mCanCancel = false;
    private ConfigChildTaskTubenFragment childTaskTubenFragment;
    private LinearLayout backPhotoReal;
    private LinearLayout savePhotoReal;
    private LinearLayout delPhotoReal;
    private ImageView ivDikuai;
    private TextView tvDikuai;
    private boolean showChild;
    ProgressDialog mProgressDialog;
    private ProgressDialog mProgress;
    private boolean isChild;
    private boolean isParent;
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
    private boolean plotAreaChange;
    private boolean drawChange;
    private View view_bg;
    private View view_draw;
    private TextView tv_draw;
    private ImageView iv_syn_media;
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

    private boolean isNewAdd;//是否是新增
    private String dbPath;//数据库表路径
    ConfigTaskDataManager dataManager;
    private ScrollLayout scrollLayout;
    private TextView task_detail_video_tv;
    private ImageView task_detail_video_iv;
    private LinearLayout task_detail_video_ll;
    private int minOffset;
    private int maxOffset;
    private int exitOffset;
    private FrameLayout frameLayout;
    private LinearLayout bottomAction;
    private LinearLayout tab2;
    private List<TaskField> taskFields;
    private BasePhotoFragment photoFragment;
    ConfigTaskInfo taskInfo;
    private ImageView mapSginin;
    private LocationOverlay myLocationOverlay;
    private GeoPoint lastLoca;
    private Polygon playingPolygon;
    private Marker playingVideoMaker;
    private DataExportDialog uploadDialog;
    private CloudResultReceiver cloudResultReciver;
    private GalleryDelReceiver mGalleryDelReceiver;

    private List<Media> medias = new ArrayList<>();
    private boolean isNeedSave;
    //地块图层
    LocalVectorDataSource m_vdsPolygon = null;
    private VectorLayer m_layerPolygon = null;
    private Projection m_proj;
    private Hashtable<String, Marker> arrowMarkers = new Hashtable<>();
    StringBuffer error = new StringBuffer();
    ConfigTaskTuban configTaskTuban;

    /**
     * Keyed by tab name. showAudioTabName and showWktTabName select entries from this map.
     */
    private Map<String, ConfigTaskTab3Fragment> tabFragments = new Hashtable<>();
    private boolean isDrawShap = false;
    private List<RegionEntity> workAreaList = new ArrayList<>();
    private boolean mIsDeleted = false;
    private ConfigTaskGroupHelper groupHelper;
    private StringBuffer strErr = new StringBuffer();
    Map<String, String> tuBanKeyValue = new HashMap<>();
    private Map<String, View> nameTabView = new HashMap<>();
    private List<CloudService> cloudServices;
    /**
     * Empty until a tab name is assigned. A lookup with "" finds no fragment, so the tab-specific
     * branches are skipped.
     */
    private String showAudioTabName = "";
    private String showWktTabName = "";
    String[] permissions = {"android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.RECORD_AUDIO",
            "android.permission.CAMERA"};
    List<String> mPermissionList = new ArrayList<>();
    int MY_PERMISSION_APPLY = 1;
    private boolean isStartLocation = false;
    private List<RegionEntity> regionFilterList = new ArrayList<>();
    private boolean m_bVideoResult = false;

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
            // Map widgets are hidden only when the panel is fully closed. Every other state shows
            // them.
            if (status == ScrollLayout.Status.CLOSED) {
                if (snapDetailWidgets != null) {
                    snapDetailWidgets.setVisibility(View.GONE);
                }
            } else {
                if (snapDetailWidgets != null) {
                    snapDetailWidgets.setVisibility(View.VISIBLE);
                }
            }
            // EXIT hides the panel. The edit controls are hidden in edit mode, the save-share
            // button in online preview, and the cancel-share button when cancelling is allowed.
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
                // tabFragments is a Hashtable, which throws on a null key. The "" defaults of
                // showAudioTabName and showWktTabName keep this lookup safe before a tab name is
                // set.
                Fragment audioFragment = tabFragments.get(showAudioTabName);
                if (audioFragment != null && audioFragment.isVisible()) {
                    // The bottom edit actions appear only in edit mode with a loaded task. Online
                    // preview and cancellable shares keep them hidden.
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
                    Fragment wktFragment = tabFragments.get(showWktTabName);
                    if (wktFragment != null && wktFragment.isVisible()) {
                        // The plot drawing button is offered only when the wkt tab is visible, the
                        // data is not an online preview, and a task is loaded.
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

                // showBottomAction is declared after this listener but is read when the callback
                // runs, so its current value is used.
                if (photoFragment != null && photoFragment.isVisible() && showBottomAction && !mCanCancel && !mIsOnlinePreview) {
                    bottomActionLayout.setVisibility(View.VISIBLE);
                }
            }
            // Runs for every final state, including EXIT, so widget positions always follow the
            // panel.
            refreshWidgetLoc(status);
            if (photoFragment != null) {
                photoFragment.onScrollChange();
            }
            if (screenshotFragment != null) {
                screenshotFragment.onScrollChange();
            }
        }

    };
    private boolean showBottomAction = false;
    private boolean m_bResult = false;

    // 处理上传结果及进度消息
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            // Message codes: 111 upload done, 112 upload failed (obj holds the reason), 113
            // progress (arg1, arg2), 221 data already reported, 220 preprocessing failed (obj
            // holds the reason). Only 111 and 221 reach viewBack() at the end. Every other code
            // returns first and leaves the detail view open.
            int what = message.what;
            if (what == 111) {
                List<TaskField> fields = configTaskTuban.getTaskFields();
                String id = null;
                // Stops scanning once both f_status and f_id have been seen. Only the first f_id
                // value found is used.
                int found = 0;
                for (TaskField field : fields) {
                    if (field.f_fieldname.equals(F_STATUS)) {
                        // The status change is only written to the database by updateData below.
                        // If the id is missing, the change stays on the in-memory fields.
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
                // Without an f_id value there is no row to match in the update, so this is
                // reported as an upload failure.
                if (id == null) {
                    uploadDialog.dismiss();
                    Toast.makeText(mContext, "\u4e0a\u4f20\u5931\u8d25" + strErr.toString(), Toast.LENGTH_SHORT).show();
                    return;
                }
                // For the gzlq task type, the code returned by the server for this id is copied
                // into f_djid. This must happen before updateData so the code is saved in the same
                // update. Entities with an empty code leave f_djid unchanged.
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
                // Any failure here returns before the media update, the broadcast and viewBack.
                if (!dataManager.updateData(configTaskTuban, "f_id =? ", new String[]{id})) {
                    uploadDialog.dismiss();
                    Toast.makeText(mContext, "\u4e0a\u4f20\u5931\u8d25" + strErr.toString(), Toast.LENGTH_SHORT).show();
                    return;
                }
                // Marks as uploaded the media of this record whose f_type is 1, 2 or 3. A failure
                // here only shows a message; the upload still counts as successful.
                if (!dataManager.updateMediaStatus(true,
                        " f_galleryid = ? and ( f_type = ? or f_type =? or f_type =? )",
                        new String[]{id, String.valueOf(1), String.valueOf(2), String.valueOf(3)})) {
                    ToastUtil.showMsg(mContext, "\u66f4\u65b0\u5a92\u4f53\u4fe1\u606f\u9519\u8bef!");
                }
                uploadDialog.dismiss();
                Toast.makeText(mContext, "\u4e0a\u4f20\u6210\u529f\uff01", Toast.LENGTH_SHORT).show();
                // Receivers use the bizid extra to find the task whose data was uploaded. The same
                // broadcast is sent when the server says the data was already reported (221).
                Intent intent = new Intent("task.uploaded");
                intent.putExtra("bizid", taskInfo.f_bizid);
                mContext.sendBroadcast(intent);
                Toast.makeText(mContext, "\u4e0a\u4f20\u6210\u529f\uff01", Toast.LENGTH_SHORT).show();
            } else if (what == 112) {
                String reason = (String) message.obj;
                uploadDialog.dismiss();
                Toast.makeText(mContext, "\u4e0a\u4f20\u5931\u8d25\uff1a" + reason, Toast.LENGTH_SHORT).show();
                return;
            } else if (what == 113) {
                // Progress messages do not close the dialog, so later messages can still update
                // it.
                uploadDialog.updateProgress(message.arg1, message.arg2);
                return;
            } else if (what == 221) {
                uploadDialog.dismiss();
                Toast.makeText(mContext, "\u6570\u636e\u5df2\u7ecf\u63d0\u62a5\uff01", Toast.LENGTH_SHORT).show();
                Intent intent = new Intent("task.uploaded");
                intent.putExtra("bizid", taskInfo.f_bizid);
                mContext.sendBroadcast(intent);
            } else {
                // Codes other than those listed are ignored. No dialog is dismissed for them.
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
    private StringBuffer strCloudAreaCode = new StringBuffer();
    private StringBuffer strLocationName = new StringBuffer();
    private StringBuffer returnId = new StringBuffer();
    /**
     * This field initializer casts mContext to MainActivity. Creating this layout from any other
     * context throws ClassCastException.
     */
    private FragmentManager supportFragmentManager = ((MainActivity) mContext).getSupportFragmentManager();
    private ScreenshotFragment screenshotFragment;
    private RegionEntity chosenRegion;

    class GalleryDelReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing isAdd extra counts as an add. Only an explicit false reaches the taskIds
            // branch.
            boolean isAdd = intent.getBooleanExtra("isAdd", true);
            if (!isAdd) {
                intent.getStringArrayListExtra("taskIds");
            }
        }
    }
}
