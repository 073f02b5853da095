/*
 * Shows the media of one gallery or task record as a four-column grid and as a full-size pager,
 * and lets the user capture, open, delete, save and download items. onCreateView registers a
 * result receiver and finds the views. It then builds the grid adapter and the pager listener, and
 * after that initDatas fills two lists: medias, the grid list with capture tiles at the front and
 * the cloud tile last, and noTakePicMedias, the pager list that PhotoPagerAdapter holds by
 * reference. Drone results and cloud media are fetched on worker threads, merged into both lists
 * on the UI thread, and followed by notifyDataSetChanged on both adapters. 3D model archives pass
 * through download and unpack states that are stored on the Media, persisted through TaskDao and
 * redrawn through updataAdapter, while camera results return through onActivityResult or through a
 * broadcast that ActivityResultReceiver forwards to it.
 */
package com.garralin.cloudquery_leader.dailytask.fragment;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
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

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.RequestOptions;
import com.garralin.cloudquery_gansu.R;
import com.garralin.cloudquery_leader.MainActivity;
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
import com.wenld.multitypeadapter.CommonAdapter;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;

import app.db2.TaskDao;
import app.download.DownloadCallback;
import app.download.FileDownloader;

import app.util.WaterMarkTransform;

import app.recycler.ItemViewHolder;
import io.reactivex.android.schedulers.AndroidSchedulers;

/**
 * Meant to be built through the five-argument constructor, which supplies the app, the scroll
 * panel, the gallery, the preview mode and the caller tag. The no-argument constructor leaves all
 * of these unset, and with gallery null initDatas loads nothing. fromTag picks which page manager,
 * snap detail or task detail, receives arrow, bottom-action and layer updates, and every such call
 * casts getActivity() to MainActivity.
 */
public class OverseeRealPhotoFragment extends BasePhotoFragment {
    private View rootView;
    private Context mContext;
    private PhotoPagerAdapter photoAdapter;
    private CommonAdapter mediaAdapter;
    private final int REQUEST_PICK_IMAGE = 2;
    /**
     * Set to true after a capture result, after a delete, and after a delete request coming back
     * from the video screen. checkChange reports it and resetChange clears it, so the host can
     * tell whether this record's media changed.
     */
    private boolean haveChange;

    private RecyclerView mediasRecycler;//多媒体列表
    /**
     * Grid list in display order: the before and after capture tiles first, then local or online
     * media, drone results and any shown cloud items, with zoomCloudMedia as the final cell. Cloud
     * inserts use medias.size() - 1, which relies on the cloud tile being last.
     */
    private List<Media> medias = new ArrayList<>();//多媒体合集
    private List<Media> photos = new ArrayList<>();//纯照片合集
    /**
     * Pager list holding the grid items that can be viewed full size, without the capture tiles or
     * the cloud tile. PhotoPagerAdapter keeps this very list, so a pager index equals an index
     * here; onPageSelected and the arrow handlers rely on that when they call get and indexOf.
     */
    private List<Media> noTakePicMedias = new ArrayList<>();//不包含‘拍照’的多媒体合集

    private RelativeLayout showLayout;//展示的布局
    private PhotoView showImg;//展示的图片
    private ImageView leftImg;//切换上一张照片的图标
    private ImageView rightImg;//切换下一张照片的图标
    private ViewPagerFix viewImgVp ;//照片展示的vp

    //拍照的媒体对象
    private Media takeMedia = new Media();
    /**
     * Like takeMedia, these are blank placeholder objects. The grid binder and the click handler
     * tell the tiles apart by equals against these fields, and initDatas keeps the capture tiles
     * out of noTakePicMedias so the pager has no page for them.
     */
    private Media takeMediaAfter = new Media();
    private Media takeMediaPlane = new Media();

    private SurveyApp mApp;
    private PhotoFragFromTag fromTag;
    private ScrollLayout scrollLayout;

    private Gallery gallery;//来源的gallery或者网格dailyTask
    /**
     * Created lazily and shared by the 3D download and the cloud fetch. It is non-cancelable, so
     * it closes only when code dismisses it: on the first download progress, on an error, on low
     * space, or when the cloud fetch completes.
     */
    private ProgressDialog mProgress;
    /**
     * Item currently in the full-size view. Delete and save act on it, the arrows step from its
     * index in noTakePicMedias, and a successful delete sets it back to null.
     */
    private Media showMedia;

    /**
     * When true, media come from gallery.getOnlineMediaList() and not from the local database. The
     * capture and cloud tiles are not added, drone and cloud merging is skipped, and images load
     * from download URLs.
     */
    private boolean mIsOnlinePreview;

    public OverseeRealPhotoFragment() {
        super();
    }

    @SuppressLint({"NewApi", "ValidFragment"})
    public OverseeRealPhotoFragment(SurveyApp app, ScrollLayout scrollLayout, Gallery gallery, boolean isOnlinePreview,PhotoFragFromTag fromTag) {
        super();
        mApp = app;
        this.fromTag = fromTag;
        this.scrollLayout = scrollLayout;
        this.gallery = gallery;

        mIsOnlinePreview = isOnlinePreview;
    }


    /**
     * Cache of the last successful cloud fetch. Hiding removes these items from both lists but
     * keeps this cache, so a later show re-inserts them without a network call.
     */
    private List<Media> cloudMedias = new ArrayList<>();//云端照片合集
    /**
     * Placeholder for the tile that toggles cloud media. It is kept as the last grid cell, and
     * tapping it calls zoomCloudMedia(!showCloud).
     */
    private Media zoomCloudMedia = new Media();
    /**
     * True while cloud items are in the lists; it also picks the cloud tile's icon and label.
     * initDatas resets it to false because it rebuilds the lists without any cloud items.
     */
    private boolean showCloud = false;

    /**
     * Result of the delete. It is written on the worker thread and read by the UI runnable that
     * the worker posts afterwards.
     */
    private boolean bDel;
    /**
     * Shared error sink passed to every TaskDao and survey-logic call in this class; its text is
     * appended to the failure toasts.
     */
    private StringBuffer error = new StringBuffer();

    //存放无人机获取的影像数据
    private Media mediaFlyResult = new Media();
    /**
     * Media built from the drone results by setFlyResults and rebuilt on each initDatas outside
     * online preview. It is read on the UI thread to fill the lists, and its size is passed to the
     * camera as drone_num.
     */
    private List<Media> mediaFlyResults = new ArrayList<>();

    /**
     * Request code for the capture screen. Results carrying it arrive either through
     * onActivityResult or through the broadcast receiver.
     */
    private static final int TAKE_MEDIO = 10003;
    /**
     * Request code whose result, when isDel is set, triggers the delete confirmation for the shown
     * item.
     */
    private static final int SHOW_VIDEO = 10004;

    /**
     * Rebuilds both lists for the gallery and swaps in a new pager adapter. It needs mediaAdapter
     * and viewImgVp, so it runs after initView and initRecycler. Outside online preview it then
     * fetches drone results on a worker thread and appends them on the UI thread.
     */
    private void initDatas(){
        if(gallery != null) {
            List<Media> mediaList = new ArrayList<>();
            medias.clear();
            noTakePicMedias.clear();
            photos.clear();
            // The lists are rebuilt without cloud items, so the flag returns to false while
            // cloudMedias keeps its cache for the next show.
            showCloud = false;

            if (mIsOnlinePreview) {
                //在线预览, 直接加载在线的图片视频列表
                if(CollectionUtil.isNotEmpty(gallery.getOnlineMediaList())){
                    for(Media media: gallery.getOnlineMediaList()){
                        // Only types 1 and 2 enter the grid and the pager here, and type 1 also
                        // goes to photos. Any other type in the online list is dropped.
                        if(media.getType() == 1 || media.getType() == 2){
                            medias.add(media);
                            noTakePicMedias.add(media);
                            if(media.getType() == 1){
                                photos.add(media);
                            }
                        }
                    }
                }
            } else {
                //获取多媒体合集
                if (TaskDao.getInstance(getActivity()).loadMediaListByGalleryId(gallery.getId(), mediaList, error)) {
                    // Applies the same filter as the online branch to the media that TaskDao
                    // loaded for this gallery id. If the load fails, the lists stay empty apart
                    // from the tiles added below.
                    for (Media media : mediaList) {
                        if (media.getType() == 1 || media.getType() == 2) {
                            medias.add(media);
                            noTakePicMedias.add(media);
                            if (media.getType() == 1) {
                                photos.add(media);
                            }
                        }
                    }
                } else {
                    Toast.makeText(mContext,"获取多媒体失败："+ error,Toast.LENGTH_SHORT).show();
                }
            }
            // 添加两个拍照按钮和云端照片按钮
            if (!mIsOnlinePreview) {
                // Inserting takeMediaAfter at 0 and then takeMedia at 0 gives the order
                // [takeMedia, takeMediaAfter, media..., zoomCloudMedia], so the before tile comes
                // first.
                medias.add(0, takeMediaAfter);
                medias.add(0, takeMedia);
                medias.add(zoomCloudMedia);
            }
            mediaAdapter.notifyDataSetChanged();
            // A new adapter over the same noTakePicMedias list makes the pager rebuild all its
            // pages. The page listener added in initPagerAdapter stays registered on the
            // ViewPager.
            photoAdapter = new PhotoPagerAdapter(noTakePicMedias);
            viewImgVp.setAdapter(photoAdapter);
            if (!mIsOnlinePreview) {
                // Drone results are fetched off the UI thread. Both runnables built below touch
                // the lists and adapters only after runOnUiThread posts them back.
                ThreadUtil.runOnSubThreadC(new Runnable() {
                    @Override
                    public void run() {
                        final String galleryId = gallery.getId();
                        List<FlyResult> flyResults = new ArrayList<>();
                        Runnable runnable = null;
                        // On a successful fetch, the task's stored data is cleared first, and the
                        // task is flushed when no results came back. Both happen before
                        // setFlyResults writes each result back through TaskDao.
                        if (mApp.getSurveyLogic().getFlyResultsByGalleryId(galleryId, flyResults, error)) {
                            TaskDao.getInstance(mContext).clearTaskData(gallery.getId(), error);
                            if (CollectionUtil.isEmpty(flyResults)) {
                                TaskDao.getInstance(mContext).flushTask(gallery.getId(), error);
                            }

                            // setFlyResults runs here on the worker thread, so its database writes
                            // finish before the UI runnable reads mediaFlyResults.
                            setFlyResults(flyResults);

                            runnable = new Runnable() {
                                @Override
                                public void run() {
                                    // Each drone item is appended after the existing grid items
                                    // and then handed to the caller's page manager, which shows it
                                    // on its media layer.
                                    for (int i = 0; i < mediaFlyResults.size(); i++) {
                                        medias.add(mediaFlyResults.get(i));

                                        Media media = mediaFlyResults.get(i);
                                        // A drone item joins the pager list only if it has a view
                                        // URL and its format is jpg or mp4. A result that
                                        // setFlyResults turned into a 3D model (type 4) stays in
                                        // the grid only.
                                        if (!TextUtils.isEmpty(media.getFlyViewUrl()) && "jpg".equals(media.getFlyFormat())
                                                && media.getType() != 4) {
                                            noTakePicMedias.add(media);
                                        }
                                        if (!TextUtils.isEmpty(media.getFlyViewUrl()) && "mp4".equals(media.getFlyFormat())
                                                && media.getType() != 4) {
                                            noTakePicMedias.add(media);
                                        }
                                        if (fromTag == PhotoFragFromTag.FROM_SNAP) {
                                            ((MainActivity) getActivity()).pageManager.getSnapDetailMgr().showMediaLayer(media);
                                        } else if (fromTag == PhotoFragFromTag.FROM_TASK) {
                                            ((MainActivity) getActivity()).pageManager.getDailyTaskPrjTbDetail().showMediaLayer(media);

                                        }
                                    }

                                    // 移动放大云图按钮
                                    if (medias.contains(zoomCloudMedia)) {
                                        // Removing and re-adding zoomCloudMedia moves the cloud
                                        // tile behind the appended items, so it stays the last
                                        // cell that the cloud inserts count on.
                                        medias.remove(zoomCloudMedia);
                                    }
                                    medias.add(zoomCloudMedia);

                                    mediaAdapter.notifyDataSetChanged();
                                    photoAdapter.notifyDataSetChanged();
                                }
                            };

                        } else {
                            // 如果是获取本地的数据
                            final List<Media> mediaList = new ArrayList<>();
                            // When drone results cannot be fetched, the database list is read
                            // again and only its type 5 and type 4 items are appended. A failed
                            // read returns before any runnable is posted, leaving the lists as
                            // initDatas built them.
                            if (!TaskDao.getInstance(getActivity()).loadMediaListByGalleryId(gallery.getId(), mediaList, error)) {
                                return;
                            }


                            runnable = new Runnable() {
                                @Override
                                public void run() {
                                    for (Media media : mediaList) {
                                        // Type 5 items go to both the grid and the pager. Type 4
                                        // models stay in the grid only, because PhotoPagerAdapter
                                        // builds no page for them.
                                        if (media.getType() == 5) {
                                            medias.add(media);
                                            noTakePicMedias.add(media);
                                        } else if (media.getType() == 4) {
                                            medias.add(media);
                                        }
                                    }

                                    // 移动放大云图按钮
                                    if (medias.contains(zoomCloudMedia)) {
                                        medias.remove(zoomCloudMedia);
                                    }
                                    medias.add(zoomCloudMedia);

                                    mediaAdapter.notifyDataSetChanged();
                                    photoAdapter.notifyDataSetChanged();
                                }
                            };
                        }

                        // runnable is non-null at this point, since both branches above either
                        // assign it or return first.
                        ThreadUtil.runOnUiThread(runnable);
                    }
                });
            }

        }
    }

