package com.garralin.cloudquery_leader.configtask.ui;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import androidx.fragment.app.FragmentManager;
import com.garralin.cloudquery_leader.BaseLayout;
import com.garralin.cloudquery_leader.MainActivity;
import com.garralin.cloudquery_leader.app.PubDef;
import com.garralin.cloudquery_leader.app.Spatialcalculate;
import com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskInfo;
import com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskTuban;
import com.garralin.cloudquery_leader.configtask.db.bean.RegionEntity;
import com.garralin.cloudquery_leader.configtask.db.bean.TaskField;
import com.garralin.cloudquery_leader.configtask.ui.fragment.ConfigChildTaskTubenFragment;
import com.garralin.cloudquery_leader.configtask.ui.fragment.ConfigTaskTab3Fragment;
import com.garralin.cloudquery_leader.configtask.ui.fragment.ScreenshotFragment;
import com.garralin.cloudquery_leader.dailytask.fragment.base.BaseFragment;
import com.garralin.cloudquery_leader.dailytask.fragment.base.BasePhotoFragment;
import com.garralin.cloudquery_leader.gallery.bean.Media;
import com.garralin.cloudquery_leader.permission.annotation.Permission;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.DensityUtil;
import com.garralin.cloudquery_leader.util.GCJ02Util;
import com.garralin.cloudquery_leader.util.GeometryUtil;
import com.garralin.cloudquery_leader.util.GpsUtils;
import com.garralin.cloudquery_leader.util.MapUtil;
import com.garralin.cloudquery_leader.util.StringUtil;
import com.garralin.mobile.core.MapBounds;
import com.garralin.mobile.core.MapPos;
import com.garralin.mobile.core.ScreenBounds;
import com.garralin.mobile.core.ScreenPos;
import com.garralin.mobile.datasources.LocalVectorDataSource;
import com.garralin.mobile.projections.Projection;
import com.garralin.mobile.vectorelements.Marker;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.io.WKBReader;

import garralin.tdtlibrary.util.GeoPoint;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import com.garralin.cloudquery_leader.gallery.record.AudioPlayer;

/**
 * This class holds the detail view for a configured task tuban. It handles the map focus on its
 * shape and photos, copies of it for child tuban, and teardown of its receivers, fragments and map
 * layers.
 */
public class ConfigTaskTubanNewDetailMgr extends BaseLayout implements View.OnClickListener, BaseFragment.OnKeyBoardLister {
    private RegionEntity chosenRegion;
    private Marker playingVideoMaker = null;

    private FragmentManager supportFragmentManager = ((MainActivity) mContext).getSupportFragmentManager();
    private List<Media> medias = new ArrayList<>();
    private GalleryDelReceiver mGalleryDelReceiver;
    private CloudResultReceiver cloudResultReciver;
    private boolean mIsOnlinePreview = false;
    private List<Media> onlineMedias;
    private String mChatMsgId;
    private String mUserTarget;
    private ViewGroup snapDetailLayout;
    private GpsUtils.OnSatelliteListener mOnSatelliteListener;
    private GpsUtils mGpsUtils;
    ConfigTaskInfo taskInfo;
    private Projection m_proj;
    LocalVectorDataSource m_vdsPolygon = null;
  
    private Hashtable<String, Marker> arrowMarkers = new Hashtable<>();
    ConfigTaskTuban configTaskTuban;
    private ConfigChildTaskTubenFragment childTaskTubenFragment;
    private BasePhotoFragment photoFragment;
    private Map<String, ConfigTaskTab3Fragment> tabFragments = new Hashtable<>();
    private boolean showChild;
    private boolean mIsDeleted = false;
    private boolean mCanCancel;
    Map<String, String> tuBanKeyValue = new HashMap<>();// 数据值
    private List<TaskField> taskFields;// 配置项
    private boolean showBottomAction = false;
    private String mShareId;


