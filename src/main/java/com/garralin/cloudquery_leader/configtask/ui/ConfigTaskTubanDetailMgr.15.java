package com.garralin.cloudquery_leader.configtask.ui;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import com.garralin.cloudquery_gansu.R;
import com.garralin.cloudquery_leader.BaseLayout;
import com.garralin.cloudquery_leader.MainActivity;
import com.garralin.cloudquery_leader.app.PhotoRangeCalculate;
import com.garralin.cloudquery_leader.app.PubDef;
import com.garralin.cloudquery_leader.cloud.bean.BaseCloudService;
import com.garralin.cloudquery_leader.cloud.bean.CloudServiceRoot;
import com.garralin.cloudquery_leader.cloud.db.CloudDbManager;
import com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskInfo;
import com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskTuban;
import com.garralin.cloudquery_leader.dailytask.fragment.base.BaseFragment;
import com.garralin.cloudquery_leader.gallery.bean.Media;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.DensityUtil;
import com.garralin.cloudquery_leader.util.GCJ02Util;
import com.garralin.cloudquery_leader.util.StringUtil;
import com.garralin.cloudquery_leader.widget.scroll.ScrollLayout;
import com.garralin.cloudquery_leader.wyjz.bean.VideoLocation;
import com.garralin.mobile.core.MapPos;
import com.garralin.mobile.core.MapPosVectorVector;
import com.garralin.mobile.core.ScreenPos;
import com.garralin.mobile.datasources.LocalVectorDataSource;
import com.garralin.mobile.graphics.Color;
import com.garralin.mobile.projections.Projection;
import com.garralin.mobile.styles.PolygonStyleBuilder;
import com.garralin.mobile.vectorelements.Billboard;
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
 * Detail layer for one config-task tuban: keeps per-media direction markers on the shared polygon
 * data source and the marker and range polygon for the video frame being played.
 */
