package com.garralin.cloudquery_leader.dailytask;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garralin.cloudquery_leader.gallery.record.AudioPlayer;
import com.garralin.cloudquery_gansu.R;
import com.garralin.cloudquery_leader.BaseLayout;
import com.garralin.cloudquery_leader.MainActivity;
import com.garralin.cloudquery_leader.app.PhotoRangeCalculate;
import com.garralin.cloudquery_leader.app.PubDef;
import com.garralin.cloudquery_leader.cloud.bean.BaseCloudService;
import com.garralin.cloudquery_leader.cloud.bean.CloudServiceRoot;
import com.garralin.cloudquery_leader.cloud.db.CloudDbManager;
import com.garralin.cloudquery_leader.dailytask.bean.TaskJflzFw;
import com.garralin.cloudquery_leader.dailytask.bean.TaskJflzPrj;
import com.garralin.cloudquery_leader.dailytask.bean.TaskLzgdPrj;
import com.garralin.cloudquery_leader.dailytask.bean.TaskLzgdTb;
import com.garralin.cloudquery_leader.dailytask.bean.TaskPrj;
import com.garralin.cloudquery_leader.dailytask.fragment.base.BaseFragment;
import com.garralin.cloudquery_leader.dailytask.fragment.base.BaseJbxxFragment;
import com.garralin.cloudquery_leader.dailytask.fragment.base.BaseWithAudioFragment;
import com.garralin.cloudquery_leader.gallery.bean.Gallery;
import com.garralin.cloudquery_leader.gallery.bean.Media;
import com.garralin.cloudquery_leader.util.DensityUtil;
import com.garralin.cloudquery_leader.util.GpsUtils;
import com.garralin.cloudquery_leader.util.MapUtil;
import com.garralin.cloudquery_leader.widget.scroll.ScrollLayout;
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
import app.db2.TaskDao;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import app.videocache.VideoDb;

/**
 * 单个对象的详情界面的一些方法封装
 */
public class DailyTaskPrjTbDetailMgr extends BaseLayout implements View.OnClickListener, BaseFragment.OnKeyBoardLister {

    private boolean isShowJbxxFG;
    private boolean isShowSituatFG;

    private ViewGroup snapDetailLayout;
    private ImageView snapDetailIvNav;
    private ImageView snapDetailIvCloud;
    private ImageView task_detail_video_iv;
    private View dikuaiImg;
    private LinearLayout bottomAction;
    private LinearLayout bottomActionLayout;

    private LinearLayout delPhotoReal;
    private LinearLayout savePhotoReal;
    private LinearLayout task_detail_video_ll;
    private TextView task_detail_video_tv;
    private TaskPrj taskPrj;
    private TaskJflzFw showJflzFw;
    private View view_fg_fz;
    private Gallery gallery;   //当前拍照记录
    /**
     * This list is refilled from the database on each layer refresh, except in online preview,
     * where it is used as is.
     */
    private List<Media> medias = new ArrayList<>();//当前工程对象下所有媒体数据

    private LocalVectorDataSource m_vdsPolygon = null;
    /**
     * Keyed by media id; setArrowMSEL looks up media by these keys.
     */
    private Hashtable<String, Marker> arrowMarkers = new Hashtable<String, Marker>();
    private Marker playingVideoMaker;
    private Polygon playingPolygon;
    private BaseWithAudioFragment situationFragment;
    private BaseJbxxFragment jbxxFragment;

    private GpsUtils mGpsUtils;
    private GpsUtils.OnSatelliteListener mOnSatelliteListener;
    private StringBuffer error = new StringBuffer();

    private ScrollLayout scrollLayout;

    private Button bottomCancelShareBtn;
    private Button bottomSaveShareBtn;

    /**
     * Set by GalleryDelReceiver when this gallery is removed elsewhere.
     */
    private boolean mIsDeleted = false;
    private StringBuffer strErr = new StringBuffer();

    private boolean mCanCancel;
    private boolean mIsOnlinePreview;
    private CloudIdReceiver cloudResultReciver;
    private GalleryDelReceiver mGalleryDelReceiver;
    private TaskLzgdTb showLzgdTb;
    private Projection m_proj;
    private boolean showBottomAction = false;


