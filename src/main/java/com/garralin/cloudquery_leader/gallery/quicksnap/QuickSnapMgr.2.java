package com.garralin.cloudquery_leader.gallery.quicksnap;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Toast;
import com.garralin.cloudquery_leader.BaseLayout;
import com.garralin.cloudquery_leader.app.SurveyApp;
import com.garralin.cloudquery_leader.gallery.bean.FilterBean;
import com.garralin.cloudquery_leader.gallery.bean.Gallery;
import com.garralin.cloudquery_leader.gallery.bean.Media;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.ConnectUtil;
import com.garralin.cloudquery_leader.util.FileUtil;
import com.garralin.cloudquery_leader.util.StringUtil;
import com.garralin.cloudquery_leader.util.ThreadUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.cloudquery_leader.view.GwEditText;
import com.garralin.cloudquery_leader.view.ShareFileDialog;
import com.garralin.cloudquery_leader.workmate.bean.ArchiveTemplateBean;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import app.db2.TaskDao;
import app.db2.UptmpDbManager;
import org.json.JSONArray;
import org.json.JSONObject;
import app.recycler.LoadMoreAdapter;

public class QuickSnapMgr extends BaseLayout implements View.OnClickListener {

    private List<Gallery> galleries =new ArrayList<>();
    StringBuffer error = new StringBuffer();
    private int CURRENT_TYPE = 1009;

    private ProgressDialog mProgress;
    private FilterBean filterBean=new FilterBean();
    private Boolean isCollect = false; // 收藏 or 主页
    private com.wenld.multitypeadapter.MultiTypeAdapter snapAdapter;
    private LoadMoreAdapter loadMoreAdapter;
    private int count;

    private GwEditText et_searchkey;

    private TaskChangeReceiver mTaskChangeBroadcastReceiver;

    // 归档
    private boolean organCollect = false;
    private File archiveFile;
    private boolean canShareDirect = true;
    private List<Media> mediaList = new ArrayList<>();
    private Gallery archiveGallery;
    private String archiveTemplateId;
    private boolean isArchiveSharing = false;
    // 归档

