package com.garralin.cloudquery_leader.cloud;
import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;
import com.garralin.cloudquery_leader.MainActivity;
import com.garralin.cloudquery_leader.BaseLayout;
import com.garralin.cloudquery_leader.app.Common;
import com.garralin.cloudquery_leader.app.PubDef;
import com.garralin.cloudquery_leader.cloud.adapter.CloudServiceDetailAnalyseRecyclerAdapter;
import com.garralin.cloudquery_leader.cloud.bean.AnalyzeTypeTemporal;
import com.garralin.cloudquery_leader.cloud.bean.CloudAnalyseEntity;
import com.garralin.cloudquery_leader.cloud.bean.CloudMod;
import com.garralin.cloudquery_leader.cloud.bean.CloudService;
import com.garralin.cloudquery_leader.cloud.bean.Constant;
import com.garralin.cloudquery_leader.cloud.bean.EvidenceBankBean;
import com.garralin.cloudquery_leader.cloud.db.CloudDbManager;
import com.garralin.cloudquery_leader.configtask.ui.ConfigTaskTubanDetailMgr;
import com.garralin.cloudquery_leader.configtask.ui.ConfigTaskTubanNewDetailMgr;
import com.garralin.cloudquery_leader.dailytask.DailyTaskPrjTbDetailMgr;
import com.garralin.cloudquery_leader.gallery.quicksnap.SnapDetailMgr;
import com.garralin.cloudquery_leader.permission.annotation.PermissionCancel;
import com.garralin.cloudquery_leader.permission.annotation.PermissionDenied;
import com.garralin.cloudquery_leader.util.ConnectUtil;
import com.garralin.cloudquery_leader.util.DensityUtil;
import com.garralin.cloudquery_leader.util.GCJ02Util;
import com.garralin.cloudquery_leader.util.MapUtil;
import com.garralin.cloudquery_leader.util.StringUtil;
import com.garralin.cloudquery_leader.util.ThreadUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.cloudquery_leader.util.ViewUtil;
import com.garralin.mobile.core.MapBounds;
import com.garralin.mobile.core.MapPos;
import com.garralin.mobile.core.ScreenBounds;
import com.garralin.mobile.core.ScreenPos;
import com.garralin.mobile.datasources.LocalVectorDataSource;
import com.garralin.mobile.layers.VectorLayer;
import com.garralin.mobile.projections.Projection;

import garralin.tdtlibrary.util.GeoPoint;
import io.reactivex.disposables.CompositeDisposable;
import java.util.ArrayList;
import java.util.List;

public class CloudServiceDetailMgr extends BaseLayout {

