/*
 * Runs the detail sheet for one mission over the map: read-only basic info, editable jz fields,
 * attached photos, scans and videos, and a polygon, label and photo-marker layer on the map view.
 * The mission field holds the last saved values; edits collect in editMission, and media edits go
 * to a copy store in MissionDbManager2 that saveJzInfo moves into the main store. Save, clear and
 * cloud-query jobs run on worker threads, set requestSucceeded and errorMsg, then send
 * resultHandler a message whose what code (3, 4 or 5) picks the main-thread follow-up. Camera,
 * viewer and picker screens report back through handleActivityResult under request codes 21 to 25.
 * Broadcast receivers act at once while the sheet is visible; otherwise they set a pending flag
 * that showLayoutFromStack consumes.
 */
package com.garralin.cloudquery_leader.wyjz;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.core.content.ContextCompat;

import app.adapter2.MediaGridAdapter;
import app.db.MissionDbManager2;
import app.dialog.SuccessDialog;
import app.dialog.TextDialog;
import app.location2.LocationOverlay;
import app.log.LogUtils2;
import sort.MissionMediaComparator;
import app.base64.MissionUtil;
import app.base64.SignatureUtil;

import com.garralin.cloudquery_gansu.R;
import com.garralin.cloudquery_leader.BaseLayout;
import com.garralin.cloudquery_leader.MainActivity;
import com.garralin.cloudquery_leader.MgrRegistry;
import com.garralin.cloudquery_leader.PicViewActivity;
import com.garralin.cloudquery_leader.VideoViewActivity;
import com.garralin.cloudquery_leader.app.Common;
import com.garralin.cloudquery_leader.app.GeoBound;
import com.garralin.cloudquery_leader.app.GridSpacingItemDecoration;
import com.garralin.cloudquery_leader.app.PubDef;
import com.garralin.cloudquery_leader.app.Spatialcalculate;
import com.garralin.cloudquery_leader.app.SurveyApp;
import com.garralin.cloudquery_leader.app.SurveyLogic;
import com.garralin.cloudquery_leader.camera.CameraActivity;
import com.garralin.cloudquery_leader.camera.TakePicActivity;
import com.garralin.cloudquery_leader.cloud.bean.CloudAnalyzeMode;
import com.garralin.cloudquery_leader.cloud.bean.CloudMod;
import com.garralin.cloudquery_leader.cloud.bean.CloudService;
import com.garralin.cloudquery_leader.cloud.db.CloudDbManager;
import com.garralin.cloudquery_leader.cloud.util.CloudUtil;
import com.garralin.cloudquery_leader.photopicker.PhotoPickerActivity;
import com.garralin.cloudquery_leader.util.AssetUtil;
import com.garralin.cloudquery_leader.util.ConnectUtil;
import com.garralin.cloudquery_leader.util.DencryptUtil;
import com.garralin.cloudquery_leader.util.DensityUtil;
import com.garralin.cloudquery_leader.util.EditTextUtil;
import com.garralin.cloudquery_leader.util.FileUtil;
import com.garralin.cloudquery_leader.util.GpsUtils;
import com.garralin.cloudquery_leader.util.ImageUtil;
import com.garralin.cloudquery_leader.util.MapUtil;
import com.garralin.cloudquery_leader.util.Md5Util;
import com.garralin.cloudquery_leader.util.PhoneUtil;
import com.garralin.cloudquery_leader.util.StringUtil;
import com.garralin.cloudquery_leader.util.ThreadUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.cloudquery_leader.util.ViewUtil;
import com.garralin.cloudquery_leader.view.HighlightMessageDialog;
import com.garralin.cloudquery_leader.view.NavGuideDialog;
import com.garralin.cloudquery_leader.widget.scroll.ScrollLayout;
import com.garralin.cloudquery_leader.wyjz.bean.MediaTypeDef;
import com.garralin.cloudquery_leader.wyjz.bean.Mission;
import com.garralin.cloudquery_leader.wyjz.bean.MissionMedia;
import com.garralin.cloudquery_leader.wyjz.bean.PhotoTypeDef;
import com.garralin.cloudquery_leader.wyjz.bean.PolygonFillStyle;
import com.garralin.mobile.core.MapBounds;
import com.garralin.mobile.core.MapPos;
import com.garralin.mobile.core.MapVec;
import com.garralin.mobile.core.ScreenBounds;
import com.garralin.mobile.core.ScreenPos;
import com.garralin.mobile.core.Variant;
import com.garralin.mobile.datasources.LocalSpatialIndexType;
import com.garralin.mobile.datasources.LocalVectorDataSource;
import com.garralin.mobile.layers.VectorLayer;
import com.garralin.mobile.projections.Projection;
import com.garralin.mobile.styles.LineStyleBuilder;
import com.garralin.mobile.styles.MarkerStyleBuilder;
import com.garralin.mobile.styles.PolygonStyleBuilder;
import com.garralin.mobile.vectorelements.Marker;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.io.ParseException;
import com.vividsolutions.jts.io.WKBWriter;
import com.vividsolutions.jts.io.WKTReader;

import garralin.tdtlibrary.util.GeoPoint;


import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lifecycle goes through the BaseLayout hooks. showLayout and addLayout build or reveal the view.
 * hiddenLayout hides it, detaches the three map layers and records camera and sheet state, which
 * showLayoutFromStack restores. backBtnClick decides whether to leave, and destroyLayout tears
 * down views, layers and receivers.
 */
public class MissionDetailMgr extends BaseLayout {
	
   private static final String TAG = "MissionDetailMgr";

   //视图容器
   private ViewGroup rootView;
   
   //返回按钮
   private ImageView backBtn;

   //顶部按钮组
   private TextView gpsStatusText;
   private ImageView gpsStatusIcon;
   /**
    * Sliding sheet holding the three tabs; its status (OPENED, CLOSED or EXIT) drives the pull
    * icon and the bottom margin of the map widget panel.
    */
   private ScrollLayout contentScroll;

   //控件容器
   private ViewGroup widgetsPanel;
   private View locateBtn;
   private View focusBtn;
   /**
    * Icon follows mission.cloudService.state through updateCloudIcon: 0 shows a query in progress,
    * 1 a finished query, and any other value or no service shows the no-query icon.
    */
   private ImageView cloudBtn;

   //基本信息面板
   private ViewGroup infoScroll;
   private View jbxxTopHeader;
   private ImageView jbxxArrowIcon;
   private View jbxxTopDivider;
   private View jbxxDetailPanel;
   private TextView taskNameText;
   private TextView tblxText;
   private TextView bzsmText;
   private TextView bzsmLookText;
   /**
    * Built only by fillBasicInfo when the remark is long enough to show bzsmLookText, so the look
    * link is the only way this dialog is opened.
    */
   private TextDialog remarkDialog;
   private EditText bianhaoEdit;
   private TextView bianhaoLabel;
   private LinearLayout newBianhaoRow;
   private View newBianhaoView;
   private EditText newBianhaoEdit;
   private View xzqdmRow;
   private TextView xzqdmText;
   private View xzqdmDivider;
   private TextView xzqmcText;
   private View xzqmcDivider;
   private View xzqmcRow;
   private TextView mianjiText;
   private EditText mianjiEdit;
   private TextView mianjiModifyText;
   private TextView tzText;
   private TextView nydlText;
   private TextView sxText;
   private TextView xzbText;
   private TextView yzbText;
   private ImageView tbjtIcon;
   private TextView tbjtLoadText;

   //关联信息面板
   private View relationTopHeader;
   private ImageView relationArrowIcon;
   private View relationDetailPanel;
   private TextView villageCodeText;
   private TextView villageNameText;
   private TextView sfzyjbntText;
   private TextView sfbaText;
   private TextView gzqlxdmText;

   //调查界址面板
   private ViewGroup jzScroll;
   private View jzTopHeader;
   private ImageView jzArrowIcon;
   private View jzDetailPanel;
   private View wyjgRow;
   private View wyjgYesBtn;
   private View wyjgNoBtn;
   private EditText wylxEdit;
   private EditText wyjlEdit;
   private TextView wyrddlText;
   private LinearLayout tbyzxYesBtn;
   private LinearLayout tbyzxNoBtn;
   private LinearLayout sfjzYesBtn;
   private LinearLayout sfjzNoBtn;
   private TextView wjzlxText;
   private EditText wybzEdit;
   private EditText jzsmEdit;
   private TextView dcbzText;
   private EditText bghqsdwmcEdit;
   private TextView bghqsxzText;
   private TextView tbbjText;
   private TextView tbbjDrawText;
   private TextView czcbzText;
   private TextView gdxhbzText;
   private EditText xxtbkdEdit;
   private View gdxxDetailPanel;
   private ImageView gdxxArrowIcon;
   private LinearLayout gdlxYesBtn;
   private LinearLayout gdlxNoBtn;
   private View othersDetailPanel;
   private ImageView othersArrowIcon;
   private View sfjzRow;
   private View sfjzDivider;
   private View wjzlxRow;
   private View wjzlxDivider;
   private View wybzRow;
   private View wybzDivider;
   private View wyjgDivider;

   //附件资料面板
   private ViewGroup attachScroll;
   private ViewGroup attachTabHeader;
   private RelativeLayout picTabBtn;
   private RelativeLayout scanTabBtn;
   private RelativeLayout videoTabBtn;
   private View photoPanel;
   private TextView farPhotoCountText;
   private TextView nearPhotoCountText;
   private TextView featurePhotoCountText;
   private RecyclerView farPhotoList;
   private RecyclerView nearPhotoList;
   private RecyclerView featurePhotoList;
   private View scanPanel;
   private RecyclerView scanList;
   private View videoPanel;
   private RecyclerView videoList;

   //底部按钮组
   private ViewGroup deleteBtnRow;
   private ViewGroup guideBtnRow;
   private ViewGroup cleanBtnRow;
   private ViewGroup keepBtnRow;

   //标签页头部
   private ImageView pullIcon;
   private ViewGroup infoTabHeader;
   private ViewGroup jzTabHeader;

   //收发器
   private MissionDelReceiver missionDelReceiver;
   private TaskDelReceiver taskDelReceiver;
   private CloudResultReceiver cloudResultReceiver;
   private GpsCountReceiver gpsCountReceiver;

   /**
    * Attachment sub-tab: 1 photos, 2 scans, 3 videos. It is also sent as the media type to the
    * photo picker and scan camera, whatever type the adapter reports.
    */
   private int mediaPicType;
   /**
    * One list per media slot group; each adapter wraps the same list instance, so these lists are
    * only cleared and refilled, never replaced, or the adapters would show stale data.
    */
   private List<MissionMedia> farMedias;
   private List<MissionMedia> nearMedias;
   private List<MissionMedia> featureMedias;
   private List<MissionMedia> scanMedias;
   private List<MissionMedia> videoMedias;
   private MediaGridAdapter farAdapter;
   private MediaGridAdapter nearAdapter;
   private MediaGridAdapter featureAdapter;
   private MediaGridAdapter scanAdapter;
   private MediaGridAdapter videoAdapter;
   /**
    * Marker size handed to MarkerStyleBuilder together with setScaleWithDPI(true), so it scales
    * with screen density.
    */
   private float markerSize;
   /**
    * Union of the three photo lists, rebuilt in reloadMediaLists and fed to addMediaMarkers; scans
    * and videos are not in it because only type 1 media get map markers.
    */
   private List<MissionMedia> allMedias;

   private Projection mapProjection;
   /**
    * Sources and layers are made in initLayer, detached and reattached as the sheet hides and
    * returns, and set to null in destroyLayout; markerSource must exist whenever a photo has a
    * markerOverlay.
    */
   private LocalVectorDataSource polygonSource;
   private LocalVectorDataSource textSource;
   private LocalVectorDataSource markerSource;
   public VectorLayer polygonLayer;
   public VectorLayer textLayer;
   public VectorLayer markerLayer;

   /**
    * Camera and sheet state captured by hiddenLayout and replayed by showLayoutFromStack after
    * another screen has used the shared map view.
    */
   private MapPos savedFocusPos;
   private float savedZoom;
   private ScrollLayout.Status savedScrollStatus;

   /**
    * Single progress dialog shared by the save, clear and cloud-query jobs; each resultHandler
    * branch dismisses it.
    */
   private ProgressDialog progressDialog;

   private static final DetailType defaultDetailType = DetailType.BASIC;
   private MissionDetailMgr.DetailType currentDetailType;
   private int mapType;
   /**
    * openOffset and exitOffset are computed once in the constructor; addLayout copies them into
    * maxOffset and exitOffsetValue, which the sheet, the widget margin and the zoom box all read.
    */
   private int openOffset;
   private int maxOffset;
   private int exitOffset;
   private int exitOffsetValue;
   /**
    * mapType and offlineMapPath are forwarded to the photo camera; the path is sent only when
    * mapType is 4 and the path is non-empty.
    */
   private String offlineMapPath;
   private String pathSeparator;

   /**
    * mission holds the saved state shown on the map; editMission receives every edit and is
    * compared against mission to detect changes, then copied back into it after a successful save.
    */
   private Mission mission;
   private Mission editMission;
   /**
    * Set by any media capture, import or deletion; cleared by a successful save or clear, or when
    * the user discards changes.
    */
   private boolean mediaChanged;
   /**
    * Result of the last field comparison in hasUnsavedChanges or saveJzInfo; reloadMediaLists also
    * sets it when the copy store reports change type -2.
    */
   private boolean infoChanged;
   /**
    * Set by resetMissionState when a state-1 mission is cleared, so the clear result repaints the
    * polygon once and then resets the flag.
    */
   private boolean needsStyleRefresh;
   /**
    * Set right before deleteMission calls backBtnClick, so the unsaved-changes check is bypassed
    * for a mission that no longer exists; destroyLayout resets it.
    */
   private boolean missionDeleted;
   /**
    * Set by the delete receivers while the sheet is hidden; showLayoutFromStack then exits instead
    * of reshowing, and clears both flags.
    */
   private boolean sourceDeleted;
   private boolean taskDeleted;
   /**
    * Marks a cloud result that arrived while hidden; showLayoutFromStack reloads the service and
    * clears it.
    */
   private boolean cloudResultPending;
   /**
    * One-shot bypass set by confirmDiscardChanges and cleared on the exit path of backBtnClick.
    */
   private boolean skipUnsavedCheck;
   /**
    * Compared with mission.state in destroyLayout; a difference triggers the mission.state.change
    * broadcast.
    */
   private int initialState;
   /**
    * Written by worker threads and read by resultHandler after the message arrives; it starts
    * true.
    */
   private boolean requestSucceeded;
   private boolean gpsRefreshPending;
   private PolygonFillStyle fillStyle;
   /**
    * Fetched lazily from the app on the first locate call and reused afterwards.
    */
   private LocationOverlay locationOverlay;
   /**
    * selectedMedia is the highlighted item in lists and markers; clickedMedia is the item last
    * opened in a viewer, which becomes selected when the viewer returns.
    */
   private MissionMedia selectedMedia;
   private MissionMedia clickedMedia;
   /**
    * Key filled by verifyCertificate; an empty buffer means no verification has succeeded yet, and
    * the key is used to sign captured photos.
    */
   private StringBuffer keyBuffer;
   /**
    * Shared error buffer that database and service calls append messages to, on both main and
    * worker threads; its text feeds toasts and crash logs.
    */
   private StringBuffer errorMsg;

   /**
    * Keeps the pull icon and the widget panel position in step with wherever the sheet comes to
    * rest, including drags by the user.
    */
   private ScrollLayout.OnScrollChangedListener scrollListener = new ScrollLayout.OnScrollChangedListener() {
      @Override
      public void onScrollFinished(ScrollLayout.Status status) {
         switch (status) {
            case OPENED:
            case EXIT:
               pullIcon.setImageResource(R.drawable.pull_up);
               break;
            case CLOSED:
               pullIcon.setImageResource(R.drawable.pull_down);
               break;
            default:
               break;
         }

         // CLOSED leaves the widget margin as it was, because refreshWidgetLoc only handles OPENED
         // and EXIT.
         refreshWidgetLoc(status);
         Log.i("MissionDetailMgr", "onScrollFinished: " + status.name());
      }

      @Override
      public void onChildScroll(int top) {
      }

      @Override
      public void onScrollProgressChanged(float progress) {
      }
   };

   /**
    * Created with the no-argument Handler constructor, so it binds to the Looper of the thread
    * constructing this manager; worker jobs post their results here to touch views safely. Codes:
    * 3 save, 4 clear, 5 cloud query.
    */
   private Handler resultHandler = new Handler() {
      @Override
      public void handleMessage(Message msg) {
         Context context;
         StringBuilder crashLog;
         String tail;
         switch (msg.what) {
            case 3: //信息保存结果
               progressDialog.dismiss();
               // On success both change flags drop, and the polygon is repainted only when the
               // saved state differs from the one on the map.
               if (requestSucceeded) {
                  mediaChanged = false;
                  infoChanged = false;
                  if (mission.state != editMission.state) {
                     mission.state = editMission.state;
                     refreshPolygonStyle();
                  }

                  editMission.isApply = false;
                  // Copies the jz fields from editMission back into mission, so the next
                  // comparison in hasUnsavedChanges finds the two equal.
                  mission.getJzinfoFromAnother(editMission);
                  ToastUtil.showMsg(mContext, "保存成功！");
               } else {
                  ToastUtil.showMsg(mContext, "保存失败：" + String.valueOf(errorMsg));
                  LogUtils2.writeCrashLog(mContext, "保存失败：" + errorMsg);
               }
               break;
            case 4: //清除结果
               progressDialog.dismiss();
               // Success refills editMission from the cleared mission and redraws every tab from
               // it; failure restores the earlier editMission that confirmClearMission passed as
               // msg.obj.
               if (requestSucceeded) {
                  mediaChanged = false;
                  editMission.getJzinfoFromAnother(mission);
                  ToastUtil.showMsg(mContext, "清除成功！");
                  fillBasicInfo(mission);
                  fillJzInfo(mission);
                  // Lists are refilled from the copy store, and markers are rebuilt for whatever
                  // photos remain there.
                  reloadMediaLists(mission);
                  if (needsStyleRefresh) {
                     refreshPolygonStyle();
                     needsStyleRefresh = false;
                  }
               } else {
                  editMission = (Mission) msg.obj;
                  ToastUtil.showMsg(mContext, "清除失败！");
                  context = mContext;
                  crashLog = new StringBuilder();
                  tail = "清除失败：";
                  LogUtils2.writeCrashLog(context, crashLog.append(tail).append(errorMsg).toString());
               }
               break;
            case 5: //云查询结果
               progressDialog.dismiss();
               if (requestSucceeded) {
                  final SuccessDialog successDialog = new SuccessDialog(mContext);
                  successDialog.setCancelable(false);
                  successDialog.setCanceledOnTouchOutside(false);
                  successDialog.show();
                  // Rx timer closes the success dialog after 3000 ms on the main thread; the
                  // dialog cannot be cancelled by the user meanwhile.
                  Observable.timer(3000L, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread())
                     .subscribe(new Consumer<Long>() {
                        @Override
                        public void accept(Long aLong) throws Exception {
                           successDialog.dismiss();
                        }
                     });
                  CloudService cloudService = (CloudService) msg.obj;
                  // State 0 marks the query as in progress before it is stored, so updateCloudIcon
                  // shows the in-query icon until a CloudResultReceiver broadcast reports a new
                  // state.
                  cloudService.state = 0;
                  if (!CloudDbManager.getInstance(mContext).addNewCloudToDb(cloudService, errorMsg)) {
                     ToastUtil.showMsg(mContext, "将云查询记录写入数据库失败：" + String.valueOf(errorMsg));
                  }

                  mission.cloudService = cloudService;
                  updateCloudIcon(mission.cloudService.state);
               } else {
                  progressDialog.dismiss();
                  context = mContext;
                  tail = "云查询请求失败：";
                  ToastUtil.showMsg(context, tail + String.valueOf(errorMsg));
               }
               break;
            default:
               break;
         }

      }
   };

