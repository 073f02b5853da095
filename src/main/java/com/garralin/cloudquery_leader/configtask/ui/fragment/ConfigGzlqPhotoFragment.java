/*
 * Shows the media of one survey parcel in a four-column grid and in an enlarged pager. From there
 * the user can take or pick photos, delete or save items, pull cloud media and download and unpack
 * drone 3D tile archives. The constructor copies key parcel fields into tuBanKeyValue.
 * onCreateView builds the views, then initDatas fills medias (grid) and noTakePicMedias (pager)
 * from the database or the online-preview list, adds action tiles, and appends drone results from
 * a worker thread. Camera and picker results come back through onActivityResult, either directly
 * or forwarded by the broadcast receiver. 3D tiles move through numeric load and unzip states that
 * dataManager persists, and updataAdapter redraws the grid after each change.
 */
package com.garralin.cloudquery_leader.configtask.ui.fragment;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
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
import com.garralin.cloudquery_leader.configtask.db.bean.AutoMediaConfig;
import com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskInfo;
import com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskTuban;
import com.garralin.cloudquery_leader.configtask.db.bean.GroupMediaConfig;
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
import com.garralin.cloudquery_leader.photopicker.PhotoPickerActivity;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.ConnectUtil;
import com.garralin.cloudquery_leader.util.DensityUtil;
import com.garralin.cloudquery_leader.util.FileUtil;
import com.garralin.cloudquery_leader.util.IUnZipProgress;
import com.garralin.cloudquery_leader.util.ImgCompressUtil;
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

import app.download.DownloadCallback;
import app.download.FileDownloader;
import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import help.PicSourceDialog;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Predicate;
import app.recycler.ItemViewHolder;
import app.util.WaterMarkTransform;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

/**
 * Implements the hooks of BasePhotoFragment. onDelPhotoClick, onBackPhotoClick, onSavePhotoClick
 * and onScrollChange are called from outside to act on the enlarged item. checkChange and
 * resetChange expose and clear haveChange. Many actions also call MainActivity's page manager, and
 * each such call picks the new or the old detail manager by taskInfo.isUseNewDetail().
 */
public class ConfigGzlqPhotoFragment extends BasePhotoFragment {

    private final int REQUEST_PICK_IMAGE = 2;
    private View rootView;
    private Context mContext;
    private SurveyApp mApp;
    // 图斑信息
    private ConfigTaskTuban tuban;

    // 照片
    private RecyclerView mediasRecycler;
    /**
     * Grid adapter, created in initRecycler as a MediaGridAdapter. Its items list is the medias
     * field itself, so changes to medias appear after notifyDataSetChanged. updataAdapter checks
     * its items before redrawing.
     */
    private com.wenld.multitypeadapter.CommonAdapter mediaAdapter;
    /**
     * Container of the enlarged view. While it is VISIBLE the grid is GONE, and the reverse, and
     * onScrollChange resizes it to follow the scroll panel.
     */
    private RelativeLayout showLayout;
    /**
     * Single zoomable image filled on a grid click with the clicked item's URL, separate from the
     * pager pages built by MediaPagerAdapter.
     */
    private PhotoView showImg;
    /**
     * Left and right arrows step through noTakePicMedias. onPageSelected and the grid click
     * handler hide them at the list ends.
     */
    private ImageView leftImg;
    private ImageView rightImg;
    /**
     * Pager adapter over noTakePicMedias. initDatas and a successful delete replace it with a new
     * instance rather than notifying the old one.
     */
    private MediaPagerAdapter photoAdapter;
    private ViewPagerFix viewImgVp;

    /**
     * Grid list: media of the parcel plus action tiles, namely config tiles or takeMedia at the
     * front and zoomCloudMedia at the end, with drone and cloud entries inserted around them.
     */
    private List<Media> medias = new ArrayList<>();
    /**
     * Subset of loaded media with type 1. initDatas fills it and a successful delete removes from
     * it.
     */
    private List<Media> photos = new ArrayList<>();
    // 除开补拍的视频和照片的所有照片和视频资源
    private List<Media> noTakePicMedias = new ArrayList<>();
    /**
     * Item currently shown enlarged. It is set by a grid click, by the arrows and by
     * onPageSelected, and cleared to null after a delete. Delete, save and saveOrgImg act on it.
     */
    private Media showMedia;
    /**
     * Names of parcel fields that the constructor and setTuban copy into tuBanKeyValue. F_ID keys
     * the media rows and the save directory, and F_SHAPE or F_SHAPE1 is passed on to the drone
     * call and the 3D viewer.
     */
    private static final String F_ID = "f_id", F_SHAPE = "f_shape", F_SHAPE1 = "f_shape1";
    /**
     * Request codes: TAKE_MEDIO for the camera activity, SHOW_VIDEO for a result that carries an
     * isDel flag.
     */
    private static final int TAKE_MEDIO = 10003, SHOW_VIDEO = 10004;

    /**
     * Database path given to the data manager factory, the group helper and the camera activity
     * through the db_path extra.
     */
    private String dbPath;
    private ConfigTaskDataManager dataManager;
    /**
     * Result of the last delete, written on the worker thread and read in the UI runnable that the
     * same worker posts afterwards.
     */
    private boolean bDel;

    // 图斑原始键值集合
    private Map<String, String> tuBanKeyValue = new HashMap<>();

    /**
     * Set when media are added or deleted, returned by checkChange and cleared by resetChange.
     */
    private boolean haveChange;
    // 几个拍照的按钮
    private Media takeMedia = new Media();
    /**
     * Sentinel tiles matched with equals in convert and in the click handler to choose an icon, a
     * tile word and an action. initDatas puts takeMedia into medias. takeMediaAfter and
     * takeMediaPlane are only compared against.
     */
    private Media takeMediaAfter = new Media();
    private Media takeMediaPlane = new Media();
    //无人机获取的结果集合
    private Media mediaFlyResult = new Media();
    /**
     * Media built by setFlyResults from the server's drone results. initDatas appends them to the
     * grid, and its size goes to the camera activity as drone_num.
     */
    private List<Media> mediaFlyResults = new ArrayList<>();
    /**
     * More parcel field names. f_sfydjzl only sets hasZs and is not stored in tuBanKeyValue.
     */
    private static final String F_REQUESTID = "f_requestId", F_STATUS = "f_status", F_SFYDJZL = "f_sfydjzl";

    // 在线的图斑预览中的媒体
    private boolean mIsOnlinePreview;
    private List<Media> onlineMedias = new ArrayList<>();

    // 云端照片，视频
    private Media zoomCloudMedia = new Media();
    /**
     * cloudMedias caches the server's cloud media for this parcel. It survives initDatas, so
     * zoomCloudMedia can show it again without fetching.
     */
    private List<Media> cloudMedias = new ArrayList<>();
    /**
     * Whether cloud media are currently merged into the grid. convert uses it to pick the cloud
     * tile's icon and word.
     */
    private boolean showCloud = false;// 是否已经显示了
    /**
     * Blocking dialog created lazily and shared by the 3D download and the cloud fetch. Callbacks
     * on any path dismiss it only if it is showing.
     */
    private ProgressDialog mProgress;

    /**
     * Folder that picked photos are copied into. The constructor builds it as
     * CONFIG_TASK_PATH/media/<f_id>.
     */
    private String saveDir;

    // 任务信息
    private ConfigTaskInfo taskInfo;

    // 错误信息
    private StringBuffer error = new StringBuffer();

    /**
     * Created and registered in onCreateView, unregistered in onDestroyView.
     */
    private ActivityResultReceiver activityResultReceiver;// 接收广播转发的页面返回结果

    /**
     * True when the parcel's f_sfydjzl value is "1". While false, initDatas skips configured tiles
     * whose typetype is 2.
     */
    private boolean hasZs = false;
    /**
     * Config id to AutoMediaConfig, filled by initDatas. Config tiles carry the config id as their
     * own id, which is how checkMediaInConfig and convert recognise them.
     */
    private Map<String, AutoMediaConfig> mediaConfigMap = new Hashtable<>();
    /**
     * Request code of the photo picker, handled by the PHOTO_CODE branch of onActivityResult.
     */
    private static final int PHOTO_CODE = 111;
    /**
     * typetype of the config last chosen through select. The picker branch stamps it on imported
     * photos and counts existing media against it.
     */
    private int mTypetype;
    /**
     * 10 × 1024 × 1024 = 10485760 bytes. Copied picks at or above this size are recompressed.
     */
    private static final int SIZE10M = 10 * 1024 * 1024;// 10M
    /**
     * Date-only format used for the date line under cloud tiles in the grid.
     */
    private static SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
    /**
     * Panel whose open or closed status decides the height of the enlarged view in onScrollChange.
     */
    private ScrollLayout scrollLayout;

    /**
     * Constructor with no arguments. It leaves tuban, taskInfo and dataManager null, and initDatas
     * returns at once when tuban is null.
     */
    public ConfigGzlqPhotoFragment() {

    }

    /**
     * Builds the data manager for the task table and this parcel's fields, then reads the key
     * fields. The order matters: saveDir uses tuBanKeyValue, so it is set after the loop.
     */
    @SuppressLint({"NewApi", "ValidFragment"})
    public ConfigGzlqPhotoFragment(SurveyApp app, ScrollLayout scrollLayout,
                                   ConfigTaskInfo taskInfo, ConfigTaskTuban tuban,
                                   String dbPath, boolean isOnlinePreview, List<Media> onlineMedias) {
        this.mApp = app;
        this.taskInfo = taskInfo;
        this.tuban = tuban;
        this.onlineMedias = onlineMedias;
        this.dbPath = dbPath;
        // dataManager is bound here to dbPath, the task's table name and the parcel's field list,
        // and every media read or write in this class goes through it.
        this.dataManager = ConfigTaskDataManagerFactory.getConfigTaskDataManager(getActivity(), dbPath, taskInfo.f_tablename, tuban.getTaskFields());
        List<TaskField> fields = tuban.getTaskFields();
        // The values for id, shape, shape1 and requestId are cast to String, so they must be
        // Strings or null; any other type throws ClassCastException. f_status goes through
        // String.valueOf and accepts any type.
        tuBanKeyValue.clear();
        for (TaskField f : fields) {
            // 基础信息
            if (f.f_fieldname.equals(F_ID)) {
                tuBanKeyValue.put(F_ID, f.getValue() != null ? (String) f.getValue() : null);
            } else if (f.f_fieldname.equals(F_SHAPE)) {
                tuBanKeyValue.put(F_SHAPE, f.getValue() != null ? (String) f.getValue() : null);
            } else if (f.f_fieldname.equals(F_SHAPE1)) {
                tuBanKeyValue.put(F_SHAPE1, f.getValue() != null ? (String) f.getValue() : null);
            } else if (f.f_fieldname.equals(F_REQUESTID)) {
                tuBanKeyValue.put(F_REQUESTID, f.getValue() != null ? (String) f.getValue() : null);
            } else if (f.f_fieldname.equals(F_STATUS)) {
                tuBanKeyValue.put(F_STATUS, f.getValue() != null ? String.valueOf(f.getValue()) : null);
            } else if (f.f_fieldname.equals(F_SFYDJZL)) {
                // String.valueOf turns a null value into "null" and an Integer 1 into "1", so only
                // a value that prints as "1" sets hasZs. The flag is only ever turned on here,
                // never off.
                String sfydjzl = String.valueOf(f.getValue());
                if ("1".equals(sfydjzl)) {
                    hasZs = true;
                }
            }
        }
        this.scrollLayout = scrollLayout;

        this.mIsOnlinePreview = isOnlinePreview;
        // For an f_id of "g1" this gives CONFIG_TASK_PATH/media/g1. A parcel without f_id ends in
        // "null".
        this.saveDir = SurveyApp.CONFIG_TASK_PATH + File.separator + "media" + File.separator + tuBanKeyValue.get(F_ID);
    }

    // 判断分组是否存在
    private boolean checkGroup() {
        // Returns true only when the factory yields a helper for this table and the helper reports
        // that its group exists. A null helper counts as no group.
        ConfigTaskGroupHelper helper = ConfigTaskGroupFactory.getFactory().getConfigTaskGroupHelper(dbPath, taskInfo.f_tablename);
        if (helper == null || !helper.checkGroupExist()) {
            return false;
        }
        return true;
    }

