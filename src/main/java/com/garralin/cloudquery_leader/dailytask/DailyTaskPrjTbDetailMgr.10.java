package com.garralin.cloudquery_leader.dailytask;

import android.app.Activity;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import com.garralin.cloudquery_gansu.R;
import com.garralin.cloudquery_leader.BaseLayout;
import com.garralin.cloudquery_leader.MainActivity;
import com.garralin.cloudquery_leader.app.PubDef;
import com.garralin.cloudquery_leader.dailytask.bean.TaskJflzFw;
import com.garralin.cloudquery_leader.dailytask.bean.TaskJflzPrj;
import com.garralin.cloudquery_leader.dailytask.bean.TaskLzgdPrj;
import com.garralin.cloudquery_leader.dailytask.bean.TaskLzgdTb;
import com.garralin.cloudquery_leader.dailytask.bean.TaskPrj;
import com.garralin.cloudquery_leader.dailytask.fragment.JFLZWyxxFzFragment;
import com.garralin.cloudquery_leader.dailytask.fragment.base.BaseFragment;
import com.garralin.cloudquery_leader.dailytask.fragment.base.BaseJbxxFragment;
import com.garralin.cloudquery_leader.dailytask.fragment.base.BasePhotoFragment;
import com.garralin.cloudquery_leader.dailytask.fragment.base.BaseWithAudioFragment;
import com.garralin.cloudquery_leader.gallery.bean.Gallery;
import com.garralin.cloudquery_leader.gallery.bean.Media;
import com.garralin.cloudquery_leader.util.GeometryUtil;
import com.garralin.cloudquery_leader.util.MapUtil;
import com.garralin.cloudquery_leader.util.StringUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.cloudquery_leader.view.NavGuideDialog;
import com.garralin.cloudquery_leader.widget.scroll.ScrollLayout;
import com.garralin.mobile.datasources.LocalVectorDataSource;
import com.garralin.mobile.projections.Projection;
import com.garralin.mobile.vectorelements.Polygon;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.io.WKBReader;
import com.vividsolutions.jts.io.WKTReader;
import app.db2.TaskDao;
import java.util.ArrayList;
import java.util.List;

public class DailyTaskPrjTbDetailMgr extends BaseLayout implements View.OnClickListener, BaseFragment.OnKeyBoardLister {

    //项目信息
    private TaskPrj taskPrj;
    private boolean mIsOnlinePreview;
    private boolean mCanCancel;

    //新增 修改/ 地块详情

    private ImageView ivSync;//同步按钮
    private View view_reset_detail;
    private View view_fg_detail;//地块详情Fragment布局
    private boolean isShowSituatFG, isShowLzgdFzFG, isShowJbxxFG;


    //图斑附属
    private Gallery gallery;//  当前详情页 项目对象
    private BasePhotoFragment photoFragment;
    private BaseJbxxFragment jbxxFragment;
    private BaseWithAudioFragment situationFragment;
    private List<TaskLzgdTb> lzgdTbList = new ArrayList<>();//同一个归档包下的图斑集合

    //监测点 附属
    private List<TaskJflzFw> jflzFwList = new ArrayList<>();//同一个排查核实图斑集合
    private TaskJflzFw showJflzFw;//当前展示在界面的图斑对象

    private JFLZWyxxFzFragment jflzWyxxFzFragment;

    private TaskLzgdTb showLzgdTb;//当前展示在界面的图斑对象
    private ScrollLayout scrollLayout;

    private View view_fg_fz;
    private View view_fz_top;

    //涉及标签替换的
    private TextView tv_fz_title;
    private TextView tv_fz_sxxx;
    private TextView tv_fz_sdzp;


    private View view_fz_del;//删除
    private View dikuaiImg;//地块
    private View view_draw_zd;//绘制占地
    private View view_add_zd;//添加占地


    //草图绘制时的操作View
    private LinearLayout bottomAction;
    private Button bottomSaveShareBtn;
    private Button bottomCancelShareBtn;

    //********************** 地图 *********************
    private LocalVectorDataSource m_vdsPolygon = null;//多边形图层

    private StringBuffer error = new StringBuffer();

    private Projection m_proj;

