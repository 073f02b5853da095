package com.garralin.cloudquery_leader.gallery.quicksnap;
import android.app.ProgressDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.garralin.cloudquery_leader.BaseLayout;
import com.garralin.cloudquery_leader.app.SurveyApp;
import com.garralin.cloudquery_leader.app.SurveyLogic;
import com.garralin.cloudquery_leader.cloud.bean.CloudService;
import com.garralin.cloudquery_leader.cloud.db.CloudDbManager;
import com.garralin.cloudquery_leader.dailytask.fragment.base.BaseFragment;
import com.garralin.cloudquery_leader.gallery.bean.Gallery;
import com.garralin.cloudquery_leader.gallery.bean.Media;
import com.garralin.cloudquery_leader.gallery.bean.OperRecord;
import com.garralin.cloudquery_leader.gallery.netbean.OperRecordListNetBean;
import com.garralin.cloudquery_leader.gallery.quicksnap.fragment.ExternalSituationFragment;
import com.garralin.cloudquery_leader.net.OkhttpUtils;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.FileUtil;
import com.garralin.cloudquery_leader.util.RxJavaUtil;
import com.garralin.cloudquery_leader.util.SharedPrefrencesUtil;
import com.garralin.cloudquery_leader.util.StringUtil;
import com.garralin.cloudquery_leader.view.DataExportDialog;

import androidschedulers.SchedulerProvider;

import app.db2.TaskDao;

import functions.Consumer2;
import functions.Function;

import io.reactivex.disposables.Disposable;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import observable.ObservableSource;
import observable.RxObservable;

import schedulers.SchedulerFactory;

/**
 * Detail screen for the current quick-snap task. It also pulls incremental server changes for that
 * task into the local database.
 */
public class SnapDetailMgr extends BaseLayout implements View.OnClickListener, BaseFragment.OnKeyBoardLister {
    //返回选择快拍任务界面
    private ImageView snapToTask;

    private ProgressDialog mProgress;
    //当前快拍任务
    Gallery gallery;
    DataExportDialog uploadDialog;
    //快拍情况
    private ExternalSituationFragment situationFragment;

    StringBuffer error = new StringBuffer();

    /**
     * snapToTask:快拍辅助界面，点击这个按钮返回到选择快拍任务界面
     */
    private void snapToTask() {
        // Hides this screen before the task list opens on the same gallery.
        hiddenLayout();
        mUiMgr.getSnapTaskMgr().showLayout(gallery);
    }


