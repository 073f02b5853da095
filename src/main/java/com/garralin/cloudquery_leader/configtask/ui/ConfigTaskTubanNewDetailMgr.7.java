package com.garralin.cloudquery_leader.configtask.ui;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import com.garralin.cloudquery_leader.BaseLayout;
import com.garralin.cloudquery_leader.MainActivity;
import com.garralin.cloudquery_leader.app.PubDef;
import com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskInfo;
import com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskTuban;
import com.garralin.cloudquery_leader.configtask.db.bean.RegionEntity;
import com.garralin.cloudquery_leader.configtask.db.bean.TaskField;
import com.garralin.cloudquery_leader.configtask.ui.fragment.ConfigChildTaskTubenFragment;
import com.garralin.cloudquery_leader.configtask.ui.fragment.ConfigTaskAutoUiGroupPhotoFragment;
import com.garralin.cloudquery_leader.configtask.ui.fragment.ScreenshotFragment;
import com.garralin.cloudquery_leader.dailytask.fragment.base.BaseFragment;
import com.garralin.cloudquery_leader.dailytask.fragment.base.BasePhotoFragment;
import com.garralin.cloudquery_leader.gallery.bean.Media;
import com.garralin.cloudquery_leader.mgr.GeometrySplitMgr;
import com.garralin.cloudquery_leader.util.GCJ02Util;
import com.garralin.cloudquery_leader.util.GeometryUtil;
import com.garralin.cloudquery_leader.util.MapUtil;
import com.garralin.cloudquery_leader.util.StringUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.cloudquery_leader.view.HighlightMessageDialog;
import com.garralin.cloudquery_leader.view.NavGuideDialog;
import com.garralin.cloudquery_leader.widget.scroll.ScrollLayout;
import com.garralin.mobile.core.MapPos;
import com.garralin.mobile.core.MapPosVector;
import com.garralin.mobile.datasources.LocalVectorDataSource;
import com.garralin.mobile.graphics.Color;
import com.garralin.mobile.projections.Projection;
import com.garralin.mobile.styles.LineStyle;
import com.garralin.mobile.styles.LineStyleBuilder;
import com.garralin.mobile.vectorelements.Line;
import com.garralin.mobile.vectorelements.Marker;
import com.garralin.mobile.vectorelements.Polygon;
import com.garralin.mobile.vectorelements.VectorElement;
import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.LineString;
import com.vividsolutions.jts.geom.MultiLineString;
import com.vividsolutions.jts.geom.Point;
import com.vividsolutions.jts.io.WKBReader;
import com.vividsolutions.jts.io.WKTReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import app.dialog.MergeSplitDialog;

/**
 * Detail screen for one config task tuban: draws its geometry, marker and medias into
 * m_vdsPolygon, switches tab fragments, and opens the merge/split and sync dialogs.
 */
public class ConfigTaskTubanNewDetailMgr extends BaseLayout implements View.OnClickListener, BaseFragment.OnKeyBoardLister {
    ConfigTaskInfo taskInfo;
    private List<TaskField> taskFields;

    ConfigTaskTuban configTaskTuban;

    private BasePhotoFragment photoFragment;

    private ConfigChildTaskTubenFragment childTaskTubenFragment;
    private ScreenshotFragment screenshotFragment;
    private Projection m_proj;

    private LinearLayout bottomAction;
    private Button bottomSaveShareBtn;
    private Button bottomCancelShareBtn;

    private View view_draw;
    private View dikuaiImg;

    private ScrollLayout scrollLayout;
    private LinearLayout photoSnapDetail, tab2, tabChid, tabScreenshot;

    private LinearLayout wjbsJbxxDetail;

    private LinearLayout wySnapDetail;

    private boolean plotAreaChange;

    private List<Media> medias = new ArrayList<>();

    Map<String, String> tuBanKeyValue = new HashMap<>();

    private List<RegionEntity> regionFilterList = new ArrayList<>();

    /**
     * This runs as a field initializer, so mContext must already be set and must be a
     * MainActivity, or the cast throws while the object is being built.
     */
    private FragmentManager supportFragmentManager = ((MainActivity) mContext).getSupportFragmentManager();