   /**
    * context must be a MainActivity, since it is cast for the base projection and later for the
    * map view. Fields start empty; the view itself is built on the first addLayout.
    */
   public MissionDetailMgr(Context context, ViewGroup uiContainer, MgrRegistry mgrs) {
      super(context, uiContainer, mgrs);
      this.pathSeparator = "/";
      this.keyBuffer = new StringBuffer();
      this.farMedias = new ArrayList<>();
      this.nearMedias = new ArrayList<>();
      this.featureMedias = new ArrayList<>();
      this.scanMedias = new ArrayList<>();
      this.videoMedias = new ArrayList<>();
      this.markerSize = 18.0F;
      this.allMedias = new ArrayList<>();
      this.mapProjection = null;
      this.polygonSource = null;
      this.textSource = null;
      this.markerSource = null;
      this.polygonLayer = null;
      this.textLayer = null;
      this.markerLayer = null;
      this.currentDetailType = defaultDetailType;
      this.mediaPicType = 1;

      this.mission = null;
      this.editMission = null;

      this.selectedMedia = null;
      this.clickedMedia = null;
      this.requestSucceeded = true;

      this.mapProjection = ((MainActivity) context).getBaseProjection2();

      // Open height is 45% of the real screen height plus 45 dp; for example, 2400 px high at
      // density 3 gives 1080 + 135 = 1215 px.
      openOffset = (int) (DensityUtil.getRealHeight(mContext) * 0.45)
         + DensityUtil.dip2px(mContext, 45.0F);
      // Exit height is 48 dp + 45 dp = 93 dp, for example 186 px at density 2.
      exitOffset = DensityUtil.dip2px(mContext, 48.0F)
         + DensityUtil.dip2px(mContext, 45.0F);
      Log.i("MissionDetailMgr", "MissionDetailMgr: " + openOffset);

      this.errorMsg = new StringBuffer();

      progressDialog = new ProgressDialog(mContext);
      Common.SetProgressDialog(progressDialog, 0);
   }

   /**
    * Drops all media shown for the mission and deletes its copy-store rows; backBtnClick calls it
    * on exit so unsaved media edits are discarded. Only the three photo adapters are released
    * here; destroyLayout releases the scan and video adapters.
    */
   public void clearCopyMedias(String missionId) {
      removeMarkerOverlays();

      this.farMedias.clear();
      this.nearMedias.clear();
      this.featureMedias.clear();
      this.scanMedias.clear();
      this.videoMedias.clear();

      farAdapter = null;
      nearAdapter = null;
      featureAdapter = null;

      // getInstance is checked for null before use, and a failed delete is only logged; the lists
      // are already clear either way.
      if (MissionDbManager2.getInstance(mContext) == null ||
         !MissionDbManager2.getInstance(mContext).deleteAllMediaFromCopy(missionId, errorMsg)) {
         LogUtils2.writeCrashLog(mContext, "deleteCopyMedias " + errorMsg);
         Log.e(TAG, errorMsg.toString());
      }
   }

   /**
    * Only type 1 media carry map markers. The three photo lists are merged first so one loop
    * removes each marker from markerSource and clears its reference.
    */
   private void removeMarkerOverlays() {
      List<MissionMedia> useMedias = new ArrayList<>();
      useMedias.addAll(farMedias);
      useMedias.addAll(nearMedias);
      useMedias.addAll(featureMedias);

      for (MissionMedia media : useMedias) {
         if (media.type == 1) {
            if (media.markerOverlay != null) {
               markerSource.remove(media.markerOverlay);
               media.markerOverlay = null;
            }
         }
      }
   }

   /**
    * A self-created mission still in state 0 always counts as unsaved. Otherwise a media change
    * decides the result. Only when there is none are the free-text fields read into
    * editMission and compared, and the result is also kept in infoChanged.
    */
   private boolean hasUnsavedChanges() {

      if (mission.isMyCreate && mission.state == 0) {
         return true;
      } else if (mediaChanged) {
         return mediaChanged;
      } else {

         if (mission != null && editMission != null) {
            // The text fields are not bound to editMission while the user types, so they are read
            // here before the comparison; the pickers and toggle buttons write editMission
            // directly.
            editMission.wylx = wylxEdit.getText().toString().trim();
            editMission.wyjl = wyjlEdit.getText().toString().trim();
            editMission.jzsm = jzsmEdit.getText().toString().trim();
            editMission.wybz = wybzEdit.getText().toString().trim();
            editMission.bghqsdwmc = bghqsdwmcEdit.getText().toString().trim();
            editMission.xxtbkd = xxtbkdEdit.getText().toString().trim();
            // contrastJzinfoWithAnother is negated, so infoChanged is true when the jz fields
            // differ.
            infoChanged = !mission.contrastJzinfoWithAnother(editMission);
         }

         return infoChanged;
      }
   }

   /**
    * Stores a value chosen in the shared choice panel. The option codes match those that the
    * open*Editor methods pass to loadChoices: 3 wjzlx, 4 tbbj, 5 gdxhbz, 6 wyrddl, 7 dcbz, 8
    * czcbz, 9 bghqsxz. Other codes are ignored.
    */
   public void applyPickedValue(String value, int option) {
      switch (option) {
         case 3:
            editMission.wjzlx = value;
            wjzlxText.setText(StringUtil.getString(value, ""));
            // Only "LXJZ" shows the wybz row; any other choice hides it and empties wybzEdit, so
            // the next read into editMission stores an empty wybz.
            if (value.equals("LXJZ")) {
               wybzRow.setVisibility(View.VISIBLE);
               wybzDivider.setVisibility(View.VISIBLE);
            } else {
               wybzRow.setVisibility(View.GONE);
               wybzDivider.setVisibility(View.GONE);
               wybzEdit.setText("");
            }
            break;
         case 4:
            editMission.tbbj = value;
            this.tbbjText.setText(StringUtil.getString(value, ""));
            break;
         case 5:
            this.editMission.gdxhbz = value;
            gdxhbzText.setText(StringUtil.getString(value, ""));
            break;
         case 6:
            this.editMission.wyrddl = value;
            wyrddlText.setText(StringUtil.getString(value, ""));
            break;
         case 7:
            editMission.dcbz = value;
            dcbzText.setText(StringUtil.getString(value, ""));
            break;
         case 8:
            editMission.czcbz = value;
            czcbzText.setText(StringUtil.getString(value, ""));
            break;
         case 9:
            this.editMission.bghqsxz = value;
            bghqsxzText.setText(StringUtil.getString(value, ""));
            break;
         default:
            break;
      }
   }

   /**
    * Ignored unless this layout is in the stack. Codes: 21 photo camera, 22 scan camera (video),
    * 23 picture viewer, 24 video viewer, 25 photo picker. An OK result from 23 or 24 carrying
    * isDel deletes the media; any other OK or CANCELED result from 23 or 24 falls through to
    * select clickedMedia.
    */
   public void handleActivityResult(int requestCode, int resultCode, Intent data) {
      Log.i("MissionDetailMgr", "onActivityResult: ");
      if (!this.isLayoutInStack()) {
         return;
      }

      if (resultCode == Activity.RESULT_OK) {
         if (requestCode == 21) {
            echoCapturedPic(data);
            return;
         }
         if (requestCode == 22) {
            echoVideo(data);
            return;
         }
         // Codes 21, 22 and 25 have returned by this point, so only 23 and 24 reach the delete
         // check or the selection code below.
         if (requestCode != 23 && requestCode != 24) {
            if (requestCode == 25) {
               echoAlbumPics(data);
            }
            return;
         }
         // The viewer passes the deleted item through Common.getDelMedia. Its marker is removed,
         // the list and adapter updated, the copy-store row deleted and the change flag written;
         // database failures are only logged.
         if (data.getBooleanExtra("isDel", false)) {
            mediaChanged = true;
            MissionMedia pictureMedia = Common.getDelMedia();
            if (pictureMedia.type == 1 && pictureMedia.markerOverlay != null) {
               markerSource.remove(pictureMedia.markerOverlay);
            }

            // Builds WYJZ_PATH/<xzqdm>_<xzqmc>/video/JCTB_<jcbh>_<index>.mp4 for every deleted
            // type. The name follows the prefix_number_suffix form that deleteVideoFiles parses.
            FileUtil.deleteFile(SurveyApp.WYJZ_PATH + File.separator + this.mission.xzqdm + "_"
               + this.mission.xzqmc + File.separator + "video" + File.separator
               + "JCTB_" + pictureMedia.jcbh + "_" + pictureMedia.index + ".mp4");
            removeMedia(pictureMedia.type, pictureMedia.subType, pictureMedia);
            if (MissionDbManager2.getInstance(mContext) == null ||
               !MissionDbManager2.getInstance(mContext).deleteMediaFromCopy(mission.id, pictureMedia.type,
                  pictureMedia.subType, pictureMedia.index, errorMsg)) {
               Log.e(TAG, errorMsg.toString());
            }

            if (MissionDbManager2.getInstance(mContext) == null
               || !MissionDbManager2.getInstance(mContext).saveMediaChange(pictureMedia.jctbid, pictureMedia.jcbh,
               true, pictureMedia.areaCode, errorMsg)) {
               Log.e(TAG, "onActivityResult: " + errorMsg);
            }
            return;
         }
      } else if (resultCode != Activity.RESULT_CANCELED || requestCode != 23 && requestCode != 24) {
         return;
      }

      // Reopening the item that is already selected changes nothing; otherwise the old highlight
      // is cleared before clickedMedia is highlighted in its list and on the map.
      MissionMedia currentMedia = selectedMedia;
      if (currentMedia != null && clickedMedia != null && currentMedia == clickedMedia) {
         return;
      }

      deselectMedia();
      selectClickedMedia();
      selectedMedia = clickedMedia;
   }

   /**
    * Receivers use this to choose between acting at once and leaving a pending flag.
    */
   @Override
   protected boolean isVisible() {
      return rootView != null && rootView.getVisibility() == View.VISIBLE;
   }

   /**
    * Reapplies both offsets and snaps the sheet back to its current status, so a new container
    * height takes effect without changing the state the user chose.
    */
   @Override
   public void onContentLayoutHeightChange(int newHeight) {
      Log.i("haha", "onContentLayoutHeightChange: " + DensityUtil.getShowScreenHeight(mContext) + ", " + DensityUtil.getRealHeight(mContext));
      contentScroll.setMaxOffset(maxOffset);
      contentScroll.setExitOffset(exitOffsetValue);
      refreshWidgetLoc(this.contentScroll.getCurrentStatus());
      invalidateScrollLayout(this.contentScroll.getCurrentStatus());
   }

   /**
    * Moves the sheet to the given status with no scroll gesture; other values leave it where it
    * is.
    */
   private void invalidateScrollLayout(ScrollLayout.Status status) {
      switch (status) {
         case OPENED:
            this.contentScroll.setToOpen();
            break;
         case CLOSED:
            this.contentScroll.setToClosed();
            break;
         case EXIT:
            this.contentScroll.setToExit();
            break;
         default:
            break;
      }

   }

   /**
    * Called only when addLayout inflates a new rootView, so each receiver is registered once per
    * view; unregisterReceivers in destroyLayout undoes it. The first three use
    * RECEIVER_NOT_EXPORTED, so only broadcasts from inside the app reach them.
    */
   private void initBroadcast() {
      this.missionDelReceiver = new MissionDelReceiver();
      ContextCompat.registerReceiver(this.mContext,
         missionDelReceiver, new IntentFilter("source.mission.del"), ContextCompat.RECEIVER_NOT_EXPORTED);

      this.taskDelReceiver = new TaskDelReceiver();
      ContextCompat.registerReceiver(this.mContext, taskDelReceiver, new IntentFilter("source.task.del"), ContextCompat.RECEIVER_NOT_EXPORTED);

      this.cloudResultReceiver = new CloudResultReceiver();
      ContextCompat.registerReceiver(this.mContext, cloudResultReceiver, new IntentFilter("new.cloud.result"), ContextCompat.RECEIVER_NOT_EXPORTED);

      this.gpsCountReceiver = new GpsCountReceiver();
      this.mContext.registerReceiver(gpsCountReceiver, new IntentFilter("gps.count"));
   }

   /**
    * Three KD-tree backed sources in the base projection: polygon outline, text label and photo
    * markers. They are added in polygon, text, marker order, and showLayoutFromStack re-adds them
    * in the same order.
    */
   private void initLayer() {
      polygonSource = new LocalVectorDataSource(mapProjection,
         LocalSpatialIndexType.LOCAL_SPATIAL_INDEX_TYPE_KDTREE);
      textSource = new LocalVectorDataSource(mapProjection, LocalSpatialIndexType.LOCAL_SPATIAL_INDEX_TYPE_KDTREE);
      markerSource = new LocalVectorDataSource(mapProjection, LocalSpatialIndexType.LOCAL_SPATIAL_INDEX_TYPE_KDTREE);
      polygonLayer = new VectorLayer(polygonSource);
      textLayer = new VectorLayer(textSource);
      markerLayer = new VectorLayer(markerSource);
      ((MainActivity) this.mContext).getMapView().getLayers().add(polygonLayer);
      ((MainActivity) this.mContext).getMapView().getLayers().add(textLayer);
      ((MainActivity) this.mContext).getMapView().getLayers().add(markerLayer);
   }

   /**
    * The first call inflates the view and registers receivers; later calls re-add a detached
    * rootView or just unhide it. It then hides MainActivity's other panels and stops the soft
    * keyboard from resizing the window; backBtnClick restores ADJUST_RESIZE.
    */
   @Override
   protected void addLayout() {

      Log.i(TAG, "addLayout: " + DensityUtil.getRealHeight(mContext) + ", "
         + DensityUtil.getShowScreenHeight(mContext));
      // Offsets are recopied on every show, so onContentLayoutHeightChange and refreshWidgetLoc
      // always read the constructor values.
      maxOffset = openOffset;
      exitOffsetValue = exitOffset;
      // A rootView that exists but has left the container is re-added without being rebuilt, so
      // its listeners and adapters survive.
      if (!ViewUtil.checkViewAdded(mUiContainer, rootView)) {
         if (rootView == null) {
            initUI();
            initBroadcast();
         }
         // rootView加载到ui管理器中
         ViewGroup.LayoutParams param = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
         mUiContainer.addView(rootView, param);
      } else {
         rootView.setVisibility(View.VISIBLE);
      }

      ((MainActivity) mContext).setLayoutVisibility(false, false, false, false, false, false, false, false, false, false);
      ((Activity) mContext).getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
   }

   @Override
   public void showLayout() {
      super.showLayout();
      addLayout();

      ((MainActivity) mContext).setLayoutVisibility(false, false, false, false, false, false, false, false, false, false);
   }

   /**
    * Return path after another screen such as the choice panel or cloud detail. If the mission or
    * its task was deleted meanwhile, the sheet exits instead and clears both flags.
    */
   @Override
   public void showLayoutFromStack() {
      if (!this.taskDeleted && !this.sourceDeleted) {
         // A cloud result arrived while hidden; it is loaded now and announced with a toast.
         if (cloudResultPending) {
            loadCloudService();
            ToastUtil.showMsg(mContext, "云查询分析已完成，可进行查看");
            cloudResultPending = false;
         }
         addLayout();
         // Layers are removed before being added back, so each appears in the map's layer list
         // once, after any layers other screens added.
         if (this.textLayer != null) {
            ((MainActivity) this.mContext).getMapView().getLayers().remove(textLayer);
         }

         if (this.polygonLayer != null) {
            ((MainActivity) this.mContext).getMapView().getLayers().remove(polygonLayer);
         }

         if (this.markerLayer != null) {
            ((MainActivity) this.mContext).getMapView().getLayers().remove(markerLayer);
         }

         if (this.polygonLayer != null) {
            ((MainActivity) this.mContext).getMapView().getLayers().add(polygonLayer);
         }

         if (this.textLayer != null) {
            ((MainActivity) this.mContext).getMapView().getLayers().add(textLayer);
         }

         if (this.markerLayer != null) {
            ((MainActivity) this.mContext).getMapView().getLayers().add(markerLayer);
         }

         // Puts back the camera from before hiddenLayout, with no animation.
         if (savedFocusPos != null) {
            ((MainActivity) this.mContext).getMapView().setFocusPos(savedFocusPos, 0.0F);
            ((MainActivity) this.mContext).getMapView().setZoom(savedZoom, 0.0F);
         }

         // savedScrollStatus is set by hiddenLayout, so the sheet returns to the status it had
         // when the user left.
         if (contentScroll != null) {
            invalidateScrollLayout(savedScrollStatus);
         }

         // 更新GPS卫星数
         if (gpsRefreshPending) {
            GpsUtils.refreshSatellite(gpsStatusIcon, gpsStatusText);
            gpsRefreshPending = false;
         }

      } else {
         Log.i("MissionDetailMgr", "showLayoutFromStack: mission source del handle");
         this.backBtnClick();
         this.sourceDeleted = false;
         this.taskDeleted = false;
      }
   }

   /**
    * Requires initUI to have run, since contentScroll is read. Detaching the layers keeps the
    * mission's polygon and markers off the map while another screen uses it.
    */
   @Override
   public void hiddenLayout() {
      if (rootView != null) {
         rootView.setVisibility(View.GONE);
      }

      if (this.textLayer != null) {
         ((MainActivity) this.mContext).getMapView().getLayers().remove(textLayer);
      }

      if (this.polygonLayer != null) {
         ((MainActivity) this.mContext).getMapView().getLayers().remove(polygonLayer);
      }

      if (this.markerLayer != null) {
         ((MainActivity) this.mContext).getMapView().getLayers().remove(markerLayer);
      }
      // 保存这几个变量的值
      savedFocusPos = ((MainActivity) this.mContext).getMapView().getFocusPos();
      savedZoom = ((MainActivity) this.mContext).getMapView().getZoom();
      savedScrollStatus = contentScroll.getCurrentStatus();
   }

   /**
    * Requires mission to be set. A state that changed while the sheet was open is announced with
    * taskcode and areacode so list screens can refresh.
    */
   @Override
   public void destroyLayout() {
      if (mission.state != initialState) {
         Intent intent = new Intent("mission.state.change");
         intent.putExtra("taskcode", mission.taskCode);
         intent.putExtra("areacode", mission.xzqdm);
         mContext.sendBroadcast(intent);
      }
      // 移除view
      if (rootView != null) {
         // Adapters go with rootView because they are bound to its RecyclerViews; a new view gets
         // new adapters on the next reloadMediaLists.
         mUiContainer.removeView(rootView);
         rootView = null;
         farAdapter = null;
         nearAdapter = null;
         featureAdapter = null;
         this.scanAdapter = null;
         this.videoAdapter = null;
         missionDeleted = false;
      }

      if (this.polygonLayer != null) {
         ((MainActivity) this.mContext).getMapView().getLayers().remove(polygonLayer);
         polygonLayer = null;
         polygonSource = null;
      }

      if (this.textLayer != null) {
         ((MainActivity) this.mContext).getMapView().getLayers().remove(textLayer);
         textLayer = null;
         textSource = null;
      }

      if (this.markerLayer != null) {
         ((MainActivity) this.mContext).getMapView().getLayers().remove(markerLayer);
         markerLayer = null;
         markerSource = null;
      }

      unregisterReceivers();
   }

