package com.garralin.cloudquery_leader.dailytask;
import android.app.ProgressDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.garralin.cloudquery_gansu.R;
import com.garralin.cloudquery_leader.BaseLayout;
import com.garralin.cloudquery_leader.app.GeoBound;
import com.garralin.cloudquery_leader.app.Spatialcalculate;
import com.garralin.cloudquery_leader.cloud.bean.CloudMod;
import com.garralin.cloudquery_leader.cloud.bean.CloudService;
import com.garralin.cloudquery_leader.cloud.bean.Constant;
import com.garralin.cloudquery_leader.cloud.db.CloudDbManager;
import com.garralin.cloudquery_leader.cloud.util.CloudUtil;
import com.garralin.cloudquery_leader.dailytask.bean.TaskDczfPrj;
import com.garralin.cloudquery_leader.dailytask.bean.TaskDczfTb;
import com.garralin.cloudquery_leader.dailytask.bean.TaskJflzFw;
import com.garralin.cloudquery_leader.dailytask.bean.TaskJflzPrj;
import com.garralin.cloudquery_leader.dailytask.bean.TaskLzgdPrj;
import com.garralin.cloudquery_leader.dailytask.bean.TaskLzgdTb;
import com.garralin.cloudquery_leader.dailytask.bean.TaskPrj;
import com.garralin.cloudquery_leader.dailytask.bean.TaskWjbsPrj;
import com.garralin.cloudquery_leader.dailytask.bean.TaskWjbsTb;
import com.garralin.cloudquery_leader.dailytask.bean.TaskXcJgPrj;
import com.garralin.cloudquery_leader.dailytask.bean.TaskXcJgTb;
import com.garralin.cloudquery_leader.dailytask.bean.TaskXfjbPrj;
import com.garralin.cloudquery_leader.dailytask.bean.TaskXfjbTb;
import com.garralin.cloudquery_leader.dailytask.fragment.base.BaseFragment;
import com.garralin.cloudquery_leader.dailytask.fragment.base.BaseJbxxFragment;
import com.garralin.cloudquery_leader.dailytask.fragment.base.BasePhotoFragment;
import com.garralin.cloudquery_leader.dailytask.fragment.base.BaseWithAudioFragment;
import com.garralin.cloudquery_leader.gallery.bean.Gallery;
import com.garralin.cloudquery_leader.util.ConnectUtil;
import com.garralin.cloudquery_leader.util.MapUtil;
import com.garralin.cloudquery_leader.util.RxJavaUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.io.WKBWriter;
import com.vividsolutions.jts.io.WKTReader;

import app.db2.TaskDao;

import garralin.tdtlibrary.util.GeoPoint;

import h8.l_2;
import h8.m;
import h8.n_2;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import l8.g_2;

import app.dialog.SuccessDialog;

public class DailyTaskPrjTbDetailMgr extends BaseLayout implements View.OnClickListener, BaseFragment.OnKeyBoardLister {

    private BaseJbxxFragment jbxxFragment;
    private BaseWithAudioFragment situationFragment;
    private BasePhotoFragment photoFragment;
    private StringBuffer error = new StringBuffer();

    private TaskPrj taskPrj;
    private Gallery gallery;
    private ProgressDialog mProgressDialog;

    private ImageView snapDetailIvCloud;

