package com.garralin.cloudquery_leader.gallery.quicksnap;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;
import com.garralin.cloudquery_leader.BaseLayout;
import com.garralin.cloudquery_leader.MainActivity;
import com.garralin.cloudquery_leader.app.PubDef;
import com.garralin.cloudquery_leader.cloud.CloudServiceDetailMgr;
import com.garralin.cloudquery_leader.cloud.CloudVipDetailNewMgr;
import com.garralin.cloudquery_leader.dailytask.DailyTaskPrjTbDetailMgr;
import com.garralin.cloudquery_leader.dailytask.fragment.base.BaseFragment;
import com.garralin.cloudquery_leader.gallery.bean.Gallery;
import com.garralin.cloudquery_leader.gallery.bean.Media;
import com.garralin.cloudquery_leader.gallery.bean.OperRecord;
import com.garralin.cloudquery_leader.gallery.quicksnap.fragment.ExternalSituationFragment;
import com.garralin.cloudquery_leader.gallery.quicksnap.fragment.GalleryJbxxFragment;
import com.garralin.cloudquery_leader.gallery.quicksnap.fragment.RealPhotoFragment;
import com.garralin.cloudquery_leader.gallery.record.AudioRecordButton;
import com.garralin.cloudquery_leader.permission.annotation.Permission;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.ConnectUtil;
import com.garralin.cloudquery_leader.util.DensityUtil;
import com.garralin.cloudquery_leader.util.GCJ02Util;
import com.garralin.cloudquery_leader.util.MapUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.cloudquery_leader.util.ViewUtil;
import com.garralin.cloudquery_leader.view.DataExportDialog;
import com.garralin.cloudquery_leader.widget.scroll.ScrollLayout;
import com.garralin.mobile.core.MapBounds;
import com.garralin.mobile.core.MapPos;
import com.garralin.mobile.core.ScreenBounds;
import com.garralin.mobile.core.ScreenPos;
import com.garralin.mobile.projections.Projection;

import app.db2.TaskDao;
import app.db2.UptmpDbManager;

import garralin.tdtlibrary.util.GeoPoint;

import h8.l_2;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import l8.g_2;

import netdisk.api.FileInfo;

/**
 * Describe: 快拍详情
 */
public class SnapDetailMgr extends BaseLayout implements View.OnClickListener, BaseFragment.OnKeyBoardLister {
    Gallery gallery;
    StringBuffer error = new StringBuffer();

    private boolean isNeedSave;//是否需要保存
    private Projection m_proj;
    private int maxOffset;
    //scroll layout
    private ViewGroup snapDetailLayout;
    private ScrollLayout scrollLayout;
    private GalleryJbxxFragment jbxxFragment;//基础信息
    private RealPhotoFragment photoFragment;//外业照片
    private ExternalSituationFragment situationFragment;
    private AudioRecordButton audioRecordBt;//按住说话录音按钮
    private boolean fromPhoto;//来源于拍照
    private boolean plotAreaChange;//标绘、 测量面积是否变化
    private boolean mIsDeleted = false;           //看你是否删除了快拍图斑

    DataExportDialog uploadDialog;
    private int handledLocalRecordNum = 0;//处理成功的个数
    private int totalLocalRecordNum = 0;//需要处理的总共个数

