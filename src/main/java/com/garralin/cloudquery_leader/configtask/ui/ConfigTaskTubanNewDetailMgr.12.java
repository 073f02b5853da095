package com.garralin.cloudquery_leader.configtask.ui;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import com.garralin.cloudquery_gansu.R;
import com.garralin.cloudquery_leader.BaseLayout;
import com.garralin.cloudquery_leader.cloud.bean.CloudService;
import com.garralin.cloudquery_leader.cloud.bean.CloudServiceRoot;
import com.garralin.cloudquery_leader.cloud.db.CloudDbManager;
import com.garralin.cloudquery_leader.configtask.databus.RxBus;
import com.garralin.cloudquery_leader.configtask.db.ConfigTaskDataManager;
import com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskInfo;
import com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskTuban;
import com.garralin.cloudquery_leader.configtask.db.bean.TaskField;
import com.garralin.cloudquery_leader.configtask.ui.fragment.ConfigTaskAutoUiGroupPhotoFragment;
import com.garralin.cloudquery_leader.dailytask.fragment.base.BaseFragment;
import com.garralin.cloudquery_leader.dailytask.fragment.base.BasePhotoFragment;
import com.garralin.cloudquery_leader.gallery.bean.Media;
import com.garralin.cloudquery_leader.gallery.record.AudioRecordButton;
import com.garralin.cloudquery_leader.permission.annotation.PermissionCancel;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.GeometryUtil;
import com.garralin.cloudquery_leader.util.GpsUtils;
import com.garralin.cloudquery_leader.util.MapUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.cloudquery_leader.widget.scroll.ScrollLayout;
import com.garralin.mobile.datasources.LocalVectorDataSource;
import com.garralin.mobile.vectorelements.Marker;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.io.WKBReader;

import garralin.tdtlibrary.util.GeoPoint;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import com.garralin.cloudquery_leader.gallery.record.AudioPlayer;

/**
 * Detail screen for one config-task tuban. tuBanKeyValue mirrors selected field values so that
 * other methods can read them without searching the field list.
 */
public class ConfigTaskTubanNewDetailMgr extends BaseLayout implements View.OnClickListener, BaseFragment.OnKeyBoardLister {
    ConfigTaskInfo taskInfo;
    ConfigTaskDataManager dataManager;

    ConfigTaskTuban configTaskTuban;
    private ViewGroup snapDetailLayout;
    private ScrollLayout scrollLayout;
    private int maxOffset;
    private int exitOffset;

    private AudioRecordButton audioRecordBt;
    private BasePhotoFragment photoFragment;
    private Marker playingVideoMaker;
    private boolean plotAreaChange;
    private List<Media> medias = new ArrayList<>();
    private Hashtable<String, Marker> arrowMarkers = new Hashtable<>();
    StringBuffer error = new StringBuffer();

    Map<String, String> tuBanKeyValue = new HashMap<>(); //生成图斑的属性集合
    private Media drawMedia;
    private View view_draw; // 生成调查草图按钮
    private TextView tv_draw; // 生成调查草图文字
    private CloudResultReceiver cloudResultReciver; // 云查询成功的广播接受者
    private GalleryDelReceiver mGalleryDelReceiver; // 删除gallery的广播接受者
    private ImageView snapDetailIvNav;
    private ImageView snapDetailIvCloud;
    LocalVectorDataSource m_vdsPolygon = null;

    private GpsUtils mGpsUtils;
    private GpsUtils.OnSatelliteListener mOnSatelliteListener;

    @Override
    public void onContentLayoutHeightChange(int newHeight) {
        super.onContentLayoutHeightChange(newHeight);
        // After a height change, the offsets are applied again and the layout and widgets are
        // repositioned for the current scroll status.
        if (scrollLayout != null) {
            scrollLayout.setMaxOffset(maxOffset);
            scrollLayout.setExitOffset(exitOffset);
            invalidateScrollLayout(scrollLayout.getCurrentStatus());
            refreshWidgetLoc(scrollLayout.getCurrentStatus());
        }
    }

