/*
 * Shows a gallery's media as a four-column thumbnail grid and, on a tap, as a swipeable full-size
 * pager, with drone results, 3D tile archives and on-demand cloud media merged into the same
 * lists. Two shared lists drive the two views: medias feeds the grid and can hold sentinel tiles
 * (take photo, aerial, cloud toggle) and 3D items, while noTakePicMedias feeds the pager and holds
 * only previewable items, so a pager index is always an index into that list. onCreateView must
 * run initView, initRecycler, initPagerAdapter and then initDatas, because initDatas clears the
 * lists and notifies both adapters. A 3D archive moves through numeric download and unpack states
 * that are written to TaskDao after every change and drawn by the grid cell. Results from the
 * camera screen arrive through onActivityResult directly or through a local broadcast that is
 * forwarded to it.
 */
package com.garralin.cloudquery_leader.gallery.quicksnap.fragment;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;
import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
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

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.garralin.cloudquery_gansu.R;
import com.garralin.cloudquery_leader.MainActivity;
import com.garralin.cloudquery_leader.app.PubDef;
import com.garralin.cloudquery_leader.app.SurveyApp;
import com.garralin.cloudquery_leader.dailytask.bean.PhotoFragFromTag;
import com.garralin.cloudquery_leader.dailytask.fragment.base.BasePhotoFragment;
import com.garralin.cloudquery_leader.gallery.bean.FlyResult;
import com.garralin.cloudquery_leader.gallery.bean.Gallery;
import com.garralin.cloudquery_leader.gallery.bean.Media;
import com.garralin.cloudquery_leader.gallery.camera.SelfCameraActivity;
import com.garralin.cloudquery_leader.nicevideoplayer.NiceVideoPlayer;
import com.garralin.cloudquery_leader.nicevideoplayer.TxVideoPlayerController;
import com.garralin.cloudquery_leader.nicevideoplayer.VideoPlayProgressListener;
import com.garralin.cloudquery_leader.permission.annotation.Permission;
import com.garralin.cloudquery_leader.permission.annotation.PermissionCancel;
import com.garralin.cloudquery_leader.permission.annotation.PermissionDenied;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.ConnectUtil;
import com.garralin.cloudquery_leader.util.DensityUtil;
import com.garralin.cloudquery_leader.util.FileUtil;
import com.garralin.cloudquery_leader.util.IUnZipProgress;
import com.garralin.cloudquery_leader.util.RxJavaUtil;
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
import com.wenld.multitypeadapter.CommonAdapter;

import app.db2.TaskDao;
import app.download.DownloadCallback;
import app.download.FileDownloader;
import app.recycler.ItemViewHolder;


import io.reactivex.android.schedulers.AndroidSchedulers;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;


import app.util.WaterMarkTransform;

public class RealPhotoFragment extends BasePhotoFragment {

    /**
     * Grid of thumbnails; hidden while showLayout displays the pager, and shown again by
     * onBackPhotoClick, initDatas and a successful delete.
     */
    private RecyclerView mediasRecycler;
    private RelativeLayout showLayout;
    /**
     * Multi-type adapter over medias, built in initRecycler; every edit to medias in this class is
     * followed by notifyDataSetChanged on it.
     */
    private CommonAdapter mediaAdapter;
    private Context mContext;
    private PhotoView showImg;
    /**
     * Grid list. Outside online preview it starts with takeMedia at index 0 and, except for
     * FROM_SNAP, ends with zoomCloudMedia; drone, 3D and cloud items are inserted so that the
     * cloud tile stays last.
     */
    private List<Media> medias = new ArrayList<>();
    /**
     * Type 1 subset of the loaded media, rebuilt by initDatas and pruned when a delete succeeds.
     */
    private List<Media> photos = new ArrayList<>();
    private View rootView;
    /**
     * Item currently open in the pager. Grid taps, page selection and the arrow buttons set it;
     * delete and save act on it; it becomes null after a successful delete.
     */
    private Media showMedia;
    /**
     * Returned by checkChange and cleared by resetChange; set when a capture adds media or a
     * delete succeeds.
     */
    private boolean haveChange;
    /**
     * Written by the delete runnable before it posts to the UI runnable, which reads it to choose
     * between the error toast and the list update.
     */
    private boolean bDel;

    private final int REQUEST_PICK_IMAGE = 2;

    /**
     * Registered in onCreateView and unregistered in onDestroyView, so it only receives while the
     * view exists.
     */
    private RealPhotoFragment.ActivityResultReceiver activityResultReceiver;
    private ImageView leftImg;
    private ImageView rightImg;
    /**
     * Pager over noTakePicMedias. Grid taps and the arrow buttons move it with setCurrentItem.
     */
    private ViewPagerFix viewImgVp;
    private PhotoPagerAdapter photoAdapter;
    /**
     * Request code for the camera screen; it is also sent as the request_code extra, so a result
     * that comes back as a broadcast is routed the same way as a normal activity result.
     */
    private static final int TAKE_MEDIO = 10003;
    /**
     * A result with this code and isDel true opens the delete dialog for showMedia.
     */
    private static final int SHOW_VIDEO = 10004;
    /**
     * Sentinel tile for taking a photo. It is recognised by equals in the cell binder and the
     * click handler, never by its content.
     */
    private Media takeMedia = new Media();
    /**
     * Sentinel for the aerial tile; convert and the click handler test for it with equals.
     */
    private Media takeMediaPlane = new Media();
    private Gallery gallery;
    private PhotoFragFromTag fromTag;
    private ScrollLayout scrollLayout;
    /**
     * Pager list. It holds type 1 and 2 media, drone jpg and mp4 results with a view URL, stored
     * type 5 items and cloud items, but never the sentinel tiles or type 4 3D items.
     */
    private List<Media> noTakePicMedias = new ArrayList<>();
    private Media mediaFlyResult = new Media();
    /**
     * Drone results converted by setFlyResults. The list is cleared and refilled on each
     * conversion, and its size is sent to the camera screen as drone_num.
     */
    private List<Media> mediaFlyResults = new ArrayList<>();
    /**
     * Shared buffer that DAO and survey-logic calls write failure text into; the toasts read it
     * after a call reports false.
     */
    private StringBuffer error = new StringBuffer();
    /**
     * When true, media come from gallery.getOnlineMediaList, no sentinel tiles are added, drone
     * results are not loaded and zoomCloudMedia returns at once.
     */
    private boolean mIsOnlinePreview;
    /**
     * Created lazily by the 3D download click or the cloud fetch, not cancelable by touch or back;
     * the 3D chain or the fetch callback dismisses it.
     */
    private ProgressDialog mProgress;
    private SurveyApp mApp;
    /**
     * Sentinel for the trailing tile that shows or hides cloud media; its icon and label follow
     * showCloud.
     */
    private Media zoomCloudMedia = new Media();
    /**
     * Cache of cloud media fetched for this gallery; hiding them keeps the cache, and a fetch
     * clears and refills it.
     */
    private List<Media> cloudMedias = new ArrayList<>();
    /**
     * True while the cached cloud items are inserted into medias and noTakePicMedias; initDatas
     * resets it because it rebuilds both lists without them.
     */
    private boolean showCloud = false;

    /**
     * Read only after a successful delete: with FROM_LZGD_TASK and isApply true, haveChange is
     * left unchanged.
     */
    private boolean isApply;

    /**
     * Leaves mApp, gallery, fromTag and scrollLayout null; initDatas then does nothing and
     * onScrollChange returns early.
     */
    public RealPhotoFragment() {
    }

    /**
     * The arguments are kept only in fields, not in an arguments Bundle, so a fragment the
     * framework recreates through the no-arg constructor starts without them.
     */
    @SuppressLint({"NewApi", "ValidFragment"})
    public RealPhotoFragment(SurveyApp mApp, ScrollLayout scrollLayout, Gallery gallery, boolean isOnlinePreview, PhotoFragFromTag fromTag) {
        this.mApp = mApp;
        this.fromTag = fromTag;
        this.scrollLayout = scrollLayout;
        this.gallery = gallery;
        this.mIsOnlinePreview = isOnlinePreview;
    }

    /**
     * Same as the five-argument constructor plus isApply, which only affects whether haveChange is
     * set after a delete.
     */
    @SuppressLint({"NewApi", "ValidFragment"})
    public RealPhotoFragment(SurveyApp mApp, ScrollLayout scrollLayout, Gallery gallery, boolean isOnlinePreview, PhotoFragFromTag fromTag, boolean isApply) {
        this.mApp = mApp;
        this.fromTag = fromTag;
        this.isApply = isApply;
        this.scrollLayout = scrollLayout;
        this.gallery = gallery;
        this.mIsOnlinePreview = isOnlinePreview;
    }