    /**
     * Local edits are saved first, so they are kept even when the online-login or network check
     * below stops the sync.
     */
    private void sync() {
        if (isNeedSave) {
            // Unlike backBtnClick, a change in the basic-info fragment alone does not trigger a
            // save here.
            if (photoFragment.checkChange() || situationFragment.checkChange() || plotAreaChange) {
                //信息保存
                situationFragment.save(gallery);

                boolean isSaved;
                if (TaskDao.getInstance(mContext).hasGalleryInDb(gallery.getId(), error)) {
                    //DB更新
                    if (situationFragment.checkChangeWithoutAudio() || plotAreaChange) {
                        boolean isNotSyn = true;
                        // Type 908 is saved with task state 1 and isNotSyn false. Every other type
                        // is saved with isNotSyn true.
                        if (gallery.getGalleryType() == 908) {
                            gallery.setTaskState(1);
                            isNotSyn = false;
                        }
                        isSaved = TaskDao.getInstance(mContext).saveOrUpdateGallery(gallery, isNotSyn, error);
                    } else {
                        isSaved = true;
                    }
                } else {
                    boolean isNotSyn = true;
                    if (gallery.getGalleryType() == 908) {
                        gallery.setTaskState(1);
                        isNotSyn = false;
                    }
                    //DB插入
                    isSaved = TaskDao.getInstance(mContext).saveOrUpdateGallery(gallery, isNotSyn, error);
                }
                if (!isSaved) {
                    Toast.makeText(mContext, error.toString(), Toast.LENGTH_SHORT).show();
                } else if (!TaskDao.getInstance(mContext).updateLastModifyTimeById(gallery.getBizid(), gallery.getId(),
                        String.valueOf(System.currentTimeMillis()), error)) {
                    Log.e("haha", "backBtnClick: " + error);
                }
                situationFragment.setOrginGallery(gallery);
                photoFragment.resetChange();
                situationFragment.saveOk();
                // The apply flag is cleared after every save attempt, whether or not the save
                // succeeded.
                if (!TaskDao.getInstance(mContext).updateIsApplyById(gallery.getId(), false, error)) {
                    Toast.makeText(mContext, error.toString(), Toast.LENGTH_SHORT).show();
                }
            } else {
                //重复上传
                if (!TaskDao.getInstance(mContext.getApplicationContext()).isGalleryExist(gallery.getId(), error)) {
                    ToastUtil.showMsgInCenterLong(mContext, "新增云调查请修改信息后同步");
                    return;
                }
            }
        }

        //判断网络条件
        if (!mApp.isOnlineLogin()) {
            ToastUtil.showMsg(mContext, "离线登录状态，不支持使用该功能!");
            return;
        }

        if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
            return;
        }

