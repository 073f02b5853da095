package com.garralin.cloudquery_leader.configtask.ui;

import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.collection.ArraySet;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.garralin.cloudquery_gansu.R;
import com.garralin.cloudquery_leader.app.PubDef;
import com.garralin.cloudquery_leader.app.SurveyApp;
import com.garralin.cloudquery_leader.BaseLayout;
import com.garralin.cloudquery_leader.configtask.adapter.RegionExpandAdapter;
import com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskInfo;
import com.garralin.cloudquery_leader.configtask.db.bean.LownerConfigInfo;
import com.garralin.cloudquery_leader.configtask.db.bean.RegionEntity;
import com.garralin.cloudquery_leader.configtask.db.helper.AllConfigTaskInfoHelper;
import com.garralin.cloudquery_leader.configtask.presenter.ConfigTaskAutoListPresenter;
import com.garralin.cloudquery_leader.gallery.bean.FilterBean;
import com.garralin.cloudquery_leader.gallery.bean.Media;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.ConnectUtil;
import com.garralin.cloudquery_leader.util.GCJ02Util;
import com.garralin.cloudquery_leader.util.SharedPrefrencesUtil;
import com.garralin.cloudquery_leader.util.ThreadUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.cloudquery_leader.view.ConfirmDialog;
import com.wenld.multitypeadapter.CommonAdapter;

import garralin.tdtlibrary.util.GeoPoint;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import app.location2.LocationOverlay;
import app.recycler.ItemViewHolder;

/**
 * Lists configuration tasks and keeps the chosen work area in a three-level region tree. Only
 * third-level entries can be chosen.
 */
public class ConfigTaskAutoListMgr extends BaseLayout {

    StringBuffer strErr;
    ConfigTaskInfo taskInfo;

    private RegionEntity chosenRegion;
    private List<RegionEntity> choseRegionList = new ArrayList<>();
    private List<RegionEntity> regionEntityList = new ArrayList<>();
    private CopyOnWriteArrayList<RegionEntity> regionFilterList = new CopyOnWriteArrayList<>();

    private Handler mHandler = new Handler();
    private ConfigTaskAutoListPresenter presenter;
    private ConfirmDialog reqAreaDlg;

    CommonAdapter adapter;
    private CommonAdapter areaFilterAdapter;
    private TextView tv_chosen_area;
    private TextView tv_filter_area;
    private boolean bAreaSysFilter;

    private PopupWindow popupWindow;
    private RecyclerView recycler_filter_area1;

    private FilterBean mFilterBean;
    //记录自动切换作业区时，已检查过的作业区，防止重复弹出提醒
    private Set<String> areaHasChecked = new ArraySet<>();