   /**
    * A pending edit blocks the exit: a self-created mission still in state 0 gets a toast asking
    * to save or delete it, and any other mission gets the discard dialog. A deleted mission, a
    * confirmed discard or no changes takes the exit path.
    */
   @Override
   public void backBtnClick() {// 调用destroy
      if (!missionDeleted && !skipUnsavedCheck && hasUnsavedChanges()) {
         if (mission.isMyCreate && mission.state == 0) {
            ToastUtil.showMsg(this.mContext, "请保存或删除新增图斑后退出！");
         } else {
            confirmDiscardChanges();
         }
      } else {
         skipUnsavedCheck = false;
         if (this.mission != null) {
            // Copy-store media are dropped on every exit, so anything not moved by a successful
            // save is lost.
            clearCopyMedias(this.mission.id);
         }
         destroyLayout();
         ((MainActivity) this.mContext).showDefaultLayout();
         ((MainActivity) this.mContext).hideBottomBar();
         ((Activity) this.mContext).getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
         super.backBtnClick();
      }
   }

   /**
    * Each receiver is unregistered only when non-null and then set to null, so calling this twice
    * does not unregister anything twice.
    */
   private void unregisterReceivers() {
      if (missionDelReceiver != null) {
         mContext.unregisterReceiver(missionDelReceiver);
         missionDelReceiver = null;
      }

      if (taskDelReceiver != null) {
         mContext.unregisterReceiver(taskDelReceiver);
         taskDelReceiver = null;
      }

      if (cloudResultReceiver != null) {
         mContext.unregisterReceiver(cloudResultReceiver);
         cloudResultReceiver = null;
      }

      if (gpsCountReceiver != null) {
         mContext.unregisterReceiver(gpsCountReceiver);
         gpsCountReceiver = null;
      }
   }