    /**
     * The order is required. The receiver is registered first, initView finds the views that
     * initRecycler and initPagerAdapter attach to, and initDatas runs last because it notifies
     * mediaAdapter and replaces the pager adapter.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_real_photo, container, false);
        mContext = this.getActivity();
        registOnActivityResultReceiver();
        initView();
        initRecycler();
        initPagerAdapter();
        initDatas();
        return rootView;
    }

    /**
     * Each onCreateView registers a fresh receiver, so this unregister keeps the registrations
     * paired with the view's lifetime.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (activityResultReceiver != null) {
            getActivity().unregisterReceiver(activityResultReceiver);
        }
    }

    /**
     * Handles three request codes. TAKE_MEDIO reloads everything after a capture, SHOW_VIDEO runs
     * the delete flow for showMedia, and PHOTO_CODE imports picked files. Broadcast results come
     * through this method too, with the broadcast intent as data.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == TAKE_MEDIO) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                // A missing isAdd extra counts as true, so any OK result with data reloads the
                // list and refreshes the map layer and nav icon.
                boolean isAdd = data.getBooleanExtra("isAdd", true);
                if (isAdd) {
                    haveChange = true;
                    // 重新拍摄照片
                    initDatas();
                    if (taskInfo.isUseNewDetail()) {
                        ((MainActivity) getActivity()).pageManager.getNewDetailMgr().refreshLayerDatas(true);
                        ((MainActivity) getActivity()).pageManager.getNewDetailMgr().refreshNavIcon();
                    } else {
                        ((MainActivity) getActivity()).pageManager.getDetailMgr().refreshLayerDatas(true);
                        ((MainActivity) getActivity()).pageManager.getDetailMgr().refreshNavIcon();
                    }
                }
            }
        } else if (requestCode == SHOW_VIDEO) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                boolean isDel = data.getBooleanExtra("isDel", false);
                if (isDel) {
                    haveChange = true;
                    // Opens the same confirmation dialog as the delete button. The item is removed
                    // only after the user confirms.
                    onDelPhotoClick();
                }
            }
        } else if (requestCode == PHOTO_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                // The picker returns file paths under picker_result. A null list leaves everything
                // unchanged, including haveChange.
                ArrayList<String> list = data.getStringArrayListExtra("picker_result");
                if (list != null) {
                    haveChange = true;
                    // The label lets the quota check end the whole batch, not only the inner
                    // config loop.
                    pathLoop:
                    for (String path : list) {
                        // 判断是否超过限制的张数
                        for (AutoMediaConfig c : mediaConfigMap.values()) {
                            // Only configs with the chosen typetype count. For each one the stored
                            // media of this parcel with that typetype are counted again, so photos
                            // inserted earlier in the same batch count too.
                            if (c.getTypetype() != mTypetype) {
                                continue;
                            }
                            String amount = c.getAmount();
                            // Example: amount "3" with three stored rows gives 3 >= 3, so a toast
                            // shows and no further paths are copied. amount must be a decimal
                            // string, or parseInt throws NumberFormatException.
                            int info = dataManager.getMediaNum("f_galleryid=? and f_typetype=?", new String[]{tuBanKeyValue.get(F_ID), String.valueOf(mTypetype)}, error);
                            if (info >= Integer.parseInt(amount)) {
                                Toast.makeText(mContext, "当前类型最多选取" + amount + "张照片和视频！", Toast.LENGTH_LONG).show();
                                break pathLoop;
                            }
                        }

                        // 压缩图片、复制新路径、入库
                        File orgFile = new File(path);
                        // Paths that no longer exist are skipped without a message.
                        if (!orgFile.exists()) {
                            continue;
                        }
                        // 复制文件
                        File dir = new File(saveDir);
                        if (!dir.exists()) {
                            dir.mkdirs();
                        }
                        // The copy keeps the original file name. If that name already exists in
                        // saveDir, nothing is copied, yet a new row is still inserted that points
                        // at the existing file.
                        String newPath = saveDir + File.separator + orgFile.getName();
                        File newFile = new File(newPath);
                        if (!newFile.exists()) {
                            try {
                                // An empty file is created before the copy. A failure here is only
                                // printed, and copyFile is still tried.
                                newFile.createNewFile();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            FileUtil.copyFile(path, newPath);
                        }
                        // 压缩图片
                        long lastLength = Long.MAX_VALUE;
                        while (newFile.length() >= SIZE10M && newFile.length() < lastLength) {
                            // Recompresses at quality 40 on every pass, each time decoding the
                            // current file again, while it is 10 MiB (10485760 bytes) or more and
                            // each pass makes it smaller.
                            lastLength = newFile.length();
                            // Each pass decodes the current file and rewrites it at quality 40.
                            // The loop guard stops once a pass no longer shrinks the file.
                            ImgCompressUtil.qualityCompress(BitmapFactory.decodeFile(newPath), newFile, 40);
                        }
                        Media photoMedia = new Media();
                        // Each import gets a random UUID id and the current time in milliseconds
                        // as a string, and both appear in the server path below.
                        photoMedia.setId(UUID.randomUUID().toString());
                        photoMedia.setGalleryOrDailyTaskId(tuBanKeyValue.get(F_ID));
                        photoMedia.setLocalPath(newPath);
                        photoMedia.setTime(String.valueOf(System.currentTimeMillis()));
                        photoMedia.setType(1); // 照片
                        // With user u1, parcel g1, time T and id X this yields
                        // media/u1/g1/T/1/X.jpg. The fourth segment is the type, here 1.
                        photoMedia.setServerpath(String.format(Locale.getDefault(), "media/%s/%s/%s/%s/%s.%s", mApp.getUserID(), tuBanKeyValue.get(F_ID), photoMedia.getTime(), photoMedia.getType(), photoMedia.getId(), "jpg"));
                        // If select found no config, mTypetype keeps its previous value, which
                        // starts at 0.
                        photoMedia.setTypeType(mTypetype);
                        // The insert result is not checked. The tile is added to the grid whatever
                        // it returns.
                        dataManager.insertMedia(photoMedia, error);
                        // Index 3 places the new photo after the leading tiles. A shorter list
                        // gets it at the end.
                        medias.add(Math.min(3, medias.size()), photoMedia);
                    }
                    // The grid is refreshed once after the whole batch. The pager lists are not
                    // touched in this branch.
                    if (mediaAdapter != null) {
                        mediaAdapter.notifyDataSetChanged();
                    }
                }
            }
        }
    }

    /**
     * Listens for the app-internal action com.leader.activity_for_result with the receiver not
     * exported. API 33 and up use the platform overload with the flag, and older versions go
     * through ContextCompat.
     */
    private void registOnActivityResultReceiver() {
        activityResultReceiver = new ActivityResultReceiver();
        IntentFilter intentFilter = new IntentFilter("com.leader.activity_for_result");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            getActivity().registerReceiver(activityResultReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            ContextCompat.registerReceiver(getActivity(), activityResultReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        }
    }

    /**
     * Linear scan over the config ids, with the same result as containsKey. f_id must not be null
     * or equals throws NullPointerException. Config tiles, whose id is the config id, return true.
     */
    private boolean checkMediaInConfig(String f_id) {
        for (String id : mediaConfigMap.keySet()) {
            if (f_id.equals(id)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Runs one 3D archive from size check to unpacked folder. The first filter needs a non-zero
     * size and enough free space and stores the total. flatMap starts the download, whose
     * callbacks drive the load state. Unpacking happens only if the download has already finished
     * when download returns. Success shows a toast, and failures dismiss the dialog and show the
     * error message.
     */
    private void downLoadAndShow3D(final Media target) {
        // Clears the restart flag first. convert calls this method again whenever the flag is set,
        // so leaving the flag on would start a new download on every rebind.
        target.setFlyNeedProgrees(false);
        Observable.just(target).filter(new Predicate<Media>() {
            @Override
            public boolean test(Media media) throws Exception {
                // Asks FileDownloader for the archive size at the tile's 3D URL before anything is
                // written.
                long contentLength = FileDownloader.getInstance().getContentLength(media.get_3DdownLoadUrl());
                // The download needs free external storage of at least three times the archive
                // size. For example, a 200 MB archive needs 600 MB free. If there is less, the
                // chain ends with an error.
                long extStorLeftSize = FileUtil.getExtStorageFreeSize();
                // A zero size throws, so the chain ends in the error consumer with that message.
                if (contentLength == 0) {
                    throw new IllegalArgumentException("获取文件大小为0");
                }
                if (contentLength == 0) {
                    Observable.just(1).subscribeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Integer>() {
                        @Override
                        public void accept(Integer integer) throws Exception {
                            if (mProgress != null && mProgress.isShowing()) {
                                mProgress.dismiss();
                            }
                        }
                    });
                    return false;
                } else if (extStorLeftSize < contentLength * 3) {
                    throw new IllegalStateException("存储空间不足");
                } else {
                    // The total is stored and persisted first, so progress callbacks and the grid
                    // can compare downloaded bytes against it.
                    media.set_3DtotalSize(contentLength);
                    dataManager.update3DMediaInfos(media);
                    return true;
                }
            }
        }).flatMap(new Function<Media, ObservableSource<File>>() {
            @Override
            public ObservableSource<File> apply(Media media) throws Exception {
                // 获取并创建存放的地方
                File saveDir = new File(SurveyApp._3DTITLE_PATH);
                if (!saveDir.exists()) {
                    saveDir.mkdirs();
                }
                FileDownloader.getInstance().download(media.get_3DdownLoadUrl(), saveDir.getAbsolutePath(), media.getId() + ".rar", new DownloadCallback() {
                    @Override
                    public void onSuccess() {
                        // Success sets load state 97 and unzip state 96 and records the full size.
                        // convert shows that pair as download complete.
                        media.set_3DdataLoadState(97);
                        media.set_3DzipState(96);
                        media.set_3DdownSize(media.get_3DtotalSize());
                        dataManager.update3DMediaInfos(media);
                        updataAdapter(media);
                    }

                    @Override
                    public void onProgress(int progress, long curLen, long totalLen) {
                        // Each progress callback posts a dismissal of the dialog on the main
                        // thread, so the dialog lasts only until the first progress or error
                        // report.
                        Observable.just(1).subscribeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Integer>() {
                            @Override
                            public void accept(Integer integer) throws Exception {
                                if (mProgress != null && mProgress.isShowing()) {
                                    mProgress.dismiss();
                                }
                            }
                        });
                        // 设置状态和添加进度
                        media.set_3DdataLoadState(98);
                        // State 98 and the byte count are persisted and the grid is redrawn on
                        // every progress report. A tile reloaded in state 98 is restarted from
                        // convert.
                        media.set_3DdownSize(curLen);
                        dataManager.update3DMediaInfos(media);
                        updataAdapter(media);
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        Observable.just(1).subscribeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Integer>() {
                            @Override
                            public void accept(Integer integer) throws Exception {
                                if (mProgress != null && mProgress.isShowing()) {
                                    mProgress.dismiss();
                                }
                            }
                        });
                        // State 92 makes the tile show a download error, and a later click
                        // restarts the download through the 99/91/92 branch.
                        media.set_3DdataLoadState(92);
                        dataManager.update3DMediaInfos(media);
                        updataAdapter(media);
                        Observable.error(new Throwable(throwable.getMessage()));
                    }

                    @Override
                    public void onCancel() {
                        // State 91 is the paused state. Clicking a downloading tile cancels it
                        // through FileDownloader, and a later click restarts it from the
                        // beginning.
                        media.set_3DdataLoadState(91);
                        dataManager.update3DMediaInfos(media);
                        updataAdapter(media);
                    }
                });
                // The chain goes on to unpacking only if onSuccess has already set state 97 by the
                // time download returns. Otherwise this emits nothing, and later progress is
                // reported only through the callbacks and the grid state.
                if (media.get_3DdataLoadState() == 97) {
                    return Observable.just(new File(SurveyApp._3DTITLE_PATH, media.getId() + ".rar"));
                }
                return Observable.empty();
            }
        }).filter(new Predicate<File>() {
            @Override
            public boolean test(File file) throws Exception {
                // A missing or empty archive ends the chain quietly, with no toast and no state
                // change.
                if (file.exists() && file.length() > 0) {
                    return true;
                }
                return false;
            }
        }).flatMap(new Function<File, ObservableSource<File>>() {
            @Override
            public ObservableSource<File> apply(File file) throws Exception {
                // Unpacks into _3DTITLE_PATH/<id>. target is the same Media object that flowed
                // through the chain.
                File unzipDir = new File(SurveyApp._3DTITLE_PATH + File.separator + target.getId());
                unZipFile(file, unzipDir, target);
                // As with the download, the folder is emitted only if unzipping has already
                // reached state 94 when unZipFile returns. Otherwise the grid follows the state
                // through the callbacks.
                if (target.get_3DzipState() == 94) {
                    return Observable.just(unzipDir);
                }
                return Observable.empty();
            }
        }).compose(RxJavaUtil.<File>transformerToMain()).subscribe(new Consumer<File>() {
            @Override
            public void accept(File file) throws Exception {
                // Only a toast. The viewer opens when the user clicks a tile in load state 97 and
                // unzip state 94.
                ToastUtil.showMsg(mContext, "开始展示");
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                // Error path for the size checks and any exception in the chain. For example, too
                // little space shows the storage message after the failure prefix.
                if (mProgress != null && mProgress.isShowing()) {
                    mProgress.dismiss();
                }
                ToastUtil.showMsg(mContext, "下载失败：" + throwable.getMessage());
            }
        });
    }

    /**
     * Chooses the extractor by file suffix: .rar uses UnRarFolder, .zip uses UnZipFolder, and
     * other names do nothing and leave the state unchanged. Both branches move the unzip state the
     * same way, 95 on start and progress, 94 plus the unzip path on success and 93 on failure,
     * each persisted and followed by a grid redraw.
     */
    private void unZipFile(final File rarFile, File targetFile, final Media media) {
        if (rarFile.getName().endsWith(".rar")) {
            ZipUtils.UnRarFolder(rarFile.getAbsolutePath(), targetFile.getAbsolutePath(), new IUnZipProgress() {
                @Override
                public void onSuccess() {
                    media.set_3DzipState(94);
                    // The folder path is stored so the 3D viewer can find the unpacked data when
                    // the tile is opened.
                    media.set_3dUnzipPath(targetFile.getAbsolutePath());
                    dataManager.update3DMediaInfos(media);
                    updataAdapter(media);
                }

                @Override
                public void onProgress(long curLen, long totalLen) {
                    media.set_3DzipState(95);//解压中
                    dataManager.update3DMediaInfos(media);
                    updataAdapter(media);
                }

                @Override
                public void onStart(long totolLen) {
                    media.set_3DzipState(95);//解压中
                    dataManager.update3DMediaInfos(media);
                    updataAdapter(media);
                }

                @Override
                public void onFail(Exception ex) {
                    media.set_3DzipState(93);
                    dataManager.update3DMediaInfos(media);
                    updataAdapter(media);
                    Observable.error(new Throwable(ex.getMessage()));
                }
            });
        } else if (rarFile.getName().endsWith(".zip")) {
            ZipUtils.UnZipFolder(rarFile.getAbsolutePath(), targetFile.getAbsolutePath(), new IUnZipProgress() {
                @Override
                public void onSuccess() {
                    media.set_3DzipState(94);
                    media.set_3dUnzipPath(targetFile.getAbsolutePath());
                    dataManager.update3DMediaInfos(media);
                    updataAdapter(media);
                }

                @Override
                public void onProgress(long curLen, long totalLen) {
                    media.set_3DzipState(95);//解压中
                    dataManager.update3DMediaInfos(media);
                    updataAdapter(media);
                }

                @Override
                public void onStart(long totolLen) {
                    media.set_3DzipState(95);//解压中
                    dataManager.update3DMediaInfos(media);
                    updataAdapter(media);
                }

                @Override
                public void onFail(Exception ex) {
                    media.set_3DzipState(93);
                    dataManager.update3DMediaInfos(media);
                    updataAdapter(media);
                }
            });
        }
    }

    /**
     * Hops to the main thread, since download and unzip callbacks call it from other threads. It
     * redraws the whole grid only if the media is in the adapter items, matched by equals or else
     * by id. Otherwise nothing happens.
     */
    private void updataAdapter(Media media) {
        Observable.just(media).subscribeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Media>() {
            @Override
            public void accept(Media media) throws Exception {
                if (mediaAdapter != null && mediaAdapter.getItems() != null) {
                    List<Media> targetList = mediaAdapter.getItems();
                    int index = -1;
                    // The id fallback covers another Media instance with the same id, for example
                    // one rebuilt by initDatas after the download started. index only records
                    // whether such a match was found.
                    if (!targetList.contains(media)) {
                        for (Media m : targetList) {
                            if (m.getId().equals(media.getId())) {
                                index = targetList.indexOf(m);
                                break;
                            }
                        }
                        // 列表中没有该媒体时不刷新
                        if (index == -1) {
                            return;
                        }
                    }
                    mediaAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * Refuses type 5 drone photos, and cloud items whose rname differs from the stored user name.
     * After confirmation the delete runs on a worker thread, through SurveyLogic for cloud items
     * or as a row delete for local ones. The UI runnable then updates the lists and returns to the
     * grid.
     */
    @Override
    public void onDelPhotoClick() {
        // With no showMedia the dialog still opens, but confirming does nothing.
        if (showMedia != null) {
            if (showMedia.getType() == 5) {
                ToastUtil.showMsg(mContext, "无人机照片不支持删除!");
                return;
            }
            // 删除图片
            if (showMedia.isCloud()) {
                // 如果是云端的，判断照片权属
                String currentUser = (String) SharedPrefrencesUtil.getData(mContext, "user",
                        "rname", "");
                if (!currentUser.equals(showMedia.getRname())) {
                    ToastUtil.showMsg(mContext, "不能删除其他人在云端的照片!");
                    return;
                }
            }

        }
        final HighlightMessageDialog builder = new HighlightMessageDialog(mContext,
                null, "确定删除吗？", 2);
        builder.setListener(new HighlightMessageDialog.HighlightDialogListener() {

            @Override
            public void onPositiveClick(HighlightMessageDialog dialog) {
                builder.dismiss();
                if (showMedia != null) {
                    // 删除
                    ThreadUtil.runOnSubThreadC(new Runnable() {
                        @Override
                        public void run() {
                            if (showMedia.isCloud()) {
                                // 删除云端
                                bDel = mApp.getSurveyLogic().deleteCloudMediaById(showMedia.getId(), error);
                            } else {
                                dataManager.deleteMedia("f_id = ? and f_galleryid =?", new String[]{showMedia.getId(), tuBanKeyValue.get(F_ID)});
                                // For local items the row delete's outcome is not checked, and
                                // bDel is set to true.
                                bDel = true;
                            }
                            ThreadUtil.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // 删除失败
                                    if (!bDel) {
                                        Toast.makeText(mContext, error.toString(), Toast.LENGTH_SHORT).show();
                                    } else {
                                        // The item is dropped from the grid, pager, cloud and photo
                                        // lists. The view then goes back to the grid and the save
                                        // button is shown again.
                                        medias.remove(showMedia);
                                        noTakePicMedias.remove(showMedia);
                                        cloudMedias.remove(showMedia);
                                        photos.remove(showMedia);
                                        showMedia = null;
                                        mediaAdapter.notifyDataSetChanged();
                                        // A new pager adapter is set instead of calling
                                        // notifyDataSetChanged. ViewPager's default
                                        // getItemPosition keeps existing pages, so a notify alone
                                        // would leave the deleted page in place.
                                        photoAdapter = new MediaPagerAdapter(noTakePicMedias);
                                        viewImgVp.setAdapter(photoAdapter);
                                        // 切换到非放大模式
                                        mediasRecycler.setVisibility(View.VISIBLE);
                                        showLayout.setVisibility(View.GONE);
                                        haveChange = true;
                                        if (taskInfo.isUseNewDetail()) {
                                            ((MainActivity) getActivity()).pageManager.getNewDetailMgr().setSnapSaveBtVisiable(true);
                                            ((MainActivity) getActivity()).pageManager.getNewDetailMgr().refreshLayerDatas(false);
                                            ((MainActivity) getActivity()).pageManager.getNewDetailMgr().refreshNavIcon();
                                        } else {
                                            ((MainActivity) getActivity()).pageManager.getDetailMgr().setSnapSaveBtVisiable(true);
                                            ((MainActivity) getActivity()).pageManager.getDetailMgr().refreshLayerDatas(false);
                                            ((MainActivity) getActivity()).pageManager.getDetailMgr().refreshNavIcon();
                                        }
                                    }
                                }
                            });
                        }
                    });
                }
            }

            @Override
            public void onNegativeClick(HighlightMessageDialog dialog) {
                dialog.dismiss();
            }
        });
        builder.show();
        builder.setSize(0.85, 0.22);

    }

    /**
     * Returns from the enlarged view to the grid, shows the save button again and clears the
     * selected item marker with an empty id.
     */
    @Override
    public void onBackPhotoClick() {
        // 切换到非放大模式
        mediasRecycler.setVisibility(View.VISIBLE);
        showLayout.setVisibility(View.GONE);
        if (taskInfo.isUseNewDetail()) {
            ((MainActivity) getActivity()).pageManager.getNewDetailMgr().setSnapSaveBtVisiable(true);
            ((MainActivity) getActivity()).pageManager.getNewDetailMgr().setArrowMSEL("");
        } else {
            ((MainActivity) getActivity()).pageManager.getDetailMgr().setSnapSaveBtVisiable(true);
            ((MainActivity) getActivity()).pageManager.getDetailMgr().setArrowMSEL("");
        }
    }

    /**
     * Copies the enlarged item's local file into SAVE_MEDIAS_PATH under the same name, then sends
     * a media-scan broadcast for the copy. Drone and cloud items are refused with a toast. An
     * empty local path or a missing file returns without a message.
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
                if (TextUtils.isEmpty(showMedia.getLocalPath())) {
                    return;
                }
                File srcFile = new File(showMedia.getLocalPath());
                if (srcFile.exists()) {
                    if (FileUtil.copyFile(srcFile.getParent(), srcFile.getName(), SurveyApp.SAVE_MEDIAS_PATH, srcFile.getName(), null, error)) {
                        this.getActivity().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(SurveyApp.SAVE_MEDIAS_PATH, srcFile.getName()))));
                        ToastUtil.showMsg(mContext, "保存成功！");
                    } else {
                        // error is the shared buffer, so the toast shows all the text written into
                        // it so far.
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
     * Passes result broadcasts into onActivityResult as if they came from startActivityForResult.
     * The broadcast intent itself is the data, so extras such as isAdd or picker_result must be on
     * it.
     */
    class ActivityResultReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            int requestCode = intent.getIntExtra("request_code", -9876);
            int resultCode = intent.getIntExtra("result_code", -9876);
            // -9876 is the default for a missing extra, so a broadcast that lacks either code is
            // ignored.
            if (requestCode == -9876 || resultCode == -9876) {
                return;
            }
            onActivityResult(requestCode, resultCode, intent);
        }
    }

