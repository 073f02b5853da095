package com.garralin.cloudquery_leader.gallery.quicksnap;

import android.app.Activity;
import android.app.ProgressDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;
import com.garralin.cloudquery_gansu.R;
import com.garralin.cloudquery_leader.BaseLayout;
import com.garralin.cloudquery_leader.MainActivity;
import com.garralin.cloudquery_leader.app.PubDef;
import com.garralin.cloudquery_leader.app.UserDbManager;
import com.garralin.cloudquery_leader.cloud.bean.CloudMod;
import com.garralin.cloudquery_leader.cloud.bean.CloudService;
import com.garralin.cloudquery_leader.cloud.bean.Constant;
import com.garralin.cloudquery_leader.cloud.db.CloudDbManager;
import com.garralin.cloudquery_leader.cloud.util.CloudUtil;
import com.garralin.cloudquery_leader.dailytask.fragment.base.BaseFragment;
import com.garralin.cloudquery_leader.gallery.bean.Gallery;
import com.garralin.cloudquery_leader.gallery.bean.Media;
import com.garralin.cloudquery_leader.gallery.quicksnap.fragment.ExternalSituationFragment;
import com.garralin.cloudquery_leader.gallery.quicksnap.fragment.GalleryJbxxFragment;
import com.garralin.cloudquery_leader.gallery.quicksnap.fragment.RealPhotoFragment;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.ConnectUtil;
import com.garralin.cloudquery_leader.util.GeometryUtil;
import com.garralin.cloudquery_leader.util.MapUtil;
import com.garralin.cloudquery_leader.util.PhoneUtil;
import com.garralin.cloudquery_leader.util.RxJavaUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.cloudquery_leader.view.HighlightMessageDialog;
import com.garralin.cloudquery_leader.view.NavGuideDialog;
import com.garralin.cloudquery_leader.widget.scroll.ScrollLayout;
import com.garralin.mobile.datasources.LocalVectorDataSource;
import com.garralin.mobile.projections.Projection;
import com.garralin.mobile.vectorelements.Marker;
import com.garralin.mobile.vectorelements.Polygon;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.io.ParseException;
import com.vividsolutions.jts.io.WKBReader;
import com.vividsolutions.jts.io.WKBWriter;
import com.vividsolutions.jts.io.WKTReader;

import garralin.tdtlibrary.util.GeoPoint;

import h8.l_2;
import h8.m;
import h8.n_2;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import app.dialog.SuccessDialog;

import l8.g_2;

import j8.a_2;

import app.db2.TaskDao;

/**
 * 拍照勘查详情页面
 */

public class SnapDetailMgr extends BaseLayout implements View.OnClickListener, BaseFragment.OnKeyBoardLister {

    /**
     * mContext must be a MainActivity; the cast fails otherwise.
     */
    private FragmentManager supportFragmentManager = ((MainActivity) mContext).getSupportFragmentManager();

    private ExternalSituationFragment situationFragment;
    private GalleryJbxxFragment jbxxFragment;
    private RealPhotoFragment photoFragment;

    // 在线预览模式
    private boolean mIsOnlinePreview;
    private boolean mCanCancel;

    private LinearLayout photoSnapDetail, wySnapDetail, wyJbxxDetail;
    private LinearLayout bottomAction;
    private Button bottomSaveShareBtn, bottomCancelShareBtn;
    private View dikuaiImg;
    private ScrollLayout scrollLayout;

    private boolean isShowJbxxFG;
    private boolean isShowSituatFG;
    Gallery gallery;
    private List<Media> medias = new ArrayList<>();

    private LocalVectorDataSource m_vdsPolygon = null;// 多边形对象集合
    // 绘制箭头
    private Hashtable<String, Marker> arrowMarkers = new Hashtable<String, Marker>();

    private ProgressDialog mProgressDialog;

    private Projection m_proj;
    private List<CloudService> cloudServices;
    StringBuffer error = new StringBuffer();
    private StringBuffer strErr = new StringBuffer();
    private StringBuffer strCloudAreaCode = new StringBuffer();
    private StringBuffer strLocationName = new StringBuffer();
    private StringBuffer returnId = new StringBuffer();
    private boolean m_bResult = false;