    /**
     * Outlines the selected attached plot and zooms to it. It does nothing unless biz id is "-7",
     * the attached panel is visible and a plot is selected. With gcj02 on, ShapeG is drawn as is,
     * or else Shape1 then Shape are converted. With gcj02 off, only Shape1 then Shape are read.
     */
    private void showChosenFzTbShapeLayer() {
        if (!"-7".equals(taskPrj.getBizId())) {
            return;
        }
        if (view_fg_fz.getVisibility() != View.VISIBLE) {
            return;
        }


        if (showLzgdTb == null) {
            return;
        }

        String strWkt = null;
        boolean b84 = true;//true: 图形不是gcj02坐标，需转换后显示
        if (mApp.is_gcj02) {
            if (!TextUtils.isEmpty(showLzgdTb.getShapeG())) {
                strWkt = showLzgdTb.getShapeG();
                b84 = false;
            } else if (!TextUtils.isEmpty(showLzgdTb.getShape1())) {
                strWkt = showLzgdTb.getShape1();
            } else if (!TextUtils.isEmpty(showLzgdTb.getShape())) {
                strWkt = showLzgdTb.getShape();
            }
        } else {
            if (!TextUtils.isEmpty(showLzgdTb.getShape1())) {
                strWkt = showLzgdTb.getShape1();
            } else if (!TextUtils.isEmpty(showLzgdTb.getShape())) {
                strWkt = showLzgdTb.getShape();
            }
        }
        if (TextUtils.isEmpty(strWkt)) {
            return;
        }

        // The zoom runs before the WKT is parsed, so the map still moves to the shape even when
        // parsing fails and nothing is drawn.
        zoomToBound(MapUtil.getGeoPointList(strWkt));

        WKTReader reader = new WKTReader();
        Geometry geom;
        try {
            geom = reader.read(strWkt);
        } catch (Exception e) {//wkt解析失败
            // Unlike the other layer methods, a parse failure here returns without a toast.
            return;
        }

        List<Polygon> polygonList;

        if (mApp.is_gcj02 && b84) {
            polygonList = MapUtil.getGcj02PolygonListFromGeom(m_proj, geom, null, 0xff0000, 0xffff0000);
        } else {
            polygonList = MapUtil.getPolygonListFromGeom(m_proj, geom, null, 0xff0000, 0xffff0000);
        }
        if (polygonList != null && polygonList.size() > 0) {
            for (Polygon polygon : polygonList) {
                m_vdsPolygon.add(polygon);
            }
        }
    }

    /**
     * Draws every plot in lzgdTbList. The plot whose id equals showLzgdTb (biz id "-7", attached
     * panel visible) is filled Color.RED and zoomed to; the rest get 0xffe4e4e4.
     */
    private void showGalleryNotMainShapeLayer() {
        String strWkt = null;
        boolean b84 = true;

        for (Gallery gallery : lzgdTbList) {
            // strWkt is cleared on each pass so a plot with no shape is skipped instead of
            // redrawing the previous text. b84 needs no reset because every gcj02 path sets it,
            // and it is ignored when gcj02 is off.
            strWkt = null;
            if (mApp.is_gcj02) {
                if (!TextUtils.isEmpty(gallery.getShapeG())) {
                    strWkt = gallery.getShapeG();
                    b84 = false;
                } else if (!TextUtils.isEmpty(gallery.getShape1())) {
                    strWkt = gallery.getShape1();
                    b84 = true;
                } else if (!TextUtils.isEmpty(gallery.getShape())) {
                    strWkt = gallery.getShape();
                    b84 = true;
                }
            } else {
                if (!TextUtils.isEmpty(gallery.getShape1())) {
                    strWkt = gallery.getShape1();
                } else if (!TextUtils.isEmpty(gallery.getShape())) {
                    strWkt = gallery.getShape();
                }
            }

            if (TextUtils.isEmpty(strWkt)) {
                continue;
            }

            WKTReader reader = new WKTReader();
            Geometry geom;
            try {
                geom = reader.read(strWkt);
            } catch (Exception e) {//wkt解析失败
                ToastUtil.showMsg(mContext, "加载多边形失败！" + e.toString());
                // A parse failure shows a toast and ends the whole loop, so plots after the bad
                // one are not drawn.
                return;
            }

            List<Polygon> polygonList;
            if ("-7".equals(taskPrj.getBizId()) && view_fg_fz.getVisibility() == View.VISIBLE &&
                    showLzgdTb != null && showLzgdTb.getId().equals(gallery.getId())) {

                // The zoom follows getShape() rather than the text that was drawn, so it tracks
                // the Shape field even when ShapeG or Shape1 was rendered.
                zoomToBound(MapUtil.getGeoPointList(gallery.getShape()));
                if (mApp.is_gcj02 && b84) {
                    polygonList = MapUtil.getGcj02PolygonListFromGeom(m_proj, geom, null, 0xff0000, Color.RED);
                } else {
                    polygonList = MapUtil.getPolygonListFromGeom(m_proj, geom, null, 0xff0000, Color.RED);
                }
            } else {
                if (mApp.is_gcj02 && b84) {
                    polygonList = MapUtil.getGcj02PolygonListFromGeom(m_proj, geom, null, 0xff0000, 0xffe4e4e4);
                } else {
                    polygonList = MapUtil.getPolygonListFromGeom(m_proj, geom, null, 0xff0000, 0xffe4e4e4);
                }
            }

            if (polygonList != null && polygonList.size() > 0) {
                for (Polygon polygon : polygonList) {
                    m_vdsPolygon.add(polygon);
                }
            }
        }
    }

