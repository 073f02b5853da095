package com.garralin.cloudquery_leader.dailytask;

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
import com.garralin.cloudquery_leader.cloud.bean.CloudService;
import com.garralin.cloudquery_leader.cloud.bean.CloudServiceRoot;
import com.garralin.cloudquery_leader.cloud.db.CloudDbManager;
import com.garralin.cloudquery_leader.dailytask.fragment.base.BaseFragment;
import com.garralin.cloudquery_leader.gallery.bean.Gallery;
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
import com.garralin.mobile.styles.LineStyleBuilder;
import com.garralin.mobile.styles.PolygonStyleBuilder;
import com.garralin.mobile.vectorelements.Marker;
import com.garralin.mobile.vectorelements.Polygon;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 内容：日常任务详情
 */
public class DailyTaskPrjTbDetailMgr extends BaseLayout implements View.OnClickListener, BaseFragment.OnKeyBoardLister {
    private ScrollLayout scrollLayout;
    private int maxOffset;                                      //最大偏移量
    private int exitOffset;                                     //出口偏移量

    /**
     * Set by GalleryDelReceiver when this gallery's id appears in a delete broadcast.
     */
    private boolean mIsDeleted = false;

    /**
     * Error buffer passed to the cloud database lookup. It is reused across broadcasts.
     */
    private StringBuffer strErr = new StringBuffer();
    private List<Media> medias = new ArrayList<>();
    /**
     * At most one highlighted marker and one footprint polygon exist at a time. updateVideoMSEL
     * removes the old ones before adding new ones.
     */
    private Marker playingVideoMaker;                   //当前正在播放的视频
    private Polygon playingPolygon;

    private Gallery gallery;

    private LocalVectorDataSource m_vdsPolygon = null;
    /**
     * Media id to the marker currently added to m_vdsPolygon for that media.
     */
    private Hashtable<String, Marker> arrowMarkers = new Hashtable<String, Marker>();
    private Projection m_proj;

