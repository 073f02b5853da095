package com.garralin.cloudquery_leader.gallery.quicksnap;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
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
import com.garralin.cloudquery_gansu.R;
import com.garralin.cloudquery_leader.BaseLayout;
import com.garralin.cloudquery_leader.MainActivity;
import com.garralin.cloudquery_leader.app.Common;
import com.garralin.cloudquery_leader.app.PubDef;
import com.garralin.cloudquery_leader.dailytask.fragment.base.BaseFragment;
import com.garralin.cloudquery_leader.gallery.bean.Gallery;
import com.garralin.cloudquery_leader.gallery.bean.Media;
import com.garralin.cloudquery_leader.gallery.record.AudioRecordButton;
import com.garralin.cloudquery_leader.util.ConnectUtil;
import com.garralin.cloudquery_leader.util.DensityUtil;
import com.garralin.cloudquery_leader.util.GCJ02Util;
import com.garralin.cloudquery_leader.util.GpsUtils;
import com.garralin.cloudquery_leader.util.MapUtil;
import com.garralin.cloudquery_leader.util.SharedPrefrencesUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.cloudquery_leader.view.OnInterceptFramLayout;
import com.garralin.cloudquery_leader.view.TwoButtonDialog;
import com.garralin.cloudquery_leader.widget.scroll.ScrollLayout;
import com.garralin.mobile.core.MapPos;
import com.garralin.mobile.core.ScreenPos;
import com.garralin.mobile.projections.Projection;

