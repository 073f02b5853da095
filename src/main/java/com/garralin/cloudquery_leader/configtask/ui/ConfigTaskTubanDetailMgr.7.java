package com.garralin.cloudquery_leader.configtask.ui;

import android.os.Message;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentManager;
import com.garralin.cloudquery_leader.MainActivity;
import com.garralin.cloudquery_leader.BaseLayout;
import com.garralin.cloudquery_leader.app.PubDef;
import com.garralin.cloudquery_leader.app.SurveyApp;
import com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskInfo;
import com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskTuban;
import com.garralin.cloudquery_leader.configtask.upload.ConfigTaskUploadManager;
import com.garralin.cloudquery_leader.dailytask.fragment.base.BaseFragment;
import com.garralin.cloudquery_leader.dailytask.fragment.base.BaseJbxxFragment;
import com.garralin.cloudquery_leader.dailytask.fragment.base.BasePhotoFragment;
import com.garralin.cloudquery_leader.dailytask.fragment.base.BaseWithAudioFragment;
import com.garralin.cloudquery_leader.util.ConnectUtil;
import com.garralin.cloudquery_leader.util.DensityUtil;
import com.garralin.cloudquery_leader.util.GCJ02Util;
import com.garralin.cloudquery_leader.util.MapUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.cloudquery_leader.util.ViewUtil;
import com.garralin.cloudquery_leader.view.DataExportDialog;
import com.garralin.cloudquery_leader.widget.scroll.ScrollLayout;
import com.garralin.mobile.core.MapBounds;
import com.garralin.mobile.core.MapPos;
import com.garralin.mobile.core.ScreenBounds;
import com.garralin.mobile.core.ScreenPos;
import com.garralin.mobile.projections.Projection;

import garralin.tdtlibrary.util.GeoPoint;
import java.util.ArrayList;
import java.util.List;

public class ConfigTaskTubanDetailMgr extends BaseLayout implements View.OnClickListener, BaseFragment.OnKeyBoardLister {
    private View dikuaiImg;
    private View view_draw;
    private View tab2TitleView;

    private BasePhotoFragment photoFragment;
    BaseJbxxFragment jbxxFragment;
    BaseWithAudioFragment situationFragment;
    BaseWithAudioFragment situation2Fragment;
    private boolean isShowSituatFG;
    private boolean isShowJbxxFG;
    private boolean isShowSituat2FG = false;

    private ViewGroup snapDetailLayout;
    private LinearLayout wySnapDetail;
    private LinearLayout photoSnapDetail;//拍照
    private LinearLayout wjbsJbxxDetail;//属性

    ConfigTaskInfo taskInfo;
    ConfigTaskTuban configTaskTuban;

    private ScrollLayout scrollLayout;
    private int maxOffset;
    private LinearLayout bottomAction;
    private Button bottomCancelShareBtn;
    private Button bottomSaveShareBtn;
    private boolean mCanCancel;
    private boolean mIsOnlinePreview;

    /**
     * Runs as a field initializer, after the superclass constructor, so mContext must already be a
     * MainActivity at construction.
     */
    private FragmentManager supportFragmentManager = ((MainActivity) mContext).getSupportFragmentManager();
    private Projection m_proj;//投影坐标系转换类

    private StringBuffer strErr = new StringBuffer();//错误信息
    private DataExportDialog uploadDialog; //上传Dialog
    private String dbPath;