    /**
     * Writes the project first and then the gallery, each by its concrete type. For TaskXcJgPrj
     * only bizId "3" or "4" is saved; any other bizId writes nothing.
     */
    private void saveTemp() {
        boolean result = true;
        if (taskPrj instanceof TaskXcJgPrj) {
            if (taskPrj.getBizId().equals("3")) {
                result = TaskDao.getInstance(mContext).insertRcxcPrjToDb((TaskXcJgPrj) taskPrj, error);
                if (!result) {
                    Toast.makeText(mContext, "基本信息保存失败：" + error.toString(), Toast.LENGTH_SHORT).show();
                }
            } else if (taskPrj.getBizId().equals("4")) {
                result = TaskDao.getInstance(mContext).saveXmjgPrj((TaskXcJgPrj) taskPrj, error);
                if (!result) {
                    Toast.makeText(mContext, "基本信息保存失败：" + error.toString(), Toast.LENGTH_SHORT).show();
                }
            }

        } else if (taskPrj instanceof TaskWjbsPrj) {
            result = TaskDao.getInstance(mContext).saveWjbsPrj((TaskWjbsPrj) taskPrj, error);
            if (!result) {
                Toast.makeText(mContext, "基本信息保存失败：" + error.toString(), Toast.LENGTH_SHORT).show();
            }
        } else if (taskPrj instanceof TaskXfjbPrj) {
            result = TaskDao.getInstance(mContext).insertXfjbPrj((TaskXfjbPrj) taskPrj, error);
            if (!result) {
                Toast.makeText(mContext, "基本信息保存失败：" + error.toString(), Toast.LENGTH_SHORT).show();
            }
        } else if (taskPrj instanceof TaskDczfPrj) {
            taskPrj.setMyTask(true);
            result = TaskDao.getInstance(mContext).saveDczfPrj((TaskDczfPrj) taskPrj, true, error);
            if (!result) {
                Toast.makeText(mContext, "基本信息保存失败：" + error.toString(), Toast.LENGTH_SHORT).show();
            }
        } else if (taskPrj instanceof TaskLzgdPrj) {
            result = TaskDao.getInstance(mContext).saveLzgdPrj((TaskLzgdPrj) taskPrj, true, error);
            if (!result) {
                Toast.makeText(mContext, "基本信息保存失败：" + error.toString(), Toast.LENGTH_SHORT).show();
            }
        } else if (taskPrj instanceof TaskJflzPrj) {
            result = TaskDao.getInstance(mContext).saveJflzPrj((TaskJflzPrj) taskPrj, true, error);
            if (!result) {
                Toast.makeText(mContext, "基本信息保存失败：" + error.toString(), Toast.LENGTH_SHORT).show();
            }
        }
        // Runs whether or not the saves succeeded, so the fragments take the current objects as
        // their originals.
        jbxxFragment.setOriginPrj(taskPrj);
        // Runs before the gallery is written, so whatever it stores into gallery is part of that
        // save.
        situationFragment.save(gallery);
        // Reset so a failed project save above does not block the gallery save below. A project
        // failure only shows a toast.
        result = true;
        if (gallery instanceof TaskXcJgTb) {
            // For a TaskXcJgTb whose bizId is neither "3" nor "4", no save runs and result stays
            // true. The last-modify time below is still updated.
            if (taskPrj.getBizId().equals("3")) {
                result = TaskDao.getInstance(mContext).saveRcxcTb((TaskXcJgTb) gallery, error);
            } else if (taskPrj.getBizId().equals("4")) {
                result = TaskDao.getInstance(mContext).saveXmjgTb((TaskXcJgTb) gallery, error);
            }
        } else if (gallery instanceof TaskWjbsTb) {
            result = TaskDao.getInstance(mContext).saveWjbsTb((TaskWjbsTb) gallery, error);
        } else if (gallery instanceof TaskXfjbTb) {
            result = TaskDao.getInstance(mContext).saveXfjbTb((TaskXfjbTb) gallery, error);
        } else if (gallery instanceof TaskDczfTb) {
            result = TaskDao.getInstance(mContext).insertDczfTb((TaskDczfTb) gallery, true, error);
        } else if (gallery instanceof TaskLzgdTb) {
            result = TaskDao.getInstance(mContext).insertLzgdTb((TaskLzgdTb) gallery, true, error);
        } else if (gallery instanceof TaskJflzFw) {
            result = TaskDao.getInstance(mContext).saveLzgdTb((TaskJflzFw) gallery, true, error);
        } else {
            result = TaskDao.getInstance(mContext).saveAppTask(gallery, error);
        }
        if (!result) {
            Toast.makeText(mContext, error.toString(), Toast.LENGTH_SHORT).show();
        } else {
            // The last-modify time is only written after a successful gallery save. A failure here
            // is logged but not shown to the user.
            result = TaskDao.getInstance(mContext).updateLastModifyTimeById(gallery.getBizid(), gallery.getId(),
                    String.valueOf(System.currentTimeMillis()), error);
            if (!result) {
                Log.e("haha", "backBtnClick: " + error);
            }
            // A gallery in state 2 moves to state 3 once it has been saved. Moving it also
            // refreshes the list.
            if (gallery.getTaskState() == 2) {
                result = TaskDao.getInstance(mContext).changeTaskTbStateFromAppliedToBcdtj(gallery.getId(), gallery.getBizid(), error);
                if (result) {
                    gallery.setTaskState(3);
                    refreshListDatas();
                } else {
                    Log.e("haha", "修改图斑调查状态失败: " + error);
                }
            }
        }
        // Resets the originals and photo change state last, after every save attempt in this
        // method.
        situationFragment.setOrginGallery(gallery);
        photoFragment.resetChange();
    }