import app.location2.LocationOverlay;
import app.location2.LocationStateUpdater;
import app.log.LogUtils2;
import garralin.tdtlibrary.util.GeoPoint;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class SnapDetailMgr extends BaseLayout implements View.OnClickListener, BaseFragment.OnKeyBoardLister {


    private LinearLayout photoSnapDetail;
    private ImageView snapDetailBack;
    private ImageView backSnapDetail;
    private ScrollLayout scrollLayout;


    private LinearLayout wySnapDetail;
    private LinearLayout wyJbxxDetail;

    private FrameLayout bdsActionLayout;
    private RelativeLayout snapDetailWidgets;
    private ImageView snapDetailIvCloud;
    private ImageView snapDetailIvNav;
    private ImageView snapDetailIvArchive;
    private LinearLayout bottomActionLayout;
    private ImageView iv_sync,iv_satellite;
    private TextView tv_satellite;
    private GpsUtils.OnSatelliteListener mOnSatelliteListener;
    private GpsUtils mGpsUtils;

    private LinearLayout delPhotoReal;
    private LinearLayout savePhotoReal;

    private LinearLayout backPhotoReal;
    private ImageView snapDetailDel,snapDetailSave;
    private ImageView snapDetailIvFocus,snapDetailIvLocate;

    private Button bottomSaveShareBtn;

    private Button bottomCancelShareBtn;
    private LinearLayout bottomAction;
    private AudioRecordButton audioRecordBt;
    private View dikuaiImg;

    private ImageView snapToTask;

    private int maxOffset, exitOffset;

    Gallery gallery;
    private List<Media> medias = new ArrayList<>();
    StringBuffer error = new StringBuffer();

    private ViewGroup snapDetailLayout;


    private OnInterceptFramLayout frame;

    private Projection m_proj;


    private void initUI() {
        // The layout is inflated once and kept, so later calls only look the views up again.
        if (snapDetailLayout == null) {
            this.snapDetailLayout = (ViewGroup) LayoutInflater.from(mContext).inflate(R.layout.snap_detail_layout, null);
        }
        backSnapDetail = (ImageView) snapDetailLayout.findViewById(R.id.back_snap_detail);
        scrollLayout = (ScrollLayout) snapDetailLayout.findViewById(R.id.scroll_layout);
        photoSnapDetail = (LinearLayout) snapDetailLayout.findViewById(R.id.photo_snap_detail);

        wySnapDetail = (LinearLayout) snapDetailLayout.findViewById(R.id.wy_snap_detail);

        wyJbxxDetail = (LinearLayout) snapDetailLayout.findViewById(R.id.wy_jbxx_detail);

        frame = (OnInterceptFramLayout) snapDetailLayout.findViewById(R.id.frame);
        iv_sync= (ImageView) snapDetailLayout.findViewById(R.id.iv_task_detail_sync);

        bdsActionLayout = (FrameLayout) snapDetailLayout.findViewById(R.id.bds_action_layout);
        snapDetailDel =(ImageView) snapDetailLayout.findViewById(R.id.snap_detail_del);
        snapDetailSave= (ImageView) snapDetailLayout.findViewById(R.id.snap_detail_save);
        snapDetailBack= (ImageView) snapDetailLayout.findViewById(R.id.snap_detail_back);
        iv_satellite= (ImageView) snapDetailLayout.findViewById(R.id.activity_selfcamera_iv_satellite);
        tv_satellite= (TextView) snapDetailLayout.findViewById(R.id.activity_selfcamera_tv_satellite);

        // The listener is created once and reused, so repeated calls register the same instance
        // rather than a new one each time.
        if(mOnSatelliteListener==null){
            mOnSatelliteListener=new GpsUtils.OnSatelliteListener() {
                @Override
                public void onSatelliteChange() {
                    GpsUtils.refreshSatellite(iv_satellite,tv_satellite);
                }
            };
        }
        mGpsUtils.addOnSatelliteListener(mOnSatelliteListener);

        snapDetailWidgets = (RelativeLayout) snapDetailLayout.findViewById(R.id.snap_detail_widgets);
        snapDetailIvFocus=(ImageView) snapDetailLayout.findViewById(R.id.snap_detail_iv_focus);
        snapDetailIvLocate=(ImageView) snapDetailLayout.findViewById(R.id.snap_detail_iv_locate);
        snapDetailIvCloud = (ImageView) snapDetailLayout.findViewById(R.id.snap_detail_iv_cloud);
        snapDetailIvNav = (ImageView) snapDetailLayout.findViewById(R.id.snap_detail_iv_nav);
        snapDetailIvArchive = (ImageView) snapDetailLayout.findViewById(R.id.snap_detail_iv_archive);
        bottomActionLayout = (LinearLayout) snapDetailLayout.findViewById(R.id.bottom_action_layout);
        delPhotoReal = (LinearLayout) snapDetailLayout.findViewById(R.id.del_photo_real);
        savePhotoReal = (LinearLayout) snapDetailLayout.findViewById(R.id.save_photo_real);
        backPhotoReal = (LinearLayout) snapDetailLayout.findViewById(R.id.back_photo_real);

        // Panel height is half the real screen height plus 54dp; at 1920px and density 3 that is
        // 960 + 162 = 1122px. moveToCenter reuses maxOffset, so it must be set before that runs.
        maxOffset = (int) (DensityUtil.getRealHeight(mContext) * 0.5) + DensityUtil.dip2px(mContext, 54);
        scrollLayout.setMaxOffset(maxOffset);
        exitOffset = DensityUtil.dip2px(mContext, 104);
        scrollLayout.setExitOffset(exitOffset);
        scrollLayout.setIsSupportExit(true);
        scrollLayout.setAllowHorizontalScroll(false);
        scrollLayout.setOnScrollChangedListener(mOnScrollChangedListener);

        scrollLayout.setToOpen();

        bottomSaveShareBtn = (Button) snapDetailLayout.findViewById(R.id.bottom_save_share);

        bottomCancelShareBtn = (Button) snapDetailLayout.findViewById(R.id.bottom_cancel_share);

        bottomAction = (LinearLayout) snapDetailLayout.findViewById(R.id.bottom_action);

        audioRecordBt = (AudioRecordButton) snapDetailLayout.findViewById(R.id.audioRecord_bt);

        dikuaiImg = snapDetailLayout.findViewById(R.id.dikuai_img);

        snapToTask= (ImageView) snapDetailLayout.findViewById(R.id.snap_to_task);

        String roleId=(String) SharedPrefrencesUtil.getData(mContext, "user", "roleids", "");
        if(!"10007".equals(mApp.getRoleId()))
            snapDetailIvCloud.setVisibility(View.VISIBLE);
        else
            snapDetailIvCloud.setVisibility(View.INVISIBLE);

        // gallery must be set before initUI runs, because isApply() is called on it here. For role
        // 10007 an applied record is read-only: touches are intercepted, plot and audio input are
        // disabled and a notice is shown.
        if("10007".equals(mApp.getRoleId())&&gallery.isApply()) {
            frame.setIntercept(true);
            dikuaiImg.setEnabled(false);
            audioRecordBt.setEnabled(false);
            scrollLayout.needIntercepted = true;
            TwoButtonDialog dialog = new TwoButtonDialog(mContext, "巡查拍照已提交，不支持再次编辑", null,2);
            dialog.setButtonTexts(null, "确认");
            dialog.setListener(new TwoButtonDialog.TwoButtonDialogListener() {
                @Override
                public void onPositiveClick(TwoButtonDialog dialog) {
                    dialog.dismiss();
                }

                @Override
                public void onNegativeClick(TwoButtonDialog dialog) {
                    dialog.dismiss();
                }
            });
            dialog.show();
            dialog.setWidthRatio(0.85);
        }else{
            frame.setIntercept(false);
            dikuaiImg.setEnabled(true);
            audioRecordBt.setEnabled(true);
            scrollLayout.needIntercepted=false;
        }

        // 需要在 scrollLayout.setOnScrollChangedListener 调用后，手动刷新下具体浮标的状态
        refreshWidgetLoc(scrollLayout.getCurrentStatus());

        bindClick();

        initLayer();

        // This check runs last and always sets the cloud icon's visibility, so it decides the
        // final state over the role check above.
        String roleIds=(String) SharedPrefrencesUtil.getData(mContext, "user", "roleids", "");
        if(!TextUtils.isEmpty(roleIds)&&(roleIds.contains("10031")||roleIds.contains("10032"))){
            snapDetailIvCloud.setVisibility(View.INVISIBLE);
        }
        else{
            snapDetailIvCloud.setVisibility(View.VISIBLE);
        }
    }


    /**
     * 第三方导航
     * @param type  1为百度导航  2为高德导航
     * @param poi   目的地
     */
    private void intoGuideMap(int type,PubDef.GwPoint poi) {
        StringBuffer buffer = new StringBuffer();
        Intent intent = new Intent();

        // Type 1 opens Baidu; any other value opens Gaode. On a false result the buffer text is
        // shown and logged, and no activity is started.
        if (type == 1) {
            if (!mApp.getSurveyLogic().getBaiDu(poi, buffer)) {
                ToastUtil.showMsg(mContext, "导航失败" + buffer.toString());
                LogUtils2.writeCrashLog(mContext, "百度导航失败" + buffer.toString());
                return;
            }
            // Baidu expects the location as lat,lon.
            intent.setData(Uri.parse(
                    "baidumap://map/navi?location=" + poi.dLat + "," + poi.dLon));
        } else {
            if (!mApp.getSurveyLogic().getGaoDe(poi, buffer)) {
                ToastUtil.showMsg(mContext, "导航失败" + buffer.toString());
                LogUtils2.writeCrashLog(mContext, "高德导航失败" + buffer.toString());
                return;
            }
            intent.setData(Uri.parse(
                    "androidamap://route?sourceApplication=softname" +
                            "&dlat=" + poi.dLat
                            + "&dlon=" + poi.dLon + "&dname=目的地" + "&dev=0&m=0&t=2" + "&showType=1"));
        }
        mContext.startActivity(intent);
    }


    /**
     * Only OPENED, EXIT and CLOSED move the panel; any other status leaves it where it is.
     */
    private void invalidateScrollLayout(ScrollLayout.Status status) {
        switch (status) {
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



    private GeoPoint lastLoca;

    private LocationOverlay myLocationOverlay;

    //定位
    private boolean locate(boolean isFirst){
        if(myLocationOverlay==null)
            myLocationOverlay= mApp.getMyLocationOverlay();
        AtomicInteger locWarnType=new AtomicInteger();
        LocationStateUpdater.updateLocationState(myLocationOverlay,Common.IS_LOCATE_BY_CELL, mApp.getGaodeLocation(), 60000L, mApp.getGaodedLocationTime(), 200,locWarnType);
        Log.i("setLocate","locWarnType:"+locWarnType);
        // Type 3 means no position at all, so nothing is moved and false is returned. Type 1 is
        // only a warning, and the map still zooms to the last known point. Toasts appear only when
        // isFirst is true, so repeated calls stay quiet.
        if (locWarnType.get() == 3) {
            if(isFirst){
                ToastUtil.showMsg(mContext,"暂未定位到您的位置");
            }
            return false;
        }
        else if(locWarnType.get() == 1) {
            if(isFirst){
                ToastUtil.showMsg(mContext,"未获取到最新位置，请在开阔处重新定位！");
            }
        }
        MapPos mapPos=((MainActivity)mContext).getMapView().getFocusPos();
        GeoPoint current=PubDef.getGeoPointFromPosOnMap(m_proj,mapPos);
        if(lastLoca!=null){

            // GeoPoint values are degrees times 1e6, so 10 units is 0.00001°, about 1 m in
            // latitude. If the focus is still that close to the last centred point, the map is
            // left alone.
            if(Math.abs(lastLoca.getLongitudeE6()-current.getLongitudeE6())<=10&&
                    Math.abs(lastLoca.getLatitudeE6()-current.getLatitudeE6())<=10)
                return true;

            zoomToCenter(myLocationOverlay.getCurrentPoint(),16);
           // The focus is read again after zooming, so lastLoca holds the position the map
           // actually moved to.
           mapPos=((MainActivity)mContext).getMapView().getFocusPos();
            current=PubDef.getGeoPointFromPosOnMap(m_proj,mapPos);
            lastLoca=current;
        }else{
            zoomToCenter(myLocationOverlay.getCurrentPoint(),16);
            lastLoca=current;
        }

        return true;

    }

    private void moveToCenter(GeoPoint loc){
        // When the map uses GCJ-02, the point is converted first so it lines up with the map
        // tiles.
        if(mApp.is_gcj02)
            loc= GCJ02Util.gps84ToGcj02Geo(loc);

        ScreenPos leftTopScreenPos=new ScreenPos(0,DensityUtil.getStatusBarHeight(mContext));
        ScreenPos rightBottomScreenPos=new ScreenPos(DensityUtil.getScreenWidth(mContext),DensityUtil.getScreenHeight(mContext));
        MapPos leftTopMapPos=((MainActivity)mContext).getMapView().screenToMap(leftTopScreenPos);
        MapPos rightBottomMapPos=((MainActivity)mContext).getMapView().screenToMap(rightBottomScreenPos);
        GeoPoint leftTopGeopoint = PubDef.getGeoPointFromPosOnMap(m_proj,leftTopMapPos);
        GeoPoint rightBottomGeoPoint=PubDef.getGeoPointFromPosOnMap(m_proj,rightBottomMapPos);

        // This screen row is maxOffset − 44dp above the bottom of the screen. Its latitude marks
        // the lower edge of the map area the panel leaves uncovered.
        ScreenPos tempScreenPos=new ScreenPos(DensityUtil.getScreenWidth(mContext),DensityUtil.getScreenHeight(mContext)-(int)(maxOffset-DensityUtil.dip2px(mContext,44)));
        MapPos tempMapPos=((MainActivity)mContext).getMapView().screenToMap(tempScreenPos);
        GeoPoint tempGeoPoint1=PubDef.getGeoPointFromPosOnMap(m_proj,tempMapPos);
        int newX=loc.getLongitudeE6();
        // This shifts the focus so the point sits in the middle of the uncovered area, not the
        // middle of the screen. With the top at 30000000, the bottom at 29990000 and the row at
        // 29995000, newY = lat − 5000 + 2500 = lat − 2500. The focus lands south of the point,
        // which therefore shows higher up. Longitude is unchanged.
        int newY=(int)(loc.getLatitudeE6()+1.0f/2*(rightBottomGeoPoint.getLatitudeE6()-leftTopGeopoint.getLatitudeE6()) -1.0f/2*(tempGeoPoint1.getLatitudeE6()-leftTopGeopoint.getLatitudeE6()));
        // The constructor takes latitude first, then longitude.
        GeoPoint current=new GeoPoint(newY,newX);

        ((MainActivity)mContext).getMapView().setFocusPos(PubDef.getPosOnMapFromGeoPoint(m_proj,current),0.5f);

    }



    private void intoGuideMap(int type){
        PubDef.GwPoint a=new PubDef.GwPoint();
        Intent intent=new Intent();
        // A null record or an empty media list returns without any message.
        if(gallery==null)
            return;
        // A zero longitude or latitude on the record counts as no position. The first media of
        // type 1 supplies the destination instead. If none has type 1, a keeps the values it was
        // created with.
        if(gallery.getLon()==0||gallery.getLat()==0){
            if(medias.size()==0)
                return;
            else{
                List<Media> list=new ArrayList<>();
                for(Media m:medias){
                    if(m.getType()==1)
                        list.add(m);
                }
                if(list.size()!=0){
                    Media m=list.get(0);
                    a.dLon=m.getLon();
                    a.dLat=m.getLat();
                }
            }
        }else{
            a.dLat=gallery.getLat();
            a.dLon=gallery.getLon();
        }


        if(type==1) {
            // This overload reports failures through the shared error field rather than a new
            // buffer.
            if (!mApp.getSurveyLogic().getBaiDu(a, error)) {
                ToastUtil.showMsg(mContext, "导航失败" + error.toString());
                LogUtils2.writeCrashLog(mContext, "百度导航失败" + error.toString());
                return;
            }
            intent.setData(Uri.parse("baidumap://map/navi?location=" + a.dLat + "," + a.dLon));
        }else {

            if (!mApp.getSurveyLogic().getGaoDe(a, error)) {
                ToastUtil.showMsg(mContext, "导航失败" + error.toString());
                LogUtils2.writeCrashLog(mContext, "高德导航失败" + error.toString());
                return;
            }
            intent.setData(Uri.parse("androidamap://route?sourceApplication=softname&dlat=" + a.dLat + "&dlon=" + a.dLon + "&dname=目的地" + "&dev=0&m=0&t=2"
                    + "&showType=1"));
        }
        mContext.startActivity(intent);
        return;

    }

    // 导航到图斑中心点，按已安装的地图应用选择百度或高德
    private void navToGallery(){
        // Navigation needs both an online login and a live network; each is checked separately
        // with its own message.
        if(!mApp.isOnlineLogin()){
            ToastUtil.showMsg(mContext,"离线登录状态，不支持使用该功能!");
            return;
        }
        if(!ConnectUtil.isNetworkConnected(mContext)){
            ToastUtil.showMsg(mContext,"当前网络连接不可用，请打开网络后再重试！");
            return;
        }
        PubDef.GwPoint poi=getGalleryCenter();
        // A zero latitude or longitude means there is no boundary or photo to take a centre from,
        // and only a toast is shown.
        if(poi.dLat!=0&&poi.dLon!=0){
            // With both Baidu Maps and Gaode installed the user picks one in a dialog; otherwise
            // whichever app is installed is used directly.
            if(MapUtil.isInstalled(mContext,"com.baidu.BaiduMap")&&MapUtil.isInstalled(mContext,"com.autonavi.minimap")){
                showGuideDialog(poi);
                return;
            }
            if(MapUtil.isInstalled(mContext,"com.baidu.BaiduMap")){
                intoGuideMap(1,poi);
                return;
            }
            if(MapUtil.isInstalled(mContext,"com.autonavi.minimap")){
                intoGuideMap(2,poi);
                return;
            }
            ToastUtil.showMsg(mContext,"没有安装百度地图或高德地图");
            LogUtils2.writeCrashLog(mContext,"没有安装百度地图或高德地图");
            return;
        }
        ToastUtil.showMsg(mContext,"无地块边界或照片，无法设置目的地！");
    }

}
