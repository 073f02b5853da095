package com.garralin.cloudquery_leader.gallery.quicksnap;

import android.app.ProgressDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;
import com.garralin.cloudquery_gansu.R;
import com.garralin.cloudquery_leader.BaseLayout;
import com.garralin.cloudquery_leader.app.Common;
import com.garralin.cloudquery_leader.app.GeoBound;
import com.garralin.cloudquery_leader.app.Spatialcalculate;
import com.garralin.cloudquery_leader.app.SurveyApp;
import com.garralin.cloudquery_leader.cloud.bean.CloudMod;
import com.garralin.cloudquery_leader.cloud.bean.CloudService;
import com.garralin.cloudquery_leader.cloud.bean.Constant;
import com.garralin.cloudquery_leader.cloud.db.CloudDbManager;
import com.garralin.cloudquery_leader.cloud.util.CloudUtil;
import com.garralin.cloudquery_leader.dailytask.fragment.base.BaseFragment;
import com.garralin.cloudquery_leader.gallery.bean.Gallery;
import com.garralin.cloudquery_leader.gallery.bean.Media;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.ConnectUtil;
import com.garralin.cloudquery_leader.util.MapUtil;
import com.garralin.cloudquery_leader.util.RxJavaUtil;
import com.garralin.cloudquery_leader.util.ThreadUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.io.ParseException;
import com.vividsolutions.jts.io.WKBWriter;
import com.vividsolutions.jts.io.WKTReader;

import app.db2.TaskDao;

import app.dialog.SuccessDialog;

import garralin.tdtlibrary.util.GeoPoint;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import java.io.File;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

public class SnapDetailMgr extends BaseLayout implements BaseFragment.OnKeyBoardLister, View.OnClickListener{
    Gallery gallery;
    /**
     * One buffer is passed to every logic and DAO call below, on both the worker thread and the UI
     * thread. Its text is what the failure toasts and logs show.
     */
    StringBuffer error = new StringBuffer();
    private ImageView snapDetailIvCloud;

    private ProgressDialog mProgressDialog;
    private String mChatMsgId;