  public void refreshCloudDetail(int selAnalyzeTypeIndex) {
    this.selAnalyzeTypeIndex = selAnalyzeTypeIndex;
    // Exactly one entry ends up selected. An index outside the list clears every selection, but it
    // is still passed to the pager and the list scroll.
    for (int i = 0; i < analyzeTypeList.size(); i++) {
      CloudAnalyseEntity en = analyzeTypeList.get(i);
      if (i == selAnalyzeTypeIndex) {
        en.isSel = true;
      } else {
        en.isSel = false;
      }
    }
    analyseAdapter.notifyDataSetChanged();
    detailViewPager.setCurrentItem(selAnalyzeTypeIndex);
    recycleView_analyze_type.scrollToPosition(selAnalyzeTypeIndex);
    refreshCloudSource();
    // Model index 0 or 1 shows a picture and -2 shows the HD image. Any other value leaves the
    // photo area as it is.
    if (selAnalyzeModelIndex == 0 || selAnalyzeModelIndex == 1) {
      showPic(selAnalyzeModelIndex);
    } else if (selAnalyzeModelIndex == -2) {
      showHDImage();
    }

    if (mCloudMod == CloudMod.Normal) {
      // VIP详情
      if (TextUtils.isEmpty(mBasicCloudService.bh)) {
        tv_cloud_num.setVisibility(View.GONE);
      } else {
        tv_cloud_num.setVisibility(View.VISIBLE);
        // The numeric check runs first, so Integer.valueOf is reached only for numeric bh. A
        // number at least 2 above the last stored cloud number is shown bare with the type label
        // hidden. Lower numbers get a "NO." prefix and keep the type label.
        if (!StringUtil.isNumeric(mBasicCloudService.bh) || Integer.valueOf(mBasicCloudService.bh)
            >= CloudDbManager.getInstance(mContext.getApplicationContext())
            .getLastCloudBh(strErr) + 2) {
          tv_cloud_num.setText(mBasicCloudService.bh);
          tv_cloud_type.setVisibility(View.GONE);
        } else {
          tv_cloud_num.setText("NO." + mBasicCloudService.bh);
        }
      }
      // Basic is checked before advanced and topic, so a tag that contains several keywords is
      // labelled basic.
      if (mBasicCloudService.tag.contains("基础查询") || mBasicCloudService.tag.contains("省级基础")) {
        tv_cloud_type.setText("基础查询");
      } else if (mBasicCloudService.tag.contains("高级查询") || mBasicCloudService.tag
          .contains("省级高级")) {
        tv_cloud_type.setText("高级查询");
      } else if (mBasicCloudService.tag.contains("专题")) {
        tv_cloud_type.setText("专题查询");
      } else {
        tv_cloud_type.setText("");
      }
    } else if (mCloudMod == CloudMod.Wy) {
      // 外业详情
      tv_cloud_num.setVisibility(View.GONE);
      tv_cloud_type.setText("编号：" + mBasicCloudService.bh);
    } else if (mCloudMod == CloudMod.Gallery) {
      // 图库任务详情
      tv_cloud_type.setVisibility(View.GONE);
      tv_cloud_num.setVisibility(View.VISIBLE);
      if (TextUtils.isEmpty(mBasicCloudService.bh)) {
        tv_cloud_num.setText(StringUtil.getString(mGalleryName, ""));
      } else {
        tv_cloud_num.setText(mBasicCloudService.bh);
      }
    }
    tvTotalAreas.setText(Constant.DF_CLOUD_RESULT_DISPLAY.format(mBasicCloudService.mj));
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

    if (mProgressDialog == null) {
      mProgressDialog = new ProgressDialog(mContext);
      Common.SetProgressDialog(mProgressDialog, 0);
    }
    mProgressDialog.setTitle("请稍后...");
    mProgressDialog.show();

    // The four temporal queries run in a fixed order off the UI thread, and each one runs only if
    // the previous one succeeded. m_bResult ends false at the first failure, and strErr holds that
    // error. Message 3 is always sent, so the handler must read m_bResult to tell success from
    // failure.
    ThreadUtil.runOnSubThreadS(new Runnable() {
      @Override
      public void run() {
        m_bResult = mApp.getSurveyLogic()
            .getCloudAnalyzeTemporal("遥感影像分析", remoteTemporals, strErr);
        if (m_bResult) {
          m_bResult = mApp.getSurveyLogic()
              .getCloudAnalyzeTemporal("地类分析", landTemporals, strErr);
          if (m_bResult) {
            m_bResult = mApp.getSurveyLogic()
                .getCloudAnalyzeTemporal("基本农田分析", farmTemporals, strErr);
            if (m_bResult) {
              m_bResult = mApp.getSurveyLogic()
                  .getCloudAnalyzeTemporal("规划分析", planTemporals, strErr);
            }
          }
        }

        Message message = new Message();
        message.what = 3;
        mHandler.sendMessage(message);
      }
    });
  }

