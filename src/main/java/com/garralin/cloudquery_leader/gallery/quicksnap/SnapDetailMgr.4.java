package com.garralin.cloudquery_leader.gallery.quicksnap;

import android.app.ProgressDialog;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import app.db2.TaskDao;
import com.garralin.cloudquery_leader.BaseLayout;
import com.garralin.cloudquery_leader.app.Common;
import com.garralin.cloudquery_leader.app.SurveyApp;
import com.garralin.cloudquery_leader.cloud.bean.AnalyzeTypeTemporal;
import com.garralin.cloudquery_leader.cloud.bean.CloudMod;
import com.garralin.cloudquery_leader.cloud.bean.CloudService;
import com.garralin.cloudquery_leader.cloud.bean.Constant;
import com.garralin.cloudquery_leader.cloud.util.CloudUtil;
import com.garralin.cloudquery_leader.dailytask.fragment.base.BaseFragment;
import com.garralin.cloudquery_leader.gallery.bean.Gallery;
import com.garralin.cloudquery_leader.gallery.bean.Media;
import com.garralin.cloudquery_leader.gallery.quicksnap.fragment.ExternalSituationFragment;
import com.garralin.cloudquery_leader.gallery.quicksnap.fragment.RealPhotoFragment;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.DensityUtil;
import com.garralin.cloudquery_leader.util.PhoneUtil;
import com.garralin.cloudquery_leader.util.ThreadUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.cloudquery_leader.widget.scroll.ScrollLayout;
import com.garralin.cloudquery_leader.workmate.db.ChatDbManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

/**
 * 快速拍照详情
 */

public class SnapDetailMgr extends BaseLayout implements View.OnClickListener ,BaseFragment.OnKeyBoardLister{

    private View dikuaiImg;

    private ImageView snapDetailIvLocate;

    private RelativeLayout snapDetailWidgets;

    private ProgressDialog mProgressDialog;

    private RealPhotoFragment photoFragment;

    //传递参数
    Gallery gallery ;
    private boolean fromPhoto;  //为true时不刷新列表数据
    private String mChatMsgId;  //消息id相关
    private boolean plotAreaChange;//图斑区面积是否被修改

    //照片集合
    private List<Media> medias = new ArrayList<>();

    //外部情况
    private ExternalSituationFragment situationFragment;

    StringBuffer error = new StringBuffer();

    private boolean m_bResult = false;

    private int mNeedQueryTime = 0;