    private void showWjbsJbxxFG(boolean b) {
        if (b) {
            if (situation2Fragment != null) {
                // Both branches build the same chain; situation2Fragment is included only when it
                // exists, and b chooses the final call.
                supportFragmentManager.m().o(photoFragment).u(jbxxFragment).o(situationFragment).o(situation2Fragment).i();
            } else {
                supportFragmentManager.m().o(photoFragment).u(jbxxFragment).o(situationFragment).i();
            }
        } else {
            if (situation2Fragment != null) {
                supportFragmentManager.m().o(photoFragment).u(jbxxFragment).o(situationFragment).o(situation2Fragment).h();
            } else {
                supportFragmentManager.m().o(photoFragment).u(jbxxFragment).o(situationFragment).h();
            }
        }
        //切换tab位置状体
        photoSnapDetail.setSelected(false);
        wySnapDetail.setSelected(false);
        wjbsJbxxDetail.setSelected(true);
        tab2TitleView.setSelected(false);
        isShowSituatFG = false;
        isShowSituat2FG = false;
        isShowJbxxFG = true;

        // Bottom buttons change only while the sheet is not in EXIT status.
        if (scrollLayout != null && scrollLayout.getCurrentStatus() != ScrollLayout.Status.EXIT) {
            if (mIsOnlinePreview) {
                bottomAction.setVisibility(View.GONE);
                dikuaiImg.setVisibility(View.GONE);
                view_draw.setVisibility(View.GONE);
                bottomSaveShareBtn.setVisibility(View.VISIBLE);
            } else if (mCanCancel) {
                bottomAction.setVisibility(View.GONE);
                dikuaiImg.setVisibility(View.GONE);
                view_draw.setVisibility(View.GONE);
                bottomSaveShareBtn.setVisibility(View.GONE);
                bottomCancelShareBtn.setVisibility(View.VISIBLE);
                // Return early so the final line of this block does not hide the cancel button
                // that was just shown.
                return;
            } else {
                bottomAction.setVisibility(View.GONE);
                dikuaiImg.setVisibility(View.VISIBLE);
                // view_draw is shown only for tasks with the "zjd" remark; otherwise its
                // visibility is left as it was.
                if (taskInfo != null && "zjd".equals(taskInfo.f_remark)) {
                    view_draw.setVisibility(View.VISIBLE);
                }
                bottomSaveShareBtn.setVisibility(View.GONE);
            }
            bottomCancelShareBtn.setVisibility(View.GONE);
        }
    }