    //点击3d地址 开始展示图层菜单或进行下载展示
    private void downLoadAndShow3D(Media media){
        // Runs the 3D archive pipeline for one item: check size and free space, download into
        // <id>.rar, keep the file only if it is non-empty, unpack it into a folder named by the
        // id, and toast when the folder is ready. Clearing the restart flag first keeps the cell
        // binder from calling this again for the same item. Every state change goes through
        // TaskDao.saveMedia and updataAdapter, so the grid cell and the database stay in step.
        media.setFlyNeedProgrees(false);

        Observable.just(media).filter(new Predicate<Media>() { //是否下载
            @Override
            public boolean test(Media media) throws Exception {
                // A reported length of 0 throws, which ends the chain in the error consumer: the
                // dialog is dismissed and the toast shows 获取文件大小为0.
                long total = FileDownloader.getInstance().getContentLength(media.get_3DdownLoadUrl());
                long usableSize = FileUtil.getExtStorageFreeSize();
                if (total == 0) {
                    throw new IllegalArgumentException("获取文件大小为0");
                }

                // The free space must be at least three times the archive size. For example, a 200
                // MB archive needs 600 MB free on external storage, or the dialog closes with a
                // message and the chain stops here without saving anything.
                if (usableSize < total * 3) {
                    // observeOn mainThread makes the dismiss and the toast run on the main thread,
                    // whatever thread is running this filter.
                    Observable.just(1).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Integer>() {
                        @Override
                        public void accept(Integer integer) throws Exception {
                            if (mProgress!=null&&mProgress.isShowing()){
                                mProgress.dismiss();
                            }
                            ToastUtil.showMsg(mContext, "存储空间不足");
                        }
                    });

                    return false;
                }

                // The total is stored before downloading so that the cell can compute a percentage
                // and onSuccess can copy it into the downloaded size.
                media.set_3DtotalSize(total);
                TaskDao.getInstance(mContext).saveMedia(media);
                return true;
            }
        }).flatMap(new Function<Media, ObservableSource<File>>() { //下载
            @Override
            public ObservableSource<File> apply(Media media) throws Exception {

                //创建文件夹
                File floder = new File(SurveyApp._3DTITLE_PATH);
                if (!floder.exists()){
                    floder.mkdirs();
                }

                // The archive name is <media id>.rar in _3DTITLE_PATH; the same name is rebuilt
                // below, in the unpack retry and in setFlyResults' local-file check, so all four
                // must change together.
                FileDownloader.getInstance().download(media.get_3DdownLoadUrl(), floder.getAbsolutePath(), media.getId() + ".rar", new DownloadCallback() {
                    @Override
                    public void onSuccess() {
                        //更新状态为 下载完成
                        media.set_3DdataLoadState(97);
                        // State 97 paired with zip state 96 means downloaded but not yet unpacked;
                        // the cell shows 下载完成 for that pair, and unZipFile then moves the zip
                        // state to 95, 94 or 93.
                        media.set_3DzipState(96);
                        media.set_3DdownSize(media.get_3DtotalSize());
                        TaskDao.getInstance(mContext).saveMedia(media);
                        updataAdapter(media);

                    }

                    @Override
                    public void onProgress(int percent, long downSize, long total) {
                        // The dialog is dismissed on the first progress callback, so it covers
                        // only the wait for the first data; after that the cell shows the
                        // progress.
                        Observable.just(1).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Integer>() {
                            @Override
                            public void accept(Integer integer) throws Exception {
                                if (mProgress!=null&&mProgress.isShowing()){
                                    mProgress.dismiss();
                                }

                            }
                        });
                        //更新状态为 正在下载
                        media.set_3DdataLoadState(98);
                        // State 98 together with the byte count drives the cell's progress text.
                        // Each callback writes the media to TaskDao and refreshes the grid.
                        media.set_3DdownSize(downSize);
                        TaskDao.getInstance(mContext).saveMedia(media);
                        updataAdapter(media);
                    }

                    @Override
                    public void onCancel() {
                        // State 91 is drawn as paused, and a later tap treats it like not
                        // downloaded and starts the pipeline again.
                        media.set_3DdataLoadState(91);
                        TaskDao.getInstance(mContext).saveMedia(media);
                        updataAdapter(media);

                    }

                    @Override
                    public void onError(Throwable e) {
                        Observable.just(1).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Integer>() {
                            @Override
                            public void accept(Integer integer) throws Exception {
                                if (mProgress!=null&&mProgress.isShowing()){
                                    mProgress.dismiss();
                                }

                            }
                        });
                        //更新状态为 下载失败
                        media.set_3DdataLoadState(92);
                        // State 92 makes the cell show 下载错误, and a later tap starts the download
                        // again.
                        TaskDao.getInstance(mContext).saveMedia(media);

                        updataAdapter(media);

                        Observable.error(new Throwable(e.getMessage()));

                    }
                });

                // The archive moves down the chain only if onSuccess has already run by the time
                // download() returns, so that the state reads 97 here. In every other case this
                // step emits nothing.
                if (media.get_3DdataLoadState()== 97){
                    File file =  new File(SurveyApp._3DTITLE_PATH,media.getId() +".rar");
                    return Observable.just(file);
                }
                return Observable.empty();
            }
        }).filter(new Predicate<File>() { //是否已下载完成
            @Override
            public boolean test(File file) throws Exception {

                // A missing or zero-length archive stops the chain here without an error, so
                // neither the success nor the error consumer runs.
                if (file.exists()&& file.length()>0) {
                    return true;
                }
                return false;
            }
        }).flatMap(new Function<File, ObservableSource<File>>() {
            @Override
            public ObservableSource<File> apply(File file) throws Exception { //解压
                File floder2 = new File(SurveyApp._3DTITLE_PATH+ File.separator+media.getId());

                unZipFile(file,floder2,media);
                // unZipFile sets the zip state through its callbacks. Only 94 after the call
                // passes the unpack folder on; any other state ends the chain empty.
                if (media.get_3DzipState() == 94){
                    return Observable.just(floder2);
                }
                return Observable.empty();
            }
        }).compose(RxJavaUtil.transformerToMain())//回到主线程查看是否成功解压
                .subscribe(new Consumer<File>() {
                    @Override
                    public void accept(File file) throws Exception {

                        // Only a toast; the 3D layer view opens when the user taps the cell again
                        // in state 97 with zip state 94.
                        ToastUtil.showMsg(mContext,"开始展示");
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // Any exception thrown in the steps above lands here: the dialog is
                        // closed, the message is shown, and the cell is redrawn from the media's
                        // current state.
                        if (mProgress!=null&&mProgress.isShowing()){
                            mProgress.dismiss();
                        }
                        ToastUtil.showMsg(mContext,"三维数据获取失败：" + throwable.getMessage());
                        updataAdapter(media);
                    }
                });

    }

    /**
     * Builds the watermark text for a drone photo in the pager: coordinates, then a compass word
     * from the azimuth with the capture time, then the altitude, with commas between the three
     * parts. For example, lon 103.5, lat 36.1, azimuth "100" and altitude 120 give lon:103.5
     * lat:36.1,东偏南  <time>,飞行高度：120米.
     */
    private String getWaterStr(Media media) {

        StringBuffer buffer = new StringBuffer();
        buffer.append("lon:" + media.getLon() + "  lat:" + media.getLat());
        buffer.append(",");

        // StringUtil.getInt falls back to the second argument, so an unparsable azimuth becomes 0.
        int azimuth = StringUtil.getInt(media.getAzimuth(), 0);
        // Every reading wraps into 0..359. For example, "370" becomes 10 and reads 北偏东, and -30
        // becomes 330 and reads 北偏西. A missing or non-numeric azimuth counts as 0, which reads
        // 正北.
        azimuth = (azimuth % 360 + 360) % 360;
        // The exact values 0, 90, 180 and 270 get the 正 words, and each open range runs up to the
        // next cardinal. For example, 45 fails azimuth < 45, passes azimuth < 90 and reads 东偏北.
        if (azimuth == 0) {
            buffer.append("正北");
        } else if (azimuth < 45) {
            buffer.append("北偏东");
        } else if (azimuth < 90) {
            buffer.append("东偏北");
        } else if (azimuth == 90) {
            buffer.append("正东");
        } else if (azimuth < 135) {
            buffer.append("东偏南");
        } else if (azimuth < 180) {
            buffer.append("南偏东");
        } else if (azimuth == 180) {
            buffer.append("正南");
        } else if (azimuth < 225) {
            buffer.append("南偏西");
        } else if (azimuth < 270) {
            buffer.append("西偏南");
        } else if (azimuth == 270) {
            buffer.append("正西");
        } else if (azimuth < 315) {
            buffer.append("西偏北");
        } else if (azimuth < 360) {
            buffer.append("北偏西");
        }

        // SimpleDateFormat uses the device's default time zone; a time that cannot be parsed as a
        // long becomes 0, the epoch instant.
        DateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date d1 = new Date();
        String d2 = media.getTime();
        d1.setTime(StringUtil.getLong(d2, 0));

        buffer.append("  " + sdf.format(d1));
        buffer.append(",");
        // The altitude is appended exactly as stored, followed by the unit 米.
        buffer.append("飞行高度：" + media.getAltitude() + "米");


        return buffer.toString();
    }
    /**
     * Rebuilds both lists from the gallery and refreshes both views, then, outside online preview,
     * loads drone results off the calling code and appends them on the UI thread. It runs on every
     * view creation, after a capture and on refreshData, so it must start from cleared lists. With
     * a null gallery it does nothing, and the lists keep whatever they held.
     */
    private void initDatas() {
        if (gallery != null) {
            List<Media> mes = new ArrayList<>();
            // Clearing first keeps repeated calls from duplicating entries. showCloud is reset
            // because cloud items are not re-added here, while cloudMedias keeps its cache for the
            // next show.
            medias.clear();
            noTakePicMedias.clear();
            photos.clear();
            showCloud = false;

            if (mIsOnlinePreview) {
                if (CollectionUtil.isNotEmpty(gallery.getOnlineMediaList())) {
                    for (Media me : gallery.getOnlineMediaList()) {
                        // Only types 1 and 2 are taken from the online list; both go to the grid
                        // and the pager, and type 1 also goes to photos.
                        if (me.getType() == 1 || me.getType() == 2) {
                            medias.add(me);
                            noTakePicMedias.add(me);

                            if (me.getType() == 1) {
                                photos.add(me);
                            }
                        }

                    }
                }
            } else {
                // Local mode reads the gallery's media from TaskDao; on failure the toast shows
                // the error and the lists keep only the sentinel tiles added below.
                if (TaskDao.getInstance(getActivity()).loadMediaListByGalleryId(gallery.getId(), mes, error)) {
                    for (Media me : mes) {
                        if (me.getType() == 1 || me.getType() == 2) {
                            medias.add(me);
                            noTakePicMedias.add(me);

                            if (me.getType() == 1) {
                                photos.add(me);
                            }
                        }

                    }
                } else {
                    Toast.makeText(mContext, "获取多媒体失败：" + error, Toast.LENGTH_SHORT).show();
                }
            }

            // The take tile goes first and the cloud tile last; later inserts keep the cloud tile
            // at the end.
            if(!mIsOnlinePreview) {
                medias.add(0, takeMedia);

                if (fromTag != PhotoFragFromTag.FROM_SNAP) {
                    medias.add( zoomCloudMedia);
                }
            }
            mediaAdapter.notifyDataSetChanged();

            // A new adapter on the same noTakePicMedias list replaces the one from
            // initPagerAdapter. The page-change listener belongs to viewImgVp and stays in place.
            photoAdapter = new PhotoPagerAdapter(noTakePicMedias);
            viewImgVp.setAdapter(photoAdapter);
            viewImgVp.setOffscreenPageLimit(0);
            mediasRecycler.setVisibility(View.VISIBLE);
            // Online preview shows only the online list, with no drone or stored 3D results.
            if(mIsOnlinePreview) {
                return;
            }

            // Survey-logic and DAO work is handed to ThreadUtil.runOnSubThreadC; list and adapter
            // changes are posted back through ThreadUtil.runOnUiThread.
            ThreadUtil.runOnSubThreadC(new Runnable() {
                @Override
                public void run() {
                    String id =gallery.getId();
                    List<FlyResult> mes = new ArrayList<>();
                    // Order on success: clearTaskData for the gallery, then flushTask only when
                    // there are no results, then setFlyResults converts and stores the results
                    // before the UI step reads mediaFlyResults.
                    if (mApp.getSurveyLogic().getFlyResultsByGalleryId(id,mes,error)){
                        TaskDao.getInstance(mContext).clearTaskData(gallery.getId(), error);

                        if (CollectionUtil.isEmpty(mes)){
                            TaskDao.getInstance(mContext).flushTask(gallery.getId(), error);
                        }

                        setFlyResults(mes);

                        ThreadUtil.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Every converted result goes into the grid, but only one with a
                                // view URL, jpg or mp4 format and a type other than 4 goes into
                                // the pager. 3D items, whose type setFlyResults forces to 4, stay
                                // grid-only. Each item is also passed to showMediaLayer on the
                                // detail manager picked by fromTag.
                                for (int i=0;i<mediaFlyResults.size();i++){
                                    medias.add(mediaFlyResults.get(i));
                                    Media m=mediaFlyResults.get(i);
                                    if (!TextUtils.isEmpty(m.getFlyViewUrl())&&"jpg".equals(m.getFlyFormat())&&m.getType()!=4) {
                                        noTakePicMedias.add(m);
                                    }
                                    if (!TextUtils.isEmpty(m.getFlyViewUrl())&&"mp4".equals(m.getFlyFormat())&&m.getType()!=4) {
                                        noTakePicMedias.add(m);
                                    }

                                    if (fromTag==PhotoFragFromTag.FROM_SNAP) {
                                        ((MainActivity)getActivity()).pageManager.getSnapDetailMgr().showMediaLayer(m);
                                    } else {
                                        ((MainActivity)getActivity()).pageManager.getDailyTaskPrjTbDetail().showMediaLayer(m);
                                    }
                                }
                                // Removing and re-adding the cloud tile moves it back behind the
                                // appended drone items.
                                if (medias.contains(zoomCloudMedia)){
                                    medias.remove(zoomCloudMedia);
                                }

                                if (fromTag != PhotoFragFromTag.FROM_SNAP) {
                                    medias.add( zoomCloudMedia);
                                }
                                mediaAdapter.notifyDataSetChanged();
                                photoAdapter.notifyDataSetChanged();
                            }
                        });
                    }else {
                        // When the drone query fails, stored media of type 5 (grid and pager) and
                        // type 4 (grid only) are shown instead. The first pass took only types 1
                        // and 2, so these do not duplicate it; if this load also fails, the lists
                        // stay unchanged.
                        final List<Media> mediatab = new ArrayList<>();
                        if (!TaskDao.getInstance(getActivity()).loadMediaListByGalleryId(gallery.getId(), mediatab, error)) {
                            return;
                        }

                        ThreadUtil.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                for (Media me : mediatab) {
                                    if (me.getType() == 5) {
                                        medias.add(me);
                                        noTakePicMedias.add(me);
                                    } else if (me.getType() == 4) {
                                        medias.add(me);
                                    }

                                }


                                if (medias.contains(zoomCloudMedia)){
                                    medias.remove(zoomCloudMedia);
                                }
                                if (fromTag != PhotoFragFromTag.FROM_SNAP) {
                                    medias.add( zoomCloudMedia);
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
     * Creates the pager adapter and registers the page listener only when no adapter exists yet.
     * onCreateView calls this before initDatas, so the listener is added once per view, and
     * initDatas later swaps in its own adapter.
     */
    private void initPagerAdapter() {
        if (photoAdapter == null) {
            photoAdapter = new PhotoPagerAdapter(noTakePicMedias);
            viewImgVp.setAdapter(photoAdapter);
            viewImgVp.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int i, float v, int i2) {

                }

                @Override
                public void onPageSelected(int i) {
                    // The page index is an index into noTakePicMedias because the adapter is
                    // backed by that list.
                    showMedia = noTakePicMedias.get(i);
                    // The map arrow marker follows the selected item. Bottom actions are hidden
                    // for type 5 items, and in the task modes also for cloud items.
                    if (fromTag == PhotoFragFromTag.FROM_SNAP) {
                        ((MainActivity) getActivity()).pageManager.getSnapDetailMgr().setArrowMSEL(showMedia.getId());
                    } else if (fromTag == PhotoFragFromTag.FROM_TASK || fromTag == PhotoFragFromTag.FROM_LZGD_TASK) {
                        ((MainActivity) getActivity()).pageManager.getDailyTaskPrjTbDetail().setArrowMSEL(showMedia.getId());
                    }
                    if (fromTag == PhotoFragFromTag.FROM_SNAP) {
                        if (showMedia.getType() == 5){
                            ((MainActivity) getActivity()).pageManager.getSnapDetailMgr().setBottomActionVisiable(false,false);
                        }else {
                            ((MainActivity) getActivity()).pageManager.getSnapDetailMgr().setBottomActionVisiable(true,true);
                        }
                    } else if (fromTag == PhotoFragFromTag.FROM_TASK) {
                        if (showMedia.getType() == 5 || showMedia.isCloud()) {
                            ((MainActivity) getActivity()).pageManager.getDailyTaskPrjTbDetail().setBottomActionVisiable(false, false);
                        } else {
                            ((MainActivity) getActivity()).pageManager.getDailyTaskPrjTbDetail().setBottomActionVisiable(true, true);
                        }
                    }else if (fromTag == PhotoFragFromTag.FROM_LZGD_TASK) {
                        if (showMedia.getType() == 5 || showMedia.isCloud()) {
                            ((MainActivity) getActivity()).pageManager.getDailyTaskPrjTbDetail().setBottomActionVisiable(false, false);
                        } else {
                            ((MainActivity) getActivity()).pageManager.getDailyTaskPrjTbDetail().setBottomActionVisiable(true, true);
                        }
                    }
                    // Arrow visibility follows the position: the first page hides the left arrow,
                    // the last page hides the right one, and any page in between shows both.
                    if (i == 0) {
                        leftImg.setVisibility(View.GONE);
                        rightImg.setVisibility(View.VISIBLE);

                    } else if (i == noTakePicMedias.size() - 1) {
                        leftImg.setVisibility(View.VISIBLE);
                        rightImg.setVisibility(View.GONE);
                    } else {
                        leftImg.setVisibility(View.VISIBLE);
                        rightImg.setVisibility(View.VISIBLE);
                    }


                }

                @Override
                public void onPageScrollStateChanged(int i) {

                }
            });
        }

    }

    /**
     * Sets up a four-column grid and an adapter whose binder draws each item by what it is
     * (sentinel tile, 3D item, drone result, cloud or local media) and whose click handler acts on
     * it. It then makes sure the sentinel tiles are in medias and hands the list to the adapter.
     */
    private void initRecycler() {
        mediasRecycler.setLayoutManager(new GridLayoutManager(getActivity(), 4));
        mediaAdapter = new CommonAdapter<Media>(getActivity(), Media.class, R.layout.item_media_layout) {
            @Override
            protected void convert(final ItemViewHolder holder, final Media item, int position) {
                // Each cell is a square a quarter of the screen wide; on a 1080-pixel-wide screen
                // a cell is 270 by 270.
                holder.getItemView().setLayoutParams(new RelativeLayout.LayoutParams(DensityUtil.getScreenWidth(getActivity()) / 4, DensityUtil.getScreenWidth(getActivity()) / 4));
                ImageView imgView = (ImageView) holder.getView(R.id.item_img);
                ImageView icon_video = (ImageView) holder.getView(R.id.video_icon);
                final ImageView icon_Mark = (ImageView) holder.getView(R.id.icon_mark);
                TextView video_3d = (TextView) holder.getView(R.id.downlode_tv);
                RelativeLayout layout_3d = (RelativeLayout) holder.getView(R.id._3d_layout);
                TextView tv_progress = (TextView) holder.getView(R.id.progress_tv);
                LinearLayout ll_state = (LinearLayout) holder.getView(R.id.state_ll);
                ImageView iv_state = (ImageView) holder.getView(R.id.state_icon);
                TextView tv_state = (TextView) holder.getView(R.id.state_tv);

                ImageView iv_cloud = (ImageView) holder.getView(R.id.iv_cloud);//云端标识
                TextView tv_rname = (TextView) holder.getView(R.id.tv_rname);//作业员
                TextView tv_date = (TextView) holder.getView(R.id.tv_date);//创建时间

                // Cloud items carry a cloud badge plus the operator name and creation date, which
                // are filled in further down.
                if (item.isCloud()){
                    iv_cloud.setVisibility(View.VISIBLE);
                    tv_rname.setVisibility(View.VISIBLE);
                    tv_date.setVisibility(View.VISIBLE);
                }else {
                    iv_cloud.setVisibility(View.GONE);
                    tv_rname.setVisibility(View.GONE);
                    tv_date.setVisibility(View.GONE);
                }

                // The action label appears only on type 4 items: in state 99 with its layout text,
                // and in state 97 with zip state 94 as a green 查看 button.
                if (item.getType() == 4) { //3d
                    if (item.get_3DdataLoadState() == 99) {
                        video_3d.setVisibility(View.VISIBLE);
                    } else if (item.get_3DdataLoadState() == 97 && item.get_3DzipState() == 94) {
                        video_3d.setVisibility(View.VISIBLE);
                        video_3d.setBackground(mContext.getDrawable(R.drawable.bg_3d_tv_green_shape));
                        video_3d.setText("查看");
                    }
                } else {
                    video_3d.setVisibility(View.GONE);
                }

                if (item.getType() == 4) {
                    // State 98 shows the progress overlay with a percentage, a play icon and 正在下载,
                    // and hides the action label.
                    if (item.get_3DdataLoadState() == 98) { //3d下载中
                        layout_3d.setVisibility(View.VISIBLE);

                        // A zero total keeps the text at 0%, so the division never divides by
                        // zero.
                        String per = "0%";
                        if (item.get_3DtotalSize() != 0) {
                            per = (int) ((item.get_3DdownSize() / item.get_3DtotalSize()) * 100) + "%";
                        }
                        tv_progress.setText(per);
                        iv_state.setImageResource(R.drawable.play_video_icon);
                        ll_state.setVisibility(View.VISIBLE);
                        tv_state.setText("正在下载");
                        video_3d.setVisibility(View.GONE);


                        // A restored download flagged by setFlyResults is cancelled, if still
                        // running, and restarted the first time its cell binds. downLoadAndShow3D
                        // clears the flag before anything else, so later binds do not restart it.
                        if (item.isFlyNeedProgrees()) { //下载中
                            //取消
                            FileDownloader.cancel(item.get_3DdownLoadUrl());
                            downLoadAndShow3D(item);
                        }

                    } else if (item.get_3DdataLoadState() == 97 && item.get_3DzipState() == 96) {//已下载
                        layout_3d.setVisibility(View.VISIBLE);
                        tv_progress.setText("下载完成");
                        ll_state.setVisibility(View.GONE);


                    } else if (item.get_3DdataLoadState() == 91) {
                        // State 91 shows the same percentage with a pause icon and 暂停下载.
                        layout_3d.setVisibility(View.VISIBLE);

                        String per = "0%";
                        if (item.get_3DtotalSize() != 0) {
                            per = (int) ((item.get_3DdownSize() / item.get_3DtotalSize()) * 100) + "%";
                        }
                        tv_progress.setText(per);
                        iv_state.setImageResource(R.drawable.pause_video_icon);
                        tv_state.setText("暂停下载");


                    } else if (item.get_3DdataLoadState() == 97 && item.get_3DzipState() == 95) {
                        //解压中
                        layout_3d.setVisibility(View.VISIBLE);
                        tv_progress.setText("正在解压");
                        ll_state.setVisibility(View.GONE);

                    } else if (item.get_3DdataLoadState() == 97 && item.get_3DzipState() == 94) {
                        //解压完成

                        layout_3d.setVisibility(View.VISIBLE);
                        // The overlay ends up hidden for a finished unpack, leaving the green 查看
                        // label set above as the only 3D marker.
                        tv_progress.setText("解压完成");
                        ll_state.setVisibility(View.GONE);
                        layout_3d.setVisibility(View.GONE);
                    } else if (item.get_3DdataLoadState() == 97 && item.get_3DzipState() == 93) {
                        //解压失败
                        layout_3d.setVisibility(View.VISIBLE);
                        tv_progress.setText("解压错误");
                        ll_state.setVisibility(View.GONE);

                    } else if (item.get_3DdataLoadState() == 92) {
                        //下载失败
                        layout_3d.setVisibility(View.VISIBLE);
                        tv_progress.setText("下载错误");

                    }
                } else {
                    layout_3d.setVisibility(View.GONE);
                }


                // a take tile says what it takes, and the cloud tile what it does, in the cell's word strip
                String takeWord = item.equals(takeMedia) ? "拍照"
                        : item.equals(takeMediaPlane) ? "航拍"
                        : item.equals(zoomCloudMedia) ? (showCloud ? "收起云端" : "查看云端")
                        : null;
                showTileWord((TextView) holder.getView(R.id.config_name), takeWord);

                // Thumbnails are chosen in this order: take tile, aerial tile, type 7, type 5 or 4
                // or any item with a fly view URL, cloud tile, cloud item, then local or server
                // media. The order matters because the tests overlap; for example, a type 7 item
                // also has a fly view URL but never reaches the drone branch.
                if (item.equals(takeMedia)) {
                    Glide.with(mContext).asBitmap().load(R.drawable.add_new_pic).apply(new RequestOptions().centerCrop()).into(imgView);
                } else if (item.equals(takeMediaPlane)) {
                    Glide.with(mContext).asBitmap().load(R.drawable.airplane_pic2).apply(new RequestOptions().centerCrop()).into(imgView);
                } else if (item.getType() == 7){
                    // An mp4 drone video uses its view URL as the thumbnail; a type 7 item in any
                    // other format shows the generic 3D icon.
                    if (item.getType() == 7&&"mp4".equals(item.getFlyFormat())){
                        String url = item.getFlyViewUrl();
                        Glide.with(mContext).asBitmap().load(url).apply(new RequestOptions().centerCrop().placeholder(R.drawable.default_pic_with_tips)).into(imgView);
                    }else {
                        Glide.with(mContext).asBitmap().load(R.drawable.icon_fly_3d_def).apply(new RequestOptions().centerCrop()).into(imgView);
                    }
                } else if (item.getType() == 5 || item.getType() == 4 || !TextUtils.isEmpty(item.getFlyViewUrl())) {//无人机

                    // A drone jpg loads its view URL, resized to a fixed 100 by 100 when the URL
                    // contains obs. Type 4 items and other fly-URL items get the generic 3D icon.
                    if (item.getType() == 5&&"jpg".equals(item.getFlyFormat())){
                        String url = item.getFlyViewUrl();
                        if (url.contains("obs")) {
                            url =url+ "?x-image-process=image/resize,m_fixed,h_100,w_100";
                        }
                        Glide.with(mContext).asBitmap().load(url).apply(new RequestOptions().centerCrop().placeholder(R.drawable.default_pic)).into(imgView);
                    }else {
                        Glide.with(mContext).asBitmap().load(R.drawable.icon_fly_3d_def).apply(new RequestOptions().centerCrop()).into(imgView);
                    }


                }
                else if(item.equals(zoomCloudMedia)){
                    // The cloud tile shows the collapse picture while cloud items are listed and
                    // the expand picture otherwise.
                    if (showCloud){
                        Glide.with(mContext).asBitmap().load(R.drawable.zoom_cloud_pic).into(imgView);
                    }
                    else{
                        Glide.with(mContext).asBitmap().load(R.drawable.view_cloud_pic).into(imgView);
                    }
                }
                else if (item.isCloud()) { //云端
                    // A cloud item prefers its download URL and falls back to the server path;
                    // only type 1 URLs containing obs get the fixed-height 100 resize.
                    String url ="";
                    if (TextUtils.isEmpty(item.getDownloadUrl())) {
                        url = item.getServerpath();
                    } else {
                        url = item.getDownloadUrl();
                    }

                    if (item.getType()==1 && url.contains("obs")) {
                        url =url + "?x-image-process=image/resize,m_fixed,h_100";
                    }
                    Glide.with(mContext).asBitmap().load(url)
                            .apply(new RequestOptions()
                                    .centerCrop()
                                    .placeholder(R.drawable.default_pic_with_tips)
                                    .error(R.drawable.error_pic))
                            .into(imgView);

                    tv_rname.setText(item.getRname());
                    tv_date.setText(TimeUtil.stampToDate(PubDef.VideoAppointment.sdf,Long.valueOf(item.getTime())));
                }
                else {

                    String url = "";
                    // Online preview uses the download URL. Local mode prefers the local file and
                    // otherwise uses the server path, which gets the height-100 resize for type 1
                    // when it contains obs.
                    if (mIsOnlinePreview) {
                        url = item.getDownloadUrl();
                        //压缩
                        if (item.getType()==1 && url.contains("obs")) {
                            url += String.format("?x-image-process=image/resize,m_fixed,h_100");
                        }
                    } else {
                        if (!TextUtils.isEmpty(item.getLocalPath())) {
                            url = item.getLocalPath();
                        } else {
                            url = item.getServerpath();
                            //压缩
                            if (item.getType()==1 && url.contains("obs")) {
                                url += String.format("?x-image-process=image/resize,m_fixed,h_100");
                            }
                        }

                    }

                    Glide.with(mContext).asBitmap().load(url).apply(new RequestOptions().centerCrop().placeholder(R.drawable.default_pic).error(R.drawable.error_pic)).into(imgView);
                }

                // The play badge marks both plain videos (type 2) and drone videos (type 7).
                if (item.getType() == 2 || item.getType() == 7) {

                    icon_video.setVisibility(View.VISIBLE);

                } else {
                    icon_video.setVisibility(View.GONE);
                }

                // The mark toggle shows only in FROM_SNAP, only on real type 1 photos, and its
                // selected state mirrors isMark.
                if (item.getType() == 1 && !item.equals(takeMedia)
                        && !item.equals(takeMediaPlane) && fromTag == PhotoFragFromTag.FROM_SNAP) {
                    icon_Mark.setVisibility(View.VISIBLE);
                    icon_Mark.setSelected(item.isMark());
                } else {
                    icon_Mark.setVisibility(View.GONE);
                }

                // The click handler tests the item in the same overlapping order as the binder:
                // sentinels, then online osgb results, then 3D items, then everything except the
                // cloud tile opens the pager, and the cloud tile toggles cloud media.
                imgView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (item.equals(takeMedia)) {
                            takeMedias();
                        } else if (item.equals(takeMediaPlane)) { //飞机启动
                            // The aerial tile hands the gallery to UAVutil.callUAV with a null
                            // third argument; userName and session are read but not passed on.
                            String userName =mApp.getUserName();
                            String session =mApp.getSurveyLogic().getSession();
                            UAVutil.callUAV(mContext, gallery,null);
                        } else if (!TextUtils.isEmpty(item.getFlyViewUrl()) && TextUtils.isEmpty(item.get_3DdownLoadUrl())&& "osgb".equals(item.getFlyFormat())) {

                            // An osgb result with a view URL and no download URL opens that URL
                            // with ACTION_VIEW instead of being downloaded.
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(item.getFlyViewUrl()));
                            startActivity(intent);
                        } else if (item.getType() == 4 && !TextUtils.isEmpty(item.get_3DdownLoadUrl())) {

                            // A tap during download cancels it and marks the item 91 in memory;
                            // this branch does not write the state to TaskDao.
                            if (item.get_3DdataLoadState() == 98) { //下载中
                                //取消
                                FileDownloader.cancel(item.get_3DdownLoadUrl());
                                item.set_3DdataLoadState(91);
                                updataAdapter(item);
                            } else if (item.get_3DdataLoadState() == 92 || item.get_3DdataLoadState() == 99
                                    || item.get_3DdataLoadState() == 91) {//未下载
                                // The dialog is built once and reused, and it must be showing
                                // before downLoadAndShow3D, which dismisses it on the first
                                // progress, an error or low space.
                                if (mProgress==null){
                                    mProgress=new ProgressDialog(mContext);
                                    mProgress.setCanceledOnTouchOutside(false);
                                    mProgress.setCancelable(false);
                                }
                                mProgress.show();
                                //开始下载图层菜单展示
                                downLoadAndShow3D(item);
                            }
                            else if (item.get_3DdataLoadState() == 97 && item.get_3DzipState() == 94) {
                                //解压完成  展示图层菜单

                                ((MainActivity) getActivity()).pageManager.getSnapDetailMgr().hiddenLayout();
                                ((MainActivity) getActivity()).pageManager.get3DTitleShowMgr().showLayout(item,TextUtils.isEmpty(gallery.getShape1())||gallery.getShape1().equals("")?gallery.getShape():gallery.getShape1());


                            } else if (item.get_3DdataLoadState() == 97 && item.get_3DzipState() == 95) {
                                //解压中
                                ToastUtil.showMsg(mContext, "正在解压,请稍后...");

                            } else if (item.get_3DdataLoadState() == 97 && item.get_3DzipState() == 93) {
                                //下载完成 但解压失败  再解压一次
                                Observable.just(item).map(new Function<Media, File>() {
                                    @Override
                                    public File apply(Media media) throws Exception {
                                        // The retry rebuilds the same archive and folder paths as
                                        // the download pipeline. When unpacking does not end at 94
                                        // the map returns null, which RxJava 2 turns into a
                                        // NullPointerException, so the error consumer shows 解压失败
                                        // and redraws the cell.
                                        File file = new File(SurveyApp._3DTITLE_PATH, media.getId() + ".rar");
                                        File floder2 = new File(SurveyApp._3DTITLE_PATH + File.separator + media.getId());
                                        unZipFile(file,floder2,media);
                                        if (media.get_3DzipState() == 94){
                                            return floder2;
                                        }
                                        return null;
                                    }
                                }).compose(RxJavaUtil.transformerToMain()).subscribe(new Consumer<File>() {
                                    @Override
                                    public void accept(File file) throws Exception {
                                        if (file.exists()){
                                            ToastUtil.showMsg(mContext, "可以展示");
                                        }
                                    }
                                }, new Consumer<Throwable>() {
                                    @Override
                                    public void accept(Throwable throwable) throws Exception {
                                        ToastUtil.showMsg(mContext, "解压失败");
                                        updataAdapter(item);
                                    }
                                });

                            }

                        } else if (!item.equals(zoomCloudMedia)){
                            // Switches from the grid to the pager and moves the pager to the
                            // tapped item, found with equals. If the item is not in
                            // noTakePicMedias, position stays 0 and the pager is not moved.
                            mediasRecycler.setVisibility(View.GONE);
                            showLayout.setVisibility(View.VISIBLE);

                            int position = 0;
                            for (int i = 0; i < noTakePicMedias.size(); i++) {
                                Media m = noTakePicMedias.get(i);
                                if (m.equals(item)) {
                                    position = i;
                                    if (viewImgVp != null) {
                                        viewImgVp.setCurrentItem(position);
                                    }
                                    break;
                                }
                            }

                            // Sizes the pager area for the current scroll-layout state before it
                            // becomes visible.
                            onScrollChange();
                            showMedia = item;

                            // Arrows for the opened item: the first hides the left arrow, the last
                            // hides the right, and a single item hides both, because the inner
                            // check runs after the last-item branch.
                            if (position == 0) {
                                leftImg.setVisibility(View.GONE);
                                rightImg.setVisibility(View.VISIBLE);
                            }

                            if (position == noTakePicMedias.size() - 1) {
                                leftImg.setVisibility(View.VISIBLE);
                                rightImg.setVisibility(View.GONE);

                                //只有一个时
                                if (position == 0) {
                                    leftImg.setVisibility(View.GONE);
                                }
                            }

                            // Picks a URL for showImg, a separate PhotoView from the pager pages,
                            // using the larger height-200 resize. A type 5 item with a view URL
                            // loads that instead of its local file.
                            String url = "";
                            if (mIsOnlinePreview) {
                                url = item.getDownloadUrl();
                                //压缩
                                if (item.getType()==1 && url.contains("obs")) {
                                    url += String.format("?x-image-process=image/resize,m_fixed,h_200");
                                }
                            } else {
                                if (item.getType() != 5 && !TextUtils.isEmpty(item.getLocalPath())) {
                                    url = item.getLocalPath();
                                } else if (item.getType() == 5 && !TextUtils.isEmpty(item.getFlyViewUrl())) {
                                    url = item.getFlyViewUrl();
                                } else {
                                    url = item.getServerpath();
                                    //压缩
                                    if (item.getType()==1 && url.contains("obs")) {
                                        url += String.format("?x-image-process=image/resize,m_fixed,h_200");
                                    }
                                }

                            }

                            Glide.with(getActivity()).asBitmap().load(url).apply(new RequestOptions().placeholder(R.drawable.default_pic).error(R.drawable.error_pic)).into(showImg);
                            // For the host matching fromTag, the save button is hidden, the marker
                            // is set to the item's id, and bottom actions are hidden for types 5
                            // and 7, and in the task modes also for cloud items.
                            if (fromTag == PhotoFragFromTag.FROM_SNAP) {
                                ((MainActivity) getActivity()).pageManager.getSnapDetailMgr().setSnapSaveBtVisiable(false);
                                ((MainActivity) getActivity()).pageManager.getSnapDetailMgr().setArrowMSEL(item.getId());
                                if (showMedia.getType() == 5||showMedia.getType() == 7){
                                    ((MainActivity) getActivity()).pageManager.getSnapDetailMgr().setBottomActionVisiable(false,false);
                                }else {
                                    ((MainActivity) getActivity()).pageManager.getSnapDetailMgr().setBottomActionVisiable(true,true);
                                }

                            } else if (fromTag == PhotoFragFromTag.FROM_TASK) {
                                ((MainActivity) getActivity()).pageManager.getDailyTaskPrjTbDetail().setSnapSaveBtVisiable(false);
                                ((MainActivity) getActivity()).pageManager.getDailyTaskPrjTbDetail().setArrowMSEL(item.getId());
                                if (showMedia.getType() == 5 || showMedia.getType() == 7 || showMedia.isCloud()) {
                                    ((MainActivity) getActivity()).pageManager.getDailyTaskPrjTbDetail().setBottomActionVisiable(false, false);
                                } else {
                                    ((MainActivity) getActivity()).pageManager.getDailyTaskPrjTbDetail().setBottomActionVisiable(true, true);
                                }
                            } else if (fromTag == PhotoFragFromTag.FROM_LZGD_TASK) {
                                ((MainActivity) getActivity()).pageManager.getDailyTaskPrjTbDetail().setSnapSaveBtVisiable(false);
                                ((MainActivity) getActivity()).pageManager.getDailyTaskPrjTbDetail().setArrowMSEL(item.getId());
                                if (showMedia.getType() == 5 || showMedia.getType() == 7 || showMedia.isCloud()) {
                                    ((MainActivity) getActivity()).pageManager.getDailyTaskPrjTbDetail().setBottomActionVisiable(false, false);
                                } else {
                                    ((MainActivity) getActivity()).pageManager.getDailyTaskPrjTbDetail().setBottomActionVisiable(true, true);
                                }
                            }
                        }else {//云端
                            // The cloud tile flips between showing and hiding the cloud items.
                            zoomCloudMedia(!showCloud);
                        }
                    }
                });

                /**
                 * 标注切换
                 */
                icon_Mark.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The database is updated first with the negated flag; only if that
                        // succeeds is the in-memory flag flipped and the grid redrawn, so a
                        // failure leaves the toggle unchanged and shows the error.
                        if (item.getType() == 1 && !item.equals(takeMedia)
                                && !item.equals(takeMediaPlane)) {
                            if (TaskDao.getInstance(mContext).updateMediaMarkState(item.getId(), !item.isMark(), error)) {
                                item.setMark(!item.isMark());
                                notifyDataSetChanged();
                            } else {
                                ToastUtil.showMsgInCenterLong(mContext, error.toString());
                            }
                        }

                    }
                });
            }
        };

        // The contains checks avoid a second copy of a sentinel when medias already holds it from
        // an earlier view; initDatas, when a gallery is set, clears and re-adds the sentinels
        // anyway.
        if(!mIsOnlinePreview) {
            if (!medias.contains(takeMedia)) {
                medias.add(takeMedia);
            }

            if (!medias.contains(zoomCloudMedia)&&fromTag != PhotoFragFromTag.FROM_SNAP) {
                medias.add( zoomCloudMedia);
            }
        }

        mediaAdapter.setItems(medias);
        mediasRecycler.setAdapter(mediaAdapter);
    }

    /**
     * 更新图层菜单展示 3D状态
     * @param item
     */
    private void updataAdapter(Media item) {
        // Called from download and unpack callbacks, so the refresh is moved onto the main thread.
        // The grid is redrawn when the same object is listed or when any listed item has the same
        // id, which covers a Media instance built apart from the one in the list.
        Observable.just(item).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Media>() {
            @Override
            public void accept(Media media) throws Exception {
                if (mediaAdapter!=null&&mediaAdapter.getItems()!=null) {
                    List<Media> list = mediaAdapter.getItems();

                    if (list.contains(media)){

                        mediaAdapter.notifyDataSetChanged();
                    }else {
                        for (Media m :list){

                            if (m.getId().equals(media.getId())){
                                mediaAdapter.notifyDataSetChanged();
                                return;
                            }
                        }
                    }
                }
            }
        });

    }


    /**
     * Unpacks a .rar or .zip archive into the folder and records progress in the media's zip
     * state: 95 on start and on each progress, 94 plus the unpack path on success, 93 on failure,
     * each saved to TaskDao and redrawn. Any other extension leaves the state untouched. Callers
     * read the state right after this returns, so only callbacks that have run by then decide
     * their next step.
     */
    private void unZipFile(File file,File floder,Media media){
        if (file.getName().endsWith(".rar")){
            ZipUtils.UnRarFolder(file.getAbsolutePath(), floder.getAbsolutePath(), new IUnZipProgress() {

                @Override
                public void onSuccess() {
                    // The unpack path is stored with the success state so that the 3D display
                    // opened from the cell can find the unpacked tiles.
                    media.set_3DzipState(94);
                    media.set_3dUnzipPath(floder.getAbsolutePath());
                    TaskDao.getInstance(mContext).saveMedia(media);
                    updataAdapter(media);
                }

                @Override
                public void onStart(long total) {
                    media.set_3DzipState(95);
                    TaskDao.getInstance(mContext).saveMedia(media);
                    updataAdapter(media);
                }

                @Override
                public void onProgress(long pro, long total) {
                    media.set_3DzipState(95);
                    TaskDao.getInstance(mContext).saveMedia(media);
                    updataAdapter(media);
                }

                @Override
                public void onFail(Exception e) {
                    media.set_3DzipState(93);
                    TaskDao.getInstance(mContext).saveMedia(media);
                    updataAdapter(media);
                    Observable.error(new Throwable(e.getMessage()));

                }
            });
        }else if (file.getName().endsWith(".zip")){
            // Same state changes as the rar branch, for zip archives.
            ZipUtils.UnZipFolder(file.getAbsolutePath(), floder.getAbsolutePath(), new IUnZipProgress() {

                @Override
                public void onSuccess() {
                    media.set_3DzipState(94);
                    media.set_3dUnzipPath(floder.getAbsolutePath());
                    TaskDao.getInstance(mContext).saveMedia(media);
                    updataAdapter(media);
                }

                @Override
                public void onStart(long total) {
                    media.set_3DzipState(95);
                    TaskDao.getInstance(mContext).saveMedia(media);
                    updataAdapter(media);
                }

                @Override
                public void onProgress(long pro, long total) {
                    media.set_3DzipState(95);
                    TaskDao.getInstance(mContext).saveMedia(media);
                    updataAdapter(media);
                }

                @Override
                public void onFail(Exception e) {
                    media.set_3DzipState(93);
                    TaskDao.getInstance(mContext).saveMedia(media);
                    updataAdapter(media);
                }
            });
        }

    }

    /**
     * Looks up the grid, the pager and the arrow buttons, and wires the arrows to step through
     * noTakePicMedias from showMedia.
     */
    private void initView() {
        mediasRecycler = (RecyclerView) rootView.findViewById(R.id.medies_recycler);
        showLayout = (RelativeLayout) rootView.findViewById(R.id.show_layout);
        showImg = (PhotoView) rootView.findViewById(R.id.show_img);

        // Enables the PhotoView so that it handles touch.
        showImg.setEnabled(true);


        leftImg = (ImageView) rootView.findViewById(R.id.left_img);
        rightImg = (ImageView) rootView.findViewById(R.id.right_img);
        viewImgVp = (ViewPagerFix) rootView.findViewById(R.id.view_img_vp);
        // ViewPager raises any limit below 1 to 1, so one page on each side of the current one
        // stays built.
        viewImgVp.setOffscreenPageLimit(0);
        viewImgVp.setSlide(false);
        leftImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stops at the first item or when showMedia is not in the pager list. Otherwise it
                // steps back one, and setCurrentItem also fires onPageSelected, which updates the
                // arrows and the marker.
                int position = noTakePicMedias.indexOf(showMedia);
                if (position <= 0 || position >= noTakePicMedias.size()) {
                    return;
                }

                showMedia = noTakePicMedias.get(position - 1);

                int leftPosition = noTakePicMedias.indexOf(showMedia);
                viewImgVp.setCurrentItem(leftPosition);

                // Unlike onPageSelected, the arrows also hide the bottom actions for type 7 items.
                if (fromTag == PhotoFragFromTag.FROM_SNAP) {
                    if (showMedia.getType() == 5||showMedia.getType() == 7){
                        ((MainActivity) getActivity()).pageManager.getSnapDetailMgr().setBottomActionVisiable(false,false);
                    }else {
                        ((MainActivity) getActivity()).pageManager.getSnapDetailMgr().setBottomActionVisiable(true,true);
                    }

                } else if (fromTag == PhotoFragFromTag.FROM_TASK) {
                    if (showMedia.getType() == 5  || showMedia.getType() == 7|| showMedia.isCloud()) {
                        ((MainActivity) getActivity()).pageManager.getDailyTaskPrjTbDetail().setBottomActionVisiable(false, false);
                    } else {
                        ((MainActivity) getActivity()).pageManager.getDailyTaskPrjTbDetail().setBottomActionVisiable(true, true);
                    }
                } else if (fromTag == PhotoFragFromTag.FROM_LZGD_TASK) {
                    if (showMedia.getType() == 5  || showMedia.getType() == 7|| showMedia.isCloud()) {
                        ((MainActivity) getActivity()).pageManager.getDailyTaskPrjTbDetail().setBottomActionVisiable(false, false);
                    } else {
                        ((MainActivity) getActivity()).pageManager.getDailyTaskPrjTbDetail().setBottomActionVisiable(true, true);
                    }
                }
            }
        });

        rightImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stops at the last item or when showMedia is not in the pager list; otherwise it
                // steps forward one and updates the bottom actions in the same way as the left
                // arrow.
                int position = noTakePicMedias.indexOf(showMedia);
                if (position == noTakePicMedias.size() - 1 || position < 0) {
                    return;
                }
                showMedia = noTakePicMedias.get(position + 1);
                int rightPosition = noTakePicMedias.indexOf(showMedia);
                viewImgVp.setCurrentItem(rightPosition);
                if (fromTag == PhotoFragFromTag.FROM_SNAP) {
                    if (showMedia.getType() == 5||showMedia.getType() == 7){
                        ((MainActivity) getActivity()).pageManager.getSnapDetailMgr().setBottomActionVisiable(false,false);
                    }else {
                        ((MainActivity) getActivity()).pageManager.getSnapDetailMgr().setBottomActionVisiable(true,true);
                    }

                } else if (fromTag == PhotoFragFromTag.FROM_TASK) {
                    if (showMedia.getType() == 5  || showMedia.getType() == 7|| showMedia.isCloud()) {
                        ((MainActivity) getActivity()).pageManager.getDailyTaskPrjTbDetail().setBottomActionVisiable(false, false);
                    } else {
                        ((MainActivity) getActivity()).pageManager.getDailyTaskPrjTbDetail().setBottomActionVisiable(true, true);
                    }
                } else if (fromTag == PhotoFragFromTag.FROM_LZGD_TASK) {

                    if (showMedia.getType() == 5  || showMedia.getType() == 7|| showMedia.isCloud()) {
                        ((MainActivity) getActivity()).pageManager.getDailyTaskPrjTbDetail().setBottomActionVisiable(false, false);
                    } else {
                        ((MainActivity) getActivity()).pageManager.getDailyTaskPrjTbDetail().setBottomActionVisiable(true, true);
                    }
                }

            }
        });
    }

    /**
     * 动态注册消息接收器
     */
    private void registOnActivityResultReceiver() {
        // RECEIVER_NOT_EXPORTED limits delivery to broadcasts from this app; the receiver only
        // forwards results to onActivityResult.
        activityResultReceiver = new RealPhotoFragment.ActivityResultReceiver();
        ContextCompat.registerReceiver(getActivity(), activityResultReceiver,
                new IntentFilter("com.leader.activity_for_result"), ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    /**
     * Downloads the full-size server file for the item open in the pager, records its local path,
     * and refreshes both lists. It refuses without an online login or a network connection. The
     * tapped button is hidden while the work runs and shown again on any failure.
     */
    private void saveOrgImg(View view) {
        if (!mApp.isOnlineLogin()) {
            ToastUtil.showMsg(mContext, "离线登录状态，不支持使用该功能!");
            return;
        }

        if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
            return;
        }

        view.setVisibility(View.GONE);
        // The item is captured now, so paging while the download runs does not change which media
        // gets the file.
        final Media target = showMedia;
        ThreadUtil.runOnSubThreadC(new Runnable() {
            @Override
            public void run() {
                // Files go under USER_PATH/gallery/media/<galleryOrDailyTaskId>; type 3 gets .mp3,
                // type 2 .mp4 and every other type .jpg.
                String galleryDir = SurveyApp.USER_PATH + File.separator + "gallery" + File.separator + "media"
                        + File.separator + target.getGalleryOrDailyTaskId();
                int type = target.getType();
                String suffix = null;
                switch (type) {
                    case 3:
                        suffix = ".mp3";
                        break;
                    case 2:
                        suffix = ".mp4";
                        break;
                    default:
                        suffix = ".jpg";
                        break;
                }

                // The name adds the current milliseconds to the gallery or task id; for example,
                // id g1 at 123 ms with type 2 gives g1_123.mp4.
                String picName = target.getGalleryOrDailyTaskId() + "_" + System.currentTimeMillis() + suffix;
                final Runnable runnable;
                if (mApp.getSurveyLogic().downloadFile(target.getServerpath(), picName, galleryDir, error)) {
                    target.setLocalPath(galleryDir + File.separator + picName);
                    // The local path is set before the DAO save so that the stored record points
                    // at the new file; if the save fails, the in-memory object keeps the path but
                    // the lists are not refreshed.
                    if (TaskDao.getInstance(mContext).saveMediaToDb(target, null, false, error)) {
                        runnable = new Runnable() {
                            @Override
                            public void run() {
                                // The target may be a different object from the listed items, so
                                // setLocalPathById is applied to both lists before the adapters
                                // redraw.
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

                                view.setVisibility(View.VISIBLE);
                            }
                        };
                    }
                } else {
                    runnable = new Runnable() {
                        @Override
                        public void run() {
                            ToastUtil.showMsgInCenterLong(mContext, "下载失败！" + error.toString());

                            view.setVisibility(View.VISIBLE);
                        }
                    };
                }
                ThreadUtil.runOnUiThread(runnable);
            }
        });
    }

    /**
     * 摄影机数据以及本地数据库
     * @param fly
     */
    private void setFlyResult(FlyResult fly) {

        // Copies id, gallery id, view URL and format from one drone result into the single
        // mediaFlyResult field; a null result changes nothing.
        if (fly == null) return;
        mediaFlyResult.setId(fly.getId());
        mediaFlyResult.setGalleryOrDailyTaskId(gallery.getId());
        mediaFlyResult.setFlyViewUrl(fly.getViewurl());
        mediaFlyResult.setFlyFormat(fly.getFormat());
    }

    /**
     * 摄影机数据以及本地数据库
     * @param flys
     */
    private void setFlyResults(List<FlyResult> flys) {
        // Turns drone results into Media items in mediaFlyResults, storing jpg results as type 5
        // and mp4 results as type 7. A result with tilestate 2 becomes a type 4 3D item whatever
        // its format, with its tile URL and state 99. Known 3D items keep their stored state only
        // when their archive or folder is still on disk; otherwise they are reset to not
        // downloaded. An empty or null input leaves the list empty.
        mediaFlyResults.clear();
        if (CollectionUtil.isEmpty(flys)) return;
        for (FlyResult f: flys) {
            Media m = new Media();
            m.setId(f.getId());
            m.setGalleryOrDailyTaskId(gallery.getId());
            // The tag string becomes typeType, with 0 when it cannot be parsed.
            m.setTypeType(StringUtil.getInt(f.getTag(),0));
            m.setTime(f.getPssj());
            m.setFlyViewUrl(f.getViewurl());
            m.setFlyFormat(f.getFormat());
            m.setLat(f.getLatitude());
            m.setLon(f.getLongitude());
            m.setAzimuth(f.getPsjd());
            m.setVideorecord(f.getVideorecord());
            m.setYuntai(f.getPsfyj());
            m.setAltitude(f.getPsgd());

            // Images and videos are marked applied and stored in the database before handleMedia
            // runs on them.
            if ("jpg".equals(m.getFlyFormat())) { //图片
                m.setType(5);
                m.setApplied(true);
                TaskDao.getInstance(mContext).saveMediaToDb(m, gallery, false, error);
                TaskDao.getInstance(mContext).handleMedia(m);
            } else if("mp4".equals(m.getFlyFormat())) { //mp4转视频
                m.setType(7);
                m.setApplied(true);
                TaskDao.getInstance(mContext).saveMediaToDb(m, gallery, false, error);
                TaskDao.getInstance(mContext).handleMedia(m);
            }


            // The 3D branch runs after the format branch, so a 3D result's type ends up 4 in
            // memory even if it was just stored as 5 or 7.
            if (f.getTilestate()==2){ //3d
                //设置3d状态
                m.set_3DdownLoadUrl(f.getTileurl());
                m.set_3DdataLoadState(99);
                m.setType(4);
                boolean hasLocalFile = false;
                // When hasGallery reports the id, addMedia is called with the media first, so
                // whatever state it puts on m decides the checks that follow.
                if (TaskDao.getInstance(mContext).hasGallery(m.getId())) {
                    TaskDao.getInstance(mContext).addMedia(m.getId(), m);

                    if (m.get_3DdataLoadState()== 98){
                        m.setFlyNeedProgrees(true);
                    }
                    // A non-zero downloaded size counts as earlier progress; it is kept only if
                    // <id>.rar or the <id> folder still exists.
                    if (m.get_3DdownSize()!=0){ //下载过  判断是否存在rar
                        File floder =  new File(SurveyApp._3DTITLE_PATH,m.getId() +".rar");
                        File floder2 =  new File(SurveyApp._3DTITLE_PATH+File.separator+m.getId());
                        hasLocalFile = floder.exists() || floder2.exists();
                    }
                    // Without local files the item goes back to state 99 with zip state 0, so the
                    // next tap downloads from scratch.
                    if (!hasLocalFile){
                         m.set_3DdownLoadUrl(f.getTileurl());
                         m.set_3DdataLoadState(99);
                         m.set_3DzipState(0);
                    }
                } else {
                    // A 3D item not yet known is marked applied and stored with its initial state
                    // 99.
                    m.setApplied(true);
                    TaskDao.getInstance(mContext).saveMediaToDb(m, gallery, false, error);
                }
                // already downloaded 3D data keeps its stored state
                if (!hasLocalFile) {
                    TaskDao.getInstance(mContext).saveMedia(m);
                }
            }


            // Every result is kept, whether or not its format matched, and initDatas decides where
            // each one is shown.
            mediaFlyResults.add(m);
        }
    }

    /**
     * Annotated for the CAMERA permission with code 122, which matches
     * onTakeMediaPermissionCancel; the body goes on to the audio-permission step.
     */
    @Permission(value = Manifest.permission.CAMERA, requestCode = 122)
    private void takeMedias() {
        getAudioPermission();

    }

    @PermissionCancel(rquestCode = 122)
    public void onTakeMediaPermissionCancel() {
        ToastUtil.showMsg(mContext, "请在设置中打开拍照权限，否则该功能无法使用！");
    }

    @Permission(requestCode = 12, value = Manifest.permission.RECORD_AUDIO)
    public void getAudioPermission() {
        // Opens the in-app camera with the gallery's folder, id, name, business id, task state,
        // map type and current drone count.
        Intent intent = new Intent(getActivity(), SelfCameraActivity.class);

        intent.putExtra("gallery_dir", SurveyApp.USER_PATH + File.separator + "gallery");
        intent.putExtra("from_task", fromTag);
        intent.putExtra("isRecordMode", false);
        intent.putExtra("gallery_id", gallery.getId());
        String galleryName = gallery.getGalleryName();
        // For business id 7 the camera gets the gallery's tbbh instead of its name.
        galleryName = "7".equals(gallery.getBizid()) ? gallery.getTbbh() : galleryName;
        intent.putExtra("gallery_name", galleryName);
        intent.putExtra("map_type", ((MainActivity) getActivity()).getMapType());
        intent.putExtra("biz_id", gallery.getBizid());
        intent.putExtra("task_state", gallery.getTaskState());
        intent.putExtra("drone_num", mediaFlyResults.size());
        // The request code is repeated as an extra so that a result sent back as a broadcast can
        // be matched by ActivityResultReceiver.
        intent.putExtra("request_code", TAKE_MEDIO);

        startActivityForResult(intent, TAKE_MEDIO);
    }

    @PermissionDenied
    public void onDenied() {
    }

    @PermissionCancel(rquestCode = 12)
    public void videoCancel() {
        ToastUtil.showMsg(mContext, "请打开该权限,否则无法进行录制视频!");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // After a capture, only a result carrying data and isAdd true (true when absent) reloads
        // the lists and asks the host detail page to refresh its layers and nav icon; a result
        // without data does nothing.
        if (requestCode == TAKE_MEDIO) { //拍照后
            if (resultCode == Activity.RESULT_OK) {
                boolean isAdd = true;
                if (data != null) {
                    isAdd = data.getBooleanExtra("isAdd", true);
                    if (isAdd) {
                        haveChange = true;
                        initDatas();
                        if (fromTag.equals(PhotoFragFromTag.FROM_SNAP)) {
                            ((MainActivity) getActivity()).pageManager.getSnapDetailMgr().refreshLayerDatas(true);
                            ((MainActivity) getActivity()).pageManager.getSnapDetailMgr().refreshNavIcon();
                        } else if (fromTag == PhotoFragFromTag.FROM_TASK || fromTag == PhotoFragFromTag.FROM_LZGD_TASK) {
                            ((MainActivity) getActivity()).pageManager.getDailyTaskPrjTbDetail().refreshLayerDatas(true);
                            ((MainActivity) getActivity()).pageManager.getDailyTaskPrjTbDetail().refreshNavIcon();
                        }
                    }
                }
            }
        } else if (requestCode == SHOW_VIDEO) {
            if (resultCode == Activity.RESULT_OK) {
                // A SHOW_VIDEO result with isDel true opens the normal delete dialog for
                // showMedia, and haveChange is set before the user confirms.
                if (data != null) {
                    boolean isDel = data.getBooleanExtra("isDel", false);
                    if (isDel) {
                        haveChange = true;
                        onDelPhotoClick();
                    }

                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPhotoClick() {
        // Returns from the pager to the grid and clears the host's marker by passing an empty id.
        mediasRecycler.setVisibility(View.VISIBLE);
        showLayout.setVisibility(View.GONE);

        if (fromTag == PhotoFragFromTag.FROM_SNAP) {
            ((MainActivity) getActivity()).pageManager.getSnapDetailMgr().setSnapSaveBtVisiable(true);
            ((MainActivity) getActivity()).pageManager.getSnapDetailMgr().setArrowMSEL("");
        } else if (fromTag == PhotoFragFromTag.FROM_TASK||fromTag==PhotoFragFromTag.FROM_LZGD_TASK) {
            ((MainActivity) getActivity()).pageManager.getDailyTaskPrjTbDetail().setSnapSaveBtVisiable(true);
            ((MainActivity) getActivity()).pageManager.getDailyTaskPrjTbDetail().setArrowMSEL("");
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Order matters: initView finds the views, initRecycler creates mediaAdapter,
        // initPagerAdapter needs viewImgVp, and initDatas fills the lists and notifies both
        // adapters.
        rootView = inflater.inflate(R.layout.fragment_real_photo, container, false);
        mContext = getActivity();
        // A receiver is registered each time the view is created and removed in onDestroyView.
        registOnActivityResultReceiver();

        initView();
        initRecycler();
        initPagerAdapter();
        initDatas();
        return rootView;
    }

    /**
     * Drone photos (type 5) and cloud items are refused before the dialog. With no open item the
     * dialog still appears, but confirming does nothing.
     */
    @Override
    public void onDelPhotoClick() {//删除照片
        if(showMedia!=null){
            if(showMedia.getType()==5){
                ToastUtil.showMsg(mContext,"无人机照片不支持删除!");
                return;
            }
            else if(showMedia.isCloud()){
                ToastUtil.showMsg(mContext,"不能删除云端的照片!");
                return;
            }
        }

        HighlightMessageDialog dialog = new HighlightMessageDialog(mContext, null, "确定删除吗？",
                2);
        dialog.setListener(new HighlightMessageDialog.HighlightDialogListener() {
            @Override
            public void onNegativeClick(HighlightMessageDialog dialog) {
                dialog.dismiss();
            }

            @Override
            public void onPositiveClick(HighlightMessageDialog dialog) {
                dialog.dismiss();
                if (showMedia != null) {
                    ThreadUtil.runOnSubThreadC(new Runnable() {
                        @Override
                        public void run() {
                            // Cloud items are deleted through the survey logic and local items
                            // through TaskDao with the gallery and two flags, one fixed true and
                            // one that is false when the gallery type is 908.
                            if(showMedia.isCloud()){
                                bDel=mApp.getSurveyLogic().deleteCloudMediaById(showMedia.getId(),error);
                            }
                            else {//删除本地有的
                                bDel = TaskDao.getInstance(mContext).deleteMediaById(showMedia.getId(), gallery, gallery.getId(), true, gallery.getGalleryType() != 908, error);
                            }

                            ThreadUtil.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (!bDel) {
                                        //删除失败
                                        Toast.makeText(mContext, error.toString(), Toast.LENGTH_SHORT).show();
                                    } else {
                                        // The item is dropped from all four lists, so a later
                                        // cloud show or page change cannot bring it back.
                                        medias.remove(showMedia);
                                        noTakePicMedias.remove(showMedia);
                                        cloudMedias.remove(showMedia);
                                        photos.remove(showMedia);

                                        showMedia = null;
                                        mediaAdapter.notifyDataSetChanged();
                                        // A new adapter is set instead of notifying, because
                                        // PagerAdapter's default getItemPosition keeps pages that
                                        // are already built.
                                        photoAdapter = new PhotoPagerAdapter(noTakePicMedias);
                                        viewImgVp.setAdapter(photoAdapter);

                                        mediasRecycler.setVisibility(View.VISIBLE);
                                        showLayout.setVisibility(View.GONE);

                                        // Each host branch restores the save button and refreshes
                                        // layers and icons; haveChange is set except in the LZGD
                                        // branch when isApply is true.
                                        if (fromTag.equals(PhotoFragFromTag.FROM_SNAP)) {
                                            ((MainActivity) getActivity()).pageManager.getSnapDetailMgr().setSnapSaveBtVisiable(true);
                                            if (fromTag != PhotoFragFromTag.FROM_LZGD_TASK || !isApply) {
                                                haveChange = true;
                                            }
                                            ((MainActivity) getActivity()).pageManager.getSnapDetailMgr().refreshLayerDatas(false);
                                            ((MainActivity) getActivity()).pageManager.getSnapDetailMgr().refreshNavIcon();
                                        } else if (fromTag == PhotoFragFromTag.FROM_TASK) {
                                            ((MainActivity) getActivity()).pageManager.getDailyTaskPrjTbDetail().setSnapSaveBtVisiable(true);
                                            if (fromTag != PhotoFragFromTag.FROM_LZGD_TASK || !isApply) {
                                                haveChange = true;
                                            }
                                            ((MainActivity) getActivity()).pageManager.getDailyTaskPrjTbDetail().refreshLayerDatas(false);
                                            ((MainActivity) getActivity()).pageManager.getDailyTaskPrjTbDetail().refreshNavIcon();
                                        } else if (fromTag == PhotoFragFromTag.FROM_LZGD_TASK) {
                                            ((MainActivity) getActivity()).pageManager.getDailyTaskPrjTbDetail().setSnapSaveBtVisiable(true);
                                            if (fromTag != PhotoFragFromTag.FROM_LZGD_TASK || !isApply) {
                                                haveChange = true;
                                            }
                                            ((MainActivity) getActivity()).pageManager.getDailyTaskPrjTbDetail().refreshLayerDatas(false);
                                            ((MainActivity) getActivity()).pageManager.getDailyTaskPrjTbDetail().refreshNavIcon();
                                        }
                                    }
                                }
                            });
                        }
                    });
                }
            }
        });
        // The dialog is sized after it is shown.
        dialog.show();
        dialog.setSize(0.85, 0.22);
    }


    /**
     * Public entry point for rebuilding both lists from the gallery.
     */
    public void refreshData() {
        initDatas();
    }

    @Override
    public void onSavePhotoClick() {
        // Copies the open item's local file into SAVE_MEDIAS_PATH under the same name. Drone
        // photos and cloud items are refused with a toast; an empty local path or a missing file
        // does nothing and shows no message.
        if (showMedia != null) {
            try {
                if (showMedia.getType() == 5) {
                    ToastUtil.showMsg(mContext, "无人机照片不支持保存本地!");
                    return;
                }
                else if(showMedia.isCloud()){
                    ToastUtil.showMsg(mContext, "云端照片不支持保存!");
                    return;
                }
                if (TextUtils.isEmpty(showMedia.getLocalPath())) {

                } else {
                    File file = new File(showMedia.getLocalPath());
                    if (file.exists()) {
                        //复制媒体文件到指定文件
                        boolean isCopySuccess = FileUtil.copyFile(file.getParent(), file.getName(), SurveyApp.SAVE_MEDIAS_PATH, file.getName(), null, error);
                        // The scan broadcast asks the media scanner to index the copied file so
                        // that it shows up in the device's own media apps.
                        String toast = "保存成功！";
                        if (!isCopySuccess) {
                            toast = "保存失败：" + error;
                        } else {
                            Uri uri;
                            Intent scannerIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                            uri = Uri.fromFile(new File(SurveyApp.SAVE_MEDIAS_PATH, file.getName()));
                            scannerIntent.setData(uri);
                            getActivity().sendBroadcast(scannerIntent);
                        }
                        ToastUtil.showMsg(mContext, toast);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(mContext, "保存出错", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The receiver field is not cleared here; the next onCreateView replaces it with a new
        // one.
        if (activityResultReceiver != null) {
            getActivity().unregisterReceiver(activityResultReceiver);
        }
    }

    @Override
    public boolean checkChange() {
        // Stays true until the host calls resetChange, so several changes read as one.
        return haveChange;
    }

    @Override
    public void resetChange() {
        haveChange = false;
    }

    @Override
    public void onScrollChange() {
        // Fits the pager area to the scroll layout: full size when CLOSED, and exitOffset minus
        // maxOffset tall when OPENED, for example 1200 − 300 = 900 pixels. Any other status leaves
        // the size unchanged.
        if (scrollLayout == null||showLayout==null) return;
        ViewGroup.LayoutParams params = scrollLayout.getLayoutParams();
        if (scrollLayout.getCurrentStatus() == ScrollLayout.Status.CLOSED) {
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) showLayout.getLayoutParams();
            lp.width = RelativeLayout.LayoutParams.MATCH_PARENT;
            lp.height = RelativeLayout.LayoutParams.MATCH_PARENT;
            showLayout.setLayoutParams(lp);
        } else if (scrollLayout.getCurrentStatus() == ScrollLayout.Status.OPENED) {
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) showLayout.getLayoutParams();
            lp.width = RelativeLayout.LayoutParams.MATCH_PARENT;
            lp.height = scrollLayout.exitOffset - scrollLayout.maxOffset;
            showLayout.setLayoutParams(lp);
        }
    }

    /**
     * Pager over the list it is given; it keeps that list, not a copy, so edits to noTakePicMedias
     * show after notifyDataSetChanged.
     */
    class PhotoPagerAdapter extends PagerAdapter {
        private List<Media> mediaList;

        public PhotoPagerAdapter(List<Media> list) {
            mediaList = list;
        }

        @Override
        public int getCount() {
            // A null list reports no pages.
            return mediaList == null ? 0 : mediaList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view == o;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            // Builds a page by type: type 1 becomes a zoomable photo, types 2 and 7 a video
            // player, type 5 a watermarked drone photo; other types get no page view.
            final Media m = mediaList.get(position);
            View v = null;
            if (m.getType() == 1) {
                v = LayoutInflater.from(mContext).inflate(R.layout.item_pager_type_photo_layout, null);
                PhotoView imgView = (PhotoView) v.findViewById(R.id.photo_view);
                TextView saveImgTv = v.findViewById(R.id.save_img);

                ImageView iv_photo_cloud = v.findViewById(R.id.iv_photo_cloud);
                if (m.isCloud()){
                    iv_photo_cloud.setVisibility(View.VISIBLE);
                }else {
                    iv_photo_cloud.setVisibility(View.GONE);
                }

                // Photo URL: in online preview the download URL, resized to height 200 when it
                // contains obs; for cloud items the download URL or else the server path,
                // unresized; otherwise the local file, or the resized server path with a button to
                // fetch the original.
                String url = "";
                if (mIsOnlinePreview) {
                    url = m.getDownloadUrl();
                    //压缩
                    if (url.contains("obs")) {
                        url += String.format("?x-image-process=image/resize,m_fixed,h_200");
                    }
                    saveImgTv.setVisibility(View.GONE);
                } else {

                    if (m.isCloud()){
                        if (TextUtils.isEmpty(m.getDownloadUrl())) {
                            url = m.getServerpath() ;
                        } else {
                            url = m.getDownloadUrl();
                        }
                        saveImgTv.setVisibility(View.GONE);
                    }
                    else
                    if (TextUtils.isEmpty(m.getLocalPath())) {
                        //显示压缩图
                        url = m.getServerpath();
                        //压缩
                        if (url.contains("obs")) {
                            url += "?x-image-process=image/resize,m_fixed,h_200";
                        }

                        // The button shows the size, for example 查看原图（512K） for a media size of
                        // 512, and calls saveOrgImg.
                        saveImgTv.setVisibility(View.VISIBLE);
                        saveImgTv.setText("查看原图（" + m.getMediaSize() + "K）");
                    } else {
                        url = m.getLocalPath();
                        saveImgTv.setVisibility(View.GONE);
                    }
                }

                saveImgTv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        saveOrgImg(view);
                    }
                });

                Glide.with(getActivity()).load(url)
                        .apply(new RequestOptions().placeholder(R.drawable.default_pic).error(R.drawable.error_pic))
                        .into(imgView);
            } else if (m.getType() == 2 || m.getType() == 7) {
                // Type 7 drone videos set a different player type on the same layout.
                v = LayoutInflater.from(getActivity()).inflate(R.layout.item_video, null);
                final NiceVideoPlayer nicePlayer = (NiceVideoPlayer) v.findViewById(R.id.nice_video_player);
                if (m.getType() == 7) {
                    nicePlayer.setPlayerType(111);
                }
                TxVideoPlayerController controller = new TxVideoPlayerController(getActivity());
                controller.setTitle("视频");
                controller.setLenght(m.getTimeLength());
                final String mId = m.getId();
                // Pages next to the current one are also built, so progress is passed to the host
                // only while the pager is visible and this page is the current one.
                controller.setVideoPlayProgressListener(new VideoPlayProgressListener() {
                    @Override
                    public void progress(int progress) {
                        if (showLayout.getVisibility() != View.GONE) {
                            if (viewImgVp.getCurrentItem()==position) {
                                if (fromTag == PhotoFragFromTag.FROM_SNAP) {
                                    ((MainActivity) getActivity()).pageManager.getSnapDetailMgr().updateVideoMSEL(mId, progress);
                                }
                                else if (fromTag == PhotoFragFromTag.FROM_TASK || fromTag == PhotoFragFromTag.FROM_LZGD_TASK) {
                                    ((MainActivity) getActivity()).pageManager.getDailyTaskPrjTbDetail().updateVideoMSEL(mId, progress);
                                }
                            }
                        }
                    }
                });
                String url = "";
                // Like the photo page: online download URL, cloud download URL or server path,
                // otherwise local file or server path.
                if (mIsOnlinePreview) {
                    url = m.getDownloadUrl();
                } else {
                    if (m.isCloud()){
                        if (!TextUtils.isEmpty(m.getDownloadUrl())) {
                            url = m.getDownloadUrl();
                        } else {
                            url = m.getServerpath();
                        }
                    } else {
                        if (!TextUtils.isEmpty(m.getLocalPath())) {
                            url = m.getLocalPath();
                        } else {
                            url = m.getServerpath();
                        }
                    }
                }


                // Drone videos use their view URL for both the cover and playback, replacing the
                // URL chosen above.
                if (m.getType() == 7) {
                    url = m.getFlyViewUrl();
                    Glide.with(getActivity()).load(url).apply(new RequestOptions().placeholder(R.drawable.default_pic_with_tips)).into(controller.imageView());
                }
                else {
                    Glide.with(getActivity()).load(url).apply(new RequestOptions().placeholder(R.drawable.default_pic)).into(controller.imageView());
                }

                nicePlayer.setController(controller);
                nicePlayer.setUp(mApp, url, null);
            }
            else if (m.getType() == 5) {
                //水印
                //无人机

                ImageView photoView = new PhotoView(mContext);
                // A type 5 page is a bare PhotoView. With no view URL the model is null, so Glide
                // shows the error picture.
                v = photoView;
                String url = null;
                if (!TextUtils.isEmpty(m.getFlyViewUrl())) {
                    url = m.getFlyViewUrl();
                }
                String waterStr = getWaterStr(m);
                // The watermark text comes from getWaterStr and is drawn at size 15 by the
                // transform.
                WaterMarkTransform wt = new WaterMarkTransform(getActivity(), true, waterStr);
                wt.setTextSize(15.0F);

                Glide.with(getActivity())
                        .load(url)
                        .apply(new RequestOptions().transform(wt).placeholder(R.drawable.default_pic_with_tips).error(R.drawable.error_pic))
                        .into(photoView);
            }
            else {
                return null;
            }
            container.addView(v);
            return v;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Pages are added to the container in instantiateItem, so they are removed here.
            container.removeView((View) object);
        }
    }

    class ActivityResultReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            // -9876 marks an absent extra; only broadcasts with both codes are forwarded.
            int requestCode = intent.getIntExtra("request_code", -9876);
            int resultCode = intent.getIntExtra("result_code", -9876);
            if (requestCode != -9876 && resultCode != -9876) {
                onActivityResult(requestCode, resultCode, intent);
            }
        }
    }

    /**
     * Shows or hides cloud media in both lists. Hiding removes the cached items; showing reuses a
     * non-empty cache or fetches from the server, keeping only types 1 and 2 whose ids are not
     * already listed. Items are inserted before the last grid entry, the cloud tile. It does
     * nothing in online preview.
     */
    public synchronized void zoomCloudMedia(boolean isShow){
        if (mIsOnlinePreview)
            return;

        // Hiding takes the cloud items out of the grid and the pager but keeps cloudMedias.
        // Showing them again uses the cache and makes no new request.
        if(!isShow){//不显示云端照片，需要从显示列表中删除
            // removeAll uses equals, so only the objects from cloudMedias are removed from the
            // lists.
            medias.removeAll(cloudMedias);
            noTakePicMedias.removeAll(cloudMedias);
            showCloud = false;
            mediaAdapter.notifyDataSetChanged();photoAdapter.notifyDataSetChanged();
            return;
        }

        if(cloudMedias!=null && cloudMedias.size()>0){
            if(showCloud){
                return; // 判断查看是否已经加载云端照片，避免不该调用的时候，被执行
            }
            showCloud = true;
            // Removing before appending keeps the pager list from holding two copies of the same
            // cloud item.
            medias.addAll(medias.size()-1,cloudMedias);
            noTakePicMedias.removeAll(cloudMedias);
            noTakePicMedias.addAll(cloudMedias);
            mediaAdapter.notifyDataSetChanged();photoAdapter.notifyDataSetChanged();
        }
        else{ // 网络上拉取数据
            // A fetch needs an online login and a network connection; without them the cache stays
            // empty and the lists are unchanged.
            if (!mApp.isOnlineLogin()) {
                ToastUtil.showMsg(mContext, "离线登录状态，不支持使用该功能!");
                return;
            }

            if (!ConnectUtil.isNetworkConnected(mContext)) {
                ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
                return;
            }

            if(cloudMedias==null)
                cloudMedias = new ArrayList<>();
            else
                cloudMedias.clear();

            if(mProgress==null) {
                mProgress = new ProgressDialog(mContext);
                mProgress.setCanceledOnTouchOutside(false);
                mProgress.setCancelable(false);
            }

            // The dialog blocks interaction until the fetch result is posted back to the UI
            // thread.
            mProgress.setTitle("请稍候..");
            mProgress.show();

            ThreadUtil.runOnSubThreadC(new Runnable() {
                @Override
                public void run() {
                    String id =gallery.getId();
                    List<Media> mes = new ArrayList<>();
                    // The result is read on the worker and handed to the UI runnable, which
                    // touches the lists and the dialog.
                    boolean isOk = mApp.getSurveyLogic().getCloudMediaByTbId(id,mes,error);

                    ThreadUtil.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (mProgress!=null&&mProgress.isShowing()){
                                mProgress.dismiss();
                            }
                            if(isOk){
                                medias.removeAll(cloudMedias);
                                cloudMedias.clear();

                                // Only photos and videos are kept, and duplicates are dropped by
                                // id. For example, with a local item a and fetched items a, b and
                                // b, only one b is added.
                                for(Media media : mes){
                                    if (media.getType() == 1 || media.getType() == 2) {
                                        //去掉本地已有的、已经在medias中的
                                        boolean isExist = false;
                                        for(Media me : medias){
                                            if(media.getId().equals(me.getId())) {
                                                isExist = true;
                                                break;
                                            }
                                        }
                                        if(isExist)
                                            continue;

                                        for(Media me : cloudMedias){
                                            if(media.getId().equals(me.getId())) {
                                                isExist = true;
                                                break;
                                            }
                                        }
                                        if(isExist)
                                            continue;

                                        ((MainActivity)getActivity()).pageManager.getDailyTaskPrjTbDetail().showMediaLayer(media);
                                        // Each new cloud item is also drawn as a map layer on the
                                        // task detail page, whatever fromTag is.
                                        cloudMedias.add(media);
                                    }
                                }

                                if(cloudMedias.size()!=0){
                                    showCloud = true;
                                    // As above, the new cloud items go in before the trailing
                                    // zoom-cloud tile. As in the cached branch, they are also
                                    // appended to the pager list so that they can be previewed.
                                    medias.addAll(medias.size()-1, cloudMedias);
                                    noTakePicMedias.addAll(cloudMedias);
                                    mediaAdapter.notifyDataSetChanged();photoAdapter.notifyDataSetChanged();
                                }
                                else
                                    ToastUtil.showMsgInCenterLong(mContext, "没有云端照片");
                            }
                            else{
                                ToastUtil.showMsgInCenterLong(mContext, "获取云端照片失败" + error.toString());
                            }
                        }
                    });
                }
            });
        }
    }
}
