package com.garralin.cloudquery_leader.dailytask;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;
import com.garralin.cloudquery_leader.BaseLayout;
import com.garralin.cloudquery_leader.MainActivity;
import com.garralin.cloudquery_leader.MgrRegistry;
import com.garralin.cloudquery_leader.cloud.bean.CloudService;
import com.garralin.cloudquery_leader.cloud.bean.Constant;
import com.garralin.cloudquery_leader.cloud.db.CloudDbManager;
import com.garralin.cloudquery_leader.dailytask.bean.TaskDczfTb;
import com.garralin.cloudquery_leader.dailytask.bean.TaskJflzFw;
import com.garralin.cloudquery_leader.dailytask.bean.TaskLzgdTb;
import com.garralin.cloudquery_leader.dailytask.bean.TaskPrj;
import com.garralin.cloudquery_leader.dailytask.bean.TaskWjbsTb;
import com.garralin.cloudquery_leader.dailytask.bean.TaskXcJgTb;
import com.garralin.cloudquery_leader.dailytask.bean.TaskXfjbTb;
import com.garralin.cloudquery_leader.dailytask.bean.XfjbBackEntitiy;
import com.garralin.cloudquery_leader.dailytask.fragment.base.BaseFragment;
import com.garralin.cloudquery_leader.gallery.bean.Gallery;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.GpsUtils;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.cloudquery_leader.view.DataExportDialog;
import com.garralin.cloudquery_leader.workmate.db.ChatDbManager;
import com.garralin.mobile.projections.Projection;

import app.db2.TaskDao;
import app.db2.UptmpDbManager;
import app.dialog.SuccessDialog;
import h8.l_2;
import java.text.ParseException;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;
import l8.g_2;

public class DailyTaskPrjTbDetailMgr extends BaseLayout implements View.OnClickListener, BaseFragment.OnKeyBoardLister {
    private DataExportDialog uploadDialog;
    private ProgressDialog mProgressDialog;
    /**
     * Neither buffer is cleared here, so text from earlier failures stays in later messages.
     */
    private StringBuffer error = new StringBuffer();
    private StringBuffer strErr = new StringBuffer();
    /**
     * Case 2 stores the returned cloud record and links it to the gallery only when this is true.
     */
    private boolean m_bResult = false;

    public DailyTaskPrjTbDetailMgr(Context context, ViewGroup group, MgrRegistry registry) {
        super(context, group, registry);
        // The context must be a MainActivity, or this cast throws.
        m_proj = ((MainActivity) context).getBaseProjection2();
        mGpsUtils = GpsUtils.getInstance(mContext);
    }