    /**
     * Builds a child cloud query that copies geometry and region from searchCloudInfo, using a new
     * random id and the searched query as parent. The network work runs off the UI thread, and the
     * result is handed back through mHandler.
     */
    private void newAddAdvCloudInfo(CloudService searchCloudInfo) {
        final CloudService cloudInfo = new CloudService();
        if (PhoneUtil.isPad(mContext)) {
            cloudInfo.picWidth = 530;
            cloudInfo.picHeight = 426;
        }
        cloudInfo.isCoorTrans = 1;
        cloudInfo.id = UUID.randomUUID().toString();
        cloudInfo.missionId = searchCloudInfo.missionId;
        cloudInfo.parentId = searchCloudInfo.id;
        cloudInfo.type = searchCloudInfo.type;
        cloudInfo.mj = searchCloudInfo.mj;
        cloudInfo.radius = searchCloudInfo.radius;
        cloudInfo.shape = searchCloudInfo.shape;
        cloudInfo.wkt = searchCloudInfo.wkt;
        cloudInfo.centerLat = searchCloudInfo.centerLat;
        cloudInfo.centerLon = searchCloudInfo.centerLon;
        cloudInfo.regionCode = searchCloudInfo.regionCode;
        cloudInfo.regionName = searchCloudInfo.regionName;
        // The four temporal fetches are chained, so each runs only if the previous one succeeded.
        // m_bResult is left false at the first failure, and error holds its message.
        ThreadUtil.runOnSubThreadS(new Runnable() {
            @Override
            public void run() {
                List<AnalyzeTypeTemporal> templist_yg = new ArrayList<AnalyzeTypeTemporal>();
                List<AnalyzeTypeTemporal> templist_dl = new ArrayList<AnalyzeTypeTemporal>();
                List<AnalyzeTypeTemporal> templist_jbnt = new ArrayList<AnalyzeTypeTemporal>();
                List<AnalyzeTypeTemporal> templist_gh = new ArrayList<AnalyzeTypeTemporal>();
                m_bResult = mApp.getSurveyLogic().getCloudAnalyzeTemporal("遥感影像分析", templist_yg, error);
                if (m_bResult) {
                    m_bResult = mApp.getSurveyLogic().getCloudAnalyzeTemporal("地类分析", templist_dl, error);
                    if (m_bResult) {
                        m_bResult = mApp.getSurveyLogic().getCloudAnalyzeTemporal("基本农田分析", templist_jbnt, error);
                        if (m_bResult) {
                            m_bResult = mApp.getSurveyLogic().getCloudAnalyzeTemporal("规划分析", templist_gh, error);
                            if (m_bResult) {
                                StringBuilder analyzeTypeChooseJson = new StringBuilder();
                                StringBuilder analyzeTypeExchangeJson = new StringBuilder();
                                StringBuilder displayAnalyzeTypeChooseJson = new StringBuilder();
                                analyzeTypeChooseJson.append("审批备案分析").append("、").append("耕地等别分析").append("、").append("自然保护区分析").append("、").append("遥感影像分析");
                                // mNeedQueryTime is only added to here, in three steps: four fixed
                                // analyses, then one unit per remote-sensing and land-class
                                // temporal entry, then one for the exchange.
                                mNeedQueryTime += (CloudUtil.getQueryTime(2) * 4);

                                String yg = CloudUtil.getAnalyzeTypeTemporalStr("遥感影像分析", templist_yg);
                                String dl = CloudUtil.getAnalyzeTypeTemporalStr("地类分析", templist_dl);
                                String jbnt = CloudUtil.getAnalyzeTypeTemporalStr("基本农田分析", templist_jbnt);
                                String gh = CloudUtil.getAnalyzeTypeTemporalStr("规划分析", templist_gh);

                                // The display order is land class, remote sensing, basic farmland,
                                // then planning, not the fetch order. An empty temporal string is
                                // skipped so no empty item appears between separators.
                                if(!TextUtils.isEmpty(dl)){
                                    displayAnalyzeTypeChooseJson.append(dl).append("、");
                                }
                                if(!TextUtils.isEmpty(yg)){
                                    displayAnalyzeTypeChooseJson.append(yg).append("、");
                                }
                                if(!TextUtils.isEmpty(jbnt)){
                                    displayAnalyzeTypeChooseJson.append(jbnt).append("、");
                                }
                                if(!TextUtils.isEmpty(gh)){
                                    displayAnalyzeTypeChooseJson.append(gh).append("、");
                                }
                                // Removes the single trailing "、" left by the last append. When
                                // all four strings are empty the builder stays empty.
                                if(displayAnalyzeTypeChooseJson.length() > 0){
                                    displayAnalyzeTypeChooseJson.deleteCharAt(displayAnalyzeTypeChooseJson.length() - 1);
                                }

                                // Only the remote-sensing and land-class lists count per entry.
                                // For example, 3 and 2 entries add getQueryTime(3) * 5.
                                mNeedQueryTime += (CloudUtil.getQueryTime(3) * (templist_yg.size() + templist_dl.size()));

                                // The exchange rule is three names joined by "|".
                                analyzeTypeExchangeJson.append(String.format(Locale.getDefault(),"%s|%s|%s",
                                        "基本农田保护",
                                        "基本农田分析",
                                        "地类分析"
                                        ));
                                mNeedQueryTime += (CloudUtil.getQueryTime(4));
                                cloudInfo.analyzeType_choose = CloudUtil.getDisplayAnalyzeTypeJson(mContext,null,analyzeTypeChooseJson.toString(),displayAnalyzeTypeChooseJson.toString(),analyzeTypeExchangeJson.toString());
                                StringBuilder analyzeTypeChoose = new StringBuilder();
                                cloudInfo.analyzeType_exchange = CloudUtil.getExchangeAnalyzeType(null,analyzeTypeChooseJson.toString(),displayAnalyzeTypeChooseJson.toString(),analyzeTypeExchangeJson.toString(),analyzeTypeChoose);
                                cloudInfo.requestTime = Constant.SDF_REQUESTTIME_DB.format(new Date());
                                cloudInfo.mod = CloudMod.Gallery.getValue();
                                String templong = CloudUtil.changeNotArrayDateToJson(cloudInfo);
                                m_bResult = mApp.getSurveyLogic().addNewCloudQuery(cloudInfo.id, cloudInfo.bh, templong,
                                        cloudInfo.centerLon, cloudInfo.centerLat, cloudInfo.parentId, CloudMod.valueOf(cloudInfo.mod),true,new StringBuffer(),new StringBuffer(), error);
                            }
                        }
                    }
                }
                // Sent whether or not the fetches and the insert succeeded, so the receiver of
                // what == 2 must check m_bResult rather than assume success.
                Message msg = new Message();
                msg.what = 2;
                msg.obj = cloudInfo;
                mHandler.sendMessage(msg);
            }
        });
    }
    /**
     * Selected only for gallery type 908, the same value that sends list refreshes to the dikuai
     * list.
     */
    private void refreshDikuaiView() {
        dikuaiImg.setSelected(gallery.getGalleryType() == 908);
    }