    /**
     * 将一条服务端增量操作记录应用到本地
     */
    private boolean synDownIncrementGallery(OperRecordListNetBean.OperRecordNetBean incrNet, List<OperRecord> records) throws Exception {
        // Only object types 1 (task) and 3 (media) are handled. Any other type, or an unlisted
        // operation type, is skipped and still returns true, so the sync stream carries on. A
        // false return never happens; failures are thrown instead, which ends the whole stream in
        // the error consumer.
        if (incrNet.getObjtype() == 1) {
            //任务
            switch (incrNet.getOpttype()) {
                case 3:
                    if (!TaskDao.getInstance(mContext).processInTransaction(incrNet.getObjid(), error)) {
                        Log.e("haha", "synIncrement: " + error);
                        throw new Exception(error.toString());
                    }
                    return true;
                case 1: {
                    //增加，不需要检查直接添加
                    if (!TaskDao.getInstance(mContext).insertGalleryFromOperRecord(incrNet, error)) {
                        Log.e("haha", "synIncrement: " + error);
                        throw new Exception(error.toString());
                    }
                    //同步下载云查询结果
                    Gallery gallery = incrNet.getGallery();
                    if (gallery != null) {
                        // Picks where cloud results are fetched from. If there is a requestId but
                        // neither a cloudId nor a webCloudId, fetch by request id. Otherwise fetch
                        // cloudId and vipCloudId, and use webCloudId only when both of those are
                        // empty. Empty ids are skipped inside synGalleryCloud.
                        if (!TextUtils.isEmpty(gallery.getRequestId()) && TextUtils.isEmpty(gallery.getCloudId()) && TextUtils.isEmpty(gallery.getWebCloudId()))
                            synGalleryCloudByRequestId(gallery.getRequestId(), gallery.getId());
                        else {
                            synGalleryCloud(gallery.getCloudId(), gallery.getId());
                            synGalleryCloud(gallery.getVipCloudId(), gallery.getId());
                            if (TextUtils.isEmpty(gallery.getCloudId()) && TextUtils.isEmpty(gallery.getVipCloudId())) {
                                synGalleryCloud(gallery.getWebCloudId(), gallery.getId());
                            }
                        }
                    }
                    return true;
                }
                case 2:
                    // With no local operation records there is nothing to conflict with, so the
                    // server record is applied as new.
                    if (!CollectionUtil.isNotEmpty(records)) {
                        //不存在，则直接增加
                        if (!TaskDao.getInstance(mContext).applyGalleryRecord(incrNet, null, error)) {
                            Log.e("haha", "synIncrement: " + error);
                            throw new Exception(error.toString());
                        }
                        //同步下载云查询结果
                        Gallery gallery = incrNet.getGallery();
                        if (gallery != null) {
                            if (!TextUtils.isEmpty(gallery.getRequestId()) && TextUtils.isEmpty(gallery.getCloudId()) && TextUtils.isEmpty(gallery.getWebCloudId()))
                                synGalleryCloudByRequestId(gallery.getRequestId(), gallery.getId());
                            else {
                                synGalleryCloud(gallery.getCloudId(), gallery.getId());
                                synGalleryCloud(gallery.getVipCloudId(), gallery.getId());
                                if (TextUtils.isEmpty(gallery.getCloudId()) && TextUtils.isEmpty(gallery.getVipCloudId())) {
                                    synGalleryCloud(gallery.getWebCloudId(), gallery.getId());
                                }
                            }
                        }
                        return true;
                    }
                    boolean existed = false;
                    for (OperRecord operRecord : records) {
                        // Only local records for the same task id are compared. A local operation
                        // type 3 makes the server record be ignored. A local type 2 record is
                        // overwritten only when it is not strictly newer, so equal times favour
                        // the server. A match with any other type sets existed and nothing is
                        // applied.
                        if (operRecord.getObjType() == 1 && operRecord.getObjId().equals(incrNet.getObjid())) {
                            if (operRecord.getOperType() == 3) {
                                return true;
                            } else if (operRecord.getOperType() == 2) {
                                //存在，则时间对比
                                if (StringUtil.getLong(operRecord.getOperTime()) > StringUtil.getLong(incrNet.getOpttime())) {
                                    //本地新，则忽略这条记录
                                    return true;
                                } else {
                                    // Passing the local record id ties the applied server change
                                    // to that record. Line 110 passes null to add it as a new
                                    // record.
                                    if (!TaskDao.getInstance(mContext).applyGalleryRecord(incrNet, operRecord.getId(), error)) {
                                        Log.e("haha", "synIncrement: " + error);
                                        throw new Exception(error.toString());
                                    }
                                    //同步下载云查询结果
                                    Gallery gallery = incrNet.getGallery();
                                    if (gallery != null) {
                                        if (!TextUtils.isEmpty(gallery.getRequestId()) && TextUtils.isEmpty(gallery.getCloudId()) && TextUtils.isEmpty(gallery.getWebCloudId()))
                                            synGalleryCloudByRequestId(gallery.getRequestId(), gallery.getId());
                                        else {
                                            synGalleryCloud(gallery.getCloudId(), gallery.getId());
                                            synGalleryCloud(gallery.getVipCloudId(), gallery.getId());
                                            if (TextUtils.isEmpty(gallery.getCloudId()) && TextUtils.isEmpty(gallery.getVipCloudId())) {
                                                synGalleryCloud(gallery.getWebCloudId(), gallery.getId());
                                            }
                                        }
                                    }
                                    return true;
                                }
                            }
                            existed = true;
                        }
                    }
                    if (!existed) {
                        //不存在，则直接增加
                        if (!TaskDao.getInstance(mContext).applyGalleryRecord(incrNet, null, error)) {
                            Log.e("haha", "synIncrement: " + error);
                            throw new Exception(error.toString());
                        }
                        //同步下载云查询结果
                        Gallery gallery = incrNet.getGallery();
                        if (gallery != null) {
                            if (!TextUtils.isEmpty(gallery.getRequestId()) && TextUtils.isEmpty(gallery.getCloudId()) && TextUtils.isEmpty(gallery.getWebCloudId()))
                                synGalleryCloudByRequestId(gallery.getRequestId(), gallery.getId());
                            else {
                                synGalleryCloud(gallery.getCloudId(), gallery.getId());
                                synGalleryCloud(gallery.getVipCloudId(), gallery.getId());
                                if (TextUtils.isEmpty(gallery.getCloudId()) && TextUtils.isEmpty(gallery.getVipCloudId())) {
                                    synGalleryCloud(gallery.getWebCloudId(), gallery.getId());
                                }
                            }
                        }
                        return true;
                    }
            }
        } else if (incrNet.getObjtype() == 3) {
            //媒体
            switch (incrNet.getOpttype()) {
                case 3:
                    if (!TaskDao.getInstance(mContext).importAll(incrNet.getObjid(), incrNet.getParentobjid(), error)) {
                        Log.e("haha", "synIncrement: " + error);
                        throw new Exception(error.toString());
                    }
                    return true;
                case 1:
                    //增加，不需要检查直接添加
                    Media media = incrNet.getMedia();
                    if (media == null)
                        return true;
                    //快拍设置为2时，直接下载文件
                    int snap = (int) SharedPrefrencesUtil.getData(mContext, "user", "SP_SNAP", 1);
                    if (snap == 2) {
                        if (!TextUtils.isEmpty(media.getServerpath())) {
                            String path = SurveyApp.USER_PATH + File.separator + "gallery" + File.separator + "media" + File.separator + media.getGalleryOrDailyTaskId();
                            //下载文件
                            String name;
                            int type = media.getType();
                            String surfix;
                            if (type == 2)
                                surfix = ".mp4";
                            else if (type == 3)
                                surfix = ".mp3";
                            else
                                surfix = ".jpg";
                            // The timestamp keeps names unique per task, e.g.
                            // "<taskId>_1700000000000.jpg". Types 2 and 3 get .mp4 and .mp3, and
                            // every other type gets .jpg.
                            name = media.getGalleryOrDailyTaskId() + "_" + System.currentTimeMillis() + surfix;

                            // A failed download does not stop the save below. The media is stored
                            // without a local path, and the applied flag is left unset.
                            if (mApp.getSurveyLogic().downloadFile(media.getServerpath(), name, path, error)) {
                                media.setLocalPath(path + File.separator + name);
                                media.setApplied(true);
                            }
                        }
                    }
                    if (!TaskDao.getInstance(mContext).saveMediaToDb(media, null, false, error)) {
                        Log.e("haha", "synIncrement: " + error);
                        throw new Exception(error.toString());
                    }
                    return true;
                default:
                    return true;
            }
        }
        return true;
    }

