/*
 * Shows one task's approval detail as a sliding bottom panel over the shared map. Four tab
 * fragments (approval handling, photo gallery and two field lists) share one container, and a
 * vector layer draws the parcel outline and media markers. loadApproveData is the entry point: it
 * copies the task data, builds the UI and fragments through showLayout, draws the layer, and zooms
 * to the parcel, the photos or the current location. The panel status decides where the map
 * widgets sit and which bottom bars show; the tab flags and keyboard callbacks adjust the approval
 * bar. An approval action goes through a confirm dialog, may first look up the next handler on a
 * worker thread, uploads attached media, then submits or rejects through the survey logic and
 * closes the layout.
 */
package app.configtask.list;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.alibaba.fastjson.JSON;
import com.garralin.cloudquery_gansu.R;
import com.garralin.cloudquery_leader.BaseLayout;
import com.garralin.cloudquery_leader.MainActivity;
import com.garralin.cloudquery_leader.MgrRegistry;
import com.garralin.cloudquery_leader.app.Common;
import com.garralin.cloudquery_leader.app.GeoBound;
import com.garralin.cloudquery_leader.app.OSSAndOBS;
import com.garralin.cloudquery_leader.app.PhotoRangeCalculate;
import com.garralin.cloudquery_leader.app.PubDef;
import com.garralin.cloudquery_leader.configtask.db.EnumDataManager;
import com.garralin.cloudquery_leader.configtask.db.bean.ApproveRecordBean;
import com.garralin.cloudquery_leader.configtask.db.enumtb.EnumDomain;
import com.garralin.cloudquery_leader.dailytask.fragment.base.BaseFragment;
import com.garralin.cloudquery_leader.entity.GridManagerBean;
import com.garralin.cloudquery_leader.gallery.bean.Media;
import com.garralin.cloudquery_leader.patrol.bean.ApproveBaseFieldBean;
import com.garralin.cloudquery_leader.patrol.bean.ApproveBaseInfoBean;
import com.garralin.cloudquery_leader.patrol.bean.ApproveResultBean;
import com.garralin.cloudquery_leader.patrol.fragment.ApproveHandleInfoFragment;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.ConnectUtil;
import com.garralin.cloudquery_leader.util.DensityUtil;
import com.garralin.cloudquery_leader.util.GCJ02Util;
import com.garralin.cloudquery_leader.util.GpsUtils;
import com.garralin.cloudquery_leader.util.MapUtil;
import com.garralin.cloudquery_leader.util.ProgressDilogUtil;
import com.garralin.cloudquery_leader.util.SharedPrefrencesUtil;
import com.garralin.cloudquery_leader.util.StringUtil;
import com.garralin.cloudquery_leader.util.ThreadUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.cloudquery_leader.util.ViewUtil;
import com.garralin.cloudquery_leader.view.OnInterceptFramLayout;
import com.garralin.cloudquery_leader.view.NavGuideDialog;
import com.garralin.cloudquery_leader.view.HighlightMessageDialog;
import com.garralin.cloudquery_leader.widget.scroll.ScrollLayout;
import com.garralin.cloudquery_leader.wyjz.bean.VideoLocation;
import com.garralin.mobile.core.MapBounds;
import com.garralin.mobile.core.MapPos;
import com.garralin.mobile.core.MapPosVectorVector;
import com.garralin.mobile.core.ScreenBounds;
import com.garralin.mobile.core.ScreenPos;
import com.garralin.mobile.datasources.LocalSpatialIndexType;
import com.garralin.mobile.datasources.LocalVectorDataSource;
import com.garralin.mobile.graphics.Color;
import com.garralin.mobile.layers.VectorElementEventListener;
import com.garralin.mobile.layers.VectorLayer;
import com.garralin.mobile.projections.Projection;
import com.garralin.mobile.styles.LineStyleBuilder;
import com.garralin.mobile.styles.MarkerStyleBuilder;
import com.garralin.mobile.styles.PolygonStyleBuilder;
import com.garralin.mobile.ui.VectorElementClickInfo;
import com.garralin.mobile.vectorelements.Billboard;
import com.garralin.mobile.vectorelements.Marker;
import com.garralin.mobile.vectorelements.Polygon;
import com.trycatch.mysnackbar.Prompt;
import com.trycatch.mysnackbar.TSnackbar;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.io.WKTReader;

import garralin.tdtlibrary.util.GeoPoint;

import java.io.File;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import app.gallery.ApproveFieldFragment;
import app.gallery.MediaGalleryFragment;
import app.location2.LocationOverlay;
import app.location2.LocationStateUpdater;
import app.log.LogUtils2;

import app.db2.UptmpDbManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 待办件/审核详情
 */
public class ApproveDetailLayout extends BaseLayout  implements View.OnClickListener, BaseFragment.OnKeyBoardLister {

    /**
     * Shared by approval submission and the handler lookup. It is created on first use and reused,
     * and dismissed on the UI thread when the background work reports back.
     */
    ProgressDialog progressDialog;

    /**
     * True while a new photo waits to be saved or deleted. The scroll listener reshows the
     * save/delete bar only when this is set and the photo tab is visible. setSnapSaveBtVisiable
     * sets it and destroyLayout clears it.
     */
    private boolean snapSaveEnabled = false;

    private ViewGroup rootView;
    private ImageView backButton, focusButton, locateButton, cloudButton, navButton;
    private ScrollLayout scrollLayout;
    private LinearLayout approveTab,photoTab, wyTab,jbxxTab;
    private LinearLayout bottomActionContainer, delPhotoButton, savePhotoButton,backPhotoButton;//拍照时的按钮
    private OnInterceptFramLayout interceptLayout;//接收底部滑动事件

    private ImageView satelliteIcon;
    private TextView satelliteText;
    private GpsUtils.OnSatelliteListener satelliteListener; //卫星信号更新

    private RelativeLayout widgetsLayout;
    private Projection projection;
    private GpsUtils gpsUtils;

    /**
     * Each initLayer call creates these anew and adds the layer to the activity's map view. The
     * data source holds the parcel polygons, the media markers and the current selection overlays.
     */
    private LocalVectorDataSource dataSource = null;
    private VectorLayer vectorLayer = null;
    /**
     * Map focus, as a GeoPoint in E6 units, recorded after the last zoom to the user's location.
     * locate compares against it to skip zooming again when the map has not moved.
     */
    private GeoPoint lastLocatedPoint;

    /**
     * Maps a media id to its map marker; showMediaLayer fills it. It is used to replace a media's
     * marker on redraw and to restyle or hide markers on selection. showLayerData clears it before
     * a full redraw.
     */
    private Hashtable<String, Marker> markerMap = new Hashtable<String, Marker>();
    /**
     * Highlight marker drawn over the normal ones. updateVideoMSEL and setArrowMSEL remove the
     * previous one before making a new one, and the photo back button removes it, so at most one
     * exists at a time.
     */
    private Marker selectedMarker;
    /**
     * Camera footprint polygon for the selected aircraft or drone media; it is replaced and
     * removed the same way as selectedMarker.
     */
    private Polygon selectedPolygon;
    /**
     * These lists belong to this layout. loadApproveData clears them and copies the caller's items
     * in, so later changes to the caller's lists do not reach them. The fragments built in
     * showLayout receive these same list objects.
     */
    private List<Media> mediaList = new ArrayList();
    private List<ApproveRecordBean> recordList = new ArrayList<>();
    private List<ApproveResultBean> resultList = new ArrayList<>();

    /**
     * Takes the base projection from the hosting activity, which must be a MainActivity, and takes
     * the GPS helper. It opens the enum database under the app path before any UI is built,
     * because showLayout queries it later.
     */
    public ApproveDetailLayout(Context context, ViewGroup parent, MgrRegistry mgrRegistry) {
        super(context, parent, mgrRegistry);
        projection = ((MainActivity)context).getBaseProjection2();
        gpsUtils = GpsUtils.getInstance(mContext);
        EnumDataManager.init(mContext, PubDef.APP_PATH + File.separator + "EUMN.DB");
    }

