package com.garralin.cloudquery_leader.gallery.quicksnap;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentManager;
import com.garralin.cloudquery_gansu.R;
import com.garralin.cloudquery_leader.MainActivity;
import com.garralin.cloudquery_leader.BaseLayout;
import com.garralin.cloudquery_leader.app.PhotoRangeCalculate;
import com.garralin.cloudquery_leader.app.PubDef;
import com.garralin.cloudquery_leader.cloud.bean.CloudService;
import com.garralin.cloudquery_leader.cloud.bean.CloudServiceRoot;
import com.garralin.cloudquery_leader.cloud.db.CloudDbManager;
import com.garralin.cloudquery_leader.dailytask.bean.PhotoFragFromTag;
import com.garralin.cloudquery_leader.dailytask.fragment.base.BaseFragment;
import com.garralin.cloudquery_leader.gallery.bean.Gallery;
import com.garralin.cloudquery_leader.gallery.bean.Media;
import com.garralin.cloudquery_leader.gallery.quicksnap.fragment.ExternalSituationFragment;
import com.garralin.cloudquery_leader.gallery.quicksnap.fragment.GalleryJbxxFragment;
import com.garralin.cloudquery_leader.gallery.quicksnap.fragment.RealPhotoFragment;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.GCJ02Util;
import com.garralin.cloudquery_leader.util.GpsUtils;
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
import app.db2.TaskDao;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// Snap detail panel: shows and hides its sheets, layout and map markers, and listens for
// cloud results and gallery deletions.
public class SnapDetailMgr extends BaseLayout implements View.OnClickListener, BaseFragment.OnKeyBoardLister {
    Gallery gallery;
    private LinearLayout wySnapDetail, delPhotoReal, savePhotoReal;
    private ScrollLayout scrollLayout;
    private ImageView iv_sync;
    private View dikuaiImg;
    private boolean fromPhoto, isNewAdd, isShowJbxxFG, isShowSituatFG;
    private boolean mIsOnlinePreview;//是否为在线浏览
    private int exitOffset;
    private int maxOffset;
    private GalleryJbxxFragment jbxxFragment;
    private ExternalSituationFragment situationFragment;
    private RealPhotoFragment photoFragment;
    private boolean plotAreaChange;
    StringBuffer error = new StringBuffer();

    private LinearLayout bottomAction;
    private Button bottomSaveShareBtn;//底部 保存作业 、发布分享 按钮
    private Button bottomCancelShareBtn;//底部 撤销分享
    private Polygon playingPolygon;
    private Marker playingVideoMaker;
    private boolean isNeedSave;
    private boolean mIsDeleted = false;
    private String mUserTarget;
    private String mShareId;
    private String mChatMsgId;
    private boolean mCanCancel;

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
                // A sheet already at EXIT gets its scrolling back, but none of its bottom controls
                // are restored.
                if (scrollLayout.getCurrentStatus() == ScrollLayout.Status.EXIT) {
                    return;
                }
                // When both sheet flags are set, the situation sheet's controls win. Online
                // preview shows only the save/share button. Otherwise, mCanCancel shows only the
                // cancel button.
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


    @Override
    public void showLayout() {
        super.showLayout();
        // The null checks keep repeated showLayout calls from registering the same receiver twice.
        if(cloudResultReciver == null)
        {
            cloudResultReciver = new CloudResultReceiver();
            mContext.registerReceiver(cloudResultReciver, new IntentFilter("new.cloud.result"));
        }
        if(mGalleryDelReceiver == null)
        {
            mGalleryDelReceiver = new GalleryDelReceiver();
            mContext.registerReceiver(mGalleryDelReceiver, new IntentFilter("task.change"));
        }
        if (mGpsUtils != null) mGpsUtils.addSatelliteListener();

        // All three fragments are created anew on every call and placed in R.id.frame. Returning
        // from the stack goes through showLayoutFromStack instead and keeps the existing ones.
        addLayout();
        jbxxFragment = new GalleryJbxxFragment(gallery);
        situationFragment = new ExternalSituationFragment(scrollLayout, gallery, mIsOnlinePreview);
        photoFragment = new RealPhotoFragment(mApp, scrollLayout, gallery, mIsOnlinePreview, PhotoFragFromTag.FROM_SNAP);
        situationFragment.setOnKeyBoardLister(this);
        jbxxFragment.setOnKeyBoardLister(this);
        supportFragmentManager.m().b(R.id.frame, photoFragment).b(R.id.frame, situationFragment).b(R.id.frame, jbxxFragment).i();
        // For role id "10007", wySnapDetail is hidden. A new gallery for that role opens the Wy
        // info sheet instead of the situation sheet.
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
        isNeedSave = true;
        ((MainActivity) mContext).hideSobotButton();

    }