    @Override
    public void showLayoutFromStack() {
        // The layout is added again when it returns from the stack, so the saved offsets are
        // reapplied and the widgets repositioned for the current scroll state.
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
        // Drop any marker already shown for this media id, so calling this again replaces the
        // marker instead of stacking a duplicate.
        if (arrowMarkers != null && arrowMarkers.containsKey(media.getId())) {
            m_vdsPolygon.remove(arrowMarkers.get(media.getId()));
            arrowMarkers.remove(media.getId());
        }

        Marker marker = null;
        if (media.getType() == 1) {
            MapPos mapPos = new MapPos(media.getLon(), media.getLat());
            if (mApp.is_gcj02) {
                // gps84ToGcj02 takes latitude first, while MapPos is built as (x = lon, y = lat).
                // Keep this argument order.
                MapPos posGcj = GCJ02Util.gps84ToGcj02(media.getLat(), media.getLon());
                mapPos = new MapPos(posGcj.getX(), posGcj.getY());
            }

            marker = new Marker(PubDef.getPosOnMapFrom84(m_proj, mapPos),
                    getNomalMSB().buildStyle());

            // Rotation is 360 minus the azimuth, wrapped to [0, 360). For example, azimuth 90
            // gives 270, and azimuth 0 gives 360 % 360 = 0. The value 0 is passed as the fallback
            // for an empty or unparsable azimuth.
            marker.setRotation((360f - StringUtil.getFloat(media.getAzimuth(), 0)) % 360.0f);
        }
        // This is a separate if, not an else-if chained to the type 1 check. A type 5 media gets a
        // marker only when its azimuth is non-empty and not the literal text "null".
        if (media.getType() == 5) {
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
                // Older records may use "startime", "lon" and "lat" instead of "starttime", "x"
                // and "y", so both spellings are accepted. Any other missing key throws and
                // discards the whole record.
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

            // The marker goes at the first track point and is rotated by that point's angel.
            if (videoLoc != null && videoLoc.itemsList != null && videoLoc.itemsList.size() > 0) {
                MapPos mapPos = new MapPos(videoLoc.itemsList.get(0).x, videoLoc.itemsList.get(0).y);
                if (mApp.is_gcj02) {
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

                // The cast applies before %, so the float difference is wrapped. For example,
                // angel -30 gives 390 % 360 = 30.
                marker.setRotation((float) (360.0 - videoLoc.itemsList.get(0).angel) % 360.0f);
            }
        }

        if (marker != null) {
            m_vdsPolygon.add(marker);
            arrowMarkers.put(media.getId(), marker);
        }

        // medias keeps one entry per id for types 1, 2, 5 and 7. A repeat replaces the entry in
        // place and keeps its list position.
        if (media.getType() == 1 || media.getType() == 2 || media.getType() == 5 || media.getType() == 7) {
            boolean isRepeat = false;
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
     * Unlike showMediaLayer, this does not remove an existing marker for the same id and does not
     * touch medias. It handles only types 1 and 2, and for video it reads only the "starttime",
     * "x" and "y" keys.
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

    /**
     * annexs is an index into the media's track items. All arrow markers are hidden, and the
     * previous highlight marker and footprint polygon are removed before the new ones are drawn.
     * Only the first media with a matching id is handled.
     */
    public void updateVideoMSEL(String id, int annexs) {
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
                // Nothing new is drawn when the index is past the end of the track, but the arrow
                // markers stay hidden.
                if (media.getVideoLocation().itemsList != null
                        && media.getVideoLocation().itemsList.size() > 0
                        && annexs < media.getVideoLocation().itemsList.size()) {
                    MapPos mapPos = new MapPos(media.getVideoLocation().itemsList.get(annexs).x, media.getVideoLocation().itemsList.get(annexs).y);
                    if (mApp.is_gcj02) {
                        MapPos posGcj = GCJ02Util.gps84ToGcj02(media.getVideoLocation().itemsList.get(annexs).y, media.getVideoLocation().itemsList.get(annexs).x);
                        mapPos = new MapPos(posGcj.getX(), posGcj.getY());
                    }

                    if (media.getType() == 7) {
                        double angle = media.getVideoLocation().itemsList.get(annexs).angel;
                        // A single +360 brings angles in [-360, 0) into range, for example -30
                        // becomes 330. Angles below -360 stay negative.
                        if (angle < 0) {
                            angle += 360;
                        }
                        MapPosVectorVector vector = new MapPosVectorVector();
                        PolygonStyleBuilder m_polygonStyleBuilder = new PolygonStyleBuilder();
                        m_polygonStyleBuilder.setColor(new Color(872349696));
                        LineStyleBuilder m_lineStyleBuilder = new LineStyleBuilder();
                        m_lineStyleBuilder.setColor(new Color((short) 0, (short) 0, (short) 255, (short) 255));
                        m_lineStyleBuilder.setWidth(2);
                        m_polygonStyleBuilder.setLineStyle(m_lineStyleBuilder.buildStyle());

                        playingPolygon = PhotoRangeCalculate.getPhotoRangePolygon(mContext, m_proj, media.getVideoLocation().itemsList.get(annexs).altitude, angle, media.getVideoLocation().itemsList.get(annexs).yuntai, 77, media.getVideoLocation().itemsList.get(annexs).x, media.getVideoLocation().itemsList.get(annexs).y, m_polygonStyleBuilder.buildStyle());
                        m_vdsPolygon.add(playingPolygon);
                    }
                    if (media.getType() == 7) {
                        playingVideoMaker = new Marker(PubDef.getPosOnMapFrom84(m_proj, mapPos), getPlaneMSB(R.drawable.icon_photopoint_sel).buildStyle());
                    }else {
                        playingVideoMaker = new Marker(PubDef.getPosOnMapFrom84(m_proj, mapPos), getSelMSB().buildStyle());
                    }
                    // This uses the raw angel rather than the normalized angle. The % wrap gives
                    // the same rotation either way.
                    playingVideoMaker.setRotation((float) (360.0 - media.getVideoLocation().itemsList.get(annexs).angel) % 360.0f);
                    m_vdsPolygon.add(playingVideoMaker);
                }
                break;
            }
        }
    }

    /**
     * Resets the cloud icon when the broadcast ids include this gallery's cloud id. Without a
     * cloud id, it checks the child services of the root query found by request id.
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

    /**
     * Only marks the gallery as deleted. A missing "isAdd" extra defaults to true and is ignored.
     */
    class GalleryDelReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            boolean isAdd = intent.getBooleanExtra("isAdd", true);
            if(!isAdd){
                List<String> delIds = intent.getStringArrayListExtra("taskIds");
                if(delIds == null){
                    return;
                }
                if(gallery != null && gallery.getId() != null && delIds.contains(gallery.getId())){
                    mIsDeleted = true;
                }
            }
        }
    }
}
