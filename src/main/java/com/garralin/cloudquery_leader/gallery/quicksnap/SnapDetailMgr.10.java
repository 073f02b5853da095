package com.garralin.cloudquery_leader.gallery.quicksnap;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;
import com.garralin.cloudquery_gansu.R;
import com.garralin.cloudquery_leader.BaseLayout;
import com.garralin.cloudquery_leader.app.PhotoRangeCalculate;
import com.garralin.cloudquery_leader.app.PubDef;
import com.garralin.cloudquery_leader.cloud.bean.CloudService;
import com.garralin.cloudquery_leader.cloud.bean.CloudServiceRoot;
import com.garralin.cloudquery_leader.cloud.db.CloudDbManager;
import com.garralin.cloudquery_leader.dailytask.fragment.base.BaseFragment;
import com.garralin.cloudquery_leader.gallery.bean.Gallery;
import com.garralin.cloudquery_leader.gallery.bean.Media;
import com.garralin.cloudquery_leader.gallery.quicksnap.fragment.ExternalSituationFragment;
import com.garralin.cloudquery_leader.gallery.quicksnap.fragment.GalleryJbxxFragment;
import com.garralin.cloudquery_leader.gallery.record.AudioRecordButton;
import com.garralin.cloudquery_leader.permission.annotation.PermissionCancel;
import com.garralin.cloudquery_leader.permission.annotation.PermissionDenied;
import com.garralin.cloudquery_leader.util.GeometryUtil;
import com.garralin.cloudquery_leader.util.GpsUtils;
import com.garralin.cloudquery_leader.util.MapUtil;
import com.garralin.cloudquery_leader.util.RxJavaUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.cloudquery_leader.widget.scroll.ScrollLayout;
import com.garralin.mobile.core.MapPos;
import com.garralin.mobile.core.MapPosVectorVector;
import com.garralin.mobile.datasources.LocalVectorDataSource;
import com.garralin.mobile.graphics.Color;
import com.garralin.mobile.projections.Projection;
import com.garralin.mobile.styles.LineStyleBuilder;
import com.garralin.mobile.styles.PolygonStyleBuilder;
import com.garralin.mobile.vectorelements.Marker;
import com.garralin.mobile.vectorelements.Polygon;
import com.vividsolutions.jts.io.WKBReader;

import garralin.tdtlibrary.util.GeoPoint;

import h8.l_2;
import h8.m;
import h8.n_2;
import app.db2.TaskDao;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Set;

import l8.g_2;

import com.garralin.cloudquery_leader.gallery.record.AudioPlayer;

public class SnapDetailMgr extends BaseLayout implements View.OnClickListener, BaseFragment.OnKeyBoardLister {
    private ViewGroup snapDetailLayout;
    private ScrollLayout scrollLayout;
    private ExternalSituationFragment situationFragment;
    private GalleryJbxxFragment jbxxFragment;

    private int maxOffset;
    private int exitOffset;
    private LinearLayout delPhotoReal;		// 删除按钮区
    private LinearLayout savePhotoReal;		// 保存按钮区
    private ImageView snapDetailIvCloud;
    private ImageView snapDetailIvNav;

    Gallery gallery;
    private List<Media> medias = new ArrayList<Media>();

    private LocalVectorDataSource m_vdsPolygon = null;
    private Hashtable<String, Marker> arrowMarkers = new Hashtable<String, Marker>();
    StringBuffer error = new StringBuffer();
    private StringBuffer strErr = new StringBuffer();
    private Polygon playingPolygon;
    private Marker playingVideoMaker;

    private boolean isDrawShap = false;
    private boolean plotAreaChange;
    private Projection m_proj = null;
    private GpsUtils mGpsUtils;
    private boolean mCanCancel;
    private GpsUtils.OnSatelliteListener mOnSatelliteListener;

    private CloudResultReceiver cloudResultReciver;	// 云服务返回广播接收器
    private boolean mIsOnlinePreview;				// 是否为在线浏览模式
    private ProgressDialog mProgress;
    private boolean mIsDeleted = false;// 当前任务是否已被删除
    private GalleryDelReceiver mGalleryDelReceiver; // 任务被删除接收广播
    private FrameLayout bdsActionLayout; // bds动作栏
    private LinearLayout bottomActionLayout; // 底部动作栏
    private AudioRecordButton audioRecordBt;