    /**
     * Builds a cloud query request from the gallery's polygon and registers it. On success it
     * stores the record and links it to the gallery.
     */
    private void sendCloudQuery(Gallery gallery) {
        String shape;
        // Needs both an online login and a working network. Either check failing ends the method
        // before any dialog is shown.
        if (mApp.isOnlineLogin()) {
            // 判断当前网络是否可用
            if (!ConnectUtil.isNetworkConnected(mContext)) {
                ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
                return;
            }
        } else {
            ToastUtil.showMsg(mContext, "离线登录状态，不支持使用该功能!");
            return;
        }
        // A non-empty shape1 takes precedence over shape.
        if (TextUtils.isEmpty(gallery.getShape1())) {
            shape = gallery.getShape();
        } else {
            shape = gallery.getShape1();
        }
        final CloudService cloudService = new CloudService();
        WKTReader reader = new WKTReader();
        Geometry geometry = null;
        WKBWriter wkbWriter = new WKBWriter();
        byte[] bytes;
        try {
            geometry = reader.read(shape);
            bytes = wkbWriter.write(geometry);
        } catch (com.vividsolutions.jts.io.ParseException e) {
            e.printStackTrace();
            ToastUtil.showMsg(mContext, "获取多边形信息失败：" + e.getMessage());
            return;
        }
        if (geometry != null) {
            cloudService.missionId = gallery.getId();
            cloudService.id = UUID.randomUUID().toString();
            ArrayList<GeoPoint> genPoints = MapUtil.getGeoPointList(geometry);
            if (genPoints != null && genPoints.size() != 0) {
                long totalLatPoint = 0;
                long totalLonPoint = 0;
                for (GeoPoint geoPoint : genPoints) {
                    totalLatPoint += (long) geoPoint.mLat;
                    totalLonPoint += (long) geoPoint.mLon;
                }
                // The point coordinates are summed as whole numbers scaled by 1e6, and integer
                // division truncates the mean before it is scaled back to degrees. For example,
                // mLat values 36000000 and 36000001 give 72000001 / 2 = 36000000, so the centre is
                // 36.0. If no points are found, centerLat and centerLon are left unset.
                cloudService.centerLat = ((totalLatPoint / genPoints.size())) / 1e6;
                cloudService.centerLon = ((totalLonPoint / genPoints.size())) / 1e6;
            }
            String analyzeTypesStr = mApp.getAnalyzeTypes();
            // An empty setting is replaced by the default list, and the default is also stored
            // back into mApp for later calls.
            if (TextUtils.isEmpty(analyzeTypesStr)) {
                mApp.setAnalyzeTypes("地类分析、权属分析、基本农田分析、规划分析");
                analyzeTypesStr = "地类分析、权属分析、基本农田分析、规划分析";
            }
            cloudService.analyzeType_choose = getDistplayAnalyzeTypeJson(analyzeTypesStr);
            cloudService.analyzeType_exchange = analyzeTypesStr;
            long requestTimeLong = System.currentTimeMillis();
            String format = Constant.SDF_REQUESTTIME_DB.format(new Date(requestTimeLong));
            cloudService.requestTime = format;
            cloudService.wkt = geometry.toText();
            cloudService.shape = bytes;
            cloudService.type = 2;
            double mu = MapUtil.getArea(shape);
            // Divides the area from MapUtil.getArea by 666.66 and rounds half-up to two decimals.
            // For example, 1000 / 666.66 = 1.50002 becomes 1.50, and 6666.6 gives 10.00.
            double myu = mu / 666.66;
            BigDecimal b = new BigDecimal(myu);
            double space = b.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
            cloudService.mj = space;
            //算图幅大小
            ArrayList<GeoPoint> boundPoints = MapUtil.getGeoPointList(gallery);
            GeoBound bound = new GeoBound(boundPoints);
            Spatialcalculate.toMeters(new GeoPoint(bound.getTop(), bound.getLeft()), new GeoPoint(bound.getTop(), bound.getRight()));
            Spatialcalculate.toMeters(new GeoPoint(bound.getTop(), bound.getLeft()), new GeoPoint(bound.getBottom(), bound.getLeft()));
            // One progress dialog is created lazily and reused across requests. Both result
            // callbacks dismiss it.
            if (mProgressDialog == null) {
                mProgressDialog = new ProgressDialog(mContext);
            }
            mProgressDialog.setTitle("请稍后...");
            mProgressDialog.show();
            cloudService.mod = CloudMod.Gallery.getValue();
            // Serialised here, so only fields set above this line are in the JSON sent to
            // addNewCloudQuery.
            String json = CloudUtil.changeNotArrayDateToJson(cloudService);
            l_2.e(new n_2<CloudService>() {
                @Override
                public void a(m<CloudService> emitter) throws Exception {
                    boolean isSuc = mApp.getSurveyLogic().addNewCloudQuery(cloudService.id, cloudService.bh, json,
                            cloudService.centerLon, cloudService.centerLat,
                            cloudService.id, CloudMod.valueOf(cloudService.mod), false,
                            new StringBuffer(), new StringBuffer(), error);
                    // On failure the text accumulated in the shared error buffer becomes the error
                    // message shown by the failure callback.
                    if (isSuc) {
                        emitter.onNext(cloudService);
                        emitter.onComplete();
                    } else {
                        emitter.onError(new Throwable(error.toString()));
                    }
                }
            }).b(RxJavaUtil.<CloudService>transformerToMain())
                    .D(new g_2<CloudService>() {
                        @Override
                        public void accept(CloudService cloudService) throws Exception {
                            mProgressDialog.dismiss();
                            final SuccessDialog successDialog = new SuccessDialog(mContext);
                            // The success dialog cannot be closed by the user. It is dismissed
                            // after 3000 ms.
                            successDialog.setCancelable(false);
                            successDialog.setCanceledOnTouchOutside(false);
                            successDialog.show();
                            l_2.H(3000L, TimeUnit.MILLISECONDS)
                                    .x(j8.a_2.a())
                                    .C(new g_2<Long>() {
                                        @Override
                                        public void accept(Long aLong) throws Exception {
                                            successDialog.dismiss();
                                        }
                                    });
                            // The record is stored with state 0. A failed insert is reported, but
                            // the gallery is still linked and saved below.
                            cloudService.state = 0;
                            boolean dbSuc = CloudDbManager.getInstance(mContext)
                                    .addNewCloudToDb(cloudService, error);
                            if (!dbSuc) {
                                ToastUtil.showMsg(mContext, "将云查询记录写入数据库失败：" + error);
                            }
                            // Links the gallery to the new query id before saving it, so the
                            // stored gallery refers to the record just added.
                            gallery.setCloudId(cloudService.id);
                            boolean updateSuc = false;
                            if (gallery instanceof TaskXcJgTb) {
                                if (taskPrj.getBizId().equals("3")) {
                                    updateSuc = TaskDao.getInstance(mContext).saveRcxcTb((TaskXcJgTb) gallery, error);
                                } else if (taskPrj.getBizId().equals("4")) {
                                    updateSuc = TaskDao.getInstance(mContext).saveXmjgTb((TaskXcJgTb) gallery, error);
                                }
                            } else if (gallery instanceof TaskWjbsTb) {
                                updateSuc = TaskDao.getInstance(mContext).saveWjbsTb((TaskWjbsTb) gallery, error);
                            } else if (gallery instanceof TaskXfjbTb) {
                                updateSuc = TaskDao.getInstance(mContext).saveXfjbTb((TaskXfjbTb) gallery, error);
                            } else {
                                updateSuc = TaskDao.getInstance(mContext).saveAppTask(gallery, error);
                            }
                            if (!updateSuc) {
                                Log.e("haha", "accept: " + error);
                            }
                            // The cloud icon is only updated if this view has been bound.
                            if (snapDetailIvCloud != null) {
                                snapDetailIvCloud.setImageResource(R.drawable.new_cloud_ing_icon_translucent);
                            }
                            if (gallery.getTaskState() == 2) {
                                boolean isSuc = TaskDao.getInstance(mContext)
                                        .changeTaskTbStateFromAppliedToBcdtj(gallery.getId(), gallery.getBizid(), error);
                                if (isSuc) {
                                    // A bizid of "6" goes to task state 4 with tjState 0 instead
                                    // of 3. No other branch here treats "6" differently.
                                    if ("6".equals(gallery.getBizid())) {
                                        gallery.setTaskState(4);
                                        gallery.setTjState(0);
                                    } else {
                                        gallery.setTaskState(3);
                                    }
                                    refreshListDatas();
                                } else {
                                    Log.e("haha", "修改图斑调查状态失败: " + error);
                                }
                            }
                            // Uses the same timestamp as requestTime, so the gallery's last-modify
                            // time matches the cloud record's request time.
                            gallery.setLastModifyTime(String.valueOf(requestTimeLong));
                            boolean isSuc = TaskDao.getInstance(mContext)
                                    .updateLastModifyTimeById(gallery.getBizid(),
                                            gallery.getId(), gallery.getLastModifyTime(), error);
                            if (!isSuc) {
                                Log.e("haha", "accept: " + error);
                            }
                            newAddAdvCloudInfo(cloudService);
                        }

                    }, new g_2<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            mProgressDialog.dismiss();
                            ToastUtil.showMsg(mContext, "云查询请求失败：" + throwable.getMessage());
                        }
                    });

        } else {
            ToastUtil.showMsg(mContext, "获取多边形失败");
        }
    }

}
