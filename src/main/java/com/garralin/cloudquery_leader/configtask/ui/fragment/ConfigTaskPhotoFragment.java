/*
 * Shows and manages the media attached to one record of a configured task: a four-column grid of
 * photos, videos, drone results and 3D tile packages, and a full-screen pager for enlarging them.
 * Media come from the local task database, filtered by the record's f_id, or in online preview
 * from a list handed in. Drone results are fetched on a worker thread, written back to the
 * database and appended on the UI thread. The grid list medias and the pager list noTakePicMedias
 * are shared by both adapters, the arrows, the cloud toggle, saving and deletion, so each change
 * to them is followed by notifying the adapters. onCreateView must run initView, initRecycler,
 * initPagerAdapter and initDatas in that order, because each step uses views or adapters set up by
 * the step before it.
 */
package com.garralin.cloudquery_leader.configtask.ui.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;
import androidx.core.content.ContextCompat;

import com.alibaba.fastjson.JSON;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.garralin.cloudquery_gansu.R;
import com.garralin.cloudquery_leader.MainActivity;
import com.garralin.cloudquery_leader.app.SurveyApp;
import com.garralin.cloudquery_leader.configtask.camera.ConfigTaskSelfCameraActivity;
import com.garralin.cloudquery_leader.configtask.db.ConfigTaskDataManager;
import com.garralin.cloudquery_leader.configtask.db.ConfigTaskDataManagerFactory;
import com.garralin.cloudquery_leader.configtask.db.auto.ConfigTaskGroupFactory;
import com.garralin.cloudquery_leader.configtask.db.auto.helper.ConfigTaskGroupHelper;
import com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskInfo;
import com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskTuban;
import com.garralin.cloudquery_leader.configtask.db.bean.ListShowConfigInfo;
import com.garralin.cloudquery_leader.configtask.db.bean.TaskField;
import com.garralin.cloudquery_leader.dailytask.fragment.base.BasePhotoFragment;
import com.garralin.cloudquery_leader.gallery.bean.FlyResult;
import com.garralin.cloudquery_leader.gallery.bean.Media;
import com.garralin.cloudquery_leader.nicevideoplayer.NiceVideoPlayer;
import com.garralin.cloudquery_leader.nicevideoplayer.TxVideoPlayerController;
import com.garralin.cloudquery_leader.nicevideoplayer.VideoPlayProgressListener;
import com.garralin.cloudquery_leader.permission.annotation.Permission;
import com.garralin.cloudquery_leader.permission.annotation.PermissionCancel;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.ConnectUtil;
import com.garralin.cloudquery_leader.util.DensityUtil;
import com.garralin.cloudquery_leader.util.FileUtil;
import com.garralin.cloudquery_leader.util.IUnZipProgress;
import com.garralin.cloudquery_leader.util.RxJavaUtil;
import com.garralin.cloudquery_leader.util.SharedPrefrencesUtil;
import com.garralin.cloudquery_leader.util.StringUtil;
import com.garralin.cloudquery_leader.util.ThreadUtil;
import com.garralin.cloudquery_leader.util.TimeUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.cloudquery_leader.util.UAVutil;
import com.garralin.cloudquery_leader.util.ZipUtils;
import com.garralin.cloudquery_leader.view.HighlightMessageDialog;
import com.garralin.cloudquery_leader.view.ViewPagerFix;
import com.garralin.cloudquery_leader.widget.scroll.ScrollLayout;
import com.github.chrisbanes.photoview.PhotoView;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;
import io.reactivex.android.schedulers.AndroidSchedulers;

import app.download.DownloadCallback;
import app.download.FileDownloader;

import app.recycler.ItemViewHolder;
import app.util.WaterMarkTransform;

/**
 * The overridden hooks onBackPhotoClick, onSavePhotoClick, onDelPhotoClick, onScrollChange,
 * checkChange and resetChange are declared higher in the type hierarchy. Most mutable state lives
 * in fields that the UI thread and worker runnables both touch. Field work is handed back to the
 * UI thread through ThreadUtil.runOnUiThread or a main-thread Observable before any list or view
 * is changed.
 */
public class ConfigTaskPhotoFragment extends BasePhotoFragment {
    /**
     * Arrow buttons of the full-screen viewer. Their visibility is set from the pager position in
     * onPageSelected and again when a grid tile opens the viewer, so the first page hides the left
     * arrow and the last page hides the right one.
     */
    private ImageView rightImg;
    private ImageView leftImg;
    /**
     * Zoomable image inside showLayout. It is loaded only when a grid tile opens the viewer. Pager
     * pages build their own PhotoView or video player in PhotoPagerAdapter.instantiateItem.
     */
    private PhotoView showImg;
    /**
     * Container of the full-screen viewer. It is visible only while the grid is hidden, and the
     * swap happens on tile click, on back and after deletion. Video progress listeners test its
     * visibility to find out whether the viewer is open.
     */
    private RelativeLayout showLayout;
    /**
     * Pager over noTakePicMedias, moved by setCurrentItem from the arrow buttons and the grid
     * click. initView calls setSlide(false) on it.
     */
    private ViewPagerFix viewImgVp;

    private static final String F_ID = "f_id";
    private static final String F_REQUESTID = "f_requestId";
    private static final String F_SHAPE = "f_shape";
    private static final String F_SHAPE1 = "f_shape1";
    private static final String F_STATUS = "f_status";
    /**
     * Request code for the in-app camera. It is passed to startActivityForResult and also put into
     * the intent as the "request_code" extra, so the broadcast receiver below can read it back and
     * route a result into onActivityResult.
     */
    private static final int TAKE_MEDIO = 10003;
    private static final int SHOW_VIDEO = 10004;//点击放大视频时的请求码
    /**
     * Date-only pattern used to label cloud tiles with their capture day. It is read only from the
     * grid adapter's bind, which runs on the UI thread.
     */
    private static SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
    private RecyclerView mediasRecycler;
    /**
     * Set from getActivity() in onCreateView. Toasts, Glide loads and dialogs before that point
     * would get null.
     */
    private Context mContext;
    /**
     * One wait dialog shared by the 3D download and the cloud fetch. It is created lazily as not
     * cancelable and not closable by touching outside, so only code can dismiss it: the download's
     * progress or error callbacks, or the cloud fetch result.
     */
    private ProgressDialog mProgress;
    private final int REQUEST_PICK_IMAGE = 2;   //相册图片请求码

    private SurveyApp mApp;
    private ConfigTaskInfo taskInfo;

    /**
     * Values of five fields of the current record, filled by the constructor and setTuban. f_id is
     * the gallery id keying every media query, camera launch, drone call and cloud fetch. f_shape1
     * is preferred over f_shape whenever a shape is needed. A key whose field is absent reads as
     * null.
     */
    private Map<String, String> tuBanKeyValue = new HashMap<>();
    private com.wenld.multitypeadapter.CommonAdapter<Media> mediaAdapter;

    /**
     * Grid items in display order. The take-photo placeholder sits at index 0 and the cloud toggle
     * tile is kept last. Cloud media are inserted at size() - 1, which relies on that last slot.
     */
    private List<Media> medias = new ArrayList<>();
    /**
     * Subset of type-1 photos. It is cleared, filled and pruned on delete alongside the other
     * lists.
     */
    private List<Media> photos = new ArrayList<>();
    /**
     * Items the full-screen pager can show, excluding the placeholder tiles. A pager position is
     * an index into this list, so the arrows, onPageSelected and the grid click all look items up
     * here.
     */
    private List<Media> noTakePicMedias = new ArrayList<>();
    /**
     * Error sink handed to database and network calls, which append failure text. Its contents are
     * shown in toasts after a failed call.
     */
    private StringBuffer error = new StringBuffer();

    /**
     * Empty placeholder that stands for the take-photo tile. Tiles are told apart by equals
     * against these placeholders, both when binding cells and when dispatching clicks.
     */
    private Media takeMedia = new Media();

    /**
     * Placeholder tiles for the after-remediation photo (launched with type-type 102) and for the
     * drone app launch.
     */
    private Media takeMediaAfter = new Media();
    private Media takeMediaPlane = new Media();

    private Media mediaFlyResult = new Media();
    /**
     * Media built from the latest drone results by setFlyResults. Its size is sent to the camera
     * as drone_num.
     */
    private List<Media> mediaFlyResults = new ArrayList<>();

    /**
     * List handed in for online preview. Only its photos (type 1) and videos (type 2) are shown.
     */
    private List<Media> onlineMedias = new ArrayList<>();
    private PhotoPagerAdapter photoAdapter;
    /**
     * Item currently open in the viewer. It is set by the grid click, by pager selection and by
     * the arrows, and cleared after a deletion. Save and delete act on it.
     */
    private Media showMedia;
    private ConfigTaskTuban tuban;
    private ScrollLayout scrollLayout;

    private String dbPath;
    /**
     * Data access for this task's table in the database at dbPath, bound to the record's field
     * list in the constructor.
     */
    private ConfigTaskDataManager dataManager;

    /**
     * Placeholder for the expand/collapse-cloud tile. It is kept last in medias, except when
     * f_remark is "dcwy", where the tile is left out entirely.
     */
    private Media zoomCloudMedia = new Media();
    /**
     * Cache of cloud media. It is filled from the server on the first expand and removed from the
     * lists on collapse but kept, so a later expand reuses it without a network call.
     */
    private List<Media> cloudMedias = new ArrayList<>();
    /**
     * True while cloud media are in the lists. It picks the cloud tile's icon and word, and stops
     * a second expand from inserting the cache twice.
     */
    private boolean showCloud = false;

    /**
     * Read-only mode: media come from onlineMedias and download URLs, the action tiles are not
     * added, the save button is hidden and zoomCloudMedia returns at once.
     */
    private boolean mIsOnlinePreview;

    /**
     * Android recreates fragments through a public no-argument constructor. An instance built this
     * way has no task, record, database or app set, and those fields stay null.
     */
    public ConfigTaskPhotoFragment() {
    }

    /**
     * Stores the task, record and database path and builds the data manager for the task table and
     * the record's fields. It caches five key values: four are cast to String, so a non-String
     * value throws ClassCastException, while f_status goes through String.valueOf, so a number
     * such as 3 is stored as "3". Null values are stored as null.
     */
    @SuppressLint({"NewApi", "ValidFragment"})
    public ConfigTaskPhotoFragment(SurveyApp mApp, ScrollLayout scrollLayout,
                                   ConfigTaskInfo taskInfo, ConfigTaskTuban tuban, String dbPath, boolean mIsOnlinePreview, List<Media> onlineMedias) {
        this.mApp = mApp;
        this.taskInfo = taskInfo;
        this.tuban = tuban;
        this.dbPath = dbPath;
        this.onlineMedias = onlineMedias;
        this.dataManager = ConfigTaskDataManagerFactory.getConfigTaskDataManager(getActivity(), dbPath,
                taskInfo.f_tablename, tuban.getTaskFields());

        List<TaskField> fieldInfos = tuban.getTaskFields();
        tuBanKeyValue.clear();
        for (TaskField fieldInfo : fieldInfos) {
            if (fieldInfo.f_fieldname.equals("f_id")) {
                tuBanKeyValue.put("f_id", fieldInfo.getValue() == null ? null : (String) fieldInfo.getValue());
            } else if (fieldInfo.f_fieldname.equals("f_shape")) {
                tuBanKeyValue.put("f_shape", fieldInfo.getValue() == null ? null : (String) fieldInfo.getValue());
            } else if (fieldInfo.f_fieldname.equals("f_shape1")) {
                tuBanKeyValue.put("f_shape1", fieldInfo.getValue() == null ? null : (String) fieldInfo.getValue());
            } else if (fieldInfo.f_fieldname.equals("f_requestId")) {
                tuBanKeyValue.put("f_requestId", fieldInfo.getValue() == null ? null : (String) fieldInfo.getValue());
            } else if (fieldInfo.f_fieldname.equals("f_status")) {
                tuBanKeyValue.put("f_status", fieldInfo.getValue() == null ? null : String.valueOf(fieldInfo.getValue()));
            }
        }
        this.scrollLayout = scrollLayout;

        this.mIsOnlinePreview = mIsOnlinePreview;
    }

    /**
     * Asks the group factory for a helper bound to this database and task table. The result is
     * true only when a helper exists and it reports that the group exists; a null helper gives
     * false.
     */
    private boolean checkGroup() {

        ConfigTaskGroupHelper groupHelper = ConfigTaskGroupFactory.getFactory()
                .getConfigTaskGroupHelper(dbPath, taskInfo.f_tablename);
        if (groupHelper != null && groupHelper.checkGroupExist()) {
            return true;
        } else {
            return false;
        }
    }


