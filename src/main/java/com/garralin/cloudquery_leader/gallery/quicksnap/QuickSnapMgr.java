/*
 * Drives the survey-record list screen. Records come from the local database through TaskDao in
 * pages of 20 into galleries, and the user can filter, sort and search them per tab, then share,
 * delete, create and sync them. showLayout resets the filter state and attaches the view through
 * addLayout, which builds it with initUI and registers a task-change receiver the first time. When
 * a network is present, showLayout then pulls task data from the server before initDatas reloads
 * the list. Sync runs as a chain: sync picks synIncrement2 or synFullVolume2, server changes are
 * applied record by record, local operation records go up in uploadSync, and
 * afterHandleLocalRecords sends the final request. Background work reports back through handler
 * messages, and most methods share the error buffer, galleries, filterBean and CURRENT_TYPE.
 */
package com.garralin.cloudquery_leader.gallery.quicksnap;

import com.garralin.cloudquery_leader.gallery.bean.FileInfo;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;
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

import app.db2.OperRecordDb;
import app.db2.TaskDao;
import app.util.FileUtil2;
import app.recycler.LoadMoreAdapter;
import app.ui.picker.TaskLocAdapter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import android.content.IntentFilter;
import android.os.Message;
import com.garralin.cloudquery_leader.util.ConnectUtil;
import com.garralin.cloudquery_leader.util.FileUtil;
import com.garralin.cloudquery_leader.util.StringUtil;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import app.db2.UptmpDbManager;
import android.graphics.Color;
import android.widget.Button;
import androidx.recyclerview.widget.LinearLayoutManager;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.garralin.cloudquery_gansu.R;
import com.garralin.cloudquery_leader.app.Common;
import com.garralin.cloudquery_leader.util.SharedPrefrencesUtil;
import com.garralin.cloudquery_leader.view.cehua.SwipeMenuLayout;
import com.garralin.cloudquery_leader.view.HighlightMessageDialog;
import java.util.UUID;
import app.recycler.ItemViewHolder;
import com.garralin.cloudquery_leader.util.ClickCallback;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.core.content.ContextCompat;
import com.garralin.cloudquery_leader.util.RxJavaUtil;
import java.util.concurrent.TimeUnit;
import android.content.ComponentName;
import android.net.Uri;
import android.view.Gravity;
import android.view.WindowManager;
import com.garralin.cloudquery_leader.cloud.bean.CloudService;
import com.garralin.cloudquery_leader.cloud.bean.CloudServiceRoot;
import com.garralin.cloudquery_leader.cloud.db.CloudDbManager;
import com.garralin.cloudquery_leader.util.PopupWindowUtil;
import com.garralin.cloudquery_leader.workmate.ShareActivity;
import java.util.Iterator;
import android.app.Dialog;
import android.os.Looper;
import com.alibaba.fastjson.JSON;
import com.garralin.cloudquery_leader.gallery.bean.SynGalleryNetBean;
import com.garralin.cloudquery_leader.gallery.netbean.OperRecordListNetBean;
import com.garralin.cloudquery_leader.util.LogUtils;
import java.io.IOException;
import com.garralin.cloudquery_leader.MainActivity;
import com.garralin.cloudquery_leader.util.ViewUtil;
import java.text.DecimalFormat;
import com.garralin.cloudquery_leader.gallery.PlatformActivity;
import com.garralin.cloudquery_leader.gallery.upload.UploadActivity;
import com.garralin.cloudquery_leader.view.ConfirmDialog;
import garralin.tdtlibrary.util.GeoPoint;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.functions.Consumer;
import android.text.Html;
import com.garralin.cloudquery_leader.util.ProgressDilogUtil;

/**
 * Screen manager for the survey list. It also serves as the single click listener for the title
 * bar, the tabs, the sort headers and every filter chip, all routed through the switch in onClick.
 */
