package com.garralin.cloudquery_leader.gallery.quicksnap;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import com.garralin.cloudquery_leader.BaseLayout;
import com.garralin.cloudquery_leader.MgrRegistry;
import com.garralin.cloudquery_leader.app.GwJSONObject;
import com.garralin.cloudquery_leader.app.SurveyApp;
import com.garralin.cloudquery_leader.app.SurveyLogic;
import com.garralin.cloudquery_leader.cloud.CloudServicesMgr;
import com.garralin.cloudquery_leader.gallery.bean.FilterBean;
import com.garralin.cloudquery_leader.gallery.bean.Gallery;
import com.garralin.cloudquery_leader.gallery.bean.Media;
import com.garralin.cloudquery_leader.gallery.bean.OperRecord;
import com.garralin.cloudquery_leader.gallery.bean.TaskNameBean;
import com.garralin.cloudquery_leader.gallery.bean.UploadRecordBean;
import com.garralin.cloudquery_leader.net.OkhttpUtils;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.ThreadUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.cloudquery_leader.view.DataExportDialog;
import com.garralin.cloudquery_leader.view.GwEditText;
import com.garralin.cloudquery_leader.view.ShareFileDialog;
import com.garralin.cloudquery_leader.workmate.bean.ArchiveTemplateBean;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import consumers.Consumer2;
import app.db2.OperRecordDb;
import app.db2.TaskDao;
import app.util.FileUtil2;
import app.recycler.LoadMoreAdapter;
import rxschedulers.WorkSchedulers;
import app.ui.picker.TaskLocAdapter;
import uischedulers.SchedulerProvider;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QuickSnapMgr extends BaseLayout implements
        View.OnClickListener{

    private static final int GALLERY_ARCHIVE_SUCCESS = 1;
    private static final int GALLERY_ARCHIVE_FAIL = 2;
    /**
     * The four sync phases below add up to 1.0 of this maximum: network pull 40, local records 40,
     * local upload 10 and result fetch 10.
     */
    private static final int SYN_PROCESS_MAX = 100;//同步进度条最大值
    //前期数据处理--从云平台拉取数据，0.4
    private static final float PERCENT_SYN_HANDLE_NET = 0.4f;
    //本地数据处理--所有本地记录处理，0.4
    private static final float PERCENT_SYN_HANDLE_LOCAL = 0.4f;
    //本地上传数据，0.1
    private static final float PERCENT_SYN_UPLOAD_LOCAL = 0.1f;
    //后期数据获取--从云平台获取结果数据，0.1
    private static final float PERCENT_SYN_GET_NET = 0.1f;

    // 任务变化时刷新数据与任务名
    class TaskChangeReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The flag stays set while the page is hidden, so the refresh can happen once it is
            // shown again. When visible, data and task names are reloaded at once and the flag is
            // cleared.
            mIsTaskChange = true;

            if(isVisible()){
                initDatas();
                refreshTaskNames();
                mIsTaskChange = false;
            }
        }
    }

    // 页面
    private View mainLayout;
    private RelativeLayout snapMyRl, snapTaskAllRl,synWarringRl,taskRl,snapTaskShareRl;
    private LinearLayout collectStatuLl,updateStatuLl, updateStatuLlAll, updateStatuLlTask, updateStatuLlShare;
    private LinearLayout delLayout, bottomLayout, newUpLayout,filterParentLl;
    private LinearLayout snapTime, snapKplxP, snapName, snapFilter, snapFavorite,snapTypeLl,kplx,tjzt;
    private LinearLayout titleBack, newAddSnap, upCouldSnap;
    private ImageView sortImgTime, sortImgName,collect_img,collectZtImg,snapCheck,kplx_img,tjzt_img,filterImg;
    private TextView phjgTv, zzxmgzTv, nfspTv, dzzhyhxcTv, sddyTv, jcjdTv, gdbhTv, qtTv, snapTimeTv, titleTvBack, ok, reset, newAddName, upCouldName, ssp_my, ssp_share,uploadInfoContent,clbzxcTv,kswfxcTv,tdwfxcTv,wtjTv,ytjTv,wtjTvAll,ytjTvAll,wtjTvTask,ytjTvTask,wtjTvShare,ytjTvShare;//文字
    private GwEditText et_searchkey;
    private LinearLayout filterAllLl,filterShareLl,filterTaskLl,snapTjztPShare,snapTjztPTask,snapTjztPAll;
    private ImageView levelKtImgShare,levelKtImgTask,levelKtImgAll,levelZkImg;

    private View offline_tips;

    private ProgressDialog mProgress;
    private FrameLayout filterFrame;
    private TextView tv_filter_num;
    private RecyclerView loc_recylcer_task;
    private RecyclerView snapRecycler;
    private LoadMoreAdapter loadMoreAdapter;
    private ViewGroup quickSnapLayout;
    private TextView tv_search, tv_filter, synStartTv, comformTv, titleTv, titleRightTv;
    private ImageView titleRightIv;
    private TaskLocAdapter taskLocAdapter;
    com.wenld.multitypeadapter.CommonAdapter adapter;
    private com.wenld.multitypeadapter.CommonAdapter popAdapter, snapAdapter;
    private SwipeRefreshLayout swipeRefreshLayout;
    private PopupWindow popupWindow;
    PopupWindow popupShareWindow;
    private View popView;
    private Disposable synDisposable;
    private CompositeDisposable compositeDisposable;
    private TaskChangeReceiver mTaskChangeBroadcastReceiver;
    private List<View> secondTitles = new ArrayList<>();
    private List<Gallery> galleries = new ArrayList<>();

    /**
     * Database and network calls append failure text here, and several toasts read it back. It is
     * written from worker threads and read on the main thread.
     */
    StringBuffer error = new StringBuffer();
    private String mSnapType;
    DataExportDialog uploadDialog;
    private File archiveFile;
    private Gallery archiveGallery;
    private String archiveTemplateId;

    /**
     * The page starts on the "all" view. The TYPE_* values 1006 to 1009 tell the four views apart.
     */
    private int CURRENT_TYPE = TYPE_ALL;
    public static final int TYPE_SHARE = 1006;
    public static final int TYPE_TASK = 1007;
    public static final int TYPE_MY = 1008;
    public static final int TYPE_ALL = 1009;
    private List<TaskNameBean> taskNames = new ArrayList<>();//所有的任务名列表
    private FilterBean filterBean = new FilterBean();//筛选条件
    private List<View> views = new ArrayList<>();
    private List<View> allFilterViews = new ArrayList<>();
    private List<View> taskFilterViews = new ArrayList<>();
    private List<View> shareFilterViews = new ArrayList<>();
    private List<String> allFilterStr = new ArrayList<>();
    private List<String> myFilterStr = new ArrayList<>();
    private List<String> taskFilterStr = new ArrayList<>();
    private List<String> shareFilterStr = new ArrayList<>();
    /**
     * This is a Boolean object rather than a primitive, so unboxing it throws if it is ever set to
     * null.
     */
    private Boolean isCollect = false;//收藏标识
    private boolean organCollect = false;//组织收藏
    private String syn_warring = " <font color=\"#333333\">点击【同步云盘】即可自动将本地云调查和云端(</font><font color=\"#4287FF\">个人云盘</font><font color=\"#333333\">)同步，您可随时登录web端查看。</font>";
    private int mPreMainHeight = 0;
    private boolean continueSyn = true;
    private boolean canShareDirect = true;
    private List<Media> mediaList = new ArrayList<>();
    public static final SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
    private boolean isArchiveSharing = false;
    private boolean mIsTaskChange = false;
    private boolean showDel;
    /**
     * Posted with a delay to hide the filter-count badge.
     */
    private Runnable hideNumView = new Runnable() {
        @Override
        public void run() {
            tv_filter_num.setVisibility(View.GONE);
        }
    };

    //同步记录相关属性
    //已经处理条数
    private int handledLocalRecordNum = 0;
    //本地记录总条数
    private int totalLocalRecordNum = 0;
    private int currentNum;
    private int count,totalSize;
    //排序
    private List<SortBean> sortBeans = new ArrayList<>();

    List<ArchiveTemplateBean> beanList = new ArrayList<>();
    boolean hasCloud, hasShape;
    List<Gallery> uploadgalleries = new ArrayList<>();

    /**
     * 构造函数
     *
     */
    public QuickSnapMgr(Context context, ViewGroup layer, MgrRegistry manager) {
        super(context, layer, manager);

        // Two time-sort options are added in this order. The first has ascending false and the
        // second has ascending true.
        sortBeans.add(new SortBean("时间从远到近",false));
        sortBeans.add(new SortBean("时间从近到远",true));

    }

    /**
     * This does nothing until every local record is handled. It then takes one of two paths. With
     * no operation records, it posts the JSON text directly. Otherwise, it rebuilds the
     * operation-record database and uploads that file with UploadTask on a worker thread.
     */
    private void afterHandleLocalRecords(StringBuffer sBuffer, List<OperRecord> list) {
        if (handledLocalRecordNum == totalLocalRecordNum) {
            if (CollectionUtil.isEmpty(list)) {//没有本地操作记录，直接用json字符串同步
                OkhttpUtils utils = OkhttpUtils.getInstance();
                mApp.getSurveyLogic();
                synDisposable = utils.uploadSync(SurveyLogic.getUrlPrefix(), sBuffer.toString(), null, null).G(WorkSchedulers
                        .background()).x(SchedulerProvider.mainThread()).D(new Consumer2<String>() {
                    @Override
                    public void accept(String s) throws Exception {
                        GwJSONObject jsonObject = new GwJSONObject(new JSONObject(s));
                        String resultJson = jsonObject.getString("data", "");
                        //结果写入db
                        if (!TaskDao.getInstance(mContext).runInTransaction(resultJson, error)) {
                            Log.e("haha", "run: " + error);
                        }
                        if (uploadDialog != null) {
                            uploadDialog.dismiss();
                        }
                        ToastUtil.showMsg(mContext, "同步成功");
                        CloudServicesMgr.NEED_LOOP_NEW_CLOUD_RESULT = true;
                        initDatas();
                    }
                }, new Consumer2<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        Log.e("haha", "accept: " + throwable.getMessage());
                        synFailed("上传失败：" + throwable.getMessage());
                    }
                });
            } else {
                // Stop the sync if the record database cannot be rebuilt or its file is missing
                // afterwards, because UploadTask needs that file.
                if (!OperRecordDb.getInstance(mContext).rebuildDb(list, error)) {
                    synFailed("数据导入db失败：" + error);
                    return;
                }

                File dbFile = new File(SurveyApp.GALLERY_DB_DIR_PATH + File.separator + "Gallery_OperRecord.db");
                if (!dbFile.exists()) {
                    Log.e("haha", "uploadSync: db文件不存在");
                    synFailed("uploadSync: db文件不存在");
                    return;
                }
                UploadTask uploadTask = new UploadTask(QuickSnapMgr.this, sBuffer, dbFile, list);
                ThreadUtil.runOnSubThreadC(uploadTask);
            }
        }
    }

    /**
     * Results from uploads and archive downloads arrive here on the main thread. Codes 11, 12 and
     * 13 and the two GALLERY_ARCHIVE_* codes (1 and 2) share one switch, so new codes must not
     * reuse these values.
     */
    @SuppressLint("HandlerLeak")
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 12: //上传失败
                    if (isArchiveSharing) {
                        if (mProgress != null && mProgress.isShowing()) {
                            mProgress.dismiss();
                        }
                        isArchiveSharing = false;
                        ToastUtil.showMsgInCenterLong(mContext, "分享失败：" + error);
                        return;
                    } else {
                        for (int i = 0; i < uploadgalleries.size(); i++) {
                            Toast.makeText(mContext, uploadgalleries.get(i).getName() + "上传失败" + error, Toast.LENGTH_SHORT).show();
                        }
                    }

                    break;

                case 11: //上传成功

                    if (isArchiveSharing) {

                        // The share JSON is built and the archive downloaded off the main thread.
                        // The outcome comes back to this handler as GALLERY_ARCHIVE_SUCCESS or
                        // GALLERY_ARCHIVE_FAIL.
                        ThreadUtil.runOnSubThreadC(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    JSONObject json = archiveGallery.getShareJson();
                                    json.put("username", mApp.getUserName());
                                    JSONArray ja = new JSONArray();
                                    for (Media m : mediaList) {
                                        // Only media of type 1 go into the share list.
                                        if (m.getType() != 1)
                                            continue;
                                        //拼接媒体资料的完整地址，bucket/endpoint/key
                                        if (!TextUtils.isEmpty(m.getServerpath()) && !m.getServerpath().startsWith("http")
                                                && mApp.getApplyOss() != null && !TextUtils.isEmpty(mApp.getApplyOss().bucket) && !TextUtils.isEmpty(mApp.getApplyOss().endpoint))
                                            m.setServerpath(String.format(Locale.getDefault(), "http://%s.%s/%s", mApp.getApplyOss().bucket, mApp.getApplyOss().endpoint, m.getServerpath()));
                                        // A server path that is not empty and does not start with
                                        // "http" becomes an absolute address built from the OSS
                                        // bucket, the endpoint and the key. This happens only when
                                        // bucket and endpoint are both set; otherwise the path is
                                        // shared unchanged.
                                        ja.put(m.getShareJson());
                                    }
                                    json.put("list", ja);
                                    Log.i("haha", "run: " + json.toString());
                                    if (mApp.getSurveyLogic().downloadGalleryArchive(archiveFile, json.toString(), archiveTemplateId, error)) {
                                        android.os.Message message = new android.os.Message();
                                        message.what = GALLERY_ARCHIVE_SUCCESS;
                                        handler.sendMessage(message);
                                    } else {
                                        handler.sendEmptyMessage(GALLERY_ARCHIVE_FAIL);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    handler.sendEmptyMessage(GALLERY_ARCHIVE_FAIL);
                                }

                            }
                        });
                        // Return here so continueSyn stays as it is until the archive result
                        // message arrives.
                        return;

                    } else {
                        // For each uploaded gallery, mark it applied, clear its draw-shape flag
                        // and add an upload record. If either flag update fails, the remaining
                        // galleries are skipped. A failed record insert only shows a toast and the
                        // loop goes on.
                        for (int i = 0; i < uploadgalleries.size(); i++) {
                            Toast.makeText(mContext, uploadgalleries.get(i).getName() + "上传成功" + error, Toast.LENGTH_SHORT).show();
                            //上传成功后上传状态为已上传
                            if (!TaskDao.getInstance(mContext).updateIsApplyById(uploadgalleries.get(i).getId(), true, error)) {
                                Toast.makeText(mContext, "上传失败" + error, Toast.LENGTH_SHORT).show();
                                return;
                            }
                            //上传成功后修改上传标识为已上传
                            if (!TaskDao.getInstance(mContext).updateIsDrawShape(uploadgalleries.get(i).getId(), false, error)) {
                                Toast.makeText(mContext, "上传失败" + error, Toast.LENGTH_SHORT).show();
                                return;
                            }
                            //生成记录
                            UploadRecordBean uploadRecordBean = new UploadRecordBean(uploadgalleries.get(i).getId(), 1, System.currentTimeMillis() + "", uploadgalleries.get(i).getId());
                            if (!TaskDao.getInstance(mContext).addUploadRecord(uploadRecordBean, error)) {
                                Toast.makeText(mContext, error.toString(), Toast.LENGTH_SHORT).show();
                            }
                        }
                    }

                    break;
                case 13: //上传进度
                    // Archive sharing has its own ProgressDialog, so upload progress is ignored
                    // while a share is running.
                    if (!isArchiveSharing) {
                        int progress = msg.arg1;
                        int max = msg.arg2;
                        Log.i("test", "upload handleMessage: " + currentNum + ", " + totalSize + ", " + progress + ", " + max);
                        // Each gallery gets an equal slice of the bar. For example, with
                        // currentNum 2, totalSize 5, max 100 and progress 40, the bar shows 240 of
                        // 500.
                        uploadDialog.updateProgress(currentNum * max + progress, totalSize * max);
                    }
                    return;

                case GALLERY_ARCHIVE_SUCCESS:
                    if (mProgress != null && mProgress.isShowing()) {
                        mProgress.dismiss();
                    }
                    isArchiveSharing = false;
                    // A zero-length download is reported as empty and the share dialog is not
                    // opened.
                    if (archiveFile.length() == 0) {
                        ToastUtil.showMsgInCenterLong(mContext, "下载文件为空");
                        return;
                    }
                    new ShareFileDialog(mContext, archiveFile.getPath()).show();
                    return;
                case GALLERY_ARCHIVE_FAIL:
                    if (mProgress != null && mProgress.isShowing()) {
                        mProgress.dismiss();
                    }
                    isArchiveSharing = false;
                    ToastUtil.showMsgInCenterLong(mContext, "下载失败！" + error);
                    return;
                default:
                    return;

            }
            // Only the non-sharing branches of codes 11 and 12 reach this line. Every other path
            // returns before it, so continueSyn is not reset by progress updates, sharing results,
            // or a failed state update in the code 11 loop.
            continueSyn = true;
        }

    };

    private void creatSnapDir(String gallery_name) {
        File file = new File(SurveyApp.GALLERY_DIR_PATH);
        // Media for a gallery live under GALLERY_DIR_PATH/media/<gallery_name>. The directory is
        // created if absent before FileUtil2 prepares it.
        File mediaFile = new File(file.getAbsolutePath() + File.separator + "media" + File.separator + gallery_name);
        if (!mediaFile.exists()) {
            mediaFile.mkdirs();
        }
        FileUtil2.initDir(mediaFile.getAbsolutePath());
    }

    private static class SortBean{
        public String label;
        public boolean ascending;

        public SortBean(String label, boolean ascending) {
            this.label = label;
            this.ascending = ascending;
        }
    }
}
