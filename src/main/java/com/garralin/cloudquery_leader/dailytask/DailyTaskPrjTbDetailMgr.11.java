package com.garralin.cloudquery_leader.dailytask;

import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import com.garralin.cloudquery_gansu.R;
import com.garralin.cloudquery_leader.MainActivity;
import com.garralin.cloudquery_leader.BaseLayout;
import com.garralin.cloudquery_leader.dailytask.bean.TaskJflzFw;
import com.garralin.cloudquery_leader.dailytask.bean.TaskJflzPrj;
import com.garralin.cloudquery_leader.dailytask.bean.TaskLzgdPrj;
import com.garralin.cloudquery_leader.dailytask.bean.TaskLzgdTb;
import com.garralin.cloudquery_leader.dailytask.bean.TaskPrj;
import com.garralin.cloudquery_leader.dailytask.fragment.JFLZWyxxFzFragment;
import com.garralin.cloudquery_leader.dailytask.fragment.LZGDWyxxFzFragment;
import com.garralin.cloudquery_leader.dailytask.fragment.base.BaseFragment;
import com.garralin.cloudquery_leader.dailytask.fragment.base.BaseJbxxFragment;
import com.garralin.cloudquery_leader.dailytask.fragment.base.BasePhotoFragment;
import com.garralin.cloudquery_leader.dailytask.fragment.base.BaseWithAudioFragment;
import com.garralin.cloudquery_leader.gallery.bean.Gallery;
import com.garralin.cloudquery_leader.gallery.bean.Media;
import com.garralin.cloudquery_leader.util.MapUtil;
import com.garralin.cloudquery_leader.util.StringUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.cloudquery_leader.view.HighlightMessageDialog;
import com.garralin.cloudquery_leader.widget.scroll.ScrollLayout;
import com.garralin.mobile.datasources.LocalVectorDataSource;
import com.garralin.mobile.projections.Projection;
import com.garralin.mobile.vectorelements.Marker;
import com.garralin.mobile.vectorelements.Polygon;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.io.WKTReader;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * This manages the detail panel of a task project and its map overlay. It switches between the
 * photo, situation, basic-info and sub-center fragments, and draws project and tile polygons and
 * media markers into m_vdsPolygon.
 */
public class DailyTaskPrjTbDetailMgr extends BaseLayout implements View.OnClickListener, BaseFragment.OnKeyBoardLister {
    private TaskPrj taskPrj;
    private Gallery gallery;

    private ScrollLayout scrollLayout;
    private Projection m_proj;

    private boolean isShowSituatFG;
    private boolean isShowJbxxFG;
    private boolean isShowLzgdFzFG;
    private View view_fg_detail;
    private View view_fg_fz;
    private BaseWithAudioFragment situationFragment;
    private BaseJbxxFragment jbxxFragment;
    //照片概览FG
    private BasePhotoFragment photoFragment;

    private LinearLayout photoSnapDetail;
    private LinearLayout wySnapDetail;
    private LinearLayout wjbsJbxxDetail;

    private TextView tv_fz_title;
    private View view_fz_top;
    private View view_fz_del;
    private TextView tv_fz_sxxx;
    private TextView tv_fz_sdzp;
    private View dikuaiImg;


    private LZGDWyxxFzFragment lzgdWyxxFzFragment;
    private JFLZWyxxFzFragment jflzWyxxFzFragment;

    /**
     * This initializer runs after the BaseLayout constructor, so mContext must already be set by
     * then and must be a MainActivity, or construction fails with a ClassCastException.
     */
    private FragmentManager supportFragmentManager = ((MainActivity) mContext).getSupportFragmentManager();

    private LinearLayout bottomAction;
    private Button bottomCancelShareBtn;
    private Button bottomSaveShareBtn;
    private View view_draw_zd;
    private View view_add_zd;

    private LocalVectorDataSource m_vdsPolygon = null;