    /**
     * Builds the panel views for a rootView. Inflation happens only when rootView is null, as it
     * is after destroyLayout or removeLayout. The offsets are set before setToOpen so the panel
     * opens at the computed height, and the map layer is recreated at the end.
     */
    private void initUI() {
        if (rootView == null) {
            rootView = (ViewGroup) LayoutInflater.from(mContext).inflate(R.layout.layout_patrol_approve_detail, null);
        }

        backButton = (ImageView) rootView.findViewById(R.id.back_snap_detail);
        scrollLayout = (ScrollLayout) rootView.findViewById(R.id.scroll_layout);
        photoTab = rootView.findViewById(R.id.photo_snap_detail);
        approveTab = rootView.findViewById(R.id.approve_snap_detail);
        wyTab = rootView.findViewById(R.id.wy_snap_detail);
        jbxxTab = rootView.findViewById(R.id.wy_jbxx_detail);

        interceptLayout = (OnInterceptFramLayout) rootView.findViewById(R.id.frame);

        satelliteIcon = rootView.findViewById(R.id.activity_selfcamera_iv_satellite);
        satelliteText = rootView.findViewById(R.id.activity_selfcamera_tv_satellite);
        // Created once and kept across rebuilds, so destroyLayout and removeLayout can unregister
        // the same instance.
        if (satelliteListener == null) {
            satelliteListener = new GpsUtils.OnSatelliteListener() {
                @Override
                public void onSatelliteChange() {
                    com.garralin.cloudquery_leader.util.GpsUtils.refreshSatellite(satelliteIcon, satelliteText);
                }
            };
        }

        // Registered again on every initUI; destroyLayout and removeLayout unregister it.
        gpsUtils.addOnSatelliteListener(satelliteListener);

        widgetsLayout = (RelativeLayout) rootView.findViewById(R.id.snap_detail_widgets);
        focusButton = (ImageView) rootView.findViewById(R.id.snap_detail_iv_focus);
        locateButton = (ImageView) rootView.findViewById(R.id.snap_detail_iv_locate);
        cloudButton = (ImageView) rootView.findViewById(R.id.snap_detail_iv_cloud);
        navButton = (ImageView) rootView.findViewById(R.id.snap_detail_iv_nav);
        bottomActionContainer = rootView.findViewById(R.id.bottom_action_layout);
        delPhotoButton = (LinearLayout) rootView.findViewById(R.id.del_photo_real);
        savePhotoButton = (LinearLayout) rootView.findViewById(R.id.save_photo_real);
        backPhotoButton = (LinearLayout) rootView.findViewById(R.id.back_photo_real);

        // 设置滑动的最大偏移量和退出偏移量
        maxOffsetPx = ((int) (DensityUtil.getRealHeight(mContext) * 0.5)) + DensityUtil.dip2px(mContext, 54);
        // Example at 3x density: a 2000 px real height gives 1000 px, and 54 dp gives 162 px, so
        // the maximum offset is 1162 px. The exit offset of 104 dp is 312 px.
        scrollLayout.setMaxOffset(maxOffsetPx);
        exitOffsetPx = DensityUtil.dip2px(mContext, 104);
        scrollLayout.setExitOffset(exitOffsetPx); // 设置退出偏移量
        scrollLayout.setIsSupportExit(true);      // 是否⽀持退出
        scrollLayout.setAllowHorizontalScroll(false); //是否允许横向移动

        scrollLayout.setOnScrollChangedListener(scrollListener);
        scrollLayout.setToOpen();

        bottomActionLayout = (LinearLayout) rootView.findViewById(R.id.bottom_action);
        approveEndButton = (LinearLayout) rootView.findViewById(R.id.bottom_approve_end);
        approveNextButton = (LinearLayout) rootView.findViewById(R.id.bottom_approve_next);
        approveBackButton = (LinearLayout) rootView.findViewById(R.id.bottom_approve_back);
        // Places the map widgets for the status the panel starts in. Otherwise refreshWidgetLoc
        // runs only when a scroll finishes or the layout is shown again.
        refreshWidgetLoc(scrollLayout.getCurrentStatus());

        bindClick();
        initLayer();
    }

    /**
     * Every clickable view goes to onClick, which dispatches on the view id.
     */
    private void bindClick() {
        backButton.setOnClickListener(this);
        approveTab.setOnClickListener(this);
        photoTab.setOnClickListener(this);
        wyTab.setOnClickListener(this);
        jbxxTab.setOnClickListener(this);

        focusButton.setOnClickListener(this);
        locateButton.setOnClickListener(this);
        cloudButton.setOnClickListener(this);
        navButton.setOnClickListener(this);

        delPhotoButton.setOnClickListener(this);
        savePhotoButton.setOnClickListener(this);
        backPhotoButton.setOnClickListener(this);

        approveEndButton.setOnClickListener(this);
        approveNextButton.setOnClickListener(this);
        approveBackButton.setOnClickListener(this);
    }

    /**
     * Removes the previous layer from the map before creating a fresh data source and layer, so
     * repeated initUI calls leave only one layer from this layout on the map.
     */
    private void initLayer() {
        if (vectorLayer != null) {
            ((MainActivity)mContext).getMapView().getLayers().remove(vectorLayer);
        }
        dataSource = new LocalVectorDataSource(projection, LocalSpatialIndexType.LOCAL_SPATIAL_INDEX_TYPE_KDTREE);
        vectorLayer = new VectorLayer(dataSource);
        ((MainActivity)mContext).getMapView().getLayers().add(vectorLayer);

        vectorLayer.setVisible(true);
        // Returning false leaves clicks on these elements unhandled here.
        vectorLayer.setVectorElementEventListener(new VectorElementEventListener() {
            @Override
            public boolean onVectorElementClicked(VectorElementClickInfo info) {
                return false;
            }
        });
    }

    /**
     * Task data set by loadApproveData. showLayout, the nav icon and the zoom helpers read it, so
     * it must be set before showLayout runs.
     */
    private ApproveBaseInfoBean baseInfoBean;
    private int maxOffsetPx;
    private int exitOffsetPx;
    /**
     * Record which field or approval tab is in front. showBaord reads them to decide whether the
     * approval bar comes back after the keyboard closes. When all three are false, the photo tab
     * is in front.
     */
    private boolean approveTabActive,jbxxTabActive,wyTabActive;
    /**
     * Set with the field declarations, which Java runs right after the superclass constructor
     * returns. mContext must already hold the MainActivity at that point.
     */
    private FragmentManager fragmentManager = ((MainActivity) mContext).getSupportFragmentManager();
    //审批字段
    private ApproveFieldFragment jbxxFragment, wyxxFragment;
    private ApproveHandleInfoFragment handleInfoFragment;

    private MediaGalleryFragment photoFragment;

    /**
     * Shows the basic-field fragment by hiding the other three by reference. Unlike the approval
     * and photo tabs, it does not hide other fragments in the manager. All four fragment fields
     * must be non-null, so it works only after showLayout.
     */
    private void showJbxxTab() {
        fragmentManager.beginTransaction()
                .hide(photoFragment)
                .hide(handleInfoFragment)
                .show(jbxxFragment)
                .hide(wyxxFragment)
                .commit();

        approveTab.setSelected(false);
        photoTab.setSelected(false);
        wyTab.setSelected(false);
        jbxxTab.setSelected(true);

        jbxxTabActive = true;
        approveTabActive = false;
        wyTabActive = false;


        // The approval bar is hidden on field tabs. In EXIT state the scroll listener has already
        // hidden it, so it is left alone.
        if (scrollLayout != null
                && scrollLayout.getCurrentStatus() != ScrollLayout.Status.EXIT) {
            bottomActionLayout.setVisibility(View.GONE);
        }

    }