    /**
     * Shows the child-task tab. Every fragment held by the manager goes through o before the child
     * fragment goes through u, and the tab selection is set to match.
     */
    private void showChildFG() {
        FragmentTransaction fragmentTransaction = supportFragmentManager.beginTransaction();

        List<Fragment> fragmentList = supportFragmentManager.getFragments();

        for (Fragment fragment : fragmentList) {
            fragmentTransaction.o(fragment);
        }

        fragmentTransaction.u(childTaskTubenFragment).i();

        photoSnapDetail.setSelected(false);
        wySnapDetail.setSelected(false);
        wjbsJbxxDetail.setSelected(false);

        tab2.setSelected(false);
        tabChid.setSelected(true);
        tabScreenshot.setSelected(false);

        // The bottom controls are hidden only while the scroll layout is not in the EXIT state.
        // Otherwise they stay as they are.
        if(scrollLayout != null && scrollLayout.getCurrentStatus() != ScrollLayout.Status.EXIT) {
            bottomAction.setVisibility(View.GONE);
            dikuaiImg.setVisibility(View.GONE);
            view_draw.setVisibility(View.GONE);
            bottomSaveShareBtn.setVisibility(View.GONE);
            bottomCancelShareBtn.setVisibility(View.GONE);
        }
    }

    /**
     * Same tab switch as showChildFG but for the screenshot tab. It does nothing while
     * screenshotFragment is null.
     */
    private void showScreenshotFragment() {
        if(screenshotFragment == null) {
            return;
        }

        FragmentTransaction fragmentTransaction2 = supportFragmentManager.beginTransaction();

        List<Fragment> fragmentList = supportFragmentManager.getFragments();
        for(Fragment fragment : fragmentList) {
            fragmentTransaction2.o(fragment);
        }
        fragmentTransaction2.u(screenshotFragment).i();

        photoSnapDetail.setSelected(false);
        wySnapDetail.setSelected(false);
        wjbsJbxxDetail.setSelected(false);

        tab2.setSelected(false);
        tabChid.setSelected(false);
        tabScreenshot.setSelected(true);

        if(scrollLayout != null && scrollLayout.getCurrentStatus() != ScrollLayout.Status.EXIT) {
            bottomAction.setVisibility(View.GONE);
            dikuaiImg.setVisibility(View.GONE);
            view_draw.setVisibility(View.GONE);
            bottomSaveShareBtn.setVisibility(View.GONE);
            bottomCancelShareBtn.setVisibility(View.GONE);
        }
    }

