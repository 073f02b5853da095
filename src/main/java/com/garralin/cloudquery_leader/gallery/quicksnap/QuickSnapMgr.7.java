package com.garralin.cloudquery_leader.gallery.quicksnap;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.garralin.cloudquery_leader.BaseLayout;
import com.garralin.cloudquery_leader.MainActivity;
import com.garralin.cloudquery_leader.cloud.CloudServicesMgr;
import com.garralin.cloudquery_leader.gallery.bean.Gallery;
import com.garralin.cloudquery_leader.gallery.bean.Media;
import com.garralin.cloudquery_leader.gallery.bean.OperRecord;
import com.garralin.cloudquery_leader.gallery.netbean.OperRecordListNetBean;
import com.garralin.cloudquery_leader.net.OkhttpUtils;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.ConnectUtil;
import com.garralin.cloudquery_leader.util.StringUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.cloudquery_leader.util.ViewUtil;
import com.garralin.cloudquery_leader.view.DataExportDialog;

import h8.l_2;
import h8.o_2;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import app.db2.TaskDao;
import app.db2.UptmpDbManager;
import netdisk.api.FileInfo;
import app.recycler.LoadMoreAdapter;

public class QuickSnapMgr extends BaseLayout implements View.OnClickListener {

    private ViewGroup quickSnapLayout;

    private TextView titleRightTv;
    private TextView titleTvBack;


    private LinearLayout newUpLayout;
    private LinearLayout delLayout;
    private LoadMoreAdapter loadMoreAdapter;
    private com.wenld.multitypeadapter.CommonAdapter snapAdapter;
    private CompositeDisposable compositeDisposable;
    private List<Gallery> galleries = new ArrayList<>();
    StringBuffer error = new StringBuffer();
    private int CURRENT_TYPE = 1009;
    private int mPreMainHeight = 0;
    private int count;
    private boolean showDel;

    DataExportDialog uploadDialog;
    private Disposable synDisposable;
    private int handledLocalRecordNum = 0;
    private int totalLocalRecordNum = 0;