  /**
   * 跳转至网络地图范围
   *
   * @param aGpsPnts
   */
  private void zoomToBound(ArrayList<GeoPoint> aGpsPnts) {
    ArrayList<GeoPoint> tmpGpsPnts = new ArrayList<>();

    // When the map runs in GCJ-02, the WGS-84 points are converted first so the bounds match the
    // map's coordinates. Otherwise the caller's list is used directly and is not modified.
    if (mApp.is_gcj02) {
      for (GeoPoint ggp : aGpsPnts) {
        tmpGpsPnts.add(GCJ02Util.gps84ToGcj02Geo(ggp));
      }
    } else {
      tmpGpsPnts = aGpsPnts;
    }
    MapBounds bounds = MapUtil.getMapBounds(mProj, tmpGpsPnts);
    MapPos min = bounds.getMin();
    MapPos max = bounds.getMax();

    double mapLeft = 0.0;
    double mapRight = 0.0;
    double mapTop = 0.0;
    double mapBottom = 0.0;

    double dMapW = max.getX() - min.getX();
    double dMapH = max.getY() - min.getY();

    // Each side is padded by a tenth of the extent. For example, a width of 1000 becomes 1200,
    // from min-100 to max+100. If all points are identical, the padding is zero.
    double x_offset = dMapW / 10;
    double y_offset = dMapH / 10;

    mapLeft = min.getX() - x_offset;
    mapRight = max.getX() + x_offset;
    mapTop = min.getY() - y_offset;
    mapBottom = max.getY() + y_offset;

    MapPos newMin = new MapPos(mapLeft, mapTop);
    MapPos newMax = new MapPos(mapRight, mapBottom);

    MapBounds newBounds = new MapBounds(newMin, newMax);

    // The target screen area runs from below the title bar down to the screen height minus the
    // status bar, table, analyze-type bar and bottom operation bar. The shape is fitted into the
    // map area those panels leave uncovered.
    ScreenPos newScreenMin = new ScreenPos(0, titleView.getLayoutParams().height);
    ScreenPos newScreenMax = new ScreenPos(DensityUtil.getScreenWidth(mContext),
        DensityUtil.getScreenHeight(mContext) - DensityUtil.getStatusBarHeight(mContext)
            - tableView.getLayoutParams().height - view_analyze_type.getLayoutParams().height
            - bottom_oper_view.getLayoutParams().height);
    ScreenBounds newScreenBounds = new ScreenBounds(newScreenMin, newScreenMax);
    ((MainActivity) mContext).getMapView().moveToFitBounds(newBounds, newScreenBounds, false, 0.0f);
  }

  /**
   * The zoom is applied first so the visible span can be measured at that zoom. A box of the same
   * span is then centred on gPnt. Because zoomToBound adds 10% padding, the final view is slightly
   * wider than the requested zoom.
   */
  private void zoomToCenter(GeoPoint gPnt, float zoom) {
    ((MainActivity) mContext).getMapView().setZoom(zoom, 0);
    ScreenPos screenMin = new ScreenPos(0, titleView.getLayoutParams().height);
    ScreenPos screenMax = new ScreenPos(DensityUtil.getScreenWidth(mContext),
        DensityUtil.getScreenHeight(mContext) - DensityUtil.getStatusBarHeight(mContext)
            - tableView.getLayoutParams().height - recycleView_analyze_type.getLayoutParams().height);
    MapPos leftTop = ((MainActivity) mContext).getMapView().screenToMap(screenMin);
    MapPos rightBottom = ((MainActivity) mContext).getMapView().screenToMap(screenMax);

    GeoPoint ltPnt = PubDef.getGeoPointFromPosOnMap(mProj, leftTop);
    GeoPoint rbPnt = PubDef.getGeoPointFromPosOnMap(mProj, rightBottom);

    // The spans are in E6 units, and half is taken with integer division. For example, a latitude
    // span of 2,000,000 puts the corners 1,000,000 above and below the point.
    GeoPoint newLtPnt = new GeoPoint(
        gPnt.getLatitudeE6() + Math.abs(rbPnt.getLatitudeE6() - ltPnt.getLatitudeE6()) / 2,
        gPnt.getLongitudeE6() - Math.abs(rbPnt.getLongitudeE6() - ltPnt.getLongitudeE6()) / 2);
    GeoPoint newRbPnt = new GeoPoint(
        gPnt.getLatitudeE6() - Math.abs(rbPnt.getLatitudeE6() - ltPnt.getLatitudeE6()) / 2,
        gPnt.getLongitudeE6() + Math.abs(rbPnt.getLongitudeE6() - ltPnt.getLongitudeE6()) / 2);

    ArrayList<GeoPoint> result = new ArrayList<>();
    result.add(newLtPnt);
    result.add(newRbPnt);
    zoomToBound(result);
  }

