package com.garralin.cloudquery_gansu.cloud;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import com.garralin.cloudquery_gansu.BaseLayoutMgr;
import com.garralin.cloudquery_gansu.MainActivity;
import com.garralin.cloudquery_gansu.R;
import com.garralin.cloudquery_gansu.app.Common;
import com.garralin.cloudquery_gansu.app.PubDef;
import com.garralin.cloudquery_gansu.app.SurveyApp;
import com.garralin.cloudquery_gansu.cloud.bean.AnalyzeTypeTemporal;
import com.garralin.cloudquery_gansu.cloud.bean.CloudService;
import com.garralin.cloudquery_gansu.dailytask.DailyTaskPrjTbDetailMgr;
import com.garralin.cloudquery_gansu.gallery.bean.Gallery;
import com.garralin.cloudquery_gansu.gallery.camera.SelfCameraActivity;
import com.garralin.cloudquery_gansu.gallery.quicksnap.SnapDetailMgr;
import com.garralin.cloudquery_gansu.util.ConnectUtil;
import com.garralin.cloudquery_gansu.util.DensityUtil;
import com.garralin.cloudquery_gansu.util.GCJ02Util;
import com.garralin.cloudquery_gansu.util.MapUtil;
import com.garralin.cloudquery_gansu.util.ThreadUtil;
import com.garralin.cloudquery_gansu.util.ToastUtil;
import com.garralin.cloudquery_gansu.util.ViewUtil;
import com.garralin.cloudquery_gansu.view.ArchiveFileListDialog;
import com.garralin.cloudquery_gansu.view.HorizontalListView;
import com.garralin.cloudquery_gansu.workmate.ShareActivity;
import com.garralin.cloudquery_gansu.workmate.bean.ArchiveTemplateBean;
import com.garralin.mobile.core.MapBounds;
import com.garralin.mobile.core.MapPos;
import com.garralin.mobile.core.ScreenBounds;
import com.garralin.mobile.core.ScreenPos;
import com.garralin.mobile.datasources.LocalVectorDataSource;
import com.garralin.mobile.layers.VectorLayer;
import com.garralin.mobile.projections.Projection;

import garralin.tdtlibrary.util.GeoPoint;

import io.reactivex.disposables.CompositeDisposable;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.aspectj.lang.JoinPoint;

/**
 * 云查询--数据服务详情模块
 */
public class CloudServiceDetailMgr extends BaseLayoutMgr {
    private com.wenld.multitypeadapter.a_2<ArchiveTemplateBean> adapter;
    private View bottom_oper_view;
    private ViewGroup cloudServiceDetailLayout;
    private CompositeDisposable compositeDisposable;
    private HorizontalListView hlv_analyze_type;
    private AnalyzeTypeChangeBroadcastReceiver mAnalyzeTypeChangeBroadcastReceiver;
    private CloudService mBasicCloudService;
    private NewCloudResultBroadcastReceiver mNewCloudResultBroadcast;
    private NewVipCloudQueryBroadcastReceiver mNewVipCloudQueryBroadcastReceiver;
    private ProgressDialog mProgressDialog;
    private View photo_frame;
    private View popView;
    private PopupWindow popupShareWindow;
    private ViewGroup tableView;
    private ViewGroup titleView;
    private View view_analyze_type;
    private int initAnalyzeModelIndex;
    private int selAnalyzeModelIndex;
    private int preAnalyzeModelIndex;
    private int mPrePhotoFrameHeight;
    private Projection mProj;
    private LocalVectorDataSource m_vdsPolygon;
    private LocalVectorDataSource m_vdsPoint;
    public VectorLayer m_layerPolygon;
    public VectorLayer m_layerPoint;
    private StringBuffer strErr;
    private List<AnalyzeTypeTemporal> remoteTemporals;
    private List<AnalyzeTypeTemporal> landTemporals;
    private List<AnalyzeTypeTemporal> farmTemporals;
    private List<AnalyzeTypeTemporal> planTemporals;
    private int mNeedQueryTime;
    private boolean m_bResult;
    private ViewTreeObserver.OnGlobalLayoutListener mOnGlobalLayoutListener;
    Handler mHandler;
    private List<ArchiveTemplateBean> beanList;


