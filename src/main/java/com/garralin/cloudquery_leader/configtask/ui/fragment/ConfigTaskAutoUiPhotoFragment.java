/*
 * Shows one tuban's photos, videos, drone results and 3D packages in a four-column grid and a
 * full-screen pager. initDatas fills two shared lists from the database or the online list: medias
 * for the grid and noTakePicMedias for the pager. A worker thread then syncs drone results into
 * the database and appends them on the UI thread. Grid clicks dispatch on tile identity and media
 * type: they open the camera, call UAVutil, toggle cloud media, open the pager, or move a 3D item
 * through persisted download and unzip states that convert renders. The argument constructor must
 * run before onCreateView, which reads taskInfo, tuban and dataManager.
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

import app.download.DownloadCallback;
import app.download.FileDownloader;
import app.recycler.ItemViewHolder;
import io.reactivex.android.schedulers.AndroidSchedulers;
import app.util.WaterMarkTransform;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;

/**
 * 展示多媒体和作业类型相关
 *
 */
public class ConfigTaskAutoUiPhotoFragment extends BasePhotoFragment {

    /**
     * Field names matched against f_fieldname of the tuban's task fields. Their values are cached
     * in tuBanKeyValue under these same strings as keys.
     */
    private static final String F_ID = "f_id";
    private static final String F_REQUESTID = "f_requestId";
    private static final String F_SHAPE = "f_shape";
    private static final String F_SHAPE1 = "f_shape1";
    private static final String F_STATUS = "f_status";

    private final int REQUEST_PICK_IMAGE = 2;// 手机上选取图片的请求码

    private View rootView;
    private Context mContext;
    private RecyclerView mediasRecycler;
    private RelativeLayout showLayout;
    private PhotoView showImg;
    /**
     * Pager over noTakePicMedias. The arrow handlers and grid clicks keep its current item equal
     * to the index of showMedia in that list.
     */
    private ViewPagerFix viewImgVp;
    /**
     * Left and right arrows step showMedia through noTakePicMedias. Their visibility is set in
     * onPageSelected and when a grid item is opened.
     */
    private ImageView leftImg;
    private ImageView rightImg;


    private MediaGridAdapter mediaAdapter;//照片展示的adapter

    /**
     * Grid order as built by initDatas: config tiles or takeMedia first, then local photos and
     * videos, then drone results, and zoomCloudMedia kept last. Cloud media are inserted just
     * before zoomCloudMedia.
     */
    private List<Media> medias = new ArrayList<>();//所有展示的图片
    private List<Media> photos = new ArrayList<>();//照片数据源，也就是上面那种情况的数据源
    /**
     * The same list object is held by PhotoPagerAdapter. Adding or removing here, followed by
     * notifyDataSetChanged, is how the pager count changes without a new adapter.
     */
    private List<Media> noTakePicMedias = new ArrayList<>();//除了拍照之外的所有图片数据源

    /**
     * These placeholder Media carry no data. MediaGridAdapter recognises them with equals() to
     * choose the tile picture and click action, and they are not put into noTakePicMedias.
     */
    private Media takeMedia = new Media();//和上面那种情况相关的拍照框框
    private Media takeMediaAfter = new Media();//和上面那种情况相关的拍照框框(整治后)
    private Media takeMediaPlane = new Media();//和上面那种情况相关的拍照框框
    private Media mediaFlyResult = new Media();//无人机拍摄的照片
    /**
     * Rebuilt by setFlyResults on a worker thread and read on the UI thread to extend the grid.
     * Its size is also passed to the camera activity as drone_num.
     */
    private List<Media> mediaFlyResults = new ArrayList<>();//无人机拍摄的照片+视频
    private List<Media> onlineMedias = new ArrayList<>();//在线预览使用

    private PhotoPagerAdapter photoAdapter;//照片浏览的adapter
    /**
     * Save and delete act on this item. It is set when a grid item is opened or a page is
     * selected, and it is nulled after a successful delete.
     */
    private Media showMedia;//当前展示的mediuy


    /**
     * Used only by convert on the UI thread to format the cloud item date. SimpleDateFormat keeps
     * internal state and is not meant for concurrent use.
     */
    private static SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
    private Media zoomCloudMedia = new Media();//云端照片的框框
    /**
     * Once fetched by zoomCloudMedia(true), this list is kept when the cloud media are collapsed
     * and when initDatas rebuilds. A later expand therefore re-inserts it without a network call.
     */
    private List<Media> cloudMedias = new ArrayList<>();//云端照片，默认访问后不显示，显示的话会放在medias的倒数第二个

    private boolean showCloud = false;//云端照片是否展示，默认不展示
    /**
     * Outcome of the last delete. It is written on a worker thread and read by the UI runnable
     * that the same worker posts afterwards.
     */
    private boolean bDel = false;
    /**
     * Set after a photo is added or deleted. Returned by checkChange and cleared by resetChange.
     */
    private boolean haveChange;
    /**
     * Created lazily and shared by the 3D download path and cloud loading. It is not cancellable,
     * so each of those paths dismisses it on its own success or failure branches.
     */
    private ProgressDialog mProgress;
    /**
     * Error text sink passed into data manager and survey logic calls. It is shown in toasts when
     * they report failure.
     */
    private StringBuffer error = new StringBuffer();
    private SurveyApp mApp;
    private ConfigTaskInfo taskInfo;
    private ConfigTaskTuban tuban;
    /**
     * Key field values of the current tuban, keyed by the F_* names. It supplies the gallery id
     * used for every query, and the shapes passed to UAVutil and the 3D viewer.
     */
    private Map<String, String> tuBanKeyValue = new HashMap<>();
    private String dbPath;
    /**
     * Built in the constructor from dbPath, the task's table name and the tuban's task fields.
     * Every media row read and write in this class goes through it.
     */
    private ConfigTaskDataManager dataManager;
    /**
     * Request code for the camera activity. It is also sent as the request_code extra, so a result
     * relayed by broadcast reaches the same branch of onActivityResult.
     */
    private static final int TAKE_MEDIO = 10003;
    private static final int SHOW_VIDEO = 10004;
    private ScrollLayout scrollLayout;
    /**
     * Configured photo types by config id, filled in initDatas when f_pic_isdefault is 0. A grid
     * item whose id is a key here is a config tile. As a Hashtable, it throws on a null id or
     * config.
     */
    private Map<String, AutoMediaConfig> mediaConfigMap = new Hashtable<>();
    /**
     * When true, the grid holds only the type 1 and 2 items of onlineMedias with their download
     * URLs. Take tiles, config tiles, the cloud tile and drone loading are all skipped.
     */
    private boolean mIsOnlinePreview = false;

    /**
     * Leaves every injected field null. initDatas then skips loading because tuban is null, so a
     * fragment made this way shows an empty grid.
     */
    public ConfigTaskAutoUiPhotoFragment() {
    }

    /**
     * Copies the injected objects, builds the data manager and caches the tuban's key fields the
     * same way setTuban does. These fields are first read in onCreateView.
     */
    @SuppressLint({"NewApi", "ValidFragment"})
    public ConfigTaskAutoUiPhotoFragment(final SurveyApp mApp,
                                         ScrollLayout scrollLayout,
                                         ConfigTaskInfo taskInfo,
                                         ConfigTaskTuban tuban ,String dbPath, boolean isOnlinePreview, List<Media> onlineMedias) {
        this.mApp = mApp;
        this.taskInfo = taskInfo;
        this.tuban = tuban;
        this.onlineMedias = onlineMedias;
        this.dbPath = dbPath;
        dataManager = ConfigTaskDataManagerFactory.getConfigTaskDataManager(getActivity(), dbPath, taskInfo.f_tablename, tuban.getTaskFields());

        List<TaskField> list = tuban.getTaskFields();
        tuBanKeyValue.clear();
        // Only the five F_* fields are cached. Four of them cast the value to String, so a
        // non-string value there throws ClassCastException, while f_status goes through
        // String.valueOf and accepts any type, e.g. an Integer 3 becomes "3".
        for (TaskField taskField : list) {
            if (taskField.f_fieldname.equals(F_ID)) {
                tuBanKeyValue.put(F_ID, (taskField.getValue() != null ? (String) taskField.getValue() : null));
            } else if (taskField.f_fieldname.equals(F_SHAPE)) {
                tuBanKeyValue.put(F_SHAPE, (taskField.getValue() != null ? (String) taskField.getValue() : null));
            } else if (taskField.f_fieldname.equals(F_SHAPE1)) {
                tuBanKeyValue.put(F_SHAPE1, (taskField.getValue() != null ? (String) taskField.getValue() : null));
            } else if (taskField.f_fieldname.equals(F_REQUESTID)) {
                tuBanKeyValue.put(F_REQUESTID, (taskField.getValue() != null ? (String) taskField.getValue() : null));
            } else if (taskField.f_fieldname.equals(F_STATUS)) {
                tuBanKeyValue.put(F_STATUS, (taskField.getValue() != null ? String.valueOf(taskField.getValue()) : null));
            }
        }
        this.scrollLayout = scrollLayout;
        this.mIsOnlinePreview = isOnlinePreview;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // initRecycler and initPagerAdapter need the views found by initView, and initDatas
        // notifies both adapters, so this call order has to stay.
        rootView = inflater.inflate(R.layout.fragment_real_photo, container, false);
        this.mContext = getActivity();
        // Registered once per view creation and unregistered in onDestroyView, so a recreated view
        // does not leave a second receiver behind.
        registOnActivityResultReceiver();
        initView();
        initRecycler();
        initPagerAdapter();
        initDatas();
        return rootView;
    }

    private ActivityResultReceiver activityResultReceiver;

    /**
     * Listens for the action com.leader.activity_for_result and feeds its extras into
     * onActivityResult. RECEIVER_NOT_EXPORTED keeps broadcasts from other apps out.
     */
    private void registOnActivityResultReceiver() {
        activityResultReceiver = new ActivityResultReceiver();
        ContextCompat.registerReceiver(getActivity(), activityResultReceiver, new IntentFilter("com.leader.activity_for_result"), ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    /**
     * Lets another component report an activity result to this fragment by broadcast instead of
     * through the fragment result callback.
     */
    class ActivityResultReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // -9876 is the default used when an extra is missing. A broadcast lacking either code
            // is dropped rather than treated as a result.
            int requestCode = intent.getIntExtra("request_code", -9876);
            int resultCode = intent.getIntExtra("result_code", -9876);
            if (requestCode == -9876 || resultCode == -9876)
                return;

            // The broadcast intent itself is passed as data, so the isAdd and isDel extras are
            // read from it.
            onActivityResult(requestCode, resultCode, intent);
        }
    }