    /**
     * Creates the first pager adapter and its page listener only when no adapter exists yet. The
     * listener stays on the ViewPager when initDatas or a delete later replaces the adapter.
     */
    private void initPagerAdapter(){
        if(photoAdapter == null) {
            photoAdapter = new PhotoPagerAdapter(noTakePicMedias);
            viewImgVp.setAdapter(photoAdapter);
            viewImgVp.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                    // position is an index into noTakePicMedias, because the adapter pages over
                    // that same list.
                    showMedia = noTakePicMedias.get(position);
                    Log.i("haha", "onPageSelected: "+showMedia.getId());

                    // Tells the owning detail page, by id, which item is now selected.
                    if(fromTag == PhotoFragFromTag.FROM_SNAP){
                        ((MainActivity)getActivity()).pageManager.getSnapDetailMgr().setArrowMSEL(showMedia.getId());
                    }else if(fromTag == PhotoFragFromTag.FROM_TASK){
                        ((MainActivity)getActivity()).pageManager.getDailyTaskPrjTbDetail().setArrowMSEL(showMedia.getId());
                    }

                    // Sets the bottom actions for the selected item. Drone photos (type 5) get
                    // both flags false. Cloud items get the first flag only when the stored user
                    // rname equals the item's rname, and the second flag false. All other items
                    // get both flags true.
                    if (fromTag == PhotoFragFromTag.FROM_SNAP) {

                        if (showMedia.getType() == 5) {//如果是无人机，则不显示‘保存’与‘删除’按钮
                            ((MainActivity) getActivity()).pageManager.getSnapDetailMgr().setBottomActionVisiable(false, false);
                        } else if (showMedia.isCloud()){
                            String rname = (String) SharedPrefrencesUtil.getData(mContext, "user", "rname", "");
                            ((MainActivity) getActivity()).pageManager.getSnapDetailMgr().setBottomActionVisiable(rname.equals(showMedia.getRname()), false);
                        } else {
                            //显示‘保存’与‘删除’按钮
                            ((MainActivity) getActivity()).pageManager.getSnapDetailMgr().setBottomActionVisiable(true, true);
                        }
                    } else if (fromTag == PhotoFragFromTag.FROM_TASK) {

                        if (showMedia.getType() == 5 || showMedia.isCloud()) {
                            if (showMedia.getType() == 5) {//如果是无人机
                                ((MainActivity) getActivity()).pageManager.getDailyTaskPrjTbDetail().setBottomActionVisiable(false, false);
                            } else {
                                String rname = (String) SharedPrefrencesUtil.getData(mContext, "user", "rname", "");
                                ((MainActivity) getActivity()).pageManager.getDailyTaskPrjTbDetail().setBottomActionVisiable(rname.equals(showMedia.getRname()), false);
                            }
                        } else {
                            //显示‘保存’与‘删除’按钮
                            ((MainActivity) getActivity()).pageManager.getDailyTaskPrjTbDetail().setBottomActionVisiable(true, true);
                        }
                    }

                    // Arrow visibility follows the position. With three items, position 0 hides
                    // the left arrow, position 2 hides the right arrow, and position 1 shows both.
                    if(position == 0){
                        leftImg.setVisibility(View.GONE);
                        rightImg.setVisibility(View.VISIBLE);
                    }else if(position == noTakePicMedias.size() - 1){
                        rightImg.setVisibility(View.GONE);
                        leftImg.setVisibility(View.VISIBLE);
                    }else{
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
     * Sets up a four-column grid and its adapter; convert binds one cell and attaches its click
     * handler. The capture tiles and the cloud tile are added here if absent, so the grid has
     * cells before initDatas rebuilds medias.
     */
    private void initRecycler(){
        mediasRecycler.setLayoutManager(new GridLayoutManager(getActivity(),4));
        mediaAdapter = new CommonAdapter<Media>(getActivity(), Media.class, R.layout.item_media_layout) {
            @SuppressLint("SetTextI18n")
            @Override
            protected void convert(ItemViewHolder holder, final Media media, int position) {
                // Makes each cell a square a quarter of the screen wide; for example, a screen
                // 1080 px wide gives cells of 270 by 270 px.
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(DensityUtil.getScreenWidth(getActivity()) / 4,DensityUtil.getScreenWidth(getActivity()) / 4);
                holder.getItemView().setLayoutParams(params);
                ImageView img = (ImageView)holder.getView(R.id.item_img);
                ImageView videoIcon = (ImageView) holder.getView(R.id.video_icon);
                TextView downLodeTv = (TextView)holder.getView(R.id.downlode_tv);
                RelativeLayout layout_3d = (RelativeLayout)holder.getView(R.id._3d_layout);
                TextView progressTv = (TextView)holder.getView(R.id.progress_tv);
                LinearLayout stateLl = (LinearLayout)holder.getView(R.id.state_ll);
                ImageView stateIcon = (ImageView)holder.getView(R.id.state_icon);
                TextView stateTv = (TextView)holder.getView(R.id.state_tv);

                ImageView ivCloud = (ImageView) holder.getView(R.id.iv_cloud);
                TextView tvRName = (TextView) holder.getView(R.id.tv_rname);
                TextView tvDate = (TextView) holder.getView(R.id.tv_date);

                // Cloud items show the cloud badge with the uploader name and the date. Other
                // items hide all three views, which also resets any recycled cell.
                if (media.isCloud()){
                    ivCloud.setVisibility(View.VISIBLE);
                    tvRName.setVisibility(View.VISIBLE);
                    tvDate.setVisibility(View.VISIBLE);
                }else {
                    ivCloud.setVisibility(View.GONE);
                    tvRName.setVisibility(View.GONE);
                    tvDate.setVisibility(View.GONE);
                }
                // Type 4 cells show the 3D model's state. Load states come from the download
                // callbacks: 98 during progress, 97 on success, 91 on cancel, 92 on error, and 99
                // when ready to start. Unpack states come from unZipFile: 95 while running, 94
                // when done, 93 on failure. The download success callback sets 96.
                if(media.getType() == 4){
                    if(media.get_3DdataLoadState() == 99){
                        //可以下载
                        downLodeTv.setVisibility(View.VISIBLE);
                    }else if(media.get_3DdataLoadState() == 98){
                        //正在下载
                        if(layout_3d.getVisibility() != View.VISIBLE) {
                            layout_3d.setVisibility(View.VISIBLE);
                        }
                        // A zero total prints 0% instead of dividing by zero.
                        progressTv.setText(media.get_3DtotalSize() != 0 ? (int)(media.get_3DdownSize() / media.get_3DtotalSize() * 100)+"%" : "0%");
                        Glide.with(mContext).load(R.drawable.play_video_icon).into(stateIcon);
                        stateLl.setVisibility(View.VISIBLE);
                        stateTv.setText("正在下载");
                        downLodeTv.setVisibility(View.GONE);

                        // A model restored in state 98 from an earlier session has flyNeedProgrees
                        // set. If the downloader still lists its URL as active, that transfer is
                        // cancelled; either way it is restarted through downLoadAndShow3D so that
                        // its callbacks update this grid. downLoadAndShow3D clears the flag first,
                        // so later binds of the same row skip this branch.
                        if(media.isFlyNeedProgrees()) {
                            FileDownloader.cancel(media.get_3DdownLoadUrl());
                            //有进度了，说明正在下载中，自动执行下载
                            downLoadAndShow3D(media);
                        }
                    }else if(media.get_3DdataLoadState() == 97 && media.get_3DzipState() == 96){
                        //下载完成
                        layout_3d.setVisibility(View.VISIBLE);
                        progressTv.setText("下载完成");
                        stateLl.setVisibility(View.GONE);
                    }else if(media.get_3DdataLoadState() == 91){
                        //暂停下载
                        layout_3d.setVisibility(View.VISIBLE);
                        progressTv.setText(media.get_3DtotalSize() != 0 ? (int)(media.get_3DdownSize() / media.get_3DtotalSize() * 100)+"%" : "0%");
                        stateIcon.setImageResource(R.drawable.pause_video_icon);
                        stateTv.setText("暂停下载");
                    }else if(media.get_3DdataLoadState() == 97 && media.get_3DzipState() == 95){
                        //正在解压
                        layout_3d.setVisibility(View.VISIBLE);
                        progressTv.setText("正在解压");
                        stateLl.setVisibility(View.GONE);
                    }else if(media.get_3DdataLoadState() == 97 && media.get_3DzipState() == 94){
                        //解压完成
                        layout_3d.setVisibility(View.VISIBLE);
                        progressTv.setText("解压完成");
                        stateLl.setVisibility(View.GONE);

                        //切换布局与完成按钮
                        layout_3d.setVisibility(View.GONE);
                        downLodeTv.setVisibility(View.VISIBLE);
                        downLodeTv.setBackground(mContext.getDrawable(R.drawable.bg_3d_tv_green_shape));
                        downLodeTv.setText("查看");

                    }else if(media.get_3DdataLoadState() == 97 && media.get_3DzipState() == 93){
                        //解压失败
                        layout_3d.setVisibility(View.VISIBLE);
                        progressTv.setText("解压错误");
                        stateLl.setVisibility(View.GONE);
                    }else if(media.get_3DdataLoadState() == 92){
                        //下载失败
                        layout_3d.setVisibility(View.VISIBLE);
                        progressTv.setText("下载错误");
                        stateLl.setVisibility(View.GONE);
                    }

                }else{
                    layout_3d.setVisibility(View.GONE);
                    downLodeTv.setVisibility(View.GONE);
                }

                // options shows the error picture when a load fails, options2 has only a
                // placeholder, and options3 only crops.
                RequestOptions options = new RequestOptions()
                        .placeholder(R.drawable.default_pic_with_tips)
                        .error(R.drawable.error_pic)
                        .centerCrop();
                RequestOptions options2 = new RequestOptions()
                        .placeholder(R.drawable.default_pic_with_tips)
                        .centerCrop();
                RequestOptions options3 = new RequestOptions()
                        .centerCrop();

                // a take tile says what it takes, and the cloud tile what it does, in the cell's word strip
                String takeWord = media.equals(takeMedia) ? "整治前拍照"
                        : media.equals(takeMediaAfter) ? "整治后拍照"
                        : media.equals(takeMediaPlane) ? "航拍"
                        : media.equals(zoomCloudMedia) ? (showCloud ? "收起云端" : "查看云端")
                        : null;
                // showTileWord receives null for ordinary media, which are not tiles.
                showTileWord((TextView) holder.getView(R.id.config_name), takeWord);

                if(media.equals(takeMedia)) {
                    Glide.with(mContext).asBitmap().load(R.drawable.zzq_take_pic6).into(img);
                }else if (media.equals(takeMediaAfter)) {
                    Glide.with(mContext).asBitmap().load(R.drawable.zzh_take_pic6).into(img);
                }else if(media.equals(takeMediaPlane)) {
                    Glide.with(mContext).asBitmap().load(R.drawable.airplane_pic2)
                            .apply(options3).into(img);
                }else if (media.getType() == 7) {//视频
                    if(media.getType() == 7 && "mp4".equals(media.getFlyFormat())) {
                        String videoPath = media.getFlyViewUrl();
                        Glide.with(mContext).asBitmap().load(videoPath)
                                .apply(options3.placeholder(R.drawable.default_pic_with_tips)).into(img);
                    }else{
                        Glide.with(mContext).asBitmap().load(R.drawable.icon_fly_3d_def)
                                .apply(options3).into(img);
                    }
                }else if (media.getType() == 5 || media.getType() == 4 || !TextUtils.isEmpty(media.getFlyViewUrl())) {//无人机照片
                    if(media.getType() == 5 && "jpg".equals(media.getFlyFormat())) {
                        String showImg = media.getFlyViewUrl();
                        // URLs containing obs get a resize query that asks for a fixed thumbnail
                        // 100 px high and 100 px wide.
                        if (showImg.contains("obs")) {
                            showImg += "?x-image-process=image/resize,m_fixed,h_100,w_100";
                        }
                        Glide.with(mContext).asBitmap().load(showImg)
                                .apply(options2)
                                .into(img);
                    }else{
                        Glide.with(mContext).asBitmap().load(R.drawable.icon_fly_3d_def)
                                .apply(options3).into(img);
                    }
                }else if(media.equals(zoomCloudMedia)){
                    // 云端放大按钮
                    if(showCloud){
                        Glide.with(mContext).asBitmap().load(R.drawable.zoom_cloud_pic)
                                .into(img);
                    }else{
                        Glide.with(mContext).asBitmap().load(R.drawable.view_cloud_pic)
                                .into(img);
                    }
                }else{
                    // Source order for ordinary cells: cloud items use the download URL and fall
                    // back to the server path, online preview uses the download URL, and otherwise
                    // the local path wins over the server path. Type 1 obs URLs get a resize query
                    // for a 100 px high thumbnail.
                    String url;
                    if(media.isCloud()){
                        url = media.getDownloadUrl();
                        if(TextUtils.isEmpty(url)){
                            url = media.getServerpath();
                        }
                        if(media.getType() == 1 && url.contains("obs")) {
                            url += "?x-image-process=image/resize,m_fixed,h_100";
                        }
                        Glide.with(mContext).asBitmap().load(url)
                                .apply(options)
                                .into(img);
                        tvRName.setText(media.getRname());
                        // The item's time is read as a millisecond timestamp and printed with the
                        // shared yyyy-MM-dd format.
                        tvDate.setText(TimeUtil.stampToDate(sdf, Long.valueOf(media.getTime())));
                    }else {
                        if(mIsOnlinePreview) {
                            url = media.getDownloadUrl();
                            if (media.getType() == 1 && url.contains("obs")) {
                                url += "?x-image-process=image/resize,m_fixed,h_100";
                            }
                        }else if (!TextUtils.isEmpty(media.getLocalPath())) {
                            url = media.getLocalPath();
                        } else {
                            url = media.getServerpath();
                            if (media.getType() == 1 && url.contains("obs")) {
                                url += "?x-image-process=image/resize,m_fixed,h_100";
                            }
                        }
                        Glide.with(mContext).asBitmap().load(url)
                                .apply(options)
                                .into(img);
                    }
                }

                // Types 2 and 7 are videos, so they get the play icon.
                if (media.getType() == 2 || media.getType() == 7) {
                    videoIcon.setVisibility(View.VISIBLE);
                }else{
                    videoIcon.setVisibility(View.GONE);
                }

                //整治前、整治后标识
                ImageView typeTypeImg = (ImageView)holder.getView(R.id.img_type_type);
                // Before and after badges for photos, videos and drone photos, excluding the
                // placeholder tiles. 101 is the value the before tile passes to the camera and 102
                // the after tile's value. 0 hides the badge, and any other value leaves the badge
                // visible as it was.
                if ((media.getType() == 1 || media.getType() == 2 || media.getType() == 5) && !media.equals(takeMedia) && !media.equals(takeMediaPlane) && !media.equals(takeMediaAfter)) {
                    typeTypeImg.setVisibility(View.VISIBLE);
                    if (media.getTypeType() == 101) {//如果是整治前
                        Glide.with(mContext).load(R.drawable.icon_zzq_circle2).into(typeTypeImg);
                    } else if(media.getTypeType() == 102) {//如果是整治后
                        Glide.with(mContext).load(R.drawable.icon_zzh_circle2).into(typeTypeImg);
                    }else if(media.getTypeType() == 0){
                        typeTypeImg.setVisibility(View.GONE);
                    }
                } else {
                    typeTypeImg.setVisibility(View.GONE);
                }

                // Click handling runs in this order: capture tiles, the drone tile, web-viewed
                // osgb models, and downloadable type 4 models by state. Any other item either
                // toggles the cloud view, if it is the cloud tile, or opens the full-size view.
                img.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (media.equals(takeMedia)) {//拍照
                            // The camera flow starts first. The toast only reports that the CAMERA
                            // permission was not granted at the moment of the tap.
                            takeMedias(101);
                            int checkCallPhonePermission = androidx.core.content.ContextCompat.checkSelfPermission(mContext, Manifest.permission.CAMERA);
                            if (checkCallPhonePermission != PackageManager.PERMISSION_GRANTED) {
                                ToastUtil.showMsg(mContext, "请在设置中打开拍照权限，否则该功能无法使用！");
                            }
                        } else if (media.equals(takeMediaAfter)) {
                            takeMedias(102);
                        } else if (media.equals(takeMediaPlane)) {//拍摄航空照
                            String appId = mApp.getUserName();
                            String appKey;
                            appKey = mApp.getSurveyLogic().getSession();
                            UAVutil.callUAV(mContext, gallery, null);
                        } else if(!TextUtils.isEmpty(media.getFlyViewUrl()) && TextUtils.isEmpty(media.get_3DdownLoadUrl()) && "osgb".equals(media.getFlyFormat()) ){

                            //web 打开模型
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(media.getFlyViewUrl()));
                            startActivity(intent);

                        } else if(media.getType() == 4 && !TextUtils.isEmpty(media.get_3DdownLoadUrl()) ){

                            // Tapping a model that is downloading cancels its transfer, marks it
                            // paused (91) and redraws the grid.
                            if(media.get_3DdataLoadState() == 98){//正在下载，点击暂停

                                FileDownloader.cancel(media.get_3DdownLoadUrl());
                                media.set_3DdataLoadState(91);
                                updataAdapter(media);
                            }else if(media.get_3DdataLoadState() == 99 || media.get_3DdataLoadState() == 91
                                    || media.get_3DdataLoadState() == 92){//准备下载，点击下载

                                if(mProgress == null){
                                    mProgress = new ProgressDialog(mContext);
                                    mProgress.setCanceledOnTouchOutside(false);
                                    mProgress.setCancelable(false);
                                }
                                mProgress.setTitle("请稍后..");
                                mProgress.show();
                                downLoadAndShow3D(media);
                            }else if(media.get_3DdataLoadState() == 97 && media.get_3DzipState() == 94){//可以展示

                                ((MainActivity)getActivity()).pageManager.getDailyTaskPrjTbDetail().hiddenLayout();
                                ((MainActivity)getActivity()).pageManager.get3DTitleShowMgr().showLayout(media, (!TextUtils.isEmpty(gallery.getShape1()) && !gallery.getShape1().equals(""))? gallery.getShape1() : gallery.getShape());

                            }else if(media.get_3DdataLoadState() == 97 && media.get_3DzipState() == 95){//正在解压
                                ToastUtil.showMsg(mContext,"正在解压,请稍后...");
                            }else if(media.get_3DdataLoadState() == 97 && media.get_3DzipState() == 93){//解压失败
                                // After a failed unpack, the archive <id>.rar in the 3D folder is
                                // unpacked again into the folder named by the id. If the state is
                                // not 94 afterwards, map returns null, which RxJava 2 rejects with
                                // a NullPointerException, so the error consumer shows the failure
                                // toast and redraws the cell.
                                Observable.just(media).map(new Function<Media, File>() {
                                    @Override
                                    public File apply(Media media) throws Exception {
                                        File zipFile = new File(SurveyApp._3DTITLE_PATH, media.getId() + ".rar");
                                        File unzipFile = new File(SurveyApp._3DTITLE_PATH + File.separator + media.getId());
                                        unZipFile(zipFile,unzipFile,media);
                                        if(media.get_3DzipState() == 94){
                                            return unzipFile;
                                        }
                                        return null;
                                    }
                                }).compose(RxJavaUtil.<File>transformerToMain())
                                        .subscribe(new Consumer<File>() {
                                            @Override
                                            public void accept(File file) throws Exception {
                                                if(file.exists()){
                                                    ToastUtil.showMsg(mContext,"可以展示");
                                                }
                                            }
                                        }, new Consumer<Throwable>() {
                                            @Override
                                            public void accept(Throwable throwable) throws Exception {
                                                ToastUtil.showMsg(mContext,"解压失败");
                                                updataAdapter(media);
                                            }
                                        });
                            }

                        } else {
                            // Any other cell opens the full-size view at the item's index in
                            // noTakePicMedias. An item missing from that list leaves the pager
                            // where it is, with the index at 0.
                            if (!media.equals(zoomCloudMedia)) {
                                mediasRecycler.setVisibility(View.GONE);
                                showLayout.setVisibility(View.VISIBLE);

                                int postion = 0;

                                //保存当前点击图片的位置
                                for(int i = 0; i < noTakePicMedias.size(); i++){
                                    if(noTakePicMedias.get(i).equals(media)){
                                        if(viewImgVp != null){
                                            postion = i;
                                            viewImgVp.setCurrentItem(postion);
                                        }
                                        break;
                                    }
                                }

                                // Sizes the full-size layout for the current state of the sliding
                                // panel.
                                onScrollChange();

                                showMedia = media;

                                // Arrow rules for the opened item. With a single item both
                                // conditions hold, so both arrows end up hidden.
                                if(postion == 0){
                                    leftImg.setVisibility(View.GONE);
                                    rightImg.setVisibility(View.VISIBLE);
                                }
                                if(postion == noTakePicMedias.size() - 1){
                                    leftImg.setVisibility(View.VISIBLE);
                                    rightImg.setVisibility(View.GONE);
                                    if(postion == 0){
                                        leftImg.setVisibility(View.GONE);
                                    }
                                }

                                String url;
                                // Full-size source: online preview uses the download URL,
                                // non-drone items prefer the local path, drone photos use the view
                                // URL, and the server path is the fallback. Type 1 obs URLs get a
                                // resize query for a 200 px high image.
                                if(mIsOnlinePreview){
                                    url = media.getDownloadUrl();
                                    if(media.getType() == 1 && url.contains("obs")) {
                                        url += "?x-image-process=image/resize,m_fixed,h_200";
                                    }
                                }else if ((media.getType() != 5) && !TextUtils.isEmpty(media.getLocalPath())) {
                                            url = media.getLocalPath();
                                } else if (media.getType() == 5 && !TextUtils.isEmpty(media.getFlyViewUrl())) {
                                    url = media.getFlyViewUrl();
                                } else {
                                    url = media.getServerpath();
                                    if (media.getType() == 1 && url.contains("obs")) {
                                        url += "?x-image-process=image/resize,m_fixed,h_200";
                                    }
                                }

                                RequestOptions options = new RequestOptions()
                                        .placeholder(R.drawable.default_pic_with_tips)
                                        .error(R.drawable.error_pic);
                                // The image is also loaded into the layout's showImg, alongside
                                // the pager page.
                                Glide.with(getActivity()).
                                        load(url)
                                        .apply(options)
                                        .into(showImg);

                                // Applies the bottom-action rules again, here treating types 5 and
                                // 7 both as drone items. It also hides the caller's save button
                                // and sets the caller's arrow selection to this id.
                                if (fromTag == PhotoFragFromTag.FROM_SNAP) {
                                    if (showMedia.getType() == 5 || showMedia.getType() == 7) {//如果是无人机
                                        ((MainActivity) getActivity()).pageManager.getSnapDetailMgr().setBottomActionVisiable(false, false);
                                    } else if (showMedia.isCloud()){
                                        String rname = (String)SharedPrefrencesUtil.getData(mContext,"user","rname","");
                                        ((MainActivity) getActivity()).pageManager.getSnapDetailMgr().setBottomActionVisiable(rname.equals(showMedia.getRname()), false);
                                    } else {
                                        ((MainActivity) getActivity()).pageManager.getSnapDetailMgr().setBottomActionVisiable(true, true);
                                    }
                                    ((MainActivity) getActivity()).pageManager.getSnapDetailMgr().setSnapSaveBtVisiable(false);

                                    ((MainActivity) getActivity()).pageManager.getSnapDetailMgr().setArrowMSEL(media.getId());
                                } else if (fromTag == PhotoFragFromTag.FROM_TASK) {
                                    ((MainActivity) getActivity()).pageManager.getDailyTaskPrjTbDetail().setSnapSaveBtVisiable(false);
                                    ((MainActivity) getActivity()).pageManager.getDailyTaskPrjTbDetail().setArrowMSEL(media.getId());

                                    if (showMedia.getType() == 5 || showMedia.isCloud() || showMedia.getType() == 7) {//如果是无人机或者云端
                                        if (showMedia.getType() == 5 || showMedia.getType() == 7) {//如果是无人机
                                            ((MainActivity) getActivity()).pageManager.getDailyTaskPrjTbDetail().setBottomActionVisiable(false, false);
                                        } else {
                                            String rname = (String) SharedPrefrencesUtil.getData(mContext, "user", "rname", "");
                                            ((MainActivity) getActivity()).pageManager.getDailyTaskPrjTbDetail().setBottomActionVisiable(rname.equals(showMedia.getRname()), false);
                                        }
                                    } else {
                                        //显示‘保存’与‘删除’按钮
                                        ((MainActivity) getActivity()).pageManager.getDailyTaskPrjTbDetail().setBottomActionVisiable(true, true);
                                    }
                                }
                            } else {

                                // 云端放大按钮
                                zoomCloudMedia(!showCloud);
                            }
                        }

                    }
                });

            }
        };
        // Outside online preview, the two capture tiles and the cloud tile are appended if absent.
        // initDatas later rebuilds medias with the capture tiles at the front.
        if(!mIsOnlinePreview) {
            if(!medias.contains(takeMedia)){
                medias.add(takeMedia);
            }
            if(!medias.contains(takeMediaAfter)){
                medias.add(takeMediaAfter);
            }
            if(!medias.contains(zoomCloudMedia)) {
                medias.add(zoomCloudMedia);
            }
        }
        // The adapter is attached only after medias has its tiles.
        mediaAdapter.setItems(medias);
        mediasRecycler.setAdapter(mediaAdapter);

    }

    /**
     * Finds the grid, the full-size layout and the pager, and wires up the arrow buttons. It runs
     * before initRecycler and initPagerAdapter, which use these views.
     */
    private void initView(){
        mediasRecycler = (RecyclerView)rootView.findViewById(R.id.medies_recycler);

        showLayout = (RelativeLayout)rootView.findViewById(R.id.show_layout);
        showImg = (PhotoView)rootView.findViewById(R.id.show_img);
        showImg.setEnabled(true);
        leftImg = (ImageView)rootView.findViewById(R.id.left_img);
        rightImg = (ImageView)rootView.findViewById(R.id.right_img);
        viewImgVp = (ViewPagerFix)rootView.findViewById(R.id.view_img_vp);
        //设置vp不支持左右滑动
        viewImgVp.setSlide(false);

        leftImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Moves one page back; nothing happens on the first page, or when showMedia is not
                // in the list and indexOf gives -1.
                int posYes = noTakePicMedias.indexOf(showMedia);
                if(posYes > 0) {
                    if(posYes < noTakePicMedias.size()) {
                        showMedia = noTakePicMedias.get(posYes - 1);

                        // position equals posYes - 1. setCurrentItem also fires onPageSelected,
                        // which updates the arrows, and the bottom actions are recomputed here
                        // with types 5 and 7 both getting no actions.
                        int position = noTakePicMedias.indexOf(showMedia);
                        viewImgVp.setCurrentItem(position);

                        if (fromTag == PhotoFragFromTag.FROM_SNAP) {
                            if (showMedia.getType() == 5 || showMedia.getType() == 7) {//如果是无人机
                                ((MainActivity) getActivity()).pageManager.getSnapDetailMgr().setBottomActionVisiable(false, false);
                            } else if (showMedia.isCloud()){
                                String rname = (String)SharedPrefrencesUtil.getData(mContext,"user","rname","");
                                ((MainActivity) getActivity()).pageManager.getSnapDetailMgr().setBottomActionVisiable(rname.equals(showMedia.getRname()), false);
                            } else {
                                ((MainActivity) getActivity()).pageManager.getSnapDetailMgr().setBottomActionVisiable(true, true);
                            }
                        } else if (fromTag == PhotoFragFromTag.FROM_TASK) {
                            if (showMedia.getType() == 5 || showMedia.getType() == 7 || showMedia.isCloud()) {//如果是无人机或者云端
                                if (showMedia.getType() == 5 || showMedia.getType() == 7) {//如果是无人机
                                    ((MainActivity) getActivity()).pageManager.getDailyTaskPrjTbDetail().setBottomActionVisiable(false, false);
                                } else {
                                    String rname = (String) SharedPrefrencesUtil.getData(mContext, "user", "rname", "");
                                    ((MainActivity) getActivity()).pageManager.getDailyTaskPrjTbDetail().setBottomActionVisiable(rname.equals(showMedia.getRname()), false);
                                }
                            } else {
                                //显示‘保存’与‘删除’按钮
                                ((MainActivity) getActivity()).pageManager.getDailyTaskPrjTbDetail().setBottomActionVisiable(true, true);
                            }
                        }

                    }
                }
            }
        });

        rightImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int posYes = noTakePicMedias.indexOf(showMedia);
                // Steps forward unless showMedia is the last item or is missing (-1). For example,
                // with three items, index 1 moves to 2, while index 2 does nothing.
                if(posYes != noTakePicMedias.size() - 1 && posYes >= 0) {
                    showMedia = noTakePicMedias.get(posYes + 1);

                    int position = noTakePicMedias.indexOf(showMedia);
                    viewImgVp.setCurrentItem(position);

                    if (fromTag == PhotoFragFromTag.FROM_SNAP) {
                        if (showMedia.getType() == 5 || showMedia.getType() == 7) {//如果是无人机
                            ((MainActivity) getActivity()).pageManager.getSnapDetailMgr().setBottomActionVisiable(false, false);
                        } else if (showMedia.isCloud()){
                            String rname = (String)SharedPrefrencesUtil.getData(mContext,"user","rname","");
                            ((MainActivity) getActivity()).pageManager.getSnapDetailMgr().setBottomActionVisiable(rname.equals(showMedia.getRname()), false);
                        } else {
                            ((MainActivity) getActivity()).pageManager.getSnapDetailMgr().setBottomActionVisiable(true, true);
                        }
                    } else if (fromTag == PhotoFragFromTag.FROM_TASK) {
                        if (showMedia.getType() == 5 || showMedia.getType() == 7 || showMedia.isCloud()) {//如果是无人机或者云端
                            if (showMedia.getType() == 5 || showMedia.getType() == 7) {//如果是无人机
                                ((MainActivity) getActivity()).pageManager.getDailyTaskPrjTbDetail().setBottomActionVisiable(false, false);
                            } else {
                                String rname = (String) SharedPrefrencesUtil.getData(mContext, "user", "rname", "");
                                ((MainActivity) getActivity()).pageManager.getDailyTaskPrjTbDetail().setBottomActionVisiable(rname.equals(showMedia.getRname()), false);
                            }
                        } else {
                            //显示‘保存’与‘删除’按钮
                            ((MainActivity) getActivity()).pageManager.getDailyTaskPrjTbDetail().setBottomActionVisiable(true, true);
                        }
                    }
                }
            }
        });

    }

    /**
     * Shared date format for the cloud dates in the grid, used by convert on the UI thread.
     */
    private static SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_real_photo,container,false);
        mContext = getActivity();

        // Order matters: the receiver is registered first, the views are found before the adapters
        // use them, and initRecycler creates mediaAdapter before initDatas notifies it.
        registOnActivityResultReceiver();
        initView();
        initRecycler();
        initPagerAdapter();
        initDatas();
        return rootView;
    }

    @Override
    public boolean checkChange() {
        // Reports whether media were added or deleted since the last resetChange.
        return haveChange;
    }

    @Override
    public void resetChange() {
        haveChange = false;
    }

    @Override
    public void onBackPhotoClick() {
        // Returns from the full-size view to the grid. The caller's save button comes back and its
        // arrow selection is cleared with an empty id.
        mediasRecycler.setVisibility(View.VISIBLE);
        showLayout.setVisibility(View.GONE);
        if(fromTag == PhotoFragFromTag.FROM_SNAP) {
            ((MainActivity) getActivity()).pageManager.getSnapDetailMgr().setSnapSaveBtVisiable(true);
            ((MainActivity) getActivity()).pageManager.getSnapDetailMgr().setArrowMSEL("");
        }else if(fromTag == PhotoFragFromTag.FROM_TASK){
            ((MainActivity) getActivity()).pageManager.getDailyTaskPrjTbDetail().setSnapSaveBtVisiable(true);
            ((MainActivity) getActivity()).pageManager.getDailyTaskPrjTbDetail().setArrowMSEL("");
        }
    }

    @Override
    public void onDelPhotoClick() {
        // Guards run before the confirmation: drone photos cannot be deleted, and a cloud item can
        // be deleted only by the user whose stored rname matches. With showMedia null the dialog
        // still opens, but confirming does nothing.
        if(showMedia != null){
            if (showMedia.getType() == 5) {
                ToastUtil.showMsg(mContext, "无人机照片不支持删除!");
                return;
            }else if (showMedia.isCloud()){
                String rname = (String)SharedPrefrencesUtil.getData(mContext,"user","rname","");
                if(!rname.equals(showMedia.getRname())) {
                    ToastUtil.showMsg(mContext, "不能删除其他人在云端的照片!");
                    return;
                }
            }
        }
        HighlightMessageDialog dialog = new HighlightMessageDialog(mContext,null,"确定删除吗？",2);
        dialog.setListener(new HighlightMessageDialog.HighlightDialogListener() {
            @Override
            public void onPositiveClick(HighlightMessageDialog messageDialog) {
                // dismiss is called on the captured dialog variable, not on the callback
                // parameter.
                dialog.dismiss();
                if(showMedia != null) {
                    ThreadUtil.runOnSubThreadC(new Runnable() {
                        @Override
                        public void run() {

                            // Cloud items are deleted on the server through the survey logic.
                            // Local ones are deleted through TaskDao with the gallery, its id,
                            // true, and a flag that is false only for gallery type 908.
                            if (showMedia.isCloud()){
                                bDel = mApp.getSurveyLogic().deleteCloudMediaById(showMedia.getId(), error);
                            }else {

                                bDel = TaskDao.getInstance(mContext).deleteMediaById(showMedia.getId(), gallery
                                        ,gallery.getId(),true
                                        , gallery.getGalleryType() != 908, error);
                            }

                            ThreadUtil.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (!bDel) {
                                        Toast.makeText(mContext,error.toString(), Toast.LENGTH_SHORT).show();
                                    } else {
                                        // On success the item leaves every list, the pager gets a
                                        // fresh adapter, and the view returns to the grid. The
                                        // caller's layers are then refreshed with false, along
                                        // with its nav icon.
                                        medias.remove(showMedia);
                                        noTakePicMedias.remove(showMedia);
                                        cloudMedias.remove(showMedia);
                                        photos.remove(showMedia);
                                        showMedia = null;
                                        mediaAdapter.notifyDataSetChanged();
                                        photoAdapter = new PhotoPagerAdapter(noTakePicMedias);
                                        viewImgVp.setAdapter(photoAdapter);
                                        mediasRecycler.setVisibility(View.VISIBLE);
                                        showLayout.setVisibility(View.GONE);
                                        if(fromTag.equals(PhotoFragFromTag.FROM_SNAP)) {
                                            ((MainActivity)getActivity()).pageManager.getSnapDetailMgr().setSnapSaveBtVisiable(true);
                                            haveChange = true;
                                            ((MainActivity) getActivity()).pageManager.getSnapDetailMgr().refreshLayerDatas(false);
                                            ((MainActivity) getActivity()).pageManager.getSnapDetailMgr().refreshNavIcon();
                                        }else if(fromTag == PhotoFragFromTag.FROM_TASK){
                                            ((MainActivity)getActivity()).pageManager.getDailyTaskPrjTbDetail().setSnapSaveBtVisiable(true);
                                            haveChange = true;
                                            ((MainActivity)getActivity()).pageManager.getDailyTaskPrjTbDetail().refreshLayerDatas(false);
                                            ((MainActivity)getActivity()).pageManager.getDailyTaskPrjTbDetail().refreshNavIcon();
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
        dialog.show();
        dialog.setSize(0.85,0.22);
    }

    //查看原图
    private void saveOrgImg(final View v){

        // Downloads the full-size original of showMedia and records its local path; this needs an
        // online login and a network. The button stays hidden while the download runs and
        // reappears on failure.
        if(!mApp.isOnlineLogin()) {
            ToastUtil.showMsg(mContext, "离线登录状态，不支持使用该功能!");
            return;
        }
        if(!ConnectUtil.isNetworkConnected(mContext)){
            ToastUtil.showMsg(mContext,"当前网络连接不可用，请打开网络后再重试！");
            return;
        }
        v.setVisibility(View.GONE);
        // target pins the item, so a later change of showMedia does not affect this download.
        final Media target = showMedia;
        ThreadUtil.runOnSubThreadC(new Runnable() {
            @Override
            public void run() {
                Runnable runnable = null;
                // Files are saved under USER_PATH/gallery/media/<galleryOrDailyTaskId>.
                String savePath = SurveyApp.USER_PATH + File.separator + "gallery" + File.separator + "media" + File.separator + target.getGalleryOrDailyTaskId();

                int type = target.getType();

                String subfix;
                // The suffix follows the type: 2 gives .mp4, 3 gives .mp3, and anything else .jpg.
                // For example, an item of type 1 with id g1 is saved as g1_<current millis>.jpg.
                switch (type) {
                    case 2:
                        subfix = ".mp4";
                        break;
                    case 3:
                        subfix = ".mp3";
                        break;
                    default:
                        subfix = ".jpg";
                        break;
                }
                String tempName = target.getGalleryOrDailyTaskId() + "_" + System.currentTimeMillis() + subfix;
                String serverPath = target.getServerpath();
                if(mApp.getSurveyLogic().downloadFile(serverPath, tempName, savePath, error)){
                    target.setLocalPath(savePath+ File.separator +tempName);
                    // The local path is set on target before it is persisted; if persisting fails,
                    // the button reappears with the error.
                    if(TaskDao.getInstance(mContext).saveMediaToDb(target,null,false, error)){
                        runnable = new Runnable() {
                            @Override
                            public void run() {
                                // Entries are matched by id, since they need not be the same
                                // object as target. Only the first match in each list gets the
                                // new local path.
                                setLocalPathById(medias, target);
                                setLocalPathById(noTakePicMedias, target);
                                // Both adapters redraw, so the grid cell and the pager page switch
                                // to the local file.
                                mediaAdapter.notifyDataSetChanged();
                                photoAdapter.notifyDataSetChanged();
                                ToastUtil.showMsgInCenterLong(mContext,"下载成功！");
                            }
                        };
                    }else{
                        runnable = new Runnable() {
                            @Override
                            public void run() {
                                ToastUtil.showMsgInCenterLong(mContext,"保存失败！"+error.toString());
                                v.setVisibility(View.VISIBLE);
                            }
                        };
                    }
                }else{
                    runnable = new Runnable() {
                        @Override
                        public void run() {
                            ToastUtil.showMsgInCenterLong(mContext,"下载失败！"+error.toString());
                            v.setVisibility(View.VISIBLE);
                        }
                    };
                }
                ThreadUtil.runOnUiThread(runnable);
            }
        });
    }

    @Override
    public void onSavePhotoClick() {
        // Copies the local file of showMedia into SAVE_MEDIAS_PATH under the same name and asks
        // the media scanner to index the copy. Drone and cloud items are refused. Items without a
        // local path, or whose file is missing, are skipped silently.
        if(showMedia != null) {
            if (showMedia.getType() == 5) {
                ToastUtil.showMsg(mContext, "无人机照片不支持保存本地!");
                return;
            }else if (showMedia.isCloud()){
                ToastUtil.showMsg(mContext, "云端照片不支持保存!");
                return;
            }

            try {
                if (TextUtils.isEmpty(showMedia.getLocalPath())) return;
                File file = new File(showMedia.getLocalPath());
                if (file.exists()) {
                    if (FileUtil.copyFile(file.getParent(), file.getName(), SurveyApp.SAVE_MEDIAS_PATH, file.getName(), null, error)) {
                        // The scan broadcast makes the copied file visible to gallery apps.
                        getActivity().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                                Uri.fromFile(new File(SurveyApp.SAVE_MEDIAS_PATH, file.getName()))));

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

    @Override
    public void onScrollChange() {
        // Resizes the full-size layout to match the sliding panel. Closed fills the parent; opened
        // uses exitOffset - maxOffset as the height, so exitOffset 1600 and maxOffset 400 give
        // 1200 px. Any other status leaves the size unchanged.
        if (scrollLayout != null && showLayout != null) {
            if (scrollLayout.getCurrentStatus() == ScrollLayout.Status.CLOSED) {
                final RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) showLayout.getLayoutParams();
                params.width = RelativeLayout.LayoutParams.MATCH_PARENT;
                params.height = RelativeLayout.LayoutParams.MATCH_PARENT;
                showLayout.setLayoutParams(params);
            } else if (scrollLayout.getCurrentStatus() == ScrollLayout.Status.OPENED) {
                final RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) showLayout.getLayoutParams();
                params.width = RelativeLayout.LayoutParams.MATCH_PARENT;
                params.height = scrollLayout.exitOffset - scrollLayout.maxOffset;
                showLayout.setLayoutParams(params);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A capture result reloads the lists and refreshes the caller's layers with true, and a
        // missing isAdd extra counts as added. A video-screen result with isDel true opens the
        // delete confirmation for showMedia. The broadcast receiver calls this method too.
        if (requestCode == TAKE_MEDIO) {
            if (resultCode == Activity.RESULT_OK && data != null && data.getBooleanExtra("isAdd", true)) {
                haveChange = true;
                initDatas();
                if(fromTag.equals(PhotoFragFromTag.FROM_SNAP)) {
                    ((MainActivity) getActivity()).pageManager.getSnapDetailMgr().refreshLayerDatas(true);
                    ((MainActivity) getActivity()).pageManager.getSnapDetailMgr().refreshNavIcon();
                }else if(fromTag == PhotoFragFromTag.FROM_TASK){
                    ((MainActivity) getActivity()).pageManager.getDailyTaskPrjTbDetail().refreshLayerDatas(true);
                    ((MainActivity) getActivity()).pageManager.getDailyTaskPrjTbDetail().refreshNavIcon();
                }
            }
        } else if (requestCode == SHOW_VIDEO) {
            if (resultCode == Activity.RESULT_OK && data != null && data.getBooleanExtra("isDel", false)) {
                haveChange = true;
                onDelPhotoClick();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }


    //整治前整治后类型
    @Permission(value = Manifest.permission.CAMERA, requestCode = 122)
    private void takeMedias(int type_type) {
        // Forwards the before or after value (101 or 102) to getAudioPermission, which opens the
        // camera.
        getAudioPermission(type_type);
    }

    /**
     * Shown when the camera permission request with code 122 is cancelled.
     */
    @PermissionCancel(rquestCode = 122)
    public void onTakeMediaPermissionCancel() {
        ToastUtil.showMsg(mContext, "请在设置中打开拍照权限，否则该功能无法使用！");
    }

    @Permission(requestCode = 12, value = Manifest.permission.RECORD_AUDIO)
    public void getAudioPermission(int type_type) {
        // 102 comes from the after tile. The reminder toast appears, but the camera still opens.
        if (type_type == 102) {
            ToastUtil.showMsg(mContext, "请完成整治后拍摄该类型照片！");
        }
        // The camera gets the gallery folder, photo mode, the gallery and business ids, the map
        // type, the task state, the drone count and the before/after value. Its result returns
        // with TAKE_MEDIO.
        Intent intent = new Intent(getActivity(), SelfCameraActivity.class);
        intent.putExtra("gallery_dir", SurveyApp.USER_PATH + File.separator + "gallery");
        intent.putExtra("isRecordMode", false);//是录像，视频还是都存在
        intent.putExtra("gallery_id", gallery.getId());
        intent.putExtra("map_type", ((MainActivity) getActivity()).getMapType());
        intent.putExtra("biz_id", gallery.getBizid());
        intent.putExtra("task_state", gallery.getTaskState());
        intent.putExtra("drone_num", mediaFlyResults.size());
        intent.putExtra("request_code", TAKE_MEDIO);
        intent.putExtra("f_type_type", type_type);
        startActivityForResult(intent, TAKE_MEDIO);

    }


    /**
     * Shown when the audio permission request with code 12 is cancelled.
     */
    @PermissionCancel(rquestCode = 12)
    public void videoCancel() {
        ToastUtil.showMsg(mContext, "请打开该权限,否则无法进行录制视频!");
    }

    @PermissionDenied
    public void onDenied() {
    }

    /**
     * 关闭或者展示云端照片
     */
    public synchronized void zoomCloudMedia(boolean isShow) {
        // Has no effect in online preview. Hiding removes the cached cloud media from the grid and
        // the pager but keeps the cache. Showing fetches only when the cache is empty, which needs online login
        // and a network. Otherwise it re-adds the cached items unless they are already shown.
        if(!mIsOnlinePreview) {
            // The hide path removes the cached cloud items from both lists and redraws both
            // adapters.
            if (!isShow) {

                medias.removeAll(cloudMedias);
                noTakePicMedias.removeAll(cloudMedias);
                mediaAdapter.notifyDataSetChanged();
                showCloud = false;
                photoAdapter.notifyDataSetChanged();
            } else {
                // A null cache is handled too. The login and network checks return before the
                // cache or the dialog is touched, so a failed check leaves the lists unchanged.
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

                            final String tbId = gallery.getId();
                            List<Media> mediaList = new ArrayList<>();
                            // Fetched on a worker thread; mediaList and success are read back in
                            // the UI runnable.
                            final boolean success = mApp.getSurveyLogic().getCloudMediaByTbId(tbId, mediaList, error);
                            ThreadUtil.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (mProgress != null && mProgress.isShowing()) {
                                        mProgress.dismiss();
                                    }
                                    if (success) {
                                        // Previous cloud items are removed from the grid before
                                        // the cache is rebuilt, so a refetch does not leave stale
                                        // copies behind.
                                        medias.removeAll(cloudMedias);
                                        cloudMedias.clear();
                                        // Only types 1 and 2 are kept, and an id already in
                                        // medias, local copies included, or already cached is
                                        // skipped. For example, fetched ids [a, b, b] with a local
                                        // item a yield cloudMedias [b]. Each added item is also
                                        // shown on the task detail's media layer.
                                        for (Media media : mediaList) {
                                            if (media.getType() == 1 || media.getType() == 2) {
                                                boolean bAdd = true;
                                                for (Media cdmedia : medias) {
                                                    if (media.getId().equals(cdmedia.getId())) {
                                                        bAdd = false;
                                                        break;
                                                    }
                                                }

                                                for (Media cdmedia : cloudMedias) {
                                                    if (media.getId().equals(cdmedia.getId())) {
                                                        bAdd = false;
                                                        break;
                                                    }
                                                }


                                                if (bAdd) {
                                                    ((MainActivity) getActivity()).pageManager.getDailyTaskPrjTbDetail().showMediaLayer(media);
                                                    cloudMedias.add(media);
                                                }
                                            }
                                        }
                                        if (cloudMedias.size() != 0) {
                                            showCloud = true;
                                            // Inserting at size() - 1 places cloud items just
                                            // before the cloud tile. For example, [before, after,
                                            // m1, cloudTile] plus [c1, c2] becomes [before, after,
                                            // m1, c1, c2, cloudTile].
                                            medias.addAll(medias.size() - 1, cloudMedias);
                                            noTakePicMedias.addAll(cloudMedias);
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
                    // Before the cached items go back in, the pager list drops any copies of them,
                    // so they are not doubled there.
                    if(showCloud){//已是展示中状态
                        return;
                    }
                    showCloud = true;
                    medias.addAll(medias.size() - 1, cloudMedias);
                    noTakePicMedias.removeAll(cloudMedias);
                    noTakePicMedias.addAll(cloudMedias);
                    mediaAdapter.notifyDataSetChanged();
                    photoAdapter.notifyDataSetChanged();
                }

            }
        }
    }

    /**
     * Builds full-size pages from the list it is given, which in this class is noTakePicMedias
     * itself. Changing that list and calling notifyDataSetChanged updates the pages.
     */
    class PhotoPagerAdapter extends PagerAdapter {

        private List<Media> mediaList;

        public PhotoPagerAdapter(List<Media> mediaList){
            this.mediaList = mediaList;
        }

        @Override
        public int getCount() {
            // A null list counts as zero pages.
            return mediaList == null ? 0 : mediaList.size();
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // instantiateItem adds the view it returns, so removing that same object undoes it.
            container.removeView((View)object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Type 1 gets a zoomable photo page, types 2 and 7 a video page, and type 5 a
            // watermarked drone photo. Any other type returns null without adding a view.
            final Media media = mediaList.get(position);
            View v = null;
            if(media.getType() == 1){
                v = LayoutInflater.from(mContext).inflate(R.layout.item_pager_type_photo_layout, null);
                PhotoView imgView = (PhotoView)v.findViewById(R.id.photo_view);
                final TextView saveBt = (TextView)v.findViewById(R.id.save_img);

                ImageView iv_cloud = (ImageView) v.findViewById(R.id.iv_photo_cloud);
                if (media.isCloud()){
                    iv_cloud.setVisibility(View.VISIBLE);
                }else {
                    iv_cloud.setVisibility(View.GONE);
                }

                // Online preview and cloud items load from download URLs, and local files load
                // directly. Only server-path images show the 查看原图 button, labelled with
                // getMediaSize() in K, so 512 gives 查看原图（512K）.
                String url;
                if(mIsOnlinePreview){
                    url = media.getDownloadUrl();
                    if(url.contains("obs")) {
                        url += "?x-image-process=image/resize,m_fixed,h_200";
                    }
                    saveBt.setVisibility(View.GONE);
                } else if (media.isCloud()){
                    url = media.getDownloadUrl();
                    if(TextUtils.isEmpty(url)){
                        url = media.getServerpath();
                    }
                    saveBt.setVisibility(View.GONE);
                } else if (!TextUtils.isEmpty(media.getLocalPath())) {
                    url = media.getLocalPath();
                    saveBt.setVisibility(View.GONE);
                } else {
                    url = media.getServerpath();
                    if(url.contains("obs")) {
                        url += "?x-image-process=image/resize,m_fixed,h_200";
                    }
                    saveBt.setVisibility(View.VISIBLE);
                    StringBuffer imgLenSb = new StringBuffer();
                    imgLenSb.append("查看原图");
                    imgLenSb.append("（");
                    imgLenSb.append(media.getMediaSize());
                    imgLenSb.append("K");
                    imgLenSb.append("）");
                    saveBt.setText(imgLenSb.toString());
                }
                // The button downloads the original through saveOrgImg, which keeps it hidden
                // until the download ends.
                saveBt.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //下载图片
                        saveOrgImg(v);
                    }
                });
                RequestOptions options = new RequestOptions()
                        .placeholder(R.drawable.default_pic_with_tips)
                        .error(R.drawable.error_pic);
                Glide.with(getActivity())
                        .load(url).apply(options)
                        .into(imgView);
            }else if(media.getType() != 5){
                int type = media.getType();
                if(type != 2 && type != 7){
                    return null;
                }
                v = LayoutInflater.from(getActivity()).inflate(R.layout.item_video, null);
                NiceVideoPlayer nicevideoplayer = (NiceVideoPlayer) v.findViewById(R.id.nice_video_player);

                String url;
                if(type == 7){
                    // Drone videos (type 7) use player type 111 and play from the view URL.
                    nicevideoplayer.setPlayerType(111);
                }
                TxVideoPlayerController controller = new TxVideoPlayerController(getActivity());
                controller.setTitle("视频");
                controller.setLenght(media.getTimeLength());
                final String mediaId = media.getId();
                // Progress is forwarded, with the media id, only while the full-size view is
                // visible and this page is current. Drone videos report to the task plot manager,
                // and other videos report to the caller's detail page.
                controller.setVideoPlayProgressListener(new VideoPlayProgressListener() {
                    @Override
                    public void progress(int progress) {

                        if (showLayout.getVisibility() != View.GONE && viewImgVp.getCurrentItem() == position) {
                            if (type == 7) {
                                ((MainActivity) getActivity()).pageManager.getTaskPlotMgr().updateVideoMSEL(mediaId, progress);
                            } else if (fromTag == PhotoFragFromTag.FROM_SNAP) {
                                ((MainActivity) getActivity()).pageManager.getSnapDetailMgr().updateVideoMSEL(mediaId, progress);
                            } else if (fromTag == PhotoFragFromTag.FROM_TASK) {
                                ((MainActivity) getActivity()).pageManager.getDailyTaskPrjTbDetail().updateVideoMSEL(mediaId, progress);
                            }
                        }
                    }
                });
                // Video source: the drone view URL for type 7. Otherwise online preview uses the
                // download URL, and cloud items use the download URL with the server path as
                // fallback. All remaining videos use the local path, then the server path.
                if(type == 7){
                    url = media.getFlyViewUrl();
                }else{
                    if(!mIsOnlinePreview){
                        if (media.isCloud()){
                            if (!TextUtils.isEmpty(media.getDownloadUrl())) {
                                url = media.getDownloadUrl();
                            } else {
                                url = media.getServerpath();
                            }
                        } else if (!TextUtils.isEmpty(media.getLocalPath())) {
                            url = media.getLocalPath();
                        } else {
                            url = media.getServerpath();
                        }
                    }else{
                        url = media.getDownloadUrl();
                    }
                }
                final RequestOptions options = new RequestOptions()
                        .placeholder(R.drawable.default_pic_with_tips);
                RequestManager glideRequest = Glide.with(getActivity());
                // The same URL loads the cover image into the controller before the player is set
                // up.
                glideRequest.load(url)
                        .apply(options)
                        .into(controller.imageView());
                nicevideoplayer.setController(controller);
                nicevideoplayer.setUp(mApp, url, null);
            }else{
                // Drone photo page: a PhotoView that shows the view URL with a watermark built by
                // getWaterStr at text size 15.
                PhotoView imgView = new PhotoView(mContext);
                v = imgView;

                String url = null;

                if(!TextUtils.isEmpty(media.getFlyViewUrl())) {
                    url = media.getFlyViewUrl();
                }

                //给图片添加水印
                String waterStr = getWaterStr(media);
                WaterMarkTransform waterMarkTransform = new WaterMarkTransform(getActivity(),true,waterStr);
                waterMarkTransform.setTextSize(15f);

                RequestOptions options = new RequestOptions()
                        .transform(waterMarkTransform)
                        .placeholder(R.drawable.default_pic_with_tips)
                        .error(R.drawable.error_pic);
                RequestManager glideRequest = Glide.with(getActivity());
                glideRequest.load(url)
                        .apply(options)
                        .into(imgView);

            }
            // The returned view is also the key object that isViewFromObject and destroyItem
            // compare against.
            container.addView(v);
            return v;
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view == o;
        }
    }

    /**
     * Builds the watermark text from coordinates, compass direction, capture time and height, in
     * the form lon:L  lat:B,东偏北  <yyyy-MM-dd HH:mm:ss>,飞行高度：120米.
     */
    private String getWaterStr(Media oldMedia){
        StringBuffer stringBuffer = new StringBuffer();

        stringBuffer.append("lon:" + oldMedia.getLon()+ "  lat:" + oldMedia.getLat());
        stringBuffer.append(",");
        String direction;
        // The azimuth is parsed as an int (0 when unreadable) and brought into 0 to 359, so 450
        // becomes 90, which is 正东, and -30 becomes 330. Exactly 0, 90, 180 and 270 get the
        // cardinal names, and other values get the sector name.
        int directionType = (StringUtil.getInt(oldMedia.getAzimuth(), 0) % 360 + 360) % 360;
        if(directionType == 0){
            direction = "正北";
        }else if(directionType < 45){
            direction = "北偏东";
        }else if(directionType < 90){
            direction = "东偏北";
        }else if(directionType == 90){
            direction = "正东";
        }else if(directionType < 135){
            direction = "东偏南";
        }else if(directionType < 180){
            direction = "南偏东";
        }else if(directionType == 180){
            direction = "正南";
        }else if(directionType < 225){
            direction = "南偏西";
        }else if(directionType < 270){
            direction = "西偏南";
        }else if(directionType == 270){
            direction = "正西";
        }else if(directionType < 315){
            direction = "西偏北";
        }else if(directionType < 360){
            direction = "北偏西";
        }else{
            direction = "";
        }
        stringBuffer.append(direction);

        // The time is parsed as epoch milliseconds, with 0 when unreadable, and formatted in the
        // default time zone.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date = new Date();
        date.setTime(StringUtil.getLong(oldMedia.getTime(), 0));
        String dateStr = "  " + format.format(date);

        stringBuffer.append(dateStr);
        stringBuffer.append(",");
        stringBuffer.append("飞行高度：" + oldMedia.getAltitude() + "米");

        return stringBuffer.toString();
    }

    private ActivityResultReceiver activityResultReceiver;
    /**
     * Registers the receiver as not exported, so only broadcasts from this app reach it. API 33
     * and later use the platform overload with the flag, and earlier versions use ContextCompat.
     * onDestroyView unregisters it.
     */
    private void registOnActivityResultReceiver(){
        activityResultReceiver = new ActivityResultReceiver();
        IntentFilter intentFilter = new IntentFilter("com.leader.activity_for_result");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            getActivity().registerReceiver(activityResultReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            ContextCompat.registerReceiver(getActivity(), activityResultReceiver,intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        }
    }

    class ActivityResultReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            // -9876 is the default when an extra is absent, so only broadcasts carrying both codes
            // are forwarded, with the intent itself as the result data. For example, request_code
            // 10003 with result_code -1 reaches the capture branch of onActivityResult.
            int requestCode = intent.getIntExtra("request_code",-9876);
            int resultCode = intent.getIntExtra("result_code",-9876);

            if(requestCode != -9876 && resultCode != -9876) {
                onActivityResult(requestCode,resultCode,intent);
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unregisters against getActivity(), the same context used for registration in
        // onCreateView.
        if(activityResultReceiver != null){
            getActivity().unregisterReceiver(activityResultReceiver);
        }
    }

    /**
     * Copies the id, gallery id, view URL and format of one result into the single mediaFlyResult;
     * a null result leaves it unchanged.
     */
    private void setFlyResult(FlyResult flyResult){
        if(flyResult == null){
            return;
        }
        mediaFlyResult.setId(flyResult.getId());
        mediaFlyResult.setGalleryOrDailyTaskId(gallery.getId());
        mediaFlyResult.setFlyViewUrl(flyResult.getViewurl());
        mediaFlyResult.setFlyFormat(flyResult.getFormat());
    }

    /**
     * Turns each drone result into a Media appended to mediaFlyResults. jpg becomes type 5 and mp4
     * type 7, while results with tilestate 2 become type 4 models whatever their format. The list
     * is cleared first, so an empty input leaves it empty.
     */
    private void setFlyResults(List<FlyResult> flyResults){
        mediaFlyResults.clear();
        if(CollectionUtil.isEmpty(flyResults)){
            return;
        }
        for (FlyResult ddmeta : flyResults) {
            final Media media = new Media();
            media.setId(ddmeta.getId());
            media.setGalleryOrDailyTaskId(gallery.getId());
            // The tag becomes the before/after value, 0 when unreadable, which hides the badge.
            media.setTypeType(StringUtil.getInt(ddmeta.getTag(), 0));
            media.setTime(ddmeta.getPssj());
            media.setFlyViewUrl(ddmeta.getViewurl());
            media.setFlyFormat(ddmeta.getFormat());
            media.setLat(ddmeta.getLatitude());
            media.setLon(ddmeta.getLongitude());
            media.setAzimuth(ddmeta.getPsjd());
            media.setVideorecord(ddmeta.getVideorecord());
            double yuntai = ddmeta.getPsfyj();
            media.setYuntai(yuntai);

            media.setAltitude(ddmeta.getPsgd());
            // 设置type时，还有可能重置为模型类型
            boolean isFlyMedia = true;
            if("jpg".equals(media.getFlyFormat())) {
                media.setType(5);//无人机照片
            }else if("mp4".equals(media.getFlyFormat())){
                media.setType(7);//无人机视频
            }else{
                isFlyMedia = false;
            }
            // Photos and videos are marked applied, saved to the database and passed to
            // handleMedia before any model override.
            if(isFlyMedia) {
                media.setApplied(true);

                TaskDao.getInstance(mContext).saveMediaToDb(media,gallery,false,error);
                TaskDao.getInstance(mContext).handleMedia(media);
            }

            // A result with tilestate 2 carries an archive URL, so the item becomes a type 4 model
            // in state 99 and keeps its format.
            if(ddmeta.getTilestate() == 2) {
                media.set_3DdownLoadUrl(ddmeta.getTileurl());
                media.set_3DdataLoadState(99);
                media.setType(4);
                // For a known id, addMedia is given the media. The 98 check that follows passes
                // only if addMedia replaced the state set above; it then flags the cell to resume
                // its download when next bound.
                if (TaskDao.getInstance(mContext).hasGallery(media.getId())) {
                    TaskDao.getInstance(mContext).addMedia(media.getId(), media);
                    if (media.get_3DdataLoadState() == 98) {
                        media.setFlyNeedProgrees(true);//代表需要显示下载进度
                    }

                    // If a download size is recorded but neither the archive nor the unpacked
                    // folder exists on disk, the model resets to 99 with unpack state 0. Otherwise
                    // the stored progress is kept.
                    if (media.get_3DdownSize() != 0) {//已有下载记录
                        File zipFile = new File(SurveyApp._3DTITLE_PATH, media.getId() + ".rar");
                        File unzipFile = new File(SurveyApp._3DTITLE_PATH + File.separator + media.getId());
                        if (!zipFile.exists() && !unzipFile.exists()) {
                            //zip和文件都不存在，重置
                            media.set_3DdownLoadUrl(ddmeta.getTileurl());
                            media.set_3DdataLoadState(99);
                            media.set_3DzipState(0);
                            TaskDao.getInstance(mContext).saveMedia(media);
                        }
                    } else {
                        //还没有开始下载过
                        media.set_3DdownLoadUrl(ddmeta.getTileurl());
                        media.set_3DdataLoadState(99);
                        media.set_3DzipState(0);
                        TaskDao.getInstance(mContext).saveMedia(media);
                    }
                } else {
                    // Unknown ids are saved as new applied records.
                    media.setApplied(true);
                    TaskDao.getInstance(mContext).saveMediaToDb(media, gallery, false, error);
                    TaskDao.getInstance(mContext).saveMedia(media);
                }
            }
            mediaFlyResults.add(media);
        }
    }

    /**
     * Runs the whole 3D pipeline: a size and space check, the download of <id>.rar into
     * _3DTITLE_PATH, then unpacking into a folder named by the id. The download callbacks set the
     * states, save them through TaskDao and redraw the grid through updataAdapter.
     */
    private void downLoadAndShow3D(Media media){
        // Clearing the flag first stops the grid binder from restarting this download on the next
        // bind.
        media.setFlyNeedProgrees(false);
        Observable.just(media)
                .filter(new Predicate<Media>() {
                    @Override
                    public boolean test(Media media) throws Exception {

                        //先判断存储空间够不够
                        long fileLen = FileDownloader.getInstance().getContentLength(media.get_3DdownLoadUrl());
                        long temp = FileUtil.getExtStorageFreeSize();
                        if(fileLen == 0){
                            throw new IllegalArgumentException("获取文件大小为0");
                        }
                        // Needs free space of three times the archive size; a 200 MB archive needs
                        // 600 MB free. Otherwise the dialog closes, a toast shows, and the chain
                        // stops with no state change.
                        if (temp < fileLen * 3) {
                            Observable.just(1).subscribeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Integer>() {
                                @Override
                                public void accept(Integer integer) throws Exception {
                                    if (mProgress != null && mProgress.isShowing()) {
                                        mProgress.dismiss();
                                    }
                                    ToastUtil.showMsg(mContext, "存储空间不足");
                                }
                            });
                            return false;
                        } else {
                            //开始下载
                            media.set_3DtotalSize(fileLen);
                            TaskDao.getInstance(mContext).saveMedia(media);
                            return true;
                        }
                    }
                })
                .flatMap(new Function<Media, ObservableSource<File>>() {
                    @Override
                    public ObservableSource<File> apply(final Media media) throws Exception {
                        File temp = new File(SurveyApp._3DTITLE_PATH);
                        if(!temp.exists()){
                            temp.mkdirs();
                        }

                        // onSuccess sets 97 with 96 and sets downSize to the total. onError sets
                        // 92, onProgress sets 98 with the received size and closes the dialog, and
                        // onCancel sets 91. Each callback saves the media and redraws the grid.
                        FileDownloader.getInstance().download(media.get_3DdownLoadUrl(), temp.getAbsolutePath(), media.getId() + ".rar", new DownloadCallback() {
                            @Override
                            public void onSuccess() {
                                media.set_3DdataLoadState(97);
                                media.set_3DzipState(96);
                                media.set_3DdownSize(media.get_3DtotalSize());
                                TaskDao.getInstance(mContext).saveMedia(media);
                                updataAdapter(media);
                            }

                            @Override
                            public void onError(Throwable e) {

                                Observable.just(1).subscribeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Integer>() {
                                    @Override
                                    public void accept(Integer integer) throws Exception {
                                        if (mProgress != null && mProgress.isShowing()) {
                                            mProgress.dismiss();
                                        }
                                    }
                                });

                                media.set_3DdataLoadState(92);
                                TaskDao.getInstance(mContext).saveMedia(media);
                                updataAdapter(media);
                                Observable.error(new Throwable(e.getMessage()));
                            }

                            @Override
                            public void onProgress(int progress, long downSize, long totalSize) {
                                Observable.just(1).subscribeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Integer>() {
                                    @Override
                                    public void accept(Integer integer) throws Exception {
                                        if (mProgress != null && mProgress.isShowing()) {
                                            mProgress.dismiss();
                                        }
                                    }
                                });
                                media.set_3DdataLoadState(98);
                                media.set_3DdownSize(downSize);
                                TaskDao.getInstance(mContext).saveMedia(media);
                                updataAdapter(media);
                            }

                            @Override
                            public void onCancel() {
                                media.set_3DdataLoadState(91);
                                TaskDao.getInstance(mContext).saveMedia(media);
                                updataAdapter(media);
                            }
                        });
                        // If the state is already 97 when download returns, the archive moves on
                        // to unpacking. Otherwise the chain completes empty here, and later states
                        // reach the grid only through the callbacks.
                        if(media.get_3DdataLoadState() == 97) {
                            return Observable.just(new File(SurveyApp._3DTITLE_PATH, media.getId() + ".rar"));
                        }
                        return Observable.empty();
                    }
                })
                .filter(new Predicate<File>() {
                    @Override
                    public boolean test(File file) throws Exception {
                        // A missing or empty archive stops the chain without an error.
                        if(!file.exists() || file.length() <= 0){
                            return false;
                        }
                        return true;
                    }
                })
        .flatMap(new Function<File, ObservableSource<File>>() {
            @Override
            public ObservableSource<File> apply(File file) throws Exception {
                // Unpacks into _3DTITLE_PATH/<id>. The folder reaches the success toast only if
                // the unpack has reached 94 by the time unZipFile returns.
                File unZipFile = new File(SurveyApp._3DTITLE_PATH + File.separator + media.getId());
                unZipFile(file, unZipFile, media);
                if (media.get_3DzipState() == 94) {
                    return Observable.just(unZipFile);
                }
                return Observable.empty();
            }
        })
                .compose(RxJavaUtil.<File>transformerToMain())
                .subscribe(new Consumer<File>() {
                    @Override
                    public void accept(File file) throws Exception {
                        ToastUtil.showMsg(mContext, "开始展示");
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // On any error in the chain, the dialog closes, the message is shown, and
                        // the cell redraws with its current state.
                        if (mProgress != null && mProgress.isShowing()) {
                            mProgress.dismiss();
                        }
                        ToastUtil.showMsg(mContext, "三维数据获取失败：" + throwable.getMessage());
                        updataAdapter(media);
                    }
                });
    }

    /**
     * Picks the unpacker by archive suffix, .rar or .zip; any other name is ignored with no state
     * change. Start and progress set unpack state 95, success sets 94 plus the unpacked path, and
     * failure sets 93. Each callback saves the media and redraws the grid.
     */
    private void unZipFile(File zipFile, File unZipFile, final Media media){
        if(zipFile.getName().endsWith(".rar")) {
            ZipUtils.UnRarFolder(zipFile.getAbsolutePath(), unZipFile.getAbsolutePath(),
                    new IUnZipProgress() {
                        @Override
                        public void onSuccess() {
                            media.set_3DzipState(94);
                            media.set_3dUnzipPath(unZipFile.getAbsolutePath());
                            TaskDao.getInstance(mContext).saveMedia(media);
                            updataAdapter(media);
                        }

                        @Override
                        public void onProgress(long progress, long total) {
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

                        @Override
                        public void onStart(long d) {
                            media.set_3DzipState(95);
                            TaskDao.getInstance(mContext).saveMedia(media);
                            updataAdapter(media);
                        }
                    });
        }else if(zipFile.getName().endsWith(".zip")) {
            ZipUtils.UnZipFolder(zipFile.getAbsolutePath(), unZipFile.getAbsolutePath(),
                    new IUnZipProgress() {
                        @Override
                        public void onSuccess() {
                            media.set_3DzipState(94);
                            media.set_3dUnzipPath(unZipFile.getAbsolutePath());
                            TaskDao.getInstance(mContext).saveMedia(media);
                            updataAdapter(media);
                        }

                        @Override
                        public void onProgress(long progress, long total) {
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

                        @Override
                        public void onStart(long d) {
                            media.set_3DzipState(95);
                            TaskDao.getInstance(mContext).saveMedia(media);
                            updataAdapter(media);
                        }
                    });
        }
    }

    /**
     * Redraws the grid on the main thread, but only when the media is among the adapter's items,
     * matched by equals or by id; otherwise nothing happens. The whole grid is notified, not a
     * single cell.
     */
    private void updataAdapter(final Media media){
        Observable.just(media)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Media>() {
                    @Override
                    public void accept(Media media1) throws Exception {
                        if(mediaAdapter != null && mediaAdapter.getItems() != null) {
                            List<Media> items = mediaAdapter.getItems();
                            if(items.contains(media)){
                                //可以更新
                            }else{
                                //对象不同时按id再次匹配
                                boolean found = false;
                                for(Media temp : items){
                                    if(temp.getId().equals(media.getId())){
                                        int pos = items.indexOf(temp);
                                        //可以更新
                                        found = true;
                                        break;
                                    }
                                }
                                if(!found) {
                                    return;
                                }
                            }
                            mediaAdapter.notifyDataSetChanged();

                        }
                    }
                });
    }
}
