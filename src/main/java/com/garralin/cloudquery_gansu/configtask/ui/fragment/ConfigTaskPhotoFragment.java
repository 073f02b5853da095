/*
 * Shows the media of one configured-task parcel in a four-column grid and in a full-size pager.
 * Local records are read through ConfigTaskDataManager, and drone results fetched by gallery id
 * are merged in. The constructor copies the parcel's key fields into tuBanKeyValue, which then
 * keys the queries, camera launches and deletes. onCreateView runs initView, initRecycler,
 * initPagerAdapter and initDatas in that order, because each step uses views or adapters the
 * earlier ones create. medias backs the grid, including the capture-button entries, while
 * noTakePicMedias backs the pager. 3D results pass through numbered download and unzip states that
 * are saved and then redrawn through updataAdapter.
 */
package com.garralin.cloudquery_gansu.configtask.ui.fragment;

import android.Manifest;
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
import android.support.v4.content.d;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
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

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.garralin.cloudquery_gansu.MainActivity;
import com.garralin.cloudquery_gansu.R;
import com.garralin.cloudquery_gansu.app.SurveyApp;
import com.garralin.cloudquery_gansu.app.SurveyLogic;
import com.garralin.cloudquery_gansu.configtask.camera.ConfigTaskSelfCameraActivity;
import com.garralin.cloudquery_gansu.configtask.db.ConfigTaskDataManager;
import com.garralin.cloudquery_gansu.configtask.db.bean.ConfigTaskInfo;
import com.garralin.cloudquery_gansu.configtask.db.bean.ConfigTaskTuban;
import com.garralin.cloudquery_gansu.configtask.db.bean.TaskField;
import com.garralin.cloudquery_gansu.dailytask.fragment.base.BasePhotoFragment;
import com.garralin.cloudquery_gansu.download.core.DownloadListener;
import com.garralin.cloudquery_gansu.download.core.DownloadManager;
import com.garralin.cloudquery_gansu.gallery.bean.FlyResult;
import com.garralin.cloudquery_gansu.gallery.bean.Media;
import com.garralin.cloudquery_gansu.nicevideoplayer.NiceVideoPlayer;
import com.garralin.cloudquery_gansu.nicevideoplayer.TxVideoPlayerController;
import com.garralin.cloudquery_gansu.nicevideoplayer.VideoPlayProgressListener;
import com.garralin.cloudquery_gansu.permission.annotation.Permission;
import com.garralin.cloudquery_gansu.permission.annotation.PermissionCancel;
import com.garralin.cloudquery_gansu.util.CollectionUtil;
import com.garralin.cloudquery_gansu.util.ConnectUtil;
import com.garralin.cloudquery_gansu.util.DensityUtil;
import com.garralin.cloudquery_gansu.util.FileUtil;
import com.garralin.cloudquery_gansu.util.IUnZipProgress;
import com.garralin.cloudquery_gansu.util.RxJavaUtil;
import com.garralin.cloudquery_gansu.util.ThreadUtil;
import com.garralin.cloudquery_gansu.util.ToastUtil;
import com.garralin.cloudquery_gansu.util.UAVutil;
import com.garralin.cloudquery_gansu.util.ZipUtils;
import com.garralin.cloudquery_gansu.view.ConfirmDialog2;
import com.garralin.cloudquery_gansu.view.ViewPagerFix;
import com.garralin.cloudquery_gansu.widget.scroll.ScrollLayout;
import com.github.chrisbanes.photoview.PhotoView;
import com.wenld.multitypeadapter.a.e;

import io.reactivex.d.f;
import io.reactivex.d.g;
import io.reactivex.i;
import io.reactivex.l;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Overrides the change-tracking and photo-action callbacks of BasePhotoFragment. The hosting
 * activity is cast to MainActivity in many places and its pageManager config-task page is driven
 * directly, so the fragment only works when attached to a MainActivity.
 */
public class ConfigTaskPhotoFragment extends BasePhotoFragment
{

    private final int REQUEST_PICK_IMAGE = 2;

    /**
     * Field names looked up in the parcel's TaskField list by exact string match. Each value found
     * is cached in tuBanKeyValue under the same string.
     */
    private static final String F_ID = "f_id";
    private static final String F_SHAPE = "f_shape";
    private static final String F_SHAPE1 = "f_shape1";
    private static final String F_REQUESTID = "f_requestId";
    private static final String F_STATUS = "f_status";

    private RecyclerView mediasRecycler;
    private RelativeLayout showLayout;
    private com.wenld.multitypeadapter.a_2 mediaAdapter;
    /**
     * Grid data: the takeMedia capture entry at index 0, then drone results, then local photos and
     * videos. In online preview it holds no capture entries. mediaAdapter.a receives this list
     * once in initRecycler, and later changes are made in place and followed by
     * notifyDataSetChanged.
     */
    private List<Media> medias = new ArrayList<>();
    /**
     * Holds the type 1 entries taken from the database in initDatas. A confirmed delete removes
     * the deleted item from it as well.
     */
    private List<Media> photos = new ArrayList<>();
    /**
     * Pager data without capture entries: type 1 and 2 rows from the database plus type 5 drone
     * images. Its indices are pager positions, which the arrow buttons, onPageSelected and the tap
     * handler all use to locate showMedia.
     */
    private List<Media> noTakePicMedias = new ArrayList<>();
    /**
     * Set by the main constructor. When true, initDatas skips the database read, the drone fetch
     * and the capture entries, and thumbnails and pages load from getDownloadUrl rather than local
     * or server paths.
     */
    private boolean mIsOnlinePreview;

    /**
     * These four objects carry no data here. The grid binder and click handler recognise them by
     * equals against these fields, and each one selects its own icon and action.
     */
    private Media takeMedia = new Media();//拍照、录像拍照片
    private Media takeMediaAfter = new Media();//外业整治后拍照
    private Media takeMediaPlane = new Media();//无人机拍摄图片、视频
    private Media mediaFlyResult = new Media();//无人机生成结果
    /**
     * Rebuilt by setFlyResults on the worker thread, then read on the UI thread to splice drone
     * entries into medias. Its size is also sent to the camera activity as drone_num.
     */
    private List<Media> mediaFlyResults = new ArrayList<>();//无人机生成结果

    private PhotoView showImg;
    /**
     * 当前显示的照片
     */
    private Media showMedia;

    private ImageView leftImg;
    private ImageView rightImg;

    /**
     * Request code used to start ConfigTaskSelfCameraActivity and also sent as that intent's
     * request_code extra. onActivityResult additionally handles SHOW_VIDEO results, whose data may
     * carry isDel.
     */
    private static final int TAKE_MEDIO = 10003;
    private static final int SHOW_VIDEO = 10004;

    /**
     * Shared buffer passed to data-manager and download calls for their error text. The toasts on
     * the failure paths then show its contents.
     */
    private StringBuffer error = new StringBuffer();

    /**
     * Created on the first tap that starts a 3D download, and made non-cancelable. The first
     * progress, error or pipeline-failure callback of downLoadAndShow3D dismisses it.
     */
    private ProgressDialog mProgress;
    private ScrollLayout scrollLayout;

    /**
     * Maps F_ID, F_SHAPE, F_SHAPE1, F_REQUESTID and F_STATUS to string values. A key is absent
     * when the parcel lacks that field, and get then returns null just as it does for a stored
     * null value.
     */
    private Map<String, String> tuBanKeyValue = new HashMap<>();
    private ConfigTaskTuban tuban;
    private ConfigTaskInfo taskInfo;
    private SurveyApp mApp;

    /**
     * Replaced by a new instance whenever noTakePicMedias must be rebound, as in initDatas and
     * after a delete. Background callbacks notify whichever instance the field holds when they
     * run.
     */
    private ConfigTaskPhotoFragment.PhotoPagerAdapter photoAdapter;
    private ViewPagerFix viewImgVp;

    //是否对文件有过操作
    private boolean haveChange = false;
    /**
     * Created and registered in onCreateView, and unregistered in onDestroyView.
     */
    private ConfigTaskPhotoFragment.ActivityResultReceiver activityResultReceiver;
    private ConfigTaskDataManager dataManager;
    private Context mContext;
    private View rootView;

    /**
     * Empty constructor used when the framework re-creates the fragment. It leaves tuban null, so
     * initDatas returns at once and the grid keeps only what initRecycler added.
     */
    public ConfigTaskPhotoFragment()
    {
    }

