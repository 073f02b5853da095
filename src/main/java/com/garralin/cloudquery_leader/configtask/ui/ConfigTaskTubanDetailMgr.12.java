package com.garralin.cloudquery_leader.configtask.ui;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;
import com.garralin.cloudquery_gansu.R;
import com.garralin.cloudquery_leader.BaseLayout;
import com.garralin.cloudquery_leader.cloud.bean.CloudService;
import com.garralin.cloudquery_leader.cloud.bean.CloudServiceRoot;
import com.garralin.cloudquery_leader.cloud.db.CloudDbManager;
import com.garralin.cloudquery_leader.configtask.db.ConfigTaskDataManager;
import com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskInfo;
import com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskTuban;
import com.garralin.cloudquery_leader.configtask.db.bean.TaskField;
import com.garralin.cloudquery_leader.configtask.ui.fragment.ConfigTaskAutoJbxxFragment;
import com.garralin.cloudquery_leader.configtask.ui.fragment.ConfigZjdJbxxFragment;
import com.garralin.cloudquery_leader.configtask.ui.fragment.ConfigZjdPhotoFragment;
import com.garralin.cloudquery_leader.configtask.ui.fragment.ConfigZjdWy3Fragment;
import com.garralin.cloudquery_leader.dailytask.fragment.base.BaseFragment;
import com.garralin.cloudquery_leader.dailytask.fragment.base.BaseJbxxFragment;
import com.garralin.cloudquery_leader.dailytask.fragment.base.BasePhotoFragment;
import com.garralin.cloudquery_leader.dailytask.fragment.base.BaseWithAudioFragment;
import com.garralin.cloudquery_leader.gallery.bean.Media;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.GeometryUtil;
import com.garralin.cloudquery_leader.util.GpsUtils;
import com.garralin.cloudquery_leader.util.MapUtil;
import com.garralin.cloudquery_leader.util.RxJavaUtil;
import com.garralin.cloudquery_leader.util.StringUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.mobile.datasources.LocalVectorDataSource;
import com.garralin.mobile.vectorelements.Marker;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.io.WKBReader;

import garralin.tdtlibrary.util.GeoPoint;
import garralin.tdtlibrary.util.Spatialcalculate;

import h8.l_2;
import h8.m;
import h8.n_2;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import l8.g_2;

import app.db2.RegionDb;
import com.garralin.cloudquery_leader.gallery.record.AudioPlayer;