    /**
     * 转移gallery图片
     * 有f_id相同数据跳过，不存在时插入，本地类型更新
     */
    private void rebackMediaFile() {
        //遍历图片文件夹，判断是否存在或类型，不存在就补充
        String galleryPath = SurveyApp.CONFIG_TASK_PATH + File.separator + "media";
        File fileDir = new File(galleryPath);
        if(fileDir.exists() && fileDir.isDirectory()) {
            String[] allTaskIDs = fileDir.list();
            if(allTaskIDs != null && allTaskIDs.length != 0) {
                for(String strTaskID : allTaskIDs) {
                    File mediaDir = new File(galleryPath + File.separator + strTaskID);
                    if(mediaDir.exists() && mediaDir.isDirectory()) {
                        String[] allMedias = mediaDir.list();
                        if(allMedias != null && allMedias.length != 0) {
                            //查看是否为当前配置任务
                            if (presenter != null && presenter.selectDataById(strTaskID) != null) {
                                for (String strMedia : allMedias) {
                                    List<Media> listDbExist = presenter.checkMediaExistByLocalPath(strMedia);
                                    if (CollectionUtil.isEmpty(listDbExist)) {
                                        //补充数据库
                                        Media newMedia = new Media();
                                        long timeStamp = System.currentTimeMillis();
                                        newMedia.setId(UUID.randomUUID().toString());
                                        newMedia.setGalleryOrDailyTaskId(strTaskID);
                                        newMedia.setLocalPath(galleryPath + File.separator + strTaskID + File.separator + strMedia);
                                        // The time must be set before the server path, because the
                                        // path reads it back.
                                        newMedia.setTime(String.valueOf(timeStamp));

                                        String extName = "jpg";
                                        // The type comes only from the file-name suffix. Anything
                                        // not ending in "mp4" is stored as type 1 with a "jpg"
                                        // server extension, even if the file is some other format.
                                        if (strMedia.endsWith("mp4")) {
                                            newMedia.setType(2);
                                            extName = "mp4";
                                        } else {
                                            newMedia.setType(1);
                                        }

                                        // For example, user u1, task t1, time 1700000000000 and
                                        // type 1 give media/u1/t1/1700000000000/1/<id>.jpg.
                                        newMedia.setServerpath(String.format(Locale.getDefault(),
                                                "media/%s/%s/%s/%s/%s.%s",
                                                mApp.getUserID(), strTaskID, newMedia.getTime(),newMedia.getType(),newMedia.getId(),extName));
                                        presenter.insertMedia(newMedia, strErr);
                                    }else{
                                        //检查媒体类型
                                        Media media = listDbExist.get(0);
                                        // Existing records are only changed to video. A stored
                                        // type 2 on a non-mp4 file is never set back.
                                        if (strMedia.endsWith("mp4")) {
                                            if(media.getType() != 2) {
                                                presenter.updateMediaType(2," f_id = ? ",new String[]{media.getId()});
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * 作业区自动切换
     * 这里判断登录在线，GPS在线，作业区功能开启后，根据定位点自动切换作业区
     */
    private void recheckWorkArea() {
        // Checks run in order: the task has work areas enabled, the user is logged in online with
        // network, no dialog is open, and the layout is visible.
        if(taskInfo == null || !taskInfo.configWorkArea())//未开启自动切换
            return;

        if(!mApp.isOnlineLogin() || !ConnectUtil.isNetworkConnected(this.mContext))//只有在线才进行校验
            return;

        // No lookup is started while a request dialog is open, so dialogs never stack.
        if(reqAreaDlg != null && reqAreaDlg.isShowing())
            return;

        if(!isVisible())
            return;

        LocationOverlay locationOverly = mApp.getMyLocationOverlay();
        if( locationOverly != null){
            GeoPoint geopointCurrent = locationOverly.getCurrentPoint();
            // A zero latitude or longitude is treated as having no fix, so points exactly on the
            // equator or prime meridian are skipped.
            if(geopointCurrent != null && geopointCurrent.getLatitudeE6() != 0 && geopointCurrent.getLongitudeE6() != 0) {
                // The point is converted to GCJ-02 before the lookup whenever the app works in
                // that system.
                if (mApp.is_gcj02) {
                    geopointCurrent = GCJ02Util.gps84ToGcj02Geo(geopointCurrent);
                }

                // The point is converted on the calling thread and captured by the background
                // task.
                PubDef.GwPoint gwPoint = PubDef.GeoPointToGwPoint(geopointCurrent);
                // The area lookup runs off the UI thread, and its UI work is posted back below.
                ThreadUtil.runOnSubThreadC(new Runnable() {
                    @Override
                    public void run() {
                        StringBuffer strErr = new StringBuffer();
                        RegionEntity entity = mApp.getSurveyLogic().checkWorkAreaByLocation(taskInfo.f_bizid, gwPoint.dLon, gwPoint.dLat, strErr);
                        if(entity != null && !TextUtils.isEmpty(entity.getCode())){
                            //检查是否已有相同区肯定，防止频繁检测
                            if(!areaHasChecked.contains(entity.getCode())) {
                                areaHasChecked.add(entity.getCode());

                                ThreadUtil.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Visibility is checked again because the layout may have
                                        // been hidden while the lookup ran.
                                        if(!isVisible())
                                            return;

                                        // Only 1 switches the area and only 0 offers a request.
                                        // Any other value does nothing.
                                        if(entity.hasPermission() == 1){
                                            //检查当前作业区是否最小级别（乡镇）
                                            if(taskInfo.f_granularity == 3 && (chosenRegion == null || !entity.getCode().equals(chosenRegion.getCode()))){
                                                chosenRegion = entity;
                                                // After this call, chosenRegion is the matching leaf
                                                // from regionEntityList, or the first leaf if the
                                                // code is not in the tree. It is null only when
                                                // there is no region data.
                                                refreshChosenRegion();
                                                if(chosenRegion == null)
                                                    return;

                                                if(presenter != null)
                                                    presenter.initDatas(null,mFilterBean);

                                                // refreshChosenRegion has already stored this
                                                // selection. This stores it again after the data
                                                // reload starts.
                                                SharedPrefrencesUtil.saveData(mContext,
                                                        "file_task_chosen_region"+mApp.getUserID(),
                                                        taskInfo.f_bizid,
                                                        JSON.toJSONString(chosenRegion));

                                                LownerConfigInfo currentTaskInfo = AllConfigTaskInfoHelper.getHelper().getLowerConfigTask(taskInfo.f_bizid);
                                                currentTaskInfo.workArea = chosenRegion.getName();
                                                currentTaskInfo.areaCode = chosenRegion.getCode();
                                                AllConfigTaskInfoHelper.getHelper().updateLowerConfigTask(currentTaskInfo);

                                                String strAreaName = chosenRegion.getName();
                                                tv_chosen_area.setText(strAreaName);
                                                ToastUtil.showMsgInCenterLong(mContext,"已为您切换至当前位置作业区【"+chosenRegion.getName()+"】");
                                            }
                                        }else if(entity.hasPermission() == 0){
                                            //弹出申请
                                            if(reqAreaDlg != null && reqAreaDlg.isShowing())
                                                return;

                                            reqAreaDlg  = new ConfirmDialog(mContext,
                                                    "是否立即申请该作业区？",
                                                    "当前位置的作业区是：【"+entity.getName()+"】 ",
                                                    5);

                                            reqAreaDlg.setListener(new ConfirmDialog.ConfirmDialogListener() {
                                                @Override
                                                public void onNegativeClick(ConfirmDialog dialog) {
                                                    dialog.dismiss();
                                                }

                                                @Override
                                                public void onPositiveClick(ConfirmDialog dialog) {
                                                    dialog.dismiss();
                                                    ThreadUtil.runOnSubThreadC(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            // Errors go to the shared strErr field, and the
                                                            // result is not shown to the user.
                                                            mApp.getSurveyLogic().regTaskZyq(taskInfo.f_bizid,entity.getCode(),ConfigTaskAutoListMgr.this.strErr);
                                                        }
                                                    });
                                                }
                                            });
                                            reqAreaDlg.setButtonTexts("否","是");
                                            reqAreaDlg.show();
                                            reqAreaDlg.setSize(0.91, 0.28);
                                        }
                                    }
                                });
                            }
                        }
                    }
                });
            }
        }

    }

    /**
     * 刷新选择区域
     */
    private void refreshChosenRegion() {
        // With no region data, the saved selection is overwritten with an empty string rather than
        // removed. The task's work area and area code are blanked too.
        if (CollectionUtil.isEmpty(regionEntityList)) { // 没有区域数据
            chosenRegion = null;
            SharedPrefrencesUtil.saveData(mContext, "file_task_chosen_region"+mApp.getUserID(), taskInfo.f_bizid, "");
            LownerConfigInfo currentTaskInfo = AllConfigTaskInfoHelper.getHelper().getLowerConfigTask(taskInfo.f_bizid);
            if(currentTaskInfo != null) {
                currentTaskInfo.workArea = "";
                currentTaskInfo.areaCode = "";
                AllConfigTaskInfoHelper.getHelper().updateLowerConfigTask(currentTaskInfo);
            }

            tv_chosen_area.setText("无");
            if (areaFilterAdapter != null)
                areaFilterAdapter.notifyDataSetChanged();

            // The filter label and list are reset only when the system area filter is active.
            if (bAreaSysFilter) {
                tv_filter_area.setText("无");
                regionFilterList.clear();
            }
            refreshTaskNum();
            return;
        }
        // 需要重新检测子级是否为空了
        boolean hasChosenRegion = false;
        if (chosenRegion != null && !TextUtils.isEmpty(chosenRegion.getCode()) && !TextUtils.isEmpty(chosenRegion.getName())) {
            // 老区域是否存在于新区域中
            for (RegionEntity parentRegionEntity : regionEntityList) {
                // Flags are cleared during the search, which runs only when the current region has
                // both a code and a name. Otherwise the old flags stay as they were.
                parentRegionEntity.setChosen(false);

                if (CollectionUtil.isEmpty(parentRegionEntity.getRegionEntityList()))
                    continue;

                for (RegionEntity childRegionEntity : parentRegionEntity.getRegionEntityList()) {
                    childRegionEntity.setChosen(false);

                    if (CollectionUtil.isEmpty(childRegionEntity.getRegionEntityList()))
                        continue;

                    for (RegionEntity grandRegionEntity : childRegionEntity.getRegionEntityList()) {
                        grandRegionEntity.setChosen(false);

                        // Codes are matched only at the third level. If a code appears more than
                        // once, the last match becomes chosenRegion and every match is flagged.
                        if (chosenRegion.getCode().equals(grandRegionEntity.getCode())) {
                            // Replace the restored region with the instance from the tree, so
                            // chosen flags and later list lookups refer to the same object.
                            chosenRegion = grandRegionEntity;
                            grandRegionEntity.setChosen(true);
                            childRegionEntity.setChosen(true);
                            parentRegionEntity.setChosen(true);
                            hasChosenRegion = true;
                        }
                    }
                }
            }
        }

        if (!hasChosenRegion) { // 都不一样，重新选择
            // The fallback is only the first leaf of the first branch. If that branch has no third
            // level, chosenRegion keeps its previous value and is saved again below.
            if(CollectionUtil.isNotEmpty(regionEntityList.get(0).getRegionEntityList())
                    && CollectionUtil.isNotEmpty(regionEntityList.get(0).getRegionEntityList().get(0).getRegionEntityList())){
                regionEntityList.get(0).setChosen(true);
                regionEntityList.get(0).getRegionEntityList().get(0).setChosen(true);
                regionEntityList.get(0).getRegionEntityList().get(0).getRegionEntityList().get(0).setChosen(true);
                chosenRegion = regionEntityList.get(0).getRegionEntityList().get(0).getRegionEntityList().get(0);
            }

        }

        // The selection is stored as JSON in the file "file_task_chosen_region" plus the user id,
        // keyed by the task's f_bizid.
        if (chosenRegion != null) {
            SharedPrefrencesUtil.saveData(mContext, "file_task_chosen_region"+mApp.getUserID(), taskInfo.f_bizid,
                    JSON.toJSONString(chosenRegion));

            LownerConfigInfo currentTaskInfo = AllConfigTaskInfoHelper.getHelper().getLowerConfigTask(taskInfo.f_bizid);
            // The chosen-area label shows the name only when a lower config record exists for the
            // task.
            if(currentTaskInfo != null) {
                currentTaskInfo.workArea = chosenRegion.getName();
                currentTaskInfo.areaCode = chosenRegion.getCode();
                AllConfigTaskInfoHelper.getHelper().updateLowerConfigTask(currentTaskInfo);

                String strAreaName = chosenRegion.getName();
                tv_chosen_area.setText(strAreaName);
            }else{
                tv_chosen_area.setText("无");
            }
        } else {
            tv_chosen_area.setText("无");
        }

        refreshTaskNum();
        // 重新更新子区域
        getSysFilterAreaData();
        refreshFilterRecycler();
    }

    private void refreshFilterRecycler() {
        // The adapter is rebuilt only while the filter list is visible. Otherwise
        // areaFilterAdapter keeps its previous instance.
        if(recycler_filter_area1 == null || recycler_filter_area1.getVisibility() != View.VISIBLE)
            return;

        areaFilterAdapter = new CommonAdapter<RegionEntity>(mContext, RegionEntity.class, R.layout.item_multi_work_area) {
            @Override
            protected void convert(ItemViewHolder holder, RegionEntity item, int position) {
                final RegionEntity regionEntity = item;
                final View titleLayout = holder.getView(R.id.ly_parent_title);
                TextView tv_parent_name = (TextView) holder.getView(R.id.tv_parent_name);
                // 一级
                tv_parent_name.setText(String.valueOf(regionEntity.getName() ));
                final ImageView arrowView = (ImageView) holder.getView(R.id.iv_parent_level);
                // The arrow starts in the expanded state because the child list below is shown
                // whenever it has entries.
                arrowView.setImageResource(R.drawable.arror_up);
                //设置expandListView
                final ExpandableListView childList = (ExpandableListView) holder.getView(R.id.elv_area);

                titleLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (childList.getVisibility() == View.VISIBLE) {
                            childList.setVisibility(View.GONE);
                            arrowView.setImageResource(R.drawable.arror_down);
                        } else {
                            // The arrow flips even when there are no children to show, so the list
                            // stays hidden.
                            if(CollectionUtil.isNotEmpty(regionEntity.getRegionEntityList()))
                                childList.setVisibility(View.VISIBLE);
                            arrowView.setImageResource(R.drawable.arror_up);
                        }
                    }
                });

                if (CollectionUtil.isNotEmpty(regionEntity.getRegionEntityList())) {
                    childList.setVisibility(View.VISIBLE);
                    final RegionExpandAdapter adapter = new RegionExpandAdapter(regionEntity.getRegionEntityList());
                    childList.setGroupIndicator(null);
                    //区选项
                    childList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
                        @Override
                        public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                            RegionEntity subRegionEntity = regionEntity.getRegionEntityList().get(groupPosition).getRegionEntityList()
                                    .get(childPosition);

                            // Selecting a town clears every first- and second-level flag, then
                            // re-flags only the ancestors of the clicked code. Other towns keep
                            // their flags, so several towns can stay chosen at once. chosenRegion
                            // always becomes the last town tapped.
                            if(!subRegionEntity.isChosen()) {
                                //清除所有
                                for (RegionEntity city : regionEntityList) {
                                    city.setChosen(false);
                                    for (RegionEntity cs : city.getRegionEntityList()) {
                                        cs.setChosen(false);
                                        for (RegionEntity town : cs.getRegionEntityList()) {
                                            if (town.getCode().equals(subRegionEntity.getCode())) {
                                                //设置上级选中
                                                city.setChosen(true);
                                                cs.setChosen(true);
                                                // The toggle is overridden by the explicit setChosen
                                                // on the clicked entity below, so the clicked town
                                                // always ends up chosen.
                                                town.setChosen(!town.isChosen());
                                            }
                                        }
                                    }
                                }
                                //设置当前选中状态
                                subRegionEntity.setChosen(true);

                                // Membership is decided by RegionEntity.equals, so a town is
                                // listed at most once.
                                if (!choseRegionList.contains(subRegionEntity)) {
                                    choseRegionList.add(subRegionEntity);
                                }
                                notifyDataSetChanged();           //刷新Parent
                                adapter.notifyDataSetChanged();   //刷新Child

                                chosenRegion = subRegionEntity;
                                SharedPrefrencesUtil.saveData(mContext, "file_task_chosen_region"+mApp.getUserID(), taskInfo.f_bizid,
                                        JSON.toJSONString(chosenRegion));
                                // The multi-selection list lives in the same preference file as
                                // the single region, under the task id with "choseRegions"
                                // appended.
                                SharedPrefrencesUtil.saveData(mContext, "file_task_chosen_region"+mApp.getUserID(), taskInfo.f_bizid+"choseRegions",
                                        JSON.toJSONString(choseRegionList));

                                //更新所属作业区
                                LownerConfigInfo currentTaskInfo = AllConfigTaskInfoHelper.getHelper().getLowerConfigTask(taskInfo.f_bizid);
                                currentTaskInfo.workArea = chosenRegion.getName();
                                currentTaskInfo.areaCode = chosenRegion.getCode();
                                AllConfigTaskInfoHelper.getHelper().updateLowerConfigTask(currentTaskInfo);

                                // The popup closes 50 ms later, and only when a town was just
                                // selected.
                                mHandler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        popupWindow.dismiss();
                                    }
                                },50);

                            }else {
                                //清除所有
                                for (RegionEntity city : regionEntityList) {
                                    city.setChosen(false);
                                    for (RegionEntity cs : city.getRegionEntityList()) {
                                        cs.setChosen(false);
                                        for (RegionEntity town : cs.getRegionEntityList()) {
                                            if (town.getCode().equals(subRegionEntity.getCode())) {
                                                town.setChosen(!town.isChosen());
                                            }
                                        }
                                    }
                                }
                                //设置当前选中状态
                                subRegionEntity.setChosen(false);

                                if (choseRegionList.contains(subRegionEntity)) {
                                    choseRegionList.remove(subRegionEntity);
                                }

                                SharedPrefrencesUtil.saveData(mContext, "file_task_chosen_region"+mApp.getUserID(), taskInfo.f_bizid+"choseRegions",
                                        JSON.toJSONString(choseRegionList));
                                notifyDataSetChanged();           //刷新Parent
                                adapter.notifyDataSetChanged();   //刷新Child
                            }

                            // Returning true consumes the click.
                            return true;
                        }
                    });
                    childList.setAdapter(adapter);
                    // Every second-level group is expanded so its towns show without an extra tap.
                    for (int i = 0; i < regionEntity.getRegionEntityList().size(); i++) {
                        childList.expandGroup(i);
                    }

                } else {
                    childList.setVisibility(View.GONE);
                }

            }
        };

        // The adapter holds regionEntityList itself, so flag changes in the tree appear after
        // notifyDataSetChanged.
        areaFilterAdapter.setItems(regionEntityList);
        recycler_filter_area1.setLayoutManager(new LinearLayoutManager(mContext, RecyclerView.VERTICAL, false));
        recycler_filter_area1.setAdapter(areaFilterAdapter);
    }

}
