package com.garralin.cloudquery_leader.dailytask;

import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.garralin.cloudquery_gansu.R;
import com.garralin.cloudquery_leader.MainActivity;
import com.garralin.cloudquery_leader.BaseLayout;
import com.garralin.cloudquery_leader.app.Common;
import com.garralin.cloudquery_leader.app.PubDef;
import com.garralin.cloudquery_leader.dailytask.bean.TaskLzgdTb;
import com.garralin.cloudquery_leader.dailytask.fragment.JFLZWyxxFzFragment;
import com.garralin.cloudquery_leader.dailytask.fragment.LZGDWyxxFragment;
import com.garralin.cloudquery_leader.dailytask.fragment.LZGDWyxxFzFragment;
import com.garralin.cloudquery_leader.dailytask.fragment.base.BaseFragment;
import com.garralin.cloudquery_leader.dailytask.fragment.base.BaseJbxxFragment;
import com.garralin.cloudquery_leader.dailytask.fragment.base.BasePhotoFragment;
import com.garralin.cloudquery_leader.dailytask.fragment.base.BaseWithAudioFragment;
import com.garralin.cloudquery_leader.gallery.record.AudioRecordButton;
import com.garralin.cloudquery_leader.util.DensityUtil;
import com.garralin.cloudquery_leader.util.GCJ02Util;
import com.garralin.cloudquery_leader.util.GpsUtils;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.cloudquery_leader.widget.scroll.ScrollLayout;
import com.garralin.mobile.core.MapPos;
import com.garralin.mobile.core.ScreenPos;
import com.garralin.mobile.datasources.LocalSpatialIndexType;
import com.garralin.mobile.datasources.LocalVectorDataSource;
import com.garralin.mobile.layers.VectorElementEventListener;
import com.garralin.mobile.layers.VectorLayer;
import com.garralin.mobile.projections.Projection;
import com.garralin.mobile.ui.VectorElementClickInfo;