    public void showLayout(Gallery gallery) {
        showLayout(gallery, false, false, false, false, null, null, null);
    }

    /**
     * All fields must be assigned before showLayout() runs, because the fragments are built from
     * gallery and mIsOnlinePreview. medias is also filled before showLayout() and showLayerData()
     * run.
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

        List<BaseLayout> layoutList = mUiMgr.getLayoutStack();
        // The layout on top of the stack is hidden before this one is added.
        if (layoutList.size() > 0)//隐藏当前打开的layout
            layoutList.get(layoutList.size() - 1).hiddenLayout();

        // The two media columns are added if missing before the media list is read. Their errors
        // go to throwaway buffers.
        if(!TaskDao.getInstance(mContext).hasMediaColumn("f_altitude", new StringBuffer())){
            TaskDao.getInstance(mContext).addMediaColumn("f_altitude", "DOUBLE", new StringBuffer());
        }
        if(!TaskDao.getInstance(mContext).hasMediaColumn("f_yuntai", new StringBuffer())){
            TaskDao.getInstance(mContext).addMediaColumn("f_yuntai", "DOUBLE", new StringBuffer());
        }

        //查询gallery对应的medias
        medias.clear();
        // An online preview with no online media leaves medias empty. No database read happens in
        // that case.
        if (mIsOnlinePreview) {//在线浏览的使用onlineMediaList
            if (CollectionUtil.isNotEmpty(gallery.getOnlineMediaList()))
                medias.addAll(gallery.getOnlineMediaList());
        } else {
            TaskDao.getInstance(mContext).loadMediaListByGalleryId(gallery.getId(), medias, error);
        }

        showLayout();
        plotAreaChange = false;
        showLayerData();
        resetCloudIcon();
        refreshNavIcon();
        refreshDikuaiView();
        // The map falls back to locate(false) only when focusing on the gallery shape or media
        // fails.
        if (!focusAndZoomToGalleryShapeOrMedia(gallery))
            locate(false);
        if (mIsOnlinePreview) {
            delPhotoReal.setVisibility(View.GONE);
            savePhotoReal.setVisibility(View.GONE);
        }
        if (!"10007".equals(mApp.getRoleId())) {
            if (mIsOnlinePreview) {
            } else {
            }
        }
        // The sync icon stays hidden even after resetCloudIcon() has run.
        iv_sync.setVisibility(View.GONE);
    }

    @Override
    public void showLayoutFromStack() {
        // The stored max and exit offsets are reapplied. The sheet and widgets are then redrawn
        // for whatever status the scroll layout kept.
        addLayout();
        if (scrollLayout != null) {
            scrollLayout.setMaxOffset(maxOffset);
            scrollLayout.setExitOffset(exitOffset);
            invalidateScrollLayout(scrollLayout.getCurrentStatus());
            refreshWidgetLoc(scrollLayout.getCurrentStatus());
        }
        ((MainActivity) mContext).hideSobotButton();
    }

    private List<Media> medias = new ArrayList<>();
    private Projection m_proj;
    private LocalVectorDataSource m_vdsPolygon = null;
    /**
     * Arrows are keyed by media id, so each media has at most one arrow marker.
     */
    private Hashtable<String, Marker> arrowMarkers = new Hashtable<>();