    private ImageView snapDetailIvCloud;

    /**
     * Sends one cloud query per configured service for the item's shape. It stops with a toast
     * when logged in offline, without network, with no services configured or when the WKT cannot
     * be parsed.
     */
    private void sendNewCloudQuery(Gallery item) {
        if (!mApp.isOnlineLogin()) {
            ToastUtil.showMsg(mContext, "离线登录状态，不支持使用该功能!");
            return;
        }
        //判断网络连接是否可用
        if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
            return;
        }
        //取云查询服务配置，构建CloudService对象
        cloudServices =
                CloudUtil.getCloudServicesFromNodes(mApp.getCloudNodeList());
        if (CollectionUtil.isEmpty(cloudServices)) {
            ToastUtil.showMsg(mContext, mContext.getResources().getString(R.string.no_cloud_query_item_tips));
            return;
        }
        // 获取多边形
        String strMj;
        // The plain shape is used here even when GCJ-02 display is on.
        strMj = item.getShape();

        byte[] shape;
        WKTReader wktReader = new WKTReader();
        WKBWriter wkbWriter = new WKBWriter();
        Geometry geom = null;
        try {
            geom = wktReader.read(strMj);
            shape = wkbWriter.write(geom);
        } catch (ParseException e) {
            e.printStackTrace();
            ToastUtil.showMsg(mContext, "获取多边形信息失败：" + e.getMessage());
            return;
        }
        if (null == geom) {
            ToastUtil.showMsg(mContext, "获取多边形失败");
            return;
        }
        double areaTmp = 0.0f;
        double centerLat = 0.0f;
        double centerLon = 0.0f;
        ArrayList<GeoPoint> pts = MapUtil.getGeoPointList(geom);
        if (pts != null && pts.size() != 0) { //计算中心坐标

            long sumLat = 0;
            long sumLon = 0;
            for (GeoPoint geoPoint : pts) {
                sumLat += geoPoint.mLat;
                sumLon += geoPoint.mLon;
            }

            // The sums are longs, so dividing by the point count truncates before the 1e6 scaling:
            // for two points with a latitude sum of 90000001 this gives 45000000, then 45.0.
            centerLat = sumLat / pts.size() / 1e6;
            centerLon = sumLon / pts.size() / 1e6;
        }

        //计算面积
        areaTmp = MapUtil.getArea(strMj);
        // The area is divided by 666.66 and rounded half-up to two places; an area of 1333.32
        // gives 2.00, and this rounded value is also what the radius below uses.
        BigDecimal b = new BigDecimal(areaTmp / 666.66);
        b = b.setScale(2, BigDecimal.ROUND_HALF_UP);//根据小数点位数进行四舍五入
        areaTmp = Double.parseDouble(String.valueOf(b));

        final String requestId = UUID.randomUUID().toString();
        final String sdf = Constant.SDF_REQUESTTIME_DB.format(new Date());

        // Every service shares one requestId and one request time, but each gets its own random
        // id; the same requestId is stored on the gallery item so the two can be matched.
        for (CloudService cloudService : cloudServices) {
            cloudService.id = UUID.randomUUID().toString();
            cloudService.requestId = requestId;
            cloudService.bh = "";
            // Only pads get the fixed picture size; on other devices each service keeps the size
            // it already had.
            if (PhoneUtil.isPad(mContext)) {
                cloudService.picWidth = 530;
                cloudService.picHeight = 426;
            }
            cloudService.type = 2;
            cloudService.isCoorTrans = 0;
            cloudService.wkt = geom.toText();
            cloudService.shape = shape;
            cloudService.mj = areaTmp;
            // The radius is that of a circle with area b: for b = 2.00 it is sqrt(2 / π), about
            // 0.798.
            cloudService.radius = (float) Math.sqrt(Float.parseFloat(String.valueOf(b)) / Math.PI);
            cloudService.centerLat = centerLat;
            cloudService.centerLon = centerLon;
            cloudService.requestTime = sdf;
            cloudService.mod = CloudMod.Gallery.getValue();
            cloudService.typeMark = 0;
        }

