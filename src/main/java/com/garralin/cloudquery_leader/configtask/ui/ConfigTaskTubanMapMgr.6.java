package com.garralin.cloudquery_leader.configtask.ui;

import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.garralin.cloudquery_gansu.R;
import com.garralin.cloudquery_leader.BaseLayout;
import com.garralin.cloudquery_leader.MainActivity;
import com.garralin.cloudquery_leader.app.Common;
import com.garralin.cloudquery_leader.app.PubDef;
import com.garralin.cloudquery_leader.util.ThreadUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.cloudquery_leader.view.GwEditText;
import com.garralin.mobile.core.MapPos;
import com.garralin.mobile.datasources.LocalSpatialIndexType;
import com.garralin.mobile.datasources.LocalVectorDataSource;
import com.garralin.mobile.graphics.Color;
import com.garralin.mobile.layers.VectorElementEventListener;
import com.garralin.mobile.layers.VectorLayer;
import com.garralin.mobile.projections.Projection;
import com.garralin.mobile.styles.LineStyleBuilder;
import com.garralin.mobile.styles.MarkerStyleBuilder;
import com.garralin.mobile.styles.PolygonStyle;
import com.garralin.mobile.styles.PolygonStyleBuilder;
import com.garralin.mobile.ui.MapEventListener;
import com.garralin.mobile.ui.VectorElementClickInfo;

import garralin.tdtlibrary.util.GeoPoint;
import io.reactivex.disposables.CompositeDisposable;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import app.location2.LocationStateUpdater;
import app.location2.LocationOverlay;

/**
 * Map screen for config-task patches: three vector layers for polygons, labels and lines, a search
 * and filter bar, a base-map switch popup and a bottom action bar.
 */
public class ConfigTaskTubanMapMgr extends BaseLayout {
    private ViewGroup mDailyTaskTbMapLayout;
    private View topView;
    //顶部导航
    private View backView;
    private TextView tv_title;
    private View view_title_right;
    private TextView tv_title_right;
    private ImageView iv_title_right;
    private ImageView iv_manage;

    //地图绘制图层
    public VectorLayer m_layerPolygon = null;
    public VectorLayer m_layerText = null;
    public VectorLayer m_layerLine = null;
    //地图图层数据源
    private LocalVectorDataSource m_vdsPolygon = null;
    private LocalVectorDataSource m_vdsText = null;
    private LocalVectorDataSource m_vdsLine = null;

    //地图相关
    private ImageView iv_layer;
    /*
     搜索栏
     */
    private View view_search;
    private GwEditText et_searchkey;
    private TextView tv_search;

    private View view_filter_dc_state;
    private View view_all;
    private TextView tv_all_num;
    private View view_wdc;
    private TextView tv_wdc_num;
    private View view_my;
    private TextView tv_my_num;

    private ImageView snap_detail_iv_locate;
    private ImageView iv_locate_center;

    private ImageView iv_polygon_switch;

    private TextView gps_status_tv;
    private ImageView gps_status_iv;

    private LocationOverlay myLocationOverlay;
    private GeoPoint lastLoca;

    private CompositeDisposable compositeDisposable;
    /*
    * 底部导航
    * */
    private View configTaskListBottomLayout;
    private View view_add;
    private TextView tv_add;
    private View view_upload;
    private View view_new_msg;
    private TextView tv_submit;
    private LinearLayout configTaskListManageLayout;
    private LinearLayout configTaskListManageReceive;
    private LinearLayout configTaskListManageDel;
    private LinearLayout configTaskListManageUav;

    //提示框
    private View view__choose_tips;
    private ImageView iv_tips_close;

    private RecyclerView styleRecycler;

    private ImageView ivMerge;


    /**
     * Every polygon style has a 2 px outline; the red and yellow ones differ only in outline
     * colour.
     */
    private PolygonStyle redStyle, chosenStyle;
    private PolygonStyle yellowStyle;

    /**
     * The alpha byte is 00, so the red and yellow styles draw no fill, only their outlines.
     */
    private int fillColor = 0x00ff0000;
    private int redstorkColor = 0xffff0000;

