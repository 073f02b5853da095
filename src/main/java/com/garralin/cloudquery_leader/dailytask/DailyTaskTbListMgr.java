/*
 * Runs the task list screen for one task business, whose id string ("1" to "7", or "-7") selects
 * the row type, the DAO queries, the filter panel and the actions offered. After showLayout builds
 * the views, setData stores the business, project and filter, creates the per-business adapter
 * through initRecycler and loads the first page through initDatas; loadMoreDatas then appends
 * further batches of 20. For businesses "1" and "6", loaded rows are checked on a worker thread
 * against drone times from the server, and local records are updated before the rows are shown.
 * State shared across these methods includes strErr (the error text every DAO and server call
 * fills), mFilterBean (edited by the tabs, the filter panel and the sort toggle before each
 * reload) and the per-business row lists that the row click and delete handlers edit in place.
 * destroyLayout, which the back button runs, unregisters the receivers, disposes Rx work and
 * resets all of this state.
 */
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
import android.widget.Button;
import com.garralin.cloudquery_gansu.R;
import com.garralin.cloudquery_leader.app.SurveyApp;
import com.garralin.cloudquery_leader.dailytask.bean.TaskLzgdTb;
import com.garralin.cloudquery_leader.util.StringUtil;
import com.garralin.cloudquery_leader.view.HighlightMessageDialog;
import com.garralin.cloudquery_leader.view.cehua.SwipeMenuLayout;
import app.recycler.ItemViewHolder;
import com.garralin.cloudquery_leader.util.ClickCallback;
import app.util.FileUtil2;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.garralin.cloudquery_leader.app.Common;
import com.garralin.cloudquery_leader.dailytask.bean.TaskJflzFw;
import com.garralin.cloudquery_leader.dailytask.bean.TaskWjbsTb;
import com.garralin.cloudquery_leader.dailytask.bean.TaskXcJgTb;
import com.garralin.cloudquery_leader.dailytask.bean.TaskXfjbTb;
import java.util.Date;
import android.content.IntentFilter;
import com.garralin.cloudquery_leader.app.PubDef;
import com.garralin.cloudquery_leader.configtask.db.bean.RegionEntity;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.ConnectUtil;
import com.garralin.cloudquery_leader.util.FileUtil;
import com.garralin.cloudquery_leader.util.MapUtil;
import java.util.Collections;
import java.util.Comparator;
import app.db2.UptmpDbManager;
import com.garralin.cloudquery_leader.MainActivity;
import com.garralin.cloudquery_leader.dailytask.bean.DczfLevelDef;
import com.garralin.cloudquery_leader.dailytask.bean.LzgdLevelDef;
import com.garralin.cloudquery_leader.dailytask.upload.TaskUploadActivity;
import com.garralin.cloudquery_leader.util.RxJavaUtil;
import com.garralin.cloudquery_leader.util.SharedPrefrencesUtil;
import garralin.tdtlibrary.util.GeoPoint;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import java.util.UUID;
import com.garralin.cloudquery_leader.dailytask.bean.Constant;
import java.util.HashMap;
import com.garralin.cloudquery_leader.app.UserDbManager;
import com.garralin.cloudquery_leader.dailytask.bean.TaskLoadRecord;
import com.garralin.cloudquery_leader.gallery.quicksnap.QuickSnapMgr;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.core.content.ContextCompat;
import java.util.concurrent.TimeUnit;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.functions.Consumer;
import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import com.garralin.cloudquery_leader.cloud.bean.CloudService;
import com.garralin.cloudquery_leader.cloud.bean.CloudServiceRoot;
import com.garralin.cloudquery_leader.cloud.db.CloudDbManager;
import com.garralin.cloudquery_leader.dailytask.adapter.TaskPrjStateAdapter;
import com.garralin.cloudquery_leader.util.PopupWindowUtil;
import com.garralin.cloudquery_leader.util.ViewUtil;
import com.garralin.cloudquery_leader.workmate.ShareActivity;

/**
 * Extends BaseLayout, which supplies the inherited mContext, mApp, mUiMgr, mInflater and
 * mUiContainer used throughout. It also acts as the single click listener for every filter-panel
 * view that initUI registers, and onClick tells them apart by view id.
 */
public class DailyTaskTbListMgr extends BaseLayout implements View.OnClickListener {

    /**
     * Reloads the list when a "task.change" broadcast names the business now shown; initBroadcast
     * registers it and unregistBroadcast removes it. An intent without a "bizid" extra, or one
     * that arrives after destroyLayout has set mTaskBiz to null, causes no reload.
     */
    class AddBroadcastReceiver extends BroadcastReceiver{
        @Override
        public void onReceive(Context context, Intent intent) {
            String bizId = intent.getStringExtra("bizid");
            // Matching on the business id means a change to another business does not trigger a
            // full reload of this list, which would cost DAO queries and, for businesses "1" and
            // "6", a server round trip.
            if (bizId != null && mTaskBiz != null && mTaskBiz.getId() != null && mTaskBiz.getId().equals(bizId)) {
                initDatas();
            }
        }
    }

    /**
     * View references are looked up once in initUI and stay bound to the inflated layout until
     * destroyLayout removes it and sets the layout to null. A fresh initUI then replaces each of
     * them.
     */
    private TextView tv_title, tv_new, tv_filter_num, tv_submit, tv_title_right;
    private ImageView iv_title_right;
    private View popView, backView, ly_filter_status,
            ly_filter_wjbs, ly_filter_rcxc, ly_filter_xmjg, ly_filter_xfjb, ly_filter_dczf;
    private FrameLayout filterFrame;
    /**
     * Toggle chips in the filter panel. onClick flips each chip's selected flag, and the R.id.ok
     * branch turns the trimmed text of every selected chip into a filter string, so the chip's
     * visible text is the exact value sent to the DAO queries.
     */
    private TextView reset, ok, tv_wjbs_wyxz, tv_wjbs_xfzr, tv_clbzdxc, tv_kswfxc, tv_fjmsq, tv_zyhd, tv_wwt, tv_ywt,
            tv_nmjfxm, tv_phjgxm, tv_whs, tv_slgy, tv_wyxz, tv_zrbhq, tv_dzgy, tv_gjgy, tv_yyssybhq, tv_tdzzxm, tv_qtstgnq,
            tv_dczf_num_all, tv_dczf_my, tv_dczf_num_my, tv_dczf_all, tv_xf, tv_dczf_num_xf, tv_dczf_nyxf,
            tv_dczf_wyxs, tv_dczf_wyxz,
            tv_dczf_status_wdc, tv_dczf_status_ydc, tv_dczf_status_bcdc, tv_dczf_status_wtj, tv_dczf_status_ytj,
            tv_jflz_ytb, tv_tdwfxc, tv_bcdtj, tv_ytj, tv_wdc, tv_ydc, tv_hygy, tv_sdgy, tv_sort_time;
    private GwEditText et_searchkey;
    /**
     * Arrow icons beside the collapsible filter sections. onClick swaps the ones it handles
     * between arror_up and arror_down as their content is shown or hidden.
     */
    private ImageView iv_level_sjly, iv_level_source, iv_level_xmlx, iv_level_stqlx, iv_level_wtqk,
            iv_level_status, iv_level_xclx, iv_level_dczf_sjly, iv_level_lzgd_type, iv_level_jflz_reset,
            iv_dczf_status_dc, iv_dczf_status_tj, iv_dczf_batch, iv_dczf_tasktype, iv_filter, iv_sort_time;
    private TextView tv_lzgd_type_fw,
            tv_lzgd_type_tb, tv_jflz_is_reset, tv_jflz_not_reset, tv_filter;
    /**
     * Section title rows. The ones with an onClick branch toggle the matching ly_content_ view
     * below.
     */
    private View ly_title_sjly, ly_title_source, ly_title_xmlx, ly_title_stqlx, ly_title_wtqk, ly_title_status, ly_title_xclx,
            ly_title_dczf_sjly, ly_title_lzgd_type, ly_title_jflz_reset, ly_title_dczf_batch, ly_title_dczf_status_dc, ly_title_dczf_status_tj,
            ly_title_dczf_tasktype;
    /**
     * Collapsible content areas that hold the chips, paired by name with the title rows above.
     */
    private View ly_content_sjly, ly_content_source, ly_content_xmlx, ly_content_stqlx, ly_content_wtqk, ly_content_status, ly_content_xclx,
            ly_content_dczf_sjly, ly_content_lzgd_type, ly_content_jflz_reset, ly_content_dczf_batch, ly_content_dczf_status_dc, ly_content_dczf_status_tj,
            ly_content_dczf_tasktype;
    /**
     * Clickable areas in the header and bottom bar. initClick wires them, and setData shows or
     * hides the all, xf and my tabs depending on the business.
     */
    private View view_new, view_filter, view_title_right, view_new_msg, view_sort_time,
            view_upload, view_dczf_my, view_dczf_all, view_dczf_xf, view_dczf_divider, view_jflz_ytb;
    /**
     * The share popup built in showSharePopupWindow. It is kept as a field so the listeners
     * created there can dismiss it.
     */
    PopupWindow popupShareWindow;
    com.wenld.multitypeadapter.CommonAdapter adapter;
    /**
     * Row adapter created for each business in initRecycler. For businesses "2" to "7", rows are
     * refreshed only by editing the list passed to setItems and then notifying loadMoreAdapter,
     * without another setItems call.
     */
    private com.wenld.multitypeadapter.CommonAdapter commonAdapter;
    private RecyclerView recyclerView, recycler_view_batch;
    /**
     * Wraps commonAdapter with a loading footer. loadingComplete ends each load, and
     * setLoadMore(true) follows only a batch of exactly 20 rows.
     */
    private LoadMoreAdapter loadMoreAdapter;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * The current filter strings and sort. The tab clicks create it when it is missing and edit
     * its list in place, the R.id.ok branch replaces its list, and changeTimeSortType and
     * refreshFilterView both assume it is non-null.
     */
    private FilterBean mFilterBean;
    /**
     * Project passed to setData. Business "1" queries galleries by its id, and the title uses its
     * name whenever the business type is not 0.
     */
    private TaskPrj mTaskPrj;
    private ViewGroup mDailyTaskTbListLayout;
    /**
     * The business being listed. Its id string picks the branch in almost every method, and it is
     * null before setData and again after destroyLayout.
     */
    private TaskBiz mTaskBiz;
    /**
     * The state picked in the business "1" state popup. It is null until a state is picked and is
     * passed as-is to queryGalleriesFromDb by initDatas and loadMoreDatas.
     */
    private TaskState currentState;
    /**
     * Holds the Rx subscriptions of the business "5" create flow and the business "1" load-more.
     * destroyLayout disposes it and sets it to null, and initUI recreates it.
     */
    private io.reactivex.disposables.CompositeDisposable compositeDisposable;
    /**
     * Formats millisecond create and assign times for project rows as yyyy-MM-dd HH:mm, using the
     * default locale and time zone.
     */
    private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");

    private TextView tv_search;
    /**
     * Adapter for the batch list inside the filter panel, rebuilt each time initBatchRecycler
     * runs.
     */
    private com.wenld.multitypeadapter.CommonAdapter<BatchFilterBean> batchFilterAdapter;
    /**
     * Batches loaded by initBatchData, each with its own selected flag. The list is passed to the
     * business "6", "-7" and "7" DAO queries, which therefore see batch taps before the R.id.ok
     * branch runs.
     */
    private List<BatchFilterBean> batchFilterList = new ArrayList<>();
    /**
     * Copies of the batches selected at the last successful load, rebuilt by initDatas.
     * initBatchRecycler matches on their names to restore selection after batchFilterList is
     * reloaded.
     */
    private List<BatchFilterBean> selectBatchFilterList = new ArrayList<>();
    /**
     * Chip lists for each business's filter panel, filled in initUI. Some chips are in several
     * lists, so their selection is shared between the panels of businesses "2" to "5".
     */
    private List<View> wjbsFilterViews = new ArrayList<>();
    private List<View> rcxcFilterViews = new ArrayList<>();
    private List<View> xmjgFilterViews = new ArrayList<>();
    private List<View> ybrwFilterViews = new ArrayList<>();
    private List<View> xfjbFilterViews = new ArrayList<>();
    private List<View> dczfFilterViews = new ArrayList<>();
    /**
     * Reused string buffers for selected chip texts. The R.id.ok branch clears one, fills it and
     * hands it to mFilterBean.setFilters.
     */
    private List<String> wjbsFilterStr = new ArrayList<>();
    private List<String> rcxcFilterStr = new ArrayList<>();
    private List<String> xmjgFilterStr = new ArrayList<>();
    private List<String> ybrwFilterStr = new ArrayList<>();
    private List<String> xfjbFilterStr = new ArrayList<>();
    private List<String> dczfFilterStr = new ArrayList<>();
    /**
     * Row lists, one per business. Exactly one of them is bound to commonAdapter at a time, and
     * the delete handlers remove rows from it by adapter position.
     */
    private List<TaskWjbsPrj> taskWjbsPrjs = new ArrayList<>();
    private List<TaskXcJgPrj> taskXcPrjs = new ArrayList<>();
    private List<TaskXcJgPrj> taskJgPrjs = new ArrayList<>();
    private List<TaskXfjbPrj> taskXfjbPrjs = new ArrayList<>();
    private List<TaskDczfPrj> taskDczfPrjs = new ArrayList<>();
    private List<TaskLzgdPrj> taskLzgdPrjs = new ArrayList<>();
    private List<TaskLzgdBean> taskLzgdBeans = new ArrayList<>();
    private List<TaskJflzPrj> taskJflzPrjs = new ArrayList<>();
    private List<TaskJflzBean> taskJflzBeans = new ArrayList<>();
    /**
     * Business "1" rows. loadMoreDatas divides its size by 20 to get the page index of the next
     * batch.
     */
    private List<Gallery> galleries = new ArrayList<>();
    /**
     * Options for the business "1" state popup, rebuilt by initStateData. destroyLayout sets it to
     * null, and the next initUI recreates it.
     */
    private List<TaskState> stateList = new ArrayList<>();

    /**
     * The sort used when a list first opens; destroyLayout restores timeSortType to it.
     */
    private static final SortType DEF_TIME_SORTTYPE = SortType.Desc;
    private SortType timeSortType = DEF_TIME_SORTTYPE;
    /**
     * Created on the thread that constructs this object. Its only use here is to hide the filter
     * count text 3 seconds after it appears.
     */
    private Handler handler = new Handler();

    private DataExportDialog uploadDialog;
    /**
     * One ProgressDialog reused by every blocking operation here. It is created on first use and
     * its message and cancel flags are set again before each show.
     */
    private ProgressDialog mProgress;
    /**
     * Row count returned by the last first-page query in initDatas, or -1 when that query failed.
     * refreshFilterView and the state popup show it as the number of rows found.
     */
    private int count;
    private int currentNum;
    private int totalSize;
    /**
     * Newest message time fetched from the server for business "6". It stays 0 until a fetch
     * returns at least one message, and initLocalDczfMsgData prefers it over the newest local
     * message.
     */
    private long lastServerDczfMsgTime;

    /**
     * Error text buffer passed to every DAO and server call. Toasts and logs print its whole
     * contents.
     */
    StringBuffer strErr = new StringBuffer();

    /**
     * Posted 3000 ms after the filter count text appears. refreshFilterView and the popup's
     * dismiss listener remove any pending post first, so the 3-second window restarts on each
     * update.
     */
    private Runnable hideNumView = new Runnable() {
        @Override
        public void run() {
            tv_filter_num.setVisibility(View.GONE);
        }
    };

    /**
     * Registered for "new.msg.dczf" in initBroadcast and unregistered in unregistBroadcast,
     * alongside the other two receivers.
     */
    class DczfMsgBroadcastReceiver extends BroadcastReceiver{
        @Override
        public void onReceive(Context context, Intent intent) {
            if(mTaskBiz!= null && "6".equals(mTaskBiz.getId())){

            }
        }
    }

    /**
     * Same business-id check as AddBroadcastReceiver, but for the "task.uploaded" action: the list
     * reloads after an upload broadcast for the business shown.
     */
    class UploadBroadcastReceiver extends BroadcastReceiver{
        @Override
        public void onReceive(Context context, Intent intent) {
            String bizId = intent.getStringExtra("bizid");
            if (bizId != null && mTaskBiz != null && mTaskBiz.getId() != null && mTaskBiz.getId().equals(bizId)) {
                initDatas();
            }
        }
    }

    /**
     * Set back to true at the end of handleMessage, which only the cases that break instead of
     * returning reach.
     */
    private boolean continueSyn = true;
    /**
     * True when the archive can be requested without uploading media first. downloadGalleryPdf
     * sets it false when the record has media, and message 11 on shareHandler then makes the
     * archive request instead.
     */
    private boolean canShareDirect = true;
    /**
     * Media of the record being archived. downloadGalleryPdf fills it on a worker thread, and case
     * 11 of shareHandler reads it on another worker thread to build the share JSON.
     */
    private List<Media> mediaList = new ArrayList<>();
    List<ArchiveTemplateBean> beanList = new ArrayList<>();
    /**
     * Recomputed by showSharePopupWindow each time the popup opens: hasShape when either shape
     * field of the record is non-empty, hasCloud when a linked cloud service has state 1.
     */
    boolean hasCloud = false;
    boolean hasShape = false;
    /**
     * Galleries whose per-item toasts and DB updates run in cases 11 and 12 when no archive share
     * is in progress.
     */
    List<Gallery> uploadgalleries = new ArrayList<>();