    /**
     * 上传数据
     */
    private void uploadData(final int type, final boolean isSynhrotic) {
        // Offline login is checked before the network, so an offline user sees the login message
        // even when a network is present.
        if (!mApp.isOnlineLogin()) {
            ToastUtil.showMsg(mContext, "离线登录状态，不支持使用该功能!");
            return;
        } else {
            if (!ConnectUtil.isNetworkConnected(mContext)) {
                ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
                return;
            }
        }
        String uploadTitle = " <font color=\"#333333\">打包上传至</font>"
                + "<font color=\"#fa5148\">" + "云端" + "</font>";
        uploadDialog = new DataExportDialog(mContext);
        uploadDialog.setTitle(Html.fromHtml(uploadTitle));
        uploadDialog.setShowTitleBar(true);
        // The dialog cannot be cancelled and its cancel button is hidden, since the upload keeps
        // running on its own thread.
        uploadDialog.setCancelable(false);
        uploadDialog.show();
        uploadDialog.setCancelVisible(false);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The upload runs for this one tuban only, as a one-element list.
                List<ConfigTaskTuban> configTaskTubans = new ArrayList<>();
                configTaskTubans.add(configTaskTuban);
                // Any failed step posts what=112 with the error text to mHandler and stops, so
                // later steps never run on a partly prepared upload database.
                if (!ConfigTaskUploadManager.getInstance(mContext.getApplicationContext()).initUploadDb(dbPath, SurveyApp.CONFIG_TASK_PATH, strErr)) {
                    Message msg = new Message();
                    msg.what = 112;
                    msg.obj = strErr.toString();
                    mHandler.sendMessage(msg);
                    return;
                }
                //上传前清空默认值、字典值之类的初始值
                if (taskInfo.isGdzldj()) {
                    if (!ConfigTaskUploadManager.getInstance(mContext).
                            removeGdzldjInitValue(configTaskTubans, strErr)) {
                        Message msg = new Message();
                        msg.what = 112;
                        msg.obj = strErr.toString();
                        mHandler.sendMessage(msg);
                        return;
                    }
                } else if (taskInfo.isGdhc()) {
                    if (!ConfigTaskUploadManager.getInstance(mContext).
                            removeGdhcInitValue(configTaskTubans, strErr)) {
                        Message msg = new Message();
                        msg.what = 112;
                        msg.obj = strErr.toString();
                        mHandler.sendMessage(msg);
                        return;
                    }
                }
                //将图斑数据写入上传数据库
                if (!ConfigTaskUploadManager.getInstance(mContext).
                        initUploadDbDatas(configTaskTubans, strErr)) {
                    Message msg = new Message();
                    msg.what = 112;
                    msg.obj = strErr.toString();
                    mHandler.sendMessage(msg);
                    return;
                }
                //执行上传相册
                ConfigTaskUploadManager.getInstance(mContext.getApplicationContext()).uploadGallery(mApp, taskInfo.f_bizid, type, isSynhrotic, configTaskTubans, mHandler, strErr);

            }
        }).start();
    }


    /**
     * 返回方法
     */
    private void viewBack() {
        destroyLayout();
        ((MainActivity) mContext).showDefaultLayout();
        ((MainActivity) mContext).hideBottomBar();
        // super.backBtnClick() runs last, after this layout is destroyed and the main layout
        // restored.
        super.backBtnClick();
    }

    /**
     * 定位到图斑
     */
    private void zoomToBound(ArrayList<GeoPoint> allPoints) {

        if (mApp.is_gcj02) {
            // Points are converted into a new list, so the caller's list is left unchanged.
            ArrayList<GeoPoint> list = new ArrayList<GeoPoint>();
            for (GeoPoint point : allPoints) {
                GeoPoint tmp = GCJ02Util.gps84ToGcj02Geo(point);
                list.add(tmp);
            }
            allPoints = list;
        }

        MapBounds bound = MapUtil.getMapBounds(m_proj, allPoints);
        ScreenPos screenPos1 = new ScreenPos(0, DensityUtil.getStatusBarHeight(mContext));
        // The fit area starts below the status bar and ends above scrollLayout.maxOffset plus
        // 90dp, so scrollLayout must be non-null here.
        ScreenPos screenPos2 = new ScreenPos(DensityUtil.getScreenWidth(mContext),
                DensityUtil.getScreenHeight(mContext) - scrollLayout.maxOffset - DensityUtil.dip2px(mContext, 90));
        ScreenBounds screenBounds = new ScreenBounds(screenPos1, screenPos2);
        ((MainActivity) mContext).getMapView().moveToFitBounds(bound, screenBounds, false, 0.5f);
    }

    /**
     * 定位到中心
     */
    private void zoomToCenter(GeoPoint geoPoint, float zoom) {
        ((MainActivity) mContext).getMapView().setZoom(zoom, 0);
        // The bottom edge leaves out the sheet height minus 44dp, so the span measured here is
        // only the map area left visible above the sheet.
        ScreenPos topLeft = new ScreenPos(0, DensityUtil.getStatusBarHeight(mContext));
        ScreenPos bottomRight = new ScreenPos(DensityUtil.getScreenWidth(mContext),
                DensityUtil.getScreenHeight(mContext) - (maxOffset - DensityUtil.dip2px(mContext, 44)));
        MapPos worldTopLeft = ((MainActivity) mContext).getMapView().screenToMap(topLeft);
        MapPos worldBottomRight = ((MainActivity) mContext).getMapView().screenToMap(bottomRight);
        GeoPoint topLeftGeoPoint = PubDef.getGeoPointFromPosOnMap(m_proj, worldTopLeft);
        GeoPoint bottomRightGeoPoint = PubDef.getGeoPointFromPosOnMap(m_proj, worldBottomRight);

        // Offset the centre by half the visible span each way, in E6 units: a lat span of 20000
        // (0.02°) puts point1 at lat + 10000 and point2 at lat - 10000, with longitude mirrored.
        GeoPoint point1 = new GeoPoint(geoPoint.getLatitudeE6() + Math.abs(bottomRightGeoPoint.getLatitudeE6() - topLeftGeoPoint.getLatitudeE6()) / 2
                , geoPoint.getLongitudeE6() - Math.abs(bottomRightGeoPoint.getLongitudeE6() - topLeftGeoPoint.getLongitudeE6()) / 2);

        GeoPoint point2 = new GeoPoint(geoPoint.getLatitudeE6() - Math.abs(bottomRightGeoPoint.getLatitudeE6() - topLeftGeoPoint.getLatitudeE6()) / 2
                , geoPoint.getLongitudeE6() + Math.abs(bottomRightGeoPoint.getLongitudeE6() - topLeftGeoPoint.getLongitudeE6()) / 2);
        ArrayList<GeoPoint> allPoints = new ArrayList<GeoPoint>();
        allPoints.add(point1);
        allPoints.add(point2);

        zoomToBound(allPoints);
    }


    /**
     * 添加图斑详情
     */
    @Override
    protected void addLayout() {
        // The UI is built once on first use; later calls either add the existing view again or
        // only make it visible.
        if (!ViewUtil.checkViewAdded(mUiContainer, snapDetailLayout)) {
            if (null == snapDetailLayout)
                initUI();
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            mUiContainer.addView(snapDetailLayout, params);
        } else {
            snapDetailLayout.setVisibility(View.VISIBLE);
        }
        ((MainActivity) mContext).setLayoutVisibility(false, false, false, false, false, false, false, false, false, false);
    }
}