    /**
     * Keeps the app, task and parcel, opens the task database, and caches the parcel's key fields.
     * onLine selects online preview mode.
     */
    @SuppressLint({"NewApi", "ValidFragment"})
    public ConfigTaskPhotoFragment(SurveyApp app, ScrollLayout scrollLayout, ConfigTaskInfo taskInfo, ConfigTaskTuban showTask, boolean onLine)
    {
        this.mApp = app;
        this.taskInfo = taskInfo;
        tuban = showTask;

        // The database file is CONFIG_TASK_PATH plus the separator plus taskInfo.f_tablename plus
        // ".db". The table name is f_tablename and the columns come from the parcel's TaskField
        // list.
        dataManager = new ConfigTaskDataManager(getActivity(), SurveyApp.CONFIG_TASK_PATH + File.separator + taskInfo.f_tablename + ".db",
                taskInfo.f_tablename, tuban.getTaskFields());
        List<TaskField> fields = tuban.getTaskFields();
        // The map is cleared before refilling. A field whose value is null is stored as a null
        // value rather than left out as a missing key.
        tuBanKeyValue.clear();
        for (TaskField taskField : fields)
        {
            if (taskField.f_fieldname.equals(F_ID))
            {
                // The value is cast to String, so this field's value must already be a String or
                // the cast throws. The same holds for the three branches that follow.
                tuBanKeyValue.put(F_ID, taskField.getValue() == null ? null : (String) taskField.getValue());
            }
            else if (taskField.f_fieldname.equals(F_SHAPE))
            {
                tuBanKeyValue.put(F_SHAPE, taskField.getValue() == null ? null : (String) taskField.getValue());
            }
            else if (taskField.f_fieldname.equals(F_SHAPE1))
            {
                tuBanKeyValue.put(F_SHAPE1, taskField.getValue() == null ? null : (String) taskField.getValue());
            }
            else if (taskField.f_fieldname.equals(F_REQUESTID))
            {
                tuBanKeyValue.put(F_REQUESTID, taskField.getValue() == null ? null : (String) taskField.getValue());
            }
            else if (taskField.f_fieldname.equals(F_STATUS))
            {
                // Status uses String.valueOf instead of a cast, so a non-String value is
                // converted: an Integer 2 is stored as "2".
                tuBanKeyValue.put(F_STATUS, taskField.getValue() == null ? null : String.valueOf(taskField.getValue()));
            }
        }


        this.scrollLayout = scrollLayout;

        this.mIsOnlinePreview=onLine;
    }

    /**
     * Reports whether media were added or deleted since the last resetChange. Camera results,
     * delete confirmations and SHOW_VIDEO deletions set the flag.
     */
    @Override
    public boolean checkChange()
    {
        return haveChange;
    }

    @Override
    public void resetChange()
    {
        haveChange = false;
    }

    /**
     * Runs on initDatas' worker thread after a successful fetch and builds one Media per
     * FlyResult, tied to this parcel's F_ID. jpg results become type 5 and are saved as 2D rows.
     * Results with tilestate 2 become type 4 3D entries whose saved state is either reused or
     * reset. Since the 3D branch runs second, a jpg with tilestate 2 ends as type 4. Every result
     * is appended to mediaFlyResults, including one that matches neither branch and keeps its
     * default type.
     */
    private void setFlyResults(List<FlyResult> flyResults)
    {
        mediaFlyResults.clear();
        if (!CollectionUtil.isEmpty(flyResults))
        {
            for (FlyResult flyResult : flyResults)
            {
                Media flyMedia = new Media();
                flyMedia.setId(flyResult.getId());
                flyMedia.setGalleryOrDailyTaskId(tuBanKeyValue.get(F_ID));
                flyMedia.setFlyViewUrl(flyResult.getViewurl());
                flyMedia.setFlyFormat(flyResult.getFormat());
                if ("jpg".equals(flyMedia.getFlyFormat()))
                {
                    // The result is marked applied, inserted, and then updated with its 2D drone
                    // fields.
                    flyMedia.setType(5);
                    flyMedia.setApplied(true);//设为已下载过
                    dataManager.insertMedia(flyMedia, error);
                    dataManager.update2DFlyMediaInfos(flyMedia);

                }
                if (flyResult.getTilestate() == 2)//三维生成状态
                {
                    flyMedia.set_3DdownLoadUrl(flyResult.getTileurl());
                    // These defaults assume a fresh download, state 99 (waiting). If a saved row
                    // exists, getFlyMediaInfos below overwrites them with the saved values.
                    flyMedia.set_3DdataLoadState(99);
                    flyMedia.setType(4);
                    if (dataManager.checkFlyMediaExists(flyMedia.getId()))
                    {
                        // Loads the saved progress into flyMedia, replacing the 99 default. A
                        // saved 98 means a download was running, and flyNeedProgrees makes the
                        // grid binder restart it.
                        dataManager.getFlyMediaInfos(flyMedia.getId(), flyMedia);
                        if (flyMedia.get_3DdataLoadState()==98){//记录三维数据结果下载中
                            flyMedia.setFlyNeedProgrees(true);
                        }
                        // When no bytes were recorded, the row is reset to waiting with zip state
                        // 0 and the current tile URL, and then saved.
                        if (flyMedia.get_3DdownSize() == 0.0)
                        {//下载大小为0，进行下载
                            flyMedia.set_3DdownLoadUrl(flyResult.getTileurl());
                            flyMedia.set_3DdataLoadState(99);
                            flyMedia.set_3DzipState(0);
                            dataManager.update3DMediaInfos(flyMedia);
                        }
                        else
                        {
                            // With partial progress recorded, the row is reset only when neither
                            // the .rar archive nor its unzip folder exists under _3DTITLE_PATH. If
                            // either file exists, the saved states are kept.
                            File srcFile = new File(SurveyApp._3DTITLE_PATH, flyMedia.getId() + ".rar");
                            File destDir = new File(SurveyApp._3DTITLE_PATH + File.separator + flyMedia.getId());
                            if (!srcFile.exists() && !destDir.exists())
                            {
                                flyMedia.set_3DdownLoadUrl(flyResult.getTileurl());
                                flyMedia.set_3DdataLoadState(99);
                                flyMedia.set_3DzipState(0);
                                dataManager.update3DMediaInfos(flyMedia);
                            }
                        }
                    }
                    else
                    {
                        // Not saved before, so the row is inserted with the waiting defaults set
                        // above.
                        flyMedia.setApplied(true);//设为已下载过
                        dataManager.insertMedia(flyMedia, error);
                        dataManager.update3DMediaInfos(flyMedia);
                    }

                }
                mediaFlyResults.add(flyMedia);
            }

        }
    }

    /**
     * Listens for the com.leader.activity_for_result broadcast so results can also arrive that
     * way. Each call creates a new receiver and replaces the field, and onDestroyView unregisters
     * the current one.
     */
    private void registOnActivityResultReceiver()
    {
        activityResultReceiver = new ConfigTaskPhotoFragment.ActivityResultReceiver();
        getActivity().registerReceiver(activityResultReceiver, new IntentFilter("com.leader.activity_for_result"));
    }

    /**
     * Forwards a broadcast result to onActivityResult. The broadcast intent itself is passed as
     * data, so extras such as isAdd and isDel are read from it.
     */
    class ActivityResultReceiver extends BroadcastReceiver
    {

