package com.garralin.cloudquery_gansu.cloud;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;
import com.garralin.cloudquery_gansu.BaseLayoutMgr;
import com.garralin.cloudquery_gansu.app.Common;
import com.garralin.cloudquery_gansu.app.PubDef;
import com.garralin.cloudquery_gansu.app.UserDbManager;
import com.garralin.cloudquery_gansu.cloud.bean.AnalyzeTypeTemporal;
import com.garralin.cloudquery_gansu.cloud.bean.CloudMod;
import com.garralin.cloudquery_gansu.cloud.bean.CloudService;
import com.garralin.cloudquery_gansu.cloud.bean.Constant;
import com.garralin.cloudquery_gansu.cloud.db.CloudDbManager;
import com.garralin.cloudquery_gansu.cloud.util.CloudUtil;
import com.garralin.cloudquery_gansu.gallery.db.GalleryDbManager;
import com.garralin.cloudquery_gansu.gallery.bean.Gallery;
import com.garralin.cloudquery_gansu.log.ErrorLogger;
import com.garralin.cloudquery_gansu.map.DetailCallback;
import com.garralin.cloudquery_gansu.map.LocationHelper;
import com.garralin.cloudquery_gansu.util.ConnectUtil;
import com.garralin.cloudquery_gansu.util.GeometryUtil;
import com.garralin.cloudquery_gansu.util.JtsUtil;
import com.garralin.cloudquery_gansu.util.MapUtil;
import com.garralin.cloudquery_gansu.util.PhoneUtil;
import com.garralin.cloudquery_gansu.util.RxJavaUtil;
import com.garralin.cloudquery_gansu.util.ThreadUtil;
import com.garralin.cloudquery_gansu.util.ToastUtil;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.Point;
import com.vividsolutions.jts.io.ParseException;
import com.vividsolutions.jts.io.WKBReader;
import com.vividsolutions.jts.io.WKTWriter;

import io.reactivex.d.f;
import io.reactivex.i;
import io.reactivex.j;
import io.reactivex.k;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Handles actions on a cloud service's detail screen. Results and errors are passed between worker
 * threads and the handler through the shared m_bResult and strErr fields.
 */
public class CloudServiceDetailMgr extends BaseLayoutMgr {
    private CloudService mBasicCloudService;
    private ProgressDialog mProgressDialog;
    private DetailCallback myLocationOverlay;
    private StringBuffer strErr;
    private boolean mNeedAdvJbntbh;
    private boolean m_bResult;
    private int mNeedQueryTime;
    private CloudMod mCloudMod;
    Handler mHandler;
    private io.reactivex.b.a_2 compositeDisposable;

    private boolean locate(boolean showToast){
        boolean result = true;
        // The overlay is fetched lazily once and reused on later calls.
        if (this.myLocationOverlay == null) {
            this.myLocationOverlay = this.mApp.getMyLocationOverlay();
        }

        AtomicInteger warnType = new AtomicInteger();
        // warnType is filled by this call and read right after.
        LocationHelper.requestLocation(this.myLocationOverlay, Common.IS_LOCATE_BY_CELL, this.mApp.getGaodeLocation(), 60000L, this.mApp.getGaodedLocationTime(), 200, warnType);
        Log.i("setLocate", "locWarnType:" + warnType);

        // Type 3 means no fix at all, so there is no zoom and false is returned. Type 1 still
        // zooms but warns that the position may be stale.
        if (warnType.get() == 3) {
            if(showToast) {
                ToastUtil.showMsg(this.mContext, "暂未定位到您的位置");
            }
            result = false;
        } else {
            if (warnType.get() == 1 && showToast) {
                ToastUtil.showMsg(this.mContext, "未获取到最新位置，请在开阔处重新定位！");
            }

            zoomToCenter(this.myLocationOverlay.getCenterPoint(), 16);
        }

        return result;
    }
    private void navToMission()
    {
        //在线登录的才可以进行任务数据操作
        if (!this.mApp.isOnlineLogin()) {
            ToastUtil.showMsg(this.mContext, "离线登录状态，不支持使用该功能!");
        } else if (!ConnectUtil.isNetworkConnected(this.mContext)) {
            ToastUtil.showMsg(this.mContext, "当前网络连接不可用，请打开网络后再重试！");
        } else if (MapUtil.isInstalled(mContext, "com.baidu.BaiduMap") && MapUtil.isInstalled(mContext, "com.autonavi.minimap")) {//百度跟高德都安装显示对话框
            showGuideDialog();
        } else if (MapUtil.isInstalled(mContext, "com.baidu.BaiduMap")) {//只安装百度走百度
            intoGuideMap(1);
        } else if (MapUtil.isInstalled(mContext, "com.autonavi.minimap")) {//只安装高德走高德
            intoGuideMap(2);
        } else {//都没装则提示并记录
            ToastUtil.showMsg(mContext, "没有安装百度地图或高德地图");
            ErrorLogger.logError(mContext, "没有安装百度地图或高德地图");
        }
    }

