/*
 * Shows the media gathered for one tuban record as a four-column grid with a full-screen pager,
 * and lets the user add, retype, delete, save and download them. The six-argument constructor must
 * run first: it opens the table's database and copies the record's key values, which onCreateView
 * then uses to build the views and call initDatas. initDatas fills two shared lists from the
 * database or from preview media: medias for the grid, including the take tiles, and
 * noTakePicMedias for the pager. It then appends server flight results from a worker thread.
 * showMedia marks the paged item that save, retype and delete act on. Camera and picker results
 * come back through onActivityResult, which a broadcast receiver also feeds, and 3D archives pass
 * through downLoadAndShow3D and unZipFile, with their states saved to the database.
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
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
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

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.RequestOptions;
import com.garralin.cloudquery_gansu.R;
import com.garralin.cloudquery_leader.MainActivity;
import com.garralin.cloudquery_leader.app.SurveyApp;
import com.garralin.cloudquery_leader.configtask.camera.ConfigTaskSelfCameraActivity;
import com.garralin.cloudquery_leader.configtask.db.ConfigTaskDataManager;
import com.garralin.cloudquery_leader.configtask.db.ConfigTaskDataManagerFactory;
import com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskInfo;
import com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskTuban;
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
import com.garralin.cloudquery_leader.view.ActionSheetDialog;
import com.garralin.cloudquery_leader.view.HighlightMessageDialog;
import com.garralin.cloudquery_leader.view.ViewPagerFix;
import com.garralin.cloudquery_leader.widget.scroll.ScrollLayout;
import com.github.chrisbanes.photoview.PhotoView;

import help.PicSourceDialog;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;

import io.reactivex.android.schedulers.AndroidSchedulers;

import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;

import app.download.DownloadCallback;
import app.download.FileDownloader;

import app.recycler.ItemViewHolder;

import app.util.WaterMarkTransform;

import java.io.File;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

/**
 * The host screen drives the pager view through the overridden base-class hooks: onScrollChange,
 * onBackPhotoClick, onSavePhotoClick, onDelPhotoClick, checkChange and resetChange. The fields
 * below hold the lists and the current item those hooks act on.
 */
public class ConfigZjdPhotoFragment extends BasePhotoFragment {
    private RecyclerView mediasRecycler;
    private RelativeLayout showLayout;
    private PhotoView showImg;
    private ImageView leftImg, rightImg;
    private ViewPagerFix viewImgVp;
    private com.wenld.multitypeadapter.CommonAdapter mediaAdapter;
    private PhotoPagerAdapter photoAdapter;
    /**
     * These are field names looked up among the tuban's task fields, and their values are kept in
     * tuBanKeyValue under the same keys. The f_id value keys every database query, local folder
     * and server path built here.
     */
    private static final String F_ID = "f_id";
    private static final String F_SHAPE = "f_shape";
    private static final String F_SHAPE1 = "f_shape1";
    private static final String F_REQUESTID = "f_requestId";
    private static final String F_STATUS = "f_status";

    /**
     * This is the grid list. In normal mode the three take tiles sit at indexes 0 to 2, followed
     * by stored media, then flight results and any cloud media being shown. New picked or camera
     * photos go in at index 3, right after the tiles.
     */
    private List<Media> medias = new ArrayList<>();
    /**
     * Holds the type 1 subset of what initDatas loads. Retype and delete also remove items from
     * it.
     */
    private List<Media> photos = new ArrayList<>();
    /**
     * This is the pager list, and each PhotoPagerAdapter built here is given this same list
     * object. It never holds the take tiles, so a pager index and a grid index for the same item
     * differ.
     */
    private List<Media> noTakePicMedias = new ArrayList<>();
    /**
     * Placeholder tiles. Each is a fresh Media recognised only through equals, in the grid binder
     * and the click handler, to choose its icon, its caption and the typetype code the camera
     * receives.
     */
    private Media takeMedia = new Media();
    private Media takeMediaAfter = new Media();
    private Media takeMediaFw = new Media();
    private Media takeMediaSfz = new Media();
    private Media takeMediaZs = new Media();
    private Media takeMediaPlane = new Media();
    private Media mediaFlyResult = new Media();
    /**
     * Media built by setFlyResults from the latest flight results. Its size is sent to the camera
     * as drone_num.
     */
    private List<Media> mediaFlyResults = new ArrayList<>();
    /**
     * Media handed in for online preview. initDatas shows only those of type 1 or 2.
     */
    private List<Media> onlineMedias = new ArrayList<>();
    /**
     * Toggle tile whose caption and picture follow showCloud, and whose click calls zoomCloudMedia
     * with the opposite of showCloud.
     */
    private Media zoomCloudMedia = new Media();
    private Map<String, String> tuBanKeyValue = new HashMap<>();
    private SurveyApp mApp;
    private ConfigTaskInfo taskInfo;
    private ConfigTaskTuban tuban;
    private ConfigTaskDataManager dataManager;
    /**
     * When true the fragment is read-only. There are no take tiles and initDatas does no database
     * reads. URLs come from download URLs, and zoomCloudMedia returns at once.
     */
    private boolean mIsOnlinePreview;
    /**
     * Item currently in the pager, and the target of save, retype, delete and view-original. It is
     * set on tile click, arrow click and page change. It becomes null after a delete or after a
     * retype to 202 or 203.
     */
    private Media showMedia;

    private View rootView;
    /**
     * Set after any add, delete or retype. The host reads it through checkChange and clears it
     * with resetChange.
     */
    private boolean haveChange;
    /**
     * Output file for the system camera. takepic sets it before starting request 31, and the
     * result for 31 copies it into saveDir.
     */
    private File tmpPicFile;
    /**
     * typetype code of the last take request. getAudioPermission stores it, and it is stamped on
     * photos added from the picker or the system camera.
     */
    private int mTypetype;

    /**
     * Request code for the in-app camera. It also travels in the intent so the result can return
     * through the broadcast receiver.
     */
    private static final int TAKE_MEDIO = 10003;

    /**
     * Request code whose OK result, with isDel true, starts the delete prompt for showMedia.
     */
    private static final int SHOW_VIDEO = 10004;

    public ConfigZjdPhotoFragment() {
    }

    /**
     * Only this constructor fills the fields the rest of the class needs: the data manager, the
     * key values copied from the tuban's fields, and saveDir. A fragment made with the empty
     * constructor has a null tuban, so initDatas loads nothing for it.
     */
    @SuppressLint({"NewApi", "ValidFragment"})
    public ConfigZjdPhotoFragment(SurveyApp mApp, ScrollLayout scrollLayout,
                                  ConfigTaskInfo taskInfo, ConfigTaskTuban tuban,
                                  boolean mIsOnlinePreview, List<Media> onlineMedias) {
        this.mApp = mApp;
        this.taskInfo = taskInfo;
        this.tuban = tuban;
        this.onlineMedias = onlineMedias;
        // The database file is named after the task table, so table t1 gives
        // CONFIG_TASK_PATH/t1.db. The manager is also given the tuban's field list.
        this.dataManager = ConfigTaskDataManagerFactory.getConfigTaskDataManager(getActivity(), SurveyApp.CONFIG_TASK_PATH + File.separator + taskInfo.f_tablename + ".db", taskInfo.f_tablename, tuban.getTaskFields());
        List<TaskField> fields = tuban.getTaskFields();
        tuBanKeyValue.clear();
        // Only the five names above are copied. A field that is absent leaves its key unset, so a
        // later get for that key returns null.
        for (TaskField taskField : fields) {
            if (taskField.f_fieldname.equals(F_ID)) {
                tuBanKeyValue.put(F_ID, taskField.getValue() == null ? null : (String) taskField.getValue());
            } else if (taskField.f_fieldname.equals(F_SHAPE)) {
                tuBanKeyValue.put(F_SHAPE, taskField.getValue() == null ? null : (String) taskField.getValue());
            } else if (taskField.f_fieldname.equals(F_SHAPE1)) {
                tuBanKeyValue.put(F_SHAPE1, taskField.getValue() == null ? null : (String) taskField.getValue());
            } else if (taskField.f_fieldname.equals(F_REQUESTID)) {
                tuBanKeyValue.put(F_REQUESTID, taskField.getValue() == null ? null : (String) taskField.getValue());
            } else if (taskField.f_fieldname.equals(F_STATUS)) {
                // f_status goes through String.valueOf instead of a cast, so a non-String value
                // becomes text rather than failing with a ClassCastException.
                tuBanKeyValue.put(F_STATUS, taskField.getValue() == null ? null : String.valueOf(taskField.getValue()));
            }
        }
        this.scrollLayout = scrollLayout;
        this.mIsOnlinePreview = mIsOnlinePreview;
        // Local copies of picked and camera photos are stored under CONFIG_TASK_PATH/media/<f_id>.
        saveDir = SurveyApp.CONFIG_TASK_PATH + File.separator + "media" + File.separator + tuBanKeyValue.get(F_ID);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The order matters. The receiver is registered before any result can arrive, and the
        // views exist before the adapters are built. initRecycler must create mediaAdapter before
        // initDatas calls notifyDataSetChanged on it.
        rootView = inflater.inflate(R.layout.fragment_real_photo, container, false);
        this.mContext = getActivity();
        registOnActivityResultReceiver();
        initView();
        initRecycler();
        initPagerAdapter();
        initDatas();
        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Removes the receiver registered in onCreateView, so a later onCreateView can register a
        // new one without leaving the old one attached.
        super.onDestroyView();
        if (activityResultReceiver != null)
            getActivity().unregisterReceiver(activityResultReceiver);
    }