        @Override
        public void onReceive(Context context, Intent data)
        {
            // -9876 marks a missing extra. The broadcast is ignored unless both request_code and
            // result_code are present.
            int requestCode = data.getIntExtra("request_code", -9876);
            int resultCode = data.getIntExtra("result_code", -9876);
            if (requestCode != -9876 && resultCode != -9876)
            {
                ConfigTaskPhotoFragment.this.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // A camera result with RESULT_OK reloads the lists and refreshes the page's layers and nav
        // icon. isAdd defaults to true, so a result without that extra counts as an addition.
        if (requestCode == TAKE_MEDIO)
        {
            if (resultCode == Activity.RESULT_OK && data != null)
            {
                boolean isAdd = data.getBooleanExtra("isAdd", true);//是否是新增
                if (isAdd)
                {
                    haveChange = true;
                    initDatas();
                    ((MainActivity) getActivity()).pageManager.getConfigTaskPage().refreshLayerDatas(true);
                    ((MainActivity) getActivity()).pageManager.getConfigTaskPage().refreshNavIcon();
                }
            }
        }
        else if (requestCode == SHOW_VIDEO)
        {
            if (resultCode == Activity.RESULT_OK && data != null)
            {
                // isDel defaults to false. haveChange is set before the confirmation dialog opens,
                // so it stays true even if the user then cancels.
                boolean isDel = data.getBooleanExtra("isDel", false);
                if (isDel)
                {
                    haveChange = true;
                    onDelPhotoClick();
                }
            }
        }
        // The superclass call is made for every request code, after the local handling.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Permission(requestCode = 122, value = Manifest.permission.CAMERA)
    private void takeMedias()
    {
        getAudioPermission();
    }

    /**
     * Starts the camera activity in photo mode for this parcel, passing the task and parcel
     * objects and the map type. The shape sent is F_SHAPE1 when it is non-empty and F_SHAPE
     * otherwise. For example, F_SHAPE1 "" with F_SHAPE "abc" sends "abc". The result returns as
     * TAKE_MEDIO.
     */
    @Permission(requestCode = 12, value = Manifest.permission.RECORD_AUDIO)
    public void getAudioPermission()
    {
        //两种模式，拍照和录像 true是录像，false是拍照
        Intent intent = new Intent(getActivity(), ConfigTaskSelfCameraActivity.class);
        intent.putExtra("gallery_dir", SurveyApp.CONFIG_TASK_PATH);
        intent.putExtra("isRecordMode", false);
        intent.putExtra("gallery_id", tuBanKeyValue.get(F_ID));
        intent.putExtra("gallery_shape", TextUtils.isEmpty(tuBanKeyValue.get(F_SHAPE1)) ? tuBanKeyValue.get(F_SHAPE)
                : tuBanKeyValue.get(F_SHAPE1));
        intent.putExtra("map_type", ((MainActivity) getActivity()).getMapType());
        intent.putExtra("taskinfo", taskInfo);
        intent.putExtra("tasktuban", tuban);
        intent.putExtra("drone_num", mediaFlyResults.size());
        intent.putExtra("request_code", TAKE_MEDIO);
        startActivityForResult(intent, TAKE_MEDIO);
    }

    /**
     * Copies the shown media's local file into SAVE_MEDIAS_PATH under the same name, then
     * broadcasts ACTION_MEDIA_SCANNER_SCAN_FILE for the copy so the device's media index picks it
     * up. Type 5 drone images are refused. A media with no local path, or whose file is missing,
     * produces no message at all.
     */
    @Override
    public void onSavePhotoClick()
    {
        if (showMedia != null)
        {
            if (showMedia.getType() == 5)
            {
                ToastUtil.showMsg(mContext, "无人机照片不支持保存本地!");
            }
            else
            {
                try
                {
                    if (TextUtils.isEmpty(showMedia.getLocalPath()))
                    {
                    }
                    if (!TextUtils.isEmpty(showMedia.getLocalPath()))
                    {
                        File file = new File(showMedia.getLocalPath());
                        if (file.exists())
                        {
                            // The copy goes from the file's own folder and name to
                            // SAVE_MEDIAS_PATH with the same name. On failure, the error buffer's
                            // text is appended to the toast.
                            if (FileUtil.copyFile(file.getParent(), file.getName(), SurveyApp.SAVE_MEDIAS_PATH, file.getName(), null, error))
                            {//拷贝到相册
                                //通知媒体更新
                                Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                                Uri uri = Uri.fromFile(new File(SurveyApp.SAVE_MEDIAS_PATH, file.getName()));
                                intent.setData(uri);
                                getActivity().sendBroadcast(intent);
                                ToastUtil.showMsg(mContext, "保存成功！");
                            }
                            else
                            {
                                ToastUtil.showMsg(mContext, "保存失败：" + error);
                            }

                        }
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                    Toast.makeText(mContext, "保存出错", Toast.LENGTH_SHORT).show();
                }

            }
        }

    }

    /**
     * Unregisters the receiver that onCreateView registered.
     */
    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        if (activityResultReceiver != null)
        {
            getActivity().unregisterReceiver(activityResultReceiver);
        }
    }

    /**
     * Type 5 items are refused. Otherwise a confirmation dialog opens, and a null showMedia
     * reaches the dialog but onConfirm then does nothing.
     */
    @Override
    public void onDelPhotoClick()
    {
        if (showMedia != null && showMedia.getType() == 5)
        {
            ToastUtil.showMsg(mContext, "无人机照片不支持删除!");
        }
        else
        {
            final ConfirmDialog2 dialog = new ConfirmDialog2(mContext, null, "确定删除吗？", 2);
            dialog.setActionDialogListener(new ConfirmDialog2.ActionDialogListener()
            {
                @Override
                public void onConfirm(ConfirmDialog2 actionDialog)
                {
                    dialog.dismiss();
                    if (showMedia != null)
                    {
                        // The argument order matches the placeholders: the media id for f_id, then
                        // the parcel id for f_galleryid. This limits the delete to this parcel's
                        // row.
                        String[] whereArgs = new String[] {showMedia.getId(), tuBanKeyValue.get(F_ID)};
                        dataManager.deleteMedia("f_id = ? and f_galleryid =?", whereArgs);
                        // The same object is removed from all three lists by equals. A new pager
                        // adapter over the smaller noTakePicMedias is then set, and the view
                        // returns from the detail layout to the grid.
                        medias.remove(showMedia);
                        photos.remove(showMedia);
                        noTakePicMedias.remove(showMedia);
                        showMedia = null;
                        mediaAdapter.notifyDataSetChanged();
                        photoAdapter = new ConfigTaskPhotoFragment.PhotoPagerAdapter(noTakePicMedias);
                        viewImgVp.setAdapter(photoAdapter);
                        mediasRecycler.setVisibility(View.VISIBLE);
                        showLayout.setVisibility(View.GONE);
                        ((MainActivity) getActivity()).pageManager.getConfigTaskPage().setSnapSaveBtVisiable(true);
                        haveChange = true;
                        ((MainActivity) getActivity()).pageManager.getConfigTaskPage().refreshLayerDatas(false);
                        ((MainActivity) getActivity()).pageManager.getConfigTaskPage().refreshNavIcon();
                    }
                }

                @Override
                public void onCancel(ConfirmDialog2 actionDialog)
                {
                    actionDialog.dismiss();
                }
            });
            dialog.show();
            // The dialog is sized after show, to 0.85 and 0.22 of the screen.
            dialog.setDialogSize(0.85, 0.22);
        }

    }

    /**
     * Returns from the detail layout to the grid, shows the snapshot-save button again, and clears
     * the page's current media id with "".
     */
    @Override
    public void onBackPhotoClick()
    {
        mediasRecycler.setVisibility(View.VISIBLE);
        showLayout.setVisibility(View.GONE);
        ((MainActivity) getActivity()).pageManager
                .getConfigTaskPage()
                .setSnapSaveBtVisiable(true);
        ((MainActivity) getActivity()).pageManager
                .getConfigTaskPage()
                .setArrowMSEL("");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // The setup steps run in a fixed order. initView must run first because the others use the
        // views it looks up. initRecycler must precede initDatas, which calls
        // mediaAdapter.notifyDataSetChanged.
        rootView = inflater.inflate(R.layout.fragment_real_photo, container, false);
        mContext = getActivity();
        registOnActivityResultReceiver();
        initView();
        initRecycler();
        initPagerAdapter();
        initDatas();

        return rootView;
    }

    /**
     * Finds the grid, detail layout and pager views and wires the left and right arrows. Both
     * arrows move within noTakePicMedias and hide the bottom actions for type 5 items.
     */
    private void initView()
    {
        mediasRecycler = rootView.findViewById(R.id.medies_recycler);
        showLayout = rootView.findViewById(R.id.show_layout);
        showImg = rootView.findViewById(R.id.show_img);
        showImg.setEnabled(true);
        leftImg = rootView.findViewById(R.id.left_img);
        rightImg = rootView.findViewById(R.id.right_img);

        viewImgVp = rootView.findViewById(R.id.view_img_vp);
        // Slide is set to false on the pager, and the arrow handlers below move between pages with
        // setCurrentItem.
        viewImgVp.setSlide(false);
        //图片显示
        leftImg.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Steps back one item when showMedia sits after the first. If showMedia is missing
                // from the list, for instance null after a delete, indexOf returns -1, which fails
                // index > 0, so nothing happens. Arrow visibility is then updated by
                // onPageSelected when the page changes.
                int index = noTakePicMedias.indexOf(showMedia);
                //判断是否已经是第一张
                if (index > 0)
                {
                    if (index < noTakePicMedias.size())
                    {
                        showMedia = noTakePicMedias.get(index - 1);
                        index = noTakePicMedias.indexOf(showMedia);
                        viewImgVp.setCurrentItem(index);

                        if (showMedia.getType() == 5)
                        {
                            ((MainActivity) getActivity()).pageManager
                                    .getConfigTaskPage()
                                    .setBottomActionVisiable(false,false);
                        }
                        else
                        {
                            ((MainActivity) getActivity()).pageManager
                                    .getConfigTaskPage()
                                    .setBottomActionVisiable(true,true);
                        }
                    }

                }
            }
        });