public class ConfigTaskTubanDetailMgr extends BaseLayout implements
        View.OnClickListener, BaseFragment.OnKeyBoardLister {

    private ScrollLayout scrollLayout;
    private List<Media> medias = new ArrayList<>();
    LocalVectorDataSource m_vdsPolygon = null;
    /**
     * Keyed by media id, so each media has at most one direction marker on the map.
     */
    private Hashtable<String, Marker> arrowMarkers = new Hashtable<>();
    private Marker playingVideoMaker = null;
    private Polygon playingPolygon = null;

    private int exitOffset;
    private int maxOffset;

    private String mUserTarget;

    private StringBuffer strErr = new StringBuffer();

    Map<String,String> tuBanKeyValue = new HashMap<>();
    private Projection m_proj;
    ConfigTaskTuban configTaskTuban;
    private List<Media> onlineMedias;

    private boolean mCanCancel;

    private String mShareId;

    private String mChatMsgId;

    /**
     * Stores the share, chat and cancel context in fields before delegating, so they are already
     * set while the five-argument showLayout runs.
     */
    public void showLayout(ConfigTaskInfo configTaskInfo, ConfigTaskTuban configTaskTuban, String
            photoDir, boolean isNewAdd, boolean isOnlinePreview,List<Media> onlineMedias,boolean canCancel,String shareId, String userTarget, String chatMsgId) {
        this.onlineMedias = onlineMedias;
        this.mChatMsgId = chatMsgId;
        this.mCanCancel = canCancel;
        this.mShareId = shareId;
        this.mUserTarget = userTarget;
        showLayout(configTaskInfo, configTaskTuban, photoDir, isNewAdd, isOnlinePreview);
    }

    @Override
    public void showLayoutFromStack() {
        addLayout();
        if (scrollLayout != null) {
            scrollLayout.setMaxOffset(maxOffset);
            scrollLayout.setExitOffset(exitOffset);
            // The saved max and exit offsets are restored first, so the layout and widgets are
            // laid out against the restored bounds for the current scroll status.
            invalidateScrollLayout(scrollLayout.getCurrentStatus());
            refreshWidgetLoc(scrollLayout.getCurrentStatus());
        }
        ((MainActivity) mContext).hideSobotButton();

        ((MainActivity) mContext).getMapView().getOptions()
                .setScaleBarPadding(new ScreenPos(
                        DensityUtil.dip2px(mContext, 10),
                        DensityUtil.getRealHeight(mContext) * 0.5f + DensityUtil.dip2px(mContext, 120)));
    }


    /**
     * Adds or refreshes the direction marker for one media and records it in medias. Calling it
     * again for the same id replaces the old marker rather than stacking a second one.
     */
    public void showMediaLayer(Media media) {
        Billboard billboard = null;
        if (arrowMarkers != null && arrowMarkers.containsKey(media.getId())) {
            m_vdsPolygon.remove(arrowMarkers.get(media.getId()));
            arrowMarkers.remove(media.getId());
        }
        if (media.getType() == 1) {
            if (!TextUtils.isEmpty(media.getAzimuth())) {
                MapPos mapPos = null;
                // gps84ToGcj02 takes latitude first, while MapPos takes longitude as x and
                // latitude as y.
                if (mApp.is_gcj02) {
                    mapPos = GCJ02Util.gps84ToGcj02(media.getLat(), media.getLon());
                } else {
                    mapPos = new MapPos(media.getLon(), media.getLat());
                }
                billboard = new Marker(PubDef.getPosOnMapFrom84(m_proj, mapPos), getNomalMSB()
                        .buildStyle());
                // Turns the azimuth into a map rotation: azimuth 90 gives 270, and azimuth 0 gives
                // 360 % 360 = 0. An azimuth that cannot be parsed counts as 0.
                billboard.setRotation((360.0f - StringUtil.getFloat(media
                        .getAzimuth(), 0.0f)) % 360);
            }
        }

        if (media.getType() == 5) {
            // Unlike type 1, the literal text "null" is also treated as having no azimuth.
            if (!TextUtils.isEmpty(media.getAzimuth()) && !"null".equals(media.getAzimuth())) {
                MapPos mapPos = null;
                if (mApp.is_gcj02) {
                    mapPos = GCJ02Util.gps84ToGcj02(media.getLat(), media.getLon());
                } else {
                    mapPos = new MapPos(media.getLon(), media.getLat());
                }
                billboard = new Marker(PubDef.getPosOnMapFrom84(m_proj, mapPos), getPlaneMSB(R.drawable.icon_photopoint_normal)
                        .buildStyle());
                billboard.setRotation((360.0f - StringUtil.getFloat(media
                        .getAzimuth(), 0.0f)) % 360);
            }
        } else if (media.getType() == 2 || media.getType() == 7) {
            if (!TextUtils.isEmpty(media.getVideorecord())) {
                VideoLocation videoLocation = null;
                try {
                    JSONObject json = new JSONObject(media.getVideorecord());
                    videoLocation = new VideoLocation();
                    //没有starttime的此key时，用startime进行替换
                    if(json.has("starttime")){
                        videoLocation.starttime = json.getDouble("starttime");
                    } else {
                        videoLocation.starttime = json.getDouble("startime");
                    }
                    videoLocation.endtime = json.getDouble("endtime");
                    videoLocation.timeinterval = json.getInt("timeinterval");
                    JSONArray items = json.getJSONArray("items");
                    JSONObject itemJson;
                    videoLocation.itemsList = new ArrayList<VideoLocation.Item>();
                    for (int i = 0; i < items.length(); i++) {
                        itemJson = (JSONObject) items.get(i);
                        VideoLocation.Item item = videoLocation.new Item();
                        item.position = itemJson.getInt("position");
                        // Items may carry x/y or lon/lat. Altitude and yuntai are optional and
                        // keep their defaults when missing.
                        item.x = itemJson.has("x")?itemJson.getDouble("x"):itemJson.getDouble("lon");
                        item.y = itemJson.has("y") ? itemJson.getDouble("y") : itemJson.getDouble("lat");
                        item.angel = itemJson.getDouble("angel");
                        if(itemJson.has("altitude"))
                            item.altitude = itemJson.getDouble("altitude");
                        if(itemJson.has("yuntai"))
                            item.yuntai = itemJson.getDouble("yuntai");

                        videoLocation.itemsList.add(item);
                    }
                    media.setVideoLocation(videoLocation);
                } catch (JSONException e) {
                    e.printStackTrace();
                    videoLocation = null;
                }

                // Videos are marked at their first recorded frame, with that frame's angle.
                if (videoLocation != null && videoLocation.itemsList != null && videoLocation.itemsList.size() > 0) {
                    MapPos mapPos = null;
                    if (mApp.is_gcj02) {
                        mapPos = GCJ02Util.gps84ToGcj02(videoLocation.itemsList.get(0).y, videoLocation.itemsList.get(0).x);
                    } else {
                        mapPos = new MapPos(videoLocation.itemsList.get(0).x, videoLocation.itemsList.get(0).y);
                    }
                    if (media.getType() == 7) {
                        billboard = new Marker(PubDef.getPosOnMapFrom84(m_proj, mapPos), getPlaneMSB(R.drawable.icon_photopoint_normal)
                                .buildStyle());
                    } else {
                        billboard = new Marker(PubDef.getPosOnMapFrom84(m_proj, mapPos), getNomalMSB()
                                .buildStyle());
                    }
                    billboard.setRotation((float) (360.0 - videoLocation.itemsList.get(0).angel) % 360);
                }
            }
        }
        if (billboard != null) {
            m_vdsPolygon.add(billboard);
            ((Hashtable) arrowMarkers).put(media.getId(), billboard);
        }

        // medias holds only these four types. Every entry with the same id is replaced, and the
        // media is appended only when none matched.
        if (media.getType() == 2 || media.getType() == 1 || media.getType() == 5 || media.getType() == 7) {
            boolean isExist = false;
            for (int i = 0; i < medias.size(); i++) {
                if (media.getId().equals(medias.get(i).getId())) {
                    medias.set(i, media);
                    isExist = true;
                }
            }
            if (!isExist) {
                medias.add(media);
            }
        }
    }

    public void snapBackBtnClick() {
        backBtnClick();
    }

    /**
     * Highlights the frame at position of the given video. All direction markers are hidden and
     * the previous highlight is removed even when position turns out to be out of range, so an
     * invalid position leaves nothing highlighted.
     */
    public void updateVideoMSEL(String mediaId, int position) {
        for (Media media : medias) {
            if (!mediaId.equals(media.getId())) {
                continue;
            }
            for (String key : arrowMarkers.keySet()) {
                arrowMarkers.get(key).setVisible(false);
            }

            if (playingVideoMaker != null) {
                m_vdsPolygon.remove(playingVideoMaker);
                playingVideoMaker = null;
            }

            if(playingPolygon != null){
                m_vdsPolygon.remove(playingPolygon);
                playingPolygon = null;
            }
            if (media.getVideoLocation() == null
                    || media.getVideoLocation().itemsList == null
                    || media.getVideoLocation().itemsList.size() <= 0) {
                return;
            }
            // Only the upper bound of position is checked here.
            if (position >= media.getVideoLocation().itemsList.size()) {
                return;
            }

            MapPos mapPos = null;
            if (mApp.is_gcj02) {
                mapPos = GCJ02Util.gps84ToGcj02(media.getVideoLocation().itemsList.get(position).y, media.getVideoLocation().itemsList.get(position).x);
            } else {
                mapPos = new MapPos(media.getVideoLocation().itemsList.get(position).x, media.getVideoLocation().itemsList.get(position).y);
            }

            if (media.getType() == 7) {
                double angel2 = media.getVideoLocation().itemsList.get(position).angel;
                // Only the range polygon gets the normalized angle, for example -30 becomes 330.
                // The marker below rotates from the raw angle.
                if(angel2 < 0)
                    angel2 += 360;
                MapPosVectorVector vertices = new  MapPosVectorVector();

                PolygonStyleBuilder polygonStyleBuilder = new  PolygonStyleBuilder();
                Color fillColor = new Color(0x33FF0000);
                polygonStyleBuilder.setColor(fillColor);

                com.garralin.mobile.styles.LineStyleBuilder lineStyleBuilder = new com.garralin.mobile.styles.LineStyleBuilder();
                lineStyleBuilder.setColor(new Color(0xFF0000FF));
                lineStyleBuilder.setWidth(2);
                polygonStyleBuilder.setLineStyle(lineStyleBuilder.buildStyle());

                // Builds the ground range for this frame from its altitude, heading, yuntai and
                // position.
                playingPolygon = PhotoRangeCalculate.getPhotoRangePolygon(this.mContext, m_proj,
                        media.getVideoLocation().itemsList.get(position).altitude,
                        angel2, media.getVideoLocation().itemsList.get(position).yuntai, 77.0,
                        media.getVideoLocation().itemsList.get(position).x,
                        media.getVideoLocation().itemsList.get(position).y,
                        polygonStyleBuilder.buildStyle());

                m_vdsPolygon.add(playingPolygon);

                playingVideoMaker = new Marker(
                        PubDef.getPosOnMapFrom84(m_proj, mapPos),
                        getPlaneMSB(R.drawable.icon_photopoint_sel)
                                .buildStyle());
            } else {
                playingVideoMaker = new Marker(
                        PubDef.getPosOnMapFrom84(m_proj, mapPos), getSelMSB()
                        .buildStyle());
            }
            playingVideoMaker
                    .setRotation((float) (360.0 - media.getVideoLocation().itemsList
                            .get(position).angel) % 360);

            m_vdsPolygon.add(playingVideoMaker);
            // Only the first media with a matching id is handled.
            break;
        }
    }

    class GalleryDeleteReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            boolean isAdd = intent.getBooleanExtra("isAdd", true);
            if (!isAdd) {
                intent.getStringArrayListExtra("taskIds");
            }
        }
    }
    //收到云服务查询结果广播后，刷新云查询图标
    class CloudResultReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Without a tuban there is no request id to match, so the broadcast is ignored.
            if(intent == null || configTaskTuban == null)
                return;
            ArrayList<String> serviceTaskIdsdelTaskIds = intent.getStringArrayListExtra("ids");
            if (CollectionUtil.isEmpty(serviceTaskIdsdelTaskIds)) {
                return;
            }
            // The icon is refreshed only when one of the broadcast ids belongs to a cloud service
            // stored under this tuban's request id.
            if(!TextUtils.isEmpty(tuBanKeyValue.get("f_requestid"))){
                CloudServiceRoot root = new CloudServiceRoot();
                root.setRequestId(tuBanKeyValue.get("f_requestid"));
                if(CloudDbManager.getInstance(mContext).getRootCloudQueryFromDbByRequestId(root,strErr)
                        && CollectionUtil.isNotEmpty(root.getCloudServices())){
                    for(BaseCloudService baseCloudService:root.getCloudServices()){
                        for(String sId :serviceTaskIdsdelTaskIds){
                            if(baseCloudService.id.equals(sId)){
                                resetCloudIcon();
                                // This break leaves only the inner loop, so resetCloudIcon runs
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