public class QuickSnapMgr extends BaseLayout implements
        View.OnClickListener{

    /**
     * Archive-generation result codes, posted by the share-JSON job and by downloadGalleryPdf.
     * They must differ from 11, 12 and 13, which the upload managers post to the same handler.
     */
    private static final int GALLERY_ARCHIVE_SUCCESS = 1;
    private static final int GALLERY_ARCHIVE_FAIL = 2;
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

        /**
         * Always records that a task change happened. If the screen is showing, it reloads the
         * list and task names now and clears the flag. If the screen is hidden, the flag stays set
         * so that showLayoutFromStack reloads when the screen returns.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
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

    /**
     * Banner that refreshOfflineTips shows when there is no network or the login is offline; it is
     * only valid after initUI has found it.
     */
    private View offline_tips;

    /**
     * One progress dialog reused by list loading, archive generation, deletion, new-record
     * creation and the startup download. It is created lazily by whichever path needs it first, so
     * every user checks for null before creating it.
     */
    private ProgressDialog mProgress;
    private FrameLayout filterFrame;
    private TextView tv_filter_num;
    private RecyclerView loc_recylcer_task;
    private RecyclerView snapRecycler;
    /**
     * Wraps snapAdapter to add a loading footer. initDatas and loadMoreDatas switch its load-more
     * flag on only when a page comes back with exactly 20 rows.
     */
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
    /**
     * Holds the current sync stream (the final upload in afterHandleLocalRecords or the per-row
     * stream in synGallerys) so that the cancel buttons set in synFullVolume2 and synIncrement2
     * can dispose it.
     */
    private Disposable synDisposable;
    /**
     * Collects the load-more and new-record streams. destroyLayout disposes it, and showLayout
     * replaces it when it is null or already disposed, so showLayout must run before those streams
     * are added.
     */
    private CompositeDisposable compositeDisposable;
    private TaskChangeReceiver mTaskChangeBroadcastReceiver;
    /**
     * The four tab headers. Every tab click selects exactly one of them by comparing each entry
     * with the clicked header.
     */
    private List<View> secondTitles = new ArrayList<>();
    /**
     * Rows currently shown. initDatas refills it from page 0, loadMoreDatas appends later pages,
     * and deletes and un-favourites remove from it in place, so its size also drives the next page
     * number.
     */
    private List<Gallery> galleries = new ArrayList<>();

    /**
     * Out-parameter for error text, shared by every TaskDao, CloudDbManager and SurveyLogic call
     * here. Callers append to it and then read it into toasts, exception messages and
     * error.length() checks.
     */
    StringBuffer error = new StringBuffer();
    /**
     * Type set through setSnapType. It becomes the first filter entry on the MY and ALL tabs, the
     * type of a newly created record, and the key for the startup download in showLayout.
     */
    private String mSnapType;
    /**
     * Sync progress dialog, created once in sync(). Handler message 13 drives it during batch
     * uploads, and the sync success, failure and cancel paths dismiss it.
     */
    DataExportDialog uploadDialog;
    /**
     * Archive target state, written by downloadGalleryPdf before its background job starts,
     * because handler messages 11, 1 and 2 read it later on the handler's thread.
     */
    private File archiveFile;
    private Gallery archiveGallery;
    private String archiveTemplateId;

    /**
     * Active tab, passed to queryGalleries as the query type. destroyLayout resets it to TYPE_ALL
     * so that a rebuilt screen matches the default-selected header.
     */
    private int CURRENT_TYPE = TYPE_ALL;
    /**
     * Tab codes passed to TaskDao.queryGalleries, which interprets them; here they also choose
     * which filter panel and filter-string list apply.
     */
    public static final int TYPE_SHARE = 1006;
    public static final int TYPE_TASK = 1007;
    public static final int TYPE_MY = 1008;
    public static final int TYPE_ALL = 1009;
    /**
     * Same list object the TaskLocAdapter was built with, so adding, removing or reselecting
     * entries here is what the task-name grid shows after a notify.
     */
    private List<TaskNameBean> taskNames = new ArrayList<>();//所有的任务名列表
    /**
     * Filter, sort field and sort order passed to every query. showLayout replaces it with a fresh
     * instance each time the screen is shown.
     */
    private FilterBean filterBean = new FilterBean();//筛选条件
    /**
     * Tag chips for the MY and ALL tabs, filled in initUI. Their order fixes the order of the
     * filter strings built when the user taps OK.
     */
    private List<View> views = new ArrayList<>();
    /**
     * Submission-status chips, one list per tab. Besides OK and reset, the default branch of
     * onClick toggles a chip found in any of these lists.
     */
    private List<View> allFilterViews = new ArrayList<>();
    private List<View> taskFilterViews = new ArrayList<>();
    private List<View> shareFilterViews = new ArrayList<>();
    /**
     * Committed filter strings, one list per tab. Switching tabs hands the matching list to
     * filterBean.setFilters, so each tab keeps its own last committed filter.
     */
    private List<String> allFilterStr = new ArrayList<>();
    private List<String> myFilterStr = new ArrayList<>();
    private List<String> taskFilterStr = new ArrayList<>();
    private List<String> shareFilterStr = new ArrayList<>();
    /**
     * Favourite chip state, changed the moment the chip is tapped and read by the next query.
     */
    private Boolean isCollect = false;//收藏标识
    /**
     * Favourite value used by the last query. Reopening the filter panel restores the chip from
     * this value, so a tap that was never committed is dropped.
     */
    private boolean organCollect = false;//组织收藏
    /**
     * HTML text for the first-sync hint, rendered with Html.fromHtml in showLayout.
     */
    private String syn_warring = " <font color=\"#333333\">点击【同步云盘】即可自动将本地云调查和云端(</font><font color=\"#4287FF\">个人云盘</font><font color=\"#333333\">)同步，您可随时登录web端查看。</font>";
    private int mPreMainHeight = 0;
    /**
     * Handshake for synGallerys: the upload loop sets it false before each upload and waits until
     * it is true again. Only the non-sharing branches of handler messages 11 and 12 set it back to
     * true.
     */
    private boolean continueSyn = true;
    /**
     * True when the archive job reports its own result; false when a media upload was started and
     * the upload's handler messages carry the outcome instead.
     */
    private boolean canShareDirect = true;
    /**
     * Media of the record being archived, filled by loadMediaByGalleryId; read again by the
     * message 11 branch when it builds the share JSON.
     */
    private List<Media> mediaList = new ArrayList<>();
    public static final SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
    /**
     * Routes handler messages 11, 12 and 13 to the archive flow when true and to the batch-upload
     * flow when false. Each archive outcome clears it.
     */
    private boolean isArchiveSharing = false;
    /**
     * Set by TaskChangeReceiver while the screen is hidden, and consumed by showLayoutFromStack.
     */
    private boolean mIsTaskChange = false;
    /**
     * Manage mode. While it is set, each row shows a selection icon, and the back and title
     * actions leave the mode before doing anything else.
     */
    private boolean showDel;
    /**
     * Hides the "filtered N rows" label. OK posts it with a 3-second delay.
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
    /**
     * Index of the row synGallerys is on, used with totalSize to scale upload progress in handler
     * message 13.
     */
    private int currentNum;
    /**
     * count is the total returned by the last initDatas query; OK shows it in the filter result
     * label. totalSize is the number of rows in the current full sync.
     */
    private int count,totalSize;
    //排序
    private List<SortBean> sortBeans = new ArrayList<>();

    /**
     * Archive templates.
     */
    List<ArchiveTemplateBean> beanList = new ArrayList<>();
    /**
     * Computed by showSharePopupWindow for the record whose share popup was last opened.
     */
    boolean hasCloud, hasShape;
    /**
     * Records handed to UptmpDbManager in the current batch upload. Handler messages 11 and 12
     * report on each entry in this list.
     */
    List<Gallery> uploadgalleries = new ArrayList<>();

    /**
     * 构造函数
     *
     */
    public QuickSnapMgr(Context context, ViewGroup layer, MgrRegistry manager) {
        // Sort options for the time popup. The entry whose ascending flag is true is the chosen
        // one, so the second entry starts out chosen.
        super(context, layer, manager);

        sortBeans.add(new SortBean("时间从远到近",false));
        sortBeans.add(new SortBean("时间从近到远",true));

    }

    /**
     * Final sync step. It runs only once handledLocalRecordNum equals totalLocalRecordNum, which
     * uploadSync checks before calling it. sBuffer holds the comma-joined ids of the server
     * records applied earlier. With no local records, those ids go straight to uploadSync;
     * otherwise the records are first written to a database file that an UploadTask sends.
     */
    private void afterHandleLocalRecords(StringBuffer sBuffer, List<OperRecord> list) {
        if (handledLocalRecordNum == totalLocalRecordNum) {
            if (CollectionUtil.isEmpty(list)) {//没有本地操作记录，直接用json字符串同步
                OkhttpUtils utils = OkhttpUtils.getInstance();
                mApp.getSurveyLogic();
                // The response's data field is written to the local database in a transaction. A
                // database failure is only logged, so the user still sees the success toast and a
                // reloaded list.
                synDisposable = utils.uploadSync(SurveyLogic.getUrlPrefix(), sBuffer.toString(), null, null).subscribeOn(Schedulers
                        .io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String s) throws Exception {
                        GwJSONObject jsonObject = new GwJSONObject(new JSONObject(s));
                        String resultJson = jsonObject.getString("data", null, "");
                        //结果写入db
                        if (!TaskDao.getInstance(mContext).runInTransaction(resultJson, error)) {
                            Log.e("haha", "run: " + error);
                        }
                        if (uploadDialog != null) {
                            uploadDialog.dismiss();
                        }
                        ToastUtil.showMsg(mContext, "同步成功");
                        // sync() sets this flag false before it starts. The success, failure and
                        // cancel paths here set it back to true.
                        CloudServicesMgr.NEED_LOOP_NEW_CLOUD_RESULT = true;
                        initDatas();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        Log.e("haha", "accept: " + throwable.getMessage());
                        synFailed("上传失败：" + throwable.getMessage());
                    }
                });
            } else {
                // rebuildDb gets the records that survived uploadSync's filtering. A failure stops
                // the sync with the error text before any file is sent.
                if (!OperRecordDb.getInstance(mContext).rebuildDb(list, error)) {
                    synFailed("数据导入db失败：" + error);
                    return;
                }

                // The upload expects this fixed file name in GALLERY_DB_DIR_PATH; if the file is
                // missing, the sync fails instead of sending nothing.
                File dbFile = new File(SurveyApp.GALLERY_DB_DIR_PATH + File.separator + "Gallery_OperRecord.db");
                if (!dbFile.exists()) {
                    Log.e("haha", "uploadSync: db文件不存在");
                    synFailed("uploadSync: db文件不存在");
                    return;
                }
                // UploadTask takes over the rest of the final step on the thread that
                // ThreadUtil.runOnSubThreadC provides.
                UploadTask uploadTask = new UploadTask(QuickSnapMgr.this, sBuffer, dbFile, list);
                ThreadUtil.runOnSubThreadC(uploadTask);
            }
        }
    }

    /**
     * Dispatches results from background work: 11 upload success, 12 upload failure, 13 upload
     * progress (arg1 is the current value, arg2 the maximum), plus GALLERY_ARCHIVE_SUCCESS and
     * GALLERY_ARCHIVE_FAIL. The no-argument Handler constructor binds it to the looper of the
     * thread that builds this object.
     */
    @SuppressLint("HandlerLeak")
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 12: //上传失败
                    // During archive sharing a failed media upload ends the share. It returns
                    // early so that continueSyn, which belongs to the batch flow, is left alone.
                    if (isArchiveSharing) {
                        if (mProgress != null && mProgress.isShowing()) {
                            mProgress.dismiss();
                        }
                        isArchiveSharing = false;
                        ToastUtil.showMsgInCenterLong(mContext, "分享失败：" + error);
                        return;
                    } else {
                        // Batch flow: one failure toast per record in the current batch, all with
                        // the same error text.
                        for (int i = 0; i < uploadgalleries.size(); i++) {
                            Toast.makeText(mContext, uploadgalleries.get(i).getName() + "上传失败" + error, Toast.LENGTH_SHORT).show();
                        }
                    }

                    break;

                // For a share, success means the media are on the server, so the archive request
                // can now be built and sent.
                case 11: //上传成功

                    if (isArchiveSharing) {

                        // Builds the share JSON from archiveGallery and the uploaded mediaList,
                        // then asks the server to write the archive into archiveFile. The result
                        // comes back as message 1 or 2 so the dialog is closed on the handler's
                        // thread.
                        ThreadUtil.runOnSubThreadC(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    JSONObject json = archiveGallery.getShareJson();
                                    json.put("username", mApp.getUserName());
                                    JSONArray ja = new JSONArray();
                                    for (Media m : mediaList) {
                                        if (m.getType() != 1)
                                            continue;
                                        //拼接媒体资料的完整地址，bucket/endpoint/key
                                        if (!TextUtils.isEmpty(m.getServerpath()) && !m.getServerpath().startsWith("http")
                                                && mApp.getApplyOss() != null && !TextUtils.isEmpty(mApp.getApplyOss().bucket) && !TextUtils.isEmpty(mApp.getApplyOss().endpoint))
                                            m.setServerpath(String.format(Locale.getDefault(), "http://%s.%s/%s", mApp.getApplyOss().bucket, mApp.getApplyOss().endpoint, m.getServerpath()));
                                        ja.put(m.getShareJson());
                                    }
                                    json.put("list", ja);
                                    Log.i("haha", "run: " + json.toString());
                                    // On success archiveFile holds the downloaded archive.
                                    // GALLERY_ARCHIVE_SUCCESS then checks that the file is not
                                    // empty before offering to share it.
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
                        return;

                    } else {
                        // For each uploaded record in turn: toast, mark it applied, clear its
                        // draw-shape flag, then add an upload record. A failed flag update stops
                        // the loop, so later records keep their old flags. A failed upload-record
                        // insert only shows a toast and moves on.
                        for (int i = 0; i < uploadgalleries.size(); i++) {
                            Toast.makeText(mContext, uploadgalleries.get(i).getName() + "上传成功" + error, Toast.LENGTH_SHORT).show();
                            //上传成功后上传状态为已上传
                            if (!TaskDao.getInstance(mContext).updateIsApplyById(uploadgalleries.get(i).getId(), true, error)) {
                                Toast.makeText(mContext, "上传失败" + error, Toast.LENGTH_SHORT).show();
                                break;
                            }
                            //上传成功后修改上传标识为已上传
                            if (!TaskDao.getInstance(mContext).updateIsDrawShape(uploadgalleries.get(i).getId(), false, error)) {
                                Toast.makeText(mContext, "上传失败" + error, Toast.LENGTH_SHORT).show();
                                break;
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
                    // Progress during a share is ignored, so uploadDialog is touched only in the
                    // batch flow.
                    if (!isArchiveSharing) {
                        int progress = msg.arg1;
                        int max = msg.arg2;
                        Log.i("test", "upload handleMessage: " + currentNum + ", " + totalSize + ", " + progress + ", " + max);
                        // Turns per-record progress into overall progress. With currentNum 2,
                        // totalSize 5, max 100 and progress 40, the dialog shows 2*100+40 = 240 of
                        // 500.
                        uploadDialog.updateProgress(currentNum * max + progress, totalSize * max);
                    }
                    return;

                // The share dialog is offered only for a non-empty file; a zero-length download is
                // reported as empty.
                case GALLERY_ARCHIVE_SUCCESS:
                    if (mProgress != null && mProgress.isShowing()) {
                        mProgress.dismiss();
                    }
                    isArchiveSharing = false;
                    if (archiveFile.length() == 0) {
                        ToastUtil.showMsgInCenterLong(mContext, "下载文件为空");
                        return;
                    }
                    new ShareFileDialog(mContext, archiveFile.getPath()).show();
                    return;
                // Shows the error text collected by the archive job or the upload; the text can
                // include messages from earlier failures, because the same buffer is used
                // throughout.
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
            // returns before it, so continueSyn is not reset by progress updates or sharing
            // results.
            continueSyn = true;
        }

    };

    /**
     * Makes media/<id> under GALLERY_DIR_PATH for a new record, then lets FileUtil2.initDir
     * prepare that directory.
     */
    private void creatSnapDir(String gallery_name) {
        File file = new File(SurveyApp.GALLERY_DIR_PATH);
        File mediaFile = new File(file.getAbsolutePath() + File.separator + "media" + File.separator + gallery_name);
        if (!mediaFile.exists()) {
            mediaFile.mkdirs();
        }
        FileUtil2.initDir(mediaFile.getAbsolutePath());
    }

    /**
     * A sort option in the time popup; the ascending flag marks which option is chosen, and
     * exactly one entry holds it after a click.
     */
    private static class SortBean{
        public String label;
        public boolean ascending;

        public SortBean(String label, boolean ascending) {
            this.label = label;
            this.ascending = ascending;
        }
    }



    // 下载
    final void downloadGalleryPdf(Gallery gallery, ArchiveTemplateBean template){
        // Builds and shares an archive for one record. It clears archive/<id>/, makes a
        // timestamped subfolder and names the file after the record. If the record has no media,
        // it generates the archive at once; otherwise it uploads the media first and leaves the
        // rest to handler message 11. The archive fields are set before the background job because
        // the handler reads them.
        if(mProgress == null) {
            mProgress = new ProgressDialog(mContext);
        }
        mProgress.setCancelable(false);
        mProgress.setCanceledOnTouchOutside(false);
        mProgress.setMessage("正在生成档案文件，请稍等...");
        mProgress.show();

        String tmpArchiveDir = SurveyApp.GALLERY_DIR_PATH + File.separator + "archive" + File.separator +
                gallery.getId() + File.separator;
        File tmpFile = new File(tmpArchiveDir);
        if(!tmpFile.exists()) {
            tmpFile.mkdirs();
        }
        // Clears archives left from earlier requests for this record before the new subfolder is
        // made.
        FileUtil.deleteAllFilesOfDir(tmpFile, false);

        // 文件路径用时间戳
        tmpArchiveDir = tmpArchiveDir + new Date().getTime() + File.separator;
        // The subfolder is named with the current millisecond time, so each request writes under
        // archive/<id>/<millis>/.
        tmpFile = new File(tmpArchiveDir);
        if(!tmpFile.exists()) {
            tmpFile.mkdirs();
        }

        String fileName;
        // Type 908 records use "<tbbh>-<taskType>云调查档案.pdf"; other records use
        // "<galleryName>云调查档案.pdf". A null part becomes an empty string.
        if(gallery.getGalleryType() == 908) {
            fileName = String.format(Locale.getDefault(), "%s-%s云调查档案.pdf",
                    StringUtil.getString(gallery.getTbbh(), ""), StringUtil.getString(gallery.getTaskType(), ""));
        } else {
            fileName = String.format(Locale.getDefault(), "%s云调查档案.pdf", StringUtil.getString(gallery.getGalleryName(), ""));
        }

        tmpFile = new File(tmpArchiveDir + fileName);
        if(tmpFile.exists()) {
            tmpFile.delete();
        }
        // These must be set before the job below starts, because the handler reads them when the
        // upload or generation reports back.
        archiveFile = tmpFile;
        isArchiveSharing = true;
        archiveGallery = gallery;
        archiveTemplateId = template.getId();

        // runOnSubThreadS runs this job. Whatever it reports comes back through the handler rather
        // than by touching views directly.
        ThreadUtil.runOnSubThreadS(new Runnable() {
            @Override
            public void run() {
                mediaList.clear();
                // Starts as true so that a failed media load still reports GALLERY_ARCHIVE_FAIL
                // below; only the media-upload branch turns it off.
                canShareDirect = true;
                // Fills mediaList for this record. If the load fails, bGenerateSuc stays false and
                // the job reports a failure.
                boolean bSuc = TaskDao.getInstance(mContext).loadMediaByGalleryId(gallery.getId(), mediaList, error);
                boolean bGenerateSuc = false;
                if(bSuc) {
                    // With no media the archive is generated at once with an empty list, and the
                    // result is reported below.
                    if (CollectionUtil.isEmpty(mediaList)) {
                        canShareDirect = true;
                        try {
                            JSONObject jsonObject = gallery.getShareJson();
                            jsonObject.put("username", StringUtil.getString(mApp.getUserName(), ""));
                            jsonObject.put("list", new JSONArray());
                            bGenerateSuc = mApp.getSurveyLogic().downloadGalleryArchive(archiveFile, jsonObject.toString(), template.getId(), error);
                        } catch (Exception e) {
                            e.printStackTrace();
                            error.append(e.getMessage());
                        }
                    } else {
                        // 批标的需要先上传完毕 才能下载archive
                        Collections.sort(mediaList, new Comparator<Media>() {
                            @Override
                            public int compare(Media o1, Media o2) {
                                // Marked media sort first. Collections.sort is stable, so the
                                // order within the marked and unmarked groups is kept.
                                if (o1.isMark() && !o2.isMark()) return -1;
                                if (o2.isMark() && !o1.isMark()) return 1;
                                return 0;
                            }
                        });
                        canShareDirect = false;
                        // Uploads the media with the handler attached. Progress messages are
                        // ignored because isArchiveSharing is true, and message 11 or 12 decides
                        // the next step.
                        UptmpDbManager.getInstance(mContext).uploadMediaBatchNoBundle(mApp, mediaList, gallery, handler, error);
                    }
                }

                // When there are media, canShareDirect is false and nothing is sent here; the
                // outcome is left to the upload call, which was given the handler.
                if(canShareDirect) {
                    if(bGenerateSuc) {
                        Message msg = new Message();
                        msg.what = GALLERY_ARCHIVE_SUCCESS;
                        handler.sendMessage(msg);
                    } else {
                        handler.sendEmptyMessage(GALLERY_ARCHIVE_FAIL);
                    }
                }
            }
        });
    }

    /**
     * Asks the server to render the PDF instead of building it from local data. It downloads the
     * file to archive/<id>/<name> and offers it for sharing, and any failure shows the collected
     * error.
     */
    private void downloadPdf(Gallery gallery, ArchiveTemplateBean template) {
        if(mProgress == null) {
            mProgress = new ProgressDialog(mContext);
        }
        mProgress.setCancelable(false);
        mProgress.setCanceledOnTouchOutside(false);
        mProgress.setMessage("正在生成档案文件，请稍等...");
        mProgress.show();

        // The server id is preferred when the record has one, since the server may know the record
        // under that id rather than the local one.
        String id = gallery.getId();
        if(!TextUtils.isEmpty(gallery.getServerId())) {
            id = gallery.getServerId();
        }
        // Example: with prefix P, server id S1 and template T1, the URL is
        // P/export/pdf.action?id=S1&templateId=T1.
        String url = mApp.getSurveyLogic().getUrlPrefix() + "/export/pdf.action?id=" + id + "&templateId=" + template.getId();
        String pdfName;
        if(gallery.getGalleryType() == 908) {
            pdfName = String.format(Locale.getDefault(), "%s-%s云调查档案.pdf",
                    StringUtil.getString(gallery.getTbbh(), ""), StringUtil.getString(gallery.getTaskType(), ""));
        } else {
            pdfName = String.format(Locale.getDefault(), "%s云调查档案.pdf", StringUtil.getString(gallery.getGalleryName(), ""));
        }

        // Unlike downloadGalleryPdf, the folder is not cleared; only a file with the same name is
        // deleted before the download.
        String pdfDir = SurveyApp.GALLERY_DIR_PATH + File.separator + "archive" + File.separator +
                gallery.getId() + File.separator;

        File tmpFile = new File(pdfDir);
        if(!tmpFile.exists()) {
            tmpFile.mkdirs();
        }

        tmpFile = new File(pdfDir + pdfName);
        if(tmpFile.exists()) {
            tmpFile.delete();
        }
        final File pdfFile = tmpFile;

        // The download runs in runOnSubThreadS. The dialog and result handling are posted back
        // through ThreadUtil.runOnUiThread.
        ThreadUtil.runOnSubThreadS(new Runnable() {
            @Override
            public void run() {
                boolean bSuc = mApp.getSurveyLogic().downloadSamllFile(pdfFile, error, url);
                ThreadUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if(mProgress != null && mProgress.isShowing()) {
                            mProgress.dismiss();
                        }
                        // A successful call with a zero-length file is treated as empty, not
                        // shared.
                        if(bSuc) {
                            if(pdfFile.length() == 0) {
                                ToastUtil.showMsgInCenterLong(mContext, "下载文件为空");
                                return;
                            }

                            ShareFileDialog shareFileDialog = new ShareFileDialog(mContext, pdfDir + pdfName);
                            shareFileDialog.show();
                        } else {
                            ToastUtil.showMsgInCenterLong(mContext, "下载失败！" + error.toString());
                        }
                    }
                });
            }
        });
    }

    // 下载

    private void initBroadcast() {
        // Called from addLayout only when the layout is first built, and destroyLayout unregisters
        // the receiver. Each build therefore registers exactly one receiver.
        mTaskChangeBroadcastReceiver = new TaskChangeReceiver();
        // Listens for the "task.change" action and is registered as not exported, so broadcasts
        // from other apps are not delivered to it.
        ContextCompat.registerReceiver(mContext, mTaskChangeBroadcastReceiver, new IntentFilter("task.change"), ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    /**
     * 获取数据
     */
    final void initDatas() {
        //获取数据总数
        count = TaskDao.getInstance(mContext).queryGalleries(CURRENT_TYPE, galleries, filterBean, et_searchkey.getText().toString().trim(), isCollect, 0, error);
        // Records the favourite value this query used, so the filter panel can restore it.
        organCollect = isCollect;
        if (count != -1) {
            // When online and connected, the server's drone times and step indexes are fetched for
            // the loaded page before the list is shown. Otherwise the list is shown straight from
            // the database.
            if(galleries.size()>0&&mApp.isOnlineLogin()&&ConnectUtil.isNetworkConnected(mContext)){
                HashMap<String, String> stringHashMap=new HashMap<>();
                HashMap<String,Integer> stepIndexHashMap=new HashMap<>();
                StringBuilder allIdSb=new StringBuilder();
                StringBuilder idSb = new StringBuilder();
                for(Gallery gallery:galleries){
                    allIdSb.append(gallery.getId()).append(",");
                    // Only records marked as applied take part in the step query; every loaded
                    // record takes part in the drone-time query.
                    if(gallery.isApply()){
                        idSb.append(gallery.getId()).append(",");
                    }
                }
                // Removes the trailing comma, turning "a,b,c," into "a,b,c".
                if(allIdSb.length()>0){
                    allIdSb.deleteCharAt(allIdSb.length()-1);
                }
                if(idSb.length()>0){
                    idSb.deleteCharAt(idSb.length()-1);
                }
                if(mProgress == null) {
                    mProgress = new ProgressDialog(mContext);
                }
                mProgress.setCancelable(false);
                mProgress.setCanceledOnTouchOutside(false);
                mProgress.setMessage("请稍后...");
                mProgress.show();
                // Both network calls run in runOnSubThreadC; the results are applied to the rows
                // in a runOnUiThread block.
                ThreadUtil.runOnSubThreadC(new Runnable() {
                    @Override
                    public void run() {
                        boolean suc=mApp.getSurveyLogic().getDroneTime(allIdSb.toString(),stringHashMap,error);
                        boolean suc2 = true;
                        // Step indexes are fetched only for role id "10007" and only when at least
                        // one loaded record is applied.
                        if ( "10007".equals(mApp.getRoleId()) && idSb.length() > 0 ) {  //获取当前工作步骤
                            suc2 = mApp.getSurveyLogic().getSnapStepsByIds(idSb.toString(), stepIndexHashMap,error);
                        }
                        boolean finalSuc1 = suc2;
                        ThreadUtil.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if(mProgress != null && mProgress.isShowing()) {
                                    mProgress.dismiss();
                                }
                                // If either request fails, the list is not refreshed at all and
                                // only the error toast appears, even though galleries was already
                                // refilled.
                                if(suc&& finalSuc1){
                                    for(Gallery gallery:galleries){
                                        // String.valueOf gives the text "null" for a missing id,
                                        // and StringUtil.getLong parses that text with a default
                                        // of 0.
                                        if(gallery.getDroneTime()<StringUtil.getLong(String.valueOf(stringHashMap.get(gallery.getId())),0)){
                                            // A newer server time marks the record with drone
                                            // state 1, stores the new time, clears its applied
                                            // flag and bumps its last-modify time. The database
                                            // and the in-memory row are updated together.
                                            gallery.setDroneState(1);
                                            gallery.setDroneTime(StringUtil.getLong(String.valueOf(stringHashMap.get(gallery.getId())),0));
                                            TaskDao.getInstance(mContext.getApplicationContext()).updateDroneStateAndTime(null,gallery.getId(),gallery.getDroneState(),gallery.getDroneTime(),error);
                                            if(TaskDao.getInstance(mContext).updateIsApplyById(gallery.getId(), false,error)){
                                                gallery.setApply(false);
                                            }
                                            if(!TaskDao.getInstance(mContext).updateLastModifyTimeById(gallery.getBizid(),gallery.getId(),String.valueOf(System.currentTimeMillis()),error)){
                                                Log.e("haha", "backBtnClick: "+error );
                                            }
                                        }

                                        // Step indexes are applied only for role id "10007" and
                                        // only for ids the server returned.
                                        if("10007".equals(mApp.getRoleId()) && stepIndexHashMap.containsKey(gallery.getId())){
                                            gallery.setStepIndex(stepIndexHashMap.get(gallery.getId()));
                                            TaskDao.getInstance(mContext).updateStepIndex(gallery.getId(),gallery.getStepIndex(),error);
                                        }
                                    }

                                    if (loadMoreAdapter != null) {
                                        // A full page of 20 means more rows may exist, so
                                        // load-more is armed. A shorter page turns it off.
                                        if (galleries.size() == 20) {
                                            loadMoreAdapter.loadingComplete();
                                            loadMoreAdapter.setLoadMore(true);
                                        } else {
                                            loadMoreAdapter.setLoadMore(false);
                                        }
                                        snapAdapter.setItems(galleries);
                                        loadMoreAdapter.notifyDataSetChanged();
                                    }
                                }else{
                                    ToastUtil.showMsgInCenterLong(mContext,error.toString());
                                }

                            }
                        });
                    }
                });
            }else {
                // The offline path shows the list first and then explains why the server refresh
                // was skipped.
                if (loadMoreAdapter != null) {
                    if (galleries.size() == 20) {
                        loadMoreAdapter.loadingComplete();
                        loadMoreAdapter.setLoadMore(true);
                    } else {
                        loadMoreAdapter.setLoadMore(false);
                    }
                    snapAdapter.setItems(galleries);
                    loadMoreAdapter.notifyDataSetChanged();
                }
                if(!mApp.isOnlineLogin()){
                    ToastUtil.showMsg(mContext,"离线登录状态，不支持使用该功能!");
                    return;
                }
                // With a connection present nothing more is shown. This path is then reached only
                // with an empty list while online.
                if(ConnectUtil.isNetworkConnected(mContext)) return;
                ToastUtil.showMsg(mContext,"当前网络连接不可用，请打开网络后再重试！");
            }
        }else{
            // -1 from the query leaves the previous rows on screen and shows the error.
            Toast.makeText(mContext, error.toString(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 初始化支持多种数据类型的 adapter
     */
    private void initRecycler() {
        // Binds each record row: icon, thumbnail, labels, step status, and the share, favourite,
        // select, delete and open actions. Views are reused, so each bind sets both branches of
        // every visible state.
        snapRecycler.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
        snapAdapter = new com.wenld.multitypeadapter.CommonAdapter<Gallery>(mContext, Gallery.class, R.layout.item_del_quick_snap_list_layout) {
            @Override
            protected void convert(final ItemViewHolder holder, final Gallery gallery, int position) {
                final SwipeMenuLayout swipeMenuLayout = (SwipeMenuLayout) holder.getItemView();
                View transferListLayout =  holder.getView(R.id.list_item_layout);
                ImageView typeIcon = (ImageView) holder.getView(R.id.type_iv);
                // Type 909 with an empty fromId gets the own-record icon and with a fromId the
                // shared icon; type 907 gets the shared icon; type 908 gets the daily-task icon.
                if (gallery.getGalleryType() == 909) {
                    if (gallery.getFromId() == null || gallery.getFromId().equals("")) {
                        typeIcon.setImageResource(R.drawable.my_snap_icon_s);
                    }else {
                        typeIcon.setImageResource(R.drawable.share_snap_or_task_icon_s);
                    }
                } else if (gallery.getGalleryType() == 907) {
                    typeIcon.setImageResource(R.drawable.share_snap_or_task_icon_s);
                } else if (gallery.getGalleryType() == 908) {
                    typeIcon.setImageResource(R.drawable.daily_task_icon_s);
                }
                ImageView ivPic = (ImageView) holder.getView(R.id.img);
                TextView galleryNameTv = (TextView) holder.getView(R.id.gallery_name);
                TextView nameKeyTv = (TextView) holder.getView(R.id.name_key_tv);
                TextView nameTv = (TextView) holder.getView(R.id.name);
                TextView timeTv = (TextView) holder.getView(com.garralin.mobile.R.id.time);
                TextView applyTv = (TextView) holder.getView(R.id.is_apply);
                View lyShare = holder.getView(R.id.ly_share);
                ImageView ivShare = (ImageView) holder.getView(R.id.iv_share);
                TextView tvShare = (TextView) holder.getView(R.id.tv_share);
                ImageView collectIv = (ImageView) holder.getView(R.id.collect_iv);
                ImageView selectIv = (ImageView) holder.getView(R.id.select_iv);
                Button btnDelete = (Button) holder.getView(R.id.btnDelete);
                // Manage mode swaps the favourite icon for the selection icon; the next line then
                // hides the favourite icon in every case.
                if(showDel){
                    selectIv.setVisibility(View.VISIBLE);
                    collectIv.setVisibility(View.GONE);
                }else{
                    collectIv.setVisibility(View.VISIBLE);
                    selectIv.setVisibility(View.GONE);
                }
                collectIv.setVisibility(View.GONE);

                View layoutStep = holder.getView(R.id.ly_step);
                ImageView ivStepStatus = (ImageView) holder.getView(R.id.iv_step);
                TextView tvStep = (TextView) holder.getView(R.id.tv_step);
                // Role id "10007" hides the record name and share button and shows a step status
                // instead. For an applied record the status comes from stepIndex: below -1 shows
                // "已驳回" (for example -2), below 2 shows "办理中" (for example -1 or 1), otherwise
                // "已办结". Unapplied records show "未提交".
                boolean isNxYb = "10007".equals(mApp.getRoleId());
                if(!isNxYb){
                    galleryNameTv.setVisibility(View.VISIBLE);
                    layoutStep.setVisibility(View.GONE);
                    lyShare.setVisibility(View.VISIBLE);

                    nameTv.setTextColor(Color.parseColor("#8A8A8A"));
                    timeTv.setTextColor(Color.parseColor("#8A8A8A"));
                    
                } else{
                    galleryNameTv.setVisibility(View.GONE);
                    layoutStep.setVisibility(View.VISIBLE);
                    lyShare.setVisibility(View.GONE);

                    nameTv.setTextColor(Color.parseColor("#222222"));
                    timeTv.setTextColor(Color.parseColor("#222222"));

                    if(gallery.isApply()){//已提交
                        if("10007".equals(mApp.getRoleId())){
                            if(gallery.getStepIndex()<-1){ //已驳回
                                tvStep.setText("已驳回");
                                ivStepStatus.setImageResource(R.mipmap.red_warning);
                            }else if(gallery.getStepIndex()<2){ //办理中
                                tvStep.setText("办理中");
                                ivStepStatus.setImageResource(R.mipmap.blue_loadinbg);
                            }else {//已办结
                                tvStep.setText("已办结");
                                ivStepStatus.setImageResource(R.mipmap.green_finish);
                            }
                        }
                    } else {//未提交
                        tvStep.setText("未提交");
                        ivStepStatus.setImageResource(R.mipmap.blue_waitting);
                    }
                }
                // The share button always uses the green icon and text colour, whatever the role
                // branch set above.
                ivShare.setVisibility(View.VISIBLE);
                Glide.with(mContext)
                        .load(R.drawable.share_snap_or_task_icon_green)
                        .into(ivShare);
                tvShare.setTextColor(Color.parseColor("#3DCD5B"));

                // No last picture path shows the default image; otherwise Glide loads it
                // centre-cropped, with placeholder and error images.
                if (TextUtils.isEmpty(gallery.getLastPicPath())) {
                    ivPic.setImageResource(R.drawable.default_pic);
                } else {
                    Glide.with(mContext)
                            .load(gallery.getLastPicPath())
                            .apply(new RequestOptions()
                                    .centerCrop()
                                    .placeholder(R.drawable.default_pic)
                                    .error(R.drawable.error_pic))
                            .into(ivPic);
                }



                galleryNameTv.setText(gallery.getGalleryName());
                nameTv.setText(gallery.getName());
                // lastModifyTime is a millisecond string; anything that cannot be parsed leaves
                // the time blank instead of failing the bind.
                try {
                    timeTv.setText(formatter.format(new Date(Long.parseLong(gallery.getLastModifyTime()))));
                }catch (Exception e) {
                    e.printStackTrace();
                    timeTv.setText("");
                }

                // Type 908 rows cannot be swiped, so they have no delete menu. They show tbbh and
                // taskType in place of the record and place names.
                if (gallery.getGalleryType() == 908) {
                    swipeMenuLayout.setSwipeEnable(false);
                    nameKeyTv.setText("任务名称：");
                    galleryNameTv.setText(gallery.getTbbh());
                    nameTv.setText(gallery.getTaskType());

                } else {
                    nameKeyTv.setText("地点：");
                    swipeMenuLayout.setSwipeEnable(true);
                    swipeMenuLayout.setMenuOpen(true);
                }

                // The applied label is hidden, but its text and colour are still set from the
                // applied flag.
                boolean isApply = gallery.isApply();
                applyTv.setVisibility(View.GONE);

                if (isApply == true) {
                    applyTv.setTextColor(mContext.getResources().getColor(R.color.blue));
                    applyTv.setText("已提交");
                } else {
                    applyTv.setTextColor(Color.RED);
                    applyTv.setText("未提交");
                }


                boolean isCollect = gallery.isCollect();
                if (isCollect == true) {
                    collectIv.setSelected(true);
                } else {
                    collectIv.setSelected(false);
                }

                boolean isSelected = gallery.isSelected();
                if (isSelected == true) {
                    selectIv.setSelected(true);
                } else {
                    selectIv.setSelected(false);
                }


                // Opens the share popup anchored to the whole screen layout for this row's record.
                lyShare.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        showSharePopupWindow(quickSnapLayout, gallery);
                    }
                });

                // Flips the favourite flag on screen and in memory, then saves it. When the
                // favourites filter is on and the record is no longer a favourite, it leaves the
                // list. A failed save shows an error and leaves the in-memory flip in place.
                collectIv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        collectIv.setSelected(! collectIv.isSelected());
                        gallery.setCollect(! gallery.isCollect());
                        if (! TaskDao.getInstance(mContext).updateIsCollectById(gallery.getId(), gallery.isCollect(), error)) {
                            Toast.makeText(mContext, "error:"+String.valueOf(error), Toast.LENGTH_SHORT).show();
                        } else {
                            // QuickSnapMgr.this.isCollect is the screen-wide favourites filter,
                            // not the row's local isCollect variable above.
                            if (QuickSnapMgr.this.isCollect && ! gallery.isCollect()) {
                                galleries.remove(gallery);
                            }
                            if (loadMoreAdapter != null) {
                                loadMoreAdapter.notifyDataSetChanged();
                            }
                        }
                    }
                });

                // Selection is kept only on the record object; the del_layout handler later
                // collects the selected records from galleries.
                selectIv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        selectIv.setSelected(! selectIv.isSelected());
                        gallery.setSelected(! gallery.isSelected());
                    }
                });

                // Deletes one record after confirmation. Offline or without a connection, it
                // deletes locally and writes an operation record so that a later sync tells the
                // server. Online, the server delete comes first, then flight results when the
                // record has typed media, and the local delete runs only if those succeed.
                btnDelete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ((SwipeMenuLayout) holder.getItemView()).closeMenu();
                        showComfrimDlg("是否确定删除？", new HighlightMessageDialog.HighlightDialogListener() {
                            @Override
                            public void onNegativeClick(HighlightMessageDialog dlg){
                                dlg.dismiss();
                            }

                            @Override
                            public void onPositiveClick(HighlightMessageDialog dlg){
                                dlg.dismiss();
                                // The offline branch returns after the local delete, so the server
                                // path below runs only when the user is online and connected.
                                if (!mApp.isOnlineLogin() || !ConnectUtil.isNetworkConnected(mContext)) {
                                    // If the local delete fails, the record stays on screen and no
                                    // operation record is written.
                                    if (! TaskDao.getInstance(mContext).processInTransaction(gallery.getId(), error)) {
                                        ToastUtil.showMsgInCenterLong(mContext, "删除失败：" + error.toString());
                                    } else {
                                        galleries.remove(gallery);
                                        if (loadMoreAdapter != null) {
                                            loadMoreAdapter.notifyDataSetChanged();
                                        }
                                        //删除记录
                                        OperRecord operRecord = new OperRecord();
                                        // Operation record for the delete: a new random id, object
                                        // type 1, operation type 3, origin 1, the current
                                        // millisecond time and the stored user id.
                                        // synDownIncrementGallery treats a local type-3 record as
                                        // deciding over later server updates.
                                        operRecord.setId(UUID.randomUUID().toString());
                                        operRecord.setObjType(1);
                                        operRecord.setObjId(gallery.getId());
                                        operRecord.setOperTime(String.valueOf(System.currentTimeMillis()));
                                        // The user id is read from shared preferences with "" as
                                        // the default.
                                        Object operUserId = SharedPrefrencesUtil.getData(mContext, "user", "userId", "");
                                        operRecord.setOperUserid((String)operUserId);
                                        operRecord.setOperOri(1);
                                        operRecord.setOperType(3);
                                        TaskDao.getInstance(mContext.getApplicationContext()).insertOperRecordToDb(operRecord, error);
                                    }
                                    return;
                                }
                                if (mProgress == null) {
                                    mProgress = new ProgressDialog(mContext);
                                }
                                Common.SetProgressDialog(mProgress, 0);
                                mProgress.show();
                                ThreadUtil.runOnSubThreadC(new Runnable() {
                                    @Override
                                    public void run() {
                                        boolean isDel = mApp.getSurveyLogic().delGalleryFromServer(gallery.getId(), error);
                                        // Flight results are deleted only after the server delete
                                        // succeeds and only when the record has typed media; their
                                        // result replaces isDel.
                                        if (isDel) {
                                            //服务端删除成功后，按本地检查结果再删除飞行结果
                                            if (TaskDao.getInstance(mContext).hasTypedMedia(gallery.getId(), error)) {
                                                isDel = mApp.getSurveyLogic().deleteFlyResults(gallery.getId(), error);
                                            }
                                        }
                                        final boolean finalIsDel = isDel;
                                        ThreadUtil.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                mProgress.dismiss();
                                                // The local delete and list removal happen only when
                                                // every server step reported success.
                                                if (finalIsDel) {
                                                    if (! TaskDao.getInstance(mContext).processInTransaction(gallery.getId(), error)) {
                                                        Toast.makeText(mContext, error.toString(), Toast.LENGTH_SHORT).show();
                                                    } else {
                                                        galleries.remove(gallery);
                                                        if (loadMoreAdapter != null) {
                                                            loadMoreAdapter.notifyDataSetChanged();
                                                        }
                                                    }
                                                } else {
                                                    ToastUtil.showMsg(mContext, "删除失败：" + error.toString());

                                                }
                                            }
                                        });
                                    }
                                });
                            }
                        });


                    }
                });

                // Opening a row makes sure media/<id> exists and makes it FileUtil2's current
                // directory before the detail screen takes over, so files saved there land under
                // this record.
                transferListLayout.setOnClickListener(new ClickCallback() {
                    @Override
                    public void onViewClick(View v) {
                            String fileName = new File(SurveyApp.GALLERY_DIR_PATH).getAbsolutePath() + File.separator + "media"+ File.separator + gallery.getId();
                            File file = new File(fileName);
                            if (!file.exists()) {
                                file.mkdirs();
                            }
                            FileUtil2.setCurrentDir(file.getAbsolutePath());

                            hiddenLayout();

                            mUiMgr.getSnapDetailMgr().showLayout(gallery);
                    }
                });



            }
        };

        // The wrapper is what the RecyclerView shows. Load-more starts off until a query returns a
        // full page, and a load-more request fetches the next page.
        loadMoreAdapter = new LoadMoreAdapter(snapAdapter);
        snapAdapter.setItems(galleries);
        loadMoreAdapter.setLoadingLayout(R.layout.item_loading);
        snapRecycler.setAdapter(loadMoreAdapter);
        loadMoreAdapter.setLoadMore(false);
        loadMoreAdapter.setOnLoadMoreListener(new LoadMoreAdapter.OnLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                loadMoreDatas();
            }
        });
    }





















































    /**
     * Builds the screen once. It inflates the layout when needed, looks up every view, fills the
     * chip lists, loads task names, and wires the listeners. addLayout calls it only while
     * quickSnapLayout is null.
     */
    private void initUI() {
        if (quickSnapLayout == null) {
            quickSnapLayout = (ViewGroup) LayoutInflater.from(mContext)
                    .inflate(R.layout.quick_snap_layout, null);
        }
        mainLayout = quickSnapLayout.findViewById(R.id.quick_snap_main);

        titleBack = (LinearLayout) quickSnapLayout.findViewById(R.id.title_back);
        titleTvBack = (TextView) quickSnapLayout.findViewById(R.id.title_tv_back);
        titleTv = (TextView) quickSnapLayout.findViewById(R.id.title_tv);
        titleRightIv = (ImageView) quickSnapLayout
                .findViewById(R.id.title_personal_iv);
        titleRightTv = (TextView) quickSnapLayout.findViewById(R.id.title_right_tv);
        et_searchkey = (GwEditText) quickSnapLayout.findViewById(R.id.gallery_list_et_key);
        tv_search = (TextView) quickSnapLayout.findViewById(R.id.gallery_list_tv_search);
        // The list is cleared first so a rebuild after destroyLayout does not keep headers from
        // the old view tree.
        secondTitles.clear();
        secondTitles.add(snapTaskAllRl = (RelativeLayout) quickSnapLayout.findViewById(R.id.snap_task_all_rl));
        secondTitles.add(snapMyRl = (RelativeLayout) quickSnapLayout.findViewById(R.id.snap_my_rl));
        secondTitles.add(taskRl = (RelativeLayout) quickSnapLayout.findViewById(R.id.task_rl));
        secondTitles.add(snapTaskShareRl = (RelativeLayout) quickSnapLayout.findViewById(R.id.snap_task_share_rl));
        // Only the ALL header starts selected, which matches CURRENT_TYPE's default of TYPE_ALL.
        for (View view : secondTitles){
            view.setOnClickListener(this);
            if(view.equals(snapTaskAllRl)){  //默认选中我的采集
                view.setSelected(true);
            }
        }
        snapName = (LinearLayout) quickSnapLayout
                .findViewById(R.id.snap_name);
        sortImgName = (ImageView) quickSnapLayout
                .findViewById(R.id.sort_img_name);
        snapTime = (LinearLayout) quickSnapLayout.findViewById(R.id.snap_time);
        snapTimeTv = (TextView) quickSnapLayout.findViewById(R.id.time_tv);
        sortImgTime = (ImageView) quickSnapLayout.findViewById(R.id.sort_img_time);
        snapFilter = (LinearLayout) quickSnapLayout.findViewById(R.id.snap_filter);
        if (!"10007".equals(mApp.getRoleId())) {
            //抽检人没有筛选
            snapFilter.setVisibility(View.VISIBLE);
        } else {
            snapFilter.setVisibility(View.GONE);
        }
        filterImg = (ImageView) quickSnapLayout.findViewById(R.id.filter_img);
        tv_filter = (TextView) quickSnapLayout.findViewById(R.id.tv_filter);
        tv_filter_num = (TextView) quickSnapLayout.findViewById(R.id.tv_filter_num);
        swipeRefreshLayout = (SwipeRefreshLayout)quickSnapLayout.findViewById(R.id.swipeRefreshLayout);
        snapRecycler = (RecyclerView) quickSnapLayout
                .findViewById(R.id.snap_recycler);

        newUpLayout = (LinearLayout) quickSnapLayout.findViewById(R.id.new_up_layout);
        newAddSnap = (LinearLayout) quickSnapLayout.findViewById(R.id.new_add_snap);
        newAddName = (TextView) quickSnapLayout.findViewById(R.id.tv_new_add_name);
        upCouldSnap = (LinearLayout) quickSnapLayout.findViewById(R.id.up_could_snap);
        upCouldName = (TextView) quickSnapLayout.findViewById(R.id.tv_up_cloud_name);
        delLayout = (LinearLayout) quickSnapLayout.findViewById(R.id.del_layout);

        offline_tips = quickSnapLayout.findViewById(R.id.offline_tips);
        // Needs offline_tips, which was found on the previous line.
        refreshOfflineTips();
        filterFrame = (FrameLayout) quickSnapLayout.findViewById(R.id.filter_frame);
        filterParentLl = (LinearLayout) quickSnapLayout.findViewById(R.id.filter_parent_ll);
        levelZkImg = (ImageView) quickSnapLayout.findViewById(R.id.level_zk_img);
        updateStatuLl = (LinearLayout) quickSnapLayout.findViewById(R.id.update_statu_ll);
        tjzt = (LinearLayout) quickSnapLayout.findViewById(R.id.snap_tjzt_p);
        tjzt_img = (ImageView) quickSnapLayout.findViewById(R.id.level_kt_img);
        kplx_img = (ImageView) quickSnapLayout.findViewById(R.id.level_zk_img);
        collect_img = (ImageView) quickSnapLayout.findViewById(R.id.collect_zt_img);
        snapTypeLl = (LinearLayout) quickSnapLayout.findViewById(R.id.snap_type_ll);
        kplx = (LinearLayout) quickSnapLayout.findViewById(R.id.snap_kplx_p);
        collectStatuLl = (LinearLayout) quickSnapLayout.findViewById(R.id.collect_statu_ll);

        //我的采集 或者 抽检人员的我的任务
        filterAllLl = (LinearLayout) quickSnapLayout.findViewById(R.id.filter_all_ll);
        updateStatuLlAll = (LinearLayout) quickSnapLayout.findViewById(R.id.update_statu_ll_all);
        levelKtImgAll = (ImageView) quickSnapLayout.findViewById(R.id.level_kt_img_all);
        snapTjztPAll = quickSnapLayout.findViewById(R.id.snap_tjzt_p_all);
        // Each chip list is cleared before it is refilled, so rebuilt screens do not keep views
        // from a discarded layout.
        allFilterViews.clear();
        allFilterViews.add(ytjTvAll = (TextView) quickSnapLayout.findViewById(R.id.ytj_tv_all));
        allFilterViews.add(wtjTvAll = (TextView) quickSnapLayout.findViewById(R.id.wtj_tv_all));

        //任务采集
        filterTaskLl = (LinearLayout) quickSnapLayout.findViewById(R.id.filter_task_ll);
        updateStatuLlTask = (LinearLayout) quickSnapLayout.findViewById(R.id.update_statu_ll_task);
        levelKtImgTask = (ImageView) quickSnapLayout.findViewById(R.id.level_kt_img_task);
        snapTjztPTask = quickSnapLayout.findViewById(R.id.snap_tjzt_p_task);
        // Task names are shown two per row; the adapter shares the taskNames list filled just
        // before it is created.
        loc_recylcer_task = (RecyclerView) quickSnapLayout.findViewById(R.id.loc_recylcer_task);
        loc_recylcer_task.setLayoutManager(new GridLayoutManager(mContext, 2));
        //获取数据库中所有任务名称
        TaskDao.getInstance(mContext).getAllTaskNames(taskNames,error);
        // If getAllTaskNames fails, taskNames keeps whatever it held, and the grid starts with
        // that list.
        taskLocAdapter = new TaskLocAdapter(mContext, taskNames);
        loc_recylcer_task.setAdapter(taskLocAdapter);
        taskFilterViews.clear();
        taskFilterViews.add(ytjTvTask = (TextView) quickSnapLayout.findViewById(R.id.ytj_tv_task));
        taskFilterViews.add(wtjTvTask = (TextView) quickSnapLayout.findViewById(R.id.wtj_tv_task));

        //共享采集
        filterShareLl = (LinearLayout) quickSnapLayout.findViewById(R.id.filter_share_ll);
        updateStatuLlShare = (LinearLayout) quickSnapLayout.findViewById(R.id.update_statu_ll_share);
        levelKtImgShare = (ImageView) quickSnapLayout.findViewById(R.id.level_kt_img_share);
        snapTjztPShare = quickSnapLayout.findViewById(R.id.snap_tjzt_p_share);
        shareFilterViews.clear();
        shareFilterViews.add(ytjTvShare = (TextView) quickSnapLayout.findViewById(R.id.ytj_tv_share));
        shareFilterViews.add(wtjTvShare = (TextView) quickSnapLayout.findViewById(R.id.wtj_tv_share));

        bottomLayout = (LinearLayout) quickSnapLayout.findViewById(R.id.bottom_layout);
        // These three headers fold and unfold the status, type and favourite sections and flip
        // their arrows.
        updateStatuLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (tjzt.getVisibility() == View.VISIBLE) {
                    tjzt.setVisibility(View.GONE);
                    tjzt_img.setImageResource(R.drawable.arror_down);
                } else {
                    tjzt.setVisibility(View.VISIBLE);
                    tjzt_img.setImageResource(R.drawable.arror_up);
                }
            }
        });
        snapTypeLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (kplx.getVisibility() == View.VISIBLE) {
                    kplx.setVisibility(View.GONE);
                    kplx_img.setImageResource(R.drawable.arror_down);
                } else {
                    kplx.setVisibility(View.VISIBLE);
                    kplx_img.setImageResource(R.drawable.arror_up);
                }
            }
        });
        collectStatuLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (snapFavorite.getVisibility() == View.VISIBLE) {
                    snapFavorite.setVisibility(View.GONE);
                    collect_img.setImageResource(R.drawable.arror_down);
                } else {
                    snapFavorite.setVisibility(View.VISIBLE);
                    collect_img.setImageResource(R.drawable.arror_up);
                }
            }
        });

        // The order in which chips are added here is the order in which OK writes their texts into
        // the filter.
        views.clear();
        views.add(ytjTv = (TextView) quickSnapLayout.findViewById(R.id.ytj_tv));
        views.add(wtjTv = (TextView) quickSnapLayout.findViewById(R.id.wtj_tv));
        views.add(ssp_my = (TextView) quickSnapLayout.findViewById(R.id.ssp_my));
        views.add(ssp_share = (TextView) quickSnapLayout.findViewById(R.id.ssp_share));
        snapKplxP = quickSnapLayout.findViewById(R.id.snap_kplx_p);

        views.add(sddyTv = (TextView) quickSnapLayout.findViewById(R.id.sddy_tv));
        views.add(jcjdTv = (TextView) quickSnapLayout.findViewById(R.id.jcjd_tv));
        views.add(nfspTv = (TextView) quickSnapLayout.findViewById(R.id.nfsp_tv));
        views.add(phjgTv = (TextView) quickSnapLayout.findViewById(R.id.phjg_tv));
        views.add(gdbhTv = (TextView) quickSnapLayout.findViewById(R.id.gdbh_tv));
        views.add(zzxmgzTv = (TextView) quickSnapLayout.findViewById(R.id.zzxmgz_tv));
        views.add(tdwfxcTv = (TextView) quickSnapLayout.findViewById(R.id.tdwfxc_tv));
        views.add(kswfxcTv = (TextView) quickSnapLayout.findViewById(R.id.kswfxc_tv));
        views.add(dzzhyhxcTv = (TextView) quickSnapLayout.findViewById(R.id.dzzhyhxc_tv));
        views.add(clbzxcTv = (TextView) quickSnapLayout.findViewById(R.id.clbzxc_tv));
        views.add(qtTv = (TextView) quickSnapLayout.findViewById(R.id.qt_tv));
        collectZtImg = (ImageView) quickSnapLayout.findViewById(R.id.collect_zt_img);
        snapFavorite = (LinearLayout) quickSnapLayout.findViewById(R.id.snap_favorite);
        snapCheck = (ImageView) quickSnapLayout.findViewById(R.id.snap_check);
        reset = (TextView) quickSnapLayout.findViewById(R.id.reset);
        ok = (TextView) quickSnapLayout.findViewById(R.id.ok);
        // Role id "10007" gets different title and button texts from every other role.
        if ("10007".equals(mApp.getRoleId())) {
            titleTv.setText("云调查");
            newAddName.setText("新增云调查");
            upCouldName.setText("提交成果");
        } else {
            titleTv.setText("云调查结果");
            newAddName.setText("新增云调查");
            upCouldName.setText("提交至云盘");
        }
        // The sync icon and text are hidden for every role, but titleRightTv still has its text
        // and listener, so the hint's start button can trigger sync through it.
        titleRightIv.setVisibility(View.GONE);
        titleRightIv.setImageResource(R.drawable.icon_sync_all_blue);
        titleRightTv.setVisibility(View.GONE);
        titleRightTv.setText("同步云盘");
        if ("10007".equals(mApp.getRoleId())) {
            titleRightIv.setVisibility(View.GONE);
            titleRightTv.setVisibility(View.GONE);
        }
        // Most views share the onClick switch below; the list rows and popups install their own
        // listeners.
        titleBack.setOnClickListener(this);
        titleRightTv.setOnClickListener(this);
        snapName.setOnClickListener(this);
        snapTime.setOnClickListener(this);
        snapFilter.setOnClickListener(this);
        newAddSnap.setOnClickListener(this);
        upCouldSnap.setOnClickListener(this);
        delLayout.setOnClickListener(this);
        filterFrame.setOnClickListener(this);
        // 拦截触摸，避免点击穿透到筛选面板下方
        filterParentLl.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        ytjTv.setOnClickListener(this);
        wtjTv.setOnClickListener(this);
        ssp_my.setOnClickListener(this);
        ssp_share.setOnClickListener(this);
        sddyTv.setOnClickListener(this);
        jcjdTv.setOnClickListener(this);
        nfspTv.setOnClickListener(this);
        phjgTv.setOnClickListener(this);
        gdbhTv.setOnClickListener(this);
        zzxmgzTv.setOnClickListener(this);
        tdwfxcTv.setOnClickListener(this);
        kswfxcTv.setOnClickListener(this);
        dzzhyhxcTv.setOnClickListener(this);
        clbzxcTv.setOnClickListener(this);
        qtTv.setOnClickListener(this);
        snapFavorite.setOnClickListener(this);
        for (View view : allFilterViews){
            view.setOnClickListener(this);
        }
        for (View view : taskFilterViews){
            view.setOnClickListener(this);
        }
        for (View view : shareFilterViews){
            view.setOnClickListener(this);
        }
        reset.setOnClickListener(this);
        ok.setOnClickListener(this);
        // Pull-to-refresh waits one second, then reloads page 0 and stops the spinner in the same
        // callback.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                Observable.timer(1, TimeUnit.SECONDS).compose(RxJavaUtil.<Long>transformerToMain()).subscribe(new Consumer<Long>() {
                    @Override
                    public void accept(Long aLong) throws Exception {
                        initDatas();
                        swipeRefreshLayout.setRefreshing(false);
                    }
                });
            }
        });
        swipeRefreshLayout.setColorSchemeColors(mContext.getResources().getColor(R.color.blue), mContext.getResources().getColor(R.color.camera_progress_three),mContext.getResources().getColor(R.color.red));
        initRecycler();
        synWarringRl = (RelativeLayout)quickSnapLayout.findViewById(R.id.syn_warring_rl);
        uploadInfoContent = (TextView)quickSnapLayout.findViewById(R.id.upload_info_content);
        comformTv = (TextView)quickSnapLayout.findViewById(R.id.comform_tv);
        synStartTv = (TextView)quickSnapLayout.findViewById(R.id.syn_start_tv);
        // Both hint buttons store fristSyn = false, so showLayout will not show the first-sync
        // hint again.
        comformTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                synWarringRl.setVisibility(View.GONE);
                SharedPrefrencesUtil.saveData(mContext,"FRISTACTION","fristSyn",false);
            }
        });
        // Starting from the hint simulates a tap on titleRightTv, which leads through onClick to
        // sync().
        synStartTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                synWarringRl.setVisibility(View.GONE);
                SharedPrefrencesUtil.saveData(mContext,"FRISTACTION","fristSyn",false);
                if(titleRightTv != null){
                    titleRightTv.callOnClick();
                }
            }
        });

        // Clearing the search box reloads with the now empty search text.
        et_searchkey.setOnClearListener(new GwEditText.OnClearListener() {
            @Override
            public void OnClear() {
                searchByName();
            }
        });
        tv_search.setOnClickListener(this);
    }


    private void loadMoreDatas() {
        // The next page index comes from the rows already shown: 40 rows give page 2. Deletions in
        // between shift this index.
        int currentPage = galleries.size() / 20;
        // The page is read in the Observable's subscribe block and delivered through
        // RxJavaUtil.transformerToMain(). A -1 result becomes an error with the collected text.
        Disposable disposable = Observable.create(new ObservableOnSubscribe<List<Gallery>>() {
            @Override
            public void subscribe(ObservableEmitter<List<Gallery>> e) throws Exception {
                ArrayList<Gallery> gs = new ArrayList<>();
                int result = TaskDao.getInstance(mContext).queryGalleries(CURRENT_TYPE, gs, filterBean,
                        et_searchkey.getText().toString().trim(), isCollect, currentPage, error);
                // Keeps organCollect in step with the flag this page used, as initDatas does.
                organCollect = isCollect;
                if (result != -1) {
                    e.onNext(gs);
                    e.onComplete();
                } else {
                    e.onError(new Throwable(error.toString()));
                }
            }
        }).compose(RxJavaUtil.transformerToMain())
                .subscribe(new Consumer<List<Gallery>>() {
                    @Override
                    public void accept(List<Gallery> galleryList) throws Exception {
                        // The server refresh runs when the list on screen is not empty and the app
                        // is online and connected. It covers only the new page's ids.
                        if (galleries.size() != 0 && mApp.isOnlineLogin() && ConnectUtil.isNetworkConnected(mContext)) {
                            HashMap droneTimes = new HashMap<>();
                            HashMap snaps = new HashMap<>();
                            StringBuilder ids = new StringBuilder();
                            StringBuilder planIds = new StringBuilder();
                            for (Gallery g : galleryList) {
                                ids.append(g.getId()).append(",");
                                if (g.isApply()) {
                                    planIds.append(g.getId()).append(",");
                                }
                            }
                            // Trailing commas are removed, as in initDatas.
                            if (ids.length() > 0)
                                ids.deleteCharAt(ids.length() - 1);
                            if (planIds.length() > 0)
                                planIds.deleteCharAt(planIds.length() - 1);
                            if (mProgress == null)
                                mProgress = new ProgressDialog(mContext);
                            mProgress.setCancelable(false);
                            mProgress.setCanceledOnTouchOutside(false);
                            mProgress.setMessage("请稍后...");
                            mProgress.show();
                            ThreadUtil.runOnSubThreadC(new Runnable() {
                                @Override
                                public void run() {
                                    // Unchecked maps: the step map's values are cast to Integer
                                    // when applied below.
                                    boolean dOk = mApp.getSurveyLogic().getDroneTime(ids.toString(), droneTimes, error);
                                    boolean sOk = true;
                                    if ("10007".equals(mApp.getRoleId()) && planIds.length() > 0) {
                                        sOk = mApp.getSurveyLogic().getSnapStepsByIds(planIds.toString(), snaps, error);
                                    }
                                    boolean finalDOk = dOk;
                                    boolean finalSOk = sOk;
                                    ThreadUtil.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (mProgress != null && mProgress.isShowing()) {
                                                mProgress.dismiss();
                                            }
                                            // On failure the footer stops and the page is dropped,
                                            // so the same page index is requested again on the
                                            // next load-more.
                                            if (finalDOk && finalSOk) {
                                                for (Gallery g1 : galleryList) {
                                                    if (g1.getDroneTime() < StringUtil.getLong(String.valueOf(droneTimes.get(g1.getId())), 0L)) {
                                                        g1.setDroneState(1);
                                                        g1.setDroneTime(StringUtil.getLong(String.valueOf(droneTimes.get(g1.getId())), 0L));
                                                        TaskDao.getInstance(mContext.getApplicationContext()).updateDroneStateAndTime(null, g1.getId(), g1.getDroneState(), g1.getDroneTime(), error);
                                                        if (TaskDao.getInstance(mContext).updateIsApplyById(g1.getId(), false, error)) {
                                                            g1.setApply(false);
                                                        }
                                                        if (!TaskDao.getInstance(mContext).updateLastModifyTimeById(g1.getBizid(), g1.getId(), String.valueOf(System.currentTimeMillis()), error)) {
                                                            Log.e("haha", "backBtnClick: " + error);
                                                        }
                                                    }
                                                    if ("10007".equals(mApp.getRoleId()) && snaps.containsKey(g1.getId())) {
                                                        g1.setStepIndex((Integer) snaps.get(g1.getId()));
                                                        TaskDao.getInstance(mContext).updateStepIndex(g1.getId(), g1.getStepIndex(), error);
                                                    }
                                                }
                                                loadMoreAdapter.loadingComplete();
                                                if (galleryList.size() == 20) {
                                                    loadMoreAdapter.setLoadMore(true);
                                                } else {
                                                    //没有超过20个不在触顶加载
                                                    loadMoreAdapter.setLoadMore(false);
                                                }
                                                // The new page is appended only after its rows were
                                                // updated, so the list never shows stale drone or
                                                // step data for it.
                                                galleries.addAll(galleryList);
                                                snapAdapter.setItems(galleries);
                                                loadMoreAdapter.notifyDataSetChanged();
                                            } else {
                                                loadMoreAdapter.loadingComplete();
                                                ToastUtil.showMsgInCenterLong(mContext, error.toString());
                                            }
                                        }
                                    });
                                }
                            });
                        } else {
                            // Offline path: the page is appended as read from the database, and
                            // then the reason for skipping the refresh is shown.
                            loadMoreAdapter.loadingComplete();
                            if (galleryList.size() == 20) {
                                loadMoreAdapter.setLoadMore(true);
                            } else {
                                //没有超过20个不在触顶加载
                                loadMoreAdapter.setLoadMore(false);
                            }
                            galleries.addAll(galleryList);
                            snapAdapter.setItems(galleries);
                            loadMoreAdapter.notifyDataSetChanged();
                            if (!mApp.isOnlineLogin()) {
                                ToastUtil.showMsg(mContext, "离线登录状态，不支持使用该功能!");
                            } else if (!ConnectUtil.isNetworkConnected(mContext)) {
                                ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
                            }
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        Toast.makeText(mContext, throwable.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                });
        // Registered so that destroyLayout can dispose it if the screen goes away while the page
        // is loading.
        compositeDisposable.add(disposable);
    }

    private void refreshTaskNames() {
        // Syncs taskNames with the database by name. Missing names are added, names no longer in
        // the database are removed, and existing entries keep their objects and selection flags.
        // The adapter is notified only when something changed.
        List<TaskNameBean> taskNamesDb = new ArrayList<>();
        boolean update = TaskDao.getInstance(mContext).getAllTaskNames(taskNamesDb, error);
        if (update) {
            boolean change = false;
            // Matching is by task name only, so two database entries with the same name both count
            // as present.
            for (TaskNameBean t : taskNamesDb) {
                boolean isExist = false;
                for (TaskNameBean tn : taskNames) {
                    if (tn.getTaskName().equals(t.getTaskName())) {
                        isExist = true;
                        break;
                    }
                }
                if (!isExist) {
                    taskNames.add(t);
                    change = true;
                }
            }
            // Iterates over a copy so that entries can be removed from taskNames inside the loop.
            for (TaskNameBean t : new ArrayList<>(taskNames)) {
                boolean isExist = false;
                for (TaskNameBean tn : taskNamesDb) {
                    if (t.getTaskName().equals(tn.getTaskName())) {
                        isExist = true;
                        break;
                    }
                }
                if (!isExist) {
                    taskNames.remove(t);
                    change = true;
                }
            }
            // taskLocAdapter shares this list, so updateData gets the same object it already
            // holds.
            if (change) {
                taskLocAdapter.updateData(taskNames);
            }
        }
    }

    private void searchByName() {
        // The search box text is read inside initDatas, so searching is simply a reload.
        initDatas();
    }

    private void sharePdf(String path) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        File filePath = new File(path);
        Uri contentUri = Uri.fromFile(filePath);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setType("*/*");
        intent.putExtra(Intent.EXTRA_STREAM, contentUri);
        intent.setComponent(new ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareImgUI"));
        // An Intent holds a single component, so this second call replaces the first one before
        // the chooser wraps the intent.
        intent.setComponent(new ComponentName("com.tencent.mobileqq", "com.tencent.mobileqq.activity.JumpActivity"));//qq
        Intent chooser = Intent.createChooser(intent, "分享");
        mContext.startActivity(chooser);
    }

    private void showComfrimDlg(String msg, HighlightMessageDialog.HighlightDialogListener dialogListener) {
        // Two-button confirmation. The listener gets the dialog in both callbacks and must dismiss
        // it itself, as every caller here does.
        final HighlightMessageDialog dialog = new HighlightMessageDialog(mContext, null,
                msg, 2);
        dialog.setListener(dialogListener);
        dialog.setButtonTexts("否", "是");
        dialog.show();
        // Sizes the dialog as fractions 0.85 by 0.22 after it is shown.
        dialog.setSize(0.85, 0.22);
    }

    private void showPopupWindow(final View view) {
        // 一个自定义的布局，作为显示的内容
        View contentView = LayoutInflater.from(mContext).inflate(R.layout.pop_layout, null);
        // Sort popup listing sortBeans. Tapping the backdrop row closes it.
        RecyclerView recyclerView = contentView.findViewById(R.id.pop_recycler);
        LinearLayout disPopLin = contentView.findViewById(R.id.ll_dis_pop);
        disPopLin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindow.dismiss();
            }
        });
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        // Tapping an option marks only the entry with that label as chosen, redraws, and closes
        // the popup 200 ms later so the highlight can be seen.
        popAdapter = new com.wenld.multitypeadapter.CommonAdapter<SortBean>(mContext, SortBean.class, R.layout.item_pop_layout) {
            @Override
            protected void convert(ItemViewHolder holder, SortBean sortBean, int pos) {
                View item = holder.getView(R.id.item_layout);
                TextView name = (TextView) holder.getView(R.id.name_tv);
                item.setSelected(sortBean.ascending);
                name.setText(sortBean.label);
                holder.getItemView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        for (SortBean s : sortBeans) {
                            s.ascending = s.label.equals(sortBean.label);
                        }
                        popAdapter.notifyDataSetChanged();
                        Observable.timer(200, TimeUnit.MILLISECONDS)
                                .compose(RxJavaUtil.transformerToMain())
                                .subscribe(new Consumer<Long>() {
                                    @Override
                                    public void accept(Long aLong) throws Exception {
                                        popupWindow.dismiss();
                                    }
                                });
                    }
                });
            }
        };
        // Full-screen popup with focus; PopupWindowUtil positions it below the anchor view.
        popupWindow = new PopupWindow(contentView,
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        recyclerView.setAdapter(popAdapter);
        popAdapter.setItems(sortBeans);
        // 设置可以获得焦点
        popupWindow.setFocusable(true);
        PopupWindowUtil.showAsDropDown(popupWindow, view, 0, 2, 80);
        // On dismiss the chosen option's label goes into the time header. "时间从远到近" sets ASC and
        // the other option sets DESC, and then the list reloads, so even a dismiss without a
        // change reloads.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (sortBeans != null) {
                    for (SortBean sortBean : sortBeans) {
                        if (sortBean.ascending) {
                            snapTimeTv.setText(sortBean.label);
                            sortImgTime.setImageResource(R.drawable.v_arrow_task_blue_down);
                            filterBean.setSort(sortBean.label.equals("时间从远到近") ? FilterBean.SortInfo.ASC : FilterBean.SortInfo.DESC);
                            initDatas();
                            break;
                        }
                    }
                }
            }
        });
    }

    private void showSharePopupWindow(final View view, final Gallery gallery) {
        // Builds a fresh share popup for one record on each call; popupShareWindow always refers
        // to the most recent one.
        popView = LayoutInflater.from(mContext).inflate(R.layout.pop_layout_share, null);
        ImageView archiveImg = popView.findViewById(R.id.iv_share_archive);  //图标
        final View archiveView = popView.findViewById(R.id.ly_share_archive);  //布局

        ImageView galleryImg = popView.findViewById(R.id.iv_share_gallery);    //图标
        final View galleryView = popView.findViewById(R.id.ly_share_gallery);  //布局

        final View refreshView = popView.findViewById(R.id.ly_refresh);       //布局
        final View templateView = popView.findViewById(R.id.ly_template);       //布局

        final RecyclerView shareRecyclerView = popView.findViewById(R.id.recycler_view_share);
        LinearLayoutManager llayoutmanager = new LinearLayoutManager(mContext, RecyclerView.VERTICAL, false);
        shareRecyclerView.setLayoutManager(llayoutmanager);
        final Button shareConfirmBtn = popView.findViewById(R.id.btn_confirm);
        // Both flags are reset before they are computed for this record, so values from a
        // previously opened popup do not carry over.
        hasCloud = false;
        hasShape = false;
        // hasShape needs a non-empty shape. hasCloud also needs a request id whose cloud query is
        // stored locally with at least one service in state 1.
        if (gallery.getShape() != null && !gallery.getShape().equals("")) {
            hasShape = true;
            if (!TextUtils.isEmpty(gallery.getRequestId())) {
                CloudServiceRoot root = new CloudServiceRoot();
                root.setRequestId(gallery.getRequestId());
                // If the local lookup fails, hasCloud stays false and the share popup still opens.
                if (CloudDbManager.getInstance(mContext).getRootCloudQueryFromDbByRequestId(root, error) && CollectionUtil.isNotEmpty(root.getCloudServices())) {
                    for (CloudService cs : root.getCloudServices()) {
                        if (cs.state == 1) {
                            hasCloud = true;
                            break;
                        }
                    }
                }
            }
        }
        archiveView.setSelected(false);
        // The archive entry's behaviour lives in ShareClickListener, which receives the views and
        // the record it needs.
        archiveView.setOnClickListener(new ShareClickListener(QuickSnapMgr.this, archiveView, refreshView, templateView, gallery, shareRecyclerView, shareConfirmBtn));    //归档布局
        // Sharing the record itself closes the popup and opens ShareActivity with mode 1.
        galleryView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupShareWindow.dismiss();
                ShareActivity.start(mContext, 1, gallery);
            }
        });
        // Tapping outside the options closes the popup.
        popView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupShareWindow.dismiss();
            }
        });
        popupShareWindow = new PopupWindow(popView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        popupShareWindow.setFocusable(true);
        popupShareWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // Shown at the top-left corner at full size, so it covers the whole screen.
        popupShareWindow.showAtLocation(view, Gravity.START | Gravity.TOP, 0, 0);
    }


    /**
     * Applies one server operation record to the local database and fetches any cloud results it
     * refers to. Object type 1 is a record: operation 1 inserts, 2 updates after checking local
     * changes, 3 deletes. Object type 3 is media: operation 1 saves and may download the file, 3
     * deletes. Any database failure throws with the error text, which ends the sync stream; other
     * combinations return true without action.
     */
    private boolean synDownIncrementGallery(OperRecordListNetBean.OperRecordNetBean gallery, List<OperRecord> galleryList) throws Exception {
        if(gallery.getObjtype() == 1) {//记录
            if(gallery.getOpttype() == 1) {//新增
                //1、保存记录
                if(!TaskDao.getInstance(mContext).insertGalleryFromOperRecord(gallery, error)){
                    // An insert failure is logged and rethrown, so the stream's error consumer
                    // reports it.
                    Log.e("haha", "synIncrement: "+ error );
                    throw new Exception(error.toString());
                }

                //2、下载
                Gallery gallery2 = gallery.getGallery();
                // Cloud results follow one rule in this method and in synGallerys. A request id
                // with no cloudId and no webCloudId is looked up by request id. Otherwise cloudId
                // and vipCloudId are each fetched, and webCloudId is fetched only when both of
                // those are empty. synGalleryCloud skips empty ids.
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

                // Set when a local record for the same id exists with an operation type other than
                // 2 or 3. The server update is then not applied and the method falls through to
                // the final return.
                boolean isExist = false;
                //有上传记录
                for (OperRecord row : galleryList) {
                    // Only local records of object type 1 with the same object id are compared.
                    if(row.getObjType() == 1) {//调查
                        if(row.getObjId().equals(gallery.getObjid())) {//id相同
                            // A local delete of the same record wins over the server update.
                            if(row.getOperType() == 3) {//删除的，无需处理
                                return true;
                            }
                            else if(row.getOperType() == 2) {//更新
                                // When both sides changed the record, the newer time wins. Local
                                // 2000 against server 1500 keeps the local version; local 1500
                                // against server 2000 applies the server version, passing the
                                // local record id along.
                                long uploadTime = StringUtil.getLong(row.getOperTime());
                                long downTime = StringUtil.getLong(gallery.getOpttime());
                                if(uploadTime > downTime) {//本地记录的更新比较新，不用处理
                                    return true;
                                }
                                //应用
                                if(!TaskDao.getInstance(mContext).applyGalleryRecord(gallery, row.getId(), error)) {//应用
                                    // An apply failure is rethrown, which fails the whole sync.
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
                            // Reached for a matching local record of another operation type, such
                            // as 1. The loop keeps scanning, and a later type-2 or type-3 match
                            // can still decide.
                            isExist = true;
                        }
                    }
                }

                // No local record touched this id, so the server update is applied as if there
                // were no local records.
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
                    // A delete removes the record by its object id.
                    Log.e("haha", "synIncrement: "+ error );
                    throw new Exception(error.toString());
                }
                return true;
            }

        }
        else if(gallery.getObjtype() == 3) {//图片
            // A media record with no media payload is skipped without error.
            if(gallery.getOpttype() == 1) {//新增
                Media imgRow = gallery.getMedia();
                if(imgRow == null) {
                    return true;
                }

                //下载图片,保存路径
                Object checked = SharedPrefrencesUtil.getData(mContext, "user", "SP_SNAP", 1);
                // The file is downloaded only when the stored SP_SNAP setting is 2; it defaults to
                // 1.
                if((Integer) checked == 2) {
                    if(!TextUtils.isEmpty(imgRow.getServerpath())) {
                        String path = SurveyApp.USER_PATH + File.separator + "gallery" + File.separator
                                + "media" + File.separator + imgRow.getGalleryOrDailyTaskId();
                        // The extension follows the media type: 2 gives ".mp4", 3 gives ".mp3",
                        // anything else ".jpg". The name is <recordId>_<millis><ext> under
                        // gallery/media/<recordId> in USER_PATH.
                        String ext = ".jpg";
                        int type = imgRow.getType();
                        if(type == 2) {
                            ext = ".mp4";
                        }
                        else if(type == 3) {
                            ext = ".mp3";
                        }

                        String fileName = imgRow.getGalleryOrDailyTaskId() + "_" + System.currentTimeMillis() + ext;
                        if(mApp.getSurveyLogic().downloadFile(imgRow.getServerpath(), fileName, path, error)) {
                            imgRow.setLocalPath(path + File.separator + fileName);
                            imgRow.setApplied(true);
                        }
                    }
                }

                // The media row is saved even when no download happened or the download failed. In
                // those cases it has no local path and is not marked applied.
                if(!TaskDao.getInstance(mContext).saveMediaToDb(imgRow, null, false, error)){
                    Log.e("haha", "synIncrement: "+ error );
                    throw new Exception(error.toString());
                }

                return true;
            }
            else if(gallery.getOpttype() == 3) {//删除
                //从数据库中删除
                if(!TaskDao.getInstance(mContext).importAll(gallery.getObjid(), gallery.getParentobjid(), error)){
                    // A media delete passes the object id and the parent id to importAll.
                    Log.e("haha", "synIncrement: "+ error );
                    throw new Exception(error.toString());
                }
                return true;
            }
        }

        // Object types other than 1 and 3, and unknown operation types, are accepted without
        // change.
        return true;
    }

    /**
     * Common failure exit for the sync chain: it closes the dialog, shows the message and sets the
     * cloud polling flag back to true.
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
        // Full sync, used when loadSynTimes found no sync times. It requests page 1 with up to
        // 30000 rows. Exceptions thrown inside the success consumer are passed by RxJava to the
        // error consumer, so they end in synFailed.
        final Disposable subscription = OkhttpUtils.getInstance().requestPlain(mApp.getSurveyLogic().getUrlPrefix(), "/jctb/getBasicListForApp.action?page=1&rows=30000")
                .compose(RxJavaUtil.transformerToMain())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String json) throws Exception {//更新前台显示
                        // A response that fastjson cannot turn into a bean gives null, which is
                        // reported with the raw JSON.
                        SynGalleryNetBean bean = JSON.parseObject(json, SynGalleryNetBean.class);
                        if(bean != null) {
                            // Any status other than "OK", compared without case, stops the sync
                            // with the server's message.
                            if(!bean.getStatus().equalsIgnoreCase("OK")) {
                                throw new Exception("获取信息失败：" + bean.getMessage());
                            }
                            else {
                                List<SynGalleryNetBean.RowsBean> rows = bean.getRows();
                                // A null row list is treated as empty, so the local records added
                                // below can still be uploaded.
                                if(rows == null) {
                                    rows = new ArrayList<>();
                                }
                                //加入本地记录
                                List<SynGalleryNetBean.RowsBean> rows2 = new ArrayList<>();
                                // loadNewGalleryFromDb gets the server rows and fills rows2 with
                                // local records to add. The combined list is what synGallerys
                                // processes.
                                if(!TaskDao.getInstance(mContext).loadNewGalleryFromDb(rows2, rows, error)) {
                                    throw new Exception("获取本地信息失败：" + error);
                                }

                                rows.addAll(rows2);

                                // Resets the dialog to 0 of the row count before synGallerys
                                // updates it once per row.
                                uploadDialog.updateProgress(0, rows.size());
                                //发送到下面进行同步
                                synGallerys(rows);

                            }
                        }
                        else {
                            throw new Exception("解析json失败：" + json);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        synFailed(throwable.getMessage());
                    }
                });

        // Cancel disposes the list request and any running row stream, closes the dialog, restores
        // the polling flag and reloads.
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
        // Downloads one cloud query result by id and imports it. Empty ids and ids already in the
        // local cloud database are skipped. After the row has been inserted, later failures are
        // only logged, so the sync goes on without that result.
        if(TextUtils.isEmpty(cloudId)) {
            return;
        }

        if(!CloudDbManager.getInstance(mContext).isExistCloudId(cloudId, error)) {
            final CloudService cloudService = mApp.getSurveyLogic().getCloudResultById(cloudId, error);
            if(cloudService != null) {
                // New rows are stored with type 2 and state 0 and linked to the record through
                // missionId.
                cloudService.type = 2;
                cloudService.state = 0;
                cloudService.missionId = gallerId;
                // Only this insert failure throws and stops the sync.
                if(!CloudDbManager.getInstance(mContext).addNewCloudToDb(cloudService, error)) {
                    Log.e("haha", "synGalleryCloud : " + error);
                    throw new Exception("云查询写入失败：" + error);
                }
                else {
                    // A missing URL, including the literal text "null", is fetched from the server
                    // by request id and tag. If there is still no URL, the step ends quietly.
                    if(TextUtils.isEmpty(cloudService.url) || "null".equals(cloudService.url)) {
                        //没有下载链接，则需要去云服务获取
                        cloudService.url = mApp.getSurveyLogic().getCloudServiceDbUrl(cloudService.requestId, cloudService.tag, error);
                        if(TextUtils.isEmpty(cloudService.url)) {
                            return;
                        }
                    }

                    if(! mApp.getSurveyLogic().downloadCloudResult(cloudService.id, cloudService.url, error)) {

                        Log.e("haha", "synGalleryCloud downloadCloudResult: " + error);
                        return;
                    }
                    else if (!FileUtil.isFileExist(SurveyApp.CLOUD_TEMP_PATH + File.separator + cloudService.id + ".db")) {

                        // The download must leave <id>.db in CLOUD_TEMP_PATH; without it the
                        // import is skipped.
                        Log.e("haha", "synGalleryCloud: 数据下载失败" );
                        return;
                    }

                    try {
                        // A zero-length file means the server had no data. The row is set to state
                        // 3 and nothing is imported.
                        long len =  FileUtil.getFileSize(SurveyApp.CLOUD_TEMP_PATH + File.separator + cloudService.id + ".db");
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

                        // An import failure is logged and does not stop the sync.
                        Log.e("haha", "synGalleryCloud: 云查询数据导入失败：" + error );
                        return;
                    }
                }
            }
            else {
                // A null result throws only when the error buffer has text; a null with an empty
                // buffer is treated as "nothing to fetch".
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
        // Fetches every cloud result filed under a request id. Lookup failures and empty answers
        // are ignored, so a missing result never stops the sync.
        if(TextUtils.isEmpty(requesetId)) {
            return;
        }

        List<CloudService> cloudServices = new ArrayList<>();
        if(!mApp.getSurveyLogic().getCloudServicesByRequestId(requesetId, cloudServices, error)) {
            //获取失败时不作为错误处理
            return;
        }

        if(CollectionUtil.isEmpty(cloudServices)) {
            return;
        }

        // Each service goes through synGalleryCloud, which skips ids already stored.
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
        // Processes the merged row list from synFullVolume2. The map step uploads rows that need
        // it, one at a time. The flatMap step saves server rows that do not need upload and
        // fetches their cloud results. The subscriber advances progress and finishes the sync
        // after the last row. Any exception ends in synFailed.
        if(CollectionUtil.isEmpty(rowsBeans)) {
            if(uploadDialog != null) {
                uploadDialog.dismiss();
            }
            Toast.makeText(mContext, "个人云盘没有上传数据！", Toast.LENGTH_SHORT).show();
            CloudServicesMgr.NEED_LOOP_NEW_CLOUD_RESULT = true;
            return;
        }
        // totalSize and currentNum also feed the progress formula in handler message 13.
        totalSize = rowsBeans.size();
        currentNum = 0;
        synDisposable = Observable.fromIterable(rowsBeans)
                .map(new Function<SynGalleryNetBean.RowsBean, SynGalleryNetBean.RowsBean>() {
                    @Override
                    public SynGalleryNetBean.RowsBean apply(SynGalleryNetBean.RowsBean rowsBean) throws Exception {
                        Log.i("haha", "syn map: " + currentNum + ", " + (Looper.getMainLooper() == Looper.myLooper()));
                        // The row's server time is passed to checkNeedUpload as a string.
                        long galleryOptTime = rowsBean.getTime();
                        String galleryId = rowsBean.getId();

                        //检查该调查的图片是否已经处理
                        boolean checkNeedUpload = TaskDao.getInstance(mContext).checkNeedUpload(galleryId, "" + galleryOptTime, error);
                        // Any text in the error buffer after checkNeedUpload is treated as a
                        // failure, whatever the call returned.
                        if(error.length() > 0) {
                            throw new Exception("检测上传失败：" + error);
                        }
                        //该记录的图片等未处理,需处理
                        if(checkNeedUpload || rowsBean.isNeedUpload()) {
                            // Recording the decision on the row tells flatMap to skip saving it
                            // from the server.
                            rowsBean.setNeedUpload(true);

                            // The upload works from the full local record, loaded by id.
                            Gallery gallery = new Gallery();
                            gallery.setId(galleryId);
                            //获取调查信息
                            if(!TaskDao.getInstance(mContext).getGalleryByIdFromDb(gallery, error)){
                                throw new Exception("获取云调查信息失败：" + error);
                            }

                            //构建数据库文件并上传

                            boolean uploaded = false;
                            // Waits until continueSyn is true, so only one batch upload is active
                            // at a time. continueSyn starts true, so the first row goes at once,
                            // and each later row waits for handler message 11 or 12 from the
                            // previous upload.
                            while(!uploaded) {
                                if(continueSyn) {
                                    uploadgalleries.clear();
                                    uploadgalleries.add(gallery);

                                    // Cleared before the export so the next row waits even if the
                                    // export throws. A throw ends the stream, and no message then
                                    // resets the flag.
                                    continueSyn = false;
                                    if(!UptmpDbManager.getInstance(mContext).exportGalleryToUptmpDb(error, null, uploadgalleries, null)) {
                                        throw new Exception(error.toString());
                                    }

                                    try {
                                        // startUpload reports to the handler. With
                                        // isArchiveSharing false, message 13 moves the progress
                                        // bar and message 11 marks uploadgalleries as applied.
                                        UptmpDbManager.getInstance(mContext).startUpload(mApp, null, 1, false, uploadgalleries, null, handler, error);
                                        uploaded = true;

                                        // Whatever text the upload left in the error buffer is
                                        // stored on the row.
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
                }).flatMap(new Function<SynGalleryNetBean.RowsBean, ObservableSource<SynGalleryNetBean.RowsBean>>() {
                    @Override
                    public ObservableSource<SynGalleryNetBean.RowsBean> apply(SynGalleryNetBean.RowsBean rowsBean) throws Exception {
                        Log.i("haha", "syn flatMap: " + currentNum + ", " + (Looper.getMainLooper() == Looper.myLooper()));
                        // Rows that were uploaded are passed on unchanged; only server-only rows
                        // are saved locally here.
                        if(!rowsBean.isNeedUpload()) {
                            Gallery gallery = new Gallery();
                            if(!TaskDao.getInstance(mContext).saveGalleryFromNet(rowsBean, gallery, error)) {
                                LogUtils.e("syn", error.toString());
                                throw new Exception(error.toString());
                            }
                            else {
                                // The record filled by saveGalleryFromNet decides which cloud
                                // results to fetch, using the same rule as
                                // synDownIncrementGallery.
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

                        return Observable.just(rowsBean);
                    }
                })
                .compose(RxJavaUtil.transformerToMain())
                .subscribe(new Consumer<SynGalleryNetBean.RowsBean>() {
                    @Override
                    public void accept(SynGalleryNetBean.RowsBean rowsBean) throws Exception {
                        Log.i("haha", "syn subscribe: " + currentNum + ", " + (Looper.getMainLooper() == Looper.myLooper()));
                        // One step per row in both branches, so currentNum equals totalSize
                        // exactly once, after the last row.
                        currentNum ++;

                        if(uploadDialog != null) {
                            uploadDialog.updateProgress(currentNum, totalSize);
                            if(currentNum == totalSize) {
                                //同步成功，赋值成功标志
                                String transactionId = System.currentTimeMillis() + "";
                                // The finishing transaction is keyed with the current millisecond
                                // time; a failure is only logged and the sync still reports
                                // completion.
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
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        synFailed("同步失败：" + throwable.getMessage());
                    }
                });
    }

    private void synIncrement2(String syncTimes, HashMap<String, String> timeMap) {
        // Incremental sync. Local operation records are loaded first, because
        // synDownIncrementGallery checks them for conflicts.
        List<OperRecord> records = new ArrayList<>();
        if(!TaskDao.getInstance(mContext).getOperRecordsFromDb(records,error)) {
            synFailed("同步失败："+error);
            return;
        }

        // Ids of applied server records; uploadSync later joins them with commas for the final
        // request.
        List<String> ids = new ArrayList<>();
        //已处理条数
        int[] doneCount = new int[]{0};
        //需要处理的总条数
        int[] totalCount = new int[]{0};

        // Counters in one-element arrays, so the callbacks below can update them.
        Disposable subscription = OkhttpUtils.getInstance().getSync(mApp.getSurveyLogic().getUrlPrefix(), syncTimes, false)
                .map(new Function<String, OperRecordListNetBean>() {
                    @Override
                    public OperRecordListNetBean apply(String s) throws Exception {
                        Log.i("haha","map: "+s);
                        // The response body is parsed with fastjson into the record list bean.
                        return JSON.parseObject(s, OperRecordListNetBean.class);
                    }
                }).concatMap(new Function<OperRecordListNetBean, ObservableSource<OperRecordListNetBean.OperRecordNetBean>>() {
                    @Override
                    public ObservableSource<OperRecordListNetBean.OperRecordNetBean> apply(OperRecordListNetBean listBean) throws Exception {
                        Log.i("haha","concatMap: ");
                        List<OperRecordListNetBean.OperRecordNetBean> datas = listBean.getData();
                        // Drops server records not newer than the local sync time, found by object
                        // id or else by parent id. With a local time of 1000, a record at 900 or
                        // 1000 is removed and one at 1200 is kept. The i-- keeps the index on the
                        // element that moved into the removed slot.
                        for(int i = 0; i < datas.size(); i++){
                            long time = 0;
                            if(timeMap.containsKey(datas.get(i).getObjid()))
                                time = StringUtil.getLong(timeMap.get(datas.get(i).getObjid()));
                            else if(timeMap.containsKey(datas.get(i).getParentobjid()))
                                time = StringUtil.getLong(timeMap.get(datas.get(i).getParentobjid()));

                            if(StringUtil.getLong(datas.get(i).getOpttime()) <= time){
                                datas.remove(i);
                                i--;
                            }
                        }
                        // Applies the remaining server records oldest first, so later operations
                        // on the same object override earlier ones.
                        Collections.sort(datas, new Comparator<OperRecordListNetBean.OperRecordNetBean>() {
                            @Override
                            public int compare(OperRecordListNetBean.OperRecordNetBean o1, OperRecordListNetBean.OperRecordNetBean o2) {
                                long time1 = StringUtil.getLong(o1.getOpttime());
                                long time2 = StringUtil.getLong(o2.getOpttime());
                                if(time1 > time2)
                                    return 1;
                                if(time1 < time2)
                                    return -1;
                                return 0;
                            }
                        });
                        totalCount[0] = datas.size();
                        // With nothing to apply, one empty bean is emitted so the subscriber still
                        // runs once and moves on to uploadSync.
                        if(totalCount[0] == 0) {
                            return Observable.just(new OperRecordListNetBean.OperRecordNetBean());
                        }
                        return Observable.fromIterable(datas);
                    }
                }).doOnNext(new Consumer<OperRecordListNetBean.OperRecordNetBean>() {
                    @Override
                    public void accept(OperRecordListNetBean.OperRecordNetBean bean) throws Exception {
                        Log.i("haha", "doOnNext: "+bean.getId());
                        // Runs on the io scheduler, before each bean reaches the subscriber. A
                        // thrown exception ends the stream in the error consumer.
                        synDownIncrementGallery(bean,records);
                    }
                }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<OperRecordListNetBean.OperRecordNetBean>() {
                    @Override
                    public void accept(OperRecordListNetBean.OperRecordNetBean netbean) throws Exception {
                        Log.i("haha", "subscribe accept: "+netbean.getId());

                        // Emitted beans are counted, unless it is the placeholder. This stage
                        // covers 10% to 50% of the bar: 3 of 4 records give 0.1+0.4*3/4 = 0.4,
                        // shown as 40.
                        if(totalCount[0] == 0){
                            uploadDialog.updateProgress(50, 100);
                        }else {
                            doneCount[0]++;
                            float percent = 0.1f+0.4f*doneCount[0]/totalCount[0];
                            uploadDialog.updateProgress((int) (percent * 100), 100);

                            // Only beans with a non-empty id are added to the id list.
                            if(!TextUtils.isEmpty(StringUtil.getString(netbean.getId(), ""))){
                                ids.add(StringUtil.getString(netbean.getId(), ""));
                            }
                        }

                        // Once every bean is counted (or right away for the placeholder, where
                        // both counters are 0), local changes are uploaded. An exception from
                        // uploadSync goes to the error consumer.
                        if(doneCount[0] == totalCount[0]){
                            uploadSync(ids);//上传本地操作
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        Log.e("haha", "subscribe accept: "+throwable.getMessage());
                        synFailed("同步失败："+throwable.getMessage());
                    }
                });
        // Cancel disposes the download stream and any row stream, closes the dialog, restores the
        // polling flag and reloads.
        uploadDialog.setCancelListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (subscription != null && !subscription.isDisposed()) {
                    subscription.dispose();
                }
                if (synDisposable != null && !synDisposable.isDisposed()) {
                    synDisposable.dispose();
                }
                if (uploadDialog != null) {
                    uploadDialog.dismiss();
                }

                CloudServicesMgr.NEED_LOOP_NEW_CLOUD_RESULT = true;
                initDatas();
            }
        });

    }

    private void sync() {
        // Entry point of sync. It needs an online login and a connection, then shows the progress
        // dialog and picks the incremental or the full path by whether stored sync times exist.
        if(!mApp.isOnlineLogin()){
            ToastUtil.showMsg(mContext, "离线登录状态，不支持使用该功能!");
            return;
        }

        if(!ConnectUtil.isNetworkConnected(mContext)){
            ToastUtil.showMsg(mContext,"当前网络连接不可用，请打开网络后再重试！");
            return;
        }

        // The dialog is created once and reused. Each sync sets it up again, shows it at 0 and
        // gives the cancel action to whichever path runs.
        if(uploadDialog == null)
            uploadDialog = new DataExportDialog(mContext);
        uploadDialog.setShowTitleBar(false);
        uploadDialog.setUploading(true);
        uploadDialog.setCancelable(false);
        uploadDialog.setCanceledOnTouchOutside(false);
        uploadDialog.setMaxProgress(1000);
        uploadDialog.setIntFormat(new DecimalFormat("#0.0"));
        uploadDialog.show();
        uploadDialog.setDescriptionText("数据同步中...");
        uploadDialog.updateProgress(0,100);

        StringBuffer syncTimes = new StringBuffer();
        HashMap<String, String> map = new HashMap<>();
        // syncTimes receives the stored sync times as one string, and map receives a time for each
        // object id; synIncrement2 uses the map to filter server records.
        if (!TaskDao.getInstance(mContext).loadSynTimes(syncTimes, map, error)) {
            Log.e("haha","sync: "+error);
            synFailed("同步失败："+error);
            return;
        }

        // Cleared while syncing. Every success, failure and cancel handler in the chain sets it
        // back to true.
        CloudServicesMgr.NEED_LOOP_NEW_CLOUD_RESULT = false;
        // Any stored sync time means an incremental sync; none means a full download.
        if(syncTimes.length() > 0){
            synIncrement2(syncTimes.toString(), map);
        }else {
            synFullVolume2();//全量
        }

    }

    private void unregistBroadcast(){
        // The null check and reset let this run more than once, for example when destroyLayout is
        // called again after the receiver was already removed.
        if(mTaskChangeBroadcastReceiver != null){
            mContext.unregisterReceiver(mTaskChangeBroadcastReceiver);
            mTaskChangeBroadcastReceiver = null;
        }
    }

    /**
     * 上传本地操作记录
     *
     * @param ids 已同步的云端记录id
     */
    private void uploadSync(List<String> ids) throws Exception {
        // Ids of applied server records joined with commas: ["a","b"] becomes "a,b".
        StringBuffer syncTimes = new StringBuffer();

        // An empty or null id list leaves the string empty.
        if (CollectionUtil.isNotEmpty(ids)) {
            for (String id : ids) {
                if (syncTimes.length() > 0) {
                    syncTimes.append(",");
                }
                syncTimes.append(id);
            }
        }
        // Local records are loaded again, because synDownIncrementGallery may have changed the
        // database since synIncrement2 loaded them.
        final List<OperRecord> records = new ArrayList<>();
        if(!TaskDao.getInstance(mContext).getOperRecordsFromDb(records,error)) {
            Log.e("haha","uploadSync: "+error);
            throw new Exception(error.toString());
        }
        //移除类型为5和4的多媒体记录，不上传
        if(records != null && records.size() != 0){
            // Looks up the media for every record, not only media records, and drops those of
            // media type 5 or 4. A failed lookup stops the sync.
            Iterator<OperRecord> iter = records.iterator();
            while(iter.hasNext()){
                OperRecord record = iter.next();
                Media media = new Media();
                if(!TaskDao.getInstance(mContext).queryMediaById(record.getObjId(),record.getParentObjId(),media, error)) {
                    Log.e("haha","uploadSync: "+error);
                    throw new Exception(error.toString());
                }
                if(media.getType() == 5 || media.getType() == 4){
                    totalLocalRecordNum--;
                    iter.remove();
                }
            }
        }

        // Counters are set after filtering, so only the remaining records are counted.
        handledLocalRecordNum = 0;
        totalLocalRecordNum = records.size();
        //无需同步操作记录，直接进行下一步
        if(totalLocalRecordNum == 0){
            // With nothing local to send, progress jumps to 90 and the final step runs at once.
            uploadDialog.updateProgress((int)(0.9f*100), 100);
            afterHandleLocalRecords(syncTimes, records);
            return;
        }

        FileInfo info = new FileInfo();
        final boolean[] retry = {false};
        // Processes each remaining record on the io scheduler. Only object type 3 with operation
        // type 1 uploads a file; other records just advance the count.
        Observable.fromIterable(records)
                .doOnNext( new Consumer<OperRecord>() {
                    @Override
                    public void accept(final OperRecord record) throws Exception {
                        // A record with no matching media id is skipped without error. An empty
                        // local path or a missing file stops the sync.
                        Log.i("haha", "uploadSync doOnNext: "+record.getId());
                        //上传对象类型为3、操作类型为1的多媒体
                        if(record.getObjType() == 3 && record.getOperType() == 1){
                            //查找media
                            Media media = new Media();
                            if(!TaskDao.getInstance(mContext).queryMediaById(record.getObjId(),record.getParentObjId(),media, error)) {
                                Log.e("haha","uploadSync: "+error);
                                throw new Exception(error.toString());
                            }
                            if(TextUtils.isEmpty(media.getId())){
                                return;
                            }
                            if(TextUtils.isEmpty(media.getLocalPath())){
                                throw new Exception("文件路径为空");
                            }
                            if(!new File(media.getLocalPath()).exists()){
                                throw new Exception("多媒体文件不存在");
                            }
                            // Uploads the media file for this operation record; an exception from
                            // it ends the stream in synFailed.
                            UptmpDbManager.getInstance(mContext).uploadOperMedia(mApp, media, record);
                        }
                    }
                } )
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe( new Consumer<OperRecord>() {
                    @Override
                    public void accept(final OperRecord s) throws Exception {
                        Log.i("haha","uploadSync subscribe: "+s.getId());
                        // Covers 50% to 90% of the bar. With 5 records of which 2 were dropped,
                        // the total is 3, and after 2 handled the bar shows 0.5+0.4*2/3, about
                        // 0.77, so 76.
                        if(totalLocalRecordNum == 0){
                            uploadDialog.updateProgress((int) (0.9f*100), 100);
                        }else {
                            handledLocalRecordNum++;
                            float percent = 0.5f + 0.4f*handledLocalRecordNum/totalLocalRecordNum;
                            uploadDialog.updateProgress((int) (percent * 100), 100);
                        }

                        // The final step runs once, when the last record has been counted.
                        if(handledLocalRecordNum == totalLocalRecordNum){
                            afterHandleLocalRecords(syncTimes, records);
                        }

                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(final Throwable throwable) throws Exception {
                        //上传失败
                        Log.e("haha","uploadSync subscribe: "+throwable.getMessage());
                        synFailed("同步失败："+throwable.getMessage());
                    }
                });
    }

    @Override
    protected boolean isVisible() {
        // False before the layout exists or after destroyLayout clears it, so the receiver then
        // only sets mIsTaskChange.
        if (quickSnapLayout != null) {
            return quickSnapLayout.getVisibility() == View.VISIBLE;
        }
        return false;
    }

    @Override
    protected void addLayout() {
        // When the view is not attached, it is built on first use (initUI plus the broadcast
        // receiver) and added full size. When it is already attached, it is only made visible
        // again after hiddenLayout.
        if(!ViewUtil.checkViewAdded(mUiContainer, quickSnapLayout)){
            if(quickSnapLayout == null){
                initUI();
                initBroadcast();
            }
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            mUiContainer.addView(quickSnapLayout, layoutParams);
        }else{
            quickSnapLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void destroyLayout() {
        // Detaching the view and clearing quickSnapLayout makes the next addLayout rebuild the
        // screen and register a new receiver.
        if(quickSnapLayout != null){
            CURRENT_TYPE = TYPE_ALL;
            mUiContainer.removeView(quickSnapLayout);
            quickSnapLayout = null;
            if(compositeDisposable != null)
                compositeDisposable.dispose();
        }
        mPreMainHeight = 0;
        count = 0;
        // Rows and the count are cleared, so a reopened screen starts empty until initDatas runs.
        galleries.clear();
        snapAdapter.setItems(galleries);
        loadMoreAdapter.notifyDataSetChanged();
        // Removing the receiver pairs with the registration done by initBroadcast when the layout
        // was built.
        unregistBroadcast();
    }

    @Override
    public void hiddenLayout() {
        // Hiding keeps the view, its state and the receiver; showLayoutFromStack brings it back.
        if(quickSnapLayout != null){
            quickSnapLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void backBtnClick() {
        // Back first leaves manage mode, restoring the title texts and the bottom buttons. Only a
        // second back tears the screen down and returns to the main activity's default layout.
        if(showDel){
            showDel = false;
            titleRightTv.setText("管理");
            titleTvBack.setText("返回");
            delLayout.setVisibility(View.GONE);
            newUpLayout.setVisibility(View.VISIBLE);
            if (loadMoreAdapter != null)
                loadMoreAdapter.notifyDataSetChanged();
        }else {
            super.backBtnClick();
            destroyLayout();
            ((MainActivity)mContext).showDefaultLayout();
        }
    }








    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Chip taps only toggle selection. Nothing reaches filterBean until OK.
            case R.id.wtj_tv:
                wtjTv.setSelected(!wtjTv.isSelected());
                break;
            case R.id.ytj_tv:
                ytjTv.setSelected(!ytjTv.isSelected());
                break;
            case R.id.ssp_my:
                ssp_my.setSelected(!ssp_my.isSelected());
                break;
            case R.id.sddy_tv:
                sddyTv.setSelected(!sddyTv.isSelected());
                break;
            case R.id.dzzhyhxc_tv:
                dzzhyhxcTv.setSelected(!dzzhyhxcTv.isSelected());
                break;
            case R.id.tdwfxc_tv:
                tdwfxcTv.setSelected(!tdwfxcTv.isSelected());
                break;
            case R.id.kswfxc_tv:
                kswfxcTv.setSelected(!kswfxcTv.isSelected());
                break;
            case R.id.gdbh_tv:
                gdbhTv.setSelected(!gdbhTv.isSelected());
                break;
            case R.id.phjg_tv:
                phjgTv.setSelected(!phjgTv.isSelected());
                break;
            case R.id.nfsp_tv:
                nfspTv.setSelected(!nfspTv.isSelected());
                break;
            case R.id.ssp_share:
                ssp_share.setSelected(!ssp_share.isSelected());
                break;
            case R.id.clbzxc_tv:
                clbzxcTv.setSelected(!clbzxcTv.isSelected());
                break;
            case R.id.qt_tv:
                qtTv.setSelected(!qtTv.isSelected());
                break;
            case R.id.jcjd_tv:
                jcjdTv.setSelected(!jcjdTv.isSelected());
                break;
            case R.id.zzxmgz_tv:
                zzxmgzTv.setSelected(!zzxmgzTv.isSelected());
                break;
            case R.id.up_could_snap:           //上传云服务器
                // The upload screen is started for result code 13 through MainActivity, so the
                // result goes to that activity.
                Intent intent = new Intent(mContext, UploadActivity.class);
                intent.putExtra("request_code", 13);
                ((MainActivity) mContext).startActivityForResult(intent, 13);
                break;
            case R.id.title_back:  //返回
                // The title back text reads "取消" in manage mode, so it is put back to "返回" before
                // leaving.
                if (titleTvBack.getText().equals("取消")) {
                    titleTvBack.setText("返回");
                    titleRightTv.setText("管理");
                }

                if (showDel) { //取消删除
                    showDel = false;
                    delLayout.setVisibility(View.GONE);
                    newUpLayout.setVisibility(View.VISIBLE);
                    if (loadMoreAdapter != null) {
                        loadMoreAdapter.notifyDataSetChanged();
                    }

                } else {
                    backBtnClick();
                }
                break;
            case R.id.title_right_tv:  //管理
                // Despite the "管理" text some branches give this view, a tap starts a sync.
                sync();
                break;
            case R.id.title_iv_platform:
                Intent intent2 = new Intent(mContext, PlatformActivity.class);
                mContext.startActivity(intent2);
                break;
            case R.id.new_add_snap:  //新增快拍
                // Creating a record needs a current location fix; without one a toast is shown and
                // nothing else happens.
                GeoPoint currentGeoPoint = null;
                if (mApp.getMyLocationOverlay() != null && mApp.getMyLocationOverlay().getCurrentPoint() != null) {
                    currentGeoPoint = mApp.getMyLocationOverlay().getCurrentPoint();
                }
                double lon;
                double lat;
                if (currentGeoPoint == null) {
                    Toast.makeText(mContext, "未获取到当前位置", Toast.LENGTH_SHORT).show();
                    return;
                } else {
                    // Coordinates are stored in micro-degrees: 116397000 / 1E6 gives 116.397.
                    lon = currentGeoPoint.getLongitudeE6() / 1E6;
                    lat = currentGeoPoint.getLatitudeE6() / 1E6;
                }
                final Gallery snap = new Gallery();
                // The new record gets a random UUID, a media folder, equal create and modify
                // times, and mSnapType as its type.
                snap.setId(UUID.randomUUID().toString());
                snap.setLon(lon);
                snap.setLat(lat);
                creatSnapDir(snap.getId());
                long current = System.currentTimeMillis();
                snap.setCreatTime(String.valueOf(current));
                snap.setLastModifyTime(String.valueOf(current));
                snap.setType(mSnapType);
                if (mProgress == null) {
                    mProgress = new ProgressDialog(mContext);
                }
                mProgress.setCancelable(false);
                mProgress.setCanceledOnTouchOutside(false);
                mProgress.setMessage("请稍后...");
                mProgress.show();
                Disposable disposable = Observable.create(new ObservableOnSubscribe<String>() {
                    @Override
                    public void subscribe(ObservableEmitter<String> emitter) throws Exception {
                        StringBuffer address = new StringBuffer();// 通过位置返回地址
                        String addressStr;

                        // The default name comes from getGalleryName using the location. If it
                        // fails while online and connected, creation stops with an error; offline,
                        // the name is left empty and creation goes on.
                        if (TaskDao.getInstance(mContext).getGalleryName(mApp, snap.getLon(), snap.getLat(), address, error)) {
                            addressStr = address.toString();
                        } else {
                            if (ConnectUtil.isNetworkConnected(mContext) && mApp.isOnlineLogin()) {
                                if (!emitter.isDisposed()) {
                                    emitter.onError(new Throwable("获取默认名称失败！" + error.toString()));
                                }
                                return;
                            } else {
                                addressStr = "";
                            }
                        }
                        emitter.onNext(addressStr);
                        emitter.onComplete();
                    }
                }).compose(RxJavaUtil.transformerToMain())
                        .subscribe(new Consumer<String>() {
                            @Override
                            public void accept(String s) throws Exception {
                                if (mProgress != null && mProgress.isShowing()) {
                                    mProgress.dismiss();
                                }
                                snap.setName(s);
                                // The record number comes from the current record count: n = 3
                                // gives "04号" and n = 12 gives "13号". A count of -1 leaves the
                                // number unset and shows an error, but the detail screen still
                                // opens.
                                int n = TaskDao.getInstance(mContext).getGallerySize(error);
                                if (n == -1) {
                                    ToastUtil.showMsgInCenterLong(mContext, "getGallerySize获取云调查数目出错：" + error);
                                } else {
                                    String gName;
                                    if (n < 9) {
                                        gName = "0" + (n + 1) + "号";
                                    } else {
                                        gName = (n + 1) + "号";
                                    }
                                    snap.setGalleryName(gName);
                                }
                                hiddenLayout();
                                // The new record opens in the detail screen. For role id "10007"
                                // the detail screen is hidden again and the plot-area screen gets
                                // the record instead.
                                mUiMgr.getSnapDetailMgr().showLayout(snap, false, true, false, false, null, null, null);

                                if ("10007".equals(mApp.getRoleId())) {
                                    mUiMgr.getSnapDetailMgr().hiddenLayout();
                                    mUiMgr.getPlotAreaMgr().showLayout();
                                    mUiMgr.getPlotAreaMgr().setData(snap);
                                }
                            }
                        }, new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                if (mProgress != null && mProgress.isShowing()) {
                                    mProgress.dismiss();
                                }
                                Toast.makeText(mContext, String.valueOf(throwable.getMessage()), Toast.LENGTH_SHORT).show();
                            }
                        });
                compositeDisposable.add(disposable);
                break;
            case R.id.del_layout: //点击删除快拍
                // Collects the records marked in manage mode; with none selected, a toast asks for
                // a selection.
                final List<Gallery> selectGalleries = new ArrayList<>();
                if (galleries.size() != 0) {
                    for (Gallery gallery : galleries) {
                        if (gallery.isSelected()) {
                            selectGalleries.add(gallery);
                        }
                    }
                }

                if (selectGalleries.size() == 0) {
                    Toast.makeText(mContext, "请选择要删除的条目", Toast.LENGTH_SHORT).show();
                    return;
                }
                showComfrimDlg("是否确定删除？", new HighlightMessageDialog.HighlightDialogListener() {
                    @Override
                    public void onNegativeClick(HighlightMessageDialog dialog) {
                        dialog.dismiss();
                    }

                    @Override
                    public void onPositiveClick(HighlightMessageDialog dialog) {
                        dialog.dismiss();
                        // Deletes each selected record locally and removes it from the list. A
                        // failed delete shows the error, yet the row is still removed from the
                        // screen.
                        if (galleries.size() != 0) {
                            Iterator<Gallery> iterator = galleries.iterator();
                            while (iterator.hasNext()) {
                                Gallery tempGallery = iterator.next();
                                if (tempGallery.isSelected()) {
                                    boolean delOk = TaskDao.getInstance(mContext).processInTransaction(tempGallery.getId(), error);
                                    if (!delOk) {
                                        Toast.makeText(mContext, error.toString(), Toast.LENGTH_SHORT).show();
                                    }
                                    iterator.remove();
                                }
                            }
                        }
                        // After deleting, manage mode ends and the title and bottom buttons go
                        // back to normal.
                        showDel = false;
                        delLayout.setVisibility(View.GONE);
                        newUpLayout.setVisibility(View.VISIBLE);
                        titleTvBack.setText("返回");
                        titleRightTv.setText("管理");
                        if (loadMoreAdapter != null) {
                            loadMoreAdapter.notifyDataSetChanged();
                        }
                    }
                });

                break;
            case R.id.snap_my_rl: //我的快拍
                // Selecting a tab selects exactly that header, switches the query type, puts that
                // tab's last committed filter list into filterBean and reloads.
                for (View view1 : secondTitles) {
                    view1.setSelected(view1.equals(snapMyRl));
                }
                CURRENT_TYPE = TYPE_MY;
                filterBean.setFilters(myFilterStr);
                initDatas();
                break;
            case R.id.task_rl:  //快拍检查项目
                for (View view1 : secondTitles) {
                    view1.setSelected(view1.equals(taskRl));
                }
                CURRENT_TYPE = TYPE_TASK;
                filterBean.setFilters(taskFilterStr);
                initDatas();
                break;
            case R.id.snap_task_all_rl:  //全部快拍
                for (View view1 : secondTitles) {
                    view1.setSelected(view1.equals(snapTaskAllRl));
                }
                CURRENT_TYPE = TYPE_ALL;
                filterBean.setFilters(allFilterStr);
                initDatas();
                break;
            case R.id.snap_task_share_rl: //共享快拍
                for (View view1 : secondTitles) {
                    view1.setSelected(view1.equals(snapTaskShareRl));
                }
                CURRENT_TYPE = TYPE_SHARE;
                filterBean.setFilters(shareFilterStr);
                initDatas();
                break;
            case R.id.snap_name: //名称
                // Name sort cycles between ASC and DESC while name is the sort field. Coming from
                // time or from no sort field it starts at ASC, so repeated taps go ASC, DESC, ASC.
                // The time icon is reset to neutral.
                if (filterBean.getSortField() != null) {
                    if (filterBean.getSortField() == FilterBean.SortField.f_name) {
                        if (filterBean.getSort() == FilterBean.SortInfo.ASC) {
                            filterBean.setSort(FilterBean.SortInfo.DESC);
                            sortImgName.setImageResource(R.mipmap.drop);
                        } else {
                            filterBean.setSort(FilterBean.SortInfo.ASC);
                            sortImgName.setImageResource(R.mipmap.rise);
                        }
                    } else if (filterBean.getSortField() == FilterBean.SortField.f_lastmodifytime) {
                        sortImgName.setImageResource(R.mipmap.rise);
                        filterBean.setSort(FilterBean.SortInfo.ASC);
                    }
                } else {
                    sortImgName.setImageResource(R.mipmap.rise);
                    filterBean.setSort(FilterBean.SortInfo.ASC);
                }
                filterBean.setSortField(FilterBean.SortField.f_name);
                sortImgTime.setImageResource(R.mipmap.sort);
                initDatas();
                break;
            case R.id.snap_time: //时间
                // Time sort follows the same cycle as name sort, and the name icon is reset to
                // neutral.
                if (filterBean.getSortField() != null) {
                    if (filterBean.getSortField() == FilterBean.SortField.f_lastmodifytime) {
                        if (filterBean.getSort() == FilterBean.SortInfo.ASC) {
                            filterBean.setSort(FilterBean.SortInfo.DESC);
                            sortImgTime.setImageResource(R.mipmap.drop);
                        } else {
                            filterBean.setSort(FilterBean.SortInfo.ASC);
                            sortImgTime.setImageResource(R.mipmap.rise);
                        }
                    } else if (filterBean.getSortField() == FilterBean.SortField.f_name) {
                        sortImgTime.setImageResource(R.mipmap.rise);
                        filterBean.setSort(FilterBean.SortInfo.ASC);
                    }
                } else {
                    sortImgTime.setImageResource(R.mipmap.rise);
                    filterBean.setSort(FilterBean.SortInfo.ASC);
                }
                filterBean.setSortField(FilterBean.SortField.f_lastmodifytime);
                sortImgName.setImageResource(R.mipmap.sort);
                initDatas();
                break;
            case R.id.snap_favorite: //收藏
                // The favourite flag takes effect on the next query, which OK triggers.
                snapFavorite.setSelected(!snapFavorite.isSelected());
                isCollect = snapFavorite.isSelected();
                break;
            case R.id.snap_filter: //筛选按钮
                // Opening the panel clears every chip, then reselects the chips whose text matches
                // the committed filters of the current tab. The favourite chip is restored from
                // organCollect, the value the last query used.
                if (filterFrame.getVisibility() == View.GONE) {
                    if (filterBean != null) {
                        for (View view2 : views) {
                            view2.setSelected(false);
                        }
                        for (View view2 : allFilterViews) {
                            view2.setSelected(false);
                        }
                        for (View view2 : taskFilterViews) {
                            view2.setSelected(false);
                        }
                        for (View view2 : shareFilterViews) {
                            view2.setSelected(false);
                        }
                        snapFavorite.setSelected(organCollect);
                        // Each filter string selects the first chip with the same trimmed text and
                        // moves on to the next string; strings that match no chip, such as
                        // mSnapType or task names, select nothing.
                        List<String> filters = filterBean.getFilters();
                        if (filters != null) {
                            loop:
                            for (String filter : filters) {
                                switch (CURRENT_TYPE) {
                                    // TYPE_MY and TYPE_ALL share the same views list, so both tabs
                                    // show the same tag set.
                                    case TYPE_MY:
                                        for (View view2 : views) {
                                            String s = ((TextView) view2).getText().toString().trim();
                                            if (filter.equals(s)) {
                                                view2.setSelected(true);
                                                continue loop;
                                            }
                                        }
                                        break;
                                    case TYPE_ALL:
                                        for (View view2 : views) {
                                            String s = ((TextView) view2).getText().toString().trim();
                                            if (filter.equals(s)) {
                                                view2.setSelected(true);
                                                continue loop;
                                            }
                                        }
                                        break;
                                    case TYPE_TASK:
                                        for (View view2 : taskFilterViews) {
                                            String s = ((TextView) view2).getText().toString().trim();
                                            if (filter.equals(s)) {
                                                view2.setSelected(true);
                                                continue loop;
                                            }
                                        }
                                        break;
                                    case TYPE_SHARE:
                                        for (View view2 : shareFilterViews) {
                                            String s = ((TextView) view2).getText().toString().trim();
                                            if (filter.equals(s)) {
                                                view2.setSelected(true);
                                                continue loop;
                                            }
                                        }
                                        break;
                                }

                            }
                        }


                    }
                    filterFrame.setVisibility(View.VISIBLE);


                    // Exactly one filter sub-panel is visible per tab: the shared one for
                    // TYPE_MY/TYPE_ALL, the task one for TYPE_TASK, the share one for TYPE_SHARE.
                    if (CURRENT_TYPE == TYPE_ALL || CURRENT_TYPE == TYPE_MY) {
                        filterAllLl.setVisibility(View.GONE);
                        filterParentLl.setVisibility(View.VISIBLE);
                        filterTaskLl.setVisibility(View.GONE);
                        filterShareLl.setVisibility(View.GONE);
                    } else if (CURRENT_TYPE == TYPE_TASK) {
                        filterAllLl.setVisibility(View.GONE);
                        filterParentLl.setVisibility(View.GONE);
                        filterTaskLl.setVisibility(View.VISIBLE);
                        filterShareLl.setVisibility(View.GONE);

                        // Only new names are appended, as unselected entries, and only when the
                        // database holds more names than the list; existing entries keep their
                        // selection.
                        List<TaskNameBean> allTaskNames = new ArrayList<>();
                        // Task names are read from the database each time the panel opens on the
                        // TYPE_TASK tab.
                        TaskDao.getInstance(mContext).getAllTaskNames(allTaskNames, error);
                        if (allTaskNames.size() > taskNames.size()) {
                            List<TaskNameBean> tempTaskNames = new ArrayList<>();
                            for (int i = 0; i < allTaskNames.size(); i++) {
                                TaskNameBean taskNameNewData = allTaskNames.get(i);
                                boolean exist = false;
                                for (int j = 0; j < taskNames.size(); j++) {
                                    if (taskNameNewData.getTaskName().equals(taskNames.get(j).getTaskName())) {
                                        exist = true;
                                    }
                                }
                                if (!exist) {
                                    tempTaskNames.add(new TaskNameBean(false, taskNameNewData.getTaskName()));
                                }
                            }
                            taskNames.addAll(tempTaskNames);
                        }
                        // Redraws the task grid whether or not names were added.
                        taskLocAdapter.notifyDataSetChanged();
                    } else if (CURRENT_TYPE == TYPE_SHARE) {
                        filterAllLl.setVisibility(View.GONE);
                        filterParentLl.setVisibility(View.GONE);
                        filterTaskLl.setVisibility(View.GONE);
                        filterShareLl.setVisibility(View.VISIBLE);
                    }

                }
                break;
            case R.id.reset: //重置
                // Reset clears only the current tab's chips (and, for the task tab, the task
                // selections). The committed filter lists stay as they are until OK.
                if (CURRENT_TYPE == TYPE_MY || CURRENT_TYPE == TYPE_ALL) {
                    for (View view2 : views) {
                        view2.setSelected(false);
                    }
                    snapFavorite.setSelected(false);
                    isCollect = false;
                } else if (CURRENT_TYPE == TYPE_TASK) {
                    // The task tab also clears the selection flag of every task name.
                    for (View view2 : taskFilterViews) {
                        view2.setSelected(false);
                    }
                    for (TaskNameBean taskNameBean : taskNames) {
                        taskNameBean.setSelect(false);
                    }
                    if (taskLocAdapter != null) {
                        taskLocAdapter.notifyDataSetChanged();
                    }
                } else if (CURRENT_TYPE == TYPE_SHARE) {
                    for (View view1 : shareFilterViews) {
                        view1.setSelected(false);
                    }
                }


                break;
            case R.id.ok: //确定
                // When mSnapType is set it is always the first filter entry for
                // TYPE_MY/TYPE_ALL. The selected tag texts follow it in view order.
                if (CURRENT_TYPE == TYPE_MY || CURRENT_TYPE == TYPE_ALL) {
                    // Rebuilds the MY/ALL filter list: mSnapType first when it is set, then the
                    // selected chip texts in view order. With type T and chips A and C selected,
                    // the list is [T, A, C].
                    myFilterStr.clear();
                    if (!TextUtils.isEmpty(mSnapType)) {
                        myFilterStr.add(mSnapType);
                        filterBean.setFilters(myFilterStr);
                    }
                    for (View view3 : views) {
                        if (view3.isSelected()) {
                            myFilterStr.add(((TextView) view3).getText().toString().trim());
                        }
                    }
                    // The committed list object itself goes into filterBean; the next OK clears
                    // and refills that same list.
                    filterBean.setFilters(myFilterStr);
                } else if (CURRENT_TYPE == TYPE_TASK) {
                    taskFilterStr.clear();
                    for (View view4 : taskFilterViews) {
                        if (view4.isSelected()) {
                            taskFilterStr.add(((TextView) view4).getText().toString().trim());
                        }
                    }
                    for (TaskNameBean taskNameBean : taskNames) {
                        if (taskNameBean.isSelect()) {
                            taskFilterStr.add(taskNameBean.getTaskName());
                        }
                    }
                    filterBean.setFilters(taskFilterStr);
                } else if (CURRENT_TYPE == TYPE_SHARE) {
                    shareFilterStr.clear();
                    for (View view3 : shareFilterViews) {
                        if (view3.isSelected()) {
                            shareFilterStr.add(((TextView) view3).getText().toString().trim());
                        }
                    }
                    filterBean.setFilters(shareFilterStr);
                }
                // The panel closes and the list reloads at once. Because initDatas queries
                // synchronously, count already holds the new total when the label below is
                // written.
                filterFrame.setVisibility(View.GONE);
                initDatas();
                // A non-empty filter list, which includes the mSnapType entry alone, marks the
                // filter button as active and shows "共筛选出 N 条" for 3 seconds.
                if (filterBean.getFilters() != null && filterBean.getFilters().size() > 0) {
                    tv_filter.setTextColor(Color.parseColor("#DD590F"));
                    tv_filter.setText("有筛选");
                    // Any earlier pending hide is removed so a previous OK does not cut the new
                    // 3-second display short.
                    handler.removeCallbacks(hideNumView);
                    tv_filter_num.setText("共筛选出" + count + "条");
                    tv_filter_num.setVisibility(View.VISIBLE);
                    handler.postDelayed(hideNumView, 3000);
                } else {
                    tv_filter.setText("筛选");
                    tv_filter.setTextColor(Color.parseColor("#333333"));
                    tv_filter_num.setVisibility(View.GONE);
                }
                break;
            case R.id.filter_frame: //筛选界面
                // Tapping the dimmed backdrop closes the panel without committing, so chip changes
                // are dropped until the panel is reopened from the filter state.
                if (filterFrame.getVisibility() == View.VISIBLE) {
                    filterFrame.setVisibility(View.GONE);
                }
                break;
            case R.id.gallery_list_tv_search:
                searchByName();
                break;

            default:
                // The per-tab status chips have no case of their own; a tapped view found in any
                // of these lists has its selection toggled.
                for (View view1 : allFilterViews) {
                    if (view1.equals(v)) {
                        view1.setSelected(!view1.isSelected());
                    }
                }
                for (View view1 : taskFilterViews) {
                    if (view1.equals(v)) {
                        view1.setSelected(!view1.isSelected());
                    }
                }
                for (View view1 : shareFilterViews) {
                    if (view1.equals(v)) {
                        view1.setSelected(!view1.isSelected());
                    }
                }
                break;
        }
    }


	/**
	 * Public reload of page 0 with the current tab, filters and search text.
	 */
	public void refrashDatas() {
		initDatas();
	}

	public void refreshOfflineTips() {
		// The banner shows when either the network or the online login is missing.
		if (!ConnectUtil.isNetworkConnected(mContext) || !mApp.isOnlineLogin()) {
			offline_tips.setVisibility(View.VISIBLE);
		} else {
			offline_tips.setVisibility(View.GONE);
		}
	}

	public void setSnapType(String snapType){
		// Must be set before showLayout for the type to seed the filter and choose the startup
		// download.
		this.mSnapType = snapType;
	}

	@Override
	public void showLayout() {
		// Each show starts with a clean filter and no favourites.
		super.showLayout();
		//筛选阶段初始化
		filterBean = new FilterBean();
		// Lists that filterBean may still point to are cleared here, so the new filter starts
		// empty.
		isCollect = false;
		organCollect = false;
		views.clear();
		allFilterStr.clear();
		myFilterStr.clear();
		taskFilterStr.clear();
		shareFilterStr.clear();
		// addLayout builds the view on first use, so the code below can rely on views such as
		// synWarringRl existing.
		this.addLayout();
		// A set snap type becomes the only initial filter entry.
		if (!TextUtils.isEmpty(mSnapType)) {
			myFilterStr.add(mSnapType);
			filterBean.setFilters(myFilterStr);
		}

		//首次同步提醒设置
		if(!"10007".equals(mApp.getRoleId()) && (Boolean)SharedPrefrencesUtil.getData(mContext, "FRISTACTION" ,"fristSyn", true)){
			// For roles other than "10007", the first-sync hint shows until one of its buttons
			// stores fristSyn = false. The touch listener consumes touches so taps do not reach
			// the list underneath.
			synWarringRl.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					return true;
				}
			});
			synWarringRl.setVisibility(View.VISIBLE);
			uploadInfoContent.setText(Html.fromHtml(syn_warring));
		}

		// A disposed CompositeDisposable cannot take new streams, so a fresh one is created after
		// destroyLayout.
		if (compositeDisposable == null || compositeDisposable.isDisposed()) {
			compositeDisposable = new CompositeDisposable();
		}


		// With a network, the data for mSnapType is downloaded and committed before the list
		// loads. Without one, the list loads straight from the database.
		if (ConnectUtil.isNetworkConnected(mContext)) {
			if (mProgress == null) {
				mProgress = ProgressDilogUtil.getProgressDialog(mContext);
			}
			mProgress.setTitle("数据同步中...");
			mProgress.show();
			ThreadUtil.runOnSubThreadC(new Runnable() {
				@Override
				public void run() {
					// 从服务器获取最新数据
					StringBuffer url = new StringBuffer();
					// Asks the server for the download URL of the data for this type; if that
					// fails, the steps below are skipped and only the reload runs.
					boolean rst = mApp.getSurveyLogic().getTaskByTypeToDbUrl(mSnapType, url, error);
					if (rst) {
						ThreadUtil.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								if (null != mProgress && mProgress.isShowing()) {
									mProgress.setTitle("正在同步数据...");
								}
							}
						});
						String filePath = url.toString();
						String desPath = SurveyApp.TEMP_PATH;
						if (!TextUtils.isEmpty(filePath)) {
							String fileName = null;
							// The local file name is the part after the last separator:
							// "x/y/tasks.db" gives "tasks.db". A URL without a separator or with
							// nothing after it skips the download.
							int index = filePath.lastIndexOf(File.separator);
							if (index != -1) {
								fileName = filePath.substring(index + File.separator.length());
							}
							if (!TextUtils.isEmpty(fileName)) {
								FileUtil.mkDirs(desPath);
								File desFile = new File(desPath, fileName);
								// Any earlier copy is deleted, so each download starts from an
								// empty file.
								if (desFile.exists()) {// 删除原有的，不用断点续传
									desFile.delete();
								}
								// The OBS URL is used when the server provides one; otherwise the
								// original URL is downloaded.
								String obsUrl = mApp.getSurveyLogic().getObsUrl(filePath, error);
								if (!TextUtils.isEmpty(obsUrl)) {
									filePath = obsUrl;
								}
								rst = mApp.getSurveyLogic().downloadSamllFile(desFile, error, filePath);
								if (rst) {
									// 下载完成后入库
									try {
										// The downloaded file is committed into the local
										// database; an exception only adds to the error text.
										TaskDao.getInstance(mContext).commitGallery(desFile.getAbsolutePath(), error);
									} catch (Exception e) {
										e.printStackTrace();
										error.append(e.getMessage());
									}
								}
							}
						}
					}
					// Whether the sync worked or not, the dialog is closed and local data is reloaded.
					ThreadUtil.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (null != mProgress && mProgress.isShowing()) {
								mProgress.dismiss();
							}
							initDatas();
						}
					});
				}
			});

		}else{
			initDatas();
		}
	}

	@Override
	public void showLayoutFromStack(){
		this.addLayout();
		// Coming back from the stack reattaches the view. Data and task names reload only if a
		// task change arrived while the screen was hidden.
		if (mIsTaskChange) {
			initDatas();
			refreshTaskNames();
			mIsTaskChange = false;
		}
	}
}