    /**
     * Hides every fragment the manager holds, then shows the handling fragment. The bar with the
     * end, next and back buttons appears unless the panel is in EXIT state.
     */
    private void showApproveTab() {
        FragmentTransaction ft = fragmentManager.beginTransaction();
        // 隐藏已添加的所有fragment
        List<Fragment> fragments = fragmentManager.getFragments();
        for (Fragment fragment : fragments) {
            ft.hide(fragment);
        }

        ft.show(handleInfoFragment)
                .commit();

        photoTab.setSelected(false);
        wyTab.setSelected(false);
        jbxxTab.setSelected(false);
        approveTab.setSelected(true);

        wyTabActive = false;
        jbxxTabActive = false;
        approveTabActive = true;

        if (scrollLayout != null
                && scrollLayout.getCurrentStatus() != ScrollLayout.Status.EXIT) {
            bottomActionLayout.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Uses the same hide-all pattern as the approval tab. Clearing all three flags marks the photo
     * tab as the one in front for showBaord.
     */
    private void showPhotoTab() {
        FragmentTransaction ft = fragmentManager.beginTransaction();
        // 隐藏已添加的所有fragment
        List<Fragment> fragments = fragmentManager.getFragments();
        for (Fragment fragment : fragments) {
            ft.hide(fragment);
        }
        ft.show(photoFragment).commit();

        approveTab.setSelected(false);
        wyTab.setSelected(false);
        jbxxTab.setSelected(false);
        photoTab.setSelected(true);

        wyTabActive = false;
        jbxxTabActive = false;
        approveTabActive = false;

        if (scrollLayout != null
                && scrollLayout.getCurrentStatus() != ScrollLayout.Status.EXIT) {
            bottomActionLayout.setVisibility(View.GONE);
        }
    }

    /**
     * This is the first tab after showLayout. Fragment visibility and tab selection mirror
     * showJbxxTab, with the second field fragment in front.
     */
    private void showWyTab() {
        fragmentManager.beginTransaction()
                .hide(photoFragment)
                .hide(handleInfoFragment)
                .hide(jbxxFragment)
                .show(wyxxFragment)
                .commit();

        approveTab.setSelected(false);
        photoTab.setSelected(false);
        wyTab.setSelected(true);
        jbxxTab.setSelected(false);

        wyTabActive = true;
        jbxxTabActive = false;
        approveTabActive = false;

        if (scrollLayout != null
                && scrollLayout.getCurrentStatus() != ScrollLayout.Status.EXIT) {
            bottomActionLayout.setVisibility(View.GONE);
        }
    }

    private LinearLayout bottomActionLayout;
    private LinearLayout approveEndButton, approveNextButton, approveBackButton;
    /**
     * Passed to the handling fragment; stage 2 shows the end button at once in showLayout.
     * destroyLayout resets it to 0.
     */
    private int approveStage = 0;
    int userRole =0 ;//审核角色 1县级 2乡镇

    /**
     * Shared path for the three actions: type 1 end, 2 forward, 3 reject. After Yes in the dialog,
     * it builds the record from the handling fragment on the UI thread and uploads any attached
     * media on a worker thread. submitApproveRecord2 is then called from that thread or from the
     * upload callback.
     */
    final void confirmApproveAction(int type,String msg){
        showConfirmDialog(msg, new HighlightMessageDialog.HighlightDialogListener() {
            @Override
            public void onPositiveClick(HighlightMessageDialog dialog) {
                dialog.dismiss();

                // A null fragment or a null record ends the action quietly once the dialog is
                // closed.
                if(handleInfoFragment==null){
                    return;
                }

                ApproveRecordBean bean = handleInfoFragment.buildRecord();
                if(bean==null){
                    return;
                }

                // Role 1 sets the record's sjlx to 1 before submission; other roles keep the value
                // from buildRecord.
                if(userRole==1){
                    bean.setSjlx(1);
                }

                if(progressDialog == null){
                    progressDialog = ProgressDilogUtil.getProgressDialog(mContext);
                }
                progressDialog.setTitle("处理中，请稍等");
                progressDialog.show();
                // Upload and submission run off the UI thread. The progress dialog stays up until
                // submitApproveRecord2 or an upload failure dismisses it on the UI thread.
                ThreadUtil.runOnSubThreadC(new Runnable() {
                    @Override
                    public void run() {
                        if(CollectionUtil.isNotEmpty(bean.getMediaList())){
                            // Reset for each action because it counts successes across all files
                            // of this record.
                            uploadedCount = 0;
                            UptmpDbManager.getInstance(mContext).uploadMediaWithListener(mApp, bean.getMediaList(), new OSSAndOBS.OnOSSAndOBSListener() {
                                @Override
                                public void onFailure(String error) {
                                    ThreadUtil.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (progressDialog != null && progressDialog.isShowing())
                                                progressDialog.dismiss();
                                            ToastUtil.showMsgInCenterLong(mContext, "上传多媒体文件失败：" + error);
                                        }
                                    });
                                }

                                @Override
                                public void onSuccess() {
                                    uploadedCount++;
                                    // Submission starts only when every file has reported success.
                                    // With three files, the third onSuccess brings the count to 3
                                    // and triggers the submit. A failing file leaves the count
                                    // short and shows a toast, so the submit is not reached.
                                    if (uploadedCount == bean.getMediaList().size()) {
                                        List<String> filepaths = new ArrayList<>();
                                        for (Media media : bean.getMediaList()) {
                                            // Each media gets its full server path from
                                            // mApp.getApplyOss() before its server path is
                                            // collected into zzcl. submitApproveRecord2 serializes
                                            // zzcl to JSON.
                                            media.setFullServerPath(mApp.getApplyOss());
                                            filepaths.add(media.getServerpath());
                                        }

                                        bean.setZzcl(filepaths);
                                        submitApproveRecord2(type,bean);
                                    }
                                }
                            });
                        }else{
                            // Without media, the record goes straight to submission on the same
                            // worker thread.
                            submitApproveRecord2(type,bean);
                        }
                    }
                });
            }

            @Override
            public void onNegativeClick(HighlightMessageDialog dialog) {
                dialog.dismiss();
            }
        });
    }
    /**
     * Runs on a worker thread. Types 1 and 2 submit the record, type 3 rejects the task with the
     * remark, and type 1 with option 1 also pushes the approval. Both results go to the UI thread,
     * which reports them and closes the layout whether or not the calls succeeded.
     */
    final void submitApproveRecord2(int type,ApproveRecordBean bean){
        // The handler name comes from the saved user preferences, or is empty when it was never
        // stored.
        String rname = (String) SharedPrefrencesUtil.getData(mContext, "user", "rname", "");
        String approveLevel = "";
        // Roles 1 and 2 map to the two level labels sent with both submit and reject; any other
        // role sends an empty label.
        if(userRole==1){
            approveLevel="县级审核";
        }else if(userRole==2){
            approveLevel="乡镇审核";
        }

        boolean ret = false;
        // Types 1 and 2 use the same submit call with identical arguments; the type matters only
        // for the push step below.
        if(type==1||type==2){
            ret = mApp.getSurveyLogic().submitApproveRecord("YOUR_ACCESS_TOKEN",
                    taskId, rname, bean.getDescription(),
                    1, bean.getOption(), bean.getRemark(),
                    bean.getSjlx(), JSON.toJSONString(bean.getZzcl()),0,approveLevel,userRole,
                    errorMessage);
        }else if(type==3){
            ret = mApp.getSurveyLogic().rejectTask("YOUR_ACCESS_TOKEN",
                    taskId, bean.getRemark(),rname,approveLevel,errorMessage);
        }

        // ret2 starts as true, so when no push is made only ret decides success. Example: type 1
        // with option 2 skips the push and succeeds if the submit did.
        boolean ret2 = true;
        if (type == 1) {
            if (bean.getOption() == 1) {
                ret2 = mApp.getSurveyLogic().pushApprove(
                        "YOUR_ACCESS_TOKEN", taskId, errorMessage);
            }
        }
        final boolean finalRet = ret;
        final boolean finalRet2 = ret2;
        ThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (progressDialog != null && progressDialog.isShowing())
                    progressDialog.dismiss();
                // A failed submit shows its own message. The push message appears only when the
                // submit succeeded and the push failed. Both show the errorMessage buffer that was
                // passed to the calls.
                if (finalRet && finalRet2) {
                    ToastUtil.showMsgInCenterLong(mContext,
                            "处理完成！");
                } else {
                    if (!finalRet) {
                        ToastUtil.showMsgInCenterLong(mContext,
                                "处理失败：" + errorMessage.toString()
                        );

                    } else if (!finalRet2) {
                        ToastUtil.showMsgInCenterLong(mContext,
                                "推送失败：" + errorMessage.toString());

                    }
                }

                // Refreshes the task overlay on the main map, then leaves this screen; leaving
                // destroys the layout and clears the task state.
                mUiMgr.getTaskDrawOverlay().refreshData();
                backBtnClick();
            }
        });
    }

    /**
     * Two-button dialog labelled No and Yes; the caller's listener receives the clicks and
     * dismisses the dialog.
     */
    private void showConfirmDialog(String msg,HighlightMessageDialog.HighlightDialogListener listener){
        HighlightMessageDialog dialog = new HighlightMessageDialog(this.mContext,null,msg,  2);
        dialog.setListener(listener);
        dialog.setButtonTexts("否", "是");
        dialog.show();
        // The size is applied after show, as the fractions 0.85 and 0.22.
        dialog.setSize(0.85, 0.22);
    }

    // 滑动结束后按状态刷新地图控件和底部按钮
    private ScrollLayout.OnScrollChangedListener scrollListener = new ScrollLayout.OnScrollChangedListener() {
        @Override
        public void onChildScroll(int top) {
        }

        @Override
        public void onScrollFinished(ScrollLayout.Status currentStatus) {
            // Map widgets are hidden only when the panel is CLOSED; OPENED and EXIT both show
            // them.
            if (currentStatus == ScrollLayout.Status.CLOSED) {
                if(widgetsLayout!=null)
                    widgetsLayout.setVisibility(View.GONE);
            } else {
                if(widgetsLayout!=null)
                    widgetsLayout.setVisibility(View.VISIBLE);
            }

            // EXIT hides both bottom bars. Any other status brings a bar back only for the tab
            // that needs it: the approval bar when the handling fragment is visible, and the
            // save/delete bar when the photo tab is visible with an unsaved photo.
            if (currentStatus.equals(ScrollLayout.Status.EXIT)) {
                if(bottomActionLayout!=null && bottomActionLayout.getVisibility()==View.VISIBLE)
                    bottomActionLayout.setVisibility(View.GONE);
                bottomActionContainer.setVisibility(View.GONE);
            } else {
                if(handleInfoFragment.isVisible() && bottomActionLayout.getVisibility()==View.GONE){
                    bottomActionLayout.setVisibility(View.VISIBLE);
                }
                //现场拍照未保存，要保存和删除按钮
                if (photoFragment != null && photoFragment.isVisible() && snapSaveEnabled) {
                    bottomActionContainer.setVisibility(View.VISIBLE);
                }
            }

            // The gallery fragment is notified after every finished scroll, whatever the status.
            refreshWidgetLoc(currentStatus);
            if (photoFragment != null) {
                photoFragment.onScrollChange();
            }

            // This check runs last so it overrides the restore above when the basic-field tab is
            // in front.
            if(jbxxFragment.isVisible()){
                bottomActionLayout.setVisibility(View.GONE);
            }
        }

        @Override
        public void onScrollProgressChanged(float progress) {
        }
    };

    /**
     * Builds the UI if needed, takes the role from the stored role ids and creates the four
     * fragments from baseInfoBean. It then sets the starting button visibility, adds the fragments
     * and opens the second field tab. Each call creates new fragment instances; destroyLayout
     * removes the previous ones.
     */
    @Override
    public void showLayout() {
        super.showLayout();
        // Satellite updates start each time the layout is shown; destroyLayout and removeLayout
        // stop them.
        if (gpsUtils != null)
            gpsUtils.addSatelliteListener();
        addLayout();
        // Role ids are matched by substring in the stored string. A string containing both ids
        // resolves to role 1 because that check comes first. With neither id, userRole keeps its
        // current value.
        String roleids = (String) SharedPrefrencesUtil.getData(mContext, "user", "roleids", "");
        if (!TextUtils.isEmpty(roleids)) {
            if (roleids.contains("10032")) {//县级
                userRole = 1;
            }else if(roleids.contains("10035")){//乡镇
                userRole = 2;
            }

        }
        // Needs baseInfoBean, which loadApproveData sets before calling here.
        jbxxFragment = new ApproveFieldFragment(baseInfoBean.getJbxx());
        wyxxFragment = new ApproveFieldFragment(baseInfoBean.getWyxx());

        // isES is true when the first tbInfo field named f_yswflx (case-insensitive) has a value
        // equal to the name of one of the child enum domains. With no domains or no such field, it
        // stays false and the fragment receives 0.
        boolean isES = false;
        List<EnumDomain> domains = EnumDataManager.getInstance().getChildEnumDomains(100028,28023);
        if(CollectionUtil.isNotEmpty(domains)){
            for(ApproveBaseFieldBean baseFieldBean:baseInfoBean.getTbInfo()){
                if(baseFieldBean.getName().equalsIgnoreCase("f_yswflx")){
                    for(EnumDomain enumDomain:domains){
                        if(enumDomain.f_name.equalsIgnoreCase(baseFieldBean.getValue())){
                            isES = true;
                            break;
                        }
                    }
                    break;
                }
            }
        }

        handleInfoFragment = new ApproveHandleInfoFragment(recordList,resultList,approveStage,userRole,isES?1:0);

        photoFragment = new MediaGalleryFragment(mApp,
                scrollLayout,  mediaList);

        wyxxFragment.setOnKeyBoardLister(this);
        jbxxFragment.setOnKeyBoardLister(this);
        handleInfoFragment.setOnKeyBoardLister(this);

        // Choice 1 shows only the end button, 2 only the next button and 3 only the back button;
        // any other value changes nothing.
        handleInfoFragment.setChoiceListener(new ApproveHandleInfoFragment.ApproveChoiceListener() {
            @Override
            public void onChoice(int choice) {
                if(choice==1){
                    approveEndButton.setVisibility(View.VISIBLE);
                    approveNextButton.setVisibility(View.GONE);
                }else if(choice==2){
                    approveEndButton.setVisibility(View.GONE);
                    approveNextButton.setVisibility(View.VISIBLE);
                }else if(choice==3){
                    approveEndButton.setVisibility(View.GONE);
                    approveNextButton.setVisibility(View.GONE);
                    approveBackButton.setVisibility(View.VISIBLE);
                }
                if(choice==1||choice==2){
                    approveBackButton.setVisibility(View.GONE);
                }
            }
        });

        // Starting state before any choice: only stage 2 shows the end button, and next and back
        // stay hidden until the handling fragment reports a choice.
        if(approveStage==2) {
            approveEndButton.setVisibility(View.VISIBLE);
        }else{
            approveEndButton.setVisibility(View.GONE);
        }
        approveNextButton.setVisibility(View.GONE);
        approveBackButton.setVisibility(View.GONE);

        // All four fragments share the R.id.frame container and stay added. Tabs switch by show
        // and hide rather than replace, so each fragment keeps its state while hidden.
        fragmentManager.beginTransaction()
                .add(R.id.frame, handleInfoFragment)
                .add(R.id.frame, photoFragment)
                .add(R.id.frame, wyxxFragment)
                .add(R.id.frame, jbxxFragment)
                .commit();

        showWyTab();

        ((MainActivity) mContext).hideSobotButton();
    }

    /**
     * Re-attaches the existing layout when it returns from the layout stack. It reapplies the
     * offsets and the panel status without rebuilding the fragments or reloading data.
     */
    @Override
    public void showLayoutFromStack() {
        addLayout();

        if (scrollLayout != null) {
            scrollLayout.setMaxOffset(maxOffsetPx);
            scrollLayout.setExitOffset(exitOffsetPx);
            invalidateScrollLayout(scrollLayout.getCurrentStatus());
            refreshWidgetLoc(scrollLayout.getCurrentStatus());
        }
        ((MainActivity) mContext).hideSobotButton();
    }

    /**
     * Reapplies a status so the panel snaps to the positions derived from the current offsets; a
     * status other than the three listed leaves the panel unchanged.
     */
    private void invalidateScrollLayout(ScrollLayout.Status showStatus) {

        switch (showStatus) {
            case OPENED:
                scrollLayout.setToOpen();
                break;
            case CLOSED:
                scrollLayout.setToClosed();
                break;
            case EXIT:
                scrollLayout.setToExit();
                break;
        }
    }

    /**
     * Attaches rootView full-size to the UI container when it is not there yet, inflating it first
     * when it is null. If it is already attached, it only makes it visible. Either way, the
     * activity's setLayoutVisibility is called with every flag false.
     */
    @Override
    protected void addLayout() {
        if (!ViewUtil.checkViewAdded(mUiContainer, rootView)) {
            if (rootView == null) {
                initUI();
            }
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            mUiContainer.addView(rootView, params);
        } else {
            rootView.setVisibility(View.VISIBLE);
        }
        ((MainActivity) mContext).setLayoutVisibility(false, false, false, false, false, false, false, false, false, false);
    }

    /**
     * Hides the soft keyboard, restores the activity's default layout and hides its bottom bar. It
     * then destroys this layout before the base class handles the back navigation.
     */
    @Override
    public void backBtnClick() {
        InputMethodManager im = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        im.hideSoftInputFromWindow(((Activity)mContext).getWindow().getDecorView().getWindowToken(),0);

        ((MainActivity)mContext).showDefaultLayout();

        ((MainActivity)mContext).hideBottomBar();

        destroyLayout();

        super.backBtnClick();
    }

    /**
     * When the content area changes height, the panel's offsets are reapplied, the panel snaps
     * back to its current status and the map widgets move to match.
     */
    @Override
    public void onContentLayoutHeightChange(int height) {
        super.onContentLayoutHeightChange(height);
        if (scrollLayout != null) {
            scrollLayout.setMaxOffset(maxOffsetPx);
            scrollLayout.setExitOffset(exitOffsetPx);
            invalidateScrollLayout(scrollLayout.getCurrentStatus());
            refreshWidgetLoc(scrollLayout.getCurrentStatus());
        }
    }

    /**
     * Full teardown. The task fields and lists are reset only when rootView exists, but the
     * fragments are removed and the GPS listeners unregistered in every case.
     */
    @Override
    public void destroyLayout() {
        snapSaveEnabled = false;
        // Nulling rootView makes the next addLayout inflate a fresh view tree and recreate the map
        // layer.
        if (rootView != null) {
            mUiContainer.removeView(rootView);
            rootView = null;
            dataSource.clear();
            markerMap.clear();
            selectedMarker = null;
            mediaList.clear();
            recordList.clear();
            resultList.clear();
            taskId = null;
            baseInfoBean = null;
            approveStage = 0;
            userRole = 0;
        }
        // Removes each fragment created by showLayout in one transaction.
        FragmentTransaction ft = fragmentManager.beginTransaction();
        if (handleInfoFragment != null) ft.remove(handleInfoFragment);
        if (photoFragment != null) ft.remove(photoFragment);
        if (wyxxFragment != null) ft.remove(wyxxFragment);
        if (jbxxFragment != null) ft.remove(jbxxFragment);
        ft.commit();
        if (gpsUtils != null && satelliteListener != null)
            gpsUtils.removeOnSatelliteListener(satelliteListener);
        if (gpsUtils != null)
            gpsUtils.removeSatelliteListener();
    }

    /**
     * Lighter teardown than destroyLayout: it drops the view, the map features and the media list,
     * but keeps taskId, the records, the fragments and baseInfoBean.
     */
    @Override
    public void removeLayout() {
        super.removeLayout();
        if (rootView != null) {
            mUiContainer.removeView(rootView);
            rootView = null;
            dataSource.clear();
            markerMap.clear();
            selectedMarker = null;
            mediaList.clear();
        }
        if (gpsUtils != null && satelliteListener != null)
            gpsUtils.removeOnSatelliteListener(satelliteListener);
        if (gpsUtils != null)
            gpsUtils.removeSatelliteListener();
    }

    /**
     * Hides the view without detaching it; isVisible then reports false until addLayout makes it
     * visible again.
     */
    @Override
    public void hiddenLayout() {
        if (rootView != null)
            rootView.setVisibility(View.GONE);
    }

    @Override
    protected boolean isVisible() {
        return rootView != null && rootView.getVisibility() == View.VISIBLE;
    }

    /**
     * 刷新控件的位置
     *
     * @param currentStatus 当前状态
     */
    private void refreshWidgetLoc(ScrollLayout.Status currentStatus) {
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) widgetsLayout.getLayoutParams();
        // OPENED places the widgets just above the half-screen panel: at 2000 px real height and
        // 3x density, 1000 + 12 = 1012 px. EXIT uses 54 dp, which is 162 px. CLOSED keeps the
        // previous margin.
        switch (currentStatus) {
            case OPENED:
                params.bottomMargin = ((int) (DensityUtil.getRealHeight(mContext) * 0.5)) + DensityUtil.dip2px(mContext, 4);
                break;
            case EXIT:
                params.bottomMargin = DensityUtil.dip2px(mContext, 54);
                break;
        }
        widgetsLayout.setLayoutParams(params);
    }

    /**
     * The flag is inverted: true hides the save/delete bar and clears snapSaveEnabled, while false
     * shows the bar and marks an unsaved photo.
     */
    public void setSnapSaveBtVisiable(boolean isVisiable) {
        snapSaveEnabled = !isVisiable;
        bottomActionContainer.setVisibility(isVisiable ? View.GONE : View.VISIBLE);
    }

    /**
     * Action and map-button cases return at once. The two field tabs and the approval tab break
     * out of the switch and press the photo back button, which leaves photo mode and removes any
     * highlight marker. The photo tab returns without doing so.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back_snap_detail:
                backBtnClick();
                return;
            case R.id.snap_detail_iv_focus:
                // Focus needs a non-empty shape; when there is one, the map fits both the parcel
                // and the photo points.
                if(baseInfoBean.getShape()==null || baseInfoBean.getShape().equals("")) {
                    Toast.makeText(mContext, "没有地块范围", Toast.LENGTH_SHORT).show();
                }else{
                    zoomToShapeAndPhotos(baseInfoBean);
                }
                return;
            case R.id.snap_detail_iv_locate:
                locate(true);
                return;
            case R.id.snap_detail_iv_nav:
                // A selected nav button means refreshNavIcon found no parcel and no located photo.
                // The warning appears as a snackbar when the app has a content view, otherwise as
                // a toast.
                if (navButton.isSelected()) {
                    if (mApp.getContentView() != null) {
                        TSnackbar.make(mApp.getContentView(),"无地块边界或照片，无法设置目的地！", 0, 0).setMinHeight(0,DensityUtil.dip2px(mContext, 50))
                                .setPromptThemBackground(Prompt.WARNING).show();
                    } else {
                        ToastUtil.showMsgInCenterShort(mContext, "无地块边界或照片，无法设置目的地！");
                    }
                } else {
                    navToGallery();
                }
                return;

            case R.id.del_photo_real://取消保存
                if (photoFragment != null)
                    photoFragment.onDelPhotoClick();
                return;
            case R.id.save_photo_real://保存
                if (photoFragment != null)
                    photoFragment.onSavePhotoClick();
                return;
            case R.id.back_photo_real://返回
                if (photoFragment != null) {
                    photoFragment.onBackPhotoClick();
                    // Leaving photo mode also removes the highlight marker left by the last
                    // selection.
                    if (selectedMarker != null) {
                        dataSource.remove(selectedMarker);
                        selectedMarker = null;
                    }
                }
                return;

            case R.id.wy_snap_detail:
                showWyTab();
                break;
            case R.id.wy_jbxx_detail:
                showJbxxTab();
                break;
            case R.id.approve_snap_detail:
                showApproveTab();
                break;
            case R.id.photo_snap_detail:
                showPhotoTab();
                return;

            // The buttons map to action 1 end, 2 forward and 3 reject.
            case R.id.bottom_approve_end:
                handleApproveAction(1);
                return;
            case R.id.bottom_approve_next:
                handleApproveAction(2);
                return;
            case R.id.bottom_approve_back:
                handleApproveAction(3);
                return;
            default:
                return;
        }

        // 切换到非照片页签时退出拍照状态
        backPhotoButton.callOnClick();
    }

    /**
     * Ending skips the handler lookup, and forwarding by role 1 skips it too. Forwarding by any
     * other role, and every reject, first query the target handler on a worker thread; the result
     * builds the confirm message.
     */
    private void handleApproveAction(int action){
        // Trace: action 1 makes the first term false, so it confirms directly. Action 2 with role
        // 1 gives true && (false || false), which is false, so it is also direct. Action 2 with
        // role 2, or action 3, gives true and runs the lookup. Both direct cases use the same end
        // prompt.
        if(action!=1&&(userRole!=1||action!=2)){//先查询流转或驳回的对象
            if (progressDialog == null) {
                progressDialog = ProgressDilogUtil.getProgressDialog(mContext);
            }
            progressDialog.setTitle("处理中，请稍等");
            progressDialog.show();
            ThreadUtil.runOnSubThreadC(new CheckAuditTask(this,action));
        }else{
            confirmApproveAction(action,"确认结束吗");
        }
    }

    /**
     * Type 1 opens the first map app through its navi URI with the destination's lat and lon; any
     * other type opens the second app's route URI. The matching survey logic call runs first with
     * the destination. If it fails, a toast and a crash-log entry are written and nothing is
     * launched.
     */
    private void intoGuideMap(int type, PubDef.GwPoint destination) {
        StringBuffer error = new StringBuffer();
        Intent intent = new Intent();
        if (type == 1) {
            if (!mApp.getSurveyLogic().getBaiDu(destination, error)) {
                ToastUtil.showMsg(mContext, "导航失败" + error.toString());
                LogUtils2.writeCrashLog(mContext,
                        "百度导航失败" + error.toString());
                return;
            }
            intent.setData(Uri.parse("baidumap://map/navi?location="
                    + destination.dLat + "," + destination.dLon));
        } else {
            if (!mApp.getSurveyLogic().getGaoDe(destination, error)) {
                ToastUtil.showMsg(mContext, "导航失败" + error.toString());
                LogUtils2.writeCrashLog(mContext,
                        "高德导航失败" + error.toString());
                return;
            }
            intent.setData(Uri.parse("androidamap://route?" +
                    "sourceApplication=softname&dlat="
                    + destination.dLat + "&dlon=" + destination.dLon
                    + "&dname=目的地&dev=0&m=0&t=2&showType=1"));
        }
        mContext.startActivity(intent);
    }

    /**
     * Lets the user choose between the two map apps. The dialog width is set to 85% of the display
     * width after show.
     */
    private void showGuideDialog(final PubDef.GwPoint destination) {
        NavGuideDialog dialog = new NavGuideDialog(mContext);
        dialog.setListener(new NavGuideDialog.NavGuideListener() {
            @Override
            public void onNavigate(int type) {
                intoGuideMap(type, destination);
            }
        });
        dialog.show();
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        params.width = (int) (((Activity) mContext).getWindowManager().getDefaultDisplay().getWidth() * 0.85);
        dialog.getWindow().setAttributes(params);
    }

    /**
     * Navigation needs an online login and a network connection; without either, a message is
     * shown and nothing else happens.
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

        PubDef.GwPoint destination = getGalleryCenter();
        // A zero latitude or longitude counts as no destination, which is what getGalleryCenter
        // returns when it finds neither a parcel nor a photo.
        if (destination.dLat == 0 || destination.dLon == 0) {
            ToastUtil.showMsg(mContext, "无地块边界或照片，无法设置目的地！");
        } else {
            // If both apps are installed, the chooser opens. If only one is installed, it launches
            // directly with type 1 or 2. If neither is installed, a message is shown and logged.
            if (MapUtil.isInstalled(mContext, "com.baidu.BaiduMap") && MapUtil.isInstalled(mContext, "com.autonavi.minimap")) {//两种地图都安装了
                showGuideDialog(destination);
            } else if (MapUtil.isInstalled(mContext, "com.baidu.BaiduMap")) {//安装了百度
                intoGuideMap(1, destination);
            } else if (MapUtil.isInstalled(mContext, "com.autonavi.minimap")) {//安装了高德
                intoGuideMap(2, destination);
            } else {
                ToastUtil.showMsg(mContext, "没有安装百度地图或高德地图");
                LogUtils2.writeCrashLog(mContext,
                        "没有安装百度地图或高德地图");
            }
        }

    }

    /**
     * Picks the navigation target: the parcel's center when the shape parses into points,
     * otherwise the first type 1 photo position. The point keeps zero coordinates when neither
     * exists or baseInfoBean is null.
     */
    private PubDef.GwPoint getGalleryCenter() {
        PubDef.GwPoint destination = new PubDef.GwPoint();
        if (baseInfoBean == null)
            return destination;

        ArrayList<GeoPoint> pointList = MapUtil.getGeoPointList(baseInfoBean.getShape());
        if (pointList == null) {// 没有地块
            for (Media media : mediaList) {
                if (media.getType() == 1) {
                    destination.dLat = media.getLat();
                    destination.dLon = media.getLon();
                    break;
                }
            }
        } else {
            // The bounding helper's center is used when it has one; otherwise the average of the
            // points is computed below.
            GeoBound bound = new GeoBound(pointList);
            if (bound.mGeoCenter != null) {
                return PubDef.GeoPointToGwPoint(bound.mGeoCenter);
            }

            double avgLat = 0, avgLon = 0;
            for (int i = 0; i < pointList.size(); i++) {
                avgLat += pointList.get(i).getLatitudeE6();
                avgLon += pointList.get(i).getLongitudeE6();
            }
            // The averages are cut to whole E6 units before scaling. E6 latitudes 36000000 and
            // 36000003 average 36000001.5, which is cut to 36000001, giving 36.000001 degrees.
            avgLat = (int) (avgLat / pointList.size());
            avgLon = (int) (avgLon / pointList.size());
            destination.dLat = avgLat / 1000000.0;
            destination.dLon = avgLon / 1000000.0;
        }
        return destination;
    }

    /**
     * Fits the map to the parcel points plus every type 1 photo position. It returns false only
     * when the shape gives no list and there are no photos.
     */
    private boolean zoomToShapeAndPhotos(ApproveBaseInfoBean item) {
        ArrayList<GeoPoint> pointList = MapUtil.getGeoPointList(item.getShape());
        for (Media media : mediaList) {
            if (media.getType() == 1) {
                GeoPoint photoPoint = new GeoPoint(
                        (int) (media.getLat() * 1000000),
                        (int) (media.getLon() * 1000000));

                if (pointList == null || pointList.size() == 0) {
                    if (pointList == null)
                        pointList = new ArrayList<GeoPoint>();

                    pointList.add(photoPoint);
                } else {
                    // When a shape list exists, each photo point is inserted before the list's
                    // last element rather than appended.
                    pointList.add(pointList.size() - 1, photoPoint);
                }
            }
        }
        // A non-null list counts as success even if it holds no points.
        if (pointList != null) {
            zoomToBound(pointList);
            return true;
        }
        return false;
    }

    /**
     * Fits the points into the screen area above the panel, from the status bar down to the screen
     * height minus the panel's max offset and 90 dp. The points are WGS84 and are converted to
     * GCJ-02 first when the app uses that datum.
     */
    private void zoomToBound(ArrayList<GeoPoint> pointList) {
        if (mApp.is_gcj02){
            ArrayList<GeoPoint> gcjpt=new ArrayList<>();
            for (GeoPoint pt : pointList) {
                gcjpt.add(GCJ02Util.gps84ToGcj02Geo(pt));
            }
            pointList=gcjpt;
        }
        MapBounds mapBounds = MapUtil.getMapBounds(projection,
                pointList);
        ScreenPos screenPosSW = new ScreenPos(0, DensityUtil.getStatusBarHeight(mContext));
        // Example at 3x density: a 2200 px screen, a 1162 px max offset and 90 dp = 270 px give a
        // lower edge of 2200 - 1162 - 270 = 768 px.
        ScreenPos screenPosNE = new ScreenPos(DensityUtil.getScreenWidth(mContext), DensityUtil.getScreenHeight(mContext) - scrollLayout.maxOffset - DensityUtil.dip2px(mContext, 90));
        ScreenBounds screenBound = new ScreenBounds(screenPosSW, screenPosNE);
        ((MainActivity)mContext).getMapView().moveToFitBounds(mapBounds, screenBound, false, 0.5f);
    }

    /**
     * Zooms to the given level and measures how many E6 units the unobscured screen area spans at
     * that level. It then fits a box of that span centered on the point, so the point lands in the
     * middle of the area above the panel.
     */
    private void zoomToCenter(GeoPoint center, float zoom) {
        ((MainActivity)mContext).getMapView().setZoom(zoom, 0);
        ScreenPos screenLeftBottom = new ScreenPos(0, DensityUtil.getStatusBarHeight(mContext));
        // The lower edge is the screen height minus maxOffsetPx plus 44 dp.
        ScreenPos screenRightTop = new ScreenPos(DensityUtil.getScreenWidth(mContext), DensityUtil.getScreenHeight(mContext) -  (maxOffsetPx - DensityUtil.dip2px(mContext, 44)));
        MapPos leftBottomMapPos = ((MainActivity)mContext).getMapView().screenToMap(screenLeftBottom);
        MapPos rightTopMapPos = ((MainActivity)mContext).getMapView().screenToMap(screenRightTop);
        GeoPoint leftBottom84Geo = PubDef.getGeoPointFromPosOnMap(projection, leftBottomMapPos);
        GeoPoint rightTop84Geo = PubDef.getGeoPointFromPosOnMap(projection, rightTopMapPos);
        //反算经纬度
        GeoPoint leftTopGeo = new GeoPoint(center.getLatitudeE6() + Math.abs(rightTop84Geo.getLatitudeE6() - leftBottom84Geo.getLatitudeE6()) / 2, center.getLongitudeE6() - Math.abs(rightTop84Geo.getLongitudeE6() - leftBottom84Geo.getLongitudeE6()) / 2);
        // The box extends half the measured span each way. A span of 20000 by 30000 E6 units
        // around (36000000, 104000000) gives the corners (36010000, 103985000) and (35990000,
        // 104015000).
        GeoPoint rightBottomGeo = new GeoPoint(center.getLatitudeE6() - Math.abs(rightTop84Geo.getLatitudeE6() - leftBottom84Geo.getLatitudeE6()) / 2, center.getLongitudeE6() + Math.abs(rightTop84Geo.getLongitudeE6() - leftBottom84Geo.getLongitudeE6()) / 2);

        ArrayList<GeoPoint> pointList = new ArrayList<>();
        pointList.add(leftTopGeo);
        pointList.add(rightBottomGeo);
        // The box goes through zoomToBound, which also converts to GCJ-02 when that is enabled, so
        // center is treated as WGS84.
        zoomToBound(pointList);
    }

    /**
     * Pans without zooming so the point lands in the middle of the map area above the panel rather
     * than at the screen center.
     */
    private void moveToCenter(GeoPoint geoPoint) {
        //如果是gcj02加密类型，做转换wgs84=》gcj02
        if (mApp.is_gcj02) {
            geoPoint = GCJ02Util.gps84ToGcj02Geo(geoPoint);
        }
        //screenLeftToScreenRight 这块代码中代表是全屏的范围
        ScreenPos leftTopScreenPos = new ScreenPos(0, DensityUtil.getStatusBarHeight(mContext));
        ScreenPos rightBottomScreenPos = new ScreenPos(DensityUtil.getScreenWidth(mContext), DensityUtil.getScreenHeight(mContext));
        MapPos leftTopMapPos = ((MainActivity)mContext).getMapView().screenToMap(leftTopScreenPos);
        MapPos rightBottomMapPos = ((MainActivity)mContext).getMapView().screenToMap(rightBottomScreenPos);

        GeoPoint leftTopGeoPoint = PubDef.getGeoPointFromPosOnMap(projection, leftTopMapPos);
        GeoPoint rightBottomGeoPoint = PubDef.getGeoPointFromPosOnMap(projection, rightBottomMapPos);

        ScreenPos overlayActionScreenPos = new ScreenPos(DensityUtil.getScreenWidth(mContext), DensityUtil.getScreenHeight(mContext) - (maxOffsetPx - DensityUtil.dip2px(mContext, 44)));
        MapPos overlayActionMapPos = ((MainActivity)mContext).getMapView().screenToMap(overlayActionScreenPos);
        GeoPoint overlayActionGeoPoint = PubDef.getGeoPointFromPosOnMap(projection, overlayActionMapPos);

        int lon = geoPoint.getLongitudeE6();
        // The focus latitude is shifted by half the full-screen span minus half the span down to
        // the panel edge. Example: a top of 40000000, a bottom of 39990000 and a panel edge of
        // 39995000 give lat - 5000 + 2500 = lat - 2500. The focus moves south, so the point shows
        // above the screen center.
        int offsetLat = (int) (geoPoint.getLatitudeE6() + (rightBottomGeoPoint.getLatitudeE6() - leftTopGeoPoint.getLatitudeE6()) * 1f / 2 - (overlayActionGeoPoint.getLatitudeE6() - leftTopGeoPoint.getLatitudeE6()) * 1f / 2);
        GeoPoint cent = new GeoPoint(offsetLat, lon);
        MapPos newMapPosition = PubDef.getPosOnMapFromGeoPoint(projection, cent);
        ((MainActivity)mContext).getMapView().setFocusPos(newMapPosition, 0.5f);
    }

    /**
     * Fetched from the app on the first locate call and reused afterwards.
     */
    private LocationOverlay locationOverlay;

    /**
     * Returns false only when there is no location at all (warning type 3). Warning type 1 tells
     * the user the fix is stale and continues. The map zooms to level 16 on the current point
     * unless its focus is still within 10 E6 units (0.00001 degrees) of the last located point on
     * both axes.
     */
    private boolean locate(boolean showMsg) {

        if (locationOverlay == null)
            locationOverlay = mApp.getMyLocationOverlay();

        // Filled in by updateLocationState; only the values 1 and 3 are acted on below.
        AtomicInteger locWarnType = new AtomicInteger();

        LocationStateUpdater.updateLocationState(locationOverlay,
                Common.IS_LOCATE_BY_CELL, mApp.getGaodeLocation(),
                60 * 1000, mApp.getGaodedLocationTime(), 200,
                locWarnType);

        Log.i("setLocate", "locWarnType:" + locWarnType);

        if (locWarnType.get() == 3) {
            if (showMsg) ToastUtil.showMsg(mContext, "暂未定位到您的位置");
            return false;
        }

        if (locWarnType.get() == 1) {
            if (showMsg) ToastUtil.showMsg(mContext, "未获取到最新位置，请在开阔处重新定位！");
        }

        MapPos mapPos = ((MainActivity)mContext).getMapView().getFocusPos();
        GeoPoint focusGeoPoint = PubDef.getGeoPointFromPosOnMap(projection, mapPos);
        // Example: a last longitude of 104000000 and a focus of 104000008 differ by 8, which is
        // within 10. If the latitude is just as close, the map stays where it is and true is
        // returned.
        if (lastLocatedPoint != null) {
            if (Math.abs(lastLocatedPoint.getLongitudeE6() - focusGeoPoint.getLongitudeE6()) <= 10
                    && Math.abs(lastLocatedPoint.getLatitudeE6() - focusGeoPoint.getLatitudeE6()) <= 10) {
                return true;
            } else {
                zoomToCenter(locationOverlay.getCurrentPoint(), 16);
                mapPos = ((MainActivity)mContext).getMapView().getFocusPos();
                focusGeoPoint = PubDef.getGeoPointFromPosOnMap(projection, mapPos);
            }
        } else {
            zoomToCenter(locationOverlay.getCurrentPoint(), 16);
            mapPos = ((MainActivity)mContext).getMapView().getFocusPos();
            focusGeoPoint = PubDef.getGeoPointFromPosOnMap(projection, mapPos);
        }

        // Stores the focus after zooming rather than the raw fix, so the next comparison matches
        // what the map shows.
        lastLocatedPoint = focusGeoPoint;

        return true;
    }

    /**
     * Set by loadApproveData and read by submission and the handler lookup; destroyLayout nulls
     * it.
     */
    String taskId;
    /**
     * Stores the task, copies the three lists and the stage into this layout, then shows it. Order
     * matters: showLayout needs baseInfoBean and creates the map layer that showLayerData draws
     * into. When neither the parcel nor the photos give points, the zoom falls back to the user's
     * location.
     */
    public void loadApproveData(String taskId, ApproveBaseInfoBean infoBean, List<Media> mediaList,List<ApproveRecordBean> recordList,List<ApproveResultBean> resultList,int approveStage) {
        this.taskId = taskId;
        this.baseInfoBean = infoBean;
        this.mediaList.clear();
        this.mediaList.addAll(mediaList);
        this.recordList.clear();
        this.recordList.addAll(recordList);
        this.resultList.clear();
        this.resultList.addAll(resultList);
        this.approveStage = approveStage;
        showLayout();
        showLayerData();
        refreshNavIcon();
        // locate(false) suppresses the location messages for this automatic fallback.
        if(!zoomToShapeOrPhotos(infoBean))
            locate(false);
    }

    /**
     * Uses the parcel outline on its own when it gives points; only otherwise are the type 1 photo
     * positions used. Returns false for a null bean or when neither gives a point.
     */
    private boolean zoomToShapeOrPhotos(ApproveBaseInfoBean item) {
        if(item==null)
            return false;

        ArrayList<GeoPoint> pointList = MapUtil.getGeoPointList(item.getShape());
        if (CollectionUtil.isNotEmpty(pointList)) {
            zoomToBound(pointList);
            return true;
        }else{
            pointList = new ArrayList<>();
            for (Media media : mediaList) {
                if (media.getType() == 1) {
                    GeoPoint photoPoint = new GeoPoint(
                            (int) (media.getLat() * 1000000),
                            (int) (media.getLon() * 1000000));

                    pointList.add(photoPoint);
                }
            }
            if (CollectionUtil.isNotEmpty(pointList)) {
                zoomToBound(pointList);
                return true;
            }
        }
        return false;
    }

    /**
     * Redraws the features for the current bean: the parcel polygon, then a marker for each photo,
     * video, aircraft photo or drone media (types 1, 2, 5, 7). markerMap is emptied first, and
     * nothing more is drawn for a null bean.
     */
    private void showLayerData() {
        markerMap.clear();
        if (baseInfoBean == null)
            return;

        showGalleryShapeLayer();

        for (Media media : mediaList) {
            // Media of any other type get no marker.
            if (media.getType() == 1 || media.getType() == 2 || media.getType() == 5 || media.getType() == 7) {
                showMediaLayer(media);
            }
        }
    }

    /**
     * Parses the shape as WKT; a parse failure shows the error in a toast and draws nothing. Each
     * resulting polygon is added with the colors passed to the map helper.
     */
    private void showGalleryShapeLayer() {
        String shape = baseInfoBean.getShape();
        if (TextUtils.isEmpty(shape))
            return;
        WKTReader reader = new WKTReader();
        Geometry geo = null;
        try {
            geo = reader.read(shape);
        } catch (Exception e) {
            ToastUtil.showMsg(mContext, "加载多边形失败！" + e.toString());
            return;
        }

        List<Polygon> polygonList = MapUtil.getPolygonListFromGeom(projection,
                geo, null, 0xFF0000, 0xFF7CFC00);
        // An empty result adds nothing.
        if (polygonList.size() > 0) {
            for (Polygon polygon : polygonList) {
                dataSource.add(polygon);
            }
        }
    }

    /**
     * Adds one marker per media and replaces any marker already stored for the same id. Photos (1)
     * and aircraft photos (5) sit at the media's own coordinates; videos (2) and drone media (7)
     * sit at the first point of their parsed video record. Aircraft and drone media use the larger
     * plane style, and media with nothing to place get no marker.
     */
    public void showMediaLayer(Media media) {
        if (markerMap != null && markerMap.containsKey(media.getId())) {
            dataSource.remove(markerMap.get(media.getId()));
            markerMap.remove(media.getId());
        }

        Billboard marker = null;
        if (media.getType() == 1) {
            MapPos mapPos = null;
            // gps84ToGcj02 takes latitude then longitude, while MapPos is built with longitude
            // then latitude.
            if (mApp.is_gcj02){
                mapPos= GCJ02Util.gps84ToGcj02(media.getLat(), media.getLon());
            }else {
                mapPos = new MapPos(media.getLon(), media.getLat());
            }
            marker = new Marker(PubDef.getPosOnMapFrom84(projection, mapPos),
                    getNomalMSB().buildStyle());
            // The rotation is (360 - azimuth) % 360: 90 gives 270, and 0, or an unparsable azimuth
            // that falls back to 0, gives 0.
            marker.setRotation((360 - StringUtil.getFloat(
                    media.getAzimuth(), 0f)) % 360);
        }

        if (media.getType() == 5) {
            // Aircraft photos are drawn only when they have an azimuth; an empty value or the
            // literal text null leaves them without a marker.
            if (!TextUtils.isEmpty(media.getAzimuth())
                    && !"null".equals(media.getAzimuth())) {
                MapPos mapPos = null;
                if (mApp.is_gcj02){
                    mapPos= GCJ02Util.gps84ToGcj02(media.getLat(), media.getLon());
                }else {
                    mapPos = new MapPos(media.getLon(), media.getLat());
                }
                marker = new Marker(PubDef.getPosOnMapFrom84(projection,mapPos),
                        getPlaneMSB(R.drawable.icon_photopoint_normal).buildStyle());
                marker.setRotation((360 - StringUtil.getFloat(
                        media.getAzimuth(), 0f)) % 360);
            }
        } else if (media.getType() == 2 || media.getType() == 7) {
            VideoLocation videoLocation = null;
            try {
                // Parses the video record JSON into a VideoLocation and stores it on the media,
                // where updateVideoMSEL and setArrowMSEL read it. A missing required key throws,
                // and this call then adds no marker.
                JSONObject object = new JSONObject(
                        media.getVideorecord());

                videoLocation = new VideoLocation();
                // Both starttime and the spelling startime are accepted. The keys x and y fall
                // back to lon and lat, while altitude and yuntai are optional.
                videoLocation.starttime = object
                        .has("starttime") ? object
                        .getDouble("starttime") : object
                        .getDouble("startime");
                videoLocation.endtime = object
                        .getDouble("endtime");
                videoLocation.timeinterval = object
                        .getInt("timeinterval");

                JSONArray items = object.getJSONArray("items");
                videoLocation.itemsList = new ArrayList<VideoLocation.Item>();
                for (int i = 0; i < items.length(); i++) {
                    JSONObject itemObj = (JSONObject) items
                            .get(i);
                    VideoLocation.Item item = videoLocation.new Item();
                    item.position = itemObj
                            .getInt("position");
                    item.x = itemObj.has("x") ? itemObj
                            .getDouble("x")
                            : itemObj.getDouble("lon");
                    item.y = itemObj.has("y") ? itemObj
                            .getDouble("y")
                            : itemObj.getDouble("lat");
                    item.angel = itemObj
                            .getDouble("angel");

                    if (itemObj.has("altitude"))
                        item.altitude = itemObj
                                .getDouble("altitude");
                    if (itemObj.has("yuntai"))
                        item.yuntai = itemObj
                                .getDouble("yuntai");

                    videoLocation.itemsList.add(item);

                }
                media.setVideoLocation(videoLocation);
            } catch (JSONException e) {
                e.printStackTrace();
                videoLocation = null;
            }

            // The marker goes on the first recorded point, and only when at least one point was
            // parsed.
            if (videoLocation != null && videoLocation.itemsList != null
                    && videoLocation.itemsList.size() > 0) {
                MapPos mapPos = null;
                if (mApp.is_gcj02){
                    mapPos= GCJ02Util.gps84ToGcj02(videoLocation.itemsList.get(0).y, videoLocation.itemsList.get(0).x);
                }else {
                    mapPos = new MapPos(videoLocation.itemsList.get(0).x, videoLocation.itemsList.get(0).y);
                }

                if(media.getType() == 7){
                    marker = new Marker(PubDef.getPosOnMapFrom84(projection, mapPos),
                            getPlaneMSB(R.drawable.icon_photopoint_normal).buildStyle());
                }else{
                    marker = new Marker(PubDef.getPosOnMapFrom84(projection, mapPos),
                            getNomalMSB().buildStyle());
                }

                // The rotation uses the first point's angel: 30 gives 330, and -30 gives 390 % 360
                // = 30.
                marker.setRotation(((float) (360 - videoLocation.itemsList.get(0).angel) % 360));
            }
        }

        if (marker != null) {
            dataSource.add(marker);
            // The cast holds because every branch above creates a Marker.
            markerMap.put(media.getId(), (Marker) marker);
        }
    }

    /**
     * Highlights a video or drone media at a playback item index. It hides all normal markers,
     * drops the previous highlight, then draws a selected marker at that item, plus a camera
     * footprint for drone media. An index past the item list, or a media without a parsed
     * location, leaves every marker hidden with no highlight; an unknown id changes nothing.
     */
    public void updateVideoMSEL(String curMediaId, int position) {
        for (Media media : mediaList) {
            if (!curMediaId.equals(media.getId()))
                continue;

            for (String key : markerMap.keySet()) {
                markerMap.get(key).setVisible(false);
            }
            if (selectedMarker != null) {
                dataSource.remove(selectedMarker);
                selectedMarker = null;
            }
            if (selectedPolygon != null) {
                dataSource.remove(selectedPolygon);
                selectedPolygon = null;
            }
            if (media.getVideoLocation() != null
                    && media.getVideoLocation().itemsList != null
                    && media.getVideoLocation().itemsList.size() > 0) {
                if (position < media.getVideoLocation().itemsList.size()) {
                    MapPos mapPos = null;
                    if (mApp.is_gcj02){
                        mapPos= GCJ02Util.gps84ToGcj02(media.getVideoLocation().itemsList.get(position).y, media.getVideoLocation().itemsList.get(position).x);
                    }else {
                        mapPos = new MapPos(media.getVideoLocation().itemsList.get(position).x, media
                                .getVideoLocation().itemsList.get(position).y);
                    }
                    if (media.getType() == 7) {
                        // Negative angles are normalized for the footprint, so -30 becomes 330.
                        // The item's altitude, yuntai, x and y feed the range calculation.
                        selectedPolygon = PhotoRangeCalculate.getPhotoRangePolygon(mContext, projection,
                                media.getVideoLocation().itemsList.get(position).altitude,
                                media.getVideoLocation().itemsList.get(position).angel < 0 ? (360 + media.getVideoLocation().itemsList.get(position).angel)
                                        : media.getVideoLocation().itemsList.get(position).angel,
                                media.getVideoLocation().itemsList.get(position).yuntai,
                                77,
                                media.getVideoLocation().itemsList.get(position).x,
                                media.getVideoLocation().itemsList.get(position).y,
                                new PolygonStyleBuilder() {
                                    {
                                        setColor(new Color(0x33FF0000));
                                        LineStyleBuilder lineStyleBuilder = new LineStyleBuilder();
                                        lineStyleBuilder.setColor(new Color(0xFF0000FF));
                                        lineStyleBuilder.setWidth(2.0f);
                                        setLineStyle(lineStyleBuilder.buildStyle());
                                    }
                                }.buildStyle());
                        dataSource.add(selectedPolygon);

                        selectedMarker = new Marker(PubDef.getPosOnMapFrom84(projection, mapPos),
                                getPlaneMSB(R.drawable.icon_photopoint_sel).buildStyle());
                    } else {
                        selectedMarker = new Marker(PubDef.getPosOnMapFrom84(projection, mapPos),
                                getSelMSB().buildStyle());
                    }

                    // The highlight marker uses the raw angle, (360 - angel) % 360, not the
                    // normalized value passed to the footprint.
                    selectedMarker.setRotation(((float) (360 - media
                            .getVideoLocation().itemsList.get(position).angel) % 360));
                    dataSource.add(selectedMarker);
                }
            }
            break;
        }
    }


    /**
     * Selects by media id. It removes the previous highlight and footprint, restyles the matching
     * marker as selected, shows it and pans to it. Every other marker is hidden, unless selId is
     * the empty string, which restores all markers to their normal style and shows them.
     */
    public void setArrowMSEL(String selId) {
        if (selectedMarker != null) {
            dataSource.remove(selectedMarker);
            selectedMarker = null;
        }
        if (selectedPolygon != null) {
            dataSource.remove(selectedPolygon);
            selectedPolygon = null;
        }

        // Loops over the marker keys rather than mediaList, so only media that received a marker
        // can be selected or restored.
        for (String key : markerMap.keySet()) {
            if (key.equals(selId)) {
                for (Media media : mediaList) {
                    if (media.getId().equals(key)) {
                        MapPos mapPos = null;
                        if (media.getType() == 1) {//照片

                            markerMap.get(key).setStyle(getSelMSB()
                                    .buildStyle());
                            markerMap.get(key).setVisible(true);
                            // Pan targets use the stored WGS84 coordinates; moveToCenter applies
                            // the GCJ-02 conversion itself.
                            mapPos = new MapPos(media.getLon(), media.getLat());
                        } else if (media.getType() == 2) {//视频
                            markerMap.get(key).setStyle(getSelMSB()
                                    .buildStyle());
                            markerMap.get(key).setVisible(true);
                            mapPos = null;
                            if (media.getVideoLocation().itemsList != null
                                    && media.getVideoLocation().itemsList.size() > 0) {
                                mapPos = new MapPos(media.getVideoLocation().itemsList.get(0).x, media
                                        .getVideoLocation().itemsList.get(0).y);
                            }
                        } else if (media.getType() == 5) {//飞机照片
                            markerMap
                                    .get(key)
                                    .setStyle(
                                            getPlaneMSB(
                                                    R.drawable.icon_photopoint_sel)
                                                    .buildStyle());
                            markerMap.get(key).setVisible(true);
                            mapPos = null;
                            // A zero longitude or latitude skips the pan but the footprint is
                            // still drawn.
                            if (media.getLon() != 0 && media.getLat() != 0)
                                mapPos = new MapPos(media.getLon(), media.getLat());

                            // A negative azimuth is shifted by 360, so -45 becomes 315.
                            double angel = Double.valueOf(media.getAzimuth()) < 0 ? (Double.valueOf(media.getAzimuth()) + 360) : Double.valueOf(media
                                    .getAzimuth());

                            MapPosVectorVector multipoly = new MapPosVectorVector();

                            PolygonStyleBuilder psBuilder = new PolygonStyleBuilder();
                            psBuilder.setColor(new Color(0x33ff0000));
                            LineStyleBuilder lsBuilder = new LineStyleBuilder();
                            lsBuilder.setColor(new Color(0xff0000ff));
                            lsBuilder.setWidth(2);
                            psBuilder.setLineStyle(lsBuilder.buildStyle());

                            selectedPolygon = PhotoRangeCalculate.getPhotoRangePolygon(mContext, projection,
                                    media.getAltitude(),
                                    angel,
                                    media.getYuntai(),
                                    77,
                                    media.getLon(), media.getLat(),
                                    psBuilder.buildStyle());
                            // The footprint is added only when the calculation returns one.
                            if (selectedPolygon != null) {
                                dataSource.add(selectedPolygon);
                            }
                        } else if (media.getType() == 7) {//无人机
                            markerMap
                                    .get(key)
                                    .setStyle(
                                            getPlaneMSB(
                                                    R.drawable.icon_photopoint_sel)
                                                    .buildStyle());
                            markerMap.get(key).setVisible(true);
                            mapPos = null;
                            if (media.getVideoLocation() != null
                                    && media.getVideoLocation().itemsList != null
                                    && media.getVideoLocation().itemsList.size() > 0) {
                                mapPos = new MapPos(media.getVideoLocation().itemsList.get(0).x, media
                                        .getVideoLocation().itemsList.get(0).y);
                            }
                        }
                        if (mapPos != null)
                            moveToCenter(PubDef.MapPos84ToGeoPoint(mapPos));
                        break;
                    }
                }
            } else {
                // An empty selId restores the normal style by type: aircraft and drone media get
                // the plane icon, and all others the normal arrow.
                if (selId.equals("")) {
                    for (Media media : mediaList) {
                        if (media.getId().equals(key)) {
                            if (media.getType() == 5
                                    || media.getType() == 7)
                                markerMap
                                        .get(key)
                                        .setStyle(
                                                getPlaneMSB(
                                                        R.drawable.icon_photopoint_normal)
                                                        .buildStyle());
                            else
                                markerMap.get(key).setStyle(
                                        getNomalMSB().buildStyle());
                        }
                    }
                    markerMap.get(key).setVisible(true);
                } else {
                    // With a non-empty selId, markers that do not match are hidden, so only the
                    // selection stays on the map.
                    markerMap.get(key).setVisible(false);
                }
            }
        }
    }

    /**
     * Selected arrow style at size 18, scaled with the device DPI; each call returns a new
     * builder.
     */
    private MarkerStyleBuilder getSelMSB() {
        MarkerStyleBuilder styleBuilder = new MarkerStyleBuilder();
        styleBuilder.setBitmap(PubDef.resIdToGwBitmap(mContext,
                R.drawable.sel_picture_arrow_0));
        styleBuilder.setScaleWithDPI(true);
        styleBuilder.setSize(18);
        return styleBuilder;
    }

    /**
     * Normal arrow style, the same size as the selected one.
     */
    private MarkerStyleBuilder getNomalMSB() {
        MarkerStyleBuilder styleBuilder = new MarkerStyleBuilder();
        styleBuilder.setBitmap(PubDef.resIdToGwBitmap(mContext,
                R.drawable.picture_arrow_0));
        styleBuilder.setScaleWithDPI(true);
        styleBuilder.setSize(18);
        return styleBuilder;
    }

    /**
     * Plane icon style at size 26, used for aircraft and drone media in both normal and selected
     * state by passing the matching drawable.
     */
    private MarkerStyleBuilder getPlaneMSB(int resourceId) {
        MarkerStyleBuilder styleBuilder = new MarkerStyleBuilder();
        styleBuilder.setBitmap(PubDef.resIdToGwBitmap(mContext, resourceId));
        styleBuilder.setScaleWithDPI(true);
        styleBuilder.setSize(26);
        return styleBuilder;
    }

    /**
     * Keyboard callback from the three form fragments. When the keyboard opens, the panel closes,
     * dragging is disabled and the approval bar is hidden if it was visible. When it closes,
     * dragging is enabled again and the bar returns only on the approval tab. The field tabs keep
     * it hidden, while the photo tab and the EXIT state leave it as it is.
     */
    @Override
    public void showBaord(final boolean show) {
        if (scrollLayout != null && scrollLayout.getVisibility() == View.VISIBLE) {
            if (show) {
                scrollLayout.setToClosed();
                scrollLayout.setEnable(false);
                if (bottomActionLayout.getVisibility() != View.VISIBLE)
                    return;
            } else {
                scrollLayout.setEnable(true);
                if(scrollLayout.getCurrentStatus() == ScrollLayout.Status.EXIT)
                    return;

                if(approveTab!=null&& approveTabActive){
                    bottomActionLayout.setVisibility(View.VISIBLE);
                    return;
                }

                // With neither field tab active and the approval tab not active, the photo tab is
                // in front, so the bar is left unchanged.
                if(!(wyxxFragment!=null&&wyTabActive)&&!(jbxxFragment!=null&&jbxxTabActive)){
                    return;
                }
            }

            bottomActionLayout.setVisibility(View.GONE);

        }
    }

    /**
     * Toggles only the save button inside the save/delete bar.
     */
    public void setBottomActionVisiable(boolean finish, boolean show) {
        if(savePhotoButton!=null)
            savePhotoButton.setVisibility(show?View.VISIBLE:View.GONE);
    }

    /**
     * Selects the nav button, which onClick treats as unavailable, when the shape gives no point
     * list and no type 1 photo has both coordinates non-zero. It reads baseInfoBean and the nav
     * button, so it runs after showLayout.
     */
    public void refreshNavIcon() {
        boolean isNavEnable = true;
        ArrayList<GeoPoint> pointList = MapUtil.getGeoPointList(baseInfoBean.getShape());
        if (pointList == null) {// 没有地块
            isNavEnable = false;
            for (Media media : mediaList) {
                if (media.getType() == 1 && media.getLat() != 0 && media.getLon() != 0) {
                    isNavEnable = true;
                    break;
                }
            }
        }

        if (isNavEnable) {
            navButton.setSelected(false);
        } else {
            navButton.setSelected(true);
        }
    }

    /**
     * Worker-thread step of the handler lookup. It asks the survey logic who receives the task,
     * passing action - 1 (forward 2 becomes 1, reject 3 becomes 2), then hands the result to the
     * UI thread.
     */
    class CheckAuditTask implements Runnable {
        final int action;
        CheckAuditTask(ApproveDetailLayout layout, int action) {
            this.layout = layout;
            this.action = action;
        }

        @Override
        public void run() {
            GridManagerBean.LandUser landUser = layout.mApp.getSurveyLogic().checkAuditUser(layout.taskId,action-1,layout.errorMessage);
            ThreadUtil.runOnUiThread(new CheckAuditResultTask(this,landUser));
        }
        final ApproveDetailLayout layout;
    }

    /**
     * UI-thread step: dismisses the progress dialog and opens the confirm dialog for the same
     * action.
     */
    class CheckAuditResultTask implements Runnable {
        @Override
        public void run() {
            if (task.layout.progressDialog != null && task.layout.progressDialog.isShowing())
                task.layout.progressDialog.dismiss();

            // The prompt names the target's role and name when one was found; otherwise it asks a
            // generic forward or reject question.
            String msg = task.action==2?"确认流转吗":"确认驳回吗";
            if(landUser!=null){
                if(task.action==2){
                    msg = "确认流转至"+landUser.getRolename()+landUser.getRname();
                }else if(task.action==3){
                    msg = "确认驳回至"+landUser.getRolename()+landUser.getRname();
                }
            }
            task.layout.confirmApproveAction(task.action, msg);
        }

        CheckAuditResultTask(CheckAuditTask task, GridManagerBean.LandUser landUser) {
            this.task = task;
            this.landUser = landUser;
        }
        final CheckAuditTask task;
        final GridManagerBean.LandUser landUser;
    }

    /**
     * Counts successful uploads for the current approval; it is reset to 0 before each upload
     * batch.
     */
    int uploadedCount = 0;
    /**
     * Passed to the survey logic calls, and its text is shown in the failure toasts.
     */
    StringBuffer errorMessage = new StringBuffer();

}
