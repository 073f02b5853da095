package com.garralin.cloudquery_leader.configtask.ui;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import com.garralin.cloudquery_leader.BaseLayout;
import com.garralin.cloudquery_leader.configtask.db.ConfigTaskDataManager;
import com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskInfo;
import com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskTuban;
import com.garralin.cloudquery_leader.configtask.db.bean.TaskField;
import com.garralin.cloudquery_leader.configtask.ui.fragment.ConfigGdhcJbxxFragment;
import com.garralin.cloudquery_leader.configtask.ui.fragment.ConfigGdzldjJbxxFragment;
import com.garralin.cloudquery_leader.configtask.ui.fragment.ConfigTaskAutoJbxxFragment;
import com.garralin.cloudquery_leader.dailytask.fragment.base.BaseFragment;
import com.garralin.cloudquery_leader.dailytask.fragment.base.BaseJbxxFragment;
import com.garralin.cloudquery_leader.gallery.bean.Media;
import com.garralin.cloudquery_leader.gallery.record.AudioRecordButton;
import com.garralin.cloudquery_leader.permission.annotation.PermissionCancel;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.GeometryUtil;
import com.garralin.cloudquery_leader.util.MapUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.cloudquery_leader.widget.scroll.ScrollLayout;
import com.garralin.mobile.datasources.LocalVectorDataSource;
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

/*
 * Refreshing the parcel's layer data, drawing and gallery media after the shape or its attributes change.
 */
public class ConfigTaskTubanDetailMgr extends BaseLayout implements View.OnClickListener, BaseFragment.OnKeyBoardLister {
    private AudioRecordButton audioRecordBt;
    //图斑数据
ConfigTaskTuban configTaskTuban;
    //数据查询管理类
ConfigTaskDataManager dataManager;
    private Media drawMedia;
    private int exitOffset;
    //基本信息 fragment
BaseJbxxFragment jbxxFragment;
    private boolean mIsOnlinePreview;
    private int maxOffset;
    private boolean plotAreaChange;
    //上下滑
    private ScrollLayout scrollLayout;
    ConfigTaskInfo taskInfo;
    private TextView tv_draw;
    private View view_draw;
    private List<Media> medias = new ArrayList<>();

    /**
     * A content height change re-applies the stored offsets, then redraws the scroll layout and
     * widget positions for its current status.
     */
    @Override
    public void onContentLayoutHeightChange(int h) {
        super.onContentLayoutHeightChange(h);
        if (scrollLayout != null) {
            scrollLayout.setMaxOffset(maxOffset);
            scrollLayout.setExitOffset(exitOffset);
            invalidateScrollLayout(scrollLayout.getCurrentStatus());
            refreshWidgetLoc(scrollLayout.getCurrentStatus());
        }
    }

    @PermissionCancel(rquestCode = 12)
    public void permissionCancel() {
        // Recording is disabled and the toast shown only when u() returns true. Otherwise
        // cancelling request code 12 has no effect.
        if (audioRecordBt.u()) {
            //1.没有权限则禁用音频
            audioRecordBt.setHasRecordPromission(false);
            ToastUtil.showMsg(mContext, "权限拒绝后,可能导致功能无法正常使用!");
        }
    }

    public void refreshDrawView() {
        // Only tasks whose f_remark is "zjd" have a survey sketch. For other tasks, drawMedia and
        // the sketch button are left untouched.
        if (taskInfo!=null&&"zjd".equals(taskInfo.f_remark)) {
            String selection = "f_galleryid=? and f_type = ?";
            String[] selectionArgs = new String[] {
                    tuBanKeyValue.get("f_id"),
                    String.valueOf(6)
            };

            // This matches media of type 6 for this parcel, newest first, so element 0 is the
            // latest sketch. When there is none, the button switches back to "generate".
            List<Media> cases = dataManager.selectMedias(selection, selectionArgs, "order by f_time desc", null, error);
            if (CollectionUtil.isNotEmpty(cases)) {
                drawMedia = cases.get(0);
                tv_draw.setText("查看调查草图");
                view_draw.setSelected(true);
            } else {
                drawMedia = null;
                tv_draw.setText("生成调查草图");
                view_draw.setSelected(false);
            }
        }
    }

