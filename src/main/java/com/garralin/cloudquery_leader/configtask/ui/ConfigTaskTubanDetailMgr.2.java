package com.garralin.cloudquery_leader.configtask.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.garralin.cloudquery_gansu.R;
import com.garralin.cloudquery_leader.MainActivity;
import com.garralin.cloudquery_leader.BaseLayout;
import com.garralin.cloudquery_leader.app.Common;
import com.garralin.cloudquery_leader.app.GeoBound;
import com.garralin.cloudquery_leader.app.PubDef;
import com.garralin.cloudquery_leader.cloud.bean.CloudAnalyzeMode;
import com.garralin.cloudquery_leader.configtask.db.ConfigTaskDataManager;
import com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskTuban;
import com.garralin.cloudquery_leader.configtask.db.bean.RegionEntity;
import com.garralin.cloudquery_leader.configtask.db.bean.TaskField;
import com.garralin.cloudquery_leader.dailytask.fragment.base.BaseFragment;
import com.garralin.cloudquery_leader.gallery.bean.Gallery;
import com.garralin.cloudquery_leader.gallery.bean.Media;
import com.garralin.cloudquery_leader.gallery.record.AudioRecordButton;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.DensityUtil;
import com.garralin.cloudquery_leader.util.GCJ02Util;
import com.garralin.cloudquery_leader.util.GpsUtils;
import com.garralin.cloudquery_leader.util.MapUtil;
import com.garralin.cloudquery_leader.util.ProgressDilogUtil;
import com.garralin.cloudquery_leader.util.StringUtil;
import com.garralin.cloudquery_leader.util.ThreadUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.cloudquery_leader.widget.scroll.ScrollLayout;
import com.garralin.mobile.core.MapPos;
import com.garralin.mobile.datasources.LocalSpatialIndexType;
import com.garralin.mobile.datasources.LocalVectorDataSource;
import com.garralin.mobile.layers.VectorElementEventListener;
import com.garralin.mobile.layers.VectorLayer;
import com.garralin.mobile.projections.Projection;
import com.garralin.mobile.styles.MarkerStyleBuilder;
import com.garralin.mobile.ui.VectorElementClickInfo;
import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.GeometryFactory;

import garralin.tdtlibrary.util.GeoPoint;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import app.location2.LocationStateUpdater;
import app.location2.LocationOverlay;
import org.json.JSONException;
import org.json.JSONObject;
import app.log.LogUtils2;

public class ConfigTaskTubanDetailMgr extends BaseLayout implements View.OnClickListener, BaseFragment.OnKeyBoardLister {

    ConfigTaskDataManager dataManager;
    private ViewGroup snapDetailLayout;
    private RelativeLayout snapDetailWidgets;
    private ImageView snapDetailIvFocus;
    private ImageView snapDetailIvLocate;
    private ImageView snapDetailIvCloud;
    private ImageView snapDetailIvNav;

    private ScrollLayout scrollLayout;
    private TextView wyTitle;
    private TextView tab2TitleTv;
    private View tab2TitleView;
    private TextView photoTitle;
    private TextView tvDikuai;
    private ImageView ivDikuai;
    private TextView tv_draw;
    private View view_draw;

    private LinearLayout bottomActionLayout;
    private LinearLayout bottomAction;
    private LinearLayout delPhotoReal;
    private LinearLayout savePhotoReal;
    private LinearLayout changePhotoReal;
    private LinearLayout backPhotoReal;

    private LinearLayout photoSnapDetail;
    private LinearLayout wySnapDetail;
    private LinearLayout wjbsJbxxDetail;

    private LinearLayout task_2_task;
    private LinearLayout task_detail_video_ll;

    private ImageView backSnapDetail;
    private ImageView ivSync;//同步操作

    private Button bottomCancelShareBtn, bottomSaveShareBtn;//分享底部按钮
    private AudioRecordButton audioRecordBt;//录音
    private View dikuaiImg;//底块对应的小图
    private ImageView task_detail_video_iv;//视频
    private TextView task_detail_video_tv;
    private ImageView iv_satellite;
    private TextView tv_satellite;