    /**
     * These markers are keyed by String and cleared together with the polygons on each redraw.
     */
    private Hashtable<String, Marker> arrowMarkers = new Hashtable<String, Marker>();
    //是否是在线预览模式
    private boolean mIsOnlinePreview;
    //是否可撤回
    private boolean mCanCancel;

    /**
     * Media shown on the map; the loop in showLayerData filters them by type.
     */
    private List<Media> medias = new ArrayList<>();

    private TaskJflzFw showJflzFw;
    private TaskLzgdTb showLzgdTb;

    private void showJflzPrjShapeLayer() {
        if (taskPrj instanceof TaskJflzPrj) {
            TaskJflzPrj jflzPrj = (TaskJflzPrj) taskPrj;
            String wktMain = null;

            boolean isOutterLayer = false;
            if (!TextUtils.isEmpty(jflzPrj.getShape())) {
                wktMain = jflzPrj.getShape();
            }
            // Under is_gcj02 a non-empty ShapeG wins over Shape and sets isOutterLayer, so that
            // geometry takes the plain conversion path; only Shape geometry goes through the Gcj02
            // conversion.
            if (mApp.is_gcj02) {
                if (!TextUtils.isEmpty(jflzPrj.getShapeG())) {
                    isOutterLayer = true;
                    wktMain = jflzPrj.getShapeG();
                } else if (!TextUtils.isEmpty(jflzPrj.getShape())) {
                    wktMain = jflzPrj.getShape();
                }
            } else {
                if (!TextUtils.isEmpty(jflzPrj.getShape())) {
                    wktMain = jflzPrj.getShape();
                }
            }

            if (!TextUtils.isEmpty(wktMain)) {
                Geometry g;
                WKTReader reader = new WKTReader();
                try {
                    g = reader.read(wktMain);
                } catch (Exception e) {
                    ToastUtil.showMsg(mContext, "加载多边形失败！" + e.toString());
                    // A parse failure returns from the whole method, so the sub-center layer below
                    // is also skipped.
                    return;
                }
                List<Polygon> polygonList = null;
                if (mApp.is_gcj02 && !isOutterLayer) {
                    polygonList = MapUtil.getGcj02PolygonListFromGeom(m_proj, g, null, 0xff0000, 0xffffff00);
                } else {
                    polygonList = MapUtil.getPolygonListFromGeom(m_proj, g, null, 0xff0000, 0xffffff00);
                }
                if (polygonList != null && polygonList.size() > 0) {
                    for (Polygon polygon : polygonList) {
                        m_vdsPolygon.add(polygon);
                    }
                }
            }

            //加载副中心图层
            if (jflzPrj.getSffz() == 2) {
                String wktFZ = null;
                boolean isOutterLayerFz = false;
                if (mApp.is_gcj02) {
                    // The gallery must be non-null here; showLayerData only calls this method
                    // inside its gallery null check.
                    if (!TextUtils.isEmpty(gallery.getShapeG())) {
                        wktFZ = gallery.getShapeG();
                        isOutterLayerFz = true;
                    } else if (!TextUtils.isEmpty(gallery.getShape())) {
                        wktFZ = gallery.getShape();
                    }
                } else {
                    if (!TextUtils.isEmpty(gallery.getShape())) {
                        wktFZ = gallery.getShape();
                    }
                }
                if (!TextUtils.isEmpty(wktFZ)) {
                    Geometry g;
                    WKTReader reader = new WKTReader();
                    try {
                        g = reader.read(wktFZ);
                    } catch (Exception e) {
                        ToastUtil.showMsg(mContext, "加载多边形失败！" + e.toString());
                        return;
                    }
                    List<Polygon> polygonList = null;
                    if (mApp.is_gcj02 && !isOutterLayerFz) {
                        polygonList = MapUtil.getGcj02PolygonListFromGeom(m_proj, g, null, 0xff0000, 0xffff0000);
                    } else {
                        polygonList = MapUtil.getPolygonListFromGeom(m_proj, g, null, 0xff0000, 0xffff0000);
                    }
                    if (polygonList != null && polygonList.size() > 0) {
                        for (Polygon polygon : polygonList) {
                            m_vdsPolygon.add(polygon);
                        }
                    }
                }
            }
        }
    }

