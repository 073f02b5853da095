package com.garralin.cloudquery_leader.dailytask;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import com.garralin.cloudquery_leader.BaseLayout;
import com.garralin.cloudquery_leader.app.SortType;
import com.garralin.cloudquery_leader.dailytask.bean.BatchFilterBean;
import com.garralin.cloudquery_leader.dailytask.bean.TaskBiz;
import com.garralin.cloudquery_leader.dailytask.bean.TaskDczfPrj;
import com.garralin.cloudquery_leader.dailytask.bean.TaskDczfTb;
import com.garralin.cloudquery_leader.dailytask.bean.TaskJflzBean;
import com.garralin.cloudquery_leader.dailytask.bean.TaskJflzPrj;
import com.garralin.cloudquery_leader.dailytask.bean.TaskLzgdBean;
import com.garralin.cloudquery_leader.dailytask.bean.TaskLzgdPrj;
import com.garralin.cloudquery_leader.dailytask.bean.TaskPrj;
import com.garralin.cloudquery_leader.dailytask.bean.TaskState;
import com.garralin.cloudquery_leader.dailytask.bean.TaskWjbsPrj;
import com.garralin.cloudquery_leader.dailytask.bean.TaskXcJgPrj;
import com.garralin.cloudquery_leader.dailytask.bean.TaskXfjbPrj;
import com.garralin.cloudquery_leader.MgrRegistry;
import com.garralin.cloudquery_leader.gallery.bean.FilterBean;
import com.garralin.cloudquery_leader.gallery.bean.Gallery;
import com.garralin.cloudquery_leader.gallery.bean.Media;
import com.garralin.cloudquery_leader.gallery.bean.UploadRecordBean;
import com.garralin.cloudquery_leader.util.ThreadUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.cloudquery_leader.view.GwEditText;
import com.garralin.cloudquery_leader.view.DataExportDialog;
import com.garralin.cloudquery_leader.view.ShareFileDialog;
import com.garralin.cloudquery_leader.workmate.bean.ArchiveTemplateBean;
import app.db2.TaskDao;
import app.recycler.LoadMoreAdapter;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DailyTaskTbListMgr extends BaseLayout implements View.OnClickListener {

    class AddBroadcastReceiver extends BroadcastReceiver{
        @Override
        public void onReceive(Context context, Intent intent) {
            String bizId = intent.getStringExtra("bizid");
            // Reloads only when the broadcast names the biz shown here. A missing bizid, or no
            // current biz or biz id, means the broadcast is ignored.
            if (bizId != null && mTaskBiz != null && mTaskBiz.getId() != null && mTaskBiz.getId().equals(bizId)) {
                initDatas();
            }
        }
    }

    private TextView tv_title, tv_new, tv_filter_num, tv_submit, tv_title_right;
    private ImageView iv_title_right;
    private View popView, backView, ly_filter_status,
            ly_filter_wjbs, ly_filter_rcxc, ly_filter_xmjg, ly_filter_xfjb, ly_filter_dczf;
    private FrameLayout filterFrame;
    private TextView reset, ok, tv_wjbs_wyxz, tv_wjbs_xfzr, tv_clbzdxc, tv_kswfxc, tv_fjmsq, tv_zyhd, tv_wwt, tv_ywt,
            tv_nmjfxm, tv_phjgxm, tv_whs, tv_slgy, tv_wyxz, tv_zrbhq, tv_dzgy, tv_gjgy, tv_yyssybhq, tv_tdzzxm, tv_qtstgnq,
            tv_dczf_num_all, tv_dczf_my, tv_dczf_num_my, tv_dczf_all, tv_xf, tv_dczf_num_xf, tv_dczf_nyxf,
            tv_dczf_wyxs, tv_dczf_wyxz,
            tv_dczf_status_wdc, tv_dczf_status_ydc, tv_dczf_status_bcdc, tv_dczf_status_wtj, tv_dczf_status_ytj,
            tv_jflz_ytb, tv_tdwfxc, tv_bcdtj, tv_ytj, tv_wdc, tv_ydc, tv_hygy, tv_sdgy, tv_sort_time;
    private GwEditText et_searchkey;
    private ImageView iv_level_sjly, iv_level_source, iv_level_xmlx, iv_level_stqlx, iv_level_wtqk,
            iv_level_status, iv_level_xclx, iv_level_dczf_sjly, iv_level_lzgd_type, iv_level_jflz_reset,
            iv_dczf_status_dc, iv_dczf_status_tj, iv_dczf_batch, iv_dczf_tasktype, iv_filter, iv_sort_time;
    private TextView tv_lzgd_type_fw,
            tv_lzgd_type_tb, tv_jflz_is_reset, tv_jflz_not_reset, tv_filter;
    private View ly_title_sjly, ly_title_source, ly_title_xmlx, ly_title_stqlx, ly_title_wtqk, ly_title_status, ly_title_xclx,
            ly_title_dczf_sjly, ly_title_lzgd_type, ly_title_jflz_reset, ly_title_dczf_batch, ly_title_dczf_status_dc, ly_title_dczf_status_tj,
            ly_title_dczf_tasktype;
    private View ly_content_sjly, ly_content_source, ly_content_xmlx, ly_content_stqlx, ly_content_wtqk, ly_content_status, ly_content_xclx,
            ly_content_dczf_sjly, ly_content_lzgd_type, ly_content_jflz_reset, ly_content_dczf_batch, ly_content_dczf_status_dc, ly_content_dczf_status_tj,
            ly_content_dczf_tasktype;
    private View view_new, view_filter, view_title_right, view_new_msg, view_sort_time,
            view_upload, view_dczf_my, view_dczf_all, view_dczf_xf, view_dczf_divider, view_jflz_ytb;
    PopupWindow popupShareWindow;
    com.wenld.multitypeadapter.CommonAdapter adapter;
    private com.wenld.multitypeadapter.CommonAdapter commonAdapter;
    private RecyclerView recyclerView, recycler_view_batch;
    private LoadMoreAdapter loadMoreAdapter;
    private SwipeRefreshLayout swipeRefreshLayout;
    private FilterBean mFilterBean;
    private TaskPrj mTaskPrj;
    private ViewGroup mDailyTaskTbListLayout;
    private TaskBiz mTaskBiz;
    private TaskState currentState;
    private io.reactivex.disposables.a_2 compositeDisposable;
    /**
     * The pattern uses the default locale.
     */
    private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");

    private TextView tv_search;
    private com.wenld.multitypeadapter.CommonAdapter<BatchFilterBean> batchFilterAdapter;
    private List<BatchFilterBean> batchFilterList = new ArrayList<>();
    private List<BatchFilterBean> selectBatchFilterList = new ArrayList<>();
    private List<View> wjbsFilterViews = new ArrayList<>();
    private List<View> rcxcFilterViews = new ArrayList<>();
    private List<View> xmjgFilterViews = new ArrayList<>();
    private List<View> ybrwFilterViews = new ArrayList<>();
    private List<View> xfjbFilterViews = new ArrayList<>();
    private List<View> dczfFilterViews = new ArrayList<>();
    private List<String> wjbsFilterStr = new ArrayList<>();
    private List<String> rcxcFilterStr = new ArrayList<>();
    private List<String> xmjgFilterStr = new ArrayList<>();
    private List<String> ybrwFilterStr = new ArrayList<>();
    private List<String> xfjbFilterStr = new ArrayList<>();
    private List<String> dczfFilterStr = new ArrayList<>();
    private List<TaskWjbsPrj> taskWjbsPrjs = new ArrayList<>();
    private List<TaskXcJgPrj> taskXcPrjs = new ArrayList<>();
    private List<TaskXcJgPrj> taskJgPrjs = new ArrayList<>();
    private List<TaskXfjbPrj> taskXfjbPrjs = new ArrayList<>();
    private List<TaskDczfPrj> taskDczfPrjs = new ArrayList<>();
    private List<TaskLzgdPrj> taskLzgdPrjs = new ArrayList<>();
    private List<TaskLzgdBean> taskLzgdBeans = new ArrayList<>();
    private List<TaskJflzPrj> taskJflzPrjs = new ArrayList<>();
    private List<TaskJflzBean> taskJflzBeans = new ArrayList<>();
    private List<Gallery> galleries = new ArrayList<>();
    private List<TaskState> stateList = new ArrayList<>();

    /**
     * Time sort starts out descending.
     */
    private static final SortType DEF_TIME_SORTTYPE = SortType.Desc;
    private SortType timeSortType = DEF_TIME_SORTTYPE;
    private Handler handler = new Handler();

    private DataExportDialog uploadDialog;
    private ProgressDialog mProgress;
    private int count;
    private int currentNum;
    private int totalSize;
    private long lastServerDczfMsgTime;

    /**
     * Shared error buffer for DAO calls, uploads and archive downloads. Its contents are appended
     * to the result toasts.
     */
    StringBuffer strErr = new StringBuffer();

    /**
     * Posted to hide the filter count badge again after it has been shown.
     */
    private Runnable hideNumView = new Runnable() {
        @Override
        public void run() {
            tv_filter_num.setVisibility(View.GONE);
        }
    };

    class DczfMsgBroadcastReceiver extends BroadcastReceiver{
        @Override
        public void onReceive(Context context, Intent intent) {
            if(mTaskBiz!= null && "6".equals(mTaskBiz.getId())){

            }
        }
    }

    class UploadBroadcastReceiver extends BroadcastReceiver{
        @Override
        public void onReceive(Context context, Intent intent) {
            String bizId = intent.getStringExtra("bizid");
            // Same match rule as the add receiver: only a bizid equal to the current biz id
            // triggers a reload.
            if (bizId != null && mTaskBiz != null && mTaskBiz.getId() != null && mTaskBiz.getId().equals(bizId)) {
                initDatas();
            }
        }
    }

    /**
     * Set back to true once an upload attempt has finished, whether it succeeded or failed.
     */
    private boolean continueSyn = true;
    private boolean canShareDirect = true;
    private List<Media> mediaList = new ArrayList<>();
    List<ArchiveTemplateBean> beanList = new ArrayList<>();
    boolean hasCloud = false;
    boolean hasShape = false;
    List<Gallery> uploadgalleries = new ArrayList<>();

    // 11: upload or archive ready, 12: failed, 13: upload progress, 1/2: archive download result
    public Handler shareHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 13:
                    // Upload progress is ignored while an archive share is running, since the
                    // upload dialog is not the active indicator then.
                    if (!isArchiveSharing) {
                        int progress = msg.arg1;
                        int imageProgress = msg.arg2;
                        Log.i("test", "upload handleMessage: " + currentNum + ", " + totalSize + ", " + progress + ", " + imageProgress);
                        // Progress is counted in units of the per-item scale from arg2, so
                        // finished items count fully and the current one partly. Example:
                        // currentNum 2, totalSize 5, arg2 100, arg1 40 gives 240 of 500.
                        uploadDialog.updateProgress(currentNum * imageProgress + progress, totalSize * imageProgress);
                    }
                    return;
                case 2:
                    if (mProgress != null && mProgress.isShowing())
                        mProgress.dismiss();
                    isArchiveSharing = false;
                    ToastUtil.showMsgInCenterLong(mContext, "下载失败！" + strErr.toString());
                    return;
                case 12:
                    // Code 12 means failure for both flows. isArchiveSharing picks the flow, and
                    // only the upload branch falls through to reset continueSyn.
                    if (isArchiveSharing) {
                        if (mProgress != null && mProgress.isShowing())
                            mProgress.dismiss();
                        isArchiveSharing = false;
                        ToastUtil.showMsgInCenterLong(mContext, "分享失败：" + strErr.toString());
                        return;
                    }
                    for (int i = 0; i < uploadgalleries.size(); i++) {
                        Toast.makeText(mContext, uploadgalleries.get(i).getName() + "上传失败" + strErr.toString(), Toast.LENGTH_SHORT).show();
                    }
                    break;
                case 1:
                    if (mProgress != null && mProgress.isShowing())
                        mProgress.dismiss();
                    isArchiveSharing = false;
                    // An archive of zero bytes is reported as empty instead of being opened in the
                    // share dialog.
                    if (archiveFile.length() == 0) {
                        ToastUtil.showMsgInCenterLong(mContext, "下载文件为空");
                    } else {
                        new ShareFileDialog(mContext, archiveFile.getPath()).show();
                    }

                    return;
                case 11:
                    // Code 11 while sharing means the archive can now be requested. The request
                    // runs off the UI thread and reports back through this handler with code 1 or
                    // 2.
                    if (isArchiveSharing) {
                        ThreadUtil.runOnSubThreadC(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // Only biz id "6" builds an archive request. Any other biz
                                    // sends no result message.
                                    if("6".equals(mTaskBiz.getId())){
                                        JSONObject object = new JSONObject();
                                        JSONObject json = ((TaskDczfPrj)archivePrj).getShareJson();
                                        JSONObject json1 = ((TaskDczfTb) archiveTb).getShareJson();
                                        object.put("username", mApp.getUserName());
                                        JSONArray jsonArray = new JSONArray();
                                        for (Media media : mediaList) {
                                            // Only media of type 1 go into the archive request;
                                            // all other types are skipped.
                                            if (media.getType() != 1) {
                                                continue;
                                            }else{
                                                if (!TextUtils.isEmpty(media.getServerpath()) && !media.getServerpath().startsWith("http")) {
                                                    if (mApp.getApplyOss() != null && !TextUtils.isEmpty(mApp.getApplyOss().bucket) && !TextUtils.isEmpty(mApp.getApplyOss().endpoint)) {
                                                        media.setServerpath(String.format(Locale.getDefault(), "http://%s.%s/%s", mApp.getApplyOss().bucket
                                                                , mApp.getApplyOss().endpoint, media.getServerpath()));
                                                    }
                                                }
                                                jsonArray.put(media.getShareJson());
                                            }
                                        }
                                        // The request nests as username plus prj, prj holds tb,
                                        // and tb holds list with the media entries.
                                        json1.put("list", jsonArray);
                                        json.put("tb",json1);
                                        object.put("prj", json);
                                        Log.i("haha","run: "+ json1.toString());
                                        // The archive is written into archiveFile. On failure
                                        // strErr carries the text that code 2 appends to its
                                        // toast.
                                        if (mApp.getSurveyLogic().downloadTaskArchive(archiveFile, object.toString(), archiveTemplateId, strErr)) {
                                            Message msg = new Message();
                                            msg.what = 1;
                                            shareHandler.sendMessage(msg);
                                        } else {
                                            shareHandler.sendEmptyMessage(2);
                                        }

                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    shareHandler.sendEmptyMessage(2);
                                }
                            }
                        });
                        return;
                    }
                    // For each uploaded gallery, the item is marked applied, its draw-shape flag
                    // is cleared, and an upload record is added. The first failed update stops the
                    // loop with a return, so later galleries are left untouched.
                    for (int i = 0; i < uploadgalleries.size(); i++) {
                        Toast.makeText(mContext, uploadgalleries.get(i).getName() + "上传成功" + strErr.toString(), Toast.LENGTH_SHORT).show();
                        if (!TaskDao.getInstance(mContext).updateIsApplyById(uploadgalleries.get(i).getId(), true, strErr)) {
                            Toast.makeText(mContext, "上传失败" + strErr.toString(), Toast.LENGTH_SHORT).show();
                            return;
                        }
                        if (!TaskDao.getInstance(mContext).updateIsDrawShape(uploadgalleries.get(i).getId(), false, strErr)) {
                            Toast.makeText(mContext, "上传失败" + strErr.toString(), Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // The gallery id is passed both as the first argument and as the last; the
                        // timestamp is stored as a decimal string of epoch milliseconds.
                        UploadRecordBean bean = new UploadRecordBean(uploadgalleries.get(i).getId(), 1, System.currentTimeMillis() + "", uploadgalleries.get(i).getId());
                        // A failed upload record only shows a toast, and the loop goes on to the
                        // next gallery.
                        if (!TaskDao.getInstance(mContext).addUploadRecord(bean, strErr)) {
                            Toast.makeText(mContext, strErr.toString(), Toast.LENGTH_SHORT).show();
                        }
                    }
                    break;
                default:
                    return;
            }
            // Only the cases that break reach this line: upload failure and upload success. Every
            // path that returns, including a failed DAO update in the success loop, leaves
            // continueSyn unchanged.
            continueSyn = true;
        }
    };

    /**
     * These values match the literal codes 1 and 2 handled in shareHandler.
     */
    private static final int GALLERY_ARCHIVE_SUCCESS = 1;
    private static final int GALLERY_ARCHIVE_FAIL = 2;
    private String archiveTemplateId;
    private Gallery archiveTb;
    private File archiveFile;
    private TaskPrj archivePrj;
    /**
     * Decides whether codes 11, 12 and 13 belong to an archive share or to a gallery upload.
     */
    private boolean isArchiveSharing = false;
    private DailyTaskTbListMgr.DczfMsgBroadcastReceiver mDczfMsgBroadcastReceiver;
    private DailyTaskTbListMgr.AddBroadcastReceiver mAddBroadcastReceiver;
    private DailyTaskTbListMgr.UploadBroadcastReceiver mUploadBroadcastReceiver;


    /**
     * All setup is handled by BaseLayout; nothing is done here beyond that.
     */
    public DailyTaskTbListMgr(Context mContext, ViewGroup layout, MgrRegistry mgrRegistry) {
        super(mContext, layout, mgrRegistry);
    }

}