    @Override
    public void onContentLayoutHeightChange(int contentLayoutHeight) {
        super.onContentLayoutHeightChange(contentLayoutHeight);
        // The offsets are applied again and the layout is redrawn for its current state so it fits
        // the new content height; before the layout is built there is nothing to adjust.
        if(scrollLayout != null) {
            scrollLayout.setMaxOffset(maxOffset);
            scrollLayout.setExitOffset(exitOffset);
            invalidateScrollLayout(scrollLayout.getCurrentStatus());
            refreshWidgetLoc(scrollLayout.getCurrentStatus());
        }
    }

    @PermissionCancel(rquestCode = 12)
    public void permissionCancel() {
        // The record-permission flag is cleared only when it was set.
        if(audioRecordBt.hasRecordPermission()) {
            audioRecordBt.setHasRecordPromission(false);
        }

        ToastUtil.showMsg(mContext, "权限拒绝后,可能导致功能无法正常使用!");
    }

    @PermissionDenied
    public void permissionDenied() {

    }

    /**
     * 根据gallery信息刷新地图涂层数据，比如刷新图斑、目标图标对象
     */
    public void refreshLayerDatas(String shap){
        // Polygons and arrow markers are cleared together so the marker table never refers to
        // elements of a previous drawing.
        isDrawShap = true;
        m_vdsPolygon.clear();
        arrowMarkers.clear();
        plotAreaChange = true;

        //绘制多边形
        gallery.setShape(shap);
        if (shap != null){
            byte[] wkb = GeometryUtil.getWkbFromWkt(shap);
            WKBReader wkbReader = new WKBReader();
            com.vividsolutions.jts.geom.Geometry g = null;
            try {
                g = wkbReader.read(wkb);
            } catch (Exception e) {
                ToastUtil.showMsg(mContext, "加载多边形失败！" + e.toString());
                // Returning here skips the media markers, the zoom and the name lookup, while the
                // polygon source and markers were already cleared above.
                return;
            }

            NumberFormat nf = new DecimalFormat("##0.0");
            // The area is divided by 666.66 and kept to one decimal with at least one integer
            // digit, e.g. an area of 1000 gives 1.49999… and is stored as "1.5".
            gallery.setMj(String.valueOf(nf.format(MapUtil.getArea(g)/666.66)));

            List<Polygon> polys = null;
            if(mApp.is_gcj02)
                polys = MapUtil.getGcj02PolygonListFromGeom(m_proj, g, null, 0x00FF0000, 0xFFFF0000);
            else
                polys = MapUtil.getPolygonListFromGeom(m_proj, g, null, 0x00FF0000, 0xFFFF0000);

            if (polys != null && polys.size() > 0){
                for (Polygon p : polys) {
                    m_vdsPolygon.add(p);
                }
            }

            ArrayList<GeoPoint> geoPoints = MapUtil.getGeoPointList(g);
            if(geoPoints != null && geoPoints.size() != 0) {
                long x = 0L;
                long y = 0L;
                for(GeoPoint geo : geoPoints) {
                    x += (long) geo.mLat;
                    y += (long) geo.mLon;
                }
                // Both sums go through long division by the point count before scaling by 1e6, so
                // the remainder is dropped: mLat values 36000000 and 36000001 sum to 72000001,
                // divide to 36000000 and give 36.0.
                gallery.setLat(x / geoPoints.size() / 1e6);
                gallery.setLon(y / geoPoints.size() / 1e6);
            }

        }


        //绘制目标
        for (Media media : medias) {
            if (media.getType() == 1){
                showMediaLayer(media);
            }
        }

        focusAndZoomToGalleryShape(gallery);
        // One dialog is reused across calls. It cannot be cancelled, which keeps the user waiting
        // until the lookup finishes either way.
        if(mProgress == null) {
            mProgress = new ProgressDialog(mContext);
        }

        mProgress.setCancelable(false);
        mProgress.setCanceledOnTouchOutside(false);
        mProgress.setMessage("请稍后...");
        mProgress.show();

        // The name lookup uses the centre computed above, so the shape must be set first. The
        // progress dialog shown above is dismissed in both the result and the error handler; a new
        // path out of this chain must dismiss it too.
        l_2.e(new n_2<String>() {
                    @Override
                    public void a(m<String> e) throws Exception {
                        StringBuffer strGalleryName = new StringBuffer();
                        if(TaskDao.getInstance(mContext).getGalleryName(mApp, gallery.getLon(), gallery.getLat(),
                                strGalleryName, error)) {
                            e.onNext(strGalleryName.toString());
                            e.onComplete();
                        }else {
                            // The error is only reported while the subscription is still live.
                            if(!e.isDisposed()) {
                                e.onError(new Throwable("获取默认名称失败！" + error.toString()));
                            }
                        }
                    }
                }).b(RxJavaUtil.<String>transformerToMain())
                .D(new g_2<String>() {
                    @Override
                    public void accept(String s) throws Exception {
                        if(mProgress != null && mProgress.isShowing()) {
                            mProgress.dismiss();
                        }

                        // A null name is stored as an empty string so later readers get no null.
                        gallery.setName(s == null ? "" : s);
                        if(situationFragment != null) {
                            situationFragment.setPlaceName(gallery.getName());
                        }
                        if(jbxxFragment != null) {
                            jbxxFragment.setOriginGallery(gallery);
                        }
                    }
                }, new g_2<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        if(mProgress != null && mProgress.isShowing()) {
                            mProgress.dismiss();
                        }

                        Toast.makeText(mContext, throwable.getMessage().toString(), Toast.LENGTH_SHORT).show();
                    }
                });

    }



    /**
     * 根据gallery信息刷新地图涂层数据，比如刷新图斑、目标图标对象
     */
    public void refreshLayerDatas(boolean needLocation){
        m_vdsPolygon.clear();
        arrowMarkers.clear();

        showGalleryShapeLayer();
        // In online preview the media list is neither reloaded nor redrawn here, and no locate
        // happens.
        if(!mIsOnlinePreview) {
            medias.clear();
            if (TaskDao.getInstance(mContext).loadMediaListByGalleryId(
                    gallery.getId(), medias, error)) {
                for (Media media : medias) {
                    if (media.getType() == 1 ||
                            media.getType() == 2 ||
                            media.getType() == 5 ||
                            media.getType() == 7){
                        showMediaLayer(media);
                    }
                }
                // Locating only happens after the media list loaded without error.
                if(needLocation) {
                    locate(false);
                }
            }
        }
    }

    @Override
    public void removeLayout() {
        super.removeLayout();
        // The deleted flag is reset so the next detail shown does not inherit it.
        mIsDeleted = false;
        // The map data is cleared only when the layout was actually built.
        if (snapDetailLayout != null){
            mUiContainer.removeView(snapDetailLayout);
            snapDetailLayout = null;
            m_vdsPolygon.clear();
            arrowMarkers.clear();
            playingVideoMaker = null;

            medias.clear();
        }
        if (mGpsUtils != null){
            if (mOnSatelliteListener != null){
                mGpsUtils.removeOnSatelliteListener(mOnSatelliteListener);
            }
        }
        if(mGpsUtils != null) {
            mGpsUtils.removeSatelliteListener();
        }

        if(cloudResultReciver != null) {
            // Each receiver is unregistered only if registered and then nulled, because
            // unregistering a receiver twice throws IllegalArgumentException.
            mContext.unregisterReceiver(cloudResultReciver);
            cloudResultReciver = null;
        }

        if(mGalleryDelReceiver != null) {
            mContext.unregisterReceiver(mGalleryDelReceiver);
            mGalleryDelReceiver = null;
        }

        //释放播放器资源
        try{
            // Errors from releasing the player are ignored so teardown always completes.
            AudioPlayer.release();
        }catch (Exception e) {

        }

    }

    public void resetCloudIcon() {
        // Online preview or a missing request id always shows the plain cloud icon, without a
        // database lookup.
        if(mIsOnlinePreview || TextUtils.isEmpty(gallery.getRequestId())) {
            snapDetailIvCloud.setImageResource(R.drawable.new_cloud_icon_translucent);
        }else {
            CloudServiceRoot root = new CloudServiceRoot();
            root.setRequestId(gallery.getRequestId());
            if(CloudDbManager.getInstance(mContext).getRootCloudQueryFromDbByRequestId(root, strErr)) {
                List<String> doneService = new ArrayList<>();
                List<String> failedService = new ArrayList<>();
                for(CloudService service : root.getCloudServices()) {
                    if(service.state == 1) {
                        doneService.add(service.tag);
                    }else if(service.state == 3) {
                        failedService.add(service.tag);
                    }
                }

                // A single finished service wins over any failures. Any state other than 1 or 3
                // falls through to the in-progress icon.
                if(doneService.size() > 0) { // 有完成的显示结果图标
                    snapDetailIvCloud.setImageResource(R.drawable.new_cloud_result_icon_translucent);
                }else if(failedService.size() == root.getCloudServices().size()) { // 都是失败的
                    snapDetailIvCloud.setImageResource(R.drawable.new_cloud_icon_translucent);
                }else { // 显示进行中
                    snapDetailIvCloud.setImageResource(R.drawable.new_cloud_ing_icon_translucent);
                }
            }
        }
    }

    public void refreshNavIcon() {
        boolean hasMedio = false;
        if(MapUtil.getGeoPointList(gallery) == null) { // 多边形为空时检测多媒体的经纬度信息
            if(mIsOnlinePreview) {
                for(Media m : medias) {
                    // Only type 1 media with both coordinates non-zero count as a place to
                    // navigate to.
                    if(m.getType() == 1 && m.getLat() != 0 && m.getLon() != 0) {
                        hasMedio = true;
                        break;
                    }
                }
            }else {
                // A local list is used so the field list that drives the map markers is not
                // replaced.
                List<Media> medias = new ArrayList<>();
                if (TaskDao.getInstance(mContext).loadMediaListByGalleryId(
                        gallery.getId(), medias, error)) {
                    for(Media m : medias) {
                        if(m.getType() == 1 && m.getLat() != 0 && m.getLon() != 0) {
                            hasMedio = true;
                            break;
                        }
                    }
                }
            }
        }else {
            hasMedio = true;
        }
        if(hasMedio) {
            snapDetailIvNav.setSelected(false);
        }else {
            // Selected means neither the shape nor any media gives a location.
            snapDetailIvNav.setSelected(true);
        }
    }

    /**
     * 设置目标箭头显示状态
     * @param name
     */
    public void setArrowMSEL(String name) {
        // The previous highlight marker and photo-range polygon are removed first, so at most one
        // of each is on the map.
        if(playingVideoMaker != null) {
            m_vdsPolygon.remove(playingVideoMaker);
            playingVideoMaker = null;
        }

        if(playingPolygon != null) {
            m_vdsPolygon.remove(playingPolygon);
            playingPolygon = null;
        }

        // A matching id gets the selected style and centres the map. With an empty name every
        // other marker is restored to its normal style and shown; with any other name the rest are
        // hidden.
        Set<String> keys = arrowMarkers.keySet();
        for(String id : keys) {
            if(id.equals(name)) {
                for (Media media : medias) {
                    if (media.getId().equals(id)) {
                        MapPos mpos = null;
                        if(media.getType() == 1) {
                            arrowMarkers.get(id).setStyle(getSelMSB().buildStyle());
                            arrowMarkers.get(id).setVisible(true);
                            mpos = new MapPos(media.getLon(), media.getLat());
                        } else if(media.getType() == 2) {
                            arrowMarkers.get(id).setStyle(getSelMSB().buildStyle());
                            arrowMarkers.get(id).setVisible(true);
                            if(media.getVideoLocation().itemsList != null && media.getVideoLocation().itemsList.size() > 0) {
                                mpos = new MapPos(media.getVideoLocation().itemsList.get(0).x,
                                        media.getVideoLocation().itemsList.get(0).y);
                            }
                        }
                        else if(media.getType() == 5) {
                            arrowMarkers.get(id).setStyle(getPlaneMSB(R.drawable.icon_photopoint_sel).buildStyle());
                            arrowMarkers.get(id).setVisible(true);
                            // Type 5 media only recentre the map when both coordinates are
                            // non-zero.
                            if(media.getLon() != 0 && media.getLat() != 0) {
                                mpos = new MapPos(media.getLon(), media.getLat());
                            }

                            // A negative azimuth is wrapped once, e.g. -30 becomes 330.
                            double heading = 0;
                            if(Double.valueOf(media.getAzimuth()) < 0)
                                heading = Double.valueOf(media.getAzimuth()) + 360;
                            else
                                heading = Double.valueOf(media.getAzimuth());
                            MapPosVectorVector mapPose = new MapPosVectorVector();
                            PolygonStyleBuilder polystylebuilder = new PolygonStyleBuilder();
                            polystylebuilder.setColor(new Color(0x33FF0000));

                            LineStyleBuilder ls = new LineStyleBuilder();
                            ls.setColor(new Color(0xFF0000FF));
                            ls.setWidth(2);
                            polystylebuilder.setLineStyle(ls.buildStyle());


                            Polygon planeArea = PhotoRangeCalculate.getPhotoRangePolygon(mContext,
                                    m_proj, media.getAltitude(), heading, media.getYuntai(), 77,
                                    media.getLon(), media.getLat(), polystylebuilder.buildStyle());
                            playingPolygon = planeArea;
                            // The range polygon is added only when one could be built; the field
                            // still takes the result, so a null result leaves nothing to remove
                            // next time.
                            if(planeArea!=null) {
                                m_vdsPolygon.add(playingPolygon);
                            }
                        }
                        else if(media.getType() == 7) {
                            arrowMarkers.get(id).setStyle(getPlaneMSB(R.drawable.icon_photopoint_sel).buildStyle());
                            arrowMarkers.get(id).setVisible(true);

                            if(media.getVideoLocation() != null && media.getVideoLocation().itemsList != null && media.getVideoLocation().itemsList.size() > 0) {
                                mpos = new MapPos(media.getVideoLocation().itemsList.get(0).x,
                                        media.getVideoLocation().itemsList.get(0).y);
                            }
                        }

                        if(mpos != null) {
                            moveToCenter(PubDef.MapPos84ToGeoPoint(mpos));
                        }
                        // Only the first media with this id is handled.
                        break;
                    }
                }
            }else {
                if (name.equals("")) {
                    for (Media media : medias) {
                        if (media.getId().equals(id)) {
                            if(media.getType() == 5
                                    || media.getType() == 7) {
                                arrowMarkers.get(id).setStyle(getPlaneMSB(R.drawable.icon_photopoint_normal).buildStyle());
                            }else {
                                arrowMarkers.get(id).setStyle(getNomalMSB().buildStyle());
                            }
                        }
                    }
                    arrowMarkers.get(id).setVisible(true);
                } else {
                    arrowMarkers.get(id).setVisible(false);
                }
            }
        }
    }

    /**
     * 设置底部动作栏显示状态
     */
    public void setBottomActionVisiable(boolean visiable1, boolean visiable2) {
        // The first flag controls the delete area and the second the save area; each is skipped
        // while its view is not yet built.
        if(delPhotoReal != null)
            delPhotoReal.setVisibility(visiable1 ? View.VISIBLE : View.GONE);
        if(savePhotoReal != null)
            savePhotoReal.setVisibility(visiable2 ? View.VISIBLE : View.GONE);
    }

    /**
     * 设置北斗操作栏显示
     * @param visiable
     */
    public void setSnapSaveBtVisiable(boolean visiable) {
        // The two action bars are shown one at a time.
        if(visiable) {
            bdsActionLayout.setVisibility(View.VISIBLE);
            bottomActionLayout.setVisibility(View.GONE);
        }else {
            bdsActionLayout.setVisibility(View.GONE);
            // The bottom bar also stays hidden while mCanCancel is set, not only in online
            // preview.
            if(!mIsOnlinePreview && !mCanCancel) { // 非在线浏览显示底部动作栏
                bottomActionLayout.setVisibility(View.VISIBLE);
            }else { // 在线浏览不显示底部动作栏
                bottomActionLayout.setVisibility(View.GONE);
            }
        }
    }

    class GalleryDelReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing "isAdd" extra counts as an add, so only an explicit false is treated as a
            // deletion.
            boolean isAdd = intent.getBooleanExtra("isAdd", true);
            if(!isAdd) { // 删除
                List<String> photoids = intent.getStringArrayListExtra("taskIds");
                if(photoids != null && gallery != null && gallery.getId() != null && photoids.contains(gallery.getId())) { // 删除了当前查看的任务
                    // This only marks the current gallery; nothing else is changed here.
                    mIsDeleted = true;
                }
            }
        }
    }
}