    private void showGalleryShapeLayer() {
        if(taskInfo != null && ("zjd".equals(taskInfo.f_remark) || "gzlq".equals(taskInfo.f_remark))) {
            double x = StringUtil.getDouble(tuBanKeyValue.get("f_lon"), 0.0);
            double y = StringUtil.getDouble(tuBanKeyValue.get("f_lat"), 0.0);
            // A missing or unparsable coordinate becomes 0.0 and gets no marker. Only positive
            // longitude and latitude are drawn.
            if(x > 0 && y > 0) {
                MapPos mapPos;
                if(mApp.is_gcj02) {
                    // gps84ToGcj02 takes latitude first, so y comes before x here.
                    mapPos = GCJ02Util.gps84ToGcj02(y, x);
                }
                else {
                    mapPos = new MapPos(x, y);
                }

                MapPos mPos = PubDef.getPosOnMapFrom84(m_proj, mapPos);
                Marker ourMarker = new Marker(mPos, getCenterMSB().buildStyle());
                m_vdsPolygon.add(ourMarker);
            }
        }

        String geomStr = null;
        boolean isMartixGen = false;
        // Geometry priority is f_shape_g (GCJ-02 mode only), then f_shape1, then f_shape. An empty
        // value counts as missing.
        if(mApp.is_gcj02){
            List<TaskField> fields = configTaskTuban.getTaskFields();

            for(TaskField e : fields){
                if("f_shape_g".equals(e.f_fieldname)){
                    if(e.getValue() != null) {
                        geomStr = (String) e.getValue();
                        if(!TextUtils.isEmpty(geomStr)) {
                            isMartixGen = true;
                        }
                    }
                    // The loop stops at the first f_shape_g field even when its value is empty,
                    // and then the fallback keys are used.
                    break;
                }
            }

            if(!isMartixGen) {
                if (!TextUtils.isEmpty(tuBanKeyValue.get("f_shape1"))) {
                    geomStr = tuBanKeyValue.get("f_shape1");
                }
                else if (!TextUtils.isEmpty(tuBanKeyValue.get("f_shape"))) {
                    geomStr = tuBanKeyValue.get("f_shape");
                }
            }
        }
        else{
            if (!TextUtils.isEmpty(tuBanKeyValue.get("f_shape1"))) {
                geomStr = tuBanKeyValue.get("f_shape1");
            }
            else if (!TextUtils.isEmpty(tuBanKeyValue.get("f_shape"))) {
                geomStr = tuBanKeyValue.get("f_shape");
            }
        }

        if (!TextUtils.isEmpty(geomStr)) {
            // This is a substring test, so MULTILINESTRING also takes the line path. Lines and
            // points are projected with fromWgs84 and never get the GCJ-02 conversion that
            // polygons can get.
            if (geomStr.contains("LINESTRING") || geomStr.contains("POINT")) {
                showLineAndPoint(geomStr);
            } else {
                WKTReader reader = new WKTReader();
                Geometry geom = null;

                try {
                    geom = reader.read(geomStr);
                } catch (Exception e) {
                    // On a parse failure the method returns early, so the photo fragment does not
                    // get the tuban either.
                    ToastUtil.showMsg(mContext, "加载多边形失败！" + e.toString());
                    return;
                }

                List<Polygon> lstPolygon = null;
                // Geometry from f_shape_g goes through the plain conversion. Only the
                // f_shape1/f_shape fallback is converted to GCJ-02, and only when the app works in
                // GCJ-02.
                if(mApp.is_gcj02 && !isMartixGen) {
                    lstPolygon = MapUtil.getGcj02PolygonListFromGeom(m_proj, geom, null, 0xff0000, 0xff7cfc00);
                }
                else {
                    lstPolygon = MapUtil.getPolygonListFromGeom(m_proj, geom, null, 0xff0000, 0xff7cfc00);
                }
                if (lstPolygon != null && lstPolygon.size() > 0) {
                    for (Polygon element : lstPolygon) {
                        m_vdsPolygon.add(element);
                    }
                }
            }
        }

        // Only this fragment subtype receives the tuban. It happens after drawing, so it is
        // skipped if the WKT parse failed.
        if(photoFragment != null && photoFragment instanceof ConfigTaskAutoUiGroupPhotoFragment) {
            ((ConfigTaskAutoUiGroupPhotoFragment)photoFragment).setTuban(configTaskTuban);
        }
    }

    /**
     * Starts as null; every drawing method adds to it, so it must be assigned before showLayerData
     * or the first add throws NullPointerException.
     */
    LocalVectorDataSource m_vdsPolygon = null;

    private void showGalleryShapeLayerBeifen() {
        if (!TextUtils.isEmpty(tuBanKeyValue.get("f_shape1"))) {
            byte[] wkb = GeometryUtil.getWkbFromWkt(tuBanKeyValue.get("f_shape1"));

            //加载geo
            WKBReader reader = new WKBReader();
            Geometry geom = null;

            try {
                geom = reader.read(wkb);
            } catch (Exception e) {
                ToastUtil.showMsg(mContext, "加载多边形失败！" + e.toString());
                return;
            }

            // 创建polygon对象
            List<Polygon> lstPolygon = MapUtil.getPolygonListFromGeom(m_proj, geom, null, 0xff0000, 0xff7cfc00);
            if (lstPolygon != null && lstPolygon.size() > 0) {
                for (Polygon element : lstPolygon) {
                    m_vdsPolygon.add(element);
                }
            }
        } else if (!TextUtils.isEmpty(tuBanKeyValue.get("f_shape"))) {
            byte[] wkb = GeometryUtil.getWkbFromWkt(tuBanKeyValue.get("f_shape"));

            //加载geo
            WKBReader reader = new WKBReader();
            Geometry geom = null;

            try {
                geom = reader.read(wkb);
            } catch (Exception e) {
                ToastUtil.showMsg(mContext, "加载多边形失败！" + e.toString());
                return;
            }

            // 创建polygon对象
            List<Polygon> lstPolygon = MapUtil.getPolygonListFromGeom(m_proj, geom, null, 0xff0000, 0xffff0000);
            if (lstPolygon != null && lstPolygon.size() > 0) {
                for (Polygon element : lstPolygon) {
                    m_vdsPolygon.add(element);
                }
            }
        }
    }