    // 11: upload or archive ready, 12: failed, 13: upload progress, 1/2: archive download result
    public Handler shareHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Cases that return skip the continueSyn reset at the bottom. Only 12 and 11, outside
            // an archive share, break out and reach it.
            switch (msg.what) {
                case 13:
                    // Progress is ignored during an archive share, which shows mProgress instead
                    // of uploadDialog.
                    if (!isArchiveSharing) {
                        int progress = msg.arg1;
                        int imageProgress = msg.arg2;
                        Log.i("test", "upload handleMessage: " + currentNum + ", " + totalSize + ", " + progress + ", " + imageProgress);
                        // Multiplies both sides by arg2 so item progress fits one overall bar. For
                        // example, currentNum 2, totalSize 5, arg1 40 and arg2 100 give 2*100+40 =
                        // 240 out of 5*100 = 500.
                        uploadDialog.updateProgress(currentNum * imageProgress + progress, totalSize * imageProgress);
                    }
                    return;
                // The archive request failed. strErr holds the reason collected on the worker
                // thread, and isArchiveSharing is cleared so later 11 and 12 messages are treated
                // as plain uploads.
                case GALLERY_ARCHIVE_FAIL:
                    if (mProgress != null && mProgress.isShowing())
                        mProgress.dismiss();
                    isArchiveSharing = false;
                    ToastUtil.showMsgInCenterLong(mContext, "下载失败！" + strErr.toString());
                    return;
                case 12:
                    // During an archive share, a failed media upload ends the share with one error
                    // toast instead of the per-gallery upload toasts below.
                    if (isArchiveSharing) {
                        if (mProgress != null && mProgress.isShowing())
                            mProgress.dismiss();
                        isArchiveSharing = false;
                        ToastUtil.showMsgInCenterLong(mContext, "分享失败：" + strErr.toString());
                        return;
                    }
                    // One toast per gallery in uploadgalleries, each followed by the same strErr
                    // text.
                    for (int i = 0; i < uploadgalleries.size(); i++) {
                        Toast.makeText(mContext, uploadgalleries.get(i).getName() + "上传失败" + strErr.toString(), Toast.LENGTH_SHORT).show();
                    }
                    break;
                case GALLERY_ARCHIVE_SUCCESS:
                    if (mProgress != null && mProgress.isShowing())
                        mProgress.dismiss();
                    isArchiveSharing = false;
                    // A zero-length file means the download produced nothing to share.
                    // File.length() also returns 0 when the file does not exist. Otherwise the
                    // file path goes to ShareFileDialog.
                    if (archiveFile.length() == 0) {
                        ToastUtil.showMsgInCenterLong(mContext, "下载文件为空");
                    } else {
                        new ShareFileDialog(mContext, archiveFile.getPath()).show();
                    }

                    return;
                case 11:
                    // Media upload finished during an archive share, so the archive can now be
                    // requested. The request runs off the UI thread, as it does in
                    // downloadGalleryPdf.
                    if (isArchiveSharing) {
                        ThreadUtil.runOnSubThreadC(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // Only business "6" builds and sends an archive request here.
                                    if("6".equals(mTaskBiz.getId())){
                                        JSONObject object = new JSONObject();
                                        // These casts require archivePrj and archiveTb to be the
                                        // business "6" types that downloadGalleryPdf stored before
                                        // the upload began.
                                        JSONObject json = ((TaskDczfPrj)archivePrj).getShareJson();
                                        JSONObject json1 = ((TaskDczfTb) archiveTb).getShareJson();
                                        object.put("username", mApp.getUserName());
                                        JSONArray jsonArray = new JSONArray();
                                        // Only media of type 1 go into the list, and each of them
                                        // is serialized by its own getShareJson.
                                        for (Media media : mediaList) {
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
                                        // The request nests as {username, prj: {project fields,
                                        // tb: {record fields, list: [media]}}}, the same shape
                                        // downloadGalleryPdf sends with an empty list.
                                        json1.put("list", jsonArray);
                                        json.put("tb",json1);
                                        object.put("prj", json);
                                        Log.i("haha","run: "+ json1.toString());
                                        // The archive is written into archiveFile. On failure
                                        // strErr carries the text that GALLERY_ARCHIVE_FAIL
                                        // appends to its toast.
                                        if (mApp.getSurveyLogic().downloadTaskArchive(archiveFile, object.toString(), archiveTemplateId, strErr)) {
                                            Message msg = new Message();
                                            msg.what = GALLERY_ARCHIVE_SUCCESS;
                                            shareHandler.sendMessage(msg);
                                        } else {
                                            shareHandler.sendEmptyMessage(GALLERY_ARCHIVE_FAIL);
                                        }

                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    shareHandler.sendEmptyMessage(GALLERY_ARCHIVE_FAIL);
                                }
                            }
                        });
                        return;
                    }
                    // Plain upload success. For each gallery it marks the record applied, clears
                    // its draw-shape flag and adds an upload record; if either of the first two
                    // DAO updates fails, the loop stops with a toast and the remaining galleries
                    // are not updated.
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
                        // The record uses the gallery id in both id positions and the current time
                        // in milliseconds, as a string, for the time.
                        UploadRecordBean bean = new UploadRecordBean(uploadgalleries.get(i).getId(), 1, System.currentTimeMillis() + "", uploadgalleries.get(i).getId());
                        if (!TaskDao.getInstance(mContext).addUploadRecord(bean, strErr)) {
                            Toast.makeText(mContext, strErr.toString(), Toast.LENGTH_SHORT).show();
                        }
                    }
                    break;
                default:
                    return;
            }
            continueSyn = true;
        }
    };

    /**
     * Archive download results posted to shareHandler.
     */
    private static final int GALLERY_ARCHIVE_SUCCESS = 1;
    private static final int GALLERY_ARCHIVE_FAIL = 2;
    /**
     * State of the archive share in progress. downloadGalleryPdf sets it before its worker starts,
     * case 11 of shareHandler reads it, and the success and failure cases clear isArchiveSharing.
     */
    private String archiveTemplateId;
    private Gallery archiveTb;
    private File archiveFile;
    private TaskPrj archivePrj;
    /**
     * While true, messages 11, 12 and 13 are handled as steps of the archive flow rather than of a
     * plain upload.
     */
    private boolean isArchiveSharing = false;
    private DailyTaskTbListMgr.DczfMsgBroadcastReceiver mDczfMsgBroadcastReceiver;
    private DailyTaskTbListMgr.AddBroadcastReceiver mAddBroadcastReceiver;
    private DailyTaskTbListMgr.UploadBroadcastReceiver mUploadBroadcastReceiver;


    /**
     * Only forwards to BaseLayout. The views are built later by initUI, the first time addLayout
     * runs.
     */
    public DailyTaskTbListMgr(Context mContext, ViewGroup layout, MgrRegistry mgrRegistry) {
        super(mContext, layout, mgrRegistry);
    }

    /**
     * Binds one business "-7" row from a TaskLzgdBean that pairs a project with one record. A type
     * 2 row stands for that record, any other type for the project. The row click opens the detail
     * screen with the main record, and the swipe delete removes either the record or the whole
     * project, depending on the type.
     */
    private void adapterConvert(ItemViewHolder holder, TaskLzgdBean taskLzgdBean, int position) {
        SwipeMenuLayout swipeMenuLayout = (SwipeMenuLayout) holder.getItemView();
        View listViewItem = holder.getView(R.id.list_item_layout);

        listViewItem.findViewById(R.id.ly_prj_info);
        ImageView prjImageView = listViewItem.findViewById(R.id.item_task_prj_iv);
        TextView prjTextView = listViewItem.findViewById(R.id.item_task_prj_tv);
        // The picture and its label are hidden for every row of this layout.
        prjImageView.setVisibility(View.GONE);
        prjTextView.setVisibility(View.GONE);

        ImageView numImageView = listViewItem.findViewById(R.id.item_task_num_iv);
        TextView numTextView = listViewItem.findViewById(R.id.item_task_num_tv);
        TaskLzgdPrj prj = taskLzgdBean.getPrj();
        TaskLzgdTb tb = taskLzgdBean.getTb();

        // Row numbers are 1-based, and longer numbers get smaller text so they fit the badge.
        // Numbers of 4 digits (1000 to 9999) use size 16, 5 digits use 13, and every other length,
        // including 6 digits or more, uses 22.
        String strPosition = String.valueOf(position + 1);
        if (strPosition.length() == 4) {
            numTextView.setTextSize(16);
        } else if (strPosition.length() == 5) {
            numTextView.setTextSize(13);
        } else {
            numTextView.setTextSize(22);
        }

        numTextView.setText(strPosition);

        TextView taskLeftPrjName = listViewItem.findViewById(R.id.item_task_prj_name_tv);
        TextView taskLeftPrjTime = listViewItem.findViewById(R.id.item_task_prj_time_tv);
        TextView taskLeftPrjArea = listViewItem.findViewById(R.id.item_task_prj_area_tv);
        TextView taskLeftPrjState = listViewItem.findViewById(R.id.item_task_prj_state_tv);
        TextView taskLeftPrjDcState = listViewItem.findViewById(R.id.item_task_prj_dcstate_tv);

        Button delButton = (Button) holder.getView(R.id.btnDelete);

        View lyShare =  holder.getView(R.id.ly_share);
        lyShare.setVisibility(View.GONE);

        taskLeftPrjArea.setVisibility(View.GONE);

        // A type 2 row shows the record's number and falls back to the project number when that is
        // empty and the project type is "FW". For example, an empty record number on an "FW"
        // project numbered FW0003 shows FW0003.
        String taskLeftTbbh;
        if (taskLzgdBean.getType() == 2) {
            taskLeftTbbh = StringUtil.getString(tb.getTbbh(), "");
            //地块编号为空且为房屋类型时，显示项目编号
            if(TextUtils.isEmpty(taskLeftTbbh) && "FW".equals(prj.getType()))  {
                taskLeftTbbh = StringUtil.getString(prj.getTbbh(), "");
            }
        } else {
            taskLeftTbbh = StringUtil.getString(prj.getTbbh(), "");
        }
        taskLeftPrjName.setText(taskLeftTbbh);
        // The time column shows the project's fwzl text instead of a time.
        taskLeftPrjTime.setText(StringUtil.getString(prj.getFwzl(), ""));

        taskLeftPrjDcState.setVisibility(View.VISIBLE);
        // The first state column shows the submission state and the second the survey state, both
        // as text from Gallery.
        taskLeftPrjState.setText(Gallery.getStrTjState(prj.getTjState()));
        taskLeftPrjDcState.setText(Gallery.getStrDcState(prj.getState()));

        // Survey state 1, state 4 and any other value get three different colours. Below,
        // submission state 0 gets one colour and any other value a second one.
        switch (prj.getState()) {
            case 1:
                taskLeftPrjDcState.setTextColor(0xFF2AA300);
                break;
            case 4:
                taskLeftPrjDcState.setTextColor(0xFF4287FF);
                break;
            default:
                taskLeftPrjDcState.setTextColor(0xFFFF5858);
                break;
        }

        if (prj.getTjState() == 0) {
            taskLeftPrjState.setTextColor(0xFFFF5858);
        } else {
            taskLeftPrjState.setTextColor(0xFF2AA300);
        }
        // Swipe delete is always enabled for these rows, whatever the project's canDelete() would
        // say.
        swipeMenuLayout.setSwipeEnable(true);
        //item点击事件
        listViewItem.setOnClickListener(new ClickCallback() {
            @Override
            public void onViewClick(View view) {
                // The project folder under GALLERY_DIR_PATH is created if missing and passed to
                // FileUtil2.clearDir before the detail screen opens.
                File fBase = new File(SurveyApp.GALLERY_DIR_PATH);
                File fPrj = new File(fBase.getAbsolutePath() + File.separator + prj.getId());
                if (!fPrj.exists()) {
                    fPrj.mkdirs();
                }

                FileUtil2.clearDir(fPrj.getAbsolutePath());

                // The list is hidden rather than destroyed, so it can come back from the stack
                // with its rows and filters intact.
                hiddenLayout();

                TaskLzgdTb allTbs = new TaskLzgdTb();
                TaskLzgdTb mainTb = new TaskLzgdTb();
                // The main record is loaded for every row. A type 2 row also loads the clicked
                // record and passes it as a third argument unless it is itself the main record.
                TaskDao.getInstance(mContext.getApplicationContext())
                        .loadLzgdTbMain(prj.getId(), mainTb, strErr);
                if (taskLzgdBean.getType() == 2) {
                    TaskDao.getInstance(mContext.getApplicationContext())
                            .fillLzgdTbById(tb.getId(), allTbs, strErr);
                    if (allTbs.ismain()) {
                        mUiMgr.getDailyTaskPrjTbDetail().showLayout(prj, mainTb);
                    } else {
                        mUiMgr.getDailyTaskPrjTbDetail().showLayout(prj, mainTb, allTbs);
                    }
                } else {
                    mUiMgr.getDailyTaskPrjTbDetail().showLayout(prj, mainTb);
                }
            }
        });

        //删除按钮点击事件
        delButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                swipeMenuLayout.closeMenu();
                showConfirmDlg("确认删除", new HighlightMessageDialog.HighlightDialogListener() {
                    @Override
                    public void onPositiveClick(HighlightMessageDialog dlg) {
                        dlg.dismiss();

                        // Type 2 deletes only this record. Any other type deletes the project
                        // together with its records.
                        boolean delOk;
                        if (taskLzgdBean.getType() == 2) {
                            delOk = TaskDao.getInstance(mContext)
                                    .delTbById(tb.getId(), prj.getBizId(), strErr);
                        } else {
                            delOk = TaskDao.getInstance(mContext)
                                    .deletePrjAndTb(prj.getId(), prj.getBizId(), strErr);
                        }

                        if (delOk) {
                            // Removes the row at its bound position, then re-counts the three tab
                            // totals from the database instead of adjusting them by one.
                            taskLzgdBeans.remove(position);

                            tv_dczf_num_all.setText("全部(" + TaskDao.getInstance(mContext.getApplicationContext())
                                    .countLzgdPrjs(strErr) + ")");
                            tv_dczf_num_xf.setText("核实任务(" + TaskDao.getInstance(mContext.getApplicationContext())
                                    .getXfLzgdPrjSize(strErr) + ")");
                            tv_dczf_num_my.setText("我的(" + TaskDao.getInstance(mContext.getApplicationContext())
                                    .countMyLzgdPrj(strErr) + ")");

                        }

                        //刷新列表
                        if (delOk) {
                            // The parent task list is refreshed too when it is still on the stack,
                            // so it reloads after the delete.
                            loadMoreAdapter.notifyDataSetChanged();
                            if(mUiMgr.getDailyTaskListMgr().isLayoutInStack()) {
                                mUiMgr.getDailyTaskListMgr().refreshData();
                            }
                        } else {
                            ToastUtil.showMsgInCenterLong(mContext, strErr.toString());
                        }
                    }

                    @Override
                    public void onNegativeClick(HighlightMessageDialog dlg) {
                        dlg.dismiss();
                    }
                });
            }
        });

        lyShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
    }

    /**
     * Binds one project row. initRecycler calls it for businesses "2" to "6"; the "-7" and "7"
     * branches apply only when a TaskLzgdPrj or TaskJflzPrj is passed in. It sets name, time,
     * states, area and last picture, and wires the row click, the delete and the share entry, with
     * the name and time text chosen by business id.
     */
    private void adapterConvert(ItemViewHolder holder, final TaskPrj prj, final int position) {
        final SwipeMenuLayout swipeMenu = (SwipeMenuLayout) holder.getItemView();
        final View layout_itemPrj = holder.getView(R.id.list_item_layout);
        final View ly_prj_info = layout_itemPrj.findViewById(R.id.ly_prj_info);
        final ImageView prj_imageView = (ImageView) layout_itemPrj.findViewById(R.id.item_task_prj_iv);
        final TextView prj_imageTv = (TextView) layout_itemPrj.findViewById(R.id.item_task_prj_tv);

        prj_imageView.setVisibility(View.GONE);
        prj_imageTv.setVisibility(View.GONE);

        final ImageView prj_numImg = (ImageView) layout_itemPrj.findViewById(R.id.item_task_num_iv);
        final TextView prj_numTv = (TextView) layout_itemPrj.findViewById(R.id.item_task_num_tv);
        // Same badge text sizing as the business "-7" converter: 4 digits use 16, 5 digits use 13,
        // and anything else uses 22.
        String num = String.valueOf(position + 1);
        float size = 22;
        if (num.length() == 4) {
            size = 16;
        }else if (num.length() == 5) {
            size = 13;
        }
        prj_numTv.setTextSize(size);
        prj_numTv.setText(num);

        final TextView name_tv = (TextView) layout_itemPrj.findViewById(R.id.item_task_prj_name_tv);
        final TextView time_tv = (TextView) layout_itemPrj.findViewById(R.id.item_task_prj_time_tv);
        final TextView area_tv = (TextView) layout_itemPrj.findViewById(R.id.item_task_prj_area_tv);
        final TextView state_tv = (TextView) layout_itemPrj.findViewById(R.id.item_task_prj_state_tv);
        final TextView dcstate_tv = (TextView) layout_itemPrj.findViewById(R.id.item_task_prj_dcstate_tv);
        Button btnDelete = (Button) holder.getView(R.id.btnDelete);
        View ly_share = holder.getView(R.id.ly_share);
        // General state text: 1, 2 and any other value get three colours. For businesses "6", "-7"
        // and "7" this text is replaced below by the submission state.
        state_tv.setText(Gallery.getStrState(prj.getState()));
        switch (prj.getState()){
            case 1:
                state_tv.setTextColor(0xFF4287FF);
                break;
            case 2:
                state_tv.setTextColor(0xFF2AA300);
                break;
            default:
                state_tv.setTextColor(0xFFFF5858);
                break;
        }

        // Business "5" shows the code, or a placeholder text until the code exists. Business "6"
        // shows the project name and falls back to its address when the name is empty.
        if ("5".equals(mTaskBiz.getId())) {
            String code = StringUtil.getString(((TaskXfjbPrj)prj).getCode(), "编号（提交后生成）");
            name_tv.setText(code);
        } else if("6".equals(mTaskBiz.getId())){
            String address = "";
            if (!TextUtils.isEmpty(prj.getPrjName())) {
                address = prj.getPrjName();
            } else {
                address = StringUtil.getString(((TaskDczfPrj)prj).getAddress(), "");
            }
            name_tv.setText(address);
        }
        else if("-7".equals(mTaskBiz.getId())){
            if(prj instanceof TaskLzgdPrj) {
                String address = ((TaskLzgdPrj) prj).getTbbh();
                address = StringUtil.getString(address, "");
                name_tv.setText(address);
            }
        }
        else if("7".equals(mTaskBiz.getId())) {
            if (prj instanceof TaskJflzPrj) {
                String tbbh = ((TaskJflzPrj) prj).getTbbh();
                tbbh = StringUtil.getString(tbbh, "");
                name_tv.setText(tbbh);
            }
        }
        else {
            String name = prj.getPrjName();
            name = StringUtil.getString(name, "");
            name_tv.setText(name);
        }
        // The create time is parsed from its string with 0 as the default passed to
        // StringUtil.getLong, and 0 leaves the time blank.
        long nTime = StringUtil.getLong(prj.getCreateTime(), 0);
        if ("6".equals(mTaskBiz.getId()) || "-7".equals(mTaskBiz.getId()) || "7".equals(mTaskBiz.getId())) {
            String time = "";
            if (prj instanceof TaskDczfPrj) {
                TaskDczfPrj taskDczfPrj = (TaskDczfPrj) prj;
                long assignTime = StringUtil.getLong(prj.getAssignTime(), 0);
                // For business "6", a project with source type 1 shows its create time. Other
                // projects prefer a positive assign time and otherwise show a positive create
                // time; for example, assign time 0 with a non-zero create time shows the create
                // time, and both 0 leave it blank.
                if (1 == taskDczfPrj.getSourceType()) {
                    if (0 != nTime) {
                        time = sdf.format(new Date(nTime));
                    }
                } else {
                    if (0 < assignTime) {
                        time = sdf.format(new Date(assignTime));
                    } else if (0 < nTime) {
                        time = sdf.format(new Date(nTime));
                    }
                }
                time_tv.setText(time);
            }
            else if(prj instanceof TaskLzgdPrj){
                TaskLzgdPrj taskLzgdPrj = (TaskLzgdPrj)prj;
                time = StringUtil.getString(taskLzgdPrj.getFwzl(),"");
                time_tv.setText(time);
            }
            dcstate_tv.setVisibility(View.VISIBLE);
            state_tv.setText(Gallery.getStrTjState(prj.getTjState()));
            dcstate_tv.setText(Gallery.getStrDcState(prj.getState()));
            switch (prj.getState()){
                case 1:
                    dcstate_tv.setTextColor(0xFF2AA300);
                    break;
                case 4:
                    dcstate_tv.setTextColor(0xFF4287FF);
                    break;
                default:
                    dcstate_tv.setTextColor(0xFFFF5858);
                    break;
            }
            if (prj.getTjState() == 0) {
                state_tv.setTextColor(0xFFFF5858);
            } else {
                state_tv.setTextColor(0xFF2AA300);
            }
            // Only business "6" rows show the share entry, which opens showSharePopupWindow.
            ly_share.setVisibility("6".equals(mTaskBiz.getId()) ? View.VISIBLE : View.GONE);
        } else {
            String time = "";
            if(0 != nTime){
                time = sdf.format(new Date(nTime));
            }
            time_tv.setText(time);
            dcstate_tv.setVisibility(View.GONE);
            ly_share.setVisibility(View.GONE);
        }
        // The project's last picture path is loaded from the DB on every bind. An empty path shows
        // the default picture, and otherwise Glide loads it with placeholder and error images.
        Gallery gallery = new Gallery();
        TaskDao.getInstance(mContext.getApplicationContext()).loadTaskLastPic(prj.getId(), prj.getBizId(), gallery, strErr);
        if (TextUtils.isEmpty(gallery.getLastPicPath())) {
            prj_imageView.setImageResource(R.drawable.default_pic);
        } else {
            //显示图片
            Glide.with(mContext).load(gallery.getLastPicPath())
                    .apply(new RequestOptions()
                            .centerCrop()
                            .placeholder(R.drawable.default_pic)
                            .error(R.drawable.error_pic))
                    .into(prj_imageView);
        }
        // An empty area shows the not-drawn marker. Otherwise the value is shown with "亩" as the
        // unit, or "平方米" for businesses "-7" and "7", which then hide the area view anyway.
        if (TextUtils.isEmpty(prj.getArea())) {
            area_tv.setTextColor(0xFFFF5858);
            area_tv.setText("未勾绘");
        } else {
            area_tv.setTextColor(0xFF999999);
            String strArea = "亩";
            if("-7".equals(mTaskBiz.getId()) || "7".equals(mTaskBiz.getId()))
                strArea = "平方米";
            area_tv.setText(StringUtil.getString(prj.getArea(), "0") + strArea);
        }
        if("-7".equals(mTaskBiz.getId()) || "7".equals(mTaskBiz.getId())){
            area_tv.setVisibility(View.GONE);
        }
        // Swipe delete follows prj.canDelete(), except that businesses "-7" and "7" always allow
        // it.
        swipeMenu.setSwipeEnable(prj.canDelete() ? true : false);
        if("-7".equals(mTaskBiz.getId()) || "7".equals(mTaskBiz.getId())){
            swipeMenu.setSwipeEnable(true);
        }
        layout_itemPrj.setOnClickListener(new ClickCallback() {
            @Override
            public void onViewClick(View v) {
                // The project folder under GALLERY_DIR_PATH is created if missing and passed to
                // FileUtil2.cleanDirectory before the detail screen opens.
                File file = new File(SurveyApp.GALLERY_DIR_PATH);
                File _file = new File(file.getAbsolutePath() + File.separator + prj.getId());
                if (!_file.exists())
                    _file.mkdirs();
                FileUtil2.cleanDirectory(_file.getAbsolutePath());
                hiddenLayout();
                // Each bizId loads its own record type by project id and opens the detail screen
                // with it. A bizId that none of these branches matches opens nothing.
                Gallery gallery = null;
                if("2".equals(prj.getBizId())){
                    TaskWjbsTb tb = new TaskWjbsTb();
                    gallery = tb;
                    TaskDao.getInstance(mContext.getApplicationContext()).getWjbsTbsByPrjIdFromDb(prj.getId(), tb, strErr);
                    mUiMgr.getDailyTaskPrjTbDetail().showLayout(prj, gallery);
                } else if("3".equals(prj.getBizId())){
                    TaskXcJgTb tb = new TaskXcJgTb();
                    gallery = tb;
                    TaskDao.getInstance(mContext.getApplicationContext()).queryRcxcTbsByPrjId(prj.getId(), tb, strErr);
                    mUiMgr.getDailyTaskPrjTbDetail().showLayout(prj, gallery);
                } else if("4".equals(prj.getBizId())){
                    TaskXcJgTb tb = new TaskXcJgTb();
                    gallery = tb;
                    TaskDao.getInstance(mContext.getApplicationContext()).loadXmjgTbsByPrjId(prj.getId(), tb, strErr);
                    mUiMgr.getDailyTaskPrjTbDetail().showLayout(prj, gallery);
                } else if("5".equals(prj.getBizId())){
                    TaskXfjbTb tb = new TaskXfjbTb();
                    gallery = tb;
                    TaskDao.getInstance(mContext.getApplicationContext()).loadXfjbTbByPrjId(prj.getId(), tb, strErr);
                    mUiMgr.getDailyTaskPrjTbDetail().showLayout(prj, gallery);
                } else if("6".equals(prj.getBizId())){
                    TaskDczfTb tb = new TaskDczfTb();
                    gallery = tb;
                    TaskDao.getInstance(mContext.getApplicationContext()).loadDczfTbsByPrjId(prj.getId(), tb, strErr);
                    mUiMgr.getDailyTaskPrjTbDetail().showLayout(prj, gallery);
                } else if("-7".equals(prj.getBizId())) {
                    TaskLzgdTb tb = new TaskLzgdTb();
                    gallery = tb;
                    TaskDao.getInstance(mContext.getApplicationContext()).loadLzgdTbMain(prj.getId(), tb, strErr);
                    mUiMgr.getDailyTaskPrjTbDetail().showLayout(prj, gallery);
                } else if("7".equals(prj.getBizId())){
                    TaskJflzFw fw = new TaskJflzFw();
                    gallery = fw;
                    TaskDao.getInstance(mContext.getApplicationContext()).loadJflzFwMainByPrjId(prj.getId(), fw, strErr);
                    mUiMgr.getDailyTaskPrjTbDetail().showLayout(prj, gallery);
                }
            }
        });
        btnDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                swipeMenu.closeMenu();
                // The swipe menu closes on any tap, but the confirm dialog appears only when
                // canDelete() is true or the business is "-7".
                if(prj.canDelete() || "-7".equals(mTaskBiz.getId())){
                    //删除单个的任务数据
                    showConfirmDlg("确认删除", new HighlightMessageDialog.HighlightDialogListener() {
                        @Override
                        public void onPositiveClick(HighlightMessageDialog dialog) {
                            dialog.dismiss();

                            // Server cleanup runs first, on a worker thread: flight results are
                            // deleted only when the gallery has typed media, and the shared record
                            // is deleted from the server only if that step did not fail. Local
                            // rows are deleted only when both server steps succeed, for every
                            // business id.
                            if (mProgress == null)
                                mProgress = new ProgressDialog(mContext);
                            Common.SetProgressDialog(mProgress, 0);
                            mProgress.show();

                            ThreadUtil.runOnSubThreadC(new Runnable() {
                                @Override
                                public void run() {
                                    boolean isOkRuning = true;
                                    if(TaskDao.getInstance(mContext).hasTypedMedia(prj.getGalleryId(), strErr))
                                        isOkRuning = mApp.getSurveyLogic().deleteFlyResults(prj.getGalleryId(), strErr);
                                    boolean isok = false;
                                    if (isOkRuning)
                                        isok = mApp.getSurveyLogic().delDczfSharedFromServer(prj.getGalleryId(), strErr);
                                    final boolean finalIsok = isok;
                                    // Back on the UI thread, because this part dismisses the
                                    // dialog, edits the bound list and sets view text.
                                    ThreadUtil.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            mProgress.dismiss();
                                            if (finalIsok) {
                                                //删除本地数据
                                                boolean flag= false;
                                                // Each business deletes from the DB and removes the
                                                // row from its own list at the bound position.
                                                // Businesses "6", "-7" and "7" also re-count their
                                                // tab totals.
                                                if("2".equals(prj.getBizId())){
                                                    flag = TaskDao.getInstance(mContext).deletePrjAndTb(prj.getId(), prj.getBizId(), strErr);
                                                    if(flag)
                                                        taskWjbsPrjs.remove(position);
                                                } else if("3".equals(prj.getBizId())){
                                                    flag = TaskDao.getInstance(mContext).deletePrjAndTb(prj.getId(), prj.getBizId(), strErr);
                                                    if(flag)
                                                        taskXcPrjs.remove(position);
                                                } else if("4".equals(prj.getBizId())){
                                                    flag = TaskDao.getInstance(mContext).deletePrjAndTb(prj.getId(), prj.getBizId(), strErr);
                                                    if(flag)
                                                        taskJgPrjs.remove(position);
                                                } else if("5".equals(prj.getBizId())){
                                                    flag = TaskDao.getInstance(mContext).deletePrjAndTb(prj.getId(), prj.getBizId(), strErr);
                                                    if(flag)
                                                        taskXfjbPrjs.remove(position);
                                                } else if("6".equals(prj.getBizId())){
                                                    flag = TaskDao.getInstance(mContext).deletePrjAndTb(prj.getId(), prj.getBizId(), strErr);
                                                    if(flag){
                                                        taskDczfPrjs.remove(position);
                                                        tv_dczf_num_all.setText("全部(" + TaskDao.getInstance(mContext.getApplicationContext()).getDczfPrjSize2(strErr)+")");
                                                        tv_dczf_num_xf.setText("核实任务(" + TaskDao.getInstance(mContext.getApplicationContext()).getDczfPrjSize(strErr)+")");
                                                        tv_dczf_num_my.setText("我的(" + TaskDao.getInstance(mContext.getApplicationContext()).countMyDczfPrj(strErr)+")");
                                                    }
                                                } else if("-7".equals(prj.getBizId())){
                                                    flag = TaskDao.getInstance(mContext).deletePrjAndTb(prj.getId(), prj.getBizId(), strErr);
                                                    if(flag){
                                                        taskLzgdPrjs.remove(position);
                                                        tv_dczf_num_all.setText("全部(" + TaskDao.getInstance(mContext.getApplicationContext()).countLzgdPrjs(strErr)+")");
                                                        tv_dczf_num_xf.setText("核实任务(" + TaskDao.getInstance(mContext.getApplicationContext()).getXfLzgdPrjSize(strErr)+")");
                                                        tv_dczf_num_my.setText("我的(" + TaskDao.getInstance(mContext.getApplicationContext()).countMyLzgdPrj(strErr)+")");
                                                    }
                                                }else if("7".equals(prj.getBizId())){
                                                    flag = TaskDao.getInstance(mContext).deletePrjAndTb(prj.getId(), prj.getBizId(), strErr);
                                                    if(flag){
                                                        taskJflzPrjs.remove(position);
                                                        // Business "7" counts records of the "图斑" and "房屋"
                                                        // kinds for its two tabs.
                                                        tv_dczf_num_all.setText("图斑(" + TaskDao.getInstance(mContext.getApplicationContext()).countJflzTb(mTaskBiz,"图斑",strErr)+")");
                                                        tv_dczf_num_my.setText("房屋(" + TaskDao.getInstance(mContext.getApplicationContext()).countJflzTb(mTaskBiz,"房屋",strErr)+")");
                                                    }
                                                }
                                                if(flag){
                                                    // 刷新Adapter
                                                    loadMoreAdapter.notifyDataSetChanged();
                                                    if( mUiMgr.getDailyTaskListMgr().isLayoutInStack())
                                                        mUiMgr.getDailyTaskListMgr().refreshData();
                                                }else{
                                                    ToastUtil.showMsgInCenterLong(mContext, strErr.toString());
                                                }
                                            } else {
                                                ToastUtil.showMsg(mContext, "删除失败：" + strErr.toString());
                                            }
                                        }
                                    });
                                }
                            });
                        }

                        @Override
                        public void onNegativeClick(HighlightMessageDialog dialog) {
                            dialog.dismiss();
                        }
                    });
                }
            }
        });

        ly_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only business "6" opens the share popup, and only after its record loads from
                // the DB. A failed load shows strErr instead.
                if("6".equals(mTaskBiz.getId())){
                    TaskDczfTb tb = new TaskDczfTb();
                    boolean flag = TaskDao.getInstance(mContext.getApplicationContext()).loadDczfTbsByPrjId(prj.getId(), tb, strErr);
                    if(flag)
                        showSharePopupWindow(mDailyTaskTbListLayout, prj, tb);
                    else
                        ToastUtil.showMsgInCenterLong(mContext, strErr.toString());
                }
            }
        });
    }

    //适配器实现
    private void adapterConvertJflz(final ItemViewHolder viewHolder, final TaskJflzBean myBean, final int pos){
        // Binds one business "7" row from a TaskJflzBean. A type 2 row shows a record with that
        // record's states and a badge icon chosen by isNeedhc(); any other type shows the
        // project's states with icon_blue_round. The row click opens the detail screen with the
        // main house, and the delete removes a record or the whole project.
        final SwipeMenuLayout swipeLayout = (SwipeMenuLayout) viewHolder.getItemView();
        View  view = viewHolder.getView(R.id.list_item_layout);
        //任务信息
        view.findViewById(R.id.ly_prj_info);
        ImageView iv_task_prj = view.findViewById(R.id.item_task_prj_iv);
        TextView tv_task_prj = view.findViewById(R.id.item_task_prj_tv);
        tv_task_prj.setVisibility(View.GONE);
        iv_task_prj.setVisibility(View.GONE);

        //图斑序号
        ImageView iv_tb_pos = view.findViewById(R.id.item_task_num_iv);
        TextView tv_tb_item_num = view.findViewById(R.id.item_task_num_tv);
        //任务信息
        final com.garralin.cloudquery_leader.dailytask.bean.TaskJflzPrj prj = myBean.getPrj();
        //图斑信息
        final TaskJflzFw tb = myBean.getTb();
        // Same badge text sizing as the other converters: 4 digits use 16, 5 digits use 13, and
        // anything else uses 22.
        String strPos = String.valueOf(pos+1);
        float textSize = 22;
        if(strPos.length() == 4)
            textSize = 16;
        else if(strPos.length() == 5)
            textSize = 13;
        tv_tb_item_num.setTextSize(textSize);
        tv_tb_item_num.setText(String.valueOf(pos+1));
        //图斑名称
        TextView tv_prj_name = view.findViewById(R.id.item_task_prj_name_tv);
        //时间栏，显示房屋坐落
        TextView tv_prj_time = view.findViewById(R.id.item_task_prj_time_tv);
        //图斑面积
        TextView tv_prj_area = view.findViewById(R.id.item_task_prj_area_tv);
        //图斑审核状态
        TextView tv_prj_state = view.findViewById(R.id.item_task_prj_state_tv);
        //图斑调查状态
        TextView tv_prj_dcstate = view.findViewById(R.id.item_task_prj_dcstate_tv);
        //控件状态
        Button btnDelete = (Button) viewHolder.getView(R.id.btnDelete);
        View ly_share = viewHolder.getView(R.id.ly_share);
        ly_share.setVisibility(View.GONE);
        tv_prj_area.setVisibility(View.GONE);
        tv_prj_dcstate.setVisibility(View.VISIBLE);    //影响调查状态的显示
        //=====================================数据填充=========================================
        int tbstate;
        int tjState;
        int num_res = R.drawable.icon_blue_round;
        String prjName = StringUtil.getString(prj.getTbbh(),"");
        // The badge icon is set on every bind, so a recycled view does not keep the icon of an
        // earlier row.
        if(myBean.getType() == 2){
            //图斑序号
            String tbbh = StringUtil.getString(tb.getTbbh(),"");
            if (TextUtils.isEmpty(tbbh) && "FW".equals(prj.getType())) {
                tbbh = StringUtil.getString(prj.getTbbh(), "");
            }
            tv_prj_name.setText(tbbh);

            tbstate = tb.getTaskState();
            tjState = tb.getTjState();
            num_res = tb.isNeedhc() ? R.drawable.icon_blue_round : R.drawable.icon_gray_round;
        } else {
            tv_prj_name.setText(prjName);
            tbstate = prj.getState();
            tjState = prj.getTjState();
        }
        iv_tb_pos.setImageResource(num_res);
        //房屋坐落
        tv_prj_time.setText(StringUtil.getString(prj.getFwzl(),""));
        tv_prj_state.setText(Gallery.getStrTjState(tjState));
        tv_prj_dcstate.setText(Gallery.getStrDcState(tbstate));

        //==========================================颜色更换=========================================
        switch (tbstate){
            //已调
            case 1:{
                tv_prj_dcstate.setTextColor(0xFF2AA300);
                break;
            }
            //自图
            case 4:{
                tv_prj_dcstate.setTextColor(0xFF4287FF);
                break;
            }
            //未调
            default:{
                tv_prj_dcstate.setTextColor(0xFFFF5858);
                break;
            }
        }

        //上报状态字样颜色
        //待审核
        if(tjState == 0) {
            tv_prj_state.setTextColor(0xFFFF5858);
        }
        //已通过
        else if(tjState == 2){
            tv_prj_state.setTextColor(0xFF2AA300);
        }
        //审核中 #D7D7D7，RGB为（215,215,215）
        else if(tjState == 5){
            tv_prj_state.setTextColor(0xFFD7D7D7);
        }

        // Swipe delete is always enabled for business "7" rows.
        swipeLayout.setSwipeEnable(true);
        view.setOnClickListener(new ClickCallback() {
            @Override
            public void onViewClick(View v){
                // The project folder is prepared the same way creatPrjDir does it, through
                // FileUtil2.initDir.
                File fwFile = new File(SurveyApp.GALLERY_DIR_PATH);
                File prjDir = new File(fwFile.getAbsolutePath() + File.separator + prj.getId());
                if(!prjDir.exists())
                    prjDir.mkdirs();
                FileUtil2.initDir(prjDir.getAbsolutePath());

                //隐藏下方操作按钮布局
                hiddenLayout();

                //获取jflz任务的主房
                TaskJflzFw mainTbBean = new TaskJflzFw();
                TaskJflzFw tbBean = new TaskJflzFw();

                // The main house is loaded for every row. A type-2 row also loads the clicked
                // record and passes it separately only when it loads and is not the main one.
                TaskDao.getInstance(mContext.getApplicationContext()).loadJflzFwMainByPrjId(prj.getId(), mainTbBean, strErr);
                if(myBean.getType() == 2){
                    boolean bLoaded = TaskDao.getInstance(mContext.getApplicationContext()).getJflzById(tb.getId(),tbBean, strErr);
                    if(bLoaded && !tbBean.ismain()){
                        mUiMgr.getDailyTaskPrjTbDetail().showLayout(prj,mainTbBean,tbBean);
                    }else{
                        mUiMgr.getDailyTaskPrjTbDetail().showLayout(prj,mainTbBean);
                    }
                }else{
                    mUiMgr.getDailyTaskPrjTbDetail().showLayout(prj,mainTbBean);
                }

            }
        });

        btnDelete.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                //删除按钮
                swipeLayout.closeMenu();
                //弹框提示，确定和取消
                showConfirmDlg("确认删除", new HighlightMessageDialog.HighlightDialogListener() {
                    @Override
                    public void onNegativeClick(HighlightMessageDialog dialog) {
                        dialog.dismiss();
                    }

                    @Override
                    public void onPositiveClick(HighlightMessageDialog dialog) {
                        dialog.dismiss();
                        //删除数据库中的数据
                        boolean bRet = false;
                        // Type 2 deletes only the record. Any other type deletes the project and
                        // its records.
                        if(myBean.getType() == 2){
                            bRet =  TaskDao.getInstance(mContext).delTbById(tb.getId(), prj.getBizId(),strErr);
                        }else {
                            bRet = TaskDao.getInstance(mContext).deletePrjAndTb(prj.getId(), prj.getBizId(),strErr);
                        }
                        //业务的删除项目数量----------------------
                        if(bRet){
                            // After removing the row, both tab totals are counted again from the
                            // DB.
                            taskJflzBeans.remove(pos);
                            //图斑数量
                            int jflzToData = TaskDao.getInstance(mContext.getApplicationContext()).countJflzTb(mTaskBiz,  "图斑",strErr);
                            tv_dczf_num_all.setText("图斑("+jflzToData+")");
                            int jflzFWData = TaskDao.getInstance(mContext.getApplicationContext()).countJflzTb(mTaskBiz,  "房屋",strErr);
                            tv_dczf_num_my.setText("房屋("+jflzFWData+")");
                        }

                        if(bRet){
                            loadMoreAdapter.notifyDataSetChanged();
                            if(mUiMgr.getDailyTaskListMgr().isLayoutInStack()){
                                mUiMgr.getDailyTaskListMgr().refreshData();
                            }
                        }else
                            ToastUtil.showMsgInCenterLong(mContext,strErr.toString());
                    }
                });
            }
        });

        ly_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
    }

    /*======================================通用方法=============================================
     *
     * */
    //更换时间排序状态
    private void changeTimeSortType(){
        // Flips timeSortType between Desc and Asc and mirrors it into mFilterBean's sort, then
        // updates the icon and reloads. The first setSort(DESC) stays only if timeSortType is
        // neither value, and mFilterBean must be non-null here.
        mFilterBean.setSort(FilterBean.SortInfo.DESC);
        if (timeSortType == SortType.Desc) {
            timeSortType = SortType.Asc;
            mFilterBean.setSort(FilterBean.SortInfo.ASC);
        } else if (timeSortType == SortType.Asc) {
            timeSortType = SortType.Desc;
            mFilterBean.setSort(FilterBean.SortInfo.DESC);
        }
        refreshTimeSortView();
        initDatas();
    }

    //创建项目文件夹目录
    private void creatPrjDir(String prjname){
        //文件目录判空，以防被删除
        File fwFile = new File(SurveyApp.GALLERY_DIR_PATH);
        // Makes sure the folder GALLERY_DIR_PATH/<id> exists for a new project before the detail
        // screen opens, then passes it to FileUtil2.initDir. Each create branch calls it with the
        // new project's UUID.
        File prj = new File(fwFile.getAbsolutePath() + File.separator + prjname);
        if(!prj.exists())
            prj.mkdirs();
        FileUtil2.initDir(prj.getAbsolutePath());
    }


    /**
     * Starts an archive share for one business "6" record. It shows a blocking dialog and prepares
     * a fresh folder, then on a worker thread either requests the archive directly, when the
     * record has no media, or uploads the media first and leaves the request to message 11 on
     * shareHandler. The result arrives as GALLERY_ARCHIVE_SUCCESS or GALLERY_ARCHIVE_FAIL.
     */
    final void downloadGalleryPdf(final TaskPrj taskPrj, final Gallery gallery, final ArchiveTemplateBean sharePdfTemplate){
        //图斑档案分享流程，下载pdf
        if(mProgress == null)
            mProgress = new ProgressDialog(mContext);
        //进度框加载
        mProgress.setCancelable(false);
        mProgress.setCanceledOnTouchOutside(false);
        mProgress.setMessage("正在生成档案文件，请稍等...");
        mProgress.show();
        //档案存放目录
        String archiveFilePath = SurveyApp.GALLERY_DIR_PATH + File.separator + "archive" +File.separator +
                gallery.getId() + File.separator;
        File fwFile = new File(archiveFilePath);
        if(!fwFile.exists())
            fwFile.mkdirs();
        //先删除目录中现存的文件
        FileUtil.deleteAllFilesOfDir(fwFile, false);
        //再建一个以时间戳命名的文件夹
        long timestmap = new Date().getTime();
        archiveFilePath = archiveFilePath + String.valueOf(timestmap) + File.separator;
        fwFile = new File(archiveFilePath);
        if(!fwFile.exists())
            fwFile.mkdirs();

        //不同调查项目，文件名不一样
        String fileName = "未命名.pdf";
        if("6".equals(mTaskBiz.getId()))
            fileName = String.format(Locale.getDefault(), "%s问题核实方案.pdf",StringUtil.getString(taskPrj.getPrjName(),""));
        archiveFile = new File(archiveFilePath + fileName);

        // Any file left at the same path is removed, so a zero length after the download reflects
        // this request only.
        if(archiveFile.exists())
            archiveFile.delete();
        //------------------------下载相应的档案pdf--------------------------------
        isArchiveSharing = true;    //表示现在分享流程是分的图斑档案包
        archiveTb = gallery;
        archivePrj = taskPrj;
        archiveTemplateId = sharePdfTemplate.getId();
        ThreadUtil.runOnSubThreadS(new Runnable() {
            @Override
            public void run() {
                // mediaList and canShareDirect are reset for each run. If the media load fails,
                // canShareDirect stays true and downRet stays false, so the failure message is
                // sent below.
                mediaList.clear();
                canShareDirect = true;
                boolean bLoadRet = TaskDao.getInstance(mContext).loadMediaByGalleryId(gallery.getId(),mediaList,strErr);
                boolean downRet = false;
                if(bLoadRet){
                    //如果图斑没有媒体附件，就可以直接分享
                    if(CollectionUtil.isEmpty(mediaList)){
                        canShareDirect = true;
                        try {
                            if("6".equals(mTaskBiz.getId())){
                                JSONObject json = new JSONObject();
                                JSONObject jsonPrj = ((TaskDczfPrj)taskPrj).getShareJson();
                                JSONObject jsonTb = ((TaskDczfTb)gallery).getShareJson();
                                String userName = mApp.getUserName();

                                jsonTb.put("list", new JSONArray());

                                jsonPrj.put("tb", jsonTb);

                                json.put("username",StringUtil.getString(userName,""));
                                json.put("prj", jsonPrj);
                                downRet = mApp.getSurveyLogic().downloadTaskArchive(archiveFile,json.toString(), sharePdfTemplate.getId(), strErr);
                            }
                        }catch (Exception ex){
                            ex.printStackTrace();
                            strErr.append(ex.getMessage());
                        }
                    }else{ //有媒体附件，先上传附件再分享
                        //-----1.定义排序逻辑 ---------------
                        Collections.sort(mediaList, new Comparator<Media>() {

                            @Override
                            public int compare(Media obj1, Media obj2) {
                                if (obj1.isMark() && !obj2.isMark())
                                    return -1;
                                else if (obj2.isMark() && !obj1.isMark())
                                    return 1;
                                return 0;
                            }
                        });

                        //---------------------2.正常上传逻辑 -----------
                        canShareDirect = false;
                        // Gets shareHandler for its messages. With canShareDirect now false, no
                        // result is posted below, and the archive request waits for message 11.
                        UptmpDbManager.getInstance(mContext).uploadMediaBatchNoBundle(mApp,mediaList,gallery,shareHandler,strErr);
                    }
                }

                //不需要上传的情况
                if(canShareDirect){
                    if(downRet) {
                        Message msg = new Message();
                        msg.what = GALLERY_ARCHIVE_SUCCESS;
                        shareHandler.sendMessage(msg);
                    }else{
                        shareHandler.sendEmptyMessage(GALLERY_ARCHIVE_FAIL);
                    }
                }
            }
        });
    }

    /*===========================================网络相关 ===============================================*/



    //处理离线新增的数据，在线登录时补充城市编码
    private void handleOfflineData(){
        // Runs only when online with a network connection. It finds business "7" projects with no
        // region code; for each, it asks the server for the region and for getVillageInfo results
        // at the shape's centre, stores them in the project and writes them back. The list reloads
        // at the end if the dialog is still showing.
        if(ConnectUtil.isNetworkConnected(mContext) && mApp.isOnlineLogin()) {
            //1.查询出没有行政区代码，有坐标的图斑
            List<TaskJflzPrj> prjs = new ArrayList<>();
            // Projects with an empty region code are collected first. The dialog and the worker
            // start only when there is at least one.
            boolean bOk = TaskDao.getInstance(mContext.getApplicationContext()).getEmptyXzqdmJflzPrjs(prjs, strErr);
            if(bOk &&CollectionUtil.isNotEmpty(prjs)){
                if(mProgress == null)
                    mProgress = new ProgressDialog(mContext);
                //进度框加载
                mProgress.setCancelable(false);
                mProgress.setCanceledOnTouchOutside(false);
                mProgress.setMessage("正在处理离线新增数据");
                mProgress.show();

                //2.查询该项目的中心点位置
                ThreadUtil.runOnSubThreadS(new Runnable() {
                    @Override
                    public void run() {
                        for(TaskJflzPrj prj : prjs){
                            // The centre of the project's shape is converted to a GwPoint, whose
                            // dLon and dLat go to both server calls.
                            PubDef.GwPoint gwCenterPoint = PubDef.GeoPointToGwPoint( MapUtil.getCenterPoint(prj.getShape()));
                            //3.合并到区域服务
                            RegionEntity region = mApp.getSurveyLogic().getRegionFromServer(gwCenterPoint.dLon,gwCenterPoint.dLat,strErr);
                            // The region is applied only when both its name and its code are
                            // non-empty. Otherwise the project's existing values are written back
                            // unchanged.
                            if (region != null && !TextUtils.isEmpty(region.getName()) && !TextUtils.isEmpty(region.getCode())) {
                                prj.setXzqdm(region.getCode());
                                prj.setXzqmc(region.getName());
                            }

                            //4.更新村庄以及地址名
                            StringBuffer stringBuffer = new StringBuffer();
                            StringBuffer sbDz = new StringBuffer();
                            boolean bOk = mApp.getSurveyLogic().getVillageInfo(stringBuffer, sbDz, gwCenterPoint.dLon, gwCenterPoint.dLat, strErr);
                            // Each buffer is applied only when getVillageInfo succeeded and that
                            // buffer is non-empty; an empty address keeps the old fwzl.
                            if (bOk) {
                                if (!TextUtils.isEmpty(stringBuffer.toString())) {
                                    prj.setXzqdmsys(stringBuffer.toString());
                                }
                                if (!TextUtils.isEmpty(sbDz.toString())) {
                                    prj.setFwzl(sbDz.toString());
                                }
                            }
                            //5.更新数据库中该项目的值
                            TaskDao.getInstance(mContext.getApplicationContext()).updateJflzXzqdmAndFwzl(prj.getId(),prj.getXzqdm(),prj.getXzqmc(),prj.getXzqdmsys(),prj.getFwzl(),strErr);
                        }

                        ThreadUtil.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // initDatas runs only if the dialog is still showing, so the
                                // reload is skipped when something else has already dismissed it.
                                if(mProgress != null && mProgress.isShowing()){
                                    mProgress.dismiss();
                                    initDatas();
                                }
                            }
                        });
                    }
                });
            }
        }
    }

    /*================================ 批量筛选相关 ========================================*/
    private void initBatchData(){
        // Fills batchFilterList from the DAO for businesses "6", "-7" and "7". Any other business
        // returns without touching the list. A failed query shows strErr as a toast.
        boolean bOk = false;
        if (mTaskBiz != null && "6".equals(mTaskBiz.getId()))
            bOk = TaskDao.getInstance(mContext.getApplicationContext()).queryDczfBatches(batchFilterList,strErr);
        else if (mTaskBiz != null && "-7".equals(mTaskBiz.getId()))
            bOk = TaskDao.getInstance(mContext.getApplicationContext()).getLzgdBatchList(batchFilterList,strErr);
        else if (mTaskBiz != null && "7".equals(mTaskBiz.getId()))
            bOk = TaskDao.getInstance(mContext.getApplicationContext()).loadBatchFilters(batchFilterList,strErr);
        else
            return;
        if(!bOk){
            ToastUtil.showMsg(mContext,strErr.toString());
        }
    }

    /**
     * Reloads the batch list, marks each batch selected when its name is in selectBatchFilterList,
     * and binds the list to the batch RecyclerView. Tapping a batch only flips its flag; the next
     * query reads that flag straight from batchFilterList.
     */
    private void initBatchRecycler(){

       initBatchData();
       //根据筛选选择的有吗，设置选中状态
        for(BatchFilterBean bean : batchFilterList){
            bean.setSelect(false);
            for(BatchFilterBean bean1 : selectBatchFilterList){
                if(bean.getBatch().equals(bean1.getBatch())){
                    bean.setSelect(true);
                    break;
                }
            }
        }
        batchFilterAdapter = new com.wenld.multitypeadapter.CommonAdapter<BatchFilterBean>(mContext, BatchFilterBean.class, R.layout.item_batch_filter) {
            @Override
            protected void convert(ItemViewHolder holder, BatchFilterBean item, int position) {
                TextView tv_batch = (TextView)holder.getView(R.id.tv_batch);
                tv_batch.setText(item.getBatch());
                tv_batch.setSelected(item.isSelect());
                tv_batch.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        item.setSelect(!item.isSelect());
                        batchFilterAdapter.notifyDataSetChanged();
                    }
                });
            }
        };
        batchFilterAdapter.setItems(batchFilterList);
        recycler_view_batch.setAdapter(batchFilterAdapter);
    }

    /*============================================== 广播接收器 =================================================*/
    private void initBroadcast() {
        // Registers each receiver only once; the null checks keep a repeated call from registering
        // a second copy. unregistBroadcast sets them back to null, so the next initUI registers
        // fresh ones. RECEIVER_NOT_EXPORTED keeps other apps from delivering these broadcasts.
        if (mUploadBroadcastReceiver == null) {
            mUploadBroadcastReceiver = new UploadBroadcastReceiver();
            IntentFilter itFilt = new IntentFilter(
                    "task.uploaded");
            ContextCompat.registerReceiver(mContext, mUploadBroadcastReceiver, itFilt, ContextCompat.RECEIVER_NOT_EXPORTED);
        }
        if (mAddBroadcastReceiver == null) {
            mAddBroadcastReceiver = new AddBroadcastReceiver();
            IntentFilter filter = new IntentFilter(
                    "task.change");
            ContextCompat.registerReceiver(mContext, mAddBroadcastReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
        }
        if (mDczfMsgBroadcastReceiver == null) {
            mDczfMsgBroadcastReceiver = new DczfMsgBroadcastReceiver();
            IntentFilter filter = new IntentFilter(
                    "new.msg.dczf");
            ContextCompat.registerReceiver(mContext, mDczfMsgBroadcastReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
        }
    }
	/**
	 * Sent both as an extra and as the startActivityForResult code when the upload screen is
	 * opened.
	 */
	public static final int REQUEST_CODE = 14;

    /**
     * Wires the title, search, sort, tab, filter, create and upload controls. The filter-panel
     * chips go through onClick instead.
     */
    private void initClick() {
		backView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				backBtnClick();
			}
		});

		// Opens the map view for the same business and project, and hides this list instead of
		// destroying it.
		view_title_right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hiddenLayout();
				mUiMgr.getDailyTaskTbMap().showLayout();
				mUiMgr.getDailyTaskTbMap().setData(mTaskBiz, mTaskPrj);
			}
		});

		//搜索
		tv_search.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				searchByName();
			}
		});
		// Clearing the search box also reloads, so the list returns to its unsearched rows.
		et_searchkey.setOnClearListener(new GwEditText.OnClearListener() {
			@Override
			public void OnClear() {
				searchByName();
			}
		});

		//排序
		view_sort_time.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				changeTimeSortType();
			}
		});
		//查看全部
		view_dczf_all.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A tap on the tab that is already selected does nothing.
				if(!view_dczf_all.isSelected()){
					view_dczf_all.setSelected(true);
					view_dczf_xf.setSelected(false);
					view_dczf_my.setSelected(false);
					//如果筛选条件包含我的，则去掉
					if(mFilterBean!=null && mFilterBean.getFilters()!=null && mFilterBean.getFilters().contains("我的")){
						mFilterBean.getFilters().remove("我的");
					}
					//如果筛选条件包含房屋，则改为图斑
					if("7".equals(mTaskBiz.getId())){
						if(mFilterBean != null && mFilterBean.getFilters() != null && mFilterBean.getFilters().contains("房屋")){
							mFilterBean.getFilters().remove("房屋");
							mFilterBean.getFilters().add("图斑");
						}
					}
					initDatas();
				}
			}
		});
		//内业web端下发
		view_dczf_xf.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!view_dczf_xf.isSelected()){
					view_dczf_xf.setSelected(true);
					view_dczf_all.setSelected(false);
					view_dczf_my.setSelected(false);
					//筛选条件
					if(mFilterBean == null){
						mFilterBean = new FilterBean();
						List<String> listFilter = new ArrayList<>();
						listFilter.add("内业web端下发");
						mFilterBean.setFilters(listFilter);
					}else if(!CollectionUtil.isEmpty(mFilterBean.getFilters())){
						if(!mFilterBean.getFilters().contains("内业web端下发")){
							mFilterBean.getFilters().add("内业web端下发");
							//如果筛选条件包含我的，则去掉
							if(mFilterBean.getFilters().contains("我的")){
								mFilterBean.getFilters().remove("我的");
							}
						}
					}else{
						List<String> listFilter = new ArrayList<>();
						listFilter.add("内业web端下发");
						mFilterBean.setFilters(listFilter);
					}
					initDatas();
				}
			}
		});
		//我的任务
		view_dczf_my.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!view_dczf_my.isSelected()){
					view_dczf_my.setSelected(true);
					view_dczf_all.setSelected(false);
					view_dczf_xf.setSelected(false);
					//筛选条件
					if("7".equals(mTaskBiz.getId())){
						//图斑改为房屋
						if(mFilterBean != null && mFilterBean.getFilters() != null){
							mFilterBean.getFilters().remove("图斑");
							if(!mFilterBean.getFilters().contains("房屋"))
								mFilterBean.getFilters().add("房屋");
						}
					}else{
						if(mFilterBean == null){
							mFilterBean = new FilterBean();
							List<String> listFilter = new ArrayList<>();
							listFilter.add("我的");
							mFilterBean.setFilters(listFilter);
						}else if(!CollectionUtil.isEmpty(mFilterBean.getFilters())){
							if(!mFilterBean.getFilters().contains("我的")){
								mFilterBean.getFilters().add("我的");
								//如果筛选条件包含"内业web端下发"，则去掉
								if(mFilterBean.getFilters().contains("内业web端下发")){
									mFilterBean.getFilters().remove("内业web端下发");
								}
							}
						}else{
							List<String> listFilter = new ArrayList<>();
							listFilter.add("我的");
							mFilterBean.setFilters(listFilter);
						}
					}
					initDatas();
				}
			}
		});
		//筛选
		view_filter.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Business "1" uses the state popup. The others open the filter panel, but only
				// when it is hidden and mFilterBean is non-null; initBatchRecycler runs whenever
				// the panel was hidden.
				if("1".equals(mTaskBiz.getId())){
					showFilterPopWindow(view_filter);
				}else{
					//显示筛选框
					if(filterFrame.getVisibility() == View.GONE){
						// Chips are cleared first and then selected again where their trimmed text
						// equals an applied filter, so the panel shows the applied filters rather
						// than taps that were never confirmed.
						if(mFilterBean != null){
							//首先将所有ViewSelected置为false
							for (View childView : wjbsFilterViews) {
								childView.setSelected(false);
							}
							for (View childView : rcxcFilterViews) {
								childView.setSelected(false);
							}
							for (View childView : xmjgFilterViews) {
								childView.setSelected(false);
							}
							for (View childView : xfjbFilterViews) {
								childView.setSelected(false);
							}
							for (View childView : dczfFilterViews) {
								childView.setSelected(false);
							}
							List<String> list = mFilterBean.getFilters();
							if(list!=null && list.size()>0){
								for (String filterName : list) {
									if("2".equals(mTaskBiz.getId())){
										//看是否存在
										for (View childView : wjbsFilterViews) {
											if(filterName.equals(((TextView)childView).getText().toString().trim())){
												childView.setSelected(true);
												break;
											}
										}
									}else if("3".equals(mTaskBiz.getId())){
										//看是否存在
										for (View childView : rcxcFilterViews) {
											if(filterName.equals(((TextView)childView).getText().toString().trim())){
												childView.setSelected(true);
												break;
											}
										}
									}else if("4".equals(mTaskBiz.getId())){
										//看是否存在
										for (View childView : xmjgFilterViews) {
											if(filterName.equals(((TextView)childView).getText().toString().trim())){
												childView.setSelected(true);
												break;
											}
										}
									}else if("5".equals(mTaskBiz.getId())){
										//看是否存在
										for (View childView : xfjbFilterViews) {
											if(filterName.equals(((TextView)childView).getText().toString().trim())){
												childView.setSelected(true);
												break;
											}
										}
									}else if("6".equals(mTaskBiz.getId()) || "-7".equals(mTaskBiz.getId()) || "7".equals(mTaskBiz.getId())){
										//看是否存在
										for (View childView : dczfFilterViews) {
											if(filterName.equals(((TextView)childView).getText().toString().trim())){
												childView.setSelected(true);
												break;
											}
										}
									}
								}
							}
							// Each business shows its own chip sections. Businesses "6", "-7" and
							// "7" share the dczf panel, whose sections setData switches per
							// business.
							filterFrame.setVisibility(View.VISIBLE);
							//展示可选择筛选栏
							if("2".equals(mTaskBiz.getId())){
								//违建别墅---状态、违建别墅
								ly_filter_status.setVisibility(View.VISIBLE);
								ly_filter_wjbs.setVisibility(View.VISIBLE);
								ly_filter_rcxc.setVisibility(View.GONE);
								ly_filter_xmjg.setVisibility(View.GONE);
								ly_filter_xfjb.setVisibility(View.GONE);
								ly_filter_dczf.setVisibility(View.GONE);
							}else if("3".equals(mTaskBiz.getId())){
								//日常巡查---状态、日常巡查
								ly_filter_status.setVisibility(View.VISIBLE);
								ly_filter_wjbs.setVisibility(View.GONE);
								ly_filter_rcxc.setVisibility(View.VISIBLE);
								ly_filter_xmjg.setVisibility(View.GONE);
								ly_filter_xfjb.setVisibility(View.GONE);
								ly_filter_dczf.setVisibility(View.GONE);
							}else if("4".equals(mTaskBiz.getId())){
								//项目监管---状态、项目监管业务
								ly_filter_status.setVisibility(View.VISIBLE);
								ly_filter_wjbs.setVisibility(View.GONE);
								ly_filter_rcxc.setVisibility(View.GONE);
								ly_filter_xmjg.setVisibility(View.VISIBLE);
								ly_filter_xfjb.setVisibility(View.GONE);
								ly_filter_dczf.setVisibility(View.GONE);
							}else if("5".equals(mTaskBiz.getId())){
								//信访举报---状态、信访举报标识
								ly_filter_status.setVisibility(View.VISIBLE);
								ly_filter_wjbs.setVisibility(View.GONE);
								ly_filter_rcxc.setVisibility(View.GONE);
								ly_filter_xmjg.setVisibility(View.GONE);
								ly_filter_xfjb.setVisibility(View.VISIBLE);
								ly_filter_dczf.setVisibility(View.GONE);
							}else if("6".equals(mTaskBiz.getId()) || "-7".equals(mTaskBiz.getId())|| "7".equals(mTaskBiz.getId())){
								//只显示ly_filter_dczf
								ly_filter_status.setVisibility(View.GONE);
								ly_filter_wjbs.setVisibility(View.GONE);
								ly_filter_rcxc.setVisibility(View.GONE);
								ly_filter_xmjg.setVisibility(View.GONE);
								ly_filter_xfjb.setVisibility(View.GONE);
								ly_filter_dczf.setVisibility(View.VISIBLE);
							}
						}
						//初始化批量列表
						initBatchRecycler();
					}
				}
			}
		});

		//新建
		view_new.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Builds a new project and its first record with fresh UUIDs, creates the project
				// folder and opens the detail screen with the flags passed here. No DAO save call
				// is made in this handler.
				TaskPrj prjNew = null;
				Gallery tbNew = null;
				if("2".equals(mTaskBiz.getId())){
					prjNew = new TaskWjbsPrj();
					prjNew.setId(UUID.randomUUID().toString());
					prjNew.setBizId("2");
					creatPrjDir(prjNew.getId());
					long timeMillis = System.currentTimeMillis();
					prjNew.setCreateTime(String.valueOf(timeMillis));
					prjNew.setUserid(mApp.getUserID());
					// The project is numbered one past the current count, zero-padded to two
					// digits below 10. Count 4 gives "05号", count 9 gives "10号" and count 120
					// gives "121号". A count of -1 means the DAO failed, and the project opens
					// without a name.
					int count = TaskDao.getInstance(mContext.getApplicationContext()).getWjbsPrjSize(strErr);
					if(count==-1){
						ToastUtil.showMsgInCenterLong(mContext,"getWjbsPrjSize获取违建别墅项目数目出错："+String.valueOf(strErr));
					}else{
						String sCount = "";
						if(count < 9){
							sCount += "0";
							sCount += (count+1);
						}else{
							sCount += (count+1)+"";
						}
						prjNew.setPrjName(sCount+"号");
						prjNew.setPrjNum(sCount);
					}

					// The record shares the project's creation time and points back to it through
					// prjid.
					tbNew = new TaskWjbsTb();
					tbNew.setId(UUID.randomUUID().toString());
					tbNew.setPrjid(prjNew.getId());
					tbNew.setBizid("2");
					tbNew.setCreatTime(String.valueOf(timeMillis));
					tbNew.setMyCreate(true);

					hiddenLayout();
					mUiMgr.getDailyTaskPrjTbDetail().showLayout(prjNew,tbNew,true,false,false,null,null,null,null,null,false);
				}else if("3".equals(mTaskBiz.getId())){
					prjNew = new TaskXcJgPrj();
					prjNew.setId(UUID.randomUUID().toString());
					prjNew.setBizId("3");
					prjNew.setUserid(mApp.getUserID());
					creatPrjDir(prjNew.getId());
					long timeMillis = System.currentTimeMillis();
					prjNew.setCreateTime(String.valueOf(timeMillis));
					int count = TaskDao.getInstance(mContext.getApplicationContext()).countRcxcPrjs(strErr);
					if(count==-1){
						ToastUtil.showMsgInCenterLong(mContext,"获取日常巡查项目数目出错："+String.valueOf(strErr));
					}else{
						String sCount = "";
						// Same numbering as business "2": count 0 gives "01号", and -1 leaves the
						// project unnamed after an error toast.
						if(count < 9){
							sCount += "0";
							sCount += (count+1);
						}else{
							sCount += (count+1)+"";
						}
						prjNew.setPrjName(sCount+"号");
						prjNew.setPrjNum(sCount);
					}

					tbNew = new TaskXcJgTb();
					tbNew.setId(UUID.randomUUID().toString());
					tbNew.setPrjid(prjNew.getId());
					tbNew.setBizid("3");
					tbNew.setCreatTime(String.valueOf(timeMillis));
					tbNew.setMyCreate(true);

					hiddenLayout();
					mUiMgr.getDailyTaskPrjTbDetail().showLayout(prjNew,tbNew,true,false,false,null,null,null,null,null,false);
				}else if("4".equals(mTaskBiz.getId())){
					prjNew = new TaskXcJgPrj();
					prjNew.setId(UUID.randomUUID().toString());
					prjNew.setBizId("4");
					prjNew.setUserid(mApp.getUserID());
					creatPrjDir(prjNew.getId());
					long timeMillis = System.currentTimeMillis();
					prjNew.setCreateTime(String.valueOf(timeMillis));
					int count = TaskDao.getInstance(mContext.getApplicationContext()).getXmjgPrjSize(strErr);
					if(count==-1){
						ToastUtil.showMsgInCenterLong(mContext,"获取项目监管项目数目出错："+String.valueOf(strErr));
					}else{
						String sCount = "";
						// Same numbering as businesses "2" and "3", but counted with
						// getXmjgPrjSize.
						if(count < 9){
							sCount += "0";
							sCount += (count+1);
						}else{
							sCount += (count+1)+"";
						}
						prjNew.setPrjName(sCount+"号");
						prjNew.setPrjNum(sCount);
					}

					tbNew = new TaskXcJgTb();
					tbNew.setId(UUID.randomUUID().toString());
					tbNew.setPrjid(prjNew.getId());
					tbNew.setBizid("4");
					tbNew.setCreatTime(String.valueOf(timeMillis));
					tbNew.setMyCreate(true);

					hiddenLayout();
					mUiMgr.getDailyTaskPrjTbDetail().showLayout(prjNew,tbNew,true,false,false,null,null,null,null,null,false);
				}else if("5".equals(mTaskBiz.getId())){
					// Business "5" needs the current location to name the project, so it stops
					// with a toast when there is no position.
					final TaskXfjbPrj xfjbPrj = new TaskXfjbPrj();
					xfjbPrj.setId(UUID.randomUUID().toString());
					xfjbPrj.setBizId("5");
					creatPrjDir(xfjbPrj.getId());
					long timeMillis = System.currentTimeMillis();
					xfjbPrj.setCreateTime(String.valueOf(timeMillis));
					xfjbPrj.setUserid(mApp.getUserID());
					xfjbPrj.setMyCreate(true);

					TaskXfjbTb taskXfjbTb = new TaskXfjbTb();
					taskXfjbTb.setId(UUID.randomUUID().toString());
					taskXfjbTb.setPrjid(xfjbPrj.getId());
					taskXfjbTb.setBizid("5");
					taskXfjbTb.setCreatTime(String.valueOf(timeMillis));
					taskXfjbTb.setMyCreate(true);
					taskXfjbTb.setUserid(mApp.getUserID());

					//获取当前位置
					GeoPoint p = mApp.getMyLocationOverlay().getCurrentPoint();
					if(p==null){
						ToastUtil.showMsgInCenterLong(mContext,"未获取到当前位置");
						return;
					}
					// The E6 values are integer millionths of a degree; dividing by 1e6 gives
					// degrees, so 116397000 becomes 116.397.
					final double longitude = (double)p.getLongitudeE6() / 1000000.0;
					final double latitude = (double)p.getLatitudeE6() / 1000000.0;
					if(mProgress == null){
						mProgress = new ProgressDialog(mContext);
					}
					mProgress.setCancelable(false);
					mProgress.setCanceledOnTouchOutside(false);
					mProgress.setMessage("请稍后...");
					mProgress.show();
					// The default name is looked up inside an Observable composed with
					// RxJavaUtil.transformerToMain. The detail screen opens only after the name
					// arrives, and the subscription is added to compositeDisposable so
					// destroyLayout can cancel it.
					Disposable disposable = Observable.create(new ObservableOnSubscribe<String>() {
						@Override
						public void subscribe(ObservableEmitter<String> e) throws Exception {
							StringBuffer sb = new StringBuffer();
							if (TaskDao.getInstance(mContext).getGalleryName(mApp, longitude, latitude,sb, strErr)) {
								e.onNext(sb.toString());
								e.onComplete();
							} else {
								if(!e.isDisposed()){
									e.onError(new Throwable("获取默认名称失败！"+strErr.toString()));
								}
							}
						}
					}).compose(RxJavaUtil.transformerToMain()).subscribe(new Consumer<String>() {
						@Override
						public void accept(String sYxqxfw) throws Exception {
							if (null != mProgress && mProgress.isShowing()) {
								mProgress.dismiss();
							}
							String prjSuoPrefix = "";
							int count = TaskDao.getInstance(mContext.getApplicationContext()).getXfjbPrjCount(strErr);
							if(count==-1){
								ToastUtil.showMsgInCenterLong(mContext,"获取信访举报项目数目出错："+String.valueOf(strErr));
							}else{
								// The name is the looked-up text followed by the two-digit
								// sequence and "号". For example, text X with count 2 gives X03号. A
								// count of -1 shows an error toast and opens nothing.
								if(count < 9){
									prjSuoPrefix += ("0"+(count+1));
								}else{
									prjSuoPrefix += ((count+1)+"");
								}
								xfjbPrj.setPrjName(sYxqxfw+prjSuoPrefix+"号");

								hiddenLayout();
								mUiMgr.getDailyTaskPrjTbDetail().showLayout(xfjbPrj,taskXfjbTb,true,false,false,null,null,null,null,null,false);
							}
						}
					}, new Consumer<Throwable>() {
						@Override
						public void accept(Throwable e) throws Exception {
							if (null != mProgress && mProgress.isShowing()) {
								mProgress.dismiss();
							}
							Toast.makeText(mContext, String.valueOf(e.getMessage()), Toast.LENGTH_SHORT).show();
						}
					});
					compositeDisposable.add(disposable);
				}else{
					// Business "6" uses source type 1 and a level derived from the saved role ids,
					// and marks the project as the user's own task.
					if("6".equals(mTaskBiz.getId())){
						prjNew = new TaskDczfPrj();
						prjNew.setId(UUID.randomUUID().toString());
						prjNew.setBizId("6");
						prjNew.setUserid(mApp.getUserID());
						((TaskDczfPrj)prjNew).setSourceType(1);
						((TaskDczfPrj)prjNew).setLevel(DczfLevelDef.getFromRoleIds((String)SharedPrefrencesUtil.getData(mContext, "user", "roleids", "")));
						creatPrjDir(prjNew.getId());
						long timeMillis = System.currentTimeMillis();
						prjNew.setCreateTime(String.valueOf(timeMillis));
						prjNew.setMyTask(true);

						tbNew = new TaskDczfTb();
						tbNew.setId(UUID.randomUUID().toString());
						tbNew.setPrjid(prjNew.getId());
						tbNew.setBizid("6");
						tbNew.setCreatTime(String.valueOf(timeMillis));
						tbNew.setMyCreate(true);
						((TaskDczfTb)tbNew).setUserid(mApp.getUserID());

						hiddenLayout();
						mUiMgr.getDailyTaskPrjTbDetail().showLayout(prjNew,tbNew,true,false,false,null,null,null,null,null,false);
					}else if("-7".equals(mTaskBiz.getId())){
						prjNew = new TaskLzgdPrj();
						prjNew.setId(UUID.randomUUID().toString());
						prjNew.setBizId("-7");
						((TaskLzgdPrj)prjNew).setType("FW");
						((TaskLzgdPrj)prjNew).setMpjg(1);
						((TaskLzgdPrj)prjNew).setSffz(2);
						((TaskLzgdPrj)prjNew).setYhlevel(LzgdLevelDef.getFromRoleIds((String)SharedPrefrencesUtil.getData(mContext, "user", "roleids", "")));
						// getData returns Object, so String.valueOf(Object) turns a null preference
						// value into the text "null".
						String usercode = String.valueOf(SharedPrefrencesUtil.getData(mContext, "user", "provinces", ""));
						((TaskLzgdPrj)prjNew).setYhxzqdm(usercode);
						creatPrjDir(prjNew.getId());
						long timeMillis = System.currentTimeMillis();
						prjNew.setCreateTime(String.valueOf(timeMillis));
						((TaskLzgdPrj)prjNew).setIsmycreate(true);
						prjNew.setState(0);

						// The number is "FW" plus count+1 padded to four digits: count 7 gives
						// FW0008 and count 12345 gives FW12346. A failed count leaves the number
						// unset.
						int count = TaskDao.getInstance(mContext.getApplicationContext()).countLzgdPrjs(strErr);
						if(count!=-1){
							((TaskLzgdPrj)prjNew).setTbbh("FW"+String.format(Locale.getDefault(),"%04d",count+1));
						}

						tbNew = new TaskLzgdTb();
						// The main record reuses the project id and is marked as the main record,
						// with the three jszt and syzt flags set true.
						tbNew.setId(prjNew.getId());
						tbNew.setPrjid(prjNew.getId());
						tbNew.setBizid("-7");
						tbNew.setCreatTime(String.valueOf(timeMillis));
						((TaskLzgdTb)tbNew).setIsmain(true);
						tbNew.setMyCreate(true);
						((TaskLzgdTb)tbNew).setJszt_syzt_sfyz(true);
						((TaskLzgdTb)tbNew).setSyzt_bccm(true);
						((TaskLzgdTb)tbNew).setJszt_sfbccm(true);

						hiddenLayout();
						mUiMgr.getDailyTaskPrjTbDetail().showLayout(prjNew,tbNew,true,false,false,null,null,null,null,null,false);
					}else if("7".equals(mTaskBiz.getId())){
						// Business "7" is built like "-7", but it draws a random sjbh that the
						// project and its main record share, and numbers the project from
						// getJflzFwSize.
						prjNew = new TaskJflzPrj();
						prjNew.setId(UUID.randomUUID().toString());
						((TaskJflzPrj)prjNew).setSjbh(UUID.randomUUID().toString());
						prjNew.setBizId("7");
						((TaskJflzPrj)prjNew).setType("FW");
						((TaskJflzPrj)prjNew).setMpjg(1);
						((TaskJflzPrj)prjNew).setSffz(2);
						creatPrjDir(prjNew.getId());
						long timeMillis = System.currentTimeMillis();
						prjNew.setCreateTime(String.valueOf(timeMillis));
						((TaskJflzPrj)prjNew).setIsmycreate(true);
						prjNew.setState(0);

						int count = TaskDao.getInstance(mContext.getApplicationContext()).getJflzFwSize(strErr);
						if(count!=-1){
							((TaskJflzPrj)prjNew).setTbbh("FW"+String.format(Locale.getDefault(),"%04d",count+1));
						}

						tbNew = new TaskJflzFw();
						tbNew.setId(prjNew.getId());
						((TaskJflzFw)tbNew).setSjbh(((TaskJflzPrj)prjNew).getSjbh());
						tbNew.setPrjid(prjNew.getId());
						tbNew.setBizid("7");
						tbNew.setCreatTime(String.valueOf(timeMillis));
						((TaskJflzFw)tbNew).setIsmain(true);
						tbNew.setMyCreate(true);
						((TaskJflzFw)tbNew).setJszt_sfbccm(1);

						hiddenLayout();
						mUiMgr.getDailyTaskPrjTbDetail().showLayout(prjNew,tbNew,true,false,false,null,null,null,null,null,false);
					}
				}

			}
		});

		//上报
		view_upload.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens TaskUploadActivity for this business. mContext must be the MainActivity
				// for this cast to work.
				Intent it = new Intent(mContext, TaskUploadActivity.class);
				it.putExtra("request_code", REQUEST_CODE);
				it.putExtra("bizId", mTaskBiz.getId());
				((MainActivity) mContext).startActivityForResult(it, REQUEST_CODE);
			}
		});
	}

    /**
     * Reloads the first page for the current business and replaces the bound list. Businesses "1"
     * and "6" also fetch drone times from the server when online and update records with a newer
     * server time before showing the rows; the others query on the calling thread only. A query
     * result of -1 shows strErr.
     */
    private void initDatas() {
        if(mTaskBiz == null){
            if (loadMoreAdapter != null) {
                loadMoreAdapter.loadingComplete();
            }
            return;
        }
        // Offset 0 asks for the first page, and the DAO fills galleries. mTaskPrj must be non-null
        // for business "1".
        if ("1".equals(mTaskBiz.getId())) { //加载图斑调查任务
            count = TaskDao.getInstance(mContext).queryGalleriesFromDb(mTaskPrj.getId(), timeSortType,
                            currentState, et_searchkey.getText().toString().trim(), 0, galleries, strErr);

            if (count == -1) {
                if (loadMoreAdapter != null) {
                    loadMoreAdapter.loadingComplete();
                }
                Toast.makeText(mContext, strErr.toString(), Toast.LENGTH_SHORT).show();
                return;

            }
            // With no rows, no online login or no network, the local rows are shown as they are. A
            // toast then says whether login or the network is missing.
            if (galleries.size() == 0 || !mApp.isOnlineLogin() || !ConnectUtil.isNetworkConnected(mContext)) {
                //没有图斑任务或无法联网时不请求航飞时间，重设适配器数据
                if (loadMoreAdapter != null) {
                    loadMoreAdapter.loadingComplete();
                    // Exactly 20 rows means more may exist, so load-more is turned on. For
                    // example, 20 rows show the footer and 19 do not.
                    if (galleries.size() == 20) {
                        loadMoreAdapter.setLoadMore(true);
                    }else{
                        loadMoreAdapter.setLoadMore(false);
                    }
                    commonAdapter.setItems(galleries);
                    loadMoreAdapter.notifyDataSetChanged();
                }
                if (!mApp.isOnlineLogin()) {
                    ToastUtil.showMsg(mContext, "离线登录状态，不支持使用该功能!");
                } else if (!ConnectUtil.isNetworkConnected(mContext)) {
                    ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
                }
                return;
            }

            //请求图斑航飞时间
            final HashMap droneTimes = new HashMap<>();
            final StringBuilder ids = new StringBuilder();
            for (Gallery bean : galleries) {
                ids.append(bean.getId());
                ids.append(",");
            }
            if (ids.length() > 0) {
                ids.deleteCharAt(ids.length() - 1);
            }
            if (mProgress == null) {
                mProgress = new ProgressDialog(mContext);
            }
            mProgress.setCancelable(false);
            mProgress.setCanceledOnTouchOutside(false);
            mProgress.setMessage("请稍后...");
            mProgress.show();

            // getDroneTime runs on a worker thread. The dialog is dismissed and the rows are
            // processed back on the UI thread.
            ThreadUtil.runOnSubThreadC(new Runnable() {
                @Override
                public void run() {

                    final boolean droneTime = mApp.getSurveyLogic().getDroneTime(ids.toString(), droneTimes, strErr);

                    ThreadUtil.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (mProgress != null && mProgress.isShowing()) {
                                mProgress.dismiss();
                            }

                            if (!droneTime) {
                                if (loadMoreAdapter != null) {
                                    loadMoreAdapter.loadingComplete();
                                }
                                ToastUtil.showMsgInCenterLong(mContext, strErr.toString());
                            } else {
                                for (Gallery bean : galleries) {
                                    // When the server time for an id is later than the stored one,
                                    // the record gets drone state 1 and the server time, then goes
                                    // through the state check, timestamp update and save below.
                                    // Stored 100 with server 250 updates; stored 250 with server
                                    // 250 does not.
                                    if (bean.getDroneTime() < StringUtil.getLong(String.valueOf(droneTimes.get(bean.getId())), 0)) {  //判断是否有新数据更新
                                        bean.setDroneState(1);
                                        bean.setDroneTime(StringUtil.getLong(String.valueOf(droneTimes.get(bean.getId())), 0));
                                        TaskDao.getInstance(mContext.getApplicationContext()).updateDroneStateAndTime(mTaskBiz.getId(), bean.getId(), bean.getDroneState(), bean.getDroneTime(), strErr);

                                        TaskPrj task = new TaskPrj();
                                        task.setBizId("1");
                                        int mediaCountByGalleryId = TaskDao.getInstance(mContext).getMediaCountByGalleryId(bean.getId(), strErr);
                                        // Recomputes the record's task state from its business and
                                        // media count. The TaskPrj only carries bizId "1".
                                        Constant.checkTaskTbStateAfterInfoChange(bean, task, mediaCountByGalleryId);

                                        boolean updateLastModifyTimeById = TaskDao.getInstance(mContext).updateLastModifyTimeById(bean.getBizid(), bean.getId(), String.valueOf(System.currentTimeMillis()), strErr);
                                        if(!updateLastModifyTimeById){
                                            Log.e("haha", "backBtnClick: "+String.valueOf(strErr));
                                        }


                                        // A task state of 2 is moved to 3 through the DAO. The
                                        // in-memory state changes only if that update succeeds.
                                        if (bean.getTaskState() == 2) {
                                            boolean b = TaskDao.getInstance(mContext).changeTaskTbStateFromAppliedToBcdtj(bean.getId(), bean.getBizid(), strErr);
                                            if (!b) {
                                                Log.e("haha", "修改图斑调查状态失败: " + String.valueOf(strErr));
                                            } else {
                                                bean.setTaskState(3);
                                            }
                                        }
                                        // Saved last, so the stored row includes the drone fields
                                        // and any state change made above.
                                        TaskDao.getInstance(mContext).saveAppTask(bean, strErr);
                                    }
                                }

                                if (loadMoreAdapter != null) {
                                    loadMoreAdapter.loadingComplete();
                                    if (galleries.size() == 20) {
                                        loadMoreAdapter.setLoadMore(true);
                                    }else{
                                        loadMoreAdapter.setLoadMore(false);
                                    }
                                    commonAdapter.setItems(galleries);
                                    loadMoreAdapter.notifyDataSetChanged();
                                }
                            }
                        }
                    });
                }
            });

        } else if ("2".equals(mTaskBiz.getId())) {
            // Businesses "2" to "5" query the DB with mFilterBean and the search text, on the
            // calling thread. Without a loadMoreAdapter, the UI update is skipped after a
            // successful query.
            List<TaskWjbsPrj> beans = new ArrayList<>();
            count = TaskDao.getInstance(mContext.getApplicationContext()).loadWjbsPrjs(beans, mFilterBean,
                    et_searchkey.getText().toString().trim(), 0, strErr);

            if (count == -1) {
                ToastUtil.showMsgInCenterLong(mContext, strErr.toString());
                return;
            }
            if (loadMoreAdapter == null) {
                return;
            }
            loadMoreAdapter.loadingComplete();
            if (beans.size() == 20) {
                loadMoreAdapter.setLoadMore(true);
            }else{
                loadMoreAdapter.setLoadMore(false);
            }
            // Cleared and refilled in place, because this list object is the one bound to
            // commonAdapter.
            taskWjbsPrjs.clear();
            taskWjbsPrjs.addAll(beans);
            loadMoreAdapter.notifyDataSetChanged();

        } else if ("3".equals(mTaskBiz.getId())) {
            List<TaskXcJgPrj> beans = new ArrayList<>();
            count = TaskDao.getInstance(mContext.getApplicationContext()).loadRcxcPrjs(beans, mFilterBean,
                    et_searchkey.getText().toString().trim(), 0, strErr);

            if (count == -1) {
                ToastUtil.showMsgInCenterLong(mContext, strErr.toString());
                return;
            }
            if (loadMoreAdapter == null) {
                return;
            }
            loadMoreAdapter.loadingComplete();

            if (beans.size() == 20) {
                loadMoreAdapter.setLoadMore(true);
            }else{
                loadMoreAdapter.setLoadMore(false);
            }
            taskXcPrjs.clear();
            taskXcPrjs.addAll(beans);
            loadMoreAdapter.notifyDataSetChanged();
        } else if ("4".equals(mTaskBiz.getId())) {

            List<TaskXcJgPrj> beans = new ArrayList<>();
            count = TaskDao.getInstance(mContext.getApplicationContext()).getXmjgPrjsFromDb(beans, mFilterBean,
                    et_searchkey.getText().toString().trim(), 0, strErr);

            if (count == -1) {
                ToastUtil.showMsgInCenterLong(mContext, strErr.toString());
                return;
            }
            if (loadMoreAdapter == null) {
                return;
            }
            loadMoreAdapter.loadingComplete();
            if (beans.size() == 20) {
                loadMoreAdapter.setLoadMore(true);
            }else{
                loadMoreAdapter.setLoadMore(false);
            }
            taskJgPrjs.clear();
            taskJgPrjs.addAll(beans);
            loadMoreAdapter.notifyDataSetChanged();

        } else if ("5".equals(mTaskBiz.getId())) {
            List<TaskXfjbPrj> beans = new ArrayList<>();
            count = TaskDao.getInstance(mContext.getApplicationContext()).loadXfjbPrjs(beans, mFilterBean,
                    et_searchkey.getText().toString().trim(), 0, strErr);

            if (count == -1) {
                ToastUtil.showMsgInCenterLong(mContext, strErr.toString());
                return;
            }
            if (loadMoreAdapter == null) {
                return;
            }
            loadMoreAdapter.loadingComplete();

            if (beans.size() == 20) {
                loadMoreAdapter.setLoadMore(true);
            }else{
                loadMoreAdapter.setLoadMore(false);
            }
            taskXfjbPrjs.clear();
            taskXfjbPrjs.addAll(beans);
            loadMoreAdapter.notifyDataSetChanged();

        } else if ("6".equals(mTaskBiz.getId())) { //加载调查执法任务
            List<TaskDczfPrj> beans = new ArrayList<>();
            count = TaskDao.getInstance(mContext.getApplicationContext()).getDczfPrjsFromDb(beans, mFilterBean, batchFilterList,
                    et_searchkey.getText().toString().trim(), 0, strErr);

            if (count == -1) {
                if (loadMoreAdapter != null) {
                    loadMoreAdapter.loadingComplete();
                }
                ToastUtil.showMsgInCenterLong(mContext, strErr.toString());
                return;
            } else {
                // After a successful business "6" query, the selected batch names are copied so
                // initBatchRecycler can restore them, and the three tab totals are counted again.
                selectBatchFilterList.clear();
                for (BatchFilterBean filter : batchFilterList) {
                    if (filter.isSelect()) {
                        selectBatchFilterList.add(new BatchFilterBean(filter.getBatch(), true));
                    }
                }

                tv_dczf_num_all.setText("全部(" + TaskDao.getInstance(mContext.getApplicationContext()).getDczfPrjSize2(strErr) + ")");
                tv_dczf_num_xf.setText("核实任务(" + TaskDao.getInstance(mContext.getApplicationContext()).getDczfPrjSize(strErr) + ")");
                tv_dczf_num_my.setText("我的(" +TaskDao.getInstance(mContext.getApplicationContext()).countMyDczfPrj(strErr) + ")");
            }

            // Same rule as business "1": with no rows, no online login or no network, the local
            // rows are shown and a toast names what is missing.
            if (beans.size() == 0 || !mApp.isOnlineLogin() || !ConnectUtil.isNetworkConnected(mContext)) {
                //没有任务或无法联网时不请求航飞时间
                if (loadMoreAdapter != null) {
                    loadMoreAdapter.loadingComplete();

                    if (beans.size() == 20) {
                        loadMoreAdapter.setLoadMore(true);
                    }else{
                        loadMoreAdapter.setLoadMore(false);
                    }
                    taskDczfPrjs.clear();
                    taskDczfPrjs.addAll(beans);
                    loadMoreAdapter.notifyDataSetChanged();
                }
                if (!mApp.isOnlineLogin()) {
                    ToastUtil.showMsg(mContext, "离线登录状态，不支持使用该功能!");
                } else if (!ConnectUtil.isNetworkConnected(mContext)) {
                    ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
                }
                return;
            }


            //请求执法航飞时间
            final HashMap droneTimes = new HashMap<>();
            // Business "6" uses each project's gallery id both for the server lookup and for
            // updateDroneStateAndTime.
            final StringBuilder ids = new StringBuilder();
            for (TaskDczfPrj bean : beans) {
                ids.append(bean.getGalleryId());
                ids.append(",");
            }
            if (ids.length() > 0) {
                ids.deleteCharAt(ids.length() - 1);
            }
            if (mProgress == null) {
                mProgress = new ProgressDialog(mContext);
            }
            mProgress.setCancelable(false);
            mProgress.setCanceledOnTouchOutside(false);
            mProgress.setMessage("请稍后...");
            mProgress.show();

            ThreadUtil.runOnSubThreadC(new Runnable() {
                @Override
                public void run() {

                    final boolean droneTime = mApp.getSurveyLogic().getDroneTime(ids.toString(), droneTimes, strErr);

                    ThreadUtil.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (mProgress != null && mProgress.isShowing()) {
                                mProgress.dismiss();
                            }


                            if (!droneTime) {
                                if (loadMoreAdapter != null) {
                                    loadMoreAdapter.loadingComplete();
                                }
                                ToastUtil.showMsgInCenterLong(mContext, strErr.toString());
                            } else {
                                for (TaskDczfPrj bean : beans) {
                                    if (bean.getDroneTime() < StringUtil.getLong(String.valueOf(droneTimes.get(bean.getGalleryId())), 0)) {  //判断是否有新数据更新
                                        bean.setDroneState(1);
                                        bean.setDroneTime(StringUtil.getLong(String.valueOf(droneTimes.get(bean.getGalleryId())), 0));
                                        TaskDao.getInstance(mContext.getApplicationContext()).updateDroneStateAndTime(mTaskBiz.getId(), bean.getGalleryId(), bean.getDroneState(), bean.getDroneTime(), strErr);

                                        // For each updated project, its record is loaded and its
                                        // state rechecked with the media count. The project is
                                        // marked as the user's own, both are saved, and the record
                                        // state is loaded back into the project.
                                        TaskDczfTb tb = new TaskDczfTb();
                                        TaskDao.getInstance(mContext.getApplicationContext()).loadDczfTbsByPrjId(bean.getId(), tb, strErr);
                                        int mediaCountByGalleryId = TaskDao.getInstance(mContext).getMediaCountByGalleryId(tb.getId(), strErr);
                                        Constant.checkTaskTbStateAfterInfoChange(tb, bean, mediaCountByGalleryId);

                                        boolean updateLastModifyTimeById = TaskDao.getInstance(mContext).updateLastModifyTimeById(tb.getBizid(), tb.getId(), String.valueOf(System.currentTimeMillis()), strErr);
                                        if(!updateLastModifyTimeById){
                                            Log.e("haha", "backBtnClick: "+String.valueOf(strErr));
                                        }


                                        bean.setMyTask(true);
                                        TaskDao.getInstance(mContext).saveDczfPrj(bean, true, strErr);
                                        TaskDao.getInstance(mContext).insertDczfTb(tb, true, strErr);
                                        TaskDao.getInstance(mContext).loadTbState(bean, strErr);
                                    }
                                }
                                if (loadMoreAdapter != null) {
                                    loadMoreAdapter.loadingComplete();

                                    if (beans.size() == 20) {
                                        loadMoreAdapter.setLoadMore(true);
                                    }else{
                                        loadMoreAdapter.setLoadMore(false);
                                    }
                                    taskDczfPrjs.clear();
                                    taskDczfPrjs.addAll(beans);
                                    loadMoreAdapter.notifyDataSetChanged();
                                }

                                // The totals are counted again after the saves above.
                                tv_dczf_num_all.setText("全部(" + TaskDao.getInstance(mContext.getApplicationContext()).getDczfPrjSize2(strErr) + ")");
                                tv_dczf_num_xf.setText("核实任务(" + TaskDao.getInstance(mContext.getApplicationContext()).getDczfPrjSize(strErr) + ")");
                                tv_dczf_num_my.setText("我的("   +TaskDao.getInstance(mContext.getApplicationContext()).countMyDczfPrj(strErr)+ ")");
                            }
                        }
                    });
                }
            });

        } else if ("7".equals(mTaskBiz.getId())) {
            // Business "7" passes batchFilterList and an empty extra string. Its tabs show the
            // record counts for the two kinds.
            List<TaskJflzBean> beans = new ArrayList<>();
            count = TaskDao.getInstance(mContext.getApplicationContext()).queryJflzBeans(beans, mFilterBean, batchFilterList,
            et_searchkey.getText().toString().trim(), 0, "", strErr);

            if (count == -1) {
                ToastUtil.showMsgInCenterLong(mContext, strErr.toString());
                return;
            }
            if (loadMoreAdapter != null) {
                loadMoreAdapter.loadingComplete();

                if (beans.size() == 20) {
                    loadMoreAdapter.setLoadMore(true);
                }else{
                    loadMoreAdapter.setLoadMore(false);
                }
                taskJflzBeans.clear();
                taskJflzBeans.addAll(beans);
                loadMoreAdapter.notifyDataSetChanged();
            }

            // The selected batch names are copied for initBatchRecycler, the same as for business
            // "6".
            selectBatchFilterList.clear();
            for (BatchFilterBean filter : batchFilterList) {
                if (filter.isSelect()) {
                    selectBatchFilterList.add(new BatchFilterBean(filter.getBatch(), true));
                }
            }

            tv_dczf_num_all.setText("图斑(" +
                    TaskDao.getInstance(mContext.getApplicationContext()).countJflzTb(mTaskBiz, "图斑", strErr) + ")");
            tv_dczf_num_my.setText("房屋(" +
                    TaskDao.getInstance(mContext.getApplicationContext()).countJflzTb(mTaskBiz, "房屋", strErr) + ")");
        } else if ("-7".equals(mTaskBiz.getId())) {
            // Business "-7" queries with the batches, updates the list if an adapter exists, then
            // copies the selected batches and counts the three tab totals.
            List<TaskLzgdBean> beans = new ArrayList<>();
            count = TaskDao.getInstance(mContext.getApplicationContext()).getLzgdBeansFromDb(beans, mFilterBean, batchFilterList,
            et_searchkey.getText().toString().trim(), 0, strErr);

            if (count == -1) {
                ToastUtil.showMsgInCenterLong(mContext, strErr.toString());
                return;
            }
            if (loadMoreAdapter != null) {
                loadMoreAdapter.loadingComplete();

                if (beans.size() == 20) {
                    loadMoreAdapter.setLoadMore(true);
                }else{
                    loadMoreAdapter.setLoadMore(false);
                }
                taskLzgdBeans.clear();
                taskLzgdBeans.addAll(beans);
                loadMoreAdapter.notifyDataSetChanged();
            }

            selectBatchFilterList.clear();
            for (BatchFilterBean filter : batchFilterList) {
                if (filter.isSelect()) {
                    selectBatchFilterList.add(new BatchFilterBean(filter.getBatch(), true));
                }
            }

            tv_dczf_num_all.setText("全部(" +
                    TaskDao.getInstance(mContext.getApplicationContext()).countLzgdPrjs(strErr) + ")");
            tv_dczf_num_xf.setText("核实任务(" + TaskDao.getInstance(mContext.getApplicationContext()).getXfLzgdPrjSize(strErr) + ")");
            tv_dczf_num_my.setText("我的(" +
                    TaskDao.getInstance(mContext.getApplicationContext()).countMyLzgdPrj(strErr) + ")");
        }
    }

    // Shows the new-message marker when a DCZF message is newer than the last sync of biz "6"
    private void initDczfMsgData() {
        TaskDao taskDao = TaskDao.getInstance(mContext);
        // Compares the newest local message time against the last sync of business "6". A missing
        // record or message counts as time 0, so with no messages at all the marker stays hidden.
        TaskLoadRecord record = taskDao.getBizLastSyncRecord("6", strErr);
        long lastSyncTime = 0;
        if (record != null)
            lastSyncTime = record.getTime();

        long lastMsgTime = 0;
        PubDef.GwMessage gwMessage = UserDbManager.getInstance(mContext).getLastDczfMessage(strErr);
        if (gwMessage != null)
            lastMsgTime = StringUtil.getLong(gwMessage.time, 0);

        if (lastMsgTime > lastSyncTime) {
            view_new_msg.setVisibility(View.VISIBLE);
        } else {
            // Offline: compare against local messages only; online: fetch messages from the server first
            if (!mApp.isOnlineLogin() || !ConnectUtil.isNetworkConnected(mContext)) {
                initLocalDczfMsgData();
            }else{
                // Fetches every business "6" message from time 0 to now, stores them, and keeps
                // the newest time in lastServerDczfMsgTime. The local check then runs on the UI
                // thread.
                ThreadUtil.runOnSubThreadC(new Runnable() {
                    @Override
                    public void run() {
                        long startTime = 0;
                        long endTime = System.currentTimeMillis();
                        List<PubDef.GwMessage> gwMessageList = new ArrayList<>();
                        boolean isSuc = mApp.getSurveyLogic().getBizTaskMessages("6", startTime, endTime, gwMessageList, strErr);
                        if (isSuc && CollectionUtil.isNotEmpty(gwMessageList)) {
                            UserDbManager.getInstance(mContext).saveTextMessage(gwMessageList, strErr);
                            // Newest message first
                            Collections.sort(gwMessageList, new Comparator<PubDef.GwMessage>() {
                                @Override
                                public int compare(PubDef.GwMessage o1, PubDef.GwMessage o2) {
                                    long l1 = StringUtil.getLong(o1.time,0);
                                    long l2 = StringUtil.getLong(o2.time,0);
                                    if (l1 > l2) {
                                        return -1;
                                    } else if (l1 < l2) {
                                        return 1;
                                    } else {
                                        return 0;
                                    }
                                }
                            });
                            lastServerDczfMsgTime = StringUtil.getLong(gwMessageList.get(0).time,0);
                        }
                        ThreadUtil.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                initLocalDczfMsgData();
                            }
                        });
                    }
                });
            }
        }
    }

    /**
     * Shows the marker when the newest known message is later than the last business "6" sync. It
     * never hides the marker; refreshNewMsgView hides it first.
     */
    private void initLocalDczfMsgData(){
        TaskDao taskDao = TaskDao.getInstance(mContext);
        TaskLoadRecord record = taskDao.getBizLastSyncRecord("6", strErr);
        long lastSyncTime = 0;
        if (record != null)
            lastSyncTime = record.getTime();

        // Prefer the server time, fall back to the newest local message
        long lastMsgTime = 0;
        if( lastServerDczfMsgTime > 0){
            lastMsgTime = lastServerDczfMsgTime;
        }else{
            PubDef.GwMessage gwMessage = UserDbManager.getInstance(mContext).getLastDczfMessage(strErr);
            if (gwMessage != null)
                lastMsgTime = StringUtil.getLong(gwMessage.time, 0);
        }

        if (lastMsgTime > lastSyncTime) {
            view_new_msg.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Creates the row adapter for the current business, wraps it in loadMoreAdapter with load-more
     * off until initDatas sees a full page, and binds it to that business's list. A business id
     * that none of the branches matches creates no adapter.
     */
    private void initRecycler() {
        if ("1".equals(mTaskBiz.getId())) {
            // Business "1" rows are galleries bound inline here. Swipe is off, the time shown is
            // the last modify time, and the state text uses a background instead of a text colour.
            commonAdapter = new com.wenld.multitypeadapter.CommonAdapter<Gallery>(mContext, Gallery.class, R.layout.item_del_task_prj_layout) {
                @Override
                protected void convert(ItemViewHolder holder, final Gallery gallery, int position) {
                    SwipeMenuLayout swipeMenuLayout = (SwipeMenuLayout)holder.getItemView();
                    View mainView = holder.getView(R.id.list_item_layout);
                    mainView.findViewById(R.id.ly_prj_info);
                    ImageView view_photo = mainView.findViewById(R.id.item_task_prj_iv);
                    TextView view_qax = mainView.findViewById(R.id.item_task_prj_tv);
                    TextView view_name = mainView.findViewById(R.id.item_task_prj_name_tv);
                    TextView view_time = mainView.findViewById(R.id.item_task_prj_time_tv);
                    TextView view_area = mainView.findViewById(R.id.item_task_prj_area_tv);
                    TextView view_state = mainView.findViewById(R.id.item_task_prj_state_tv);
                    TextView view_tbstate = mainView.findViewById(R.id.item_task_tb_state);
                    holder.getView(R.id.ly_share).setVisibility(View.GONE);

                    view_qax.setVisibility(View.GONE);
                    view_state.setVisibility(View.GONE);
                    view_tbstate.setVisibility(View.VISIBLE);

                    if (null != gallery) {
                        if (TextUtils.isEmpty(gallery.getLastPicPath())) {
                            view_photo.setImageResource(R.drawable.default_pic);
                        } else {
                            Glide.with(DailyTaskTbListMgr.this.mContext).load(gallery.getLastPicPath()).apply(new RequestOptions()
                                    .centerCrop()
                                    .placeholder(R.drawable.default_pic)
                                    .error(R.drawable.error_pic)).into(view_photo);
                        }
                        view_name.setText(gallery.getTbbh());
                        // An empty area shows "0" followed by the same escaped unit text that is
                        // appended to a non-empty value.
                        view_area.setText(TextUtils.isEmpty(gallery.getMj()) ? "0\u4ea9" : (gallery.getMj() + "\u4ea9"));
                        // A missing or non-numeric modify time makes parseLong throw, which leaves
                        // the time blank.
                        try {
                            view_time.setText(QuickSnapMgr.formatter.format(new Date(Long.parseLong(gallery.getLastModifyTime()))));
                        } catch (Exception e) {
                            e.printStackTrace();
                            view_time.setText("");
                        }
                        // Left swipe is disabled
                        swipeMenuLayout.setSwipeEnable(false);
                        // One state name, compared as an escaped string, is replaced by a shorter
                        // escaped label before it is shown.
                        String stateName =  Gallery.getStrState(gallery.getTaskState());
                        if ("\u8865\u5145\u5f85\u63d0\u4ea4".equals(stateName)) {
                            stateName = "\u8865\u5145\u5f85\u4ea4";
                        }
                        view_tbstate.setText(stateName);

                        int state = gallery.getTaskState();
                        // Task state 1, state 2 and any other value each get their own background
                        // drawable.
                        switch (state) {
                            case 1:
                                view_tbstate.setBackgroundResource(R.drawable.bg_state_blue);
                                break;
                            case 2:
                                view_tbstate.setBackgroundResource(R.drawable.bg_state_green);
                                break;
                            default:
                                view_tbstate.setBackgroundResource(R.drawable.bg_state_red);
                                break;
                        }
                    }
                    mainView.setOnClickListener(new ClickCallback() {
                        @Override
                        public void onViewClick(View view) {
                            File fileDir = new File(SurveyApp.GALLERY_DIR_PATH);
                            File gallryDir = new File(fileDir.getAbsolutePath() + File.separator + gallery.getId());
                            if (!gallryDir.exists()) {
                                gallryDir.mkdirs();
                            }
                            // The gallery folder goes through FileUtil2.prepareDir, and the detail
                            // screen opens with a TaskPrj that carries only bizId "1".
                            FileUtil2.prepareDir(gallryDir.getAbsolutePath());

                            hiddenLayout();
                            TaskPrj taskPrj = new TaskPrj();
                            taskPrj.setBizId("1");
                            mUiMgr.getDailyTaskPrjTbDetail().showLayout(taskPrj, gallery);
                        }
                    });
                }
            };
            loadMoreAdapter = new LoadMoreAdapter(commonAdapter);
            commonAdapter.setItems(galleries);
            loadMoreAdapter.setLoadingLayout(R.layout.item_loading);
            recyclerView.setAdapter(loadMoreAdapter);
            // Load-more starts off; initDatas turns it on after a full first page.
            loadMoreAdapter.setLoadMore(false);
            loadMoreAdapter.setOnLoadMoreListener(new LoadMoreAdapter.OnLoadMoreListener() {
                @Override
                public void onLoadMoreRequested() {
                    loadMoreDatas();
                }
            });
        } else if ("2".equals(mTaskBiz.getId())) {
            commonAdapter = new com.wenld.multitypeadapter.CommonAdapter<TaskWjbsPrj>(mContext, TaskWjbsPrj.class, R.layout.item_del_task_prj_layout) {
                @Override
                protected void convert(ItemViewHolder holder, final TaskWjbsPrj prj, int position) {
                    adapterConvert(holder, prj, position);
                }
            };
            loadMoreAdapter = new LoadMoreAdapter(commonAdapter);
            commonAdapter.setItems(taskWjbsPrjs);
            loadMoreAdapter.setLoadingLayout(R.layout.item_loading);
            recyclerView.setAdapter(loadMoreAdapter);
            loadMoreAdapter.setLoadMore(false);
            loadMoreAdapter.setOnLoadMoreListener(new LoadMoreAdapter.OnLoadMoreListener() {
                @Override
                public void onLoadMoreRequested() {
                    loadMoreDatas();
                }
            });
        } else if ("3".equals(mTaskBiz.getId()) || "4".equals(mTaskBiz.getId())) {
            commonAdapter = new com.wenld.multitypeadapter.CommonAdapter<TaskXcJgPrj>(mContext, TaskXcJgPrj.class, R.layout.item_del_task_prj_layout) {
                @Override
                protected void convert(ItemViewHolder holder, final TaskXcJgPrj prj, int position) {
                    adapterConvert(holder, prj, position);
                }
            };
            loadMoreAdapter = new LoadMoreAdapter(commonAdapter);
            // Businesses "3" and "4" share the adapter type but bind different lists.
            if ("3".equals(mTaskBiz.getId())) {
                commonAdapter.setItems(taskXcPrjs);
            } else if ("4".equals(mTaskBiz.getId())) {
                commonAdapter.setItems(taskJgPrjs);
            }
            loadMoreAdapter.setLoadingLayout(R.layout.item_loading);
            recyclerView.setAdapter(loadMoreAdapter);
            loadMoreAdapter.setLoadMore(false);
            loadMoreAdapter.setOnLoadMoreListener(new LoadMoreAdapter.OnLoadMoreListener() {
                @Override
                public void onLoadMoreRequested() {
                    loadMoreDatas();
                }
            });
        } else if ("5".equals(mTaskBiz.getId())) {
            commonAdapter = new com.wenld.multitypeadapter.CommonAdapter<TaskXfjbPrj>(mContext, TaskXfjbPrj.class, R.layout.item_del_task_prj_layout) {
                @Override
                protected void convert(ItemViewHolder holder, final TaskXfjbPrj prj, int position) {
                    adapterConvert(holder, prj, position);
                }
            };
            loadMoreAdapter = new LoadMoreAdapter(commonAdapter);
            commonAdapter.setItems(taskXfjbPrjs);
            loadMoreAdapter.setLoadingLayout(R.layout.item_loading);
            recyclerView.setAdapter(loadMoreAdapter);
            loadMoreAdapter.setLoadMore(false);
            loadMoreAdapter.setOnLoadMoreListener(new LoadMoreAdapter.OnLoadMoreListener() {
                @Override
                public void onLoadMoreRequested() {
                    loadMoreDatas();
                }
            });
        } else if ("6".equals(mTaskBiz.getId())) {
            commonAdapter = new com.wenld.multitypeadapter.CommonAdapter<TaskDczfPrj>(mContext, TaskDczfPrj.class, R.layout.item_del_task_prj_layout) {
                @Override
                protected void convert(ItemViewHolder holder, final TaskDczfPrj prj, int position) {
                    adapterConvert(holder, prj, position);
                }
            };
            loadMoreAdapter = new LoadMoreAdapter(commonAdapter);
            commonAdapter.setItems(taskDczfPrjs);
            loadMoreAdapter.setLoadingLayout(R.layout.item_loading);
            recyclerView.setAdapter(loadMoreAdapter);
            loadMoreAdapter.setLoadMore(false);
            loadMoreAdapter.setOnLoadMoreListener(new LoadMoreAdapter.OnLoadMoreListener() {
                @Override
                public void onLoadMoreRequested() {
                    loadMoreDatas();
                }
            });
        } else if ("-7".equals(mTaskBiz.getId())) {
            // Businesses "-7" and "7" use the lzgd item layout and their own converters.
            commonAdapter = new com.wenld.multitypeadapter.CommonAdapter<TaskLzgdBean>(mContext, TaskLzgdBean.class, R.layout.item_del_lzgd_task_prj_layout) {
                @Override
                protected void convert(ItemViewHolder holder, final TaskLzgdBean prj, int position) {
                    adapterConvert(holder, prj, position);
                }
            };
            loadMoreAdapter = new LoadMoreAdapter(commonAdapter);
            commonAdapter.setItems(taskLzgdBeans);
            loadMoreAdapter.setLoadingLayout(R.layout.item_loading);
            recyclerView.setAdapter(loadMoreAdapter);
            loadMoreAdapter.setLoadMore(false);
            loadMoreAdapter.setOnLoadMoreListener(new LoadMoreAdapter.OnLoadMoreListener() {
                @Override
                public void onLoadMoreRequested() {
                    loadMoreDatas();
                }
            });
        } else if ("7".equals(mTaskBiz.getId())) {
            commonAdapter = new com.wenld.multitypeadapter.CommonAdapter<TaskJflzBean>(mContext, TaskJflzBean.class, R.layout.item_del_lzgd_task_prj_layout) {
                @Override
                protected void convert(ItemViewHolder holder, final TaskJflzBean prj, int position) {
                    adapterConvertJflz(holder, prj, position);
                }
            };
            loadMoreAdapter = new LoadMoreAdapter(commonAdapter);
            commonAdapter.setItems(taskJflzBeans);
            loadMoreAdapter.setLoadingLayout(R.layout.item_loading);
            recyclerView.setAdapter(loadMoreAdapter);
            loadMoreAdapter.setLoadMore(false);
            loadMoreAdapter.setOnLoadMoreListener(new LoadMoreAdapter.OnLoadMoreListener() {
                @Override
                public void onLoadMoreRequested() {
                    loadMoreDatas();
                }
            });
        }
    }

    /**
     * Rebuilds the five business "1" state options: state 9 with an escaped label first, then
     * states 0 to 3 labelled by Gallery.getStrState. None is selected, and currentState is
     * cleared.
     */
    private void initStateData() {
        if (null == stateList) {
            stateList = new ArrayList<>();
        }
        if (null != stateList) {
            stateList.clear();
        }
        TaskState taskState1 = new TaskState(9, "\u5168\u90e8", false);
        stateList.add(taskState1);

        TaskState taskState2 = new TaskState();
        taskState2.setState(0);
        taskState2.setStrState(Gallery.getStrState(taskState2.getState()));
        stateList.add(taskState2);

        TaskState taskState3 = new TaskState();
        taskState3.setState(1);
        taskState3.setStrState(Gallery.getStrState(taskState3.getState()));
        stateList.add(taskState3);

        TaskState taskState4 = new TaskState();
        taskState4.setState(2);
        taskState4.setStrState(Gallery.getStrState(taskState4.getState()));
        stateList.add(taskState4);

        TaskState taskState5 = new TaskState();
        taskState5.setState(3);
        taskState5.setStrState(Gallery.getStrState(taskState5.getState()));
        stateList.add(taskState5);

        currentState = null;
    }

    /**
     * Inflates the layout and looks up every view, registers this class as the click listener for
     * the filter panel, builds the chip lists for each business, and sets up pull-to-refresh, the
     * sort icon, the clicks, the state options and the receivers. addLayout calls it whenever the
     * layout is null, which is also the case after destroyLayout.
     */
    private void initUI() {

        mDailyTaskTbListLayout = (ViewGroup) mInflater.inflate(R.layout.daily_task_tb_list_layout, null);

        backView = mDailyTaskTbListLayout.findViewById(R.id.title_back);
        tv_title = (TextView) mDailyTaskTbListLayout.findViewById(R.id.title_tv);

        view_title_right = mDailyTaskTbListLayout.findViewById(R.id.title_right);
        tv_title_right = (TextView) mDailyTaskTbListLayout.findViewById(R.id.title_tv_map_list);
        iv_title_right = (ImageView) mDailyTaskTbListLayout.findViewById(R.id.title_iv_map_list);
        tv_title_right.setVisibility(View.VISIBLE);
        iv_title_right.setVisibility(View.VISIBLE);

        et_searchkey = mDailyTaskTbListLayout.findViewById(R.id.task_tb_list_et_key);
        tv_search = mDailyTaskTbListLayout.findViewById(R.id.task_tb_list_tv_search);

        view_sort_time = mDailyTaskTbListLayout.findViewById(R.id.task_tb_sort_time);
        tv_sort_time = (TextView) mDailyTaskTbListLayout.findViewById(R.id.task_tb_sort_time_tv);
        iv_sort_time = mDailyTaskTbListLayout.findViewById(R.id.task_tb_sort_time_iv);

        view_filter = mDailyTaskTbListLayout.findViewById(R.id.task_tb_filter);
        iv_filter = mDailyTaskTbListLayout.findViewById(R.id.task_tb_filter_iv);
        tv_filter = mDailyTaskTbListLayout.findViewById(R.id.tv_filter);
        view_dczf_all = mDailyTaskTbListLayout.findViewById(R.id.task_tb_dczf_all);
        tv_dczf_num_all = mDailyTaskTbListLayout.findViewById(R.id.tv_task_tb_dczf_all);
        view_dczf_xf = mDailyTaskTbListLayout.findViewById(R.id.task_tb_dczf_xf);
        tv_dczf_num_xf = mDailyTaskTbListLayout.findViewById(R.id.tv_task_tb_dczf_xf);
        view_dczf_my = mDailyTaskTbListLayout.findViewById(R.id.task_tb_dczf_my);
        tv_dczf_num_my = mDailyTaskTbListLayout.findViewById(R.id.tv_task_tb_dczf_my);
        view_dczf_divider = mDailyTaskTbListLayout.findViewById(R.id.task_tb_dczf_divider);
        tv_filter_num = mDailyTaskTbListLayout.findViewById(R.id.tv_filter_num);
        swipeRefreshLayout = (SwipeRefreshLayout) mDailyTaskTbListLayout.findViewById(R.id.swipeRefreshLayout);
        recyclerView = (RecyclerView) mDailyTaskTbListLayout.findViewById(R.id.task_tb_recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));

        view_new = mDailyTaskTbListLayout.findViewById(R.id.task_tb_list_bottom_add);
        tv_new = (TextView) mDailyTaskTbListLayout.findViewById(R.id.task_tb_list_bottom_add_tv);
        view_upload = mDailyTaskTbListLayout.findViewById(R.id.task_tb_list_bottom_upload);
        view_new_msg = mDailyTaskTbListLayout.findViewById(R.id.task_tb_list_new_msg_tv);
        tv_submit = (TextView) mDailyTaskTbListLayout.findViewById(R.id.task_tb_list_submit_tv);

        filterFrame = (FrameLayout) mDailyTaskTbListLayout.findViewById(R.id.filter_frame);
        // The panel background is clickable, so a tap outside the options reaches the filter_frame
        // branch of onClick and closes the panel.
        filterFrame.setOnClickListener(this);
        reset = (TextView) mDailyTaskTbListLayout.findViewById(R.id.reset);
        reset.setOnClickListener(this);
        ok = (TextView) mDailyTaskTbListLayout.findViewById(R.id.ok);
        ok.setOnClickListener(this);

        ly_filter_status = mDailyTaskTbListLayout.findViewById(R.id.ly_filter_status);
        // Containers get a click listener with no matching branch in onClick. Because they are
        // clickable, they take taps on empty space inside the panel that would otherwise reach
        // filterFrame and close it.
        ly_filter_status.setOnClickListener(this);
        ly_title_status = mDailyTaskTbListLayout.findViewById(R.id.ly_title_status);
        ly_title_status.setOnClickListener(this);
        iv_level_status = (ImageView) mDailyTaskTbListLayout.findViewById(R.id.iv_level_status);
        iv_level_status.setOnClickListener(this);
        ly_content_status = mDailyTaskTbListLayout.findViewById(R.id.ly_content_status);
        ly_content_status.setOnClickListener(this);
        tv_wdc = (TextView) mDailyTaskTbListLayout.findViewById(R.id.tv_wdc);
        tv_wdc.setOnClickListener(this);
        tv_ydc = (TextView) mDailyTaskTbListLayout.findViewById(R.id.tv_ydc);
        tv_ydc.setOnClickListener(this);
        tv_ytj = (TextView) mDailyTaskTbListLayout.findViewById(R.id.tv_ytj);
        tv_ytj.setOnClickListener(this);
        tv_bcdtj = (TextView) mDailyTaskTbListLayout.findViewById(R.id.tv_bcdtj);
        tv_bcdtj.setOnClickListener(this);

        ly_filter_wjbs = mDailyTaskTbListLayout.findViewById(R.id.ly_filter_wjbs);
        ly_filter_wjbs.setOnClickListener(this);
        ly_title_source = mDailyTaskTbListLayout.findViewById(R.id.ly_title_source);
        ly_title_source.setOnClickListener(this);
        iv_level_source = (ImageView) mDailyTaskTbListLayout.findViewById(R.id.iv_level_source);
        iv_level_source.setOnClickListener(this);
        ly_content_source = mDailyTaskTbListLayout.findViewById(R.id.ly_content_source);
        ly_content_source.setOnClickListener(this);
        tv_wjbs_wyxz = (TextView) mDailyTaskTbListLayout.findViewById(R.id.tv_wjbs_wyxz);
        tv_wjbs_wyxz.setOnClickListener(this);
        tv_wjbs_xfzr = (TextView) mDailyTaskTbListLayout.findViewById(R.id.tv_wjbs_xfzr);
        tv_wjbs_xfzr.setOnClickListener(this);

        ly_title_stqlx = mDailyTaskTbListLayout.findViewById(R.id.ly_title_stqlx);
        ly_title_stqlx.setOnClickListener(this);
        iv_level_stqlx = (ImageView) mDailyTaskTbListLayout.findViewById(R.id.iv_level_stqlx);
        iv_level_stqlx.setOnClickListener(this);
        ly_content_stqlx = mDailyTaskTbListLayout.findViewById(R.id.ly_content_stqlx);
        ly_content_stqlx.setOnClickListener(this);
        tv_gjgy = (TextView) mDailyTaskTbListLayout.findViewById(R.id.tv_gjgy);
        tv_gjgy.setOnClickListener(this);
        tv_zrbhq = (TextView) mDailyTaskTbListLayout.findViewById(R.id.tv_zrbhq);
        tv_zrbhq.setOnClickListener(this);
        tv_fjmsq = (TextView) mDailyTaskTbListLayout.findViewById(R.id.tv_fjmsq);
        tv_fjmsq.setOnClickListener(this);
        tv_slgy = (TextView) mDailyTaskTbListLayout.findViewById(R.id.tv_slgy);
        tv_slgy.setOnClickListener(this);
        tv_dzgy = (TextView) mDailyTaskTbListLayout.findViewById(R.id.tv_dzgy);
        tv_dzgy.setOnClickListener(this);
        tv_sdgy = (TextView) mDailyTaskTbListLayout.findViewById(R.id.tv_sdgy);
        tv_sdgy.setOnClickListener(this);
        tv_hygy = (TextView) mDailyTaskTbListLayout.findViewById(R.id.tv_hygy);
        tv_hygy.setOnClickListener(this);
        tv_zyhd = (TextView) mDailyTaskTbListLayout.findViewById(R.id.tv_zyhd);
        tv_zyhd.setOnClickListener(this);
        tv_yyssybhq = (TextView) mDailyTaskTbListLayout.findViewById(R.id.tv_yyssybhq);
        tv_yyssybhq.setOnClickListener(this);
        tv_qtstgnq = (TextView) mDailyTaskTbListLayout.findViewById(R.id.tv_qtstgnq);
        tv_qtstgnq.setOnClickListener(this);

        ly_filter_rcxc = mDailyTaskTbListLayout.findViewById(R.id.ly_filter_rcxc);
        ly_filter_rcxc.setOnClickListener(this);
        ly_title_xclx = mDailyTaskTbListLayout.findViewById(R.id.ly_title_xclx);
        ly_title_xclx.setOnClickListener(this);
        iv_level_xclx = (ImageView) mDailyTaskTbListLayout.findViewById(R.id.iv_level_xclx);
        iv_level_xclx.setOnClickListener(this);
        ly_content_xclx = mDailyTaskTbListLayout.findViewById(R.id.ly_content_xclx);
        ly_content_xclx.setOnClickListener(this);
        tv_kswfxc = (TextView) mDailyTaskTbListLayout.findViewById(R.id.tv_kswfxc);
        tv_kswfxc.setOnClickListener(this);
        tv_tdwfxc = (TextView) mDailyTaskTbListLayout.findViewById(R.id.tv_tdwfxc);
        tv_tdwfxc.setOnClickListener(this);
        tv_clbzdxc = (TextView) mDailyTaskTbListLayout.findViewById(R.id.tv_clbzdxc);
        tv_clbzdxc.setOnClickListener(this);

        ly_filter_xmjg = mDailyTaskTbListLayout.findViewById(R.id.ly_filter_xmjg);
        ly_filter_xmjg.setOnClickListener(this);
        ly_title_xmlx = mDailyTaskTbListLayout.findViewById(R.id.ly_title_xmlx);
        ly_title_xmlx.setOnClickListener(this);
        iv_level_xmlx = (ImageView) mDailyTaskTbListLayout.findViewById(R.id.iv_level_xmlx);
        iv_level_xmlx.setOnClickListener(this);
        ly_content_xmlx = mDailyTaskTbListLayout.findViewById(R.id.ly_content_xmlx);
        ly_content_xmlx.setOnClickListener(this);
        tv_tdzzxm = (TextView) mDailyTaskTbListLayout.findViewById(R.id.tv_tdzzxm);
        tv_tdzzxm.setOnClickListener(this);
        tv_phjgxm = (TextView) mDailyTaskTbListLayout.findViewById(R.id.tv_phjgxm);
        tv_phjgxm.setOnClickListener(this);
        tv_nmjfxm = (TextView) mDailyTaskTbListLayout.findViewById(R.id.tv_nmjfxm);
        tv_nmjfxm.setOnClickListener(this);

        ly_filter_xfjb = mDailyTaskTbListLayout.findViewById(R.id.ly_filter_xfjb);
        ly_filter_xfjb.setOnClickListener(this);
        ly_title_sjly = mDailyTaskTbListLayout.findViewById(R.id.ly_title_sjly);
        ly_title_sjly.setOnClickListener(this);
        iv_level_sjly = (ImageView) mDailyTaskTbListLayout.findViewById(R.id.iv_level_sjly);
        iv_level_sjly.setOnClickListener(this);
        ly_content_sjly = mDailyTaskTbListLayout.findViewById(R.id.ly_content_sjly);
        ly_content_sjly.setOnClickListener(this);
        tv_wyxz = (TextView) mDailyTaskTbListLayout.findViewById(R.id.tv_wyxz);
        tv_wyxz.setOnClickListener(this);
        tv_xf = (TextView) mDailyTaskTbListLayout.findViewById(R.id.tv_xf);
        tv_xf.setOnClickListener(this);

        ly_filter_dczf = mDailyTaskTbListLayout.findViewById(R.id.ly_filter_dczf);
        ly_filter_dczf.setOnClickListener(this);

        ly_title_wtqk = mDailyTaskTbListLayout.findViewById(R.id.ly_title_wtqk);
        ly_title_wtqk.setOnClickListener(this);
        iv_level_wtqk = (ImageView) mDailyTaskTbListLayout.findViewById(R.id.iv_level_wtqk);
        iv_level_wtqk.setOnClickListener(this);
        ly_content_wtqk = mDailyTaskTbListLayout.findViewById(R.id.ly_content_wtqk);
        ly_content_wtqk.setOnClickListener(this);
        tv_ywt = (TextView) mDailyTaskTbListLayout.findViewById(R.id.tv_ywt);
        tv_ywt.setOnClickListener(this);
        tv_wwt = (TextView) mDailyTaskTbListLayout.findViewById(R.id.tv_wwt);
        tv_wwt.setOnClickListener(this);
        tv_whs = (TextView) mDailyTaskTbListLayout.findViewById(R.id.tv_whs);
        tv_whs.setOnClickListener(this);

        ly_title_dczf_sjly = mDailyTaskTbListLayout.findViewById(R.id.ly_title_dczf_sjly);
        ly_title_dczf_sjly.setOnClickListener(this);
        iv_level_dczf_sjly = (ImageView) mDailyTaskTbListLayout.findViewById(R.id.iv_level_dczf_sjly);
        ly_content_dczf_sjly = mDailyTaskTbListLayout.findViewById(R.id.ly_content_dczf_sjly);
        tv_dczf_wyxz = (TextView) mDailyTaskTbListLayout.findViewById(R.id.tv_dczf_wyxz);
        tv_dczf_wyxz.setOnClickListener(this);
        tv_dczf_nyxf = (TextView) mDailyTaskTbListLayout.findViewById(R.id.tv_dczf_nyxf);
        tv_dczf_nyxf.setOnClickListener(this);
        tv_dczf_wyxs = (TextView) mDailyTaskTbListLayout.findViewById(R.id.tv_dczf_wyxs);
        tv_dczf_wyxs.setOnClickListener(this);

        ly_title_dczf_tasktype = mDailyTaskTbListLayout.findViewById(R.id.ly_title_dczf_tasktype);
        iv_dczf_tasktype = mDailyTaskTbListLayout.findViewById(R.id.iv_dczf_tasktype);
        ly_content_dczf_tasktype = mDailyTaskTbListLayout.findViewById(R.id.ly_content_dczf_tasktype);
        tv_dczf_all = (TextView) mDailyTaskTbListLayout.findViewById(R.id.tv_dczf_all);
        tv_dczf_my = (TextView) mDailyTaskTbListLayout.findViewById(R.id.tv_dczf_my);
        ly_title_dczf_tasktype.setOnClickListener(this);
        tv_dczf_all.setOnClickListener(this);
        tv_dczf_my.setOnClickListener(this);

        ly_title_dczf_status_dc = mDailyTaskTbListLayout.findViewById(R.id.ly_title_dczf_status);
        iv_dczf_status_dc = mDailyTaskTbListLayout.findViewById(R.id.iv_dczf_level_status);
        ly_content_dczf_status_dc = mDailyTaskTbListLayout.findViewById(R.id.ly_content_dczf_status);
        tv_dczf_status_wdc = (TextView) mDailyTaskTbListLayout.findViewById(R.id.tv_dczf_wdc);
        tv_dczf_status_ydc = (TextView) mDailyTaskTbListLayout.findViewById(R.id.tv_dczf_ydc);
        tv_dczf_status_bcdc = (TextView) mDailyTaskTbListLayout.findViewById(R.id.tv_dczf_bcdc);
        ly_title_dczf_status_dc.setOnClickListener(this);
        tv_dczf_status_wdc.setOnClickListener(this);
        tv_dczf_status_ydc.setOnClickListener(this);
        tv_dczf_status_bcdc.setOnClickListener(this);

        ly_title_dczf_status_tj = mDailyTaskTbListLayout.findViewById(R.id.ly_title_dczf_status_tj);
        iv_dczf_status_tj = mDailyTaskTbListLayout.findViewById(R.id.iv_dczf_level_status_tj);
        ly_content_dczf_status_tj = mDailyTaskTbListLayout.findViewById(R.id.ly_content_dczf_status_tj);
        tv_dczf_status_wtj = (TextView) mDailyTaskTbListLayout.findViewById(R.id.tv_dczf_wtj);
        tv_dczf_status_ytj = (TextView) mDailyTaskTbListLayout.findViewById(R.id.tv_dczf_ytj);
        ly_title_dczf_status_tj.setOnClickListener(this);
        tv_dczf_status_wtj.setOnClickListener(this);
        tv_dczf_status_ytj.setOnClickListener(this);

        view_jflz_ytb = mDailyTaskTbListLayout.findViewById(R.id.view_jflz_ytb);
        tv_jflz_ytb = (TextView) mDailyTaskTbListLayout.findViewById(R.id.tv_jflz_ytb);
        tv_jflz_ytb.setOnClickListener(this);

        ly_title_jflz_reset = mDailyTaskTbListLayout.findViewById(R.id.ly_title_jflz_reset);
        iv_level_jflz_reset = mDailyTaskTbListLayout.findViewById(R.id.iv_level_jflz_reset);
        ly_content_jflz_reset = mDailyTaskTbListLayout.findViewById(R.id.ly_content_jflz_reset);
        tv_jflz_is_reset = (TextView) mDailyTaskTbListLayout.findViewById(R.id.tv_jflz_is_reset);
        tv_jflz_not_reset = (TextView) mDailyTaskTbListLayout.findViewById(R.id.tv_jflz_not_reset);
        ly_title_jflz_reset.setOnClickListener(this);
        tv_jflz_is_reset.setOnClickListener(this);
        tv_jflz_not_reset.setOnClickListener(this);

        ly_title_lzgd_type = mDailyTaskTbListLayout.findViewById(R.id.ly_title_lzgd_type);
        iv_level_lzgd_type = mDailyTaskTbListLayout.findViewById(R.id.iv_level_lzgd_type);
        ly_content_lzgd_type = mDailyTaskTbListLayout.findViewById(R.id.ly_content_lzgd_type);
        tv_lzgd_type_tb = (TextView) mDailyTaskTbListLayout.findViewById(R.id.tv_lzgd_type_tb);
        tv_lzgd_type_fw = (TextView) mDailyTaskTbListLayout.findViewById(R.id.tv_lzgd_type_fw);
        tv_lzgd_type_tb.setOnClickListener(this);
        tv_lzgd_type_fw.setOnClickListener(this);

        ly_title_dczf_batch = mDailyTaskTbListLayout.findViewById(R.id.ly_title_dczf_batch);
        iv_dczf_batch = mDailyTaskTbListLayout.findViewById(R.id.iv_dczf_batch);
        ly_content_dczf_batch = mDailyTaskTbListLayout.findViewById(R.id.ly_content_dczf_batch);
        recycler_view_batch = (RecyclerView) mDailyTaskTbListLayout.findViewById(R.id.recycler_view_batch);
        recycler_view_batch.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
        ly_title_dczf_batch.setOnClickListener(this);

        // tv_wdc, tv_ydc, tv_ytj and tv_bcdtj are in all four lists for businesses "2" to "5", so
        // their selection state is shared between those panels.
        wjbsFilterViews.clear();
        wjbsFilterViews.add(tv_wdc);
        wjbsFilterViews.add(tv_ydc);
        wjbsFilterViews.add(tv_ytj);
        wjbsFilterViews.add(tv_bcdtj);
        wjbsFilterViews.add(tv_wjbs_wyxz);
        wjbsFilterViews.add(tv_wjbs_xfzr);

        wjbsFilterViews.add(tv_gjgy);
        wjbsFilterViews.add(tv_zrbhq);
        wjbsFilterViews.add(tv_fjmsq);
        wjbsFilterViews.add(tv_slgy);
        wjbsFilterViews.add(tv_dzgy);
        wjbsFilterViews.add(tv_hygy);
        wjbsFilterViews.add(tv_zyhd);
        wjbsFilterViews.add(tv_yyssybhq);
        wjbsFilterViews.add(tv_sdgy);
        wjbsFilterViews.add(tv_qtstgnq);

        rcxcFilterViews.clear();
        rcxcFilterViews.add(tv_wdc);
        rcxcFilterViews.add(tv_ydc);
        rcxcFilterViews.add(tv_ytj);
        rcxcFilterViews.add(tv_bcdtj);
        rcxcFilterViews.add(tv_kswfxc);
        rcxcFilterViews.add(tv_tdwfxc);
        rcxcFilterViews.add(tv_clbzdxc);

        xmjgFilterViews.clear();
        xmjgFilterViews.add(tv_wdc);
        xmjgFilterViews.add(tv_ydc);
        xmjgFilterViews.add(tv_ytj);
        xmjgFilterViews.add(tv_bcdtj);
        xmjgFilterViews.add(tv_tdzzxm);
        xmjgFilterViews.add(tv_phjgxm);
        xmjgFilterViews.add(tv_nmjfxm);

        xfjbFilterViews.clear();
        xfjbFilterViews.add(tv_wdc);
        xfjbFilterViews.add(tv_ydc);
        xfjbFilterViews.add(tv_ytj);
        xfjbFilterViews.add(tv_bcdtj);
        xfjbFilterViews.add(tv_wyxz);
        xfjbFilterViews.add(tv_xf);

        // The dczf list serves businesses "6", "-7" and "7". setData removes the two lzgd type
        // chips from it for business "7".
        dczfFilterViews.clear();
        dczfFilterViews.add(tv_ywt);
        dczfFilterViews.add(tv_wwt);
        dczfFilterViews.add(tv_whs);
        dczfFilterViews.add(tv_dczf_wyxz);
        dczfFilterViews.add(tv_dczf_nyxf);
        dczfFilterViews.add(tv_dczf_wyxs);
        dczfFilterViews.add(tv_dczf_all);
        dczfFilterViews.add(tv_dczf_my);
        dczfFilterViews.add(tv_dczf_status_wdc);
        dczfFilterViews.add(tv_dczf_status_ydc);
        dczfFilterViews.add(tv_dczf_status_bcdc);
        dczfFilterViews.add(tv_dczf_status_wtj);
        dczfFilterViews.add(tv_dczf_status_ytj);
        dczfFilterViews.add(tv_lzgd_type_tb);
        dczfFilterViews.add(tv_lzgd_type_fw);
        dczfFilterViews.add(tv_jflz_ytb);
        dczfFilterViews.add(tv_jflz_is_reset);
        dczfFilterViews.add(tv_jflz_not_reset);

        //刷新
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                Observable.timer(1L, TimeUnit.SECONDS)
                    .compose(RxJavaUtil.transformerToMain())
                    .subscribe(
                        new io.reactivex.functions.Consumer<Long>() {
                            @Override
                            public void accept(Long aLong) throws Exception {
                                initDatas();
                                swipeRefreshLayout.setRefreshing(false);
                            }
                        }
                    );

            }
        });


        // Called before any setData, so the icon reflects timeSortType as destroyLayout last reset
        // it.
        refreshTimeSortView();

        initClick();
        initStateData();
        initBroadcast();

        // Recreated here because destroyLayout disposes it and sets it to null.
        if (compositeDisposable == null || compositeDisposable.isDisposed()) {
            compositeDisposable = new io.reactivex.disposables.CompositeDisposable();
        }
    }

    /**
     * Appends the next batch for the current business. The page index is the bound list size
     * divided by 20, so 40 rows give index 2. Business "1" queries inside an Observable and
     * business "6" on the calling thread, and both check drone times on a worker thread before
     * appending; the others query and append on the calling thread.
     */
    private void loadMoreDatas() {
        if ("1".equals(mTaskBiz.getId())) {
            int offset=this.galleries.size()/20;
            Disposable disposable = Observable.create(new ObservableOnSubscribe<List<Gallery>>() {
                @Override
                public void subscribe(ObservableEmitter<List<Gallery>> observableEmitter) throws Exception {
                    List<Gallery> galleryList=new ArrayList<>();
                    if( TaskDao.getInstance(mContext)
                            .queryGalleriesFromDb(mTaskPrj.getId(),
                                    timeSortType,
                                    currentState,et_searchkey.getText().toString().trim(),offset,galleryList,strErr)==-1){
                        observableEmitter.onError(new Throwable(strErr.toString()));
                    }else{
                        observableEmitter.onNext(galleryList);
                        observableEmitter.onComplete();
                    }
                }
            }).compose(RxJavaUtil.transformerToMain())
      .subscribe(new Consumer<List<Gallery>>() {
          @Override
          public void accept(final List<Gallery> myGalleryBeans) throws Exception {
              // With rows, an online login and a network, the new batch is checked against the
              // server drone times before it is appended. Otherwise it is appended as loaded.
              if (myGalleryBeans != null && myGalleryBeans.size() != 0
                      && mApp.isOnlineLogin() && ConnectUtil.isNetworkConnected(mContext)) {
                  // Fetch the latest drone image times of these galleries from the server
                  final HashMap galleryDroneTimeList = new HashMap<>();
                  StringBuilder strGalleryIds = new StringBuilder();
                  for (Gallery myGalleryBean : myGalleryBeans) {
                      strGalleryIds.append(myGalleryBean.getId());
                      strGalleryIds.append(",");
                  }
                  if (strGalleryIds.length() > 0) {
                      strGalleryIds.deleteCharAt(strGalleryIds.length() - 1);
                  }
                  final StringBuilder finalStrGalleryIds = strGalleryIds;

                  if (mProgress == null) {
                      mProgress = new ProgressDialog(mContext);
                  }
                  mProgress.setCancelable(false);
                  mProgress.setCanceledOnTouchOutside(false);
                  mProgress.setMessage("请稍后...");
                  mProgress.show();
                  ThreadUtil.runOnSubThreadC(new Runnable() {
                      @Override
                      public void run() {
                          final boolean getlatesttime = mApp.getSurveyLogic().getDroneTime(finalStrGalleryIds.toString(), galleryDroneTimeList, strErr);
                          ThreadUtil.runOnUiThread(new Runnable() {
                              @Override
                              public void run() {
                                  if (mProgress != null && mProgress.isShowing()) {
                                      mProgress.dismiss();
                                  }
                                  if (getlatesttime) {
                                      for (Gallery gallery : myGalleryBeans) {
                                          // A newer drone image exists on the server: mark it unread and update the local records
                                          if (gallery.getDroneTime() < StringUtil.getLong(String.valueOf(galleryDroneTimeList.get(gallery.getId())), 0L)) {
                                              gallery.setDroneState(1);
                                              gallery.setDroneTime(StringUtil.getLong(String.valueOf(galleryDroneTimeList.get(gallery.getId())), 0L));
                                              TaskDao.getInstance(mContext.getApplicationContext())
                                                      .updateDroneStateAndTime(mTaskBiz.getId(), gallery.getId(), gallery.getDroneState(), gallery.getDroneTime(), strErr);

                                              TaskPrj taskPrj=new TaskPrj();
                                              taskPrj.setBizId("1");
                                              Constant.checkTaskTbStateAfterInfoChange(
                                                      gallery,taskPrj,
                                                      TaskDao.getInstance(mContext).getMediaCountByGalleryId2(gallery.getId(), strErr));
                                              if(!TaskDao.getInstance(mContext).updateLastModifyTimeById(gallery.getBizid(), gallery.getId(), String.valueOf(System.currentTimeMillis()), strErr))
                                                  Log.e("haha", "backBtnClick: "+strErr);
                                              if(gallery.getTaskState()==2){
                                                  if(TaskDao.getInstance(mContext).changeTaskTbStateFromAppliedToBcdtj(gallery.getId(),gallery.getBizid(),strErr)){
                                                      gallery.setTaskState(3);
                                                  }else{
                                                      Log.e("haha", "修改图斑调查状态失败: "+String.valueOf(strErr));
                                                  }

                                              }
                                              TaskDao.getInstance(mContext).saveAppTask(gallery,strErr);
                                          }
                                      }
                                      if (loadMoreAdapter != null) {
                                          loadMoreAdapter.loadingComplete();
                                          // If the RecyclerView is in the middle of computing
                                          // layout, the list change and the notify are posted to
                                          // run afterwards, because RecyclerView throws when
                                          // notified during layout computation.
                                          if (recyclerView.isComputingLayout()) {
                                              recyclerView.post(new Runnable() {
                                                  @Override
                                                  public void run() {
                                                      // Load-more stays on only while each batch has
                                                      // exactly 20 rows.
                                                      loadMoreAdapter.setLoadMore(myGalleryBeans.size() != 20 ? false : true);
                                                      galleries.addAll(myGalleryBeans);
                                                      commonAdapter.setItems(galleries);
                                                      loadMoreAdapter.notifyDataSetChanged();
                                                  }
                                              });

                                          } else {
                                              loadMoreAdapter.setLoadMore(myGalleryBeans.size() != 20 ? false : true);
                                              galleries.addAll(myGalleryBeans);
                                              commonAdapter.setItems(galleries);
                                              loadMoreAdapter.notifyDataSetChanged();
                                          }
                                      }
                                  } else {
                                      if (loadMoreAdapter != null) {
                                          loadMoreAdapter.loadingComplete();
                                      }
                                      ToastUtil.showMsgInCenterLong(mContext, strErr.toString());
                                  }
                              }
                          });
                      }
                  });

              } else {
                  // This branch appends the batch as loaded, including an empty one, and shows a
                  // toast only when login or the network is missing.
                  loadMoreAdapter.loadingComplete();
                  if (recyclerView.isComputingLayout()) {
                      recyclerView.post(new Runnable() {
                          @Override
                          public void run() {
                              loadMoreAdapter.setLoadMore(myGalleryBeans.size() != 20 ? false : true);
                              galleries.addAll(myGalleryBeans);
                              commonAdapter.setItems(galleries);
                              loadMoreAdapter.notifyDataSetChanged();
                          }
                      });
                  } else {
                      loadMoreAdapter.setLoadMore(myGalleryBeans.size() != 20 ? false : true);
                      galleries.addAll(myGalleryBeans);
                      commonAdapter.setItems(galleries);
                      loadMoreAdapter.notifyDataSetChanged();
                  }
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
              if (loadMoreAdapter != null){
                  loadMoreAdapter.loadingComplete();
              }
              Toast.makeText(mContext,throwable.getMessage(),Toast.LENGTH_SHORT).show();
          }
      });
            compositeDisposable.add(disposable);
        }else if("2".equals(mTaskBiz.getId())){
            int offset=this.taskWjbsPrjs.size()/20;
            List<TaskWjbsPrj> tempTaskWjbsPrjs=new ArrayList<>();
            // Businesses "2" to "5", "-7" and "7" query on the calling thread and append directly.
            int count = TaskDao.getInstance(mContext.getApplicationContext()).loadWjbsPrjs(tempTaskWjbsPrjs,
                    mFilterBean, et_searchkey.getText().toString().trim(), offset,strErr);
            if(count == -1){
                ToastUtil.showMsgInCenterLong(mContext,strErr.toString());
                if(loadMoreAdapter != null)
                    loadMoreAdapter.loadingComplete();
                return;
            }
            if(loadMoreAdapter == null) return;
            loadMoreAdapter.loadingComplete();
            if(recyclerView.isComputingLayout()){
                recyclerView.post(new Runnable() {
                    @Override
                    public void run() {
                        loadMoreAdapter.setLoadMore((tempTaskWjbsPrjs.size()==20)?true:false);
                        taskWjbsPrjs.addAll(tempTaskWjbsPrjs);
                        loadMoreAdapter.notifyDataSetChanged();
                    }
                });
            }else{
                loadMoreAdapter.setLoadMore((tempTaskWjbsPrjs.size()==20)?true:false);
                taskWjbsPrjs.addAll(tempTaskWjbsPrjs);
                loadMoreAdapter.notifyDataSetChanged();
            }
        }else if("3".equals(mTaskBiz.getId())){
            int offset=this.taskXcPrjs.size()/20;
            List<TaskXcJgPrj> tempTaskXcPrjs=new ArrayList<>();
            int count=TaskDao.getInstance(mContext.getApplicationContext()).loadRcxcPrjs(tempTaskXcPrjs,mFilterBean,et_searchkey.getText().toString().trim(),offset,strErr);
            if(count == -1){
                ToastUtil.showMsgInCenterLong(mContext,strErr.toString());
                if(loadMoreAdapter != null){
                    loadMoreAdapter.loadingComplete();
                }
                return;
            }
            if(loadMoreAdapter ==null)return;
            loadMoreAdapter.loadingComplete();
            if(recyclerView.isComputingLayout()){
                recyclerView.post(new Runnable() {
                    @Override
                    public void run() {
                        loadMoreAdapter.setLoadMore((tempTaskXcPrjs.size()==20)?true:false);
                        taskXcPrjs.addAll(tempTaskXcPrjs);
                        loadMoreAdapter.notifyDataSetChanged();
                    }
                });
            }else{
                loadMoreAdapter.setLoadMore((tempTaskXcPrjs.size()==20)?true:false);
                taskXcPrjs.addAll(tempTaskXcPrjs);
                loadMoreAdapter.notifyDataSetChanged();
            }
        }else if("4".equals(mTaskBiz.getId())){
            int offset=this.taskJgPrjs.size()/20;
            List<TaskXcJgPrj> tempTaskJgPrjs=new ArrayList<>();
            int count=TaskDao.getInstance(mContext.getApplicationContext()).getXmjgPrjsFromDb(tempTaskJgPrjs,mFilterBean,et_searchkey.getText().toString().trim(),offset,strErr);
            if(count == -1){
                ToastUtil.showMsgInCenterLong(mContext,strErr.toString());
                if(loadMoreAdapter != null){
                    loadMoreAdapter.loadingComplete();
                }
                return;
            }
            if(loadMoreAdapter ==null)return;
            loadMoreAdapter.loadingComplete();
            if(recyclerView.isComputingLayout()){
                recyclerView.post(new Runnable() {
                    @Override
                    public void run() {
                        loadMoreAdapter.setLoadMore((tempTaskJgPrjs.size()==20)?true:false);
                        taskJgPrjs.addAll(tempTaskJgPrjs);
                        loadMoreAdapter.notifyDataSetChanged();
                    }
                });
            }else{
                loadMoreAdapter.setLoadMore((tempTaskJgPrjs.size()==20)?true:false);
                taskJgPrjs.addAll(tempTaskJgPrjs);
                loadMoreAdapter.notifyDataSetChanged();
            }
        }else if("5".equals(mTaskBiz.getId())){
            int offset=this.taskXfjbPrjs.size()/20;
            List<TaskXfjbPrj> tempTaskXfjbPrjs=new ArrayList<>();
            int count=TaskDao.getInstance(mContext.getApplicationContext()).loadXfjbPrjs(tempTaskXfjbPrjs,mFilterBean,et_searchkey.getText().toString().trim(),offset,strErr);
            if(count == -1){
                ToastUtil.showMsgInCenterLong(mContext,strErr.toString());
                if(loadMoreAdapter != null){
                    loadMoreAdapter.loadingComplete();
                }
                return;
            }
            if(loadMoreAdapter ==null)return;
            loadMoreAdapter.loadingComplete();
            if(recyclerView.isComputingLayout()){
                recyclerView.post(new Runnable() {
                    @Override
                    public void run() {
                        loadMoreAdapter.setLoadMore((tempTaskXfjbPrjs.size()==20)?true:false);
                        taskXfjbPrjs.addAll(tempTaskXfjbPrjs);
                        loadMoreAdapter.notifyDataSetChanged();
                    }
                });
            }else{
                loadMoreAdapter.setLoadMore((tempTaskXfjbPrjs.size()==20)?true:false);
                taskXfjbPrjs.addAll(tempTaskXfjbPrjs);
                loadMoreAdapter.notifyDataSetChanged();
            }
        }
        else if("6".equals(mTaskBiz.getId())){
            int offset=this.taskDczfPrjs.size()/20;
            List<TaskDczfPrj> tempTaskDczfPrjs=new ArrayList<>();
            int count= TaskDao.getInstance(mContext.getApplicationContext()).getDczfPrjsFromDb(tempTaskDczfPrjs,mFilterBean,batchFilterList,et_searchkey.getText().toString().trim(),offset,strErr);
            if(count == -1){
                ToastUtil.showMsgInCenterLong(mContext,strErr.toString());
                if(loadMoreAdapter != null){
                    loadMoreAdapter.loadingComplete();
                }
                return;
            }
            // An empty business "6" batch ends loading with load-more off, plus a toast when
            // offline. A non-empty batch goes on to the drone-time request.
            if(tempTaskDczfPrjs.size()==0){
                if(loadMoreAdapter != null || (!mApp.isOnlineLogin() || !ConnectUtil.isNetworkConnected(mContext))){
                    loadMoreAdapter.loadingComplete();
                    if (recyclerView.isComputingLayout()) {
                        recyclerView.post(new Runnable() {
                            @Override
                            public void run() {
                                loadMoreAdapter.setLoadMore((tempTaskDczfPrjs.size()==20)?true:false);
                                taskDczfPrjs.addAll(tempTaskDczfPrjs);
                                loadMoreAdapter.notifyDataSetChanged();
                            }
                        });
                    } else {
                        loadMoreAdapter.setLoadMore((tempTaskDczfPrjs.size()==20)?true:false);
                        taskDczfPrjs.addAll(tempTaskDczfPrjs);
                        loadMoreAdapter.notifyDataSetChanged();
                    }
                }
                if (!mApp.isOnlineLogin()) {
                    ToastUtil.showMsg(mContext, "离线登录状态，不支持使用该功能!");
                } else if (!ConnectUtil.isNetworkConnected(mContext)) {
                    ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
                }
                return;
            }
            // Fetch the latest drone image times of the projects' galleries from the server
            final List<TaskDczfPrj> dczfList=tempTaskDczfPrjs;
            final StringBuilder strGalleryIds = new StringBuilder();
            final HashMap galleryDroneTimeList = new HashMap<>();
            for (TaskDczfPrj myGalleryBean : dczfList) {
                strGalleryIds.append(myGalleryBean.getGalleryId());
                strGalleryIds.append(",");
            }
            if (strGalleryIds.length() > 0) {
                strGalleryIds.deleteCharAt(strGalleryIds.length() - 1);
            }

            if (mProgress == null) {
                mProgress = new ProgressDialog(mContext);
            }
            mProgress.setCancelable(false);
            mProgress.setCanceledOnTouchOutside(false);
            mProgress.setMessage("请稍后...");
            mProgress.show();
            ThreadUtil.runOnSubThreadC(new Runnable() {
                @Override
                public void run() {
                    final boolean getlatesttime = mApp.getSurveyLogic().getDroneTime(strGalleryIds.toString(), galleryDroneTimeList, strErr);
                    ThreadUtil.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (mProgress != null && mProgress.isShowing()) {
                                mProgress.dismiss();
                            }
                            if (getlatesttime) {
                                for (TaskDczfPrj gallery : dczfList) {
                                    if (gallery.getDroneTime() < StringUtil.getLong(String.valueOf(galleryDroneTimeList.get(gallery.getGalleryId())), 0L)) {
                                        gallery.setDroneState(1);
                                        gallery.setDroneTime(StringUtil.getLong(String.valueOf(galleryDroneTimeList.get(gallery.getGalleryId())), 0L));
                                        TaskDao.getInstance(mContext.getApplicationContext())
                                                .updateDroneStateAndTime(mTaskBiz.getId(), gallery.getGalleryId(), gallery.getDroneState(),gallery.getDroneTime(), strErr);
                                        TaskDczfTb tb = new TaskDczfTb();
                                        TaskDao.getInstance(mContext.getApplicationContext()).loadDczfTbsByPrjId(gallery.getId(), tb, strErr);
                                        Constant.checkTaskTbStateAfterInfoChange(
                                                tb, gallery,
                                                TaskDao.getInstance(mContext).getMediaCountByGalleryId2(tb.getId(), strErr));
                                        if (!TaskDao.getInstance(mContext).updateLastModifyTimeById(tb.getBizid(), tb.getId(), String.valueOf(System.currentTimeMillis()), strErr)) {
                                            Log.e("haha", "backBtnClick: " + strErr);
                                        }
                                        gallery.setMyTask(true);
                                        TaskDao.getInstance(mContext).saveDczfPrj(gallery, true,strErr);
                                        TaskDao.getInstance(mContext).insertDczfTb(tb,true, strErr);
                                        TaskDao.getInstance(mContext).loadTbState(gallery,strErr);
                                    }
                                }

                                if (loadMoreAdapter != null) {
                                    loadMoreAdapter.loadingComplete();
                                    if (recyclerView.isComputingLayout()) {
                                        recyclerView.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                loadMoreAdapter.setLoadMore((dczfList.size()==20)?true:false);
                                                taskDczfPrjs.addAll(dczfList);
                                                loadMoreAdapter.notifyDataSetChanged();
                                            }
                                        });

                                    } else {
                                        loadMoreAdapter.setLoadMore((dczfList.size()==20)?true:false);
                                        taskDczfPrjs.addAll(dczfList);
                                        loadMoreAdapter.notifyDataSetChanged();
                                    }
                                }
                                // The tab totals are counted again after the saves, the same way
                                // initDatas does it.
                                tv_dczf_num_all.setText("全部(" +
                                        TaskDao.getInstance(mContext.getApplicationContext())
                                                .getDczfPrjSize2(strErr) + ")");
                                tv_dczf_num_xf.setText("核实任务(" +
                                        TaskDao.getInstance(mContext.getApplicationContext())
                                                .getDczfPrjSize(strErr) + ")");
                                tv_dczf_num_my.setText("我的(" +
                                        TaskDao.getInstance(mContext.getApplicationContext())
                                        .countMyDczfPrj(strErr) + ")");
                            } else {
                                if (loadMoreAdapter != null) {
                                    loadMoreAdapter.loadingComplete();
                                }
                                ToastUtil.showMsgInCenterLong(mContext, strErr.toString());
                            }
                        }
                    });
                }
            });

        }else if("-7".equals(mTaskBiz.getId())){
            // Business "-7" appends with the same batch filters that initDatas used.
            int offset=this.taskLzgdBeans.size()/20;
            List<TaskLzgdBean> tempTaskLzgdBeans=new ArrayList<>();
            int count= TaskDao.getInstance(mContext.getApplicationContext()).getLzgdBeansFromDb(tempTaskLzgdBeans,mFilterBean,batchFilterList,et_searchkey.getText().toString().trim(),offset,strErr);
            if(count == -1){
                ToastUtil.showMsgInCenterLong(mContext,strErr.toString());
                if(loadMoreAdapter != null){
                    loadMoreAdapter.loadingComplete();
                }
                return;
            }
            if(loadMoreAdapter ==null)return;
            loadMoreAdapter.loadingComplete();
            if(recyclerView.isComputingLayout()){
                recyclerView.post(new Runnable() {
                    @Override
                    public void run() {
                        loadMoreAdapter.setLoadMore((tempTaskLzgdBeans.size()==20)?true:false);
                        taskLzgdBeans.addAll(tempTaskLzgdBeans);
                        loadMoreAdapter.notifyDataSetChanged();
                    }
                });
            }else{
                loadMoreAdapter.setLoadMore((tempTaskLzgdBeans.size()==20)?true:false);
                taskLzgdBeans.addAll(tempTaskLzgdBeans);
                loadMoreAdapter.notifyDataSetChanged();
            }
        }else if("7".equals(mTaskBiz.getId())){
            int offset=this.taskJflzBeans.size()/20;
            List<TaskJflzBean> tempTaskJflzBeans=new ArrayList<>();
            int count= TaskDao.getInstance(mContext.getApplicationContext()).queryJflzBeans(tempTaskJflzBeans,mFilterBean,batchFilterList,et_searchkey.getText().toString().trim(),offset,"",strErr);
            if(count == -1){
                ToastUtil.showMsgInCenterLong(mContext,strErr.toString());
                if(loadMoreAdapter != null){
                    loadMoreAdapter.loadingComplete();
                }
                return;
            }
            if(loadMoreAdapter ==null)return;
            loadMoreAdapter.loadingComplete();
            if(recyclerView.isComputingLayout()){
                recyclerView.post(new Runnable() {
                    @Override
                    public void run() {
                        loadMoreAdapter.setLoadMore((tempTaskJflzBeans.size()==20)?true:false);
                        taskJflzBeans.addAll(tempTaskJflzBeans);
                        loadMoreAdapter.notifyDataSetChanged();
                    }
                });
            }else{
                loadMoreAdapter.setLoadMore((tempTaskJflzBeans.size()==20)?true:false);
                taskJflzBeans.addAll(tempTaskJflzBeans);
                loadMoreAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Shows drop for Desc, rise for Asc and the neutral sort icon for any other value.
     */
    private void refreshTimeSortView() {
        switch (timeSortType) {
            case Desc:
                iv_sort_time.setImageResource(R.mipmap.drop);
                break;
            case Asc:
                iv_sort_time.setImageResource(R.mipmap.rise);
                break;
            default:
                iv_sort_time.setImageResource(R.mipmap.sort);
                break;
        }
    }
    /**
     * 刷新筛选条件视图
     */
    private void refreshFilterView() {
        // Shows "筛选" when no real filter is applied, and "有筛选" with the row count otherwise.
        // Filters that only pick a tab do not count: an empty list, a single "我的" or "内业web端下发",
        // or for business "7" a single "图斑" or "房屋", and in each case no selected batch. For
        // example, ["我的"] alone stays plain, while ["我的" plus any chip] shows the count.
        List<BatchFilterBean> list = new ArrayList<>();
        for (BatchFilterBean bean : batchFilterList) {
            if (bean.isSelect())
                list.add(bean);
        }
        //初始化筛选标志
        if ((mFilterBean.getFilters()==null||mFilterBean.getFilters().size()<=0
                ||(mFilterBean.getFilters().size()==1&&(mFilterBean.getFilters().contains("我的")
                ||mFilterBean.getFilters().contains("内业web端下发")))||
                (mFilterBean.getFilters().size()==1&&"7".equals(mTaskBiz.getId())&&(mFilterBean.getFilters().contains("图斑")||mFilterBean.getFilters().contains("房屋"))))
                &&list.size()<=0) {
            tv_filter.setText("筛选");
            tv_filter.setTextColor(Color.parseColor("#333333"));
            tv_filter_num.setVisibility(View.GONE);
        } else {
            tv_filter.setText("有筛选");
            tv_filter.setTextColor(Color.parseColor("#DD590F"));
            // The pending hide is removed first, so the 3-second timer restarts on every refresh.
            handler.removeCallbacks(hideNumView);
            tv_filter_num.setText("共筛选出"+  count  +"条");
            tv_filter_num.setVisibility(View.VISIBLE);
            handler.postDelayed(hideNumView,3000);
        }
    }

    /**
     * Hides the new-message marker, then for business "6" runs the message check, which may show
     * it again.
     */
    private void refreshNewMsgView() {
        view_new_msg.setVisibility(View.GONE);//默认隐藏
        if ("6".equals(mTaskBiz.getId())) {
            initDczfMsgData();
        }
    }

    /**
     * Search is a full reload; initDatas reads the search box text itself.
     */
    private void searchByName() {
        initDatas();
    }

    /**
     * Builds the full-screen share popup for one business "6" record. The archive entry gets a
     * ShareClickListener built with this manager and the popup's views, and the gallery entry
     * opens ShareActivity. hasShape and hasCloud are recomputed first.
     */
    private void showSharePopupWindow(View view, TaskPrj taskPrj, Gallery gallery) {
        popView = LayoutInflater.from(mContext).inflate(R.layout.pop_layout_share, null);
        ImageView iv_share_archive = popView.findViewById(R.id.iv_share_archive);
        View ly_share_archive = popView.findViewById(R.id.ly_share_archive);
        ImageView iv_share_gallery = popView.findViewById(R.id.iv_share_gallery);
        View ly_share_gallery = popView.findViewById(R.id.ly_share_gallery);
        View ly_refresh = popView.findViewById(R.id.ly_refresh);

        View ly_template = popView.findViewById(R.id.ly_template);
        RecyclerView recyclerViewShare = popView.findViewById(R.id.recycler_view_share);
        recyclerViewShare.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
        Button confirm = popView.findViewById(R.id.btn_confirm);
        hasCloud = false;
        hasShape = false;
        // A record has a shape when either shape field is non-empty, and only then is its
        // requestId looked up. hasCloud becomes true at the first cloud service with state 1.
        if ((gallery.getShape() != null && !gallery.getShape().equals("")) || (gallery.getShape1() != null && !gallery.getShape1().equals(""))) {
            //此图斑包含图形
            hasShape = true;

            if (!TextUtils.isEmpty(gallery.getRequestId())) {
                CloudServiceRoot root = new CloudServiceRoot();
                root.setRequestId(gallery.getRequestId());
                if (CloudDbManager.getInstance(mContext).getRootCloudQueryFromDbByRequestId(root, strErr)) {
                    if (CollectionUtil.isNotEmpty(root.getCloudServices())) {
                        for (CloudService cloudService : root.getCloudServices()) {
                            if (cloudService.state == 1) {
                                hasCloud = true;
                                break;
                            }
                        }
                    }
                }
            }
        }
        ly_share_archive.setSelected(false);
        ly_share_archive.setOnClickListener(new ShareClickListener(this,ly_share_archive,ly_refresh,ly_template,taskPrj,gallery, recyclerViewShare, confirm));

        ly_share_gallery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupShareWindow.dismiss();
                if ("6".equals(mTaskBiz.getId())) {
                    ShareActivity.start(mContext, 5, (TaskDczfPrj) taskPrj, (TaskDczfTb) gallery);
                }
            }
        });

        // Tapping the popup's root view closes the popup.
        popView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupShareWindow.dismiss();
            }
        });

        // Focusable so it receives input. ADJUST_RESIZE lets the layout shrink when the keyboard
        // opens, and the popup is shown at the top-left of the given view's window.
        popupShareWindow = new PopupWindow(popView,ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        popupShareWindow.setFocusable(true);
        popupShareWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        popupShareWindow.showAtLocation(view, Gravity.START | Gravity.TOP, 0, 0);
    }

    /**
     * 显示筛选条件界面
     * @param view
     */
    private void showFilterPopWindow(View view) {
        // State filter for business "1": a drop-down list built from stateList. Picking an
        // unselected state makes it the only selected one, stores it in currentState and reloads;
        // the popup closes 50 ms later in either case. On dismiss, the filter label and count show
        // whether any state is selected.
        View contentView = LayoutInflater.from(mContext).inflate(R.layout.task_filter_state_layout, null);
        RecyclerView rv_filter_state = contentView.findViewById(R.id.task_filter_state_recyclerview);
        rv_filter_state.setLayoutManager(new LinearLayoutManager(mContext,LinearLayoutManager.VERTICAL,false));
        PopupWindow popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        TaskPrjStateAdapter adapter = new TaskPrjStateAdapter(stateList);
        adapter.setOnItemClickListener(new TaskPrjStateAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // Tapping the state that is already selected only closes the popup, without
                // reloading.
                if (stateList.get(position).isSel()) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            popupWindow.dismiss();
                        }
                    },50);
                } else {
                    for (TaskState state : stateList) {
                        state.setSel(false);
                    }
                    stateList.get(position).setSel(true);
                    adapter.notifyDataSetChanged();
                    currentState=stateList.get(position);
                    initDatas();
                    // Dismissal is posted 50 ms later through a new Handler created on the click's
                    // thread.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            popupWindow.dismiss();
                        }
                    },50);
                }
            }
        });
        rv_filter_state.setAdapter(adapter);
        contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindow.dismiss();
            }
        });
        // A background drawable is set along with focusable, which PopupWindow needs on older
        // Android versions for touches outside it to dismiss it.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setFocusable(true);
        PopupWindowUtil.showAsDropDown(popupWindow,view);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                iv_filter.setSelected(false);
                boolean hasSelect = false;
                tv_filter.setText("筛选");
                tv_filter.setTextColor(Color.parseColor("#333333"));
                tv_filter_num.setVisibility(View.GONE);

                // Any selected state counts as a filter here, including the first option, so
                // choosing it also shows "有筛选" with the count.
                for (TaskState state:stateList) {
                    if (state.isSel()) {
                        hasSelect=true;
                        break;
                    }
                }
                if (hasSelect) {
                    tv_filter.setText("有筛选");
                    tv_filter.setTextColor(Color.parseColor("#DD590F"));
                    handler.removeCallbacks(hideNumView);
                    tv_filter_num.setText("共筛选出"+  count  +"条");
                    tv_filter_num.setVisibility(View.VISIBLE);
                    handler.postDelayed(hideNumView,3000);
                }

            }
        });
    }

    /**
     * Shows a two-button HighlightMessageDialog with "否" and "是". The listener's callbacks must
     * dismiss it themselves. The size, 0.85 by 0.22, is applied after show.
     */
    private void showConfirmDlg(String msg, HighlightMessageDialog.HighlightDialogListener listener) {
        HighlightMessageDialog dlg = new HighlightMessageDialog(mContext, null, msg, 2);
        dlg.setListener(listener);
        dlg.setButtonTexts("否", "是");
        dlg.show();
        dlg.setSize(0.85, 0.22);
    }

    /**
     * Adds the layout to mUiContainer the first time, building it through initUI when it is null,
     * for example after destroyLayout. Later calls only make it visible again.
     */
    @Override
    protected void addLayout() {
        if (!ViewUtil.checkViewAdded(mUiContainer, mDailyTaskTbListLayout)) {
            if (null == mDailyTaskTbListLayout) {
                initUI();
            }
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            mUiContainer.addView(mDailyTaskTbListLayout, params);
        } else {
            mDailyTaskTbListLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Hides the keyboard and the layout but keeps all data, so showLayoutFromStack can bring the
     * same list back. mContext must be an Activity for the window token lookup.
     */
    @Override
    public void hiddenLayout() {
        InputMethodManager inputmanger = (InputMethodManager) (mContext.getSystemService(Context.INPUT_METHOD_SERVICE));
        inputmanger.hideSoftInputFromWindow(((Activity)mContext).getWindow().getDecorView().getWindowToken(), 0);
        if (null != mDailyTaskTbListLayout) {
            mDailyTaskTbListLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Releases everything tied to one showing: it removes the view, disposes the Rx work,
     * unregisters the receivers and resets the business, filters, sort, state options and batch
     * selections. After this, showLayout has to be followed by setData again before the list can
     * be used.
     */
    @Override
    public void destroyLayout() {
        InputMethodManager inputmanger = (InputMethodManager) (mContext.getSystemService(Context.INPUT_METHOD_SERVICE));
        inputmanger.hideSoftInputFromWindow(((Activity)mContext).getWindow().getDecorView().getWindowToken(), 0);
        if (null != mDailyTaskTbListLayout) {
            mUiContainer.removeView(mDailyTaskTbListLayout);
            mDailyTaskTbListLayout = null;
        }
        if (null != compositeDisposable) {
            compositeDisposable.dispose();
            compositeDisposable = null;
        }
        unregistBroadcast();
        mTaskBiz = null;
        mTaskPrj = null;
        loadMoreAdapter = null;
        commonAdapter = null;
        timeSortType = DEF_TIME_SORTTYPE;//默认降序
        currentState = null;
        stateList = null;
        mFilterBean = null;
        wjbsFilterViews.clear();
        rcxcFilterViews.clear();
        xmjgFilterViews.clear();
        xfjbFilterViews.clear();
        dczfFilterViews.clear();
        count = 0;
        batchFilterList.clear();
        selectBatchFilterList.clear();
    }

    /**
     * Visible only while the layout exists and has not been hidden.
     */
    @Override
    protected boolean isVisible() {
        return null != mDailyTaskTbListLayout && mDailyTaskTbListLayout.getVisibility() == View.VISIBLE;
    }

    /**
     * Unregisters each receiver that is registered and sets it to null, so a second call does
     * nothing and initBroadcast can register fresh ones later.
     */
    private void unregistBroadcast() {
        if (mUploadBroadcastReceiver != null) {
            this.mContext.unregisterReceiver(mUploadBroadcastReceiver);
            mUploadBroadcastReceiver = null;
        }
        if (mAddBroadcastReceiver != null) {
            this.mContext.unregisterReceiver(mAddBroadcastReceiver);
            mAddBroadcastReceiver = null;
        }
        if (mDczfMsgBroadcastReceiver != null) {
            this.mContext.unregisterReceiver(mDczfMsgBroadcastReceiver);
            mDczfMsgBroadcastReceiver = null;
        }

    }

    /**
     * Destroys this screen before BaseLayout handles the back navigation.
     */
    @Override
    public void backBtnClick() {
        destroyLayout();
        super.backBtnClick();
    }


    /**
     * Handles the filter panel. Reset clears the chips and batches of the current business, the
     * R.id.ok branch turns the selected chips into mFilterBean filters and reloads, each chip id
     * flips its own selection, and the section titles expand or collapse their content.
     */
    @Override
    public void onClick(View view) {

        int id = view.getId();

        // Reset changes only the panel; the applied filters stay until the R.id.ok branch runs.
        if (R.id.reset == id) {
            //选择列表重置
            if ("2".equals(mTaskBiz.getId())) {
                for (View filterView : wjbsFilterViews) {
                    filterView.setSelected(false);
                }
            } else if ("3".equals(mTaskBiz.getId())) {
                for (View filterView : rcxcFilterViews) {
                    filterView.setSelected(false);
                }
            } else if ("4".equals(mTaskBiz.getId())) {
                for (View filterView : xmjgFilterViews) {
                    filterView.setSelected(false);
                }
            } else if ("5".equals(mTaskBiz.getId())) {
                for (View filterView : xfjbFilterViews) {
                    filterView.setSelected(false);
                }
            } else if ("6".equals(mTaskBiz.getId()) || "-7".equals(mTaskBiz.getId()) || "7".equals(mTaskBiz.getId())) {
                for (View filterView : dczfFilterViews) {
                    filterView.setSelected(false);
                }
            }
            //批次列表重置
            for (BatchFilterBean bean : batchFilterList) {
                bean.setSelect(false);
            }
            if (batchFilterAdapter != null) {
                batchFilterAdapter.notifyDataSetChanged();
            }

        } else if (R.id.ok == id) {
            //选择列表确定
            if ("2".equals(mTaskBiz.getId())) {

                wjbsFilterStr.clear();
                for (View filterView : wjbsFilterViews) {
                    if (filterView.isSelected()) {
                        wjbsFilterStr.add(((TextView) filterView).getText().toString().trim());
                    }
                }
                mFilterBean.setFilters(wjbsFilterStr);
            } else if ("3".equals(mTaskBiz.getId())) {
                rcxcFilterStr.clear();
                for (View filterView : rcxcFilterViews) {
                    if (filterView.isSelected()) {
                        rcxcFilterStr.add(((TextView) filterView).getText().toString().trim());
                    }
                }
                mFilterBean.setFilters(rcxcFilterStr);
            } else if ("4".equals(mTaskBiz.getId())) {
                xmjgFilterStr.clear();
                for (View filterView : xmjgFilterViews) {
                    if (filterView.isSelected()) {
                        xmjgFilterStr.add(((TextView) filterView).getText().toString().trim());
                    }
                }
                mFilterBean.setFilters(xmjgFilterStr);
            } else if ("5".equals(mTaskBiz.getId())) {
                xfjbFilterStr.clear();
                for (View filterView : xfjbFilterViews) {
                    if (filterView.isSelected()) {
                        xfjbFilterStr.add(((TextView) filterView).getText().toString().trim());
                    }
                }
                mFilterBean.setFilters(xfjbFilterStr);
            } else if ("6".equals(mTaskBiz.getId()) || "-7".equals(mTaskBiz.getId())) {
                // "我的" goes first and is then followed by the chip texts in list order, since it
                // is set by the my tab rather than by a chip.
                boolean isMy = false;
                if (mFilterBean != null && mFilterBean.getFilters() != null) {
                    isMy = mFilterBean.getFilters().contains("我的");
                }
                dczfFilterStr.clear();
                if (isMy) {
                    dczfFilterStr.add("我的");
                }

                for (View filterView : dczfFilterViews) {
                    if (filterView.isSelected()) {
                        dczfFilterStr.add(((TextView) filterView).getText().toString().trim());
                    }
                }
                mFilterBean.setFilters(dczfFilterStr);

            } else if ("7".equals(mTaskBiz.getId())) {
                dczfFilterStr.clear();
                for (View filterView : dczfFilterViews) {
                    if (filterView.isSelected()) {
                        dczfFilterStr.add(((TextView) filterView).getText().toString().trim());
                    }
                }
                // For business "7", chips A and B with the house tab selected give [A, B, "房屋"].
                if (view_dczf_all.isSelected()) {
                    dczfFilterStr.add("图斑");
                } else if (view_dczf_my.isSelected()) {
                    dczfFilterStr.add("房屋");
                }
                mFilterBean.setFilters(dczfFilterStr);
            }
            filterFrame.setVisibility(View.GONE);
            initDatas();
            // Runs after initDatas, so the count shown comes from the new query.
            refreshFilterView();

        } else if (R.id.tv_qtstgnq == id) {
            tv_qtstgnq.setSelected(!tv_qtstgnq.isSelected());
        } else if (R.id.tv_zyhd == id) {
            tv_zyhd.setSelected(!tv_zyhd.isSelected());
        } else if (R.id.tv_zrbhq == id) {
            tv_zrbhq.setSelected(!tv_zrbhq.isSelected());
        } else if (R.id.tv_yyssybhq == id) {
            tv_yyssybhq.setSelected(!tv_yyssybhq.isSelected());
        } else if (R.id.tv_sdgy == id) {
            tv_sdgy.setSelected(!tv_sdgy.isSelected());
        } else if (R.id.tv_slgy == id) {
            tv_slgy.setSelected(!tv_slgy.isSelected());
        } else if (R.id.tv_hygy == id) {
            tv_hygy.setSelected(!tv_hygy.isSelected());
        } else if (R.id.tv_gjgy == id) {
            tv_gjgy.setSelected(!tv_gjgy.isSelected());
        } else if (R.id.tv_dzgy == id) {
            tv_dzgy.setSelected(!tv_dzgy.isSelected());
        } else if (R.id.tv_tdzzxm == id) {
            tv_tdzzxm.setSelected(!tv_tdzzxm.isSelected());
        } else if (R.id.tv_kswfxc == id) {
            tv_kswfxc.setSelected(!tv_kswfxc.isSelected());
        } else if (R.id.tv_tdwfxc == id) {
            tv_tdwfxc.setSelected(!tv_tdwfxc.isSelected());
        } else if (R.id.tv_phjgxm == id) {
            tv_phjgxm.setSelected(!tv_phjgxm.isSelected());
        } else if (R.id.tv_clbzdxc == id) {
            tv_clbzdxc.setSelected(!tv_clbzdxc.isSelected());
        } else if (R.id.tv_nmjfxm == id) {
            tv_nmjfxm.setSelected(!tv_nmjfxm.isSelected());
        } else if (R.id.tv_whs == id) {
            tv_whs.setSelected(!tv_whs.isSelected());
        } else if (R.id.tv_wyxz == id) {
            tv_wyxz.setSelected(!tv_wyxz.isSelected());
        } else if (R.id.tv_wjbs_xfzr == id) {
            tv_wjbs_xfzr.setSelected(!tv_wjbs_xfzr.isSelected());
        } else if (R.id.tv_wjbs_wyxz == id) {
            tv_wjbs_wyxz.setSelected(!tv_wjbs_wyxz.isSelected());
        } else if (R.id.tv_wwt == id) {
            tv_wwt.setSelected(!tv_wwt.isSelected());
        } else if (R.id.tv_ywt == id) {
            tv_ywt.setSelected(!tv_ywt.isSelected());
        } else if (R.id.tv_wdc == id) {
            tv_wdc.setSelected(!tv_wdc.isSelected());
        } else if (R.id.tv_ydc == id) {
            tv_ydc.setSelected(!tv_ydc.isSelected());
        } else if (R.id.tv_bcdtj == id) {
            tv_bcdtj.setSelected(!tv_bcdtj.isSelected());
        } else if (R.id.tv_ytj == id) {
            tv_ytj.setSelected(!tv_ytj.isSelected());
        } else if (R.id.tv_xf == id) {
            tv_xf.setSelected(!tv_xf.isSelected());
        } else if (R.id.tv_fjmsq == id) {
            tv_fjmsq.setSelected(!tv_fjmsq.isSelected());
        } else if (R.id.tv_dczf_my == id) {
            tv_dczf_my.setSelected(!tv_dczf_my.isSelected());
        } else if (R.id.tv_dczf_all == id) {
            tv_dczf_all.setSelected(!tv_dczf_all.isSelected());
        } else if (R.id.tv_dczf_nyxf == id) {
            tv_dczf_nyxf.setSelected(!tv_dczf_nyxf.isSelected());
        } else if (R.id.tv_dczf_wtj == id) {
            tv_dczf_status_wtj.setSelected(!tv_dczf_status_wtj.isSelected());
        } else if (R.id.tv_dczf_ytj == id) {
            tv_dczf_status_ytj.setSelected(!tv_dczf_status_ytj.isSelected());
        } else if (R.id.tv_dczf_wyxz == id) {
            tv_dczf_wyxz.setSelected(!tv_dczf_wyxz.isSelected());
        } else if (R.id.tv_dczf_wyxs == id) {
            tv_dczf_wyxs.setSelected(!tv_dczf_wyxs.isSelected());
        } else if (R.id.tv_dczf_wdc == id) {
            tv_dczf_status_wdc.setSelected(!tv_dczf_status_wdc.isSelected());
        } else if (R.id.tv_dczf_ydc == id) {
            tv_dczf_status_ydc.setSelected(!tv_dczf_status_ydc.isSelected());
        } else if (R.id.tv_dczf_bcdc == id) {
            tv_dczf_status_bcdc.setSelected(!tv_dczf_status_bcdc.isSelected());
        } else if (R.id.tv_lzgd_type_tb == id) {
            tv_lzgd_type_tb.setSelected(!tv_lzgd_type_tb.isSelected());
            if (tv_lzgd_type_tb.isSelected()) {
                tv_lzgd_type_fw.setSelected(false);
            }
        } else if (R.id.tv_lzgd_type_fw == id) {
            tv_lzgd_type_fw.setSelected(!tv_lzgd_type_fw.isSelected());
            if (tv_lzgd_type_fw.isSelected()) {
                tv_lzgd_type_tb.setSelected(false);
            }
        } else if (R.id.tv_jflz_is_reset == id) {
            tv_jflz_is_reset.setSelected(!tv_jflz_is_reset.isSelected());
        } else if (R.id.tv_jflz_not_reset == id) {
            tv_jflz_not_reset.setSelected(!tv_jflz_not_reset.isSelected());
        } else if (R.id.tv_jflz_ytb == id) {
            tv_jflz_ytb.setSelected(!tv_jflz_ytb.isSelected());
        } else if (R.id.filter_frame == id) {
            if (filterFrame.getVisibility() == View.VISIBLE) {
                filterFrame.setVisibility(View.GONE);
            }
        } else if (R.id.ly_title_dczf_batch == id) {
            if (ly_content_dczf_batch.getVisibility() == View.VISIBLE) {
                ly_content_dczf_batch.setVisibility(View.GONE);
                iv_dczf_batch.setImageResource(R.drawable.arror_down);
            } else {
                ly_content_dczf_batch.setVisibility(View.VISIBLE);
                iv_dczf_batch.setImageResource(R.drawable.arror_up);
            }
        } else if (R.id.ly_title_dczf_status == id) {
            if (ly_content_dczf_status_dc.getVisibility() == View.VISIBLE) {
                ly_content_dczf_status_dc.setVisibility(View.GONE);
                iv_dczf_status_dc.setImageResource(R.drawable.arror_down);
            } else {
                ly_content_dczf_status_dc.setVisibility(View.VISIBLE);
                iv_dczf_status_dc.setImageResource(R.drawable.arror_up);
            }
        } else if (R.id.ly_title_dczf_status_tj == id) {
            if (ly_content_dczf_status_tj.getVisibility() == View.VISIBLE) {
                ly_content_dczf_status_tj.setVisibility(View.GONE);
                iv_dczf_status_tj.setImageResource(R.drawable.arror_down);
            } else {
                ly_content_dczf_status_tj.setVisibility(View.VISIBLE);
                iv_dczf_status_tj.setImageResource(R.drawable.arror_up);
            }
        } else if (R.id.ly_title_dczf_sjly == id) {
            if (ly_content_dczf_sjly.getVisibility() == View.VISIBLE) {
                ly_content_dczf_sjly.setVisibility(View.GONE);
                iv_level_dczf_sjly.setImageResource(R.drawable.arror_down);
            } else {
                ly_content_dczf_sjly.setVisibility(View.VISIBLE);
                iv_level_dczf_sjly.setImageResource(R.drawable.arror_up);
            }
        } else if (R.id.ly_title_jflz_reset == id) {
            if (ly_content_jflz_reset.getVisibility() == View.VISIBLE) {
                ly_content_jflz_reset.setVisibility(View.GONE);
                iv_level_jflz_reset.setImageResource(R.drawable.arror_down);
            } else {
                ly_content_jflz_reset.setVisibility(View.VISIBLE);
                iv_level_jflz_reset.setImageResource(R.drawable.arror_up);
            }
        } else if (R.id.ly_title_dczf_tasktype == id) {
            if (ly_content_dczf_tasktype.getVisibility() == View.VISIBLE) {
                ly_content_dczf_tasktype.setVisibility(View.GONE);
                iv_dczf_tasktype.setImageResource(R.drawable.arror_down);
            } else {
                ly_content_dczf_tasktype.setVisibility(View.VISIBLE);
                iv_dczf_tasktype.setImageResource(R.drawable.arror_up);
            }
        }
    }


    /**
     * Public reload hook for other screens; it does the same as initDatas.
     */
    public void refreshDatas() {
        initDatas();
    }



    /**
     * Entry point after showLayout. It stores the business, project and filter, asks MainActivity
     * to fetch messages for the business, and sets the title, search hint, tabs, create button and
     * filter sections. It gives businesses "6", "-7" and "7" a default filter when none is set,
     * then builds the adapter, loads the first page and processes offline-created data.
     */
    public void setData(TaskBiz taskBiz,TaskPrj taskPrj, FilterBean filterBean) {
        this.mTaskBiz = taskBiz;
        this.mTaskPrj = taskPrj;
        this.mFilterBean = filterBean;

        MainActivity activity = (MainActivity) mContext;
        activity.fetchMessagesAsync(taskBiz.getId(),false);

        // Type 0 titles the screen with the business name. Any other type needs a non-null project
        // for its name.
        if(taskBiz.getType() == 0){
            tv_title.setText(StringUtil.getString(mTaskBiz.getName(),""));
        }
        else{
            tv_title.setText(StringUtil.getString(mTaskPrj.getPrjName(),""));
        }

        if("5".equals(taskBiz.getId())){
            et_searchkey.setHint("请输入编号");
        }
        else if("6".equals(taskBiz.getId())){
            et_searchkey.setHint("请输入项目名称或项目位置");
        }
        else if("1".equals(taskBiz.getId())){
            et_searchkey.setHint("请输入图斑编号");
        }
        else if("-7".equals(taskBiz.getId())||"7".equals(taskBiz.getId())){
            et_searchkey.setHint("请输入编号");
        }
        else{
            et_searchkey.setHint("请输入名称");
        }

        // Business "6" hides the sort and the all tab. With no filters it defaults to "内业web端下发"
        // and selects the xf tab.
        if("6".equals(taskBiz.getId())){
            view_sort_time.setVisibility(View.GONE);

            view_dczf_all.setVisibility(View.GONE);
            view_dczf_xf.setVisibility(View.VISIBLE);
            view_dczf_my.setVisibility(View.VISIBLE);

            tv_submit.setText("成果提交");

            if(mFilterBean == null || CollectionUtil.isEmpty(mFilterBean.getFilters())){
                if(mFilterBean == null){
                    mFilterBean = new FilterBean();
                }
                if(mFilterBean.getFilters() ==null){
                    List<String> filters = new ArrayList<>();
                    filters.add("内业web端下发");
                    mFilterBean.setFilters(filters);
                }
                if(mFilterBean.getFilters().size()  == 0) {
                    mFilterBean.getFilters().add("内业web端下发");
                }
                view_dczf_all.setSelected(false);
                view_dczf_xf.setSelected(true);
                view_dczf_my.setSelected(false);
            }
            else{
                if(mFilterBean.getFilters().contains(mContext.getResources().getString(R.string.str_dczf_filter_my))){
                    view_dczf_all.setSelected(false);
                    view_dczf_xf.setSelected(false);
                    view_dczf_my.setSelected(true);
                }
                else if(mFilterBean.getFilters().contains("内业web端下发")){
                    view_dczf_all.setSelected(false);
                    view_dczf_xf.setSelected(true);
                    view_dczf_my.setSelected(false);
                }
            }
        }
        else if("-7".equals(taskBiz.getId())){
            view_sort_time.setVisibility(View.GONE);

            view_dczf_all.setVisibility(View.VISIBLE);
            view_dczf_xf.setVisibility(View.GONE);
            view_dczf_my.setVisibility(View.VISIBLE);

            tv_submit.setText("成果提交");

            if(mFilterBean == null || CollectionUtil.isEmpty(mFilterBean.getFilters())){
                if(mFilterBean == null){
                    mFilterBean = new FilterBean();
                }
                if(mFilterBean.getFilters() ==null){
                    List<String> filters = new ArrayList<>();
                    mFilterBean.setFilters(filters);
                }
                view_dczf_all.setSelected(true);
                view_dczf_xf.setSelected(false);
                view_dczf_my.setSelected(false);
            }
            else{
                if(mFilterBean.getFilters().contains(mContext.getResources().getString(R.string.str_dczf_filter_my))){
                    view_dczf_all.setSelected(false);
                    view_dczf_xf.setSelected(false);
                    view_dczf_my.setSelected(true);
                }
                else if(mFilterBean.getFilters().contains("内业web端下发")){
                    view_dczf_all.setSelected(false);
                    view_dczf_xf.setSelected(true);
                    view_dczf_my.setSelected(false);
                }
            }
        }
        else if("7".equals(taskBiz.getId())){
            // Business "7" removes the lzgd type chips from the shared dczf chip list, so reset,
            // the R.id.ok branch and the panel's selection pass ignore them.
            dczfFilterViews.remove(tv_lzgd_type_tb);
            dczfFilterViews.remove(tv_lzgd_type_fw);

            view_sort_time.setVisibility(View.GONE);

            view_dczf_all.setVisibility(View.VISIBLE);
            view_dczf_xf.setVisibility(View.GONE);
            view_dczf_my.setVisibility(View.VISIBLE);

            tv_submit.setText("成果提交");
            if(mFilterBean == null || CollectionUtil.isEmpty(mFilterBean.getFilters())){
                if(mFilterBean == null){
                    mFilterBean = new FilterBean();
                }
                if(mFilterBean.getFilters() ==null){
                    List<String> filters = new ArrayList<>();
                    mFilterBean.setFilters(filters);
                }
                view_dczf_all.setSelected(true);
                view_dczf_xf.setSelected(false);
                view_dczf_my.setSelected(false);
            }
            else{
                if(mFilterBean.getFilters().contains("图斑")){
                    view_dczf_all.setSelected(true);
                    view_dczf_xf.setSelected(false);
                    view_dczf_my.setSelected(false);
                }
                else if(mFilterBean.getFilters().contains("房屋")){
                    view_dczf_all.setSelected(false);
                    view_dczf_xf.setSelected(false);
                    view_dczf_my.setSelected(true);
                }
                else if(mFilterBean.getFilters().contains("内业web端下发")){
                    view_dczf_all.setSelected(false);
                    view_dczf_xf.setSelected(true);
                    view_dczf_my.setSelected(false);
                }
            }
        }
        else{
            // The other businesses use the time sort and show no tabs.
            view_sort_time.setVisibility(View.VISIBLE);

            view_dczf_all.setVisibility(View.GONE);
            view_dczf_xf.setVisibility(View.GONE);
            view_dczf_my.setVisibility(View.GONE);
            view_dczf_divider.setVisibility(View.GONE);

            tv_submit.setText("提交成果");

        }

        // canAddTb decides whether the create button shows at all.
        if(taskBiz.canAddTb()) {
            view_new.setVisibility(View.VISIBLE);
            if(taskBiz.getId() != null && "5".equals(taskBiz.getId())){
                tv_new.setText("新增信访记录");
            }
            else {
                tv_new.setText("新增地块");
            }
        }else{
            view_new.setVisibility(View.GONE);
        }

        // Runs before the first load, so count here is whatever the previous load left: 0 after
        // destroyLayout.
        refreshFilterView();

        // The adapter must exist before initDatas, which notifies loadMoreAdapter.
        initRecycler();


        initDatas();

        // Business "-7" shows the lzgd type section, and business "7" shows the jflz sections
        // instead; the others hide both.
        if("-7".equals(taskBiz.getId())){
            ly_title_lzgd_type.setVisibility(View.VISIBLE);
            ly_content_lzgd_type.setVisibility(View.VISIBLE);

            view_jflz_ytb.setVisibility(View.GONE);
            ly_title_jflz_reset.setVisibility(View.GONE);
            ly_content_jflz_reset.setVisibility(View.GONE);

            tv_new.setText("新增房屋");
        }
        else if("7".equals(taskBiz.getId()))
        {
            ly_title_lzgd_type.setVisibility(View.GONE);
            ly_content_lzgd_type.setVisibility(View.GONE);


            view_jflz_ytb.setVisibility(View.VISIBLE);
            ly_title_jflz_reset.setVisibility(View.VISIBLE);
            ly_content_jflz_reset.setVisibility(View.VISIBLE);

            tv_new.setText("新增房屋");
        }
        else {
            ly_title_lzgd_type.setVisibility(View.GONE);
            ly_content_lzgd_type.setVisibility(View.GONE);

            view_jflz_ytb.setVisibility(View.GONE);
            ly_title_jflz_reset.setVisibility(View.GONE);
            ly_content_jflz_reset.setVisibility(View.GONE);

            tv_new.setText("新增地块");
        }

        // Only business "7" shows the task type section.
        if("7".equals(taskBiz.getId())){
            ly_title_dczf_tasktype.setVisibility(View.VISIBLE);
            ly_content_dczf_tasktype.setVisibility(View.VISIBLE);
        }
        else {
            ly_title_dczf_tasktype.setVisibility(View.GONE);
            ly_content_dczf_tasktype.setVisibility(View.GONE);
        }

        // Runs last for every business. It does nothing unless online with business "7" projects
        // that lack a region code, and it reloads the list when it finishes.
        handleOfflineData();
    }

    @Override
    public void showLayout() {
        // BaseLayout's showLayout runs first, then the view is added or made visible; setData must
        // follow.
        super.showLayout();
        addLayout();
    }

    @Override
    public void showLayoutFromStack() {
        // Returning from the stack only adds or shows the existing layout again, and the data is
        // not reloaded.
        addLayout();
    }

}