    private TaskChangeReceiver mTaskChangeBroadcastReceiver;
    private void synIncrement2(String syncTimes, HashMap<String, String> timeMap) {
        List<OperRecord> records = new ArrayList<>();
        // Local operation records are read before anything is fetched, and a read failure ends the
        // sync.
        if(!TaskDao.getInstance(mContext).getOperRecordsFromDb(records,error)) {
            synFailed("同步失败："+error);
            return;
        }

        // The counters are one-element arrays because the anonymous callbacks can only capture
        // effectively final locals, yet must update these values.
        List<String> ids = new ArrayList<>();
        //已处理条数
        int[] doneCount = new int[]{0};
        //需要处理的总条数
        int[] totalCount = new int[]{0};

        Disposable subscription = OkhttpUtils.getInstance().getSync(mApp.getSurveyLogic().getUrlPrefix(), syncTimes, false)
                .w(new l8.h_2<String, OperRecordListNetBean>() {
                    @Override
                    public OperRecordListNetBean apply(String s) throws Exception {
                        Log.i("haha","map: "+s);
                        OperRecordListNetBean bean = JSON.parseObject(s, OperRecordListNetBean.class);
                        return bean;
                    }
                }).c(new l8.h_2<OperRecordListNetBean, o_2<OperRecordListNetBean.OperRecordNetBean>>() {
                    @Override
                    public o_2<OperRecordListNetBean.OperRecordNetBean> apply(OperRecordListNetBean listBean) throws Exception {
                        Log.i("haha","concatMap: ");
                        List<OperRecordListNetBean.OperRecordNetBean> datas = listBean.getData();
                        for(int i = 0; i < datas.size(); i++){
                            long time = 0;
                            // The objid's stored time takes priority and the parentobjid's is used
                            // only when objid has none. With objid "A" stored at 100, a record for
                            // A with opttime 100 is dropped and one with 101 is kept.
                            if(timeMap.containsKey(datas.get(i).getObjid()))
                                time = StringUtil.getLong(timeMap.get(datas.get(i).getObjid()));
                            else if(timeMap.containsKey(datas.get(i).getParentobjid()))
                                time = StringUtil.getLong(timeMap.get(datas.get(i).getParentobjid()));

                            if(StringUtil.getLong(datas.get(i).getOpttime()) <= time){
                                // Removing shifts the next record into index i, so i is stepped
                                // back to avoid skipping it. If neither objid nor parentobjid is
                                // in timeMap, the threshold is 0 and the record is kept unless its
                                // opttime is 0 or less.
                                datas.remove(i);
                                i--;
                            }
                        }
                        Collections.sort(datas, new Comparator<OperRecordListNetBean.OperRecordNetBean>() {
                            @Override
                            public int compare(OperRecordListNetBean.OperRecordNetBean o1, OperRecordListNetBean.OperRecordNetBean o2) {
                                long time1 = StringUtil.getLong(o1.getOpttime());
                                long time2 = StringUtil.getLong(o2.getOpttime());
                                // Explicit 1/-1/0 instead of subtracting the longs, because
                                // casting a long difference to int can overflow and flip the sign.
                                // Records are ordered oldest first.
                                if(time1 > time2)
                                    return 1;
                                if(time1 < time2)
                                    return -1;
                                return 0;
                            }
                        });
                        totalCount[0] = datas.size();
                        // When nothing is newer, a placeholder bean is returned in place of the
                        // list. The subscriber recognises this case by totalCount 0, jumps to 50
                        // and calls uploadSync because doneCount 0 equals totalCount 0.
                        if(totalCount[0] == 0) {
                            return l_2.v(new OperRecordListNetBean.OperRecordNetBean());
                        }
                        return l_2.r(datas);
                    }
                }).i(new l8.g_2<OperRecordListNetBean.OperRecordNetBean>() {
                    @Override
                    public void accept(OperRecordListNetBean.OperRecordNetBean bean) throws Exception {
                        Log.i("haha", "doOnNext: "+bean.getId());
                        synDownIncrementGallery(bean,records);
                    }
                }).G(q8.a_2.b())
                .x(j8.a_2.a())
                .D(new l8.g_2<OperRecordListNetBean.OperRecordNetBean>() {
                    @Override
                    public void accept(OperRecordListNetBean.OperRecordNetBean netbean) throws Exception {
                        Log.i("haha", "subscribe accept: "+netbean.getId());

                        if(totalCount[0] == 0){
                            uploadDialog.updateProgress(50, 100);
                        }else {
                            doneCount[0]++;
                            // The download phase fills the 10% to 50% band. With 4 records, the
                            // first sets 20 and the fourth sets 50.
                            float percent = 0.1f+0.4f*doneCount[0]/totalCount[0];
                            uploadDialog.updateProgress((int) (percent * 100), 100);

                            if(!TextUtils.isEmpty(StringUtil.getString(netbean.getId(), ""))){
                                ids.add(StringUtil.getString(netbean.getId(), ""));
                            }
                        }

                        // The local upload starts only after every downloaded record has been
                        // counted, so ids holds all processed ids.
                        if(doneCount[0] == totalCount[0]){
                            uploadSync(ids);//上传本地操作
                        }
                    }
                }, new l8.g_2<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        Log.e("haha", "subscribe accept: "+throwable.getMessage());
                        synFailed("同步失败："+throwable.getMessage());
                    }
                });
        uploadDialog.setCancelListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (subscription != null && !subscription.isDisposed()) {
                    subscription.dispose();
                }
                if (synDisposable != null && !synDisposable.isDisposed()) {
                    synDisposable.dispose();
                }
                if (uploadDialog != null) {
                    uploadDialog.dismiss();
                }

                // Cancelling disposes both sync streams, closes the dialog and sets the flag back
                // to true, because sync() sets it to false for the duration.
                CloudServicesMgr.NEED_LOOP_NEW_CLOUD_RESULT = true;
                initDatas();
            }
        });

    }

    /**
     * Requires an online login and a network connection, and each failed check only shows a
     * message. The dialog is created once and reused on later syncs.
     */
    private void sync() {
        if(!mApp.isOnlineLogin()){
            ToastUtil.showMsg(mContext, "离线登录状态，不支持使用该功能!");
            return;
        }

        if(!ConnectUtil.isNetworkConnected(mContext)){
            ToastUtil.showMsg(mContext,"当前网络连接不可用，请打开网络后再重试！");
            return;
        }

        if(uploadDialog == null)
            uploadDialog = new DataExportDialog(mContext);
        uploadDialog.setShowTitleBar(false);
        uploadDialog.setUploading(true);
        uploadDialog.setCancelable(false);
        uploadDialog.setCanceledOnTouchOutside(false);
        uploadDialog.setMaxProgress(1000);
        uploadDialog.setIntFormat(new DecimalFormat("#0.0"));
        uploadDialog.show();
        uploadDialog.setDescriptionText("数据同步中...");
        uploadDialog.updateProgress(0,100);

        StringBuffer syncTimes = new StringBuffer();
        HashMap<String, String> map = new HashMap<>();
        if (!TaskDao.getInstance(mContext).loadSynTimes(syncTimes, map, error)) {
            Log.e("haha","sync: "+error);
            synFailed("同步失败："+error);
            return;
        }

        // Stored sync times mean an earlier sync exists, so only changes are fetched. Otherwise a
        // full sync is run.
        CloudServicesMgr.NEED_LOOP_NEW_CLOUD_RESULT = false;
        if(syncTimes.length() > 0){
            synIncrement2(syncTimes.toString(), map);
        }else {
            synFullVolume2();//全量
        }

    }

    private void unregistBroadcast(){
        if(mTaskChangeBroadcastReceiver != null){
            mContext.unregisterReceiver(mTaskChangeBroadcastReceiver);
            // Clearing the field keeps a second call from unregistering again, which Android
            // rejects with IllegalArgumentException.
            mTaskChangeBroadcastReceiver = null;
        }
    }

    class TaskChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            //收到任务变更广播后，标记为未处理
            mIsTaskChange = true;

            //当前界面可见状态，处理变更之后，清空英标记
            if(isVisible()){
                // While hidden, the flag stays set so the change can still be handled later.
                initDatas();
                refreshTaskNames();
                mIsTaskChange = false;
            }
        }
    }

    /**
     * 上传本地操作记录
     *
     * @param ids 已同步的云端记录id
     */
    private void uploadSync(List<String> ids) throws Exception {
        StringBuffer syncTimes = new StringBuffer();

        // Ids are joined with commas, so ["a","b"] becomes "a,b". With no ids the text stays
        // empty.
        if (CollectionUtil.isNotEmpty(ids)) {
            for (String id : ids) {
                if (syncTimes.length() > 0) {
                    syncTimes.append(",");
                }
                syncTimes.append(id);
            }
        }
        final List<OperRecord> records = new ArrayList<>();
        if(!TaskDao.getInstance(mContext).getOperRecordsFromDb(records,error)) {
            Log.e("haha","uploadSync: "+error);
            throw new Exception(error.toString());
        }
        //移除类型为5和4的多媒体记录，不上传
        if(records != null && records.size() != 0){
            Iterator<OperRecord> iter = records.iterator();
            while(iter.hasNext()){
                OperRecord record = iter.next();
                Media media = new Media();
                if(!TaskDao.getInstance(mContext).queryMediaById(record.getObjId(),record.getParentObjId(),media, error)) {
                    Log.e("haha","uploadSync: "+error);
                    throw new Exception(error.toString());
                }
                if(media.getType() == 5 || media.getType() == 4){
                    totalLocalRecordNum--;
                    iter.remove();
                }
            }
        }

        handledLocalRecordNum = 0;
        // The counters are reset from the filtered list, so records removed as type 4 or 5 are not
        // counted.
        totalLocalRecordNum = records.size();
        //无需同步操作记录，直接进行下一步
        if(totalLocalRecordNum == 0){
            uploadDialog.updateProgress((int)(0.9f*100), 100);
            afterHandleLocalRecords(syncTimes, records);
            return;
        }

        FileInfo info = new FileInfo();
        final boolean[] retry = {false};
        l_2.r(records)
                .i( new l8.g_2<OperRecord>() {
                    @Override
                    public void accept(final OperRecord record) throws Exception {
                        Log.i("haha", "uploadSync doOnNext: "+record.getId());
                        //上传对象类型为3、操作类型为1的多媒体
                        if(record.getObjType() == 3 && record.getOperType() == 1){
                            //查找media
                            Media media = new Media();
                            if(!TaskDao.getInstance(mContext).queryMediaById(record.getObjId(),record.getParentObjId(),media, error)) {
                                Log.e("haha","uploadSync: "+error);
                                throw new Exception(error.toString());
                            }
                            // A record with no matching media is skipped without uploading but is
                            // still counted as handled. An empty path or a missing file is
                            // reported as an error instead.
                            if(TextUtils.isEmpty(media.getId())){
                                return;
                            }
                            if(TextUtils.isEmpty(media.getLocalPath())){
                                throw new Exception("文件路径为空");
                            }
                            if(!new File(media.getLocalPath()).exists()){
                                throw new Exception("多媒体文件不存在");
                            }
                            UptmpDbManager.getInstance(mContext).uploadOperMedia(mApp, media, record);
                        }
                    }
                } )
                .G(q8.a_2.b())
                .x(j8.a_2.a())
                .D( new l8.g_2<OperRecord>() {
                    @Override
                    public void accept(final OperRecord s) throws Exception {
                        Log.i("haha","uploadSync subscribe: "+s.getId());
                        if(totalLocalRecordNum == 0){
                            uploadDialog.updateProgress((int) (0.9f*100), 100);
                        }else {
                            handledLocalRecordNum++;
                            // The upload phase fills the 50% to 90% band. With 5 records, the
                            // second sets 66.
                            float percent = 0.5f + 0.4f*handledLocalRecordNum/totalLocalRecordNum;
                            uploadDialog.updateProgress((int) (percent * 100), 100);
                        }

                        // The final step runs once, when the last record has been counted.
                        if(handledLocalRecordNum == totalLocalRecordNum){
                            afterHandleLocalRecords(syncTimes, records);
                        }

                    }
                }, new l8.g_2<Throwable>() {
                    @Override
                    public void accept(final Throwable throwable) throws Exception {
                        //上传失败
                        Log.e("haha","uploadSync subscribe: "+throwable.getMessage());
                        synFailed("同步失败："+throwable.getMessage());
                    }
                });
    }



    @Override
    protected boolean isVisible() {
        // Before the layout is built, or after it is destroyed, this reports not visible.
        if (quickSnapLayout != null) {
            return quickSnapLayout.getVisibility() == View.VISIBLE;
        }
        return false;
    }

    @Override
    protected void addLayout() {
        if(!ViewUtil.checkViewAdded(mUiContainer, quickSnapLayout)){
            // The UI is built and the receiver registered only on the first add. Later calls
            // re-attach the existing view or just make it visible again.
            if(quickSnapLayout == null){
                initUI();
                initBroadcast();
            }
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            mUiContainer.addView(quickSnapLayout, layoutParams);
        }else{
            quickSnapLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void destroyLayout() {
        if(quickSnapLayout != null){
            // Resets the type and disposes pending work so the next addLayout starts from a fresh
            // layout.
            CURRENT_TYPE = 1009;
            mUiContainer.removeView(quickSnapLayout);
            quickSnapLayout = null;
            if(compositeDisposable != null)
                compositeDisposable.dispose();
        }
        mPreMainHeight = 0;
        count = 0;
        galleries.clear();
        snapAdapter.setItems(galleries);
        loadMoreAdapter.notifyDataSetChanged();
        // The receiver is unregistered on every destroy, since addLayout registers it again when
        // it rebuilds the UI.
        unregistBroadcast();
    }

    @Override
    public void hiddenLayout() {
        if(quickSnapLayout != null){
            quickSnapLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void backBtnClick() {
        // Back first leaves delete mode and restores the title texts. Only a back press outside
        // delete mode closes this screen.
        if(showDel){
            showDel = false;
            titleRightTv.setText("管理");
            titleTvBack.setText("返回");
            delLayout.setVisibility(View.GONE);
            newUpLayout.setVisibility(View.VISIBLE);
            if (loadMoreAdapter != null)
                loadMoreAdapter.notifyDataSetChanged();
        }else {
            super.backBtnClick();
            destroyLayout();
            ((MainActivity)mContext).showDefaultLayout();
        }
    }

}
