package com.garralin.cloudquery_leader.gallery.quicksnap;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;
import com.garralin.cloudquery_leader.BaseLayout;
import com.garralin.cloudquery_leader.MainActivity;
import com.garralin.cloudquery_leader.MgrRegistry;
import com.garralin.cloudquery_leader.app.GwJSONObject;
import com.garralin.cloudquery_leader.app.SurveyApp;
import com.garralin.cloudquery_leader.app.SurveyLogic;
import com.garralin.cloudquery_leader.cloud.bean.CloudService;
import com.garralin.cloudquery_leader.cloud.bean.Constant;
import com.garralin.cloudquery_leader.cloud.db.CloudDbManager;
import com.garralin.cloudquery_leader.dailytask.fragment.base.BaseFragment;
import com.garralin.cloudquery_leader.gallery.bean.Gallery;
import com.garralin.cloudquery_leader.gallery.bean.Media;
import com.garralin.cloudquery_leader.gallery.bean.OperRecord;
import com.garralin.cloudquery_leader.gallery.quicksnap.fragment.ExternalSituationFragment;
import com.garralin.cloudquery_leader.gallery.quicksnap.fragment.GalleryJbxxFragment;
import com.garralin.cloudquery_leader.gallery.quicksnap.fragment.RealPhotoFragment;
import com.garralin.cloudquery_leader.gallery.record.AudioRecordButton;
import com.garralin.cloudquery_leader.net.OkhttpUtils;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.GpsUtils;
import com.garralin.cloudquery_leader.util.ThreadUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.cloudquery_leader.view.OnInterceptFramLayout;
import com.garralin.cloudquery_leader.view.DataExportDialog;
import com.garralin.cloudquery_leader.widget.scroll.ScrollLayout;
import com.garralin.cloudquery_leader.workmate.db.ChatDbManager;
import com.garralin.mobile.datasources.LocalVectorDataSource;
import com.garralin.mobile.layers.VectorLayer;
import com.garralin.mobile.projections.Projection;
import com.garralin.mobile.vectorelements.Marker;
import com.garralin.mobile.vectorelements.Polygon;

import garralin.tdtlibrary.util.GeoPoint;

import io.reactivex.disposables.Disposable;

import java.io.File;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.concurrent.TimeUnit;
import app.location2.LocationOverlay;

import rxfunction.Consumer2;

import app.dialog.SuccessDialog;
import org.json.JSONObject;

import app.db2.OperRecordDb;
import app.db2.TaskDao;

import rx.RxObservable;
import rxmain.SchedulerProvider;
import rxworker.BackgroundSchedulers;

/**
 * Snap detail manager: gallery views, scroll states, cloud query and sync handling.
 */
public class SnapDetailMgr extends BaseLayout implements View.OnClickListener, BaseFragment.OnKeyBoardLister {
    private static final int SYN_PROCESS_MAX = 100;
    /**
     * The four shares add up to 1.0, so together they fill SYN_PROCESS_MAX; for example, handling
     * local records covers 0.4 * 100 = 40 steps of the bar.
     */
    private static final float PERCENT_SYN_GET_NET = 0.1f; //占同步进度条总长的百分比
    private static final float PERCENT_SYN_UPLOAD_LOCAL = 0.1f; //占同步进度条总长的百分比
    private static final float PERCENT_SYN_HANDLE_LOCAL = 0.4f; //占同步进度条总长的百分比
    private static final float PERCENT_SYN_HANDLE_NET = 0.4f; //占同步进度条总长的百分比
    private static final int REQUEST_GALLERY_SAVE = 3;
    private static final int REQUEST_ADV_CLOUD_NEW = 2;
    Gallery gallery;
    private List<Media> medias = new ArrayList<>();

    private RelativeLayout snapDetailWidgets;
    private ViewGroup snapDetailLayout;
    private RealPhotoFragment photoFragment;
    private ExternalSituationFragment situationFragment;
    private GalleryJbxxFragment jbxxFragment;
    private FragmentManager supportFragmentManager;
    private ScrollLayout scrollLayout;
    private OnInterceptFramLayout frame;

    private Button bottomSaveShareBtn;
    private Button bottomCancelShareBtn;
    private LinearLayout bottomActionLayout;

    private AudioRecordButton audioRecordBt;
    private View dikuaiImg;
    private LinearLayout wySnapDetail;
    private LinearLayout wyJbxxDetail;
    private LinearLayout bottomAction;
    private ImageView iv_satellite;
    private TextView tv_satellite;
    private ImageView backSnapDetail;
    private LinearLayout backPhotoReal;
    private LinearLayout savePhotoReal;
    private LinearLayout delPhotoReal;
    private LinearLayout photoSnapDetail;
    private ImageView iv_sync;
    private int exitOffset;
    private int minOffset;
    private int maxOffset;