    private void showSharePopupWindow(View anchorView) {
        popView = LayoutInflater.from(mContext).inflate(R.layout.pop_layout_share, null);
        ImageView iv_share_archive = popView.findViewById(R.id.iv_share_archive);
        View ly_share_archive = popView.findViewById(R.id.ly_share_archive);
        ImageView iv_share_gallery = popView.findViewById(R.id.iv_share_gallery);
        View ly_share_gallery = popView.findViewById(R.id.ly_share_gallery);
        View ly_refresh = popView.findViewById(R.id.ly_refresh);
        View ly_template = popView.findViewById(R.id.ly_template);
        RecyclerView recyclerView = popView.findViewById(R.id.recycler_view_share);
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
        Button btn_confirm = popView.findViewById(R.id.btn_confirm);

        ly_share_archive.setSelected(false);
        ly_share_archive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Marks the item as busy at once. Every failure path below clears the mark again.
                ly_share_archive.setSelected(true);
                if (!ConnectUtil.isNetworkConnected(mContext)) {
                    ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
                    ly_share_archive.setSelected(false);
                } else if (!mApp.isOnlineLogin()) {
                    ToastUtil.showMsg(mContext, "离线登录状态，不支持使用该功能!");
                    ly_share_archive.setSelected(false);
                } else if (!ArchiveFileListDialog.isAppInstalled(mContext, "com.tencent.mobileqq")
                        && !ArchiveFileListDialog.isAppInstalled(mContext, "com.tencent.mm")
                        && !ArchiveFileListDialog.isAppInstalled(mContext, "com.tencent.minihd.qq")) {
                    ToastUtil.showMsgInCenterLong(mContext, "未安装QQ或者微信，无法分享");
                    ly_share_archive.setSelected(false);
                } else {
                    // Show the loading indicator and hide any template list left from an earlier
                    // tap while the templates are fetched.
                    ly_refresh.setVisibility(View.VISIBLE);
                    ly_template.setVisibility(View.GONE);
                    ThreadUtil.runOnSubThreadC(new Runnable() {
                        @Override
                        public void run() {
                            // Runs off the UI thread. It fills beanList and writes any error into
                            // strErr. The result is shown back on the UI thread.
                            boolean b = mApp.getSurveyLogic().getArchiveTemplate(2, beanList, strErr);
                            ThreadUtil.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    ly_refresh.setVisibility(View.GONE);
                                    if (!b) {
                                        ToastUtil.showMsgInCenterLong(mContext, "获取模板失败：" + strErr.toString());
                                        ly_share_archive.setSelected(false);
                                    } else if (beanList.size() <= 0) {
                                        ToastUtil.showMsgInCenterLong(mContext, "没有获取到模板");
                                        ly_share_archive.setSelected(false);
                                    } else if (beanList.size() == 1) {
                                        if (popupShareWindow != null && popupShareWindow.isShowing()) {
                                            popupShareWindow.dismiss();
                                            downloadCloudPdf(beanList.get(0));
                                        }
                                    } else {
                                        ly_template.setVisibility(View.VISIBLE);
                                        adapter = new com.wenld.multitypeadapter.a_2<ArchiveTemplateBean>(mContext, ArchiveTemplateBean.class, R.layout.item_archive_template_layout) {
                                            @Override
                                            protected void a(com.wenld.multitypeadapter.a.e holder, final ArchiveTemplateBean bean, int position) {
                                                TextView tv_template_name = (TextView) holder.a(R.id.tv_template_name);
                                                ImageView iv_template_select = (ImageView) holder.a(R.id.iv_template_select);
                                                tv_template_name.setText(bean.getName());
                                                iv_template_select.setSelected(bean.isSelected());
                                                holder.itemView.setOnClickListener(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                        // Clear every other selection so that at most one
                                                        // template is selected.
                                                        for (ArchiveTemplateBean archiveTemplateBean : beanList) {
                                                            if (archiveTemplateBean.isSelected()) {
                                                                archiveTemplateBean.setSelected(false);
                                                            }
                                                        }
                                                        bean.setSelected(true);
                                                        adapter.notifyDataSetChanged();
                                                    }
                                                });
                                            }
                                        };
                                        adapter.a(beanList);
                                        recyclerView.setAdapter(adapter);
                                        btn_confirm.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                // Downloads the first selected template. With
                                                // nothing selected, nothing happens and the popup
                                                // stays open.
                                                for (ArchiveTemplateBean archiveTemplateBean : beanList) {
                                                    if (archiveTemplateBean.isSelected()) {
                                                        popupShareWindow.dismiss();
                                                        downloadCloudPdf(archiveTemplateBean);
                                                        break;
                                                    }
                                                }
                                            }
                                        });

                                    }
                                }
                            });
                        }
                    });

                }
            }
        });
        ly_share_gallery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupShareWindow.dismiss();
                // Shares this service's gallery using its requestId, requestTime and bh.
                ShareActivity.start(mContext, 2, mBasicCloudService.requestId, 0, mBasicCloudService.requestTime, mBasicCloudService.bh);
            }
        });
        popView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupShareWindow.dismiss();
            }
        });
        // A full-screen, focusable popup. Tapping its background, popView, dismisses it. Each call
        // inflates a new popView and replaces popupShareWindow. The listeners above read the field
        // when clicked, and it is assigned before it is shown.
        popupShareWindow = new PopupWindow(popView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        popupShareWindow.setFocusable(true);
        popupShareWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        popupShareWindow.showAtLocation(anchorView, Gravity.START | Gravity.TOP, 0, 0);
    }


    // 打开相机为该图库拍照
    static final void launchCamera(CloudServiceDetailMgr mgr, Gallery gallery, JoinPoint joinPoint) {
        // mgr.mContext must be a MainActivity for the map type and for startActivityForResult.
        Intent intent = new Intent(mgr.mContext, SelfCameraActivity.class);
        intent.putExtra("gallery_dir", SurveyApp.USER_PATH + File.separator + "gallery");
        intent.putExtra("from_tag", 1);
        intent.putExtra("isRecordMode", false);
        intent.putExtra("gallery_id", gallery.getId());
        intent.putExtra("gallery_name", gallery.getGalleryName());
        // Prefer shape1 and fall back to shape when it is empty.
        intent.putExtra("gallery_shape", TextUtils.isEmpty(gallery.getShape1()) ? gallery.getShape() : gallery.getShape1());
        intent.putExtra("map_type", ((MainActivity) mgr.mContext).getMapType());
        intent.putExtra("biz_id", gallery.getBizid());
        intent.putExtra("task_state", gallery.getTaskState());
        // The same code, 71, is passed in the extras and as the request code. The result handler
        // must match 71.
        intent.putExtra("request_code", 71);
        ((Activity) mgr.mContext).startActivityForResult(intent, 71);
    }

    private void unregistBroadcast() {
        // Each receiver is unregistered only while non-null and is then set to null. Calling this
        // twice is therefore harmless, whereas unregistering a receiver twice throws.
        if (mAnalyzeTypeChangeBroadcastReceiver != null) {
            mContext.unregisterReceiver(mAnalyzeTypeChangeBroadcastReceiver);
            mAnalyzeTypeChangeBroadcastReceiver = null;
        }
        if (mNewVipCloudQueryBroadcastReceiver != null) {
            mContext.unregisterReceiver(mNewVipCloudQueryBroadcastReceiver);
            mNewVipCloudQueryBroadcastReceiver = null;
        }
        if (mNewCloudResultBroadcast != null) {
            mContext.unregisterReceiver(mNewCloudResultBroadcast);
            mNewCloudResultBroadcast = null;
        }
    }


    private void vipQuery() {
        if (!mApp.isOnlineLogin()) {
            ToastUtil.showMsg(mContext, "离线登录状态，不支持使用该功能!");
            return;
        }
        if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
            return;
        }
        // The dialog is created once and then reused on later queries.
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(mContext);
            Common.SetProgressDialog(mProgressDialog, 0);
        }
        mProgressDialog.setTitle("请稍后...");
        mProgressDialog.show();

        ThreadUtil.runOnSubThreadS(new Runnable() {
            @Override
            public void run() {
                // Each query runs only when the previous one succeeded, so m_bResult ends up false
                // at the first failure and strErr holds that error. The later lists stay unfilled
                // after a failure.
                m_bResult = mApp.getSurveyLogic().getCloudAnalyzeTemporal("遥感影像分析",
                        remoteTemporals, strErr);
                if (m_bResult) {
                    m_bResult = mApp.getSurveyLogic().getCloudAnalyzeTemporal("地类分析",
                            landTemporals, strErr);
                    if (m_bResult) {
                        m_bResult = mApp.getSurveyLogic().getCloudAnalyzeTemporal("基本农田分析",
                                farmTemporals, strErr);
                        if (m_bResult) {
                            m_bResult = mApp.getSurveyLogic().getCloudAnalyzeTemporal("规划分析",
                                    planTemporals, strErr);
                        }
                    }
                }

                // Message 3 is sent on success and on failure. The handler has to read m_bResult
                // to tell which happened.
                Message msg = new Message();
                msg.what = 3;
                mHandler.sendMessage(msg);
            }
        });
    }


    // 移动并缩放到Bound范围
    private void zoomToBound(ArrayList<GeoPoint> geoPoints) {
        // 原始是WGS84  转为GCJ02
        ArrayList<GeoPoint> geoList = geoPoints;
        if (mApp.is_gcj02) {
            geoList = new ArrayList<>();
            for (GeoPoint temp : geoPoints) {
                geoList.add(GCJ02Util.gps84ToGcj02Geo(temp));
            }
        }
        MapBounds bounds = MapUtil.getMapBounds(mProj, geoList);
        // 扩大bounds，周围预留1/10空间
        MapPos min = bounds.getMin();
        MapPos max = bounds.getMax();
        double dx = max.getX() - min.getX();
        double dy = max.getY() - min.getY();
        // Widen the bounds by a tenth of their size on each side. A width of 1000 becomes 1200,
        // running from min-100 to max+100. A single point gives dx and dy of 0, so it gets no
        // margin.
        min = new MapPos(min.getX() - dx / 10, min.getY() - dy / 10);
        max = new MapPos(max.getX() + dx / 10, max.getY() + dy / 10);
        MapBounds boundsSp = new MapBounds(min, max);
        // 构造屏幕边界--菜单栏上面区域,不包括到顶部
        ScreenPos min2 = new ScreenPos(0, titleView.getLayoutParams().height);
        ScreenPos max2 = new ScreenPos(DensityUtil.getScreenWidth(mContext),
                DensityUtil.getScreenHeight(mContext) - DensityUtil.getStatusBarHeight(mContext)
                        - tableView.getLayoutParams().height
                        - view_analyze_type.getLayoutParams().height
                        - bottom_oper_view.getLayoutParams().height);
        ScreenBounds screenBounds = new ScreenBounds(min2, max2);
        ((MainActivity) mContext).getMapView().moveToFitBounds(boundsSp, screenBounds, false, 0);
    }

    private void zoomToCenter(GeoPoint geoPoint, float zoom) {
        ((MainActivity) mContext).getMapView().setZoom(zoom, 0);
        // 构造屏幕边界
        ScreenPos min2 = new ScreenPos(0, titleView.getLayoutParams().height);
        // This bottom edge subtracts only tableView and hlv_analyze_type. The one in zoomToBound
        // subtracts other panels, so the two screen areas differ.
        ScreenPos max2 = new ScreenPos(DensityUtil.getScreenWidth(mContext),
                DensityUtil.getScreenHeight(mContext) - DensityUtil.getStatusBarHeight(mContext)
                        - tableView.getLayoutParams().height
                        - hlv_analyze_type.getLayoutParams().height);

        MapPos mapPos1 = ((MainActivity) mContext).getMapView().screenToMap(min2);
        MapPos mapPos2 = ((MainActivity) mContext).getMapView().screenToMap(max2);

        GeoPoint gp1 = PubDef.MapPos84ToGeoPoint(mProj.toWgs84(mapPos1));
        GeoPoint gp2 = PubDef.MapPos84ToGeoPoint(mProj.toWgs84(mapPos2));
        // Build a box centred on geoPoint, as large as the span visible between the screen
        // corners, with gp3 to the north-west and gp4 to the south-east. For example, a visible
        // span of 200000 latitude E6 units puts gp3 100000 above and gp4 100000 below the centre.
        // geoPoint must be WGS84, because zoomToBound converts to GCJ02 itself when is_gcj02 is
        // set.
        GeoPoint gp3 = new GeoPoint(geoPoint.getLatitudeE6() + Math.abs(gp2.getLatitudeE6() - gp1.getLatitudeE6()) / 2
                , geoPoint.getLongitudeE6() - Math.abs(gp2.getLongitudeE6() - gp1.getLongitudeE6()) / 2
        );
        GeoPoint gp4 = new GeoPoint(geoPoint.getLatitudeE6() - Math.abs(gp2.getLatitudeE6() - gp1.getLatitudeE6()) / 2
                , geoPoint.getLongitudeE6() + Math.abs(gp2.getLongitudeE6() - gp1.getLongitudeE6()) / 2
        );
        ArrayList<GeoPoint> points = new ArrayList<>();
        points.add(gp3);
        points.add(gp4);
        zoomToBound(points);
    }


    @Override
    protected void addLayout() {
        // The layout is rebuilt only after destroyLayout has nulled it. If it is still attached,
        // it is just made visible again.
        if (!ViewUtil.checkViewAdded(mUiContainer, cloudServiceDetailLayout)) {
            if (cloudServiceDetailLayout == null) {
                initUI();
            }
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            mUiContainer.addView(cloudServiceDetailLayout, params);
        } else {
            cloudServiceDetailLayout.setVisibility(View.VISIBLE);
        }
        ((MainActivity) mContext).showMapWithLayers(false, false, false, false, false, false, false, false, false, false);
    }

    @Override
    public void backBtnClick() {
        // Tear down this layout before super removes this manager, so the check below sees the
        // remaining managers.
        destroyLayout();
        ((MainActivity) mContext).showDefaultMap();
        ((MainActivity) mContext).hideMapContainer();
        super.backBtnClick();
        // With no managers left, go back to the default map in state 6.
        if (mUiMgr.getLayoutMgrs().size() == 0) {
            ((MainActivity) mContext).showDefaultMap();
            ((MainActivity) mContext).getMapMgr().setStateShow(6);
        } else if (mUiMgr.getLayoutMgrs().size() != 0) {
            List<BaseLayoutMgr> baseLayoutMgrs = mUiMgr.getLayoutMgrs();
            BaseLayoutMgr baseLayoutMgr = baseLayoutMgrs.get(baseLayoutMgrs.size() - 1);
            // These detail managers also show the map without layers, so the layers are hidden
            // again when returning to one of them.
            if (baseLayoutMgr instanceof SnapDetailMgr || baseLayoutMgr instanceof CloudVipDetailNewMgr || baseLayoutMgr instanceof DailyTaskPrjTbDetailMgr) {
                ((MainActivity) mContext).showMapWithLayers(false, false, false, false, false, false, false, false, false, false);
            }
        }
    }

    @Override
    public void destroyLayout() {
        // Remove the layout listener before the view is dropped, so it does not keep firing on a
        // detached tree.
        if (photo_frame != null && mOnGlobalLayoutListener != null) {
            photo_frame.getViewTreeObserver().removeOnGlobalLayoutListener(mOnGlobalLayoutListener);
        }
        if (cloudServiceDetailLayout != null) {
            mUiContainer.removeView(cloudServiceDetailLayout);
            cloudServiceDetailLayout = null;
            // Reset the model indices so the next addLayout starts from initAnalyzeModelIndex,
            // with -1 meaning no previous model.
            selAnalyzeModelIndex = initAnalyzeModelIndex;
            preAnalyzeModelIndex = -1;
            mPrePhotoFrameHeight = 0;
            mNeedQueryTime = 0;
        }
        // Remove the layers from the map and drop their data sources, so a later layout builds
        // fresh ones.
        if (m_layerPolygon != null) {
            ((MainActivity) mContext).getMapView().getLayers().remove(m_layerPolygon);
            m_layerPolygon = null;
            m_vdsPolygon = null;
        }
        if (m_layerPoint != null) {
            ((MainActivity) mContext).getMapView().getLayers().remove(m_layerPoint);
            m_layerPoint = null;
            m_vdsPoint = null;
        }
        unregistBroadcast();
        // A disposed CompositeDisposable disposes anything added afterwards. A new one is needed
        // before further subscriptions.
        if (compositeDisposable != null)
            compositeDisposable.dispose();

    }


}