        // This is set before the request runs and is only persisted by saveOrUpdateGallery in the
        // success handler.
        item.setRequestId(requestId);


        if (mProgressDialog == null)
            mProgressDialog = new ProgressDialog(mContext);
        mProgressDialog.setTitle("请稍后...");
        mProgressDialog.show();
        l_2.e(new n_2<List<CloudService>>() {
            @Override
            public void a(m<List<CloudService>> emitter) throws Exception {
                for (CloudService service : cloudServices) {
                    String parm = CloudUtil.changeNotArrayDateToJson(service);
                    // The shared StringBuffers are output parameters; the area code, location
                    // name, returned id and error text are read from them right after this call
                    // for the current service.
                    m_bResult = mApp.getSurveyLogic().addNewCloudQuery(service.id, service.nodeId, service.requestId, service.tag,
                            service.typeMark, service.bh, parm,
                            service.centerLon, service.centerLat,
                            CloudMod.valueOf(service.mod),
                            strCloudAreaCode, strLocationName, returnId, strErr);

                    if (m_bResult) {
                        PubDef.CountyInfo countyInfo = new PubDef.CountyInfo();
                        boolean res = UserDbManager.getInstance(mContext).getCountyNameByCode(
                                strCloudAreaCode.toString(), countyInfo, strErr);
                        if (res) {
                            service.regionName = countyInfo.name;
                        }
                        service.regionCode = strCloudAreaCode.toString();
                        service.locationName = strLocationName.toString();

                        if (CloudDbManager.getInstance(mContext).isExistCloudId(service.id, strErr)) {
                            CloudDbManager.getInstance(mContext).delCloudServiceFromDb(service.id, strErr);
                        }
                        // The locally generated id is dropped, along with any row already stored
                        // under it, and replaced by the id returned for the new request, so later
                        // database writes use the returned id.
                        service.id = returnId.toString();

                    } else {
                        emitter.onError(new Throwable("新增云查询请求失败：" + strErr));
                        break;
                    }
                }
                // m_bResult holds the outcome of the last service attempted; the loop stops at the
                // first failure, so it is true only when every service succeeded.
                if (m_bResult) {
                    emitter.onNext(cloudServices);
                    emitter.onComplete();
                } else
                    emitter.onError(new Throwable("新增云查询请求失败"));
            }
        }).b(RxJavaUtil.transformerToMain()).D(new g_2<List<CloudService>>() {
            @Override
            public void accept(List<CloudService> cloudServices) throws Exception {
                // Services are written to the local database with state 0 only after all remote
                // requests succeeded.
                for (CloudService service : cloudServices) {
                    service.state = 0;
                    CloudDbManager.getInstance(mContext).addNewCloudToDb(service, strErr);

                }
                mProgressDialog.dismiss();
                final SuccessDialog successDialog = new SuccessDialog(mContext);
                // Cancel and outside touches are both disabled, so the user cannot close this
                // dialog by hand.
                successDialog.setCancelable(false);
                successDialog.setCanceledOnTouchOutside(false);
                successDialog.show();
                l_2.H(3000, TimeUnit.MILLISECONDS).x(a_2.a()).C(new g_2<Long>() {
                    @Override
                    public void accept(Long aLong) throws Exception {
                        successDialog.dismiss();
                    }
                });
                boolean b = TaskDao.getInstance(mContext).saveOrUpdateGallery(item, true, error);
                if (!b) {
                    Log.e("haha", "accept: " + error);
                }
                if (null != snapDetailIvCloud) {
                    snapDetailIvCloud.setImageResource(R.drawable.new_cloud_ing_icon_translucent);
                }

                b = TaskDao.getInstance(mContext).updateIsApplyById(item.getId(), false, error);
                if (b) {
                    refreshListDatas();
                } else {
                    Toast.makeText(mContext, error.toString(), Toast.LENGTH_SHORT).show();
                }
                item.setLastModifyTime(String.valueOf(System.currentTimeMillis()));
                b = TaskDao.getInstance(mContext).updateLastModifyTimeById(item.getBizid(), item.getId(),
                        item.getLastModifyTime(), error);
                if (!b) {
                    Log.e("haha", "accept: " + error);
                }
            }
        }, new g_2<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                mProgressDialog.dismiss();
                String errorMes = throwable.getMessage();
                // A message containing this phrase gets the jurisdiction prompt in the centre of
                // the screen; every other failure shows the raw message.
                if (errorMes.contains("云查询权限范围")) {
                    ToastUtil.showMsgInCenterLongLager(mContext, "请在您所在的辖区权限范围内操作", Gravity.CENTER);
                } else
                    ToastUtil.showMsgLongTime(mContext, "云查询请求失败：" + throwable.getMessage());

            }
        });

    }

    // 显示确定弹框
    private void showComfrimDlg(String message, HighlightMessageDialog.HighlightDialogListener listener) {
        // The button texts read "No" then "Yes".
        HighlightMessageDialog dlg = new HighlightMessageDialog(mContext, null,
                message, 2);
        dlg.setListener(listener);
        dlg.setButtonTexts("否", "是");
        dlg.show();
        // The size is set after show(). Both factors are fractions, 0.85 and 0.22.
        dlg.setSize(0.85, 0.22);
    }

    /**
     * Under GCJ-02, the stored GCJ-02 shape is preferred; if only the plain shape exists, it is
     * converted while drawing. With both empty, nothing is drawn. m_vdsPolygon must already exist
     * before this runs.
     */
    private void showGalleryShapeLayer() {
        String shape = null;
        boolean isGcj02 = false;
        if (mApp.is_gcj02) {
            if (!TextUtils.isEmpty(gallery.getShapeG())) {
                shape = gallery.getShapeG();
                isGcj02 = true;
            } else if (!TextUtils.isEmpty(gallery.getShape())) {
                shape = gallery.getShape();
            }

        } else {
            shape = gallery.getShape();
        }

        if (shape != null && !TextUtils.isEmpty(shape)) {
            WKTReader wktReader = new WKTReader();
            Geometry geometry = null;
            try {
                geometry = wktReader.read(shape);
            } catch (Exception e) {
                ToastUtil.showMsg(mContext, "加载多边形失败！" + e.toString());
                return;
            }
            List<Polygon> polygons = null;
            // Convert only when GCJ-02 is on and the chosen WKT is not already in GCJ-02, so a
            // shape is never converted twice.
            if (mApp.is_gcj02 && !isGcj02) {
                polygons = MapUtil.getGcj02PolygonListFromGeom(m_proj,
                        geometry, null, 0xFF0000, 0xFF7CFC00);
            } else {
                polygons = MapUtil.getPolygonListFromGeom(m_proj,
                        geometry, null, 0xFF0000, 0xFF7CFC00);
            }


            if (polygons != null && polygons.size() > 0) {
                for (Polygon polygon : polygons) {
                    m_vdsPolygon.add(polygon);
                }
            }
        }
    }

    /**
     * Draws the plain shape through a WKT-to-WKB round trip, with no GCJ-02 handling and with its
     * own colours. An empty or null shape draws nothing.
     */
    private void showGalleryShapeLayerBeifen() {
        if (gallery.getShape() == null || gallery.getShape().equals("")) return;
        byte[] bytes = GeometryUtil.getWkbFromWkt(gallery.getShape());
        WKBReader wkbReader = new WKBReader();
        Geometry geometry = null;
        try {
            geometry = wkbReader.read(bytes);
        } catch (Exception e) {
            ToastUtil.showMsg(mContext, "加载多边形失败！" + e.toString());
            return;
        }
        List<Polygon> polygons = MapUtil.getPolygonListFromGeom(m_proj,
                geometry, null, 0xFF0000, 0xFFFF0000);
        if (polygons != null && polygons.size() > 0) {
            for (Polygon polygon : polygons) {
                m_vdsPolygon.add(polygon);
            }
        }
    }

    /**
     * Clears the arrow markers first; it needs gallery and medias to be set. Only media of types
     * 1, 2, 5 and 7 are drawn.
     */
    private void showLayerData() {
        arrowMarkers.clear();

        if (gallery != null) {
            showGalleryShapeLayer();
            //显示图件
            for (Media media : medias) {
                int type = media.getType();
                if (type == 1 || type == 2 || type == 5 || type == 7) {
                    showMediaLayer(media);
                }
            }
        }
    }

    /**
     * Switches to the photo tab. The two branches differ only in the final call, chosen by bAnim.
     */
    private void showPhotoFG(boolean bAnim) {
        if (bAnim) {
            supportFragmentManager.m()
                    .o(jbxxFragment)
                    .o(situationFragment)
                    .u(photoFragment).i();
        } else {
            supportFragmentManager.m()
                    .o(jbxxFragment)
                    .o(situationFragment)
                    .u(photoFragment).h();
        }
        photoSnapDetail.setSelected(true);
        wySnapDetail.setSelected(false);
        wyJbxxDetail.setSelected(false);

        isShowSituatFG = false;
        isShowJbxxFG = false;
        // The bottom bar is changed only while the scroll layout is not in EXIT status. Online
        // preview takes priority over mCanCancel, and in the default case every bottom control is
        // hidden on this tab.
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
                bottomAction.setVisibility(View.GONE);
                dikuaiImg.setVisibility(View.GONE);
                bottomSaveShareBtn.setVisibility(View.GONE);
                bottomCancelShareBtn.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Switches to the situation tab. In the default case it is the only tab that shows
     * bottomAction.
     */
    private void showSituationFG(boolean bAnim) {
        if (bAnim) {
            supportFragmentManager.m()
                    .o(jbxxFragment)
                    .o(photoFragment)
                    .u(situationFragment).i();
        } else {
            supportFragmentManager.m()
                    .o(jbxxFragment)
                    .o(photoFragment)
                    .u(situationFragment).h();
        }
        photoSnapDetail.setSelected(false);
        wySnapDetail.setSelected(true);
        wyJbxxDetail.setSelected(false);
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

                if (gallery.getGalleryType() == 0)
                    bottomSaveShareBtn.setVisibility(View.GONE);
                else
                    bottomSaveShareBtn.setVisibility(View.GONE);
                bottomCancelShareBtn.setVisibility(View.GONE);
            }
        }

        isShowSituatFG = true;
        isShowJbxxFG = false;
    }

    /**
     * Switches to the basic-info tab. In the default case it is the only tab that shows dikuaiImg.
     */
    private void showWyJbxxFG(boolean bAnim) {
        if (bAnim) {
            supportFragmentManager.m()
                    .o(photoFragment)
                    .u(jbxxFragment)
                    .o(situationFragment).i();
        } else {
            supportFragmentManager.m()
                    .o(photoFragment)
                    .u(jbxxFragment)
                    .o(situationFragment).h();
        }
        photoSnapDetail.setSelected(false);
        wySnapDetail.setSelected(false);
        wyJbxxDetail.setSelected(true);

        isShowSituatFG = false;
        isShowJbxxFG = true;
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
                bottomAction.setVisibility(View.GONE);
                dikuaiImg.setVisibility(View.VISIBLE);
                bottomSaveShareBtn.setVisibility(View.GONE);
                bottomCancelShareBtn.setVisibility(View.GONE);
            }
        }
    }

    private void showGuideDialog(PubDef.GwPoint gp) {
        final PubDef.GwPoint point = gp;
        NavGuideDialog dialog = new NavGuideDialog(mContext);

        dialog.setListener(new NavGuideDialog.NavGuideListener() {
            @Override
            public void onGuideSelected(int idx) {
                // The point is captured as final so the listener can pass it on when a guide is
                // picked.
                intoGuideMap(idx, point);
            }
        });
        dialog.show();
        // Window attributes are changed after show(). The width is 85% of the display width, so a
        // 1080 px display gives 918 px.
        WindowManager.LayoutParams p = dialog.getWindow().getAttributes();
        p.width = (int) (((Activity) mContext).getWindowManager().getDefaultDisplay()
                .getWidth() * 0.85);
        dialog.getWindow().setAttributes(p);
    }

}