    private int yellowStorkColor = 0xfff7b51c;

    /**
     * Alpha 0x66 is 102 of 255, about 40 %, so a chosen polygon is tinted blue while the map
     * beneath stays visible.
     */
    private int blueFillColor = 0x662f86fa;
    private int blueStorkColor = 0xff2f86fa;

    private MarkerStyleBuilder centetBuilder;
    /**
     * Set on the first map move of a gesture and cleared on finger lift; volatile so each listener
     * sees the value the other wrote.
     */
    private volatile boolean isTouchMap = false;

    /**
     * Ids collected from polygon and label taps; empty ids and repeats are never added.
     */
    private List<String> mClickedIds = new ArrayList<>();

    private Projection mProj = null;
    private void initLayer(){
        centetBuilder = new MarkerStyleBuilder();
        centetBuilder.setBitmap(PubDef.resIdToGwBitmap(mContext,R.drawable.icon_red_star));
        centetBuilder.setScaleWithDPI(true);
        centetBuilder.setSize(18f);
        centetBuilder.setAnchorPoint(0,0);

        PolygonStyleBuilder polygonStyleBuilder = new PolygonStyleBuilder();
        polygonStyleBuilder.setColor(new Color(fillColor));

        LineStyleBuilder lineStyleBuilder = new LineStyleBuilder();
        lineStyleBuilder.setWidth(2.0f);
        lineStyleBuilder.setColor(new Color(redstorkColor));

        polygonStyleBuilder.setLineStyle(lineStyleBuilder.buildStyle());
        redStyle = polygonStyleBuilder.buildStyle();

        PolygonStyleBuilder polygonStyleBuilder1 = new PolygonStyleBuilder();
        polygonStyleBuilder1.setColor(new Color(fillColor));

        LineStyleBuilder lineStyleBuilder1 = new LineStyleBuilder();
        lineStyleBuilder1.setWidth(2.0f);
        lineStyleBuilder1.setColor(new Color(yellowStorkColor));
        polygonStyleBuilder1.setLineStyle(lineStyleBuilder1.buildStyle());
        yellowStyle = polygonStyleBuilder1.buildStyle();

        PolygonStyleBuilder polygonStyleBuilder2 = new PolygonStyleBuilder();
        polygonStyleBuilder2.setColor(new Color(blueFillColor));

        LineStyleBuilder lineStyleBuilder2 = new LineStyleBuilder();
        lineStyleBuilder2.setWidth(2.0f);
        lineStyleBuilder2.setColor(new Color(blueStorkColor));
        polygonStyleBuilder2.setLineStyle(lineStyleBuilder2.buildStyle());
        chosenStyle = polygonStyleBuilder2.buildStyle();

        // All three sources use the same projection, so polygons, labels and lines line up on the
        // map.
        m_vdsPolygon = new LocalVectorDataSource(mProj, LocalSpatialIndexType.LOCAL_SPATIAL_INDEX_TYPE_KDTREE);
        m_vdsText = new LocalVectorDataSource(mProj, LocalSpatialIndexType.LOCAL_SPATIAL_INDEX_TYPE_KDTREE);
        m_vdsLine = new LocalVectorDataSource(mProj, LocalSpatialIndexType.LOCAL_SPATIAL_INDEX_TYPE_KDTREE);

        // The layers are added to the map in polygon, label, line order just below; that order
        // decides which draws over which.
        m_layerPolygon = new VectorLayer(m_vdsPolygon);
        m_layerText = new VectorLayer(m_vdsText);
        m_layerLine = new VectorLayer(m_vdsLine);

        ((MainActivity)mContext).getMapView().getLayers().add(m_layerPolygon);
        ((MainActivity)mContext).getMapView().getLayers().add(m_layerText);
        ((MainActivity)mContext).getMapView().getLayers().add(m_layerLine);

        m_layerPolygon.setVectorElementEventListener(new VectorElementEventListener() {
            @Override
            public boolean onVectorElementClicked(VectorElementClickInfo vectorElementClickInfo) {
                // Both the polygon and the label listeners read the same "GRALLER_KEY" metadata,
                // so a tap on a shape or on its label adds the same id.
                String id = vectorElementClickInfo.getVectorElement().getMetaDataElement("GRALLER_KEY").getString();
                if(!TextUtils.isEmpty(id) && !mClickedIds.contains(id)){
                    mClickedIds.add(id);
                }

                // One tap can hit several stacked elements. While more remain, the click is not
                // consumed so they are reported too. Only the last one posts message 1, once per
                // tap, after all ids are in the list.
                if(!vectorElementClickInfo.haveMoreSelected()){
                    mHandler.sendEmptyMessage(1);
                }

                return !vectorElementClickInfo.haveMoreSelected();
            }
        });

        m_layerText.setVectorElementEventListener(new VectorElementEventListener() {
            @Override
            public boolean onVectorElementClicked(VectorElementClickInfo vectorElementClickInfo) {
                // Same rule as the polygon listener: labels feed the shared id list and post
                // message 1 only on the last hit.
                String id = vectorElementClickInfo.getVectorElement().getMetaDataElement("GRALLER_KEY").getString();
                if(!TextUtils.isEmpty(id) && !mClickedIds.contains(id)){
                    mClickedIds.add(id);
                }


                if(!vectorElementClickInfo.haveMoreSelected()){
                    mHandler.sendEmptyMessage(1);
                }

                return !vectorElementClickInfo.haveMoreSelected();
            }
        });


        m_layerLine.setVectorElementEventListener(new VectorElementEventListener() {
            @Override
            public boolean onVectorElementClicked(VectorElementClickInfo vectorElementClickInfo) {
                // Line clicks are never consumed and add no id, so lines take no part in
                // selection.
                return false;
            }
        });


        ((MainActivity)mContext).getMapView().setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Lifting the finger re-arms the flag, so the next move triggers a fresh refresh.
                if(motionEvent.getAction() == MotionEvent.ACTION_UP){
                    isTouchMap = false;
                }

                Log.i("haha", "onTouch: " + motionEvent.getAction() +", "+ isTouchMap);
                // Returning false leaves the gesture to the map view, so panning and zooming still
                // work.
                return false;
            }
        });

        ((MainActivity)mContext).getMapView().setMapEventListener(new MapEventListener(){
            @Override
            public void onMapMoved() {
                super.onMapMoved();
                // refreshOnMapMoved runs only on the first move after a finger lift; later moves
                // in the same drag are ignored. A move made without touch refreshes once, then not
                // again until the next lift.
                if(!isTouchMap) {
                    refreshOnMapMoved();
                    isTouchMap = true;
                }
            }
        });
    }

    private void initLayerSwitch(PopupWindow window,View pop) {
        RelativeLayout lsVector = pop.findViewById(R.id.layerSwitch_vector);
        RelativeLayout lsImage = pop.findViewById(R.id.layerSwitch_image);
        RelativeLayout lsOfflineImage = pop.findViewById(R.id.layerSwitch_offline_image);
        RelativeLayout lsGoogle = pop.findViewById(R.id.layerSwitch_google);
        RelativeLayout lsGoogleStreet = pop.findViewById(R.id.layerSwitch_google_street);
        ImageView iv_showWp = pop.findViewById(R.id.user_showwp_switch);

        // Marks the current base map in the popup: 2 vector, 1 online image, 4 offline image, 6
        // Google, 7 Google street. Any other value leaves none selected.
        if(((MainActivity)mContext).getMapType() == 2){
            lsVector.setSelected(true);
            lsImage.setSelected(false);
            lsOfflineImage.setSelected(false);
            lsGoogle.setSelected(false);
            lsGoogleStreet.setSelected(false);
        } else if(((MainActivity)mContext).getMapType() == 1){
            lsVector.setSelected(false);
            lsImage.setSelected(true);
            lsOfflineImage.setSelected(false);
            lsGoogle.setSelected(false);
            lsGoogleStreet.setSelected(false);
        }else if(((MainActivity)mContext).getMapType()==4) {
            lsVector.setSelected(false);
            lsImage.setSelected(false);
            lsOfflineImage.setSelected(true);
            lsGoogle.setSelected(false);
            lsGoogleStreet.setSelected(false);
        }else if(((MainActivity)mContext).getMapType()==6) {
            lsVector.setSelected(false);
            lsImage.setSelected(false);
            lsOfflineImage.setSelected(false);
            lsGoogle.setSelected(true);
            lsGoogleStreet.setSelected(false);
        }else if(((MainActivity)mContext).getMapType()==7) {
            lsVector.setSelected(false);
            lsImage.setSelected(false);
            lsOfflineImage.setSelected(false);
            lsGoogle.setSelected(false);
            lsGoogleStreet.setSelected(true);
        }

        lsVector.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Read before the selection is overwritten below. Overlays are re-added on a
                // background thread only when leaving a Google base map; switching among the other
                // maps skips it.
                boolean isFromGoogle = false;
                if(lsGoogle.isSelected() || lsGoogleStreet.isSelected()){
                    isFromGoogle = true;
                }
                lsVector.setSelected(true);
                lsImage.setSelected(false);
                lsOfflineImage.setSelected(false);
                lsGoogle.setSelected(false);
                lsGoogleStreet.setSelected(false);
                ((MainActivity) mContext).switchToVecMap();
                window.dismiss();

                if(isFromGoogle){
                    ThreadUtil.runOnSubThreadC(new Runnable() {
                        @Override
                        public void run() {
                            addOverlays();
                        }
                    });
                }
            }
        });
        lsImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                boolean isFromGoogle = false;
                if(lsGoogle.isSelected() || lsGoogleStreet.isSelected()){
                    isFromGoogle = true;
                }
                lsVector.setSelected(false);
                lsImage.setSelected(true);
                lsOfflineImage.setSelected(false);
                lsGoogle.setSelected(false);
                lsGoogleStreet.setSelected(false);
                ((MainActivity) mContext).showOnlineMap();
                window.dismiss();

                if(isFromGoogle){
                    ThreadUtil.runOnSubThreadC(new Runnable() {
                        @Override
                        public void run() {
                            addOverlays();
                        }
                    });
                }
            }
        });
        lsOfflineImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                boolean isFromGoogle = false;
                if(lsGoogle.isSelected() || lsGoogleStreet.isSelected()){
                    isFromGoogle = true;
                }
                lsVector.setSelected(false);
                lsImage.setSelected(false);
                lsOfflineImage.setSelected(true);
                lsGoogle.setSelected(false);
                lsGoogleStreet.setSelected(false);
                ((MainActivity) mContext).switchToOfflineTdtMap();
                window.dismiss();

                if(isFromGoogle){
                    ThreadUtil.runOnSubThreadC(new Runnable() {
                        @Override
                        public void run() {
                            addOverlays();
                        }
                    });
                }
            }
        });

        lsGoogle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Inverted from the other handlers: overlays are re-added only when coming from a
                // non-Google map. Google to Google street, or the reverse, skips it.
                boolean isFromGoogle = true;
                if(lsGoogle.isSelected() || lsGoogleStreet.isSelected()){
                    isFromGoogle = false;
                }
                lsVector.setSelected(false);
                lsImage.setSelected(false);
                lsOfflineImage.setSelected(false);
                lsGoogle.setSelected(true);
                lsGoogleStreet.setSelected(false);
                ((MainActivity) mContext).showGoogleMapImage();
                window.dismiss();

                if(isFromGoogle){
                    ThreadUtil.runOnSubThreadC(new Runnable() {
                        @Override
                        public void run() {
                            addOverlays();
                        }
                    });
                }
            }
        });

        lsGoogleStreet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same rule as the Google handler: only a move from a non-Google base map re-adds
                // overlays.
                boolean isFromGoogle = true;
                if(lsGoogle.isSelected() || lsGoogleStreet.isSelected()){
                    isFromGoogle = false;
                }

                lsVector.setSelected(false);
                lsImage.setSelected(false);
                lsOfflineImage.setSelected(false);
                lsGoogle.setSelected(false);
                lsGoogleStreet.setSelected(true);
                ((MainActivity) mContext).showGoogleMapStreet();
                window.dismiss();

                if(isFromGoogle){
                    ThreadUtil.runOnSubThreadC(new Runnable() {
                        @Override
                        public void run() {
                            addOverlays();
                        }
                    });
                }
            }
        });
    }

    private void initUI() {
        // Inflated with no parent; the caller attaches the returned tree.
        mDailyTaskTbMapLayout = (ViewGroup) mInflater.inflate(R.layout.daily_task_tb_map_layout, null);

        topView = mDailyTaskTbMapLayout.findViewById(R.id.task_map_top);
        backView = mDailyTaskTbMapLayout.findViewById(R.id.title_back);
        tv_title = mDailyTaskTbMapLayout.findViewById(R.id.title_tv);

        view_title_right = mDailyTaskTbMapLayout.findViewById(R.id.title_right);
        tv_title_right = mDailyTaskTbMapLayout.findViewById(R.id.title_tv_map_list);
        iv_title_right = mDailyTaskTbMapLayout.findViewById(R.id.title_iv_map_list);
        tv_title_right.setText("列表");
        iv_title_right.setImageResource(R.drawable.icon_task_list);
        tv_title_right.setVisibility(View.VISIBLE);
        iv_title_right.setVisibility(View.VISIBLE);

        view_search = mDailyTaskTbMapLayout.findViewById(R.id.view_search);
        et_searchkey = (GwEditText) mDailyTaskTbMapLayout.findViewById(R.id.task_tb_map_et_key);
        tv_search = (TextView) mDailyTaskTbMapLayout.findViewById(R.id.task_tb_map_tv_search);

        iv_locate_center = (ImageView) mDailyTaskTbMapLayout.findViewById(R.id.iv_locate_center);
        snap_detail_iv_locate = (ImageView) mDailyTaskTbMapLayout.findViewById(R.id.snap_detail_iv_locate);
        iv_polygon_switch = (ImageView) mDailyTaskTbMapLayout.findViewById(R.id.iv_polygon_switch);
        iv_manage = (ImageView) mDailyTaskTbMapLayout.findViewById(R.id.iv_manage);

        view_filter_dc_state = mDailyTaskTbMapLayout.findViewById(R.id.filter_dc_state);
        view_all = mDailyTaskTbMapLayout.findViewById(R.id.task_map_all);
        tv_all_num = (TextView) mDailyTaskTbMapLayout.findViewById(R.id.task_map_all_num);
        view_wdc = mDailyTaskTbMapLayout.findViewById(R.id.task_map_wdc);
        tv_wdc_num = (TextView) mDailyTaskTbMapLayout.findViewById(R.id.task_map_wdc_num);
        view_my = mDailyTaskTbMapLayout.findViewById(R.id.task_map_my);
        tv_my_num = (TextView) mDailyTaskTbMapLayout.findViewById(R.id.task_map_my_num);
        view_wdc.setVisibility(View.GONE);
        view_my.setVisibility(View.VISIBLE);
        view_all.setSelected(true);
        view_wdc.setSelected(false);
        view_my.setSelected(false);

        iv_layer = (ImageView) mDailyTaskTbMapLayout.findViewById(R.id.task_map_iv_layer);

        gps_status_iv = (ImageView) mDailyTaskTbMapLayout.findViewById(R.id.gps_status_iv);
        gps_status_tv = (TextView) mDailyTaskTbMapLayout.findViewById(R.id.gps_status_tv);

        configTaskListBottomLayout = mDailyTaskTbMapLayout.findViewById(R.id.task_tb_list_bottom_layout);

        view_add = mDailyTaskTbMapLayout.findViewById(R.id.task_map_add);
        tv_add = mDailyTaskTbMapLayout.findViewById(R.id.task_tb_list_bottom_add_tv);
        view_upload = mDailyTaskTbMapLayout.findViewById(R.id.task_map_upload);
        view_new_msg = mDailyTaskTbMapLayout.findViewById(R.id.task_map_new_msg_tv);
        tv_submit = (TextView) mDailyTaskTbMapLayout.findViewById(R.id.task__map_submit_tv);
        configTaskListManageLayout = mDailyTaskTbMapLayout.findViewById(R.id.task_tb_list_manage_layout);
        configTaskListManageReceive = (LinearLayout) mDailyTaskTbMapLayout.findViewById(R.id.task_tb_list_manage_receive);
        configTaskListManageDel = (LinearLayout) mDailyTaskTbMapLayout.findViewById(R.id.task_tb_list_manage_del);
        configTaskListManageUav = (LinearLayout) mDailyTaskTbMapLayout.findViewById(R.id.task_tb_list_manage_uav);

        view__choose_tips = mDailyTaskTbMapLayout.findViewById(R.id.view__choose_tips);
        iv_tips_close = (ImageView) mDailyTaskTbMapLayout.findViewById(R.id.iv_tips_close);

        styleRecycler = (RecyclerView) mDailyTaskTbMapLayout.findViewById(R.id.recycler_layer_style);

        ivMerge = mDailyTaskTbMapLayout.findViewById(R.id.iv_merge);
        // initLayer adds the three layers to the map view and sets the map's touch and move
        // listeners.
        initClick();
        initLayer();
        initBroadcast();
        // A disposed CompositeDisposable ignores new additions, so a fresh one is made when the
        // old one has been disposed.
        if(compositeDisposable == null || compositeDisposable.isDisposed())
            compositeDisposable = new CompositeDisposable();


    }

    /**
     * Returns false only when there is no position at all (type 3). A stale position (type 1)
     * warns but still centres the map. isShowTag only controls the toasts.
     */
    private boolean locate(boolean isShowTag) {
        if (myLocationOverlay == null)
            myLocationOverlay = mApp.getMyLocationOverlay();
        AtomicInteger locWarnType = new AtomicInteger();
        LocationStateUpdater.updateLocationState(myLocationOverlay, Common.IS_LOCATE_BY_CELL, mApp.getGaodeLocation(), 60000L, mApp.getGaodedLocationTime(), 200, locWarnType);
        Log.i("setLocate", "locWarnType:" + locWarnType);
        if (locWarnType.get() == 3) {
            if (isShowTag)
                ToastUtil.showMsg(mContext, "暂未定位到您的位置");
            return false;
        } else if (locWarnType.get() == 1) {
            if (isShowTag)
                ToastUtil.showMsg(mContext, "未获取到最新位置，请在开阔处重新定位！");
        }
        // Map centre converted to a GeoPoint so it can be compared in E6 units with the centre
        // stored by the previous call.
        MapPos mapPos = ((MainActivity) mContext).getMapView().getFocusPos();
        GeoPoint mapCenter = PubDef.getGeoPointFromPosOnMap(mProj, mapPos);
        if(lastLoca != null) {
            // 10 E6 units is 0.00001 degrees on each axis. If the map is still where the last
            // locate left it, nothing is redone.
            if (Math.abs(lastLoca.getLongitudeE6() - mapCenter.getLongitudeE6()) <= 10 && Math.abs(lastLoca.getLatitudeE6() - mapCenter.getLatitudeE6()) <= 10) {
                return true;
            } else {
                zoomToCenter(myLocationOverlay.getCurrentPoint(), 16F);
                // Read again after zoomToCenter so the stored centre reflects the map after the
                // zoom to the current position.
                mapPos = ((MainActivity) mContext).getMapView().getFocusPos();
                mapCenter = PubDef.getGeoPointFromPosOnMap(mProj, mapPos);
            }
        }else{
            zoomToCenter(myLocationOverlay.getCurrentPoint(), 16F);
        }
        // Stored for the next call's comparison.
        lastLoca = mapCenter;
        return true;
    }
}
