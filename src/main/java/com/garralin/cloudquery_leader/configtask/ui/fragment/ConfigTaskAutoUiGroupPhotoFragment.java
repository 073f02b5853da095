/*
 * Shows one tuban's photos, videos and drone results in a four-column grid with a paged enlarged
 * view, and starts capture, picking, 3D download and deletion for them. The constructor or
 * setTuban copies the tuban's key fields into tuBanKeyValue; onCreateView builds the views and
 * calls initMediaConfig, which turns the task's picture config into take tiles and optional group
 * chips before initData refills the shared lists medias and noTakePicMedias. Drone rows are
 * appended after the local rows, and cloud photos are fetched on demand and inserted before the
 * trailing cloud tile. Capture and picker results, direct or broadcast, reach onActivityResult and
 * trigger a reload.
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
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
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
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.fastjson.JSON;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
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
import com.garralin.cloudquery_leader.patrol.PatrolTrackService;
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
import com.wenld.multitypeadapter.CommonAdapter;

import help.PicSourceDialog;

import app.download.DownloadCallback;
import app.download.FileDownloader;

import io.reactivex.ObservableSource;
import io.reactivex.Observable;

import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;

import io.reactivex.android.schedulers.AndroidSchedulers;

import app.recycler.ItemViewHolder;

import app.util.WaterMarkTransform;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

public class ConfigTaskAutoUiGroupPhotoFragment extends BasePhotoFragment {

    /**
     * Field names looked up among the tuban's task fields. The first five are copied into
     * tuBanKeyValue under the same keys, while F_SFYDJZL only decides hasZs and is not stored.
     */
    private static final String F_SHAPE = "f_shape";
    private static final String F_SHAPE1 = "f_shape1";
    private static final String F_ID = "f_id";
    private static final String F_REQUESTID = "f_requestId";
    private static final String F_SFYDJZL = "f_sfydjzl";
    private static final String F_STATUS = "f_status";
    /**
     * Request codes that onActivityResult dispatches on. TAKE_MEDIO is also sent to the capture
     * screen as the request_code extra, so a result that comes back by broadcast carries the same
     * code as a framework result.
     */
    private static final int TAKE_MEDIO = 10003;
    private static final int SHOW_VIDEO = 10004;
    private static final int PHOTO_CODE = 111;
    private static final int SIZE10M = 10 * 1024 * 1024;//10M
    /**
     * Code of the synthetic 全部 chip. When it is chosen, the typetype loops in initData,
     * getFlyResultLocal and setGroupCount match no config unless one is configured with -99, so no
     * typetype clause is added, and getCloudMediaByGroup returns its whole input.
     */
    private static final int GROUP_CODE_ALL = -99; //全部的groupId


    /**
     * Shared formatter for the yyyy-MM-dd date under cloud tiles. SimpleDateFormat is not
     * thread-safe, and here it is only used while MediaAdapter binds rows, which RecyclerView does
     * on the UI thread.
     */
    private static SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
    /**
     * Sliding panel that holds this view; onScrollChange reads its status and offsets to size the
     * enlarged view.
     */
    private ScrollLayout scrollLayout;

    /**
     * With this constructor taskInfo and tuban stay null, so initMediaConfig skips the config step
     * and initData returns at once, which leaves the grid empty.
     */
    public ConfigTaskAutoUiGroupPhotoFragment() {
    }

    /**
     * Copies the task, tuban, database path and preview list, gets the data manager for the task
     * table and reads the tuban's key fields. saveDir becomes CONFIG_TASK_PATH/media/<f_id>, the
     * folder that picked photos are copied into.
     */
    @SuppressLint({"NewApi", "ValidFragment"})
    public ConfigTaskAutoUiGroupPhotoFragment(SurveyApp app, ScrollLayout scrollLayout, ConfigTaskInfo taskInfo,
                                              ConfigTaskTuban tuban, String dbPath, boolean isOnlinePreview, List<Media> onlinePreviewMedia) {
        mApp = app;
        this.taskInfo = taskInfo;
        this.tuban = tuban;
        this.onlineMedias = onlinePreviewMedia;
        this.dbPath = dbPath;
        // The manager is built from dbPath, the task's table name and the tuban's fields, and
        // every later query, insert, update and delete in this class goes through it.
        dataManager = ConfigTaskDataManagerFactory.getConfigTaskDataManager(getActivity(), dbPath, taskInfo.f_tablename, tuban.getTaskFields());
        List<TaskField> taskFieldList = tuban.getTaskFields();
        tuBanKeyValue.clear();
        // f_id, f_shape, f_shape1 and f_requestId are cast to String, while f_status goes through
        // String.valueOf, so a number such as 3 is stored as the text "3". A null value becomes a
        // null map entry. hasZs is set when f_sfydjzl reads "1" or "2"; nothing in this loop sets
        // it back to false.
        for (TaskField field : taskFieldList) {
            if (field.f_fieldname.equals(F_ID)) {
                tuBanKeyValue.put(F_ID, field.getValue() != null ? (String) field.getValue() : null);
            } else if (field.f_fieldname.equals(F_SHAPE)) {
                tuBanKeyValue.put(F_SHAPE, field.getValue() != null ? (String) field.getValue() : null);
            } else if (field.f_fieldname.equals(F_SHAPE1)) {
                tuBanKeyValue.put(F_SHAPE1, field.getValue() != null ? (String) field.getValue() : null);
            } else if (field.f_fieldname.equals(F_REQUESTID)) {
                tuBanKeyValue.put(F_REQUESTID, field.getValue() != null ? (String) field.getValue() : null);
            } else if (field.f_fieldname.equals(F_STATUS)) {
                tuBanKeyValue.put(F_STATUS, field.getValue() != null ? String.valueOf(field.getValue()) : null);
            } else if (field.f_fieldname.equals(F_SFYDJZL) && ("1".equals(String.valueOf(field.getValue()))
                    || "2".equals(String.valueOf(field.getValue())))) {
                hasZs = true;
            }
        }
        this.scrollLayout = scrollLayout;
        // In preview mode the rows come only from onlinePreviewMedia, and initData adds no take
        // tiles, cloud tile or drone results.
        mIsOnlinePreview = isOnlinePreview;
        saveDir = SurveyApp.CONFIG_TASK_PATH + File.separator + "media" + File.separator + tuBanKeyValue.get(F_ID);
    }

    private View rootView;//根视图
    private ImageView leftImg, rightImg;
    private RecyclerView groupRecycler;
    private CommonAdapter groupAdapter;
    private View dividerView;
    private RecyclerView mediasRecycler;//图片视频显示的 recycle
    private RelativeLayout showLayout;
    private PhotoView showImg;//点击图片后显示的大图
    private ViewPagerFix viewImgVp;
    private CommonAdapter mediaAdapter;
    private MediaPagerAdapter photoAdapter;
    /**
     * Rows of the grid, handed to mediaAdapter: take tiles at the front, then local media and
     * drone results, cloud photos while they are shown, and the cloud tile as the last row unless
     * the task remark is dcwy.
     */
    private List<Media> medias = new ArrayList<>();
    /**
     * Only the type 1 entries of the loaded rows; it is rebuilt with the other lists in initData
     * and loses an entry on delete.
     */
    private List<Media> photos = new ArrayList<>();
    /**
     * Entries that get a page in the pager, in page order. Every index used by onPageSelected, the
     * arrow buttons and the grid click is an index into this list, and it never holds take tiles
     * or the cloud tile.
     */
    private List<Media> noTakePicMedias = new ArrayList<>();//不包括+号的media
    /**
     * Entry shown in the enlarged view. The save, delete and arrow actions all act on it, and it
     * becomes null after a successful delete.
     */
    private Media showMedia;//点击图片显示时当前的图片
    /**
     * Sentinel rows with no data of their own. MediaAdapter compares each row with these using
     * equals to draw a fixed picture instead of media and, on click, to start the matching capture
     * flow.
     */
    private Media takeMedia = new Media();//拍照的media
    private Media takeMediaAfter = new Media();//整治后拍照的media
    private Media takeMediaPlane = new Media();//飞机一锤定音拍照的media
    private Context mContext;
    private ActivityResultReceiver activityResultReceiver;
    private SurveyApp mApp;
    private ConfigTaskTuban tuban;
    private ConfigTaskInfo taskInfo;
    private String dbPath;
    private ConfigTaskDataManager dataManager;
    /**
     * Set when media is added or deleted here; the host reads it through checkChange and clears it
     * through resetChange.
     */
    private boolean haveChange;   //是否有修改
    /**
     * Outcome of the last delete, written on the worker thread and read in the UI-thread callback
     * posted right after it.
     */
    private boolean bDel;
    private Media mediaFlyResult = new Media();//无人机的图片
    /**
     * Drone results built by setFlyResults; its size is sent to the capture screen as drone_num.
     */
    private List<Media> mediaFlyResults = new ArrayList<>();
    private List<Media> onlineMedias = new ArrayList<>(); //在线预览的media
    /**
     * Sentinel for the tile that shows or hides cloud photos. Clicking it calls zoomCloudMedia
     * with the opposite of showCloud, and several methods remove and re-add it to keep it last.
     */
    private Media zoomCloudMedia = new Media();//查看云端作假的media
    /**
     * Cache of cloud photos fetched for this tuban. zoomCloudMedia fills it when it is empty and
     * reuses it on later shows, and a delete removes the deleted entry from it.
     */
    private List<Media> cloudMedias = new ArrayList<>();//从服务器访问的所有云端照片
    /**
     * True while cloud photos are inserted in the grid. initData and a chip change reset it
     * because they rebuild the lists without those photos.
     */
    private boolean showCloud = false;//是否views正在显示云端
    /**
     * Receives error text from database and network calls; its contents are shown in failure
     * toasts. One buffer serves every call in this class.
     */
    private StringBuffer error = new StringBuffer();
    /**
     * Values of the tuban's key fields, filled by the constructor and setTuban. f_id serves as the
     * gallery id in every query and as the folder name in saveDir.
     */
    private Map<String, String> tuBanKeyValue = new HashMap<>();
    private ProgressDialog mProgress;
    /**
     * Set only when f_pic_config is a JSON object; only then can a total limit (getTotalMax) stop
     * picked photos.
     */
    private GroupMediaConfig groupMediaConfig;  //拍照配置data
    /**
     * Take configs keyed by config id. The same id becomes the id of that config's take tile in
     * initData, which is how checkMediaInConfig tells config tiles from media rows.
     */
    private Map<String, AutoMediaConfig> mediaConfigMap = new Hashtable<>();
    /**
     * One entry per distinct picture group code, carrying only code, name, color and a count. With
     * more than one group a 全部 entry is put at index 0, so chip positions start there.
     */
    private List<AutoMediaConfig> groupConfigs = new ArrayList<>(); //分组的configs
    /**
     * Group code of the chosen chip. initMediaConfig resets it to GROUP_CODE_ALL each time it
     * builds the chips, and a chip click changes it.
     */
    private int chosenGroupCode;  //被选中的GroupCode
    /**
     * True when the config holds two or more groups. It turns on the group filter in the local
     * queries, the drone list and the cloud list.
     */
    private boolean isGroup; //是否按分组显示多媒体
    /**
     * Copies of picked photos go here; it is computed once in the constructor from f_id.
     */
    private String saveDir;
    private boolean mIsOnlinePreview;//在线预览模式
    /**
     * Typetype of the config chosen for the last pick. select sets it, and onActivityResult gives
     * it to every file of that pick.
     */
    private int mTypetype;
    /**
     * Whether typetype 2 configs are kept for a task whose remark is gzlq; set from f_sfydjzl by
     * the constructor and setTuban, or directly by setHasZs.
     */
    private boolean hasZs;

    @Override
    public boolean checkChange() {
        return haveChange;
    }

    /**
     * 检查拍照的配置表是否有分组
     */
    private boolean checkGroup() {
        // False when the factory has no helper for this database and table; otherwise the helper's
        // checkGroupExist decides.
        ConfigTaskGroupHelper helper = ConfigTaskGroupFactory.getFactory()
                .getConfigTaskGroupHelper(dbPath, taskInfo.f_tablename);
        return helper != null && helper.checkGroupExist();
    }

    /**
     * The annotation names the camera permission with request code 122, whose cancel handler is
     * onTakeMediaPermissionCancel. The config id is passed unchanged to the audio-permission step.
     */
    @Permission(requestCode = 122, value = Manifest.permission.CAMERA)
    private void takeConfigMedias(String id) {
        getAudioPermission(id);
    }

    /**
     * Entry for the plain take tile. It opens the capture screen through getAudioPermission, then
     * stores this tuban's fid and the task biz id in the user preferences and starts the patrol
     * tracking service.
     */
    @Permission(requestCode = 122, value = Manifest.permission.CAMERA)
    private void takeMedias() {
        getAudioPermission();
        SharedPrefrencesUtil.saveData(mContext, "user", "saveLocationId", this.tuban.getFid());
        SharedPrefrencesUtil.saveData(mContext, "user", "saveLocationBizId", this.taskInfo.f_bizid);
        Intent patrolIntent = new Intent(mContext, PatrolTrackService.class);
        // From Android 8.0 a service started while the app may be in the background must be
        // started as a foreground service; earlier versions use startService.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mContext.startForegroundService(patrolIntent);
        } else {
            mContext.startService(patrolIntent);
        }
    }

    /**
     * 录音权限通过后跳转拍照
     */
    @Permission(requestCode = 12, value = Manifest.permission.RECORD_AUDIO)
    public void getAudioPermission() {
        // Opens the capture screen without a typetype. The extras are those of takeCamera minus
        // f_type_type, and the result returns to onActivityResult under TAKE_MEDIO.
        Intent intent = new Intent(getActivity(), ConfigTaskSelfCameraActivity.class);
        intent.putExtra("gallery_dir", SurveyApp.CONFIG_TASK_PATH);
        intent.putExtra("isRecordMode", false);
        intent.putExtra("gallery_id", tuBanKeyValue.get(F_ID));
        // The host is cast to MainActivity here and in many places below, so this view only works
        // inside that activity.
        intent.putExtra("map_type", ((MainActivity) getActivity()).getMapType());
        intent.putExtra("taskinfo", taskInfo);
        intent.putExtra("db_path", dbPath);
        intent.putExtra("drone_num", mediaFlyResults.size());
        intent.putExtra("request_code", TAKE_MEDIO);
        startActivityForResult(intent, TAKE_MEDIO);
    }

    /**
     * Lets the user add media for one config. When the config's getIsUpload is 1 a dialog offers
     * camera or picker; otherwise the camera opens directly. The id is expected to be a key of
     * mediaConfigMap, since its config is read at once.
     */
    @Permission(requestCode = 12, value = Manifest.permission.RECORD_AUDIO)
    public void getAudioPermission(String id) {
        AutoMediaConfig mediaConfig = mediaConfigMap.get(id);
        if (mediaConfig.getIsUpload() == 1) {
            PicSourceDialog picDialog = new PicSourceDialog(mContext, 0);
            picDialog.setListener(new PicSourceDialog.OnPicSourceListener() {
                @Override
                public void onTakePhoto(int position) {
                    picDialog.dismiss();
                    takeCamera(id);
                }

                @Override
                public void onChoosePhoto(int position) {
                    picDialog.dismiss();
                    select(id);
                }
            });
            picDialog.show();
        } else {
            takeCamera(id);
        }
    }


    /**
     * 拍照权限被拒绝
     */
    @PermissionCancel(rquestCode = 122)
    public void onTakeMediaPermissionCancel() {
        // Handler the annotation ties to a denied camera request 122; it only explains where to
        // grant the permission.
        ToastUtil.showMsg(mContext, "请在设置中打开拍照权限，否则该功能无法使用！");
    }

    /**
     * 视频录制的权限被拒绝
     */
    @PermissionCancel(rquestCode = 12)
    public void videoCancel() {
        ToastUtil.showMsg(mContext, "请打开该权限,否则无法进行录制视频!");
    }


    /**
     * 点击group change GroupId
     */
    private void initGroupRecycler() {
        // Group chips scroll in a single horizontal row.
        groupRecycler.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false));
        // Binds one chip per groupConfigs entry; the list is handed over after initMediaConfig has
        // filled it, so the 全部 entry becomes the first chip.
        groupAdapter = new CommonAdapter<AutoMediaConfig>(mContext, AutoMediaConfig.class, R.layout.item_group_media_config) {
            @Override
            protected void convert(ItemViewHolder holder, AutoMediaConfig media, int position) {
                ViewGroup.LayoutParams params = holder.itemView.getLayoutParams();
                // Each chip is a quarter of the screen wide, so four fit across and the rest
                // scroll.
                params.width = DensityUtil.getScreenWidth(getActivity()) / 4;
                holder.itemView.setLayoutParams(params);
                ImageView groupIcon = (ImageView) holder.getView(R.id.iv_group);
                TextView groupName = (TextView) holder.getView(R.id.tv_group);
                // Icons repeat every four chips: position 5 gives 5 % 4 = 1 and uses the second
                // icon.
                int position1 = position % 4;
                groupIcon.setImageResource(new int[]{R.drawable.select_all_round, R.drawable.select_bdc_round, R.drawable.select_zs_round, R.drawable.select_sfz_round}[position1]);
                int color;
                // The chosen chip is marked selected with blue text; the others are unselected
                // with dark grey text.
                if (chosenGroupCode == media.getPictureGroupCode()) {
                    groupIcon.setSelected(true);
                    color = Color.BLUE;
                } else {
                    groupIcon.setSelected(false);
                    color = Color.parseColor("#222222");
                }
                groupName.setTextColor(color);

                // The count is drawn in the group's color when the group has media and a color is
                // set; an empty group or a missing color gives red.
                int numColor = (media.getGroupCount() > 0 && !TextUtils.isEmpty(media.getColor())) ? Color.parseColor(media.getColor()) : Color.RED;
                String num = "(" + media.getGroupCount() + ")";
                SpannableString spannableString =
                        new SpannableString(media.getPictureGroupName() + num);
                // The span covers only the bracketed count: for 全部 with 3 rows the text is 全部(3),
                // and the span runs from 2 to 2 + 3 = 5.
                spannableString.setSpan(
                        new ForegroundColorSpan(numColor),
                        media.getPictureGroupName().length(),
                        media.getPictureGroupName().length() + num.length(),
                        Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                groupName.setText(spannableString);

                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A click on the chip already chosen does nothing. Otherwise cloud rows
                        // are dropped, the grid is rebuilt for the new group with drone rows read
                        // from the database, and all chips are redrawn to move the highlight.
                        if (chosenGroupCode != media.getPictureGroupCode()) {
                            chosenGroupCode = media.getPictureGroupCode();
                            showCloud = false;
                            initData(false);
                            notifyDataSetChanged();
                        }
                    }
                });
            }
        };
        groupAdapter.setItems(groupConfigs);
        groupRecycler.setAdapter(groupAdapter);
    }

    /**
     * 初始化拍摄的配置
     *
     * @param needPermission 是否在线获取无人机数据
     */
    private void initMediaConfig(boolean needPermission) {
        // The config step runs only when f_pic_isdefault is 0; otherwise the map, chips and
        // isGroup keep their current values and only initData runs.
        if (taskInfo != null && taskInfo.f_pic_isdefault == 0) {
            mediaConfigMap.clear();
            groupConfigs.clear();
            List<AutoMediaConfig> mediaConfigList = null;
            // f_pic_config holds either a JSON object with a config list and totals, or a bare
            // JSON array of configs. A leading brace picks the object form, the only path that
            // sets groupMediaConfig.
            if (taskInfo.f_pic_config.startsWith("{")) {
                groupMediaConfig = JSON.parseObject(taskInfo.f_pic_config, GroupMediaConfig.class);
                mediaConfigList = groupMediaConfig.getConfig();
            } else {
                mediaConfigList = JSON.parseArray(taskInfo.f_pic_config,
                        AutoMediaConfig.class);
            }
            if (CollectionUtil.isNotEmpty(mediaConfigList)) {
                for (int i = 0; i < mediaConfigList.size(); i++) {
                    AutoMediaConfig mediaConfig = mediaConfigList.get(i);
                    // For remark gzlq without hasZs, configs of typetype 2 are dropped before they
                    // reach the map or the groups, so they get no tile, no chip and no part in any
                    // count.
                    if ("gzlq".equals(taskInfo.f_remark) && !hasZs && mediaConfig.getTypetype() == 2) {//避免无证书时拍摄证书类型
                        continue;
                    }
                    mediaConfigMap.put(mediaConfig.getId(), mediaConfig);
                    boolean isKey = false;
                    // Chips are de-duplicated by group code; the first config seen in each group
                    // supplies the chip's name and color.
                    for (AutoMediaConfig config : groupConfigs) { //已经有这个分组Id了
                        if (config.getPictureGroupCode() == mediaConfig.getPictureGroupCode()) {
                            isKey = true;
                            break;
                        }
                    }
                    if (!isKey) {
                        AutoMediaConfig gMediaConfig = new AutoMediaConfig();
                        gMediaConfig.setPictureGroupCode(mediaConfig.getPictureGroupCode());
                        gMediaConfig.setPictureGroupName(mediaConfig.getPictureGroupName());
                        gMediaConfig.setColor(mediaConfig.getColor());
                        groupConfigs.add(gMediaConfig);
                    }
                }
            }

            // Chips appear only with two or more groups; a single group is shown as a plain list
            // and the chip row and divider are hidden.
            if (groupConfigs.size() > 1) {
                isGroup = true; //需要展示分组

                //add全部Group
                AutoMediaConfig allGroupConfig = new AutoMediaConfig();
                allGroupConfig.setPictureGroupCode(GROUP_CODE_ALL);
                allGroupConfig.setPictureGroupName("全部");
                // The 全部 chip takes its color from the first config of the parsed list, which may
                // be one dropped by the gzlq rule above.
                allGroupConfig.setColor(mediaConfigList.get(0).getColor());
                groupConfigs.add(0, allGroupConfig);
                // Every rebuild starts on the 全部 chip, whatever chip was chosen before.
                chosenGroupCode = groupConfigs.get(0).getPictureGroupCode();

                groupRecycler.setVisibility(View.VISIBLE);
                dividerView.setVisibility(View.VISIBLE);
                // Counts are set before the chip adapter is built; on the first run setGroupCount
                // skips the redraw because groupAdapter is still null, and initGroupRecycler then
                // binds the counted entries.
                setGroupCount();
                initGroupRecycler();
            } else {
                isGroup = false; //不需要展示
                groupRecycler.setVisibility(View.GONE);
                dividerView.setVisibility(View.GONE);
            }
        }
        // The list is reloaded in every case, also when the config step was skipped.
        initData(needPermission);
    }

    /**
     * 加载多媒体列表
     *
     * @param fetchOnline 是否在线获取无人机数据
     */
    public void initData(boolean fetchOnline) {
        // Nothing is loaded without a tuban, and the lists keep their old contents.
        if (tuban == null) {
            return;
        }
        // All three lists are rebuilt from scratch and cloud rows are gone with them, so showCloud
        // is reset to match.
        medias.clear();
        noTakePicMedias.clear();
        photos.clear();
        showCloud = false;
        if (mIsOnlinePreview) {
            // Preview keeps only types 1 and 2 from the given list; each kept entry also gets a
            // pager page, and type 1 also goes to photos.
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
            String whereString = "f_galleryid=?";
            // In group mode the query is narrowed to the chosen group's typetypes. For typetypes 3
            // and 5 the buffer becomes and ( f_typetype = 3 or  f_typetype = 5 or , the three
            // deletes drop the final o, r and space, and " ) " closes it. With no match the buffer
            // keeps its 5 characters and no clause is added, which is the 全部 case.
            if (isGroup) {
                StringBuilder selectStringBuffer = new StringBuilder();
                selectStringBuffer.append("and (");
                for (AutoMediaConfig config : mediaConfigMap.values()) {
                    if (chosenGroupCode == config.getPictureGroupCode()) {
                        selectStringBuffer.append(" f_typetype = ").append(config.getTypetype()).append(" or ");
                    }
                }
                if (selectStringBuffer.length() > 5) {
                    selectStringBuffer.deleteCharAt(selectStringBuffer.length() - 1);
                    selectStringBuffer.deleteCharAt(selectStringBuffer.length() - 1);
                    selectStringBuffer.deleteCharAt(selectStringBuffer.length() - 1);
                    selectStringBuffer.append(" ) ");
                }
                if (selectStringBuffer.length() > 5) {
                    whereString += selectStringBuffer.toString();
                }
            }
            String[] whereArgs = new String[]{tuBanKeyValue.get(F_ID)};
            // Local rows of this gallery come newest first; a null result means the query failed,
            // and the error text is shown instead.
            List<Media> localMedias = dataManager.selectMedias(whereString, whereArgs, "order by f_time desc", null, error);
            if (localMedias == null) {
                ToastUtil.showMsg(mContext, error.toString());
            } else {
                for (Media media : localMedias) {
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
            // Take tiles depend on the config mode: one tile per config when f_pic_isdefault is 0,
            // otherwise the plain take tile first and the cloud tile last.
            if (taskInfo != null && taskInfo.f_pic_isdefault == 0) {
                //配置的拍照入口按typetype排序后放在列表最前面
                List<AutoMediaConfig> configs = new ArrayList<>(mediaConfigMap.values());
                // Configs are sorted by typetype from high to low and each is inserted at index 0,
                // so the tiles end up low to high at the front: typetypes 1, 3, 2 sort to 3, 2, 1
                // and end as 1, 2, 3.
                Collections.sort(configs, new Comparator<AutoMediaConfig>() {
                    @Override
                    public int compare(AutoMediaConfig config1, AutoMediaConfig config2) {
                        return config2.getTypetype() - config1.getTypetype();
                    }
                });
                for (AutoMediaConfig config : configs) {
                    // In group mode only configs of the chosen group get tiles; with 全部 chosen no
                    // config carries code -99, so no config tile is added.
                    if (isGroup && (config == null || config.getPictureGroupCode() != chosenGroupCode)) {
                        continue;
                    }
                    // The tile's id is the config id, which lets checkMediaInConfig and the click
                    // handler find its config again.
                    Media configMedia = new Media();
                    configMedia.setId(config.getId());
                    medias.add(0, configMedia);
                }
            } else {
                medias.add(0, takeMedia);
                // Remark dcwy gets no cloud tile here or in the later refreshes.
                if (!"dcwy".equals(taskInfo.f_remark)) {
                    medias.add(zoomCloudMedia);
                }
            }
        }
        mediaAdapter.notifyDataSetChanged();
        // A fresh pager adapter rebuilds every page; PagerAdapter.notifyDataSetChanged alone would
        // keep pages already created, because getItemPosition is not overridden and its default is
        // POSITION_UNCHANGED.
        photoAdapter = new MediaPagerAdapter(noTakePicMedias);
        viewImgVp.setAdapter(photoAdapter);
        if (!mIsOnlinePreview) {
            // Drone rows are appended last. Only onCreateView asks for the server fetch; the
            // reloads in this class read them from the database.
            if (fetchOnline) {
                getFlyResultOnline();
            } else {
                getFlyResultLocal();
            }
        }
    }

    /**
     * Stores the typetype of the chosen config for the coming pick and opens the picker without
     * its camera. An empty or unknown id leaves mTypetype from the previous pick. The result comes
     * back under PHOTO_CODE.
     */
    public void select(String id) {
        if (!TextUtils.isEmpty(id)) {
            AutoMediaConfig mediaConfig = mediaConfigMap.get(id);
            if (mediaConfig != null) mTypetype = mediaConfig.getTypetype();
        }
        Intent intent = new Intent(mContext, PhotoPickerActivity.class);
        intent.putExtra("is_show_camera", false);
        intent.putExtra("select_mode", 1);
        startActivityForResult(intent, PHOTO_CODE);
    }

    /**
     * Turns server drone results into Media rows and stores them; it runs on the worker thread of
     * getFlyResultOnline. mediaFlyResults is cleared first, so an empty input leaves no drone
     * results.
     */
    private void setFlyResults(List<FlyResult> flyResults) {
        mediaFlyResults.clear();
        if (CollectionUtil.isEmpty(flyResults)) {
            return;
        }
        Media media = null;
        for (FlyResult flyResult : flyResults) {
            media = new Media();
            media.setId(flyResult.getId());
            media.setGalleryOrDailyTaskId(tuBanKeyValue.get(F_ID));
            // The result's tag is parsed as the typetype; a missing or non-numeric tag gives 0.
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


            // jpg results become type 5 and mp4 results type 7. Each is updated when its id is
            // already stored and inserted otherwise, and then its 2D fields are written. Results
            // of other formats are not stored by this step.
            if ("jpg".equals(media.getFlyFormat())) {
                media.setType(5);
                media.setApplied(true);
                if (dataManager.checkFlyMediaExists(media.getId())) { //如果已经存在数据库的话，更新相关元数据
                    dataManager.updateMedia(media, " f_id = ? ", new String[]{media.getId()});
                } else {
                    dataManager.insertMedia(media, error);
                }
                dataManager.update2DFlyMediaInfos(media);
            } else if ("mp4".equals(media.getFlyFormat())) {
                media.setType(7);
                media.setApplied(true);
                if (dataManager.checkFlyMediaExists(media.getId())) { //如果已经存在数据库的话，更新相关元数据
                    dataManager.updateMedia(media, " f_id = ? ", new String[]{media.getId()});
                } else {
                    dataManager.insertMedia(media, error);
                }
                dataManager.update2DFlyMediaInfos(media);
            }
            // Results with tilestate 2 carry a 3D archive URL and become type 4 rows, replacing
            // the type set above.
            if (flyResult.getTilestate() == 2) {
                media.set_3DdownLoadUrl(flyResult.getTileurl());
                media.set_3DdataLoadState(99);
                media.setType(4); //无人机3d类型改为4
                boolean resetState = true;
                // For a stored row the saved 3D fields are read back into media, which can
                // overwrite the URL and state just set. A row stored as 98 is flagged so that
                // MediaAdapter cancels and restarts its download once, with progress.
                if (dataManager.checkFlyMediaExists(media.getId())) {//从数据库读取状态
                    dataManager.getFlyMediaInfos(media.getId(), media);
                    if (media.get_3DdataLoadState() == 98) {//如果已经存在数据库并且下载中，那么从开始重新下载，需要通知进度
                        media.setFlyNeedProgrees(true);
                    }
                    // Stored progress is kept only when some bytes were downloaded and either
                    // _3DTITLE_PATH/<id>.rar or the folder _3DTITLE_PATH/<id> still exists;
                    // otherwise the URL, state 99 and zip state 0 are restored.
                    if (media.get_3DdownSize() != 0) { //下载过
                        File file3d = new File(SurveyApp._3DTITLE_PATH, media.getId() + ".rar");
                        File zipFile = new File(SurveyApp._3DTITLE_PATH + File.separator + media.getId());
                        if (file3d.exists() || zipFile.exists()) {//文件已存在，不需要重置
                            resetState = false;
                        }
                    }
                    if (resetState) {//没有文件，重置下载状态
                        media.set_3DdownLoadUrl(flyResult.getTileurl());
                        media.set_3DdataLoadState(99);
                        media.set_3DzipState(0);
                    }
                } else {
                    media.setApplied(true);
                    dataManager.insertMedia(media, error);
                }
                // New rows and reset rows are written back; a kept row stays as stored.
                if (resetState) {
                    dataManager.update3DMediaInfos(media);
                }
            }
            // Every result is collected here, including formats that were not stored.
            mediaFlyResults.add(media);
        }
    }

    /**
     * 获取本地的无人机数据
     */
    private void getFlyResultLocal() {
        // Reads the stored drone rows of this gallery with the same group clause as initData and
        // appends them. It runs on the UI thread, after initData and as the fallback when the
        // server fetch fails.
        String whereString = "f_galleryid=?";
        if (isGroup) {
            StringBuilder selectStringBuffer = new StringBuilder();
            selectStringBuffer.append("and (");
            for (AutoMediaConfig config : mediaConfigMap.values()) {
                if (chosenGroupCode == config.getPictureGroupCode()) {
                    selectStringBuffer.append(" f_typetype = ").append(config.getTypetype()).append(" or ");
                }
            }
            if (selectStringBuffer.length() > 5) {
                selectStringBuffer.deleteCharAt(selectStringBuffer.length() - 1);
                selectStringBuffer.deleteCharAt(selectStringBuffer.length() - 1);
                selectStringBuffer.deleteCharAt(selectStringBuffer.length() - 1);
                selectStringBuffer.append(" ) ");
            }
            if (selectStringBuffer.length() > 5) {
                whereString += selectStringBuffer.toString();
            }
        }
        String[] whereArgs = new String[]{tuBanKeyValue.get(F_ID)};
        List<Media> flyMedias = dataManager.selectMedias(whereString, whereArgs, "order by f_time desc", null, error);
        if (flyMedias == null) flyMedias = new ArrayList<>();
        for (Media media : flyMedias) {
            // Type 5 rows go to the grid and the pager; type 4 rows only to the grid, since
            // MediaPagerAdapter builds no page for type 4.
            if (media.getType() == 5) {//微云飞
                this.medias.add(media);
                this.noTakePicMedias.add(media);
            } else if (media.getType() == 4) {//极速飞
                this.medias.add(media);
            }
        }
        // Removing and re-adding moves the cloud tile behind the rows just appended, so it stays
        // the last row.
        medias.remove(zoomCloudMedia);
        if (!"dcwy".equals(taskInfo.f_remark)) {
            medias.add(zoomCloudMedia);
        }
        mediaAdapter.notifyDataSetChanged();
        photoAdapter.notifyDataSetChanged();
    }

    /**
     * 获取在线模式的无人机数据
     */
    private void getFlyResultOnline() {
        // Fetches drone results off the UI thread, stores them there, then appends them to the
        // lists on the UI thread.
        ThreadUtil.runOnSubThreadC(new Runnable() {
            @Override
            public void run() {
                final String galleryId = tuBanKeyValue.get(F_ID);
                final ArrayList<FlyResult> mFlyResults = new ArrayList<>();
                // On success the stored 2D drone rows of this gallery are deleted before the new
                // ones are written. Stored 3D rows are deleted only when the server returns none,
                // so existing downloads keep their state.
                if (mApp.getSurveyLogic().getFlyResultsByGalleryId(galleryId, mFlyResults, error)) {
                    dataManager.deleteFly2DMediaInfos(tuBanKeyValue.get(F_ID), error);
                    if (CollectionUtil.isEmpty(mFlyResults)) {//为空时删除3D的数据
                        dataManager.delete3DMediaInfos(tuBanKeyValue.get(F_ID), error);
                    }
                    setFlyResults(mFlyResults);
                    ThreadUtil.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            for (int i = 0; i < mediaFlyResults.size(); i++) {
                                // Only in group mode with a real group chosen: the first config
                                // with the result's typetype decides, and a result of another
                                // group is skipped, while a result whose typetype has no config is
                                // kept. Example: group 2 chosen, result typetype 4, config
                                // typetype 4 in group 1, so it is skipped.
                                if (isGroup && chosenGroupCode != GROUP_CODE_ALL) {//分组时，跳过属于其他分组的
                                    boolean isOut = false;
                                    for (AutoMediaConfig config : mediaConfigMap.values()) {
                                        if (config.getTypetype() == mediaFlyResults.get(i).getTypeType()) {
                                            isOut = config.getPictureGroupCode() != chosenGroupCode;
                                            break;
                                        }
                                    }
                                    if (isOut) continue;
                                }
                                medias.add(mediaFlyResults.get(i));
                                Media media = mediaFlyResults.get(i);
                                // Pages go only to jpg results that are not type 4 and to mp4
                                // results, and only when they have a view URL; type 4 rows stay
                                // grid-only.
                                if (!TextUtils.isEmpty(media.getFlyViewUrl()) && "jpg".equals(media.getFlyFormat()) && media.getType() != 4) {//微云飞的jpg
                                    noTakePicMedias.add(media);
                                }
                                if (!TextUtils.isEmpty(media.getFlyViewUrl()) && "mp4".equals(media.getFlyFormat())) {//微云飞的视频
                                    noTakePicMedias.add(media);
                                }

                                //显示地图上的飞机
                                if (taskInfo.isUseNewDetail()) {
                                    ((MainActivity) getActivity()).pageManager.getNewDetailPage().showMediaLayer(media);
                                } else {
                                    ((MainActivity) getActivity()).pageManager.getDetailPage().showMediaLayer(media);
                                }
                            }
                            // As in getFlyResultLocal, the cloud tile is moved behind the new
                            // rows.
                            medias.remove(zoomCloudMedia);
                            if (!"dcwy".equals(taskInfo.f_remark)) {
                                medias.add(zoomCloudMedia);
                            }
                            mediaAdapter.notifyDataSetChanged();
                            photoAdapter.notifyDataSetChanged();
                        }
                    });
                } else {
                    ThreadUtil.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // A failed fetch shows the stored drone rows instead.
                            getFlyResultLocal();
                        }
                    });
                }
            }
        });
    }

    /**
     * 计算水印字符串
     *
     * @param media
     * @return
     */
    private String getWaterStr(Media media) {
        // Builds the watermark for a type 5 page as lon:<lon>  lat:<lat>,<direction>  <shot
        // time>,飞行高度：<altitude>米.
        StringBuffer stringBuffer = new StringBuffer();
        stringBuffer.append("lon:" + media.getLon() + "  lat:" + media.getLat());
        stringBuffer.append(",");
        // The bearing is a whole number of degrees taken modulo 360, with a non-numeric value
        // counting as 0. 405 becomes 45 (东偏北), 90 gives 正东 and 200 gives 南偏西. A negative value
        // is shifted into 0-359, so -30 gives 330 (北偏西).
        int psjd = StringUtil.getInt(media.getAzimuth(), 0);
        int psjdTemp = (psjd % 360 + 360) % 360;
        String direction = "";
        if (psjdTemp == 0) {
            direction = "正北";
        } else if (psjdTemp < 45) {
            direction = "北偏东";
        } else if (psjdTemp < 90) {
            direction = "东偏北";
        } else if (psjdTemp == 90) {
            direction = "正东";
        } else if (psjdTemp < 135) {
            direction = "东偏南";
        } else if (psjdTemp < 180) {
            direction = "南偏东";
        } else if (psjdTemp == 180) {
            direction = "正南";
        } else if (psjdTemp < 225) {
            direction = "南偏西";
        } else if (psjdTemp < 270) {
            direction = "西偏南";
        } else if (psjdTemp == 270) {
            direction = "正西";
        } else if (psjdTemp < 315) {
            direction = "西偏北";
        } else if (psjdTemp < 360) {
            direction = "北偏西";
        }
        stringBuffer.append(direction);
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date curDate = new Date();
        // The shot time is read as epoch milliseconds; a missing or non-numeric time gives 0, the
        // start of the epoch, formatted in the device time zone.
        curDate.setTime(StringUtil.getLong(media.getTime(), 0));
        stringBuffer.append("  " + formatter.format(curDate));
        stringBuffer.append(",");
        stringBuffer.append("飞行高度：" + media.getAltitude() + "米");
        return stringBuffer.toString();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results arrive here from the framework and also from ActivityResultReceiver, which
        // passes the broadcast intent itself as data.
        if (requestCode == TAKE_MEDIO) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                // A result without isAdd counts as added. Adding reloads the list with stored
                // drone rows, recounts the chips and refreshes the map layers and navigation icon
                // of whichever detail page is in use.
                boolean isAdd = data.getBooleanExtra("isAdd", true);
                if (isAdd) {
                    haveChange = true;
                    initData(false);
                    setGroupCount();
                    if (taskInfo.isUseNewDetail()) {//刷新图层样式
                        ((MainActivity) getActivity()).pageManager.getNewDetailPage().refreshLayerDatas(true);
                        //刷新导航图标
                        ((MainActivity) getActivity()).pageManager.getNewDetailPage().refreshNavIcon();
                    } else {//刷新图层样式
                        ((MainActivity) getActivity()).pageManager.getDetailPage().refreshLayerDatas(true);
                        //刷新导航图标
                        ((MainActivity) getActivity()).pageManager.getDetailPage().refreshNavIcon();
                    }
                }
            }
        } else if (requestCode == SHOW_VIDEO) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                // When the viewer reports a deletion, the normal delete confirmation runs for
                // showMedia.
                boolean isDel = data.getBooleanExtra("isDel", false);
                if (isDel) {
                    haveChange = true;
                    onDelPhotoClick();
                }
            }
        } else if (requestCode == PHOTO_CODE) {//选图
            if (resultCode == Activity.RESULT_OK) {
                ArrayList<String> photos = data.getStringArrayListExtra("picker_result");
                if (photos != null) {
                    // Any non-null pick list marks the tuban changed, even when every file is
                    // later skipped.
                    haveChange = true;

                    // Imports each picked file as a local photo of type 1 with the typetype chosen
                    // in select. The limit for that typetype is its amount, or the second value of
                    // amountOnce when that holds a comma: "1,5" gives 5. An empty or non-numeric
                    // limit parses to 0, so the count check always trips for it, but only a limit
                    // above 0 stops the remaining picks.
                    pickLoop:
                    for (String photo : photos) {
                        String maxNumber = "";
                        for (AutoMediaConfig ac : mediaConfigMap.values()) {
                            String nowNumber = ac.getAmount();
                            if (ac.getTypetype() == mTypetype) {
                                maxNumber = nowNumber;
                                if (!TextUtils.isEmpty(ac.getAmountOnce())) {
                                    String[] values = ac.getAmountOnce().split(",");
                                    if (values.length > 1) maxNumber = values[1];
                                }
                                // The count is the number of stored rows of this gallery with the
                                // picked typetype, so each imported file raises it for the next
                                // pass of the loop.
                                String[] whereArgs = new String[]{tuBanKeyValue.get(F_ID), String.valueOf(mTypetype)};
                                int curNum = dataManager.getMediaNum("f_galleryid=? and f_typetype=?", whereArgs, error);
                                if (curNum >= StringUtil.getInt(maxNumber, 0)) {
                                    Toast.makeText(mContext, "当前类型最多选取" + maxNumber + "张照片和视频", Toast.LENGTH_LONG).show();
                                    if (StringUtil.getInt(maxNumber, 0) > 0) break pickLoop;
                                    break;
                                }
                                // With a total limit from the object-form config, the count over
                                // all rows of the gallery is checked as well; reaching it returns
                                // from onActivityResult at once, so the remaining picks and the
                                // refresh below are skipped.
                                if (groupMediaConfig != null && groupMediaConfig.getTotalMax() > 0) {//存在总数限制
                                    String[] whereArgs2 = new String[]{tuBanKeyValue.get(F_ID)};
                                    int curNum2 = dataManager.getMediaNum("f_galleryid=? ", whereArgs2, error);
                                    if (curNum2 >= groupMediaConfig.getTotalMax()) {
                                        Toast.makeText(mContext, "当前图斑最多选取" + maxNumber + "张照片和视频", Toast.LENGTH_LONG).show();
                                        return;
                                    }
                                }
                            }
                        }

                        File detailPhoto = new File(photo);
                        // Paths that no longer exist are skipped.
                        if (!detailPhoto.exists()) continue;
                        File dir = new File(saveDir);
                        if (!dir.exists()) dir.mkdirs();
                        // The copy keeps the source file name, so a pick whose name is already in
                        // saveDir reuses that copy without copying again.
                        String targetPath = saveDir + File.separator + detailPhoto.getName();
                        File targetFile = new File(targetPath);
                        if (!targetFile.exists()) {
                            try {
                                targetFile.createNewFile();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            FileUtil.copyFile(photo, targetPath);
                        }
                        // Files of 10 MB or more are recompressed at quality 40 while they stay
                        // at 10485760 bytes or more and each pass makes them smaller.
                        long lastLength = Long.MAX_VALUE;
                        while (targetFile.length() >= SIZE10M && targetFile.length() < lastLength) {
                            lastLength = targetFile.length();
                            Bitmap bitmap = BitmapFactory.decodeFile(targetPath);
                            ImgCompressUtil.qualityCompress(bitmap, targetFile, 40);
                        }
                        // Each pick becomes a new row with a random id and the current time. Its
                        // server path follows media/<user id>/<f_id>/<time>/1/<id>.jpg.
                        Media picture = new Media();
                        picture.setId(UUID.randomUUID().toString());
                        picture.setGalleryOrDailyTaskId(tuBanKeyValue.get(F_ID));
                        picture.setLocalPath(targetPath);
                        picture.setTime(String.valueOf(System.currentTimeMillis()));
                        picture.setType(1);
                        picture.setServerpath(String.format(Locale.getDefault(), "media/%s/%s/%s/%s/%s.%s",
                                mApp.getUserID(), tuBanKeyValue.get(F_ID),
                                picture.getTime(), picture.getType(),
                                picture.getId(), "jpg"));
                        picture.setTypeType(mTypetype);
                        dataManager.insertMedia(picture, error);
                        // New rows are appended to the grid only; noTakePicMedias and photos pick
                        // them up on the next initData.
                        medias.add(picture);
                    }

                    // The cloud tile is moved behind the new rows so it stays last.
                    medias.remove(zoomCloudMedia);
                    if (!"dcwy".equals(taskInfo.f_remark)) {
                        medias.add(zoomCloudMedia);
                    }
                    if (null != mediaAdapter) mediaAdapter.notifyDataSetChanged();
                    setGroupCount();
                }
            }
        }
    }

    /**
     * 跳转到拍照界面
     *
     * @param id
     */
    private void takeCamera(String id) {
        // Opens the capture screen for one config and passes its typetype as f_type_type when the
        // id is known; the other extras match getAudioPermission().
        Intent intent = new Intent(getActivity(), ConfigTaskSelfCameraActivity.class);
        intent.putExtra("gallery_dir", SurveyApp.CONFIG_TASK_PATH);
        intent.putExtra("isRecordMode", false);
        intent.putExtra("gallery_id", tuBanKeyValue.get(F_ID));
        intent.putExtra("map_type", ((MainActivity) getActivity()).getMapType());
        intent.putExtra("taskinfo", taskInfo);
        intent.putExtra("db_path", dbPath);
        intent.putExtra("drone_num", mediaFlyResults.size());
        if (!TextUtils.isEmpty(id)) {
            AutoMediaConfig mediaConfig = mediaConfigMap.get(id);
            if (mediaConfig != null) intent.putExtra("f_type_type", mediaConfig.getTypetype());
        }
        intent.putExtra("request_code", TAKE_MEDIO);
        startActivityForResult(intent, TAKE_MEDIO);
    }

    /**
     * Lets a result be reported by broadcast: an intent with the action registered below that
     * carries request_code and result_code is replayed into onActivityResult.
     */
    class ActivityResultReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // -9876 marks a missing extra, and the result is replayed only when both codes are
            // present.
            int requestCode = intent.getIntExtra("request_code", -9876);
            int resultCode = intent.getIntExtra("result_code", -9876);
            if (requestCode != -9876 && resultCode != -9876) {
                onActivityResult(requestCode, resultCode, intent);
            }
        }
    }

    private void registOnActivityResultReceiver() {
        activityResultReceiver = new ActivityResultReceiver();
        // Registered as not exported, so only broadcasts from this app reach it; onDestroyView
        // unregisters it.
        ContextCompat.registerReceiver(getActivity(), activityResultReceiver,
                new IntentFilter("com.leader.activity_for_result"), ContextCompat.RECEIVER_NOT_EXPORTED);
    }


    /**
     * RecycleView
     */
    private void initRecycler() {
        // Four columns; MediaAdapter sizes each cell to a quarter of the screen width in both
        // directions, so the cells are square.
        mediasRecycler.setLayoutManager(new GridLayoutManager(getActivity(), 4));
        mediaAdapter = new MediaAdapter(getActivity(), Media.class, R.layout.item_media_layout);
        // The adapter shows medias, and each later in-place change to that list is followed by
        // notifyDataSetChanged on it.
        mediaAdapter.setItems(medias);
        mediasRecycler.setAdapter(mediaAdapter);
    }

    /**
     * PagerAdapter
     */
    private void initPagerAdapter() {
        // Runs once. initData and deletes later install new adapters, while the page listener
        // added here stays on the pager for all of them.
        if (photoAdapter == null) {
            photoAdapter = new MediaPagerAdapter(noTakePicMedias);
            viewImgVp.setAdapter(photoAdapter);
            viewImgVp.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                    // The position indexes noTakePicMedias, the list every pager adapter here is
                    // built from.
                    showMedia = noTakePicMedias.get(position);
                    Log.i("haha", "onPageSelected: " + showMedia.getId());
                    // The map arrow follows the page. Type 5 pages get no bottom actions, a cloud
                    // photo gets the first flag true only when its rname equals the stored user
                    // rname, and every other page gets both flags true.
                    if (taskInfo.isUseNewDetail()) {
                        ((MainActivity) getActivity()).pageManager.getNewDetailPage().setArrowMSEL(showMedia.getId());
                        if (showMedia.getType() == 5) {
                            ((MainActivity) getActivity()).pageManager.getNewDetailPage().setBottomActionVisiable(false, false);
                        } else if (showMedia.isCloud()) {
                            String rn = (String) SharedPrefrencesUtil.getData(mContext, "user", "rname", "");
                            boolean secVisiable = rn.equals(showMedia.getRname());
                            ((MainActivity) getActivity()).pageManager.getNewDetailPage().setBottomActionVisiable(secVisiable, false);
                        } else {
                            ((MainActivity) getActivity()).pageManager.getNewDetailPage().setBottomActionVisiable(true, true);
                        }
                    } else {
                        ((MainActivity) getActivity()).pageManager.getDetailPage().setArrowMSEL(showMedia.getId());
                        if (showMedia.getType() == 5) {
                            ((MainActivity) getActivity()).pageManager.getDetailPage().setBottomActionVisiable(false, false);
                        } else if (showMedia.isCloud()) {
                            String rn = (String) SharedPrefrencesUtil.getData(mContext, "user", "rname", "");
                            boolean secVisiable = rn.equals(showMedia.getRname());
                            ((MainActivity) getActivity()).pageManager.getDetailPage().setBottomActionVisiable(secVisiable, false);
                        } else {
                            ((MainActivity) getActivity()).pageManager.getDetailPage().setBottomActionVisiable(true, true);
                        }
                    }
                    // The left arrow is hidden on the first page and the right arrow on the last;
                    // a page in between shows both.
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
     * 照片视频 根视图
     *
     * @param inflater           LayoutInflater
     * @param container          ViewGroup
     * @param savedInstanceState Bundle
     * @return View 根视图
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Order matters: the grid and pager adapters must exist before initMediaConfig, because
        // initData notifies mediaAdapter and installs a new pager adapter. Passing true makes the
        // first load fetch drone results from the server.
        rootView = inflater.inflate(R.layout.fragment_group_photo, container, false);
        mContext = getActivity();

        registOnActivityResultReceiver();
        initView();
        initRecycler();
        initPagerAdapter();
        initMediaConfig(true);
        return rootView;
    }

    /**
     * 控件id
     */
    private void initView() {
        groupRecycler = rootView.findViewById(R.id.recycler_pic_group);
        dividerView = rootView.findViewById(R.id.view_pic_divider);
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
                // Steps one page back from showMedia; nothing happens when it is the first page or
                // is not in the pager list.
                int index = noTakePicMedias.indexOf(showMedia);
                if (index <= 0 || index >= noTakePicMedias.size()) return;
                showMedia = noTakePicMedias.get(index - 1);
                index = noTakePicMedias.indexOf(showMedia);
                viewImgVp.setCurrentItem(index);
                if (taskInfo.isUseNewDetail()) {
                    // The arrows hide the bottom actions for type 5 and type 7 pages; a cloud
                    // photo gets only the first flag, and only for its own rname.
                    if (showMedia.getType() == 5 || showMedia.getType() == 7) {
                        ((MainActivity) getActivity()).pageManager.getNewDetailPage().setBottomActionVisiable(false, false);
                    } else if (showMedia.isCloud()) {
                        String rn = (String) SharedPrefrencesUtil.getData(mContext, "user", "rname", "");
                        boolean secVisiable = rn.equals(showMedia.getRname());
                        ((MainActivity) getActivity()).pageManager.getNewDetailPage().setBottomActionVisiable(secVisiable, false);
                    } else {
                        ((MainActivity) getActivity()).pageManager.getNewDetailPage().setBottomActionVisiable(true, true);
                    }
                } else {
                    if (showMedia.getType() == 5 || showMedia.getType() == 7) {
                        ((MainActivity) getActivity()).pageManager.getDetailPage().setBottomActionVisiable(false, false);
                    } else {
                        if (showMedia.isCloud()) {
                            String rn = (String) SharedPrefrencesUtil.getData(mContext, "user", "rname", "");
                            boolean secVisiable = rn.equals(showMedia.getRname());
                            ((MainActivity) getActivity()).pageManager.getDetailPage().setBottomActionVisiable(secVisiable, false);
                        } else {
                            ((MainActivity) getActivity()).pageManager.getDetailPage().setBottomActionVisiable(true, true);
                        }
                    }
                }

            }
        });
        rightImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Steps one page forward; nothing happens on the last page or when showMedia is
                // not in the pager list.
                int index = noTakePicMedias.indexOf(showMedia);
                if (index == noTakePicMedias.size() - 1 || index < 0) return;
                showMedia = noTakePicMedias.get(index + 1);
                index = noTakePicMedias.indexOf(showMedia);
                viewImgVp.setCurrentItem(index);
                if (taskInfo.isUseNewDetail()) {
                    if (showMedia.getType() == 5 || showMedia.getType() == 7) {
                        ((MainActivity) getActivity()).pageManager.getNewDetailPage().setBottomActionVisiable(false, false);
                    } else if (showMedia.isCloud()) {
                        String rn = (String) SharedPrefrencesUtil.getData(mContext, "user", "rname", "");
                        boolean secVisiable = rn.equals(showMedia.getRname());
                        ((MainActivity) getActivity()).pageManager.getNewDetailPage().setBottomActionVisiable(secVisiable, false);
                    } else {
                        ((MainActivity) getActivity()).pageManager.getNewDetailPage().setBottomActionVisiable(true, true);
                    }
                } else {
                    if (showMedia.getType() == 5 || showMedia.getType() == 7) {
                        ((MainActivity) getActivity()).pageManager.getDetailPage().setBottomActionVisiable(false, false);
                    } else {
                        if (showMedia.isCloud()) {
                            String rn = (String) SharedPrefrencesUtil.getData(mContext, "user", "rname", "");
                            boolean secVisiable = rn.equals(showMedia.getRname());
                            ((MainActivity) getActivity()).pageManager.getDetailPage().setBottomActionVisiable(secVisiable, false);
                        } else {
                            ((MainActivity) getActivity()).pageManager.getDetailPage().setBottomActionVisiable(true, true);
                        }
                    }
                }
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the receiver registered in onCreateView.
        if (activityResultReceiver != null) {
            getActivity().unregisterReceiver(activityResultReceiver);
        }
    }

    /**
     * group 数量
     */
    public void setGroupCount() {
        // Recounts every chip, 全部 included. A real group counts rows with its typetypes; 全部
        // matches no config, so its query has no typetype clause and counts every row of the
        // gallery. Example: group 1 with typetypes 1 and 2 counts rows of either typetype.
        if (isGroup && groupConfigs.size() > 0) {
            if (CollectionUtil.isNotEmpty(groupConfigs)) {
                for (AutoMediaConfig config : groupConfigs) {
                    String whereString = "f_galleryid=?";
                    StringBuilder selectStringBuffer = new StringBuilder();
                    selectStringBuffer.append("and (");
                    for (AutoMediaConfig config2 : mediaConfigMap.values()) {
                        if (config.getPictureGroupCode() == config2.getPictureGroupCode()) {
                            selectStringBuffer.append(" f_typetype = ").append(config2.getTypetype()).append(" or ");
                        }
                    }
                    if (selectStringBuffer.length() > 5) {
                        selectStringBuffer.deleteCharAt(selectStringBuffer.length() - 1);
                        selectStringBuffer.deleteCharAt(selectStringBuffer.length() - 1);
                        selectStringBuffer.deleteCharAt(selectStringBuffer.length() - 1);
                        selectStringBuffer.append(" ) ");
                    }
                    if (selectStringBuffer.length() > 5) {
                        whereString += selectStringBuffer.toString();
                    }
                    String[] whereArgs = new String[]{tuBanKeyValue.get(F_ID)};
                    int curNum = dataManager.getMediaNum(whereString, whereArgs, error);
                    config.setGroupCount(curNum);
                }
            }
            // Redraws only once the chips are bound; before initGroupRecycler the counts just wait
            // on the entries.
            if (groupAdapter != null) {
                groupAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Replaces the tuban and rereads its key fields as the constructor does. It neither recomputes
     * saveDir nor reloads the list, and it can only switch hasZs on.
     */
    public void setTuban(ConfigTaskTuban configTaskTuban) {
        tuban = configTaskTuban;
        List<TaskField> taskFieldList = configTaskTuban.getTaskFields();
        tuBanKeyValue.clear();
        for (TaskField field : taskFieldList) {
            if (field.f_fieldname.equals(F_ID)) {
                tuBanKeyValue.put(F_ID, field.getValue() != null ? (String) field.getValue() : null);
            } else if (field.f_fieldname.equals(F_SHAPE)) {
                tuBanKeyValue.put(F_SHAPE, field.getValue() != null ? (String) field.getValue() : null);
            } else if (field.f_fieldname.equals(F_SHAPE1)) {
                tuBanKeyValue.put(F_SHAPE1, field.getValue() != null ? (String) field.getValue() : null);
            } else if (field.f_fieldname.equals(F_REQUESTID)) {
                tuBanKeyValue.put(F_REQUESTID, field.getValue() != null ? (String) field.getValue() : null);
            } else if (field.f_fieldname.equals(F_STATUS)) {
                tuBanKeyValue.put(F_STATUS, field.getValue() != null ? String.valueOf(field.getValue()) : null);
            } else if (field.f_fieldname.equals(F_SFYDJZL) && ("1".equals(String.valueOf(field.getValue()))
                    || "2".equals(String.valueOf(field.getValue())))) {
                hasZs = true;
            }
        }
    }

    @Override
    public void onBackPhotoClick() {
        // Leaves the enlarged view for the grid, shows the detail page's save button again and
        // clears the selected arrow.
        mediasRecycler.setVisibility(View.VISIBLE);
        showLayout.setVisibility(View.GONE);
        if (taskInfo.isUseNewDetail()) {
            ((MainActivity) getActivity()).pageManager.getNewDetailPage().setSnapSaveBtVisiable(true);
            ((MainActivity) getActivity()).pageManager.getNewDetailPage().setArrowMSEL("");
        } else {
            ((MainActivity) getActivity()).pageManager.getDetailPage().setSnapSaveBtVisiable(true);
            ((MainActivity) getActivity()).pageManager.getDetailPage().setArrowMSEL("");
        }
    }

    @Override
    public void onSavePhotoClick() {
        // Only a local file can be saved: drone type 5 and cloud photos are refused, and a missing
        // path or file does nothing. The file is copied under its own name into SAVE_MEDIAS_PATH,
        // then a media scanner broadcast asks Android to index the copy.
        if (showMedia != null) {
            if (showMedia.getType() == 5) {
                ToastUtil.showMsg(mContext, "无人机照片不支持保存本地!");
            } else if (showMedia.isCloud()) {
                ToastUtil.showMsg(mContext, "云端照片不支持保存!");
            } else {
                try {
                    if (TextUtils.isEmpty(showMedia.getLocalPath())) return;
                    File file = new File(showMedia.getLocalPath());
                    if (file.exists()) {
                        if (FileUtil.copyFile(file.getParent(), file.getName(),
                                SurveyApp.SAVE_MEDIAS_PATH, file.getName(), null, error)) {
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
    }

    @Override
    public void onDelPhotoClick() {
        // Drone type 5 media cannot be deleted, and a cloud photo only by the user whose rname it
        // carries. With no showMedia the dialog still opens, but confirming does nothing.
        if (showMedia != null) {
            if (showMedia.getType() == 5) {
                ToastUtil.showMsg(mContext, "无人机照片不支持删除!");
                return;
            } else if (showMedia.isCloud()) {
                String rn = (String) SharedPrefrencesUtil.getData(mContext, "user", "rname", "");
                boolean secVisiable = rn.equals(showMedia.getRname());
                if (!secVisiable) {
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
            public void onPositiveClick(HighlightMessageDialog dialog) {
                dialog.dismiss();
                if (showMedia != null) {
                    ThreadUtil.runOnSubThreadC(new Runnable() {
                        @Override
                        public void run() {
                            // Works on the media shown when the worker runs. A cloud photo is
                            // deleted on the server and that call decides bDel; a local row is
                            // deleted by id within this gallery and always counts as done.
                            final Media deletedMedia = showMedia;
                            if (deletedMedia.isCloud()) {
                                bDel = mApp.getSurveyLogic().deleteCloudMediaById(deletedMedia.getId(), error);
                            } else {
                                String whereString = "f_id = ? and f_galleryid =?";
                                String[] whereArgs = new String[]{deletedMedia.getId(), tuBanKeyValue.get(F_ID)};
                                dataManager.deleteMedia(whereString, whereArgs);
                                bDel = true;
                            }
                            ThreadUtil.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (!bDel) {
                                        Toast.makeText(mContext, error.toString(), Toast.LENGTH_SHORT).show();
                                    } else {
                                        // On success the entry leaves all four lists, a fresh
                                        // pager adapter drops its page, the grid is shown again,
                                        // and the map layers, navigation icon and chip counts are
                                        // refreshed.
                                        medias.remove(showMedia);
                                        cloudMedias.remove(showMedia);
                                        photos.remove(showMedia);
                                        noTakePicMedias.remove(showMedia);
                                        showMedia = null;
                                        mediaAdapter.notifyDataSetChanged();
                                        photoAdapter = new MediaPagerAdapter(noTakePicMedias);
                                        viewImgVp.setAdapter(photoAdapter);
                                        mediasRecycler.setVisibility(View.VISIBLE);
                                        showLayout.setVisibility(View.GONE);
                                        haveChange = true;
                                        //修改列表的样式
                                        if (taskInfo.isUseNewDetail()) {
                                            ((MainActivity) getActivity()).pageManager.getNewDetailPage().setSnapSaveBtVisiable(true);
                                            //刷新图层
                                            ((MainActivity) getActivity()).pageManager.getNewDetailPage().refreshLayerDatas(false);
                                            //刷新导航图标
                                            ((MainActivity) getActivity()).pageManager.getNewDetailPage().refreshNavIcon();
                                        } else {
                                            ((MainActivity) getActivity()).pageManager.getDetailPage().setSnapSaveBtVisiable(true);
                                            //刷新图层
                                            ((MainActivity) getActivity()).pageManager.getDetailPage().refreshLayerDatas(false);
                                            //刷新导航图标
                                            ((MainActivity) getActivity()).pageManager.getDetailPage().refreshNavIcon();
                                        }
                                        setGroupCount();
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
     * Downloads the 3D archive of a type 4 row to _3DTITLE_PATH/<id>.rar and extracts it to
     * _3DTITLE_PATH/<id>, saving every state change and redrawing the grid. Clearing the progress
     * flag first keeps MediaAdapter from restarting the download again.
     */
    private void downLoadAndShow3D(final Media media) {
        media.setFlyNeedProgrees(false);
        Observable.just(media)
                .filter(new Predicate<Media>() {
                    @Override
                    public boolean test(final Media media) throws Exception {
                        // Asks the server for the archive size and reads the free external storage
                        // before anything is downloaded.
                        long fileSize = FileDownloader.getInstance().getContentLength(media.get_3DdownLoadUrl());
                        long canDownloadSpace = FileUtil.getExtStorageFreeSize();
                        // A zero content length throws, so the chain ends in the error consumer,
                        // which closes the dialog, and nothing is downloaded.
                        if (fileSize == 0) {
                            throw new IllegalArgumentException("获取文件大小为0");
                        }
                        if (fileSize == 0) {
                            Observable.just(1)
                                    .subscribeOn(AndroidSchedulers.mainThread())
                                    .subscribe(new Consumer<Integer>() {
                                        @Override
                                        public void accept(Integer integer) throws Exception {
                                            if (mProgress != null) {
                                                if (mProgress.isShowing()) {
                                                    mProgress.dismiss();
                                                }
                                            }
                                        }
                                    });
                            return false;
                        }
                        // At least three times the archive size must be free, to hold the archive
                        // plus its extracted copy. A 200 MB archive needs 600 MB free. If there is
                        // less, the dialog is closed with a message and the chain stops.
                        if (canDownloadSpace < fileSize * 3) {
                            ThreadUtil.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (mProgress != null && mProgress.isShowing()) {
                                        mProgress.dismiss();
                                    }
                                    ToastUtil.showMsg(mContext, "存储空间不足");
                                }
                            });
                            return false;
                        }
                        // The total size is stored so the grid can show a percentage.
                        media.set_3DtotalSize(fileSize);
                        dataManager.update3DMediaInfos(media);
                        return true;
                    }
                })
                .flatMap(new Function<Media, ObservableSource<File>>() {
                    @Override
                    public ObservableSource<File> apply(Media media1) throws Exception {
                        // The archive folder is created on demand.
                        File file = new File(SurveyApp._3DTITLE_PATH);
                        if (!file.exists()) {
                            file.mkdirs();
                        }
                        // Callbacks record the state: each progress call closes the waiting dialog
                        // and stores 98 with the bytes so far, success stores 97 with zip state 96
                        // and the full size, cancel stores 91, and an error closes the dialog and
                        // stores 92.
                        FileDownloader.getInstance().download(media.get_3DdownLoadUrl(), file.getAbsolutePath(), media.getId() + ".rar", new DownloadCallback() {
                            @Override
                            public void onError(Throwable e) {
                                Observable.just(1)
                                        .subscribeOn(AndroidSchedulers.mainThread())
                                        .subscribe(new Consumer<Integer>() {
                                            @Override
                                            public void accept(Integer integer) throws Exception {
                                                if (mProgress != null) {
                                                    if (mProgress.isShowing()) {
                                                        mProgress.dismiss();
                                                    }
                                                }
                                            }
                                        });
                                media.set_3DdataLoadState(92);
                                dataManager.update3DMediaInfos(media);
                                updataAdapter(media);
                                Observable.error(new Throwable(e.getMessage()));
                            }

                            @Override
                            public void onProgress(int progress, long downloadLength, long totalSize) {
                                Observable.just(1)
                                        .subscribeOn(AndroidSchedulers.mainThread())
                                        .subscribe(new Consumer<Integer>() {
                                            @Override
                                            public void accept(Integer integer) throws Exception {
                                                if (mProgress != null) {
                                                    if (mProgress.isShowing()) {
                                                        mProgress.dismiss();
                                                    }
                                                }
                                            }
                                        });
                                media.set_3DdataLoadState(98);
                                media.set_3DdownSize(downloadLength);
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
                            public void onSuccess() {
                                media.set_3DdataLoadState(97);
                                media.set_3DzipState(96);
                                media.set_3DdownSize(media.get_3DtotalSize());
                                dataManager.update3DMediaInfos(media);
                                updataAdapter(media);
                            }
                        });
                        // The archive is passed on only if the state is already 97, set by
                        // onSuccess, when download returns; otherwise the chain ends here without
                        // an error.
                        if (media.get_3DdataLoadState() == 97) {
                            return Observable.just(new File(SurveyApp._3DTITLE_PATH, media.getId() + ".rar"));
                        }
                        return Observable.empty();
                    }
                })
                .filter(new Predicate<File>() {
                    @Override
                    public boolean test(File file) throws Exception {
                        // A missing or empty archive ends the chain.
                        if (file.exists() && file.length() > 0) {
                            return true;
                        }
                        return false;
                    }
                })
                .flatMap(new Function<File, ObservableSource<File>>() {
                    @Override
                    public ObservableSource<File> apply(File rarFile) throws Exception {
                        File zipFile = new File(SurveyApp._3DTITLE_PATH + File
                                .separator + media.getId());
                        // The extracted folder is passed on only when unZipFile has set zip state
                        // 94 by the time it returns.
                        unZipFile(rarFile, zipFile, media);
                        if (media.get_3DzipState() == 94) { //unZipFinish
                            return Observable.just(zipFile);
                        }
                        return Observable.empty();
                    }
                })
                .compose(RxJavaUtil.transformerToMain())
                .subscribe(new Consumer<File>() {
                    @Override
                    public void accept(File file) throws Exception {
                        // Only a toast; the model is opened later from the grid once its tile
                        // reads 查看.
                        ToastUtil.showMsg(mContext, "开始展示");
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        if (mProgress != null && mProgress.isShowing()) {
                            mProgress.dismiss();
                        }
                    }
                });
    }


    @Override
    public void onScrollChange() {
        // Sizes the enlarged view to the panel: full size when the panel is closed; when opened,
        // the height is exitOffset − maxOffset, so 1200 − 300 gives 900 pixels. Any other status
        // leaves it as is.
        if (scrollLayout == null || showLayout == null) return;
        if (scrollLayout.getCurrentStatus() == ScrollLayout.Status.CLOSED) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)
                    showLayout.getLayoutParams();
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            params.height = ViewGroup.LayoutParams.MATCH_PARENT;
            showLayout.setLayoutParams(params);
        } else if (scrollLayout.getCurrentStatus() == ScrollLayout.Status.OPENED) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)
                    showLayout.getLayoutParams();
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            params.height = scrollLayout.exitOffset - scrollLayout.maxOffset;
            showLayout.setLayoutParams(params);
        }
    }

    /**
     * 解压rar文件
     *
     * @param srcRar     srcRar
     * @param destDir    destDir
     * @param mediaLocal mediaLocal
     */
    private void unZipFile(File srcRar, File destDir, final Media mediaLocal) {
        // Picks the extractor by extension; a name ending in neither .rar nor .zip does nothing
        // and leaves the zip state as it was. Start and progress store 95, success stores 94 with
        // the unzip path, failure stores 93, and each change is saved and redrawn.
        if (srcRar.getName().endsWith(".rar")) {
            ZipUtils.UnRarFolder(srcRar.getAbsolutePath(), destDir.getAbsolutePath(),
                    new IUnZipProgress() {
                        @Override
                        public void onStart(long totalSize) {
                            mediaLocal.set_3DzipState(95);
                            dataManager.update3DMediaInfos(mediaLocal);
                            updataAdapter(mediaLocal);
                        }

                        @Override
                        public void onSuccess() {
                            mediaLocal.set_3DzipState(94);
                            mediaLocal.set_3dUnzipPath(destDir.getAbsolutePath());
                            dataManager.update3DMediaInfos(mediaLocal);
                            updataAdapter(mediaLocal);
                        }

                        @Override
                        public void onFail(Exception fail) {
                            mediaLocal.set_3DzipState(93);
                            dataManager.update3DMediaInfos(mediaLocal);
                            updataAdapter(mediaLocal);
                            Observable.error(new Throwable(fail.getMessage()));
                        }

                        @Override
                        public void onProgress(long cur, long all) {
                            mediaLocal.set_3DzipState(95);
                            dataManager.update3DMediaInfos(mediaLocal);
                            updataAdapter(mediaLocal);
                        }
                    });
        } else if (srcRar.getName().endsWith(".zip")) {
            ZipUtils.UnZipFolder(srcRar.getAbsolutePath(), destDir.getAbsolutePath(),
                    new IUnZipProgress() {
                        @Override
                        public void onStart(long totalSize) {
                            mediaLocal.set_3DzipState(95);
                            dataManager.update3DMediaInfos(mediaLocal);
                            updataAdapter(mediaLocal);
                        }

                        @Override
                        public void onSuccess() {
                            mediaLocal.set_3DzipState(94);
                            mediaLocal.set_3dUnzipPath(destDir.getAbsolutePath());
                            dataManager.update3DMediaInfos(mediaLocal);
                            updataAdapter(mediaLocal);

                        }

                        @Override
                        public void onFail(Exception fail) {
                            mediaLocal.set_3DzipState(93);
                            dataManager.update3DMediaInfos(mediaLocal);
                            updataAdapter(mediaLocal);
                        }

                        @Override
                        public void onProgress(long cur, long all) {
                            mediaLocal.set_3DzipState(95);
                            dataManager.update3DMediaInfos(mediaLocal);
                            updataAdapter(mediaLocal);
                        }
                    });
        }
    }

    /**
     * 根据dataBase状态信息更新Adapter
     *
     * @param mediaLocal
     */
    private void updataAdapter(final Media mediaLocal) {
        // Posts a grid redraw to the main thread for a row whose 3D state changed. The grid is
        // redrawn only when the row is listed, matched first with contains and then by id; a row
        // no longer listed is ignored.
        Observable.just(mediaLocal)
                .subscribeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Media>() {
                    @Override
                    public void accept(Media media) throws Exception {
                        if (mediaAdapter != null) {
                            if (mediaAdapter.getItems() != null) {
                                List<?> baseItems = mediaAdapter.getItems();
                                if (!baseItems.contains(media)) {
                                    boolean found = false;
                                    for (Object item : baseItems) {
                                        Media m = (Media) item;
                                        if (m.getId().equals(media.getId())) {
                                            int index = baseItems.indexOf(m);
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
                    }
                });
    }

    /**
     * Unlike setTuban this can switch hasZs off. The config is then rebuilt and the list reloaded
     * with stored drone rows, so for remark gzlq the typetype 2 configs are dropped or restored.
     */
    public void setHasZs(boolean hasZs) {
        this.hasZs = hasZs;
        initMediaConfig(false);
    }

    /**
     * Shows or hides cloud photos; does nothing in preview mode, which has no cloud tile.
     */
    public synchronized void zoomCloudMedia(boolean zoom) {
        if (mIsOnlinePreview) {
            return;
        }
        if (!zoom) {//需要伸缩
            // Hiding removes the cloud rows from the grid, in group mode only the chosen group's
            // part that was inserted, and every cached cloud row from the pager list. The cache is
            // kept for the next show.
            if (isGroup) {
                List<Media> cloudMedias = getCloudMediaByGroup(this.cloudMedias);
                if (!CollectionUtil.isEmpty(cloudMedias)) {
                    medias.removeAll(cloudMedias);
                }
            } else {
                medias.removeAll(cloudMedias);
            }
            noTakePicMedias.removeAll(cloudMedias);
            showCloud = false;
            mediaAdapter.notifyDataSetChanged();
            photoAdapter.notifyDataSetChanged();
        } else {
            // An empty cache means the photos must be fetched, which needs an online login and a
            // working network.
            if (cloudMedias == null || cloudMedias.size() <= 0) {//需要加载
                if (!mApp.isOnlineLogin()) {
                    ToastUtil.showMsg(mContext, "离线登录状态，不支持使用该功能!");
                    return;
                }
                if (!ConnectUtil.isNetworkConnected(mContext)) {
                    ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
                    return;
                }
                // The cache is reset before the fetch so new results are not mixed with older
                // ones.
                if (cloudMedias == null) cloudMedias = new ArrayList<>();
                else cloudMedias.clear();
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
                        final String galleryId = tuBanKeyValue.get(F_ID);
                        final List<Media> mCloudMedias = new ArrayList<>();
                        // The fetch runs off the UI thread; the lists change only in the UI-thread
                        // callback.
                        final boolean success = mApp.getSurveyLogic().getCloudMediaByTbId(galleryId, mCloudMedias, error);
                        ThreadUtil.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (mProgress != null) {
                                    if (mProgress.isShowing()) {
                                        mProgress.dismiss();
                                    }
                                }
                                String showMessage = "";
                                if (success) {
                                    label:
                                    for (Media m : mCloudMedias) {
                                        // Keeps types 1 and 2 only and skips any id already in the
                                        // grid or already cached, so a cloud copy of a local photo
                                        // is not listed twice.
                                        if (m.getType() == 1 || m.getType() == 2) {
                                            for (Media noTakeMedia : medias) {
                                                if (m.getId().equals(noTakeMedia.getId())) {
                                                    continue label;
                                                }
                                            }
                                            for (Media noTakeMedia : cloudMedias) {
                                                if (m.getId().equals(noTakeMedia.getId())) {
                                                    continue label;
                                                }
                                            }

                                            //显示地图上的拍照
                                            if (taskInfo.isUseNewDetail()) {
                                                ((MainActivity) getActivity()).pageManager.getNewDetailPage().showMediaLayer(m);
                                            } else {
                                                ((MainActivity) getActivity()).pageManager.getDetailPage().showMediaLayer(m);
                                            }

                                            cloudMedias.add(m);
                                        }
                                    }
                                    // An empty cache after filtering means the server had nothing
                                    // new for this tuban.
                                    if (cloudMedias.size() == 0) {
                                        showMessage = "没有云端照片";
                                    } else {
                                        if (!isGroup) {
                                            showCloud = true;
                                            // Cloud rows are inserted before the last row, the
                                            // cloud tile: with rows [take, a, cloud tile], size 3,
                                            // they go in at index 2.
                                            medias.addAll(medias.size() - 1, cloudMedias);
                                            noTakePicMedias.addAll(cloudMedias);
                                            mediaAdapter.notifyDataSetChanged();
                                            photoAdapter.notifyDataSetChanged();
                                            return;
                                        } else {
                                            // In group mode only the chosen group's part of the
                                            // cache is shown; when that part is empty the toast
                                            // reports none, while the cache stays filled for later
                                            // groups.
                                            List<Media> cloudMediasGroup = getCloudMediaByGroup(cloudMedias);
                                            if (CollectionUtil.isNotEmpty(cloudMediasGroup)) { //有云端照片
                                                showCloud = true;
                                                medias.addAll(medias.size() - 1, cloudMediasGroup);
                                                noTakePicMedias.addAll(cloudMediasGroup);
                                                mediaAdapter.notifyDataSetChanged();
                                                photoAdapter.notifyDataSetChanged();
                                                return;
                                            } else {
                                                showMessage = "没有云端照片";
                                            }
                                        }
                                    }
                                } else {
                                    showMessage = "获取云端照片失败" + error;
                                }
                                ToastUtil.showMsgInCenterLong(mContext, showMessage);
                            }
                        });
                    }
                });
            } else {//不需要加载
                // showCloud stops the cached path from inserting the same photos twice. The cached
                // path adds them to the grid and to noTakePicMedias.
                if (showCloud) {
                    return;
                }
                // From the cache, group mode again shows only the chosen group's part and reports
                // none when it is empty.
                if (isGroup) {
                    List<Media> cloudMedias = getCloudMediaByGroup(this.cloudMedias);
                    if (CollectionUtil.isEmpty(cloudMedias)) {
                        ToastUtil.showMsgInCenterLong(mContext, "没有云端照片");
                        return;
                    } else {
                        showCloud = true;
                        medias.addAll(medias.size() - 1, cloudMedias);
                        noTakePicMedias.addAll(cloudMedias);
                        mediaAdapter.notifyDataSetChanged();
                        photoAdapter.notifyDataSetChanged();
                    }
                } else {
                    showCloud = true;
                    medias.addAll(medias.size() - 1, cloudMedias);
                    noTakePicMedias.addAll(cloudMedias);
                    mediaAdapter.notifyDataSetChanged();
                    photoAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * 检查MediaId 是否已经在拍摄配置里了，
     * 因为都在一个列表中，需要区分正常的拍摄和自动化的拍摄
     *
     * @param id
     * @return
     */
    private boolean checkMediaInConfig(String id) {
        // True when id is a config id, which marks a config take tile rather than a media row.
        Iterator<String> iterator = mediaConfigMap.keySet().iterator();
        while (iterator.hasNext()) {
            String mediaId = iterator.next();
            if (id.equals(mediaId)) return true;
        }
        return false;
    }


    /**
     * 自定义MediaAdapter
     */
    private class MediaAdapter extends CommonAdapter<Media> {

        public MediaAdapter(Context mContext, Class<? extends Media> clazz, int itemResId) {
            super(mContext, clazz, itemResId);
        }

        @Override
        protected void convert(ItemViewHolder holder, final Media media, final int position) {
            // Every cell is a square a quarter of the screen wide, matching the four grid columns.
            RelativeLayout.LayoutParams itemParams = new RelativeLayout.LayoutParams(
                    DensityUtil.getScreenWidth(getActivity()) / 4,
                    DensityUtil.getScreenWidth(getActivity()) / 4);
            holder.itemView.setLayoutParams(itemParams);
            ImageView itemImg = (ImageView) holder.getView(R.id.item_img);
            TextView config_name = (TextView) holder.getView(R.id.config_name);
            ImageView videoIcon = (ImageView) holder.getView(R.id.video_icon);

            TextView downLoadTv = (TextView) holder.getView(R.id.downlode_tv);
            RelativeLayout _3dLayout = (RelativeLayout) holder.getView(R.id._3d_layout);
            TextView progressTv = (TextView) holder.getView(R.id.progress_tv);
            LinearLayout stateLl = (LinearLayout) holder.getView(R.id.state_ll);
            ImageView stateIcon = (ImageView) holder.getView(R.id.state_icon);
            TextView stateTv = (TextView) holder.getView(R.id.state_tv);

            ImageView cloudIcon = (ImageView) holder.getView(R.id.iv_cloud);
            TextView rnameTv = (TextView) holder.getView(R.id.tv_rname);
            TextView dateTv = (TextView) holder.getView(R.id.tv_date);

            // Cloud photos show a cloud icon, the uploader name and the date; other rows hide all
            // three.
            if (media.isCloud()) {//云端照片处理
                cloudIcon.setVisibility(View.VISIBLE);
                rnameTv.setVisibility(View.VISIBLE);
                dateTv.setVisibility(View.VISIBLE);
            } else {
                cloudIcon.setVisibility(View.GONE);
                rnameTv.setVisibility(View.GONE);
                dateTv.setVisibility(View.GONE);
            }
            // Type 4 rows show their 3D state: 99 shows the download label, 91 a percentage with a
            // pause icon, 92 an error, 98 the running percentage, and 97 follows the zip state,
            // where 94 turns the label into a green 查看 button. Rows of other types hide both 3D
            // views.
            if (media.getType() == 4) {//微云飞3d
                if (media.get_3DdataLoadState() == 99) {//empty
                    downLoadTv.setVisibility(View.VISIBLE);
                } else if (media.get_3DdataLoadState() == 91) {//暂停
                    _3dLayout.setVisibility(View.VISIBLE);

                    //显示加载进度
                    String precent = "0%";
                    // The percentage is downloaded size ÷ total size × 100; with no total yet it
                    // stays 0%.
                    if (media.get_3DtotalSize() != 0)
                        precent = (int) (media.get_3DdownSize() / media.get_3DtotalSize() * 100) + "%";
                    progressTv.setText(precent);

                    //图标处理
                    stateIcon.setImageResource(R.drawable.pause_video_icon);
                    stateTv.setText("暂停下载");
                } else if (media.get_3DdataLoadState() == 92) {//3D下载错误
                    _3dLayout.setVisibility(View.VISIBLE);
                    progressTv.setText("下载错误");
                    stateLl.setVisibility(View.GONE);
                } else if (media.get_3DdataLoadState() == 98) {//下载中的流程
                    if (_3dLayout.getVisibility() != View.VISIBLE) {
                        _3dLayout.setVisibility(View.VISIBLE);
                    }
                    //显示加载进度
                    String precent = "0%";
                    if (media.get_3DtotalSize() != 0)
                        precent = (int) (media.get_3DdownSize() / media.get_3DtotalSize() * 100) + "%";
                    progressTv.setText(precent);

                    Glide.with(mContext).load(R.drawable.play_video_icon).into(stateIcon);
                    stateLl.setVisibility(View.VISIBLE);
                    stateTv.setText("正在下载");
                    downLoadTv.setVisibility(View.GONE);

                    // isFlyNeedProgrees is set in setFlyResults for a row stored as 98. Cancelling
                    // a running download and restarting makes the progress callbacks update this
                    // adapter. downLoadAndShow3D clears the flag first, so this happens only once.
                    if (media.isFlyNeedProgrees()) { //取消后重新下载以显示进度
                        if (FileDownloader.isDownloading(media.get_3DdownLoadUrl())) {
                            FileDownloader.cancel(media.get_3DdownLoadUrl());
                        }
                        downLoadAndShow3D(media);
                    }
                } else if (media.get_3DdataLoadState() == 97 && media.get_3DzipState() == 96) {//下载完成
                    _3dLayout.setVisibility(View.VISIBLE);

                    //显示加载进度
                    String precent = "下载完成";
                    progressTv.setText(precent);

                    stateLl.setVisibility(View.GONE);

                } else if (media.get_3DdataLoadState() == 97 && media.get_3DzipState() == 95) {//解压中
                    _3dLayout.setVisibility(View.VISIBLE);

                    //显示加载进度
                    String precent = "正在解压";
                    progressTv.setText(precent);

                    stateLl.setVisibility(View.GONE);
                } else if (media.get_3DdataLoadState() == 97 && media.get_3DzipState() == 94) {//点击查看
                    _3dLayout.setVisibility(View.VISIBLE);

                    //显示加载进度
                    String precent = "解压完成";
                    progressTv.setText(precent);

                    stateLl.setVisibility(View.GONE);


                    _3dLayout.setVisibility(View.GONE);
                    downLoadTv.setVisibility(View.VISIBLE);
                    downLoadTv.setBackground(mContext.getDrawable(R.drawable.bg_3d_tv_green_shape));
                    downLoadTv.setText("查看");
                } else if (media.get_3DdataLoadState() == 97 && media.get_3DzipState() == 93) { //解压失败
                    _3dLayout.setVisibility(View.VISIBLE);

                    //显示加载进度
                    String precent = "解压错误";
                    progressTv.setText(precent);

                    stateLl.setVisibility(View.GONE);

                }
            } else {
                _3dLayout.setVisibility(View.GONE);
                downLoadTv.setVisibility(View.GONE);
            }

            // a take tile says what it takes, and the cloud tile what it does, in the cell's word strip
            // (a configured tile sets its own)
            String takeWord = media.equals(takeMedia) ? "拍照"
                    : media.equals(takeMediaAfter) ? "整治后拍照"
                    : media.equals(takeMediaPlane) ? "航拍"
                    : media.equals(zoomCloudMedia) ? (showCloud ? "收起云端" : "查看云端")
                    : null;
            showTileWord(config_name, takeWord);

            // The plain take tile draws the add icon.
            if (media.equals(takeMedia)) { //+ num Take_photo
                Glide.with(mContext).asBitmap().load(R.drawable.add_new_pic).into(itemImg);
            } else {
                // A config tile draws the config icon with the config's type text in the config's
                // color.
                if (taskInfo.f_pic_isdefault == 0 && checkMediaInConfig(media.getId())) {//第一种拍照配置
                    Glide.with(mContext).asBitmap().load(R.drawable.icon_config_take_pic).into(itemImg);
                    config_name.setVisibility(View.VISIBLE);
                    AutoMediaConfig mediaConfig = mediaConfigMap.get(media.getId());
                    config_name.setTextColor(Color.parseColor(mediaConfig.getColor()));
                    config_name.setText(mediaConfig.getType());
                } else if (media.equals(takeMediaAfter)) {//整治拍照
                    Glide.with(mContext).asBitmap().load(R.drawable.zzh_take_pic6).into(itemImg);
                } else if (media.equals(takeMediaPlane)) { //飞机一锤定音
                    Glide.with(mContext)
                            .asBitmap()
                            .load(R.drawable.airplane_pic2)
                            .apply(new RequestOptions().centerCrop())
                            .into(itemImg);
                } else {
                    // Type 7 rows show the image at the view URL for mp4 results and the default
                    // drone icon otherwise.
                    if (media.getType() == 7) {
                        RequestBuilder<Bitmap> builder;
                        if (media.getType() == 7 && "mp4".equals(media.getFlyFormat())) {
                            String imgUrl = media.getFlyViewUrl();
                            builder = Glide.with(mContext)
                                    .asBitmap()
                                    .load(imgUrl)
                                    .apply(new RequestOptions()
                                            .placeholder(R.drawable.default_pic_with_tips));
                        } else {
                            builder = Glide.with(mContext)
                                    .asBitmap()
                                    .load(R.drawable.icon_fly_3d_def);
                        }
                        builder.apply(new RequestOptions().centerCrop())
                                .into(itemImg);

                    } else {
                        // Drone rows, meaning type 5 or 4 or any row with a view URL: a type 5 jpg
                        // loads its view URL, with a fixed 100 × 100 resize query added when the
                        // URL contains obs; the rest show the default drone icon.
                        if (media.getType() == 5 || media.getType() == 4 || !TextUtils.isEmpty(media.getFlyViewUrl())) {//微云飞5，极速飞4
                            config_name.setVisibility(View.GONE);
                            RequestBuilder<Bitmap> builder;
                            if (media.getType() == 5 && "jpg".equals(media.getFlyFormat())) {
                                String imgUrl = media.getFlyViewUrl();
                                if (imgUrl.contains("obs")) imgUrl += "?x-image-process=image/resize,m_fixed,h_100,w_100";
                                builder = Glide.with(mContext).asBitmap()
                                        .load(imgUrl)
                                        .apply(new RequestOptions()
                                                .placeholder(R.drawable.default_pic_with_tips));
                            } else {
                                builder = Glide.with(mContext).asBitmap()
                                        .load(R.drawable.icon_fly_3d_def);
                            }
                            builder.apply(new RequestOptions().centerCrop())
                                    .into(itemImg);
                        } else if (media.equals(zoomCloudMedia)) {//云端照片选择
                            config_name.setVisibility(View.GONE);
                            RequestBuilder<Bitmap> builder;
                            if (showCloud) {
                                builder = Glide.with(mContext)
                                        .asBitmap()
                                        .load(R.drawable.zoom_cloud_pic);
                            } else {
                                builder = Glide.with(mContext)
                                        .asBitmap()
                                        .load(R.drawable.view_cloud_pic);
                            }
                            builder.into(itemImg);
                        } else if (media.isCloud()) {//显示云端的照片
                            config_name.setVisibility(View.GONE);
                            // Cloud photos load the download URL, else the server path; type 1
                            // URLs containing obs get a 100-pixel-high resize query. The date is
                            // the row time read as epoch milliseconds and formatted as yyyy-MM-dd.
                            String url = TextUtils.isEmpty(media.getDownloadUrl()) ? media.getServerpath() : media.getDownloadUrl();
                            if (media.getType() == 1 && url.contains("obs")) {
                                url += "?x-image-process=image/resize,m_fixed,h_100";
                            }
                            Glide.with(mContext)
                                    .asBitmap()
                                    .load(url)
                                    .apply(new RequestOptions()
                                            .centerCrop()
                                            .placeholder(R.drawable.default_pic_with_tips)
                                            .error(R.drawable.error_pic))
                                    .into(itemImg);
                            rnameTv.setText(media.getRname());
                            dateTv.setText(TimeUtil.stampToDate(sdf, Long.valueOf(media.getTime())));
                        } else {
                            // Other rows load the download URL in preview, otherwise the local
                            // file when there is one and else the server path, with the same
                            // resize query for type 1 obs URLs.
                            config_name.setVisibility(View.GONE);
                            String url = "";
                            if (mIsOnlinePreview) {
                                url = media.getDownloadUrl();
                                if (media.getType() == 1 && url.contains("obs")) {
                                    url += "?x-image-process=image/resize,m_fixed,h_100";
                                }
                            } else {
                                if (!TextUtils.isEmpty(media.getLocalPath())) {
                                    url = media.getLocalPath();
                                } else {
                                    url = media.getServerpath();
                                    if (media.getType() == 1 && url.contains("obs")) {
                                        url += "?x-image-process=image/resize,m_fixed,h_100";
                                    }
                                }
                            }
                            Glide.with(mContext)
                                    .asBitmap()
                                    .load(url)
                                    .apply(new RequestOptions()
                                            .centerCrop().placeholder(R.drawable.default_pic_with_tips).error(R.drawable.error_pic))
                                    .into(itemImg);
                        }
                    }
                }
            }

            // The play icon marks types 2 and 7.
            videoIcon.setVisibility(media.getType() == 2 || media.getType() == 7 ? View.VISIBLE : View.GONE);
            ImageView typeTypeIcon = (ImageView) holder.getView(R.id.img_type_type);
            // Type 1, 2 and 5 rows other than the sentinels get a typetype badge: none for 0,
            // fixed icons for 101 and 102, and otherwise a circle in the color of the first config
            // met with the same typetype.
            if ((media.getType() == 1 || media.getType() == 2 || media.getType() == 5)
                    && !media.equals(takeMedia) && !media.equals(takeMediaPlane) && !media.equals(takeMediaAfter)) {
                typeTypeIcon.setVisibility(View.VISIBLE);
                if (media.getTypeType() == 0) {
                    typeTypeIcon.setVisibility(View.GONE);
                } else if (media.getTypeType() == 102) {
                    Glide.with(mContext).load(R.drawable.icon_zzh_circle2).into(typeTypeIcon);
                } else if (media.getTypeType() == 101) {
                    Glide.with(mContext).load(R.drawable.icon_zzq_circle2).into(typeTypeIcon);
                } else {
                    Iterator<String> iterator = mediaConfigMap.keySet().iterator();
                    while (iterator.hasNext()) {
                        String mediaId = iterator.next();
                        AutoMediaConfig mediaConfig = mediaConfigMap.get(mediaId);
                        if (mediaConfig != null) {
                            if (mediaConfig.getTypetype() == media.getTypeType()) {
                                ColorDrawable colorDrawable = new ColorDrawable(Color.parseColor(mediaConfig.getColor()));
                                Glide.with(mContext).load(colorDrawable).apply(new RequestOptions().circleCrop()).into(typeTypeIcon);
                                break;
                            }
                        }
                    }
                }
            } else {
                typeTypeIcon.setVisibility(View.GONE);
            }
            itemImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clicks follow the same order as drawing: plain take tile, config tile,
                    // after-work tile, drone tile, then real rows.
                    if (media.equals(takeMedia)) {//拍照模式
                        takeMedias();
                    } else if (taskInfo.f_pic_isdefault == 0 && checkMediaInConfig(media.getId())) {
                        takeConfigMedias(media.getId());
                    } else if (media.equals(takeMediaAfter)) {
                        //拍照
                        if (Boolean.valueOf(ContextCompat.checkSelfPermission(mContext, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED)) {
                            ToastUtil.showMsg(mContext, "请在设置中打开拍照权限，否则该功能无法使用！");
                        } else {//有拍照的权限
                            // This path checks the camera permission directly and, when it is
                            // granted, opens the capture screen with typetype 102 after a reminder
                            // toast.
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
                        }
                    } else if (media.equals(takeMediaPlane)) {//飞机的一锤定音
                        mApp.getUserName();
                        mApp.getSurveyLogic().getSession();
                        String shape = null;
                        String fieldName = null;
                        String bm = "";
                        // The drone call needs a name value from the tuban: the field named by the
                        // list entry of f_configinfo, else f_tbbh for remark zjd and f_tbmc for
                        // any other. A f_configinfo that fails to parse is only logged and falls
                        // back the same way.
                        if (taskInfo != null && !TextUtils.isEmpty(taskInfo.f_configinfo)) {
                            try {
                                ListShowConfigInfo listShowConfigInfo = JSON.parseObject(taskInfo.f_configinfo, ListShowConfigInfo.class);
                                if (listShowConfigInfo != null && listShowConfigInfo.getList() != null)
                                    fieldName = listShowConfigInfo.getList().getFieldname();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        if (TextUtils.isEmpty(fieldName)) {//若不存在，按任务类型取默认字段
                            if ("zjd".equals(taskInfo.f_remark)) {
                                fieldName = "f_tbbh";
                            } else {
                                fieldName = "f_tbmc";
                            }
                        }
                        // bm becomes the text of that field's value; a missing field leaves it
                        // empty, and a null value gives the text null.
                        for (TaskField f : tuban.getTaskFields()) {
                            if (f.f_fieldname.equals(fieldName)) {
                                bm = String.valueOf(f.getValue());
                                break;
                            }
                        }
                        // The shape passed on is f_shape1 when set, else f_shape.
                        UAVutil.callUAV(mContext, tuBanKeyValue.get(F_ID),
                                !TextUtils.isEmpty(tuBanKeyValue.get(F_SHAPE1)) ? tuBanKeyValue.get(F_SHAPE1) : tuBanKeyValue.get(F_SHAPE),
                                shape, bm, null, taskInfo.f_bizid, taskInfo.f_bizname);
                    } else {
                        // An osgb result with a view URL and no 3D download URL opens that URL in
                        // a system viewer.
                        if (!TextUtils.isEmpty(media.getFlyViewUrl())
                                && TextUtils.isEmpty(media.get_3DdownLoadUrl())
                                && "osgb".equals(media.getFlyFormat())) {//可以被查看的表面
                            Intent it = new Intent("android.intent.action.VIEW", Uri.parse(media.getFlyViewUrl()));
                            startActivity(it);
                        } else {
                            // Type 4 rows with a download URL act on their state: 98 cancels and
                            // marks 91; 99, 91 or 92 shows the waiting dialog and starts
                            // downLoadAndShow3D; 97 with zip 94 hides the detail page and opens
                            // the model with the tuban shape; 97 with 95 says extraction is
                            // running; 97 with 93 extracts the stored archive again.
                            if (media.getType() == 4 && !TextUtils.isEmpty(media.get_3DdownLoadUrl())) {//微云飞3d模型状态控制
                                if (media.get_3DdataLoadState() == 98) {//点暂停
                                    FileDownloader.cancel(media.get_3DdownLoadUrl());
                                    media.set_3DdataLoadState(91);
                                    updataAdapter(media);
                                } else if (media.get_3DdataLoadState() == 99 || media.get_3DdataLoadState() == 91 || media.get_3DdataLoadState() == 92) {//点开始
                                    if (mProgress == null) {
                                        mProgress = new ProgressDialog(mContext);
                                        mProgress.setCanceledOnTouchOutside(false);
                                        mProgress.setCancelable(false);
                                    }
                                    mProgress.setTitle("请稍后..");
                                    mProgress.show();
                                    downLoadAndShow3D(media);
                                } else if (media.get_3DdataLoadState() == 97 && media.get_3DzipState() == 94) {//点击查看
                                    if (taskInfo.isUseNewDetail()) {
                                        ((MainActivity) getActivity()).pageManager.getNewDetailPage().hiddenLayout();
                                        ((MainActivity) getActivity()).pageManager.get3DTitleShowMgr().showLayout(media, !TextUtils.isEmpty(tuBanKeyValue.get(F_SHAPE1)) ? tuBanKeyValue.get(F_SHAPE1) : tuBanKeyValue.get(F_SHAPE));
                                    } else {
                                        ((MainActivity) getActivity()).pageManager.getDetailPage().hiddenLayout();
                                        ((MainActivity) getActivity()).pageManager.get3DTitleShowMgr().showLayout(media, !TextUtils.isEmpty(tuBanKeyValue.get(F_SHAPE1)) ? tuBanKeyValue.get(F_SHAPE1) : tuBanKeyValue.get(F_SHAPE));
                                    }
                                } else if (media.get_3DdataLoadState() == 97 && media.get_3DzipState() == 95) {//正在解压中
                                    ToastUtil.showMsg(mContext, "正在解压,请稍后...");
                                } else if (media.get_3DdataLoadState() == 97 && media.get_3DzipState() == 93) {//解压失败后重新解压
                                    Observable.just(media)
                                            .map(new Function<Media, File>() {
                                                @Override
                                                public File apply(final Media media) throws Exception {
                                                    File rarFile = new File(SurveyApp._3DTITLE_PATH, media.getId() + ".rar");
                                                    File zipFile = new File(SurveyApp._3DTITLE_PATH + File
                                                            .separator + media.getId());
                                                    unZipFile(rarFile, zipFile, media);
                                                    if (media.get_3DzipState() == 94) { //unZipFinish
                                                        return zipFile;
                                                    }
                                                    return null;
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
                            } else {
                                // The cloud tile toggles the cloud photos.
                                if (media.equals(zoomCloudMedia)) {
                                    zoomCloudMedia(!showCloud);
                                } else {
                                    // Any other row opens the enlarged view on its page. A row
                                    // missing from the pager list leaves the pager where it was
                                    // and sets the arrows as for index 0.
                                    mediasRecycler.setVisibility(View.GONE);
                                    showLayout.setVisibility(View.VISIBLE);
                                    int index = 0;
                                    for (int noTakeI = 0; noTakeI < noTakePicMedias.size(); noTakeI++) {
                                        if (noTakePicMedias.get(noTakeI).equals(media)) {
                                            if (viewImgVp != null) {
                                                viewImgVp.setCurrentItem(noTakeI);
                                                index = noTakeI;
                                            }
                                            break;
                                        }
                                    }
                                    onScrollChange();
                                    showMedia = media;
                                    // Arrows follow onPageSelected; with a single page both are
                                    // hidden, since index 0 is also the last index.
                                    if (index == 0) {
                                        leftImg.setVisibility(View.GONE);
                                        rightImg.setVisibility(View.VISIBLE);
                                    }
                                    if (index == noTakePicMedias.size() - 1) {
                                        leftImg.setVisibility(View.VISIBLE);
                                        rightImg.setVisibility(View.GONE);
                                        if (index == 0) leftImg.setVisibility(View.GONE);
                                    }
                                    // The large image uses the local file when there is one,
                                    // except type 5, which uses its view URL, else the server
                                    // path; preview uses the download URL. Type 1 URLs with obs
                                    // get a 200-pixel-high resize query.
                                    String url = "";
                                    // 在线预览模式
                                    if (mIsOnlinePreview) {
                                        url = media.getDownloadUrl();
                                        if (media.getType() == 1 && url.contains("obs")) {
                                            url += "?x-image-process=image/resize,m_fixed,h_200";
                                        }
                                    } else {
                                        if (media.getType() != 5 && !TextUtils.isEmpty(media.getLocalPath())) {
                                            url = media.getLocalPath();
                                        } else if (media.getType() == 5 && !TextUtils.isEmpty(media.getFlyViewUrl())) {
                                            url = media.getFlyViewUrl();
                                        } else {
                                            url = media.getServerpath();
                                            if (media.getType() == 1 && url.contains("obs")) {
                                                url += "?x-image-process=image/resize,m_fixed,h_200";
                                            }
                                        }
                                    }
                                    Glide.with(getActivity()).load(url)
                                            .apply(new RequestOptions().placeholder(R.drawable.default_pic_with_tips).error(R.drawable.error_pic))
                                            .into(showImg);
                                    // Showing a row hides the save button and selects its map
                                    // arrow; the bottom actions follow the same rules as the arrow
                                    // buttons.
                                    if (taskInfo.isUseNewDetail()) {
                                        //隐藏保存按钮
                                        ((MainActivity) getActivity()).pageManager.getNewDetailPage().setSnapSaveBtVisiable(false);
                                        ((MainActivity) getActivity()).pageManager.getNewDetailPage().setArrowMSEL(media.getId());
                                        if (showMedia.getType() == 5
                                                || showMedia.getType() == 7) {
                                            ((MainActivity) getActivity()).pageManager.getNewDetailPage().setBottomActionVisiable(false, false);
                                        } else {
                                            if (showMedia.isCloud()) {
                                                String rn = (String) SharedPrefrencesUtil.getData(mContext, "user", "rname", "");
                                                boolean secVisiable = rn.equals(showMedia.getRname());
                                                ((MainActivity) getActivity()).pageManager.getNewDetailPage().setBottomActionVisiable(secVisiable, false);
                                            } else {
                                                ((MainActivity) getActivity()).pageManager.getNewDetailPage().setBottomActionVisiable(true, true);
                                            }
                                        }
                                    } else {
                                        //隐藏保存按钮
                                        ((MainActivity) getActivity()).pageManager.getDetailPage().setSnapSaveBtVisiable(false);
                                        ((MainActivity) getActivity()).pageManager.getDetailPage().setArrowMSEL(media.getId());
                                        if (showMedia.getType() == 5
                                                || showMedia.getType() == 7) {
                                            ((MainActivity) getActivity()).pageManager.getDetailPage().setBottomActionVisiable(false, false);
                                        } else {
                                            if (showMedia.isCloud()) {
                                                String rn = (String) SharedPrefrencesUtil.getData(mContext, "user", "rname", "");
                                                boolean secVisiable = rn.equals(showMedia.getRname());
                                                ((MainActivity) getActivity()).pageManager.getDetailPage().setBottomActionVisiable(secVisiable, false);
                                            } else {
                                                ((MainActivity) getActivity()).pageManager.getDetailPage().setBottomActionVisiable(true, true);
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
     * Builds one page per entry of the list it is given; initData, initPagerAdapter and delete all
     * pass noTakePicMedias.
     */
    class MediaPagerAdapter extends PagerAdapter {
        private List<Media> pagerMedias;

        public MediaPagerAdapter(List<Media> pagerMedias) {
            this.pagerMedias = pagerMedias;
        }

        @Override
        public int getCount() {
            // A null list counts as empty.
            return pagerMedias == null ? 0 : pagerMedias.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as the key, so a page matches by
            // identity.
            return view == object;
        }

        @Override
        public Object instantiateItem(final ViewGroup container, final int position) {
            // Type 1 becomes a zoomable photo, type 5 a watermarked drone photo, types 2 and 7
            // video players; any other type returns null and adds no view.
            final Media media = pagerMedias.get(position);
            View itemView = null;
            if (media.getType() == 1) {
                itemView = LayoutInflater.from(mContext).inflate(R.layout.item_pager_type_photo_layout, null);
                PhotoView imgView = itemView.findViewById(R.id.photo_view);
                TextView saveImgTv = itemView.findViewById(R.id.save_img);
                ImageView cloudIcon = itemView.findViewById(R.id.iv_photo_cloud);

                if (media.isCloud()) {
                    cloudIcon.setVisibility(View.VISIBLE);
                } else {
                    cloudIcon.setVisibility(View.GONE);
                }
                // Photo source: the download URL in preview, a cloud photo's download URL else
                // server path, the server path when there is no local file, otherwise the local
                // file. Only the server-path case shows the 查看原图 button with the size in K, which
                // downloads the original through saveOrgImg.
                String url = "";
                //在线预览模式
                if (mIsOnlinePreview) {
                    url = media.getDownloadUrl();
                    if (url.contains("obs")) {
                        url += "?x-image-process=image/resize,m_fixed,h_200";
                    }
                    saveImgTv.setVisibility(View.GONE);
                } else if (media.isCloud()) {
                    url = TextUtils.isEmpty(media.getDownloadUrl()) ? media.getServerpath() : media.getDownloadUrl();
                    saveImgTv.setVisibility(View.GONE);
                } else if (TextUtils.isEmpty(media.getLocalPath())) {
                    url = media.getServerpath();
                    if (url.contains("obs")) {
                        url += "?x-image-process=image/resize,m_fixed,h_200";
                    }
                    saveImgTv.setVisibility(View.VISIBLE);
                    saveImgTv.setText("查看原图（" + media.getMediaSize() + "K）");
                } else {
                    url = media.getLocalPath();
                    saveImgTv.setVisibility(View.GONE);
                }
                saveImgTv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        saveOrgImg(v);
                    }
                });
                Glide.with(getActivity()).load(url).apply(new RequestOptions()
                        .placeholder(R.drawable.default_pic_with_tips).error(R.drawable.error_pic))
                        .into(imgView);
            } else if (media.getType() == 5) {//微云飞的图片
                PhotoView imgView = new PhotoView(mContext);
                itemView = imgView;
                String url = null;
                if (!TextUtils.isEmpty(media.getFlyViewUrl())) {
                    url = media.getFlyViewUrl();
                }
                // The text from getWaterStr is drawn onto the drone photo as a watermark at text
                // size 15.
                String waterStr = getWaterStr(media);
                WaterMarkTransform w = new WaterMarkTransform(getActivity(), true, waterStr);
                w.setTextSize(15.0F);
                Glide.with(getActivity()).load(url).apply(
                        new RequestOptions().transform(w).placeholder(R.drawable.default_pic_with_tips).error(R.drawable.error_pic)
                ).into(imgView);
            } else { //微云飞和自己拍摄的视频
                if (media.getType() == 2) {
                    itemView = LayoutInflater.from(getActivity()).inflate(R.layout.item_video, null);
                    NiceVideoPlayer videoPlayer = itemView.findViewById(R.id.nice_video_player);
                    TxVideoPlayerController controller = new TxVideoPlayerController(getActivity());
                    controller.setTitle("视频");
                    controller.setLenght(media.getTimeLength());
                    final String mediaId = media.getId();
                    controller.setVideoPlayProgressListener(new VideoPlayProgressListener() {
                        @Override
                        public void progress(int value) {
                            // Playback progress is passed to the map only while the enlarged view
                            // is shown and this page is the current one.
                            if (showLayout.getVisibility() != View.GONE && viewImgVp.getCurrentItem() == position) {
                                if (taskInfo.isUseNewDetail()) {
                                    ((MainActivity) getActivity()).pageManager.getNewDetailPage().updateVideoMSEL(mediaId, value);
                                } else {
                                    ((MainActivity) getActivity()).pageManager.getDetailPage().updateVideoMSEL(mediaId, value);
                                }
                            }
                        }
                    });

                    // Video source: the download URL in preview; a cloud video's download URL else
                    // server path; otherwise the local file when present, else the server path.
                    // The same URL is loaded as the cover image.
                    String videoUrl = "";
                    if (mIsOnlinePreview) {
                        videoUrl = media.getDownloadUrl();
                    } else {
                        if (media.isCloud()) {
                            videoUrl = TextUtils.isEmpty(media.getDownloadUrl()) ? media.getServerpath() : media.getDownloadUrl();
                        } else if (!TextUtils.isEmpty(media.getLocalPath())) {
                            videoUrl = media.getLocalPath();
                        } else {
                            videoUrl = media.getServerpath();
                        }
                    }
                    Glide.with(getActivity()).load(videoUrl).apply(
                            new RequestOptions().placeholder(R.drawable.default_pic_with_tips)).
                            into(controller.imageView());
                    videoPlayer.setController(controller);
                    videoPlayer.setUp(mApp, videoUrl, null);
                } else if (media.getType() == 7) {//微云飞视频type
                    itemView = LayoutInflater.from(getActivity()).inflate(R.layout.item_video, null);
                    NiceVideoPlayer videoPlayer = itemView.findViewById(R.id.nice_video_player);
                    TxVideoPlayerController controller = new TxVideoPlayerController(getActivity());
                    // Drone videos use a different player type and play from their view URL, which
                    // also supplies the cover.
                    videoPlayer.setPlayerType(111);
                    controller.setTitle("视频");
                    controller.setLenght(media.getTimeLength());
                    final String mediaId = media.getId();
                    controller.setVideoPlayProgressListener(new VideoPlayProgressListener() {
                        @Override
                        public void progress(int value) {
                            if (showLayout.getVisibility() != View.GONE && viewImgVp.getCurrentItem() == position) {
                                if (taskInfo.isUseNewDetail()) {
                                    ((MainActivity) getActivity()).pageManager.getNewDetailPage().updateVideoMSEL(mediaId, value);
                                } else {
                                    ((MainActivity) getActivity()).pageManager.getDetailPage().updateVideoMSEL(mediaId, value);
                                }
                            }
                        }
                    });
                    String videoUrl = media.getFlyViewUrl();
                    Glide.with(getActivity()).load(videoUrl).apply(
                            new RequestOptions().placeholder(R.drawable.default_pic_with_tips)).
                            into(controller.imageView());
                    videoPlayer.setController(controller);
                    videoPlayer.setUp(mApp, videoUrl, null);
                } else {
                    return null;
                }
            }
            container.addView(itemView);
            return itemView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the page view that instantiateItem added for this position.
            container.removeView((View) object);
        }
    }

    @Override
    public void resetChange() {
        // Clears the change flag that checkChange reports.
        haveChange = false;
    }

    /**
     * Filters cloud photos to the chosen group: 全部 returns the given list itself; otherwise the
     * first config with the photo's typetype decides, and a photo with no such config is left out.
     * Example: group 2 chosen, photo typetype 3, config typetype 3 in group 2, so the photo is
     * kept.
     */
    private List<Media> getCloudMediaByGroup(List<Media> cloudMedias) {
        if (chosenGroupCode == GROUP_CODE_ALL) return cloudMedias;
        List<Media> cloudMediasGroup = new ArrayList<>();
        for (Media cloudMedia : cloudMedias) {
            for (AutoMediaConfig config : mediaConfigMap.values()) {
                if (config.getTypetype() != cloudMedia.getTypeType()) {
                    continue;
                } else {
                    if (config.getPictureGroupCode() == chosenGroupCode)
                        cloudMediasGroup.add(cloudMedia);
                    break;
                }
            }
        }
        return cloudMediasGroup;
    }

    /**
     * Downloads the original of the shown photo from its server path; it needs an online login and
     * a working network. The button is hidden during the download and shown again after a failure.
     */
    private void saveOrgImg(final View v) {
        if (mApp.isOnlineLogin()) {
            if (ConnectUtil.isNetworkConnected(mContext)) {
                v.setVisibility(View.GONE);
                // The target is captured so a page change during the download does not change
                // which media is saved.
                final Media target = showMedia;
                ThreadUtil.runOnSubThreadC(new Runnable() {
                    @Override
                    public void run() {
                        // The file goes to USER_PATH/gallery/media/<gallery id> as <gallery
                        // id>_<current millis> with .mp4 for type 2, .mp3 for type 3 and .jpg for
                        // any other type.
                        String folder = SurveyApp.USER_PATH + File.separator + "gallery" + File.separator + "media" + File.separator + target.getGalleryOrDailyTaskId();
                        String fileSuffix = "";
                        switch (target.getType()) {
                            case 2:
                                fileSuffix = ".mp4";
                                break;
                            case 3:
                                fileSuffix = ".mp3";
                                break;
                            default:
                                fileSuffix = ".jpg";
                                break;
                        }
                        final String fileName = target.getGalleryOrDailyTaskId() + "_" + System.currentTimeMillis() + fileSuffix;
                        boolean success = mApp.getSurveyLogic().downloadFile(target.getServerpath(), fileName, folder, error);
                        if (success) {
                            // The local path is set on the row before it is inserted; only a
                            // successful insert updates the lists, while a failed one shows the
                            // button again.
                            target.setLocalPath(folder + File.separator + fileName);
                            if (dataManager.insertMedia(target, error)) {
                                ThreadUtil.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The list entries may be objects other than target, so
                                        // each is matched by id and gets the new local path.
                                        setLocalPathById(medias, target);
                                        setLocalPathById(noTakePicMedias, target);
                                        mediaAdapter.notifyDataSetChanged();
                                        photoAdapter.notifyDataSetChanged();
                                        ToastUtil.showMsgInCenterLong(mContext, "下载成功！");
                                    }
                                });
                            } else {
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
            } else {
                ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
            }
        } else {
            ToastUtil.showMsg(mContext, "离线登录状态，不支持使用该功能!");
        }
    }
}
