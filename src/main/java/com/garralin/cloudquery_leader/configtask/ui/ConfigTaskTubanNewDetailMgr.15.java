package com.garralin.cloudquery_leader.configtask.ui;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import com.garralin.cloudquery_gansu.R;
import com.garralin.cloudquery_leader.MainActivity;
import com.garralin.cloudquery_leader.BaseLayout;
import com.garralin.cloudquery_leader.app.PhotoRangeCalculate;
import com.garralin.cloudquery_leader.app.PubDef;
import com.garralin.cloudquery_leader.cloud.bean.BaseCloudService;
import com.garralin.cloudquery_leader.cloud.bean.CloudServiceRoot;
import com.garralin.cloudquery_leader.cloud.db.CloudDbManager;
import com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskInfo;
import com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskTuban;
import com.garralin.cloudquery_leader.dailytask.fragment.base.BaseFragment;
import com.garralin.cloudquery_leader.dailytask.fragment.base.BasePhotoFragment;
import com.garralin.cloudquery_leader.gallery.bean.Media;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.GCJ02Util;
import com.garralin.cloudquery_leader.util.StringUtil;
import com.garralin.cloudquery_leader.widget.scroll.ScrollLayout;
import com.garralin.cloudquery_leader.wyjz.bean.VideoLocation;
import com.garralin.mobile.core.MapPos;
import com.garralin.mobile.core.MapPosVectorVector;
import com.garralin.mobile.datasources.LocalVectorDataSource;
import com.garralin.mobile.graphics.Color;
import com.garralin.mobile.projections.Projection;
import com.garralin.mobile.styles.LineStyleBuilder;
import com.garralin.mobile.styles.PolygonStyleBuilder;
import com.garralin.mobile.vectorelements.Marker;
import com.garralin.mobile.vectorelements.Polygon;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * @Description: 任务详情界面管理器
 */