    /**
     * 当前占地
     */
    private void showGalleryShapeLayer() {
        // Draws the current gallery, taking its shape in the same order as the other layer
        // methods.
        String strWkt = null;
        boolean b84 = true;
        if (mApp.is_gcj02) {
            if (!TextUtils.isEmpty(gallery.getShapeG())) {
                strWkt = gallery.getShapeG();
                b84 = false;
            } else if (!TextUtils.isEmpty(gallery.getShape1())) {
                strWkt = gallery.getShape1();
                b84 = true;
            } else if (!TextUtils.isEmpty(gallery.getShape())) {
                strWkt = gallery.getShape();
                b84 = true;
            }
        } else {
            if (!TextUtils.isEmpty(gallery.getShape1())) {
                strWkt = gallery.getShape1();
            } else if (!TextUtils.isEmpty(gallery.getShape())) {
                strWkt = gallery.getShape();
            }
        }

        if (TextUtils.isEmpty(strWkt)) {
            return;
        }

        WKTReader reader = new WKTReader();
        Geometry geom;
        try {
            geom = reader.read(strWkt);
        } catch (Exception e) {//wkt解析失败
            ToastUtil.showMsg(mContext, "加载多边形失败！" + e.toString());
            return;
        }


        List<Polygon> polygonList;
        // Yellow by default. It turns red only for a TaskLzgdPrj of type "FW" whose getSffz() is
        // not 1.
        int nColor = 0xffffff00;
        if (taskPrj instanceof TaskLzgdPrj && "FW".equals(((TaskLzgdPrj) taskPrj).getType())
                && ((TaskLzgdPrj) taskPrj).getSffz() != 1) {
            nColor = 0xffff0000;
        }

        if (mApp.is_gcj02 && b84) {
            polygonList = MapUtil.getGcj02PolygonListFromGeom(m_proj, geom, null, 0xff0000, nColor);
        } else {
            polygonList = MapUtil.getPolygonListFromGeom(m_proj, geom, null, 0xff0000, nColor);
        }
        if (polygonList != null && polygonList.size() > 0) {
            for (Polygon polygon : polygonList) {
                m_vdsPolygon.add(polygon);
            }
        }
    }