    /**
     * The user must confirm before getWebJflzFw runs, because the fetched field data overwrites
     * local data. The negative button only closes the dialog.
     */
    private void showJflzSyncDlg() {
        HighlightMessageDialog dialog = new HighlightMessageDialog(mContext, null, "外业信息会覆盖本地信息，是否继续同步",
                2);
        dialog.setButtonTexts("否", "是");
        dialog.setListener(new HighlightMessageDialog.HighlightDialogListener() {
            @Override
            public void onPositiveClick(HighlightMessageDialog dialog) {
                dialog.dismiss();
                getWebJflzFw();
            }

            @Override
            public void onNegativeClick(HighlightMessageDialog dialog) {
                dialog.dismiss();
            }
        });

        dialog.show();
        dialog.setSize(0.95, 0.24);
    }

    private void showLayerData() {
        // Both stores are emptied first so that repeated calls redraw rather than stack duplicate
        // polygons and arrow markers.
        m_vdsPolygon.clear();
        arrowMarkers.clear();
        //展示主图层
        if (gallery != null) {
            // The non-main layers for sffz == 1 are added before the main shape, into the same
            // data source.
            if (taskPrj instanceof TaskLzgdPrj && 1 == ((TaskLzgdPrj) taskPrj).getSffz()) {
                showGalleryNotMainShapeLayer();
            }
            if (taskPrj instanceof TaskJflzPrj && 1 == ((TaskJflzPrj) taskPrj).getSffz()) {
                showJflzFwNotMainShapeLayer();
            }

            if ("7".equals(taskPrj.getBizId())) {
                showJflzPrjShapeLayer();
            } else if ("-7".equals(taskPrj.getBizId())) {
                // BizId "-7" is assumed to mean a TaskLzgdPrj; any other TaskPrj type here throws
                // a ClassCastException.
                if ("TB".equals(((TaskLzgdPrj) taskPrj).getType()))
                    showLzgdTBShapeLayer();
                else {
                    showGalleryShapeLayer();
                }
            } else {
                showGalleryShapeLayer();
            }

            if ("7".equals(taskPrj.getBizId())) {
                // While the sub-center panel is visible for bizId "7", only that TaskJflzFw's
                // media are drawn and the general media loop is skipped.
                if (view_fg_fz.getVisibility() == View.VISIBLE && showJflzFw != null) {
                    showJflzFzMediaLayer(showJflzFw);
                    return;
                }
            }

            //加载照片
            for (Media media : medias) {
                // Only media of types 1, 2, 5 and 7 get a map marker; all other types are ignored.
                if (media.getType() == 1 || media.getType() == 2
                        || media.getType() == 5 || media.getType() == 7) {
                    showMediaLayer(media);
                }
            }
        }
    }