    /**
     * The vector source and the marker table are cleared first, so each refresh redraws everything
     * from scratch instead of stacking duplicates. The extra non-main layers are drawn only for
     * projects whose sffz is 1.
     */
    public void refreshLayerDatas(boolean bSetCenter) {
        m_vdsPolygon.clear();
        arrowMarkers.clear();
        if ((this.taskPrj instanceof TaskLzgdPrj) && (((TaskLzgdPrj) this.taskPrj).getSffz() == 1)) {
            showGalleryNotMainShapeLayer();
        }
        if ((this.taskPrj instanceof TaskJflzPrj) && (((TaskJflzPrj) this.taskPrj).getSffz() == 1)) {
            showJflzFwNotMainShapeLayer();
        }
        if ("7".equals(taskPrj.getBizId())) {
            showJflzPrjShapeLayer();
        } else if ("-7".equals(taskPrj.getBizId()) && "TB".equals(((TaskLzgdPrj) this.taskPrj).getType())) {
            showLzgdTBShapeLayer();
        } else {
            showGalleryShapeLayer();
        }
        // ----- 加载其他媒体历史记录的点线面 -----
        if ("7".equals(taskPrj.getBizId()) && view_fg_fz.getVisibility() == View.VISIBLE && showJflzFw != null) {
            showJflzFzMediaLayer(showJflzFw);
        } else {
            // Online preview stops here, so bSetCenter has no effect in that mode and the shown
            // medias list is kept as is.
            if (mIsOnlinePreview) return;
            medias.clear();
            // A failed load also returns before locate(), so the map is not re-centred.
            if (!TaskDao.getInstance(mContext).loadMediaListByGalleryId(gallery.getId(), medias, error))
                return;
            for (Media media : medias) {
                if (media.getType() == 1 || media.getType() == 2 || media.getType() == 5 || media
                        .getType() == 7) {
                    showMediaLayer(media);
                }
            }
        }
        // 如果可以调整则移动地图中心点
        if (bSetCenter)
            locate(false);
    }

    public void refreshNavIcon() {
        // The nav icon is set to selected when there is no location to navigate to: the gallery
        // has no geometry and no type-1 photo has a non-zero lat and lon. A photo with lat 0 or
        // lon 0 counts as having no position.
        boolean bNull = true;
        if (MapUtil.getGeoPointList(gallery) != null) {
            bNull = false;
        } else {
            if (mIsOnlinePreview) {
                for (Media media : medias) {
                    if (media.getType() == 1 && media.getLat() != 0 && media.getLon() != 0) {
                        bNull = false;
                        break;
                    }
                }
            } else {
                // The list is loaded into a local list so that medias, which holds the drawn
                // layers, is left untouched.
                List<Media> lstMedia = new ArrayList<>();
                if (TaskDao.getInstance(mContext).loadMediaListByGalleryId(gallery.getId(), lstMedia, error)) {
                    for (Media media : lstMedia) {
                        if (media.getType() == 1 && media.getLat() != 0 && media.getLon() != 0) {
                            bNull = false;
                            break;
                        }
                    }
                }

            }
        }
        if (!bNull) {
            snapDetailIvNav.setSelected(false);
        } else {
            snapDetailIvNav.setSelected(true);
        }
    }