    private boolean mIsOnlinePreview;
    // 录音权限被拒绝
    @PermissionCancel(rquestCode = 12)
    public void permissionCancel() {
        // The toast shows only while the button still records permission as granted, so repeated
        // denials do not repeat it.
        if (audioRecordBt.hasRecordPermission()) {
            audioRecordBt.setHasRecordPromission(false);
            ToastUtil.showMsg(mContext, "权限拒绝后,可能导致功能无法正常使用!");
        }
    }

    public void refreshDrawView() {
        if (taskInfo == null) {
            return;
        }

        // The newest media of type 6 for this gallery comes first because of "order by f_time
        // desc", and it decides the sketch button state.
        String[] args = {tuBanKeyValue.get("f_id"), String.valueOf(6)};
        List<Media> medias = dataManager.selectMedias("f_galleryid=? and f_type = ?", args, "order by f_time desc", null, error);
        if (CollectionUtil.isNotEmpty(medias)) {//含有绘制草图任务
            this.drawMedia = medias.get(0);
            this.tv_draw.setText("查看调查草图");
            view_draw.setSelected(true);
        } else {
            this.drawMedia = null;
            this.tv_draw.setText("生成调查草图");
            view_draw.setSelected(false);
        }
    }

    public void refreshGzlqLayerDatas(double lon, double lat, String shape, String xzqdm, String placeName, String xzqdmsys, String zdmj, String kzxx) {
        for (TaskField field : configTaskTuban.getTaskFields()) {
            if (field.f_fieldname.equals("f_requestid")) {
                // The field value is cast to String, so a non-String value here throws
                // ClassCastException. The request id is cached before the coordinates so that
                // resetCloudIcon can read it.
                tuBanKeyValue.put("f_requestid", field.getValue() == null ? null : (String) field.getValue());
                break;
            }
        }
        int num = 0;
        for (TaskField field : configTaskTuban.getTaskFields()) {//保存标绘信息
            if (field.f_fieldname.equals("f_lat")) {
                field.setValue(lat);
                tuBanKeyValue.put("f_lat", String.valueOf(lat));
                num++;
            } else if (field.f_fieldname.equals("f_lon")) {
                field.setValue(lon);
                tuBanKeyValue.put("f_lon", String.valueOf(lon));
                num++;
            } else if (field.f_fieldname.equals("f_shape1")) {
                field.setValue(shape);
                tuBanKeyValue.put("f_shape1", shape);
                num++;
            } else if (field.f_fieldname.equals("f_shape")) {
                field.setValue(shape);
                tuBanKeyValue.put("f_shape", shape);
                num++;
            }else if (field.f_fieldname.equals("f_xzqdmsys")) {
                // An empty value leaves the stored field as it was, but the field still counts
                // toward the seven.
                if(!TextUtils.isEmpty(xzqdmsys)) {
                    field.setValue(xzqdmsys);
                }
                num++;
            }else if (field.f_fieldname.equals("f_zdmj")) {
                if(!TextUtils.isEmpty(zdmj)) {
                    field.setValue(zdmj);
                }
                num++;
            }else if (field.f_fieldname.equals("f_kzxx")) {
                if(!TextUtils.isEmpty(kzxx)) {
                    field.setValue(kzxx);
                }
                num++;
            }
            // The counter goes up for each matching field even when the new value is empty and
            // left unset. The loop stops once seven matches are seen, so a repeated field name
            // could end it before a later field is reached.
            if (num == 7) {
                break;
            }
        }

        refreshDikuaiView();
        deleteDrawScreenShot();
        refreshDrawView();
        isDrawShap = true;
        // The polygon source and arrow markers are cleared first, so after showLayerData only the
        // newly drawn shape remains.
        m_vdsPolygon.clear();
        arrowMarkers.clear();
        plotAreaChange = true;
        showLayerData();
        saveConfigTuBan();

        if (configTaskTuban != null) {
            int num1 = 0;

            for (TaskField field : configTaskTuban.getTaskFields()) {
                if (field.f_fieldname.equals("f_xzqdm")) {
                    if(!TextUtils.isEmpty(xzqdm)) {
                        field.setValue(xzqdm);
                        setTabRefreashField("f_xzqdm", field.getValue());
                    }
                    num1++;

                } else if (field.f_fieldname.equals("f_xzqmc")) {
                    if(!TextUtils.isEmpty(placeName)) {
                        field.setValue(placeName);
                        setTabRefreashField("f_xzqmc", field.getValue());
                    }
                    num1++;
                }else if (field.f_fieldname.equals("f_zl")) {
                    if(!TextUtils.isEmpty(placeName)) {
                        field.setValue(placeName);
                        setTabRefreashField("f_zl", field.getValue());
                    }
                    num1++;
                }
                // This is the same early stop for the three region fields. f_xzqmc and f_zl both
                // take placeName.
                if (num1 == 3) {
                    break;
                }
            }
            // String.valueOf turns a null f_qllx into the text "null" rather than passing null.
            getZddmAndRefresh(lon,lat,String.valueOf(getTabField("f_qllx")));
        }

        //刷新列表
        RxBus.getInstance().sendDataActoin("刷新数据", "refreshAdapter");
        saveTemp();
        resetCloudIcon();

        focusAndZoomToShapeWithoutMedia();
    }

