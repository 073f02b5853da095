package com.garralin.cloudquery_leader.dailytask;

import android.app.ProgressDialog;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.garralin.cloudquery_leader.BaseLayout;
import com.garralin.cloudquery_leader.app.Common;
import com.garralin.cloudquery_leader.app.PubDef;
import com.garralin.cloudquery_leader.app.SurveyApp;
import com.garralin.cloudquery_leader.cloud.bean.AnalyzeTypeTemporal;
import com.garralin.cloudquery_leader.cloud.bean.CloudMod;
import com.garralin.cloudquery_leader.cloud.bean.CloudService;
import com.garralin.cloudquery_leader.cloud.bean.Constant;
import com.garralin.cloudquery_leader.cloud.util.CloudUtil;
import com.garralin.cloudquery_leader.dailytask.bean.TaskDczfPrj;
import com.garralin.cloudquery_leader.dailytask.bean.TaskDczfTb;
import com.garralin.cloudquery_leader.dailytask.fragment.base.BaseFragment;
import com.garralin.cloudquery_leader.gallery.bean.Gallery;
import com.garralin.cloudquery_leader.gallery.bean.Media;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.ConnectUtil;
import com.garralin.cloudquery_leader.util.DensityUtil;
import com.garralin.cloudquery_leader.util.MapUtil;
import com.garralin.cloudquery_leader.util.PhoneUtil;
import com.garralin.cloudquery_leader.util.ThreadUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.cloudquery_leader.widget.scroll.ScrollLayout;
import com.garralin.cloudquery_leader.workmate.db.ChatDbManager;
import app.db2.TaskDao;
import app.log.LogUtils2;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

/**
 * 说明：日常调查任务图斑详情管理
 */

public class DailyTaskPrjTbDetailMgr extends BaseLayout implements View.OnClickListener, BaseFragment.OnKeyBoardLister {

    private TextView tvDikuai;
    private View dikuaiImg;
    private StringBuffer error = new StringBuffer();
    private StringBuffer strErr = new StringBuffer();
    private Gallery gallery;
    private RelativeLayout snapDetailWidgets;
    private ProgressDialog mProgressDialog;
    private boolean m_bResult = false;

    private String mChatMsgId;

    //提交分析后需要等待的查询时间
    private int mNeedQueryTime = 0;

    /**
     * 功能：导航到图集位置
     */
    private void navToGallery() {
        // Checks run in order (online login, then network, then a usable center), and each failure
        // shows its own message and stops.
        if (!mApp.isOnlineLogin()){
            ToastUtil.showMsg(mContext, "\u79bb\u7ebf\u767b\u5f55\u72b6\u6001\uff0c\u4e0d\u652f\u6301\u4f7f\u7528\u8be5\u529f\u80fd!");
            return;
        }
        if (!ConnectUtil.isNetworkConnected(mContext)) {//检查网络可用性
            ToastUtil.showMsg(mContext, "\u5f53\u524d\u7f51\u7edc\u8fde\u63a5\u4e0d\u53ef\u7528\uff0c\u8bf7\u6253\u5f00\u7f51\u7edc\u540e\u518d\u91cd\u8bd5\uff01");
            return;
        }
        PubDef.GwPoint cPt = getGalleryCenter();
        // A latitude or longitude of exactly 0 is taken to mean no boundary or photo center was
        // found.
        if (cPt.dLat == 0 || cPt.dLon == 0) {
            ToastUtil.showMsg(mContext, "\u65e0\u5730\u5757\u8fb9\u754c\u6216\u7167\u7247\uff0c\u65e0\u6cd5\u8bbe\u7f6e\u76ee\u7684\u5730\uff01");
            return;
        }

        boolean isInstallBaiduMap = MapUtil.isInstalled(mContext, "com.baidu.BaiduMap");
        boolean isInstallGaodeMap = MapUtil.isInstalled(mContext, "com.autonavi.minimap");

        // With both map apps installed the user picks one; with only one installed it opens
        // directly, using code 1 or 2.
        if (isInstallBaiduMap && isInstallGaodeMap) {//两个地图都安装
            showGuideDialog(cPt);
        } else if (isInstallBaiduMap) {//安装百度地图
            intoGuideMap(1, cPt);
        } else if (isInstallGaodeMap) {//安装高德地图
            intoGuideMap(2, cPt);
        } else {
            ToastUtil.showMsg(mContext, "\u6ca1\u6709\u5b89\u88c5\u767e\u5ea6\u5730\u56fe\u6216\u9ad8\u5fb7\u5730\u56fe");
            LogUtils2.writeCrashLog(mContext, "\u6ca1\u6709\u5b89\u88c5\u767e\u5ea6\u5730\u56fe\u6216\u9ad8\u5fb7\u5730\u56fe");
        }
    }