    final void synFailed(CharSequence msg) {
        if (uploadDialog != null)
            uploadDialog.dismiss();
        Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
    }

    private StringBuffer strErr = new StringBuffer();
    private Disposable synDisposable;

    /**
     * 同步下载云查询结果
     */
    private void synGalleryCloud(String cloudId, String missionId) throws Exception {
        if (!TextUtils.isEmpty(cloudId)) {
            // A cloud id that already exists locally is not fetched or imported again.
            if (CloudDbManager.getInstance(mContext).isExistCloudId(cloudId, error)) {
                return;
            }
            //获取任务中的云查询结果
            CloudService cloudService = mApp.getSurveyLogic().getCloudResultById(cloudId, error);
            if (cloudService != null) {
                //导入云查询
                cloudService.type = 2;
                cloudService.state = 0;
                cloudService.missionId = missionId;
                if (!CloudDbManager.getInstance(mContext).addNewCloudToDb(cloudService, error)) {
                    Log.e("haha", "synGalleryCloud: " + error);
                    throw new Exception("云查询写入失败：" + error);
                }
                //下载云查询结果
                if (TextUtils.isEmpty(cloudService.url) || "null".equals(cloudService.url)) {
                    //查询该云查询id获取链接
                    cloudService.url = mApp.getSurveyLogic().getCloudServiceDbUrl(cloudService.requestId, cloudService.tag, strErr);
                    if (TextUtils.isEmpty(cloudService.url)) {
                        return;
                    }
                }
                // Download, missing-file and import failures are only logged and return normally,
                // so one bad cloud result does not abort the sync. Only the database insert above
                // and the lookup failure below throw.
                if (!mApp.getSurveyLogic().downloadCloudResult(cloudService.id, cloudService.url, error)) {
                    Log.e("haha", "synGalleryCloud: " + error);
                    return;
                }
                if (!FileUtil.isFileExist(SurveyApp.CLOUD_TEMP_PATH + File.separator + cloudService.id + ".db")) {
                    Log.e("haha", "synGalleryCloud: " + "数据下载失败" + error);
                    return;
                }
                //检查一下文件是否为空文件
                try {
                    long size = FileUtil.getFileSize(SurveyApp.CLOUD_TEMP_PATH + File.separator + cloudService.id + ".db");
                    // An empty download is recorded as state 3 instead of being imported.
                    if (size == 0 || size == 0) {
                        cloudService.state = 3;
                        if (!CloudDbManager.getInstance(mContext).updateCloudAnalyzeState(cloudService, error)) {
                            Log.e("haha", "run: " + error);
                        }
                        return;
                    }
                } catch (IOException e) {
                    Log.e("haha", "synGalleryCloud: " + "获取文件大小失败：" + e.getMessage());
                    return;
                }
                //导入数据库
                if (CloudDbManager.getInstance(mContext).importCloudFromDownload(mApp.getCloudNodeList(), SurveyApp.CLOUD_TEMP_PATH + File.separator + cloudService.id + ".db", error)) {
                    return;
                } else {
                    Log.e("haha", "synGalleryCloud: " + "云查询数据导入失败：" + error);
                    return;
                }
            } else if (error.length() > 0) {
                throw new Exception("获取云查询信息失败：" + error);
            }
        }
    }