    @Override
    public void removeLayout() {
        super.removeLayout();
        // Teardown resets the deleted flag and drops all map elements and cached media, so the
        // next showLayout starts clean.
        mIsDeleted = false;
        if (snapDetailLayout != null) {
            this.mUiContainer.removeView(snapDetailLayout);
            snapDetailLayout = null;
            this.m_vdsPolygon.clear();
            this.arrowMarkers.clear();
            this.playingVideoMaker = null;
            this.medias.clear();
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
        // Exceptions from stopping audio are swallowed so that teardown always finishes.
        try {
            AudioPlayer.stop();
        } catch (Exception e) {

        }
    }

    class GalleryDelReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only removals matter. If the extra is missing it defaults to true and the broadcast
            // is ignored. mIsDeleted is set only here and is reset in removeLayout.
            boolean isAdd = intent.getBooleanExtra("isAdd", true);
            if (!isAdd) {
                ArrayList<String> taskIds = intent.getStringArrayListExtra("taskIds");

                if (taskIds != null && gallery != null && gallery.getId() != null) {
                    if (taskIds.contains(gallery.getId())) {//是否删除了此任务
                        mIsDeleted = true;
                    }
                }
            }
        }
    }

    public void resetCloudIcon() {
        if (mIsOnlinePreview || TextUtils.isEmpty(gallery.getRequestId())) {
            this.snapDetailIvCloud.setImageResource(R.drawable.new_cloud_icon_translucent);
            return;
        }
        CloudServiceRoot root = new CloudServiceRoot();
        root.setRequestId(gallery.getRequestId());
        // If the lookup fails, the icon keeps its current image.
        if (CloudDbManager.getInstance(mContext).getRootCloudQueryFromDbByRequestId(root, strErr)) {
            List<String> ok = new ArrayList<>();
            List<String> fail = new ArrayList<>();
            for (BaseCloudService s : root.getCloudServices()) {
                // State 1 counts as done and state 3 as failed; any other state counts as in
                // progress. A single done service is enough for the result icon.
                if (s.state == 1) {
                    ok.add(s.tag);
                } else if (s.state == 3) {
                    fail.add(s.tag);
                }
            }
            if (ok.size() > 0) {
                this.snapDetailIvCloud.setImageResource(R.drawable.new_cloud_result_icon_translucent);
            } else if (fail.size() == root.getCloudServices().size()) {
                this.snapDetailIvCloud.setImageResource(R.drawable.new_cloud_icon_translucent);
            } else {
                this.snapDetailIvCloud.setImageResource(R.drawable.new_cloud_ing_icon_translucent);
            }
        }
    }

    public void resetVideoIcon() {
        if (VideoDb.getInstance(mContext).existsVideo(taskPrj.getBizId(), gallery.getId())) {
            //视频呼叫未回调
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
     * Selects one media on the map. A matching id gets the selected style and the map centres on
     * it. An empty mediaId restores the normal style on every marker and shows them all. Any other
     * id hides every marker that does not match.
     */
    public void setArrowMSEL(String mediaId) {
        // The previous highlight marker and range polygon are removed first, so at most one of
        // each stays on the map.
        if (playingVideoMaker != null) {
            m_vdsPolygon.remove(playingVideoMaker);
            playingVideoMaker = null;
        }
        if (playingPolygon != null) {
            m_vdsPolygon.remove(playingPolygon);
            playingPolygon = null;
        }

        for (String arrowId : arrowMarkers.keySet()) {
            if (arrowId.equals(mediaId)) {
                for (Media media : medias) {
                    if (media.getId().equals(arrowId)) {
                        MapPos pos = null;
                        if (media.getType() == 1) {
                            arrowMarkers.get(arrowId).setStyle(getSelMSB().buildStyle());
                            arrowMarkers.get(arrowId).setVisible(true);
                            double x = media.getLon();
                            double y = media.getLat();
                            pos = new MapPos(x, y);
                        } else if (media.getType() == 2) {
                            arrowMarkers.get(arrowId).setStyle(getSelMSB().buildStyle());
                            arrowMarkers.get(arrowId).setVisible(true);
                            if (media.getVideoLocation().itemsList != null && media.getVideoLocation().itemsList.size() > 0) {
                                double x = media.getVideoLocation().itemsList.get(0).x;
                                double y = media.getVideoLocation().itemsList.get(0).y;
                                pos = new MapPos(x, y);
                            }
                        } else if (media.getType() == 7) {
                            arrowMarkers.get(arrowId).setStyle(getPlaneMSB(R.drawable.icon_photopoint_sel).buildStyle());
                            arrowMarkers.get(arrowId).setVisible(true);
                            if (media.getVideoLocation() != null && media.getVideoLocation().itemsList != null && media.getVideoLocation().itemsList.size() > 0) {
                                double x = media.getVideoLocation().itemsList.get(0).x;
                                double y = media.getVideoLocation().itemsList.get(0).y;
                                pos = new MapPos(x, y);
                            }
                        } else if (media.getType() == 5) {
                            arrowMarkers.get(arrowId).setStyle(getPlaneMSB(R.drawable.icon_photopoint_sel).buildStyle());
                            arrowMarkers.get(arrowId).setVisible(true);
                            // A type-5 position is used only when both lon and lat are non-zero;
                            // type 1 has no such check.
                            if (media.getLon() != 0 && media.getLat() != 0) {
                                double x = media.getLon();
                                double y = media.getLat();
                                pos = new MapPos(x, y);
                            }
                            //显示照片覆盖范围
                            double azimuth = 0;
                            // Azimuth is brought into 0..360 before the range is computed, so -30
                            // becomes 330; values already at or above 0 pass through unchanged.
                            if (Double.valueOf(media.getAzimuth()) < 0) {
                                azimuth = Double.valueOf(media.getAzimuth()) + 360;
                            } else {
                                azimuth = Double.valueOf(media.getAzimuth());
                            }
                            MapPosVectorVector mapPosVector = new MapPosVectorVector();
                            PolygonStyleBuilder psb = new PolygonStyleBuilder();
                            psb.setColor(new Color(0x33FF0000));
                            // 设置 线图层
                            LineStyleBuilder lsb = new LineStyleBuilder();
                            lsb.setColor(new Color(0xFF0000FF));
                            lsb.setWidth(2);
                            psb.setLineStyle(lsb.buildStyle());
                            Polygon polygon = PhotoRangeCalculate.getPhotoRangePolygon(mContext, m_proj, media.getAltitude(),
                                    azimuth, media.getYuntai(), 77, media.getLon(), media.getLat(), psb.buildStyle());
                            // The polygon is stored even when null, so the next selection removes
                            // only what was actually added.
                            playingPolygon = polygon;
                            if (polygon != null) m_vdsPolygon.add(polygon);
                        }
                        if (pos != null) {
                            moveToCenter(PubDef.MapPos84ToGeoPoint(pos));
                        }
                        // Media ids are expected to be unique, so the search stops at the first
                        // match.
                        break;
                    }
                }
            } else {
                if (mediaId.equals("")) {
                    for (Media media : medias) {
                        if (media.getId().equals(arrowId)) {
                            if (media.getType() == 5 || media.getType() == 7) {
                                arrowMarkers.get(arrowId).setStyle(getPlaneMSB(R.drawable.icon_photopoint_normal).buildStyle());
                            } else {
                                arrowMarkers.get(arrowId).setStyle(getNomalMSB().buildStyle());
                            }
                        }
                    }
                    arrowMarkers.get(arrowId).setVisible(true);
                } else {
                    arrowMarkers.get(arrowId).setVisible(false);
                }
            }
        }


    }

    public void setBottomActionVisiable(boolean isShowDelbar, boolean isshowSavebar) {
        if (delPhotoReal != null) {
            delPhotoReal.setVisibility(isShowDelbar ? View.VISIBLE : View.GONE);
        }
        if (savePhotoReal != null) {
            savePhotoReal.setVisibility(isshowSavebar ? View.VISIBLE : View.GONE);
        }
    }

    public void setSnapSaveBtVisiable(boolean visiable) {
        // showBottomAction holds the opposite of the argument. Hiding always applies, but the bar
        // is shown again only outside cancel mode and online preview.
        showBottomAction = !visiable;
        if (visiable) {
            this.bottomActionLayout.setVisibility(View.GONE);
        } else {
            if (!mCanCancel && !mIsOnlinePreview) {
                this.bottomActionLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void showBaord(boolean isShow) {
        // Keyboard events are ignored while the scroll panel is missing or hidden.
        if (scrollLayout == null || scrollLayout.getVisibility() != View.VISIBLE) return;
        if (isShow) {
            // When the keyboard opens, the panel is collapsed and dragging is locked, and every
            // bottom control is hidden for the current mode.
            scrollLayout.setToClosed();
            scrollLayout.setEnable(false);
            if (!mIsOnlinePreview && bottomAction.getVisibility() == View.VISIBLE) {
                bottomAction.setVisibility(View.GONE);
            }
            if (!mIsOnlinePreview && dikuaiImg.getVisibility() == View.VISIBLE) {
                dikuaiImg.setVisibility(View.GONE);
            }
            if (mIsOnlinePreview && bottomSaveShareBtn.getVisibility() == View.VISIBLE) {
                bottomSaveShareBtn.setVisibility(View.GONE);
            }
            if (mCanCancel && bottomCancelShareBtn.getVisibility() == View.VISIBLE) {
                bottomCancelShareBtn.setVisibility(View.GONE);
            }
        } else {
            scrollLayout.setEnable(true);
            // If the panel has been exited, the controls stay hidden.
            if (scrollLayout.getCurrentStatus() == ScrollLayout.Status.EXIT) {
                return;
            }
            // The situation fragment takes priority over the basic-info fragment. Within each,
            // online preview is checked before cancel mode. Cancel mode returns early so its
            // cancel button stays visible; every other path hides it.
            if (situationFragment != null && isShowSituatFG) {
                if (mIsOnlinePreview) {
                    bottomAction.setVisibility(View.GONE);
                    dikuaiImg.setVisibility(View.GONE);
                    bottomSaveShareBtn.setVisibility(View.VISIBLE);
                } else if (mCanCancel) {
                    bottomAction.setVisibility(View.GONE);
                    dikuaiImg.setVisibility(View.GONE);
                    bottomSaveShareBtn.setVisibility(View.GONE);
                    bottomCancelShareBtn.setVisibility(View.VISIBLE);
                    return;
                } else {
                    bottomAction.setVisibility(View.VISIBLE);
                    dikuaiImg.setVisibility(View.GONE);
                    bottomSaveShareBtn.setVisibility(View.GONE);
                }
                bottomCancelShareBtn.setVisibility(View.GONE);
            } else if (jbxxFragment != null && isShowJbxxFG) {
                if (mIsOnlinePreview) {
                    bottomAction.setVisibility(View.GONE);
                    dikuaiImg.setVisibility(View.GONE);
                    bottomSaveShareBtn.setVisibility(View.VISIBLE);
                } else if (mCanCancel) {
                    bottomAction.setVisibility(View.GONE);
                    dikuaiImg.setVisibility(View.GONE);
                    bottomSaveShareBtn.setVisibility(View.GONE);
                    bottomCancelShareBtn.setVisibility(View.VISIBLE);
                    return;
                } else {
                    bottomAction.setVisibility(View.GONE);
                    // The plot image stays hidden for Lzgd or Jflz projects unless sffz is 2.
                    // Other project types always show it.
                    if (((taskPrj instanceof TaskLzgdPrj) && (((TaskLzgdPrj) taskPrj).getSffz() != 2))
                            || ((taskPrj instanceof TaskJflzPrj) && (((TaskJflzPrj) taskPrj).getSffz() != 2))) {
                        dikuaiImg.setVisibility(View.GONE);
                    } else {
                        dikuaiImg.setVisibility(View.VISIBLE);
                    }
                    bottomSaveShareBtn.setVisibility(View.GONE);
                }
                bottomCancelShareBtn.setVisibility(View.GONE);
            } else {
                return;
            }
        }
    }

    @Override
    public void showLayout() {
        super.showLayout();
        // The null checks keep each receiver registered once. removeLayout unregisters them and
        // sets them to null, so the next show registers them again.
        if (cloudResultReciver == null) {
            cloudResultReciver = new CloudIdReceiver();
            mContext.registerReceiver(cloudResultReciver, new IntentFilter("new.cloud.result"));
        }
        if (mGalleryDelReceiver == null) {
            mGalleryDelReceiver = new GalleryDelReceiver();
            mContext.registerReceiver(mGalleryDelReceiver, new IntentFilter("task.change"));
        }
        // This pairs with the listener removal in removeLayout.
        if (mGpsUtils != null) mGpsUtils.addSatelliteListener();
        // mContext must be a MainActivity for these calls.
        addLayout();
        ((MainActivity) (mContext)).hideSobotButton();
        ((MainActivity) (mContext)).getMapView().getOptions().setScaleBarPadding(new ScreenPos(DensityUtil.dip2px(mContext, 10),
                DensityUtil.getRealHeight(mContext) * 0.5f + DensityUtil.dip2px(mContext, 120)));
    }


    public void showLayout(TaskPrj taskPrj, Gallery gallery) {
        showLayout(taskPrj, gallery, false, false, false, null, null, null, null, null, false);
    }

    public void showLayout(TaskPrj taskPrj, Gallery gallery, TaskJflzFw jflzFw) {
        // The extra object is stored before delegating so the full overload can use it. These
        // overloads do not clear it.
        this.showJflzFw = jflzFw;
        showLayout(taskPrj, gallery, false, false, false, null, null, null, null, null, false);
    }

    public void showLayout(TaskPrj taskPrj, Gallery gallery, TaskLzgdTb taskLzgdTb) {
        showLzgdTb = taskLzgdTb;
        showLayout(taskPrj, gallery, false, false, false, null, null, null, null, null, false);
    }


}