    /**
     * Reloads the gallery from the database. If it no longer exists, this shows a toast, refreshes
     * the list unless opened from a photo, closes this layout and returns without touching the
     * fragments.
     */
    final void refreshGallery(){

        if(!TaskDao.getInstance(mContext.getApplicationContext()).isGalleryExist(gallery.getId(), error)){
            ToastUtil.showMsgInCenterLong(mContext,"云调查已被web端删除！");
            if (!fromPhoto){
                refreshListDatas();
            }
            destroyLayout();
            super.backBtnClick();
            return;
        }
        //读数据库更新状态
        if (TaskDao.getInstance(mContext.getApplicationContext()).getGalleryById(gallery, error)) {
            TaskDao.getInstance(mContext).getMedias4GalleryId(gallery.getId(), medias, error);
            photoFragment.refreshData();
            photoFragment.resetChange();

            situationFragment.setOrginGallery(gallery);
            situationFragment.saveOk();
            // Cleared after the fragments take the reloaded gallery as their baseline, so a stale
            // area edit is not reported as unsaved.
            plotAreaChange = false;

            showLayerData();
            resetCloudIcon();
            refreshNavIcon();
            refreshDikuaiView();

            //延时后重新定位到云调查
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (null != snapDetailIvLocate) {
                        if (!focusAndZoomToGalleryShapeOrMedia(gallery)) {
                            locate(false);
                        }
                    }
                }
            }, 500);

            // A failure of either status update only shows a toast; the rest of the refresh still
            // runs.
            if (!TaskDao.getInstance(mContext).updateIsApplyById(gallery.getId(), true, error)) {
                ToastUtil.showMsgInCenterLong(mContext, error.toString());
            }

            if (!TaskDao.getInstance(mContext.getApplicationContext()).updateDroneState("", gallery.getId(), 2, System.currentTimeMillis(),error)) {
                ToastUtil.showMsgInCenterLong(mContext,error.toString());
            }
            if (!fromPhoto){
                refreshListDatas();
            }
        } else {
            ToastUtil.showMsgInCenterLong(mContext, error.toString());
        }
    }
    /**
     * Type 908 always refreshes the dikuai list. Other types refresh the gallery list only while
     * it is in the layout stack.
     */
    private void refreshListDatas() {
        if (gallery != null) {
            if (gallery.getGalleryType() == 908) {
                mUiMgr.getDikuaiListMgr().refreshDatas();
            } else if (mUiMgr.getGalleryListMgr().isLayoutInStack()) {
                mUiMgr.getGalleryListMgr().refrashDatas();
            }
        }
    }

    /**
     * OPENED puts the widgets above a half-screen panel. For example, a 2000 px real height at
     * density 3 gives 1000 + 12 = 1012 px. EXIT uses 54dp. Other states keep the current margin.
     */
    private void refreshWidgetLoc(ScrollLayout.Status currentStatus){
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) snapDetailWidgets.getLayoutParams();
        switch (currentStatus){//4dp+50%高度
            case OPENED:
                params.bottomMargin = (int) (DensityUtil.getRealHeight(mContext)*0.5) + DensityUtil.dip2px(mContext,4);
                break;
            case EXIT:
                params.bottomMargin = DensityUtil.dip2px(mContext,54);
                break;
            default:
                break;
        }
        snapDetailWidgets.setLayoutParams(params);
    }

    /**
     * Fetches a shared gallery by id, downloads its online media and saves everything locally, all
     * behind a progress dialog. The dialog is created once and reused.
     */
    private void saveNewGallery(final String galleryId) {
        if (TextUtils.isEmpty(galleryId)) {
            ToastUtil.showMsg(mContext, "云调查id为空");
            return;
        }
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(mContext);
            Common.SetProgressDialog(mProgressDialog, 0);
        }
        mProgressDialog.setMessage("数据获取中...");
        mProgressDialog.show();
        ThreadUtil.runOnSubThreadC(new Runnable() {
            @Override
            public void run() {
                final Gallery gallery = new Gallery();
                boolean result = false;
                // A chat type of 2 marks a workgroup message, which is accepted through the
                // workgroup call.
                if (ChatDbManager.getInstance(mContext).getChatTypeByMsgId(mChatMsgId, new StringBuffer()) == 2) {//工区
                    result = mApp.getSurveyLogic().acceptSharedGalleryInWorkgroup(galleryId, gallery, error);
                } else {
                    result = mApp.getSurveyLogic().acceptSharedNewGallery(galleryId, gallery, error);
                }
                if (result == false) {
                    ThreadUtil.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mProgressDialog.dismiss();
                            ToastUtil.showMsg(mContext, error.toString());
                        }
                    });
                } else {
                    Runnable runnable;
                    // With no online media the gallery is saved directly. Otherwise every file is
                    // downloaded on this worker thread before the UI-thread save.
                    if (CollectionUtil.isEmpty(gallery.getOnlineMediaList())) {
                        runnable = new Runnable() {
                            @Override
                            public void run() {
                                mProgressDialog.dismiss();
                                gallery.setGalleryType(907);
                                if (!TaskDao.getInstance(mContext).saveOrUpdateGallery(gallery, true, error)) {
                                    ToastUtil.showMsg(mContext, "保存云调查失败：" + error);
                                } else {
                                    // A failure to record the last-modify time is only logged; the
                                    // save is still reported as successful.
                                    if (!TaskDao.getInstance(mContext).updateLastModifyTimeById(gallery.getBizid(), gallery.getId(), gallery.getLastModifyTime(), error)) {
                                        Log.e("haha", "run: " + error);
                                    }
                                    ToastUtil.showMsg(mContext, "保存成功");
                                    afterSaveGallery(mChatMsgId, gallery.getId());
                                }
                            }
                        };
                    } else {
                        for (Media media : gallery.getOnlineMediaList()) {
                            // Media with no download URL are skipped here but are still written to
                            // the database later.
                            if (media == null || TextUtils.isEmpty(media.getDownloadUrl())) {
                                continue;
                            }

                            // The file name is the last URL segment, with an extension added by
                            // media type when missing. For example, ".../abc" of type 2 becomes
                            // "abc.mp4", while "x.jpg" of type 1 stays unchanged.
                            String filename = media.getDownloadUrl().substring(media.getDownloadUrl().lastIndexOf("/") + 1);
                            String fileExt;
                            switch (media.getType()) {
                                case 2:
                                    fileExt = ".mp4";
                                    break;
                                case 3:
                                    fileExt = ".mp3";
                                    break;
                                default:
                                    fileExt = ".jpg";
                                    break;
                            }
                            if (!filename.endsWith(fileExt)) {
                                filename += fileExt;
                            }
                            // Each gallery gets its own folder under the media directory, keyed by
                            // gallery id.
                            String localPath = SurveyApp.GALLERY_DIR_PATH + File.separator + "media" + File.separator + gallery.getId();
                            // A failed download leaves the local path unset and does not stop the
                            // loop.
                            if (mApp.getSurveyLogic().downloadFile(media.getDownloadUrl(), filename, localPath, error)) {
                                media.setLocalPath(localPath + File.separator + filename);
                            }
                        }

                        runnable = new Runnable() {
                            @Override
                            public void run() {
                                mProgressDialog.dismiss();
                                // Accepted galleries are stored as type 907 in both branches.
                                gallery.setGalleryType(907);
                                if (!TaskDao.getInstance(mContext).saveOrUpdateGallery(gallery, true, error)) {
                                    ToastUtil.showMsg(mContext, "保存云调查失败：" + error);
                                } else {
                                    boolean result = true;
                                    if (CollectionUtil.isNotEmpty(gallery.getOnlineMediaList())) {
                                        for (Media media : gallery.getOnlineMediaList()) {
                                            // Every media row is attempted even after a failure.
                                            // Any failure turns the message into partial success,
                                            // with error holding the accumulated messages.
                                            if (!TaskDao.getInstance(mContext).saveMediaToDb(media, gallery, true, error)) {
                                                result = false;
                                            }
                                        }
                                    }
                                    ToastUtil.showMsg(mContext, result ? "保存成功" : "云调查部分保存成功：" + error);
                                    afterSaveGallery(mChatMsgId, gallery.getId());
                                }
                            }
                        };
                    }
                    ThreadUtil.runOnUiThread(runnable);
                }
            }
        });
    }
}