    /**
     * The Shape outline is always drawn when present; Shape1 is drawn only for type "TB" with sffz
     * == 2. Unlike the jflz path, there is no ShapeG variant, so under is_gcj02 both shapes always
     * go through the Gcj02 conversion.
     */
    private void showLzgdTBShapeLayer() {
        String wkt1 = null;
        String wkt = null;
        if (!TextUtils.isEmpty(gallery.getShape1())) {
            wkt1 = gallery.getShape1();
        }
        if (!TextUtils.isEmpty(gallery.getShape())) {
            wkt = gallery.getShape();
        }
        if (!TextUtils.isEmpty(wkt)) {
            Geometry g1;
            WKTReader reader = new WKTReader();
            try {
                g1 = reader.read(wkt);
            } catch (Exception e) {
                ToastUtil.showMsg(mContext, "加载多边形失败！" + e.toString());
                // Returning here also skips the Shape1 layer. An empty Shape, however, still lets
                // Shape1 be drawn.
                return;
            }
            List<Polygon> polygonList1 = null;
            //默认 - 黄色
            int fillcolor = 0xffffff00;
            if (taskPrj instanceof TaskLzgdPrj && "FW".equals(((TaskLzgdPrj) taskPrj).getType()) && ((TaskLzgdPrj) taskPrj).getSffz() != 1) {
                fillcolor = 0xffe4e4e4;
            }
            if (mApp.is_gcj02) {
                polygonList1 = MapUtil.getGcj02PolygonListFromGeom(m_proj, g1, null, 0xff0000, fillcolor);
            } else {
                polygonList1 = MapUtil.getPolygonListFromGeom(m_proj, g1, null, 0xff0000, fillcolor);
            }
            if (polygonList1 != null && polygonList1.size() > 0) {
                for (Polygon polygon : polygonList1) {
                    m_vdsPolygon.add(polygon);
                }
            }
        }
        // The cast is unchecked, so this method must only run for a TaskLzgdPrj.
        if ("TB".equals(((TaskLzgdPrj) taskPrj).getType()) && ((TaskLzgdPrj) taskPrj).getSffz() == 2 && !TextUtils.isEmpty(wkt1)) {
            Geometry g2;
            WKTReader reader = new WKTReader();
            try {
                g2 = reader.read(wkt1);
            } catch (Exception e) {
                ToastUtil.showMsg(mContext, "加载多边形失败！" + e.toString());
                return;
            }
            List<Polygon> polygonList2 = null;
            //红色
            int fillcolor = 0xffff0000;
            if (taskPrj instanceof TaskLzgdPrj && "FW".equals(((TaskLzgdPrj) taskPrj).getType()) && ((TaskLzgdPrj) taskPrj).getSffz() != 1) {
                fillcolor = 0xffe4e4e4;
            }
            if (mApp.is_gcj02) {
                polygonList2 = MapUtil.getGcj02PolygonListFromGeom(m_proj, g2, null, 0xff0000, fillcolor);
            } else {
                polygonList2 = MapUtil.getPolygonListFromGeom(m_proj, g2, null, 0xff0000, fillcolor);
            }
            if (polygonList2 != null && polygonList2.size() > 0) {
                for (Polygon polygon : polygonList2) {
                    m_vdsPolygon.add(polygon);
                }
            }
        }
    }

    /**
     * This opens the sub-center panel for one tile and remembers it in showLzgdTb. The boolean
     * overload depends on that field, so this one must have run first.
     */
    private void showLzgdFzFG(TaskLzgdTb taskLzgdTb) {
        this.showLzgdTb = taskLzgdTb;
        // The fragment is built once with the first tile. Later calls reuse it through the setters
        // and reset the tab text colors to the info tab.
        if (lzgdWyxxFzFragment == null) {
            lzgdWyxxFzFragment = new LZGDWyxxFzFragment(mApp, scrollLayout, (TaskLzgdPrj) taskPrj, taskLzgdTb, mIsOnlinePreview);
        } else {
            lzgdWyxxFzFragment.setTaskLzgdTb(taskLzgdTb);
            lzgdWyxxFzFragment.setOrginGallery(taskLzgdTb);
            lzgdWyxxFzFragment.setInfoVisible(true);
            tv_fz_sxxx.setTextColor(mContext.getResources().getColor(R.color.blue4));
            tv_fz_sdzp.setTextColor(mContext.getResources().getColor(R.color.black4));
        }
        // The boolean overload uses the same chain in its non-share branch.
        supportFragmentManager.m().o(photoFragment).o(jbxxFragment).o(situationFragment).o(jflzWyxxFzFragment).h();

        view_fg_detail.setVisibility(View.GONE);
        view_fg_fz.setVisibility(View.VISIBLE);
        view_fz_top.setVisibility(View.VISIBLE);
        tv_fz_title.setText(StringUtil.getString(taskLzgdTb.getTbbh(), "null", ""));
        // INVISIBLE rather than GONE keeps the delete button's space in the title bar. Tiles that
        // need checking cannot be deleted from here.
        if (taskLzgdTb.isNeedhc()) {
            view_fz_del.setVisibility(View.INVISIBLE);
        } else {
            view_fz_del.setVisibility(View.VISIBLE);
        }

        //scrollLayout需要显示时
        if (scrollLayout != null && scrollLayout.getCurrentStatus() != ScrollLayout.Status.EXIT) {
            if (mIsOnlinePreview) {//dailyTask在线预览图集，否则隐藏
                bottomAction.setVisibility(View.GONE);
                dikuaiImg.setVisibility(View.GONE);
                bottomSaveShareBtn.setVisibility(View.VISIBLE);
                bottomCancelShareBtn.setVisibility(View.GONE);
            } else {
                if (mCanCancel) {//任务已经提交，若能撤回，则显示撤回任务
                    bottomAction.setVisibility(View.GONE);
                    dikuaiImg.setVisibility(View.GONE);
                    bottomSaveShareBtn.setVisibility(View.GONE);
                    bottomCancelShareBtn.setVisibility(View.VISIBLE);
                } else {//任务没提交,显示提交和绘制战点
                    bottomAction.setVisibility(View.VISIBLE);
                    dikuaiImg.setVisibility(View.GONE);
                    bottomSaveShareBtn.setVisibility(View.GONE);
                    bottomCancelShareBtn.setVisibility(View.GONE);
                    view_add_zd.setVisibility(View.GONE);
                    view_draw_zd.setVisibility(View.VISIBLE);
                }
            }
        }

        // These flags record the panel state for other handlers: the situation flag is set even
        // though the sub-center panel is shown.
        isShowLzgdFzFG = true;
        isShowSituatFG = true;
        isShowJbxxFG = false;

        // The map is redrawn last, after showLzgdTb and the panel visibility are set, because
        // showLayerData reads both.
        showLayerData();
    }