    private List<Media> medias = new ArrayList<>();
    ConfigTaskTuban configTaskTuban;
    ProgressDialog mProgressDialog;
    LocalVectorDataSource m_vdsPolygon = null;
    private VectorLayer m_layerPolygon = null;
    StringBuffer error = new StringBuffer();

    private int maxOffset;
    private int exitOffset;
    private boolean mIsOnlinePreview;         //是否是在线预览
    private GpsUtils.OnSatelliteListener mOnSatelliteListener;
    private GpsUtils mGpsUtils;


    private LocationOverlay myLocationOverlay;//定位

    private List<RegionEntity> workAreaList = new ArrayList<>();
    private RegionEntity chosenRegion;

    Map<String, String> tuBanKeyValue = new HashMap<>();

    /**
     * 确定归属行政区
     */
    private void chooseWorkArea() {
        // With no regions loaded, chosenRegion keeps whatever value it had before.
        if (workAreaList == null || workAreaList.size() == 0) {
            return;
        }
        String xzqdm = "";
        // The first field named f_xzqdm decides the code. Every field must have a non-null
        // f_fieldname, or equals throws.
        for (TaskField field : configTaskTuban.getTaskFields()) {
            if (field.f_fieldname.equals("f_xzqdm")) {
                xzqdm = StringUtil.getString(String.valueOf(field.getValue()), "null", "");
                break;
            }
        }
        //1、如果底图中有行政编码
        if (!TextUtils.isEmpty(xzqdm)) {
            for (RegionEntity entity : workAreaList) {
                if (xzqdm.equals(entity.getCode())) {
                    chosenRegion = entity;
                    break;
                }
            }
        }
        //2、底图中没有行政编码，获取定位信息
        else {
            double lon = 0;
            double lat = 0;
            if (myLocationOverlay == null)
            {
                myLocationOverlay = mApp.getMyLocationOverlay();
            }
            if (myLocationOverlay != null) {
                AtomicInteger rstLocState = new AtomicInteger();
                LocationStateUpdater.updateLocationState(myLocationOverlay,
                        Common.IS_LOCATE_BY_CELL,
                        mApp.getGaodeLocation(), 60000L,
                        mApp.getGaodedLocationTime(),
                        200, rstLocState);//更新状态
                // States 1 and 3 leave lon and lat at 0, which makes the search below pick the
                // default region.
                if (rstLocState.get() == 3
                        || rstLocState.get() == 1)//错误或无效
                {
                } else {
                    GeoPoint loc = myLocationOverlay.getCurrentPoint();
                    if (loc == null || loc.getLatitudeE6() == 0 || loc.getLongitudeE6() == 0)//错误或无效
                    {
                    } else {
                        // When is_gcj02 is set, the fix is shifted from WGS84 to GCJ-02 before the
                        // bounds test. The region boxes must then be in that same system.
                        MapPos mapPos = PubDef.GeoPointToMapPos84((mApp.is_gcj02) ? GCJ02Util.gps84ToGcj02Geo(loc) : loc);
                        lon = mapPos.getX();
                        lat = mapPos.getY();
                    }
                }
            }
            //判断定位经纬度是否在任一行政区内，确定其归属行政区
            if (lon > 0 && lat > 0) {
                for (RegionEntity entity : workAreaList) {
                    // The bounds test uses strict inequalities, so a point exactly on a box edge
                    // matches no region. When boxes overlap, the first region in list order wins.
                    if (lon < entity.getXmax() &&
                            lon > entity.getXmin() &&
                            lat < entity.getYmax() &&
                            lat > entity.getYmin()) {
                        chosenRegion = entity;
                        break;
                    }
                }
            }
            //3、定位经纬度也没落在任何行政区内， 设置默认行政区
            if (chosenRegion == null) {
                chosenRegion = workAreaList.get(0);
            }
        }
        // This also covers an f_xzqdm code that matches no region code, so chosenRegion is never
        // left null once workAreaList has entries.
        if (chosenRegion == null) {
            chosenRegion = workAreaList.get(0);
        }
    }

