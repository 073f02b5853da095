package com.garralin.cloudquery_leader.configtask.ui;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.view.View;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import com.garralin.cloudquery_gansu.R;
import com.garralin.cloudquery_leader.BaseLayout;
import com.garralin.cloudquery_leader.MainActivity;
import com.garralin.cloudquery_leader.app.GeoBound;
import com.garralin.cloudquery_leader.app.PubDef;
import com.garralin.cloudquery_leader.cloud.bean.CloudAnalyzeMode;
import com.garralin.cloudquery_leader.configtask.db.ConfigTaskDataManager;
import com.garralin.cloudquery_leader.configtask.db.auto.bean.TabTaskInfo;
import com.garralin.cloudquery_leader.configtask.db.auto.bean.TaskGroupInfo;
import com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskInfo;
import com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskTuban;
import com.garralin.cloudquery_leader.configtask.db.bean.TaskField;
import com.garralin.cloudquery_leader.configtask.ui.fragment.ConfigTaskTab3Fragment;
import com.garralin.cloudquery_leader.dailytask.fragment.base.BaseFragment;
import com.garralin.cloudquery_leader.gallery.bean.Gallery;
import com.garralin.cloudquery_leader.gallery.bean.Media;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.DensityUtil;
import com.garralin.cloudquery_leader.util.MapUtil;
import com.garralin.cloudquery_leader.util.ProgressDilogUtil;
import com.garralin.cloudquery_leader.util.StringUtil;
import com.garralin.cloudquery_leader.util.ThreadUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.mobile.core.MapPos;
import com.garralin.mobile.core.ScreenPos;
import com.garralin.mobile.datasources.LocalSpatialIndexType;
import com.garralin.mobile.datasources.LocalVectorDataSource;
import com.garralin.mobile.layers.VectorElementEventListener;
import com.garralin.mobile.layers.VectorLayer;
import com.garralin.mobile.projections.Projection;
import com.garralin.mobile.styles.MarkerStyleBuilder;
import com.garralin.mobile.ui.VectorElementClickInfo;
import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.GeometryFactory;
import com.vividsolutions.jts.geom.LinearRing;

import garralin.tdtlibrary.util.GeoPoint;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import org.json.JSONException;
import org.json.JSONObject;

public class ConfigTaskTubanNewDetailMgr extends BaseLayout implements View.OnClickListener, BaseFragment.OnKeyBoardLister {
    private Projection m_proj;
    private List<Media> medias=new ArrayList<Media>();
    ProgressDialog mProgressDialog;
    ConfigTaskDataManager dataManager;
    ConfigTaskInfo taskInfo;
    ConfigTaskTuban configTaskTuban;

    private boolean mIsOnlinePreview;
    LocalVectorDataSource m_vdsPolygon = null; //矢量面数据源
    private VectorLayer m_layerPolygon = null; //矢量面图层
    StringBuffer error=new StringBuffer();

    private Map<String, ConfigTaskTab3Fragment> tabFragments = new Hashtable<String,ConfigTaskTab3Fragment>();
    private StringBuffer strErr=new StringBuffer();
    Map<String,String> tuBanKeyValue=new HashMap<String, String>();
    private boolean isNewAdd;

    private String showAudioTabName="";
    private String showWktTabName="";