  private ViewGroup cloudServiceDetailLayout;
  private ViewGroup titleView;
  private ViewGroup tableView;
  private TextView tv_cloud_type;
  private TextView tv_cloud_num;
  private TextView tvTotalAreas;
  private View view_analyze_type;
  private RecyclerView recycleView_analyze_type;
  private View photo_frame;

  private ViewPager detailViewPager;
  private CloudServiceDetailAnalyseRecyclerAdapter analyseAdapter;
  private View bottom_oper_view;
  private CompositeDisposable compositeDisposable;
  CloudService mBasicCloudService;
  CloudMod mCloudMod;
  private int initAnalyzeModelIndex;
  private int selAnalyzeModelIndex;
  private int preAnalyzeModelIndex;
  private List<CloudAnalyseEntity> analyzeTypeList;
  private int mPrePhotoFrameHeight;
  private List<AnalyzeTypeTemporal> remoteTemporals;
  private List<AnalyzeTypeTemporal> landTemporals;
  private List<AnalyzeTypeTemporal> farmTemporals;
  private List<AnalyzeTypeTemporal> planTemporals;
  private int mNeedQueryTime;
  ProgressDialog mProgressDialog;
  boolean m_bResult;

  StringBuffer strErr;
  //(1)添加线面图层
  public VectorLayer m_layerPolygon;
  public VectorLayer m_layerPoint;
  private LocalVectorDataSource m_vdsPolygon;//多边形数据集
  private LocalVectorDataSource m_vdsPoint;//带图片的点数据集
  private Projection mProj;

  private MapPos mCenterPos;
  private float mZoomLevel;
  private String mGalleryName;

  private List<EvidenceBankBean> evidenceBankBeans;

  private List<List<EvidenceBankBean>> evidenceList;
  private int selAnalyzeTypeIndex;
  private ViewTreeObserver.OnGlobalLayoutListener mOnGlobalLayoutListener;
  Handler mHandler;

  @Override
  protected boolean isVisible() {
    // The layout is null before the first show and after destroyLayout.
    if (cloudServiceDetailLayout == null) {
      return false;
    }
    return cloudServiceDetailLayout.getVisibility() == View.VISIBLE;
  }