    /**
     * This reopens the panel for the tile stored in showLzgdTb. That field is dereferenced without
     * a check and must be non-null.
     */
    private void showLzgdFzFG(boolean isFromShare) {
        // The two branches differ only in the final call of the chain.
        if (isFromShare) {
            supportFragmentManager.m().o(photoFragment).o(jbxxFragment).o(situationFragment).o(jflzWyxxFzFragment).i();
        } else {
            supportFragmentManager.m().o(photoFragment).o(jbxxFragment).o(situationFragment).o(jflzWyxxFzFragment).h();
        }

        view_fg_detail.setVisibility(View.GONE);
        view_fg_fz.setVisibility(View.VISIBLE);
        view_fz_top.setVisibility(View.VISIBLE);
        tv_fz_title.setText(StringUtil.getString(showLzgdTb.getTbbh(), "null", ""));
        if (showLzgdTb.isNeedhc()) {
            view_fz_del.setVisibility(View.INVISIBLE);
        } else {
            view_fz_del.setVisibility(View.VISIBLE);
        }

        //scrollLayout需要显示时
        if (scrollLayout != null && scrollLayout.getCurrentStatus() != ScrollLayout.Status.EXIT) {
            if (mIsOnlinePreview) {//dailyTask在线预览图集，否则隐藏
                bottomAction.setVisibility(View.GONE);
                dikuaiImg.setVisibility(View.GONE);
                bottomSaveShareBtn.setVisibility(View.VISIBLE);
                bottomCancelShareBtn.setVisibility(View.GONE);
            } else {
                if (mCanCancel) {//任务已经提交，若能撤回，则显示撤回任务
                    bottomAction.setVisibility(View.GONE);
                    dikuaiImg.setVisibility(View.GONE);
                    bottomSaveShareBtn.setVisibility(View.GONE);
                    bottomCancelShareBtn.setVisibility(View.VISIBLE);
                } else {//任务没提交,显示提交和绘制战点
                    bottomAction.setVisibility(View.VISIBLE);
                    dikuaiImg.setVisibility(View.GONE);
                    bottomSaveShareBtn.setVisibility(View.GONE);
                    bottomCancelShareBtn.setVisibility(View.GONE);
                    view_add_zd.setVisibility(View.GONE);
                    view_draw_zd.setVisibility(View.VISIBLE);
                }
            }
        }

        isShowLzgdFzFG = true;
        isShowSituatFG = true;
        isShowJbxxFG = false;

        showLayerData();
    }