    /**
     * Builds a child analysis service for the gallery that shares the parent's geometry and region
     * but gets a new id, then submits it in the background.
     */
    private void newAddAdvCloudInfo(final CloudService cloudService) {
        //新增分析服务（图集的），父服务相同，分析类型不同
        final CloudService newCloudService = new CloudService();
        // Picture size is set only on pads; on other devices the defaults of CloudService stay.
        if (PhoneUtil.isPad(mContext)) {  //设备为pad时
            newCloudService.picWidth = 530;
            newCloudService.picHeight = 426;
        }
        newCloudService.isCoorTrans = 1;  //是否坐标转换
        // A fresh UUID keeps the child distinct from its parent; parentId links the two.
        newCloudService.id = UUID.randomUUID().toString();
        newCloudService.missionId = cloudService.missionId;
        newCloudService.parentId = cloudService.id;
        newCloudService.type = cloudService.type;
        newCloudService.mj = cloudService.mj;
        newCloudService.radius = cloudService.radius;
        newCloudService.shape = cloudService.shape;
        newCloudService.wkt = cloudService.wkt;
        newCloudService.centerLat = cloudService.centerLat;
        newCloudService.centerLon = cloudService.centerLon;
        newCloudService.regionCode = cloudService.regionCode;
        newCloudService.regionName = cloudService.regionName;
        // All fields the worker reads are set above, before the thread starts.
        ThreadUtil.runOnSubThreadS(new Runnable() {
            @Override
            public void run() {
                List<AnalyzeTypeTemporal> mListAnalyzeType_line = new ArrayList<>();
                List<AnalyzeTypeTemporal> mListAnalyzeType_point = new ArrayList<>();
                List<AnalyzeTypeTemporal> mListAnalyzeType_polygon1 = new ArrayList<>();
                List<AnalyzeTypeTemporal> mListAnalyzeType_polygon2 = new ArrayList<>();
                // Each temporal fetch runs only if the previous one succeeded; the first failure
                // leaves m_bResult false with its message in error.
                m_bResult = mApp.getSurveyLogic().getCloudAnalyzeTemporal("\u9065\u611f\u5f71\u50cf\u5206\u6790", mListAnalyzeType_line, error);
                if (m_bResult) {
                    m_bResult = mApp.getSurveyLogic().getCloudAnalyzeTemporal("\u5730\u7c7b\u5206\u6790", mListAnalyzeType_point, error);
                    if (m_bResult) {
                        m_bResult = mApp.getSurveyLogic().getCloudAnalyzeTemporal("\u57fa\u672c\u519c\u7530\u5206\u6790", mListAnalyzeType_polygon1, error);
                        if (m_bResult) {
                            m_bResult = mApp.getSurveyLogic().getCloudAnalyzeTemporal("\u89c4\u5212\u5206\u6790", mListAnalyzeType_polygon2, error);
                            if (m_bResult) {
                                String FOUR_ALL = "\u5ba1\u6279\u5907\u6848\u5206\u6790" + "\u3001" + "\u8015\u5730\u7b49\u522b\u5206\u6790" + "\u3001" + "\u81ea\u7136\u4fdd\u62a4\u533a\u5206\u6790" + "\u3001" + "\u9065\u611f\u5f71\u50cf\u5206\u6790";

                                // mNeedQueryTime is only ever added to here and is not reset, so
                                // repeated calls accumulate. This step counts four analyses, so if
                                // getQueryTime(2) were 5 it would add 20.
                                mNeedQueryTime += (CloudUtil.getQueryTime(2) * 4);

                                String szALL = CloudUtil.getAnalyzeTypeTemporalStr("\u9065\u611f\u5f71\u50cf\u5206\u6790", mListAnalyzeType_line);
                                String szPoint = CloudUtil.getAnalyzeTypeTemporalStr("\u5730\u7c7b\u5206\u6790", mListAnalyzeType_point);
                                String szPolygon_1 = CloudUtil.getAnalyzeTypeTemporalStr("\u57fa\u672c\u519c\u7530\u5206\u6790", mListAnalyzeType_polygon1);
                                String szPolygon_2 = CloudUtil.getAnalyzeTypeTemporalStr("\u89c4\u5212\u5206\u6790", mListAnalyzeType_polygon2);
                                StringBuilder sb_line = new StringBuilder();
                                StringBuilder sb_temporal = new StringBuilder();
                                if (!TextUtils.isEmpty(szPoint)) {
                                    sb_temporal.append(szPoint).append("\u3001");
                                }
                                if (!TextUtils.isEmpty(szALL)) {
                                    sb_temporal.append(szALL).append("\u3001");
                                }
                                if (!TextUtils.isEmpty(szPolygon_1)) {
                                    sb_temporal.append(szPolygon_1).append("\u3001");
                                }
                                if (!TextUtils.isEmpty(szPolygon_2)) {
                                    sb_temporal.append(szPolygon_2).append("\u3001");
                                }
                                if (sb_temporal.length() > 0) {
                                    // Every non-empty part is followed by one separator, so this
                                    // drops the trailing one ("a、b、" becomes "a、b"). If all parts
                                    // are empty, nothing was appended and nothing is removed.
                                    sb_temporal.deleteCharAt(sb_temporal.length() - 1);
                                }

                                // Waiting time grows with the number of temporal entries. For
                                // example, 3 line entries and 2 point entries add 5 times
                                // getQueryTime(3).
                                mNeedQueryTime += (mListAnalyzeType_line.size() + mListAnalyzeType_point.size()) * CloudUtil.getQueryTime(3);

                                sb_line.append(String.format(Locale.getDefault(), "%s|%s|%s", "\u57fa\u672c\u519c\u7530\u4fdd\u62a4", "\u57fa\u672c\u519c\u7530\u5206\u6790", "\u5730\u7c7b\u5206\u6790"));

                                mNeedQueryTime += CloudUtil.getQueryTime(4);

                                newCloudService.analyzeType_choose = CloudUtil.getDisplayAnalyzeTypeJson(mContext, null, FOUR_ALL, sb_temporal.toString(), sb_line.toString());

                                //需要将分析类型转为分析编码进行传递
                                StringBuilder sbErr = new StringBuilder();
                                newCloudService.analyzeType_exchange = CloudUtil.getExchangeAnalyzeType(null, FOUR_ALL, sb_temporal.toString(), sb_line.toString(), sbErr);

                                newCloudService.requestTime = Constant.SDF_REQUESTTIME_DB.format(new Date());
                                newCloudService.mod = CloudMod.Gallery.getValue();
                                // Serialization happens after requestTime and mod are set, so any
                                // field assigned after this line would be missing from szService.
                                String szService = CloudUtil.changeNotArrayDateToJson(newCloudService);
                                // The two fresh StringBuffers are never read afterwards; only
                                // error carries a failure message.
                                m_bResult = mApp.getSurveyLogic().addNewCloudQuery(newCloudService.id,
                                        newCloudService.bh, szService, newCloudService.centerLon,
                                        newCloudService.centerLat, newCloudService.parentId,
                                        CloudMod.valueOf(newCloudService.mod), true, new StringBuffer(), new StringBuffer(), error);
                            }
                        }
                    }
                }

                // The message is sent on success and on failure alike, so the handler has to check
                // m_bResult.
                Message msg = new Message();
                msg.what = 2;
                msg.obj = newCloudService;
                mHandler.sendMessage(msg);
            }
        });
    }
    private void refreshDikuaiView() {
        // The view is selected exactly when the gallery type equals 908.
        dikuaiImg.setSelected(gallery.getGalleryType() == 908);
        // The label depends on whether both shapes are empty. Bizid "7" and "-7" share one label,
        // and the label for other bizids is the same in both branches.
        if ((TextUtils.isEmpty(gallery.getShape()) && TextUtils.isEmpty(gallery.getShape1()))) {
            if(gallery.getBizid().equals("2")) {  //bizid 为 2 时处理违建别墅边界
                tvDikuai.setText("\u52fe\u7ed8\u8fdd\u5efa\u522b\u5885\u8fb9\u754c");
            }else if("-7".equals(gallery.getBizid()) || "7".equals(gallery.getBizid())){
                tvDikuai.setText("\u786e\u5b9a/\u8c03\u6574\u623f\u5c4b\u8303\u56f4");
            }else{
                tvDikuai.setText("\u786e\u5b9a\uff08\u8c03\u6574\uff09\u5730\u5757\u8fb9\u754c");
            }
        } else {
            if(gallery.getBizid().equals("2")) {  //bizid 为 2 时处理违建别墅边界
                tvDikuai.setText("\u8c03\u6574\u8fdd\u5efa\u522b\u5885\u8fb9\u754c");
            }else if("-7".equals(gallery.getBizid()) || "7".equals(gallery.getBizid())){
                tvDikuai.setText("\u786e\u5b9a/\u8c03\u6574\u623f\u5c4b\u8303\u56f4");
            }else{
                tvDikuai.setText("\u786e\u5b9a\uff08\u8c03\u6574\uff09\u5730\u5757\u8fb9\u754c");
            }
        }
    }
    private void refreshListDatas() {
        // Only list screens still on the layout stack are refreshed.
        if (mUiMgr.getTaskPrjListMgr().isLayoutInStack()) {
            mUiMgr.getTaskPrjListMgr().refreshDatas();
        }
        if (mUiMgr.getTaskTbListMgr().isLayoutInStack()) {
            mUiMgr.getTaskTbListMgr().refreshDatas();
        }
        if (mUiMgr.getCloudServiceListMgr().isLayoutInStack()) {
            mUiMgr.getCloudServiceListMgr().refreshData();
        }
        if (mUiMgr.getGalleryListMgr().isLayoutInStack()) {
            mUiMgr.getGalleryListMgr().refreshData();
        }
    }
    /**
     * Canonical paths resolve ".." and symbolic links before the prefix test. Adding the separator
     * keeps "/a/bc" from counting as inside "/a/b". The directory itself is not counted as inside
     * it, and an IOException returns false.
     */
    private static boolean isInsideDir(File baseDir, File target) {
        try {
            String basePath = baseDir.getCanonicalPath();
            String targetPath = target.getCanonicalPath();
            String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
            return targetPath.startsWith(prefix);
        } catch (IOException e) {
            return false;
        }
    }
    private void refreshWidgetLoc(ScrollLayout.Status status) {
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) snapDetailWidgets.getLayoutParams();
        switch (status) {
            case EXIT:
                params.bottomMargin = DensityUtil.dip2px(mContext, 54);
                break;
            case OPENED:
                // The bottom margin is half the real screen height plus 4dp. For example, a 2000px
                // screen at density 2 gives 1000 + 8 = 1008px.
                int marginTop = (int) (DensityUtil.getRealHeight(mContext) * 0.5)
                        + DensityUtil.dip2px(mContext, 4);
                params.bottomMargin = marginTop;
                break;
        }
        // Statuses other than EXIT and OPENED keep the current margin, but the params are still
        // reapplied.
        snapDetailWidgets.setLayoutParams(params);
    }
    private void saveShareTask(final String bizid, final String id) {
        //获取任务数据
        if (TextUtils.isEmpty(id)) {
            ToastUtil.showMsg(mContext, "\u4efb\u52a1id\u4e3a\u7a7a");
            return;
        }
        // The dialog is created once and reused by later calls.
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(mContext);
            Common.SetProgressDialog(mProgressDialog, 0);
        }
        mProgressDialog.setMessage("\u6570\u636e\u83b7\u53d6\u4e2d...");
        mProgressDialog.show();
        ThreadUtil.runOnSubThreadC(new Runnable() {
            @Override
            public void run() {
                final TaskDczfPrj prjInfo = new TaskDczfPrj(); //任务
                final TaskDczfTb tb = new TaskDczfTb(); //图斑对象
                boolean bAccept=false;
                // Chat type 2 uses the workgroup acceptance call; any other value uses the plain
                // one.
                int chatType = ChatDbManager.getInstance(mContext).getChatTypeByMsgId(mChatMsgId, new StringBuffer());
                if (chatType == 2){
                    bAccept = mApp.getSurveyLogic().acceptShareTaskInWorkgroup(id, prjInfo, tb, error);
                }else {
                    bAccept = mApp.getSurveyLogic().acceptShareTask(id, prjInfo, tb, error);
                }
                if(!bAccept){
                    ThreadUtil.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mProgressDialog.dismiss();
                            ToastUtil.showMsg(mContext, error.toString());
                        }
                    });
                    return;
                }else{
                    // The status update runs only after acceptance succeeds. If it fails, only a
                    // message is shown and saving continues.
                    if(!TaskDao.getInstance(mContext).updateStatusByBizId(bizid, "6",strErr))
                    {
                        ToastUtil.showMsgInCenterLong(mContext,  strErr.toString());
                    }
                }
                Runnable runnable;
                // The two branches differ only in downloading photos first and saving media
                // records afterwards.
                if (CollectionUtil.isEmpty(tb.getOnlineMediaList())) {
                    //无在线照片
                    runnable = new Runnable() {
                        @Override
                        public void run() {
                            mProgressDialog.dismiss();
                            // The project is saved before the spot. If the project fails, the spot
                            // is not saved; if the spot fails, the project stays saved.
                            if(!TaskDao.getInstance(mContext).saveTaskPrj(prjInfo, false, strErr)) {
                                ToastUtil.showMsg(mContext, "\u4fdd\u5b58\u4efb\u52a1\u5931\u8d25\uff1a" + strErr);
                                return;
                            }
                            if(!TaskDao.getInstance(mContext).saveTaskTb(tb, false, strErr)) {
                                ToastUtil.showMsg(mContext, "\u4fdd\u5b58\u4efb\u52a1\u5931\u8d25\uff1a" + strErr);
                                return;
                            }

                            // A failed timestamp update is only logged, and success is still
                            // reported.
                            if(!TaskDao.getInstance(mContext).updateLastModifyTime(tb.getBizid(), tb.getId(), tb.getLastModifyTime(), error)) {
                                Log.e("haha", "run: "+error );
                            }
                            ToastUtil.showMsg(mContext, "\u4fdd\u5b58\u6210\u529f");
                            afterSaveGallery(mChatMsgId,prjInfo.getId());
                        }
                    };
                } else {
                    // Downloads run on the worker thread while the dialog stays open; saving to
                    // the database happens later on the UI thread.
                    for (Media media : tb.getOnlineMediaList()) {
                        if (media == null || TextUtils.isEmpty(media.getDownloadUrl())) {
                            continue;
                        }
                        //下载照片
                        String fileName = media.getDownloadUrl().substring(media.getDownloadUrl().lastIndexOf("/") + 1);
                        String savePath = SurveyApp.GALLERY_DIR_PATH + File.separator + tb.getId();
                        File targetFile = new File(savePath, fileName);
                        // The first check keeps the file inside this spot's folder. The second
                        // keeps it under the gallery root even if the spot id itself contains
                        // "..".
                        if (!isInsideDir(new File(savePath), targetFile)
                                || !isInsideDir(new File(SurveyApp.GALLERY_DIR_PATH), targetFile)) {
                            continue;
                        }
                        // Only successful downloads get a local path. Media skipped or failed here
                        // are still passed to saveMedia below without one being set.
                        if (mApp.getSurveyLogic().downloadFile(media.getDownloadUrl(), fileName, savePath, error)){
                            media.setLocalPath(savePath + File.separator + fileName);
                        }
                    }
                    runnable = new Runnable() {
                        @Override
                        public void run() {
                            mProgressDialog.dismiss();
                            if(!TaskDao.getInstance(mContext).saveTaskPrj(prjInfo, false, strErr)) {
                                ToastUtil.showMsg(mContext, "\u4fdd\u5b58\u4efb\u52a1\u5931\u8d25\uff1a" + strErr);
                                return;
                            }
                            if(!TaskDao.getInstance(mContext).saveTaskTb(tb, false, strErr)) {
                                ToastUtil.showMsg(mContext, "\u4fdd\u5b58\u4efb\u52a1\u5931\u8d25\uff1a" + strErr);
                                return;
                            }
                            //保存照片
                            boolean isSuccess = true;
                            // One failed media record marks the save as partial, but the remaining
                            // records are still attempted.
                            if (CollectionUtil.isNotEmpty(tb.getOnlineMediaList())) {
                                for (Media media : tb.getOnlineMediaList()) {
                                    if (!TaskDao.getInstance(mContext).saveMedia(media, tb, false, error)) {
                                        isSuccess = false;
                                    }
                                }
                            }
                            ToastUtil.showMsg(mContext, isSuccess ? "\u4fdd\u5b58\u6210\u529f" :
                                    "\u4efb\u52a1\u90e8\u5206\u4fdd\u5b58\u6210\u529f\uff1a" + error);
                            afterSaveGallery(mChatMsgId,prjInfo.getId());
                        }
                    };
                }
                ThreadUtil.runOnUiThread(runnable);
            }
        });
    }
}