  @Override
  protected void addLayout() {
    // A layout that is already attached is only made visible again. initUI runs only when the
    // views were dropped by destroyLayout or never built.
    if (ViewUtil.checkViewAdded(mUiContainer, cloudServiceDetailLayout)) {
      cloudServiceDetailLayout.setVisibility(View.VISIBLE);
    } else {
      if (cloudServiceDetailLayout == null) {
        initUI();
      }
      ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
          ViewGroup.LayoutParams.MATCH_PARENT);
      mUiContainer.addView(cloudServiceDetailLayout, params);
    }
    ((MainActivity) mContext).setLayoutVisibility(false, false, false, false, false,
        false, false, false, false, false);
  }

  @Override
  public void destroyLayout() {
    // The listener is removed before the views are dropped, so it no longer fires on a detached
    // frame.
    if (photo_frame != null && mOnGlobalLayoutListener != null){
      photo_frame.getViewTreeObserver().removeOnGlobalLayoutListener(mOnGlobalLayoutListener);
    }
    if (cloudServiceDetailLayout != null) {
      mUiContainer.removeView(cloudServiceDetailLayout);
      cloudServiceDetailLayout = null;
      // These resets make the next show start from the initial analysis model with no previous
      // model, frame height or query count.
      selAnalyzeModelIndex = initAnalyzeModelIndex;
      preAnalyzeModelIndex = -1;
      mPrePhotoFrameHeight = 0;
      mNeedQueryTime = 0;
    }
    // The layers are removed from the map and nulled along with their data sources, so the next
    // show must rebuild them.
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

    if (evidenceList != null) {
      evidenceList.clear();
    }

    if (evidenceBankBeans != null) {
      evidenceBankBeans.clear();
    }
    unregistBroadcast();

    // A disposed CompositeDisposable disposes anything added to it later, so it cannot be reused
    // after this point.
    if (compositeDisposable != null) {
      compositeDisposable.dispose();
    }

  }

  @Override
  public void hiddenLayout() {
    if (photo_frame != null && mOnGlobalLayoutListener != null){
      photo_frame.getViewTreeObserver().removeOnGlobalLayoutListener(mOnGlobalLayoutListener);
    }
    if (cloudServiceDetailLayout != null) {
      cloudServiceDetailLayout.setVisibility(View.GONE);
    }
    // Unlike destroyLayout, the layer references are kept here so the same layers can be added
    // back.
    if (m_layerPoint != null) {
      ((MainActivity) mContext).getMapView().getLayers().remove(m_layerPoint);
    }
    if (m_layerPolygon != null) {
      ((MainActivity) mContext).getMapView().getLayers().remove(m_layerPolygon);
    }
    // The current map centre and zoom are stored when the page is hidden.
    mCenterPos = ((MainActivity) mContext).getMapView().getFocusPos();
    mZoomLevel = ((MainActivity) mContext).getMapView().getZoom();
  }

  /**
   * 返回
   */
  @Override
  public void backBtnClick() {
    // The page is torn down before the base class pops the stack, so the check below sees the
    // layout that is now on top.
    destroyLayout();
    ((MainActivity) mContext).showDefaultLayout();
    ((MainActivity) mContext).hideBottomBar();
    super.backBtnClick();

    // 处理一下界面状态
    if (mUiMgr.getLayoutStack().size() == 0) {
      ((MainActivity) mContext).showDefaultLayout();
      ((MainActivity) mContext).getMapMgr().setStateShow(6);
    } else if (mUiMgr.getLayoutStack().size() != 0) {
      List<BaseLayout> layers = mUiMgr.getLayoutStack();
      BaseLayout layout = layers.get(layers.size() - 1);

      // These detail pages expect every MainActivity panel hidden. The matching manager then
      // redraws its layer, because this page's layers were just removed.
      if (layout instanceof SnapDetailMgr || layout instanceof CloudVipDetailNewMgr ||
          layout instanceof DailyTaskPrjTbDetailMgr) {
        ((MainActivity) mContext).setLayoutVisibility(false, false, false, false, false,
            false, false, false, false, false);
      }
      if (layout instanceof SnapDetailMgr) {
        mUiMgr.getSnapMgr().refreshLayerDatas(false);
      } else if (layout instanceof DailyTaskPrjTbDetailMgr) {
        mUiMgr.getDailyTaskMgr().refreshLayerDatas(false);
      } else if (layout instanceof ConfigTaskTubanDetailMgr) {
        mUiMgr.getConfigTaskTubanMgr().refreshLayerDatas(false);
      } else if (layout instanceof ConfigTaskTubanNewDetailMgr) {
        mUiMgr.getConfigTaskTubanNewMgr().refreshLayerDatas(false);
      }
    }

  }


  /**
   * Called when the user cancels the media permission request with code 122.
   */
  @PermissionCancel(rquestCode = 122)
  public void onTakeMediaPermissionCancel() {
    ToastUtil.showMsg(mContext, "请在设置中打开拍照权限，否则该功能无法使用！");
  }

  @PermissionDenied
  public void onDenied() {
  }
}