    private void newAddAdvCloudInfo() {
        //在线登录的才可以进行任务数据操作
        if (!mApp.isOnlineLogin()) {
            ToastUtil.showMsg(mContext, "离线登录状态，不支持使用该功能!");
        } else if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
        } else {
            if (mProgressDialog == null) {
                mProgressDialog = new ProgressDialog(mContext);
                Common.SetProgressDialog(mProgressDialog, 0);
            }
            // The dialog is only shown when called on the main thread; from any other thread it is
            // created but stays hidden.
            if (Looper.getMainLooper() == Looper.myLooper()) {
                mProgressDialog.setTitle("请稍后...");
                mProgressDialog.show();
            }

            final CloudService newService = new CloudService();
            // Picture size is set only on tablets; on phones the defaults stay.
            if (PhoneUtil.isPad(mContext)) {
                newService.picWidth = 530;
                newService.picHeight = 426;
            }
            newService.isCoorTrans = mBasicCloudService.isCoorTrans;
            // The copy gets a fresh id and points back to the base service through parentId.
            newService.id = UUID.randomUUID().toString();
            newService.parentId = mBasicCloudService.id;
            newService.type = mBasicCloudService.type;
            newService.mj = mBasicCloudService.mj;
            newService.radius = mBasicCloudService.radius;
            newService.shape = mBasicCloudService.shape;
            newService.regionCode = mBasicCloudService.regionCode;
            newService.regionName = mBasicCloudService.regionName;
            WKBReader reader = new WKBReader();
            Geometry geom = null;
            try {
                // A parse failure leaves wkt unset and geom null, which the center fallback below
                // relies on.
                geom = reader.read(newService.shape);
                newService.wkt = new WKTWriter().write(geom);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            // The parent's center is reused only when both coordinates are positive. Otherwise the
            // centroid of the parsed shape is used, and if parsing failed the center keeps its
            // default.
            if (mBasicCloudService.centerLon > 0 && mBasicCloudService.centerLat > 0) {
                newService.centerLat = mBasicCloudService.centerLat;
                newService.centerLon = mBasicCloudService.centerLon;
            } else if (geom != null) {
                Point centroid = geom.getCentroid();
                newService.centerLat = centroid.getY();
                newService.centerLon = centroid.getX();
            }
            // Reset before the background run adds to it, so an earlier request's total never
            // carries over.
            mNeedQueryTime = 0;
            ThreadUtil.runOnSubThreadS(new Runnable() {
                @Override
                public void run() {
                    List<AnalyzeTypeTemporal> yxys = new ArrayList<>();
                    List<AnalyzeTypeTemporal> dls = new ArrayList<>();
                    ArrayList<AnalyzeTypeTemporal> jbnts = new ArrayList<>();
                    ArrayList<AnalyzeTypeTemporal> ghs = new ArrayList<>();
                    // The four period lookups are chained, so the first failure skips the rest and
                    // the final request, leaving m_bResult false.
                    m_bResult = mApp.getSurveyLogic().getCloudAnalyzeTemporal("遥感影像分析", yxys,strErr);
                    if (m_bResult) {
                        m_bResult = mApp.getSurveyLogic().getCloudAnalyzeTemporal("地类分析", dls,strErr);
                        if (m_bResult) {
                            m_bResult = mApp.getSurveyLogic().getCloudAnalyzeTemporal("基本农田分析", jbnts,strErr);
                            if (m_bResult) {
                                m_bResult = mApp.getSurveyLogic().getCloudAnalyzeTemporal("规划分析", ghs,strErr);
                                if (m_bResult) {
                                    StringBuilder sblx = new StringBuilder();
                                    StringBuilder sbansTypeDls = new StringBuilder();
                                    StringBuilder sbansbaocun = new StringBuilder();
                                    sblx.append("审批备案分析").append("、").append("耕地等别分析").append("、")
                                            .append("自然保护区分析").append("、").append(
                                            "遥感影像分析");
                                    // The four fixed analyses in sblx each cost getQueryTime(2).
                                    mNeedQueryTime += CloudUtil.getQueryTime(2) * 4;

                                    String strYxysType = CloudUtil.getAnalyzeTypeTemporalStr("遥感影像分析", yxys);
                                    String strDlType = CloudUtil.getAnalyzeTypeTemporalStr("地类分析", dls);
                                    String strJbntType = CloudUtil.getAnalyzeTypeTemporalStr("基本农田分析", jbnts);
                                    String strGhType = CloudUtil.getAnalyzeTypeTemporalStr("规划分析", ghs);

                                    if (!TextUtils.isEmpty(strDlType)) {
                                        sbansTypeDls.append(strDlType).append("、");
                                    }

                                    if (!TextUtils.isEmpty(strYxysType)) {
                                        sbansTypeDls.append(strYxysType).append("、");
                                    }

                                    if (!TextUtils.isEmpty(strJbntType)) {
                                        sbansTypeDls.append(strJbntType).append("、");
                                    }

                                    if (!TextUtils.isEmpty(strGhType)) {
                                        sbansTypeDls.append(strGhType).append("、");
                                    }

                                    // Drops the trailing separator. Parts come in the order land
                                    // class, imagery, farmland, planning. If all four are empty
                                    // the builder stays empty and an empty string is passed on.
                                    if (sbansTypeDls.length() > 0) {
                                        sbansTypeDls.deleteCharAt(sbansTypeDls.length() - 1);
                                    }

                                    // Only the imagery and land-class periods add time, one
                                    // getQueryTime(3) each; e.g. 2 imagery and 3 land-class
                                    // periods add 5 × getQueryTime(3). Farmland and planning
                                    // periods add nothing here.
                                    mNeedQueryTime += (yxys.size() + dls.size()) * CloudUtil.getQueryTime(3);
                                    // The protection entry is only built when mNeedAdvJbntbh is
                                    // set; otherwise an empty string goes to both JSON builders.
                                    if (mNeedAdvJbntbh) {
                                        sbansbaocun.append(String.format(Locale.getDefault(),
                                                "%s|%s|%s",
                                                "基本农田保护",
                                                "基本农田分析", "地类分析"));
                                        mNeedQueryTime += CloudUtil.getQueryTime(4);
                                    }

                                    newService.analyzeType_choose = CloudUtil.getDisplayAnalyzeTypeJson(mContext, null, sblx.toString(), sbansTypeDls.toString(), sbansbaocun.toString());
                                    StringBuilder fileMustNameBuilder = new StringBuilder();
                                    newService.analyzeType_exchange = CloudUtil.getExchangeAnalyzeType(null, sblx.toString(), sbansTypeDls.toString(), sbansbaocun.toString(), fileMustNameBuilder);
                                    newService.requestTime = Constant.SDF_REQUESTTIME_DB.format(new Date());
                                    newService.mod = mCloudMod.getValue();
                                    String json = CloudUtil.changeNotArrayDateToJson(newService);
                                    m_bResult = mApp.getSurveyLogic().addNewCloudQuery(newService.id, newService.bh, json, newService.centerLon, newService.centerLat, newService.parentId, mCloudMod, true, new StringBuffer(), new StringBuffer(), strErr);
                                }
                            }
                        }
                    }
                    // The message is sent whether or not the chained requests succeeded, and it
                    // always carries newService; on a failure m_bResult is false and strErr holds
                    // the reason.
                    Message msg = new Message();
                    msg.what = 4;
                    msg.obj = newService;
                    mHandler.sendMessage(msg);
                }
            });
        }
    }