    /**
     * Runs on the thread that builds this object. Codes: 2 ends a cloud query, 11 ends an upload,
     * 12 carries an upload error string, 13 carries upload progress.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // The progress dialog is dismissed and the success dialog shown whether or not the
                // result is stored.
                case 2:
                    mProgressDialog.dismiss();
                    if (m_bResult) {
                        final CloudService obj = (CloudService) msg.obj;
                        // State is reset to 0 before the record is written to the cloud database.
                        obj.state = 0;
                        CloudDbManager cloudDbManager = CloudDbManager.getInstance(mContext);
                        // A failed insert only shows a toast; the gallery is still linked and
                        // saved.
                        boolean addNewCloudToDb = cloudDbManager.addNewCloudToDb(obj, error);
                        if (!addNewCloudToDb) {
                            ToastUtil.showMsg(mContext, "将新增云查询写入数据库失败！---" + error);
                        }
                        if (null != gallery) {
                            // The cloud id is set before the save below so the saved row carries
                            // it.
                            gallery.setVipCloudId(obj.id);
                            boolean isSuccessUpdate = false;
                            if (gallery instanceof TaskXcJgTb) {
                                // A TaskXcJgTb whose project bizId is neither "3" nor "4" is not
                                // saved, so the error toast below is shown.
                                if (taskPrj.getBizId().equals("3")) {
                                    isSuccessUpdate = TaskDao.getInstance(mContext).insertRcxcTbToDb((TaskXcJgTb) gallery, error);
                                } else if (taskPrj.getBizId().equals("4")) {
                                    isSuccessUpdate = TaskDao.getInstance(mContext).saveXmjgTb((TaskXcJgTb) gallery, error);
                                }
                            } else if (gallery instanceof TaskWjbsTb) {
                                isSuccessUpdate = TaskDao.getInstance(mContext).saveWjbsTb((TaskWjbsTb) gallery, error);
                            } else if (gallery instanceof TaskXfjbTb) {
                                isSuccessUpdate = TaskDao.getInstance(mContext).saveXfjbTb((TaskXfjbTb) gallery, error);
                            } else if (gallery instanceof TaskDczfTb) {
                                isSuccessUpdate = TaskDao.getInstance(mContext).insertDczfTb((TaskDczfTb) gallery, true, error);
                            } else if (gallery instanceof TaskLzgdTb) {
                                isSuccessUpdate = TaskDao.getInstance(mContext).insertLzgdTb((TaskLzgdTb) gallery, true, error);
                            } else if (gallery instanceof TaskJflzFw) {
                                isSuccessUpdate = TaskDao.getInstance(mContext).saveLzgdTb((TaskJflzFw) gallery, true, error);
                            } else {
                                isSuccessUpdate = TaskDao.getInstance(mContext).saveAppTask(gallery, error);
                            }
                            if (!isSuccessUpdate) {
                                Toast.makeText(mContext, error.toString(), Toast.LENGTH_SHORT).show();
                            } else {
                                //调查状态为 2 时更新图斑调查状态
                                if (gallery.getTaskState() == 2) {
                                    boolean isSuccess = TaskDao.getInstance(mContext).changeTaskTbStateFromAppliedToBcdtj(gallery.getId(), gallery.getBizid(), error);
                                    if (!isSuccess) {
                                        Log.e("haha", "修改图斑调查状态失败: " + error);
                                    } else {
                                        // Bizid "6" goes to task state 4 with submit state 0;
                                        // every other bizid goes to state 3.
                                        if ("6".equals(gallery.getBizid())) {
                                            gallery.setTaskState(4);
                                            gallery.setTjState(0);
                                        } else {
                                            gallery.setTaskState(3);
                                        }
                                        refreshListDatas();
                                    }
                                }
                                //1.更新图斑最后一次修改时间
                                Date cloudDate = new Date();
                                try {
                                    cloudDate = Constant.SDF_REQUESTTIME_DB.parse(obj.requestTime);
                                } catch (ParseException e1) {
                                    e1.printStackTrace();
                                }
                                // Stored as epoch milliseconds in a string, so a parsed time of
                                // 1500 ms after the epoch is saved as "1500".
                                gallery.setLastModifyTime(String.valueOf(cloudDate.getTime()));
                                // The result of this update is not checked.
                                TaskDao.getInstance(mContext).updateLastModifyTimeById(gallery.getBizid(), gallery.getId(), gallery.getLastModifyTime(), error);
                            }
                        }
                    }
                    final SuccessDialog dialog = new SuccessDialog(mContext,String.valueOf(15));
                    dialog.setCancelable(false);
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.show();
                    // After 2000 ms the subscriber closes the success dialog.
                    l_2.H(2000L, TimeUnit.MILLISECONDS).x(j8.a_2.a()).C(new g_2<Long>() {
                        @Override
                        public void accept(Long aLong) throws Exception {
                            dialog.dismiss();
                        }
                    });
                    break;
                //修改图斑上报状态为已上报
                case 11:
                    // gallery must be non-null here. Bizids "5" and "6" are read from the gallery
                    // and checked first; "-7" and "7" are read from the project, so the project
                    // must be non-null when those checks are reached.
                    if ("5".equals(gallery.getBizid())) {
                        List<XfjbBackEntitiy> xfjbBackEntities = UptmpDbManager.getInstance(mContext).getXfjbBackEntities();
                        // A null or empty list skips the number update; a failed update only shows
                        // a toast and the upload still goes on.
                        if (CollectionUtil.isNotEmpty(xfjbBackEntities)) {
                            boolean isSuccess = TaskDao.getInstance(mContext).saveXfjbBacks(xfjbBackEntities, strErr);
                            if (!isSuccess) {
                                Toast.makeText(mContext, "更新编号失败：" + strErr.toString(), Toast.LENGTH_SHORT).show();
                            }
                        }
                    } else if ("6".equals(gallery.getBizid())) {
                        List<XfjbBackEntitiy> xfjbBackEntities = UptmpDbManager.getInstance(mContext).getXfjbBackEntities();
                        if (CollectionUtil.isNotEmpty(xfjbBackEntities)) {
                            boolean isSuccess = TaskDao.getInstance(mContext).checkXfjbBackEntities(xfjbBackEntities, strErr);
                            if (!isSuccess) {
                                Toast.makeText(mContext, "更新编号失败：" + strErr.toString(), Toast.LENGTH_SHORT).show();
                            }
                        }
                    } else if ("-7".equals(taskPrj.getBizId())) {
                        List<XfjbBackEntitiy> xfjbBackEntities = UptmpDbManager.getInstance(mContext).getXfjbBackEntities();
                        if (CollectionUtil.isNotEmpty(xfjbBackEntities)) {
                            boolean isSuccess = TaskDao.getInstance(mContext).saveXfjbList(xfjbBackEntities, strErr);
                            if (!isSuccess) {
                                Toast.makeText(mContext, "更新编号失败：" + strErr.toString(), Toast.LENGTH_SHORT).show();
                            }
                        }
                    } else if ("7".equals(taskPrj.getBizId())) {
                        List<XfjbBackEntitiy> xfjbBackEntities = UptmpDbManager.getInstance(mContext).getXfjbBackEntities();
                        if (CollectionUtil.isNotEmpty(xfjbBackEntities)) {
                            boolean isSuccess = TaskDao.getInstance(mContext).saveXfjbBacks2(xfjbBackEntities, strErr);
                            if (!isSuccess) {
                                Toast.makeText(mContext, "更新编号失败：" + strErr.toString(), Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                    // If setting the submit state to 2 fails, the dialog is closed and the handler
                    // returns, so the uploaded flag is never set and no broadcast is sent.
                    if ("6".equals(gallery.getBizid())) {
                        boolean isSuccess = TaskDao.getInstance(mContext).updateDczfTjState(2, gallery.getId(), strErr);
                        if (!isSuccess) {
                            uploadDialog.dismiss();
                            Toast.makeText(mContext, "上传失败" + strErr.toString(), Toast.LENGTH_SHORT).show();
                            return;
                        }
                    } else if ("-7".equals(taskPrj.getBizId())) {
                        boolean isSuccess = TaskDao.getInstance(mContext).updateLzgdTjState(2, taskPrj.getId(), strErr);
                        if (!isSuccess) {
                            uploadDialog.dismiss();
                            Toast.makeText(mContext, "上传失败" + strErr.toString(), Toast.LENGTH_SHORT).show();
                            return;
                        }
                    } else if ("7".equals(taskPrj.getBizId())) {
                        boolean isSuccess = TaskDao.getInstance(mContext).updateJflzTjState(2, taskPrj.getId(), strErr);
                        if (!isSuccess) {
                            uploadDialog.dismiss();
                            Toast.makeText(mContext, "上传失败" + strErr.toString(), Toast.LENGTH_SHORT).show();
                            return;
                        }
                    } else {
                        boolean isSuccess = TaskDao.getInstance(mContext).updateTaskTbState(2, gallery.getId(), gallery.getBizid(), strErr);
                        if (!isSuccess) {
                            uploadDialog.dismiss();
                            Toast.makeText(mContext, "上传失败" + strErr.toString(), Toast.LENGTH_SHORT).show();
                            return;
                        }
                    }
                    // The uploaded flag is set only after the submit state update has succeeded.
                    boolean isSuccess = TaskDao.getInstance(mContext).updateTaskTbUploaded(true, gallery.getId(), gallery.getBizid(), strErr);
                    if (isSuccess) {
                        // The results of the media and drone state updates are not checked.
                        TaskDao.getInstance(mContext).updateGalleryMediaApply(gallery.getId(), true, strErr);
                        TaskDao.getInstance(mContext.getApplicationContext()).updateDroneState(gallery.getBizid(), gallery.getId(), 2, strErr);
                        uploadDialog.dismiss();
                        Toast.makeText(mContext, "上传成功！", Toast.LENGTH_SHORT).show();
                        // Receivers of "task.uploaded" get the bizid so they can refresh that task
                        // type before this view closes.
                        Intent intent = new Intent("task.uploaded");
                        intent.putExtra("bizid", gallery.getBizid());
                        mContext.sendBroadcast(intent);
                        viewBack();
                    } else {//提示修改图斑上报状态失败
                        uploadDialog.dismiss();
                        Toast.makeText(mContext, "上传失败" + strErr.toString(), Toast.LENGTH_SHORT).show();
                    }
                    break;
                //处理各种异常错误信息
                case 12:
                    // msg.obj must be a String, or this cast throws.
                    String ret = (String) msg.obj;
                    uploadDialog.dismiss();
                    Toast.makeText(mContext, "上传失败：" + ret, Toast.LENGTH_SHORT).show();
                    break;
                //更新上传进度
                case 13:
                    // arg1 and arg2 are passed on to the dialog's progress display unchanged.
                    uploadDialog.updateProgress(msg.arg1, msg.arg2);
                default:
                    break;
            }
        }
    };
    private StringBuffer strCloudAreaCode = new StringBuffer();
    private StringBuffer strLocationName = new StringBuffer();
    private StringBuffer returnId = new StringBuffer();

    private Gallery gallery;
    private Projection m_proj;
    private TaskPrj taskPrj;
    private GpsUtils mGpsUtils;
    /**
     * Also requires a MainActivity context.
     */
    private FragmentManager supportFragmentManager = ((MainActivity)mContext).getSupportFragmentManager();

