package com.garralin.cloudquery_leader.dailytask;

import android.app.ProgressDialog;
import android.os.Message;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import com.garralin.cloudquery_gansu.R;
import com.garralin.cloudquery_leader.BaseLayout;
import com.garralin.cloudquery_leader.MainActivity;
import com.garralin.cloudquery_leader.app.PubDef;
import com.garralin.cloudquery_leader.dailytask.bean.TaskJflzPrj;
import com.garralin.cloudquery_leader.dailytask.bean.TaskLzgdPrj;
import com.garralin.cloudquery_leader.dailytask.bean.TaskLzgdTb;
import com.garralin.cloudquery_leader.dailytask.bean.TaskPrj;
import com.garralin.cloudquery_leader.dailytask.bean.TaskXfjbPrj;
import com.garralin.cloudquery_leader.dailytask.bean.TaskXfjbTb;
import com.garralin.cloudquery_leader.dailytask.fragment.JFLZWyxxFzFragment;
import com.garralin.cloudquery_leader.dailytask.fragment.OverseeRealPhotoFragment;
import com.garralin.cloudquery_leader.dailytask.fragment.base.BaseFragment;
import com.garralin.cloudquery_leader.dailytask.fragment.base.BaseJbxxFragment;
import com.garralin.cloudquery_leader.dailytask.fragment.base.BasePhotoFragment;
import com.garralin.cloudquery_leader.dailytask.fragment.base.BaseWithAudioFragment;
import com.garralin.cloudquery_leader.gallery.bean.Gallery;
import com.garralin.cloudquery_leader.net.OkhttpUtils;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.ConnectUtil;
import com.garralin.cloudquery_leader.util.DensityUtil;
import com.garralin.cloudquery_leader.util.GCJ02Util;
import com.garralin.cloudquery_leader.util.MapUtil;
import com.garralin.cloudquery_leader.util.RxJavaUtil;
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

import h8.l_2;
import java.util.ArrayList;
import java.util.List;

import app.db2.UptmpDbManager;

/**
 * Detail screen for a task project's item: switches between the info, photo, situation and Jflz
 * tabs, drives the bottom action bar, syncs with the cloud, packs and uploads data, and moves the
 * map to the item.
 */
public class DailyTaskPrjTbDetailMgr extends BaseLayout implements View.OnClickListener, BaseFragment.OnKeyBoardLister {

    private ViewGroup snapDetailLayout;
    private LinearLayout bottomAction;
    private LinearLayout photoSnapDetail;
    private LinearLayout wySnapDetail;
    private LinearLayout wjbsJbxxDetail;
    private Button bottomSaveShareBtn;
    private Button bottomCancelShareBtn;
    private View dikuaiImg;
    private TaskXfjbPrj taskXfjbPrj;
    private TaskXfjbTb taskXfjbTb;
    private boolean mCanCancel;
    private Gallery gallery;
    private TaskPrj taskPrj;
    /**
     * Starts empty; only added to the upload when the project's bizId is "-7".
     */
    private List<TaskLzgdTb> lzgdTbList = new ArrayList<>();

    private boolean isShowJbxxFG;
    private boolean isShowSituatFG;
    private boolean mIsOnlinePreview;

    private ProgressDialog mProgress;
    private Projection m_proj;

    private boolean isNeedSave;    //是否要保存

    private StringBuffer strErr = new StringBuffer();
    private DataExportDialog uploadDialog;

    /**
     * Resolved at construction, so mContext must already be a MainActivity when this object is
     * built.
     */
    private FragmentManager supportFragmentManager = ((MainActivity) mContext).getSupportFragmentManager();
    private BaseJbxxFragment jbxxFragment;    //基本信息
    private BasePhotoFragment photoFragment;    //现场取证
    private BaseWithAudioFragment situationFragment;   //任务情况
    private JFLZWyxxFzFragment jflzWyxxFzFragment;