    Map<String, String> tuBanKeyValue = new HashMap<>();//key 所有图斑的属性字段名 value 图斑的属性

    LocalVectorDataSource m_vdsPolygon = null;
    private Hashtable<String, Marker> arrowMarkers = new Hashtable<>();//多边形的每个顶点的方向箭头
    StringBuffer error = new StringBuffer();
    private boolean isDrawShap = false;

    public void refreshGdzldjLayerDatas(double lon, double lat, String shape, String xzqdm, String qsdwmc, String qsdwmc2, String ydbh, String addr, String bzsj, String bz) {
        //先找到f_requestid
        for (TaskField taskField : configTaskTuban.getTaskFields()) {
            if (taskField.f_fieldname.equals("f_requestid")) {
                tuBanKeyValue.put("f_requestid", taskField.getValue() == null ? null : (String) taskField.getValue());
                break;
            }
        }
        //其次赋值lat  lon
        for (TaskField taskField : configTaskTuban.getTaskFields()) {
            // Both names in each pair receive the same value, so either field naming scheme gets
            // filled.
            if ("f_lat".equals(taskField.f_fieldname)||"f_ydwd".equals(taskField.f_fieldname)) {
                taskField.setValue(lat);
                tuBanKeyValue.put(taskField.f_fieldname, String.valueOf(lat));
            }else if ("f_lon".equals(taskField.f_fieldname) || "f_ydjd".equals(taskField.f_fieldname)) {
                taskField.setValue(lon);
                tuBanKeyValue.put(taskField.f_fieldname, String.valueOf(lon));
            }else if ("f_shape1".equals(taskField.f_fieldname) || "f_shape".equals(taskField.f_fieldname)) {
                taskField.setValue(shape);
                tuBanKeyValue.put(taskField.f_fieldname, shape);
            } else if ("f_ydbh".equals(taskField.f_fieldname)) {//f_ydbh
                taskField.setValue(ydbh);
                tuBanKeyValue.put("f_ydbh", ydbh);
            } else if ("f_xzqdm".equals(taskField.f_fieldname)) {//f_xzqdm
                taskField.setValue(xzqdm);
                tuBanKeyValue.put("f_xzqdm", xzqdm);
            } else if ("f_xzqmc1".equals(taskField.f_fieldname)) {//f_xzqmc1
                taskField.setValue(qsdwmc);
                tuBanKeyValue.put("f_xzqmc1", qsdwmc);
            } else if ("f_zlwz".equals(taskField.f_fieldname)) {//f_zlwz
                taskField.setValue(addr);
                tuBanKeyValue.put("f_zlwz", addr);
            } else if ("f_szzrq".equals(taskField.f_fieldname)) {//f_szzrq
                taskField.setValue(bzsj);
                tuBanKeyValue.put("f_szzrq", bzsj);
            } else if ("f_sz".equals(taskField.f_fieldname)) {//f_sz
                taskField.setValue(bz);
                tuBanKeyValue.put("f_sz", bz);
            }
        }
        // An empty qsdwmc2 leaves the existing f_xzqdmsys value unchanged.
        if (!TextUtils.isEmpty(qsdwmc2)) {
            for (TaskField taskField : configTaskTuban.getTaskFields()) {
                if (taskField.f_fieldname.equals("f_xzqdmsys")) {
                    taskField.setValue(qsdwmc2);
                    break;
                }
            }
        }
        if (jbxxFragment != null) {
            if (jbxxFragment instanceof ConfigGdzldjJbxxFragment) {
                ((ConfigGdzldjJbxxFragment) jbxxFragment).refreshYdInfo(ydbh, xzqdm, qsdwmc, addr, bzsj, bz);
            } else if (jbxxFragment instanceof ConfigGdhcJbxxFragment) {
                ((ConfigGdhcJbxxFragment) jbxxFragment).refreshYdInfo(ydbh, xzqdm, qsdwmc, addr, bzsj, bz);
            }
        }
        refreshDikuaiView();
        isDrawShap = true;
        // The polygon source and the arrow markers are emptied before showLayerData, so the redraw
        // starts from nothing. The two flags are set before that redraw and before the saves.
        m_vdsPolygon.clear();
        arrowMarkers.clear();
        plotAreaChange = true;
        showLayerData();
        jbxxFragment.save(null);
        saveTemp();
        focusAndZoomToShapeWithoutMedia();
    }

