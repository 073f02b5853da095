/*
 * Shows camera and personnel markers on the shared main map, each with a swipeable card pager, and
 * keeps markers, cards and map focus in step. Showing the panel reads the region, logs into the
 * video platform if no session exists, and queries cameras inside the current screen area. It also
 * starts a 30-second loop that reloads personnel for that region, and debounced map moves query
 * cameras again. Marker taps collect ids, then a main-thread message either acts on one id or
 * opens a picker; a chosen camera starts playback and a chosen person gets a video invite.
 * destroyLayout detaches the layers and drops all state, so the next showLayout rebuilds
 * everything through initUI.
 */
package com.garralin.cloudquery_leader.watch;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.ViewPager;

import com.garroto.vmssdk.Controller.SessionController;
import com.garroto.vmssdk.Model.ChannelInfo;
import com.garroto.vmssdk.Model.Session;
import com.garroto.vmssdk.listener.LoginListener;
import com.garroto.vmssdk.listener.OnQueryChannelListener;
import com.garralin.cloudquery_gansu.R;
import com.garralin.cloudquery_leader.BaseLayout;
import com.garralin.cloudquery_leader.MainActivity;
import com.garralin.cloudquery_leader.MgrRegistry;
import com.garralin.cloudquery_leader.app.Common;
import com.garralin.cloudquery_leader.app.PubDef;
import com.garralin.cloudquery_leader.util.GarrotoUtil;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.DensityUtil;
import com.garralin.cloudquery_leader.util.SharedPrefrencesUtil;
import com.garralin.cloudquery_leader.util.ThreadUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.cloudquery_leader.util.ViewUtil;
import com.garralin.cloudquery_leader.video.online.team.VideoCallManager;
import com.garralin.mobile.core.MapPos;
import com.garralin.mobile.core.ScreenPos;
import com.garralin.mobile.core.Variant;
import com.garralin.mobile.datasources.LocalSpatialIndexType;
import com.garralin.mobile.datasources.LocalVectorDataSource;
import com.garralin.mobile.layers.VectorElementEventListener;
import com.garralin.mobile.layers.VectorLayer;
import com.garralin.mobile.projections.Projection;
import com.garralin.mobile.styles.MarkerStyle;
import com.garralin.mobile.styles.MarkerStyleBuilder;
import com.garralin.mobile.ui.MapEventListener;
import com.garralin.mobile.ui.MapView;
import com.garralin.mobile.ui.VectorElementClickInfo;
import com.garralin.mobile.vectorelements.Marker;
import app.db2.RegionDb;
import pager.CameraPagerAdapter;
import pager.UserAccountPagerAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Lives through the BaseLayout lifecycle (addLayout, showLayout, hiddenLayout, destroyLayout);
 * camera mode and user mode are switched only by setCameraMode.
 */
public class WatchMapPanel extends BaseLayout {
    private MapView mapView;
    private Projection projection;
    private ViewGroup layoutView;
    private LocalVectorDataSource cameraDataSource, userDataSource;
    private VectorLayer cameraLayer, userLayer;
    private MarkerStyle normalCameraStyle, selectedCameraStyle,normalUserStyle, selectedUserStyle;
    private ViewPager cameraPager,userPager;
    private CameraPagerAdapter cameraAdapter;
    private UserAccountPagerAdapter userAdapter;
    /**
     * setCameraMode always sets cameraMode and userMode as opposites. focusedOnce lets
     * addUserMarkers center the map on the first loaded user once; destroyLayout resets it.
     */
    private boolean cameraMode = true,userMode=false,focusedOnce = false;//摄像头模式或用户模式
    /**
     * Keyed by channel PUID. addCameraMarkers replaces entries on each query, and only
     * destroyLayout clears the map.
     */
    private Map<String, Marker> cameraMarkers = new HashMap<>();
    private String selectedCameraId;// 当前选中的点
    /**
     * Synchronized because addUserMarkers writes to it on the worker thread started by
     * refreshUsers, while the user pager's page listener reads it on the main thread.
     */
    private Map<String, Marker> userMarkers = Collections.synchronizedMap(new HashMap<>());
    private String regionCode,regionQuery,lastRegion,savedRegion;
    private String selectedUserId;// 当前选中的点
    private long lastRefreshTime;
    /**
     * True while a delayed refreshOnMapMoved is queued, so onMapMoved schedules nothing more. The
     * queued runnable and a touch ACTION_UP both reset it.
     */
    private volatile boolean refreshPending = false;
    /**
     * Filled by the camera layer's click listener, one entry per hit marker; the contains check
     * keeps ids unique. Handler message 1 reads it, and it is cleared after a selection or when
     * the picker closes.
     */
    private List<String> selectedCameraIds = new ArrayList<>();//需要播放的摄像头
    private List<String> selectedUserIds = new ArrayList<>();//需要查看信息的用户
    /**
     * Passed as an out-parameter to the survey logic and region lookups. Its text appears in the
     * toast when getUserYxInfo fails.
     */
    StringBuffer errorMessage = new StringBuffer();
    ProgressDialog progressDialog;
    /**
     * The pager adapters are built over these two lists in setupPagers. Callers refill them in
     * place (clear, then addAll) before notifying the adapter, rather than assigning new lists.
     */
    private List<ChannelInfo> channels = new ArrayList<>();
    private List<PubDef.UserAccount> users = new ArrayList<>();
    public WatchMapPanel(Context context, ViewGroup uiContainer, MgrRegistry uiMgr) {
        super(context, uiContainer, uiMgr);
    }