    private void initView() {
        mediasRecycler = rootView.findViewById(R.id.medies_recycler);
        showLayout = rootView.findViewById(R.id.show_layout);
        showImg = rootView.findViewById(R.id.show_img);
        showImg.setEnabled(true);
        leftImg = rootView.findViewById(R.id.left_img);
        rightImg = rootView.findViewById(R.id.right_img);
        viewImgVp = rootView.findViewById(R.id.view_img_vp);
        viewImgVp.setSlide(false);
        leftImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Steps back one item in the pager list. An index of 0 (first item) or -1 returns
                // without change; -1 happens when showMedia is not in the list, for example null
                // after a delete. For index 3 it moves to item 2.
                int index = noTakePicMedias.indexOf(showMedia);
                if (index <= 0 || index >= noTakePicMedias.size())
                    return;
                showMedia = noTakePicMedias.get(index - 1);
                int ci = noTakePicMedias.indexOf(showMedia);
                viewImgVp.setCurrentItem(ci);
                // Flight photos (type 5) and flight videos (type 7) call
                // setBottomActionVisiable(false, false), and every other type calls it with true,
                // true.
                if (showMedia.getType() == 5 || showMedia.getType() == 7) {
                    ((MainActivity) getActivity()).pageManager.getLayer().setBottomActionVisiable(false, false);
                } else {
                    ((MainActivity) getActivity()).pageManager.getLayer().setBottomActionVisiable(true, true);
                }
            }
        });

        rightImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Steps forward one item. The last index or -1 returns without change, so in a
                // list of 4 index 3 does nothing and index 1 moves to 2.
                int index = noTakePicMedias.indexOf(showMedia);
                if (index == noTakePicMedias.size() - 1 || index < 0)
                    return;

                showMedia = noTakePicMedias.get(index + 1);
                int ci = noTakePicMedias.indexOf(showMedia);
                viewImgVp.setCurrentItem(ci);
                if (showMedia.getType() == 5 || showMedia.getType() == 7) {
                    ((MainActivity) getActivity()).pageManager.getLayer().setBottomActionVisiable(false, false);
                } else {
                    ((MainActivity) getActivity()).pageManager.getLayer().setBottomActionVisiable(true, true);
                }
            }
        });
    }

    private void initPagerAdapter() {
        // The adapter is built only once here. initDatas and the delete path later replace it with
        // a new adapter over the same list.
        if (photoAdapter == null) {
            photoAdapter = new PhotoPagerAdapter(noTakePicMedias);
            viewImgVp.setAdapter(photoAdapter);
            viewImgVp.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                }

                @Override
                public void onPageSelected(int position) {
                    // position indexes noTakePicMedias, the list this adapter pages over, so
                    // showMedia follows every page change, including those made by setCurrentItem.
                    showMedia = noTakePicMedias.get(position);
                    Log.i("haha", "onPageSelected: " + showMedia.getId());
                    ((MainActivity) getActivity()).pageManager.getLayer().setArrowMSEL(showMedia.getId());
                    // In this handler only type 5 hides the bottom actions, while the arrow
                    // handlers also hide them for type 7.
                    if (showMedia.getType() == 5) {
                        ((MainActivity) getActivity()).pageManager.getLayer().setBottomActionVisiable(false, false);
                    } else {
                        ((MainActivity) getActivity()).pageManager.getLayer().setBottomActionVisiable(true, true);
                    }
                    // The first page hides the left arrow, the last page hides the right one, and
                    // any middle page shows both. With pages 0 to 4, page 2 shows both arrows and
                    // page 4 hides the right one.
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
     * Pages over the list it is given and builds each page from the media type. Type 1 becomes a
     * zoomable photo, 5 a watermarked flight photo, and 2 and 7 video players; any other type gets
     * no page.
     */
    class PhotoPagerAdapter extends PagerAdapter {
        private List<Media> mediaList;

        public PhotoPagerAdapter(List<Media> mediaList) {
            this.mediaList = mediaList;
        }

        @Override
        public int getCount() {
            return mediaList == null ? 0 : mediaList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            // Each page object is the view itself, so instantiateItem returns the view it added
            // and destroyItem removes that same view.
            return view == o;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Media media = mediaList.get(position);
            if(media.getType() == 1) {
                View itemView = LayoutInflater.from(mContext).inflate(R.layout.item_pager_type_photo_layout, null);
                PhotoView photoImg = itemView.findViewById(R.id.photo_view);
                TextView saveImg = itemView.findViewById(R.id.save_img);
                ImageView ivCloud = itemView.findViewById(R.id.iv_photo_cloud);
                // Items flagged by isCloud show the cloud badge on their page.
                if(media.isCloud()) {
                    ivCloud.setVisibility(View.VISIBLE);
                } else {
                    ivCloud.setVisibility(View.GONE);
                }
                String url;
                // Online preview uses the download URL. Cloud items use the download URL, else the
                // server path. Local items use the local file, else the server path plus the
                // view-original button, whose text shows getMediaSize in K. URLs containing obs
                // get the h_200 resize query, so such a local item shows a reduced image until
                // saveOrgImg fetches the full file.
                if (mIsOnlinePreview) {
                    url = media.getDownloadUrl();
                    if(url.contains("obs")){
                        url += "?x-image-process=image/resize,m_fixed,h_200";
                    }
                    saveImg.setVisibility(View.GONE);
                } else {
                    if (media.isCloud()) {
                        if (TextUtils.isEmpty(media.getDownloadUrl())) {
                            url = media.getServerpath();
                        } else {
                            url = media.getDownloadUrl();
                        }
                        saveImg.setVisibility(View.GONE);
                    } else {
                        if (TextUtils.isEmpty(media.getLocalPath())) {
                            url = media.getServerpath();
                            if(url.contains("obs")){
                                url += "?x-image-process=image/resize,m_fixed,h_200";
                            }
                            saveImg.setVisibility(View.VISIBLE);
                            saveImg.setText("查看原图（" + media.getMediaSize() + "K）");
                        } else {
                            url = media.getLocalPath();
                            saveImg.setVisibility(View.GONE);
                        }
                    }
                }
                // The button acts on showMedia, not on this page's own media, so it depends on
                // showMedia being the page on screen.
                saveImg.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        saveOrgImg(v);
                    }
                });
                Glide.with(getActivity())
                        .load(url)
                        .apply(new RequestOptions()
                                .placeholder(R.drawable.default_pic_with_tips)
                                .error(R.drawable.error_pic))
                        .into(photoImg);

                container.addView(itemView);
                return itemView;
            } else if (media.getType() == 5) {
                // Flight photos load from getFlyViewUrl through WaterMarkTransform, using the text
                // from getWaterStr at size 15. If the fly view URL is empty, the load model stays
                // null.
                PhotoView photoView = new PhotoView(mContext);
                String realImgUrl = null;
                if (!TextUtils.isEmpty(media.getFlyViewUrl())) {// 无人机
                    realImgUrl = media.getFlyViewUrl();
                }
                Log.e("media", String.valueOf(media.getAzimuth()));
                String waterMarkStr = getWaterStr(media);
                WaterMarkTransform transform = new WaterMarkTransform(getActivity(), true, waterMarkStr);
                transform.setTextSize(15);
                Glide.with(getActivity())
                        .load(realImgUrl)
                        .apply(new RequestOptions()
                                .transform(transform)
                                .placeholder(R.drawable.default_pic_with_tips)
                                .error(R.drawable.error_pic))
                        .into(photoView);

                container.addView(photoView);
                return photoView;
            } else if (media.getType() == 7 || media.getType() == 2) {//无人机/现场视频
                View view;
                TxVideoPlayerController controller;
                RequestBuilder<Drawable> builder;
                String realVideoUrl;
                NiceVideoPlayer niceVideoPlayer;
                // Field videos (type 2) choose their source like photo pages do. Cloud items use
                // the download URL or server path, other items the local file or server path, and
                // online preview uses the download URL.
                if(media.getType() == 2) {
                    view = LayoutInflater.from(getActivity()).inflate(R.layout.item_video, null);
                    niceVideoPlayer = view.findViewById(R.id.nice_video_player);
                    controller = new TxVideoPlayerController(getActivity());
                    controller.setTitle("视频");
                    controller.setLenght(media.getTimeLength());
                    final String videoId = media.getId();
                    // Progress is passed on with the video id only while the pager layout is
                    // visible and this page is the current one. taskInfo.isUseNewDetail() chooses
                    // between the new detail layer and the old layer.
                    controller.setVideoPlayProgressListener(new VideoPlayProgressListener() {
                        @Override
                        public void progress(int currentTime) {
                            if (showLayout.getVisibility() != View.GONE) {
                                if (viewImgVp.getCurrentItem() == position) {
                                    if (taskInfo.isUseNewDetail()) {
                                        ((MainActivity) getActivity()).pageManager.getNewDetailLayer().updateVideoMSEL(videoId, currentTime);
                                    } else {
                                        ((MainActivity) getActivity()).pageManager.getLayer().updateVideoMSEL(videoId, currentTime);
                                    }
                                }
                            }
                        }
                    });
                    if (!mIsOnlinePreview) {
                        if (media.isCloud()) {
                            if (!TextUtils.isEmpty(media.getDownloadUrl())) {
                                realVideoUrl = media.getDownloadUrl();
                            } else {
                                realVideoUrl = media.getServerpath();
                            }
                        } else {
                            if (!TextUtils.isEmpty(media.getLocalPath())) {
                                realVideoUrl = media.getLocalPath();
                            } else {
                                realVideoUrl = media.getServerpath();
                            }
                        }
                    } else {
                        realVideoUrl = media.getDownloadUrl();
                    }
                    builder = Glide.with(getActivity()).load(realVideoUrl);
                } else if (media.getType() == 7) {//无人机视频
                    view = LayoutInflater.from(getActivity()).inflate(R.layout.item_video, null);
                    niceVideoPlayer = view.findViewById(R.id.nice_video_player);
                    // Flight videos (type 7) use player type 111 and play the signed fly view URL.
                    niceVideoPlayer.setPlayerType(111);
                    controller = new TxVideoPlayerController(getActivity());
                    controller.setTitle("视频");
                    controller.setLenght(media.getTimeLength());
                    final String videoId = media.getId();
                    controller.setVideoPlayProgressListener(new VideoPlayProgressListener() {
                        @Override
                        public void progress(int currentTime) {
                            if (showLayout.getVisibility() != View.GONE) {
                                if (viewImgVp.getCurrentItem() == position) {
                                    if (taskInfo.isUseNewDetail()) {
                                        ((MainActivity) getActivity()).pageManager.getNewDetailLayer().updateVideoMSEL(videoId, currentTime);
                                    } else {
                                        ((MainActivity) getActivity()).pageManager.getLayer().updateVideoMSEL(videoId, currentTime);
                                    }
                                }
                            }
                        }
                    });
                    realVideoUrl = media.getFlyViewUrlSign();
                    builder = Glide.with(getActivity()).load(realVideoUrl);
                } else {
                    return null;
                }
                // The same URL goes to Glide for the controller's cover image, with a placeholder
                // while it loads, and to setUp for playback.
                builder.apply(new RequestOptions()
                        .placeholder(R.drawable.default_pic_with_tips))
                        .into(controller.imageView());

                niceVideoPlayer.setController(controller);
                niceVideoPlayer.setUp(mApp, realVideoUrl, null);
                container.addView(view);
                return view;
            } else {
                return null;
            }
        }
    }

    /**
     * Shared message buffer passed to database and network calls. Toasts show its text after a
     * failure.
     */
    private StringBuffer error = new StringBuffer();

    /**
     * Set in onCreateView from getActivity(), and null before that.
     */
    private Context mContext;

    /**
     * Starts the in-app camera for this tuban, with CONFIG_TASK_PATH as the gallery folder and
     * f_id as the gallery id. The request code travels in the intent for the broadcast path. A
     * Typetype of 0 sends no f_type_type extra.
     */
    private void takeCamera(int Typetype) {
        Intent intent = new Intent(getActivity(), ConfigTaskSelfCameraActivity.class);
        intent.putExtra("gallery_dir", SurveyApp.CONFIG_TASK_PATH);
        intent.putExtra("isRecordMode", false);
        intent.putExtra("gallery_id", tuBanKeyValue.get(F_ID));
        intent.putExtra("map_type", ((MainActivity) getActivity()).getMapType());
        intent.putExtra("taskinfo", taskInfo);
        intent.putExtra("drone_num", mediaFlyResults.size());
        intent.putExtra("request_code", TAKE_MEDIO);
        if (Typetype != 0) {
            intent.putExtra("f_type_type", Typetype);
        }
        startActivityForResult(intent, TAKE_MEDIO);
    }

    private ActivityResultReceiver activityResultReceiver;

    /**
     * The action string ties this receiver to the in-app result broadcast, and
     * RECEIVER_NOT_EXPORTED stops other apps from delivering to it.
     */
    private void registOnActivityResultReceiver() {
        activityResultReceiver = new ActivityResultReceiver();
        ContextCompat.registerReceiver(getActivity(), activityResultReceiver,
                new IntentFilter("com.leader.activity_for_result"), ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    private ProgressDialog mProgress;
    private String saveDir;
    private static final int PHOTO_CODE = 111;
    /**
     * Static and shared, but only the grid binder formats with it, and binding runs on the UI
     * thread.
     */
    private static SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());

    /**
     * Feeds broadcast results into onActivityResult. The value -9876 marks a missing extra, and
     * both codes must be present, so a broadcast without result_code is dropped.
     */
    class ActivityResultReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            int requestCode = intent.getIntExtra("request_code", -9876);
            int resultCode = intent.getIntExtra("result_code", -9876);
            if (requestCode != -9876 && resultCode != -9876) {
                ConfigZjdPhotoFragment.this.onActivityResult(requestCode, resultCode, intent);
            }
        }
    }

    private final int REQUEST_PICK_IMAGE = 2;

    @Permission(requestCode = 122, value = Manifest.permission.CAMERA)
    private void takeMedias(int typetype) {
        getAudioPermission(typetype);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // This one handler serves both the framework callback and the broadcast receiver above.
        if (requestCode == TAKE_MEDIO) {
            // isAdd defaults to true, so an OK result without that extra still reloads everything
            // and refreshes the map layer.
            if (resultCode == Activity.RESULT_OK && data != null && data.getBooleanExtra("isAdd", true)) {
                haveChange = true;
                initDatas();
                ((MainActivity) getActivity()).pageManager.getLayer().refreshLayerDatas(true);
                ((MainActivity) getActivity()).pageManager.getLayer().refreshNavIcon();
            }
        } else if (requestCode == SHOW_VIDEO) {
            // isDel defaults to false, so only an explicit true opens the delete prompt, which
            // then acts on showMedia.
            if (resultCode == Activity.RESULT_OK && data != null && data.getBooleanExtra("isDel", false)) {
                haveChange = true;
                onDelPhotoClick();
            }
        } else if (requestCode == PHOTO_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                ArrayList<String> paths = data.getStringArrayListExtra("picker_result");
                if (paths != null) {
                    for (String imgPath : paths) {
                        File file = new File(imgPath);
                        if (file.exists()) {
                            if (!new File(saveDir).exists()) {
                                new File(saveDir).mkdirs();
                            }
                            // The copy keeps the source file name. If a file of that name is
                            // already in saveDir, it is reused without copying, and a new Media
                            // record still points to it.
                            String savaImgPath = saveDir + File.separator + file.getName();
                            File saveFile = new File(savaImgPath);
                            if (!saveFile.exists()) {
                                try {
                                    saveFile.createNewFile();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                                FileUtil.copyFile(imgPath, savaImgPath);
                            }
                            // Recompresses at quality 40 while the file is SIZE10M bytes or more
                            // and each pass makes it smaller; a file already below the limit is
                            // left as it is.
                            long lastLength = Long.MAX_VALUE;
                            while (saveFile.length() >= SIZE10M && saveFile.length() < lastLength) {
                                lastLength = saveFile.length();
                                ImgCompressUtil.qualityCompress(BitmapFactory.decodeFile(savaImgPath), saveFile, 40);
                            }
                            Media media = new Media();
                            // Builds the record for the new photo. With user u1, f_id T9 and time
                            // 123, the server path becomes media/u1/T9/123/1/<uuid>.jpg. Its
                            // typetype is mTypetype, stored when the take tile was tapped.
                            media.setId(UUID.randomUUID().toString());
                            media.setGalleryOrDailyTaskId(tuBanKeyValue.get(F_ID));
                            media.setLocalPath(savaImgPath);
                            media.setTime(String.valueOf(System.currentTimeMillis()));
                            media.setType(1);
                            String serverpath = String.format(Locale.getDefault(),
                                    "media/%s/%s/%s/%s/%s.%s",
                                    mApp.getUserID(),
                                    tuBanKeyValue.get(F_ID),
                                    media.getTime(),
                                    media.getType(),
                                    media.getId(),
                                    "jpg");
                            media.setServerpath(serverpath);
                            media.setTypeType(mTypetype);
                            dataManager.insertMedia(media, error);
                            // Index 3 is the slot right after the three take tiles that initDatas
                            // puts at 0 to 2, so the newest photo appears first. Only the grid
                            // list receives it here.
                            medias.add(3, media);
                        }
                    }
                    if (mediaAdapter != null) {
                        mediaAdapter.notifyDataSetChanged();
                    }
                }
            }
        } else if (requestCode == 31) {
            // Result of takepic. tmpPicFile, set there, is copied into saveDir under its own name
            // and then handled like a picked photo.
            if (resultCode == Activity.RESULT_OK) {
                if (!new File(saveDir).exists()) {
                    new File(saveDir).mkdirs();
                }
                String path = saveDir + File.separator + tmpPicFile.getName();
                File f = new File(path);
                if (!f.exists()) {
                    try {
                        f.createNewFile();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    FileUtil.copyFile(tmpPicFile.getPath(), path);
                }
                // This uses the same stopping rule as the picker branch: the loop ends once the
                // file is below SIZE10M or when a pass at quality 40 no longer makes it smaller.
                long lastLength = Long.MAX_VALUE;
                while (f.length() >= SIZE10M && f.length() < lastLength) {
                    lastLength = f.length();
                    ImgCompressUtil.qualityCompress(BitmapFactory.decodeFile(path), f, 40);
                }
                Media media = new Media();
                media.setId(UUID.randomUUID().toString());
                media.setGalleryOrDailyTaskId(tuBanKeyValue.get(F_ID));
                media.setLocalPath(path);
                media.setTime(String.valueOf(System.currentTimeMillis()));
                media.setType(1);
                String serverpath = String.format(Locale.getDefault(),
                        "media/%s/%s/%s/%s/%s.%s",
                        mApp.getUserID(),
                        tuBanKeyValue.get(F_ID),
                        media.getTime(),
                        media.getType(),
                        media.getId(),
                        "jpg");
                media.setServerpath(serverpath);
                media.setTypeType(mTypetype);
                dataManager.insertMedia(media, error);
                medias.add(3, media);
                if (mediaAdapter != null) {
                    mediaAdapter.notifyDataSetChanged();
                }

            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 10 * 1024 * 1024 = 10485760 bytes.
     */
    private final int SIZE10M = 10 * 1024 * 1024;

    private void initRecycler() {
        // Four columns, with each cell set to a square a quarter of the screen width, for example
        // 270 by 270 px on a 1080 px wide screen.
        mediasRecycler.setLayoutManager(new GridLayoutManager(getActivity(), 4));
        mediaAdapter = new com.wenld.multitypeadapter.CommonAdapter<Media>(getActivity(), Media.class, R.layout.item_media_layout) {
            @Override
            protected void convert(ItemViewHolder holder, final Media media, int position) {
                holder.itemView.setLayoutParams(new RelativeLayout.LayoutParams(DensityUtil.getScreenWidth(getActivity()) / 4, DensityUtil.getScreenWidth(getActivity()) / 4));
                ImageView imgItem = (ImageView) holder.getView(R.id.item_img);
                ImageView videoIcon = (ImageView) holder.getView(R.id.video_icon);
                TextView downlode3D = (TextView) holder.getView(R.id.downlode_tv);
                RelativeLayout _3DLayout = (RelativeLayout) holder.getView(R.id._3d_layout);
                TextView progressTv = (TextView) holder.getView(R.id.progress_tv);
                LinearLayout stateLl = (LinearLayout) holder.getView(R.id.state_ll);
                ImageView stateIv = (ImageView) holder.getView(R.id.state_icon);
                TextView stateTv = (TextView) holder.getView(R.id.state_tv);
                ImageView iv_cloud = (ImageView) holder.getView(R.id.iv_cloud);
                TextView tv_rname= (TextView) holder.getView(R.id.tv_rname);
                TextView tv_date = (TextView) holder.getView(R.id.tv_date);
                // Cloud items show the cloud badge, the uploader name and the date. The name and
                // date text are filled further down.
                if (media.isCloud()) {
                    iv_cloud.setVisibility(View.VISIBLE);
                    tv_rname.setVisibility(View.VISIBLE);
                    tv_date.setVisibility(View.VISIBLE);
                } else {
                    iv_cloud.setVisibility(View.GONE);
                    tv_rname.setVisibility(View.GONE);
                    tv_date.setVisibility(View.GONE);
                }
                // Type 4 cells show the 3D download state. The download state is 99 not started,
                // 98 downloading, 91 paused (onCancel), 92 failed (onError) or 97 downloaded. With
                // 97 the unpack state is 96 (set on download success), 95 unpacking, 94 done or 93
                // failed.
                if (media.getType() == 4) {//设置三维类型的item布局
                    if (media.get_3DdataLoadState() == 99) {//显示下载
                        downlode3D.setVisibility(View.VISIBLE);
                    } else if (media.get_3DdataLoadState() == 98) {//正在下载
                        if (_3DLayout.getVisibility() != View.VISIBLE) {
                            _3DLayout.setVisibility(View.VISIBLE);
                        }
                        String progressStr = "0%";
                        // A total size of 0 shows 0% and avoids a division by zero.
                        if (media.get_3DtotalSize() != 0) {
                            int progress = (int) (media.get_3DdownSize() / media.get_3DtotalSize() * 100);
                            progressStr = progress + "%";
                        }
                        progressTv.setText(progressStr);
                        Glide.with(mContext).load(R.drawable.play_video_icon).into(stateIv);
                        stateLl.setVisibility(View.VISIBLE);
                        stateTv.setText("正在下载");
                        downlode3D.setVisibility(View.GONE);
                        //如果是需要下载进度的缩略图(不是从缓存列表显示的进度),则停止去下载数据,重新恢复状态,显示下载进度
                        if (media.isFlyNeedProgrees()) {
                            // isFlyNeedProgrees is set by setFlyResults when the stored state was
                            // 98. The running download for that URL is cancelled and restarted
                            // through downLoadAndShow3D, which clears the flag first, so later
                            // binds of this cell do not restart it again.
                            if (FileDownloader.isDownloading(media.get_3DdownLoadUrl())) {
                                FileDownloader.cancel(media.get_3DdownLoadUrl());
                            }
                            downLoadAndShow3D(media);
                        }
                    } else if (media.get_3DdataLoadState() == 97 && media.get_3DzipState() == 96) {//下载完成
                        _3DLayout.setVisibility(View.VISIBLE);
                        progressTv.setText("下载完成");
                        stateLl.setVisibility(View.GONE);
                    } else if (media.get_3DdataLoadState() == 91) {//下载暂停
                        _3DLayout.setVisibility(View.VISIBLE);
                        String progressStr = "0%";
                        if (media.get_3DtotalSize() != 0) {
                            int progress = (int) (media.get_3DdownSize() / media.get_3DtotalSize() * 100);
                            progressStr = progress + "%";
                        }
                        progressTv.setText(progressStr);
                        stateIv.setImageResource(R.drawable.pause_video_icon);
                        stateTv.setText("暂停下载");
                    } else if (media.get_3DdataLoadState() == 97 && media.get_3DzipState() == 95) {//正在解压
                        _3DLayout.setVisibility(View.VISIBLE);
                        progressTv.setText("正在解压");
                        stateLl.setVisibility(View.GONE);
                    } else if (media.get_3DdataLoadState() == 97 && media.get_3DzipState() == 94) {//解压完成
                        _3DLayout.setVisibility(View.VISIBLE);
                        progressTv.setText("解压完成");
                        stateLl.setVisibility(View.GONE);
                        // For state 94 the progress layout is hidden again, and the download label
                        // becomes a green view button.
                        _3DLayout.setVisibility(View.GONE);
                        downlode3D.setVisibility(View.VISIBLE);
                        downlode3D.setBackground(mContext.getDrawable(R.drawable.bg_3d_tv_green_shape));
                        downlode3D.setText("查看");
                    } else if (media.get_3DdataLoadState() == 97 && media.get_3DzipState() == 93) {//解压失败
                        _3DLayout.setVisibility(View.VISIBLE);
                        progressTv.setText("解压错误");
                        stateLl.setVisibility(View.GONE);
                    } else if (media.get_3DdataLoadState() == 92) {//下载失败
                        _3DLayout.setVisibility(View.VISIBLE);
                        progressTv.setText("下载错误");
                        stateLl.setVisibility(View.GONE);
                    }
                } else {//其他类型
                    _3DLayout.setVisibility(View.GONE);
                    downlode3D.setVisibility(View.GONE);
                }
                // a take tile says what it takes, and the cloud tile what it does, in the cell's word strip
                String takeWord = media.equals(takeMedia) ? "拍照"
                        : media.equals(takeMediaFw) ? "房屋照片"
                        : media.equals(takeMediaSfz) ? "身份证照片"
                        : media.equals(takeMediaZs) ? "证书照片"
                        : media.equals(takeMediaAfter) ? "整治后拍照"
                        : media.equals(takeMediaPlane) ? "航拍"
                        : media.equals(zoomCloudMedia) ? (showCloud ? "收起云端" : "查看云端")
                        : null;
                showTileWord((TextView) holder.getView(R.id.config_name), takeWord);

                //设置itemlayout的显示
                if (media.equals(takeMedia)) {
                    Glide.with(mContext)
                            .asBitmap()
                            .load(R.drawable.add_new_pic)
                            .into(imgItem);
                } else if (media.equals(takeMediaFw)) {
                    Glide.with(mContext)
                            .asBitmap()
                            .load(R.drawable.add_meida_fw3)
                            .into(imgItem);
                } else if (media.equals(takeMediaSfz)) {
                    Glide.with(mContext)
                            .asBitmap()
                            .load(R.drawable.add_media_sfz)
                            .into(imgItem);
                } else if (media.equals(takeMediaZs)) {
                    Glide.with(mContext)
                            .asBitmap()
                            .load(R.drawable.add_media_zs3)
                            .into(imgItem);
                } else if (media.equals(takeMediaAfter)) {
                    Glide.with(mContext)
                            .asBitmap()
                            .load(R.drawable.zzh_take_pic6)
                            .into(imgItem);
                } else {//其他情况加载缩略图
                    if (media.equals(takeMediaPlane)) {//航线
                        Glide.with(mContext)
                                .asBitmap()
                                .load(R.drawable.airplane_pic2)
                                .apply(new RequestOptions().centerCrop())
                                .into(imgItem);
                    } else {//其他类型,例如视频,或照片
                        if (media.getType() == 7) {//无人机..现在只有无人机的视频
                            // mp4 flight results use their fly view URL as the thumbnail, with a
                            // placeholder; any other format shows the default 3D icon.
                            Glide.with(mContext)
                                    .asBitmap()
                                    .load(media.getType() == 7 && "mp4".equals(media.getFlyFormat()) ? media.getFlyViewUrl() : R.drawable.icon_fly_3d_def)
                                    .apply(media.getType() == 7 && "mp4".equals(media.getFlyFormat()) ?
                                            new RequestOptions()
                                                    .placeholder(R.drawable.default_pic_with_tips)
                                                    .centerCrop()
                                            : new RequestOptions().centerCrop())
                                    .into(imgItem);
                        } else if (media.getType() == 5 || media.getType() == 4 || !TextUtils.isEmpty(media.getFlyViewUrl())) {//无人机 或者 3D类型 或者2D类型
                            // Type 5 with jpg format loads the fly view URL, adding the
                            // h_100,w_100 resize query when the URL contains obs. Any other item
                            // reaching here, including type 4 and other items with a fly view URL,
                            // shows the default 3D icon.
                            Glide.with(mContext)
                                    .asBitmap()
                                    .load(media.getType() == 5 && "jpg".equals(media.getFlyFormat()) ?
                                            (media.getFlyViewUrl().contains("obs") ? media.getFlyViewUrl() + "?x-image-process=image/resize,m_fixed,h_100,w_100" : media.getFlyViewUrl())
                                            : R.drawable.icon_fly_3d_def)
                                    .apply(media.getType() == 5 && "jpg".equals(media.getFlyFormat()) ?
                                            new RequestOptions()
                                                    .placeholder(R.drawable.default_pic_with_tips)
                                                    .centerCrop()
                                            : new RequestOptions().centerCrop())
                                    .into(imgItem);
                        } else if (media.equals(zoomCloudMedia)) {
                            // The toggle tile's picture follows showCloud, as its caption does.
                            if (showCloud) {
                                Glide.with(mContext)
                                        .asBitmap()
                                        .load(R.drawable.zoom_cloud_pic)
                                        .into(imgItem);
                            } else {
                                Glide.with(mContext)
                                        .asBitmap()
                                        .load(R.drawable.view_cloud_pic)
                                        .into(imgItem);
                            }
                        } else {
                            String networkUrl;
                            // Cloud thumbnails use the download URL, else the server path, and
                            // type 1 adds the h_100 resize query for obs URLs. The date line reads
                            // getTime as epoch milliseconds and formats it as yyyy-MM-dd with sdf.
                            if (media.isCloud()) {
                                if (TextUtils.isEmpty(media.getDownloadUrl())) {
                                    networkUrl = media.getServerpath();
                                } else {
                                    networkUrl = media.getDownloadUrl();
                                }
                                if (media.getType() == 1 && networkUrl.contains("obs")) {
                                    networkUrl += "?x-image-process=image/resize,m_fixed,h_100";
                                }
                                Glide.with(mContext)
                                        .asBitmap()
                                        .load(networkUrl)
                                        .apply(new RequestOptions()
                                                .centerCrop()
                                                .placeholder(R.drawable.default_pic_with_tips))
                                        .error(R.drawable.error_pic)
                                        .into(imgItem);
                                tv_rname.setText(media.getRname());
                                tv_date.setText(TimeUtil.stampToDate(sdf, Long.valueOf(media.getTime())));
                            } else {
                                // Local thumbnails use the download URL in online preview. They
                                // use the server path for type 5 or when no local file is set, and
                                // the local file otherwise.
                                if (mIsOnlinePreview) {
                                    networkUrl = media.getDownloadUrl();
                                    if (media.getType() == 1 && networkUrl.contains("obs")) {
                                        networkUrl += "?x-image-process=image/resize,m_fixed,h_100";
                                    }
                                } else if (media.getType() == 5 || TextUtils.isEmpty(media.getLocalPath())) {
                                    networkUrl = media.getServerpath();
                                    if (media.getType() == 1 && networkUrl.contains("obs")) {
                                        networkUrl += "?x-image-process=image/resize,m_fixed,h_100";
                                    }
                                } else {
                                    networkUrl = media.getLocalPath();
                                }
                                Glide.with(mContext)
                                        .asBitmap()
                                        .load(networkUrl)
                                        .apply(new RequestOptions().centerCrop().placeholder(R.drawable.default_pic_with_tips))
                                        .error(R.drawable.error_pic)
                                        .into(imgItem);
                            }
                        }
                    }
                }
                //视频类型的图标显示
                if (media.getType() == 2 || media.getType() == 7) {
                    videoIcon.setVisibility(View.VISIBLE);
                } else {
                    videoIcon.setVisibility(View.GONE);
                }
                //类型类型的图标显示
                final ImageView imgTypetype = (ImageView) holder.getView(R.id.img_type_type);
                // The typetype badge appears only on types 1, 2 and 5 that are not take tiles.
                // Code 0 hides it, and codes with no icon branch below load no new image.
                if ((media.getType() == 1 || media.getType() == 2 || media.getType() == 5)
                        && (!media.equals(takeMedia)) && (!media.equals(takeMediaFw)) && (!media.equals(takeMediaSfz))
                        && (!media.equals(takeMediaZs)) && (!media.equals(takeMediaPlane)) && (!media.equals(takeMediaAfter))) {
                    imgTypetype.setVisibility(View.VISIBLE);
                    if (media.getTypeType() == 0) {
                        imgTypetype.setVisibility(View.GONE);
                    } else if (media.getTypeType() == 101) {
                        Glide.with(mContext).load(R.drawable.icon_zzq_circle2).into(imgTypetype);
                    } else if (media.getTypeType() == 102) {
                        Glide.with(mContext).load(R.drawable.icon_zzh_circle2).into(imgTypetype);
                    } else if (media.getTypeType() == 201) {
                        Glide.with(mContext).load(R.drawable.icon_mark_fw).into(imgTypetype);
                    } else if (media.getTypeType() == 204) {//证书照片
                        Glide.with(mContext).load(R.drawable.icon_mark_zs).into(imgTypetype);
                    } else if (media.getTypeType() == 205) {//身份证照片
                        Glide.with(mContext).load(R.drawable.icon_mark_zd).into(imgTypetype);
                    }
                } else {
                    imgTypetype.setVisibility(View.GONE);
                }
                //设置点击事件
                imgItem.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Each take tile passes its typetype code: 0 for takeMedia, and 201, 205,
                        // 204 and 102 for the others. takeMedias asks for the camera permission
                        // first.
                        if (media.equals(takeMedia)) {
                            takeMedias(0);
                        } else if (media.equals(takeMediaFw)) {
                            takeMedias(201);
                        } else if (media.equals(takeMediaSfz)) {
                            takeMedias(205);
                        } else if (media.equals(takeMediaZs)) {
                            takeMedias(204);
                        } else if (media.equals(takeMediaAfter)) {
                            takeMedias(102);
                        } else if (media.equals(takeMediaPlane)) {//航飞跳转
                            // The tbbh value is read from the first f_tbbh field and stays empty
                            // if none exists. The shape sent is f_shape1 when it is set, else
                            // f_shape.
                            String tbbh = "";
                            List<TaskField> fields = tuban.getTaskFields();
                            for (TaskField taskField : fields) {
                                if (taskField.f_fieldname.equals("f_tbbh")) {
                                    tbbh = String.valueOf(taskField.getValue());
                                    break;
                                }
                            }
                            UAVutil.callUAV(mContext,
                                    tuBanKeyValue.get(F_ID),
                                    TextUtils.isEmpty(tuBanKeyValue.get(F_SHAPE1)) ? tuBanKeyValue.get(F_SHAPE) : tuBanKeyValue.get(F_SHAPE1),
                                    null,
                                    tbbh,
                                    null, taskInfo.f_bizid, taskInfo.f_bizname);
                        } else {
                            if (!TextUtils.isEmpty(media.getFlyViewUrl()) && TextUtils.isEmpty(media.get_3DdownLoadUrl())
                                    && "osgb".equals(media.getFlyFormat())) {//无人机倾斜摄影,默认跳转外部app打开
                                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(media.getFlyViewUrl()));
                                startActivity(intent);
                            } else if (media.getType() == 4 && !TextUtils.isEmpty(media.get_3DdownLoadUrl())) {//为四维
                                // Tapping a model that is downloading cancels it and marks it 91
                                // at once, without waiting for onCancel.
                                if (media.get_3DdataLoadState() == 98) {//正在下载的三维
                                    FileDownloader.cancel(media.get_3DdownLoadUrl());
                                    media.set_3DdataLoadState(91);
                                    updataAdapter(media);
                                } else if (media.get_3DdataLoadState() == 99 || media.get_3DdataLoadState() == 91 || media.get_3DdataLoadState() == 92) {//还没有下载的三维,需要执行下载操作,或暂停下载或下载失败
                                    // The progress dialog is created once and reused, and the user
                                    // cannot dismiss it. The first progress callback, an error, or
                                    // the error consumer closes it.
                                    if (mProgress == null) {
                                        mProgress = new ProgressDialog(mContext);
                                        mProgress.setCanceledOnTouchOutside(false);
                                        mProgress.setCancelable(false);
                                    }
                                    mProgress.setTitle("请稍后..");
                                    mProgress.show();
                                    downLoadAndShow3D(media);
                                } else if (media.get_3DdataLoadState() == 97 && media.get_3DzipState() == 94) {//解压完成的三维模型
                                    ((MainActivity) getActivity()).pageManager.getLayer().hiddenLayout();
                                    ((MainActivity) getActivity()).pageManager.getDetailLayer().showLayout(media,
                                            TextUtils.isEmpty(tuBanKeyValue.get(F_SHAPE1)) ? tuBanKeyValue.get(F_SHAPE) : tuBanKeyValue.get(F_SHAPE1));
                                } else if (media.get_3DdataLoadState() == 97 && media.get_3DzipState() == 95) {//正在解压...
                                    ToastUtil.showMsg(mContext, "正在解压,请稍后...");
                                } else if (media.get_3DdataLoadState() == 97 && media.get_3DzipState() == 93) {//三维数据下载完成,但是解压失败,需要重新解压
                                    // An archive that failed to unpack is unpacked again from
                                    // _3DTITLE_PATH/<id>.rar into _3DTITLE_PATH/<id>. The map
                                    // returns the tiles folder only when the state reached 94. In
                                    // RxJava 2 a null from map is an error, which the empty error
                                    // consumer passes over silently.
                                    Observable.just(media)
                                            .map(new Function<Media, File>() {
                                                @Override
                                                public File apply(Media media) throws Exception {
                                                    File file = new File(SurveyApp._3DTITLE_PATH, media.getId() + ".rar");
                                                    File tiles = new File(SurveyApp._3DTITLE_PATH + File.separator + media.getId());
                                                    unZipFile(file, tiles, media);
                                                    if (media.get_3DzipState() == 94) {
                                                        return tiles;
                                                    } else {
                                                        return null;
                                                    }
                                                }
                                            })
                                            .compose(RxJavaUtil.transformerToMain())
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
                                                }
                                            });
                                }
                            } else if (media.equals(zoomCloudMedia)) {
                                zoomCloudMedia(!showCloud);
                            } else {
                                // Any other item opens the pager at its index in noTakePicMedias.
                                // If it is not found there, currentIndex stays 0 and the pager
                                // stays where it was.
                                mediasRecycler.setVisibility(View.GONE);
                                showLayout.setVisibility(View.VISIBLE);
                                int currentIndex = 0;
                                for (int i = 0; i < noTakePicMedias.size(); i++) {
                                    if (noTakePicMedias.get(i).equals(media)) {
                                        if (viewImgVp != null) {
                                            currentIndex = i;
                                            viewImgVp.setCurrentItem(i);
                                        }
                                        break;
                                    }
                                }
                                onScrollChange();
                                showMedia = media;
                                // The first item hides the left arrow and the last hides the right
                                // one. A single-item list hides both, since index 0 is also size -
                                // 1.
                                if (currentIndex == 0) {
                                    leftImg.setVisibility(View.GONE);
                                    rightImg.setVisibility(View.VISIBLE);
                                }
                                if (currentIndex == noTakePicMedias.size() - 1) {
                                    leftImg.setVisibility(View.VISIBLE);
                                    rightImg.setVisibility(View.GONE);
                                    if (currentIndex == 0) {
                                        leftImg.setVisibility(View.GONE);
                                    }
                                }
                                String realUrl;
                                // The separate showImg view gets a URL chosen like the
                                // thumbnail's, but with the h_200 query, and type 5 uses its fly
                                // view URL when one is set.
                                if (mIsOnlinePreview) {
                                    realUrl = media.getDownloadUrl();
                                    if (media.getType() == 1 && realUrl.contains("obs")) {
                                        realUrl += "?x-image-process=image/resize,m_fixed,h_200";
                                    }
                                } else if (media.getType() != 5 && !TextUtils.isEmpty(media.getLocalPath())) {
                                    realUrl = media.getLocalPath();
                                } else if (media.getType() == 5 && !TextUtils.isEmpty(media.getFlyViewUrl())) {
                                    realUrl = media.getFlyViewUrl();
                                } else {
                                    realUrl = media.getServerpath();
                                    if (media.getType() == 1 && realUrl.contains("obs")) {
                                        realUrl += "?x-image-process=image/resize,m_fixed,h_200";
                                    }
                                }
                                Glide.with(getActivity())
                                        .load(realUrl)
                                        .apply(new RequestOptions()
                                                .placeholder(R.drawable.default_pic_with_tips)
                                                .error(R.drawable.error_pic))
                                        .into(showImg);
                                ((MainActivity) getActivity()).pageManager.getLayer().setSnapSaveBtVisiable(false);
                                ((MainActivity) getActivity()).pageManager.getLayer().setArrowMSEL(media.getId());
                                if (showMedia.getType() == 5 || showMedia.getType() == 7) {
                                    ((MainActivity) getActivity()).pageManager.getLayer().setBottomActionVisiable(false, false);
                                } else {
                                    ((MainActivity) getActivity()).pageManager.getLayer().setBottomActionVisiable(true, true);
                                }
                            }
                        }
                    }
                });
            }
        };
        // The take tiles are added when the adapter is created, and the contains checks keep them
        // from being doubled if this runs on a recreated view. initDatas later clears the list and
        // puts them back at 0, 1 and 2.
        if (!mIsOnlinePreview) {
            if (!medias.contains(takeMediaFw)) {
                medias.add(takeMediaFw);
            }
            if (!medias.contains(takeMediaSfz)) {
                medias.add(takeMediaSfz);
            }
            if (!medias.contains(takeMediaZs)) {
                medias.add(takeMediaZs);
            }
        }
        mediaAdapter.setItems(medias);
        mediasRecycler.setAdapter(mediaAdapter);
    }

    private ScrollLayout scrollLayout;

    /**
     * Rebuilds both lists from scratch and resets showCloud. cloudMedias is kept, so the next show
     * can reuse it.
     */
    private void initDatas() {
        if (tuban != null) {
            medias.clear();
            noTakePicMedias.clear();
            photos.clear();
            showCloud = false;
            // Online preview takes only types 1 and 2 from onlineMedias and reads nothing from the
            // database.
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
                // Loads only media for this f_id with typetype 201, 204 or 205, newest first, so
                // records retyped to 202 or 203 are left out.
                List<Media> mList = dataManager.selectMedias("f_galleryid=? and (f_typetype=? or f_typetype=? or f_typetype=?)",
                        new String[]{tuBanKeyValue.get(F_ID), String.valueOf(201), String.valueOf(204), String.valueOf(205)},
                        "order by f_time desc", null, error);
                // A null result means the query failed. Its message is shown, and the lists keep
                // only the take tiles.
                if (mList == null) {
                    ToastUtil.showMsg(mContext, error.toString());
                }
                if (mList != null) {
                    for (Media media : mList) {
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

            if (!mIsOnlinePreview) {
                medias.add(0, takeMediaFw);
                medias.add(1, takeMediaSfz);
                medias.add(2, takeMediaZs);
            }
            // A new pager adapter is set rather than notifying the old one, so the pager rebuilds
            // its pages for the refilled list.
            mediaAdapter.notifyDataSetChanged();
            photoAdapter = new PhotoPagerAdapter(noTakePicMedias);
            viewImgVp.setAdapter(photoAdapter);
            if (!mIsOnlinePreview) {
                // Flight results are fetched from the server on a worker thread, and their
                // database writes happen there too. All list edits wait for the Runnable posted
                // back to the UI thread.
                ThreadUtil.runOnSubThreadC(new Runnable() {
                    @Override
                    public void run() {
                        ArrayList<FlyResult> flyResults = new ArrayList<>();
                        final Runnable r;
                        // On a successful fetch the stored 2D flight infos are deleted and rebuilt
                        // by setFlyResults, and an empty result also clears the 3D infos. If the
                        // fetch fails, the stored media for this f_id are read instead: type 5
                        // goes to the grid and the pager, and type 4 only to the grid.
                        if (mApp.getSurveyLogic().getFlyResultsByGalleryId(tuBanKeyValue.get(F_ID), flyResults, error)) {
                            dataManager.deleteFly2DMediaInfos(tuBanKeyValue.get(F_ID), error);//清除原来已经保存的数据,重新保存最新数据
                            if (CollectionUtil.isEmpty(flyResults)) {
                                dataManager.delete3DMediaInfos(tuBanKeyValue.get(F_ID), error);
                            }
                            setFlyResults(flyResults);
                            r = new Runnable() {
                                @Override
                                public void run() {
                                    for (int i = 0; i < mediaFlyResults.size(); i++) {
                                        medias.add(mediaFlyResults.get(i));
                                        Media flyMedia = mediaFlyResults.get(i);
                                        // Only jpg and mp4 results with a view URL that are not
                                        // 3D (type 4) go into the pager. Every result goes into
                                        // the grid.
                                        if (!TextUtils.isEmpty(flyMedia.getFlyViewUrl()) && "jpg".equals(flyMedia.getFlyFormat()) && flyMedia.getType() != 4) {
                                            noTakePicMedias.add(flyMedia);
                                        }
                                        if (!TextUtils.isEmpty(flyMedia.getFlyViewUrl()) && "mp4".equals(flyMedia.getFlyFormat()) && flyMedia.getType() != 4) {
                                            noTakePicMedias.add(flyMedia);
                                        }
                                        ((MainActivity) getActivity()).pageManager.getLayer().showMediaLayer(flyMedia);
                                    }
                                    // The cloud-toggle tile is dropped from the grid whenever
                                    // flight data is appended.
                                    if (medias.contains(zoomCloudMedia)) {
                                        medias.remove(zoomCloudMedia);
                                    }
                                    mediaAdapter.notifyDataSetChanged();
                                    photoAdapter.notifyDataSetChanged();
                                }
                            };
                        } else {
                            final List<Media> medias2D = dataManager.selectMedias("f_galleryid=?", new String[]{tuBanKeyValue.get(F_ID)}, "order by f_time desc", null, error);
                            r = new Runnable() {
                                @Override
                                public void run() {
                                    for (int i = 0; medias2D != null && i < medias2D.size(); i++) {
                                        Media media = medias2D.get(i);
                                        if (media.getType() == 5) {
                                            noTakePicMedias.add(media);
                                            medias.add(media);
                                        } else if (media.getType() == 4) {
                                            medias.add(media);
                                        }
                                    }
                                    if (medias.contains(zoomCloudMedia)) {
                                        medias.remove(zoomCloudMedia);
                                    }
                                    mediaAdapter.notifyDataSetChanged();
                                    photoAdapter.notifyDataSetChanged();
                                }
                            };
                        }
                        ThreadUtil.runOnUiThread(r);
                    }
                });
            }
        }
    }

    /**
     * Turns server flight results into Media and stores them, running on the worker thread of
     * initDatas. Every result carries its tag as typetype (0 if not a number), plus the shoot
     * time, position, angles and altitude.
     */
    private void setFlyResults(List<FlyResult> results) {
        mediaFlyResults.clear();
        if (CollectionUtil.isEmpty(results))
            return;
        for (FlyResult result : results) {
            Media mediaFly = new Media();
            mediaFly.setId(result.getId());
            mediaFly.setGalleryOrDailyTaskId(tuBanKeyValue.get(F_ID));
            mediaFly.setTypeType(StringUtil.getInt(result.getTag(), 0));
            mediaFly.setTime(result.getPssj());
            mediaFly.setFlyViewUrl(result.getViewurl());
            mediaFly.setFlyViewUrlSign(result.getViewUrlSign());
            mediaFly.setFlyFormat(result.getFormat());
            mediaFly.setLat(result.getLatitude());
            mediaFly.setLon(result.getLongitude());
            mediaFly.setAzimuth(result.getPsjd());
            mediaFly.setVideorecord(result.getVideorecord());
            mediaFly.setYuntai(result.getPsfyj());
            mediaFly.setAltitude(result.getPsgd());
            // jpg becomes type 5 and mp4 type 7. Each is updated when a record with that id
            // exists, else inserted, and then its 2D info is saved. Other formats get no type
            // here.
            if ("jpg".equals(mediaFly.getFlyFormat())) {
                mediaFly.setType(5);
                mediaFly.setApplied(true);
                if (dataManager.checkFlyMediaExists(mediaFly.getId())) {
                    dataManager.updateMedia(mediaFly, " f_id = ? ", new String[]{mediaFly.getId()});
                } else {
                    dataManager.insertMedia(mediaFly, error);
                }
                dataManager.update2DFlyMediaInfos(mediaFly);//保存到附件信息表
            } else if ("mp4".equals(mediaFly.getFlyFormat())) {
                mediaFly.setType(7);
                mediaFly.setApplied(true);
                if (dataManager.checkFlyMediaExists(mediaFly.getId())) {
                    dataManager.updateMedia(mediaFly, " f_id = ? ", new String[]{mediaFly.getId()});
                } else {
                    dataManager.insertMedia(mediaFly, error);
                }
                dataManager.update2DFlyMediaInfos(mediaFly);//保存到附件信息表
            }
            // A result with tile state 2 becomes a 3D model (type 4) in memory, even if it was
            // stored just above as type 5 or 7. Its download state starts at 99.
            if (result.getTilestate() == 2) {
                mediaFly.set_3DdownLoadUrl(result.getTileurl());
                mediaFly.set_3DdataLoadState(99);
                mediaFly.setType(4);
                //查看是否有该三维数据
                if (dataManager.checkFlyMediaExists(mediaFly.getId())) {
                    dataManager.getFlyMediaInfos(mediaFly.getId(), mediaFly);
                    if (mediaFly.get_3DdataLoadState() == 98) {//存储的状态是正在下载中
                        mediaFly.setFlyNeedProgrees(true);//需要进度在itemlayout中显示
                    }
                    // A stored record with no downloaded bytes starts over at 99 with unpack state
                    // 0. If bytes were downloaded, the stored state is kept only when the archive
                    // or the tiles folder is still on disk. In that case the record is added and
                    // update3DMediaInfos is skipped; otherwise it also starts over.
                    if (mediaFly.get_3DdownSize() == 0) {
                        mediaFly.set_3DdownLoadUrl(result.getTileurl());
                        mediaFly.set_3DdataLoadState(99);
                        mediaFly.set_3DzipState(0);
                    } else {
                        File file = new File(SurveyApp._3DTITLE_PATH, mediaFly.getId() + ".rar");
                        File tiles = new File(SurveyApp._3DTITLE_PATH + File.separator + mediaFly.getId());
                        if (file.exists() || tiles.exists()) {
                            // 本地已有下载的数据,保留已存储的状态
                            mediaFlyResults.add(mediaFly);
                            continue;
                        }
                        mediaFly.set_3DdownLoadUrl(result.getTileurl());
                        mediaFly.set_3DdataLoadState(99);
                        mediaFly.set_3DzipState(0);
                    }
                } else {//存入新的flymedia
                    // A new 3D result is inserted first, and its 3D info is written below.
                    mediaFly.setApplied(true);
                    dataManager.insertMedia(mediaFly, error);
                }
                dataManager.update3DMediaInfos(mediaFly);
            }
            mediaFlyResults.add(mediaFly);
        }
    }

    // 生成无人机照片的水印文字:经纬度,方位,拍摄时间,飞行高度
    private String getWaterStr(Media media) {
        // For example, lon 103.8, lat 36.1, azimuth 90 and altitude 120 give "lon:103.8
        // lat:36.1,正东  <time>,飞行高度：120米".
        StringBuffer buffer = new StringBuffer();
        buffer.append("lon:" + media.getLon() + "  lat:" + media.getLat());
        buffer.append(",");
        // The azimuth is brought into 0 to 359; for example, "370" becomes 10 and reads 北偏东, and
        // "-30" becomes 330 and reads 北偏西. A missing or non-numeric azimuth becomes 0 and reads
        // 正北. Exactly 0, 90, 180 and 270 get the due names; any other value falls into the sector
        // below the next bound.
        int azimuth = (StringUtil.getInt(media.getAzimuth(), 0) % 360 + 360) % 360;
        String direction = null;
        if (azimuth == 0) {
            direction = "正北";
        } else if (azimuth < 45) {
            direction = "北偏东";
        } else if (azimuth < 90) {
            direction = "东偏北";
        } else if (azimuth == 90) {
            direction = "正东";
        } else if (azimuth < 135) {
            direction = "东偏南";
        } else if (azimuth < 180) {
            direction = "南偏东";
        } else if (azimuth == 180) {
            direction = "正南";
        } else if (azimuth < 225) {
            direction = "南偏西";
        } else if (azimuth < 270) {
            direction = "西偏南";
        } else if (azimuth == 270) {
            direction = "正西";
        } else if (azimuth < 315) {
            direction = "西偏北";
        } else if (azimuth < 360) {
            direction = "北偏西";
        }
        if (direction != null) {
            buffer.append(direction);
        }
        // The pattern has no Locale, so the device's default locale and time zone apply. The time
        // comes from getTime as epoch milliseconds, or 0 when it is empty or not a number.
        DateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date = new Date();
        date.setTime(StringUtil.getLong(media.getTime(), 0L));
        return buffer.append("  " + format.format(date)).append(",")
                .append("飞行高度：" + media.getAltitude() + "米").toString();
    }

    /**
     * Downloads the full file behind showMedia's server path and records it as local. It needs an
     * online login and a network connection. The button is hidden at once so it cannot be tapped
     * twice, and it reappears on any failure.
     */
    private void saveOrgImg(final View view) {
        if (!mApp.isOnlineLogin()) {
            ToastUtil.showMsg(mContext, "离线登录状态，不支持使用该功能!");
            return;
        }
        if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
            return;
        }
        view.setVisibility(View.GONE);
        // showMedia is captured before the thread starts, because paging can change it during the
        // download.
        final Media target = showMedia;
        ThreadUtil.runOnSubThreadC(new Runnable() {
            @Override
            public void run() {
                final String dirPath = SurveyApp.USER_PATH + File.separator + "gallery" + File.separator
                        + "media" + File.separator + target.getGalleryOrDailyTaskId();
                // The extension comes from the type: 2 gives .mp4, 3 gives .mp3 and any other type
                // .jpg. For example, gallery id T9 at time 123 gives T9_123.jpg under
                // USER_PATH/gallery/media/T9.
                String ext = ".jpg";
                switch (target.getType()) {
                    case 2:
                        ext = ".mp4";
                        break;
                    case 3:
                        ext = ".mp3";
                        break;
                }
                final String fileName = target.getGalleryOrDailyTaskId() + "_" + System.currentTimeMillis() + ext;
                final Runnable r;
                if (mApp.getSurveyLogic().downloadFile(target.getServerpath(), fileName, dirPath, error)) {
                    target.setLocalPath(dirPath + File.separator + fileName);
                    // After the local path is set, the record is written with insertMedia. Only
                    // when that succeeds are the grid and pager entries updated through
                    // setLocalPathById.
                    if (dataManager.insertMedia(target, error)) {
                        r = new Runnable() {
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
                        r = new Runnable() {
                            @Override
                            public void run() {
                                ToastUtil.showMsgInCenterLong(mContext, "保存失败！" + error.toString());
                                view.setVisibility(View.VISIBLE);
                            }
                        };
                    }
                } else {
                    r = new Runnable() {
                        @Override
                        public void run() {
                            ToastUtil.showMsgInCenterLong(mContext, "下载失败！" + error.toString());
                            view.setVisibility(View.VISIBLE);
                        }
                    };
                }
                ThreadUtil.runOnUiThread(r);
            }
        });
    }

    @Override
    public void onScrollChange() {
        // The closed state fills the parent. The opened state sets the height to exitOffset -
        // maxOffset, for example 1500 - 300 = 1200 px. Any other state leaves the size as it is.
        if (scrollLayout != null && showLayout != null) {
            if (scrollLayout.getCurrentStatus() == ScrollLayout.Status.CLOSED) {
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) showLayout.getLayoutParams();
                layoutParams.width = RelativeLayout.LayoutParams.MATCH_PARENT;
                layoutParams.height = RelativeLayout.LayoutParams.MATCH_PARENT;
                showLayout.setLayoutParams(layoutParams);
            } else if (scrollLayout.getCurrentStatus() == ScrollLayout.Status.OPENED) {
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) showLayout.getLayoutParams();
                layoutParams.width = RelativeLayout.LayoutParams.MATCH_PARENT;
                layoutParams.height = scrollLayout.exitOffset - scrollLayout.maxOffset;
                showLayout.setLayoutParams(layoutParams);
            }
        }
    }

    @Override
    public void onBackPhotoClick() {
        // Returns from the pager to the grid. The empty string clears the layer's arrow selection.
        mediasRecycler.setVisibility(View.VISIBLE);
        showLayout.setVisibility(View.GONE);
        ((MainActivity) getActivity()).pageManager.getLayer().setSnapSaveBtVisiable(true);
        ((MainActivity) getActivity()).pageManager.getLayer().setArrowMSEL("");
    }

    @Override
    public boolean checkChange() {
        return haveChange;
    }

    @Override
    public void resetChange() {
        haveChange = false;
    }

    @Override
    public void onSavePhotoClick() {
        // Copies the local file into SAVE_MEDIAS_PATH under the same name and asks the media
        // scanner to index it. Flight photos and cloud items are refused, and a missing local path
        // or file does nothing.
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
                        if (FileUtil.copyFile(file.getParent(), file.getName(), SurveyApp.SAVE_MEDIAS_PATH, file.getName(), null, error)) {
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

    /**
     * An option in the retype sheet: a typetype code, its label and a selection flag.
     */
    public class SelectBean {
        public int id;
        public String name;
        public boolean isSelect;

        public SelectBean(int id, String name, boolean isSelect) {
            this.id = id;
            this.name = name;
            this.isSelect = isSelect;
        }
    }

    /**
     * Lets the user move showMedia to another typetype. Flight photos (5) and flight videos (7)
     * are refused. A cloud item is allowed only when the rname saved in preferences matches its
     * uploader.
     */
    public void onChangePhotoClick() {
        if (showMedia != null) {
            if (showMedia.getType() == 5) {
                ToastUtil.showMsg(mContext, "无人机照片不支持修改!");
                return;
            }
            if(showMedia.getType() == 7) {
                ToastUtil.showMsg(mContext, "无人机视频不支持修改!");
                return;
            }
            if (showMedia.isCloud() && !SharedPrefrencesUtil.getData(mContext, "user", "rname", "").equals(showMedia.getRname())) {
                ToastUtil.showMsg(mContext, "不能修改其他人在云端的照片!");
                return;
            }
        }
        final List<SelectBean> list = new ArrayList<>();
        list.clear();
        // The sheet lists codes 203, 202, 205 and 204, leaving out the one the item already has.
        if (showMedia.getTypeType() != 203) {
            list.add(new SelectBean(203, "房屋附图", false));
        }
        if (showMedia.getTypeType() != 202) {
            list.add(new SelectBean(202, "宗地附图", false));
        }
        if (showMedia.getTypeType() != 205) {
            list.add(new SelectBean(205, "身份证照片", false));
        }
        if (showMedia.getTypeType() != 204) {
            list.add(new SelectBean(204, "证书照片", false));
        }
        ActionSheetDialog dialog = new ActionSheetDialog(getActivity())
                .create()
                .setCancelable(true)
                .setCanceledOnTouchOutside(true);
        dialog.setTitle("请选择类型");
        for (int i = 0; i < list.size(); i++) {
            dialog.addItem(list.get(i).name, list.get(i).id, ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.ItemClickListener() {
                @Override
                public void onItemClick(ActionSheetDialog.SheetItem item) {
                    // The new code goes to memory and to the database. Codes 202 and 203 are
                    // outside the 201/204/205 set that initDatas loads, so the item leaves the
                    // grid lists at once and the view returns to the grid.
                    showMedia.setTypeType(item.code);
                    dataManager.updateMediaTypetype(showMedia.getTypeType(), " f_id = ? ", new String[]{showMedia.getId()});
                    haveChange = true;
                    ToastUtil.showMsgInCenterLong(mContext, "修改成功！");
                    if (showMedia.getTypeType() == 202 || showMedia.getTypeType() == 203) {
                        medias.remove(showMedia);
                        cloudMedias.remove(showMedia);
                        photos.remove(showMedia);
                        showMedia = null;
                        mediaAdapter.notifyDataSetChanged();
                        mediasRecycler.setVisibility(View.VISIBLE);
                        showLayout.setVisibility(View.GONE);
                    } else {
                        mediaAdapter.notifyDataSetChanged();
                    }
                }
            });
        }
        dialog.show();
    }

    @Override
    public void onDelPhotoClick() {
        // Flight photos are refused. A cloud item can be deleted only by the user whose saved
        // rname matches its uploader.
        if (showMedia != null) {
            if (showMedia.getType() == 5) {
                ToastUtil.showMsg(mContext, "无人机照片不支持删除!");
                return;
            }
            if (showMedia.isCloud() && !SharedPrefrencesUtil.getData(mContext, "user", "rname", "").equals(showMedia.getRname())) {
                ToastUtil.showMsg(mContext, "不能删除其他人在云端的照片!");
                return;
            }
        }
        //删除提示框
        final HighlightMessageDialog dialog = new HighlightMessageDialog(mContext, null, "确定删除吗？", 2);
        dialog.setListener(new HighlightMessageDialog.HighlightDialogListener() {
            @Override
            public void onNegativeClick(HighlightMessageDialog dialog) {
                dialog.dismiss();
            }

            @Override
            public void onPositiveClick(HighlightMessageDialog dlg) {
                dialog.dismiss();
                if (showMedia != null) {
                    ThreadUtil.runOnSubThreadC(new Runnable() {
                        @Override
                        public void run() {
                            // Cloud items are deleted on the server, and bDel takes that call's
                            // result. Local items have their row removed by id and f_id, and
                            // always count as deleted.
                            if (showMedia.isCloud()) {
                                bDel = mApp.getSurveyLogic().deleteCloudMediaById(showMedia.getId(), error);
                            } else {
                                dataManager.deleteMedia("f_id = ? and f_galleryid =?", new String[]{showMedia.getId(), tuBanKeyValue.get(F_ID)});
                                bDel = true;
                            }
                            ThreadUtil.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // On success the item leaves all four lists. The pager gets a
                                    // new adapter, the view returns to the grid, and the map layer
                                    // reloads.
                                    if (!bDel) {
                                        Toast.makeText(mContext, error.toString(), Toast.LENGTH_SHORT).show();
                                    } else {
                                        medias.remove(showMedia);
                                        cloudMedias.remove(showMedia);
                                        photos.remove(showMedia);
                                        noTakePicMedias.remove(showMedia);
                                        showMedia = null;
                                        mediaAdapter.notifyDataSetChanged();
                                        photoAdapter = new PhotoPagerAdapter(noTakePicMedias);
                                        viewImgVp.setAdapter(photoAdapter);
                                        mediasRecycler.setVisibility(View.VISIBLE);
                                        showLayout.setVisibility(View.GONE);
                                        ((MainActivity) getActivity()).pageManager.getLayer().setSnapSaveBtVisiable(true);
                                        haveChange = true;
                                        ((MainActivity) getActivity()).pageManager.getLayer().refreshLayerDatas(false);
                                        ((MainActivity) getActivity()).pageManager.getLayer().refreshNavIcon();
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
     * Carries the delete result from the worker thread to the UI Runnable.
     */
    private boolean bDel;

    /**
     * Public entry for a full reload, the same reload that follows a camera result.
     */
    public void refreshDatas() {
        initDatas();
    }

    public synchronized void zoomCloudMedia(boolean zoom) {
        if (mIsOnlinePreview) {
            return;
        }
        // Hiding removes cloud items from the grid and the pager. The cloudMedias cache is kept, so
        // showing them again needs no fetch.
        if (!zoom) {
            medias.removeAll(cloudMedias);
            noTakePicMedias.removeAll(cloudMedias);
            showCloud = false;
            mediaAdapter.notifyDataSetChanged();
            photoAdapter.notifyDataSetChanged();
        } else {
            // A non-empty cache is shown again without a fetch, and if it is already shown nothing
            // happens, so items are never added twice. Cloud items go in before the last grid
            // item: [Fw, Sfz, Zs, p1] with two cached items becomes [Fw, Sfz, Zs, c1, c2, p1].
            if (cloudMedias != null && cloudMedias.size() > 0) {
                if (showCloud) {
                    return;
                }
                showCloud = true;
                medias.addAll(medias.size() - 1, cloudMedias);
                noTakePicMedias.addAll(cloudMedias);
                mediaAdapter.notifyDataSetChanged();
                photoAdapter.notifyDataSetChanged();
            } else {
                if (!mApp.isOnlineLogin()) {
                    ToastUtil.showMsg(mContext, "离线登录状态，不支持使用该功能!");
                    return;
                }
                if (!ConnectUtil.isNetworkConnected(mContext)) {
                    ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
                    return;
                }
                // An empty cache means a fetch. Online login and network are checked first, and
                // the cache is cleared before the worker fills a separate list.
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
                        List<Media> mediaList = new ArrayList<>();
                        final boolean success = mApp.getSurveyLogic().getCloudMediaByTbId(tuBanKeyValue.get(F_ID), mediaList, error);
                        ThreadUtil.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (mProgress != null && mProgress.isShowing()) {
                                    mProgress.dismiss();
                                }
                                if (success) {
                                    // Cloud items shown before leave the grid first. Each fetched
                                    // item of type 1 or 2 is skipped when its id is already in the
                                    // grid or in the cache, which drops local copies and repeats
                                    // within the reply.
                                    medias.removeAll(cloudMedias);
                                    cloudMedias.clear();
                                    List<Media> mList = new ArrayList<>();
                                    for (Media cloudMedia : mediaList) {
                                        if (cloudMedia.getType() == 1 || cloudMedia.getType() == 2) {
                                            boolean conti = false;
                                            for (Media media : medias) {
                                                if (cloudMedia.getId().equals(media.getId())) {
                                                    conti = true;
                                                    break;
                                                }
                                            }
                                            if (conti) {
                                                continue;
                                            }
                                            for (Media media : cloudMedias) {
                                                if (cloudMedia.getId().equals(media.getId())) {
                                                    conti = true;
                                                    break;
                                                }
                                            }
                                            if (conti) {
                                                continue;
                                            }

                                            ((MainActivity) getActivity()).pageManager.getLayer().showMediaLayer(cloudMedia);

                                            // Each kept item is also shown on the map layer. Items
                                            // with typetype 202 or 203 go to setScanMedias instead
                                            // of the cache, and the rest join the grid and the
                                            // pager. The toasts tell apart a reply with no items
                                            // from one with only 202/203 items.
                                            if (cloudMedia.getTypeType() == 202 || cloudMedia.getTypeType() == 203) {
                                                mList.add(cloudMedia);
                                            } else {
                                                cloudMedias.add(cloudMedia);
                                            }
                                        }
                                    }
                                    if (cloudMedias.size() == 0) {
                                        if (CollectionUtil.isEmpty(mList)) {
                                            ToastUtil.showMsgInCenterLong(mContext, "没有云端照片");
                                        }
                                    } else {
                                        showCloud = true;
                                        medias.addAll(medias.size() - 1, cloudMedias);
                                        noTakePicMedias.addAll(cloudMedias);
                                        mediaAdapter.notifyDataSetChanged();
                                        photoAdapter.notifyDataSetChanged();
                                    }
                                    if (CollectionUtil.isNotEmpty(mList)) {
                                        ((MainActivity) getActivity()).pageManager.getLayer().setScanMedias(mList);
                                        if (cloudMedias.size() == 0) {
                                            ToastUtil.showMsgInCenterLong(mContext, "同步到了宗地房屋附件");
                                        }
                                    }
                                } else {
                                    ToastUtil.showMsgInCenterLong(mContext, "获取云端照片失败" + String.valueOf(error));
                                }
                            }
                        });
                    }
                });
            }
        }
    }

    /**
     * Only the fetch in zoomCloudMedia fills this list, and retype and delete also remove items
     * from it.
     */
    private List<Media> cloudMedias = new ArrayList<>();
    /**
     * Whether cloudMedias is in the grid right now. initDatas resets it to false after rebuilding
     * the lists.
     */
    private boolean showCloud;

    @Permission(requestCode = 12, value = Manifest.permission.RECORD_AUDIO)
    public void getAudioPermission(int typetype) {
        // mTypetype is stored before any camera or picker starts, because the picker and system
        // camera results read it later. Codes 205 and 204 offer a choice of camera or picker, and
        // every other code goes straight to the camera.
        mTypetype = typetype;
        if (typetype == 205 || typetype == 204) {//身份证和证书照片可拍照或从相册选择
            final PicSourceDialog dialog = new PicSourceDialog(mContext, 0);
            dialog.setListener(new PicSourceDialog.OnPicSourceListener() {
                @Override
                public void onTakePhoto(int position) {
                    takeCamera(typetype);
                    dialog.dismiss();
                }

                @Override
                public void onChoosePhoto(int position) {
                    select();
                    dialog.dismiss();
                }
            });
            dialog.show();
        } else {
            takeCamera(typetype);
        }
    }

    /**
     * 录音权限被拒绝的回调
     */
    @PermissionCancel(rquestCode = 12)
    public void videoCancel() {
        ToastUtil.showMsg(mContext, "请打开该权限,否则无法进行录制视频!");
    }

    /**
     * 调用系统相机
     */
    public void takepic() {
        // Starts only when some app can handle ACTION_IMAGE_CAPTURE. The photo is written to
        // tmpPicFile, named after the current time, and the result arrives as request 31.
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        if (takePictureIntent.resolveActivity(mContext.getPackageManager()) != null) {
            tmpPicFile = FileUtil.createFile(mContext, System.currentTimeMillis() + ".jpg");
            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tmpPicFile));
            startActivityForResult(takePictureIntent, 31);
        } else {
            ToastUtil.showMsg(mContext, R.string.msg_no_camera);
        }
    }

    public void select() {
        // Opens the project's picker without its camera and passes select_mode 1 as is. The chosen
        // paths come back in picker_result under PHOTO_CODE.
        Intent intent = new Intent(mContext, PhotoPickerActivity.class);
        intent.putExtra("is_show_camera", false);
        intent.putExtra("select_mode", 1);
        startActivityForResult(intent, PHOTO_CODE);
    }

    @PermissionCancel(rquestCode = 122)
    public void onTakeMediaPermissionCancel() {
        ToastUtil.showMsg(mContext, "请在设置中打开拍照权限，否则该功能无法使用！");
    }

    // 下载并显示三维模型的方法
    private void downLoadAndShow3D(Media media) {
        // Clearing the flag first keeps a rebind of the cell from cancelling and restarting this
        // download again.
        media.setFlyNeedProgrees(false);
        Observable.just(media)
                .filter(new Predicate<Media>() {
                    @Override
                    public boolean test(Media media) throws Exception {
                        // Before downloading, the remote size must be known and free storage must
                        // be at least three times that size, so a 200 MB archive needs 600 MB
                        // free. Either failure throws and ends the chain in the error consumer.
                        // The known size is saved for the progress text.
                        long totalSize = FileDownloader.getInstance().getContentLength(media.get_3DdownLoadUrl());
                        long sdcardSpace = FileUtil.getExtStorageFreeSize();
                        if (totalSize == 0) {
                            throw new IllegalArgumentException("获取文件大小为0");
                        }
                        if (totalSize == 0) {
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
                        if (sdcardSpace < totalSize * 3) {//需要为3倍的存储空间
                            throw new IllegalArgumentException("存储空间不足");
                        }
                        media.set_3DtotalSize(totalSize);
                        dataManager.update3DMediaInfos(media);
                        return true;
                    }
                })
                .flatMap(new Function<Media, ObservableSource<File>>() {
                    @Override
                    public ObservableSource<File> apply(final Media media) throws Exception {
                        final File file = new File(SurveyApp._3DTITLE_PATH);
                        if (!file.exists()) {
                            file.mkdirs();
                        }
                        // Downloads to _3DTITLE_PATH/<id>.rar. Each callback sets the download
                        // state, saves it and refreshes the grid. Progress also closes the wait
                        // dialog, on the main thread because subscribeOn places that one-item
                        // Observable there.
                        FileDownloader.getInstance().download(media.get_3DdownLoadUrl(), file.getAbsolutePath(), media.getId() + ".rar", new DownloadCallback() {
                            @Override
                            public void onProgress(int currentProgress, long currentSize, long totalSize) {
                                Observable.just(1).subscribeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Integer>() {
                                    @Override
                                    public void accept(Integer integer) throws Exception {
                                        if (mProgress != null && mProgress.isShowing()) {
                                            mProgress.dismiss();
                                        }
                                    }
                                });
                                media.set_3DdataLoadState(98);
                                media.set_3DdownSize(currentSize);
                                dataManager.update3DMediaInfos(media);
                                updataAdapter(media);
                            }

                            @Override
                            public void onSuccess() {
                                media.set_3DdataLoadState(97);
                                media.set_3DzipState(96);
                                media.set_3DdownSize(media.get_3DtotalSize());
                                dataManager.update3DMediaInfos(media);
                                updataAdapter(media);
                            }

                            @Override
                            public void onCancel() {
                                media.set_3DdataLoadState(91);
                                dataManager.update3DMediaInfos(media);
                                updataAdapter(media);
                            }

                            @Override
                            public void onError(final Throwable e) {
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
                        });
                        // The chain goes on to unpacking only if the state is already 97 when
                        // download returns; otherwise it completes empty.
                        if (media.get_3DdataLoadState() == 97) {
                            File file1 = new File(SurveyApp._3DTITLE_PATH, media.getId() + ".rar");
                            return Observable.just(file1);
                        } else {
                            return Observable.empty();
                        }
                    }
                })
                .filter(new Predicate<File>() {
                    @Override
                    public boolean test(File file) throws Exception {
                        // A missing or empty archive stops the chain here.
                        if (file.exists() && file.length() > 0) {
                            return true;
                        }
                        return false;
                    }
                })
                .flatMap(new Function<File, ObservableSource<File>>() {
                    @Override
                    public ObservableSource<File> apply(File file) throws Exception {
                        // Unpacks into _3DTITLE_PATH/<id> and passes the folder on only when
                        // unZipFile left the state at 94.
                        final File tiles = new File(SurveyApp._3DTITLE_PATH + File.separator + media.getId());
                        unZipFile(file, tiles, media);
                        if (media.get_3DzipState() == 94) {
                            return Observable.just(tiles);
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
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // An error shows a toast only while the wait dialog is still up, and the
                        // dialog is dismissed here too.
                        if (mProgress != null && mProgress.isShowing()) {
                            mProgress.dismiss();
                            ToastUtil.showMsg(mContext, "下载失败：" + throwable.getMessage());
                        }
                    }
                });
    }

    /**
     * Chooses the unpacker by file extension, .rar or .zip, and any other name does nothing,
     * leaving the unpack state as it was. The callbacks set 95 while unpacking, 94 with the unpack
     * path on success and 93 on failure, saving and showing each. Callers read the state right
     * after this returns.
     */
    private void unZipFile(File file, final File tiles, final Media media) {
        if (file.getName().endsWith(".rar")) {
            ZipUtils.UnRarFolder(file.getAbsolutePath(), tiles.getAbsolutePath(), new IUnZipProgress() {
                @Override
                public void onStart(long totalSize) {
                    media.set_3DzipState(95);
                    dataManager.update3DMediaInfos(media);
                    updataAdapter(media);
                }

                @Override
                public void onProgress(long currentSize, long toatlSize) {
                    media.set_3DzipState(95);
                    dataManager.update3DMediaInfos(media);
                    updataAdapter(media);
                }

                @Override
                public void onSuccess() {
                    media.set_3DzipState(94);
                    media.set_3dUnzipPath(tiles.getAbsolutePath());
                    dataManager.update3DMediaInfos(media);
                    updataAdapter(media);
                }

                @Override
                public void onFail(Exception e1) {
                    media.set_3DzipState(93);
                    dataManager.update3DMediaInfos(media);
                    updataAdapter(media);
                    Observable.error(new Throwable(e1.getMessage()));
                }
            });
        } else if (file.getName().endsWith(".zip")) {
            ZipUtils.UnZipFolder(file.getAbsolutePath(), tiles.getAbsolutePath(), new IUnZipProgress() {
                @Override
                public void onStart(long totalSize) {
                    media.set_3DzipState(95);
                    dataManager.update3DMediaInfos(media);
                    updataAdapter(media);
                }

                @Override
                public void onProgress(long currentSize, long toatlSize) {
                    media.set_3DzipState(95);
                    dataManager.update3DMediaInfos(media);
                    updataAdapter(media);
                }

                @Override
                public void onSuccess() {
                    media.set_3DzipState(94);
                    media.set_3dUnzipPath(tiles.getAbsolutePath());
                    dataManager.update3DMediaInfos(media);
                    updataAdapter(media);
                }

                @Override
                public void onFail(Exception e1) {
                    media.set_3DzipState(93);
                    dataManager.update3DMediaInfos(media);
                    updataAdapter(media);
                }
            });
        }
    }

    // 模拟recyclerview的notifyItemchange的方法
    private void updataAdapter(Media media) {
        // Posts to the main thread through subscribeOn(mainThread), so download and unpack
        // callbacks can call it from any thread. It refreshes the whole grid when media, or an
        // item with the same id, is in the adapter's items; otherwise nothing changes.
        Observable.just(media)
                .subscribeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Media>() {
                    @Override
                    public void accept(Media media) throws Exception {
                        if (mediaAdapter != null && mediaAdapter.getItems() != null) {
                            List<Media> items = (List<Media>) mediaAdapter.getItems();
                            if (items.contains(media)) {
                                int position = items.indexOf(media);
                                mediaAdapter.notifyDataSetChanged();
                            } else {
                                for (Media media1 : items) {
                                    if (media1.getId().equals(media.getId())) {
                                        int position = items.indexOf(media1);
                                        mediaAdapter.notifyDataSetChanged();
                                        break;
                                    }
                                }

                            }
                        }
                    }
                });
    }
}