    private void deleteDrawScreenShot() {
        String selection = "f_galleryid=? and f_type = ?";
        // This removes the media rows of type 6 that belong to this tuban's f_id.
        String[] selectionArgs = {tuBanKeyValue.get("f_id"), String.valueOf(6)};
        dataManager.deleteMedia(selection, selectionArgs);
    }

    /**
     * 聚焦并缩放到Gallery对应的区域 优先聚焦到其挂载的区域，如果没有则聚焦到其照片所在的区域
     */
    private boolean focusAndZoomToGalleryShapeOrMedia(Gallery gallery) {
        if (gallery == null) {
            return false;
        }

        ArrayList<GeoPoint> points = new ArrayList<>();
        ArrayList<GeoPoint> geoPointsTemp1 = MapUtil.getGeoPointList(gallery.getShape());
        ArrayList<GeoPoint> geoPointsTemp2 = MapUtil.getGeoPointList(gallery.getShape1());
        // Both outlines are merged, and the zoom bound covers shape and shape1 together.
        if (geoPointsTemp1 != null) {
            points.addAll(geoPointsTemp1);
        }
        if (geoPointsTemp2 != null) {
            points.addAll(geoPointsTemp2);
        }
        if (CollectionUtil.isNotEmpty(points)) {//优先聚焦到底块的范围
            zoomToBound(points);
            return true;
        } else {//如果底块没有点，则聚焦到照片所在的位置

            // Only type-1 media count as photo positions here. If there are none, false is
            // returned and the map is not moved.
            ArrayList<GeoPoint> pList = new ArrayList<>();
            for (Media media : medias) {
                if (media.getType() == 1) {
                    // GeoPoint takes latitude first, both in E6 units. The int cast truncates, so
                    // 30.1234567 becomes 30123456.
                    pList.add(new GeoPoint((int) (media.getLat() * 1e6), (int) (media.getLon() * 1e6)));
                }
            }
            if (CollectionUtil.isNotEmpty(pList)) {
                zoomToBound(pList);
                return true;
            }
        }
        return false;
    }

    /**
     * This marker uses the given drawable id, sized 26 with DPI scaling.
     */
    private MarkerStyleBuilder getPlaneMSB(int classification) {
        MarkerStyleBuilder markerStyleBuilder = new MarkerStyleBuilder();
        markerStyleBuilder.setBitmap(PubDef.resIdToGwBitmap(mContext, classification));
        markerStyleBuilder.setScaleWithDPI(true);
        markerStyleBuilder.setSize(26);
        return markerStyleBuilder;
    }

    private MarkerStyleBuilder getNomalMSB() {
        MarkerStyleBuilder markerStyleBuilder = new MarkerStyleBuilder();
        markerStyleBuilder.setBitmap(PubDef.resIdToGwBitmap(mContext, R.drawable.picture_arrow_0));
        markerStyleBuilder.setScaleWithDPI(true);
        markerStyleBuilder.setSize(18);
        return markerStyleBuilder;
    }

    private MarkerStyleBuilder getCenterMSB() {
        MarkerStyleBuilder markerStyleBuilder = new MarkerStyleBuilder();
        markerStyleBuilder.setBitmap(PubDef.resIdToGwBitmap(mContext, R.drawable.icon_red_star));
        markerStyleBuilder.setScaleWithDPI(true);
        markerStyleBuilder.setSize(18);
        // The star is anchored at (0, 0), unlike the other markers, which keep the default anchor.
        markerStyleBuilder.setAnchorPoint(0, 0);
        return markerStyleBuilder;
    }

    private MarkerStyleBuilder getSelMSB() {
        MarkerStyleBuilder markerStyleBuilder = new MarkerStyleBuilder();
        markerStyleBuilder.setBitmap(PubDef.resIdToGwBitmap(mContext, R.drawable.sel_picture_arrow_0));
        markerStyleBuilder.setScaleWithDPI(true);
        markerStyleBuilder.setSize(18);
        return markerStyleBuilder;
    }

    private Projection m_proj;

