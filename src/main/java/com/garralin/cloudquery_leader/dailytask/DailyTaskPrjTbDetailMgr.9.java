package com.garralin.cloudquery_leader.dailytask;
import android.app.ProgressDialog;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garralin.cloudquery_gansu.R;
import com.garralin.cloudquery_leader.BaseLayout;
import com.garralin.cloudquery_leader.app.Common;
import com.garralin.cloudquery_leader.app.PubDef;
import com.garralin.cloudquery_leader.app.UserDbManager;
import com.garralin.cloudquery_leader.cloud.bean.CloudMod;
import com.garralin.cloudquery_leader.cloud.bean.CloudService;
import com.garralin.cloudquery_leader.cloud.bean.Constant;
import com.garralin.cloudquery_leader.cloud.db.CloudDbManager;
import com.garralin.cloudquery_leader.cloud.util.CloudUtil;
import com.garralin.cloudquery_leader.dailytask.bean.TaskDczfPrj;
import com.garralin.cloudquery_leader.dailytask.bean.TaskDczfTb;
import com.garralin.cloudquery_leader.dailytask.bean.TaskJflzFw;
import com.garralin.cloudquery_leader.dailytask.bean.TaskLzgdTb;
import com.garralin.cloudquery_leader.dailytask.bean.TaskPrj;
import com.garralin.cloudquery_leader.dailytask.bean.TaskWjbsTb;
import com.garralin.cloudquery_leader.dailytask.bean.TaskXcJgPrj;
import com.garralin.cloudquery_leader.dailytask.bean.TaskXcJgTb;
import com.garralin.cloudquery_leader.dailytask.bean.TaskXfjbTb;
import com.garralin.cloudquery_leader.dailytask.fragment.base.BaseFragment;
import com.garralin.cloudquery_leader.gallery.bean.Gallery;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.ConnectUtil;
import com.garralin.cloudquery_leader.util.MapUtil;
import com.garralin.cloudquery_leader.util.PhoneUtil;
import com.garralin.cloudquery_leader.util.RxJavaUtil;
import com.garralin.cloudquery_leader.util.ThreadUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.io.ParseException;
import com.vividsolutions.jts.io.WKBWriter;
import com.vividsolutions.jts.io.WKTReader;

import garralin.tdtlibrary.util.GeoPoint;

import h8.l_2;
import h8.m;
import h8.n_2;
import app.db2.TaskDao;
import video.VideoCallRequest;
import app.videocache.VideoDb;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import l8.g_2;

import app.dialog.SuccessDialog;

/**
 * This manages the detail view of a task project's gallery record. It sends video call requests
 * and cloud queries, then stores the results locally and updates the view.
 */
public class DailyTaskPrjTbDetailMgr extends BaseLayout implements View.OnClickListener, BaseFragment.OnKeyBoardLister {

    private ImageView task_detail_video_iv;
    private TextView task_detail_video_tv;
    private LinearLayout task_detail_video_ll;
    private StringBuffer error = new StringBuffer();
    //提示信息
    private StringBuffer strErr = new StringBuffer();
    private Gallery gallery;
    private TaskPrj taskPrj;
    //视频提交是否成功
    private boolean m_bVideoResult = false;
    //云查询提交是否成功
    private boolean m_bResult = false;
    //云查询行政区代码
    private StringBuffer strCloudAreaCode = new StringBuffer();
    //云查询位置名称
    private StringBuffer strLocationName = new StringBuffer();

    //云查询返回编号
    private StringBuffer returnId = new StringBuffer();
    private ProgressDialog mProgressDialog;

    private List<CloudService> cloudServices;
    private ImageView snapDetailIvCloud;

