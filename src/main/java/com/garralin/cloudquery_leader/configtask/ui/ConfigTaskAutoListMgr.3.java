package com.garralin.cloudquery_leader.configtask.ui;

import android.app.ProgressDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.collection.ArraySet;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.garralin.cloudquery_leader.BaseLayout;
import com.garralin.cloudquery_leader.app.PubDef;
import com.garralin.cloudquery_leader.app.SortType;
import com.garralin.cloudquery_leader.configtask.adapter.autoui.ConfigTuBanAutoListAdapter;
import com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskInfo;
import com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskTuban;
import com.garralin.cloudquery_leader.configtask.db.bean.FilterFieldEntity;
import com.garralin.cloudquery_leader.configtask.db.bean.LownerConfigInfo;
import com.garralin.cloudquery_leader.configtask.db.bean.RegionEntity;
import com.garralin.cloudquery_leader.configtask.db.bean.TaskField;
import com.garralin.cloudquery_leader.configtask.db.helper.AllConfigTaskInfoHelper;
import com.garralin.cloudquery_leader.configtask.presenter.ConfigTaskAutoListPresenter;
import com.garralin.cloudquery_leader.gallery.bean.FilterBean;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.ConnectUtil;
import com.garralin.cloudquery_leader.util.GCJ02Util;
import com.garralin.cloudquery_leader.util.ProgressDilogUtil;
import com.garralin.cloudquery_leader.util.SharedPrefrencesUtil;
import com.garralin.cloudquery_leader.util.ThreadUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.cloudquery_leader.view.GwEditText;
import com.garralin.cloudquery_leader.view.HighlightMessageDialog;

import garralin.tdtlibrary.util.GeoPoint;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import app.recycler.LoadMoreAdapter;
import app.location2.LocationOverlay;

public class ConfigTaskAutoListMgr extends BaseLayout {

    /***
     * 图斑排序方式，默认时间顺序排序
     */
    private SortType timeSortType = SortType.Desc;
    private FilterBean mFilterBean;
    private List<ConfigTaskTuban> tuben = new ArrayList<>();
    private Map<String, ConfigTaskTuban> tubanMap = new HashMap<>();
    private ConfigTaskAutoListPresenter presenter;
    ConfigTaskInfo taskInfo;
    StringBuffer strErr;
    private ProgressDialog mProgress;
    private HighlightMessageDialog reqAreaDlg;
    //选择的作业区
    private RegionEntity chosenRegion;
    private Set<String> areaHasChecked = new ArraySet<>();
    private ConfigTuBanAutoListAdapter commomAdapter;
    private GwEditText configTaskListEtKey;
    private RecyclerView configTaskListRecycler;
    private LoadMoreAdapter loadMoreAdapter;
    private TextView tv_chosen_area;
    private View view_mangage_tips;
    private View view_work_area;


    private void changeTimeSortType() {
        // DESC is set first so the filter always gets a sort. If timeSortType is neither Desc nor
        // Asc, the filter ends at DESC and the type is left unchanged.
        mFilterBean.setSort(FilterBean.SortInfo.DESC);
        if (timeSortType == SortType.Desc) {
            timeSortType = SortType.Asc;
            mFilterBean.setSort(FilterBean.SortInfo.ASC);
        } else if (timeSortType == SortType.Asc) {
            timeSortType = SortType.Desc;
            mFilterBean.setSort(FilterBean.SortInfo.DESC);
        }
        refreshTimeSortView();
        // Reloads with the current search text so the new order applies to the same query.
        presenter.initDatas(configTaskListEtKey.getText().toString(), mFilterBean);
    }

    /**
     * Server deletion needs both a network connection and an online login; otherwise the user is
     * told and nothing is deleted.
     */
    private void checkTubenDelState(final List<ConfigTaskTuban> tubens) {
        if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
            return;
        }
        if (!mApp.isOnlineLogin()) {
            ToastUtil.showMsg(mContext, "离线登录状态，不支持使用该功能!");
            return;
        }

        if (mProgress == null) {
            mProgress = ProgressDilogUtil.getProgressDialog(mContext);
        }
        mProgress.setTitle("正在同步删除后台数据，请稍候");
        mProgress.show();