    /**
     * Pairs with the registration in onCreateView. Without it the receiver would keep calling
     * onActivityResult on a fragment whose views are gone.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (activityResultReceiver != null) {
            getActivity().unregisterReceiver(activityResultReceiver);
        }
    }

    //更换图斑后刷新关键字段
    public void setTuban(ConfigTaskTuban aTuban) {
        // Only the tuban and its key fields are replaced; initDatas is not called here. The grid
        // keeps its current lists until something reloads them.
        this.tuban = aTuban;

        List<TaskField> list = tuban.getTaskFields();
        // Cleared first so that a key field missing from the new tuban does not keep the previous
        // tuban's value.
        tuBanKeyValue.clear();
        for (TaskField taskField : list) {
            if (taskField.f_fieldname.equals(F_ID)) {
                tuBanKeyValue.put(F_ID, (taskField.getValue() != null ? (String) taskField.getValue() : null));
            } else if (taskField.f_fieldname.equals(F_SHAPE)) {
                tuBanKeyValue.put(F_SHAPE, (taskField.getValue() != null ? (String) taskField.getValue() : null));
            } else if (taskField.f_fieldname.equals(F_SHAPE1)) {
                tuBanKeyValue.put(F_SHAPE1, (taskField.getValue() != null ? (String) taskField.getValue() : null));
            } else if (taskField.f_fieldname.equals(F_REQUESTID)) {
                tuBanKeyValue.put(F_REQUESTID, (taskField.getValue() != null ? (String) taskField.getValue() : null));
            } else if (taskField.f_fieldname.equals(F_STATUS)) {
                tuBanKeyValue.put(F_STATUS, (taskField.getValue() != null ? String.valueOf(taskField.getValue()) : null));
            }
        }
    }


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
                // indexOf matches by Media.equals. When showMedia is not in the list, the index is
                // -1 and the guard skips the step; at index 0 it skips as well, e.g. with 3 items,
                // index 2 moves to 1 and index 0 does nothing.
                int index = noTakePicMedias.indexOf(showMedia);
                if (index > 0 && index < noTakePicMedias.size()) {
                    showMedia = noTakePicMedias.get(index - 1);
                    // setCurrentItem fires the pager's onPageSelected when the page changes. That
                    // listener updates the arrows and the MSEL marker, which this handler does not
                    // touch.
                    int targetIndex = noTakePicMedias.indexOf(showMedia);
                    viewImgVp.setCurrentItem(targetIndex);
                    // Bottom actions follow one rule on both detail managers. Types 5 and 7 get
                    // neither edit nor save. A cloud item gets edit only when the stored user
                    // rname equals its rname, and never save. Anything else gets both.
                    if (taskInfo.isUseNewDetail()) {
                        if (showMedia.getType() == 5 || showMedia.getType() == 7) {
                            ((MainActivity)getActivity()).pageManager.getNewDetailManager().setBottomActionVisiable(false, false);//无人机照片和视频不支持编辑和保存
                        } else if (showMedia.isCloud()) {
                            //是自己上传在云端的才可以编辑
                            String rName = (String) SharedPrefrencesUtil.getData(mContext, "user", "rname", "");
                            boolean canEdit = rName.equals(showMedia.getRname());
                            ((MainActivity)getActivity()).pageManager.getNewDetailManager().setBottomActionVisiable(canEdit, false);
                        } else {
                            ((MainActivity)getActivity()).pageManager.getNewDetailManager().setBottomActionVisiable(true,true);
                        }
                    } else {
                        if (showMedia.getType() == 5 || showMedia.getType() == 7) {
                            ((MainActivity)getActivity()).pageManager.getDetailManager().setBottomActionVisiable(false, false);//无人机照片和视频不支持编辑和保存
                        } else if (showMedia.isCloud()) {
                            //是自己上传在云端的才可以编辑
                            String rName = (String) SharedPrefrencesUtil.getData(mContext, "user", "rname", "");
                            boolean canEdit = rName.equals(showMedia.getRname());
                            ((MainActivity)getActivity()).pageManager.getDetailManager().setBottomActionVisiable(canEdit, false);
                        } else {
                            ((MainActivity)getActivity()).pageManager.getDetailManager().setBottomActionVisiable(true,true);
                        }
                    }
                }
            }
        });
        rightImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int index = noTakePicMedias.indexOf(showMedia);
                // An index of -1 passes the first test, so the >= 0 test is what stops a missing
                // showMedia. At the last index nothing happens, e.g. with 3 items, index 1 moves
                // to 2 and index 2 stays.
                if (index != noTakePicMedias.size() - 1 && index >= 0) {
                    showMedia = noTakePicMedias.get(index + 1);
                    int targetIndex = noTakePicMedias.indexOf(showMedia);
                    viewImgVp.setCurrentItem(targetIndex);
                    if (taskInfo.isUseNewDetail()) {
                        if (showMedia.getType() == 5 || showMedia.getType() == 7) {
                            ((MainActivity)getActivity()).pageManager.getNewDetailManager().setBottomActionVisiable(false, false);//无人机照片和视频不支持编辑和保存
                        } else if (showMedia.isCloud()) {
                            //是自己上传在云端的才可以编辑
                            String rName = (String) SharedPrefrencesUtil.getData(mContext, "user", "rname", "");
                            boolean canEdit = rName.equals(showMedia.getRname());
                            ((MainActivity)getActivity()).pageManager.getNewDetailManager().setBottomActionVisiable(canEdit, false);
                        } else {
                            ((MainActivity)getActivity())
                                    .pageManager.getNewDetailManager().setBottomActionVisiable(true,true);
                        }
                    } else {
                        if (showMedia.getType() == 5 || showMedia.getType() == 7) {
                            ((MainActivity)getActivity()).pageManager.getDetailManager().setBottomActionVisiable(false, false);//无人机照片和视频不支持编辑和保存
                        } else if (showMedia.isCloud()) {
                            //是自己上传在云端的才可以编辑
                            String rName = (String) SharedPrefrencesUtil.getData(mContext, "user", "rname", "");
                            boolean canEdit = rName.equals(showMedia.getRname());
                            ((MainActivity)getActivity()).pageManager.getDetailManager().setBottomActionVisiable(canEdit, false);
                        } else {
                            ((MainActivity)getActivity())
                                    .pageManager.getDetailManager().setBottomActionVisiable(true,true);
                        }
                    }
                }
            }
        });
    }

    private void initRecycler() {
        // Four columns; convert sizes every cell to a quarter of the screen width to match.
        mediasRecycler.setLayoutManager(new GridLayoutManager(getActivity(), 4));
        mediaAdapter = new MediaGridAdapter(getActivity(), Media.class, R.layout.item_media_layout);
        mediaAdapter.setItems(medias);
        mediasRecycler.setAdapter(mediaAdapter);
    }

    /**
     * The listener is attached only once. Later setAdapter calls in initDatas and the delete path
     * swap the adapter, but the same listener keeps serving the new one.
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
                    // position indexes noTakePicMedias because every adapter installed on this
                    // pager is built on that list.
                    showMedia = noTakePicMedias.get(position);
                    Log.i("haha", "onPageSelected: " + showMedia.getId());
                    // Unlike the arrow and grid click paths, only type 5 switches both actions off
                    // here. A type 7 item falls through to the cloud check and otherwise gets both
                    // actions.
                    if (taskInfo.isUseNewDetail()) {
                        ((MainActivity)getActivity()).pageManager.getNewDetailManager().setArrowMSEL(showMedia.getId());
                        if (showMedia.getType() == 5) {
                            ((MainActivity)getActivity()).pageManager.getNewDetailManager().setBottomActionVisiable(false, false);
                        } else if (showMedia.isCloud()) {
                            //是自己上传在云端的才可以编辑
                            String rName = (String) SharedPrefrencesUtil.getData(mContext, "user", "rname", "");
                            ((MainActivity)getActivity()).pageManager.getNewDetailManager().setBottomActionVisiable(rName.equals(showMedia.getRname()), false);
                        } else {
                            ((MainActivity)getActivity()).pageManager.getNewDetailManager().setBottomActionVisiable(true, true);
                        }
                    } else {
                        ((MainActivity)getActivity()).pageManager.getDetailManager().setArrowMSEL(showMedia.getId());
                        if (showMedia.getType() == 5) {
                            ((MainActivity)getActivity()).pageManager.getDetailManager().setBottomActionVisiable(false, false);
                        } else if (showMedia.isCloud()) {
                            //是自己上传在云端的才可以编辑
                            String rName = (String) SharedPrefrencesUtil.getData(mContext, "user", "rname", "");
                            ((MainActivity)getActivity()).pageManager.getDetailManager().setBottomActionVisiable(rName.equals(showMedia.getRname()), false);
                        } else {
                            ((MainActivity)getActivity()).pageManager.getDetailManager().setBottomActionVisiable(true, true);
                        }
                    }
                    // With a single item, position 0 takes the first branch and the right arrow
                    // stays visible. Clicking it then does nothing, because the index already
                    // equals size - 1.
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

    //媒体网格的适配器
    private class MediaGridAdapter extends com.wenld.multitypeadapter.CommonAdapter<Media> {

        public MediaGridAdapter(Context context, Class<? extends Media> modelClass, int itemViewLayoutId) {
            super(context, modelClass, itemViewLayoutId);
        }

        /**
         * Binds one cell in three passes: the 3D state overlay, the thumbnail, and the type-type
         * badge. The click listener then repeats the thumbnail pass's tile checks in the same
         * order, so a new tile kind has to be added to both.
         */
        @Override
        protected void convert(ItemViewHolder viewHolder, final Media item, int pos) {
            // The side is integer screen width / 4, e.g. a 1080 px wide screen gives 270 px square
            // cells.
            viewHolder.itemView.setLayoutParams(new RelativeLayout.LayoutParams(DensityUtil.getScreenWidth(getActivity()) / 4, DensityUtil.getScreenWidth(getActivity()) / 4));
            ImageView itemImg = (ImageView) viewHolder.getView(R.id.item_img);
            TextView configName = (TextView) viewHolder.getView(R.id.config_name);
            ImageView videoIcon = (ImageView) viewHolder.getView(R.id.video_icon);
            TextView downlodeTv = (TextView) viewHolder.getView(R.id.downlode_tv);
            RelativeLayout _3dLayout = (RelativeLayout) viewHolder.getView(R.id._3d_layout);
            TextView progressTv = (TextView) viewHolder.getView(R.id.progress_tv);
            LinearLayout stateLl = (LinearLayout) viewHolder.getView(R.id.state_ll);
            ImageView stateIcon = (ImageView) viewHolder.getView(R.id.state_icon);
            TextView stateTv = (TextView) viewHolder.getView(R.id.state_tv);
            ImageView ivCloud = (ImageView) viewHolder.getView(R.id.iv_cloud);
            TextView tvRname = (TextView) viewHolder.getView(R.id.tv_rname);
            TextView tvDate = (TextView) viewHolder.getView(R.id.tv_date);

            // Cloud items show the cloud mark, uploader name and date. Recycled cells need these
            // hidden again for any other item.
            if (item.isCloud()) {
                ivCloud.setVisibility(View.VISIBLE);
                tvRname.setVisibility(View.VISIBLE);
                tvDate.setVisibility(View.VISIBLE);
            } else {
                ivCloud.setVisibility(View.GONE);
                tvRname.setVisibility(View.GONE);
                tvDate.setVisibility(View.GONE);
            }

            // For type 4 the overlay mirrors the persisted states. 99 shows the download button,
            // and 98 the percent with a downloading label. 91 is paused and 92 a download error.
            // With load state 97, zip state 96 is download done, 95 unzipping, 94 the view button,
            // and 93 an unzip error.
            if (item.getType() == 4) {
                if (item.get_3DdataLoadState() == 99) {
                    downlodeTv.setVisibility(View.VISIBLE);
                } else {
                    if (item.get_3DdataLoadState() == 98) {
                        if (_3dLayout.getVisibility() != View.VISIBLE) {
                            _3dLayout.setVisibility(View.VISIBLE);
                        }
                        // A total of 0 shows 0% instead of dividing by zero. The total is stored
                        // by downLoadAndShow3D before the download starts.
                        progressTv.setText(item.get_3DtotalSize() != 0 ? ((int) ((item.get_3DdownSize() / item.get_3DtotalSize()) * 100.0) + "%") : "0%");
                        Glide.with(mContext).load(R.drawable.play_video_icon).into(stateIcon);
                        stateLl.setVisibility(View.VISIBLE);
                        stateTv.setText("正在下载");
                        downlodeTv.setVisibility(View.GONE);
                        // setFlyResults sets this flag when the stored load state was still 98, so
                        // a download was under way when the item was last saved. If the downloader
                        // still holds that URL, the task is paused; either way it is started again
                        // here. downLoadAndShow3D clears the flag first, so the restart happens once
                        // and not on every rebind.
                        if (item.isFlyNeedProgrees()) {
                            if (FileDownloader.isDownloading(item.get_3DdownLoadUrl())) {
                                FileDownloader.cancel(item.get_3DdownLoadUrl());
                            }
                            //重新下载
                            downLoadAndShow3D(item);
                        }
                    } else if (item.get_3DdataLoadState() == 97 && item.get_3DzipState() == 96) {
                        _3dLayout.setVisibility(View.VISIBLE);
                        progressTv.setText("下载完成");
                        stateLl.setVisibility(View.GONE);
                    } else if (item.get_3DdataLoadState() == 91) {
                        _3dLayout.setVisibility(View.VISIBLE);
                        progressTv.setText(item.get_3DtotalSize() != 0 ? ((int) ((item.get_3DdownSize() / item.get_3DtotalSize()) * 100.0) + "%") : ("0%"));
                        stateIcon.setImageResource(R.drawable.pause_video_icon);
                        stateTv.setText("暂停下载");
                    } else if (item.get_3DdataLoadState() == 97 && item.get_3DzipState() == 95) {
                        _3dLayout.setVisibility(View.VISIBLE);
                        progressTv.setText("正在解压");
                        stateLl.setVisibility(View.GONE);
                    } else if (item.get_3DdataLoadState() == 97 && item.get_3DzipState() == 94) {
                        _3dLayout.setVisibility(View.VISIBLE);
                        progressTv.setText("解压完成");
                        stateLl.setVisibility(View.GONE);
                        // The overlay is made visible and then hidden in the same branch, leaving
                        // only the download button, restyled green as the view button.
                        _3dLayout.setVisibility(View.GONE);
                        downlodeTv.setVisibility(View.VISIBLE);
                        downlodeTv.setBackground(mContext.getDrawable(R.drawable.bg_3d_tv_green_shape));
                        downlodeTv.setText("查看");
                    } else if (item.get_3DdataLoadState() == 97 && item.get_3DzipState() == 93) {
                        _3dLayout.setVisibility(View.VISIBLE);
                        progressTv.setText("解压错误");
                        stateLl.setVisibility(View.GONE);
                    } else if (item.get_3DdataLoadState() == 92) {
                        _3dLayout.setVisibility(View.VISIBLE);
                        progressTv.setText("下载错误");
                        stateLl.setVisibility(View.GONE);
                    }
                }
            } else {
                // Non-3D items hide the overlay because a recycled cell may still carry a 3D
                // item's state.
                _3dLayout.setVisibility(View.GONE);
                downlodeTv.setVisibility(View.GONE);
            }

            // a take tile says what it takes, and the cloud tile what it does, in the cell's word strip
            // (a configured tile sets its own)
            String takeWord = item.equals(takeMedia) ? "拍照"
                    : item.equals(takeMediaAfter) ? "整治后拍照"
                    : item.equals(takeMediaPlane) ? "航拍"
                    : item.equals(zoomCloudMedia) ? (showCloud ? "收起云端" : "查看云端")
                    : null;
            showTileWord(configName, takeWord);

            // Check order matters. takeMedia comes first. Config tiles are checked before the
            // other placeholders and only in config mode, i.e. f_pic_isdefault of 0.
            if (item.equals(takeMedia)) {
                Glide.with(mContext).asBitmap().load(R.drawable.add_new_pic).into(itemImg);
            } else if (taskInfo.f_pic_isdefault == 0 && checkMediaInConfig(item.getId())) {
                Glide.with(mContext).asBitmap().load(R.drawable.icon_config_take_pic).into(itemImg);
                configName.setVisibility(View.VISIBLE);
                AutoMediaConfig config = mediaConfigMap.get(item.getId());
                configName.setTextColor(Color.parseColor(config.getColor()));
                configName.setText(config.getType());
            } else if (item.equals(takeMediaAfter)) {
                Glide.with(mContext).asBitmap().load(R.drawable.zzh_take_pic6).into(itemImg);
            } else if (item.equals(takeMediaPlane)) {

                Glide.with(mContext).asBitmap().load(R.drawable.airplane_pic2).apply(new RequestOptions().centerCrop()).into(itemImg);
            } else if (item.getType() == 7) {
                if (item.getType() == 7 && "mp4".equals(item.getFlyFormat())) {
                    String url = item.getFlyViewUrl();
                    Glide.with(mContext).asBitmap().load(url).apply(new RequestOptions().centerCrop().placeholder(R.drawable.default_pic_with_tips)).into(itemImg);
                } else {
                    Glide.with(mContext).asBitmap().load(R.drawable.icon_fly_3d_def).apply(new RequestOptions().centerCrop()).into(itemImg);
                }

            } else if (item.getType() == 5 || item.getType() == 4 || !TextUtils.isEmpty(item.getFlyViewUrl())) {
                configName.setVisibility(View.GONE);
                // Only a type 5 jpg loads a remote thumbnail. An "obs" URL gets a fixed 100x100
                // resize query, e.g. ".../a.jpg" becomes
                // ".../a.jpg?x-image-process=image/resize,m_fixed,h_100,w_100". Type 4 and other
                // formats get the default icon.
                if (item.getType() == 5 && "jpg".equals(item.getFlyFormat())) {
                    String url = item.getFlyViewUrl();
                    if (url.contains("obs")) {
                        url += "?x-image-process=image/resize,m_fixed,h_100,w_100";
                    }
                    Glide.with(mContext).asBitmap().load(url).apply(new RequestOptions().centerCrop().placeholder(R.drawable.default_pic_with_tips)).into(itemImg);
                } else {
                    Glide.with(mContext).asBitmap().load(R.drawable.icon_fly_3d_def).apply(new RequestOptions().centerCrop()).into(itemImg);
                }
            } else if (item.equals(zoomCloudMedia)) {
                if (showCloud) {
                    Glide.with(mContext).asBitmap().load(R.drawable.zoom_cloud_pic).into(itemImg);
                } else {
                    Glide.with(mContext).asBitmap().load(R.drawable.view_cloud_pic).into(itemImg);
                }
            } else if (item.isCloud()) {
                configName.setVisibility(View.GONE);
                // The download URL wins over the server path. Type 1 "obs" URLs get a height-100
                // resize query, so the grid fetches a small image.
                String imgUrl = TextUtils.isEmpty(item.getDownloadUrl()) ? item.getServerpath() : item.getDownloadUrl();
                if (item.getType() == 1 && imgUrl.contains("obs")) {
                    imgUrl += "?x-image-process=image/resize,m_fixed,h_100";
                }
                Glide.with(mContext).asBitmap().load(imgUrl).apply(new RequestOptions().centerCrop().placeholder(R.drawable.default_pic_with_tips).error(R.drawable.error_pic)).into(itemImg);

                tvRname.setText(item.getRname());
                tvDate.setText(TimeUtil.stampToDate(sdf, Long.valueOf(item.getTime()).longValue()));
            } else {
                configName.setVisibility(View.GONE);
                String srcPath;
                // Source order: in online preview the download URL, otherwise the local file when
                // one exists, and otherwise the server path. Both remote sources of type 1 get the
                // height-100 resize when they contain "obs".
                if (mIsOnlinePreview) {
                    srcPath = item.getDownloadUrl();
                    if (item.getType() == 1 && srcPath.contains("obs")) {
                        srcPath = srcPath + "?x-image-process=image/resize,m_fixed,h_100";
                    }
                } else if (!TextUtils.isEmpty(item.getLocalPath())) {
                    srcPath = item.getLocalPath();
                } else {
                    srcPath = item.getServerpath();
                    if (item.getType() == 1 && srcPath.contains("obs")) {
                        srcPath = srcPath + "?x-image-process=image/resize,m_fixed,h_100";
                    }
                }
                Glide.with(mContext).asBitmap().load(srcPath).apply(new RequestOptions().centerCrop().placeholder(R.drawable.default_pic_with_tips).error(R.drawable.error_pic)).into(itemImg);
            }
            // The play icon marks local videos (type 2) and drone videos (type 7).
            if (item.getType() == 2 || item.getType() == 7) {
                videoIcon.setVisibility(View.VISIBLE);
            } else {
                videoIcon.setVisibility(View.GONE);
            }

            ImageView img_type_type = (ImageView) viewHolder.getView(R.id.img_type_type);
            // Badges apply to types 1, 2 and 5 but not to the placeholder tiles. typeType 0 hides
            // the badge and 101 and 102 use fixed icons. Any other value takes the colour of a
            // config with the same typetype, and if none matches no image is loaded into it here.
            if ((item.getType() == 1 || item.getType() == 2 || item.getType() == 5) && (!item.equals(takeMedia)) &&
                    (!item.equals(takeMediaPlane)) && (!item.equals(takeMediaAfter))) {
                img_type_type.setVisibility(View.VISIBLE);
                if (item.getTypeType() == 0) {
                    img_type_type.setVisibility(View.GONE);
                } else if (item.getTypeType() == 101) {
                    Glide.with(mContext).load(R.drawable.icon_zzq_circle2).into(img_type_type);
                } else if (item.getTypeType() == 102) {
                    Glide.with(mContext).load(R.drawable.icon_zzh_circle2).into(img_type_type);
                } else {
                    for (String key : mediaConfigMap.keySet()) {
                        AutoMediaConfig value = mediaConfigMap.get(key);
                        if (value != null) {
                            if (value.getTypetype() == item.getTypeType()) {
                                ColorDrawable colorDrawable = new ColorDrawable(Color.parseColor(value.getColor()));
                                Glide.with(mContext).load(colorDrawable).apply(new RequestOptions().circleCrop()).into(img_type_type);
                                break;
                            }
                        }
                    }
                }
            } else {
                img_type_type.setVisibility(View.GONE);
            }

            itemImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dispatch follows the same precedence as the thumbnail pass above, so each
                    // tile's picture and action agree.
                    if (item.equals(takeMedia)) {
                        //判断是否拥有摄像头权限
                        takeMedias();
                    } else if (taskInfo.f_pic_isdefault == 0 && checkMediaInConfig(item.getId())) {
                        takeConfigMedias(item.getId());
                    } else if (item.equals(takeMediaAfter)) {
                        // This path checks the camera permission directly and only toasts when it
                        // is missing. It then launches the camera with f_type_type 102, the value
                        // the badge pass draws with the 102 icon.
                        boolean hasP = ContextCompat.checkSelfPermission(mContext, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
                        if (!hasP) {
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
                    } else if (item.equals(takeMediaPlane)) {
                        mApp.getUserName();
                        mApp.getSurveyLogic().getSession();
                        // The title field comes from the fieldname in the f_configinfo JSON. If
                        // that is missing or fails to parse, it is f_tbbh when f_remark is "zjd"
                        // and f_tbmc otherwise.
                        String tbmcOrTbbh = null;
                        if (taskInfo != null && !TextUtils.isEmpty(taskInfo.f_configinfo)) {
                            try {
                                ListShowConfigInfo config = JSON.parseObject(taskInfo.f_configinfo, ListShowConfigInfo.class);
                                if (config != null && config.getList() != null) {
                                    tbmcOrTbbh = config.getList().getFieldname();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        if (TextUtils.isEmpty(tbmcOrTbbh)) {
                            if ("zjd".equals(taskInfo.f_remark)) {
                                tbmcOrTbbh = "f_tbbh";
                            } else {
                                tbmcOrTbbh = "f_tbmc";
                            }
                        }
                        String uavtitle = "";
                        // uavtitle stays "" when no task field matches. A matched field with a
                        // null show text becomes the string "null" through String.valueOf.
                        for (TaskField taskField : tuban.getTaskFields()) {
                            if (taskField.f_fieldname.equals(tbmcOrTbbh)) {
                                uavtitle = String.valueOf(taskField.getShowText());
                                break;
                            }
                        }

                        // f_shape1 is preferred over f_shape whenever it is non-empty. The 3D
                        // viewer call below uses the same choice.
                        UAVutil.callUAV(mContext, tuBanKeyValue.get(F_ID), TextUtils.isEmpty(tuBanKeyValue.get(F_SHAPE1)) ? tuBanKeyValue.get(F_SHAPE) : tuBanKeyValue.get(F_SHAPE1), null, uavtitle, null, taskInfo.f_bizid, taskInfo.f_bizname);

                    } else if (TextUtils.isEmpty(item.getFlyViewUrl()) == false && TextUtils.isEmpty(item.get_3DdownLoadUrl()) && "osgb".equals(item.getFlyFormat())) {
                        // Handles an osgb result that has a view URL but no tile download URL.
                        // ACTION_VIEW hands it to whichever app handles the URL, and startActivity
                        // throws ActivityNotFoundException if none does.
                        Intent it = new Intent(Intent.ACTION_VIEW);
                        it.setData(Uri.parse(item.getFlyViewUrl()));
                        startActivity(it);
                    } else if (item.getType() == 4 && !TextUtils.isEmpty(item.get_3DdownLoadUrl())) {
                        // Clicking cycles the 3D states. 98 pauses to 91. 99, 91 and 92 start or
                        // restart the download. 97 with 94 opens the 3D layer, 97 with 95 only
                        // toasts, and 97 with 93 retries the unzip.
                        if (item.get_3DdataLoadState() == 98) {
                            FileDownloader.cancel(item.get_3DdownLoadUrl());
                            // onCancel in downLoadAndShow3D sets 91 as well, so the paused state
                            // holds whether or not the downloader calls back.
                            item.set_3DdataLoadState(91);//改为暂停状态
                            updataAdapter(item);
                        } else if (item.get_3DdataLoadState() == 99 || item.get_3DdataLoadState() == 91 || item.get_3DdataLoadState() == 92) {
                            // The dialog is dismissed by downLoadAndShow3D on the first progress
                            // callback, on a download error, or when the size or space check stops
                            // the chain.
                            if (mProgress == null) {
                                mProgress = new ProgressDialog(mContext);
                                mProgress.setCanceledOnTouchOutside(false);
                                mProgress.setCancelable(false);
                            }
                            mProgress.setTitle("请稍后..");
                            mProgress.show();
                            downLoadAndShow3D(item);
                        } else if (item.get_3DdataLoadState() == 97 && item.get_3DzipState() == 94) {//可以监测展示
                            if (taskInfo.isUseNewDetail()) {
                                ((MainActivity)getActivity()).pageManager.getNewDetailManager().hiddenLayout();
                                ((MainActivity)getActivity()).pageManager.get3DTitleShowMgr().showLayout(item, (!TextUtils.isEmpty(tuBanKeyValue.get(F_SHAPE1))) ? tuBanKeyValue.get(F_SHAPE1) : tuBanKeyValue.get(F_SHAPE));
                            } else {
                                ((MainActivity)getActivity()).pageManager.getDetailManager().hiddenLayout();
                                ((MainActivity)getActivity()).pageManager.get3DTitleShowMgr().showLayout(item, (!TextUtils.isEmpty(tuBanKeyValue.get(F_SHAPE1))) ? tuBanKeyValue.get(F_SHAPE1) : tuBanKeyValue.get(F_SHAPE));
                            }
                        } else if (item.get_3DdataLoadState() == 97 && item.get_3DzipState() == 95) { //正在解压
                            ToastUtil.showMsg(mContext, "正在解压,请稍后...");
                        } else if (item.get_3DdataLoadState() == 97 && item.get_3DzipState() == 93) { // 解压失败，重新解压
                            // map returns the folder only if unZipFile has set zip state 94 by the
                            // time it returns. Returning null from map is an error in RxJava 2, so
                            // any other outcome reaches the error consumer and its unzip-failed
                            // toast.
                            Observable.just(item)
                                    .map(new Function<Media, File>() {
                                        @Override
                                        public File apply(Media media) throws Exception {
                                            //下载成功  去解压文件  ***_title.rar
                                            File zipFile = new File(SurveyApp._3DTITLE_PATH, media.getId() + ".rar");
                                            File unZipFile = new File(SurveyApp._3DTITLE_PATH + File.separator + media.getId());

                                            unZipFile(zipFile, unZipFile, media);

                                            if (media.get_3DzipState() == 94) {
                                                return unZipFile;
                                            } else {
                                                return null;
                                            }
                                        }
                                    })
                                    .compose(RxJavaUtil.transformerToMain())
                                    .subscribe(new Consumer<File>() {
                                        @Override
                                        public void accept(File file) throws Exception {
                                            // Reached only with a non-null folder, i.e. when the
                                            // unzip reported success. The toast then tells the
                                            // user the model can be shown.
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
                    } else if (item.equals(zoomCloudMedia)) {
                        // The cloud tile toggles: it loads or inserts cloud media when hidden and
                        // removes them when shown.
                        zoomCloudMedia(!showCloud);
                    } else {
                        mediasRecycler.setVisibility(View.GONE);
                        showLayout.setVisibility(View.VISIBLE);
                        // Finds the clicked item's page by equals. If it is not in
                        // noTakePicMedias, or the pager is missing, i falls back to 0 for the
                        // arrow setup.
                        int i = 0;
                        for (; i < noTakePicMedias.size(); i++) {
                            if (noTakePicMedias.get(i).equals(item)) {
                                if (viewImgVp != null)
                                    viewImgVp.setCurrentItem(i);
                                break;
                            }
                        }
                        //未找到或无法切换时按第一张处理
                        if (i == noTakePicMedias.size() || viewImgVp == null) {
                            i = 0;
                        }
                        onScrollChange();
                        showMedia = item;
                        // The two checks run in turn, e.g. with one item, the first shows the
                        // right arrow, the second shows left and hides right, and the inner check
                        // hides left, so both arrows end hidden.
                        if (i == 0) {
                            leftImg.setVisibility(View.GONE);
                            rightImg.setVisibility(View.VISIBLE);
                        }
                        if (i == noTakePicMedias.size() - 1) {
                            leftImg.setVisibility(View.VISIBLE);
                            rightImg.setVisibility(View.GONE);
                            if (i == 0) {
                                //就一张就会进入这个条件
                                leftImg.setVisibility(View.GONE);
                            }
                        }
                        // Choice of source for the large view: in online preview the download URL;
                        // a local file for non-drone items; the view URL for type 5; otherwise the
                        // server path. Type 1 "obs" URLs get a height-200 resize.
                        String imgUrl;
                        if (mIsOnlinePreview) {
                            imgUrl = item.getDownloadUrl();
                            if (item.getType() == 1 && imgUrl.contains("obs")) {
                                imgUrl = imgUrl + "?x-image-process=image/resize,m_fixed,h_200";
                            }
                        } else if (item.getType() != 5 && !TextUtils.isEmpty(item.getLocalPath())) {
                            imgUrl = item.getLocalPath();
                        } else if (item.getType() == 5 && !TextUtils.isEmpty(item.getFlyViewUrl())) {
                            imgUrl = item.getFlyViewUrl();
                        } else {
                            imgUrl = item.getServerpath();
                            if (item.getType() == 1 && imgUrl.contains("obs")) {
                                imgUrl = imgUrl + "?x-image-process=image/resize,m_fixed,h_200";
                            }
                        }
                        Glide.with(getActivity()).load(imgUrl).apply(new RequestOptions().placeholder(R.drawable.default_pic_with_tips).error(R.drawable.error_pic)).into(showImg);

                        // The snap/save button is hidden while a single item is open;
                        // onBackPhotoClick and the delete path show it again. The bottom actions
                        // then follow the same rule as the arrow handlers.
                        if (taskInfo.isUseNewDetail()) {
                            ((MainActivity)getActivity()).pageManager.getNewDetailManager().setSnapSaveBtVisiable(false);
                            ((MainActivity)getActivity()).pageManager.getNewDetailManager().setArrowMSEL(item.getId());
                            if (showMedia.getType() == 5 || showMedia.getType() == 7) {
                                ((MainActivity)getActivity()).pageManager.getNewDetailManager().setBottomActionVisiable(false, false);//无人机照片和视频不支持编辑和保存
                            } else if (showMedia.isCloud()) {
                                //是自己上传在云端的才可以编辑
                                String rName = (String) SharedPrefrencesUtil.getData(mContext, "user", "rname", "");
                                boolean canEdit = rName.equals(showMedia.getRname());
                                ((MainActivity)getActivity()).pageManager.getNewDetailManager().setBottomActionVisiable(canEdit, false);
                            } else {
                                ((MainActivity)getActivity()).pageManager.getNewDetailManager().setBottomActionVisiable(true, true);
                            }
                        } else {
                            ((MainActivity)getActivity()).pageManager.getDetailManager().setSnapSaveBtVisiable(false);
                            ((MainActivity)getActivity()).pageManager.getDetailManager().setArrowMSEL(item.getId());
                            if (showMedia.getType() == 5 || showMedia.getType() == 7) {
                                ((MainActivity)getActivity()).pageManager.getDetailManager().setBottomActionVisiable(false, false);//无人机照片和视频不支持编辑和保存
                            } else if (showMedia.isCloud()) {
                                //是自己上传在云端的才可以编辑
                                String rName = (String) SharedPrefrencesUtil.getData(mContext, "user", "rname", "");
                                boolean canEdit = rName.equals(showMedia.getRname());
                                ((MainActivity)getActivity()).pageManager.getDetailManager().setBottomActionVisiable(canEdit, false);
                            } else {
                                ((MainActivity)getActivity()).pageManager.getDetailManager().setBottomActionVisiable(true, true);
                            }
                        }
                    }
                }
            });
        }

    }

    private void updataAdapter(final Media item) {
        // Called from download and unzip callbacks on any thread. The check and refresh run on the
        // main thread, as the adapter requires.
        Observable.just(item)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Media>() {
                    @Override
                    public void accept(Media media) throws Exception {
                        // The media is looked up by equals and then by id, e.g. a copy with the
                        // same id still triggers the refresh. An item found neither way leaves the
                        // grid untouched.
                        if (mediaAdapter != null && mediaAdapter.getItems()!=null) {
                            List list = mediaAdapter.getItems();
                            if (!list.contains(media)) {
                                boolean found = false;
                                for (Object m : list) {
                                    Media tmp = (Media) m;
                                    if (tmp.getId().equals(media.getId())) {
                                        list.indexOf(m);
                                        found = true;
                                        break;
                                    }
                                }
                                if (!found) {
                                    return;
                                }
                            }
                            // The whole grid is redrawn, so each progress or unzip callback
                            // rebinds every visible cell.
                            mediaAdapter.notifyDataSetChanged();
                        }
                    }
                });
    }

    private boolean checkMediaInConfig(String id) {
        // Returns true exactly when id is a key of mediaConfigMap, the same answer containsKey
        // gives. id.equals throws on a null id unless the map is empty.
        for (String key : mediaConfigMap.keySet()) {
            if (id.equals(key)) {
                return true;
            }
        }
        return false;
    }

    private boolean checkGroup() {
        // True only when a group helper exists for this task's table and reports that its group
        // exists.
        ConfigTaskGroupHelper helper = ConfigTaskGroupFactory.getFactory().getConfigTaskGroupHelper(dbPath, taskInfo.f_tablename);
        if (helper != null && helper.checkGroupExist()) {
            return true;
        }
        return false;
    }

    private void downLoadAndShow3D(final Media item) {
        // A Rx chain. It checks the size and free space, starts the download, and continues to
        // unzip only when the file is already complete. The download callbacks persist each state
        // change and refresh the grid on their own.
        item.setFlyNeedProgrees(false);
        //下载文件
        Observable.just(item).filter(new Predicate<Media>() {
            @Override
            public boolean test(Media media) throws Exception {
                // The content length is fetched before any bytes are written, so the space check
                // below can compare against it.
                long size = FileDownloader.getInstance().getContentLength(media.get_3DdownLoadUrl());
                long available = FileUtil.getExtStorageFreeSize();
                // A size of 0 throws. The exception goes to the empty error consumer at the end of
                // the chain, so the user sees only the dismissed dialog.
                if (size == 0) {
                    Observable.just(1).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Integer>() {
                        @Override
                        public void accept(Integer integer) throws Exception {
                            if (mProgress != null && mProgress.isShowing()) {
                                mProgress.dismiss();
                            }
                        }
                    });
                    throw new IllegalArgumentException("获取文件大小为0");
                }
                if (size == 0) {
                    Observable.just(1).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Integer>() {
                        @Override
                        public void accept(Integer integer) throws Exception {
                            if (mProgress != null && mProgress.isShowing()) {
                                mProgress.dismiss();
                            }
                        }
                    });
                    return false;
                }
                // Free space must be at least three times the archive size, e.g. a 200 MB package
                // needs 600 MB free before the download starts.
                if (available < size * 3) {
                    Observable.just(1).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Integer>() {
                        @Override
                        public void accept(Integer integer) throws Exception {
                            if (mProgress != null && mProgress.isShowing()) {
                                mProgress.dismiss();
                            }
                            ToastUtil.showMsg(mContext, "存储空间不足");
                        }
                    });
                    return false;
                }
                // The total is stored before the download so that convert's percentage has a
                // denominator and survives a restart.
                media.set_3DtotalSize(size);
                dataManager.update3DMediaInfos(media);
                return true;
            }
        }).flatMap(new Function<Media, ObservableSource<File>>() {
            @Override
            public ObservableSource<File> apply(final Media media) throws Exception {
                // The archive is saved as <id>.rar in _3DTITLE_PATH. unZipFile and the retry path
                // in the click handler rebuild this same name.
                final File fileDir = new File(SurveyApp._3DTITLE_PATH);
                if (!fileDir.exists()) {
                    fileDir.mkdirs();
                }
                FileDownloader.getInstance().download(
                        media.get_3DdownLoadUrl(),
                        fileDir.getAbsolutePath(),
                        media.getId() + ".rar",
                        new DownloadCallback() {
                            @Override
                            public void onProgress(int progress, long downloadedBytes, long totalBytes) {
                                // Every progress callback writes state 98 and the byte count to
                                // the database, so an interrupted download resumes as 98 in
                                // setFlyResults.
                                Observable.just(1).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Integer>() {
                                    @Override
                                    public void accept(Integer integer) throws Exception {
                                        if (mProgress != null && mProgress.isShowing()) {
                                            mProgress.dismiss();
                                        }
                                    }
                                });
                                media.set_3DdataLoadState(98);
                                media.set_3DdownSize(downloadedBytes);
                                dataManager.update3DMediaInfos(media);
                                //更新适配器
                                updataAdapter(media);
                            }

                            @Override
                            public void onSuccess() {
                                // The downloaded size is set to the total here, so the cell shows
                                // the finished state rather than the last progress value.
                                media.set_3DdataLoadState(97);
                                media.set_3DzipState(96);
                                media.set_3DdownSize(media.get_3DtotalSize());
                                dataManager.update3DMediaInfos(media);
                                updataAdapter(media);
                            }

                            @Override
                            public void onError(Throwable e) {
                                Observable.just(1).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Integer>() {
                                    @Override
                                    public void accept(Integer integer) throws Exception {
                                        if (mProgress != null && mProgress.isShowing()) {
                                            mProgress.dismiss();
                                        }
                                    }
                                });
                                // State 92 shows the download-error label, and a later click
                                // restarts the download.
                                media.set_3DdataLoadState(92);
                                dataManager.update3DMediaInfos(media);
                                updataAdapter(media);
                                Observable.error(new Throwable(e.getMessage()));
                            }

                            @Override
                            public void onCancel() {
                                //暂停下载
                                media.set_3DdataLoadState(91);
                                dataManager.update3DMediaInfos(media);
                                updataAdapter(media);
                            }
                        }
                );
                // Checked right after download() returns. Only a load state already at 97 at that
                // moment continues the chain to the unzip step; any other state ends it empty.
                if (media.get_3DdataLoadState() == 97) {
                    return Observable.just(new File(SurveyApp._3DTITLE_PATH, media.getId() + ".rar"));
                } else {
                    return Observable.empty();
                }
            }
        }).filter(new Predicate<File>() {
            @Override
            public boolean test(File file) throws Exception {
                // An empty or missing file stops the chain before the unzip is attempted.
                if (file.exists() && file.length() > 0) {
                    return true;
                }
                return false;
            }
        }).flatMap(new Function<File, ObservableSource<File>>() {
            @Override
            public ObservableSource<File> apply(File file) throws Exception {
                //下载成功  去解压文件  ***_title.rar
                File zipFile = file;
                // The archive is unpacked into a folder named by the media id next to the archive.
                // That folder's path is stored by unZipFile on success.
                File unZipFile = new File(SurveyApp._3DTITLE_PATH + File.separator + item.getId());

                unZipFile(zipFile, unZipFile, item);

                if (item.get_3DzipState() == 94) {
                    return Observable.just(unZipFile);
                } else {
                    return Observable.empty();
                }
            }
        }).compose(RxJavaUtil.transformerToMain())
                .subscribe(new Consumer<File>() {
                    @Override
                    public void accept(File file) throws Exception {
                        ToastUtil.showMsg(mContext, "开始展示");
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {

                    }
                });
    }

