package com.garralin.cloudquery_leader.configtask.ui;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.DatabaseUtils;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.garralin.cloudquery_leader.BaseLayout;
import com.garralin.cloudquery_leader.app.SortType;
import com.garralin.cloudquery_leader.app.SurveyApp;
import com.garralin.cloudquery_leader.configtask.db.ConfigTaskDataManager;
import com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskInfo;
import com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskTuban;
import com.garralin.cloudquery_leader.configtask.db.bean.RegionEntity;
import com.garralin.cloudquery_leader.configtask.presenter.ConfigTaskListPresenter;
import com.garralin.cloudquery_leader.configtask.upload.ConfigTaskUploadManager;
import com.garralin.cloudquery_leader.gallery.bean.FilterBean;
import com.garralin.cloudquery_leader.gallery.bean.Media;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.ConnectUtil;
import com.garralin.cloudquery_leader.util.FileUtil;
import com.garralin.cloudquery_leader.util.SharedPrefrencesUtil;
import com.garralin.cloudquery_leader.util.StringUtil;
import com.garralin.cloudquery_leader.util.ThreadUtil;
import com.garralin.cloudquery_leader.view.GwEditText;
import com.garralin.cloudquery_leader.workmate.bean.ArchiveTemplateBean;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConfigTaskListMgr extends BaseLayout {
    ConfigTaskInfo taskInfo;
    private UploadBroadcastReceiver mUploadBroadcastReceiver;
    private AddBroadcastReceiver mAddBroadcastReceiver;
    private ConfigNewMsgReceiver configTaskNewMsgReceiver;

    private ConfigTaskListPresenter presenter;

    private GwEditText configTaskListEtKey;

    private SortType timeSortType = SortType.Desc;

    private List<RegionEntity> regionEntityList = new ArrayList<>();
    private boolean bAreaSysFilter;
    private com.wenld.multitypeadapter.CommonAdapter areaFilterAdapter;
    private List<RegionEntity> regionFilterList = new ArrayList<>();
    private String XZQDM;
    private TextView tv_filter_area;
    private RegionEntity chosenRegion;
    private ConfigTaskDataManager dataManager;
    private List<Media> mediaList;

    private ProgressDialog mProgress;
    private File archiveFile;
    private ConfigTaskTuban archiveTuban;

    private boolean canShareDirect;
    private Map<String, String> tuBanKeyValue;
    StringBuffer strErr;

    private String archiveTemplateId;

    private FilterBean mFilterBean;

    private List<RegionEntity> workAreaList = new ArrayList<>();

    private boolean isArchiveSharing;

    private Handler shareHandler;

    private void changeTimeSortType(){
        // Defaults to DESC in case timeSortType is neither value; the branches below then flip it.
        mFilterBean.setSort(FilterBean.SortInfo.DESC);
        if(timeSortType==SortType.Desc){
            timeSortType=SortType.Asc;
            mFilterBean.setSort(FilterBean.SortInfo.ASC);
        }else if(timeSortType==SortType.Asc){
            timeSortType=SortType.Desc;
            mFilterBean.setSort(FilterBean.SortInfo.DESC);
        }
        refreshTimeSortView();
        // Reloads with the current search text so the key survives the sort change.
        presenter.initDatas(configTaskListEtKey.getText().toString(),mFilterBean);
    }


    private void checkWorkAreaByLocation(boolean bForceShowCurrentRegion) {
        chosenRegion = null;
        // The chosen region is stored as JSON per user, keyed by the task's f_bizid. An empty
        // value leaves chosenRegion null.
        String chosenCode= (String) SharedPrefrencesUtil.getData(mContext,"file_task_chosen_region" + mApp.getUserID(),taskInfo.f_bizid,"");
        if(!TextUtils.isEmpty(chosenCode)){
            chosenRegion=JSON.parseObject(chosenCode,RegionEntity.class);
        }
        // The local work areas load first, so the list shows at once. The online list may replace
        // them later when login, network and task settings allow.
        initLocalRegionEntityList();
        if (mApp.isOnlineLogin() && ConnectUtil.isNetworkConnected(mContext)) {
            if (taskInfo.configWorkArea()) {
                initOnlineRegionEntityList();
                if("dcwy".equals(taskInfo.f_remark)){
                }
            }
        }
    }

    final void downloadGalleryPdf(final ConfigTaskTuban tuban, final ArchiveTemplateBean template) {
        if (mProgress == null) {
            mProgress = new ProgressDialog(mContext);
        }
        mProgress.setCancelable(false);
        mProgress.setCanceledOnTouchOutside(false);
        mProgress.setMessage("正在生成档案文件，请稍等...");
        mProgress.show();

        // tuBanKeyValue must already hold "f_id" before this call, or the folder name contains
        // "null".
        String archiveFileFolder = SurveyApp.CONFIG_TASK_PATH + File.separator + "archive" + File.separator + tuBanKeyValue.get("f_id") + File.separator;
        File f = new File(archiveFileFolder);
        if (!f.exists()) {
            f.mkdirs();
        }
        FileUtil.deleteAllFilesOfDir(f, false);

        // Files for this f_id are cleared first, then a new subfolder named by the current
        // millisecond time is used, so each request writes to a fresh path.
        archiveFileFolder += (new Date().getTime()) + File.separator;
        f = new File(archiveFileFolder);
        if (!f.exists()) {
            f.mkdirs();
        }

        String archiveFileName = String.format(Locale.getDefault(), "%s%s档案.pdf", StringUtil.getString(taskInfo.f_bizname, ""), StringUtil.getString(tuBanKeyValue.get("f_tbmc"), ""));
        archiveFileFolder += archiveFileName;
        archiveFile = new File(archiveFileFolder);
        if (archiveFile.exists()) {
            archiveFile.delete();
        }

        // Set on the calling thread before the background work starts, so the flag and the archive
        // fields are in place before the handler gets any result.
        isArchiveSharing = true;
        archiveTuban = tuban;
        archiveTemplateId = template.getId();

        ThreadUtil.runOnSubThreadS(new Runnable() {
            @Override
            public void run() {
                // mediaList must be non-null here. It is cleared and refilled on the worker
                // thread.
                mediaList.clear();
                List<Media> galleryMediaList = dataManager.selectMedias("f_galleryid = ?"
                        , new String[]{tuBanKeyValue.get("f_id")}, null, null, strErr);
                mediaList.addAll(galleryMediaList);

                boolean uploadOk = false;
                // With no media, the archive is requested at once with an empty "list". Otherwise
                // the media go to OSS and the upload manager, which gets shareHandler, reports the
                // outcome.
                if (CollectionUtil.isEmpty(mediaList)) {
                    canShareDirect = true;
                    try {
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("info", taskInfo.getShareJson());
                        JSONObject tubanObject = tuban.getShareJson();
                        JSONArray arr = new JSONArray();
                        tubanObject.put("list", arr);
                        jsonObject.put("tb", tubanObject);
                        uploadOk = mApp.getSurveyLogic().downloadConfigTaskArchive(archiveFile, jsonObject.toString(), template.getId(), strErr);
                    } catch (Exception e) {
                        e.printStackTrace();
                        strErr.append(e.getMessage());
                    }
                } else {
                    canShareDirect = false;
                    ConfigTaskUploadManager.getInstance(mContext.getApplicationContext()).uploadMediaFilesToOss(mApp, mediaList, tuban, shareHandler, strErr);
                }

                // Only the direct path posts here: what 1 means the archive was fetched and 2
                // means it failed. Error text collects in strErr.
                if (canShareDirect) {
                    if (uploadOk) {
                        Message m = new Message();
                        m.what = 1;
                        shareHandler.sendMessage(m);
                    } else {
                        shareHandler.sendEmptyMessage(2);
                    }
                }
            }
        });
    }

    /**
     * Builds a clause to append after an existing WHERE. It returns "" when no region with a code
     * is chosen, so the system filter list is ignored without a chosen region.
     */
    private String getFilterSql() {
        String sqlFilter = "";
        if (chosenRegion != null && !TextUtils.isEmpty(chosenRegion.getCode())) {
            String regionCode = chosenRegion.getCode();
            if (TextUtils.isEmpty(regionCode)) {
                return sqlFilter;
            }
            // The region filter is a substring match, so a chosen code matches every code that
            // contains it, e.g. "3201" matches "320102". The value is escaped with
            // sqlEscapeString, which quotes it.
            sqlFilter = " and " + XZQDM + " like " + DatabaseUtils.sqlEscapeString("%" + regionCode + "%");
        } else  {
            return sqlFilter;
        }

        if (CollectionUtil.isNotEmpty(regionFilterList)) {
            List<RegionEntity> regionEntityListTmp = new ArrayList<>();
            // isCanAll stays true only if every leaf region is chosen. In that case no code list
            // is added, since choosing all adds nothing beyond the LIKE clause.
            boolean isCanAll = true;
            // Leaves are top-level entries without children, or the children of those that have
            // them. The parents themselves are never added.
            for (RegionEntity entity : regionFilterList) {
                if (CollectionUtil.isEmpty(entity.getRegionEntityList())) {
                    if (entity.isChosen()) {
                        regionEntityListTmp.add(entity);
                    } else {
                        isCanAll = false;
                    }
                } else {
                    for (RegionEntity entity1 : entity.getRegionEntityList()) {
                        if (entity1.isChosen()) {
                            regionEntityListTmp.add(entity1);
                        } else {
                            isCanAll = false;
                        }
                    }
                }
            }
            // This is reached only when sqlFilter is already non-empty, so the "and (" wrapping
            // branch is always taken.
            if (regionEntityListTmp.size() > 0 && !isCanAll) {
                if (sqlFilter.length() != 0) {
                    sqlFilter += "and (";
                }
                StringBuilder areaCodeFilter = new StringBuilder();
                for (RegionEntity entity : regionEntityListTmp) {
                    areaCodeFilter.append(" ").append(XZQDM).append(" = ").append(DatabaseUtils.sqlEscapeString(String.valueOf(entity.getCode()))).append(" or");
                }
                // Drops the trailing "or" of the last term. With codes A and B the result is " and
                // X like '%r%'and ( X = 'A' or X = 'B' )".
                areaCodeFilter.delete(areaCodeFilter.length() - 2, areaCodeFilter.length());
                if (sqlFilter.length() != 0) {
                    sqlFilter += areaCodeFilter.toString();
                    sqlFilter += ")";
                } else {
                    sqlFilter = areaCodeFilter.toString();
                }
            }
        }
        return sqlFilter;
    }

    private void getOfflineWorkArea() {
        workAreaList.clear();
        String areaJson = (String) SharedPrefrencesUtil.getData(mContext,
                "file_task_region" + mApp.getUserID(), taskInfo.f_bizid, "");
        // The literal string "null" is treated like a missing value.
        if (!TextUtils.isEmpty(areaJson)&&!areaJson.equals("null")) {
            try {
                JSONArray jsonArray = new JSONArray(areaJson);
                if (jsonArray.length() > 0) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        RegionEntity entity = new RegionEntity();
                        JSONObject jsonObject = (JSONObject) jsonArray.get(i);
                        if (jsonObject.has("code")) {
                            entity.setCode(jsonObject.getString("code"));
                        }
                        if (jsonObject.has("name")) {
                            entity.setName(jsonObject.getString("name"));
                        }
                        if (jsonObject.has("x")) {
                            // x and y are read as strings and fall back to 0.0 when not numeric.
                            // The bounds must be JSON numbers.
                            entity.setLon(StringUtil.getDouble(jsonObject.getString("x"), 0.0));
                        }
                        if (jsonObject.has("y")) {
                            entity.setLat(StringUtil.getDouble(jsonObject.getString("y"), 0.0));
                        }
                        if (jsonObject.has("xmin")) {
                            entity.setXmin(jsonObject.getDouble("xmin"));
                        }
                        if (jsonObject.has("ymin")) {
                            entity.setYmin(jsonObject.getDouble("ymin"));
                        }
                        if (jsonObject.has("xmax")) {
                            entity.setXmax(jsonObject.getDouble("xmax"));
                        }
                        if (jsonObject.has("ymax")) {
                            entity.setYmax(jsonObject.getDouble("ymax"));
                        }
                        // && binds before ||, so an entity is kept if it has both code and name,
                        // or if it has children.
                        if (!TextUtils.isEmpty(entity.getCode()) && !TextUtils.isEmpty(entity.getName())
                                || CollectionUtil.isNotEmpty(entity.getRegionEntityList())) {
                            workAreaList.add(entity);
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                workAreaList.clear();
            }
            if (CollectionUtil.isNotEmpty(workAreaList)) {

            }
        }
    }

    private boolean getRegoinData() {
        List<String> stringList = getStrngListFromRegionList(workAreaList);
        if (presenter != null) {
            regionEntityList = presenter.getRegionList(stringList);
        }
        // regionEntityList is never left null. An empty or null presenter result becomes a new
        // empty list.
        if (CollectionUtil.isNotEmpty(regionEntityList)) {
            return true;
        } else {
            regionEntityList = new ArrayList<>();
            return false;
        }
    }

    private List<String> getStrngListFromRegionList(List<RegionEntity> list) {
        List<String> result = new ArrayList<>();
        if (CollectionUtil.isNotEmpty(list)) {
            for (RegionEntity entity : list) {
                if (entity != null && !TextUtils.isEmpty(entity.getCode())) {
                    result.add(entity.getCode());
                }
            }
        }
        return result;
    }

    private void getSysFilterAreaData() {
        if (bAreaSysFilter) {
            // The label and list are reset before the background fill. The presenter fills
            // regionFilterList off the UI thread.
            tv_filter_area.setText("全部");
            regionFilterList.clear();
            if (presenter == null || chosenRegion == null || TextUtils.isEmpty(chosenRegion.getCode())) {
                return;
            }
            ThreadUtil.runOnSubThreadS(new Runnable() {
                @Override
                public void run() {
                    presenter.getRegionFilterList(regionFilterList, chosenRegion.getCode(), taskInfo.f_granularity, workAreaList);
                }
            });
        }
    }

    private void initBroadcast() {
        mUploadBroadcastReceiver = new UploadBroadcastReceiver();
        mContext.registerReceiver(mUploadBroadcastReceiver, new IntentFilter("task.uploaded"));

        // These two receivers are created and registered once, however often initBroadcast runs.
        if (mAddBroadcastReceiver == null) {
            mAddBroadcastReceiver = new AddBroadcastReceiver();
            mContext.registerReceiver(mAddBroadcastReceiver, new IntentFilter("task.change"));
        }

        if (configTaskNewMsgReceiver == null) {
            configTaskNewMsgReceiver = new ConfigNewMsgReceiver();
            mContext.registerReceiver(configTaskNewMsgReceiver, new IntentFilter("new.msg.config"));
        }
    }

    private void initLocalRegionEntityList() {
        if (CollectionUtil.isNotEmpty(regionEntityList)) {
            regionEntityList.clear();
        }
        // Notifies the adapter after clearing so it does not show stale regions while the data
        // reloads.
        if (areaFilterAdapter != null) {
            areaFilterAdapter.notifyDataSetChanged();
        }
        getOfflineWorkArea();
        if (getRegoinData()) {
            refreshChosenRegion();
        }
        if (presenter != null) {
            // Loads with a null key, so any search text is not applied to this load.
            presenter.initDatas(null, mFilterBean);
        }
    }

    private void initOnlineRegionEntityList() {
        if (mApp.isOnlineLogin() && ConnectUtil.isNetworkConnected(mContext)) {
            ThreadUtil.runOnSubThreadC(new Runnable() {
                @Override
                public void run() {
                    StringBuffer sb=new StringBuffer();
                    ArrayList<RegionEntity> onlineWorkAreaList = new ArrayList<>();
                    if(mApp.getSurveyLogic().getRegionesByTaskId(taskInfo.f_bizid,onlineWorkAreaList,sb)){
                        List<String> stringList1 = getStrngListFromRegionList(onlineWorkAreaList);
                        List<String> stringList2 = getStrngListFromRegionList(workAreaList);
                        int size1 = stringList1.size();
                        int size2 = stringList2.size();
                        boolean update = false;
                       // Only the set of codes is compared, so a change of order alone does not
                       // cause a reload.
                       if (size1 != size2) {
                            update = true;
                        } else {
                            for (String string1 : stringList1) {
                                boolean isTrue = false;
                                for (String string2 : stringList2) {
                                    if (string1.equals(string2)) {
                                        isTrue = true;
                                        break;
                                    }
                                }
                                if (!isTrue) {
                                    update = true;
                                    break;
                                }
                           }
                        }
                       if (update) {
                            // workAreaList is replaced on the worker thread. Region data and the
                            // list are rebuilt on the UI thread afterwards.
                            workAreaList.clear();
                            workAreaList.addAll(onlineWorkAreaList);
                            ThreadUtil.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (getRegoinData()) {
                                        refreshChosenRegion();
                                    }
                                    if (presenter != null) {
                                        presenter.initDatas(null, mFilterBean);
                                    }
                                }
                            });
                        }
                    }
                 }
            });
        }
    }
    class UploadBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts are ignored while this layout is not in the stack.
            if (!isLayoutInStack()) {
                return;
            }
            refreshData();
        }
    }

    class AddBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (!isLayoutInStack()) {
                return;
            }
            String bizid = intent.getStringExtra("bizid");
            if (bizid == null) {
                return;
            }
            if (taskInfo == null || taskInfo.f_bizid == null) {
                return;
            }
            // Only changes for this task's bizid trigger a refresh. A missing bizid or missing
            // task info is ignored.
            if (taskInfo.f_bizid.equals(bizid)) {
                refreshData();
            }
        }
    }


    class ConfigNewMsgReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (!isLayoutInStack()) {
                return;
            }
            refreshData();
        }
    }



}