    /**
     * 已测量重新绘制
     */
    public void refreshLayerDatas(String wkt, String xzqdm, String xzqmc, String xzqdmsys) {
        // A null wkt skips all updates and only shows the "redraw" message in the else branch.
        if (wkt != null) {
            byte[] wkb = GeometryUtil.getWkbFromWkt(wkt);
            WKBReader reader = new WKBReader();
            Geometry geometry = null;
            try {
                geometry = reader.read(wkb);
            } catch (Exception e) {
                ToastUtil.showMsg(mContext, "加载多边形失败！" + e.toString());
                return;
            }

            ArrayList<GeoPoint> pointList = MapUtil.getGeoPointList(geometry);

            // An empty point list returns here, before the centroid step divides by
            // pointList.size().
            if (pointList == null || pointList.size() == 0) {
                ToastUtil.showMsgInCenterLong(mContext, "绘制地块信息丢失，请重绘");
                return;
            }

            double lat = 0;
            double lon = 0;

            // The sums are long and the division is integer division, so the mean is truncated to
            // a whole unit before scaling by 1e6. For example, mLat values of 39900000 and
            // 39900001 sum to 79800001, which divides to 39900000 and gives 39.9.
            long latSum = 0;
            long lonSum = 0;

            for (GeoPoint point : pointList) {
                latSum += point.mLat;
                lonSum += point.mLon;
            }

            lat = latSum / pointList.size();
            lat = lat / 1000000d;
            lon = lonSum / pointList.size();
            lon = lon / 1000000d;

            // A centroid of exactly 0 on either axis is treated as lost data, the same as an empty
            // shape.
            if (lat == 0 || lon == 0) {
                ToastUtil.showMsgInCenterLong(mContext, "绘制地块信息丢失，请重绘");
                return;
            }

            //先找到f_requestid
            if (TextUtils.isEmpty(tuBanKeyValue.get("f_requestid"))) {
                for (TaskField taskField : configTaskTuban.getTaskFields()) {
                    if (taskField.f_fieldname.equals("f_requestid")) {
                        tuBanKeyValue.put("f_requestid", taskField.getValue() == null ? null : (String) taskField.getValue());
                        break;
                    }
                }
            }
            // f_shape and f_shape1 both get the same WKT, in the key map and in the field list.
            tuBanKeyValue.put("f_shape", wkt);
            for (TaskField taskField : configTaskTuban.getTaskFields()) {
                if (taskField.f_fieldname.equals("f_shape")) {
                    taskField.setValue(wkt);
                    break;
                }
            }
            tuBanKeyValue.put("f_shape1", wkt);
            for (TaskField taskField : configTaskTuban.getTaskFields()) {
                if (taskField.f_fieldname.equals("f_shape1")) {
                    taskField.setValue(wkt);
                    break;
                }
            }
            // f_changeshape is set to 1 whenever a new shape is accepted here.
            for (TaskField taskField : configTaskTuban.getTaskFields()) {
                if (taskField.f_fieldname.equals("f_changeshape")) {
                    taskField.setValue(1);
                    break;
                }
            }
            if (!TextUtils.isEmpty(xzqdmsys)) {
                for (TaskField taskField : configTaskTuban.getTaskFields()) {
                    if (taskField.f_fieldname.equals("f_xzqdmsys")) {
                        taskField.setValue(xzqdmsys);
                        break;
                    }
                }
            }
            refreshDikuaiView();
            //删除草图
            deleteDrawScreenShot();
            refreshDrawView();
            isDrawShap = true;
            m_vdsPolygon.clear();
            arrowMarkers.clear();
            plotAreaChange = true;
            showLayerData();
            jbxxFragment.save(null);
            // The centroid is written to f_lat and f_lon after jbxxFragment.save and before
            // saveTemp. The loop stops once two matches are counted, so a duplicated f_lat or
            // f_lon field can end it before the other is found.
            int f = 0;
            for (TaskField taskField : configTaskTuban.getTaskFields()) {
                if (taskField.f_fieldname.equals("f_lat")) {
                    taskField.setValue(lat);
                    tuBanKeyValue.put("f_lat", String.valueOf(lat));
                    f++;
                } else if (taskField.f_fieldname.equals("f_lon")) {
                    taskField.setValue(lon);
                    tuBanKeyValue.put("f_lon", String.valueOf(lon));
                    f++;
                }
                if (f == 2) {
                    break;
                }
            }
            //核算面积
            double area = garralin.tdtlibrary.util.Spatialcalculate.toArea(pointList);
            // "##0.0" rounds the value to one decimal, and it is parsed back to double for
            // storage. For example, an area of 1000 gives 1000 / 666.66 = 1.50002, which is stored
            // as 1.5.
            DecimalFormat df = new DecimalFormat("##0.0");
            // 统计已匹配的四个字段
            f = 0;
            if (configTaskTuban != null) {
                for (TaskField taskField : configTaskTuban.getTaskFields()) {
                    if (taskField.f_fieldname.equals("f_tbmj")) {
                        double m = area / 666.66;
                        taskField.setValue(Double.parseDouble(df.format(m)));
                        if (jbxxFragment != null && jbxxFragment instanceof ConfigTaskAutoJbxxFragment) {
                            ((ConfigTaskAutoJbxxFragment) jbxxFragment).refreashTbmj(Double.parseDouble(df.format(m)));
                        }
                        f++;
                    } else if (taskField.f_fieldname.equals("f_xzqdm")) {
                        // An empty xzqdm or xzqmc keeps the field's existing value.
                        if (!TextUtils.isEmpty(xzqdm)) {
                            taskField.setValue(xzqdm);
                            if (jbxxFragment != null && jbxxFragment instanceof ConfigTaskAutoJbxxFragment) {
                                ((ConfigTaskAutoJbxxFragment) jbxxFragment).refreashXzqdm(xzqdm);
                            }
                        }
                        f++;
                    } else if (taskField.f_fieldname.equals("f_xzqmc")) {
                        if (!TextUtils.isEmpty(xzqmc)) {
                            taskField.setValue(xzqmc);
                            if (jbxxFragment != null && jbxxFragment instanceof ConfigTaskAutoJbxxFragment) {
                                ((ConfigTaskAutoJbxxFragment) jbxxFragment).refreashXzqmc(xzqmc);
                            }
                        }
                        f++;
                    } else if (taskField.f_fieldname.equals("f_zlwz")) {
                        // f_zlwz is overwritten with xzqmc only for "dcwy" tasks, but it still
                        // counts toward the four matches.
                        if ("dcwy".equals(taskInfo.f_remark)) {
                            if (!TextUtils.isEmpty(xzqmc)) {
                                taskField.setValue(xzqmc);
                                if (jbxxFragment != null && jbxxFragment instanceof ConfigTaskAutoJbxxFragment) {
                                    ((ConfigTaskAutoJbxxFragment) jbxxFragment).refreashZlwz(xzqmc);
                                }
                            }
                        }
                        f++;
                    }
                    if (f == 4) {
                        break;
                    }
                }
            }
            saveTemp();
            resetCloudIcon();
            focusAndZoomToShapeWithoutMedia();
        } else {
            ToastUtil.showMsgInCenterLong(mContext, "绘制地块信息丢失，请重绘");
        }
    }


    public void refreshLayerDatas(boolean isLocat) {
        m_vdsPolygon.clear();
        arrowMarkers.clear();
        showGalleryShapeLayer();
        // Online preview draws only the gallery shape. It neither loads local media nor locates.
        if (!mIsOnlinePreview) {
            //清除当前层数据
            medias.clear();
            List<Media> _medias = dataManager.selectMediasByGalleryId(tuBanKeyValue.get("f_id"), error);
            medias.addAll(_medias);

            for (Media media : medias) {
                // Only media of types 1, 2, 5 and 7 get a map marker. Other types, including the
                // type 6 sketch, are loaded but not drawn.
                if (media.getType() == 1
                        || media.getType() == 2
                        || media.getType() == 5
                        || media.getType() == 7) {
                    showMediaLayer(media);
                }
            }

            if (isLocat)
                locate(false);
        }
    }

}