    private void unZipFile(File zipFile, File unZipFile, final Media media) {
        // Only .rar and .zip names are handled; any other name leaves the zip state unchanged.
        // Both callers in this class pass <id>.rar.
        if (zipFile.getName().endsWith(".rar")) {
            ZipUtils.UnRarFolder(zipFile.getAbsolutePath(), unZipFile.getAbsolutePath(),
                    new IUnZipProgress() {
                        @Override
                        public void onStart(long entrySize) {
                            //解压中
                            media.set_3DzipState(95);
                            // Each start and progress callback rewrites zip state 95 and redraws
                            // the grid, so the cell shows the unzipping label throughout.
                            dataManager.update3DMediaInfos(media);
                            updataAdapter(media);
                        }

                        @Override
                        public void onSuccess() {
                            // The unzip path is persisted together with state 94. The 3D layer
                            // opened from the click handler is given this media.
                            media.set_3DzipState(94);
                            media.set_3dUnzipPath(unZipFile.getAbsolutePath());
                            //更新解压路径到SQLite数据库中
                            dataManager.update3DMediaInfos(media);
                            updataAdapter(media);
                        }

                        @Override
                        public void onFail(Exception e) {
                            // State 93 shows the unzip-error label, and a later click retries
                            // through the retry path in the click handler.
                            media.set_3DzipState(93);
                            dataManager.update3DMediaInfos(media);
                            updataAdapter(media);
                            Observable.error(new Throwable(e.getMessage()));
                        }

                        @Override
                        public void onProgress(long progress, long entrySize) {
                            //解压中
                            media.set_3DzipState(95);
                            dataManager.update3DMediaInfos(media);
                            updataAdapter(media);
                        }
                    }
            );
        } else if (zipFile.getName().endsWith(".zip")) {
            // Same state updates as the rar branch, using ZipUtils.UnZipFolder.
            ZipUtils.UnZipFolder(zipFile.getAbsolutePath(), unZipFile.getAbsolutePath(),
                    new IUnZipProgress() {
                        @Override
                        public void onStart(long entrySize) {
                            //解压中
                            media.set_3DzipState(95);
                            dataManager.update3DMediaInfos(media);
                            updataAdapter(media);
                        }

                        @Override
                        public void onSuccess() {
                            media.set_3DzipState(94);
                            media.set_3dUnzipPath(unZipFile.getAbsolutePath());
                            //更新解压路径到SQLite数据库中
                            dataManager.update3DMediaInfos(media);
                            updataAdapter(media);

                        }

                        @Override
                        public void onFail(Exception e) {
                            media.set_3DzipState(93);
                            dataManager.update3DMediaInfos(media);
                            updataAdapter(media);
                        }

                        @Override
                        public void onProgress(long progress, long entrySize) {
                            //解压中
                            media.set_3DzipState(95);
                            dataManager.update3DMediaInfos(media);
                            updataAdapter(media);
                        }
                    }
            );
        }
    }