    private void showGuideDialog(final PubDef.GwPoint curLoc) {
        NavGuideDialog navDialog = new NavGuideDialog(mContext);
        navDialog.setListener(new NavGuideDialog.NavGuideListener() {
            @Override
            public void onGuideSelected(int type) {
                intoGuideMap(type, curLoc);
            }
        });

        navDialog.show();

        WindowManager.LayoutParams lp = navDialog.getWindow().getAttributes();
        // The dialog width is 85% of the display width, e.g. 1080 px gives 918 px. It is applied
        // after show().
        lp.width = (int) (((Activity) mContext).getWindowManager().getDefaultDisplay().getWidth() * 0.85);
        navDialog.getWindow().setAttributes(lp);
    }

    private void showOperateDialog() {
        MergeSplitDialog dialog = new MergeSplitDialog(mContext, new MergeSplitDialog.MergeSplitListener() {
            @Override
            public void onSplit() {
                String geomStr = null;
                // Splitting uses only f_shape. f_shape1 and f_shape_g are ignored here.
                if (!TextUtils.isEmpty(tuBanKeyValue.get("f_shape"))) {
                    geomStr = tuBanKeyValue.get("f_shape");
                }

                if(TextUtils.isEmpty(geomStr)) {
                    ToastUtil.showMsgInCenterLong(mContext, "没有图斑可以分割");
                    return;
                }

                showSplitMgr(geomStr);
            }

            @Override
            public void onMerge() {
                // This layout is hidden before the merge screen is shown and filled with the task,
                // its fields and the region filter.
                hiddenLayout();

                mUiMgr.getTubanMergeMgr().showLayout();
                mUiMgr.getTubanMergeMgr().setData(taskInfo, taskFields, regionFilterList, true);
            }
        });
        dialog.showDialog(((MainActivity) mContext).getSupportFragmentManager());
    }

    /**
     * Data is saved and refreshed before this layout is hidden. It is saved and refreshed again
     * only when the split succeeds.
     */
    private void showSplitMgr(String geomStr) {
        saveTemp();
        refreshListDatas();

        hiddenLayout();

        mUiMgr.getGeometrySplitMgr().showLayout(geomStr, new GeometrySplitMgr.OnSplitFinishListener() {
            @Override
            public void onSplitFinish(List<String> ls) {
                List<String> fidList = new ArrayList<>();
                StringBuffer msg = new StringBuffer();
                // splitTuban writes its failure reason into msg, and that text is shown as the
                // toast.
                if(!splitTuban(ls, msg, fidList)) {
                    ToastUtil.showMsgInCenterLong(mContext, "分割失败：" + msg.toString());
                }
                else {
                    List<TaskField> tuBanDatas = configTaskTuban.getTaskFields();
                    // On success every field named f_status is set to 2 before saving.
                    // plotAreaChange records that the plot changed.
                    for(TaskField row : tuBanDatas) {
                        if("f_status".equals(row.f_fieldname)){
                            row.setValue(2);
                        }
                    }
                    saveTemp();
                    refreshListDatas();
                    plotAreaChange = true;
                    ToastUtil.showMsgInCenterLong(mContext, "分割成功！");
                    viewBack();
                }
            }
        });
    }

    /**
     * When f_is_first is true the user must confirm that field data will overwrite local data.
     * Declining only closes the dialog and nothing is synced.
     */
    private void showSynDialog(final boolean fastSync, boolean f_is_first) {
        if(f_is_first) {
            HighlightMessageDialog dialog = new HighlightMessageDialog(mContext, null, "外业信息会覆盖本地信息，是否继续同步", 2);
            dialog.setButtonTexts("否", "是");

            dialog.setListener(new HighlightMessageDialog.HighlightDialogListener() {
                @Override
                public void onNegativeClick(HighlightMessageDialog dlg) {
                    dlg.dismiss();
                }

                @Override
                public void onPositiveClick(HighlightMessageDialog dlg) {
                    dlg.dismiss();
                    // The second argument is true only on this confirmed path. The direct path
                    // passes false.
                    getCloudTaskInfo(fastSync, true);
                }
            });
            dialog.show();
            // The size is set after show(): 95% by 24% of the screen.
            dialog.setSize(0.95, 0.24);
        }
        else {
            getCloudTaskInfo(fastSync, false);
        }
    }