import app.location2.LocationOverlay;
import app.location2.LocationStateUpdater;
import app.log.LogUtils2;
import app.db2.TaskDao;
import garralin.tdtlibrary.util.GeoPoint;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class DailyTaskPrjTbDetailMgr extends BaseLayout implements View.OnClickListener, BaseFragment.OnKeyBoardLister {

    private List<TaskLzgdTb> lzgdTbList = new ArrayList<>();//地块列表（数据库）

    //--地块布置相关
    private LocalVectorDataSource m_vdsPolygon = null;//绘制对象的datasource
    private VectorLayer m_layerPolygon = null;//绘制对象的layer
    private StringBuffer strErr = new StringBuffer();//返回错误信息
    private Projection m_proj;//地图投影系统,地图透视比例尺对象

    private int exitOffset;//地块布置详情页面退出高度
    private int maxOffset;
    private TaskLzgdTb taskLzgdTb;//分幅过来的对象
    private AudioRecordButton audioRecordBt;//录音按钮

    //预览模式
    private boolean mIsOnlinePreview;
    private boolean mCanCancel;

    private LinearLayout backPhotoReal;
    private ImageView backSnapDetail;
    private LinearLayout bottomAction;
    private LinearLayout bottomActionLayout;
    private Button bottomCancelShareBtn;
    private Button bottomSaveShareBtn;
    private LinearLayout delPhotoReal;
    private View dikuaiImg;
    private FrameLayout frame;
    private boolean isDrawZd;
    private boolean isLzgdFwChange;
    private boolean isShowJbxxFG;
    private boolean isShowLzgdFzFG;
    private boolean isShowSituatFG;
    private ImageView ivSync;
    private View iv_close_reset_detail;
    private View iv_layer_style;
    private ImageView iv_satellite;
    private BaseJbxxFragment jbxxFragment;
    private JFLZWyxxFzFragment jflzWyxxFzFragment;
    private GeoPoint lastLoca;
    private LZGDWyxxFzFragment lzgdWyxxFzFragment;
    private GpsUtils.OnSatelliteListener mOnSatelliteListener;
    private LocationOverlay myLocationOverlay;
    private BasePhotoFragment photoFragment;
    private LinearLayout photoSnapDetail;
    private LinearLayout savePhotoReal;
    private ScrollLayout scrollLayout;
    private BaseWithAudioFragment situationFragment;
    private ImageView snapDetailIvArchive;
    private ImageView snapDetailIvCloud;
    private ImageView snapDetailIvFocus;
    private ImageView snapDetailIvLocate;
    private ImageView snapDetailIvNav;
    private ViewGroup snapDetailLayout;
    private RelativeLayout snapDetailWidgets;
    private ImageView task_detail_video_iv;
    private LinearLayout task_detail_video_ll;
    private TextView task_detail_video_tv;
    private TextView tvDikuai;
    private TextView tv_fz_sdzp;
    private TextView tv_fz_sxxx;
    private TextView tv_fz_title;
    private TextView tv_satellite;
    private TextView tv_wy_name;
    private View view_add_zd;
    private View view_audio;
    private View view_draw_zd;
    private View view_fg_detail;
    private View view_fg_fz;
    private View view_fz_back;
    private View view_fz_del;
    private View view_fz_title;
    private View view_fz_top;
    private View view_reset_detail;
    private LinearLayout wjbsJbxxDetail;
    private LinearLayout wySnapDetail;
    /**
     * mContext must already hold a MainActivity when field initializers run. Java runs them after
     * the BaseLayout constructor returns. Otherwise this cast throws ClassCastException while the
     * object is being built.
     */
    private FragmentManager supportFragmentManager = ((MainActivity) mContext).getSupportFragmentManager();
    private GpsUtils mGpsUtils;


    private void hideLzgdFzFG(boolean isdel) {
        FragmentTransaction ft;
        // With no sub-fragment open, only the photo and basic-info fragments take part in the
        // transaction.
        if (lzgdWyxxFzFragment == null) {
            ft = supportFragmentManager.m().o(photoFragment).o(jbxxFragment);
        } else {
            lzgdWyxxFzFragment.onBackPhotoClick();
            TaskLzgdTb taskLzgdTb = lzgdWyxxFzFragment.getTaskLzgdTb();
            // A tile that needs verification cannot be deleted. isdel is forced to false, so the
            // tile goes through the save path instead.
            if (isdel && taskLzgdTb.isNeedhc()) {
                ToastUtil.showMsgInCenterLong(mContext, "\u4e0d\u53ef\u4ee5\u5220\u9664\u9700\u8981\u6838\u5b9e\u7684\u623f\u5c4b");
                isdel = false;
            }
            if (isdel) {
                //先删除数据
                TaskDao taskDao = TaskDao.getInstance(mContext);
                // The database row is deleted first, then the tile is removed from the in-memory
                // list, then the layer is redrawn. The list removal runs whether or not the
                // database delete returned true.
                boolean reInt = taskDao.delTbById(taskLzgdTb.getId(), "-7", strErr);
                if (!reInt)
                    ToastUtil.showMsgInCenterLong(mContext, "\u5220\u9664\u5b97\u5730\u5931\u8d25" + strErr);
                //再从列表中删除
                lzgdTbList.remove(taskLzgdTb);
                this.showLayerData();
            } else {
                // Fields are written to the database only when the fragment reports an edit or a
                // shape was drawn. A photo-only change just sets isLzgdFwChange without a database
                // write.
                if (lzgdWyxxFzFragment.checkChange() || isDrawZd) {
                    lzgdWyxxFzFragment.save(taskLzgdTb);
                    TaskDao taskDao = TaskDao.getInstance(mContext);
                    boolean reInt = taskDao.insertLzgdTb(taskLzgdTb, true, strErr);
                    if (!reInt)
                        ToastUtil.showMsgInCenterLong(mContext, "\u4fdd\u5b58\u5b97\u5730\u5931\u8d25");
                    //图斑信息已经更新
                    isLzgdFwChange = true;
                } else if (lzgdWyxxFzFragment.checkPhotoChange()) {
                    isLzgdFwChange = true;
                }
            }
            if (situationFragment instanceof LZGDWyxxFragment) {
                LZGDWyxxFragment f = (LZGDWyxxFragment) situationFragment;
                f.refreshLzgdTbList();
            }

            ft = supportFragmentManager.m().o(photoFragment).o(jbxxFragment).o(jflzWyxxFzFragment);
        }

        // The situation fragment is applied in the same transaction that handles the other
        // fragments.
        ft.u(situationFragment).h();

        view_fg_detail.setVisibility(View.VISIBLE);
        view_fg_fz.setVisibility(View.GONE);
        view_fz_top.setVisibility(View.GONE);
        // The bottom bar is only reconfigured while the panel is not in EXIT. Online preview wins
        // over mCanCancel, which wins over the editable layout.
        if (scrollLayout != null && scrollLayout.getCurrentStatus() != ScrollLayout.Status.EXIT) {
            if (mIsOnlinePreview) {
                bottomAction.setVisibility(View.GONE);
                dikuaiImg.setVisibility(View.GONE);
                bottomSaveShareBtn.setVisibility(View.VISIBLE);
                bottomCancelShareBtn.setVisibility(View.GONE);
            } else if (mCanCancel) {
                bottomAction.setVisibility(View.GONE);
                dikuaiImg.setVisibility(View.GONE);
                bottomSaveShareBtn.setVisibility(View.GONE);
                bottomCancelShareBtn.setVisibility(View.VISIBLE);
            } else {
                bottomAction.setVisibility(View.VISIBLE);
                dikuaiImg.setVisibility(View.GONE);
                bottomSaveShareBtn.setVisibility(View.GONE);
                bottomCancelShareBtn.setVisibility(View.GONE);
                view_add_zd.setVisibility(View.VISIBLE);
                view_draw_zd.setVisibility(View.GONE);
            }
        }

        isShowLzgdFzFG = false;
        isShowSituatFG = true;
        isShowJbxxFG = false;
        // isDrawZd is cleared so the next close does not save again unless another shape is drawn.
        isDrawZd = false;
        // The layer is redrawn on every path; after a delete it has already been redrawn once
        // above.
        showLayerData();//更新图层
    }


    /**
     * 初始化图层
     */
    private void initLayer() {
        //创建绘制图层
        m_vdsPolygon = new LocalVectorDataSource(m_proj, LocalSpatialIndexType.LOCAL_SPATIAL_INDEX_TYPE_KDTREE);
        // Each call makes a new data source and adds a new layer to the map view, so calling
        // initLayer twice stacks layers.
        m_layerPolygon = new VectorLayer(m_vdsPolygon);
        ((MainActivity) mContext).getMapView().getLayers().add(m_layerPolygon);
        m_layerPolygon.setVisible(true);

        // Returning false leaves element clicks unconsumed.
        m_layerPolygon.setVectorElementEventListener(new VectorElementEventListener() {
            @Override
            public boolean onVectorElementClicked(VectorElementClickInfo vectorElementClickInfo) {
                return false;
            }
        });
    }


    //初始化view
    private void initUI() {
        // The inflated layout is reused across calls, but every view reference below is looked up
        // again.
        if (snapDetailLayout == null) {
            snapDetailLayout = (ViewGroup) LayoutInflater.from(mContext).inflate(R.layout.wjbs_detail_layout, null);
        }
        backSnapDetail = snapDetailLayout.findViewById(R.id.back_snap_detail);
        scrollLayout = snapDetailLayout.findViewById(R.id.scroll_layout);
        view_fg_detail = snapDetailLayout.findViewById(R.id.view_fg_detail);
        photoSnapDetail = snapDetailLayout.findViewById(R.id.photo_snap_detail);
        wySnapDetail = snapDetailLayout.findViewById(R.id.wy_snap_detail);
        tv_wy_name = snapDetailLayout.findViewById(R.id.tv_wy_name);
        wjbsJbxxDetail = snapDetailLayout.findViewById(R.id.wjbs_jbxx_detail);

        view_fg_fz = snapDetailLayout.findViewById(R.id.view_fg_fz);
        view_fz_back = snapDetailLayout.findViewById(R.id.view_fz_back);
        view_fz_title = snapDetailLayout.findViewById(R.id.view_fz_title);
        tv_fz_title = snapDetailLayout.findViewById(R.id.tv_fz_title);
        view_fz_del = snapDetailLayout.findViewById(R.id.view_fz_del);
        view_fz_top = snapDetailLayout.findViewById(R.id.view_fz_top);
        tv_fz_sxxx = snapDetailLayout.findViewById(R.id.tv_fz_sxxx);
        tv_fz_sdzp = snapDetailLayout.findViewById(R.id.tv_fz_sdzp);
        frame = snapDetailLayout.findViewById(R.id.frame);
        //屏蔽下标题栏的点击事件,防止点穿至地图
        view_fz_title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        iv_satellite = snapDetailLayout.findViewById(R.id.activity_selfcamera_iv_satellite);
        tv_satellite = snapDetailLayout.findViewById(R.id.activity_selfcamera_tv_satellite);

        // The listener is created once and kept, so later calls register the same instance.
        if (mOnSatelliteListener == null) {
            mOnSatelliteListener = new GpsUtils.OnSatelliteListener() {
                @Override
                public void onSatelliteChange() {
                    GpsUtils.refreshSatellite(iv_satellite, tv_satellite);
                }
            };
        }

        // mGpsUtils must be set before initUI runs.
        mGpsUtils.addOnSatelliteListener(mOnSatelliteListener);

        snapDetailWidgets = snapDetailLayout.findViewById(R.id.snap_detail_widgets);
        snapDetailIvFocus = snapDetailLayout.findViewById(R.id.snap_detail_iv_focus);
        snapDetailIvLocate = snapDetailLayout.findViewById(R.id.snap_detail_iv_locate);
        snapDetailIvCloud = snapDetailLayout.findViewById(R.id.snap_detail_iv_cloud);
        snapDetailIvNav = snapDetailLayout.findViewById(R.id.snap_detail_iv_nav);
        snapDetailIvArchive = snapDetailLayout.findViewById(R.id.snap_detail_iv_archive);
        ivSync = snapDetailLayout.findViewById(R.id.iv_task_detail_sync);
        iv_layer_style = snapDetailLayout.findViewById(R.id.iv_layer_style);
        view_reset_detail = snapDetailLayout.findViewById(R.id.view_reset_detail);
        iv_close_reset_detail = snapDetailLayout.findViewById(R.id.iv_close_reset_detail);
        bottomActionLayout = snapDetailLayout.findViewById(R.id.bottom_action_layout);

        delPhotoReal = snapDetailLayout.findViewById(R.id.del_photo_real);
        savePhotoReal = snapDetailLayout.findViewById(R.id.save_photo_real);
        backPhotoReal = snapDetailLayout.findViewById(R.id.back_photo_real);

        //scrollLayout初始化
        maxOffset = (int) (DensityUtil.getRealHeight(mContext) * 0.5) + DensityUtil.dip2px(mContext, 54);
        scrollLayout.setMaxOffset(maxOffset);

        // The exit offset is 104dp, which is 312px at density 3.
        exitOffset = DensityUtil.dip2px(mContext, 104);
        scrollLayout.setExitOffset(exitOffset);

        scrollLayout.setIsSupportExit(true);
        scrollLayout.setAllowHorizontalScroll(false);
        scrollLayout.setOnScrollChangedListener(mOnScrollChangedListener);
        // The panel is opened before refreshWidgetLoc reads its status.
        scrollLayout.setToOpen();

        bottomSaveShareBtn = snapDetailLayout.findViewById(R.id.bottom_save_share);
        bottomCancelShareBtn = snapDetailLayout.findViewById(R.id.bottom_cancel_share);
        bottomAction = snapDetailLayout.findViewById(R.id.bottom_action);//获取底部功能区容器（底栏）
        view_draw_zd = snapDetailLayout.findViewById(R.id.view_draw_zd);//绘制地块
        view_add_zd = snapDetailLayout.findViewById(R.id.view_add_zd);//新建地块

        view_audio = snapDetailLayout.findViewById(R.id.view_audio);
        audioRecordBt = snapDetailLayout.findViewById(R.id.audioRecord_bt);
        dikuaiImg = snapDetailLayout.findViewById(R.id.dikuai_img);
        tvDikuai = snapDetailLayout.findViewById(R.id.tv_dikuai);

        task_detail_video_ll = snapDetailLayout.findViewById(R.id.task_detail_video_ll);
        task_detail_video_iv = snapDetailLayout.findViewById(R.id.task_detail_video_iv);
        task_detail_video_tv = snapDetailLayout.findViewById(R.id.task_detail_video_tv);


        //调整位置
        refreshWidgetLoc(scrollLayout.getCurrentStatus());
        bindClick();
        // The layer is created last, after the views and click bindings. Calling initUI again also
        // adds another layer.
        initLayer();		//初始化图层
    }

    /**
     * 打开外部地图导航
     *
     * @param type 1 百度地图，其他 高德地图
     */
    private void intoGuideMap(int type, PubDef.GwPoint wgsPoint) {
        StringBuffer stringBuffer = new StringBuffer();
        boolean bRet;
        Intent intent = new Intent();
        if (type == 1) {
            bRet = mApp.getSurveyLogic().getBaiDu(wgsPoint, stringBuffer);
            if (!bRet) {
                ToastUtil.showMsg(mContext, "\u5bfc\u822a\u5931\u8d25" + stringBuffer.toString());
                LogUtils2.writeCrashLog(mContext, "\u767e\u5ea6\u5bfc\u822a\u5931\u8d25" + stringBuffer.toString());
                return;
            }
            intent.setData(Uri.parse("baidumap://map/navi?location=" + wgsPoint.dLat + "," + wgsPoint.dLon));
        } else {
            bRet = mApp.getSurveyLogic().getGaoDe(wgsPoint, stringBuffer);
            if (!bRet) {
                ToastUtil.showMsg(mContext, "\u5bfc\u822a\u5931\u8d25" + stringBuffer.toString());
                LogUtils2.writeCrashLog(mContext, "\u9ad8\u5fb7\u5bfc\u822a\u5931\u8d25" + stringBuffer.toString());
                return;
            }
            intent.setData(Uri.parse("androidamap://route?sourceApplication=softname&dlat=" + wgsPoint.dLat + "&dlon=" + wgsPoint.dLon + "&dname=\u76ee\u7684\u5730&dev=0&m=0&t=2&showType=1"));
        }
        // startActivity needs an installed app that handles the URI scheme. Otherwise Android
        // throws ActivityNotFoundException.
        mContext.startActivity(intent);
    }


    //invalidate状态刷新使用
    private void invalidateScrollLayout(ScrollLayout.Status curStatus) {
        switch (curStatus) {
            case OPENED:
                scrollLayout.setToOpen();
                break;
            case EXIT:
                scrollLayout.setToExit();
                break;
            case CLOSED:
                scrollLayout.setToClosed();
                break;
            default:
                break;
        }
    }


    /**
     * 定位当前位置
     */
    private boolean locate(boolean showTag) {
        if (myLocationOverlay == null) {
            myLocationOverlay = mApp.getMyLocationOverlay();
        }
        AtomicInteger locWarnType = new AtomicInteger();
        // updateLocationState writes its result into locWarnType, which is read below.
        LocationStateUpdater.updateLocationState(myLocationOverlay, Common.IS_LOCATE_BY_CELL, mApp.getGaodeLocation(), 60000L, mApp.getGaodedLocationTime(), 200, locWarnType);
        Log.i("setLocate", "locWarnType:" + locWarnType);
        // A result of 3 returns false without moving the map. A result of 1 only warns, then
        // locating continues.
        if (locWarnType.get() == 3) {
            if (showTag) {
                ToastUtil.showMsg(mContext, "\u6682\u672a\u5b9a\u4f4d\u5230\u60a8\u7684\u4f4d\u7f6e");
            }
            return false;
        } else if (locWarnType.get() == 1) {
            if (showTag) {
                ToastUtil.showMsg(mContext, "\u672a\u83b7\u53d6\u5230\u6700\u65b0\u4f4d\u7f6e\uff0c\u8bf7\u5728\u5f00\u9614\u5904\u91cd\u65b0\u5b9a\u4f4d\uff01");
            }
        }
        MapPos mapPos = ((MainActivity) mContext).getMapView().getFocusPos();
        GeoPoint centPoint = PubDef.getGeoPointFromPosOnMap(m_proj, mapPos);

        if (lastLoca != null) {
            // Both coordinates are in millionths of a degree. If the map focus is within 10 units
            // of the last recorded point on each axis, the map is left as is. For example, a
            // longitude of 116397000 against 116397008 differs by 8, so the view stays put.
            if (Math.abs(lastLoca.getLongitudeE6() - centPoint.getLongitudeE6()) <= 10 && Math.abs(lastLoca.getLatitudeE6() - centPoint.getLatitudeE6()) <= 10) {
                return true;
            } else {
                // After zooming to level 16, the new focus is recorded as lastLoca for the next
                // comparison.
                zoomToCenter(myLocationOverlay.getCurrentPoint(), 16);
                MapPos mapPos1 = ((MainActivity) mContext).getMapView().getFocusPos();
                centPoint = PubDef.getGeoPointFromPosOnMap(m_proj, mapPos1);

            }
        } else {
            // On the first call centPoint is not re-read after zooming, so lastLoca holds the
            // focus from before the zoom.
            zoomToCenter(myLocationOverlay.getCurrentPoint(), 16);

        }
        lastLoca = centPoint;
        return true;
    }

    private void moveToCenter(GeoPoint geoPoint) {
        // The map works in GCJ-02 when is_gcj02 is set, so the WGS-84 point is converted before
        // any math.
        if (mApp.is_gcj02) geoPoint = GCJ02Util.gps84ToGcj02Geo(geoPoint);//将原始坐标转为定位偏移坐标
        //矫正屏幕坐标,到地理坐标
        ScreenPos screenPos_lb = new ScreenPos(0, DensityUtil.getStatusBarHeight(mContext));//从状态栏之下
        ScreenPos screenPos_rt = new ScreenPos(DensityUtil.getScreenWidth(mContext), DensityUtil.getScreenHeight(mContext));//最右下边

        MapPos mapPos_lb = ((MainActivity) mContext).getMapView().screenToMap(screenPos_lb);
        MapPos mapPos_rt = ((MainActivity) mContext).getMapView().screenToMap(screenPos_rt);
        GeoPoint geoPoint_lb = PubDef.getGeoPointFromPosOnMap(m_proj, mapPos_lb);
        GeoPoint geoPoint_rt = PubDef.getGeoPointFromPosOnMap(m_proj, mapPos_rt);


        //矫正屏幕坐标,到地理坐标
        ScreenPos screenPos = new ScreenPos(DensityUtil.getScreenWidth(mContext), DensityUtil.getScreenHeight(mContext) - (maxOffset - DensityUtil.dip2px(mContext, 44)));
        MapPos mapPos = ((MainActivity) mContext).getMapView().screenToMap(screenPos);
        GeoPoint geoPoint2 = PubDef.getGeoPointFromPosOnMap(m_proj, mapPos);

        int nLon = geoPoint.getLongitudeE6();
        // The latitude is shifted by half the visible latitude span, minus half the span down to
        // the panel edge, so the point sits in the map area above the panel. With lb=40000000,
        // rt=39900000 and geoPoint2=39950000, the result is lat-50000+25000, which is lat-25000.
        int nLat = (int) ((geoPoint.getLatitudeE6() + (geoPoint_rt.getLatitudeE6() - geoPoint_lb.getLatitudeE6()) * 1.0f / 2 - (geoPoint2.getLatitudeE6() - geoPoint_lb.getLatitudeE6()) * 1.0f / 2));

        GeoPoint geoPoint1 = new GeoPoint(nLat, nLon);
        ((MainActivity) mContext).getMapView().setFocusPos(PubDef.getPosOnMapFromGeoPoint(m_proj, geoPoint1), 0.5f);
    }


}