        // The dialog is created once and then reused. Its settings are reapplied on every sync.
        if (uploadDialog == null) {
            uploadDialog = new DataExportDialog(mContext);
        }
        uploadDialog.setShowTitleBar(false);
        uploadDialog.setUploading(true);
        uploadDialog.setCancelable(false);
        uploadDialog.setCanceledOnTouchOutside(false);
        uploadDialog.setMaxProgress(1000);
        uploadDialog.setIntFormat(new DecimalFormat("#0.0"));
        uploadDialog.show();
        uploadDialog.setDescriptionText("数据同步中...");
        uploadDialog.updateProgress(0, 100);
        final StringBuffer buffer = new StringBuffer();
        // The last sync time is read into buffer and handed to the incremental sync. A failed read
        // ends the sync through synFailed.
        if (!TaskDao.getInstance(mContext).getLastSynTime(buffer, gallery.getId(), error)) {
            Log.e("haha", "sync: " + String.valueOf(error));
            synFailed("同步失败：" + error);
            return;
        }
        synIncrement2(buffer.toString());
    }

    private void uploadSync(List<String> downloadimgs) throws Exception {

        final StringBuffer buffer = new StringBuffer();
        if (CollectionUtil.isNotEmpty(downloadimgs)) {
            for (String objid : downloadimgs) {
                // Downloaded ids are joined with commas, so ["a","b"] gives "a,b". A null or empty
                // list leaves the buffer empty.
                if (buffer.length() > 0) {
                    buffer.append(",");
                }
                buffer.append(objid);
            }
        }

        //获取本地变化的操作记录
        final List<OperRecord> localRecords = new ArrayList<>();
        if (!TaskDao.getInstance(mContext).getGalleryOperRecordFromDb(gallery.getId(), localRecords, error)) {
            Log.e("haha", "uploadSync: " + String.valueOf(error));
            throw new Exception(error.toString());
        }

        if (localRecords.size() != 0) {
            Iterator<OperRecord> iterator = localRecords.iterator();
            while (iterator.hasNext()) {
                OperRecord record = iterator.next();
                Media media = new Media();
                // If the media lookup fails for any record, the whole sync stops before anything
                // is uploaded.
                if (!TaskDao.getInstance(mContext).queryMediaById(record.getObjId(), record.getParentObjId(), media, error)) {
                    Log.e("haha", "uploadSync: " + String.valueOf(error));
                    throw new Exception(error.toString());
                }
                if (media.getType() == 5 ||
                        media.getType() == 4) {
                    totalLocalRecordNum--;
                    iterator.remove();
                }
            }
        }
        // The total is counted after records whose media type is 4 or 5 have been removed. Only
        // the records left in the list count toward completion.
        totalLocalRecordNum = localRecords.size();
        // This is reset on every call so that a count left from an earlier sync cannot reach the
        // new total early.
        handledLocalRecordNum = 0;

        //case1. 本地无变化，直接完成同步
        if (totalLocalRecordNum == 0) {
            // With no local changes, progress jumps straight to 90 and the finishing step runs
            // without uploading anything.
            uploadDialog.updateProgress(90, 100);
            afterHandleLocalRecords(buffer, localRecords);
            return;
        }

        //case2. 有本地变化，上传附件
        final FileInfo fileInfo = new FileInfo();
        final boolean[] isAllUploadSuc = {false};
        l_2.r(localRecords).i(new g_2<OperRecord>() {
            @Override
            public void accept(OperRecord operRecord) throws Exception {
                Log.i("haha", "uploadSync doOnNext: " + operRecord.getId());
                // Only records with object type 3 and operation type 1 upload a file. Other
                // records upload nothing here.
                if (operRecord.getObjType() == 3) {
                    if (operRecord.getOperType() == 1) {
                        Media media = new Media();
                        if (!TaskDao.getInstance(mContext).queryMediaById(
                                operRecord.getObjId(), operRecord.getParentObjId(), media, error)) {
                            Log.e("haha", "uploadSync: " + String.valueOf(error));
                            throw new Exception(error.toString());
                        } else {
                            // Media with an empty id uploads nothing. Media with an id must have a
                            // non-empty local path and an existing file; otherwise an exception is
                            // thrown instead of skipping the record.
                            if (!TextUtils.isEmpty(media.getId())) {
                                if (TextUtils.isEmpty(media.getLocalPath())) {
                                    throw new Exception("文件路径为空");
                                }
                                File mediaFile = new File(media.getLocalPath());
                                if (!mediaFile.exists()) {
                                    throw new Exception("多媒体文件不存在");
                                }

                                //上传附件
                                UptmpDbManager.getInstance(mContext).uploadOperMedia(mApp, media, operRecord);
                            }
                        }
                    }
                }
            }
        }).G(q8.a_2.b()).x(j8.a_2.a()).D(new g_2<OperRecord>() {
            @Override
            public void accept(OperRecord operRecord) throws Exception {
                Log.i("haha", "uploadSync subscribe: " + operRecord.getId());
                if (totalLocalRecordNum == 0) {
                    uploadDialog.updateProgress(90, 100);
                } else {
                    handledLocalRecordNum++;
                    // Progress runs from 50 to 90 as records finish. With 4 records, the first
                    // gives (0.4*1/4+0.5)*100 = 60 and the last gives (0.4*4/4+0.5)*100 = 90.
                    uploadDialog.updateProgress((int) ((0.4f * handledLocalRecordNum / totalLocalRecordNum + 0.5f) * 100), 100);
                }
                // The finishing step runs only when the handled count equals the total, which is
                // once, after the last counted record.
                if (handledLocalRecordNum == totalLocalRecordNum) {
                    afterHandleLocalRecords(buffer, localRecords);
                }
            }
        }, new g_2<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                Log.e("haha", "uploadSync subscribe: " + throwable.getMessage());
                synFailed("同步失败：" + throwable.getMessage());
            }
        });
    }

    private void zoomToBound(ArrayList<GeoPoint> geoPoints) {
        ArrayList<GeoPoint> gps84 = new ArrayList<>();
        // When is_gcj02 is set, gps84 holds the points converted to GCJ-02. Otherwise it is the
        // same list object as the argument.
        if (mApp.is_gcj02) {
            for (GeoPoint geoPoint : geoPoints) {
                GeoPoint gps = GCJ02Util.gps84ToGcj02Geo(geoPoint);
                gps84.add(gps);
            }
        } else {
            gps84 = geoPoints;
        }
        MapBounds mBound = MapUtil.getMapBounds(m_proj, gps84);
        ScreenPos topL = new ScreenPos(0, DensityUtil.getStatusBarHeight(mContext));
        // The fit area leaves out the status bar at the top and scrollLayout.maxOffset plus 90dp
        // at the bottom.
        ScreenPos bottomR = new ScreenPos(DensityUtil.getScreenWidth(mContext), DensityUtil.getScreenHeight(mContext) - scrollLayout.maxOffset - DensityUtil.dip2px(mContext, 90));
        ScreenBounds sBound = new ScreenBounds(topL, bottomR);
        ((MainActivity) mContext).getMapView().moveToFitBounds(mBound, sBound, false, 0.5f);
    }

    private void zoomToCenter(GeoPoint center, float zoom) {
        ((MainActivity) mContext).getMapView().setZoom(zoom, 0);

        ScreenPos topL = new ScreenPos(0, DensityUtil.getStatusBarHeight(mContext));
        // This bottom edge uses this class's maxOffset minus 44dp, not the scrollLayout offset
        // that zoomToBound uses.
        ScreenPos bottomR = new ScreenPos(DensityUtil.getScreenWidth(mContext), DensityUtil.getScreenHeight(mContext) - (maxOffset - DensityUtil.dip2px(mContext, 44)));

        MapPos leftBottom = ((MainActivity) mContext).getMapView().screenToMap(topL);
        MapPos rightTop = ((MainActivity) mContext).getMapView().screenToMap(bottomR);

        GeoPoint left = PubDef.getGeoPointFromPosOnMap(m_proj, leftBottom);
        GeoPoint right = PubDef.getGeoPointFromPosOnMap(m_proj, rightTop);
        // Two corners are placed around the center at half the visible span in each direction, and
        // zoomToBound then fits to them. A latitude span of 2,000,000 E6 units gives the center
        // plus and minus 1,000,000, which is one degree on each side.
        GeoPoint top = new GeoPoint(center.getLatitudeE6() + Math.abs(right.getLatitudeE6() - left.getLatitudeE6()) / 2, center.getLongitudeE6() - Math.abs(right.getLongitudeE6() - left.getLongitudeE6()) / 2);
        GeoPoint bottom = new GeoPoint(center.getLatitudeE6() - Math.abs(right.getLatitudeE6() - left.getLatitudeE6()) / 2, center.getLongitudeE6() + Math.abs(right.getLongitudeE6() - left.getLongitudeE6()) / 2);

        ArrayList<GeoPoint> geoPoints = new ArrayList<GeoPoint>();
        geoPoints.add(top);
        geoPoints.add(bottom);
        zoomToBound(geoPoints);
    }

    @Override
    protected void addLayout() {
        // The view is built only once. Later calls re-add it if it is detached, or just make it
        // visible.
        if (!ViewUtil.checkViewAdded(mUiContainer, snapDetailLayout)) {
            if (snapDetailLayout == null) {
                initUI();
            }
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.MATCH_PARENT);
            mUiContainer.addView(snapDetailLayout, params);
        } else {
            snapDetailLayout.setVisibility(View.VISIBLE);
        }
        ((MainActivity) mContext).setLayoutVisibility(false, false, false, false, false, false, false, false, false, false);
    }

    @Override
    public void backBtnClick() {
        // The soft keyboard is hidden before the layout is torn down.
        InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(((Activity) mContext).getWindow().getDecorView().getWindowToken(), 0);
        // A deleted gallery is processed in a transaction, and its pending edits are not saved.
        if (mIsDeleted) {
            if (!TaskDao.getInstance(mContext).processInTransaction(gallery.getId(), error)) {
                Log.e("haha", "snap detail : " + error);
            }

            if (fromPhoto) {
                ((MainActivity) mContext).showDefaultLayout();
            }
        } else {
            if (isNeedSave) {
                if (jbxxFragment.checkChange() || photoFragment.checkChange() || situationFragment.checkChange() || plotAreaChange) {
                    //信息保存
                    situationFragment.save(gallery);

                    boolean isSaved;
                    if (TaskDao.getInstance(mContext).hasGalleryInDb(gallery.getId(), error)) {
                        //DB更新
                        if (situationFragment.checkChangeWithoutAudio() || plotAreaChange) {
                            boolean isNotSync = true;
                            if (gallery.getGalleryType() == 908) {
                                gallery.setTaskState(1);
                                isNotSync = false;
                            }
                            isSaved = TaskDao.getInstance(mContext).saveOrUpdateGallery(gallery, isNotSync, error);
                        } else {
                            isSaved = true;
                        }
                    } else {
                        boolean isNotSync = true;
                        if (gallery.getGalleryType() == 908) {
                            gallery.setTaskState(1);
                            isNotSync = false;
                        }
                        //DB插入
                        isSaved = TaskDao.getInstance(mContext).saveOrUpdateGallery(gallery, isNotSync, error);
                    }
                    if (!isSaved) {
                        Toast.makeText(mContext, error.toString(), Toast.LENGTH_SHORT).show();
                    } else if (!TaskDao.getInstance(mContext).updateLastModifyTimeById(gallery.getBizid(), gallery.getId(),
                            String.valueOf(System.currentTimeMillis()), error)) {
                        Log.e("haha", "backBtnClick: " + error);
                    }

                    jbxxFragment.setOriginGallery(gallery);
                    situationFragment.setOrginGallery(gallery);
                    photoFragment.resetChange();
                    if (!TaskDao.getInstance(mContext).updateIsApplyById(gallery.getId(), false, error)) {
                        Toast.makeText(mContext, error.toString(), Toast.LENGTH_SHORT).show();
                    }
                    // Only the back path refreshes the list data after saving.
                    refreshListDatas();
                    if (fromPhoto) {
                        ((MainActivity) mContext).showDefaultLayout();
                    }
                } else {
                    if (fromPhoto) {
                        ((MainActivity) mContext).showDefaultLayout();
                    }
                }
            } else {
                if (fromPhoto) {
                    ((MainActivity) mContext).showDefaultLayout();
                }
            }
        }
        // destroyLayout and super.backBtnClick run before the stack check, so the last stack entry
        // below is the layout being returned to.
        destroyLayout();
        super.backBtnClick();

        ((MainActivity) mContext).showDefaultLayout();
        ((MainActivity) mContext).hideBottomBar();
        // An empty stack shows the default layout again and sets map state 6.
        if (mUiMgr.getLayoutStack().size() == 0) {
            ((MainActivity) mContext).showDefaultLayout();
            ((MainActivity) mContext).getMapMgr().setStateShow(6);
        } else if (mUiMgr.getLayoutStack().size() != 0) {
            List<BaseLayout> list = mUiMgr.getLayoutStack();
            // For the three detail layout types checked below, the bottom navigation stays hidden
            // when they become visible again.
            BaseLayout layout = list.get(list.size() - 1);
            if (layout instanceof CloudServiceDetailMgr) {     //返回了智慧服务详情，隐藏下面导航栏
                ((MainActivity) mContext).setLayoutVisibility(false, false, false, false, false, false, false, false, false, false);
            } else if (layout instanceof CloudVipDetailNewMgr) {        //返回了专家详情，隐藏下面导航栏
                ((MainActivity) mContext).setLayoutVisibility(false, false, false, false, false, false, false, false, false, false);
            } else if (layout instanceof DailyTaskPrjTbDetailMgr) {
                ((MainActivity) mContext).setLayoutVisibility(false, false, false, false, false, false, false, false, false, false);
            }
        }
    }

    /**
     * This performs the same local save as the start of sync, with no network check and no upload.
     */
    public void beforeSnapToTaskSave() {
        if (isNeedSave) {
            if (photoFragment.checkChange() || situationFragment.checkChange() || plotAreaChange) {
                //信息保存
                situationFragment.save(gallery);

                boolean isSaved;
                if (TaskDao.getInstance(mContext).hasGalleryInDb(gallery.getId(), error)) {
                    //DB更新
                    if (situationFragment.checkChangeWithoutAudio() || plotAreaChange) {
                        boolean isNotSyn = true;
                        if (gallery.getGalleryType() == 908) {
                            gallery.setTaskState(1);
                            isNotSyn = false;
                        }
                        isSaved = TaskDao.getInstance(mContext).saveOrUpdateGallery(gallery, isNotSyn, error);
                    } else {
                        isSaved = true;
                    }
                } else {
                    boolean isNotSyn = true;
                    if (gallery.getGalleryType() == 908) {
                        gallery.setTaskState(1);
                        isNotSyn = false;
                    }
                    //DB插入
                    isSaved = TaskDao.getInstance(mContext).saveOrUpdateGallery(gallery, isNotSyn, error);
                }
                if (!isSaved) {
                    Toast.makeText(mContext, error.toString(), Toast.LENGTH_SHORT).show();
                } else if (!TaskDao.getInstance(mContext).updateLastModifyTimeById(gallery.getBizid(), gallery.getId(),
                        String.valueOf(System.currentTimeMillis()), error)) {
                    Log.e("haha", "backBtnClick: " + error);
                }
                situationFragment.setOrginGallery(gallery);
                photoFragment.resetChange();
                situationFragment.saveOk();
                if (!TaskDao.getInstance(mContext).updateIsApplyById(gallery.getId(), false, error)) {
                    Toast.makeText(mContext, error.toString(), Toast.LENGTH_SHORT).show();
                }
            } else {
                //重复上传
                if (!TaskDao.getInstance(mContext.getApplicationContext()).isGalleryExist(gallery.getId(), error)) {
                    ToastUtil.showMsgInCenterLong(mContext, "新增云调查请修改信息后同步");
                    return;
                }
            }
        }
    }

    @Permission(value = Manifest.permission.RECORD_AUDIO, requestCode = 12)
    public void checkAudioRecordPermission() {
        // The flag is set only when the button reports that it does not yet have record
        // permission.
        if (!audioRecordBt.hasRecordPermission()) {
            audioRecordBt.setHasRecordPromission(true);
        }
    }
}