    /**
     * This switches the detail area to the photo tab. It leaves isShowLzgdFzFG unchanged and does
     * not redraw the map.
     */
    private void showPhotoFG(boolean isFromShare) {
        if (isFromShare) {
            supportFragmentManager.m().o(situationFragment).o(jbxxFragment).u(photoFragment).o(jflzWyxxFzFragment).i();
        } else {
            supportFragmentManager.m().o(situationFragment).o(jbxxFragment).u(photoFragment).o(jflzWyxxFzFragment).h();
        }
        photoSnapDetail.setSelected(true);
        wySnapDetail.setSelected(false);
        wjbsJbxxDetail.setSelected(false);
        isShowSituatFG = false;
        isShowJbxxFG = false;

        //scrollLayout需要显示时
        if (scrollLayout != null && scrollLayout.getCurrentStatus() != ScrollLayout.Status.EXIT) {
            if (mIsOnlinePreview) {//dailyTask在线预览图集，否则隐藏
                bottomAction.setVisibility(View.GONE);
                dikuaiImg.setVisibility(View.GONE);
                bottomSaveShareBtn.setVisibility(View.VISIBLE);
                bottomCancelShareBtn.setVisibility(View.GONE);
            } else {
                if (mCanCancel) {//任务已经提交，若能撤回，则显示撤回任务
                    bottomAction.setVisibility(View.GONE);
                    dikuaiImg.setVisibility(View.GONE);
                    bottomSaveShareBtn.setVisibility(View.GONE);
                    bottomCancelShareBtn.setVisibility(View.VISIBLE);
                } else {
                    bottomAction.setVisibility(View.GONE);
                    dikuaiImg.setVisibility(View.GONE);
                    bottomSaveShareBtn.setVisibility(View.GONE);
                    bottomCancelShareBtn.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * This switches to the situation tab without redrawing map layers; isShowJbxxFG is cleared so
     * the basic-info tab is no longer treated as current.
     */
    private void showSituationFG(boolean isFromShare) {
        if (isFromShare) {
            supportFragmentManager.m().o(photoFragment).o(jbxxFragment).u(situationFragment).o(jflzWyxxFzFragment).i();
        } else {
            supportFragmentManager.m().o(photoFragment).o(jbxxFragment).u(situationFragment).o(jflzWyxxFzFragment).h();
        }
        photoSnapDetail.setSelected(false);
        wjbsJbxxDetail.setSelected(false);
        wySnapDetail.setSelected(true);

        //scrollLayout需要显示时
        if (scrollLayout != null && scrollLayout.getCurrentStatus() != ScrollLayout.Status.EXIT) {
            if (mIsOnlinePreview) {//dailyTask在线预览图集，否则隐藏
                bottomAction.setVisibility(View.GONE);
                dikuaiImg.setVisibility(View.GONE);
                bottomSaveShareBtn.setVisibility(View.VISIBLE);
                bottomCancelShareBtn.setVisibility(View.GONE);
            } else {
                if (mCanCancel) {//任务已经提交，若能撤回，则显示撤回任务
                    bottomAction.setVisibility(View.GONE);
                    dikuaiImg.setVisibility(View.GONE);
                    bottomSaveShareBtn.setVisibility(View.GONE);
                    bottomCancelShareBtn.setVisibility(View.VISIBLE);
                } else {//任务没提交,显示提交和绘制战点
                    bottomAction.setVisibility(View.VISIBLE);
                    dikuaiImg.setVisibility(View.GONE);
                    bottomSaveShareBtn.setVisibility(View.GONE);
                    bottomCancelShareBtn.setVisibility(View.GONE);
                }
            }
        }
        isShowSituatFG = true;
        isShowJbxxFG = false;
    }

}