    /**
     * Finds the grid and enlarged-view widgets and wires the two arrows. setSlide(false) is called
     * on the pager, so in the code shown the page changes through the arrows or setCurrentItem.
     */
    private void initView() {
        mediasRecycler = (RecyclerView) rootView.findViewById(R.id.medies_recycler);

        // 图片的显示
        showLayout = (RelativeLayout) rootView.findViewById(R.id.show_layout);
        showImg = (PhotoView) rootView.findViewById(R.id.show_img);
        // 图片支持缩放
        showImg.setEnabled(true);
        leftImg = (ImageView) rootView.findViewById(R.id.left_img);
        rightImg = (ImageView) rootView.findViewById(R.id.right_img);
        viewImgVp = (ViewPagerFix) rootView.findViewById(R.id.view_img_vp);
        viewImgVp.setSlide(false);
        leftImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 当前的lastShowPhoto的序号
                int curIndex = noTakePicMedias.indexOf(showMedia);
                // Steps back one item. Example: showMedia at index 3 becomes the item at index 2
                // and the pager moves there. Index 0 and not-found do nothing. setCurrentItem also
                // fires onPageSelected, which sets the arrows.
                if (curIndex <= 0 || curIndex >= noTakePicMedias.size()) {
                    // 找不到 或者是第一张，不用处理
                } else {
                    showMedia = noTakePicMedias.get(curIndex - 1);
                    int newIndex = noTakePicMedias.indexOf(showMedia);
                    viewImgVp.setCurrentItem(newIndex);
                    if (taskInfo.isUseNewDetail()) {
                        // Action buttons: types 5 and 7 hide both, a cloud item of another user
                        // hides both, an own cloud item shows only the first, and a local item
                        // shows both.
                        if (showMedia.getType() == 5 || showMedia.getType() == 7) {
                            ((MainActivity) getActivity()).pageManager.getNewDetailMgr().setBottomActionVisiable(false, false);
                        } else {
                            if (showMedia.isCloud()) {
                                // 如果不是自己的，不能保存和删除
                                String currentUser = (String) SharedPrefrencesUtil.getData(mContext, "user",
                                        "rname", "");
                                if (!currentUser.equals(showMedia.getRname())) {
                                    ((MainActivity) getActivity()).pageManager.getNewDetailMgr().setBottomActionVisiable(false, false);
                                } else {
                                    ((MainActivity) getActivity()).pageManager.getNewDetailMgr().setBottomActionVisiable(true, false);
                                }
                            } else {
                                ((MainActivity) getActivity()).pageManager.getNewDetailMgr().setBottomActionVisiable(true, true);
                            }
                        }
                    } else {
                        if (showMedia.getType() == 5 || showMedia.getType() == 7) {
                            ((MainActivity) getActivity()).pageManager.getDetailMgr().setBottomActionVisiable(false, false);
                        } else {
                            if (showMedia.isCloud()) {
                                // 如果不是自己的，不能保存和删除
                                String currentUser = (String) SharedPrefrencesUtil.getData(mContext, "user",
                                        "rname", "");
                                if (!currentUser.equals(showMedia.getRname())) {
                                    ((MainActivity) getActivity()).pageManager.getDetailMgr().setBottomActionVisiable(false, false);
                                } else {
                                    ((MainActivity) getActivity()).pageManager.getDetailMgr().setBottomActionVisiable(true, false);
                                }
                            } else {
                                ((MainActivity) getActivity()).pageManager.getDetailMgr().setBottomActionVisiable(true, true);
                            }
                        }
                    }
                }
            }
        });

        rightImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 当前的lastShowPhoto的序号
                int curIndex = noTakePicMedias.indexOf(showMedia);
                // Steps forward one item. The last index and -1 (not found, or an empty list) do
                // nothing. Example: with five items at index 4, nothing changes.
                if (curIndex == noTakePicMedias.size() - 1 || curIndex < 0) {
                    // 找不到 或者是最后一张，不用处理
                } else {
                    showMedia = noTakePicMedias.get(curIndex + 1);
                    int newIndex = noTakePicMedias.indexOf(showMedia);
                    viewImgVp.setCurrentItem(newIndex);
                    if (taskInfo.isUseNewDetail()) {
                        // Same button rules as the left arrow: types 5 and 7 hide both, a foreign
                        // cloud item hides both, an own cloud item shows the first, and a local
                        // item shows both.
                        if (showMedia.getType() == 5 || showMedia.getType() == 7) {
                            ((MainActivity) getActivity()).pageManager.getNewDetailMgr().setBottomActionVisiable(false, false);
                        } else {
                            if (showMedia.isCloud()) {
                                // 如果不是自己的，不能保存和删除
                                String currentUser = (String) SharedPrefrencesUtil.getData(mContext, "user",
                                        "rname", "");
                                if (!currentUser.equals(showMedia.getRname())) {
                                    ((MainActivity) getActivity()).pageManager.getNewDetailMgr().setBottomActionVisiable(false, false);
                                } else {
                                    ((MainActivity) getActivity()).pageManager.getNewDetailMgr().setBottomActionVisiable(true, false);
                                }
                            } else {
                                ((MainActivity) getActivity()).pageManager.getNewDetailMgr().setBottomActionVisiable(true, true);
                            }
                        }
                    } else {
                        if (showMedia.getType() == 5 || showMedia.getType() == 7) {
                            ((MainActivity) getActivity()).pageManager.getDetailMgr().setBottomActionVisiable(false, false);
                        } else {
                            if (showMedia.isCloud()) {
                                // 如果不是自己的，不能保存和删除
                                String currentUser = (String) SharedPrefrencesUtil.getData(mContext, "user",
                                        "rname", "");
                                if (!currentUser.equals(showMedia.getRname())) {
                                    ((MainActivity) getActivity()).pageManager.getDetailMgr().setBottomActionVisiable(false, false);
                                } else {
                                    ((MainActivity) getActivity()).pageManager.getDetailMgr().setBottomActionVisiable(true, false);
                                }
                            } else {
                                ((MainActivity) getActivity()).pageManager.getDetailMgr().setBottomActionVisiable(true, true);
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * Four columns. convert also forces each cell to a square of a quarter of the screen width, so
     * the cells fill the row.
     */
    private void initRecycler() {
        mediasRecycler.setLayoutManager(new GridLayoutManager(getActivity(), 4));
        mediaAdapter = new MediaGridAdapter(getActivity(), Media.class, R.layout.item_media_layout);
        mediaAdapter.setItems(medias);
        mediasRecycler.setAdapter(mediaAdapter);
    }

    /**
     * Runs once while photoAdapter is null. The page listener belongs to the ViewPager, so it
     * stays attached when initDatas later sets new adapters.
     */
    private void initPagerAdapter() {
        if (photoAdapter == null) {
            photoAdapter = new MediaPagerAdapter(noTakePicMedias);
            viewImgVp.setAdapter(photoAdapter);
            viewImgVp.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrollStateChanged(int state) {
                }

                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                }

                @Override
                public void onPageSelected(int position) {
                    // Reads the item by position from noTakePicMedias, so that list must match
                    // what the current adapter was built from. The selected id is passed on
                    // through setArrowMSEL.
                    showMedia = noTakePicMedias.get(position);
                    Log.i("haha", "onPageSelected: " + showMedia.getId());
                    if (taskInfo.isUseNewDetail()) {
                        ((MainActivity) getActivity()).pageManager.getNewDetailMgr().setArrowMSEL(showMedia.getId());
                        // Here type 5 hides both action buttons. Cloud items follow the owner
                        // rule, and local items show both.
                        if (showMedia.getType() == 5) {
                            ((MainActivity) getActivity()).pageManager.getNewDetailMgr().setBottomActionVisiable(false, false);
                        } else if (showMedia.isCloud()) {
                            // 如果不是自己的，不能保存和删除
                            String currentUser = (String) SharedPrefrencesUtil.getData(mContext, "user",
                                    "rname", "");
                            if (!currentUser.equals(showMedia.getRname())) {
                                ((MainActivity) getActivity()).pageManager.getNewDetailMgr().setBottomActionVisiable(false, false);
                            } else {
                                ((MainActivity) getActivity()).pageManager.getNewDetailMgr().setBottomActionVisiable(true, false);
                            }
                        } else {
                            ((MainActivity) getActivity()).pageManager.getNewDetailMgr().setBottomActionVisiable(true, true);
                        }
                    } else {
                        ((MainActivity) getActivity()).pageManager.getDetailMgr().setArrowMSEL(showMedia.getId());
                        if (showMedia.getType() == 5) {
                            ((MainActivity) getActivity()).pageManager.getDetailMgr().setBottomActionVisiable(false, false);
                        } else if (showMedia.isCloud()) {
                            // 如果不是自己的，不能保存和删除
                            String currentUser = (String) SharedPrefrencesUtil.getData(mContext, "user",
                                    "rname", "");
                            if (!currentUser.equals(showMedia.getRname())) {
                                ((MainActivity) getActivity()).pageManager.getDetailMgr().setBottomActionVisiable(false, false);
                            } else {
                                ((MainActivity) getActivity()).pageManager.getDetailMgr().setBottomActionVisiable(true, false);
                            }
                        } else {
                            ((MainActivity) getActivity()).pageManager.getDetailMgr().setBottomActionVisiable(true, true);
                        }
                    }
                    // Page 0 hides the left arrow and the last page hides the right one. With a
                    // single page the first branch applies, and the right arrow's handler then
                    // does nothing.
                    if (position == 0) {
                        leftImg.setVisibility(View.GONE);
                        rightImg.setVisibility(View.VISIBLE);
                    } else if (position == noTakePicMedias.size() - 1) {
                        leftImg.setVisibility(View.VISIBLE);
                        rightImg.setVisibility(View.GONE);
                    } else {
                        leftImg.setVisibility(View.VISIBLE);
                        rightImg.setVisibility(View.VISIBLE);
                    }
                }
            });
        }
    }

    /**
     * Builds one page per media according to type: 1 is a photo with an optional view-original
     * button, 5 a drone photo with a watermark, 2 a video and 7 a drone video. The lists this
     * class builds for the pager hold only these four types.
     */
    class MediaPagerAdapter extends PagerAdapter {

        /**
         * The list passed in is kept as is, so later changes to noTakePicMedias appear after
         * notifyDataSetChanged.
         */
        private List<Media> mediaList;

        public MediaPagerAdapter(List<Media> list) {
            this.mediaList = list;
        }

        @Override
        public int getCount() {
            return mediaList == null ? 0 : mediaList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page's view is returned as its key object, so a page matches by identity.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            Media media = mediaList.get(position);
            if (media.getType() == 1) {
                final View itemView = LayoutInflater.from(mContext).inflate(R.layout.item_pager_type_photo_layout, null);
                PhotoView iv = (PhotoView) itemView.findViewById(R.id.photo_view);
                TextView saveImg = (TextView) itemView.findViewById(R.id.save_img);
                saveImg.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        saveOrgImg(v);
                    }
                });
                ImageView cloundImg = (ImageView) itemView.findViewById(R.id.iv_photo_cloud);
                if (media.isCloud()) {
                    cloundImg.setVisibility(View.VISIBLE);
                } else {
                    cloundImg.setVisibility(View.GONE);
                }
                String path = null;

                // Online preview loads downloadUrl. A URL containing obs gets
                // ?x-image-process=image/resize,m_fixed,h_200 appended so the server returns an
                // image scaled to height 200, and the save button is hidden.
                if (mIsOnlinePreview) {
                    path = media.getDownloadUrl();
                    if (path.contains("obs")) {
                        path = path + "?x-image-process=image/resize,m_fixed,h_200";
                    }
                    saveImg.setVisibility(View.GONE);
                } else {
                    if (media.isCloud()) {
                        // 给一个从服务器下载路径
                        path = TextUtils.isEmpty(media.getDownloadUrl()) ? media.getServerpath() : media.getDownloadUrl();
                        saveImg.setVisibility(View.GONE);
                    } else {
                        // 本地没有的话
                        if (TextUtils.isEmpty(media.getLocalPath())) {
                            // 展示服务端的缩略图
                            path = media.getServerpath();
                            if (path.contains("obs")) {
                                path = path + "?x-image-process=image/resize,m_fixed,h_200";
                            }
                            saveImg.setVisibility(View.VISIBLE);
                            // The label shows getMediaSize followed by K. The click runs
                            // saveOrgImg, which downloads the original and stores a local path.
                            saveImg.setText("查看原图（" + media.getMediaSize() + "K）");
                        } else {
                            // 展示本地的大图
                            path = media.getLocalPath();
                            saveImg.setVisibility(View.GONE);
                        }
                    }
                }

                RequestOptions myOptions = new RequestOptions()
                        .placeholder(R.drawable.default_pic_with_tips)
                        .error(R.drawable.error_pic);
                // 图片type
                Glide.with(getActivity()).load(path).apply(myOptions).into(iv);
                container.addView(itemView);
                return itemView;
            } else if (media.getType() == 5) {
                // Drone photos are drawn from their fly view URL. Glide receives null when that
                // URL is empty.
                PhotoView iv = new PhotoView(mContext);
                String path = null;
                if (!TextUtils.isEmpty(media.getFlyViewUrl())) {
                    path = media.getFlyViewUrl();
                }

                // The watermark text from getWaterStr (position, direction, time and height) is
                // drawn onto the image at text size 15.
                String waterStr = getWaterStr(media);
                WaterMarkTransform waterMarkTransform = new WaterMarkTransform(getActivity(), true, waterStr);
                waterMarkTransform.setTextSize(15f);
                RequestOptions myOptions = new RequestOptions()
                        .transform(waterMarkTransform)
                        .placeholder(R.drawable.default_pic_with_tips)
                        .error(R.drawable.error_pic);
                // 图片
                Glide.with(getActivity()).load(path).apply(myOptions).into(iv);
                container.addView(iv);
                return iv;
            } else if (media.getType() == 2) {
                // 视频
                View videoView = LayoutInflater.from(getActivity()).inflate(R.layout.item_video, null);
                NiceVideoPlayer niceVideoPlayer = (NiceVideoPlayer) videoView.findViewById(R.id.nice_video_player);
                final TxVideoPlayerController controller = new TxVideoPlayerController(getActivity());
                controller.setTitle("视频");
                controller.setLenght(media.getTimeLength());
                final String id = media.getId();
                // position is captured so progress is forwarded only while this page is current
                // and the enlarged view is showing.
                final int currentItem = position;
                controller.setVideoPlayProgressListener(new VideoPlayProgressListener() {
                    @Override
                    public void progress(int time) {
                        // Progress ticks go to the detail manager's updateVideoMSEL with the media
                        // id, and are dropped while the grid is shown or another page is current.
                        if (showLayout.getVisibility() == View.GONE || viewImgVp.getCurrentItem() != currentItem) {
                            return;
                        } else {
                            if (taskInfo.isUseNewDetail()) {
                                ((MainActivity) getActivity()).pageManager.getNewDetailMgr().updateVideoMSEL(id, time);
                            } else {
                                ((MainActivity) getActivity()).pageManager.getDetailMgr().updateVideoMSEL(id, time);
                            }
                        }
                    }
                });
                String url = null;
                // Outside online preview, cloud videos use downloadUrl or else serverpath, and
                // local videos use localPath or else serverpath. The same URL loads the cover
                // image and the player source.
                if (!mIsOnlinePreview) {
                    url = media.isCloud() ? (TextUtils.isEmpty(media.getDownloadUrl()) ? media.getServerpath() : media.getDownloadUrl())
                            : (TextUtils.isEmpty(media.getLocalPath()) ? media.getServerpath() : media.getLocalPath());
                } else {
                    url = media.getDownloadUrl();
                }
                RequestOptions myOptions = new RequestOptions()
                        .placeholder(R.drawable.default_pic_with_tips);
                Glide.with(getActivity()).load(url).apply(myOptions).into(controller.imageView());
                niceVideoPlayer.setController(controller);
                niceVideoPlayer.setUp(mApp, url, null);
                container.addView(videoView);
                return videoView;
            } else if (media.getType() == 7) {
                final View videoView = LayoutInflater.from(getActivity()).inflate(R.layout.item_video, null);
                NiceVideoPlayer niceVideoPlayer = (NiceVideoPlayer) videoView.findViewById(R.id.nice_video_player);
                final TxVideoPlayerController controller = new TxVideoPlayerController(getActivity());
                // Drone videos set a player type on NiceVideoPlayer and use the fly view URL for
                // both the cover and the stream.
                niceVideoPlayer.setPlayerType(111);
                controller.setTitle("视频");
                controller.setLenght(media.getTimeLength());
                final String id = media.getId();
                final int currentItem = position;
                controller.setVideoPlayProgressListener(new VideoPlayProgressListener() {
                    @Override
                    public void progress(int time) {
                        if (showLayout.getVisibility() == View.GONE || viewImgVp.getCurrentItem() != currentItem) {
                            return;
                        } else {
                            if (taskInfo.isUseNewDetail()) {
                                ((MainActivity) getActivity()).pageManager.getNewDetailMgr().updateVideoMSEL(id, time);
                            } else {
                                ((MainActivity) getActivity()).pageManager.getDetailMgr().updateVideoMSEL(id, time);
                            }
                        }
                    }
                });
                String url = media.getFlyViewUrl();
                RequestOptions myOptions = new RequestOptions()
                        .placeholder(R.drawable.default_pic_with_tips);
                Glide.with(getActivity()).load(url).apply(myOptions).into(controller.imageView());
                niceVideoPlayer.setController(controller);
                niceVideoPlayer.setUp(mApp, url, null);
                container.addView(videoView);
                return videoView;
            }
            // Any other type adds no view and returns null.
            return null;
        }

        /**
         * Removes the page view that instantiateItem added to the container.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }

    /**
     * Rebuilds the grid and pager from scratch. The three media lists are cleared and showCloud is
     * reset, while cloudMedias, mediaConfigMap and mediaFlyResults are kept. Local or online media
     * come first, then the action tiles, then a new pager adapter. Drone results are added later
     * from a worker thread.
     */
    private void initDatas() {
        if (tuban == null) {
            return;
        }
        // The clear is required because this runs again after every capture and after setHasZs.
        // Without it each reload would duplicate every entry.
        medias.clear();
        noTakePicMedias.clear();
        photos.clear();
        // Only the flag is reset. cloudMedias keeps its entries, so the next toggle shows them
        // again without a fetch.
        showCloud = false;
        if (mIsOnlinePreview) {
            // 如果是在线浏览的话，初始化媒体资源
            if (CollectionUtil.isNotEmpty(onlineMedias)) {
                for (Media m : onlineMedias) {
                    if (m.getType() == 1 || m.getType() == 2) {
                        medias.add(m);
                        noTakePicMedias.add(m);
                        if (m.getType() == 1) {
                            photos.add(m);
                        }
                    }
                }
            }
        } else {
            // Rows of this parcel, newest first by f_time. Only photos (1) and videos (2) are kept
            // here. Drone and 3D rows come in the background step.
            List<Media> localMdias = dataManager.selectMedias("f_galleryid=?", new String[]{tuBanKeyValue.get(F_ID)}, "order by f_time desc", null, error);
            // null means the query failed. The error text is shown and the lists stay empty.
            if (localMdias == null) {
                ToastUtil.showMsg(mContext, error.toString());
            }
            if (localMdias != null) {
                for (Media m : localMdias) {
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


        // f_pic_isdefault 0 means tiles come from the task's picture config. Any other value gives
        // the default take tile and cloud tile.
        if (!mIsOnlinePreview && taskInfo != null && taskInfo.f_pic_isdefault == 0) {
            List<AutoMediaConfig> list = null;
            // f_pic_config is either a JSON object whose config list is read, or a bare JSON
            // array. It must not be null here, and fastjson exceptions on malformed text are not
            // caught.
            if (taskInfo.f_pic_config.startsWith("{")) {
                GroupMediaConfig config = JSON.parseObject(taskInfo.f_pic_config, GroupMediaConfig.class);
                list = config.getConfig();
            } else {
                list = JSON.parseArray(taskInfo.f_pic_config, AutoMediaConfig.class);
            }
            if (CollectionUtil.isNotEmpty(list)) {
                for (AutoMediaConfig config : list) {
                    // 如果不支持侧视就不进行添加
                    if (!hasZs && config.getTypetype() == 2) {
                        // Configs with typetype 2 are added only when hasZs is true.
                        continue;
                    }
                    Media m = new Media();
                    m.setId(config.getId());
                    // The tile's id is the config id, which is how convert and the click handler
                    // recognise it as a config tile.
                    mediaConfigMap.put(m.getId(), config);
                    // Each tile goes to index 0, so configs A, B, C end up as C, B, A before the
                    // media.
                    medias.add(0, m);
                }
            }
        } else {
            if (!mIsOnlinePreview) {
                medias.add(0, takeMedia);
                // The cloud tile is left out when the task remark is dcwy.
                if (!"dcwy".equals(taskInfo.f_remark)) {
                    medias.add(zoomCloudMedia);
                }
            }
        }
        mediaAdapter.notifyDataSetChanged();
        // A new adapter instance makes the pager rebuild every page from the refilled list.
        photoAdapter = new MediaPagerAdapter(noTakePicMedias);
        viewImgVp.setAdapter(photoAdapter);

        if (!mIsOnlinePreview) {
            ThreadUtil.runOnSubThreadC(new Runnable() {
                @Override
                public void run() {
                    final ArrayList<FlyResult> mediaFlyResults = new ArrayList<>();
                    String gzlqID = tuBanKeyValue.get(F_ID);

                    // On success the server's drone results replace local drone data. On failure
                    // the stored drone and 3D rows are shown instead.
                    if (mApp.getSurveyLogic().getFlyResultsByGalleryId(gzlqID, mediaFlyResults, error)) {
                        // 删除
                        dataManager.deleteFly2DMediaInfos(tuBanKeyValue.get(F_ID), error);
                        // With no results at all, the stored 3D rows of this parcel are removed as
                        // well.
                        if (CollectionUtil.isEmpty(mediaFlyResults)) {
                            dataManager.delete3DMediaInfos(tuBanKeyValue.get(F_ID), error);
                        }
                        // Converts and persists the results on this worker thread and fills the
                        // field list that the UI runnable below reads.
                        setFlyResults(mediaFlyResults);
                        ThreadUtil.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                for (int i = 0; i < ConfigGzlqPhotoFragment.this.mediaFlyResults.size(); i++) {
                                    medias.add(ConfigGzlqPhotoFragment.this.mediaFlyResults.get(i));
                                    Media mr = ConfigGzlqPhotoFragment.this.mediaFlyResults.get(i);
                                    // setFlyResults turns a tiled result into type 4 even when its
                                    // format is jpg. The type != 4 test keeps such 3D entries out
                                    // of the pager, which has no page layout for type 4, for mp4
                                    // results too.
                                    if (!TextUtils.isEmpty(mr.getFlyViewUrl()) && "jpg".equals(mr.getFlyFormat()) && mr.getType() != 4) {
                                        noTakePicMedias.add(mr);
                                    }
                                    if (!TextUtils.isEmpty(mr.getFlyViewUrl()) && "mp4".equals(mr.getFlyFormat()) && mr.getType() != 4) {
                                        noTakePicMedias.add(mr);
                                    }
                                    // Each drone result is also handed to the detail manager's map
                                    // layer.
                                    if (taskInfo.isUseNewDetail()) {
                                        ((MainActivity) getActivity()).pageManager.getNewDetailMgr().showMediaLayer(mr);
                                    } else {
                                        ((MainActivity) getActivity()).pageManager.getDetailMgr().showMediaLayer(mr);
                                    }
                                }
                                // Removing and re-adding keeps exactly one cloud tile, at the end
                                // after the drone entries. This runs in the configured-tile mode
                                // too, where the synchronous part adds no cloud tile.
                                if (medias.contains(zoomCloudMedia)) {
                                    medias.remove(zoomCloudMedia);
                                }
                                if (!"dcwy".equals(taskInfo.f_remark)) {
                                    medias.add(zoomCloudMedia);
                                }
                                mediaAdapter.notifyDataSetChanged();
                                photoAdapter.notifyDataSetChanged();
                            }
                        });
                    } else {
                        // Fallback when the server call fails: rows are read again from the
                        // database, and only types 5 and 4 are used below.
                        final List<Media> dbMedias = dataManager.selectMedias("f_galleryid=?", new String[]{tuBanKeyValue.get(F_ID)}, "order by f_time desc", null, error);
                        ThreadUtil.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // 加入本地保存的无人机照片和三维数据
                                if (dbMedias != null) {
                                    for (Media m : dbMedias) {
                                        // Stored drone photos (5) go to both grid and pager, and
                                        // 3D entries (4) only to the grid.
                                        if (m.getType() == 5) {
                                            // 无人机
                                            ConfigGzlqPhotoFragment.this.medias.add(m);
                                            noTakePicMedias.add(m);
                                        } else {
                                            if (m.getType() == 4) {
                                                // 3D
                                                ConfigGzlqPhotoFragment.this.medias.add(m);
                                            }
                                        }
                                    }
                                }
                                if (medias.contains(zoomCloudMedia)) {
                                    medias.remove(zoomCloudMedia);
                                }
                                if (!"dcwy".equals(taskInfo.f_remark)) {
                                    medias.add(zoomCloudMedia);
                                }
                                mediaAdapter.notifyDataSetChanged();
                                photoAdapter.notifyDataSetChanged();
                            }
                        });
                    }
                }
            });
        }
    }

    /**
     * Turns each FlyResult into a Media and upserts it. jpg becomes type 5 and mp4 type 7. A tile
     * state of 2 turns the entry into type 4 with a 3D URL and load state 99, keeping stored
     * progress when the archive or folder is already on disk. Entries of other formats without
     * tile state 2 are not written here but are still added to the list.
     */
    private void setFlyResults(List<FlyResult> mediaFlyResults) {
        this.mediaFlyResults.clear();
        if (CollectionUtil.isEmpty(mediaFlyResults)) {
            return;
        }
        for (FlyResult fr : mediaFlyResults) {
            Media m = new Media();
            m.setId(fr.getId());
            m.setGalleryOrDailyTaskId(tuBanKeyValue.get(F_ID));
            // The tag becomes the typetype, with 0 for a non-numeric tag.
            m.setTypeType(StringUtil.getInt(fr.getTag(), 0));
            m.setTime(fr.getPssj());
            m.setFlyViewUrl(fr.getViewurl());
            m.setFlyFormat(fr.getFormat());
            m.setLat(fr.getLatitude());
            m.setLon(fr.getLongitude());
            m.setAzimuth(fr.getPsjd());
            m.setVideorecord(fr.getVideorecord());
            m.setYuntai(fr.getPsfyj());
            m.setAltitude(fr.getPsgd());
            if ("jpg".equals(m.getFlyFormat())) {
                //图片放到photo里
                m.setType(5);
                m.setApplied(true);
                // Upsert by id: an existing drone row is updated, otherwise a new one is inserted,
                // and the 2D drone info is then written for both cases.
                if (dataManager.checkFlyMediaExists(m.getId())) {
                    dataManager.updateMedia(m, " f_id = ? ", new String[]{m.getId()});
                } else {
                    dataManager.insertMedia(m, error);
                }
                dataManager.update2DFlyMediaInfos(m);

            } else if ("mp4".equals(m.getFlyFormat())) {
                //视频放到photo里
                m.setType(7);
                m.setApplied(true);
                if (dataManager.checkFlyMediaExists(m.getId())) {
                    dataManager.updateMedia(m, " f_id = ? ", new String[]{m.getId()});
                } else {
                    dataManager.insertMedia(m, error);
                }
                dataManager.update2DFlyMediaInfos(m);
            }
            // A tiled result overrides the type set above, so a jpg with tile state 2 ends up as
            // type 4.
            if (fr.getTilestate() == 2) {
                // 三维数据
                m.set_3DdownLoadUrl(fr.getTileurl());
                m.set_3DdataLoadState(99);
                m.setType(4);
                if (dataManager.checkFlyMediaExists(m.getId())) {
                    // The stored 3D info is read into m and may replace the URL and state just
                    // set.
                    dataManager.getFlyMediaInfos(m.getId(), m);
                    // A download that was running at the last save is flagged. convert restarts it
                    // the first time the tile is drawn.
                    if (m.get_3DdataLoadState() == 98) {
                        m.setFlyNeedProgrees(true);
                    }
                    // Example: state 98 with 5000 bytes recorded and <id>.rar present keeps the
                    // stored state. With no bytes recorded, or neither the archive nor the folder
                    // present, the tile resets to 99 and unzip state 0.
                    if (m.get_3DdownSize() != 0
                            && (new File(SurveyApp._3DTITLE_PATH, m.getId() + ".rar").exists() || new File(SurveyApp._3DTITLE_PATH + File.separator + m.getId()).exists())) {
                        // 已经下载过的，保留本地状态
                    } else {
                        m.set_3DdownLoadUrl(fr.getTileurl());
                        m.set_3DdataLoadState(99);
                        m.set_3DzipState(0);
                        dataManager.update3DMediaInfos(m);
                    }
                } else {
                    // New tiled results are inserted as applied, and their 3D info is written
                    // right after.
                    m.setApplied(true);
                    dataManager.insertMedia(m, error);
                    dataManager.update3DMediaInfos(m);
                }
            }
            // Every result is added, including those with no recognised format and no tile state
            // 2.
            this.mediaFlyResults.add(m);
        }
    }

    /**
     * Builds the drone photo watermark: longitude and latitude, a compass wording of the azimuth
     * with the capture time, then the flight height in metres, the three parts joined by commas.
     */
    private String getWaterStr(Media media) {
        StringBuffer sb = new StringBuffer();
        sb.append("lon:" + media.getLon() + "  " + "lat:" + media.getLat());
        sb.append(",");
        // The azimuth is brought into 0 to 359 first. For example, "-30" becomes 330 and "400"
        // becomes 40. Exact 0, 90, 180 and 270 get cardinal labels, and other angles
        // split at 45-degree steps.
        int azimuth = (StringUtil.getInt(media.getAzimuth(), 0) % 360 + 360) % 360;
        // 0 is due north and angles below 45 are north-east. Example: 30 gives 北偏东 and 45 gives
        // 东偏北, because the test is strict. Exact 90, 180 and 270 get the other cardinal labels.
        if (azimuth == 0) {//方位角就是照片保存时的azimuth角度
            sb.append("正北");
        } else if (azimuth < 45) {
            sb.append("北偏东");
        } else if (azimuth < 90) {
            sb.append("东偏北");
        } else if (azimuth == 90) {
            sb.append("正东");
        } else if (azimuth < 135) {
            sb.append("东偏南");
        } else if (azimuth < 180) {
            sb.append("南偏东");
        } else if (azimuth == 180) {
            sb.append("正南");
        } else if (azimuth < 225) {
            sb.append("南偏西");
        } else if (azimuth < 270) {
            sb.append("西偏南");
        } else if (azimuth == 270) {
            sb.append("正西");
        } else if (azimuth < 315) {
            sb.append("西偏北");
        } else if (azimuth < 360) {
            sb.append("北偏西");
        }
        SimpleDateFormat ft = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // The media time is read as epoch milliseconds, an unparsable value counts as 0, and it is
        // formatted in the device's default time zone.
        String time = ft.format(new Date(StringUtil.getLong(media.getTime(), 0)));
        sb.append("  " + time);
        sb.append(",");
        sb.append("飞行高度：" + media.getAltitude() + "米");
        return sb.toString();
    }


    /**
     * Grid cell binder. convert sizes the cell, shows the 3D status for type 4, picks the tile
     * word and thumbnail, draws the typetype badge, and sets the click action. Cells are recycled,
     * so each branch sets the visibility of the views it depends on.
     */
    private class MediaGridAdapter extends com.wenld.multitypeadapter.CommonAdapter<Media> {

        public MediaGridAdapter(Context context, Class<? extends Media> aClass, int layoutResId) {
            super(context, aClass, layoutResId);
        }

        @Override
        protected void convert(ItemViewHolder holder, final Media media, int position) {
            // Square cells a quarter of the screen wide. Example: a 1080 px wide screen gives 270
            // by 270 px cells.
            holder.itemView.setLayoutParams(new RelativeLayout.LayoutParams((DensityUtil.getScreenWidth(getActivity()) / 4), (DensityUtil.getScreenWidth(getActivity()) / 4)));
            ImageView view = (ImageView) holder.getView(R.id.item_img);
            TextView nameTv = (TextView) holder.getView(R.id.config_name);
            ImageView videorecordIcon = (ImageView) holder.getView(R.id.video_icon);
            TextView dowlTv = (TextView) holder.getView(R.id.downlode_tv);
            RelativeLayout _3dLayout = (RelativeLayout) holder.getView(R.id._3d_layout);
            TextView progressTv = (TextView) holder.getView(R.id.progress_tv);
            LinearLayout stateLayout = (LinearLayout) holder.getView(R.id.state_ll);
            ImageView stateImg = (ImageView) holder.getView(R.id.state_icon);
            TextView tvState = (TextView) holder.getView(R.id.state_tv);
            ImageView tvCloud = (ImageView) holder.getView(R.id.iv_cloud);
            TextView tvRname = (TextView) holder.getView(R.id.tv_rname);
            TextView tvTime = (TextView) holder.getView(R.id.tv_date);
            // Only cloud items show the cloud badge, the owner name and the date.
            if (media.isCloud()) {
                tvCloud.setVisibility(View.VISIBLE);
                tvRname.setVisibility(View.VISIBLE);
                tvTime.setVisibility(View.VISIBLE);
            } else {
                tvCloud.setVisibility(View.GONE);
                tvRname.setVisibility(View.GONE);
                tvTime.setVisibility(View.GONE);
            }

            // Status by load and unzip state: 99 offers download, 98 shows progress, 91 paused, 92
            // download error, and with load 97, unzip 96 done, 95 unzipping, 94 unzipped and 93
            // unzip error. Other types hide the 3D views.
            if (media.getType() == 4) {
                if (media.get_3DdataLoadState() == 99) {
                    //未下载 需要点击下载
                    dowlTv.setVisibility(View.VISIBLE);
                } else if (media.get_3DdataLoadState() == 98) {
                    // The progress layout is shown before the text is filled, so a recycled cell
                    // that had hidden it shows progress again.
                    if (_3dLayout.getVisibility() != View.VISIBLE) {
                        _3dLayout.setVisibility(View.VISIBLE);
                    }
                    //正在下载显示进度
                    String pro = "0%";
                    if (media.get_3DtotalSize() != 0) {
                        pro = (int) ((media.get_3DdownSize() / media.get_3DtotalSize()) * 100) + "%";
                    }
                    progressTv.setText(pro);
                    Glide.with(mContext)
                            .load(R.drawable.play_video_icon)
                            .into(stateImg);
                    stateLayout.setVisibility(View.VISIBLE);
                    tvState.setText("正在下载");
                    dowlTv.setVisibility(View.GONE);
                    //重新开始下载
                    if (media.isFlyNeedProgrees()) {
                        // A tile flagged by setFlyResults (stored state 98 at load) is started
                        // again here, after pausing its download if one still runs.
                        // downLoadAndShow3D clears the flag, so this happens at most once per load.
                        FileDownloader.cancel(media.get_3DdownLoadUrl());
                        downLoadAndShow3D(media);
                    }
                } else if (media.get_3DdataLoadState() == 97 && media.get_3DzipState() == 96) {
                    //下载完成
                    _3dLayout.setVisibility(View.VISIBLE);
                    progressTv.setText("下载完成");
                    stateLayout.setVisibility(View.GONE);
                } else if (media.get_3DdataLoadState() == 91) {
                    //显示进度
                    _3dLayout.setVisibility(View.VISIBLE);
                    String pro = "0%";
                    if (media.get_3DtotalSize() != 0) {
                        pro = (int) ((media.get_3DdownSize() / media.get_3DtotalSize()) * 100) + "%";
                    }
                    progressTv.setText(pro);
                    //暂停图标
                    stateImg.setImageResource(R.drawable.pause_video_icon);
                    tvState.setText("暂停下载");
                } else if (media.get_3DdataLoadState() == 97 && media.get_3DzipState() == 95) {
                    //解压中
                    _3dLayout.setVisibility(View.VISIBLE);
                    progressTv.setText("正在解压");
                    stateLayout.setVisibility(View.GONE);
                } else if (media.get_3DdataLoadState() == 97 && media.get_3DzipState() == 94) {
                    //解压完成
                    _3dLayout.setVisibility(View.VISIBLE);
                    progressTv.setText("解压完成");
                    stateLayout.setVisibility(View.GONE);
                    // 显示查看按钮
                    _3dLayout.setVisibility(View.GONE);
                    // In the unzipped state the net result is the progress layout hidden and the
                    // download button repurposed as a green view button.
                    dowlTv.setVisibility(View.VISIBLE);
                    dowlTv.setBackground(mContext.getDrawable(R.drawable.bg_3d_tv_green_shape));
                    dowlTv.setText("查看");
                } else if (media.get_3DdataLoadState() == 97 && media.get_3DzipState() == 93) {
                    _3dLayout.setVisibility(View.VISIBLE);
                    progressTv.setText("解压错误");
                    stateLayout.setVisibility(View.GONE);
                } else if (media.get_3DdataLoadState() == 92) {
                    //下载错误
                    _3dLayout.setVisibility(View.VISIBLE);
                    progressTv.setText("下载错误");
                    stateLayout.setVisibility(View.GONE);
                }
            } else {
                _3dLayout.setVisibility(View.GONE);
                dowlTv.setVisibility(View.GONE);
            }

            // a take tile says what it takes, and the cloud tile what it does, in the cell's word strip
            // (a configured tile sets its own)
            String takeWord = media.equals(takeMedia) ? "拍照"
                    : media.equals(takeMediaAfter) ? "整治后拍照"
                    : media.equals(takeMediaPlane) ? "航拍"
                    : media.equals(zoomCloudMedia) ? (showCloud ? "收起云端" : "查看云端")
                    : null;
            // takeWord is null for all other tiles. Config tiles fill nameTv themselves further
            // down.
            showTileWord(nameTv, takeWord);

            // 图片type
            if (media.equals(takeMedia)) {
                // The take tile always shows the add-picture drawable. The config and media
                // branches are skipped for it.
                Glide.with(mContext).asBitmap().load(R.drawable.add_new_pic).into(view);
            } else {
                // 初始化添加配置类照片
                if (taskInfo.f_pic_isdefault == 0 && checkMediaInConfig(media.getId())) {
                    // Config tiles use the config's colour and type text on nameTv. The colour
                    // string must parse with Color.parseColor or an IllegalArgumentException is
                    // thrown.
                    Glide.with(mContext).asBitmap().load(R.drawable.icon_config_take_pic).into(view);
                    nameTv.setVisibility(View.VISIBLE);
                    AutoMediaConfig amf = mediaConfigMap.get(media.getId());
                    nameTv.setTextColor(Color.parseColor(amf.getColor()));
                    nameTv.setText(amf.getType());
                } else {
                    if (media.equals(takeMediaAfter)) {
                        Glide.with(mContext).asBitmap().load(R.drawable.zzh_take_pic6).into(view);
                    } else if (media.equals(takeMediaPlane)) {
                        Glide.with(mContext).asBitmap().load(R.drawable.airplane_pic2).apply(new RequestOptions().centerCrop()).into(view);
                    } else {
                        // Drone videos: an mp4 shows a frame loaded from the fly view URL,
                        // otherwise the default 3D icon.
                        if (media.getType() == 7) {

                            if (media.getType() == 7 && "mp4".equals(media.getFlyFormat())) {
                                // 视频
                                String path = media.getFlyViewUrl();
                                Glide.with(mContext).asBitmap().load(path).apply(new RequestOptions().placeholder(R.drawable.default_pic_with_tips)).apply(new RequestOptions().centerCrop()).into(view);
                            } else {
                                Glide.with(mContext).asBitmap().load(R.drawable.icon_fly_3d_def).apply(new RequestOptions().centerCrop()).into(view);
                            }

                        } else if (media.getType() == 5 || media.getType() == 4 || !TextUtils.isEmpty(media.getFlyViewUrl())) {
                            // Drone photos, 3D tiles and any item with a fly view URL hide the
                            // name strip. Only jpg drone photos load a real thumbnail, and other
                            // kinds get the 3D icon.
                            nameTv.setVisibility(View.GONE);
                            // 展示无人机和三维的类型
                            if (media.getType() == 5 && "jpg".equals(media.getFlyFormat())) {
                                // 图片
                                String path = media.getFlyViewUrl();
                                // obs URLs get a fixed 100 by 100 resize parameter so the grid
                                // loads a small image.
                                if (path.contains("obs")) {
                                    path = path + "?x-image-process=image/resize,m_fixed,h_100,w_100";
                                }
                                Glide.with(mContext).asBitmap().load(path).apply(new RequestOptions().placeholder(R.drawable.default_pic_with_tips)).apply(new RequestOptions().centerCrop()).into(view);
                            } else {
                                // 无人机飞点或者三维的
                                Glide.with(mContext).asBitmap().load(R.drawable.icon_fly_3d_def).apply(new RequestOptions().centerCrop()).into(view);
                            }
                        } else if (media.equals(zoomCloudMedia)) {
                            // The cloud tile's icon follows showCloud, matching its word set
                            // above.
                            if (showCloud) {
                                Glide.with(mContext).asBitmap().load(R.drawable.zoom_cloud_pic).into(view);
                            } else {
                                Glide.with(mContext).asBitmap().load(R.drawable.view_cloud_pic).into(view);
                            }
                        } else {
                            // Cloud thumbnails use downloadUrl or else serverpath, resized to
                            // height 100 for obs photos.
                            if (media.isCloud()) {
                                nameTv.setVisibility(View.GONE);
                                // 给一个从服务器下载路径
                                String url = TextUtils.isEmpty(media.getDownloadUrl()) ? media.getServerpath() : media.getDownloadUrl();
                                // 图片的话加一个图片质量
                                if (media.getType() == 1 && url.contains("obs")) {
                                    url = url + "?x-image-process=image/resize,m_fixed,h_100";
                                }
                                RequestOptions myOptions = new RequestOptions()
                                        .centerCrop()
                                        .placeholder(R.drawable.default_pic_with_tips)
                                        .error(R.drawable.error_pic);
                                Glide.with(mContext).asBitmap().load(url).apply(myOptions).into(view);
                                tvRname.setText(media.getRname());
                                // The cloud time must be a decimal millisecond string, or
                                // Long.valueOf throws NumberFormatException while the cell is
                                // bound.
                                String time = TimeUtil.stampToDate(sdf, Long.valueOf(media.getTime()));
                                tvTime.setText(time);

                            } else {
                                nameTv.setVisibility(View.GONE);

                                // 展示本地或者在线的图片或者在线预览媒体
                                String url = null;
                                // Online preview uses downloadUrl. Otherwise a local file is
                                // preferred, and serverpath is used when localPath is empty,
                                // resized for obs photos.
                                if (mIsOnlinePreview) {
                                    // 在线预览
                                    url = media.getDownloadUrl();
                                    // 图片的话加一个图片质量
                                    if (media.getType() == 1 && url.contains("obs")) {
                                        url = url + "?x-image-process=image/resize,m_fixed,h_100";
                                    }
                                } else {
                                    // 本地的
                                    if (TextUtils.isEmpty(media.getLocalPath())) {
                                        url = media.getServerpath();
                                        if (media.getType() == 1 && url.contains("obs")) {
                                            url = url + "?x-image-process=image/resize,m_fixed,h_100";
                                        }
                                    } else {
                                        url = media.getLocalPath();
                                    }
                                }
                                RequestOptions myOptions = new RequestOptions()
                                        .centerCrop()
                                        .placeholder(R.drawable.default_pic_with_tips)
                                        .error(R.drawable.error_pic);
                                Glide.with(mContext).asBitmap().load(url).apply(myOptions).into(view);
                            }
                        }
                    }
                }
            }


            // The video badge marks types 2 and 7.
            if (media.getType() == 2 || media.getType() == 7) {
                videorecordIcon.setVisibility(View.VISIBLE);
            } else {
                videorecordIcon.setVisibility(View.GONE);
            }
            ImageView imgTypeType = (ImageView) holder.getView(R.id.img_type_type);
            // The typetype badge appears only on real photos, videos and drone photos. A typetype
            // of 0 hides it.
            if ((media.getType() == 1 || media.getType() == 2 || media.getType() == 5)
                    && !media.equals(takeMedia) && !media.equals(takeMediaPlane) && !media.equals(takeMediaAfter)) {
                imgTypeType.setVisibility(View.VISIBLE);
                // 102 and 101 have fixed drawables. Other values take a circle of the first config
                // colour with that typetype, for example a red circle for a config coloured
                // #FF0000. With no matching config nothing is loaded into the badge.
                if (media.getTypeType() != 0) {
                    switch (media.getTypeType()) {
                        case 102:
                            Glide.with(mContext).load(R.drawable.icon_zzh_circle2).into(imgTypeType);
                            break;
                        case 101:
                            Glide.with(mContext).load(R.drawable.icon_zzq_circle2).into(imgTypeType);
                            break;
                        default:
                            // 自动和自定义的配置数据渲染
                            for (String f_id : mediaConfigMap.keySet()) {
                                AutoMediaConfig amf = mediaConfigMap.get(f_id);
                                if (amf != null && amf.getTypetype() == media.getTypeType()) {
                                    ColorDrawable cd = new ColorDrawable(Color.parseColor(amf.getColor()));
                                    Glide.with(mContext).load(cd).apply(new RequestOptions().circleCrop()).into(imgTypeType);
                                    break;
                                }
                            }
                            break;
                    }
                } else {
                    imgTypeType.setVisibility(View.GONE);
                }
            } else {
                imgTypeType.setVisibility(View.GONE);
            }


            // Click dispatch in order: take tile, config tile, after-work take tile, drone tile,
            // osgb link, 3D tile, cloud tile, and finally the enlarged view for any other media.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (media.equals(takeMedia)) {
                        takeMedias();
                    } else {//添加配置照片
                        // A config tile opens the choice between camera and picker for that config
                        // id.
                        if (taskInfo.f_pic_isdefault == 0 && checkMediaInConfig(media.getId())) {
                            takeConfigMedias(media.getId());
                        } else {//添加无人飞点和倾斜照片
                            if (media.equals(takeMediaAfter)) {
                                // The camera permission is checked directly here and the user is
                                // only told to enable it. The camera is then opened with typetype
                                // 102.
                                Boolean hasCamera = androidx.core.content.ContextCompat.checkSelfPermission(mContext, Manifest.permission.CAMERA)
                                        == PackageManager.PERMISSION_GRANTED;
                                if (!hasCamera) {
                                    ToastUtil.showMsg(mContext, "请在设置中打开拍照权限，否则该功能无法使用！");
                                    return;
                                }
                                ToastUtil.showMsg(mContext, "请完成整治后拍摄该类型照片！");
                                Intent intent = new Intent(getActivity(), ConfigTaskSelfCameraActivity.class);
                                intent.putExtra("gallery_dir", SurveyApp.CONFIG_TASK_PATH);
                                intent.putExtra("isRecordMode", false);
                                intent.putExtra("gallery_id", tuBanKeyValue.get(F_ID));
                                intent.putExtra("map_type", ((MainActivity) getActivity()).getMapType());
                                intent.putExtra("drone_num", mediaFlyResults.size());
                                intent.putExtra("taskinfo", taskInfo);
                                intent.putExtra("db_path", dbPath);
                                intent.putExtra("request_code", TAKE_MEDIO);
                                intent.putExtra("f_type_type", 102);
                                startActivityForResult(intent, TAKE_MEDIO);
                            } else if (media.equals(takeMediaPlane)) {
                                // Finds the parcel name passed to the drone call. The field name
                                // comes from the task's list config, else f_tbbh for remark zjd,
                                // else f_tbmc. A null value becomes the string "null".
                                String tbmc = "";
                                mApp.getUserName();
                                mApp.getSurveyLogic().getSession();
                                String tbcode = null;
                                // 获取列表配置字段，其次再根据分组任务选择需要
                                if (taskInfo != null && !TextUtils.isEmpty(taskInfo.f_configinfo)) {
                                    try {
                                        ListShowConfigInfo configInfo = JSON.parseObject(taskInfo.f_configinfo, ListShowConfigInfo.class);
                                        if (configInfo != null && configInfo.getList() != null) {
                                            tbcode = configInfo.getList().getFieldname();
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                                if (TextUtils.isEmpty(tbcode)) {
                                    if ("zjd".equals(taskInfo.f_remark)) {
                                        tbcode = "f_tbbh";
                                    } else {
                                        tbcode = "f_tbmc";
                                    }
                                }
                                List<TaskField> fields = tuban.getTaskFields();
                                for (TaskField f : fields) {
                                    if (f.f_fieldname.equals(tbcode)) {
                                        Object o = f.getValue();
                                        tbmc = String.valueOf(o);
                                        break;
                                    }
                                }
                                //无人机点击跳转
                                String gallery_id = tuBanKeyValue.get(F_ID);
                                // f_shape1 is used when it is non-empty, otherwise f_shape.
                                String requestId = tuBanKeyValue.get(F_SHAPE);
                                if (!TextUtils.isEmpty(tuBanKeyValue.get(F_SHAPE1))) {
                                    requestId = tuBanKeyValue.get(F_SHAPE1);
                                }
                                UAVutil.callUAV(mContext, gallery_id, requestId, null, tbmc, null, taskInfo.f_bizid, taskInfo.f_bizname);
                            } else {
                                // An osgb result with a view URL but no 3D download URL is opened
                                // with ACTION_VIEW in another app.
                                if (!TextUtils.isEmpty(media.getFlyViewUrl()) && TextUtils.isEmpty(media.get_3DdownLoadUrl()) && "osgb".equals(media.getFlyFormat())) {
                                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(media.getFlyViewUrl()));
                                    startActivity(i);
                                } else {
                                    if (media.getType() == 4 && !TextUtils.isEmpty(media.get_3DdownLoadUrl())) {
                                        // Clicking a downloading tile cancels the transfer and
                                        // shows it as paused right away. The onCancel callback
                                        // then persists state 91.
                                        if (media.get_3DdataLoadState() == 98) {
                                            //暂停下载
                                            FileDownloader.cancel(media.get_3DdownLoadUrl());
                                            media.set_3DdataLoadState(91);
                                            updataAdapter(media);
                                        } else {
                                            // Not yet downloaded, paused or failed: the blocking
                                            // dialog shows and the download starts again through
                                            // downLoadAndShow3D.
                                            if (media.get_3DdataLoadState() == 99 || media.get_3DdataLoadState() == 91 || media.get_3DdataLoadState() == 92) {
                                                //点击从头下载
                                                if (mProgress == null) {
                                                    mProgress = new ProgressDialog(mContext);
                                                    mProgress.setCanceledOnTouchOutside(false);
                                                    mProgress.setCancelable(false);
                                                }
                                                mProgress.setTitle("请稍后..");
                                                mProgress.show();
                                                downLoadAndShow3D(media);
                                            } else {
                                                // Unpacked tiles hide the detail layout and open the
                                                // 3D viewer with the parcel shape, f_shape1
                                                // preferred.
                                                if (media.get_3DdataLoadState() == 97 && media.get_3DzipState() == 94) {
                                                    //展示
                                                    if (taskInfo.isUseNewDetail()) {
                                                        ((MainActivity) getActivity()).pageManager.getNewDetailMgr().hiddenLayout();
                                                        ((MainActivity) getActivity()).pageManager.get3DTitleShowMgr().showLayout(media, !TextUtils.isEmpty(tuBanKeyValue.get(F_SHAPE1)) ? tuBanKeyValue.get(F_SHAPE1) : tuBanKeyValue.get(F_SHAPE));
                                                    } else {
                                                        ((MainActivity) getActivity()).pageManager.getDetailMgr().hiddenLayout();
                                                        ((MainActivity) getActivity()).pageManager.get3DTitleShowMgr().showLayout(media, !TextUtils.isEmpty(tuBanKeyValue.get(F_SHAPE1)) ? tuBanKeyValue.get(F_SHAPE1) : tuBanKeyValue.get(F_SHAPE));
                                                    }
                                                } else {
                                                    // While unzipping, a click only shows a wait
                                                    // message.
                                                    if (media.get_3DdataLoadState() == 97 && media.get_3DzipState() == 95) {
                                                        ToastUtil.showMsg(mContext, "正在解压,请稍后...");
                                                    } else {
                                                        // After an unzip error a click unpacks <id>.rar
                                                        // again. If unZipFile returns before state 94, the
                                                        // mapper returns null. RxJava 2 reports that as an
                                                        // error, so the chain ends in the logging consumer
                                                        // instead of the toast.
                                                        if (media.get_3DdataLoadState() == 97 && media.get_3DzipState() == 93) {
                                                            //解压缩错误，点击重新解压
                                                            Observable.just(media)
                                                                    .map(new Function<Media, File>() {
                                                                        @Override
                                                                        public File apply(Media item) throws Exception {
                                                                            File file = new File(SurveyApp._3DTITLE_PATH, item.getId() + ".rar");
                                                                            File target = new File(SurveyApp._3DTITLE_PATH + File.separator + item.getId());
                                                                            unZipFile(file, target, item);
                                                                            if (item.get_3DzipState() == 94) {
                                                                                return target;
                                                                            }
                                                                            return null;
                                                                        }
                                                                    })
                                                                    .compose(RxJavaUtil.<File>transformerToMain())
                                                                    .subscribe(new Consumer<File>() {
                                                                        @Override
                                                                        public void accept(File file) throws Exception {
                                                                            if (file.exists()) {
                                                                                ToastUtil.showMsg(mContext, "可以展示");
                                                                            }
                                                                        }
                                                                    }, new Consumer<Throwable>() {
                                                                        @Override
                                                                        public void accept(Throwable throwable) throws Exception {
                                                                            Log.w("ConfigGzlqPhotoFragment", "unzip", throwable);
                                                                        }
                                                                    });
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    } else {
                                        if (media.equals(zoomCloudMedia)) {
                                            zoomCloudMedia(!showCloud);
                                        } else {
                                            // 展示缩放后的照片
                                            mediasRecycler.setVisibility(View.GONE);
                                            // Switches to the enlarged view. The pager moves to
                                            // the clicked item's index in noTakePicMedias, and
                                            // index stays 0 if the item is not there.
                                            showLayout.setVisibility(View.VISIBLE);
                                            // 找到当前位置
                                            int index = 0;
                                            for (int i = 0; i < noTakePicMedias.size(); i++) {
                                                Media item = noTakePicMedias.get(i);
                                                if (item.equals(media)) {
                                                    if (viewImgVp != null) {
                                                        index = i;
                                                        viewImgVp.setCurrentItem(index);
                                                    }
                                                    break;
                                                }
                                            }
                                            // Sizes the enlarged view to the current panel status
                                            // before anything is shown in it.
                                            onScrollChange();
                                            // 如果是第一张，左侧箭头隐藏
                                            showMedia = media;
                                            // Arrow visibility for the ends. Example: a single
                                            // item at index 0 is both first and last, so both
                                            // arrows end up hidden.
                                            if (index == 0) {
                                                leftImg.setVisibility(View.GONE);
                                                rightImg.setVisibility(View.VISIBLE);
                                            }
                                            // 如果是最后一张，右侧箭头隐藏，左侧箭头显示
                                            if (index == noTakePicMedias.size() - 1) {
                                                leftImg.setVisibility(View.VISIBLE);
                                                rightImg.setVisibility(View.GONE);
                                                if (index == 0) {
                                                    // 如果只有一张，左切换按钮隐藏
                                                    leftImg.setVisibility(View.GONE);
                                                }
                                            }
                                            String url = null;
                                            // URL for showImg: online preview uses downloadUrl,
                                            // local items use localPath, drone photos use the fly
                                            // view URL, and everything else uses serverpath with
                                            // the obs resize for photos.
                                            if (mIsOnlinePreview) {
                                                // 在线预览
                                                url = media.getDownloadUrl();
                                                // 图片的话加一个图片质量
                                                if (media.getType() == 1 && url.contains("obs")) {
                                                    url = url + "?x-image-process=image/resize,m_fixed,h_200";
                                                }
                                            } else {
                                                if (media.getType() != 5 && !TextUtils.isEmpty(media.getLocalPath())) {
                                                    url = media.getLocalPath();
                                                } else if (media.getType() == 5 && !TextUtils.isEmpty(media.getFlyViewUrl())) {
                                                    // 无人机的话
                                                    url = media.getFlyViewUrl();
                                                } else {
                                                    url = media.getServerpath();
                                                    if (media.getType() == 1 && url.contains("obs")) {
                                                        url = url + "?x-image-process=image/resize,m_fixed,h_200";
                                                    }
                                                }
                                            }
                                            RequestOptions myOptions = new RequestOptions()
                                                    .placeholder(R.drawable.default_pic_with_tips)
                                                    .error(R.drawable.error_pic);

                                            Glide.with(getActivity()).load(url).apply(myOptions).into(showImg);
                                            // In enlarged mode the save button is hidden, the
                                            // selected id is marked, and the action buttons follow
                                            // the type and owner rules.
                                            if (taskInfo.isUseNewDetail()) {
                                                ((MainActivity) getActivity()).pageManager.getNewDetailMgr().setSnapSaveBtVisiable(false);
                                                ((MainActivity) getActivity()).pageManager.getNewDetailMgr().setArrowMSEL(media.getId());
                                                if (showMedia.getType() == 5 || showMedia.getType() == 7) {
                                                    ((MainActivity) getActivity()).pageManager.getNewDetailMgr().setBottomActionVisiable(false, false);
                                                } else {
                                                    if (showMedia.isCloud()) {
                                                        // 如果不是自己的，不能保存和删除
                                                        String currentUser = (String) SharedPrefrencesUtil.getData(mContext, "user",
                                                                "rname", "");
                                                        if (!currentUser.equals(showMedia.getRname())) {
                                                            ((MainActivity) getActivity()).pageManager.getNewDetailMgr().setBottomActionVisiable(false, false);
                                                        } else {
                                                            ((MainActivity) getActivity()).pageManager.getNewDetailMgr().setBottomActionVisiable(true, false);
                                                        }
                                                    } else {
                                                        ((MainActivity) getActivity()).pageManager.getNewDetailMgr().setBottomActionVisiable(true, true);
                                                    }
                                                }
                                            } else {
                                                ((MainActivity) getActivity()).pageManager.getDetailMgr().setSnapSaveBtVisiable(false);
                                                ((MainActivity) getActivity()).pageManager.getDetailMgr().setArrowMSEL(media.getId());
                                                if (showMedia.getType() == 5 || showMedia.getType() == 7) {
                                                    ((MainActivity) getActivity()).pageManager.getDetailMgr().setBottomActionVisiable(false, false);
                                                } else {
                                                    if (showMedia.isCloud()) {
                                                        // 如果不是自己的，不能保存和删除
                                                        String currentUser = (String) SharedPrefrencesUtil.getData(mContext, "user",
                                                                "rname", "");
                                                        if (!currentUser.equals(showMedia.getRname())) {
                                                            ((MainActivity) getActivity()).pageManager.getDetailMgr().setBottomActionVisiable(false, false);
                                                        } else {
                                                            ((MainActivity) getActivity()).pageManager.getDetailMgr().setBottomActionVisiable(true, false);
                                                        }
                                                    } else {
                                                        ((MainActivity) getActivity()).pageManager.getDetailMgr().setBottomActionVisiable(true, true);
                                                    }
                                                }
                                            }

                                        }
                                    }

                                }
                            }
                        }
                    }

                }
            });
        }
    }

    /**
     * The camera launch passes through two annotated methods, this one for the camera permission
     * with code 122 and getAudioPermission for audio with code 12. The cancel handlers for both
     * codes are further down.
     */
    @Permission(value = {Manifest.permission.CAMERA}, requestCode = 122)
    private void takeMedias() {
        getAudioPermission();
    }

    /**
     * Starts the camera for a plain capture with no typetype extra. The result returns under
     * TAKE_MEDIO.
     */
    @Permission(value = {Manifest.permission.RECORD_AUDIO}, requestCode = 12)
    public void getAudioPermission() {
        Intent intent = new Intent(getActivity(), ConfigTaskSelfCameraActivity.class);
        intent.putExtra("gallery_dir", SurveyApp.CONFIG_TASK_PATH);
        intent.putExtra("isRecordMode", false);
        intent.putExtra("gallery_id", tuBanKeyValue.get(F_ID));
        intent.putExtra("map_type", ((MainActivity) getActivity()).getMapType());
        intent.putExtra("request_code", TAKE_MEDIO);
        intent.putExtra("drone_num", mediaFlyResults.size());
        intent.putExtra("taskinfo", taskInfo);
        intent.putExtra("db_path", dbPath);
        startActivityForResult(intent, TAKE_MEDIO);
    }


    /**
     * Same permission pair as takeMedias, but for a config tile whose id is passed through.
     */
    @Permission(value = {Manifest.permission.CAMERA}, requestCode = 122)
    private void takeConfigMedias(String typeId) {
        getAudioPermission(typeId);
    }

    @Permission(value = {Manifest.permission.RECORD_AUDIO}, requestCode = 12)
    public void getAudioPermission(String typeId) {
        // Offers take or choose. Both paths dismiss the dialog before starting the camera or the
        // picker with the config id.
        final PicSourceDialog builder = new PicSourceDialog(mContext, 0);
        builder.setListener(new PicSourceDialog.OnPicSourceListener() {
            @Override
            public void onTakePhoto(int maxSize) {
                builder.dismiss();
                takeCamera(typeId);
            }

            @Override
            public void onChoosePhoto(int maxSize) {
                builder.dismiss();
                select(typeId);
            }
        });
        builder.show();
    }

    /**
     * Starts the camera with the config's typetype when the id matches a config. Otherwise the
     * extra is left out.
     */
    private void takeCamera(String f_type_id) {
        Intent intent = new Intent(getActivity(), ConfigTaskSelfCameraActivity.class);
        intent.putExtra("gallery_dir", SurveyApp.CONFIG_TASK_PATH);
        intent.putExtra("isRecordMode", false);
        intent.putExtra("gallery_id", tuBanKeyValue.get(F_ID));
        intent.putExtra("map_type", ((MainActivity) getActivity()).getMapType());
        intent.putExtra("taskinfo", taskInfo);
        intent.putExtra("db_path", dbPath);
        intent.putExtra("drone_num", mediaFlyResults.size());
        if (!TextUtils.isEmpty(f_type_id)) {
            AutoMediaConfig conf = mediaConfigMap.get(f_type_id);
            if (conf != null) {
                intent.putExtra("f_type_type", conf.getTypetype());
            }
        }
        intent.putExtra("request_code", TAKE_MEDIO);
        startActivityForResult(intent, TAKE_MEDIO);
    }

    /**
     * Remembers the config's typetype for the import in onActivityResult. With no match, mTypetype
     * keeps its previous value.
     */
    public void select(String f_type_id) {
        if (!TextUtils.isEmpty(f_type_id)) {
            AutoMediaConfig conf = mediaConfigMap.get(f_type_id);
            if (conf != null) {
                mTypetype = conf.getTypetype();
            }
        }
        // The picker opens with its camera entry hidden, and its paths return under PHOTO_CODE.
        Intent intent = new Intent(mContext, PhotoPickerActivity.class);
        intent.putExtra("is_show_camera", false);
        intent.putExtra("select_mode", 1);
        startActivityForResult(intent, PHOTO_CODE);
    }

    @Override
    public boolean checkChange() {
        return haveChange;
    }

    @Override
    public void resetChange() {
        this.haveChange = false;
    }

    /**
     * Reloads right away, so configured tiles with typetype 2 appear or disappear with the new
     * flag.
     */
    public void setHasZs(boolean hasZs) {
        this.hasZs = hasZs;
        initDatas();
    }

    /**
     * Refreshes tuban, the key map and possibly hasZs, the last only towards true. saveDir and
     * dataManager keep their constructor values, and the grid changes only on a later initDatas,
     * for example through setHasZs.
     */
    public void setTuban(ConfigTaskTuban tbinfo) {
        this.tuban = tbinfo;
        // 基本信息刷新
        List<TaskField> fields = tbinfo.getTaskFields();
        tuBanKeyValue.clear();
        for (TaskField f : fields) {
            // 基础信息
            if (f.f_fieldname.equals(F_ID)) {
                tuBanKeyValue.put(F_ID, f.getValue() != null ? (String) f.getValue() : null);
            } else if (f.f_fieldname.equals(F_SHAPE)) {
                tuBanKeyValue.put(F_SHAPE, f.getValue() != null ? (String) f.getValue() : null);
            } else if (f.f_fieldname.equals(F_SHAPE1)) {
                tuBanKeyValue.put(F_SHAPE1, f.getValue() != null ? (String) f.getValue() : null);
            } else if (f.f_fieldname.equals(F_REQUESTID)) {
                tuBanKeyValue.put(F_REQUESTID, f.getValue() != null ? (String) f.getValue() : null);
            } else if (f.f_fieldname.equals(F_STATUS)) {
                tuBanKeyValue.put(F_STATUS, f.getValue() != null ? String.valueOf(f.getValue()) : null);
            } else if (f.f_fieldname.equals(F_SFYDJZL)) {
                String sfydjzl = String.valueOf(f.getValue());
                if ("1".equals(sfydjzl)) {
                    hasZs = true;
                }
            }
        }
    }

    /**
     * Cancel handler for the camera permission request code 122 used by takeMedias and
     * takeConfigMedias.
     */
    @PermissionCancel(rquestCode = 122)
    public void onTakeMediaPermissionCancel() {
        ToastUtil.showMsg(mContext, "请在设置中打开拍照权限，否则该功能无法使用！");
    }

    /**
     * Cancel handler for the audio permission request code 12 used by both getAudioPermission
     * methods.
     */
    @PermissionCancel(rquestCode = 12)
    public void videoCancel() {
        ToastUtil.showMsg(mContext, "请打开该权限,否则无法进行录制视频!");
    }

    /**
     * false removes cloud items from grid and pager but keeps the cache. true shows the cache if
     * there is one, or else fetches from the server, merges the items into the grid and the pager,
     * and marks them shown.
     */
    public synchronized void zoomCloudMedia(boolean flag) {
        if (mIsOnlinePreview) {
            return;
        }
        if (!flag) {
            medias.removeAll(cloudMedias);
            noTakePicMedias.removeAll(cloudMedias);
            showCloud = false;
            mediaAdapter.notifyDataSetChanged();
            photoAdapter.notifyDataSetChanged();
        } else {
            // A fetch needs an online login and a live network. Either check failing shows a toast
            // and leaves the state unchanged.
            if (cloudMedias == null || cloudMedias.size() <= 0) {
                // 如果是离线登录，不支持该功能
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
                // The server call runs on a worker thread, and the merge is posted back to the UI
                // thread.
                ThreadUtil.runOnSubThreadC(new Runnable() {

                    @Override
                    public void run() {
                        final String gzlqID = tuBanKeyValue.get(F_ID);
                        final List<Media> getCloudMedias = new ArrayList<>();
                        final boolean success = mApp.getSurveyLogic().getCloudMediaByTbId(gzlqID, getCloudMedias, error);
                        ThreadUtil.runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                if (mProgress != null && mProgress.isShowing()) {
                                    mProgress.dismiss();
                                }
                                if (success) {
                                    // Earlier cloud entries are taken out of the grid first so a
                                    // repeated fetch does not leave duplicates.
                                    medias.removeAll(cloudMedias);
                                    cloudMedias.clear();
                                    for (Media media : getCloudMedias) {
                                        // Only photos and videos are kept. Items whose id already
                                        // appears in the grid or in this batch are skipped.
                                        if (media.getType() == 1 || media.getType() == 2) {
                                            boolean containLocal = false;
                                            for (Media local : medias) {
                                                if (media.getId().equals(local.getId())) {
                                                    containLocal = true;
                                                    break;
                                                }
                                            }
                                            if (containLocal) {
                                                continue;
                                            } else {
                                                for (Media local : ConfigGzlqPhotoFragment.this.cloudMedias) {
                                                    if (media.getId().equals(local.getId())) {
                                                        containLocal = true;
                                                        break;
                                                    }
                                                }
                                                if (containLocal) {
                                                    continue;
                                                }
                                                // Each new cloud item is also handed to the map
                                                // layer through the detail manager.
                                                if (taskInfo.isUseNewDetail()) {
                                                    ((MainActivity) getActivity()).pageManager.getNewDetailMgr().showMediaLayer(media);
                                                } else {
                                                    ((MainActivity) getActivity()).pageManager.getDetailMgr().showMediaLayer(media);
                                                }
                                                cloudMedias.add(media);
                                            }
                                        }
                                    }
                                    if (cloudMedias.size() != 0) {
                                        showCloud = true;
                                        // Inserting at size-1 puts the cloud items just before the
                                        // last grid entry, the cloud tile. Example: [take, p1,
                                        // cloud] with two items gives [take, p1, c1, c2, cloud].
                                        // medias must not be empty, or the index is -1 and addAll
                                        // throws.
                                        ConfigGzlqPhotoFragment.this.medias.addAll(ConfigGzlqPhotoFragment.this.medias.size() - 1, cloudMedias);
                                        noTakePicMedias.addAll(cloudMedias);
                                        mediaAdapter.notifyDataSetChanged();
                                        photoAdapter.notifyDataSetChanged();
                                        return;
                                    } else {
                                        ToastUtil.showMsgInCenterLong(mContext, "没有云端照片");
                                    }
                                } else {
                                    ToastUtil.showMsgInCenterLong(mContext, "获取云端照片失败" + error);
                                }
                            }
                        });
                    }
                });
            } else {
                // Already shown: nothing to do.
                if (showCloud) {

                } else {
                    showCloud = true;
                    ConfigGzlqPhotoFragment.this.medias.addAll(ConfigGzlqPhotoFragment.this.medias.size() - 1, cloudMedias);
                    // The cached items are removed from the pager list before being appended
                    // again, so they appear there only once.
                    noTakePicMedias.removeAll(cloudMedias);
                    noTakePicMedias.addAll(cloudMedias);
                    mediaAdapter.notifyDataSetChanged();
                    photoAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Downloads the original of an item that has no local file, then stores it and shows it from
     * the local path. It needs an online login and network. The button is hidden during the
     * download and shown again on failure.
     */
    private void saveOrgImg(final View v) {
        if (!mApp.isOnlineLogin()) {
            ToastUtil.showMsg(mContext, "离线登录状态，不支持使用该功能!");
            return;
        }
        if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
            return;
        }
        v.setVisibility(View.GONE);
        // The item is captured now so a page change during the download does not change which
        // media gets the local path.
        final Media target = showMedia;
        ThreadUtil.runOnSubThreadC(new Runnable() {
            @Override
            public void run() {
                String path = SurveyApp.USER_PATH + File.separator + "gallery" + File.separator + "media" + File.separator + target.getGalleryOrDailyTaskId();
                // Example: parcel g1 at time M gives g1_M.jpg. The extension follows the type: 2
                // is mp4, 3 is mp3 and any other type jpg.
                String fileName = target.getGalleryOrDailyTaskId() + "_" + System.currentTimeMillis();
                switch (target.getType()) {
                    case 2:
                        fileName += ".mp4";
                        break;
                    case 3:
                        fileName += ".mp3";
                        break;
                    default:
                        fileName += ".jpg";
                        break;
                }
                final boolean success = mApp.getSurveyLogic().downloadFile(target.getServerpath(), fileName, path, error);
                Runnable runnable = null;
                if (success) {
                    // The local path is set before the insert so the stored row points at the
                    // downloaded file.
                    target.setLocalPath(path + File.separator + fileName);
                    // 入库
                    boolean insert = dataManager.insertMedia(target, error);
                    if (insert) {
                        runnable = new Runnable() {
                            @Override
                            public void run() {
                                // Both lists are updated by id so the grid and the pager switch to
                                // the local file.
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
                                v.setVisibility(View.VISIBLE);
                            }
                        };
                    }
                } else {
                    runnable = new Runnable() {
                        @Override
                        public void run() {
                            ToastUtil.showMsgInCenterLong(mContext, "下载失败！" + error.toString());
                            v.setVisibility(View.VISIBLE);
                        }
                    };
                }
                // Every outcome posts exactly one runnable to the UI thread.
                ThreadUtil.runOnUiThread(runnable);
            }
        });
    }

    /**
     * Sizes the enlarged view to the panel's status: closed fills the parent, and opened uses
     * exitOffset minus maxOffset. Example: 1600 and 400 give a height of 1200. Other statuses
     * leave the size unchanged.
     */
    @Override
    public void onScrollChange() {
        // Before onCreateView, or for a fragment built without a panel, there is nothing to
        // resize.
        if (scrollLayout == null || showLayout == null) {
            return;
        }
        RelativeLayout.LayoutParams params = null;
        if (scrollLayout.getCurrentStatus() == ScrollLayout.Status.CLOSED) {
            params = (RelativeLayout.LayoutParams) showLayout.getLayoutParams();
            params.width = RelativeLayout.LayoutParams.MATCH_PARENT;
            params.height = RelativeLayout.LayoutParams.MATCH_PARENT;
            showLayout.setLayoutParams(params);
        } else if (scrollLayout.getCurrentStatus() == ScrollLayout.Status.OPENED) {
            params = (RelativeLayout.LayoutParams) showLayout.getLayoutParams();
            params.width = RelativeLayout.LayoutParams.MATCH_PARENT;
            params.height = scrollLayout.exitOffset - scrollLayout.maxOffset;
            showLayout.setLayoutParams(params);
        }
    }
}