    /**
     * Builds the field set for a tuban with the given WKT shape. When isForUpdate is true it
     * rewrites the current tuban instead. The size argument becomes the suffix of the child
     * number.
     */
    public ConfigTaskTuban copyTaskFiled(String shape, boolean isForUpdate, int size) {
        ConfigTaskTuban configTaskTuban = new ConfigTaskTuban();
        byte[] bb = GeometryUtil.getWkbFromWkt(shape);
        WKBReader wkbReader = new WKBReader();
        Geometry sklineGeometrys = null;
        try {
            sklineGeometrys = wkbReader.read(bb);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // These stay 0 when the WKB cannot be read or yields no points. The copy then carries 0
        // for lon, lat and area.
        double lon = 0;
        double lat = 0;
        double area = 0;
        if (sklineGeometrys != null) {
            ArrayList<GeoPoint> geoPoint = MapUtil.getGeoPointList(sklineGeometrys);
            if (CollectionUtil.isNotEmpty(geoPoint)) {
                long totalLat = 0, totalLon = 0;
                for (GeoPoint tt : geoPoint) {
                    totalLat += (long) tt.mLat;
                    totalLon += (long) tt.mLon;
                }
                // GeoPoint holds microdegrees, so the sum is divided by the count with long
                // division and then by 1e6. Points 30123456 and 30123458 give 60246914 / 2 =
                // 30123457, which becomes 30.123457. Anything below a microdegree is truncated.
                lat = totalLat / geoPoint.size() / 1e6;
                lon = totalLon / geoPoint.size() / 1e6;
            }
            area = Spatialcalculate.toArea(shape);
        }
        List<TaskField> newConfigTaskFields = new ArrayList<>();
        // The update path changes the current tuban's fields in place and returns that same
        // object. The new object built above is not used on this path.
        if (isForUpdate) {//来源为更新图斑
            for (TaskField taskField : this.configTaskTuban.getTaskFields()) {
                if ("f_shape".equals(taskField.f_fieldname) || "f_shape1".equals(taskField.f_fieldname)) {
                    taskField.setValue(shape);
                } else if ("f_tbmj".equals(taskField.f_fieldname)) {
                    DecimalFormat df = new DecimalFormat("#0.00");
                    // Area is rounded to two decimals through text and then parsed back, so
                    // 1234.567 is stored as 1234.57.
                    taskField.setValue(Double.parseDouble(df.format(area)));
                }
            }
            return this.configTaskTuban;
        }
        // Every field is copied. Only the names below get new values: a new shape, the centre, a
        // fresh UUID for f_id, status 2, and cleared g/b shapes and coordinates. All other values
        // are kept from the current tuban.
        for (TaskField taskField : this.configTaskTuban.getTaskFields()) {
            TaskField other = taskField.copy();
            if ("f_shape".equals(other.f_fieldname) || "f_shape1".equals(other.f_fieldname)) {
                other.setValue(shape);
            } else if ("f_lon".equals(other.f_fieldname)) {
                other.setValue(lon);
            } else if ("f_lat".equals(other.f_fieldname)) {
                other.setValue(lat);
            } else if ("f_tbbh".equals(other.f_fieldname)) {
                // The child number is the parent number plus "-" and size, so "T01" with size 3
                // gives "T01-3".
                other.setValue(getTabField("f_tbbh") + "-" + size);
            } else if ("f_shape_g".equals(other.f_fieldname)) {
                other.setValue("");
            } else if ("f_shape_b".equals(other.f_fieldname)) {
                other.setValue("");
            } else if ("f_lon_g".equals(other.f_fieldname)) {
                other.setValue("0");
            } else if ("f_lat_g".equals(other.f_fieldname)) {
                other.setValue("0");
            } else if ("f_lon_b".equals(other.f_fieldname)) {
                other.setValue("0");
            } else if ("f_lat_b".equals(other.f_fieldname)) {
                other.setValue("0");
            } else if ("f_tbmj".equals(other.f_fieldname)) {
                DecimalFormat df = new DecimalFormat("#0.00");
                other.setValue(Double.parseDouble(df.format(area)));
            } else if ("f_status".equals(other.f_fieldname)) {
                other.setValue(2);
            } else if ("f_id".equals(other.f_fieldname)) {
                other.setValue(UUID.randomUUID().toString());
            }
            newConfigTaskFields.add(other);
        }
        configTaskTuban.setTaskFields(newConfigTaskFields);
        configTaskTuban.setType(this.configTaskTuban.getType());
        configTaskTuban.setTablename(this.configTaskTuban.getTablename());
        return configTaskTuban;
    }
    

    @Override
    public void destroyLayout() {
        mIsDeleted = false;
        showBottomAction = false;
        // The polygon layer, arrows and media are cleared only when a detail view was built.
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

        // Each receiver is unregistered once and then set to null, so a second teardown does not
        // unregister it again.
        if (cloudResultReciver != null) {
            mContext.unregisterReceiver(cloudResultReciver);
            cloudResultReciver = null;
        }
        if (mGalleryDelReceiver != null) {
            mContext.unregisterReceiver(mGalleryDelReceiver);
            mGalleryDelReceiver = null;
        }
        medias.clear();
        mIsOnlinePreview = false;
        if (onlineMedias != null) {
            onlineMedias.clear();
        }

        mChatMsgId = null;
        mCanCancel = false;
        mShareId = null;

        mUserTarget = null;
        if (screenshotFragment != null) {
            supportFragmentManager.beginTransaction().remove(screenshotFragment);
        }
        supportFragmentManager.beginTransaction().remove(photoFragment);

        supportFragmentManager.beginTransaction().remove(childTaskTubenFragment);
        for (String key : tabFragments.keySet()) {
            supportFragmentManager.beginTransaction().remove(tabFragments.get(key));
        }

        showChild = false;
        // Errors from stopping audio are swallowed so the teardown still resets the scale bar
        // below.
        try {
            AudioPlayer.stop();
        } catch (Exception e) {

        }
        ((MainActivity) mContext).getMapView().getOptions().setScaleBarPadding(new ScreenPos(DensityUtil.dip2px(mContext, 10), DensityUtil.dip2px(mContext, 60)));
    }
    private ScreenshotFragment screenshotFragment;

    class GalleryDelReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing "isAdd" extra counts as an add and is ignored. Only an explicit false
            // reads the "taskIds" list.
            if (!intent.getBooleanExtra("isAdd", true)) {
                ArrayList<String> paths = intent.getStringArrayListExtra("taskIds");
            }
        }
    }


    public boolean getIsMyCreate() {
        boolean result = false;
        if (this.configTaskTuban != null) {
            List<TaskField> fields = this.configTaskTuban.getTaskFields();
            if (CollectionUtil.isNotEmpty(fields)) {
                for (TaskField field : fields) {
                    // The first f_ismycreate field decides the result. A value of 1 gives true,
                    // and non-numeric text becomes 0 and gives false. With no such field the
                    // result is false.
                    if (field.f_fieldname.equals("f_ismycreate")) {
                        int ismycreate = StringUtil.getInt(String.valueOf(field.getValue()), 0);
                      return ismycreate == 1;
                    }
                }
            }
        }
        return result;
    }

    public String getBizId() {
        // The result is null until a task is set.
        if (this.taskInfo == null) {
            return null;
        }
        return this.taskInfo.f_bizid;
    }


    @Override
    public void hiddenLayout() {
        if (snapDetailLayout != null) {
            snapDetailLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean isVisible() {
        if (snapDetailLayout != null && snapDetailLayout.getVisibility() == View.VISIBLE) {
            return true;
        }
        return false;
    }


    public String getTubanId() {
        return tuBanKeyValue.get("f_id");
    }

    public boolean focusAndZoomToGalleryShape() {
        ArrayList<GeoPoint> temp = new ArrayList<>();
        double lon = StringUtil.getDouble(tuBanKeyValue.get("f_lon"), 0);
        double lat = StringUtil.getDouble(tuBanKeyValue.get("f_lat"), 0);
        GeoPoint gLonLat = null;
        // The centre is used only when both values are positive. A missing or unparsable value
        // becomes 0 and is skipped. 30.5 becomes 30500000 microdegrees, with the cast truncating.
        if (lon > 0 && lat > 0) {
            gLonLat = new GeoPoint((int) (lat * 1e6), (int) (lon * 1e6));
        }
        if (gLonLat != null) {
            temp.add(gLonLat);
        }
        // f_shape1 takes precedence, and f_shape is read only when f_shape1 yields no points.
        ArrayList<GeoPoint> points = MapUtil.getGeoPointList(tuBanKeyValue.get("f_shape1"));
        if (points != null && points.size() > 0) {
            temp.addAll(points);
        } else {
            points = MapUtil.getGeoPointList(tuBanKeyValue.get("f_shape"));
            if (points != null && points.size() > 0) {
                temp.addAll(points);
            }
        }
        // 将照片添加到围栏里面
        for (Media media : medias) {
            // Only type 1 media with both coordinates non-zero widen the bounds.
            if (media.getType() == 1 && media.getLat() != 0 && media.getLon() != 0) {
                GeoPoint geoPoint = new GeoPoint((int) (media.getLat() * 1E6), (int) (media.getLon() * 1E6));
                if (CollectionUtil.isNotEmpty(temp)) {
                    // A photo point is inserted before the last element, so the last point stays
                    // last. [c, p1, p2] plus photo m gives [c, p1, m, p2].
                    temp.add(temp.size() - 1, geoPoint);
                } else {
                    temp.add(geoPoint);
                }
            }
        }
        if (CollectionUtil.isNotEmpty(temp)) {
            zoomToBound(temp);
            return true;
        }
        return false;
    }

    public boolean focusAndZoomToShapeWithoutMedia() {
        double lon = StringUtil.getDouble(tuBanKeyValue.get("f_lon"), 0);
        double lat = StringUtil.getDouble(tuBanKeyValue.get("f_lat"), 0);
        GeoPoint gLonLat = null;
        if (lon > 0 && lat > 0) {
            gLonLat = new GeoPoint((int) (lat * 1e6), (int) (lon * 1e6));
        }
        // Only f_shape is used here, and the centre is appended after the shape points.
        ArrayList<GeoPoint> points = MapUtil.getGeoPointList(tuBanKeyValue.get("f_shape"));
        if (gLonLat != null) {
            if (points == null) {
                points = new ArrayList<>();
            }
            points.add(gLonLat);
        }
        if (CollectionUtil.isNotEmpty(points)) {
            zoomToBound(points);
            return true;
        }
        return false;
    }

    /**
     * The annotation ties this call to the fine-location permission with request code 233.
     */
    @Permission(value = Manifest.permission.ACCESS_FINE_LOCATION, requestCode = 233)
    public void getGps() {
        mGpsUtils = GpsUtils.getInstance(mContext);
    }

    public boolean locateToMyWorkArea() {
        if (chosenRegion != null) {
            // The extent is used only when all four bounds are non-zero. Otherwise the region's
            // point is tried at zoom 14.
            if (chosenRegion.getXmin() != 0 && chosenRegion.getXmax() != 0 && chosenRegion.getYmin() != 0 && chosenRegion.getYmax() != 0) {
                int status = DensityUtil.getStatusBarHeight(mContext);
                // The fit area starts below the status bar, so the region is not placed under it.
                ScreenBounds screenBounds = new ScreenBounds(new ScreenPos(0, status), new ScreenPos(DensityUtil.getScreenWidth(mContext), DensityUtil.getScreenHeight(mContext)));
                MapPos leftBottom, rightTop;
                // In GCJ-02 mode the WGS84 bounds are shifted first and then projected to map
                // coordinates.
                if (mApp.is_gcj02) {
                    leftBottom = GCJ02Util.gps84ToGcj02(new MapPos(chosenRegion.getXmin(), chosenRegion.getYmin()));
                    rightTop = GCJ02Util.gps84ToGcj02(new MapPos(chosenRegion.getXmax(), chosenRegion.getYmax()));
                } else {
                    leftBottom = new MapPos(chosenRegion.getXmin(), chosenRegion.getYmin());
                    rightTop = new MapPos(chosenRegion.getXmax(), chosenRegion.getYmax());
                }
                leftBottom = PubDef.getPosOnMapFrom84(m_proj, leftBottom);
                rightTop = PubDef.getPosOnMapFrom84(m_proj, rightTop);

                ((MainActivity) mContext).getMapView().moveToFitBounds(new MapBounds(leftBottom, rightTop), screenBounds, false, 0.5f);
            } else if (chosenRegion.getLat() != 0 && chosenRegion.getLon() != 0) {
                ((MainActivity) mContext).getMapView().setZoom(14.0f, 0.5f);
                if (mApp.is_gcj02) {
                    ((MainActivity) mContext).getMapView().setFocusPos(PubDef.getPosOnMapFrom84(m_proj, GCJ02Util.gps84ToGcj02(chosenRegion.getLat(), chosenRegion.getLon())), 0.5f);
                } else {
                    GeoPoint geoPoint = new GeoPoint((int) (chosenRegion.getLat() * 1E6), (int) (chosenRegion.getLon() * 1E6));
                    ((MainActivity) mContext).getMapView().setFocusPos(PubDef.getPosOnMapFromGeoPoint(m_proj, geoPoint), 0.5f);
                }
            } else {
                // The result is false when the region has neither a usable extent nor a usable
                // point, and also when no region is chosen.
                return false;
            }
            return true;
        }
        return false;
    }
}