    /**
     * Both branches turn the text into WKB with GeometryUtil.getWkbFromWkt and then read it back.
     * Shape1 takes precedence over Shape. No gcj02 conversion is applied here, unlike the other
     * layer methods.
     */
    private void showGalleryShapeLayerBenfen() {
        boolean bWkb = false;
        if (!TextUtils.isEmpty(gallery.getShape1())) {
            bWkb = true;
        } else if (!TextUtils.isEmpty(gallery.getShape())) {
            bWkb = false;
        } else {
            return;
        }

        Geometry geom = null;
        if (bWkb) {
            String strWkt = gallery.getShape1();
            byte[] data_shape = GeometryUtil.getWkbFromWkt(strWkt);
            WKBReader wkbReader = new WKBReader();

            try {
                geom = wkbReader.read(data_shape);
            } catch (Exception e) {//wkt转WKBReader失败
                ToastUtil.showMsg(mContext, "加载多边形失败！" + e.toString());
                return;
            }

        } else {
            String strWkt = gallery.getShape();
            byte[] data_shape = GeometryUtil.getWkbFromWkt(strWkt);
            WKBReader wkbReader = new WKBReader();

            try {
                geom = wkbReader.read(data_shape);
            } catch (Exception e) {//wkt转WKBReader失败
                ToastUtil.showMsg(mContext, "加载多边形失败！" + e.toString());
                return;
            }
        }


        List<Polygon> polygonList;

        // Shape1 is filled 0xff7cfc00 and the Shape fallback 0xffff0000, so the color shows which
        // field was drawn.
        int nColor = 0xff7cfc00;
        if (!bWkb) {
            nColor = 0xffff0000;
        }

        polygonList = MapUtil.getPolygonListFromGeom(m_proj, geom, null, 0xff0000, nColor);

        if (polygonList != null && polygonList.size() > 0) {
            for (Polygon polygon : polygonList) {
                m_vdsPolygon.add(polygon);
            }
        }
    }


    /**
     * This runs as a field initializer right after the BaseLayout constructor, so mContext must
     * already be set and be a MainActivity by then. Otherwise building this object throws.
     */
    private FragmentManager supportFragmentManager = ((MainActivity) mContext).getSupportFragmentManager();


    //显示定位引导方式选择对话框
    private void showGuideDialog(final PubDef.GwPoint point) {

        NavGuideDialog navGuideDialog = new NavGuideDialog(mContext);
        navGuideDialog.setListener(new NavGuideDialog.NavGuideListener() {
            @Override
            public void onGuideSelected(int type) {
                intoGuideMap(type, point);
            }
        });
        navGuideDialog.show();
        // The window attributes are changed only after show(). The width is 85% of the display
        // width, truncated: a 1080 px display gives 918 px.
        WindowManager.LayoutParams params = navGuideDialog.getWindow().getAttributes();
        params.width = (int) (((Activity) mContext).getWindowManager().getDefaultDisplay().getWidth() * 0.85);
        navGuideDialog.getWindow().setAttributes(params);
    }

    /**
     * Same as the lzgdTbList layer, but for jflzFwList. Here the highlighted plot requires biz id
     * "7", not "-7", and is matched against showJflzFw.
     */
    private void showJflzFwNotMainShapeLayer() {
        String strWkt = null;
        boolean b84 = true;

        for (Gallery gallery : jflzFwList) {
            strWkt = null;
            if (mApp.is_gcj02) {
                if (!TextUtils.isEmpty(gallery.getShapeG())) {
                    strWkt = gallery.getShapeG();
                    b84 = false;
                } else if (!TextUtils.isEmpty(gallery.getShape1())) {
                    strWkt = gallery.getShape1();
                    b84 = true;
                } else if (!TextUtils.isEmpty(gallery.getShape())) {
                    strWkt = gallery.getShape();
                    b84 = true;
                }
            } else {
                if (!TextUtils.isEmpty(gallery.getShape1())) {
                    strWkt = gallery.getShape1();
                } else if (!TextUtils.isEmpty(gallery.getShape())) {
                    strWkt = gallery.getShape();
                }
            }
            if (TextUtils.isEmpty(strWkt)) {
                continue;
            }

            WKTReader reader = new WKTReader();
            Geometry geom;
            try {
                geom = reader.read(strWkt);
            } catch (Exception e) {//wkt解析失败
                ToastUtil.showMsg(mContext, "加载多边形失败！" + e.toString());
                return;
            }

            List<Polygon> polygonList;
            // showJflzFw.getId() must not be null here, because equals is called on it.
            if ("7".equals(taskPrj.getBizId()) && view_fg_fz.getVisibility() == View.VISIBLE &&
                    showJflzFw != null && showJflzFw.getId().equals(gallery.getId())) {

                zoomToBound(MapUtil.getGeoPointList(gallery.getShape()));
                if (mApp.is_gcj02 && b84) {
                    polygonList = MapUtil.getGcj02PolygonListFromGeom(m_proj, geom, null, 0xff0000, Color.RED);
                } else {
                    polygonList = MapUtil.getPolygonListFromGeom(m_proj, geom, null, 0xff0000, Color.RED);
                }
            } else {
                if (mApp.is_gcj02 && b84) {
                    polygonList = MapUtil.getGcj02PolygonListFromGeom(m_proj, geom, null, 0xff0000, 0xffe4e4e4);
                } else {
                    polygonList = MapUtil.getPolygonListFromGeom(m_proj, geom, null, 0xff0000, 0xffe4e4e4);
                }
            }

            if (polygonList != null && polygonList.size() > 0) {
                for (Polygon polygon : polygonList) {
                    m_vdsPolygon.add(polygon);
                }
            }
        }
    }