        ThreadUtil.runOnSubThreadC(new Runnable() {
            @Override
            public void run() {
                // Joins the fids with commas, e.g. "a1", "b2" give "a1,b2". The trailing comma is
                // dropped; an empty list gives an empty string.
                StringBuilder tubanId = new StringBuilder();
                for (ConfigTaskTuban tuban : tubens) {
                    tubanId.append(tuban.getFid());
                    tubanId.append(",");
                }
                if(tubanId.length()>0){
                    tubanId.deleteCharAt(tubanId.length() - 1);
                }

                List<String> deletedIds = new ArrayList<>();
                boolean result = mApp.getSurveyLogic().deleteTubanByIds(taskInfo.f_bizid, tubanId.toString(), deletedIds, strErr);

                ThreadUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mProgress != null && mProgress.isShowing()) {
                            mProgress.dismiss();
                        }
                        if (result) {
                            // The server reports which ids it actually deleted. A full match means
                            // every chosen tuban may go locally. Otherwise only the confirmed ones
                            // stay chosen. The count comparison assumes the submitted fids are
                            // distinct.
                            if (deletedIds.size() == tubens.size()) {
                                deleteLocalTuben();
                            } else {
                                int fail_count = 0;
                                boolean has_tuban_can_delete = false;
                                for (ConfigTaskTuban tuban : tubens) {
                                    String tuban_fid = tuban.getFid();
                                    boolean has = false;
                                    for (String delid : deletedIds) {
                                        if (tuban_fid.equals(delid)) {
                                            has = true;
                                            break;
                                        }
                                    }
                                    if (!has) {
                                        // Unchecking the tubans the server kept makes the
                                        // following deleteLocalTuben remove only the ones whose
                                        // deletion was confirmed. The fid must be a key of
                                        // tubanMap here.
                                        tubanMap.get(tuban_fid).setChose(false);
                                        fail_count++;
                                    }
                                }

                                // This scans the whole map, not just the submitted list, so chosen
                                // tubans that were never sent to the server still count and are
                                // deleted locally.
                                for (String fid : tubanMap.keySet()) {
                                    if (tubanMap.get(fid).isChose()) {
                                        has_tuban_can_delete = true;
                                        break;
                                    }
                                }

                                if (!has_tuban_can_delete) {
                                    ToastUtil.showMsgInCenterLong(mContext, "没有可以删除的图斑");
                                } else {
                                    deleteLocalTuben();
                                    ToastUtil.showMsgInCenterLong(mContext, "选中图斑中有" + fail_count + "个图斑不能删除");
                                }
                            }
                        } else {
                            ToastUtil.showMsgInCenterLong(mContext, "删除图斑失败：" + strErr);
                        }
                    }
                });
            }
        });
    }

    private void checkWorkAreaByLocation() {
        // Starts from the region saved for this user and task, or null if none was saved.
        chosenRegion = null;
        String taskChosenRegion = (String) SharedPrefrencesUtil.getData(mContext, "file_task_chosen_region" + mApp.getUserID(), taskInfo.f_bizid, "");
        if (!TextUtils.isEmpty(taskChosenRegion)) {
            chosenRegion = JSON.parseObject(taskChosenRegion, RegionEntity.class);
        }
        initLocalRegionEntityList();
        // Location-based detection runs only when online, connected and the task configures work
        // areas; otherwise only the local region list is built.
        if (mApp.isOnlineLogin() && ConnectUtil.isNetworkConnected(mContext)) {
            //检测当前位置所在作业区
            if (!taskInfo.configWorkArea()) {
                return;
            }
            initOnlineRegionEntityList();

            LocationOverlay locationOverlay = mApp.getMyLocationOverlay();
            GeoPoint curp = null;
            if (locationOverlay != null) {
                curp = locationOverlay.getCurrentPoint();
            }
            // A zero latitude or longitude is treated as having no position fix, and detection is
            // skipped.
            if (curp != null && curp.getLatitudeE6() != 0 && curp.getLongitudeE6() != 0) {
                // The point is converted to GCJ-02 when the app works in that system, so the
                // server query uses the same coordinates as the map.
                if (mApp.is_gcj02) {
                    curp = GCJ02Util.gps84ToGcj02Geo(curp);
                }
                final PubDef.GwPoint cmapp = PubDef.GeoPointToGwPoint(curp);
                ThreadUtil.runOnSubThreadC(new Runnable() {
                    @Override
                    public void run() {

                        StringBuffer err = new StringBuffer();
                        final RegionEntity entity = mApp.getSurveyLogic().checkWorkAreaByLocation(taskInfo.f_bizid, cmapp.dLon, cmapp.dLat, err);
                        if(entity!=null&&!TextUtils.isEmpty(entity.getCode())){
                            // Records every work area code already detected for this task during
                            // the session.
                            if(!areaHasChecked.contains(entity.getCode())){
                                areaHasChecked.add(entity.getCode());
                            }
                        }


                        ThreadUtil.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                // The result arrives later on the UI thread; it is dropped if this
                                // layout is no longer visible.
                                if (!isVisible()) {
                                    return;
                                }

                                if (entity != null) {
                                    // Permission 1 with granularity 3 switches to the detected
                                    // area only when it differs from the current choice. The
                                    // choice is persisted both in preferences and in the lower
                                    // config record.
                                    if (entity.hasPermission() == 1) {

                                        if (taskInfo.f_granularity == 3) {
                                            if (chosenRegion == null || !entity.getCode().equals(chosenRegion.getCode())) {
                                                chosenRegion = entity;
                                                refreshChosenRegion();
                                                if (chosenRegion == null) {
                                                    return;
                                                }
                                                if (presenter != null) {
                                                    //当前界面加载
                                                    presenter.initDatas(null, mFilterBean);
                                                }

                                                //保存选择
                                                SharedPrefrencesUtil.saveData(mContext, "file_task_chosen_region" + mApp.getUserID(), taskInfo.f_bizid, JSON.toJSONString(chosenRegion));

                                                //保存任务作业区等信息
                                                LownerConfigInfo oldinfo = AllConfigTaskInfoHelper.getHelper().getLowerConfigTask(taskInfo.f_bizid);
                                                // Assumes a lower config record already exists for
                                                // this task.
                                                oldinfo.workArea = chosenRegion.getName();
                                                oldinfo.areaCode = chosenRegion.getCode();
                                                AllConfigTaskInfoHelper.getHelper().updateLowerConfigTask(oldinfo);

                                                String regionName = chosenRegion.getName();

                                                tv_chosen_area.setText(regionName);
                                                ToastUtil.showMsgInCenterLong(mContext, "已为您切换至当前位置作业区【" + chosenRegion.getName() + "】");
                                            }
                                        }
                                    } else if (entity.hasPermission() == 0) {
                                        //未授权时弹出对话框
                                        if (isVisible() && (reqAreaDlg == null || !reqAreaDlg.isShowing())) {
                                            reqAreaDlg = new HighlightMessageDialog(mContext, "是否立即申请该作业区？", "当前位置的作业区是：【" + entity.getName() + "】 ", 5);
                                            reqAreaDlg.setListener(new HighlightMessageDialog.HighlightDialogListener() {
                                                @Override
                                                public void onPositiveClick(HighlightMessageDialog dialog) {
                                                    dialog.dismiss();
                                                    //申请作业区
                                                    ThreadUtil.runOnSubThreadC(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            mApp.getSurveyLogic().regTaskZyq(taskInfo.f_bizid, entity.getCode(), strErr);
                                                        }
                                                    });
                                                }

                                                @Override
                                                public void onNegativeClick(HighlightMessageDialog dialog) {
                                                    dialog.dismiss();
                                                }
                                            });
                                            reqAreaDlg.setButtonTexts("否", "是");
                                            reqAreaDlg.show();
                                            // The size is set after show(), once the dialog has
                                            // its window.
                                            reqAreaDlg.setSize(0.91, 0.28);
                                        }
                                    }
                                }
                            }
                        });
                    }
                });
            }
        }
    }


    /**
     * Null in, null out; each entry is copied so edits to the result leave the source list
     * untouched.
     */
    private List<FilterFieldEntity> copyFilterFieldEntityList(List<FilterFieldEntity> lst) {
        if (lst == null) return null;
        List<FilterFieldEntity> result = new ArrayList<>();
        for (FilterFieldEntity old : lst) {
            result.add(old.copy());
        }
        return result;
    }

    private void deleteLocalTuben() {
        StringBuffer errorSb = new StringBuffer();
        // Entries are removed one by one through the presenter. The first failure shows its error
        // and returns, leaving the entries removed so far gone from tubanMap while tuben and the
        // views stay unchanged.
        Iterator<Map.Entry<String, ConfigTaskTuban>> iterator = tubanMap.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, ConfigTaskTuban> entry = iterator.next();
            ConfigTaskTuban check = entry.getValue();
            if (check.isChose()) {
                if (!presenter.deleteConfigTaskTuban(check, errorSb)) {
                    ToastUtil.showMsg(mContext, errorSb.toString());
                    return;
                }
                iterator.remove();
            }
        }
        // tuben is filtered by the same chosen flag, so both collections drop the same tubans when
        // no failure occurred.
        Iterator<ConfigTaskTuban> iterable = tuben.iterator();
        while (iterable.hasNext()) {
            ConfigTaskTuban check = iterable.next();
            if (check.isChose()) {
                iterable.remove();
            }
        }

        refreshTaskNum();
        view_work_area.setVisibility(View.VISIBLE);
        view_mangage_tips.setVisibility(View.GONE);
        //刷新选中状态
        commomAdapter.updateView(false);
        refreshManageView(false);
        // RecyclerView rejects dataset notifications while it is computing a layout, so the
        // refresh is posted to run after the current pass.
        if (configTaskListRecycler.isComputingLayout()) {
            configTaskListRecycler.post(new Runnable() {
                @Override
                public void run() {
                    loadMoreAdapter.notifyDataSetChanged();
                }
            });
        } else {
            loadMoreAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Local-only deletion after confirmation; does the same work as deleteLocalTuben.
     */
    private void deleteTuben() {
        boolean has_tuban_can_delete = false;
        // Asks for confirmation only when at least one tuban is chosen; otherwise the user is
        // asked to pick some.
        for (String fid : tubanMap.keySet()) {
            if (tubanMap.get(fid).isChose()) {
                has_tuban_can_delete = true;
                break;
            }
        }
        if (has_tuban_can_delete) {
            showComfrimDlg("确认删除", new HighlightMessageDialog.HighlightDialogListener() {
                @Override
                public void onPositiveClick(HighlightMessageDialog dialog) {
                    dialog.dismiss();
                    StringBuffer errorSb = new StringBuffer();
                    Iterator<Map.Entry<String, ConfigTaskTuban>> iterator = tubanMap.entrySet().iterator();
                    while (iterator.hasNext()) {
                        Map.Entry<String, ConfigTaskTuban> entry = iterator.next();
                        ConfigTaskTuban check = entry.getValue();
                        if (check.isChose()) {
                            if (!presenter.deleteConfigTaskTuban(check, errorSb)) {
                                ToastUtil.showMsg(mContext, errorSb.toString());
                                // Stops at the first failed deletion, so later chosen tubans stay
                                // in tubanMap.
                                return;
                            }
                            iterator.remove();
                        }
                    }
                    Iterator<ConfigTaskTuban> iterable = tuben.iterator();
                    while (iterable.hasNext()) {
                        ConfigTaskTuban check = iterable.next();
                        if (check.isChose()) {
                            iterable.remove();
                        }
                    }
                    refreshTaskNum();
                    view_work_area.setVisibility(View.VISIBLE);
                    view_mangage_tips.setVisibility(View.GONE);
                    //刷新选中状态
                    commomAdapter.updateView(false);
                    refreshManageView(false);
                    if (configTaskListRecycler.isComputingLayout()) {
                        configTaskListRecycler.post(new Runnable() {
                            @Override
                            public void run() {
                                loadMoreAdapter.notifyDataSetChanged();
                            }
                        });
                    } else {
                        loadMoreAdapter.notifyDataSetChanged();
                    }
                }

                @Override
                public void onNegativeClick(HighlightMessageDialog dialog) {
                    dialog.dismiss();
                }
            });
        } else {
            ToastUtil.showMsgInCenterLong(mContext, "请勾选要删除的图斑");
        }
    }

    private void deleteTubenForServer() {
        boolean has_tuban_can_delete = false;
        for (String fid : tubanMap.keySet()) {
            if (tubanMap.get(fid).isChose()) {
                has_tuban_can_delete = true;
                break;
            }
        }
        if (has_tuban_can_delete) {
            showComfrimDlg("确认删除", new HighlightMessageDialog.HighlightDialogListener() {
                @Override
                public void onPositiveClick(HighlightMessageDialog dialog) {
                    dialog.dismiss();
                    List<ConfigTaskTuban> to_merver_sync_list = new ArrayList<>();

                    // A chosen tuban goes to the server only if f_ismycreate is "0" or f_status is
                    // above 3. The first field that qualifies ends the scan. Any other chosen
                    // tuban is deleted locally only.
                    for (ConfigTaskTuban check : tubanMap.values()) {
                        if (check.isChose()) {
                            boolean can_delete = false;
                            for (TaskField field : check.getTaskFields()) {
                                if ("f_ismycreate".equals(field.f_fieldname)) {
                                    String is_mycreate = String.valueOf(field.getValue());
                                    if ("0".equals(is_mycreate)) {
                                        can_delete = true;
                                        break;
                                    }
                                } else if ("f_status".equals(field.f_fieldname)) {
                                    // The f_status value is cast to Integer, so it must hold an
                                    // Integer whenever this field is present.
                                    if (!can_delete && (Integer) field.getValue() > 3) {
                                        can_delete = true;
                                        break;
                                    }
                                }
                            }
                            if (can_delete) {
                                to_merver_sync_list.add(check);
                            }
                        }
                    }

                    // When at least one tuban needs the server, the local deletion waits for its
                    // reply. A full success there also removes the local-only chosen tubans,
                    // because deleteLocalTuben takes every chosen entry.
                    if (CollectionUtil.isNotEmpty(to_merver_sync_list)) {
                        checkTubenDelState(to_merver_sync_list);
                    } else {
                        deleteLocalTuben();
                    }
                }

                @Override
                public void onNegativeClick(HighlightMessageDialog dialog) {
                    dialog.dismiss();
                }
            });
        } else {
            ToastUtil.showMsgInCenterLong(mContext, "请勾选要删除的图斑");
        }
    }
}
