package com.garralin.cloudquery_leader.gallery.quicksnap;

import android.app.Dialog;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.garralin.cloudquery_leader.BaseLayout;
import com.garralin.cloudquery_leader.app.SurveyApp;
import com.garralin.cloudquery_leader.cloud.CloudServicesMgr;
import com.garralin.cloudquery_leader.cloud.bean.CloudService;
import com.garralin.cloudquery_leader.cloud.db.CloudDbManager;
import com.garralin.cloudquery_leader.gallery.bean.Gallery;
import com.garralin.cloudquery_leader.gallery.bean.Media;
import com.garralin.cloudquery_leader.gallery.bean.OperRecord;
import com.garralin.cloudquery_leader.gallery.bean.SynGalleryNetBean;
import com.garralin.cloudquery_leader.gallery.netbean.OperRecordListNetBean;
import com.garralin.cloudquery_leader.net.OkhttpUtils;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.FileUtil;
import com.garralin.cloudquery_leader.util.LogUtils;
import com.garralin.cloudquery_leader.util.RxJavaUtil;
import com.garralin.cloudquery_leader.util.SharedPrefrencesUtil;
import com.garralin.cloudquery_leader.util.StringUtil;
import com.garralin.cloudquery_leader.view.DataExportDialog;

import h8.l_2;
import h8.o_2;

import io.reactivex.disposables.Disposable;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import app.db2.UptmpDbManager;
import app.db2.TaskDao;

public class QuickSnapMgr extends BaseLayout implements View.OnClickListener{

    private int currentNum;
    private int totalSize;