    private void newQuickSnap() {
        //创建图集对象并设置一些属性
        final Gallery gallery = new Gallery();
        gallery.setId(UUID.randomUUID().toString());
        gallery.setLon(mBasicCloudService.centerLon);
        gallery.setLat(mBasicCloudService.centerLat);
        gallery.setShape(JtsUtil.wkbToWkt(mBasicCloudService.shape));

        if (!TextUtils.isEmpty(mBasicCloudService.requestId)) {
            gallery.setRequestId(mBasicCloudService.requestId);
        } else {
            gallery.setRequestId(mBasicCloudService.requestId);
        }
        gallery.setEnableDrawShape(false);

        // The snapshot directory is named after the gallery id, so it is created once the id is
        // set.
        creatSnapDir(gallery.getId());

        long currentTime = System.currentTimeMillis();
        gallery.setCreatTime(String.valueOf(currentTime));
        gallery.setLastModifyTime(String.valueOf(currentTime));

        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(mContext);
            Common.SetProgressDialog(mProgressDialog, 0);
        }

        mProgressDialog.setMessage("请稍后...");
        mProgressDialog.show();

        //先得到名称再获取要存储的数据
        io.reactivex.b.b disposable = i.a(new k<String>() {
            @Override
            public void a(j<String> emitter) {
                StringBuffer strName = new StringBuffer();
                if (GalleryDbManager.getInstance(mContext).getDefaultName(mApp, gallery.getLon(), gallery.getLat(), strName, strErr)) {
                    emitter.a(strName.toString());
                    emitter.a();
                } else {
                    // An error is only signalled while the subscriber is still attached.
                    if (!emitter.isDisposed()) {
                        emitter.a(new Throwable("获取默认名称失败！" + strErr.toString()));
                    }
                }
            }
        }).a(RxJavaUtil.<String>transformerToMain())//将结果返回到主线程中进行下面的操作
                .a(new f<String>() {
                    @Override
                    public void accept(String s) {
                        if (mProgressDialog != null && mProgressDialog.isShowing()) {
                            mProgressDialog.dismiss();
                        }
                        gallery.setName(s);
                        gallery.setGalleryName(mBasicCloudService.bh);
                        // Only after the gallery is saved is its id linked to the service as
                        // missionId, the service updated and media capture started.
                        if (GalleryDbManager.getInstance(mContext).saveGallery(gallery, true,strErr)) {
                            mBasicCloudService.missionId = gallery.getId();
                            CloudDbManager.getInstance(mContext).updateCloud(mBasicCloudService, strErr);
                            GalleryDbManager.getInstance(mContext).updateModifyTime(gallery.getBizid(), gallery.getId(), gallery.getLastModifyTime(),strErr);
                            takeMedia(gallery);
                        } else {
                            ToastUtil.showMsg(mContext, "生成云调查失败：" + strErr);
                        }
                    }
                }, new f<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        if (mProgressDialog != null && mProgressDialog.isShowing()) {
                            mProgressDialog.dismiss();
                        }
                        Toast.makeText(mContext, throwable.getMessage().toString(), Toast.LENGTH_SHORT).show();
                    }
                });
        // Registered so the pending lookup can be disposed together with the others.
        compositeDisposable.a(disposable);
    }

    private void reQuery(final CloudService service) {
        if (service == null) {
            ToastUtil.showMsg(mContext, "无法重新请求！");
            return;
        }

        // A missing range is rebuilt from the stored shape. If it is still empty, the request is
        // dropped before the dialog is shown.
        if (TextUtils.isEmpty(service.wkt)) {
            //重新从数据库读取范围
            if (CloudDbManager.getInstance(mContext).getCloudQuerysFromDbById(service, strErr)) {
                service.wkt = GeometryUtil.getWktFromWkb(service.shape);
            }

            if (TextUtils.isEmpty(service.wkt)) {
                ToastUtil.showMsg(mContext, "未获取到查询范围，无法重新请求！");
                return;
            }
        }

        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(mContext);
            Common.SetProgressDialog(mProgressDialog, 0);
        }
        mProgressDialog.show();

        ThreadUtil.runOnSubThreadS(new Runnable() {
            @Override
            public void run() {
                // Reloaded on the worker thread so the resend uses the stored record. nodeId is
                // derived from the tag only when the record has none.
                if (CloudDbManager.getInstance(mContext).getCloudQuerysFromDbById(service, strErr)) {
                    if (TextUtils.isEmpty(service.nodeId)) {
                        service.nodeId = CloudUtil.getNodeIdByTag(service.tag, mApp.getCloudNodeList());
                    }
                }

                // dm and mc are filled by the request with the region code and the location name.
                StringBuffer dm = new StringBuffer();
                StringBuffer mc = new StringBuffer();
                String json = CloudUtil.changeNotArrayDateToJson(service);
                m_bResult = mApp.getSurveyLogic().addNewCloudQuery(service.id, service.nodeId, service.requestId, service.tag, service.typeMark, service.bh, json, service.centerLon, service.centerLat, CloudMod.valueOf(service.mod), dm, mc, strErr);
                if (!m_bResult) {
                    ThreadUtil.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mProgressDialog.dismiss();
                            ToastUtil.showMsg(mContext, "重新请求失败：" + strErr + "", 4000L);
                        }
                    });
                } else {
                    PubDef.CountyInfo regionInfo = new PubDef.CountyInfo();
                    // The region name changes only if the code lookup succeeds, but the code and
                    // the location name are always overwritten.
                    if (UserDbManager.getInstance(mContext).getCountyNameByCode(dm.toString(), regionInfo,strErr)) {
                        service.regionName = regionInfo.name;
                    }
                    service.regionCode = dm.toString();
                    service.locationName = mc.toString();

                    ThreadUtil.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // State, times and the chosen analysis types are cleared before
                            // saving, so the record is stored as a fresh pending request.
                            mProgressDialog.dismiss();
                            service.state = 0;
                            service.requestTime = Constant.SDF_REQUESTTIME_DB.format(new Date());
                            service.resultTime = "";
                            service.analyzeType_choose = "";
                            // Updates the row if the id is already stored, otherwise inserts it.
                            // The broadcast and refresh follow either way.
                            if (CloudDbManager.getInstance(mContext).isExistCloudId(service.id,strErr)) {
                                if (!CloudDbManager.getInstance(mContext).updateCloud(service, strErr)) {
                                }
                            } else {
                                if (!CloudDbManager.getInstance(mContext).addNewCloudToDb(service, strErr)) {
                                }
                            }

                            mContext.sendBroadcast(new Intent("basic.cloud.add"));
                            refreshCloudServiceRoot();
                        }
                    });
                }
            }
        });
    }
}