    private ScrollLayout scrollLayout;
    private ImageView iv_syn_task;
    private ImageView iv_syn_media;
    private TextView tv_syn_cancel;
    private TextView tv_syn_confirm;
    private View popView;
    private View view_bg;
    private PopupWindow synPopupWindow;

    private int maxOffset;

    /**
     * The checks run in order: offline login, then no network, then online preview. Each shows its
     * own message and stops. Projects whose bizId is not "6" return without any message.
     */
    private void showSyncTip(final View view) {
        if (!mApp.isOnlineLogin()) {
            ToastUtil.showMsg(mContext, "离线登录状态，不支持使用该功能!");
            return;
        }
        if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
            return;
        }

        if (mIsOnlinePreview) {
            ToastUtil.showMsgInCenterLong(mContext, "预览时不可同步");
            return;
        }

        String bizId = taskPrj.getBizId();

        if (!"6".equals(bizId)) {
            return;
        }

        // The popup and its listeners are built once and reused. The two icons keep their selected
        // state between showings.
        if (synPopupWindow == null) {
            popView = LayoutInflater.from(mContext).inflate(R.layout.pop_layout_syn_task, null);
            view_bg = popView.findViewById(R.id.view_bg);
            iv_syn_task = popView.findViewById(R.id.iv_syn_task);
            iv_syn_media = popView.findViewById(R.id.iv_syn_media);
            tv_syn_cancel = popView.findViewById(R.id.tv_syn_cancel);
            tv_syn_confirm = popView.findViewById(R.id.tv_syn_confirm);
            iv_syn_task.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    iv_syn_task.setSelected(!iv_syn_task.isSelected());
                }
            });
            iv_syn_media.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    iv_syn_media.setSelected(!iv_syn_media.isSelected());
                }
            });
            tv_syn_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    synPopupWindow.dismiss();
                }
            });
            tv_syn_confirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Pending edits are saved to temp before cloud task info is fetched, so the
                    // sync does not run against unsaved changes.
                    synPopupWindow.dismiss();
                    if (iv_syn_task.isSelected()) {
                        if (isNeedSave) {
                            saveTemp();
                        }
                        getCloudTaskInfo();
                    }
                    // This cast assumes photoFragment is an OverseeRealPhotoFragment when media
                    // sync is chosen; any other type throws ClassCastException.
                    if (iv_syn_media.isSelected()) {
                        ((OverseeRealPhotoFragment) photoFragment).zoomCloudMedia(true);
                    }
                }
            });
            view_bg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    synPopupWindow.dismiss();
                }
            });
            // The full-screen, focusable window sits over the whole screen. Tapping view_bg
            // outside the card dismisses it.
            synPopupWindow = new PopupWindow(popView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
            synPopupWindow.setFocusable(true);
            synPopupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }
        synPopupWindow.showAtLocation(view, Gravity.TOP | Gravity.START, 0, 0);
    }

    private void showWjbsJbxxFG(boolean isShow) {
        // Both branches build the same chain on the same fragments. They differ only in the final
        // call, which isShow selects.
        if (isShow) {
            supportFragmentManager.m()
                    .o(photoFragment)
                    .u(jbxxFragment)
                    .o(situationFragment)
                    .o(jflzWyxxFzFragment)
                    .i();
        } else {
            supportFragmentManager.m()
                    .o(photoFragment)
                    .u(jbxxFragment)
                    .o(situationFragment)
                    .o(jflzWyxxFzFragment)
                    .h();
        }
        photoSnapDetail.setSelected(false);
        wySnapDetail.setSelected(false);
        wjbsJbxxDetail.setSelected(true);
        isShowSituatFG = false;
        isShowJbxxFG = true;
        // The bottom bar is only reconfigured while the scroll panel exists and is not in EXIT
        // state. Otherwise the buttons keep their previous visibility.
        if (scrollLayout != null && scrollLayout.getCurrentStatus() != ScrollLayout.Status.EXIT) {
            // Precedence: online preview shows only the save-share button. Then mCanCancel shows
            // only the cancel-share button. Otherwise dikuaiImg follows the project type.
            if (mIsOnlinePreview) {
                bottomAction.setVisibility(View.GONE);
                dikuaiImg.setVisibility(View.GONE);
                bottomSaveShareBtn.setVisibility(View.VISIBLE);
                bottomCancelShareBtn.setVisibility(View.GONE);
            } else {
                if (mCanCancel) {
                    bottomAction.setVisibility(View.GONE);
                    dikuaiImg.setVisibility(View.GONE);
                    bottomSaveShareBtn.setVisibility(View.GONE);
                    bottomCancelShareBtn.setVisibility(View.VISIBLE);
                } else {
                    bottomAction.setVisibility(View.GONE);
                    // For Lzgd and Jflz projects the plot button appears only when sffz is 2.
                    // Every other project type always shows it.
                    if (taskPrj instanceof TaskLzgdPrj) {
                        int sffz = ((TaskLzgdPrj) taskPrj).getSffz();
                        if (sffz == 2) {
                            dikuaiImg.setVisibility(View.VISIBLE);
                        } else {
                            dikuaiImg.setVisibility(View.GONE);
                        }
                    } else if (taskPrj instanceof TaskJflzPrj) {
                        int sffz = ((TaskJflzPrj) taskPrj).getSffz();
                        if (sffz == 2) {
                            dikuaiImg.setVisibility(View.VISIBLE);
                        } else {
                            dikuaiImg.setVisibility(View.GONE);
                        }
                    } else {
                        dikuaiImg.setVisibility(View.VISIBLE);
                    }
                    bottomSaveShareBtn.setVisibility(View.GONE);
                    bottomCancelShareBtn.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Returns null when offline, while a shape is being drawn, or when the situation tab has no
     * changes. Callers must handle null. Only the changed case saves, shows the blocking progress
     * dialog and builds the request.
     */
    private l_2 synServiceBasic() {
        if (mApp.isOnlineLogin()) {
            if (gallery.isDrawShape()) {
                return null;
            }
            if (situationFragment.checkChange()) {
                situationFragment.save(gallery);
                if (mProgress == null) {
                    mProgress = new ProgressDialog(mContext);
                }
                mProgress.setCancelable(false);
                mProgress.setCanceledOnTouchOutside(false);
                mProgress.setTitle("请稍后...");
                mProgress.show();

                String map_id = gallery.getId();
                String name = gallery.getGalleryName();
                String map_scale_level = gallery.getType();
                String intro = gallery.getDesc();

                return OkhttpUtils.getInstance().updateAppBasic(mApp.getSurveyLogic().getUrlPrefix(), map_id, name, map_scale_level, intro)
                        .b(RxJavaUtil.transformerToMain());
            }
        }
        return null;
    }

    private void syncAll() {
    }

    private void syncMediaOnly() {
    }

    /**
     * Same offline and network checks as the sync tip. The dialog cannot be cancelled and hides
     * its cancel button, so it stays up until the handler reacts.
     */
    private void uploadData(final int uploadForm, final boolean hasTip) {
        if (!mApp.isOnlineLogin()) {
            ToastUtil.showMsg(mContext, "离线登录状态，不支持使用该功能!");
            return;
        }
        if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
            return;
        }

        uploadDialog = new DataExportDialog(mContext);
        String title = " <font color=\"#333333\">打包上传至</font><font color=\"#fa5148\">" + "云端" + "</font>";
        uploadDialog.setTitle(Html.fromHtml(title));
        uploadDialog.setShowTitleBar(true);
        uploadDialog.setCancelable(false);
        uploadDialog.show();
        uploadDialog.setCancelVisible(false);

        // Export and upload run off the main thread. Results come back only through mHandler.
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<Gallery> lstGallery = new ArrayList<>();
                lstGallery.add(gallery);
                // Project plus its Lzgd items go out together only for bizId "-7" with a non-empty
                // list. Otherwise just the single gallery is sent.
                if ("-7".equals(taskPrj.getBizId()) && CollectionUtil.isNotEmpty(lzgdTbList)) {
                    lstGallery.addAll(lzgdTbList);
                }
                List<TaskPrj> lstTaskPrj = new ArrayList<>();
                lstTaskPrj.add(taskPrj);
                boolean isSuccess = UptmpDbManager.getInstance(mContext).exportGalleryToUptmpDb(strErr, gallery.getBizid(), lstGallery, lstTaskPrj);
                // On export failure the handler gets what = 12 with the error text, and no upload
                // is attempted.
                if (!isSuccess) {
                    Message msg = new Message();
                    msg.what = 12;
                    msg.obj = strErr.toString();
                    mHandler.sendMessage(msg);
                    return;
                }
                UptmpDbManager.getInstance(mContext).uploadApplyMedia(mApp, gallery.getBizid(), uploadForm, hasTip, lstGallery, null, mHandler, strErr);
            }
        }).start();

    }


    /**
     * The current layout is torn down and the default one shown before the base back handling
     * runs.
     */
    private void viewBack() {
        destroyLayout();
        ((MainActivity) mContext).showDefaultLayout();
        ((MainActivity) mContext).hideBottomBar();
        super.backBtnClick();
        // When both Xfjb objects are set, the layout on top of the stack is hidden and the Xfjb
        // detail reopens for them. The size check keeps an empty stack from being indexed.
        if (taskXfjbPrj != null && taskXfjbTb != null) {
            ((MainActivity) mContext).setLayoutVisibility(false, false, false, false,
                    false, false, false, false, false, false);
            if (mUiMgr.getLayoutStack().size() != 0) {
                List<BaseLayout> lastLayLst = mUiMgr.getLayoutStack();
                BaseLayout lastLay = lastLayLst.get(lastLayLst.size() - 1);
                lastLay.hiddenLayout();
            }
            mUiMgr.getTaskXfjbDetailMgr().showLayout(taskXfjbPrj, taskXfjbTb,
                    false, false,
                    false, null, null, null, null, null, true);
        }
    }

    /**
     * 将item 地类图斑 放到图中央
     */
    private void zoomToBound(ArrayList<GeoPoint> recArrayList) {
        // Points are shifted from WGS-84 to GCJ-02 when the map uses that datum, before the bounds
        // are computed.
        if (mApp.is_gcj02) {//国测局
            ArrayList<GeoPoint> mapPoints = new ArrayList<>();
            for (GeoPoint geoPoint : recArrayList) {
                mapPoints.add(GCJ02Util.gps84ToGcj02Geo(geoPoint));
            }
            recArrayList = mapPoints;
        }
        MapBounds recMapBounds = MapUtil.getMapBounds(m_proj, recArrayList);
        ScreenPos animScrPosSt2 = new ScreenPos(0,
                DensityUtil.getStatusBarHeight(mContext));
        // The fit area runs from below the status bar to above the panel's maxOffset plus 90dp.
        // For example, height 2000px, maxOffset 800px and 90dp = 270px give a bottom edge at
        // 930px.
        ScreenPos animScrPosEd2 = new ScreenPos(
                DensityUtil.getScreenWidth(mContext),
                DensityUtil.getScreenHeight(mContext) - scrollLayout.maxOffset - DensityUtil.dip2px(mContext, 90));
        ScreenBounds scrBounds = new ScreenBounds(animScrPosSt2,
                animScrPosEd2);
        ((MainActivity) mContext).getMapView().moveToFitBounds(recMapBounds, scrBounds, false, 0.5f);

    }

    /**
     * 将item 地类图斑 放到图中央
     */
    private void zoomToBound(ArrayList<GeoPoint> recArrayList, float zoomLevel) {
        // Same as the overload above, but the caller supplies the last argument instead of 0.5f.
        if (mApp.is_gcj02) {//国测局
            ArrayList<GeoPoint> mapPoints = new ArrayList<>();
            for (GeoPoint geoPoint : recArrayList) {
                mapPoints.add(GCJ02Util.gps84ToGcj02Geo(geoPoint));
            }
            recArrayList = mapPoints;
        }
        MapBounds recMapBounds = MapUtil.getMapBounds(m_proj, recArrayList);
        ScreenPos animScrPosSt2 = new ScreenPos(0,
                DensityUtil.getStatusBarHeight(mContext));
        ScreenPos animScrPosEd2 = new ScreenPos(
                DensityUtil.getScreenWidth(mContext),
                DensityUtil.getScreenHeight(mContext) - scrollLayout.maxOffset - DensityUtil.dip2px(mContext, 90));
        ScreenBounds scrBounds = new ScreenBounds(animScrPosSt2,
                animScrPosEd2);
        ((MainActivity) mContext).getMapView().moveToFitBounds(recMapBounds, scrBounds, false, zoomLevel);
    }

    /**
     * 定位到中心点point
     */
    private void zoomToCenter(GeoPoint point, float zoomLevel) {
        ((MainActivity) mContext).getMapView().setZoom(zoomLevel, 0.0f);
        ScreenPos animScrPosSt2 = new ScreenPos(0, DensityUtil.getStatusBarHeight(mContext));

        // The bottom edge here uses the field maxOffset minus 44dp, not scrollLayout.maxOffset
        // minus 90dp as in zoomToBound.
        ScreenPos animScrPosEd2 = new ScreenPos(DensityUtil.getScreenWidth(mContext), DensityUtil.getScreenHeight(mContext) - (maxOffset - DensityUtil.dip2px(mContext, 44)));

        MapPos lt = ((MainActivity) mContext).getMapView().screenToMap(animScrPosSt2);
        MapPos rb = ((MainActivity) mContext).getMapView().screenToMap(animScrPosEd2);
        GeoPoint gplt = PubDef.getGeoPointFromPosOnMap(m_proj, lt);
        GeoPoint gprb = PubDef.getGeoPointFromPosOnMap(m_proj, rb);
        // Builds a box with the visible span at zoomLevel, centred on point. For example, a span
        // of 2,000,000 latitude E6 units gives point ±1,000,000. The half-span uses integer
        // division, so odd spans drop one unit.
        GeoPoint modifyLeftTopPoint = new GeoPoint(point.getLatitudeE6() + Math.abs(gprb.getLatitudeE6() - gplt.getLatitudeE6()) / 2, point.getLongitudeE6() - Math.abs(gprb.getLongitudeE6() - gplt.getLongitudeE6()) / 2);
        GeoPoint modifyRightBottomPoint = new GeoPoint(point.getLatitudeE6() - Math.abs(gprb.getLatitudeE6() - gplt.getLatitudeE6()) / 2, point.getLongitudeE6() + Math.abs(gprb.getLongitudeE6() - gplt.getLongitudeE6()) / 2);
        ArrayList<GeoPoint> recArrayList = new ArrayList<>();
        recArrayList.add(modifyLeftTopPoint);
        recArrayList.add(modifyRightBottomPoint);
        // This goes through the one-argument overload, so the final fit always uses 0.5f.
        zoomToBound(recArrayList);
    }

    @Override
    protected void addLayout() {
        // The UI is inflated only on first use. Later calls re-add it if it was removed, or just
        // make it visible again.
        if (!ViewUtil.checkViewAdded(mUiContainer, snapDetailLayout)) {
            if (snapDetailLayout == null) {
                initUI();
            }
            ViewGroup.LayoutParams ll = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            mUiContainer.addView(snapDetailLayout, ll);
        } else {
            snapDetailLayout.setVisibility(View.VISIBLE);
        }
        ((MainActivity) mContext).setLayoutVisibility(false, false, false, false,
                false, false, false, false, false, false);
    }
}