    String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA};
    List<String> mPermissionList = new ArrayList<>();
    int MY_PERMISSION_APPLY=1;

    private boolean focusAndZoomToGalleryShapeOrMedia(Gallery currentGallery) {
        boolean fouced = false;
        if (currentGallery == null)
            return false;
        ArrayList<GeoPoint> geoArray = new ArrayList<GeoPoint>();
        String shape = currentGallery.getShape();
        String shape1 = currentGallery.getShape1();
        ArrayList<GeoPoint> resultsShape = MapUtil.getGeoPointList(shape);
        ArrayList<GeoPoint> resultsShape1 = MapUtil.getGeoPointList(shape1);
        if (resultsShape != null)
            geoArray.addAll(resultsShape);
        if (resultsShape1 != null)
            geoArray.addAll(resultsShape1);
        // Shape points take priority. Media positions are used only when neither shape nor shape1
        // yields a point.
        if (CollectionUtil.isNotEmpty(geoArray)) {
            fouced = true;
            zoomToBound(geoArray);
        } else{
            ArrayList<GeoPoint> geoArrayMedia = new ArrayList<GeoPoint>();
            for (Media media : medias) {
                if (media.getType() == 1) {
                    // GeoPoint stores degrees times a million as an int, and the cast truncates.
                    // For example, 36.0612345 becomes 36061234. Only media of type 1 contribute a
                    // point.
                    GeoPoint geoPoint = new GeoPoint((int)(media.getLat() * 1e6), (int)(media.getLon() * 1e6));
                    geoArrayMedia.add(geoPoint);
                }
            }
            if (CollectionUtil.isNotEmpty(geoArrayMedia)) {
                fouced = true;
                zoomToBound(geoArrayMedia);
            }
        }
        return fouced;
    }

    /**
     * 中心点
     */
    private MarkerStyleBuilder getCenterMSB() {
        MarkerStyleBuilder markerStyleBuilder = new MarkerStyleBuilder();
        markerStyleBuilder.setBitmap(PubDef.resIdToGwBitmap(mContext, R.drawable.icon_red_star));
        markerStyleBuilder.setScaleWithDPI(true);
        markerStyleBuilder.setSize(18); // 点大小
        markerStyleBuilder.setAnchorPoint(0, 0);

        return markerStyleBuilder;
    }

    private void getCloudTaskInfo(final boolean isnewAdd, final boolean showprogress){
        // The dialog is created once and reused by later calls.
        if(mProgressDialog==null)
            mProgressDialog=ProgressDilogUtil.getProgressDialog(mContext);
        mProgressDialog.setTitle("数据获取中");
        mProgressDialog.show();

        FetchCloudInfoRunnable fetchCloudInfoRunnable = new FetchCloudInfoRunnable(this,isnewAdd, showprogress);
        // The fetch runs off the UI thread. The dialog shown above is left for the runnable to
        // dismiss.
        ThreadUtil.runOnSubThreadC(fetchCloudInfoRunnable);
    }

    private String getDistplayAnalyzeTypeJson(String value) {
        JSONObject json=new JSONObject();

        try {
            // The key is the display name of analyze mode 1 as returned for this context.
            json.put(CloudAnalyzeMode.getCloudAnalyzeModeName(mContext, 1), value);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return json.toString();
    }

    /**
     * 根据当前配置，获取图斑中心点.
     * @return 图斑中心点
     */
    private PubDef.GwPoint getGalleryCenter(){
        PubDef.GwPoint gwGeoPoint=new PubDef.GwPoint();

        // f_shape1 is preferred. f_shape is read only when f_shape1 is null or empty.
        ArrayList<GeoPoint> resultsShape= MapUtil.getGeoPointList(TextUtils.isEmpty( tuBanKeyValue.get("f_shape1"))?tuBanKeyValue.get("f_shape") : tuBanKeyValue.get("f_shape1"));
        if(resultsShape!=null){
            // 获取图斑范围
            GeoPoint dstCenter=new GeoBound(resultsShape).mGeoCenter;
            if (dstCenter != null) {
                // 直接使用范围中心点
                gwGeoPoint =PubDef.GeoPointToGwPoint(dstCenter);
            } else {
                // 取各点坐标的平均值作为中心点
                double sumlat=0,sumlon=0;
                for(int i=0;i<resultsShape.size();i++){
                    sumlat+=resultsShape.get(i).getLatitudeE6();
                    sumlon+=resultsShape.get(i).getLongitudeE6();
                }
                // This averages the E6 values, truncates the average to int, then converts it back
                // to degrees. For example, 36061000 and 36063000 average to 36062000, which gives
                // 36.062. An empty list gives 0/0 = NaN, which the int cast turns into 0.
                gwGeoPoint.dLat=(int)(sumlat/(double)resultsShape.size())/1e6;
                gwGeoPoint.dLon=(int)(sumlon/(double)resultsShape.size())/1e6;
            }
        } else {
            // In online preview the in-memory media list is used. Otherwise the media are read
            // from the database by f_id. Only the first type 1 media is taken. With none, the
            // point keeps its default values.
            Iterator<Media> iterator = mIsOnlinePreview ? medias.iterator() : dataManager.selectMediasByGalleryId(tuBanKeyValue.get("f_id"),error).iterator();
            while (iterator.hasNext()) {
                Media media = iterator.next();
                if (media.getType() == 1) { // 无图形时取拍照点位置
                    gwGeoPoint.dLat = media.getLat();
                    gwGeoPoint.dLon = media.getLon();
                    break;
                }
            }
        }
        return gwGeoPoint;
    }

    private MarkerStyleBuilder getNomalMSB() {
        MarkerStyleBuilder markerStyleBuilder = new MarkerStyleBuilder();
        markerStyleBuilder.setBitmap(PubDef.resIdToGwBitmap(mContext, R.drawable.picture_arrow_0));
        markerStyleBuilder.setScaleWithDPI(true);
        markerStyleBuilder.setSize(18); // 点大小

        return markerStyleBuilder;
    }

    private MarkerStyleBuilder getPlaneMSB(int resId) {
        MarkerStyleBuilder markerStyleBuilder = new MarkerStyleBuilder();
        markerStyleBuilder.setBitmap(PubDef.resIdToGwBitmap(mContext, resId));
        markerStyleBuilder.setScaleWithDPI(true);
        // Plane markers are drawn at size 26, larger than the 18 used for the other markers.
        markerStyleBuilder.setSize(26); // 点大小

        return markerStyleBuilder;
    }

    private MarkerStyleBuilder getSelMSB() {
        MarkerStyleBuilder markerStyleBuilder = new MarkerStyleBuilder();
        markerStyleBuilder.setBitmap(PubDef.resIdToGwBitmap(mContext, R.drawable.sel_picture_arrow_0));
        markerStyleBuilder.setScaleWithDPI(true);
        markerStyleBuilder.setSize(18); // 点大小

        return markerStyleBuilder;
    }

    private Object getTabField(String fieldName) {
        Object retValue = null;
        // Returns null when there are no tabs. When several tabs hold the field, the first
        // non-null value in Hashtable iteration order wins, and that order is not defined.
        if (tabFragments.size() == 0)
            return retValue;
        Iterator<String> tabIds = tabFragments.keySet().iterator();
        while(tabIds.hasNext()) {
            String tabId = tabIds.next();
            ConfigTaskTab3Fragment tabFragment = tabFragments.get(tabId);
            Object value = tabFragment.getFieldValue(fieldName);
            if (value != null) {
                retValue = value;
                break;
            }
        }

        return retValue;
    }

    // 根据Pos坐标创建Polygon几何体
    private com.vividsolutions.jts.geom.Polygon getWktPolygonByPos(List<MapPos> geoPoints) {
        // The array has one extra slot so the last coordinate can repeat the first and close the
        // ring. JTS rejects a LinearRing with 1 to 3 coordinates, so fewer than 3 positions cannot
        // form a polygon here.
        Coordinate[] coords=new Coordinate[geoPoints.size()+1];
        for(int i=0;i<geoPoints.size();i++){
            coords[i]= new Coordinate(geoPoints.get(i).getX(), geoPoints.get(i).getY());
        }
        // 首尾闭合
        coords[geoPoints.size()]=coords[0];
        GeometryFactory gf = new GeometryFactory();
        //LinearRing对象表示首尾相接的线串
        LinearRing lr = gf.createLinearRing(coords);
        //LinearRing封闭成一个Polygon
        com.vividsolutions.jts.geom.Polygon poly = gf.createPolygon(lr, null);
        return poly;
    }

    /**
     * 根据坐标获取宗地代码，并刷新界面中的宗地代码字段.
     */
    private void getZddmAndRefresh(double lat, double lon, String f_bm) {
        // A lookup is made only for strictly positive coordinates and a real f_bm, so a zero
        // position or the literal text "null" skips it silently.
        if (lat > 0 && lon > 0 && !TextUtils.isEmpty(f_bm) && !"null".equals(f_bm)) {
            // getTabField returns null when no tab holds f_zddm, and String.valueOf turns that
            // into the text "null".
            String zddm = StringUtil.getString(String.valueOf(getTabField("f_zddm")), "null", "");
            ThreadUtil.runOnSubThreadC(new Runnable() {
                @Override
                public void run() {
                    StringBuffer buffer = new StringBuffer();
                    boolean ret = mApp.getSurveyLogic().getTbbhByLocation(buffer, taskInfo.f_bizid, lat, lon, f_bm, zddm, strErr);
                    // An empty result counts as a failure even when the call itself returned true.
                    if (buffer.length()==0) {
                        strErr.append("没有获取到宗地代码");
                        ret = false;
                    }

                    // ret is reassigned above, so it is copied into a final variable for use
                    // inside the UI runnable.
                    final boolean _ret = ret;
                    // The field value and the toast must be updated on the UI thread.
                    ThreadUtil.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (_ret) {
                                // 更新图斑界面显示
                                for(TaskField field : configTaskTuban.getTaskFields()) {
                                    // Only the first f_zddm field is updated.
                                    if (field.f_fieldname.equals("f_zddm")) {
                                        field.setValue(buffer.toString());
                                        setTabRefreashField("f_zddm", field.getValue());
                                        break;
                                    }
                                }
                            } else {
                                ToastUtil.showMsgInCenterLong(mContext, strErr.toString());
                            }
                        }
                    });
                }
            });
        }
    }

    /**
     * 权限申请
     * */
    private boolean hasPermission() {
        // The list is cleared first so it holds only the permissions still missing on this call.
        mPermissionList.clear();//清空没有通过的权限
        boolean hasPermission = true;
        //逐个判断你要的权限是否已经通过
        for (int i = 0; i < permissions.length; i++) {
            if (ContextCompat.checkSelfPermission(mContext, permissions[i]) != PackageManager.PERMISSION_GRANTED) {

                mPermissionList.add(permissions[i]);//添加还未授予的权限
            }
        }
        //申请权限
        if (mPermissionList.isEmpty()) {
            //说明权限都已经通过
        } else {
            //申请权限, 这是了一个list，所以我们第二个参数，应该把它转换成数组
            String[] strings = mPermissionList.toArray(new String[mPermissionList.size()]);
            // The grant result arrives later in the activity under request code
            // MY_PERMISSION_APPLY. Returning false tells the caller not to proceed yet.
            ActivityCompat.requestPermissions((MainActivity)mContext, strings, MY_PERMISSION_APPLY);
            hasPermission=false;
        }

        return hasPermission;
    }

    /**
     * 初始化矢量面图层
     */
    private void initLayer() {
        // A KD-tree spatial index is used for the polygon data source.
        m_vdsPolygon = new LocalVectorDataSource(m_proj, LocalSpatialIndexType.LOCAL_SPATIAL_INDEX_TYPE_KDTREE);
        m_layerPolygon = new VectorLayer(m_vdsPolygon);
        ((MainActivity)mContext).getMapView().getLayers().add(m_layerPolygon);
        m_layerPolygon.setVisible(true);
        m_layerPolygon.setVectorElementEventListener(new VectorElementEventListener() {
            @Override
            public boolean onVectorElementClicked(VectorElementClickInfo vectorElementClickInfo) {
                // Returning false means this listener never handles a click on the polygon layer.
                return false;
            }
        });

        ((MainActivity)mContext).getMapView().getOptions().setScaleBarPadding(new ScreenPos(DensityUtil.dip2px(mContext, 10), DensityUtil.getRealHeight(mContext) * 0.5f + DensityUtil.dip2px(mContext, 20 + 100)));
    }

    private void initTabInfos(List<TabTaskInfo> tabs) {
        if (CollectionUtil.isNotEmpty(tabs)) {
            for (TabTaskInfo tab : tabs) {
                if (CollectionUtil.isNotEmpty(tab.infos)) {
                    List<TaskField> tabFields = new ArrayList<>();
                    for (TaskGroupInfo groupInfo : tab.infos) {
                        // The tab holding f_speak becomes the audio tab, and the tab holding
                        // f_spot becomes the shape tab. If several tabs match, the last one wins.
                        if (groupInfo.f_filedname.equals("f_speak"))
                            showAudioTabName = tab.tabName;
                        else if (groupInfo.f_filedname.equals("f_spot"))
                            showWktTabName = tab.tabName;

                        // For a new or self-created record, groups with a positive control type
                        // get f_code "1". This is skipped when the task remark is "gzlq".
                        if ((isNewAdd || getIsMyCreate()) && groupInfo.f_controltype > 0 && !"gzlq".equals(taskInfo.f_remark)){
                            groupInfo.f_code = "1";
                        }

                        // Without a tuban, tab names and codes are still set, but each tab ends up
                        // with an empty field list.
                        if (configTaskTuban == null)
                            continue;
                        else {
                            for (TaskField field : configTaskTuban.getTaskFields()) {
                                // The loop stops at the matching field, so f_id is picked up only
                                // if it comes at or before that field in the list.
                                if (field.f_fieldname.equals("f_id")) {
                                    tab.f_id = (String) field.getValue();
                                }
                                if (field.f_fieldname.equals(groupInfo.f_filedname)) {
                                    tabFields.add(field);
                                    break;
                                }
                            }
                        }
                    }
                    tab.fields = tabFields;
                }
            }
        }
    }
}