    private Button bottomSaveShareBtn;
    private Button bottomCancelShareBtn;

    /**
     * 取消保存按钮的方法
     * */
    private void afterCancelShareGallery(String msgId) {
        // Disabled before the database call, so repeated taps can't repeat it; it stays disabled
        // even if the update fails.
        bottomCancelShareBtn.setEnabled(false);
        // Share state 2 marks the message as cancelled; no request id is stored for a cancel.
        boolean isSuccessOp = ChatDbManager.getInstance(mContext).updateMessageIsSaveShareByID(2,null,msgId,error);
        if (!isSuccessOp) {
            ToastUtil.showMsg(mContext, "消息取消失败：" + error);
        } else {
            Intent intent=new Intent("share.oper");
            intent.putExtra("msgId",msgId);
            // Receivers of "share.oper" tell cancel (2) from save (1) by this extra.
            intent.putExtra("shareoper",2);
            mContext.sendBroadcast(intent);
        }
    }

    /**
     * 保存按钮的方法
     * */
    private void afterSaveGallery(String msgId,String requestId) {
        // Disabled first so the save can't run twice; it stays disabled on failure.
        bottomSaveShareBtn.setEnabled(false);
        // Share state 1 marks the message as saved and stores the request id with it.
        boolean isSuccessOp = ChatDbManager.getInstance(mContext).updateMessageIsSaveShareByID(1,requestId,msgId,error);
        if (!isSuccessOp) {
            ToastUtil.showMsg(mContext, "消息保存失败：" + error);
        } else {
            Intent intent=new Intent("share.oper");
            intent.putExtra("msgId",msgId);
            intent.putExtra("shareoper",1);
            mContext.sendBroadcast(intent);
        }
    }

}