    /*
     * 保存分享（接收）的图集
     */
    private void saveShareGallery(String cloudId) {
        // Returns before the progress dialog is created or shown, so there is nothing to dismiss.
        if(TextUtils.isEmpty(cloudId)) {
            ToastUtil.showMsg(mContext, "云调查id为空");
            return;
        }
        // The dialog is created once and reused. Only this path applies Common.SetProgressDialog
        // to it.
        if(mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(mContext);
            Common.SetProgressDialog(mProgressDialog, 0);
        }
        mProgressDialog.setTitle("数据获取中");
        mProgressDialog.show();

        // Fetching and downloading run off the UI thread. The dialog and all TaskDao writes are
        // posted back through runOnUiThread.
        ThreadUtil.runOnSubThreadC(new Runnable() {
            @Override
            public void run() {
                final Gallery gallery = new Gallery();
                if(!mApp.getSurveyLogic().acceptSharedGallery(cloudId, gallery, error)) {
                    ThreadUtil.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mProgressDialog.dismiss();
                            ToastUtil.showMsg(mContext, "获取云调查失败：" + error);
                        }
                    });
                } else {
                    Runnable runnable;
                    if(CollectionUtil.isEmpty(gallery.getOnlineMediaList())) {// 未设置在线媒体列表说明图集下无媒体
                        runnable = new Runnable() {
                            @Override
                            public void run() {
                                mProgressDialog.dismiss();
                                gallery.setGalleryType(907);
                                if (!TaskDao.getInstance(mContext).saveOrUpdateGallery(gallery, true, error)) {
                                    ToastUtil.showMsg(mContext, "保存云调查失败：" + error);
                                } else {
                                    // A failure here is only logged. The user is still told the
                                    // save succeeded.
                                    if (!TaskDao.getInstance(mContext).updateLastModifyTimeById(gallery.getBizid(), gallery.getId(), gallery.getLastModifyTime(), error)) {
                                        Log.e("haha", "run: " + error);
                                    }
                                    ToastUtil.showMsg(mContext, "保存成功");
                                    afterSaveGallery(mChatMsgId, gallery.getId());
                                }
                            }
                        };
                    } else {// 图集存在媒体，下载媒体文件
                        // Downloads run one after another. A failed download leaves the media's
                        // local path unset, but the media is still written to the database further
                        // down.
                        for (Media m : gallery.getOnlineMediaList()) {
                            if(m == null) continue;
                            String url = m.getDownloadUrl();
                            if(!TextUtils.isEmpty(url)) {
                                // This keeps the text after the last slash, or the whole URL if it
                                // has none. For example, ".../x/b.png" with type 1 becomes
                                // "b.png.jpg", because only a missing ".jpg" suffix is checked.
                                String mediaName = url.substring(url.lastIndexOf("/") + 1);

                                int type = m.getType();
                                String extension;
                                switch (type) {
                                    case 2:
                                        extension = ".mp4";
                                        break;
                                    case 3:
                                        extension = ".mp3";
                                        break;
                                    default:
                                        extension = ".jpg";
                                        break;
                                }

                                if(!mediaName.endsWith(extension)) mediaName += extension;

                                // Each shared gallery gets its own folder under its cloud id, so
                                // files with the same name from different galleries do not
                                // overwrite each other.
                                String desDir = SurveyApp.GALLERY_DIR_PATH + File.separator + "media" + File.separator + cloudId;

                                if(mApp.getSurveyLogic().downloadFile(m.getDownloadUrl(), mediaName, desDir, error)) {
                                    m.setLocalPath(desDir + File.separator + mediaName);
                                }
                            }
                        }

                        runnable = new Runnable() {
                            @Override
                            public void run() {
                                mProgressDialog.dismiss();
                                gallery.setGalleryType(907);
                                if (!TaskDao.getInstance(mContext).saveOrUpdateGallery(gallery, true, error)) {
                                    ToastUtil.showMsg(mContext, "保存云调查失败：" + error);
                                } else {
                                    // A failed media row does not stop the remaining rows. The
                                    // result is reported as a partial save.
                                    boolean mediaSaveSuccessful = true;
                                    if(CollectionUtil.isNotEmpty(gallery.getOnlineMediaList())) {
                                        for (Media m : gallery.getOnlineMediaList()) {
                                            if (!TaskDao.getInstance(mContext).saveMediaToDb(m, gallery, true, error)) {
                                                mediaSaveSuccessful = false;
                                            }
                                        }
                                    }
                                    ToastUtil.showMsg(mContext, mediaSaveSuccessful ? "保存成功" : "云调查部分保存成功：" + error);
                                    afterSaveGallery(mChatMsgId, gallery.getId());
                                }
                            }
                        };
                    }
                    ThreadUtil.runOnUiThread(runnable);
                }
            }
        });
    }

    /**
     * 对图集发起云查询
     */
    private void sendCloudQuery(final Gallery gallery) {
        // The login and network checks come first, so no dialog is shown and no geometry is parsed
        // when the request cannot be sent.
        if (!mApp.isOnlineLogin()) {
            ToastUtil.showMsg(mContext, "离线登录状态，不支持使用该功能!");
            return;
        }

        if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
            return;
        }

        Geometry geo = null;
        WKTReader reader = new WKTReader();
        WKBWriter writer = new WKBWriter();
        byte[] shapeBytes;
        try {
            geo = reader.read(gallery.getShape());
            shapeBytes = writer.write(geo);
        } catch (ParseException e) {
            e.printStackTrace();
            ToastUtil.showMsg(mContext, "获取多边形信息失败：" + e.getMessage());
            return;
        }
        if (null == geo) {
            ToastUtil.showMsg(mContext, "获取多边形失败");
            return;
        }

        final CloudService cloudService = new CloudService();
        cloudService.missionId = gallery.getId();
        cloudService.id = UUID.randomUUID().toString();
        ArrayList<GeoPoint> geoPoints = MapUtil.getGeoPointList(geo);
        //多边形中心点位置
        if (null != geoPoints && geoPoints.size() > 0) {
            long sumLat = 0;
            long sumLon = 0;
            for (GeoPoint gp : geoPoints) {
                sumLat += gp.mLat;
                sumLon += gp.mLon;
            }

            cloudService.centerLat = (double) (sumLat / geoPoints.size()) / 1000000;
            cloudService.centerLon = (double) (sumLon / geoPoints.size()) / 1000000;
        }

        // The default list is stored back on the app, so later requests reuse it.
        String analyzeTypes = mApp.getAnalyzeTypes();
        if(TextUtils.isEmpty(analyzeTypes))
        {
            analyzeTypes = "地类分析、权属分析、基本农田分析、规划分析";
            mApp.setAnalyzeTypes(analyzeTypes);
        }

        //分析类型
        cloudService.analyzeType_choose = getDistplayAnalyzeTypeJson(analyzeTypes);
        cloudService.analyzeType_exchange = analyzeTypes;

        // The same instant is used for requestTime and the gallery's lastModifyTime, so the two
        // values match.
        final long currentTimeMillis = System.currentTimeMillis();

        //请求时间
        cloudService.requestTime = Constant.SDF_REQUESTTIME_DB.format(new Date(currentTimeMillis));
        cloudService.wkt = geo.toText();
        cloudService.shape = shapeBytes;
        cloudService.type = 2;

        //多边形面积
        double mj = MapUtil.getArea(gallery.getShape());
        // The area is divided by 666.66 and rounded half-up (mode 4) to two decimals. For example,
        // 1000 gives 1.500015..., which rounds to 1.50. new BigDecimal(double) keeps the exact
        // binary value, so rounding acts on that value.
        BigDecimal bd = new BigDecimal((double) mj / 666.66);
        bd = bd.setScale(2, 4);
        cloudService.mj = bd.doubleValue();

        //获取图斑的所有点
        ArrayList<GeoPoint> geoPointsAll = MapUtil.getGeoPointList(gallery);

        GeoBound bound = new GeoBound(geoPointsAll);
        Spatialcalculate.toMeters(new GeoPoint(bound.getTop(), bound.getLeft()), new GeoPoint(bound.getTop(), bound.getRight()));
        Spatialcalculate.toMeters(new GeoPoint(bound.getTop(), bound.getLeft()), new GeoPoint(bound.getBottom(), bound.getLeft()));

        // If saveShareGallery has not run first, the dialog is created here without
        // Common.SetProgressDialog.
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(mContext);
        }
        mProgressDialog.setTitle("请稍后...");
        mProgressDialog.show();

        cloudService.mod = CloudMod.Gallery.getValue();
        // The JSON is built before the request. Fields set later, such as state, only reach the
        // local database record.
        final String json = CloudUtil.changeNotArrayDateToJson(cloudService);
        Observable.create(new ObservableOnSubscribe<CloudService>() {
            @Override
            public void subscribe(ObservableEmitter<CloudService> e) throws Exception {
                // The generated id is passed in both id positions.
                if (mApp.getSurveyLogic().addNewCloudQuery(cloudService.id, cloudService.bh, json, cloudService.centerLon, cloudService.centerLat, cloudService.id, CloudMod.valueOf(cloudService.mod), false, new StringBuffer(), new StringBuffer(), error)) {
                    e.onNext(cloudService);
                    e.onComplete();
                } else {
                    e.onError(new Throwable(error.toString()));
                }
            }
        }).compose(RxJavaUtil.transformerToMain())
                .subscribe(new Consumer<CloudService>() {
                    @Override
                    public void accept(CloudService cloudService) throws Exception {
                        mProgressDialog.dismiss();

                        SuccessDialog successDialog = new SuccessDialog(mContext);
                        successDialog.setCancelable(false);
                        successDialog.setCanceledOnTouchOutside(false);
                        successDialog.show();
                        // The dialog cannot be cancelled by the user. This timer closes it after 3
                        // s.
                        Observable.timer(3000, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Long>() {
                            @Override
                            public void accept(Long aLong) throws Exception {
                                successDialog.dismiss();
                            }
                        });
                        cloudService.state = 0;
                        boolean isSuccessed = CloudDbManager.getInstance(mContext).addNewCloudToDb(cloudService, error);
                        // A failure here only shows a toast. The gallery updates below still run.
                        if (!isSuccessed) {
                            ToastUtil.showMsg(mContext, "将云查询记录写入数据库失败：" + error);
                        }

                        gallery.setCloudId(cloudService.id);
                        // Only galleries of type 908 have their task state changed.
                        if (gallery.getGalleryType() == 908) gallery.setTaskState(1);
                        if (!TaskDao.getInstance(mContext).saveOrUpdateGallery(gallery, true, error)) {
                            Log.e("haha", "accept: " + error);
                        }

                        if(snapDetailIvCloud != null) {
                            snapDetailIvCloud.setImageResource(R.drawable.new_cloud_ing_icon_translucent);
                        }

                        // The list is refreshed only when this update succeeds.
                        if(!TaskDao.getInstance(mContext).updateIsApplyById(gallery.getId(), false, error)) {
                            Toast.makeText(mContext, error.toString(), Toast.LENGTH_SHORT).show();
                        } else {
                            refreshListDatas();
                        }

                        gallery.setLastModifyTime(String.valueOf(currentTimeMillis));
                        if (!TaskDao.getInstance(mContext).updateLastModifyTimeById(gallery.getBizid(), gallery.getId(), gallery.getLastModifyTime(), error)) {
                            Log.e("haha", "accept: " + error);
                        }

                        newAddAdvCloudInfo(cloudService);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        mProgressDialog.dismiss();
                        ToastUtil.showMsg(mContext, "云查询请求失败：" + throwable.getMessage());
                    }
                });
    }
}