public class ConfigTaskTubanNewDetailMgr extends BaseLayout implements
        View.OnClickListener, BaseFragment.OnKeyBoardLister {

    /**
     * This initializer runs after the BaseLayout constructor. By then mContext must be a
     * MainActivity, or construction throws ClassCastException.
     */
    private FragmentManager supportFragmentManager = ((MainActivity) mContext).getSupportFragmentManager();

    ConfigTaskTuban configTaskTuban;

    private ViewGroup snapDetailLayout;

    private LinearLayout wjbsJbxxDetail;
    private LinearLayout wySnapDetail;
    private LinearLayout photoSnapDetail;
    private BasePhotoFragment photoFragment;
    private LinearLayout tab2;

    private View view_draw, dikuaiImg;
    private Button bottomSaveShareBtn;
    private Button bottomCancelShareBtn;
    private LinearLayout bottomAction;

    private boolean showChild;

    private LinearLayout tabChid, tabScreenshot;
    private boolean isParent;

    private ScrollLayout scrollLayout;
    private int maxOffset;
    private int exitOffset;

    private List<Media> onlineMedias;
    private String mShareId;
    private String mUserTarget;
    private String mChatMsgId;
    private boolean mCanCancel;

    /**
     * Holds one direction marker per media id. Each marker here is also in m_vdsPolygon, so the
     * two are added and removed together.
     */
    private Hashtable<String, Marker> arrowMarkers = new Hashtable<String, Marker>();
    LocalVectorDataSource m_vdsPolygon = null;
    private Projection m_proj;
    private Polygon playingPolygon;
    private Marker playingVideoMaker;
    /**
     * Only showMediaLayer fills this, and only with types 1, 2 and 5. Entries are unique by id and
     * are replaced in place on repeat calls.
     */
    private List<Media> medias = new ArrayList<Media>();
    private boolean mIsOnlinePreview;

    private StringBuffer strErr = new StringBuffer();

    Map<String,String> tuBanKeyValue = new HashMap<>();


    /**
     * The share and chat fields are stored before delegating, so the five-argument showLayout and
     * later showPhotoFG see them. mCanCancel decides whether the cancel-share button appears.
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

    @Override
    public void showLayoutFromStack() {
        // showChild is cleared before the child view is restored, so a later restore from the
        // stack does not repeat it.
        if (isParent && showChild) {
            showChild = false;
            showChildFG();
            showLayerData();
            if (snapDetailLayout != null) {
                // addView throws IllegalStateException for a view that already has a parent, so
                // the layout is detached first.
                if (snapDetailLayout.getParent() != null) {
                    ((ViewGroup) snapDetailLayout.getParent()).removeView(snapDetailLayout);
                }
                ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT);
                mUiContainer.addView(snapDetailLayout, layoutParams);
            }
        }
        addLayout();
        // The saved offsets are reapplied before widgets are laid out for the current scroll
        // status.
        if (scrollLayout != null) {
            scrollLayout.setMaxOffset(maxOffset);
            scrollLayout.setExitOffset(exitOffset);
            invalidateScrollLayout(scrollLayout.getCurrentStatus());
            refreshWidgetLoc(scrollLayout.getCurrentStatus());
        }
        ((MainActivity) mContext).onLayoutShown();
    }

    /**
     * 方法说明：显示媒体图标
     */
    public void showMediaLayer(Media media) {
        // Any earlier marker for this media is dropped first, so repeated calls replace the marker
        // instead of stacking copies.
        if(arrowMarkers!=null&&arrowMarkers.containsKey(media.getId())) {
            m_vdsPolygon.remove(arrowMarkers.get(media.getId()));
            arrowMarkers.remove(media.getId());
        }
        Marker marker = null;

        // A type 1 media gets a marker only when it has an azimuth.
        if(media.getType()==1&&!TextUtils.isEmpty(media.getAzimuth())) {
            MapPos onlineLoc= null;
            // GCJ02Util takes latitude first, while MapPos takes x (longitude) first.
            if(mApp.is_gcj02){
                onlineLoc = GCJ02Util.gps84ToGcj02(media.getLat(),media.getLon());
            }else{
                onlineLoc = new MapPos(media.getLon(),media.getLat());
            }
            marker = new Marker(PubDef.getPosOnMapFrom84(m_proj, onlineLoc),
                    getNomalMSB().buildStyle());
            // The azimuth is negated and wrapped to give the rotation. For an azimuth between 0
            // and 360: 90 becomes 270, and 0 gives 0 rather than 360.
            marker.setRotation((360 - StringUtil.getFloat(media.getAzimuth(), 0)) % 360);
        }
        if(media.getType()==5) {
            // Type 5 also rejects the literal text "null" as an azimuth.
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
                    JSONObject videorecord = new JSONObject(media.getVideorecord());
                    videoLocation = new VideoLocation();
                    // Both key spellings are accepted: "starttime"/"startime", "x"/"lon" and
                    // "y"/"lat".
                    if (videorecord.has("starttime"))
                        videoLocation.starttime = videorecord.getDouble("starttime");
                    else
                        videoLocation.starttime = videorecord.getDouble("startime");
                    videoLocation.endtime = videorecord.getDouble("endtime");
                    // Required keys throw JSONException when missing. "altitude" and "yuntai" are
                    // optional and keep their defaults.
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
                    // This is reached only when the whole record parses. On failure the media
                    // keeps any video location it already had.
                    media.setVideoLocation(videoLocation);
                } catch (JSONException ex) {
                    ex.printStackTrace();
                    // A parse failure means this media gets no marker.
                    videoLocation = null;
                }
                // The first track point places the marker, and its angle sets the rotation.
                if (videoLocation != null && videoLocation.itemsList != null && videoLocation.itemsList.size() > 0) {
                    MapPos onlineLoc = null;
                    if(mApp.is_gcj02){
                        onlineLoc = GCJ02Util.gps84ToGcj02(videoLocation.itemsList.get(0).y,videoLocation.itemsList.get(0).x);
                    }else{
                        onlineLoc =  new MapPos(videoLocation.itemsList.get(0).x, videoLocation.itemsList.get(0).y);
                    }
                    // Type 7 uses the plane icon; type 2 uses the normal icon.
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

        // The marker stays null when there is no azimuth or usable track. The old marker is
        // already removed, so the media then shows no marker.
        if(marker!=null) {
            m_vdsPolygon.add(marker);
            arrowMarkers.put(media.getId(), marker);
        }

        // 增加轨迹点
        if (media.getType() == 1 || media.getType() == 2 || media.getType() == 5) {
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
        show = supportFragmentManager.m();
        for (Fragment fragment : supportFragmentManager.t0()) {
            show.o(fragment);
        }
        show.u(photoFragment)
                .i();
        // Only the photo tab is marked selected.
        photoSnapDetail.setSelected(true);
        wySnapDetail.setSelected(false);
        wjbsJbxxDetail.setSelected(false);
        tab2.setSelected(false);
        tabChid.setSelected(false);
        tabScreenshot.setSelected(false);

        // Bottom buttons change only while the panel is not in EXIT. bottomAction, dikuaiImg and
        // view_draw are always hidden here. Online preview shows only save-share, mCanCancel shows
        // only cancel-share, and otherwise both are hidden.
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

    public void snapBackBtnClick() {
        backBtnClick();
    }

    /**
     * 方法说明：更新视频选中图标
     */
    public void updateVideoMSEL(String mediaId, int selPos) {
        // mediaId must not be null. Only the first media with that id is handled.
        for (Media m : medias) {
            if (mediaId.equals(m.getId())) {
                // Every direction marker is hidden while a track point is selected, not only those
                // of this media.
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
                // Only the upper bound of selPos is checked, so callers must pass a non-negative
                // index.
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
                        // A negative angle is shifted once, so -30 becomes 330. Angles below -360
                        // stay negative.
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

                        // The footprint uses the raw track x/y rather than onlineLoc.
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

                        m_vdsPolygon.add(playingPolygon);
                        playingVideoMaker = new Marker(PubDef.getPosOnMapFrom84(m_proj, onlineLoc),
                                getPlaneMSB(R.drawable.icon_photopoint_sel).buildStyle());
                    }
                    else {
                        playingVideoMaker = new Marker(PubDef.getPosOnMapFrom84(m_proj, onlineLoc),
                                getSelMSB().buildStyle());
                    }
                    // The marker rotation uses the raw angle, not the shifted cameraAngle. For
                    // example, an angle of -30 gives a rotation of 390 % 360 = 30.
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

        @Override
        public void onReceive(Context context, Intent intent) {
            // A null intent is ignored.
            if (intent == null)
                return;
            // Broadcasts are ignored while no tuban is shown.
            if (configTaskTuban != null) {
                ArrayList<String> cloudIds = intent.getStringArrayListExtra("ids");
                if (CollectionUtil.isEmpty(cloudIds))
                    return;

                // Without an "f_requestid" value in tuBanKeyValue, no cloud icon is refreshed.
                if (!TextUtils.isEmpty(tuBanKeyValue.get("f_requestid"))) {
                    CloudServiceRoot root = new CloudServiceRoot();
                    root.setRequestId(tuBanKeyValue.get("f_requestid"));
                    // Lookup errors are appended to the shared strErr buffer, which this method
                    // never clears.
                    boolean ret = CloudDbManager.getInstance(mContext)
                            .getRootCloudQueryFromDbByRequestId(root, strErr);
                    // The icon is reset when any stored cloud service id appears in the broadcast
                    // "ids" list.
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

    /**
     * 说明：图库变更广播接收器
     */
    class GalleryDelReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            boolean isAdd = intent.getBooleanExtra("isAdd", true);
            ArrayList<String> taskIds = null;
            if (!isAdd) {
                taskIds = intent.getStringArrayListExtra("taskIds");
            }
        }
    }
}
