/*
 * Shows one tuban's media as a four-column grid over three tabs, plus a full-screen pager for
 * single items. initDatas rebuilds the shared lists medias (grid) and noTakePicMedias (pager) from
 * placeholder tiles parsed from f_pic_config, database rows matching the selected tab's typetype
 * values, cached cloud items and drone results loaded on a worker thread. Code that changes those
 * lists then refreshes or replaces the adapters on the UI thread. Grid taps start the camera
 * activity, call the drone app, step a stored 3D download and unpack state, toggle cloud items or
 * open the viewer.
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
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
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

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.fastjson.JSON;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.garralin.cloudquery_gansu.R;
import com.garralin.cloudquery_leader.MainActivity;
import com.garralin.cloudquery_leader.app.SurveyApp;
import com.garralin.cloudquery_leader.configtask.camera.ConfigTaskSelfCameraActivity;
import com.garralin.cloudquery_leader.configtask.db.ConfigTaskDataManager;
import com.garralin.cloudquery_leader.configtask.db.ConfigTaskDataManagerFactory;
import com.garralin.cloudquery_leader.configtask.db.bean.AutoMediaConfig;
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
import com.garralin.cloudquery_leader.view.ConfirmDialog;
import com.garralin.cloudquery_leader.view.ViewPagerFix;
import com.garralin.cloudquery_leader.widget.scroll.ScrollLayout;
import com.github.chrisbanes.photoview.PhotoView;
import com.wenld.multitypeadapter.CommonAdapter;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Predicate;

import app.download.DownloadCallback;
import app.download.FileDownloader;

import app.recycler.ItemViewHolder;

import app.util.WaterMarkTransform;

/**
 * Extends BasePhotoFragment and overrides its hooks for change tracking (checkChange, resetChange)
 * and for the viewer's back, delete, save and panel-scroll actions. Only the six-argument
 * constructor supplies the task, tuban and data manager that the rest of the class reads. With the
 * no-argument constructor initDatas finds tuban null and leaves every list empty. Camera results
 * reach onActivityResult either directly or through ActivityResultReceiver, which onCreateView
 * registers and onDestroyView unregisters.
 */
public class ConfigTaskGdzldjPhotoFragment extends BasePhotoFragment {
    //自动配置照片配置
    public static final String f_pic_config = "[{\"id\":\"a9f938af-759d-480f-94ff-0182b3ac073c\",\"type\":\"景观照片\",\"color\":\"#0062FF\",\"amount\":\"1\",\"typetype\":1},{\"id\":\"97f846ee-2e67-4568-b114-18b49acec8a3\",\"type\":\"土层厚度\",\"color\":\"#00FF2F\",\"amount\":\"2\",\"typetype\":2},{\"id\":\"09d60fd4-33de-4db5-8919-ee5a4351fdde\",\"type\":\"土壤质地判断照片\",\"color\":\"#FFA600\",\"amount\":\"2\",\"typetype\":3},{\"id\":\"0ce8c792-8dd0-4911-aa5a-fc44085f0aca\",\"type\":\"土壤样品照片\",\"color\":\"#D500FF\",\"amount\":\"2\",\"typetype\":4},{\"id\":\"80bcf257-81d3-4972-8dec-4589cd355232\",\"type\":\"生物多样性取土过程\",\"color\":\"#0D229A\",\"amount\":\"3\",\"typetype\":5},{\"id\":\"051fd89c-36cd-44eb-a6b0-2fe77e337826\",\"type\":\"生物多样性样品照片\",\"color\":\"#05871D\",\"amount\":\"3\",\"typetype\":6}]";
    /**
     * Request code for the camera activity; it is also sent as the request_code extra, so a result
     * delivered by broadcast to ActivityResultReceiver comes back into onActivityResult under the
     * same code. SHOW_VIDEO is the second code onActivityResult accepts, carrying an isDel flag.
     */
    private static final int TAKE_MEDIO = 10003;
    private static final int SHOW_VIDEO = 10004;
    /**
     * Field names looked up once in the constructor; their values are kept in tuBanKeyValue under
     * these same keys. F_ID is the gallery id used by the database queries, cloud fetch and camera
     * intents here, and F_SHAPE1 is preferred over F_SHAPE wherever a geometry is passed on.
     */
    private static final String F_ID = "f_id";
    private static final String F_SHAPE = "f_shape";
    private static final String F_SHAPE1 = "f_shape1";
    private static final String F_REQUESTID = "f_requestId";
    private static final String F_STATUS = "f_status";
    /**
     * Shared by all grid cells to print a cloud item's time as year-month-day.
     */
    private static SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
    private View rootView;
    /**
     * Keyed by config id and filled in initDatas with every config, not only the selected tab's,
     * and only outside online preview. In preview it stays empty, so checkMediaInConfig returns
     * false for all items and no config-colored markers are drawn.
     */
    private Map<String, AutoMediaConfig> mediaConfigMap;


    private SurveyApp mApp;
    /**
     * Set true after the camera reports an added item or a delete goes through; the host reads it
     * through checkChange and clears it with resetChange.
     */
    private boolean haveChange;
    private ConfigTaskTuban tuban;
    private ConfigTaskInfo taskInfo;
    private ConfigTaskDataManager dataManager;
    private ScrollLayout scrollLayout;
    /**
     * When true the fragment only displays onlineMedias: no placeholders, database reads, drone
     * fetch or cloud toggle, and images load from each item's download URL.
     */
    private boolean mIsOnlinePreview;

    private ProgressDialog mProgress;
    private View listLayout;
    private View view_tab1;
    private View view_tab2;
    private View view_tab3;
    private TextView tv_tab1;
    private TextView tv_tab2;
    private TextView tv_tab3;
    private TextView tv_tips;
    private RecyclerView mediasRecycler;
    private RelativeLayout showLayout;
    private PhotoView showImg;
    private ImageView leftImg;
    private ImageView rightImg;
    private ViewPagerFix viewImgVp;
    private CommonAdapter<Media> mediaAdapter;
    private PhotoPagerAdapter photoAdapter;
    private Context mContext;
    private List<Media> onlineMedias;

    /**
     * Grid items in display order: placeholders first, then database and cloud items, then drone
     * results, with zoomCloudMedia last when present. Cloud inserts go before the last element so
     * that tile stays at the end.
     */
    private List<Media> medias;
    /**
     * Collects the type 1 items added alongside medias and is trimmed on delete.
     */
    private List<Media> photos;
    /**
     * Items the pager can show, in page order; its indexes are the page positions used by the
     * pager listener, the arrow buttons and the grid click that opens the viewer. Placeholder
     * tiles, stored type 4 items and the cloud tile are not added to it.
     */
    private List<Media> noTakePicMedias;

    /**
     * Item currently open in the viewer, set when a tile opens or a page is selected and set to
     * null after a delete; save, delete and the arrow buttons act on it.
     */
    private Media showMedia;


    /**
     * Marker objects compared with equals in the grid: a tile equal to one of these gets a fixed
     * icon and its own click action (camera, post-work camera with typetype 102, or drone
     * hand-off) instead of opening the viewer.
     */
    private Media takeMedia;
    private Media takeMediaAfter;
    private Media takeMediaPlane;

    private Media mediaFlyResult;
    /**
     * Drone results built by setFlyResults; its size travels to the camera activity as the
     * drone_num extra.
     */
    private List<Media> mediaFlyResults;

    /**
     * Marker tile for showing or hiding cloud items; its icon and word depend on tabShowCloud for
     * the selected tab.
     */
    private Media zoomCloudMedia;
    /**
     * Per tab, the cloud items last fetched and whether they are shown. Both maps get an entry for
     * a tab in initDatas the first time that tab is loaded with at least one config, the flag
     * starting false.
     */
    private Map<Integer, List<Media>> tabCloudMedias;
    private Map<Integer, Boolean> tabShowCloud;
    private int selectTab;

    /**
     * Out parameter handed to database and logic calls; failure branches show its text in toasts.
     */
    private StringBuffer error;
    private Map<String, String> tuBanKeyValue;

    /**
     * Written on the worker thread in the delete flow and read by the UI runnable posted after it.
     */
    private boolean bDel;//删除是否成功

    private ActivityResultReceiver activityResultReceiver;
    private final int REQUEST_PICK_IMAGE = 2;


    /**
     * Leaves mApp, taskInfo, tuban and dataManager unset; initDatas then skips all loading because
     * tuban is null.
     */
    public ConfigTaskGdzldjPhotoFragment() {
        medias = new ArrayList<>();
        photos = new ArrayList<>();
        noTakePicMedias = new ArrayList<>();
        takeMedia = new Media();
        takeMediaAfter = new Media();
        takeMediaPlane = new Media();
        mediaFlyResult = new Media();
        mediaFlyResults = new ArrayList<>();
        onlineMedias = new ArrayList<>();
        zoomCloudMedia = new Media();
        tabCloudMedias = new HashMap<>();
        tabShowCloud = new HashMap<>();
        error = new StringBuffer();
        tuBanKeyValue = new HashMap<String, String>();
        mediaConfigMap = new Hashtable<>();
        selectTab = 1;
    }

    /**
     * Everything the fragment needs is given here, before any view exists: the data manager is
     * opened for the task's table, the tuban's key values are copied, and isOnlinePreview with
     * onlineMedias decides whether initDatas reads the database at all.
     */
    @SuppressLint({"NewApi", "ValidFragment"})
    public ConfigTaskGdzldjPhotoFragment(final SurveyApp app, ScrollLayout scrollLayout, final ConfigTaskInfo taskInfo, final ConfigTaskTuban tuban,
                                         boolean isOnlinePreview, List<Media> onlineMedias) {
        medias = new ArrayList<>();
        photos = new ArrayList<>();
        noTakePicMedias = new ArrayList<>();
        takeMedia = new Media();
        takeMediaAfter = new Media();
        takeMediaPlane = new Media();
        mediaFlyResult = new Media();
        mediaFlyResults = new ArrayList<>();
        this.onlineMedias = new ArrayList<>();
        zoomCloudMedia = new Media();
        tabCloudMedias = new HashMap<>();
        tabShowCloud = new HashMap<>();
        error = new StringBuffer();
        tuBanKeyValue = new HashMap<String, String>();
        mediaConfigMap = new Hashtable<>();
        selectTab = 1;
        this.mApp = app;
        this.taskInfo = taskInfo;
        this.tuban = tuban;
        this.onlineMedias = onlineMedias;
        // The task database lives at CONFIG_TASK_PATH/<f_tablename>.db, so a table named survey
        // gives CONFIG_TASK_PATH/survey.db.
        String dbPathStr = SurveyApp.CONFIG_TASK_PATH + File.separator + taskInfo.f_tablename + ".db";
        dataManager = ConfigTaskDataManagerFactory.getConfigTaskDataManager(getActivity(), dbPathStr, taskInfo.f_tablename, tuban.getTaskFields());
        List<TaskField> fields = tuban.getTaskFields();
        tuBanKeyValue.clear();
        // Each task field whose name matches one of the five keys is stored; a null value is
        // stored as null, the id and shape fields are cast to String, and f_status goes through
        // String.valueOf so an Integer 1 becomes "1". A key with no matching field stays absent,
        // so get returns null for it too.
        for (TaskField field : fields) {
            if (field.f_fieldname.equals(F_ID)) {
                tuBanKeyValue.put(F_ID, field.getValue() == null ? null : (String) field.getValue());
            } else if (field.f_fieldname.equals(F_SHAPE)) {
                tuBanKeyValue.put(F_SHAPE, field.getValue() == null ? null : (String) field.getValue());
            } else if (field.f_fieldname.equals(F_SHAPE1)) {
                tuBanKeyValue.put(F_SHAPE1, field.getValue() == null ? null : (String) field.getValue());
            } else if (field.f_fieldname.equals(F_REQUESTID)) {
                tuBanKeyValue.put(F_REQUESTID, field.getValue() == null ? null : (String) field.getValue());
            } else if (field.f_fieldname.equals(F_STATUS)) {
                tuBanKeyValue.put(F_STATUS, field.getValue() == null ? null : String.valueOf(field.getValue()));
            }
        }

        this.scrollLayout = scrollLayout;
        this.mIsOnlinePreview = isOnlinePreview;
    }