public class ConfigTaskTubanDetailMgr extends BaseLayout implements
        View.OnClickListener, BaseFragment.OnKeyBoardLister {
    private List<Media> medias = new ArrayList<Media>();
    LocalVectorDataSource m_vdsPolygon = null;// 多边型
    private Hashtable<String, Marker> arrowMarkers = new Hashtable<String, Marker>();
    ConfigTaskTuban configTaskTuban;
    ConfigTaskInfo taskInfo;

    Map<String, String> tuBanKeyValue = new HashMap<>();
    StringBuffer error = new StringBuffer();
    BaseJbxxFragment jbxxFragment;
    BaseWithAudioFragment situationFragment;
    private BasePhotoFragment photoFragment;
    private ViewGroup snapDetailLayout;
    private ImageView snapDetailIvCloud;
    private ImageView snapDetailIvNav;
    private Marker playingVideoMaker;
    // 是否在绘制多边形
    private boolean isDrawShap = false;
    private boolean mIsDeleted = false;
    ConfigTaskDataManager dataManager;
    private boolean plotAreaChange;

    private StringBuffer strErr = new StringBuffer();
    private CloudResultReceiver cloudResultReciver;
    private GalleryDeleteReceiver mGalleryDelReceiver;
    private GpsUtils mGpsUtils;
    // 卫星变化监听器
    private GpsUtils.OnSatelliteListener mOnSatelliteListener;
    private boolean mIsOnlinePreview;// 是否是在线数据
    private ProgressDialog mProgress;

    /**
     * 重置云查询图标
     */
    public void resetCloudIcon() {
        // Online previews and records without a request id always show the plain cloud icon.
        if (mIsOnlinePreview || TextUtils.isEmpty(tuBanKeyValue.get("f_requestid"))) {
            snapDetailIvCloud
                    .setImageResource(R.drawable.new_cloud_icon_translucent);
            return;
        }
        CloudServiceRoot root = new CloudServiceRoot();
        root.setRequestId(tuBanKeyValue.get("f_requestid"));
        // If the lookup fails, the icon keeps whatever it showed before.
        if (CloudDbManager.getInstance(mContext)
                .getRootCloudQueryFromDbByRequestId(root, strErr)) {
            List<String> sddoingTags = new ArrayList<String>();
            List<String> sdfinishTags = new ArrayList<String>();
            List<CloudService> cloudservices = root.getCloudServices();
            for (CloudService item : cloudservices) {
                int state = item.state;
                if (state == 1) {
                    sddoingTags.add(item.tag);
                } else if (state == 3) {
                    sdfinishTags.add(item.tag);
                }
            }
            // Any service in state 1 takes priority. All services in state 3, including an empty
            // list, show the plain icon. Any other mix shows the in-progress icon.
            if (sddoingTags.size() > 0) {
                snapDetailIvCloud
                        .setImageResource(R.drawable.new_cloud_result_icon_translucent);
            } else if (sdfinishTags.size() == cloudservices.size()) {
                snapDetailIvCloud
                        .setImageResource(R.drawable.new_cloud_icon_translucent);
            } else {
                snapDetailIvCloud
                        .setImageResource(R.drawable.new_cloud_ing_icon_translucent);
            }
        }

    }

    /**
     * 更新图斑形状，并据此重新计算中心点、面积、行政区代码和权属单位
     */
    public void refreshLayerDatasBeifen(String shape, final String f_xzqid,
                                        final String f_qsdw) {

        // Only fills the request id when it is missing, so resetCloudIcon below can find it.
        if (TextUtils.isEmpty(tuBanKeyValue.get("f_requestid"))) {
            for (TaskField tasfield : configTaskTuban.getTaskFields()) {
                if (tasfield.f_fieldname.equals("f_requestid")) {
                    tuBanKeyValue.put("f_requestid",
                            tasfield.getValue() == null ? null : (String) tasfield.getValue());
                    break;
                }

            }
        }
        // f_shape and f_shape1 get the same value; refreshNavIcon reads f_shape1 first and falls
        // back to f_shape.
        tuBanKeyValue.put("f_shape", shape);
        for (TaskField tasfield : configTaskTuban.getTaskFields()) {
            if (tasfield.f_fieldname.equals("f_shape")) {
                tasfield.setValue(shape);
                break;
            }

        }

        tuBanKeyValue.put("f_shape1", shape);
        for (TaskField tasfield : configTaskTuban.getTaskFields()) {
            if (tasfield.f_fieldname.equals("f_shape1")) {
                tasfield.setValue(shape);
                break;
            }

        }
        if (shape != null && !shape.equals("")) {
        }

        refreshDikuaiView();
        deleteDrawScreenShot();
        refreshDrawView();

        isDrawShap = true;
        // Clears the old polygon and arrow markers so showLayerData draws only the new shape.
        m_vdsPolygon.clear();
        arrowMarkers.clear();
        plotAreaChange = true;
        showLayerData();
        // Called before the centre, area, region code and owner fields below are rewritten;
        // saveTemp at the end runs after them.
        this.jbxxFragment.save(null);
        // A null shape leaves the centre, area and region fields unchanged, but the record is
        // still saved and the dialog shown.
        if (shape != null) {
            byte[] wkb = GeometryUtil.getWkbFromWkt(shape);
            WKBReader reader = new WKBReader();
            Geometry geom = null;
            try {
                geom = reader.read(wkb);
            } catch (Exception e) {
                ToastUtil.showMsg(mContext, "加载多边形失败！" + e.toString());
                // A WKB parse failure returns here, so saveTemp, the cloud icon reset, the zoom
                // and the progress dialog are all skipped.
                return;
            }

            final ArrayList<GeoPoint> globalPoints = MapUtil.getGeoPointList(geom);
            // An empty point list likewise leaves the derived fields unchanged.
            if (globalPoints != null && globalPoints.size() != 0) {
                long sumLat = 0;
                long sumLon = 0;
                for (int i = 0; i < globalPoints.size(); i++) {
                    sumLat += globalPoints.get(i).mLat;
                    sumLon += globalPoints.get(i).mLon;
                }
                // minLat and minLon hold the vertex average, not a minimum. The long division
                // truncates before scaling, e.g. mLat values 30000000 and 30000003 sum to
                // 60000003, divide by 2 to 30000001, then give 30.000001.
                double minLat = sumLat / globalPoints.size() / 1e6;
                double minLon = sumLon / globalPoints.size() / 1e6;
                // Stops after both f_lat and f_lon are written.
                int count = 0;
                for (TaskField tasfield : configTaskTuban.getTaskFields()) {
                    if (tasfield.f_fieldname.equals("f_lat")) {
                        tasfield.setValue(minLat);
                        tuBanKeyValue.put("f_lat", String.valueOf(minLat));
                        count++;
                    } else if (tasfield.f_fieldname.equals("f_lon")) {
                        tasfield.setValue(minLon);
                        tuBanKeyValue.put("f_lon", String.valueOf(minLon));
                        count++;
                    }
                    if (count == 2) {
                        break;
                    }
                }

                double f_tbmj = Spatialcalculate.toArea(globalPoints);

                NumberFormat formatter = new DecimalFormat("##0.0");

                NumberFormat formatter1 = new DecimalFormat("##0.00");

                if (configTaskTuban != null) {
                    String xzqcode = f_xzqid;
                    String sQsdwStr = f_qsdw;
                    int found = 0;
                    for (TaskField tasfield : configTaskTuban.getTaskFields()) {
                        if (tasfield.f_fieldname.equals("f_tbmj")) {
                            tasfield.setValue(
                                    Double.parseDouble(formatter.format(f_tbmj / 666.66)));
                            if (jbxxFragment != null && jbxxFragment instanceof ConfigTaskAutoJbxxFragment) {
                                ((ConfigTaskAutoJbxxFragment) jbxxFragment).refreashTbmj(Double.parseDouble(
                                        formatter.format(f_tbmj / 666.66)));
                            } else if (jbxxFragment != null && jbxxFragment instanceof ConfigZjdJbxxFragment) {
                                // The ZJD fragment overwrites the value just set with the unscaled
                                // area at two decimals, e.g. 1333.324 becomes 1333.32.
                                tasfield.setValue(StringUtil.getDouble(formatter1.format(f_tbmj), 0));
                                ((ConfigZjdJbxxFragment) jbxxFragment).refreashTbmj(StringUtil.getDouble(formatter1.format(f_tbmj), 0));
                            }
                            found++;
                        } else if (tasfield.f_fieldname.equals("f_xzqdm")) {
                            // With no code passed in, the first region code found at the centre
                            // point is used. The lookup takes lon before lat.
                            if (xzqcode == null || TextUtils.isEmpty(xzqcode)) {    //如果外面没有取到行政区代码
                                List<String> regionCodes = new ArrayList<>();
                                boolean result = RegionDb.getInstance(mContext).getRegionCodesByLocation(minLon, minLat, regionCodes, error);
                                if (result && CollectionUtil.isNotEmpty(regionCodes)) {
                                    xzqcode = regionCodes.get(0);
                                }
                            }
                            if (xzqcode != null && !TextUtils.isEmpty(xzqcode)) {
                                tasfield.setValue(xzqcode);
                                if (jbxxFragment != null && jbxxFragment instanceof ConfigTaskAutoJbxxFragment) {
                                    ((ConfigTaskAutoJbxxFragment) jbxxFragment).refreashXzqdm(xzqcode);
                                } else if (jbxxFragment != null && jbxxFragment instanceof ConfigZjdJbxxFragment) {
                                    ((ConfigZjdJbxxFragment) jbxxFragment).refreashXzqdm(xzqcode);
                                }
                            }
                            // Counted even when no code was found, so the loop can stop after
                            // three matches with this field left unchanged.
                            found++;
                        } else if (tasfield.f_fieldname.equals("f_qsdw")) {
                            if (sQsdwStr == null || TextUtils.isEmpty(sQsdwStr)) {    //如果外面没有取到权属单位
                                List<String> qsdwNames = new ArrayList<>();
                                boolean result = RegionDb.getInstance(mContext).getRegionNamesByLocation(minLon, minLat, qsdwNames, error);
                                if (result && CollectionUtil.isNotEmpty(qsdwNames)) {
                                    sQsdwStr = qsdwNames.get(0);
                                }
                            }
                            if (sQsdwStr != null && !TextUtils.isEmpty(sQsdwStr)) {
                                tasfield.setValue(sQsdwStr);
                                // The owner name is pushed only to the ZJD fragment; the auto
                                // fragment only gets the field value.
                                if (jbxxFragment != null && jbxxFragment instanceof ConfigZjdJbxxFragment) {
                                    ((ConfigZjdJbxxFragment) jbxxFragment).refreashQsdw(sQsdwStr);
                                }
                            }
                            found++;
                        }
                        // Stops once f_tbmj, f_xzqdm and f_qsdw have each been seen; if one is
                        // absent the whole list is scanned.
                        if (found == 3) {
                            break;
                        }
                    }
                }
            }
        }

        saveTemp();
        resetCloudIcon();
        focusAndZoomToGalleryShape();

        // The dialog is reused across calls and cannot be dismissed by the user, so both callbacks
        // below must dismiss it.
        if (mProgress == null) {
            mProgress = new ProgressDialog(mContext);
        }
        mProgress.setCancelable(false);
        mProgress.setCanceledOnTouchOutside(false);
        mProgress.setMessage("请稍后...");
        mProgress.show();

        l_2.e(new n_2<String>() {

            @Override
            public void a(m<String> emitter) throws Exception {

                emitter.onNext(new StringBuffer()
                        .append("重新需要从后台来定位经纬度,地点名称?")
                        .toString());
                emitter.onComplete();

            }
        }).b(RxJavaUtil.transformerToMain())
                .D(new g_2<String>() {

                    @SuppressWarnings("null")
                    @Override
                    public void accept(String walkResult)
                            throws Exception {
                        if (mProgress != null && mProgress.isShowing()) {
                            mProgress.dismiss();
                        }

                    }
                }, new g_2<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        if (mProgress != null && mProgress.isShowing()) {
                            mProgress.dismiss();
                        }

                        Toast.makeText(mContext, throwable.getMessage().toString(),
                                Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * 根据图斑是否有坐标刷新导航图标状态
     */
    public void refreshNavIcon() {
        String shape = tuBanKeyValue.get("f_shape1");
        if (TextUtils.isEmpty(shape)) {
            shape = tuBanKeyValue.get("f_shape");
        }

        boolean hasCoord = false;
        ArrayList<GeoPoint> globalPoints = MapUtil.getGeoPointList(shape);
        // Any non-null point list counts as a coordinate, even an empty one.
        if (globalPoints != null) {
            hasCoord = true;
        } else {
            double lon = StringUtil.getDouble(tuBanKeyValue.get("f_lon"), 0);
            double lat = StringUtil.getDouble(tuBanKeyValue.get("f_lat"), 0);
            // Zero or negative coordinates count as missing.
            if (lon > 0 && lat > 0) {
                hasCoord = true;
            } else {
                // 查找地块中照片是否有坐标值
                if (mIsOnlinePreview) {
                    for (Media item : medias) {
                        // Only type 1 media with nonzero lat and lon count.
                        if (item.getType() == 1 && item.getLat() != 0.0 && item.getLon() != 0.0) {
                            hasCoord = true;
                            break;
                        }
                    }
                } else {
                    String tbid = tuBanKeyValue.get("f_id");
                    List<Media> medias = dataManager.selectMediasByGalleryId(tbid, error);
                    for (Media item : medias) {
                        if (item.getType() == 1 && item.getLat() != 0.0 && item.getLon() != 0.0) {
                            hasCoord = true;
                            break;
                        }
                    }
                }
            }
        }
        // The nav icon is selected when no coordinate exists anywhere.
        if (!hasCoord) {
            snapDetailIvNav.setSelected(true);
        } else {
            snapDetailIvNav.setSelected(false);
        }
    }

    /**
     * 更新宅基地图斑的坐标和形状，并刷新行政区代码、宗地位置等信息
     */
    public void refreshZjdLayerDatas(double lon, double lat, String shape, final String f_xzqid,
                                     final String f_zdwz, final String f_xzqdmSys) {
        // Unlike the plain refresh, this always overwrites the request id from the field list,
        // even with null.
        for (TaskField tasfield : configTaskTuban.getTaskFields()) {
            if (tasfield.f_fieldname.equals("f_requestid")) {
                tuBanKeyValue.put("f_requestid",
                        tasfield.getValue() == null ? null : (String) tasfield.getValue());
                break;
            }
        }

        int count = 0;
        for (TaskField tasfield : configTaskTuban.getTaskFields()) {
            if (tasfield.f_fieldname.equals("f_lat")) {
                tasfield.setValue(lat);
                tuBanKeyValue.put("f_lat", String.valueOf(lat));
                count++;
            } else if (tasfield.f_fieldname.equals("f_lon")) {
                tasfield.setValue(lon);
                tuBanKeyValue.put("f_lon", String.valueOf(lon));
                count++;
            } else if (tasfield.f_fieldname.equals("f_shape1")) {
                tasfield.setValue(shape);
                tuBanKeyValue.put("f_shape1", shape);
                count++;
            } else if (tasfield.f_fieldname.equals("f_shape")) {
                tasfield.setValue(shape);
                tuBanKeyValue.put("f_shape", shape);
                count++;
            } else if (tasfield.f_fieldname.equals("f_changeshape")) {
                // Marks the record as having a changed shape.
                tasfield.setValue(1);
                count++;
            }
            // Stops after lat, lon, both shapes and f_changeshape are written.
            if (count == 5) {
                break;
            }
        }

        // An empty system region code leaves f_xzqdmsys unchanged.
        if (!TextUtils.isEmpty(f_xzqdmSys)) {
            for (TaskField tasfield : configTaskTuban.getTaskFields()) {
                if (tasfield.f_fieldname.equals("f_xzqdmsys")) {
                    tasfield.setValue(f_xzqdmSys);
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
        this.jbxxFragment.save(null);

        int found = 0;
        if (configTaskTuban != null) {
            for (TaskField tasfield : configTaskTuban.getTaskFields()) {
                if (tasfield.f_fieldname.equals("f_xzqdm")) {
                    if (!TextUtils.isEmpty(f_xzqid)) {
                        tasfield.setValue(f_xzqid);
                        if (jbxxFragment != null && jbxxFragment instanceof ConfigZjdJbxxFragment) {
                            ((ConfigZjdJbxxFragment) jbxxFragment).refreashXzqdm(f_xzqid);
                        }
                    }
                } else if (tasfield.f_fieldname.equals("f_zdwz")) {
                    // f_zdwz is only written when the task remark is exactly "zjd".
                    if ("zjd".equals(taskInfo.f_remark)) {
                        if (!TextUtils.isEmpty(f_zdwz)) {
                            tasfield.setValue(f_zdwz);
                            if (jbxxFragment != null && jbxxFragment instanceof ConfigZjdJbxxFragment) {
                                ((ConfigZjdJbxxFragment) jbxxFragment).refreashZdwz(f_zdwz);
                            }
                        }
                    }
                } else {
                    // Fields other than the two wanted skip the counter. Those two count even when
                    // their new value is empty.
                    continue;
                }
                found++;
                if (found == 2) {
                    break;
                }
            }
        }
        saveTemp();
        resetCloudIcon();
        // Unlike the plain refresh, this zooms to the shape without media.
        focusAndZoomToShapeWithoutMedia();
        if (situationFragment != null && situationFragment instanceof ConfigZjdWy3Fragment) {
            ((ConfigZjdWy3Fragment) situationFragment).refreshZdFwTipView();
        }

        // The fragment's value is preferred; the stored f_zdlx field is the fallback.
        String zdlx = "";
        if (jbxxFragment != null && jbxxFragment instanceof ConfigZjdJbxxFragment) {
            zdlx = ((ConfigZjdJbxxFragment) jbxxFragment).getZdlx();
        }
        if (TextUtils.isEmpty(zdlx)) {
            for (TaskField tasfield : configTaskTuban.getTaskFields()) {
                if (tasfield.f_fieldname.equals("f_zdlx")) {
                    // A null field value becomes the text "null", which passes the emptiness check
                    // below.
                    zdlx = String.valueOf(tasfield.getValue());
                    break;
                }
            }
        }
        if (!TextUtils.isEmpty(zdlx)) {
            if (jbxxFragment != null && jbxxFragment instanceof ConfigZjdJbxxFragment) {
                ((ConfigZjdJbxxFragment) jbxxFragment).getBhByZdlx(zdlx);
            }
        }

        if (photoFragment != null && photoFragment instanceof ConfigZjdPhotoFragment) {
            ((ConfigZjdPhotoFragment) photoFragment).refreshDatas();
        }
    }

    @Override
    public void removeLayout() {
        super.removeLayout();
        // The deleted flag is reset so the layout starts clean when shown again.
        mIsDeleted = false;
        // Map and media state is only cleared when the detail view was attached.
        if (snapDetailLayout != null) {
            mUiContainer.removeView(snapDetailLayout);
            snapDetailLayout = null;
            m_vdsPolygon.clear();
            arrowMarkers.clear();
            playingVideoMaker = null;
            medias.clear();
        }
        if (mGpsUtils != null && mOnSatelliteListener != null) {
            mGpsUtils.removeOnSatelliteListener(mOnSatelliteListener);
        }
        if (mGpsUtils != null) {
            mGpsUtils.removeSatelliteListener();
        }
        // Receivers are nulled after unregistering so a second removeLayout does not unregister
        // them again, which Android rejects with an exception.
        if (cloudResultReciver != null) {
            mContext.unregisterReceiver(cloudResultReciver);
            cloudResultReciver = null;
        }
        if (mGalleryDelReceiver != null) {
            mContext.unregisterReceiver(mGalleryDelReceiver);
            mGalleryDelReceiver = null;
        }
        // Audio release errors are ignored so teardown always finishes.
        try {
            AudioPlayer.release();
        } catch (Exception e) {
        }
    }

    /**
     * Receives gallery change broadcasts; an intent without "isAdd" is treated as an add.
     */
    class GalleryDeleteReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            boolean isAdd = intent.getBooleanExtra("isAdd", true);
            if (!isAdd) {
                intent.getStringArrayListExtra("taskIds");
            }
        }

    }
}