    private ImageView snapDetailIvLocate;
    private ImageView snapDetailIvArchive;
    private ImageView snapDetailIvCloud;
    private ImageView snapDetailIvFocus;
    private ImageView snapDetailIvNav;
    private ImageView snapDetailBack;
    private ImageView snapDetailSave;
    private ImageView snapDetailDel;
    private Polygon playingPolygon;
    private Marker playingVideoMaker;
    private boolean plotAreaChange;

    private ImageView snapToTask;
    private boolean isShowSituatFG;
    private boolean isShowJbxxFG;

    private boolean mIsOnlinePreview;
    private String mShareId;
    private String mChatMsgId;

    private boolean mCanCancel;
    private String mUserTarget;
    private CloudResultReceiver cloudResultReciver;
    private List<CloudService> cloudServices;

    private GpsUtils mGpsUtils;
    private GpsUtils.OnSatelliteListener mOnSatelliteListener;

    private LocationOverlay myLocationOverlay;
    private Projection m_proj;

    private boolean fromPhoto;
    private boolean isNewAdd;

    private ProgressDialog mProgress;

    private LocalVectorDataSource m_vdsPolygon = null;
    private VectorLayer m_layerPolygon = null;
    private Hashtable<String, Marker> arrowMarkers = new Hashtable<>();
    /**
     * One buffer collects error text for every database call shown here, and nothing shown clears
     * it between calls.
     */
    StringBuffer error = new StringBuffer();
    private boolean isDrawShap = false;

    DataExportDialog uploadDialog;

    private ProgressDialog mProgressDialog;
    private FrameLayout bdsActionLayout;
    private boolean isNeedSave;

    private boolean mIsDeleted = false;

    private StringBuffer strErr = new StringBuffer();
    private StringBuffer strCloudAreaCode = new StringBuffer();
    private StringBuffer strLocationName = new StringBuffer();
    private StringBuffer returnId = new StringBuffer();

    private GeoPoint lastLoca;

    private GalleryDelReceiver mGalleryDelReceiver;