    private com.vividsolutions.jts.geom.Polygon getWktPolygonByPos(List<MapPos> listSelect) {
        Coordinate[] coords = new Coordinate[listSelect.size() + 1];
        for (int i = 0; i < listSelect.size(); i++) {
            coords[i] = new Coordinate(listSelect.get(i).getX(), listSelect.get(i).getY());
        }
        // The first coordinate is repeated at the end because a JTS LinearRing must be closed. JTS
        // also needs at least four ring points, so listSelect must hold at least three positions.
        coords[coords.length - 1] = coords[0];
        GeometryFactory fac = new GeometryFactory();
        com.vividsolutions.jts.geom.Polygon g = fac
                .createPolygon(
                        fac.createLinearRing(coords),
                        null);
        return g;
    }

    private void initLayer() {
        // Polygons go into a local source with a KD-tree spatial index using m_proj, so m_proj
        // must be set before this runs.
        m_vdsPolygon = new LocalVectorDataSource(m_proj, LocalSpatialIndexType.LOCAL_SPATIAL_INDEX_TYPE_KDTREE);
        m_layerPolygon = new VectorLayer(m_vdsPolygon);
        ((MainActivity) mContext).getMapView().getLayers().add(m_layerPolygon);
        m_layerPolygon.setVisible(true);
        m_layerPolygon.setVectorElementEventListener(new VectorElementEventListener() {
            @Override
            public boolean onVectorElementClicked(VectorElementClickInfo info) {
                // Returning false leaves the click unhandled by this layer.
                return false;
            }
        });
    }

    private void initUI() {
        // The layout is inflated only once and reused, but its views are looked up again on every
        // call.
        if (snapDetailLayout == null) {
            snapDetailLayout = ((ViewGroup) LayoutInflater.from(mContext).inflate(R.layout.config_task_detail_layout, null));
        }
        backSnapDetail = (ImageView) snapDetailLayout.findViewById(R.id.back_config_task_detail);
        scrollLayout = (ScrollLayout) snapDetailLayout.findViewById(R.id.scroll_layout);//底块详情滑动UI
        photoSnapDetail = (LinearLayout) snapDetailLayout.findViewById(R.id.photo_snap_detail);
        wySnapDetail = (LinearLayout) snapDetailLayout.findViewById(R.id.wy_snap_detail);

        wyTitle = (TextView) snapDetailLayout.findViewById(R.id.wyTitle);
        tab2TitleTv = (TextView) snapDetailLayout.findViewById(R.id.tab_2_tv);
        tab2TitleView = snapDetailLayout.findViewById(R.id.tab_2);
        photoTitle = (TextView) snapDetailLayout.findViewById(R.id.tv_photo_title);
        wjbsJbxxDetail = (LinearLayout) snapDetailLayout.findViewById(R.id.wjbs_jbxx_detail);
        iv_satellite = (ImageView) snapDetailLayout.findViewById(R.id.activity_selfcamera_iv_satellite);
        tv_satellite = (TextView) snapDetailLayout.findViewById(R.id.activity_selfcamera_tv_satellite);
        // The listener is created once so later calls reuse the same instance. It is registered
        // only when mGpsUtils already exists.
        if (mOnSatelliteListener == null) {
            mOnSatelliteListener = new GpsUtils.OnSatelliteListener() {

                @Override
                public void onSatelliteChange() {
                    GpsUtils.refreshSatellite(iv_satellite, tv_satellite);
                }
            };
        }
        if (mGpsUtils != null) {
            mGpsUtils.addOnSatelliteListener(mOnSatelliteListener);
        }
        //多组按钮
        snapDetailWidgets = (RelativeLayout) snapDetailLayout.findViewById(R.id.snap_detail_widgets);
        snapDetailIvFocus = (ImageView) snapDetailLayout.findViewById(R.id.snap_detail_iv_focus);
        snapDetailIvLocate = (ImageView) snapDetailLayout.findViewById(R.id.snap_detail_iv_locate);
        snapDetailIvCloud = (ImageView) snapDetailLayout.findViewById(R.id.snap_detail_iv_cloud);
        snapDetailIvNav = (ImageView) snapDetailLayout.findViewById(R.id.snap_detail_iv_nav);
        ivSync = (ImageView) snapDetailLayout.findViewById(R.id.iv_task_detail_sync);

        bottomActionLayout = (LinearLayout) snapDetailLayout.findViewById(R.id.bottom_action_layout);
        delPhotoReal = (LinearLayout) snapDetailLayout.findViewById(R.id.del_photo_real);
        savePhotoReal = (LinearLayout) snapDetailLayout.findViewById(R.id.save_photo_real);
        changePhotoReal = (LinearLayout) snapDetailLayout.findViewById(R.id.change_photo_real);
        backPhotoReal = (LinearLayout) snapDetailLayout.findViewById(R.id.back_photo_real);

        // The panel may open to half the real screen height plus 54dp. For example, a 1920px
        // screen at density 3 gives 960 + 162 = 1122px.
        maxOffset = (int) (DensityUtil.getRealHeight(mContext) * 0.5) + DensityUtil.dip2px(mContext, 54);
        scrollLayout.setMaxOffset(maxOffset);
        // At density 3, 104dp is 312px.
        exitOffset = DensityUtil.dip2px(mContext, 104);
        scrollLayout.setExitOffset(exitOffset);
        scrollLayout.setIsSupportExit(true);
        scrollLayout.setAllowHorizontalScroll(false);
        scrollLayout.setOnScrollChangedListener(mOnScrollChangedListener);
        // The panel is opened before refreshWidgetLoc so the map widgets are placed for the
        // current status.
        scrollLayout.setToOpen();

        bottomSaveShareBtn = (Button) snapDetailLayout.findViewById(R.id.bottom_save_share);
        bottomCancelShareBtn = (Button) snapDetailLayout.findViewById(R.id.bottom_cancel_share);

        bottomAction = (LinearLayout) snapDetailLayout.findViewById(R.id.bottom_action);
        task_2_task = (LinearLayout) snapDetailLayout.findViewById(R.id.task_2_task);
        audioRecordBt = (AudioRecordButton) snapDetailLayout.findViewById(R.id.audioRecord_bt);
        dikuaiImg = snapDetailLayout.findViewById(R.id.dikuai_img);
        ivDikuai = (ImageView) snapDetailLayout.findViewById(R.id.iv_dikuai);
        tvDikuai = (TextView) snapDetailLayout.findViewById(R.id.tv_dikuai);
        view_draw = snapDetailLayout.findViewById(R.id.view_draw);
        tv_draw = (TextView) snapDetailLayout.findViewById(R.id.tv_draw);
        task_detail_video_ll = (LinearLayout) snapDetailLayout.findViewById(R.id.task_detail_video_ll);
        task_detail_video_iv = (ImageView) snapDetailLayout.findViewById(R.id.task_detail_video_iv);
        task_detail_video_tv = (TextView) snapDetailLayout.findViewById(R.id.task_detail_video_tv);
        refreshWidgetLoc(scrollLayout.getCurrentStatus());
        bindClick();
        // initLayer adds a new polygon layer each time initUI runs.
        initLayer();
    }