    /**
     * Builds the watermark text for drone photos as "lon:x  lat:y,direction  time,飞行高度：altitude米".
     * The azimuth is brought into 0-359 and mapped to a named direction. Exact multiples of 90 get
     * 正北, 正东, 正南 or 正西, and each quadrant splits at 45 degrees. So 30 gives 北偏东, 45 gives 东偏北,
     * 400 (which is 40) gives 北偏东, and -30 (which is 330) gives 北偏西.
     */
    private String getWaterStr(Media media) {
        StringBuffer res = new StringBuffer();
        res.append("lon:" + media.getLon() + "  lat:" + media.getLat());
        res.append(",");
        // A missing or non-numeric azimuth becomes 0, which is read as due north.
        int azimuth = StringUtil.getInt(media.getAzimuth(), 0);
        // Java's % keeps the dividend's sign, hence the second add-and-mod. For example -30 % 360
        // is -30, plus 360 is 330, and 330 % 360 stays 330.
        int i = (azimuth % 360 + 360) % 360;
        String dir = "";
        if (i == 0) {
            dir = "正北";
        } else if (i < 45) {
            dir = "北偏东";
        } else if (i < 90) {
            dir = "东偏北";
        } else if (i == 90) {
            dir = "正东";
        } else if (i < 135) {
            dir = "东偏南";
        } else if (i < 180) {
            dir = "南偏东";
        } else if (i == 180) {
            dir = "正南";
        } else if (i < 225) {
            dir = "南偏西";
        } else if (i < 270) {
            dir = "西偏南";
        } else if (i == 270) {
            dir = "正西";
        } else if (i < 315) {
            dir = "西偏北";
        } else if (i < 360) {
            dir = "北偏西";
        }
        res.append(dir);

        // A new formatter per call in the default time zone. A time that does not parse falls back
        // to 0, which formats as the epoch start.
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date = new Date();
        date.setTime(StringUtil.getLong(media.getTime(), 0L));
        res.append("  " + df.format(date));
        res.append(",");
        res.append("飞行高度：" + media.getAltitude() + "米");
        return res.toString();
    }