    /**
     * Requires showJflzFw to be set. The two branches differ only in the closing call, i() versus
     * h(). Everything after the transaction matches the TaskJflzFw overload.
     */
    private void showJflzFzFG(boolean show) {//showJflzFw不为空的前提下
        if (show) {
            supportFragmentManager.m().
                    o(photoFragment).o(jbxxFragment).o(situationFragment).
                    u(jflzWyxxFzFragment).i();
        } else {
            supportFragmentManager.m().
                    o(photoFragment).o(jbxxFragment).o(situationFragment).
                    u(jflzWyxxFzFragment).h();
        }
        ivSync.setVisibility(View.VISIBLE);

        //显示是否重置的
        if (showJflzFw.isReset()) {
            view_reset_detail.setVisibility(View.VISIBLE);
        } else {
            view_reset_detail.setVisibility(View.GONE);
        }
        // State 5 only triggers a warning toast. Nothing in this method disables editing.
        if (showJflzFw.getTjState() == 5) {
            ToastUtil.showMsgInCenterLong(mContext, "图斑已提报，不支持再次修改提交");
        }

        view_fg_detail.setVisibility(View.GONE);
        view_fg_fz.setVisibility(View.VISIBLE);
        view_fz_top.setVisibility(View.VISIBLE);

        tv_fz_title.setText(StringUtil.getString(showJflzFw.getTbbh(), "null", ""));

        // Plots needing review hide delete with INVISIBLE, which keeps its space in the row,
        // rather than GONE.
        if (showJflzFw.isNeedhc()) {
            view_fz_del.setVisibility(View.INVISIBLE);
        } else {
            view_fz_del.setVisibility(View.VISIBLE);
        }

        // Bottom-bar buttons change only while scrollLayout exists and is not in EXIT; otherwise
        // they keep their earlier state. Online preview takes precedence over mCanCancel.
        if (scrollLayout != null && scrollLayout.getCurrentStatus() != ScrollLayout.Status.EXIT) {
            //如果是在线预览 弹下移不显示 地块按钮
            if (mIsOnlinePreview) {
                bottomAction.setVisibility(View.GONE);
                dikuaiImg.setVisibility(View.GONE);
                bottomSaveShareBtn.setVisibility(View.VISIBLE);
                bottomCancelShareBtn.setVisibility(View.GONE);

            } else if (mCanCancel) {//如果是仅可以取消绘制的 不显示 地块按钮
                bottomAction.setVisibility(View.GONE);
                dikuaiImg.setVisibility(View.GONE);
                bottomSaveShareBtn.setVisibility(View.GONE);
                bottomCancelShareBtn.setVisibility(View.VISIBLE);

            } else {
                // In normal editing only drawing is offered; adding is hidden and the plot button
                // stays hidden in every branch.
                bottomAction.setVisibility(View.VISIBLE);
                dikuaiImg.setVisibility(View.GONE);

                bottomSaveShareBtn.setVisibility(View.GONE);
                bottomCancelShareBtn.setVisibility(View.GONE);

                view_add_zd.setVisibility(View.GONE);
                view_draw_zd.setVisibility(View.VISIBLE);
            }

        }
        isShowLzgdFzFG = true;
        isShowSituatFG = true;
        isShowJbxxFG = false;

        showLayerData();

    }