    class TaskChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The flag stays set while the view is hidden and is only cleared once the data has
            // been reloaded here.
            mIsTaskChange = true;
            if (isVisible()) {
                initDatas();
                refreshTaskNames();
                mIsTaskChange = false;
            }
        }
    }

    // 下载
    final void downloadGalleryPdf(Gallery gallery, ArchiveTemplateBean template){
        if(mProgress == null) {
            mProgress = new ProgressDialog(mContext);
        }
        mProgress.setCancelable(false);
        mProgress.setCanceledOnTouchOutside(false);
        mProgress.setMessage("正在生成档案文件，请稍等...");
        mProgress.show();

        String tmpArchiveDir = SurveyApp.GALLERY_DIR_PATH + File.separator + "archive" + File.separator +
                gallery.getId() + File.separator;
        File tmpFile = new File(tmpArchiveDir);
        if(!tmpFile.exists()) {
            tmpFile.mkdirs();
        }
        // Files from earlier archive runs for this gallery are cleared. Each run then writes into
        // a new sub folder named by the current time in milliseconds.
        FileUtil.deleteAllFilesOfDir(tmpFile, false);

        // 文件路径用时间戳
        tmpArchiveDir = tmpArchiveDir + new Date().getTime() + File.separator;
        tmpFile = new File(tmpArchiveDir);
        if(!tmpFile.exists()) {
            tmpFile.mkdirs();
        }

        String fileName;
        // Type 908 galleries are named by tbbh and task type; all others are named by gallery
        // name. A null part becomes an empty string.
        if(gallery.getGalleryType() == 908) {
            fileName = String.format(Locale.getDefault(), "%s-%s云调查档案.pdf",
                    StringUtil.getString(gallery.getTbbh(), ""), StringUtil.getString(gallery.getTaskType(), ""));
        } else {
            fileName = String.format(Locale.getDefault(), "%s云调查档案.pdf", StringUtil.getString(gallery.getGalleryName(), ""));
        }

        tmpFile = new File(tmpArchiveDir + fileName);
        if(tmpFile.exists()) {
            tmpFile.delete();
        }
        // These values are kept in fields rather than locals, so they are still there after this
        // method returns and the upload finishes.
        archiveFile = tmpFile;
        isArchiveSharing = true;
        archiveGallery = gallery;
        archiveTemplateId = template.getId();

        ThreadUtil.runOnSubThreadS(new Runnable() {
            @Override
            public void run() {
                mediaList.clear();
                boolean bSuc = TaskDao.getInstance(mContext).loadMediaByGalleryId(gallery.getId(), mediaList, error);
                boolean bGenerateSuc = false;
                if(bSuc) {
                    if (CollectionUtil.isEmpty(mediaList)) {
                        canShareDirect = true;
                        try {
                            JSONObject jsonObject = gallery.getShareJson();
                            jsonObject.put("username", StringUtil.getString(mApp.getUserName(), ""));
                            jsonObject.put("list", new JSONArray());
                            bGenerateSuc = mApp.getSurveyLogic().downloadGalleryArchive(archiveFile, jsonObject.toString(), template.getId(), error);
                        } catch (Exception e) {
                            e.printStackTrace();
                            error.append(e.getMessage());
                        }
                    } else {
                        // 批标的需要先上传完毕 才能下载archive
                        Collections.sort(mediaList, new Comparator<Media>() {
                            @Override
                            public int compare(Media o1, Media o2) {
                                if (o1.isMark()) return -1;
                                if (o2.isMark()) return 1;
                                return 0;
                            }
                        });
                        canShareDirect = false;
                        UptmpDbManager.getInstance(mContext).uploadMediaBatchNoBundle(mApp, mediaList, gallery, handler, error);
                    }
                }

                // When there are media, canShareDirect is false and nothing is sent here; the
                // outcome is left to the upload call, which was given the handler. Message 1 means
                // the archive was generated and 2 means it failed.
                if(canShareDirect) {
                    if(bGenerateSuc) {
                        Message msg = new Message();
                        msg.what = 1;
                        handler.sendMessage(msg);
                    } else {
                        handler.sendEmptyMessage(2);
                    }
                }
            }
        });
    }

    public Handler handler;

    private void downloadPdf(Gallery gallery, ArchiveTemplateBean template) {
        if(mProgress == null) {
            mProgress = new ProgressDialog(mContext);
        }
        mProgress.setCancelable(false);
        mProgress.setCanceledOnTouchOutside(false);
        mProgress.setMessage("正在生成档案文件，请稍等...");
        mProgress.show();

        String id = gallery.getId();
        // The server id is used in the request when one exists, but the local folder is still
        // named by the local id. The same gallery therefore always maps to the same folder.
        if(!TextUtils.isEmpty(gallery.getServerId())) {
            id = gallery.getServerId();
        }
        String url = mApp.getSurveyLogic().getUrlPrefix() + "/export/pdf.action?id=" + id + "&templateId=" + template.getId();
        String pdfName;
        if(gallery.getGalleryType() == 908) {
            pdfName = String.format(Locale.getDefault(), "%s-%s云调查档案.pdf",
                    StringUtil.getString(gallery.getTbbh(), ""), StringUtil.getString(gallery.getTaskType(), ""));
        } else {
            pdfName = String.format(Locale.getDefault(), "%s云调查档案.pdf", StringUtil.getString(gallery.getGalleryName(), ""));
        }

        String pdfDir = SurveyApp.GALLERY_DIR_PATH + File.separator + "archive" + File.separator +
                gallery.getId() + File.separator;

        File tmpFile = new File(pdfDir);
        if(!tmpFile.exists()) {
            tmpFile.mkdirs();
        }

        tmpFile = new File(pdfDir + pdfName);
        if(tmpFile.exists()) {
            tmpFile.delete();
        }
        final File pdfFile = tmpFile;

        ThreadUtil.runOnSubThreadS(new Runnable() {
            @Override
            public void run() {
                boolean bSuc = mApp.getSurveyLogic().downloadSamllFile(pdfFile, error, url);
                ThreadUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if(mProgress != null && mProgress.isShowing()) {
                            mProgress.dismiss();
                        }
                        if(bSuc) {
                            // A download that reports success but leaves an empty file is treated
                            // as a failure, and no share dialog opens.
                            if(pdfFile.length() == 0) {
                                ToastUtil.showMsgInCenterLong(mContext, "下载文件为空");
                                return;
                            }

                            ShareFileDialog shareFileDialog = new ShareFileDialog(mContext, pdfDir + pdfName);
                            shareFileDialog.show();
                        } else {
                            ToastUtil.showMsgInCenterLong(mContext, "下载失败！" + error.toString());
                        }
                    }
                });
            }
        });
    }
    // 下载

    private void initBroadcast() {
        mTaskChangeBroadcastReceiver = new TaskChangeReceiver();
        mContext.registerReceiver(mTaskChangeBroadcastReceiver, new IntentFilter("task.change"));
    }

    /**
     * 获取数据
     */
    final void initDatas() {
        //获取数据总数
        count = TaskDao.getInstance(mContext).queryGalleries(CURRENT_TYPE, galleries, filterBean, et_searchkey.getText().toString().trim(), isCollect, 0, error);
        // This records whether the list now shown was loaded in collect mode or home mode.
        organCollect = isCollect;
        // A count of -1 means the query failed, and the text in error is shown instead.
        if (count != -1) {
            // The server is only asked about drone times and steps when there is something to ask
            // about, the login is online and a network is up.
            if(galleries.size()>0&&mApp.isOnlineLogin()&&ConnectUtil.isNetworkConnected(mContext)){
                HashMap<String, String> stringHashMap=new HashMap<>();
                HashMap<String,Integer> stepIndexHashMap=new HashMap<>();
                StringBuilder stringBuilder=new StringBuilder();
                StringBuilder idSb = new StringBuilder();
                for(Gallery gallery:galleries){
                    stringBuilder.append(gallery.getId()).append(",");
                    if(gallery.isApply()){
                        idSb.append(gallery.getId()).append(",");
                    }
                }
                if(stringBuilder.length()>0){
                    // The trailing comma is removed, so ids "a" and "b" are sent as "a,b".
                    stringBuilder.deleteCharAt(stringBuilder.length()-1);
                }
                if(idSb.length()>0){
                    idSb.deleteCharAt(idSb.length()-1);
                }
                if(mProgress == null) {
                    mProgress = new ProgressDialog(mContext);
                }
                mProgress.setCancelable(false);
                mProgress.setCanceledOnTouchOutside(false);
                mProgress.setMessage("请稍后...");
                mProgress.show();
                ThreadUtil.runOnSubThreadC(new Runnable() {
                    @Override
                    public void run() {
                        boolean suc=mApp.getSurveyLogic().getDroneTime(stringBuilder.toString(),stringHashMap,error);
                        boolean suc2 = true;
                        // Step indexes are fetched only for role 10007, and only for galleries
                        // whose apply flag is set.
                        if ( "10007".equals(mApp.getRoleId()) && idSb.length() > 0 ) {  //获取当前工作步骤
                            suc2 = mApp.getSurveyLogic().getSnapStepsByIds(idSb.toString(), stepIndexHashMap,error);
                        }
                        // suc2 is assigned inside a condition, so it is not effectively final;
                        // this copy lets the inner Runnable capture it.
                        boolean finalSuc1 = suc2;
                        ThreadUtil.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if(mProgress != null && mProgress.isShowing()) {
                                    mProgress.dismiss();
                                }
                                // Both requests must succeed before any gallery or the list is
                                // updated. If either fails, only the error text is shown and the
                                // adapter keeps its old items.
                                if(suc&& finalSuc1){
                                    for(Gallery gallery:galleries){
                                        // String.valueOf is called with an Object cast so a
                                        // missing id gives the text "null" rather than throwing,
                                        // as the char[] overload would on null; StringUtil.getLong
                                        // then parses that text with a default of 0.
                                        if(gallery.getDroneTime()<StringUtil.getLong(String.valueOf((Object) stringHashMap.get(gallery.getId())),0)){
                                            gallery.setDroneState(1);
                                            gallery.setDroneTime(StringUtil.getLong(String.valueOf((Object) stringHashMap.get(gallery.getId())),0));
                                            TaskDao.getInstance(mContext.getApplicationContext()).updateDroneStateAndTime(null,gallery.getId(),gallery.getDroneState(),gallery.getDroneTime(),error);
                                            // A newer drone time clears the apply flag in the
                                            // database. The in-memory flag changes only if that
                                            // write succeeds.
                                            if(TaskDao.getInstance(mContext).updateIsApplyById(gallery.getId(), false,error)){
                                                gallery.setApply(false);
                                            }
                                            if(!TaskDao.getInstance(mContext).updateLastModifyTimeById(gallery.getBizid(),gallery.getId(),String.valueOf(System.currentTimeMillis()),error)){
                                                Log.e("haha", "backBtnClick: "+error );
                                            }
                                        }

                                        if("10007".equals(mApp.getRoleId()) && stepIndexHashMap.containsKey(gallery.getId())){
                                            gallery.setStepIndex(stepIndexHashMap.get(gallery.getId()));
                                            TaskDao.getInstance(mContext).updateStepIndex(gallery.getId(),gallery.getStepIndex(),error);
                                        }
                                    }

                                    if (loadMoreAdapter != null) {
                                        // A full page of 20 means more pages may exist, so
                                        // load-more stays on. Any other size ends paging.
                                        if (galleries.size() == 20) {
                                            loadMoreAdapter.loadingComplete();
                                            loadMoreAdapter.setLoadMore(true);
                                        } else {
                                            loadMoreAdapter.setLoadMore(false);
                                        }
                                        snapAdapter.setItems(galleries);
                                        loadMoreAdapter.notifyDataSetChanged();
                                    }
                                }else{
                                    ToastUtil.showMsgInCenterLong(mContext,error.toString());
                                }

                            }
                        });
                    }
                });
            }else {
                if (loadMoreAdapter != null) {
                    if (galleries.size() == 20) {
                        loadMoreAdapter.loadingComplete();
                        loadMoreAdapter.setLoadMore(true);
                    } else {
                        loadMoreAdapter.setLoadMore(false);
                    }
                    snapAdapter.setItems(galleries);
                    loadMoreAdapter.notifyDataSetChanged();
                }
                // The list is still refreshed from local data before the offline or no-network
                // message is shown.
                if(!mApp.isOnlineLogin()){
                    ToastUtil.showMsg(mContext,"离线登录状态，不支持使用该功能!");
                    return;
                }
                // Here the login is online, so reaching this branch with a network means the list
                // was simply empty, and no message is needed.
                if(ConnectUtil.isNetworkConnected(mContext)) return;
                ToastUtil.showMsg(mContext,"当前网络连接不可用，请打开网络后再重试！");
            }
        }else{
            Toast.makeText(mContext, error.toString(), Toast.LENGTH_SHORT).show();
        }
    }


}