    /**
     * 判断该照片类型是否在配置信息内
     */
    private boolean checkMediaInConfig(String mediaId) {
        // Returns true only for ids that are keys of mediaConfigMap, which are the placeholder
        // tiles made from f_pic_config; the scan of keySet gives the same answer as containsKey.
        boolean flag = false;
        for (String id : mediaConfigMap.keySet()) {
            if (mediaId.equals(id)) {
                flag = true;
                break;
            }
        }

        return flag;
    }

    /**
     * 从网络下载三维模型压缩包并解压
     */
    private void downLoadAndShow3D(final Media downloadMedia) {
        // Clearing the restart flag first stops the grid's bind from calling this method again for
        // the same item. The chain checks size and free space, downloads the archive, drops a
        // missing or empty file, unpacks it and toasts; each stage persists its state with
        // update3DMediaInfos and refreshes the grid so cells show progress.
        downloadMedia.setFlyNeedProgrees(false);
        Observable.just(downloadMedia)
                .filter(new Predicate<Media>() {
                    @Override
                    public boolean test(Media o) throws Exception {
                        // The archive size comes from the download URL's content length; a size of
                        // zero throws, which skips the rest and lands in the error consumer with
                        // that message.
                        long fileSize = FileDownloader.getInstance().getContentLength(o.get_3DdownLoadUrl());
                        long freeSize = FileUtil.getExtStorageFreeSize();

                        if (fileSize == 0) {
                            throw new IllegalArgumentException("获取文件大小为0");
                        }
                        // Free storage must be at least three times the archive size; for example,
                        // a 200 MB archive needs 600 MB free. Otherwise the dialog closes with a
                        // message and the chain ends without downloading.
                        if (freeSize < fileSize * 3) {
                            Observable.just(1).subscribeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Integer>() {
                                @Override
                                public void accept(Integer o) throws Exception {
                                    if (mProgress != null) {
                                        if (mProgress.isShowing()) {
                                            mProgress.dismiss();

                                        }
                                    }
                                    ToastUtil.showMsg(mContext, "存储空间不足");

                                }
                            });

                            return false;
                        }
                        // Stored and written before the download starts so cells and a later
                        // restore can measure progress against it.
                        o.set_3DtotalSize(fileSize);
                        dataManager.update3DMediaInfos(o);
                        return true;
                    }
                })
                .flatMap(new Function<Media, ObservableSource<File>>() {
                    @Override
                    public ObservableSource<File> apply(Media o) throws Exception {
                        // Archives go to _3DTITLE_PATH as <media id>.rar whatever the server's
                        // format, e.g. id abc gives abc.rar; the unpack step here and the grid's
                        // unpack retry both rebuild that same name.
                        File zipFile = new File(SurveyApp._3DTITLE_PATH);
                        if (!zipFile.exists()) {
                            //不存在 创建文件
                            zipFile.mkdirs();
                        }
                        // The callbacks record states that the grid and the click handler read
                        // back: error sets data state 92, progress sets 98 with the bytes done,
                        // cancel sets 91, and success sets 97 with unpack state 96 and bytes done
                        // equal to the total. Each writes the record and refreshes the grid.
                        FileDownloader.getInstance().download(o.get_3DdownLoadUrl(), zipFile.getAbsolutePath(), o.getId() + ".rar", new DownloadCallback() {
                            @Override
                            public void onError(Throwable throwable) {
                                // The wait dialog is closed on the first progress report, posted
                                // to the main thread, since from then on the cell itself shows the
                                // download state.
                                Observable.just(1).subscribeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Integer>() {
                                    @Override
                                    public void accept(Integer o) throws Exception {
                                        if (mProgress != null) {
                                            if (mProgress.isShowing()) {
                                                mProgress.dismiss();

                                            }
                                        }

                                    }
                                });
                                o.set_3DdataLoadState(92);
                                dataManager.update3DMediaInfos(o);
                                updataAdapter(o);
                                Observable.error(new Throwable(throwable.getMessage()));
                            }

                            @Override
                            public void onProgress(int i, long l, long l1) {
                                Observable.just(1).subscribeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Integer>() {
                                    @Override
                                    public void accept(Integer o) throws Exception {
                                        if (mProgress != null) {
                                            if (mProgress.isShowing()) {
                                                mProgress.dismiss();

                                            }
                                        }

                                    }
                                });
                                o.set_3DdataLoadState(98);
                                o.set_3DdownSize(l);
                                dataManager.update3DMediaInfos(o);
                                updataAdapter(o);
                            }

                            @Override
                            public void onCancel() {
                                o.set_3DdataLoadState(91);
                                dataManager.update3DMediaInfos(o);
                                updataAdapter(o);
                            }

                            @Override
                            public void onSuccess() {
                                o.set_3DdataLoadState(97);
                                o.set_3DzipState(96);
                                o.set_3DdownSize(o.get_3DtotalSize());
                                dataManager.update3DMediaInfos(o);
                                updataAdapter(o);
                            }
                        });
                        // Continues only if the state is already 97 when download() returns. Any
                        // other state emits nothing.
                        if (o.get_3DdataLoadState() == 97) {
                            return Observable.just(new File(SurveyApp._3DTITLE_PATH, o.getId() + ".rar"));
                        } else {
                            return Observable.empty();
                        }
                    }
                })
                .filter(new Predicate<File>() {
                    @Override
                    public boolean test(File file) throws Exception {
                        if (file.exists()) {
                            if (file.length() > 0) {
                                return true;
                            }
                        }
                        return false;
                    }
                })
                .flatMap(new Function<File, ObservableSource<File>>() {
                    @Override
                    public ObservableSource<File> apply(File file) throws Exception {
                        // Unpacks into the directory _3DTITLE_PATH/<media id> and passes it on
                        // only when unZipFile has left unpack state 94, which its success callback
                        // sets.
                        File unzipFile = new File(SurveyApp._3DTITLE_PATH + File.separator + downloadMedia.getId());
                        unZipFile(file, unzipFile, downloadMedia);
                        if (downloadMedia.get_3DzipState() == 94) {
                            return Observable.just(unzipFile);
                        } else {
                            return Observable.empty();
                        }
                    }
                })
                .compose(RxJavaUtil.transformerToMain())
                .subscribe(new Consumer<File>() {
                    @Override
                    public void accept(File file) throws Exception {
                        ToastUtil.showMsg(mContext, "开始展示");
                    }

                }, new Consumer<Throwable>() {
                    // Failure states were already stored by the callbacks above. Errors close the
                    // dialog and are shown.
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        if (mProgress != null && mProgress.isShowing()) {
                            mProgress.dismiss();
                        }
                        ToastUtil.showMsg(mContext, "三维数据获取失败：" + throwable.getMessage());
                        updataAdapter(downloadMedia);
                    }
                });

    }


    /**
     * Builds the watermark drawn on drone photos: coordinates, a compass wording for the azimuth
     * and the shot time, then the flight altitude, with commas between the parts. For lon 103.8,
     * lat 36.0, azimuth 30 and altitude 120 it gives "lon:103.8  lat:36.0,北偏东  <time>,飞行高度：120米".
     */
    private String getWaterStr(Media media) {
        StringBuffer stringBuffer = new StringBuffer();
        stringBuffer.append("lon:" + media.getLon() + "  lat:" + media.getLat());
        stringBuffer.append(",");

        // The azimuth is brought into 0 to 359, and an unparsable value counts as 0 (正北). For
        // example, 30 gives 北偏东, 100 gives 东偏南 and 315 or -45 gives 北偏西. Exactly 0, 90, 180 and
        // 270 get the cardinal names.
        int heading = (StringUtil.getInt(media.getAzimuth(), 0) % 360 + 360) % 360;
        if (heading == 0) {
            stringBuffer.append("正北");
        } else if (heading < 45) {
            stringBuffer.append("北偏东");
        } else if (heading < 90) {
            stringBuffer.append("东偏北");
        } else if (heading == 90) {
            stringBuffer.append("正东");
        } else if (heading < 135) {
            stringBuffer.append("东偏南");
        } else if (heading < 180) {
            stringBuffer.append("南偏东");
        } else if (heading == 180) {
            stringBuffer.append("正南");
        } else if (heading < 225) {
            stringBuffer.append("南偏西");
        } else if (heading < 270) {
            stringBuffer.append("西偏南");
        } else if (heading == 270) {
            stringBuffer.append("正西");
        } else if (heading < 315) {
            stringBuffer.append("西偏北");
        } else if (heading < 360) {
            stringBuffer.append("北偏西");
        }

        DateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date pssj = new Date();//取时间
        // The time field is read as epoch milliseconds; text that does not parse counts as 0,
        // which prints the epoch start in local time.
        pssj.setTime(StringUtil.getLong(media.getTime(), 0));
        stringBuffer.append("  " + format.format(pssj));
        stringBuffer.append(",");
        stringBuffer.append("飞行高度：" + media.getAltitude() + "米");
        return stringBuffer.toString();
    }

    /**
     * Rebuilds the lists for selectTab and rebinds both adapters, so mediaAdapter and viewImgVp
     * must already exist; onCreateView ensures this by running initRecycler and initPagerAdapter
     * before initTab. Outside online preview it then refreshes drone results on a worker thread
     * and appends them on the UI thread.
     */
    private void initDatas() {
        if (tuban != null) {
            medias.clear();
            noTakePicMedias.clear();
            photos.clear();
            if (!mIsOnlinePreview) {
                // Sorting by typetype descending and then inserting each matching placeholder at
                // index 0 leaves the tiles ascending: on tab 2, typetypes 4, 3 and 2 are visited
                // in that order and end up shown as 2, 3, 4.
                List<AutoMediaConfig> mediaConfigList = com.alibaba.fastjson.JSON.parseArray(f_pic_config, AutoMediaConfig.class);
                if (CollectionUtil.isNotEmpty(mediaConfigList)) {
                    //排序
                    Collections.sort(mediaConfigList, new Comparator<AutoMediaConfig>() {
                        @Override
                        public int compare(AutoMediaConfig o1, AutoMediaConfig o2) {
                            return o2.getTypetype() - o1.getTypetype();
                        }
                    });
                    for (AutoMediaConfig mediaConfig : mediaConfigList) {
                        mediaConfigMap.put(mediaConfig.getId(), mediaConfig);
                        if (selectTab == StringUtil.getInt(mediaConfig.getAmount(), 0)) {
                            Media son = new Media();
                            son.setId(mediaConfig.getId());
                            medias.add(0, son);
                            if (!tabCloudMedias.containsKey(selectTab)) {
                                tabCloudMedias.put(selectTab, new ArrayList<Media>());
                                tabShowCloud.put(selectTab, false);
                            }
                        }

                    }
                }
            }


            if (mIsOnlinePreview) {
                if (CollectionUtil.isNotEmpty(onlineMedias)) {
                    for (Media media : onlineMedias) {
                        if (media.getType() == 1 || media.getType() == 2) {
                            medias.add(media);
                            noTakePicMedias.add(media);
                            if (media.getType() == 1) {
                                photos.add(media);
                            }
                        }
                    }
                }
            } else {
                // The clause starts as "and (" (five characters) and gains " f_typetype = N or "
                // per matching config; removing the last three characters drops "or " and " ) "
                // closes it. Tab 3 thus yields "and ( f_typetype = 5 or  f_typetype = 6  ) ", in
                // map order. A length still of five means no config matched, and only the gallery
                // id filters.
                StringBuilder sql = new StringBuilder();
                sql.append("and (");
                for (AutoMediaConfig upload_config : mediaConfigMap.values()) {
                    if (selectTab == StringUtil.getInt(upload_config.getAmount(), 0)) {
                        sql.append(" f_typetype = ");
                        sql.append(upload_config.getTypetype());
                        sql.append(" or ");
                    }
                }
                if (sql.length() > 5) {
                    sql.deleteCharAt(sql.length() - 1);
                    sql.deleteCharAt(sql.length() - 1);
                    sql.deleteCharAt(sql.length() - 1);
                    sql.append(" ) ");
                }
                String whereClause = sql.length() > 5 ? "f_galleryid=?" + sql.toString() : "f_galleryid=?";
                String[] ids = new String[]{tuBanKeyValue.get(F_ID)};

                // Newest first by f_time, and only types 1 and 2 are taken here; a null result
                // only toasts the error text, leaving just the placeholders and any cached cloud
                // items.
                List<Media> medias_tem = dataManager.selectMedias(whereClause,
                        ids, "order by f_time desc", null, error);
                if (medias_tem == null) {
                    ToastUtil.showMsg(mContext, error.toString());
                } else {
                    for (Media media : medias_tem) {
                        if (media.getType() == 1 || media.getType() == 2) {
                            medias.add(media);
                            noTakePicMedias.add(media);
                            if (media.getType() == 1) {
                                photos.add(media);
                            }
                        }
                    }
                }
                // Cloud items cached for this tab are put back when they were showing before the
                // rebuild.
                if (tabShowCloud.get(selectTab) && tabCloudMedias.get(selectTab).size() > 0) {
                    for (Media media : tabCloudMedias.get(selectTab)) {
                        if (media.getType() == 1 || media.getType() == 2) {
                            medias.add(media);
                            noTakePicMedias.add(media);
                            if (media.getType() == 1) {
                                photos.add(media);
                            }
                        }
                    }

                }

            }

            // A new pager adapter replaces the old one so the pager drops pages built for the
            // previous lists.
            mediaAdapter.notifyDataSetChanged();
            photoAdapter = new PhotoPagerAdapter(noTakePicMedias);
            viewImgVp.setAdapter(photoAdapter);

            if (!mIsOnlinePreview) {
                // On the worker thread, a successful drone fetch first deletes this gallery's
                // stored 2D drone rows, and all its 3D rows when the fetch returned nothing,
                // before setFlyResults writes the new ones. A failed fetch falls back to the
                // stored rows and returns before the success path.
                ThreadUtil.runOnSubThreadC(new Runnable() {
                    @Override
                    public void run() {
                        String id = tuBanKeyValue.get(F_ID);

                        final List<FlyResult> results = new ArrayList<FlyResult>();
                        if (mApp.getSurveyLogic()
                                .getFlyResultsByGalleryId(id, results, error)) {
                            dataManager.deleteFly2DMediaInfos(tuBanKeyValue.get(F_ID), error);
                            if (CollectionUtil.isEmpty(results)) {

                                dataManager.delete3DMediaInfos(tuBanKeyValue.get(F_ID), error);
                            }

                            setFlyResults(results);
                        } else {
                            String[] ids = new String[]{tuBanKeyValue.get(F_ID)};

                            final List<Media> localMedias = dataManager.selectMedias("f_galleryid=?",
                                    ids, "order by f_time desc", null, error);

                            ThreadUtil.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // In the fallback, stored type 5 drone photos join both grid
                                    // and pager, while type 4 items join the grid only, since the
                                    // pager has no page kind for them.
                                    for (Media media : localMedias != null ? localMedias : new ArrayList<Media>()) {
                                        if (media.getType() == 5) {
                                            medias.add(media);
                                            noTakePicMedias.add(media);
                                            continue;
                                        }

                                        if (media.getType() == 4) {
                                            medias.add(media);
                                            continue;
                                        }
                                    }

                                    // The cloud tile is removed and appended again so repeated
                                    // refreshes keep one copy at the end; a task whose f_remark is
                                    // "dcwy" gets no cloud tile.
                                    if(medias.contains(zoomCloudMedia)){
                                        medias.remove(zoomCloudMedia);
                                    }
                                    if(!"dcwy".equals(taskInfo.f_remark)){
                                        medias.add(zoomCloudMedia);
                                    }

                                    mediaAdapter.notifyDataSetChanged();
                                    photoAdapter.notifyDataSetChanged();
                                }
                            });
                            return;
                        }

                        ThreadUtil.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                // Drone media join the grid. Only those with a view URL and format
                                // jpg or mp4, excluding type 4, join the pager. Each one is also
                                // drawn on the map layer.
                                for (int i = 0; i < mediaFlyResults.size(); i++) {
                                    medias.add(mediaFlyResults.get(i));
                                    Media media = mediaFlyResults.get(i);
                                    if (!TextUtils.isEmpty(media.getFlyViewUrl()) && "jpg".equals(media.getFlyFormat()) && media.getType() != 4) {
                                        noTakePicMedias.add(media);
                                    }
                                    if (!TextUtils.isEmpty(media.getFlyViewUrl()) && "mp4".equals(media.getFlyFormat()) && media.getType() != 4) {
                                        noTakePicMedias.add(media);
                                    }

                                    if (taskInfo.isUseNewDetail()) {
                                        ((MainActivity) getActivity()).pageManager.getNewDetailManager().showMediaLayer(media);
                                    } else {
                                        ((MainActivity) getActivity()).pageManager.getDetailManager().showMediaLayer(media);
                                    }
                                }

                                if(medias.contains(zoomCloudMedia)){
                                    medias.remove(zoomCloudMedia);
                                }
                                if(!"dcwy".equals(taskInfo.f_remark)){
                                    medias.add(zoomCloudMedia);
                                }

                                mediaAdapter.notifyDataSetChanged();
                                photoAdapter.notifyDataSetChanged();
                            }
                        });
                    }
                });
            }
        }
    }

    /**
     * The adapter and listener are set up once; later rebuilds in initDatas and the delete flow
     * replace the adapter but keep this listener. On a page change it makes that page's item
     * showMedia, marks it on the map, sets the bottom actions and shows only the arrows that lead
     * somewhere.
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
                    showMedia = noTakePicMedias.get(position);
                    Log.i("haha", "onPageSelected: " + showMedia.getId());
                    if (taskInfo.isUseNewDetail()) {
                        ((MainActivity) getActivity()).pageManager.getNewDetailManager().setArrowMSEL(showMedia.getId());
                        // Bottom action flags: a drone photo (type 5) gets none, a cloud item gets
                        // the first action only when its rname equals the signed-in rname stored
                        // under "user", and a local item gets both. The arrow handlers and the
                        // grid click apply the same rules and also treat type 7 like type 5.
                        if (showMedia.getType() == 5) {
                            ((MainActivity) getActivity()).pageManager.getNewDetailManager().setBottomActionVisiable(false, false);
                        } else {

                            if (showMedia.isCloud()) {
                                String rname = (String) SharedPrefrencesUtil.getData(mContext, "user", "rname", "");
                                if (rname.equals(showMedia.getRname())) {
                                    ((MainActivity) getActivity()).pageManager.getNewDetailManager().setBottomActionVisiable(true, false);
                                } else {
                                    ((MainActivity) getActivity()).pageManager.getNewDetailManager().setBottomActionVisiable(false, false);
                                }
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
                                String rname = (String) SharedPrefrencesUtil.getData(mContext, "user", "rname", "");
                                if (rname.equals(showMedia.getRname())) {
                                    ((MainActivity) getActivity()).pageManager.getDetailManager().setBottomActionVisiable(true, false);
                                } else {
                                    ((MainActivity) getActivity()).pageManager.getDetailManager().setBottomActionVisiable(false, false);
                                }
                            } else {
                                ((MainActivity) getActivity()).pageManager.getDetailManager().setBottomActionVisiable(true, true);

                            }
                        }
                    }
                    // Position 0 is tested before the last-page check, so a single page shows only
                    // the right arrow; with three pages, 0 hides left, 2 hides right and 1 shows
                    // both.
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

    private void initRecycler() {
        // Four columns, matching the cell size set in convert as a quarter of the screen width.
        // The adapter is handed medias, which initDatas and the other flows change before calling
        // notifyDataSetChanged.
        mediasRecycler.setLayoutManager(new GridLayoutManager(getActivity(), 4));
        mediaAdapter = new MediaGridAdapter(getActivity(), Media.class,
                R.layout.item_media_layout);
        mediaAdapter.setItems(medias);
        mediasRecycler.setAdapter(mediaAdapter);
    }

    private void initTab(int num) {
        // Marks the chosen tab, recolors the three labels, swaps the hint text and reloads; a
        // number other than 1, 2 or 3 returns before initDatas, leaving selectTab and the lists as
        // they were.
        switch (num) {
            case 1:
                selectTab = 1;
                view_tab1.setSelected(true);
                view_tab2.setSelected(false);
                view_tab3.setSelected(false);
                tv_tab1.setTextColor(Color.parseColor("#2f86fa"));
                tv_tab2.setTextColor(Color.parseColor("#333333"));
                tv_tab3.setTextColor(Color.parseColor("#333333"));
                tv_tips.setText(getResources().getString(R.string.tips_gdzldj_photo_jbxx));
                break;
            case 2:
                selectTab = 2;
                view_tab1.setSelected(false);
                view_tab2.setSelected(true);
                view_tab3.setSelected(false);
                tv_tab1.setTextColor(Color.parseColor("#333333"));
                tv_tab2.setTextColor(Color.parseColor("#2f86fa"));
                tv_tab3.setTextColor(Color.parseColor("#333333"));
                tv_tips.setText(getResources().getString(R.string.tips_gdzldj_photo_trxx));
                break;
            case 3:
                selectTab = 3;
                view_tab1.setSelected(false);
                view_tab2.setSelected(false);
                view_tab3.setSelected(true);
                tv_tab2.setTextColor(Color.parseColor("#333333"));
                tv_tab1.setTextColor(Color.parseColor("#333333"));
                tv_tab3.setTextColor(Color.parseColor("#2f86fa"));
                tv_tips.setText(getResources().getString(R.string.tips_gdzldj_photo_swdyx));
                break;
            default:
                return;
        }
        initDatas();
    }

    private void initView() {
        listLayout = rootView.findViewById(R.id.view_list);
        view_tab1 = rootView.findViewById(R.id.view_tab1);
        view_tab2 = rootView.findViewById(R.id.view_tab2);
        view_tab3 = rootView.findViewById(R.id.view_tab3);
        tv_tab1 = rootView.findViewById(R.id.tv_tab1);
        tv_tab2 = rootView.findViewById(R.id.tv_tab2);
        tv_tab3 = rootView.findViewById(R.id.tv_tab3);
        tv_tips = rootView.findViewById(R.id.tv_tips);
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
            public void onClick(View view) {
                // indexOf returns -1 when showMedia is not a page, for example after a delete set
                // it null, and the guard also stops at the first page, so index 0 returns at once.
                // setCurrentItem then fires onPageSelected, which updates the arrows and the map
                // marker.
                int index = noTakePicMedias.indexOf(showMedia);
                if (index <= 0 || index >= noTakePicMedias.size()) {
                    return;
                }
                showMedia = noTakePicMedias.get(index - 1);

                index = noTakePicMedias.indexOf(showMedia);
                viewImgVp.setCurrentItem(index);
                if (taskInfo.isUseNewDetail()) {
                    if (showMedia.getType() == 5 || showMedia.getType() == 7) {
                        ((MainActivity) getActivity()).pageManager.getNewDetailManager().setBottomActionVisiable(false, false);

                    } else {

                        if (showMedia.isCloud()) {
                            String rname = (String) SharedPrefrencesUtil.getData(mContext, "user", "rname", "");
                            if (rname.equals(showMedia.getRname())) {
                                ((MainActivity) getActivity()).pageManager.getNewDetailManager().setBottomActionVisiable(true, false);
                            } else {
                                ((MainActivity) getActivity()).pageManager.getNewDetailManager().setBottomActionVisiable(false, false);
                            }
                        } else {
                            ((MainActivity) getActivity()).pageManager.getNewDetailManager().setBottomActionVisiable(true, true);

                        }
                    }
                } else {
                    if (showMedia.getType() == 5 || showMedia.getType() == 7) {
                        ((MainActivity) getActivity()).pageManager.getDetailManager().setBottomActionVisiable(false, false);

                    } else {

                        if (showMedia.isCloud()) {
                            String rname = (String) SharedPrefrencesUtil.getData(mContext, "user", "rname", "");
                            if (rname.equals(showMedia.getRname())) {
                                ((MainActivity) getActivity()).pageManager.getDetailManager().setBottomActionVisiable(true, false);
                            } else {
                                ((MainActivity) getActivity()).pageManager.getDetailManager().setBottomActionVisiable(false, false);
                            }
                        } else {
                            ((MainActivity) getActivity()).pageManager.getDetailManager().setBottomActionVisiable(true, true);

                        }
                    }
                }
            }
        });
        rightImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Mirror of the left arrow: returns when showMedia is absent or already on the
                // last page, otherwise moves one page on and repeats the bottom-action rules.
                int index = noTakePicMedias.indexOf(showMedia);
                if (index == noTakePicMedias.size() - 1 || index < 0) {
                    return;
                }
                showMedia = noTakePicMedias.get(index + 1);

                index = noTakePicMedias.indexOf(showMedia);
                viewImgVp.setCurrentItem(index);
                if (taskInfo.isUseNewDetail()) {
                    if (showMedia.getType() == 5 || showMedia.getType() == 7) {
                        ((MainActivity) getActivity()).pageManager.getNewDetailManager().setBottomActionVisiable(false, false);

                    } else {

                        if (showMedia.isCloud()) {
                            String rname = (String) SharedPrefrencesUtil.getData(mContext, "user", "rname", "");
                            if (rname.equals(showMedia.getRname())) {
                                ((MainActivity) getActivity()).pageManager.getNewDetailManager().setBottomActionVisiable(true, false);
                            } else {
                                ((MainActivity) getActivity()).pageManager.getNewDetailManager().setBottomActionVisiable(false, false);
                            }
                        } else {
                            ((MainActivity) getActivity()).pageManager.getNewDetailManager().setBottomActionVisiable(true, true);

                        }
                    }
                } else {
                    if (showMedia.getType() == 5 || showMedia.getType() == 7) {
                        ((MainActivity) getActivity()).pageManager.getDetailManager().setBottomActionVisiable(false, false);

                    } else {

                        if (showMedia.isCloud()) {
                            String rname = (String) SharedPrefrencesUtil.getData(mContext, "user", "rname", "");
                            if (rname.equals(showMedia.getRname())) {
                                ((MainActivity) getActivity()).pageManager.getDetailManager().setBottomActionVisiable(true, false);
                            } else {
                                ((MainActivity) getActivity()).pageManager.getDetailManager().setBottomActionVisiable(false, false);
                            }
                        } else {
                            ((MainActivity) getActivity()).pageManager.getDetailManager().setBottomActionVisiable(true, true);

                        }
                    }
                }
            }
        });
        // Each tab click reloads through initTab; switchToJbxxPhoto and its two siblings trigger
        // these same listeners with callOnClick.
        view_tab1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                initTab(1);
            }
        });
        view_tab2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                initTab(2);
            }
        });
        view_tab3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                initTab(3);
            }
        });
    }

    /**
     * 注册一个接收返回结果的receiver
     */
    private void registOnActivityResultReceiver() {
        // Listens for the action com.leader.activity_for_result within this app only
        // (RECEIVER_NOT_EXPORTED); results sent that way are fed to onActivityResult. Each
        // onCreateView registers a new receiver and onDestroyView unregisters it.
        activityResultReceiver = new ActivityResultReceiver();
        ContextCompat.registerReceiver(getActivity(), activityResultReceiver,
                new IntentFilter("com.leader.activity_for_result"), ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    /**
     * Downloads the full-size file of the item on screen; it needs an online login and a network
     * connection, and hides the button while working. target is captured first so a page change
     * during the download still updates the item that was asked for.
     */
    private void saveOrgImg(final View saveBtn) {//查看原图
        if (!mApp.isOnlineLogin()) {
            ToastUtil.showMsg(mContext, "离线登录状态，不支持使用该功能!");
            return;
        }
        if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
            return;
        }
        saveBtn.setVisibility(View.GONE);
        final Media target = showMedia;
        ThreadUtil.runOnSubThreadC(new Runnable() {
            @Override
            public void run() {
                // Saved under USER_PATH/gallery/media/<gallery id> as <gallery id>_<current
                // millis> with .mp4 for type 2, .mp3 for type 3 and .jpg otherwise, e.g. a photo
                // for gallery g1 at 123456 ms becomes g1_123456.jpg. The button comes back only on
                // failure; on success the record is inserted, both lists are updated by id and the
                // adapters refreshed.
                final String localDir = SurveyApp.USER_PATH + File.separator
                        + "gallery" + File.separator + "media" + File.separator + target.getGalleryOrDailyTaskId();
                int type = target.getType();
                String str = type == 2 ? ".mp4" : type == 3 ? ".mp3" : ".jpg";
                String nameStr = target.getGalleryOrDailyTaskId() + "_" + System.currentTimeMillis() + str;
                Runnable runnable;
                if (mApp.getSurveyLogic().downloadFile(target.getServerpath(), nameStr, localDir, error)) {
                    target.setLocalPath(localDir + File.separator + nameStr);
                    if (dataManager.insertMedia(target, error)) {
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
                                saveBtn.setVisibility(View.VISIBLE);
                            }
                        };
                    }
                } else {
                    runnable = new Runnable() {
                        @Override
                        public void run() {
                            ToastUtil.showMsgInCenterLong(mContext, "下载失败！" + error.toString());
                            saveBtn.setVisibility(View.VISIBLE);
                        }
                    };
                }
                ThreadUtil.runOnUiThread(runnable);
            }
        });
    }

    /**
     * Rebuilds mediaFlyResults from the fetched results and upserts each into the database on the
     * calling worker thread. A jpg result becomes type 5 and an mp4 result type 7, both marked
     * applied and recorded as 2D drone media. A result whose tilestate is 2 then turns the same
     * object into type 4 with its tile URL, so a jpg with tiles is listed once, as type 4.
     */
    private void setFlyResults(List<FlyResult> flyResults) {
        mediaFlyResults.clear();
        if (CollectionUtil.isEmpty(flyResults)) {
            return;
        }
        for (FlyResult result : flyResults) {
            Media flyMedia = new Media();
            flyMedia.setId(result.getId());
            flyMedia.setGalleryOrDailyTaskId(tuBanKeyValue.get(F_ID));
            // A non-numeric tag becomes typeType 0, which hides the type marker in the grid.
            flyMedia.setTypeType(StringUtil.getInt(result.getTag(), 0));
            flyMedia.setTime(result.getPssj());
            flyMedia.setFlyViewUrl(result.getViewurl());
            flyMedia.setFlyFormat(result.getFormat());
            flyMedia.setLat(result.getLatitude());
            flyMedia.setLon(result.getLongitude());
            flyMedia.setAzimuth(result.getPsjd());
            flyMedia.setYuntai(result.getPsfyj());
            flyMedia.setAltitude(result.getPsgd());
            flyMedia.setVideorecord(result.getVideorecord());
            if ("jpg".equals(flyMedia.getFlyFormat())) {
                flyMedia.setType(5);
                flyMedia.setApplied(true);
                if (dataManager.checkFlyMediaExists(flyMedia.getId())) {
                    dataManager.updateMedia(flyMedia, " f_id = ? ", new String[]{flyMedia.getId()});
                } else {
                    dataManager.insertMedia(flyMedia, error);
                }
                dataManager.update2DFlyMediaInfos(flyMedia);
            } else if ("mp4".equals(flyMedia.getFlyFormat())) {
                flyMedia.setType(7);
                flyMedia.setApplied(true);
                if (dataManager.checkFlyMediaExists(flyMedia.getId())) {
                    dataManager.updateMedia(flyMedia, " f_id = ? ", new String[]{flyMedia.getId()});
                } else {
                    dataManager.insertMedia(flyMedia, error);
                }
                dataManager.update2DFlyMediaInfos(flyMedia);
            }
            if (result.getTilestate() == 2) {
                flyMedia.set_3DdownLoadUrl(result.getTileurl());
                flyMedia.set_3DdataLoadState(99);
                flyMedia.setType(4);
                // For a 3D item already stored, the saved download fields are read back; state 98
                // flags it for the grid to restart, and when bytes were recorded and the archive
                // or the unpacked directory is still on disk, the saved state is kept and the
                // record is not rewritten. Otherwise the item starts over at state 99 with unpack
                // state 0.
                if (dataManager.checkFlyMediaExists(flyMedia.getId())) {
                    dataManager.getFlyMediaInfos(flyMedia.getId(), flyMedia);
                    if (flyMedia.get_3DdataLoadState() == 98) {
                        flyMedia.setFlyNeedProgrees(true);
                    }
                    if (flyMedia.get_3DdownSize() != 0) {
                        File file = new File(SurveyApp._3DTITLE_PATH, flyMedia.getId() + ".rar");
                        File zipFile = new File(SurveyApp._3DTITLE_PATH + File.separator + flyMedia.getId());
                        if (file.exists() || zipFile.exists()) {
                            // 本地已有下载数据时保留已记录的状态
                            mediaFlyResults.add(flyMedia);
                            continue;
                        }
                    }
                    flyMedia.set_3DdownLoadUrl(result.getTileurl());
                    flyMedia.set_3DdataLoadState(99);
                    flyMedia.set_3DzipState(0);
                } else {
                    flyMedia.setApplied(true);
                    dataManager.insertMedia(flyMedia, error);
                }

                dataManager.update3DMediaInfos(flyMedia);
            }
            mediaFlyResults.add(flyMedia);
        }
    }

    /**
     * requestCode 122 pairs with onTakeMediaPermissionCancel; the camera launch itself goes
     * through getAudioPermission, whose annotation asks for the microphone under code 12, paired
     * with videoCancel.
     */
    @Permission(value = Manifest.permission.CAMERA, requestCode = 122)
    private void takeMedias() {
        getAudioPermission();
    }

    /**
     * As takeMedias, but for a placeholder tile: its config id decides the f_type_type extra.
     */
    @Permission(value = Manifest.permission.CAMERA, requestCode = 122)
    private void takeConfigMedias(String f_mediaconfig_id) {
        getAudioPermission(f_mediaconfig_id);
    }

    /**
     * Picks the extractor by extension; a name ending in neither .rar nor .zip does nothing and
     * leaves the unpack state as it was. Start and progress set state 95, success sets 94 and
     * records the unpack path, failure sets 93; each persists and refreshes. Callers read the
     * state straight after the call to decide whether to go on.
     */
    private void unZipFile(final File zipFile, final File unzipFile, final Media media) {
        if (zipFile.getName().endsWith(".rar")) {
            ZipUtils.UnRarFolder(zipFile.getAbsolutePath(), unzipFile.getAbsolutePath(), new IUnZipProgress() {
                @Override
                public void onStart(long length) {
                    media.set_3DzipState(95);
                    dataManager.update3DMediaInfos(media);
                    updataAdapter(media);

                }

                @Override
                public void onProgress(long cur, long total) {
                    media.set_3DzipState(95);
                    dataManager.update3DMediaInfos(media);
                    updataAdapter(media);

                }

                @Override
                public void onSuccess() {
                    media.set_3DzipState(94);
                    media.set_3dUnzipPath(unzipFile.getAbsolutePath());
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
        } else if (zipFile.getName().endsWith(".zip")) {
            ZipUtils.UnZipFolder(zipFile.getAbsolutePath(), unzipFile.getAbsolutePath(), new IUnZipProgress() {
                @Override
                public void onStart(long length) {
                    media.set_3DzipState(95);
                    dataManager.update3DMediaInfos(media);
                    updataAdapter(media);

                }

                @Override
                public void onProgress(long cur, long total) {
                    media.set_3DzipState(95);
                    dataManager.update3DMediaInfos(media);
                    updataAdapter(media);

                }

                @Override
                public void onSuccess() {
                    media.set_3DzipState(94);
                    media.set_3dUnzipPath(unzipFile.getAbsolutePath());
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
     * Posts to the main thread and refreshes the grid only when the adapter holds this object or
     * an item with the same id, so updates for items no longer listed, such as after a tab switch,
     * cause no redraw.
     */
    private void updataAdapter(final Media o) {
        Observable.just(o).subscribeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Media>() {
            @Override
            public void accept(Media o) throws Exception {
                if (mediaAdapter != null && null != mediaAdapter.getItems()) {
                    List<Media> mediaList = mediaAdapter.getItems();
                    if (!mediaList.contains(o)) {
                        boolean found = false;
                        for (Media media : mediaList) {
                            if (media.getId().equals(o.getId())) {
                                mediaList.indexOf(media);
                                found = true;
                                break;
                            }
                        }
                        if (!found) {
                            return;
                        }
                    }
                    mediaAdapter.notifyDataSetChanged();

                }

            }
        });
    }

    @Override
    public boolean checkChange() {
        // Reports whether media were added or deleted since the host last called resetChange.
        return haveChange;
    }

    @Permission(value = Manifest.permission.RECORD_AUDIO, requestCode = 12)
    public void getAudioPermission() {
        // Opens the camera activity for this gallery with the task, map type and drone count;
        // request_code repeats TAKE_MEDIO so a broadcast result maps back to the same branch of
        // onActivityResult.
        Intent intent = new Intent(getActivity(), ConfigTaskSelfCameraActivity.class);
        intent.putExtra("gallery_dir", SurveyApp.CONFIG_TASK_PATH);
        intent.putExtra("isRecordMode", false);
        intent.putExtra("gallery_id", tuBanKeyValue.get(F_ID));
        intent.putExtra("map_type", ((MainActivity) getActivity()).getMapType());
        intent.putExtra("taskinfo", taskInfo);
        intent.putExtra("drone_num", mediaFlyResults.size());
        intent.putExtra("request_code", TAKE_MEDIO);
        startActivityForResult(intent, TAKE_MEDIO);
    }

    @Permission(value = Manifest.permission.RECORD_AUDIO, requestCode = 12)
    public void getAudioPermission(String f_mediaconfig_id) {
        // Adds f_type_type from the config whose id matches; an empty id or one not in
        // mediaConfigMap leaves the extra out, making the intent the same as the one from
        // getAudioPermission().
        Intent intent = new Intent(getActivity(), ConfigTaskSelfCameraActivity.class);
        intent.putExtra("gallery_dir", SurveyApp.CONFIG_TASK_PATH);
        intent.putExtra("isRecordMode", false);
        intent.putExtra("gallery_id", tuBanKeyValue.get(F_ID));
        intent.putExtra("map_type", ((MainActivity) getActivity()).getMapType());
        intent.putExtra("taskinfo", taskInfo);
        intent.putExtra("drone_num", mediaFlyResults.size());
        if (!TextUtils.isEmpty(f_mediaconfig_id)) {
            AutoMediaConfig config = mediaConfigMap.get(f_mediaconfig_id);
            if (config != null) {
                intent.putExtra("f_type_type", config.getTypetype());
            }
        }
        intent.putExtra("request_code", TAKE_MEDIO);
        startActivityForResult(intent, TAKE_MEDIO);
    }

    public boolean isMediaMeetLimitCondition() {
        // True only when every config's typetype has at least one stored row for this gallery,
        // across all three tabs; the first typetype with no rows returns false, and an empty
        // config list also gives false. With the six configs, a gallery missing only typetype 6
        // fails.
        List<AutoMediaConfig> uploadConfigs =
                com.alibaba.fastjson.JSON.parseArray(f_pic_config, AutoMediaConfig.class);
        //是否满足页签照片数量要求
        if (CollectionUtil.isEmpty(uploadConfigs)) {
            return false;
        }
        for (AutoMediaConfig uploadConfig : uploadConfigs) {
            String selection = "f_galleryid = ? and f_typetype = " + uploadConfig.getTypetype();
            String[] selectionArgsArr = {tuBanKeyValue.get(F_ID)};
            int mediaNums = dataManager.getMediaNum(selection, selectionArgsArr, error);

            if (mediaNums < 1) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A camera result with RESULT_OK and data counts as an addition unless isAdd is false; it
        // then reloads the tab and asks the detail manager to refresh its layers and navigation
        // icon.
        if (requestCode == TAKE_MEDIO) {
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    boolean bAdd = data.getBooleanExtra("isAdd", true);
                    if (bAdd) {
                        haveChange = true;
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
            }
        } else if (requestCode == SHOW_VIDEO) {
            // A SHOW_VIDEO result with isDel true marks a change and goes through onDelPhotoClick,
            // which still asks for confirmation and acts on showMedia.
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    boolean isDel = data.getBooleanExtra("isDel", false);

                    if (isDel) {
                        haveChange = true;

                        onDelPhotoClick();

                    }
                }
            }
        }
    }

    @Override
    public void onBackPhotoClick() {
        // Back to the grid; the empty id clears the map marker set while viewing, and the snapshot
        // button shows again.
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

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_gdzldj_photo, container,
                false);

        // Order matters: initView binds the views the adapters use, initRecycler creates
        // mediaAdapter and initPagerAdapter the pager adapter, and both are needed by initDatas
        // when initTab(1) loads the first tab.
        mContext = getActivity();

        registOnActivityResultReceiver();

        initView();

        initRecycler();
        initPagerAdapter();
        initTab(1);
        return rootView;
    }

    @Override
    public void onDelPhotoClick() {
        // Drone photos and other users' cloud items are refused before the dialog; with no item
        // open the dialog still appears, but confirming does nothing.
        if (showMedia != null) {

            if (showMedia.getType() == 5) {
                ToastUtil.showMsg(mContext, "无人机照片不支持删除!");
                return;
            }
            if (showMedia.isCloud()) {
                String rname = (String) SharedPrefrencesUtil.getData(mContext, "user", "rname", "");
                if (!rname.equals(showMedia.getRname())) {
                    ToastUtil.showMsg(mContext, "不能删除其他人在云端的照片!");
                    return;
                }
            }
        }
        final ConfirmDialog confirmDialog = new ConfirmDialog(mContext, null, "确定删除吗？", 2);
        confirmDialog.setListener(new ConfirmDialog.ConfirmDialogListener() {
            @Override
            public void onNegativeClick(ConfirmDialog dialog) {
                dialog.dismiss();
            }

            @Override
            public void onPositiveClick(ConfirmDialog dialog) {
                confirmDialog.dismiss();
                if (showMedia != null) {
                    ThreadUtil.runOnSubThreadC(new Runnable() {
                        @Override
                        public void run() {
                            // Cloud items are deleted through the logic layer, whose result sets
                            // bDel; local rows are deleted by id and gallery id and bDel is set
                            // true.
                            if (showMedia.isCloud()) {
                                bDel = mApp.getSurveyLogic().deleteCloudMediaById(showMedia.getId(),error);
                            } else {
                                String selection = "f_id = ? and f_galleryid =?";
                                String[] selectionArgs =
                                        new String[]{showMedia.getId(), tuBanKeyValue.get(F_ID)};
                                dataManager.deleteMedia(selection, selectionArgs);
                                bDel = true;
                            }
                            ThreadUtil.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (!bDel) {
                                        Toast.makeText(mContext, error.toString(),
                                                Toast.LENGTH_SHORT).show();
                                    } else {
                                        // On success the item leaves every list, including the
                                        // tab's cached cloud list, the pager gets a fresh adapter,
                                        // the viewer closes, and the detail manager redraws its
                                        // layers and icon.
                                        medias.remove(showMedia);
                                        noTakePicMedias.remove(showMedia);
                                        tabCloudMedias.get(selectTab).remove(showMedia);
                                        photos.remove(showMedia);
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
        confirmDialog.show();
        confirmDialog.setSize(0.85,
                0.22);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unregisters the receiver registered by onCreateView, so the next view creation can
        // register a fresh one.
        if (activityResultReceiver != null) {
            getActivity().unregisterReceiver(activityResultReceiver);
        }
    }

    @Override
    public void onSavePhotoClick() {
        // Only local, non-drone items are copied: the file keeps its name in SAVE_MEDIAS_PATH, and
        // a media scan broadcast for the copy lets the system gallery list it. An empty local path
        // or a missing file returns without a message.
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
                if (!TextUtils.isEmpty(showMedia.getLocalPath())) {
                    File file = new File(showMedia.getLocalPath());
                    if (file.exists()) {
//加入相册
                        if (FileUtil.copyFile(file.getParent(), file.getName(), SurveyApp.SAVE_MEDIAS_PATH,
                                file.getName(), null, error)) {
                            getActivity().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(SurveyApp.SAVE_MEDIAS_PATH, file.getName()))));
                            ToastUtil.showMsg(mContext, "保存成功！");
                        } else {
                            ToastUtil.showMsg(mContext, "保存失败：" + error);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(mContext, "保存出错", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onScrollChange() {
        // Fits the viewer to the sliding panel: closed fills the parent, opened sets the height to
        // exitOffset minus maxOffset, e.g. 1400 and 300 give 1100 pixels; any other status leaves
        // the size as it is.
        if (scrollLayout != null && showLayout != null) {
            if (scrollLayout.getCurrentStatus() == ScrollLayout.Status.CLOSED) {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) showLayout.getLayoutParams();
                params.width = RelativeLayout.LayoutParams.MATCH_PARENT;
                params.height = RelativeLayout.LayoutParams.MATCH_PARENT;
                showLayout.setLayoutParams(params);

            } else if (scrollLayout.getCurrentStatus() == ScrollLayout.Status.OPENED) {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) showLayout.getLayoutParams();
                params.width = RelativeLayout.LayoutParams.MATCH_PARENT;
                params.height = scrollLayout.exitOffset - scrollLayout.maxOffset;
                showLayout.setLayoutParams(params);
            }
        }
    }

    @PermissionCancel(rquestCode = 122)
    public void onTakeMediaPermissionCancel() {
        ToastUtil.showMsg(mContext, "请在设置中打开拍照权限，否则该功能无法使用！");
    }

    @PermissionCancel(rquestCode = 12)
    public void videoCancel() {
        ToastUtil.showMsg(mContext, "请打开该权限,否则无法进行录制视频!");
    }

    @Override
    public void resetChange() {
        // Called by the host once it has handled the change reported by checkChange.
        haveChange = false;
    }

    public void switchToJbxxPhoto() {
        // Lets callers switch tabs; each simulates a click so the same initTab path runs.
        view_tab1.callOnClick();
    }

    public void switchToTrxxPhoto() {
        view_tab2.callOnClick();
    }

    public void switchToSwdyxPhoto() {
        view_tab3.callOnClick();
    }

    public synchronized void zoomCloudMedia(boolean bZoom) {
        // Hides or shows the selected tab's cloud items and does nothing in online preview. Hiding
        // removes them from the grid and clears the flag. Showing reuses the cached list when it
        // has items, otherwise fetches from the server, which needs an online login and a
        // connection, under a non-cancellable wait dialog.
        List<Media> cMedias = tabCloudMedias.get(selectTab);
        if (mIsOnlinePreview) {
            return;
        }
        if (!bZoom) {
            medias.removeAll(cMedias);
            tabShowCloud.put(selectTab, false);
            mediaAdapter.notifyDataSetChanged();
            photoAdapter.notifyDataSetChanged();
        } else {
            if (cMedias == null || cMedias.size() <= 0) {
                if (!mApp.isOnlineLogin()) {
                    ToastUtil.showMsg(mContext, "离线登录状态，不支持使用该功能!");
                    return;
                }
                if (!ConnectUtil.isNetworkConnected(mContext)) {
                    ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
                    return;
                }
                if (cMedias == null) {
                    cMedias = new ArrayList<>();
                }else {
                    cMedias.clear();
                }
                // The wait dialog is created once and shared with the 3D download path.
                if (mProgress == null) {
                    mProgress = new ProgressDialog(mContext);
                    mProgress.setCanceledOnTouchOutside(false);
                    mProgress.setCancelable(false);
                }

                mProgress.setTitle("请稍候..");
                mProgress.show();

                final List<Media> finalCloudList = cMedias;
                ThreadUtil.runOnSubThreadC(new Runnable() {
                    @Override
                    public void run() {
                        String tuBanId =tuBanKeyValue.get( F_ID);
                        // This local list shadows the field, which is why the grid list is reached
                        // below as ConfigTaskGdzldjPhotoFragment.this.medias.
                        List<Media> medias = new ArrayList<>();
                        boolean bSucc = mApp.getSurveyLogic().getCloudMediaByTbId(tuBanId, medias, error);
                        ThreadUtil.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (mProgress != null) {
                                    if (mProgress.isShowing()) {
                                        mProgress.dismiss();

                                    }
                                }
                                if (bSucc) {
                                    // Earlier cloud items of this tab are taken out of the grid
                                    // before the list is rebuilt from the fresh fetch.
                                    ConfigTaskGdzldjPhotoFragment.this.medias.removeAll(finalCloudList);
                                    finalCloudList.clear();
                                    List<Integer> typeTypes = new ArrayList<>();
                                    List<AutoMediaConfig> mediaConfigList = com.alibaba.fastjson.JSON.parseArray(f_pic_config, AutoMediaConfig.class);
                                    for (AutoMediaConfig mediaConfig : mediaConfigList) {
                                        if (selectTab == StringUtil.getInt(mediaConfig.getAmount(), 0)) {
                                            typeTypes.add(mediaConfig.getTypetype());
                                        }

                                    }
                                    // Only fetched items whose typeType belongs to this tab's
                                    // configs are considered, and of those only types 1 and 2
                                    // whose id is not already in the grid or in the new list are
                                    // kept; each kept item is also drawn on the map layer.
                                    List<Media> medias_temp = new ArrayList<>();
                                    for (Media son : medias) {
                                        for (Integer typeType : typeTypes) {
                                            if (son.getTypeType() == typeType) {
                                                medias_temp.add(son);
                                            }
                                        }
                                    }
                                    for (Media media : medias_temp) {
                                        if (media.getType() == 1 || media.getType() == 2) {
                                            boolean existsId = false;
                                            for (Media son : ConfigTaskGdzldjPhotoFragment.this.medias) {
                                                if (media.getId().equals(son.getId())) {
                                                    existsId = true;
                                                    break;
                                                }
                                            }
                                            if (existsId) {
                                                continue;
                                            }
                                            for (Media son : finalCloudList) {
                                                if (media.getId().equals(son.getId())) {
                                                    existsId = true;
                                                    break;
                                                }
                                            }
                                            if (existsId) {
                                                continue;
                                            }
                                            if (taskInfo.isUseNewDetail()) {
                                                ((MainActivity) getActivity()).pageManager.getNewDetailManager().showMediaLayer(media);
                                            } else {
                                                ((MainActivity) getActivity()).pageManager.getDetailManager().showMediaLayer(media);
                                            }
                                            finalCloudList.add(media);
                                        }
                                    }
                                    tabCloudMedias.put(selectTab, finalCloudList);

                                    // Items go before the last grid element, the cloud tile: a
                                    // grid p2, p3, a, tile becomes p2, p3, a, c1, c2, tile, while
                                    // the pager gets them at its end. With nothing kept the flag
                                    // stays false and a toast says there are no cloud items.
                                    if (finalCloudList.size() != 0) {
                                        tabShowCloud.put(selectTab, true);
                                        ConfigTaskGdzldjPhotoFragment.this.medias.addAll(ConfigTaskGdzldjPhotoFragment.this.medias.size() - 1, finalCloudList);
                                        noTakePicMedias.addAll(finalCloudList);
                                        mediaAdapter.notifyDataSetChanged();
                                        photoAdapter.notifyDataSetChanged();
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
                // Re-showing from the cache also inserts before the cloud tile; removing them from
                // the pager list first leaves a single copy there, appended at the end.
                if (!tabShowCloud.get(selectTab)) {
                    tabShowCloud.put(selectTab, true);
                    ConfigTaskGdzldjPhotoFragment.this.medias.addAll(ConfigTaskGdzldjPhotoFragment.this.medias.size() - 1, cMedias);
                    noTakePicMedias.removeAll(cMedias);
                    noTakePicMedias.addAll(cMedias);
                    mediaAdapter.notifyDataSetChanged();
                    photoAdapter.notifyDataSetChanged();
                }

            }
        }
    }

    class ActivityResultReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Forwards a broadcast result only when both request_code and result_code extras are
            // present; -9876 marks an absent extra.
            int requestCode = intent.getIntExtra("request_code", -9876);
            int resultCode = intent.getIntExtra("result_code", -9876);

            if (requestCode == -9876 || resultCode == -9876) {
                return;
            }
            onActivityResult(requestCode, resultCode, intent);
        }
    }

    /**
     * Builds one page per item of the list it was given, read live, so notifyDataSetChanged on
     * this adapter follows later changes to noTakePicMedias.
     */
    class PhotoPagerAdapter extends PagerAdapter {


        private List<Media> pageMedias;


        public PhotoPagerAdapter(List<Media> medias) {
            pageMedias = medias;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            // A null list counts as zero pages.
            return pageMedias == null ? 0 : pageMedias.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            // The page kind follows type: 1 is a zoomable photo, 5 a watermarked drone photo, 2
            // and 7 videos; any other type returns null before addView.
            final Media media = pageMedias.get(position);
            View view = null;

            String pictureUrl = "";
            if (media.getType() == 1) {
                view = LayoutInflater.from(mContext).inflate(R.layout.item_pager_type_photo_layout, null);//加载ViewPager的轮播图项布局
                PhotoView photoView = (PhotoView) view.findViewById(R.id.photo_view);
                final TextView tvSave = (TextView) view.findViewById(R.id.save_img);
                final ImageView iv_cloud = (ImageView) view.findViewById(R.id.iv_photo_cloud);
                if (media.isCloud()) {
                    iv_cloud.setVisibility(View.VISIBLE);

                } else {
                    iv_cloud.setVisibility(View.GONE);
                }
                // The photo source: online preview uses the download URL; a cloud item uses the
                // download URL or else the server path; a local item without a local file uses the
                // server path and shows the view-original button; otherwise the local file loads
                // with no button. URLs containing "obs" get a resize query for a 200-pixel-high
                // preview.
                if (mIsOnlinePreview) {
                    pictureUrl = media.getDownloadUrl();
                    if (pictureUrl.contains("obs")) {
                        pictureUrl += "?x-image-process=image/resize,m_fixed,h_200";
                    }
                    tvSave.setVisibility(View.GONE);
                } else {
                    if (media.isCloud()) {
                        String pathStr;
                        if (!TextUtils.isEmpty(media.getDownloadUrl())) {
                            pathStr = media.getDownloadUrl();
                        } else {
                            pathStr = media.getServerpath();
                        }
                        pictureUrl = pathStr;
                        tvSave.setVisibility(View.GONE);
                    } else {
                        if (TextUtils.isEmpty(media.getLocalPath())) {
                            String pathStr = media.getServerpath();
                            if (pathStr.contains("obs")) {
                                pathStr += "?x-image-process=image/resize,m_fixed,h_200";
                            }
                            pictureUrl = pathStr;
                            tvSave.setVisibility(View.VISIBLE);

                            // The label shows the stored size in K, e.g. 512 gives 查看原图（512K）.
                            tvSave.setText("查看原图（" + media.getMediaSize() + "K）");
                        } else {
                            pictureUrl = media.getLocalPath();
                            tvSave.setVisibility(View.GONE);
                        }
                    }
                }
                tvSave.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        saveOrgImg(view);
                    }
                });

                Glide.with(getActivity())
                        .load(pictureUrl)
                        .apply(new RequestOptions()
                                .placeholder(R.drawable.default_pic_with_tips)
                                .error(R.drawable.error_pic))
                        .into(photoView);
            } else {
                if (media.getType() == 5) {
                    view = new PhotoView(mContext);

                    pictureUrl = null;
                    if (!TextUtils.isEmpty(media.getFlyViewUrl())) {
                        pictureUrl = media.getFlyViewUrl();
                    }
                    String waterStr = getWaterStr(media);
                    // The watermark text from getWaterStr is drawn by the transform at text size
                    // 15.
                    WaterMarkTransform waterMarkTransform = new WaterMarkTransform(getActivity(), true, waterStr);
                    waterMarkTransform.setTextSize(15.0f);
                    Glide.with(getActivity()).load(pictureUrl)
                            .apply(new RequestOptions().transform(waterMarkTransform)
                                    .placeholder(R.drawable.default_pic_with_tips)
                                    .error(R.drawable.error_pic))
                            .into((PhotoView) view);
                } else if (media.getType() == 2) {


                    view = LayoutInflater.from(getActivity()).inflate(R.layout.item_video, null);

                    NiceVideoPlayer niceVideoPlayer = view.findViewById(R.id.nice_video_player);
                    TxVideoPlayerController txVideoPlayerController = new TxVideoPlayerController(getActivity());
                    txVideoPlayerController.setTitle("视频");
                    txVideoPlayerController.setLenght(media.getTimeLength());
                    String mediaId = media.getId();
                    // Reports playback percent to the detail manager only while the viewer is open
                    // and this page is the current one, so only the visible page drives the map.
                    txVideoPlayerController.setVideoPlayProgressListener(new VideoPlayProgressListener() {
                        @Override
                        public void progress(int percent) {
                            if (showLayout.getVisibility() == View.GONE) {
                                return;
                            }
                            if (viewImgVp.getCurrentItem() == position) {
                                if (taskInfo.isUseNewDetail()) {
                                    ((MainActivity) getActivity()).pageManager.getNewDetailManager().updateVideoMSEL(mediaId, percent);
                                } else {
                                    ((MainActivity) getActivity()).pageManager.getDetailManager().updateVideoMSEL(mediaId, percent);

                                }
                            }

                        }
                    });
                    // The video source follows the photo order, except that a local item without a
                    // file falls back to the server path with no button; the same URL is loaded as
                    // the cover image.
                    if (!mIsOnlinePreview) {
                        if (media.isCloud()) {
                            String pathStr;
                            if (!TextUtils.isEmpty(media.getDownloadUrl())) {
                                pathStr = media.getDownloadUrl();
                            } else {
                                pathStr = media.getServerpath();
                            }
                            pictureUrl = pathStr;
                        } else {
                            if (!TextUtils.isEmpty(media.getLocalPath())) {
                                pictureUrl = media.getLocalPath();
                            } else {
                                pictureUrl = media.getServerpath();
                            }


                        }
                    } else {
                        pictureUrl = media.getDownloadUrl();
                    }
                    Glide.with(getActivity()).load(pictureUrl)
                            .apply(new RequestOptions()
                                    .placeholder(R.drawable.default_pic_with_tips)).into(txVideoPlayerController.imageView());
                    niceVideoPlayer.setController(txVideoPlayerController);
                    niceVideoPlayer.setUp(mApp, pictureUrl, null);
                } else if (media.getType() == 7) {
                    view = LayoutInflater.from(getActivity()).inflate(R.layout.item_video, null);
                    NiceVideoPlayer niceVideoPlayer = view.findViewById(R.id.nice_video_player);
                    niceVideoPlayer.setPlayerType(111);
                    TxVideoPlayerController txVideoPlayerController = new TxVideoPlayerController(getActivity());
                    txVideoPlayerController.setTitle("视频");
                    txVideoPlayerController.setLenght(media.getTimeLength());
                    String mediaId = media.getId();

                    txVideoPlayerController.setVideoPlayProgressListener(new VideoPlayProgressListener() {
                        @Override
                        public void progress(int percent) {
                            if (showLayout.getVisibility() == View.GONE) {
                                return;
                            }
                            if (viewImgVp.getCurrentItem() == position) {
                                if (taskInfo.isUseNewDetail()) {
                                    ((MainActivity) getActivity()).pageManager.getNewDetailManager().updateVideoMSEL(mediaId, percent);
                                } else {
                                    ((MainActivity) getActivity()).pageManager.getDetailManager().updateVideoMSEL(mediaId, percent);

                                }
                            }

                        }
                    });
                    // A drone video plays from its view URL, which is also its cover.
                    pictureUrl = media.getFlyViewUrl();
                    Glide.with(getActivity()).load(pictureUrl)
                            .apply(new RequestOptions()
                                    .placeholder(R.drawable.default_pic_with_tips)).into(txVideoPlayerController.imageView());
                    niceVideoPlayer.setController(txVideoPlayerController);
                    niceVideoPlayer.setUp(mApp, pictureUrl, null);
                } else {
                    return null;
                }

            }

            container.addView(view);
            return view;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page object is the view itself, as returned by instantiateItem.
            return view == object;
        }


    }

    /**
     * Binds one square grid cell per item of medias and wires its click.
     */
    private class MediaGridAdapter extends CommonAdapter<Media>{


        public MediaGridAdapter(Context context, Class<? extends Media> aClass, int itemLayoutId) {
            super(context, aClass, itemLayoutId);
        }

        @Override
        protected void convert(ItemViewHolder holder, final Media media, int position) {

            // Cells are a quarter of the screen width on each side, e.g. 270 by 270 pixels on a
            // 1080-pixel-wide screen, matching the four-column grid.
            holder.itemView.setLayoutParams(new RelativeLayout.LayoutParams(DensityUtil.getScreenWidth(getActivity()) / 4, DensityUtil.getScreenWidth(getActivity()) / 4));
            final ImageView item_img = holder.getView(R.id.item_img);
            final TextView config_name = holder.getView(R.id.config_name);
            final ImageView video_tag = holder.getView(R.id.video_icon);
            final TextView downlode_tv = holder.getView(R.id.downlode_tv);
            final RelativeLayout _3d_layout = holder.getView(R.id._3d_layout);
            final TextView _3d_progress = holder.getView(R.id.progress_tv);
            final LinearLayout state_ll = holder.getView(R.id.state_ll);
            final ImageView state_icon = holder.getView(R.id.state_icon);
            final TextView state_tv = holder.getView(R.id.state_tv);
            final ImageView iv_cloud = holder.getView(R.id.iv_cloud);
            final TextView tv_rname = holder.getView(R.id.tv_rname);
            final TextView tv_date = holder.getView(R.id.tv_date);
            // Cloud items show the cloud badge, uploader name and date; the others hide all three.
            if (media.isCloud()) {
                iv_cloud.setVisibility(View.VISIBLE);
                tv_rname.setVisibility(View.VISIBLE);
                tv_date.setVisibility(View.VISIBLE);
            } else {
                iv_cloud.setVisibility(View.GONE);
                tv_rname.setVisibility(View.GONE);
                tv_date.setVisibility(View.GONE);
            }
            // For 3D items the cell reflects the states stored by downLoadAndShow3D and unZipFile:
            // 99 shows the download button, 98 a percentage with a running label, 97 with 96, 95,
            // 94 or 93 the finished, unpacking, view-button or unpack-error looks, 91 a paused
            // label and 92 a download error.
            if (media.getType() == 4) {
                if (media.get_3DdataLoadState() == 99) {
                    downlode_tv.setVisibility(View.VISIBLE);
                } else if (media.get_3DdataLoadState() == 98) {
                    if (_3d_layout.getVisibility() != View.VISIBLE) {
                        _3d_layout.setVisibility(View.VISIBLE);
                    }
                    String _3dDownLoadProgress = "0%";
                    if (media.get_3DtotalSize() != 0) {
                        _3dDownLoadProgress = (int) (media.get_3DdownSize() / media.get_3DtotalSize() * 100) + "%";
                    }
                    _3d_progress.setText(_3dDownLoadProgress);
                    Glide.with(mContext).load(R.drawable.play_video_icon).into(state_icon);
                    state_ll.setVisibility(View.VISIBLE);
                    state_tv.setText("正在下载");
                    downlode_tv.setVisibility(View.GONE);
                    // A download restored from the database as running is cancelled if still
                    // running and restarted from this bind. downLoadAndShow3D clears the flag, so
                    // this happens only once.
                    if (media.isFlyNeedProgrees()) {
                        if (FileDownloader.isDownloading(media.get_3DdownLoadUrl())) {
                            FileDownloader.cancel(media.get_3DdownLoadUrl());
                        }
                        downLoadAndShow3D(media);
                    }
                } else if (media.get_3DdataLoadState() == 97 && media.get_3DzipState() == 96) {
                    _3d_layout.setVisibility(View.VISIBLE);
                    _3d_progress.setText("下载完成");
                    state_ll.setVisibility(View.GONE);
                } else if (media.get_3DdataLoadState() == 91) {
                    _3d_layout.setVisibility(View.VISIBLE);
                    String _3dDownLoadProgress = "0%";
                    if (media.get_3DtotalSize() != 0) {
                        _3dDownLoadProgress = (int) (media.get_3DdownSize() / media.get_3DtotalSize() * 100) + "%";
                    }
                    _3d_progress.setText(_3dDownLoadProgress);
                    state_icon.setImageResource(R.drawable.pause_video_icon);
                    state_tv.setText("暂停下载");

                } else if (media.get_3DdataLoadState() == 97 && media.get_3DzipState() == 95) {
                    _3d_layout.setVisibility(View.VISIBLE);
                    _3d_progress.setText("正在解压");
                    state_ll.setVisibility(View.GONE);
                } else if (media.get_3DdataLoadState() == 97 && media.get_3DzipState() == 94) {
                    _3d_layout.setVisibility(View.VISIBLE);
                    _3d_progress.setText("解压完成");
                    state_ll.setVisibility(View.GONE);
                    _3d_layout.setVisibility(View.GONE);
                    downlode_tv.setVisibility(View.VISIBLE);
                    downlode_tv.setBackground(mContext.getDrawable(R.drawable.bg_3d_tv_green_shape));
                    downlode_tv.setText("查看");


                } else if (media.get_3DdataLoadState() == 97 && media.get_3DzipState() == 93) {
                    _3d_layout.setVisibility(View.VISIBLE);
                    _3d_progress.setText("解压错误");
                    state_ll.setVisibility(View.GONE);
                } else if (media.get_3DdataLoadState() == 92) {
                    _3d_layout.setVisibility(View.VISIBLE);
                    _3d_progress.setText("下载错误");
                    state_ll.setVisibility(View.GONE);
                }
            } else {
                _3d_layout.setVisibility(View.GONE);
                downlode_tv.setVisibility(View.GONE);
            }
            RequestOptions requestOptions = new RequestOptions().centerCrop();
            // a take tile says what it takes, and the cloud tile what it does, in the cell's word strip
            // (a configured tile sets its own)
            String takeWord = media.equals(takeMedia) ? "拍照"
                    : media.equals(takeMediaAfter) ? "整治后拍照"
                    : media.equals(takeMediaPlane) ? "航拍"
                    : media.equals(zoomCloudMedia) ? (tabShowCloud.get(selectTab) ? "收起云端" : "查看云端")
                    : null;
            showTileWord(config_name, takeWord);

            // Icon choice runs in this order, so a placeholder matched by config id wins over the
            // branches below it: take tile, config placeholder, post-work tile, drone tile, drone
            // video, then items without a drone view URL (cloud tile, cloud items, local or
            // preview items), and finally drone photos or the default 3D icon.
            if (media.equals(takeMedia)) {
                Glide.with(mContext).asBitmap().load(R.drawable.add_new_pic).into(item_img);
            } else if (checkMediaInConfig(media.getId())) {
                Glide.with(mContext).asBitmap()
                        .load(R.drawable.icon_config_take_pic)
                        .into(item_img);
                config_name.setVisibility(View.VISIBLE);
                AutoMediaConfig mediaConfig = mediaConfigMap.get(media.getId());
                config_name.setTextColor(Color.parseColor(mediaConfig.getColor()));
                config_name.setText(mediaConfig.getType());
            } else if (media.equals(takeMediaAfter)) {
                Glide.with(mContext).asBitmap().load(R.drawable.zzh_take_pic6).into(item_img);
            } else if (media.equals(takeMediaPlane)) {
                Glide.with(mContext).asBitmap().load(R.drawable.airplane_pic2).apply(new RequestOptions().centerCrop()).into(item_img);
            } else if (media.getType() == 7) {
                if (media.getType() == 7 && "mp4".equals(media.getFlyFormat())) {
                    String pictureUrl = media.getFlyViewUrl();
                    Glide.with(mContext).asBitmap().load(pictureUrl).apply(requestOptions.placeholder(R.drawable.default_pic_with_tips)).into(item_img);
                } else {
                    Glide.with(mContext).asBitmap().load(R.drawable.icon_fly_3d_def).apply(requestOptions).into(item_img);

                }
            } else if (media.getType() != 5 && media.getType() != 4 &&
                    TextUtils.isEmpty(media.getFlyViewUrl())) {
                if (media.equals(zoomCloudMedia)) {
                    if (tabShowCloud.get(selectTab)) {
                        Glide.with(mContext).asBitmap().load(R.drawable.zoom_cloud_pic).into(item_img);
                    } else {
                        Glide.with(mContext).asBitmap().load(R.drawable.view_cloud_pic).into(item_img);
                    }
                } else if (media.isCloud()) {
                    config_name.setVisibility(View.GONE);
                    // Cloud thumbnails prefer the download URL and, for photos, ask for a
                    // 100-pixel-high resize when the URL contains "obs".
                    String pictureUrl = TextUtils.isEmpty(media.getDownloadUrl()) ? media.getServerpath() : media.getDownloadUrl();
                    if (media.getType() == 1) {
                        if (pictureUrl.contains("obs")) {
                            pictureUrl += "?x-image-process=image/resize,m_fixed,h_100";
                        }
                    }
                    Glide.with(mContext).asBitmap()
                            .load(pictureUrl)
                            .apply(new RequestOptions()
                                    .centerCrop()
                                    .placeholder(R.drawable.default_pic_with_tips)
                                    .error(R.drawable.error_pic))
                            .into(item_img);
                    tv_rname.setText(media.getRname());
                    tv_date.setText(TimeUtil.stampToDate(sdf, Long.valueOf(media.getTime())));
                } else {
                    config_name.setVisibility(View.GONE);
                    String pictureUrl;
                    if (mIsOnlinePreview) {
                        pictureUrl = media.getDownloadUrl();
                        if (media.getType() == 1) {
                            if (pictureUrl.contains("obs")) {
                                pictureUrl += "?x-image-process=image/resize,m_fixed,h_100";
                            }
                        }
                    } else {
                        // A local item without a file loads its server path instead, with the same
                        // resize rule for photos.
                        if (TextUtils.isEmpty(media.getLocalPath())) {
                            pictureUrl = media.getServerpath();
                            if (media.getType() == 1) {
                                if (pictureUrl.contains("obs")) {
                                    pictureUrl += "?x-image-process=image/resize,m_fixed,h_100";
                                }
                            }
                        } else {
                            pictureUrl = media.getLocalPath();
                        }
                    }
                    Glide.with(mContext).asBitmap()
                            .load(pictureUrl)
                            .apply(new RequestOptions()
                                    .centerCrop()
                                    .placeholder(R.drawable.default_pic_with_tips)
                                    .error(R.drawable.error_pic))
                            .into(item_img);
                }

            } else {
                config_name.setVisibility(View.GONE);
                // Drone photos load their view URL with a 100 by 100 resize for "obs" URLs; other
                // items reaching this branch get the default 3D icon.
                if (media.getType() == 5 && "jpg".equals(media.getFlyFormat())) {
                    String p = media.getFlyViewUrl();
                    if (p.contains("obs")) {
                        p += "?x-image-process=image/resize,m_fixed,h_100,w_100";
                    }
                    Glide.with(mContext).asBitmap().load(p).apply(requestOptions.placeholder(R.drawable.default_pic_with_tips)).into(item_img);
                } else {
                    Glide.with(mContext).asBitmap().load(R.drawable.icon_fly_3d_def).apply(requestOptions).into(item_img);
                }
            }

            if (media.getType() == 2 || media.getType() == 7) {
                video_tag.setVisibility(View.VISIBLE);
            } else {
                video_tag.setVisibility(View.GONE);
            }
            final ImageView img_type_type = holder.getView(R.id.img_type_type);


            // The type marker is shown for photos, videos and drone photos that are not marker
            // tiles: typeType 0 hides it, 101 and 102 use fixed icons, and any other value takes
            // the color of the config with that typetype, e.g. 3 gives a circle in #FFA600.
            if ((media.getType() == 1
                    || media.getType() == 2
                    || media.getType() == 5)
                    && !media.equals(takeMedia)
                    && !media.equals(takeMediaPlane)
                    && !media.equals(takeMediaAfter)
            ) {
                img_type_type.setVisibility(View.VISIBLE);
                switch (media.getTypeType()) {
                    case 0:
                        img_type_type.setVisibility(View.GONE);
                        break;

                    case 101:
                        Glide.with(mContext).load(R.drawable.icon_zzq_circle2).into(img_type_type);
                        break;
                    case 102:
                        Glide.with(mContext).load(R.drawable.icon_zzh_circle2).into(img_type_type);
                        break;
                    default:
                        for (String id : mediaConfigMap.keySet()) {
                            AutoMediaConfig mediaConfig = mediaConfigMap.get(id);
                            if (mediaConfig != null && mediaConfig.getTypetype() == media.getTypeType()) {
                                ColorDrawable colorDrawable = new ColorDrawable(Color.parseColor(mediaConfig.getColor()));
                                Glide.with(mContext).load(colorDrawable).apply(new RequestOptions().circleCrop()).into(img_type_type);
                                break;
                            }
                        }
                }
            } else {
                img_type_type.setVisibility(View.GONE);
            }
            // Clicks follow the same order as the icons: take tile, config placeholder, post-work
            // tile, drone tile, an osgb drone link, 3D items, and then the cloud tile or the
            // viewer.
            item_img.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (media.equals(takeMedia)) {
                        takeMedias();
                    } else if (checkMediaInConfig(media.getId())) {
                        takeConfigMedias(media.getId());
                    } else if (media.equals(takeMediaAfter)) {
                        // Only checks the camera permission without requesting it; when granted
                        // the camera opens with f_type_type 102, the value whose marker is the
                        // post-work icon.
                        if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                            ToastUtil.showMsg(mContext, "请在设置中打开拍照权限，否则该功能无法使用！");
                        } else {
                            ToastUtil.showMsg(mContext, "请完成整治后拍摄该类型照片！");
                            Intent intent = new Intent(getActivity(), ConfigTaskSelfCameraActivity.class);
                            intent.putExtra("gallery_dir", SurveyApp.CONFIG_TASK_PATH);
                            intent.putExtra("isRecordMode", false);
                            intent.putExtra("gallery_id", tuBanKeyValue.get(F_ID));
                            intent.putExtra("map_type", ((MainActivity) getActivity()).getMapType());
                            intent.putExtra("drone_num", mediaFlyResults.size());
                            intent.putExtra("taskinfo", taskInfo);
                            intent.putExtra("request_code", TAKE_MEDIO);
                            intent.putExtra("f_type_type", 102);

                            startActivityForResult(intent, TAKE_MEDIO);
                        }

                    } else if (media.equals(takeMediaPlane)) {
                        //无人机
                        mApp.getUserName();
                        mApp.getSurveyLogic().getSession();
                        // The drone hand-off gets the gallery id, the tuban geometry (F_SHAPE1
                        // when present, else F_SHAPE) and a display name read from the field named
                        // by f_configinfo's list entry; when that gives nothing, the field is
                        // f_tbbh for remark "zjd" and f_tbmc otherwise. A parse failure only
                        // prints the stack trace and falls back the same way.
                        String taskTemp = tuBanKeyValue.get(F_ID);
                        String geo = TextUtils.isEmpty(tuBanKeyValue.get(F_SHAPE1)) ? tuBanKeyValue.get(F_SHAPE) : tuBanKeyValue.get(F_SHAPE1);
                        String tb_name = "";

                        String f_val = null;

                        if (taskInfo != null) {
                            if (!TextUtils.isEmpty(taskInfo.f_configinfo)) {
                                try {
                                    ListShowConfigInfo configInfo = com.alibaba.fastjson.JSON.parseObject(taskInfo.f_configinfo, ListShowConfigInfo.class);
                                    if (configInfo != null && configInfo.getList() != null) {
                                        f_val = configInfo.getList().getFieldname();
                                    }

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        if (TextUtils.isEmpty(f_val)) {
                            if ("zjd".equals(taskInfo.f_remark)) {
                                f_val = "f_tbbh";
                            } else {
                                f_val = "f_tbmc";
                            }

                        }


                        List<TaskField> taskFields = tuban.getTaskFields();

                        for (TaskField field : taskFields) {
                            if (field.f_fieldname.equals(f_val)) {
                                // String.valueOf turns a null value into "null"; with no matching
                                // field the name stays empty.
                                tb_name = String.valueOf(field.getValue());
                                break;
                            }
                        }
                        UAVutil.callUAV(mContext, taskTemp, geo, null, tb_name, null, taskInfo.f_bizid, taskInfo.f_bizname);
                    } else if (!TextUtils.isEmpty(media.getFlyViewUrl()) && TextUtils.isEmpty(media.get_3DdownLoadUrl()) && "osgb".equals(media.getFlyFormat())) {
                        // An osgb result with a view URL but no tile URL is opened by whatever app
                        // handles that URL.
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(media.getFlyViewUrl()));
                        startActivity(intent);
                    } else if (media.getType() == 4 && !TextUtils.isEmpty(media.get_3DdownLoadUrl())) {
                        // A running download (98) is cancelled and shown as paused (91); states
                        // 99, 91 and 92 start the download from the beginning behind a wait
                        // dialog; a finished download opens the 3D view once unpacked (94), only
                        // toasts while unpacking (95) and retries the unpack after an unpack error
                        // (93).
                        if (media.get_3DdataLoadState() == 98) {
                            FileDownloader.cancel(media.get_3DdownLoadUrl());
                            media.set_3DdataLoadState(91);
                            updataAdapter(media);

                        } else if (media.get_3DdataLoadState() == 99 ||
                                media.get_3DdataLoadState() == 91 ||
                                media.get_3DdataLoadState() == 92) {

                            if (mProgress == null) {
                                mProgress = new ProgressDialog(mContext);
                                mProgress.setCanceledOnTouchOutside(false);
                                mProgress.setCancelable(false);
                            }

                            mProgress.setTitle("请稍后..");
                            mProgress.show();
                            downLoadAndShow3D(media);
                        } else if (media.get_3DdataLoadState() == 97) {
                            if (media.get_3DzipState() == 94) {
                                if (taskInfo.isUseNewDetail()) {
                                    ((MainActivity) getActivity()).pageManager.getNewDetailManager().hiddenLayout();
                                    ((MainActivity) getActivity()).pageManager.get3DTitleShowMgr().showLayout(media,
                                            TextUtils.isEmpty(tuBanKeyValue.get(F_SHAPE1)) ? tuBanKeyValue.get(F_SHAPE) :
                                                    tuBanKeyValue.get(F_SHAPE1));
                                } else {
                                    ((MainActivity) getActivity()).pageManager.getDetailManager().hiddenLayout();
                                    ((MainActivity) getActivity()).pageManager.get3DTitleShowMgr().showLayout(media,
                                            TextUtils.isEmpty(tuBanKeyValue.get(F_SHAPE1)) ? tuBanKeyValue.get(F_SHAPE) :
                                                    tuBanKeyValue.get(F_SHAPE1));
                                }
                            } else if (media.get_3DzipState() == 95) {
                                ToastUtil.showMsg(mContext, "正在解压,请稍后...");
                            } else if (media.get_3DzipState() == 93) {
                                // The retry unpacks the saved .rar; when the state afterwards is
                                // not 94 the map returns null, which RxJava 2 turns into an error,
                                // so the error consumer toasts 解压失败 and refreshes the cell.
                                Observable.just(media).map(new Function<Media, File>() {
                                    @Override
                                    public File apply(Media target) throws Exception {
                                        File zipFile = new File(SurveyApp._3DTITLE_PATH, target.getId() + ".rar");
                                        File unzipFile = new File(SurveyApp._3DTITLE_PATH + File.separator + target.getId());
                                        unZipFile(zipFile, unzipFile, target);
                                        if (target.get_3DzipState() == 94) {
                                            return unzipFile;
                                        } else {
                                            return null;
                                        }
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
                                        updataAdapter(media);
                                    }
                                });
                            }
                        }
                    } else {
                        // The cloud tile asks for the opposite of the tab's current flag; any
                        // other item opens the viewer.
                        if (media.equals(zoomCloudMedia)) {
                            zoomCloudMedia(!tabShowCloud.get(selectTab));
                        } else {
                            mediasRecycler.setVisibility(View.GONE);
                            showLayout.setVisibility(View.VISIBLE);
                            int index = 0;
                            // The pager moves to the item's position in noTakePicMedias; an item
                            // absent from it keeps index 0 and the pager stays where it was.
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
                            // Arrow visibility for the opened index: the first item hides left,
                            // the last hides right, and a single item hides both.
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
                            String pictureUrl;
                            // The viewer image: preview uses the download URL, a non-drone local
                            // file loads directly, a drone photo uses its view URL, and anything
                            // else uses the server path with the 200-pixel resize for "obs" photo
                            // URLs.
                            if (mIsOnlinePreview) {
                                pictureUrl = media.getDownloadUrl();
                                if (media.getType() == 1) {
                                    if (pictureUrl.contains("obs")) {
                                        pictureUrl += "?x-image-process=image/resize,m_fixed,h_200";
                                    }
                                }
                            } else {
                                if (media.getType() != 5 && !TextUtils.isEmpty(media.getLocalPath())) {
                                    pictureUrl = media.getLocalPath();
                                } else if (media.getType() == 5 && !TextUtils.isEmpty(media.getFlyViewUrl())) {
                                    pictureUrl = media.getFlyViewUrl();
                                } else {
                                    pictureUrl = media.getServerpath();
                                    if (media.getType() == 1) {
                                        if (pictureUrl.contains("obs")) {
                                            pictureUrl += "?x-image-process=image/resize,m_fixed,h_200";
                                        }
                                    }
                                }
                            }

                            Glide.with(getActivity())
                                    .load(pictureUrl)
                                    .apply(new RequestOptions()
                                            .placeholder(R.drawable.default_pic_with_tips)
                                            .error(R.drawable.error_pic))
                                    .into(showImg);
                            // Hides the snapshot button while viewing, marks the item on the map
                            // and sets the bottom actions with the same ownership rules as the
                            // pager listener.
                            if (taskInfo.isUseNewDetail()) {
                                ((MainActivity) getActivity()).pageManager.getNewDetailManager().setSnapSaveBtVisiable(false);
                                ((MainActivity) getActivity()).pageManager.getNewDetailManager().setArrowMSEL(media.getId());
                                if (showMedia.getType() == 5 || showMedia.getType() == 7) {

                                    ((MainActivity) getActivity()).pageManager.getNewDetailManager().setBottomActionVisiable(false, false);
                                } else {

                                    if (showMedia.isCloud()) {
                                        String rname = (String) SharedPrefrencesUtil.getData(mContext, "user", "rname", "");
                                        if (rname.equals(showMedia.getRname())) {
                                            ((MainActivity) getActivity()).pageManager.getNewDetailManager().setBottomActionVisiable(true, false);
                                        } else {
                                            ((MainActivity) getActivity()).pageManager.getNewDetailManager().setBottomActionVisiable(false, false);
                                        }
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
                                        String rname = (String) SharedPrefrencesUtil.getData(mContext, "user", "rname", "");
                                        if (rname.equals(showMedia.getRname())) {
                                            ((MainActivity) getActivity()).pageManager.getDetailManager().setBottomActionVisiable(true, false);
                                        } else {
                                            ((MainActivity) getActivity()).pageManager.getDetailManager().setBottomActionVisiable(false, false);
                                        }
                                    } else {
                                        ((MainActivity) getActivity()).pageManager.getDetailManager().setBottomActionVisiable(true, true);
                                    }
                                }
                            }
                        }
                    }
                }
            });
        }
    }
}