    //初始化数据等等
    private void initDatas() {
        // Rebuilds both lists from scratch. It is called from onCreateView and again after the
        // camera reports an added photo, so everything it adds must be cleared here first.
        if (tuban != null) {
            medias.clear();

            // cloudMedias is not cleared with the rest, and showCloud is reset. The next
            // cloud-tile click therefore re-inserts the cached cloud media without a fetch.
            noTakePicMedias.clear();
            photos.clear();
            showCloud = false;

            // In online preview only types 1 and 2 are shown, and only type 1 is recorded in
            // photos.
            if (mIsOnlinePreview) {
                if (CollectionUtil.isNotEmpty(onlineMedias)) {
                    for (Media item : onlineMedias) {
                        if (item.getType() == 1
                                || item.getType() == 2) {
                            medias.add(item);
                            noTakePicMedias.add(item);
                            if (item.getType() == 1) {
                                photos.add(item);
                            }
                        }
                    }
                }
            } else {
                // Rows for this gallery id, newest first. A null result means the query failed and
                // its text is shown. Only types 1 and 2 are taken here; drone rows are added by
                // the worker below.
                List<Media> tmpMedias = dataManager.selectMedias("f_galleryid=?", new String[]{tuBanKeyValue.get(F_ID)}, "order by f_time desc", null, error);
                if (tmpMedias == null) {
                    ToastUtil.showMsg(mContext, error.toString());
                }
                if (tmpMedias != null) {
                    for (Media item : tmpMedias) {
                        if (item.getType() == 1 || item.getType() == 2) {
                            medias.add(item);
                            noTakePicMedias.add(item);
                            if (item.getType() == 1) {
                                photos.add(item);
                            }
                        }
                    }
                }
            }

            if (!mIsOnlinePreview) {
                // Config mode replaces the take tile with one tile per configured photo type.
                // Default mode shows takeMedia and, except for dcwy, the cloud tile.
                if (taskInfo.f_pic_isdefault == 0) {
                    List<AutoMediaConfig> configs = null;
                    // f_pic_config is either a JSON object wrapping a config list or a bare JSON
                    // array, told apart by the first character.
                    if (taskInfo.f_pic_config.startsWith("{")) {
                        configs = JSON.parseObject(taskInfo.f_pic_config, GroupMediaConfig.class).getConfig();
                    } else {
                        configs = JSON.parseArray(taskInfo.f_pic_config, AutoMediaConfig.class);
                    }
                    if (CollectionUtil.isNotEmpty(configs)) {
                        for (AutoMediaConfig config : configs) {
                            Media media = new Media();
                            media.setId(config.getId());
                            mediaConfigMap.put(config.getId(), config);
                            // Each config is inserted at index 0, so the tiles end up in reverse
                            // order, e.g. configs [A, B, C] give C, B, A at the front of the grid.
                            medias.add(0, media);
                        }
                    }
                } else {
                    medias.add(0, takeMedia);
                    String tbType=taskInfo.f_remark;
                    if(  !"dcwy".equals(tbType)) {//dcwy类型不显示云端照片入口
                        medias.add(zoomCloudMedia);
                    }
                }
            }
            mediaAdapter.notifyDataSetChanged();
            // A new pager adapter is installed because notifyDataSetChanged alone keeps pages the
            // pager already created.
            photoAdapter = new PhotoPagerAdapter(noTakePicMedias);
            viewImgVp.setAdapter(photoAdapter);

            if (!mIsOnlinePreview) {
                // Drone results are fetched off the UI thread. Every touch of medias and the
                // adapters is posted back to the UI thread.
                ThreadUtil.runOnSubThreadC(new Runnable() {
                    @Override
                    public void run() {
                        final String gallery_id = tuBanKeyValue.get(F_ID);
                        List<FlyResult> flyResults = new ArrayList<FlyResult>();
                        // On success the local 2D drone rows are replaced. 3D rows are dropped
                        // only when the server returns no results at all, and setFlyResults keeps
                        // or resets each one otherwise.
                        if (mApp.getSurveyLogic().getFlyResultsByGalleryId(gallery_id, flyResults, error)) {
                            //删除本地数据库数据
                            dataManager.deleteFly2DMediaInfos(tuBanKeyValue.get(F_ID), error);
                            //flyResults如果为空，则删除所有3D数据
                            if (CollectionUtil.isEmpty(flyResults)) {
                                dataManager.delete3DMediaInfos(tuBanKeyValue.get(F_ID), error);
                            }

                            setFlyResults(flyResults);

                            ThreadUtil.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Every drone media goes into the grid. Only jpg and mp4
                                    // results that did not become type 4 also go into the pager,
                                    // and each one is passed to the detail manager's media layer.
                                    for (int i = 0; i < mediaFlyResults.size(); i++) {
                                        medias.add(mediaFlyResults.get(i));

                                        Media item = mediaFlyResults.get(i);
                                        // A jpg or mp4 result enters the pager list only if it did
                                        // not become type 4.
                                        if (TextUtils.isEmpty(item.getFlyViewUrl()) == false && "jpg".equals(item.getFlyFormat())) {
                                            if (item.getType() != 4) {
                                                noTakePicMedias.add(item);
                                            }
                                        }
                                        if (TextUtils.isEmpty(item.getFlyViewUrl()) == false && "mp4".equals(item.getFlyFormat()) && item.getType() != 4) {
                                            noTakePicMedias.add(item);
                                        }

                                        if (taskInfo.isUseNewDetail()) {
                                            ((MainActivity)getActivity()).pageManager.getNewDetailManager().showMediaLayer(item);
                                        } else {
                                            ((MainActivity)getActivity()).pageManager.getDetailManager().showMediaLayer(item);
                                        }
                                    }

                                    {
                                        // The cloud tile is removed and re-added so that it stays
                                        // the last grid item. zoomCloudMedia relies on that when
                                        // it inserts at size() - 1.
                                        if (medias.contains(zoomCloudMedia))
                                            medias.remove(zoomCloudMedia);
                                        String tbType=taskInfo.f_remark;
                                        if(  !"dcwy".equals(tbType)) {//dcwy类型不显示云端照片入口
                                            medias.add(zoomCloudMedia);
                                        }
                                    }
                                    mediaAdapter.notifyDataSetChanged();
                                    photoAdapter.notifyDataSetChanged();
                                }
                            });
                        } else {
                            //获取数据库中的
                            //获取已经存在的flyInfos
                            final List<Media> data = dataManager.selectMedias("f_galleryid=?", new String[]{tuBanKeyValue.get(F_ID)}, "order by f_time desc", null, error);
                            ThreadUtil.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Fallback when the fetch fails: stored drone rows are shown
                                    // instead. Type 5 goes into the grid and pager, type 4 into
                                    // the grid only, and type 7 rows are not shown here.
                                    if (data != null) {
                                        for (Media media : data) {
                                            if (media.getType() == 5) {
                                                //medias中 无人机照片
                                                medias.add(media);
                                                noTakePicMedias.add(media);
                                            } else if (media.getType() == 4) {
                                                //medias中 无人机三维成果
                                                medias.add(media);
                                            }
                                        }
                                    }
                                    if (medias.contains(zoomCloudMedia))
                                        medias.remove(zoomCloudMedia);
                                    {
                                        String tbType=taskInfo.f_remark;
                                        if(  !"dcwy".equals(tbType)) {//dcwy类型不显示云端照片入口
                                            medias.add(zoomCloudMedia);
                                        }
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
    }

    //把无人机成果转换为多媒体并同步到本地数据库
    private void setFlyResults(List<FlyResult> flyResults) {
        // Runs on the worker thread started by initDatas. It maps each result to a Media, writes
        // it to the database, and collects it in mediaFlyResults for the UI runnable.
        mediaFlyResults.clear();
        if (CollectionUtil.isEmpty(flyResults)) {
            return;
        }
        for (FlyResult flyResult : flyResults) {
            Media media = new Media();
            media.setId(flyResult.getId());
            media.setGalleryOrDailyTaskId(tuBanKeyValue.get(F_ID));
            // The tag becomes typeType, with 0, no badge, when it is missing or not numeric.
            media.setTypeType(StringUtil.getInt(flyResult.getTag(), 0));
            media.setTime(flyResult.getPssj());
            media.setFlyViewUrl(flyResult.getViewurl());
            media.setFlyFormat(flyResult.getFormat());
            media.setLat(flyResult.getLatitude());
            media.setLon(flyResult.getLongitude());
            media.setAzimuth(flyResult.getPsjd());
            media.setVideorecord(flyResult.getVideorecord());
            media.setYuntai(flyResult.getPsfyj());
            media.setAltitude(flyResult.getPsgd());
            // jpg results become type 5 and mp4 results type 7. Each is updated when a row with
            // the id exists and inserted otherwise, then its 2D info is written.
            if ("jpg".equals(media.getFlyFormat())) {
                media.setType(5);
                media.setApplied(true);
                if (dataManager.checkFlyMediaExists(media.getId())) {
                    dataManager.updateMedia(media, " f_id = ? ", new String[]{media.getId()});
                } else {
                    dataManager.insertMedia(media, error);
                }
                dataManager.update2DFlyMediaInfos(media);
            } else if ("mp4".equals(media.getFlyFormat())) {
                media.setType(7);
                media.setApplied(true);
                if (dataManager.checkFlyMediaExists(media.getId())) {
                    dataManager.updateMedia(media, " f_id = ? ", new String[]{media.getId()});
                } else {
                    dataManager.insertMedia(media, error);
                }
                dataManager.update2DFlyMediaInfos(media);
            }
            // A tile state of 2 turns the media into type 4 with the tile URL, overriding the 5 or
            // 7 set above.
            if (flyResult.getTilestate() == 2) {
                media.set_3DdownLoadUrl(flyResult.getTileurl());
                media.set_3DdataLoadState(99);
                media.setType(4);
                //本地已有下载或解压数据时保留原状态
                boolean keepLocalState = false;
                // For an existing row the stored 3D fields are read back into media. A stored 98
                // sets flyNeedProgrees, so convert restarts that download.
                if (dataManager.checkFlyMediaExists(media.getId())) {
                    dataManager.getFlyMediaInfos(media.getId(), media);
                    if (media.get_3DdataLoadState() == 98) {
                        media.setFlyNeedProgrees(true);
                    }
                    // Local progress is kept only when bytes were recorded and the archive or
                    // unpacked folder is still on disk. For example, a download stopped at 98 with
                    // <id>.rar present stays at 98, while a deleted archive resets the item to 99
                    // and zip state 0.
                    if (media.get_3DdownSize() != 0) {
                        File zipFile = new File(SurveyApp._3DTITLE_PATH, media.getId() + ".rar");
                        File unZipFile = new File(SurveyApp._3DTITLE_PATH + File.separator + media.getId());
                        keepLocalState = zipFile.exists() || unZipFile.exists();
                    }
                    if (!keepLocalState) {
                        media.set_3DdownLoadUrl(flyResult.getTileurl());
                        media.set_3DdataLoadState(99);
                        media.set_3DzipState(0);
                    }
                } else {
                    media.setApplied(true);
                    dataManager.insertMedia(media, error);
                }
                // A kept state is not written back, so the row stays as it was.
                if (!keepLocalState) {
                    dataManager.update3DMediaInfos(media);
                }
            }
            mediaFlyResults.add(media);
        }
    }

    @Override
    public boolean checkChange() {
        // Reports whether an add or delete happened since the last resetChange.
        return this.haveChange;
    }

    @Override
    public void resetChange() {
        this.haveChange = false;
    }

    @Override
    public void onSavePhotoClick() {
        // Drone photos and cloud items are refused with a toast. A local item without a local
        // path, or whose file is missing, returns with no message.
        if (showMedia != null) {
            if (showMedia.getType() == 5) {
                ToastUtil.showMsg(mContext, "无人机照片不支持保存本地!");
                return;
            }

            if (showMedia.isCloud() == false) {
                try {
                    File file;
                    if (TextUtils.isEmpty(showMedia.getLocalPath())) {
                        return;
                    }
                    file = new File(showMedia.getLocalPath());
                    if (file.exists()) {
                        // Copies the file into SAVE_MEDIAS_PATH under its own name, then
                        // broadcasts MEDIA_SCANNER_SCAN_FILE so that gallery apps index the copy.
                        if (FileUtil.copyFile(file.getParent(), file.getName(), SurveyApp.SAVE_MEDIAS_PATH, file.getName(), null, error)) {
                            this.getActivity().sendBroadcast(new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", Uri.fromFile(new File(SurveyApp.SAVE_MEDIAS_PATH, file.getName()))));
                            ToastUtil.showMsg(mContext, "保存成功！");
                        } else {
                            ToastUtil.showMsg(mContext, "保存失败："+error);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(mContext, "保存出错", Toast.LENGTH_SHORT).show();
                }
            } else {
                ToastUtil.showMsg(mContext, "云端照片不支持保存!");
            }
        }
    }

    /**
     * getItemPosition is not overridden, so notifyDataSetChanged keeps pages already created.
     * Setting a new adapter, as initDatas and the delete path do, rebuilds them.
     */
    class PhotoPagerAdapter extends PagerAdapter {

        private List<Media> mediaList;

        public PhotoPagerAdapter(List<Media> medias) {
            mediaList = medias;
        }

        @Override
        public int getCount() {
            return mediaList == null ? 0 : mediaList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // The page view itself is the key returned by instantiateItem, so an identity
            // comparison is enough.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            View view;
            final Media media = mediaList.get(position);
            String localPath;
            // A photo page picks its source the same way as the large view, with a height-200
            // "obs" resize. Only a local item without a local file shows the view-original button
            // with its size in K.
            if (media.getType() == 1) {
                view = LayoutInflater.from(mContext).inflate(R.layout.item_pager_type_photo_layout, null);
                PhotoView photoView = (PhotoView) view.findViewById(R.id.photo_view);
                final TextView saveImg = (TextView) view.findViewById(R.id.save_img);

                final ImageView ivPhotoCloud = (ImageView) view.findViewById(R.id.iv_photo_cloud);

                if (media.isCloud()) {
                    ivPhotoCloud.setVisibility(View.VISIBLE);
                } else {
                    ivPhotoCloud.setVisibility(View.GONE);
                }

                if (mIsOnlinePreview) {
                    localPath = media.getDownloadUrl();
                    if (localPath.contains("obs")) {
                        localPath = localPath + "?x-image-process=image/resize,m_fixed,h_200";
                    }
                    saveImg.setVisibility(View.GONE);
                } else if (media.isCloud()) {
                    localPath = TextUtils.isEmpty(media.getDownloadUrl()) ? media.getServerpath() : media.getDownloadUrl();
                    saveImg.setVisibility(View.GONE);
                } else {
                    if (!TextUtils.isEmpty(media.getLocalPath())) {
                        localPath = media.getLocalPath();
                        saveImg.setVisibility(View.GONE);
                    } else {
                        localPath = media.getServerpath();
                        if (localPath.contains("obs")) {
                            localPath = localPath + "?x-image-process=image/resize,m_fixed,h_200";
                        }
                        saveImg.setVisibility(View.VISIBLE);
                        saveImg.setText("查看原图（" + media.getMediaSize() + "K）");
                    }
                }
                // saveOrgImg downloads showMedia, the item last opened or selected, rather than
                // reading this page's media.
                saveImg.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        saveOrgImg(v);
                    }
                });

                Glide.with(getActivity()).load(localPath).apply(new RequestOptions().placeholder(R.drawable.default_pic_with_tips).error(R.drawable.error_pic)).into(photoView);
            } else if (media.getType() == 5) {
                //jpg fly 图片
                PhotoView photoView = new PhotoView(mContext);
                view = photoView;
                String url = null;
                if (TextUtils.isEmpty(media.getFlyViewUrl()) == false) {
                    url = media.getFlyViewUrl();
                }
                // Drone photos are shown with a watermark of position, direction, time and
                // altitude drawn over the image at text size 15.
                String waterStr = getWaterStr(media);
                WaterMarkTransform m = new WaterMarkTransform(getActivity(), true, waterStr);
                m.setTextSize(15F);
                Glide.with(getActivity()).load(url).apply(new RequestOptions().transform(m).placeholder(R.drawable.default_pic_with_tips).error(R.drawable.error_pic)).into(photoView);
            } else {
                if (media.getType() == 2) {
                    view = LayoutInflater.from(getActivity()).inflate(R.layout.item_video, null);
                    NiceVideoPlayer niceVideoPlayer = (NiceVideoPlayer) view.findViewById(R.id.nice_video_player);
                    TxVideoPlayerController controller = new TxVideoPlayerController(getActivity());
                    controller.setTitle("视频");
                    controller.setLenght(media.getTimeLength());

                    final String mediaId = media.getId();
                    controller.setVideoPlayProgressListener(new VideoPlayProgressListener() {
                        @Override
                        public void progress(int progress) {
                            // Progress is reported only while the pager is visible and this page
                            // is the current one. position is the index captured when the page was
                            // created.
                            if (showLayout.getVisibility() != View.GONE && viewImgVp.getCurrentItem() == position) {

                                if (taskInfo.isUseNewDetail()) {
                                    ((MainActivity)getActivity()).pageManager.getNewDetailManager().updateVideoMSEL(mediaId, progress);
                                } else {
                                    ((MainActivity)getActivity()).pageManager.getDetailManager().updateVideoMSEL(mediaId, progress);
                                }
                            }
                        }
                    });

                    // Source order: the download URL in online preview; a cloud item's download
                    // URL or server path; otherwise the local file or the server path.
                    if (mIsOnlinePreview) {
                        localPath = media.getDownloadUrl();
                    } else {
                        if (media.isCloud()) {
                            localPath = !TextUtils.isEmpty(media.getDownloadUrl()) ? media.getDownloadUrl() : media.getServerpath();
                        } else {
                            localPath = !TextUtils.isEmpty(media.getLocalPath()) ? media.getLocalPath() : media.getServerpath();
                        }
                    }

                    Glide.with(getActivity()).load(localPath).apply(new RequestOptions().placeholder(R.drawable.default_pic_with_tips)).into(controller.imageView());
                    niceVideoPlayer.setController(controller);

                    niceVideoPlayer.setUp(mApp, localPath, null);
                } else if (media.getType() == 7) {
                    view = LayoutInflater.from(getActivity()).inflate(R.layout.item_video, null);
                    NiceVideoPlayer niceVideoPlayer = (NiceVideoPlayer) view.findViewById(R.id.nice_video_player);
                    TxVideoPlayerController controller = new TxVideoPlayerController(getActivity());
                    niceVideoPlayer.setPlayerType(111);
                    controller.setTitle("视频");
                    controller.setLenght(media.getTimeLength());

                    final String mediaId = media.getId();
                    controller.setVideoPlayProgressListener(new VideoPlayProgressListener() {
                        @Override
                        public void progress(int progress) {
                            if (showLayout.getVisibility() != View.GONE && viewImgVp.getCurrentItem() == position) {

                                if (taskInfo.isUseNewDetail()) {
                                    ((MainActivity)getActivity()).pageManager.getNewDetailManager().updateVideoMSEL(mediaId, progress);
                                } else {
                                    ((MainActivity)getActivity()).pageManager.getDetailManager().updateVideoMSEL(mediaId, progress);
                                }
                            }
                        }
                    });

                    // Drone videos always stream from the view URL, and it also serves as the
                    // cover image source.
                    localPath = media.getFlyViewUrl();//在线视频
                    Glide.with(getActivity()).load(localPath).apply(new RequestOptions().placeholder(R.drawable.default_pic_with_tips)).into(controller.imageView());
                    niceVideoPlayer.setController(controller);
                    niceVideoPlayer.setUp(mApp, localPath, null);

                } else {
                    // Types other than 1, 2, 5 and 7 get no page view; nothing is added to the
                    // container for them.
                    return null;
                }
            }
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }

    private void saveOrgImg(final View v) {
        // Requires an online login and a network connection, checked before the button is hidden
        // so that a refusal leaves it visible.
        if (!mApp.isOnlineLogin()) {
            ToastUtil.showMsg(mContext, "离线登录状态，不支持使用该功能!");
            return;
        }
        if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
            return;
        }
        v.setVisibility(View.GONE);
        // The target is captured now, so a later change of showMedia cannot redirect the download
        // or the database insert.
        final Media target = showMedia;
        ThreadUtil.runOnSubThreadC(new Runnable() {
            @Override
            public void run() {
                String dir = SurveyApp.USER_PATH + File.separator + "gallery" + File.separator + "media" + File.separator + target.getGalleryOrDailyTaskId();
                String type = "";
                // The extension follows the type, 1 jpg, 2 mp4 and 3 mp3, and any other type
                // defaults to jpg. For example gallery id G1 and type 2 give G1_<current
                // millis>.mp4.
                switch (target.getType()) {
                    case 1:
                        type = ".jpg";
                        break;
                    case 2:
                        type = ".mp4";
                        break;
                    case 3:
                        type = ".mp3";
                        break;
                    default:
                        type = ".jpg";
                        break;
                }
                String name = target.getGalleryOrDailyTaskId() + "_" + System.currentTimeMillis() + type;
                if (mApp.getSurveyLogic().downloadFile(target.getServerpath(), name, dir, error)) {
                    target.setLocalPath(dir + File.separator + name);
                    //插入本地数据库
                    if (dataManager.insertMedia(target, error)) {
                        // Only after both the download and the insert succeed is the local path
                        // applied to the grid and pager lists and the views refreshed.
                        ThreadUtil.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                //更新localPath
                                setLocalPathById(medias, target);
                                setLocalPathById(noTakePicMedias, target);
                                mediaAdapter.notifyDataSetChanged();
                                photoAdapter.notifyDataSetChanged();
                                ToastUtil.showMsgInCenterLong(mContext, "下载成功！");
                            }
                        });
                    } else {
                        // On failure the view-original button is shown again, so the user can
                        // retry.
                        ThreadUtil.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtil.showMsgInCenterLong(mContext, "保存失败！" + error.toString());
                                v.setVisibility(View.VISIBLE);
                            }
                        });
                    }
                } else {
                    ThreadUtil.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtil.showMsgInCenterLong(mContext, "下载失败！" + error.toString());
                            v.setVisibility(View.VISIBLE);
                        }
                    });
                }

            }
        });
    }

    @Override
    public void onDelPhotoClick() {
        // Drone photos cannot be deleted. Cloud items can be deleted only by the user whose stored
        // rname matches. With no showMedia the dialog still opens, but confirming does nothing.
        if (showMedia != null) {
            if (showMedia.getType() == 5) {
                ToastUtil.showMsg(mContext, "无人机照片不支持删除!");
                return;
            }
            if (showMedia.isCloud()) {
                String rName = (String) SharedPrefrencesUtil.getData(mContext, "user", "rname", "");
                boolean canDel = rName.equals(showMedia.getRname());
                if (!canDel) {
                    ToastUtil.showMsg(mContext, "不能删除其他人在云端的照片!");
                    return;
                }
            }
        }
        final HighlightMessageDialog confirmDialog = new HighlightMessageDialog(mContext, null, "确定删除吗？", 2);
        confirmDialog.setListener(new HighlightMessageDialog.HighlightDialogListener() {
            @Override
            public void onNegativeClick(HighlightMessageDialog dialog) {
                dialog.dismiss();
            }

            @Override
            public void onPositiveClick(HighlightMessageDialog dialog) {
                confirmDialog.dismiss();
                if (showMedia != null) {
                    ThreadUtil.runOnSubThreadC(new Runnable() {
                        @Override
                        public void run() {
                            // Cloud items are deleted through the server. Local ones are deleted
                            // from the database by id and gallery id, and that branch sets bDel
                            // true without checking the result.
                            if (showMedia.isCloud()) {
                                //调用接口删除云端的照片
                                bDel = mApp.getSurveyLogic().deleteCloudMediaById(showMedia.getId(), error);
                            } else {
                                String[] selectionArgs = new String[2];
                                selectionArgs[0] = showMedia.getId();
                                selectionArgs[1] = tuBanKeyValue.get(F_ID);
                                dataManager.deleteMedia("f_id = ? and f_galleryid =?", selectionArgs);
                                bDel = true;
                            }

                            ThreadUtil.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (!bDel) {
                                        Toast.makeText(mContext, error.toString(), Toast.LENGTH_SHORT).show();
                                    } else {
                                        // The item is removed from every list that might hold it.
                                        // Then a fresh pager adapter is installed and the view
                                        // returns to the grid.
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
        confirmDialog.setSize(0.85, 0.22);
    }

    @Override
    public void onBackPhotoClick() {
        // Returns to the grid, shows the snap/save button again, and clears the highlighted media
        // with an empty id.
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
    public void onScrollChange() {
        // Called when a grid item is opened, to size the large view to the current state of the
        // scroll layout.
        if (scrollLayout == null || showLayout == null) {
            return;
        }
        // Closed fills the parent. Opened uses exitOffset - maxOffset as the height, e.g. 1200 and
        // 300 give 900 px. Other states leave the size unchanged.
        if (scrollLayout.getCurrentStatus() == ScrollLayout.Status.CLOSED) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) showLayout.getLayoutParams();
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
            showLayout.setLayoutParams(layoutParams);
        } else if (scrollLayout.getCurrentStatus() == ScrollLayout.Status.OPENED) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) showLayout.getLayoutParams();
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            layoutParams.height = scrollLayout.exitOffset - scrollLayout.maxOffset;
            showLayout.setLayoutParams(layoutParams);
        }
    }

    /**
     * Carries the CAMERA annotation (code 122) and calls the RECORD_AUDIO-annotated launcher (code
     * 12). Each code has its own cancel handler below.
     */
    @Permission(requestCode = 122, value = Manifest.permission.CAMERA)
    private void takeMedias() {
        getAudioPermission();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Reached both by the fragment result callback and by ActivityResultReceiver, which
        // supplies the codes from broadcast extras.
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == TAKE_MEDIO) {
            if (resultCode == Activity.RESULT_OK) {
                // isAdd defaults to true, so an OK result without the extra is treated as an added
                // photo and triggers a full reload.
                if (data != null && data.getBooleanExtra("isAdd", true)) {
                    haveChange = true;
                    //添加
                    initDatas();

                    if (taskInfo.isUseNewDetail()) {
                        ((MainActivity)getActivity()).pageManager.getNewDetailManager().refreshLayerDatas(true);
                        ((MainActivity)getActivity()).pageManager.getNewDetailManager().refreshNavIcon();
                    } else {
                        ((MainActivity)getActivity()).pageManager.getDetailManager().refreshLayerDatas(true);
                        ((MainActivity)getActivity()).pageManager.getDetailManager().refreshNavIcon();
                    }
                }
            }
        }
        else if (requestCode == SHOW_VIDEO) {
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    // A video viewer result with isDel runs the normal delete flow, including its
                    // confirmation dialog, on showMedia.
                    boolean isDel = data.getBooleanExtra("isDel", false);
                    if (isDel) {
                        haveChange = true;
                        onDelPhotoClick();
                    }
                }
            }
        }
    }

    /**
     * Shown when the camera permission request (code 122) is declined.
     */
    @com.garralin.cloudquery_leader.permission.annotation.PermissionCancel(rquestCode = 122)
    public void onTakeMediaPermissionCancel(){
        ToastUtil.showMsg(mContext, "请在设置中打开拍照权限，否则该功能无法使用！");
    }

    /**
     * Shown when the audio permission request (code 12) is declined.
     */
    @com.garralin.cloudquery_leader.permission.annotation.PermissionCancel(rquestCode = 12)
    public void videoCancel(){
        ToastUtil.showMsg(mContext, "请打开该权限,否则无法进行录制视频!");
    }

    @Permission(requestCode = 12, value = Manifest.permission.RECORD_AUDIO)
    public void getAudioPermission () {

        // Plain take: launches the camera with the gallery id, task and db path, and no
        // f_type_type, so the badge pass later shows no badge for typeType 0.
        Intent intent = new Intent(getActivity(), ConfigTaskSelfCameraActivity.class);
        intent.putExtra("gallery_dir", SurveyApp.CONFIG_TASK_PATH);
        intent.putExtra("isRecordMode", false);
        intent.putExtra("gallery_id", tuBanKeyValue.get(F_ID));
        intent.putExtra("map_type", ((MainActivity) getActivity()).getMapType());
        intent.putExtra("taskinfo", taskInfo);
        intent.putExtra("db_path", dbPath);
        intent.putExtra("drone_num", mediaFlyResults.size());
        intent.putExtra("request_code", TAKE_MEDIO);

        startActivityForResult(intent, TAKE_MEDIO);
    }

    @Permission(requestCode = 12, value = Manifest.permission.RECORD_AUDIO)
    public void getAudioPermission (String configId) {

        Intent intent = new Intent(getActivity(), ConfigTaskSelfCameraActivity.class);
        intent.putExtra("gallery_dir", SurveyApp.CONFIG_TASK_PATH);
        intent.putExtra("isRecordMode", false);
        intent.putExtra("gallery_id", tuBanKeyValue.get(F_ID));
        intent.putExtra("map_type", ((MainActivity) getActivity()).getMapType());
        intent.putExtra("taskinfo", taskInfo);
        intent.putExtra("db_path", dbPath);
        intent.putExtra("drone_num", mediaFlyResults.size());
        // A config tile passes its configured typetype, which the badge pass later maps back to
        // that config's colour.
        if (!TextUtils.isEmpty(configId)) {
            AutoMediaConfig mediaConfig = mediaConfigMap.get(configId);
            if (mediaConfig != null) {
                intent.putExtra("f_type_type", mediaConfig.getTypetype());
            }
        }

        intent.putExtra("request_code", TAKE_MEDIO);

        startActivityForResult(intent, TAKE_MEDIO);
    }

    /**
     * Same permission chain as takeMedias, but it carries the config id through to the launcher.
     */
    @Permission(requestCode = 122, value = Manifest.permission.CAMERA)
    private void takeConfigMedias(String configId) {
        getAudioPermission(configId);
    }

    public synchronized void zoomCloudMedia(boolean isZoom) {
        // Online preview has no cloud tile, so a call here does nothing.
        if (mIsOnlinePreview) {
            return;
        }
        if ( isZoom ) {
            // A fetch is made only when nothing is cached. It requires an online login and a
            // network connection, checked in that order.
            if ( cloudMedias == null || cloudMedias.size() <= 0 ) {
                //判断是否是离线登录
                if ( !mApp.isOnlineLogin() ) {
                    ToastUtil.showMsg(mContext, "离线登录状态，不支持使用该功能!");
                    return;
                }
                //判断网络
                if ( !ConnectUtil.isNetworkConnected(mContext) ) {
                    ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
                    return;
                }
                if ( cloudMedias == null ) {
                    cloudMedias = new ArrayList<>();
                } else {
                    cloudMedias.clear();
                }

                if ( mProgress == null ) {
                    mProgress = new ProgressDialog(mContext);
                    mProgress.setCanceledOnTouchOutside(false);
                    mProgress.setCancelable(false);
                }
                mProgress.setTitle("请稍候..");

                mProgress.show();

                //加载云端照片
                ThreadUtil.runOnSubThreadC(new Runnable() {
                    @Override
                    public void run() {
                        final String galleryId = tuBanKeyValue.get(F_ID);
                        List<Media> megidas = new ArrayList<>();
                        // The fetch runs off the UI thread; the dialog and the lists are handled
                        // in the posted UI runnable.
                        final boolean b = mApp.getSurveyLogic().getCloudMediaByTbId(galleryId, megidas, error);

                        ThreadUtil.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (mProgress != null && mProgress.isShowing()) {
                                    mProgress.dismiss();
                                }

                                if ( b ) {
                                    // Any cloud media still in the grid are removed before the
                                    // cache is rebuilt, so a repeated load does not leave
                                    // duplicates.
                                    medias.removeAll(cloudMedias);
                                    cloudMedias.clear();
                                    FOR:for (Media megida : megidas) {
                                        // Only photos and videos are taken, and an id already in
                                        // the grid or collected in this pass is skipped, e.g. a
                                        // cloud photo already saved locally under the same id is
                                        // not shown twice.
                                        if (megida.getType() == 1 || megida.getType() == 2) {
                                            for (Media media : medias) {
                                                if (megida.getId().equals(media.getId())) {
                                                    continue FOR;
                                                }
                                            }
                                            for (Media media : cloudMedias) {
                                                if (megida.getId().equals(media.getId())) {
                                                    continue FOR;
                                                }
                                            }
                                            if (taskInfo.isUseNewDetail()) {
                                                ((MainActivity)getActivity())
                                                        .pageManager.getNewDetailManager().showMediaLayer(megida);
                                            } else {
                                                ((MainActivity)getActivity())
                                                        .pageManager.getDetailManager().showMediaLayer(megida);
                                            }
                                            cloudMedias.add(megida);
                                        }
                                    }
                                    // showCloud is set only when at least one new item arrived;
                                    // otherwise the tile stays in its collapsed state.
                                    if (cloudMedias.size() != 0) {
                                        showCloud = true;
                                        // Inserted before the last item, which initDatas keeps as
                                        // the cloud tile, e.g. [take, p1, cloud tile] becomes
                                        // [take, p1, c1, c2, cloud tile].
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
                //是否已经在展现状态
                if ( showCloud ) return ;
                //云端图片已经请求过了，直接显示
                showCloud = true;
                // Re-inserts the cached list in the same place. The showCloud check before it
                // stops a second insert while they are already shown.
                medias.addAll(medias.size() - 1, cloudMedias);
                noTakePicMedias.addAll(cloudMedias);
                mediaAdapter.notifyDataSetChanged();
                photoAdapter.notifyDataSetChanged();
            }
        } else {
            // Collapsing removes the cloud media from both lists but keeps the cache, so the next
            // expand needs no fetch.
            medias.removeAll(cloudMedias);
            noTakePicMedias.removeAll(cloudMedias);
            showCloud = false;
            mediaAdapter.notifyDataSetChanged();
            photoAdapter.notifyDataSetChanged();
        }
    }
}