    /**
     * 同步过程中进度弹窗
     */
    DataExportDialog uploadDialog;
    StringBuffer error = new StringBuffer();
    List<Gallery> uploadgalleries;
    private boolean continueSyn = true;
    private Disposable synDisposable;
    public Handler handler;
    /**
     * Applies one downloaded operation record to the local store and fetches its cloud results.
     * objtype 1 is a record and 3 is an image; opttype 1 adds, 2 updates and 3 deletes. It always
     * returns true, and every failure is thrown as an Exception carrying the error text. Unknown
     * types fall through to the final return without doing anything.
     */
    private boolean synDownIncrementGallery(OperRecordListNetBean.OperRecordNetBean gallery, List<OperRecord> galleryList) throws Exception {
        if(gallery.getObjtype() == 1) {//记录
            if(gallery.getOpttype() == 1) {//新增
                //1、保存记录
                if(!TaskDao.getInstance(mContext).insertGalleryFromOperRecord(gallery, error)){
                    Log.e("haha", "synIncrement: "+ error );
                    throw new Exception(error.toString());
                }

                //2、下载
                Gallery gallery2 = gallery.getGallery();
                if(gallery2 != null) {
                    // Lookup by requestId is used only when both cloudId and webCloudId are empty,
                    // whatever vipCloudId holds.
                    if(!TextUtils.isEmpty(gallery2.getRequestId()) && TextUtils.isEmpty(gallery2.getCloudId())  && TextUtils.isEmpty(gallery2.getWebCloudId())) {
                        //按requestId查询
                        synGalleryCloudByRequestId(gallery2.getRequestId(), gallery2.getId());
                    }
                    else {
                        // cloudId and vipCloudId are both tried. Empty ids return at once inside
                        // synGalleryCloud. webCloudId is tried only when both of them are empty.
                        synGalleryCloud(gallery2.getCloudId(), gallery2.getId());
                        synGalleryCloud(gallery2.getVipCloudId(), gallery2.getId());
                        if(TextUtils.isEmpty(gallery2.getCloudId()) && TextUtils.isEmpty(gallery2.getVipCloudId())) {
                            //网页端查询
                            synGalleryCloud(gallery2.getWebCloudId(), gallery2.getId());
                        }
                    }
                }

                return true;
            }
            else if(gallery.getOpttype() == 2) {//更新
                //1、保存到数据库
                if(!CollectionUtil.isNotEmpty(galleryList)) {//没有上传记录,直接保存
                    if(!TaskDao.getInstance(mContext).applyGalleryRecord(gallery, null, error)) {//应用
                        Log.e("haha", "synIncrement: "+ error );
                        throw new Exception(error.toString());
                    }

                    //2、下载
                    Gallery gallery2 = gallery.getGallery();
                    if(gallery2 != null) {
                        if(!TextUtils.isEmpty(gallery2.getRequestId()) && TextUtils.isEmpty(gallery2.getCloudId())  && TextUtils.isEmpty(gallery2.getWebCloudId())) {
                            //按requestId查询
                            synGalleryCloudByRequestId(gallery2.getRequestId(), gallery2.getId());
                        }
                        else {
                            synGalleryCloud(gallery2.getCloudId(), gallery2.getId());
                            synGalleryCloud(gallery2.getVipCloudId(), gallery2.getId());
                            if(TextUtils.isEmpty(gallery2.getCloudId()) && TextUtils.isEmpty(gallery2.getVipCloudId())) {
                                //网页端查询
                                synGalleryCloud(gallery2.getWebCloudId(), gallery2.getId());
                            }
                        }
                    }

                    return true;
                }

                boolean isExist = false;
                //有上传记录
                for (OperRecord row : galleryList) {
                    if(row.getObjType() == 1) {//调查
                        if(row.getObjId().equals(gallery.getObjid())) {//id相同
                            // A pending local delete of the same object wins, and the incoming
                            // update is dropped.
                            if(row.getOperType() == 3) {//删除的，无需处理
                                return true;
                            }
                            else if(row.getOperType() == 2) {//更新
                                long uploadTime = StringUtil.getLong(row.getOperTime());
                                long downTime = StringUtil.getLong(gallery.getOpttime());
                                // A local update that is strictly newer than the incoming one is
                                // kept. With equal times the incoming record is applied. Both
                                // times are compared as numbers parsed by StringUtil.getLong.
                                if(uploadTime > downTime) {//本地记录的更新比较新，不用处理
                                    return true;
                                }
                                //应用
                                if(!TaskDao.getInstance(mContext).applyGalleryRecord(gallery, row.getId(), error)) {//应用
                                    Log.e("haha", "synIncrement: "+ error );
                                    throw new Exception(error.toString());
                                }

                                //下载
                                Gallery gallery2 = gallery.getGallery();
                                if(gallery2 != null) {
                                    if(!TextUtils.isEmpty(gallery2.getRequestId()) && TextUtils.isEmpty(gallery2.getCloudId())  && TextUtils.isEmpty(gallery2.getWebCloudId())) {
                                        //按requestId查询
                                        synGalleryCloudByRequestId(gallery2.getRequestId(), gallery2.getId());
                                    }
                                    else {
                                        synGalleryCloud(gallery2.getCloudId(), gallery2.getId());
                                        synGalleryCloud(gallery2.getVipCloudId(), gallery2.getId());
                                        if(TextUtils.isEmpty(gallery2.getCloudId()) && TextUtils.isEmpty(gallery2.getVipCloudId())) {
                                            //网页端查询
                                            synGalleryCloud(gallery2.getWebCloudId(), gallery2.getId());
                                        }
                                    }
                                }
                                return true;
                            }
                            // A matching local record whose operation is neither update nor delete
                            // only marks the object as existing. The incoming update is then not
                            // applied, and the method reaches the final return true.
                            isExist = true;
                        }
                    }
                }

                if(!isExist) {
                    //保存到数据库
                    if(!TaskDao.getInstance(mContext).applyGalleryRecord(gallery, null, error)){
                        Log.e("haha", "synIncrement: "+ error );
                        throw new Exception(error.toString());
                    }

                    //2、下载
                    Gallery gallery2 = gallery.getGallery();
                    if(gallery2 != null) {
                        if(!TextUtils.isEmpty(gallery2.getRequestId()) && TextUtils.isEmpty(gallery2.getCloudId())  && TextUtils.isEmpty(gallery2.getWebCloudId())) {
                            //按requestId查询
                            synGalleryCloudByRequestId(gallery2.getRequestId(), gallery2.getId());
                        }
                        else {
                            synGalleryCloud(gallery2.getCloudId(), gallery2.getId());
                            synGalleryCloud(gallery2.getVipCloudId(), gallery2.getId());
                            if(TextUtils.isEmpty(gallery2.getCloudId()) && TextUtils.isEmpty(gallery2.getVipCloudId())) {
                                //网页端查询
                                synGalleryCloud(gallery2.getWebCloudId(), gallery2.getId());
                            }
                        }
                    }

                    return true;
                }
            }
            else if(gallery.getOpttype() == 3) {//删除
                //从数据库中删除
                if(!TaskDao.getInstance(mContext).processInTransaction(gallery.getObjid(), error)){
                    Log.e("haha", "synIncrement: "+ error );
                    throw new Exception(error.toString());
                }
                return true;
            }

        }
        else if(gallery.getObjtype() == 3) {//图片
            if(gallery.getOpttype() == 1) {//新增
                Media imgRow = gallery.getMedia();
                if(imgRow == null) {
                    return true;
                }

                //下载图片,保存路径
                Object checked = SharedPrefrencesUtil.getData(mContext, "user", "SP_SNAP", 1);
                if((Integer) checked == 2) {
                    if(!TextUtils.isEmpty(imgRow.getServerpath())) {
                        String path = SurveyApp.USER_PATH + File.separator + "gallery" + File.separator
                                + "media" + File.separator + imgRow.getGalleryOrDailyTaskId();
                        // The extension follows the media type: 2 gives .mp4, 3 gives .mp3, and
                        // anything else gives .jpg.
                        String ext = ".jpg";
                        int type = imgRow.getType();
                        if(type == 2) {
                            ext = ".mp4";
                        }
                        else if(type == 3) {
                            ext = ".mp3";
                        }

                        // The millisecond timestamp keeps names unique per download. For example,
                        // id g1 at 1700000000000 with type 1 gives g1_1700000000000.jpg.
                        String fileName = imgRow.getGalleryOrDailyTaskId() + "_" + System.currentTimeMillis() + ext;
                        if(mApp.getSurveyLogic().downloadFile(imgRow.getServerpath(), fileName, path, error)) {
                            imgRow.setLocalPath(path + File.separator + fileName);
                            imgRow.setApplied(true);
                        }
                    }
                }

                if(!TaskDao.getInstance(mContext).saveMediaToDb(imgRow, null, false, error)){
                    Log.e("haha", "synIncrement: "+ error );
                    throw new Exception(error.toString());
                }

                return true;
            }
            else if(gallery.getOpttype() == 3) {//删除
                //从数据库中删除
                if(!TaskDao.getInstance(mContext).importAll(gallery.getObjid(), gallery.getParentobjid(), error)){
                    Log.e("haha", "synIncrement: "+ error );
                    throw new Exception(error.toString());
                }
                return true;
            }
        }

        return true;
    }