   /**
    * contentScroll is configured before initMapWidgets because that method reads its status to
    * place the widget panel; initLayer runs last, after the views exist.
    */
   private void initUI() {
      this.rootView = (ViewGroup) this.mInflater.inflate(R.layout.mission_detail_layout, null);

      this.backBtn = rootView.findViewById(R.id.mission_detail_iv_back);
      backBtn.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            backBtnClick();
         }
      });

      gpsStatusText = rootView.findViewById(R.id.gps_status_tv);
      gpsStatusIcon = rootView.findViewById(R.id.gps_status_iv);

      contentScroll = rootView.findViewById(R.id.mission_detail_content_scrolllayout);
      // Offsets come from addLayout, which runs before initUI; the sheet may also slide to the
      // EXIT height and starts open.
      contentScroll.setMinOffset(0);
      contentScroll.setMaxOffset(maxOffset);
      contentScroll.setExitOffset(exitOffsetValue);
      Log.i("MissionDetailMgr", "initUI: " + exitOffsetValue);
      contentScroll.setIsSupportExit(true);
      contentScroll.setAllowHorizontalScroll(false);
      contentScroll.setOnScrollChangedListener(scrollListener);
      contentScroll.setToOpen();

      this.initMapWidgets();

      this.initInfoViews();
      this.initJzViews();
      this.initAttachViews();

      this.initHeaderTabs();

      this.initBottomButtons();

      this.initLayer();
   }

   /**
    * Several rows are hidden here for good (tz, sfzyjbnt, sfba, gzqlxdm and the area edit);
    * fillBasicInfo still fills their text views.
    */
   private void initInfoViews() {
      infoScroll = rootView.findViewById(R.id.sv_info);

      jbxxTopHeader = infoScroll.findViewById(R.id.ll_info_jbxx_top);
      jbxxArrowIcon = infoScroll.findViewById(R.id.iv_info_jbxx_top);
      jbxxTopDivider = infoScroll.findViewById(R.id.info_jbxx_top_divider);
      jbxxDetailPanel = infoScroll.findViewById(R.id.ll_info_jbxx_detail);

      taskNameText = infoScroll.findViewById(R.id.tv_info_taskName);
      tblxText = infoScroll.findViewById(R.id.tv_info_tblx);
      bzsmText = infoScroll.findViewById(R.id.tv_info_bzsm);
      bzsmLookText = infoScroll.findViewById(R.id.tv_info_bzsm_look);
      bianhaoLabel = infoScroll.findViewById(R.id.tv_info_bianhao_name);
      bianhaoEdit = infoScroll.findViewById(R.id.tv_info_bianhao);
      newBianhaoRow = infoScroll.findViewById(R.id.ll_info_new_bianhao);
      newBianhaoView = infoScroll.findViewById(R.id.ll_info_new_view);
      newBianhaoEdit = infoScroll.findViewById(R.id.tv_info_new_bianhao);
      xzqdmRow = infoScroll.findViewById(R.id.ll_info_xzqdm);
      xzqdmText = infoScroll.findViewById(R.id.tv_info_xzqdm);
      xzqdmDivider = infoScroll.findViewById(R.id.info_xzqdm_divider);
      xzqmcRow = infoScroll.findViewById(R.id.ll_info_xzqmc);
      xzqmcText = infoScroll.findViewById(R.id.tv_info_xzqmc);
      xzqmcDivider = infoScroll.findViewById(R.id.info_xzqmc_divider);
      mianjiText = infoScroll.findViewById(R.id.tv_info_mianji);
      mianjiEdit = infoScroll.findViewById(R.id.et_info_mianji);
      mianjiModifyText = infoScroll.findViewById(R.id.tv_info_mianji_modify);
      tzText = infoScroll.findViewById(R.id.tv_info_tz);
      nydlText = infoScroll.findViewById(R.id.tv_info_nyypdl);
      sxText = infoScroll.findViewById(R.id.tv_info_sx);
      xzbText = infoScroll.findViewById(R.id.tv_info_xzb);
      yzbText = infoScroll.findViewById(R.id.tv_info_yzb);

      jbxxTopHeader.setVisibility(View.GONE);
      jbxxTopDivider.setVisibility(View.GONE);
      xzqdmRow.setVisibility(View.VISIBLE);
      xzqdmDivider.setVisibility(View.VISIBLE);
      xzqmcRow.setVisibility(View.VISIBLE);
      xzqmcDivider.setVisibility(View.VISIBLE);

      relationTopHeader = infoScroll.findViewById(R.id.ll_info_glxx_top);
      relationArrowIcon = infoScroll.findViewById(R.id.iv_info_glxx_top);
      relationDetailPanel = infoScroll.findViewById(R.id.ll_info_glxx_detail);
      villageCodeText = infoScroll.findViewById(R.id.tv_info_villagecode);
      villageNameText = infoScroll.findViewById(R.id.tv_info_villagename);
      sfzyjbntText = infoScroll.findViewById(R.id.tv_info_sfzyjbnt);
      sfbaText = infoScroll.findViewById(R.id.tv_info_sfba);
      gzqlxdmText = infoScroll.findViewById(R.id.tv_info_gzqlxdm);
      View tzRow = infoScroll.findViewById(R.id.ll_info_tz);
      View tzDivider = infoScroll.findViewById(R.id.info_tz_divider);
      View occupancyRow = infoScroll.findViewById(R.id.ll_info_sfzyjbnt);
      View occupancyDivider = infoScroll.findViewById(R.id.info_sfzyjbnt_divider);
      View filingRow = infoScroll.findViewById(R.id.ll_info_sfba);
      View filingDivider = infoScroll.findViewById(R.id.info_sfba_divider);
      View gzqRow = infoScroll.findViewById(R.id.ll_info_gzqlxdm);
      View gzqDivider = infoScroll.findViewById(R.id.info_gzqlxdm_divider);
      tzRow.setVisibility(View.GONE);
      tzDivider.setVisibility(View.GONE);
      occupancyRow.setVisibility(View.GONE);
      occupancyDivider.setVisibility(View.GONE);
      filingRow.setVisibility(View.GONE);
      filingDivider.setVisibility(View.GONE);
      gzqRow.setVisibility(View.GONE);
      gzqDivider.setVisibility(View.GONE);
      tbjtIcon = infoScroll.findViewById(R.id.iv_info_tbjt);
      tbjtLoadText = infoScroll.findViewById(R.id.tv_info_tbjt_load);

      mianjiEdit.setVisibility(View.GONE);
      mianjiModifyText.setVisibility(View.GONE);

      // The header starts hidden, so these toggles only take effect if the header is shown;
      // fillBasicInfo always opens the basic panel and closes the relation panel.
      jbxxTopHeader.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            if (jbxxDetailPanel.getVisibility() == View.VISIBLE) {
               jbxxArrowIcon.setImageResource(R.drawable.v_arrow_down);
               jbxxDetailPanel.setVisibility(View.GONE);
            } else {
               jbxxArrowIcon.setImageResource(R.drawable.v_arrow_up_blue);
               jbxxDetailPanel.setVisibility(View.VISIBLE);
            }
         }
      });
      this.relationTopHeader.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            if (relationDetailPanel.getVisibility() == View.VISIBLE) {
               relationArrowIcon.setImageResource(R.drawable.v_arrow_down);
               relationDetailPanel.setVisibility(View.GONE);
            } else {
               relationArrowIcon.setImageResource(R.drawable.v_arrow_up_blue);
               relationDetailPanel.setVisibility(View.VISIBLE);
            }
         }
      });
      tbjtLoadText.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
         }
      });

      // Focusing or tapping the new-number field moves the sheet to its CLOSED status.
      newBianhaoEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
         @Override
         public void onFocusChange(View view, boolean hasFocus) {
            if (hasFocus) {
               contentScroll.setToClosed();
            }
         }
      });
      newBianhaoEdit.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View view) {
            contentScroll.setToClosed();
         }
      });

      this.bzsmLookText.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            remarkDialog.setCanceledOnTouchOutside(true);
            remarkDialog.show();
         }
      });
   }

   /**
    * Toggle buttons write editMission as soon as they are clicked, while the text fields are read
    * only in hasUnsavedChanges and saveJzInfo.
    */
   private void initJzViews() {
      jzScroll = rootView.findViewById(R.id.sv_juz);
      jzTopHeader = jzScroll.findViewById(R.id.ll_info_dcjz_top);
      jzArrowIcon = jzScroll.findViewById(R.id.iv_info_dcjz_top);
      jzDetailPanel = jzScroll.findViewById(R.id.ll_info_dcjz_detail);
      wyjgRow = jzScroll.findViewById(R.id.ll_info_wyjg);
      wyjgYesBtn = jzScroll.findViewById(R.id.ll_info_wyjg_y);
      wyjgNoBtn = jzScroll.findViewById(R.id.ll_info_wyjg_n);
      wyjgDivider = jzScroll.findViewById(R.id.info_wyjg_divider);
      wylxEdit = jzScroll.findViewById(R.id.et_info_wylx);
      wyjlEdit = jzScroll.findViewById(R.id.et_info_wyjl);
      LinearLayout wyrddlRow = jzScroll.findViewById(R.id.ll_info_wyrddl);
      wyrddlText = jzScroll.findViewById(R.id.tv_info_wyrddl);
      tbyzxYesBtn = jzScroll.findViewById(R.id.ll_info_dlyxz_y);
      tbyzxNoBtn = jzScroll.findViewById(R.id.ll_info_dlyzx_n);
      sfjzYesBtn = jzScroll.findViewById(R.id.ll_info_sfjz_y);
      sfjzNoBtn = jzScroll.findViewById(R.id.ll_info_sfjz_n);
      sfjzRow = jzScroll.findViewById(R.id.ll_info_sfjz);
      sfjzDivider = jzScroll.findViewById(R.id.info_sfjz_divider);
      wjzlxText = jzScroll.findViewById(R.id.tv_info_wjzlx);
      wjzlxRow = jzScroll.findViewById(R.id.ll_info_wjzlx);
      wjzlxDivider = jzScroll.findViewById(R.id.info_wjzlx_divider);
      wybzEdit = jzScroll.findViewById(R.id.et_info_wybz);
      wybzRow = jzScroll.findViewById(R.id.ll_info_wybz);
      wybzDivider = jzScroll.findViewById(R.id.info_wybz_divider);
      jzsmEdit = jzScroll.findViewById(R.id.et_info_jzsm);
      LinearLayout dcbzRow = jzScroll.findViewById(R.id.ll_info_dcbz);
      dcbzText = jzScroll.findViewById(R.id.tv_info_dcbz);
      bghqsdwmcEdit = jzScroll.findViewById(R.id.et_info_qsdwmc);
      LinearLayout qsxzRow = jzScroll.findViewById(R.id.ll_info_qsxz);
      bghqsxzText = jzScroll.findViewById(R.id.tv_info_qsxz);
      LinearLayout tbbjRow = jzScroll.findViewById(R.id.ll_info_tbbj);
      tbbjText = jzScroll.findViewById(R.id.tv_info_tbbj);
      tbbjDrawText = jzScroll.findViewById(R.id.tv_info_tbbj_draw);

      LinearLayout gdxxTopHeader = jzScroll.findViewById(R.id.ll_info_gdxx_top);
      gdxxArrowIcon = jzScroll.findViewById(R.id.iv_info_gdxx_top);
      gdxxDetailPanel = jzScroll.findViewById(R.id.ll_info_gdxx_detail);
      gdlxYesBtn = jzScroll.findViewById(R.id.ll_info_gdlx_y);
      gdlxNoBtn = jzScroll.findViewById(R.id.ll_info_gdlx_n);
      LinearLayout gdxhbzRow = jzScroll.findViewById(R.id.ll_info_gdxhbz);
      gdxhbzText = jzScroll.findViewById(R.id.tv_info_gdxhbz);

      LinearLayout othersTopHeader = jzScroll.findViewById(R.id.ll_info_others_top);
      othersArrowIcon = jzScroll.findViewById(R.id.iv_info_others_top);
      othersDetailPanel = jzScroll.findViewById(R.id.ll_info_others_detail);
      LinearLayout czcbzRow = jzScroll.findViewById(R.id.ll_info_czcbz);
      czcbzText = jzScroll.findViewById(R.id.tv_info_czcbz);
      xxtbkdEdit = jzScroll.findViewById(R.id.et_info_xxtbkd);
      // Allows one digit after the decimal point. Typing "12.34": posDot = 2, 5 - 2 - 1 = 2 > 1,
      // so delete(4, 5) leaves "12.3". Editing the Editable here calls afterTextChanged again, so
      // a pasted "1.234" is cut one character per pass to "1.2". A dot at position 0, as in ".55",
      // is left untrimmed.
      xxtbkdEdit.addTextChangedListener(new TextWatcher() {
         @Override
         public void beforeTextChanged(CharSequence s, int start, int count, int after) {
         }

         @Override
         public void onTextChanged(CharSequence s, int start, int before, int count) {
         }

         @Override
         public void afterTextChanged(Editable s) {
            String temp = s.toString();
            // 如果存在小数点
            int posDot = temp.indexOf(".");
            if (posDot <= 0) {
               return;
            }

            // 小数点后只保留一位，超出时删除多余的字符
            if (temp.length() - posDot - 1 > 1) {
               s.delete(posDot + 2, posDot + 3);
            }

         }
      });

      EditTextUtil.setHintTextSize(jzsmEdit, 13);
      EditTextUtil.setHintTextSize(wybzEdit, 13);
      EditTextUtil.setHintTextSize(bghqsdwmcEdit, 13);
      EditTextUtil.setHintTextSize(xxtbkdEdit, 13);

      // wyjg uses 1 for yes and 0 for no; -1, as fillJzInfo shows, means neither is chosen, and
      // validateBeforeSave rejects it for missions not created by this user.
      wyjgYesBtn.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            editMission.wyjg = 1;
            wyjgYesBtn.setSelected(true);
            wyjgNoBtn.setSelected(false);
         }
      });
      wyjgNoBtn.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            editMission.wyjg = 0;
            wyjgNoBtn.setSelected(true);
            wyjgYesBtn.setSelected(false);
         }
      });
      jzTopHeader.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            if (jzDetailPanel.getVisibility() == View.VISIBLE) {
               jzArrowIcon.setImageResource(R.drawable.v_arrow_down);
               jzDetailPanel.setVisibility(View.GONE);
            } else {
               jzArrowIcon.setImageResource(R.drawable.v_arrow_up_blue);
               jzDetailPanel.setVisibility(View.VISIBLE);
            }

         }
      });
      wyrddlRow.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            openWyrddlEditor();
         }
      });
      tbyzxYesBtn.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {

         }
      });
      tbyzxNoBtn.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {

         }
      });
      // sfjz is a plain boolean, so one of the two buttons is always selected after fillJzInfo.
      sfjzYesBtn.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            editMission.sfjz = true;
            sfjzYesBtn.setSelected(true);
            sfjzNoBtn.setSelected(false);
         }
      });
      sfjzNoBtn.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            editMission.sfjz = false;
            sfjzYesBtn.setSelected(false);
            sfjzNoBtn.setSelected(true);
         }
      });
      // Each row opens the shared choice panel for its field; the choice comes back through
      // applyPickedValue.
      wjzlxRow.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            openWjzlxEditor();
         }
      });
      dcbzRow.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            openDcbzEditor();
         }
      });
      qsxzRow.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            openBghqsxzEditor();
         }
      });
      tbbjRow.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            openTbbjEditor();
         }
      });
      this.tbbjDrawText.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            drawTbbj();
         }
      });
      gdxxTopHeader.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            if (gdxxDetailPanel.getVisibility() == View.VISIBLE) {
               gdxxArrowIcon.setImageResource(R.drawable.v_arrow_down);
               gdxxDetailPanel.setVisibility(View.GONE);
            } else {
               gdxxArrowIcon.setImageResource(R.drawable.v_arrow_up_blue);
               gdxxDetailPanel.setVisibility(View.VISIBLE);
            }

         }
      });
      gdlxYesBtn.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            editMission.gdlx = true;
            gdlxYesBtn.setSelected(true);
            gdlxNoBtn.setSelected(false);
         }
      });
      gdlxNoBtn.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            editMission.gdlx = false;
            gdlxYesBtn.setSelected(false);
            gdlxNoBtn.setSelected(true);
         }
      });
      gdxhbzRow.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            openGdxhbzEditor();
         }
      });
      othersTopHeader.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            if (othersDetailPanel.getVisibility() == View.VISIBLE) {
               othersArrowIcon.setImageResource(R.drawable.v_arrow_down);
               othersDetailPanel.setVisibility(View.GONE);
            } else {
               othersArrowIcon.setImageResource(R.drawable.v_arrow_up_blue);
               othersDetailPanel.setVisibility(View.VISIBLE);
            }

         }
      });
      czcbzRow.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            openCzcbzEditor();
         }
      });
      this.wylxEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
         @Override
         public void onFocusChange(View view, boolean hasFocus) {
            if (hasFocus) {
               contentScroll.setToClosed();
            }
         }
      });
      this.wylxEdit.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View view) {
            contentScroll.setToClosed();
         }
      });
      this.wyjlEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
         @Override
         public void onFocusChange(View view, boolean hasFocus) {
            if (hasFocus) {
               contentScroll.setToClosed();
            }
         }
      });
      this.wyjlEdit.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View view) {
            contentScroll.setToClosed();
         }
      });
   }

   /**
    * Starts on the photo tab; the tab buttons change mediaPicType only through setPicType, which
    * ignores a repeat click.
    */
   private void initAttachViews() {
      attachScroll = rootView.findViewById(R.id.sv_attach);
      picTabBtn = attachScroll.findViewById(R.id.tb_attachInfo_pic);
      scanTabBtn = attachScroll.findViewById(R.id.tb_attachInfo_scan);
      videoTabBtn = attachScroll.findViewById(R.id.tb_attachInfo_video);
      photoPanel = attachScroll.findViewById(R.id.photo_content);
      farPhotoCountText = attachScroll.findViewById(R.id.tv_photo_far_number);
      nearPhotoCountText = attachScroll.findViewById(R.id.tv_photo_near_number);
      featurePhotoCountText = attachScroll.findViewById(R.id.tv_photo_feature_number);
      farPhotoList = attachScroll.findViewById(R.id.photo_far_recyclerview);
      nearPhotoList = attachScroll.findViewById(R.id.photo_near_recyclerview);
      featurePhotoList = attachScroll.findViewById(R.id.photo_feature_recyclerview);
      scanPanel = attachScroll.findViewById(R.id.scan_content);
      scanList = attachScroll.findViewById(R.id.scan_recyclerview);
      videoPanel = attachScroll.findViewById(R.id.video_content);
      videoList = attachScroll.findViewById(R.id.video_recyclerview);

      this.mediaPicType = 1;
      this.showAttachPanel(1);

      this.picTabBtn.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            setPicType(1);
         }
      });
      this.scanTabBtn.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            setPicType(2);
         }
      });
      this.videoTabBtn.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            setPicType(3);
         }
      });

      // Suggested counts of 6, 9 and 5 match the slot caps that addMediaToAdapter passes to
      // appendMedia for far, near and feature photos.
      this.farPhotoCountText.setText("（建议1-6张）");
      this.nearPhotoCountText.setText("（建议1-9张）");
      this.featurePhotoCountText.setText("（建议1-5张）");
      this.showAttachPanel(mediaPicType);
   }

   /**
    * The pull icon toggles only between OPENED and CLOSED; a sheet at EXIT ignores it.
    */
   private void initHeaderTabs() {
      this.pullIcon = rootView.findViewById(R.id.map_iv_pull);
      this.infoTabHeader = rootView.findViewById(R.id.tb_detail_header_info);
      this.jzTabHeader = rootView.findViewById(R.id.tb_detail_header_juzheng);
      this.attachTabHeader = rootView.findViewById(R.id.tb_detail_header_attach);
      this.showDetailPanel(currentDetailType = defaultDetailType);
      this.pullIcon.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            switch (contentScroll.getCurrentStatus()) {
               case OPENED:
                  contentScroll.setToClosed();
                  pullIcon.setImageResource(R.drawable.pull_down);
                  break;
               case CLOSED:
                  contentScroll.setToOpen();
                  pullIcon.setImageResource(R.drawable.pull_up);
                  break;
               default:
                  break;
            }
         }
      });
      this.infoTabHeader.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            MissionDetailMgr.this.switchDetailType(DetailType.BASIC);
         }
      });
      this.jzTabHeader.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            MissionDetailMgr.this.switchDetailType(DetailType.JZ);
         }
      });
      this.attachTabHeader.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            MissionDetailMgr.this.switchDetailType(DetailType.ATTACH);
         }
      });
   }

   /**
    * Repeat clicks on the current tab do nothing.
    */
   private void switchDetailType(DetailType type) {
      if (currentDetailType == type) {
         return;
      }
      currentDetailType = type;
      showDetailPanel(type);
   }

   private void showDetailPanel(DetailType type) {
      switch (type) {
         case JZ:
            selectDetailTab(this.jzTabHeader);
            infoScroll.setVisibility(View.GONE);
            jzScroll.setVisibility(View.VISIBLE);
            attachScroll.setVisibility(View.GONE);
            break;
         case ATTACH:
            selectDetailTab(this.attachTabHeader);
            infoScroll.setVisibility(View.GONE);
            jzScroll.setVisibility(View.GONE);
            attachScroll.setVisibility(View.VISIBLE);
            // Reapplies the media sub-tab so the attachment panels match mediaPicType whenever the
            // tab is entered.
            this.showAttachPanel(mediaPicType);
            break;
         case BASIC:
            selectDetailTab(this.infoTabHeader);
            infoScroll.setVisibility(View.VISIBLE);
            jzScroll.setVisibility(View.GONE);
            attachScroll.setVisibility(View.GONE);
            break;
         default:
            break;
      }

   }

   /**
    * Every tab is cleared and re-enabled first; the chosen tab is then selected and disabled, so
    * clicking it again cannot fire its listener.
    */
   private void selectDetailTab(View tab) {
      View[] tabs = {this.infoTabHeader, this.jzTabHeader, this.attachTabHeader};
      for (View view : tabs) {
         view.setSelected(false);
      }
      for (View view : tabs) {
         view.setEnabled(true);
      }
      tab.setSelected(true);
      tab.setEnabled(false);
   }

   private void initBottomButtons() {
      this.deleteBtnRow = rootView.findViewById(R.id.ll_info_del);
      this.guideBtnRow = rootView.findViewById(R.id.ll_info_guide);
      this.cleanBtnRow = rootView.findViewById(R.id.ll_info_clean);
      this.keepBtnRow = rootView.findViewById(R.id.ll_info_keep);

      // 设置点击事件
      this.deleteBtnRow.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            confirmDeleteNewMission();
         }
      });

      guideBtnRow.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            navToMission();
         }
      });

      cleanBtnRow.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            confirmClearMission();
         }
      });

      keepBtnRow.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            saveJzInfo();
         }
      });
   }

   /**
    * Cloud button rules: no service, state 4 or state 3 starts a new query; state 0 shows a wait
    * toast; state 1 hides this sheet and opens the cloud result detail. Any other state does
    * nothing.
    */
   private void initMapWidgets() {
      widgetsPanel = rootView.findViewById(R.id.mission_detail_widgets);
      this.focusBtn = widgetsPanel.findViewById(R.id.mission_detail_iv_focus);
      this.locateBtn = widgetsPanel.findViewById(R.id.mission_detail_iv_locate);
      cloudBtn = widgetsPanel.findViewById(R.id.mission_detail_iv_cloud);
      refreshWidgetLoc(contentScroll.getCurrentStatus());

      this.locateBtn.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            locate(true);
         }
      });
      this.focusBtn.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            if (mission != null) {
               zoomToMission(mission);
            }
         }
      });
      this.cloudBtn.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            if (mission.cloudService == null
               || mission.cloudService.state == 4
               || mission.cloudService.state == 3) {
               startCloudQuery(mission);
            } else if (mission.cloudService.state == 0) {
               ToastUtil.showMsg(mContext, "正在分析中，请稍后……");
            } else if (mission.cloudService.state == 1) {
               // The short number is written into the service before it is handed to the detail
               // screen.
               mission.cloudService.bh = MissionUtil.getShortTaskNumber(mission);
               hiddenLayout();
               mUiMgr.getCloudServiceDetailMgr().showLayout();
               mUiMgr.getCloudServiceDetailMgr().setData(mission.cloudService, CloudMod.Wy, null, false, false, null, null);
            }

         }
      });
   }

   /**
    * Places the widget panel just above the sheet: bottomMargin = offset - back button height.
    * With maxOffset 1215 and a 96 px button, the margin is 1119 px. CLOSED keeps the previous
    * margin.
    */
   private void refreshWidgetLoc(ScrollLayout.Status status) {
      RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) widgetsPanel.getLayoutParams();
      switch (status) {
         case OPENED:
            params.bottomMargin = maxOffset - DensityUtil.getViewHeight(backBtn);
            break;
         case EXIT:
            params.bottomMargin = exitOffsetValue - DensityUtil.getViewHeight(backBtn);
            break;
         default:
            break;
      }

      this.widgetsPanel.setLayoutParams(params);
   }

   /**
    * Hidden panels are set INVISIBLE rather than GONE, so they keep their space. Types outside 1
    * to 3 change nothing.
    */
   private void showAttachPanel(int type) {
      if (type == 1) {
         this.selectMediaTab(this.picTabBtn);
         photoPanel.setVisibility(View.VISIBLE);
         scanPanel.setVisibility(View.INVISIBLE);
         videoPanel.setVisibility(View.INVISIBLE);
      } else if (type == 2) {
         this.selectMediaTab(this.scanTabBtn);
         scanPanel.setVisibility(View.VISIBLE);
         photoPanel.setVisibility(View.INVISIBLE);
         videoPanel.setVisibility(View.INVISIBLE);
      } else if (type == 3) {
         this.selectMediaTab(this.videoTabBtn);
         videoPanel.setVisibility(View.VISIBLE);
         photoPanel.setVisibility(View.INVISIBLE);
         scanPanel.setVisibility(View.INVISIBLE);
      }

   }

   private void setPicType(int type) {
      if (mediaPicType == type) {
         return;
      }
      mediaPicType = type;
      this.showAttachPanel(type);
   }

   private void selectMediaTab(View tab) {
      this.picTabBtn.setSelected(false);
      this.scanTabBtn.setSelected(false);
      this.videoTabBtn.setSelected(false);
      this.picTabBtn.setEnabled(true);
      this.scanTabBtn.setEnabled(true);
      this.videoTabBtn.setEnabled(true);
      tab.setSelected(true);
      tab.setEnabled(false);
   }

   /**
    * Fits the outline when MapUtil returns points; otherwise it only centres on mission.center,
    * and it does nothing when that is null too.
    */
   private void zoomToMission(Mission mission) {
      ArrayList<GeoPoint> pointList = MapUtil.getGeoPointList(mission);
      if (pointList != null) {
         zoomToBound(pointList);
      } else {
         if (mission.center != null) {
            ((MainActivity) this.mContext).getMapView().setFocusPos(PubDef.getPosOnMapFrom84(this.mapProjection, PubDef.GwPointToMapPos84(mission.center)), 0.0F);
         }
      }
   }

   /**
    * The target screen box runs from the status bar height down to screen height minus maxOffset,
    * the part above an open sheet. For example, 2000 px high, maxOffset 1215, status bar 60 gives
    * y from 60 to 785.
    */
   private void zoomToBound(ArrayList<GeoPoint> ptList) {
      MapBounds bound = MapUtil.getMapBounds(mapProjection, ptList);
      ScreenPos leftBottom = new ScreenPos(0.0F, DensityUtil.getStatusBarHeight(mContext));
      ScreenPos rightTop = new ScreenPos(DensityUtil.getScreenWidth(mContext),
         DensityUtil.getScreenHeight(mContext) - maxOffset);
      ScreenBounds screenBounds = new ScreenBounds(leftBottom, rightTop);
      ((MainActivity) mContext).getMapView().moveToFitBounds(bound, screenBounds, false, 0.0F);
   }

   /**
    * The zoom is set first, then the box above the sheet is measured in E6 degrees and a box of
    * the same size is centred on ptCenter and fitted. With spans of 4000 latitude and 3000
    * longitude, the corners are the centre ±2000 and ±1500, so the fit keeps about the given zoom
    * with the point in the middle of the visible area.
    */
   private void zoomToCenter(GeoPoint ptCenter, float zoom) {
      ((MainActivity) mContext).getMapView().setZoom(zoom, 0.0F);

      ScreenPos leftTopScreenPos = new ScreenPos(0.0F, DensityUtil.getStatusBarHeight(mContext));
      ScreenPos rightBottomScreenPos = new ScreenPos(DensityUtil.getScreenWidth(mContext),
         DensityUtil.getScreenHeight(mContext) - maxOffset);
      MapPos leftTopPos4326 = ((MainActivity) mContext).getMapView().screenToMap(leftTopScreenPos);
      MapPos rightBottomPos4326 = ((MainActivity) mContext).getMapView().screenToMap(rightBottomScreenPos);
      GeoPoint leftTopGeo = PubDef.getGeoPointFromPosOnMap(mapProjection, leftTopPos4326);
      GeoPoint rightBottomGeo = PubDef.getGeoPointFromPosOnMap(mapProjection, rightBottomPos4326);

      GeoPoint topLeftPoint = new GeoPoint(
         ptCenter.getLatitudeE6() + Math.abs(
            rightBottomGeo.getLatitudeE6() - leftTopGeo.getLatitudeE6()) / 2,
         ptCenter.getLongitudeE6() - Math.abs(
            rightBottomGeo.getLongitudeE6() - leftTopGeo.getLongitudeE6()) / 2);

      GeoPoint bottomRightPoint = new GeoPoint(
         ptCenter.getLatitudeE6() - Math.abs(
            rightBottomGeo.getLatitudeE6() - leftTopGeo.getLatitudeE6()) / 2,
         ptCenter.getLongitudeE6() + Math.abs(
            rightBottomGeo.getLongitudeE6() - leftTopGeo.getLongitudeE6()) / 2);

      ArrayList<GeoPoint> pointList = new ArrayList<>();
      pointList.add(topLeftPoint);
      pointList.add(bottomRightPoint);
      zoomToBound(pointList);
   }

   /**
    * Returns false with no usable fix: a null point, or zero latitude or longitude. It then zooms
    * to level 16 at the fixed position Common.bjMapPos_Mercator. A fix older than 60000 ms gives a
    * warning only when alarm is true, and still returns true, so openCamera's locate(false)
    * accepts old fixes.
    */
   private boolean locate(boolean alarm) {
      if (locationOverlay == null) {
         locationOverlay = mApp.getMyLocationOverlay();
      }
      if (locationOverlay.getCurrentPoint() == null || locationOverlay.getCurrentPoint().getLatitudeE6() == 0 || locationOverlay.getCurrentPoint().getLongitudeE6() == 0) {
         ToastUtil.showMsg(mContext, "暂未定位到您的位置");
         zoomToCenter(PubDef.MapPosMecToGeoPoint(Common.bjMapPos_Mercator), 16.0F);
         return false;
      } else if (System.currentTimeMillis() - locationOverlay.getLastFixTime() > 60000L && alarm) {
         ToastUtil.showMsg(mContext, "未获取到最新位置，请在开阔处重新定位！");
         zoomToCenter(locationOverlay.getCurrentPoint(), 16.0F);

         return true;
      }

      zoomToCenter(locationOverlay.getCurrentPoint(), 16.0F);
      return true;
   }

   /**
    * Requires online login and a network. The mission WKT is parsed and written as WKB; a parse
    * error or null geometry stops with a toast before the progress dialog appears. The request
    * then goes out on a new thread, whose result returns as message 5.
    */
   private void startCloudQuery(Mission mission) {
      if (!mApp.isOnlineLogin()) {
         ToastUtil.showMsg(mContext, "离线登录状态，不支持使用该功能!");
         return;
      }
      if (!ConnectUtil.isNetworkConnected(mContext)) {
         ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
         return;
      }
      WKTReader reader = new WKTReader();
      WKBWriter writer = new WKBWriter();
      Geometry geometry;
      byte[] shapeBytes;
      try {
         geometry = reader.read(mission.shape);
         shapeBytes = writer.write(geometry);
      } catch (ParseException e) {
         e.printStackTrace();
         ToastUtil.showMsg(mContext, "获取多边形信息失败：" + e.getMessage());
         return;
      }
      if (geometry == null) {
         ToastUtil.showMsg(mContext, "获取多边形失败");
         return;
      }

      // 构造云查询请求
      final CloudService cloudService = new CloudService();
      cloudService.missionId = mission.id;
      cloudService.id = UUID.randomUUID().toString();
      PubDef.GwPoint center = mission.center;
      cloudService.centerLat = center.dLat;
      cloudService.centerLon = center.dLon;
      String analyzeTypes = mApp.getAnalyzeTypes();
      // With no analysis types chosen, the default list is saved back to the app and used.
      if (TextUtils.isEmpty(analyzeTypes)) {
         mApp.setAnalyzeTypes("地类分析、权属分析、基本农田分析、规划分析");
         analyzeTypes = "地类分析、权属分析、基本农田分析、规划分析";
      }
      cloudService.analyzeType_choose = getDistplayAnalyzeTypeJson(analyzeTypes);
      cloudService.analyzeType_exchange = analyzeTypes;
      // Default-locale formatter, the same pattern the album import writes.
      cloudService.requestTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
      cloudService.wkt = geometry.toText();
      cloudService.shape = shapeBytes;
      cloudService.type = 2;
      // 面积单位换算为亩
      cloudService.mj = new BigDecimal(MapUtil.getArea(mission) / 666.66).setScale(2, 4).doubleValue();
      ArrayList<GeoPoint> geoPointList = MapUtil.getGeoPointList(mission);
      GeoBound bound = new GeoBound(geoPointList);
      Spatialcalculate.toMeters(new GeoPoint(bound.getTop(), bound.getLeft()),
         new GeoPoint(bound.getTop(), bound.getRight()));
      Spatialcalculate.toMeters(new GeoPoint(bound.getTop(), bound.getLeft()),
         new GeoPoint(bound.getBottom(), bound.getLeft()));
      cloudService.regionCode = mission.xzqdm;
      cloudService.regionName = mission.xzqmc;
      cloudService.mod = CloudMod.Wy.getValue();
      progressDialog.setTitle("请稍后...");
      progressDialog.show();
      final String json = CloudUtil.changeNotArrayDateToJson(cloudService);
      // The worker sets requestSucceeded and appends to errorMsg before sending message 5, so
      // resultHandler reads both after the call has finished.
      new Thread(new Runnable() {
         @Override
         public void run() {
            SurveyLogic surveyLogic = mApp.getSurveyLogic();
            String id = cloudService.id;
            requestSucceeded = surveyLogic.addNewCloudQuery(id, cloudService.bh, json, cloudService.centerLon,
               cloudService.centerLat, id, CloudMod.valueOf(cloudService.mod), false, new StringBuffer(),
               new StringBuffer(), errorMsg);
            Message msg = new Message();
            msg.what = 5;
            msg.obj = cloudService;
            resultHandler.sendMessage(msg);
         }
      }).start();
   }

   /**
    * Missions not created by this user need wyjg chosen; every mission needs wylx. A foreign
    * mission with wyjg 1 skips the media check, while one with wyjg 0 and every self-created
    * mission must pass validateMediaCounts.
    */
   private boolean validateBeforeSave(Mission target) {
      if (!this.mission.isMyCreate && target.wyjg == -1) {
         ToastUtil.showMsg(mContext, "请选择外业结果的正确性");
         return false;
      } else if (TextUtils.isEmpty(target.wylx)) {
         ToastUtil.showMsg(mContext, "请填写外业类型");
         return false;
      } else if (!this.mission.isMyCreate && target.wyjg != 0) {
         return true;
      } else {
         return validateMediaCounts();
      }
   }

   /**
    * Only media type 1 has requirements; each photo subtype 1 to 3 is checked in turn, and the
    * first shortfall shows its toast and stops the loop.
    */
   private boolean validateMediaCounts() {
      for (int mediaType = 1; mediaType <= 3; ++mediaType) {
         if (mediaType == 1) {
            for (int photoType = 1; photoType <= 3; ++photoType) {
               if (!checkMediaCount(mediaType, photoType)) {
                  return false;
               }
            }
         }
      }
      return true;
   }

   /**
    * Counts entries whose operateState is not 3 and returns as soon as the required count is
    * reached. Each photo subtype needs one, so a far list of a single item in state 3 fails with a
    * toast. Types and subtypes without a requirement pass.
    */
   private boolean checkMediaCount(int type, int subType) {
      List<MissionMedia> mediaList = null;
      int expectedCount = 0;

      if (type == 1) {
         if (subType == 1) {
            mediaList = farMedias;
            expectedCount = 1;
         } else if (subType == 2) {
            mediaList = nearMedias;
            expectedCount = 1;
         } else if (subType == 3) {
            mediaList = featureMedias;
            expectedCount = 1;
         }
      }

      if (expectedCount == 0) {
         return true;
      } else {
         int actualCount = 0;
         for (MissionMedia media : mediaList) {
            if (media.operateState != 3) {
               ++actualCount;
               if (expectedCount <= actualCount) {
                  return true;
               }
            }
         }
         if (expectedCount > actualCount) {
            String typeName = "";
            if (type == 1) {
               typeName = PhotoTypeDef.photoTypeCodeToStr(subType);
            }
            typeName += MediaTypeDef.mediaTypeCodeToStr(type);
            ToastUtil.showMsg(mContext, typeName + "的数量不符合要求！");
            return false;
         }
         return true;
      }
   }

   /**
    * Reads the text fields into editMission; a self-created mission also takes its new number.
    * Validation failure shows a toast and stops with nothing written.
    */
   private void saveJzInfo() {
      editMission.wylx = wylxEdit.getText().toString().trim();
      editMission.wyjl = wyjlEdit.getText().toString().trim();
      editMission.jzsm = jzsmEdit.getText().toString().trim();
      editMission.wybz = wybzEdit.getText().toString().trim();
      editMission.bghqsdwmc = bghqsdwmcEdit.getText().toString().trim();
      editMission.xxtbkd = xxtbkdEdit.getText().toString().trim();

      if (mission.isMyCreate) {
         editMission.tbbh = newBianhaoEdit.getText().toString().trim();
      }
      // A saved (state 1) mission with no media change and equal jz fields needs no save. The
      // assignment inside the condition also records the comparison in infoChanged.
      if (mission.state == 1 && !mediaChanged && !(infoChanged = !mission.contrastJzinfoWithAnother(editMission))) {
         ToastUtil.showMsg(mContext, "举证信息未更改，无需保存！");
         return;
      }

      if (validateBeforeSave(editMission)) {
         progressDialog.setTitle("保存中");
         progressDialog.show();

         ThreadUtil.runOnSubThreadC(new Runnable() {
            @Override
            public void run() {
               // Copy-store media move into the main store first; persistEditedMission runs only
               // if that succeeds, because && stops at the first failure.
               requestSucceeded = ((MissionDbManager2.getInstance(mContext) != null) && MissionDbManager2.getInstance(mContext).saveMediaFromCopyToMedia(MissionDetailMgr.this.mission.id, MissionDetailMgr.this.mission.tbbh, MissionDetailMgr.this.mission.xzqdm, errorMsg)) && persistEditedMission();
               Message msg = new Message();
               msg.what = 3;
               resultHandler.sendMessage(msg);
            }
         });
      }

   }

   /**
    * Runs on the save worker. Forces state 1 and copies identity fields from mission into
    * editMission. A self-created mission gets wyjg 0 and its new number written separately, whose
    * result is not checked. Only the final save decides success.
    */
   private boolean persistEditedMission() {
      editMission.state = 1;
      editMission.id = mission.id;
      editMission.isMyTask = mission.isMyTask;
      editMission.taskCode = mission.taskCode;

      if (mission.isMyCreate) {
         editMission.wyjg = 0;
         MissionDbManager2.getInstance(mContext).updateMissionTbbh(newBianhaoEdit.getText().toString().trim(),
            editMission.id, errorMsg);
      }

      return ((MissionDbManager2.getInstance(mContext) != null) && MissionDbManager2.getInstance(mContext).missionSaveJZDB(editMission, errorMsg));
   }

   /**
    * Confirming calls deleteMission on the main thread; cancelling only closes the dialog.
    */
   private void confirmDeleteNewMission() {
      final HighlightMessageDialog dialog =
         new HighlightMessageDialog(mContext, null, "确定删除新增图斑？", 1);
      dialog.setListener(new HighlightMessageDialog.HighlightDialogListener() {
         @Override
         public void onNegativeClick(HighlightMessageDialog self) {
            self.dismiss();
         }

         @Override
         public void onPositiveClick(HighlightMessageDialog self) {
            deleteMission();
            dialog.dismiss();
         }
      });
      dialog.show();
      dialog.setSize(0.85, 0.22);
   }

   /**
    * Clears wyjg to -1 plus wylx and wyjl, and tbbh for self-created missions. States 2 and 3 are
    * kept and any other state becomes 0; state 1 also sets needsStyleRefresh. Returns false when
    * the database write fails.
    */
   private boolean resetMissionState(Mission mission) {
      mission.wyjg = -1;
      mission.wylx = "";
      mission.wyjl = "";

      if (mission.isMyCreate) {
         mission.tbbh = "";
      }

      int state = mission.state;
      if (state == 1) {
         needsStyleRefresh = true;
      }

      if (state == 2) {
         needsStyleRefresh = false;
         mission.state = 2;
         if (MissionDbManager2.getInstance(mContext) == null ||
            !MissionDbManager2.getInstance(mContext).missionSaveJZDB(mission, errorMsg)) {
            return false;
         }
      } else {
         if (state == 3) {
            mission.state = 3;
         } else {
            mission.state = 0;
         }
         if (MissionDbManager2.getInstance(mContext) == null ||
            !MissionDbManager2.getInstance(mContext).missionSaveJZDB(mission, errorMsg)) {
            return false;
         }
      }
      return true;
   }

   /**
    * Main-store media must be deleted for success; a copy-store failure is only logged. Video
    * files go next. List and marker clearing is posted to resultHandler because clearMission calls
    * this from a worker thread, and posting keeps view and map changes on the handler's thread.
    */
   private boolean clearMissionMedia(Mission mission) {
      if (MissionDbManager2.getInstance(mContext) == null
         || !MissionDbManager2.getInstance(mContext).deleteMissionMedias(mission.id, errorMsg)) {
         LogUtils2.writeCrashLog(mContext, "clearMedia " + errorMsg);
         return false;
      } else {
         if (MissionDbManager2.getInstance(mContext) == null
            || !MissionDbManager2.getInstance(mContext).deleteAllMediaFromCopy(mission.id, errorMsg)) {
            Log.e(TAG, errorMsg.toString());
            LogUtils2.writeCrashLog(mContext, "clearMedia " + errorMsg);
         }

         deleteVideoFiles(mission);
         resultHandler.post(new Runnable() {
            @Override
            public void run() {
               removeMarkerOverlays();
               farMedias.clear();
               nearMedias.clear();
               featureMedias.clear();
               scanMedias.clear();
               videoMedias.clear();
            }
         });
         return true;
      }
   }

   /**
    * && stops after a failed reset, so media are kept when the mission itself could not be reset.
    */
   private boolean clearMission() {
      return resetMissionState(mission) && clearMissionMedia(mission);
   }

   /**
    * Deletes files named prefix_number_suffix in the mission's video folder when the part between
    * the first and last underscore equals the task number. "JCTB_AB12_2.mp4" yields "AB12". A name
    * with one underscore has start == end and is skipped. Nothing happens when the task number is
    * empty.
    */
   private void deleteVideoFiles(Mission mission) {
      if (mission == null || TextUtils.isEmpty(MissionUtil.getTaskNumber(mission))) {
         return;
      }
      File videoDir = new File(SurveyApp.WYJZ_PATH + File.separator + mission.xzqdm + "_"
         + mission.xzqmc + File.separator + "video");
      if (videoDir.exists() && videoDir.isDirectory()) {
         File[] files = videoDir.listFiles();
         if (files == null || files.length <= 0) {
            return;
         }
         for (int i = 0; i < files.length; i++) {
            int start = files[i].getName().indexOf("_");
            int end = files[i].getName().lastIndexOf("_");

            if (start != -1 && end != -1 && start < end) {
               String taskNumber = files[i].getName().substring(start + 1, end);
               if (!TextUtils.isEmpty(taskNumber) && taskNumber.equals(MissionUtil.getTaskNumber(mission))) {
                  files[i].delete();
               }
            }
         }
      }
   }

   private void confirmClearMission() {
      final HighlightMessageDialog dialog = new HighlightMessageDialog(this.mContext, null, "确定清除图斑的调查信息和照片？", 2);
      dialog.setListener(new HighlightMessageDialog.HighlightDialogListener() {
         @Override
         public void onNegativeClick(HighlightMessageDialog self) {
            self.dismiss();
         }

         @Override
         public void onPositiveClick(HighlightMessageDialog self) {
            // editMission is replaced before the background clear starts; case 4 refills it from
            // the cleared mission, or puts the earlier one back when the clear fails.
            dialog.dismiss();
            final Mission previousEdit = editMission;
            editMission = new Mission();
            progressDialog.setTitle("清除中");
            progressDialog.show();
            ThreadUtil.runOnSubThreadC(new Runnable() {
               @Override
               public void run() {
                  requestSucceeded = clearMission();
                  Message msg = new Message();
                  msg.what = 4;
                  msg.obj = previousEdit;
                  resultHandler.sendMessage(msg);
               }
            });
         }
      });
      dialog.show();
      dialog.setSize(0.85D, 0.22D);
   }

   /**
    * A server-side cloud delete runs in the background and only logs failures. Then the basic and
    * media rows must both delete; clearMissionMedia also clears the copy store, video files and
    * lists. Overlays and the local cloud record go next, then a mission.del broadcast, and
    * missionDeleted lets backBtnClick leave without the unsaved prompt.
    */
   private void deleteMission() {
      if (this.mission.cloudService != null && !TextUtils.isEmpty(this.mission.cloudService.id)) {
         ThreadUtil.runOnSubThreadC(new Runnable() {
            @Override
            public void run() {
               if (!mApp.getSurveyLogic().delCloudServiceFromServer(mission.cloudService.id, errorMsg)) {
                  Log.e("MissionDetailMgr", "删除图斑的云查询失败: " + String.valueOf(errorMsg));
               }
            }
         });
      }

      if (MissionDbManager2.getInstance(mContext) != null
         && MissionDbManager2.getInstance(mContext).deleteMissionBasic(mission.id, errorMsg)
         && MissionDbManager2.getInstance(mContext).deleteMissionMedias(mission.id, errorMsg)) {
         clearMissionMedia(this.mission);
         if (mission.polygonOverlay != null) {
            polygonSource.remove(mission.polygonOverlay);
            mission.polygonOverlay = null;
         }
         if (mission.textOverlay != null) {
            textSource.remove(mission.textOverlay);
            mission.textOverlay = null;
         }
         if (mission.cloudService != null) {
            if (CloudDbManager.getInstance(mContext) == null
               || !CloudDbManager.getInstance(mContext).delCloudServiceByMissionIdFromDb(mission.id, errorMsg)) {
               Log.e(TAG, "delMission: " + errorMsg);
            }
         }
         ToastUtil.showMsg(mContext, "删除成功！");
         Intent intent = new Intent("mission.del");
         intent.putExtra("taskcode", mission.taskCode);
         intent.putExtra("areacode", mission.xzqdm);
         this.mContext.sendBroadcast(intent);
         this.missionDeleted = true;
         this.backBtnClick();
      } else {
         ToastUtil.showMsg(mContext, "删除失败！" + errorMsg.toString());
         LogUtils2.writeCrashLog(mContext, "删除新增图斑失败: " + errorMsg);
      }
   }

   private void selectClickedMedia() {
      if (clickedMedia != null) {
         clickedMedia.isSel = true;
         refreshMediaItem(clickedMedia);
         updateMediaMarker(clickedMedia, true);
      }
   }

   /**
    * Only photos that already have a marker are affected. recreate replaces the Marker at the
    * media position, while false just restyles the existing one. Rotation is (360 - angle) % 360:
    * 90 gives 270, and 0 gives 0.
    */
   private void updateMediaMarker(MissionMedia media, boolean recreate) {
      if (media == null || media.type != 1 || media.markerOverlay == null) {
         return;
      }
      MarkerStyleBuilder smb = new MarkerStyleBuilder();
      if (media.isSel) {
         smb.setBitmap(PubDef.resIdToGwBitmap(mContext, R.drawable.picture_arrow_sel));
      } else {
         smb.setBitmap(PubDef.resIdToGwBitmap(mContext, R.drawable.picture_arrow_normal));
      }
      smb.setScaleWithDPI(true);
      smb.setSize(markerSize);
      if (recreate) {
         if (media.markerOverlay != null) {
            markerSource.remove(media.markerOverlay);
            media.markerOverlay = null;
         }
         media.markerOverlay = new Marker(PubDef.getPosOnMapFrom84(mapProjection,
            new MapPos(media.pos.dLon, media.pos.dLat)), smb.buildStyle());
         media.markerOverlay.setRotation((360.0F - media.angle) % 360.0F);
         markerSource.add(media.markerOverlay);
      } else {
         media.markerOverlay.setStyle(smb.buildStyle());
         media.markerOverlay.autoNotifyElementChanged(true);
      }
   }

   /**
    * Clears the highlight in the list and on the map but leaves selectedMedia set; each caller
    * assigns the new selection itself.
    */
   private void deselectMedia() {
      if (selectedMedia == null) {
         return;
      }
      selectedMedia.isSel = false;
      refreshMediaItem(selectedMedia);
      updateMediaMarker(selectedMedia, false);
   }

   /**
    * Adapter position is index - 1, so media indexes are treated as starting at 1. Type 3 returns
    * after its adapter and types other than 1, 2 and 3 return early; the scan adapter notify at
    * the end is reached by types 1 and 2.
    */
   private void refreshMediaItem(MissionMedia pic) {
      if (pic == null) {
         return;
      }
      if (pic.type == 3) {
         if (videoAdapter != null) {
            videoAdapter.notifyItemChanged(pic.index - 1);
         }
         return;
      } else if (pic.type == 1) {
         if (pic.subType == 1) {
            if (farAdapter != null) {
               farAdapter.notifyItemChanged(pic.index - 1);
            }
         } else if (pic.subType == 2) {
            if (nearAdapter != null) {
               nearAdapter.notifyItemChanged(pic.index - 1);
            }
         } else if (pic.subType == 3) {
            if (featureAdapter != null) {
               featureAdapter.notifyItemChanged(pic.index - 1);
            }
         }
      } else if (pic.type != 2) {
         return;
      }
      if (scanAdapter == null) {
         return;
      }
      scanAdapter.notifyItemChanged(pic.index - 1);
   }

   /**
    * Colours come from mission.state and fillStyle, with a 2 px outline. The polygon is restyled
    * only if it has an overlay; the map view is nudged by a negligible vector either way.
    */
   private void refreshPolygonStyle() {
      PolygonStyleBuilder psb = new PolygonStyleBuilder();
      LineStyleBuilder lsb = new LineStyleBuilder();
      lsb.setWidth(2.0F);

      psb.setColor(MissionUtil.createFillColor(mission.state, fillStyle));
      lsb.setColor(MissionUtil.createStrokeColor(mission.state));
      psb.setLineStyle(lsb.buildStyle());
      if (mission.polygonOverlay != null) {
         mission.polygonOverlay.setStyle(psb.buildStyle());
         polygonSource.notifyElementChanged(mission.polygonOverlay);
      }
      ((MainActivity) mContext).getMapView().pan(new MapVec(1e-6, 1e-6), 0.1F);
   }

   /**
    * A full notify is used because removing an item shifts every later position. Unknown types or
    * subtypes return before any notify.
    */
   private void removeMedia(int type, int subType, MissionMedia media) {
      RecyclerView.Adapter adapter;

      if (type == 1) {
         if (subType == 1) {
            farMedias.remove(media);
            adapter = farAdapter;
         } else if (subType == 2) {
            nearMedias.remove(media);
            adapter = nearAdapter;
         } else if (subType == 3) {
            featureMedias.remove(media);
            adapter = featureAdapter;
         } else {
            return;
         }
      } else if (type == 2) {
         scanMedias.remove(media);
         adapter = scanAdapter;
      } else if (type == 3) {
         videoMedias.remove(media);
         adapter = videoAdapter;
      } else {
         return;
      }

      adapter.notifyDataSetChanged();
   }

   private void notifyMediaChanged(int type, int subType, MissionMedia media) {
      RecyclerView.Adapter adapter;

      if (type == 1) {
         if (subType == 1) {
            adapter = farAdapter;
         } else if (subType == 2) {
            adapter = nearAdapter;
         } else if (subType == 3) {
            adapter = featureAdapter;
         } else {
            return;
         }
      } else if (type == 2) {
         adapter = scanAdapter;
      } else if (type == 3) {
         adapter = videoAdapter;
      } else {
         return;
      }

      adapter.notifyItemChanged(media.index - 1);
   }

   /**
    * Confirming clears both flags, drops editMission and sets skipUnsavedCheck, so the repeated
    * backBtnClick takes the exit path at once.
    */
   private void confirmDiscardChanges() {
      final HighlightMessageDialog dialog = new HighlightMessageDialog(mContext, null, "该图斑信息未保存，是否退出？", 1);
      dialog.setListener(new HighlightMessageDialog.HighlightDialogListener() {
         @Override
         public void onNegativeClick(HighlightMessageDialog self) {
            self.dismiss();
         }

         @Override
         public void onPositiveClick(HighlightMessageDialog self) {
            dialog.dismiss();
            mediaChanged = false;
            infoChanged = false;
            editMission = null;
            skipUnsavedCheck = true;
            backBtnClick();
         }
      });
      dialog.show();
      dialog.setSize(0.85D, 0.22D);
   }

   /**
    * Requires online login and a network. With only one of the two checked navigation packages
    * installed, that app opens directly (option 1 or 2); with neither, a toast and a log line;
    * with both, the user picks in a dialog.
    */
   private void navToMission() {
      if (!this.mApp.isOnlineLogin()) {
         ToastUtil.showMsg(this.mContext, "离线登录状态，不支持使用该功能!");
      } else if (!ConnectUtil.isNetworkConnected(this.mContext)) {
         ToastUtil.showMsg(this.mContext, "当前网络连接不可用，请打开网络后再重试！");
      } else if (!MapUtil.isInstalled(this.mContext, "com.baidu.BaiduMap") || !MapUtil.isInstalled(this.mContext, "com.autonavi.minimap")) {
         if (MapUtil.isInstalled(this.mContext, "com.baidu.BaiduMap")) {
            this.intoGuideMap(1);
         } else if (MapUtil.isInstalled(this.mContext, "com.autonavi.minimap")) {
            this.intoGuideMap(2);
         } else {
            ToastUtil.showMsg(this.mContext, "没有安装百度地图或高德地图");
            LogUtils2.writeCrashLog(this.mContext, "没有安装百度地图或高德地图");
         }
      } else {
         this.showGuideDialog();
      }

   }

   private void showGuideDialog() {
      NavGuideDialog navDlg = new NavGuideDialog(this.mContext);
      navDlg.setListener(new NavGuideDialog.NavGuideListener() {
         @Override
         public void onNavigate(int option) {
            MissionDetailMgr.this.intoGuideMap(option);
         }
      });
      navDlg.show();
      WindowManager.LayoutParams params = navDlg.getWindow().getAttributes();
      params.width = (int) (((Activity) this.mContext).getWindowManager().getDefaultDisplay().getWidth() * 0.85);
      navDlg.getWindow().setAttributes(params);
   }

   /**
    * The mission centre is corrected through PubDef.correctXY and converted for the chosen app by
    * a SurveyLogic call, then put into that app's URI scheme with latitude before longitude. A
    * failed conversion shows a toast, logs, and opens nothing.
    */
   private void intoGuideMap(int option) {
      Intent intent = new Intent();
      PubDef.GwPoint gwPoint = new PubDef.GwPoint();
      gwPoint.dLat = PubDef.correctXY(this.mission.center, null, this.mission).dLat;
      gwPoint.dLon = PubDef.correctXY(this.mission.center, null, this.mission).dLon;
      StringBuilder url;
      if (option == 1) {
         if (!this.mApp.getSurveyLogic().getBaiDu(gwPoint, this.errorMsg)) {
            ToastUtil.showMsg(this.mContext, "导航失败" + this.errorMsg.toString());
            LogUtils2.writeCrashLog(this.mContext, "百度导航失败" + this.errorMsg.toString());
            return;
         }

         url = new StringBuilder();
         url.append("baidumap://map/navi?location=");
         url.append(gwPoint.dLat);
         url.append(",");
         url.append(gwPoint.dLon);
      } else {
         if (!this.mApp.getSurveyLogic().getGaoDe(gwPoint, this.errorMsg)) {
            ToastUtil.showMsg(this.mContext, "导航失败" + this.errorMsg.toString());
            LogUtils2.writeCrashLog(this.mContext, "高德导航失败" + this.errorMsg.toString());
            return;
         }

         url = new StringBuilder();
         url.append("androidamap://route?sourceApplication=softname&dlat=");
         url.append(gwPoint.dLat);
         url.append("&dlon=");
         url.append(gwPoint.dLon);
         url.append("&dname=目的地&dev=0&m=0&t=2&showType=1");
      }
      intent.setData(Uri.parse(url.toString()));

      this.mContext.startActivity(intent);
   }

   /**
    * Filters the list to one type and subtype, remembers the item whose index was tapped as
    * clickedMedia, sorts with MissionMediaComparator and shares the list through Common. The
    * viewer returns under request 23, and handleActivityResult deletes or selects.
    */
   private void openMediaViewer(List<MissionMedia> medias, int type, int subType, int index) {
      List<MissionMedia> picMedias = new ArrayList<>();

      for (MissionMedia md : medias) {
         if (md.type == type && md.subType == subType) {
            picMedias.add(md);
            if (md.index == index) {
               clickedMedia = md;
            }
         }
      }

      Collections.sort(picMedias, new MissionMediaComparator());
      Common.setPrevMissionMedias(picMedias);
      PicViewActivity.start((Activity) this.mContext, index, Boolean.FALSE, 23);
   }

   /**
    * Photos need a verified certificate (checked once, while keyBuffer is empty), a location fix,
    * and fewer than 20 photos with operateState other than 3 in the given list. Scans skip those
    * checks. The target folder is pic or scan under WYJZ_PATH/<xzqdm>_<xzqmc>, created first, and
    * the result comes back under request 21.
    */
   private void openCamera(List<MissionMedia> medias, int type, int subType, int index) {
      if (type == 1) {
         if (TextUtils.isEmpty(this.keyBuffer.toString())) {
            if (!verifyCertificate()) {
               return;
            }
         }

         if (!locate(false)) {
            return;
         }

         int picCount = 0;
         for (MissionMedia md : medias) {
            if (md.type == 1 && md.operateState != 3) {
               ++picCount;
            }
         }

         if (picCount >= 20) {
            ToastUtil.showMsg(mContext, "照片总数不能超过20张！");
            return;
         }
      }

      Intent intent = new Intent(this.mContext, TakePicActivity.class);
      Bundle bundle = new Bundle();
      bundle.putInt("picType", type);
      bundle.putInt("subType", subType);
      bundle.putInt("index", index);
      bundle.putInt("mapType", this.mapType);
      if (this.mapType == 4 && !TextUtils.isEmpty(this.offlineMapPath)) {
         bundle.putString("offline_map_path", this.offlineMapPath);
      }

      if (type == 1) {
         FileUtil.mkDirs(SurveyApp.WYJZ_PATH + File.separator + this.mission.xzqdm + "_" + this.mission.xzqmc + File.separator + "pic");
         if (mission != null) {
            bundle.putString("shape", mission.shape);
         }
      } else {
         FileUtil.mkDirs(SurveyApp.WYJZ_PATH + File.separator + this.mission.xzqdm + "_" + this.mission.xzqmc + File.separator + "scan");
      }

      bundle.putString("savedir", type == 1 ? SurveyApp.WYJZ_PATH + File.separator + this.mission.xzqdm + "_" + this.mission.xzqmc + File.separator + "pic" : SurveyApp.WYJZ_PATH + File.separator + this.mission.xzqdm + "_" + this.mission.xzqmc + File.separator + "scan");
      bundle.putBoolean("isMyCreate", mission.isMyCreate);
      bundle.putString("bh", MissionUtil.getTaskNumber(mission));
      bundle.putString("missionId", mission.id);
      bundle.putString("taskcode", this.mission.taskCode);
      bundle.putDouble("corrected_mission_lat", PubDef.correctXY(this.mission.center, null, this.mission).dLat);
      bundle.putDouble("corrected_mission_lon", PubDef.correctXY(this.mission.center, null, this.mission).dLon);
      intent.putExtras(bundle);
      intent.putExtra("request_code", 21);
      ((Activity) this.mContext).startActivityForResult(intent, 21);
   }

   /**
    * Passes null to the player when no video matches; the player returns under request 24.
    */
   private void openVideoViewer(List<MissionMedia> medias, int type, int subType, int index) {
      MissionMedia videoDetailMedia = null;

      for (MissionMedia md : medias) {
         if (md.type == 3 && md.subType == subType && md.index == index) {
            videoDetailMedia = md;
            clickedMedia = md;
            break;
         }
      }

      Common.setMissionMedia(videoDetailMedia);
      VideoViewActivity.start((Activity) mContext, 24);
   }

   /**
    * The picker gets mediaPicType as the type, uses select mode 0 with no camera entry, and
    * returns under request 25, handled by echoAlbumPics.
    */
   private void openPhotoPicker(List<MissionMedia> medias, int type, int subType, int index) {
      Intent intent = new Intent(this.mContext, PhotoPickerActivity.class);
      intent.putExtra("type", mediaPicType);
      intent.putExtra("subtype", subType);
      intent.putExtra("index", index);
      intent.putExtra("is_show_camera", false);
      intent.putExtra("select_mode", 0);
      intent.putExtra("request_code", 25);
      ((Activity) mContext).startActivityForResult(intent, 25);
   }

   /**
    * The camera writes under pic, scan and temp folders of the mission directory; its result comes
    * back under request 22 and is handled by echoVideo.
    */
   private void openScanCamera(List<MissionMedia> medias, int type, int subType, int index) {
      Intent intent = new Intent(this.mContext, CameraActivity.class);
      Bundle bundle = new Bundle();
      bundle.putInt("mediaType", mediaPicType);
      bundle.putInt("subType", subType);
      bundle.putInt("index", index);
      bundle.putString("bh", MissionUtil.getTaskNumber(mission));
      bundle.putString("missionId", mission.id);
      bundle.putString("pic_dir", SurveyApp.WYJZ_PATH + File.separator + mission.xzqdm + "_" + mission.xzqmc + File.separator + "pic");
      bundle.putString("video_dir", SurveyApp.WYJZ_PATH + File.separator + mission.xzqdm + "_" + mission.xzqmc + File.separator + "scan");
      bundle.putString("temp_dir", SurveyApp.WYJZ_PATH + File.separator + mission.xzqdm + "_" + mission.xzqmc + File.separator + "temp");
      intent.putExtras(bundle);
      intent.putExtra("request_code", 22);
      ((Activity) mContext).startActivityForResult(intent, 22);
   }

   /**
    * Reads the certificate from assets and decodes it into keyBuffer; success needs a non-empty
    * cert, a successful decode and a non-empty key, and each failure shows its own toast.
    */
   private boolean verifyCertificate() {
      String cert = AssetUtil.readAssetsCert(this.mContext);
      if (TextUtils.isEmpty(cert)) {
         ToastUtil.showMsg(this.mContext, "未获取到证书！");
         return false;
      } else if (!SignatureUtil.decryptCode(cert, this.keyBuffer, this.errorMsg)) {
         ToastUtil.showMsg(this.mContext, "证书验证失败--" + this.errorMsg);
         return false;
      } else if (TextUtils.isEmpty(this.keyBuffer.toString())) {
         ToastUtil.showMsg(this.mContext, "key不合法");
         return false;
      } else {
         return true;
      }
   }

   /**
    * A successful database read replaces mission.cloudService; a failed read keeps whatever
    * service was already set before the icon is refreshed.
    */
   private void loadCloudService() {
      CloudService cloudService = new CloudService();
      if (CloudDbManager.getInstance(mContext).getBasicMissionCloudQueryFromDb(mission.id,
         cloudService, errorMsg)) {
         mission.cloudService = cloudService;
      }
      if (mission.cloudService != null) {
         updateCloudIcon(mission.cloudService.state);
      } else {
         cloudBtn.setImageResource(R.drawable.cloud_no_query);
      }
   }

   private void updateCloudIcon(int status) {
      switch (status) {
         case 0:
            cloudBtn.setImageResource(R.drawable.cloud_in_query);
            break;
         case 1:
            cloudBtn.setImageResource(R.drawable.cloud_query);
            break;
         default:
            cloudBtn.setImageResource(R.drawable.cloud_no_query);
            break;
      }
   }

   private void drawTbbj() {

   }

   /**
    * Builds a one-entry JSON object whose key is the name of analyze mode 1 and whose value is the
    * whole type string, for example {"<name>":"a、b"}. A JSON error leaves the object empty, giving
    * "{}".
    */
   private String getDistplayAnalyzeTypeJson(String analyzeType) {
      JSONObject analyzeTypeObj = new JSONObject();
      try {
         analyzeTypeObj.put(CloudAnalyzeMode.getCloudAnalyzeModeName(this.mContext, 1), analyzeType);
      } catch (JSONException e) {
         e.printStackTrace();
      }
      return analyzeTypeObj.toString();
   }

   /**
    * Opens the basic panel and closes the relation panel on every fill, then sets every text from
    * the mission, using empty strings for null values.
    */
   private void fillBasicInfo(Mission mission) {
      jbxxDetailPanel.setVisibility(View.VISIBLE);
      jbxxArrowIcon.setImageResource(R.drawable.v_arrow_up_blue);
      relationDetailPanel.setVisibility(View.GONE);
      relationArrowIcon.setImageResource(R.drawable.v_arrow_down);
      taskNameText.setText(MissionUtil.decrypt(mContext, mission.taskCode));
      tblxText.setText(StringUtil.getString(mission.tblx, ""));
      String bzsmStr = StringUtil.getString(mission.bzsm, "");
      this.bzsmText.setText(bzsmStr);
      String bzsmStrNew = bzsmStr;
      try {
         // Re-encoding the GB2312 bytes as ISO-8859-1 gives one character per byte, so the length
         // equals the GB2312 byte count. A Chinese character takes 2 bytes, so 13 of them make 26
         // and stay inline, while 14 make 28 and show the look link.
         bzsmStrNew = new String(bzsmStr.getBytes("GB2312"), "ISO-8859-1");
      } catch (UnsupportedEncodingException e) {
         e.printStackTrace();
      }
      // 按字节长度判断备注是否过长
      if (bzsmStrNew.length() > 26) {
         bzsmLookText.setVisibility(View.VISIBLE);
         remarkDialog = new TextDialog(mContext);
         remarkDialog.setTitle("备注说明");
         remarkDialog.setInfo(bzsmStr);
      } else {
         bzsmLookText.setVisibility(View.GONE);
      }
      xzqdmText.setText(StringUtil.getString(mission.xzqdm, ""));
      xzqmcText.setText(StringUtil.getString(mission.xzqmc, ""));
      mianjiText.setText(String.valueOf(Common.df.format(mission.tbmj)));
      tzText.setText(StringUtil.getString(mission.tz, ""));
      nydlText.setText(StringUtil.getString(mission.nydlbm, ""));
      sxText.setText(StringUtil.getString(mission.sx, ""));
      villageNameText.setText(StringUtil.getString(mission.cjxzqmc, ""));
      villageCodeText.setText(StringUtil.getString(mission.cjxzqdm, ""));
      sfzyjbntText.setText(PubDef.Sfzyjbnt.getStrFromCode(mission.sfzyjbnt));
      sfbaText.setText(PubDef.Sfba.getStrFromCode(mission.sfba));
      gzqlxdmText.setText(StringUtil.getString(mission.gzqlxdm, ""));
      if (mission.center != null) {
         xzbText.setText(String.valueOf(mission.center.dLon));
         yzbText.setText(String.valueOf(mission.center.dLat));
      } else {
         xzbText.setText("");
         yzbText.setText("");
      }
      tbjtIcon.setVisibility(View.GONE);

      // Both branches show the short number; a self-created mission also preloads newBianhaoEdit
      // with tbbh, which saveJzInfo reads even though the row stays hidden.
      if (mission.isMyCreate) {
         bianhaoLabel.setText("图斑编号：");
         this.bianhaoEdit.setText(StringUtil.getString(MissionUtil.getShortTaskNumber(mission), ""));
         newBianhaoRow.setVisibility(View.GONE);
         newBianhaoView.setVisibility(View.GONE);
         this.newBianhaoEdit.setText(StringUtil.getString(mission.tbbh, ""));
      } else {
         this.bianhaoLabel.setText("图斑编号：");
         bianhaoEdit.setText(StringUtil.getString(MissionUtil.getShortTaskNumber(mission), ""));
         newBianhaoRow.setVisibility(View.GONE);
         newBianhaoView.setVisibility(View.GONE);
      }
   }

   /**
    * Opens the jz panel and closes the two sub-panels. Self-created missions hide the wyjg, sfjz,
    * wjzlx and wybz rows. The LXJZ check runs afterwards, so it decides the wybz row for every
    * mission.
    */
   private void fillJzInfo(Mission mission) {
      jzDetailPanel.setVisibility(View.VISIBLE);
      jzArrowIcon.setImageResource(R.drawable.v_arrow_up_blue);
      gdxxDetailPanel.setVisibility(View.GONE);
      gdxxArrowIcon.setImageResource(R.drawable.v_arrow_down);
      othersDetailPanel.setVisibility(View.GONE);
      othersArrowIcon.setImageResource(R.drawable.v_arrow_down);
      if (mission.isMyCreate) {
         wyjgRow.setVisibility(View.GONE);
         wyjgDivider.setVisibility(View.GONE);
         sfjzRow.setVisibility(View.GONE);
         sfjzDivider.setVisibility(View.GONE);
         wjzlxRow.setVisibility(View.GONE);
         wjzlxDivider.setVisibility(View.GONE);
         wybzRow.setVisibility(View.GONE);
         wybzDivider.setVisibility(View.GONE);
      } else {
         wyjgRow.setVisibility(View.VISIBLE);
         wyjgDivider.setVisibility(View.VISIBLE);
         sfjzRow.setVisibility(View.VISIBLE);
         sfjzDivider.setVisibility(View.VISIBLE);
         wjzlxRow.setVisibility(View.VISIBLE);
         wjzlxDivider.setVisibility(View.VISIBLE);
         wybzRow.setVisibility(View.VISIBLE);
         wybzDivider.setVisibility(View.VISIBLE);
      }
      // wyjg -1 leaves both buttons unselected; values other than -1, 0 and 1 leave the buttons as
      // they were.
      if (mission.wyjg == -1) {
         wyjgYesBtn.setSelected(false);
         wyjgNoBtn.setSelected(false);
      } else if (mission.wyjg == 0) {
         wyjgNoBtn.setSelected(true);
         wyjgYesBtn.setSelected(false);
      } else if (mission.wyjg == 1) {
         wyjgYesBtn.setSelected(true);
         wyjgNoBtn.setSelected(false);
      }
      wylxEdit.setText(StringUtil.getString(mission.wylx, ""));
      wyjlEdit.setText(StringUtil.getString(mission.wyjl, ""));
      wyrddlText.setText(StringUtil.getString(mission.wyrddl, ""));
      if (mission.tbyzx) {
         tbyzxYesBtn.setSelected(true);
         tbyzxNoBtn.setSelected(false);
      } else {
         tbyzxYesBtn.setSelected(false);
         tbyzxNoBtn.setSelected(true);
      }
      if (mission.sfjz) {
         sfjzYesBtn.setSelected(true);
         sfjzNoBtn.setSelected(false);
      } else {
         sfjzYesBtn.setSelected(false);
         sfjzNoBtn.setSelected(true);
      }
      jzsmEdit.setText(StringUtil.getString(mission.jzsm, ""));
      wjzlxText.setText(StringUtil.getString(mission.wjzlx, ""));
      wybzEdit.setText(StringUtil.getString(mission.wybz, ""));
      dcbzText.setText(StringUtil.getString(mission.dcbz, ""));
      bghqsdwmcEdit.setText(StringUtil.getString(mission.bghqsdwmc, ""));
      bghqsxzText.setText(StringUtil.getString(mission.bghqsxz, ""));
      tbbjText.setText(StringUtil.getString(mission.tbbj, ""));
      if (mission.wjzlx != null && mission.wjzlx.equals("LXJZ")) {
         wybzRow.setVisibility(View.VISIBLE);
         wybzDivider.setVisibility(View.VISIBLE);
      } else {
         wybzRow.setVisibility(View.GONE);
         wybzDivider.setVisibility(View.GONE);
      }
      if (mission.gdlx) {
         gdlxYesBtn.setSelected(true);
         gdlxNoBtn.setSelected(false);
      } else {
         gdlxYesBtn.setSelected(false);
         gdlxNoBtn.setSelected(true);
      }
      gdxhbzText.setText(StringUtil.getString(mission.gdxhbz, ""));
      czcbzText.setText(StringUtil.getString(mission.czcbz, ""));
      xxtbkdEdit.setText(StringUtil.getString(mission.xxtbkd, ""));
      EditTextUtil.setSelection(jzsmEdit);
      EditTextUtil.setSelection(wybzEdit);
      EditTextUtil.setSelection(bghqsdwmcEdit);
      EditTextUtil.setSelection(xxtbkdEdit);
   }

   /**
    * Reads the copy-store change record first; type -2 marks the info as changed. Then it loads
    * the five lists with the MD5 of the app key, clearing any list whose load fails, rebuilds
    * allMedias and its markers, and builds each adapter once, with later calls only notifying.
    */
   private void reloadMediaLists(Mission mission) {
      MissionMedia changeInfo = new MissionMedia();
      changeInfo.jctbid = mission.id;
      if (MissionDbManager2.getInstance(mContext) != null
         && MissionDbManager2.getInstance(mContext).getCopyMediaChange(changeInfo, errorMsg)) {
         if (changeInfo.type == -2) {
            infoChanged = true;
         }
      } else {
         LogUtils2.writeCrashLog(mContext, "updateJctbAttachInfo " + errorMsg);
      }
      if (MissionDbManager2.getInstance(mContext) == null
         || !MissionDbManager2.getInstance(mContext).getMissionMediaByMissionIdFromCopy(mission.id, 1, 1, farMedias, PubDef.getMD5(Common.getKey()), errorMsg)) {
         LogUtils2.writeCrashLog(mContext, "updateJctbAttachInfo 远景 " + errorMsg);
         farMedias.clear();
      }
      if (MissionDbManager2.getInstance(mContext) == null
         || !MissionDbManager2.getInstance(mContext).getMissionMediaByMissionIdFromCopy(mission.id, 1, 2, nearMedias, PubDef.getMD5(Common.getKey()), errorMsg)) {
         LogUtils2.writeCrashLog(mContext, "updateJctbAttachInfo 近景" + errorMsg);
         nearMedias.clear();
      }
      if (MissionDbManager2.getInstance(mContext) == null
         || !MissionDbManager2.getInstance(mContext).getMissionMediaByMissionIdFromCopy(mission.id, 1, 3, featureMedias, PubDef.getMD5(Common.getKey()), errorMsg)) {
         LogUtils2.writeCrashLog(mContext, "updateJctbAttachInfo 特征" + errorMsg);
         featureMedias.clear();
      }
      if (MissionDbManager2.getInstance(mContext) == null
         || !MissionDbManager2.getInstance(mContext).getMissionMediaByMissionIdFromCopy(mission.id, 2, 1, scanMedias, PubDef.getMD5(Common.getKey()), errorMsg)) {
         LogUtils2.writeCrashLog(mContext, "updateJctbAttachInfo 扫描件 " + errorMsg);
         scanMedias.clear();
      }
      if (MissionDbManager2.getInstance(mContext) == null
         || !MissionDbManager2.getInstance(mContext).getMissionMediaByMissionIdFromCopy(mission.id, 3, 1, videoMedias, PubDef.getMD5(Common.getKey()), errorMsg)) {
         LogUtils2.writeCrashLog(mContext, "updateJctbAttachInfo 视频 " + errorMsg);
         videoMedias.clear();
      }
      allMedias.clear();
      if (farMedias != null) {
         allMedias.addAll(farMedias);
      }
      if (nearMedias != null) {
         allMedias.addAll(nearMedias);
      }
      if (featureMedias != null) {
         allMedias.addAll(featureMedias);
      }
      addMediaMarkers(allMedias);
      showAttachPanel(mediaPicType);

      if (farAdapter == null) {
         farAdapter = new MediaGridAdapter(farMedias, 1, 1);
         farAdapter.setListener(new MediaGridAdapter.OnMediaActionListener() {
            @Override
            public void onAddMedia(int type, int subType, int index) {
            }

            @Override
            public void onRemoveMedia(int type, int subType, int index) {
            }

            // In the photo grids a select opens the camera for that slot and a replace opens the
            // viewer; the add, remove and play hooks do nothing.
            @Override
            public void onSelectMedia(int type, int subType, int index) {
               openCamera(farMedias, type, subType, index);
            }

            @Override
            public void onPlayMedia(int type, int subType, int index) {
            }

            @Override
            public void onReplaceMedia(int type, int subType, int index) {
               openMediaViewer(farMedias, type, subType, index);
            }
         });
         // Orientation 0 is horizontal, so each photo group scrolls sideways.
         farPhotoList.setLayoutManager(new LinearLayoutManager(mContext, 0, false));
         farPhotoList.setAdapter(farAdapter);
      } else {
         farAdapter.notifyDataSetChanged();
      }
      if (nearAdapter == null) {
         nearAdapter = new MediaGridAdapter(nearMedias, 1, 2);
         nearAdapter.setListener(new MediaGridAdapter.OnMediaActionListener() {
            @Override
            public void onAddMedia(int type, int subType, int index) {
            }

            @Override
            public void onRemoveMedia(int type, int subType, int index) {
            }

            @Override
            public void onSelectMedia(int type, int subType, int index) {
               openCamera(nearMedias, type, subType, index);
            }

            @Override
            public void onPlayMedia(int type, int subType, int index) {
            }

            @Override
            public void onReplaceMedia(int type, int subType, int index) {
               openMediaViewer(nearMedias, type, subType, index);
            }
         });
         nearPhotoList.setLayoutManager(new LinearLayoutManager(mContext, 0, false));
         nearPhotoList.setAdapter(nearAdapter);
      } else {
         nearAdapter.notifyDataSetChanged();
      }
      if (featureAdapter == null) {
         featureAdapter = new MediaGridAdapter(featureMedias, 1, 3);
         featureAdapter.setListener(new MediaGridAdapter.OnMediaActionListener() {
            @Override
            public void onAddMedia(int type, int subType, int index) {
            }

            @Override
            public void onRemoveMedia(int type, int subType, int index) {
            }

            @Override
            public void onSelectMedia(int type, int subType, int index) {
               openCamera(featureMedias, type, subType, index);
            }

            @Override
            public void onPlayMedia(int type, int subType, int index) {
            }

            @Override
            public void onReplaceMedia(int type, int subType, int index) {
               openMediaViewer(featureMedias, type, subType, index);
            }
         });
         featurePhotoList.setLayoutManager(new LinearLayoutManager(mContext, 0, false));
         featurePhotoList.setAdapter(featureAdapter);
      } else {
         featureAdapter.notifyDataSetChanged();
      }
      if (scanAdapter == null) {
         scanAdapter = new MediaGridAdapter(scanMedias, 2, 1);
         scanAdapter.setListener(new MediaGridAdapter.OnMediaActionListener() {
            @Override
            public void onAddMedia(int type, int subType, int index) {
            }

            // The scan grid routes its remove hook to the album picker as well as select to the
            // camera and replace to the viewer.
            @Override
            public void onRemoveMedia(int type, int subType, int index) {
               openPhotoPicker(scanMedias, type, subType, index);
            }

            @Override
            public void onSelectMedia(int type, int subType, int index) {
               openCamera(scanMedias, type, subType, index);
            }

            @Override
            public void onPlayMedia(int type, int subType, int index) {
            }

            @Override
            public void onReplaceMedia(int type, int subType, int index) {
               openMediaViewer(scanMedias, type, subType, index);
            }
         });
         // Three-column vertical grid. Column spacing is (screen width - 3 × item width - 2 × left
         // padding) / 2; for 1080 px, 300 px items and 30 px padding that is (1080 - 900 - 60) / 2
         // = 60. The decoration is added only when the adapter is first built, so it never stacks.
         scanList.setLayoutManager(new GridLayoutManager(mContext, 3, 1, false));
         scanList.addItemDecoration(new GridSpacingItemDecoration(3,
            (DensityUtil.getScreenPixel((Activity) mContext).x
               - mContext.getResources().getDimensionPixelOffset(R.dimen.grid_item_width) * 3
               - mContext.getResources().getDimensionPixelOffset(R.dimen.grid_item_paddingLeft) * 2) / 2, false));
         scanList.setAdapter(scanAdapter);
      } else {
         scanAdapter.notifyDataSetChanged();
      }
      if (videoAdapter == null) {
         videoAdapter = new MediaGridAdapter(videoMedias, 3, 1);
         videoAdapter.setListener(new MediaGridAdapter.OnMediaActionListener() {
            // In the video grid, add opens the scan camera and play opens the player; the other
            // hooks do nothing.
            @Override
            public void onAddMedia(int type, int subType, int index) {
               openScanCamera(videoMedias, type, subType, index);
            }

            @Override
            public void onRemoveMedia(int type, int subType, int index) {
            }

            @Override
            public void onSelectMedia(int type, int subType, int index) {
            }

            @Override
            public void onPlayMedia(int type, int subType, int index) {
               openVideoViewer(videoMedias, type, subType, index);
            }

            @Override
            public void onReplaceMedia(int type, int subType, int index) {
            }
         });
         videoList.setLayoutManager(new GridLayoutManager(mContext, 3, 1, false));
         videoList.addItemDecoration(new GridSpacingItemDecoration(3,
            (DensityUtil.getScreenPixel((Activity) mContext).x
               - mContext.getResources().getDimensionPixelOffset(R.dimen.grid_item_width) * 3
               - mContext.getResources().getDimensionPixelOffset(R.dimen.grid_item_paddingLeft) * 2) / 2, false));
         videoList.setAdapter(videoAdapter);
      } else {
         videoAdapter.notifyDataSetChanged();
      }
   }

   /**
    * Gives each photo a normal-style marker rotated by (360 - angle) % 360. Its "marker" metadata
    * holds "type,subType,index", for example "1,2,3" for the third near photo.
    */
   private void addMediaMarkers(List<MissionMedia> medias) {
      for (int i = 0; i < medias.size(); i++) {
         MissionMedia media = medias.get(i);
         if (media.type == 1) {
            MarkerStyleBuilder smb = new MarkerStyleBuilder();
            smb.setBitmap(PubDef.resIdToGwBitmap(mContext, R.drawable.picture_arrow_normal));
            smb.setScaleWithDPI(true);
            smb.setSize(markerSize);
            media.markerOverlay = new Marker(PubDef.getPosOnMapFrom84(mapProjection,
               new MapPos(media.pos.dLon, media.pos.dLat)), smb.buildStyle());
            media.markerOverlay.setRotation((360.0F - media.angle) % 360.0F);
            media.markerOverlay.setMetaDataElement("marker",
               new Variant(media.type + "," + media.subType + "," + media.index));
            markerSource.add(media.markerOverlay);
         }
      }
   }

   /**
    * Each editor hides this sheet, saving camera and sheet state, and opens the shared choice
    * panel with its option code and the current editMission value; the chosen value comes back
    * through applyPickedValue with the same code.
    */
   private void openWyrddlEditor() {
      hiddenLayout();
      mUiMgr.getWyjzPanel().showLayout();
      mUiMgr.getWyjzPanel().loadChoices(6, editMission.wyrddl, pathSeparator);
   }

   private void openWjzlxEditor() {
      hiddenLayout();
      mUiMgr.getWyjzPanel().showLayout();
      mUiMgr.getWyjzPanel().loadChoices(3, editMission.wjzlx, pathSeparator);
   }

   private void openDcbzEditor() {
      hiddenLayout();
      mUiMgr.getWyjzPanel().showLayout();
      mUiMgr.getWyjzPanel().loadChoices(7, editMission.dcbz, pathSeparator);
   }

   private void openBghqsxzEditor() {
      hiddenLayout();
      mUiMgr.getWyjzPanel().showLayout();
      mUiMgr.getWyjzPanel().loadChoices(9, editMission.bghqsxz, pathSeparator);
   }

   private void openTbbjEditor() {
      hiddenLayout();
      mUiMgr.getWyjzPanel().showLayout();
      mUiMgr.getWyjzPanel().loadChoices(4, editMission.tbbj, pathSeparator);
   }

   private void openGdxhbzEditor() {
      hiddenLayout();
      mUiMgr.getWyjzPanel().showLayout();
      mUiMgr.getWyjzPanel().loadChoices(5, editMission.gdxhbz, pathSeparator);
   }

   private void openCzcbzEditor() {
      hiddenLayout();
      mUiMgr.getWyjzPanel().showLayout();
      mUiMgr.getWyjzPanel().loadChoices(8, editMission.czcbz, pathSeparator);
   }

   /**
    * Takes the camera's temp file: decodes it at full size for data and at half size for the
    * thumbnail, both as JPEG quality 100, then deletes the temp file. It then updates the matching
    * slot or adds a new item, signs photos, writes the copy store and change flag, and marks the
    * item selected.
    */
   private void echoCapturedPic(Intent data) {
      mediaChanged = true;
      int newPicType = data.getIntExtra("media_type", -1);
      int newPicSubType = data.getIntExtra("pic_type", -1);
      int newPicIndex = data.getIntExtra("pic_index", -1);
      String newPicPath = data.getStringExtra("pic_path");
      String newPicTime = data.getStringExtra("pic_time");
      // The azimuth stays -1.0 for scans, since only type 1 reads pic_azimuth.
      double newPicAzi = -1.0;
      double newPicLon = data.getDoubleExtra("pic_lon", -1.0);
      double newPicLat = data.getDoubleExtra("pic_lat", -1.0);
      if (newPicType == 1) {
         newPicAzi = data.getDoubleExtra("pic_azimuth", -1.0);
      }
      if (!new File(newPicPath).exists()) {
         LogUtils2.writeCrashLog(mContext, "echoDetailAttachPic 拍照图片不存在");
         ToastUtil.showMsg(mContext, "抱歉，图片保存失败，请重新拍照！");
         return;
      }
      BitmapFactory.Options opts = new BitmapFactory.Options();
      opts.inSampleSize = 1;
      Bitmap bmpUpload;
      try {
         bmpUpload = BitmapFactory.decodeFile(newPicPath, opts);
      } catch (Error e) {
         LogUtils2.writeCrashLog(mContext, "echoDetailAttachPic decodeFile失败：" + e.toString());
         ToastUtil.showMsg(mContext, "抱歉，图片s处理失败，请重新拍照！" + e.toString());
         return;
      } catch (Exception ex) {
         LogUtils2.writeCrashLog(mContext, "echoDetailAttachPic decodeFile失败：" + ex.toString());
         ToastUtil.showMsg(mContext, "抱歉，图片s处理失败，请重新拍照！" + ex.toString());
         return;
      }
      ByteArrayOutputStream baoUpload = new ByteArrayOutputStream();
      if (bmpUpload != null) {
         bmpUpload.compress(Bitmap.CompressFormat.JPEG, 100, baoUpload);
         // inSampleSize 2 decodes at half width and half height, a quarter of the pixels, for the
         // thumbnail.
         opts.inSampleSize = 2;
         Bitmap thumbBmp;
         try {
            thumbBmp = BitmapFactory.decodeFile(newPicPath, opts);
         } catch (Error e) {
            LogUtils2.writeCrashLog(mContext, "echoDetailAttachPic thumb decodeFile失败：" + e.toString());
            ToastUtil.showMsg(mContext, "抱歉，图片t处理失败，请重新拍照！" + e.toString());
            return;
         } catch (Exception ex) {
            LogUtils2.writeCrashLog(mContext, "echoDetailAttachPic thumb decodeFile失败：" + ex.toString());
            ToastUtil.showMsg(mContext, "抱歉，图片t处理失败，请重新拍照！" + ex.toString());
            return;
         }

         ByteArrayOutputStream thumbBao = new ByteArrayOutputStream();
         if (thumbBmp != null) {
            thumbBmp.compress(Bitmap.CompressFormat.JPEG, 100, thumbBao);
            FileUtil.deleteFile(newPicPath);
            bmpUpload.recycle();
            thumbBmp.recycle();
            List<MissionMedia> medias = null;
            if (newPicType == 1) {
               if (newPicSubType == 1) {
                  medias = farMedias;
               } else if (newPicSubType == 2) {
                  medias = nearMedias;
               } else if (newPicSubType == 3) {
                  medias = featureMedias;
               }
            } else if (newPicType == 2) {
               medias = scanMedias;
            }

            MissionMedia media = null;
            boolean hasExisted = false;
            for (MissionMedia media1 : medias) {
               if (media1.type == newPicType && media1.subType == newPicSubType && media1.index == newPicIndex) {
                  media1.pos.dLat = newPicLat;
                  media1.pos.dLon = newPicLon;
                  media1.data = baoUpload.toByteArray();
                  media1.dataMini = thumbBao.toByteArray();
                  media1.updateTime = newPicTime;
                  if (media1.type == 1) {
                     media1.angle = (float) newPicAzi;
                  }

                  // 设置状态
                  if (TextUtils.isEmpty(media1.id)) {
                     media1.operateState = 1;
                  } else {
                     media1.operateState = 2;
                  }
                  // 设置为选中
                  deselectMedia();
                  media1.isSel = true;
                  selectedMedia = media1;
                  notifyMediaChanged(newPicType, newPicSubType, media1);
                  // A retaken photo gets a fresh selected-style marker at its new position and
                  // angle.
                  if (media1.type == 1) {
                     MarkerStyleBuilder smb = new MarkerStyleBuilder();
                     if (media1.isSel) {
                        smb.setBitmap(PubDef.resIdToGwBitmap(mContext, R.drawable.picture_arrow_sel));
                     } else {
                        smb.setBitmap(PubDef.resIdToGwBitmap(mContext, R.drawable.picture_arrow_normal));
                     }
                     smb.setScaleWithDPI(true);
                     smb.setSize(markerSize);
                     if (media1.markerOverlay != null) {
                        markerSource.remove(media1.markerOverlay);
                        media1.markerOverlay = null;
                     }
                     if (media1.markerOverlay == null) {
                        media1.markerOverlay = new Marker(PubDef.getPosOnMapFrom84(mapProjection,
                           new MapPos(media1.pos.dLon, media1.pos.dLat)), smb.buildStyle());
                     }
                     media1.markerOverlay.setRotation((360.0F - media1.angle) % 360.0F);
                     markerSource.add(media1.markerOverlay);
                  }
                  hasExisted = true;
                  media = media1;
                  break;
               }
            }

            if (!hasExisted) {
               media = new MissionMedia();

               media.areaCode = mission.xzqdm;
               media.jcbh = MissionUtil.getTaskNumber(mission);
               media.jctbid = mission.id;
               media.type = newPicType;
               media.subType = newPicSubType;
               media.index = newPicIndex;
               media.pos.dLon = newPicLon;
               media.pos.dLat = newPicLat;
               media.updateTime = newPicTime;
               media.data = baoUpload.toByteArray();
               media.dataMini = thumbBao.toByteArray();
               media.operateState = 1;
               if (newPicType == 1) {
                  media.angle = (float) newPicAzi;
               }
               media.isSel = true;
               deselectMedia();
               selectedMedia = media;
               addMediaToAdapter(media.type, media.subType, media);
            }
            // Only photos are signed; scans are saved with an empty verify code.
            StringBuffer verifyCode = new StringBuffer();
            if (media.type == 1) {
               JSONObject attr = new JSONObject();
               try {
                  // Coordinates use 6 decimals and azimuth 2, rounded half up, so 120.1234567
                  // becomes "120.123457". Any JSON error aborts before the database write.
                  attr.put("longitude", String.format("%.6f", media.pos.dLon));
                  attr.put("latitude", String.format("%.6f", media.pos.dLat));
                  attr.put("azimuth", String.format("%.2f", media.angle));
                  attr.put("username", mApp.getUserName());
                  attr.put("datetime", newPicTime);
               } catch (Exception e) {
                  Toast.makeText(this.mContext, e.getMessage(), Toast.LENGTH_LONG).show();
                  return;
               }
               // Signing needs keyBuffer from verifyCertificate and the device id; a failure shows
               // errorMsg and saves nothing.
               if (!SignatureUtil.buildVerifyCodeWithUser(this.keyBuffer.toString(), mApp.getDevcieId(), media.data, attr, verifyCode, errorMsg)) {
                  Toast.makeText(this.mContext, errorMsg, Toast.LENGTH_LONG).show();
                  return;
               }
            }

            if (MissionDbManager2.getInstance(mContext) == null ||
               !MissionDbManager2.getInstance(mContext).saveMissionMediaToCopy(media, PubDef.getMD5(Common.getKey()), verifyCode, errorMsg)) {
               ToastUtil.showMsg(mContext, "保存图片失败：" + errorMsg);
               LogUtils2.writeCrashLog(mContext, "保存图片失败：" + errorMsg);
               Log.e(TAG, errorMsg.toString());
            }

            if (MissionDbManager2.getInstance(mContext) == null
               || !MissionDbManager2.getInstance(mContext).saveMediaChange(media.jctbid, media.jcbh, true, media.areaCode, errorMsg)) {
               ToastUtil.showMsg(mContext, "更新图斑状态失败：" + errorMsg);
               LogUtils2.writeCrashLog(mContext, "更新图斑状态失败：" + errorMsg);
               Log.e(TAG, errorMsg.toString());
            }

            // A new photo gets its marker only after the database writes; a retaken one was
            // redrawn inside the loop.
            if (!hasExisted && media.type == 1) {
               MarkerStyleBuilder smb = new MarkerStyleBuilder();
               if (media.isSel) {
                  smb.setBitmap(PubDef.resIdToGwBitmap(mContext, R.drawable.picture_arrow_sel));
               } else {
                  smb.setBitmap(PubDef.resIdToGwBitmap(mContext, R.drawable.picture_arrow_normal));
               }
               smb.setScaleWithDPI(true);
               smb.setSize(markerSize);
               media.markerOverlay = new Marker(PubDef.getPosOnMapFrom84(mapProjection,
                  new MapPos(media.pos.dLon, media.pos.dLat)), smb.buildStyle());
               media.markerOverlay.setRotation((360.0F - media.angle) % 360.0F);
               markerSource.add(media.markerOverlay);
            }

         } else {
            LogUtils2.writeCrashLog(mContext, "echoDetailAttachPic thumbBitmap is null");
            ToastUtil.showMsg(mContext, "抱歉，图片t处理失败，请重新拍照！");
         }
      } else {
         LogUtils2.writeCrashLog(mContext, "echoDetailAttachPic bmpUpload is null");
         ToastUtil.showMsg(mContext, "抱歉，图片s处理失败，请重新拍照！");
      }
   }

   /**
    * Imports only the first picked image. It takes EXIF date and orientation, downsamples by file
    * size, compresses to JPEG quality 50 with an 80×80 thumbnail, and updates or adds the matching
    * item in scanMedias at position 0,0 with angle 0, then writes the copy store and change flag.
    */
   private void echoAlbumPics(Intent data) {
      mediaChanged = true;
      int picType = data.getIntExtra("type", -1);
      int picSubType = data.getIntExtra("subtype", -1);
      int picIndex = data.getIntExtra("index", -1);
      ArrayList<String> picList = data.getStringArrayListExtra("picker_result");
      String picPath = "";
      String photoDate = "";
      int degree = 0;
      if (picList != null && picList.size() > 0) {
         String firstPath = picList.get(0);
         String dateString = "";
         try {
            ExifInterface exif = new ExifInterface(firstPath);
            dateString = exif.getAttribute(ExifInterface.TAG_DATETIME);
            degree = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            // EXIF dates use colons ("yyyy:MM:dd HH:mm:ss") and are rewritten with dashes; a
            // missing date uses the current time. On an exception dateString keeps whatever was
            // read so far.
            Date pictureTime = !TextUtils.isEmpty(dateString) ? new SimpleDateFormat("yyyy:MM:dd HH:mm:ss", Locale.getDefault()).parse(dateString) : new Date();
            dateString = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(pictureTime);
         } catch (Exception e) {
            e.printStackTrace();
         }
         photoDate = dateString;
         picPath = firstPath;
      }

      // 按文件大小计算采样率
      int sample;
      try {
         // Sample = truncate(sqrt(bytes / 307200) + 0.5). A 2,457,600-byte file gives sqrt(8) ≈
         // 2.83, plus 0.5 is 3.33, so 3; files under 76,800 bytes give 0, which BitmapFactory
         // treats as 1.
         sample = (int) (Math.sqrt(FileUtil.getFileSize(picPath) * 1.0F / 307200.0F) + 0.5);
      } catch (IOException e) {
         e.printStackTrace();
         LogUtils2.writeCrashLog(mContext, "获取文件" + picPath + "大小失败：" + e.toString());
         sample = 1;
      }

      int rotation = 0;
      // EXIF rotation is applied only when PhoneUtil reports default orientation 1; other
      // orientations decode without rotation.
      if (1 == PhoneUtil.getDefaultOrientation((Activity) mContext)) {
         if (degree == ExifInterface.ORIENTATION_ROTATE_180) {
            rotation = 180;
         } else if (degree == ExifInterface.ORIENTATION_ROTATE_90) {
            rotation = 90;
         } else if (degree == ExifInterface.ORIENTATION_ROTATE_270) {
            rotation = 270;
         }
      }

      BitmapFactory.Options option = new BitmapFactory.Options();
      option.inSampleSize = sample;
      Bitmap bmpUpload = ImageUtil.rotateImageView(rotation, BitmapFactory.decodeFile(picPath, option));
      ByteArrayOutputStream baoUpload = new ByteArrayOutputStream();
      if (bmpUpload != null) {
         bmpUpload.compress(Bitmap.CompressFormat.JPEG, 50, baoUpload);
         bmpUpload.recycle();
         Bitmap newThumbBitmap = ImageUtil.rotateImageView(rotation, ImageUtil.getThumbBitmap(picPath, 80, 80));
         ByteArrayOutputStream thumbBao = new ByteArrayOutputStream();
         if (newThumbBitmap != null) {
            newThumbBitmap.compress(Bitmap.CompressFormat.JPEG, 100, thumbBao);
            newThumbBitmap.recycle();

            MissionMedia addMarker = null;
            boolean hasExisted = false;
            for (MissionMedia media1 : this.scanMedias) {
               if (media1.type == picType && media1.subType == picSubType && media1.index
                  == picIndex) {
                  media1.pos.dLat = 0.0D;
                  media1.pos.dLon = 0.0D;

                  media1.data = baoUpload.toByteArray();
                  media1.dataMini = thumbBao.toByteArray();
                  media1.updateTime = photoDate;
                  media1.angle = 0.0F;

                  if (TextUtils.isEmpty(media1.id)) {
                     media1.operateState = 1;
                  } else {
                     media1.operateState = 2;
                  }
                  if (media1.type == 1) {
                     MarkerStyleBuilder smb = new MarkerStyleBuilder();
                     smb.setBitmap(PubDef.resIdToGwBitmap(mContext, R.drawable.picture_arrow_normal));
                     smb.setScaleWithDPI(true);
                     smb.setSize(markerSize);
                     if (media1.markerOverlay == null) {
                        media1.markerOverlay = new Marker(
                           PubDef.getPosOnMapFrom84(mapProjection, new MapPos(media1.pos.dLon, media1.pos.dLat)),
                           smb.buildStyle());
                     }
                     media1.markerOverlay.setRotation((360.0F - media1.angle) % 360.0F);
                     markerSource.add(media1.markerOverlay);
                  }
                  deselectMedia();
                  media1.isSel = true;
                  selectedMedia = media1;

                  notifyMediaChanged(picType, picSubType, media1);
                  addMarker = media1;
                  hasExisted = true;
                  break;
               }
            }

            if (!hasExisted) {
               addMarker = new MissionMedia();
               addMarker.areaCode = mission.xzqdm;
               addMarker.jcbh = MissionUtil.getTaskNumber(mission);
               addMarker.jctbid = mission.id;
               addMarker.type = picType;
               addMarker.subType = picSubType;
               addMarker.index = picIndex;
               addMarker.pos.dLon = 0.0D;
               addMarker.pos.dLat = 0.0D;

               addMarker.updateTime = photoDate;
               addMarker.data = baoUpload.toByteArray();
               addMarker.dataMini = thumbBao.toByteArray();
               addMarker.operateState = 1;
               addMarker.angle = 0.0F;
               addMarker.isSel = true;
               this.deselectMedia();
               this.selectedMedia = addMarker;
               this.addMediaToAdapter(addMarker.type, addMarker.subType,
                  addMarker);
            }

            if (MissionDbManager2.getInstance(mContext) == null
               || !MissionDbManager2.getInstance(mContext).saveMissionMediaToCopy(addMarker, PubDef.getMD5(Common.getKey()), new StringBuffer(), errorMsg)) {
               ToastUtil.showMsg(mContext, "保存图片失败：" + errorMsg);
               LogUtils2.writeCrashLog(mContext, "保存图片失败：" + errorMsg);
               Log.e(TAG, errorMsg.toString());
            }

            if (MissionDbManager2.getInstance(mContext) == null ||
               !MissionDbManager2.getInstance(mContext).saveMediaChange(addMarker.jctbid, addMarker.jcbh, true, addMarker.areaCode, errorMsg)) {
               ToastUtil.showMsg(mContext, "更新图斑状态失败：" + errorMsg);
               LogUtils2.writeCrashLog(mContext, "更新图斑状态失败：" + errorMsg);
               Log.e(TAG, errorMsg.toString());
            }

            if (!hasExisted && addMarker.type == 1) {
               MarkerStyleBuilder smb = new MarkerStyleBuilder();
               smb.setBitmap(PubDef.resIdToGwBitmap(mContext, R.drawable.picture_arrow_normal));
               smb.setScaleWithDPI(true);
               smb.setSize(markerSize);
               if (addMarker.markerOverlay == null) {
                  addMarker.markerOverlay = new Marker(
                     PubDef.getPosOnMapFrom84(mapProjection, new MapPos(addMarker.pos.dLon, addMarker.pos.dLat)),
                     smb.buildStyle());
               }
               addMarker.markerOverlay.setRotation((360.0F - addMarker.angle) % 360.0F);
               markerSource.add(addMarker.markerOverlay);
            }

         } else {
            ToastUtil.showMsg(mContext, "抱歉，图片t处理失败，请重新选择！");
            LogUtils2.writeCrashLog(mContext, "echoDetailAttachAlbumPic thumbBitmap is null");
         }
      } else {
         ToastUtil.showMsg(mContext, "抱歉，图片s处理失败，请重新选择！");
         LogUtils2.writeCrashLog(mContext, "echoDetailAttachAlbumPic bmpUpload is null");
      }
   }

   /**
    * Slot caps: far 6, near 9, feature 5, scan 9 and video 9; other types are not added.
    */
   private void addMediaToAdapter(int type, int subType, MissionMedia media) {
      if (type == 1) {
         if (subType == 1) {
            appendMedia(farAdapter, farMedias, media, 6);
         } else if (subType == 2) {
            appendMedia(nearAdapter, nearMedias, media, 9);
         } else if (subType == 3) {
            appendMedia(featureAdapter, featureMedias, media, 5);
         }
      } else if (type == 2) {
         appendMedia(scanAdapter, scanMedias, media, 9);
      } else if (type == 3) {
         appendMedia(videoAdapter, videoMedias, media, 9);
      }
   }

   /**
    * Adds the media and refreshes its slot at index - 1. When it holds the highest index and that
    * index is below the cap, one more item is announced at position maxIndex. With cap 6 and
    * photos 1 to 3, adding index 3 inserts at 3; adding index 6 inserts nothing.
    */
   private void appendMedia(MediaGridAdapter adapter, List<MissionMedia> mediaList, MissionMedia newMedia, int maxCount) {
      mediaList.add(newMedia);
      adapter.notifyItemChanged(newMedia.index - 1);
      int maxIndex = MissionUtil.getMaxMediaIndex(mediaList);
      if (newMedia.index == maxIndex && maxIndex < maxCount) {
         adapter.notifyItemInserted(maxIndex);
      }
   }

   /**
    * Encrypts the recorded file into the mission's video folder with the MD5 of the app key and
    * stops before any list change if that fails. Then it makes a thumbnail, updates or adds the
    * matching video with the encrypted path and its MD5 bytes, and writes the copy store and
    * change flag.
    */
   private void echoVideo(Intent data) {
      mediaChanged = true;
      int newPicType = data.getIntExtra("pic_type", -1);
      int newPicSubType = data.getIntExtra("subType", -1);
      int newPicIndex = data.getIntExtra("pic_index", -1);
      String newPicPath = data.getStringExtra("video_path");
      String newPicTime = data.getStringExtra("pic_time");
      String videoInfo = data.getStringExtra("videoInfo");
      double newPicLon = data.getDoubleExtra("pic_lon", -1.0);
      double newPicLat = data.getDoubleExtra("pic_lat", -1.0);

      if (!DencryptUtil.encryptFile(newPicPath, SurveyApp.WYJZ_PATH + File.separator + this.mission.xzqdm + "_"
         + this.mission.xzqmc + File.separator + "video", FileUtil.getFileName(newPicPath), PubDef.getMD5(Common.getKey()), errorMsg)) {
         LogUtils2.writeCrashLog(mContext, "加密视频文件失败: " + errorMsg);
         ToastUtil.showMsg(mContext, "加密视频文件失败: " + errorMsg);
         return;
      }

      // Kind 3 is MediaStore MICRO_KIND; a null thumbnail leaves dataMini as an empty byte array.
      Bitmap bmpUpload = ThumbnailUtils.createVideoThumbnail(newPicPath, 3);
      ByteArrayOutputStream baoUpload = new ByteArrayOutputStream();
      if (bmpUpload != null) {
         bmpUpload.compress(Bitmap.CompressFormat.JPEG, 100, baoUpload);
         bmpUpload.recycle();
      }

      MissionMedia media = null;
      boolean hasExisted = false;
      for (MissionMedia media1 : this.videoMedias) {
         if (media1.type == newPicType && media1.subType == newPicSubType && media1.index == newPicIndex) {
            // The stored path is WYJZ_PATH/<xzqdm>_<xzqmc>/video/<recorded file name>, the
            // encrypted copy, so videoFlag is the MD5 of that copy.
            media1.videoPath = SurveyApp.WYJZ_PATH + File.separator + this.mission.xzqdm + "_"
               + this.mission.xzqmc + File.separator + "video" + File.separator + FileUtil.getFileName(newPicPath);
            media1.videoFlag = Md5Util.getFileMD5Byte(media1.videoPath);
            media1.dataMini = baoUpload.toByteArray();
            media1.updateTime = newPicTime;
            media1.videoInfo = videoInfo;

            if (TextUtils.isEmpty(media1.id)) {
               media1.operateState = 1;
            } else {
               media1.operateState = 2;
            }

            deselectMedia();
            media1.isSel = true;
            selectedMedia = media1;
            notifyMediaChanged(newPicType, newPicSubType, media1);
            media = media1;
            hasExisted = true;
            break;
         }
      }

      if (!hasExisted) {
         media = new MissionMedia();
         media.areaCode = mission.xzqdm;
         media.jcbh = MissionUtil.getTaskNumber(mission);
         media.jctbid = mission.id;
         media.type = newPicType;
         media.subType = newPicSubType;
         media.index = newPicIndex;
         media.pos.dLon = newPicLon;
         media.pos.dLat = newPicLat;
         media.updateTime = newPicTime;
         media.videoInfo = videoInfo;
         media.dataMini = baoUpload.toByteArray();
         media.videoPath = SurveyApp.WYJZ_PATH + File.separator + this.mission.xzqdm + "_"
            + this.mission.xzqmc + File.separator + "video" + File.separator + FileUtil.getFileName(newPicPath);
         media.videoFlag = Md5Util.getFileMD5Byte(media.videoPath);
         media.operateState = 1;
         media.isSel = true;
         deselectMedia();
         selectedMedia = media;
         addMediaToAdapter(media.type, media.subType, media);
      }

      if (MissionDbManager2.getInstance(mContext) == null
         || !MissionDbManager2.getInstance(mContext).saveMissionMediaToCopy(media, PubDef.getMD5(Common.getKey()), new StringBuffer(), errorMsg)) {
         ToastUtil.showMsg(mContext, "保存视频失败：" + errorMsg);
         LogUtils2.writeCrashLog(mContext, "保存视频失败：" + errorMsg);
         Log.e(TAG, errorMsg.toString());
      }

      if (MissionDbManager2.getInstance(mContext) == null
         || !MissionDbManager2.getInstance(mContext).saveMediaChange(media.jctbid, media.jcbh, true, media.areaCode, errorMsg)) {
         ToastUtil.showMsg(mContext, "更新图斑状态失败：" + errorMsg);
         LogUtils2.writeCrashLog(mContext, "更新图斑状态失败：" + errorMsg);
         Log.e(TAG, errorMsg.toString());
      }

      // The recorded source file is deleted only for a new video; a retaken slot keeps it.
      if (!hasExisted) {
         FileUtil.deleteFile(newPicPath);
      }
   }

   /**
    * The three top tabs of the sheet: basic info, jz fields and attachments.
    */
   private enum DetailType {
      BASIC,
      JZ,
      ATTACH
   }

   /**
    * Reacts only when the broadcast ids include this mission's cloud service id. While visible it
    * reloads at once and toasts for state 1 (results ready) or 3 (no results); otherwise
    * cloudResultPending stays set for showLayoutFromStack.
    */
   private class CloudResultReceiver extends BroadcastReceiver {
      @Override
      public void onReceive(Context context, Intent data) {
         ArrayList<String> ids = data.getStringArrayListExtra("ids");
         if (ids != null && mission != null && mission.cloudService != null && mission.cloudService.id != null && ids.contains(mission.cloudService.id)) {
            cloudResultPending = true;
            if (isVisible()) {
               loadCloudService();
               if (mission.cloudService.state == 1) {
                  ToastUtil.showMsg(mContext, "云查询分析已完成，可进行查看");
               }

               if (mission.cloudService.state == 3) {
                  ToastUtil.showMsg(mContext, "该区域没有云查询结果");
               }

               cloudResultPending = false;
            }
         }
      }
   }

   /**
    * A matching task code exits the sheet at once when visible; otherwise taskDeleted makes
    * showLayoutFromStack exit on return.
    */
   private class TaskDelReceiver extends BroadcastReceiver {
      @Override
      public void onReceive(Context context, Intent data) {
         String taskCode = data.getStringExtra("taskcode");
         if (mission != null && mission.taskCode != null && taskCode != null && mission.taskCode.equals(taskCode)) {
            taskDeleted = true;
            if (isVisible()) {
               backBtnClick();
               taskDeleted = false;
            }

         }
      }
   }

   /**
    * Triggered when the broadcast mission ids include this mission; it exits at once when visible,
    * else leaves sourceDeleted for showLayoutFromStack.
    */
   private class MissionDelReceiver extends BroadcastReceiver {
      @Override
      public void onReceive(Context context, Intent data) {
         Log.i("MissionDetailMgr", "onReceive: mission source del");
         ArrayList<String> ids = data.getStringArrayListExtra("missionIds");
         if (ids != null && mission != null && mission.id != null && ids.contains(mission.id)) {
            sourceDeleted = true;
            if (isVisible()) {
               Log.i("MissionDetailMgr", "onReceive: mission source del handle");
               backBtnClick();
               sourceDeleted = false;
            }

         }
      }
   }

   /**
    * Refreshes the satellite count at once when visible; otherwise the refresh waits in
    * gpsRefreshPending until showLayoutFromStack.
    */
   private class GpsCountReceiver extends BroadcastReceiver {
      @Override
      public void onReceive(Context context, Intent data) {
         gpsRefreshPending = true;
         if (MissionDetailMgr.this.isVisible()) {
            GpsUtils.refreshSatellite(gpsStatusIcon, gpsStatusText);
            gpsRefreshPending = false;
         }
      }
   }
}