    /**
     * Marks the open gallery as deleted when a removal broadcast lists its id. A broadcast without
     * "isAdd" counts as an add and is ignored, as is one without a "taskIds" list.
     */
    class GalleryDelReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            boolean isAdd = intent.getBooleanExtra("isAdd", true);
            if (!isAdd) {
                List<String> delTaskIds = intent.getStringArrayListExtra("taskIds");
                if (delTaskIds != null && gallery != null && gallery.getId() != null) {
                    if (delTaskIds.contains(gallery.getId())) {
                        mIsDeleted = true;
                    }
                }
            }
        }
    }

    /**
     * Holds the upload subscription started in afterHandleLocalRecords.
     */
    private Disposable synDisposable;

    private ScrollLayout.OnScrollChangedListener mOnScrollChangedListener = new ScrollLayout.OnScrollChangedListener() {

        @Override
        public void onChildScroll(int top) {
        }

        @Override
        public void onScrollFinished(ScrollLayout.Status currentStatus) {
            // Only CLOSED hides the detail widgets; every other status shows them again.
            if (currentStatus == ScrollLayout.Status.CLOSED) {
                if (snapDetailWidgets != null) {
                    snapDetailWidgets.setVisibility(View.GONE);
                }
            } else {
                if (snapDetailWidgets != null) {
                    snapDetailWidgets.setVisibility(View.VISIBLE);
                }
            }
            // EXIT hides the bottom controls of the current mode; any other status restores them.
            // Online preview uses the save-share button, cancellable shares use the cancel button,
            // and all other cases use bottomAction or dikuaiImg.
            if (currentStatus.equals(ScrollLayout.Status.EXIT)) {
                if (!mIsOnlinePreview) {
                    if (bottomAction != null && bottomAction.getVisibility() == View.VISIBLE) {
                        bottomAction.setVisibility(View.GONE);
                    }
                }
                if (!mIsOnlinePreview) {
                    if (dikuaiImg != null && dikuaiImg.getVisibility() == View.VISIBLE) {
                        dikuaiImg.setVisibility(View.GONE);
                    }
                }
                if (mIsOnlinePreview) {
                    if (bottomSaveShareBtn != null && bottomSaveShareBtn.getVisibility() == View.VISIBLE) {
                        bottomSaveShareBtn.setVisibility(View.GONE);
                    }
                }
                if (mCanCancel) {
                    if (bottomCancelShareBtn != null && bottomCancelShareBtn.getVisibility() == View.VISIBLE) {
                        bottomCancelShareBtn.setVisibility(View.GONE);
                    }
                }
                if (bdsActionLayout != null && bdsActionLayout.getVisibility() == View.GONE) {
                    bottomActionLayout.setVisibility(View.GONE);
                }

            } else {
                if (situationFragment.isVisible() && !mIsOnlinePreview && !mCanCancel) {
                    if (bottomAction.getVisibility() == View.GONE) {
                        bottomAction.setVisibility(View.VISIBLE);

                        if (gallery.getGalleryType() != 909) {
                            gallery.getGalleryType();
                        }
                    }
                }
                if (jbxxFragment.isVisible() && !mIsOnlinePreview && !mCanCancel) {
                    if (dikuaiImg.getVisibility() == View.GONE) {
                        dikuaiImg.setVisibility(View.VISIBLE);
                    }
                }
                if (mIsOnlinePreview) {
                    if (bottomSaveShareBtn.getVisibility() == View.GONE) {
                        bottomSaveShareBtn.setVisibility(View.VISIBLE);
                    }
                }
                if (mCanCancel) {
                    if (bottomCancelShareBtn.getVisibility() == View.GONE) {
                        bottomCancelShareBtn.setVisibility(View.VISIBLE);
                    }
                }
                // The general bottom bar comes back only when bdsActionLayout is hidden and
                // neither the situation view nor the jbxx view is marked as shown.
                if (bdsActionLayout != null && bdsActionLayout.getVisibility() == View.GONE && !isShowSituatFG && !isShowJbxxFG) {
                    if (!mIsOnlinePreview && !mCanCancel) {
                        bottomActionLayout.setVisibility(View.VISIBLE); //非隔离操作 显示底部操作栏
                    } else {
                        bottomActionLayout.setVisibility(View.GONE);
                    }

                }
            }
            // Widget positions are refreshed after the visibility changes above, so they are
            // computed for the final visible set.
            refreshWidgetLoc(currentStatus);
            if (photoFragment != null) {
                photoFragment.onScrollChange();
            }
            // This runs after both branches, so whichever fragment is visible has the last word:
            // jbxx hides bottomAction and the situation fragment hides dikuaiImg, whatever was set
            // above.
            if (jbxxFragment.isVisible()) {
                bottomAction.setVisibility(View.GONE);
            }
            if (situationFragment.isVisible()) {
                dikuaiImg.setVisibility(View.GONE);
            }

        }


        @Override
        public void onScrollProgressChanged(float currentProgress) {

        }
    };

    public SnapDetailMgr(Context context, ViewGroup parentView, MgrRegistry registry) {
        super(context, parentView, registry);
         // The context must be a MainActivity, since both the fragment manager and the base
         // projection are taken from it by cast.
         supportFragmentManager = ((MainActivity) mContext).getSupportFragmentManager();
         m_proj = ((MainActivity) context).getBaseProjection2();
        mGpsUtils = GpsUtils.getInstance(mContext);
    }

    private boolean m_bResult = false;
    private int mNeedQueryTime = 0;

    private void afterCancelShareGallery(String strMsgId) {
        // The button is disabled before the database update and stays disabled if the update
        // fails.
        bottomCancelShareBtn.setEnabled(false);
        //取消分享
        if (ChatDbManager.getInstance(mContext).updateMessageIsSaveShareByID(2, null, strMsgId, error)) {
            // The broadcast goes out only after the message row is updated, so receivers never see
            // a cancel that was not stored.
            Intent intent = new Intent("share.oper");
            intent.putExtra("msgId", strMsgId);
            intent.putExtra("shareoper", 2);//1保存 2取消
            mContext.sendBroadcast(intent);
        } else {
            ToastUtil.showMsg(mContext, "消息取消失败：" + error);
        }
    }

    private void afterSaveGallery(String strMsgId, String strShareId) {
        // The button is disabled before the update and stays disabled if the update fails; the
        // share id is stored with the message only in this save path.
        bottomSaveShareBtn.setEnabled(false);
        if (ChatDbManager.getInstance(mContext).updateMessageIsSaveShareByID(1, strShareId, strMsgId, error)) {
            Intent intent = new Intent("share.oper");
            intent.putExtra("msgId", strMsgId);
            intent.putExtra("shareoper", 1);//1保存 2取消
            mContext.sendBroadcast(intent);
        } else {
            ToastUtil.showMsg(mContext, "消息保存失败：" + error);
        }
    }

    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            // Only REQUEST_ADV_CLOUD_NEW is handled; any other what value is dropped.
            switch (msg.what) {
                case REQUEST_ADV_CLOUD_NEW:
                    // The progress dialog is dismissed first, so it closes whether the query
                    // succeeded or not.
                    mProgressDialog.dismiss();
                    // msg.obj must be a CloudService whenever m_bResult is true. The success
                    // dialog below is shown either way.
                    if (m_bResult) {
                        CloudService cloudService = (CloudService) msg.obj;
                        // The state is reset to 0 before the new query is written to the local
                        // cloud database.
                        cloudService.state = 0;
                        if (!CloudDbManager.getInstance(mContext).addNewCloudToDb(cloudService, error)) {
                            ToastUtil.showMsg(mContext, "将新增云查询写入数据库失败！---" + error);
                        }

                        if (gallery != null) {
                            //记录新建的高级云查询在本地数据库中的id
                            gallery.setVipCloudId(cloudService.id);
                            // Only gallery type 908 gets its task state set to 1 when an advanced
                            // cloud query is attached.
                            if (gallery.getGalleryType() == 908) {
                                gallery.setTaskState(1);
                            }
                            if (!TaskDao.getInstance(mContext).saveOrUpdateGallery(gallery, true, error)) {
                                Toast.makeText(mContext, error.toString(), Toast.LENGTH_SHORT).show();
                            }else{
                                // A requestTime that fails to parse leaves d as the current time,
                                // so the gallery's last-modify time falls back to "now" instead of
                                // aborting the update.
                                Date d = new Date();
                                try {
                                    d = Constant.SDF_REQUESTTIME_DB.parse(cloudService.requestTime);
                                } catch (ParseException e) {
                                    e.printStackTrace();
                                }
                                gallery.setLastModifyTime(String.valueOf(d.getTime()));
                                TaskDao.getInstance(mContext).updateLastModifyTimeById(gallery.getBizid(), gallery.getId(), gallery.getLastModifyTime(), error);

                            }
                        }
                    }
                    final SuccessDialog dialog = new SuccessDialog(mContext, String.valueOf(15));
                    dialog.setCancelable(false);
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.show();
                    // The success dialog closes itself after 2000 ms; the dismissal is observed on
                    // the main thread because it touches the UI.
                    RxObservable.timer(2000L, TimeUnit.MILLISECONDS).observeOn(SchedulerProvider.mainThread()).subscribe(new Consumer2<Long>() {
                        @Override
                        public void accept(Long aLong) throws Exception {
                            dialog.dismiss();
                        }
                    });
                    break;
            }
        }
    };



    /**
     * Progress counters for local operation records; the upload waits until they are equal.
     */
    private int handledLocalRecordNum = 0;
    private int totalLocalRecordNum = 0;

    private void afterHandleLocalRecords(StringBuffer strDataTemp, List<OperRecord> localUnhandledRecordList) {
        // Nothing happens until every local record has been handled; the call that brings
        // handledLocalRecordNum up to totalLocalRecordNum is the one that starts the upload.
        if (handledLocalRecordNum == totalLocalRecordNum) {
            // With no unhandled local records only strDataTemp is uploaded; otherwise the records
            // are first written into a fresh operation-record database, and that file goes up with
            // the data on a sub thread.
            if (CollectionUtil.isEmpty(localUnhandledRecordList)) {
                OkhttpUtils okhttpUtils = OkhttpUtils.getInstance();
                mApp.getSurveyLogic();
                synDisposable = okhttpUtils
                        .uploadSync(SurveyLogic.getUrlPrefix(), strDataTemp.toString() , null, null)
                        .subscribeOn(BackgroundSchedulers.io())
                        .observeOn(SchedulerProvider.mainThread())
                        .subscribe(new Consumer2<String>() {
                            @Override
                            public void accept(String response) throws Exception {
                                GwJSONObject jsonObject = new GwJSONObject(new JSONObject(response));
                                // The "data" field of the reply becomes the new oid for this
                                // gallery; a missing field gives an empty string, which is still
                                // passed to updateInTransaction.
                                String oid = jsonObject.getString("data", "");
                                if (!TaskDao.getInstance(mContext).updateInTransaction(oid, gallery.getId(), error)) {
                                    Log.e("haha", "run: " + error);
                                }
                                // The upload dialog may never have been created, so it is
                                // dismissed only if present.
                                if (uploadDialog != null)
                                    uploadDialog.dismiss();
                                ToastUtil.showMsg(mContext, "同步成功");
                                refreshGallery();
                            }
                        }, new Consumer2<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                Log.e("haha", "accept: " + throwable.getMessage());
                                synFailed("上传失败：" + throwable.getMessage());
                            }
                        });
            } else {
                //待处理操作
                if (!OperRecordDb.getInstance(mContext).rebuildDb(localUnhandledRecordList, error)) {
                    synFailed("数据导入db失败：" + error);
                } else {
                    File dbFile = new File(SurveyApp.GALLERY_DB_DIR_PATH + File.separator + "Gallery_OperRecord.db");
                    // If the rebuilt database file is not at the expected path, the sync is
                    // reported as failed instead of starting an upload.
                    if (!dbFile.exists()) {
                        Log.e("haha", "uploadSync: db文件不存在");
                        synFailed("uploadSync: db文件不存在");
                    } else {
                        ThreadUtil.runOnSubThreadC(new UploadTask(this, strDataTemp, dbFile, localUnhandledRecordList));
                    }
                }
            }
        }
    }

}