    /**
     * 同步下载云查询结果
     */
    private void synGalleryCloudByRequestId(String requestId, String missionId) throws Exception {
        if (TextUtils.isEmpty(requestId)) {
            return;
        }
        //获取任务中的云查询结果
        List<CloudService> cloudServices = new ArrayList<>();
        // A failed or empty lookup returns quietly, so the gallery record is still counted as
        // synced.
        if (!mApp.getSurveyLogic().getCloudServicesByRequestId(requestId, cloudServices, error)) {
            return;
        }
        if (CollectionUtil.isEmpty(cloudServices)) {
            return;
        }
        for (CloudService cloudService : cloudServices) {
            synGalleryCloud(cloudService.id, missionId);
        }
    }

    /**
     * 增量同步快拍任务：下载服务端操作记录并逐条应用到本地
     */
    private void synIncrement2(String syntime) {
        List<OperRecord> records = new ArrayList<>();
        // Local operation records are read once, before the download. Every server record is
        // checked against this snapshot.
        if (!TaskDao.getInstance(mContext).getGalleryOperRecordFromDb(gallery.getId(), records, error)) {
            synFailed("同步失败：" + error);
            return;
        }
        List<String> ids = new ArrayList<>();
        // One-element arrays let the anonymous callbacks update these counters.
        int[] count = new int[]{0};
        int[] progress = new int[]{0};
        // The parse, sort and apply steps run on the io scheduler. The progress updates and the
        // uploadSync call run on the main thread.
        Disposable disposable = OkhttpUtils.getInstance().getSyncOne(SurveyLogic.getUrlPrefix(), syntime, gallery.getId(), false).map(new Function<String, OperRecordListNetBean>() {
            @Override
            public OperRecordListNetBean apply(String json) throws Exception {
                Log.i("haha", "map: " + json);
                return JSON.parseObject(json, OperRecordListNetBean.class);
            }
        }).concatMap(new Function<OperRecordListNetBean, ObservableSource<OperRecordListNetBean.OperRecordNetBean>>() {
            @Override
            public ObservableSource<OperRecordListNetBean.OperRecordNetBean> apply(OperRecordListNetBean operRecordNetBeans) throws Exception {
                Log.i("haha", "concatMap: ");
                List<OperRecordListNetBean.OperRecordNetBean> list = operRecordNetBeans.getData();
                // Sorts ascending by operation time so changes are applied oldest first. concatMap
                // keeps that order through doOnNext.
                Collections.sort(list, new Comparator<OperRecordListNetBean.OperRecordNetBean>() {
                    @Override
                    public int compare(OperRecordListNetBean.OperRecordNetBean o1, OperRecordListNetBean.OperRecordNetBean o2) {
                        long i1 = StringUtil.getLong(o1.getOpttime());
                        long i2 = StringUtil.getLong(o2.getOpttime());
                        if (i1 > i2) {
                            return 1;
                        } else if (i1 < i2) {
                            return -1;
                        } else {
                            return 0;
                        }
                    }
                });
                count[0] = list.size();
                if (count[0] == 0) {//0条数据，添加一条假数据
                    // A blank record still reaches the subscriber, so progress is set to 50 and
                    // uploadSync runs with an empty id list. With no element emitted, uploadSync
                    // would never be called.
                    return RxObservable.just(new OperRecordListNetBean.OperRecordNetBean());
                }
                return RxObservable.fromIterable(list);
            }
        }).doOnNext(new Consumer2<OperRecordListNetBean.OperRecordNetBean>() {
            @Override
            public void accept(OperRecordListNetBean.OperRecordNetBean o) throws Exception {
                Log.i("haha", "doOnNext: " + o.getId());
                // A throw here stops the remaining records and goes to the error consumer.
                synDownIncrementGallery(o, records);
            }
        }).subscribeOn(SchedulerFactory.io())
                .observeOn(SchedulerProvider.mainThread())
                .subscribe(new Consumer2<OperRecordListNetBean.OperRecordNetBean>() {
                    @Override
                    public void accept(OperRecordListNetBean.OperRecordNetBean o) throws Exception {
                        Log.i("haha", "subscribe accept: " + o.getId());
                        if (count[0] == 0) {//空数据
                            uploadDialog.updateProgress(50, 100);
                        } else {
                            // Progress maps onto 10–50%. For example, with count 4, record 1 gives
                            // (1·0.4/4 + 0.1)·100 = 20, and record 4 gives 50.
                            progress[0]++;
                            //10%-50%迭代改变进度
                            uploadDialog.updateProgress((int) (((float) progress[0] * 0.4f / (float) count[0] + 0.1f) * 100f), 100);

                            // Only records with a non-empty id are passed on to uploadSync.
                            if (!TextUtils.isEmpty(StringUtil.getString(o.getId(), ""))) {
                                ids.add(StringUtil.getString(o.getId(), ""));
                            }
                        }
                        // uploadSync runs only after the last record, when progress equals count.
                        // In the empty case this holds at 0 == 0.
                        if (progress[0] == count[0]) {
                            uploadSync(ids);
                        }
                    }
                }, new Consumer2<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        Log.e("haha", "subscribe accept: " + throwable.getMessage());
                        synFailed("同步失败：" + throwable.getMessage());
                    }
                });
        // Cancelling disposes both the download stream and synDisposable, then refreshes the
        // gallery to show whatever was already applied.
        uploadDialog.setCancelListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (disposable != null && !disposable.isDisposed())
                    disposable.dispose();
                if (synDisposable != null && !synDisposable.isDisposed())
                    synDisposable.dispose();
                if (uploadDialog != null) {
                    uploadDialog.dismiss();
                }
                refreshGallery();
            }
        });
    }

    private RxObservable synServiceBasic() {
        if (mApp.isOnlineLogin()) {
            // Returns null when offline, when the task draws a shape, or when the situation
            // fragment has no changes. Callers must handle null.
            if (!gallery.isDrawShape()) {
                if (situationFragment.checkChange()) {
                    // Saves the changes into the gallery first, so the upload below sends the
                    // edited name, type and description.
                    situationFragment.save(gallery);
                    // The progress dialog is created once and reused. It is non-cancelable, so the
                    // user cannot dismiss it while the upload runs.
                    if (mProgress == null) {
                        mProgress = new ProgressDialog(mContext);
                    }
                    mProgress.setCancelable(false);
                    mProgress.setCanceledOnTouchOutside(false);
                    mProgress.setTitle("请稍后...");
                    mProgress.show();
                    return OkhttpUtils.getInstance().updateAppBasic(SurveyLogic.getUrlPrefix(), gallery.getId(), gallery.getGalleryName(), gallery.getType(), gallery.getDesc()).compose(RxJavaUtil.transformerToMain());
                }
            }
        }
        return null;
    }
}