    private boolean isDrawShap = false;

    public void refreshLayerDatas(String shape, String xzqdm, String placeName, String xzqdmsys) {

        if(shape!=null) {
            byte[] bytes = GeometryUtil.getWkbFromWkt(shape);
            WKBReader wkbReader = new WKBReader();
            Geometry geometry = null;


            try {
                // If parsing fails, the method returns before any field or cached value is
                // changed.
                geometry = wkbReader.read(bytes);
            } catch (Exception e) {
                geometry = null;
                ToastUtil.showMsg(mContext, "加载多边形失败！" + e.toString());
                return;
            }

            ArrayList<GeoPoint> geoPointList = MapUtil.getGeoPointList(geometry);
            // An empty point list aborts here, which also keeps the averaging below from dividing
            // by zero.
            if (geoPointList == null || geoPointList.size() == 0) {
                ToastUtil.showMsgInCenterLong(mContext, "绘制地块信息丢失，请重绘");
                return;
            }
            long latBigSum = 0;
            long lonBigSum = 0;
            for (GeoPoint p : geoPointList) {
                latBigSum += p.mLat;
                lonBigSum += p.mLon;
            }
            // The sums are divided by the point count as longs, so the mean is cut to a whole unit
            // before the scale-down by a million. For example, 39900000 and 39900001 sum to
            // 79800001, divided by 2 that is 39900000, giving 39.9.
            double lat = latBigSum / geoPointList.size() / 1000000d;
            double lon = lonBigSum / geoPointList.size() / 1000000d;

            // A centroid with exactly zero latitude or longitude is treated as a lost shape, so
            // nothing is written.
            if(lat==0||lon==0){
                ToastUtil.showMsgInCenterLong(mContext, "绘制地块信息丢失，请重绘");
                return;
            }
            // The request id is read from the fields only when it is not already cached.
            if (TextUtils.isEmpty(tuBanKeyValue.get("f_requestid"))){
                for (TaskField field : configTaskTuban.getTaskFields()) {
                    if (field.f_fieldname.equals("f_requestid")) {
                        tuBanKeyValue.put("f_requestid", field.getValue() == null ? null : (String) field.getValue());
                        break;
                    }
                }
            }

            tuBanKeyValue.put("f_shape", shape);
            for (TaskField field : configTaskTuban.getTaskFields()) {
                if (field.f_fieldname.equals("f_shape")) {
                    field.setValue(shape);
                    break;
                }
            }
            tuBanKeyValue.put("f_shape1", shape);
            for (TaskField field : configTaskTuban.getTaskFields()) {
                if (field.f_fieldname.equals("f_shape1")) {
                    field.setValue(shape);
                    break;
                }
            }
            if(!TextUtils.isEmpty(xzqdmsys)) {
                for (TaskField field : configTaskTuban.getTaskFields()) {
                    if (field.f_fieldname.equals("f_xzqdmsys")) {
                        field.setValue(xzqdmsys);
                        break;
                    }
                }
            }

            refreshDikuaiView();
            deleteDrawScreenShot();
            refreshDrawView();
            isDrawShap = true;
            m_vdsPolygon.clear();
            arrowMarkers.clear();
            plotAreaChange = true;
            showLayerData();
            saveConfigTuBan();

            // Here the centroid is written after saveConfigTuBan. refreshGzlqLayerDatas writes it
            // before saving.
            int num = 0;
            for (TaskField field : configTaskTuban.getTaskFields()) {//保存标绘信息
                if (field.f_fieldname.equals("f_lat")) {
                    field.setValue(lat);
                    tuBanKeyValue.put("f_lat", String.valueOf(lat));
                    num++;
                } else if (field.f_fieldname.equals("f_lon")) {
                    field.setValue(lon);
                    tuBanKeyValue.put("f_lon", String.valueOf(lon));
                    num++;
                }
                if (num == 2) {
                    break;
                }
            }

            double area = garralin.tdtlibrary.util.Spatialcalculate.toArea(geoPointList);
            NumberFormat nf = new DecimalFormat("##0.0");

            if (configTaskTuban != null) {
                int num1 = 0;

                for (TaskField field : configTaskTuban.getTaskFields()) {
                    if (field.f_fieldname.equals("f_tbmj")) {
                        // The raw area is divided by 666.66, then rounded to one decimal by the
                        // "##0.0" format and parsed back into a double. For example, an area of
                        // 1333.32 gives 2.0.
                        field.setValue(Double.parseDouble(nf.format(area / 666.66)));
                        setTabRefreashField("f_tbmj", field.getValue());
                        num1++;
                    } else if (field.f_fieldname.equals("f_xzqdm")) {
                        if(!TextUtils.isEmpty(xzqdm)) {
                            field.setValue(xzqdm);
                            setTabRefreashField("f_xzqdm", field.getValue());
                        }
                        num1++;

                    } else if (field.f_fieldname.equals("f_xzqmc")) {
                        if(!TextUtils.isEmpty(placeName)) {
                            field.setValue(placeName);
                            setTabRefreashField("f_xzqmc", field.getValue());
                        }
                        num1++;
                    }
                    // f_tbmj counts toward the three even though it is always overwritten, unlike
                    // the region fields.
                    if (num1 == 3) {
                        break;
                    }
                }
            }

            //刷新列表
            RxBus.getInstance().sendDataActoin("刷新数据", "refreshAdapter");
            saveTemp();
            resetCloudIcon();

            focusAndZoomToShapeWithoutMedia();
        }else {
            ToastUtil.showMsgInCenterLong(mContext, "绘制地块信息丢失，请重绘");
        }
    }