    public void showMediaLayer(Media media) {
        // The old arrow for this media is removed first, so redrawing never stacks two markers
        // under one id. For a type 5 media with no azimuth, the old arrow is dropped and nothing
        // replaces it.
        if (arrowMarkers != null && arrowMarkers.containsKey(media.getId())) {
            Marker marker = arrowMarkers.get(media.getId());
            m_vdsPolygon.remove(marker);
            arrowMarkers.remove(media.getId());
        }

        Marker marker = null;
        if (media.getType() == 1) {
            MapPos wgPt2 = mApp.is_gcj02 ? GCJ02Util.gps84ToGcj02(media.getLat(), media.getLon()) : new MapPos(media.getLon(), media.getLat());
            marker = new Marker(PubDef.getPosOnMapFrom84(m_proj, wgPt2), getNomalMSB().buildStyle());
            // The bearing is mirrored into a marker rotation. Azimuth 90 gives 270, and 0 gives
            // 360 % 360 = 0. A missing or unparsable azimuth reads as 0. Float % keeps the
            // dividend's sign, so an azimuth of 400 gives -40.
            marker.setRotation((360.0f - StringUtil.getFloat(media.getAzimuth(), 0)) % 360);
        }

        if (media.getType() == 5) {
            // Besides the empty check, a stored text value of "null" also counts as having no
            // azimuth.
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
                // Older records spell the key "startime". Likewise x and y fall back to lon and
                // lat. Any other required key that is missing throws, which leaves vl null and
                // draws no marker.
                vl.starttime = videoJson.has("starttime") ? videoJson.getDouble("starttime") : videoJson.getDouble("startime");
                vl.endtime = videoJson.getDouble("endtime");
                vl.timeinterval = videoJson.getInt("timeinterval");
                JSONArray items = videoJson.getJSONArray("items");
                vl.itemsList = new ArrayList<VideoLocation.Item>();
                for (int i = 0; i < items.length(); i++) {
                    JSONObject item = (JSONObject) items.get(i);
                    VideoLocation.Item item_ = vl.new Item();
                    item_.position = item.getInt("position");
                    item_.x = item.has("x") ? item.getDouble("x") : item.getDouble("lon");
                    item_.y = item.has("y") ? item.getDouble("y") : item.getDouble("lat");
                    item_.angel = item.getDouble("angel");
                    if(item.has("altitude"))
                        item_.altitude = item.getDouble("altitude");
                    if(item.has("yuntai"))
                        item_.yuntai = item.getDouble("yuntai");
                    vl.itemsList.add(item_);
                }
                // The parsed location is stored only after every item parses. A record that fails
                // midway leaves the media's previous videoLocation untouched.
                media.setVideoLocation(vl);
            } catch (JSONException e) {
                e.printStackTrace();
                vl = null;
            }
            if (vl != null && vl.itemsList != null && vl.itemsList.size() > 0) {
                // gps84ToGcj02 takes latitude first, while MapPos takes longitude first. That is
                // why y and x swap places between the two branches.
                MapPos pointGps = mApp.is_gcj02 ? GCJ02Util.gps84ToGcj02(vl.itemsList.get(0).y, vl.itemsList.get(0).x) : new MapPos(vl.itemsList.get(0).x, vl.itemsList.get(0).y);
                if(media.getType() == 7) {//创造一个点
                    marker = new Marker(PubDef.getPosOnMapFrom84(m_proj, pointGps), getPlaneMSB(R.drawable.icon_photopoint_normal).buildStyle());
                } else{
                    marker = new Marker(PubDef.getPosOnMapFrom84(m_proj, pointGps), getNomalMSB().buildStyle());
                }
                // The cast applies before the modulo, so the remainder is taken on a float. With
                // the first item's angel at 45, the rotation is 315.
                marker.setRotation((float) (360.0 - vl.itemsList.get(0).angel) % 360);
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


    public void updateVideoMSEL(String id, int pos) {
        for (Media media : medias) {
            if (id.equals(media.getId())) {
                // Every arrow marker is hidden while a video position is highlighted. The previous
                // playing marker and polygon are cleared before the new ones are drawn.
                for (String mediaId : arrowMarkers.keySet()) {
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
                    // When pos is past the last item, nothing new is drawn, but the arrows stay
                    // hidden and the old highlight is already gone.
                    if (pos >= media.getVideoLocation().itemsList.size()) {
                        break;
                    }
                    MapPos pointGps = mApp.is_gcj02 ? GCJ02Util.gps84ToGcj02(media.getVideoLocation().itemsList.get(pos).y, media.getVideoLocation().itemsList.get(pos).x) : new MapPos(media.getVideoLocation().itemsList.get(pos).x, media.getVideoLocation().itemsList.get(pos).y);
                    if(media.getType() == 7) {//创造一个点
                        // _heading adds 360 only once, so -30 becomes 330, but anything below -360
                        // stays negative. Only the range polygon gets this value; the marker
                        // rotation below uses the raw angel.
                        double heading = media.getVideoLocation().itemsList.get(pos).angel, _heading = media.getVideoLocation().itemsList.get(pos).angel;
                        if(_heading < 0) {
                            _heading += 360;
                        }
                        MapPosVectorVector polygons = new MapPosVectorVector();
                        PolygonStyleBuilder polygonStyleBuilder = new PolygonStyleBuilder();
                        // The range polygon uses a translucent fill with a 2-wide outline. Both
                        // the polygon and the marker go into the same data source as the arrows.
                        polygonStyleBuilder.setColor(new Color(0x33FF0000));

                        LineStyleBuilder lineStyleBuilder = new LineStyleBuilder();
                        lineStyleBuilder.setColor(new Color(0xFF0000FF));
                        lineStyleBuilder.setWidth(2);
                        polygonStyleBuilder.setLineStyle(lineStyleBuilder.buildStyle());
                        playingPolygon = PhotoRangeCalculate.getPhotoRangePolygon(mContext, m_proj, media.getVideoLocation().itemsList.get(pos).altitude, _heading, media.getVideoLocation().itemsList.get(pos).yuntai, 77, media.getVideoLocation().itemsList.get(pos).x, media.getVideoLocation().itemsList.get(pos).y, polygonStyleBuilder.buildStyle());
                        m_vdsPolygon.add(playingPolygon);
                        marker = new Marker(PubDef.getPosOnMapFrom84(m_proj, pointGps), getPlaneMSB(R.drawable.icon_photopoint_sel).buildStyle());
                    } else{
                        marker = new Marker(PubDef.getPosOnMapFrom84(m_proj, pointGps), getSelMSB().buildStyle());
                    }
                    playingVideoMaker = marker;
                    playingVideoMaker.setRotation((float) (360.0 - media.getVideoLocation().itemsList.get(pos).angel) % 360);

                    if (playingVideoMaker != null) {
                        m_vdsPolygon.add(playingVideoMaker);
                    }
                }
                break;
            }
        }
    }



    private CloudResultReceiver cloudResultReciver;

    class CloudResultReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent data) {
            if (data == null || gallery == null) return;
            ArrayList<String> cloudIdList = data.getStringArrayListExtra("ids");
            if (CollectionUtil.isEmpty(cloudIdList)) return;

            // When the gallery has a cloud id, it decides the match, and the request id is not
            // consulted.
            if (!TextUtils.isEmpty(gallery.getCloudId())) {
                for (String cloudId : cloudIdList) {
                    if (gallery.getCloudId().equals(cloudId)) {
                        resetCloudIcon();
                        return;
                    }
                }
            } else if (!TextUtils.isEmpty(gallery.getRequestId())) {
                CloudServiceRoot root = new CloudServiceRoot();
                root.setRequestId(gallery.getRequestId());
                // A media without a cloud id is matched through the services stored under its
                // request id. The break leaves only the inner loop, so resetCloudIcon can run once
                // for each matching service.
                if (CloudDbManager.getInstance(mContext).getRootCloudQueryFromDbByRequestId(root, strErr)
                        && CollectionUtil.isNotEmpty(root.getCloudServices())) {
                    for (CloudService service : root.getCloudServices()) {
                        for (String cloudId : cloudIdList) {
                            if (service.id.equals(cloudId)) {
                                resetCloudIcon();
                                break;
                            }
                        }
                    }
                }
            }
        }
    }


    private StringBuffer strErr = new StringBuffer();
    /**
     * This initializer runs after the BaseLayout constructor returns, so mContext must already be
     * a MainActivity by then, or the cast fails when the object is built.
     */
    private FragmentManager supportFragmentManager = ((MainActivity) mContext).getSupportFragmentManager();
    private GalleryDelReceiver mGalleryDelReceiver;
    private GpsUtils mGpsUtils;

    class GalleryDelReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing isAdd extra counts as an add and is ignored. Only removals naming this
            // gallery's id set the deleted flag.
            if (!intent.getBooleanExtra("isAdd", true)) {
                ArrayList<String> taskIds = intent.getStringArrayListExtra("taskIds");
                if (taskIds != null && gallery != null && gallery.getId() != null && taskIds.contains(gallery.getId()))
                    mIsDeleted = true;
            }
        }
    }

}