    /**
     * 发起视频请求
     */
    private void sendVideo() {
        // Both request methods refuse to run under an offline login before they check the network.
        if (!mApp.isOnlineLogin()) {
            ToastUtil.showMsg(mContext, "离线登录状态，不支持使用该功能!");
            return;
        }

        //判断网络是否可用
        if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
            return;
        }
        // The dialog is created lazily and reused for later requests.
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(mContext);
            Common.SetProgressDialog(mProgressDialog, 0);
        }
        mProgressDialog.setTitle("请求中...");
        mProgressDialog.show();
        // The request and local save run off the UI thread. The result is read back on the UI
        // thread through the m_bVideoResult field.
        ThreadUtil.runOnSubThreadC(new Runnable() {
            @Override
            public void run() {
                VideoCallRequest callRequest = new VideoCallRequest();
                callRequest.galleryId = gallery.getId();
                callRequest.bizId = taskPrj.getBizId();
                // The address depends on the project type: the survey address, the project name,
                // or else the gallery's tbbh.
                if (taskPrj instanceof TaskDczfPrj) {
                    TaskDczfPrj dczfPrj = (TaskDczfPrj) taskPrj;
                    callRequest.address = dczfPrj.getAddress();
                } else {
                    if (taskPrj instanceof TaskXcJgPrj) {
                        callRequest.address = taskPrj.getPrjName();
                    } else {
                        callRequest.address = gallery.getTbbh();
                    }
                }
                callRequest.prjId = taskPrj.getId();
                callRequest.bizName = TaskDao.getInstance(mContext).getBizNameById(taskPrj.getBizId(), strErr);
                callRequest.requestTime = String.valueOf(System.currentTimeMillis());
                callRequest.type = 1;
                StringBuffer returnID = new StringBuffer();
                // The request id is attached and the call saved locally only when the server
                // accepted the request.
                m_bVideoResult = mApp.getSurveyLogic().addVideoRequest(callRequest, returnID, strErr);
                if (m_bVideoResult) {
                    callRequest.requestId = returnID.toString();
                    m_bVideoResult = VideoDb.getInstance(mContext).saveVideoInfo(callRequest, strErr);
                }
                ThreadUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mProgressDialog.dismiss();
                        if (m_bVideoResult) {
                            ToastUtil.showMsg(mContext, "1分钟内将收到视频请求回复！");
                            task_detail_video_ll.setBackgroundResource(R.drawable.selector_audio_record_round_y);
                            task_detail_video_iv.setImageDrawable(mContext.getResources().getDrawable(R.drawable.video_wait));
                            task_detail_video_tv.setText("等待呼叫");
                        } else
                            ToastUtil.showMsg(mContext, "请求失败！" + strErr.toString());
                    }
                });
            }
        });
    }

    /**
     * 发起云查询
     */
    private void sendNewCloudQuery(Gallery newObj) {
        if (!mApp.isOnlineLogin()) {
            ToastUtil.showMsg(mContext, "离线登录状态，不支持使用该功能!");
            return;
        }

        //判断网络是否可用
        if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
            return;
        }
        // The service list is rebuilt from the cloud nodes on every call, and this field is what
        // the background emitter iterates.
        cloudServices = CloudUtil.getCloudServicesFromNodes(mApp.getCloudNodeList());
        if (CollectionUtil.isEmpty(cloudServices)) {
            ToastUtil.showMsg(mContext, mContext.getResources().getString(R.string.no_cloud_query_item_tips));
            return;
        }
        // Shape1 is used when present. Otherwise the geometry falls back to shape.
        String shape = newObj.getShape1();
        if (TextUtils.isEmpty(shape)) {
            shape = newObj.getShape();
        }

        WKTReader reader = new WKTReader();
        WKBWriter writer = new WKBWriter();
        byte[] wkb;
        Geometry geometry;
        try {
            geometry = reader.read(shape);
            wkb = writer.write(geometry);
        } catch (ParseException e) {
            e.printStackTrace();
            ToastUtil.showMsg(mContext, "获取多边形信息失败：" + e.getMessage());
            return;
        }
        // A null geometry from the reader is treated as a failure, just like a parse error.
        if (geometry == null) {
            ToastUtil.showMsg(mContext, "获取多边形失败");
            return;
        }
        ArrayList<GeoPoint> geoPointArryList = MapUtil.getGeoPointList(geometry);
        long sumX = 0;
        long sumY = 0;
        double centerX = 0;
        double centerY = 0;
        if (geoPointArryList != null && geoPointArryList.size() != 0) {
            if (geoPointArryList.size() != 0) {
                for (GeoPoint g : geoPointArryList) {
                    sumX += g.mLat;
                    sumY += g.mLon;
                }
            }
            // The sums are longs, so each division by the point count is integer division and
            // drops the remainder before scaling by 1E6. For example, sums of 79800001 over 2
            // points give 39900000, then 39.9. The result is the mean of the vertices, not the
            // area centroid. With no points the centre stays at 0,0.
            centerX = (sumX / geoPointArryList.size()) / 1E6;
            centerY = (sumY / geoPointArryList.size()) / 1E6;
        }

        //面积(平方米)
        double dbArea = MapUtil.getArea(shape);
        // Converts square metres to mu at 666.66 m² per mu, rounded half-up to 2 decimals. For
        // example, 6666.6 m² gives 10.00 mu.
        double mu = dbArea / 666.66;
        BigDecimal decimalReign = new BigDecimal(mu);
        decimalReign = decimalReign.setScale(2, BigDecimal.ROUND_HALF_UP);

        String time = Constant.SDF_REQUESTTIME_DB.format(new Date());
        // Every service in this submission shares one request id, but each one gets its own
        // temporary record id.
        String batchRequestId = UUID.randomUUID().toString();
        for (CloudService cloudService : cloudServices) {
            cloudService.id = UUID.randomUUID().toString();
            cloudService.requestId = batchRequestId;
            cloudService.bh = "";
            // Only tablets override the picture size. On other devices the size from the node list
            // is kept.
            if (PhoneUtil.isPad(mContext)) {
                cloudService.picWidth = 530;
                cloudService.picHeight = 426;
            }
            cloudService.type = 2;
            cloudService.isCoorTrans = 0;
            cloudService.wkt = geometry.toText();
            cloudService.shape = wkb;
            cloudService.mj = decimalReign.doubleValue();
            // This is the radius of a circle whose area equals the rounded mu figure, not the
            // square-metre area. For example, 3.14 mu gives a radius of about 1.0.
            cloudService.radius = (float) Math.sqrt(Float.parseFloat(String.valueOf(decimalReign)) / Math.PI);
            cloudService.centerLat = centerX * 1.0;//中心点纬度
            cloudService.centerLon = centerY * 1.0;
            cloudService.requestTime = time;

            cloudService.mod = CloudMod.Gallery.getValue();
            cloudService.typeMark = 0;
        }

        // The progress dialog is shared with sendVideo. If it is created here, the Common styling
        // is not applied.
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(mContext);
        }
        mProgressDialog.setTitle("请稍后...");
        mProgressDialog.show();
        l_2.e(new n_2<List<CloudService>>(){
            @Override
            public void a(m<List<CloudService>> emitter) throws Exception {
                boolean isSuccess = true;
                for (CloudService service : cloudServices) {
                    String param = CloudUtil.changeNotArrayDateToJson(service);
                    // The area code, location name and return id buffers are filled by this call
                    // and read straight after it, before the next service.
                    m_bResult = mApp.getSurveyLogic().addNewCloudQuery(service.id,
                            service.nodeId, service.requestId, service.tag, service.typeMark,
                            service.bh, param, service.centerLon, service.centerLat,
                            CloudMod.valueOf(service.mod), strCloudAreaCode, strLocationName, returnId, strErr);
                    if (!m_bResult) {
                        // The first failed service stops the loop. Services sent before it are not
                        // stored locally, because onNext is never emitted.
                        emitter.onError(new Throwable("新增云查询请求失败：" + strErr));
                        isSuccess = false;
                        break;
                    }
                    PubDef.CountyInfo county = new PubDef.CountyInfo();
                    // The region name is filled in only when the returned area code matches a
                    // county. The code and location name are copied either way.
                    boolean found = UserDbManager.getInstance(mContext).getCountyNameByCode(strCloudAreaCode.toString(), county, strErr);
                    if (found) {
                        service.regionName = county.name;
                    }
                    service.regionCode = strCloudAreaCode.toString();
                    service.locationName = strLocationName.toString();
                    if (CloudDbManager.getInstance(mContext).isExistCloudId(service.id, strErr))
                        CloudDbManager.getInstance(mContext).delCloudServiceFromDb(service.id, strErr);
                    // The temporary id is replaced by the id the server returned. Any local row
                    // stored under the temporary id is deleted first, so no stale row is left
                    // behind.
                    service.id = returnId.toString();
                }
                // This guard keeps onNext and onComplete from being emitted after onError.
                if (isSuccess) {
                    emitter.onNext(cloudServices);
                    emitter.onComplete();
                }
            }
        }).b(RxJavaUtil.transformerToMain())
                .D(new g_2<List<CloudService>>() {
                    @Override
                    public void accept(List<CloudService> cloudServices) throws Exception {
                        // Rows are written with state 0 only after every server call has
                        // succeeded.
                        for (CloudService service : cloudServices) {
                            service.state = 0;
                            CloudDbManager.getInstance(mContext).addNewCloudToDb(service, strErr);
                        }
                        mProgressDialog.dismiss();
                        final SuccessDialog successDialog = new SuccessDialog(mContext);
                        successDialog.setCancelable(false);
                        successDialog.setCanceledOnTouchOutside(false);
                        successDialog.show();
                        // The success dialog cannot be cancelled by the user and is dismissed
                        // automatically 3000 ms later.
                        l_2.H(3000L, TimeUnit.MILLISECONDS)
                                .x(j8.a_2.a())
                                .C(new g_2<Long>() {
                                    @Override
                                    public void accept(Long aLong) throws Exception {
                                        successDialog.dismiss();
                                    }
                                });
                        // All services share the batch request id, so the first non-empty one is
                        // the id the record is linked to.
                        for (CloudService c : cloudServices) {
                            if (!TextUtils.isEmpty(c.requestId)) {
                                newObj.setRequestId(c.requestId);
                                break;
                            }
                        }

                        if (newObj instanceof TaskXcJgTb) {
                            boolean result;
                            // For this type, the save method depends on the project's biz id. Any
                            // biz id other than "3" or "4" saves nothing and only logs.
                            if (taskPrj.getBizId().equals("3")) {
                                result = TaskDao.getInstance(mContext).insertRcxcTbToDb((TaskXcJgTb) newObj, error);
                            } else {
                                if (taskPrj.getBizId().equals("4")) {
                                    result = TaskDao.getInstance(mContext).saveXmjgTb((TaskXcJgTb) newObj, error);
                                } else {
                                    result = false;
                                }
                            }
                            if (!result) {
                                Log.e("haha", "accept: " + error);
                            }
                        } else if (newObj instanceof TaskWjbsTb) {
                            if (!TaskDao.getInstance(mContext).saveWjbsTb((TaskWjbsTb) newObj, error)) {
                                Log.e("haha", "accept: " + error);
                            }
                        } else if (newObj instanceof TaskXfjbTb) {
                            if (!TaskDao.getInstance(mContext).saveXfjbTb((TaskXfjbTb) newObj, error)) {
                                Log.e("haha", "accept: " + error);
                            }
                        } else if (newObj instanceof TaskDczfTb) {
                            if (!TaskDao.getInstance(mContext).insertDczfTb((TaskDczfTb) newObj, true, error)) {
                                Log.e("haha", "accept: " + error);
                            }
                        } else if (newObj instanceof TaskLzgdTb) {
                            if (!TaskDao.getInstance(mContext).insertLzgdTb((TaskLzgdTb) newObj, true, error)) {
                                Log.e("haha", "accept: " + error);
                            }
                        } else if (newObj instanceof TaskJflzFw) {
                            if (!TaskDao.getInstance(mContext).saveLzgdTb((TaskJflzFw) newObj, true, error)) {
                                Log.e("haha", "accept: " + error);
                            }
                        } else {
                            if (!TaskDao.getInstance(mContext).saveAppTask(newObj, error)) {
                                Log.e("haha", "accept: " + error);
                            }
                        }

                        if (snapDetailIvCloud != null) {
                            snapDetailIvCloud.setImageResource(R.drawable.new_cloud_ing_icon_translucent);
                        }
                        // The list is refreshed only when the apply flag was cleared successfully.
                        // Otherwise the error is shown as a toast.
                        if (!TaskDao.getInstance(mContext).updateIsApplyById(newObj.getId(),
                                false, error)) {
                            Toast.makeText(mContext, error.toString(), Toast.LENGTH_SHORT).show();
                        } else {
                            refreshListDatas();
                        }
                        // The last-modify time is stored as epoch milliseconds in a string.
                        newObj.setLastModifyTime(String.valueOf(System.currentTimeMillis()));
                        if (!TaskDao.getInstance(mContext).updateLastModifyTimeById(newObj.getBizid(), newObj.getId(), newObj.getLastModifyTime(), error)) {
                            Log.e("haha", "accept: " + error);
                        }
                    }
                }, new g_2<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        mProgressDialog.dismiss();
                        // The server's permission text arrives inside strErr, which is part of the
                        // error message, so it is matched by substring.
                        if (throwable.getMessage().contains("云查询权限范围")) {
                            ToastUtil.showMsgInCenterLongLager(mContext, "请在您所在的辖区权限范围内操作",
                                    17);
                        } else {
                            ToastUtil.showMsgLongTime(mContext, "云查询请求失败："
                                    + throwable.getMessage());
                        }
                    }
                });
    }

    /**
     * This opens the system chooser so the user picks which app shares the link as plain text.
     */
    private void shareLink(String link) {
        /**
         * EXTRA_SUBJCET代表附加信息的标题(例如发送到邮件时作为邮件标题)
         * Intent.EXTRA_TEXT 指定要发送内容
         */
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, "f分享");
        intent.putExtra(Intent.EXTRA_TEXT, link);

        //设置弹出框标题
        intent = Intent.createChooser(intent, "分享");
        mContext.startActivity(intent);
    }

}