    public void refreshLayerDatas(boolean zoom) {
        m_vdsPolygon.clear();
        arrowMarkers.clear();

        showGalleryShapeLayer();

        // In online preview, media are not loaded from the database. The medias list keeps
        // whatever it held, and refreshNavIcon reads it in that mode.
        if (!mIsOnlinePreview) {
            medias.clear();
            List<Media> ms = dataManager.selectMediasByGalleryId(tuBanKeyValue.get("f_id"), error);
            medias.addAll(ms);
            for (Media media : medias) {
                // Only media of types 1, 2 and 5 get a map marker.
                if (media.getType() == 1 || media.getType() == 2 || media.getType() == 5) {
                    showMediaLayer(media);
                }
            }
        }


        if (zoom && !mIsOnlinePreview) {
            locate(false);
        }
    }


    public void refreshNavIcon() {
        boolean hasPoint = false;
        List<GeoPoint> geoPoints = null;
        String strShape = tuBanKeyValue.get("f_shape1");
        if (TextUtils.isEmpty(strShape)) {
            strShape = tuBanKeyValue.get("f_shape");
        }

        geoPoints = MapUtil.getGeoPointList(strShape);
        // With no usable shape, navigation is possible only if some type-1 media has both latitude
        // and longitude non-zero.
        if (geoPoints == null) {
            if (mIsOnlinePreview) {
                for (Media media : medias) {
                    if (media.getType() == 1) {
                        if (media.getLat() != 0 && media.getLon() != 0) {
                            hasPoint = true;
                            break;
                        }
                    }
                }
            } else {
                List<Media> medias = dataManager.selectMediasByGalleryId(tuBanKeyValue.get("f_id"), error);
                for (Media media : medias) {
                    if (media.getType() == 1) {
                        if (media.getLat() != 0 && media.getLon() != 0) {
                            hasPoint = true;
                            break;
                        }
                    }
                }
            }
        } else {
            hasPoint = true;
        }

        if (hasPoint) {
            snapDetailIvNav.setSelected(false);
        } else {
            // The selected state marks the nav icon as having no point to go to.
            snapDetailIvNav.setSelected(true);
        }
    }