    /**
     * temp must not be null, because its flags are read below. The fragment is built on first use
     * with taskPrj cast to TaskJflzPrj, so taskPrj must be one. Later calls reuse the fragment and
     * point it at temp.
     */
    private void showJflzFzFG(TaskJflzFw temp) {//处理showJflzFw为空的情况
        showJflzFw = temp;//同步赋值
        if (jflzWyxxFzFragment == null) {
            jflzWyxxFzFragment = new JFLZWyxxFzFragment(mApp, scrollLayout, (TaskJflzPrj) taskPrj, temp, mIsOnlinePreview);
        } else {//附属信息界面切换
            jflzWyxxFzFragment.setTaskLzgdTb(temp);
            jflzWyxxFzFragment.setOrginGallery(temp);
            jflzWyxxFzFragment.setInfoVisible(true);
            // Switching to another plot resets the tab colors so the info tab is highlighted
            // again.
            tv_fz_sxxx.setTextColor(mContext.getResources().getColor(R.color.blue4));
            tv_fz_sdzp.setTextColor(mContext.getResources().getColor(R.color.black4));
        }


        // Unlike the boolean overload, this path always closes the transaction with h().
        supportFragmentManager.m().
                o(photoFragment).o(jbxxFragment).o(situationFragment).
                u(jflzWyxxFzFragment).h();
        ivSync.setVisibility(View.VISIBLE);

        //显示是否重置的
        if (showJflzFw.isReset()) {
            view_reset_detail.setVisibility(View.VISIBLE);
        } else {
            view_reset_detail.setVisibility(View.GONE);
        }
        if (showJflzFw.getTjState() == 5) {
            ToastUtil.showMsgInCenterLong(mContext, "图斑已提报，不支持再次修改提交");
        }

        view_fg_detail.setVisibility(View.GONE);
        view_fg_fz.setVisibility(View.VISIBLE);
        view_fz_top.setVisibility(View.VISIBLE);

        tv_fz_title.setText(StringUtil.getString(showJflzFw.getTbbh(), "null", ""));

        if (temp.isNeedhc()) {
            view_fz_del.setVisibility(View.INVISIBLE);
        } else {
            view_fz_del.setVisibility(View.VISIBLE);
        }

        if (scrollLayout != null && scrollLayout.getCurrentStatus() != ScrollLayout.Status.EXIT) {
            //如果是在线预览 弹下移不显示 地块按钮
            if (mIsOnlinePreview) {
                bottomAction.setVisibility(View.GONE);
                dikuaiImg.setVisibility(View.GONE);
                bottomSaveShareBtn.setVisibility(View.VISIBLE);
                bottomCancelShareBtn.setVisibility(View.GONE);

            } else if (mCanCancel) {//如果是仅可以取消绘制的 不显示 地块按钮
                bottomAction.setVisibility(View.GONE);
                dikuaiImg.setVisibility(View.GONE);
                bottomSaveShareBtn.setVisibility(View.GONE);
                bottomCancelShareBtn.setVisibility(View.VISIBLE);

            } else {
                bottomAction.setVisibility(View.VISIBLE);
                dikuaiImg.setVisibility(View.GONE);

                bottomSaveShareBtn.setVisibility(View.GONE);
                bottomCancelShareBtn.setVisibility(View.GONE);

                view_add_zd.setVisibility(View.GONE);
                view_draw_zd.setVisibility(View.VISIBLE);
            }

        }
        isShowLzgdFzFG = true;
        isShowSituatFG = true;
        isShowJbxxFG = false;

        showLayerData();

    }


    /**
     * Adds media markers for one plot, only for types 1 and 2. A null task or an empty id draws
     * nothing. If loading fails, nothing is drawn and the message goes to the shared error buffer,
     * which is not cleared here.
     */
    private void showJflzFzMediaLayer(TaskJflzFw task) {
        if (task == null) {
            return;
        }
        if (TextUtils.isEmpty(task.getId())) {
            return;
        }
        List<Media> mediaList = new ArrayList<Media>();
        if (TaskDao.getInstance(mContext).loadMediaListByGalleryId(task.getId(), mediaList, error)) {
            for (Media media : mediaList) {
                if (media.getType() != 1 && media.getType() != 2) {
                    continue;
                }
                showMediaLayerNotAdd(media);
            }
        }
    }

}