    /**
     * Downloads a drone result's 3D tile archive and extracts it as one Rx chain. It checks the
     * size and free space, downloads to _3DTITLE_PATH as <id>.rar, drops a missing or empty file,
     * and extracts into _3DTITLE_PATH/<id>. Each state change is persisted through
     * update3DMediaInfos and redrawn through updataAdapter.
     */
    private void downLoadAndShow3D(Media media) {
        // The grid bind calls this method again for any state-98 media with this flag set.
        // Clearing the flag first makes each restart happen once, instead of cancelling and
        // restarting the download on every rebind.
        media.setFlyNeedProgrees(false);

        //设置文件的大小
        Observable.just(media).filter(new Predicate<Media>() {
            @Override
            public boolean test(Media media) throws Exception {

                // Asks the server for the archive length before anything is written. A length of 0
                // throws, which skips the rest of the chain and lands in the error consumer with
                // the message.
                long size = FileDownloader.getInstance().getContentLength(media.get_3DdownLoadUrl());
                long freeSize = FileUtil.getExtStorageFreeSize();
                if (size == 0) {
                    throw new IllegalArgumentException("获取文件大小为0");
                }
                if (size == 0) {
                    Observable.just(1).subscribeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Integer>() {
                        @Override
                        public void accept(Integer integer) throws Exception {
                            if (mProgress != null && mProgress.isShowing()) {
                                mProgress.dismiss();
                            }
                        }
                    });
                    return false;
                }
                // Free external storage must be at least three times the archive size. For
                // example, a 200 MB archive needs 600 MB free. With less, the chain ends in its
                // error handler.
                if (freeSize >= size * 3) {
                    // The total size is stored and persisted before the download starts, so
                    // progress bytes have a reference and onSuccess can copy it into the
                    // downloaded size.
                    media.set_3DtotalSize(size);
                    dataManager.update3DMediaInfos(media);
                    return true;
                } else {
                    throw new IllegalArgumentException("剩余存储空间不足");
                }
            }
        }).flatMap(new Function<Media, ObservableSource<File>>() {
            @Override
            public ObservableSource<File> apply(Media media) throws Exception {

                //文件下载保存路径
                File file = new File(SurveyApp._3DTITLE_PATH);
                if (!file.exists()) {
                    file.mkdirs();
                }
                // The archive is always named <media id>.rar in _3DTITLE_PATH. The re-extract
                // click and setFlyResults rebuild the same name to find it again, so changing it
                // here means changing it there too.
                FileDownloader.getInstance().download(media.get_3DdownLoadUrl(), file.getAbsolutePath(), media.getId() + ".rar", new DownloadCallback() {

                    /*异常信息*/
                    @Override
                    public void onError(Throwable e) {

                        // On failure the wait dialog is dismissed on the main thread, the state
                        // becomes 92 and is persisted, and the grid is redrawn. The tile then
                        // shows a download error, and a click retries because 92 is one of the
                        // restart states.
                        Observable.just(1).subscribeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Integer>() {
                            @Override
                            public void accept(Integer integer) throws Exception {
                                if (mProgress != null && mProgress.isShowing()) {
                                    mProgress.dismiss();
                                }
                            }
                        });

                        media.set_3DdataLoadState(92);
                        dataManager.update3DMediaInfos(media);
                        updataAdapter(media);

                        Observable.error(new Throwable(e.getMessage()));
                    }

                    /**
                     * @param progress   下载进度
                     * @param downloaded 下载大小
                     * @param total      总大小
                     */
                    @Override
                    public void onProgress(int progress, long downloaded, long total) {

                        // The first progress report dismisses the wait dialog. Every report sets
                        // state 98 and the downloaded bytes, persists them and redraws the grid,
                        // so the tile's percentage follows the transfer and survives in the
                        // database if the app stops.
                        Observable.just(1).subscribeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Integer>() {
                            @Override
                            public void accept(Integer integer) throws Exception {
                                if (mProgress != null && mProgress.isShowing()) {
                                    mProgress.dismiss();
                                }
                            }
                        });
                        media.set_3DdataLoadState(98);
                        media.set_3DdownSize(downloaded);
                        dataManager.update3DMediaInfos(media);
                        updataAdapter(media);
                    }

                    @Override
                    public void onCancel() {
                        // Cancelling leaves state 91, persisted. The tile shows paused, and a
                        // click sends it back into this method because 91 is one of the restart
                        // states.
                        media.set_3DdataLoadState(91);
                        dataManager.update3DMediaInfos(media);
                        updataAdapter(media);
                    }


                    @Override
                    public void onSuccess() {
                        //下载完成
                        media.set_3DdataLoadState(97);
                        // Success marks the download done (97) with extraction pending (96), and
                        // sets the downloaded size to the stored total so the record reads
                        // complete.
                        media.set_3DzipState(96);
                        media.set_3DdownSize(media.get_3DtotalSize());
                        dataManager.update3DMediaInfos(media);
                        updataAdapter(media);
                    }
                });

                //下载完成后返回下载的文件
                if (media.get_3DdataLoadState() == 97) {
                    // The archive goes downstream only if the state already reads 97 when download
                    // returns. Otherwise Observable.empty completes the chain here without
                    // starting extraction.
                    return Observable.just(new File(SurveyApp._3DTITLE_PATH, media.getId() + ".rar"));
                }
                return Observable.empty();
            }
        }).filter(new Predicate<File>() {
            @Override
            public boolean test(File file) throws Exception {
                // A missing or zero-length archive is dropped here, so the chain completes without
                // calling unZipFile.
                return file.exists() && file.length() > 0;
            }
        }).flatMap(new Function<File, ObservableSource<File>>() {
            @Override
            public ObservableSource<File> apply(File file) throws Exception {

                // Extraction target _3DTITLE_PATH/<id>. setFlyResults looks for this directory,
                // next to the archive, to decide whether earlier work can be kept.
                File desFile = new File(SurveyApp._3DTITLE_PATH + File.separator + media.getId());

                unZipFile(file, desFile, media);

                // unZipFile reports through callbacks that set the zip state. The directory is
                // emitted only when the state ends at 94; a failed extraction (93) completes the
                // chain empty.
                if (media.get_3DzipState() == 94) {
                    return Observable.just(desFile);
                }
                return Observable.empty();
            }
        }).compose(RxJavaUtil.transformerToMain()).subscribe(new Consumer<File>() {
            @Override
            public void accept(File file) throws Exception {

                // Reached only after extraction finished with state 94. The grid already shows the
                // view button through updataAdapter, so this only confirms with a toast.
                ToastUtil.showMsg(mContext, "开始展示");
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                // The failure toast appears only while the wait dialog is still showing. Once a
                // progress callback has dismissed it, later errors end here without a message.
                if (mProgress != null && mProgress.isShowing()) {
                    mProgress.dismiss();
                    ToastUtil.showMsg(mContext, "三维数据加载失败：" + throwable.getMessage());
                }
            }
        });


    }


    /**
     * Builds the watermark text for a drone photo in three comma-joined parts: coordinates,
     * compass wording with capture time, and flight height. For example, lon 103.8, lat 36.1,
     * azimuth 90 and altitude 120 give "lon:103.8  lat:36.1,正东  <time>,飞行高度：120米". The result is
     * passed to WaterMarkTransform for type-5 pages.
     */
    private String getWaterStr(Media media) {
        StringBuffer waterBuffer = new StringBuffer();
        String lon = "lon:" + media.getLon();
        String lat = "  lat:" + media.getLat();
        waterBuffer.append(lon + lat);
        //水印的方向
        waterBuffer.append(",");

        // The azimuth is parsed with 0 as the fallback and reduced mod 360. For example, 370 gives
        // 10 (北偏东) and 405 gives 45 (东偏北). Only exactly 0, 90, 180 and 270 give a due direction.
        // Negative values are shifted into 0-359, so -30 gives 330 (北偏西).
        int angle = StringUtil.getInt(media.getAzimuth(), 0);
        angle = (angle % 360 + 360) % 360;

        if (angle == 0) {
            waterBuffer.append("正北");
        } else if (angle < 45) {
            waterBuffer.append("北偏东");
        } else if (angle < 90) {
            waterBuffer.append("东偏北");
        } else if (angle == 90) {
            waterBuffer.append("正东");
        } else if (angle < 135) {
            waterBuffer.append("东偏南");
        } else if (angle < 180) {
            waterBuffer.append("南偏东");
        } else if (angle == 180) {
            waterBuffer.append("正南");
        } else if (angle < 225) {
            waterBuffer.append("南偏西");
        } else if (angle < 270) {
            waterBuffer.append("西偏南");
        } else if (angle == 270) {
            waterBuffer.append("正西");
        } else if (angle < 315) {
            waterBuffer.append("西偏北");
        } else if (angle < 360) {
            waterBuffer.append("北偏西");
        }

        //日期
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // The capture time is read as epoch milliseconds, with 0 as the fallback, so a missing or
        // non-numeric time prints the epoch. The formatter uses the default locale and time zone.
        Date curDate = new Date();
        curDate.setTime(StringUtil.getLong(media.getTime(), 0));
        String str = formatter.format(curDate);
        waterBuffer.append("  " + str);
        //水印飞行高度
        waterBuffer.append(",");
        // The altitude is appended as returned, so a null altitude prints the text "null" between
        // the label and the unit.
        String altitudeStr = "飞行高度：" + media.getAltitude() + "米";
        waterBuffer.append(altitudeStr);
        return waterBuffer.toString();

    }

    /**
     * Rebuilds both lists from their source and resets both adapters. The local part runs
     * synchronously on the UI thread; for non-preview records, drone results are then loaded on a
     * worker and appended later. Called from onCreateView and again after the camera reports a new
     * photo.
     */
    private void initDatas() {
        if (tuban != null) {
            // Clearing the lists also drops any expanded cloud media, so showCloud is reset with
            // them. cloudMedias itself is kept, and the next expand reinserts it without fetching.
            medias.clear();
            noTakePicMedias.clear();
            photos.clear();
            showCloud = false;
            if(mIsOnlinePreview){
                if(CollectionUtil.isNotEmpty(onlineMedias)){
                    for(Media media:onlineMedias){
                        // From either source only photos (1) and videos (2) are taken here, and
                        // both go to the pager. Drone-derived types 4 and 5 are added later by the
                        // worker step.
                        if (media.getType() == 1 || media.getType() == 2) {
                            medias.add(media);
                            noTakePicMedias.add(media);
                            if (media.getType() == 1) {
                                photos.add(media);
                            }
                        }
                    }
                }
            }else {
                // Local media of this record, keyed by its f_id and ordered newest first.
                String[] args = {tuBanKeyValue.get("f_id")};
                List<Media> selectMedias =
                        dataManager.selectMedias("f_galleryid=?", args, "order by f_time desc", null, error);
                // A null result means the query failed. The appended error text is toasted, and
                // the lists hold only the placeholder tiles added below.
                if (selectMedias == null) {
                    ToastUtil.showMsg(mContext, error.toString());
                }
                if (selectMedias != null) {
                    for (Media m : selectMedias) {
                        if (m.getType() == 1 || m.getType() == 2) {
                            medias.add(m);
                            noTakePicMedias.add(m);
                            if (m.getType() == 1) {
                                photos.add(m);
                            }
                        }
                    }
                }
            }

            // Outside preview the take-photo tile goes to index 0 and the cloud tile to the end,
            // except for "dcwy" tasks. Only these two placeholders are re-added by this rebuild.
            if (!mIsOnlinePreview) {
                medias.add(0, takeMedia);
                if (!"dcwy".equals(taskInfo.f_remark)) {
                    medias.add(zoomCloudMedia);
                }
            }
            mediaAdapter.notifyDataSetChanged();

            // The pager gets a new adapter over the rebuilt list. The page-change listener
            // registered once in initPagerAdapter stays on the pager and keeps reading
            // noTakePicMedias.
            photoAdapter = new PhotoPagerAdapter(noTakePicMedias);
            viewImgVp.setAdapter(photoAdapter);

            //其他媒体
            if (!mIsOnlinePreview) {
                // Drone results are loaded on a worker. On success the server's list replaces the
                // drone rows in the database; on failure the cached rows of types 4 and 5 are
                // used. Either way the list changes are posted to the UI thread as one runnable.
                ThreadUtil.runOnSubThreadC(new Runnable() {
                    @Override
                    public void run() {

                        String dataId = tuBanKeyValue.get("f_id");
                        boolean bSuccess = false;
                        ArrayList<FlyResult> oFlyResults = new ArrayList<FlyResult>();
                        // Fills oFlyResults for this gallery id and reports success. On failure,
                        // text is appended to error.
                        bSuccess = mApp.getSurveyLogic().getFlyResultsByGalleryId(dataId, oFlyResults, error);
                        Runnable runnable;
                        if (bSuccess) {
                            //删除飞行的媒体
                            dataManager.deleteFly2DMediaInfos(tuBanKeyValue.get("f_id"), error);

                            // Drone 2D rows are deleted first because setFlyResults re-inserts
                            // them. 3D rows are deleted only when the server returns no results,
                            // so the download and extraction state of a result that comes back
                            // again is kept.
                            if (CollectionUtil.isEmpty(oFlyResults)) {
                                dataManager.delete3DMediaInfos(tuBanKeyValue.get("f_id"), error);
                            }

                            // Runs on this worker thread and refills mediaFlyResults, which the
                            // posted runnable then reads on the UI thread.
                            setFlyResults(oFlyResults);

                            /*在媒体中加入飞行结果*/
                            runnable = new Runnable() {
                                @Override
                                public void run() {
                                    // Drone media are appended after the local items. Each one is
                                    // also passed to the detail manager's showMediaLayer, and the
                                    // host activity is cast to MainActivity for that.
                                    for (int a = 0; a < mediaFlyResults.size(); a++) {
                                        medias.add(mediaFlyResults.get(a));
                                        //飞行的2D图片
                                        Media m = mediaFlyResults.get(a);
                                        // A jpg fly result enters the pager unless setFlyResults
                                        // turned it into type 4 because its tiles were ready.
                                        // An mp4 result that is not type 4 enters so its cover can
                                        // be enlarged and played.
                                        if (!TextUtils.isEmpty(m.getFlyViewUrl()) && "jpg".equals(m.getFlyFormat())) {
                                            if(m.getType()!= 4){
                                                noTakePicMedias.add(m);
                                            }
                                        }
                                        //视频封面可以放大播放
                                        if (!TextUtils.isEmpty(m.getFlyViewUrl()) && "mp4".equals(m.getFlyFormat()) && m.getType() != 4) {
                                            noTakePicMedias.add(m);
                                        }

                                        if (taskInfo.isUseNewDetail()) {
                                            ((MainActivity) getActivity()).pageManager.getNewDetailManager().showMediaLayer(m);
                                        } else {
                                            ((MainActivity) getActivity()).pageManager.getDetailManager().showMediaLayer(m);
                                        }
                                    }
                                    // The cloud tile has to stay last because zoomCloudMedia
                                    // inserts cloud media at size() - 1. Removing and re-adding it
                                    // moves it behind the drone media just appended.
                                    if(medias.contains(zoomCloudMedia)){
                                        medias.remove(zoomCloudMedia);
                                    }
                                    if (!"dcwy".equals(taskInfo.f_remark)) {
                                        medias.add(zoomCloudMedia);
                                    }
                                    mediaAdapter.notifyDataSetChanged();
                                    photoAdapter.notifyDataSetChanged();
                                }
                            };
                        } else {

                            String[] args = {tuBanKeyValue.get("f_id")};
                            // Fallback to cached drone rows, read on the worker. On the UI thread
                            // 3D packages (type 4) go to the grid only, and drone photos (type 5)
                            // go to both the grid and the pager.
                            final List<Media> selectMedias = dataManager.selectMedias("f_galleryid=?", args, "order by f_time desc", null, error);

                            runnable = new Runnable() {
                                @Override
                                public void run() {
                                    if (selectMedias != null) {
                                        for (Media m : selectMedias) {
                                            if (m.getType() == 4) {
                                                medias.add(m);
                                            } else if (m.getType() == 5) {
                                                medias.add(m);
                                                noTakePicMedias.add(m);
                                            }
                                        }
                                    }

                                    if(medias.contains(zoomCloudMedia)){
                                        medias.remove(zoomCloudMedia);
                                    }
                                    if (!"dcwy".equals(taskInfo.f_remark)) {
                                        medias.add(zoomCloudMedia);
                                    }
                                    mediaAdapter.notifyDataSetChanged();
                                    photoAdapter.notifyDataSetChanged();
                                }
                            };
                        }


                        // Both branches leave exactly one runnable, and the list and adapter
                        // changes happen only inside it, on the UI thread.
                        ThreadUtil.runOnUiThread(runnable);


                    }
                });
            }
        }
    }

    /**
     * Creates the pager adapter and the page-change listener only on the first call. initDatas
     * later swaps adapters without adding listeners, so the listener is registered once per view.
     */
    private void initPagerAdapter() {
        if (photoAdapter == null) {
            photoAdapter = new PhotoPagerAdapter(noTakePicMedias);
            viewImgVp.setAdapter(photoAdapter);
            viewImgVp.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                    // Maps the new position to its item and tells the detail manager which media
                    // is selected. Bottom actions: drone photos (type 5) get none. A cloud item
                    // gets the first flag only when its uploader name equals the stored user name,
                    // so uploader A seen by user A gives (true, false). Local items get both
                    // flags.
                    showMedia = noTakePicMedias.get(position);
                    Log.i("haha", "onPageSelected: " + showMedia.getId());
                    if (taskInfo.isUseNewDetail()) {
                        ((MainActivity) getActivity()).pageManager.getNewDetailManager().setArrowMSEL(showMedia.getId());
                        if (showMedia.getType() == 5) {
                            ((MainActivity) getActivity()).pageManager.getNewDetailManager().setBottomActionVisiable(false, false);
                        } else {
                            if (showMedia.isCloud()) {
                                String userName = (String) SharedPrefrencesUtil.getData(mContext, "user", "rname", "");
                                ((MainActivity) getActivity()).pageManager.getNewDetailManager().setBottomActionVisiable(userName.equals(showMedia.getRname()), false);
                            } else {
                                ((MainActivity) getActivity()).pageManager.getNewDetailManager().setBottomActionVisiable(true, true);
                            }
                        }
                    } else {
                        ((MainActivity) getActivity()).pageManager.getDetailManager().setArrowMSEL(showMedia.getId());
                        if (showMedia.getType() == 5) {
                            ((MainActivity) getActivity()).pageManager.getDetailManager().setBottomActionVisiable(false, false);
                        } else {
                            if (showMedia.isCloud()) {
                                String userName = (String) SharedPrefrencesUtil.getData(mContext, "user", "rname", "");
                                ((MainActivity) getActivity()).pageManager.getDetailManager().setBottomActionVisiable(userName.equals(showMedia.getRname()), false);
                            } else {
                                ((MainActivity) getActivity()).pageManager.getDetailManager().setBottomActionVisiable(true, true);
                            }
                        }
                    }
                    // First page hides the left arrow and last page hides the right one. With a
                    // single page the first branch wins, so the right arrow stays visible, and its
                    // click handler does nothing because the index is already the last.
                    if (position == 0) {
                        leftImg.setVisibility(View.GONE);
                        rightImg.setVisibility(View.VISIBLE);
                    } else if (position == noTakePicMedias.size() - 1) {
                        rightImg.setVisibility(View.GONE);
                        leftImg.setVisibility(View.VISIBLE);
                    } else {
                        leftImg.setVisibility(View.VISIBLE);
                        rightImg.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });
        }
    }


    /**
     * Builds the four-column grid adapter, whose bind draws placeholder tiles, thumbnails and 3D
     * states and dispatches clicks. It then puts the placeholder tiles into medias before
     * initDatas fills it.
     */
    private void initRecycler() {
        mediasRecycler.setLayoutManager(new GridLayoutManager(getActivity(), 4));
        mediaAdapter = new com.wenld.multitypeadapter.CommonAdapter<Media>(getActivity(), Media.class, R.layout.item_media_layout) {
            // Each cell is forced square at a quarter of the screen width, to match the four
            // columns. For example, a 1080-pixel-wide screen gives 270 × 270 cells.
            @Override
            protected void convert(ItemViewHolder holder, final Media media, final int position) {
                //调整ItemView的高度
                holder.itemView.setLayoutParams(new RelativeLayout.LayoutParams(DensityUtil.getScreenWidth(getActivity()) / 4, DensityUtil.getScreenWidth(getActivity()) / 4));
                ImageView itemImg = (ImageView) holder.getView(R.id.item_img);
                ImageView videoIcon = (ImageView) holder.getView(R.id.video_icon);
                TextView downloadTv = (TextView) holder.getView(R.id.downlode_tv);
                RelativeLayout _3dLayout = (RelativeLayout) holder.getView(R.id._3d_layout);
                TextView progressTv = (TextView) holder.getView(R.id.progress_tv);
                LinearLayout stateLl = (LinearLayout) holder.getView(R.id.state_ll);
                ImageView stateIcon = (ImageView) holder.getView(R.id.state_icon);
                TextView stateTv = (TextView) holder.getView(R.id.state_tv);
                ImageView ivCloud = (ImageView) holder.getView(R.id.iv_cloud);
                TextView tvRname = (TextView) holder.getView(R.id.tv_rname);
                TextView tvDate = (TextView) holder.getView(R.id.tv_date);
                // Cloud items show a cloud badge, the uploader's name and the capture date. Other
                // items hide all three, which matters because recycled holders keep the previous
                // item's visibility.
                if (media.isCloud()) {
                    ivCloud.setVisibility(View.VISIBLE);
                    tvRname.setVisibility(View.VISIBLE);
                    tvDate.setVisibility(View.VISIBLE);
                } else {
                    ivCloud.setVisibility(View.GONE);
                    tvRname.setVisibility(View.GONE);
                    tvDate.setVisibility(View.GONE);
                }
                // 3D packages are drawn from their state pair. 99 shows the download button; 98
                // shows progress with a pause icon; 97 with 96 means downloaded; 91 paused; 97
                // with 95 extracting; 97 with 94 turns the button into a green view button; 97
                // with 93 extraction error; 92 download error.
                if (media.getType() == 4) {
                    //未进行处理的的资源
                    if (media.get_3DdataLoadState() == 99) {
                        downloadTv.setVisibility(View.VISIBLE);
                    }
                    //正在加载
                    else if (media.get_3DdataLoadState() == 98) {
                        if (_3dLayout.getVisibility() != View.VISIBLE) {
                            _3dLayout.setVisibility(View.VISIBLE);
                        }
                        //实时获取当前的下载进度进行展示progressTv
                        if (media.get_3DtotalSize() != 0) {
                            progressTv.setText((int) ((media.get_3DdownSize() / media.get_3DtotalSize()) * 100) + "%");
                        } else {
                            progressTv.setText("0%");
                        }

                        //显示文件下载的需要暂停
                        Glide.with(mContext).load(R.drawable.play_video_icon).into(stateIcon);
                        stateLl.setVisibility(View.VISIBLE);
                        stateTv.setText("正在下载");
                        downloadTv.setVisibility(View.GONE);

                        //当前媒体需要显示进度时，停止原下载任务并重新下载
                        if (media.isFlyNeedProgrees()) {
                            // The flag is set by setFlyResults for a row that was stored
                            // mid-download (98). Any running transfer for the URL is cancelled and
                            // the download restarted, and downLoadAndShow3D clears the flag so
                            // this happens once.
                            if (FileDownloader.isDownloading(media.get_3DdownLoadUrl())) {
                                FileDownloader.cancel(media.get_3DdownLoadUrl());
                            }
                            downLoadAndShow3D(media);
                        }

                    }

                    //下载到本地存储完成完成
                    else if (media.get_3DdataLoadState() == 97 && media.get_3DzipState() == 96) {
                        // A finished download waiting for extraction keeps the overlay, hides the
                        // state row and reports completion. Extraction begins in the pipeline or
                        // the re-extract click, not here.
                        _3dLayout.setVisibility(View.VISIBLE);
                        stateLl.setVisibility(View.GONE);
                        progressTv.setText("下载完成");
                    }

                    //下载已经取消
                    else if (media.get_3DdataLoadState() == 91) {
                        // A paused download keeps the overlay with the paused icon and label, so
                        // the user sees that a click resumes it.
                        _3dLayout.setVisibility(View.VISIBLE);
                        progressTv.setText(media.get_3DtotalSize() != 0 ? (int) ((media.get_3DdownSize() / media.get_3DtotalSize()) * 100) + "%" : "0%");
                        stateIcon.setImageResource(R.drawable.pause_video_icon);
                        stateTv.setText("暂停下载");
                    }
                    //正在解压
                    else if (media.get_3DdataLoadState() == 97 && media.get_3DzipState() == 95) {
                        // During extraction the overlay shows a busy label; clicks in this state
                        // only show a wait toast.
                        _3dLayout.setVisibility(View.VISIBLE);
                        progressTv.setText("正在解压");
                        stateLl.setVisibility(View.GONE);
                    }
                    //已经解压完成
                    else if (media.get_3DdataLoadState() == 97 && media.get_3DzipState() == 94) {
                        // After extraction the overlay is hidden and the download button becomes
                        // the green view button. A click then opens the 3D viewer.
                        _3dLayout.setVisibility(View.VISIBLE);
                        progressTv.setText("解压完成");
                        stateLl.setVisibility(View.GONE);
                        _3dLayout.setVisibility(View.GONE);
                        downloadTv.setVisibility(View.VISIBLE);
                        downloadTv.setBackground(mContext.getDrawable(R.drawable.bg_3d_tv_green_shape));
                        downloadTv.setText("查看");
                    }
                    //解压失败
                    else if (media.get_3DdataLoadState() == 97 && media.get_3DzipState() == 93) {
                        _3dLayout.setVisibility(View.VISIBLE);
                        progressTv.setText("解压错误");
                        stateLl.setVisibility(View.GONE);
                    }
                    //下载失败
                    else if (media.get_3DdataLoadState() == 92) {
                        _3dLayout.setVisibility(View.VISIBLE);
                        progressTv.setText("下载错误");
                        stateLl.setVisibility(View.GONE);
                    }
                } else {
                    _3dLayout.setVisibility(View.GONE);
                    downloadTv.setVisibility(View.GONE);
                }

                // a take tile says what it takes, and the cloud tile what it does, in the cell's word strip
                String takeWord = media.equals(takeMedia) ? "拍照"
                        : media.equals(takeMediaAfter) ? "整治后拍照"
                        : media.equals(takeMediaPlane) ? "航拍"
                        : media.equals(zoomCloudMedia) ? (showCloud ? "收起云端" : "查看云端")
                        : null;
                showTileWord((TextView) holder.getView(R.id.config_name), takeWord);

                // Placeholder tiles get fixed artwork. Everything after the else is real media,
                // chosen by type, view URL, cloud flag and source.
                if (media.equals(takeMedia)) {
                    Glide.with(mContext).asBitmap().load(R.drawable.add_new_pic).into(itemImg);
                }else if(media.equals(takeMediaAfter)){
                    Glide.with(mContext).asBitmap().load(R.drawable.zzh_take_pic6).into(itemImg);
                } else if (media.equals(takeMediaPlane)) {
                    Glide.with(mContext).asBitmap().load(R.drawable.airplane_pic2).apply(new RequestOptions().centerCrop()).into(itemImg);
                } else {
                    // Drone videos (type 7) use their mp4 view URL as the cover, so Glide loads a
                    // frame from it as a bitmap. Any other type-7 format falls back to the default
                    // 3D icon.
                    if (media.getType() == 7) {
                        if (media.getType() == 7 && "mp4".equals(media.getFlyFormat())) {
                            String url = media.getFlyViewUrl();
                            Glide.with(mContext).asBitmap().load(url)
                                    .apply(new RequestOptions().centerCrop().placeholder(R.drawable.default_pic_with_tips)).into(itemImg);
                        } else {
                            Glide.with(mContext).asBitmap().load(R.drawable.icon_fly_3d_def).apply(new RequestOptions().centerCrop()).into(itemImg);
                        }
                    } else if (media.getType() == 4 || media.getType() == 5 || !TextUtils.isEmpty(media.getFlyViewUrl())) {
                        if (media.getType() == 5 && "jpg".equals(media.getFlyFormat())) {
                            String url = media.getFlyViewUrl();
                            if (url.contains("obs")) {
                                url = url + "?x-image-process=image/resize,m_fixed,h_100,w_100";
                            }
                            Glide.with(mContext).asBitmap().load(url)
                                    .apply(new RequestOptions().centerCrop().placeholder(R.drawable.default_pic_with_tips)).into(itemImg);
                        } else {
                            Glide.with(mContext).asBitmap().load(R.drawable.icon_fly_3d_def).apply(new RequestOptions().centerCrop()).into(itemImg);
                        }
                    } else if (media.equals(zoomCloudMedia)) {
                        if (showCloud) {
                            Glide.with(mContext).asBitmap().load(R.drawable.zoom_cloud_pic).into(itemImg);
                        } else {
                            Glide.with(mContext).asBitmap().load(R.drawable.view_cloud_pic).into(itemImg);
                        }
                    } else {
                        // Cloud items prefer the download URL and fall back to the server path.
                        // Photos whose URL contains "obs" get a height-100 resize query. The date
                        // label parses the time with Long.valueOf, so a non-numeric time throws
                        // NumberFormatException in bind.
                        if (media.isCloud()) {
                            String url;
                            if (TextUtils.isEmpty(media.getDownloadUrl())) {
                                url = media.getServerpath();
                            } else {
                                url = media.getDownloadUrl();
                            }
                            if (media.getType() == 1 && url.contains("obs")) {
                                url = url + "?x-image-process=image/resize,m_fixed,h_100";
                            }

                            Glide.with(mContext).asBitmap().load(url)
                                    .apply(new RequestOptions().centerCrop().placeholder(R.drawable.default_pic_with_tips).error(R.drawable.error_pic)).into(itemImg);
                            tvRname.setText(media.getRname());
                            tvDate.setText(TimeUtil.stampToDate(sdf, Long.valueOf(media.getTime())));
                        } else {
                            // Source choice for local items: preview uses the download URL,
                            // otherwise a local path wins over the server path. The resize query
                            // is added only to remote photo URLs, never to a local file path.
                            String localurl;
                            if (mIsOnlinePreview) {
                                localurl = media.getDownloadUrl();
                                if (media.getType() == 1 && localurl.contains("obs")) {
                                    localurl = localurl + "?x-image-process=image/resize,m_fixed,h_100";
                                }
                            } else {
                                if (!TextUtils.isEmpty(media.getLocalPath())) {
                                    localurl = media.getLocalPath();
                                } else {
                                    localurl = media.getServerpath();
                                    if (media.getType() == 1 && localurl.contains("obs")) {
                                        localurl = localurl + "?x-image-process=image/resize,m_fixed,h_100";
                                    }
                                }
                            }
                            Glide.with(mContext).asBitmap().load(localurl)
                                    .apply(new RequestOptions().centerCrop().placeholder(R.drawable.default_pic_with_tips).error(R.drawable.error_pic)).into(itemImg);
                        }
                    }
                }

                // Videos and drone videos get the play overlay.
                if (media.getType() == 2 || media.getType() == 7) {
                    videoIcon.setVisibility(View.VISIBLE);
                } else {
                    videoIcon.setVisibility(View.GONE);
                }

                ImageView ivType = (ImageView) holder.getView(R.id.img_type_type);
                // The type-type badge is drawn for photos, videos and drone photos but never on
                // placeholder tiles. 101 and 102 pick the two circle badges, 102 being the value
                // the after-remediation camera sends, and 0 hides the badge.
                if ((media.getType() == 1 || media.getType() == 2
                        || media.getType() == 5) && !media.equals(takeMedia) && !media.equals(takeMediaPlane) && !media.equals(takeMediaAfter)) {
                    ivType.setVisibility(View.VISIBLE);
                    switch (media.getTypeType()) {
                        case 101:
                            Glide.with(mContext).load(R.drawable.icon_zzq_circle2).into(ivType);
                            break;
                        case 102:
                            Glide.with(mContext).load(R.drawable.icon_zzh_circle2).into(ivType);
                            break;
                        case 0:
                            ivType.setVisibility(View.GONE);
                            break;
                    }
                } else {
                    ivType.setVisibility(View.GONE);
                }
                // Click dispatch: the placeholder tiles come first, then drone results opened on
                // the web, then 3D packages, then the cloud toggle, and finally the full-screen
                // viewer for everything else. The first match wins, and the 3D branch returns
                // before the later ones.
                itemImg.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        //拍照
                        if (media.equals(takeMedia)) {
                            takeMedias();
                        }
                        //整治后拍照
                        else if (media.equals(takeMediaAfter)) {
                            // Checks the camera permission directly; 0 is
                            // PackageManager.PERMISSION_GRANTED. Without it a toast asks the user
                            // to grant it in settings and nothing launches.
                            boolean bHasPermission = androidx.core.content.ContextCompat.checkSelfPermission(mContext, "android.permission.CAMERA") == 0;
                            if (!bHasPermission) {
                                ToastUtil.showMsg(mContext, "请在设置中打开拍照权限，否则该功能无法使用！");
                                return;
                            }

                            ToastUtil.showMsg(mContext, "请完成整治后拍摄该类型照片！");



                            // Opens the in-app camera in photo mode for this record. f_type_type
                            // 102 marks the photos it takes, and the result returns through
                            // TAKE_MEDIO either to onActivityResult or via the broadcast receiver.
                            Intent intent = new Intent(getActivity(), ConfigTaskSelfCameraActivity.class);
                            intent.putExtra("gallery_dir", SurveyApp.CONFIG_TASK_PATH);
                            intent.putExtra("isRecordMode", false);
                            intent.putExtra("gallery_id", tuBanKeyValue.get("f_id"));
                            intent.putExtra("map_type", ((MainActivity) getActivity()).getMapType());
                            intent.putExtra("drone_num", mediaFlyResults.size());
                            intent.putExtra("taskinfo", taskInfo);
                            intent.putExtra("request_code", TAKE_MEDIO);
                            intent.putExtra("f_type_type", 102);
                            startActivityForResult(intent, TAKE_MEDIO);

                        }

                        //调用无人机应用
                        else if (media.equals(takeMediaPlane)) {
                            mApp.getUserName();
                            mApp.getSurveyLogic().getSession();
                            String FieldName = null;
                            // The record field sent to the drone app is named by the list
                            // configuration in f_configinfo. A parse failure is printed and leaves
                            // the name empty.
                            if (taskInfo != null && !TextUtils.isEmpty(taskInfo.f_configinfo)) {
                                ListShowConfigInfo showConfig = null;
                                try {
                                    showConfig = JSON.parseObject(taskInfo.f_configinfo, ListShowConfigInfo.class);
                                    if (showConfig != null && showConfig.getList() != null) {
                                        FieldName = showConfig.getList().getFieldname();
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                            // Fallback name when the configuration gives none: "zjd" tasks use
                            // f_tbbh and others use f_tbmc.
                            if (TextUtils.isEmpty(FieldName)) {
                                if ("zjd".equals(taskInfo.f_remark)) {
                                    FieldName = "f_tbbh";
                                } else {
                                    FieldName = "f_tbmc";
                                }
                            }
                            List<TaskField> fieldInfos = tuban.getTaskFields();
                            String tbdlValue = "";
                            // Reads that field's value with String.valueOf. A missing field sends
                            // an empty string, and a null value sends the text "null".
                            for (TaskField fieldInfo : fieldInfos) {
                                if (fieldInfo.f_fieldname.equals(FieldName)) {
                                    tbdlValue = String.valueOf(fieldInfo.getValue());
                                    break;
                                }
                            }

                            // Hands the drone app the record id, its shape (f_shape1 when
                            // non-empty, else f_shape), the chosen field value and the task's biz
                            // id and name.
                            UAVutil.callUAV(mContext, tuBanKeyValue.get("f_id"),
                                    TextUtils.isEmpty(tuBanKeyValue.get("f_shape1")) ? tuBanKeyValue.get("f_shape") : tuBanKeyValue.get("f_shape1"),
                                    null,
                                    tbdlValue,
                                    null,
                                    taskInfo.f_bizid,
                                    taskInfo.f_bizname);
                        } else {

                            //地址飞行结果的照片的点击动作,osgb格式
                            if (!TextUtils.isEmpty(media.getFlyViewUrl()) && TextUtils.isEmpty(media.get_3DdownLoadUrl())
                                    && "osgb".equals(media.getFlyFormat())) {
                                //跳转至web页面
                                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(media.getFlyViewUrl()));
                                // A drone result in osgb format with a view URL and no download
                                // URL is opened with ACTION_VIEW, which hands the URL to whatever
                                // app handles it.
                                startActivity(intent);
                            } else {
                                //3DTiles数据
                                //点击3D模型，需要判断当前的加载状态
                                if (media.getType() == 4 && !TextUtils.isEmpty(media.get_3DdownLoadUrl())) {
                                    //如果当前媒体的进度在下载中
                                    if (media.get_3DdataLoadState() == 98) {
                                        //暂定掉当前的下载任务
                                        FileDownloader.cancel(media.get_3DdownLoadUrl());

                                        // A click while downloading cancels the transfer and marks
                                        // the tile paused (91) in memory, then redraws it. The
                                        // next click then falls into the restart branch below.
                                        media.set_3DdataLoadState(91);
                                        updataAdapter(media);
                                        return;
                                    }

                                    //显示数据下载的模式
                                    if (media.get_3DdataLoadState() == 99 || media.get_3DdataLoadState() == 92
                                            || media.get_3DdataLoadState() == 91) {
                                        //弹出窗口
                                        if (mProgress == null) {
                                            // Restart states 99, 92 and 91 all show the shared
                                            // wait dialog and run the whole pipeline again from
                                            // the size check. The progress or error callback
                                            // dismisses the dialog.
                                            mProgress = new ProgressDialog(mContext);
                                            mProgress.setCanceledOnTouchOutside(false);
                                            mProgress.setCancelable(false);
                                        }
                                        mProgress.setTitle("请稍后..");
                                        mProgress.show();

                                        downLoadAndShow3D(media);
                                        return;
                                    }


                                    // Extracted packages hide the detail panel that matches the
                                    // task's detail mode, then open the 3D viewer with this media
                                    // and the record's shape, f_shape1 first.
                                    if (media.get_3DdataLoadState() == 97 && media.get_3DzipState() == 94) {
                                        if (taskInfo.isUseNewDetail()) {
                                            ((MainActivity) getActivity()).pageManager.getNewDetailManager().hiddenLayout();
                                            ((MainActivity) getActivity()).pageManager.get3DTitleShowMgr().showLayout(media, !TextUtils.isEmpty(tuBanKeyValue.get("f_shape1")) ? tuBanKeyValue.get("f_shape1") : tuBanKeyValue.get("f_shape"));
                                        } else {
                                            ((MainActivity) getActivity()).pageManager.getDetailManager().hiddenLayout();
                                            ((MainActivity) getActivity()).pageManager.get3DTitleShowMgr().showLayout(media, !TextUtils.isEmpty(tuBanKeyValue.get("f_shape1")) ? tuBanKeyValue.get("f_shape1") : tuBanKeyValue.get("f_shape"));
                                        }
                                    } else if (media.get_3DdataLoadState() == 97 && media.get_3DzipState() == 95) {
                                        ToastUtil.showMsg(mContext, "正在解压,请稍后...");
                                    } else if (media.get_3DdataLoadState() == 97 && media.get_3DzipState() == 93) {
                                        //文件已下载成功但解压失败，重新解压
                                        Observable.just(media).map(new Function<Media, File>() {
                                            // Re-extracts an archive that downloaded but failed to
                                            // extract, using the same names as the pipeline.
                                            // Returning null from map makes RxJava 2 signal an
                                            // error, so a failed extraction ends in the error
                                            // consumer's toast.
                                            @Override
                                            public File apply(Media media) throws Exception {

                                                //下载保存路径
                                                File file = new File(SurveyApp._3DTITLE_PATH, media.getId() + ".rar");
                                                File desFile = new File(SurveyApp._3DTITLE_PATH + File.separator + media.getId());
                                                unZipFile(file, desFile, media);
                                                if (media.get_3DzipState() == 94) {
                                                    return desFile;
                                                }
                                                return null;
                                            }
                                        }).compose(RxJavaUtil.transformerToMain()).subscribe(new Consumer<File>() {
                                            @Override
                                            public void accept(File file) throws Exception {

                                                if (file.exists()) {
                                                    ToastUtil.showMsg(mContext, "可以展示");
                                                }
                                            }
                                        }, new Consumer<Throwable>() {
                                            @Override
                                            public void accept(Throwable throwable) throws Exception {
                                                ToastUtil.showMsg(mContext, "解压失败");
                                            }
                                        });
                                    }
                                    return;
                                } else if (media.equals(zoomCloudMedia)) {
                                    // The cloud tile toggles: expand when collapsed and collapse
                                    // when expanded.
                                    zoomCloudMedia(!showCloud);
                                } else {
                                    // Opens the viewer on the clicked item. Its index in
                                    // noTakePicMedias is looked up and the pager moved there,
                                    // which fires onPageSelected when the page changes. The arrows
                                    // are then set here too, because no selection fires when the
                                    // pager is already on that page.
                                    mediasRecycler.setVisibility(View.GONE);
                                    showLayout.setVisibility(View.VISIBLE);
                                    int index = 0;
                                    for (int i = 0; i < noTakePicMedias.size(); i++) {
                                        if (noTakePicMedias.get(i).equals(media)) {
                                            if (viewImgVp != null) {
                                                index = i;
                                                viewImgVp.setCurrentItem(index);
                                            }
                                            break;
                                        }
                                    }
                                    onScrollChange();
                                    showMedia = media;
                                    // For a single item the index is both first and last, so the
                                    // nested check hides the left arrow again and both arrows end
                                    // hidden.
                                    if (index == 0) {
                                        leftImg.setVisibility(View.GONE);
                                        rightImg.setVisibility(View.VISIBLE);
                                    }
                                    if (index == noTakePicMedias.size() - 1) {
                                        leftImg.setVisibility(View.VISIBLE);
                                        rightImg.setVisibility(View.GONE);
                                        if (index == 0) {
                                            leftImg.setVisibility(View.GONE);
                                        }
                                    }
                                    // Picks the image for the PhotoView: preview uses the download
                                    // URL and drone photos their view URL. Other items use the
                                    // local path before the server path. Remote photo URLs
                                    // containing "obs" get a height-200 resize query.
                                    String url;
                                    if (mIsOnlinePreview) {
                                        url = media.getDownloadUrl();
                                        if (media.getType() == 1 && url.contains("obs")) {
                                            url = url + "?x-image-process=image/resize,m_fixed,h_200";
                                        }
                                    } else {
                                        if (media.getType() == 5) {
                                            if (!TextUtils.isEmpty(media.getFlyViewUrl())) {
                                                url = media.getFlyViewUrl();
                                            } else {
                                                url = media.getServerpath();
                                                if (media.getType() == 1 && url.contains("obs")) {
                                                    url = url + "?x-image-process=image/resize,m_fixed,h_200";
                                                }
                                            }
                                        } else {
                                            if (!TextUtils.isEmpty(media.getLocalPath())) {
                                                url = media.getLocalPath();
                                            } else {
                                                url = media.getServerpath();
                                                if (media.getType() == 1 && url.contains("obs")) {
                                                    url = url + "?x-image-process=image/resize,m_fixed,h_200";
                                                }

                                            }
                                        }
                                    }
                                    Glide.with(getActivity()).load(url).apply(new RequestOptions()
                                            .placeholder(R.drawable.default_pic_with_tips).error(R.drawable.error_pic)).into(showImg);
                                    // While the viewer is open the snap-save button is hidden and
                                    // the item id marked selected. Drone photos and videos (5 and
                                    // 7) get no bottom actions, and cloud items allow delete only
                                    // to their uploader.
                                    if (taskInfo.isUseNewDetail()) {
                                        ((MainActivity) getActivity()).pageManager.getNewDetailManager().setSnapSaveBtVisiable(false);
                                        ((MainActivity) getActivity()).pageManager.getNewDetailManager().setArrowMSEL(media.getId());
                                        if (showMedia.getType() == 5 || showMedia.getType() == 7) {
                                            ((MainActivity) getActivity()).pageManager.getNewDetailManager().setBottomActionVisiable(false, false);
                                        } else {
                                            if (showMedia.isCloud()) {
                                                String userName = (String) SharedPrefrencesUtil.getData(mContext, "user", "rname", "");
                                                ((MainActivity) getActivity()).pageManager.getNewDetailManager().setBottomActionVisiable(userName.equals(showMedia.getRname()), false);
                                            } else {
                                                ((MainActivity) getActivity()).pageManager.getNewDetailManager().setBottomActionVisiable(true, true);
                                            }
                                        }
                                    } else {
                                        ((MainActivity) getActivity()).pageManager.getDetailManager().setSnapSaveBtVisiable(false);
                                        ((MainActivity) getActivity()).pageManager.getDetailManager().setArrowMSEL(media.getId());
                                        if (showMedia.getType() == 5 || showMedia.getType() == 7) {
                                            ((MainActivity) getActivity()).pageManager.getDetailManager().setBottomActionVisiable(false, false);
                                        } else {
                                            if (showMedia.isCloud()) {
                                                String userName = (String) SharedPrefrencesUtil.getData(mContext, "user", "rname", "");
                                                ((MainActivity) getActivity()).pageManager.getDetailManager().setBottomActionVisiable(userName.equals(showMedia.getRname()), false);
                                            } else {
                                                ((MainActivity) getActivity()).pageManager.getDetailManager().setBottomActionVisiable(true, true);
                                            }
                                        }
                                    }
                                }
                            }
                        }


                    }
                });

            }
        };
        // Outside preview the placeholder tiles are appended only if absent, so a repeated call
        // adds no duplicates. The cloud tile is skipped for "dcwy" tasks.
        if (!mIsOnlinePreview) {
            if (!medias.contains(takeMedia)) {
                medias.add(takeMedia);
            }

            if(!medias.contains(takeMediaAfter)){
                medias.add(takeMediaAfter);
            }

            if (!medias.contains(zoomCloudMedia)&&!"dcwy".equals(taskInfo.f_remark)) {
                medias.add(zoomCloudMedia);
            }


        }
        mediaAdapter.setItems(medias);
        mediasRecycler.setAdapter(mediaAdapter);
    }

    /**
     * Looks up the viewer's views and wires the arrow buttons. The arrows step through
     * noTakePicMedias from showMedia's index, and pager selection then updates their visibility.
     */
    private void initView() {
        mediasRecycler = (RecyclerView) rootView.findViewById(R.id.medies_recycler);
        showLayout = (RelativeLayout) rootView.findViewById(R.id.show_layout);
        showImg = (PhotoView) rootView.findViewById(R.id.show_img);
        showImg.setEnabled(true);
        leftImg = (ImageView) rootView.findViewById(R.id.left_img);
        rightImg = (ImageView) rootView.findViewById(R.id.right_img);
        viewImgVp = (ViewPagerFix) rootView.findViewById(R.id.view_img_vp);
        viewImgVp.setSlide(false);
        leftImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // indexOf gives -1 when showMedia is null or was removed. The guard then does
                // nothing, and on the first item (0) there is no previous one.
                int index = noTakePicMedias.indexOf(showMedia);
                if (index > 0 && index < noTakePicMedias.size()) {
                    showMedia = noTakePicMedias.get(index - 1);
                    int _index = noTakePicMedias.indexOf(showMedia);
                    viewImgVp.setCurrentItem(_index);
                    if (taskInfo.isUseNewDetail()) {
                        if (showMedia.getType() == 5 || showMedia.getType() == 7) {
                            ((MainActivity) getActivity()).pageManager.getNewDetailManager().setBottomActionVisiable(false, false);
                        } else {
                            if (showMedia.isCloud()) {
                                String userName = (String) SharedPrefrencesUtil.getData(mContext, "user", "rname", "");
                                ((MainActivity) getActivity()).pageManager.getNewDetailManager().setBottomActionVisiable(userName.equals(showMedia.getRname()), false);
                            } else {
                                ((MainActivity) getActivity()).pageManager.getNewDetailManager().setBottomActionVisiable(true, true);
                            }
                        }
                    } else {
                        if (showMedia.getType() == 5 || showMedia.getType() == 7) {
                            ((MainActivity) getActivity()).pageManager.getDetailManager().setBottomActionVisiable(false, false);
                        } else {
                            if (showMedia.isCloud()) {
                                String userName = (String) SharedPrefrencesUtil.getData(mContext, "user", "rname", "");
                                ((MainActivity) getActivity()).pageManager.getDetailManager().setBottomActionVisiable(userName.equals(showMedia.getRname()), false);
                            } else {
                                ((MainActivity) getActivity()).pageManager.getDetailManager().setBottomActionVisiable(true, true);
                            }
                        }
                    }
                }
            }
        });
        rightImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The right arrow needs a valid index that is not the last. With two items and
                // showMedia at 0 it moves to 1 and the bottom actions are recomputed for that
                // item.
                int index = noTakePicMedias.indexOf(showMedia);
                if (index != noTakePicMedias.size() - 1 && index >= 0) {
                    showMedia = noTakePicMedias.get(index + 1);
                    int _index = noTakePicMedias.indexOf(showMedia);
                    viewImgVp.setCurrentItem(_index);
                    if (taskInfo.isUseNewDetail()) {
                        if (showMedia.getType() == 5 || showMedia.getType() == 7) {
                            ((MainActivity) getActivity()).pageManager.getNewDetailManager().setBottomActionVisiable(false, false);
                        } else {
                            if (showMedia.isCloud()) {
                                String userName = (String) SharedPrefrencesUtil.getData(mContext, "user", "rname", "");
                                ((MainActivity) getActivity()).pageManager.getNewDetailManager().setBottomActionVisiable(userName.equals(showMedia.getRname()), false);
                            } else {
                                ((MainActivity) getActivity()).pageManager.getNewDetailManager().setBottomActionVisiable(true, true);
                            }
                        }
                    } else {
                        if (showMedia.getType() == 5 || showMedia.getType() == 7) {
                            ((MainActivity) getActivity()).pageManager.getDetailManager().setBottomActionVisiable(false, false);
                        } else {
                            if (showMedia.isCloud()) {
                                String userName = (String) SharedPrefrencesUtil.getData(mContext, "user", "rname", "");
                                ((MainActivity) getActivity()).pageManager.getDetailManager().setBottomActionVisiable(userName.equals(showMedia.getRname()), false);
                            } else {
                                ((MainActivity) getActivity()).pageManager.getDetailManager().setBottomActionVisiable(true, true);
                            }
                        }
                    }
                }
            }
        });
    }


    /**
     * Registers the receiver that turns "com.leader.activity_for_result" broadcasts into
     * onActivityResult calls. It is not exported, using the platform flag on API 33 and later and
     * ContextCompat's flag before that. onDestroyView unregisters it.
     */
    private void registOnActivityResultReceiver() {
        activityResultReceiver = new ActivityResultReceiver();
        IntentFilter filter = new IntentFilter("com.leader.activity_for_result");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            getActivity().registerReceiver(activityResultReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            ContextCompat.registerReceiver(getActivity(), activityResultReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
        }
    }

    /**
     * Downloads the original of a remote photo or video into the record's local folder and stores
     * the record with its local path. It requires an online login and a live network. The button
     * is hidden at once and shown again only on failure.
     */
    private void saveOrgImg(final View pView) {
        if (!mApp.isOnlineLogin()) {
            ToastUtil.showMsg(mContext, "离线登录状态，不支持使用该功能!");
            return;
        }
        if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
            return;
        }
        pView.setVisibility(View.GONE);
        // The target is captured before the worker starts, so later changes to showMedia from
        // paging or deletion do not redirect the download.
        final Media target = showMedia;
        ThreadUtil.runOnSubThreadC(new Runnable() {
            @Override
            public void run() {

                // Files go under USER_PATH/gallery/media/<gallery id> and are named <gallery
                // id>_<millis><ext>. The extension is .jpg for type 1 and for any unlisted type,
                // .mp4 for 2 and .mp3 for 3; for example, gallery g1, type 2 and millis 123 give
                // g1_123.mp4.
                String savePath = SurveyApp.USER_PATH + File.separator + "gallery" + File.separator +
                        "media" + File.separator + target.getGalleryOrDailyTaskId();
                String type_end = ".jpg";
                switch (target.getType()) {
                    case 1:
                        type_end = ".jpg";
                        break;
                    case 2:
                        type_end = ".mp4";
                        break;
                    case 3:
                        type_end = ".mp3";
                        break;
                }
                String fileName = target.getGalleryOrDailyTaskId() + "_" + System.currentTimeMillis() + type_end;
                boolean bSuc = mApp.getSurveyLogic().downloadFile(target.getServerpath(), fileName, savePath, error);
                Runnable runnable;
                if (bSuc) {
                    // The local path is set before the insert, so the stored row and both lists
                    // point at the downloaded file. After that the page's save button stays hidden
                    // because a local path exists.
                    target.setLocalPath(savePath + File.separator + fileName);
                    bSuc = dataManager.insertMedia(target, error);
                    if (bSuc) {
                        runnable = new Runnable() {
                            @Override
                            public void run() {
                                setLocalPathById(medias, target);
                                setLocalPathById(noTakePicMedias, target);
                                mediaAdapter.notifyDataSetChanged();
                                photoAdapter.notifyDataSetChanged();
                                ToastUtil.showMsgInCenterLong(mContext, "下载成功！");
                            }
                        };

                    } else {
                        runnable = new Runnable() {
                            @Override
                            public void run() {
                                ToastUtil.showMsgInCenterLong(mContext, "保存失败！" + error.toString());
                                pView.setVisibility(View.VISIBLE);
                            }
                        };
                    }
                } else {
                    runnable = new Runnable() {
                        @Override
                        public void run() {
                            ToastUtil.showMsgInCenterLong(mContext, "下载失败！" + error.toString());
                            pView.setVisibility(View.VISIBLE);
                        }
                    };
                }
                ThreadUtil.runOnUiThread(runnable);
            }

        });
    }

    /**
     * Turns server drone results into Media, upserts them into the database and refills
     * mediaFlyResults. An empty or null input just leaves the list cleared. It runs on the
     * initDatas worker thread.
     */
    private void setFlyResults(List<FlyResult> flyResults) {
        mediaFlyResults.clear();
        if (CollectionUtil.isEmpty(flyResults)) {
            return;
        }
        for (FlyResult result : flyResults) {
            // Each result is copied field by field. The tag becomes the type-type through an int
            // parse with 0 as the fallback, and the result's id becomes the media id used for
            // every later lookup.
            Media fly_media = new Media();
            fly_media.setId(result.getId());
            fly_media.setGalleryOrDailyTaskId(tuBanKeyValue.get("f_id"));
            fly_media.setTypeType(StringUtil.getInt(result.getTag(), 0));
            fly_media.setTime(result.getPssj());
            fly_media.setFlyViewUrl(result.getViewurl());
            fly_media.setFlyFormat(result.getFormat());
            fly_media.setLat(result.getLatitude());
            fly_media.setLon(result.getLongitude());
            fly_media.setAzimuth(result.getPsjd());
            fly_media.setYuntai(result.getPsfyj());
            fly_media.setAltitude(result.getPsgd());
            fly_media.setVideorecord(result.getVideorecord());

            //手动将状态设为已应用
            if ("jpg".equals(fly_media.getFlyFormat())) {
                // jpg results become drone photos (type 5), marked applied and upserted by id: an
                // existing row is updated, otherwise a new one inserted. Their 2D info is then
                // written as well.
                fly_media.setType(5);
                fly_media.setApplied(true);
                boolean bdataexist = dataManager.checkFlyMediaExists(fly_media.getId());
                if (bdataexist) {
                    String[] args = {fly_media.getId()};
                    dataManager.updateMedia(fly_media, " f_id = ? ", args);
                } else {
                    dataManager.insertMedia(fly_media, error);
                }

                dataManager.update2DFlyMediaInfos(fly_media);

            } else if ("mp4".equals(fly_media.getFlyFormat())) {
                // mp4 results become drone videos (type 7) and are upserted the same way.
                fly_media.setType(7);
                fly_media.setApplied(true);
                boolean bdataexist = dataManager.checkFlyMediaExists(fly_media.getId());
                if (bdataexist) {
                    String[] args = {fly_media.getId()};
                    dataManager.updateMedia(fly_media, " f_id = ? ", args);
                } else {
                    dataManager.insertMedia(fly_media, error);
                }
                dataManager.update2DFlyMediaInfos(fly_media);
            }

            //最新的data数据是否已经下载
            if (result.getTilestate() == 2) {
                // A tile state of 2 turns the media into a 3D package (type 4) with the tile URL
                // and the not-downloaded state 99 as a default, even when it was a jpg or mp4 just
                // stored above.
                fly_media.set_3DdownLoadUrl(result.getTileurl());
                fly_media.set_3DdataLoadState(99);
                fly_media.setType(4);
                //默认更新成未下载状态
                boolean bdataexist = dataManager.checkFlyMediaExists(fly_media.getId());
                if (bdataexist) {
                    // For a known id the stored 3D info is read into this media. A row left
                    // mid-download (98) is flagged so the grid bind restarts its transfer.
                    dataManager.getFlyMediaInfos(fly_media.getId(), fly_media);
                    if (fly_media.get_3DdataLoadState() == 98) {
                        fly_media.setFlyNeedProgrees(true);
                    }
                    // If bytes were already downloaded and either the archive or the extracted
                    // directory still exists, the stored state is kept. The continue skips the
                    // reset and the 3D update below but still adds the media.
                    if (fly_media.get_3DdownSize() != 0) {
                        File zipFile = new File(SurveyApp._3DTITLE_PATH, fly_media.getId() + ".rar");
                        File malData = new File(SurveyApp._3DTITLE_PATH + File.separator + fly_media.getId());
                        //存在着压缩包或者解压文件，没有的话就重新进行下载
                        if (zipFile.exists() || malData.exists()) {
                            mediaFlyResults.add(fly_media);
                            continue;
                        }
                    }
                    // Without leftover files the package is reset to a fresh download: URL from
                    // the server, state 99 and zip state 0.
                    fly_media.set_3DdownLoadUrl(result.getTileurl());
                    fly_media.set_3DdataLoadState(99);
                    fly_media.set_3DzipState(0);

                } else {
                    //插入当前的数据
                    fly_media.setApplied(true);
                    // A package seen for the first time is inserted as applied before its 3D info
                    // is written.
                    dataManager.insertMedia(fly_media, error);
                }
                dataManager.update3DMediaInfos(fly_media);
            }
            mediaFlyResults.add(fly_media);
        }
    }

    /**
     * Tapping the take-photo tile comes here. The annotation names the CAMERA permission with
     * request code 122; the work is delegated to getAudioPermission, whose own annotation names
     * RECORD_AUDIO before the camera opens.
     */
    @Permission(requestCode = 122, value = "android.permission.CAMERA")
    private void takeMedias() {

        getAudioPermission();

    }

    /**
     * Handler paired by request code 122 with the camera annotation above; it only shows a toast
     * asking for the permission.
     */
    @PermissionCancel(rquestCode = 122)
    public void onTakeMediaPermissionCancel(){
        ToastUtil.showMsg(mContext, "请在设置中打开拍照权限，否则该功能无法使用！");
    }


    /**
     * Extracts by file suffix: .rar archives through UnRarFolder and .zip through UnZipFolder. Any
     * other name leaves the zip state unchanged. Both branches report the same states: 95 on start
     * and progress, 94 with the unzip path on success, 93 on failure, each persisted and redrawn.
     */
    private void unZipFile(File file, File desFile, final Media media) {
        if (file.getName().endsWith(".rar")) {
            ZipUtils.UnRarFolder(file.getAbsolutePath(), desFile.getAbsolutePath(), new IUnZipProgress() {
                @Override
                public void onProgress(long totalSize, long progress) {
                    media.set_3DzipState(95);
                    dataManager.update3DMediaInfos(media);
                    updataAdapter(media);
                }

                @Override
                public void onStart(long totalSize) {
                    media.set_3DzipState(95);
                    dataManager.update3DMediaInfos(media);
                    updataAdapter(media);
                }

                @Override
                public void onSuccess() {
                    media.set_3DzipState(94);
                    media.set_3dUnzipPath(desFile.getAbsolutePath());
                    dataManager.update3DMediaInfos(media);
                    updataAdapter(media);
                }

                @Override
                public void onFail(Exception e) {
                    media.set_3DzipState(93);
                    dataManager.update3DMediaInfos(media);
                    updataAdapter(media);

                    Observable.error(new Throwable(e.getMessage()));
                }
            });
        } else if (file.getName().endsWith(".zip")) {
            ZipUtils.UnZipFolder(file.getAbsolutePath(), desFile.getAbsolutePath(), new IUnZipProgress() {
                @Override
                public void onProgress(long totalSize, long progress) {
                    media.set_3DzipState(95);
                    dataManager.update3DMediaInfos(media);
                    updataAdapter(media);
                }

                @Override
                public void onStart(long totalSize) {
                    media.set_3DzipState(95);
                    dataManager.update3DMediaInfos(media);
                    updataAdapter(media);
                }

                @Override
                public void onSuccess() {
                    media.set_3DzipState(94);
                    media.set_3dUnzipPath(desFile.getAbsolutePath());
                    dataManager.update3DMediaInfos(media);
                    updataAdapter(media);
                }


                @Override
                public void onFail(Exception e) {
                    media.set_3DzipState(93);
                    dataManager.update3DMediaInfos(media);
                    updataAdapter(media);
                }
            });
        }
    }

    /**
     * Redraws the grid on the main thread after a state change, which callbacks may report from
     * other threads. It refreshes when the adapter's items contain this object, or another object
     * with the same id; otherwise it returns without redrawing.
     */
    private void updataAdapter(Media pMedia) {

        Observable.just(pMedia).subscribeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Media>() {
                    @Override
                    public void accept(Media media) throws Exception {
                        if (mediaAdapter != null) {
                            List<?> mDatas = mediaAdapter.getItems();
                            if (mDatas != null) {

                                if (!mDatas.contains(media)) {
                                    //遍历，找到id相同的mediaInfo，找不到则不刷新
                                    boolean bFound = false;
                                    for (Object object : mDatas) {
                                        Media _temp = (Media) object;
                                        if (_temp.getId().equals(media.getId())) {
                                            mDatas.indexOf(_temp);
                                            bFound = true;
                                            break;
                                        }
                                    }
                                    if (!bFound) {
                                        return;
                                    }
                                }
                                mediaAdapter.notifyDataSetChanged();
                            }
                        }
                    }
                });


    }


    /**
     * Pages of the full-screen viewer. It holds the given list itself, not a copy, so changes to
     * noTakePicMedias appear after notifyDataSetChanged.
     */
    class PhotoPagerAdapter extends PagerAdapter {

        private List<Media> medias;


        public PhotoPagerAdapter(List<Media> medias) {
            this.medias = medias;
        }


        @Override
        public int getCount() {
            // A null list counts as zero pages.
            return medias == null ? 0 : medias.size();
        }


        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page is keyed by its own view, which instantiateItem returns and destroyItem
            // removes.
            return view == object;
        }

        /**
         * Builds a page by type. Photos get a zoomable view with an optional view-original button,
         * videos (2 and 7) get a player with a cover, and drone photos (5) get a watermarked
         * zoomable view. Any other type gets no page.
         */
        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            final View view;
            final Media media = medias.get(position);
            if (media.getType() == 1) {
                view = LayoutInflater.from(mContext).inflate(R.layout.item_pager_type_photo_layout, null);
                PhotoView photoView = (PhotoView) view.findViewById(R.id.photo_view);
                TextView saveImgTv = (TextView) view.findViewById(R.id.save_img);
                ImageView ivCloud = (ImageView) view.findViewById(R.id.iv_photo_cloud);
                if (media.isCloud()) {
                    ivCloud.setVisibility(View.VISIBLE);
                } else {
                    ivCloud.setVisibility(View.GONE);
                }
                String url;
                if (mIsOnlinePreview) {
                    url = media.getDownloadUrl();
                    if (url.contains("obs")) {
                        url = url + "?x-image-process=image/resize,m_fixed,h_200";
                    }
                    // Preview and cloud photos never offer the view-original button, and neither
                    // does a local photo that already has a file.
                    saveImgTv.setVisibility(View.GONE);
                } else {
                    if (media.isCloud()) {
                        if (TextUtils.isEmpty(media.getDownloadUrl())) {
                            url = media.getServerpath();
                        } else {
                            url = media.getDownloadUrl();
                        }
                        saveImgTv.setVisibility(View.GONE);
                    } else {
                        if (!TextUtils.isEmpty(media.getLocalPath())) {
                            url = media.getLocalPath();
                            saveImgTv.setVisibility(View.GONE);
                        } else {
                            url = media.getServerpath();
                            if (url.contains("obs")) {
                                url = url + "?x-image-process=image/resize,m_fixed,h_200";
                            }

                            // A remote-only local photo offers the original download and labels it
                            // with the stored media size in K, for example 2048K.
                            saveImgTv.setVisibility(View.VISIBLE);
                            saveImgTv.setText("查看原图（" + media.getMediaSize() + "K）");
                        }
                    }
                }
                saveImgTv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        saveOrgImg(v);
                    }
                });
                Glide.with(getActivity()).load(url).apply(new RequestOptions()
                        .placeholder(R.drawable.default_pic_with_tips).error(R.drawable.error_pic)).into(photoView);
            } else if (media.getType() == 2 || media.getType() == 7) {
                view = LayoutInflater.from(getActivity()).inflate(R.layout.item_video, null);
                NiceVideoPlayer niceVideoPlayer = (NiceVideoPlayer) view.findViewById(R.id.nice_video_player);

                String url;
                TxVideoPlayerController controller;
                // Recorded videos take their source like thumbnails do: preview download URL,
                // cloud download URL then server path, local path then server path. The same URL
                // feeds the cover image and the player.
                if (media.getType() == 2) {
                    controller = new TxVideoPlayerController(getActivity());
                    controller.setTitle("视频");
                    controller.setLenght(media.getTimeLength());
                    final String mediaId = media.getId();
                    controller.setVideoPlayProgressListener(new VideoPlayProgressListener() {
                        @Override
                        public void progress(int progress) {
                            // Progress goes to the detail manager only while the viewer is open
                            // and this page is the current one. This keeps off-screen pages from
                            // moving the selection marker.
                            if (showLayout.getVisibility() == View.GONE) {
                                return;
                            }
                            if (viewImgVp.getCurrentItem() != position) {
                                return;
                            }
                            if (taskInfo.isUseNewDetail()) {
                                ((MainActivity) getActivity()).pageManager.getNewDetailManager().updateVideoMSEL(mediaId, progress);
                            } else {
                                ((MainActivity) getActivity()).pageManager.getDetailManager().updateVideoMSEL(mediaId, progress);
                            }
                        }
                    });
                    if (mIsOnlinePreview) {
                        url = media.getDownloadUrl();
                    } else {
                        if (media.isCloud()) {
                            if (TextUtils.isEmpty(media.getDownloadUrl())) {
                                url = media.getServerpath();
                            } else {
                                url = media.getDownloadUrl();
                            }
                        } else {
                            if (!TextUtils.isEmpty(media.getLocalPath())) {
                                url = media.getLocalPath();
                            } else {
                                url = media.getServerpath();
                            }
                        }
                    }

                    Glide.with(getActivity()).load(url).apply(new RequestOptions()
                            .placeholder(R.drawable.default_pic_with_tips)).into(controller.imageView());
                } else {
                    // Drone videos (type 7) switch the player to type 111 and use the drone view
                    // URL both for playback and for the cover.
                    niceVideoPlayer.setPlayerType(111);
                    controller = new TxVideoPlayerController(getActivity());
                    controller.setTitle("视频");
                    controller.setLenght(media.getTimeLength());
                    final String mediaId = media.getId();
                    controller.setVideoPlayProgressListener(new VideoPlayProgressListener() {
                        @Override
                        public void progress(int progress) {
                            if (showLayout.getVisibility() == View.GONE) {
                                return;
                            }
                            if (viewImgVp.getCurrentItem() != position) {
                                return;
                            }
                            if (taskInfo.isUseNewDetail()) {
                                ((MainActivity) getActivity()).pageManager.getNewDetailManager().updateVideoMSEL(mediaId, progress);
                            } else {
                                ((MainActivity) getActivity()).pageManager.getDetailManager().updateVideoMSEL(mediaId, progress);
                            }
                        }
                    });
                    url = media.getFlyViewUrl();

                    Glide.with(getActivity()).load(url).apply(new RequestOptions()
                            .placeholder(R.drawable.default_pic_with_tips)).into(controller.imageView());
                }
                niceVideoPlayer.setController(controller);
                // Both video kinds share the controller wiring and return early after adding their
                // view. The photo branches fall through to the common addView below.
                niceVideoPlayer.setUp(mApp, url, null);
                container.addView(view);
                return view;
            } else {
                // Drone photos are drawn with the text from getWaterStr at size 15. A missing view
                // URL leaves the URL null.
                if (media.getType() == 5) {
                    PhotoView photoView = new PhotoView(mContext);
                    view = photoView;
                    String url = null;
                    if (!TextUtils.isEmpty(media.getFlyViewUrl())) {
                        url = media.getFlyViewUrl();
                    }
                    String waterStr = getWaterStr(media);
                    WaterMarkTransform waterMarkTransform = new WaterMarkTransform(getActivity(), true, waterStr);
                    waterMarkTransform.setTextSize(15);

                    Glide.with(getActivity()).load(url).apply(new RequestOptions().transform(waterMarkTransform)
                            .placeholder(R.drawable.default_pic_with_tips).error(R.drawable.error_pic)).into(photoView);
                } else {
                    // Other types return null without adding a view to the container.
                    return null;
                }
            }
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the view that instantiateItem added for this page.
            container.removeView((View) object);
        }


    }

    /**
     * Expands or collapses cloud media in both lists. It does nothing in preview. Collapsing
     * removes the cached items but keeps them; the first expand fetches from the server on a
     * worker; later expands reinsert the cache. It is synchronized on the fragment.
     */
    public synchronized void zoomCloudMedia(boolean zoom) {

        if (mIsOnlinePreview) {
            return;
        }
        if (!zoom) {
            // removeAll matches by equals against the cache, so only the cloud items leave the
            // lists, and the cache stays for the next expand.
            medias.removeAll(cloudMedias);
            noTakePicMedias.removeAll(cloudMedias);
            showCloud = false;
            mediaAdapter.notifyDataSetChanged();
            photoAdapter.notifyDataSetChanged();
        } else {
            // An empty cache means a server fetch, which needs an online login and a network, each
            // checked with a toast on failure. The shared wait dialog stays up until the result
            // runs on the UI thread.
            if (cloudMedias == null || cloudMedias.size() <= 0) {
                if (!mApp.isOnlineLogin()) {
                    ToastUtil.showMsg(mContext, "离线登录状态，不支持使用该功能!");
                    return;
                }
                if (!ConnectUtil.isNetworkConnected(mContext)) {
                    ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
                    return;
                }
                if (cloudMedias == null) {
                    cloudMedias = new ArrayList<>();
                } else {
                    cloudMedias.clear();
                }
                if (mProgress == null) {
                    mProgress = new ProgressDialog(mContext);
                    mProgress.setCanceledOnTouchOutside(false);
                    mProgress.setCancelable(false);
                }
                mProgress.setTitle("请稍候..");
                mProgress.show();
                ThreadUtil.runOnSubThreadC(new Runnable() {
                    @Override
                    public void run() {
                        String galleryId = tuBanKeyValue.get("f_id");
                        final List<Media> medias = new ArrayList<Media>();
                        // The local list named medias shadows the field, so the field is always
                        // reached as ConfigTaskPhotoFragment.this.medias inside this runnable.
                        final boolean b = mApp.getSurveyLogic().getCloudMediaByTbId(galleryId, medias, error);
                        ThreadUtil.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (mProgress != null && mProgress.isShowing()) {
                                    mProgress.dismiss();
                                }
                                if (b) {
                                    // Stale cloud items are removed and the cache cleared before
                                    // it is rebuilt, so a repeated fetch cannot leave duplicates
                                    // in the grid.
                                    ConfigTaskPhotoFragment.this.medias.removeAll(cloudMedias);
                                    cloudMedias.clear();
                                    nextCloudMedia:
                                    for (Media media :
                                            medias) {
                                        // Only photos and videos are kept, and an id already in
                                        // the grid or already collected is skipped. A cloud copy
                                        // of a local photo with id X is therefore dropped. Each
                                        // kept item is also shown on the map layer.
                                        if (media.getType() == 1 || media.getType() == 2) {
                                            for (Media m :
                                                    ConfigTaskPhotoFragment.this.medias) {
                                                if (media.getId().equals(m.getId())) {
                                                    continue nextCloudMedia;
                                                }
                                            }
                                            for (Media m : cloudMedias) {
                                                if (media.getId().equals(m.getId())) {
                                                    continue nextCloudMedia;
                                                }
                                            }
                                            if (taskInfo.isUseNewDetail()) {
                                                ((MainActivity) getActivity()).pageManager.getNewDetailManager().showMediaLayer(media);
                                            } else {
                                                ((MainActivity) getActivity()).pageManager.getDetailManager().showMediaLayer(media);
                                            }
                                            cloudMedias.add(media);
                                        }
                                    }
                                    if (cloudMedias.size() != 0) {
                                        showCloud = true;
                                        // Inserted at size() - 1, just before the cloud tile kept
                                        // last. For example, [take, a, b, cloudTile] gets the
                                        // cloud items at index 3, before cloudTile; the pager list
                                        // simply appends them.
                                        ConfigTaskPhotoFragment.this.medias.addAll(ConfigTaskPhotoFragment.this.medias.size() - 1, cloudMedias);
                                        noTakePicMedias.addAll(cloudMedias);
                                        mediaAdapter.notifyDataSetChanged();
                                        photoAdapter.notifyDataSetChanged();
                                    } else {
                                        ToastUtil.showMsgInCenterLong(mContext, "没有云端照片");
                                    }
                                } else {
                                    ToastUtil.showMsgInCenterLong(mContext, "获取云端照片失败" + String.valueOf(error));
                                }
                            }
                        });
                    }
                });
            } else {
                // A cached expand that is already showing is ignored; otherwise the cache is
                // reinserted before the last tile without a network call.
                if (showCloud) {
                    return;
                }
                showCloud = true;
                medias.addAll(medias.size() - 1, cloudMedias);
                noTakePicMedias.addAll(cloudMedias);
                mediaAdapter.notifyDataSetChanged();
                photoAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Handler paired by request code 12 with the RECORD_AUDIO annotation on getAudioPermission; it
     * only shows a toast.
     */
    @PermissionCancel(rquestCode = 12)
    public void videoCancel() {
        ToastUtil.showMsg(mContext, "请打开该权限,否则无法进行录制视频!");
    }

    /**
     * Inflates the layout and keeps it in rootView, sets mContext and registers the result
     * receiver. It then builds views, the grid, the pager and the data in that order, because each
     * step reads what the previous one created.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = (ViewGroup) inflater.inflate(R.layout.fragment_real_photo, container, false);
        mContext = getActivity();
        registOnActivityResultReceiver();
        initView();
        initRecycler();
        initPagerAdapter();
        initDatas();

        return rootView;
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (activityResultReceiver != null) {
            // Unregisters the receiver that registOnActivityResultReceiver registered on the
            // activity, so a rebuilt view does not leave an older receiver active.
            getActivity().unregisterReceiver(activityResultReceiver);
        }
    }


    /**
     * Opens the in-app camera in photo mode for this record, with the map type, the task, the
     * drone result count and the request code as extras. The result comes back under TAKE_MEDIO.
     */
    @Permission(requestCode = 12, value = "android.permission.RECORD_AUDIO")
    public void getAudioPermission() {
        Intent intent = new Intent(getActivity(), ConfigTaskSelfCameraActivity.class);
        intent.putExtra("gallery_dir", SurveyApp.CONFIG_TASK_PATH);
        intent.putExtra("isRecordMode", false);
        intent.putExtra("gallery_id", tuBanKeyValue.get("f_id"));
        intent.putExtra("map_type", ((MainActivity) getActivity()).getMapType());
        intent.putExtra("taskinfo", taskInfo);
        intent.putExtra("drone_num", mediaFlyResults.size());
        intent.putExtra("request_code", TAKE_MEDIO);
       startActivityForResult(intent, TAKE_MEDIO);
    }

    /**
     * Closes the viewer: the grid returns, the snap-save button is shown again and the selection
     * marker cleared with an empty id.
     */
    @Override
    public void onBackPhotoClick() {
        mediasRecycler.setVisibility(View.VISIBLE);
        showLayout.setVisibility(View.GONE);
        if (taskInfo.isUseNewDetail()) {
            ((MainActivity) getActivity()).pageManager.getNewDetailManager().setSnapSaveBtVisiable(true);
            ((MainActivity) getActivity()).pageManager.getNewDetailManager().setArrowMSEL("");
        } else {
            ((MainActivity) getActivity()).pageManager.getDetailManager().setSnapSaveBtVisiable(true);
            ((MainActivity) getActivity()).pageManager.getDetailManager().setArrowMSEL("");
        }
    }

    /**
     * Copies the open item's local file into SAVE_MEDIAS_PATH under the same name and asks the
     * media scanner to index the copy. Drone photos and cloud items are refused with a toast. An
     * item without a local path, or whose file is missing, returns silently.
     */
    @Override
    public void onSavePhotoClick() {
        if (showMedia != null) {
            if (showMedia.getType() == 5) {
                ToastUtil.showMsg(mContext, "无人机照片不支持保存本地!");
                return;
            }
            if (showMedia.isCloud()) {
                ToastUtil.showMsg(mContext, "云端照片不支持保存!");
                return;
            }
            try {
                File file = null;
                if (showMedia.getLocalPath() == null || showMedia.getLocalPath().isEmpty()) {
                    return;
                }
                file = new File(showMedia.getLocalPath());
                if (file.exists()) {
                    if (FileUtil.copyFile(file.getParent(), file.getName(), SurveyApp.SAVE_MEDIAS_PATH, file.getName(), null, error)) {
                        getActivity().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(SurveyApp.SAVE_MEDIAS_PATH, file.getName()))));
                        ToastUtil.showMsg(mContext, "保存成功！");
                    } else {
                        ToastUtil.showMsg(mContext, "保存失败：" + error);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(mContext, "保存出错", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Deletes the open item after confirmation. Drone photos are refused, and cloud items only by
     * their uploader, compared through the stored user name. If showMedia is null the dialog still
     * appears, and its confirm button does nothing.
     */
    @Override
    public void onDelPhotoClick() {
        if (showMedia != null) {
            if (showMedia.getType() == 5) {
                ToastUtil.showMsg(mContext, "无人机照片不支持删除!");
                return;
            }
            if (showMedia.isCloud()) {
                String userName = (String) SharedPrefrencesUtil.getData(mContext, "user", "rname", "");
                if (!userName.equals(showMedia.getRname())) {
                    ToastUtil.showMsg(mContext, "不能删除其他人在云端的照片!");
                    return;
                }
            }
        }
        final HighlightMessageDialog dialog = new HighlightMessageDialog(mContext, null, "确定删除吗？", 2);
        dialog.setListener(new HighlightMessageDialog.HighlightDialogListener() {
            @Override
            public void onNegativeClick(HighlightMessageDialog dialog) {
                dialog.dismiss();
            }

            @Override
            public void onPositiveClick(HighlightMessageDialog messageDialog) {
                dialog.dismiss();
                if (showMedia != null) {
                    ThreadUtil.runOnSubThreadC(new Runnable() {
                        @Override
                        public void run() {
                            // Cloud items are deleted on the server, with the outcome in bDel.
                            // Local rows are deleted by media id and gallery id and always counted
                            // as success.
                            if (showMedia.isCloud()) {
                                bDel = mApp.getSurveyLogic().deleteCloudMediaById(showMedia.getId(), error);
                            } else {
                                String[] args = {showMedia.getId(), tuBanKeyValue.get("f_id")};
                                dataManager.deleteMedia("f_id = ? and f_galleryid =?", args);
                                bDel = true;
                            }
                            ThreadUtil.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (!bDel) {
                                        Toast.makeText(mContext, error.toString(), Toast.LENGTH_SHORT).show();
                                    } else {
                                        // On success the item leaves every list, the pager gets a
                                        // new adapter, the grid returns and haveChange is set. The
                                        // detail panel then refreshes its layer data and
                                        // navigation icon.
                                        medias.remove(showMedia);
                                        cloudMedias.remove(showMedia);
                                        ConfigTaskPhotoFragment.this.photos.remove(showMedia);
                                        noTakePicMedias.remove(showMedia);
                                        showMedia = null;
                                        mediaAdapter.notifyDataSetChanged();
                                        photoAdapter = new PhotoPagerAdapter(noTakePicMedias);
                                        viewImgVp.setAdapter(photoAdapter);
                                        mediasRecycler.setVisibility(View.VISIBLE);
                                        showLayout.setVisibility(View.GONE);
                                        haveChange = true;
                                        if (taskInfo.isUseNewDetail()) {
                                            ((MainActivity) getActivity()).pageManager.getNewDetailManager().setSnapSaveBtVisiable(true);
                                            ((MainActivity) getActivity()).pageManager.getNewDetailManager().refreshLayerDatas(false);
                                            ((MainActivity) getActivity()).pageManager.getNewDetailManager().refreshNavIcon();
                                        } else {
                                            ((MainActivity) getActivity()).pageManager.getDetailManager().setSnapSaveBtVisiable(true);
                                            ((MainActivity) getActivity()).pageManager.getDetailManager().refreshLayerDatas(false);
                                            ((MainActivity) getActivity()).pageManager.getDetailManager().refreshNavIcon();
                                        }
                                    }
                                }
                            });
                        }
                    });

                }
            }
        });
        dialog.show();
        dialog.setSize(0.85, 0.22);
    }

    /**
     * Outcome of the last delete. It is written on the worker and read in the posted UI runnable.
     */
    private boolean bDel;

    /**
     * Resizes the viewer to the scroll panel. A closed panel gets full size, an open one gets
     * exitOffset - maxOffset in height, and any other status leaves the layout untouched.
     */
    @Override
    public void onScrollChange() {
        if (scrollLayout == null || showLayout == null) {
            return;
        }
        RelativeLayout.LayoutParams params;
        if (scrollLayout.getCurrentStatus() == ScrollLayout.Status.CLOSED) {
            params = (RelativeLayout.LayoutParams) showLayout.getLayoutParams();
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            params.height = ViewGroup.LayoutParams.MATCH_PARENT;
            showLayout.setLayoutParams(params);
        } else if (scrollLayout.getCurrentStatus() == ScrollLayout.Status.OPENED) {
            params = (RelativeLayout.LayoutParams) showLayout.getLayoutParams();
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            // For example, exitOffset 1600 and maxOffset 400 give a viewer 1200 pixels high.
            params.height = scrollLayout.exitOffset - scrollLayout.maxOffset;
            showLayout.setLayoutParams(params);
        } else {
            return;
        }
    }

    /**
     * Forwards broadcast results to onActivityResult. -9876 marks a missing request or result
     * code, and the broadcast is dropped unless both codes are present.
     */
    class ActivityResultReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            int code = intent.getIntExtra("request_code", -9876);
            int result = intent.getIntExtra("result_code", -9876);
            if (code != -9876 && result != -9876) {
                onActivityResult(code, result, intent);
            }
        }
    }

    private ConfigTaskPhotoFragment.ActivityResultReceiver activityResultReceiver;

    /**
     * Camera results trigger a full data rebuild and a layer refresh; video-view results can
     * trigger deletion of the open item. Results may arrive directly or through
     * ActivityResultReceiver.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case TAKE_MEDIO:
                if (resultCode == Activity.RESULT_OK) {
                    // A result without the isAdd extra counts as added, because the default is
                    // true; only an explicit false skips the rebuild.
                    if (data != null && data.getBooleanExtra("isAdd", true)) {
                        haveChange = true;
                        //拍照了
                        initDatas();

                        if (taskInfo.isUseNewDetail()) {
                            ((MainActivity) getActivity()).pageManager.getNewDetailManager().refreshLayerDatas(true);
                            ((MainActivity) getActivity()).pageManager.getNewDetailManager().refreshNavIcon();
                        } else {
                            ((MainActivity) getActivity()).pageManager.getDetailManager().refreshLayerDatas(true);
                            ((MainActivity) getActivity()).pageManager.getDetailManager().refreshNavIcon();
                        }
                    }
                }

                break;
            case SHOW_VIDEO:
                if (resultCode == Activity.RESULT_OK) {
                    // Deletion requires an explicit isDel true. onDelPhotoClick then acts on
                    // showMedia and asks for confirmation again.
                    if (data != null && data.getBooleanExtra("isDel", false)) {
                        //删除了视频
                        haveChange = true;
                        onDelPhotoClick();
                    }
                }
                break;

        }

    }

    /**
     * Set when this fragment added or deleted media; the host reads it through checkChange and
     * clears it through resetChange.
     */
    private boolean haveChange = false;

    @Override
    public boolean checkChange() {
        return haveChange;
    }

    @Override
    public void resetChange() {
        haveChange = false;
    }

    /**
     * Switches to another record and re-reads its five key values with the same casts and nulls as
     * the constructor. The lists, adapters and data manager are left as they are.
     */
    public void setTuban(ConfigTaskTuban tuban) {
        this.tuban = tuban;
        List<TaskField> fieldInfos = tuban.getTaskFields();
        // The map is cleared first, so a key the new record lacks reads as null instead of keeping
        // the previous record's value.
        tuBanKeyValue.clear();
        for (TaskField fieldInfo : fieldInfos) {
            if (fieldInfo.f_fieldname.equals("f_id")) {
                tuBanKeyValue.put("f_id", fieldInfo.getValue() == null ? null : (String) fieldInfo.getValue());
            } else if (fieldInfo.f_fieldname.equals("f_shape")) {
                tuBanKeyValue.put("f_shape", fieldInfo.getValue() == null ? null : (String) fieldInfo.getValue());
            } else if (fieldInfo.f_fieldname.equals("f_shape1")) {
                tuBanKeyValue.put("f_shape1", fieldInfo.getValue() == null ? null : (String) fieldInfo.getValue());
            } else if (fieldInfo.f_fieldname.equals("f_requestId")) {
                tuBanKeyValue.put("f_requestId", fieldInfo.getValue() == null ? null : (String) fieldInfo.getValue());
            } else if (fieldInfo.f_fieldname.equals("f_status")) {
                tuBanKeyValue.put("f_status", fieldInfo.getValue() == null ? null : String.valueOf(fieldInfo.getValue()));
            }
        }
    }

}