    public void refreshPhotoNum(){
        // The refresh applies only to the group photo fragment. Any other fragment type, or null,
        // is skipped.
        if(this.photoFragment==null||!(this.photoFragment instanceof ConfigTaskAutoUiGroupPhotoFragment)){
            return;
        }
        ((ConfigTaskAutoUiGroupPhotoFragment) this.photoFragment).initData(false);
        ((ConfigTaskAutoUiGroupPhotoFragment)this.photoFragment).setGroupCount();
    }
    private boolean mIsDeleted = false;

    @Override
    public void removeLayout() {
        super.removeLayout();

        mIsDeleted = false;

        // Map data and media are cleared only when the layout was actually attached.
        if (snapDetailLayout != null) {
            mUiContainer.removeView(snapDetailLayout);
            snapDetailLayout = null;

            m_vdsPolygon.clear();
            arrowMarkers.clear();

            playingVideoMaker = null;
            medias.clear();
        }

        if (mGpsUtils != null && mOnSatelliteListener != null)
            mGpsUtils.removeOnSatelliteListener(mOnSatelliteListener);
        if (mGpsUtils != null)
            mGpsUtils.removeSatelliteListener();
        // Receivers are nulled after unregistering, so a second removeLayout does not unregister
        // them again. unregisterReceiver throws for a receiver that is not registered.
        if (cloudResultReciver != null) {
            mContext.unregisterReceiver(cloudResultReciver);
            cloudResultReciver = null;
        }

        if (mGalleryDelReceiver != null) {
            mContext.unregisterReceiver(mGalleryDelReceiver);
            mGalleryDelReceiver = null;
        }
        // Any exception from stopping audio is swallowed, so teardown still finishes.
        try {
            AudioPlayer.stop();
        }catch (Exception e){
        }
    }
    private StringBuffer strErr = new StringBuffer();

    public void resetCloudIcon() {
        // Online preview, or a missing request id, always shows the plain cloud icon.
        if (mIsOnlinePreview || TextUtils.isEmpty(tuBanKeyValue.get("f_requestid"))) {
            snapDetailIvCloud.setImageResource(R.drawable.new_cloud_icon_translucent);
            return;
        }
        CloudServiceRoot root = new CloudServiceRoot();
        root.setRequestId(tuBanKeyValue.get("f_requestid"));
        // If the database lookup fails, the icon keeps its previous image.
        if (CloudDbManager.getInstance(mContext).getRootCloudQueryFromDbByRequestId(root, strErr)) {
            List<String> hasResults = new ArrayList<>();
            List<String> finishTask = new ArrayList<>();
            // A state of 1 on any service shows the result icon first. If every service is in
            // state 3, the plain icon is shown, and this also happens for an empty service list,
            // since 0 equals 0. Anything else shows the in-progress icon.
            for (CloudService cloudService : root.getCloudServices()) {
                if (cloudService.state == 1) {
                    hasResults.add(cloudService.tag);
                }
                if (cloudService.state == 3) {
                    finishTask.add(cloudService.tag);
                }
            }
            if (hasResults.size() > 0) {
                snapDetailIvCloud.setImageResource(R.drawable.new_cloud_result_icon_translucent);
            } else if (finishTask.size() == root.getCloudServices().size()) {
                snapDetailIvCloud.setImageResource(R.drawable.new_cloud_icon_translucent);
            } else {
                snapDetailIvCloud.setImageResource(R.drawable.new_cloud_ing_icon_translucent);
            }
        }

    }

    class GalleryDelReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            // A missing isAdd extra counts as an add, so nothing is read.
            boolean isAdd = intent.getBooleanExtra("isAdd", true);
            if (!isAdd) {
                intent.getStringArrayListExtra("taskIds");
            }
        }
    }
}