        rightImg.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // index != size - 1 excludes the last item and index >= 0 excludes a missing
                // showMedia. With three items and showMedia at 1, it moves to item 2.
                int index = noTakePicMedias.indexOf(showMedia);
                //判断是否是最后一张
                if (index != noTakePicMedias.size() - 1)
                {
                    if (index >= 0)
                    {
                        showMedia = noTakePicMedias.get(index + 1);
                        index = noTakePicMedias.indexOf(showMedia);
                        viewImgVp.setCurrentItem(index);

                        if (showMedia.getType() == 5)
                        {
                            ((MainActivity) getActivity()).pageManager
                                    .getConfigTaskPage()
                                    .setBottomActionVisiable(false,false);
                        }
                        else
                        {
                            ((MainActivity) getActivity()).pageManager
                                    .getConfigTaskPage()
                                    .setBottomActionVisiable(true,true);
                        }
                    }
                }
            }
        });
    }

    /**
     * 外屏变动时的回调
     */
    @Override
    public void onScrollChange()
    {
        if (scrollLayout != null && showLayout != null)
        {
            if (scrollLayout.getCurrentStatus() == ScrollLayout.Status.CLOSED)
            {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) showLayout.getLayoutParams();
                params.width = LinearLayout.LayoutParams.MATCH_PARENT;
                params.height = LinearLayout.LayoutParams.MATCH_PARENT;
                showLayout.setLayoutParams(params);
            }
            else if (scrollLayout.getCurrentStatus() == ScrollLayout.Status.OPENED)
            {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) showLayout.getLayoutParams();
                params.width = LinearLayout.LayoutParams.MATCH_PARENT;
                params.height = scrollLayout.exitOffset - scrollLayout.maxOffset;
                showLayout.setLayoutParams(params);
            }
        }
    }

    /**
     * 初始化相关数据
     */
    private void initDatas()
    {
        if (tuban == null)
        {
            return;
        }
        medias.clear();
        noTakePicMedias.clear();
        photos.clear();


        if (!mIsOnlinePreview) {
            String[] args = new String[] {tuBanKeyValue.get(F_ID)};
            List<Media> flyMedias = dataManager.selectMedias("f_galleryid=?", args, "order by f_time desc", null, error);
            // A null result means the query failed, and its error text is shown. A non-null list
            // is then filtered below.
            if (flyMedias == null) {
                ToastUtil.showMsg(mContext, error.toString());
            }
            if (flyMedias != null) {
                for (Media media : flyMedias) {
                    // Only photos (1) and videos (2) are taken from this query. Drone types 4 and
                    // 5 come from the online fetch or its fallback below.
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
            // The capture entry goes to index 0, so drone entries are later inserted from index 1
            // onward.
            medias.add(0, takeMedia);
        }
        mediaAdapter.notifyDataSetChanged();
        // A fresh pager adapter over the rebuilt noTakePicMedias replaces the previous one. The
        // page listener added in initPagerAdapter keeps reading the same list.
        photoAdapter = new ConfigTaskPhotoFragment.PhotoPagerAdapter(noTakePicMedias);
        viewImgVp.setAdapter(photoAdapter);
        if (!mIsOnlinePreview)
        {
            ThreadUtil.runOnSubThreadC(new Runnable()
            {
                @Override
                public void run()
                {
                    final String galleryId = tuBanKeyValue.get(F_ID);
                    List<FlyResult> flyResults = new ArrayList<>();
                    //根据图班ID获取一张图班的上传无人机上传的照片和视频
                    if (mApp.getSurveyLogic().getFlyResultsByGalleryId(galleryId, flyResults, error))
                    {
                        dataManager.deleteFly2DMediaInfos(tuBanKeyValue.get(F_ID), error);
                        if (CollectionUtil.isEmpty(flyResults))
                        {
                            dataManager.delete3DMediaInfos(tuBanKeyValue.get(F_ID), error);
                        }
                        setFlyResults(flyResults);
                        ThreadUtil.runOnUiThread(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                // num is the insertion offset, and 1 skips takeMedia at index 0.
                                // With two drone results they land at indices 1 and 2, ahead of
                                // the local media.
                                int num = 0;
                                if (!mIsOnlinePreview) {
                                    num = 1;
                                }
                                for (int i = 0; i < mediaFlyResults.size(); i++)
                                {
                                    medias.add(num + i, mediaFlyResults.get(i));
                                    Media flyMedia = mediaFlyResults.get(i);
                                    // Only jpg results with a view URL that are not type 4 join
                                    // the pager. 3D entries appear in the grid only.
                                    if (!TextUtils.isEmpty(flyMedia.getFlyViewUrl()) && "jpg".equals(flyMedia.getFlyFormat())
                                            && flyMedia.getType() != 4)
                                    {//2D照片
                                        noTakePicMedias.add(flyMedia);
                                    }
                                }
                                mediaAdapter.notifyDataSetChanged();
                                photoAdapter.notifyDataSetChanged();
                            }
                        });
                    }
                    else
                    {//在线读取失败
                        // When the online fetch fails, drone rows saved earlier are shown instead.
                        // Type 5 goes into both the grid and the pager, and type 4 only into the
                        // grid. Unlike the success path, these are appended after the local media.
                        String[] args = new String[] {tuBanKeyValue.get(F_ID)};
                        final List<Media> flyMedias = dataManager.selectMedias("f_galleryid=?", args, "order by f_time desc",
                                null, error);
                        ThreadUtil.runOnUiThread(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                if (flyMedias != null)
                                {
                                    for (Media media : flyMedias)
                                    {
                                        if (media.getType() == 5)
                                        {
                                            medias.add(media);
                                            noTakePicMedias.add(media);
                                        }
                                        else
                                        {
                                            if (media.getType() == 4)
                                            {
                                                medias.add(media);
                                            }
                                        }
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

    /**
     * Sets up the four-column grid. Its binder sizes each cell, draws the 3D state, chooses a
     * thumbnail source and badge, and attaches the tap handler. The two capture entries are
     * appended only if absent and only when not previewing online.
     */
    private void initRecycler()
    {
        mediasRecycler.setLayoutManager(new GridLayoutManager(getActivity(), 4));

        mediaAdapter = new com.wenld.multitypeadapter.a_2<Media>(getActivity(), Media.class, R.layout.item_media_layout)
        {
            @Override
            protected void a(e holder, final Media media, int position)
            {

                // Cells are square at a quarter of the screen width, so a 1080-pixel-wide screen
                // gives 270 by 270.
                holder.itemView.setLayoutParams(new RelativeLayout.LayoutParams(DensityUtil.getScreenWidth(getActivity()) / 4,
                        DensityUtil.getScreenWidth(getActivity()) / 4));

                ImageView itemImg = (ImageView) holder.a(R.id.item_img);
                ImageView videoIcon = (ImageView) holder.a(R.id.video_icon);

                TextView downloadTv = (TextView) holder.a(R.id.downlode_tv);
                //3D视图布局
                RelativeLayout threeDLayout = (RelativeLayout) holder.a(R.id._3d_layout);
                TextView progressTv = (TextView) holder.a(R.id.progress_tv);
                LinearLayout stateLl = (LinearLayout) holder.a(R.id.state_ll);
                ImageView stateIcon = (ImageView) holder.a(R.id.state_icon);
                TextView stateTv = (TextView) holder.a(R.id.state_tv);
                //三维数据的下载进度、下载成功、解压进度及提示
                if (media.getType() == 4)
                {
                    if (media.get_3DdataLoadState() == 99)
                    {
                        downloadTv.setVisibility(View.VISIBLE);
                    }
                    else if (media.get_3DdataLoadState() == 98)//下载中
                    {
                        if (threeDLayout.getVisibility() != View.VISIBLE)
                        {
                           threeDLayout.setVisibility(View.VISIBLE);
                        }
                        // Shows the downloaded share as a whole percentage, with a total of 0
                        // shown as 0%. For example, 30 of 120 gives (int) 25.0, so "25%".
                        progressTv.setText(media.get_3DtotalSize() == 0.0 ? "0%" :
                                (int) (media.get_3DdownSize() / media.get_3DtotalSize() * 100) + "%");
                        Glide.with(mContext).load(R.drawable.play_video_icon).into(stateIcon);
                        stateLl.setVisibility(View.VISIBLE);
                        stateTv.setText("正在下载");
                        downloadTv.setVisibility(View.GONE);
                        // setFlyResults sets flyNeedProgrees for rows saved as 98. On the first
                        // bind, any running download for that URL is paused and restarted through
                        // downLoadAndShow3D, which clears the flag so later binds do not restart
                        // it.
                        if (media.isFlyNeedProgrees())
                        {
                            if (DownloadManager.isDownloading(media.get_3DdownLoadUrl()))
                            {//正在下载中
                                DownloadManager.pause(media.get_3DdownLoadUrl());
                            }
                            downLoadAndShow3D(media);

                        }
                    }
                    else if (media.get_3DdataLoadState() == 97 && media.get_3DzipState() == 96)
                    {//下载成功
                        threeDLayout.setVisibility(View.VISIBLE);
                        progressTv.setText("下载完成");
                        stateLl.setVisibility(View.GONE);
                    }
                    else if (media.get_3DdataLoadState() == 91)
                    {//下载暂停
                        threeDLayout.setVisibility(View.VISIBLE);
                        progressTv.setText(media.get_3DtotalSize() == 0.0 ? "0%" :
                                (int) (media.get_3DdownSize() / media.get_3DtotalSize() * 100) + "%");
                        stateIcon.setImageResource(R.drawable.pause_video_icon);
                        stateTv.setText("暂停下载");
                    }
                    else if (media.get_3DdataLoadState() == 97 && media.get_3DzipState() == 95)
                    {//正在解压
                        threeDLayout.setVisibility(View.VISIBLE);
                        progressTv.setText("正在解压");
                        stateLl.setVisibility(View.GONE);
                    }
                    else if (media.get_3DdataLoadState() == 97 && media.get_3DzipState() == 94)
                    {//解压成功
                        threeDLayout.setVisibility(View.VISIBLE);
                        progressTv.setText("解压完成");
                        stateLl.setVisibility(View.GONE);
                        downloadTv.setVisibility(View.VISIBLE);
                        threeDLayout.setVisibility(View.GONE);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                        {
                            downloadTv.setBackground(mContext.getDrawable(R.drawable.bg_3d_tv_green_shape));
                        }
                        else
                        {
                            downloadTv.setBackgroundColor(mContext.getResources().getColor(R.color.camera_progress_three));
                        }
                        downloadTv.setText("查看");
                    }
                    else if (media.get_3DdataLoadState() == 97 && media.get_3DzipState() == 93)
                    {//解压失败
                        threeDLayout.setVisibility(View.VISIBLE);
                        progressTv.setText("解压错误");
                        stateLl.setVisibility(View.GONE);
                    }else if (media.get_3DdataLoadState() == 92)
                    {//下载失败
                        threeDLayout.setVisibility(View.VISIBLE);
                        progressTv.setText("下载错误");
                        stateLl.setVisibility(View.GONE);
                    }
                }
                else
                {
                    threeDLayout.setVisibility(View.GONE);
                    downloadTv.setVisibility(View.GONE);
                }
                // The thumbnail is chosen in order: the three capture entries by equals, then
                // local photos and videos without a drone URL, then type 5 jpg images, and
                // everything else gets the 3D icon.
                if (media.equals(takeMedia))
                {//拍照或录制
                    Glide.with(mContext)
                            .asBitmap()
                            .load(R.drawable.add_new_pic)
                            .into(itemImg);
                }
                else if (media.equals(takeMediaAfter))
                {//外业整治后拍照或录制
                    Glide.with(mContext)
                            .asBitmap()
                            .load(R.drawable.zzh_take_pic6)
                            .into(itemImg);
                }
                else if (media.equals(takeMediaPlane))
                {//控制无人机拍照
                    Glide.with(mContext)
                            .asBitmap()
                            .load(R.drawable.airplane_pic2)
                            .apply(new RequestOptions().centerCrop())
                            .into(itemImg);
                }
                else if (media.getType() != 5 && media.getType() != 4
                        && TextUtils.isEmpty(media.getFlyViewUrl()))
                {//照片、视频
                    // Online preview uses getDownloadUrl. Otherwise the local path is used when
                    // present, else the server path. Type 1 URLs containing "obs" get the h_100
                    // resize query appended.
                    String url = "";
                    if (mIsOnlinePreview)
                    {
                        url = media.getDownloadUrl();
                        if (media.getType() == 1)
                        {
                            if (url.contains("obs"))
                            {
                                url += "?x-image-process=image/resize,m_fixed,h_100";
                            }
                        }
                    }
                    else
                    {
                        if (!TextUtils.isEmpty(media.getLocalPath())) {
                            //下载到本地
                            url = media.getLocalPath();
                        }
                        else
                        {
                            url = media.getServerpath();
                            if (media.getType() == 1)
                            {
                                if (url.contains("obs"))
                                {
                                    url += "?x-image-process=image/resize,m_fixed,h_100";
                                }
                            }
                        }
                    }
                    Glide.with(mContext)
                            .asBitmap()
                            .load(url)
                            .apply(new RequestOptions()
                                    .centerCrop()
                                    .placeholder(R.drawable.default_pic)
                                    .error(R.drawable.error_pic))
                            .into(itemImg);
                }
                else if (media.getType() == 5 && "jpg".equals(media.getFlyFormat()))
                {//2D图片
                    // 2D drone thumbnails use the view URL, with the h_100,w_100 resize query
                    // appended when it contains "obs".
                    String downUrl = media.getFlyViewUrl();
                    if (downUrl.contains("obs"))
                    {
                        downUrl += "?x-image-process=image/resize,m_fixed,h_100,w_100";
                    }
                    Glide.with(mContext)
                            .asBitmap()
                            .load(downUrl)
                            .apply(new RequestOptions()
                                    .placeholder(R.drawable.default_pic)
                                    .centerCrop())
                            .into(itemImg);
                }
                else
                {//三维数据
                    Glide.with(mContext)
                            .asBitmap()
                            .load(R.drawable.icon_fly_3d_def)
                            .apply(new RequestOptions().centerCrop())
                            .into(itemImg);
                }

                if (media.getType() == 2)
                {
                    videoIcon.setVisibility(View.VISIBLE);
                }
                else
                {
                    videoIcon.setVisibility(View.GONE);
                }

                // The badge appears only on real photos and videos, not on the capture entries.
                // f_type_type 0 hides it, while 102 and 101 each load their own circle icon.
                ImageView imgTypeType = (ImageView) holder.a(R.id.img_type_type);
                if (media.getType() == 1 || media.getType() == 2)
                {
                    if (media.equals(takeMedia) || media.equals(takeMediaPlane) || media.equals(takeMediaAfter))                    {
                        imgTypeType.setVisibility(View.GONE);
                    }
                    else
                    {
                        imgTypeType.setVisibility(View.VISIBLE);

                        int f_type_type = media.getTypeType();
                        if (f_type_type == 0)
                        {
                            imgTypeType.setVisibility(View.GONE);
                        } else if(f_type_type == 102) {//外业整治
                            Glide.with(mContext)
                                    .load(R.drawable.icon_zzh_circle2)
                                    .into(imgTypeType);
                        } else if(f_type_type == 101) {//内业整饬
                            Glide.with(mContext)
                                    .load(R.drawable.icon_zzq_circle2)
                                    .into(imgTypeType);
                        }
                    }
                }
                else
                {
                    imgTypeType.setVisibility(View.GONE);
                }


                // Taps are dispatched as follows. The capture entries start the camera or the
                // drone. osgb drone results open in a browser, and type 4 entries step through
                // their download and unzip states. All other entries open the detail view at their
                // pager position.
                itemImg.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        if (media.equals(takeMedia))
                        {//拍照或录制
                            takeMedias();
                        }
                        else if (media.equals(takeMediaAfter))
                        {//外业整治后拍照或录制
                            // The result of d.a for CAMERA is compared with 0. When it differs, a
                            // toast points to the settings and nothing is started.
                            boolean hasCameraPermission = d.a(mContext, Manifest.permission.CAMERA) == 0;
                            if (!hasCameraPermission)
                            {
                                ToastUtil.showMsg(mContext, "请在设置中打开拍照权限，否则该功能无法使用！");
                                return;
                            }
                            ToastUtil.showMsg(mContext, "请完成整治后拍摄改类型照片！");
                            // Same launch as getAudioPermission, plus f_type_type 102, the value
                            // the badge code above marks as 外业整治.
                            Intent intent = new Intent(getActivity(), ConfigTaskSelfCameraActivity.class);
                            intent.putExtra("gallery_dir", SurveyApp.CONFIG_TASK_PATH);
                            intent.putExtra("isRecordMode", false);
                            intent.putExtra("gallery_id", tuBanKeyValue.get(F_ID));
                            intent.putExtra("gallery_shape", TextUtils.isEmpty(tuBanKeyValue.get(F_SHAPE1)) ? tuBanKeyValue.get(F_SHAPE)
                                    : tuBanKeyValue.get(F_SHAPE1));
                            intent.putExtra("map_type", ((MainActivity) getActivity()).getMapType());
                            intent.putExtra("drone_num", mediaFlyResults.size());
                            intent.putExtra("taskinfo", taskInfo);
                            intent.putExtra("tasktuban", tuban);
                            intent.putExtra("request_code", TAKE_MEDIO);
                            intent.putExtra("f_type_type", 102);
                            startActivityForResult(intent, TAKE_MEDIO);
                        }
                        else if (media.equals(takeMediaPlane)) //  控制无人机
                        {
                            // Finds the f_tbmc field value, where String.valueOf turns a null
                            // value into "null". It then passes the parcel id, the preferred shape
                            // and that value to UAVutil.callUAV.
                            String f_tbmc = "";
                            for (TaskField taskField : tuban.getTaskFields())
                            {
                                if (taskField.f_fieldname.equals("f_tbmc"))
                                {
                                    f_tbmc = String.valueOf(taskField.getValue());
                                    break;
                                }
                            }
                            UAVutil.callUAV(mContext, tuBanKeyValue.get(F_ID),
                                    TextUtils.isEmpty(tuBanKeyValue.get(F_SHAPE1)) ? tuBanKeyValue.get(F_SHAPE) : tuBanKeyValue.get(F_SHAPE1), null,
                                    f_tbmc, null);
                        }
                        else
                        {
                            // A drone result with a view URL, no 3D download URL and the osgb
                            // format opens its view URL with ACTION_VIEW.
                            if (!TextUtils.isEmpty(media.getFlyViewUrl())
                                    && TextUtils.isEmpty(media.get_3DdownLoadUrl()) && "osgb".equals(media.getFlyFormat()))
                            {
                                //用户网页模式查看osgb数据
                                Intent intent1 = new Intent(Intent.ACTION_VIEW);
                                Uri content_url = Uri.parse(media.getFlyViewUrl());
                                intent1.setData(content_url);
                                startActivity(intent1);
                            }
                            else
                            {
                                // Tapping a type 4 entry with a download URL acts on its state. 98
                                // pauses the download and marks it 91. 99, 91 and 92 start or
                                // resume downloading behind the progress dialog. 97 with zip state
                                // 94 opens the 3D page, 95 reports that unzipping is in progress,
                                // and 93 retries the unzip.
                                if (media.getType() == 4 && !TextUtils.isEmpty(media.get_3DdownLoadUrl()))
                                {//下载并展示三维数据
                                    if (media.get_3DdataLoadState() == 98)
                                    {//正在下载中
                                        DownloadManager.pause(media.get_3DdownLoadUrl());
                                        media.set_3DdataLoadState(91);
                                        updataAdapter(media);
                                    }
                                    else if (media.get_3DdataLoadState() == 99 || media.get_3DdataLoadState() == 91
                                            || media.get_3DdataLoadState() == 92)
                                    {//等待下载、下载暂停及下载失败
                                        if (mProgress == null)
                                        {
                                            mProgress = new ProgressDialog(mContext);
                                            mProgress.setCanceledOnTouchOutside(false);
                                            mProgress.setCancelable(false);
                                        }
                                        mProgress.setTitle("请稍后..");
                                        mProgress.show();
                                        downLoadAndShow3D(media);

                                    }
                                    else if (media.get_3DdataLoadState() == 97
                                            && media.get_3DzipState() == 94)
                                    {//解压成功--展示三维数据
                                        ((MainActivity) getActivity()).pageManager
                                                .getConfigTaskPage().hiddenLayout();
                                        ((MainActivity) getActivity()).pageManager
                                                .getFly3DPage().showLayout(media, !TextUtils.isEmpty(tuBanKeyValue.get(F_SHAPE1)) ?
                                                        tuBanKeyValue.get(F_SHAPE1) : tuBanKeyValue.get(F_SHAPE));
                                    }
                                    else if (media.get_3DdataLoadState() == 97
                                            && media.get_3DzipState() == 95)
                                    {//正在解压
                                        ToastUtil.showMsg(mContext, "正在解压,请稍后...");
                                    }
                                    else if (media.get_3DdataLoadState() == 97
                                            && media.get_3DzipState() == 93)
                                    {//解压失败--再次解压
                                        // The retry unzips <id>.rar from _3DTITLE_PATH into the
                                        // folder named by the media id. The mapping callback
                                        // returns destDir only when the zip state reached 94.
                                        i.a(media)
                                                .c(new g<Media, File>()
                                                {
                                                    @Override
                                                    public File apply(Media media)
                                                    {
                                                        File srcFile = new File(SurveyApp._3DTITLE_PATH, media.getId() + ".rar");
                                                        File destDir = new File(SurveyApp._3DTITLE_PATH + File.separator + media.getId());
                                                        unZipFile(srcFile, destDir, media);
                                                        if (media.get_3DzipState() == 94)
                                                        {//解压成功才执行下一步
                                                            return destDir;
                                                        }
                                                        return null;
                                                    }
                                                })
                                                .a(RxJavaUtil.transformerToMain())
                                                .a(new f<File>()
                                                {
                                                    @Override
                                                    public void accept(File file)
                                                    {
                                                        if (file.exists())
                                                        {
                                                            ToastUtil.showMsg(mContext, "可以展示");
                                                        }
                                                    }
                                                }, new f<Throwable>()
                                                {
                                                    @Override
                                                    public void accept(Throwable throwable)
                                                    {
                                                        ToastUtil.showMsg(mContext, "解压失败");
                                                    }
                                                });
                                    }
                                }
                                else
                                {
                                    // Switches to the detail layout and finds the tapped media's
                                    // position in noTakePicMedias by equals. When the media is
                                    // absent, the loop ends at size and index is reset to 0. For
                                    // example, tapping the third pager item gives index 2.
                                    mediasRecycler.setVisibility(View.GONE);
                                    showLayout.setVisibility(View.VISIBLE);
                                    int index = 0;
                                    //查找选择图片的位置，设置当前显示位置
                                    for (index = 0; index < noTakePicMedias.size(); index++)
                                    {
                                        Media nexnow = noTakePicMedias.get(index);
                                        if (nexnow.equals(media))
                                        {
                                            break;
                                        }
                                    }
                                    if (index < noTakePicMedias.size())
                                    {//拿到正确的位置展示
                                        if (viewImgVp != null)
                                        {
                                            viewImgVp.setCurrentItem(index);
                                        }
                                        else
                                        {
                                            index = 0;
                                        }
                                    }
                                    else
                                    {
                                        index = 0;
                                    }

                                    // The detail layout is sized to the panel's current state
                                    // before it is shown.
                                    onScrollChange();

                                    showMedia = media;
                                    // At index 0 only the right arrow shows, and at the last index
                                    // only the left. A single item hides both arrows, and middle
                                    // indices leave them as they were.
                                    if (index == 0)
                                    {
                                        leftImg.setVisibility(View.GONE);
                                        rightImg.setVisibility(View.VISIBLE);
                                    }

                                    if (index == noTakePicMedias.size() - 1)
                                    {
                                        leftImg.setVisibility(View.VISIBLE);
                                        rightImg.setVisibility(View.GONE);

                                        if (index == 0)
                                        {
                                            leftImg.setVisibility(View.GONE);
                                        }
                                    }

                                    // Picks the large-image source. Online preview uses the
                                    // download URL. Otherwise non-drone media use their local path
                                    // when present and type 5 uses its view URL. Everything else
                                    // uses the server path, and type 1 URLs containing "obs" get
                                    // the h_200 resize query.
                                    String url = "";
                                    if (mIsOnlinePreview) {
                                        url = media.getDownloadUrl();
                                        if (media.getType() == 1)
                                        {
                                            if (url.contains("obs"))
                                            {
                                                url += "?x-image-process=image/resize,m_fixed,h_200";
                                            }
                                        }
                                    } else if (media.getType() != 5 && !TextUtils.isEmpty(media.getLocalPath())) {
                                        url = media.getLocalPath();
                                    } else if (media.getType() == 5 && !TextUtils.isEmpty(media.getFlyViewUrl())) {
                                        url = media.getFlyViewUrl();
                                    } else {
                                        url = media.getServerpath();
                                        if (media.getType() == 1)
                                        {
                                            if (url.contains("obs"))
                                            {
                                                url += "?x-image-process=image/resize,m_fixed,h_200";
                                            }
                                        }
                                    }

                                    Glide.with(getActivity())
                                            .load(url)
                                            .apply(new RequestOptions()
                                                        .placeholder(R.drawable.default_pic)
                                                        .error(R.drawable.error_pic))
                                            .into(showImg);
                                    ((MainActivity) getActivity()).pageManager
                                            .getConfigTaskPage()
                                            .setSnapSaveBtVisiable(false);
                                    ((MainActivity) getActivity()).pageManager
                                            .getConfigTaskPage()
                                            .setArrowMSEL(media.getId());
                                    if (showMedia.getType() == 5)
                                    {
                                        ((MainActivity) getActivity()).pageManager
                                                .getConfigTaskPage()
                                                .setBottomActionVisiable(false,false);
                                    }
                                    else
                                    {
                                        ((MainActivity) getActivity()).pageManager
                                                .getConfigTaskPage()
                                                .setBottomActionVisiable(true,true);
                                    }
                                }
                            }
                        }
                    }
                });
            }
        };
        // Each capture entry is added only if the list does not already hold it, so running this
        // again does not duplicate them.
        if (!mIsOnlinePreview) {
            if (!medias.contains(takeMedia))
            {
                medias.add(takeMedia);
            }

            if (!medias.contains(takeMediaAfter))
            {
                medias.add(takeMediaAfter);
            }
        }

        mediaAdapter.a(medias);
        mediasRecycler.setAdapter(mediaAdapter);
    }

    /**
     * 下载并展示三维数据
     */
    private void downLoadAndShow3D(final Media media)
    {
        // Clearing the flag stops the grid binder from restarting this download on its next bind.
        media.setFlyNeedProgrees(false);//设置在详情界面正常加载
        i.a(media)
                .a(new io.reactivex.d.i<Media>()
                {
                    @Override
                    public boolean a(Media media)
                    {
                        // The download needs free external storage of at least three times the
                        // content length, so a 200 MB archive needs 600 MB free. A zero length
                        // throws, and so does too little space. The final error callback shows
                        // that message only while the progress dialog is showing.
                        boolean hasEnoughSpace = false;
                        long size = DownloadManager.getInstance()
                                .getContentLength(media.get_3DdownLoadUrl());
                        long freeSpace = FileUtil.getExtStorageFreeSize();
                        if (size == 0)
                        {
                            throw new IllegalArgumentException("获取文件大小为0");
                        }
                        if (size == 0)
                        {
                            i.a(1)
                                    .b(io.reactivex.a.b.a_2.a())
                                    .b(new f<Integer>()
                                    {
                                        @Override
                                        public void accept(Integer integer)
                                        {
                                            if (mProgress != null && mProgress.isShowing())
                                            {
                                                mProgress.dismiss();
                                            }
                                        }
                                    });
                        }
                        else
                        {
                            if (freeSpace >= 3 * size)
                            {//剩余空间大于文件的3倍
                                // The content length is saved as the total size, which the grid's
                                // percentage and onComplete use.
                                media.set_3DtotalSize(size);
                                dataManager.update3DMediaInfos(media);
                                hasEnoughSpace = true;
                            }
                            else
                            {
                                throw new IllegalArgumentException("剩余存储空间不足");
                            }
                        }
                        return hasEnoughSpace;
                    }
                })
                .b(new g<Media, l<File>>()
                {
                    @Override
                    public l<File> apply(final Media media)
                    {
                        // The archive folder is created if missing, so the download can write
                        // <id>.rar into it.
                        File destDir = new File(SurveyApp._3DTITLE_PATH);
                        if (!destDir.exists())
                        {
                            destDir.mkdirs();
                        }
                        DownloadManager.getInstance()
                                .download(media.get_3DdownLoadUrl(), destDir.getAbsolutePath(),
                                        media.getId() + ".rar", new DownloadListener()
                                                {
                                                    @Override
                                                    public void onComplete()
                                                    {
                                                        // On completion the row becomes 97 with zip state
                                                        // 96, and the downloaded size is set to the total so
                                                        // the percentage reads 100.
                                                        media.set_3DdataLoadState(97);
                                                        media.set_3DzipState(96);
                                                        media.set_3DdownSize(media.get_3DtotalSize());
                                                        dataManager.update3DMediaInfos(media);
                                                        updataAdapter(media);
                                                    }

                                                    @Override
                                                    public void onProgress(int progress, long downloadedLength, long totalByte)
                                                    {
                                                        // Each progress callback schedules the dialog
                                                        // dismissal through a small chain started with the
                                                        // value 1. It then saves state 98 with the
                                                        // downloaded byte count.
                                                        i.a(1)
                                                                .b(io.reactivex.a.b.a_2.a())
                                                                .b(new f<Integer>()
                                                                {
                                                                    @Override
                                                                    public void accept(Integer integer)
                                                                    {
                                                                        if (mProgress != null && mProgress.isShowing())
                                                                        {
                                                                            mProgress.dismiss();
                                                                        }

                                                                    }
                                                                });
                                                        media.set_3DdataLoadState(98);
                                                        media.set_3DdownSize(downloadedLength);
                                                        dataManager.update3DMediaInfos(media);
                                                        updataAdapter(media);
                                                    }

                                                    @Override
                                                    public void onError(Throwable e)
                                                    {
                                                        i.a(1)
                                                                .b(io.reactivex.a.b.a_2.a())
                                                                .b(new f<Integer>()
                                                                {
                                                                    @Override
                                                                    public void accept(Integer integer)
                                                                    {
                                                                        if (mProgress != null && mProgress.isShowing())
                                                                        {
                                                                            mProgress.dismiss();
                                                                        }

                                                                    }
                                                                });
                                                        // Failure saves state 92, which the grid shows as a
                                                        // download error. Tapping the entry again starts a
                                                        // new download.
                                                        media.set_3DdataLoadState(92);
                                                        dataManager.update3DMediaInfos(media);
                                                        updataAdapter(media);
                                                        i.a(new Throwable(e.getMessage()));
                                                    }

                                                    @Override
                                                    public void onPause()
                                                    {
                                                        // Pausing saves state 91, the same state the tap
                                                        // handler sets when it pauses a running download.
                                                        media.set_3DdataLoadState(91);
                                                        dataManager.update3DMediaInfos(media);
                                                        updataAdapter(media);
                                                    }
                                                }
                                );
                        if (media.get_3DdataLoadState() == 97)
                        {//下载成功才执行下一步
                            return i.a(new File(SurveyApp._3DTITLE_PATH, media.getId() + ".rar"));
                        }
                        return null;
                    }
                })
                .a(new io.reactivex.d.i<File>()
                {
                    @Override
                    public boolean a(File file)
                    {
                        // Only an archive that exists and is non-empty is passed on for unzipping.
                        return file.exists() && file.length() > 0;
                    }
                })
                .b(new g<File, l<File>>()
                {
                    @Override
                    public l<File> apply(File file)
                    {
                        //解压
                        File srcFile = file;
                        File destDir = new File(SurveyApp._3DTITLE_PATH + File.separator + media.getId());
                        // The archive is unzipped into the folder named by the media id. The
                        // mapping callback passes destDir on only when unZipFile left the zip
                        // state at 94.
                        unZipFile(srcFile, destDir, media);
                        if (media.get_3DzipState() == 94)
                        {//解压成功才执行下一步
                            return i.a(destDir);
                        }
                        return null;
                    }
                })
                .a(RxJavaUtil.transformerToMain())
                .a(
                        new f<File>()
                        {
                            @Override
                            public void accept(File file)
                            {
                                ToastUtil.showMsg(mContext, "开始展示");
                            }

                        }, new f<Throwable>()
                        {
                            // The failure toast is shown only while the progress dialog is
                            // showing, together with its dismissal.
                            @Override
                            public void accept(Throwable throwable)
                            {
                                if (mProgress != null && mProgress.isShowing())
                                {
                                    mProgress.dismiss();
                                    ToastUtil.showMsg(mContext, "三维数据加载失败：" + throwable.getMessage());
                                }
                            }
                        });

    }

    /**
     * 解压三维数据文件
     */
    private void unZipFile(File srcFile, final File destDir, final Media media)
    {
        if (srcFile.getName().endsWith(".rar"))
        {
            ZipUtils.UnRarFolder(srcFile.getAbsolutePath(), destDir.getAbsolutePath(), new IUnZipProgress()
            {
                @Override
                public void onFail(Exception e)
                {
                    media.set_3DzipState(93);
                    dataManager.update3DMediaInfos(media);
                    updataAdapter(media);
                    i.a(new Throwable(e.getMessage()));
                }

                @Override
                public void onProgress(long current, long total)
                {
                    media.set_3DzipState(95);
                    dataManager.update3DMediaInfos(media);
                    updataAdapter(media);
                }

                @Override
                public void onStart(long total)
                {
                    media.set_3DzipState(95);
                    dataManager.update3DMediaInfos(media);
                    updataAdapter(media);
                }

                @Override
                public void onSuccess()
                {
                    media.set_3DzipState(94);
                    media.set_3dUnzipPath(destDir.getAbsolutePath());
                    dataManager.update3DMediaInfos(media);
                    updataAdapter(media);
                }
            });
        }
        else if (srcFile.getName().endsWith(".zip"))
        {
            ZipUtils.UnZipFolder(srcFile.getAbsolutePath(), destDir.getAbsolutePath(), new IUnZipProgress()
            {
                @Override
                public void onFail(Exception e)
                {
                    media.set_3DzipState(93);
                    dataManager.update3DMediaInfos(media);
                    updataAdapter(media);
                }

                @Override
                public void onProgress(long current, long total)
                {
                    media.set_3DzipState(95);
                    dataManager.update3DMediaInfos(media);
                    updataAdapter(media);
                }

                @Override
                public void onStart(long total)
                {
                    media.set_3DzipState(95);
                    dataManager.update3DMediaInfos(media);
                    updataAdapter(media);
                }

                @Override
                public void onSuccess()
                {
                    media.set_3DzipState(94);
                    media.set_3dUnzipPath(destDir.getAbsolutePath());
                    dataManager.update3DMediaInfos(media);
                    updataAdapter(media);
                }
            });
        }
    }

    /**
     * 初始化ViewPager数据
     */
    private void initPagerAdapter()
    {
        if (photoAdapter == null)
        {
            photoAdapter = new ConfigTaskPhotoFragment.PhotoPagerAdapter(noTakePicMedias);
            viewImgVp.setAdapter(photoAdapter);

            viewImgVp.addOnPageChangeListener(new ViewPager.e()
            {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
                {

                }

                @Override
                public void onPageSelected(int position)
                {
                    // The selected position indexes noTakePicMedias, so that list must match the
                    // current adapter's items. The page is then told the media id, and type 5
                    // hides the bottom actions.
                    showMedia = noTakePicMedias.get(position);
                    Log.i("haha", "onPageSelected: " + showMedia.getId());
                    ((MainActivity) getActivity()).pageManager
                            .getConfigTaskPage()
                            .setArrowMSEL(showMedia.getId());
                    if (showMedia.getType() == 5)
                    {
                        ((MainActivity) getActivity()).pageManager
                                .getConfigTaskPage()
                                .setBottomActionVisiable(false,false);
                    }
                    else
                    {
                        ((MainActivity) getActivity()).pageManager
                                .getConfigTaskPage()
                                .setBottomActionVisiable(true,true);
                    }
                    // With four items, position 0 shows only the right arrow, 3 only the left, and
                    // 1 and 2 show both. With a single item, position 0 still shows the right
                    // arrow.
                    if (position == 0)
                    {
                        leftImg.setVisibility(View.GONE);
                        rightImg.setVisibility(View.VISIBLE);
                    }
                    else
                    {
                        if (position == noTakePicMedias.size() - 1)
                        {
                            rightImg.setVisibility(View.GONE);
                            leftImg.setVisibility(View.VISIBLE);
                        }
                        else
                        {
                            leftImg.setVisibility(View.VISIBLE);
                            rightImg.setVisibility(View.VISIBLE);
                        }
                    }
                }

                @Override
                public void onPageScrollStateChanged(int state)
                {

                }
            });
        }
    }

    /**
     * 相册大图浏览
     */
    class PhotoPagerAdapter extends PagerAdapter
    {
        private List<Media> items;

        public PhotoPagerAdapter(List<Media> items)
        {
            this.items = items;
        }

        @Override
        public int getCount()
        {
            // A null list counts as zero pages.
            return items == null ? 0 : items.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object)
        {
            // instantiateItem returns the page view itself, so a page matches its key by identity.
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object)
        {
            container.removeView((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position)
        {
            final View view;
            final Media media = items.get(position);
            if (media.getType() == 1)
            {
                view = LayoutInflater.from(mContext).inflate(R.layout.item_pager_type_photo_layout, null);
                PhotoView photoView = (PhotoView) view.findViewById(R.id.photo_view);

                TextView saveImg = view.findViewById(R.id.save_img);

                // Online and server URLs containing "obs" get the h_200 resize query. The save
                // button appears only for the server case, labelled with getMediaSize in K. A
                // local path or online preview hides it.
                String url;
                if (mIsOnlinePreview)
                {
                    url = media.getDownloadUrl();
                    if (url.contains("obs"))
                    {
                        url += "?x-image-process=image/resize,m_fixed,h_200";
                    }
                    saveImg.setVisibility(View.GONE);
                }
                else
                {
                    if (!TextUtils.isEmpty(media.getLocalPath()))
                    {
                        url = media.getLocalPath();
                        saveImg.setVisibility(View.GONE);
                    }
                    else
                    {
                        url = media.getServerpath();
                        if (url.contains("obs"))
                        {
                            url += "?x-image-process=image/resize,m_fixed,h_200";
                        }
                        saveImg.setVisibility(View.VISIBLE);
                        saveImg.setText("查看原图（" + media.getMediaSize() + "K）");
                    }
                }

                saveImg.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        // The button downloads the original of showMedia, the item currently
                        // shown, and not necessarily the item this page was built for.
                        saveOrgImg(v);
                    }
                });
                Glide.with(getActivity())
                        .load(url)
                        .apply(new RequestOptions()
                                .placeholder(R.drawable.default_pic)
                                .error(R.drawable.error_pic))
                        .into(photoView);
                container.addView(view);
            }
            else if (media.getType() == 5)
            {//2D无人机图片
                final PhotoView photoView = new PhotoView(mContext);
                // A missing view URL leaves downUrl null, and the error image is configured for
                // that case.
                String downUrl = null;
                if (!TextUtils.isEmpty(media.getFlyViewUrl()))
                {
                    downUrl = media.getFlyViewUrl();
                }
                Glide.with(getActivity())
                        .load(downUrl)
                        .apply(new RequestOptions()
                                .placeholder(R.drawable.default_pic)
                                .error(R.drawable.error_pic))
                        .into(photoView);
                container.addView(photoView);
                view = photoView;
            }
            else if (media.getType() == 2)
            {
                view = LayoutInflater.from(getActivity()).inflate(R.layout.item_video, null);
                TxVideoPlayerController mController;
                //播放器
                NiceVideoPlayer mNiceVideoPlayer = view.findViewById(R.id.nice_video_player);
                //初始化控制器
                mController = new TxVideoPlayerController(getActivity());
                mController.setTitle("视频");
                String url;
                mController.setLenght(media.getTimeLength());
                final String mediaId = media.getId();
                // Playback position is sent to updateVideoMSEL only while the detail layout is
                // visible and this page's position is the current item.
                mController.setVideoPlayProgressListener(new VideoPlayProgressListener()
                {
                    @Override
                    public void progress(int pos)
                    {
                        if (showLayout.getVisibility() != View.GONE)
                        {
                            if (viewImgVp.getCurrentItem() == position)
                            {
                                ((MainActivity) getActivity()).pageManager
                                        .getConfigTaskPage()
                                        .updateVideoMSEL(mediaId, pos);
                            }
                        }
                    }
                });
                // The video source follows the same order as for photos: the download URL when
                // online, otherwise the local path, else the server path. No resize query is
                // added.
                if (mIsOnlinePreview)
                {
                    url = media.getDownloadUrl();
                }
                else
                {
                    if (!TextUtils.isEmpty(media.getLocalPath()))
                    {
                        //下载到本地
                        url = media.getLocalPath();
                    }
                    else
                    {
                        url = media.getServerpath();
                    }
                }
                // Loads the same URL into the controller's image view as a cover, with the default
                // picture as placeholder.
                Glide.with(getActivity())
                        .load(url)
                        .apply(new RequestOptions()
                                .placeholder(R.drawable.default_pic))
                        .into(mController.imageView());
                mNiceVideoPlayer.setController(mController);
                mNiceVideoPlayer.setUp(mApp, url, null);
                container.addView(view);
            }
            else
            {
                view = null;
            }
            return view;
        }

    }

    //保存高清图
    private void saveOrgImg(final View view)
    {
        // Nothing runs while logged in offline or without a network, and each case shows its own
        // message.
        if (!mApp.isOnlineLogin())
        {
            ToastUtil.showMsg(mContext, "离线登录状态，不支持使用该功能!");
        }
        else if (!ConnectUtil.isNetworkConnected(mContext))
        {
            ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
        }
        else
        {
            // The button is hidden while downloading and shown again on either failure path.
            view.setVisibility(View.GONE);
            // showMedia is captured first, so a later page change does not redirect the download
            // or the list updates.
            final Media target = showMedia;
            ThreadUtil.runOnSubThreadC(new Runnable()
            {
                @Override
                public void run()
                {
                    String dirPath = SurveyApp.USER_PATH + File.separator + "gallery" + File.separator
                            + "media" + File.separator + target.getGalleryOrDailyTaskId();
                    String ext = "";
                    switch (target.getType())
                    {
                        case 2:
                            ext = ".mp4";
                            break;
                        case 3:
                            ext = ".mp3";
                            break;
                        default:
                            ext = ".jpg";
                            break;
                    }
                    String fileName = target.getGalleryOrDailyTaskId() + "_" + System.currentTimeMillis() + ext;

                    if (SurveyLogic.downloadFile(target.getServerpath(), fileName, dirPath, error))
                    {
                        target.setLocalPath(dirPath + File.separator + fileName);
                        if (dataManager.insertMedia(target, error))
                        {
                            ThreadUtil.runOnUiThread(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    // Matching uses the id rather than the object, and only the
                                    // first match in each list is updated. The adapters are then
                                    // notified so the local path is used from then on.
                                    for (Media media : medias)
                                    {
                                        if (target.getId().equals(media.getId()))
                                        {
                                            media.setLocalPath(target.getLocalPath());
                                            break;
                                        }
                                    }
                                    for (Media media : noTakePicMedias)
                                    {
                                        if (target.getId().equals(media.getId()))
                                        {
                                            media.setLocalPath(target.getLocalPath());
                                            break;
                                        }
                                    }
                                    mediaAdapter.notifyDataSetChanged();
                                    photoAdapter.notifyDataSetChanged();
                                    ToastUtil.showMsgInCenterLong(mContext, "下载成功！");
                                }
                            });
                        }
                        else
                        {
                            ThreadUtil.runOnUiThread(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    ToastUtil.showMsgInCenterLong(mContext, "保存失败！" + error.toString());
                                    view.setVisibility(View.VISIBLE);
                                }
                            });
                        }
                    }
                    else
                    {
                        ThreadUtil.runOnUiThread(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                ToastUtil.showMsgInCenterLong(mContext, "下载失败！" + error.toString());
                                view.setVisibility(View.VISIBLE);
                            }
                        });
                    }
                }
            });
        }
    }

    /**
     * 录音权限被取消时调用
     */
    @PermissionCancel(rquestCode = 12)
    public void videoCancel()
    {
        ToastUtil.showMsg(mContext, "请打开该权限,否则无法进行录制视频!");
    }

    /**
     * 拍照权限被取消时调用
     */
    @PermissionCancel(rquestCode = 122)
    public void onTakeMediaPermissionCancel()
    {
        ToastUtil.showMsg(mContext, "请在设置中打开拍照权限，否则该功能无法使用！");
    }

    /**
     * 更新适配器
     */
    private void updataAdapter(final Media media)
    {
        i
                .a(media).

                        b(io.reactivex.a.b.a_2.a())
                .b(
                        new f<Media>()
                {
                    @Override
                    public void accept(Media media)
                    {
                        //更新相册数据
                        if (mediaAdapter != null && mediaAdapter.a() != null)
                        {
                            List list = mediaAdapter.a();
                            if (list.contains(media))
                            {
                                mediaAdapter.notifyDataSetChanged();
                                return;
                            }
                            else
                            {
                                for (Object mediaObj : list)
                                {
                                    Media nexnow = (Media) mediaObj;
                                    if (nexnow.getId().equals(media.getId()))
                                    {
                                        int index = list.indexOf(mediaObj);
                                        mediaAdapter.notifyDataSetChanged();
                                        return;
                                    }
                                }
                            }
                        }
                    }
                });
    }


}