    /**
     * Redraws the tuban geometry and then the medias. Marker, polygon and line elements are added
     * to m_vdsPolygon and are not removed here.
     */
    final void showLayerData() {
        // arrowMarkers is cleared before each redraw.
        arrowMarkers.clear();

        showGalleryShapeLayer();

        for(int i = 0; i < medias.size(); i++) {
            Media media = medias.get(i);

            // Only media of types 1, 2, 5 and 7 are drawn. All other types are skipped.
            if (media.getType() == 1 || media.getType() == 2 || media.getType() == 5 || media.getType() == 7) {
                showMediaLayer(media);
            }
        }
    }

    /**
     * Draws a LINESTRING, MULTILINESTRING or POINT given as WKT. Any read or cast failure shows a
     * toast and draws nothing for that geometry.
     */
    private void showLineAndPoint(String geom) {
        if (geom.contains("LINESTRING")) { //线
            List<LineString> lineStrings = new ArrayList<>();

            if (!TextUtils.isEmpty(geom)) {
                //加载geo
                byte[] wkb = GeometryUtil.getWkbFromWkt(geom);
                WKBReader reader = new WKBReader();
                try {
                    if (geom.contains("MULTILINESTRING")) {
                        // Each part of the MULTILINESTRING becomes its own Line, so separate parts
                        // are not joined to one another.
                        MultiLineString multiLineString = (MultiLineString) reader.read(wkb);

                        int num = multiLineString.getNumGeometries();
                        for (int i = 0; i < num; i++) {
                            LineString lineString = (LineString) multiLineString.getGeometryN(i);
                            lineStrings.add(lineString);
                        }
                    } else {
                        LineString lineString = (LineString) reader.read(wkb);
                        lineStrings.add(lineString);
                    }

                } catch (Exception e) {
                    ToastUtil.showMsg(mContext, "加载线形失败！" + e.toString());
                    return;
                }

                for (int i = 0; i < lineStrings.size(); i++) {
                    LineString lineString = lineStrings.get(i);
                    Coordinate[] coordinates = lineString.getCoordinates();

                    // 每条线单独收集坐标
                    MapPosVector poses = new MapPosVector();
                    for (int j = 0; j < coordinates.length; j++) {
                        Coordinate coor = coordinates[j];
                        MapPos localPos = m_proj.fromWgs84(new MapPos(coor.x, coor.y));
                        poses.add(localPos);
                    }

                    //创建线型
                    LineStyleBuilder lineStyleBuilder = new LineStyleBuilder();
                    lineStyleBuilder.setWidth(3);
                    lineStyleBuilder.setColor(new Color(0xff7cfc00));
                    LineStyle lineStyle = lineStyleBuilder.buildStyle();

                    //创建线对象
                    VectorElement element = new Line(poses, lineStyle);
                    element.autoNotifyElementChanged(false);
                    m_vdsPolygon.add(element);
                }
            } else {
                ToastUtil.showMsg(mContext, "加载线形失败！");
            }
        } else { //点
            //创建点
            MapPosVector poses = new MapPosVector();
            if (!TextUtils.isEmpty(geom)) {
                //加载geo
                byte[] wkb = GeometryUtil.getWkbFromWkt(geom);
                WKBReader reader = new WKBReader();
                Point point = null;
                try {
                    point = (Point) reader.read(wkb);
                } catch (Exception e) {
                    ToastUtil.showMsg(mContext, "加载点失败！" + e.toString());
                    return;
                }

                MapPos localPos = m_proj.fromWgs84(new MapPos(point.getX(), point.getY()));
                poses.add(localPos);

                // A point is drawn as a very short thick line. The second vertex lies 0.0000001
                // degrees east of the first, and the 10 px stroke makes it look like a dot.
                localPos = m_proj.fromWgs84(new MapPos(point.getX() + 0.0000001, point.getY()));
                poses.add(localPos);

                //创建点型
                LineStyleBuilder lineStyleBuilder = new LineStyleBuilder();
                lineStyleBuilder.setWidth(10);
                lineStyleBuilder.setColor(new Color(0xff7cfc00));
                LineStyle lineStyle = lineStyleBuilder.buildStyle();

                //创建线对象
                VectorElement element = new Line(poses, lineStyle);
                element.autoNotifyElementChanged(false);
                m_vdsPolygon.add(element);
            } else {
                ToastUtil.showMsg(mContext, "加载点失败！");
            }
        }
    }

    private Hashtable<String, Marker> arrowMarkers = new Hashtable<>();
}