    /**
     * Shared failure path. It closes the progress dialog, shows the message and sets
     * NEED_LOOP_NEW_CLOUD_RESULT, the same as a successful or cancelled sync.
     */
    final void synFailed(CharSequence msg) {
        if(uploadDialog != null) {
            uploadDialog.dismiss();
        }
        Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
        CloudServicesMgr.NEED_LOOP_NEW_CLOUD_RESULT = true;
    }


    /**
     * 获取全量信息
     */
    private void synFullVolume2() {
        // Only page 1 is requested, with 30000 rows, so at most 30000 server records are synced
        // per run.
        final Disposable subscription = OkhttpUtils.getInstance().requestPlain(mApp.getSurveyLogic().getUrlPrefix(), "/jctb/getBasicListForApp.action?page=1&rows=30000")
                .b(RxJavaUtil.transformerToMain())
                .D(new l8.g_2<String>() {
                    @Override
                    public void accept(String json) throws Exception {//更新前台显示
                        SynGalleryNetBean bean = JSON.parseObject(json, SynGalleryNetBean.class);
                        if(bean != null) {
                            if(!bean.getStatus().equalsIgnoreCase("OK")) {
                                throw new Exception("获取信息失败：" + bean.getMessage());
                            }
                            else {
                                List<SynGalleryNetBean.RowsBean> rows = bean.getRows();
                                if(rows == null) {
                                    rows = new ArrayList<>();
                                }
                                //加入本地记录
                                List<SynGalleryNetBean.RowsBean> rows2 = new ArrayList<>();
                                // Local records are collected against the server rows and appended
                                // after them. The progress total therefore counts both lists.
                                if(!TaskDao.getInstance(mContext).loadNewGalleryFromDb(rows2, rows, error)) {
                                    throw new Exception("获取本地信息失败：" + error);
                                }

                                rows.addAll(rows2);

                                uploadDialog.updateProgress(0, rows.size());
                                //发送到下面进行同步
                                synGallerys(rows);

                            }
                        }
                        else {
                            throw new Exception("解析json失败：" + json);
                        }
                    }
                }, new l8.g_2<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        synFailed(throwable.getMessage());
                    }
                });

        // The list request is captured here, but synDisposable is read when the click happens.
        // Cancel therefore also stops a per-row sync that started after this listener was set.
        uploadDialog.setCancelListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if((subscription != null) && !subscription.isDisposed()) {
                    subscription.dispose();
                }

                if((synDisposable != null) && !synDisposable.isDisposed()) {
                    synDisposable.dispose();
                }

                if(uploadDialog != null) {
                    uploadDialog.dismiss();
                }
                CloudServicesMgr.NEED_LOOP_NEW_CLOUD_RESULT = true;
                initDatas();
            }
        });
    }

    /**
     * 从服务器下载云查询记录
     * @throws Exception
     */
    private void synGalleryCloud(final String cloudId, final String gallerId) throws Exception {
        // An empty id is a no-op, so callers pass unset cloud ids without checking.
        if(TextUtils.isEmpty(cloudId)) {
            return;
        }

        // Cloud ids already stored locally are skipped, so repeated syncs do not download them
        // again.
        if(!CloudDbManager.getInstance(mContext).isExistCloudId(cloudId, error)) {
            final CloudService cloudService = mApp.getSurveyLogic().getCloudResultById(cloudId, error);
            if(cloudService != null) {
                cloudService.type = 2;
                cloudService.state = 0;
                cloudService.missionId = gallerId;
                // The cloud record is stored before its result is downloaded. Any later download
                // or import failure is only logged and returned, and the stored id makes the next
                // sync skip it.
                if(!CloudDbManager.getInstance(mContext).addNewCloudToDb(cloudService, error)) {
                    Log.e("haha", "synGalleryCloud : " + error);
                    throw new Exception("云查询写入失败：" + error);
                }
                else {
                    // The literal string "null" is treated the same as a missing URL.
                    if(TextUtils.isEmpty(cloudService.url) || "null".equals(cloudService.url)) {
                        //没有下载链接，则需要去云服务获取
                        cloudService.url = mApp.getSurveyLogic().getCloudServiceDbUrl(cloudService.requestId, cloudService.tag, error);
                        if(TextUtils.isEmpty(cloudService.url)) {
                            return;
                        }
                    }

                    // Download and import failures are logged but not thrown, so the surrounding
                    // gallery sync carries on.
                    if(! mApp.getSurveyLogic().downloadCloudResult(cloudService.id, cloudService.url, error)) {

                        Log.e("haha", "synGalleryCloud downloadCloudResult: " + error);
                        return;
                    }
                    else if (!FileUtil.isFileExist(SurveyApp.CLOUD_TEMP_PATH + File.separator + cloudService.id + ".db")) {

                        Log.e("haha", "synGalleryCloud: 数据下载失败" );
                        return;
                    }

                    try {
                        long len =  FileUtil.getFileSize(SurveyApp.CLOUD_TEMP_PATH + File.separator + cloudService.id + ".db");
                        // A zero-length result file means the server had no data. The record is
                        // marked with state 3 and nothing is imported.
                        if(len == 0) {
                            cloudService.state = 3;
                            if(!CloudDbManager.getInstance(mContext).updateCloudAnalyzeState(cloudService, error)){
                                Log.e("haha", "run: " + error);
                            }
                            //文件为空，服务器没数据
                            return;
                        }
                    } catch (IOException e) {
                        Log.e("haha", "synGalleryCloud: 获取文件大小失败："  + e.getMessage());
                        return;
                    }

                    //导入
                    if(!CloudDbManager.getInstance(mContext).importCloudFromDownload(mApp.getCloudNodeList(), SurveyApp.CLOUD_TEMP_PATH + File.separator + cloudService.id + ".db", error)) {

                        Log.e("haha", "synGalleryCloud: 云查询数据导入失败：" + error );
                        return;
                    }
                }
            }
            else {
                // A null result throws only when error already holds text. A null result with an
                // empty buffer is treated as no record.
                if(error.length() > 0) {
                    throw new Exception("获取云查询信息失败：" + error);
                }
            }
        }
    }

    /**
     * 按请求id查询下载云查询记录
     * @param requesetId
     * @param gallerId
     * @throws Exception
     */
    private void synGalleryCloudByRequestId(final String requesetId, final String gallerId) throws Exception {
        if(TextUtils.isEmpty(requesetId)) {
            return;
        }

        List<CloudService> cloudServices = new ArrayList<>();
        // A failed lookup by requestId is deliberately not treated as an error.
        if(!mApp.getSurveyLogic().getCloudServicesByRequestId(requesetId, cloudServices, error)) {
            //获取失败时不作为错误处理
            return;
        }

        if(CollectionUtil.isEmpty(cloudServices)) {
            return;
        }

        // Each service id goes through synGalleryCloud, so ids already stored locally are skipped.
        for (CloudService service:cloudServices) {
            synGalleryCloud(service.id, gallerId);
        }
    }


    /**********************同步网上的信息（上传图片）************************************************************/
    /**
     * 通过服务器返回的调查列表同步图片等信息
     * @param rowsBeans
     */
    private void synGallerys(List<SynGalleryNetBean.RowsBean> rowsBeans) {
        // An empty list finishes the sync at once and creates no synDisposable.
        if(CollectionUtil.isEmpty(rowsBeans)) {
            if(uploadDialog != null) {
                uploadDialog.dismiss();
            }
            Toast.makeText(mContext, "个人云盘没有上传数据！", Toast.LENGTH_SHORT).show();
            CloudServicesMgr.NEED_LOOP_NEW_CLOUD_RESULT = true;
            return;
        }
        // Progress counters are reset for this run. Completion is detected when currentNum reaches
        // totalSize.
        totalSize = rowsBeans.size();
        currentNum = 0;
        // The first stage decides, row by row, whether local changes must be uploaded. The second
        // stage downloads the rows that need no upload.
        synDisposable = l_2.r(rowsBeans)
                .w(new l8.h_2<SynGalleryNetBean.RowsBean, SynGalleryNetBean.RowsBean>() {
                    @Override
                    public SynGalleryNetBean.RowsBean apply(SynGalleryNetBean.RowsBean rowsBean) throws Exception {
                        Log.i("haha", "syn map: " + currentNum + ", " + (Looper.getMainLooper() == Looper.myLooper()));
                        long galleryOptTime = rowsBean.getTime();
                        String galleryId = rowsBean.getId();

                        //检查该调查的图片是否已经处理
                        boolean checkNeedUpload = TaskDao.getInstance(mContext).checkNeedUpload(galleryId, "" + galleryOptTime, error);
                        // error is a shared buffer, so any text in it after the check aborts the
                        // whole sync.
                        if(error.length() > 0) {
                            throw new Exception("检测上传失败：" + error);
                        }
                        //该记录的图片等未处理,需处理
                        if(checkNeedUpload || rowsBean.isNeedUpload()) {
                            rowsBean.setNeedUpload(true);

                            Gallery gallery = new Gallery();
                            gallery.setId(galleryId);
                            //获取调查信息
                            if(!TaskDao.getInstance(mContext).getGalleryByIdFromDb(gallery, error)){
                                throw new Exception("获取云调查信息失败：" + error);
                            }

                            //构建数据库文件并上传

                            boolean uploaded = false;
                            // Spins until continueSyn is true, then claims it by setting it false
                            // before exporting, so only one export and upload runs at a time. The
                            // shown code never sets it back to true, so the next row needing
                            // upload waits here until something else resets the flag.
                            while(!uploaded) {
                                if(continueSyn) {
                                    // uploadgalleries must be non-null before this runs. It is
                                    // reused as a one-element list for each upload.
                                    uploadgalleries.clear();
                                    uploadgalleries.add(gallery);

                                    continueSyn = false;
                                    if(!UptmpDbManager.getInstance(mContext).exportGalleryToUptmpDb(error, null, uploadgalleries, null)) {
                                        throw new Exception(error.toString());
                                    }

                                    try {
                                        // Upload progress is reported through handler. Whatever
                                        // text ends up in error is stored on the row rather than
                                        // thrown, and only an exception fails the sync.
                                        UptmpDbManager.getInstance(mContext).uploadToServer(mApp, null, 1, false, uploadgalleries, null, handler, error);
                                        uploaded = true;

                                        rowsBean.setUploadStr(error.toString());
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        throw new Exception("同步失败：" + e.getMessage());
                                    }
                                }
                            }


                        }

                        return rowsBean;
                    }
                }).n(new l8.h_2<SynGalleryNetBean.RowsBean, o_2<SynGalleryNetBean.RowsBean>>() {
                    @Override
                    public o_2<SynGalleryNetBean.RowsBean> apply(SynGalleryNetBean.RowsBean rowsBean) throws Exception {
                        Log.i("haha", "syn flatMap: " + currentNum + ", " + (Looper.getMainLooper() == Looper.myLooper()));
                        // Rows that were uploaded skip saving from the network and fetching cloud
                        // results.
                        if(!rowsBean.isNeedUpload()) {
                            Gallery gallery = new Gallery();
                            if(!TaskDao.getInstance(mContext).saveGalleryFromNet(rowsBean, gallery, error)) {
                                LogUtils.e("syn", error.toString());
                                throw new Exception(error.toString());
                            }
                            else {
                                if(!TextUtils.isEmpty(gallery.getRequestId()) && TextUtils.isEmpty(gallery.getCloudId())  && TextUtils.isEmpty(gallery.getWebCloudId())) {
                                    //按requestId查询
                                    synGalleryCloudByRequestId(gallery.getRequestId(), gallery.getId());
                                }
                                else {
                                    synGalleryCloud(gallery.getCloudId(), gallery.getId());
                                    synGalleryCloud(gallery.getVipCloudId(), gallery.getId());
                                    if(TextUtils.isEmpty(gallery.getCloudId()) && TextUtils.isEmpty(gallery.getVipCloudId())) {
                                        //网页端查询
                                        synGalleryCloud(gallery.getWebCloudId(), gallery.getId());
                                    }
                                }
                            }
                        }

                        return l_2.v(rowsBean);
                    }
                })
                .b(RxJavaUtil.transformerToMain())
                .D(new l8.g_2<SynGalleryNetBean.RowsBean>() {
                    @Override
                    public void accept(SynGalleryNetBean.RowsBean rowsBean) throws Exception {
                        Log.i("haha", "syn subscribe: " + currentNum + ", " + (Looper.getMainLooper() == Looper.myLooper()));
                        // Every row that reaches this point counts, including skipped ones. For
                        // example, 30 rows finish on the 30th. An exception in any stage ends the
                        // stream through the error path, so completion never runs.
                        currentNum ++;

                        // The completion steps, including the success flag, run only while
                        // uploadDialog is set.
                        if(uploadDialog != null) {
                            uploadDialog.updateProgress(currentNum, totalSize);
                            if(currentNum == totalSize) {
                                //同步成功，赋值成功标志
                                String transactionId = System.currentTimeMillis() + "";
                                if(!TaskDao.getInstance(mContext).runInTransaction(transactionId, error)) {
                                    Log.e("haha", "run: " + error);
                                }

                                uploadDialog.dismiss();
                                Toast.makeText(mContext, "同步完成！", Toast.LENGTH_SHORT).show();
                                CloudServicesMgr.NEED_LOOP_NEW_CLOUD_RESULT = true;
                                initDatas();
                            }
                        }
                    }
                }, new l8.g_2<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        synFailed("同步失败：" + throwable.getMessage());
                    }
                });
    }
}