    private void getCloudTaskInfo(boolean isAgain, boolean isSync) {
        // The progress dialog is created lazily and reused. It is shown on the calling thread
        // before the fetch runs on a worker thread.
        if (mProgressDialog == null) {
            mProgressDialog = ProgressDilogUtil.getProgressDialog(mContext);
        }
        mProgressDialog.setTitle("数据获取中");
        mProgressDialog.show();
        ThreadUtil.runOnSubThreadC(new CloudInfoFetcher(this, isAgain, isSync));
    }


    /**
     * 构造要展示的分析类型json
     */
    private String getDistplayAnalyzeTypeJson(String cloudData) {
        JSONObject json = new JSONObject();
        try {
            // The result has one key, the display name of analyze mode 1, mapped to cloudData. If
            // put fails, "{}" is returned.
            json.put(CloudAnalyzeMode.getCloudAnalyzeModeName(mContext, 1), cloudData);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    //导航 1-百度 其他-高德
    private void intoGuideMap(int mode, PubDef.GwPoint point) {
        Intent intent = new Intent();
        StringBuffer sErr = new StringBuffer();
        Uri uri;
        // Mode 1 opens Baidu Maps and any other value opens Amap. Both URIs put latitude before
        // longitude.
        if (mode == 1) {
            if (mApp.getSurveyLogic().getBaiDu(point, sErr)) {
                uri = Uri.parse("baidumap://map/navi?location=" + point.dLat + "," + point.dLon);
            } else {
                ToastUtil.showMsg(mContext, "导航失败" + sErr.toString());
                LogUtils2.writeCrashLog(mContext, "百度导航失败" + sErr.toString());
                return;
            }
        } else {
            if (mApp.getSurveyLogic().getGaoDe(point, sErr)) {
                uri = Uri.parse("androidamap://route?sourceApplication=softname" + "&dlat=" + point.dLat + "&dlon=" + point.dLon
                        + "&dname=目的地&dev=0&m=0&t=2&showType=1");
            } else {
                ToastUtil.showMsg(mContext, "导航失败" + sErr.toString());
                LogUtils2.writeCrashLog(mContext, "高德导航失败" + sErr.toString());
                return;
            }
        }
        intent.setData(uri);
        // This throws ActivityNotFoundException if no installed app handles the URI, and nothing
        // here catches it.
        mContext.startActivity(intent);
    }

    private PubDef.GwPoint getGalleryCenter() {
        PubDef.GwPoint gwPoint = new PubDef.GwPoint();
        // The f_shape1 outline wins whenever it is non-empty. The f_shape outline is read only
        // when f_shape1 is empty or absent.
        String key = TextUtils.isEmpty(tuBanKeyValue.get("f_shape1")) ? "f_shape" : "f_shape1";//shape1为空 则取shape
        ArrayList<GeoPoint> list = MapUtil.getGeoPointList(tuBanKeyValue.get(key));
        // Lookup order is outline centre, then the f_lon/f_lat fields, then the first type-1
        // photo. If none of them gives a point, the new GwPoint is returned unfilled.
        if (list != null) { //有底块。
            GeoBound geoBound = new GeoBound(list);
            if (geoBound.mGeoCenter != null) {
                gwPoint = PubDef.GeoPointToGwPoint(geoBound.mGeoCenter);
            } else {
                double lon = 0;
                double lat = 0;
                for (int i = 0; i < list.size(); i++) {
                    lat = lat + list.get(i).getLatitudeE6();
                    lon = lon + list.get(i).getLongitudeE6();
                }
                lon = lon / list.size();
                lat = lat / list.size();
                // The E6 sums are averaged and cut to whole E6 units before scaling. For example,
                // latitudes of 30000000 and 30000003 average to 30000001.5, which becomes 30000001
                // and then 30.000001.
                gwPoint.dLon = (int) lon / 1e6;
                gwPoint.dLat = (int) lat / 1e6;
            }
        } else if (StringUtil.getDouble(tuBanKeyValue.get("f_lon"), 0) > 0 && StringUtil.getDouble(tuBanKeyValue.get("f_lat"), 0) > 0) {//有经纬度
            gwPoint.dLon = StringUtil.getDouble(tuBanKeyValue.get("f_lon"), 0);
            gwPoint.dLat = StringUtil.getDouble(tuBanKeyValue.get("f_lat"), 0);
        } else {//拿照片的经纬度
            // An online preview reads photos only from the in-memory list. Otherwise the media
            // rows for this f_id are read from the database.
            if (mIsOnlinePreview) {
                for (Media media : medias) {
                    if (media.getType() == 1) {
                        gwPoint.dLon = media.getLon();
                        gwPoint.dLat = media.getLat();
                        break;
                    }
                }
            } else {
                List<Media> mediaList = dataManager.selectMediasByGalleryId(tuBanKeyValue.get("f_id"), error);
                for (Media media : mediaList) {
                    if (media.getType() == 1) {
                        gwPoint.dLon = media.getLon();
                        gwPoint.dLat = media.getLat();
                        break;
                    }
                }
            }
        }
        return gwPoint;
    }

    private void invalidateScrollLayout(ScrollLayout.Status status) {
        // Any status other than OPENED, EXIT or CLOSED leaves the panel unchanged.
        switch (status) {
            case OPENED:
                scrollLayout.setToOpen();
                break;
            case EXIT:
                scrollLayout.setToExit();
                break;
            case CLOSED:
                scrollLayout.setToClosed();
                break;
        }
    }
}