    /**
     * Bound to the main looper, so list handling, dialogs and pager moves run on the UI thread.
     * Message 1 handles camera taps and message 2 handles user taps. The same handler also runs
     * periodicRefresh and the delayed map-move load.
     */
    private final Handler uiHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1: // 显示摄像头点位选择
                    if (CollectionUtil.isEmpty(selectedCameraIds)) {
                        return;
                    }
                    // One hit acts on that item directly. Several overlapping markers open a
                    // picker listing them.
                    if (selectedCameraIds.size() == 1) {
                        selectCamera(selectedCameraIds.get(0));
                    } else if (selectedCameraIds.size() > 1) {
                        showChannelPicker();
                    }
                    break;
                case 2: // 显示人员点位选择
                    if (CollectionUtil.isEmpty(selectedUserIds)) {
                        return;
                    }
                    if (selectedUserIds.size() == 1) {
                        selectUser(selectedUserIds.get(0));
                    } else if (selectedUserIds.size() > 1) {
                        showUserPicker();
                    }
                    break;
            }
        }
    };

    /**
     * 显示点位选择
     */
    private void showChannelPicker() {
        // Keeps the order of channels, not the order of the taps, and the break adds each channel
        // at most once. Example: channels [A,B,C] with selected ids [C,A] gives [A,C].
        List<ChannelInfo> infos = new ArrayList<>();
        for (ChannelInfo channel : channels) {
            for (String cId : selectedCameraIds) {
                if (cId.equals(channel.getSzPUID())) {
                    infos.add(channel);
                    break;
                }
            }
        }
        ChannelSelectDialog mDialog = new ChannelSelectDialog(mContext, infos);
        mDialog.setChoiceListener(new ChannelSelectDialog.ChoiceListener() {
            @Override
            public void choice(String selectcameraId) {
                selectCamera(selectcameraId);
            }
        });
        // Closing the picker in any way clears the tap ids, so the next tap starts a fresh set.
        mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                selectedCameraIds.clear();
            }
        });
        mDialog.show();
        // More than four tapped ids set both dimensions (0.85, 0.27); otherwise only the width
        // 0.85 is set.
        if (selectedCameraIds.size() > 4) {
            mDialog.setDialogSize(0.85, 0.27);
        } else {
            mDialog.setDialogWidth(0.85);
        }
    }
    /**
     * 显示人员点位选择
     */
    private void showUserPicker() {
        // Same matching as showChannelPicker, but on user.id, and the result keeps the order of
        // users.
        List<PubDef.UserAccount> infos = new ArrayList<>();
        for (PubDef.UserAccount user : users) {
            for (String cId : selectedUserIds) {
                if (cId.equals(user.id)) {
                    infos.add(user);
                    break;
                }
            }
        }
        UserSelectDialog uDialog = new UserSelectDialog(mContext, infos);
        uDialog.setChoiceListener(new UserSelectDialog.ChoiceListener() {
            @Override
            public void choice(String selectcameraId) {
                selectUser(selectcameraId);
            }
        });
        uDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                selectedUserIds.clear();
            }
        });
        uDialog.show();
        if (selectedUserIds.size() > 4) {
            uDialog.setDialogSize(0.85, 0.27);
        } else {
            uDialog.setDialogWidth(0.85);
        }
    }
    // --- Data Processing ---

    private Runnable periodicRefresh = new Runnable() {
        @Override
        public void run() {
            // refreshUsers returns at once while the panel is hidden, but the loop keeps
            // rescheduling, so reloads resume when the panel is shown again.
            refreshUsers();
            // Schedule next run
            uiHandler.postDelayed(this, 30000); // 30 seconds
        }
    };

    private void refreshUsers() {
        // Visibility is checked here and again in addUserMarkers, because the panel can be hidden
        // or destroyed while the request runs.
        if (!isVisible()) return;

        ThreadUtil.runOnSubThreadC(new Runnable() {
            @Override
            public void run() {
                // users and pageCount are out-parameters filled by getUserInfos for regionQuery.
                // Markers are rebuilt only when the call returns true, so a failed request leaves
                // the previous markers on the map.
                ArrayList<PubDef.UserAccount> users = new ArrayList<>();
                AtomicInteger pageCount = new AtomicInteger(0);
                if (mApp.getSurveyLogic().getUserInfos(true,1,1000,null,regionQuery, users, pageCount,errorMessage)) {
                    //更新所有人员
                    addUserMarkers(users);
                }
            }
        });

    }

    // --- UI Operations ---

    private void selectCamera(String id) {
        // Finds the card index by PUID so the pager shows the same camera. setCurrentItem fires
        // onPageSelected, which enlarges the marker, and the index is used only if it is below the
        // adapter's count.
        if(CollectionUtil.isNotEmpty(channels)){
            for (int i = 0; i < channels.size(); i++) {
                if(id.equals(channels.get(i).getSzPUID())){
                    playCamera(channels.get(i).getSzPUID());
                    if(i<cameraAdapter.getCount()) cameraPager.setCurrentItem(i);
                    break;
                }
            }
        }
        // Cleared even when no channel matched, so ids from this tap never join the next one.
        selectedCameraIds.clear();  //播放后清空
    }

    /**
     * Moving the pager first fires onPageSelected, which restyles the marker and recenters the
     * map. loadUserInfo then starts the video-call request for that user.
     */
    private void selectUser(String id) {
        if(CollectionUtil.isNotEmpty(users)){
            for (int i = 0; i < users.size(); i++) {
                if(id.equals(users.get(i).id)){
                    if(i<userAdapter.getCount()) userPager.setCurrentItem(i);
                    loadUserInfo(users.get(i));
                    break;
                }
            }
        }
        selectedUserIds.clear();
    }
    /**
     * Looks up the channel by PUID and passes its PUID and channel index to start playback. An
     * unknown id does nothing except clear the tap ids.
     */
    private void playCamera(String id) {
        if(CollectionUtil.isNotEmpty(channels)){
            for (ChannelInfo channel : channels) {
                if(id.equals(channel.getSzPUID())){
                    //开始视频
                    Log.d("loginGarroto"," getSzPUID:"+channel.getSzPUID());
                    Log.d("loginGarroto"," getnChnIdx:"+channel.getnChnIdx());
                    GarrotoUtil.getInstance().startPlayActivity(mContext, channel.getSzPUID(), channel.getnChnIdx());
                    break;
                }
            }
        }
        selectedCameraIds.clear();
    }
    /**
     * 更新摄像头图层的可见性
     */
    private void updateCameraLayerVisibility() {
        // Toggles the map layer and the card pager together, so the cards always match the markers
        // drawn.
        if (cameraMode) {
            cameraLayer.setVisible(true);
            cameraPager.setVisibility(View.VISIBLE);
        } else {
            cameraLayer.setVisible(false);
            cameraPager.setVisibility(View.GONE);
        }
    }
    /**
     * 添加所有用户图层
     */
    private void addUserMarkers(List<PubDef.UserAccount> users) {
        // Returns early if the panel is hidden or destroyLayout has nulled the source, styles or
        // map. Because this runs on a worker thread, the loop repeats the null checks per user.
        if (!isVisible() || userDataSource == null || normalUserStyle == null || userMarkers == null) {
            return;
        }
        //如果是用户模式下，默认显示加载到的第一个用户的位置
        if(!cameraMode&&!focusedOnce){
            if(mapView != null&&CollectionUtil.isNotEmpty(users)) {
                focusedOnce = true;
                // 设置 MapView 的聚焦位置到第一个用户位置, 动画时间
                MapPos mapPos = new MapPos(users.get(0).dCenterLon,users.get(0).dCenterLat);
                MapPos mapPos2 = PubDef.getPosOnMapFrom84(projection,mapPos);
                mapView.setFocusPos(mapPos2, 0.5f); // 0.5f 秒的动画时间，可根据需求调整
            }
        }
        // 清空现有人员图层，避免重复添加
        userDataSource.clear();
        // 遍历人员列表，添加对应的点
        try {
            for (PubDef.UserAccount user : users) {
                if (normalUserStyle == null || userMarkers == null || userDataSource == null) {
                    continue;
                }
                // 将人员经纬度转换为地图坐标系统
                MapPos mapPos = new MapPos(user.dCenterLon,user.dCenterLat);
                MapPos mapPos2 = PubDef.getPosOnMapFrom84(projection,mapPos);

                // 创建点并设置公共样式
                Marker marker = new Marker(mapPos2, normalUserStyle);
                // 将点添加到 userMarkers 中
                userMarkers.put(user.id, marker);
                userDataSource.add(marker);

                // 绑定唯一标识
                marker.setMetaDataElement("GRALLER_KEY", new Variant(user.id));// 绑定唯一标识
            }
        }catch (Exception e){
            e.printStackTrace();
            ThreadUtil.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (isVisible()) {
                        ToastUtil.showMsgInCenterLong(mContext,"图层加载失败："+e.getMessage());
                    }
                }
            });
        }
        // Runs even after a failure, passing the full list received, so the cards can list more
        // users than have markers.
        ThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                updateUserPager(users);
            }
        });
    }
    /**
     * 登录视频平台（已登录则跳过），查询地图可见范围内的摄像头
     */
    private void loadCameras() {
        // A nonzero global session handle counts as logged in, so only the camera query runs.
        if (SessionController.getGlSessionHandle() != 0) {
            queryCameras();
            return;
        }
        GarrotoUtil.getInstance().init("203.0.113.10:9060","demo_user","YOUR_PASSWORD","system");
        GarrotoUtil.getInstance().login(new LoginListener() {
            @Override
            public void onLogin(int i, Session session) {
                // Cameras are queried only when the login callback reports code 0; any other code
                // ends the load silently.
                if (i == 0) {
                    queryCameras();
                }
            }
        });
    }

    private void queryCameras() {
        if (!isVisible() || mapView == null) {
            return;
        }
        // 当前屏幕的地图范围
        ScreenPos lowerLeft = new ScreenPos(0, DensityUtil.getScreenHeight(mContext));
        ScreenPos upperRight = new ScreenPos(DensityUtil.getScreenWidth(mContext), DensityUtil.getStatusBarHeight(mContext));
        // Each corner goes from screen to map coordinates, then through getPos84FromPosOnMap to
        // the x/y pair handed to getMapPoint as the query box.
        MapPos mapPosLowerLeft = PubDef.getPos84FromPosOnMap(projection, mapView.screenToMap(lowerLeft));
        MapPos mapPosUpperRight = PubDef.getPos84FromPosOnMap(projection, mapView.screenToMap(upperRight));
        GarrotoUtil.getInstance().getMapPoint(mapPosLowerLeft.getX(), mapPosLowerLeft.getY(),
                mapPosUpperRight.getX(), mapPosUpperRight.getY(), new OnQueryChannelListener() {
            @Override
            public void onChannelsFinish(int result, List<ChannelInfo> channelInfoList) {
                // The result code is ignored. The list is passed to the UI thread because
                // addCameraMarkers changes the adapter and the map data.
                ThreadUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        addCameraMarkers(channelInfoList);
                    }
                });
            }
        });
    }

    /**
     * 添加摄像头图层，更新摄像头列表viewpager
     */
    private void addCameraMarkers(List<ChannelInfo> channelInfos) {
        // Returns early if the panel is hidden or destroyed. Otherwise channels is refilled in
        // place, and every marker is keyed in cameraMarkers and tagged by PUID so clicks and pager
        // pages can find it.
        if (!isVisible() || cameraDataSource == null || cameraAdapter == null) {
            return;
        }
        channels.clear();
        channels.addAll(channelInfos);
        cameraDataSource.clear();
        for (ChannelInfo channel : channelInfos) {
            MapPos mapPos = new MapPos(channel.getDbChnLongitude(), channel.getDbChnLatitude());
            Marker marker = new Marker(PubDef.getPosOnMapFrom84(projection, mapPos), normalCameraStyle);
            cameraMarkers.put(channel.getSzPUID(), marker);
            cameraDataSource.add(marker);
            marker.setMetaDataElement("GRALLER_KEY", new Variant(channel.getSzPUID()));// 绑定唯一标识
        }
        // Lets the camera pager rebuild its cards from the refilled channels list.
        cameraAdapter.notifyDataSetChanged();
    }
    /**
     * 设置人员列表viewpager
     */
    private void updateUserPager(List<PubDef.UserAccount> users) {
        // Once destroyLayout has nulled the adapter, nothing is updated. Otherwise the list is
        // refilled and the adapter notified.
        if (userAdapter != null) {
            this.users.clear();
            this.users.addAll(users);
            userAdapter.notifyDataSetChanged();
        }else{
            return;
        }
        // Restores the pager to the selected user's new index, so a reload that reorders users
        // keeps the same person in view. Example: if "u7" moved from index 2 to 5,
        // setCurrentItem(5) runs.
        if (selectedUserId != null&&CollectionUtil.isNotEmpty(this.users)) {
            for (int i = 0; i <this.users.size(); i++) {
                if(selectedUserId.equals(this.users.get(i).id)){
                    if(i<userAdapter.getCount()) userPager.setCurrentItem(i);
                    break;
                }
            }
        }
    }
    /**
     * 更新用户图层的可见性
     */
    private void updateUserLayerVisibility() {
        // Same pairing as updateCameraLayerVisibility, but driven by userMode.
        if (userMode) {
            userLayer.setVisible(true);
            userPager.setVisibility(View.VISIBLE);
        } else {
            userLayer.setVisible(false);
            userPager.setVisibility(View.GONE);
        }
    }
    /**
     *  加载用户信息
     */
    private void loadUserInfo(PubDef.UserAccount account) {
        if(account == null) return;
        // The progress dialog is created once and reused by every later call.
        if(progressDialog==null){
            progressDialog = new ProgressDialog(mContext);
            Common.SetProgressDialog(progressDialog, ProgressDialog.STYLE_SPINNER);
        }
        progressDialog.show();
        ThreadUtil.runOnSubThreadC(new Runnable() {
            @Override
            public void run() {
                // getUserYxInfo fills a fresh account with accid and token. On success both are
                // copied onto the passed account, which is the entry held in users.
                PubDef.UserAccount userAccount = new PubDef.UserAccount();
                boolean success = mApp.getSurveyLogic().getUserYxInfo(account.id, userAccount, errorMessage);
                ThreadUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The dialog is dismissed on the UI thread before either outcome is
                        // handled.
                        progressDialog.dismiss();
                        if (success) {
                            account.accid = userAccount.accid;
                            account.token = userAccount.token;
                            VideoCallManager videoCallManager = VideoCallManager.getInstance(mContext);
                            // The callback on the shared VideoCallManager is replaced on every
                            // call. Only errors are shown, as a toast.
                            videoCallManager.setCallback2(new VideoCallManager.InviteCallback() {
                                @Override
                                public void onSuccess() {

                                }

                                @Override
                                public void onError(String message) {
                                    ToastUtil.showMsg(mContext,message);
                                }
                            });
                            // The invite goes from the current user's name and accid to the
                            // target's name and the accid just fetched.
                            videoCallManager.sendVideoInvite(account.name,
                                    account.accid,mApp.getUserName(),mApp.getMyAccount().accid,mApp);

                        } else {
                            ToastUtil.showMsg(mContext,"获取信息失败："+errorMessage);
                        }

                    }
                });
            }
        });
    }

    // --- Initialization and Lifecycle ---

    private void setupPagers() {
        // CAMERA PAGER
        cameraPager.setOffscreenPageLimit(3);
        cameraPager.setPageMargin(DensityUtil.dip2px(mContext,10));
        // Scales the page height only by 1 - 0.2·position². The centered card stays at 1, a card
        // half a page away gets 0.95, and a neighbor at ±1 gets 0.8.
        cameraPager.setPageTransformer(true, new ViewPager.PageTransformer() {
            @Override
            public void transformPage(@NonNull View page, float position) {
                float abs = Math.abs(position);
                float scale = 1 - (float) (abs * abs * 0.2);
                page.setScaleY(scale);
            }
        });

        cameraAdapter = new CameraPagerAdapter(channels);
        // onInfoClick hides this panel and opens the watch panel's search with the current channel
        // list.
        cameraAdapter.setActionListener(new CameraPagerAdapter.CameraActionListener() {
            @Override
            public void onInfoClick() {
                // 切换到摄像头管理
                hiddenLayout();
                //打开摄像头编辑
                mUiMgr.getWatchPanel().showSearch(null,channels);
            }
            @Override
            public void onViewClick(String id) {
                if(CollectionUtil.isNotEmpty(channels)){
                    for (ChannelInfo channel : channels) {
                        if(id.equals(channel.getSzPUID())){
                            // 将摄像头经纬度转换为地图坐标系统
                            MapPos mapPos = new MapPos(channel.getDbChnLongitude(),channel.getDbChnLatitude());
                            MapPos mapPos2 = PubDef.getPosOnMapFrom84(projection,mapPos);
                            // 设置 MapView 的聚焦位置, 动画时间
                            mapView.setFocusPos(mapPos2, 0.5f); // 0.5f 秒的动画时间，可根据需求调整
                            break;
                        }
                    }
                }
            }

            @Override
            public void onLocateClick(String id) {
                //开启视频
                playCamera(id);
            }
        });
        cameraPager.setAdapter(cameraAdapter);
        cameraAdapter.notifyDataSetChanged();
        cameraPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int ii) { }
            @Override
            public void onPageSelected(int position) {
                // The bound check guards against a page index past the channels list. The previous
                // marker returns to normal size (26) before the new one is enlarged (52), so only
                // one camera looks selected.
                if(position <channels.size())  {
                    if (selectedCameraId != null) {
                        Marker m = cameraMarkers.get(selectedCameraId);
                        if (m != null) {
                            m.setStyle(normalCameraStyle);
                        }
                    }
                    // 更新标记为选中样式
                    selectedCameraId = channels.get(position).getSzPUID();
                    Marker m = cameraMarkers.get(channels.get(position).getSzPUID());
                    if (m != null) {
                        m.setStyle(selectedCameraStyle);
                    }
                }
            }
            @Override
            public void onPageScrollStateChanged(int i) { }
        });

        // USER PAGER
        userPager.setOffscreenPageLimit(3);
        userPager.setPageMargin(DensityUtil.dip2px(mContext,10));
        userPager.setPageTransformer(true, new ViewPager.PageTransformer() {
            @Override
            public void transformPage(@NonNull View page, float position) {
                float abs = Math.abs(position);
                float scale = 1 - (float) (abs * abs * 0.2);
                page.setScaleY(scale);
            }
        });

        userAdapter = new UserAccountPagerAdapter(users);
        userAdapter.setActionListener(new UserAccountPagerAdapter.UserAccountActionListener() {
            // Hides this panel and opens the personnel list panel, filtered by the current
            // regionQuery.
            @Override
            public void onInfoClick() {
                // 切换到用户 管理
                hiddenLayout();
                // 打开人员管理
                mUiMgr.getWatchListPanel().showWithKeyword(regionQuery);
            }
            @Override
            public void onEditClick(int position) {
                if(CollectionUtil.isNotEmpty(users)) {
                    if (position < users.size()) {
                        //获取用户信息，发起音视频
                        loadUserInfo(users.get(position));
                    }
                }
            }
            @Override
            public void onItemClick(int position) {
                if(CollectionUtil.isNotEmpty(users)) {
                    if (position < users.size()) {
                        PubDef.UserAccount account = users.get(position);
                        MapPos mapPos = new MapPos(account.dCenterLon,account.dCenterLat);
                        MapPos mapPos2 = PubDef.getPosOnMapFrom84(projection,mapPos);
                        // 设置 MapView 的聚焦位置, 动画时间
                        mapView.setFocusPos(mapPos2, 0.5f); // 0.5f 秒的动画时间，可根据需求调整
                    }
                }

            }
        });
        userPager.setAdapter(userAdapter);
        userAdapter.notifyDataSetChanged();
        userPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int ii) { }
            @Override
            public void onPageSelected(int position) {
                // Restyles markers as the camera pager does, and also recenters the map on the
                // newly selected person.
                if(position <users.size()) {
                    if (selectedUserId != null) {
                        Marker m = userMarkers.get(selectedUserId);
                        if (m != null) {
                            m.setStyle(normalUserStyle);
                        }
                    }
                    // 更新标记为选中样式
                    selectedUserId = users.get(position).id;
                    Marker m = userMarkers.get(users.get(position).id);
                    if (m != null) {
                        m.setStyle(selectedUserStyle);
                    }
                    //设置焦点到选中的人员位置
                    PubDef.UserAccount account = users.get(position);
                    MapPos mapPos = new MapPos(account.dCenterLon,account.dCenterLat);
                    MapPos mapPos2 = PubDef.getPosOnMapFrom84(projection,mapPos);
                    // 设置 MapView 的聚焦位置, 动画时间
                    mapView.setFocusPos(mapPos2, 0.5f); // 0.5f 秒的动画时间，可根据需求调整
                }
            }
            @Override
            public void onPageScrollStateChanged(int i) { }
        });
    }

    /**
     * post rather than postDelayed, so the first reload starts at once and the 30 s spacing begins
     * after it.
     */
    private void startPeriodicRefresh() {
        // 启动新的 Runnable
        uiHandler.post(periodicRefresh);
    }
    /**
     * mapView and projection come from MainActivity, so mContext must be a MainActivity. Each kind
     * of marker gets a normal style (size 26) and a selected style (size 52) from the same
     * DPI-scaled bitmap.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void initLayer(){
        mapView = ((MainActivity) mContext).getMapView();
        projection = ((MainActivity) mContext).getBaseProjection2();
        // 创建点的公共样式
        MarkerStyleBuilder markerStyleBuilder = new MarkerStyleBuilder();
        markerStyleBuilder.setBitmap(PubDef.resIdToGwBitmap(mContext, R.mipmap.camera_round_blue));
        markerStyleBuilder.setScaleWithDPI(true);
        markerStyleBuilder.setSize(26);
        normalCameraStyle = markerStyleBuilder.buildStyle();

        // 创建新的点样式
        MarkerStyleBuilder markerStyleBuilder2 = new MarkerStyleBuilder();
        markerStyleBuilder2.setBitmap(PubDef.resIdToGwBitmap(mContext, R.mipmap.camera_round_blue));
        markerStyleBuilder2.setScaleWithDPI(true);
        markerStyleBuilder2.setSize(52);
        selectedCameraStyle = markerStyleBuilder2.buildStyle();


        // 创建点的公共样式
        MarkerStyleBuilder markerStyleBuilder3 = new MarkerStyleBuilder();
        markerStyleBuilder3.setBitmap(PubDef.resIdToGwBitmap(mContext, R.mipmap.user_round_blue));
        markerStyleBuilder3.setScaleWithDPI(true);
        markerStyleBuilder3.setSize(26);
        normalUserStyle = markerStyleBuilder3.buildStyle();

        // 创建新的点样式
        MarkerStyleBuilder markerStyleBuilder4 = new MarkerStyleBuilder();
        markerStyleBuilder4.setBitmap(PubDef.resIdToGwBitmap(mContext, R.mipmap.user_round_blue));
        markerStyleBuilder4.setScaleWithDPI(true);
        markerStyleBuilder4.setSize(52);
        selectedUserStyle = markerStyleBuilder4.buildStyle();

        // Both sources use the map's projection and a KD-tree index. Their layers are added to the
        // shared map here and removed in destroyLayout.
        cameraDataSource = new LocalVectorDataSource(projection, LocalSpatialIndexType.LOCAL_SPATIAL_INDEX_TYPE_KDTREE);
        userDataSource = new LocalVectorDataSource(projection, LocalSpatialIndexType.LOCAL_SPATIAL_INDEX_TYPE_KDTREE);
        cameraLayer = new VectorLayer(cameraDataSource);
        userLayer = new VectorLayer(userDataSource);
        mapView.getLayers().add(cameraLayer);
        mapView.getLayers().add(userLayer);
        // Set event listener for camera clicks
        cameraLayer.setVectorElementEventListener(new VectorElementEventListener() {
            @Override
            public boolean onVectorElementClicked(VectorElementClickInfo clickInfo) {
                // The map delivers each marker under a tap, and each adds its id once. Message 1
                // is sent only after the last hit, so the handler sees all overlapping markers
                // together.
                String id = clickInfo.getVectorElement().getMetaDataElement("GRALLER_KEY").getString();
                if(!TextUtils.isEmpty(id)){
                    if(!selectedCameraIds.contains(id)) selectedCameraIds.add(id);
                }
                if(!clickInfo.haveMoreSelected()){
                    uiHandler.sendEmptyMessage(1);
                }
                return !clickInfo.haveMoreSelected();
            }
        });
        // Set event listener for user
        userLayer.setVectorElementEventListener(new VectorElementEventListener() {
            @Override
            public boolean onVectorElementClicked(VectorElementClickInfo clickInfo) {
                // Same collection as the camera listener, but fills selectedUserIds and sends
                // message 2.
                String id = clickInfo.getVectorElement().getMetaDataElement("GRALLER_KEY").getString();
                if(!TextUtils.isEmpty(id)){
                    if(!selectedUserIds.contains(id)) selectedUserIds.add(id);
                }
                if(!clickInfo.haveMoreSelected()){
                    uiHandler.sendEmptyMessage(2);
                }
                return !clickInfo.haveMoreSelected();
            }
        });

        // Returns false so the map still gets every touch. Clearing refreshPending on ACTION_UP
        // lets the next move queue another delayed refreshOnMapMoved.
        mapView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    refreshPending = false;
                }
                return false;
            }
        });
        mapView.setMapEventListener(new MapEventListener() {
            @Override
            public void onMapMoved() {
                // Example: moves at t=0, 120 and 300 ms queue a single load at t=500, which reads
                // the view as it is then.
                super.onMapMoved();
                // 仅在未触发延迟加载时触发
                if (!refreshPending) {
                    // The load runs 500 ms later and reads the view then, so it takes in the moves
                    // that come meanwhile; until it runs, later onMapMoved events do nothing.
                    refreshPending = true; // 标记延迟加载开始
                    uiHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            refreshPending = false;
                            refreshOnMapMoved();
                        }
                    }, 500);
                }
            }
        });
    }
    /**
     * The pagers must be found before initLayer and the visibility updates, because those touch
     * cameraPager and userPager. setupPagers comes after initLayer because its listeners use
     * mapView and projection.
     */
    private void initUI() {
        layoutView = (ViewGroup) mInflater.inflate(R.layout.layout_watch_map, null);
        cameraPager = (ViewPager) layoutView.findViewById(R.id.camera_viewpager);
        userPager = (ViewPager) layoutView.findViewById(R.id.user_viewpager);

        //初始化图层刷新地图位置变化
        initLayer();
        // --- Visibility ---
        updateCameraLayerVisibility();
        updateUserLayerVisibility();
        setupPagers();
    }

    /**
     * 地图移动时回调，500毫秒内只处理一次
     */
    private void refreshOnMapMoved() {
        // A second throttle on top of the 500 ms delay: loads within 500 ms of the last one, or of
        // initData, are dropped. Example: initData at t=0 and a timer firing at t=400 → no camera
        // query.
        if (!isVisible() || System.currentTimeMillis() - lastRefreshTime <= 500) {
            return;
        }
        Log.d("loginGarroto"," move");
        lastRefreshTime = System.currentTimeMillis();
        // The camera query runs on a worker thread, and only while the camera layer is shown.
        if(cameraLayer.isVisible()) {
            Log.d("loginGarroto"," move_camera");

            ThreadUtil.runOnSubThreadC(new Runnable() {
                @Override
                public void run() {
                    loadCameras();
                }
            });
        }
        if(userLayer.isVisible()) {

        }
    }

    public boolean isCameraMode() {
        return cameraMode;
    }

    /**
     * showLayout runs first because, on a first show, initUI creates the layers and pagers that
     * the visibility updates need.
     */
    public void setCameraMode(boolean cameraMode) {
        if(cameraMode){
            this.cameraMode = true;
            this.userMode = false;
        }else{
            this.cameraMode = false;
            this.userMode = true;
        }

        showLayout();
        updateCameraLayerVisibility();
        updateUserLayerVisibility();
    }
    @Override
    protected void addLayout() {
        // On the first show the UI is built and attached. Later calls either attach the existing
        // view again or just make it visible.
        if (!ViewUtil.checkViewAdded(mUiContainer, layoutView)) {
            // construct for the first time
            if (layoutView == null) {
                initUI();
            }

            ViewGroup.LayoutParams rllayout = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            mUiContainer.addView(layoutView, rllayout);
        } else {
            layoutView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void backBtnClick() {
        // Tears the panel down fully before the base class handles navigation, so the next show
        // starts from scratch.
        destroyLayout();
        super.backBtnClick();
    }

    @Override
    public void destroyLayout() {
        // 取消定时任务
        if (uiHandler != null && periodicRefresh != null) {
            // Stops the 30 s reload loop.
            uiHandler.removeCallbacks(periodicRefresh);
        }
        // 销毁时移除图层
        if(cameraLayer !=null) {
            mapView.getLayers().remove(cameraLayer);
            mapView.getLayers().remove(userLayer);
            cameraLayer = null;
            userLayer = null;
            cameraDataSource = null;
            userDataSource = null;
            normalCameraStyle = null;
            selectedCameraStyle = null;
            normalUserStyle = null;
            selectedUserStyle = null;
            mapView = null;
        }
        channels.clear();
        selectedCameraId = null;
        cameraMarkers.clear();
        users.clear();
        selectedUserId = null;
        userMarkers.clear();
        cameraAdapter = null;
        userAdapter = null;
        focusedOnce = false;
        // With layoutView null, the next addLayout runs initUI again and rebuilds the layers,
        // styles and adapters.
        if (layoutView != null) {
            mUiContainer.removeView(layoutView);
            layoutView = null;
        }
    }
    @Override
    public void hiddenLayout() {
        // Only hides the view. The map layers keep their visibility, so markers stay drawn, and
        // the reload loop keeps running but skips its work while hidden.
        if (layoutView != null) {
            layoutView.setVisibility(View.GONE);
        }
    }
    @Override
    public boolean isVisible() {
        // Every async callback in this panel checks this gate. It returns false after hiddenLayout
        // or destroyLayout.
        return layoutView != null && layoutView.getVisibility() == View.VISIBLE;
    }

    @Override
    public void showLayout() {
        // addLayout runs before initData, so the view and layers exist when the loads start.
        super.showLayout();
        addLayout();
        initData();
    }

    private void initData() {
        // A saved region name is resolved through RegionDb only when the account has no region
        // code.
        regionCode = mApp.getMyAccount().regionCode;
        //先获取保存的区域，名称
        savedRegion = (String) SharedPrefrencesUtil.getData(mContext, "user", "xqfw", "");
        if(!TextUtils.isEmpty(savedRegion)&&TextUtils.isEmpty(regionCode)) {
            regionCode = RegionDb.getInstance(mContext).getRegionCodeByName(savedRegion,errorMessage);
        }

        regionQuery = regionCode;
        lastRegion = savedRegion;
        // Marks now as the last refresh, so map-move events in the next 500 ms don't query cameras
        // on top of this load.
        lastRefreshTime = System.currentTimeMillis();
        ThreadUtil.runOnSubThreadC(new Runnable() {
            @Override
            public void run() {
                loadCameras();
            }
        });
        //更新人员
        startPeriodicRefresh();

    }

    @Override
    public void showLayoutFromStack() {
        // Attaches the view again and reloads users once, without rerunning initData, so the
        // region and camera data stay as they were.
        addLayout();
        refreshUsers();
    }
}
